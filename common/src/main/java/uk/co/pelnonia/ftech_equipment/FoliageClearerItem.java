package uk.co.pelnonia.ftech_equipment;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Foliage Clearer - Clears foliage in a cone pattern in front of the player.
 * Drops from foliage with a small chance.
 */
public class FoliageClearerItem extends Item {
    
    // Tag for blocks that can be cleared by the foliage clearer
    public static final TagKey<Block> CLEARABLE_FOLIAGE_TAG = 
        TagKey.m_203882_(
            Registries.f_256747_,
            FTechEquipment.id("clearable_foliage")
        );
    
    // Cone parameters
    private static final float CONE_RANGE = 18.0f; // Max 18 blocks
    /**
     * This is the half-angle measured from the look direction. The dot-product test compares
     * against cos(30°) ≈ 0.866, so the full cone is 60° wide.
     */
    private static final float CONE_ANGLE = 30.0f; // 30 degree cone
    
    // Drop chance for foliage blocks
    private static final float DROP_CHANCE = 0.125f; // 12.5% chance to drop from foliage
    
    // Cooldown
    private static final int COOLDOWN_TICKS = 20; // 1 second cooldown

    public FoliageClearerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        
        // Clearing, sound, particles and cooldown happen only for a ServerLevel with the flag
        // unset. In every other case the stack is returned untouched.
        if (!level.f_46443_ && level instanceof ServerLevel serverLevel) {
            // Clear foliage in cone pattern
            int blocksCleared = clearFoliageInCone(serverLevel, player, stack);
            
            // Play sound
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 1.0F, 1.2F);
            
            // Spawn cone particles to show the area affected
            spawnConeParticles(serverLevel, player);
            
            // Apply cooldown
            player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
            
            // Damage the item if blocks were cleared
            if (blocksCleared > 0) {
                // Durability drops by exactly 1 per use, however many blocks were cleared, and not
                // at all when nothing was cleared.
                stack.m_41622_(1, player, e -> e.m_21166_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND));
            }
        }
        
        return InteractionResultHolder.m_19096_(stack);
    }
    
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        Player player = context.m_43723_();
        
        // Without a player nothing happens, but CONSUME is still returned.
        if (player != null) {
            // Call the same logic as right-click
            this.m_7203_(level, player, context.m_43724_());
        }
        
        return InteractionResult.CONSUME;
    }
    
    /**
     * Clear foliage blocks in a cone pattern in front of the player
     */
    private int clearFoliageInCone(ServerLevel level, Player player, ItemStack stack) {
        // A fresh Random is created on every use.
        Random random = new Random();
        int blocksCleared = 0;
        
        // Get player eye position and look direction
        Vec3 eyePos = player.m_146892_();
        Vec3 lookDir = player.m_20252_(1.0f).m_82541_();
        
        // Calculate cone parameters
        double coneAngleRadians = Math.toRadians(CONE_ANGLE);
        double cosConeAngle = Math.cos(coneAngleRadians);
        
        // Scan blocks in a cube around the player
        int checkRange = (int) Math.ceil(CONE_RANGE);
        BlockPos playerPos = player.m_20183_();
        
        // The scan covers a cube rather than the cone. With a range of 18 that is 37 × 37 × 37 =
        // 50,653 positions per use, and the distance and angle tests below reject most of them.
        for (int x = -checkRange; x <= checkRange; x++) {
            for (int y = -checkRange; y <= checkRange; y++) {
                for (int z = -checkRange; z <= checkRange; z++) {
                    BlockPos pos = playerPos.m_7918_(x, y, z);
                    Vec3 blockCenter = Vec3.m_82512_(pos);
                    
                    // Check if block is in range
                    Vec3 toBlock = blockCenter.m_82546_(eyePos);
                    double distance = toBlock.m_82553_();
                    
                    // Distance is measured from the eye, not from the player's block. Centres
                    // closer than 0.5 are skipped so a near-zero vector is never normalised for
                    // the angle test.
                    if (distance > CONE_RANGE || distance < 0.5) {
                        continue;
                    }
                    
                    // Check if block is in cone
                    Vec3 toBlockNormalized = toBlock.m_82541_();
                    // Both vectors are unit length, so the dot product is the cosine of the angle
                    // between them.
                    double dotProduct = lookDir.m_82526_(toBlockNormalized);
                    
                    if (dotProduct < cosConeAngle) {
                        continue;
                    }
                    
                    // Check if block can be cleared
                    BlockState state = level.m_8055_(pos);
                    if (state.m_204336_(CLEARABLE_FOLIAGE_TAG) && level.m_7966_(player, pos) && player.m_36204_(pos, Direction.UP, stack)) {
                        // Clear the block - 12.5% chance to drop
                        // Does not harvest - just removes the block and optionally drops items
                        
                        // Randomly decide if this block should drop (12.5% chance)
                        if (random.nextFloat() < DROP_CHANCE) {
                            // Get block entity if it exists
                            BlockEntity blockEntity = null;
                            if (state.m_155947_()) {
                                blockEntity = level.m_7702_(pos);
                            }
                            
                            // Get the drops for this block
                            List<ItemStack> drops = Block.m_49874_(
                                state, 
                                level, 
                                pos, 
                                blockEntity, 
                                player, 
                                ItemStack.f_41583_
                            );
                            
                            // Spawn all drops
                            for (ItemStack drop : drops) {
                                Block.m_49840_(level, pos, drop);
                            }
                        }
                        
                        // Always remove the block
                        level.m_7471_(pos, false);
                        // Every removed block counts, whether or not it dropped. The caller only
                        // checks for a count above zero.
                        blocksCleared++;
                    }
                }
            }
        }
        
        return blocksCleared;
    }
    
    /**
     * Spawn particles showing the cone area
     */
    private void spawnConeParticles(ServerLevel level, Player player) {
        Vec3 handPos = player.m_20182_().m_82520_(0, 1.0, 0);
        Vec3 lookDir = player.m_20252_(1.0f).m_82541_();
        
        // Create particles along the cone
        Vec3 up = new Vec3(0, 1, 0);
        // Looking straight up or down makes this cross product nearly zero, which is why the
        // fallback below exists.
        Vec3 right = lookDir.m_82537_(up).m_82541_();
        if (right.m_82553_() < 0.01) {
            // If looking straight up/down, use a different right vector
            right = new Vec3(1, 0, 0);
        }
        Vec3 perpUp = right.m_82537_(lookDir).m_82541_();
        
        Random random = new Random();
        
        // Spawn particles in cone pattern
        for (int i = 0; i < 50; i++) {
            // Random position within cone
            double distance = 0.5 + random.nextDouble() * 3.0;
            double angle = random.nextDouble() * Math.PI * 2;
            // The radius is tan(spreadAngle) × distance. At the maximum of 30° and 3.5 blocks that
            // is about 0.577 × 3.5 ≈ 2.0 blocks off-axis.
            double spreadAngle = random.nextDouble() * Math.toRadians(CONE_ANGLE);
            
            // Spherical coordinates to cartesian
            double spreadRadius = Math.tan(spreadAngle) * distance;
            double offsetX = Math.cos(angle) * spreadRadius;
            double offsetY = Math.sin(angle) * spreadRadius;
            
            // The particles only reach 0.5 to 3.5 blocks ahead, far short of the 18-block clearing
            // range.
            Vec3 particlePos = handPos
                .m_82549_(lookDir.m_82490_(distance))
                .m_82549_(right.m_82490_(offsetX))
                .m_82549_(perpUp.m_82490_(offsetY));
            
            // Spawn particle with velocity away from player
            Vec3 velocityDir = particlePos.m_82546_(handPos).m_82541_();
            // The speed falls between 0.3 and 0.7.
            double speed = 0.3 + random.nextDouble() * 0.4;
            
            level.m_8767_(
                ParticleTypes.f_123799_,
                particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                0,
                velocityDir.f_82479_ * speed,
                velocityDir.f_82480_ * speed,
                velocityDir.f_82481_ * speed,
                1.0
            );
        }
        
        // Spawn a few more particles in a narrower cone close to the player
        for (int i = 0; i < 20; i++) {
            double distance = 0.5 + random.nextDouble() * 2.0;
            double angle = random.nextDouble() * Math.PI * 2;
            // The inner cone uses half the angle (15°) and a shorter distance of 0.5 to 2.5
            // blocks.
            double spreadAngle = random.nextDouble() * Math.toRadians(CONE_ANGLE / 2);
            
            double spreadRadius = Math.tan(spreadAngle) * distance;
            Vec3 particlePos = handPos
                .m_82549_(lookDir.m_82490_(distance))
                .m_82549_(right.m_82490_(Math.cos(angle) * spreadRadius))
                .m_82549_(perpUp.m_82490_(Math.sin(angle) * spreadRadius));
            
            Vec3 velocityDir = particlePos.m_82546_(handPos).m_82541_();
            double speed = 0.2 + random.nextDouble() * 0.3;
            
            level.m_8767_(
                ParticleTypes.f_123755_,
                particlePos.f_82479_, particlePos.f_82480_, particlePos.f_82481_,
                0,
                velocityDir.f_82479_ * speed,
                velocityDir.f_82480_ * speed,
                velocityDir.f_82481_ * speed,
                1.0
            );
        }
    }
    
    @Override
    public boolean m_8120_(ItemStack stack) {
        return true; // Can be enchanted
    }
    
    @Override
    public int m_6473_() {
        return 15; // Enchantability of 15
    }
}
