/*
 * Upgrade item with a tier and a capacity bonus fixed at construction, exposed through getters and
 * shown in its tooltip. Three identifiers name storage upgrades 1 to 3, and allowsMultiple reports
 * true, so the base tooltip adds "Can install multiple".
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;

public class StorageUpgradeItem extends BackpackUpgradeItem {
    public static final class_2960 IDENTIFIER_TIER_1 = new class_2960(F_Tech_Equipment.MOD_ID, "storage_upgrade_1");
    public static final class_2960 IDENTIFIER_TIER_2 = new class_2960(F_Tech_Equipment.MOD_ID, "storage_upgrade_2");
    public static final class_2960 IDENTIFIER_TIER_3 = new class_2960(F_Tech_Equipment.MOD_ID, "storage_upgrade_3");

    private final int capacityBonus;
    private final int tier;

    /**
     * Takes tier before capacityBonus; the two are independent, so nothing here ties a tier to a
     * particular capacity.
     */
    public StorageUpgradeItem(class_1792.class_1793 settings, int tier, int capacityBonus) {
        super(settings);
        this.tier = tier;
        this.capacityBonus = capacityBonus;
    }

    public int getCapacityBonus() {
        return capacityBonus;
    }

    public int getTier() {
        return tier;
    }

    @Override
    public boolean allowsMultiple() {
        return true;
    }
    
    @Override
    public List<class_2561> getUpgradeDescription() {
        // For example, tier 2 with capacityBonus 27 gives "+27 item capacity" followed by "Tier 2
        // Storage Upgrade".
        return List.of(class_2561.method_43470("+" + capacityBonus + " item capacity"), class_2561.method_43470("Tier " + tier + " Storage Upgrade"));
    }
}
