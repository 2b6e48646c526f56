/*
 * Edits the replicate settings of the worn backpack: an on/off flag and four side extents. Init
 * loads a local copy of the params and the max range from the player. It then builds twelve
 * buttons, and each handler replaces the local copy with a new record that differs in one field
 * and sends the full record to the server. Render recomputes every button's active state and every
 * label from that same local copy each frame, so the buttons, the text and the last sent state
 * stay in step. Keys either close the screen or are swallowed.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client.screen;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_7919;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

/**
 * Screen for editing the worn backpack's replicate params. Every click replaces the local copy and
 * sends the whole set to the server, which clamps it again.
 */
public class BuildInstructionsScreen extends class_437 {
    /**
     * Top-left of the extend cross. With these offsets the middle column starts at x 128, holding
     * Up at y 98 and 118 and Down at 158 and 178. The side row is at y 138, with Left at x 88 and
     * 108 and Right at x 148 and 168.
     */
    private static final int EXTEND_BUTTONS_OFFSET_X = 88;
    private static final int EXTEND_BUTTONS_OFFSET_Y = 98;

    /**
     * Set in init. Every handler reads and replaces it, and render draws from it, so it is the
     * only state the buttons and labels follow.
     */
    BackpackBuildInstructionsReplicateParamsComponent replicateParams;

    public BuildInstructionsScreen() {
        super(class_2561.method_43471("screen.f_tech_equipment.backpack.build_instructions"));
    }

    /**
     * Stays 1 when no backpack is found, so each side can then only be 0 or 1.
     */
    private int maxRange = 1;

    /**
     * Kept as fields so render can reset each button's active flag every frame.
     */
    private class_4185 toggleOnButton;
    private class_4185 toggleOffButton;

    private class_4185 extendLeftAddButton;
    private class_4185 extendLeftSubtractButton;
    private class_4185 extendRightAddButton;
    private class_4185 extendRightSubtractButton;

    private class_4185 extendUpAddButton;
    private class_4185 extendUpSubtractButton;
    private class_4185 extendDownAddButton;
    private class_4185 extendDownSubtractButton;

    private class_4185 resetButton;

    private class_4185 closeButton;

    @Override
    protected void method_25426() {
        assert this.field_22787 != null;
        // Each time the screen initialises, the local copy is reloaded from the player.
        replicateParams = BackpackItem.getReplicateParams(this.field_22787.field_1724);
        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(this.field_22787.field_1724);
        // If no backpack is found the field keeps its earlier value, which is 1 on the first init.
        if (backpack != null) this.maxRange = BackpackItem.getMaxRange(backpack);

        // Only active while the flag is off, as set in render, so a click here always changes the
        // state that is sent.
        this.toggleOnButton = class_4185.method_46430(class_2561.method_30163("Turn on"), (btn) -> {
                    // The params are rebuilt with only the flag changed, so the four extents are
                    // sent unchanged.
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            true,
                            replicateParams.extendLeft(),
                            replicateParams.extendRight(),
                            replicateParams.extendUp(),
                            replicateParams.extendDown()
                    );
                    // The local copy is replaced before sending, so the next frame already shows
                    // the new state without waiting for the server.
                    sendPacket(this.replicateParams);
                })
                .method_46434(20, 40, 110, 20)
                .method_46436(class_7919.method_47407(class_2561.method_30163("Enable the backpack's arms so they replicate what blocks you place / break in the highlighted area")))
                .method_46431();


        this.toggleOffButton = class_4185.method_46430(class_2561.method_30163("Turn off"), (btn) -> {
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            false,
                            replicateParams.extendLeft(),
                            replicateParams.extendRight(),
                            replicateParams.extendUp(),
                            replicateParams.extendDown()
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(146, 40, 110, 20)
                .method_46436(class_7919.method_47407(class_2561.method_30163("Disable the backpack's arms")))
                .method_46431();


        // Each side has a "+" and "-" pair. The click keeps the value within 0..maxRange, even if
        // the button state lags a frame.
        this.extendLeftAddButton = class_4185.method_46430(class_2561.method_30163("+"), (btn) -> {
                    // Example: with maxRange 2 and extendLeft 2, the clamp turns 3 back into 2, so
                    // the record sent is unchanged.
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            class_3532.method_15340(replicateParams.extendLeft() + 1, 0, maxRange),
                            replicateParams.extendRight(),
                            replicateParams.extendUp(),
                            replicateParams.extendDown()
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X, EXTEND_BUTTONS_OFFSET_Y + 40, 20, 20)
                .method_46431();

        // Left '-' sits to the right of Left '+' (x 108 against 88), so on the left side '+' is
        // the outer button.
        this.extendLeftSubtractButton = class_4185.method_46430(class_2561.method_30163("-"), (btn) -> {
                    // With extendLeft 0 the clamp keeps the result at 0, so -1 is never sent.
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            class_3532.method_15340(replicateParams.extendLeft() - 1, 0, maxRange),
                            replicateParams.extendRight(),
                            replicateParams.extendUp(),
                            replicateParams.extendDown()
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X + 20, EXTEND_BUTTONS_OFFSET_Y + 40, 20, 20)
                .method_46431();


        // Right '+' sits at offset 80, outside '-' at 60, mirroring the left pair.
        this.extendRightAddButton = class_4185.method_46430(class_2561.method_30163("+"), (btn) -> {
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            replicateParams.extendLeft(),
                            class_3532.method_15340(replicateParams.extendRight() + 1, 0, maxRange),
                            replicateParams.extendUp(),
                            replicateParams.extendDown()
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X + 80, EXTEND_BUTTONS_OFFSET_Y + 40, 20, 20)
                .method_46431();

        this.extendRightSubtractButton = class_4185.method_46430(class_2561.method_30163("-"), (btn) -> {
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            replicateParams.extendLeft(),
                            class_3532.method_15340(replicateParams.extendRight() - 1, 0, maxRange),
                            replicateParams.extendUp(),
                            replicateParams.extendDown()
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X + 60, EXTEND_BUTTONS_OFFSET_Y + 40, 20, 20)
                .method_46431();




        // Up '+' is the top button of the middle column (y 98), and Up '-' sits below it at 118,
        // next to the row.
        this.extendUpAddButton = class_4185.method_46430(class_2561.method_30163("+"), (btn) -> {
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            replicateParams.extendLeft(),
                            replicateParams.extendRight(),
                            class_3532.method_15340(replicateParams.extendUp() + 1, 0, maxRange),
                            replicateParams.extendDown()
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y, 20, 20)
                .method_46431();

        this.extendUpSubtractButton = class_4185.method_46430(class_2561.method_30163("-"), (btn) -> {
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            replicateParams.extendLeft(),
                            replicateParams.extendRight(),
                            class_3532.method_15340(replicateParams.extendUp() - 1, 0, maxRange),
                            replicateParams.extendDown()
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y + 20, 20, 20)
                .method_46431();



        // The Down pair is reversed: '-' at offset 60 is nearest the row and '+' at 80 is
        // outermost, so '+' always points away from the centre.
        this.extendDownAddButton = class_4185.method_46430(class_2561.method_30163("+"), (btn) -> {
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            replicateParams.extendLeft(),
                            replicateParams.extendRight(),
                            replicateParams.extendUp(),
                            class_3532.method_15340(replicateParams.extendDown() + 1, 0, maxRange)
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y + 80, 20, 20)
                .method_46431();

        this.extendDownSubtractButton = class_4185.method_46430(class_2561.method_30163("-"), (btn) -> {
                    this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                            replicateParams.enabled(),
                            replicateParams.extendLeft(),
                            replicateParams.extendRight(),
                            replicateParams.extendUp(),
                            class_3532.method_15340(replicateParams.extendDown() - 1, 0, maxRange)
                    );
                    sendPacket(this.replicateParams);
                })
                .method_46434(EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y + 60, 20, 20)
                .method_46431();




        // One block on each side plus the centre gives the 3x3 area, 1 + 1 + 1 in each direction.
        // The on/off flag is kept.
        this.resetButton = class_4185.method_46430(class_2561.method_30163("Reset"), (btn) -> {
            this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    replicateParams.enabled(),
                    1,
                    1,
                    1,
                    1
            );
            // If every side is already 1, render keeps this button inactive, so a reset only sends
            // when it changes something.
            sendPacket(this.replicateParams);
        })
                .method_46434(20, 236, 110, 20)
                .method_46436(class_7919.method_47407(class_2561.method_30163("Reset to 3x3 area")))
                .method_46431();

        this.closeButton = class_4185.method_46430(class_2561.method_30163("Done"), (btn) -> {
                    assert this.field_22787 != null;
                    // Passing null as the next screen closes this one. Nothing is sent here
                    // because every change was already sent on its own click.
                    this.field_22787.method_1507(null);
                })
                .method_46434(146, 236, 110, 20)
                .method_46436(class_7919.method_47407(class_2561.method_30163("Close the window")))
                .method_46431();


        // Only added widgets are drawn and receive clicks, so a button built but not added here
        // would do nothing.
        method_37063(toggleOnButton);
        method_37063(toggleOffButton);

        method_37063(extendLeftAddButton);
        method_37063(extendLeftSubtractButton);

        method_37063(extendRightAddButton);
        method_37063(extendRightSubtractButton);

        method_37063(extendUpAddButton);
        method_37063(extendUpSubtractButton);

        method_37063(extendDownAddButton);
        method_37063(extendDownSubtractButton);

        method_37063(resetButton);

        method_37063(closeButton);
    }

    /**
     * Returning false keeps the game running while this screen is open.
     */
    public boolean method_25421() {
        return false;
    }

    public void renderCustomBackground(class_332 context) {
        // The panel is only drawn when the window holds it (266 in both dimensions: 256 plus the
        // 10 px offset). Smaller windows show the buttons without it.
        if(this.field_22789 >= 266 && this.field_22790 >= 266){
            // The panel is 256x256 at (10, 10), so it ends at 266 and holds every button. The
            // widest button reaches 146 + 110 = 256 and the lowest reaches 236 + 20 = 256.
            FTechClientUtils.drawGenericGuiBackground(context, 10, 10, 256, 256);
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The panel is drawn before super, so the widgets appear on top of it.
        renderCustomBackground(context);
        // Super draws the added widgets, so the labels drawn below land on top of them.
        super.method_25394(context, mouseX, mouseY, delta);
        
        {
            // Button states are recomputed every frame from the local copy. Click handlers
            // therefore never touch them, and each "+" and "-" stops at 0 or maxRange.
            toggleOnButton.field_22763 = !replicateParams.enabled();
            // Exactly one of the two toggle buttons is active at any time.
            toggleOffButton.field_22763 = replicateParams.enabled();

            // Example: with maxRange 2 and extendLeft 2, Left '+' is disabled while Left '-' stays
            // active, because 2 > 0.
            extendLeftAddButton.field_22763 = replicateParams.extendLeft() < maxRange;
            extendRightAddButton.field_22763 = replicateParams.extendRight() < maxRange;
            extendUpAddButton.field_22763 = replicateParams.extendUp() < maxRange;
            extendDownAddButton.field_22763 = replicateParams.extendDown() < maxRange;

            extendLeftSubtractButton.field_22763 = replicateParams.extendLeft() > 0;
            extendRightSubtractButton.field_22763 = replicateParams.extendRight() > 0;
            extendUpSubtractButton.field_22763 = replicateParams.extendUp() > 0;
            extendDownSubtractButton.field_22763 = replicateParams.extendDown() > 0;

            // Reset is only available when some side differs from its default of 1.
            resetButton.field_22763 =
                    replicateParams.extendLeft() != 1 ||
                    replicateParams.extendRight() != 1 ||
                    replicateParams.extendUp() != 1 ||
                    replicateParams.extendDown() != 1;

            // x 138 is the middle of the 256 px panel that starts at 10 (10 + 128).
            drawTextCentered(context, "Replicate block placing / breaking: " + (replicateParams.enabled() ? "On" : "Off"), 138, 26);

            // Label x values centre on the button groups, e.g. 138 = centre column 128 + half its
            // 20 px width.
            drawTextCentered(context, "Left: " + replicateParams.extendLeft(), 58, EXTEND_BUTTONS_OFFSET_Y + 50);
            // Left at 58 and Right at 218 sit 80 px either side of 138, outside their button pairs
            // (88..128 and 148..188).
            drawTextCentered(context, "Right: " + replicateParams.extendRight(), 218, EXTEND_BUTTONS_OFFSET_Y + 50);

            // Up sits 10 px above the top button. Down at 208 sits just under Down '+', which ends
            // at 178 + 20 = 198, and Max range sits below that at 225.
            drawTextCentered(context, "Up: " + replicateParams.extendUp(), 138, EXTEND_BUTTONS_OFFSET_Y - 10);
            drawTextCentered(context, "Down: " + replicateParams.extendDown(), 138, EXTEND_BUTTONS_OFFSET_Y + 110);
            drawTextCentered(context, "Max range: " + maxRange, 138, EXTEND_BUTTONS_OFFSET_Y + 127);
        }
    }

    /**
     * Centres text on (x, y). For example, text 100 px wide at x 138 starts at x 88, and y is
     * moved up by half the font height.
     */
    private void drawTextCentered(class_332 context, String text, int x, int y){
        // Integer division rounds odd widths and heights down by half a pixel. The last two
        // arguments draw opaque white text with a shadow.
        context.method_51433(
            this.field_22793,
            text,
            x - this.field_22793.method_1727(text) / 2, y - this.field_22793.field_2000 / 2,
             -1, true
        );
    }




    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys the base screen handles come first.
        if(super.method_25404(keyCode, scanCode, modifiers)){
            // A key the base screen consumed stops here, so it is not also checked against the
            // bindings below.
            return true;
        }

        assert this.field_22787 != null;
        // Either the field_1822 binding or the mod's own screen key closes the screen, so the key
        // that opened it also closes it.
        if(this.field_22787.field_1690.field_1822.method_1417(keyCode, scanCode) || FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING.method_1417(keyCode, scanCode)){
            this.method_25419();
        }

        // Every key counts as handled while this screen is open, so none is passed on.
        return true;
    }

    /**
     * The server clamps the values again and clears stored build instructions on every send, so
     * each click resets them.
     */
    private void sendPacket(BackpackBuildInstructionsReplicateParamsComponent newData){
        // All five values go in one call, in the record's field order: enabled, left, right, up,
        // down.
        FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(
                        newData.enabled(),
                        newData.extendLeft(),
                        newData.extendRight(),
                        newData.extendUp(),
                        newData.extendDown()
        );
    }
}
