/*
 * Base item for backpack upgrades. Each subclass supplies its description lines and says whether
 * several copies may be installed. The shared tooltip is built from those two answers, so a
 * subclass needs no tooltip code of its own.
 */
package uk.co.pelnonia.ftech_equipment.backpack.upgrade;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public abstract class BackpackUpgradeItem extends Item {
    public BackpackUpgradeItem(Item.Properties properties) {
        super(properties);
    }
    
    public abstract List<Component> getUpgradeDescription();
    
    public boolean allowsMultiple() {
        return false;
    }
    
    /**
     * Keeps the default tooltip lines first, then adds a gold "Backpack Upgrade" header and each
     * description line indented by one space in gray. The italic note is added only when
     * allowsMultiple returns true.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        
        tooltip.add(Component.m_237113_("Backpack Upgrade").m_130940_(ChatFormatting.GOLD));
        
        for (Component line : getUpgradeDescription()) {
            tooltip.add(Component.m_237113_(" ").m_7220_(line).m_130940_(ChatFormatting.GRAY));
        }
        
        if (allowsMultiple()) {
            tooltip.add(Component.m_237113_("Can install multiple").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
        }
    }
}
