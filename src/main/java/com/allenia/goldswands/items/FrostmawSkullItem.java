/*
 * Handles using the skull on the server. A use is refused while the stack's own cooldown runs or
 * when the player lacks mana. Otherwise the mana is spent, the use time is written to the stack,
 * the player's item cooldown is set, and breathe draws the cone and hurts what it catches. Damage
 * is dealt inside SpellKillCredit.runCredited, so any kill happens while that wrapper is running.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.dragons.Frostbite;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Using the skull costs mana and breathes a frost cone that damages and
 * frostbites living entities in front of the player.
 */
public class FrostmawSkullItem extends HolidayWeaponItem {
    public static final int BREATH_MANA = 2;
    public static final int BREATH_COOLDOWN = 100;

    /** Game time of the last breath, stored on the stack. */
    private static final String TAG_LAST = "GoldswandsFrostBreath";

    private static final double BREATH_RANGE = 10;

    public FrostmawSkullItem() {
        super(14, 1.0f, 0.0f);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, true);
        }
        long now = level.m_46467_();
        long last = stack.m_41784_().m_128454_(TAG_LAST);
        // A stack that has never breathed reads 0 for the missing tag and skips the cooldown test.
        // Otherwise CooldownSpeed decides readiness from the player, the current and stored game
        // times, and the 100-tick base.
        if (last != 0 && !CooldownSpeed.isReady(player, now, last, BREATH_COOLDOWN)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!ManaEvents.hasMana(player, BREATH_MANA)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        ManaEvents.useMana(player, BREATH_MANA);
        // The time is stored on this stack, so each skull keeps its own cooldown.
        stack.m_41784_().m_128356_(TAG_LAST, now);
        // CooldownSpeed gives the item cooldown length, with the cast time taken as now. The
        // result is clamped to at least 1 tick.
        player.m_36335_().m_41524_(this, (int) Math.max(1L, CooldownSpeed.remainingTicks(now, now, BREATH_COOLDOWN)));
        breathe(serverLevel, player);
        return InteractionResultHolder.m_19096_(stack);
    }

    private static void breathe(ServerLevel level, Player player) {
        Vec3 from = player.m_146892_();
        Vec3 dir = player.m_20154_();
        // Particles are placed every half block from 0.5 to 9.5 along the look vector, 19 points
        // in all. The spread s grows with distance, for example 0.05 + 5 × 0.09 = 0.5 at t = 5.
        for (double t = 0.5; t < BREATH_RANGE; t += 0.5) {
            Vec3 p = from.m_82549_(dir.m_82490_(t));
            double s = 0.05 + t * 0.09;
            level.m_8767_(ParticleTypes.f_175821_, p.f_82479_, p.f_82480_, p.f_82481_, 3, s, s, s, 0.01);
        }
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144205_, SoundSource.PLAYERS, 1.0f, 0.7f);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.4f, 1.8f);

        SpellKillCredit.runCredited(player, () -> {
            // Candidates come from a box spanning the eye to 10 blocks ahead, grown by 2.5 on
            // every side. The player and dead entities are left out, and the cone test below
            // narrows the rest.
            List<LivingEntity> targets = level.m_6443_(LivingEntity.class,
                new AABB(from, from.m_82549_(dir.m_82490_(BREATH_RANGE))).m_82400_(2.5),
                e -> e != player && e.m_6084_());
            for (LivingEntity e : targets) {
                // The vector runs from the eye to the centre of the target's bounding box. along
                // is its projection on the look vector, and offAxis is the perpendicular
                // remainder.
                Vec3 to = e.m_20191_().m_82399_().m_82546_(from);
                double along = to.m_82526_(dir);
                if (along < 0 || along > BREATH_RANGE) continue;
                Vec3 offAxis = to.m_82546_(dir.m_82490_(along));
                // The cone widens with distance along the look direction.
                if (offAxis.m_82553_() <= 0.8 + along * 0.18) {
                    e.m_6469_(level.m_269111_().m_269075_(player), 4.0f);
                    Frostbite.apply(e, 100);
                }
            }
        });
    }
}
