/*
 * Adjusts client model loading and player rendering on the mod event bus. It registers the spear
 * icon model so the flat-icon lookup can find it. When entity layers are added, it reads each
 * player skin renderer's private layer list through a reflected field, drops every ItemInHandLayer
 * and adds a ManaiteSpearInHandLayer built with the context's item-in-hand renderer. The field is
 * found once, when the class is initialised.
 */
package com.allenia.goldswands.client;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.model.ArmedModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.ModelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class SpearModelEvents {

    @SubscribeEvent
    public static void onRegisterAdditional(ModelEvent.RegisterAdditional event) {
        // Only this one icon is registered; another spear item would need its own "item/<id>_icon"
        // here.
        event.register(new ResourceLocation("goldswands", "item/manaite_spear_icon"));
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // Only player skin renderers are changed; other living renderers keep their stock layers.
        for (String skin : event.getSkins()) {
            EntityRenderer<?> renderer = event.getPlayerSkin(skin);
            if (renderer instanceof LivingEntityRenderer<?, ?> livingRenderer) {
                swapItemInHandLayer(livingRenderer, event.getContext().m_234598_());
            }
        }
    }

    /**
     * The type parameters exist only to let the raw renderer and list be cast to types that
     * ManaiteSpearInHandLayer's constructor accepts.
     */
    @SuppressWarnings("unchecked")
    private static <T extends LivingEntity, M extends EntityModel<T> & ArmedModel> void swapItemInHandLayer(
            LivingEntityRenderer<?, ?> renderer, ItemInHandRenderer itemInHandRenderer) {
        List<RenderLayer<T, M>> layers;
        try {
            layers = (List<RenderLayer<T, M>>) LAYERS_FIELD.get(renderer);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not read LivingEntityRenderer#layers", e);
        }
        // instanceof removes ItemInHandLayer and all its subclasses but the mod's tool glow, and does so before the
        // replacement is added.
        layers.removeIf(layer -> layer instanceof ItemInHandLayer && !com.allenia.goldswands.client.renderer.ManaiteToolGlowLayer.class.isInstance(layer));
        LivingEntityRenderer<T, M> typedRenderer = (LivingEntityRenderer<T, M>) renderer;
        typedRenderer.m_115326_(new ManaiteSpearInHandLayer<>(typedRenderer, itemInHandRenderer));
    }

    /**
     * LivingEntityRenderer#layers, located structurally at runtime as the first
     * non-synthetic List-typed field declared on the class rather than by a
     * hardcoded, mapping-dependent field name.
     */
    private static final Field LAYERS_FIELD = findLayersField();

    /**
     * Takes the first non-synthetic field declared exactly as List in getDeclaredFields order and
     * makes it accessible once. Failing to find one throws during class initialisation, which
     * happens before any layer swap can run.
     */
    private static Field findLayersField() {
        for (Field candidate : LivingEntityRenderer.class.getDeclaredFields()) {
            if (candidate.isSynthetic()) continue;
            if (candidate.getType() != List.class) continue;
            candidate.setAccessible(true);
            return candidate;
        }
        throw new IllegalStateException("Could not locate LivingEntityRenderer#layers by structural match");
    }
}
