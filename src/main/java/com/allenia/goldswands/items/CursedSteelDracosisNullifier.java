/*
 * Keeps a per-player nullified flag by scanning on a fixed server-tick interval, using a weak set
 * of loaded soul-bound bosses that join and leave events maintain. isNullified only reads that
 * flag; CursedSteelArmorEvents and the fragment challenge both depend on it. The scan also sends a
 * taunt when a player enters the nullified state and awards proximity advancements. Separate
 * helpers add up the armor points and toughness of worn Cursed Steel pieces for other callers.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.DracosisBossEntity;
import com.allenia.goldswands.entity.IDracosisSoulBound;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Nullifies the Cursed Steel set bonus while a full-set wearer is near a loaded soul-bound boss.
 * <p>
 * Every {@link #SCAN_INTERVAL_TICKS} server ticks, each non-spectator player wearing the full set
 * is checked against the loaded {@link IDracosisSoulBound} bosses: within {@link #NULLIFY_RADIUS}
 * blocks in the same dimension, or inside the boss's arena or domain. A player who becomes
 * nullified gets a rate-limited taunt broadcast in chat, and nullified players are awarded the
 * related advancements.
 *
 * @see com.allenia.goldswands.items.CursedSteelArmorEvents CursedSteelArmorEvents for where the set bonuses consult this flag
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class CursedSteelDracosisNullifier {

    /** Distance (blocks) within which a full-set wearer is nullified. */
    public static final double NULLIFY_RADIUS = 256.0D;

    /** Server ticks between presence scans. */
    private static final int SCAN_INTERVAL_TICKS = 10;

    /** Player UUIDs currently nullified. Kept up to date by the scan so hooks don't search. */
    private static final Set<UUID> NULLIFIED = new HashSet<>();

    /**
     * The taunt ({@code chat.goldswands.dracosis_taunt}) is broadcast when a player becomes
     * nullified, at most once per player per cooldown. 5 minutes.
     */
    private static final int TAUNT_MESSAGE_COOLDOWN_TICKS = 20 * 60 * 5;
    /**
     * Maps a player UUID to the server tick value when that player's taunt was last sent; the scan
     * compares against this for the cooldown.
     */
    private static final Map<UUID, Integer> LAST_TAUNT_MESSAGE = new HashMap<>();

    /** Loaded soul-bound bosses, tracked so the scan doesn't search the world. */
    private static final Set<LivingEntity> LOADED_BOSSES =
            java.util.Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * One counter shared across all levels, so a scan covers every dimension at once on every
     * SCAN_INTERVAL_TICKS-th tick.
     */
    private static int tickCounter = 0;

    private CursedSteelDracosisNullifier() {}

    /**
     * Whether the set bonus is currently nullified for this player. A set lookup against the
     * state kept by {@link #onServerTick}.
     */
    public static boolean isNullified(Player player) {
        // Only reads state; no boss search happens here.
        return NULLIFIED.contains(player.m_20148_());
    }

    /** Whether the attacker or the direct source of this damage is a soul-bound boss. */
    public static boolean isFromSoulBoundBoss(DamageSource source) {
        return source.m_7639_() instanceof IDracosisSoulBound
                || source.m_7640_() instanceof IDracosisSoulBound;
    }

    // ===== Boss tracking =====

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) return;
        // A boss must both implement IDracosisSoulBound and be a LivingEntity. This guarantees the
        // later cast in isNearSoulBoundBoss holds.
        if (event.getEntity() instanceof IDracosisSoulBound && event.getEntity() instanceof LivingEntity boss) {
            LOADED_BOSSES.add(boss);
        }
    }

    @SubscribeEvent
    public static void onEntityLeave(EntityLeaveLevelEvent event) {
        // Removing an entity that was never added does nothing, so non-boss entities need no
        // filter.
        if (event.getEntity() instanceof LivingEntity living) LOADED_BOSSES.remove(living);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Pre-increment means ticks 1 to 9 return, and the 10th resets the counter and scans.
        if (++tickCounter < SCAN_INTERVAL_TICKS) return;
        tickCounter = 0;

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;

        for (ServerLevel level : server.m_129785_()) {
            for (ServerPlayer player : level.m_6907_()) {
                boolean wearing = com.allenia.goldswands.items.CursedSteelArmorEvents.hasFullSet(player)
                        && !player.m_5833_(); // spectators are never nullified
                // The short-circuit skips the boss search for players not wearing the set.
                boolean nullifying = wearing && isNearSoulBoundBoss(player);
                boolean wasNullified = NULLIFIED.contains(player.m_20148_());

                // Only the transition into the nullified state can send a taunt; staying nullified
                // sends nothing.
                if (nullifying && !wasNullified) {
                    NULLIFIED.add(player.m_20148_());

                    int tick = server.m_129921_();
                    Integer lastMessage = LAST_TAUNT_MESSAGE.get(player.m_20148_());
                    // With the 6000-tick cooldown, a last taunt at tick 1000 blocks a new one at
                    // 6999 and allows one at 7000.
                    if (lastMessage == null || tick - lastMessage >= TAUNT_MESSAGE_COOLDOWN_TICKS) {
                        LAST_TAUNT_MESSAGE.put(player.m_20148_(), tick);
                        // The translatable taunt key takes the player's name component as its
                        // argument and is coloured dark purple.
                        server.m_6846_().m_240416_(
                                Component.m_237110_("chat.goldswands.dracosis_taunt", player.m_5446_())
                                        .m_130940_(ChatFormatting.DARK_PURPLE),
                                false // chat, not the action bar
                        );
                    }
                } else if (!nullifying && wasNullified) {
                    // Leaving nullified sends no message, and the taunt timestamp is kept so the
                    // cooldown still applies on re-entry.
                    NULLIFIED.remove(player.m_20148_());
                }

                // Advancements for being near a soul-bound boss (false) or Dracosis himself (true)
                // while wearing the full set
                if (wearing) {
                    // These advancements depend only on wearing the set near a boss of each kind,
                    // not on the nullified transition, so they are tried on every scan.
                    if (isNearSoulBoundBoss(player, false)) {
                        ModAdvancements.awardOnce(player, "feel_dracosiss_taunt", "taunted");
                    }
                    if (isNearSoulBoundBoss(player, true)) {
                        ModAdvancements.awardOnce(player, "death_wish", "fought");
                    }
                }
            }
        }

        // Drop nullified players who are no longer online
        NULLIFIED.removeIf(id -> server.m_6846_().m_11259_(id) == null);
    }

    /** True if any loaded soul-bound boss, Dracosis or not, is in range of the player. */
    private static boolean isNearSoulBoundBoss(Player player) {
        // The two passes together cover every soul-bound boss, since the boolean parameter splits
        // them into Dracosis and non-Dracosis.
        return isNearSoulBoundBoss(player, false) || isNearSoulBoundBoss(player, true);
    }

    /**
     * True if a loaded, alive soul-bound boss in the player's dimension is within
     * {@link #NULLIFY_RADIUS} blocks or has the player inside its arena or domain. When
     * {@code dracosis} is set only {@link DracosisBossEntity} instances are considered, otherwise
     * only other soul-bound bosses. Lineup dummies are skipped.
     */
    private static boolean isNearSoulBoundBoss(Player player, boolean dracosis) {
        // Squared distances avoid a square root; 256 squared is 65536.
        double maxDistSqr = NULLIFY_RADIUS * NULLIFY_RADIUS;
        for (LivingEntity account : LOADED_BOSSES) {
            // Dead bosses and bosses in another level are skipped by comparing level references.
            if (!account.m_6084_() || account.m_9236_() != player.m_9236_()) continue;
            boolean isDracosis = account instanceof DracosisBossEntity;
            // Selects either Dracosis instances or the other soul-bound bosses, depending on the
            // parameter.
            if (isDracosis != dracosis) continue;
            // Lineup dummies never count
            if (account instanceof DracosisBossEntity boss && boss.isLineupDummy()) continue;
            // Either being within range or being inside the boss's arena or domain is enough. The
            // first matching boss ends the loop.
            if (account.m_20280_(player) <= maxDistSqr || ((IDracosisSoulBound) account).isInArenaOrDomain(player)) return true;
        }
        return false;
    }

    /** Sum of vanilla armor points from all Cursed Steel pieces the entity wears. */
    public static int cursedSteelDefense(@Nullable Entity entity) {
        // A null or non-living entity fails the instanceof pattern and gives 0.
        if (!(entity instanceof LivingEntity living)) return 0;
        int defense = 0;
        for (ItemStack stack : living.m_6168_()) {
            // Only armor whose material is the CursedSteelArmorMaterial singleton counts; other
            // armor adds nothing. For example, pieces of 3 and 8 points sum to 11.
            if (stack.m_41720_() instanceof ArmorItem armor
                    && armor.m_40401_() == CursedSteelArmorMaterial.INSTANCE) {
                defense += armor.m_40404_();
            }
        }
        return defense;
    }

    /** Sum of vanilla toughness from all worn Cursed Steel pieces. See {@link #cursedSteelDefense}. */
    public static float cursedSteelToughness(@Nullable Entity entity) {
        // Follows the same rules as cursedSteelDefense, but adds up the float toughness instead.
        if (!(entity instanceof LivingEntity living)) return 0.0F;
        float tough = 0.0F;
        for (ItemStack stack : living.m_6168_()) {
            if (stack.m_41720_() instanceof ArmorItem armor
                    && armor.m_40401_() == CursedSteelArmorMaterial.INSTANCE) {
                tough += armor.m_40405_();
            }
        }
        return tough;
    }
}
