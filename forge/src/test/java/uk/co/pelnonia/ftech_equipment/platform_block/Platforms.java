/*
 * Holds the setup and cleanup steps the platform tests share. These cover placing a platform at
 * ANCHOR from a fixed pose, right- and left-clicking through the mouse handler, and wearing a
 * backpack while standing on the anchor. clear undoes all of this, so the next test starts with an
 * empty area.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import standin.game.Game;
import top.theillusivec4.curios.api.CuriosApi;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;

/** Shared steps of the Forge platform tests: a platform placed at ANCHOR by right-clicking, standing on it with a backpack. */
final class Platforms {
    static final BlockPos ANCHOR = new BlockPos(12, 0, -12);

    /** Right-clicks with the platform item, standing south of the anchor and looking north at the floor in front of it. */
    static void place(Game g) {
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BackpackPlatformInit.BACKPACK_PLATFORM_ITEM.get()));
        g.clientPlayer.moveTo(12.5, 0, -9.5, 180, 39);
        g.tick();
        rightClick(g);
    }

    static void rightClick(Game g) {
        // Button 1 is pressed and then released, and two ticks let the placement or menu opening
        // take effect.
        g.minecraft.mouseHandler.onPress(0, 1, 1, 0);
        g.minecraft.mouseHandler.onPress(0, 1, 0, 0);
        g.tick(2);
    }

    static BackpackPlatformBlockEntity standOnPlatform(Game g) {
        place(g);
        CuriosApi.getCuriosInventory(g.serverPlayer).map(h -> { h.setEquippedCurio("back", 0, new ItemStack(FTechEquipment.BACKPACK_ITEM.get())); return h; });
        // A y of 1 puts the feet on top of the anchor block at y 0.
        g.clientPlayer.moveTo(12, 1, -12, 180, 0);
        return (BackpackPlatformBlockEntity) g.serverLevel.getBlockEntity(ANCHOR);
    }

    static void click(Game g, int x, int y) {
        var w = g.minecraft.getWindow();
        // Gui-scaled coordinates are scaled to window pixels; with a scale of 2, gui x 100 becomes
        // 200.
        g.minecraft.mouseHandler.onMove(0, x * (double) w.getScreenWidth() / w.getGuiScaledWidth(), y * (double) w.getScreenHeight() / w.getGuiScaledHeight());
        g.minecraft.mouseHandler.onPress(0, 0, 1, 0);
        g.minecraft.mouseHandler.onPress(0, 0, 0, 0);
    }

    static void clear(Game g) {
        g.minecraft.setScreen(null);
        g.serverPlayer.closeContainer();
        // Sets to air the box around the anchor, x 8..15, y 0..3, z -16..-7, then discards dropped
        // items in a slightly larger box.
        BlockPos.betweenClosed(new BlockPos(8, 0, -16), new BlockPos(15, 3, -7)).forEach(p -> g.serverLevel.setBlock(p, Blocks.AIR.defaultBlockState(), 3));
        g.serverLevel.getEntitiesOfClass(ItemEntity.class, new AABB(8, -1, -16, 16, 4, -6)).forEach(ItemEntity::discard);
        g.serverPlayer.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        ItemStack worn = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        if (worn != null) worn.setCount(0);
        // Claims are released by player id, so the next connection test starts unclaimed.
        PlatformClaims.releasePlayer(g.serverPlayer.getUUID());
        g.clientPlayer.moveTo(0.5, 0, 0.5, 0, 0);
        g.tick();
    }
}
