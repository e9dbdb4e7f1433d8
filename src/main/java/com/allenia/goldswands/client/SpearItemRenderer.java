/*
 * Draws spear items two ways: in GUI, ground and item-frame contexts it draws a separately
 * registered "_icon" baked model, and in every other context it draws a thin extruded slab
 * generated from the item's "_in_hand" texture. The slab is built once per texture. The code reads
 * the image, checks each opaque pixel's four neighbours for transparent ones, and folds those
 * boundary faces into spans. Each span becomes a side quad beside full front and back quads. The
 * finished quad list is cached in MESH_CACHE and replayed on every later frame through the current
 * pose and light.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FastColor;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

/**
 * Renders spears as a flat icon model in GUI, ground and item frame contexts,
 * and in held contexts as an extruded mesh built from the item's
 * "_in_hand" texture.
 *
 * The mesh consists of one full front quad, one full back quad, and side
 * quads for every opaque-to-transparent pixel boundary. Boundary faces that
 * share the same facing and the same fixed grid line are merged into a single
 * quad spanning their run.
 */
public class SpearItemRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Single shared instance; the constructor is private, so this is the only renderer object.
     */
    public static final SpearItemRenderer INSTANCE = new SpearItemRenderer();

    /**
     * Half of one texture pixel in model units, so the slab is 1/16 thick and centred on z = 0.5:
     * front at 0.53125, back at 0.46875.
     */
    private static final float HALF_DEPTH = 0.5f / 16f;

    /**
     * Keyed by texture location, so each spear texture is read and meshed once and every later
     * held render reuses the same quad list.
     */
    private static final Map<ResourceLocation, List<Quad>> MESH_CACHE = new HashMap<>();

    private SpearItemRenderer() {
        super(Minecraft.m_91087_().m_167982_(), Minecraft.m_91087_().m_167973_());
    }

    @Override
    public void m_108829_(ItemStack stack, ItemDisplayContext displayContext, PoseStack poseStack,
                          MultiBufferSource buffer, int packedLight, int packedOverlay) {
        // A stack whose item has no registry key draws nothing.
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (itemId == null) return;

        // Only these three contexts use the icon model; all hand and other contexts fall through
        // to the extruded mesh.
        boolean needsFlatIcon = displayContext == ItemDisplayContext.GUI
                || displayContext == ItemDisplayContext.GROUND
                || displayContext == ItemDisplayContext.FIXED;

        if (needsFlatIcon) {
            // For an item id "manaite_spear" this is goldswands:item/manaite_spear_icon, which
            // must have been registered as an additional model for getModel to find it.
            ResourceLocation modelLocation = new ResourceLocation("goldswands", "item/" + itemId.m_135815_() + "_icon");
            BakedModel model = Minecraft.m_91087_().m_91304_().getModel(modelLocation);
            // The vertex consumer uses the stack's own block render type, so the icon model draws
            // like a normal item model.
            VertexConsumer vertexConsumer = ItemRenderer.m_115211_(buffer,
                    ItemBlockRenderTypes.m_109279_(stack, false), true, stack.m_41790_());
            Minecraft.m_91087_().m_91291_().m_115189_(model, stack, packedLight, packedOverlay, poseStack, vertexConsumer);
            return;
        }

        // The namespace is fixed to goldswands whatever the item's namespace is, e.g.
        // goldswands:textures/item/manaite_spear_in_hand.png.
        ResourceLocation texture = new ResourceLocation("goldswands",
                "textures/item/" + itemId.m_135815_() + "_in_hand.png");
        // If buildMesh throws, computeIfAbsent records no entry, so the next frame tries to build
        // again.
        List<Quad> mesh = MESH_CACHE.computeIfAbsent(texture, SpearItemRenderer::buildMesh);
        VertexConsumer consumer = buffer.m_6299_(RenderType.m_110458_(texture));
        // Mesh vertices lie in the unit cube, so the pose matrix places them and the normal matrix
        // turns the per-quad normals to match.
        PoseStack.Pose pose = poseStack.m_85850_();
        Matrix4f matrix = pose.m_252922_();
        Matrix3f normalMatrix = pose.m_252943_();
        for (Quad quad : mesh) quad.render(consumer, matrix, normalMatrix, packedLight);
    }

    private static List<Quad> buildMesh(ResourceLocation texture) {
        // Both the resource stream and the decoded image are closed once the mesh is built; only
        // the quads are kept.
        try (InputStream stream = Minecraft.m_91087_().m_91098_().m_215595_(texture);
             NativeImage image = NativeImage.m_85058_(stream)) {
            return buildMeshFromImage(image);
        } catch (IOException e) {
            // A missing or unreadable texture surfaces as an unchecked exception out of the render
            // call.
            throw new RuntimeException("Failed to build spear held-item mesh from " + texture, e);
        }
    }

    /**
     * Builds the full front and back quads around z = 0.5 and one side quad
     * per merged boundary span of the image's opaque pixels.
     */
    private static List<Quad> buildMeshFromImage(NativeImage image) {
        // Width and height in pixels are the divisors for every coordinate, so the mesh resolution
        // follows the texture size.
        int width = image.m_84982_();
        int height = image.m_85084_();
        List<Quad> quads = new ArrayList<>();
        float frontZ = 0.5f + HALF_DEPTH;
        float backZ = 0.5f - HALF_DEPTH;

        // Model y runs up while image rows run down, so model y 1 pairs with v 0; this quad faces
        // +z with the full texture.
        quads.add(new Quad(
                new Vertex(0f, 1f, frontZ, 0f, 0f),
                new Vertex(0f, 0f, frontZ, 0f, 1f),
                new Vertex(1f, 0f, frontZ, 1f, 1f),
                new Vertex(1f, 1f, frontZ, 1f, 0f),
                0f, 0f, 1f));

        // Same corners in reverse winding so the back face points toward -z and shows the texture
        // from behind.
        quads.add(new Quad(
                new Vertex(0f, 1f, backZ, 0f, 0f),
                new Vertex(1f, 1f, backZ, 1f, 0f),
                new Vertex(1f, 0f, backZ, 1f, 1f),
                new Vertex(0f, 0f, backZ, 0f, 1f),
                0f, 0f, -1f));

        for (Span span : getSpans(image, width, height)) {
            quads.add(span.toQuad(width, height, frontZ, backZ));
        }
        return quads;
    }

    /**
     * Coordinates outside the image count as transparent, so opaque pixels on the image border
     * still get side faces; inside, a pixel is transparent when the channel FastColor.ABGR32 reads
     * from it is zero.
     */
    private static boolean isTransparent(NativeImage image, int x, int y, int width, int height) {
        if (x < 0 || y < 0 || x >= width || y >= height) return true;
        return FastColor.ABGR32.m_266503_(image.m_84985_(x, y)) == 0;
    }

    /**
     * Scans rows top to bottom. Every opaque pixel adds one face per neighbour that is
     * transparent; for example, a lone opaque pixel with clear space around it adds four faces.
     */
    private static List<Span> getSpans(NativeImage image, int width, int height) {
        List<Span> spans = new ArrayList<>();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (isTransparent(image, x, y, width, height)) continue;
                for (Facing facing : Facing.values()) {
                    if (isTransparent(image, x + facing.dx, y + facing.dy, width, height)) {
                        createOrExpandSpan(spans, facing, x, y);
                    }
                }
            }
        }
        return spans;
    }

    /**
     * UP and DOWN faces run along x on a fixed row y; LEFT and RIGHT faces run along y on a fixed
     * column x. The first span with the same facing and anchor whose run touches the face takes
     * it; otherwise a new span starts, so separate segments on one line get separate spans.
     */
    private static void createOrExpandSpan(List<Span> spans, Facing facing, int x, int y) {
        int anchor = facing.horizontal ? y : x;
        int run = facing.horizontal ? x : y;
        for (Span span : spans) {
            if (span.facing == facing && span.anchor == anchor
                    && run >= span.min - 1 && run <= span.max + 1) {
                span.expand(run);
                return;
            }
        }
        spans.add(new Span(facing, run, anchor));
    }

    /**
     * dx and dy step to the neighbour in image space, where y grows downward, while the normal is
     * in model space, where y grows upward; this is why UP has dy -1 but ny +1.
     */
    private enum Facing {
        UP(0, -1, true, 0f, 1f, 0f),
        DOWN(0, 1, true, 0f, -1f, 0f),
        LEFT(-1, 0, false, -1f, 0f, 0f),
        RIGHT(1, 0, false, 1f, 0f, 0f);

        final int dx;
        final int dy;
        /**
         * True when the face runs along x, which picks x as the run axis and y as the anchor.
         */
        final boolean horizontal;
        final float nx;
        final float ny;
        final float nz;

        Facing(int dx, int dy, boolean horizontal, float nx, float ny, float nz) {
            this.dx = dx;
            this.dy = dy;
            this.horizontal = horizontal;
            this.nx = nx;
            this.ny = ny;
            this.nz = nz;
        }
    }

    /** A merged run of boundary faces sharing the exact same facing and fixed coordinate. */
    private static class Span {
        final Facing facing;
        /**
         * min and max are inclusive pixel indexes along the run axis; anchor is the fixed row or
         * column.
         */
        int min;
        int max;
        final int anchor;

        Span(Facing facing, int start, int anchor) {
            this.facing = facing;
            this.min = start;
            this.max = start;
            this.anchor = anchor;
        }

        /**
         * A span starts with min equal to max, and min never exceeds max, so a run index can lie
         * below min or above max but not both.
         */
        void expand(int run) {
            if (run < min) min = run;
            else if (run > max) max = run;
        }

        /**
         * The run covers pixel edges min to max + 1. The side picks a pixel edge for the anchor,
         * and v or u samples the anchor pixel's centre so the face is tinted like the boundary
         * pixel.
         */
        Quad toQuad(int width, int height, float frontZ, float backZ) {
            switch (facing) {
                // Top edge of the row. For a 16x16 texture with anchor 2, min 4 and max 7: x runs
                // 0.25 to 0.5, y is 0.875 and v is 0.15625.
                case UP -> {
                    float runStart = (float) min / width;
                    float runEnd = (float) (max + 1) / width;
                    float fixedModel = 1f - (float) anchor / height;
                    float fixedUv = (anchor + 0.5f) / height;
                    return new Quad(
                            new Vertex(runStart, fixedModel, frontZ, runStart, fixedUv),
                            new Vertex(runStart, fixedModel, backZ, runStart, fixedUv),
                            new Vertex(runEnd, fixedModel, backZ, runEnd, fixedUv),
                            new Vertex(runEnd, fixedModel, frontZ, runEnd, fixedUv),
                            facing.nx, facing.ny, facing.nz);
                }
                // Bottom edge of the row: with anchor 2 on a 16 pixel height, y is 0.8125 while v
                // still samples row 2 at 0.15625.
                case DOWN -> {
                    float runStart = (float) min / width;
                    float runEnd = (float) (max + 1) / width;
                    float fixedModel = 1f - (float) (anchor + 1) / height;
                    float fixedUv = (anchor + 0.5f) / height;
                    return new Quad(
                            new Vertex(runStart, fixedModel, frontZ, runStart, fixedUv),
                            new Vertex(runEnd, fixedModel, frontZ, runEnd, fixedUv),
                            new Vertex(runEnd, fixedModel, backZ, runEnd, fixedUv),
                            new Vertex(runStart, fixedModel, backZ, runStart, fixedUv),
                            facing.nx, facing.ny, facing.nz);
                }
                // Left edge of the column at anchor / width; v follows the y extent, so the
                // texture runs down the side face.
                case LEFT -> {
                    float yTop = 1f - (float) min / height;
                    float yBottom = 1f - (float) (max + 1) / height;
                    float vTop = (float) min / height;
                    float vBottom = (float) (max + 1) / height;
                    float fixedModel = (float) anchor / width;
                    float fixedUv = (anchor + 0.5f) / width;
                    return new Quad(
                            new Vertex(fixedModel, yTop, frontZ, fixedUv, vTop),
                            new Vertex(fixedModel, yBottom, frontZ, fixedUv, vBottom),
                            new Vertex(fixedModel, yBottom, backZ, fixedUv, vBottom),
                            new Vertex(fixedModel, yTop, backZ, fixedUv, vTop),
                            facing.nx, facing.ny, facing.nz);
                }
                // Only RIGHT reaches here. The edge is at (anchor + 1) / width, and the winding is
                // reversed from LEFT so the quad faces +x.
                default -> {
                    float yTop = 1f - (float) min / height;
                    float yBottom = 1f - (float) (max + 1) / height;
                    float vTop = (float) min / height;
                    float vBottom = (float) (max + 1) / height;
                    float fixedModel = (float) (anchor + 1) / width;
                    float fixedUv = (anchor + 0.5f) / width;
                    return new Quad(
                            new Vertex(fixedModel, yTop, frontZ, fixedUv, vTop),
                            new Vertex(fixedModel, yTop, backZ, fixedUv, vTop),
                            new Vertex(fixedModel, yBottom, backZ, fixedUv, vBottom),
                            new Vertex(fixedModel, yBottom, frontZ, fixedUv, vBottom),
                            facing.nx, facing.ny, facing.nz);
                }
            }
        }
    }

    /**
     * Position in unit model space plus texture coordinates in 0..1.
     */
    private record Vertex(float x, float y, float z, float u, float v) {}

    /**
     * All four vertices share one flat normal.
     */
    private record Quad(Vertex v0, Vertex v1, Vertex v2, Vertex v3, float nx, float ny, float nz) {
        void render(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix, int packedLight) {
            vertex(consumer, matrix, normalMatrix, v0, packedLight);
            vertex(consumer, matrix, normalMatrix, v1, packedLight);
            vertex(consumer, matrix, normalMatrix, v2, packedLight);
            vertex(consumer, matrix, normalMatrix, v3, packedLight);
        }

        /**
         * Each vertex is emitted with its position through the pose matrix, colour 255 on all four
         * channels, its UV, the fixed OverlayTexture value, the light passed in, and the quad
         * normal through the normal matrix, then ended.
         */
        private void vertex(VertexConsumer consumer, Matrix4f matrix, Matrix3f normalMatrix, Vertex vtx, int packedLight) {
            consumer.m_252986_(matrix, vtx.x(), vtx.y(), vtx.z())
                    .m_6122_(255, 255, 255, 255)
                    .m_7421_(vtx.u(), vtx.v())
                    .m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(packedLight)
                    .m_252939_(normalMatrix, nx, ny, nz)
                    .m_5752_();
        }
    }
}
