// Stand-in for Minecraft's SoundType: the break/step/place/hit/fall sounds of a block, with volume and pitch.
package net.minecraft.world.level.block;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

/**
 * Only eight of Minecraft's sound types exist in this stub, and the break, step and fall sounds it
 * stores have no getters, unlike Minecraft's SoundType.
 */
public class SoundType {
    public static final SoundType EMPTY = of("intentionally_empty", 1.0F), STONE = of("stone", 1.0F), WOOD = of("wood", 1.0F),
        GRAVEL = of("gravel", 1.0F), GRASS = of("grass", 1.0F), METAL = of("metal", 1.5F), GLASS = of("glass", 1.0F),
        SAND = of("sand", 1.0F);
    private final float volume, pitch;
    private final SoundEvent breakSound, stepSound, placeSound, hitSound, fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound, SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume; this.pitch = pitch;
        this.breakSound = breakSound; this.stepSound = stepSound; this.placeSound = placeSound; this.hitSound = hitSound; this.fallSound = fallSound;
    }

    private static SoundType of(String name, float pitch) {
        if (name.equals("intentionally_empty")) {
            SoundEvent e = SoundEvents.register(name);
            return new SoundType(1.0F, pitch, e, e, e, e, e);
        }
        String p = "block." + name + ".";
        return new SoundType(1.0F, pitch, SoundEvents.register(p + "break"), SoundEvents.register(p + "step"), SoundEvents.register(p + "place"),
            SoundEvents.register(p + "hit"), SoundEvents.register(p + "fall"));
    }

    public float getVolume() { return volume; }
    public float getPitch() { return pitch; }
    public SoundEvent getPlaceSound() { return placeSound; }
    public SoundEvent getHitSound() { return hitSound; }
}
