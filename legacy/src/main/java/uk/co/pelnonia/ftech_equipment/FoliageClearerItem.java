package uk.co.pelnonia.ftech_equipment;

import java.util.List;
import java.util.Random;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1304;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_6862;
import net.minecraft.class_7924;

/**
 * An item that clears foliage (blocks in the clearable foliage tag) in a cone in front of the player.
 * Clearing has a chance to drop items, and shows a particle cone effect.
 */
public class FoliageClearerItem extends class_1792 {
    public static final class_2960 IDENTIFIER = new class_2960(F_Tech_Equipment.MOD_ID, "foliage_clearer");
    public static final class_6862<class_2248> CLEARABLE_FOLIAGE_TAG =
        class_6862.method_40092(class_7924.field_41254, new class_2960(F_Tech_Equipment.MOD_ID, "clearable_foliage"));

    /**
     * Distance is measured from the eyes to block centres. checkRange becomes 18, so each use
     * scans a 37x37x37 cube (50,653 positions) around the feet block.
     */
    private static final float CONE_RANGE = 18.f;
    /**
     * The cosine of 30° (about 0.866) is the smallest dot product accepted, so the full cone is
     * 60° wide.
     */
    private static final float CONE_ANGLE = 30.f; // Half-angle of the cone in degrees
    /**
     * Rolled once per cleared block, so on average one cleared block in eight yields drops.
     */
    private static final float DROP_CHANCE = 0.125f; // 12.5% chance to drop items
    private static final int COOLDOWN_TICKS = 20; // 1 second cooldown

    public FoliageClearerItem(class_1792.class_1793 settings) {
        super(settings);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 world, class_1657 user, class_1268 hand) {
        class_1799 stack = user.method_5998(hand);

        // Blocks are cleared only on the server world. On the client this method just returns the
        // stack, so the effect runs once per use.
        if (!world.field_9236 && world instanceof class_3218 serverWorld) {
            int blocksCleared = clearFoliageInCone(serverWorld, user, stack);

            // Play sound and spawn particles
            world.method_8396(null, user.method_24515(), class_3417.field_14934, class_3419.field_15248, 1.0f, 1.2f);
            spawnConeParticles(serverWorld, user);

            // Add cooldown
            user.method_7357().method_7906(this, COOLDOWN_TICKS);

            // Damage the item if blocks were cleared
            if (blocksCleared > 0) {
                // Costs one durability per use, however many blocks were cleared. A use that
                // clears nothing costs no durability but still sets the cooldown.
                stack.method_7956(1, user, e -> e.method_20235(hand == class_1268.field_5808 ? class_1304.field_6173 : class_1304.field_6171));
            }
        }

        return class_1271.method_22428(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        // Also work when using on blocks - same cone behavior
        class_1937 world = context.method_8045();
        class_1657 player = context.method_8036();

        if (player != null) {
            // The result of the air-use path is discarded. Clicking a block therefore clears the
            // cone, plays the sound and sets the cooldown exactly as using in air does.
            method_7836(world, player, context.method_20287());
        }

        return class_1269.field_21466;
    }

    /**
     * Clears foliage blocks within a cone in front of the player.
     * @return The number of blocks actually cleared
     */
    private int clearFoliageInCone(class_3218 world, class_1657 player, class_1799 stack) {
        Random random = new Random();
        int blocksCleared = 0;

        class_243 eyePos = player.method_33571();
        class_243 lookDir = player.method_5828(1.0f).method_1029();
        double coneAngleRadians = Math.toRadians(CONE_ANGLE);
        double cosConeAngle = Math.cos(coneAngleRadians);

        // Check blocks in a cube around the player, then filter by cone
        int checkRange = (int) Math.ceil(CONE_RANGE);
        class_2338 playerPos = player.method_24515();

        for (int x = -checkRange; x <= checkRange; x++) {
            for (int y = -checkRange; y <= checkRange; y++) {
                for (int z = -checkRange; z <= checkRange; z++) {
                    class_2338 pos = playerPos.method_10069(x, y, z);

                    // Check if this block center is within the cone
                    class_243 blockCenter = class_243.method_24953(pos);
                    class_243 toBlock = blockCenter.method_1020(eyePos);
                    double distance = toBlock.method_1033();

                    // Skip if too far or too close to the eyes
                    if (distance > CONE_RANGE || distance < 0.5) continue;

                    // Check if within cone angle
                    class_243 toBlockNormalized = toBlock.method_1029();
                    double dotProduct = lookDir.method_1026(toBlockNormalized);

                    // Both vectors are unit length, so the dot product is the cosine of the angle
                    // off the look direction. Example: a block 45° off gives about 0.707 < 0.866
                    // and is skipped.
                    if (dotProduct < cosConeAngle) continue;

                    // Check if block is in our clearable tag
                    class_2680 state = world.method_8320(pos);
                    if (state.method_26164(CLEARABLE_FOLIAGE_TAG) && world.method_8505(player, pos) && player.method_7343(pos, class_2350.field_11036, stack)) {
                        if (random.nextFloat() < DROP_CHANCE) {
                            // Drop item
                            class_2586 blockEntity = state.method_31709() ?
                                world.method_8321(pos) : null;
                            // The block entity is fetched only when the state reports one. Drops
                            // are computed before removal because they read the state and block
                            // entity at pos.
                            List<class_1799> drops = class_2248.method_9609(
                                state, world, pos, blockEntity, player, class_1799.field_8037);

                            for (class_1799 drop : drops) {
                                class_2248.method_9577(world, pos, drop);
                            }
                        }

                        // Remove the block (drops are handled above)
                        world.method_8650(pos, false);
                        // Counts every tagged block removed, whether or not it dropped anything.
                        blocksCleared++;
                    }
                }
            }
        }

        return blocksCleared;
    }

    /**
     * Spawns particles to show the cone area.
     */
    private void spawnConeParticles(class_3218 world, class_1657 player) {
        // Particles start one block above the feet, not at the eyes used for clearing. This offset
        // only affects the visuals.
        class_243 handPos = player.method_19538().method_1031(0, 1.0, 0);
        class_243 lookDir = player.method_5828(1.0f).method_1029();

        // Create perpendicular vectors to the look direction for the cone spread
        class_243 up = new class_243(0, 1, 0);
        // Crossing the look direction with world up gives a sideways axis. Its length nears zero
        // when looking straight up or down.
        class_243 right = lookDir.method_1036(up).method_1029();
        if (right.method_1033() < 0.01) {
            right = new class_243(1, 0, 0); // Handle looking straight up/down
        }
        // Together with lookDir and right this forms three perpendicular axes, so the offsets
        // below spread particles in a ring around the look line.
        class_243 perpUp = right.method_1036(lookDir).method_1029();

        Random random = new Random();
        int particleCount = 50;

        for (int i = 0; i < particleCount; i++) {
            // Random point along the cone
            double distance = 0.5 + random.nextDouble() * 3.0;
            double angle = random.nextDouble() * Math.PI * 2;
            double spreadAngle = random.nextDouble() * Math.toRadians(CONE_ANGLE);
            // This is the ring radius at this distance. At the full 30°, tan is about 0.577, so at
            // 3.5 blocks the radius is about 2.02.
            double spreadRadius = Math.tan(spreadAngle) * distance;

            // Calculate position in cone
            double offsetX = Math.cos(angle) * spreadRadius;
            double offsetY = Math.sin(angle) * spreadRadius;

            class_243 particlePos = handPos
                .method_1019(lookDir.method_1021(distance))
                .method_1019(right.method_1021(offsetX))
                .method_1019(perpUp.method_1021(offsetY));

            // Calculate velocity away from the hand position
            class_243 velocityDir = particlePos.method_1020(handPos).method_1029();
            // Speeds range from 0.3 to 0.7 along the outward direction.
            double speed = 0.3 + random.nextDouble() * 0.4;

            world.method_14199(
                class_2398.field_11216,
                particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                0, // count parameter - 0 means use velocity
                velocityDir.field_1352 * speed,
                velocityDir.field_1351 * speed,
                velocityDir.field_1350 * speed,
                1.0 // speed multiplier
            );
        }

        // Add a shorter, narrower burst of a second particle type
        for (int i = 0; i < 20; i++) {
            // The second burst spans 0.5 to 2.5 blocks with a 15° half-angle and speeds from 0.2
            // to 0.5.
            double distance = 0.5 + random.nextDouble() * 2.0;
            double angle = random.nextDouble() * Math.PI * 2;
            double spreadAngle = random.nextDouble() * Math.toRadians(CONE_ANGLE * 0.5);
            double spreadRadius = Math.tan(spreadAngle) * distance;

            double offsetX = Math.cos(angle) * spreadRadius;
            double offsetY = Math.sin(angle) * spreadRadius;

            class_243 particlePos = handPos
                .method_1019(lookDir.method_1021(distance))
                .method_1019(right.method_1021(offsetX))
                .method_1019(perpUp.method_1021(offsetY));

            class_243 velocityDir = particlePos.method_1020(handPos).method_1029();
            double speed = 0.2 + random.nextDouble() * 0.3;

            world.method_14199(
                class_2398.field_11237,
                particlePos.field_1352, particlePos.field_1351, particlePos.field_1350,
                0,
                velocityDir.field_1352 * speed,
                velocityDir.field_1351 * speed,
                velocityDir.field_1350 * speed,
                1.0
            );
        }
    }

    @Override
    public boolean method_7870(class_1799 stack) {
        return true; // Make it look like an enchanted item
    }

    @Override
    public int method_7837() {
        return 15;
    }
}
