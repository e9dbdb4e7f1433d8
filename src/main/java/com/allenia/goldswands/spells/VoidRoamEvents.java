/*
 * Decides whether a player ignores void and below-world fall damage, and tracks whether they are
 * on the deep floor. Two booleans sit in the player's persistent data: the Void Roam toggle and
 * the deep flag. Every five server ticks the deep flag is updated with hysteresis. Any change,
 * plus login, respawn and dimension change, sends both values to the owning client, which keeps
 * them in the static client fields. floorY and belowWorld read the server flag on the server and
 * the cached flag on the client, so both sides compute the same floor.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.entity.VoidScavengerSpawning;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.VoidRoamSyncPacket;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

/**
 * Void Roam: while toggled on (or while wearing the Void Walker amulet), the player takes no void damage
 * (except during a {@link VoidPunctureEvents#puncturing puncture}) and no fall damage below the world.
 * The server also tracks whether the player is on the deep floor below the outer End and syncs both flags
 * to the client.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class VoidRoamEvents {
    /**
     * Holds only the manual toggle. Wearing the amulet activates Void Roam through isActive
     * without touching this flag.
     */
    private static final String ACTIVE_TAG = "GoldswandsVoidRoamActive";

    /** How far below the world bottom the deep floor sits. */
    public static final int FLOOR_DEPTH = 128;

    private VoidRoamEvents() {}

    /** Client-side cache of the toggle state, kept in sync by {@code VoidRoamSyncPacket}. */
    public static volatile boolean clientActive = false;

    /** Client-side cache of whether the player is on the deep floor, kept in sync by {@code VoidRoamSyncPacket}. */
    public static volatile boolean clientDeep = false;

    /**
     * Set and cleared only through setDeep so every change is synced.
     */
    private static final String DEEP_TAG = "GoldswandsVoidDeep";

    /**
     * Reads the server-side stored value; on a client player this is not the synced value, which
     * is why floorY goes through isDeepFor.
     */
    public static boolean isDeep(Player player) { return player.getPersistentData().m_128471_(DEEP_TAG); }

    public static void setDeep(ServerPlayer player, boolean deep) {
        // An unchanged value returns early, so the five-tick polling sends a packet only when the
        // flag actually flips.
        if (isDeep(player) == deep) return;
        player.getPersistentData().m_128379_(DEEP_TAG, deep);
        sync(player);
    }

    /** The floor Y for the player: {@link #FLOOR_DEPTH} below the world bottom while on the deep floor,
     *  else the floor of the column the player is in. */
    public static double floorY(Player player) {
        // With a world bottom of -64 the deep floor is at -192. Otherwise the column rule below
        // applies: the bottom itself in the outer End, or 128 below it elsewhere.
        if (isDeepFor(player)) return player.m_9236_().m_141937_() - FLOOR_DEPTH;
        return floorY(player.m_9236_(), player.m_20185_(), player.m_20189_());
    }

    /** Deep-floor read for any player: the server reads the stored flag, clients read the synced one. */
    private static boolean isDeepFor(Player player) {
        return player.m_9236_().m_5776_() ? clientDeep : isDeep(player);
    }

    /**
     * Every 5 ticks on the server: outside the outer End the deep flag is cleared; inside it, the flag is
     * set once the player drops 0.5 below the world bottom and cleared once they rise 1.5 above it.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer p)) return;
        // Polls on every fifth tick of the player's tick counter to limit work.
        if (p.f_19797_ % 5 != 0) return;
        boolean outer = VoidScavengerSpawning.isOuterEnd(p.m_9236_(), p.m_20185_(), p.m_20189_());
        double bottom = p.m_9236_().m_141937_();
        // Leaving the outer End always clears the flag, whatever the height.
        if (!outer) {
            setDeep(p, false);
        } else if (!isDeep(p) && p.m_20186_() < bottom - 0.5) {
            setDeep(p, true);
        } else if (isDeep(p) && p.m_20186_() > bottom + 1.5) {
            setDeep(p, false);
        }
    }

    /** True while the player has Void Roam toggled on or wears the Void Walker amulet. */
    public static boolean isActive(Player player) {
        // Either source is enough, so toggling off does nothing while the amulet is worn.
        return player.getPersistentData().m_128471_(ACTIVE_TAG)
                || AmuletSlot.isWearing(player, ModItems.VOID_WALKER_AMULET.get());
    }

    private static boolean toggledOn(Player player) {
        return player.getPersistentData().m_128471_(ACTIVE_TAG);
    }

    /** The floor below one column: the world bottom in the outer End, else {@link #FLOOR_DEPTH} below it. */
    public static double floorY(Level level, double x, double z) {
        // Per-column rule used when the player is not on the deep floor. In the outer End it puts
        // the floor right at the world bottom.
        return VoidScavengerSpawning.isOuterEnd(level, x, z)
                ? level.m_141937_()
                : level.m_141937_() - FLOOR_DEPTH;
    }

    /** True while the player is below the world bottom or within a block of the floor. */
    public static boolean belowWorld(Player player) {
        // The first test covers any height under the world bottom. The second adds the band up to
        // one block above the floor; in the outer End off the deep floor, that means up to bottom
        // + 1.
        return player.m_20186_() < player.m_9236_().m_141937_()
                || player.m_20186_() <= floorY(player) + 1.0;
    }

    /** Toggles Void Roam for this player and syncs the state to their client. */
    public static void toggle(ServerPlayer player) {
        // Flips only the stored toggle; the amulet state is not part of it.
        boolean active = !toggledOn(player);
        player.getPersistentData().m_128379_(ACTIVE_TAG, active);
        sync(player);
        // The sound is picked from the new state, so switching on and switching off sound
        // different.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                active ? SoundEvents.f_11859_ : SoundEvents.f_11897_,
                player.m_5720_(), 1.0F, 0.8F);
    }

    private static void sync(ServerPlayer player) {
        // Sent only to this player. The packet carries the toggle rather than isActive, so the
        // client cache does not include the amulet.
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new VoidRoamSyncPacket(toggledOn(player), isDeep(player)));
    }

    /** While active, void damage is cancelled unless a puncture is in progress. */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Player player)) return;
        if (!event.getSource().m_276093_(DamageTypes.f_268724_)) return;
        // puncturing is a single static flag not tied to this player, so while it is set, void
        // damage goes through for every active player.
        if (VoidPunctureEvents.puncturing || !isActive(player)) return;
        event.setCanceled(true);
    }

    /** Falling never hurts while active and below the world. */
    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        // Both conditions are needed: an active player falling onto ordinary ground above the
        // world still takes fall damage.
        if (event.getEntity() instanceof Player player && isActive(player) && belowWorld(player)) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login gives the client a fresh cache; respawn and dimension change below resend for the
        // same reason.
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer p) sync(p);
    }
}
