/*
 * Finds a living target in the caster's line of sight and spawns a fox at the caster, tagged with
 * that target's UUID and a timed summon mark. Returns false when nothing valid is hit or the fox
 * cannot be created.
 */
package com.allenia.goldswands.items;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Sly Fox Wand: summons a fox aimed at the mob or non-spectator player the
 * caster is looking at, provided the target holds something in its main hand.
 * The target is found by a raycast.
 */
public class SlyFoxWandItem extends SummonWandItem {

    private static final int MANA_COST = 10;
    private static final int COOLDOWN_TICKS = 600; // 30 seconds
    private static final int TIMEOUT_TICKS = 20 * 20; // 20 seconds
    private static final double RANGE = 24.0;
    public static final String TARGET_TAG = "GoldswandsSlyFoxTarget";

    public SlyFoxWandItem() {
        super(MANA_COST, COOLDOWN_TICKS);
    }

    /**
     * The ray runs up to 24 blocks from the eyes along the look direction, stopping at the first
     * block it meets. The search box spans the
     * ray's endpoints grown by 1 block, and 0.3 is the extra margin around each candidate's box.
     */
    @Override
    protected boolean summon(ServerLevel level, Player caster) {
        Vec3 eyePos = caster.m_146892_();
        Vec3 end = eyePos.m_82549_(caster.m_20154_().m_82490_(RANGE));
        end = level.m_45547_(new ClipContext(eyePos, end, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, caster)).m_82450_();
        // Only living mobs or non-spectator players holding a non-empty main-hand item qualify,
        // and the caster is excluded.
        EntityHitResult hit = ProjectileUtil.m_150175_(level, caster, eyePos, end,
                new AABB(eyePos, end).m_82400_(1.0),
                e -> e != caster && e instanceof LivingEntity le && le.m_6084_()
                        && (le instanceof Mob
                        || (le instanceof Player pl && !pl.m_5833_()))
                        && !le.m_21205_().m_41619_(),
                0.3f);
        if (hit == null || !(hit.m_82443_() instanceof LivingEntity target)) return false;

        Fox fox = EntityType.f_20452_.m_20615_(level);
        if (fox == null) return false;
        // Places the fox at the caster's feet, facing the caster's yaw with level pitch.
        fox.m_7678_(caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), caster.m_146908_(), 0);
        WandSummonUtil.mark(fox, caster, "fox", TIMEOUT_TICKS);
        // The target UUID is stored on the fox under TARGET_TAG for later lookup; the summon mark
        // above receives the 400-tick timeout.
        fox.getPersistentData().m_128362_(TARGET_TAG, target.m_20148_());
        level.m_7967_(fox);
        level.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_11949_, SoundSource.PLAYERS, 1.0f, 1.2f);
        return true;
    }
}
