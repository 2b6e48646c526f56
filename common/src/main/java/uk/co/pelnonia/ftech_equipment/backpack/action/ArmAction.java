package uk.co.pelnonia.ftech_equipment.backpack.action;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;

/**
 * Behavior for a single arm action type.
 * One instance per action type; state lives in {@link BackpackArmComponent}.
 */
public interface ArmAction {

    /** Action type id e.g. {@code f_tech_equipment:entity_throw}. */
    ResourceLocation getId();

    /** How the action drives the arm. Default is EXTEND_RETRACT. */
    default ArmMotion getMotion() {
        // Actions that need a different arm motion must override this.
        return ArmMotion.EXTEND_RETRACT;
    }

    /**
     * Called every tick for an arm running this action.
     *
     * @return updated arm component to persist, or null to leave unchanged.
     */
    @Nullable
    BackpackArmComponent tick(ArmActionContext ctx);

    /**
     * Called when looking for work. Find one task and return it, or null.
     */
    @Nullable
    ArmTask findTask(ArmActionContext ctx);

    /** Higher = processed first. */
    default int getPriority() {
        // ArmActionRegistry sorts by this value, highest first. Actions with equal priority come
        // in no defined order, because the list is built from HashMap values.
        return 0;
    }

    /**
     * Progress for the arm swing animation (0 = no swing). Default is 0, so the
     * arm does not swing.
     *
     * @param actionState The arm's current actionState NBT
     * @return 0..1 progress for the swing animation, or 0 for no swing
     */
    default float getSwingProgress(CompoundTag actionState) {
        // The returned value is expected to stay within 0..1.
        return 0f;
    }
}
