/*
 * Keeps a two-way map between players and platforms, so each player is linked to at most one
 * platform and each platform to at most one player. tryClaim refuses a player who is already
 * linked to a different platform, and takes a platform over from any earlier holder. The release
 * methods drop a pair from both maps only while the reverse entry still matches. Every method
 * synchronizes on the class, so the two maps always change together.
 */
package uk.co.pelnonia.ftech_equipment.platform_block;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/** Enforces one-player-one-platform links. */
public final class PlatformClaims {

    private static final Map<UUID, UUID> playerToPlatform = new HashMap<>();
    private static final Map<UUID, UUID> platformToPlayer = new HashMap<>();

    private PlatformClaims() {
    }

    public static synchronized boolean tryClaim(UUID player, UUID platform) {
        UUID current = playerToPlatform.get(player);
        // A repeat claim of the same platform passes and rewrites both entries unchanged.
        if (current != null && !current.equals(platform)) {
            return false;
        }

        UUID previousPlayer = platformToPlayer.get(platform);
        if (previousPlayer != null && !previousPlayer.equals(player)) {
            // Unlinks the earlier holder from the player map; its platform entry is overwritten
            // below.
            playerToPlatform.remove(previousPlayer);
        }

        playerToPlatform.put(player, platform);
        platformToPlayer.put(platform, player);
        return true;
    }

    public static synchronized void releaseIfHolds(UUID player, UUID platform) {
        UUID current = playerToPlatform.get(player);
        if (current != null && current.equals(platform)) {
            playerToPlatform.remove(player);
            platformToPlayer.remove(platform);
        }
    }

    public static synchronized void releasePlatform(UUID platform) {
        UUID player = platformToPlayer.remove(platform);
        if (player != null) {
            UUID current = playerToPlatform.get(player);
            if (current != null && current.equals(platform)) {
                playerToPlatform.remove(player);
            }
        }
    }

    public static synchronized void releasePlayer(UUID player) {
        UUID platform = playerToPlatform.remove(player);
        if (platform != null) {
            UUID claimedPlayer = platformToPlayer.get(platform);
            if (claimedPlayer != null && claimedPlayer.equals(player)) {
                platformToPlayer.remove(platform);
            }
        }
    }

    public static synchronized void clearAll() {
        playerToPlatform.clear();
        platformToPlayer.clear();
    }

    /**
     * Returns the platform this player holds, or null if the player holds none.
     */
    public static synchronized UUID getOwner(UUID player) {
        return playerToPlatform.get(player);
    }
}
