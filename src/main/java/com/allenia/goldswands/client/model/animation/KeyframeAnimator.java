package com.allenia.goldswands.client.model.animation;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Poses a model's named parts for a point in its animation. Each rest pose is an offset x, y, z
 * followed by a rotation x, y, z in radians. The keyframe clips themselves are animation art that
 * is not shipped, so every part is put back to its rest pose, whatever the time.
 */
public final class KeyframeAnimator {

    public static final KeyframeAnimator INSTANCE = new KeyframeAnimator();

    private KeyframeAnimator() {
    }

    public void apply(Map<String, ModelPart> parts, Map<String, float[]> restPose, float seconds) {
        toRest(parts, restPose);
    }

    /** Sets every named part that has a rest pose to that pose. */
    static void toRest(Map<String, ModelPart> parts, Map<String, float[]> restPose) {
        restPose.forEach((name, pose) -> {
            ModelPart part = parts.get(name);
            if (part == null) return;
            part.f_104200_ = pose[0];
            part.f_104201_ = pose[1];
            part.f_104202_ = pose[2];
            part.f_104203_ = pose[3];
            part.f_104204_ = pose[4];
            part.f_104205_ = pose[5];
        });
    }
}
