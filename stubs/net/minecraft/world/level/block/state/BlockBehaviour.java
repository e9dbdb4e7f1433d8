// Stand-in for Minecraft's BlockBehaviour: a block's properties and its overridable behaviour with neutral defaults (whole-cube shapes, no signals, no ticks); drops are what the block's loot table rolls (the game's own blocks, whose tables are not shipped, drop their own item).
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.ToIntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.NoteBlockInstrument;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Holds a block's properties and default behaviour, and works out drops by rolling the table from
 * getLootTable with the broken state.
 */
public abstract class BlockBehaviour {
    protected final Properties f_60439_;
    protected final boolean f_60443_;

    public BlockBehaviour(Properties properties) {
        this.f_60439_ = properties;
        this.f_60443_ = properties.hasCollision;
    }

    public Properties properties() { return f_60439_; }
    public boolean hasCollision() { return f_60443_; }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return Shapes.m_83144_(); }
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) { return f_60443_ ? state.m_60651_(level, pos, ctx) : Shapes.m_83040_(); }
    public BlockState m_7417_(BlockState state, Direction dir, BlockState neighbour, LevelAccessor level, BlockPos pos, BlockPos neighbourPos) { return state; }
    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }
    public int m_6378_(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }
    public int m_6376_(BlockState state, BlockGetter level, BlockPos pos, Direction dir) { return 0; }
    public boolean m_7899_(BlockState state) { return false; }
    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }
    /**
     * The path type is ignored; the game's default instead answers water paths by whether the
     * position holds water.
     */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) { return !state.m_60838_(level, pos); }
    public @Nullable MenuProvider m_7246_(BlockState state, Level level, BlockPos pos) { return null; }
    public boolean m_7923_(BlockState state) { return false; }
    public int m_6782_(BlockState state, Level level, BlockPos pos) { return 0; }
    public void m_213898_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}
    public boolean m_6724_(BlockState state) { return f_60439_.isRandomlyTicking; }
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState old, boolean moving) {}
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState now, boolean moving) {
        if (state.m_155947_() && !state.m_60713_(now.m_60734_())) level.m_46747_(pos);
    }
    public void m_6256_(BlockState state, Level level, BlockPos pos, Player player) {}
    public void m_7892_(BlockState state, Level level, BlockPos pos, Entity entity) {}
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block from, BlockPos fromPos, boolean moving) {}
    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }
    /**
     * The held item is not checked; the game's default also refuses replacement while the player
     * holds this block's own item.
     */
    public boolean m_6864_(BlockState state, BlockPlaceContext ctx) { return state.m_247087_(); }
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) { return getDestroyProgress(state, player, level, pos); }
    /** Progress per tick of breaking: the player's dig speed / destroyTime / 30 (100 without the right tool), 0 for unbreakable blocks. */
    public float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float t = state.m_60800_(level, pos);
        if (t < 0) return 0.0F;
        // A zero destroy time gives exactly 1 here; the game's method has no such case and divides
        // by the time.
        if (t == 0) return 1.0F;
        boolean rightTool = !state.m_60834_() || player.m_36298_(state);
        return player.getDigSpeed(state, pos) / t / (rightTool ? 30.0F : 100.0F);
    }
    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }
    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }
    /** The block's loot table: blocks/<id> in its namespace, the table of the block lootFrom names (Forge), none (minecraft:empty) when made with no loot. */
    public ResourceLocation getLootTable() {
        if (f_60439_.lootFrom != null) return f_60439_.lootFrom.get().getLootTable();
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_((Block) this);
        return f_60439_.noLoot ? BuiltInLootTables.f_78712_ : id == null ? null : new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
    }
    /** What the broken block drops: its loot table rolled with the block state and the builder's values. A block of the game's own whose table the stand-in does not ship drops its own item. */
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        ResourceLocation table = getLootTable();
        if (table == BuiltInLootTables.f_78712_) return List.of();
        LootParams params = builder.m_287286_(LootContextParams.f_81461_, state).m_287235_(LootContextParamSets.f_81421_);
        LootTable loot = table == null ? LootTable.f_79105_ : params.m_287258_().m_7654_().m_278653_().m_278676_(table);
        // In the game, a table that cannot be found drops nothing, whatever its namespace.
        if (loot == LootTable.f_79105_ && (table == null || "minecraft".equals(table.m_135827_()))) {
            ItemStack own = new ItemStack(Item.m_41439_((Block) this));
            return own.m_41619_() ? List.of() : List.of(own);
        }
        return loot.m_287195_(params);
    }

    public enum OffsetType { NONE, XZ, XYZ }

    public interface StatePredicate { boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos); default boolean test(BlockState s, BlockGetter l, BlockPos p) { return m_61035_(s, l, p); } }
    public interface StateArgumentPredicate<A> { boolean m_61030_(BlockState state, BlockGetter level, BlockPos pos, A arg); }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, java.util.Map<net.minecraft.world.level.block.state.properties.Property<?>, Comparable<?>> values) { super(owner, values); }
    }

    public static class Properties {
        public MapColorFunction mapColor = s -> MapColor.NONE;
        public boolean hasCollision = true;
        public SoundType soundType = SoundType.f_56742_;
        public ToIntFunction<BlockState> lightEmission = s -> 0;
        public float explosionResistance, destroyTime;
        public boolean requiresCorrectToolForDrops, isRandomlyTicking, canOcclude = true, isAir, replaceable, ignitedByLava, forceSolidOn, noLoot, liquid;
        public float friction = 0.6F, speedFactor = 1.0F, jumpFactor = 1.0F;
        public PushReaction pushReaction = PushReaction.NORMAL;
        public NoteBlockInstrument instrument = NoteBlockInstrument.HARP;
        public OffsetType offsetType = OffsetType.NONE;
        public StatePredicate isRedstoneConductor = (s, l, p) -> s.m_60838_(l, p);
        /**
         * The game's defaults for suffocating and view blocking also require that the state blocks
         * motion.
         */
        public StatePredicate isSuffocating = (s, l, p) -> s.m_60838_(l, p);
        public StatePredicate isViewBlocking = (s, l, p) -> s.m_60838_(l, p);
        /**
         * Always true here; the game's default allows spawns only on a sturdy upward face with
         * light emission below 14.
         */
        public StateArgumentPredicate<EntityType<?>> isValidSpawn = (s, l, p, t) -> true;
        @Nullable public Supplier<? extends Block> lootFrom;

        public interface MapColorFunction { MapColor apply(BlockState state); }

        protected Properties() {}

        public static Properties m_284310_() { return new Properties(); }
        public static Properties of() { return m_284310_(); }
        public static Properties m_60926_(BlockBehaviour b) {
            Properties o = b.f_60439_, p = new Properties();
            p.mapColor = o.mapColor; p.hasCollision = o.hasCollision; p.soundType = o.soundType; p.lightEmission = o.lightEmission;
            p.explosionResistance = o.explosionResistance; p.destroyTime = o.destroyTime; p.requiresCorrectToolForDrops = o.requiresCorrectToolForDrops;
            p.isRandomlyTicking = o.isRandomlyTicking; p.canOcclude = o.canOcclude; p.isAir = o.isAir; p.replaceable = o.replaceable;
            p.ignitedByLava = o.ignitedByLava; p.forceSolidOn = o.forceSolidOn; p.liquid = o.liquid; p.friction = o.friction;
            p.speedFactor = o.speedFactor; p.jumpFactor = o.jumpFactor; p.pushReaction = o.pushReaction; p.instrument = o.instrument;
            p.offsetType = o.offsetType; p.isRedstoneConductor = o.isRedstoneConductor; p.isSuffocating = o.isSuffocating;
            p.isViewBlocking = o.isViewBlocking; p.isValidSpawn = o.isValidSpawn;
            return p;
        }
        public static Properties copy(BlockBehaviour b) { return m_60926_(b); }
        public Properties m_284180_(MapColor c) { mapColor = s -> c; return this; }
        public Properties m_284406_(Function<BlockState, MapColor> f) { mapColor = f::apply; return this; }
        public Properties m_60918_(SoundType t) { soundType = t; return this; }
        public Properties sound(SoundType t) { return m_60918_(t); }
        public Properties m_60913_(float destroy, float resistance) { destroyTime = destroy; explosionResistance = Math.max(0, resistance); return this; }
        public Properties m_60978_(float s) { return m_60913_(s, s); }
        public Properties strength(float destroy, float resistance) { return m_60913_(destroy, resistance); }
        public Properties strength(float s) { return m_60978_(s); }
        public Properties m_60966_() { return m_60978_(0.0F); }
        public Properties m_60999_() { requiresCorrectToolForDrops = true; return this; }
        public Properties requiresCorrectToolForDrops() { return m_60999_(); }
        public Properties m_222994_() { noLoot = true; return this; }
        public Properties m_280658_(NoteBlockInstrument i) { instrument = i; return this; }
        public Properties m_278183_() { forceSolidOn = true; return this; }
        public Properties m_278166_(PushReaction r) { pushReaction = r; return this; }
        public Properties m_280606_() { replaceable = true; return this; }
        public Properties m_280170_() { ignitedByLava = true; return this; }
        public Properties m_280574_() { liquid = true; return this; }
        public Properties m_60953_(ToIntFunction<BlockState> f) { lightEmission = f; return this; }
        public Properties lightLevel(ToIntFunction<BlockState> f) { return m_60953_(f); }
        public Properties m_60955_() { canOcclude = false; return this; }
        public Properties noOcclusion() { return m_60955_(); }
        public Properties m_60910_() { hasCollision = false; canOcclude = false; return this; }
        public Properties noCollission() { return m_60910_(); }
        public Properties m_60977_() { isRandomlyTicking = true; return this; }
        public Properties randomTicks() { return m_60977_(); }
        public Properties m_60924_(StatePredicate p) { isRedstoneConductor = p; return this; }
        public Properties m_60960_(StatePredicate p) { isSuffocating = p; return this; }
        public Properties m_60971_(StatePredicate p) { isViewBlocking = p; return this; }
        public Properties m_60922_(StateArgumentPredicate<EntityType<?>> p) { isValidSpawn = p; return this; }
        public Properties m_60988_() { isAir = true; return this; }
        public Properties m_222979_(OffsetType t) { offsetType = t; return this; }
        public Properties lootFrom(Supplier<? extends Block> b) { lootFrom = b; return this; }
    }
}
