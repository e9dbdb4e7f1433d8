/*
 * Overrides summon to spawn COUNT frogs at the player's height, each at a random yaw and offset up
 * to 1.5 blocks on x and z. Each frog is finalized as a summoned mob and marked through
 * WandSummonUtil with a 2400-tick lifetime before it is added. The sound plays once, and the
 * method returns true even if no frog could be created.
 */
package com.allenia.goldswands.items;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.player.Player;

/** Three ordinary frogs in a small scatter, all marked as wand summons with a
 *  lifetime of 2 minutes. */
public class FrogChorusWandItem extends SummonWandItem {
	private static final int MANA_COST = 10;
	private static final int COOLDOWN_TICKS = 1200;
	private static final int LIFETIME_TICKS = 2400;
	private static final int COUNT = 3;

	public FrogChorusWandItem() {
		super(MANA_COST, COOLDOWN_TICKS);
	}

	@Override
	@SuppressWarnings("null")
	protected boolean summon(ServerLevel level, Player player) {
		for (int i = 0; i < COUNT; i++) {
			Frog frog = EntityType.f_217012_.m_20615_(level);
			if (frog == null) continue;
			// (random - 0.5) * 3.0 spans -1.5 to 1.5 blocks around the player.
			frog.m_7678_(player.m_20185_() + (level.f_46441_.m_188500_() - 0.5) * 3.0,
					player.m_20186_(),
					player.m_20189_() + (level.f_46441_.m_188500_() - 0.5) * 3.0,
					level.f_46441_.m_188501_() * 360.0F, 0.0F);
			frog.m_6518_(level, level.m_6436_(frog.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
			// Each frog is marked before it is added to the level.
			WandSummonUtil.mark(frog, player, "frog", LIFETIME_TICKS);
			level.m_7967_(frog);
		}
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_215690_, SoundSource.PLAYERS, 1.5F, 1.0F);
		return true;
	}
}
