// Stand-in for Minecraft's ServerPlayer: a player on the server with its connection, game mode, permission level, advancements, statistics and respawn point; its player update sends the client its experience whenever that has changed (and after a change of level); dying tells the server the death message, a respawned player takes over what survives death from the old one (Forge's Clone event); the messages, action-bar texts, titles and menu screens opened and closed and merchant offers it is sent are kept for the start to show.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.stats.ServerStatsCounter;
import net.minecraft.stats.Stat;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.portal.PortalInfo;
import net.minecraftforge.common.util.ITeleporter;
import net.minecraftforge.event.entity.EntityTravelToDimensionEvent;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class ServerPlayer extends Player implements CommandSource {
    public final MinecraftServer f_8924_;
    public final MinecraftServer server;
    public final ServerPlayerGameMode f_8941_;
    public ServerGamePacketListenerImpl f_8906_;
    public ServerGamePacketListenerImpl connection;
    private static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private PlayerAdvancements advancements;
    private ServerStatsCounter stats = new ServerStatsCounter();
    private final List<Message> messages = new ArrayList<>();
    private ResourceKey<Level> respawnDimension = OVERWORLD;
    private BlockPos respawnPosition;
    private float respawnAngle;
    private boolean respawnForced, disconnected;
    private int containerCounter;
    /** The experience last sent to the client (level, total, progress); -1 sends it on the next player update. */
    private int sentLevel = -1, sentTotal = -1;
    private float sentProgress = -1.0F;

    /** What the player was shown: chat, action bar, title or subtitle, or a menu's screen opened (with its packet) or closed. */
    public record Message(String kind, Component text, Object packet) {
        public Message(String kind, Component text) { this(kind, text, null); }
    }
    /** The open-screen packet the client gets: window id, menu type and the extra data written for it (Forge). */
    public record OpenScreen(int containerId, net.minecraft.world.inventory.MenuType<?> type, net.minecraft.network.FriendlyByteBuf extraData) {}
    /** The merchant-offers packet the client gets: window id, a copy of the offers, the trader's level and XP. */
    public record MerchantOffersPacket(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level, int xp) {}

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, level.m_220360_(), level.m_220361_(), profile);
        this.f_8924_ = this.server = server;
        this.f_8941_ = new ServerPlayerGameMode(this);
        this.advancements = new PlayerAdvancements(this);
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }
    public ServerLevel serverLevel() { return m_284548_(); }
    public void m_284127_(ServerLevel level) { setLevel(level); }
    public PlayerAdvancements m_8960_() { return advancements; }
    public ServerStatsCounter m_8951_() { return stats; }
    public void m_6278_(Stat<?> stat, int n) { stats.m_13023_(this, stat, n); }
    public void m_7166_(Stat<?> stat) { stats.m_6085_(this, stat, 0); }
    public boolean m_9232_() { return disconnected; }
    /** The player update a connected client drives (run by the connection tick). */
    public void m_9240_() {
        super.m_8119_();
        if (f_36078_ != sentLevel || f_36079_ != sentTotal || f_36080_ != sentProgress) {
            sentLevel = f_36078_; sentTotal = f_36079_; sentProgress = f_36080_;
            f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundSetExperiencePacket(f_36080_, f_36079_, f_36078_));
        }
    }
    /** Server-side per-tick work; the full player update is m_9240_. */
    @Override public void m_8119_() {}
    public void m_9230_() { disconnected = true; }
    public String m_9239_() { return f_8906_ == null ? "local" : f_8906_.f_9742_.address; }

    public boolean m_143403_(GameType mode) { return f_8941_.m_143473_(mode); }
    @Override public boolean m_7500_() { return f_8941_.m_9290_() == GameType.CREATIVE; }
    @Override public boolean m_5833_() { return f_8941_.m_9290_() == GameType.SPECTATOR; }
    /** Permission level from the server (operators). */
    public int m_8088_() { return f_8924_.m_129944_(m_36316_()); }
    @Override public boolean m_20310_(int level) { return m_8088_() >= level; }

    public ResourceKey<Level> m_8963_() { return respawnDimension; }
    public BlockPos m_8961_() { return respawnPosition; }
    public float m_8962_() { return respawnAngle; }
    public boolean m_8964_() { return respawnForced; }
    public void m_9158_(ResourceKey<Level> dim, BlockPos pos, float angle, boolean forced, boolean sendMessage) {
        if (pos != null) {
            if (sendMessage && !pos.equals(respawnPosition)) m_213846_(Component.m_264568_("block.minecraft.set_spawn", "Respawn point set"));
            respawnDimension = dim; respawnPosition = pos; respawnAngle = angle; respawnForced = forced;
        } else {
            respawnDimension = OVERWORLD; respawnPosition = null; respawnAngle = 0; respawnForced = false;
        }
    }

    /** Moves the player, into another level if given one (Forge's travel event first, which may cancel, then its dimension change event). */
    public void teleportTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) { m_8999_(to, x, y, z, yRot, xRot); }
    public void m_8999_(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        if (to != m_284548_() && MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, to.m_46472_()))) return;
        moveTo(to, x, y, z, yRot, xRot);
    }
    private void moveTo(ServerLevel to, double x, double y, double z, float yRot, float xRot) {
        ServerLevel from = m_284548_();
        if (to != from) {
            from.removePlayerImmediately(this);
            setLevel(to);
            to.m_8834_(this);
            sentLevel = -1;
        }
        m_7678_(x, y, z, yRot, xRot);
        if (to != from) MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(this, from.m_46472_(), to.m_46472_()));
    }

    /** Forge's changeDimension for a player: the player itself moves (travel event, the teleporter's arrival, then the dimension change event). */
    @Override public Entity changeDimension(ServerLevel dest, ITeleporter teleporter) {
        if (!(m_9236_() instanceof ServerLevel from) || m_213877_()) return null;
        if (MinecraftForge.EVENT_BUS.post(new EntityTravelToDimensionEvent(this, dest.m_46472_()))) return null;
        PortalInfo info = teleporter.getPortalInfo(this, dest, d -> new PortalInfo(m_20182_(), m_20184_(), m_146908_(), m_146909_()));
        if (info == null) return null;
        return teleporter.placeEntity(this, from, dest, m_146908_(), reposition -> {
            moveTo(dest, info.f_77676_.f_82479_, info.f_77676_.f_82480_, info.f_77676_.f_82481_, info.f_77678_, info.f_77679_);
            m_20256_(info.f_77677_);
            return this;
        });
    }

    /** Death: the living entity's death, then the death message to every player if the showDeathMessages rule is on. */
    @Override public void m_6667_(net.minecraft.world.damagesource.DamageSource source) {
        boolean wasDead = f_20890_;
        super.m_6667_(source);
        if (!wasDead && f_20890_ && m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46142_))
            f_8924_.m_6846_().m_240416_(Component.m_264642_("death.attack." + source.m_19385_(), "%1$s died", m_5446_()), false);
    }

    /**
     * What a new player takes over from the one it replaces on respawn: everything when {@code keepEverything}, else the inventory and
     * experience only under keepInventory (or as a spectator); always the ender chest, game mode, respawn point, advancements, statistics,
     * score and Forge's persisted data; then Forge's PlayerEvent.Clone (wasDeath unless everything was kept).
     */
    public void m_9015_(ServerPlayer that, boolean keepEverything) {
        if (keepEverything || m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_) || that.m_5833_()) {
            for (int i = 0; i < m_150109_().m_6643_(); i++) m_150109_().m_6836_(i, that.m_150109_().m_8020_(i));
            m_150109_().f_35977_ = that.m_150109_().f_35977_;
            f_36078_ = that.f_36078_; f_36079_ = that.f_36079_; f_36080_ = that.f_36080_;
            m_36397_(that.m_36344_());
        }
        if (keepEverything) {
            m_21153_(that.m_21223_());
            CompoundTag food = new CompoundTag();
            that.m_36324_().m_38719_(food);
            m_36324_().m_38715_(food);
        }
        for (int i = 0; i < m_36327_().m_6643_(); i++) m_36327_().m_6836_(i, that.m_36327_().m_8020_(i));
        f_8941_.m_143473_(that.f_8941_.m_9290_());
        m_9158_(that.m_8963_(), that.m_8961_(), that.m_8962_(), that.m_8964_(), false);
        advancements = that.advancements;
        advancements.m_135979_(this);
        stats = that.stats;
        if (that.getPersistentData().m_128441_(PERSISTED_NBT_TAG)) getPersistentData().m_128365_(PERSISTED_NBT_TAG, that.getPersistentData().m_128423_(PERSISTED_NBT_TAG));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(this, that, !keepEverything));
    }

    public void m_240418_(Component message, boolean overlay) { messages.add(new Message(overlay ? "actionbar" : "chat", message)); }
    @Override public void m_213846_(Component message) { m_240418_(message, false); }
    @Override public void m_5661_(Component message, boolean actionBar) { m_240418_(message, actionBar); }
    public void displayClientMessage(Component message, boolean actionBar) { m_5661_(message, actionBar); }
    public void sendSystemMessage(Component message) { m_213846_(message); }
    /** Opens a menu: builds it, makes it the open container and notes the screen shown. */
    @Override public java.util.OptionalInt m_5893_(net.minecraft.world.MenuProvider provider) {
        return openMenu(provider, new net.minecraft.network.FriendlyByteBuf(io.netty.buffer.Unpooled.buffer()));
    }
    /** Opens a menu (closing the one open), and sends the client its window id, type, title and extra data, as the game and Forge's NetworkHooks do. */
    public java.util.OptionalInt openMenu(net.minecraft.world.MenuProvider provider, net.minecraft.network.FriendlyByteBuf extraData) {
        if (provider == null) return java.util.OptionalInt.empty();
        if (f_36096_ != f_36095_) m_6915_();
        containerCounter = containerCounter % 100 + 1;
        net.minecraft.world.inventory.AbstractContainerMenu menu = provider.m_7208_(containerCounter, m_150109_(), this);
        if (menu == null) return java.util.OptionalInt.empty();
        f_36096_ = menu;
        messages.add(new Message("screen", provider.m_5446_(), new OpenScreen(containerCounter, menu.m_6772_(), extraData)));
        return java.util.OptionalInt.of(containerCounter);
    }
    /** Sends the client the offers of the merchant menu open in that window. */
    public void sendMerchantOffers(int containerId, net.minecraft.world.item.trading.MerchantOffers offers, int level, int xp) {
        messages.add(new Message("offers", Component.m_237119_(), new MerchantOffersPacket(containerId, new net.minecraft.world.item.trading.MerchantOffers(offers.createTag()), level, xp)));
    }
    /** The server closes the open menu: tells the client, then closes it here. */
    @Override public void m_6915_() {
        messages.add(new Message("close", Component.m_237119_()));
        doCloseContainer();
    }
    /** Closes the open menu (its removed runs) and goes back to the inventory menu, as a client's close packet does. */
    public void doCloseContainer() {
        f_36096_.m_6877_(this);
        f_36096_ = f_36095_;
    }
    /** Records a title or subtitle shown to the player. */
    public void showTitle(String kind, Component text) { messages.add(new Message(kind, text)); }
    /** Messages shown since the last call, oldest first. */
    public List<Message> drainMessages() { List<Message> out = new ArrayList<>(messages); messages.clear(); return out; }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("playerGameType", f_8941_.m_9290_().ordinal());
        tag.m_128359_("Dimension", m_9236_().m_46472_().m_135782_().toString());
        if (respawnPosition != null) {
            tag.m_128405_("SpawnX", respawnPosition.m_123341_());
            tag.m_128405_("SpawnY", respawnPosition.m_123342_());
            tag.m_128405_("SpawnZ", respawnPosition.m_123343_());
            tag.m_128379_("SpawnForced", respawnForced);
            tag.m_128350_("SpawnAngle", respawnAngle);
            tag.m_128359_("SpawnDimension", respawnDimension.m_135782_().toString());
        }
    }
    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("playerGameType", 99)) f_8941_.m_143473_(GameType.values()[Math.floorMod(tag.m_128451_("playerGameType"), GameType.values().length)]);
        if (tag.m_128425_("SpawnX", 99)) {
            respawnPosition = new BlockPos(tag.m_128451_("SpawnX"), tag.m_128451_("SpawnY"), tag.m_128451_("SpawnZ"));
            respawnForced = tag.m_128471_("SpawnForced");
            respawnAngle = tag.m_128457_("SpawnAngle");
            if (tag.m_128441_("SpawnDimension")) respawnDimension = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(tag.m_128461_("SpawnDimension")));
        }
    }

    @Override public boolean m_6999_() { return true; }
    @Override public boolean m_7028_() { return true; }
    @Override public boolean m_6102_() { return true; }
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, m_20182_(), new Vec2(m_146909_(), m_146908_()), m_284548_(), m_8088_(), m_7755_().getString(), m_5446_(), f_8924_, this);
    }
}
