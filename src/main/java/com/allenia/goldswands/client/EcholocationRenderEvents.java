/*
 * Draws translucent boxes over blocks that have recent echolocation pings, once per frame after
 * translucent terrain. The ping map from EcholocationClientEvents maps a packed block position to
 * the tick it was pinged. The map is walked twice: first for every pinged block that does not
 * match the current target block, drawn in cyan with normal depth testing, then, only when a
 * target is set, for matching blocks, drawn in orange with depth testing set to always so they
 * show through walls. Each box fades with ping age and with distance from the camera.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import it.unimi.dsi.fastutil.longs.Long2LongMap;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EcholocationRenderEvents {

    /**
     * Shared by both render types so they take the same vertex layout that renderPass begins its
     * buffer with.
     */
    private static final RenderStateShard.ShaderStateShard POSITION_COLOR_SHADER =
            new RenderStateShard.ShaderStateShard(GameRenderer::m_172811_);

    // standard alpha blending; restores the default blend func on teardown
    private static final RenderStateShard.TransparencyStateShard TRANSLUCENT_TRANSPARENCY =
            new RenderStateShard.TransparencyStateShard(
                    "goldswands_translucent_transparency",
                    () -> { RenderSystem.enableBlend();
                        RenderSystem.blendFuncSeparate(GlStateManager.SourceFactor.SRC_ALPHA,
                                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA,
                                GlStateManager.SourceFactor.ONE,
                                GlStateManager.DestFactor.ONE_MINUS_SRC_ALPHA); },
                    () -> { RenderSystem.disableBlend();
                        RenderSystem.defaultBlendFunc(); }
            );

    /**
     * Culling is off, so every box face shows from inside and outside whatever its vertex winding.
     */
    private static final RenderStateShard.CullStateShard NO_CULL =
            new RenderStateShard.CullStateShard(false);

    // 519 = GL_ALWAYS
    private static final RenderStateShard.DepthTestStateShard NO_DEPTH_TEST =
            new RenderStateShard.DepthTestStateShard("always", 519);

    /**
     * Writes color but not depth, so see-through target boxes leave the depth buffer as it was.
     */
    private static final RenderStateShard.WriteMaskStateShard COLOR_WRITE =
            new RenderStateShard.WriteMaskStateShard(true, false);

    /**
     * Render type for ordinary pinged blocks: translucent quads with culling off and the default
     * depth test, so walls still hide them.
     */
    private static final RenderType ECHO_RENDER_TYPE = RenderType.m_173215_(
            "goldswands_echolocation",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            1536, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(POSITION_COLOR_SHADER)
                    .m_110685_(TRANSLUCENT_TRANSPARENCY)
                    .m_110661_(NO_CULL)
                    .m_110691_(false)
    );

    /**
     * Render type for target blocks: the same as the regular one, plus the always-pass depth test
     * and the color-only write mask.
     */
    private static final RenderType ECHO_TARGET_RENDER_TYPE = RenderType.m_173215_(
            "goldswands_echolocation_target",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            256, false, true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(POSITION_COLOR_SHADER)
                    .m_110685_(TRANSLUCENT_TRANSPARENCY)
                    .m_110661_(NO_CULL)
                    .m_110663_(NO_DEPTH_TEST)
                    .m_110687_(COLOR_WRITE)
                    .m_110691_(false)
    );

    /**
     * Base color for non-target blocks; putBox scales it per face, so an east or west face becomes
     * (0, 0.6, 0.6).
     */
    private static final float R = 0.0f, G = 1.0f, B = 1.0f;

    private static final float TARGET_R = 1.0f, TARGET_G = 0.6f, TARGET_B = 0.05f;

    /**
     * Per-face brightness factors so the faces of a flat-colored box can be told apart; top is
     * brightest and bottom darkest.
     */
    private static final float SHADE_UP        = 1.00f;
    private static final float SHADE_DOWN      = 0.50f;
    private static final float SHADE_NORTH_SOUTH = 0.80f;
    private static final float SHADE_EAST_WEST   = 0.60f;

    /**
     * Bounds for the distance factor 1 - distance/64; with the 0.30 floor, any block more than
     * 44.8 blocks from the camera is drawn at 0.30 of its age alpha.
     */
    private static final float ATTEN_NEAR = 1.00f;
    private static final float ATTEN_FAR_FLOOR = 0.30f;

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // The event fires once for each render stage; without this check the boxes would be drawn
        // several times a frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;

        Long2LongMap pings = EcholocationClientEvents.getActivePings();
        if (pings.isEmpty()) return;

        Minecraft mc = Minecraft.m_91087_();
        // With no client level loaded, block states can't be read, so nothing is drawn.
        if (mc.f_91073_ == null) return;

        Camera camera = event.getCamera();
        Vec3 camPos = camera.m_90583_();
        // Box vertices are placed relative to the camera position in renderPass, so this pose
        // matrix is applied on top of those offsets.
        Matrix4f matrix = event.getPoseStack().m_85850_().m_252922_();

        // A null target means no block type is singled out, so only the first pass runs and every
        // pinged block is cyan.
        Block target = EcholocationClientEvents.getTargetBlock();

        // pass 1: regular cyan blocks
        renderPass(pings, mc, camPos, matrix, target, false, R, G, B, ECHO_RENDER_TYPE);

        // pass 2: target blocks rendered through walls
        if (target != null) {
            renderPass(pings, mc, camPos, matrix, target, true,
                    TARGET_R, TARGET_G, TARGET_B, ECHO_TARGET_RENDER_TYPE);
        }
    }

    /**
     * Builds one quad buffer holding a box for each live ping that falls in this pass, then draws
     * it in a single upload. Both passes walk the whole ping map; the matchesTarget test sends
     * each block to exactly one of them.
     */
    private static void renderPass(Long2LongMap pings, Minecraft mc, Vec3 camPos,
                                   Matrix4f matrix, Block target, boolean targetPass,
                                   float baseR, float baseG, float baseB, RenderType renderType) {
        // A ping lives 100 ticks from the tick stored as its map value.
        long now = EcholocationClientEvents.currentTick();
        int lifeTicks = 100;

        Tesselator tessellator = Tesselator.m_85913_();
        BufferBuilder buffer = tessellator.m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);

        BlockPos.MutableBlockPos mutable = new BlockPos.MutableBlockPos();

        var iter = pings.long2LongEntrySet().iterator();
        while (iter.hasNext()) {
            var entry = iter.next();
            long age = now - entry.getLongValue();
            // Pings past their life are skipped here but stay in the map.
            if (age > lifeTicks) continue;

            // fully visible for 80 ticks, then fades out over 20 ticks
            float alpha = age <= 80L
                    ? 1.0f
                    : 1.0f - ((age - 80L) / 20.0f);
            // Example: age 90 gives alpha 1 - 10/20 = 0.5; age 100 gives exactly 0, which this
            // check skips.
            if (alpha <= 0f) continue;

            long packed = entry.getLongKey();
            // The key is unpacked into one mutable position that every entry reuses.
            mutable.m_122178_(BlockPos.m_121983_(packed), BlockPos.m_122008_(packed), BlockPos.m_122015_(packed));

            // The state is read live from the level, so a block changed since its ping is drawn
            // with its current shape or skipped.
            BlockState state = mc.f_91073_.m_8055_(mutable);
            if (state.m_60795_()) continue;

            // partition into regular vs target passes
            boolean matchesTarget = target != null && state.m_60713_(target);
            // Example: if the target block is set and this is pass 1, a matching block is skipped
            // here and drawn in pass 2 instead.
            if (matchesTarget != targetPass) continue;

            VoxelShape shape = state.m_60808_(mc.f_91073_, mutable);
            // Blocks with an empty shape have no box to draw.
            if (shape.m_83281_()) continue;

            // distance attenuation
            double bx = mutable.m_123341_() - camPos.f_82479_;
            // Offsets from the camera to the block's minimum corner; box corners are added to
            // these, so vertices stay small numbers near zero.
            double by = mutable.m_123342_() - camPos.f_82480_;
            double bz = mutable.m_123343_() - camPos.f_82481_;

            // Example: a block 32 blocks away gets atten 1 - 32/64 = 0.5; at 60 blocks, 0.0625 is
            // raised to the 0.30 floor.
            double distToCam = Math.sqrt(bx * bx + by * by + bz * bz);
            float atten = 1.0f - (float) (distToCam / 64.0);
            atten = Math.max(ATTEN_FAR_FLOOR, Math.min(ATTEN_NEAR, atten));
            float ea = alpha * atten;
            if (ea <= 0f) continue;

            for (AABB aabb : shape.m_83299_()) {
                // Growing each box by 0.002 on every side puts its faces just outside the block's
                // own faces, so the depth-tested pass does not fight with the terrain.
                aabb = aabb.m_82400_(0.002);
                putBox(buffer, matrix,
                        bx + aabb.f_82288_, by + aabb.f_82289_, bz + aabb.f_82290_,
                        bx + aabb.f_82291_, by + aabb.f_82292_, bz + aabb.f_82293_,
                        baseR, baseG, baseB, ea);
            }
        }

        BufferBuilder.RenderedBuffer rendered = buffer.m_231168_();
        // With no buffer returned there is nothing to upload, and the render state is left
        // untouched.
        if (rendered == null) return;

        // Setup, draw and clear must stay in this order so the blend, cull and depth settings
        // apply only to this draw and are then restored.
        renderType.m_110185_();
        BufferUploader.m_231202_(rendered);
        renderType.m_110188_();
    }

    /**
     * Appends one axis-aligned box as six quads, 24 vertices in all, each face given the base
     * color times its face shade and the same alpha. Coordinates are camera-relative, so the casts
     * to float keep precision even far from the world origin.
     */
    private static void putBox(BufferBuilder buffer, Matrix4f matrix,
                               double x0, double y0, double z0,
                               double x1, double y1, double z1,
                               float r, float g, float b, float a) {
        float fx0 = (float) x0, fy0 = (float) y0, fz0 = (float) z0;
        float fx1 = (float) x1, fy1 = (float) y1, fz1 = (float) z1;

        float rEW = r * SHADE_EAST_WEST, gEW = g * SHADE_EAST_WEST, bEW = b * SHADE_EAST_WEST;
        float rD = r * SHADE_DOWN,       gD = g * SHADE_DOWN,       bD = b * SHADE_DOWN;
        float rU = r * SHADE_UP,         gU = g * SHADE_UP,         bU = b * SHADE_UP;
        float rNS = r * SHADE_NORTH_SOUTH, gNS = g * SHADE_NORTH_SOUTH, bNS = b * SHADE_NORTH_SOUTH;

        // West face at x0.
        buffer.m_252986_(matrix, fx0, fy0, fz0).m_85950_(rEW, gEW, bEW, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy0, fz1).m_85950_(rEW, gEW, bEW, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy1, fz1).m_85950_(rEW, gEW, bEW, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy1, fz0).m_85950_(rEW, gEW, bEW, a).m_5752_();

        // East face at x1.
        buffer.m_252986_(matrix, fx1, fy0, fz1).m_85950_(rEW, gEW, bEW, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy0, fz0).m_85950_(rEW, gEW, bEW, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy1, fz0).m_85950_(rEW, gEW, bEW, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy1, fz1).m_85950_(rEW, gEW, bEW, a).m_5752_();

        // Bottom face at y0.
        buffer.m_252986_(matrix, fx0, fy0, fz0).m_85950_(rD, gD, bD, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy0, fz0).m_85950_(rD, gD, bD, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy0, fz1).m_85950_(rD, gD, bD, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy0, fz1).m_85950_(rD, gD, bD, a).m_5752_();

        // Top face at y1.
        buffer.m_252986_(matrix, fx0, fy1, fz1).m_85950_(rU, gU, bU, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy1, fz1).m_85950_(rU, gU, bU, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy1, fz0).m_85950_(rU, gU, bU, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy1, fz0).m_85950_(rU, gU, bU, a).m_5752_();

        // North face at z0.
        buffer.m_252986_(matrix, fx1, fy0, fz0).m_85950_(rNS, gNS, bNS, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy0, fz0).m_85950_(rNS, gNS, bNS, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy1, fz0).m_85950_(rNS, gNS, bNS, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy1, fz0).m_85950_(rNS, gNS, bNS, a).m_5752_();

        // South face at z1.
        buffer.m_252986_(matrix, fx0, fy0, fz1).m_85950_(rNS, gNS, bNS, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy0, fz1).m_85950_(rNS, gNS, bNS, a).m_5752_();
        buffer.m_252986_(matrix, fx1, fy1, fz1).m_85950_(rNS, gNS, bNS, a).m_5752_();
        buffer.m_252986_(matrix, fx0, fy1, fz1).m_85950_(rNS, gNS, bNS, a).m_5752_();
    }
}
