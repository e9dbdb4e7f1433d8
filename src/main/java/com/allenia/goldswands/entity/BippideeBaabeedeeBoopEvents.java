/*
 * On the server, listens for deaths and turns a player's kill of a BaabeeKind entity into one
 * criterion of a single advancement. The killer is found through SpellKillCredit, and keyOf maps
 * the dead entity's kind to the criterion name.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.spells.SpellKillCredit;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * "Bippidee, Baabeedee, BOOP!": each kind of Baabee a player kills awards its criterion of the
 * advancement.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class BippideeBaabeedeeBoopEvents
{
    private static final String ADVANCEMENT = "bippidee_baabeedee_boop";

    private BippideeBaabeedeeBoopEvents() {}

    @SubscribeEvent
    public static void onBaabeeKilled(LivingDeathEvent event)
    {
        if (!(event.getEntity() instanceof BaabeeKind) || event.getEntity().m_9236_().f_46443_)
        {
            return;
        }
        // Deaths with no player credited award nothing.
        if (!(SpellKillCredit.killerOf(event) instanceof ServerPlayer player))
        {
            return;
        }
        String key = keyOf(event.getEntity());
        if (key != null)
        {
            ModAdvancements.award(player, ADVANCEMENT, key);
        }
    }

    /** One stable key per creature kind; null for kinds that aren't tracked. */
    private static String keyOf(LivingEntity entity)
    {
        // Specific kinds are checked before BaabeeEntity; coloured Baabees get one key per colour.
        if (entity instanceof BaaGuardEntity) return "baa_guard";
        if (entity instanceof BaabeeLarvaEntity) return "baabee_larva";
        if (entity instanceof QueenBaabeeEntity) return "queen_baabee";
        if (entity instanceof BaabeeEntity baabee) return "baabee_" + baabee.getColor().m_41065_();
        // Any other BaabeeKind award nothing.
        return null;
    }
}
