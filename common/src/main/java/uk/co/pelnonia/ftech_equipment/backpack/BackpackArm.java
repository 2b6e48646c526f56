package uk.co.pelnonia.ftech_equipment.backpack;

/**
 * The eight arms, in the order of their NBT keys. The ordinal is sent over the network and picks
 * the break-progress id (1000 + ordinal), so the order must not change.
 */
public enum BackpackArm {
    TOP_LEFT,
    TOP_LEFT_UPPER,
    TOP_LEFT_LOWER,
    LEFT,
    TOP_RIGHT,
    TOP_RIGHT_UPPER,
    TOP_RIGHT_LOWER,
    RIGHT;

    private static final BackpackArm[] BALANCED_ORDER = {
        TOP_LEFT, TOP_RIGHT, TOP_LEFT_UPPER, TOP_RIGHT_UPPER, TOP_LEFT_LOWER, TOP_RIGHT_LOWER, LEFT, RIGHT
    };

    public boolean isLeftSide() {
        return ordinal() <= LEFT.ordinal();
    }

    /** Left and right arms alternate, top arms first, so work spreads over both sides. */
    public static BackpackArm[] balancedOrder() {
        return BALANCED_ORDER.clone();
    }
}
