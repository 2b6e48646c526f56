/*
 * Upgrade item whose tooltip describes enabling robotic arm block operations and unlocking the Arm
 * Config tab and building mode. IDENTIFIER joins F_Tech_Equipment.MOD_ID with the path
 * "block_operations_upgrade". allowsMultiple returns false, so the base tooltip adds no
 * multiple-install line.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;

public class BlockOperationsUpgradeItem extends BackpackUpgradeItem {
    public static final class_2960 IDENTIFIER = new class_2960(F_Tech_Equipment.MOD_ID, "block_operations_upgrade");

    public BlockOperationsUpgradeItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public List<class_2561> getUpgradeDescription() {
        return List.of(class_2561.method_43470("Enables robotic arm block operations"), class_2561.method_43470("Unlocks Arm Config tab and building mode"));
    }

    @Override
    public boolean allowsMultiple() {
        return false;
    }
}
