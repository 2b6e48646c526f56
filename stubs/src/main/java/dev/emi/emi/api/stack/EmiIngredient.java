// Stand-in for EMI's EmiIngredient: one or more stacks EMI shows as one entry.
package dev.emi.emi.api.stack;

import java.util.List;

public interface EmiIngredient {
    List<EmiStack> getEmiStacks();
}
