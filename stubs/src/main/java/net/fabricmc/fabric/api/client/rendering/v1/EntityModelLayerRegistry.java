// Stand-in for Fabric API's EntityModelLayerRegistry: model layers registered by mods, by location.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class EntityModelLayerRegistry {
    public static final Map<ModelLayerLocation, TexturedModelDataProvider> PROVIDERS = new LinkedHashMap<>();

    private EntityModelLayerRegistry() {}

    public static void registerModelLayer(ModelLayerLocation location, TexturedModelDataProvider provider) {
        if (PROVIDERS.putIfAbsent(location, provider) != null) throw new IllegalArgumentException("Duplicate model layer " + location);
    }

    @FunctionalInterface
    public interface TexturedModelDataProvider {
        LayerDefinition createModelData();
    }
}
