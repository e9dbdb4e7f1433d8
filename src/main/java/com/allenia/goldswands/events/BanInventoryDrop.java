/*
 * Takes everything a banned player owns and spawns it as item entities that never despawn. Name
 * bans arrive through onBanned and address bans through onIpBanned, and onServerStarted sweeps the
 * ban list at startup. Online players are emptied in memory and their items drop where they stand.
 * For offline players, the player-data file is rewritten with the item slots cleared, and the
 * items drop at the overworld spawn. takeList and takeSlot both collect stacks and clear their
 * source tags in one pass, so the tag written back is already empty.
 */
package com.allenia.goldswands.events;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;
import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.mixin.StoredUserEntryAccessor;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/** When a player is banned their inventory, spell-book slot, amulet slot and
 *  ender chest drop as items. Online players drop them where they stand. For
 *  offline players the save is emptied and the items drop at the overworld
 *  spawn. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class BanInventoryDrop {
    private BanInventoryDrop() {}

    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String SPELL_BOOK_CAP = "goldswands:spell_book_slot";
    private static final String AMULET_CAP = "goldswands:amulet_slot";

    /** Called when a profile is added to the player ban list. */
    public static void onBanned(MinecraftServer server, GameProfile profile) {
        // m_11259_ finds the UUID among connected players; null means the player is offline, so
        // their save file is used instead.
        ServerPlayer online = server.m_6846_().m_11259_(profile.getId());
        if (online != null) dropOnline(online); else dropOffline(server, profile.getId());
    }

    /** Called when an address is added to the IP ban list. */
    public static void onIpBanned(MinecraftServer server, String ip) {
        // Iterates over a copy of the online list. Only connected players using that address are
        // emptied; offline saves are not touched for address bans.
        for (ServerPlayer player : new ArrayList<>(server.m_6846_().m_11314_())) {
            if (ip.equals(player.m_9239_())) dropOnline(player);
        }
    }

    /** Empties the saves of players already on the ban list when the server
     *  starts, such as bans added by editing the ban file. */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        for (UserBanListEntry entry
                : server.m_6846_().m_11295_().m_11395_()) {
            // The accessor exposes the stored user. Anything that is not a GameProfile, or a
            // profile without an id, is skipped.
            GameProfile profile =
                    ((StoredUserEntryAccessor) entry).goldswands$getUser()
                            instanceof GameProfile gp ? gp : null;
            if (profile != null && profile.getId() != null) dropOffline(server, profile.getId());
        }
    }

    private static void dropOnline(ServerPlayer player) {
        // The open container is closed and the inventory menu's removed hook runs before the slots
        // are read, so items still held by menus are settled first.
        player.m_6915_();
        player.f_36095_.m_6877_(player);
        List<ItemStack> all = new ArrayList<>();
        Inventory inv = player.m_150109_();
        // Each slot's stack is moved into the list and the slot set to empty, so the list holds
        // the only reference.
        for (int i = 0; i < inv.m_6643_(); i++) {
            all.add(inv.m_8020_(i));
            inv.m_6836_(i, ItemStack.f_41583_);
        }
        // The spell-book stack is copied before its slot is cleared. The amulet items come from
        // AmuletSlot.takeAll.
        all.add(SpellBookSlot.get(player).m_41777_());
        SpellBookSlot.set(player, ItemStack.f_41583_);
        all.addAll(AmuletSlot.takeAll(player));
        PlayerEnderChestContainer ender = player.m_36327_();
        // m_8016_ returns each ender chest stack and empties its slot.
        for (int i = 0; i < ender.m_6643_(); i++) all.add(ender.m_8016_(i));

        inv.m_6596_();
        // Everything drops at the player's current position; empty stacks in the list are skipped
        // by spawn.
        spawn(player.m_284548_(), player.m_20185_(), player.m_20186_(), player.m_20189_(), all);
    }

    private static void dropOffline(MinecraftServer server, UUID id) {
        // The save is the <uuid>.dat file in the world's player data folder.
        File file = server.m_129843_(LevelResource.f_78176_).resolve(id + ".dat").toFile();
        if (!file.isFile()) return; // never played — nothing to drop
        CompoundTag data;
        try {
            data = NbtIo.m_128937_(file);
        } catch (Exception e) {
            LOGGER.warn("Couldn't read banned player {}'s save to drop their items", id, e);
            return;
        }

        List<ItemStack> all = new ArrayList<>();
        // Inventory and EnderItems are read as lists of compounds (tag type 10) and replaced with
        // empty lists. The two capability slots are read from ForgeCaps and their item keys
        // removed.
        takeList(data, "Inventory", all);
        takeList(data, "EnderItems", all);
        CompoundTag caps = data.m_128469_("ForgeCaps");
        takeSlot(caps, SPELL_BOOK_CAP, "spellBook", all);
        takeSlot(caps, AMULET_CAP, "amulet", all);
        // Empty slots parse to empty stacks. Removing them means a save with nothing real in it is
        // never rewritten.
        all.removeIf(ItemStack::m_41619_);
        if (all.isEmpty()) return;

        // Empty the save BEFORE spawning, so an interruption can't duplicate the
        // items, writing a temp file and swapping it in.
        try {
            File tmp = new File(file.getParentFile(), id + ".dat.goldswands_tmp");
            NbtIo.m_128944_(data, tmp);
            // delete and renameTo report failure by returning false. That is turned into an
            // exception, so the catch logs it and nothing is spawned.
            if (!file.delete() || !tmp.renameTo(file)) throw new IOException("couldn't replace " + file);
        } catch (Exception e) {
            LOGGER.warn("Couldn't empty banned player {}'s save; their items were not dropped", id, e);
            return;
        }

        ServerLevel overworld = server.m_129783_();
        // Items drop at the centre of the spawn column, just above its top motion-blocking block.
        // For example, spawn x 10, z -4 with a surface height of 70 gives (10.5, 70.5, -3.5).
        BlockPos spawn = overworld.m_220360_();
        spawn(overworld, spawn.m_123341_() + 0.5,
                overworld.m_6924_(Heightmap.Types.MOTION_BLOCKING, spawn.m_123341_(), spawn.m_123343_()) + 0.5,
                spawn.m_123343_() + 0.5, all);
        LOGGER.info("Banned player {}: dropped {} item stack(s) at spawn", id, all.size());
    }

    private static void takeList(CompoundTag data, String key, List<ItemStack> out) {
        // m_128437_ gives an empty list when the key is missing or holds another tag type, so a
        // missing section adds nothing.
        ListTag list = data.m_128437_(key, 10);
        for (int i = 0; i < list.size(); i++) out.add(ItemStack.m_41712_(list.m_128728_(i)));
        data.m_128365_(key, new ListTag());
    }

    private static void takeSlot(CompoundTag caps, String capKey, String itemKey, List<ItemStack> out) {
        CompoundTag cap = caps.m_128469_(capKey);
        // A missing capability yields an empty compound from m_128469_, so a slot that is absent
        // adds nothing.
        if (cap.m_128441_(itemKey)) {
            out.add(ItemStack.m_41712_(cap.m_128469_(itemKey)));
            cap.m_128473_(itemKey);
        }
    }

    private static void spawn(ServerLevel level, double x, double y, double z, List<ItemStack> stacks) {
        for (ItemStack stack : stacks) {
            if (stack.m_41619_()) continue;
            ItemEntity item = new ItemEntity(level, x, y, z, stack);
            // Each item gets the default pickup delay.
            item.m_32060_();
            item.m_149678_(); // never despawns
            level.m_7967_(item);
        }
    }
}
