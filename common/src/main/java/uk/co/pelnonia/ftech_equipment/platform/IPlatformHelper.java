package uk.co.pelnonia.ftech_equipment.platform;

import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

public interface IPlatformHelper {

    /**
     * Gets the name of the current platform
     *
     * @return The name of the current platform.
     */
    String getPlatformName();

    float getFirstPersonBackOffset(LivingEntity entity);

    /**
     * An empty Optional means no camera data is available for this entity.
     */
    Optional<FirstPersonCameraData> getFirstPersonCameraData(LivingEntity entityPlayer);
}
