// Stand-in for EMI's EmiRegistryImpl: the registry handed to EMI plugins.
package dev.emi.emi.registry;

import dev.emi.emi.api.EmiDragDropHandler;
import dev.emi.emi.api.EmiRegistry;

public class EmiRegistryImpl implements EmiRegistry {
    @Override public void addGenericDragDropHandler(EmiDragDropHandler<?> handler) { EmiDragDropHandlers.GENERIC.add(handler); }
}
