/*
 * Points a vanilla dragon draw at per-kind textures by changing the render types it asks for.
 * drawAs sets the static renderingKind for the length of one draw. wrap returns a buffer source
 * that reads each requested render type's string form and swaps in the matching texture for the
 * dragon body or eyes. Every other request goes through unchanged. Callers use the two together:
 * the vanilla renderer runs inside drawAs and is given the wrapped source.
 */
package com.allenia.goldswands.client.renderer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;

/** Re-skins the vanilla Ender Dragon model for the dragon bosses by rewriting the textures it asks for (the body and the eyes) to matching textures of our own. */
public final class DragonTextureSwap {

    private DragonTextureSwap() { }

    /** The dragon kind currently being drawn, or null outside a dragon draw. */
    public static String renderingKind = null;

    /** Run a dragon draw with {@link #renderingKind} set for its duration. */
    public static void drawAs(String kind, Runnable draw) {
        // The finally block resets the kind even if the draw throws, so renderingKind is null
        // outside every draw.
        renderingKind = kind;
        try {
            draw.run();
        } finally {
            renderingKind = null;
        }
    }

    /** A buffer source whose dragon body/eyes draw with the given kind's textures; "ender" means draw vanilla untouched. */
    public static MultiBufferSource wrap(MultiBufferSource src, String kind) {
        if ("ender".equals(kind)) return src;
        // The paths come from the kind, so "earth" gives
        // goldswands:textures/entity/dragon/earth_dragon.png and earth_dragon_eyes.png. They are
        // built again on every wrap call.
        ResourceLocation tex = new ResourceLocation("goldswands", "textures/entity/dragon/" + kind + "_dragon.png");
        ResourceLocation eyes = new ResourceLocation("goldswands", "textures/entity/dragon/" + kind + "_dragon_eyes.png");
        return rt -> {
            String s = rt.toString();
            // Matching is a substring test on the render type's toString, so it catches any type
            // whose description names the vanilla dragon texture.
            if (s.contains("enderdragon/dragon_eyes.png")) return src.m_6299_(RenderType.m_110488_(eyes));
            // Decal variants keep a decal type with the new texture, and every other body type
            // becomes m_110458_ with it.
            if (s.contains("enderdragon/dragon.png")) return src.m_6299_(s.contains("entity_decal")
                    ? RenderType.m_110479_(tex) : RenderType.m_110458_(tex));
            return src.m_6299_(rt);
        };
    }
}
