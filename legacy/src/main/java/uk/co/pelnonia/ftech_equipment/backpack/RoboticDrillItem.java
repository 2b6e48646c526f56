package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.class_1309;
import net.minecraft.class_1766;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1832;
import net.minecraft.class_1856;
import net.minecraft.class_1890;
import net.minecraft.class_1893;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3481;
import net.minecraft.class_6862;

import uk.co.pelnonia.ftech_equipment.F_Tech_Equipment;

public class RoboticDrillItem extends class_1766 {
    public static final class_2960 IDENTIFIER = new class_2960(F_Tech_Equipment.MOD_ID, "robotic_drill");

    @Override
    public float method_7865(class_1799 stack, class_2680 state) {
        return 1;
    }

    @Override
    public boolean method_7856(class_2680 state) {
        return false;
    }

    /**
     * Applies no durability loss here; wear goes through damageAfterMining.
     */
    @Override
    public boolean method_7879(class_1799 stack, class_1937 world, class_2680 state, class_2338 pos, class_1309 miner) {
        return false;
    }

    // Custom material for the robotic drill
    public static final class_1832 ROBOTIC_DRILL_MATERIAL = new class_1832() {
        @Override
        public int method_8025() {
            return 1561;
        }

        @Override
        public float method_8027() {
            return 8.0f;
        }

        @Override
        public float method_8028() {
            return 3.0f;
        }

        @Override
        public int method_8024() {
            return 3;
        }

        @Override
        public int method_8026() {
            return 22;
        }

        @Override
        public class_1856 method_8023() {
            return class_1856.method_8091(class_1802.field_8603);
        }
    };

    // Block tag passed to the tool as its effective blocks
    public static final class_6862<class_2248> DRILL_MINEABLE = class_3481.field_33715;

    public RoboticDrillItem(class_1792.class_1793 settings) {
        // Both numeric arguments are zero. Block speed comes from ROBOTIC_DRILL_MATERIAL and
        // DRILL_MINEABLE.
        super(0, 0, ROBOTIC_DRILL_MATERIAL, DRILL_MINEABLE, settings);
    }

    /**
     * Calculates the number of ticks required to break a block with this drill.
     * Similar to vanilla Minecraft's block breaking mechanics.
     *
     * @param blockState The block being broken
     * @param hardness   The hardness of the block
     * @return The number of ticks required to break the block
     */
    public int getBreakingTicks(class_2680 blockState, float hardness) {
        // With field_8037 no enchantment levels are found, so only the bare material speed of 8.0
        // applies.
        return getBreakingTicks(blockState, hardness, class_1799.field_8037);
    }

    /**
     * Calculates the number of ticks required to break a block with this drill.
     * Similar to vanilla Minecraft's block breaking mechanics, with efficiency enchantment support.
     *
     * @param blockState The block being broken
     * @param hardness   The hardness of the block
     * @param stack      The item stack (for enchantment calculations)
     * @return The number of ticks required to break the block
     */
    public int getBreakingTicks(class_2680 blockState, float hardness, class_1799 stack) {
        // Negative hardness returns -1 instead of a tick count, so callers must check for it
        // before scheduling a break.
        if (hardness < 0.0F) {
            return -1; // Unbreakable
        }

        if (hardness == 0.0F) {
            return 1; // Instant break
        }

        // Base mining speed from material
        float effectiveMiningSpeed = ROBOTIC_DRILL_MATERIAL.method_8027();

        // Apply efficiency enchantment if present
        int efficiencyLevel = class_1890.method_8225(class_1893.field_9131, stack);
        if (efficiencyLevel > 0) {
            // Level 2 gives 8 + 2*2 + 1 = 13. With hardness 1.5 that is ceil(30 * 1.5 / 13) =
            // ceil(3.46) = 4 ticks, against ceil(45 / 8) = ceil(5.63) = 6 ticks with no
            // enchantment.
            effectiveMiningSpeed += efficiencyLevel * efficiencyLevel + 1;
        }

        // Calculate multiplier similar to vanilla: float multiplier = miningSpeed / hardness / 30F;
        float breakSpeed = effectiveMiningSpeed / hardness / 30.0F;

        // Calculate ticks required: ticks = 1.0 / breakSpeed
        // This gives us the number of ticks needed to accumulate 1.0 damage
        int ticks = (int) Math.ceil(1.0F / breakSpeed);

        // Ensure at least 1 tick
        return Math.max(1, ticks);
    }

    /**
     * Checks if this drill has silk touch enchantment.
     */
    public boolean hasSilkTouch(class_1799 stack) {
        return class_1890.method_8225(class_1893.field_9099, stack) > 0;
    }

    /**
     * Gets the fortune level for this drill.
     */
    public int getFortuneLevel(class_1799 stack) {
        return class_1890.method_8225(class_1893.field_9130, stack);
    }

    /**
     * Applies durability damage to the drill after mining a block.
     * Respects unbreaking enchantment.
     *
     * @param stack The drill item stack
     * @return false if the drill has reached its maximum damage, true otherwise
     */
    public boolean damageAfterMining(class_1799 stack) {
        if (stack.method_7963()) {
            int unbreakingLevel = class_1890.method_8225(class_1893.field_9119, stack);

            // Unbreaking has a chance to not consume durability
            // Formula: 1/(level+1) chance to take damage
            if (unbreakingLevel > 0) {
                // Level 3 gives a 1 in 4 chance of losing a point of durability. A skipped hit
                // still reports the drill as usable.
                double chance = 1.0 / (unbreakingLevel + 1);
                if (Math.random() >= chance) {
                    return true; // Don't damage
                }
            }

            // Apply damage
            stack.method_7974(stack.method_7919() + 1);
            // Becomes false once damage reaches method_7936. The spent stack is not removed here;
            // that is left to the caller.
            return stack.method_7919() < stack.method_7936();
        }
        // Stacks where method_7963 is false never take damage and always report true.
        return true;
    }

    /**
     * Checks if the drill can mine this block: any block with a non-negative hardness.
     */
    public boolean canMine(class_2680 blockState) {
        return blockState.method_26214(null, null) >= 0.0F;
    }
}
