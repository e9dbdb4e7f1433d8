/*
 * Records a model cube's faces once, as four-corner polygons in the cube's own space, by running
 * the cube's emit call into a recording consumer instead of a real buffer; LimbBend then clips and
 * bends these polygons.
 */
package com.allenia.goldswands.client.joints;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/**
 * Captures a ModelPart.Cube's faces as part-local quads. The Cube's own emitter is replayed into a
 * recorder rather than assuming a generic corner order. Results are cached per Cube.
 */
public final class CubeFaces {
	private CubeFaces() {
	}

	/**
	 * Weak keys drop an entry once its Cube is unreachable, and computeIfAbsent runs under the
	 * wrapper's lock, so each Cube is recorded once. The returned list and its vertex arrays are
	 * shared by all callers and must stay unmodified.
	 */
	private static final Map<ModelPart.Cube, List<LimbBend.Poly>> CACHE = Collections.synchronizedMap(new WeakHashMap<>());
	private static final PoseStack.Pose IDENTITY = new PoseStack().m_85850_();

	public static List<LimbBend.Poly> of(ModelPart.Cube cube) {
		return CACHE.computeIfAbsent(cube, c -> {
			Recorder rec = new Recorder();
			// Identity pose, no light or overlay, white; only positions, UVs and normals are recorded.
			c.m_171332_(IDENTITY, rec, 0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
			return rec.polys;
		});
	}

	private static final class Recorder implements VertexConsumer {
		final List<LimbBend.Poly> polys = new ArrayList<>();
		private final float[][] cur = new float[4][];
		private int n;

		@Override
		public void m_5954_(float x, float y, float z, float r, float g, float b, float a, float u, float v, int overlay, int light, float nx, float ny, float nz) {
			cur[n++] = new float[]{x, y, z, u, v};
			// Every fourth call closes a face. The four corner references are copied into a new
			// array because cur is reused for the next face. The normal comes from that fourth
			// call, and a group that never reaches four corners is never kept.
			if (n == 4) {
				polys.add(new LimbBend.Poly(new float[][]{cur[0], cur[1], cur[2], cur[3]}, new Vector3f(nx, ny, nz)));
				n = 0;
			}
		}

		@Override public VertexConsumer m_5483_(double x, double y, double z) { return this; }
		@Override public VertexConsumer m_6122_(int r, int g, int b, int a) { return this; }
		@Override public VertexConsumer m_7421_(float u, float v) { return this; }
		@Override public VertexConsumer m_7122_(int u, int v) { return this; }
		@Override public VertexConsumer m_7120_(int u, int v) { return this; }
		@Override public VertexConsumer m_5601_(float nx, float ny, float nz) { return this; }
		@Override public void m_5752_() { }
		@Override public void m_7404_(int r, int g, int b, int a) { }
		@Override public void m_141991_() { }
	}
}
