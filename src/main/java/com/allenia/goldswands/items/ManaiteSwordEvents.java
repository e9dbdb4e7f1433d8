/*
 * Turns critical hits with manaite swords into damage paid for in mana, in two steps.
 * onCriticalHit reserves an amount per player, keyed by UUID. onLivingHurt takes that entry, and
 * only when the same player hurts the same target on the same game tick does it spend the mana and
 * replace the hit's damage with it. The shared map holds at most one pending crit per player.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class ManaiteSwordEvents {

    /**
     * Most mana a crit with a plain manaite sword can spend and deal.
     */
    public static final int MAX_CRIT_MANA_DAMAGE = 15;

    public static final int MAX_CRIT_MANA_DAMAGE_REFINED = 25;

    /**
     * A new crit overwrites an older entry, and an unmatched entry stays until that player next
     * causes a hurt event.
     */
    private static final Map<UUID, PendingCrit> PENDING_MANA_CRITS = new HashMap<>();

    private record PendingCrit(int amount, int targetId, long tick) {}

    /**
     * Refined is tested first, so a refined sword gets 25 even if it is also a ManaiteSwordItem;
     * -1 marks any other item.
     */
    private static int critCapFor(Item item) {
        if (item instanceof RefinedManaiteSwordItem) return MAX_CRIT_MANA_DAMAGE_REFINED;
        if (item instanceof ManaiteSwordItem) return MAX_CRIT_MANA_DAMAGE;
        return -1;
    }

    @SubscribeEvent
    public static void onCriticalHit(CriticalHitEvent event) {
        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        int critCap = critCapFor(player.m_21205_().m_41720_());
        if (critCap < 0) return;
        // Proceeds only when the damage modifier is above 1.0.
        if (event.getDamageModifier() <= 1.0f) return;

        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            // Takes the lowest of current mana, the cap and the target's m_21223_ rounded up: 40
            // mana, a cap of 15 and a target at 6.5 give 7.
            int amount = Math.min(cap.getMana(), critCap);
            Entity targetEntity = event.getTarget();
            if (targetEntity instanceof LivingEntity target) {
                amount = Math.min(amount, (int) Math.ceil(target.m_21223_()));
            }
            // No mana, or a target value of 0, queues nothing.
            if (amount <= 0) return;
            // The target id and the world's game time tie the entry to this exact hit.
            PENDING_MANA_CRITS.put(player.m_20148_(), new PendingCrit(
                    amount, event.getTarget().m_19879_(), player.m_9236_().m_46467_()));
        });
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        if (!(event.getSource().m_7639_() instanceof Player player)) return;
        // Removed on every hurt event this player causes, so an entry that does not match is
        // thrown away rather than kept for a later hit.
        PendingCrit pendingCrit = PENDING_MANA_CRITS.remove(player.m_20148_());
        Integer amount = (pendingCrit != null
                && pendingCrit.targetId() == event.getEntity().m_19879_()
                && pendingCrit.tick() == player.m_9236_().m_46467_())
                ? pendingCrit.amount() : null;
        if (amount == null) return;

        // Mana is spent only once the hit is confirmed, so a crit that never lands costs nothing.
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            cap.setMana(cap.getMana() - amount);
            cap.setRegenDelay(120);
            cap.setRegenTick(0);
            ManaEvents.syncToClient(player, cap);
        });
        // Replaces the incoming damage instead of adding to it: a crit that would deal 9 now deals
        // the reserved 7.
        event.setAmount(amount);
    }
}
