/*
 * Client screen that switches the backpack's replicate mode on or off and sets how far the
 * replicated area reaches left, right, up and down. Setup in m_7856_ reads the current parameters
 * from the player and the range cap from the backpack found on the player, then builds one button
 * per action. Each button handler replaces replicateParams with a new instance that differs in one
 * value and immediately calls sendPacket, so every click is sent on its own. Each m_88315_ pass
 * recomputes which buttons are active from replicateParams and maxRange and draws the labels, so
 * handlers never have to refresh widgets themselves.
 */
package uk.co.pelnonia.ftech_equipment.forge.client.screen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;

import uk.co.pelnonia.f_tech.client.FTechClientUtils;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.FTechEquipmentKeybindings;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;

public class BuildInstructionsScreen extends Screen {
    /**
     * Horizontal anchor of the extend controls: the left pair sits at it, the up/down column 40 to
     * the right, and the right pair 60 and 80 to the right, with the side labels also offset from
     * this value.
     */
    private static final int EXTEND_BUTTONS_OFFSET_X = 88;
    /**
     * Vertical anchor of the up/down column: the Up buttons are at this value and +20, the Down
     * buttons at +60 and +80, and the left/right row sits between them at 138 (98 + 40).
     */
    private static final int EXTEND_BUTTONS_OFFSET_Y = 98;

    /**
     * Local copy of the settings on display; each change replaces it and then sends it, so the
     * screen shows what was last sent rather than a reply.
     */
    private BackpackBuildInstructionsReplicateParamsComponent replicateParams;
    /**
     * Upper bound for every extend value; it stays 1 when no backpack is found on the player.
     */
    private int maxRange = 1;

    private Button toggleOnButton;
    private Button toggleOffButton;

    private Button extendLeftAddButton;
    private Button extendLeftSubtractButton;
    private Button extendRightAddButton;
    private Button extendRightSubtractButton;
    private Button extendUpAddButton;
    private Button extendUpSubtractButton;
    private Button extendDownAddButton;
    private Button extendDownSubtractButton;

    private Button resetButton;
    private Button closeButton;

    public BuildInstructionsScreen() {
        super(Component.m_237115_("screen.f_tech_equipment.backpack.build_instructions"));
    }

    @Override
    protected void m_7856_() {
        // Setup needs both the client and its player; if assertions are off, a null fails on the
        // next line instead.
        assert this.f_96541_ != null && this.f_96541_.f_91074_ != null;

        // Read fresh on every setup, so values are not carried over from an earlier setup of this
        // screen.
        this.replicateParams = BackpackItem.getReplicateParams(this.f_96541_.f_91074_);

        ItemStack backpack = FTechEquipment.getBackpackOnPlayer(
            this.f_96541_.f_91074_
        );
        if (backpack != null) {
            this.maxRange = BackpackItem.getMaxRange(backpack);
        }

        // Both toggle handlers copy the four extend values unchanged and only set the flag;
        // m_88315_ keeps only one of the pair active at a time.
        this.toggleOnButton = Button.m_253074_(
            Component.m_237113_("Turn on"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    true,
                    this.replicateParams.extendLeft(),
                    this.replicateParams.extendRight(),
                    this.replicateParams.extendUp(),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            20, 40,
            110, 20
        ).m_257505_(Tooltip.m_257550_(
            Component.m_237113_(
                "Enable the backpack's arms so they replicate what blocks you place / break in the highlighted area"
            )
        )).m_253136_();

        this.toggleOffButton = Button.m_253074_(
            Component.m_237113_("Turn off"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    false,
                    this.replicateParams.extendLeft(),
                    this.replicateParams.extendRight(),
                    this.replicateParams.extendUp(),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            146, 40,
            110, 20
        ).m_257505_(Tooltip.m_257550_(
            Component.m_237113_(
                "Disable the backpack's arms"
            )
        )).m_253136_();

        // Each +/- handler rebuilds the parameters with one side moved by one and bounded to
        // 0..maxRange; with maxRange 3 and extendLeft 3, a '+' click leaves it at 3 and the packet
        // is still sent.
        this.extendLeftAddButton = Button.m_253074_(
            Component.m_237113_("+"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    Mth.m_14045_(this.replicateParams.extendLeft() + 1, 0, this.maxRange),
                    this.replicateParams.extendRight(),
                    this.replicateParams.extendUp(),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X, 138,
            20, 20
        ).m_253136_();
        this.extendLeftSubtractButton = Button.m_253074_(
            Component.m_237113_("-"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    Mth.m_14045_(this.replicateParams.extendLeft() - 1, 0, this.maxRange),
                    this.replicateParams.extendRight(),
                    this.replicateParams.extendUp(),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X + 20, 138,
            20, 20
        ).m_253136_();

        // The right pair is mirrored: its '+' is at +80 and its '-' at +60, so on both sides the
        // '+' is the outermost button.
        this.extendRightAddButton = Button.m_253074_(
            Component.m_237113_("+"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    this.replicateParams.extendLeft(),
                    Mth.m_14045_(this.replicateParams.extendRight() + 1, 0, this.maxRange),
                    this.replicateParams.extendUp(),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X + 80, 138,
            20, 20
        ).m_253136_();
        this.extendRightSubtractButton = Button.m_253074_(
            Component.m_237113_("-"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    this.replicateParams.extendLeft(),
                    Mth.m_14045_(this.replicateParams.extendRight() - 1, 0, this.maxRange),
                    this.replicateParams.extendUp(),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X + 60, 138,
            20, 20
        ).m_253136_();

        this.extendUpAddButton = Button.m_253074_(
            Component.m_237113_("+"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    this.replicateParams.extendLeft(),
                    this.replicateParams.extendRight(),
                    Mth.m_14045_(this.replicateParams.extendUp() + 1, 0, this.maxRange),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y,
            20, 20
        ).m_253136_();
        this.extendUpSubtractButton = Button.m_253074_(
            Component.m_237113_("-"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    this.replicateParams.extendLeft(),
                    this.replicateParams.extendRight(),
                    Mth.m_14045_(this.replicateParams.extendUp() - 1, 0, this.maxRange),
                    this.replicateParams.extendDown()
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y + 20,
            20, 20
        ).m_253136_();

        // Down '+' sits below Down '-' (y 178 against 158), mirroring Up where '+' is on top, so
        // '+' is always furthest from the centre row.
        this.extendDownAddButton = Button.m_253074_(
            Component.m_237113_("+"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    this.replicateParams.extendLeft(),
                    this.replicateParams.extendRight(),
                    this.replicateParams.extendUp(),
                    Mth.m_14045_(this.replicateParams.extendDown() + 1, 0, this.maxRange)
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y + 40 + 20 * 2,
            20, 20
        ).m_253136_();
        this.extendDownSubtractButton = Button.m_253074_(
            Component.m_237113_("-"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    this.replicateParams.extendLeft(),
                    this.replicateParams.extendRight(),
                    this.replicateParams.extendUp(),
                    Mth.m_14045_(this.replicateParams.extendDown() - 1, 0, this.maxRange)
                );
                sendPacket();
            }
        ).m_252987_(
            EXTEND_BUTTONS_OFFSET_X + 40, EXTEND_BUTTONS_OFFSET_Y + 40 + 20,
            20, 20
        ).m_253136_();

        // Reset keeps the on/off flag and sets every side to 1, giving 1 + centre + 1 = 3 along
        // each axis; unlike the +/- handlers, it does not bound the values by maxRange.
        this.resetButton = Button.m_253074_(
            Component.m_237113_("Reset"),
            (btn) -> {
                this.replicateParams = new BackpackBuildInstructionsReplicateParamsComponent(
                    this.replicateParams.enabled(),
                    1,
                    1,
                    1,
                    1
                );
                sendPacket();
            }
        ).m_252987_(
            20, 236,
            110, 20
        ).m_257505_(Tooltip.m_257550_(
            Component.m_237113_(
                "Reset to 3x3 area"
            )
        )).m_253136_();

        // Done passes null to m_91152_ and sends nothing, because every change has already been
        // sent when its button was clicked.
        this.closeButton = Button.m_253074_(
            Component.m_237113_("Done"),
            (btn) -> {
                assert this.f_96541_ != null;
                this.f_96541_.m_91152_(null);
            }
        ).m_252987_(
            146, 236,
            110, 20
        ).m_257505_(Tooltip.m_257550_(
            Component.m_237113_(
                "Close the window"
            )
        )).m_253136_();

        // The widgets are registered only here; the fields are kept so that m_88315_ can switch
        // their active flags.
        this.m_142416_(this.toggleOnButton);
        this.m_142416_(this.toggleOffButton);

        this.m_142416_(this.extendLeftAddButton);
        this.m_142416_(this.extendLeftSubtractButton);
        this.m_142416_(this.extendRightAddButton);
        this.m_142416_(this.extendRightSubtractButton);
        this.m_142416_(this.extendUpAddButton);
        this.m_142416_(this.extendUpSubtractButton);
        this.m_142416_(this.extendDownAddButton);
        this.m_142416_(this.extendDownSubtractButton);

        this.m_142416_(this.resetButton);

        this.m_142416_(this.closeButton);
    }

    @Override
    public boolean m_7043_() {
        // Returning false keeps the game running while this screen is open.
        return false;
    }

    // The framed background is only drawn when the screen is large enough to hold it
    private void	renderCustomBackground(GuiGraphics guiGraphics) {
        // 266 is the 256-pixel panel plus its 10-pixel offset; the panel is anchored at 10,10
        // rather than centred, so it lines up with the buttons' fixed coordinates.
        if(this.f_96543_ >= 266 && this.f_96544_ >= 266){
            int panelWidth = 256;
            int panelHeight = 256;
            FTechClientUtils.drawGenericGuiBackground(
                guiGraphics,
                10,
                10,
                panelWidth,
                panelHeight
            );
        }
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The panel is drawn before super, so the widgets appear on top of it.
        this.renderCustomBackground(guiGraphics);

        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);

        // Active flags are set after super has drawn, so a change made by a handler shows on the
        // next frame.
        this.toggleOnButton.f_93623_ =  !this.replicateParams.enabled();
        this.toggleOffButton.f_93623_ = this.replicateParams.enabled();

        // '+' goes inactive at the cap and '-' at zero, matching the bounds the handlers apply.
        this.extendLeftAddButton.f_93623_ =  this.replicateParams.extendLeft()  < this.maxRange;
        this.extendRightAddButton.f_93623_ = this.replicateParams.extendRight() < this.maxRange;
        this.extendUpAddButton.f_93623_ =    this.replicateParams.extendUp()    < this.maxRange;
        this.extendDownAddButton.f_93623_ =  this.replicateParams.extendDown()  < this.maxRange;

        this.extendLeftSubtractButton.f_93623_ =  this.replicateParams.extendLeft()  > 0;
        this.extendRightSubtractButton.f_93623_ = this.replicateParams.extendRight() > 0;
        this.extendUpSubtractButton.f_93623_ =    this.replicateParams.extendUp()    > 0;
        this.extendDownSubtractButton.f_93623_ =  this.replicateParams.extendDown()  > 0;

        // Reset is active only when at least one side differs from 1, that is, when pressing it
        // would change something.
        this.resetButton.f_93623_ =
            this.replicateParams.extendLeft()  != 1
            ||
            this.replicateParams.extendRight() != 1
            ||
            this.replicateParams.extendUp()    != 1
            ||
            this.replicateParams.extendDown()  != 1
        ;

        // Coordinates passed to drawCenteredText are centre points; 138 = 10 + 256 / 2, the middle
        // of the panel.
        this.drawCenteredText(
            guiGraphics,
            "Replicate block placing / breaking: " + 
                (this.replicateParams.enabled() ? "On" : "Off"),
            138, 26
        );

        // Side labels sit 30 pixels beyond the outer button's edge (58 on the left, 218 on the
        // right) and at the row's vertical middle, 138 + 20 / 2.
        this.drawCenteredText(
            guiGraphics,
            "Left: " + this.replicateParams.extendLeft(),
            EXTEND_BUTTONS_OFFSET_X - 30,
            138 + 10
        );
        this.drawCenteredText(
            guiGraphics,
            "Right: " + this.replicateParams.extendRight(),
            EXTEND_BUTTONS_OFFSET_X + 130,
            138 + 10
        );
        this.drawCenteredText(
            guiGraphics,
            "Up: " + this.replicateParams.extendUp(),
            EXTEND_BUTTONS_OFFSET_X + 50,
            EXTEND_BUTTONS_OFFSET_Y - 10
        );
        // The Down label lands at y 208, 10 below the bottom of the Down '+' button (178 to 198);
        // the Up label sits 10 above the top of Up '+'.
        this.drawCenteredText(
            guiGraphics,
            "Down: " + this.replicateParams.extendDown(),
            EXTEND_BUTTONS_OFFSET_X + 50,
            EXTEND_BUTTONS_OFFSET_Y + 40 + 20*2 + 20 + 10
        );
        this.drawCenteredText(
            guiGraphics,
            "Max range: " + this.maxRange,
            EXTEND_BUTTONS_OFFSET_X + 50,
            225
        );
    }

    private void drawCenteredText(
        GuiGraphics guiGraphics,
        String text,
        int x,
        int y
    ) {
        // Shifting left by half the text width and up by half the line height turns x, y into the
        // centre of the text; it is drawn opaque white with a shadow.
        guiGraphics.m_280056_(
            this.f_96547_,
            text,
            x - this.f_96547_.m_92895_(text)/2,
            y - this.f_96547_.f_92710_/2,
            0xFFFFFFFF, true
        );
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Keys that the base screen handles take priority over the closing keys below.
        if (super.m_7933_(keyCode, scanCode, modifiers)) return true;

        assert this.f_96541_ != null;

        // Close when the same key that opens screens is pressed again
        if (
            this.f_96541_.f_91066_.f_92092_.m_90832_(keyCode, scanCode)
            ||
            FTechEquipmentKeybindings.BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING.m_90832_(keyCode, scanCode)
        ) {
            // This closes through m_7379_, whereas the Done button calls m_91152_ directly.
            this.m_7379_();
            return true;
        }

        // Every other key is reported as handled, so it goes no further than this screen.
        return true;
    }

    /**
     * All five values are sent, not just the one that changed, so each packet carries the complete
     * state.
     */
    private void sendPacket(){
        FTechEquipmentNetworking.sendBuildInstructionsReplicateParams(
            this.replicateParams.enabled(),
            this.replicateParams.extendLeft(),
            this.replicateParams.extendRight(),
            this.replicateParams.extendUp(),
            this.replicateParams.extendDown()
        );
    }
}
