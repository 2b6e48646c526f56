/*
 * Sets up backpacks whose arms reach toward world targets, renders frames, and checks what was
 * drawn. It counts vertices per trinket texture in RenderSystem.DRAWN, and maps the item
 * renderer's recorded positions back into world space. Every test starts and ends through cleanUp,
 * and the arms' smoothed state is reset before each test so interpolation left by an earlier frame
 * cannot move the drawn arm. Other players are added as RemotePlayer entities wearing a backpack
 * through Trinkets. The client debug command switches between normal arm drawing and first-person
 * style drawing in third person.
 */
package uk.co.pelnonia.ftech_equipment.client.render;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import dev.emi.trinkets.api.TrinketItem;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import net.minecraft.client.Camera;
import net.minecraft.client.CameraType;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import standin.game.Game;
import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.client.debug.ClientDebugState;
import uk.co.pelnonia.ftech_equipment.fabric.client.render.TrinketBackpackRenderer;
import uk.co.pelnonia.ftech_equipment.platform.EquipmentSlotHelper;

/** The worn backpack (Trinkets renderer) and, after the entities, every player's arms with hands and held items. */
@ExtendWith(standin.game.InGame.class)
class BackpackArmRenderTest {
    /**
     * Shared game handle. Both players, both levels and the client come from it, so anything a
     * test leaves worn, spawned or switched carries into the next test unless cleanUp undoes it.
     */
    private final Game g = Game.get();

    @BeforeEach
    void forgetSmoothing() {
        // cleanUp also runs before each test, so the first test starts without a backpack, remote
        // players or a changed camera even if earlier tests left them.
        cleanUp();
        // The reset comes after cleanUp because cleanUp renders a frame and ticks, which would
        // feed the smoothing again.
        for (BackpackArm arm : BackpackArm.values()) TrinketBackpackRenderer.resetSmoothedState(g.clientPlayer, arm);
    }

    @AfterEach
    void cleanUp() {
        ItemStack worn = FTechEquipment.getBackpackOnPlayer(g.serverPlayer);
        // These tests take the backpack off by emptying the worn stack in place; null means
        // nothing is worn.
        if (worn != null) worn.setCount(0);
        // The stream is collected into a list before anything is removed, so removal does not
        // alter the level's player list while it is being streamed. The local player is not a
        // RemotePlayer and stays.
        g.clientLevel.players().stream().filter(p -> p instanceof RemotePlayer).toList().forEach(p -> g.clientLevel.removeEntity(p.getId(), Entity.RemovalReason.DISCARDED));
        g.minecraft.options.setCameraType(CameraType.FIRST_PERSON);
        // A frame and a tick let the unequip, the removals and the first-person camera reach the
        // client before the next test.
        g.renderFrame();
        g.tick();
    }

    /** A backpack with one arm held out (direction 2) to the target, holding the stack. */
    static ItemStack backpack(BackpackArm arm, Vec3 target, ItemStack held) {
        ItemStack backpack = new ItemStack(FTechEquipment.BACKPACK_ITEM.get());
        // Only the named arm gets data. Progress 1f is the fully moved state, so this arm is drawn
        // out at the target.
        BackpackItem.setArmData(arm, backpack, new BackpackArmComponent(target, 1f, 2, held));
        return backpack;
    }

    private int vertices(String texture) {
        // Adds up vertices from every recorded draw whose texture path contains the named trinket
        // texture, so several arms or draw calls add together. Zero means that texture was not
        // drawn.
        return RenderSystem.DRAWN.stream().filter(d -> String.valueOf(d.type().state.texture()).contains("f_tech_equipment:textures/entity/trinket/" + texture + ".png"))
            .mapToInt(d -> d.vertices().size()).sum();
    }

    /** Where in the world the frame drew each item (undoing the camera's turn and offset). */
    private List<Vec3> drawn(Item item) {
        Camera cam = g.minecraft.gameRenderer.getMainCamera();
        // Item positions are relative to the camera and rotated into view. The camera rotation
        // (pitch, then yaw plus 180) is conjugated to invert it and applied, then the camera
        // position is added. With yaw 0 and pitch 0 only the 180 degree turn about Y remains, so
        // view-space (1, 0, -2) becomes (-1, 0, 2) plus the camera position.
        return g.minecraft.getItemRenderer().rendered.stream().filter(r -> r.stack().is(item)).map(r -> new Vec3(Axis.XP.rotationDegrees(cam.getXRot())
            .mul(Axis.YP.rotationDegrees(cam.getYRot() + 180)).conjugate().transform(new Vector3f(r.position()))).add(cam.getPosition())).toList();
    }

    @Test
    void drawsTheWornBackpackAndItsArmReachingOutWithHandAndItem() {
        Vec3 target = g.serverPlayer.position().add(3, 1.5, 3);
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, backpack(BackpackArm.TOP_LEFT, target, new ItemStack(Items.DIAMOND)));
        // Third person puts the local player's own model, and with it the backpack, into the
        // frame. cleanUp switches back to first person.
        g.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        // Two ticks carry the server-side equip to the client player before the frame is drawn.
        g.tick(2);
        g.renderFrame();

        assertTrue(vertices("backpack") > 0, "the backpack on the player's back");
        assertTrue(vertices("backpack_arm_vert") > 0, "the arm's joints");
        assertTrue(vertices("backpack_hand") > 0, "the hand at its tip");
        List<Vec3> items = drawn(Items.DIAMOND);
        assertEquals(1, items.size());
        // A 0.25 block tolerance allows for the hand's offset at the arm tip.
        assertTrue(items.get(0).distanceTo(target) < 0.25, "held item at the arm's extended position: " + items.get(0));
    }

    @Test
    void drawsOnlyWhatTheArmsHold() {
        Vec3 at = g.serverPlayer.position();
        // The assertion below calls STRUCTURE_VOID the empty-hand marker. This arm is out but is
        // expected to draw neither a hand nor an item.
        ItemStack backpack = backpack(BackpackArm.TOP_LEFT, at.add(2, 2, 3), new ItemStack(Items.STRUCTURE_VOID));
        BackpackItem.setArmData(BackpackArm.TOP_RIGHT, backpack, new BackpackArmComponent(at.add(-2, 2, 3), 1f, 2, new ItemStack(FTechEquipment.ROBOTIC_DRILL_ITEM.get())));
        // Progress 0f leaves this arm resting, so its diamond should not be drawn.
        BackpackItem.setArmData(BackpackArm.LEFT, backpack, new BackpackArmComponent(at.add(3, 1, 0), 0f, 2, new ItemStack(Items.DIAMOND)));
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, backpack);
        g.tick(2);
        g.renderFrame();

        assertTrue(vertices("backpack_arm_vert") > 0);
        assertEquals(0, vertices("backpack_hand"), "no hand for the empty-hand marker nor for a drill");
        // Comparing the whole list means the drill is the only item the item renderer drew this
        // frame, and it was drawn exactly once.
        assertEquals(List.of(FTechEquipment.ROBOTIC_DRILL_ITEM.get()), g.minecraft.getItemRenderer().rendered.stream().map(r -> r.stack().getItem()).toList(),
            "the drill is drawn; the marker and the resting arm's item are not");
    }

    @Test
    void drawsOtherPlayersArmsButNotTheReplayCamera() {
        Vec3 at = g.clientPlayer.position();
        // The name bytes set the entity id: 15 bytes here give id 900015 and profile name "P15".
        // The next name's 19 bytes give 900019, so the two players do not collide.
        remote("ReplayModCamera".getBytes(StandardCharsets.UTF_8), at.add(-4, 0, 4), backpack(BackpackArm.LEFT, at.add(-6, 1, 6), new ItemStack(Items.IRON_INGOT)));
        remote("OfflinePlayer:Other".getBytes(StandardCharsets.UTF_8), at.add(4, 0, 4), backpack(BackpackArm.RIGHT, at.add(6, 1, 6), new ItemStack(Items.GOLD_INGOT)));
        // No tick is needed before rendering, because the remote players and their equipped
        // backpacks are added directly on the client level.
        g.renderFrame();

        assertEquals(1, drawn(Items.GOLD_INGOT).size());
        assertTrue(drawn(Items.IRON_INGOT).isEmpty());
    }

    private void remote(byte[] name, Vec3 pos, ItemStack backpack) {
        // nameUUIDFromBytes is deterministic, so the same name yields the same UUID on every run.
        RemotePlayer p = new RemotePlayer(g.clientLevel, new GameProfile(UUID.nameUUIDFromBytes(name), "P" + name.length));
        p.setId(900_000 + name.length);
        p.moveTo(pos.x, pos.y, pos.z, 0, 0);
        g.clientLevel.addPlayer(p.getId(), p);
        // equipItem must return true, or the remote player would be drawn without a backpack and
        // the assertions would prove nothing.
        assertTrue(TrinketItem.equipItem(p, backpack));
    }

    @Test
    void debugCommandTogglesFirstPersonArmRenderingAndSaysSo() {
        // Chat lines already present are captured first, so only the lines added by the two
        // commands are read later.
        List<String> chat = g.minecraft.gui.getChat().messages.stream().map(c -> c.getString()).toList();
        boolean before = ClientDebugState.isForceFirstPersonArmRendering();
        g.clientPlayer.connection.sendCommand("f_tech_equipment_client_debug toggle_first_person_arm_rendering");
        assertNotEquals(before, ClientDebugState.isForceFirstPersonArmRendering());
        // A second toggle restores the starting state, so the test leaves the debug flag as it
        // found it.
        g.clientPlayer.connection.sendCommand("f_tech_equipment_client_debug toggle_first_person_arm_rendering");
        assertEquals(before, ClientDebugState.isForceFirstPersonArmRendering());

        String line = "] First-person arm rendering debug in third-person: ";
        // The prefix ends in ": ", so starting the cut two characters before its end keeps ": ON"
        // or ": OFF". For example, "[...] First-person arm rendering debug in third-person: ON"
        // becomes ": ON".
        List<String> said = g.minecraft.gui.getChat().messages.stream().skip(chat.size()).map(c -> c.getString())
            .map(s -> s.substring(s.indexOf(line) + line.length() - 2)).toList();
        // The expected order depends on the starting state: one that was off reports ON, then OFF.
        assertEquals(before ? List.of(": OFF", ": ON") : List.of(": ON", ": OFF"), said);
    }

    /** In third person, the toggle draws the local player's arm as in first person (no joints near the face); others' stay. */
    @Test
    void theDebugToggleDrawsOnlyTheLocalPlayersArmsAsInFirstPerson() {
        Vec3 at = g.clientPlayer.position();
        EquipmentSlotHelper.equipBackpack(g.serverPlayer, backpack(BackpackArm.TOP_LEFT, at.add(3, 1.5, 3), new ItemStack(Items.DIAMOND)));
        g.minecraft.options.setCameraType(CameraType.THIRD_PERSON_BACK);
        g.tick(2);
        int[] self = armVerticesOffThenOn(g.clientPlayer);
        // With the toggle on, the local arm should have fewer joint vertices, since no joints are
        // drawn near the face.
        assertTrue(self[1] < self[0], self[0] + " then " + self[1]);

        // The own backpack comes off so the second measurement counts only the remote player's
        // arm.
        FTechEquipment.getBackpackOnPlayer(g.serverPlayer).setCount(0);
        g.tick(2);
        remote("Other".getBytes(StandardCharsets.UTF_8), at.add(4, 0, 4), backpack(BackpackArm.TOP_LEFT, at.add(7, 1.5, 7), new ItemStack(Items.DIAMOND)));
        int[] other = armVerticesOffThenOn(g.clientLevel.players().stream().filter(p -> p instanceof RemotePlayer).findFirst().orElseThrow());
        assertTrue(other[0] > 0);
        // Equal counts show the toggle leaves other players' arms unchanged.
        assertEquals(other[0], other[1]);
    }

    /** The arm joints drawn in a frame with the toggle off, then in one with it on; it ends off. */
    private int[] armVerticesOffThenOn(Player player) {
        int[] drawn = new int[2];
        for (int i = 0; i < 2; i++) {
            // Smoothing is reset before each frame so both frames start from the same arm state
            // and their counts are comparable.
            for (BackpackArm arm : BackpackArm.values()) TrinketBackpackRenderer.resetSmoothedState(player, arm);
            g.renderFrame();
            drawn[i] = vertices("backpack_arm_vert");
            // The toggle is sent after each frame: the first frame runs with it off, the second
            // with it on, and the second send returns it to off.
            g.clientPlayer.connection.sendCommand("f_tech_equipment_client_debug toggle_first_person_arm_rendering");
        }
        return drawn;
    }
}
