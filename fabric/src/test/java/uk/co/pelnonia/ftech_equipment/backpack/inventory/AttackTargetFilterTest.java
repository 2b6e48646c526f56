/*
 * Checks the attack-target filter end to end. Edits made in the filter screen are stored on the
 * worn backpack, and arms holding a weapon then attack or spare spawned mobs as that filter says.
 * Calls sent straight to the server handler show how it cleans the entries it receives and how it
 * ignores requests when no combat upgrade is installed. Mobs come from spawn(), which places them
 * on the server, and ticking the game lets the arms act.
 */
package uk.co.pelnonia.ftech_equipment.backpack.inventory;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.inventory.Ui.*;

import java.util.Arrays;
import java.util.List;
import net.minecraft.client.gui.GuiGraphics.Draw;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.lwjgl.glfw.GLFW;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent.FilterMode;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.AttackTargetFilterScreen;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;
import uk.co.pelnonia.ftech_equipment.networking.handler.AttackTargetFilterHandler;

@ExtendWith(InGame.class)
class AttackTargetFilterTest {
    @BeforeEach
    void start() { Game.start(); }

    @Test
    void filterEditedInTheScreenIsSavedAndObeyedByTheAttackArms() {
        // worn is the server's stack, so the weapon set here and the entries saved by the screen
        // are both read straight from it.
        ItemStack worn = wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        BackpackItem.setWeaponForArm(worn, BackpackArm.TOP_LEFT, new ItemStack(Items.IRON_SWORD));
        open();
        tab(2);
        // Only the combat upgrade is installed, so tab 2 is the combat tab.
        click(drawn("Configure Targets"), 0);
        assertInstanceOf(AttackTargetFilterScreen.class, g().minecraft.screen);

        // Clear All followed by All Hostiles leaves the single entry special:all_hostiles before
        // the zombie is added.
        click(drawn("Clear All"), 0);
        click(drawn("All Hostiles"), 0);
        click(drawn("Search..."), 0);
        "zombie".chars().forEach(c -> g().minecraft.keyboardHandler.charTyped(1L, c, 0));
        assertNull(drawn("minecraft:cow_spawn_egg"));
        click(drawn("minecraft:zombie_spawn_egg"), 0);
        // The list is read before Done, so each edit is already stored on the worn stack.
        assertEquals(List.of("special:all_hostiles", "minecraft:zombie"), BackpackItem.getAttackTargetFilter(worn).targetEntries());
        // A second click on All Hostiles removes that entry, and the mode button changes WHITELIST
        // to BLACKLIST.
        click(drawn("All Hostiles"), 0);
        click(drawn("Mode: Whitelist"), 0);
        click(drawn("Done"), 0);
        assertNull(g().minecraft.screen);
        assertEquals(new BackpackAttackTargetFilterComponent(FilterMode.BLACKLIST, List.of("minecraft:zombie")),
            BackpackItem.getAttackTargetFilter(worn));

        // With a blacklist that names only the zombie, the cow is a target and the zombie is not;
        // 80 ticks give the arm time to strike.
        Zombie zombie = spawn(EntityType.ZOMBIE, 3.5, 0.5);
        Cow cow = spawn(EntityType.COW, -2.5, 0.5);
        g().tick(80);
        assertTrue(cow.getHealth() < cow.getMaxHealth());
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
    }

    @Test
    void serverDropsEmptyAndRepeatedEntriesAndNeedsTheCombatUpgrade() {
        ItemStack worn = wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        // Byte 1 stores WHITELIST. The empty string, the null and the second pig are dropped, and
        // first-seen order is kept, giving pig then attacked_by.
        Game.toServer(p -> AttackTargetFilterHandler.handle(p, (byte) 1, Arrays.asList("minecraft:pig", "", null, "special:attacked_by", "minecraft:pig")));
        g().tick();
        BackpackAttackTargetFilterComponent stored = new BackpackAttackTargetFilterComponent(FilterMode.WHITELIST, List.of("minecraft:pig", "special:attacked_by"));
        assertEquals(stored, BackpackItem.getAttackTargetFilter(worn));

        // Emptying upgrade slot 0 removes the combat upgrade. After that both the edit and the
        // open request are ignored: the stored filter stays the same and no screen opens once two
        // ticks have let them be handled.
        BackpackItem.setUpgradeSlot(worn, 0, ItemStack.EMPTY);
        Game.toServer(p -> AttackTargetFilterHandler.handle(p, (byte) 0, List.of()));
        FTechEquipmentNetworking.sendOpenAttackTargetFilterScreen();
        g().tick(2);
        assertEquals(stored, BackpackItem.getAttackTargetFilter(worn));
        assertNull(g().minecraft.screen);
    }

    @Test
    void searchKeepsTheKeysThatWouldCloseTheScreenAndTheBrowserScrolls() {
        wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        open();
        tab(2);
        click(drawn("Configure Targets"), 0);
        Draw cow = drawn("minecraft:cow_spawn_egg");
        // The pointer must be over the browser for the scroll to reach it; one notch down (-1)
        // moves each row up by 18 pixels.
        move(cow.x(), cow.y());
        g().minecraft.mouseHandler.onScroll(1L, 0, -1);
        assertEquals(cow.y() - 18, drawn("minecraft:cow_spawn_egg").y());

        // Ctrl+F is pressed first, so the E key press, which closes the backpack screen, leaves
        // this screen open, and the typed text narrows the browser to the Ender Dragon.
        hold(GLFW.GLFW_KEY_LEFT_CONTROL, true);
        key(GLFW.GLFW_KEY_F);
        hold(GLFW.GLFW_KEY_LEFT_CONTROL, false);
        key(GLFW.GLFW_KEY_E);
        "ender".chars().forEach(c -> g().minecraft.keyboardHandler.charTyped(1L, c, 0));
        assertInstanceOf(AttackTargetFilterScreen.class, g().minecraft.screen);
        assertNull(drawn("minecraft:cow_spawn_egg"));
        assertNotNull(drawn("Ender Dragon"));
    }

    @Test
    void escapeLeavesTheSearchBoxThenClosesTheScreen() {
        wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        open();
        tab(2);
        click(drawn("Configure Targets"), 0);
        click(drawn("Search..."), 0);
        // The first Escape only takes focus from the search box, and the second closes the screen.
        key(GLFW.GLFW_KEY_ESCAPE);
        assertInstanceOf(AttackTargetFilterScreen.class, g().minecraft.screen);
        key(GLFW.GLFW_KEY_ESCAPE);
        assertNull(g().minecraft.screen);
    }

    @Test
    void specialEntriesFollowThePlayersFights() {
        ItemStack worn = wear(new ItemStack(FTechEquipment.COMBAT_UPGRADE_ITEM.get()));
        BackpackItem.setWeaponForArm(worn, BackpackArm.TOP_LEFT, new ItemStack(Items.IRON_SWORD));
        // A whitelist of the two special entries: the targets are the mob the player hits and the
        // mob that last hurt the player, and nothing else.
        Game.toServer(p -> AttackTargetFilterHandler.handle(p, (byte) 1, List.of("special:player_attacks", "special:attacked_by")));
        Cow hit = spawn(EntityType.COW, 2.5, 0.5), bystander = spawn(EntityType.COW, -2.5, 0.5);
        Zombie attacker = spawn(EntityType.ZOMBIE, 0.5, 3.5);
        g().tick();
        g().serverPlayer.attack(hit);
        g().serverPlayer.setLastHurtByMob(attacker);
        // Health is read after the player's own hit, so any further loss comes from the arms.
        float hitHealth = hit.getHealth();
        g().tick(80);
        assertTrue(hit.getHealth() < hitHealth);
        assertTrue(attacker.getHealth() < attacker.getMaxHealth());
        assertEquals(bystander.getMaxHealth(), bystander.getHealth());
    }

    /**
     * Creates the mob on the server at height 0 with yaw and pitch 0, adds it to the level and
     * returns it so that its health can be read.
     */
    static <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(g().serverLevel);
        mob.moveTo(x, 0, z, 0, 0);
        g().serverLevel.addFreshEntity(mob);
        return mob;
    }
}
