/*
 * Base class for arm actions that reach out, swing once and pull back, tracked by a phase and a
 * swing fraction in the arm's action state. tick runs PHASE_EXTEND until arm progress reaches
 * 0.99. It then adds getSwingSpeed to the fraction each tick, calls onSwingComplete once the
 * fraction reaches 1, and sets direction 0. In PHASE_RETRACT it waits for progress to fall to 0.01
 * before calling onRetracted. Subclasses supply onSwingComplete and onRetracted, while the
 * extending and retracting hooks return null by default.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import net.minecraft.nbt.CompoundTag;

import org.jetbrains.annotations.Nullable;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;

public abstract class SwingAction implements ArmAction {

    public static final String KEY_PHASE = "phase";
    public static final String KEY_SWING_PROGRESS = "swingProgress";

    public static final int PHASE_EXTEND = 0;
    public static final int PHASE_SWING = 1;
    public static final int PHASE_RETRACT = 2;

    protected abstract void onSwingComplete(ArmActionContext ctx);

    @Override
    public ArmMotion getMotion() {
        return ArmMotion.SWING_AT_TARGET;
    }

    @Override
    @Nullable
    public BackpackArmComponent tick(ArmActionContext ctx) {
        BackpackArmComponent arm = ctx.armData();
        CompoundTag state = arm.actionState().m_6426_();
        // An action state without a phase entry reads as 0 here, so a new task begins in
        // PHASE_EXTEND.
        int phase = state.m_128451_(KEY_PHASE);

        switch (phase) {
            case PHASE_EXTEND -> {
                if (arm.progress() >= 0.99f) {
                    state.m_128405_(KEY_PHASE, PHASE_SWING);
                    state.m_128350_(KEY_SWING_PROGRESS, 0f);
                    return arm.withActionState(state);
                }
                return onExtending(ctx);
            }
            case PHASE_SWING -> {
                // At the default 0.15 per tick, the swing reaches 1.0 on the seventh tick: 0.90
                // after six, 1.05 after seven.
                float swing = state.m_128457_(KEY_SWING_PROGRESS) + getSwingSpeed();
                if (swing >= 1.0f) {
                    onSwingComplete(ctx);
                    state.m_128405_(KEY_PHASE, PHASE_RETRACT);
                    // Clamped to 1.0 so that getSwingProgress reports a finished swing throughout
                    // the retract.
                    state.m_128350_(KEY_SWING_PROGRESS, 1.0f);
                    return arm.withDirection(0).withActionState(state);
                }
                state.m_128350_(KEY_SWING_PROGRESS, swing);
                return arm.withActionState(state);
            }
            case PHASE_RETRACT -> {
                if (arm.progress() <= 0.01f) {
                    return onRetracted(ctx);
                }
                return onRetracting(ctx);
            }
            // A phase value outside 0 to 2 makes tick return null.
            default -> {
                return null;
            }
        }
    }

    @Override
    public float getSwingProgress(CompoundTag actionState) {
        return actionState.m_128457_(KEY_SWING_PROGRESS);
    }

    protected float getSwingSpeed() {
        return 0.15f;
    }

    @Nullable
    protected BackpackArmComponent onExtending(ArmActionContext ctx) {
        return null;
    }

    @Nullable
    protected BackpackArmComponent onRetracting(ArmActionContext ctx) {
        return null;
    }

    @Nullable
    protected abstract BackpackArmComponent onRetracted(ArmActionContext ctx);
}
