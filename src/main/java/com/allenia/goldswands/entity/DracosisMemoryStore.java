/*
 * Keeps a single persistent memory for the Dracosis entity across game sessions: killed boss
 * types, snapshots of killed players' gear, per-opponent dodge tendencies, manaite block
 * knowledge, free-form learned stat rows and spell fingerprints. All state lives in in-memory
 * collections guarded by the instance lock, and each public mutator either saves at once or marks
 * the store dirty for a later flushIfDirty. A save builds a complete NBT tree under the lock and
 * hands it to one background writer thread, which writes a temp file, rotates up to three backups
 * and then replaces the main file. On first access the main file is read, and if it is unreadable
 * it is moved aside and the backups are tried newest first.
 */
package com.allenia.goldswands.entity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;

/**
 * Obtained only through get(), so every caller shares one instance and one file on disk.
 */
public final class DracosisMemoryStore {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Written into every saved file; load() never reads it back.
     */
    private static final int VERSION = 1;
    /**
     * Number of rotated backup files kept beside the main file, named with suffixes .bak1 to
     * .bak3, where .bak1 is the newest.
     */
    private static final int BACKUPS = 3;

    private static DracosisMemoryStore instance;

    private final Path file;
    /**
     * Insertion-ordered registry id strings; as a set it ignores repeat kills of the same boss
     * type.
     */
    private final Set<String> killedBosses = new LinkedHashSet<>();
    /**
     * One snapshot tag per player kill, appended in kill order and never deduplicated.
     */
    private final List<CompoundTag> playerKills = new ArrayList<>();
    private DracosisMemoryStore(Path file) {
        this.file = file;
    }

    /** Loads the memory file (with automatic backup rollback) or starts empty. */
    public static synchronized DracosisMemoryStore get() {
        // Lazy creation under the class lock means load() runs exactly once, on the first call,
        // and later calls return the same object.
        if (instance == null) {
            Path dir = FMLPaths.GAMEDIR.get().resolve("goldswands");
            // Dev runs keep their memory in a separate file from production data.
            String name = FMLEnvironment.production ? "dracosis_memory.nbt" : "dracosis_memory_dev.nbt";
            instance = new DracosisMemoryStore(dir.resolve(name));
            instance.load();
        }
        return instance;
    }

    public synchronized void recordBossKill(LivingEntity boss) {
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(boss.m_6095_());
        // Set.add returns false for an id already present, so a repeat kill of the same type
        // causes no disk write.
        if (id != null && killedBosses.add(id.toString())) save();
    }

    /** Registered entity types of the bosses killed so far. */
    public synchronized List<EntityType<?>> killedBossTypes() {
        List<EntityType<?>> out = new ArrayList<>();
        for (String id : killedBosses) {
            EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(id));
            // Only ids still present in the entity registry are returned, so an entry whose type
            // is no longer registered is kept on disk but skipped here; the order follows the
            // first kill of each type.
            if (type != null && ForgeRegistries.ENTITY_TYPES.containsKey(ResourceLocation.m_135820_(id))) out.add(type);
        }
        return out;
    }

    /** Snapshots a killed player's armor, offhand, inventory and spell book. */
    public synchronized void recordPlayerKill(Player player) {
        CompoundTag snap = new CompoundTag();
        snap.m_128362_("Owner", player.m_20148_());
        snap.m_128359_("Name", player.m_36316_().getName());
        // Wall-clock milliseconds at the moment of the kill.
        snap.m_128356_("Time", System.currentTimeMillis());
        ListTag armor = new ListTag();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            // Every armor-type slot gets an entry, even an empty one, tagged with the slot's name
            // so it can be matched back to its slot.
            if (slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
                CompoundTag piece = player.m_6844_(slot).m_41777_().m_41739_(new CompoundTag());
                piece.m_128359_("Slot", slot.m_20751_());
                armor.add(piece);
            }
        }
        snap.m_128365_("Armor", armor);
        snap.m_128365_("Offhand", player.m_21206_().m_41777_().m_41739_(new CompoundTag()));
        ListTag inv = new ListTag();
        List<ItemStack> items = player.m_150109_().f_35974_;
        for (int i = 0; i < items.size(); i++) {
            // Empty inventory stacks are skipped; each stored stack keeps its list index as a byte
            // "Slot", so gaps are preserved.
            if (!items.get(i).m_41619_()) {
                CompoundTag e = items.get(i).m_41777_().m_41739_(new CompoundTag());
                e.m_128344_("Slot", (byte) i);
                inv.add(e);
            }
        }
        snap.m_128365_("Inventory", inv);
        ItemStack book = SpellBookSlot.get(player);
        // The spell book entry is only present when the book slot is non-empty, so readers must
        // check for the "SpellBook" key.
        if (!book.m_41619_()) snap.m_128365_("SpellBook", book.m_41777_().m_41739_(new CompoundTag()));
        // Index of the selected hotbar slot at death.
        snap.m_128405_("Selected", player.m_150109_().f_35977_);
        playerKills.add(snap);
        // Each player kill is written at once rather than waiting for flushIfDirty.
        save();
    }

    public synchronized List<CompoundTag> playerKillSnapshots() {
        // The returned list is new and unmodifiable, so callers cannot add to or remove from the
        // store's own kill list.
        List<CompoundTag> out = new ArrayList<>(playerKills.size());
        for (CompoundTag t : playerKills) out.add(t.m_6426_());
        return Collections.unmodifiableList(out);
    }

    // ---- dodge tendencies: key -> [N, F, R], N = sample count ----
    // Per-opponent rows learn at EMA_RATE, the shared "global" row at GLOBAL_RATE.

    private final Map<String, double[]> dodges = new HashMap<>();

    /** Learning key for an opponent: player UUID or mob type id. */
    public static String opponentKey(LivingEntity e) {
        // Players are keyed by UUID, so a renamed player keeps the same row.
        if (e instanceof Player) return "player:" + e.m_20148_();
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        // If the type has no registry key, the concatenation yields "mob:null", and all such mobs
        // share that row.
        return "mob:" + id; // includes the namespace
    }

    public synchronized void recordDodge(LivingEntity opponent, double fwd, double right) {
        // The opponent row adapts faster (0.35) than the shared row (0.15), so one opponent's
        // habits show quickly while the global average moves slowly.
        update(opponentKey(opponent), fwd, right, EMA_RATE);
        // shared row across all opponents
        update("global", fwd, right, GLOBAL_RATE);
        // Every dodge triggers a full save, unlike add and recordFingerprint, which only mark the
        // store dirty.
        save();
    }

    private static final double EMA_RATE = 0.35;
    private static final double GLOBAL_RATE = 0.15;

    /** Moves the row's [F, R] averages toward a new dodge; the first sample is taken as is. */
    private void update(String key, double fwd, double right, double rate) {
        // New rows start at [0, 0, 0]; N is stored as a double so the row persists as three
        // doubles.
        double[] d = dodges.computeIfAbsent(key, k -> new double[3]);
        // A zero count means the row is new, so the first sample is taken whole: a dodge of (1.0,
        // -0.5) makes the row [1, 1.0, -0.5]. A second dodge of (0.0, -0.5) at rate 0.35 moves F
        // to 1.0 + (0.0 - 1.0) * 0.35 = 0.65 and leaves R at -0.5.
        double a = d[0] == 0.0 ? 1.0 : rate;
        d[0] += 1;
        d[1] += (fwd - d[1]) * a;
        d[2] += (right - d[2]) * a;
    }

    // ---- conditional dodge model: rows keyed by (opponent, move) ----

    /** Records a dodge against a specific move, plus the opponent-only and global rows. */
    public synchronized void recordDodge(LivingEntity opponent, String move, double fwd, double right) {
        // The move string is appended after a "|" separator, so these rows never collide with the
        // plain opponent keys or with "global".
        update(opponentKey(opponent) + "|" + move, fwd, right, EMA_RATE);
        update("global|" + move, fwd, right, GLOBAL_RATE);
        // This call updates the opponent-only and global rows and saves, so the conditional rows
        // above reach disk in the same save.
        recordDodge(opponent, fwd, right); // feed the opponent-only base too
    }

    /**
     * Predicted [F, R] dodge for a SPECIFIC incoming attack: the opponent-only
     * base, then a shared cross-opponent line for that move, then the exact
     * (opponent, move) context -- each tier blended in by its sample count.
     */
    public synchronized double[] predictDodge(LivingEntity opponent, String move) {
        // This returns a new array, so the blends below never modify a stored row.
        double[] out = predictDodge(opponent); // opponent-only base first
        double[] g = dodges.get("global|" + move);
        if (g != null) blendInto(out, g); // shared across opponents
        double[] p = dodges.get(opponentKey(opponent) + "|" + move);
        if (p != null) blendInto(out, p); // exact (opponent, move) on top
        return out;
    }

    private static void blendInto(double[] out, double[] d) {
        // The weight approaches 1 as samples grow: N = 1 gives 0.8 and N = 3 gives about 0.923, so
        // a well-sampled tier mostly overrides the tiers before it.
        double w = d[0] / (d[0] + 0.25);
        // out holds [F, R] while d holds [N, F, R], which is why the indices are offset by one.
        out[0] += (d[1] - out[0]) * w;
        out[1] += (d[2] - out[1]) * w;
    }

    /** Predicted [F, R] dodge for an opponent; the global row while the opponent is unknown. */
    public synchronized double[] predictDodge(LivingEntity opponent) {
        // With no global row yet, the base is a zero dodge, so an unseen opponent in a fresh store
        // predicts [0, 0].
        double[] g = dodges.getOrDefault("global", new double[3]);
        double[] p = dodges.get(opponentKey(opponent));
        if (p == null) return new double[] {g[1], g[2]};
        double w = p[0] / (p[0] + 0.25); // weight grows with the opponent's sample count
        // Example: global F = 0.5 and an opponent row with N = 1 and F = 1.0 give 0.5 + (1.0 -
        // 0.5) * 0.8 = 0.9.
        return new double[] {g[1] + (p[1] - g[1]) * w, g[2] + (p[2] - g[2]) * w};
    }

    // ---- manaite block knowledge, per opponent key ----

    private final Set<String> manaiteLearned = new LinkedHashSet<>();

    public synchronized void learnManaiteBlocks(LivingEntity opponent) {
        // Saves only on the first learn per opponent key; repeats are no-ops.
        if (manaiteLearned.add(opponentKey(opponent))) save();
    }

    public synchronized boolean knowsManaiteBlocks(LivingEntity opponent) {
        return manaiteLearned.contains(opponentKey(opponent));
    }

    /** True once any opponent has been learned. */
    public synchronized boolean knowsManaiteBlocksAnyone() {
        return !manaiteLearned.isEmpty();
    }

    // ---- learned stat rows and spell fingerprints ----

    private final Map<String, double[]> learned = new HashMap<>();
    /**
     * Insertion-ordered, so ties in closestFingerprint resolve to the fingerprint recorded first.
     */
    private final Map<String, Fingerprint> fingerprints = new LinkedHashMap<>();

    /** One distinct feature set plus the players who used it. */
    public static final class Fingerprint {
        /**
         * Both sets are public and mutable; changes made directly to them do not mark the store
         * dirty.
         */
        public final Set<String> features = new LinkedHashSet<>();
        public final Set<String> players = new LinkedHashSet<>();
    }

    /**
     * Set by add and recordFingerprint and cleared by every save, including saves triggered by
     * other mutators.
     */
    private boolean dirty;

    /** {@code key += deltas} elementwise (the key's arity grows to fit). */
    public synchronized void add(String key, double... deltas) {
        double[] v = learned.get(key);
        // The row is grown, never shrunk: an existing [1, 2] plus deltas (1, 1, 1) becomes [1, 2,
        // 0] and then [2, 3, 1]. Shorter deltas only add to the leading entries.
        if (v == null || v.length < deltas.length) {
            double[] grown = new double[deltas.length];
            if (v != null) System.arraycopy(v, 0, grown, 0, v.length);
            v = grown;
            learned.put(key, v);
        }
        for (int i = 0; i < deltas.length; i++) v[i] += deltas[i];
        dirty = true;
    }

    /** Copy of the stat vector, zero-padded or cut to {@code width}. */
    public synchronized double[] stat(String key, int width) {
        double[] v = learned.get(key);
        double[] out = new double[width];
        // An unknown key yields all zeros. For a row [2, 3, 1], width 2 gives [2, 3] and width 4
        // gives [2, 3, 1, 0].
        if (v != null) System.arraycopy(v, 0, out, 0, Math.min(width, v.length));
        return out;
    }

    public synchronized boolean knows(String key) {
        return learned.containsKey(key);
    }

    /** Copies of all rows under a prefix, sorted by key. */
    public synchronized java.util.Map<String, double[]> rowsStartingWith(String prefix) {
        java.util.Map<String, double[]> out = new java.util.TreeMap<>();
        for (java.util.Map.Entry<String, double[]> e : learned.entrySet())
            if (e.getKey().startsWith(prefix)) out.put(e.getKey(), e.getValue().clone());
        return out;
    }

    /**
     * Nearest remembered fingerprint to a feature set: {@code [id, jaccard, players]},
     * or {@code null} when none overlaps it.
     */
    @Nullable
    public synchronized Object[] closestFingerprint(java.util.Set<String> features) {
        String best = null;
        double bestSim = 0;
        int players = 0;
        for (java.util.Map.Entry<String, Fingerprint> e : fingerprints.entrySet()) {
            java.util.Set<String> f = e.getValue().features;
            int inter = 0;
            for (String x : features) if (f.contains(x)) inter++;
            // This is the Jaccard index: {a, b, c} against {b, c, d} gives an intersection of 2
            // and a union of 3 + 3 - 2 = 4, so 0.5.
            int union = f.size() + features.size() - inter;
            // Two empty sets give a union of 0; that case scores 0 instead of dividing by zero.
            double sim = union == 0 ? 0 : (double) inter / union;
            // The strict comparison keeps the earliest of equal scores, and a score of 0 never
            // wins, so a set with no overlap returns null.
            if (sim > bestSim) { bestSim = sim; best = e.getKey(); players = e.getValue().players.size(); }
        }
        return best == null ? null : new Object[] {best, bestSim, players};
    }

    /**
     * Remembers one cast: joins the given fingerprint (or mints a new one under
     * the hash of the feature set) and adds the player once. Returns the fingerprint id.
     */
    public synchronized String recordFingerprint(@Nullable String matchedId, java.util.Set<String> features, String playerKey) {
        // An id that is null or not found falls back to minting, so a stale matchedId cannot fail.
        Fingerprint fp = matchedId == null ? null : fingerprints.get(matchedId);
        String id = matchedId;
        if (fp == null) {
            // Identical feature sets hash alike regardless of order.
            id = Integer.toHexString(new TreeSet<>(features).hashCode());
            fp = fingerprints.computeIfAbsent(id, k -> new Fingerprint());
            // An existing fingerprint under that id keeps its stored features; only a freshly
            // created one is filled.
            if (fp.features.isEmpty()) fp.features.addAll(features);
        }
        // The players set ignores duplicates, so repeat casts by one player count once.
        fp.players.add(playerKey);
        dirty = true;
        return id;
    }

    public synchronized java.util.Map<String, Fingerprint> fingerprintsView() {
        // The map is a snapshot of the entries, but the Fingerprint objects in it are the live
        // ones.
        return java.util.Collections.unmodifiableMap(new LinkedHashMap<>(fingerprints));
    }

    /** Saves only if learned rows or fingerprints changed since the last save. */
    public synchronized void flushIfDirty() {
        // Only add and recordFingerprint defer their writes, so callers must invoke this for those
        // changes to reach disk.
        if (dirty) save();
    }

    /**
     * Everything the store knows, as JSON for inspection -- separate from the
     * on-disk NBT storage format.
     */
    public synchronized JsonObject exportJson() {
        JsonObject root = new JsonObject();
        JsonObject rows = new JsonObject();
        // Learned rows are copied into a TreeMap so the export lists keys in sorted order.
        for (java.util.Map.Entry<String, double[]> e : new TreeMap<>(learned).entrySet()) {
            JsonArray a = new JsonArray();
            for (double d : e.getValue()) a.add(d);
            rows.add(e.getKey(), a);
        }
        root.add("learned", rows);
        JsonObject fps = new JsonObject();
        for (java.util.Map.Entry<String, Fingerprint> e : fingerprints.entrySet()) {
            JsonObject f = new JsonObject();
            JsonArray feats = new JsonArray();
            e.getValue().features.forEach(feats::add);
            JsonArray ps = new JsonArray();
            e.getValue().players.forEach(ps::add);
            f.add("features", feats);
            f.add("players", ps);
            fps.add(e.getKey(), f);
        }
        root.add("fingerprints", fps);
        JsonArray bosses = new JsonArray();
        killedBosses.forEach(bosses::add);
        root.add("killedBosses", bosses);
        JsonArray kills = new JsonArray();
        // Kill snapshots are reduced to the victim's name; the gear is left out of the export.
        for (CompoundTag t : playerKills) kills.add(t.m_128461_("Name"));
        root.add("playerKills", kills);
        JsonArray manaite = new JsonArray();
        manaiteLearned.forEach(manaite::add);
        root.add("manaiteLearned", manaite);
        return root;
    }

    public Path exportPath() {
        // Example: "dracosis_memory.nbt" becomes "dracosis_memory_export.json" in the same
        // directory.
        return file.resolveSibling(file.getFileName().toString().replace(".nbt", "_export.json"));
    }

    private void load() {
        CompoundTag root = read(file);
        // Move a corrupt main file aside, then still try the backups.
        if (root == null && Files.exists(file)) quarantine(file);
        // Backups are tried from .bak1, the newest, and the loop stops at the first one that
        // reads.
        for (int i = 1; root == null && i <= BACKUPS; i++) {
            Path bak = backup(i);
            root = read(bak);
            if (root != null) LOGGER.warn("Dracosis memory: main file unreadable, restored from {}", bak.getFileName());
        }
        // With no readable file the store starts empty, and the first save creates the file.
        if (root == null) return; // first run (or everything corrupt — diagnosed in the log above)
        for (Tag t : root.m_128437_("KilledBosses", 8)) killedBosses.add(t.m_7916_());
        for (Tag t : root.m_128437_("PlayerKills", 10)) playerKills.add((CompoundTag) t);
        for (Tag t : root.m_128437_("ManaiteLearned", 8)) manaiteLearned.add(t.m_7916_());
        CompoundTag learnedTag = root.m_128469_("Learned");
        for (String key : learnedTag.m_128431_()) {
            // Each learned row is stored as a list of doubles, and its length restores the row's
            // arity.
            ListTag vals = learnedTag.m_128437_(key, 6); // doubles
            double[] v = new double[vals.size()];
            for (int i = 0; i < v.length; i++) v[i] = vals.m_128772_(i);
            learned.put(key, v);
        }
        CompoundTag fpTag = root.m_128469_("Fingerprints");
        for (String id : fpTag.m_128431_()) {
            CompoundTag f = fpTag.m_128469_(id);
            Fingerprint fp = new Fingerprint();
            for (Tag t : f.m_128437_("Features", 8)) fp.features.add(t.m_7916_());
            for (Tag t : f.m_128437_("Players", 8)) fp.players.add(t.m_7916_());
            fingerprints.put(id, fp);
        }
        CompoundTag dodgeTag = root.m_128469_("Dodges");
        for (String key : dodgeTag.m_128431_()) {
            CompoundTag d = dodgeTag.m_128469_(key);
            // Rebuilds each [N, F, R] row from the three named doubles written by save().
            dodges.put(key, new double[] {d.m_128459_("N"), d.m_128459_("F"), d.m_128459_("R")});
        }
    }

    @Nullable
    private static CompoundTag read(Path path) {
        // A missing file returns null quietly, so a first run logs nothing.
        if (!Files.exists(path)) return null;
        try {
            return NbtIo.m_128937_(path.toFile());
        } catch (Exception e) {
            LOGGER.error("Dracosis memory: could not read {}", path, e);
            return null;
        }
    }

    private void save() {
        CompoundTag root = new CompoundTag();
        root.m_128405_("Version", VERSION);
        ListTag bosses = new ListTag();
        for (String id : killedBosses) bosses.add(StringTag.m_129297_(id));
        root.m_128365_("KilledBosses", bosses);
        ListTag kills = new ListTag();
        // The stored kill tags go straight into the list, so they must not be changed after
        // recording.
        kills.addAll(playerKills);
        root.m_128365_("PlayerKills", kills);
        CompoundTag dodgeTag = new CompoundTag();
        for (java.util.Map.Entry<String, double[]> e : dodges.entrySet()) {
            CompoundTag d = new CompoundTag();
            d.m_128347_("N", e.getValue()[0]);
            d.m_128347_("F", e.getValue()[1]);
            d.m_128347_("R", e.getValue()[2]);
            dodgeTag.m_128365_(e.getKey(), d);
        }
        root.m_128365_("Dodges", dodgeTag);
        ListTag manaite = new ListTag();
        for (String k : manaiteLearned) manaite.add(StringTag.m_129297_(k));
        root.m_128365_("ManaiteLearned", manaite);
        CompoundTag learnedTag = new CompoundTag();
        for (java.util.Map.Entry<String, double[]> e : learned.entrySet()) {
            ListTag vals = new ListTag();
            for (double d : e.getValue()) vals.add(DoubleTag.m_128500_(d));
            learnedTag.m_128365_(e.getKey(), vals);
        }
        root.m_128365_("Learned", learnedTag);
        CompoundTag fpTag = new CompoundTag();
        for (java.util.Map.Entry<String, Fingerprint> e : fingerprints.entrySet()) {
            CompoundTag f = new CompoundTag();
            ListTag feats = new ListTag();
            for (String x : e.getValue().features) feats.add(StringTag.m_129297_(x));
            ListTag ps = new ListTag();
            for (String x : e.getValue().players) ps.add(StringTag.m_129297_(x));
            f.m_128365_("Features", feats);
            f.m_128365_("Players", ps);
            fpTag.m_128365_(e.getKey(), f);
        }
        root.m_128365_("Fingerprints", fpTag);
        // The flag is cleared as soon as the tree is built, before the write has run, so a failed
        // write is not retried by flushIfDirty.
        dirty = false;
        // Written off-thread by one serial worker; each save carries a fresh
        // tree of the whole store, so the last write wins.
        WRITER.execute(() -> writeFile(root));
    }

    /**
     * One thread keeps saves in submission order. As a daemon it does not keep the JVM alive, so
     * queued saves can be lost at exit unless awaitWrites is called first.
     */
    private static final ExecutorService WRITER =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "GoldsWands-DracosisMemory-Writer");
                t.setDaemon(true);
                return t;
            });

    /** Blocks until every queued save has been written, waiting at most 30 seconds. */
    public static void awaitWrites() {
        try {
            // The empty task runs only after every earlier task on the single writer thread, so
            // its completion marks the end of all pending saves; a timeout or interruption is
            // logged.
            WRITER.submit(() -> {}).get(30, TimeUnit.SECONDS);
        } catch (Exception e) {
            LOGGER.error("Dracosis memory: waiting for the last save failed", e);
        }
    }

    /** Save: write tmp → rotate backups → move tmp over the main file. */
    private void writeFile(CompoundTag root) {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = file.resolveSibling(file.getFileName() + ".tmp");
            // Writing to a temp file first means a failed write leaves the main file and backups
            // unchanged.
            NbtIo.m_128944_(root, tmp.toFile());
            if (Files.exists(file)) { // rotate: ...bak1 is always the previous save
                // With three backups: .bak2 moves to .bak3, then .bak1 moves to .bak2, and the
                // oldest is overwritten.
                for (int i = BACKUPS; i > 1; i--)
                    if (Files.exists(backup(i - 1)))
                        Files.move(backup(i - 1), backup(i), StandardCopyOption.REPLACE_EXISTING);
                // The current main file is copied rather than moved, so it stays in place until
                // the new file replaces it.
                Files.copy(file, backup(1), StandardCopyOption.REPLACE_EXISTING);
            }
            try {
                // An atomic replace means readers see either the old file or the new one, never a
                // partial file.
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicUnsupported) {
                Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING); // atomic move unsupported: plain replace
            }
        } catch (IOException e) {
            LOGGER.error("Dracosis memory: could not save {}", file, e);
        }
    }

    private Path backup(int i) {
        // Backups sit beside the main file, for example dracosis_memory.nbt.bak1.
        return file.resolveSibling(file.getFileName() + ".bak" + i);
    }

    private static void quarantine(Path path) {
        try {
            // The millisecond suffix gives each corrupt copy its own name, so earlier quarantined
            // files are kept.
            Files.move(path, path.resolveSibling(path.getFileName() + "_corrupt_" + System.currentTimeMillis()),
                    StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.error("Dracosis memory: could not quarantine {}", path, e);
        }
    }
}
