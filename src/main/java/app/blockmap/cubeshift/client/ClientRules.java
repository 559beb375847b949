/*
 * Keeps the server's rules on the client. The mask starts at -1, with all bits set, so every form
 * is allowed until rules arrive; reset restores that and re-enables crashes.
 */
package app.blockmap.cubeshift.client;

import app.blockmap.cubeshift.Form;
import app.blockmap.cubeshift.Net;
import app.blockmap.cubeshift.ShiftVehicle;

/**
 * The rules the server sent: which forms are allowed (as a bit mask by ordinal)
 * and whether crashes are enabled.
 */
public final class ClientRules {
    private ClientRules() {}

    private static int forms = -1;

    static void set(Net.Rules rules) {
        forms = rules.forms();
        ShiftVehicle.crashesAllowed = rules.crashes();
    }

    static void reset() {
        forms = -1;
        ShiftVehicle.crashesAllowed = true;
    }

    public static boolean allows(Form form) {
        return form == Form.BODY || (forms & (1 << form.ordinal())) != 0;
    }
}
