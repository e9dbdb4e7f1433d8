/*
 * Extends the dragon body layer after createBodyLayer returns it. The mesh is reached through
 * LayerDefinitionMeshAccessor, two tendrils go under the head part, and EarthDragonParts and
 * FrostDragonParts add their parts to the root. The added parts carry the names
 * DragonModelTendrilVisibilityMixin looks up to toggle them each frame.
 */
package com.allenia.goldswands.mixin;

import com.allenia.goldswands.client.model.EarthDragonParts;
import com.allenia.goldswands.client.model.FrostDragonParts;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Adds two tendrils (each with a tip) to the dragon's head and the earth and
 * frost dragon parts to the body layer; visibility is
 * {@link DragonModelTendrilVisibilityMixin}'s business.
 */
@Mixin(EnderDragonRenderer.class)
public abstract class EnderDragonRendererTendrilsMixin {

    @Inject(method = "createBodyLayer", at = @At("RETURN"))
    private static void goldswands$addTendrils(CallbackInfoReturnable<LayerDefinition> cir) {
        PartDefinition root = ((LayerDefinitionMeshAccessor) cir.getReturnValue()).goldswands$getMesh().m_171576_();
        PartDefinition head = root.m_171597_("head");
        // These names must match the strings the visibility mixin checks, or their visibility is
        // never switched.
        goldswands$tendril(head, "goldswands_tendril_left", -7.5F, -1.0F, 0, 32);
        goldswands$tendril(head, "goldswands_tendril_right", 7.5F, 1.0F, 16, 42);
        EarthDragonParts.add(root);
        FrostDragonParts.add(root);
    }

    /**
     * Adds a base part and a child named with a "_tip" suffix, for example
     * goldswands_tendril_left_tip. The last pose argument is scaled by side, so the left tendril
     * (x -7.5, side -1) and the right (x 7.5, side 1) mirror each other.
     */
    private static void goldswands$tendril(PartDefinition head, String name, float x, float side, int u, int tipU) {
        PartDefinition base = head.m_171599_(name,
                CubeListBuilder.m_171558_().m_171514_(u, 208)
                        .m_171481_(-0.5F, -10.0F, -3.5F, 1.0F, 10.0F, 7.0F),
                PartPose.m_171423_(x, -7.0F, -1.0F, -0.4F, 0.0F, 0.45F * side));
        base.m_171599_(name + "_tip",
                CubeListBuilder.m_171558_().m_171514_(tipU, 208)
                        .m_171481_(-0.5F, -5.0F, -2.0F, 1.0F, 5.0F, 4.0F),
                PartPose.m_171423_(0.0F, -9.5F, 0.5F, -0.3F, 0.0F, 0.6F * side));
    }
}
