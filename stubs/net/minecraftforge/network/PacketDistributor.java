// Stand-in for Forge's PacketDistributor: the server-side targets of a message (a player, the players tracking an entity - as its level's chunk map tracks it -, everyone).
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Supplier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Only these four targets exist here; Forge also has others such as SERVER, DIMENSION, NEAR and
 * TRACKING_CHUNK, and its PacketTarget sends packets itself rather than listing the players.
 */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((d, p) -> List.of(p.get()));
    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((d, e) -> trackers(e.get(), false));
    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((d, e) -> trackers(e.get(), true));
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((d, v) -> {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? List.of() : new ArrayList<>(server.m_6846_().m_11314_());
    });

    private final BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> targets;

    public PacketDistributor(BiFunction<PacketDistributor<T>, Supplier<T>, List<ServerPlayer>> targets) { this.targets = targets; }

    private static List<ServerPlayer> trackers(Entity entity, boolean self) {
        List<ServerPlayer> out = new ArrayList<>();
        if (entity.m_9236_() instanceof ServerLevel level) out.addAll(level.m_7726_().f_8325_.trackers(entity));
        if (self && entity instanceof ServerPlayer sp && !out.contains(sp)) out.add(sp);
        return out;
    }

    public PacketTarget with(Supplier<T> input) { return new PacketTarget(() -> targets.apply(this, input), NetworkDirection.PLAY_TO_CLIENT); }

    public PacketTarget noArg() { return new PacketTarget(() -> targets.apply(this, () -> null), NetworkDirection.PLAY_TO_CLIENT); }

    public static class PacketTarget {
        private final Supplier<List<ServerPlayer>> players;
        private final NetworkDirection direction;

        public PacketTarget(Supplier<List<ServerPlayer>> players, NetworkDirection direction) {
            this.players = players;
            this.direction = direction;
        }

        public List<ServerPlayer> players() { return players.get(); }

        public NetworkDirection getDirection() { return direction; }
    }
}
