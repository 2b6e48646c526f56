/*
 * Draws a backpack model on a worn slot through the Trinkets TrinketRenderer hook. When renderArms
 * is called, it also draws the backpack's extendable arms, with a hand and any held item at each
 * arm's tip. renderArms loops over BackpackArm, and renderArm takes each arm's state and path
 * points from BackpackItem, places one BackpackArmVertModel segment per point, and then places the
 * hand and item at the last point. Each push on the matrix stack in these methods is matched by a
 * pop on every return path, so the caller's matrices are left as they were.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.client.TrinketRenderer;

import java.util.List;

import net.minecraft.class_1309;
import net.minecraft.class_1739;
import net.minecraft.class_1743;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1829;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3532;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_583;
import net.minecraft.class_7833;
import net.minecraft.class_811;

import org.joml.Quaternionf;
import org.joml.Vector3f;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;
import uk.co.pelnonia.ftech_equipment.backpack.action.AttackAction;

public class TrinketBackpackRenderer implements TrinketRenderer {
    /**
     * The three models are built once in the constructor and reused for every frame and every arm.
     * renderHand mutates backpackHandModel's finger rotations on each call, so those values
     * persist between draws.
     */
    private final BackpackModel backpackModel;
    private final BackpackArmVertModel backpackArmVertModel;
    private final BackpackHandModel backpackHandModel;

    private static final class_2960 BACKPACK_TEXTURE = new class_2960(F_Tech_Equipment.MOD_ID, "textures/entity/trinket/backpack.png");
    private static final class_2960 BACKPACK_ARM_VERT_TEXTURE = new class_2960(F_Tech_Equipment.MOD_ID, "textures/entity/trinket/backpack_arm_vert.png");
    private static final class_2960 BACKPACK_HAND_TEXTURE = new class_2960(F_Tech_Equipment.MOD_ID, "textures/entity/trinket/backpack_hand.png");

    public TrinketBackpackRenderer() {
        this.backpackModel = new BackpackModel(BackpackModel.getTexturedModelData().method_32109());
        this.backpackArmVertModel = new BackpackArmVertModel(BackpackArmVertModel.getTexturedModelData().method_32109());
        this.backpackHandModel = new BackpackHandModel(BackpackHandModel.getTexturedModelData().method_32109());
    }

    @Override
    public void render(class_1799 stack, SlotReference slotReference, class_583<? extends class_1309> contextModel, class_4587 matrices, class_4597 vertexConsumers, int light, class_1309 player, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        // Packed overlay UV (u = 0, v = 10) when not hurt
        int overlay = player.field_6235 == 0 ? class_4608.field_21444 : 0;

        // This push pairs with the pop after drawing, so the tilt and offset below apply only to
        // the backpack body.
        matrices.method_22903();

        // The body rotates 25 degrees about field_40714 and then shifts up 0.2 and by -0.05 in Z.
        // Because the translation comes after the rotation, the shift follows the tilted frame.
        if (player.method_18276()) {
            matrices.method_22907(class_7833.field_40714.rotationDegrees(25));
            matrices.method_46416(0, 0.2f, -0.05f);
        }

        class_4588 vertexConsumer = vertexConsumers.getBuffer(this.backpackModel.method_23500(BACKPACK_TEXTURE));

        backpackModel.method_2828(matrices, vertexConsumer, light, overlay, 1.0f, 1.0f, 1.0f, 1.0f);
        matrices.method_22909();
    }

    /**
     * Draws every arm in BackpackArm declaration order from the same stack. render does not call
     * this, so callers invoke it separately and supply their own overlay.
     */
    public void renderArms(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, class_1309 player, float tickDelta, class_1799 itemStack) {
        for (BackpackArm arm : BackpackArm.values()) {
            renderArm(matrices, vertexConsumers, light, overlay, player, arm, tickDelta, itemStack);
        }
    }

    /**
     * Rotates 180 degrees about one axis and 90 about another, drops 1.7 units and scales by 1.5,
     * all inside its own push/pop. The fingers are posed mirror-symmetrically from fingerAngle: 7
     * gives -48 and 48 degrees, and -25 gives -80 and 80. Both angles are set on the shared model
     * just before drawing.
     */
    private void renderHand(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, float tickDelta, float fingerAngle) {
        class_4588 vertexConsumer = vertexConsumers.getBuffer(this.backpackHandModel.method_23500(BACKPACK_HAND_TEXTURE));

        matrices.method_22903();

        matrices.method_22907(class_7833.field_40714.rotationDegrees(180));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(90));
        matrices.method_46416(0, -1.7f, 0);
        matrices.method_22905(1.5f, 1.5f, 1.5f);

        backpackHandModel.finger1.field_3674 = (float) Math.toRadians(-55.0f + fingerAngle);
        backpackHandModel.finger2.field_3674 = (float) Math.toRadians(55.0f - fingerAngle);

        backpackHandModel.method_2828(matrices, vertexConsumer, light, overlay, 1.0f, 1.0f, 1.0f, 1.0f);

        matrices.method_22909();
    }

    private void renderArm(class_4587 matrices, class_4597 vertexConsumers, int light, int overlay, class_1309 player, BackpackArm arm, float tickDelta, class_1799 itemStack) {
        var armData = BackpackItem.getArmData(arm, itemStack);

        // Arms at or below 0.01 progress return before any push, so nothing needs popping here.
        if (armData.progress() <= 0.01f) {
            return;
        }

        var vertexConsumer = vertexConsumers.getBuffer(this.backpackArmVertModel.method_23500(BACKPACK_ARM_VERT_TEXTURE));

        matrices.method_22903();

        // The path is built for this frame's tickDelta and the arm's progress. Its last element is
        // where the hand and the item are placed.
        List<BackpackArmPath> backpackArmPath = BackpackItem.GetPartialArmPath(player, arm, armData.extendedPos(), tickDelta, armData.progress());

        boolean firstPerson = class_310.method_1551().field_1690.method_31044().method_31034();

        // An empty path has no final point; the push above is popped before returning.
        if (backpackArmPath.isEmpty()) {
            matrices.method_22909();
            return;
        }

        BackpackArmPath last = backpackArmPath.get(backpackArmPath.size() - 1);

        // In first person, i advances before the distance test, so exactly the first eleven
        // elements (i from 0 to 10) are hidden. After that, i no longer affects anything.
        int i = 0;
        for (BackpackArmPath pathElement : backpackArmPath) {
            // In first person the segments nearest the player are skipped
            if (firstPerson && i <= 10) {
                i++;
                continue;
            }
            // Elements nearer the tip than 0.25 * size * 0.011 are not drawn, so the cutoff grows
            // with path length. For example, a 40-point path hides segments within 0.11 units of
            // the last point, which always includes that point itself.
            if (new class_243(pathElement.pos().field_1352, pathElement.pos().field_1351, pathElement.pos().field_1350).method_1022(new class_243(last.pos().field_1352, last.pos().field_1351, last.pos().field_1350)) < (0.25f * backpackArmPath.size()) * 0.011f) {
                continue;
            }
            matrices.method_22903();

            // Each segment moves to its point and turns so the model's -Z axis follows the
            // element's delta.
            matrices.method_22904(pathElement.pos().field_1352, pathElement.pos().field_1351, pathElement.pos().field_1350);
            matrices.method_22907(getRotationForDirection(pathElement.delta()));

            backpackArmVertModel.method_2828(matrices, vertexConsumer, light, overlay, 1.0f, 1.0f, 1.0f, 1.0f);
            matrices.method_22909();
            i++;
        }

        //Render held item
        if (!armData.holdingStack().method_31574(class_1802.field_8615) && !backpackArmPath.isEmpty()) {
            matrices.method_22903();

            double posX = last.pos().field_1352;
            double posY = last.pos().field_1351;
            double posZ = last.pos().field_1350;

            boolean isMining = armData.miningTotalTicks() > 0;

            // While mining, the item is pulled back 0.5 units against the normalized last delta.
            // For example, a delta of (0,0,2) moves it from z to z - 0.5.
            if (isMining) {
                class_243 direction = last.delta().method_1029();
                double offset = 0.5;
                posX -= direction.field_1352 * offset;
                posY -= direction.field_1351 * offset;
                posZ -= direction.field_1350 * offset;
            }

            matrices.method_22904(posX, posY, posZ);
            matrices.method_22907(getRotationForDirection(last.delta()));

            float twistCorrection = calculateTwistCorrection(last.delta());
            matrices.method_22907(class_7833.field_40717.rotationDegrees(twistCorrection));

            // Scale follows path length, clamped to 0.1..0.8: 30 points give 0.3, 5 give 0.1 and
            // 120 give 0.8.
            float scale = class_3532.method_15363(backpackArmPath.size() / 100f, 0.1f, 0.8f);
            matrices.method_22905(scale, scale, scale);

            matrices.method_22907(class_7833.field_40714.rotationDegrees(-90));
            matrices.method_22907(class_7833.field_40716.rotationDegrees(90));

            // A positive stored swing angle s becomes 90 - s and is then halved, so s = 30 yields
            // 30 degrees, applied as -30 about field_40716. Zero or negative values skip the flip
            // and are only halved.
            if (AttackAction.ID.equals(armData.actionType())) {
                float swingAngle = armData.actionState().method_10583(AttackAction.KEY_SWING_ANGLE);
                if (swingAngle > 0) {
                    swingAngle = 90 - swingAngle;
                }
                swingAngle *= 0.5f;
                matrices.method_22907(class_7833.field_40716.rotationDegrees(-swingAngle));
            }

            //Hand
            if (!(armData.holdingStack().method_7909() instanceof RoboticDrillItem)) {
                float fingerAngle = armData.holdingStack().method_7909() instanceof class_1747 ? -25 : 7;
                if (armData.holdingStack().method_7909() instanceof class_1739) {
                    fingerAngle = -30;
                }
                renderHand(matrices, vertexConsumers, light, overlay, tickDelta, fingerAngle);
            }

            //Held item position offset
            if (armData.holdingStack().method_7909() instanceof class_1829 || armData.holdingStack().method_7909() instanceof class_1743) {
                matrices.method_22907(class_7833.field_40718.rotationDegrees(-30));
                matrices.method_46416(-0.4f, 0.4f, 0f);
                matrices.method_22905(1.2f, 1.2f, 1.2f);
            }

            // At 36 degrees per tick the item completes a turn every 10 ticks, and adding
            // tickDelta keeps the spin smooth between ticks. The 0.0625 push comes after the
            // rotation, so it moves along the spun frame.
            if (isMining) {
                float ageInTicks = player.field_6012 + tickDelta;
                float rotationDegrees = (ageInTicks * 36) % 360;
                matrices.method_22907(class_7833.field_40716.rotationDegrees(rotationDegrees));
                matrices.method_46416(0, 0, 0.0625f);
            }

            // The item always uses field_21444, the same overlay render picks when not hurt,
            // rather than the overlay parameter.
            class_310.method_1551().method_1480().method_23178(armData.holdingStack(), class_811.field_4319, light, class_4608.field_21444, matrices, vertexConsumers, player.method_37908(), 0);

            matrices.method_22909();
        }

        // Pops the push made before the path loop; the empty-path return pops that same level.
        matrices.method_22909();
    }

    /**
     * Returns the signed angle in degrees between world up and the up vector from
     * getRotationForDirection, with both projected onto the plane perpendicular to direction.
     * renderArm applies it about field_40717 right after that rotation. It returns 0 when |y|
     * exceeds 0.99 or when either projection is shorter than 0.01.
     */
    private static float calculateTwistCorrection(class_243 direction) {
        Vector3f dir = direction.method_1029().method_46409();
        // First get the desired up vector (world up projected onto plane perpendicular to direction)
        Vector3f worldUp = new Vector3f(0, 1, 0);
        if (Math.abs(dir.y) > 0.99f) { // If direction is nearly vertical
            return 0; // No correction needed for vertical directions
        }

        // Calculate current rotation
        Quaternionf currentRotation = getRotationForDirection(direction);

        // Get the current up vector in world space
        Vector3f currentUp = new Vector3f(0, 1, 0);
        currentRotation.transform(currentUp);

        // Project both up vectors onto plane perpendicular to direction
        Vector3f worldUpProj = new Vector3f(worldUp).sub(new Vector3f(dir).mul(worldUp.dot(dir)));
        if (worldUpProj.lengthSquared() < 0.0001f) return 0;
        worldUpProj.normalize();

        Vector3f currentUpProj = new Vector3f(currentUp).sub(new Vector3f(dir).mul(currentUp.dot(dir)));
        if (currentUpProj.lengthSquared() < 0.0001f) return 0;
        currentUpProj.normalize();

        // Calculate angle between projections
        float dot = worldUpProj.dot(currentUpProj);
        // Clamping keeps acos defined when float rounding pushes the dot product slightly past ±1.
        dot = Math.max(-1, Math.min(1, dot));
        float angle = (float) Math.toDegrees(Math.acos(dot));

        // Determine sign
        Vector3f cross = new Vector3f();
        currentUpProj.cross(worldUpProj, cross);
        // The cross product of the two projected ups points along direction or against it, and
        // that choice decides the sign.
        if (cross.dot(dir) < 0) {
            angle = -angle;
        }

        return angle;
    }

    /**
     * Builds the rotation taking -Z onto the normalized direction, using axis = forward × dir and
     * angle = acos(dot). For example, (1,0,0) gives dot 0, axis (0,-1,0) and 90 degrees.
     * Near-opposite directions turn pi about Y instead, and a near-zero axis returns the identity
     * rotation.
     */
    private static Quaternionf getRotationForDirection(class_243 direction) {
        Quaternionf rotation = new Quaternionf();

        // Original forward direction (along negative Z axis for Minecraft models)
        Vector3f forward = new Vector3f(0, 0, -1);

        // Compute rotation from forward to target direction
        float dot = forward.dot(direction.method_1029().method_46409());

        // If vectors are nearly opposite, turn half a circle around Y
        if (dot < -0.999999f) {
            rotation.rotateAxis(3.1415927f, 0, 1, 0);
        } else {
            // Calculate rotation axis (cross product)
            Vector3f axis = new Vector3f();
            forward.cross(direction.method_1029().method_46409(), axis);

            // Handle case when axis is too small (vectors nearly parallel)
            if (axis.lengthSquared() < 1e-6f) return rotation;

            axis.normalize();
            float angle = (float) Math.acos(dot);
            rotation.rotateAxis(angle, axis);
        }

        return rotation;
}
}
