package com.allenia.goldswands.client.model.animation;

import com.allenia.goldswands.entity.DracosisEntity;

import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;

/**
 * Poses the Dracosis soul fragment's named parts for its animation state and the seconds since the
 * state began. The per-state clips are animation art that is not shipped, so every state holds the
 * rest pose (see {@link KeyframeAnimator}).
 */
public final class DracosisAnimator {

    public static final DracosisAnimator INSTANCE = new DracosisAnimator();

    private DracosisAnimator() {
    }

    public void apply(Map<String, ModelPart> parts, Map<String, float[]> restPose,
                      DracosisEntity.AnimState state, float seconds) {
        KeyframeAnimator.toRest(parts, restPose);
    }
}
