/*
 * Upgrade item that carries a range bonus set for each instance at construction, which is shown in
 * its tooltip and read through getRangeBonus. It reports allowsMultiple as true, so the base
 * tooltip adds "Can install multiple".
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;

public class RangeUpgradeItem extends BackpackUpgradeItem {
    public static final class_2960 IDENTIFIER = new class_2960(F_Tech_Equipment.MOD_ID, "range_upgrade");

    private final int rangeBonus;

    public RangeUpgradeItem(class_1792.class_1793 settings, int rangeBonus) {
        super(settings);
        this.rangeBonus = rangeBonus;
    }

    public int getRangeBonus() {
        return rangeBonus;
    }

    @Override
    public boolean allowsMultiple() {
        return true;
    }

    @Override
    public List<class_2561> getUpgradeDescription() {
        // For rangeBonus 4, the first line reads "+4 max range for block operations".
        return List.of(class_2561.method_43470("+" + rangeBonus + " max range for block operations"), class_2561.method_43470("Stacks with other range upgrades"));
    }
}
