/*
 * Carries the backpack's client-to-server messages. Senders build a fresh buffer on the client and
 * write their arguments in a fixed order. register attaches a decoder to each id. The decoder
 * reads the same fields in the same order and returns an action for the player, which receive
 * queues to run later. Any change to a payload must be made to both the sender and its decoder,
 * because nothing on the wire records field types or count.
 */
package uk.co.pelnonia.ftech_equipment.networking;

import dev.architectury.networking.NetworkManager;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackAttackTargetFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackItemPickupFilterComponent;
import uk.co.pelnonia.ftech_equipment.backpack.inventory.BackpackInventoryMenu;
import uk.co.pelnonia.ftech_equipment.networking.handler.*;

/**
 * Client-to-server messages. Each sender writes its arguments under its own id; the receiver reads
 * them on the network thread and runs the handler on the server thread with the sending player.
 */
public final class FTechEquipmentNetworking {
    /**
     * Some ids are shared constants from FTechEquipment and others are built here with
     * FTechEquipment.id. Each send method and its receiver entry name the same field, so their ids
     * always match.
     */
    private static final ResourceLocation OPEN_INVENTORY = FTechEquipment.BACKPACK_OPEN_INVENTORY_PACKET_IDENTIFIER;
    private static final ResourceLocation BUILD_INSTRUCTIONS_REPLICATE = FTechEquipment.BACKPACK_BUILD_INSTRUCTIONS_REPLICATE_PACKET_IDENTIFIER;
    private static final ResourceLocation ITEM_PICKUP_TOGGLE = FTechEquipment.BACKPACK_ITEM_PICKUP_TOGGLE_PACKET_IDENTIFIER;
    private static final ResourceLocation ATTACK_TOGGLE = FTechEquipment.BACKPACK_ATTACK_TOGGLE_PACKET_IDENTIFIER;
    private static final ResourceLocation LOCOMOTION_TOGGLE = FTechEquipment.id("backpack_locomotion_toggle_packet");
    private static final ResourceLocation LOCOMOTION_KEEP_OFF_GROUND_TOGGLE = FTechEquipment.id("backpack_locomotion_keep_off_ground_toggle_packet");
    private static final ResourceLocation AUTO_EJECT_TOGGLE = FTechEquipment.id("backpack_auto_eject_toggle_packet");
    private static final ResourceLocation ENTITY_GRAB = FTechEquipment.id("backpack_entity_grab_packet");
    private static final ResourceLocation ENTITY_RELEASE = FTechEquipment.id("backpack_entity_release_packet");
    private static final ResourceLocation ENTITY_HOLD_DISTANCE = FTechEquipment.id("backpack_entity_hold_distance_packet");
    private static final ResourceLocation INVENTORY_ACTION = FTechEquipment.BACKPACK_INVENTORY_ACTION_PACKET_IDENTIFIER;
    private static final ResourceLocation UPGRADE_SLOT_ACTION = FTechEquipment.BACKPACK_UPGRADE_SLOT_ACTION_PACKET_IDENTIFIER;
    private static final ResourceLocation WEAPON_SLOT_ACTION = FTechEquipment.BACKPACK_WEAPON_SLOT_ACTION_PACKET_IDENTIFIER;
    private static final ResourceLocation DRILL_SLOT_ACTION = FTechEquipment.BACKPACK_DRILL_SLOT_ACTION_PACKET_IDENTIFIER;
    private static final ResourceLocation ITEM_PICKUP_FILTER = FTechEquipment.id("backpack_item_pickup_filter_packet");
    private static final ResourceLocation ATTACK_TARGET_FILTER = FTechEquipment.id("backpack_attack_target_filter_packet");
    private static final ResourceLocation OPEN_FILTER_SCREEN = FTechEquipment.id("backpack_open_filter_screen_packet");
    private static final ResourceLocation OPEN_ATTACK_TARGET_FILTER_SCREEN = FTechEquipment.id("backpack_open_attack_target_filter_screen_packet");
    private static final ResourceLocation OPEN_LOCOMOTION_CONFIG_SCREEN = FTechEquipment.id("backpack_open_locomotion_config_screen_packet");
    private static final ResourceLocation PLATFORM_TRANSFER = FTechEquipment.id("backpack_platform_transfer_packet");
    private static final ResourceLocation VELOCITY_SYNC = FTechEquipment.id("backpack_velocity_sync_packet");
    private static final ResourceLocation UPDATE_MENU_DATA = FTechEquipment.id("backpack_update_menu_data_packet");

    private FTechEquipmentNetworking() {}

    /** Registers the server-side receivers. */
    public static void register() {
        // Messages with no payload read nothing from the buffer. The handler reference itself
        // becomes the queued player action.
        receive(OPEN_INVENTORY, buf -> OpenInventoryHandler::handle);
        // Reads enabled first and then left, right, up, down. Java evaluates the declarators left
        // to right, so this matches the write order in sendBuildInstructionsReplicateParams.
        receive(BUILD_INSTRUCTIONS_REPLICATE, buf -> {
            boolean enabled = buf.readBoolean();
            int left = buf.readInt(), right = buf.readInt(), up = buf.readInt(), down = buf.readInt();
            return player -> BuildInstructionsReplicateHandler.handle(player, enabled, left, right, up, down);
        });
        // Every toggle uses the single-boolean layout from receiveBoolean, and the handler gets
        // the value exactly as the client sent it.
        receiveBoolean(ITEM_PICKUP_TOGGLE, ItemPickupToggleHandler::handle);
        receiveBoolean(ATTACK_TOGGLE, AttackToggleHandler::handle);
        receiveBoolean(LOCOMOTION_TOGGLE, LocomotionToggleHandler::handle);
        receiveBoolean(LOCOMOTION_KEEP_OFF_GROUND_TOGGLE, LocomotionKeepOffGroundToggleHandler::handle);
        receiveBoolean(AUTO_EJECT_TOGGLE, AutoEjectToggleHandler::handle);
        receive(ENTITY_GRAB, buf -> EntityGrabHandler::handle);
        // Release carries the charge ticks and hold distance carries the scroll steps, each as one
        // int.
        receiveInt(ENTITY_RELEASE, EntityReleaseHandler::handle);
        receiveInt(ENTITY_HOLD_DISTANCE, EntityHoldDistanceHandler::handle);
        // Field order matches sendInventoryAction: the inventory flag, the slot, right-click, then
        // shift.
        receive(INVENTORY_ACTION, buf -> {
            boolean inventory = buf.readBoolean();
            int slot = buf.readInt();
            boolean right = buf.readBoolean(), shift = buf.readBoolean();
            return player -> InventoryActionHandler.handle(player, inventory, slot, right, shift);
        });
        // All three slot messages share one layout: an int, then right-click and shift. For weapon
        // and drill, the senders put an arm ordinal in the int.
        receiveSlotAction(UPGRADE_SLOT_ACTION, UpgradeSlotActionHandler::handle);
        receiveSlotAction(WEAPON_SLOT_ACTION, WeaponSlotActionHandler::handle);
        receiveSlotAction(DRILL_SLOT_ACTION, DrillSlotActionHandler::handle);
        // A mode byte comes first, then a count-prefixed string list. The handler gets the raw
        // byte, and sendStrings writes 1 for a whitelist and 0 otherwise.
        receive(ITEM_PICKUP_FILTER, buf -> {
            byte mode = buf.readByte();
            List<String> ids = readStrings(buf);
            return player -> ItemPickupFilterHandler.handle(player, mode, ids);
        });
        receive(ATTACK_TARGET_FILTER, buf -> {
            byte mode = buf.readByte();
            List<String> entries = readStrings(buf);
            return player -> AttackTargetFilterHandler.handle(player, mode, entries);
        });
        receive(OPEN_FILTER_SCREEN, buf -> OpenFilterScreenHandler::handle);
        receive(OPEN_ATTACK_TARGET_FILTER_SCREEN, buf -> OpenAttackTargetFilterScreenHandler::handle);
        receive(OPEN_LOCOMOTION_CONFIG_SCREEN, buf -> OpenLocomotionConfigScreenHandler::handle);
        // The slot int is read before the mode byte, the same order sendPlatformTransfer writes
        // them.
        receive(PLATFORM_TRANSFER, buf -> {
            int slot = buf.readInt();
            byte mode = buf.readByte();
            return player -> PlatformTransferHandler.handle(player, slot, mode);
        });
        // The three doubles arrive in x, y, z order.
        receive(VELOCITY_SYNC, buf -> {
            double x = buf.readDouble(), y = buf.readDouble(), z = buf.readDouble();
            return player -> LocomotionVelocitySyncHandler.handle(player, x, y, z);
        });
        receive(UPDATE_MENU_DATA, buf -> {
            int index = buf.readInt(), value = buf.readInt();
            // The open menu is checked when the queued action runs, not when the message is
            // decoded. If the player has since closed the backpack menu, nothing changes, and any
            // index other than 0 or 1 is ignored.
            return player -> {
                // 0 is the open backpack menu's tab, 1 its upgrade-already-installed animation.
                if (player.f_36096_ instanceof BackpackInventoryMenu menu) {
                    if (index == 0) menu.setCurrentTab(value);
                    else if (index == 1) menu.setUpgradeAlreadyInstalledAnimationState(value);
                }
            };
        });
    }

    /**
     * The decoder runs on the network thread right away, so every read finishes before anything is
     * queued. The queued action then holds only decoded values and never touches the buffer.
     */
    private static void receive(ResourceLocation id, Function<FriendlyByteBuf, Consumer<ServerPlayer>> decoder) {
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, id, (buf, context) -> {
            Consumer<ServerPlayer> action = decoder.apply(buf);
            context.queue(() -> {
                // When the context's player is not a ServerPlayer, the action is dropped without
                // any error.
                if (context.getPlayer() instanceof ServerPlayer player) action.accept(player);
            });
        });
    }

    /**
     * Adapter for the one-boolean payload, which lets simple handlers be passed as method
     * references.
     */
    private static void receiveBoolean(ResourceLocation id, BiConsumer<ServerPlayer, Boolean> handler) {
        receive(id, buf -> {
            boolean value = buf.readBoolean();
            return player -> handler.accept(player, value);
        });
    }

    private static void receiveInt(ResourceLocation id, BiConsumer<ServerPlayer, Integer> handler) {
        receive(id, buf -> {
            int value = buf.readInt();
            return player -> handler.accept(player, value);
        });
    }

    /**
     * Slot handlers take the player plus three arguments, which BiConsumer cannot express, so they
     * get their own functional type.
     */
    private interface SlotAction {
        void handle(ServerPlayer player, int slot, boolean rightClick, boolean shift);
    }

    /**
     * Decodes the shared slot-action layout: an int, then the right-click and shift booleans.
     */
    private static void receiveSlotAction(ResourceLocation id, SlotAction handler) {
        receive(id, buf -> {
            int slot = buf.readInt();
            boolean right = buf.readBoolean(), shift = buf.readBoolean();
            return player -> handler.handle(player, slot, right, shift);
        });
    }

    /**
     * Reads an int count and then that many UTF strings. A count of 0 gives an empty list, and a
     * negative count makes the ArrayList constructor throw before any string is read.
     */
    private static List<String> readStrings(FriendlyByteBuf buf) {
        int size = buf.readInt();
        List<String> strings = new ArrayList<>(size);
        for (int i = 0; i < size; i++) strings.add(buf.readUtf());
        return strings;
    }

    /**
     * Client side only. Each call allocates its own unpooled buffer, lets the writer fill it, and
     * sends it to the server under the given id.
     */
    private static void send(ResourceLocation id, Consumer<FriendlyByteBuf> writer) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        writer.accept(buf);
        NetworkManager.sendToServer(id, buf);
    }

    /**
     * Writes the layout that the two filter decoders in register read: a mode byte, an int count,
     * then each string.
     */
    private static void sendStrings(ResourceLocation id, boolean whitelist, List<String> strings) {
        // Mode 1 is a whitelist to the handlers; anything else a blacklist.
        send(id, buf -> {
            buf.writeByte(whitelist ? 1 : 0);
            buf.writeInt(strings.size());
            strings.forEach(buf::writeUtf);
        });
    }

    /**
     * An empty payload is enough, because the message id alone tells the server what to do.
     */
    public static void sendOpenInventory() {
        send(OPEN_INVENTORY, buf -> {});
    }

    /**
     * The chained writes must stay in the order the BUILD_INSTRUCTIONS_REPLICATE decoder reads
     * them: the boolean, then four ints.
     */
    public static void sendBuildInstructionsReplicateParams(boolean enabled, int extendLeft, int extendRight, int extendUp, int extendDown) {
        send(BUILD_INSTRUCTIONS_REPLICATE, buf -> buf.writeBoolean(enabled).writeInt(extendLeft).writeInt(extendRight).writeInt(extendUp).writeInt(extendDown));
    }

    public static void sendItemPickupToggle(boolean enabled) {
        send(ITEM_PICKUP_TOGGLE, buf -> buf.writeBoolean(enabled));
    }

    public static void sendAttackToggle(boolean enabled) {
        send(ATTACK_TOGGLE, buf -> buf.writeBoolean(enabled));
    }

    public static void sendLocomotionToggle(boolean enabled) {
        send(LOCOMOTION_TOGGLE, buf -> buf.writeBoolean(enabled));
    }

    public static void sendLocomotionKeepOffGroundToggle(boolean enabled) {
        send(LOCOMOTION_KEEP_OFF_GROUND_TOGGLE, buf -> buf.writeBoolean(enabled));
    }

    public static void sendAutoEjectToggle(boolean enabled) {
        send(AUTO_EJECT_TOGGLE, buf -> buf.writeBoolean(enabled));
    }

    /**
     * The grab request sends no data, so the server acts on the sending player alone.
     */
    public static void sendEntityGrabRequest() {
        send(ENTITY_GRAB, buf -> {});
    }

    /**
     * The charge ticks go as one int and reach the release handler unchanged.
     */
    public static void sendEntityReleaseRequest(int chargeTicks) {
        send(ENTITY_RELEASE, buf -> buf.writeInt(chargeTicks));
    }

    public static void sendEntityHoldDistanceAdjust(int scrollSteps) {
        send(ENTITY_HOLD_DISTANCE, buf -> buf.writeInt(scrollSteps));
    }

    public static void sendInventoryAction(boolean inventory, int slot, boolean rightClick, boolean shift) {
        send(INVENTORY_ACTION, buf -> buf.writeBoolean(inventory).writeInt(slot).writeBoolean(rightClick).writeBoolean(shift));
    }

    public static void sendUpgradeSlotAction(int slot, boolean rightClick, boolean shift) {
        send(UPGRADE_SLOT_ACTION, buf -> buf.writeInt(slot).writeBoolean(rightClick).writeBoolean(shift));
    }

    /**
     * The arm ordinal takes the slot position in the shared slot-action layout.
     */
    public static void sendWeaponSlotAction(int armOrdinal, boolean rightClick, boolean shift) {
        send(WEAPON_SLOT_ACTION, buf -> buf.writeInt(armOrdinal).writeBoolean(rightClick).writeBoolean(shift));
    }

    public static void sendDrillSlotAction(int armOrdinal, boolean rightClick, boolean shift) {
        send(DRILL_SLOT_ACTION, buf -> buf.writeInt(armOrdinal).writeBoolean(rightClick).writeBoolean(shift));
    }

    /**
     * Each item is sent as its registry id string in namespace:path form. A WHITELIST mode becomes
     * byte 1, and any other mode becomes 0.
     */
    public static void sendItemPickupFilter(BackpackItemPickupFilterComponent.FilterMode mode, List<Item> items) {
        sendStrings(ITEM_PICKUP_FILTER, mode == BackpackItemPickupFilterComponent.FilterMode.WHITELIST,
            items.stream().map(item -> BuiltInRegistries.f_257033_.m_7981_(item).toString()).toList());
    }

    /**
     * The entries are sent exactly as given, and only WHITELIST maps to mode byte 1.
     */
    public static void sendAttackTargetFilter(BackpackAttackTargetFilterComponent.FilterMode mode, List<String> entries) {
        sendStrings(ATTACK_TARGET_FILTER, mode == BackpackAttackTargetFilterComponent.FilterMode.WHITELIST, entries);
    }

    public static void sendOpenFilterScreen() {
        send(OPEN_FILTER_SCREEN, buf -> {});
    }

    public static void sendOpenAttackTargetFilterScreen() {
        send(OPEN_ATTACK_TARGET_FILTER_SCREEN, buf -> {});
    }

    public static void sendOpenLocomotionConfigScreen() {
        send(OPEN_LOCOMOTION_CONFIG_SCREEN, buf -> {});
    }

    /**
     * The slot is written as an int and the mode as a single byte, in the order the
     * PLATFORM_TRANSFER decoder reads them.
     */
    public static void sendPlatformTransfer(int backpackSlot, byte mode) {
        send(PLATFORM_TRANSFER, buf -> buf.writeInt(backpackSlot).writeByte(mode));
    }

    public static void sendVelocitySync(double x, double y, double z) {
        send(VELOCITY_SYNC, buf -> buf.writeDouble(x).writeDouble(y).writeDouble(z));
    }

    /**
     * The server acts only on index 0, which sets the tab, and index 1, which sets the animation
     * state. It does so only while the player has a BackpackInventoryMenu open.
     */
    public static void sendUpdateMenuData(int index, int value) {
        send(UPDATE_MENU_DATA, buf -> buf.writeInt(index).writeInt(value));
    }
}
