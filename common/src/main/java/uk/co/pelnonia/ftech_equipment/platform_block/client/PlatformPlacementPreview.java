package uk.co.pelnonia.ftech_equipment.platform_block.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformBlock;
import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformInit;

public final class PlatformPlacementPreview {

    private PlatformPlacementPreview() {}

    public record Preview(List<BlockPos> positions, Direction facing) {}

    public static boolean isHoldingPlatform(Player player) {
        // Either hand counts.
        return isPlatformItem(player.m_21205_()) || isPlatformItem(player.m_21206_());
    }

    private static boolean isPlatformItem(ItemStack stack) {
        // The empty check runs first, so an empty stack never matches.
        return !stack.m_41619_() && stack.m_41720_() == BackpackPlatformInit.BACKPACK_PLATFORM_ITEM.get();
    }

    /** Returns the preview state, or null if not holding a platform or not targeting a block. */
    public static Preview get() {
        Minecraft mc = Minecraft.m_91087_();
        // Both are null when no world is loaded.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return null;
        if (!isHoldingPlatform(mc.f_91074_)) return null;

        HitResult hitResult = mc.f_91077_;
        if (hitResult == null || hitResult.m_6662_() != HitResult.Type.BLOCK) return null;

        BlockHitResult blockHit = (BlockHitResult) hitResult;
        BlockPos anchor = blockHit.m_82425_();

        // If the targeted block isn't replaceable, use the adjacent face position.
        if (!mc.f_91073_.m_8055_(anchor).m_247087_()) {
            // The anchor steps out along the clicked face.
            anchor = anchor.m_121945_(blockHit.m_82434_());
        }

        // Facing = opposite of the player's horizontal direction.
        Direction playerFacing = mc.f_91074_.m_6350_();
        Direction facingDir = playerFacing.m_122424_();

        BackpackPlatformBlock block = BackpackPlatformInit.BACKPACK_PLATFORM_BLOCK.get();
        // The positions and the stored facing come from the same direction, so they always agree.
        return new Preview(block.getOccupiedPositions(anchor, facingDir), facingDir);
    }

    /** True if the block at the given world position can be replaced (candidate for placement). */
    public static boolean isPositionPlaceable(BlockPos pos) {
        Minecraft mc = Minecraft.m_91087_();
        // With no level loaded, nothing counts as placeable.
        if (mc.f_91073_ == null) return false;
        return mc.f_91073_.m_8055_(pos).m_247087_();
    }
}
