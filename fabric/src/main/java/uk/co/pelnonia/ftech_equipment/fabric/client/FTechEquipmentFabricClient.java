/*
 * Client-side Fabric setup that connects the backpack to rendering, screens, a debug command,
 * ticking and tooltips. onInitializeClient registers model layers and builds the one
 * TrinketBackpackRenderer, which serves both worn rendering and arm rendering. It then registers
 * an item renderer and four menu screens before calling FTechEquipment.initClient. Every player's
 * backpack arms are drawn after entities, and the local player's build-instruction and platform
 * previews are drawn last as inset wireframe cubes through renderBlockPreview, renderWireframeCube
 * and line. Each client tick updates arm sounds and, when the locomotion upgrade is installed,
 * runs the locomotion controller and sends the current velocity to the server.
 */
package uk.co.pelnonia.ftech_equipment.fabric.client;

import com.mojang.blaze3d.systems.RenderSystem;

import dev.emi.trinkets.api.client.TrinketRendererRegistry;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.OptionalDouble;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.rendering.v1.BuiltinItemRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityModelLayerRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.TooltipComponentCallback;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.WorldRenderEvents;
import net.minecraft.class_1297;
import net.minecraft.class_1690;
import net.minecraft.class_1747;
import net.minecraft.class_1799;
import net.minecraft.class_1921;
import net.minecraft.class_1944;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_290;
import net.minecraft.class_293;
import net.minecraft.class_2960;
import net.minecraft.class_310;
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
import net.minecraft.class_765;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackBuildInstructionComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItem;
import uk.co.pelnonia.ftech_equipment.backpack.build_instructions_client.BackpackBuildInstructionsReplicateParamsComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.AttackTargetFilterMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackTooltip;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ClientBackpackTooltip;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.ItemPickupFilterMenu;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.LocomotionConfigMenu;
import uk.co.pelnonia.ftech_equipment.backpack.locomotion.LocomotionControllerClient;
import uk.co.pelnonia.ftech_equipment.client.debug.ClientDebugState;
import uk.co.pelnonia.ftech_equipment.client.render.BackpackRendererRegistry;
import uk.co.pelnonia.ftech_equipment.client.render.IBackpackArmRenderer;
import uk.co.pelnonia.ftech_equipment.fabric.client.render.BackpackArmVertModel;
import uk.co.pelnonia.ftech_equipment.fabric.client.render.BackpackModel;
import uk.co.pelnonia.ftech_equipment.fabric.client.render.TrinketBackpackRenderer;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.AttackTargetFilterScreen;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BackpackInventoryScreen;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.ItemPickupFilterScreen;
import uk.co.pelnonia.ftech_equipment.fabric.client.screen.LocomotionConfigScreen;
import uk.co.pelnonia.ftech_equipment.fabric.client.sound.BackpackArmSoundManager;
import uk.co.pelnonia.ftech_equipment.networking.FTechEquipmentNetworking;
import uk.co.pelnonia.ftech_equipment.platform_block.client.PlatformPlacementPreview;

@SuppressWarnings("deprecation")
public final class FTechEquipmentFabricClient implements ClientModInitializer {
    /**
     * Layer locations built from namespace and path plus the "main" layer name; both are
     * registered with their layer builders at the start of onInitializeClient, before any renderer
     * is created.
     */
    public static final class_5601 MODEL_BACKPACK_LAYER = new class_5601(new class_2960("f_tech_equipment", "backpack"), "main");
    public static final class_5601 MODEL_BACKPACK_ARM_VERT_LAYER = new class_5601(new class_2960("f_tech_equipment", "backpack_vert"), "main");

    /**
     * Custom line render layer used by renderBlockPreview alongside the standard lines layer; 1536
     * is its buffer size and the empty OptionalDouble is passed as the line-width setting.
     */
    public static final class_1921 ARM_PREVIEW_LINES = class_1921.method_24048(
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

    // The single shared TrinketBackpackRenderer instance, also used as the
    // fallback arm renderer when rendering players' arms.
    public static TrinketBackpackRenderer TRINKET_BACKPACK_RENDERER;

    // Generated from nameUUIDFromBytes("ReplayModCamera")
    private static final UUID REPLAY_MOD_CAMERA_UUID = UUID.nameUUIDFromBytes("ReplayModCamera".getBytes(StandardCharsets.UTF_8));

    @Override
    public void onInitializeClient() {
        EntityModelLayerRegistry.registerModelLayer(MODEL_BACKPACK_LAYER, BackpackModel::createBodyLayer);
        EntityModelLayerRegistry.registerModelLayer(MODEL_BACKPACK_ARM_VERT_LAYER, BackpackArmVertModel::createBodyLayer);

        // Created after the model layers are registered and before anything reads this field,
        // because both the Trinkets registry and the arm render pass below use this same instance.
        TRINKET_BACKPACK_RENDERER = new TrinketBackpackRenderer();
        TrinketRendererRegistry.registerRenderer(FTechEquipment.BACKPACK_ITEM.get(), TRINKET_BACKPACK_RENDERER);
        // Also register as arm renderer
        BackpackRendererRegistry.registerArmRenderer(FTechEquipment.BACKPACK_ITEM.get(), TRINKET_BACKPACK_RENDERER);

        // Dedicated BackpackModel for item rendering, separate from the
        // trinket renderer's model.
        BackpackModel itemBackpackModel = new BackpackModel(BackpackModel.createBodyLayer().method_32109());
        // The model built on the line above is created once at startup and, together with this
        // fixed texture, is captured by the item renderer lambda below.
        class_2960 backpackTexture = new class_2960("f_tech_equipment", "textures/entity/trinket/backpack.png");

        BuiltinItemRendererRegistry.INSTANCE.register(FTechEquipment.BACKPACK_ITEM.get(),
            (stack, mode, poseStack, bufferSource, light, overlay) -> {
                // The push here and the pop at the end keep the translate and flip from leaking
                // into later items drawn with the same pose stack.
                poseStack.method_22903();
                // Moves to the centre of the unit item space, then the -1, -1 scale flips X and Y
                // while leaving Z unchanged.
                poseStack.method_22904(0.5, 0.5, 0.5);
                poseStack.method_22905(-1.0f, -1.0f, 1.0f);
                class_4588 vertexConsumer = bufferSource.getBuffer(itemBackpackModel.method_23500(backpackTexture));
                // The four 1f values draw the model with an untinted colour and full alpha.
                itemBackpackModel.method_2828(poseStack, vertexConsumer, light, overlay, 1f, 1f, 1f, 1f);
                poseStack.method_22909();
            }
        );

        // Register screens for the menus
        class_3929.method_17542(FTechEquipment.BACKPACK_INVENTORY_MENU.get(), BackpackInventoryScreen::new);
        // Explicit type arguments fix the menu and screen types for each lambda; the registration
        // just above uses a constructor reference instead.
        class_3929.<ItemPickupFilterMenu, ItemPickupFilterScreen>method_17542(FTechEquipment.ITEM_PICKUP_FILTER_MENU.get(), (menu, playerInventory, title) -> new ItemPickupFilterScreen(menu, playerInventory, title));
        class_3929.<AttackTargetFilterMenu, AttackTargetFilterScreen>method_17542(FTechEquipment.ATTACK_TARGET_FILTER_MENU.get(), (menu, playerInventory, title) -> new AttackTargetFilterScreen(menu, playerInventory, title));
        class_3929.<LocomotionConfigMenu, LocomotionConfigScreen>method_17542(FTechEquipment.LOCOMOTION_CONFIG_MENU.get(), (menu, playerInventory, title) -> new LocomotionConfigScreen(menu, playerInventory, title));

        // Called only after the client registrations above are in place.
        FTechEquipment.initClient();

        // Register client command to toggle first-person arm rendering debug
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            // The full command is f_tech_equipment_client_debug toggle_first_person_arm_rendering;
            // all it does is flip the flag in ClientDebugState.
            dispatcher.register(
                ClientCommandManager.literal("f_tech_equipment_client_debug")
                    .then(ClientCommandManager.literal("toggle_first_person_arm_rendering")
                        .executes(context -> {
                            boolean enabled = ClientDebugState.toggleForceFirstPersonArmRendering();
                            class_310 client = class_310.method_1551();
                            // Chat feedback is skipped when there is no local player, but the
                            // toggle has already taken effect by then.
                            if (client.field_1724 != null) {
                                client.field_1724.method_7353(class_2561.method_43470("[F-Tech Equipment] First-person arm rendering debug in third-person: " + (enabled ? "ON" : "OFF")), false);
                            }
                            // Returning 1 reports success to the command dispatcher.
                            return 1;
                        })
                    )
            );
        });

        WorldRenderEvents.AFTER_ENTITIES.register(context -> {
            if (class_310.method_1551().field_1687 == null){
                return;
            }

            // matrixStack and consumers are required to be present; a null from the context throws
            // here instead of failing deeper in rendering.
            class_4587 poseStack = Objects.requireNonNull(context.matrixStack());
            class_757 gameRenderer = class_310.method_1551().field_1773;
            class_4184 camera = gameRenderer.method_19418();
            float tickDelta = context.tickDelta();
            // Covers every player in the client world, not only the local one, so other players'
            // backpack arms are drawn too.
            List<class_742> players = class_310.method_1551().field_1687.method_18456();

            for(class_742 player: players) {
                // The Replay Mod camera appears as a player with this fixed name-derived UUID, so
                // it is skipped.
                if(player.method_5667().equals(REPLAY_MOD_CAMERA_UUID)) {
                    // Replay Mod camera compatibility (Replay Mod camera really does act like a player)
                    continue;
                }

                // Priority-based renderer lookup: specific item renderer > global fallback
                // Prevents multiple renderers from drawing for the same backpack
                class_1799 itemStack = FTechEquipment.getBackpackOnPlayer(player);
                // Only null is filtered here; an empty stack still reaches the renderer lookup,
                // unlike in the client tick below.
                if (itemStack == null) continue;

                // A renderer registered for this backpack's item wins; otherwise the shared
                // trinket renderer draws, so exactly one renderer runs per player.
                IBackpackArmRenderer thisRenderer = BackpackRendererRegistry.getArmRenderer(itemStack);
                if (thisRenderer == null) {
                    // Fallback to trinket renderer if no specific item renderer registered
                    thisRenderer = TRINKET_BACKPACK_RENDERER;
                }

                // The push/pop pair keeps the camera offset local to this player's draw.
                poseStack.method_22903();

                // Keeping light matching player's light level here.
                poseStack.method_22904(-camera.method_19326().field_1352, -camera.method_19326().field_1351, -camera.method_19326().field_1350);
                // Sky light and block light are read at the block containing the point that
                // method_5836 gives for this frame's tickDelta. class_765.method_23687 then merges
                // them, block light first, into the single light value passed to renderArms.
                class_2338 blockPos = class_2338.method_49638(player.method_5836(tickDelta));
                int skyLight = player.method_37908().method_8314(class_1944.field_9284, blockPos);
                int blockLight = player.method_37908().method_8314(class_1944.field_9282, blockPos);
                int entityLight = class_765.method_23687(blockLight, skyLight);
                // The overlay is the fixed class_4608.field_21444 value, and the stack passed is
                // the same one used for the renderer lookup.
                thisRenderer.renderArms(poseStack, Objects.requireNonNull(context.consumers()), entityLight, class_4608.field_21444, player, tickDelta, itemStack);
                poseStack.method_22909();
            }
        });

        // Both handlers run at the LAST stage in registration order, so build-instruction
        // wireframes are submitted before the platform preview.
        WorldRenderEvents.LAST.register(this::renderBuildInstructionWireframes);
        WorldRenderEvents.LAST.register(this::renderPlatformPlacementPreview);

        // Client tick: arm sounds and locomotion controller
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Nothing is ticked without both a local player and a world.
            if (client.field_1724 == null || client.field_1687 == null) {
                return;
            }

            // Arm sounds are updated before the empty check below, so the sound manager also
            // receives null or empty backpacks.
            class_1799 backpack = FTechEquipment.getBackpackOnPlayer(client.field_1724);

            // Tick arm sounds
            BackpackArmSoundManager.updateArmSounds(client.field_1724, backpack);

            if (backpack == null || backpack.method_7960()) {
                return;
            }

            // Tick locomotion controller if it has that upgrade
            if (BackpackItem.hasUpgrade(backpack, FTechEquipment.LOCOMOTION_UPGRADE_ITEM.get())) {
                // The controller tick and the velocity sync run only while the locomotion upgrade
                // is installed, and in that case a sync is sent every client tick.
                LocomotionControllerClient.tickClient(backpack, client.field_1724);

                // Send velocity sync to server with client's actual velocity.
                class_1297 vehicle = client.field_1724.method_5854();
                // When the local player is the boat's method_5642 passenger, the boat's velocity
                // is sent; otherwise the player's own velocity is used.
                class_243 velocity;
                if (vehicle instanceof class_1690 boat && boat.method_5642() == client.field_1724) {
                    velocity = boat.method_18798();
                } else {
                    velocity = client.field_1724.method_18798();
                }
                FTechEquipmentNetworking.sendVelocitySync(velocity.field_1352, velocity.field_1351, velocity.field_1350);
            }
        });

        // Only BackpackTooltip data gets a client component; returning null for anything else
        // leaves that data to other handlers.
        TooltipComponentCallback.EVENT.register((data) -> {
            if(data instanceof BackpackTooltip backpackTooltip) {
                return new ClientBackpackTooltip(backpackTooltip);
            }
            return null;
        });
    }

    /**
     * Draws replicate targets and pending instructions for the local player only, and only when
     * the backpack has the block-operations upgrade and replicate params are enabled.
     */
    private void renderBuildInstructionWireframes(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || context.world() == null) {
            return;
        }

        class_1799 backpack = FTechEquipment.getBackpackOnPlayer(client.field_1724);
        if (backpack == null) {
            return;
        }

        if(!BackpackItem.hasUpgrade(backpack, FTechEquipment.BLOCK_OPERATIONS_UPGRADE_ITEM.get())){
            return;
        }

        // Only render when replication is enabled
        BackpackBuildInstructionsReplicateParamsComponent params = BackpackItem.getReplicateParams(client.field_1724);
        if (!params.enabled()) {
            return;
        }

        // The instructions are read once and used both for the preview gate and for the blue
        // wireframes at the end.
        List<BackpackBuildInstructionComponent> buildInstructions = BackpackItem.getBuildInstructions(backpack);
        boolean hasQueueUpgrade = BackpackItem.hasUpgrade(backpack, FTechEquipment.QUEUE_UPGRADE_ITEM.get());
        boolean hasDrills = BackpackItem.hasAnyDrills(backpack);
        // True when a held stack's item is a class_1747.
        boolean holdingBlockItem = client.field_1724.method_24520(x -> x.method_7909() instanceof class_1747);

        // Only show placement preview when holding a block item or having drills,
        // and the backpack has the queue upgrade or no pending instructions.
        boolean showPlacementPreview = (holdingBlockItem || hasDrills) && (hasQueueUpgrade || buildInstructions.isEmpty());

        // Example: holding a block item with two pending instructions and no queue upgrade gives
        // true && (false || false), so no preview is drawn, but the two blue cubes still are.
        if (showPlacementPreview) {
            class_239 hitResult = client.field_1765;
            // The cast to class_3965 is only valid after the type check against field_1332.
            if (hitResult != null && hitResult.method_17783() == class_239.class_240.field_1332) {
                class_2338 blockPos = ((class_3965) hitResult).method_17777();

                // Move to the targeted face if the block can't be replaced
                if (holdingBlockItem && !context.world().method_8320(blockPos).method_45474()) {
                    // With a block item, a non-replaceable target (method_45474 false) moves the
                    // preview to the neighbour on the hit face; with drills only, the targeted
                    // block itself is marked.
                    blockPos = blockPos.method_10093(((class_3965) hitResult).method_17780());
                }

                // BackpackItem expands the single target into the positions replication covers for
                // this player, and each one gets a pale yellow cube.
                List<class_2338> blockPosList = BackpackItem.getReplicateBlocks(blockPos, client.field_1724);

                // Render preview for each block position
                for (class_2338 pos : blockPosList) {
                    renderBlockPreview(context, pos, 1.0f, 1.0f, 0.5f);
                }
            }
        }

        // Render pending build instructions in blue
        for (BackpackBuildInstructionComponent buildInstruction : buildInstructions) {
            // Pending instructions are drawn in blue whether or not the placement preview is
            // shown.
            renderBlockPreview(context, buildInstruction.blockPos(), 0.3f, 0.3f, 1.0f);
        }
    }

    private void renderPlatformPlacementPreview(WorldRenderContext context) {
        class_310 client = class_310.method_1551();
        if (client.field_1724 == null || context.world() == null) {
            return;
        }

        // A null preview means there is nothing to show this frame.
        PlatformPlacementPreview.Preview preview = PlatformPlacementPreview.get();
        if (preview == null) {
            return;
        }

        for (class_2338 pos : preview.positions()) {
            // Green marks positions that PlatformPlacementPreview accepts, and red marks the rest.
            if(PlatformPlacementPreview.isPositionPlaceable(pos)) renderBlockPreview(context, pos, 0.3f, 1f, 0.4f);
            else renderBlockPreview(context, pos, 1f, 0.3f, 0.3f);
        }
    }

    /**
     * Draws one block outline. The push/pop pair and the depth-test and blend calls must stay
     * paired, so that state does not leak into later world rendering.
     */
    private static void renderBlockPreview(WorldRenderContext context, class_2338 blockPos, float red, float green, float blue) {
        class_4587 poseStack = Objects.requireNonNull(context.matrixStack());
        class_310 client = class_310.method_1551();

        poseStack.method_22903();

        // Get camera position to offset properly
        class_4184 camera = client.field_1773.method_19418();
        // Vertices are given in world coordinates, so the camera position is subtracted once here
        // for every vertex that follows.
        poseStack.method_22904(-camera.method_19326().field_1352, -camera.method_19326().field_1351, -camera.method_19326().field_1350);

        // Disable depth test so preview is visible through walls
        RenderSystem.disableDepthTest();

        // Enable blend for transparency
        RenderSystem.enableBlend();

        // Small inset from the block bounds.
        float offset = 0.025f;
        // With an offset of 0.025 the cube shrinks by 0.05. A block at (10, 64, -3) gives corners
        // (10.025, 64.025, -2.975) and (10.975, 64.975, -2.025), which keeps the lines off the
        // block's own edges.
        float x = blockPos.method_10263() + offset;
        float y = blockPos.method_10264() + offset;
        float z = blockPos.method_10260() + offset;
        float size = 1.0f - (offset * 2.0f);
        float alpha = 0.4f; // Semi-transparent

        // Visible through-wall outline
        renderWireframeCube(context, poseStack, x, y, z, size, red, green, blue, alpha, ARM_PREVIEW_LINES);

        // Same outline with the regular lines render layer
        renderWireframeCube(context, poseStack, x, y, z, size, red, green, blue, alpha, class_1921.method_23594());

        RenderSystem.enableDepthTest();
        RenderSystem.disableBlend();
        poseStack.method_22909();
    }

    /**
     * Emits the 12 edges of an axis-aligned cube from (x, y, z) to (x+size, y+size, z+size) into
     * the buffer for the given render type, each edge as one two-vertex line.
     */
    private static void renderWireframeCube(WorldRenderContext context, class_4587 poseStack, float x, float y, float z, float size, float r, float g, float b, float a, class_1921 renderType) {
        var buffer = Objects.requireNonNull(context.consumers()).getBuffer(renderType);
        class_4587.class_4665 pose = poseStack.method_23760();

        float x2 = x + size;
        float y2 = y + size;
        float z2 = z + size;

        // Bottom face
        line(buffer, pose, x, y, z, x2, y, z, r, g, b, a);
        line(buffer, pose, x2, y, z, x2, y, z2, r, g, b, a);
        line(buffer, pose, x2, y, z2, x, y, z2, r, g, b, a);
        line(buffer, pose, x, y, z2, x, y, z, r, g, b, a);

        // Top face
        line(buffer, pose, x, y2, z, x2, y2, z, r, g, b, a);
        line(buffer, pose, x2, y2, z, x2, y2, z2, r, g, b, a);
        line(buffer, pose, x2, y2, z2, x, y2, z2, r, g, b, a);
        line(buffer, pose, x, y2, z2, x, y2, z, r, g, b, a);

        // Vertical edges
        line(buffer, pose, x, y, z, x, y2, z, r, g, b, a);
        // The four vertical edges join each bottom corner to the top corner directly above it.
        line(buffer, pose, x2, y, z, x2, y2, z, r, g, b, a);
        line(buffer, pose, x2, y, z2, x2, y2, z2, r, g, b, a);
        line(buffer, pose, x, y, z2, x, y2, z2, r, g, b, a);
    }

    /**
     * Writes one line segment as two vertices that share a colour and a normal equal to the
     * segment's unit direction, since the line vertex format carries a normal on every vertex.
     */
    private static void line(
            class_4588 buffer,
            class_4587.class_4665 pose,
            float x1, float y1, float z1,
            float x2, float y2, float z2,
            float r, float g, float b, float a) {
        float nx = x2 - x1;
        float ny = y2 - y1;
        float nz = z2 - z1;
        float len = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        // A zero-length segment keeps a zero normal instead of dividing by zero. Example: (0,0,0)
        // to (0.95,0,0) gives len 0.95 and normal (1,0,0).
        if (len > 0) {
            nx /= len;
            ny /= len;
            nz /= len;
        }

        // Position and normal both go through the current pose, and method_1344 closes each
        // vertex.
        buffer.method_22918(pose.method_23761(), x1, y1, z1)
                .method_22915(r, g, b, a)
                .method_23763(pose.method_23762(), nx, ny, nz)
                .method_1344();
        buffer.method_22918(pose.method_23761(), x2, y2, z2)
                .method_22915(r, g, b, a)
                .method_23763(pose.method_23762(), nx, ny, nz)
                .method_1344();
    }
}
