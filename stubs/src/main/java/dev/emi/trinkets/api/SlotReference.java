// Stand-in for Trinkets' SlotReference: one index of a trinket inventory.
package dev.emi.trinkets.api;

public record SlotReference(TrinketInventory inventory, int index) {
}
