/*
 * Defines a spellcasting illager boss that tracks players on a blue boss bar, picks among seven
 * spell goals gated by two shared cooldown counters, and reacts to burst damage with a Water
 * Blast. Every spell's completion step sets globalSpellCooldownTicks to 60, so once one spell
 * fires the others wait three seconds; Sonic Boom also sets postSonicBoomLockTicks, which all
 * seven spells check. Several spells ask EchoesOfDeceptionEvents for a count and repeat a backfire
 * on the Psycho that many times. The server tick counts down both cooldowns and plays the Water
 * Blast force field, while the client step and getIllusionOffsets animate the mirror-image copies
 * while the Psycho is invisible.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.EchoesOfDeceptionEvents;
import com.allenia.goldswands.items.WaterTomeItem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.FallingBlockEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.EvokerFangs;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.PointedDripstoneBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DripstoneThickness;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.registries.ForgeRegistries;

public class PsychoResearcher extends SpellcasterIllager implements IGoldsWandsBoss {
    private static final Component BOSS_NAME = Component.m_237115_("entity.goldswands.psycho_researcher");
    /**
     * One bar per boss instance; players are added and removed by the two overrides below, and its
     * progress is refreshed every server tick.
     */
    protected final ServerBossEvent bossEvent = new ServerBossEvent(BOSS_NAME, BossEvent.BossBarColor.BLUE, BossEvent.BossBarOverlay.PROGRESS);

    /** Client-side count of how many ticks remain of the illusion blend. */
    private int clientSideIllusionTicks;
    /** Client-side previous and current positional offsets of the illusion copies. */
    private final Vec3[][] clientSideIllusionOffsets;
    /** Shared cooldown across the spell goals. */
    protected int globalSpellCooldownTicks;
    /** Spell lockout after Sonic Boom. */
    protected int postSonicBoomLockTicks;

    // Water Blast tracking: if the Psycho takes >= 10% max HP within a 2-second window, auto-push nearby entities
    private float waterBlastDamageAccum;
    /**
     * Tick count at which the current 40-tick damage window opened; compared against the entity's
     * tick counter in the damage override.
     */
    private int waterBlastWindowStart;

    // Active Water Blast force-field: expands outward from the Psycho for FORCE_FIELD_ANIM ticks,
    // knocking back and launching every living entity it passes through.
    private int forceFieldAnimTicks;
    private static final int FORCE_FIELD_ANIM = 20;

    public PsychoResearcher(EntityType<? extends PsychoResearcher> type, Level level) {
        super(type, level);
        this.f_21364_ = 124;
        this.m_21530_();
        // Both rows start at the zero vector so getIllusionOffsets never reads a null before the
        // first shuffle.
        this.clientSideIllusionOffsets = new Vec3[2][4];
        for (int i = 0; i < 4; i++) {
            this.clientSideIllusionOffsets[0][i] = Vec3.f_82478_;
            this.clientSideIllusionOffsets[1][i] = Vec3.f_82478_;
        }
    }

    // ── Bossbar tracking ──────────────────────────────────────────────────────

    @Override
    public void m_6457_(ServerPlayer player) {
        super.m_6457_(player);
        // Pairs with the removal in the next override, so a player is only on the bar while the
        // superclass hooks have them registered.
        this.bossEvent.m_6543_(player);
    }

    @Override
    public void m_6452_(ServerPlayer player) {
        super.m_6452_(player);
        this.bossEvent.m_6539_(player);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (!this.m_9236_().f_46443_) {
            // Health over max health gives a 0..1 fraction; at 75 of 150 the bar shows half.
            this.bossEvent.m_142711_(this.m_21223_() / this.m_21233_());
            if (this.globalSpellCooldownTicks > 0) {
                this.globalSpellCooldownTicks--;
            }
            if (this.postSonicBoomLockTicks > 0) {
                this.postSonicBoomLockTicks--;
            }
            // The force field runs only on the server, one radius step per tick, until
            // forceFieldAnimTicks falls back to zero.
            if (this.forceFieldAnimTicks > 0 && this.m_9236_() instanceof ServerLevel ffLevel) {
                double prevProgress = (FORCE_FIELD_ANIM - this.forceFieldAnimTicks) / (double) FORCE_FIELD_ANIM;
                this.forceFieldAnimTicks--;
                double progress = (FORCE_FIELD_ANIM - this.forceFieldAnimTicks) / (double) FORCE_FIELD_ANIM;
                double prevR = prevProgress * 8.0;
                // Radius grows linearly to 8 blocks over 20 ticks. On the first tick the counter
                // goes 20 to 19, so prevR is 0 and curR is max(0.5, 0.4) = 0.5; on the last tick
                // it goes 1 to 0, giving prevR 7.6 and curR 8.0.
                double curR = Math.max(0.5, progress * 8.0);

                // Launch entities whose distance from the Psycho falls within the newly-crossed radius band.
                for (LivingEntity entity : this.m_9236_().m_45976_(LivingEntity.class,
                        this.m_20191_().m_82400_(curR + 0.5))) {
                    // Skips the Psycho and its own Vexes so the blast never throws its own
                    // summons.
                    if (entity == this || (entity instanceof Vex vex && vex.m_19749_() == this)) continue;
                    double dist = entity.m_20270_(this);
                    // Only entities between the previous radius and the current radius plus 0.5
                    // are hit, so each one is launched roughly once as the shell passes instead of
                    // on every tick.
                    if (dist < prevR || dist > curR + 0.5) continue;
                    double dx = this.m_20185_() - entity.m_20185_();
                    double dz = this.m_20189_() - entity.m_20189_();
                    // When the entity sits almost on the Psycho's axis the push direction would be
                    // undefined, so a random horizontal direction is used.
                    if (dx * dx + dz * dz < 0.01) {
                        double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
                        dx = -Math.cos(angle);
                        dz = -Math.sin(angle);
                    }
                    // The direction points from the entity toward the Psycho, which the knockback
                    // call turns into a push outward; 0.5 upward velocity is then added on top.
                    entity.m_147240_(1.5, dx, dz);
                    Vec3 v = entity.m_20184_();
                    entity.m_20256_(v.m_82520_(0.0, 0.5, 0.0));
                }

                // Render the expanding sphere shell with particles.
                double cx = this.m_20185_();
                double cy = this.m_20186_() + 1.0;
                double cz = this.m_20189_();
                // Draws nine horizontal rings from dy = -R to +R. Ring radius is sqrt(R² - dy²)
                // with about three points per block, so at R = 8 the middle ring gets 24 points
                // and the top and bottom rings shrink to a single point.
                for (int ri = -4; ri <= 4; ri++) {
                    double dy = ri * curR / 4.0;
                    double rxy = Math.sqrt(Math.max(0.0, curR * curR - dy * dy));
                    int npts = Math.max(1, (int) (rxy * 3.0));
                    for (int i = 0; i < npts; i++) {
                        double theta = 2.0 * Math.PI * i / npts;
                        double px = cx + rxy * Math.cos(theta);
                        double pz = cz + rxy * Math.sin(theta);
                        ffLevel.m_8767_(ParticleTypes.f_123769_, px, cy + dy, pz, 2, 0.2, 0.2, 0.2, 0.02);
                    }
                }
            }
        }
    }

    // ── Goal registration ─────────────────────────────────────────────────────

    @Override
    protected void m_8099_() {
        // Lower numbers run first. The casting goal at 1 keeps the Psycho busy while a spell is
        // active, and the spell goals at 2 to 8 fall ahead of wandering and looking.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SpellcasterIllager.SpellcasterCastingSpellGoal());
        this.f_21345_.m_25352_(2, new PsychoDripstoneRainGoal());
        this.f_21345_.m_25352_(3, new PsychoLightningStrikeGoal());
        this.f_21345_.m_25352_(4, new PsychoMirrorSpellGoal());
        this.f_21345_.m_25352_(5, new PsychoBlindnessSpellGoal());
        this.f_21345_.m_25352_(6, new PsychoVexSummonGoal());
        this.f_21345_.m_25352_(7, new PsychoFangsGoal());
        this.f_21345_.m_25352_(8, new PsychoSonicBoomGoal());

        this.f_21345_.m_25352_(11, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(12, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
        this.f_21345_.m_25352_(13, new LookAtPlayerGoal(this, Mob.class, 8.0F));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // Third-priority targeting picks out other bosses, vanilla ones and any IGoldsWandsBoss,
        // so the Psycho fights them before random mobs.
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(this,
                LivingEntity.class,
                10,
                true,
                false,
                e -> e instanceof WitherBoss
                        || e instanceof ElderGuardian
                        || e instanceof EnderDragon
                        || e instanceof IGoldsWandsBoss));
        // Fallback target: any living entity except Vexes owned by this Psycho.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(this,
                LivingEntity.class,
                10,
                true,
                false,
                e -> !(e instanceof Vex vex && vex.m_19749_() == this)));
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Base values layered on the generic monster attribute set. The 150 matches the max-health
        // figure the Water Blast threshold scales from (10% is 15).
        return Monster.m_33035_()
                .m_22268_(Attributes.f_22276_, 150.0)
                .m_22268_(Attributes.f_22279_, 0.5)
                .m_22268_(Attributes.f_22277_, 32.0)
                .m_22268_(Attributes.f_22281_, 6.0);
    }

    // ── Spell goal classes ────────────────────────────────────────────────────

    /** Mirror Image + 1 min invisibility. */
    class PsychoMirrorSpellGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        @Override
        public boolean m_8036_() {
            // Skipped while the Psycho already has the effect this spell grants, so it is not
            // recast during the minute of invisibility.
            return super.m_8036_()
                    && PsychoResearcher.this.globalSpellCooldownTicks == 0
                    && PsychoResearcher.this.postSonicBoomLockTicks == 0
                    && !PsychoResearcher.this.m_21023_(MobEffects.f_19609_);
        }

        @Override
        protected int m_8089_() {
            return 20;
        }

        @Override
        protected int m_8067_() {
            return 340;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_12054_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.DISAPPEAR;
        }

        @Override
        protected void m_8130_() {
            PsychoResearcher.this.globalSpellCooldownTicks = 60;
            ModEffectStacking.grant(PsychoResearcher.this, "psycho_mirror_image_invisibility", new MobEffectInstance(MobEffects.f_19609_, 1200));
            // Each echo returned adds another 200-tick grant under the backfire key, so the spell
            // can confuse its own caster.
            int echoes = EchoesOfDeceptionEvents.notifyAbilityUsed(PsychoResearcher.this, "goldswands:psycho_mirror_image");
            for (int i = 0; i < echoes; i++) {
                ModEffectStacking.grant(PsychoResearcher.this, "psycho_mirror_image_backfire_confusion", new MobEffectInstance(MobEffects.f_19604_, 200));
            }
        }
    }

    /** Blinds the current target for 20 seconds; not cast twice in a row on the same target. */
    class PsychoBlindnessSpellGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        private int lastTargetId;

        @Override
        public boolean m_8036_() {
            // Shares the same two cooldown gates as the other spells before the target check.
            if (!super.m_8036_() || PsychoResearcher.this.globalSpellCooldownTicks > 0 || PsychoResearcher.this.postSonicBoomLockTicks > 0) {
                return false;
            }
            LivingEntity target = PsychoResearcher.this.m_5448_();
            return target != null && target.m_19879_() != this.lastTargetId;
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            LivingEntity target = PsychoResearcher.this.m_5448_();
            if (target != null) {
                // The target's id is recorded when the spell starts, not when it lands, so a spell
                // interrupted mid-cast still blocks an immediate recast on that target.
                this.lastTargetId = target.m_19879_();
            }
        }

        @Override
        protected int m_8089_() {
            return 20;
        }

        @Override
        protected int m_8067_() {
            return 180;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_12053_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.BLINDNESS;
        }

        @Override
        protected void m_8130_() {
            PsychoResearcher.this.globalSpellCooldownTicks = 60;
            LivingEntity target = PsychoResearcher.this.m_5448_();
            if (target != null) {
                // 400 ticks is the 20 seconds in the class description.
                ModEffectStacking.grant(target, "psycho_blindness", new MobEffectInstance(MobEffects.f_19610_, 400));
            }
            int echoes = EchoesOfDeceptionEvents.notifyAbilityUsed(PsychoResearcher.this, "goldswands:psycho_blindness");
            for (int i = 0; i < echoes; i++) {
                // Backfire blinds the Psycho for the same duration, once per echo.
                ModEffectStacking.grant(PsychoResearcher.this, "psycho_blindness_backfire", new MobEffectInstance(MobEffects.f_19610_, 400));
            }
        }
    }

    /** Summons 3 Vexes that live for 30 to 119 seconds. */
    class PsychoVexSummonGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        /**
         * Counts Vexes within 16 blocks for the cast check; it is built once per goal instance and
         * reused.
         */
        private final TargetingConditions vexCountTargeting = TargetingConditions.m_148353_()
                .m_26883_(16.0)
                .m_148355_()
                .m_26893_();

        @Override
        public boolean m_8036_() {
            if (!super.m_8036_()
                    || PsychoResearcher.this.globalSpellCooldownTicks > 0
                    || PsychoResearcher.this.postSonicBoomLockTicks > 0) {
                return false;
            }
            int nearby = PsychoResearcher.this.m_9236_()
                    .m_45971_(Vex.class, this.vexCountTargeting, PsychoResearcher.this,
                            PsychoResearcher.this.m_20191_().m_82400_(16.0))
                    .size();
            // Rolls 1..8 and casts only if the roll beats the nearby Vex count. With 0 Vexes it
            // always passes, with 3 it passes 5 times in 8, and with 8 or more it never does.
            return PsychoResearcher.this.f_19796_.m_188503_(8) + 1 > nearby;
        }

        @Override
        protected int m_8089_() {
            return 100;
        }

        @Override
        protected int m_8067_() {
            return 340;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_11868_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.SUMMON_VEX;
        }

        @Override
        protected void m_8130_() {
            PsychoResearcher.this.globalSpellCooldownTicks = 60;
            if (!(PsychoResearcher.this.m_9236_() instanceof ServerLevel serverLevel)) {
                return;
            }
            for (int i = 0; i < 3; i++) {
                // Each Vex spawns one block up at a random offset of -2..2 blocks on X and Z
                // around the Psycho.
                BlockPos pos = PsychoResearcher.this.m_20183_().m_7918_(
                        -2 + PsychoResearcher.this.f_19796_.m_188503_(5), 1,
                        -2 + PsychoResearcher.this.f_19796_.m_188503_(5));
                Vex vex = EntityType.f_20491_.m_20615_(serverLevel);
                if (vex == null) continue;
                vex.m_20035_(pos, 0.0F, 0.0F);
                vex.m_6518_(serverLevel, serverLevel.m_6436_(pos), MobSpawnType.MOB_SUMMONED, (SpawnGroupData) null, (CompoundTag) null);
                // Ownership lets the tick and targeting filters above spare these Vexes; the bound
                // position is the spawn point.
                vex.m_33994_(PsychoResearcher.this);
                vex.m_34033_(pos);
                // 20 × (30 + 0..89) gives 600 to 2380 ticks of life.
                vex.m_33987_(20 * (30 + PsychoResearcher.this.f_19796_.m_188503_(90)));
                serverLevel.m_47205_(vex);
            }
        }
    }

    /** Evoker Fangs: rings around the Psycho when the target is close, otherwise a line toward the target. */
    class PsychoFangsGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        @Override
        public boolean m_8036_() {
            return super.m_8036_() && PsychoResearcher.this.globalSpellCooldownTicks == 0 && PsychoResearcher.this.postSonicBoomLockTicks == 0;
        }

        @Override
        protected int m_8089_() {
            return 40;
        }

        @Override
        protected int m_8067_() {
            return 100;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_11867_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.FANGS;
        }

        @Override
        protected void m_8130_() {
            PsychoResearcher.this.globalSpellCooldownTicks = 60;
            LivingEntity target = PsychoResearcher.this.m_5448_();
            if (target == null) return;
            double minY = Math.min(target.m_20186_(), PsychoResearcher.this.m_20186_());
            double maxY = Math.max(target.m_20186_(), PsychoResearcher.this.m_20186_()) + 1.0;
            // Yaw from the Psycho toward the target on the horizontal plane, in radians as
            // produced by Mth.atan2.
            float yaw = (float) Mth.m_14136_(target.m_20189_() - PsychoResearcher.this.m_20189_(),
                    target.m_20185_() - PsychoResearcher.this.m_20185_());
            // Squared distance under 9 means the target is within 3 blocks, which gives the
            // defensive rings.
            if (PsychoResearcher.this.m_20280_(target) < 9.0) {
                for (int i = 0; i < 5; i++) {
                    // Inner ring: 5 fangs 72° apart at radius 1.5, no warmup.
                    float a = yaw + (float) i * (float) Math.PI * 0.4F;
                    this.spawnFangs(PsychoResearcher.this.m_20185_() + Mth.m_14089_(a) * 1.5,
                            PsychoResearcher.this.m_20189_() + Mth.m_14031_(a) * 1.5, minY, maxY, a, 0);
                }
                for (int k = 0; k < 8; k++) {
                    // Outer ring: 8 fangs 45° apart at radius 2.5, rotated by 1.2566 radians (72°)
                    // and delayed 3 ticks after the inner ring.
                    float a = yaw + (float) k * (float) Math.PI * 2.0F / 8.0F + 1.2566371F;
                    this.spawnFangs(PsychoResearcher.this.m_20185_() + Mth.m_14089_(a) * 2.5,
                            PsychoResearcher.this.m_20189_() + Mth.m_14031_(a) * 2.5, minY, maxY, a, 3);
                }
                return;
            }
            // Line attack: 16 fangs spaced 1.25 blocks, reaching 20 blocks; warmup equals the
            // index, so they erupt outward one per tick.
            for (int l = 0; l < 16; l++) {
                double dist = 1.25 * (l + 1);
                this.spawnFangs(PsychoResearcher.this.m_20185_() + Mth.m_14089_(yaw) * dist,
                        PsychoResearcher.this.m_20189_() + Mth.m_14031_(yaw) * dist, minY, maxY, yaw, l);
            }
        }

        /**
         * Searches downward from maxY for a block whose top face is sturdy, so fangs land on the
         * ground even where the two entities stand at different heights.
         */
        private void spawnFangs(double x, double z, double minY, double maxY, float yaw, int warmup) {
            BlockPos pos = BlockPos.m_274561_(x, maxY, z);
            boolean foundGround = false;
            double surfaceOffset = 0.0;
            do {
                BlockPos below = pos.m_7495_();
                BlockState state = PsychoResearcher.this.m_9236_().m_8055_(below);
                if (state.m_60783_(PsychoResearcher.this.m_9236_(), below, Direction.UP)) {
                    // If the landing cell holds a non-air block such as a slab, its collision top
                    // raises the fang; a half slab gives +0.5.
                    if (!PsychoResearcher.this.m_9236_().m_46859_(pos)) {
                        VoxelShape shape = PsychoResearcher.this.m_9236_().m_8055_(pos).m_60812_(PsychoResearcher.this.m_9236_(), pos);
                        if (!shape.m_83281_()) surfaceOffset = shape.m_83297_(Direction.Axis.Y);
                    }
                    foundGround = true;
                    break;
                }
                pos = pos.m_7495_();
            } while (pos.m_123342_() >= Mth.m_14107_(minY) - 1);
            if (foundGround) {
                PsychoResearcher.this.m_9236_().m_7967_(
                        new EvokerFangs(PsychoResearcher.this.m_9236_(), x, pos.m_123342_() + surfaceOffset, z, yaw, warmup, PsychoResearcher.this));
            }
        }
    }

    /** 3 Lightning Strikes at random spots within 2 blocks of the target. */
    class PsychoLightningStrikeGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        @Override
        public boolean m_8036_() {
            return super.m_8036_() && PsychoResearcher.this.globalSpellCooldownTicks == 0 && PsychoResearcher.this.postSonicBoomLockTicks == 0;
        }

        @Override
        protected int m_8089_() {
            return 30;
        }

        @Override
        protected int m_8067_() {
            return 200;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_12090_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.WOLOLO;
        }

        @Override
        protected void m_8130_() {
            PsychoResearcher.this.globalSpellCooldownTicks = 60;
            LivingEntity target = PsychoResearcher.this.m_5448_();
            if (target == null) return;
            // Three bolts hit the target area; each echo repeats the triple strike around the
            // Psycho instead.
            this.strikeAround(target.m_20185_(), target.m_20186_(), target.m_20189_());
            int echoes = EchoesOfDeceptionEvents.notifyAbilityUsed(PsychoResearcher.this, "goldswands:psycho_lightning_strike");
            for (int i = 0; i < echoes; i++) {
                this.strikeAround(PsychoResearcher.this.m_20185_(), PsychoResearcher.this.m_20186_(), PsychoResearcher.this.m_20189_());
            }
        }

        private void strikeAround(double x, double y, double z) {
            Level level = PsychoResearcher.this.m_9236_();
            for (int i = 0; i < 3; i++) {
                // Random offsets in [-2, 2) on X and Z, keeping each bolt within 2 blocks of the
                // centre on each axis.
                double rx = (PsychoResearcher.this.f_19796_.m_188500_() - 0.5) * 4.0;
                double rz = (PsychoResearcher.this.f_19796_.m_188500_() - 0.5) * 4.0;
                LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
                if (bolt != null) {
                    bolt.m_6027_(x + rx, y, z + rz);
                    level.m_7967_(bolt);
                }
            }
        }
    }

    /**
     * Sonic Boom: after a windup, a beam shoots at the target's eye position.
     * Blocks the other spells for 8 sec afterward.
     */
    class PsychoSonicBoomGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        /**
         * Eye position captured when the cast starts; the Psycho keeps facing that fixed point, so
         * a target that moves during the windup can slip out of the stared-at line even though the
         * damage still finds it.
         */
        private Vec3 lockedLookTarget = null;
        private boolean boomFired = false;

        @Override
        public boolean m_8036_() {
            return super.m_8036_()
                    && PsychoResearcher.this.globalSpellCooldownTicks == 0
                    && PsychoResearcher.this.postSonicBoomLockTicks == 0;
        }

        @Override
        public boolean m_8045_() {
            // Continues only while the inherited casting tick count is positive, unlike the
            // default check.
            return PsychoResearcher.this.m_33738_() > 0;
        }

        @Override
        public void m_8056_() {
            super.m_8056_();
            this.boomFired = false;
            LivingEntity target = PsychoResearcher.this.m_5448_();
            this.lockedLookTarget = target != null ? target.m_146892_() : null;
        }

        @Override
        public void m_8041_() {
            super.m_8041_();
            this.lockedLookTarget = null;
            this.boomFired = false;
        }

        /**
         * Replaces the inherited tick: counts the warmup field down and fires the spell exactly
         * once when it reaches zero, and boomFired stops a second firing if the count passes zero
         * again.
         */
        @Override
        public void m_8037_() {
            this.f_33774_--;
            if (this.f_33774_ == 0 && !this.boomFired) {
                this.boomFired = true;
                this.m_8130_();
            }
            if (this.lockedLookTarget != null) {
                PsychoResearcher.this.m_21563_()
                        .m_24946_(this.lockedLookTarget.f_82479_, this.lockedLookTarget.f_82480_, this.lockedLookTarget.f_82481_);
            }
        }

        @Override
        protected void m_8130_() {
            PsychoResearcher.this.globalSpellCooldownTicks = 60;
            LivingEntity target = PsychoResearcher.this.m_5448_();
            // Does nothing beyond the cooldown if the target is gone or dead, so no lockout is
            // applied either.
            if (target == null || !target.m_6084_()) return;
            Level level = PsychoResearcher.this.m_9236_();
            if (!(level instanceof ServerLevel serverLevel)) return;

            // Beam particle trail purely visual — no block logic
            Vec3 origin = PsychoResearcher.this.m_20182_().m_82520_(0.0, 1.6, 0.0);
            Vec3 toTarget = target.m_146892_().m_82546_(origin);
            Vec3 dir = toTarget.m_82541_();
            // The particle beam starts 1.6 blocks above the feet and draws one particle per block
            // to 7 blocks past the target; at 10.4 blocks away that is floor(10.4)+7 = 17
            // particles.
            int beamRange = Mth.m_14107_(toTarget.m_82553_()) + 7;
            for (int i = 1; i <= beamRange; i++) {
                Vec3 p = origin.m_82549_(dir.m_82490_(i));
                serverLevel.m_8767_(ParticleTypes.f_235902_, p.f_82479_, p.f_82480_, p.f_82481_, 1, 0.0, 0.0, 0.0, 0.0);
            }

            PsychoResearcher.this.m_5496_(SoundEvents.f_215771_, 3.0F, 1.0F);
            // Damage is dealt directly to the target regardless of the particle path, since the
            // trail does no block checks.
            target.m_6469_(serverLevel.m_269111_().m_269285_(PsychoResearcher.this), 10.0F);
            // Knockback scales by one minus the target's attribute value: at 0 the horizontal push
            // is 2.5 along the beam, at 0.6 it is 1.0, and at 1 there is none.
            double knockH = 2.5 * (1.0 - target.m_21133_(Attributes.f_22278_));
            double knockV = 0.5 * (1.0 - target.m_21133_(Attributes.f_22278_));
            target.m_5997_(dir.f_82479_ * knockH, dir.f_82480_ * knockV, dir.f_82481_ * knockH);

            // 160 ticks is the 8-second lockout that all spell checks read.
            PsychoResearcher.this.postSonicBoomLockTicks = 160;
            int echoes = EchoesOfDeceptionEvents.notifyAbilityUsed(PsychoResearcher.this, "goldswands:psycho_sonic_boom");
            for (int i = 0; i < echoes; i++) {
                // Each echo makes the Psycho take the same 10 damage, which also feeds its own
                // Water Blast counter.
                PsychoResearcher.this.m_6469_(serverLevel.m_269111_().m_269285_(PsychoResearcher.this), 10.0F);
            }
        }

        @Override
        protected int m_8089_() {
            return 60;
        }

        @Override
        protected int m_8069_() {
            // Warmup for this spell is set separately; the tick override above counts it down and
            // fires when it hits zero.
            return 40;
        }

        @Override
        protected int m_8067_() {
            return 320;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_215772_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.WOLOLO;
        }
    }

    /** Dripstone rain: an 8×8 grid of falling pointed dripstone above the target. */
    class PsychoDripstoneRainGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        @Override
        public boolean m_8036_() {
            return super.m_8036_() && PsychoResearcher.this.globalSpellCooldownTicks == 0 && PsychoResearcher.this.postSonicBoomLockTicks == 0;
        }

        @Override
        protected int m_8089_() {
            return 60;
        }

        @Override
        protected int m_8067_() {
            return 300;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_144135_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.FANGS;
        }

        @Override
        protected void m_8130_() {
            PsychoResearcher.this.globalSpellCooldownTicks = 60;
            LivingEntity target = PsychoResearcher.this.m_5448_();
            if (target != null && target.m_6084_()) {
                // The grid falls only on a living target, but echoes drop it on the Psycho
                // regardless.
                this.dropGrid(target.m_20183_());
            }
            int echoes = EchoesOfDeceptionEvents.notifyAbilityUsed(PsychoResearcher.this, "goldswands:psycho_dripstone_rain");
            for (int i = 0; i < echoes; i++) {
                this.dropGrid(PsychoResearcher.this.m_20183_());
            }
        }

        private void dropGrid(BlockPos center) {
            Level level = PsychoResearcher.this.m_9236_();
            BlockState dripstone = Blocks.f_152588_.m_49966_()
                    .m_61124_(PointedDripstoneBlock.f_154009_, Direction.DOWN)
                    .m_61124_(PointedDripstoneBlock.f_154010_, DripstoneThickness.TIP);
            // dx and dz run -3..4, eight values each, so the 8×8 grid is offset half a block
            // toward positive X and Z from the centre.
            for (int dx = -3; dx <= 4; dx++) {
                for (int dz = -3; dz <= 4; dz++) {
                    BlockPos spawnPos = center.m_7918_(dx, 10, dz);
                    // Only air cells 10 blocks above get a dripstone, so ceilings shield the area
                    // beneath them.
                    if (!level.m_46859_(spawnPos)) continue;
                    FallingBlockEntity fbe = FallingBlockEntity.m_201971_(level, spawnPos, dripstone);
                    // Makes the falling block hurt what it lands on using the given per-distance
                    // and cap values.
                    fbe.m_149656_(1.0F, 10);
                    fbe.m_272001_();
                }
            }
        }
    }

    // ── Client-side illusion (rapid movement) ─────────────────────────────────

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Runs only on the client while the Psycho is invisible; ticks drop by one each step and
        // are clamped at zero.
        if (this.m_9236_().f_46443_ && this.m_20145_()) {
            this.clientSideIllusionTicks--;
            if (this.clientSideIllusionTicks < 0) {
                this.clientSideIllusionTicks = 0;
            }
            // The first hurt tick or every 1200th tick shuffles the copies: the current offsets
            // become previous and new ones are rolled in -3..3 on X and Z in half-block steps,
            // with Y 0 or 1.
            if (this.f_20916_ == 1 || this.f_19797_ % 1200 == 0) {
                this.clientSideIllusionTicks = 3;
                for (int j = 0; j < 4; j++) {
                    this.clientSideIllusionOffsets[0][j] = this.clientSideIllusionOffsets[1][j];
                    this.clientSideIllusionOffsets[1][j] = new Vec3(
                            (double) (-6.0F + this.f_19796_.m_188503_(13)) * 0.5,
                            Math.max(0, this.f_19796_.m_188503_(6) - 4),
                            (double) (-6.0F + this.f_19796_.m_188503_(13)) * 0.5);
                }
                for (int l = 0; l < 16; l++) {
                    this.m_9236_().m_7106_(ParticleTypes.f_123796_, this.m_20208_(0.5), this.m_20187_(), this.m_20246_(0.5), 0.0, 0.0, 0.0);
                }
                this.m_9236_().m_7785_(this.m_20185_(), this.m_20186_(), this.m_20189_(),
                        SoundEvents.f_12052_, this.m_5720_(), 1.0F, 1.0F, false);
            } else if (this.f_20916_ == this.f_20917_ - 1) {
                this.clientSideIllusionTicks = 3;
                for (int k = 0; k < 4; k++) {
                    this.clientSideIllusionOffsets[0][k] = this.clientSideIllusionOffsets[1][k];
                    this.clientSideIllusionOffsets[1][k] = Vec3.f_82478_;
                }
            }
        }
    }

    /**
     * Returns the offsets for rendering, blended over the last 3 ticks after a change.
     */
    public Vec3[] getIllusionOffsets(float partialTick) {
        if (this.clientSideIllusionTicks <= 0) {
            return this.clientSideIllusionOffsets[1];
        }
        // The blend weight starts at 1 and falls off steeply because of the fourth root: ticks 3,
        // partial 0 gives t = 1 (all previous); ticks 1, partial 0.5 gives (0.5/3)^0.25 ≈ 0.64.
        double t = Math.pow(((float) this.clientSideIllusionTicks - partialTick) / 3.0F, 0.25);
        Vec3[] result = new Vec3[4];
        for (int i = 0; i < 4; i++) {
            result[i] = this.clientSideIllusionOffsets[1][i].m_82490_(1.0 - t)
                    .m_82549_(this.clientSideIllusionOffsets[0][i].m_82490_(t));
        }
        return result;
    }

    // ── Boss overrides ────────────────────────────────────────────────────────

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        boolean hit = super.m_6469_(source, amount);
        // Counts damage only when the hit landed, and only on the server.
        if (hit && !this.m_9236_().f_46443_) {
            // Reset the accumulator if the 2-second window has expired
            if (this.f_19797_ - this.waterBlastWindowStart > 40) {
                this.waterBlastDamageAccum = 0.0F;
                this.waterBlastWindowStart = this.f_19797_;
            }
            // Adds the raw incoming amount as passed in, before any reduction inside the
            // superclass call.
            this.waterBlastDamageAccum += amount;
            if (this.waterBlastDamageAccum >= this.m_21233_() * 0.10F) {
                this.castWaterBlast();
                // After a blast the window restarts at zero, so one burst gives one blast.
                this.waterBlastDamageAccum = 0.0F;
                this.waterBlastWindowStart = this.f_19797_;
            }
        }
        return hit;
    }

    public void castWaterBlast() {
        double radius = 3.0;
        double launchSpeed = 0.72;
        // Catches every entity type in range, items and projectiles included, not only living
        // ones.
        List<Entity> nearby = this.m_9236_().m_6443_(Entity.class,
                this.m_20191_().m_82400_(radius),
                e -> e != this && e.m_20270_(this) <= (float) radius);
        for (Entity entity : nearby) {
            double dx = entity.m_20185_() - this.m_20185_();
            // The vertical component compares body mid-heights, so entities beside the Psycho are
            // thrown mostly sideways and ones above it are thrown up.
            double dy = (entity.m_20186_() + entity.m_20206_() * 0.5) - (this.m_20186_() + this.m_20206_() * 0.5);
            double dz = entity.m_20189_() - this.m_20189_();
            double len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // An entity at the same point gets a random horizontal direction tilted upward before
            // normalising.
            if (len < 0.01) {
                double angle = this.f_19796_.m_188500_() * 2.0 * Math.PI;
                dx = Math.cos(angle);
                dy = 0.5;
                dz = Math.sin(angle);
                len = Math.sqrt(dx * dx + dy * dy + dz * dz);
            }
            // Velocity is set outright rather than added, so every caught entity leaves at 0.72
            // blocks per tick along the normalised direction.
            entity.m_20334_(dx / len * launchSpeed, dy / len * launchSpeed, dz / len * launchSpeed);
            // Marks the entity so the new velocity is sent to clients.
            entity.f_19864_ = true;
        }
        // Clears every effect the registry lists as harmful, plus one extra effect matched by
        // identity.
        for (MobEffect effect : ForgeRegistries.MOB_EFFECTS.getValues()) {
            if (effect.m_19483_() == MobEffectCategory.HARMFUL || effect == MobEffects.f_19594_) {
                this.m_21195_(effect);
            }
        }
        ModEffectStacking.grant(this, "psycho_researcher_water_blast_fire_resistance", new MobEffectInstance(MobEffects.f_19607_, 40, 0));
        WaterTomeItem.extinguishFireAround(this.m_9236_(), this, 2.0);
        this.m_5496_(SoundEvents.f_11880_, 2.0F, 0.8F);
        this.m_5496_(SoundEvents.f_11778_, 2.0F, 0.7F);
        // Starts the 20-tick expanding force field that the server tick plays out.
        this.forceFieldAnimTicks = FORCE_FIELD_ANIM;
    }

    @Override
    protected SoundEvent m_7894_() {
        return SoundEvents.f_11862_;
    }

    @Override
    public SoundEvent m_7930_() {
        return SoundEvents.f_11863_;
    }

    @Override
    public void m_7895_(int wave, boolean toughEnemy) {}

    @Override
    public boolean m_7492_() {
        return false;
    }
}
