/*
 * Implements a two-block-tall waystone. The lower half carries a WaystoneBlockEntity holding the
 * id of an entry in WaystoneSavedData, and the upper half has only shape and state. Placing the
 * block registers a new waypoint and opens an edit screen for the placing player, and removing the
 * lower half deletes that entry. Neighbor updates, scheduled ticks and ensureUpperHalf keep the
 * halves paired, and breaking either half removes the other. A click on either half resolves to
 * the lower position, then saves the waystone to a held teleportation wand, toggles privacy with a
 * transmutation wand, or sends the player the list of reachable destinations.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.items.TeleportWandLocations;
import com.allenia.goldswands.items.TeleportationWandItem;
import com.allenia.goldswands.items.TransmutationWandItem;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.OpenEditWaystonePacket;
import com.allenia.goldswands.network.OpenWaystoneDestinationsPacket;
import com.allenia.goldswands.waystone.WaystoneSavedData;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.PacketDistributor;

import org.jetbrains.annotations.Nullable;

public class WaystoneBlock extends BaseEntityBlock {

    /**
     * Seven stacked boxes in sixteenths of a block, running from 0 to 32, so the combined outline
     * spans both halves and has to be clipped for each half below.
     */
    private static final VoxelShape SHAPE = Shapes.m_83124_(
            Block.m_49796_(2.7216, 0.0, 2.7216, 13.2784, 1.6495, 13.2784),
            Block.m_49796_(3.7113, 1.6495, 3.7113, 12.2887, 7.5876, 12.2887),
            Block.m_49796_(2.7216, 7.5876, 2.7216, 13.2784, 9.2371, 13.2784),
            Block.m_49796_(5.6907, 9.2371, 5.6907, 10.3093, 26.0619, 10.3093),
            Block.m_49796_(3.7113, 26.0619, 3.7113, 12.2887, 29.6907, 12.2887),
            Block.m_49796_(3.0515, 29.6907, 3.0515, 12.9485, 31.0103, 12.9485),
            Block.m_49796_(4.3711, 31.0103, 4.3711, 11.6289, 32.0, 11.6289)
    ).m_83296_();

    /**
     * Every per-half branch in this class reads this property, and the constructor defaults it to
     * LOWER.
     */
    public static final EnumProperty<DoubleBlockHalf> HALF = BlockStateProperties.f_61401_;

    // The full two-block shape clipped to each half's own block space
    private static final VoxelShape LOWER_SHAPE = Shapes.m_83113_(SHAPE, Shapes.m_83144_(), BooleanOp.f_82689_).m_83296_();
    private static final VoxelShape UPPER_SHAPE = Shapes.m_83113_(SHAPE.m_83216_(0.0, -1.0, 0.0), Shapes.m_83144_(), BooleanOp.f_82689_).m_83296_();

    public WaystoneBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Because the default state is the lower half, the m_49966_ call in the placement method
        // always yields a lower half, and the upper half is written separately afterwards.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(HALF, DoubleBlockHalf.LOWER));
    }

    /**
     * Registers HALF; the m_61143_ and m_61124_ calls on HALF throughout the class depend on it.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(HALF);
    }

    /**
     * Returns null to refuse placement when the upper half has no room. That happens when y is
     * within one of the level's m_151558_ value (with 320 there, y 319 and above are refused) or
     * when the block above fails m_60629_ for this context.
     */
    @Nullable
    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        BlockPos pos = context.m_8083_();
        Level level = context.m_43725_();

        if (pos.m_123342_() >= level.m_151558_() - 1) {
            return null;
        }
        if (!level.m_8055_(pos.m_7494_()).m_60629_(context)) {
            return null;
        }

        return this.m_49966_();
    }

    /**
     * Keeps the halves paired from either side. An upper half whose block below is not a lower
     * waystone half replaces itself with the default state of Blocks.f_50016_. A lower half whose
     * block above is not an upper waystone half schedules a tick, which m_213897_ turns into
     * ensureUpperHalf. Any other direction or neighbor falls through to the superclass.
     */
    @Override
    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor,
                              LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        if (state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            if (direction == Direction.DOWN
                    && (!neighbor.m_60713_(this) || neighbor.m_61143_(HALF) != DoubleBlockHalf.LOWER)) {
                return Blocks.f_50016_.m_49966_();
            }
        } else {
            if (direction == Direction.UP
                    && (!neighbor.m_60713_(this) || neighbor.m_61143_(HALF) != DoubleBlockHalf.UPPER)) {
                // Restore the missing upper half on the next tick
                level.m_186460_(pos, this, 1);
            }
        }
        return super.m_7417_(state, direction, neighbor, level, pos, neighborPos);
    }

    /**
     * Target of the tick scheduled by a lower half's neighbor update.
     */
    @Override
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        ensureUpperHalf(level, pos);
    }

    /**
     * Rebuilds a missing upper half above lowerPos, and does nothing unless lowerPos holds a lower
     * waystone half. Both the scheduled tick and WaystoneBlockEntity on load call it, so repeated
     * calls must be harmless. An existing waystone block above ends it early. It writes the upper
     * state only when the state above passes both m_247087_ and the fluid check, and leaves any
     * other block untouched.
     */
    public static void ensureUpperHalf(Level level, BlockPos lowerPos) {
        BlockState lower = level.m_8055_(lowerPos);
        if (!(lower.m_60734_() instanceof WaystoneBlock) || lower.m_61143_(HALF) != DoubleBlockHalf.LOWER) {
            return;
        }
        BlockPos above = lowerPos.m_7494_();
        // Unlike placement, which needs one block of margin, this tests the position above itself
        // against m_151558_.
        if (above.m_123342_() >= level.m_151558_()) {
            return;
        }
        BlockState aboveState = level.m_8055_(above);
        if (aboveState.m_60713_(lower.m_60734_())) {
            return;
        }
        if (aboveState.m_247087_() && aboveState.m_60819_().m_76178_()) {
            // Derives the upper state from the lower one with only HALF switched, so any other
            // properties stay matched.
            level.m_7731_(above, lower.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);
        }
    }

    /**
     * When a player breaks the upper half on the server, the lower half is removed first, together
     * with a level event carrying its state. Without this, the lower half's neighbor update on
     * losing its top would schedule a tick that rebuilds it.
     */
    @Override
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
        if (!level.m_5776_() && state.m_61143_(HALF) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.m_7495_();
            BlockState belowState = level.m_8055_(below);
            if (belowState.m_60713_(this) && belowState.m_61143_(HALF) == DoubleBlockHalf.LOWER) {
                level.m_7731_(below, Blocks.f_50016_.m_49966_(), 35);
                level.m_5898_(player, 2001, below, Block.m_49956_(belowState));
            }
        }
        super.m_5707_(level, pos, state, player);
    }

    /**
     * Maps either half to the lower half's position, where the block entity lives. An upper half
     * at (10, 65, 10) gives (10, 64, 10), and a lower half returns pos unchanged.
     */
    public static BlockPos lowerPos(BlockState state, BlockPos pos) {
        return state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? pos.m_7495_() : pos;
    }

    /**
     * BaseEntityBlock would otherwise not render this block's model.
     */
    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Each half returns only its own slice of SHAPE, precomputed once in the static fields.
     */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.m_61143_(HALF) == DoubleBlockHalf.UPPER ? UPPER_SHAPE : LOWER_SHAPE;
    }

    @Override
    public boolean m_7923_(BlockState state) {
        return true;
    }

    @Nullable
    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Deletes the saved waypoint only when all of these hold: the position changes to a
        // different block, it is the lower half, it is server side, and the entity has an id. A
        // state change within this block, or the upper half going away, leaves the entry in place.
        if (!state.m_60713_(newState.m_60734_())
                && state.m_61143_(HALF) == DoubleBlockHalf.LOWER
                && level instanceof ServerLevel serverLevel
                && serverLevel.m_7702_(pos) instanceof WaystoneBlockEntity waystoneBe
                && waystoneBe.getWaypointId() != null) {
            WaystoneSavedData.get(serverLevel.m_7654_()).remove(waystoneBe.getWaypointId());
        }
        super.m_6810_(state, level, pos, newState, movedByPiston);
    }

    /**
     * Only the lower half gets a block entity, which is why lookups first pass through lowerPos.
     */
    @Nullable
    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return state.m_61143_(HALF) == DoubleBlockHalf.LOWER ? new WaystoneBlockEntity(pos, state) : null;
    }

    /**
     * Writes the upper half, then creates the waypoint on the server when the placer is a
     * ServerPlayer. Any other placer leaves a waystone with no id, and m_6227_ then passes on it.
     */
    @Override
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
        super.m_6402_(level, pos, state, placer, stack);

        if (state.m_61143_(HALF) != DoubleBlockHalf.LOWER) {
            return;
        }

        level.m_7731_(pos.m_7494_(), state.m_61124_(HALF, DoubleBlockHalf.UPPER), 3);

        // The upper half is placed on both sides, but registration and the packet are server-only
        // and need a player to own the entry.
        if (level.m_5776_() || !(placer instanceof ServerPlayer player)) {
            return;
        }

        if (level.m_7702_(pos) instanceof WaystoneBlockEntity be) {
            // A fresh random id ties the block entity to its saved entry. The entry records the
            // name, dimension, lower position and the placer's UUID as owner.
            UUID id = UUID.randomUUID();
            be.setWaypointId(id);

            String defaultName = "Untitled Waystone";
            WaystoneSavedData.get(player.m_20194_()).addWaypoint(
                    id, defaultName, level.m_46472_(), pos, player.m_20148_());

            // Prompts only the placer to rename the waystone, starting from the default name.
            ModNetwork.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> player),
                    new OpenEditWaystonePacket(pos, defaultName)
            );
        }
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos,
                                     Player player, InteractionHand hand, BlockHitResult hit) {
        // The client reports SUCCESS without acting; everything below runs on the server.
        if (level.m_5776_()) {
            return InteractionResult.SUCCESS;
        }

        if (!(player instanceof ServerPlayer sp)) {
            return InteractionResult.PASS;
        }

        // A click on the upper half is redirected here so both halves act as one waystone.
        pos = lowerPos(state, pos);
        if (!(level.m_7702_(pos) instanceof WaystoneBlockEntity be)) {
            return InteractionResult.PASS;
        }
        // With no id, or an id no longer in the saved data, the click passes to normal handling.
        if (be.getWaypointId() == null) {
            return InteractionResult.PASS;
        }

        WaystoneSavedData data = WaystoneSavedData.get(sp.m_20194_());
        WaystoneSavedData.Waypoint self = data.get(be.getWaypointId());
        if (self == null) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21120_(hand);

        // The wand checks come before the destination menu, so holding either wand never opens it.
        if (held.m_41720_() instanceof TeleportationWandItem) {
            addToWandLocations(sp, held, self);
            return InteractionResult.CONSUME;
        }

        if (held.m_41720_() instanceof TransmutationWandItem) {
            // Only the recorded owner may toggle privacy. Anyone else gets an action-bar message,
            // and the click is still consumed.
            if (!self.owner().equals(sp.m_20148_())) {
                sp.m_5661_(Component.m_237113_("§cOnly this waystone's owner can change its privacy."), true);
                return InteractionResult.CONSUME;
            }
            boolean nowPrivate = data.togglePrivate(self.id());
            sp.m_5661_(Component.m_237113_(nowPrivate
                    ? "§d" + self.name() + " is now private."
                    : "§d" + self.name() + " is now public."), true);
            // The pitch tells the new state apart: 0.7 when the waystone becomes private, 1.3 when
            // it becomes public.
            level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0F, nowPrivate ? 0.7F : 1.3F);
            return InteractionResult.CONSUME;
        }

        // Builds the menu from every other waypoint and hides private ones that the clicking
        // player does not own; the player's own private waystones stay listed.
        List<OpenWaystoneDestinationsPacket.Entry> entries = new ArrayList<>();
        for (WaystoneSavedData.Waypoint wp : data.all()) {
            if (wp.id().equals(self.id())) continue;
            if (data.isPrivate(wp.id()) && !wp.owner().equals(sp.m_20148_())) continue;

            String label;
            // Waystones in the same dimension get a rounded straight-line distance: from (0, 64,
            // 0) to (3, 64, 4) the squared distance 25 becomes 5, labelled "5m". Waystones in
            // other dimensions show the dimension name instead.
            if (wp.dimension().equals(self.dimension())) {
                double dist = Math.sqrt(wp.pos().m_123331_(self.pos()));
                label = Math.round(dist) + "m";
            } else {
                label = dimensionDisplayName(wp.dimension());
            }
            entries.add(new OpenWaystoneDestinationsPacket.Entry(wp.id(), wp.name(), label));
        }
        // Sorted by lower-cased name so the order ignores case.
        entries.sort(Comparator.comparing(e -> e.name().toLowerCase()));

        ModNetwork.CHANNEL.send(
                PacketDistributor.PLAYER.with(() -> sp),
                new OpenWaystoneDestinationsPacket(self.name(), entries)
        );
        return InteractionResult.CONSUME;
    }

    /**
     * Saves a waypoint id onto a teleportation wand stack for 15 mana. The duplicate check runs
     * first, so re-saving a waystone costs nothing. Mana is checked before it is spent, and the
     * location is added only after payment.
     */
    private static void addToWandLocations(ServerPlayer player, ItemStack wandStack,
                                           WaystoneSavedData.Waypoint waypoint) {
        if (TeleportWandLocations.hasLocation(wandStack, waypoint.id())) {
            player.m_213846_(Component.m_237113_("§e" + waypoint.name() + " is already saved to this wand."));
            return;
        }
        if (!ManaEvents.hasMana(player, 15)) {
            player.m_213846_(Component.m_237113_("§cNot enough mana!"));
            return;
        }
        ManaEvents.useMana(player, 15);
        TeleportWandLocations.addLocation(wandStack, waypoint.id());

        player.m_284548_().m_6263_(null,
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 1.0F, 1.0F);

        player.m_213846_(Component.m_237113_("§dSaved " + waypoint.name() + " to your teleportation wand."));
    }

    // Searches the blocks around the waystone for a safe spot, falling back to standing on top of it
    public static Vec3 safeArrival(ServerLevel level, BlockPos lowerPos, Entity entity) {
        // Horizontal offsets within two blocks, nearest first: the four sides, then the diagonals,
        // then the outer ring.
        int[][] ring = {
                {1, 0}, {-1, 0}, {0, 1}, {0, -1},
                {1, 1}, {1, -1}, {-1, 1}, {-1, -1},
                {2, 0}, {-2, 0}, {0, 2}, {0, -2},
                {2, 1}, {2, -1}, {-2, 1}, {-2, -1},
                {1, 2}, {-1, 2}, {1, -2}, {-1, -2},
                {2, 2}, {2, -2}, {-2, 2}, {-2, -2}
        };
        // Each height scans the whole ring before the next is tried. A spot level with the base
        // therefore wins over a closer one a block up or down.
        int[] heights = {0, 1, -1, 2, -2};

        for (int dy : heights) {
            for (int[] o : ring) {
                BlockPos feet = lowerPos.m_7918_(o[0], dy, o[1]);
                Vec3 spot = Vec3.m_82539_(feet);
                if (isSafeSpot(level, feet, spot, entity)) {
                    return spot;
                }
            }
        }

        // Fallback when no candidate passes: a point centered on the waystone column above it. For
        // a base at y 64, the branch without an upper half gives 66.
        boolean hasUpper = level.m_8055_(lowerPos.m_7494_()).m_60734_() instanceof WaystoneBlock;
        double topY = hasUpper
                ? lowerPos.m_123342_() + 1.0 + UPPER_SHAPE.m_83297_(Direction.Axis.Y)
                : lowerPos.m_123342_() + 2.0;
        return new Vec3(lowerPos.m_123341_() + 0.5, topY, lowerPos.m_123343_() + 0.5);
    }

    /**
     * A spot passes only if the feet pass the m_6857_ check and the entity's box at spot passes
     * m_45772_. The floor below must have a non-empty collision shape and must not be one of three
     * excluded blocks. The body column must hold no fluid and none of six excluded blocks.
     */
    private static boolean isSafeSpot(ServerLevel level, BlockPos feet, Vec3 spot, Entity entity) {
        if (!level.m_6857_().m_61937_(feet)) {
            return false;
        }
        // The box is built from the arriving entity itself, so the same spot can pass for one
        // entity and fail for another.
        AABB box = entity.m_6972_(entity.m_20089_()).m_20393_(spot);
        if (!level.m_45772_(box)) {
            return false;
        }

        BlockPos floor = feet.m_7495_();
        BlockState floorState = level.m_8055_(floor);
        // A floor with an empty collision shape gives nothing to stand on.
        if (floorState.m_60812_(level, floor).m_83281_()) {
            return false;
        }
        if (floorState.m_60713_(Blocks.f_50450_)
                || floorState.m_60713_(Blocks.f_50683_)
                || floorState.m_60713_(Blocks.f_50684_)) {
            return false;
        }

        // bodyHeight is how many blocks above the feet the column check covers. It is derived from
        // the box height and clamped at zero, so a very short box checks only the feet block.
        int bodyHeight = Math.max(0, Mth.m_14165_(box.m_82376_()) - 1);
        for (BlockPos p : BlockPos.m_121940_(feet, feet.m_6630_(bodyHeight))) {
            if (!level.m_6425_(p).m_76178_()) {
                return false;
            }
            BlockState s = level.m_8055_(p);
            if (s.m_60713_(Blocks.f_50083_)
                    || s.m_60713_(Blocks.f_50084_)
                    || s.m_60713_(Blocks.f_50685_)
                    || s.m_60713_(Blocks.f_152499_)
                    || s.m_60713_(Blocks.f_50070_)
                    || s.m_60713_(Blocks.f_50128_)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns a yaw in degrees, offset by 90, that faces from a point toward the center of the
     * waystone column.
     */
    public static float yawToward(Vec3 from, BlockPos lowerPos) {
        double dx = (lowerPos.m_123341_() + 0.5) - from.f_82479_;
        double dz = (lowerPos.m_123343_() + 0.5) - from.f_82481_;
        // A horizontal offset under 0.01 blocks gives no usable direction, so 0 is returned
        // instead.
        if (dx * dx + dz * dz < 0.0001) {
            return 0.0F;
        }
        return (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
    }

    /**
     * The three vanilla keys get fixed names. Any other dimension uses its key path with the first
     * letter capitalised and underscores turned into spaces, so "crystal_caves" becomes "Crystal
     * caves".
     */
    public static String dimensionDisplayName(ResourceKey<Level> dimension) {
        if (dimension.equals(Level.f_46428_)) return "Overworld";
        if (dimension.equals(Level.f_46429_)) return "The Nether";
        if (dimension.equals(Level.f_46430_)) return "The End";
        String path = dimension.m_135782_().m_135815_();
        return Character.toUpperCase(path.charAt(0)) + path.substring(1).replace('_', ' ');
    }
}
