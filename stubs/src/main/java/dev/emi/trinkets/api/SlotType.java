// Stand-in for Trinkets' SlotType: a slot of a group as data/trinkets/slots/<group>/<slot>.json defines it.
package dev.emi.trinkets.api;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public record SlotType(String group, String name, int amount, Set<ResourceLocation> validatorPredicates) {
}
