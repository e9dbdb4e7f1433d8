/*
 * Defines the soul lava fluid type. It supplies the client textures for still and flowing soul
 * lava, custom movement for living entities inside it, and damping for item entities in it.
 */
package com.allenia.goldswands.fluid;

import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientFluidTypeExtensions;
import net.minecraftforge.fluids.FluidType;

public class SoulLavaFluidType extends FluidType {
    private static final float ACCELERATION = 0.01F;

    public SoulLavaFluidType(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientFluidTypeExtensions> consumer) {
        consumer.accept(new IClientFluidTypeExtensions() {
            @Override
            public ResourceLocation getStillTexture() {
                return new ResourceLocation("goldswands", "block/soul_lava_still");
            }

            @Override
            public ResourceLocation getFlowingTexture() {
                return new ResourceLocation("goldswands", "block/soul_lava_flow");
            }
        });
    }

    @Override
    public boolean move(FluidState state, LivingEntity entity, Vec3 movementVector, double gravity) {
        // Whether the entity is moving down is read before any motion changes, because the falling
        // adjustment below needs the original direction.
        boolean falling = entity.m_20184_().f_82480_ <= 0.0;
        double startY = entity.m_20186_();
        entity.m_19920_(ACCELERATION, movementVector);
        entity.m_6478_(MoverType.SELF, entity.m_20184_());
        // When the soul lava height is at or below the threshold from m_20204_, horizontal motion
        // keeps half and vertical motion keeps 0.8, then the fluid falling adjustment applies. In
        // deeper fluid, all motion is halved.
        if (entity.getFluidTypeHeight(this) <= entity.m_20204_()) {
            entity.m_20256_(entity.m_20184_().m_82542_(0.5, 0.8F, 0.5));
            entity.m_20256_(entity.m_20994_(gravity, falling, entity.m_20184_()));
        } else {
            entity.m_20256_(entity.m_20184_().m_82490_(0.5));
        }
        if (!entity.m_20068_()) {
            // Unless m_20068_ reports no gravity, a quarter of the gravity value is added downward
            // each tick.
            entity.m_20256_(entity.m_20184_().m_82520_(0.0, -gravity / 4.0, 0.0));
        }
        Vec3 motion = entity.m_20184_();
        // After a horizontal collision, if the space 0.6 above the starting height is free,
        // vertical motion is set to 0.3 so the entity climbs out over the edge.
        if (entity.f_19862_ && entity.m_20229_(motion.f_82479_, motion.f_82480_ + 0.6F - entity.m_20186_() + startY, motion.f_82481_)) {
            entity.m_20334_(motion.f_82479_, 0.3F, motion.f_82481_);
        }
        // Returning true tells Forge that this movement replaces the default fluid movement.
        return true;
    }

    @Override
    public void setItemMovement(ItemEntity entity) {
        Vec3 motion = entity.m_20184_();
        // Example: motion (0.2, -0.1, 0) becomes (0.19, -0.09, 0), so items drift and slowly sink;
        // an item at rest gets -0.01.
        entity.m_20334_(motion.f_82479_ * 0.95, motion.f_82480_ * 0.8 - 0.01, motion.f_82481_ * 0.95);
    }
}
