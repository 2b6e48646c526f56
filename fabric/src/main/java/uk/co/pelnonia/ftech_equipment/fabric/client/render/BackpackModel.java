/*
 * Keeps a deprecated Fabric-package BackpackModel that forwards its constructor and
 * createBodyLayer unchanged to the shared BackpackModel class.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.render;

import net.minecraft.class_5607;
import net.minecraft.class_630;

@Deprecated
public class BackpackModel extends uk.co.pelnonia.ftech_equipment.client.render.BackpackModel {

    public BackpackModel(class_630 root) {
        super(root);
    }

    public static class_5607 createBodyLayer() {
        return uk.co.pelnonia.ftech_equipment.client.render.BackpackModel.createBodyLayer();
    }
}
