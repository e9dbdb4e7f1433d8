// Stand-in for Minecraft's Block: the block with its state definition and default state, the static helpers (boxes, state ids both ways, drops rolled from the block's loot table and dropped as entities) and Forge's block hooks with plain defaults; a player's break of it tires the player (mining exhaustion).
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.ToolAction;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_NEIGHBORS = 1, UPDATE_CLIENTS = 2, UPDATE_INVISIBLE = 4, UPDATE_IMMEDIATE = 8, UPDATE_KNOWN_SHAPE = 16,
            UPDATE_SUPPRESS_DROPS = 32, UPDATE_MOVE_BY_PISTON = 64, UPDATE_NONE = 4, UPDATE_ALL = 3, UPDATE_ALL_IMMEDIATE = 11;
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;
    private Holder<Block> holder;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(Block::m_49966_, BlockState::new);
        // States get ids in the order blocks are built, unregistered blocks included; Minecraft
        // numbers only registered blocks' states, in registry order.
        synchronized (STATE_IDS) { STATE_IDS.addAll(f_49792_.m_61056_()); }
        m_49959_(f_49792_.m_61090_());
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {}
    protected final void m_49959_(BlockState state) { this.defaultState = state; }
    public final BlockState m_49966_() { return defaultState; }
    public final BlockState defaultBlockState() { return m_49966_(); }
    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }
    public StateDefinition<Block, BlockState> getStateDefinition() { return m_49965_(); }
    @SuppressWarnings({"rawtypes", "unchecked"})
    public final BlockState m_152465_(BlockState other) {
        BlockState s = m_49966_();
        for (Property p : other.m_61147_()) if (s.m_61138_(p)) s = s.m_61124_(p, other.m_61143_(p));
        return s;
    }
    public final BlockState withPropertiesOf(BlockState other) { return m_152465_(other); }
    public boolean isAirBlock() { return f_60439_.isAir; }

    // ---- identity
    public Holder<Block> m_204297_() {
        if (holder != null) return holder;
        Holder<Block> h = BuiltInRegistries.f_256975_.m_263177_(this);
        if (BuiltInRegistries.f_256975_.m_7981_(this) != null) holder = h;
        return h;
    }
    public Holder<Block> builtInRegistryHolder() { return m_204297_(); }
    @Override public Item m_5456_() { return Item.m_41439_(this); }
    public Item asItem() { return m_5456_(); }
    public String m_7705_() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_();
    }
    public String getDescriptionId() { return m_7705_(); }
    public Component m_49954_() { return Component.m_237115_(m_7705_()); }
    public Component getName() { return m_49954_(); }
    public static int m_49956_(@Nullable BlockState state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) { int i = STATE_IDS.indexOf(state); return Math.max(i, 0); }
    }
    /** The block state with that id, as a block particle's state is read back. */
    public static BlockState m_49803_(int id) {
        // An out-of-range id throws here, as List.get does, whereas Minecraft gives air's default
        // state.
        synchronized (STATE_IDS) { return STATE_IDS.get(id); }
    }
    @Override public String toString() { ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this); return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}"; }

    // ---- shapes
    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) { return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0); }
    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) { return m_49796_(x1, y1, z1, x2, y2, z2); }
    public static boolean m_49916_(VoxelShape shape) {
        if (shape.m_83281_()) return false;
        AABB b = shape.m_83215_();
        // This needs one box covering the unit cube; Minecraft asks whether the shape equals the
        // full cube exactly, so several boxes that fill it count there and an oversized box does
        // not.
        return shape.m_83299_().size() == 1 && b.minX <= 0 && b.minY <= 0 && b.minZ <= 0 && b.maxX >= 1 && b.maxY >= 1 && b.maxZ >= 1;
    }
    public static BlockState m_49931_(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState s = state;
        // Sides are visited in enum order (down, up, north, south, west, east), whereas Minecraft
        // goes west, east, north, south, down, up.
        for (Direction d : Direction.values()) s = s.m_60728_(d, level.m_8055_(pos.m_121945_(d)), level, pos, pos.m_121945_(d));
        return s;
    }
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) { return m_49931_(state, level, pos); }

    // ---- placing, breaking, drops
    public @Nullable BlockState m_5573_(BlockPlaceContext ctx) { return m_49966_(); }
    public @Nullable BlockState getStateForPlacement(BlockPlaceContext ctx) { return m_5573_(ctx); }
    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {}
    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {}
    /**
     * This awards no mined-block statistic, which Minecraft does alongside the exhaustion.
     */
    public void m_6240_(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity be, ItemStack tool) {
        player.causeFoodExhaustion(0.005F);
        m_49881_(state, level, pos, be, player, tool);
    }
    public void m_141947_(Level level, BlockPos pos, BlockState state, Entity entity) {}
    /** An entity lands on the block after falling: it takes its fall damage. */
    public void m_142072_(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) { entity.m_142535_(fallDistance, 1.0F, entity.m_269291_().fall()); }
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {}
    public void m_5871_(ItemStack stack, @Nullable BlockGetter level, List<Component> tooltip, TooltipFlag flag) {}
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !state.m_60815_() && state.m_60819_().m_76178_(); }
    public float m_7325_() { return f_60439_.explosionResistance; }
    public float getExplosionResistance() { return m_7325_(); }
    public SoundType m_49962_(BlockState state) { return f_60439_.soundType; }
    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) { return new ItemStack(this); }

    /** The block's drops as the game rolls them: its loot table with the position, tool, breaker and block entity. */
    public static List<ItemStack> m_49874_(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) {
        return state.m_287290_(new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, net.minecraft.world.phys.Vec3.m_82512_(pos))
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81463_, tool)
                .m_287289_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_, breaker)
                .m_287289_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81462_, be));
    }
    public static List<ItemStack> getDrops(BlockState state, net.minecraft.server.level.ServerLevel level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) { return m_49874_(state, level, pos, be, breaker, tool); }
    /**
     * This skips the after-break step Minecraft runs once drops are out, where the block's
     * experience spawns.
     */
    public static void m_49881_(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof net.minecraft.server.level.ServerLevel server)
            for (ItemStack s : m_49874_(state, server, pos, be, breaker, tool)) m_49840_(level, pos, s);
    }
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool) { m_49881_(state, level, pos, be, breaker, tool); }
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity be, @Nullable Entity breaker, ItemStack tool, boolean dropXp) { m_49881_(state, level, pos, be, breaker, tool); }
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // The doTileDrops game rule is not checked here, though Minecraft drops nothing when it is
        // off.
        if (level.m_5776_() || stack.m_41619_()) return;
        double x = pos.m_123341_() + 0.5 + level.f_46441_.m_188501_() * 0.5 - 0.25;
        double y = pos.m_123342_() + 0.5 + level.f_46441_.m_188501_() * 0.5 - 0.25 - 0.125;
        double z = pos.m_123343_() + 0.5 + level.f_46441_.m_188501_() * 0.5 - 0.25;
        ItemEntity e = new ItemEntity(level, x, y, z, stack);
        e.m_32060_();
        level.m_7967_(e);
    }
    public static void popResource(Level level, BlockPos pos, ItemStack stack) { m_49840_(level, pos, stack); }
    public void m_49805_(net.minecraft.server.level.ServerLevel level, BlockPos pos, int xp) {
        // This also skips the doTileDrops check Minecraft makes before spawning the orbs.
        if (xp > 0) net.minecraft.world.entity.ExperienceOrb.m_147082_(level, net.minecraft.world.phys.Vec3.m_82512_(pos), xp);
    }

    // ---- Forge block hooks, plain defaults
    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) { return true; }
    /** Forge's default: an axe strips by the axe's table, scrapes to the previous weathering stage, waxes off by the honeycomb table (the tool must be able to). */
    public @Nullable BlockState getToolModifiedState(BlockState state, UseOnContext ctx, ToolAction action, boolean simulate) {
        if (!ctx.m_43722_().canPerformAction(action)) return null;
        if (action == net.minecraftforge.common.ToolActions.AXE_STRIP) return net.minecraft.world.item.AxeItem.getAxeStrippingState(state);
        if (action == net.minecraftforge.common.ToolActions.AXE_SCRAPE) return state.m_60734_() instanceof WeatheringCopper ? WeatheringCopper.m_154904_(state).orElse(null) : null;
        if (action == net.minecraftforge.common.ToolActions.AXE_WAX_OFF) return net.minecraft.world.item.HoneycombItem.waxedOff(state).orElse(null);
        return null;
    }
    public void onCaughtFire(BlockState state, Level level, BlockPos pos, @Nullable Direction face, @Nullable LivingEntity igniter) {}
    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return getFlammability(state, level, pos, face) > 0; }
    public int getFlammability(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return Blocks.f_50083_ instanceof FireBlock f ? f.getBurnOdds(state) : 0; }
    public int getFireSpreadSpeed(BlockState state, BlockGetter level, BlockPos pos, Direction face) { return Blocks.f_50083_ instanceof FireBlock f ? f.getFlameOdds(state) : 0; }
    public boolean onDestroyedByPlayer(BlockState state, Level level, BlockPos pos, Player player, boolean willHarvest, net.minecraft.world.level.material.FluidState fluid) {
        m_5707_(level, pos, state, player);
        return level.m_7731_(pos, fluid.m_76188_(), level.m_5776_() ? 11 : 3);
    }
    public ItemStack getCloneItemStack(BlockState state, net.minecraft.world.phys.HitResult target, BlockGetter level, BlockPos pos, Player player) { return m_7397_(level, pos, state); }
}
