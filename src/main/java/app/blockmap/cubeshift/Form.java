/*
 * Lists the forms a player can take and maps each to the lowercase id used by commands and
 * packets. Declaration order matters: ordinals are the bit positions in the allowed-forms mask and
 * the /cubeshift form result.
 */
package app.blockmap.cubeshift;

import java.util.Locale;

import org.jspecify.annotations.Nullable;

/**
 * A form a player can take.
 *
 * <p>{@link #BOAT} is the automatic water form. The rest are asked for with
 * {@code /cubeshift form <name>}, and the server config decides which are allowed.
 */
public enum Form {
    /** The player's own body. */
    BODY,
    BOAT,
    CAR,
    MINIVAN,
    BIKE,
    KITE;

    /** What a player-facing list of forms shows: everything but the boat, which has its own command. */
    public static final Form[] CHOOSABLE = { BODY, CAR, MINIVAN, BIKE, KITE };

    /** The lowercase name used by commands and packets. */
    public String id() {
        // Locale.ROOT keeps the lowercase id the same on every system locale.
        return name().toLowerCase(Locale.ROOT);
    }

    public static @Nullable Form byId(String id) {
        for (Form form : values()) if (form.id().equals(id)) return form;
        return null;
    }

    /** Whether this is one of the wheeled land forms. */
    public boolean land() {
        return this == CAR || this == MINIVAN || this == BIKE;
    }
}
