/*
 * Runs a rooted boss whose server tick freezes its motion, refreshes the boss bar and gathers foes
 * within 24 blocks. It then drives several independent timers: a low-health heal that eats a brood
 * mob, a phase-3 vine storm, a recurring five-shot volley, and a cooldown that picks and plays one
 * telegraphed attack at a time. The health ratio sets the phase, which chooses the attack interval
 * and unlocks thorns and the storm. Summoned mobs get BROOD_TAG so foe checks skip them, the heal
 * can find them and death can kill them, while the synced OPEN value tells the client when the
 * bloom is open.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.effects.ModEffectStacking;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Atlas Heartbloom: stationary boss with 3 phases and a recurring poison volley.
 * Attacks: nova (16 burst + poison + push), lash (12 + root), brood (crawlers + sprites),
 * thorns (18, phase 2+). Phase 3 adds a vine storm (14/hit + poison). Later phases have shorter cooldowns.
 * Below 30% health it heals 15 by consuming a brood mob. Death kills the brood.
 * Brood mobs carry the tag "GoldswandsHeartbloomBrood" so the boss never targets them.
 */
public class AtlasHeartbloom extends Monster implements IGoldsWandsBoss {

	public static final double MAX_HEALTH = 650.0;
	public static final String BROOD_TAG = "GoldswandsHeartbloomBrood";

	private static final double TARGET_RANGE = 24.0;
	/**
	 * Indexed by phase(): 70 ticks between attacks while health is above 66%, 55 down to 33%, 40
	 * below that.
	 */
	private static final int[] ATTACK_INTERVAL = {70, 55, 40};
	private static final float NOVA_DAMAGE = 16.0f;
	private static final float PETAL_DAMAGE = 7f;
	private static final float LASH_DAMAGE = 12.0f;
	private static final float THORN_DAMAGE = 18.0f;
	private static final float STORM_DAMAGE = 14.0f;
	private static final double NOVA_RADIUS = 6.0;
	private static final double NOVA_PUSH = 4.5;
	private static final double NOVA_LIFT = 1.2;
	private static final double THORN_OUT = 9.0;
	/**
	 * Compared against brood(), which counts only living tagged mobs inside the 24-block box, not
	 * every mob ever summoned.
	 */
	private static final int MAX_BROOD = 24;
	private static final int BROOD_CRAWLERS = 8;
	private static final int BROOD_SPRITES = 4;
	/**
	 * Ticks from the end of one five-shot volley to the start of the next; the first volley
	 * instead waits on volleyTimer's starting value of 20.
	 */
	private static final int VOLLEY_EVERY = 30;
	private static final int ROOT_TICKS = 60;

	/**
	 * With 650 max health the heal triggers under 195 health, at most once per HEAL_COOLDOWN
	 * ticks.
	 */
	private static final float HEAL_BELOW = 0.3f;
	private static final float HEAL = 15.0f;
	private static final int HEAL_COOLDOWN = 200;

	private static final DustParticleOptions PINK =
			new DustParticleOptions(new Vector3f(0.9f, 0.35f, 0.95f), 1.6f);

	private final ServerBossEvent bossEvent =
			new ServerBossEvent(m_5446_(), BossEvent.BossBarColor.PINK, BossEvent.BossBarOverlay.NOTCHED_10);
	/**
	 * Idle ticks before the first attack; later it is reloaded from ATTACK_INTERVAL and only
	 * counts down while no attack is running.
	 */
	private int attackCooldown = 40;
	/**
	 * Counted from 1 by tickAttack; NOVA and THORNS resolve when it reaches 20.
	 */
	private int attackTicks = 0;
	private int healCooldown = 0;
	private int stormTimer = 0;
	private int volleyTimer = 20;
	private int volleyShots = 0;

	/**
	 * Registered with default 0 in m_8097_; set to 1 only while NOVA runs, and back to 0 by
	 * finish() or when no foes are near.
	 */
	private static final EntityDataAccessor<Integer> OPEN =
			SynchedEntityData.m_135353_(
					AtlasHeartbloom.class, EntityDataSerializers.f_135028_);

	/** petal-pose state: 0 closed, 1 open (synced so the client can animate). */
	public int petalPose() {
		return this.f_19804_.m_135370_(OPEN);
	}
	private Attack attack = Attack.NONE;
	/**
	 * Kept so pickAttack can avoid repeating it; NONE is never an option, so the starting value
	 * excludes nothing.
	 */
	private Attack lastAttack = Attack.NONE;
	/**
	 * Foe positions captured at the start of each storm cycle and struck 20 ticks later, then
	 * emptied.
	 */
	private final List<Vec3> stormMarks = new ArrayList<>();

	private enum Attack {
		NONE, NOVA, LASH, BROOD, THORNS
	}

	// ------------------------------------------------------------------
	// Construction / attributes
	// ------------------------------------------------------------------

	public AtlasHeartbloom(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.f_21364_ = 600;
	}

	public static AttributeSupplier.Builder createAttributes() {
		// MAX_HEALTH here is the base that phase(), the heal threshold and the boss bar ratio are
		// all measured against.
		return Monster.m_33035_()
				.m_22268_(Attributes.f_22276_, MAX_HEALTH)
				.m_22268_(Attributes.f_22284_, 4.0)
				.m_22268_(Attributes.f_22278_, 1.0)
				.m_22268_(Attributes.f_22277_, 24.0)
				.m_22268_(Attributes.f_22279_, 0.0);
	}

	@Override
	protected void m_8099_() {
		// Stationary rooted heart -- pure telegraphed attacks, no melee
	}

	@Override
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(OPEN, 0);
	}

	// ---- anchored overrides: never despawns, can't be pushed or knocked back, takes no fall damage ----
	@Override public boolean m_6785_(double distance) { return false; }   // never despawns when far away
	@Override public boolean m_6094_() { return false; }
	@Override public void m_5997_(double x, double y, double z) { /* anchored: ignore pushes */ }
	@Override public void m_147240_(double strength, double x, double z) { /* anchored: no knockback */ }
	@Override public boolean m_142535_(float amount, float scale, DamageSource source) { return false; } // no fall damage

	// ------------------------------------------------------------------
	// Boss bar
	// ------------------------------------------------------------------

	@Override
	public void m_6457_(ServerPlayer player) {
		super.m_6457_(player);
		// Keeps the boss bar's viewer list in step with the players this entity is shown to.
		this.bossEvent.m_6543_(player);
	}

	@Override
	public void m_6452_(ServerPlayer player) {
		super.m_6452_(player);
		this.bossEvent.m_6539_(player);
	}

	/**
	 * Example with 650 max: above 429 health is phase 0, above 214.5 is phase 1, otherwise phase
	 * 2; healing can raise the ratio and move the boss back a phase.
	 */
	private int phase() {
		float r = this.m_21223_() / this.m_21233_();
		return r > 0.66f ? 0 : r > 0.33f ? 1 : 2;
	}

	/**
	 * Returns every living entity accepted by isFoe in a box grown 24 blocks around the boss, so
	 * other mobs count too; callers treat this list as "players".
	 */
	private List<LivingEntity> fighters(ServerLevel level) {
		return level.m_6443_(LivingEntity.class,
				this.m_20191_().m_82400_(TARGET_RANGE), this::isFoe);
	}

	/**
	 * Players count only when neither spectator nor creative; crawler and sprite types are
	 * excluded even without the tag, and any other living entity is a foe.
	 */
	private boolean isFoe(LivingEntity e) {
		if (e == this || !e.m_6084_() || e.m_19880_().contains(BROOD_TAG)) return false;
		if (e instanceof ArmorStand) return false; // armor stands are objects, not foes
		if (e.m_6095_() == ModEntities.ATLAS_CRAWLER.get()
				|| e.m_6095_() == ModEntities.ATLAS_SPRITE.get()) return false;
		if (e instanceof Player p) {
			return !p.m_5833_() && !p.m_7500_();
		}
		return true;
	}

	/**
	 * Brood that wander beyond the 24-block box are invisible to the cap, the heal and the death
	 * cleanup.
	 */
	private List<Mob> brood(ServerLevel level) {
		return level.m_6443_(Mob.class, this.m_20191_().m_82400_(TARGET_RANGE),
				mob -> mob.m_6084_() && mob.m_19880_().contains(BROOD_TAG));
	}

	@Override
	protected void m_8024_() {
		super.m_8024_();
		// Zeroes velocity every tick so the body stays in place.
		this.m_20256_(Vec3.f_82478_);
		this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
		if (!(this.m_9236_() instanceof ServerLevel level)) return;

		List<LivingEntity> players = fighters(level);
		// With no foes every timer stops and a running attack is dropped mid-way, closing the
		// bloom; nothing counts down until someone returns.
		if (players.isEmpty()) {
			this.attack = Attack.NONE;
			this.f_19804_.m_135381_(OPEN, 0);
			return;
		}
		// Picks the closest foe by squared distance; the list is non-empty here, so the null
		// fallback is never used.
		LivingEntity nearest = players.stream().min(Comparator.comparingDouble(this::m_20280_)).orElse(null);
		this.m_21563_().m_24960_(nearest, 20f, 20f);
		this.m_6710_(nearest);

		// Enrage: consume one brood mob, heal 15
		if (healCooldown > 0) healCooldown--;
		// The cooldown restarts once health is under the threshold even if no brood mob is
		// present, so the next try waits another 200 ticks; the first listed brood mob is eaten,
		// with an 11-point particle line from it to 2 blocks above the boss.
		if (healCooldown == 0 && this.m_21223_() < this.m_21233_() * HEAL_BELOW) {
			healCooldown = HEAL_COOLDOWN;
			List<Mob> b = brood(level);
			if (!b.isEmpty()) {
				Mob eaten = b.get(0);
				for (int i = 0; i <= 10; i++) {
					Vec3 p = eaten.m_20182_().m_165921_(this.m_20182_().m_82520_(0, 2.0, 0), i / 10.0);
					level.m_8767_(ParticleTypes.f_123750_, p.f_82479_, p.f_82480_ + 0.5, p.f_82481_, 1, 0.1, 0.1, 0.1, 0);
				}
				eaten.m_146870_();
				this.m_5634_(HEAL);
				this.m_5496_(SoundEvents.f_11911_, 2f, 0.6f);
			}
		}

		// Phase 3: vine storm timer
		if (phase() == 2) tickStorm(level, players);
		tickVolley(level, players);

		// A running attack advances one tick per call and the cooldown is frozen until finish()
		// sets NONE.
		if (attack != Attack.NONE) {
			tickAttack(level, players);
			return;
		}

		// Example: the starting value 40 means the 40th idle tick picks an attack, which
		// tickAttack begins on the next tick; the reload uses the phase at pick time.
		if (--attackCooldown > 0) return;
		attackCooldown = ATTACK_INTERVAL[phase()];
		attack = pickAttack(level, players);
		lastAttack = attack;
		attackTicks = 0;
	}

	private Attack pickAttack(ServerLevel level, List<LivingEntity> players) {
		// LASH is never removed, so the list is never empty; e.g. phase 0 with a full brood and
		// nobody within 8 blocks leaves only LASH, chosen even if it was last.
		List<Attack> options = new ArrayList<>(List.of(Attack.NOVA, Attack.LASH, Attack.BROOD));
		if (phase() >= 1) options.add(Attack.THORNS);
		if (brood(level).size() >= MAX_BROOD) options.remove(Attack.BROOD);
		// Nobody in melee? Don't nova into thin air
		if (players.stream().noneMatch(p -> m_20270_(p) <= 8)) options.remove(Attack.NOVA);

		// don't repeat the previous attack when there is a choice
		if (options.size() > 1) options.remove(lastAttack);
		return options.get(f_19796_.m_188503_(options.size()));
	}

	// ------------------------------------------------------------------
	// Attacks
	// ------------------------------------------------------------------

	/** the heart sits high on the body, at 70% of its height */
	private Vec3 core() {
		return this.m_20182_().m_82520_(0, this.m_20206_() * 0.7, 0);
	}

	private void tickVolley(ServerLevel level, List<LivingEntity> players) {
		// volleyTimer counts only between volleys: from 20, the 20th call reaches 0 and loads 5
		// shots, which fire only on even game times, so a volley spans about ten ticks before the
		// timer reloads to 30.
		if (volleyShots == 0 && --volleyTimer > 0) return;
		if (volleyShots == 0) volleyShots = 5;            // 5 shots, fired 2 ticks apart
		if (level.m_46467_() % 2 != 0) return;
		volleyShots--;
		if (volleyShots == 0) volleyTimer = VOLLEY_EVERY;
		// A shot is used up even when this random foe is out of sight, so a volley can land fewer
		// than five hits.
		LivingEntity t = players.get(f_19796_.m_188503_(players.size()));
		if (!this.m_142582_(t)) return;                   // needs line of sight
		// particle trail from the heart to the target's eyes
		Vec3 from = core();
		Vec3 to = t.m_146892_();
		for (int i = 0; i <= 14; i++) {
			Vec3 p = from.m_165921_(to, i / 14.0);
			level.m_8767_(ParticleTypes.f_276452_, p.f_82479_, p.f_82480_, p.f_82481_, 2, 0.05, 0.05, 0.05, 0);
		}
		// Each hit deals 7 and applies an 80-tick effect at amplifier 0, both credited to the
		// boss.
		t.m_6469_(this.m_269291_().m_269333_(this), PETAL_DAMAGE);
		t.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 80, 0), this);
		this.m_5496_(SoundEvents.f_271319_, 1.5f, 1.6f);
	}

	private void tickAttack(ServerLevel level, List<LivingEntity> players) {
		// Incremented before the switch, so the first call of an attack sees 1.
		attackTicks++;
		switch (attack) {
			case NOVA -> {
				this.f_19804_.m_135381_(OPEN, 1);   // CLIENT: bloom visibly opens
				// 20-tick telegraph: pink dust cloud + charge sound
				if (attackTicks < 20) {
					level.m_8767_(PINK, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
							12, 3.0, 1.0, 3.0, 0);
					if (attackTicks == 1) this.m_5496_(SoundEvents.f_144219_, 3f, 0.5f);
					return;
				}
				// detonation: expanding pollen burst + lifting spores
				for (int i = 0; i < 80; i++) {
					double a = f_19796_.m_188500_() * Math.PI * 2, r = f_19796_.m_188500_() * NOVA_RADIUS;
					level.m_8767_(ParticleTypes.f_175833_, this.m_20185_() + Math.cos(a) * r,
							this.m_20186_() + 0.5 + f_19796_.m_188500_() * 3, this.m_20189_() + Math.sin(a) * r,
							1, 0, 0, 0, 0);
				}
				level.m_8767_(ParticleTypes.f_123813_, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
						2, 1.0, 0.5, 1.0, 0);
				this.m_5496_(SoundEvents.f_11913_, 1.5f, 1.4f);
				for (LivingEntity p : players) {
					// Range uses straight distance, so height counts, while the push below uses
					// only the horizontal offset.
					if (this.m_20270_(p) > NOVA_RADIUS) continue;
					p.m_6469_(this.m_269291_().m_269333_(this), NOVA_DAMAGE);
					p.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 100, 1), this);
					// radial scatter with a small upward lift
					Vec3 away = p.m_20182_().m_82546_(this.m_20182_()).m_82542_(1, 0, 1);
					// A foe standing almost exactly over the centre gives a vector too short to
					// normalise, so +x is used.
					if (away.m_82556_() < 1.0E-4) away = new Vec3(1, 0, 0);
					// resist scales push and lift: attribute 0 gives 4.5 horizontal and 1.2 up,
					// attribute 1.0 gives 2.25 and 0.6; the velocity is replaced, not added.
					double resist = 1.0 - p.m_21133_(Attributes.f_22278_) * 0.5;
					away = away.m_82541_().m_82490_(NOVA_PUSH * resist);
					p.m_20334_(away.f_82479_, NOVA_LIFT * resist, away.f_82481_);
					// Marks the target so its new motion is sent out; LASH and THORNS follow the
					// same pattern.
					p.f_19864_ = true;
				}
				finish();
			}
			case LASH -> {
				// LASH resolves on its first tick with no telegraph, against a random foe rather
				// than the nearest.
				LivingEntity t = players.get(f_19796_.m_188503_(players.size()));
				Vec3 from = this.m_20182_().m_82520_(0, 1.0, 0), to = t.m_20182_().m_82520_(0, 1.0, 0);
				for (int i = 0; i <= 20; i++) {
					Vec3 p = from.m_165921_(to, i / 20.0);
					level.m_8767_(PINK, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
				}
				t.m_6469_(this.m_269291_().m_269333_(this), LASH_DAMAGE);
				// Both effects last ROOT_TICKS (60) and go through ModEffectStacking under fixed
				// keys; the second uses amplifier -10.
				ModEffectStacking.grant(t, "heartbloom_root_slow",
						new MobEffectInstance(MobEffects.f_19597_, ROOT_TICKS, 10, false, true, true));
				ModEffectStacking.grant(t, "heartbloom_root_jump",
						new MobEffectInstance(MobEffects.f_19603_, ROOT_TICKS, -10, false, false, false));
				// Horizontal motion is zeroed and upward motion dropped, keeping only a fall
				// already under way.
				t.m_20334_(0, Math.min(0, t.m_20184_().f_82480_), 0);
				t.f_19864_ = true;
				// stem-block particles at the rooted target's feet
				level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
								ModBlocks.ATLAS_STEM.get().m_49966_()),
						t.m_20185_(), t.m_20186_() + 0.3, t.m_20189_(), 30, 0.4, 0.2, 0.4, 0.1);
				this.m_5496_(SoundEvents.f_144209_, 2f, 0.5f);
				finish();
			}
			case BROOD -> {
				// Brood count happens here, not at pick time, so the cap uses the current count.
				int crawlers = Math.min(BROOD_CRAWLERS, MAX_BROOD - brood(level).size());
				int sprites = BROOD_SPRITES;
				// Example: with 20 brood alive crawlers is min(8, 24 - 20) = 4, so indices 0 to 3
				// spawn crawlers near ground level and 4 to 7 spawn sprites 2.5 up; sprites always
				// number 4.
				for (int i = 0; i < crawlers + sprites; i++) {
					Mob m = (Mob) (i < crawlers ? ModEntities.ATLAS_CRAWLER : ModEntities.ATLAS_SPRITE)
							.get().m_20615_(level);
					// A failed creation is skipped and not retried, so fewer mobs may appear.
					if (m == null) continue;
					// A random angle and a radius of 2.5 to 6 blocks place each mob on a ring
					// around the boss, facing a random yaw.
					double a = f_19796_.m_188500_() * Math.PI * 2, ring = 2.5 + f_19796_.m_188500_() * 3.5;
					m.m_7678_(this.m_20185_() + Math.cos(a) * ring, this.m_20186_() + (i < crawlers ? 0.2 : 2.5),
							this.m_20189_() + Math.sin(a) * ring, f_19796_.m_188501_() * 360, 0);
					m.m_6518_(level, level.m_6436_(this.m_20183_()),
							MobSpawnType.MOB_SUMMONED, null, null);
					// brood(), isFoe and the death cleanup all look for this tag.
					m.m_20049_(BROOD_TAG);                                        // marks it as brood
					m.m_21530_();
					level.m_7967_(m);
					level.m_8767_(ParticleTypes.f_175833_, m.m_20185_(), m.m_20186_() + 0.5, m.m_20189_(), 15, 0.4, 0.4, 0.4, 0);
				}
				this.m_5496_(SoundEvents.f_144206_, 2f, 0.6f);
				finish();
			}
			case THORNS -> {
				// Warnings on ticks 4, 8, 12 and 16 scatter 60 dust points at radius 1 to 9; the
				// eruption and damage come on tick 20.
				if (attackTicks < 20) {
					// warning: pink root telegraph ring
					if (attackTicks % 4 == 0) {
						for (int i = 0; i < 60; i++) {
							double a = i * 2 * Math.PI / 60, r = 1 + f_19796_.m_188500_() * 8.0;
							level.m_8767_(PINK, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.2,
									this.m_20189_() + Math.sin(a) * r, 1, 0, 0, 0, 0);
						}
					}
					return;
				}
				// eruption: ring of thorns bursts up
				for (int i = 0; i < 90; i++) {
					double a = i * 2 * Math.PI / 90, r = 1 + f_19796_.m_188500_() * 8.0;
					level.m_8767_(ParticleTypes.f_123797_, this.m_20185_() + Math.cos(a) * r, this.m_20186_() + 0.5,
							this.m_20189_() + Math.sin(a) * r, 2, 0, 0.6, 0, 0.1);
				}
				this.m_5496_(SoundEvents.f_144209_, 3f, 0.5f);
				for (LivingEntity p : players) {
					// Hits need horizontal distance up to 9 and under 3 blocks of height
					// difference, unlike NOVA's straight-line range.
					double d = Math.hypot(p.m_20185_() - this.m_20185_(), p.m_20189_() - this.m_20189_());
					if (d <= THORN_OUT && Math.abs(p.m_20186_() - this.m_20186_()) < 3) {
						p.m_6469_(this.m_269291_().m_269333_(this), THORN_DAMAGE);
						// This class overrides m_5997_ to ignore pushes on the boss, but on the
						// foe it adds 0.6 upward.
						p.m_5997_(0, 0.6, 0);
						p.f_19864_ = true;
					}
				}
				finish();
			}
			// Only NONE could reach here, and tickAttack is not called for NONE.
			default -> finish();
		}
	}

	/**
	 * The next attack still waits for the cooldown already reloaded when this one was picked.
	 */
	private void finish() {
		this.attack = Attack.NONE;
		this.f_19804_.m_135381_(OPEN, 0);   // CLIENT: bloom closes
	}

	/** Phase 3: every 2s mark foe positions, 1s warning, then vine strike + poison on each mark */
	private void tickStorm(ServerLevel level, List<LivingEntity> players) {
		// stormTimer advances only on phase-3 ticks with foes present. Example: at 40 positions
		// are saved, at 40 to 56 every 4 ticks radius-2 rings are drawn, and at 60 each mark
		// strikes and the list clears; the first cycle's early ticks draw nothing since no marks
		// exist yet.
		stormTimer++;
		if (stormTimer % 40 == 0) {
			stormMarks.clear();
			for (LivingEntity p : players) stormMarks.add(p.m_20182_());
			this.m_5496_(SoundEvents.f_144223_, 2f, 0.5f);
		}
		if (stormTimer % 40 < 20 && stormTimer % 4 == 0) {
			for (Vec3 mark : stormMarks)
				for (int i = 0; i < 16; i++) {
					double a = i * Math.PI / 8;
					level.m_8767_(PINK, mark.f_82479_ + Math.cos(a) * 2, mark.f_82480_ + 0.1,
							mark.f_82481_ + Math.sin(a) * 2, 1, 0, 0, 0, 0);
				}
		}
		if (stormTimer % 40 == 20) {
			for (Vec3 mark : stormMarks) {
				level.m_8767_(ParticleTypes.f_175833_, mark.f_82479_, mark.f_82480_ + 1, mark.f_82481_,
						40, 1.2, 1.0, 1.2, 0);
				// Any foe in the 4-block cube around a mark is struck, not only the one marked,
				// and a foe inside two overlapping cubes is hit once per mark.
				for (LivingEntity p : level.m_6443_(LivingEntity.class,
						new AABB(mark, mark).m_82377_(2, 2, 2), this::isFoe)) {
					p.m_6469_(this.m_269291_().m_269333_(this), STORM_DAMAGE);
					p.m_147207_(new MobEffectInstance(MobEffects.f_19614_, 80, 0), this);
				}
			}
			stormMarks.clear();
		}
	}

	// ------------------------------------------------------------------
	// Ambient: pollen motes rain from the heart
	// ------------------------------------------------------------------

	@Override
	public void m_8119_() {
		super.m_8119_();
		// Client-side ambient dust on about half of all ticks, drifting slowly downward.
		if (this.m_9236_().m_5776_() && f_19796_.m_188503_(2) == 0) {
			this.m_9236_().m_7106_(ParticleTypes.f_175833_,
					this.m_20208_(1.5), this.m_20186_() + 1.0 + f_19796_.m_188500_() * 3.0,
					this.m_20262_(1.5), 0, -0.02, 0);
		}
	}

	// ------------------------------------------------------------------
	// Sounds
	// ------------------------------------------------------------------

	@Override
	protected SoundEvent m_7515_() {
		return SoundEvents.f_144132_;
	}

	@Override
	protected SoundEvent m_7975_(DamageSource source) {
		return SoundEvents.f_144187_;
	}

	@Override
	protected SoundEvent m_5592_() {
		return SoundEvents.f_144219_;
	}

	@Override
	protected float m_6121_() {
		return 2.5f;
	}

	@Override
	public float m_6100_() {
		return 0.5f;
	}

	@Override
	public void m_6667_(DamageSource source) {
		super.m_6667_(source);
		if (this.m_9236_() instanceof ServerLevel level) {
			// Only living tagged mobs inside the 24-block box are killed.
			for (Mob mob : brood(level)) mob.m_6074_();
			level.m_8767_(ParticleTypes.f_175833_, this.m_20185_(), this.m_20186_() + 2, this.m_20189_(),
					200, 3.0, 2.0, 3.0, 0);
		}
	}
}
