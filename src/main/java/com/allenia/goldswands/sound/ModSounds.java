/*
 * Declares the mod's sound events in one deferred register under the "goldswands" namespace. The
 * events are created and added to Forge's sound event registry only after register has attached
 * that register to the event bus. Each static RegistryObject field then resolves to its registered
 * event.
 */
package com.allenia.goldswands.sound;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModSounds {

    public static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "goldswands");

    /**
     * Each registry name matches the path inside its ResourceLocation, so the event's registry id
     * and its location are the same "goldswands:..." name.
     */
    public static final RegistryObject<SoundEvent> HORN_OF_SUMMONS =
            SOUND_EVENTS.register("item.horn_of_summons",
                    () -> SoundEvent.m_262824_(new ResourceLocation("goldswands",
                            "item.horn_of_summons")));

    public static final RegistryObject<SoundEvent> DRACOSIS_PART1 =
            SOUND_EVENTS.register("entity.dracosis.part1",
                    () -> SoundEvent.m_262824_(new ResourceLocation("goldswands",
                            "entity.dracosis.part1")));

    public static final RegistryObject<SoundEvent> DRACOSIS_PART2 =
            SOUND_EVENTS.register("entity.dracosis.part2",
                    () -> SoundEvent.m_262824_(new ResourceLocation("goldswands",
                            "entity.dracosis.part2")));

    /**
     * Call this while the mod is being constructed; if it runs later, the fields above are never
     * filled and reading them fails.
     */
    public static void register(IEventBus eventBus) {
        SOUND_EVENTS.register(eventBus);
    }
}
