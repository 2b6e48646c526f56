// Stand-in for Architectury's Platform: which loader runs (the loader stand-in sets System property standin.loader).
package dev.architectury.platform;

public final class Platform {
    private Platform() {
    }

    public static boolean isForge() {
        return "forge".equals(System.getProperty("standin.loader"));
    }
}
