package uk.co.pelnonia.ftech_equipment.fabric.client.render;

import net.minecraft.class_5607;
import net.minecraft.class_630;

/**
 * Single-cube model for a backpack arm segment. Forwards to the common BackpackArmVertModel.
 */
@Deprecated
public class BackpackArmVertModel extends uk.co.pelnonia.ftech_equipment.client.render.BackpackArmVertModel {

    public BackpackArmVertModel(class_630 root) {
        super(root);
    }

    public static class_5607 createBodyLayer() {
        return uk.co.pelnonia.ftech_equipment.client.render.BackpackArmVertModel.createBodyLayer();
    }
}
