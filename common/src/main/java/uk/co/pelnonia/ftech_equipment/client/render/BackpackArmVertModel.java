/*
 * Holds a single root part, built by createBodyLayer as one unit cube centred on its pivot, and
 * leaves every animation call with nothing to do.
 */
package uk.co.pelnonia.ftech_equipment.client.render;

import net.minecraft.class_1309;
import net.minecraft.class_5597;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

/**
 * Single-cube model for a backpack arm segment. It has no animation.
 */
public class BackpackArmVertModel extends class_5597<class_1309> {
    /**
     * The part tree passed in, normally baked from the layer that createBodyLayer returns.
     */
    private final class_630 root;

    public BackpackArmVertModel(class_630 root) {
        this.root = root;
    }

    public static class_5607 createBodyLayer() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // One part named "bb_main": a 1×1×1 cube from -0.5 to 0.5 on each axis, texture offset
        // 0,0, pivot at the origin.
        modelPartData.method_32117("bb_main", class_5606.method_32108().method_32101(0, 0).method_32098(-0.5F, -0.5F, -0.5F, 1.0F, 1.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32090(0.0F, 0.0F, 0.0F));

        // The texture is 16 by 16.
        return class_5607.method_32110(modelData, 16, 16);
    }

    @Override
    public class_630 method_32008() {
        return root;
    }

    /**
     * Empty, so the cube keeps whatever pose the caller set.
     */
    @Override
    public void method_2819(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
    }
}
