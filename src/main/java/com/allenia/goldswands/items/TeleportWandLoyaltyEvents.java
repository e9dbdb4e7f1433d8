/*
 * Gives Teleportation Wands an enchantment-based chance to outlive their owner's death.
 * onPlayerDrops rolls each wand among the player's death drops, removes the ones that survive and
 * parks them as compound tags in the player's persisted data. onRespawn rebuilds those stacks,
 * gives or drops them to the player, and deletes the key so each wand comes back once.
 */
package com.allenia.goldswands.items;

import java.util.Iterator;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Loyalty for Teleportation Wands: an enchanted wand has a chance to survive its
 * owner's death. The roll runs at drop time; survivors are held across death in
 * the player's persisted NBT and returned on respawn. An un-enchanted wand always
 * drops.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class TeleportWandLoyaltyEvents {

	private static final String KEPT_TAG = "GoldswandsLoyalTeleportWands";

	private TeleportWandLoyaltyEvents() {}

	/** Per-level survival chance: none -> 0%, I -> 35%, II -> 70%, III and above -> 100%. */
	public static double keepChance(ItemStack stack) {
		// For example, a level II wand survives 70% of deaths, and any level from III upward
		// always survives.
		int level = EnchantmentHelper.m_44843_(Enchantments.f_44955_, stack);
		if (level >= 3) return 1.0D;
		if (level == 2) return 0.7D;
		if (level == 1) return 0.35D;
		return 0.0D;
	}

	/**
	 * High priority runs this before normal-priority drop listeners, so those never see the wands
	 * kept here.
	 */
	@SubscribeEvent(priority = EventPriority.HIGH)
	public static void onPlayerDrops(LivingDropsEvent event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) return;

		// The persisted sub-tag is the part of player data that carries over to the respawned
		// player, which is why survivors are parked there.
		CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
		// 10 = compound tag
		ListTag kept = persisted.m_128437_(KEPT_TAG, 10);
		// any records whether something was kept, so the tags are written back only when the list
		// changed.
		boolean any = false;

		// Move survivors out of the death drops into the player's persistent data, to
		// be returned on respawn.
		var drops = event.getDrops();
		Iterator<ItemEntity> it = drops.iterator();
		while (it.hasNext()) {
			ItemStack stack = it.next().m_32055_();
			if (!(stack.m_41720_() instanceof TeleportationWandItem)) continue;
			double chance = keepChance(stack);
			// Wands without the enchantment skip the roll entirely and stay in the drops.
			if (chance <= 0.0D) continue;
			if (player.m_217043_().m_188500_() < chance) {
				// The whole stack, including its tag and enchantments, is saved before its drop
				// entity is taken out of the list.
				kept.add(stack.m_41739_(new CompoundTag()));
				it.remove();
				any = true;
			}
		}
		if (any) {
			// The list is written back explicitly because it may be new and not yet attached to
			// the tag.
			persisted.m_128365_(KEPT_TAG, kept);
			player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
		}
	}

	@SubscribeEvent
	public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
		Player player = event.getEntity();
		CompoundTag persisted = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
		// No key means nothing was kept at the last death, and the player's data is left alone.
		if (!persisted.m_128441_(KEPT_TAG)) return;
		ListTag kept = persisted.m_128437_(KEPT_TAG, 10);
		for (int i = 0; i < kept.size(); i++) {
			ItemStack stack = ItemStack.m_41712_(kept.m_128728_(i));
			// A full inventory drops the returned wand at the player rather than losing it.
			if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
		}
		// Removing the key makes sure a later respawn cannot hand out the same wands again.
		persisted.m_128473_(KEPT_TAG);
		player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, persisted);
	}
}
