/*
 * Draws the mimic in one of two ways each frame. While disguised and not seen through, it draws
 * the imitated block state, chosen by kind, with the block renderer. Otherwise it draws a body
 * part and a mouth part, posed through MimicModel.pose by an open amount and a tongue amount that
 * come from the attack progress, an idle chomp or a seen-through breathing cycle. Kind 0 uses the
 * chest-shaped parts and every other kind uses the full parts. A death tilt applies to both ways,
 * and the base renderer always runs last with the restored pose.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.client.IllusionSight;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.model.MimicModel;
import com.allenia.goldswands.entity.MimicEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/** The Mimic. While disguised it draws the block it imitates; once awake, or when seen through with illusion sight, it renders as a body with an open mouth and tongue. */
public class MimicRenderer extends EntityRenderer<MimicEntity> {

    private static final ResourceLocation CHEST_TEX =
            new ResourceLocation("minecraft", "textures/entity/chest/normal.png");
    private static final ResourceLocation BARREL_TEX =
            new ResourceLocation("goldswands", "textures/entity/mimic/mimic_barrel.png");
    private static final ResourceLocation HIVE_TEX =
            new ResourceLocation("goldswands", "textures/entity/mimic/mimic_hive_chest.png");
    private static final ResourceLocation SHULKER_TEX =
            new ResourceLocation("goldswands", "textures/entity/mimic/mimic_shulker.png");
    private static final ResourceLocation MOUTH_TEX =
            new ResourceLocation("goldswands", "textures/entity/mimic/mimic_mouth.png");

    /**
     * All four parts are baked once in the constructor. They are posed again before every draw,
     * because MimicModel.pose changes them in place.
     */
    private final ModelPart chestBody, chestMouth, fullBody, fullMouth;

    public MimicRenderer(EntityRendererProvider.Context context) {
        super(context);
        this.chestBody = context.m_174023_(ModModelLayers.MIMIC_CHEST);
        this.chestMouth = context.m_174023_(ModModelLayers.MIMIC_CHEST_MOUTH);
        this.fullBody = context.m_174023_(ModModelLayers.MIMIC_FULL);
        this.fullMouth = context.m_174023_(ModModelLayers.MIMIC_FULL_MOUTH);
    }

    // no shadow while disguised; the awake mimic casts a normal one
    @Override
    public void m_7392_(MimicEntity mimic, float yaw, float partialTick, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        boolean disguised = mimic.disguised();
        // Illusion sight can only reveal a mimic that is disguised; an awake one always shows its
        // body.
        boolean seenThrough = disguised && IllusionSight.active();
        f_114477_ = disguised ? 0.0F : 0.45F;
        float bodyYaw = Mth.m_14189_(partialTick, mimic.f_20884_, mimic.f_20883_);
        // The overlay comes from the vanilla living-entity overlay with 0.0F, and both ways of
        // drawing use it.
        int overlay = LivingEntityRenderer.m_115338_(mimic, 0.0F);

        pose.m_85836_();
        // tip onto its side when slain
        if (mimic.f_20919_ > 0) {
            // The tilt grows with the death counter and is capped at 1, so the mimic ends lying on
            // its side at 90 degrees.
            float tip = Math.min(1.0F, Mth.m_14116_((mimic.f_20919_ + partialTick - 1.0F) / 20.0F * 1.6F));
            pose.m_252781_(Axis.f_252403_.m_252977_(tip * 90.0F));
        }

        if (disguised && !seenThrough) {
            pose.m_252781_(Axis.f_252436_.m_252977_(180.0F - bodyYaw));
            // The block draws from its own corner, so shifting by half a block centres it on the
            // entity.
            pose.m_85837_(-0.5, 0.0, -0.5);
            Minecraft.m_91087_().m_91289_().m_110912_(
                    disguise(mimic.kind()), pose, buffers, light, overlay);
            // The pose is restored before the base renderer runs, and the return skips the body
            // draw.
            pose.m_85849_();
            super.m_7392_(mimic, yaw, partialTick, pose, buffers, light);
            return;
        }

        // The body is turned by -bodyYaw instead of 180-bodyYaw, so the body model faces
        // differently from the block.
        pose.m_252781_(Axis.f_252436_.m_252977_(-bodyYaw));
        pose.m_85837_(-0.5, 0.0, -0.5);
        float t = mimic.f_19797_ + partialTick;
        float open;
        if (seenThrough) {
            // Seen through, the mouth only breathes, between 0.08 and 0.16 open.
            open = 0.12F + 0.04F * Mth.m_14031_(t * 0.1F);
        } else {
            float attack = mimic.m_21324_(partialTick);
            // During an attack the mouth follows one sine arch: attack 0.5 gives 0.95, fully open.
            // Otherwise the idle chomp keeps it between 0.3 and 0.55.
            open = attack > 0.0F
                    ? Mth.m_14031_(attack * (float) Math.PI) * 0.95F
                    : 0.3F + 0.25F * Math.abs(Mth.m_14031_(t * 0.22F));
        }
        // The tongue hangs out at 0.9 when seen through; otherwise it moves between 0.1 and 0.6.
        float tongue = seenThrough ? 0.9F : 0.35F + 0.25F * Mth.m_14031_(t * 0.3F);
        boolean chest = mimic.kind() == 0;
        ModelPart body = chest ? chestBody : fullBody;
        ModelPart mouth = chest ? chestMouth : fullMouth;
        MimicModel.pose(body, mouth, open, tongue);
        body.m_104301_(pose, buffers.m_6299_(RenderType.m_110452_(bodyTexture(mimic.kind()))), light, overlay);
        mouth.m_104301_(pose, buffers.m_6299_(RenderType.m_110452_(MOUTH_TEX)), light, overlay);
        pose.m_85849_();
        super.m_7392_(mimic, yaw, partialTick, pose, buffers, light);
    }

    /**
     * Any kind other than 1 to 3, including 0, falls back to the default block.
     */
    private static BlockState disguise(int kind) {
        return switch (kind) {
            case 1 -> Blocks.f_50618_.m_49966_();
            case 2 -> ModBlocks.HIVE_CHEST.get().m_49966_();
            case 3 -> Blocks.f_50520_.m_49966_();
            default -> Blocks.f_50087_.m_49966_();
        };
    }

    /**
     * The cases mirror disguise, so a kind's awake texture matches the block it pretends to be.
     * The two switches have to change together.
     */
    private static ResourceLocation bodyTexture(int kind) {
        return switch (kind) {
            case 1 -> BARREL_TEX;
            case 2 -> HIVE_TEX;
            case 3 -> SHULKER_TEX;
            default -> CHEST_TEX;
        };
    }

    @Override
    public ResourceLocation m_5478_(MimicEntity mimic) {
        return bodyTexture(mimic.kind());
    }
}
