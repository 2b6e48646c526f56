/*
 * Sets up the client side of the backpack feature: its model layers, the trinket and item
 * renderers, two world-render listeners, five key bindings and the backpack inventory screen
 * factory. onInitializeClient must run before any listener fires, because
 * TRINKET_BACKPACK_RENDERER and the key binding fields stay null until it assigns them. The
 * AFTER_ENTITIES listener draws arms for every player wearing a backpack. The LAST listener draws
 * block-placement previews through renderBlockPreview. The end-of-tick listener turns key presses
 * into payloads sent to the server, and the client does not change its own backpack state when it
 * sends them.
 */
package uk.co.pelnonia.ftech_equipment;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.emi.trinkets.api.client.TrinketRendererRegistry;

import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_259;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_3929;
import net.minecraft.class_3965;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4608;
import net.minecraft.class_4668;
import net.minecraft.class_5601;
import net.minecraft.class_742;
import net.minecraft.class_757;
import net.minecraft.class_761;
import net.minecraft.class_765;

import org.lwjgl.glfw.GLFW;

import uk.co.pelnonia.ftech_equipment.backpack.BackpackArmVertModel;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackModel;
import uk.co.pelnonia.ftech_equipment.backpack.TrinketBackpackRenderer;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsPayload;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsScreen;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackAttackTogglePayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackItemPickupTogglePayload;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackOpenInventoryPayload;

@Environment(EnvType.CLIENT)
public class F_Tech_EquipmentClient implements ClientModInitializer {
    /**
     * Each layer key is registered with its model data in onInitializeClient, so anything that
     * bakes these layers depends on that registration having run.
     */
    public static final class_5601 MODEL_BACKPACK_LAYER = new class_5601(new class_2960(F_Tech_Equipment.MOD_ID, "backpack"), "main");
    public static final class_5601 MODEL_BACKPACK_ARM_VERT_LAYER = new class_5601(new class_2960(F_Tech_Equipment.MOD_ID, "backpack_vert"), "main");

    /**
     * A custom layer named f_tech_equipment_arm_preview_lines, with a buffer size of 1536 and a
     * final flag of false. renderBlockPreview draws with it first, then repeats the same shape
     * with class_1921.method_23594().
     */
    public static final class_1921.class_4687 ARM_PREVIEW_LINES = class_1921.method_24048(
            "f_tech_equipment_arm_preview_lines",
            class_290.field_29337,
            class_293.class_5596.field_27377,
            1536,
            class_1921.class_4688.method_23598()
                    .method_34578(class_4668.field_29433)
                    .method_23609(new class_4668.class_4677(OptionalDouble.empty()))
                    .method_23607(class_4668.field_21352)
                    .method_23615(class_4668.field_21370)
                    .method_23604(class_4668.field_21346)
                    .method_23610(class_4668.field_21359)
                    .method_23616(class_4668.field_21350)
                    .method_23603(class_4668.field_21345)
                    .method_23617(false)
    );

    /**
     * Null until onInitializeClient runs; the same instance is registered with
     * TrinketRendererRegistry and called directly by the AFTER_ENTITIES listener to draw arms.
     */
    public static TrinketBackpackRenderer TRINKET_BACKPACK_RENDERER;

    /**
     * All five bindings are assigned once in onInitializeClient and polled by the END_CLIENT_TICK
     * listener.
     */
    public static class_304 BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING;
    public static class_304 BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING;
    public static class_304 BACKPACK_INVENTORY_KEYBINDING;
    public static class_304 BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING;
    public static class_304 BACKPACK_ATTACK_TOGGLE_KEYBINDING;

    @Override
    public void onInitializeClient() {
        EntityModelLayerRegistry.registerModelLayer(MODEL_BACKPACK_LAYER, BackpackModel::getTexturedModelData);
        EntityModelLayerRegistry.registerModelLayer(MODEL_BACKPACK_ARM_VERT_LAYER, BackpackArmVertModel::getTexturedModelData);
        TRINKET_BACKPACK_RENDERER = new TrinketBackpackRenderer();
        TrinketRendererRegistry.registerRenderer(F_Tech_Equipment.BACKPACK_ITEM, TRINKET_BACKPACK_RENDERER);

        // One model instance is built here and captured by the lambda below, so every backpack
        // stack drawn as an item shares it instead of building a new one per frame.
        BackpackModel itemBackpackModel = new BackpackModel(BackpackModel.getTexturedModelData().method_32109());
        class_2960 backpackTexture = new class_2960(F_Tech_Equipment.MOD_ID, "textures/entity/trinket/backpack.png");
        BuiltinItemRendererRegistry.INSTANCE.register(F_Tech_Equipment.BACKPACK_ITEM, (stack, mode, matrices, vertexConsumers, light, overlay) -> {
                matrices.method_22903();
                // Translating before scaling maps a model point p to (0.5 - px, 0.5 - py, 0.5 +
                // pz); for example (0.25, 0.25, 0) ends up at (0.25, 0.25, 0.5).
                matrices.method_22904(0.5, 0.5, 0.5);
                matrices.method_22905(-1.0f, -1.0f, 1.0f);
                class_4588 vertexConsumer = vertexConsumers.getBuffer(itemBackpackModel.method_23500(backpackTexture));
                // The four 1f arguments leave the texture colour and alpha unchanged.
                itemBackpackModel.method_2828(matrices, vertexConsumer, light, overlay, 1f, 1f, 1f, 1f);
                matrices.method_22909();
        });

        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            // The assert only runs with assertions enabled; without them a null world fails with a
            // NullPointerException at the player loop below.
            assert class_310.method_1551().field_1687 != null;
            class_4587 matrixStack = Objects.requireNonNull(context.matrixStack());

            class_757 gameRenderer = class_310.method_1551().field_1773;
            class_4184 camera = gameRenderer.method_19418();
            float tickDelta = context.tickDelta();

            // Covers every player in the client world, not only the local one, so other players'
            // backpack arms are drawn too.
            for(class_742 player : class_310.method_1551().field_1687.method_18456()){
                class_1799 itemStack = F_Tech_Equipment.getBackpackOnPlayer(player);
                if(itemStack == null){ continue; }

                // Each iteration gets its own transform level, so the camera offset below never
                // builds up across players.
                matrixStack.method_22903();

                matrixStack.method_22904(
                        -camera.method_19326().field_1352,
                        -camera.method_19326().field_1351,
                        -camera.method_19326().field_1350
                );

                // Light is sampled at the block containing the player's position for this
                // tickDelta, so the arms are lit like the player standing there.
                class_2338 blockPos = class_2338.method_49638(player.method_31166(tickDelta));
                int skyLight = player.method_37908().method_8314(class_1944.field_9284, blockPos);
                int blockLight = player.method_37908().method_8314(class_1944.field_9282, blockPos);

                // Block light and sky light are combined into a single packed value in that
                // argument order before being passed to renderArms.
                int entityLight = class_765.method_23687(blockLight, skyLight);
                TRINKET_BACKPACK_RENDERER.renderArms(
                        matrixStack,
                        Objects.requireNonNull(context.consumers()),
                        entityLight,
                        class_4608.field_21444, // default overlay
                        player,
                        tickDelta,
                        itemStack
                );

                matrixStack.method_22909();
            }
        });

        // Draws two kinds of outline: the blocks that would be replicated from the current target,
        // and every queued build instruction. Both need the Block Operations upgrade and enabled
        // replicate params.
        WorldRenderEvents.LAST.register(worldRenderContext -> {
            assert class_310.method_1551().field_1724 != null;

            class_1799 backpack = F_Tech_Equipment.getBackpackOnPlayer(class_310.method_1551().field_1724);
            if(backpack == null){ return; }
            // Returns before getReplicateParams is called, so a backpack without the upgrade never
            // draws any preview, queued instructions included.
            if(!BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.BLOCK_OPERATIONS_UPGRADE_ITEM)) {
                return;
            }

            // This overload takes the player, while the toggle key path below reads the same
            // params from the backpack stack.
            BackpackBuildInstructionsReplicateParamsComponent params = BackpackItem.getReplicateParams(class_310.method_1551().field_1724);
            if(!params.enabled()){ return; }

            List<BackpackBuildInstructionComponent> buildInstructions = BackpackItem.getBuildInstructions(backpack);
            boolean hasQueueUpgrade = BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.QUEUE_UPGRADE_ITEM);

            boolean hasDrills = BackpackItem.hasAnyDrills(backpack);
            boolean holdingBlockItem = class_310.method_1551().field_1724.method_24520(x -> x.method_7909() instanceof class_1747);

            // The targeted preview appears only while the player holds a block item or the
            // backpack has drills.
            if (holdingBlockItem || hasDrills) {
                // Without the queue upgrade, the targeted preview is hidden as long as any build
                // instruction is pending, so that only the queue is shown.
                boolean showPreview = hasQueueUpgrade || buildInstructions.isEmpty();

                if(showPreview) {
                    class_239 hitResult = class_310.method_1551().field_1765;

                    // Only a hit of type class_239.class_240.field_1332 is cast to class_3965; any
                    // other result, or none, skips the targeted preview.
                    if (hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332) {
                        class_2338 blockPos = ((class_3965) hitResult).method_17777();

                        // This is an effectively final copy for the lambda below. blockPos itself
                        // is reassigned below.
                        final var finalBlockPos = blockPos;

                        // Place the preview against the targeted face unless the block is being broken or can be replaced
                        if (
                                holdingBlockItem &&
                                        class_310.method_1551().field_1769.field_4058.values().stream().noneMatch(x -> x.method_13991().equals(finalBlockPos)) &&
                                        (!worldRenderContext.world().method_8320(blockPos).method_45474())
                        ) {
                            // Moves one step along the hit face's vector. For example, a face
                            // vector of (0, 1, 0) moves (10, 64, 10) to (10, 65, 10).
                            blockPos = blockPos.method_10081(((class_3965) hitResult).method_17780().method_10163());
                        }

                        // The shifted or unshifted position is expanded by getReplicateBlocks into
                        // the full list to outline, using the local player's replicate settings.
                        List<class_2338> blockPosList = BackpackItem.getReplicateBlocks(blockPos, class_310.method_1551().field_1724);

                        for (class_2338 previewPos : blockPosList) {
                            // Colour (1, 1, 0.5) sets the targeted preview apart from queued
                            // instructions, which use (0.3, 0.3, 1).
                            renderBlockPreview(worldRenderContext, previewPos, 1f, 1f, 0.5f);
                        }
                    }
                }
            }

            // Queued instructions are drawn whether or not the player holds a block item or has
            // drills; an empty list draws nothing.
            for (BackpackBuildInstructionComponent buildInstruction : buildInstructions){
                renderBlockPreview(worldRenderContext, buildInstruction.blockPos(), 0.3f, 0.3f, 1f);
            }
        });

        // Defaults to U; the build-instructions toggle, item pickup toggle and attack toggle below
        // use GLFW_KEY_UNKNOWN, so they do nothing until the player binds them.
        BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.f_tech_equipment.backpack.build_instructions.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_U,
                "category.f_tech_equipment"
        ));

        BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.f_tech_equipment.backpack.build_instructions.toggle",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                "category.f_tech_equipment"
        ));

        BACKPACK_INVENTORY_KEYBINDING = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.f_tech_equipment.backpack.inventory.open",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_B,
                "category.f_tech_equipment"
        ));

        BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.f_tech_equipment.backpack.item_pickup.toggle",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                "category.f_tech_equipment"
        ));

        BACKPACK_ATTACK_TOGGLE_KEYBINDING = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.f_tech_equipment.backpack.attack.toggle",
                class_3675.class_307.field_1668,
                GLFW.GLFW_KEY_UNKNOWN,
                "category.f_tech_equipment"
        ));

        // Each binding is checked in a fixed order once per tick. A return in any branch leaves
        // the whole listener, so a later key pressed in the same tick is not handled that tick.
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if(BACKPACK_BUILD_INSTRUCTIONS_SCREEN_KEYBINDING.method_1436()){
                // checkBackpackForKeybinding returns null when a screen is open, when there is no
                // player, or when no backpack is worn; only the last case shows a message.
                class_1799 backpack = checkBackpackForKeybinding(client);
                if(backpack == null){ return; }

                if(!BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.BLOCK_OPERATIONS_UPGRADE_ITEM)) {
                    assert client.field_1724 != null;
                    client.field_1724.method_7353(class_2561.method_43470("Block Operations Module required"), true);
                    return;
                }

                // Guards against replacing a screen opened during this same tick.
                if (client.field_1755 == null) {
                    client.method_1507(new BackpackBuildInstructionsScreen());
                }
            }

            if(BACKPACK_BUILD_INSTRUCTIONS_TOGGLE_KEYBINDING.method_1436()){
                class_1799 backpack = checkBackpackForKeybinding(client);
                if(backpack == null){ return; }

                if(!BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.BLOCK_OPERATIONS_UPGRADE_ITEM)) {
                    assert client.field_1724 != null;
                    client.field_1724.method_7353(class_2561.method_43470("Block Operations Module required"), true);
                    return;
                }

                // Read from the backpack stack so the four extents can be sent back unchanged
                // while only the enabled flag flips.
                BackpackBuildInstructionsReplicateParamsComponent replicateParams = BackpackItem.getReplicateParams(backpack);

                // Sends the inverted flag and the current extents. The client keeps its own copy
                // of the params and does not change it here.
                ClientPlayNetworking.send(
                        F_Tech_Equipment.BACKPACK_BUILD_INSTRUCTIONS_REPLICATE_PACKET_IDENTIFIER,
                        BackpackBuildInstructionsReplicateParamsPayload.write(
                                !replicateParams.enabled(),
                                replicateParams.extendLeft(),
                                replicateParams.extendRight(),
                                replicateParams.extendUp(),
                                replicateParams.extendDown()
                        )
                );
                assert client.field_1724 != null;
                // The message uses the old value, so a previously disabled state prints "enabled",
                // which matches the flag that was just sent.
                client.field_1724.method_43496(class_2561.method_43470(
                    "Backpack building " + (replicateParams.enabled() ? "disabled" : "enabled")
                ));
            }

            if(BACKPACK_INVENTORY_KEYBINDING.method_1436()) {
                class_1799 backpack = checkBackpackForKeybinding(client);
                if(backpack == null){ return; }

                // The inventory key only sends an open request; the screen shown afterwards comes
                // from the factory registered at the end of this method.
                if (client.field_1755 == null) {
                    ClientPlayNetworking.send(
                            F_Tech_Equipment.BACKPACK_OPEN_INVENTORY_PACKET_IDENTIFIER,
                            BackpackOpenInventoryPayload.write()
                    );
                }
            }

            if(BACKPACK_ITEM_PICKUP_TOGGLE_KEYBINDING.method_1436()) {
                class_1799 backpack = checkBackpackForKeybinding(client);
                if(backpack == null){ return; }

                if(!BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.ITEM_PICKUP_UPGRADE_ITEM)) {
                    assert client.field_1724 != null;
                    client.field_1724.method_7353(class_2561.method_43470("Item Pickup Module required"), true);
                    return;
                }

                // Toggle the current state
                boolean currentlyEnabled = BackpackItem.isItemPickupEnabled(backpack);

                // Send the toggle packet to the server
                ClientPlayNetworking.send(
                        F_Tech_Equipment.BACKPACK_ITEM_PICKUP_TOGGLE_PACKET_IDENTIFIER,
                        BackpackItemPickupTogglePayload.write(!currentlyEnabled)
                );

                // Show feedback to the user
                assert client.field_1724 != null;
                // Worded from the state before the toggle, matching the inverted value sent in the
                // payload.
                client.field_1724.method_7353(class_2561.method_43470(
                        "Item pickup " + (currentlyEnabled ? "disabled" : "enabled")
                ), true);
            }

            if(BACKPACK_ATTACK_TOGGLE_KEYBINDING.method_1436()) {
                class_1799 backpack = checkBackpackForKeybinding(client);
                if(backpack == null){ return; }

                if(!BackpackItem.hasUpgrade(backpack, F_Tech_Equipment.COMBAT_UPGRADE_ITEM)) {
                    assert client.field_1724 != null;
                    client.field_1724.method_7353(class_2561.method_43470("Combat Module required"), true);
                    return;
                }

                // Toggle the current state
                boolean currentlyEnabled = BackpackItem.isAttackEnabled(backpack);

                // Send the toggle packet to the server
                ClientPlayNetworking.send(
                        F_Tech_Equipment.BACKPACK_ATTACK_TOGGLE_PACKET_IDENTIFIER,
                        BackpackAttackTogglePayload.write(!currentlyEnabled)
                );

                // Show feedback to the user
                assert client.field_1724 != null;
                // Same inversion as item pickup: the printed word describes the state requested
                // from the server, not the state read from the stack.
                client.field_1724.method_7353(class_2561.method_43470(
                        "Attack mode " + (currentlyEnabled ? "disabled" : "enabled")
                ), true);
            }
        });

        // Register the backpack inventory screen
        class_3929.method_17542(
                F_Tech_Equipment.BACKPACK_INVENTORY_SCREEN_HANDLER,
                BackpackInventoryScreen::new
        );
    }

    /**
     * Shared gate for every key action; a non-null result guarantees that client.field_1724 is
     * non-null and that a backpack is worn.
     */
    private class_1799 checkBackpackForKeybinding(class_310 client){
        // Reads the screen from class_310.method_1551() rather than from the client argument, and
        // stays silent because an open screen is an ordinary reason to ignore keys.
        if(class_310.method_1551().field_1755 != null){ return null; }

        // No message is possible here because there is no player to send it to.
        if(client.field_1724 == null){ return null; }
        class_1799 itemStack = F_Tech_Equipment.getBackpackOnPlayer(client.field_1724);
        // Uses a translatable key, unlike the literal "Module required" texts in the tick
        // listener.
        if(itemStack == null){
            client.field_1724.method_7353(class_2561.method_43471("message.f_tech_equipment.backpack_required"), true);
            return null;
        }
        return itemStack;
    }

    /**
     * Outlines one block position in the given colour at alpha 0.4. Callers may run it many times
     * per frame, so it restores the transform and render flags it changes before returning.
     */
    public static void renderBlockPreview(WorldRenderContext worldRenderContext, class_2338 blockPos, float red, float green, float blue) {
        class_4587 matrixStack = Objects.requireNonNull(worldRenderContext.matrixStack());
        matrixStack.method_22903();

        class_4184 camera = class_310.method_1551().field_1773.method_19418();
        // Subtracts the components of camera.method_19326(), so the block coordinates added below
        // are placed relative to it.
        matrixStack.method_22904(-camera.method_19326().field_1352, -camera.method_19326().field_1351, -camera.method_19326().field_1350);

        // With the depth test off, the outline stays visible through blocks in front of it; both
        // flags are set back at the end.
        RenderSystem.disableDepthTest();
        RenderSystem.enableBlend();

        // Together with the 0.95 scale below, this insets the shape: on an axis spanning 0 to 1 it
        // ends up from 0.025 to 0.975, leaving a 0.025 margin on each side.
        matrixStack.method_46416(
                blockPos.method_10263() + 0.025f,
                blockPos.method_10264() + 0.025f,
                blockPos.method_10260() + 0.025f
        );
        matrixStack.method_22905(0.95f, 0.95f, 0.95f);

        // First pass uses the custom ARM_PREVIEW_LINES layer; it receives the same stack object
        // whose transforms were applied above.
        class_761.method_22983(
                worldRenderContext.matrixStack(),
                Objects.requireNonNull(worldRenderContext.consumers()).getBuffer(ARM_PREVIEW_LINES),
                class_259.method_1077(),
                0, 0, 0,
                red, green, blue, 0.4f,
                false
        );

        // Second pass draws the same shape and colour again through class_1921.method_23594().
        class_761.method_22983(
                worldRenderContext.matrixStack(),
                Objects.requireNonNull(worldRenderContext.consumers()).getBuffer(class_1921.method_23594()),
                class_259.method_1077(),
                0, 0, 0,
                red, green, blue, 0.4f,
                false
        );

        // Restores the depth test and blending before the stack level is closed, so later world
        // rendering isn't drawn with these settings.
        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();

        matrixStack.method_22909();
    }
}
