/*
 * Fabric side of the platform helper, answering first-person queries from the client's current
 * state. Both methods apply only to the local player. Any exception falls back to the neutral
 * answer: 0 for the offset, empty for the camera data.
 */
package uk.co.pelnonia.ftech_equipment.fabric.platform;

import java.util.Optional;

import net.minecraft.class_1309;
import net.minecraft.class_243;
import net.minecraft.class_310;
import net.minecraft.class_4184;

import org.joml.Vector3f;

import uk.co.pelnonia.ftech_equipment.client.debug.ClientDebugState;
import uk.co.pelnonia.ftech_equipment.platform.FirstPersonCameraData;
import uk.co.pelnonia.ftech_equipment.platform.IPlatformHelper;

public class FabricPlatformHelper implements IPlatformHelper {
    @Override
    public String getPlatformName() {
        return "Fabric";
    }

    @Override
    public float getFirstPersonBackOffset(class_1309 entity) {
        try{
            if(!entity.equals(class_310.method_1551().field_1724)){
                return 0.0f;
            }
            // Applies the same perspective check that getFirstPersonCameraData stores as
            // firstPerson; when it fails, no offset is applied.
            if(!class_310.method_1551().field_1690.method_31044().method_31034()){
                return 0.0f;
            }
            return -0.25f;
        }
        catch(Exception __){
            return 0.0f;
        }
    }

    @Override
    public Optional<FirstPersonCameraData> getFirstPersonCameraData(class_1309 entity) {
        try{
            class_310 minecraft = class_310.method_1551();
            boolean firstPerson = minecraft.field_1690.method_31044().method_31034();

            // The debug flag lets camera data be produced even when the perspective check fails.
            // The null checks guard the renderer and its camera before use.
            if(
                entity.equals(minecraft.field_1724) && (
                    firstPerson ||
                        ClientDebugState.isForceFirstPersonArmRendering()
                ) &&
                minecraft.field_1773 != null &&
                minecraft.field_1773.method_19418() != null
            ){
                class_4184 cam = minecraft.field_1773.method_19418();
                Vector3f lookVector = cam.method_19335();
                Vector3f upVector = cam.method_19336();
                Vector3f leftVector = cam.method_35689();

                // The left vector is negated, so the last entry points opposite to the camera's
                // left vector, while position, look and up pass through unchanged.
                return Optional.of(new FirstPersonCameraData(
                    cam.method_19326(),
                    new class_243(lookVector.x, lookVector.y, lookVector.z),
                    new class_243(upVector.x, upVector.y, upVector.z),
                    new class_243(-leftVector.x, -leftVector.y, -leftVector.z)
                ));
            }
        }
        catch(Exception __){}

        return Optional.empty();
    }
}
