/*
 * Defines a boss mob that extends HellishResearcherEntity, registers three void spells ahead of
 * the inherited spell goals, and adds one shared teleport routine, blinkNear, used both to chase a
 * far or unseen target and to dodge projectiles. VoidRiftGoal only queues Rift records in the
 * rifts list. The repeated update in m_8119_ counts them down through tickRifts and calls implode
 * when one expires. A saved home position is written to and read from the tag, and it is used to
 * pull the boss back when it drops near the level's minimum height. The nested DamageEvents
 * subscriber multiplies damage dealt by any Void Researcher or by a vex it owns.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.EchoesOfDeceptionEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ShulkerBullet;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * The Void Researcher. The Hellish Researcher's whole moveset plus void moves:
 *   - Void Rift     : marks the target's spot, then implodes there after a warning.
 *   - Shulker Volley: a set of homing shulker bullets.
 *   - Banish        : lifts a grounded target as high as the clearance above it allows.
 *   - Dodge Blink   : may teleport away from incoming projectiles.
 */
public class VoidResearcherEntity extends HellishResearcherEntity {

    /**
     * Name component that the constructor sets on the inherited bossEvent.
     */
    private static final Component BOSS_NAME = Component.m_237115_("entity.goldswands.void_researcher");

    public static final float MAX_HEALTH = 3000.0F;
    /** Multiplier applied to damage dealt by the boss and its vexes. */
    public static final float DAMAGE_MULTIPLIER = 2.0F;

    /**
     * Value put into blinkCooldown after a successful chase blink. At one decrement per update,
     * the boss can chase-blink at most once every 120 updates. Projectile dodges neither check nor
     * set it.
     */
    private static final int BLINK_COOLDOWN = 120;
    /** Chance to teleport away from an incoming projectile. */
    private static final float PROJECTILE_DODGE_CHANCE = 0.35F;
    /**
     * Countdown that each Rift starts from. The warning ring shrinks over these updates before the
     * implosion. VoidRiftGoal's m_8089_ returns the same value.
     */
    private static final int RIFT_WARNING_TICKS = 30;
    /**
     * Used three ways: as the horizontal half-size of the implosion search box, as the warning
     * ring's full radius, and, plus 0.5, as the distance cut-off for hits.
     */
    private static final double RIFT_RADIUS = 3.5;
    private static final float RIFT_DAMAGE = 8.0F;
    /**
     * Upper bound, in blocks, of BanishGoal's clearance scan, so no lift is higher than this.
     */
    private static final int BANISH_HEIGHT = 14;

    /** Return point used when falling into the void; falls back to the world spawn. */
    @Nullable
    private BlockPos home;
    /**
     * Counts down once per update, stopping at zero, and the chase blink can fire only at zero. It
     * is not written to the tag, so after loading it starts at zero.
     */
    private int blinkCooldown;

    /** Active Void Rifts. */
    private final List<Rift> rifts = new ArrayList<>();

    /**
     * Runs after the superclass constructor, so the name and colour set here replace whatever the
     * inherited constructor gave bossEvent.
     */
    public VoidResearcherEntity(EntityType<? extends VoidResearcherEntity> type, Level level) {
        super(type, level);
        this.bossEvent.m_6456_(BOSS_NAME);
        this.bossEvent.m_6451_(BossEvent.BossBarColor.PURPLE);
        this.f_21364_ = 1500;
    }

    /**
     * Starts from PsychoResearcher's attribute builder rather than building a fresh one, then adds
     * five more values on top.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PsychoResearcher.createAttributes()
                .m_22268_(Attributes.f_22276_, 1024.0)
                .m_22268_(Attributes.f_22284_, 15.0)
                .m_22268_(Attributes.f_22285_, 10.0)
                .m_22268_(Attributes.f_22278_, 1.0)
                .m_22268_(Attributes.f_22277_, 64.0);
    }

    /**
     * Without a call here, or a home read back from the tag, the void rescue in m_8119_ uses the
     * level's default spawn position instead.
     */
    public void setHome(BlockPos pos) {
        this.home = pos.m_7949_();
    }

    /**
     * Registers goals by priority number. The void spells take 2 to 4, ahead of the inherited
     * spells at 5 to 13, and the stroll and look goals at 16 to 18 come last.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SpellcasterIllager.SpellcasterCastingSpellGoal(this));
        this.f_21345_.m_25352_(2, new VoidRiftGoal());
        this.f_21345_.m_25352_(3, new ShulkerVolleyGoal());
        this.f_21345_.m_25352_(4, new BanishGoal());
        // Inherits every move the Hellish kit has (which in turn inherits Psycho's).
        this.f_21345_.m_25352_(5, new LavaRainGoal());
        this.f_21345_.m_25352_(6, new SoulDrainageGoal());
        this.f_21345_.m_25352_(7, new PsychoDripstoneRainGoal());
        this.f_21345_.m_25352_(8, new PsychoLightningStrikeGoal());
        this.f_21345_.m_25352_(9, new PsychoMirrorSpellGoal());
        this.f_21345_.m_25352_(10, new PsychoBlindnessSpellGoal());
        this.f_21345_.m_25352_(11, new PsychoVexSummonGoal());
        this.f_21345_.m_25352_(12, new PsychoFangsGoal());
        this.f_21345_.m_25352_(13, new PsychoSonicBoomGoal());
        this.f_21345_.m_25352_(16, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(17, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
        this.f_21345_.m_25352_(18, new LookAtPlayerGoal(this, Mob.class, 8.0F));
        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this, new Class[0]));
        // Target goals run in this order: retaliation, players, bosses, then everything else. The
        // last predicate excludes only vexes whose owner is this boss, so other Void Researchers
        // and their vexes remain valid targets.
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Also hunts other bosses, vanilla and this mod's own.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> e instanceof WitherBoss || e instanceof ElderGuardian
                        || e instanceof Warden || e instanceof EnderDragon
                        || e instanceof IGoldsWandsBoss));
        // Any other living entity, except its own vexes.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> !(e instanceof Vex vex && vex.m_19749_() == this)));
    }

    /**
     * Each call first runs the inherited update. The early return keeps the cooldown, the void
     * rescue, the chase blink and the rifts out of levels whose f_46443_ flag is set.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;

        if (this.blinkCooldown > 0) this.blinkCooldown--;
        // Not void-immune: pulled back home before falling out of the world.
        if (this.m_20186_() < this.m_9236_().m_141937_() + 5) {
            // Uses the saved home if there is one, otherwise the level's default spawn position.
            // Either way the boss is placed centred on the block, 0.5 in on x and z, and one block
            // above it. Motion is then zeroed so it does not keep its downward speed.
            BlockPos back = this.home != null ? this.home : this.m_9236_().m_220360_();
            this.m_6021_(back.m_123341_() + 0.5, back.m_123342_() + 1, back.m_123343_() + 0.5);
            this.m_20256_(Vec3.f_82478_);
            this.f_19789_ = 0.0F;
            this.m_5496_(SoundEvents.f_11852_, 2.0F, 0.6F);
        }
        // Chase blink: when the target is more than 16 blocks away or out of sight.
        LivingEntity target = this.m_5448_();
        // 256.0 is 16 squared, so this compares the squared distance against 16 blocks. blinkNear
        // lands 3 to 7 blocks from the target. The cooldown is set only when a spot was found, so
        // a failed search is retried on the next update.
        if (target != null && target.m_6084_() && this.blinkCooldown == 0 && !this.m_33736_()
                && (this.m_20280_(target) > 256.0 || !this.m_142582_(target))
                && blinkNear(target.m_20182_(), 3, 7)) {
            this.blinkCooldown = BLINK_COOLDOWN;
        }

        tickRifts();
    }

    /**
     * May blink away from an incoming projectile; a successful blink cancels the hit.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only projectile damage can be dodged, and only on a roll below 0.35. The blink centres
        // on the source's m_7639_ entity when there is one, otherwise on the boss's own position,
        // and lands 5 to 9 blocks away. Returning false skips super, so none of the damage
        // applies. If every attempt fails, the hit goes through normally.
        if (!this.m_9236_().f_46443_ && source.m_7640_() instanceof Projectile
                && this.f_19796_.m_188501_() < PROJECTILE_DODGE_CHANCE) {
            Vec3 around = source.m_7639_() != null ? source.m_7639_().m_20182_() : this.m_20182_();
            if (blinkNear(around, 5, 9)) return false;
        }
        return super.m_6469_(source, amount);
    }

    /** Immune to fall damage. */
    @Override
    public boolean m_142535_(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /** Shared blink — the position pick is the same everywhere, the trigger isn't. */
    private boolean blinkNear(Vec3 centre, int min, int max) {
        // Picks up to 16 random points on a ring around centre, at a random angle and at distance
        // min + roll × (max − min). For example, with min 3, max 7 and a roll of 0.5, the distance
        // is 3 + 0.5 × 4 = 5. The first point that m_20984_ accepts ends the search and returns
        // true. After 16 rejections it returns false, and the callers rely on that.
        if (!(this.m_9236_() instanceof ServerLevel level)) return false;
        Vec3 from = this.m_20182_();
        for (int attempt = 0; attempt < 16; attempt++) {
            double angle = this.f_19796_.m_188500_() * Math.PI * 2;
            double dist = min + this.f_19796_.m_188500_() * (max - min);
            double x = centre.f_82479_ + Math.cos(angle) * dist;
            double z = centre.f_82481_ + Math.sin(angle) * dist;
            // Height is centre's y plus the draw from m_188503_(5), minus 1, so points may sit
            // slightly below centre or a few blocks above it.
            double y = centre.f_82480_ + this.f_19796_.m_188503_(5) - 1;
            if (this.m_20984_(x, y, z, true)) {
                // from was captured before m_20984_ was called, so these particles and the
                // positioned sound mark the departure point. The second sound plays at the boss
                // itself.
                level.m_8767_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_ + 1.0, from.f_82481_,
                        40, 0.4, 0.9, 0.4, 0.05);
                level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                        SoundEvents.f_11852_, SoundSource.HOSTILE, 1.5F, 0.7F);
                this.m_5496_(SoundEvents.f_11852_, 1.5F, 0.7F);
                return true;
            }
        }
        return false;
    }

    // Void Rift — a marked spot that implodes after a warning

    private static final class Rift {
        /**
         * Fixed when the spell fires, so the implosion lands where the target stood at that
         * moment, not where it moves to later.
         */
        final Vec3 at;
        int ticks;
        Rift(Vec3 at) { this.at = at; this.ticks = RIFT_WARNING_TICKS; }
    }

    private void tickRifts() {
        // Walks the list with an explicit iterator so an expired rift can be removed mid-loop.
        // Removing it before calling implode means each rift implodes exactly once.
        if (this.rifts.isEmpty() || !(this.m_9236_() instanceof ServerLevel level)) return;
        Iterator<Rift> it = this.rifts.iterator();
        while (it.hasNext()) {
            Rift rift = it.next();
            // The countdown drops before the ring is drawn. The first ring therefore uses 29: r =
            // 3.5 × (0.4 + 0.6 × 29 / 30) ≈ 3.43. At 0 the ring shrinks to 3.5 × 0.4 = 1.4.
            rift.ticks--;
            // Warning ring — shrinks toward the moment of implosion
            double r = RIFT_RADIUS * (0.4 + 0.6 * rift.ticks / RIFT_WARNING_TICKS);
            // Twenty points spaced π/10 apart close the full circle. Adding f_19797_ × 0.15 shifts
            // the starting angle, so the ring turns between updates.
            for (int i = 0; i < 20; i++) {
                double a = i * Math.PI / 10 + this.f_19797_ * 0.15;
                level.m_8767_(ParticleTypes.f_123760_, rift.at.f_82479_ + Math.cos(a) * r,
                        rift.at.f_82480_ + 0.1, rift.at.f_82481_ + Math.sin(a) * r, 1, 0, 0.3, 0, 0);
            }

            // The smallest ring is still drawn on the update where the rift expires, just before
            // it implodes.
            if (rift.ticks > 0) continue;
            it.remove();
            implode(level, rift.at);
        }
    }

    private void implode(ServerLevel level, Vec3 at) {
        level.m_8767_(ParticleTypes.f_123789_, at.f_82479_, at.f_82480_ + 1.0, at.f_82481_,
                120, 1.5, 1.0, 1.5, 0.2);
        level.m_8767_(ParticleTypes.f_123799_, at.f_82479_, at.f_82480_ + 0.5, at.f_82481_,
                60, 1.2, 0.4, 1.2, 0.02);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                SoundEvents.f_11860_, SoundSource.HOSTILE, 1.2F, 1.6F);
        // Everyone in range except the boss and its own vexes is hit.
        AABB box = new AABB(at, at).m_82377_(RIFT_RADIUS, 2.5, RIFT_RADIUS);
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box,
                e -> e != this && !(e instanceof Vex vex && vex.m_19749_() == this))) {
            // The box is square, so its corners reach about 4.95 blocks from the centre. This
            // check keeps only entities whose position is within 4.0 (3.5 + 0.5) of the centre.
            if (e.m_20182_().m_82554_(at) > RIFT_RADIUS + 0.5) continue;
            // Yanked toward the rift centre.
            Vec3 pull = at.m_82546_(e.m_20182_());
            // A near-zero vector cannot be normalised usefully, so an entity standing on the
            // centre is only damaged, not pulled. Otherwise it gets a vector 0.8 long pointing at
            // the centre, plus 0.2 on y.
            if (pull.m_82556_() > 0.01) {
                e.m_20256_(pull.m_82541_().m_82490_(0.8).m_82520_(0, 0.2, 0));
            }
            e.f_19864_ = true;
            // Both entity arguments are this boss, so DamageEvents treats the hit as the boss's
            // and multiplies it, turning 8 into 16, unless the victim is itself a Void Researcher.
            e.m_6469_(level.m_269111_().m_269104_(this, this), RIFT_DAMAGE);
        }
    }

    class VoidRiftGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        VoidRiftGoal() { super(VoidResearcherEntity.this); }

        @Override
        public boolean m_8036_() {
            // All three void spells share globalSpellCooldownTicks and postSonicBoomLockTicks with
            // the inherited spells. So while any spell's 40-tick cooldown or the sonic-boom lock
            // is running, none of these can start.
            return super.m_8036_() && VoidResearcherEntity.this.globalSpellCooldownTicks == 0
                    && VoidResearcherEntity.this.postSonicBoomLockTicks == 0;
        }

        @Override
        protected int m_8089_() { return RIFT_WARNING_TICKS; }
        @Override
        protected int m_8067_() { return 160; }
        @Override
        protected SoundEvent m_7030_() { return SoundEvents.f_11897_; }
        @Override
        protected IllagerSpell m_7269_() { return IllagerSpell.DISAPPEAR; }

        @Override
        protected void m_8130_() {
            VoidResearcherEntity self = VoidResearcherEntity.this;
            // The cooldown is set before the target check, so a cast whose target has died still
            // blocks the other spells for 40 ticks.
            self.globalSpellCooldownTicks = 40;
            LivingEntity target = self.m_5448_();
            if (target == null || !target.m_6084_()) return;
            self.rifts.add(new Rift(target.m_20182_()));
            // Echoes of Deception: extra rifts opened underneath the boss itself.
            int echoes = EchoesOfDeceptionEvents.notifyAbilityUsed(self,
                    "goldswands:void_researcher_rift");
            // Adds one extra rift at the boss's own position for each count returned, so a count
            // of 0 adds none. Like every rift, these spare the boss and its own vexes.
            for (int i = 0; i < echoes; i++) {
                self.rifts.add(new Rift(self.m_20182_()));
            }
        }
    }

    // Shulker Volley (shulker bullets method)

    class ShulkerVolleyGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        ShulkerVolleyGoal() { super(VoidResearcherEntity.this); }

        @Override
        public boolean m_8036_() {
            return super.m_8036_() && VoidResearcherEntity.this.globalSpellCooldownTicks == 0
                    && VoidResearcherEntity.this.postSonicBoomLockTicks == 0;
        }

        @Override
        protected int m_8089_() { return 20; }
        @Override
        protected int m_8067_() { return 200; }
        @Override
        protected SoundEvent m_7030_() { return SoundEvents.f_12416_; }
        @Override
        protected IllagerSpell m_7269_() { return IllagerSpell.WOLOLO; }

        @Override
        protected void m_8130_() {
            VoidResearcherEntity self = VoidResearcherEntity.this;
            self.globalSpellCooldownTicks = 40;
            LivingEntity target = self.m_5448_();
            if (target == null || !target.m_6084_()) return;
            Direction.Axis[] axes = Direction.Axis.values();
            // Axis.values() has three entries, so i % 3 gives the bullets X, Y, Z, X, Y in turn.
            // All five spawn at the same point, 2.2 above the boss's y.
            for (int i = 0; i < 5; i++) {
                ShulkerBullet bullet = new ShulkerBullet(self.m_9236_(), self, target,
                        axes[i % axes.length]);
                bullet.m_6034_(self.m_20185_(), self.m_20186_() + 2.2, self.m_20189_());
                self.m_9236_().m_7967_(bullet);
            }
            self.m_5496_(SoundEvents.f_12417_, 2.0F, 0.7F);
        }
    }

    // Banish — lifts the target upward

    class BanishGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        BanishGoal() { super(VoidResearcherEntity.this); }

        @Override
        public boolean m_8036_() {
            if (!super.m_8036_() || VoidResearcherEntity.this.globalSpellCooldownTicks > 0
                    || VoidResearcherEntity.this.postSonicBoomLockTicks > 0) return false;
            LivingEntity target = VoidResearcherEntity.this.m_5448_();
            // Besides the shared gates, this spell starts only when the target's m_20096_ is true,
            // which is the grounded case that Banish is meant for.
            return target != null && target.m_20096_();
        }

        @Override
        protected int m_8089_() { return 30; }
        @Override
        protected int m_8067_() { return 300; }
        @Override
        protected SoundEvent m_7030_() { return SoundEvents.f_11851_; }
        @Override
        protected IllagerSpell m_7269_() { return IllagerSpell.BLINDNESS; }

        @Override
        protected void m_8130_() {
            VoidResearcherEntity self = VoidResearcherEntity.this;
            self.globalSpellCooldownTicks = 40;
            LivingEntity target = self.m_5448_();
            if (target == null || !target.m_6084_()
                    || !(self.m_9236_() instanceof ServerLevel level)) return;
            // Shifts the target's box up by h = 1 to 14 blocks. up keeps the last height at which
            // m_45756_ passes, and the first failure stops the scan. For example, if heights 1 to
            // 6 pass and 7 fails, up is 6 and the target is moved 6 blocks straight up.
            int up = 0; // clearance scan — stops at the first colliding height
            for (int h = 1; h <= BANISH_HEIGHT; h++) {
                if (level.m_45756_(target, target.m_20191_().m_82386_(0, h, 0))) up = h;
                else break;
            }
            // A clearance under 4 blocks cancels the lift, but the 40-tick cooldown has already
            // been set.
            if (up < 4) return;
            Vec3 from = target.m_20182_();
            // Particles and sound use from, so they mark the starting spot, not where the target
            // ends up.
            level.m_8767_(ParticleTypes.f_123789_, from.f_82479_, from.f_82480_ + 1.0, from.f_82481_,
                    50, 0.4, 0.9, 0.4, 0.1);
            target.m_6021_(from.f_82479_, from.f_82480_ + up, from.f_82481_);
            target.m_20334_(0, 0, 0);
            target.f_19864_ = true;
            level.m_6263_(null, from.f_82479_, from.f_82480_, from.f_82481_,
                    SoundEvents.f_11852_, SoundSource.HOSTILE, 1.5F, 0.5F);
        }
    }

    // Persistence

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // home is written only when it is set. On load a missing key leaves home unchanged, null
        // for a fresh entity, so the spawn fallback still holds.
        if (this.home != null) tag.m_128365_("VoidResearcherHome", NbtUtils.m_129224_(this.home));
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("VoidResearcherHome")) {
            this.home = NbtUtils.m_129239_(tag.m_128469_("VoidResearcherHome"));
        }
    }

    /** Multiplies damage dealt by a Void Researcher or its vexes. */
    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class DamageEvents {
        private DamageEvents() {}

        @SubscribeEvent
        public static void onHurt(LivingHurtEvent event) {
            // Damage taken by a Void Researcher itself is left unchanged.
            if (event.getEntity() instanceof VoidResearcherEntity) return;
            // Only the m_7639_ entity is checked. A vex counts when its owner is any Void
            // Researcher, not just the boss it was summoned by. For example, a vex hit of 3
            // becomes 6.
            Entity source = event.getSource().m_7639_();
            boolean his = source instanceof VoidResearcherEntity
                    || (source instanceof Vex vex && vex.m_19749_() instanceof VoidResearcherEntity);
            if (his) event.setAmount(event.getAmount() * DAMAGE_MULTIPLIER);
        }
    }
}
