/*
 * Forge implementation of IPlatformHelper that supplies a first-person back offset and camera
 * vectors for the local player. Both camera-related methods read client state through
 * Minecraft.m_91087_(). Any exception they hit is swallowed, and the method falls back to 0 or
 * Optional.empty().
 */
package uk.co.pelnonia.ftech_equipment.forge.platform;

import java.util.Optional;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

import uk.co.pelnonia.ftech_equipment.client.debug.ClientDebugState;
import uk.co.pelnonia.ftech_equipment.platform.FirstPersonCameraData;
import uk.co.pelnonia.ftech_equipment.platform.IPlatformHelper;

public class ForgePlatformHelper implements IPlatformHelper {
    @Override
    public String getPlatformName() {return "Forge";}

    @Override
    public float getFirstPersonBackOffset(LivingEntity player) {
        try {
            // Only the local player gets -0.25, and only while m_90612_ on the current camera type
            // is true; every other entity or view gets 0.
            if (!player.equals(Minecraft.m_91087_().f_91074_)) return 0.0f;
            if (!Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) return 0.0f;
            return -0.25F;
        }catch (Exception e){
            return 0;
        }
    }

    @Override
    public Optional<FirstPersonCameraData> getFirstPersonCameraData(LivingEntity player) {
        try {
            Minecraft minecraft = Minecraft.m_91087_();
            boolean isFirstPerson = minecraft.f_91066_.m_92176_().m_90612_();

            // Camera data is built only for the local player, and only when m_90612_ is true or
            // the debug flag forces first-person arm rendering. The renderer and its camera must
            // also exist.
            if (player.equals(minecraft.f_91074_) && (isFirstPerson || ClientDebugState.isForceFirstPersonArmRendering()) && minecraft.f_91063_ != null && minecraft.f_91063_.m_109153_() != null) {
                Camera camera = minecraft.f_91063_.m_109153_();
                Vector3f look = camera.m_253058_();
                Vector3f up = camera.m_253028_();
                Vector3f left = camera.m_252775_();

                // The fourth vector is the camera's m_252775_ vector negated; the position and the
                // other two vectors are passed through, with the Vector3f values copied into Vec3.
                return Optional.of(new FirstPersonCameraData(
                    camera.m_90583_(),
                    new Vec3(look.x, look.y, look.z),
                    new Vec3(up.x, up.y, up.z),
                    new Vec3(-left.x, -left.y, -left.z)
                ));
            }
        } catch (Exception ignored) {
        }

        return Optional.empty();
    }
}
