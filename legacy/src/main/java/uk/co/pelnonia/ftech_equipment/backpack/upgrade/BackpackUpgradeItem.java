/*
 * Base class for backpack upgrade items. Each subclass supplies description lines and may report
 * that several copies can be installed, and method_7851 turns both into tooltip lines after
 * whatever the superclass adds. The tooltip order is the "Backpack Upgrade" header, then each
 * description line indented by one space, then "Can install multiple" only when allowsMultiple
 * returns true.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;

import org.jetbrains.annotations.Nullable;

public abstract class BackpackUpgradeItem extends class_1792 {
    public BackpackUpgradeItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public abstract List<class_2561> getUpgradeDescription();

    /**
     * Defaults to false, so the tooltip leaves out the multiple-install line unless a subclass
     * overrides this.
     */
    public boolean allowsMultiple() {
        return false;
    }

    @Override
    public void method_7851(class_1799 stack, @Nullable class_1937 world, List<class_2561> tooltip, class_1836 context) {
        super.method_7851(stack, world, tooltip, context);
        tooltip.add(class_2561.method_43470("Backpack Upgrade").method_27692(class_124.field_1065));
        for (class_2561 line : this.getUpgradeDescription()) {
            tooltip.add(class_2561.method_43470(" ").method_10852(line).method_27692(class_124.field_1080));
        }
        if (allowsMultiple()) {
            tooltip.add(class_2561.method_43470("Can install multiple").method_27695(class_124.field_1063, class_124.field_1056));
        }
    }
}
