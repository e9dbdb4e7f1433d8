/*
 * Handles Forge's missing-mapping event for items in the goldswands namespace and points two
 * retired item ids at current items. Saved stacks that still use the old ids then load as the
 * replacement items.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.MissingMappingsEvent;

/** Re-points removed items to their replacements:
 * eldritch eye -> eldritch fin; heartbloom nectar -> heartbloom thorn. */
@Mod.EventBusSubscriber(modid = "goldswands")
public class RemovedItemRemaps
{
    @SubscribeEvent
    public static void onMissingMappings(MissingMappingsEvent event)
    {
        for (MissingMappingsEvent.Mapping<Item> mapping : event.getMappings(ForgeRegistries.Keys.ITEMS, "goldswands"))
        {
            // The two checks are independent, and any id matching neither name is left without a
            // remap, so it keeps the event's default outcome.
            if (mapping.getKey().m_135815_().equals("eldritch_eye"))
            {
                mapping.remap(ModItems.ELDRITCH_FIN.get());
            }
            if (mapping.getKey().m_135815_().equals("heartbloom_nectar"))
            {
                mapping.remap(ModItems.HEARTBLOOM_THORN.get());
            }
        }
    }
}
