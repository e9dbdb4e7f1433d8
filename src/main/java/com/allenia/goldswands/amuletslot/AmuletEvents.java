/*
 * Attaches the amulet capability to every player and, at login, moves any amulet still held there
 * into the Curios amulet slot, so the capability ends up empty. Each player tick ends borrows whose
 * time has passed, and logging out drops them all.
 */
package com.allenia.goldswands.amuletslot;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class AmuletEvents {

    @SubscribeEvent
    public static void onAttach(AttachCapabilitiesEvent<Entity> event) {
        // Only players get the store; other entities are left alone.
        if (!(event.getObject() instanceof Player)) return;
        event.addCapability(new ResourceLocation("goldswands", "amulet_slot"), new AmuletCapabilityProvider());
    }

    // Moves an amulet left in the capability into a free Curios slot, or into
    // the inventory when no slot is free.
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        sp.getCapability(AmuletCapabilityProvider.AMULET).ifPresent(cap -> {
            ItemStack legacy = cap.getAmulet();
            if (legacy.m_41619_()) return;
            // The capability is cleared before the stack is placed, so the same stack is never in
            // two places.
            cap.setAmulet(ItemStack.f_41583_);
            if (AmuletSlot.addToFreeSlot(sp, legacy)) return;
            // Reached only when every amulet slot instance is full.
            sp.m_150109_().m_150079_(legacy);
        });
    }

    // Borrowed amulets run out on the player's tick and are dropped when the player logs out.
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase == TickEvent.Phase.END && event.player instanceof ServerPlayer sp) AmuletSlot.expire(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        AmuletSlot.forget(event.getEntity().m_20148_());
    }
}
