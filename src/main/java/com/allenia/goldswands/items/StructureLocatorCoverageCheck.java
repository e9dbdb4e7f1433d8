/*
 * At server start, collects the structure ids named in StructureLocatorEntries.all(), then walks
 * the server's registered structure ids and logs one warning for each goldswands id that is
 * neither listed nor in EXCLUDED. It only logs, so startup carries on either way.
 */
package com.allenia.goldswands.items;

import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Startup check that every structure registered to the {@code goldswands}
 * namespace has a {@link StructureLocatorEntries} row. A warning is logged at
 * server start for each structure that is missing one.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class StructureLocatorCoverageCheck {
    private static final Logger LOGGER = LogUtils.getLogger();

    /** Structures that deliberately have no locator entry. */
    private static final Set<ResourceLocation> EXCLUDED = Set.of(
            new ResourceLocation("goldswands", "hellish_alter")
    );

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        // Calling all() here builds and caches the index if nothing has asked for it yet.
        Set<ResourceLocation> listed = new HashSet<>();
        for (StructureLocatorEntries.Entry entry : StructureLocatorEntries.all()) {
            listed.add(entry.structure());
        }

        // Ids outside the goldswands namespace are never reported, so a vanilla structure missing
        // from the index passes silently.
        event.getServer().m_206579_()
                .m_175515_(Registries.f_256944_)
                .m_6566_().stream()
                .filter(id -> id.m_135827_().equals("goldswands"))
                .filter(id -> !listed.contains(id) && !EXCLUDED.contains(id))
                .forEach(id -> LOGGER.warn(
                        "[StructureLocator] {} is not in StructureLocatorEntries - every goldswands structure belongs in the Structure Locator",
                        id));
    }
}
