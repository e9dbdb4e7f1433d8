// Stand-in for Minecraft's BlockEntityRenderDispatcher: keeps the context parts block-entity renderers are built from; drawing is a no-op.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.ItemRenderer;

/**
 * Has no render method, unlike Minecraft, whose dispatcher draws each block entity through its
 * renderer.
 */
public class BlockEntityRenderDispatcher {
    public final Font f_112250_;
    private final EntityModelSet entityModelSet;
    private final ItemRenderer itemRenderer;
    private final EntityRenderDispatcher entityRenderer;

    public BlockEntityRenderDispatcher(Font font, EntityModelSet entityModelSet, ItemRenderer itemRenderer, EntityRenderDispatcher entityRenderer) {
        this.f_112250_ = font;
        this.entityModelSet = entityModelSet;
        this.itemRenderer = itemRenderer;
        this.entityRenderer = entityRenderer;
    }
}
