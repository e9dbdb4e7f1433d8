/*
 * Answers damage to a player who wears the Hive Amulet when the cause is a living entity that is
 * neither the player nor friendly to them. Up to SWARM Baabees are then spawned around the player,
 * marked through WandSummonUtil with a lifetime, and set on the attacker. The ready time is kept
 * in the player's persistent data, so the cooldown belongs to each player.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.entity.BaabeeEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.WandSummonUtil;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Hive Amulet: whenever a hostile attacker hurts the wearer, it summons two Baabees for thirty seconds, set on
 * that attacker. The amulet then has a thirty-second cooldown.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class HiveAmulet {
	private HiveAmulet() {}

	private static final String COOLDOWN_TAG = "GoldswandsHiveAmuletReadyAt";
	private static final int COOLDOWN_TICKS = 20 * 30;
	private static final int LIFETIME_TICKS = 20 * 30;
	private static final int SWARM = 2;

	@SubscribeEvent
	public static void onHurt(LivingHurtEvent event) {
		if(!(event.getEntity() instanceof Player player) || !(player.m_9236_() instanceof ServerLevel level))
			return;
		if(!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == player)
			return;
		// attacks from the wearer's allies don't trigger the swarm
		if(WandSummonUtil.isFriendly(attacker, player))
			return;
		if(!AmuletSlot.isWearing(player, ModItems.HIVE_AMULET.get()))
			return;
		long now = level.m_46467_();
		// After a trigger at time 1000, further hits do nothing until time 1600.
		if(now < player.getPersistentData().m_128454_(COOLDOWN_TAG))
			return;
		// The cooldown is written before spawning, so it starts even if no bee is created.
		player.getPersistentData().m_128356_(COOLDOWN_TAG, now + COOLDOWN_TICKS);

		for(int i = 0; i < SWARM; i++) {
			BaabeeEntity baabee = ModEntities.BAABEE.get().m_20615_(level);
			// A failed creation skips that bee without retrying, so fewer than SWARM may appear.
			if(baabee == null)
				continue;
			// Each bee gets a random point on a one-block circle around the player, 1.2 blocks up;
			// angle 0 gives an offset of +1 on x and 0 on z.
			double angle = level.f_46441_.m_188500_() * Math.PI * 2;
			baabee.m_7678_(player.m_20185_() + Math.cos(angle), player.m_20186_() + 1.2, player.m_20189_() + Math.sin(angle), 0, 0);
			baabee.m_6518_(level, level.m_6436_(baabee.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
			// Marked before it joins the level, with a lifetime of 600 ticks.
			WandSummonUtil.mark(baabee, player, "hive_amulet", LIFETIME_TICKS);
			// straight at the attacker, and angry at it
			baabee.m_6710_(attacker);
			baabee.m_6925_(attacker.m_20148_());
			baabee.m_6825_();
			level.m_7967_(baabee);
			level.m_8767_(ParticleTypes.f_123759_, baabee.m_20185_(), baabee.m_20186_(), baabee.m_20189_(), 6, 0.2, 0.2, 0.2, 0.02);
		}
		// The sound plays once per trigger, whether or not any bee was created.
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_11696_, SoundSource.PLAYERS, 1.0F, 1.4F);
	}
}
