/*
 * Keeps two season flags, Holiday and New Year, in world saved data, and mirrors them into static
 * fields that the event classes read every tick. `setHoliday` and `setNewYears` change the saved
 * value and the mirror together, run the matching cleanup and broadcast a sync packet. The packet
 * also carries the ids of the biomes gathered at server start. On server start the mirrors are
 * loaded from the save, and on stop they are reset to their defaults. Client copies are set from
 * the packet elsewhere, and `holidayAppliesIn` and `snowBiome` pick whichever copy fits the side.
 */
package com.allenia.goldswands.season;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SeasonSyncPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * The seasons, as saved data: two independent flags.
 * <ul>
 *   <li><b>Holiday</b> — see {@link HolidayEvents}.</li>
 *   <li><b>New Year</b> — see {@link NewYearEvents}.</li>
 * </ul>
 * The server keeps in-memory copies of both flags and syncs them to clients.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class SeasonState extends SavedData {

    /**
     * Name under which the data is stored in the world save; changing it orphans existing saved
     * flags.
     */
    private static final String ID = "goldswands_seasons";

    /**
     * Saved values; the static mirrors below are what the rest of the mod reads.
     */
    private boolean holiday;
    private boolean newYears;

    // Server-side copies of the saved flags.
    private static volatile boolean serverHoliday = false;
    /**
     * Volatile because the flags are written on the server thread and may be read from others.
     */
    private static volatile boolean serverNewYears = false;
    // Biomes the overworld generator can produce, filled when the server starts.
    private static volatile Set<Biome> serverSnowBiomes = Set.of();

    /** Ids of the same biomes, as sent to clients in the season packet. */
    private static volatile List<ResourceLocation> serverSnowBiomeIds = List.of();

    // Client-side copies, set from the season packet.
    public static volatile boolean clientHoliday = false;
    /**
     * Both client copies start false until the first season packet arrives.
     */
    public static volatile boolean clientNewYears = false;

    private SeasonState() {
    }

    private static SeasonState get(MinecraftServer server) {
        // Loads the stored data with `load`, or creates an empty instance with both flags false
        // when none exists yet.
        return server.m_129783_().m_8895_().m_164861_(
                SeasonState::load, SeasonState::new, ID);
    }

    public static boolean holiday() {
        return serverHoliday;
    }

    public static boolean newYears() {
        return serverNewYears;
    }

    /**
     * Whether the holiday is on for this level: uses the client or server flag
     * depending on the side, and never applies in the End.
     */
    public static boolean holidayAppliesIn(Level level) {
        // On an integrated server the client and server copies can differ briefly until the packet
        // arrives, so the level's side picks which one to trust.
        boolean on = level.m_5776_() ? clientHoliday : serverHoliday;
        return on && level.m_46472_() != Level.f_46430_;
    }

    /** Whether the holiday is on and the biome is one of its snow biomes, on either side. */
    public static boolean snowBiome(Biome biome) {
        // The server set is identity-based, so the check matches only the exact Biome instances
        // collected at server start.
        return (serverHoliday && serverSnowBiomes.contains(biome))
                || (clientHoliday && clientSnowBiomes.contains(biome));
    }

    /** Snow biomes as synced from the server. */
    public static volatile Set<Biome> clientSnowBiomes = Set.of();

    /** Whether New Year is on, on either side. */
    public static boolean newYearsAnywhere() {
        return serverNewYears || clientNewYears;
    }

    /** Sets the holiday flag and syncs it; returns {@code false} without doing
     * anything when the flag already has that value. */
    public static boolean setHoliday(MinecraftServer server, boolean on) {
        SeasonState data = get(server);
        // Returning early also skips the sync and the cleanup, so repeated calls with the same
        // value do nothing.
        if (data.holiday == on) {
            return false;
        }
        data.holiday = on;
        // Marks the data dirty so the new flag is written with the world.
        data.m_77762_();
        serverHoliday = on;
        if (!on) {
            // Flagged online players lose the spirit right away rather than on their next
            // once-a-second check.
            HolidayEvents.endFor(server);
        }
        syncAll(server);
        return true;
    }

    /** Sets the New Year flag and syncs it; returns {@code false} without doing
     * anything when the flag already has that value. */
    public static boolean setNewYears(MinecraftServer server, boolean on) {
        SeasonState data = get(server);
        if (data.newYears == on) {
            return false;
        }
        data.newYears = on;
        data.m_77762_();
        serverNewYears = on;
        // Running shows are stopped whichever way the flag changes.
        NewYearEvents.reset();
        syncAll(server);
        return true;
    }

    /** Sends both flags and the snow biome ids to every player. */
    public static void syncAll(MinecraftServer server) {
        // Goes to every connected player; players who log in later get the packet from `onLogin`.
        ModNetwork.CHANNEL.send(PacketDistributor.ALL.noArg(), packet());
    }

    private static SeasonSyncPacket packet() {
        return new SeasonSyncPacket(serverHoliday, serverNewYears, serverSnowBiomeIds);
    }

    @SubscribeEvent
    public static void onServerStarted(net.minecraftforge.event.server.ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        SeasonState data = get(server);
        Set<Biome> biomes = Collections.newSetFromMap(new IdentityHashMap<>());
        List<ResourceLocation> ids = new ArrayList<>();
        // Every biome holder the generator's biome source can produce is collected, the instances
        // into an identity set and the ids for the packet.
        for (Holder<Biome> holder : server.m_129783_().m_7726_().m_8481_().m_62218_().m_207840_()) {
            biomes.add(holder.m_203334_());
            // Only holders with a key contribute an id, so the id list can be shorter than the
            // biome set.
            holder.m_203543_().ifPresent(key -> ids.add(key.m_135782_()));
        }
        serverSnowBiomes = biomes;
        serverSnowBiomeIds = List.copyOf(ids);
        // The mirrors start false and are set from the save only here, so the flags read false
        // before the server has started.
        serverHoliday = data.holiday;
        serverNewYears = data.newYears;
    }

    @SubscribeEvent
    public static void onServerStopped(net.minecraftforge.event.server.ServerStoppedEvent event) {
        // Clears every server mirror so a later world in the same process does not see this
        // world's seasons.
        serverHoliday = false;
        serverNewYears = false;
        serverSnowBiomes = Set.of();
        serverSnowBiomeIds = List.of();
    }

    @SubscribeEvent
    public static void onLogin(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) {
            // A joining player gets the current flags and biome ids only, not a broadcast to
            // everyone.
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> p), packet());
        }
    }

    private static SeasonState load(CompoundTag tag) {
        SeasonState s = new SeasonState();
        // Reads back the two keys written by the save method below.
        s.holiday = tag.m_128471_("Holiday");
        s.newYears = tag.m_128471_("NewYears");
        return s;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Writes both flags under the same keys that `load` reads.
        tag.m_128379_("Holiday", holiday);
        tag.m_128379_("NewYears", newYears);
        return tag;
    }
}
