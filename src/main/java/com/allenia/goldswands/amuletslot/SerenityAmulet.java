/*
 * Records combat hits per player from attack events and uses them to decide whether the cost
 * division applies. onAttack writes hits into COMBAT and inCombat reads them back. previewCharge
 * and commitCharge both go through applies, which requires the worn amulet and no recent combat.
 * Only commitCharge updates REMAINDER, so display code should use previewCharge.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Divides spell costs by {@link #COST_DIVISOR} — but only while you are out of combat (you
 * have not hit, or been hit by, a living entity recently). Entering combat cancels the
 * reduction, and it only returns after the full combat window passes. A per-caster
 * remainder accumulator keeps the reduction exact on average instead of rounding it away.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SerenityAmulet {

    private static final int COST_DIVISOR = 10;

    /** Out of combat for this long (~2 minutes) before the reduction comes back. */
    private static final int COMBAT_TICKS = 2400;

    /**
     * Leftover part of each wearer's divided cost, keyed by player UUID; after a commit it always
     * lies in 0 to COST_DIVISOR - 1.
     */
    private static final Map<UUID, Integer> REMAINDER = new HashMap<>();
    /** {lastTick, previousTick} of combat hits per player, for the exit timer. */
    private static final Map<UUID, long[]> COMBAT = new HashMap<>();

    private SerenityAmulet() {
    }

    private static boolean inCombat(Player player) {
        long[] ticks = COMBAT.get(player.m_20148_());
        if (ticks == null) {
            return false;
        }
        long now = player.m_9236_().m_46467_();
        // During the tick of the newest hit, the hit before it is checked instead, so a first-ever
        // hit only blocks the reduction from the next tick on; -1 means no such hit. E.g. with the
        // last hit at tick 1000, tick 3399 is still in combat and tick 3400 is not.
        long last = (ticks[0] == now) ? ticks[1] : ticks[0];
        return last >= 0 && now - last < COMBAT_TICKS;
    }

    private static boolean applies(Player player) {
        return !player.m_9236_().f_46443_
                && AmuletSlot.isWearing(player, ModItems.SERENITY_AMULET.get())
                && !inCombat(player);
    }

    /** Read-only projection of what {@link #commitCharge} would return, without touching the
     *  accumulator — for display that must not simulate a cast and spend the carried remainder. */
    public static int previewCharge(Player player, int amount) {
        if (!applies(player)) {
            return amount;
        }
        int carried = REMAINDER.getOrDefault(player.m_20148_(), 0);
        return (carried + amount) / COST_DIVISOR;
    }

    /**
     * Commit the charge for this cast: accumulates the fractional remainder and returns the
     * whole units that fall out. Call once per cast.
     */
    public static int commitCharge(Player player, int amount) {
        if (!applies(player)) {
            return amount;
        }
        int carried = REMAINDER.getOrDefault(player.m_20148_(), 0);
        // Example: carried 5 plus amount 27 gives a total of 32, so 3 is returned and 2 is kept
        // for the next cast, making costs one tenth on average.
        int total = carried + amount;
        REMAINDER.put(player.m_20148_(), total % COST_DIVISOR);
        return total / COST_DIVISOR;
    }

    private static void markCombat(ServerPlayer player) {
        long now = player.m_9236_().m_46467_();
        // Both slots start at -1 so that inCombat treats an unset slot as no hit.
        long[] ticks = COMBAT.computeIfAbsent(player.m_20148_(), id -> new long[]{-1, -1});
        if (ticks[0] == now) {
            return; // several hits in one tick count as one entry into combat
        }
        // The last hit moves into the previous slot before now is recorded, which gives inCombat
        // both values.
        ticks[1] = ticks[0];
        ticks[0] = now;
    }

    /** Also receives canceled attacks, so those still count as combat. */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onAttack(LivingAttackEvent event) {
        // Because canceled events are received too, an attack canceled by another listener, such
        // as WaterBreathingAmulet's, still starts combat.
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) {
            return;
        }
        DamageSource source = event.getSource();
        // The attacking player behind this damage, as resolved by SpellKillCredit.
        ServerPlayer attacker = SpellKillCredit.attackerOf(source);
        // Skipped when the resolved attacker is the victim itself, so self-damage never marks
        // combat.
        if (attacker != null && attacker != victim) {
            markCombat(attacker); // hitting something enters combat
        }
        // Fake players are never marked as victims, and only hits whose m_7639_ entity is a
        // different living entity count.
        if (victim instanceof ServerPlayer player && !(victim instanceof FakePlayer)) {
            if (source.m_7639_() instanceof LivingEntity living && living != victim) {
                markCombat(player); // getting hit enters combat
            }
        }
    }
}
