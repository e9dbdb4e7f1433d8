/*
 * Implements a fishing hook that replaces the parent's m_8119_ with a three-state machine: it
 * flies under gravity, bobs once inside any fluid, or hovers below the level floor after falling
 * more than two blocks under it. On the server, every update that is not FLYING drives fish(),
 * which alternates a rolled waiting countdown with a short bite window. m_37156_ rolls the loot
 * table chosen by pool() only inside that window. It flings catches toward the owner, or in the
 * void puts them straight into the inventory.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.fluid.ModFluids;
import com.allenia.goldswands.items.VoidRodItem;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;

public class VoidRodHook extends FishingHook {
    private static final double MAX_HORIZONTAL = 32.0;
    private static final double MAX_DISTANCE = 128.0;

    private enum State { FLYING, BOBBING, VOID }

    /**
     * A wait of -1 means no countdown has been rolled yet; fish() rolls one on its next call and
     * sets it back to -1 when a bite window ends.
     */
    private State state = State.FLYING;
    private int wait = -1;
    private int biteTicks = 0;
    private int luck;
    private int lure;
    private int groundTicks;

    public VoidRodHook(EntityType<? extends VoidRodHook> type, Level level) {
        super(type, level);
    }

    /**
     * Offsets the hook 0.3 blocks along the owner's horizontal facing and launches it along the
     * view. It then sets its own rotation from the launch vector and copies that rotation into
     * f_19859_ and f_19860_.
     */
    public VoidRodHook(Player owner, Level level, int luck, int lure) {
        this(ModEntities.VOID_ROD_HOOK.get(), level);
        this.luck = Math.max(0, luck);
        this.lure = Math.max(0, lure);
        m_5602_(owner);
        float xRot = owner.m_146909_();
        float yRot = owner.m_146908_();
        float yCos = Mth.m_14089_(-yRot * 0.017453292F - 3.1415927F);
        float ySin = Mth.m_14031_(-yRot * 0.017453292F - 3.1415927F);
        float xCos = -Mth.m_14089_(-xRot * 0.017453292F);
        float xSin = Mth.m_14031_(-xRot * 0.017453292F);
        m_7678_(owner.m_20185_() - ySin * 0.3, owner.m_20188_(), owner.m_20189_() - yCos * 0.3, yRot, xRot);
        // The vertical part is xSin / xCos clamped to [-5, 5]; a level look gives xSin 0, so the
        // vector is (-ySin, 0, -yCos) with length 1, and the next line scales each axis by 0.6 /
        // length plus a small random amount, giving a launch speed near 0.6 at any angle.
        Vec3 motion = new Vec3(-ySin, Mth.m_14036_(-(xSin / xCos), -5.0F, 5.0F), -yCos);
        double speed = motion.m_82553_();
        motion = motion.m_82542_(0.6 / speed + f_19796_.m_216328_(0.5, 0.0103365), 0.6 / speed + f_19796_.m_216328_(0.5, 0.0103365), 0.6 / speed + f_19796_.m_216328_(0.5, 0.0103365));
        m_20256_(motion);
        m_146922_((float) (Mth.m_14136_(motion.f_82479_, motion.f_82481_) * 57.29577951308232));
        m_146926_((float) (Mth.m_14136_(motion.f_82480_, motion.m_165924_()) * 57.29577951308232));
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
    }

    /**
     * Uses squared distances to avoid square roots: dx 30 and dz 15 give 1125, above 32 * 32 =
     * 1024, so the hook stops even though it is within the 128-block 3D limit.
     */
    private boolean shouldStop(Player owner) {
        boolean hasRod = owner.m_21205_().m_41720_() instanceof VoidRodItem || owner.m_21206_().m_41720_() instanceof VoidRodItem;
        double dx = owner.m_20185_() - m_20185_();
        double dz = owner.m_20189_() - m_20189_();
        return owner.m_213877_() || !owner.m_6084_() || !hasRod || dx * dx + dz * dz > MAX_HORIZONTAL * MAX_HORIZONTAL || m_20280_(owner) > MAX_DISTANCE * MAX_DISTANCE;
    }

    private FluidState fluidHere() {
        BlockPos head = m_20183_();
        FluidState fluid = m_9236_().m_6425_(head);
        return fluid.m_76178_() ? null : fluid;
    }

    @Override
    public void m_8119_() {
        m_6075_();
        Player owner = m_37168_();
        if (owner == null) {
            m_146870_();
            return;
        }
        if (!m_9236_().m_5776_() && shouldStop(owner)) {
            m_146870_();
            return;
        }
        // The fluid is sampled before moving, and that same value is passed to fish() at the end
        // of this update.
        int floor = m_9236_().m_141937_();
        FluidState fluid = fluidHere();
        switch (state) {
            case FLYING:
                if (fluid != null) {
                    state = State.BOBBING;
                    m_20256_(m_20184_().m_82542_(0.3, 0.2, 0.3));
                } else if (m_20186_() < floor - 2) {
                    state = State.VOID;
                    m_20256_(Vec3.f_82478_);
                } else {
                    m_20256_(m_20184_().m_82520_(0.0, -0.03, 0.0));
                    // groundTicks counts only grounded server-side updates and is not reset
                    // anywhere in this class, so it accumulates across landings until it reaches
                    // 1200.
                    if (m_20096_() && !m_9236_().m_5776_() && ++groundTicks >= 1200) {
                        m_146870_();
                    }
                }
                break;
            case BOBBING:
                if (fluid == null) {
                    state = State.FLYING;
                } else {
                    BlockPos head = m_20183_();
                    float surface = fluid.m_76155_(m_9236_(), head);
                    Vec3 motion = m_20184_();
                    // overlap is how far the next position would sit above the surface at block y
                    // plus m_76155_; subtracting a random share of it pulls the hook toward that
                    // surface. Block y 62, surface 0.9, y 62.5 and motion.y 0 give -0.4, which
                    // adds up to 0.08 upward.
                    double overlap = m_20186_() + motion.f_82480_ - head.m_123342_() - surface;
                    // Near-zero overlaps are pushed out to about ±0.1 so that tiny gaps still move
                    // the hook; an exact 0 has signum 0 and stays 0.
                    if (Math.abs(overlap) < 0.01) overlap += Math.signum(overlap) * 0.1;
                    m_20334_(motion.f_82479_ * 0.9, motion.f_82480_ - overlap * f_19796_.m_188501_() * 0.2, motion.f_82481_ * 0.9);
                }
                break;
            case VOID:
                // Hover slightly below the bottom of the world, bobbing gently
                double depth = floor - 4 + Math.sin(f_19797_ * 0.15) * 0.15;
                Vec3 motion = m_20184_();
                m_20334_(motion.f_82479_ * 0.8, (depth - m_20186_()) * 0.2, motion.f_82481_ * 0.8);
                break;
        }
        m_6478_(MoverType.SELF, m_20184_());
        m_37283_();
        if (state == State.FLYING) m_20256_(m_20184_().m_82490_(0.92));
        m_20090_();
        // fish() is not called while FLYING, so the wait and the bite window pause while the hook
        // is in the air.
        if (!m_9236_().m_5776_() && state != State.FLYING) fish((ServerLevel) m_9236_(), fluid);
    }

    private void fish(ServerLevel level, FluidState fluid) {
        // Each lure level takes 100 off the roll, with a floor of 20: a roll of 400 with lure 3
        // gives 100, and a roll of 250 with lure 3 gives 20.
        if (wait < 0) wait = Math.max(20, Mth.m_216271_(f_19796_, 100, 600) - lure * 100);
        if (biteTicks > 0) {
            if (--biteTicks == 0) wait = -1;
            return;
        }
        if (--wait > 0) {
            if (wait < 40 && f_19796_.m_188501_() < 0.15F) level.m_8767_(particle(fluid), m_20185_() + f_19796_.m_188583_(), m_20186_(), m_20189_() + f_19796_.m_188583_(), 1, 0.0, 0.0, 0.0, 0.0);
            return;
        }
        // The bite window length is rolled with bounds 20 and 40, and m_37156_ yields loot only
        // while it is positive. The hook is pulled down by 0.4 times a roll between 0.6 and 1.0.
        biteTicks = Mth.m_216271_(f_19796_, 20, 40);
        m_20256_(m_20184_().m_82520_(0.0, -0.4 * Mth.m_216267_(f_19796_, 0.6F, 1.0F), 0.0));
        m_5496_(SoundEvents.f_11940_, 0.25F, 1.0F + (f_19796_.m_188501_() - f_19796_.m_188501_()) * 0.4F);
        level.m_8767_(particle(fluid), m_20185_(), m_20186_() + 0.5, m_20189_(), 12, 0.25, 0.1, 0.25, 0.1);
    }

    /**
     * VOID is tested first, so it wins over any fluid. FluidTags.f_13132_ is tested before the
     * ModFluids checks, so a fluid carrying that tag never reaches them.
     */
    private ParticleOptions particle(FluidState fluid) {
        if (state == State.VOID) return ParticleTypes.f_123789_;
        if (fluid == null) return ParticleTypes.f_123769_;
        if (fluid.m_205070_(FluidTags.f_13132_)) return ParticleTypes.f_123756_;
        if (ModFluids.isShimmer(fluid)) return ParticleTypes.f_123810_;
        if (fluid.m_76152_().m_6212_(ModFluids.SOUL_LAVA_SOURCE.get())) return ParticleTypes.f_123745_;
        return ParticleTypes.f_123769_;
    }

    /**
     * Re-samples the fluid at the current position rather than reusing the value fish() received.
     * Here SOUL_LAVA_SOURCE is tested before FluidTags.f_13132_, the reverse of particle(), and
     * any unmatched fluid falls through to strange_fluid.
     */
    private ResourceLocation pool() {
        if (state == State.VOID) return table("void");
        FluidState fluid = fluidHere();
        if (fluid == null || fluid.m_205070_(FluidTags.f_13131_)) return BuiltInLootTables.f_78720_;
        if (fluid.m_76152_().m_6212_(ModFluids.SOUL_LAVA_SOURCE.get())) return table("soul_lava");
        if (fluid.m_205070_(FluidTags.f_13132_)) return table("lava");
        if (ModFluids.isShimmer(fluid)) return table("shimmer");
        if (ModFluids.isMilk(fluid)) return table("milk");
        return table("strange_fluid");
    }

    private static ResourceLocation table(String path) {
        return new ResourceLocation("goldswands", "gameplay/void_rod/" + path);
    }

    @Override
    public int m_37156_(ItemStack stack) {
        Player owner = m_37168_();
        // These early returns skip m_146870_. On the client, without an owner, or when shouldStop
        // holds, this call therefore leaves the hook in place and reports 0.
        if (m_9236_().m_5776_() || owner == null || shouldStop(owner)) return 0;
        int damage = 0;
        if (biteTicks > 0 && m_9236_() instanceof ServerLevel server) {
            LootParams params = new LootParams.Builder(server).m_287286_(LootContextParams.f_81460_, m_20182_()).m_287286_(LootContextParams.f_81463_, stack).m_287286_(LootContextParams.f_81455_, this).m_287239_(luck + owner.m_36336_()).m_287235_(LootContextParamSets.f_81414_);
            ObjectArrayList<ItemStack> result = server.m_7654_().m_278653_().m_278676_(pool()).m_287195_(params);
            if (owner instanceof ServerPlayer player) CriteriaTriggers.f_10553_.m_40416_(player, stack, this, result);
            for (ItemStack item : result) {
                // Catches from the void go straight into the inventory
                if (state == State.VOID) {
                    if (!owner.m_150109_().m_36054_(item)) owner.m_36176_(item, false);
                    continue;
                }
                ItemEntity drop = new ItemEntity(server, m_20185_(), m_20186_(), m_20189_(), item);
                double dx = owner.m_20185_() - m_20185_();
                double dy = owner.m_20186_() - m_20186_();
                double dz = owner.m_20189_() - m_20189_();
                // Velocity is 10% of the offset to the owner, plus an upward 0.08 times the fourth
                // root of the distance: dx 8, dy 0 and dz 6 give distance 10 and about (0.8, 0.14,
                // 0.6).
                drop.m_20334_(dx * 0.1, dy * 0.1 + Math.sqrt(Math.sqrt(dx * dx + dy * dy + dz * dz)) * 0.08, dz * 0.1);
                server.m_7967_(drop);
            }
            server.m_7967_(new ExperienceOrb(server, owner.m_20185_(), owner.m_20186_() + 0.5, owner.m_20189_() + 0.5, f_19796_.m_188503_(6) + 1));
            owner.m_36222_(Stats.f_12939_, 1);
            server.m_5594_(null, owner.m_20183_(), SoundEvents.f_11939_, SoundSource.NEUTRAL, 1.0F, 1.0F);
            damage = 1;
        }
        // Runs after the loot handling, so a grounded hook reports 2 even when it also caught
        // something.
        if (m_20096_()) damage = 2;
        m_146870_();
        return damage;
    }

    @Override
    public boolean m_6087_() {
        return false;
    }
}
