package com.allenia.goldswands.client.skycape;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.texture.OverlayTexture;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Position-based simulation of the cape panel: a {@link #COLS} x {@link #ROWS}
 * particle sheet hanging from the shoulders. The shoulder particles are pinned
 * to the model every step, gravity, drag and an optional breeze move the rest,
 * structural/shear/bend distance constraints hold its shape, and a box around
 * the body keeps the sheet from passing through it.
 *
 * <p>Particles are stored with the render origin added, and are drawn relative
 * to that origin again. Stepped at a fixed rate decoupled from the frame rate so
 * it neither explodes at low FPS nor crawls at high FPS.
 */
final class SkyCapeCloth {

	/** Particle grid: left-to-right columns and top-to-bottom rows. */
	static final int COLS = 7;
	static final int ROWS = 12;

	/** Cloth width in pixels and length in blocks. */
	private static final float WIDTH_PX = 9F;
	private static final float LENGTH_BLOCKS = 1.25F;

	/** Fixed physics timestep (90 Hz). */
	private static final double STEP = 1D / 90D;

	private static final double GRAVITY = 14D;
	private static final double DRAG = 3D;
	private static final double DAMPING = 0.985D;
	private static final int ITERATIONS = 10;
	/** Stiffness of the secondary bending constraints (resists collapse). */
	private static final double BEND_STIFFNESS = 0.35D;

	/** Back face of the body collision box, in model pixels. */
	private static final float BACK_Z_PX = 2.7F;
	/** Offset of the back face of the sheet along its normal. */
	private static final double LINING_OFFSET = 0.004D;
	/** Extra width the hem gains over the shoulder row, as a fraction of the spacing. */
	private static final double FLARE = 0.8D;
	/** Breeze wind: constant base, slow gust swell, side angle, side flutter and per-point ripple. */
	private static final double BREEZE_BASE = 1.8D;
	private static final double BREEZE_SIDE_ANGLE = Math.toRadians(25D);
	private static final double BREEZE_FLUTTER = 0.7D;
	private static final double BREEZE_RIPPLE = 0.8D;

	private static int idx(int row, int col) {
		return row * COLS + col;
	}

	// Particle positions with the render origin added. px/py/pz hold the previous step.
	private final double[] x = new double[COLS * ROWS];
	private final double[] y = new double[COLS * ROWS];
	private final double[] z = new double[COLS * ROWS];
	private final double[] px = new double[COLS * ROWS];
	private final double[] py = new double[COLS * ROWS];
	private final double[] pz = new double[COLS * ROWS];

	// Shoulder anchor positions (body-frame pose, then offset by the origin).
	private final double[] ax = new double[COLS];
	private final double[] ay = new double[COLS];
	private final double[] az = new double[COLS];

	// Body frame relative to the entity, and its inverse.
	private final Matrix4f body = new Matrix4f();
	private final Matrix4f bodyInverse = new Matrix4f();
	private final Vector3f scratch = new Vector3f();

	private double originX, originY, originZ;
	/** Horizontal distance between adjacent shoulder anchors, in entity units. */
	private double restX;
	/** Downward drop per row, in entity units (scaled with the model). */
	private double restY;
	private boolean initialised;
	private long lastNanos;
	private double accumulator;

	/**
	 * Advances the simulation by the elapsed real time.
	 * @param bodyToEntity model body-frame pose composed with the base (re-root) inverse
	 * @param ox player interpolated render-origin x (feet position)
	 * @param oy player interpolated render-origin y
	 * @param oz player interpolated render-origin z
	 * @param breeze still player with no elytra flight
	 * @param seed per-player offset so every wearer sways out of phase
	 */
	void update(Matrix4f bodyToEntity, double ox, double oy, double oz, boolean breeze, int seed) {
		body.set(bodyToEntity);
		bodyInverse.set(bodyToEntity).invert();
		originX = ox;
		originY = oy;
		originZ = oz;

		// The shoulder anchors sit along the back of the collar, spread across
		// the cloth width.
		for (int col = 0; col < COLS; col++) {
			float modelX = -WIDTH_PX / 2F + (WIDTH_PX * col) / (COLS - 1);
			body.transformPosition(modelX / 16F, 0.01875F, 0.159375F, scratch);
			ax[col] = ox + scratch.x;
			ay[col] = oy + scratch.y;
			az[col] = oz + scratch.z;
		}

		long now = System.nanoTime();
		double elapsed = initialised ? (now - lastNanos) / 1e9D : 0D;
		lastNanos = now;

		// Respawn / teleport: if the shoulder anchor jumped far between frames
		// (or the clock stalled), the sheet moves with it instead of stretching
		// across the gap on the next step.
		double tdx = ax[0] - x[0];
		double tdy = ay[0] - y[0];
		double tdz = az[0] - z[0];
		if (!initialised || elapsed > 0.5D || tdx * tdx + tdy * tdy + tdz * tdz > 9D) {
			reset();
			return;
		}

		accumulator += Math.min(elapsed, 0.1D);
		double time = now / 1e9D + seed * 1.37D;

		// Horizontal direction the breeze blows (cloth +Z rotated by the body
		// yaw), projected to the ground plane.
		body.transformDirection(0F, 0F, 1F, scratch);
		double bx = scratch.x;
		double bz = scratch.z;
		double blen = Math.sqrt(bx * bx + bz * bz);
		if (blen > 1e-4D) {
			bx /= blen;
			bz /= blen;
		} else {
			bx = 0D;
			bz = 0D;
		}

		while (accumulator >= STEP) {
			step(breeze, bx, bz, time);
			accumulator -= STEP;
			time += STEP;
		}
	}

	/** Hangs the sheet in its rest position below the shoulders, then settles. */
	private void reset() {
		body.transformDirection(1F, 0F, 0F, scratch);
		double cw = scratch.length();
		restX = Math.sqrt(sq(ax[1] - ax[0]) + sq(ay[1] - ay[0]) + sq(az[1] - az[0]));
		// restY is set so the hem hangs LENGTH_BLOCKS below the shoulder row.
		restY = (LENGTH_BLOCKS / (ROWS - 1)) * cw;
		double len = Math.max(cw, 1e-6D);
		double rightX = scratch.x / len;
		double rightY = scratch.y / len;
		double rightZ = scratch.z / len;
		for (int row = 0; row < ROWS; row++) {
			// Lower rows spread wider than the shoulders, flaring toward the hem.
			double flare = FLARE * row / (ROWS - 1);
			for (int col = 0; col < COLS; col++) {
				int i = idx(row, col);
				double dx = (col - (COLS - 1) / 2D) * restX * flare;
				x[i] = px[i] = ax[col] + rightX * dx;
				y[i] = py[i] = ay[col] + rightY * dx - row * restY;
				z[i] = pz[i] = az[col] + rightZ * dx;
			}
		}
		collide();
		System.arraycopy(x, 0, px, 0, x.length);
		System.arraycopy(y, 0, py, 0, y.length);
		System.arraycopy(z, 0, pz, 0, z.length);
		initialised = true;
		accumulator = 0D;
	}

	/** One fixed-rate Verlet step. */
	private void step(boolean breeze, double bx, double bz, double time) {
		double h2 = STEP * STEP;

		// Breeze blows from behind, angled to the side, with a slow swell on top
		// of a constant base.
		double gust = breeze
				? BREEZE_BASE + 0.6D * Math.sin(time * 0.9D) + 0.45D * Math.sin(time * 2.3D + 1.7D)
				: 0D;
		double gustX = -bz;
		double gustZ = bx;
		double cosSide = Math.cos(BREEZE_SIDE_ANGLE);
		double sinSide = Math.sin(BREEZE_SIDE_ANGLE);
		double gdx = bx * cosSide + gustX * sinSide;
		double gdz = bz * cosSide + gustZ * sinSide;

		for (int row = 1; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				int i = idx(row, col);
				double vx = (x[i] - px[i]) / STEP;
				double vy = (y[i] - py[i]) / STEP;
				double vz = (z[i] - pz[i]) / STEP;

				double wx = 0D, wy = 0D, wz = 0D;
				if (breeze) {
					// Per-point side flutter, a ripple running down the rows, and a
					// gentle vertical bob.
					double gustChange = BREEZE_FLUTTER * Math.sin(time * 3.1D + col * 0.9D + row * 0.4D);
					double ripple = BREEZE_RIPPLE * Math.sin(time * 4.2D - row * 0.85D + col * 0.35D);
					double intensity = gust + ripple;
					wx = gdx * intensity + gustX * gustChange;
					wz = gdz * intensity + gustZ * gustChange;
					wy = 0.35D * Math.sin(time * 1.7D + row * 0.6D);
				}

				double accX = -DRAG * (vx - wx);
				double accY = -GRAVITY - DRAG * (vy - wy);
				double accZ = -DRAG * (vz - wz);

				double nx = x[i] + (x[i] - px[i]) * DAMPING + accX * h2;
				double ny = y[i] + (y[i] - py[i]) * DAMPING + accY * h2;
				double nz = z[i] + (z[i] - pz[i]) * DAMPING + accZ * h2;

				px[i] = x[i];
				py[i] = y[i];
				pz[i] = z[i];
				x[i] = nx;
				y[i] = ny;
				z[i] = nz;
			}
		}

		// Constraint relaxation + clamping, a few iterations for stability.
		for (int iter = 0; iter < ITERATIONS; iter++) {
			// Pin the shoulder row to the model every iteration.
			for (int col = 0; col < COLS; col++) {
				int i = idx(0, col);
				x[i] = px[i] = ax[col];
				y[i] = py[i] = ay[col];
				z[i] = pz[i] = az[col];
			}

			for (int row = 0; row < ROWS; row++) {
				for (int col = 0; col < COLS; col++) {
					if (col + 1 < COLS) {
						constrain(idx(row, col), idx(row, col + 1), 1D);
					}
					if (row + 1 < ROWS) {
						constrain(idx(row, col), idx(row + 1, col), 1D);
					}
					// Diagonal shear resists collapse/folding of the front face.
					if (row + 1 < ROWS && col + 1 < COLS) {
						constrain(idx(row, col), idx(row + 1, col + 1), 1D);
						constrain(idx(row, col + 1), idx(row + 1, col), 1D);
					}
					// Secondary bending constraints resist folding.
					if (col + 2 < COLS) {
						constrain(idx(row, col), idx(row, col + 2), BEND_STIFFNESS);
					}
					if (row + 2 < ROWS) {
						constrain(idx(row, col), idx(row + 2, col), BEND_STIFFNESS);
					}
				}
			}

			collide();
		}
	}

	/** Rest distance between two particles on the flared sheet. */
	private double rest(int a, int b) {
		int ra = a / COLS, ca = a % COLS, rb = b / COLS, cb = b % COLS;
		double ua = (ca - (COLS - 1) / 2D) * restX * (1D + FLARE * ra / (ROWS - 1));
		double ub = (cb - (COLS - 1) / 2D) * restX * (1D + FLARE * rb / (ROWS - 1));
		double dv = (rb - ra) * restY;
		return Math.sqrt((ub - ua) * (ub - ua) + dv * dv);
	}

	private void constrain(int a, int b, double stiffness) {
		constrain(a, b, rest(a, b), stiffness);
	}

	private void constrain(int a, int b, double rest, double stiffness) {
		double dx = x[b] - x[a];
		double dy = y[b] - y[a];
		double dz = z[b] - z[a];
		double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
		if (dist < 1e-7D) {
			return;
		}

		double diff = (dist - rest) / dist * stiffness;
		boolean aPinned = a < COLS;
		boolean bPinned = b < COLS;
		if (aPinned && bPinned) {
			return;
		}

		double wa = aPinned ? 0D : (bPinned ? 1D : 0.5D);
		double wb = bPinned ? 0D : (aPinned ? 1D : 0.5D);
		x[a] += dx * diff * wa;
		y[a] += dy * diff * wa;
		z[a] += dz * diff * wa;
		x[b] -= dx * diff * wb;
		y[b] -= dy * diff * wb;
		z[b] -= dz * diff * wb;
	}

	/**
	 * Keeps the sheet out of the body. Any particle inside a box around the
	 * torso (in model pixels) is moved onto the box's back face.
	 */
	private void collide() {
		for (int i = COLS; i < x.length; i++) {
			bodyInverse.transformPosition((float) (x[i] - originX), (float) (y[i] - originY),
					(float) (z[i] - originZ), scratch);
			float px = scratch.x * 16F;
			float py = scratch.y * 16F;
			float pz = scratch.z * 16F;
			if (!(px > -5F && px < 5F && py > -1F && py < 24F && pz < BACK_Z_PX && pz > -3.5F)) {
				continue;
			}

			body.transformPosition(px / 16F, py / 16F, BACK_Z_PX / 16F, scratch);
			x[i] = originX + scratch.x;
			y[i] = originY + scratch.y;
			z[i] = originZ + scratch.z;
		}
	}

	/**
	 * Emits the sheet as front and back quads with smoothed per-vertex normals.
	 * Positions are drawn relative to the render origin.
	 */
	void render(PoseStack poseStack, VertexConsumer consumer, int light) {
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		Matrix3f normals = poseStack.m_85850_().m_252943_();

		float[] nx = new float[x.length];
		float[] ny = new float[x.length];
		float[] nz = new float[x.length];
		for (int row = 0; row < ROWS; row++) {
			for (int col = 0; col < COLS; col++) {
				int l = idx(row, Math.max(col - 1, 0));
				int r = idx(row, Math.min(col + 1, COLS - 1));
				int u = idx(Math.max(row - 1, 0), col);
				int d = idx(Math.min(row + 1, ROWS - 1), col);

				double tux = x[r] - x[l];
				double tuy = y[r] - y[l];
				double tuz = z[r] - z[l];
				double tvx = x[d] - x[u];
				double tvy = y[d] - y[u];
				double tvz = z[d] - z[u];
				double cx = tuy * tvz - tuz * tvy;
				double cy = tuz * tvx - tux * tvz;
				double cz = tux * tvy - tuy * tvx;
				double len = Math.sqrt(cx * cx + cy * cy + cz * cz);

				int i = idx(row, col);
				if (len < 1e-9D) {
					nx[i] = 0F;
					ny[i] = 0F;
					nz[i] = 1F;
				} else {
					nx[i] = (float) (cx / len);
					ny[i] = (float) (cy / len);
					nz[i] = (float) (cz / len);
				}
			}
		}

		// Front face, then the back face with reversed winding and flipped
		// normals, offset slightly along the normal.
		for (int row = 0; row < ROWS - 1; row++) {
			for (int col = 0; col < COLS - 1; col++) {
				int[] verts = {
						idx(row, col), idx(row + 1, col), idx(row + 1, col + 1), idx(row, col + 1)
				};
				int[] cells = {row, col, row + 1, col, row + 1, col + 1, row, col + 1};
				for (int k = 0; k < 4; k++) {
					int i = verts[k];
					float u = cells[k * 2 + 1] / (float) (COLS - 1) * 20F / 64F;
					float v = cells[k * 2] / (float) (ROWS - 1) * 40F / 64F;
					vertex(consumer, pose, normals, i, 0D, u, v, nx[i], ny[i], nz[i], light);
				}
				for (int k = 3; k >= 0; k--) {
					int i = verts[k];
					float u = (20F + (1F - cells[k * 2 + 1] / (float) (COLS - 1)) * 20F) / 64F;
					float v = (cells[k * 2] / (float) (ROWS - 1) * 40F) / 64F;
					vertex(consumer, pose, normals, i, LINING_OFFSET, u, v, -nx[i], -ny[i], -nz[i], light);
				}
			}
		}
	}

	private void vertex(VertexConsumer consumer, Matrix4f pose, Matrix3f normals, int i, double offset,
			float u, float v, float nx, float ny, float nz, int light) {
		float fx = (float) (x[i] - originX + offset * nx);
		float fy = (float) (y[i] - originY + offset * ny);
		float fz = (float) (z[i] - originZ + offset * nz);
		consumer.m_252986_(pose, fx, fy, fz).m_6122_(255, 255, 255, 255).m_7421_(u, v)
				.m_86008_(OverlayTexture.f_118083_).m_85969_(light).m_252939_(normals, nx, ny, nz).m_5752_();
	}

	private static double sq(double value) {
		return value * value;
	}
}
