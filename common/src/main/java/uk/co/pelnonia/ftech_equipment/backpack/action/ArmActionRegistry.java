/*
 * Static registry that maps each ArmAction's id to the action and keeps a second list of the same
 * actions in descending getPriority order. Every register call replaces that list with a freshly
 * sorted copy, so lookup by id and the priority scan stay in step.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

/**
 * Holds all registered ArmAction implementations, sorted by priority.
 */
public final class ArmActionRegistry {

    private static final Map<ResourceLocation, ArmAction> ACTIONS = new HashMap<>();
    private static List<ArmAction> SORTED_BY_PRIORITY = new ArrayList<>();

    private ArmActionRegistry() {}

    /**
     * A second action with the same id replaces the first, both in the map and in the rebuilt
     * list.
     */
    public static void register(ArmAction action) {
        ACTIONS.put(action.getId(), action);
        rebuildPriorityList();
    }

    @Nullable
    public static ArmAction get(ResourceLocation id) {
        if (id == null) {
            return null;
        }
        return ACTIONS.get(id);
    }

    /** All registered actions, highest priority first. */
    public static List<ArmAction> getByPriority() {
        return SORTED_BY_PRIORITY;
    }

    public static Iterable<ArmAction> getAll() {
        return ACTIONS.values();
    }

    private static void rebuildPriorityList() {
        SORTED_BY_PRIORITY = new ArrayList<>(ACTIONS.values());
        SORTED_BY_PRIORITY.sort(Comparator.<ArmAction>comparingInt(ArmAction::getPriority).reversed());
    }
}
