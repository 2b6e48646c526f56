// Stand-in for Trinkets' TrinketComponent: an entity's trinket inventories by group and slot.
package dev.emi.trinkets.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.util.Tuple;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * This is a class with just these members, whereas Trinkets' TrinketComponent is an interface that
 * also offers lookups such as isEquipped and getEquipped.
 */
public class TrinketComponent {
    private final LivingEntity entity;
    private final Map<String, Map<String, TrinketInventory>> inventory = new LinkedHashMap<>();

    TrinketComponent(LivingEntity entity, Collection<SlotType> slots) {
        this.entity = entity;
        for (SlotType t : slots) inventory.computeIfAbsent(t.group(), g -> new LinkedHashMap<>()).put(t.name(), new TrinketInventory(t));
    }

    public LivingEntity getEntity() { return entity; }

    public Map<String, Map<String, TrinketInventory>> getInventory() { return inventory; }

    public List<Tuple<SlotReference, ItemStack>> getAllEquipped() {
        List<Tuple<SlotReference, ItemStack>> out = new ArrayList<>();
        for (Map<String, TrinketInventory> group : inventory.values())
            for (TrinketInventory inv : group.values())
                for (int i = 0; i < inv.getContainerSize(); i++)
                    if (!inv.getItem(i).isEmpty()) out.add(new Tuple<>(new SlotReference(inv, i), inv.getItem(i)));
        return out;
    }
}
