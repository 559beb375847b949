/*
 * Maps a body's cubes onto the surface cells of a 15×15×15 cube and colours those cells from a
 * block's face textures. The constructor lists every surface cell with its centre, the face it
 * lies on and its uv on that face. It then assigns cubes to cells ring by ring down from the top,
 * matching cubes and cells by angle around the vertical axis. colors() rebuilds the six 16×16 face
 * images for a block state from its baked quads and reads one pixel per cell. Forms are kept per
 * wide/slim body, and sprite pixels are cached by sprite name until reset().
 */
package app.blockmap.cubeshift.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.color.block.BlockTintSource;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.block.dispatch.BlockStateModelPart;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A hollow block shell of G&times;G&times;G cells that the body's cubes are
 * mapped onto, painted from the block's baked face textures sampled on
 * Minecraft's 16&times;16 sprite layout.
 */
public final class BlockForm {

    /**
     * With G = 15 the shell has 15³ − 13³ = 1178 surface cells.
     */
    public static final int G = 15;

    public final VoxelBody body;
    /** Shell cell per body cube, or -1 when the cube has none. */
    public final int[] cell;
    /**
     * Three floats per cell: the cell centre in the unit cube, each coordinate between 0.5/G and
     * (G−0.5)/G.
     */
    public final float[] centre;
    /**
     * The Direction ordinal of the face the cell belongs to, which is also its index into the
     * faces() array.
     */
    public final byte[] side;
    /**
     * Two floats per cell giving u and v on its face, each in 0..1, read by colors().
     */
    public final float[] faceUV;

    final int cells;

    private static BlockForm wide, slim;

    /**
     * The form is rebuilt only when a different VoxelBody instance arrives. reset() also clears
     * the sprite cache.
     */
    public static BlockForm get(VoxelBody body) {
        if (body.slim) {
            if (slim == null || slim.body != body)
                slim = new BlockForm(body);
            return slim;
        }
        if (wide == null || wide.body != body)
            wide = new BlockForm(body);
        return wide;
    }

    public static void reset() {
        wide = null;
        slim = null;
        TEXTURES.clear();
    }

    private BlockForm(VoxelBody body) {
        this.body = body;
        List<float[]> pos = new ArrayList<>();
        List<Cell> order = new ArrayList<>();
        List<Byte> sides = new ArrayList<>();
        List<float[]> uvs = new ArrayList<>();
        // The centre index, 7 for G = 15, used as the axis when measuring cell angles.
        float c = (G - 1) * 0.5f;
        // The top first, so a band that runs out takes the lid before the skirt.
        for (int y = G - 1; y >= 0; y--)
            for (int x = 0; x < G; x++)
                for (int z = 0; z < G; z++) {
                    // Interior cells are skipped, so only the hollow shell is listed.
                    boolean edge = x == 0 || z == 0 || y == 0 || x == G - 1 || z == G - 1 || y == G - 1;
                    if (!edge)
                        continue;

                    float fx = (x + 0.5f) / G, fy = (y + 0.5f) / G, fz = (z + 0.5f) / G;
                    Direction d;
                    float u, v;
                    // The branch order decides who owns shared cells: top and bottom take their
                    // whole layers, north and south come next, and west and east get what is left.
                    if (y == G - 1) {
                        d = Direction.UP;
                        u = fx;
                        v = fz;
                    } else if (y == 0) {
                        d = Direction.DOWN;
                        u = fx;
                        v = 1f - fz;
                    } else if (z == 0) {
                        d = Direction.NORTH;
                        // North and east mirror u, so that a texture read from outside runs left
                        // to right on every side. Side faces use 1−fy so row 0 of the texture sits
                        // at the block's top.
                        u = 1f - fx;
                        v = 1f - fy;
                    } else if (z == G - 1) {
                        d = Direction.SOUTH;
                        u = fx;
                        v = 1f - fy;
                    } else if (x == 0) {
                        d = Direction.WEST;
                        u = fz;
                        v = 1f - fy;
                    } else {
                        d = Direction.EAST;
                        u = 1f - fz;
                        v = 1f - fy;
                    }
                    // Ring 0 is the top layer and ring G−1 the bottom. The angle is measured
                    // around the vertical axis and is 0 toward z = 0 along x = c.
                    order.add(new Cell(pos.size(), (G - 1) - y, (float) Math.atan2(x - c, -(z - c))));
                    pos.add(new float[] { fx, fy, fz });
                    sides.add((byte) d.ordinal());
                    uvs.add(new float[] { u, v });
                }
        cells = pos.size();
        centre = new float[cells * 3];
        side = new byte[cells];
        faceUV = new float[cells * 2];
        for (int k = 0; k < cells; k++) {
            System.arraycopy(pos.get(k), 0, centre, k * 3, 3);
            side[k] = sides.get(k);
            System.arraycopy(uvs.get(k), 0, faceUV, k * 2, 2);
        }

        cell = new int[body.count];
        Arrays.fill(cell, -1);
        List<Integer> cubes = new ArrayList<>();
        for (int i = 0; i < body.count; i++)
            cubes.add(i);
        // Cubes with the smallest height values fill ring 0, the top layer, first.
        cubes.sort(Comparator.comparingDouble(i -> body.height[i]));
        order.sort(Comparator.comparingInt(Cell::ring));
        // Each pass takes one ring of cells (a..b) and the next band of cubes, as many as the ring
        // has cells or as many as are left. It stops when cells or cubes run out.
        for (int a = 0, r = 0; a < order.size() && r < cubes.size();) {
            int b = a;
            while (b < order.size() && order.get(b).ring() == order.get(a).ring())
                b++;
            int take = Math.min(b - a, cubes.size() - r);
            List<Integer> band = new ArrayList<>(cubes.subList(r, r + take));
            band.sort(Comparator.comparingDouble(i -> body.angle[i]));
            List<Cell> ring = new ArrayList<>(order.subList(a, b));
            ring.sort(Comparator.comparingDouble(Cell::angle));
            for (int k = 0; k < take; k++)
                cell[band.get(k)] = ring.get(k * ring.size() / take).index();
            a = b;
            r += take;
        }
    }

    /** The held block's default state when it is a full-cube model block, else null. */
    public static @Nullable BlockState heldBlock(ItemStack stack, Level level, BlockPos at) {
        // A block counts only when it is a BlockItem, not air, drawn as a model and with a
        // full-cube collision shape at the given position.
        if (!(stack.getItem() instanceof BlockItem item))
            return null;
        BlockState state = item.getBlock().defaultBlockState();
        if (state.isAir() || state.getRenderShape() != RenderShape.MODEL)
            return null;
        return state.isCollisionShapeFullBlock(level, at) ? state : null;
    }

    /** One argb per shell cell, sampled from its face at the cell's own spot. */
    public int[] colors(BlockState state, Level level, BlockPos pos) {
        int[][] faces = faces(state, level, pos);
        int[] out = new int[cells];
        for (int k = 0; k < cells; k++) {
            int[] face = faces[side[k]];
            // u times 16 picks the texel. The cell at x=7 has fx=0.5, giving texel 8. Clamping to
            // 15 keeps u=1 inside the 16-wide row.
            int tx = Math.min(15, (int) (faceUV[k * 2] * 16f));
            int ty = Math.min(15, (int) (faceUV[k * 2 + 1] * 16f));
            out[k] = face[ty * 16 + tx];
        }
        return out;
    }

    /** The six 16x16 faces of the state, built from its baked quads. */
    private static int[][] faces(BlockState state, Level level, BlockPos pos) {
        Minecraft mc = Minecraft.getInstance();
        // Texels no quad covers stay 0, transparent black.
        int[][] out = new int[6][16 * 16];
        try {
            BlockStateModel model = mc.getModelManager().getBlockStateModelSet().get(state);
            List<BlockStateModelPart> parts = new ArrayList<>();
            // A fixed seed makes collectParts pick the same random model variant on every call.
            model.collectParts(RandomSource.create(42L), parts);
            for (Direction d : Direction.values()) {
                List<BakedQuad> quads = new ArrayList<>();
                for (BlockStateModelPart part : parts) {
                    quads.addAll(part.getQuads(d));
                    // Quads not tied to a cull side are added to the face their own direction
                    // points to.
                    for (BakedQuad q : part.getQuads(null))
                        if (q.direction() == d)
                            quads.add(q);
                }
                for (BakedQuad q : quads) {
                    int[] tex = sprite(q.materialInfo().sprite());
                    if (tex == null)
                        continue;
                    int tint = q.materialInfo().isTinted()
                            ? tint(mc, state, level, pos, q.materialInfo().tintIndex()) : -1;
                    for (int t = 0; t < 256; t++) {
                        int px = tex[t];
                        // Only texels with alpha of 128 or more are copied. A later quad
                        // overwrites an earlier one on the same face.
                        if ((px >>> 24) < 128)
                            continue;
                        // Each quad's sprite is laid over the whole 16×16 face, whatever area the
                        // quad itself covers.
                        out[d.ordinal()][t] = tint == -1 ? px : 0xFF000000 | (ARGB.multiply(px, tint) & 0xFFFFFF);
                    }
                }
            }
        } catch (RuntimeException ignored) {
            // A block whose model fails gets a plain grey stand-in.
            for (int[] f : out)
                Arrays.fill(f, 0xFF808080);
        }
        // After a model failure, every face is a uniform 0xFF808080 grey, replacing any texels
        // already drawn.
        return out;
    }

    private static int tint(Minecraft mc, BlockState state, Level level, BlockPos pos, int index) {
        try {
            // A tint of −1 means no tint. It is also opaque white, so multiplying by it would
            // leave the texel unchanged anyway.
            BlockTintSource source = mc.getBlockColors().getTintSource(state, index);
            if (source == null)
                return -1;
            // Uses the in-world colour when the level can answer tint queries, otherwise the
            // state's plain colour.
            return level instanceof BlockAndTintGetter getter
                    ? source.colorInWorld(state, getter, pos) : source.color(state);
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static final Map<Identifier, int[]> TEXTURES = new HashMap<>();

    private static int @Nullable [] sprite(TextureAtlasSprite sprite) {
        Identifier name = sprite.contents().name();
        if (TEXTURES.containsKey(name))
            return TEXTURES.get(name);
        int[] px = null;
        // Sprite names map to texture files, so a name with path p becomes textures/p.png in the
        // same namespace.
        Identifier file = name.withPath(p -> "textures/" + p + ".png");
        try {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(file);
            if (res.isPresent())
                try (InputStream in = res.get().open(); NativeImage img = NativeImage.read(in)) {
                    // The first animation frame, nearest-sampled square.
                    int w = img.getWidth(), h = w;
                    // The top w×w square is read, so a texture stacked vertically with several
                    // frames gives only its first frame.
                    px = new int[16 * 16];
                    // Nearest sampling: a 32-wide texture reads source column x*2, so x=5 reads
                    // column 10.
                    for (int y = 0; y < 16; y++)
                        for (int x = 0; x < 16; x++)
                            px[y * 16 + x] = img.getPixel(x * w / 16, y * h / 16);
                }
        } catch (Exception e) {
            // Missing or unreadable files cache as null, and quads using them are skipped in
            // faces().
            px = null;
        }
        TEXTURES.put(name, px);
        return px;
    }

    /**
     * index points into the centre, side and faceUV arrays. ring is the distance in layers from
     * the top. angle is used to order cells within one ring.
     */
    private record Cell(int index, int ring, float angle) {
    }
}
