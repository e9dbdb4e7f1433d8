/*
 * Lets a player keep their items through one death inside a timed window. start records an end
 * tick in the player's persistent data. The lowest-priority death handler reads and removes that
 * tick, and if it has not passed, stash serializes every non-empty inventory and curio stack with
 * its slot and empties those slots. The bundle goes under Forge's persisted sub-tag, which is
 * carried over to the respawned player. onClone then takes the bundle back out, refills the
 * original slots where it can, and shows the stored message.
 */
package com.allenia.goldswands.spells;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

/**
 * Void Returnal: while active, a death stores the player's inventory and curios aside instead of dropping
 * them. On the respawn ({@link PlayerEvent.Clone} after death) the stored stacks are put back into their
 * original slots where those are free, otherwise into the inventory. If the window has expired, the death
 * goes ahead normally.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidReturnalEvents {
    /**
     * Base window length; the stored end is this value after CursedSteelState.scaleDuration, so
     * the real window can differ from 12000 ticks.
     */
    public static final int DURATION_TICKS = 12000;
    /**
     * Kept in plain persistent data because it only matters until death. SAVED_TAG lives inside
     * the persisted sub-tag so the pending bundle reaches the respawned player.
     */
    private static final String END_TAG = "GoldswandsVoidReturnalEnd";
    private static final String SAVED_TAG = "GoldswandsVoidReturnalItems";

    private VoidReturnalEvents() {}

    /**
     * Overwrites any earlier end tick, so casting again restarts the window from now rather than
     * adding to it.
     */
    public static void start(Player player) {
        player.getPersistentData().m_128356_(END_TAG,
                player.m_9236_().m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS));
    }

    /**
     * Creates the persisted sub-tag on first use, so callers never get a missing tag. Writes go to
     * the tag returned from the player's own data.
     */
    private static CompoundTag persisted(Player p) {
        CompoundTag data = p.getPersistentData();
        if (!data.m_128441_(Player.PERSISTED_NBT_TAG)) data.m_128365_(Player.PERSISTED_NBT_TAG, new CompoundTag());
        return data.m_128469_(Player.PERSISTED_NBT_TAG);
    }

    /**
     * Lowest priority lets every other handler cancel the death first; a cancelled death leaves
     * the window armed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer player)) return;
        long end = player.getPersistentData().m_128454_(END_TAG);
        // The end tick is removed before the expiry check, so one activation covers at most one
        // death whether or not it is still valid.
        player.getPersistentData().m_128473_(END_TAG);
        if (end <= player.m_9236_().m_46467_()) return; // window expired → die normally, items drop as usual

        stash(player, "The void returns what was yours.");
    }

    /** Stashes the player's inventory and curios together with the given return message, unless a
     *  return is already pending. */
    public static void stash(ServerPlayer player, String returnMessage) {
        // Public so other code can stash with its own message; onDeath is only one caller.
        CompoundTag persisted = persisted(player);
        // While a bundle is pending, nothing is stashed and the current inventory is left
        // untouched, so an earlier bundle is never overwritten.
        if (persisted.m_128441_(SAVED_TAG)) return; // a return is already pending

        CompoundTag saved = new CompoundTag();
        saved.m_128359_("Message", returnMessage);

        ListTag inv = new ListTag();
        Inventory inventory = player.m_150109_();
        // Each non-empty stack is saved with its index; a stack in slot 5 becomes an entry with
        // Slot = 5.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack s = inventory.m_8020_(i);
            if (s.m_41619_()) continue;
            CompoundTag e = s.m_41739_(new CompoundTag());
            e.m_128405_("Slot", i);
            inv.add(e);
        }
        // Clearing after the loop leaves nothing in the inventory for the death to drop.
        inventory.m_6211_();
        saved.m_128365_("Inventory", inv);

        ListTag curios = new ListTag();
        // Without a curios inventory, an empty Curios list is still stored so onClone sees a
        // consistent shape.
        CuriosApi.getCuriosInventory(player).ifPresent(curiosInventory ->
                curiosInventory.getCurios().forEach((id, stacks) -> {
                    for (int i = 0; i < stacks.getSlots(); i++) {
                        ItemStack s = stacks.getStacks().getStackInSlot(i);
                        if (s.m_41619_()) continue;
                        CompoundTag e = s.m_41739_(new CompoundTag());
                        // Recording the slot type id with the index lets onClone return each curio
                        // to the same handler and position.
                        e.m_128359_("SlotType", id);
                        e.m_128405_("Slot", i);
                        curios.add(e);
                        stacks.getStacks().setStackInSlot(i, ItemStack.f_41583_);
                    }
                }));
        saved.m_128365_("Curios", curios);
        // Written last, so the marker appears only once both lists are complete.
        persisted(player).m_128365_(SAVED_TAG, saved);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onClone(PlayerEvent.Clone event) {
        // Clones that are not from a death are ignored, so a pending bundle waits for the next
        // death clone.
        if (!event.isWasDeath() || !(event.getEntity() instanceof ServerPlayer player)) return;
        CompoundTag p = persisted(player);
        if (!p.m_128441_(SAVED_TAG)) return;
        CompoundTag saved = p.m_128469_(SAVED_TAG);
        // The bundle is removed before restoring so a later clone cannot hand out the same stacks
        // twice.
        p.m_128473_(SAVED_TAG);

        Inventory inventory = player.m_150109_();
        // 10 is the NBT type id for compound tags, so only compound entries are read.
        for (Tag t : saved.m_128437_("Inventory", 10)) {
            CompoundTag e = (CompoundTag) t;
            ItemStack s = ItemStack.m_41712_(e);
            int slot = e.m_128451_("Slot");
            // The original slot is used only if it is in range and empty. An out-of-range or
            // occupied slot, for example slot 40 already holding a stack, sends the item to the
            // general inventory instead.
            if (slot >= 0 && slot < inventory.m_6643_() && inventory.m_8020_(slot).m_41619_()) {
                inventory.m_6836_(slot, s);
            } else {
                inventory.m_150079_(s);
            }
        }

        CuriosApi.getCuriosInventory(player).ifPresent(curiosInventory -> {
            for (Tag t : saved.m_128437_("Curios", 10)) {
                CompoundTag e = (CompoundTag) t;
                ItemStack s = ItemStack.m_41712_(e);
                // A slot type the player no longer has yields null, which falls through to the
                // inventory branch below.
                ICurioStacksHandler stacks = curiosInventory.getStacksHandler(e.m_128461_("SlotType")).orElse(null);
                int slot = e.m_128451_("Slot");
                if (stacks != null && slot < stacks.getSlots() && stacks.getStacks().getStackInSlot(slot).m_41619_()) {
                    stacks.getStacks().setStackInSlot(slot, s);
                } else {
                    inventory.m_150079_(s);
                }
            }
        });

        // Bundles without a Message key use the default text. An empty message sends no chat line
        // at all.
        String msg = saved.m_128441_("Message") ? saved.m_128461_("Message") : "The void returns what was yours.";
        if (!msg.isEmpty()) {
            player.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.DARK_PURPLE));
        }
    }
}
