/*
 * Deprecated DiggerItem for a drill that uses its own anonymous Tier. Its helper methods compute
 * break times in ticks, read enchantment levels from a stack, apply one point of wear after
 * mining, and test whether a block state can be mined at all. The three overrides return fixed
 * values.
 */
package uk.co.pelnonia.ftech_equipment.backpack;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.DiggerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

@Deprecated
public class RoboticDrillItem extends DiggerItem {
    @Override
    public float m_8102_(ItemStack stack, BlockState state){
        return 1;
    }

    @Override
    public boolean m_8096_(final BlockState state) {
        return false;
    }

    @Override
    public boolean m_6813_(ItemStack stack, Level level, BlockState state, BlockPos pos, LivingEntity entityLiving) {
        return false;
    }

    /**
     * getBreakingTicks takes the 8.0 from m_6624_ as its starting speed, so changing it changes
     * every computed break time.
     */
    public static final Tier ROBOTIC_DRILL_MATERIAL = new Tier() {
        @Override
        public int m_6609_() { // uses
            return 1561;
        }
        @Override
        public float m_6624_() { // speed
            return 8.0F;
        }
        @Override
        public float m_6631_() {
            return 3.0F;
        }
        @Override
        public int m_6604_() {
            return 3;
        }
        @Override
        public int m_6601_() {
            return 22;
        }
        @Override
        public Ingredient m_6282_() {
            return Ingredient.m_43929_(Items.f_41959_);
        }
    };

    public static final TagKey<Block> DRILL_MINEABLE = BlockTags.f_144282_;

    public RoboticDrillItem(Item.Properties pProperties) {
        super(0.0F, 0.0F, ROBOTIC_DRILL_MATERIAL, DRILL_MINEABLE, pProperties);
    }

    /**
     * Ticks to break a block: the speed is 8, plus (level squared + 1) when efficiencyLevel is
     * positive, then ceil(30 × hardness / speed). Example: hardness 1.5 with no level gives
     * ceil(5.625) = 6; at level 2 the speed is 13, giving ceil(3.46) = 4. blockState is not read.
     */
    public int getBreakingTicks(final BlockState blockState, final float hardness, ItemStack stack) {
        // Unbreakable blocks
        if (hardness < 0) {
            return -1;
        }

        // With zero hardness the division would give an infinite speed; returning 1 here matches
        // the one-tick floor below.
        if (hardness == 0) {
            return 1;
        }

        float effectiveMiningSpeed = ROBOTIC_DRILL_MATERIAL.m_6624_();

            // Breaking takes ceil(1 / (effectiveMiningSpeed / hardness / 30.0)) ticks
            int efficiencyLevel = EnchantmentHelper.m_44843_(Enchantments.f_44984_, stack);
            if (efficiencyLevel > 0) {
                effectiveMiningSpeed += (efficiencyLevel * efficiencyLevel + 1);
            }

        float breakSpeed = effectiveMiningSpeed / hardness / 30.0f;

        int ticks = (int) Math.ceil(1.0f/breakSpeed);

        return Math.max(1, ticks);
    }

    /**
     * Passes ItemStack.f_41583_ as the stack, so enchantment levels are read from that shared
     * stack rather than from a tool.
     */
    public int getBreakingTicks(final BlockState blockState, final float hardness) {
        return getBreakingTicks(blockState, hardness, ItemStack.f_41583_);
    }

    public boolean hasSilkTouch(ItemStack stack) {
        return EnchantmentHelper.m_44843_(Enchantments.f_44985_, stack) > 0;
    }

    public int getFortuneLevel(ItemStack stack) {
        return EnchantmentHelper.m_44843_(Enchantments.f_44987_, stack);
    }

    /**
     * When m_41763_ holds and level L > 0, wear is skipped with chance 1 − 1/(L+1), for example
     * 75% at L = 3, and the method returns true. Otherwise m_41773_ grows by one and the result is
     * whether it stays below m_41776_.
     */
    public boolean damageAfterMining(ItemStack stack) {
        if (stack.m_41763_()) {
            // We use the unbreaking level to reduce the chance of hurting the tool
            int unbreakingLevel = EnchantmentHelper.m_44843_(Enchantments.f_44986_, stack);
            if (unbreakingLevel > 0) {
                double chance = 1.0 / (unbreakingLevel + 1.0); // 3 tool has 75% less damage
                double roll = Math.random();
                if(roll >= chance){
                    return true;
                }
            }
            stack.m_41721_(stack.m_41773_() + 1);
            return stack.m_41773_() < stack.m_41776_();
        }
        return true;
    }

    /**
     * Minable means m_60800_ is not negative, the same cut that makes getBreakingTicks return -1;
     * level and position are passed as null.
     */
    public boolean canMine(BlockState blockState) {
        return (blockState.m_60800_(null, null) >= 0);
    }
}
