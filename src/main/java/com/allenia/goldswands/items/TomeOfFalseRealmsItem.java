/*
 * Stores a tome's learned spell keys, selected index and per-spell last-cast ticks in the stack's
 * data, and turns a cast request into one spell effect. tryCast wraps the work in an
 * effect-stacking scope and a CastHooks frame. tryCastBody reads the selected key and hands
 * foreign keys to ForeignSpellRegistry. For native keys it checks the shared cooldown map,
 * dispatches to one cast method, then records success, raises the Essence level and stamps the
 * cooldown. Each cast method checks its own preconditions and mana before spending, and returns
 * false so the cooldown stays untouched. Four target pickers share one look-ray search, and the
 * tooltip lists learned spells with the selected one highlighted.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.GolemUtil;
import com.allenia.goldswands.entity.IGoldsWandsBoss;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.entity.MirrorCloneEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncFalseRealmCastRewardPacket;
import com.allenia.goldswands.spells.CastHooks;
import com.allenia.goldswands.spells.ConvictionState;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.EchoesOfDeceptionState;
import com.allenia.goldswands.spells.EssenceOfSilverPrinceState;
import com.allenia.goldswands.spells.FalseGodState;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.NobleVerdictState;
import com.allenia.goldswands.spells.PerfectLieState;
import com.allenia.goldswands.spells.RewriteRealityEvents;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.ChatFormatting;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/**
 * Tome of the False Realms. Learns up to {@link #MAX_SPELLS} spells into the "LearnedSpells"
 * list and casts the selected one through {@link #tryCast}. Native spells stamp their last
 * cast time in the "SpellCooldowns" map; foreign spells are handled by {@link ForeignSpellRegistry}.
 *
 * Native spells:
 *  1.  False God                 — all mana (min. 200), 15 min.
 *  2.  Rewrite Reality           — 200 mana, 20 min.
 *  3.  Mirror World              —  75 mana,  9 min.
 *  4.  The Architect's Domain    — 125 mana, 9.5 min.
 *  5.  The Perfect Lie           —  75 mana,  1 min.
 *  6.  King's Authority          —  50 mana,  5 min.       mobs kneel (30s), bosses slowed+weak
 *  7.  False Immortality         — 200 mana, 15 min.
 *  8.  Conviction                —  50 mana,  6 min.
 *  9.  Echo Step                 —  30 mana,  2 min.       blink + decoy clone at departure point
 * 10.  Noble Verdict             —  80 mana,  4 min.
 * 11.  The False Ending          — 120 mana,  6 min.
 * 12.  Echoes of Deception       — 100 mana,  4 min.
 * 13.  Essence of the Silver Prince — 20 mana on arming, 30 min.
 */
public class TomeOfFalseRealmsItem extends Item {

    /**
     * These are keys inside the stack's data. TAG_SPELLS holds the ordered key list, TAG_SELECTED
     * holds an index into that list, and TAG_COOLDOWNS maps a spell key to the game tick of its
     * last successful cast.
     */
    private static final String TAG_SPELLS    = "LearnedSpells";
    private static final String TAG_SELECTED  = "SelectedSpell";
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    private static final String FALSE_GOD_KEY = "goldswands:false_god";
    /**
     * Cooldowns are in game ticks. At 20 ticks per second, 18000 ticks is 15 minutes, which
     * matches the spell table above.
     */
    private static final int FALSE_GOD_COOLDOWN_TICKS = 18000;
    /**
     * False God has no fixed cost. The caster needs at least this much mana, and casting then
     * empties the whole pool.
     */
    private static final int FALSE_GOD_MIN_MANA = 200;

    private static final String REWRITE_REALITY_KEY = "goldswands:rewrite_reality";
    private static final int REWRITE_REALITY_COOLDOWN_TICKS = 24000;
    private static final int REWRITE_REALITY_MANA_COST = 200;

    private static final String MIRROR_WORLD_KEY = "goldswands:mirror_world";
    /**
     * 10800 ticks / 20 = 540 s, the table's 9 minutes. Architect's Domain below is 11400 / 20 =
     * 570 s, or 9.5 minutes.
     */
    private static final int MIRROR_WORLD_COOLDOWN_TICKS = 10800;
    private static final int MIRROR_WORLD_MANA_COST = 75;

    private static final String ARCHITECTS_DOMAIN_KEY = "goldswands:architects_domain";
    private static final int ARCHITECTS_DOMAIN_COOLDOWN_TICKS = 11400;
    private static final int ARCHITECTS_DOMAIN_MANA_COST = 125;

    private static final String PERFECT_LIE_KEY = "goldswands:perfect_lie";
    private static final int PERFECT_LIE_COOLDOWN_TICKS = 1200;
    private static final int PERFECT_LIE_MANA_COST = 75;

    private static final String KINGS_AUTHORITY_KEY = "goldswands:kings_authority";
    private static final int KINGS_AUTHORITY_COOLDOWN_TICKS = 6000;
    private static final int KINGS_AUTHORITY_MANA_COST = 50;
    /**
     * Radius in blocks. castKingsAuthority uses it to grow the search box, and also squares it to
     * 225 to cut that box down to a sphere.
     */
    private static final double KINGS_AUTHORITY_RADIUS = 15.0;
    private static final int KINGS_AUTHORITY_DURATION_TICKS = 600; // 30s

    private static final String FALSE_IMMORTALITY_KEY = "goldswands:false_immortality";
    private static final int FALSE_IMMORTALITY_COOLDOWN_TICKS = 18000;
    private static final int FALSE_IMMORTALITY_MANA_COST = 200;

    private static final String CONVICTION_KEY = "goldswands:conviction";
    private static final int CONVICTION_COOLDOWN_TICKS = 7200;
    private static final int CONVICTION_MANA_COST = 50;

    private static final String ECHO_STEP_KEY = "goldswands:echo_step";
    private static final int ECHO_STEP_COOLDOWN_TICKS = 2400;   // 2 min
    private static final int ECHO_STEP_MANA_COST = 30;
    /**
     * Maximum blink length in blocks along the look ray, measured from the eye rather than the
     * feet.
     */
    private static final double ECHO_STEP_RANGE = 15.0;
    private static final int ECHO_STEP_DECOY_TICKS = 50;        // 2.5 s
    /**
     * Mobs inside the caster's box grown by this many blocks that are targeting the caster get
     * retargeted to the decoy.
     */
    private static final double ECHO_STEP_RETARGET_RADIUS = 24.0;

    private static final String NOBLE_VERDICT_KEY = "goldswands:noble_verdict";
    private static final int NOBLE_VERDICT_COOLDOWN_TICKS = 4800; // 4 min
    private static final int NOBLE_VERDICT_MANA_COST = 80;
    /**
     * Noble Verdict, False Ending, Echoes of Deception and Essence each search a 30-block segment
     * from the eye through their own picker below.
     */
    private static final double NOBLE_VERDICT_RANGE = 30.0;

    private static final String FALSE_ENDING_KEY = "goldswands:false_ending";
    private static final int FALSE_ENDING_COOLDOWN_TICKS = 7200;
    private static final int FALSE_ENDING_MANA_COST = 120;
    private static final double FALSE_ENDING_RANGE = 30.0;

    private static final String ECHOES_OF_DECEPTION_KEY = "goldswands:echoes_of_deception";
    private static final int ECHOES_OF_DECEPTION_COOLDOWN_TICKS = 4800;
    private static final int ECHOES_OF_DECEPTION_MANA_COST = 100;
    private static final double ECHOES_OF_DECEPTION_RANGE = 30.0;

    public static final String ESSENCE_OF_SILVER_PRINCE_KEY = "goldswands:essence_of_silver_prince";
    private static final int ESSENCE_MANA_COST = 20;  // consumed on arming
    private static final double ESSENCE_RANGE = 30.0;

    // Tooltip palette.
    private static final Style HEADER_STYLE = Style.f_131099_.m_131148_(TextColor.m_131266_(0x3D7DBF));
    private static final Style ENTRY_STYLE  = Style.f_131099_.m_131148_(TextColor.m_131266_(0x4DA6FF));

    /** Maximum number of spells this tome can learn. */
    public static final int MAX_SPELLS = 15;

    /** Spell keys this tome casts itself. */
    private static final java.util.Set<String> NATIVE_KEYS = java.util.Set.of(
            FALSE_GOD_KEY,
            REWRITE_REALITY_KEY,
            MIRROR_WORLD_KEY,
            ARCHITECTS_DOMAIN_KEY,
            PERFECT_LIE_KEY,
            KINGS_AUTHORITY_KEY,
            FALSE_IMMORTALITY_KEY,
            CONVICTION_KEY,
            ECHO_STEP_KEY,
            NOBLE_VERDICT_KEY,
            FALSE_ENDING_KEY,
            ECHOES_OF_DECEPTION_KEY,
            ESSENCE_OF_SILVER_PRINCE_KEY);

    public TomeOfFalseRealmsItem() {
        super(new Item.Properties()
                .m_41487_(1));
    }

    /* ==================== Accessors ==================== */

    public static List<String> getLearnedSpells(ItemStack tome) {
        List<String> result = new ArrayList<>();
        // Without the guarded data an empty list comes back, which every caller reads as nothing
        // learned.
        if (!tome.m_41782_()) return result;
        ListTag list = tome.m_41783_().m_128437_(TAG_SPELLS, 8);
        // Entries come back in stored order, so list positions line up with the TAG_SELECTED
        // index.
        for (int i = 0; i < list.size(); i++) {
            result.add(list.m_128778_(i));
        }
        return result;
    }

    /** True when the registry key is something this tome could ever learn. */
    public static boolean isEligibleKey(String key) {
        // This is wider than isForeignKey. Sculk Tome native keys and researcher boss keys can be
        // learned here. However, a key that is neither native nor has an element in
        // ForeignSpellRegistry is skipped silently when cast.
        return isNativeKey(key) || ForeignSpellRegistry.ALL_KEYS.contains(key)
                || ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET.contains(key)
                || SculkTomeItem.isNativeKey(key);
    }

    /** True when the tome still has a free learning slot. */
    public static boolean canLearnMore(ItemStack tome) {
        // This counts learned entries only. withSpellAdded never calls it, so callers must check
        // the cap themselves before adding.
        return getLearnedSpells(tome).size() < MAX_SPELLS;
    }

    /** True when the key runs through {@link ForeignSpellRegistry}. */
    public static boolean isForeignKey(String key) {
        // Native keys take priority: a key in NATIVE_KEYS is never treated as foreign, even if the
        // registry reports an element for it.
        return !isNativeKey(key) && ForeignSpellRegistry.elementOf(key) != null;
    }

    /** Whether the tome already knows the given spell item. */
    public static boolean hasLearned(ItemStack tome, Item spell) {
        // Matching is by the registry key as text. For example, an item registered as
        // goldswands:false_god matches only a stored entry with exactly that string.
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        return getLearnedSpells(tome).contains(key);
    }

    /** Returns a copy of {@code tome} with {@code spell} appended (no duplicate or cap checks). */
    public static ItemStack withSpellAdded(ItemStack tome, Item spell) {
        // The method works on a copy, so the caller decides whether to replace the original stack.
        // Calling it twice stores the key twice, and repeated calls can push the list past
        // MAX_SPELLS.
        ItemStack updated = tome.m_41777_();
        String key = ForgeRegistries.ITEMS.getKey(spell).toString();
        ListTag list = updated.m_41784_().m_128437_(TAG_SPELLS, 8);
        list.add(StringTag.m_129297_(key));
        // The list is written back under TAG_SPELLS so the appended entry ends up stored, even
        // when the list read above was not yet part of the data.
        updated.m_41784_().m_128365_(TAG_SPELLS, list);
        return updated;
    }

    public static int getSelectedSpellIndex(ItemStack tome) {
        // With no data the first spell counts as selected. The stored value is not range-checked
        // here; tryCastBody and the tooltip each cope with an index outside the list.
        if (!tome.m_41782_()) return 0;
        return tome.m_41783_().m_128451_(TAG_SELECTED);
    }

    /**
     * Wipe every spell cooldown on the tome: the native {@code SpellCooldowns} map and
     * every foreign shadow cooldown.
     */
    public static void resetCooldowns(ItemStack tome) {
        // Removing the whole map clears every native last-cast stamp in one step.
        if (tome.m_41782_() && tome.m_41783_().m_128441_(TAG_COOLDOWNS)) {
            tome.m_41783_().m_128473_(TAG_COOLDOWNS);
        }
        // Foreign spells keep their cooldowns outside TAG_COOLDOWNS, so they are cleared through
        // the registry on the same tag.
        if (tome.m_41782_()) {
            ForeignSpellRegistry.resetAllShadowCooldowns(tome.m_41783_());
        }
    }

    public static int getSpellCooldown(String spellKey) {
        // Foreign keys use the registry's duration and native keys use the table below. An unknown
        // key gets 0, which getSpellCooldownRemainingTicks and tryCastBody both treat as no
        // cooldown.
        if (isForeignKey(spellKey)) {
            return ForeignSpellRegistry.getSpellCooldown(spellKey);
        }
        return switch (spellKey) {
            case FALSE_GOD_KEY -> FALSE_GOD_COOLDOWN_TICKS;
            case REWRITE_REALITY_KEY -> REWRITE_REALITY_COOLDOWN_TICKS;
            case MIRROR_WORLD_KEY -> MIRROR_WORLD_COOLDOWN_TICKS;
            case ARCHITECTS_DOMAIN_KEY -> ARCHITECTS_DOMAIN_COOLDOWN_TICKS;
            case PERFECT_LIE_KEY -> PERFECT_LIE_COOLDOWN_TICKS;
            case KINGS_AUTHORITY_KEY -> KINGS_AUTHORITY_COOLDOWN_TICKS;
            case FALSE_IMMORTALITY_KEY -> FALSE_IMMORTALITY_COOLDOWN_TICKS;
            case CONVICTION_KEY -> CONVICTION_COOLDOWN_TICKS;
            case ECHO_STEP_KEY -> ECHO_STEP_COOLDOWN_TICKS;
            case NOBLE_VERDICT_KEY -> NOBLE_VERDICT_COOLDOWN_TICKS;
            case FALSE_ENDING_KEY -> FALSE_ENDING_COOLDOWN_TICKS;
            case ECHOES_OF_DECEPTION_KEY -> ECHOES_OF_DECEPTION_COOLDOWN_TICKS;
            // 36000 ticks is 30 minutes. castEssenceOfSilverPrince passes the same literal to
            // isReadyByEnd, so both must change together.
            case ESSENCE_OF_SILVER_PRINCE_KEY -> 36000;
            default -> 0;
        };
    }

    public static long getSpellCooldownRemainingTicks(ItemStack tome, String spellKey, long now) {
        // Foreign remaining time comes from the registry's shadow cooldown on the tag, or 0 when
        // the stack carries no data.
        if (isForeignKey(spellKey)) {
            return tome.m_41782_()
                    ? ForeignSpellRegistry.getSpellCooldownRemainingTicks(tome.m_41783_(), spellKey, now) : 0L;
        }
        int cooldown = getSpellCooldown(spellKey);
        // A zero cooldown or a stack with no data reads as ready immediately.
        if (cooldown <= 0 || !tome.m_41782_()) return 0L;
        long last = tome.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(spellKey);
        // CooldownSpeed turns the stored last-cast tick, the current tick and the duration into
        // the number of ticks still to wait.
        return CooldownSpeed.remainingTicks(now, last, cooldown);
    }

    public static String getManaCostDisplay(String spellKey) {
        // This returns display text, not a number. False God shows its minimum, and Essence notes
        // that mana is charged only on arming.
        if (isForeignKey(spellKey)) {
            return String.valueOf(ForeignSpellRegistry.getManaCost(spellKey));
        }
        return switch (spellKey) {
            case FALSE_GOD_KEY -> "All (min. " + FALSE_GOD_MIN_MANA + ")";
            case REWRITE_REALITY_KEY -> String.valueOf(REWRITE_REALITY_MANA_COST);
            case MIRROR_WORLD_KEY -> String.valueOf(MIRROR_WORLD_MANA_COST);
            case ARCHITECTS_DOMAIN_KEY -> String.valueOf(ARCHITECTS_DOMAIN_MANA_COST);
            case PERFECT_LIE_KEY -> String.valueOf(PERFECT_LIE_MANA_COST);
            case KINGS_AUTHORITY_KEY -> String.valueOf(KINGS_AUTHORITY_MANA_COST);
            case FALSE_IMMORTALITY_KEY -> String.valueOf(FALSE_IMMORTALITY_MANA_COST);
            case CONVICTION_KEY -> String.valueOf(CONVICTION_MANA_COST);
            case ECHO_STEP_KEY -> String.valueOf(ECHO_STEP_MANA_COST);
            case NOBLE_VERDICT_KEY -> String.valueOf(NOBLE_VERDICT_MANA_COST);
            case FALSE_ENDING_KEY -> String.valueOf(FALSE_ENDING_MANA_COST);
            case ECHOES_OF_DECEPTION_KEY -> String.valueOf(ECHOES_OF_DECEPTION_MANA_COST);
            case ESSENCE_OF_SILVER_PRINCE_KEY -> ESSENCE_MANA_COST + " (first cast only)";
            default -> "0";
        };
    }

    /* ==================== Casting ==================== */

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Using the item does nothing itself; spells are cast through tryCast.
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    public static boolean isNativeKey(String key) {
        return NATIVE_KEYS.contains(key);
    }

    /** Casts whatever spell is currently selected in {@code tome}. The whole cast runs inside
     *  one effect-stacking scope and one {@link CastHooks} frame. */
    public static void tryCast(Level level, Player player, ItemStack tome) {
        // The effect-stacking scope opens before the hooks frame and closes after it, so the two
        // nest. The finally block closes both even if a spell throws.
        ModEffectStacking.beginSpellCast();
        CastHooks.Frame castFrame = CastHooks.open();
        try {
            tryCastBody(level, player, tome);
        } finally {
            CastHooks.close(castFrame);
            ModEffectStacking.endSpellCast();
        }
    }

    private static void tryCastBody(Level level, Player player, ItemStack tome) {
        List<String> spells = getLearnedSpells(tome);
        // If nothing is learned, or the selection is stale and out of range, the cast ends with no
        // cost, no hook and no stamp.
        if (spells.isEmpty()) return;

        int selected = getSelectedSpellIndex(tome);
        if (selected < 0 || selected >= spells.size()) return;

        String spellId = spells.get(selected);

        // ── Foreign spells: the registry handles cooldown, mana and dispatch ──
        if (isForeignKey(spellId)) {
            // Foreign casts open SpellDamageState for the caster and pass the whole tome tag to
            // the registry, which does its own cooldown, mana and dispatch. None of the native
            // steps below run for them.
            SpellDamageState.beginCast(player);
            ForeignSpellRegistry.tryCast(level, player, tome.m_41784_(), spellId);
            return;
        }

        // Keys that are eligible but not castable here, such as Sculk Tome native keys, stop at
        // this point without effect.
        if (!isNativeKey(spellId)) return;

        // now is read once and used both for the readiness check and for the stamp written after a
        // successful cast.
        long now = level.m_46467_();
        // CastHooks.begin runs before any cooldown or mana check, so it also sees casts that go on
        // to fail. Only markSuccess below depends on success.
        CastHooks.begin(level, player, spellId, false);

        // Custom-cooldown spells manage their own timers — the shared per-item gate is bypassed.
        boolean customCooldown = CONVICTION_KEY.equals(spellId)
                || ESSENCE_OF_SILVER_PRINCE_KEY.equals(spellId);

        // Conviction and Essence still report a fixed cooldown for display. However, their cast
        // methods check timers kept in ConvictionState and EssenceOfSilverPrinceState, so both the
        // gate here and the stamp below skip them.
        int fixedCooldown = getSpellCooldown(spellId);
        if (fixedCooldown > 0 && !customCooldown) {
            // The gate reads this spell's last-cast tick from the cooldown map stored on the tome.
            CompoundTag cds = tome.m_41784_().m_128469_(TAG_COOLDOWNS);
            // False God and Rewrite Reality use the caster-independent readiness check.
            boolean ready = (FALSE_GOD_KEY.equals(spellId) || REWRITE_REALITY_KEY.equals(spellId))
                    ? CooldownSpeed.isReady(now, cds.m_128454_(spellId), fixedCooldown)
                    : CooldownSpeed.isReady(player, now, cds.m_128454_(spellId), fixedCooldown);
            // A spell still cooling down returns before its cast method runs, so no mana is spent
            // and nothing is stamped.
            if (!ready) {
                return;
            }
        }

        // Each cast method returns true only when it took effect. On false, the success mark, the
        // Essence level and the cooldown stamp are all left untouched.
        boolean cast = switch (spellId) {
            case FALSE_GOD_KEY -> castFalseGod(level, player);
            case REWRITE_REALITY_KEY -> castRewriteReality(level, player);
            case MIRROR_WORLD_KEY -> castMirrorWorld(level, player);
            case ARCHITECTS_DOMAIN_KEY -> castArchitectsDomain(level, player);
            case PERFECT_LIE_KEY -> castPerfectLie(level, player);
            case KINGS_AUTHORITY_KEY -> castKingsAuthority(level, player);
            case FALSE_IMMORTALITY_KEY -> castFalseImmortality(level, player);
            case CONVICTION_KEY -> castConviction(level, player);
            case ECHO_STEP_KEY -> castEchoStep(level, player);
            case NOBLE_VERDICT_KEY -> castNobleVerdict(level, player);
            case FALSE_ENDING_KEY -> castFalseEnding(level, player);
            case ECHOES_OF_DECEPTION_KEY -> castEchoesOfDeception(level, player);
            case ESSENCE_OF_SILVER_PRINCE_KEY -> castEssenceOfSilverPrince(level, player);
            default -> false;
        };

        if (!cast) return;
        // Success is marked inside the frame tryCast opened, before the Essence and cooldown side
        // effects that follow.
        CastHooks.markSuccess();

        // Every successful cast other than Essence of the Silver Prince raises the Essence level.
        if (!ESSENCE_OF_SILVER_PRINCE_KEY.equals(spellId)) {
            // Essence is excluded so that arming or detonating it never raises its own level.
            // syncState pushes the new level to the client straight away.
            EssenceOfSilverPrinceState.addLevel(player);
            EssenceOfSilverPrinceEvents.syncState(player);
        }
        // Tell a corrupted caster's client about the cast.
        if (player instanceof ServerPlayer sp
                && EssenceOfSilverPrinceState.getCorruption(player) > 0) {
            // The packet goes only to a ServerPlayer with corruption above zero. Its flag records
            // whether this cast was Essence itself.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp),
                    new SyncFalseRealmCastRewardPacket(ESSENCE_OF_SILVER_PRINCE_KEY.equals(spellId)));
        }

        // The stamp uses the same condition as the gate, so every spell gated above is stamped
        // here. For example, Perfect Lie cast at tick 5000 stores 5000 and is refused until
        // CooldownSpeed has counted its 1200 ticks from there.
        if (fixedCooldown > 0 && !customCooldown) {
            CompoundTag cds = tome.m_41784_().m_128469_(TAG_COOLDOWNS);
            cds.m_128356_(spellId, now);
            tome.m_41784_().m_128365_(TAG_COOLDOWNS, cds);
        }
    }

    private static boolean castFalseGod(Level level, Player player) {
        // Spell effects run only on a server level; on any other level the cast fails and nothing
        // is stamped.
        if (!(level instanceof ServerLevel server)) return false;
        // Mana is checked and drained only when the m_7500_ guard is false. When it is true, the
        // spell activates without paying.
        if (!player.m_7500_()) {
            // A one-element array lets the capability lambda report success, because locals
            // captured by a lambda must be effectively final.
            boolean[] ok = {false};
            player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
                // For example, 350 mana passes and drops to 0, while 150 mana fails and leaves the
                // pool unchanged. If the capability is absent, ok stays false and the cast fails.
                if (cap.getMana() >= FALSE_GOD_MIN_MANA) {
                    ok[0] = true;
                    cap.setMana(0); // False God drains all mana
                    ManaEvents.syncToClient(player, cap);
                }
            });
            if (!ok[0]) return false;
        }
        // Activation happens only after payment. While FalseGodState reports active, the target
        // pickers below widen their broad search box.
        FalseGodState.activate(player);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_11859_, SoundSource.PLAYERS, 1.5f, 0.6f);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_11739_, SoundSource.PLAYERS, 1.5f, 0.7f);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_12563_, SoundSource.PLAYERS, 1.0f, 1.4f);
        server.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 80, 0.6, 1.2, 0.6, 0.15);
        server.m_8767_(ParticleTypes.f_123745_, player.m_20185_(), player.m_20186_() + 0.2,
                player.m_20189_(), 40, 0.5, 0.3, 0.5, 0.05);
        return true;
    }

    private static boolean castRewriteReality(Level level, Player player) {
        // beginAwaiting takes a ServerPlayer, so other player types fail before paying. This
        // method only pays and hands control to RewriteRealityEvents; whatever follows happens
        // there.
        if (!(player instanceof ServerPlayer sp)) return false;
        // Each paying spell checks hasMana before useMana, so a pool that falls short is left
        // untouched.
        if (!ManaEvents.hasMana(player, REWRITE_REALITY_MANA_COST)) {
            return false;
        }
        ManaEvents.useMana(player, REWRITE_REALITY_MANA_COST);
        RewriteRealityEvents.beginAwaiting(sp);
        return true;
    }

    private static boolean castMirrorWorld(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        if (!ManaEvents.hasMana(player, MIRROR_WORLD_MANA_COST)) {
            return false;
        }
        ManaEvents.useMana(player, MIRROR_WORLD_MANA_COST);

        // Cursed Steel doubles the clones. Two are spawned, and the second stands one block
        // further along x than the first.
        int count = CursedSteelState.isActiveFor(player) ? 2 : 1;
        boolean spawned = false;
        for (int i = 0; i < count; i++) {
            // A null from the entity factory skips that clone. If no clone spawns at all, the cast
            // reports failure and no cooldown is stamped.
            MirrorCloneEntity clone = ModEntities.MIRROR_CLONE.get().m_20615_(server);
            if (clone == null) continue;
            // Position and yaw come from MageEntity.bodyOf(player), which can differ from the
            // player. Appearance is copied from that body only when it is itself a mirror clone.
            LivingEntity body = MageEntity.bodyOf(player);
            // Copy from the body when it is itself a mirror clone; otherwise from the player.
            if (body instanceof MirrorCloneEntity mirrorBody) {
                clone.copyFrom(mirrorBody);
            } else {
                clone.copyFrom(player);
            }
            // i == 0 places the clone on the body; i == 1 places it one block over on x.
            double offsetX = i == 0 ? 0.0 : 1.0;
            clone.m_7678_(body.m_20185_() + offsetX, body.m_20186_(), body.m_20189_(),
                    body.m_146908_(), 0f);
            server.m_7967_(clone);
            spawned = true;
        }
        if (!spawned) return false;
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.5f, 0.9f);
        server.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 1.5f, 0.8f);
        server.m_8767_(ParticleTypes.f_123760_, player.m_20185_(), player.m_20186_() + 1.0,
                player.m_20189_(), 100, 0.4, 1.0, 0.4, 0.3);
        return true;
    }

    private static boolean castArchitectsDomain(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        if (!ManaEvents.hasMana(player, ARCHITECTS_DOMAIN_MANA_COST)) {
            return false;
        }
        ManaEvents.useMana(player, ARCHITECTS_DOMAIN_MANA_COST);
        // The domain's behaviour lives in ArchitectsDomainEvents; this method only pays and starts
        // it on the server level.
        ArchitectsDomainEvents.start(server, player);
        return true;
    }

    private static boolean castPerfectLie(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        if (!ManaEvents.hasMana(player, PERFECT_LIE_MANA_COST)) {
            return false;
        }
        ManaEvents.useMana(player, PERFECT_LIE_MANA_COST);
        // Perfect Lie only sets state here. The target pickers below query PerfectLieState for a
        // fallback target when their ray finds nothing.
        PerfectLieState.arm(player);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11867_, SoundSource.PLAYERS, 1.2f, 0.9f);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0f, 1.6f);
        return true;
    }

    private static boolean castKingsAuthority(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        if (!ManaEvents.hasMana(player, KINGS_AUTHORITY_MANA_COST)) {
            return false;
        }
        ManaEvents.useMana(player, KINGS_AUTHORITY_MANA_COST);

        // Broadcast "<caster> Kneel." to every player.
        server.m_7654_().m_6846_().m_240416_(
                Component.m_237113_("<")
                        .m_7220_(player.m_5446_())
                        .m_130946_("> Kneel."),
                false);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12563_, SoundSource.PLAYERS, 1.2f, 1.6f);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11880_, SoundSource.PLAYERS, 1.5f, 1.3f);

        // The box grows by 15 blocks on every side of the caster's box, so its corners reach
        // farther than 15. The squared-distance test in the loop trims them: an entity 12 blocks
        // east and 12 north is inside the box, but 288 > 225, so it is skipped.
        AABB box = player.m_20191_().m_82400_(KINGS_AUTHORITY_RADIUS);
        for (LivingEntity le : server.m_45976_(LivingEntity.class, box)) {
            // The caster and any ally accepted by isCasterAlly are never affected.
            if (le == player || isCasterAlly(le, player)) continue;
            if (le.m_20280_(player) > KINGS_AUTHORITY_RADIUS * KINGS_AUTHORITY_RADIUS) continue;
            // Bosses get slowness and weakness for 600 ticks under named ModEffectStacking keys,
            // and KingsAuthorityEvents interrupts their casting.
            if (isBoss(le)) {
                ModEffectStacking.grant(le, "kings_authority_slowness",
                        new MobEffectInstance(MobEffects.f_19597_, KINGS_AUTHORITY_DURATION_TICKS, 1, false, true, true));
                ModEffectStacking.grant(le, "kings_authority_weakness",
                        new MobEffectInstance(MobEffects.f_19613_, KINGS_AUTHORITY_DURATION_TICKS, 1, false, true, true));
                KingsAuthorityEvents.interruptCasting(le);
            } else if (le instanceof Mob mob) {
                KingsAuthorityEvents.kneel(mob, KINGS_AUTHORITY_DURATION_TICKS);
            }
        }
        // This returns true even when nothing was in range, so the mana and cooldown are spent on
        // the broadcast alone.
        return true;
    }

    private static boolean castFalseImmortality(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        if (!ManaEvents.hasMana(player, FALSE_IMMORTALITY_MANA_COST)) {
            return false;
        }
        ManaEvents.useMana(player, FALSE_IMMORTALITY_MANA_COST);
        // FalseImmortalityEvents carries the whole effect; this method only pays and starts it on
        // the server level.
        FalseImmortalityEvents.start(server, player);
        return true;
    }

    private static boolean castConviction(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        long now = level.m_46467_();
        // Conviction refuses while already active, and checks its own end tick in ConvictionState
        // before mana, so a refused cast costs nothing.
        if (ConvictionState.isActive(player)) return false;
        if (!CooldownSpeed.isReadyByEnd(now, ConvictionState.getCooldownEnd(player),
                CONVICTION_COOLDOWN_TICKS)) return false;
        if (!ManaEvents.hasMana(player, CONVICTION_MANA_COST)) {
            return false;
        }
        ManaEvents.useMana(player, CONVICTION_MANA_COST);
        // tryCastBody never stamps Conviction, so the end tick that isReadyByEnd reads above has
        // to be kept by ConvictionState.
        ConvictionState.activate(player);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 1.2f, 0.7f);
        return true;
    }

    /**
     * Echo Step: blink along the look ray up to {@link #ECHO_STEP_RANGE} blocks, stopping
     * short of the first wall, and leave a short-lived decoy at the departure point.
     * Mobs already targeting the caster switch to the decoy.
     */
    private static boolean castEchoStep(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;

        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        // full is the ray end at maximum range. The clip below stops only at block collider shapes
        // and ignores fluids.
        Vec3 full = eye.m_82549_(look.m_82490_(ECHO_STEP_RANGE));
        BlockHitResult blockHit = level.m_45547_(
                new ClipContext(eye, full,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE, player));
        // On a block hit, the eye target is pulled 0.5 blocks back along the look ray. For
        // example, a wall 6 blocks from the eye gives a 5.5-block step, while a wall 0.4 blocks
        // away gives max(0, -0.1) = 0.
        Vec3 targetEye = (blockHit.m_6662_()
                == HitResult.Type.BLOCK)
                ? eye.m_82549_(look.m_82490_(Math.max(0.0,
                        eye.m_82554_(blockHit.m_82450_()) - 0.5))) // pull back off the wall
                : full;

        Vec3 origin = player.m_20182_();
        // The feet move by the same offset the eye would travel, so the caster lands at the same
        // height relative to the ray; when the ray ends on a floor, the feet rest on its surface.
        Vec3 dest = origin.m_82549_(targetEye.m_82546_(eye));
        if (blockHit.m_6662_() == HitResult.Type.BLOCK && blockHit.m_82434_() == Direction.UP) {
            dest = new Vec3(dest.f_82479_, Math.max(dest.f_82480_, blockHit.m_82450_().f_82480_), dest.f_82481_);
        }
        // This check runs before mana, so a zero-length or sub-block step costs nothing and simply
        // returns false.
        if (origin.m_82554_(dest) < 1.0) return false; // too short a step to spend mana on

        if (!ManaEvents.hasMana(player, ECHO_STEP_MANA_COST)) return false;
        ManaEvents.useMana(player, ECHO_STEP_MANA_COST);

        // The decoy stands where the caster stood, then the caster blinks away.
        MirrorCloneEntity decoy = ModEntities.MIRROR_CLONE.get().m_20615_(server);
        // The decoy is optional. If the factory returns null, the caster still pays and blinks,
        // just without a decoy or any retargeting.
        if (decoy != null) {
            decoy.copyFrom(player);
            decoy.m_7678_(origin.f_82479_, origin.f_82480_, origin.f_82481_,
                    player.m_146908_(), 0f);
            // makeDecoyOnly receives ECHO_STEP_DECOY_TICKS, which is 50 ticks or 2.5 seconds at 20
            // ticks per second.
            decoy.makeDecoyOnly(ECHO_STEP_DECOY_TICKS);
            // The decoy is added to the level before retargeting, so mobs are pointed at an entity
            // already present.
            server.m_7967_(decoy);
            // Mobs already targeting the caster switch to the decoy.
            for (Mob peer : server.m_45976_(
                    Mob.class,
                    player.m_20191_().m_82400_(ECHO_STEP_RETARGET_RADIUS))) {
                // Only mobs whose current target is exactly the caster switch; mobs chasing
                // anything else keep their target.
                if (peer.m_5448_() == player) {
                    peer.m_6710_(decoy);
                }
            }
        }
        // Departure sound and particles play at the origin before the move, and arrival ones play
        // at dest after it.
        server.m_6263_(null, origin.f_82479_, origin.f_82480_, origin.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.3f);
        server.m_8767_(ParticleTypes.f_123760_, origin.f_82479_, origin.f_82480_ + 1.0,
                origin.f_82481_, 40, 0.3, 0.6, 0.3, 0.3);

        // The teleport happens after the decoy search, so that search box was still centred on the
        // departure point.
        player.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
        player.m_183634_();
        server.m_6263_(null, dest.f_82479_, dest.f_82480_, dest.f_82481_,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.5f);
        server.m_8767_(ParticleTypes.f_123760_, dest.f_82479_, dest.f_82480_ + 1.0,
                dest.f_82481_, 40, 0.3, 0.6, 0.3, 0.3);
        return true;
    }

    private static boolean castNobleVerdict(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        // The target is picked before mana is checked, so looking at nothing costs nothing and
        // stamps nothing.
        LivingEntity target = getNobleVerdictTarget(player, server);
        if (target == null) return false;
        if (!ManaEvents.hasMana(player, NOBLE_VERDICT_MANA_COST)) return false;
        ManaEvents.useMana(player, NOBLE_VERDICT_MANA_COST);

        // NobleVerdictState keeps the mark, with the caster first and the target second; what the
        // mark does later happens there.
        NobleVerdictState.mark(player, target);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11867_, SoundSource.PLAYERS, 1.2f, 0.6f);
        // Particles spawn 0.3 blocks above the target's height, marking its head.
        server.m_8767_(ParticleTypes.f_123745_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() + 0.3, target.m_20189_(), 24, 0.3, 0.15, 0.3, 0.02);
        return true;
    }

    /**
     * This follows the same shape as the False Ending, Echoes of Deception and Essence pickers: a
     * broad box query, a precise segment test, then the nearest hit. Each copy is separate, so a
     * change here does not reach the others.
     */
    private static LivingEntity getNobleVerdictTarget(Player player, ServerLevel server) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(NOBLE_VERDICT_RANGE));
        // The box spans the segment from the eye to the 30-block end and grows by 1 block, or by 3
        // while False God is active. This only widens which entities are considered, since each
        // must still pass the segment test below.
        AABB box = new AABB(eye, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity le : server.m_45976_(LivingEntity.class, box)) {
            if (le == player) continue;
            // Each candidate's box, grown by 0.3, must intersect the eye-to-end segment. An entity
            // whose box edge sits 0.2 blocks beside the ray is accepted, while one 0.5 blocks away
            // is not.
            if (le.m_20191_().m_82400_(0.3).m_82371_(eye, end).isEmpty()) continue;
            // Squared distance from the eye is enough to rank candidates, so the nearest entity on
            // the ray wins over anyone standing behind it.
            double dist = le.m_20275_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            if (dist < bestDist) {
                bestDist = dist;
                best = le;
            }
        }
        // Perfect Lie is consulted only when the ray found nothing and it guarantees this cast;
        // its fallback search uses the same range.
        if (best == null && PerfectLieState.isGuaranteedThisCast()) {
            best = PerfectLieState.fallbackTarget(player, server, NOBLE_VERDICT_RANGE);
        }
        return best;
    }

    private static boolean castFalseEnding(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;

        // The target comes first and mana second, so a miss costs nothing and leaves the cooldown
        // unstamped.
        LivingEntity target = getFalseEndingTarget(player, server);
        if (target == null) return false;
        if (!ManaEvents.hasMana(player, FALSE_ENDING_MANA_COST)) return false;
        ManaEvents.useMana(player, FALSE_ENDING_MANA_COST);

        // FalseEndingEvents.arm takes the target first and the caster second, the reverse of
        // NobleVerdictState.mark.
        FalseEndingEvents.arm(target, player);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 0.5f);
        server.m_8767_(ParticleTypes.f_123746_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 20, 0.3, 0.4, 0.3, 0.02);
        return true;
    }

    /**
     * This is the same search as getNobleVerdictTarget but bounded by FALSE_ENDING_RANGE.
     */
    private static LivingEntity getFalseEndingTarget(Player player, ServerLevel server) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(FALSE_ENDING_RANGE));
        AABB box = new AABB(eye, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity le : server.m_45976_(LivingEntity.class, box)) {
            if (le == player) continue;
            if (le.m_20191_().m_82400_(0.3).m_82371_(eye, end).isEmpty()) continue;
            double dist = le.m_20275_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            if (dist < bestDist) {
                bestDist = dist;
                best = le;
            }
        }
        if (best == null && PerfectLieState.isGuaranteedThisCast()) {
            best = PerfectLieState.fallbackTarget(player, server, FALSE_ENDING_RANGE);
        }
        return best;
    }

    private static boolean castEchoesOfDeception(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;

        LivingEntity target = getEchoesOfDeceptionTarget(player, server);
        if (target == null) return false;
        if (!ManaEvents.hasMana(player, ECHOES_OF_DECEPTION_MANA_COST)) return false;
        ManaEvents.useMana(player, ECHOES_OF_DECEPTION_MANA_COST);

        // EchoesOfDeceptionState.mark also takes the target first and the caster second.
        EchoesOfDeceptionState.mark(target, player);
        server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12052_, SoundSource.PLAYERS, 1.2f, 0.7f);
        server.m_8767_(ParticleTypes.f_123771_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 24, 0.3, 0.4, 0.3, 0.02);
        return true;
    }

    /**
     * This is the same search as the other pickers but bounded by ECHOES_OF_DECEPTION_RANGE.
     */
    private static LivingEntity getEchoesOfDeceptionTarget(Player player, ServerLevel server) {
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(ECHOES_OF_DECEPTION_RANGE));
        AABB box = new AABB(eye, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity le : server.m_45976_(LivingEntity.class, box)) {
            if (le == player) continue;
            if (le.m_20191_().m_82400_(0.3).m_82371_(eye, end).isEmpty()) continue;
            double dist = le.m_20275_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            if (dist < bestDist) {
                bestDist = dist;
                best = le;
            }
        }
        if (best == null && PerfectLieState.isGuaranteedThisCast()) {
            best = PerfectLieState.fallbackTarget(player, server, ECHOES_OF_DECEPTION_RANGE);
        }
        return best;
    }

    /**
     * Essence of the Silver Prince. Two-phase cast:
     *  1. Not armed yet  — pay {@link #ESSENCE_MANA_COST} and arm the caster.
     *  2. Armed          — pick a target. Success chance is 100 / level percent: success deals
     *     2^level true damage to the target, failure adds corruption to the caster. Either
     *     outcome consumes the armed state and starts the cooldown.
     */
    private static boolean castEssenceOfSilverPrince(Level level, Player player) {
        if (!(level instanceof ServerLevel server)) return false;
        long now = level.m_46467_();
        // Essence keeps its own end tick in EssenceOfSilverPrinceState, checked against the
        // literal 36000 that getSpellCooldown also reports. While that timer runs, both arming and
        // detonation are refused.
        if (!CooldownSpeed.isReadyByEnd(now, EssenceOfSilverPrinceState.getCooldownEnd(player),
                36000)) {
            return false; // 30-minute cooldown between activations
        }

        // Arming and detonating are two separate casts of the same selected spell. Both return
        // true, so each counts as a successful cast in tryCastBody.
        if (!EssenceOfSilverPrinceState.isArmed(player)) {
            // Phase 1 — arm.
            if (!ManaEvents.hasMana(player, ESSENCE_MANA_COST)) return false;
            ManaEvents.useMana(player, ESSENCE_MANA_COST);
            EssenceOfSilverPrinceState.arm(player);
            // Syncing right after arming lets the client see the armed state before any
            // detonation.
            EssenceOfSilverPrinceEvents.syncState(player);
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 1.2f, 0.5f);
            server.m_8767_(ParticleTypes.f_123810_, player.m_20185_(), player.m_20186_() + 1.0,
                    player.m_20189_(), 30, 0.3, 0.6, 0.3, 0.05);
            return true;
        }

        // Phase 2 — detonate against a picked target.
        LivingEntity target = getEssenceTarget(player, server);
        // With no target, the armed state is kept and nothing is consumed, so the caster can aim
        // and try again.
        if (target == null) return false;

        // Chance and damage both come from this level, which tryCastBody raises after every other
        // successful native cast.
        int corruptionLevel = EssenceOfSilverPrinceState.getLevel(player);
        // For example, level 4 gives 100 / 4 = 25 percent and, on success, 2^4 = 16 damage. Level
        // 1 always succeeds, for 2 damage.
        float chancePercent = 100.0f / corruptionLevel;
        // The caster's random float is scaled by 100 and compared with the chance; a roll of 0.2
        // gives 20, which succeeds at level 4.
        boolean succeed = player.m_217043_().m_188501_() * 100.0f < chancePercent;

        if (succeed) {
            // SUCCESS — true damage on the target.
            float damage = (float) Math.pow(2, corruptionLevel);
            // The damage source is built from the server level and the caster, using
            // ModDamageSources.trueDamage.
            target.m_6469_(ModDamageSources.trueDamage(server, player), damage);
            server.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    SoundEvents.f_11863_, SoundSource.PLAYERS, 1.2f, 0.8f);
            server.m_8767_(ParticleTypes.f_123810_, target.m_20185_(),
                    target.m_20186_() + target.m_20206_() / 2.0, target.m_20189_(), 40, 0.3, 0.4, 0.3, 0.05);
        } else {
            // FAILURE — corruption falls on the caster.
            EssenceOfSilverPrinceState.addCorruption(player);
            server.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12049_, SoundSource.PLAYERS, 1.2f, 0.4f);
            server.m_8767_(ParticleTypes.f_123771_, player.m_20185_(),
                    player.m_20186_() + player.m_20206_() / 2.0, player.m_20189_(), 40, 0.3, 0.4, 0.3, 0.05);
        }

        // Either way the armed state is consumed and the cooldown starts now.
        EssenceOfSilverPrinceState.consume(player, now);
        // The client is synced after consume, so it receives the state left once the armed charge
        // is spent.
        EssenceOfSilverPrinceEvents.syncState(player);
        return true;
    }

    /** Closest entity on the look ray; falls back to Perfect Lie's target when it guarantees this cast. */
    private static LivingEntity getEssenceTarget(Player player, ServerLevel server) {
        // This is the same search as the other pickers but bounded by ESSENCE_RANGE. Because
        // detonation needs a target, Perfect Lie's fallback can turn a miss into a detonation.
        Vec3 eye = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = eye.m_82549_(look.m_82490_(ESSENCE_RANGE));
        AABB box = new AABB(eye, end).m_82400_(FalseGodState.isActive(player) ? 3.0 : 1.0);
        LivingEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (LivingEntity le : server.m_45976_(LivingEntity.class, box)) {
            if (le == player) continue;
            if (le.m_20191_().m_82400_(0.3).m_82371_(eye, end).isEmpty()) continue;
            double dist = le.m_20275_(eye.f_82479_, eye.f_82480_, eye.f_82481_);
            if (dist < bestDist) {
                bestDist = dist;
                best = le;
            }
        }
        if (best == null && PerfectLieState.isGuaranteedThisCast()) {
            best = PerfectLieState.fallbackTarget(player, server, ESSENCE_RANGE);
        }
        return best;
    }

    private static boolean isBoss(LivingEntity le) {
        // King's Authority treats as bosses the four vanilla boss types named here plus any entity
        // implementing IGoldsWandsBoss.
        return le instanceof WitherBoss
                || le instanceof ElderGuardian
                || le instanceof Warden
                || le instanceof EnderDragon
                || le instanceof IGoldsWandsBoss;
    }

    private static boolean isCasterAlly(LivingEntity le, Player player) {
        // An entity counts as an ally in three cases: GolemUtil reports the caster as its owner,
        // it is a TamableAnimal tied to the caster by both checks, or it is a mirror clone whose
        // owner UUID equals the caster's.
        if (GolemUtil.getOwner(le) == player) return true;
        if (le instanceof TamableAnimal tamed && tamed.m_21824_()
                && tamed.m_269323_() == player) return true;
        // The UUID comparison starts from the player, so a clone with a null owner UUID simply
        // does not match.
        if (le instanceof MirrorCloneEntity clone && player.m_20148_().equals(clone.getOwnerUUID())) return true;
        return false;
    }

    /* ==================== Tooltip ==================== */

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The tooltip reads the same learned list and selected index as casting, so the
        // highlighted line is the spell tryCast would fire.
        List<String> spells = getLearnedSpells(stack);

        if (spells.isEmpty()) {
            tooltip.add(Component.m_237115_("item.goldswands.tome_of_false_realms.empty")
                    .m_130948_(HEADER_STYLE));
        } else {
            // An out-of-range index highlights nothing, and every entry then uses ENTRY_STYLE.
            int selected = getSelectedSpellIndex(stack);
            tooltip.add(Component.m_237115_("item.goldswands.tome_of_false_realms.spells_header")
                    .m_130948_(HEADER_STYLE));

            for (int i = 0; i < spells.size(); i++) {
                // Names resolve in order: BlankSpellUtil first, then the item registry by key,
                // then the raw key text. An unregistered key therefore still shows something.
                Component blank = BlankSpellUtil.resolveName(spells.get(i));
                Component name;
                if (blank != null) {
                    name = blank;
                } else {
                    ResourceLocation rl = ResourceLocation.m_135820_(spells.get(i));
                    // rl is null-checked before the registry lookup. If either step gives nothing,
                    // the raw key string is shown instead.
                    Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
                    name = item != null ? item.m_41466_() : Component.m_237113_(spells.get(i));
                }
                // The selected line is yellow with a "» " prefix. Others use ENTRY_STYLE with two
                // spaces, so the names stay aligned.
                Style style = (i == selected) ? Style.f_131099_.m_131140_(ChatFormatting.YELLOW) : ENTRY_STYLE;
                tooltip.add((i == selected ? Component.m_237113_("» ").m_7220_(name) : Component.m_237113_("  ").m_7220_(name))
                        .m_130948_(style));
            }
        }
    }
}
