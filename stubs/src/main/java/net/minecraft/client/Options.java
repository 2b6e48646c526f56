// Stand-in for Minecraft's Options: the vanilla key mappings, the camera type and the GUI scale option.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/**
 * Holds only nine vanilla key mappings, with their default keys, in keyMappings; the game's
 * Options has many more, such as attack, chat and the hotbar slots.
 */
public class Options {
    public final KeyMapping keyUp = new KeyMapping("key.forward", 87, "key.categories.movement");
    public final KeyMapping keyLeft = new KeyMapping("key.left", 65, "key.categories.movement");
    public final KeyMapping keyDown = new KeyMapping("key.back", 83, "key.categories.movement");
    public final KeyMapping keyRight = new KeyMapping("key.right", 68, "key.categories.movement");
    public final KeyMapping keyJump = new KeyMapping("key.jump", 32, "key.categories.movement");
    public final KeyMapping keyShift = new KeyMapping("key.sneak", 340, "key.categories.movement");
    public final KeyMapping keyInventory = new KeyMapping("key.inventory", 69, "key.categories.inventory");
    public final KeyMapping keyDrop = new KeyMapping("key.drop", 81, "key.categories.inventory");
    public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping[] keyMappings = {keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keyDrop, keyInventory, keyUse};
    private final OptionInstance<Integer> guiScale = new OptionInstance<>("options.guiScale", 0);
    private CameraType cameraType = CameraType.FIRST_PERSON;
    public boolean advancedItemTooltips;

    public OptionInstance<Integer> guiScale() { return guiScale; }

    public CameraType getCameraType() { return cameraType; }

    public void setCameraType(CameraType cameraType) { this.cameraType = cameraType; }
}
