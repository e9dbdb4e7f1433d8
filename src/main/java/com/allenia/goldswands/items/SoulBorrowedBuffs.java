package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.ConvictionState;
import com.allenia.goldswands.spells.EssenceOfSilverPrinceState;
import com.allenia.goldswands.spells.LongQuietState;
import com.allenia.goldswands.spells.PerfectLieState;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Soul inheritance: when a soul is devoured, the victim's spell-borrowed buffs
 * and soul-tethered gifts are captured as a snapshot and passed to the absorber.
 *
 * <p>Flag and stack buffs are stored under {@code GoldswandsBorrowedBuffs} in the
 * absorber's {@code PlayerPersisted} data. Architect's Domain is re-granted as a
 * borrowed variant, and Cloud Walk and Architect's Domain are re-asserted on login.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SoulBorrowedBuffs {
    // Borrowed-buff keys.
    public static final String STATIC_SHOCK = "static_shock";
    public static final String ELECTRO_FORCE = "electro_force";
    public static final String CLOUD_WALK = "cloud_walk";
    public static final String SOAKED_SPRINT = "soaked_sprint";
    public static final String LIFE_STEAL = "life_steal";
    public static final String LONG_QUIET = "long_quiet";
    public static final String CONVICTION = "conviction";

    private static final String ARCHITECTS_DOMAIN = "architects_domain";
    private static final String HELD_SOUL = "held_soul";
    private static final String STATIC_SPRINGS_LEVEL = "static_springs_level";
    private static final String ESSENCE_LEVEL = "essence_level";
    private static final String PERFECT_LIE = "perfect_lie";
    private static final String EXTRA_HEARTS = "extra_hearts";

    private static final String TAG = "GoldswandsBorrowedBuffs";
    // Soul id recorded when the absorbed soul was a player's.
    private static final String PLAYER_SOUL = "minecraft:player";

    private SoulBorrowedBuffs() {
    }

    public static boolean has(Player player, String key) {
        return borrowed(player).m_128471_(key);
    }

    public static int stacks(Player player, String key) {
        return borrowed(player).m_128451_(key);
    }

    /** Captures the victim's active and borrowed buffs as an NBT snapshot. */
    public static CompoundTag capture(Player victim, long now) {
        // Buffs the victim itself still holds as borrowed are carried forward too.
        CompoundTag chained = borrowed(victim);

        CompoundTag out = new CompoundTag();
        flag(out, STATIC_SHOCK, StaticShockEvents.isActive(victim, now) || chained.m_128471_(STATIC_SHOCK));
        flag(out, ELECTRO_FORCE, ElectroForceEvents.isActive(victim, now) || chained.m_128471_(ELECTRO_FORCE));
        flag(out, CLOUD_WALK, CloudWalkEvents.isActive(victim, now) || chained.m_128471_(CLOUD_WALK));
        flag(out, SOAKED_SPRINT, SoakedSprintEvents.isActive(victim, now) || chained.m_128471_(SOAKED_SPRINT));
        flag(out, LIFE_STEAL, LifeStealEvents.isActive(victim, now) || chained.m_128471_(LIFE_STEAL));
        // Stacking buffs carry their combined total forward — the victim's own
        // stacks plus any still borrowed.
        count(out, LONG_QUIET, LongQuietState.getStacks(victim) + chained.m_128451_(LONG_QUIET));
        count(out, CONVICTION, (ConvictionState.isActive(victim) ? ConvictionState.getStacks(victim) : 0) + chained.m_128451_(CONVICTION));

        CompoundTag domain = ArchitectsDomainEvents.snapshotCircle(victim, now);
        if (domain != null) {
            out.m_128365_(ARCHITECTS_DOMAIN, domain);
        }
        // A player soul isn't passed on as-is; fall back to the soul the victim
        // inherited, keeping the soul chain alive across devours.
        String soul = SoulAbsorptionEvents.getAbsorbed(victim);
        if (soul == null || PLAYER_SOUL.equals(soul)) {
            soul = SoulAbsorptionEvents.getInheritedSoul(victim);
        }
        if (soul != null) {
            out.m_128359_(HELD_SOUL, soul);
        }
        if (StaticSpringsEvents.isArmed(victim)) {
            count(out, STATIC_SPRINGS_LEVEL, StaticSpringsEvents.getLevel(victim));
        }
        if (EssenceOfSilverPrinceState.isArmed(victim)) {
            count(out, ESSENCE_LEVEL, EssenceOfSilverPrinceState.getLevel(victim));
        }
        flag(out, PERFECT_LIE, PerfectLieState.isArmed(victim));
        // Pass along only the *surplus* absorption above the vanilla effect's 4-HP tiers —
        // the effect's own hearts stay with the victim, so the absorber gains just these.
        MobEffectInstance absorption = victim.m_21124_(MobEffects.f_19617_);
        float effectAbsorption = absorption != null ? (absorption.m_19564_() + 1) * 4.0f : 0.0f;
        float surplus = victim.m_6103_() - effectAbsorption;
        if (surplus > 0.0f) {
            out.m_128350_(EXTRA_HEARTS, surplus);
        }
        return out;
    }

    /** Inherits a devoured victim's {@link #capture snapshot} onto the absorber. */
    public static void grantTo(Player absorber, CompoundTag out) {
        CompoundTag borrowed = new CompoundTag();
        for (String key : new String[]{STATIC_SHOCK, ELECTRO_FORCE, CLOUD_WALK, SOAKED_SPRINT, LIFE_STEAL}) {
            flag(borrowed, key, out.m_128471_(key));
        }
        count(borrowed, LONG_QUIET, out.m_128451_(LONG_QUIET));
        count(borrowed, CONVICTION, out.m_128451_(CONVICTION));
        if (out.m_128441_(ARCHITECTS_DOMAIN) && absorber instanceof ServerPlayer sp) {
            CompoundTag circle = out.m_128469_(ARCHITECTS_DOMAIN);
            borrowed.m_128365_(ARCHITECTS_DOMAIN, circle);
            ArchitectsDomainEvents.grantBorrowed(sp, circle);
        }
        save(absorber, borrowed);

        if (out.m_128441_(HELD_SOUL)) {
            SoulAbsorptionEvents.inheritSoul(absorber, out.m_128461_(HELD_SOUL));
        }
        if (borrowed.m_128471_(CLOUD_WALK)) {
            CloudWalkEvents.syncBorrowed(absorber);
        }
        // Static Springs charge carried over from the victim.
        StaticSpringsEvents.inheritCharge(absorber, out.m_128451_(STATIC_SPRINGS_LEVEL));
        // Essence of the Silver Prince level carried over from the victim.
        if (out.m_128451_(ESSENCE_LEVEL) > 0) {
            EssenceOfSilverPrinceState.inheritLevel(absorber, out.m_128451_(ESSENCE_LEVEL));
            EssenceOfSilverPrinceEvents.syncState(absorber);
        }
        // Re-arm a borrowed Perfect Lie on the absorber.
        if (out.m_128471_(PERFECT_LIE)) {
            PerfectLieState.arm(absorber);
        }
        // Inherit the victim's surplus absorption hearts on top of what the absorber has.
        if (out.m_128441_(EXTRA_HEARTS)) {
            absorber.m_7911_(absorber.m_6103_() + out.m_128457_(EXTRA_HEARTS));
        }
    }

    /** Strips borrowed buffs when a Soul Borrowed inheritance lapses. */
    public static void release(Player player) {
        CompoundTag borrowed = borrowed(player);
        player.getPersistentData().m_128469_("PlayerPersisted").m_128473_(TAG);
        SoulAbsorptionEvents.releaseInheritedSoul(player);
        if (borrowed.m_128471_(CLOUD_WALK)) {
            CloudWalkEvents.syncBorrowed(player);
        }
        if (borrowed.m_128471_(STATIC_SHOCK)) {
            StaticShockEvents.releaseBorrowed(player);
        }
        if (borrowed.m_128441_(ARCHITECTS_DOMAIN)) {
            ArchitectsDomainEvents.releaseBorrowed(player.m_20148_());
        }
    }

    // ==================== Login ====================

    /**
     * Re-asserts borrowed gifts on login: Cloud Walk re-syncs the client's
     * flag and Architect's Domain is granted again.
     */
    @SubscribeEvent
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        CompoundTag borrowed = borrowed(sp);
        if (borrowed.m_128471_(CLOUD_WALK)) {
            CloudWalkEvents.syncBorrowed(sp);
        }
        if (borrowed.m_128441_(ARCHITECTS_DOMAIN)) {
            ArchitectsDomainEvents.grantBorrowed(sp, borrowed.m_128469_(ARCHITECTS_DOMAIN));
        }
    }

    // ==================== NBT helpers ====================

    private static CompoundTag borrowed(Player player) {
        return player.getPersistentData().m_128469_("PlayerPersisted").m_128469_(TAG);
    }

    private static void save(Player player, CompoundTag borrowed) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        persisted.m_128365_(TAG, borrowed);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
    }

    private static void flag(CompoundTag tag, String key, boolean value) {
        if (value) tag.m_128379_(key, true);
    }

    private static void count(CompoundTag tag, String key, int value) {
        if (value > 0) tag.m_128405_(key, value);
    }
}
