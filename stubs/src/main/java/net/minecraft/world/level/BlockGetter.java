// Stand-in for Minecraft's BlockGetter: reads blocks and fluids, casts rays, finds floors.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /**
     * The nearest block collider the ray from..to enters (fluids are not colliders); a ray
     * starting inside one hits at its start. A miss reports the end point.
     */
    default BlockHitResult clip(ClipContext c) {
        Vec3 from = c.getFrom(), d = c.getTo().subtract(from);
        double best = Double.MAX_VALUE;
        for (int x = Mth.floor(Math.min(from.x, c.getTo().x)); x <= Mth.floor(Math.max(from.x, c.getTo().x)); x++)
            for (int y = Mth.floor(Math.min(from.y, c.getTo().y)); y <= Mth.floor(Math.max(from.y, c.getTo().y)); y++)
                for (int z = Mth.floor(Math.min(from.z, c.getTo().z)); z <= Mth.floor(Math.max(from.z, c.getTo().z)); z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    AABB b = getBlockState(p).getCollisionShape(this, p).bounds(x, y, z);
                    if (b == null) continue;
                    // Slab test: the ray is inside the box between the largest entry and smallest exit.
                    double[] lo = {b.minX, b.minY, b.minZ}, hi = {b.maxX, b.maxY, b.maxZ};
                    double[] o = {from.x, from.y, from.z}, v = {d.x, d.y, d.z};
                    double tin = Double.NEGATIVE_INFINITY, tout = Double.POSITIVE_INFINITY;
                    boolean miss = false;
                    for (int a = 0; a < 3 && !miss; a++) {
                        if (Math.abs(v[a]) < 1e-12) {
                            miss = o[a] < lo[a] || o[a] > hi[a];
                            continue;
                        }
                        double t0 = (lo[a] - o[a]) / v[a], t1 = (hi[a] - o[a]) / v[a];
                        if (t0 > t1) { double t = t0; t0 = t1; t1 = t; }
                        tin = Math.max(tin, t0);
                        tout = Math.min(tout, t1);
                    }
                    if (miss || tout < Math.max(0, tin) || tin > 1) continue;
                    best = Math.min(best, Math.max(0, tin));
                }
        return best == Double.MAX_VALUE ? new BlockHitResult(c.getTo(), true) : new BlockHitResult(from.add(d.scale(best)), false);
    }

    /**
     * The height inside pos a body would stand at: the top of its own collider, else of the
     * collider below reaching into it; -infinity when there is nothing to stand on.
     */
    default double getBlockFloorHeight(BlockPos pos) {
        VoxelShape here = getBlockState(pos).getCollisionShape(this, pos);
        if (!here.isEmpty()) return here.max(Direction.Axis.Y);
        BlockPos below = pos.below();
        double top = getBlockState(below).getCollisionShape(this, below).max(Direction.Axis.Y);
        return top >= 1.0 ? top - 1.0 : Double.NEGATIVE_INFINITY;
    }
}
