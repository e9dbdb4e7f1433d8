/*
 * A wand that spends 5 to 10 mana and one durability to set off an explosion where the player
 * aims, up to 30 blocks away. aimPoint first clips against blocks, then looks for a living target
 * before that hit. The use method checks the shared cooldown on both sides and records the cast on
 * both sides. Mana, durability, the particle trail and the explosion happen only on the server.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public class PowderKegWandItem extends Item {
    /**
     * Mana cost bounds; both ends are included.
     */
    private static final int MIN_MANA = 5;
    private static final int MAX_MANA = 10;
    /**
     * 200 ticks, ten seconds at 20 ticks per second, enforced through WandCooldown.
     */
    private static final int COOLDOWN_TICKS = 200;
    private static final float POWER = 3.0f;
    private static final double RANGE = 30.0;

    public PowderKegWandItem() {
        super(new Properties().m_41487_(1).m_41503_(150));
    }

    /**
     * Where to detonate: the first living mob between you and the block you're looking
     * at, else that block (or the end of the range if nothing is hit).
     */
    private static Vec3 aimPoint(Level level, Player player) {
        Vec3 eye = player.m_146892_();
        Vec3 end = eye.m_82549_(player.m_20154_().m_82490_(RANGE));

        // Block first: a detonation on the far side of a wall is no detonation at all.
        BlockHitResult block = level.m_45547_(new ClipContext(
                eye, end, ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // If no block is hit, the entity search runs along the whole 30-block ray.
        Vec3 limit = block.m_6662_() == HitResult.Type.BLOCK ? block.m_82450_() : end;

        // Then anything alive standing between you and that wall.
        EntityHitResult entity = ProjectileUtil.m_37304_(level, player, eye, limit,
                new AABB(eye, limit).m_82400_(1.0),
                e -> e instanceof LivingEntity l && l.m_6084_() && !l.m_5833_());

        // The box around the segment is grown by 1, so mobs beside the line are tested. Only
        // LivingEntity instances with m_6084_ true and m_5833_ false count. The blast lands at the
        // entity hit, otherwise at the block hit or the end of the range.
        return entity != null ? entity.m_82450_() : limit;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        long now = level.m_46467_();
        // A wand that is still cooling down returns fail on both sides, and no new cast is
        // recorded.
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_) {
            // Variable mana cost: 5-10.
            int manaCost = MIN_MANA + level.m_213780_().m_188503_(MAX_MANA - MIN_MANA + 1);
            if (!ManaEvents.hasMana(player, manaCost)) {
                player.m_213846_(Component.m_237113_("§cNot enough mana!"));
                // A failed mana check returns before recordCast, so it starts no cooldown on the
                // server.
                return InteractionResultHolder.m_19100_(stack);
            }
            ManaEvents.useMana(player, manaCost);
            // The callback runs when the wand breaks and receives the hand that held it.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));

            Vec3 target = aimPoint(level, player);

            if (level instanceof ServerLevel sLevel) {
                // A trail of particles stepping from the eye to the aim point.
                Vec3 eye = player.m_146892_();
                Vec3 dir = target.m_82546_(eye);
                double dist = dir.m_82553_();
                // Skips the trail when the aim point is at the eye, where the direction can't be
                // normalised.
                if (dist > 1.0e-4) {
                    dir = dir.m_82541_();
                    ParticleBatch batch = new ParticleBatch(sLevel);
                    // The trail starts 1 block from the eye and steps every 0.5 blocks. A distance
                    // of 4 gives points at 1, 1.5, 2, 2.5, 3 and 3.5: six particles, sent together
                    // in one batch.
                    for (double t = 1.0; t < dist; t += 0.5) {
                        Vec3 pos = eye.m_82549_(dir.m_82490_(t));
                        batch.add(ParticleTypes.f_123762_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
                    }
                    batch.send();
                }
            }

            // The damage source names the player in both roles, and the blast uses POWER 3 with
            // ExplosionInteraction.NONE.
            level.m_254877_(null, level.m_269111_().m_269036_(player, player),
                    null, target.f_82479_, target.f_82480_, target.f_82481_,
                    POWER, false, Level.ExplosionInteraction.NONE);
        }
        WandCooldown.recordCast(stack, player, now);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.powder_keg_wand.description").m_130940_(ChatFormatting.GRAY));
        // The cost text is built from the same constants, so it shows 5-10.
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MIN_MANA + "-" + MAX_MANA).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(COOLDOWN_TICKS)).m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
