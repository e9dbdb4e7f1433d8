/*
 * Emits a pulse for a wearer of the echolocation antler, or for a rider of a sculk TameDragon, at
 * most once every PULSE_TICKS on the server end-of-tick. Each pulse plays a sound and grants a
 * glowing effect through ModEffectStacking, under a fixed key, to the living entities found around
 * the player. The next pulse time is stored in the player's persistent data, so timing lives on
 * each player rather than in static state.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Echolocation Antler, also granted by riding a sculk tame dragon. Every five seconds, ping the area around the
 * wearer: every living entity within 64 blocks gets a Glowing outline that lasts until just past the next pulse.
 * The wearer, and the dragon being ridden, are skipped.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class EcholocationAmulet {
	private EcholocationAmulet() {}

	/** Pulse every 100 ticks, i.e. every five seconds. */
	private static final long PULSE_TICKS = 100;
	private static final double RADIUS = 64;
	/** 110 ticks: the glow lasts a little past the next pulse. */
	private static final int GLOW_TICKS = (int) (PULSE_TICKS + 10);
	private static final String NEXT_PULSE_TAG = "GoldswandsEcholocationNextPulse";

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if(event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		// riding a sculk dragon works like wearing the antler
		boolean boss = player.m_20202_() instanceof TameDragon dragon && dragon.isSculk();
		if(!boss && !AmuletSlot.isWearing(player, ModItems.ECHOLOCATION_ANTLER.get()))
			return;
		long now = player.m_9236_().m_46467_();
		long next = player.getPersistentData().m_128454_(NEXT_PULSE_TAG);
		// Waits only while next lies in the future and at most one period away. With now 1000,
		// next 1050 waits, but next 1500 is more than 100 ahead and fires at once, as does any
		// next already passed.
		if(now < next && next - now <= PULSE_TICKS)
			return;
		// Scheduled before the effects, so the next pulse lands exactly 100 ticks after this one.
		player.getPersistentData().m_128356_(NEXT_PULSE_TAG, now + PULSE_TICKS);
		player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_215774_,
				SoundSource.PLAYERS, 1.0F, 1.0F);
		// boss feeds the filter below, so the ridden mount is excluded only when it is a sculk
		// dragon; a wearer riding any other mount still makes it glow.
		AABB area = player.m_20191_().m_82400_(RADIUS);
		// everyone but the wearer, and the dragon when riding one
		for(LivingEntity entity : player.m_9236_().m_6443_(LivingEntity.class, area,
				e -> e != player && (!boss || e != player.m_20202_())))
			ModEffectStacking.grant(entity, "echolocation_antler_glowing", new MobEffectInstance(MobEffects.f_19619_, GLOW_TICKS,
					0, false, false));
	}
}
