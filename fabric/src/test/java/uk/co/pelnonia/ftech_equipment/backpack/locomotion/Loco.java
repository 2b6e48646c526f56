/*
 * Shared helpers for the locomotion tests, each taking the Game the test runs in. They equip a
 * backpack with chosen upgrades, build blocks, teleport the player, read each arm's action state,
 * press keys, bind mappings, click drawn GUI elements, and tick until a condition holds. Arm reads
 * go through BackpackItem.getArmData, so tests pass them the stack that wear returned.
 */
package uk.co.pelnonia.ftech_equipment.backpack.locomotion;

import java.util.Arrays;
import com.mojang.blaze3d.platform.InputConstants;
import java.util.function.BooleanSupplier;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.action.LocomotionAction;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

/** Test kit for locomotion: a backpack worn in the Trinkets back slot, blocks, the player's place, keys, ticking. */
final class Loco {
    private Loco() {}

    static ItemStack upgrade() { return new ItemStack(FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get()); }

    /** Wears a backpack with these upgrades; returns the server's worn stack. */
    static ItemStack wear(Game g, ItemStack... upgrades) {
        ItemStack bp = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        // Upgrades fill slots 0, 1, 2 and so on in argument order; with no arguments the backpack
        // has none.
        for (int i = 0; i < upgrades.length; i++) BackpackItem.setUpgradeSlot(bp, i, upgrades[i]);
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, bp);
        return FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
    }

    static void fill(Game g, Block block, int x0, int y0, int z0, int x1, int y1, int z1) {
        // betweenClosed includes both corners, so the box covers every coordinate between them.
        // Flag 3 notifies neighbours and sends the change to clients.
        for (BlockPos p : BlockPos.betweenClosed(new BlockPos(x0, y0, z0), new BlockPos(x1, y1, z1)))
            g.serverLevel.setBlock(p, block.defaultBlockState(), 3);
    }

    static void place(Game g, double x, double y, double z) {
        g.clientPlayer.moveTo(x, y, z, 0, 0);
        g.serverPlayer.moveTo(x, y, z, 0, 0);
        // Both sides get the same position with zero yaw and pitch, but only the client's velocity
        // is cleared.
        g.clientPlayer.setDeltaMovement(Vec3.ZERO);
    }

    static BackpackArmComponent arm(ItemStack bp, BackpackArm a) { return BackpackItem.getArmData(a, bp); }

    static boolean grabbing(BackpackArmComponent c) {
        // The action type must also be locomotion, so the grab flag is read only while the arm
        // runs the locomotion action.
        return LocomotionAction.ID.equals(c.actionType()) && c.actionState().getBoolean(LocomotionAction.KEY_IS_GRABBING);
    }

    static BackpackArmComponent[] grabbingArms(ItemStack bp) {
        return Arrays.stream(BackpackArm.values()).map(a -> arm(bp, a)).filter(Loco::grabbing).toArray(BackpackArmComponent[]::new);
    }

    static boolean allIdle(ItemStack bp) { return Arrays.stream(BackpackArm.values()).allMatch(a -> arm(bp, a).isIdle()); }

    static BlockPos grabBlock(BackpackArmComponent c) {
        var s = c.actionState();
        return new BlockPos(s.getInt(LocomotionAction.KEY_GRAB_BLOCK_X), s.getInt(LocomotionAction.KEY_GRAB_BLOCK_Y), s.getInt(LocomotionAction.KEY_GRAB_BLOCK_Z));
    }

    /** A key held (true) or let go through the client's keyboard. */
    static void key(Game g, int glfwKey, boolean down) { g.minecraft.keyboardHandler.keyPress(1L, glfwKey, 0, down ? 1 : 0, 0); }

    /** Binds a mod key mapping to a keyboard key. */
    static void bind(KeyMapping k, int glfwKey) {
        // resetMapping rebuilds the key-to-mapping lookup; without it the new key would not
        // trigger the mapping.
        k.setKey(InputConstants.Type.KEYSYM.getOrCreate(glfwKey));
        KeyMapping.resetMapping();
    }

    /** Draws a frame and left-clicks the first text (or texture) drawn that contains s; fails if none is drawn. */
    static void clickText(Game g, String s) {
        g.renderFrame();
        GuiGraphics.Draw d = g.minecraft.gameRenderer.guiGraphics.draws.stream().filter(x -> x.text() != null && x.text().contains(s)).findFirst().orElseThrow(() -> new AssertionError("not drawn: " + s));
        // Converts GUI coordinates to window pixels. With an 854-pixel window at GUI width 427 the
        // scale is 2, so a draw at (10, 20) is pointed at (24, 44), two GUI pixels inside its
        // corner.
        double scale = (double) g.minecraft.getWindow().getScreenWidth() / g.minecraft.getWindow().getGuiScaledWidth();
        g.minecraft.mouseHandler.onMove(1L, (d.x() + 2) * scale, (d.y() + 2) * scale);
        // Button 0 is pressed and then released. The two ticks that follow let the click's
        // effects, including anything sent to the server, take hold.
        g.minecraft.mouseHandler.onPress(1L, 0, 1, 0);
        g.minecraft.mouseHandler.onPress(1L, 0, 0, 0);
        g.tick(2);
    }

    static boolean drawn(Game g, String s) {
        g.renderFrame();
        return g.minecraft.gameRenderer.guiGraphics.draws.stream().anyMatch(x -> x.text() != null && x.text().contains(s));
    }

    static String overlay(Game g) { return g.minecraft.gui.overlayMessageString.getString(); }

    /** Ticks until the condition holds (true) or max ticks ran (false). */
    static boolean tickUntil(Game g, int max, BooleanSupplier done) {
        // The condition is checked before every tick and once more after the loop. A condition
        // that is already true costs no ticks, and the result reports the final state.
        for (int i = 0; i < max && !done.getAsBoolean(); i++) g.tick();
        return done.getAsBoolean();
    }
}
