package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

/** How a locomotion arm holds its surface: flat against a side, or around an edge. */
public enum GrabType {
    SIDE,
    CORNER
}
