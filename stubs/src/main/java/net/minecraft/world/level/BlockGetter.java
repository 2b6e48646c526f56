// Stand-in for Minecraft's BlockGetter: read access to block states and block entities, plus ray clipping.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface BlockGetter {
    BlockEntity getBlockEntity(BlockPos pos);

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) { return getBlockState(pos).getFluidState(); }

    /** Walks the voxels along the segment and returns the first block or fluid shape hit (bounding box of the shape). */
    default BlockHitResult clip(ClipContext ctx) {
        Vec3 a = ctx.getFrom(), b = ctx.getTo(), d = b.subtract(a);
        int x = Mth.floor(a.x), y = Mth.floor(a.y), z = Mth.floor(a.z);
        int sx = (int) Math.signum(d.x), sy = (int) Math.signum(d.y), sz = (int) Math.signum(d.z);
        double dx = sx == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.x), dy = sy == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.y),
            dz = sz == 0 ? Double.MAX_VALUE : 1 / Math.abs(d.z);
        double tx = sx == 0 ? Double.MAX_VALUE : dx * (sx > 0 ? x + 1 - a.x : a.x - x);
        double ty = sy == 0 ? Double.MAX_VALUE : dy * (sy > 0 ? y + 1 - a.y : a.y - y);
        double tz = sz == 0 ? Double.MAX_VALUE : dz * (sz > 0 ? z + 1 - a.z : a.z - z);
        while (true) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = getBlockState(pos);
            // Only the bounding box of each block shape is tested here, and a picked fluid counts
            // as a full cube. The game clips against the exact block shape and the fluid's own
            // shape, so stairs, slabs and shallow flowing fluid can be hit here where the game's
            // ray passes by.
            BlockHitResult hit = clipBox(ctx.getBlockShape(state, this, pos), pos, a, b);
            if (ctx.fluid.canPick(state.getFluidState())) {
                BlockHitResult fluidHit = clipBox(null, pos, a, b);
                if (hit == null || fluidHit != null && fluidHit.getLocation().distanceToSqr(a) < hit.getLocation().distanceToSqr(a)) hit = fluidHit;
            }
            if (hit != null) return hit;
            double t = Math.min(tx, Math.min(ty, tz));
            if (t > 1) break;
            if (t == tx) { x += sx; tx += dx; } else if (t == ty) { y += sy; ty += dy; } else { z += sz; tz += dz; }
        }
        return BlockHitResult.miss(b, Direction.getNearest(-d.x, -d.y, -d.z), BlockPos.containing(b));
    }

    /** Hit of segment a-b with the shape's bounds at pos (a full cube when shape is null), or null. */
    private static BlockHitResult clipBox(VoxelShape shape, BlockPos pos, Vec3 a, Vec3 b) {
        if (shape != null && shape.isEmpty()) return null;
        AABB box = shape == null ? new AABB(pos) : shape.bounds().move(pos);
        Vec3 p = box.clip(a, b).orElse(null);
        if (p == null) return null;
        Vec3 d = b.subtract(a);
        if (box.contains(a)) return new BlockHitResult(a, Direction.getNearest(d.x, d.y, d.z).getOpposite(), pos, true);
        double e = 1.0E-7;
        Direction face = Math.abs(p.x - box.minX) < e && d.x > 0 ? Direction.WEST : Math.abs(p.x - box.maxX) < e && d.x < 0 ? Direction.EAST
            : Math.abs(p.y - box.minY) < e && d.y > 0 ? Direction.DOWN : Math.abs(p.y - box.maxY) < e && d.y < 0 ? Direction.UP
            : Math.abs(p.z - box.minZ) < e && d.z > 0 ? Direction.NORTH : Direction.SOUTH;
        return new BlockHitResult(p, face, pos, false);
    }
}
