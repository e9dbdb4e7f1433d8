/*
 * Draws a WanderingShell by rendering a client-side Shulker in its place. One Shulker is kept per
 * shell; each frame it gets the shell's position, rotations, hurt timer and tick count, then goes
 * to whichever renderer the client's dispatcher assigns it. The peek amount is pushed through the
 * mixin invoker at most once per shell tick, leaving the shulker's own easing to fill the frames
 * in between. Both maps are weak-keyed, so entries can be dropped once a shell is no longer
 * strongly referenced.
 */
package com.allenia.goldswands.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.allenia.goldswands.entity.WanderingShell;
import com.allenia.goldswands.mixin.ShulkerPeekInvoker;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Shulker;

/**
 * Renders the shell disguised as a shulker: it draws a vanilla {@link Shulker} (whose peek progress
 * mirrors the shell's "opened" state) at the shell's position. The shulker mirror is built on the
 * render side and never added to the level.
 */
public class WanderingShellRenderer extends EntityRenderer<WanderingShell> {
    /**
     * Created lazily on first draw and reused after that, so the peek easing state carries across
     * frames.
     */
    private final Map<WanderingShell, Shulker> puppets = new WeakHashMap<>();
    // Last shell tick the puppet's peek was synced for. The peek is driven once per new shell tick
    // and the shulker's own updatePeekAmount() easing covers the frames in between.
    private final Map<WanderingShell, Integer> lastTick = new WeakHashMap<>();

    public WanderingShellRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0.4f;   // shadow radius
    }

    @Override
    public void m_7392_(WanderingShell shell, float yaw, float partialTicks, PoseStack pose,
                        MultiBufferSource buffers, int light) {
        // The puppet is built in the shell's own level but never added to it.
        Shulker puppet = this.puppets.computeIfAbsent(shell, s -> new Shulker(EntityType.f_20521_, s.m_9236_()));

        // Drive the open/close once per shell tick; let the shulker ease between ticks.
        if (!Integer.valueOf(shell.f_19797_).equals(this.lastTick.get(shell))) {
            // This also runs on a shell's first frame, when get returns null and equals is false.
            // Later frames within the same tick skip the peek update.
            this.lastTick.put(shell, shell.f_19797_);
            ((ShulkerPeekInvoker) puppet).goldswands$setRawPeekAmount(shell.isOpened() ? 100 : 0);
            ((ShulkerPeekInvoker) puppet).goldswands$updatePeekAmount();
        }

        // Mirror the shell's transform/rotation onto the puppet for this frame's render.
        puppet.m_6034_(shell.m_20185_(), shell.m_20186_(), shell.m_20189_());
        // Both the current and previous rotation fields are copied, so the shulker renderer
        // interpolates between the same values the shell uses.
        puppet.m_146922_(shell.m_146908_());
        puppet.f_19859_ = shell.f_19859_;
        puppet.f_20883_ = shell.f_20883_;
        puppet.f_20884_ = shell.f_20884_;
        puppet.f_20885_ = shell.f_20885_;
        puppet.f_20886_ = shell.f_20886_;
        puppet.f_20916_ = shell.f_20916_;   // hurt-flash tint
        // Copying the tick count keeps any tick-based animation in the shulker's renderer in step
        // with the shell.
        puppet.f_19797_ = shell.f_19797_;

        @SuppressWarnings("unchecked")
        EntityRenderer<Shulker> puppetRenderer =
            (EntityRenderer<Shulker>) (Object) Minecraft.m_91087_().m_91290_().m_114382_(puppet);
        // The dispatcher's generic return type is cast through Object to call it with the Shulker
        // type.
        puppetRenderer.m_7392_(puppet, yaw, partialTicks, pose, buffers, light);

        super.m_7392_(shell, yaw, partialTicks, pose, buffers, light);
    }

    @Override
    public ResourceLocation m_5478_(WanderingShell shell) {
        // The shulker body brings its own texture; this is the vanilla shulker texture as a fallback.
        return new ResourceLocation("textures/entity/shulker/shulker.png");
    }
}
