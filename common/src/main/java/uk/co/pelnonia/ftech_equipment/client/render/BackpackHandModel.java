/*
 * Builds a small two-fingered hand as a tree of named parts. createBodyLayer lays out a base cube
 * with two fingers on a 16 by 16 texture, each finger carrying a jointed tip and a small angled
 * block. The constructor looks those parts up by name from the baked root, and rendering starts at
 * the base, so every child is drawn with it.
 */
package uk.co.pelnonia.ftech_equipment.client.render;

import net.minecraft.class_1921;
import net.minecraft.class_3879;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_5603;
import net.minecraft.class_5605;
import net.minecraft.class_5606;
import net.minecraft.class_5607;
import net.minecraft.class_5609;
import net.minecraft.class_5610;
import net.minecraft.class_630;

public class BackpackHandModel extends class_3879 {
    private final class_630 base;
    /**
     * Public, unlike the joints, so code outside the class can reach the two finger parts.
     */
    public final class_630 finger1;
    private final class_630 fingerjoint1;
    public final class_630 finger2;
    private final class_630 fingerjoint2;

    public BackpackHandModel(class_630 root) {
        super(class_1921::method_23572);
        // These names must match the part names in createBodyLayer, or the child lookups
        // fail.
        this.base = root.method_32086("base");
        this.finger1 = this.base.method_32086("finger1");
        this.fingerjoint1 = this.finger1.method_32086("fingerjoint1");
        this.finger2 = this.base.method_32086("finger2");
        this.fingerjoint2 = this.finger2.method_32086("fingerjoint2");
    }

    public static class_5607 createBodyLayer() {
        class_5609 modelData = new class_5609();
        class_5610 modelPartData = modelData.method_32111();

        // The base pivot sits at y 24 and its 3-unit box spans y -3 to 0 around it, so the cube's
        // bottom face rests on the pivot.
        class_5610 base = modelPartData.method_32117("base", class_5606.method_32108().method_32101(0, 0).method_32098(-1.5F, -3.0F, -1.5F, 3.0F, 3.0F, 3.0F, new class_5605(0.0F)), class_5603.method_32090(0.0F, 24.0F, 0.0F));

        // The last three numbers are x, y and z rotations in radians: -0.9599 tilts this finger
        // about 55 degrees about z, and finger2 mirrors it with +0.9599 at x +0.5.
        class_5610 finger1 = base.method_32117("finger1", class_5606.method_32108().method_32101(8, 9).method_32098(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(-0.5F, -2.0F, 0.0F, 0.0F, 0.0F, -0.9599F));

        // Offset 0, -3, 0 puts the joint at the top end of the finger's 3-unit box, where it bends
        // a further 90 degrees (1.5708 rad).
        class_5610 fingerjoint1 = finger1.method_32117("fingerjoint1", class_5606.method_32108().method_32101(12, 0).method_32098(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, 1.5708F));

        // A 1 by 1 by 2 block turned 45 degrees (0.7854 rad) about z, carried by the joint.
        fingerjoint1.method_32117("base_r1", class_5606.method_32108().method_32101(6, 6).method_32098(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.7854F));

        class_5610 finger2 = base.method_32117("finger2", class_5606.method_32108().method_32101(0, 9).method_32098(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(0.5F, -2.0F, 0.0F, 0.0F, 0.0F, 0.9599F));

        class_5610 fingerjoint2 = finger2.method_32117("fingerjoint2", class_5606.method_32108().method_32101(4, 9).method_32098(-0.5F, -3.0F, -0.5F, 1.0F, 3.0F, 1.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, -3.0F, 0.0F, 0.0F, 0.0F, -1.5708F));

        fingerjoint2.method_32117("base_r2", class_5606.method_32108().method_32101(0, 6).method_32098(-0.5F, -0.5F, -1.0F, 1.0F, 1.0F, 2.0F, new class_5605(0.0F)), class_5603.method_32091(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.7854F));

        return class_5607.method_32110(modelData, 16, 16);
    }

    @Override
    public void method_2828(class_4587 matrices, class_4588 vertexConsumer, int light, int overlay, float red, float green, float blue, float alpha) {
        // Only base is rendered here, and the fingers, joints and blocks are drawn through it as
        // its descendants.
        base.method_22699(matrices, vertexConsumer, light, overlay, red, green, blue, alpha);
    }
}
