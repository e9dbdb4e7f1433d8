/*
 * Draws a VoidGolem as a small, detached EnderDragon puppet rendered through the game's dragon
 * renderer. Each entity gets one puppet, held in a WeakHashMap. The puppet's wing and
 * position-history state advance at most once per game tick. Position, rotations, hurt time and
 * age are copied from the entity every frame, and every yaw given to the puppet carries a 180
 * degree offset.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.VoidGolem;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class VoidGolemRenderer extends EntityRenderer<VoidGolem> {
    /**
     * Twice the baby scale and half the grown scale used by TameDragonRenderer.
     */
    private static final float SCALE = 0.18F; // enemy-sized

    /** A reusable, disconnected EnderDragon puppet driven only to animate its wings. */
    private static final class Puppet {
        final EnderDragon dragon;
        int lastTick = -1;

        Puppet(EnderDragon dragon) {
            this.dragon = dragon;
        }
    }

    private final Map<VoidGolem, Puppet> puppets = new WeakHashMap<>();

    public VoidGolemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.5F;
    }

    @Override
    public void m_7392_(VoidGolem golem, float yaw, float partial, PoseStack pose,
            MultiBufferSource buffers, int light) {
        // Per-golem puppet (lazily built) so each golem keeps its own wing frame.
        Puppet p = this.puppets.computeIfAbsent(golem, g -> {
            // The puppet is never added to the level, so only this renderer moves it.
            EnderDragon d = new EnderDragon(EntityType.f_20565_, g.m_9236_());
            for (double[] slot : d.f_31092_) { // seed the position history with the current pose
                slot[0] = g.m_146908_() + 180.0F;
                slot[1] = g.m_20186_();
            }
            return new Puppet(d);
        });
        EnderDragon d = p.dragon;

        if (p.lastTick != golem.f_19797_) { // advance one flap per game tick
            p.lastTick = golem.f_19797_;
            // The & 63 mask wraps the index through 0 to 63, and each new tick writes yaw plus 180
            // and the current height into that slot.
            d.f_31093_ = d.f_31093_ + 1 & 63;
            d.f_31092_[d.f_31093_][0] = golem.m_146908_() + 180.0F;
            d.f_31092_[d.f_31093_][1] = golem.m_20186_();
            // The old f_31082_ goes into f_31081_ before a fixed step of 0.1, so the pair spans
            // one tick of wing motion.
            d.f_31081_ = d.f_31082_;
            d.f_31082_ += 0.1F;
        }
        // mirror the golem's position, rotation, hurt time and age onto the puppet
        d.m_6034_(golem.m_20185_(), golem.m_20186_(), golem.m_20189_());
        d.m_146922_(golem.m_146908_() + 180.0F);
        d.f_19859_ = golem.f_19859_ + 180.0F;
        d.f_20916_ = golem.f_20916_;
        d.f_19797_ = golem.f_19797_;

        pose.m_85836_();
        // The lift comes before the scale, so it is half the entity's height in unscaled units.
        pose.m_252880_(0.0F, golem.m_20206_() * 0.5F, 0.0F);
        pose.m_85841_(SCALE, SCALE, SCALE);
        EntityRenderer<? super EnderDragon> dragonRenderer =
                Minecraft.m_91087_().m_91290_().m_114382_(d);
        dragonRenderer.m_7392_(d, yaw + 180.0F, partial, pose, buffers, light);
        pose.m_85849_();
        // Base rendering runs after the pop, in the entity's own unscaled frame.
        super.m_7392_(golem, yaw, partial, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(VoidGolem golem) {
        return new ResourceLocation("textures/entity/enderdragon/dragon.png");
    }
}
