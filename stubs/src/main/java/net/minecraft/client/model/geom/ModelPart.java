// Stand-in for Minecraft's ModelPart: a baked tree of textured cubes with pose (pivot in 1/16 blocks, rotations in
// radians) and visibility; render(...) emits 6 quads per cube, transformed by the part's pose.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public boolean visible = true;
    public final List<Cube> cubes;
    public final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public void loadPose(PartPose pose) {
        x = pose.x;
        y = pose.y;
        z = pose.z;
        xRot = pose.xRot;
        yRot = pose.yRot;
        zRot = pose.zRot;
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay) { render(pose, consumer, light, overlay, 1, 1, 1, 1); }

    public void render(PoseStack pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
        if (!visible || cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        translateAndRotate(pose);
        PoseStack.Pose last = pose.last();
        for (Cube cube : cubes) cube.compile(last, consumer, light, overlay, r, g, b, a);
        for (ModelPart child : children.values()) child.render(pose, consumer, light, overlay, r, g, b, a);
        pose.popPose();
    }

    /**
     * Applies only offset and rotation; vanilla's ModelPart also scales by its xScale, yScale and
     * zScale here, which this stub lacks.
     */
    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16, y / 16, z / 16);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
    }

    /** A box: six faces (down, up, north, south, west, east), each 4 corners with UVs in the standard box layout. */
    public static final class Cube {
        // corner bits: 1 = max x, 2 = max y, 4 = max z
        private static final int[][] FACES = {{5, 4, 0, 1}, {2, 3, 7, 6}, {1, 0, 2, 3}, {4, 5, 7, 6}, {0, 4, 6, 2}, {5, 1, 3, 7}};
        private static final float[][] NORMALS = {{0, -1, 0}, {0, 1, 0}, {0, 0, -1}, {0, 0, 1}, {-1, 0, 0}, {1, 0, 0}};
        public final float minX, minY, minZ, maxX, maxY, maxZ;
        private final float[][] pos = new float[8][];
        private final float[][] uvs = new float[6][];
        private final boolean mirror;

        public Cube(int texU, int texV, float x, float y, float z, float w, float h, float d, float growX, float growY, float growZ, boolean mirror, float texW, float texH) {
            minX = x;
            minY = y;
            minZ = z;
            maxX = x + w;
            maxY = y + h;
            maxZ = z + d;
            this.mirror = mirror;
            float x0 = x - growX, x1 = maxX + growX, y0 = y - growY, y1 = maxY + growY, z0 = z - growZ, z1 = maxZ + growZ;
            if (mirror) { float t = x0; x0 = x1; x1 = t; }
            for (int i = 0; i < 8; i++) pos[i] = new float[]{(i & 1) != 0 ? x1 : x0, (i & 2) != 0 ? y1 : y0, (i & 4) != 0 ? z1 : z0};
            float u0 = texU, u1 = u0 + d, u2 = u1 + w, u3 = u2 + w, u4 = u2 + d, u5 = u4 + w, v0 = texV, v1 = v0 + d, v2 = v1 + h;
            float[][] rects = {{u1, v0, u2, v1}, {u2, v1, u3, v0}, {u1, v1, u2, v2}, {u4, v1, u5, v2}, {u0, v1, u1, v2}, {u2, v1, u4, v2}};
            for (int f = 0; f < 6; f++) uvs[f] = new float[]{rects[f][0] / texW, rects[f][1] / texH, rects[f][2] / texW, rects[f][3] / texH};
        }

        public void compile(PoseStack.Pose pose, VertexConsumer consumer, int light, int overlay, float r, float g, float b, float a) {
            for (int f = 0; f < 6; f++) {
                float[] uv = uvs[f];
                Vector3f n = pose.normal().transform(new Vector3f(mirror ? -NORMALS[f][0] : NORMALS[f][0], NORMALS[f][1], NORMALS[f][2]));
                for (int k = 0; k < 4; k++) {
                    int j = mirror ? 3 - k : k, c = FACES[f][j];
                    Vector3f p = pose.pose().transformPosition(new Vector3f(pos[c][0] / 16, pos[c][1] / 16, pos[c][2] / 16));
                    consumer.vertex(p.x, p.y, p.z, r, g, b, a, j == 0 || j == 3 ? uv[2] : uv[0], j >= 2 ? uv[3] : uv[1], overlay, light, n.x, n.y, n.z);
                }
            }
        }
    }
}
