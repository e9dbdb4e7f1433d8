/*
 * Keeps a client-side map from entity id to a max health value reported by the server.
 * sendToTrackers broadcasts a value to every player tracking an entity, onStartTracking sends the
 * current value to a player who newly begins tracking one, and onLeave drops entries when an
 * entity leaves a level for which m_5776_ is true. A negative value means removal: handle deletes
 * the id instead of storing it.
 */
package com.allenia.goldswands.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class SyncMaxHealthPacket {

    /**
     * onStartTracking casts every tracked LivingEntity to this interface, so each one must
     * implement it or the cast throws ClassCastException.
     */
    public interface Synced { float goldswands$syncedMaxHealth(); }

    /**
     * Keyed by entity id; an entry exists only after a non-negative value arrived and stays until
     * a negative value or onLeave removes it.
     */
    public static final Map<Integer, Float> CLIENT = new ConcurrentHashMap<>();

    private final int entityId;
    private final float maxHealth;

    public SyncMaxHealthPacket(int entityId, float maxHealth) {
        this.entityId = entityId;
        this.maxHealth = maxHealth;
    }

    public static void encode(SyncMaxHealthPacket msg, FriendlyByteBuf buf) {
        buf.m_130130_(msg.entityId);
        buf.writeFloat(msg.maxHealth);
    }

    public static SyncMaxHealthPacket decode(FriendlyByteBuf buf) {
        return new SyncMaxHealthPacket(buf.m_130242_(), buf.readFloat());
    }

    public static void handle(SyncMaxHealthPacket msg, Supplier<net.minecraftforge.network.NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            if (msg.maxHealth < 0f) CLIENT.remove(msg.entityId);
            else CLIENT.put(msg.entityId, msg.maxHealth);
        });
        ctx.get().setPacketHandled(true);
    }

    public static void sendToTrackers(net.minecraft.world.entity.LivingEntity e, float maxHealth) {
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY.with(() -> e),
                new SyncMaxHealthPacket(e.m_19879_(), maxHealth));
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        if (!(event.getTarget() instanceof LivingEntity e)) return;
        if (!(event.getEntity() instanceof ServerPlayer viewer)) return;

        // Max health is queried first; the result itself is not used.
        e.m_21233_();

        float max = ((Synced) e).goldswands$syncedMaxHealth();
        // Only non-negative values are sent, so an entity whose synced value is negative produces
        // no packet for the new viewer.
        if (max >= 0.0f) {
            ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> viewer),
                    new SyncMaxHealthPacket(e.m_19879_(), max));
        }
    }

    @SubscribeEvent
    public static void onLeave(net.minecraftforge.event.entity.EntityLeaveLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            CLIENT.remove(event.getEntity().m_19879_());
        }
    }
}
