// Stand-in for Minecraft's Camera: placed each frame at the entity's eye, turned by its view rotation; look/up/left
// vectors follow the rotation. Detached (third person) it backs off 4 blocks (no collision check in the stand-in).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Entity entity;
    private boolean detached;
    private Vec3 position = Vec3.ZERO;
    private float xRot, yRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0, 0, 1), up = new Vector3f(0, 1, 0), left = new Vector3f(1, 0, 0);

    public void setup(BlockGetter level, Entity entity, boolean detached, boolean mirror, float partialTick) {
        this.entity = entity;
        this.detached = detached;
        setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
        // The eye position comes straight from the entity here; Minecraft's camera eases its eye
        // height over ticks, so crouching moves the view gradually.
        position = entity.getEyePosition(partialTick);
        if (detached) {
            if (mirror) setRotation(yRot + 180, -xRot);
            position = position.add(forwards.x * -4.0, forwards.y * -4.0, forwards.z * -4.0);
        }
    }

    private void setRotation(float yRot, float xRot) {
        this.xRot = xRot;
        this.yRot = yRot;
        rotation.rotationYXZ(-yRot * (float) (Math.PI / 180), xRot * (float) (Math.PI / 180), 0);
        forwards.set(0, 0, 1).rotate(rotation);
        up.set(0, 1, 0).rotate(rotation);
        left.set(1, 0, 0).rotate(rotation);
    }

    public Vec3 getPosition() { return position; }

    public float getXRot() { return xRot; }

    public float getYRot() { return yRot; }

    public Vector3f getLookVector() { return forwards; }

    public Vector3f getUpVector() { return up; }

    public Vector3f getLeftVector() { return left; }

    public Entity getEntity() { return entity; }

    public boolean isDetached() { return detached; }
}
