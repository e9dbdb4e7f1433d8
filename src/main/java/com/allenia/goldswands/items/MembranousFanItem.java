/*
 * Runs a fan attack that costs mana and has a cooldown. The use handler first checks the per-stack
 * cooldown through WandCooldown. On the server side it then checks and spends mana, runs sweep,
 * damages the held stack and records the cast. sweep collects entities in a box around the player
 * and keeps only those within RANGE of the eye position and inside a 50° half-angle cone around
 * the look vector. It pushes living and non-living targets in different ways, then spawns
 * particles and plays two sounds.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** A short-range sweeping fan blast that knocks entities in front of the player back along the sweep
 *  direction and gives living targets a brief Levitation effect. */
public class MembranousFanItem extends Item {

    /**
     * Spent only after hasMana confirms it, so a failed check leaves mana untouched.
     */
    public static final int MANA_COST = 3;

    /**
     * The same tick count is passed to WandCooldown.isReady and shown in the tooltip through
     * TooltipUtil.formatCooldown.
     */
    private static final int COOLDOWN_TICKS = 60;

    /** Sweep reach (blocks) and the cosine of the fan's half-angle. */
    private static final double RANGE = 8.0D;
    /**
     * cos 50° is about 0.643, so a target 60° off the look direction scores 0.5 and is skipped,
     * while one 40° off scores about 0.766 and is kept; the fan spans 100° in all.
     */
    private static final double CONE_COS = Math.cos(Math.toRadians(50.0));
    private static final double KNOCKBACK = 1.2D;

    /** Levitation duration and amplifier applied to living targets. */
    private static final int LEVITATION_TICKS = 10;
    private static final int LEVITATION_AMPLIFIER = 2;

    /** Upward lift added to non-living targets pushed by the sweep. */
    private static final double NONLIVING_LIFT = 0.35D;

    public MembranousFanItem() {
        super(new Properties().m_41503_(250));
    }

    /** Repair material for the fan. */
    @Override
    public boolean m_6832_(ItemStack stack, ItemStack repair) {
        return repair.m_150930_(Items.f_42714_);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        long now = level.m_46467_();
        // The cooldown is checked on both sides before any mana work, so a cast that is still
        // cooling down fails with no message and no mana spent.
        if (!WandCooldown.isReady(held, player, now, COOLDOWN_TICKS)) return InteractionResultHolder.m_19100_(held);

        // The branch casts level to ServerLevel, so mana, the sweep and stack damage happen only
        // where f_46443_ is false; the other side goes straight to recordCast.
        if (!level.f_46443_) {
            if (!ManaEvents.hasMana(player, MANA_COST)) {
                player.m_213846_(Component.m_237113_("§cNot enough mana!"));
                // Returning here skips recordCast, so a cast refused for lack of mana starts no
                // cooldown.
                return InteractionResultHolder.m_19100_(held);
            }
            ManaEvents.useMana(player, MANA_COST);
            sweep((ServerLevel) level, player);
            held.m_41622_(1, player, p -> p.m_21190_(hand));
        }
        // Runs on both sides; on the server it is reached only after mana was spent and the sweep
        // ran, so there the cooldown starts only for casts that actually fired.
        WandCooldown.recordCast(held, player, now);
        return InteractionResultHolder.m_19092_(held, level.m_5776_());
    }

    private static void sweep(ServerLevel level, Player player) {
        Vec3 origin = player.m_146892_();
        Vec3 look = player.m_20154_();
        // The look direction with its vertical part dropped, so the push direction does not depend
        // on pitch; only NONLIVING_LIFT adds height.
        Vec3 flatLook = new Vec3(look.f_82479_, 0.0D, look.f_82481_).m_82541_();

        // The box reaches RANGE past the player's bounds on every axis, so its corners lie farther
        // than RANGE; the distance test below trims it to a sphere.
        AABB area = player.m_20191_().m_82400_(RANGE);
        for (Entity e : level.m_45933_(player, area)) {
            if (e.m_5833_() || !e.m_6084_()) continue;
            Vec3 to = e.m_20191_().m_82399_().m_82546_(origin);
            double dist = to.m_82553_();
            // dist runs from the eyes to the target's box centre; the tiny lower bound skips a
            // target centred on the eye point, whose direction could not be normalised for the
            // cone test.
            if (dist > RANGE || dist < 1.0e-4) continue;
            // within the fan: target direction roughly aligned with the look vector
            if (to.m_82541_().m_82526_(look) < CONE_COS) continue;

            if (e instanceof LivingEntity living) {
                // Living targets get the knockback call with the negated horizontal look
                // components and strength KNOCKBACK, then Levitation through ModEffectStacking
                // under the key membranous_fan.
                living.m_147240_(KNOCKBACK, -flatLook.f_82479_, -flatLook.f_82481_);
                ModEffectStacking.grant(living, "membranous_fan",
                        new MobEffectInstance(MobEffects.f_19620_, LEVITATION_TICKS, LEVITATION_AMPLIFIER));
            } else {
                // Other entities keep their current motion, plus flatLook scaled by KNOCKBACK,
                // plus NONLIVING_LIFT upward; an entity at rest with the player facing along +X
                // gets about (1.2, 0.35, 0).
                Vec3 v = e.m_20184_().m_82549_(flatLook.m_82490_(KNOCKBACK)).m_82520_(0.0D, NONLIVING_LIFT, 0.0D);
                e.m_20256_(v);
            }
            e.f_19864_ = true;
        }

        // fan of particles spread in front of the player
        for (int i = 0; i < 40; i++) {
            // Yaw jitter of (draw − 0.5) × 100 degrees spans ±50° for draws in [0, 1), which
            // matches the cone's half-angle; pitch jitter spans ±20°.
            double yaw = Math.toRadians(player.m_146908_() + (level.f_46441_.m_188500_() - 0.5) * 100.0);
            double pitch = Math.toRadians(player.m_146909_() + (level.f_46441_.m_188500_() - 0.5) * 40.0);
            // With yaw and pitch both zero this gives (0, 0, 1); a positive pitch tilts the vector
            // downward.
            Vec3 dir = new Vec3(-Math.sin(yaw) * Math.cos(pitch), -Math.sin(pitch), Math.cos(yaw) * Math.cos(pitch));
            // Each particle lands between 1 and RANGE blocks out, spawned one per call with zero
            // offset.
            double dist = 1.0D + level.f_46441_.m_188500_() * (RANGE - 1.0D);
            Vec3 pos = origin.m_82549_(dir.m_82490_(dist));
            level.m_8767_(ParticleTypes.f_123796_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0.02D);
        }

        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12230_, SoundSource.PLAYERS, 1.2F, 0.8F);
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11893_, SoundSource.PLAYERS, 0.5F, 1.4F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // The mana and cooldown lines read the same constants the cast uses, so the tooltip always
        // matches the cast.
        tip.add(Component.m_237115_("item.goldswands.membranous_fan.description").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MANA_COST).m_130940_(ChatFormatting.AQUA));
        tip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(COOLDOWN_TICKS))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
