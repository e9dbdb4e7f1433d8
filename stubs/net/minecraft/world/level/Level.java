// Stand-in for Minecraft's Level: keeps block states and block entities per position (saved and loaded as a whole, as the world's chunks keep them), entities, dimension, time, weather (rain at a place asks its biome), game rules and random; setBlock runs the blocks' place/remove/shape/neighbour hooks; scheduled block and fluid ticks and random block ticks run with the block entities. explode runs an Explosion after Forge's start event. No lighting, sound or particles.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));
    public static final ResourceKey<Level> OVERWORLD = f_46428_, NETHER = f_46429_, END = f_46430_;

    public final boolean f_46443_;
    public final boolean isClientSide;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final RandomSource random = f_46441_;
    protected long gameTime, dayTime;
    protected float rainLevel, thunderLevel;
    protected final List<Entity> entities = new ArrayList<>();
    private final ResourceKey<Level> dimension;
    private final DimensionType dimensionType;
    private final RegistryAccess registryAccess;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final java.util.Set<Long> randomTicking = new java.util.LinkedHashSet<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private record ScheduledTick(BlockPos pos, Block block, long due) {}
    private final List<ScheduledFluidTick> scheduledFluidTicks = new ArrayList<>();
    private record ScheduledFluidTick(BlockPos pos, Fluid fluid, long due) {}
    private final GameRules gameRules = new GameRules();
    private final WorldBorder worldBorder = new WorldBorder();
    private DamageSources damageSources;
    protected BlockPos spawnPos = BlockPos.f_121853_;
    private final ChunkSource chunkSource = new ChunkSource() {
        // Any request gets the level's chunk view, made on first touch, whatever status or load
        // flag is passed; the game's chunk source gives null for an unloaded chunk when load is
        // false.
        @Override public net.minecraft.world.level.chunk.ChunkAccess m_7587_(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status, boolean load) { return m_6325_(x, z); }
        @Override public BlockGetter m_7653_() { return Level.this; }
    };

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.f_46443_ = this.isClientSide = clientSide;
        this.registryAccess = registryAccess;
        this.dimensionType = DimensionType.forLevel(dimension);
    }

    // ---- identity, time, weather
    public ResourceKey<Level> m_46472_() { return dimension; }
    public ResourceKey<Level> dimension() { return dimension; }
    @Override public boolean m_5776_() { return f_46443_; }
    @Override public DimensionType m_6042_() { return dimensionType; }
    @Override public RegistryAccess m_9598_() { return registryAccess; }
    @Override public RandomSource m_213780_() { return f_46441_; }
    @Override public long m_46467_() { return gameTime; }
    public long m_46468_() { return dayTime; }
    @Override public long m_8044_() { return dayTime; }
    /**
     * Day here is a fixed window of the day clock; the game's isDay tests its sky darkening
     * instead, which heavy rain and thunder also deepen.
     */
    public boolean m_46461_() { return !dimensionType.m_63967_() && Math.floorMod(dayTime, 24000L) < 13000L; }
    public boolean m_46462_() { return !dimensionType.m_63967_() && !m_46461_(); }
    public boolean isDay() { return m_46461_(); }
    public boolean isNight() { return m_46462_(); }
    public float m_46722_(float partial) { return getRainLevel(partial); }
    /**
     * The partial tick is ignored; the game blends the previous and current rain level by it.
     */
    public float getRainLevel(float partial) { return rainLevel; }
    public float m_46661_(float partial) { return thunderLevel * rainLevel; }
    public void m_46734_(float level) { rainLevel = Math.max(0, Math.min(1, level)); }
    public void m_46707_(float level) { thunderLevel = Math.max(0, Math.min(1, level)); }
    public boolean m_46471_() { return m_46722_(1.0F) > 0.2F; }
    public boolean m_46470_() { return m_46661_(1.0F) > 0.9F; }
    public boolean isRaining() { return m_46471_(); }
    public boolean isThundering() { return m_46470_(); }
    /** Whether it rains at a place: rain in the sky, the place open to it, and a biome there with precipitation warm enough for rain (else it snows). */
    public boolean m_46758_(BlockPos pos) {
        if (!m_46471_() || !m_45527_(pos)) return false;
        Biome biome = m_204166_(pos).m_203334_();
        return biome.hasPrecipitation() && biome.warmEnoughToRain(pos);
    }
    public GameRules m_46469_() { return gameRules; }
    public GameRules getGameRules() { return m_46469_(); }
    /**
     * Without a server this answers NORMAL; the game reads the difficulty from the level's own
     * data.
     */
    @Override public Difficulty m_46791_() { MinecraftServer s = m_7654_(); return s != null ? s.m_129910_() : Difficulty.NORMAL; }
    /**
     * Inhabited time and moon brightness go in as zero; the game passes the chunk's inhabited time
     * and the moon's brightness.
     */
    @Override public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(m_46791_(), dayTime, 0L, 0.0F); }
    public WorldBorder m_6857_() { return worldBorder; }
    public WorldBorder getWorldBorder() { return m_6857_(); }
    public DamageSources m_269111_() { if (damageSources == null) damageSources = new DamageSources(registryAccess); return damageSources; }
    public DamageSources damageSources() { return m_269111_(); }
    @Override public @Nullable MinecraftServer m_7654_() { return null; }
    public RecipeManager m_7465_() { MinecraftServer s = m_7654_(); return s != null ? s.m_129894_() : null; }
    public RecipeManager getRecipeManager() { return m_7465_(); }
    public boolean m_7966_(Player player, BlockPos pos) { return true; }
    public boolean mayInteract(Player player, BlockPos pos) { return m_7966_(player, pos); }
    @Override public void close() {}

    // ---- height and chunks (a fixed vanilla-like range; chunks are views over the level's maps)
    @Override public int m_141928_() { return dimensionType.f_156648_(); }
    @Override public int m_141937_() { return dimensionType.f_156647_(); }
    /** The chunk view at x/z; the first time a chunk is touched it counts as loaded and Forge's chunk load event fires (as a new chunk). */
    @Override public LevelChunk m_6325_(int x, int z) {
        long key = net.minecraft.world.level.ChunkPos.m_45589_(x, z);
        LevelChunk c = chunks.get(key);
        if (c == null) {
            c = new LevelChunk(this, new net.minecraft.world.level.ChunkPos(x, z));
            chunks.put(key, c);
            MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ChunkEvent.Load(c, this, true));
        }
        return c;
    }
    public LevelChunk m_46745_(BlockPos pos) { return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }
    public LevelChunk getChunkAt(BlockPos pos) { return m_46745_(pos); }
    @Override public boolean m_7232_(int x, int z) { return true; }
    @Override public ChunkSource m_7726_() { return chunkSource; }
    public net.minecraft.world.level.chunk.ChunkAccess m_6522_(int x, int z, net.minecraft.world.level.chunk.ChunkStatus status, boolean load) { return m_6325_(x, z); }
    public boolean hasChunk(int x, int z) { return m_7232_(x, z); }
    public int m_143344_() { return dimensionType.f_63865_(); }
    public BlockPos m_220360_() { return spawnPos; }
    public BlockPos getSharedSpawnPos() { return m_220360_(); }
    /**
     * The biome is the chunk's stored cell for the position's quart, unblended; the game's biome
     * manager jitters the lookup among neighbouring cells, so its borders leave the 4-block grid.
     */
    @Override public Holder<Biome> m_204166_(BlockPos pos) { return m_46745_(pos).m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2); }
    /** The biome the level's generator gives at a quart position (a level without a generator: plains, nether wastes or the end by dimension). */
    public Holder<Biome> m_203675_(int qx, int qy, int qz) { return Biomes.holder(dimension == f_46429_ ? Biomes.f_48209_ : dimension == f_46430_ ? Biomes.f_48210_ : Biomes.f_48202_); }

    // ---- blocks
    @Override public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50626_.m_49966_();
        BlockState s = blocks.get(pos.m_121878_());
        return s != null ? s : Blocks.f_50016_.m_49966_();
    }
    @Override public FluidState m_6425_(BlockPos pos) { return m_8055_(pos).m_60819_(); }
    @Override public @Nullable BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos.m_121878_()); }
    /**
     * The block entity is stored whatever block stands there; the game's chunk refuses, with a
     * logged warning, one whose position's state has no block entity.
     */
    public void m_151523_(BlockEntity be) {
        BlockPos pos = be.m_58899_();
        be.m_142339_(this);
        be.m_6339_();
        BlockEntity old = blockEntities.put(pos.m_121878_(), be);
        if (old != null && old != be) old.m_7651_();
        if (old != be) be.onLoad();
    }
    public void setBlockEntity(BlockEntity be) { m_151523_(be); }
    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos.m_121878_());
        if (be != null) be.m_7651_();
    }
    public void removeBlockEntity(BlockPos pos) { m_46747_(pos); }
    /** Every block entity of the level, in placing order. */
    public List<BlockEntity> blockEntities() { return new ArrayList<>(blockEntities.values()); }

    @Override public boolean m_7731_(BlockPos pos, BlockState state, int flags) { return m_6933_(pos, state, flags, 512); }
    public boolean m_6933_(BlockPos pos, BlockState state, int flags, int recursion) {
        if (m_151570_(pos)) return false;
        pos = pos.m_7949_();
        long key = pos.m_121878_();
        BlockState old = m_8055_(pos);
        if (old == state) return false;
        boolean blockChanged = old.m_60734_() != state.m_60734_();
        if (state.m_60795_()) blocks.remove(key); else blocks.put(key, state);
        if (state.m_60823_()) randomTicking.add(key); else randomTicking.remove(key);
        // Removal and placing hooks run here only when the block itself changes; in the game, on a
        // server, onRemove and onPlace run for every state change, same block or not.
        if (blockChanged) {
            if (!f_46443_) old.m_60753_(this, pos, state, (flags & 64) != 0);
            else if (old.m_155947_()) m_46747_(pos);
        }
        if (blockChanged && old.m_155947_() && !state.m_155947_()) m_46747_(pos);
        if (state.m_155947_() && state.m_60734_() instanceof EntityBlock eb) {
            BlockEntity be = blockEntities.get(key);
            if (be == null || blockChanged) {
                be = eb.m_142194_(pos, state);
                if (be != null) m_151523_(be);
            } else be.m_155250_(state);
        } else {
            BlockEntity be = blockEntities.get(key);
            if (be != null) be.m_155250_(state);
        }
        if (!f_46443_ && blockChanged) state.m_60696_(this, pos, old, (flags & 64) != 0);
        if ((flags & 1) != 0) m_46672_(pos, old.m_60734_());
        if ((flags & 16) == 0 && recursion > 0) {
            // Shapes update in Direction's declared order; the game goes west, east, north, south,
            // down, up, and its neighbour setBlock also drops the notify flag, which is kept here.
            for (Direction d : Direction.values()) {
                BlockPos np = pos.m_121945_(d);
                BlockState ns = m_8055_(np);
                if (ns.m_60795_()) continue;
                BlockState updated = ns.m_60728_(d.m_122424_(), state, this, np, pos);
                if (updated != ns) {
                    if (updated.m_60795_()) m_7740_(np, true, null, recursion - 1); // as in the game, the neighbours get the flags without suppress-drops
                    else m_6933_(np, updated, flags & ~32, recursion - 1);
                }
            }
        }
        return true;
    }
    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }
    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return m_46597_(pos, state); }
    @Override public boolean m_7471_(BlockPos pos, boolean moving) { return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (moving ? 64 : 0)); }
    @Override public boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursion) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_) Block.m_49881_(state, this, pos, m_7702_(pos), breaker, ItemStack.f_41583_);
        // No BLOCK_DESTROY game event follows, unlike the game, so no VanillaGameEvent is posted
        // for the break.
        return m_6933_(pos, m_6425_(pos).m_76188_(), 3, recursion);
    }
    public void m_46672_(BlockPos pos, Block from) {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.BlockEvent.NeighborNotifyEvent(this, pos, m_8055_(pos), java.util.EnumSet.allOf(Direction.class), false))) return;
        // Neighbours are told in Direction's declared order; the game's order is west, east, down,
        // up, north, south.
        for (Direction d : Direction.values()) {
            BlockPos np = pos.m_121945_(d);
            m_8055_(np).m_60690_(this, np, from, pos, false);
        }
    }
    public void updateNeighborsAt(BlockPos pos, Block from) { m_46672_(pos, from); }
    public void m_7260_(BlockPos pos, BlockState old, BlockState now, int flags) {}
    public void m_6798_(int type, BlockPos pos, int data) {}
    public void m_7696_(BlockPos pos, Block block, int type, int data) {}
    public void sendBlockUpdated(BlockPos pos, BlockState old, BlockState now, int flags) {}
    /** Redstone is not simulated: no signals. */
    public boolean m_276867_(BlockPos pos) { return false; }
    public boolean hasNeighborSignal(BlockPos pos) { return m_276867_(pos); }
    /**
     * Each call adds a tick, duplicates included; the game keeps one pending tick per block and
     * position and ignores the rest.
     */
    @Override public void m_186460_(BlockPos pos, Block block, int delay) { scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + Math.max(delay, 1))); }
    @Override public void m_186469_(BlockPos pos, Fluid fluid, int delay) { scheduledFluidTicks.add(new ScheduledFluidTick(pos.m_7949_(), fluid, gameTime + Math.max(delay, 1))); }
    /** Runs, on a server level, the due scheduled block and fluid ticks and the random ticks (each randomly ticking block with chance randomTickSpeed/4096), then ticks the block entities. */
    public void m_46463_() {
        if (this instanceof net.minecraft.server.level.ServerLevel server) {
            List<ScheduledTick> due = new ArrayList<>();
            scheduledTicks.removeIf(t -> t.due() <= gameTime && due.add(t));
            for (ScheduledTick t : due) {
                BlockState s = m_8055_(t.pos());
                if (s.m_60713_(t.block())) s.m_222963_(server, t.pos(), f_46441_);
            }
            List<ScheduledFluidTick> dueFluids = new ArrayList<>();
            scheduledFluidTicks.removeIf(t -> t.due() <= gameTime && dueFluids.add(t));
            for (ScheduledFluidTick t : dueFluids) {
                FluidState f = m_6425_(t.pos());
                if (f.m_76152_() == t.fluid()) f.m_76163_(this, t.pos());
            }
            int speed = m_46469_().m_46215_(GameRules.f_46143_);
            // Each ticking block is rolled on its own at randomTickSpeed in 4096; the game picks
            // randomTickSpeed random positions in each 16-block section, the same chance on
            // average.
            if (speed > 0) for (Long key : new ArrayList<>(randomTicking)) {
                if (f_46441_.m_188503_(4096) >= speed) continue;
                BlockPos pos = BlockPos.m_122022_(key);
                BlockState s = m_8055_(pos);
                if (s.m_60823_()) s.m_222972_(server, pos, f_46441_);
            }
        }
        // The ticker is asked afresh each tick from the entity's stored state; the game binds it
        // when the block entity is set and skips, with a warning, a type not valid for the current
        // block.
        for (BlockEntity be : blockEntities()) {
            if (be.m_58901_()) continue;
            BlockState state = be.m_58900_();
            if (state.m_60734_() instanceof EntityBlock eb) {
                tick(eb, be, state);
            }
        }
    }
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tick(EntityBlock eb, T be, BlockState state) {
        BlockEntityTicker<T> ticker = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) be.m_58903_());
        if (ticker != null) ticker.m_155252_(this, be.m_58899_(), state, be);
    }
    public void tickBlockEntities() { m_46463_(); }

    // ---- saving: the blocks and block entities the world's chunks would keep
    /** The level's blocks (state and position) and block entities (with their data), as the world saves them. */
    public net.minecraft.nbt.CompoundTag saveBlocks() {
        net.minecraft.nbt.ListTag states = new net.minecraft.nbt.ListTag(), saved = new net.minecraft.nbt.ListTag();
        blocks.forEach((key, state) -> { net.minecraft.nbt.CompoundTag t = net.minecraft.nbt.NbtUtils.m_129202_(state); t.m_128356_("Pos", key); states.add(t); });
        for (BlockEntity be : blockEntities.values()) if (!be.m_58901_()) saved.add(be.m_187482_());
        net.minecraft.nbt.CompoundTag tag = new net.minecraft.nbt.CompoundTag();
        tag.m_128365_("Blocks", states);
        tag.m_128365_("BlockEntities", saved);
        return tag;
    }
    /** Puts saved blocks back as loading a chunk does (no placing hooks), then each block entity loaded from its data (Forge's onLoad follows). */
    protected void loadBlocks(net.minecraft.nbt.CompoundTag tag) {
        net.minecraft.nbt.ListTag states = tag.m_128437_("Blocks", 10), saved = tag.m_128437_("BlockEntities", 10);
        for (int i = 0; i < states.size(); i++) {
            BlockState state = net.minecraft.nbt.NbtUtils.m_247651_(net.minecraft.core.registries.BuiltInRegistries.f_256975_.m_255303_(), states.m_128728_(i));
            long key = states.m_128728_(i).m_128454_("Pos");
            if (state.m_60795_()) continue;
            blocks.put(key, state);
            if (state.m_60823_()) randomTicking.add(key);
        }
        for (int i = 0; i < saved.size(); i++) {
            net.minecraft.nbt.CompoundTag t = saved.m_128728_(i);
            BlockPos pos = new BlockPos(t.m_128451_("x"), t.m_128451_("y"), t.m_128451_("z"));
            BlockEntity be = BlockEntity.m_155241_(pos, m_8055_(pos), t);
            if (be != null) m_151523_(be);
        }
    }

    // ---- entities
    @Override public boolean m_7967_(Entity entity) {
        // Only the same object counts as already added; the game's server level also refuses an
        // entity whose UUID is already present, or one already removed.
        if (entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }
    /** Drops removed entities from the level (firing the leave event) and returns a snapshot of the rest. */
    protected List<Entity> liveEntities() {
        List<Entity> out = new ArrayList<>(entities.size());
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) {
                entities.remove(e);
                e.onRemovedFromWorld();
                entityLeaving(e);
                MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(e, this));
            } else out.add(e);
        }
        return out;
    }
    /** An entity is leaving the level, before the leave event (the server level ends its tracking). */
    protected void entityLeaving(Entity entity) {}
    public Iterable<Entity> getAllEntities() { return liveEntities(); }
    public @Nullable Entity m_6815_(int id) {
        for (Entity e : liveEntities()) if (e.m_19879_() == id) return e;
        return null;
    }
    public @Nullable Entity getEntity(int id) { return m_6815_(id); }
    public @Nullable Entity entityByUuid(UUID id) {
        for (Entity e : liveEntities()) if (id.equals(e.m_20148_())) return e;
        return null;
    }
    @Override public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }
    @Override public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        // Parts of multipart entities are not listed; the game's getEntities adds each part too.
        for (Entity e : liveEntities()) if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        return out;
    }
    @Override public <T extends Entity> List<T> m_142425_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) {
            T t = test.m_141992_(e);
            if (t != null && e.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
        }
        return out;
    }
    public <T extends net.minecraft.world.entity.LivingEntity> List<T> m_45971_(Class<T> clazz, net.minecraft.world.entity.ai.targeting.TargetingConditions cond, net.minecraft.world.entity.LivingEntity from, AABB box) {
        List<T> out = new ArrayList<>();
        for (T e : m_45976_(clazz, box)) if (cond.m_26885_(from, e)) out.add(e);
        return out;
    }
    public <T extends Entity> void m_260826_(EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter, List<? super T> out, int max) {
        for (T e : m_142425_(test, box, filter)) { if (out.size() >= max) return; out.add(e); }
    }
    /**
     * The event is handled at once by this side's entity; the game's server level sends it to
     * watching clients, whose copies handle it.
     */
    public void m_7605_(Entity entity, byte event) { entity.m_7822_(event); }
    public void broadcastEntityEvent(Entity entity, byte event) { m_7605_(entity, event); }

    // ---- explosions: Forge's start event (cancelable), then the explosion runs (a mob's blast breaks blocks only if mobs may grief)
    public enum ExplosionInteraction { NONE, BLOCK, MOB, TNT, BLOW }
    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction mode) { return m_255391_(source, x, y, z, radius, false, mode); }
    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction mode) { return m_254877_(source, null, null, x, y, z, radius, fire, mode); }
    public Explosion m_254877_(@Nullable Entity source, @Nullable DamageSource damage, @Nullable ExplosionDamageCalculator calc, double x, double y, double z, float radius, boolean fire, ExplosionInteraction mode) {
        boolean keep = mode == ExplosionInteraction.NONE || mode == ExplosionInteraction.MOB && !net.minecraftforge.event.ForgeEventFactory.getMobGriefingEvent(this, source);
        Explosion e = new Explosion(this, source, damage, calc, x, y, z, radius, fire, keep ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        if (m_5776_() || MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.level.ExplosionEvent.Start(this, e))) return e;
        e.m_46061_();
        e.m_46075_(true);
        return e;
    }

    // ---- sounds, particles, level events and game events: nothing is played or shown here
    @Override public void m_5898_(@Nullable Player player, int type, BlockPos pos, int data) {}
    @Override public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6263_(player, x, y, z, sound, source, volume, pitch); }
    public void m_6269_(@Nullable Player player, Entity at, SoundEvent sound, SoundSource source, float volume, float pitch) { m_6263_(player, at.m_20185_(), at.m_20186_(), at.m_20189_(), sound, source, volume, pitch); }
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean delayed) {}
    @Override public void m_7106_(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) {}
    public void addParticle(ParticleOptions options, double x, double y, double z, double dx, double dy, double dz) { m_7106_(options, x, y, z, dx, dy, dz); }
    public void m_6493_(ParticleOptions options, boolean force, double x, double y, double z, double dx, double dy, double dz) { m_7106_(options, x, y, z, dx, dy, dz); }
    /** A game event: on a server level Forge's VanillaGameEvent is posted; no listener (sculk, vibrations) hears it here. */
    @Override public void m_220407_(GameEvent event, BlockPos pos, GameEvent.Context context) {
        if (!f_46443_) MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.VanillaGameEvent(this, event, net.minecraft.world.phys.Vec3.m_82512_(pos), context));
    }
}
