// Stand-in for Minecraft's DismountHelper: whether and where a rider can stand after leaving a vehicle.
package net.minecraft.world.entity.vehicle;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DismountHelper {
    private DismountHelper() {}

    /** A floor height inside a block that can be stood on: not missing, not a full block. */
    public static boolean isBlockFloorValid(double floor) { return !Double.isInfinite(floor) && floor < 1.0; }

    /** The body fits there in that pose. */
    public static boolean canDismountTo(Level level, Vec3 pos, LivingEntity entity, Pose pose) {
        return level.noCollision(entity, entity.getDimensions(pose).makeBoundingBox(pos.x, pos.y, pos.z));
    }

    /** The centre of pos or the block above it, on its floor, where the type's box fits; null if neither. */
    public static @Nullable Vec3 findSafeDismountLocation(EntityType<?> type, Level level, BlockPos pos, boolean ignoreBarriers) {
        for (int dy = 0; dy <= 1; dy++) {
            BlockPos p = pos.above(dy);
            double floor = level.getBlockFloorHeight(p);
            if (!isBlockFloorValid(floor)) continue;
            Vec3 spot = new Vec3(p.getX() + 0.5, p.getY() + floor, p.getZ() + 0.5);
            if (level.noCollision(null, type.getDimensions().makeBoundingBox(spot.x, spot.y, spot.z))) return spot;
        }
        return null;
    }
}
