// Stand-in for EMI's EmiRegistry: what a plugin registers (drag-drop handlers here).
package dev.emi.emi.api;

public interface EmiRegistry {
    void addGenericDragDropHandler(EmiDragDropHandler<?> handler);
}
