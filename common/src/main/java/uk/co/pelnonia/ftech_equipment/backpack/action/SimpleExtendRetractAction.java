package uk.co.pelnonia.ftech_equipment.backpack.action;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;

/**
 * Extend to the target, work there, retract. The hook for the arm's current stretch is called
 * every tick; a null result leaves the arm unchanged.
 */
public abstract class SimpleExtendRetractAction implements ArmAction {

    @Override
    @Nullable
    public BackpackArmComponent tick(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        if (arm.direction() != 0) {
            // onArrived runs on every tick the arm stays at full reach, not only the first.
            return arm.progress() < 0.99f ? onExtending(ctx) : onArrived(ctx);
        }
        return arm.progress() <= 0.01f ? onRetracted(ctx) : onRetracting(ctx);
    }

    @Nullable
    protected abstract BackpackArmComponent onExtending(ArmActionContext ctx);

    @Nullable
    protected abstract BackpackArmComponent onArrived(ArmActionContext ctx);

    @Nullable
    protected BackpackArmComponent onRetracting(ArmActionContext ctx) {
        return null;
    }

    @Nullable
    protected abstract BackpackArmComponent onRetracted(ArmActionContext ctx);
}
