/*
 * After each player is rendered, draws one copy of a single wildfire shield model part for every
 * set bit in the player's synced mask. Each copy orbits the player's mid-height at radius 1.2. The
 * part is looked up from the baked model layer on first use and cached in a static field with its
 * own offset and rotation zeroed. After that, the pose stack alone decides where each copy goes.
 * The orbit angle comes from MagmaKingEvents.shieldAngle, fed with the synced start time, the
 * world game time, the partial tick and the shield index.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.allenia.goldswands.spells.MagmaKingEvents;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Draws the Fire Shield around players: one wildfire shield part orbiting at
 * mid-height for each set bit of the synced shield mask.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT)
public final class MagmaKingRenderEvents {
    private static final ResourceLocation WILDFIRE_TEXTURE = new ResourceLocation("goldswands",
            "textures/entity/wildfire.png");
    /**
     * Null until the first render; after that it always holds the same cached part.
     */
    private static ModelPart shield;

    private MagmaKingRenderEvents() {}

    private static ModelPart shield() {
        if (shield == null) {
            shield = Minecraft.m_91087_().m_167973_()
                    .m_171103_(ModModelLayers.WILDFIRE)
                    .m_171324_("everything").m_171324_("shields").m_171324_("shield1");
            // Clear the part's own offset and rotation so only the pose stack
            // places it.
            shield.m_104227_(0f, 0f, 0f);
            shield.m_171327_(0f, 0f, 0f);
        }
        return shield;
    }

    @SubscribeEvent
    public static void onRenderPost(RenderLivingEvent.Post<?, ?> event) {
        // Only players get shields, even if other entities have data stored.
        if (!(event.getEntity() instanceof Player player)) return;
        MagmaKingClientData.Shields shields = MagmaKingClientData.get(player.m_19879_());
        // Null means the last sync had mask 0, so nothing is drawn.
        if (shields == null) return;
        long now = player.m_9236_().m_46467_();
        PoseStack pose = event.getPoseStack();
        VertexConsumer buffer = event.getMultiBufferSource().m_6299_(
                RenderType.m_110458_(WILDFIRE_TEXTURE));
        // Only bits 0 to 3 are read, so at most four shields appear. For example, mask 0b0101
        // draws shields 0 and 2.
        for (int i = 0; i < 4; i++) {
            if ((shields.mask() & (1 << i)) == 0) continue;
            // The partial tick keeps the orbit smooth between game ticks.
            double angle = MagmaKingEvents.shieldAngle(shields.start(), now, event.getPartialTick(), i);
            // Each shield gets its own push and pop, so the rotations do not add up from one
            // shield to the next.
            pose.m_85836_();
            // Centre the orbit on the player's mid-height.
            pose.m_85837_(0.0, player.m_20206_() * 0.5, 0.0);
            // The Y rotation and then the 1.2 push along z put the shield on a circle of radius
            // 1.2 at the given angle.
            pose.m_252781_(Axis.f_252436_.m_252961_((float) (Math.PI / 2 - angle)));
            pose.m_85837_(0.0, 0.0, 1.2);
            // Flip into model space.
            pose.m_85841_(-1.0f, -1.0f, 1.0f);
            // The part is drawn with the player's packed light and no overlay tint.
            shield().m_104301_(pose, buffer, event.getPackedLight(), OverlayTexture.f_118083_);
            pose.m_85849_();
        }
    }
}
