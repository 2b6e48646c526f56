// Stand-in for Curios' SlotContext: which slot (identifier, index) of which entity a curio sits in.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index) {
}
