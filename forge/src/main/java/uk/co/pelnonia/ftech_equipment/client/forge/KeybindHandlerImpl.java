/*
 * Client-only hook that builds a fresh BuildInstructionsScreen on each call and passes it to the
 * given client's m_91152_ method.
 */
package uk.co.pelnonia.ftech_equipment.client.forge;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.ftech_equipment.forge.client.screen.BuildInstructionsScreen;

@OnlyIn(Dist.CLIENT)
public class KeybindHandlerImpl {
    public static void openBuildInstructionsScreen(Minecraft client) {
        client.m_91152_(new BuildInstructionsScreen());
    }
}
