/*
 * Holds fixed size and handling numbers for each wheeled form, one record per form, with of
 * picking the record for a Form. Cubeshift reads width, height and eye to size the entity types;
 * the remaining fields are carried for each vehicle's handling.
 */
package app.blockmap.cubeshift;

/**
 * Size and handling numbers for a land form: the collision box, eye height, wheel layout,
 * drive, steering, grip and drag values, and where the seat and camera sit.
 */
public record LandSpec(
        float width, float height, float length, float wheelbase, float track, float wheelRadius,
        float stepUp,
        float accel, float topSpeed, float reverse, float brake, float turbo, float turboAccel,
        float steerLow, float steerHigh, float grip, float driftGrip,
        float drag, float roll, float corner,
        float eye, float seatZ, float camera) {

    /**
     * Constructor arguments must follow the record component order exactly, since every value is a
     * bare float; the trailing comments name each one.
     */
    public static final LandSpec CAR = new LandSpec(
            1.8F, 1.4F,      // width, height
            3.4F,            // length
            2.1F,            // wheelbase
            1.45F,           // track
            0.36F,           // wheel radius
            1.0F,            // step-up
            0.034F, 1.35F,   // accel, top speed
            0.42F,           // reverse
            0.070F,          // brake
            1.8F, 0.05F,     // turbo, turbo accel
            34.0F,           // steer at low speed
            9.0F,            // steer at high speed
            0.80F, 0.06F,    // grip, drift grip
            0.0019F,         // drag
            0.0018F,         // roll
            0.075F,          // corner
            1.05F,           // eye
            0.15F, 6.0F);    // seat z, camera

    /**
     * Same component order as CAR, without the labels: wider and taller than the car, with lower
     * accel and top speed (0.026 and 1.2) and seat z 0.55.
     */
    public static final LandSpec MINIVAN = new LandSpec(
            2.0F, 1.8F,
            4.0F,
            2.5F,
            1.55F,
            0.38F,
            1.0F,
            0.026F, 1.2F,
            0.38F,
            0.065F,
            1.55F, 0.04F,
            32.0F,
            8.0F,
            0.75F, 0.07F,
            0.0023F,
            0.002F,
            0.062F,
            1.4F,
            0.55F, 7.0F);

    /**
     * The bike is the only spec with a zero track and a negative seat z (-0.1).
     */
    public static final LandSpec BIKE = new LandSpec(
            1.0F, 1.5F,
            2.1F,
            1.4F,
            0.0F,            // track: two wheels in line
            0.34F,
            1.0F,
            0.042F, 1.5F,
            0.30F,
            0.080F,
            2.0F, 0.06F,
            30.0F,
            7.0F,
            0.85F, 0.10F,
            0.0019F,
            0.0016F,
            0.085F,
            1.62F,
            -0.1F, 5.0F);

    public static LandSpec of(Form form) {
        // Any form without its own spec, including BODY, BOAT and KITE, falls back to CAR.
        return switch (form) {
            case MINIVAN -> MINIVAN;
            case BIKE -> BIKE;
            default -> CAR;
        };
    }
}
