/*
 * Handles each living death on the server and turns a player's butterfly kill into gossip among
 * nearby hermits. Kill credit comes from SpellKillCredit.killerOf, so deaths with no credited
 * player are ignored. Each hermit that qualifies records the gossip against the player's UUID and
 * is sent entity event 13.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.spells.SpellKillCredit;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * When a player kills a butterfly (other than a Mothera), every living hermit
 * villager nearby that can see the butterfly gains minor-negative gossip about
 * that player.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class HermitButterflyGossipEvents {

    // Radius around the butterfly in which hermits can witness the kill.
    private static final double WITNESS_RADIUS = 16.0D;

    // Minor-negative gossip added per kill.
    private static final int GOSSIP_PER_KILL = 25;

    private HermitButterflyGossipEvents() {
    }

    @SubscribeEvent
    public static void onButterflyKilled(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ButterflyEntity butterfly)) return;
        // Motheras are excluded.
        if (butterfly instanceof MotheraEntity) return;
        if (!(butterfly.m_9236_() instanceof ServerLevel level)) return;
        Player player = SpellKillCredit.killerOf(event);
        if (player == null) return;

        // Each witnessing hermit records the gossip and shows the angry-villager effect.
        AABB area = butterfly.m_20191_().m_82400_(WITNESS_RADIUS);
        // A witness must be alive, have the HERMIT profession, and pass m_142582_ toward the
        // butterfly. The search box is the butterfly's bounding box grown by 16 on every side. The
        // amount is not split between witnesses: two witnessing hermits each gain 25.
        for (Villager hermit : level.m_6443_(Villager.class, area,
                v -> v.m_6084_()
                        && v.m_7141_().m_35571_() == ModVillagerProfessions.HERMIT.get()
                        && v.m_142582_(butterfly))) {
            hermit.m_35517_().m_26191_(player.m_20148_(),
                    GossipType.MINOR_NEGATIVE,
                    GOSSIP_PER_KILL);
            level.m_7605_(hermit, (byte) 13);
        }
    }
}
