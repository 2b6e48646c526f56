/*
 * Builds hose geometry on the client: a cubic Bezier curve is sampled into a list of points,
 * optionally cut to a fraction of its length, and swept into a twelve-sided tube of coloured
 * quads. renderTube walks the points once and carries an up vector from ring to ring, rotating it
 * through the bend between consecutive segments so the rings do not twist. Each new ring is joined
 * to the previous one by quads whose brightness depends on how far each vertex's outward direction
 * points up. All methods are static and keep no state between calls.
 */
package uk.co.pelnonia.ftech_equipment.platform_block.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public final class HoseRenderUtil {

    private HoseRenderUtil() {
    }

    /**
     * Built once when the class loads; it draws quads with a buffer size of 2048.
     */
    public static final RenderType HOSE_RENDER_TYPE = RenderType.m_173215_(
            "f_tech_equipment_hose",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            2048,
            false,
            true,
            RenderType.CompositeState.m_110628_()
                    .m_173292_(RenderStateShard.f_173104_)
                    .m_110685_(RenderStateShard.f_110139_)
                    .m_110661_(RenderStateShard.f_110110_)
                    .m_110687_(RenderStateShard.f_110115_)
                    .m_110669_(RenderStateShard.f_110117_)
                    .m_110675_(RenderStateShard.f_110123_)
                    .m_110691_(false)
    );

    /** Evaluates the cubic bezier at n+1 uniformly distributed t values. */
    public static List<Vec3> sampleBezier(Vec3 start, Vec3 cp1, Vec3 cp2, Vec3 end, int n) {
        // Returns n+1 points, the first equal to start and the last to end; n is expected to be at
        // least 1. For n = 4, t runs 0, 0.25, 0.5, 0.75, 1, and at t = 0.5 the weights are 0.125,
        // 0.375, 0.375, 0.125, which sum to 1.
        List<Vec3> pts = new ArrayList<>(n + 1);
        for (int i = 0; i <= n; i++) {
            float t = (float) i / n;
            float u = 1.0f - t;
            float b0 = u * u * u;
            float b1 = 3.0f * u * u * t;
            float b2 = 3.0f * u * t * t;
            float b3 = t * t * t;
            double x = start.f_82479_*b0 + cp1.f_82479_*b1 + cp2.f_82479_*b2 + end.f_82479_*b3;
            double y = start.f_82480_*b0 + cp1.f_82480_*b1 + cp2.f_82480_*b2 + end.f_82480_*b3;
            double z = start.f_82481_*b0 + cp1.f_82481_*b1 + cp2.f_82481_*b2 + end.f_82481_*b3;
            pts.add(new Vec3(x, y, z));
        }
        return pts;
    }

    /** Returns the cubic bezier position at a single t value (no List allocation). */
    public static Vec3 bezierPoint(Vec3 start, Vec3 cp1, Vec3 cp2, Vec3 end, float t) {
        // Uses the same Bernstein weights as sampleBezier, so bezierPoint(..., i / n) matches the
        // i-th sampled point.
        float u = 1.0f - t;
        float b0 = u * u * u;
        float b1 = 3.0f * u * u * t;
        float b2 = 3.0f * u * t * t;
        float b3 = t * t * t;
        return new Vec3(
                start.f_82479_*b0 + cp1.f_82479_*b1 + cp2.f_82479_*b2 + end.f_82479_*b3,
                start.f_82480_*b0 + cp1.f_82480_*b1 + cp2.f_82480_*b2 + end.f_82480_*b3,
                start.f_82481_*b0 + cp1.f_82481_*b1 + cp2.f_82481_*b2 + end.f_82481_*b3);
    }

    /**
     * Returns the prefix of {@code path} up to {@code progress} [0..1].
     * At 1.0, returns path unchanged. At 0.0, returns a 2-point slice (dangling stub).
     */
    public static List<Vec3> truncate(List<Vec3> path, float progress) {
        progress = Mth.m_14036_(progress, 0f, 1f);
        int total = path.size();
        // Keeps at least two points so a stub is still drawn. For 9 points, progress 0.5 keeps
        // round(4) + 1 = 5 points, and progress 0 keeps 2.
        int keep = Math.max(2, Math.round(progress * (total - 1)) + 1);
        // Lists of fewer than two points also land here and come back as they are. Otherwise the
        // result is a new list, not a view of the original.
        if (keep >= total) return path;
        return new ArrayList<>(path.subList(0, keep));
    }

    /**
     * Renders a tube segment into {@code vc}.
     */
    public static void renderTube(
            PoseStack pose, VertexConsumer vc,
            List<Vec3> points,
            float baseRadius,
            float r, float g, float b, float a) {

        int n = points.size();
        if (n < 2) return;

        // Each ring step is 30 degrees; n points give (n-1)*12 quads, e.g. 9 points give 96 quads
        // and 384 vertices.
        final int SIDES = 12;

        PoseStack.Pose entry = pose.m_85850_();

        // The starting up is world Y; for later rings it holds the previous ring's up.
        Vec3 prevUp = new Vec3(0, 1, 0);
        Vec3[] prevRingPositions = null;
        Vec3[] prevRingNormals = null;

        for (int i = 0; i < n; i++) {
            Vec3 p = points.get(i);

            Vec3 tan;
            // The last point has no next point, so it reuses the direction from the point before
            // it.
            if (i == n - 1) {
                tan = p.m_82546_(points.get(i - 1)).m_82541_();
            } else {
                tan = points.get(i + 1).m_82546_(p).m_82541_();
            }

            Vec3 up;
            if (i == 0) {
                // A first segment straight up or down is parallel to world up and gives no frame,
                // so X is taken as the initial up instead.
                up = tan.m_82537_(prevUp).m_82556_() < 1e-6 ? new Vec3(1, 0, 0) : prevUp;
            } else {
                // This matches the previous iteration's tangent, so the rotation below turns up by
                // exactly the bend at this point. At the last point it equals tan, so up is
                // carried over unchanged.
                Vec3 prevTan = p.m_82546_(points.get(i - 1)).m_82541_();
                Vec3 axis = prevTan.m_82537_(tan);
                if (axis.m_82556_() < 1e-6) {
                    up = prevUp;
                } else {
                    axis = axis.m_82541_();
                    // The dot product is clamped because rounding can push it slightly past ±1,
                    // where acos returns NaN.
                    double angle = Math.acos(Mth.m_14008_(prevTan.m_82526_(tan), -1.0, 1.0));
                    up = rotateVector(prevUp, axis, angle);
                }
            }

            // Rebuilds right and up from the tangent so the frame stays orthonormal even after
            // rotation errors build up.
            Vec3 right = tan.m_82537_(up).m_82541_();
            up = right.m_82537_(tan).m_82541_();
            prevUp = up;

            Vec3[] ringPositions = new Vec3[SIDES];
            Vec3[] ringNormals   = new Vec3[SIDES];
            for (int j = 0; j < SIDES; j++) {
                double angle = 2.0 * Math.PI * j / SIDES;
                double cosA = Math.cos(angle);
                double sinA = Math.sin(angle);
                // For j = 0 the vertex sits along right, and for j = 3 (90 degrees) it sits along
                // up.
                Vec3 radialDir = right.m_82490_(cosA).m_82549_(up.m_82490_(sinA));
                ringNormals[j] = radialDir.m_82541_();
                ringPositions[j] = p.m_82549_(radialDir.m_82490_(baseRadius));
            }

            // The first ring has no predecessor, so quads start with the second point.
            if (prevRingPositions != null) {
                for (int j = 0; j < SIDES; j++) {
                    // Wraps the last side (j = 11) back to vertex 0 to close the tube.
                    int j1 = (j + 1) % SIDES;
                    // Vertices go previous j, current j, current j+1, previous j+1, which keeps
                    // the winding order the same for every quad.
                    smoothVertex(vc, entry, prevRingPositions[j], prevRingNormals[j], r, g, b, a);
                    smoothVertex(vc, entry, ringPositions[j],     ringNormals[j],     r, g, b, a);
                    smoothVertex(vc, entry, ringPositions[j1],    ringNormals[j1],    r, g, b, a);
                    smoothVertex(vc, entry, prevRingPositions[j1], prevRingNormals[j1], r, g, b, a);
                }
            }

            prevRingPositions = ringPositions;
            prevRingNormals   = ringNormals;
        }
    }

    /** Approximate smooth-shading brightness from ring normal's vertical component. */
    private static void smoothVertex(VertexConsumer vc, PoseStack.Pose entry,
                                     Vec3 pos, Vec3 normal,
                                     float r, float g, float b, float a) {
        // A normal pointing straight down gives 0, which is clamped to 0.4; a sideways normal
        // gives 0.5 and an upward one gives 1. Alpha is not scaled.
        float brightness = Mth.m_14036_((float) (normal.f_82480_ * 0.5 + 0.5), 0.4f, 1.0f);
        vc.m_252986_(entry.m_252922_(), (float)pos.f_82479_, (float)pos.f_82480_, (float)pos.f_82481_)
                .m_85950_(r * brightness, g * brightness, b * brightness, a)
                .m_5752_();
    }

    /**
     * Rotates vec about a unit-length axis by angle radians using Rodrigues' formula. For example,
     * (0,1,0) rotated about (1,0,0) by π/2 gives cos 0, sin 1 and a cross term of (0,0,1), so the
     * result is (0,0,1).
     */
    public static Vec3 rotateVector(Vec3 vec, Vec3 axis, double angle) {
        double cos = Math.cos(angle);
        double sin = Math.sin(angle);
        return vec.m_82490_(cos)
                .m_82549_(axis.m_82537_(vec).m_82490_(sin))
                .m_82549_(axis.m_82490_(axis.m_82526_(vec) * (1 - cos)));
    }
}
