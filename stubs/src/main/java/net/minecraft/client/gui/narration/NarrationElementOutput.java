// Stand-in for Minecraft's NarrationElementOutput: where an element writes its narration (narration is not spoken here).
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
