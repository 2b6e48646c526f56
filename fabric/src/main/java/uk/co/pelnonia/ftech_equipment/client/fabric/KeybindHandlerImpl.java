/*
 * Client-only entry point: each call builds a new BuildInstructionsScreen and hands it to the
 * given client's method_1507, which makes it the open screen.
 */
package uk.co.pelnonia.ftech_equipment.client.fabric;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import uk.co.pelnonia.ftech_equipment.fabric.client.screen.BuildInstructionsScreen;

@Environment(EnvType.CLIENT)
public class KeybindHandlerImpl {
    public static void openBuildInstructionsScreen(class_310 client) {
        client.method_1507(new BuildInstructionsScreen());
    }
}
