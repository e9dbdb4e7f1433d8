/*
 * Turns fight events into learned statistics for a Dracosis boss and reads them back as randomized
 * decisions. Static handlers keep the latest cue per entity (a cast or an item draw) in one shared
 * map and pass each cue to every Dracosis in the level. Each instance keeps per-fighter Opp
 * records and a list of Outcome records for its own moves. onHurt, onDealt with onDamaged, and the
 * defense, chase and portal hooks fill those records; tick resolves outcomes after a delay and
 * commits idle fighters, and commit writes rows into DracosisMemoryStore under opp|, fp| and
 * global| keys. The query methods blend those scopes with caps and weights and add random noise,
 * so the boss keeps trying choices that are less certain.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.DracosianSpells;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.spells.CurrentSpellKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Fight learning for Dracosis. The brain reports attack starts and ends and its own hits here, and
 * Dracosis forwards what it took and which cues fighters showed. Everything lands in the central
 * memory store under per-fighter, per-fingerprint and global keys, and is read back as sampled beliefs.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisLearning {

    /** How long a cue stays live for attributing hits and making predictions. */
    private static final int CUE_WINDOW = 60;
    /** How fresh a cast cue must be to predict magic outright. */
    private static final int CAST_CUE_FRESH = 40;

    /** Ticks after an attack ends before its outcome resolves. */
    private static final int RESOLVE_DELAY = 60;
    /** Longer resolve delay for JUMP and PORTAL outcomes. */
    private static final int JUMP_RESOLVE_DELAY = 420;
    /** How fresh a cue must be to trigger a dodge. */
    private static final int DODGE_CUE_FRESH = 10;

    /** Idle ticks after which a fighter who is not the current target gets committed. */
    private static final int FIGHT_IDLE_TICKS = 1200;
    /** Interval in ticks for flushing the store. */
    private static final int FLUSH_TICKS = 600;

    /** A cue a fighter showed, such as cast:ELEMENT or draw:bow, with the game time it was seen. */
    private record Cue(String key, long time) {}

    /**
     * Shared by every Dracosis and keyed by entity UUID. It holds only the newest cue per entity,
     * so each new cue overwrites the last one. Entries are removed when a failed cast has no
     * earlier cue to restore or when they are older than CUE_WINDOW as a draw cue is stored, and
     * the map is cleared when the server stops.
     */
    private static final Map<UUID, Cue> LAST_CUE = new HashMap<>();

    /**
     * The boss whose random source, position, target and tick counter drive the sampling and
     * timing below.
     */
    private final DracosisBossEntity boss;
    /**
     * Fighters in the current fight, keyed by UUID. Entries are created by opp() and removed only
     * by commit, which runs for idle or gone fighters in tick and for everyone in commitAll.
     */
    private final Map<UUID, Opp> opps = new LinkedHashMap<>();
    /**
     * Outcomes waiting to resolve. Newer entries are appended, so the backwards scans in onDealt,
     * onAttackReached and markLatest reach the newest match first.
     */
    private final List<Outcome> outcomes = new ArrayList<>();
    /**
     * The damage move that is still running. tick skips it, so it cannot resolve before
     * onAttackEnd stamps its end time.
     */
    @Nullable private Outcome open;

    /** Per fighter state for the current fight. Committed to the central store at fight end. */
    private static final class Opp {
        /**
         * Every opp| key is built from this value, so a fighter that comes back in a later fight
         * adds to the same stored rows.
         */
        final String key;           // stable key for the player, or for the mob type
        /**
         * True only for real players and not fake players. It gates fingerprint features,
         * fingerprint matching and fingerprint recording.
         */
        final boolean player;
        final String name;
        /**
         * Weak, so this map does not keep a removed entity alive. tick treats a cleared reference
         * as a fighter that is gone.
         */
        WeakReference<LivingEntity> ref;
        /**
         * Refreshed on every opp() call. tick compares it against FIGHT_IDLE_TICKS, and commit
         * uses it with started to judge fight length.
         */
        long lastSeen;
        double stanceTaken;         // damage taken from this fighter since the last stance sample
        double stanceDealt;
        /**
         * Set by the first opp() call. commit counts a fight as slow when lastSeen minus started
         * exceeds 4800 ticks.
         */
        long started = -1;          // fight start time
        double stall;               // grows while the fighter stays above half health; feeds urgency
        @Nullable String stance;    // cached stance choice
        /**
         * Game time until which stanceFor returns the cached stance without deciding again.
         */
        long stanceUntil;

        /** signature -> {hit count, damage, level index (0 = most specific)} */
        final Map<String, double[]> threats = new LinkedHashMap<>();
        /** Feature set for fingerprint matching: threat signatures plus range profile. */
        final Set<String> features = new LinkedHashSet<>();
        /**
         * Hit counts per distance band from band(). fingerprintFeatures adds the most frequent
         * band as a range feature.
         */
        final int[] bands = new int[4];
        /** Cues seen, and hits the fighter landed while a cue was live. */
        final Map<String, Integer> cueSeen = new HashMap<>();
        /**
         * Keys are cue plus "|" plus a signature, for example "draw:bow|proj:arrow-like" and
         * "draw:bow|class:PHYSICAL", counting hits that landed while that cue was live.
         */
        final Map<String, Integer> cueHits = new HashMap<>();
        /** Outcomes resolved this fight, kept for the fingerprint commit. */
        final List<Outcome> resolved = new ArrayList<>();
        /** Matched fingerprint id, its weight and its similarity. */
        @Nullable String fpId;
        /**
         * Scales every fingerprint row read back for this fighter. It is set together with fpId
         * and fpSim in matchFingerprint.
         */
        double fpWeight;
        double fpSim;

        /**
         * Every field is derived from the first entity seen with this UUID. Only ref is refreshed
         * later, by opp().
         */
        Opp(LivingEntity e) {
            key = DracosisMemoryStore.opponentKey(e);
            player = e instanceof Player && !(e instanceof FakePlayer);
            name = e.m_7755_().getString();
            ref = new WeakReference<>(e);
        }
    }

    /** One Dracosis move scored against a fighter: a damage move or a defensive window. */
    private static final class Outcome {
        final String move;
        final String ctx;           // distance band plus shield flag
        final UUID target;
        final Opp opp;
        /**
         * Stays -1 while the move runs. For chase and defensive outcomes it is set at creation to
         * the future end of their window instead.
         */
        long ended = -1;
        double damage;              // damage credited by onDealt
        boolean success;            // hard success, e.g. a chase that reached its target
        boolean defensive;
        double taken;               // damage Dracosis took during a defensive window
        double dealt;               // health actually taken from the fighter, absorption included
        /** The move reached the target, even if it did no damage. */
        boolean contact;
        /** What the target was doing when the move started. */
        String opening = "OPEN";
        /** Why a damage attack failed, if known. */
        @Nullable String reason;

        Outcome(String move, String ctx, UUID target, Opp opp) {
            this.move = move;
            this.ctx = ctx;
            this.target = target;
            this.opp = opp;
        }
    }

    /**
     * One instance per boss. All per-fight state lives here, while cues and stored memory are
     * shared.
     */
    DracosisLearning(DracosisBossEntity boss) {
        this.boss = boss;
    }

    /**
     * Looks up the shared store on every call instead of caching it in a field.
     */
    private static DracosisMemoryStore store() {
        return DracosisMemoryStore.get();
    }

    /**
     * The clock for every timestamp in this class: cue ages, outcome end times and cache expiries.
     */
    private long now() {
        return boss.m_9236_().m_46467_();
    }

    /**
     * Gets or creates a fighter's record and marks it as seen now. Queries that use opps.get do
     * not refresh lastSeen, so only this path keeps a fighter from being committed as idle.
     */
    private Opp opp(LivingEntity e) {
        Opp o = opps.computeIfAbsent(e.m_20148_(), id -> new Opp(e));
        // Points the weak reference at the current object when the same UUID arrives as a
        // different entity object.
        if (o.ref.get() != e) o.ref = new WeakReference<>(e);
        o.lastSeen = now();
        if (o.started < 0) o.started = o.lastSeen;
        return o;
    }

    /** Records a cast cue. Returns a token for {@link #onCastResolved}, which reverts the cue if
     * the cast does not go off. */
    @Nullable
    public static Object onCastBegin(LivingEntity caster, @Nullable String spellKey) {
        // With no spell key there is no cue and the token is null, which onCastResolved ignores.
        if (spellKey == null || spellKey.isEmpty()) return null;
        if (caster.m_9236_().m_5776_()) return null;
        // The cue names the element, not the spell. For example, a native tome key gives
        // "cast:FALSE_REALMS" and an unregistered one gives "cast:OTHER".
        Cue cue = new Cue("cast:" + elementName(spellKey), caster.m_9236_().m_46467_());
        // The replaced cue is kept in the token so that a failed cast can put it back.
        Cue previous = LAST_CUE.put(caster.m_20148_(), cue);
        // The caller must pass this token to onCastResolved. Until then the cue already counts for
        // recentCue, but no boss has been notified.
        return new PendingCast(caster.m_20148_(), cue, previous, spellKey);
    }

    /** Resolves an {@link #onCastBegin} token: a cast that went off notifies every Dracosis and
     * records the spell; a cast that failed restores the previous cue. */
    public static void onCastResolved(LivingEntity caster, @Nullable Object token, boolean wentOff) {
        // Any token that is not a PendingCast, including null, does nothing.
        if (!(token instanceof PendingCast p)) return;
        if (caster.m_9236_().m_5776_()) return;
        if (wentOff) {
            // Bosses are notified only for casts that went off, so cueSeen counts real casts only.
            notifyBosses(caster, p.cue.key);
            DracosianSpells.recordCast(caster, p.spellKey);
            if (caster.m_9236_() instanceof ServerLevel level) {
                // Every Dracosis in this level is told which spell was seen, apart from lineup
                // dummies.
                for (DracosisBossEntity d : level.m_143280_(ModEntities.DRACOSIS_BOSS.get(), b -> true)) {
                    if (!d.isLineupDummy()) d.onSpellSeen(caster, p.spellKey);
                }
            }
        } else if (LAST_CUE.get(p.who) == p.cue) {
            // With no earlier cue the entry is removed instead of being restored.
            if (p.previous == null) LAST_CUE.remove(p.who);
            else LAST_CUE.put(p.who, p.previous);
        }
    }

    /**
     * Carries what onCastResolved needs: whose cue, the cue itself, what it replaced and the spell
     * key.
     */
    private record PendingCast(UUID who, Cue cue, @Nullable Cue previous, String spellKey) {}

    /** Draw cues for bows, crossbows, tridents and shields, read when the item use starts. */
    @SubscribeEvent
    public static void onUseItem(LivingEntityUseItemEvent.Start event) {
        LivingEntity who = event.getEntity();
        if (who.m_9236_().m_5776_()) return;
        ItemStack s = event.getItem();
        // The checks run in order, so an item that is a bow or trident and can also block is cued
        // as the weapon and not as a shield.
        String kind = s.m_41720_() instanceof BowItem ? "bow"
                : s.m_41720_() instanceof CrossbowItem ? "crossbow"
                : s.m_41720_() instanceof TridentItem ? "trident"
                : s.canPerformAction(ToolActions.SHIELD_BLOCK) ? "shield" : null;
        // Other items, such as food, produce no cue.
        if (kind != null) cue(who, "draw:" + kind);
    }

    /**
     * Unlike casts, draw cues are stored and sent to the bosses in one step.
     */
    private static void cue(LivingEntity who, String cue) {
        if (who.m_9236_().m_5776_()) return;
        long t = who.m_9236_().m_46467_();
        LAST_CUE.values().removeIf(c -> t - c.time > CUE_WINDOW);
        LAST_CUE.put(who.m_20148_(), new Cue(cue, t));
        notifyBosses(who, cue);
    }

    /** Hands a cue to every Dracosis in the level except lineup dummies. */
    private static void notifyBosses(LivingEntity who, String cue) {
        // Only server levels are searched for bosses, so elsewhere nothing is notified.
        if (!(who.m_9236_() instanceof ServerLevel level)) return;
        for (DracosisBossEntity d : level.m_143280_(ModEntities.DRACOSIS_BOSS.get(), b -> true)) {
            if (!d.isLineupDummy()) d.brain().onCue(who, cue);
        }
    }

    /**
     * Counts a cue only for fighters this boss already tracks. Cues from bystanders are dropped
     * and create no record.
     */
    private void onCue(LivingEntity who, String cue) {
        Opp o = opps.get(who.m_20148_());
        if (o == null) return;
        o.cueSeen.merge(cue, 1, Integer::sum);
    }

    @Nullable
    private Cue recentCue(LivingEntity e, int window) {
        Cue c = LAST_CUE.get(e.m_20148_());
        return c != null && now() - c.time <= window ? c : null;
    }

    /** Saves pending memory when the server stops. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Pending rows are queued first and then awaited, so nothing is lost when the server
        // stops.
        store().flushIfDirty();
        // Wait for asynchronous writes to finish before the server goes down.
        DracosisMemoryStore.awaitWrites();
        // Cue timestamps belong to this run of the server, so they are dropped rather than
        // compared later.
        LAST_CUE.clear();
    }

    /**
     * Native tome keys map to FALSE_REALMS. Unknown keys, and registry lookups that throw, map to
     * OTHER, so a bad key cannot break damage handling.
     */
    private static String elementName(String spellKey) {
        if (TomeOfFalseRealmsItem.isNativeKey(spellKey)) return "FALSE_REALMS";
        try {
            ForeignSpellRegistry.Element el = ForeignSpellRegistry.elementOf(spellKey);
            return el == null ? "OTHER" : el.name();
        } catch (RuntimeException e) {
            return "OTHER";
        }
    }

    private static String id(@Nullable ResourceLocation rl) {
        // A missing registry key becomes "unknown", so signatures still build.
        return rl == null ? "unknown" : rl.toString();
    }

    /** Distance band 0-3 (near, close, mid, far). */
    private static int band(double dist) {
        // Distances are in blocks from the boss. For example, 3.9 gives 0, 4.0 gives 1, 15 gives 2
        // and 25 gives 3.
        return dist < 4 ? 0 : dist < 10 ? 1 : dist < 20 ? 2 : 3;
    }

    /**
     * A threat's signatures, most specific first: the exact source, its broader family, the damage
     * type, the delivery and the damage class.
     */
    static String[] signatures(DamageSource src, @Nullable LivingEntity attacker,
                               @Nullable LivingEntity owner, double dist, boolean magic) {
        // The direct entity is what physically delivered the hit, for example an arrow, while the
        // attacker passed in is the causing entity.
        Entity direct = src.m_7640_();
        // The damage type's registry key as text, or "unknown" when the holder has none.
        String dmgType = src.m_269150_().m_203543_()
                .map(key -> key.m_135782_().toString()).orElse("unknown");
        // A spell key on the source takes precedence over every other classification.
        String spell = CurrentSpellKey.of(src);
        String l0;
        String l1;
        if (spell != null) {
            l0 = "spell:" + spell;
            l1 = "spell-element:" + elementName(spell);
        } else if (owner != null && attacker != null && owner != attacker) {
            // A summon is any hit whose owner differs from the attacker, as onHurt sets up for
            // owned golems.
            l0 = "summon:" + id(ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_()));
            l1 = "summon";
        } else if (direct != null && direct != attacker && !(direct instanceof LivingEntity)) {
            // A non-living direct entity that is not the attacker counts as a projectile. Its
            // family is arrow-like, thrown or other.
            l0 = "proj:" + id(ForgeRegistries.ENTITY_TYPES.getKey(direct.m_6095_()));
            l1 = direct instanceof AbstractArrow ? "proj:arrow-like"
                    : direct instanceof Projectile ? "proj:thrown" : "proj:other";
        } else if (attacker != null) {
            ItemStack held = attacker.m_21205_();
            // Armed attackers are keyed by item and top enchantment, and unarmed ones by their
            // entity type.
            if (!held.m_41619_()) {
                // The highest enchantment becomes part of the item signature.
                String top = "";
                // A strict greater-than keeps the first of several enchantments with equal level.
                // The level is appended, for example
                // "item:minecraft:diamond_sword+minecraft:sharpness5".
                int best = 0;
                for (Map.Entry<Enchantment, Integer> e : EnchantmentHelper.m_44831_(held).entrySet()) {
                    if (e.getValue() > best) {
                        best = e.getValue();
                        top = "+" + id(ForgeRegistries.ENCHANTMENTS.getKey(e.getKey())) + best;
                    }
                }
                l0 = "item:" + id(ForgeRegistries.ITEMS.getKey(held.m_41720_())) + top;
                // Groups every item of the same Java class into one family.
                l1 = "item-class:" + held.m_41720_().getClass().getSimpleName();
            } else {
                l0 = "melee:" + id(ForgeRegistries.ENTITY_TYPES.getKey(attacker.m_6095_()));
                l1 = "item-class:hand";
            }
        } else {
            // With no attacker, levels 0 and 1 are the same damage-type signature.
            l0 = "dmg:" + dmgType;
            l1 = l0;
        }
        // Tags are checked first; then no attacker means DOT; then a hit delivered by the attacker
        // itself counts as MELEE within 4.5 blocks and AREA beyond. Anything else counts as
        // RANGED.
        String delivery = src.m_269533_(DamageTypeTags.f_268415_) ? "EXPLOSION"
                : src.m_269533_(DamageTypeTags.f_268524_) ? "RANGED"
                : attacker == null ? "DOT"
                : direct == attacker ? (dist <= 4.5 ? "MELEE" : "AREA")
                : "RANGED";
        // Always five entries in this order. onHurt stores the index as the level, and reads index
        // 1 (family) and index 4 (damage class) for cue links.
        return new String[] {l0, l1, "dmg:" + dmgType, "delivery:" + delivery,
                "class:" + (magic ? "MAGIC" : "PHYSICAL")};
    }

    // Inbound damage: attribute the hit to a fighter's threat signatures.

    /**
     * Dracosis took damage. Fake players resolve to their body and owned golems to their owner;
     * the hit is counted under every signature of the fighter it resolves to.
     */
    void onHurt(DamageSource src, float taken, boolean magic) {
        // Only a living causing entity is attributed. Hits with no such entity add nothing to any
        // fighter.
        if (!(src.m_7639_() instanceof LivingEntity direct)) return;
        LivingEntity attacker = direct;
        LivingEntity owner = null;
        // A fake player is credited to its body when MageEntity has one, and otherwise to itself.
        if (direct instanceof FakePlayer fp) {
            LivingEntity body = MageEntity.bodyOf(fp);
            if (body != null) attacker = body;
        } else {
            // Owned golems are credited to their owner. owner stays null for plain mobs, so their
            // hits are not classified as summons.
            LivingEntity o = GolemUtil.getOwner(direct);
            if (o != null && o != direct) {
                owner = o;
                attacker = o;
            }
        }
        // The record is the resolved attacker's, so golem hits build the owner's threat profile
        // and stance totals.
        Opp o = opp(attacker);
        o.stanceTaken += taken;
        long t = now();
        // Charge open defensive windows against this fighter with the hit.
        for (Outcome oc : outcomes) {
            // A defensive window still open at this tick is charged when the hit comes from its
            // target, either the resolved attacker or the direct entity, so a golem's hit counts
            // against a window aimed at its owner.
            if (oc.defensive && t <= oc.ended
                    && (oc.target.equals(attacker.m_20148_()) || oc.target.equals(direct.m_20148_()))) {
                oc.taken += taken;
            }
        }
        // Distance is measured from the direct entity, not the owner, so a golem's melee hit stays
        // MELEE.
        double dist = Math.sqrt(direct.m_20280_(boss));
        String[] sigs = signatures(src, direct, owner, dist, magic);
        // Each hit adds one to the count and the damage to all five signature rows. row[2] records
        // the index the signature was last seen at.
        for (int level = 0; level < sigs.length; level++) {
            double[] row = o.threats.computeIfAbsent(sigs[level], k -> new double[3]);
            row[0] += 1;
            row[1] += taken;
            row[2] = level;
        }
        // Adds one hit to the distance band, for the range feature of the fingerprint.
        o.bands[band(dist)]++;
        // Only family-level signatures become features, capped at 6, so the same feature set forms
        // across different exact weapons.
        if (o.player && o.features.size() < 6) o.features.add(sigs[1]);
        // A hit landed while a cue was live links the cue to what followed it.
        Cue c = recentCue(attacker, CUE_WINDOW);
        if (c == null && attacker != direct) c = recentCue(direct, CUE_WINDOW);
        if (c != null) {
            o.cueHits.merge(c.key + "|" + sigs[1], 1, Integer::sum); // the source family
            o.cueHits.merge(c.key + "|" + sigs[4], 1, Integer::sum); // and the damage class
        }
        // Matched again after every hit, so fpId can change or appear during the fight.
        matchFingerprint(o);
    }

    /**
     * The dominant band wins, and a strict greater-than sends ties to the nearer band. For
     * example, bands {2,5,5,1} add "range:d1".
     */
    private Set<String> fingerprintFeatures(Opp o) {
        Set<String> result = new LinkedHashSet<>(o.features);
        int best = 0;
        for (int i = 1; i < 4; i++) if (o.bands[i] > o.bands[best]) best = i;
        result.add("range:d" + best);
        return result;
    }

    /**
     * Checks whether this fight's features match a known strategy closely enough to use that
     * strategy's recorded outcomes.
     */
    private void matchFingerprint(Opp o) {
        // Needs a real player with at least two family features before any match is tried.
        if (!o.player || o.features.size() < 2) return;
        // Read here as {id, similarity, number of distinct players}, or null when nothing comes
        // close.
        Object[] m = store().closestFingerprint(fingerprintFeatures(o));
        if (m == null) return;
        double sim = (double) m[1];
        int players = (int) m[2];
        // A fingerprint only this same player produced counts for less.
        boolean seenFromOthers = players > 1
                || !store().fingerprintsView().get((String) m[0]).players.contains(o.key);
        // More distinct players behind a fingerprint allow a looser match.
        double threshold = Math.max(0.5, 0.8 - 0.07 * players);
        if (sim >= threshold) {
            o.fpId = (String) m[0];
            o.fpSim = sim;
            // For example, one player and similarity 0.8 from the same player give 0.65 × 0.8 ×
            // 0.6 = 0.312. Five players at 0.9 give 1.5 × 0.9 = 1.35. Below the threshold the
            // previous match is kept.
            o.fpWeight = Math.min(1.5, 0.4 + 0.25 * players) * sim * (seenFromOthers ? 1.0 : 0.6);
        }
    }

    // Outcomes: how Dracosis's own moves fared.

    private static boolean holdsShield(LivingEntity t) {
        // A shield in either hand counts.
        return t.m_21205_().canPerformAction(ToolActions.SHIELD_BLOCK)
                || t.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK);
    }

    /** Distance band plus shield flag, used both when sampling and when crediting outcomes. */
    private String ctx(LivingEntity t) {
        // For example "d1|sh" for a fighter 6 blocks away holding a shield, or "d3" for one far
        // off without a shield.
        return "d" + band(Math.sqrt(t.m_20280_(boss)))
                + (holdsShield(t) ? "|sh" : "");
    }

    /** A move started against {@code t}: ends the previous one and opens its outcome. */
    void onAttackStart(String move, @Nullable LivingEntity t) {
        // Ending the previous move first means at most one outcome is open at a time.
        onAttackEnd();
        // A null target still closes the previous move but opens nothing.
        if (t == null) return;
        Outcome oc = new Outcome(move, ctx(t), t.m_20148_(), opp(t));
        // The opening is captured at the start. resolve later files the dealt damage under it for
        // pounce.
        oc.opening = opening(t);
        open = oc;
        outcomes.add(oc);
    }

    /** The attack action ended; its outcome stays pending for delayed hits. */
    void onAttackEnd() {
        if (open != null) {
            // Resolution delays count from this tick.
            open.ended = now();
            open = null;
        }
    }

    /** Whether a damage source belongs to the given move. */
    private static boolean compatible(String move, DamageSource src) {
        // Maps each boss damage type to the moves that deal it. Any other damage type credits no
        // outcome.
        if (src.m_276093_(DracosisSwordEntity.DAMAGE_TYPE)) return move.equals("BARRAGE");
        if (src.m_276093_(DracosisBossEntity.WHIP_DAMAGE)) return move.equals("WHIP");
        if (src.m_276093_(DracosisBossEntity.SLAM_DAMAGE)) return move.equals("SLAM") || move.equals("JUMP");
        if (src.m_276093_(DracosisBossEntity.MANA_DAMAGE))
            return move.equals("BLAST") || move.equals("BEAM") || move.equals("DETONATION");
        return false;
    }

    /** Dracosis hit {@code victim}: credits the newest matching outcome and remembers the victim's
     * health so {@link #onDamaged} can measure the real loss. */
    void onDealt(LivingEntity victim, float amount, DamageSource src) {
        // Scans newest first, so overlapping moves credit the most recent compatible one.
        boolean credited = false;
        for (int i = outcomes.size() - 1; i >= 0; i--) {
            Outcome oc = outcomes.get(i);
            // A chase whose window is still open succeeds once Dracosis hits its target.
            if (oc.move.equals("CHASE") && oc.target.equals(victim.m_20148_()) && now() <= oc.ended) {
                oc.success = true;
            }
            if (credited || !oc.target.equals(victim.m_20148_()) || !compatible(oc.move, src)) continue;
            oc.damage += amount;
            // Saves the victim's health and absorption before the damage applies. A later hit on
            // the same victim replaces an uncredited one.
            pendingHits.put(victim.m_20148_(), new PendingHit(oc, victim.m_21223_(), victim.m_6103_()));
            // Only one outcome is credited per hit.
            credited = true;
        }
    }

    private record PendingHit(Outcome oc, float health, float absorption) {}
    /**
     * At most one pending hit per victim UUID. onDamaged consumes it.
     */
    private final Map<UUID, PendingHit> pendingHits = new HashMap<>();

    /** Credits the health and absorption a pending hit actually took, capped at what the victim had. */
    void onDamaged(LivingEntity victim, float amount) {
        // Removing the entry means each pending hit is credited once.
        PendingHit h = pendingHits.remove(victim.m_20148_());
        if (h == null) return;
        // Absorption lost in this hit is the absorption before it minus what remains now.
        double burned = Math.max(0, h.absorption - victim.m_6103_());
        // For example, health 10, absorption 4 and amount 8 with absorption now 0 give 8 + 4 = 12,
        // within the cap of 14. An amount of 20 would be capped at 14.
        double real = Math.min(amount + burned, h.health + h.absorption);
        h.oc.dealt += real;
        // The same amount feeds the stance row sampled in tick.
        h.oc.opp.stanceDealt += real;
    }

    /** Opens a defensive outcome against {@code t} lasting {@code window} ticks. */
    void onDefenseStart(String move, LivingEntity t, int window) {
        // The window end is stored in ended. tick resolves the outcome with no extra delay once
        // that time has passed.
        Outcome oc = new Outcome(move, ctx(t), t.m_20148_(), opp(t));
        oc.defensive = true;
        oc.ended = now() + window;
        outcomes.add(oc);
    }

    /** A portal absorbed an attack: the latest PORTAL outcome succeeds. */
    void onPortalAbsorbed() {
        // Marks the newest PORTAL outcome whatever its target, and does nothing if there is none.
        markLatest("PORTAL");
    }

    /** A damage attack reached {@code victim}: marks contact and keeps the first failure reason given. */
    void onAttackReached(LivingEntity victim, DamageSource src, @Nullable String reason) {
        for (int i = outcomes.size() - 1; i >= 0; i--) {
            Outcome oc = outcomes.get(i);
            // Defensive windows, other targets and damage types from other moves are skipped.
            if (oc.defensive || !oc.target.equals(victim.m_20148_()) || !compatible(oc.move, src)) continue;
            oc.contact = true;
            // A later reason does not overwrite the first one.
            if (reason != null && oc.reason == null) oc.reason = reason;
            return;
        }
    }

    /**
     * How often attacks failed for {@code reason} against this fighter, plus half the capped
     * global count.
     */
    double failures(LivingEntity t, String reason) {
        // For example, 2 failures against this fighter and 10 globally give 2 + 0.5 × 6 = 5.
        return store().stat("opp:" + DracosisMemoryStore.opponentKey(t) + "|why|" + reason, 1)[0]
                + 0.5 * Math.min(6, store().stat("global|why|" + reason, 1)[0]);
    }

    /** A rod was blocked: the latest JUMP outcome succeeds. */
    void onRodBlocked() {
        // Same rule as for PORTAL: the newest JUMP outcome of any target succeeds.
        markLatest("JUMP");
    }

    /**
     * Scans from the newest outcome and stops at the first one with this move name.
     */
    private void markLatest(String move) {
        for (int i = outcomes.size() - 1; i >= 0; i--) {
            if (outcomes.get(i).move.equals(move)) {
                outcomes.get(i).success = true;
                return;
            }
        }
    }

    private void resolve(Outcome oc) {
        // A defensive move succeeds if the boss took less than 1 damage in its window. A damage
        // move succeeds with a hard success or at least 1 credited damage.
        boolean success = oc.defensive ? oc.taken < 1.0
                : oc.success || oc.damage >= 1.0;
        // Row {trials, successes, credited damage}, added to both this fighter's scope and the
        // global scope.
        double[] row = {1, success ? 1 : 0, oc.damage};
        DracosisMemoryStore s = store();
        String oppScope = "opp:" + oc.opp.key;
        if (!success && !oc.defensive) {
            // An explicit reason wins. Otherwise IMMUNE if the move reached the target, and MISS
            // if it never did.
            String why = oc.reason != null ? oc.reason : oc.contact ? "IMMUNE" : "MISS";
            for (String scope : new String[] {"opp:" + oc.opp.key, "global"}) {
                // The failure reason on its own, across all moves.
                s.add(scope + "|why|" + why, 1.0);
                // The failure reason for this move.
                s.add(scope + "|why|" + oc.move + "|" + why, 1.0);
            }
        }
        for (String scope : new String[] {oppScope, "global"}) {
            s.add(scope + "|move|" + oc.move, row);
            s.add(scope + "|move|" + oc.move + "|" + oc.ctx, row);
        }
        // Effectiveness rows use the real health loss from onDamaged, not the credited amount, and
        // also file it under the target's opening.
        if (!oc.defensive && DAMAGE_MOVES.contains(oc.move)) {
            for (String scope : new String[] {oppScope, "global"}) {
                s.add(scope + "|eff|" + oc.move, 1.0, oc.dealt);
                s.add(scope + "|eff|" + oc.move + "|" + oc.ctx, 1.0, oc.dealt);
                s.add(scope + "|opening|" + oc.opening, 1.0, oc.dealt);
            }
        }
        // The final verdict is stored for the fingerprint rows that commit writes.
        oc.success = success;
        // The fighter keeps resolved outcomes even after they leave the pending list, for commit
        // and liveSummary.
        oc.opp.resolved.add(oc);
    }

    /** Adds a success row's successes and failures, scaled down to at most {@code cap} trials. */
    private void addRows(double[] acc, String key, double weight, double cap) {
        // Reads {trials, successes} and derives failures from them.
        double[] r = store().stat(key, 3);
        double n = r[0], s = r[1]; double f = n - s;
        // Shrinks both counts in proportion. For example, 20 trials with 15 successes and a cap of
        // 8 become 6 successes and 2 failures.
        if (n > cap) { s *= cap / n; f *= cap / n; }
        acc[0] += s * weight;
        acc[1] += f * weight;
    }

    /** A sampled success chance for {@code move} against {@code t}, blending this fighter's,
     * the matched fingerprint's and the global records. */
    double sampleSuccess(String move, LivingEntity t) {
        // Evidence from six sources, from most to least specific. Each is scaled to its cap and
        // then weighted: fighter in context, fighter overall, fingerprint in context and overall,
        // global in context and global overall.
        String k = DracosisMemoryStore.opponentKey(t);
        String c = ctx(t);
        double[] acc = new double[2];
        // This fighter's record in the same context has no effective cap and full weight.
        addRows(acc, "opp:" + k + "|move|" + move + "|" + c, 1.0, 1e9);
        addRows(acc, "opp:" + k + "|move|" + move, 0.5, 8.0);
        Opp o = opps.get(t.m_20148_());
        if (o != null && o.fpId != null) {
            addRows(acc, "fp:" + o.fpId + "|move|" + move + "|" + c, o.fpWeight, 12.0);
            addRows(acc, "fp:" + o.fpId + "|move|" + move, o.fpWeight * 0.5, 6.0);
        }
        addRows(acc, "global|move|" + move + "|" + c, 1.0, 6.0);
        addRows(acc, "global|move|" + move, 0.5, 4.0);
        // Adding 1 to each count is a uniform prior. For example, only 3 successes and 1 failure
        // give a draw around 4/6 ≈ 0.67.
        return betaSample(acc[0] + 1.0, acc[1] + 1.0);
    }

    /**
     * Maps move and target to {expiry tick, 1 or 0}.
     */
    private final Map<String, long[]> worthCache = new HashMap<>();

    /** Whether a sampled success chance reaches {@code giveUp}; cached per move and target for 60 ticks. */
    boolean worth(String move, LivingEntity t, double giveUp) {
        // The key leaves out giveUp, so a call with a different threshold within 60 ticks gets the
        // cached answer.
        String k = move + "|" + t.m_20148_();
        long[] c = worthCache.get(k);
        if (c != null && now() < c[0]) return c[1] == 1;
        boolean w = sampleSuccess(move, t) >= giveUp;
        // A fresh draw is made only after the cache expires, so one lucky or unlucky sample holds
        // for 60 ticks.
        worthCache.put(k, new long[] {now() + 60, w ? 1 : 0});
        return w;
    }

    /** A weight multiplier for choosing {@code move}: 0.5 plus the sampled success chance. */
    float weightFor(String move, LivingEntity t) {
        // Ranges from 0.5 to 1.5, so no move is weighted to zero.
        return (float) (0.5 + sampleSuccess(move, t));
    }

    /** Dracosis's moves that deal damage and get effectiveness records. */
    static final Set<String> DAMAGE_MOVES =
            Set.of("BARRAGE", "WHIP", "JUMP", "SLAM", "BLAST", "BEAM", "DETONATION");

    /** Adds an effectiveness row's trials and damage, scaled down to at most {@code cap} trials. */
    private void addEff(double[] acc, String key, double weight, double cap) {
        // Reads {trials, total dealt}. Sources with no trials add nothing.
        double[] r = store().stat(key, 2);
        double n = r[0], sum = r[1];
        if (n <= 0) return;
        // Trials and damage shrink together, so the mean is kept. For example, 10 trials and 50
        // damage with a cap of 4 become 4 trials and 20 damage.
        if (n > cap) { sum *= cap / n; n = cap; }
        acc[0] += n * weight;
        acc[1] += sum * weight;
    }

    /**
     * Same sources, weights and caps as sampleSuccess, but returns {weighted trials, weighted
     * damage} instead of a draw.
     */
    private double[] effRows(String move, LivingEntity t) {
        String k = DracosisMemoryStore.opponentKey(t);
        String c = ctx(t);
        double[] acc = new double[2];
        addEff(acc, "opp:" + k + "|eff|" + move + "|" + c, 1.0, 1e9);
        addEff(acc, "opp:" + k + "|eff|" + move, 0.5, 8.0);
        Opp o = opps.get(t.m_20148_());
        if (o != null && o.fpId != null) {
            addEff(acc, "fp:" + o.fpId + "|eff|" + move + "|" + c, o.fpWeight, 12.0);
            addEff(acc, "fp:" + o.fpId + "|eff|" + move, o.fpWeight * 0.5, 6.0);
        }
        addEff(acc, "global|eff|" + move + "|" + c, 1.0, 6.0);
        addEff(acc, "global|eff|" + move, 0.5, 4.0);
        return acc;
    }

    /** Weight multipliers for a move menu from sampled damage per use. Moves outside
     * {@link #DAMAGE_MOVES} keep a weight of 1. */
    float[] damageWeights(List<String> moves, LivingEntity t) {
        // One row per move, in the order of the menu.
        double[][] rows = new double[moves.size()][];
        double bestMean = 0;
        for (int i = 0; i < moves.size(); i++) {
            rows[i] = effRows(moves.get(i), t);
            // The best observed mean damage per use becomes the prior for every move.
            if (rows[i][0] > 0) bestMean = Math.max(bestMean, rows[i][1] / rows[i][0]);
        }
        // Moves with little data start near the best known mean, which favours trying them.
        double prior = bestMean > 0 ? bestMean : 1.0;  // no data yet: everything ties
        double[] est = new double[moves.size()];
        double best = 0;
        for (int i = 0; i < moves.size(); i++) {
            double n = rows[i][0];
            // For example, 4 trials totalling 20 with a prior of 6 give (20 + 6) / 5 = 5.2.
            double mean = (rows[i][1] + prior) / (n + 1);
            // Multiplicative noise that shrinks as trials accumulate.
            double sampled = mean * (1.0 + boss.m_217043_().m_188583_() * 0.5 / Math.sqrt(n + 1));
            // Negative draws are clamped to zero.
            est[i] = Math.max(0, sampled);
            best = Math.max(best, est[i]);
        }
        float[] out = new float[moves.size()];
        for (int i = 0; i < moves.size(); i++) {
            boolean scored = DAMAGE_MOVES.contains(moves.get(i));
            // When every estimate is zero, all moves tie at 1.
            double rel = best > 0 ? est[i] / best : 1.0;
            // Cubed, so the best moves are strongly preferred while weak ones keep a floor of 0.1.
            out[i] = scored ? (float) (0.1 + 1.9 * rel * rel * rel) : 1.0f;
        }
        return out;
    }

    /** A normal approximation of a Beta(a, b) draw, clamped to 0-1. */
    private double betaSample(double a, double b) {
        // For example, a = 4 and b = 2 give a mean of 0.667 and a spread of about 0.178.
        double mean = a / (a + b);
        double sd = Math.sqrt(a * b / ((a + b) * (a + b) * (a + b + 1.0)));
        // A normal draw around the mean, clamped because the approximation can leave 0 to 1.
        return Math.max(0, Math.min(1, mean + sd * boss.m_217043_().m_188583_()));
    }

    /** Persistent data tag holding the kind an ally was raised as. */
    public static final String ALLY_KEY_TAG = "goldswands_dracosis_ally_kind";

    /** Tags a raised ally with its kind and counts the raise, globally and against {@code against}. */
    static void onAllyRaised(Entity ally, String kind, @Nullable LivingEntity against) {
        // The kind is stored on the ally itself so onAllyDamage can find it later.
        ally.getPersistentData().m_128359_(ALLY_KEY_TAG, kind);
        // A raise adds a count with no damage, so each row is {raises, damage}.
        store().add("global|ally|" + kind, 1.0, 0.0);
        if (against != null) {
            store().add("opp:" + DracosisMemoryStore.opponentKey(against) + "|ally|" + kind, 1.0, 0.0);
        }
    }

    /** Records damage a tagged ally dealt. */
    public static void onAllyDamage(Entity ally, LivingEntity victim, float amount) {
        String kind = ally.getPersistentData().m_128461_(ALLY_KEY_TAG);
        // Skipped when the stored kind string is empty or the amount is not positive.
        if (kind.isEmpty() || amount <= 0) return;
        // Damage is added without a raise count, to the global row and to the victim's row.
        store().add("global|ally|" + kind, 0.0, amount);
        store().add("opp:" + DracosisMemoryStore.opponentKey(victim) + "|ally|" + kind, 0.0, amount);
    }

    /** A randomized damage-per-raise score for an ally kind, with a prior for kinds never seen. */
    double allyScore(String kind, @Nullable LivingEntity against) {
        // Reads the global {raises, damage} row.
        double[] g = store().stat("global|ally|" + kind, 2);
        double n = g[0], dmg = g[1];
        if (against != null) {
            double[] o = store().stat("opp:" + DracosisMemoryStore.opponentKey(against) + "|ally|" + kind, 2);
            n += 2 * o[0];
            dmg += 2 * o[1];                   // this fighter's record counts double
        }
        // An unseen kind scores 80. Three raises with 60 damage give (60 + 80) / 4 = 35.
        double prior = 80.0;
        double mean = (dmg + prior) / (n + 1);
        // Scaled by 0.7 plus 0.6 times a draw from the boss's random source.
        return mean * (0.7 + 0.6 * boss.m_217043_().m_188500_());
    }

    /**
     * Predicts a physical attack: a live non-shield draw cue, a cue that has led to physical hits,
     * or a threat history that is mostly physical.
     */
    boolean predictsPhysical(LivingEntity t) {
        // The checks run in order: a weapon draw cue, then a learned cue link, then the threat
        // history.
        Cue c = recentCue(t, CUE_WINDOW);
        // Any live draw other than a shield predicts a physical attack outright.
        if (c != null && c.key.startsWith("draw:") && !c.key.equals("draw:shield")) return true;
        String k = DracosisMemoryStore.opponentKey(t);
        Opp o = opps.get(t.m_20148_());
        if (c != null) {
            // Stored sightings plus this fight's uncommitted ones.
            double seen = store().stat("opp:" + k + "|cue|" + c.key, 1)[0]
                    + (o == null ? 0 : o.cueSeen.getOrDefault(c.key, 0));
            double led = store().stat("opp:" + k + "|cuehit|" + c.key + "|class:PHYSICAL", 1)[0]
                    + (o == null ? 0 : o.cueHits.getOrDefault(c.key + "|class:PHYSICAL", 0));
            // Needs at least 2 sightings. For example, 3 sightings with 2 physical follow-ups give
            // 0.67 and predict a physical attack.
            if (seen >= 2 && led / seen >= 0.5) return true;
        }
        // Threat rows are {hits, damage}. The split is judged by damage, and the hit count only
        // gates it.
        double magic = store().stat("opp:" + k + "|threat|class:MAGIC", 2)[1];
        double phys  = store().stat("opp:" + k + "|threat|class:PHYSICAL", 2)[1];
        int hits = (int) (store().stat("opp:" + k + "|threat|class:MAGIC", 2)[0]
                + store().stat("opp:" + k + "|threat|class:PHYSICAL", 2)[0]);
        if (o != null) {       // fold in this fight's rows
            double[] m = o.threats.get("class:MAGIC"), p = o.threats.get("class:PHYSICAL");
            if (m != null) { magic += m[1]; hits += (int) m[0]; }
            if (p != null) { phys += p[1]; hits += (int) p[0]; }
        }
        // Needs at least 3 hits. The physical share of the damage must reach one half.
        return hits >= 3 && magic + phys > 0 && phys / (magic + phys) >= 0.5;
    }

    /** Whether to dodge now: a very fresh non-shield draw cue, or another non-cast cue that has
     * led to physical hits from this fighter. */
    boolean shouldDodge(LivingEntity t) {
        // Only cues at most 10 ticks old count. Shield and cast cues never cause a dodge.
        Cue c = recentCue(t, DODGE_CUE_FRESH);
        if (c == null || c.key.equals("draw:shield") || c.key.startsWith("cast:")) return false;
        boolean reads = c.key.startsWith("draw:");
        if (!reads) {
            String k = DracosisMemoryStore.opponentKey(t);
            // Uses stored history only, without this fight's counts.
            double seen = store().stat("opp:" + k + "|cue|" + c.key, 1)[0];
            double led = store().stat("opp:" + k + "|cuehit|" + c.key + "|class:PHYSICAL", 1)[0];
            reads = seen >= 2 && led / seen >= 0.5;
        }
        return reads;
    }

    /**
     * Predicts a magic attack: a fresh cast cue, a cue that has led to magic hits (with capped
     * global evidence), or a threat history that is mostly magic.
     */
    boolean predictsMagic(LivingEntity t) {
        // A cast cue at most 40 ticks old predicts magic without any history.
        Cue fresh = recentCue(t, CAST_CUE_FRESH);
        if (fresh != null && fresh.key.startsWith("cast:")) return true;
        String k = DracosisMemoryStore.opponentKey(t);
        Opp o = opps.get(t.m_20148_());
        Cue c = recentCue(t, CUE_WINDOW);
        if (c != null) {
            double seen = store().stat("opp:" + k + "|cue|" + c.key, 1)[0]
                    + (o == null ? 0 : o.cueSeen.getOrDefault(c.key, 0));
            double led = store().stat("opp:" + k + "|cuehit|" + c.key + "|class:MAGIC", 1)[0]
                    + (o == null ? 0 : o.cueHits.getOrDefault(c.key + "|class:MAGIC", 0));
            // Global evidence, capped at 6 sightings and scaled to the global hit rate.
            double gSeen = Math.min(6.0, store().stat("global|cue|" + c.key, 1)[0]);
            double gLed = gSeen == 0 ? 0 : store().stat("global|cuehit|" + c.key + "|class:MAGIC", 1)[0]
                    / Math.max(1.0, store().stat("global|cue|" + c.key, 1)[0]) * gSeen;
            // For example, 1 own sighting with 1 magic hit plus 6 and 3 global give 4 / 7 ≈ 0.57,
            // so magic is predicted.
            if (seen + gSeen >= 2 && (led + gLed) / (seen + gSeen) >= 0.5) return true;
        }
        double magic = store().stat("opp:" + k + "|threat|class:MAGIC", 2)[1];
        double phys  = store().stat("opp:" + k + "|threat|class:PHYSICAL", 2)[1];
        int hits = (int) (store().stat("opp:" + k + "|threat|class:MAGIC", 2)[0]
                + store().stat("opp:" + k + "|threat|class:PHYSICAL", 2)[0]);
        if (o != null) {
            double[] m = o.threats.get("class:MAGIC"), p = o.threats.get("class:PHYSICAL");
            if (m != null) { magic += m[1]; hits += (int) m[0]; }
            if (p != null) { phys += p[1]; hits += (int) p[0]; }
        }
        // Same gate as predictsPhysical, with the magic share of damage.
        return hits >= 3 && magic + phys > 0 && magic / (magic + phys) >= 0.5;
    }

    // Per tick: resolve due outcomes, sample stances, commit idle fighters, flush.

    void tick() {
        // Called every tick. Resolution is checked every tick, while stance sampling and commits
        // run every 20 ticks.
        long now = now();
        Iterator<Outcome> it = outcomes.iterator();
        while (it.hasNext()) {
            Outcome oc = it.next();
            // The running move and outcomes that have not ended are left for later.
            if (oc == open || oc.ended < 0) continue;
            // Defensive outcomes need no delay after their window. JUMP and PORTAL wait 420 ticks,
            // and other moves wait 60.
            int delay = oc.defensive ? 0 : (oc.move.equals("JUMP") || oc.move.equals("PORTAL")
                    ? JUMP_RESOLVE_DELAY : RESOLVE_DELAY);
            if ((oc.defensive || oc.move.equals("CHASE")) && now < oc.ended) continue;   // defensive and chase windows must close first
            // For example, a BLAST that ended at tick 1000 resolves at 1060, and a JUMP that ended
            // then resolves at 1420.
            if (now - oc.ended < delay) continue;
            resolve(oc);
            // Removing through the iterator keeps this loop valid while the list shrinks.
            it.remove();
        }
        // Stance accounting against Dracosis's current target.
        if (boss.f_19797_ % 20 == 0) {
            LivingEntity st = boss.m_5448_();
            Opp so = st == null ? null : opps.get(st.m_20148_());
            // Only a fighter with a chosen stance writes a row. The totals are reset either way,
            // so damage from before a stance existed is not counted later.
            if (so != null && so.stance != null) {
                double[] row = {1, so.stanceTaken, so.stanceDealt};
                store().add("opp:" + so.key + "|stance|" + so.stance, row);
                store().add("global|stance|" + so.stance, row);
                if (so.fpId != null) store().add("fp:" + so.fpId + "|stance|" + so.stance, row);
            }
            if (so != null) {
                so.stanceTaken = 0;
                so.stanceDealt = 0;
                // Stall grows while the target stays above half health and drains once it is below.
                float frac = (st.m_21223_() + st.m_6103_()) / Math.max(1.0f, st.m_21233_());
                // Adds 20 per second above half health and drains 60 below it, floored at 0. For
                // example, 30 seconds above half reach 600, where urgency begins to rise.
                so.stall = frac <= 0.5f ? Math.max(0, so.stall - 60) : so.stall + 20;
            }
        }
        // Commit fighters that are gone or idle and not the current target.
        if (boss.f_19797_ % 20 == 0) {
            LivingEntity target = boss.m_5448_();
            List<UUID> done = new ArrayList<>();
            for (var e : opps.entrySet()) {
                Opp o = e.getValue();
                LivingEntity live = o.ref.get();
                // The current target is never committed here, however long it has been idle.
                boolean fighting = target != null && target.m_20148_().equals(e.getKey());
                // Gone means the reference was cleared or the entity failed either of the two
                // state checks.
                boolean gone = live == null || !live.m_6084_() || live.m_213877_();
                if (!fighting && (gone || now - o.lastSeen >= FIGHT_IDLE_TICKS)) done.add(e.getKey());
            }
            // Ids are collected first because commit removes entries from opps.
            for (UUID id : done) commit(opps.get(id));
        }
        // Periodic flush. commit and commitAll also flush right away.
        if (boss.f_19797_ % FLUSH_TICKS == 0) store().flushIfDirty();
    }

    /** What {@code t} is doing right now: eating or drinking, drawing, guarding, casting or nothing. */
    String opening(LivingEntity t) {
        // Item use is checked first, so a fighter eating just after casting reads as EAT.
        if (t.m_6117_()) {
            UseAnim anim = t.m_21211_().m_41780_();
            if (anim == UseAnim.EAT || anim == UseAnim.DRINK) return "EAT";
            if (anim == UseAnim.BOW || anim == UseAnim.CROSSBOW || anim == UseAnim.SPEAR) return "DRAW";
            if (anim == UseAnim.BLOCK) return "GUARD";
        }
        // Falls back to a cast cue at most 30 ticks old. Anything else is OPEN.
        Cue c = recentCue(t, 30);
        if (c != null && c.key.startsWith("cast:")) return "CAST";
        return "OPEN";
    }

    /**
     * Maps target UUID to {expiry tick, 1 or 0, hash of the opening}.
     */
    private final Map<UUID, long[]> pounceCache = new HashMap<>();
    /** Seconds of stance data each stance needs before the two are compared directly. */
    private static final double STANCE_TRUSTED_SECONDS = 20.0;
    /** Ticks a stance choice is kept before it is reconsidered. */
    private static final int STANCE_HOLD_TICKS = 100;

    /** Whether to punish the target's current opening, judged by damage dealt during that opening
     * against the average over all openings. Cached for 10 ticks per target and opening. */
    boolean pounce(LivingEntity t) {
        String op = opening(t);
        // OPEN and GUARD are never punished.
        if (op.equals("OPEN") || op.equals("GUARD")) return false;
        long[] c = pounceCache.get(t.m_20148_());
        // A cached verdict counts only for the same opening and for 10 ticks.
        if (c != null && now() < c[0] && c[2] == op.hashCode()) return c[1] == 1;
        String k = DracosisMemoryStore.opponentKey(t);
        double[] inOp = new double[2], all = new double[2];
        addEff(inOp, "opp:" + k + "|opening|" + op, 1.0, 1e9);
        // Global evidence for this opening has half weight and a cap of 10.
        addEff(inOp, "global|opening|" + op, 0.5, 10.0);
        for (String o : new String[] {"EAT", "DRAW", "CAST", "GUARD", "OPEN"}) {
            addEff(all, "opp:" + k + "|opening|" + o, 1.0, 1e9);
            addEff(all, "global|opening|" + o, 0.5, 10.0);
        }
        // The average over all openings, or 1 with no data.
        double avg = all[0] > 0 ? all[1] / all[0] : 1.0;
        // Optimistic prior of 1.5 times the average, shrinking as evidence for this opening grows.
        double mean = (inOp[1] + avg * 1.5) / (inOp[0] + 1);
        double sampled = mean * (1.0 + boss.m_217043_().m_188583_() * 0.5 / Math.sqrt(inOp[0] + 1));
        // Pounces when the sampled value reaches the overall average.
        boolean yes = sampled >= avg;
        pounceCache.put(t.m_20148_(), new long[] {now() + 10, yes ? 1 : 0, op.hashCode()});
        return yes;
    }

    /**
     * How much to press the pace, 0-1: from how often fights with this fighter (and globally) ran
     * slow, plus the stall accumulated in this fight.
     */
    double urgency(LivingEntity t) {
        // Fights longer than 4800 ticks add to the slow count in commit.
        Opp o = opps.get(t.m_20148_());
        String k = DracosisMemoryStore.opponentKey(t);
        double slow = store().stat("opp:" + k + "|meta|slow", 1)[0];
        double gSlow = Math.min(6.0, store().stat("global|meta|slow", 1)[0]);
        // For example, 2 slow fights here and 6 or more globally give 0.3 + 0.24 = 0.54. The base
        // is capped at 0.7.
        double base = Math.min(0.7, 0.15 * slow + 0.04 * gSlow);
        // Stall above 600 adds up to 1 over the next 2400. For example, a stall of 1800 adds 0.5.
        double live = o == null ? 0 : Math.max(0, o.stall - 600) / 2400;
        return Math.min(1.0, base + live);
    }

    /** Opens a chase outcome against {@code t}; it succeeds if Dracosis hits {@code t} within the window (see onDealt). */
    void onChase(LivingEntity t, int window) {
        // ended is the window end. tick waits for it and then the 60-tick delay, and onDealt marks
        // success within it.
        Outcome oc = new Outcome("CHASE", ctx(t), t.m_20148_(), opp(t));
        oc.ended = now() + window;
        outcomes.add(oc);
    }

    /** Records whether a heal tactic worked against {@code t}. */
    void recordHealTactic(String tactic, LivingEntity t, boolean worked) {
        // Stored as move rows, so sampleSuccess called with the tactic name reads them back.
        double[] row = {1, worked ? 1 : 0, 0};
        String scope = "opp:" + DracosisMemoryStore.opponentKey(t);
        store().add(scope + "|move|" + tactic, row);
        store().add("global|move|" + tactic, row);
    }

    /**
     * Records a detonation risk datapoint for this fighter, globally and for the matched
     * fingerprint: whether it was broken, the damage taken and whether that damage was magic.
     */
    void recordDetonationRisk(LivingEntity t, boolean broken, float taken, boolean magic) {
        // Row {records, breaks, damage taken, magic flag}.
        double[] row = {1, broken ? 1 : 0, taken, magic ? 1 : 0};
        store().add("opp:" + DracosisMemoryStore.opponentKey(t) + "|detrisk", row);
        store().add("global|detrisk", row);
        Opp o = opps.get(t.m_20148_());
        if (o != null && o.fpId != null) store().add("fp:" + o.fpId + "|detrisk", row);
    }

    /** Adds a detonation risk row, scaled down to at most {@code cap} records. */
    private void addRisk(double[] acc, double[] n, String key, double weight, double cap) {
        // Reads the first three fields: records, breaks and total damage taken.
        double[] r = store().stat(key, 4);
        double c = r[0], b = r[1], taken = r[2];
        if (c <= 0) return;
        // For example, 12 records with a cap of 4 count at one third each.
        double scale = c > cap ? cap / c : 1.0;
        acc[0] += b * scale * weight;
        acc[1] += (c - b) * scale * weight;
        acc[2] += taken * scale * weight;
        n[0] += c * scale * weight;
    }

    /**
     * Whether a detonation looks safe: the sampled break chance stays below one half and the
     * health left after 1.5 times the average damage taken stays above 40% of max health.
     */
    boolean detonationSafe(LivingEntity t, float health, float maxHealth) {
        double[] acc = new double[3];
        double[] n = new double[1];
        // Full weight for this fighter, fingerprint weight capped at 8 records, and half weight
        // for global data capped at 4.
        addRisk(acc, n, "opp:" + DracosisMemoryStore.opponentKey(t) + "|detrisk", 1.0, 1e9);
        Opp o = opps.get(t.m_20148_());
        if (o != null && o.fpId != null) addRisk(acc, n, "fp:" + o.fpId + "|detrisk", o.fpWeight, 8.0);
        addRisk(acc, n, "global|detrisk", 0.5, 4.0);
        // A Beta-style draw from break counts with a uniform prior. With no data the draw centres
        // on 0.5.
        double breakChance = betaSample(acc[0] + 1.0, acc[1] + 1.0);
        double avgTaken = n[0] > 0 ? acc[2] / n[0] : 0.0;
        if (breakChance >= 0.5f) return false;
        // For example, health 100, max 200 and an average of 20 taken leave 100 − 30 = 70, which
        // is not above 80, so unsafe.
        return health - avgTaken * 1.5 > maxHealth * 0.4;
    }

    /**
     * Chooses whether to KEEP distance or CLOSE in against {@code t}. With enough stance data for
     * both, the stances are compared by sampled net damage; otherwise a guess from the fighter's
     * delivery history is used, occasionally trying the other stance.
     */
    String stanceFor(LivingEntity t) {
        // Goes through opp(), so asking for a stance also registers the fighter and refreshes
        // lastSeen.
        Opp o = opp(t);
        long now = now();
        // Hold the choice for a while instead of re-deciding every call.
        if (o.stance != null && now < o.stanceUntil) return o.stance;
        String k = "opp:" + o.key;
        // Damage by delivery from the store; AREA and EXPLOSION count as ranged.
        double melee = store().stat(k + "|threat|delivery:MELEE", 2)[1];
        double ranged = store().stat(k + "|threat|delivery:RANGED", 2)[1]
                     + store().stat(k + "|threat|delivery:AREA", 2)[1]
                     + store().stat(k + "|threat|delivery:EXPLOSION", 2)[1];
        double hits = store().stat(k + "|threat|delivery:MELEE", 2)[0]
                    + store().stat(k + "|threat|delivery:RANGED", 2)[0]
                    + store().stat(k + "|threat|delivery:AREA", 2)[0];
        for (String d : new String[] {"MELEE", "RANGED", "AREA", "EXPLOSION"}) {
            double[] v = o.threats.get("delivery:" + d);
            // This fight's uncommitted delivery rows are added to the stored ones.
            if (v != null) { hits += v[0]; if (d.equals("MELEE")) melee += v[1]; else ranged += v[1]; }
        }
        // KEEP needs at least 4 hits with at least 60% of the damage from melee. Otherwise CLOSE.
        String guess = hits >= 4 && melee + ranged > 0 && melee / (melee + ranged) >= 0.6
                ? "KEEP" : "CLOSE";
        double[] keep = stanceRow(o, "KEEP");
        double[] close = stanceRow(o, "CLOSE");
        String pick;
        // Both stances need 20 seconds of data before they are compared directly by a sampled net
        // damage rate.
        if (keep[0] >= STANCE_TRUSTED_SECONDS && close[0] >= STANCE_TRUSTED_SECONDS) pick = sampleNet(keep) >= sampleNet(close) ? "KEEP" : "CLOSE";
        else {
            String other = guess.equals("KEEP") ? "CLOSE" : "KEEP";
            // Once the guessed stance has plenty of data and the other little, sometimes try the other.
            double[] guessRow = guess.equals("KEEP") ? keep : close;
            double[] otherRow = guess.equals("KEEP") ? close : keep;
            // Tries the other stance 15% of the time once the guess has at least 60 seconds of
            // data and the other has under 20.
            pick = guessRow[0] >= 60 && otherRow[0] < 20
                    && boss.m_217043_().m_188501_() < 0.15F ? other : guess;
        }
        o.stance = pick;
        // The choice holds for 100 ticks before it is reconsidered.
        o.stanceUntil = now + STANCE_HOLD_TICKS;
        return pick;
    }

    private double[] stanceRow(Opp o, String stance) {
        // Row {seconds, damage taken, damage dealt} for this fighter.
        double[] r = store().stat("opp:" + o.key + "|stance|" + stance, 3);
        if (o.fpId != null) {
            // The fingerprint's row is weighted and capped at the equivalent of 60 seconds.
            double[] f = store().stat("fp:" + o.fpId + "|stance|" + stance, 3);
            // For example, 240 fingerprint seconds at weight 0.8 give w = 0.2, adding the
            // equivalent of 48 seconds.
            double w = o.fpWeight * Math.min(1.0, 60.0 / Math.max(1.0, f[0]));
            for (int i = 0; i < 3; i++) r[i] += f[i] * w;
        }
        return r;
    }

    /**
     * Samples a stance row {seconds, taken, dealt}: net damage per second plus noise that shrinks
     * as seconds accumulate.
     */
    private double sampleNet(double[] row) {
        double secs = Math.max(1, row[0]);
        // Net damage per second; positive means the boss dealt more than it took.
        double net1 = (row[2] - row[1]) / secs;
        // For example, 40 seconds, 80 taken and 120 dealt give a net of 1.0 and a spread of 200 /
        // 40 / 2 = 2.5.
        double spread = (Math.abs(row[1]) + Math.abs(row[2])) / secs / Math.sqrt(secs / 10);
        return net1 + spread * boss.m_217043_().m_188583_();
    }

    /** The cached stance for the fighter {@code id}, if any. */
    @Nullable String simStance(UUID id) {
        Opp o = opps.get(id);
        return o == null ? null : o.stance;
    }

    /** The matched fingerprint id for the fighter {@code id} with its similarity as a percentage, if any. */
    @Nullable String simFingerprint(UUID id) {
        Opp o = opps.get(id);
        // Formats the similarity as a whole percentage, for example "id (83%)".
        return o == null || o.fpId == null ? null : o.fpId + String.format(" (%.0f%%)", o.fpSim * 100);
    }

    /** Registers {@code t} as a fighter in this fight. */
    void noteTarget(@Nullable LivingEntity t) {
        // Registers the fighter and refreshes lastSeen, which keeps it from being committed as
        // idle.
        if (t != null) opp(t);
    }

    /** Resolves a fighter's remaining outcomes and commits what was learned to the store. */
    private void commit(Opp o) {
        if (o == null) return;
        Iterator<Outcome> it = outcomes.iterator();
        while (it.hasNext()) {
            Outcome oc = it.next();
            // Resolves this fighter's remaining outcomes now, whatever their delay. The running
            // move is released if it belongs to this fighter.
            if (oc.opp != o) continue;
            if (oc == open) open = null;
            resolve(oc);
            it.remove();
        }
        DracosisMemoryStore s = store();
        String scope = "opp:" + o.key;
        boolean learnedAnything = !o.resolved.isEmpty();
        for (var e : o.threats.entrySet()) {
            String sig = e.getKey();
            double hits = e.getValue()[0], dmg = e.getValue()[1];
            // Level 0 means the most specific signature, such as an exact item or spell.
            boolean exact = e.getValue()[2] == 0;
            boolean known = s.knows("global|threat|" + sig);
            // A signature that repeatedly followed a cue is worth keeping.
            boolean predicted = false;
            for (var ch : o.cueHits.entrySet()) {
                // A signature that followed the same cue at least twice is kept even if it is new
                // and weak.
                if (ch.getKey().endsWith("|" + sig) && ch.getValue() >= 2) predicted = true;
            }
            boolean meaningful = dmg >= 6.0 || hits >= 2;
            // Skip new exact signatures without both repeated hits and real damage, and other new insignificant ones.
            if (exact && !known && !predicted && !(hits >= 2 && dmg >= 6.0)) continue;
            // New broader signatures need 2 hits or 6 damage.
            if (!known && !meaningful && !predicted) continue;
            s.add(scope + "|threat|" + sig, hits, dmg);
            s.add("global|threat|" + sig, hits, dmg);
            learnedAnything = true;
        }
        // Cues are kept only if already known or if they led to at least two hits.
        for (var cs : o.cueSeen.entrySet()) {
            String cue = cs.getKey();
            boolean useful = s.knows(scope + "|cue|" + cue);
            for (var ch : o.cueHits.entrySet()) {
                if (ch.getKey().startsWith(cue + "|") && ch.getValue() >= 2) useful = true;
            }
            if (!useful) continue;
            // This fighter's cue sightings are added to its own scope and to the global scope.
            s.add(scope + "|cue|" + cue, cs.getValue());
            s.add("global|cue|" + cue, cs.getValue());
            for (var ch : o.cueHits.entrySet()) {
                if (!ch.getKey().startsWith(cue + "|")) continue;
                // Every cue link is written, including ones with a single hit, once the cue itself
                // is kept.
                s.add(scope + "|cuehit|" + ch.getKey(), ch.getValue());
                s.add("global|cuehit|" + ch.getKey(), ch.getValue());
            }
            learnedAnything = true;
        }
        // Players with enough features get their fingerprint recorded along with this fight's outcomes.
        if (o.player && o.features.size() >= 2) {
            // Returns the id the rows are written under, starting from the matched fpId when there
            // is one.
            String fp = s.recordFingerprint(o.fpId, fingerprintFeatures(o), o.key);
            for (Outcome oc : o.resolved) {
                // Each outcome resolved this fight is written again under the fingerprint, with
                // the same row shapes as resolve.
                double[] row = {1, oc.success ? 1 : 0, oc.damage};
                s.add("fp:" + fp + "|move|" + oc.move, row);
                s.add("fp:" + fp + "|move|" + oc.move + "|" + oc.ctx, row);
                if (!oc.defensive && DAMAGE_MOVES.contains(oc.move)) {
                    s.add("fp:" + fp + "|eff|" + oc.move, 1.0, oc.dealt);
                    s.add("fp:" + fp + "|eff|" + oc.move + "|" + oc.ctx, 1.0, oc.dealt);
                }
            }
            learnedAnything = true;
        }
        if (learnedAnything) {
            s.add(scope + "|meta|fights", 1.0);
            s.add("global|meta|fights", 1.0);
        }
        // 4800 ticks of activity count as a slow fight for urgency.
        if (o.started >= 0 && o.lastSeen - o.started > 4800) {
            s.add(scope + "|meta|slow", 1.0);
            s.add("global|meta|slow", 1.0);
        }
        // Removes the record by value, so the fighter starts fresh if it is seen again.
        opps.values().remove(o);
        s.flushIfDirty();
    }

    /** Fight end: commits every fighter and resolves leftover outcomes; {@code died} counts a death. */
    void commitAll(boolean died) {
        // Closes the running move so it can resolve.
        onAttackEnd();
        // Iterates over a copy because commit removes entries from opps.
        for (Opp o : new ArrayList<>(opps.values())) commit(o);
        // Resolves whatever outcomes remain after every fighter's commit, and then clears the
        // list.
        for (Outcome oc : new ArrayList<>(outcomes)) resolve(oc);
        outcomes.clear();
        if (died) store().add("global|meta|deaths", 1.0);
        store().flushIfDirty();
    }

    /** A one-line summary of the current fight against {@code id}, or null if that fighter is not tracked. */
    @Nullable
    public String liveSummary(UUID id) {
        Opp o = opps.get(id);
        if (o == null) return null;
        StringBuilder b = new StringBuilder("this fight: ");
        // "magic" appears when this fight recorded any magic hit.
        b.append(o.threats.getOrDefault("class:MAGIC", new double[3])[0] > 0
                ? "magic " : "");
        // The hit total is this fight's magic plus physical hits, because each hit adds to exactly
        // one class row.
        b.append((int) (o.threats.getOrDefault("class:MAGIC", new double[3])[0]
                + o.threats.getOrDefault("class:PHYSICAL", new double[3])[0]))
                .append(" hits, ").append(o.resolved.size()).append(" of his moves scored");
        if (o.fpId != null) {
            b.append(", matches strategy ").append(o.fpId)
                    .append(String.format(" (%.0f%%)", o.fpSim * 100));
        }
        return b.toString();
    }
}
