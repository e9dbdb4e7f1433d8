/*
 * Draws worn Manaite armor a second time on a player, one slot at a time, with a fixed
 * full-brightness light value. m_6494_ calls renderPiece for HEAD, CHEST, LEGS and FEET in that
 * order. For each slot, renderPiece checks the stack against one expected item, copies the parent
 * model's pose into the chosen armor model, passes it to setPartVisibility and then draws it with
 * that slot's texture. The two armor models are kept from construction and reused every frame, so
 * each call overwrites their pose and visibility.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.items.ModItems;

import net.minecraft.client.model.HumanoidArmorModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Renders each worn Manaite armor piece a second time at full brightness
 * with its glow texture.
 *
 *  - Each piece only shows the body parts that belong to its slot.
 *  - Each piece is gated on the exact Item instance, so only Manaite armor
 *    glows through this layer.
 */
public class ManaiteArmorGlowLayer
        extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    /**
     * Paired with outerModel and used for HEAD, CHEST and FEET.
     */
    private static final ResourceLocation LAYER_1_TEXTURE = new ResourceLocation(
            "goldswands",
            "textures/models/armor/manaite_layer_1.png");
    /**
     * Used only for LEGS, paired with innerModel.
     */
    private static final ResourceLocation LAYER_2_TEXTURE = new ResourceLocation(
            "goldswands",
            "textures/models/armor/manaite_layer_2.png");

    /**
     * Both models are changed on every render call, so they only hold whatever pose and visibility
     * the last piece set; innerModel serves the leggings and outerModel the other three slots.
     */
    private final HumanoidModel<AbstractClientPlayer> innerModel;
    private final HumanoidModel<AbstractClientPlayer> outerModel;

    public ManaiteArmorGlowLayer(
            RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> renderer,
            HumanoidArmorModel<AbstractClientPlayer>   innerModel,
            HumanoidArmorModel<AbstractClientPlayer>   outerModel) {
        super(renderer);
        this.innerModel = innerModel;
        this.outerModel = outerModel;
    }

    @Override
    public void m_6494_(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
            AbstractClientPlayer player, float limbSwing, float limbSwingAmount,
            float partialTicks, float ageInTicks, float netHeadYaw, float headPitch) {

        // Each slot is checked on its own, so a player wearing a mix of Manaite and other armor
        // gets glow only on the matching slots; packedLight and the limb and head angles go
        // unused.
        renderPiece(poseStack, buffer, player, EquipmentSlot.HEAD,  outerModel, LAYER_1_TEXTURE, ModItems.MANAITE_HELMET.get());
        renderPiece(poseStack, buffer, player, EquipmentSlot.CHEST, outerModel, LAYER_1_TEXTURE, ModItems.MANAITE_CHESTPLATE.get());
        renderPiece(poseStack, buffer, player, EquipmentSlot.LEGS,  innerModel, LAYER_2_TEXTURE, ModItems.MANAITE_LEGGINGS.get());
        renderPiece(poseStack, buffer, player, EquipmentSlot.FEET,  outerModel, LAYER_1_TEXTURE, ModItems.MANAITE_BOOTS.get());
    }

    private void renderPiece(PoseStack poseStack, MultiBufferSource buffer,
            AbstractClientPlayer player, EquipmentSlot slot,
            HumanoidModel<AbstractClientPlayer> model, ResourceLocation texture,
            Item expectedItem) {

        ItemStack stack = player.m_6844_(slot);
        // Compares by reference against one Item instance: a stack holding any other item returns
        // here before the shared model is touched.
        if (stack.m_41720_() != expectedItem) return;

        // Copy the player's current pose into the armor model.
        m_117386_().m_102872_(model);
        // Visibility is set after the pose copy and just before drawing, because HEAD, CHEST and
        // FEET reuse the same outerModel instance within one frame.
        setPartVisibility(model, slot);

        // Render the armor model at full brightness; parts outside this slot are hidden.
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110431_(texture));
        // 0xF000F0 takes the place of the incoming packedLight, and the four 1f arguments leave
        // the texture's colour and alpha unchanged.
        model.m_7695_(poseStack, consumer, 0xF000F0,
                OverlayTexture.f_118083_, 1f, 1f, 1f, 1f);

        // Flush this piece immediately.
        if (buffer instanceof MultiBufferSource.BufferSource bs) {
            // When buffer is not a BufferSource, nothing is flushed here and the vertices stay in
            // the caller's batching.
            bs.m_109912_(RenderType.m_110431_(texture));
        }
    }

    private void setPartVisibility(HumanoidModel<AbstractClientPlayer> model,
            EquipmentSlot slot) {
        // Starts from all parts off because the switch below only turns parts on; without this,
        // the chest's parts would still show when the same outerModel is drawn for FEET.
        model.m_8009_(false);
        switch (slot) {
            case HEAD:  model.f_102808_.f_104207_ = true; model.f_102809_.f_104207_ = true; break;
            case CHEST: model.f_102810_.f_104207_ = true; model.f_102812_.f_104207_ = true; model.f_102811_.f_104207_ = true; break;
            // LEGS shares f_102810_ with CHEST and both of its other parts with FEET, but it draws
            // them through innerModel with the layer 2 texture.
            case LEGS:  model.f_102810_.f_104207_ = true; model.f_102814_.f_104207_ = true; model.f_102813_.f_104207_ = true;  break;
            case FEET:  model.f_102814_.f_104207_ = true; model.f_102813_.f_104207_ = true; break;
            // m_6494_ passes only the four armor slots; any other slot would leave every part
            // hidden.
            default: break;
        }
    }
}
