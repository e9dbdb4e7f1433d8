/*
 * Carries Detonation levels from weapons to the mobs they kill across three server-side events. On
 * spawn, a projectile copies its source weapon's level into its persistent data. On a heavy enough
 * hit, the target stores a mark: power, game tick and wielder. On death, a mark from the same tick
 * triggers an explosion. While that explosion runs, a static flag and the wielder's UUID let
 * onDetonate strip item entities and the wielder from the blast.
 */
package com.allenia.goldswands.enchantment;

import com.allenia.goldswands.entity.ManaiteSpearEntity;
import com.allenia.goldswands.items.ModEnchantments;
import com.allenia.goldswands.spells.AbsorbedDamage;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Detonation: tridents, spears and arrows store the Detonation level of the
 * weapon they came from. A non-player mob hit for at least THRESHOLD times its
 * health by such a projectile, or by a melee attacker's main-hand weapon, is
 * marked; if it dies in the same tick it explodes.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class DetonationEvents {
	// damage must reach this multiple of the target's health to mark it
	private static final double THRESHOLD = 1.5D;
	/**
	 * Persistent-data key on a projectile, holding the Detonation level of the weapon it came
	 * from.
	 */
	private static final String PROJECTILE_LEVEL = "goldswands_detonation_level";

	/**
	 * The three mark keys on a target, written together in onDamage and always removed together in
	 * onDeath.
	 */
	private static final String MARK_POWER = "goldswands_detonation_power";
	private static final String MARK_TICK = "goldswands_detonation_tick";
	private static final String MARK_WIELDER = "goldswands_detonation_wielder";
	/**
	 * Set only for the length of one explosion call in onDeath, and reset in a finally block.
	 */
	private static UUID sparedWielder;

	/**
	 * An empty stack counts as level 0, so it never marks a target.
	 */
	private static int levelOf(ItemStack stack) {
		return stack.m_41619_() ? 0 : EnchantmentHelper.m_44843_(ModEnchantments.DETONATION.get(), stack);
	}

	// how long item entities near a detonation are marked as safe
	private static final long SAFE_TICKS = 40L;

	@SubscribeEvent
	public static void onProjectileSpawn(EntityJoinLevelEvent event) {
		// Only server-side entities that are freshly spawned are tagged; entities loaded from disk
		// are skipped.
		if (event.getLevel().m_5776_() || event.loadedFromDisk()) {
			return;
		}
		if (event.getEntity() instanceof ThrownTrident trident) {
			// The trident's item stack is read back out of its saved NBT under the "Trident" key;
			// spears use the "SpearItem" key the same way.
			CompoundTag saved = trident.m_20240_(new CompoundTag());
			int level = levelOf(ItemStack.m_41712_(saved.m_128469_("Trident")));
			if (level > 0) {
				trident.getPersistentData().m_128405_(PROJECTILE_LEVEL, level);
			}
		} else if (event.getEntity() instanceof ManaiteSpearEntity spear) {
			CompoundTag saved = spear.m_20240_(new CompoundTag());
			int level = levelOf(ItemStack.m_41712_(saved.m_128469_("SpearItem")));
			if (level > 0) {
				spear.getPersistentData().m_128405_(PROJECTILE_LEVEL, level);
			}
		} else if (event.getEntity() instanceof AbstractArrow arrow
				&& arrow.m_19749_() instanceof LivingEntity shooter) {
			int level = 0;
			// An arrow takes the highest level of any projectile weapon held in either hand. A
			// level 1 bow in the main hand and a level 3 crossbow in the off hand give 3.
			for (ItemStack held : new ItemStack[]{shooter.m_21205_(), shooter.m_21206_()}) {
				if (held.m_41720_() instanceof ProjectileWeaponItem) {
					level = Math.max(level, levelOf(held));
				}
			}
			if (level > 0) {
				arrow.getPersistentData().m_128405_(PROJECTILE_LEVEL, level);
			}
		}
	}

	/**
	 * LOWEST priority, so this reads the damage after other listeners have changed the event.
	 */
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDamage(LivingDamageEvent event) {
		LivingEntity target = event.getEntity();
		if (target.m_9236_().m_5776_() || target instanceof Player) {
			return;
		}
		// The damage must reach 1.5 times the target's current health. A mob at 10 health needs at
		// least 15 damage to be marked.
		if (AbsorbedDamage.total(event) < THRESHOLD * target.m_21223_()) {
			return;
		}
		Entity direct = event.getSource().m_7640_();
		int level = 0;
		// A melee hit is one where the direct entity is also the credited entity, and it uses the
		// attacker's main-hand item. Any other direct entity is read for a projectile tag, and a
		// null direct entity leaves the level at 0.
		if (direct instanceof LivingEntity attacker && direct == event.getSource().m_7639_()) {
			level = levelOf(attacker.m_21205_());
		} else if (direct != null) {
			level = direct.getPersistentData().m_128451_(PROJECTILE_LEVEL);
		}
		if (level <= 0) {
			return;
		}
		CompoundTag data = target.getPersistentData();
		// A later qualifying hit overwrites the mark, so the most recent power and tick win.
		data.m_128350_(MARK_POWER, DetonationEnchantment.explosionPower(level));
		data.m_128356_(MARK_TICK, target.m_9236_().m_46467_());
		Entity wielder = event.getSource().m_7639_();
		if (wielder != null) {
			data.m_128362_(MARK_WIELDER, wielder.m_20148_());
		} else {
			// Removes any wielder left over from an earlier mark, so a hit with no credited entity
			// never spares a stale wielder.
			data.m_128473_(MARK_WIELDER);
		}
	}

	// LOWEST so a cancelled death does not explode; the mark is always cleared
	@SubscribeEvent(priority = EventPriority.LOWEST)
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity target = event.getEntity();
		// Skips deaths that earlier listeners have cancelled, which means the mark stays in place
		// for a later death.
		if (target.m_9236_().m_5776_() || event.isCanceled()) {
			return;
		}
		CompoundTag data = target.getPersistentData();
		if (!data.m_128441_(MARK_POWER)) {
			return;
		}
		float power = data.m_128457_(MARK_POWER);
		boolean thisTick = data.m_128454_(MARK_TICK) == target.m_9236_().m_46467_();
		UUID wielder = data.m_128403_(MARK_WIELDER) ? data.m_128342_(MARK_WIELDER) : null;
		// The mark is removed before the tick check, so a mark from an earlier tick is thrown away
		// and can never explode later.
		data.m_128473_(MARK_POWER);
		data.m_128473_(MARK_TICK);
		data.m_128473_(MARK_WIELDER);
		if (!thisTick) {
			return;
		}
		// mark item entities around the corpse as safe for a short time
		double reach = power * 2D + 4D;
		for (ItemEntity item
				: target.m_9236_().m_45976_(ItemEntity.class,
						target.m_20191_().m_82400_(reach))) {
			// Stores a game time 40 ticks ahead on each nearby item entity.
			item.getPersistentData().m_128356_("GoldswandsDetonationSafeUntil",
					target.m_9236_().m_46467_() + SAFE_TICKS);
		}
		// Both fields are set just before the explosion call, so onDetonate filters only this
		// blast. The finally block resets them even if the explosion throws.
		sparedWielder = wielder;
		detonating = true;
		// The wielder is resolved from its UUID through the server. It is null when no wielder was
		// recorded or there is no server.
		Entity wielderEntity = wielder == null || target.m_9236_().m_7654_() == null
				? null : target.m_9236_().m_7654_().m_6846_().m_11259_(wielder);
		try {
			// The explosion has no source entity, is centred at half the target's height, and uses
			// ExplosionInteraction.NONE, so it breaks no blocks.
			SpellKillCredit.runCredited(wielderEntity,
					() -> target.m_9236_().m_254849_(null, target.m_20185_(), target.m_20227_(0.5D),
							target.m_20189_(), power, Level.ExplosionInteraction.NONE));
		} finally {
			sparedWielder = null;
			detonating = false;
		}
	}

	private static boolean detonating = false;

	// a detonation spares item entities and the wielder
	@SubscribeEvent
	public static void onDetonate(ExplosionEvent.Detonate event) {
		// Every other explosion passes through this listener unchanged.
		if (!detonating) {
			return;
		}
		// Removes item entities and the recorded wielder from the list of entities the blast
		// affects.
		event.getAffectedEntities().removeIf(e -> e instanceof ItemEntity
				|| sparedWielder != null && sparedWielder.equals(e.m_20148_()));
	}
}
