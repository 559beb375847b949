/*
 * Writes a box as six coloured quads into a VertexConsumer. cube() picks each face's centre,
 * spanning half-axes, normal and tint, and face() emits its four corners. The axes arrive as
 * vectors, so the same code draws rotated boxes. Every vertex samples UV 0.5, 0.5, so the colour
 * comes only from the tint.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Cubeshift;

import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Shared geometry for drawing a cube.
 */
final class CubeDraw {
    private CubeDraw() {}

    /** A plain white texture; the colour comes from the vertex. */
    static final Identifier WHITE = Cubeshift.id("textures/white.png");

    static RenderType renderType() {
        return RenderTypes.entityCutout(WHITE);
    }

    /**
     * Six quads of a box centred at c with half-axes a, b and d and the matching
     * normals; with perFace each face takes its own colour from colors[at..at+5].
     */
    static void cube(VertexConsumer vc,
                     float cx, float cy, float cz,
                     float ax, float ay, float az,
                     float bx, float by, float bz,
                     float dx, float dy, float dz,
                     float nax, float nay, float naz,
                     float nbx, float nby, float nbz,
                     float ndx, float ndy, float ndz,
                     int[] colors, int at, boolean perFace, float shade, int alpha,
                     int overlay, int light) {
        // Face 0 always uses colors[at]; faces 1–5 switch to at+1..at+5 only when perFace is set,
        // so a single-colour call needs just the one entry at at.
        int c0 = tint(colors[at], shade, alpha);
        int c = c0; for (int f=0; f<6; f++) {      // each face in turn, with its tint
            switch (f) {
                // Faces come in pairs along a, b and d. The negative face sits at c minus that
                // half-axis, takes the negated normal and the flipped winding, and spans the other
                // two half-axes.
                case 0 -> face(vc, cx-ax, cy-ay, cz-az, bx, by, bz, dx, dy, dz, true,  -nax, -nay, -naz, c, overlay, light);
                case 1 -> { if (perFace) c = tint(colors[at+1], shade, alpha);
                    face(vc, cx+ax, cy+ay, cz+az, bx, by, bz, dx, dy, dz, false,  nax, nay, naz, c, overlay, light); }
                case 2 -> { if (perFace) c = tint(colors[at+2], shade, alpha);
                    face(vc, cx-bx, cy-by, cz-bz, dx, dy, dz, ax, ay, az, true,   -nbx, -nby, -nbz, c, overlay, light); }
                case 3 -> { if (perFace) c = tint(colors[at+3], shade, alpha);
                    face(vc, cx+bx, cy+by, cz+bz, dx, dy, dz, ax, ay, az, false,   nbx, nby, nbz, c, overlay, light); }
                case 4 -> { if (perFace) c = tint(colors[at+4], shade, alpha);
                    face(vc, cx-dx, cy-dy, cz-dz, ax, ay, az, bx, by, bz, true,   -ndx, -ndy, -ndz, c, overlay, light); }
                case 5 -> { if (perFace) c = tint(colors[at+5], shade, alpha);
                    face(vc, cx+dx, cy+dy, cz+dz, ax, ay, az, bx, by, bz, false,   ndx, ndy, ndz, c, overlay, light); }
            }
        }
    }

    /** One quad with corners o ± p ± q; flip reverses the winding. */
    private static void face(VertexConsumer vc, float ox, float oy, float oz,
                             float px, float py, float pz, float qx, float qy, float qz,
                             boolean flip, float nx, float ny, float nz, int color, int overlay, int light) {
        // Both branches visit the same four corners; flip runs them in the opposite direction, so
        // the negative face of each pair winds the other way.
        if (!flip) {
            vc.addVertex(ox-px-qx, oy-py-qy, oz-pz-qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
            vc.addVertex(ox+px-qx, oy+py-qy, oz+pz-qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
            vc.addVertex(ox+px+qx, oy+py+qy, oz+pz+qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
            vc.addVertex(ox-px+qx, oy-py+qy, oz-pz+qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
        } else {
            vc.addVertex(ox-px-qx, oy-py-qy, oz-pz-qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
            vc.addVertex(ox-px+qx, oy-py+qy, oz-pz+qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
            vc.addVertex(ox+px+qx, oy+py+qy, oz+pz+qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
            vc.addVertex(ox+px-qx, oy+py-qy, oz+pz-qz, color, 0.5f, 0.5f, overlay, light, nx, ny, nz);
        }
    }

    /** Scale the RGB of a packed colour by shade and set its alpha. */
    private static int tint(int argb, float shade, int alpha) {
        // Example: 0xFF8040 with shade 0.5 gives r 128, g 64, b 32; a shade above 1 is capped at
        // 255 per channel, and the incoming alpha is replaced, not scaled.
        int r = Math.round(((argb >> 16) & 0xff) * shade);
        int g = Math.round(((argb >>  8) & 0xff) * shade);
        int b = Math.round(( argb        & 0xff) * shade);
        return (alpha << 24) | (Math.min(255, r) << 16) | (Math.min(255, g) << 8) | Math.min(255, b);
    }
}
