/*
 * Places a DracosianBoat where the user's look ray hits a block, turned to the user's rotation.
 * The ray counts any fluid, so aiming at water is a valid hit. Use passes without placing on a
 * miss, when the user's eye is inside a nearby entity's inflated box, or when the hit is not a
 * block. It fails when the boat's box would collide.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.DracosianBoat;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class DracosianBoatItem extends Item {
    private static final Predicate<Entity> ENTITY_PREDICATE = EntitySelector.f_20408_.and(Entity::m_6087_);

    public DracosianBoatItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player user, InteractionHand hand) {
        ItemStack itemstack = user.m_21120_(hand);
        HitResult hitResult = m_41435_(level, user, ClipContext.Fluid.ANY);
        if (hitResult.m_6662_() == HitResult.Type.MISS) {
            return InteractionResultHolder.m_19098_(itemstack);
        }

        Vec3 viewVector = user.m_20252_(1.0F);
        double reach = 5.0D;
        // Searches a box swept 5 blocks along the view and grown by 1 on each side, so entities
        // the look passes near are found.
        List<Entity> nearby = level.m_6249_(user, user.m_20191_().m_82369_(viewVector.m_82490_(reach)).m_82400_(1.0D), ENTITY_PREDICATE);
        if (!nearby.isEmpty()) {
            Vec3 eyePos = user.m_146892_();

            for (Entity entity : nearby) {
                AABB inflated = entity.m_20191_().m_82400_(entity.m_6143_());
                // Any one entity whose inflated box holds the eye position stops placement, so the
                // boat is not dropped on top of that entity.
                if (inflated.m_82390_(eyePos)) {
                    return InteractionResultHolder.m_19098_(itemstack);
                }
            }
        }

        if (hitResult.m_6662_() == HitResult.Type.BLOCK) {
            Vec3 hitPos = hitResult.m_82450_();
            DracosianBoat boat = new DracosianBoat(level,
                    hitPos.f_82479_,
                    hitPos.f_82480_,
                    hitPos.f_82481_
            );
            boat.m_146922_(user.m_146908_());

            // Fails rather than passes when the new boat would overlap something, so nothing is
            // spawned and no item is used.
            if (!level.m_45756_(boat, boat.m_20191_())) {
                return InteractionResultHolder.m_19100_(itemstack);
            } else {
                // Only the server adds the boat and takes one item; the stat and the
                // side-dependent success result still run on both sides.
                if (!level.f_46443_) {
                    level.m_7967_(boat);
                    level.m_220400_(user, GameEvent.f_157810_, hitPos);
                    if (!user.m_150110_().f_35937_) {
                        itemstack.m_41774_(1);
                    }
                }

                user.m_36246_(Stats.f_12982_.m_12902_(this));
                return InteractionResultHolder.m_19092_(itemstack, level.m_5776_());
            }
        } else {
            return InteractionResultHolder.m_19098_(itemstack);
        }
    }
}
