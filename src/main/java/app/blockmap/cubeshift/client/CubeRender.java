/*
 * Renders a skin as many small cubes, either fixed on posed body parts or flying between two
 * shapes (body, vehicles, pile, block). `swarm` asks `Ctx.place` for each voxel's spot in the
 * source and the target shape, then eases it along an arc between them. Each spot is a `Place`
 * holding position, rotation, half size and colour source, and every cube goes to `CubeDraw.cube`.
 * Voxel data comes from `VoxelBody` arrays indexed by voxel: `rnd` has six slots per voxel,
 * centres and cells have three. `boatPose` and `oar` supply orientations for boat parts.
 */
package app.blockmap.cubeshift.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class CubeRender {
	private CubeRender() {}
	// Timing and arc of a transition between two shapes.
	public record Flight(float spread, float burst0, float burst1, float lift0, float lift1) {
		/**
		 * `spread` is the share of t used to hold lower voxels back. `burst0`..`burst1` and
		 * `lift0`..`lift1` are ranges from which each voxel picks the outward and upward offsets
		 * of its arc's control point. `SPLAT`'s negative `lift0` can put that point below the
		 * straight path.
		 */
		public static final Flight BOAT = new Flight(0.36f, 0.25f, 0.70f, 0.20f, 0.55f);
		public static final Flight SPLAT = new Flight(0.18f, 0.30f, 0.85f, -0.05f, 0.12f);
		public static final Flight RISE = new Flight(0.42f, 0.05f, 0.25f, 0.25f, 0.55f);
		public static final Flight HIDE = new Flight(0.30f, 0.10f, 0.35f, 0.10f, 0.30f);
		public static final Flight CRASH = new Flight(0.10f, 0.55f, 1.40f, 0.10f, 0.70f);
	}

	/**
	 * One pixel in block units. Voxel centres and cell sizes are stored in pixels and scaled by
	 * this.
	 */
	private static final float PX = 1f / 16f;

	// Draws the body's voxels on the posed part matrices.
	static void body(
			VertexConsumer vc, PoseStack.Pose pose, SkinCubes look, Matrix4f[] parts,
			boolean[] shown, boolean[] over, int light, int overlay, int alpha, float fill
	) {
		VoxelBody vb = look.body;
		// One world basis per part: origin, pixel-sized axes and normals.
		float[] o = new float[VoxelBody.PARTS * 3];
		float[] ex = new float[VoxelBody.PARTS * 3];
		float[] ey = new float[VoxelBody.PARTS * 3];
		float[] ez = new float[VoxelBody.PARTS * 3];
		float[] nx = new float[VoxelBody.PARTS * 3];
		float[] ny = new float[VoxelBody.PARTS * 3];
		float[] nz = new float[VoxelBody.PARTS * 3];
		Vector3f t = new Vector3f();
		Matrix4f m = new Matrix4f();
		Matrix3f n = new Matrix3f();
		for (int p = 0; p < VoxelBody.PARTS; p++) {
			int b = p * 3;
			// Pose times part matrix. Transforming pixel-long axes gives the world step per pixel
			// along each part axis, and the origin gives the part's world origin.
			m.set(pose.pose()).mul(parts[p]);
			// Normals use the pose normal matrix times the part's upper 3x3. They are normalized
			// afterwards so that scaled parts don't stretch the lighting normals.
			n.set(pose.normal()).mul(new Matrix3f(parts[p]));
			m.transformPosition(0f, 0f, 0f, t);
			o[b] = t.x; o[b+1] = t.y; o[b+2] = t.z;
			m.transformDirection(PX, 0f, 0f, t); ex[b] = t.x; ex[b+1] = t.y; ex[b+2] = t.z;
			m.transformDirection(0f, PX, 0f, t); ey[b] = t.x; ey[b+1] = t.y; ey[b+2] = t.z;
			m.transformDirection(0f, 0f, PX, t); ez[b] = t.x; ez[b+1] = t.y; ez[b+2] = t.z;
			n.transform(1f, 0f, 0f, t).normalize(); nx[b] = t.x; nx[b+1] = t.y; nx[b+2] = t.z;
			n.transform(0f, 1f, 0f, t).normalize(); ny[b] = t.x; ny[b+1] = t.y; ny[b+2] = t.z;
			n.transform(0f, 0f, 1f, t).normalize(); nz[b] = t.x; nz[b+1] = t.y; nz[b+2] = t.z;
		}
		// Each voxel shrinks with fill and is jittered more the smaller it gets.
		for (int i = 0; i < vb.count; i++) {
			int p = vb.part[i];
			if (!shown[p]) continue;
			// Overlay voxels use their own centre and cell size.
			boolean ov = look.armored[i] || look.outer[i] && over[p];
			float cx;
			float cy;
			float cz;
			float sx;
			float sy;
			float sz;
			if (ov) {
				cx = vb.ovCenter[i * 3];
				cy = vb.ovCenter[i * 3 + 1];
				cz = vb.ovCenter[i * 3 + 2];
				// Overlay cells have their own size per axis, so each half extent is cell*fill/2
				// in pixels.
				sx = vb.ovCell[i * 3] * fill * 0.5f;
				sy = vb.ovCell[i * 3 + 1] * fill * 0.5f;
				sz = vb.ovCell[i * 3 + 2] * fill * 0.5f;
			} else {
				cx = vb.baseCenter[i * 3];
				cy = vb.baseCenter[i * 3 + 1];
				cz = vb.baseCenter[i * 3 + 2];
				// Base voxels are one-pixel cells, so fill 1 makes neighbouring cubes touch.
				sx = sy = sz = fill * 0.5f;
			}
			// Jitter grows as cubes shrink. Fill 1 gives j = 0, and fill 0.5 gives j = 0.2 pixel,
			// scaled by (rnd-0.5) from slots 3 to 5.
			float j = (1f - fill) * 0.4f;
			cx += (vb.rnd[i * 6 + 3] - 0.5f) * j;
			cy += (vb.rnd[i * 6 + 4] - 0.5f) * j;
			cz += (vb.rnd[i * 6 + 5] - 0.5f) * j;
			int b = p * 3;
			// World centre is the part origin plus each pixel-sized axis times the voxel's pixel
			// coordinate.
			float wx = o[b] + ex[b] * cx + ey[b] * cy + ez[b] * cz;
			float wy = o[b + 1] + ex[b + 1] * cx + ey[b + 1] * cy + ez[b + 1] * cz;
			float wz = o[b + 2] + ex[b + 2] * cx + ey[b + 2] * cy + ez[b + 2] * cz;
			// Half extents are the axis vectors times the half sizes. Colours come from `col` when
			// the part shows its overlay, else from `colBase`, at offset i*6 with per-face
			// colouring.
			CubeDraw.cube(vc, wx, wy, wz,
					ex[b] * sx, ex[b + 1] * sx, ex[b + 2] * sx,
					ey[b] * sy, ey[b + 1] * sy, ey[b + 2] * sy,
					ez[b] * sz, ez[b + 1] * sz, ez[b + 2] * sz,
					nx[b], nx[b + 1], nx[b + 2],
					ny[b], ny[b + 1], ny[b + 2],
					nz[b], nz[b + 1], nz[b + 2],
					over[p] ? look.col : look.colBase,
					i * 6, true,
					vb.shade[i], alpha, overlay, light);
		}
	}

	// State of the cube swarm morphing from one shape to another.
	public static final class Swarm {
		SkinCubes look;
		Forms.Shape from;
		Forms.Shape to;
		/**
		 * Progress of the morph. At 1 or above every voxel sits in `to`.
		 */
		float t;
		Flight flight = Flight.BOAT;
		// Posed part matrices of the person, or null.
		Matrix4f[] human;
		/**
		 * Per part, whether overlay colours and outer voxels are used. Defaults to all six parts
		 * on.
		 */
		boolean[] over = {true, true, true, true, true, true};
		// Upward pull on the body's voxels, stronger for lower ones.
		float stretch;
		/**
		 * Posed vehicles for the two sides, chosen between by `Ctx.vehicle`.
		 */
		VShape vFrom;
		VShape vTo;
		// Where the pile lies and how it is turned.
		final Vector3f pile = new Vector3f();
		float pileYaw;
		// Block target: per-voxel cell layout, colours and origin.
		BlockForm blockForm;
		int[] blockColors;
		final Vector3f block = new Vector3f();
		// Packed light used for the swarm.
		int light;
		// Cube size factor.
		float fill;
	}

	/**
	 * One end of a voxel's flight: where and how large it is there, and which colour array and
	 * offset it draws from.
	 */
	private static final class Place {
		final Vector3f pos = new Vector3f();
		final Quaternionf rot = new Quaternionf();
		float half;
		int[] colors;
		int at;
		boolean perFace;
		// Shade multiplier for this cube.
		float shade;
		// Full-bright light for glowing vehicle parts, 0 otherwise.
		int light;
	}

	/**
	 * Largest extra random delay per voxel. It is also subtracted from the travel span, so a voxel
	 * with delay at most spread+`JITTER` still reaches k = 1 by t = 1.
	 */
	private static final float JITTER = 0.06f;
	private static final float TRAIL = 1.4f;
	/**
	 * Outer and inner radii of the pile's ring.
	 */
	private static final float PILE_R = 1.5f;
	private static final float PILE_R0 = 0.38f;

	// Draws every voxel in its current place, flying between the two shapes while t < 1.
	static void swarm(VertexConsumer vc, PoseStack.Pose pose, Swarm s) {
		VoxelBody vb = s.look.body;
		// Flight happens only when the shapes differ and t is below 1. Otherwise every voxel is
		// drawn at rest in `to` once t reaches 1, or in `from` before that.
		boolean flying = s.from != s.to && s.t < 1f;
		Forms.Shape still = s.t >= 1f ? s.to : s.from;
		Ctx cx = new Ctx(s);
		Vector3f mid = new Vector3f();
		if (flying) {
			// The burst centre is needed only while flying. It stays at the origin if `centre`
			// leaves it untouched.
			cx.centre(s.from, mid);
		}
		Matrix4f m = pose.pose();
		Matrix3f nm = pose.normal();
		Place a = new Place();
		Place b = new Place();
		Vector3f c = new Vector3f();
		Vector3f pos = new Vector3f();
		Vector3f tmp = new Vector3f();
		Vector3f ha = new Vector3f();
		Vector3f hb = new Vector3f();
		Vector3f hd = new Vector3f();
		Vector3f na = new Vector3f();
		Vector3f nb = new Vector3f();
		Vector3f nd = new Vector3f();
		Quaternionf q = new Quaternionf();
		Quaternionf spin = new Quaternionf();
		for (int i = 0; i < vb.count; i++) {
			float half;
			Place shown;
			if (!flying) {
				if (!cx.place(still, i, a)) continue;
				pos.set(a.pos);
				q.set(a.rot);
				half = a.half;
				shown = a;
			} else {
				boolean hasA = cx.place(s.from, i, a);
				boolean hasB = cx.place(s.to, i, b);
				// Voxels in neither shape are skipped.
				if (!hasA && !hasB) continue;
				// A voxel missing on one side grows from, or shrinks into, the other side's place.
				if (!hasA) {
					a.pos.set(b.pos);
					a.rot.set(b.rot);
					// Half size 0 makes the voxel grow in place at the target spot, and the copy
					// below shrinks it away in place.
					a.half = 0f;
					a.colors = b.colors;
					a.at = b.at;
					a.perFace = b.perFace;
					a.shade = b.shade;
					a.light = b.light;
				}
				if (!hasB) {
					b.pos.set(a.pos);
					b.rot.set(a.rot);
					b.half = 0f;
					b.colors = a.colors;
					b.at = a.at;
					b.perFace = a.perFace;
					b.shade = a.shade;
					b.light = a.light;
				}
				Flight fl = s.flight;
				// Lower voxels leave later; each gets a little random delay on top.
				float travel = 1f - fl.spread() - JITTER;
				float delay = fl.spread() * (1f - vb.height[i]) + JITTER * vb.rnd[i * 6];
				float k = Mth.clamp((s.t - delay) / travel, 0f, 1f);
				// Cubic ease in-out.
				float e = k < 0.5f ? 4f * k * k * k : 1f - (float) Math.pow(-2f * k + 2f, 3.0) / 2f;
				// Burst outward from the source shape's centre along a quadratic arc.
				float ox = a.pos.x - mid.x;
				float oz = a.pos.z - mid.z;
				float len = (float) Math.sqrt(ox * ox + oz * oz);
				// A voxel right at the centre has no outward direction, so one is drawn from rnd
				// slot 1.
				if (len < 0.0001f) {
					float ang = vb.rnd[i * 6 + 1] * Mth.TWO_PI;
					ox = Mth.cos(ang);
					oz = Mth.sin(ang);
				} else {
					ox /= len;
					oz /= len;
				}
				// Slot 1 also sets burst distance, and slot 2 sets both lift and tumble speed.
				float burst = fl.burst0() + (fl.burst1() - fl.burst0()) * vb.rnd[i * 6 + 1];
				float lift = fl.lift0() + (fl.lift1() - fl.lift0()) * vb.rnd[i * 6 + 2];
				// The control point is the midpoint of the two places, pushed out horizontally by
				// `burst` and raised by `lift`.
				c.set((a.pos.x + b.pos.x) * 0.5f + ox * burst, (a.pos.y + b.pos.y) * 0.5f + lift,
						(a.pos.z + b.pos.z) * 0.5f + oz * burst);
				float u = 1f - e;
				// Quadratic Bezier: e = 0 gives `a`, e = 1 gives `b`, and e = 0.5 gives a quarter
				// of `a`, half of c and a quarter of `b`.
				pos.set(a.pos.x * u * u + 2f * u * e * c.x + b.pos.x * e * e,
						a.pos.y * u * u + 2f * u * e * c.y + b.pos.y * e * e,
						a.pos.z * u * u + 2f * u * e * c.z + b.pos.z * e * e);
				a.rot.slerp(b.rot, e, q);
				// Tumble about a per-voxel axis, strongest mid-flight.
				float ax = vb.rnd[i * 6 + 3] - 0.5f;
				float ay = vb.rnd[i * 6 + 4] - 0.5f;
				float az = vb.rnd[i * 6 + 5] - 0.5f;
				float al = (float) Math.sqrt(ax * ax + ay * ay + az * az);
				if (al > 0.001f) {
					// The tumble angle runs from 0.8π to 2.4π times sin(πe). It is zero at both
					// ends, so start and end rotations stay exact.
					float turn = (0.8f + 1.6f * vb.rnd[i * 6 + 2]) * Mth.PI * Mth.sin(Mth.PI * e);
					q.mul(spin.rotationAxis(turn, ax / al, ay / al, az / al));
				}
				// Size is blended, then swells by up to 28% at e = 0.5.
				half = (a.half + (b.half - a.half) * e) * (1f + 0.28f * Mth.sin(Mth.PI * e));
				// Block colours only show while the voxel sits in the block.
				if (s.to == Forms.Shape.BLOCK) {
					// Heading into the block, colours switch only on arrival (k = 1). Leaving it,
					// they switch as soon as k > 0.
					shown = k >= 1f ? b : a;
				} else if (s.from == Forms.Shape.BLOCK) {
					shown = k <= 0f ? a : b;
				} else {
					shown = e < 0.5f ? a : b;
				}
			}
			// Cubes of zero size are never emitted.
			if (half <= 1e-5f) continue;
			// `c` is reused here as the world centre.
			m.transformPosition(pos.x, pos.y, pos.z, c);
			// Each local axis, scaled by half and rotated by q, is taken to world by the pose.
			// Unscaled axes go through the normal matrix for lighting.
			q.transform(half, 0f, 0f, tmp);
			m.transformDirection(tmp, ha);
			q.transform(0f, half, 0f, tmp);
			m.transformDirection(tmp, hb);
			q.transform(0f, 0f, half, tmp);
			m.transformDirection(tmp, hd);
			q.transform(1f, 0f, 0f, tmp);
			nm.transform(tmp, na).normalize();
			q.transform(0f, 1f, 0f, tmp);
			nm.transform(tmp, nb).normalize();
			q.transform(0f, 0f, 1f, tmp);
			nm.transform(tmp, nd).normalize();
			CubeDraw.cube(vc, c.x, c.y, c.z,
					ha.x, ha.y, ha.z,
					hb.x, hb.y, hb.z,
					hd.x, hd.y, hd.z,
					na.x, na.y, na.z,
					nb.x, nb.y, nb.z,
					nd.x, nd.y, nd.z,
					shown.colors, shown.at, shown.perFace,
					shown.shade, 255, OverlayTexture.NO_OVERLAY, shown.light != 0 ? shown.light : s.light);
		}
	}

	/**
	 * Per-call cache for `swarm`: part rotations and scales are read from the matrices once rather
	 * than per voxel.
	 */
	private static final class Ctx {
		final Swarm s;
		final VoxelBody vb;
		// Rotation and scale of each posed body part.
		final Quaternionf[] partRot = new Quaternionf[VoxelBody.PARTS];
		final float[] partScale = new float[VoxelBody.PARTS];
		final Quaternionf pileRot;
		final Vector3f tmp = new Vector3f();
		final float bodyScale;

		Ctx(Swarm s) {
			this.s = s;
			this.vb = s.look.body;
			Vector3f col = new Vector3f();
			// Default cube scale when no person is posed.
			float scale = 0.9375f * PX;
			if (s.human != null) {
				for (int p = 0; p < VoxelBody.PARTS; p++) {
					partRot[p] = s.human[p].getNormalizedRotation(new Quaternionf());
					// Part scale is the length of the matrix's first column, i.e. its x scale.
					partScale[p] = s.human[p].getColumn(0, col).length();
				}
				// Pile cubes are sized from part 1's scale, or 0.9375 pixel when no person is
				// posed.
				scale = partScale[1] * PX;
			}
			this.bodyScale = scale;
			this.pileRot = new Quaternionf().rotationY(s.pileYaw);
		}

		// Centre of a shape, the point voxels burst away from.
		void centre(Forms.Shape shape, Vector3f out) {
			switch (shape) {
				case BODY -> {
					// Without a person, `out` is left as it was.
					if (s.human != null) {
						s.human[1].transformPosition(0, 0.375f, 0, out);
					}
				}
				case BOAT, CAR, MINIVAN, BIKE, KITE -> {
					VShape v = vehicle(shape);
					if (v != null) {
						// The burst point sits 5 units up the vehicle's first frame.
						v.frames[0].transformPosition(0, 5f, 0, out);
					}
				}
				case PILE -> out.set(s.pile).add(0, 0.10f, 0);
				case BLOCK -> out.set(s.block).add(0.5f, 0.5f, 0.5f);
				default -> {
				}
			}
		}

		// Places voxel i in the given shape; false if it is absent there.
		boolean place(Forms.Shape shape, int i, Place out) {
			int part = vb.part[i];
			boolean ov = s.look.armored[i] || s.look.outer[i] && s.over[part];
			out.shade = vb.shade[i];

			// The `Place` is reused between voxels, so light is reset before any case can set it.
			out.light = 0;
			switch (shape) {
				case BODY -> {
					if (s.human == null) return false;
					float lx;
					float ly;
					float lz;
					float cell;
					if (ov) {
						lx = vb.ovCenter[i * 3];
						ly = vb.ovCenter[i * 3 + 1];
						lz = vb.ovCenter[i * 3 + 2];
						// One half size serves all three axes here, so overlay cells use the mean
						// of their three sizes.
						cell = (vb.ovCell[i * 3] + vb.ovCell[i * 3 + 1] + vb.ovCell[i * 3 + 2]) / 3f;
					} else {
						lx = vb.baseCenter[i * 3];
						ly = vb.baseCenter[i * 3 + 1];
						lz = vb.baseCenter[i * 3 + 2];
						cell = 1f;
					}
					s.human[part].transformPosition(lx * PX, ly * PX, lz * PX, out.pos);
					// While stretching, lower voxels are pulled up further and spread sideways.
					if (s.stretch > 0f) {
						// Height 1 gets no lag. Height 0 gets 0.55 plus 0.9*rnd, so with rnd 0.5
						// and stretch 1 it rises 1.4, with sideways drift from slots 3 and 5.
						float lag = (float) Math.pow(1f - vb.height[i], 1.2f) * (0.55f + 0.9f * vb.rnd[i*6 + 1]);
						out.pos.add((vb.rnd[i*6 + 3] - 0.5f) * 0.22f * s.stretch, 1.4f * s.stretch * lag, (vb.rnd[i*6 + 5] - 0.5f) * 0.22f * s.stretch);
					}
					out.rot.set(partRot[part]);
					// Half size is part scale × cell × fill × half a pixel.
					out.half = partScale[part] * cell * s.fill * 0.5f * PX;
					out.colors = s.over[part] ? s.look.col : s.look.colBase;
					out.at = i * 6;
					out.perFace = true;
				}
				case BOAT, CAR, MINIVAN, BIKE, KITE -> {
					VShape v = vehicle(shape);
					if (v == null) return false;
					return placeVehicle(v, i, part, ov, out);
				}
				case PILE -> {
					float half = bodyScale * s.fill * 0.5f;
					if (part == VoxelBody.HEAD) {
						// The head stays whole, turned with the pile and set on top of it.
						float hx = vb.baseCenter[i * 3];
						// The head's y is shifted by 4 pixels and negated before turning with the
						// pile, then raised by 4*`bodyScale` plus 0.01.
						float hy = -(vb.baseCenter[i * 3 + 1] + 4f);
						float hz = vb.baseCenter[i * 3 + 2];
						pileRot.transform(hx * bodyScale, hy * bodyScale, hz * bodyScale, out.pos);
						out.pos.add(s.pile).add(0, 4f * bodyScale + 0.01f, 0);
						out.rot.set(pileRot);
					} else {
						// The rest scatter over a ring, mounded toward the middle.
						float ang = vb.rnd[i*6 + 1] * Mth.TWO_PI + i * 2.39996f; // the golden angle
						// The square root of rnd pushes radii outward, evening out density over
						// the ring's area.
						float r = PILE_R0 + (PILE_R - PILE_R0) * (float) Math.sqrt(vb.rnd[i*6 + 2]);
						// The mound is tallest, up to 0.22*rnd, at the inner radius and fades to
						// zero at `PILE_R`.
						float mound = 0.22f * (float) Math.pow(1f - (r - PILE_R0) / (PILE_R - PILE_R0), 1.5f) * vb.rnd[i*6 + 3];
						// Lifting by half sets the cube's base on the pile plane, plus 0.005.
						out.pos.set(s.pile).add(Mth.cos(ang) * r, half + mound + 0.005f, Mth.sin(ang) * r);
						out.rot.rotationY(vb.rnd[i*6 + 4] * Mth.TWO_PI);
					}
					out.half = half;
					// Pile cubes draw one colour per voxel, indexed by i.
					out.colors = s.over[part] ? s.look.one : s.look.oneBase;
					out.at = i;
					out.perFace = false;
				}
				case BLOCK -> {
					BlockForm bf = s.blockForm;
					if (bf == null) return false;
					int cell = bf.cell[i];
					// A negative cell means the voxel has no place in the block.
					if (cell < 0) return false;
					out.pos.set(s.block).add(bf.centre[cell * 3], bf.centre[cell * 3 + 1], bf.centre[cell * 3 + 2]);
					out.rot.identity();
					out.half = 0.03266667f;
					out.colors = s.blockColors;
					// Block colours are indexed by cell, not voxel.
					out.at = cell;
					out.perFace = false;
					// Slight per-cube shade variation.
					out.shade = 0.94f + 0.06f * vb.rnd[i * 6 + 4];
				}
				default -> {
					return false;
				}
			}
			return true;
		}

		// The vehicle posed for this shape, preferring the side it appears on.
		VShape vehicle(Forms.Shape shape) {
			if (s.vTo != null && s.to == shape) return s.vTo;
			if (s.vFrom != null && s.from == shape) return s.vFrom;
			// Falls back to matching `vTo` by its own shape, then to `vFrom`, which may be null.
			return s.vTo != null && s.vTo.shape == shape ? s.vTo : s.vFrom;
		}

		boolean placeVehicle(VShape v, int i, int part, boolean ov, Place out) {
			ShapeLayout l = v.layout;
			// Rider voxels follow the rider's part matrices exactly as body voxels follow the
			// person's.
			if (l.rider[i]) {
				// No rider posed.
				if (v.rider == null) return false;
				// In cockpit view the rider's head and torso are hidden.
				if (v.cockpit && (part == VoxelBody.HEAD || part == VoxelBody.BODY)) return false;
				float lx;
				float ly;
				float lz;
				float cell;
				if (ov) {
					lx = vb.ovCenter[i * 3];
					ly = vb.ovCenter[i * 3 + 1];
					lz = vb.ovCenter[i * 3 + 2];
					cell = (vb.ovCell[i * 3] + vb.ovCell[i * 3 + 1] + vb.ovCell[i * 3 + 2]) / 3f;
				} else {
					lx = vb.baseCenter[i * 3];
					ly = vb.baseCenter[i * 3 + 1];
					lz = vb.baseCenter[i * 3 + 2];
					cell = 1f;
				}
				v.rider[part].transformPosition(lx * PX, ly * PX, lz * PX, out.pos);
				out.rot.set(v.riderRot[part]);
				out.half = v.riderScale[part] * cell * s.fill * 0.5f * PX;
				out.colors = s.over[part] ? s.look.col : s.look.colBase;
				out.at = i * 6;
				out.perFace = true;
				return true;
			}
			// Other voxels take a layout position in one of the vehicle's frames.
			int fr = l.frame[i];
			v.frames[fr].transformPosition(l.pos[i * 3], l.pos[i * 3 + 1], l.pos[i * 3 + 2], out.pos);
			// In cockpit view, hide the kite's sail, or anything near eye height otherwise.
			if (v.cockpit && (v.shape == Forms.Shape.KITE ? fr == KiteLayout.SAIL : out.pos.y > v.eye.y - 0.25f)) return false;
			out.rot.set(v.rots[fr]);
			// Hidden voxels get size 0, which makes the method return false below.
			out.half = l.hidden[i] ? 0f : l.size[i] * l.fit(i, s.fill) * 0.5f * PX;
			out.colors = v.colors;
			out.at = i;
			out.perFace = false;
			// Glowing paint is drawn full-bright.
			if (ShapeLayout.glows(l.paint[i], v.brake)) out.light = LightTexture.FULL_BRIGHT;
			return out.half > 0f;
		}
	}

	// Boat orientation with a slow rocking motion and a small vertical bob.
	static void boatPose(float yawDegrees, float bubbleAngle, double time, Quaternionf out, Vector3f originOffset) {
		// Time is wrapped to keep float precision in the sine inputs over long sessions.
		float tt = (float) (time % 100000d);
		float roll = 1.6f * Mth.sin(tt * 0.08f + 1f) * Mth.DEG_TO_RAD;
		float pitch = 1.1f * Mth.sin(tt * 0.11f) * Mth.DEG_TO_RAD;
		// Yaw comes first, then the optional bubble tilt, then pitch and roll, each in the frame
		// of the previous rotations.
		out.rotationY(-yawDegrees * Mth.DEG_TO_RAD);
		if (bubbleAngle != 0f) out.mul(new Quaternionf().rotationAxis(bubbleAngle * Mth.DEG_TO_RAD, 1f, 0f, 1f));
		out.rotateX(pitch).rotateZ(roll);
		// The bob of up to 0.012 is added to the caller's vector in place.
		originOffset.add(0f, 0.012f * Mth.sin(tt * 0.13f), 0f);
	}

	// Oar orientation from the rowing time; the right oar is mirrored.
	static void oar(float rowTime, boolean right, Quaternionf out) {
		// f1 and f2 range from 0 to 1, with f2 one radian ahead in phase. Dip runs from 60° to 15°
		// and sweep from -45° to 45°.
		float f1 = (Mth.sin(-rowTime) + 1f) / 2f;
		float f2 = (Mth.sin(-rowTime + 1f) + 1f) / 2f;
		float dip = Mth.lerp(f1, 60f, 15f) * Mth.DEG_TO_RAD;
		float sweep = Mth.lerp(f2, -45f, 45f) * Mth.DEG_TO_RAD;
		float side = right ? -1f : 1f;
		Vector3f u = new Vector3f(
				side * Mth.cos(dip) * Mth.cos(sweep),
				-Mth.sin(dip),
				Mth.cos(dip) * Mth.sin(sweep)).normalize();
		// w is z with its part along u removed, so it is perpendicular to u, and v = w × u
		// completes the frame.
		Vector3f w = new Vector3f(0f, 0f, 1f).sub(new Vector3f(u).mul(u.z)).normalize();
		Vector3f v = new Vector3f(w).cross(u).normalize();
		// u, v and w become the matrix columns, so the local x axis points along u.
		Matrix3f basis = new Matrix3f(u, v, w);
		out.setFromNormalized(basis);
	}
}
