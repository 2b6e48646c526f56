/*
 * Draws a worn backpack through the trinkets TrinketRenderer hook and, through renderArms, its
 * mechanical arms. For each BackpackArm, renderArm reads the arm's data from the item stack and
 * eases its progress and tip toward their targets. It then asks BackpackItem.getPartialArmPath for
 * a chain of joints and draws the segment model at each joint, turned along its delta. At the tip
 * it draws the hand and the held item, posed for attack, mining or locomotion. The easing state
 * lives in two static maps shared by every instance and keyed per entity and arm;
 * resetSmoothedState clears an entry once the arm has retracted.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.render;

import dev.emi.trinkets.api.SlotReference;
import dev.emi.trinkets.api.client.TrinketRenderer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1309;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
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

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmPath;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.GrabbedEntityTracker;
import uk.co.pelnonia.ftech_equipment.backpack.action.AttackAction;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;
import uk.co.pelnonia.ftech_equipment.client.render.IBackpackArmRenderer;

public class TrinketBackpackRenderer implements TrinketRenderer, IBackpackArmRenderer {
    /**
     * Models and textures are fixed at construction: render draws only backpackModel, while the
     * arm and hand models are used by renderArm and renderHand.
     */
    protected final uk.co.pelnonia.ftech_equipment.client.render.BackpackModel backpackModel;
    protected final uk.co.pelnonia.ftech_equipment.client.render.BackpackArmVertModel backpackArmVertModel;
    protected final uk.co.pelnonia.ftech_equipment.client.render.BackpackHandModel backpackHandModel;
    protected final class_2960 backpackTexture;
    protected final class_2960 backpackArmVertTexture;
    protected final class_2960 backpackHandTexture;

    private static final class_2960 DEFAULT_BACKPACK_TEXTURE =
        new class_2960("f_tech_equipment", "textures/entity/trinket/backpack.png");
    private static final class_2960 DEFAULT_BACKPACK_ARM_VERT_TEXTURE =
        new class_2960("f_tech_equipment", "textures/entity/trinket/backpack_arm_vert.png");
    private static final class_2960 DEFAULT_BACKPACK_HAND_TEXTURE =
        new class_2960("f_tech_equipment", "textures/entity/trinket/backpack_hand.png");

    /**
     * Last eased tip position per entity and arm, keyed as the method_5667() text, a colon and
     * arm.name(). It is shared by all instances and all entities; an entry is added on the first
     * smoothing call and removed by resetSmoothedState.
     */
    private static final Map<String, class_243> smoothedArmPositions = new HashMap<>();
    /**
     * Last eased extension progress, under the same keys as smoothedArmPositions and cleared
     * together with it.
     */
    private static final Map<String, Float> smoothedArmProgress = new HashMap<>();
    /**
     * Fraction of the remaining gap closed on each call of the smoothing methods, so the easing
     * speed depends on how often renderArm runs.
     */
    protected static final float ARM_SMOOTH_FACTOR = 0.15f;

    /**
     * Builds each model from the method_32109() result of its own createBodyLayer and uses the
     * three f_tech_equipment textures under textures/entity/trinket.
     */
    public TrinketBackpackRenderer() {
        this(
            new uk.co.pelnonia.ftech_equipment.client.render.BackpackModel(uk.co.pelnonia.ftech_equipment.client.render.BackpackModel.createBodyLayer().method_32109()),
            new uk.co.pelnonia.ftech_equipment.client.render.BackpackArmVertModel(uk.co.pelnonia.ftech_equipment.client.render.BackpackArmVertModel.createBodyLayer().method_32109()),
            new uk.co.pelnonia.ftech_equipment.client.render.BackpackHandModel(uk.co.pelnonia.ftech_equipment.client.render.BackpackHandModel.createBodyLayer().method_32109()),
            DEFAULT_BACKPACK_TEXTURE,
            DEFAULT_BACKPACK_ARM_VERT_TEXTURE,
            DEFAULT_BACKPACK_HAND_TEXTURE
        );
    }

    public TrinketBackpackRenderer(
        uk.co.pelnonia.ftech_equipment.client.render.BackpackModel backpackModel,
        uk.co.pelnonia.ftech_equipment.client.render.BackpackArmVertModel backpackArmVertModel,
        uk.co.pelnonia.ftech_equipment.client.render.BackpackHandModel backpackHandModel,
        class_2960 backpackTexture,
        class_2960 backpackArmVertTexture,
        class_2960 backpackHandTexture
    ) {
        this.backpackModel = backpackModel;
        this.backpackArmVertModel = backpackArmVertModel;
        this.backpackHandModel = backpackHandModel;
        this.backpackTexture = backpackTexture;
        this.backpackArmVertTexture = backpackArmVertTexture;
        this.backpackHandTexture = backpackHandTexture;
    }

    public uk.co.pelnonia.ftech_equipment.client.render.BackpackModel getBackpackModel() {
        return backpackModel;
    }

    public uk.co.pelnonia.ftech_equipment.client.render.BackpackArmVertModel getBackpackArmVertModel() {
        return backpackArmVertModel;
    }

    public uk.co.pelnonia.ftech_equipment.client.render.BackpackHandModel getBackpackHandModel() {
        return backpackHandModel;
    }

    public class_2960 getBackpackTexture() {
        return backpackTexture;
    }

    public class_2960 getBackpackArmVertTexture() {
        return backpackArmVertTexture;
    }

    public class_2960 getBackpackHandTexture() {
        return backpackHandTexture;
    }


    /**
     * Draws the backpack body only. The crouch tilt of 25 degrees and the shift of (0, 0.2, -0.05)
     * sit inside the paired method_22903/method_22909 calls, so they do not carry over to later
     * draws on poseStack.
     */
    public void render(class_1799 stack, SlotReference slotReference, class_583<? extends class_1309> contextModel, class_4587 poseStack, class_4597 bufferSource, int light, class_1309 player, float limbAngle, float limbDistance, float tickDelta, float animationProgress, float headYaw, float headPitch) {
        int overlay = class_4608.field_21444;

        poseStack.method_22903();

        // Altered position while crouching
        if (player.method_18276()) {
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(25.0f));
            poseStack.method_46416(0.0f, 0.2f, -0.05f);
        }

        class_4588 vertexConsumer = bufferSource.getBuffer(this.backpackModel.method_23500(this.backpackTexture));
        this.backpackModel.method_2828(poseStack, vertexConsumer, light, overlay, 1.0f, 1.0f,
            1.0f, 1.0f);

        poseStack.method_22909();
    }

    @Override
    public void renderArms(
        class_4587 poseStack,
        class_4597 bufferSource,
        int light,
        int overlay,
        class_1309 player,
        float tickDelta,
        class_1799 itemStack
    ) {
        // Arms are drawn in BackpackArm declaration order. Each arm has its own smoothing key,
        // because the key includes arm.name().
        for (BackpackArm arm : BackpackArm.values()) {
            renderArm(poseStack, bufferSource, light, overlay, player, arm, tickDelta, itemStack);
        }
    }

    /**
     * Expects poseStack already placed at the arm tip and turned along the arm. fingerAngle opens
     * or closes both fingers symmetrically: 7 gives -48 and 48 degrees, -25 gives -80 and 80, and
     * 55 brings both to 0.
     */
    protected void renderHand(
        class_4587 poseStack,
        class_4597 bufferSource,
        int light,
        int overlay,
        float tickDelta,
        float fingerAngle
    ) {
        class_4588 vertexConsumer = bufferSource.getBuffer(this.backpackHandModel.method_23500(this.backpackHandTexture));

        poseStack.method_22903();

        // Base coordinate fixes
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(180.0f));
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(90.0f));
        poseStack.method_46416(0.0f, -1.7f, 0.0f);

        // Scale up
        poseStack.method_22905(1.5f, 1.5f, 1.5f);

        // Manually set finger angles
        this.backpackHandModel.finger1.field_3674 = (float)Math.toRadians(-55.0f + fingerAngle);
        this.backpackHandModel.finger2.field_3674 = (float)Math.toRadians(55.0f - fingerAngle);

        this.backpackHandModel.method_2828(poseStack, vertexConsumer, light, overlay, 1.0f, 1.0f,
            1.0f, 1.0f);

        poseStack.method_22909();
    }

    /**
     * Returns without drawing when eased progress is 0.01 or below, and clears the smoothing
     * entries so the next extension starts from raw values instead of stale ones. Easing from 1.0
     * toward a target of 0 leaves 0.85 to the power n, which first drops under 0.01 after 29
     * calls.
     */
    protected void renderArm(
        class_4587 poseStack,
        class_4597 bufferSource,
        int light,
        int overlay,
        class_1309 player,
        BackpackArm arm,
        float tickDelta,
        class_1799 itemStack
    ) {
        BackpackArmComponent armData = BackpackItem.getArmData(arm, itemStack);
        float progress = armData.progress();
        float smoothedProgress = getSmoothedArmProgress(player, arm, progress);

        if (smoothedProgress <= 0.01f) {
            resetSmoothedState(player, arm);
            return;
        }

        class_243 entityCenter = GrabbedEntityTracker.getHeldEntityRenderCenter(player, arm, armData, tickDelta);
        class_243 targetPos = entityCenter != null ? entityCenter : armData.extendedPos();

        // A grabbed entity's render centre is used exactly and also written into the smoothing
        // map. After release, the tip then eases on from where the entity was instead of jumping
        // from an older stored point.
        class_243 smoothedPos;
        if (entityCenter != null) {
            smoothedPos = entityCenter;
            updateSmoothedArmPosition(player, arm, entityCenter);
        } else {
            smoothedPos = getSmoothedArmPosition(player, arm, targetPos);
        }

        class_4588 vertexConsumer = bufferSource.getBuffer(this.backpackArmVertModel.method_23500(this.backpackArmVertTexture));

        // Matched by the method_22909 before the empty-path return and by the one at the end of
        // this method.
        poseStack.method_22903();

        boolean firstPerson = BackpackItem.PLATFORM.getFirstPersonCameraData(player).isPresent();
        List<BackpackArmPath> backpackArmPath = BackpackItem.getPartialArmPath(player, arm, smoothedPos, tickDelta, smoothedProgress);

        if (backpackArmPath.isEmpty()) {
            poseStack.method_22909();
            return;
        }

        // lastRendered starts as the final element, so the hand and item still get a direction
        // when every joint is skipped.
        BackpackArmPath last = backpackArmPath.get(backpackArmPath.size() - 1);
        BackpackArmPath lastRendered = last;

        // index counts elements handled by the first-person test plus drawn joints, but not
        // elements dropped near the tip. In first person, elements 0 to 10 (eleven in all) are
        // never drawn.
        int index = 0;
        for (BackpackArmPath pathElement : backpackArmPath) {
            // Don't render joints close to the player's face in first person
            // This allows the player to see forward more clearly
            if (firstPerson && index <= 10) {
                index++;
                continue;
            }

            // Don't render joints close to the end point
            if (new class_243(pathElement.pos().field_1352, pathElement.pos().field_1351, pathElement.pos().field_1350).method_1022(new class_243(last.pos().field_1352, last.pos().field_1351, last.pos().field_1350)) < (0.25f * backpackArmPath.size()) * 0.011f) {
                continue;
            }

            poseStack.method_22903();

            // Each joint is moved to its path position and turned so the segment model's -Z axis
            // points along the element's delta.
            poseStack.method_22904(pathElement.pos().field_1352, pathElement.pos().field_1351, pathElement.pos().field_1350);
            poseStack.method_22907(TrinketBackpackRenderer.getRotationForDirection(pathElement.delta()));

            this.backpackArmVertModel.method_2828(poseStack, vertexConsumer, light, overlay, 1.0f, 1.0f,
                1.0f, 1.0f);

            lastRendered = pathElement;

            poseStack.method_22909();

            index++;
        }

        // Don't render item if no item is held
        boolean isLocomotion = LocomotionAction.ID.equals(armData.actionType());
        // The block still runs during locomotion so the hand is drawn; only the item draw further
        // down is skipped.
        if ((!armData.holdingStack().method_31574(class_1802.field_8615) || isLocomotion) && !backpackArmPath.isEmpty()) {
            poseStack.method_22903();

            // The tip anchor uses the final path element even when that element was not drawn,
            // while the rotations below use lastRendered's delta.
            double posX = last.pos().field_1352;
            double posY = last.pos().field_1351;
            double posZ = last.pos().field_1350;

            // When mining, pull the item back along the arm direction
            boolean isMining = armData.miningTotalTicks() > 0;
            if (isMining) {
                // Example: a last delta of (0, 0, 2) normalises to (0, 0, 1), which moves the
                // anchor to z - 0.5.
                class_243 direction = last.delta().method_1029();
                double offset = 0.5;
                posX -= direction.field_1352 * offset;
                posY -= direction.field_1351 * offset;
                posZ -= direction.field_1350 * offset;
            }

            poseStack.method_22904(posX, posY, posZ);
            poseStack.method_22907(TrinketBackpackRenderer.getRotationForDirection(lastRendered.delta()));

            // Correct twist to align the item with world up as much as possible
            float twistCorrection = TrinketBackpackRenderer.calculateTwistCorrection(lastRendered.delta());
            poseStack.method_22907(class_7833.field_40717.rotationDegrees(twistCorrection));

            // Scale item based on length of arm
            float scale = class_3532.method_15363(backpackArmPath.size() / 100.0f, 0.1f, 0.8f);
            poseStack.method_22905(scale, scale, scale);
            poseStack.method_22907(class_7833.field_40714.rotationDegrees(-90.0f));
            poseStack.method_22907(class_7833.field_40716.rotationDegrees(90.0f));

            // Animation for attacking
            if (AttackAction.ID.equals(armData.actionType())) {
                // A positive stored angle s becomes (90 - s) / 2, so 30 gives 30 degrees and 80
                // gives 5; zero or negative values are only halved. The result is applied negated.
                float swingAngle = armData.actionState().method_10583(AttackAction.KEY_SWING_ANGLE);
                if (swingAngle > 0) {
                    swingAngle = 90 - swingAngle;
                }

                swingAngle *= 0.5f;
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(-swingAngle));
            }

            if (!FTechEquipment.isRoboticDrill(armData.holdingStack())) {
                // Render hand
                // Finger angle depends on the action and whether a block item is held
                float fingerAngle;
                // Locomotion reads the angle stored under fingerAngle in its action state, and
                // block items open the fingers wider than other items do.
                if (isLocomotion) {
                    fingerAngle = armData.actionState().method_10583("fingerAngle");
                } else if (armData.holdingStack().method_7909() instanceof class_1747) {
                    fingerAngle = -25.0f;
                } else {
                    fingerAngle = 7.0f;
                }
                renderHand(poseStack, bufferSource, light, overlay, tickDelta, fingerAngle);
            }

            // Animation for attacking
            if (AttackAction.ID.equals(armData.actionType())) {
                poseStack.method_22907(class_7833.field_40718.rotationDegrees(-30.0f));
                poseStack.method_46416(-0.4f, 0.4f, 0.0f);
                poseStack.method_22905(1.2f, 1.2f, 1.2f);
            }

            // Rotate item while mining
            if (isMining) {
                // Calculate the rotation
                float ageInTicks = player.field_6012 + tickDelta;
                // 36 degrees per tick makes a full turn every 10 ticks. The modulo keeps the angle
                // in [0, 360) while ageInTicks is positive.
                float rotationDegrees = (ageInTicks * 36.0F) % 360.0F;

                // Apply rotation
                poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotationDegrees));

                // Shift the item slightly along Z
                poseStack.method_46416(0.0f, 0.0f, 0.0625f);
            }

            // Don't render item when locomoting
            if (!isLocomotion) {
                // Uses the class_4608.field_21444 overlay rather than the overlay argument this
                // method received.
                class_310.method_1551().method_1480().method_23178(armData.holdingStack(), class_811.field_4319, light, class_4608.field_21444, poseStack, bufferSource, player.method_37908(), 0);
            }

            poseStack.method_22909();
        }

        poseStack.method_22909();
    }

    /**
     * Calculates the twist rotation (roll around the arm's axis) to align the item with world-up
     * while maintaining the arm's direction.
     *
     * @param direction The direction the arm is pointing
     * @return Twist angle in degrees (rotation around the direction axis)
     */
    protected static float calculateTwistCorrection(class_243 direction) {
        Vector3f dir = direction.method_1029().method_46409();

        // Edge case: arm pointing straight up or down
        // Cross product breaks down, so return 0 twist
        if (Math.abs(dir.y) > 0.99f) {
            return 0.0f;
        }

        // Get the base rotation quaternion (without twist correction)
        Quaternionf dirRotation = TrinketBackpackRenderer.getRotationForDirection(direction);

        // Calculate where the item's +Y axis (up) currently points after rotation
        Vector3f rotatedUp = new Vector3f(0, 1, 0);
        dirRotation.transform(rotatedUp);

        // Get world-up vector
        Vector3f worldUp = new Vector3f(0, 1, 0);

        // Project world-up onto the plane perpendicular to direction
        // This gives us the "ideal" up direction we want the item to align with
        float dotWorld = worldUp.dot(dir);
        Vector3f worldUpProj = new Vector3f(worldUp).sub(new Vector3f(dir).mul(dotWorld));

        // If projection is too small, arm is nearly vertical, return no twist
        if (worldUpProj.lengthSquared() < 0.0001f) {
            return 0.0f;
        }
        worldUpProj.normalize();

        // Project the item's rotated up onto the same plane
        float dotRotated = rotatedUp.dot(dir);
        Vector3f rotatedUpProj = new Vector3f(rotatedUp).sub(new Vector3f(dir).mul(dotRotated));

        if (rotatedUpProj.lengthSquared() < 0.0001f) {
            return 0.0f;
        }
        rotatedUpProj.normalize();

        // Calculate angle between the two projections (in the plane perpendicular to arm)
        float dot = worldUpProj.dot(rotatedUpProj);
        dot = Math.max(-1.0f, Math.min(1.0f, dot)); // Clamp for acos safety

        float angle = (float) Math.toDegrees(Math.acos(dot));

        // Determine sign of rotation using cross product
        Vector3f cross = new Vector3f();
        // By the right-hand rule, the cross product points along dir when turning rotatedUpProj
        // onto worldUpProj is counter-clockwise about dir; that case keeps the angle positive.
        rotatedUpProj.cross(worldUpProj, cross);

        // If cross product points opposite to arm direction, negate the angle
        if (cross.dot(dir) < 0) {
            angle = -angle;
        }

        return angle;
    }

    /**
     * Returns the rotation that turns the model's -Z axis onto direction, about their common
     * perpendicular, by the acos of their dot product. A direction near +Z needs the fixed
     * 180-degree turn about Y because the cross product vanishes there. A direction already along
     * -Z leaves the axis under 1e-6 squared length, and the identity is returned.
     */
    protected static Quaternionf getRotationForDirection(class_243 direction) {
        Quaternionf rotation = new Quaternionf();

        // Base direction for the model (-Z)
        Vector3f forward = new Vector3f(0, 0, -1);
        float dot = forward.dot(direction.method_1029().method_46409());

        if (dot < -0.999999f) {
            // Opposite directions
            rotation.rotateAxis(3.1415927F, 0, 1, 0);
        } else {
            // Get the axis of rotation (cross product)
            Vector3f axis = new Vector3f();
            // For direction (1, 0, 0) this gives the axis (0, -1, 0) and a dot of 0, so the angle
            // is 90 degrees.
            forward.cross(direction.method_1029().method_46409(), axis);

            if (axis.lengthSquared() >= 1e-6f) {
                axis.normalize();
                float angle = (float) Math.acos(dot);

                rotation.rotateAxis(angle, axis.x, axis.y, axis.z);
            }
        }

        return rotation;
    }

    /**
     * The first call for a key stores and returns targetPos unchanged. Later calls blend the
     * stored point toward targetPos with method_35590 and ARM_SMOOTH_FACTOR, then store and return
     * the result.
     */
    protected class_243 getSmoothedArmPosition(class_1309 player, BackpackArm arm, class_243 targetPos) {
        String key = player.method_5667().toString() + ":" + arm.name();
        class_243 currentSmoothed = smoothedArmPositions.get(key);

        if (currentSmoothed == null) {
            smoothedArmPositions.put(key, targetPos);
            return targetPos;
        }

        class_243 newSmoothed = currentSmoothed.method_35590(targetPos, ARM_SMOOTH_FACTOR);
        smoothedArmPositions.put(key, newSmoothed);
        return newSmoothed;
    }

    /**
     * Overwrites the stored point without easing, keeping the map in step with a grabbed entity.
     */
    protected void updateSmoothedArmPosition(class_1309 player, BackpackArm arm, class_243 pos) {
        String key = player.method_5667().toString() + ":" + arm.name();
        smoothedArmPositions.put(key, pos);
    }

    /**
     * Example: stored 0.2 with target 1.0 gives 0.2 + 0.8 * 0.15 = 0.32, then 0.422 on the next
     * call. The first call for a key returns targetProgress as is.
     */
    protected float getSmoothedArmProgress(class_1309 player, BackpackArm arm, float targetProgress) {
        String key = player.method_5667().toString() + ":" + arm.name();
        Float currentSmoothed = smoothedArmProgress.get(key);

        if (currentSmoothed == null) {
            smoothedArmProgress.put(key, targetProgress);
            return targetProgress;
        }

        float newSmoothed = currentSmoothed + (targetProgress - currentSmoothed) * ARM_SMOOTH_FACTOR;
        smoothedArmProgress.put(key, newSmoothed);
        return newSmoothed;
    }

    /**
     * Removes both entries for the key, so the next smoothing call for that entity and arm returns
     * its raw target.
     */
    public static void resetSmoothedState(class_1309 player, BackpackArm arm) {
        String key = player.method_5667().toString() + ":" + arm.name();
        smoothedArmPositions.remove(key);
        smoothedArmProgress.remove(key);
    }
}
