package uk.co.pelnonia.ftech_equipment.backpack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;

/**
 * Represents the attack target filter configuration for the backpack.
 * Controls which entities the backpack will attack based on whitelist/blacklist rules.
 */
public record BackpackAttackTargetFilterComponent(
    BackpackAttackTargetFilterComponent.FilterMode mode,
    List<String> targetEntries
) {
    /**
     * With an empty list, WHITELIST targets nothing and BLACKLIST targets everything that passes
     * the owner and state checks.
     */
    public enum FilterMode {
        WHITELIST,  // Only attack entities in the list
        BLACKLIST   // Attack all entities except those in the list
    }

    // Special filter entries
    public static final String SPECIAL_ALL_HOSTILES = "special:all_hostiles";
    public static final String SPECIAL_PLAYER_ATTACKS = "special:player_attacks";
    public static final String SPECIAL_ATTACKED_BY = "special:attacked_by";

    /**
     * Gets a default attack filter configuration
     */
    public static BackpackAttackTargetFilterComponent getDefault() {
        List<String> defaults = new ArrayList<>();
        defaults.add(SPECIAL_ALL_HOSTILES);
        defaults.add(SPECIAL_PLAYER_ATTACKS);
        defaults.add(SPECIAL_ATTACKED_BY);
        return new BackpackAttackTargetFilterComponent(FilterMode.WHITELIST, defaults);
    }

    /**
     * Checks if the given entity should be attacked according to the filter rules
     * @param entity The entity to check
     * @param player The player who owns the backpack (needed for "who attacked me" check)
     */
    public boolean shouldTarget(Entity entity, Player player) {
        // These checks run before the mode is applied, so BLACKLIST mode never turns such entities
        // into targets.
        if (entity == null || !entity.m_6084_() || entity.m_20147_()) {
            return false;
        }

        // Never target the player who owns the backpack
        if (entity == player) {
            return false;
        }

        boolean matches = matchesAnyEntry(entity, player);

        if (mode == FilterMode.WHITELIST) {
            return matches;
        } else {
            // BLACKLIST mode
            return !matches;
        }
    }

    /**
     * Checks if the entity matches any of the entries in the list
     */
    private boolean matchesAnyEntry(Entity entity, Player player) {
        if (targetEntries.isEmpty()) {
            return false; // Empty list means nothing matches
        }

        for (String entry : targetEntries) {
            if (matchesEntry(entity, player, entry)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Checks if the entity matches a specific entry
     */
    private boolean matchesEntry(Entity entity, Player player, String entry) {
        // Handle special entries
        if (SPECIAL_ALL_HOSTILES.equals(entry)) {
            // All hostiles: all entities that are considered hostile
            // Special handling for zombie pigmen - only target if they're attacking the player
            if (entity instanceof ZombifiedPiglin zombifiedPiglin) {
                // A zombified piglin matches only while it is engaged with the owner. With a null
                // player it never matches.
                return player != null && (zombifiedPiglin.m_21674_(player) || zombifiedPiglin.m_5448_() == player);
            }
            // For all other hostile mobs, target them by default
            return entity instanceof Enemy;
        }

        if (SPECIAL_PLAYER_ATTACKS.equals(entry)) {
            // Entities that the player has attacked
			return entity instanceof LivingEntity livingEntity && player != null && player.m_21214_() != null && player.m_21214_().equals(livingEntity);
		}

        if (SPECIAL_ATTACKED_BY.equals(entry)) {
            // Entities that have attacked the player
            return player != null && player.m_21188_() != null && player.m_21188_().equals(entity);
        }

        // Check entity type registry name
        try {
            // Entries must be full "namespace:path" ids. For example, "zombie" will not match
            // "minecraft:zombie".
            ResourceLocation entityTypeId = BuiltInRegistries.f_256780_.m_7981_(entity.m_6095_());
            return entityTypeId.toString().equals(entry);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gets whether a specific entity type is in the list
     */
    public boolean hasEntry(String entry) {
        return targetEntries.contains(entry);
    }

    /**
     * Gets the display name for a special entry
     */
    public static String getSpecialEntryDisplayName(String entry) {
        return switch (entry) {
            case SPECIAL_ALL_HOSTILES -> "All Hostiles";
            case SPECIAL_PLAYER_ATTACKS -> "Entities I Attack";
            case SPECIAL_ATTACKED_BY -> "Entities That Attack Me";
            default -> entry;
        };
    }

    /**
     * Checks if an entry is a special filter entry
     */
    public static boolean isSpecialEntry(String entry) {
        // This is only a prefix test. An unknown "special:" entry falls through to the registry
        // comparison and never matches.
        return entry != null && entry.startsWith("special:");
    }

    /**
     * Saves this component to NBT
     */
    public CompoundTag toNbt() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("mode", mode.name());
        ListTag list = new ListTag();
        for (String entry : targetEntries) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("entry", entry);
            list.add(entryTag);
        }
        tag.m_128365_("entries", list);
        return tag;
    }

    /**
     * Loads a component from NBT
     */
    public static BackpackAttackTargetFilterComponent fromNbt(CompoundTag tag) {
        FilterMode mode;
        try {
            mode = FilterMode.valueOf(tag.m_128461_("mode"));
        } catch (IllegalArgumentException e) {
            // A missing or unrecognised mode loads as BLACKLIST, whereas getDefault uses
            // WHITELIST. Renaming an enum constant therefore changes how older saves load.
            mode = FilterMode.BLACKLIST; // Default to blacklist
        }
        List<String> entries = new ArrayList<>();
        ListTag list = tag.m_128437_("entries", 10); // 10 = CompoundTag type
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entryTag = list.m_128728_(i);
            String entry = entryTag.m_128461_("entry");
            // Empty entry strings are dropped, so a save-and-load round trip can shorten the list.
            if (!entry.isEmpty()) {
                entries.add(entry);
            }
        }
        return new BackpackAttackTargetFilterComponent(mode,entries);
    }
}
