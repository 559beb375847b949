// Stand-in for Minecraft's VoxelShape: a block's collision shape as one box in block space, or nothing.
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

public final class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));

    private final @Nullable AABB box;

    private VoxelShape(@Nullable AABB box) { this.box = box; }

    public static VoxelShape box(double x0, double y0, double z0, double x1, double y1, double z1) {
        return new VoxelShape(new AABB(x0, y0, z0, x1, y1, z1));
    }

    public boolean isEmpty() { return box == null; }

    /** The highest coordinate along the axis; 0 for an empty shape. */
    public double max(Direction.Axis axis) {
        if (box == null) return 0;
        return switch (axis) { case X -> box.maxX; case Y -> box.maxY; case Z -> box.maxZ; };
    }

    /** The shape's box placed at a block corner, or null when empty. */
    public @Nullable AABB bounds(int x, int y, int z) { return box == null ? null : box.move(x, y, z); }
}
