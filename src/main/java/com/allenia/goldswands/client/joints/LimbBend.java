/*
 * Draws a limb's recorded faces bent at a horizontal joint plane, working on each vertex before
 * the pose matrix is applied. Each face is first split so that no piece straddles the plane.
 * Pieces past the joint get a normal rotated by the full bend. Each vertex is then turned about
 * the joint axis by none, half or all of the bend, depending on its side, and alongSign picks
 * which side counts as past the joint.
 */
package com.allenia.goldswands.client.joints;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Bends a limb's geometry on the CPU about the joint plane {@code y = jointY}. Faces crossing the
 * plane are clipped into two pieces; vertices past the joint are rotated about {@code (cx, cz)} by the
 * full bend, vertices on the joint by half of it. Normals of pieces past the joint are rotated too.
 */
public final class LimbBend {
	private LimbBend() {
	}

	public record Poly(float[][] verts, Vector3f normal) {
	}

	/** Bend the limb about the joint at {@code jointY}. */
	public static void emit(List<Poly> polys, float jointY, float cx, float cz, int alongSign, float forwardDeg, float sideDeg, Matrix4f pose, Matrix3f normalMat, VertexConsumer out, float r, float g, float b, float a, int light, int overlay, float posScale) {
		Matrix3f full = rotation(alongSign, forwardDeg, sideDeg, 1.0F);
		Matrix3f half = rotation(alongSign, forwardDeg, sideDeg, 0.5F);
		Vector4f p4 = new Vector4f();
		Vector3f n = new Vector3f();
		Vector3f tmp = new Vector3f();
		for (Poly poly : polys) {
			// Clip faces crossing the joint so each piece lies on one side of it.
			for (float[][] piece : split(poly.verts(), jointY)) {
				if (piece.length < 3) {
					continue;
				}
				// Summing signed distances means a clipped piece's joint corners, which add zero,
				// leave the sign to its other corners. A face lying wholly on the plane keeps its
				// normal unrotated.
				float side = 0.0F;
				for (float[] v : piece) {
					side += (v[1] - jointY) * alongSign;
				}
				// Rotate the normal for pieces past the joint.
				n.set(poly.normal());
				if (side > 0.0001F) {
					full.transform(n);
				}
				normalMat.transform(n);
				// Fans the piece into quads from corner 0. Four corners give {0,1,2,3}, and five
				// give {0,1,2,3} and {0,3,4,4}. A triangle gives {0,1,2,2}, repeating its last
				// corner to fill the quad.
				for (int i = 1; i + 1 < piece.length; i += 2) {
					int c = Math.min(i + 2, piece.length - 1);
					float[][] quad = { piece[0], piece[i], piece[i + 1], piece[c] };
					for (float[] v : quad) {
						vertex(v, jointY, cx, cz, alongSign, full, half, pose, p4, tmp, n, out, r, g, b, a, light, overlay, posScale);
					}
				}
			}
		}
	}

	private static void vertex(float[] v, float jointY, float cx, float cz, int alongSign, Matrix3f full, Matrix3f half, Matrix4f pose, Vector4f p4, Vector3f tmp, Vector3f n, VertexConsumer out, float r, float g, float b, float a, int light, int overlay, float posScale) {
		float d = (v[1] - jointY) * alongSign; // positive = past the joint
		tmp.set(v[0] - cx, v[1] - jointY, v[2] - cz);
		// Joint corners take half the bend, so the two sides meet at a crease. Corners before the
		// joint, where d is below zero, keep their position.
		if (Math.abs(d) <= 0.0001F) {
			half.transform(tmp); // on the joint: half the bend
		} else if (d > 0.0F) {
			full.transform(tmp);
		}
		pose.transform(p4.set((tmp.x + cx) * posScale, (tmp.y + jointY) * posScale, (tmp.z + cz) * posScale, 1.0F));
		out.m_5954_(p4.x(), p4.y(), p4.z(), r, g, b, a, v[3], v[4], overlay, light, n.x(), n.y(), n.z());
	}

	/** Rotation by {@code amount} of the bend; both angles are negated when alongSign is positive. */
	private static Matrix3f rotation(int alongSign, float forwardDeg, float sideDeg, float amount) {
		float fx = (float) Math.toRadians(forwardDeg * amount) * (alongSign > 0 ? -1.0F : 1.0F);
		float sz = (float) Math.toRadians(sideDeg * amount) * (alongSign > 0 ? -1.0F : 1.0F);
		// JOML appends rotations, so rotateX acts on a vector first and rotateZ second. For
		// example, forwardDeg 30 with amount 0.5 and alongSign 1 gives fx of minus 15 degrees, in
		// radians.
		return new Matrix3f().rotateZ(sz).rotateX(fx);
	}

	/**
	 * Faces that don't cross the joint pass through untouched; a face that straddles it is clipped along
	 * {@code y = jointY} into two pieces sharing an edge that lies exactly on the joint.
	 */
	static List<float[][]> split(float[][] poly, float jointY) {
		boolean above = false;
		boolean below = false;
		for (float[] v : poly) {
			// Each flag records a corner beyond the tolerance on one side. Corners within 0.0001
			// of the plane count as on it, so a face that only touches the plane is not split.
			if (v[1] < jointY - 0.0001F) {
				above = true;
			}
			if (v[1] > jointY + 0.0001F) {
				below = true;
			}
		}
		List<float[][]> out = new ArrayList<>(2);
		if (above && below) {
			out.add(clip(poly, jointY, true));
			out.add(clip(poly, jointY, false));
		} else {
			out.add(poly);
		}
		return out;
	}

	/** Sutherland–Hodgman clip against the half-space {@code y <= jointY} (keepLower) or {@code y >= jointY}. */
	private static float[][] clip(float[][] poly, float jointY, boolean keepLower) {
		List<float[]> res = new ArrayList<>(6);
		int n = poly.length;
		for (int i = 0; i < n; i++) {
			float[] cur = poly[i];
			float[] nxt = poly[(i + 1) % n];
			boolean curIn = keepLower ? cur[1] <= jointY + 0.0001F : cur[1] >= jointY - 0.0001F;
			boolean nxtIn = keepLower ? nxt[1] <= jointY + 0.0001F : nxt[1] >= jointY - 0.0001F;
			if (curIn) {
				res.add(cur);
			}
			if (curIn != nxtIn) {
				// All five components are interpolated, so the UVs follow the cut: with cur y 0,
				// nxt y 4 and jointY 1, t is 0.25. Kept corners are added by reference, not
				// copied.
				float t = (jointY - cur[1]) / (nxt[1] - cur[1]);
				float[] m = new float[5];
				for (int k = 0; k < 5; k++) {
					m[k] = cur[k] + (nxt[k] - cur[k]) * t;
				}
				m[1] = jointY; // lock to the plane so both pieces share the edge exactly
				res.add(m);
			}
		}
		return res.toArray(new float[0][]);
	}

}
