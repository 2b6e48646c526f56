package uk.co.pelnonia.ftech_equipment.platform_block.client;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformBlock;
import uk.co.pelnonia.ftech_equipment.platform_block.BackpackPlatformBlockEntity;

/**
 * Renders TWO hoses per platform when connected. Both anchor at the same platform corner but at two different holes (both visible at
 * the same time). The platform's FACING rotates which holes it dispenses to.
 * <p>
 * The backpack tip follows the player's body: we compute the interpolated body yaw, the pitch (applied during elytra flight and
 * swimming in water), and the swim/crouch pose shift. Everything is done in PLAYER-relative space and converted to WORLD at the last
 * moment via the player's interpolated world position.
 * <p>
 * Both hoses use identical colour parameters.
 * <p>
 * Items inside each hose move along the centre spine of their tube.
 */
public class BackpackPlatformRenderer implements BlockEntityRenderer<BackpackPlatformBlockEntity> {

    /** Backpack tip offsets from player origin, in player-local space (rotated by bodyYaw). X = right, Y = up, Z = forward. */
    public static Vec3 BACKPACK_LEFT_OFFSET = new Vec3(-0.15, 0.9, -0.22);
    public static Vec3 BACKPACK_RIGHT_OFFSET = new Vec3(0.15, 0.9, -0.22);

    public static double CIRCLE_RADIUS = 0.85;
    public static int NUM_SAMPLES = 20;

    // Platform-side anchor: corner of the block + rotated per FACING.
    public static double HOLE_DX = 0.72;
    public static double HOLE_Y = 0.906;
    public static double HOLE_DZ = 0.031;

    /** Animation speed for the L/R hole swap, scaled by the frame delta. */
    public static float SWAP_SPEED = 0.15f;

    public static double TUBE_RADIUS = 0.08;

    /** Bezier root tangent = vertical up out of the corner hole. */
    public static double ROOT_TANGENT_FRAC = 0.55;
    /** Bezier tip tangent = horizontal along the player's right axis. */
    public static double TIP_TANGENT_FRAC = 0.45;

    public static float HOSE_R = 0.55f;
    public static float HOSE_G = 0.85f;
    public static float HOSE_B = 1.0f;
    public static float HOSE_A = 0.4f;

    public static float SMOOTH_FACTOR = 0.15f;

    public static double CROUCH_BODY_PITCH_RAD = 0.5;
    public static double CROUCH_Y_DROP = 0.18;

    // Body-pivot (player-local). Decoupled from BACKPACK_*_OFFSET so moving the backpack doesn't shift the pivot.
    public static double BODY_PIVOT_Y = 0.75;

    // Crawl: extend backwards along body axis (negative local Z).
    public static double SWIM_LOCAL_Y = -0.94;
    public static double SWIM_LOCAL_Z = -0.28;

    public static int FALL_FLYING_RAMP_TICKS = 100;

    public static float ITEM_SCALE = 0.55f;
    public static float ITEM_SPIN_DEG_PER_TICK = 6.0f;

    /** First-person equivalents of {@link #BACKPACK_LEFT_OFFSET} / {@link #BACKPACK_RIGHT_OFFSET}. Used instead of the third-person
     * offsets whenever the connected player is the local player viewed in first person. */
    public static Vec3 BACKPACK_LEFT_OFFSET_FIRST_PERSON = new Vec3(0.0, 1.2, -0.9);
    public static Vec3 BACKPACK_RIGHT_OFFSET_FIRST_PERSON = new Vec3(0.0, 1.2, -0.9);

    private static final Map<Long, Float> SMOOTHED_PROGRESS = new HashMap<>();
    private static final Map<Long, Boolean> LEFT_HOLE_IS_EAST = new HashMap<>();
    private static final Map<Long, Float> SWAP_ANIM = new HashMap<>();

    /** Game tick at which each player was last seen with a (nearly) fully extended hose on this client. */
    private static final Map<UUID, Long> RECENT_LOCAL_CONNECTIONS = new HashMap<>();
    private static final int CONNECTION_STALENESS_TICKS = 5;
    private static final float CONNECTED_PROGRESS_THRESHOLD = 0.95f;

    /**
     * True only if this client drew the player's hose at 0.95 progress or more within the last 5
     * ticks. Seen at tick 100 means true through tick 105. It goes stale once the platform stops
     * being rendered.
     */
    public static boolean isLocallyConnected(UUID playerUUID) {
        if (playerUUID == null) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        Long lastTick = RECENT_LOCAL_CONNECTIONS.get(playerUUID);
        if (lastTick == null) return false;
        return mc.f_91073_.m_46467_() - lastTick <= CONNECTION_STALENESS_TICKS;
    }

    @SuppressWarnings("unused")
    public BackpackPlatformRenderer(BlockEntityRendererProvider.Context ctx) {
    }

    @Override
    public boolean m_5932_(BackpackPlatformBlockEntity be) {
        return true;
    }

    @Override
    public int m_142163_() {
        return 96;
    }

    @Override
    public void m_6922_(BackpackPlatformBlockEntity be, float partialTick, PoseStack pose, MultiBufferSource buf,
            int light, int overlay) {
        // Returns before any per-position state is touched.
        if (be.m_58904_() == null) return;

        // Hoses are drawn to the connected player; their visible length follows the synced connection progress,
        // smoothed per platform position.
        UUID connectedPlayerUUID = be.getConnectedPlayerUUID();
        float synced = be.getConnectionProgress();
        long key = be.m_58899_().m_121878_();
        // Per-position state is keyed by the packed block position and shared by every platform
        // renderer.
        float smoothed = SMOOTHED_PROGRESS.getOrDefault(key, 0f);
        // Eases a fixed 15% of the gap per render call, not scaled by frame time. From 0 toward 1
        // it gives 0.15, 0.2775, 0.386.
        smoothed = Mth.m_14179_(SMOOTH_FACTOR, smoothed, synced);
        SMOOTHED_PROGRESS.put(key, smoothed);
        // Smoothing is stored before the player checks, so it keeps easing toward the synced value
        // even on frames where nothing is drawn.
        if (smoothed <= 0.01f) return;
        if (connectedPlayerUUID == null) return;
        Player player = be.m_58904_().m_46003_(connectedPlayerUUID);
        if (player == null) return;

        // Records only nearly full hoses, which feeds isLocallyConnected.
        if (smoothed >= CONNECTED_PROGRESS_THRESHOLD) {
            RECENT_LOCAL_CONNECTIONS.put(connectedPlayerUUID, be.m_58904_().m_46467_());
        }

        BlockPos pos = be.m_58899_();
        Direction facing = be.m_58900_().m_61143_(BackpackPlatformBlock.FACING);
        Vec3 center = platformCornerCenter(pos, facing);
        // Y lift MUST apply after the FACING rotation -- the holes' Y position has nothing to do with block orientation.
        Vec3 holeEast = center.m_82549_(rotateOffsetY(HOLE_DX, HOLE_DZ, facing)).m_82520_(0, HOLE_Y, 0);
        Vec3 holeWest = center.m_82549_(rotateOffsetY(-HOLE_DX, HOLE_DZ, facing)).m_82520_(0, HOLE_Y, 0);

        // Player-local frame built from the interpolated body yaw; local offsets are converted to world space around the
        // player's interpolated position.
        float bodyYaw = Mth.m_14179_(partialTick, player.f_20884_, player.f_20883_);
        Vec3 playerPos = player.m_20318_(partialTick);

        double yawRad = Math.toRadians(bodyYaw);
        double sinY = Math.sin(yawRad), cosY = Math.cos(yawRad);
        // At yaw 0, forward is +Z and right is +X. At yaw 90, forward is -X and right is +Z.
        Vec3 forward = new Vec3(-sinY, 0, cosY);
        Vec3 right = new Vec3(cosY, 0, sinY);
        Vec3 up = new Vec3(0, 1, 0);

        // Hole selection happens BEFORE pose adjustment: the left hose takes the east hole unless the east hole lies on the
        // player's right side.
        Vec3 eastDir = holeEast.m_82546_(center);
        // Dot product of right and the east-hole direction in XZ. A value of zero or less sends
        // the left hose to the east hole, so an exact tie goes to east.
        boolean desiredLeftIsEast = (right.f_82479_ * eastDir.f_82479_ + right.f_82481_ * eastDir.f_82481_) <= 0;
        // The first frame for a position adopts the desired side, so no swap animation plays on
        // first sight.
        boolean leftIsEast = LEFT_HOLE_IS_EAST.getOrDefault(key, desiredLeftIsEast);

        // Tip-drop-off animation: between swaps, ramp the hose length 1 → 0 → 1 so the swap looks like the tip actually slides off and back
        // on. Lazy-init to 1 so the first connection plays normally.
        float swapAnim = SWAP_ANIM.getOrDefault(key, 1f);
        float dt = Minecraft.m_91087_().m_91297_();
        // A side change first shrinks the hose by SWAP_SPEED times frame delta. The side flips
        // only once the hose reaches 0, and it then regrows. With a delta of 1 each half takes 7
        // frames. If the desired side flips back mid-shrink, the hose regrows without swapping.
        if (leftIsEast != desiredLeftIsEast) {
            swapAnim = Math.max(0f, swapAnim - SWAP_SPEED * dt);
            if (swapAnim <= 0f) leftIsEast = desiredLeftIsEast;
        } else {
            swapAnim = Math.min(1f, swapAnim + SWAP_SPEED * dt);
        }
        LEFT_HOLE_IS_EAST.put(key, leftIsEast);
        SWAP_ANIM.put(key, swapAnim);

        Vec3 leftHole = leftIsEast ? holeEast : holeWest;
        Vec3 rightHole = leftIsEast ? holeWest : holeEast;

        // Both factors cap the visible length: 0.9 smoothed times 0.5 swap gives 0.45.
        float effectiveProgress = smoothed * swapAnim;
        if (effectiveProgress <= 0.01f) return;

        // Pose adjustment (elytra/swim/crouch) -- shared between both hoses and applied in player-local space before the
        // conversion to world space.
        PoseAdjustment poseAdj = computePoseAdjustment(player, partialTick);

        // First-person: when the player whose hoses we render is the local client player and they're currently using first-person
        // camera, swap to the first-person offsets. Shoulder-view and other players keep the third-person offsets.
        boolean firstPersonSelf = Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()
                && Minecraft.m_91087_().f_91074_ != null
                && Minecraft.m_91087_().f_91074_.m_20148_().equals(connectedPlayerUUID);

        // Every early return sits above this push, so the push and pop below always pair.
        pose.m_85836_();
        // Undoes the block-origin translation so all paths can be built in world coordinates.
        pose.m_252880_(-pos.m_123341_(), -pos.m_123342_(), -pos.m_123343_());

        // The right-side hole's hose terminates at the RIGHT backpack panel, the left one at the LEFT panel.
        Vec3 rightOffset = firstPersonSelf ? BACKPACK_RIGHT_OFFSET_FIRST_PERSON : BACKPACK_RIGHT_OFFSET;
        Vec3 leftOffset = firstPersonSelf ? BACKPACK_LEFT_OFFSET_FIRST_PERSON : BACKPACK_LEFT_OFFSET;
        // The left hose's tip tangent points along -right and the right hose's along +right.
        BezierPath inPath = computeBezierPath(leftHole, playerPos, right, up, forward, poseAdj, leftOffset, -1);
        BezierPath outPath = computeBezierPath(rightHole, playerPos, right, up, forward, poseAdj, rightOffset, +1);

        long now = be.m_58904_().m_46467_();

        if (!be.getActiveFlights().isEmpty()) {
            MultiBufferSource.BufferSource itemBuf = createItemImmediateBuffer();
            for (BackpackPlatformBlockEntity.ItemFlight flight : be.getActiveFlights()) {
                // Flight progress in ticks with sub-tick interpolation. For example, start 100,
                // duration 20, now 110, partial 0.5 gives age 10.5 and t 0.525. Flights outside
                // 0..1 are skipped.
                float age = (now - flight.startTick()) + partialTick;
                float t = age / flight.durationTicks();
                if (t < 0 || t > 1) continue;
                // A non-negative sideSign runs along the left path from hole to backpack.
                // Otherwise the item runs the right path from backpack to hole.
                boolean intoBackpack = flight.sideSign() >= 0;
                BezierPath path = intoBackpack ? inPath : outPath;
                float pathT = intoBackpack ? t : 1f - t;
                Vec3 itemPos = HoseRenderUtil.bezierPoint(path.p0, path.p1, path.p2, path.p3, pathT);
                renderFlyingItem(pose, itemBuf, light, overlay, be, flight.item(), itemPos, age);
            }
            // The item buffer is private to this call, so it must be flushed here or the items are
            // never drawn.
            itemBuf.m_109911_();
        }

        VertexConsumer vc = buf.m_6299_(HoseRenderUtil.HOSE_RENDER_TYPE);
        renderTubeFromPath(vc, pose, inPath, effectiveProgress);
        renderTubeFromPath(vc, pose, outPath, effectiveProgress);

        pose.m_85849_();
    }

    private static MultiBufferSource.BufferSource itemImmediateBuffer;

    /** Separate immediate buffer source for the flying items, made once and reused; it is flushed right after they are drawn. */
    private static MultiBufferSource.BufferSource createItemImmediateBuffer() {
        if (itemImmediateBuffer != null) return itemImmediateBuffer;
        // Fixed builders for the listed render types. Any other type shares the single fallback
        // builder.
        Map<RenderType, BufferBuilder> fixed = new LinkedHashMap<>();
        fixed.put(RenderType.m_110490_(), new BufferBuilder(256));
        fixed.put(RenderType.m_110493_(), new BufferBuilder(256));
        fixed.put(RenderType.m_110487_(), new BufferBuilder(256));
        fixed.put(RenderType.m_110496_(), new BufferBuilder(256));
        fixed.put(RenderType.m_110499_(), new BufferBuilder(256));
        fixed.put(RenderType.m_110481_(), new BufferBuilder(256));
        fixed.put(RenderType.m_110484_(), new BufferBuilder(256));
        return itemImmediateBuffer = MultiBufferSource.m_109900_(fixed, new BufferBuilder(256));
    }

    /** Per-hose Bezier in world coordinates (the PoseStack is already translated to -pos).
     * <p>
     * Root tangent = straight up (vertical leaving the hole). Tip tangent = horizontal along the player's right axis, pointing to the
     * side given by {@code tipSideSign}.
     *
     * @param localBackpackOffset the backpack panel position this hose terminates at, in player-local coords.
     * @param tipSideSign         -1 for the left hose, +1 for the right hose. */
    private static BezierPath computeBezierPath(Vec3 root, Vec3 playerPos, Vec3 right, Vec3 up, Vec3 forward,
            PoseAdjustment poseAdj, Vec3 localBackpackOffset, double tipSideSign) {
        Vec3 localAdj = localBackpackOffset;
        // Body tilt around the (decoupled) body pivot.
        localAdj = rotateAroundXAtPivot(localAdj, poseAdj.bodyTiltRad(), BODY_PIVOT_Y);
        // Pose shift in body-local space.
        localAdj = localAdj.m_82549_(poseAdj.localShift());
        // Entity-wide tilts (e.g. elytra lean) in body-local space.
        localAdj = rotateAroundLocalX(localAdj, poseAdj.entityTiltRad());
        // Convert the player-local offset to world space around the player's interpolated position.
        Vec3 tip = playerPos.m_82549_(right.m_82490_(localAdj.f_82479_)).m_82549_(up.m_82490_(localAdj.f_82480_))
                .m_82549_(forward.m_82490_(localAdj.f_82481_));

        // Both tangent lengths scale with the root-to-tip distance. At a distance of 3, p1 sits
        // 1.65 above the hole and p2 sits 1.35 from the tip along the right axis.
        double dist = tip.m_82546_(root).m_82553_();
        // Root tangent: pointing UP from the platform hole -> hose initially rises vertically before bending.
        Vec3 p0 = root;
        Vec3 p1 = root.m_82520_(0, dist * ROOT_TANGENT_FRAC, 0);
        // Tip tangent: horizontal along the player's right axis, towards the hose's own side.
        Vec3 p2 = tip.m_82549_(right.m_82490_(tipSideSign * dist * TIP_TANGENT_FRAC));
        Vec3 p3 = tip;
        return new BezierPath(p0, p1, p2, p3);
    }

    private static Vec3 platformCornerCenter(BlockPos pos, Direction facing) {
        // The block corner the hoses anchor at, chosen by FACING.
        double cx, cz;
        // The anchor corner per FACING: SOUTH is (x, z), EAST is (x+1, z), WEST is (x, z+1), and
        // NORTH or any other value is (x+1, z+1). The Y stays at the block's base.
        switch (facing) {
            case SOUTH:
                cx = pos.m_123341_();
                cz = pos.m_123343_();
                break;
            case EAST:
                cx = pos.m_123341_() + 1;
                cz = pos.m_123343_();
                break;
            case WEST:
                cx = pos.m_123341_();
                cz = pos.m_123343_() + 1;
                break;
            case NORTH:
            default:
                cx = pos.m_123341_() + 1;
                cz = pos.m_123343_() + 1;
                break;
        }
        return new Vec3(cx, pos.m_123342_(), cz);
    }

    /** Rotate the model-relative (dx, dz) into a world-offset using the facing-rotation matrix; Y is left at 0. The caller adds HOLE_Y
     * AFTER this rotation. */
    private static Vec3 rotateOffsetY(double dx, double dz, Direction facing) {
        // Each case is a quarter-turn of the NORTH offset. The east hole (0.72, 0.031) becomes
        // (0.031, -0.72) for EAST and (-0.72, -0.031) for SOUTH.
        return switch (facing) {
            case NORTH -> new Vec3(dx, 0, dz);
            case EAST -> new Vec3(dz, 0, -dx);
            case SOUTH -> new Vec3(-dx, 0, -dz);
            case WEST -> new Vec3(-dz, 0, dx);
            default -> new Vec3(dx, 0, dz);
        };
    }

    private static void renderTubeFromPath(VertexConsumer vc, PoseStack pose, BezierPath path, float progress) {
        List<Vec3> samples = HoseRenderUtil.sampleBezier(path.p0, path.p1, path.p2, path.p3, NUM_SAMPLES);
        List<Vec3> truncated = HoseRenderUtil.truncate(samples, progress);
        HoseRenderUtil.renderTube(pose, vc, truncated, (float) TUBE_RADIUS, HOSE_R, HOSE_G, HOSE_B, HOSE_A);
    }

    private static void renderFlyingItem(PoseStack pose, MultiBufferSource buf, int light, int overlay,
            BackpackPlatformBlockEntity be, ItemStack stack, Vec3 worldPos, float age) {
        if (stack.m_41619_()) return;
        ItemRenderer ir = Minecraft.m_91087_().m_91291_();
        pose.m_85836_();
        // The item is dropped 0.05 below the tube spine and scaled to 0.275. It turns 6 degrees
        // per tick, a full turn every 60 ticks.
        pose.m_85837_(worldPos.f_82479_, worldPos.f_82480_ - 0.05f, worldPos.f_82481_);
        pose.m_85841_(ITEM_SCALE * 0.5f, ITEM_SCALE * 0.5f, ITEM_SCALE * 0.5f);
        pose.m_252781_(Axis.f_252436_.m_252977_(age * ITEM_SPIN_DEG_PER_TICK));
        ir.m_269128_(stack, ItemDisplayContext.GROUND, light, overlay, pose, buf, be.m_58904_(), 0);
        pose.m_85849_();
    }

    private record BezierPath(Vec3 p0, Vec3 p1, Vec3 p2, Vec3 p3) {
    }

    private record PoseAdjustment(double bodyTiltRad, double entityTiltRad, Vec3 localShift) {
    }

    private static PoseAdjustment computePoseAdjustment(Player player, float partialTick) {
        if (player.m_21255_()) {
            float ticks = player.m_21256_() + partialTick;
            // Ramp the tilt in over the first ticks of elytra flight.
            float k = Mth.m_14036_((ticks * ticks) / FALL_FLYING_RAMP_TICKS, 0, 1f);
            // Tilt follows the interpolated pitch, applied in body-local space.
            float pitchLerp = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
            // Level flight (pitch 0) gives 90 degrees of tilt, and looking 30 degrees down gives
            // 120.
            double entityTilt = Math.toRadians(k * (90.0 + pitchLerp));
            return new PoseAdjustment(0, entityTilt, Vec3.f_82478_);
        }
        float swim = player.m_20998_(partialTick);
        if (swim > 0) {
            float pitchLerp = Mth.m_14179_(partialTick, player.f_19860_, player.m_146909_());
            // The tilt follows pitch only while m_20069_ is true; otherwise it is a flat 90
            // degrees. The swim amount blends from 0 to that target.
            double targetAngle = player.m_20069_() ? (90.0 + pitchLerp) : 90.0;
            double entityTilt = Math.toRadians(Mth.m_14179_(swim, 0, (float) targetAngle));
            // The backward and downward shift is scaled by the swim amount and applied only when
            // m_6067_ is true.
            Vec3 shift = player.m_6067_()
                    ? new Vec3(0, SWIM_LOCAL_Y * swim, SWIM_LOCAL_Z * swim)
                    : Vec3.f_82478_;
            return new PoseAdjustment(0, entityTilt, shift);
        }
        if (player.m_6047_()) {
            // Crouch: tilt the body forward and shift the backpack down and back.
            double f = CROUCH_Y_DROP;
            // With CROUCH_Y_DROP 0.18 the shift is (0, -0.09, -0.162), with a -0.5 rad body tilt
            // about BODY_PIVOT_Y.
            return new PoseAdjustment(-CROUCH_BODY_PITCH_RAD, 0, new Vec3(0, -f / 2.0, -f / 2.0 * 1.8f));
        }
        return new PoseAdjustment(0, 0, Vec3.f_82478_);
    }

    /** Rotate {@code v} around the LOCAL body X-axis (perpendicular to body forward Z) by angle θ. */
    private static Vec3 rotateAroundLocalX(Vec3 v, double angleRad) {
        return rotateAroundXAtPivot(v, angleRad, 0);
    }

    /** Rotate around the LOCAL body X-axis at the given pivot height. */
    private static Vec3 rotateAroundXAtPivot(Vec3 v, double angleRad, double pivotY) {
        // An exact zero skips the trig. Heights are taken relative to pivotY, so (0, 0.9, -0.22)
        // turned -0.5 rad about 0.75 becomes about (0, 0.776, -0.265).
        if (angleRad == 0) return v;
        double c = Math.cos(angleRad), s = Math.sin(angleRad);
        double y = v.f_82480_ - pivotY;
        double newY = y * c - v.f_82481_ * s + pivotY;
        double newZ = y * s + v.f_82481_ * c;
        return new Vec3(v.f_82479_, newY, newZ);
    }
}
