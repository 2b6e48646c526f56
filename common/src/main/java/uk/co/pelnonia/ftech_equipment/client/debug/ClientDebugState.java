package uk.co.pelnonia.ftech_equipment.client.debug;

/** Client-side debug switches, set by the client debug command. */
public final class ClientDebugState {
    private static boolean forceFirstPersonArmRendering;

    private ClientDebugState() {}

    /** Draws the arms as in first person even in third person. Returns the new state. */
    public static boolean toggleForceFirstPersonArmRendering() {
        return forceFirstPersonArmRendering = !forceFirstPersonArmRendering;
    }

    public static boolean isForceFirstPersonArmRendering() {
        return forceFirstPersonArmRendering;
    }
}
