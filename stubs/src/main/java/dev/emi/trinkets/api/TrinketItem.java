// Stand-in for Trinkets' TrinketItem: equipping a stack into the first empty trinket slot that accepts it.
package dev.emi.trinkets.api;

import java.util.Map;
import java.util.Optional;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class TrinketItem extends Item {
    public TrinketItem(Item.Properties properties) { super(properties); }

    /** Moves the stack into the first empty slot whose validators accept it; true if it was equipped. */
    public static boolean equipItem(LivingEntity user, ItemStack stack) {
        Optional<TrinketComponent> component = TrinketsApi.getTrinketComponent(user);
        if (component.isEmpty()) return false;
        for (Map<String, TrinketInventory> group : component.get().getInventory().values())
            for (TrinketInventory inv : group.values())
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    if (!inv.getItem(i).isEmpty()) continue;
                    if (TrinketsApi.evaluatePredicateSet(inv.getSlotType().validatorPredicates(), stack, new SlotReference(inv, i), user)) {
                        inv.setItem(i, stack.copy());
                        stack.setCount(0);
                        return true;
                    }
                }
        return false;
    }
}
