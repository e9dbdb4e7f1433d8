/*
 * Adds two bend angles to every ModelPart and replaces its render only when either angle is
 * non-zero. setBend stores the angles, and copyFrom carries them along with the rest of a copied
 * pose. At render time a bent part pushes the pose stack and applies its own transform. It then
 * passes each cube's faces, centre and the angles to LimbBend.emit, and finally calls m_104306_ on
 * each child, so every child takes the vanilla or bent path on its own.
 */
package com.allenia.goldswands.mixin;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.allenia.goldswands.client.joints.CubeFaces;
import com.allenia.goldswands.client.joints.JointBends;
import com.allenia.goldswands.client.joints.LimbBend;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Per-part joint bends. Parts carry optional forward/side bend angles. A bent part renders its
 * own cubes through {@link LimbBend}; unbent parts render exactly as vanilla.
 */
@Mixin(ModelPart.class)
public abstract class ModelPartJointMixin implements JointBends {

    @Shadow public boolean f_104207_;               // visible
    @Shadow public boolean f_233556_;               // skipDraw
    @Shadow @Final private List<ModelPart.Cube> f_104212_;
    @Shadow @Final private Map<String, ModelPart> f_104213_;

    @Shadow public abstract void m_104299_(PoseStack pose);

    /**
     * Set only by setBend or copyFrom. Both default to 0, which keeps the part on the vanilla
     * render path.
     */
    @Unique private float goldswands$bendForward;
    @Unique private float goldswands$bendSide;

    @Override public float goldswands$bendForward() { return goldswands$bendForward; }
    @Override public float goldswands$bendSide() { return goldswands$bendSide; }
    /**
     * No range is enforced, so any float is stored as given. Setting both to 0 returns the part to
     * vanilla rendering.
     */
    @Override public void goldswands$setBend(float forwardDeg, float sideDeg) {
        this.goldswands$bendForward = forwardDeg;
        this.goldswands$bendSide = sideDeg;
    }

    /** Copying a part's pose also copies its bend angles. */
    @Inject(method = "copyFrom", at = @At("TAIL"))
    private void goldswands$copyBend(ModelPart other, CallbackInfo ci) {
        // The cast holds because this mixin makes every ModelPart implement JointBends. Without
        // this copy, a part posed by copyFrom would keep its own earlier angles.
        JointBends o = (JointBends) other;
        this.goldswands$bendForward = o.goldswands$bendForward();
        this.goldswands$bendSide = o.goldswands$bendSide();
    }

    /**
     * Unbent parts fall through to vanilla rendering. A bent part cancels vanilla and renders its
     * cubes bent, then renders its children (which bend again if they are bent themselves).
     */
    @Inject(
        method = "render(Lcom/mojang/blaze3d/vertex/PoseStack;Lcom/mojang/blaze3d/vertex/VertexConsumer;IIFFFF)V",
        at = @At("HEAD"),
        cancellable = true
    )
    private void goldswands$renderBent(PoseStack poseStack, VertexConsumer buffer, int packedLight,
                                       int packedOverlay, float red, float green, float blue, float alpha, CallbackInfo ci) {
        // The comparison is exact, so any non-zero angle, however small, takes the bent path.
        if (this.goldswands$bendForward == 0f && this.goldswands$bendSide == 0f) return;  // vanilla path
        // From here vanilla never runs for this call, so every early return below means nothing is
        // drawn.
        ci.cancel();
        // When f_104207_ is false, or the part has neither cubes nor children, the hook returns
        // before the push, so no pop is owed.
        if (!this.f_104207_ || (this.f_104212_.isEmpty() && this.f_104213_.isEmpty())) return;
        // The push scopes this part's transform to its own cubes and children; the pop at the end
        // undoes it.
        poseStack.m_85836_();
        this.m_104299_(poseStack);  // applyTransform
        // When f_233556_ is set, only this part's own cubes are skipped; its children still render
        // under its transform.
        if (!this.f_233556_) {
            // The two matrices are read once after the transform and shared by every cube of this
            // part.
            PoseStack.Pose pose = poseStack.m_85850_();
            for (ModelPart.Cube cube : this.f_104212_) {
                // Each of the three values is the sum of two cube fields divided by 32, which is
                // their mean scaled by 1/16. For example, -2 and 2 give 0, and 0 and 8 give 0.25.
                LimbBend.emit(CubeFaces.of(cube),
                    (cube.f_104336_ + cube.f_104339_) / 32.0f,
                    (cube.f_104335_ + cube.f_104338_) / 32.0f,
                    (cube.f_104337_ + cube.f_104340_) / 32.0f,
                    1, this.goldswands$bendForward, this.goldswands$bendSide,
                    pose.m_252922_(), pose.m_252943_(), buffer, red, green, blue, alpha,
                    packedLight, packedOverlay, 1.0f);
            }
        }
        // Children receive the stack with this part's transform still applied, so they are placed
        // relative to it.
        for (ModelPart child : this.f_104213_.values()) {
            child.m_104306_(poseStack, buffer, packedLight, packedOverlay, red, green, blue, alpha);  // bends again if it's bent
        }
        // This pop matches the single push above and is reached on every path that pushed.
        poseStack.m_85849_();
    }
}
