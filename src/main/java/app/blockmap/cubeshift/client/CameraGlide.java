/*
 * Smooths the camera out of a vehicle shape. On each frame apply watches for the local player going
 * from riding a vehicle shape to not riding one, then blends from the last shown camera position to
 * the real one over TICKS, holding still for the first HOLD fraction.
 */
package app.blockmap.cubeshift.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.phys.Vec3;

/**
 * After the local player leaves a vehicle shape, glides the camera from where it was last shown
 * to the player's position.
 */
public final class CameraGlide {
    private CameraGlide() {}

    /** Length of the glide, in ticks. */
    static final float TICKS = 22f;
    /** Fraction of the glide the camera holds still before easing. */
    static final float HOLD = 0.2f;
    /** Squared distance beyond which the glide is dropped. */
    private static final double MAX_SQR = 96.0;

    /** Last position returned; {@code null} when not tracking. */
    private static Vec3 lastShown;
    /** Whether the player rode a vehicle shape on the last call. */
    private static boolean wasInVehicle;
    /** Glide start point and time; {@code null} when no glide runs. */
    private static Vec3 from;
    private static double start;

    /** The camera position to show for this frame. */
    public static Vec3 apply(Vec3 pos) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // With no player or level, or another camera entity, all tracking is dropped, so a glide
        // never carries over.
        if (p == null || mc.level == null || mc.getCameraEntity() != p) {
            reset();
            return pos;
        }

        boolean inVehicle = Forms.shapeOf(p.getVehicle()) != null;

        // Dismount: glide from the last shown position.
        if (wasInVehicle && !inVehicle && lastShown != null) {
            from = lastShown;
            start = Forms.now();
        }
        wasInVehicle = inVehicle;

        Vec3 shown = pos;
        if (from != null) {
            double t = (Forms.now() - start) / TICKS;
            // The glide ends once finished, on remounting, death or spectator mode, or when the
            // target is more than √96 ≈ 9.8 from the start.
            if (!(t >= 1) && !inVehicle && !p.isDeadOrDying() && !p.isSpectator()
                    && !(from.distanceToSqr(pos) > MAX_SQR)) {
                // Smoothstep after the hold: at 11 of 22 ticks, u = (0.5 - 0.2) / 0.8 = 0.375 and
                // the blend is 0.375² × (3 - 0.75) ≈ 0.316.
                double u = Math.max(0.0, Math.min(1.0, (t - HOLD) / (1.0 - HOLD)));
                shown = from.lerp(pos, u * u * (3 - 2 * u));
            } else {
                from = null;
            }
        }

        lastShown = shown;
        return shown;
    }

    public static void reset() {
        lastShown = null;
        wasInVehicle = false;
        from = null;
    }
}
