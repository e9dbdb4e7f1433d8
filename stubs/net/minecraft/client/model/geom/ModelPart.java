// Stand-in for Minecraft's ModelPart: keeps pose (offset, rotation, scale), visibility, cubes and named children, and really applies its pose to a PoseStack; emitting cube vertices is a no-op (no drawing).
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.stream.Stream;
import net.minecraft.core.Direction;
import org.joml.Quaternionf;

/**
 * Holds one part's offset, rotation, scale, visibility, cubes and named children, and applies that
 * pose to a pose stack. Rendering recurses through the child tree under that pose but writes no
 * vertices.
 */
public class ModelPart {
    public float f_104200_;
    public float f_104201_;
    public float f_104202_;
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    public float f_233553_ = 1F;
    public float f_233554_ = 1F;
    public float f_233555_ = 1F;
    public boolean f_104207_ = true;
    public boolean f_233556_;
    private final List<Cube> f_104212_;
    private final Map<String, ModelPart> f_104213_;
    private PartPose initialPose = PartPose.f_171404_;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.f_104212_ = cubes;
        this.f_104213_ = children;
    }

    public void m_233560_(PartPose pose) {
        this.initialPose = pose;
    }

    public void m_233569_() {
        loadPose(initialPose);
    }

    private void loadPose(PartPose pose) {
        f_104200_ = pose.f_171405_;
        f_104201_ = pose.f_171406_;
        f_104202_ = pose.f_171407_;
        f_104203_ = pose.f_171408_;
        f_104204_ = pose.f_171409_;
        f_104205_ = pose.f_171410_;
        f_233553_ = 1F;
        f_233554_ = 1F;
        f_233555_ = 1F;
    }

    public void m_104315_(ModelPart other) {
        f_233553_ = other.f_233553_;
        f_233554_ = other.f_233554_;
        f_233555_ = other.f_233555_;
        f_104203_ = other.f_104203_;
        f_104204_ = other.f_104204_;
        f_104205_ = other.f_104205_;
        f_104200_ = other.f_104200_;
        f_104201_ = other.f_104201_;
        f_104202_ = other.f_104202_;
    }

    public boolean m_233562_(String name) {
        return f_104213_.containsKey(name);
    }

    public ModelPart m_171324_(String name) {
        ModelPart part = f_104213_.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public void m_104227_(float x, float y, float z) {
        f_104200_ = x;
        f_104201_ = y;
        f_104202_ = z;
    }

    public void m_171327_(float xRot, float yRot, float zRot) {
        f_104203_ = xRot;
        f_104204_ = yRot;
        f_104205_ = zRot;
    }

    public void m_104301_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay) {
        m_104306_(poseStack, buffer, light, overlay, 1F, 1F, 1F, 1F);
    }

    public void m_104306_(PoseStack poseStack, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        if (!f_104207_ || (f_104212_.isEmpty() && f_104213_.isEmpty())) return;
        poseStack.m_85836_();
        m_104299_(poseStack);
        if (!f_233556_) {
            for (Cube cube : f_104212_) cube.m_171332_(poseStack.m_85850_(), buffer, light, overlay, r, g, b, a);
        }
        for (ModelPart child : f_104213_.values()) child.m_104306_(poseStack, buffer, light, overlay, r, g, b, a);
        poseStack.m_85849_();
    }

    public void m_104299_(PoseStack poseStack) {
        poseStack.m_252880_(f_104200_ / 16F, f_104201_ / 16F, f_104202_ / 16F);
        if (f_104203_ != 0F || f_104204_ != 0F || f_104205_ != 0F) {
            poseStack.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
        if (f_233553_ != 1F || f_233554_ != 1F || f_233555_ != 1F) {
            poseStack.m_85841_(f_233553_, f_233554_, f_233555_);
        }
    }

    public Stream<ModelPart> m_171331_() {
        return Stream.concat(Stream.of(this), f_104213_.values().stream().flatMap(ModelPart::m_171331_));
    }

    public static class Cube {
        public final float f_104335_;
        public final float f_104336_;
        public final float f_104337_;
        public final float f_104338_;
        public final float f_104339_;
        public final float f_104340_;

        /**
         * Keeps only the cube's corner bounds and ignores the texture offsets, growth, mirroring
         * and face set. The game's cube turns these into textured faces.
         */
        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texW, float texH, Set<Direction> faces) {
            this.f_104335_ = x;
            this.f_104336_ = y;
            this.f_104337_ = z;
            this.f_104338_ = x + w;
            this.f_104339_ = y + h;
            this.f_104340_ = z + d;
        }

        /**
         * Writes nothing to the buffer here, whereas the game's cube emits its face vertices.
         */
        public void m_171332_(PoseStack.Pose pose, VertexConsumer buffer, int light, int overlay, float r, float g, float b, float a) {
        }
    }
}
