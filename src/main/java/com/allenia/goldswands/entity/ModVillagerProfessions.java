/*
 * Registers one "hermit" villager profession under the goldswands namespace through a Forge
 * deferred register, which takes effect only once register is called with the mod event bus.
 */
package com.allenia.goldswands.entity;

import com.google.common.collect.ImmutableSet;

import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModVillagerProfessions {
    public static final DeferredRegister<VillagerProfession> VILLAGER_PROFESSIONS = DeferredRegister.create(ForgeRegistries.VILLAGER_PROFESSIONS, "goldswands");
    
    /**
     * Both job-site predicates pass the holder to m_203565_ with ModPoiTypes.HERMIT_KEY, so held
     * and acquirable sites use the same test; the empty sets add no items or blocks.
     */
    public static final RegistryObject<VillagerProfession> HERMIT = VILLAGER_PROFESSIONS.register("hermit", 
        () -> new VillagerProfession(
            "hermit",
            poiTypeHolder -> poiTypeHolder.m_203565_(ModPoiTypes.HERMIT_KEY),
            poiTypeHolder -> poiTypeHolder.m_203565_(ModPoiTypes.HERMIT_KEY),
            ImmutableSet.of(),
            ImmutableSet.of(),
            null));
            
    /**
     * Hooks the deferred register onto the given bus; HERMIT holds no value until that bus's
     * registry event has run.
     */
    public static void register(IEventBus eventBus) {
        VILLAGER_PROFESSIONS.register(eventBus);
    }
}
