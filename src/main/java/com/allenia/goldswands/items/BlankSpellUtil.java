package com.allenia.goldswands.items;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Helpers for the "Blank Spell" entry stored in a tome's learned-spell list.
 */
public class BlankSpellUtil {

	/** Sentinel spell key standing in for "an unfilled slot not yet tied to a real spell". */
	public static final String BLANK_KEY = "goldswands:blank";

	private static final String TAG_SPELLS = "LearnedSpells";

	/** Returns a copy of {@code tome} with a {@link #BLANK_KEY} entry added to its learned-spell list. */
	public static ItemStack withBlankAdded(ItemStack tome) {
		ItemStack copy = tome.m_41777_();
		ListTag list = copy.m_41784_().m_128437_(TAG_SPELLS, 8);
		list.add(StringTag.m_129297_(BLANK_KEY));
		copy.m_41784_().m_128365_(TAG_SPELLS, list);
		return copy;
	}

	public static boolean hasBlank(ItemStack tome) {
		if (!tome.m_41782_())
			return false;
		ListTag list = tome.m_41783_().m_128437_(TAG_SPELLS, 8);
		for (int i = 0; i < list.size(); i++) {
			if (BLANK_KEY.equals(list.m_128778_(i)))
				return true;
		}
		return false;
	}

	/** Display name for an unresolved spell key, or null if the key isn't a known unresolved-key sentinel. */
	public static Component resolveName(String key) {
		if (!BLANK_KEY.equals(key))
			return null;
		return Component.m_237115_("item.goldswands.blank_spell").m_130940_(ChatFormatting.GRAY);
	}
}
