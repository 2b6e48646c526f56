package uk.co.pelnonia.ftech_equipment.backpack.action;

/**
 * How an action drives its arm. EXTEND_RETRACT arms travel at a pace set by the pending work;
 * SWING_AT_TARGET arms always travel at full pace, since the target moves.
 */
public enum ArmMotion {
    EXTEND_RETRACT,
    SWING_AT_TARGET
}
