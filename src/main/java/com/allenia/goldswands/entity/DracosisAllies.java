/*
 * Tracks which side each entity is on through a master UUID. A DracosisBossEntity or the
 * "[Dracosis]" fake player is its own master, and an entity bound with bind stores its master's
 * UUID in persistent data. sameSide combines masterOf with the shared SPARRING map, and the event
 * handlers use it to block retargeting within a side. They also strip allies' loot and experience,
 * crumble a dead master's allies, record kills made by any master's side in DracosisMemoryStore,
 * and wear down shields that block whip strikes.
 */
package com.allenia.goldswands.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingExperienceDropEvent;
import net.minecraftforge.event.entity.living.ShieldBlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The allegiance layer for Dracosis and the entities bound to him. An ally
 * carries {@value #TAG} holding its master's UUID, set by {@link #bind}.
 * Entities on the same side never retarget each other, allies drop no loot or
 * experience, and a master's allies crumble when he dies.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosisAllies {

	public static final String TAG = "goldswands_dracosis_ally";

	private DracosisAllies() {
	}

	// -- Membership ---------------------------------------------------------

	/** Binds an entity to the given master's side. */
	public static void bind(Entity ally, DracosisBossEntity master) {
		// The tag holds a single UUID, so binding an entity to a second master replaces the first.
		ally.getPersistentData().m_128362_(TAG, master.m_20148_());
	}

	/**
	 * The master an entity answers to: a boss and Dracosis's fake-player body
	 * are their own masters, a bound entity answers to its stored UUID. Null if
	 * it has none.
	 */
	public static UUID masterOf(Entity e) {
		if (e instanceof DracosisBossEntity) {
			return e.m_20148_();
		}
		// Only a fake player whose profile name is exactly "[Dracosis]" counts; any other fake
		// player falls through to the tag check.
		if (e instanceof FakePlayer fp && "[Dracosis]".equals(fp.m_36316_().getName())) {
			return fp.m_20148_();
		}
		// The tag is read only when it is present, so an unbound entity gives null.
		return e.getPersistentData().m_128403_(TAG) ? e.getPersistentData().m_128342_(TAG) : null;
	}

	/** Whether the entity is bound to a master; masters themselves are not allies. */
	public static boolean isAlly(Entity e) {
		// A boss that carries the tag still returns false here, while masterOf treats it as its
		// own master.
		return e != null && !(e instanceof DracosisBossEntity) && e.getPersistentData().m_128403_(TAG);
	}

	/**
	 * Whether two entities are on the same side: both have a master, and those
	 * masters are the same or are not sparring each other.
	 */
	public static boolean sameSide(Entity a, Entity b) {
		if (a == null || b == null) {
			return false;
		}
		UUID ma = masterOf(a), mb = masterOf(b);
		if (ma == null || mb == null) {
			return false;
		}
		// Different masters share a side unless ma is recorded as sparring mb: allies of masters A
		// and B are on one side until setSparring(A, B), and again after endSparring(A); entities
		// with no master are never on a side.
		return ma.equals(mb) || !mb.equals(SPARRING.get(ma));
	}
	/** Symmetric map of each master to the master he is sparring with, if any. */
	private static final Map<UUID, UUID> SPARRING = new ConcurrentHashMap<>();

	static void setSparring(UUID a, UUID b) {
		// Both directions are written so the lookup in sameSide works whichever entity is passed
		// as a.
		SPARRING.put(a, b);
		SPARRING.put(b, a);
	}

	/** Ends this master's sparring on both sides. */
	static void endSparring(UUID a) {
		UUID b = SPARRING.remove(a);
		if (b != null) {
			// The two-argument remove deletes b's entry only if it still points at a, so a newer
			// pairing of b with another master survives.
			SPARRING.remove(b, a);
		}
	}

	/** Whether the entity counts as a boss for kill records. */
	public static boolean isBoss(Entity e) {
		return e instanceof IGoldsWandsBoss || e instanceof WitherBoss || e instanceof ElderGuardian
				|| e instanceof Warden || e instanceof EnderDragon;
	}

	// -- Peace and defense --------------------------------------------------

	/** Cancels any retarget onto the entity's own side. */
	@SubscribeEvent
	public static void onChangeTarget(LivingChangeTargetEvent event) {
		LivingEntity newTarget = event.getNewTarget();
		// Cancelling keeps the current target; a null new target, meaning the target is dropped,
		// is never blocked.
		if (newTarget != null && sameSide(event.getEntity(), newTarget)) {
			event.setCanceled(true);
		}
	}

	/** Allies drop no loot. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onAllyDrops(LivingDropsEvent event) {
		if (isAlly(event.getEntity())) {
			// Runs at HIGHEST and clears the list as well as cancelling, so no drops remain even
			// for listeners that receive cancelled events.
			event.getDrops().clear();
			event.setCanceled(true);
		}
	}

	/** Allies drop no experience. */
	@SubscribeEvent(priority = EventPriority.HIGHEST)
	public static void onAllyXp(LivingExperienceDropEvent event) {
		if (isAlly(event.getEntity())) {
			event.setDroppedExperience(0);
			event.setCanceled(true);
		}
	}

	/** Removes every living ally of the given master with a particle burst. */
	static void crumbleAllies(ServerLevel level, UUID master) {
		// Only entities in this level are scanned; allies in other levels stay.
		List<Entity> entities = new ArrayList<>();
		level.m_8583_().forEach(entities::add);
		for (Entity e : entities) {
			if (!e.m_6084_() || !isAlly(e) || !master.equals(masterOf(e))) {
				continue;
			}
			// The burst is 20 particles centred at mid-height, spread half the width sideways and
			// a third of the height vertically.
			level.m_8767_(ParticleTypes.f_123746_, e.m_20185_(), e.m_20186_() + e.m_20206_() / 2.0F, e.m_20189_(),
					20, e.m_20205_() / 2.0F, e.m_20206_() / 3.0F, e.m_20205_() / 2.0F, 0.02D);
			e.m_146870_();
		}
	}

	/**
	 * When a master dies his allies crumble. A non-spectator player or a boss
	 * killed by any master's side is recorded in {@link DracosisMemoryStore}.
	 */
	@SubscribeEvent
	public static void onDeath(LivingDeathEvent event) {
		LivingEntity dead = event.getEntity();
		if (!(dead.m_9236_() instanceof ServerLevel level)) {
			return;
		}
		if (dead instanceof DracosisBossEntity dracosis) {
			// Returns straight after crumbling, so a master's own death is never recorded as a
			// kill.
			crumbleAllies(level, dracosis.m_20148_());
			return;
		}
		if (isAlly(dead)) {
			return;
		}
		Entity killer = event.getSource().m_7639_();
		// The killer can be anything with a master: a boss, the fake-player body or a bound ally.
		if (killer == null || masterOf(killer) == null) {
			return;
		}
		if (dead instanceof Player player && !player.m_5833_()) {
			DracosisMemoryStore.get().recordPlayerKill(player);
		} else if (isBoss(dead) && !(dead instanceof DracosisBossEntity)) {
			DracosisMemoryStore.get().recordBossKill(dead);
		}
	}

	/**
	 * The ender dragon is removed rather than going through the usual death, so
	 * its kill is recorded when it leaves the level as killed.
	 */
	@SubscribeEvent
	public static void onDragonGone(EntityLeaveLevelEvent event) {
		// Client-side levels are ignored, so each kill is recorded once, on the server.
		if (!(event.getEntity() instanceof EnderDragon dragon) || event.getLevel().m_5776_()) {
			return;
		}
		// Only removal with reason KILLED counts, so unloading the dragon records nothing.
		if (dragon.m_146911_() != Entity.RemovalReason.KILLED || isAlly(dragon)) {
			return;
		}
		LivingEntity killer = dragon.m_21188_();
		if (killer != null && masterOf(killer) != null) {
			DracosisMemoryStore.get().recordBossKill(dragon);
		}
	}

	/** A blocked whip strike deals heavy damage to the blocking shield. */
	@SubscribeEvent
	public static void onShieldBlock(ShieldBlockEvent event) {
		if (!event.getDamageSource().m_276093_(DracosisBossEntity.WHIP_DAMAGE)) {
			return;
		}
		LivingEntity blocker = event.getEntity();
		ItemStack shield = blocker.m_21211_();
		if (shield.m_41619_() || !shield.canPerformAction(ToolActions.SHIELD_BLOCK)) {
			return;
		}
		// The hand is read before damaging the shield so the break is reported for the hand that
		// was blocking.
		InteractionHand hand = blocker.m_7655_();
		// A blocked whip strike costs the shield 60 durability, and the callback runs only if that
		// breaks it.
		shield.m_41622_(60, blocker, e -> {
			// The shield broke in the hand that was blocking.
			e.m_21190_(hand);
			if (e instanceof Player p) {
				p.m_5810_();
			}
		});
	}

	// -- Assistance ---------------------------------------------------------

	/**
	 * Points the ally at the given target unless it is dead or on the ally's own
	 * side; in that case an own-side target the ally already has is dropped.
	 */
	public static void assist(Mob ally, LivingEntity target) {
		if (target == null || !target.m_6084_() || sameSide(ally, target)) {
			// With an invalid requested target, an existing own-side target is cleared, but a
			// hostile target the ally already has is kept.
			if (ally.m_5448_() != null && sameSide(ally, ally.m_5448_())) {
				ally.m_6710_(null);
			}
			return;
		}
		// The identity check avoids setting the same target again on every call.
		if (ally.m_5448_() != target) {
			ally.m_6710_(target);
		}
	}
}
