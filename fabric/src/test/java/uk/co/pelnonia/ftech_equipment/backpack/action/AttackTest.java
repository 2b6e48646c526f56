/*
 * Checks the combat upgrade end to end: an arm uses the weapon in its slot to hit a mob the attack
 * target filter accepts. Afterwards the player's hand item, attack attributes, position and attack
 * strength must be as before, and the weapon's wear must be in the slot. Mobs are spawned a few
 * blocks from the player, and the tests tick until health drops, with a timeout. Further tests
 * cover a weapon breaking mid-strike, each condition that blocks attacks, and how arms share out
 * over two mobs.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.FTechEquipment.*;
import static uk.co.pelnonia.ftech_equipment.backpack.BackpackArm.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.mixin.PlayerAccessor;

/** With the combat upgrade, arms holding a weapon strike the mobs the attack target filter accepts, through Player.attack. */
@ExtendWith(InGame.class)
class AttackTest {
    Game g;

    @BeforeEach
    void start() { g = Game.start(); }

    <T extends Mob> T spawn(EntityType<T> type, double x, double z) {
        T mob = type.create(g.serverLevel);
        // Placed on the ground at y 0 with yaw and pitch 0.
        mob.moveTo(x, 0, z, 0, 0);
        g.serverLevel.addFreshEntity(mob);
        return mob;
    }

    @Test
    void aHostileMobIsStruckWithTheArmsWeaponAndThePlayerIsPutBack() {
        ItemStack bp = Arms.wear(g, COMBAT_UPGRADE_ITEM.get());
        BackpackItem.setWeaponForArm(bp, TOP_LEFT, new ItemStack(Items.IRON_SWORD));
        // Something other than the sword sits in the selected slot, so the check below shows the
        // hand was restored after the arm's strike.
        g.serverPlayer.getInventory().setItem(g.serverPlayer.getInventory().selected, new ItemStack(Items.DIAMOND, 2));
        // The zombie is 4 blocks in front of the player; the cow stands off to the side as a
        // passive mob that the default filter must skip.
        Zombie zombie = spawn(EntityType.ZOMBIE, 0.5, 4.5);
        Cow cow = spawn(EntityType.COW, -3.5, 3.5);

        assertTrue(Arms.tickUntil(g, 80, () -> zombie.getHealth() < zombie.getMaxHealth()));
        // Zombie armour 2 with no toughness gives a reduction of max(2/5, 2 - 6/2) = 0.4 points,
        // so the hit deals 6 × (1 - 0.4/25) = 5.904.
        assertEquals(zombie.getMaxHealth() - 5.904, zombie.getHealth(), 1e-3, "a full-strength iron sword hit (6) through 2 armour");
        assertEquals(1, BackpackItem.getWeaponForArm(bp, TOP_LEFT).getDamageValue(), "wear written back to the weapon slot");
        assertTrue(ItemStack.matches(new ItemStack(Items.DIAMOND, 2), g.serverPlayer.getMainHandItem()));
        // Back to the player's base 1.0, with no sword modifier left on.
        assertEquals(1.0, g.serverPlayer.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        // The player's x and z return to 0.5 after the strike.
        assertEquals(0.5, g.serverPlayer.getX(), 1e-9);
        assertEquals(0.5, g.serverPlayer.getZ(), 1e-9);
        assertTrue(((PlayerAccessor) g.serverPlayer).getAttackStrengthTicker() > 5, "attack strength restored");
        // The zombie has a larger z than the player, so knockback away from the player is in +z.
        assertTrue(zombie.getDeltaMovement().z > 0.1, "knocked back, away from the player");
        // Forty more ticks give the arms time to go for the cow, if the filter allowed it.
        g.tick(40);
        assertEquals(cow.getMaxHealth(), cow.getHealth(), "the default filter takes hostiles only");
    }

    @Test
    void aWeaponBreakingOnTheStrikeLeavesNoModifiersOnThePlayer() {
        ItemStack bp = Arms.wear(g, COMBAT_UPGRADE_ITEM.get());
        ItemStack sword = new ItemStack(Items.IRON_SWORD);
        // Only one durability point is left, so the first hit breaks the sword.
        sword.setDamageValue(sword.getMaxDamage() - 1);
        BackpackItem.setWeaponForArm(bp, TOP_LEFT, sword);
        Zombie zombie = spawn(EntityType.ZOMBIE, 0.5, 4.5);

        assertTrue(Arms.tickUntil(g, 80, () -> zombie.getHealth() < zombie.getMaxHealth()));
        assertTrue(BackpackItem.getWeaponForArm(bp, TOP_LEFT).isEmpty(), "the sword broke");
        // Both are the player's base values, so no damage or speed modifier from the sword may
        // remain once it is gone.
        assertEquals(1.0, g.serverPlayer.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-9);
        assertEquals(4.0, g.serverPlayer.getAttributeValue(Attributes.ATTACK_SPEED), 1e-9);
    }

    @Test
    void mobsAreLeftAloneWithoutUpgrade_whenOff_withoutAValidWeapon_andAsTheFilterSays() {
        // No upgrades, and dirt as the weapon, for the first 30 ticks.
        ItemStack bp = Arms.wear(g);
        Zombie zombie = spawn(EntityType.ZOMBIE, 0.5, 4.5);
        Cow cow = spawn(EntityType.COW, -3.5, 3.5);
        BackpackItem.setWeaponForArm(bp, TOP_LEFT, new ItemStack(Items.DIRT));
        g.tick(30);
        // Next come 30 ticks with the upgrade but still only dirt, then 30 with a sword but
        // attacks switched off; the zombie must stay untouched through all three.
        BackpackItem.setUpgradeSlot(bp, 0, new ItemStack(COMBAT_UPGRADE_ITEM.get()));
        g.tick(30);
        BackpackItem.setWeaponForArm(bp, TOP_LEFT, new ItemStack(Items.IRON_SWORD));
        BackpackItem.setAttackEnabled(bp, false);
        g.tick(30);
        assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "no upgrade, no weapon or attack off");

        BackpackItem.setAttackEnabled(bp, true);
        // A whitelist holding only minecraft:cow makes the passive cow a target and the hostile
        // zombie not.
        BackpackItem.setAttackTargetFilter(bp, new BackpackAttackTargetFilterComponent(BackpackAttackTargetFilterComponent.FilterMode.WHITELIST, List.of("minecraft:cow")));
        assertTrue(Arms.tickUntil(g, 80, () -> cow.getHealth() < cow.getMaxHealth()));
        assertEquals(zombie.getMaxHealth(), zombie.getHealth());
    }

    @Test
    void armsSpreadOverMobsAtMostTwoOnOne() {
        ItemStack bp = Arms.wear(g, COMBAT_UPGRADE_ITEM.get());
        // Three armed arms for two zombies: whenever all three attack together, the cap of two
        // forces at least one onto the other zombie.
        for (BackpackArm arm : List.of(TOP_LEFT, TOP_RIGHT, TOP_LEFT_UPPER)) BackpackItem.setWeaponForArm(bp, arm, new ItemStack(Items.DIAMOND_SWORD));
        List<LivingEntity> zombies = List.of(spawn(EntityType.ZOMBIE, 3.5, 4.5), spawn(EntityType.ZOMBIE, -3.5, 4.5));
        boolean both = false;
        for (int i = 0; i < 40; i++) {
            g.tick();
            // Counts the arms per target entity id on this tick.
            Map<Integer, Integer> arms = new HashMap<>();
            for (BackpackArm arm : BackpackArm.values()) {
                BackpackArmComponent a = Arms.arm(bp, arm);
                // Only arms whose current action is an attack are counted.
                if (AttackAction.ID.equals(a.actionType())) arms.merge(a.actionState().getInt(AttackAction.KEY_TARGET_ENTITY_ID), 1, Integer::sum);
            }
            arms.values().forEach(n -> assertTrue(n <= 2));
            // Becomes true once any tick has arms on both zombies at the same time.
            both |= arms.containsKey(zombies.get(0).getId()) && arms.containsKey(zombies.get(1).getId());
        }
        assertTrue(both, "each zombie gets an arm");
    }
}
