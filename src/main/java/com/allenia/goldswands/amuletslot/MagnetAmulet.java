/*
 * Pulls item entities toward a wearer at every server end-of-tick by setting their motion
 * directly. The pull aims at a point raised above the player's position, and the search is a box
 * of REACH around that point. Items the wearer threw that are still within their pickup delay are
 * skipped, and items closer than 0.3 blocks are left alone.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.items.ModItems;

import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Magnet Amulet: pulls nearby item entities toward its wearer. Items the wearer threw that are still inside their
 * pickup delay are left alone, so throwing things away doesn't undo itself.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class MagnetAmulet {
	private MagnetAmulet() {}

	/** Magnetic range in blocks. */
	private static final double REACH = 2.5;
	/** Pull speed in blocks per tick. */
	private static final double PULL = 0.4;

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if(event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		if(player.m_5833_() || !player.m_6084_() || !AmuletSlot.isWearing(player, ModItems.MAGNET_AMULET.get()))
			return;
		Vec3 centre = player.m_20182_().m_82520_(0, player.m_20206_() / 2, 0);
		// A zero-size box at centre grown by REACH; items are filtered only by that box, not by
		// straight-line distance.
		AABB box = new AABB(centre, centre).m_82400_(REACH);
		for(ItemEntity item : player.m_9236_().m_6443_(ItemEntity.class, box, Entity::m_6084_)) {
			if(item.m_32063_() && player.m_20148_().equals(itemThrower(item)))
				continue;
			Vec3 to = centre.m_82546_(item.m_20182_());
			double distance = to.m_82553_();
			if(distance < 0.3)
				continue; // close enough: vanilla's own pickup takes over
			// move straight at the player, never overshooting in one tick
			item.m_20256_(to.m_82490_(Math.min(PULL, distance) / distance));
			item.f_19812_ = true;
		}
	}

	/**
	 * Returns null for an item with no owner; the equals call above is then false, so ownerless
	 * items are always pulled.
	 */
	private static UUID itemThrower(ItemEntity item) {
		Entity owner = item.m_19749_();
		return owner == null ? null : owner.m_20148_();
	}
}
