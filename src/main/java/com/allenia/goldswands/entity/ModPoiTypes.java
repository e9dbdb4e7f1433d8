/*
 * Registers two point-of-interest types under the goldswands namespace through a Forge deferred
 * register and exposes matching resource keys for lookups by key. The hermit type covers every
 * state of Blocks.f_50065_, and the sky portal type every state of the mod's sky portal block.
 * Both suppliers run only after register attaches the deferred register and the registry event
 * fires.
 */
package com.allenia.goldswands.entity;

import com.google.common.collect.ImmutableSet;
import com.allenia.goldswands.block.ModBlocks;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModPoiTypes {
    public static final DeferredRegister<PoiType> POI_TYPES =
            DeferredRegister.create(ForgeRegistries.POI_TYPES, "goldswands");

    // Every state of the block counts, one ticket, valid range 1.
    public static final RegistryObject<PoiType> HERMIT = POI_TYPES.register("hermit",
        () -> new PoiType(ImmutableSet.copyOf(Blocks.f_50065_.m_49965_().m_61056_()), 1, 1));
    /**
     * The key is built separately from the registration, so its namespace and path must be kept
     * matching the "hermit" name by hand.
     */
    public static final ResourceKey<PoiType> HERMIT_KEY = ResourceKey.m_135785_(
            Registries.f_256805_, new ResourceLocation("goldswands", "hermit"));

    /** Every state of the sky portal block, with no tickets. */
    public static final RegistryObject<PoiType> SKY_PORTAL = POI_TYPES.register("sky_portal",
        () -> new PoiType(ImmutableSet.copyOf(
                ModBlocks.SKY_PORTAL.get().m_49965_().m_61056_()), 0, 1));
    /**
     * The key is built separately from the registration, so its namespace and path must be kept
     * matching the "sky_portal" name by hand.
     */
    public static final ResourceKey<PoiType> SKY_PORTAL_KEY = ResourceKey.m_135785_(
            Registries.f_256805_, new ResourceLocation("goldswands", "sky_portal"));

    /**
     * Must be called with the mod event bus during setup. Until the registry event fires, HERMIT
     * and SKY_PORTAL hold no value.
     */
    public static void register(IEventBus eventBus) {
        POI_TYPES.register(eventBus);
    }
}
