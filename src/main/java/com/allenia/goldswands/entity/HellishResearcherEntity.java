/*
 * A boss variant of PsychoResearcher with 200 max health and two extra spells, lava rain and soul
 * drainage, given priority over the inherited Psycho spell goals. Casting lava rain only starts a
 * countdown. The tick override then runs tickLavaRain on the server each tick until the countdown
 * ends, burning nearby entities, showing particles and periodically placing fire. Both new spells
 * check the inherited globalSpellCooldownTicks and postSonicBoomLockTicks, and each sets a
 * three-second global cooldown when cast, so spells cannot fire back to back.
 */
package com.allenia.goldswands.entity;

import java.util.List;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.spells.ParticleBatch;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseFireBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class HellishResearcherEntity extends PsychoResearcher {

    private static final Component BOSS_NAME =
            Component.m_237115_("entity.goldswands.hellish_researcher");

    /* Lava rain state */
    private int lavaRainTicksRemaining = 0;
    private static final int LAVA_RAIN_DURATION_TICKS = 20 * 15; // 15 sec
    /**
     * The burn box reaches 4 blocks each way horizontally, and fire placement covers a 9 by 9 grid
     * of columns around the caster.
     */
    private static final int LAVA_RAIN_RADIUS = 4;
    /**
     * Fire is placed when the remaining count is a multiple of 10. Over 300 ticks that is 30 times
     * per cast, at counts 300, 290 and so on down to 10.
     */
    private static final int LAVA_RAIN_BLOCK_IGNITE_INTERVAL = 10;

    public HellishResearcherEntity(EntityType<? extends HellishResearcherEntity> type, Level level) {
        super(type, level);
        this.bossEvent.m_6456_(BOSS_NAME);
        this.f_21364_ = 248;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PsychoResearcher.createAttributes()
                .m_22268_(Attributes.f_22276_, 200.0D);
    }

    /**
     * Lower numbers mean higher priority. Floating comes first, then the casting goal, then the
     * two new spells ahead of the inherited ones, with strolling and looking last. For targets, it
     * prefers whoever hurt it, then players, then the listed bosses, then any other living entity.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new SpellcasterIllager.SpellcasterCastingSpellGoal(this));
        this.f_21345_.m_25352_(2, new LavaRainGoal());
        this.f_21345_.m_25352_(3, new SoulDrainageGoal());
        this.f_21345_.m_25352_(4, new PsychoDripstoneRainGoal());
        this.f_21345_.m_25352_(5, new PsychoLightningStrikeGoal());
        this.f_21345_.m_25352_(6, new PsychoMirrorSpellGoal());
        this.f_21345_.m_25352_(7, new PsychoBlindnessSpellGoal());
        this.f_21345_.m_25352_(8, new PsychoVexSummonGoal());
        this.f_21345_.m_25352_(9, new PsychoFangsGoal());
        this.f_21345_.m_25352_(10, new PsychoSonicBoomGoal());
        this.f_21345_.m_25352_(13, new WaterAvoidingRandomStrollGoal(this, 0.6));
        this.f_21345_.m_25352_(14, new LookAtPlayerGoal(this, Player.class, 3.0F, 1.0F));
        this.f_21345_.m_25352_(15, new LookAtPlayerGoal(this, Mob.class, 8.0F));

        this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Player.class,
                true));
        this.f_21346_.m_25352_(3, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                e -> e instanceof WitherBoss
                        || e instanceof ElderGuardian
                        || e instanceof Warden
                        || e instanceof EnderDragon
                        || e instanceof IGoldsWandsBoss));
        // Vexes whose m_19749_ is this entity are filtered out, so its own summons are never
        // targeted. Other vexes remain valid targets.
        this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                e -> !(e instanceof Vex v && v.m_19749_() == this)));
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // The inherited tick runs first. Lava rain then advances once per call on the server only.
        // The decrement comes after tickLavaRain, so the first call sees the full 300.
        if (!this.m_9236_().f_46443_ && lavaRainTicksRemaining > 0) {
            tickLavaRain();
            lavaRainTicksRemaining--;
        }
    }

    private void tickLavaRain() {
        Level level = this.m_9236_();

        // Requested every tick with a 20-tick duration, so it is renewed for the whole rain rather
        // than granted once for the full length.
        ModEffectStacking.grant(this, "hellish_researcher_lava_rain_fire_resistance",
                new MobEffectInstance(MobEffects.f_19607_, 20, 0, false, false));

        // The box is centred on the caster's position: 8 wide in x and z, running from 2 below to
        // 6 above.
        AABB area = new AABB(
                this.m_20185_() - LAVA_RAIN_RADIUS, this.m_20186_() - 2, this.m_20189_() - LAVA_RAIN_RADIUS,
                this.m_20185_() + LAVA_RAIN_RADIUS, this.m_20186_() + 6, this.m_20189_() + LAVA_RAIN_RADIUS);

        // Particles falling over the area
        if (level instanceof ServerLevel sl) {
            ParticleBatch lp = new ParticleBatch(sl);
            // Twelve random spots per tick, each with two particle kinds, are collected into one
            // batch and sent once after the loop.
            for (int i = 0; i < 12; i++) {
                // The offset falls in [-4, 4) around the caster. For example, a random value of
                // 0.75 gives (0.75 - 0.5) * 4 * 2 = +2.0.
                double px = this.m_20185_() + (f_19796_.m_188500_() - 0.5) * LAVA_RAIN_RADIUS * 2.0;
                double pz = this.m_20189_() + (f_19796_.m_188500_() - 0.5) * LAVA_RAIN_RADIUS * 2.0;
                double py = this.m_20186_() + 6.0;
                lp.add(ParticleTypes.f_123744_, px, py, pz, 1, 0, -0.1, 0, 0.05);
                lp.add(ParticleTypes.f_123756_, px, py, pz, 1, 0, -0.1, 0, 0.02);
            }
            lp.send();
        }

        // Ignite entities
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, area,
                e -> e != this);
        for (LivingEntity t : targets) {
            t.m_20254_(8);
        }

        // Place fire on top of solid blocks in the area
        if (lavaRainTicksRemaining % LAVA_RAIN_BLOCK_IGNITE_INTERVAL == 0) {
            BlockPos base = this.m_20183_();
            for (int dx = -LAVA_RAIN_RADIUS; dx <= LAVA_RAIN_RADIUS; dx++) {
                for (int dz = -LAVA_RAIN_RADIUS; dz <= LAVA_RAIN_RADIUS; dz++) {
                    // Only the layer directly below the caster's block position is examined, so
                    // ground at other heights gets no fire. Fire goes where the ground state fails
                    // m_60795_ and the spot above passes it.
                    BlockPos ground = base.m_7918_(dx, -1, dz);
                    BlockPos above = ground.m_7494_();
                    BlockState gs = level.m_8055_(ground);
                    if (!gs.m_60795_() && level.m_8055_(above).m_60795_()) {
                        level.m_46597_(above, BaseFireBlock.m_49245_(level, above));
                    }
                }
            }
        }
    }

    // ── Lava Rain ──

    class LavaRainGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        LavaRainGoal() {
            super(HellishResearcherEntity.this);
        }

        /**
         * Adds the two shared gates to the inherited checks, so a pending global cooldown or a
         * recent sonic boom blocks the cast.
         */
        @Override
        public boolean m_8036_() {
            return super.m_8036_()
                    && HellishResearcherEntity.this.globalSpellCooldownTicks == 0
                    && HellishResearcherEntity.this.postSonicBoomLockTicks == 0;
        }

        @Override
        protected int m_8089_() {
            return 40;
        }

        @Override
        protected int m_8067_() {
            return 400;
        }

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_12032_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.FANGS; // reuse visual
        }

        /**
         * Only sets the 60-tick global cooldown and restarts the 300-tick countdown; the damage
         * happens later in m_8119_. Casting again mid-rain resets the countdown instead of
         * stacking it.
         */
        @Override
        protected void m_8130_() {
            HellishResearcherEntity.this.globalSpellCooldownTicks = 20 * 3;
            HellishResearcherEntity.this.lavaRainTicksRemaining = LAVA_RAIN_DURATION_TICKS;
        }
    }

    // ═══════════ Helper: Soul Drainage ═══════════
    // Drains 20 % of every nearby entity's current HP; the caster heals by the total,
    // with any overflow above max health becoming absorption.

    class SoulDrainageGoal extends SpellcasterIllager.SpellcasterUseSpellGoal {
        /**
         * Applied by growing the caster's bounding box by 10 on every side, so the area is a box,
         * not a sphere.
         */
        private static final double RANGE = 10.0;

        SoulDrainageGoal() {
            super(HellishResearcherEntity.this);
        }

        @Override
        public boolean m_8036_() {
            return super.m_8036_()
                    && HellishResearcherEntity.this.globalSpellCooldownTicks == 0
                    && HellishResearcherEntity.this.postSonicBoomLockTicks == 0;
        }

        @Override
        protected int m_8089_() {
            return 30;
        }

        @Override
        protected int m_8067_() {
            return 300;
        } // every 15 seconds = 300t

        @Override
        protected SoundEvent m_7030_() {
            return SoundEvents.f_11869_;
        }

        @Override
        protected SpellcasterIllager.IllagerSpell m_7269_() {
            return SpellcasterIllager.IllagerSpell.WOLOLO;
        }

        @Override
        protected void m_8130_() {
            HellishResearcherEntity.this.globalSpellCooldownTicks = 20 * 3;

            Level level = HellishResearcherEntity.this.m_9236_();
            AABB box = HellishResearcherEntity.this.m_20191_().m_82400_(RANGE);
            float totalSouls = 0;
            DamageSource src = level.m_269111_().m_269425_();

            for (LivingEntity target : level.m_6443_(LivingEntity.class, box,
                    e -> e != HellishResearcherEntity.this)) {
                // Each target loses 20% of its current health. For example, a 20-HP target loses 4
                // and adds 4 to the total. Targets with zero health are skipped.
                float hp = target.m_21223_();
                float stolen = hp * 0.20F;
                if (stolen <= 0) continue;
                if (target.m_6469_(src, stolen)) {
                    totalSouls += stolen;
                }
            }

            // Nothing drained means no heal. For example, at 180 of 200 health with 30 drained:
            // 210 exceeds 200, so 10 is added on top of existing absorption and health is set to
            // 200.
            if (totalSouls <= 0) return;
            // Temporary HP via absorption: cap at max health equivalent
            float tempCap = HellishResearcherEntity.this.m_21223_() + totalSouls;
            float maxTemp = HellishResearcherEntity.this.m_21233_();
            if (tempCap > maxTemp) {
                HellishResearcherEntity.this.m_7911_(
                        HellishResearcherEntity.this.m_6103_() + (tempCap - maxTemp));
                tempCap = maxTemp;
            }
            HellishResearcherEntity.this.m_21153_(tempCap);
        }
    }

}
