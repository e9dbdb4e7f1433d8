/*
 * A flamethrower beam with a fixed lifetime, stored as an absolute end tick inside the nested
 * "PlayerPersisted" compound of the player's persistent data. start writes that tick. The
 * player-tick handler then runs the beam each server tick until level time reaches it, and
 * afterwards removes the key. FireTomeItem supplies the particles, the targets and block ignition,
 * and FurnaceSpellFuel takes over when the beam lands on a furnace. Calling start while a beam is
 * active only moves its end.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.spells.CursedSteelState;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Keeps a started flamethrower beam running on the server: each player tick
 *  until the stored end time it draws the beam, ignites entities along it and
 *  either fuels a furnace it hits or ignites flammable blocks on the way. */
@Mod.EventBusSubscriber(modid = "goldswands")
public class FlamethrowerEvents {
	private static final String ACTIVE_END_TAG = "GoldswandsFlamethrowerActiveEnd";
	private static final int DURATION_TICKS = 100;
	private static final double RANGE = 30.0;
	private static final int IGNITE_SECONDS = 8;

	public static void start(ServerLevel level, Player player) {
		CompoundTag data = getPersisted(player);
		// The end tick is now plus the scaled 100 ticks. For example, at game time 1000 with an
		// unscaled duration the beam runs until 1100.
		data.m_128356_(ACTIVE_END_TAG, level.m_46467_() + CursedSteelState.scaleDuration(DURATION_TICKS));
		savePersisted(player, data);
	}

	private static CompoundTag getPersisted(Player player) {
		// An absent compound comes back as a new empty tag that is not attached to the player, so
		// every change must be followed by savePersisted.
		return player.getPersistentData().m_128469_("PlayerPersisted");
	}

	private static void savePersisted(Player player, CompoundTag data) {
		player.getPersistentData().m_128365_("PlayerPersisted", data);
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		// The handler acts only once per tick, in the END phase, and only for server players.
		if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()
				|| !(event.player instanceof ServerPlayer player)) {
			return;
		}
		CompoundTag data = getPersisted(player);
		if (!data.m_128441_(ACTIVE_END_TAG)) return;
		ServerLevel level = player.m_284548_();
		// When the beam expires the key is removed, so later ticks stop at the key check without
		// reading the time.
		if (level.m_46467_() >= data.m_128454_(ACTIVE_END_TAG)) {
			data.m_128473_(ACTIVE_END_TAG);
			savePersisted(player, data);
			return;
		}
		Vec3 eye = player.m_146892_();
		Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
		FireTomeItem.spawnParticleBeamLine(player, level, RANGE, ParticleTypes.f_123744_);
		for (LivingEntity target : FireTomeItem.getBeamTargets(player, level, eye, end)) {
			target.m_20254_(IGNITE_SECONDS);
		}
		BlockHitResult hit = level.m_45547_(new ClipContext(eye, end, ClipContext.Block.OUTLINE,
				ClipContext.Fluid.NONE, player));
		// Fuel is tried only when the clip hit a block. A successful feed of 0.0375 per tick
		// suppresses block ignition for that tick.
		boolean intoFurnace = hit.m_6662_() == HitResult.Type.BLOCK
				&& FurnaceSpellFuel.addFuel(level, hit.m_82425_(), 0.0375);
		if (!intoFurnace) FireTomeItem.igniteFlammableBlocksAlongBeam(level, eye, end, player.m_6350_());
	}
}
