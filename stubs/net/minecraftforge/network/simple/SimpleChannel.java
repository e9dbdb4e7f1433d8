// Stand-in for Forge's SimpleChannel: messages registered by index are encoded into a FriendlyByteBuf, decoded on the other side of this one process and handed to their handler with a NetworkEvent.Context (sender, direction); server-to-client messages reach only the local client's player.
package net.minecraftforge.network.simple;

import io.netty.buffer.Unpooled;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                              BiConsumer<M, Supplier<NetworkEvent.Context>> handler, Optional<NetworkDirection> direction) {}

    private final ResourceLocation name;
    private final Map<Integer, Message<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <MSG> void registerMessage(int index, Class<MSG> messageType, BiConsumer<MSG, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, MSG> decoder, BiConsumer<MSG, Supplier<NetworkEvent.Context>> messageConsumer, Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Message index out of range: " + index);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate message index " + index + " on channel " + name);
        Message<MSG> m = new Message<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, m);
        byType.put(messageType, m);
    }

    @SuppressWarnings("unchecked")
    private <MSG> byte[] encode(MSG message) {
        Message<MSG> m = (Message<MSG>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " on channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.index());
        m.encoder().accept(message, buf);
        byte[] bytes = new byte[buf.readableBytes()];
        buf.readBytes(bytes);
        return bytes;
    }

    @SuppressWarnings("unchecked")
    private void receive(byte[] bytes, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
        int index = buf.readUnsignedByte();
        Message<Object> m = (Message<Object>) byIndex.get(index);
        if (m == null) throw new IllegalStateException("Received unknown message index " + index + " on channel " + name);
        if (m.direction().isPresent() && m.direction().get() != direction) {
            System.err.println("[" + name + "] dropped " + m.type().getSimpleName() + ": registered for " + m.direction().get() + ", received " + direction);
            return;
        }
        Object message = m.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(direction, sender);
        m.handler().accept(message, () -> context);
    }

    /** Client to server: the server handles it with the local client's player as sender (null when no client player is set). */
    public <MSG> void sendToServer(MSG message) {
        receive(encode(message), NetworkDirection.PLAY_TO_SERVER, LocalConnection.clientPlayer());
    }

    /** Server to the target's players: encoded once; the local client receives it when its player is among them, others have no client here. */
    public <MSG> void send(PacketDistributor.PacketTarget target, MSG message) {
        byte[] bytes = encode(message);
        ServerPlayer local = LocalConnection.clientPlayer();
        for (ServerPlayer p : target.players()) if (p != null && p == local) receive(bytes, target.getDirection(), null);
    }
}
