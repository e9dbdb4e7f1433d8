/*
 * Keeps a wand's saved waystone UUIDs as one list in the stack's tag. The list is read into a
 * fresh Java list on every query and rewritten whole on every change. Reads never create the tag;
 * add and remove create it when it is missing.
 */
package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;

public class TeleportWandLocations {

	public static final int ADD_MANA_COST = 15;

	private static final String TAG_SAVED_WAYSTONES = "SavedWaystones";

	/** Null-safe read of the saved-waystone UUID list. */
	public static List<UUID> getSavedIds(ItemStack stack) {
		List<UUID> ids = new ArrayList<>();
		CompoundTag tag = stack.m_41783_();
		if (tag == null || !tag.m_128441_(TAG_SAVED_WAYSTONES)) return ids;
		// 11 = int-array tag, the form UUIDs are stored in.
		ListTag list = tag.m_128437_(TAG_SAVED_WAYSTONES, 11);
		for (int i = 0; i < list.size(); i++) ids.add(NbtUtils.m_129233_(list.get(i)));
		return ids;
	}

	/** Whether the wand already holds a saved location for this waystone. */
	public static boolean hasLocation(ItemStack stack, UUID waystoneId) {
		// Each check re-reads and decodes the whole list, so the cost grows with the number of
		// saved waystones.
		return getSavedIds(stack).contains(waystoneId);
	}

	/** Appends a waystone id to the wand's saved list. */
	public static void addLocation(ItemStack stack, UUID waystoneId) {
		// No duplicate check is made here; hasLocation is the way to test first.
		ListTag list = stack.m_41784_().m_128437_(TAG_SAVED_WAYSTONES, 11);
		list.add(NbtUtils.m_129226_(waystoneId));
		// The list is written back under the same key, which also stores it when the tag had no
		// list yet.
		stack.m_41784_().m_128365_(TAG_SAVED_WAYSTONES, list);
	}

	/** Drops the given (stale/broken) waystone ids from the wand's saved list. */
	public static void removeAll(ItemStack stack, List<UUID> staleIds) {
		if (staleIds.isEmpty()) return;
		List<UUID> remaining = getSavedIds(stack);
		// Every copy of each stale id is dropped, and the tag list is then rebuilt from the
		// survivors.
		remaining.removeAll(staleIds);
		ListTag list = new ListTag();
		for (UUID id : remaining) list.add(NbtUtils.m_129226_(id));
		stack.m_41784_().m_128365_(TAG_SAVED_WAYSTONES, list);
	}
}
