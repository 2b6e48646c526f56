/*
 * Builds a backpack from one named part, made in createBodyLayer out of four boxes and two flat
 * angled panels on a 64 by 64 texture. The constructor fetches that part by name, method_32008
 * returns the root, and method_2828 draws only the backpack part. method_2819 is empty, so the
 * pose never follows the entity's movement.
 */
package uk.co.pelnonia.ftech_equipment.client.render;

import net.minecraft.class_1309;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5597;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

public class BackpackModel extends class_5597<class_1309> {
    private final class_630 root;
    private final class_630 f_tech_backpack;

    public BackpackModel(class_630 root) {
        this.root = root;
        // Must match the part name created in createBodyLayer.
        this.f_tech_backpack = root.method_32086("f_tech_backpack");
    }

    public static class_5607 createBodyLayer() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // Both 3 by 6 by 4 sides use texture offset 40, 16, the first built with mirroring on and
        // the second with it off, so the sides at x -2 and x 5 share one flipped region; then come
        // the 6 by 5 by 4 bottom and the 6 by 5 by 1 back.
        class_5610 f_tech_backpack = modelPartData.method_32117("f_tech_backpack", class_5606.method_32108().method_32101(40, 16).method_32096().method_32098(-2.0F, -2.0F, -2.0F, 3.0F, 6.0F, 4.0F, new class_5605(0.0F)).method_32106(false).method_32101(40, 16).method_32098(5.0F, -2.0F, -2.0F, 3.0F, 6.0F, 4.0F, new class_5605(0.0F))
                .method_32101(32, 32).method_32098(0.0F, 4.0F, -2.0F, 6.0F, 5.0F, 4.0F, new class_5605(0.0F))
                .method_32101(40, 26).method_32098(0.0F, 1.0F, 2.0F, 6.0F, 5.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32090(-3.0F, 2.0F, 4.0F));

        // A 4 by 5 plane with zero depth, tipped 0.9338 rad (about 53.5 degrees) about x.
        f_tech_backpack.method_32117("cube_r1", class_5606.method_32108().method_32101(32, 41).method_32098(-2.0F, -5.0F, 0.0F, 4.0F, 5.0F, 0.0F, new class_5605(0.0F)), class_5603.method_32091(3.0F, 1.0F, 2.0F, 0.9338F, 0.0F, 0.0F));

        // A zero-width 6 by 4 panel turned -90 degrees (-1.5708 rad) about y.
        f_tech_backpack.method_32117("cube_r2", class_5606.method_32108().method_32101(32, 16).method_32098(-1.0F, -2.0F, -2.0F, 0.0F, 6.0F, 4.0F, new class_5605(0.0F)), class_5603.method_32091(3.0F, 0.0F, -1.0F, 0.0F, -1.5708F, 0.0F));

        return class_5607.method_32110(modelData, 64, 64);
    }

    @Override
    public class_630 method_32008() {
        return root;
    }

    @Override
    public void method_2819(class_1309 entity, float limbAngle, float limbDistance, float animationProgress, float headYaw, float headPitch) {
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, float red, float green, float blue, float alpha) {
        f_tech_backpack.method_22699(matrices, vertexConsumer, light, overlay, red, green, blue, alpha);
    }
}
