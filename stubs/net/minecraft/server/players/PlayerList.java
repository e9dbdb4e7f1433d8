// Stand-in for Minecraft's PlayerList: the online players (saved to and loaded from playerdata/<uuid>.dat), operators and ban lists; logging in and out fires Forge's events; respawning makes a new player from the old one (Forge's Clone and PlayerRespawnEvent); messages go to each player.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.Connection;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger(PlayerList.class);
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final Map<UUID, ServerPlayer> playersByUUID = new HashMap<>();
    private final UserBanList bans = new UserBanList(new File("banned-players.json"));
    private final IpBanList ipBans = new IpBanList(new File("banned-ips.json"));
    private final ServerOpList ops = new ServerOpList(new File("ops.json"));
    protected int f_11193_ = 8;

    public PlayerList(MinecraftServer server) { this.server = server; }

    public MinecraftServer m_7873_() { return server; }
    /** Logs a player in: joins the list and its level, then Forge's PlayerLoggedInEvent. */
    public void m_11261_(Connection connection, ServerPlayer player) {
        server.m_129927_().m_11010_(player.m_36316_());
        CompoundTag saved = m_11224_(player);
        if (saved != null && saved.m_128441_("Dimension")) {
            ServerLevel home = server.m_129880_(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(saved.m_128461_("Dimension"))));
            if (home != null) player.m_284127_(home);
        }
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        if (connection != null) new net.minecraft.server.network.ServerGamePacketListenerImpl(server, connection, player);
        ServerLevel level = player.m_284548_();
        level.m_8834_(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }
    /** Logs a player out: Forge's PlayerLoggedOutEvent, then leaves its level and the list. */
    public void m_11286_(ServerPlayer player) {
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        m_6765_(player);
        player.m_284548_().removePlayerImmediately(player);
        players.remove(player);
        playersByUUID.remove(player.m_20148_());
    }
    /**
     * Respawns a player: the old one leaves the list and its level; a new one is made at the respawn point (a point set by force, or at a
     * bed, in its dimension) or else at the overworld's spawn, takes over from the old one (Forge's Clone), joins its level and the list,
     * then Forge's PlayerRespawnEvent.
     */
    public ServerPlayer m_11236_(ServerPlayer old, boolean keepEverything) {
        players.remove(old);
        old.m_284548_().m_143261_(old, net.minecraft.world.entity.Entity.RemovalReason.DISCARDED);
        net.minecraft.core.BlockPos pos = old.m_8961_();
        ServerLevel level = pos == null ? null : server.m_129880_(old.m_8963_());
        boolean atPoint = level != null && (old.m_8964_() || level.m_8055_(pos).m_60734_() instanceof net.minecraft.world.level.block.BedBlock);
        if (!atPoint) level = server.m_129783_();
        ServerPlayer player = new ServerPlayer(server, level, old.m_36316_());
        player.f_8906_ = player.connection = old.f_8906_;
        if (player.f_8906_ != null) player.f_8906_.f_9743_ = player;
        player.m_20234_(old.m_19879_());
        player.m_9015_(old, keepEverything);
        if (atPoint) player.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.1, pos.m_123343_() + 0.5, old.m_8962_(), 0.0F);
        else if (pos != null) player.m_213846_(Component.m_264568_("block.minecraft.spawn.not_valid", "You have no home bed or charged respawn anchor, or it was obstructed"));
        level.m_8834_(player);
        players.add(player);
        playersByUUID.put(player.m_20148_(), player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player, keepEverything));
        return player;
    }
    private File playerFile(ServerPlayer p) { return server.m_129843_(LevelResource.f_78176_).resolve(p.m_20148_() + ".dat").toFile(); }
    /** Reads the player's saved data (playerdata/<uuid>.dat) if there is any; returns it. */
    public CompoundTag m_11224_(ServerPlayer player) {
        File f = playerFile(player);
        if (!f.isFile()) return null;
        try { CompoundTag tag = NbtIo.m_128937_(f); player.m_20258_(tag); return tag; }
        catch (Exception e) { LOGGER.warn("Failed to load player data for {}", player.m_7755_().getString(), e); return null; }
    }
    /** Writes the player's data to playerdata/<uuid>.dat. */
    protected void m_6765_(ServerPlayer player) {
        File f = playerFile(player);
        try { f.getParentFile().mkdirs(); NbtIo.m_128944_(player.m_20240_(new CompoundTag()), f); }
        catch (Exception e) { LOGGER.warn("Failed to save player data for {}", player.m_7755_().getString(), e); }
    }
    public void m_11302_() { for (ServerPlayer p : players) m_6765_(p); }
    public List<ServerPlayer> m_11314_() { return players; }
    public ServerPlayer m_11259_(UUID id) { return playersByUUID.get(id); }
    public ServerPlayer m_11255_(String name) {
        for (ServerPlayer p : players) if (p.m_36316_().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
    public int m_11309_() { return players.size(); }
    public int m_11310_() { return f_11193_; }
    public String[] m_11291_() { return players.stream().map(p -> p.m_36316_().getName()).toArray(String[]::new); }
    public ServerPlayer getPlayer(UUID id) { return m_11259_(id); }
    public List<ServerPlayer> getPlayers() { return m_11314_(); }

    public void m_240416_(Component message, boolean overlay) { m_240502_(message, p -> message, overlay); }
    public void m_240502_(Component message, Function<ServerPlayer, Component> perPlayer, boolean overlay) {
        for (ServerPlayer p : players) { Component c = perPlayer.apply(p); if (c != null) p.m_240418_(c, overlay); }
    }

    public UserBanList m_11295_() { return bans; }
    public IpBanList m_11299_() { return ipBans; }
    public ServerOpList m_11307_() { return ops; }
    public boolean m_11303_(GameProfile p) { return ops.m_11388_(p) != null; }
    public void m_5749_(GameProfile p) {
        ops.m_11381_(new ServerOpListEntry(p, server.m_7022_(), false));
        ServerPlayer sp = m_11259_(p.getId());
        if (sp != null) m_11289_(sp);
    }
    public void m_5750_(GameProfile p) {
        ops.m_11393_(p);
        ServerPlayer sp = m_11259_(p.getId());
        if (sp != null) m_11289_(sp);
    }
    /** Sends a player its permission level and command tree (nothing to send without a client). */
    public void m_11289_(ServerPlayer player) { server.m_129892_().m_82095_(player); }
}
