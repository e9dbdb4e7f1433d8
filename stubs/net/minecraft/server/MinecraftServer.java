// Stand-in for Minecraft's MinecraftServer: binds the data's tags and loads its recipes, loot tables (one that does not parse reported and left out; an empty one for each vanilla mob, whose data is not shipped) and global loot modifiers at start and keeps the levels, player list, registries, game rules, difficulty, advancements, commands and a task queue; tickServer runs queued tasks, fires Forge's server tick events, ticks each level between Forge's level tick events and then each logged-in player's connection (which runs the player update). Saving writes players, each level (saved data, blocks and block entities) and level.dat: the overworld's game time and day time (which levels made later start from) and Forge's item registry snapshot, which loading checks for missing ids (MissingMappingsEvent); no networking.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import java.nio.file.Path;
import java.util.*;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BooleanSupplier;
import net.minecraft.commands.Commands;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagLoader;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.loot.LootDataManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.fml.LogicalSide;

public class MinecraftServer implements java.util.concurrent.Executor {
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new net.minecraft.resources.ResourceLocation("overworld"));
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final Path worldPath;
    private final RegistryAccess.Frozen registryAccess;
    private final GameRules gameRules = new GameRules();
    private final Commands commands;
    private final GameProfileCache profileCache;
    private final RecipeManager recipeManager = new RecipeManager();
    private final LootDataManager lootData = new LootDataManager();
    private ServerAdvancementManager advancements;
    private PlayerList playerList;
    private Difficulty difficulty = Difficulty.NORMAL;
    private boolean difficultyLocked, running = true;
    private int tickCount;
    protected long f_129726_ = System.currentTimeMillis();
    private int operatorUserPermissionLevel = 4;
    private net.minecraft.nbt.CompoundTag worldData = new net.minecraft.nbt.CompoundTag();

    public MinecraftServer(Path worldPath, RegistryAccess.Frozen registryAccess) {
        this(worldPath, registryAccess, new GameProfileCache());
    }

    /** A server whose profile cache is the given one (the client's usercache.json for the integrated server). */
    public MinecraftServer(Path worldPath, RegistryAccess.Frozen registryAccess, GameProfileCache profileCache) {
        this.profileCache = profileCache;
        this.worldPath = worldPath;
        this.registryAccess = registryAccess;
        this.commands = new Commands(Commands.CommandSelection.INTEGRATED, new net.minecraft.commands.CommandBuildContext(registryAccess));
        this.playerList = new PlayerList(this);
        TagLoader.bind(BuiltInRegistries.f_257033_, "items");
        TagLoader.bind(BuiltInRegistries.f_256975_, "blocks");
        TagLoader.bind(BuiltInRegistries.f_256780_, "entity_types");
        net.minecraft.world.level.material.Fluids.f_76191_.m_76145_(); // the vanilla fluids registered before their tags bind, as the game's bootstrap does
        TagLoader.bind(BuiltInRegistries.f_257020_, "fluids");
        TagLoader.bind(registryAccess.m_175515_(Registries.f_256952_), "worldgen/biome");
        TagLoader.bind(registryAccess.m_175515_(Registries.f_268580_), "damage_type");
        recipeManager.m_5787_(net.minecraft.server.packs.resources.ResourceManager.listJson("data", "recipes"));
        net.minecraft.server.packs.resources.ResourceManager.listJson("data", "loot_tables").forEach((id, json) -> {
            // As in the game, a table that does not parse is reported and left out.
            try { lootData.put(id, net.minecraft.world.level.storage.loot.LootTable.fromJson(json.getAsJsonObject())); }
            catch (com.google.gson.JsonParseException e) { org.slf4j.LoggerFactory.getLogger(MinecraftServer.class).error("Couldn't parse loot table {}: {}", id, e.getMessage()); }
        });
        // Vanilla's data holds a loot table for each of its mobs; not shipped here, they stand empty under their ids.
        for (java.util.Map.Entry<net.minecraft.resources.ResourceKey<net.minecraft.world.entity.EntityType<?>>, net.minecraft.world.entity.EntityType<?>> type : net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getEntries())
            if ("minecraft".equals(type.getKey().m_135782_().m_135827_()) && lootData.m_278676_(type.getValue().m_20677_()) == net.minecraft.world.level.storage.loot.LootTable.f_79105_)
                lootData.put(type.getValue().m_20677_(), net.minecraft.world.level.storage.loot.LootTable.m_79147_().m_79167_());
        net.minecraftforge.common.loot.LootModifierManager.get().load(MinecraftServer.class.getClassLoader());
        loadRegistrySnapshot();
    }

    /** Forge's item registry snapshot in level.dat: the ids the world was saved with. Ids no longer registered go to MissingMappingsEvent; those a handler remaps become aliases of the new items (so saved stacks load as them). */
    private void loadRegistrySnapshot() {
        net.minecraftforge.registries.ForgeRegistry<net.minecraft.world.item.Item> items = net.minecraftforge.registries.RegistryManager.ACTIVE.getRegistry(net.minecraftforge.registries.ForgeRegistries.Keys.ITEMS);
        items.clearAliases();
        java.io.File file = worldPath.resolve("level.dat").toFile();
        if (!file.exists()) return;
        net.minecraft.nbt.CompoundTag root;
        try { root = net.minecraft.nbt.NbtIo.m_128937_(file); }
        catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
        worldData = root.m_128469_("Data");
        net.minecraft.nbt.ListTag ids = root.m_128469_("fml").m_128469_("Registries").m_128469_("minecraft:item").m_128437_("ids", 10);
        List<net.minecraftforge.registries.MissingMappingsEvent.Mapping<?>> missing = new ArrayList<>();
        for (int i = 0; i < ids.size(); i++) {
            net.minecraft.resources.ResourceLocation id = new net.minecraft.resources.ResourceLocation(ids.m_128728_(i).m_128461_("K"));
            if (!items.containsKey(id)) missing.add(new net.minecraftforge.registries.MissingMappingsEvent.Mapping<>(net.minecraftforge.registries.ForgeRegistries.Keys.ITEMS, id));
        }
        if (missing.isEmpty()) return;
        MinecraftForge.EVENT_BUS.post(new net.minecraftforge.registries.MissingMappingsEvent(missing));
        for (net.minecraftforge.registries.MissingMappingsEvent.Mapping<?> m : missing)
            if (m.getAction() == net.minecraftforge.registries.MissingMappingsEvent.Action.REMAP && m.getTarget() instanceof net.minecraft.world.item.Item to && items.getKey(to) != null)
                items.addAlias(m.getKey(), items.getKey(to));
    }

    /** level.dat's world data as loaded (Time, DayTime); empty for a new world. */
    public net.minecraft.nbt.CompoundTag worldData() { return worldData; }

    /** Writes the world's time and the item registry snapshot (each id with its index) into level.dat. */
    private void saveRegistrySnapshot() {
        net.minecraft.nbt.ListTag ids = new net.minecraft.nbt.ListTag();
        int n = 0;
        for (net.minecraft.resources.ResourceLocation id : net.minecraftforge.registries.ForgeRegistries.ITEMS.getKeys()) {
            net.minecraft.nbt.CompoundTag e = new net.minecraft.nbt.CompoundTag();
            e.m_128359_("K", id.toString());
            e.m_128405_("V", n++);
            ids.add(e);
        }
        net.minecraft.nbt.CompoundTag item = new net.minecraft.nbt.CompoundTag(), registries = new net.minecraft.nbt.CompoundTag(), fml = new net.minecraft.nbt.CompoundTag(), root = new net.minecraft.nbt.CompoundTag();
        item.m_128365_("ids", ids);
        registries.m_128365_("minecraft:item", item);
        fml.m_128365_("Registries", registries);
        root.m_128365_("fml", fml);
        net.minecraft.nbt.CompoundTag data = new net.minecraft.nbt.CompoundTag();
        data.m_128356_("Time", m_129783_().m_46467_());
        data.m_128356_("DayTime", m_129783_().m_46468_());
        root.m_128365_("Data", data);
        try { java.nio.file.Files.createDirectories(worldPath); net.minecraft.nbt.NbtIo.m_128944_(root, worldPath.resolve("level.dat").toFile()); }
        catch (java.io.IOException e) { throw new java.io.UncheckedIOException(e); }
    }

    /** Adds a level the server keeps (the start creates them). */
    public void addLevel(ServerLevel level) { levels.put(level.m_46472_(), level); }

    public ServerLevel m_129783_() { return levels.get(OVERWORLD); }
    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }
    public Iterable<ServerLevel> m_129785_() { return levels.values(); }
    public Set<ResourceKey<Level>> m_129784_() { return levels.keySet(); }
    public PlayerList m_6846_() { return playerList; }
    public void m_129823_(PlayerList list) { playerList = list; }
    public RegistryAccess.Frozen m_206579_() { return registryAccess; }
    public GameRules m_129900_() { return gameRules; }
    public Commands m_129892_() { return commands; }
    public GameProfileCache m_129927_() { return profileCache; }
    public RecipeManager m_129894_() { return recipeManager; }
    public LootDataManager m_278653_() { return lootData; }
    public ServerAdvancementManager m_129889_() { if (advancements == null) advancements = new ServerAdvancementManager(); return advancements; }
    public int m_129921_() { return tickCount; }
    public Path m_129843_(LevelResource r) { return worldPath.resolve(r.m_78187_()).normalize(); }
    public Difficulty m_129910_() { return difficulty; }
    public void m_129827_(Difficulty d, boolean force) { if (force || !difficultyLocked) difficulty = d; }
    public boolean m_129918_() { return running; }
    public void m_7570_(boolean wait) { running = false; }
    public int m_7022_() { return operatorUserPermissionLevel; }
    /** Permission level of a profile: operators get the operator level, others 0. */
    public int m_129944_(GameProfile profile) { return playerList.m_11303_(profile) ? operatorUserPermissionLevel : 0; }
    public boolean m_129792_() { return true; }
    public boolean m_6982_() { return false; }

    public ServerLevel overworld() { return m_129783_(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return m_129880_(key); }
    public Iterable<ServerLevel> getAllLevels() { return m_129785_(); }
    public PlayerList getPlayerList() { return m_6846_(); }
    public GameProfileCache getProfileCache() { return m_129927_(); }
    public int getTickCount() { return m_129921_(); }
    public RegistryAccess.Frozen registryAccess() { return m_206579_(); }

    @Override public void execute(Runnable r) { tasks.add(r); }
    public void m_6937_(TickTask t) { tasks.add(t); }
    public void m_18709_(Runnable r) { execute(r); }
    /** Runs every queued task (tasks queued while running wait for the next call). */
    public void m_5660_() {
        int n = tasks.size();
        for (int i = 0; i < n; i++) { Runnable r = tasks.poll(); if (r == null) break; r.run(); }
    }

    /** One server tick: Forge START event, tasks, each level's tick, the END event. */
    public void m_5705_(BooleanSupplier haveTime) {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, haveTime, this));
        tickCount++;
        m_5660_();
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.START, level, haveTime));
            level.m_8793_(haveTime);
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(LogicalSide.SERVER, TickEvent.Phase.END, level, haveTime));
        }
        for (ServerPlayer p : new ArrayList<>(playerList.m_11314_())) if (p.f_8906_ != null) p.f_8906_.m_9933_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, haveTime, this));
        f_129726_ += 50L;
    }
    /** Saves the players, each level and level.dat. */
    public boolean m_129885_(boolean quiet, boolean flush, boolean force) {
        playerList.m_11302_();
        for (ServerLevel level : levels.values()) level.save();
        saveRegistrySnapshot();
        return true;
    }
}
