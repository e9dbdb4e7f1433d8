/*
 * Draws the boss dragons as the vanilla dragon. The vanilla draw runs inside
 * DragonTextureSwap.drawAs and gets a wrapped buffer source, so it picks up the textures of this
 * renderer's kind. The single-argument constructor fixes the kind to "earth". For "lightning", the
 * renderer also keeps banking state per dragon that updates once per game tick. It then leans and
 * reshapes the pose through LightningLook before the vanilla draw.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EnderDragonRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

/** The vanilla dragon shape drawn with the textures of the given dragon kind. */
public class EarthDragonBossRenderer extends EnderDragonRenderer {

    private final String kind;

    public EarthDragonBossRenderer(EntityRendererProvider.Context ctx) {
        this(ctx, "earth");
    }

    /**
     * The kind string chooses the textures and whether the lightning branch runs, so every kind
     * needs matching dragon textures unless it is "ender".
     */
    public EarthDragonBossRenderer(EntityRendererProvider.Context ctx, String kind) {
        super(ctx);
        this.kind = kind;
    }

    /** Lightning only: per dragon {last yaw, bank, previous bank, last tick}, so it leans smoothly into its turns. */
    private final Map<EnderDragon, float[]> banks
            = new WeakHashMap<>();

    @Override
    public void m_7392_(EnderDragon dragon, float yaw, float partial,
                        PoseStack pose, MultiBufferSource buffers, int light) {
        if ("lightning".equals(kind)) {
            // A new entry starts with the current yaw, so its first turn is 0, and with last tick
            // -1, so the first frame always updates. The map is weak, so entries are dropped once
            // a dragon is no longer referenced.
            float[] b = banks.computeIfAbsent(dragon, d -> new float[] { d.m_146908_(), 0.0F, 0.0F, -1.0F });
            // This gate lets the bank move once per tick no matter how many frames are drawn.
            // Frames in between blend previous and current bank by partial.
            if (b[3] != dragon.f_19797_) {
                b[3] = dragon.f_19797_;
                float turn = Mth.m_14177_(dragon.m_146908_() - b[0]);
                b[0] = dragon.m_146908_();
                b[2] = b[1];
                // The bank eases a quarter of the way toward four times the turn, limited to
                // -45..45. A steady 5 degree turn aims at 20: the bank goes 0, then 5, then 8.75,
                // and so on.
                b[1] += (Mth.m_14036_(turn * 4.0F, -45.0F, 45.0F) - b[1]) * 0.25F;
            }
            // The lean and scale are confined to this dragon's draw and are undone after it.
            pose.m_85836_();
            LightningLook.apply(pose, dragon.m_146908_() + 180.0F, Mth.m_14179_(partial, b[2], b[1]));
            DragonTextureSwap.drawAs(kind, () -> super.m_7392_(dragon, yaw, partial, pose,
                    DragonTextureSwap.wrap(buffers, kind), light));
            pose.m_85849_();
            return;
        }
        // Other kinds skip the lean and only get the texture swap.
        DragonTextureSwap.drawAs(kind, () -> super.m_7392_(dragon, yaw, partial, pose,
                DragonTextureSwap.wrap(buffers, kind), light));
    }
}
