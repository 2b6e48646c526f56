/*
 * Registers one generic drag-and-drop handler with EMI, which acts only on the item pickup filter
 * screen.
 */
package uk.co.pelnonia.ftech_equipment.fabric.compat.emi;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;

public class FTechEquipmentEmiPlugin implements EmiPlugin {
    @Override
    public void register(EmiRegistry registry) {
        registry.addGenericDragDropHandler(new FilterScreenDragDropHandler());
    }
}
