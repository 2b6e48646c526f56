// Stand-in for Minecraft's Mth: the maths helpers the program calls.
package net.minecraft.util;

/**
 * sin and cos call Math.sin and Math.cos exactly, while the game reads a lookup table, so values
 * can differ slightly.
 */
public class Mth {
    public static final float PI = (float) Math.PI;

    public static float sin(float a) { return (float) Math.sin(a); }
    public static float cos(float a) { return (float) Math.cos(a); }
    public static int floor(double d) { return (int) Math.floor(d); }
    public static int clamp(int v, int min, int max) { return Math.min(Math.max(v, min), max); }
    public static float clamp(float v, float min, float max) { return v < min ? min : Math.min(v, max); }
    public static double clamp(double v, double min, double max) { return v < min ? min : Math.min(v, max); }
    public static float lerp(float t, float a, float b) { return a + t * (b - a); }
    public static double lerp(double t, double a, double b) { return a + t * (b - a); }
    public static int randomBetweenInclusive(RandomSource random, int min, int max) { return random.nextInt(max - min + 1) + min; }
}
