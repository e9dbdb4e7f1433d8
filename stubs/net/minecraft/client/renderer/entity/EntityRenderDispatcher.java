// Stand-in for Minecraft's EntityRenderDispatcher: keeps the entity renderers per type and the player skin renderers (built from the registered providers on reload) and the camera orientation; drawing goes through the renderers (no-ops).
package net.minecraft.client.renderer.entity;

import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import org.joml.Quaternionf;

public class EntityRenderDispatcher implements ResourceManagerReloadListener {
    public Map<EntityType<?>, EntityRenderer<?>> renderers = Map.of();
    private Map<String, EntityRenderer<? extends Player>> playerRenderers = Map.of();
    private final Minecraft minecraft;
    private final ItemRenderer itemRenderer;
    private final EntityModelSet entityModels;
    private final Font font;
    private final ItemInHandRenderer itemInHandRenderer;
    private final Quaternionf cameraOrientation = new Quaternionf();

    public EntityRenderDispatcher(Minecraft minecraft, ItemRenderer itemRenderer, EntityModelSet models, Font font) {
        this.minecraft = minecraft;
        this.itemRenderer = itemRenderer;
        this.entityModels = models;
        this.font = font;
        this.itemInHandRenderer = new ItemInHandRenderer(minecraft, this, itemRenderer);
    }

    /** Builds every registered entity renderer and the two player renderers, as a resource reload does. */
    @Override
    public void m_6213_(ResourceManager manager) {
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, itemRenderer, minecraft.m_91289_(),
                itemInHandRenderer, manager, entityModels, font);
        this.renderers = EntityRenderers.m_174049_(context);
        this.playerRenderers = EntityRenderers.m_174051_(context);
    }

    public Map<String, EntityRenderer<? extends Player>> getSkinMap() {
        return playerRenderers;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        // Every player gets the "default" renderer; Minecraft looks up the player's model name, so
        // slim skins get their own renderer.
        if (entity instanceof AbstractClientPlayer player) {
            EntityRenderer<? extends Player> r = playerRenderers.get("default");
            return (EntityRenderer<? super T>) r;
        }
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /**
     * No method here sets this orientation; Minecraft's dispatcher updates it from the camera each
     * frame.
     */
    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    public ItemInHandRenderer m_234586_() {
        return itemInHandRenderer;
    }
}
