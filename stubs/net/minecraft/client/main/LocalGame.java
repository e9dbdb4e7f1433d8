// Stand-in's own session of the start: the client and its integrated server in one process (levels from the data, one operator logged in, other players logged in by name, each from an address of its own, unless banned); plays a player's input lines (and other players' lines), passes what the server shows the player to the client (HUD, player list, menu screens, container contents, effects, the vehicle it rides, the packets it sent) and draws a frame per tick.
package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.authlib.GameProfile;
import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.biome.MultiNoiseBiomeSource;
import net.minecraft.world.level.biome.TheEndBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.fml.ModLoader;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

public final class LocalGame {
    private static final long SEED = 0L;
    private static ModLoader.Loaded loaded;
    public final ModLoader.Loaded mod;
    public final Minecraft minecraft;
    public final MinecraftServer server;
    public ServerPlayer player;
    /** The other players logged in with {@code login <name>}, by name. */
    private final Map<String, ServerPlayer> others = new LinkedHashMap<>();
    /** The address each name logged in with {@code login} comes from, one of its own. */
    private final Map<String, String> addresses = new LinkedHashMap<>();

    private LocalGame(ModLoader.Loaded mod, Minecraft minecraft, MinecraftServer server, ServerPlayer player) {
        this.mod = mod;
        this.minecraft = minecraft;
        this.server = server;
        this.player = player;
    }

    /** Starts the client and loads the mod (once per process, as the game does), then starts an integrated server in {@code gameDir/saves/world} and logs the player in. */
    public static synchronized LocalGame open(File gameDir) throws Exception {
        GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes("OfflinePlayer:Player".getBytes()), "Player");
        if (loaded == null) {
            net.minecraftforge.fml.loading.FMLPaths.loadAbsolutePaths(gameDir.toPath());
            new Minecraft(gameDir, new User(profile.getName(), profile.getId().toString())).setResourceManager(new ResourceManager.ClassPath("assets"));
            loaded = ModLoader.load(Dist.CLIENT);
        }
        Minecraft mc = Minecraft.m_91087_();
        ModLoader.Loaded mod = loaded;

        RegistryAccess.Frozen registries = new RegistryAccess.ImmutableRegistryAccess();
        File world = new File(gameDir, "saves/world");
        MinecraftServer server = new MinecraftServer(world.toPath(), registries, new net.minecraft.server.players.GameProfileCache(new File(gameDir, "usercache.json")));
        mc.setSingleplayerServer(server);
        ServerLifecycleHooks.handleServerAboutToStart(server);
        levels().forEach((key, biomes) -> server.addLevel(new ServerLevel(server, key, SEED, new File(world, key == Level.f_46428_ ? "data"
                : "dimensions/" + key.m_135782_().m_135827_() + "/" + key.m_135782_().m_135815_() + "/data"),
                new ChunkGenerator(biomes), new RandomState(SEED), new ChunkGeneratorStructureState(SEED))));
        ServerLifecycleHooks.handleServerStarting(server);
        ServerLifecycleHooks.handleServerStarted(server);

        server.m_6846_().m_5749_(profile);
        ServerPlayer sp = new ServerPlayer(server, server.m_129783_(), profile);
        LocalConnection.setClientPlayer(() -> sp);
        server.m_6846_().m_11261_(new Connection(PacketFlow.SERVERBOUND), sp);

        if (mc.f_91080_ != null) mc.m_91152_(null);
        ClientPacketListener listener = new ClientPacketListener(registries);
        listener.addPlayerInfo(new PlayerInfo(profile));
        mc.f_91073_ = new ClientLevel(listener, sp.m_9236_().m_46472_(), registries);
        mc.f_91072_ = new MultiPlayerGameMode(mc);
        mc.f_91072_.m_105279_(sp.f_8941_.m_9290_());
        mc.f_91074_ = new LocalPlayer(mc, mc.f_91073_, listener, profile);
        mc.f_91073_.m_104627_(sp.m_19879_(), mc.f_91074_);
        net.minecraftforge.client.ClientCommandHandler.mergeServerCommands(new net.minecraft.commands.CommandBuildContext(registries));
        LocalGame game = new LocalGame(mod, mc, server, sp);
        game.tick(1);
        return game;
    }

    /** The vanilla levels (the overworld with plains, forest, desert and ocean in bands), then every data/<namespace>/dimension/<name>.json, each with the one biome its generator names (terrain is not generated). */
    private static Map<ResourceKey<Level>, BiomeSource> levels() {
        Map<ResourceKey<Level>, BiomeSource> out = new LinkedHashMap<>();
        out.put(Level.f_46428_, new MultiNoiseBiomeSource(List.of(Biomes.holder(Biomes.f_48202_), Biomes.holder(Biomes.f_48205_),
                Biomes.holder(Biomes.f_48203_), Biomes.holder(Biomes.f_48174_))));
        out.put(Level.f_46429_, new MultiNoiseBiomeSource(List.of(Biomes.holder(Biomes.f_48209_))));
        out.put(Level.f_46430_, new TheEndBiomeSource());
        ResourceManager.listJson("data", "dimension").forEach((id, json) -> {
            JsonObject generator = json.getAsJsonObject().getAsJsonObject("generator");
            JsonElement biome = generator.has("biome_source") ? generator.getAsJsonObject("biome_source").get("biome")
                    : generator.has("settings") && generator.get("settings").isJsonObject() ? generator.getAsJsonObject("settings").get("biome") : null;
            List<Holder<Biome>> biomes = biome == null ? List.of()
                    : List.of(Biomes.holder(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(biome.getAsString()))));
            out.put(ResourceKey.m_135785_(Registries.f_256858_, id), biomes.size() == 1 ? new FixedBiomeSource(biomes.get(0)) : new MultiNoiseBiomeSource(biomes));
        });
        return out;
    }

    /** Plays one input line: a command, or one of the hands' words. */
    public void play(String line) {
        String[] w = line.split("\\s+");
        InteractionHand hand = InteractionHand.MAIN_HAND;
        switch (line.startsWith("/") ? "/" : w[0]) {
            case "/" -> { if (!net.minecraftforge.client.ClientCommandHandler.runCommand(line.substring(1))) server.m_129892_().m_230957_(player.m_20203_(), line); }
            case "give" -> { if (!give(player, line.substring(4))) return; }
            case "respawn" -> {
                // The death screen's Respawn button: the server's player list replaces the dead player; the client gets its new player.
                if (!player.m_21224_()) { System.out.println("[start] the player is not dead"); return; }
                ServerPlayer respawned = player = server.m_6846_().m_11236_(player, false);
                LocalConnection.setClientPlayer(() -> respawned);
                clientLevel();
            }
            case "use" -> {
                // The client's use, as MultiPlayerGameMode's: Forge's RightClickItem, then the item's use unless it was canceled.
                if (net.minecraftforge.common.ForgeHooks.onItemRightClick(minecraft.f_91074_, hand) == null)
                    minecraft.f_91074_.m_21120_(hand).m_41682_(minecraft.f_91073_, minecraft.f_91074_, hand);
                player.f_8941_.m_6261_(player, player.m_9236_(), player.m_21120_(hand), hand);
            }
            case "useon" -> {
                BlockHitResult hit = clicked(w);
                if (hit == null) return;
                player.f_8941_.m_7179_(player, player.m_9236_(), player.m_21120_(hand), hand, hit);
            }
            case "attack" -> {
                Entity target = target(w.length > 1 ? w[1] : "");
                if (target == null) return;
                player.m_5706_(target);
            }
            case "key" -> {
                KeyMapping key = null;
                for (KeyMapping k : minecraft.f_91066_.f_92059_) if (w.length > 1 && k.m_90860_().equals(w[1])) key = k;
                if (key == null) { System.out.println("[start] no such key mapping"); return; }
                if (key.getKey().m_84873_() == -1) { System.out.println("[start] " + key.m_90860_() + " is not bound to a key"); return; }
                KeyMapping.m_90837_(key.getKey(), true);
                KeyMapping.m_90835_(key.getKey());
                tick(1);
                KeyMapping.m_90837_(key.getKey(), false);
            }
            case "tick" -> tick(w.length > 1 ? Integer.parseInt(w[1]) : 1);
            case "inventory", "tab", "click", "clickat", "button", "type", "close", "curios", "mouse", "hud", "jei" -> { if (!ScreenInput.play(this, w, line)) return; }
            default -> { if (!hands(player, w, line)) { System.out.println("[start] unknown input: " + line); return; } }
        }
        tick(1);
    }

    /** The spot `useon <x> <y> <z> [face] [u v]` clicks: on the named face (up when left out), u across it and v up it as seen facing it (on the top and bottom faces along x and z), 0-1, its middle when left out; null (and why) for an unknown face. */
    private static BlockHitResult clicked(String[] w) {
        BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
        Direction face = w.length > 4 ? Direction.m_122402_(w[4]) : Direction.UP;
        if (face == null) { System.out.println("[start] no such face: " + w[4]); return null; }
        double u = w.length > 6 ? Double.parseDouble(w[5]) : 0.5, v = w.length > 6 ? Double.parseDouble(w[6]) : 0.5;
        Vec3 spot = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
        if (face.m_122434_() == Direction.Axis.Y) spot = spot.m_82520_(u - 0.5, 0, v - 0.5);
        else { Direction across = face.m_122428_(); spot = spot.m_82520_(across.m_122429_() * (u - 0.5), v - 0.5, across.m_122431_() * (u - 0.5)); }
        return new BlockHitResult(spot, face, pos, false);
    }

    /** Gives the player the item as the game's item argument reads it (an id, then {nbt} if given), then the count; false (and why) when it does not read. */
    private static boolean give(ServerPlayer who, String args) {
        com.mojang.brigadier.StringReader r = new com.mojang.brigadier.StringReader(args.trim());
        ItemStack stack;
        try {
            var item = net.minecraft.commands.arguments.item.ItemArgument.item(null).parse(r);
            r.skipWhitespace();
            stack = item.m_120980_(r.canRead() ? r.readInt() : 1, true);
        } catch (com.mojang.brigadier.exceptions.CommandSyntaxException e) { System.out.println("[start] " + e.getMessage()); return false; }
        who.m_150109_().m_36054_(stack);
        return true;
    }

    /** The other hands' words, played as the given player: through the client (the game's player only) and the server's handling of what the client sends. False for an unknown word. */
    private boolean hands(ServerPlayer who, String[] w, String line) {
        LocalPlayer local = who == player ? minecraft.f_91074_ : null;
        switch (w[0]) {
            case "slot" -> {
                int slot = Integer.parseInt(w[1]);
                if (local != null) local.m_150109_().f_35977_ = slot;
                who.f_8906_.handleSetCarriedItem(slot);
            }
            case "swap" -> who.f_8906_.handleSwapHands();
            case "look" -> {
                if (local != null) { local.m_146922_(Float.parseFloat(w[1])); local.m_146926_(Math.max(-90.0F, Math.min(90.0F, Float.parseFloat(w[2])))); }
                who.f_8906_.handleMovePlayerRot(Float.parseFloat(w[1]), Float.parseFloat(w[2]));
            }
            case "sneak" -> {
                if (local != null) { local.f_108618_.f_108573_ = w[1].equals("on"); local.m_20260_(w[1].equals("on")); local.m_20124_(w[1].equals("on") ? Pose.CROUCHING : Pose.STANDING); }
                who.f_8906_.handleShiftKey(w[1].equals("on"));
            }
            case "stopuse" -> {
                if (local != null) local.m_5810_();
                who.f_8906_.handleReleaseUseItem();
            }
            case "useentity" -> {
                Entity target = target(who, w.length > 1 ? w[1] : "");
                if (target == null) return true;
                if (!who.f_8906_.handleInteract(target, InteractionHand.MAIN_HAND).m_19077_()) who.f_8906_.handleInteract(target, InteractionHand.OFF_HAND);
            }
            case "hit", "break" -> {
                BlockPos pos = new BlockPos(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                // The client's start of destroying fires LeftClickBlock on its side; the server hears START (and STOP once the block's destroy time has passed).
                if (local != null) net.minecraftforge.common.ForgeHooks.onLeftClickBlock(local, pos, Direction.UP, PlayerInteractEvent.LeftClickBlock.Action.START);
                who.f_8941_.handleBlockBreakAction(pos, PlayerInteractEvent.LeftClickBlock.Action.START, Direction.UP);
                if (w[0].equals("hit") || who.m_9236_().m_8055_(pos).m_60795_()) return true;
                float progress = who.m_9236_().m_8055_(pos).m_60625_(who, who.m_9236_(), pos);
                if (progress <= 0.0F) {
                    System.out.println("[start] the block does not give way");
                    who.f_8941_.handleBlockBreakAction(pos, PlayerInteractEvent.LeftClickBlock.Action.ABORT, Direction.UP);
                    return true;
                }
                tick((int) Math.ceil(1.0F / progress));
                who.f_8941_.handleBlockBreakAction(pos, PlayerInteractEvent.LeftClickBlock.Action.STOP, Direction.UP);
            }
            case "drop" -> who.f_8906_.handleDropItem(false);
            case "chat" -> who.f_8906_.handleChat(line.substring(line.indexOf(' ') + 1));
            case "leftclick", "hold", "release", "bind", "login", "as", "logout" -> { if (local == null) return false; return clientHands(w, line); }
            default -> { return false; }
        }
        return true;
    }

    /** The words only the game's own player has: left-click in the air, keys, and the other players. */
    private boolean clientHands(String[] w, String line) {
        switch (w[0]) {
            case "leftclick" -> net.minecraftforge.common.ForgeHooks.onEmptyLeftClick(minecraft.f_91074_);
            case "hold", "release", "bind" -> {
                KeyMapping key = null;
                for (KeyMapping k : minecraft.f_91066_.f_92059_) if (w.length > 1 && k.m_90860_().equals(w[1])) key = k;
                if (key == null) { System.out.println("[start] no such key mapping"); return true; }
                if (w[0].equals("bind")) {
                    InputConstants.Key to = w.length > 2 ? InputConstants.keyByName(w[2]) : null;
                    if (to == null) { System.out.println("[start] no such key"); return true; }
                    minecraft.f_91066_.m_92159_(key, to);
                    return true;
                }
                if (key.getKey().m_84873_() == -1) { System.out.println("[start] " + key.m_90860_() + " is not bound to a key"); return true; }
                KeyMapping.m_90837_(key.getKey(), w[0].equals("hold"));
                if (w[0].equals("hold")) KeyMapping.m_90835_(key.getKey());
            }
            case "login" -> {
                if (w.length < 2 || server.m_6846_().m_11255_(w[1]) != null) { System.out.println("[start] give a name not online"); return true; }
                GameProfile profile = new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + w[1]).getBytes(java.nio.charset.StandardCharsets.UTF_8)), w[1]);
                Connection connection = new Connection(PacketFlow.SERVERBOUND);
                connection.address = addresses.computeIfAbsent(w[1], n -> "127.0.0." + (2 + addresses.size()));
                // The server refuses a banned name or address, as the game's login does.
                if (server.m_6846_().m_11295_().m_11406_(profile) || server.m_6846_().m_11299_().m_11041_(connection.address)) {
                    System.out.println("[" + w[1] + "] You are banned from this server."); return true; }
                ServerPlayer other = new ServerPlayer(server, server.m_129783_(), profile);
                server.m_6846_().m_11261_(connection, other);
                others.put(w[1], other);
            }
            case "as", "logout" -> {
                ServerPlayer other = w.length > 1 ? others.get(w[1]) : null;
                if (other == null) { System.out.println("[start] no such player logged in from here"); return true; }
                if (w[0].equals("logout")) { show(); server.m_6846_().m_11286_(other); others.remove(w[1]); return true; }
                String said = line.replaceFirst("^as\\s+\\S+\\s*", "");
                String[] v = said.split("\\s+");
                if (said.startsWith("/")) server.m_129892_().m_230957_(other.m_20203_(), said);
                else if (v[0].equals("attack")) { Entity t = target(other, v.length > 1 ? v[1] : ""); if (t != null) other.m_5706_(t); }
                else if (v[0].equals("use")) other.f_8941_.m_6261_(other, other.m_9236_(), other.m_21120_(InteractionHand.MAIN_HAND), InteractionHand.MAIN_HAND);
                else if (v[0].equals("useon") && v.length > 3) { BlockHitResult hit = clicked(v);
                    if (hit != null) other.f_8941_.m_7179_(other, other.m_9236_(), other.m_21205_(), InteractionHand.MAIN_HAND, hit); }
                else if (v[0].equals("give")) give(other, said.substring(4));
                // The client's container-click and container-close packets, handled on that player's open server menu.
                else if (v[0].equals("click") && v.length > 1) other.f_8906_.handleContainerClick(other.f_36096_.f_38840_, Integer.parseInt(v[1]),
                        v.length > 2 && v[2].matches("\\d") ? Integer.parseInt(v[2]) : 0, said.endsWith(" shift") ? ClickType.QUICK_MOVE : ClickType.PICKUP);
                else if (v[0].equals("close")) other.f_8906_.handleContainerClose();
                else if (!hands(other, v, said)) System.out.println("[start] " + w[1] + " cannot do that from here: " + said);
            }
            default -> { return false; }
        }
        return true;
    }

    /** An entity of the player's level by numeric id, a logged-in player by name, or the nearest one whose type id (e.g. minecraft:zombie) matches; null (and why) when there is none. */
    private Entity target(String what) { return target(player, what); }
    private Entity target(ServerPlayer player, String what) {
        boolean id = what.matches("\\d+");
        ServerPlayer named = id ? null : server.m_6846_().m_11255_(what);
        ResourceLocation type = id || named != null ? null : ResourceLocation.m_135820_(what);
        if (!id && named == null && type == null) { System.out.println("[start] not an entity id, type or player name: " + what); return null; }
        Entity best = null;
        for (Entity e : player.m_9236_().getAllEntities()) {
            if (e == player) continue;
            boolean match = id ? e.m_19879_() == Integer.parseInt(what) : named != null ? e == named
                    : type.equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()));
            if (match && (best == null || e.m_20280_(player) < best.m_20280_(player))) best = e;
        }
        if (best == null) System.out.println("[start] no such entity");
        return best;
    }

    /** Advances n ticks: the server, what it sent the player, then the client. */
    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            server.m_5705_(() -> true);
            if (minecraft.f_91073_.m_46472_() != player.m_9236_().m_46472_()) clientLevel();
            show();
            playerInfos();
            minecraft.f_91073_.m_104637_(player.m_9236_().m_46467_());
            minecraft.f_91073_.m_104752_(player.m_9236_().m_46468_());
            if (minecraft.f_91072_.m_105295_() != player.f_8941_.m_9290_()) minecraft.f_91072_.m_105279_(player.f_8941_.m_9290_());
            syncInventory();
            minecraft.f_91074_.copyEffects(player);
            vehicle();
            ScreenInput.syncMenu(this);
            minecraft.m_91398_();
            minecraft.f_91063_.m_109093_(1.0F, 0L, true);
        }
    }

    /** What the game's respawn packet does on the client: a new client level on a change of dimension, and a new local player where the server's player is. */
    private void clientLevel() {
        ClientPacketListener listener = minecraft.m_91403_();
        if (minecraft.f_91073_.m_46472_() != player.m_9236_().m_46472_()) minecraft.f_91073_ = new ClientLevel(listener, player.m_9236_().m_46472_(), server.m_206579_());
        minecraft.f_91074_ = new LocalPlayer(minecraft, minecraft.f_91073_, listener, player.m_36316_());
        minecraft.f_91074_.m_7678_(player.m_20185_(), player.m_20186_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
        minecraft.f_91073_.m_104627_(player.m_19879_(), minecraft.f_91074_);
    }

    /** Shows what the server sent the player on the client's HUD (the client's screens print themselves). */
    private void show() {
        others.forEach((name, other) -> other.drainMessages().forEach(m -> System.out.println("[" + name + "] " + m.text().getString())));
        // A player the server disconnected (a ban) sees why and is gone from here.
        for (var it = others.entrySet().iterator(); it.hasNext(); ) {
            var e = it.next();
            Connection c = e.getValue().f_8906_.f_9742_;
            if (c.m_129536_()) continue;
            System.out.println("[" + e.getKey() + "] " + c.disconnectedReason().getString());
            it.remove();
        }
        for (ServerPlayer.Message m : player.drainMessages()) {
            switch (m.kind()) {
                case "chat" -> minecraft.f_91065_.m_93076_().m_93785_(m.text());
                case "actionbar" -> minecraft.f_91065_.m_93063_(m.text(), false);
                case "title" -> minecraft.f_91065_.m_168714_(m.text());
                case "subtitle" -> minecraft.f_91065_.m_168711_(m.text());
                case "screen" -> ScreenInput.openScreen(this, (ServerPlayer.OpenScreen) m.packet(), m.text());
                case "close" -> ScreenInput.closeScreen(this);
                case "offers" -> ScreenInput.merchantOffers(this, (ServerPlayer.MerchantOffersPacket) m.packet());
                default -> System.out.println("[menu] " + m.text().getString() + " (" + player.f_36096_.getClass().getSimpleName() + ")");
            }
        }
        for (net.minecraft.network.protocol.Packet<?> packet : player.f_8906_.f_9742_.drainSent()) handle(packet);
    }

    /** The client's listener handles a packet the server sent the player. */
    @SuppressWarnings("unchecked")
    private <T extends net.minecraft.network.PacketListener> void handle(net.minecraft.network.protocol.Packet<T> packet) { packet.m_5797_((T) minecraft.m_91403_()); }

    /** The client's player list follows the server's, as the game's player-info update and remove packets keep it. */
    private void playerInfos() {
        ClientPacketListener listener = minecraft.m_91403_();
        listener.m_105142_().removeIf(info -> server.m_6846_().m_11259_(info.m_105312_().getId()) == null);
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (listener.m_104949_(p.m_20148_()) == null) listener.addPlayerInfo(new PlayerInfo(p.m_36316_()));
    }

    /** What the game's add-entity and set-passengers packets give the client: a copy of the vehicle the server's player rides, with the client's player on it; when the player gets off, the copy goes. */
    private void vehicle() {
        LocalPlayer local = minecraft.f_91074_;
        Entity vehicle = player.m_20202_(), copy = local.m_20202_();
        if (copy != null && (vehicle == null || copy.m_19879_() != vehicle.m_19879_())) {
            local.m_8127_();
            copy.m_146870_();
        }
        if (vehicle == null || local.m_20159_() || (copy = vehicle.m_6095_().m_20615_(minecraft.f_91073_)) == null) return;
        copy.m_20258_(vehicle.m_20240_(new net.minecraft.nbt.CompoundTag()));
        minecraft.f_91073_.m_104627_(vehicle.m_19879_(), copy);
        local.m_20329_(copy);
    }

    /** The server's inventory contents and selected slot, copied to the client's player as the game's container sync does. */
    private void syncInventory() {
        var from = player.m_150109_();
        var to = minecraft.f_91074_.m_150109_();
        for (int i = 0; i < from.m_6643_(); i++) to.m_6836_(i, from.m_8020_(i).m_41777_());
        to.f_35977_ = from.f_35977_;
    }

    /** Logs the player out, saves and stops the server. */
    public void close() {
        others.values().forEach(server.m_6846_()::m_11286_);
        server.m_6846_().m_11286_(player);
        server.m_129885_(true, true, true);
        ServerLifecycleHooks.handleServerStopping(server);
        server.m_7570_(false);
        ServerLifecycleHooks.handleServerStopped(server);
    }
}
