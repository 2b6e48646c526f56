/*
 * Upgrade item whose tooltip describes continuous instruction queuing while the arms work.
 * IDENTIFIER joins F_Tech_Equipment.MOD_ID with the path "queue_upgrade". allowsMultiple returns
 * false, so the base tooltip adds no multiple-install line.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;

public class QueueUpgradeItem extends BackpackUpgradeItem {
    public static final class_2960 IDENTIFIER = new class_2960(F_Tech_Equipment.MOD_ID, "queue_upgrade");

    public QueueUpgradeItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public List<class_2561> getUpgradeDescription() {
        return List.of(class_2561.method_43470("Enables continuous instruction queuing"), class_2561.method_43470("Queue new tasks while arms work"));
    }

    @Override
    public boolean allowsMultiple() {
        return false;
    }
}
