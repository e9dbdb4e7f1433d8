// Stand-in for Minecraft's LivingEntityRenderer: keeps model and layers; render really poses (rotation, scale, model animation) and runs the layers on a real PoseStack between the Forge Pre/Post render events, but the vertices go nowhere (no drawing).
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected final List<RenderLayer<T, M>> f_115291_ = new ArrayList<>();
    protected M f_115290_;

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.f_115290_ = model;
        this.f_114477_ = shadowRadius;
    }

    public final boolean m_115326_(RenderLayer<T, M> layer) {
        return f_115291_.add(layer);
    }

    @Override
    public M m_7200_() {
        return f_115290_;
    }

    public M m_115963_() {
        return f_115290_;
    }

    @Override
    public void m_7392_(T entity, float yaw, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light) {
        if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<T, M>(entity, this, partialTick, poseStack, buffers, light))) return;
        poseStack.m_85836_();
        // Attack animation is pinned at 0 and riding is never set, where the real renderer reads
        // both from the entity.
        f_115290_.f_102608_ = 0F;
        f_115290_.f_102610_ = entity.m_6162_();
        float bodyYaw = lerp(partialTick, entity.f_20884_, entity.f_20883_);
        float headYaw = lerp(partialTick, entity.f_20886_, entity.f_20885_);
        float headPitch = lerp(partialTick, entity.f_19860_, entity.m_146909_());
        float bob = m_6930_(entity, partialTick);
        // Only the body-yaw turn is applied; the real rotation step also tilts dying, sleeping and
        // upside-down entities.
        poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(180F - bodyYaw)));
        poseStack.m_85841_(-1F, -1F, 1F);
        m_7546_(entity, poseStack, partialTick);
        poseStack.m_252880_(0F, -1.501F, 0F);
        // Limb swing and its amount are passed as 0, so walking poses never move, and translucent
        // or glowing bodies are not handled.
        f_115290_.m_6839_(entity, 0F, 0F, partialTick);
        f_115290_.m_6973_(entity, 0F, 0F, bob, headYaw - bodyYaw, headPitch);
        if (m_5933_(entity)) {
            RenderType type = f_115290_.m_103119_(m_5478_(entity));
            f_115290_.m_7695_(poseStack, buffers.m_6299_(type), light, m_115338_(entity, 0F), 1F, 1F, 1F, 1F);
        }
        if (!entity.m_5833_()) {
            for (RenderLayer<T, M> layer : f_115291_) {
                layer.m_6494_(poseStack, buffers, light, entity, 0F, 0F, partialTick, bob, headYaw - bodyYaw, headPitch);
            }
        }
        poseStack.m_85849_();
        super.m_7392_(entity, yaw, partialTick, poseStack, buffers, light);
        MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<T, M>(entity, this, partialTick, poseStack, buffers, light));
    }

    private static float lerp(float t, float from, float to) {
        return from + t * (to - from);
    }

    public static int m_115338_(LivingEntity entity, float whiteOverlay) {
        return OverlayTexture.m_118093_((int) (whiteOverlay * 15F), OverlayTexture.m_118096_(entity.f_20916_ > 0 || entity.f_20919_ > 0));
    }

    protected boolean m_5933_(T entity) {
        return !entity.m_20145_();
    }

    protected float m_6930_(T entity, float partialTick) {
        return entity.f_19797_ + partialTick;
    }

    protected void m_7546_(T entity, PoseStack poseStack, float partialTick) {
    }
}
