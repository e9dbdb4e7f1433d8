/*
 * Portal block that carries an X or Z axis, gives a thin centred collision shape for it, collapses
 * when SkyPortalShape no longer finds a complete frame, and on the server moves entities standing
 * in it to the other realm. Time spent inside is counted per entity in its persistent data across
 * consecutive game ticks. Once the threshold is met, the entity is sent through a
 * SkyPortalTeleporter given this portal's End, keyed by SkyPortalLinks.canonical so that every
 * block of one portal yields the same key.
 */
package com.allenia.goldswands.skyrealm;

import com.allenia.goldswands.worldgen.ModDimensions;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Sky-Portal block. Entities standing in it are sent between the Overworld
 * and the Sky Realm.
 */
public class SkyPortalBlock extends Block {

    public static final EnumProperty<Direction.Axis> AXIS = BlockStateProperties.f_61364_;

    /**
     * Each shape is a full 16-by-16 pane 4/16 thick, centred across the portal's plane: X portals
     * span x and sit at z 6 to 10, and Z portals the reverse.
     */
    private static final VoxelShape X_AXIS_AABB = Block.m_49796_(0.0D, 0.0D, 6.0D, 16.0D, 16.0D, 10.0D);
    private static final VoxelShape Z_AXIS_AABB = Block.m_49796_(6.0D, 0.0D, 0.0D, 10.0D, 16.0D, 16.0D);

    /** Ticks a non-invulnerable player must stand in the portal before being teleported. */
    private static final int PLAYER_WAIT_TICKS = 80;

    /** Client-side: game time a player was last inside a portal. */
    public static long lastClientInside = Long.MIN_VALUE;

    /**
     * Both are kept in the entity's persistent data: LAST_TAG holds the game time of the last
     * counted tick and TIME_TAG the run of consecutive ticks spent inside.
     */
    private static final String TIME_TAG = "GoldswandsSkyPortalTime";
    private static final String LAST_TAG = "GoldswandsSkyPortalLast";

    public SkyPortalBlock(BlockBehaviour.Properties props) {
        super(props);
        // The default AXIS is X; createPortalBlocks always sets the axis of the frame it fills.
        m_49959_(this.f_49792_.m_61090_().m_61124_(AXIS, Direction.Axis.X));
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return state.m_61143_(AXIS) == Direction.Axis.Z ? Z_AXIS_AABB : X_AXIS_AABB;
    }

    /** Breaking the frame collapses the portal. */
    @Override
    public BlockState m_7417_(BlockState state, Direction facing, BlockState facingState,
                               LevelAccessor level, BlockPos pos, BlockPos facingPos) {
        Direction.Axis axis = facing.m_122434_();
        Direction.Axis mine = state.m_61143_(AXIS);
        // Updates flagged badAxis skip the frame check. Otherwise, unless the neighbour is itself
        // this block, a fresh SkyPortalShape on this block's axis must still be complete, or this
        // block becomes the default state of Blocks.f_50016_, and that change reaches the
        // neighbouring portal blocks in turn.
        boolean badAxis = mine != axis && axis.m_122479_();
        if (!badAxis && !facingState.m_60713_(this)
                && !new SkyPortalShape(level, pos, mine).isComplete()) {
            return Blocks.f_50016_.m_49966_();
        }
        return super.m_7417_(state, facing, facingState, level, pos, facingPos);
    }

    @Override
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {
        // Client: mark the entity as inside a portal.
        if (level.f_46443_) {
            entity.m_20221_(pos);
            return;
        }
        if (!(level instanceof ServerLevel server)) return;
        if (!entity.m_6072_() || entity.m_20159_() || entity.m_20160_()) return;
        if (entity.m_20092_()) { // still on portal cooldown
            entity.m_20091_();
            return;
        }

        CompoundTag persistent = entity.getPersistentData();
        long now = level.m_46467_();
        long last = persistent.m_128454_(LAST_TAG);
        // This can run several times in one tick when the entity overlaps several portal blocks;
        // the guard counts each tick only once.
        if (last == now) return; // already ticked this server tick
        // A gap of any tick restarts the count. For example, being inside at times 1000, 1001 and
        // 1002 gives 1, 2 and 3; leaving at 1003 and returning at 1005 gives 1 again.
        int waited = last == now - 1L ? persistent.m_128451_(TIME_TAG) + 1 : 1;
        persistent.m_128356_(LAST_TAG, now);
        persistent.m_128405_(TIME_TAG, waited);

        // Players whose f_35934_ ability flag is false wait PLAYER_WAIT_TICKS, so they cross on
        // the 80th consecutive tick; all other entities cross on their first counted tick. The
        // count is cleared before the destination lookup, so a missing destination level also
        // restarts it.
        boolean devotee = entity instanceof Player p && !p.m_150110_().f_35934_;
        if (waited < (devotee ? PLAYER_WAIT_TICKS : 1)) return;
        persistent.m_128473_(TIME_TAG);

        // Any dimension but the Sky Realm leads to the Sky Realm, while the Sky Realm always leads
        // to the single Level.f_46428_ key.
        ResourceKey<Level> dest = (level.m_46472_() == ModDimensions.SKY_REALM)
                ? Level.f_46428_ : ModDimensions.SKY_REALM;
        ServerLevel destLevel = server.m_7654_().m_129880_(dest);
        if (destLevel == null) return;
        entity.changeDimension(destLevel, new SkyPortalTeleporter(
                new SkyPortalLinks.End(level.m_46472_(), SkyPortalLinks.canonical(level, pos))));
    }

    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        if (random.m_188503_(100) == 0) {
            level.m_7785_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D,
                    SoundEvents.f_12286_, SoundSource.BLOCKS, 0.5F, random.m_188501_() * 0.4F + 1.2F, false);
        }
        if (random.m_188503_(3) == 0) {
            level.m_7106_(ParticleTypes.f_123810_, pos.m_123341_() + random.m_188500_(),
                    pos.m_123342_() + random.m_188500_(), pos.m_123343_() + random.m_188500_(), 0.0D, 0.02D, 0.0D);
        }
    }

    @Override
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return ItemStack.f_41583_;
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        // Quarter turns swap X and Z; a half turn or no turn leaves a plane's axis unchanged.
        if (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90) {
            return state.m_61124_(AXIS,
                    state.m_61143_(AXIS) == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X);
        }
        return state;
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // AXIS must be registered here so that the constructor's default state can set it.
        builder.m_61104_(AXIS);
    }
}
