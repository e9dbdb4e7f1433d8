// Stand-in for Minecraft's ServerLevel: a server dimension over the Level stand-in, keeping saved-data storage, chunk source, spawn point, forced chunks, sleep status and (in the End) the dragon fight; made with the world's saved time and its saved blocks and block entities (blocks.dat beside its data folder), which saving writes; tick advances time (game time is shared from the overworld), skips the night when enough players sleep deeply, ticks entities (a passenger after its vehicle), updates entity tracking and ticks block entities. Particles sent are not shown.
package net.minecraft.server.level;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;
import it.unimi.dsi.fastutil.longs.LongSet;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.SleepStatus;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource;
    private final LongSet forcedChunks = new LongOpenHashSet();
    private final SleepStatus sleepStatus = new SleepStatus();
    private final StructureManager structureManager = new StructureManager(this);
    private final StructureTemplateManager templateManager = new StructureTemplateManager();
    private final PoiManager poiManager = new PoiManager();
    private BlockPos sharedSpawnPos = BlockPos.f_121853_;
    private float sharedSpawnAngle;
    private final File blocksFile;
    @Nullable private final net.minecraft.world.level.dimension.end.EndDragonFight dragonFight;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, File dataFolder,
                       ChunkGenerator generator, RandomState randomState, ChunkGeneratorStructureState structureState) {
        super(dimension, false, server.m_206579_());
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.chunkSource = new ServerChunkCache(this, generator, randomState, structureState);
        this.dragonFight = dimension == Level.f_46430_ ? new net.minecraft.world.level.dimension.end.EndDragonFight(this, BlockPos.f_121853_) : null;
        this.gameTime = server.worldData().m_128454_("Time");
        this.dayTime = server.worldData().m_128454_("DayTime");
        this.blocksFile = new File(dataFolder.getParentFile(), "blocks.dat");
        if (blocksFile.exists()) {
            try { loadBlocks(net.minecraft.nbt.NbtIo.m_128937_(blocksFile)); }
            catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        }
    }

    /** Saves the level: its saved data, then its blocks and block entities. */
    public void save() {
        dataStorage.m_78151_();
        try { net.minecraft.nbt.NbtIo.m_128944_(saveBlocks(), blocksFile); }
        catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    /** The End's dragon fight; null in other levels. */
    @Nullable public net.minecraft.world.level.dimension.end.EndDragonFight m_8586_() { return dragonFight; }

    @Override public MinecraftServer m_7654_() { return server; }
    /** The biome at a quart position: what the level's generator's biome source places there (terrain is not generated, so nothing else decides). */
    @Override public net.minecraft.core.Holder<net.minecraft.world.level.biome.Biome> m_203675_(int qx, int qy, int qz) {
        return chunkSource.m_8481_().m_62218_().m_203407_(qx, qy, qz, chunkSource.m_214994_().m_224579_());
    }
    /** Game time is the overworld's for every dimension, as the game's derived level data does. */
    @Override public long m_46467_() { ServerLevel ow = server.m_129783_(); return ow == null || ow == this ? gameTime : ow.m_46467_(); }
    public MinecraftServer getServer() { return server; }
    @Override public ServerLevel m_6018_() { return this; }
    @Override public GameRules m_46469_() { return server.m_129900_(); }

    // ---- players
    @Override public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }
    public List<ServerPlayer> players() { return m_6907_(); }
    public List<ServerPlayer> m_8795_(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : m_6907_()) if (filter.test(p)) out.add(p);
        return out;
    }
    /** Adds a logged-in or arriving player to this level (fires the join event). */
    public void m_8834_(ServerPlayer player) { m_7967_(player); }
    public void m_8817_(ServerPlayer player) { m_8834_(player); }
    /** Takes a player out of this level at once (logout or change of level), firing the leave event. */
    public void m_143261_(ServerPlayer player, Entity.RemovalReason reason) { removePlayerImmediately(player); player.m_142687_(reason); }
    public void removePlayerImmediately(ServerPlayer player) {
        if (entities.remove(player)) { entityLeaving(player); MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(player, this)); }
    }

    /** Joining players and entities enter the chunk map's tracking. */
    @Override public boolean m_7967_(Entity entity) {
        if (!super.m_7967_(entity)) return false;
        chunkSource.f_8325_.addEntity(entity);
        return true;
    }
    @Override protected void entityLeaving(Entity entity) { chunkSource.f_8325_.removeEntity(entity); }

    // ---- entities
    public Entity m_8791_(UUID id) { return id == null ? null : entityByUuid(id); }
    public Iterable<Entity> m_8583_() { return getAllEntities(); }
    /** Entities of a type (or type test) anywhere in the level matching a filter. */
    public <T extends Entity> List<? extends T> m_143280_(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : liveEntities()) { T t = test.m_141992_(e); if (t != null && filter.test(t)) out.add(t); }
        return out;
    }
    public List<EnderDragon> m_8857_() {
        List<EnderDragon> out = new ArrayList<>();
        for (Entity e : liveEntities()) if (e instanceof EnderDragon d && d.m_6084_()) out.add(d);
        return out;
    }

    // ---- storage, chunks, spawn, time
    public DimensionDataStorage m_8895_() { return dataStorage; }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    @Override public ServerChunkCache m_7726_() { return chunkSource; }
    @Override public ServerChunkCache getChunkSource() { return chunkSource; }
    public StructureManager m_215010_() { return structureManager; }
    public StructureManager structureManager() { return structureManager; }
    public StructureTemplateManager m_215082_() { return templateManager; }
    public StructureTemplateManager getStructureManager() { return templateManager; }
    public PoiManager m_8904_() { return poiManager; }
    public PoiManager getPoiManager() { return poiManager; }
    /** The world's data (not hardcore). */
    public LevelData m_6106_() { return () -> false; }
    public long m_7328_() { return seed; }
    public long getSeed() { return seed; }
    public BlockPos m_220360_() { return sharedSpawnPos; }
    public float m_220361_() { return sharedSpawnAngle; }
    public BlockPos getSharedSpawnPos() { return sharedSpawnPos; }
    public void m_8733_(BlockPos pos, float angle) { sharedSpawnPos = pos.m_7949_(); sharedSpawnAngle = angle; }
    public LongSet m_8902_() { return forcedChunks; }
    public boolean m_8602_(int x, int z, boolean add) { long k = ChunkPos.m_45589_(x, z); return add ? forcedChunks.add(k) : forcedChunks.remove(k); }
    public void m_8615_(long time) { dayTime = time; }
    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) { m_46734_(raining ? 1.0F : 0.0F); m_46707_(thundering ? 1.0F : 0.0F); }
    /** Recounts sleeping players. */
    public void m_8878_() { sleepStatus.m_144007_(m_6907_()); }

    /** Sends particles to the players in range; returns how many players they were sent to (nothing is drawn). */
    public <T extends ParticleOptions> int m_8767_(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        int sent = 0;
        for (ServerPlayer p : m_6907_()) if (p.m_20275_(x, y, z) < 32.0 * 32.0) sent++;
        return sent;
    }
    public <T extends ParticleOptions> int sendParticles(T type, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return m_8767_(type, x, y, z, count, dx, dy, dz, speed); }
    public <T extends ParticleOptions> boolean m_8624_(ServerPlayer player, T type, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return player.m_284548_() == this && player.m_20275_(x, y, z) < (force ? 512.0 * 512.0 : 32.0 * 32.0);
    }

    /** One level tick: time, sleep count (enough deep sleepers skip to morning and wake everyone), the dragon fight, entities (players get their server tick; passengers ride after their vehicle), block entities. */
    public void m_8793_(BooleanSupplier haveTime) {
        gameTime++;
        dayTime++;
        m_8878_();
        int percentage = 100; // the playersSleepingPercentage rule's default
        if (sleepStatus.m_144002_(percentage) && sleepStatus.m_144004_(percentage, m_6907_())) {
            if (m_46469_().m_46207_(GameRules.f_46140_)) m_8615_(dayTime + 24000L - (dayTime + 24000L) % 24000L);
            sleepStatus.m_144001_();
            for (ServerPlayer p : m_6907_()) if (p.m_5803_()) p.m_6145_(false, false);
            if (m_46469_().m_46207_(GameRules.f_46150_) && m_46471_()) m_8606_(0, 0, false, false);
        }
        if (dragonFight != null) dragonFight.tick();
        for (Entity e : liveEntities()) if (!e.m_213877_() && !e.m_20159_()) { e.m_8119_(); for (Entity p : e.m_20197_()) p.rideTick(); }
        chunkSource.f_8325_.tick();
        m_46463_();
    }

    @Override public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
