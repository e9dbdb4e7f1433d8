/*
 * Once a second, while DracosisBossState holds an active record, every loaded DracosisEntity with
 * a live target pushes that target onto all stonebirds and strikers in a large box around him. It
 * also gives each of them a doubled movement speed. The static tickCounter paces the scans, and
 * wasActive remembers that boosts may exist. When the active record disappears, the speed modifier
 * is stripped once from every loaded stonebird and striker.
 */
package com.allenia.goldswands.entity;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * While a Dracosis is active, once a second every loaded Dracosis with a live
 * target hands that target to the stonebirds and strikers around him and gives
 * them a speed boost. The boost is removed from all of them once no Dracosis is
 * active any more.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisAggroBroadcastEvents {

	/** Once a second. */
	private static final int SCAN_INTERVAL_TICKS = 20;

	/** A fixed UUID for the speed modifier, so it is only ever added once per mob. */
	private static final UUID SPEED_MODIFIER_ID = UUID.fromString("d8f1a1a0-4c2e-4b0b-9a1a-000000000001");

	/** Ticks since the last scan. */
	private static int tickCounter = 0;

	/** Whether a scan has observed the king active — gates the one-shot cleanup on his removal. */
	private static boolean wasActive = false;

	private DracosisAggroBroadcastEvents() {

	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		// Only the END phase counts, so each server tick advances the counter exactly once.
		if (event.phase != TickEvent.Phase.END) {
			return;
		}
		// Because of the pre-increment, calls 1 to 19 return early, and the 20th reaches 20,
		// resets and scans.
		if (++tickCounter < SCAN_INTERVAL_TICKS) {
			return;
		}
		tickCounter = 0;
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) {
			return;
		}
		if (!DracosisBossState.isActive()) {
			// wasActive makes cleanup run once, on the first scan after the record goes away;
			// later inactive scans just return.
			if (wasActive) {
				cleanupAll(server);
				wasActive = false;
			}
			return;
		}
		wasActive = true;
		for (DracosisEntity dracosis : EntityIndex.loaded(DracosisEntity.class)) {
			if (!(dracosis.m_9236_() instanceof ServerLevel level)) {
				continue;
			}
			LivingEntity target = dracosis.m_5448_();
			if (target == null || !target.m_6084_()) {
				// No live target: nothing to broadcast.
				continue;
			}
			// The box grows by 512 blocks in every direction around Dracosis's bounding box.
			AABB area = dracosis.m_20191_().m_82400_(512.0D);
			for (StonebirdEntity e : level.m_45976_(StonebirdEntity.class, area)) {
				applyAggro(e, target);
			}
			for (DracosianStrikerEntity e : level.m_45976_(DracosianStrikerEntity.class, area)) {
				applyAggro(e, target);
			}
		}
	}

	/**
	 * @param mob    The stonebird or striker to order.
	 * @param target Dracosis's current target.
	 */
	private static void applyAggro(Mob mob, LivingEntity target) {
		// The mob is retargeted on every scan, so it follows Dracosis's target as that target
		// changes.
		mob.m_6710_(target);
		AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
		// The lookup by the fixed id stops the modifier from stacking over repeated scans; amount
		// 1.0 with MULTIPLY_TOTAL doubles speed, so 0.25 becomes 0.5.
		if (speed != null && speed.m_22111_(SPEED_MODIFIER_ID) == null) {
			speed.m_22118_(new AttributeModifier(SPEED_MODIFIER_ID, "dracosis_aggro_speed", 1.0D, AttributeModifier.Operation.MULTIPLY_TOTAL));
		}
	}

	/** Removes the speed modifier from every loaded stonebird and striker. */
	private static void cleanupAll(MinecraftServer server) {
		// All loaded stonebirds and strikers are covered, not only those near a Dracosis, so mobs
		// boosted anywhere lose the modifier.
		for (StonebirdEntity e : EntityIndex.loaded(StonebirdEntity.class)) {
			removeAggro(e);
		}
		for (DracosianStrikerEntity e : EntityIndex.loaded(DracosianStrikerEntity.class)) {
			removeAggro(e);
		}
	}

	private static <T extends Entity> List<? extends T> allLoaded(ServerLevel level, Class<T> type) {
		return level.m_143280_(EntityTypeTest.m_156916_(type), entity -> true);
	}

	private static void removeAggro(Mob mob) {
		AttributeInstance speed = mob.m_21051_(Attributes.f_22279_);
		if (speed != null) {
			speed.m_22120_(SPEED_MODIFIER_ID);
		}
	}

}
