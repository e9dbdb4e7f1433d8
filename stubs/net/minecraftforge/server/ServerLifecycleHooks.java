// Stand-in for Forge's ServerLifecycleHooks: holds the running server, applies the forge:add_features biome modifiers of data/<namespace>/forge/biome_modifier as it is about to start, and posts the server lifecycle events as the server starts and stops (Forge's own trade tables are rebuilt as the server is about to start).
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.server.ServerAboutToStartEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    public static void handleServerAboutToStart(MinecraftServer server) {
        currentServer = server;
        applyBiomeModifiers(server);
        ServerAboutToStartEvent event = new ServerAboutToStartEvent(server);
        net.minecraftforge.common.VillagerTradingManager.loadTrades(event);
        MinecraftForge.EVENT_BUS.post(event);
    }

    /** Adds each add_features modifier's placed features to its biomes (one id, a list, or a "#tag") beside the features they have (steps not kept); one already there, from an earlier start in this process, is not added twice. */
    private static void applyBiomeModifiers(MinecraftServer server) {
        net.minecraft.core.Registry<net.minecraft.world.level.biome.Biome> biomes = server.m_206579_().m_175515_(net.minecraft.core.registries.Registries.f_256952_);
        net.minecraft.core.Registry<net.minecraft.world.level.levelgen.placement.PlacedFeature> placed = server.m_206579_().m_175515_(net.minecraft.core.registries.Registries.f_256988_);
        java.util.Map<net.minecraft.resources.ResourceLocation, java.util.List<net.minecraft.world.level.levelgen.placement.PlacedFeature>> added = new java.util.HashMap<>();
        net.minecraft.server.packs.resources.ResourceManager.listJson("data", "forge/biome_modifier").forEach((id, json) -> {
            com.google.gson.JsonObject o = json.getAsJsonObject();
            if (!"forge:add_features".equals(o.get("type").getAsString())) return;
            java.util.List<net.minecraft.world.level.levelgen.placement.PlacedFeature> features = new java.util.ArrayList<>();
            for (net.minecraft.resources.ResourceLocation f : ids(o.get("features"), placed)) if (placed.m_7745_(f) != null) features.add(placed.m_7745_(f));
            for (net.minecraft.resources.ResourceLocation b : ids(o.get("biomes"), biomes)) added.computeIfAbsent(b, k -> new java.util.ArrayList<>()).addAll(features);
        });
        added.forEach((b, features) -> {
            net.minecraft.world.level.biome.Biome biome = biomes.m_7745_(b);
            if (biome != null) for (net.minecraft.world.level.levelgen.placement.PlacedFeature f : features)
                if (!biome.m_47536_().m_186658_(f)) biome.m_47536_().features().add(f);
        });
    }

    private static <T> java.util.List<net.minecraft.resources.ResourceLocation> ids(com.google.gson.JsonElement e, net.minecraft.core.Registry<T> registry) {
        java.util.List<net.minecraft.resources.ResourceLocation> out = new java.util.ArrayList<>();
        if (e.isJsonArray()) { e.getAsJsonArray().forEach(x -> out.add(new net.minecraft.resources.ResourceLocation(x.getAsString()))); return out; }
        String s = e.getAsString();
        if (!s.startsWith("#")) { out.add(new net.minecraft.resources.ResourceLocation(s)); return out; }
        registry.m_203431_(net.minecraft.tags.TagKey.m_203882_(registry.m_123023_(), new net.minecraft.resources.ResourceLocation(s.substring(1))))
                .ifPresent(set -> set.forEach(h -> out.add(registry.m_7981_(h.m_203334_()))));
        return out;
    }

    public static void handleServerStarting(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStartingEvent(server)); }

    public static void handleServerStarted(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server)); }

    public static void handleServerStopping(MinecraftServer server) { MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server)); }

    public static void handleServerStopped(MinecraftServer server) {
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(server));
        currentServer = null;
    }
}
