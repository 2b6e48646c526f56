/*
 * Drives the grab key through the Grabbing helper, then checks the grabbing arm's state and where
 * the grabbed entity ends up. An arm that reaches its target takes an EntityThrowAction, moves to
 * phase 1, and holds the entity with its centre on its slot's hold point, which follows the
 * player's look. Each further grab uses the next arm and slot. Other tests cover refused entity
 * types, a missing upgrade, letting go when the target leaves reach or the upgrade is removed, and
 * the client keeping a held pig at its own predicted hold point.
 */
package uk.co.pelnonia.ftech_equipment.backpack.action;

import static org.junit.jupiter.api.Assertions.*;
import static uk.co.pelnonia.ftech_equipment.backpack.action.Grabbing.center;
import static uk.co.pelnonia.ftech_equipment.backpack.action.Grabbing.holdPoint;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.InGame;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;

/** Grab key: an arm reaches the entity looked at and holds it at its hold slot in front of the player, on server and client. */
@ExtendWith(InGame.class)
class EntityGrabTest {
    @AfterEach
    void reset() { Grabbing.reset(); }

    @Test
    void grabKeyHoldsLookedAtPigInFrontOfThePlayer() {
        Grabbing t = new Grabbing(true);
        Pig pig = t.spawn(EntityType.PIG, 4.5);
        t.grab(3);
        assertEquals(EntityThrowAction.ID, t.arm(0).actionType());
        // While the arm is still reaching, the pig stays on the ground at y 0.
        assertEquals(0.0, pig.getY(), 1e-6, "not moved while the arm still reaches");
        t.g.tick(10);
        BackpackArmComponent arm = t.arm(0);
        assertEquals(1, arm.actionState().getInt("phase"));
        assertEquals(0, arm.actionState().getInt("holdSlot"));
        // Slot 0's hold point uses the offsets (3.15, 0, 0.55); the pig's centre must sit exactly
        // on it, with no velocity left to carry it off.
        assertEquals(0, holdPoint(t.g.serverPlayer, 3.15, 0, 0.55).distanceTo(center(pig)), 1e-6);
        assertEquals(Vec3.ZERO, pig.getDeltaMovement());
        // The yaw changes on the client player only, yet after one tick the server's hold point
        // and the pig have turned with it; yaw 90 looks toward -X, which puts the pig at negative
        // x.
        t.g.clientPlayer.setYRot(90);
        t.g.tick();
        assertEquals(0, holdPoint(t.g.serverPlayer, 3.15, 0, 0.55).distanceTo(center(pig)), 1e-6, "follows the look");
        assertTrue(pig.getX() < -2);
    }

    @Test
    void secondGrabTakesNextArmAndSlotAndIgnoresHeldEntity() {
        Grabbing t = new Grabbing(true);
        Pig first = t.spawn(EntityType.PIG, 4.5);
        t.grab(12);
        // Spawned at the same spot as the first pig, which is now held, so the second grab must
        // pick this one.
        Pig second = t.spawn(EntityType.PIG, 4.5);
        t.grab(12);
        assertEquals(first.getId(), t.arm(0).actionState().getInt("targetEntityId"));
        assertEquals(second.getId(), t.arm(1).actionState().getInt("targetEntityId"));
        assertEquals(1, t.arm(1).actionState().getInt("holdSlot"));
        // Slot 1 has its own offsets, (3.0, -1.8, 0.7).
        assertEquals(0, holdPoint(t.g.serverPlayer, 3.0, -1.8, 0.7).distanceTo(center(second)), 1e-6);
        // Only two grabs were made, so the third arm stays free.
        assertTrue(t.arm(2).isIdle());
    }

    @Test
    void onlyGrabbableEntitiesAreTakenAndOnlyWithTheUpgrade() {
        Grabbing t = new Grabbing(true);
        for (EntityType<?> type : new EntityType<?>[]{EntityType.ITEM, EntityType.ENDER_DRAGON, EntityType.WITHER}) {
            Entity e = t.spawn(type, 4.5);
            // An item entity holding nothing removes itself, so it is given stone to stay in place
            // as a target.
            if (e instanceof ItemEntity item) item.setItem(new ItemStack(Items.STONE));
            t.grab(2);
            assertTrue(t.arm(0).isIdle(), type.toString());
            // Removed so that the next type is the one looked at.
            e.discard();
        }
        // Unlike the three types above, TNT is taken and held at slot 0's point.
        Entity tnt = t.spawn(EntityType.TNT, 4.5);
        t.grab(12);
        assertEquals(0, holdPoint(t.g.serverPlayer, 3.15, 0, 0.55).distanceTo(center(tnt)), 1e-6);

        // Grabbing(false) is the case that the required-module message below answers.
        t = new Grabbing(false);
        Pig pig = t.spawn(EntityType.PIG, 4.5);
        t.grab(12);
        assertTrue(t.arm(0).isIdle());
        assertEquals("Entity Manipulation Module required", t.g.minecraft.gui.overlayMessageString.getString());
        assertEquals(0.0, pig.getY(), 1e-6);
    }

    @Test
    void armLetsGoWhenTargetLeavesReachOrUpgradeIsRemoved() {
        Grabbing t = new Grabbing(true);
        Pig pig = t.spawn(EntityType.PIG, 4.5);
        t.grab(2);
        // Moved out to z 13, past the 11.5 reach.
        pig.moveTo(0.5, 0, 13, 0, 0);
        t.g.tick();
        assertEquals(0, t.arm(0).direction(), "retracts from a target beyond 11.5");
        t.g.tick(10);
        assertTrue(t.arm(0).isIdle());

        pig.moveTo(0.5, 0, 4.5, 0, 0);
        t.grab(12);
        // Direction 2: the arm is holding the pig.
        assertEquals(2, t.arm(0).direction());
        // Clearing upgrade slot 0 removes the module here, so the arm lets go.
        BackpackItem.setUpgradeSlot(FTechEquipment.getBackpackOnPlayer(t.g.serverPlayer), 0, ItemStack.EMPTY);
        t.g.tick(15);
        assertTrue(t.arm(0).isIdle());
        // The pig was held above the ground and drops once released.
        assertTrue(pig.getY() < 0.5, "falls once let go");
    }

    @Test
    void clientKeepsHeldPigAtPredictedHoldPointInsteadOfServerLerp() {
        Grabbing t = new Grabbing(true);
        Pig pig = t.spawn(EntityType.PIG, 4.5);
        t.grab(20);
        LivingEntity client = (LivingEntity) t.onClient(pig);
        Vec3 hold = holdPoint(t.g.clientPlayer, 3.15, 0, 0.55);
        assertEquals(0, hold.distanceTo(center(client)), 0.02);
        // A pig is 0.9 tall, so lowering it by 0.45 puts the client pig's centre 2 blocks beyond
        // the hold point along z.
        client.setPos(hold.x, hold.y - 0.45, hold.z + 2);
        // Starts an ordinary 3-step interpolation toward a far point, which the client must
        // override.
        client.lerpTo(20, 5, 20, 0, 0, 3, false);
        t.g.minecraft.tick();
        // The centre goes from 2 to 1.2 blocks off, which is 40% of the way, and not toward the
        // lerp target.
        assertEquals(0, hold.add(0, 0, 1.2).distanceTo(center(client)), 1e-6, "moves 40% of the way to the hold point");
        assertEquals(Vec3.ZERO, client.getDeltaMovement());
    }
}
