// Stand-in for Minecraft's EntityRenderers: the real registry of entity renderer providers (filled by the renderer-registration event) and the builders of renderers from a context.
package net.minecraft.client.renderer.entity;

import com.google.common.collect.ImmutableMap;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

public class EntityRenderers {
    /**
     * Starts empty, so only types passed to the register method get a renderer; the real class
     * registers every vanilla renderer in a static block.
     */
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();

    public static <T extends Entity> void m_174036_(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static Map<EntityType<?>, EntityRenderer<?>> m_174049_(EntityRendererProvider.Context context) {
        ImmutableMap.Builder<EntityType<?>, EntityRenderer<?>> out = ImmutableMap.builder();
        PROVIDERS.forEach((type, provider) -> out.put(type, provider.m_174009_(context)));
        return out.build();
    }

    public static Map<String, EntityRenderer<? extends Player>> m_174051_(EntityRendererProvider.Context context) {
        return ImmutableMap.of("default", new PlayerRenderer(context, false), "slim", new PlayerRenderer(context, true));
    }
}
