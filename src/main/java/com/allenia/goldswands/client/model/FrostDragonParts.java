/*
 * Grafts decorative spikes onto an existing dragon mesh. add looks up each named dragon part under
 * root, hangs one empty container child named NAME from it, and fills that container with spikes
 * built by spike. Each spike is three stacked boxes that narrow toward the tip, posed by an offset
 * and a rotation in radians relative to its container. Spike names come from the static count,
 * which add resets first, so each call names its spikes NAME_0, NAME_1 and so on, and one call
 * must finish before the next begins.
 */
package com.allenia.goldswands.client.model;

import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.PartDefinition;

/**
 * Extra spike geometry for the frost dragon. Each spike is added to an empty
 * container part attached to the matching dragon part of the given mesh root.
 */
public final class FrostDragonParts {
    public static final String NAME = "goldswands_frost";
    /**
     * A running spike number shared by all containers, so every spike added in one add call gets a
     * distinct suffix.
     */
    private static int count;

    private FrostDragonParts() {
    }

    public static void add(PartDefinition root) {
        count = 0;
        PartDefinition head = container(root.m_171597_("head"));
        spike(head, -5.0f, -8.0f, -2.0f, -0.95f, 0.0f, -0.28f, 5, 24, false);
        spike(head, 5.0f, -8.0f, -2.0f, -0.95f, 0.0f, 0.28f, 5, 24, false);
        spike(head, -8.0f, -2.0f, -3.0f, -0.5f, 0.0f, -1.15f, 3, 10, true);
        spike(head, 8.0f, -2.0f, -3.0f, -0.5f, 0.0f, 1.15f, 3, 10, true);
        spike(head, -3.0f, -8.0f, -8.0f, -0.6f, 0.0f, -0.15f, 3, 8, true);
        spike(head, 3.0f, -8.0f, -8.0f, -0.6f, 0.0f, 0.15f, 3, 8, true);

        // The jaw's container hangs from the jaw itself, not from the head's container, so these
        // spikes follow the jaw. Their pitch is π − 0.3 (about 2.8416), which turns each spike
        // over to point the opposite way to the head spikes.
        PartDefinition jaw = container(root.m_171597_("head").m_171597_("jaw"));
        spike(jaw, -5.0f, 4.0f, -6.0f, 2.8415928f, 0.0f, 0.3f, 3, 6, true);
        spike(jaw, 5.0f, 4.0f, -6.0f, 2.8415928f, 0.0f, -0.3f, 3, 6, true);

        PartDefinition neck = container(root.m_171597_("neck"));
        spike(neck, 0.0f, -5.0f, 1.0f, -0.45f, 0.0f, 0.0f, 4, 9, false);

        PartDefinition body = container(root.m_171597_("body"));
        // Each pair is {z offset, length}. The ridge runs along x = 0, and its length peaks at 20
        // at z = 8.
        float[][] ridge = {{-12, 12}, {-2, 18}, {8, 20}, {18, 18}, {28, 15}, {38, 11}};
        for (float[] r : ridge) {
            spike(body, 0.0f, 0.0f, r[0], -0.4f, 0.0f, 0.0f, 6, (int) r[1], false);
        }
        // The same {z, length} pairs are placed twice, at x = ±12, with mirrored roll so the
        // spikes splay outward.
        float[][] flanks = {{-6, 8}, {10, 10}, {26, 8}};
        for (float[] f : flanks) {
            spike(body, -12.0f, 6.0f, f[0], -0.2f, 0.0f, -1.1f, 4, (int) f[1], true);
            spike(body, 12.0f, 6.0f, f[0], -0.2f, 0.0f, 1.1f, 4, (int) f[1], true);
        }

        PartDefinition lw = container(root.m_171597_("left_wing"));
        PartDefinition rw = container(root.m_171597_("right_wing"));
        int[] wingX = {10, 22, 34, 46};
        int[] wingLen = {9, 11, 9, 7};
        // Right-wing spikes reuse the left values with x negated. Pitch π turns them over, and i %
        // 2 == 1 gives the second and fourth spikes the deep texture column.
        for (int i = 0; i < wingX.length; i++) {
            spike(lw, wingX[i], 4.0f, 0.0f, (float) Math.PI, 0.0f, 0.0f, 4, wingLen[i], i % 2 == 1);
            spike(rw, -wingX[i], 4.0f, 0.0f, (float) Math.PI, 0.0f, 0.0f, 4, wingLen[i], i % 2 == 1);
        }
        PartDefinition lwt = container(root.m_171597_("left_wing").m_171597_("left_wing_tip"));
        PartDefinition rwt = container(root.m_171597_("right_wing").m_171597_("right_wing_tip"));
        int[] tipX = {8, 20, 32, 44};
        for (int i = 0; i < tipX.length; i++) {
            // Tip spike lengths shrink with the index: 6, 5, 4, 3.
            spike(lwt, tipX[i], 2.0f, 0.0f, (float) Math.PI, 0.0f, 0.0f, 3, 6 - i, false);
            spike(rwt, -tipX[i], 2.0f, 0.0f, (float) Math.PI, 0.0f, 0.0f, 3, 6 - i, false);
        }

        PartDefinition lfl = container(root.m_171597_("left_front_leg"));
        PartDefinition rfl = container(root.m_171597_("right_front_leg"));
        spike(lfl, 4.0f, 2.0f, 0.0f, 0.3f, 0.0f, 1.2f, 3, 7, true);
        spike(rfl, -4.0f, 2.0f, 0.0f, 0.3f, 0.0f, -1.2f, 3, 7, true);
        spike(lfl, 4.0f, 12.0f, 0.0f, 0.3f, 0.0f, 1.2f, 3, 5, false);
        spike(rfl, -4.0f, 12.0f, 0.0f, 0.3f, 0.0f, -1.2f, 3, 5, false);

        PartDefinition lhl = container(root.m_171597_("left_hind_leg"));
        PartDefinition rhl = container(root.m_171597_("right_hind_leg"));
        spike(lhl, 8.0f, 2.0f, 0.0f, 0.3f, 0.0f, 1.2f, 4, 9, true);
        spike(rhl, -8.0f, 2.0f, 0.0f, 0.3f, 0.0f, -1.2f, 4, 9, true);
        spike(lhl, 8.0f, 16.0f, 2.0f, 0.3f, 0.0f, 1.2f, 3, 6, false);
        spike(rhl, -8.0f, 16.0f, 2.0f, 0.3f, 0.0f, -1.2f, 3, 6, false);
    }

    private static PartDefinition container(PartDefinition part) {
        return part.m_171599_(NAME, CubeListBuilder.m_171558_(), PartPose.f_171404_);
    }

    // A spike is three stacked, narrowing cubes; "deep" picks the second texture column.
    private static void spike(PartDefinition parent, float x, float y, float z,
                              float xRot, float yRot, float zRot, int w, int len, boolean deep) {
        // The height is split into about 45% base, 33% middle and the rest as tip, with each at
        // least 1. Length 24 gives 11 + 8 + 5, and length 1 clamps to 1 + 1 + 1.
        int h1 = Math.max(1, Math.round(len * 0.45f));
        int h2 = Math.max(1, Math.round(len * 0.33f));
        int h3 = Math.max(1, len - h1 - h2);
        // Each tier is 2 narrower than the one below it, with a floor of 1. Width 6 gives 6, 4, 2
        // and width 5 gives 5, 3, 1. For width 3 the +1 gives 3 − 4 + 1 = 0, which clamps to 1.
        int w2 = Math.max(1, w - 2);
        int w3 = Math.max(1, w - 4 + (w <= 3 ? 1 : 0));
        int u0 = deep ? 68 : 0;
        // Boxes are centred on the pivot in x and z; −w / 2.0f keeps the half for odd widths, e.g.
        // −2.5 for width 5. Each tier is stacked along negative y from where the previous one
        // ends, and the three texture columns sit 24 apart at v 200.
        parent.m_171599_(NAME + "_" + (count++), CubeListBuilder.m_171558_()
                        .m_171514_(u0, 200).m_171481_(-w / 2.0f, -h1, -w / 2.0f, w, h1, w)
                        .m_171514_(u0 + 24, 200).m_171481_(-w2 / 2.0f, -h1 - h2, -w2 / 2.0f, w2, h2, w2)
                        .m_171514_(u0 + 48, 200).m_171481_(-w3 / 2.0f, -h1 - h2 - h3, -w3 / 2.0f, w3, h3, w3),
                PartPose.m_171423_(x, y, z, xRot, yRot, zRot));
    }
}
