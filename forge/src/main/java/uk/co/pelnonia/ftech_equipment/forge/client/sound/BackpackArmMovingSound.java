package uk.co.pelnonia.ftech_equipment.forge.client.sound;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

import uk.co.pelnonia.ftech_equipment.FTechEquipment;
import uk.co.pelnonia.ftech_equipment.backpack.BackpackArm;

/**
 * Looping 3D sound tied to one player's arm. It fades in while moving and, after stopSound, fades
 * out and stops itself.
 */
@OnlyIn(Dist.CLIENT)
public class BackpackArmMovingSound extends AbstractTickableSoundInstance {
	private final Player player;
	private final BackpackArm arm;
	private Vec3 currentPosition;
	private boolean isMoving = true;
	private boolean isFadingOut = false;
	
	// Volume settings - Quieter robot arm sounds
	private static final float MIN_VOLUME = 0.03F;  // Minimum volume when arm starts moving
	private static final float TARGET_VOLUME = 0.18F; // Target volume after fade in
	/**
	 * From 0.03 it reaches the 0.18 cap after 8 ticks, since 0.15 / 0.02 = 7.5.
	 */
	private static final float FADE_IN_SPEED = 0.02F; // Fade in speed per tick
	/**
	 * From 0.18 it drops 0.03 a tick and stops after about 5 ticks.
	 */
	private static final float FADE_OUT_SPEED = 0.03F; // Fade out speed per tick
	
	public BackpackArmMovingSound(Player player, BackpackArm arm, Vec3 startPosition) {
		super(FTechEquipment.ROBOT_ARM_SOUND.get(), SoundSource.PLAYERS, SoundInstance.m_235150_());
		
		this.player = player;
		this.arm = arm;
		this.currentPosition = startPosition;
		
		// Set up looping sound
		this.f_119578_ = true;  // Enable looping
		this.f_119579_ = 0;  // No delay between loops
		this.f_119573_ = MIN_VOLUME;  // Start at minimum volume
		this.f_119574_ = 1.0f;
		this.f_119582_ = false;  // Not relative - uses 3D positioning
		
		// Set position
		this.f_119575_ = startPosition.f_82479_;
		this.f_119576_ = startPosition.f_82480_;
		this.f_119577_ = startPosition.f_82481_;
	}

    @Override
	public void m_7788_() {
		// Check if we should stop
		if (this.player == null || this.player.m_213877_()) {
			this.m_119609_();
			return;
		}
		
		// Handle fading
		if (this.isFadingOut) {
			// Fade out
			this.f_119573_ -= FADE_OUT_SPEED;
			// Stops at the floor instead of playing on near-silent.
			if (this.f_119573_ <= MIN_VOLUME) {
				// Below minimum volume - silence and stop
				this.f_119573_ = 0.0F;
				this.m_119609_(); // Stop the sound
				return;
			}
		} else if (this.isMoving && this.f_119573_ < TARGET_VOLUME) {
			// Fade in to target volume
			this.f_119573_ = Math.min(TARGET_VOLUME, this.f_119573_ + FADE_IN_SPEED);
		}
		
		// Update position
		this.f_119575_ = this.currentPosition.f_82479_;
		// Follows the latest updatePosition value, even while fading out.
		this.f_119576_ = this.currentPosition.f_82480_;
		this.f_119577_ = this.currentPosition.f_82481_;
	}
	
	/**
	 * Updates the sound's position
	 */
	public void updatePosition(Vec3 newPosition) {
		this.currentPosition = newPosition;
	}
	
	/**
	 * Starts the fade out process
	 */
	public void stopSound() {
		this.isMoving = false;
		// One-way: a fading instance never fades back in. The manager starts a fresh one instead.
		this.isFadingOut = true;
	}
	
	/**
	 * Returns true if fading out
	 */
	public boolean isFadingOut() {
		return isFadingOut;
	}
	
	@Override
	public boolean m_7784_() {	return true; }
	
	@Override
	public boolean m_7767_() {	return true; }
	
	/**
	 * Checks if this sound is for the given player and arm
	 */
	public boolean matches(Player player, BackpackArm arm) {
		// Compares by reference, not equals.
		return this.player == player && this.arm == arm;
	}
	
	public BackpackArm getArm() {
		return this.arm;
	}
	
	public Player getPlayer() {
		return this.player;
	}
}
