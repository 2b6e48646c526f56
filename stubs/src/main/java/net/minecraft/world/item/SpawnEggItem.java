// Stand-in for Minecraft's SpawnEggItem: the spawn egg of an entity type, looked up by type.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.world.entity.EntityType;
import org.jetbrains.annotations.Nullable;

public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();

    public SpawnEggItem(EntityType<?> type, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        BY_ID.put(type, this);
    }

    public static @Nullable SpawnEggItem byId(@Nullable EntityType<?> type) { return BY_ID.get(type); }
}
