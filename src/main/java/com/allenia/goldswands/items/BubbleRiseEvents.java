/*
 * Lifts an entity straight up for a timed rise while showing bubble particles. start writes a
 * countdown into the entity's persistent data, adds the entity to a shared in-memory set, plays a
 * sound and spawns the first bubble. At the end of each server tick, onServerTick walks that set,
 * overrides each entity's motion with a fixed upward speed, and counts down. At zero it clears the
 * tag, drops the entity and plays a closing sound.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.particle.ModParticles;
import com.allenia.goldswands.spells.CursedSteelState;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands")
public class BubbleRiseEvents {

	private static final String TICKS_TAG = "GoldswandsBubbleRiseTicks";

	/**
	 * Insertion-ordered and shared by all calls; it lives only in memory, so only entities added
	 * by start since launch are ever driven.
	 */
	private static final Set<Entity> ACTIVE = new LinkedHashSet<>();

	private static final double HEIGHT = 30;

	private static final int RISE_TICKS = 60;

	/**
	 * 30 / 60 = 0.5 blocks per tick, so an unscaled rise covers 30 blocks, and a scaled duration
	 * changes the total height.
	 */
	private static final double RISE_SPEED = HEIGHT / RISE_TICKS;

	public static void start(Entity target) {
		// The stored count goes through CursedSteelState.scaleDuration, so it can differ from
		// RISE_TICKS.
		target.getPersistentData().m_128405_(TICKS_TAG, CursedSteelState.scaleDuration(RISE_TICKS));
		ACTIVE.add(target);
		target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
				SoundEvents.f_11774_, target.m_5720_(), 2.0F, 1.0F);
		spawnBubble(target);
	}

	private static void spawnBubble(Entity target) {
		if (!(target.m_9236_() instanceof ServerLevel level))
			return;
		AABB box = target.m_20191_();
		// Half the largest box side plus 0.25; for a 0.6 × 1.8 × 0.6 box that is 0.9 + 0.25 =
		// 1.15.
		double r = Math.max(box.m_82362_(), Math.max(box.m_82376_(), box.m_82385_())) / 2.0 + 0.25;
		double cx = (box.f_82288_ + box.f_82291_) / 2.0;
		double cy = (box.f_82289_ + box.f_82292_) / 2.0;
		double cz = (box.f_82290_ + box.f_82293_) / 2.0;
		// With a count of 0 a single particle is sent and its motion is the offset (1, 0, 0) times
		// the last argument, so r reaches the particle as its x motion.
		level.m_8767_(ModParticles.BIG_BUBBLE.get(), cx, cy, cz, 0, 1.0, 0.0, 0.0, r);
	}

	@SubscribeEvent
	public static void onServerTick(TickEvent.ServerTickEvent event) {
		if (event.phase != TickEvent.Phase.END)
			return;
		if (ACTIVE.isEmpty())
			return;
		Iterator<Entity> it = ACTIVE.iterator();
		while (it.hasNext()) {
			Entity target = it.next();
			if (target.m_213877_() || target.m_9236_().m_5776_()) {
				it.remove();
				continue;
			}
			CompoundTag data = target.getPersistentData();
			int remaining = data.m_128451_(TICKS_TAG);
			// A missing tag reads as 0, so an entity whose tag was cleared elsewhere is dropped
			// here.
			if (remaining <= 0) {
				it.remove();
				continue;
			}
			target.m_20334_(0, RISE_SPEED, 0);
			target.f_19864_ = true;
			// Zeroing fall distance each tick keeps the rise from building up fall damage.
			target.f_19789_ = 0;

			if (remaining % 4 == 0)
				spawnBubble(target);

			remaining--;
			if (remaining <= 0) {
				data.m_128473_(TICKS_TAG);
				it.remove();
				target.m_9236_().m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
						SoundEvents.f_11773_, target.m_5720_(), 1.5F, 1.0F);
			} else {
				data.m_128405_(TICKS_TAG, remaining);
			}
		}
	}
}
