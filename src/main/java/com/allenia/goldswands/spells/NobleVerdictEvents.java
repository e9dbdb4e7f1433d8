package com.allenia.goldswands.spells;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Listens for {@link LivingHurtEvent} and boosts player-caused hits against the
 * eligible (marked) target captured at the start of the cast.
 *
 * <p>The eligible target is resolved via
 * {@link NobleVerdictState#beginCast(Player, String)}, which stores the UUID
 * in a transient static field.  The first matching hit consumes a charge and
 * clears that field, so only one hit per cast receives the bonus.</p>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class NobleVerdictEvents {

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        UUID eligible = NobleVerdictState.eligibleTargetThisCast();
        if (eligible == null) return;

        if (!(event.getSource().m_7639_() instanceof Player player)) return;

        if (!event.getEntity().m_20148_().equals(eligible)) return;

        event.setAmount(event.getAmount() * (1.0f + NobleVerdictState.BONUS_PER_HIT));
        NobleVerdictState.consumeCharge(player);
    }
}
