// Stand-in for Minecraft's ProjectileUtil: entity hits along a segment by bounding boxes; no block ray casts.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    @Nullable public static EntityHitResult m_37304_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        return m_150175_(level, projectile, from, to, box, filter, 0.3F);
    }

    @Nullable public static EntityHitResult m_150175_(Level level, Entity projectile, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter, float inflate) {
        double best = Double.MAX_VALUE;
        Entity found = null;
        Vec3 at = null;
        for (Entity e : level.m_6249_(projectile, box, filter)) {
            AABB bb = e.m_20191_().m_82400_(inflate);
            java.util.Optional<Vec3> clip = bb.m_82371_(from, to);
            // A start inside the inflated box counts as a hit at distance zero, unlike Minecraft,
            // which counts only a clipped point.
            Vec3 p = bb.m_82390_(from) ? from : clip.orElse(null);
            if (p == null) continue;
            double d = from.m_82557_(p);
            if (d < best) { best = d; found = e; at = p; }
        }
        // The hit location is the crossing point, unlike Minecraft, which reports the entity's
        // position.
        return found == null ? null : new EntityHitResult(found, at);
    }

    /** The hit of the projectile's next move: the first entity crossed, else a miss at the end point. */
    public static HitResult m_278158_(Entity projectile, Predicate<Entity> filter) {
        Vec3 from = projectile.m_20182_(), to = from.m_82549_(projectile.m_20184_());
        EntityHitResult hit = m_37304_(projectile.m_9236_(), projectile, from, to, projectile.m_20191_().m_82369_(projectile.m_20184_()).m_82400_(1.0), filter);
        return hit != null ? hit : net.minecraft.world.phys.BlockHitResult.m_82426_(to, net.minecraft.core.Direction.m_122366_(projectile.m_20184_().f_82479_, projectile.m_20184_().f_82480_, projectile.m_20184_().f_82481_), projectile.m_20183_());
    }

    public static InteractionHand getWeaponHoldingHand(LivingEntity entity, Predicate<Item> isWeapon) {
        return isWeapon.test(entity.m_21205_().m_41720_()) ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
    }
}
