/*
 * Listens for living deaths and, when a butterfly other than a bigger-fly dies on the server with
 * a ServerPlayer credited as its killer, awards that player the youre_a_monster criterion named by
 * the butterfly's variant key.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.spells.SpellKillCredit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Advancement: You're a Monster. A player killing a butterfly earns the
 *  criterion of {@code youre_a_monster} for that butterfly's variant. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class YoureAMonsterEvents {
    private YoureAMonsterEvents() {}

    @SubscribeEvent
    public static void onButterflyKilled(LivingDeathEvent event) {
        // The pattern match filters and binds in one step, and the level check drops client-side
        // deaths, where no ServerPlayer killer exists.
        if (!(event.getEntity() instanceof ButterflyEntity butterfly) || butterfly.m_9236_().f_46443_) return;
        // Bigger-flies don't count.
        if (butterfly instanceof BiggerflyEntity) return;
        // Only kills credited to a player count.
        if (!(SpellKillCredit.killerOf(event) instanceof ServerPlayer player)) return;
        // The criterion name comes from ButterflyVariants.keyOf, so each variant counts as its own
        // criterion.
        ModAdvancements.award(player, "youre_a_monster", ButterflyVariants.keyOf(butterfly.getVariant()));
    }
}
