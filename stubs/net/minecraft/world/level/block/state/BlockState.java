// Stand-in for Minecraft's BlockState: a block with one value per property; setValue/getValue/cycle are real, the rest asks the block (shapes are whole cubes unless the block says otherwise; no light, no redstone network).
package net.minecraft.world.level.block.state;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends BlockBehaviour.BlockStateBase {
    private final Block owner;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) { super(owner, values); this.owner = owner; }

    @Override protected StateDefinition<Block, BlockState> definition() { return owner.m_49965_(); }

    // ---- block identity
    public Block m_60734_() { return owner; }
    /** The block's drops from its loot table, rolled with the builder's values (a breaking tool, an explosion's radius) and this state. */
    public java.util.List<net.minecraft.world.item.ItemStack> m_287290_(net.minecraft.world.level.storage.loot.LootParams.Builder builder) { return owner.getDrops(this, builder); }
    public Block getBlock() { return owner; }
    public boolean m_60713_(Block b) { return owner == b; }
    public boolean is(Block b) { return m_60713_(b); }
    public boolean m_204336_(TagKey<Block> tag) { return owner.m_204297_().m_203656_(tag); }
    public boolean is(TagKey<Block> tag) { return m_204336_(tag); }
    public boolean m_204338_(net.minecraft.core.HolderSet<Block> set) { return set.m_203333_(owner.m_204297_()); }
    public Holder<Block> m_204297_() { return owner.m_204297_(); }
    public boolean m_60795_() { return owner.isAirBlock(); }
    public boolean isAir() { return m_60795_(); }
    public boolean m_155947_() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }
    public boolean hasBlockEntity() { return m_155947_(); }
    public FluidState m_60819_() { return owner.m_5888_(this); }
    public FluidState getFluidState() { return m_60819_(); }
    /**
     * Any non-air block with collision counts as solid here, and forceSolidOn makes any block
     * solid. The game also honours a force-solid-off flag and otherwise looks at the size of the
     * collision shape. So a thin block that collides, such as a carpet, is solid here but not in
     * the game.
     */
    public boolean m_280296_() { return !m_60795_() && owner.hasCollision() || owner.properties().forceSolidOn; }
    public boolean isSolid() { return m_280296_(); }
    public boolean m_278721_() { return m_280296_(); }
    public boolean m_278200_() { return !m_60819_().m_76178_() && owner instanceof net.minecraft.world.level.block.LiquidBlock; }
    public boolean m_247087_() { return owner.properties().replaceable || m_60795_(); }
    public boolean canBeReplaced() { return m_247087_(); }
    public boolean m_60629_(BlockPlaceContext ctx) { return owner.m_6864_(this, ctx); }
    public SoundType m_60827_() { return owner.m_49962_(this); }
    public SoundType getSoundType() { return m_60827_(); }
    public int m_60791_() { return owner.properties().lightEmission.applyAsInt(this); }
    public int getLightEmission() { return m_60791_(); }
    public PushReaction m_60811_() { return owner.properties().pushReaction; }
    public MapColor m_284242_(BlockGetter level, BlockPos pos) { return owner.properties().mapColor.apply(this); }
    public boolean m_60815_() { return owner.properties().canOcclude; }
    public boolean m_60823_() { return owner.m_6724_(this); }
    public boolean m_60834_() { return owner.properties().requiresCorrectToolForDrops; }
    public boolean requiresCorrectToolForDrops() { return m_60834_(); }
    public RenderShape m_60799_() { return owner.m_7514_(this); }
    public boolean m_263260_() { return owner.properties().ignitedByLava; }
    public boolean ignitedByLava() { return m_263260_(); }

    // ---- strength and shapes
    public float m_60800_(BlockGetter level, BlockPos pos) { return owner.properties().destroyTime; }
    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return m_60800_(level, pos); }
    public float m_60625_(Player player, BlockGetter level, BlockPos pos) { return owner.m_5880_(this, player, level, pos); }
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5940_(this, level, pos, ctx); }
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) { return m_60742_(level, pos, CollisionContext.m_82749_()); }
    public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) { return owner.m_5939_(this, level, pos, ctx); }
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) { return m_60812_(level, pos); }
    public VoxelShape getShape(BlockGetter level, BlockPos pos) { return m_60808_(level, pos); }
    public boolean m_60838_(BlockGetter level, BlockPos pos) { return Block.m_49916_(m_60812_(level, pos)); }
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) { return m_60838_(level, pos); }
    public boolean m_60804_(BlockGetter level, BlockPos pos) { return m_60815_() && Block.m_49916_(m_60808_(level, pos)); }
    public boolean isSolidRender(BlockGetter level, BlockPos pos) { return m_60804_(level, pos); }
    /**
     * The face argument is ignored, and the whole collision shape must be a full cube. The game
     * instead checks that the given face of the block's support shape is full. So a bottom slab is
     * sturdy on its lower face in the game but on no face here.
     */
    public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) { return !m_60795_() && Block.m_49916_(m_60812_(level, pos)); }
    public boolean m_60796_(BlockGetter level, BlockPos pos) { return owner.properties().isRedstoneConductor.test(this, level, pos); }
    public boolean m_60828_(BlockGetter level, BlockPos pos) { return owner.properties().isSuffocating.test(this, level, pos); }
    public boolean m_60831_(BlockGetter level, BlockPos pos) { return owner.properties().isViewBlocking.test(this, level, pos); }
    public boolean m_60647_(BlockGetter level, BlockPos pos, PathComputationType type) { return owner.m_7357_(this, level, pos, type); }

    // ---- behaviour hooks
    public boolean m_60710_(LevelReader level, BlockPos pos) { return owner.m_7898_(this, level, pos); }
    public boolean canSurvive(LevelReader level, BlockPos pos) { return m_60710_(level, pos); }
    public BlockState m_60728_(Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return owner.m_7417_(this, dir, neighbour, level, pos, neighbourPos); }
    public void m_60690_(Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) { owner.m_6861_(this, level, pos, from, fromPos, moving); }
    public void m_60696_(Level level, BlockPos pos, BlockState old, boolean moving) { owner.m_6807_(this, level, pos, old, moving); }
    public void m_60753_(Level level, BlockPos pos, BlockState now, boolean moving) { owner.m_6810_(this, level, pos, now, moving); }
    public void m_222963_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213897_(this, level, pos, random); }
    public void m_222972_(ServerLevel level, BlockPos pos, RandomSource random) { owner.m_213898_(this, level, pos, random); }
    /** Forge: the state a tool turns this one into, as the BlockToolModificationEvent leaves it (null when canceled), else as the block says. */
    public @Nullable BlockState getToolModifiedState(net.minecraft.world.item.context.UseOnContext ctx, net.minecraftforge.common.ToolAction action, boolean simulate) {
        net.minecraftforge.event.level.BlockEvent.BlockToolModificationEvent event = new net.minecraftforge.event.level.BlockEvent.BlockToolModificationEvent(this, ctx, action, simulate);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return null;
        BlockState eventState = event.getFinalState();
        return eventState != this ? eventState : owner.getToolModifiedState(this, ctx, action, simulate);
    }
    public InteractionResult m_60664_(Level level, Player player, InteractionHand hand, BlockHitResult hit) { return owner.m_6227_(this, level, hit.m_82425_(), player, hand, hit); }
    public void m_60686_(Level level, BlockPos pos, Player player) { owner.m_6256_(this, level, pos, player); }
    public void m_60682_(Level level, BlockPos pos, Entity entity) { owner.m_7892_(this, level, pos, entity); }
    public int m_60746_(BlockGetter level, BlockPos pos, Direction dir) { return owner.m_6378_(this, level, pos, dir); }
    public int m_60775_(BlockGetter level, BlockPos pos, Direction dir) { return owner.m_6376_(this, level, pos, dir); }
    public boolean m_60803_() { return owner.m_7899_(this); }
    public boolean m_60807_() { return owner.m_7923_(this); }
    public int m_60674_(Level level, BlockPos pos) { return owner.m_6782_(this, level, pos); }
    public @Nullable MenuProvider m_60750_(Level level, BlockPos pos) { return owner.m_7246_(this, level, pos); }
    public BlockState m_60717_(Rotation r) { return owner.m_6843_(this, r); }
    public BlockState m_60715_(Mirror m) { return owner.m_6943_(this, m); }
    public net.minecraft.world.item.ItemStack getCloneItemStack(net.minecraft.world.phys.HitResult target, BlockGetter level, BlockPos pos, Player player) { return owner.getCloneItemStack(this, target, level, pos, player); }
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) { return owner.canEntityDestroy(this, level, pos, entity); }
    public void onCaughtFire(Level level, BlockPos pos, @Nullable Direction face, @Nullable LivingEntity igniter) { owner.onCaughtFire(this, level, pos, face, igniter); }
    public boolean isFlammable(BlockGetter level, BlockPos pos, Direction face) { return owner.isFlammable(this, level, pos, face); }
    public int getFlammability(BlockGetter level, BlockPos pos, Direction face) { return owner.getFlammability(this, level, pos, face); }
}
