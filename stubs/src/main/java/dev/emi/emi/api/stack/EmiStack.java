// Stand-in for EMI's EmiStack: a single stack of an item (its key is the Item).
package dev.emi.emi.api.stack;

import java.util.List;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class EmiStack implements EmiIngredient {
    public static final EmiStack EMPTY = new EmiStack(ItemStack.EMPTY);
    private final ItemStack stack;

    private EmiStack(ItemStack stack) { this.stack = stack; }

    public static EmiStack of(ItemStack stack) { return stack.isEmpty() ? EMPTY : new EmiStack(stack.copy()); }

    public static EmiStack of(ItemLike item) { return of(new ItemStack(item)); }

    public boolean isEmpty() { return stack.isEmpty(); }

    public Object getKey() { return stack.getItem(); }

    @Override public List<EmiStack> getEmiStacks() { return List.of(this); }
}
