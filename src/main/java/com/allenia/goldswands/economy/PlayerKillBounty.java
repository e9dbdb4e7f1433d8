/*
 * Moves a quarter of a dead player's balance to the player who killed them, and only while the
 * economy is enabled. It runs at LOWEST priority and does nothing if another handler cancelled the
 * death. The killer is whatever SpellKillCredit.killerOf reports, and fake players, non-player
 * killers and self-kills take nothing.
 */
package com.allenia.goldswands.economy;

import com.allenia.goldswands.spells.SpellKillCredit;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Player-kills-player steal. When another player kills someone, takes a quarter of the
 * victim's balance. Skipped while the {@link GameRules#f_46133_} rule is on.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class PlayerKillBounty {

    private PlayerKillBounty() {}

    /** Victims with a balance below this lose nothing. */
    private static final long MIN_BALANCE = Money.fromDollars(100.0);

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled()) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        MinecraftServer server = victim.f_8924_;
        if (!ServerEcoState.isEnabled(server)) return;
        if (victim.m_9236_().m_46469_().m_46207_(GameRules.f_46133_)) return;

        Player killer = SpellKillCredit.killerOf(event);
        if (!(killer instanceof ServerPlayer k) || killer instanceof FakePlayer || killer == victim) return;

        long balance = EcoBalances.get(server, victim.m_20148_());
        // The comparison is strict, so a balance of exactly 10000 cents still pays out.
        if (balance < MIN_BALANCE) return;
        // Integer division truncates: 15003 cents yields a cut of 3750.
        long cut = balance / 4;
        if (cut <= 0) return;

        // The victim is debited before the killer is credited, through two separate balance
        // updates.
        EcoBalances.add(server, victim.m_20148_(), -cut);
        EcoBalances.add(server, k.m_20148_(), cut);
        k.m_213846_(Component.m_237113_("You took " + Money.format(cut) + " from "
                + victim.m_36316_().getName() + ".").m_130940_(ChatFormatting.GOLD));
        victim.m_213846_(Component.m_237113_(k.m_36316_().getName()
                + " took " + Money.format(cut) + " of your Coins.").m_130940_(ChatFormatting.RED));
    }
}
