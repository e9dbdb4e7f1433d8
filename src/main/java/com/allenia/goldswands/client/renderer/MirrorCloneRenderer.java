/*
 * Renders a mirror clone as an armored humanoid mob whose skin comes from the player stored as its
 * owner. The constructor builds the body model and an armor layer from three model layers. m_5478_
 * resolves the skin every time the texture is requested and falls back to the default skin.
 */
package com.allenia.goldswands.client.renderer;

import com.allenia.goldswands.entity.MirrorCloneEntity;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.resources.ResourceLocation;

public class MirrorCloneRenderer extends HumanoidMobRenderer<MirrorCloneEntity, HumanoidModel<MirrorCloneEntity>> {

    public MirrorCloneRenderer(EntityRendererProvider.Context context) {
        super(context, new HumanoidModel<>(context.m_174023_(ModelLayers.f_171162_)), 0.5f);
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(MirrorCloneEntity entity) {
        UUID ownerUuid = entity.getOwnerUUID();
        if (ownerUuid != null) {
            // The lookup needs m_91403_ to be non-null; when it is null, when m_104949_ finds no
            // info for the UUID, or when getOwnerUUID gives null, the default skin is returned.
            PlayerInfo info =
                    Minecraft.m_91087_().m_91403_() != null
                    ? Minecraft.m_91087_().m_91403_().m_104949_(ownerUuid) : null;
            if (info != null) return info.m_105337_();
        }
        return DefaultPlayerSkin.m_118626_();
    }
}
