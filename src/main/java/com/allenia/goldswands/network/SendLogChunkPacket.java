/*
 * Carries one piece of a file upload from client to server. The batch id groups chunks, fileCount
 * and chunkCount say how many files and pieces to expect, and chunkIndex places this piece. The
 * packet only transports bytes. On the server thread, each decoded chunk is handed with its sender
 * to LogUploadReceiver.accept.
 */
package com.allenia.goldswands.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S — one chunk of one uploaded log / crash-report file. A (possibly
 * gzipped) file is split into chunks of at most {@link #MAX_CHUNK_BYTES}
 * bytes, identified by {@code batchId}; the server hands each chunk to
 * {@link LogUploadReceiver#accept}.
 */
public class SendLogChunkPacket {

    /** Max bytes of file content per chunk. */
    public static final int MAX_CHUNK_BYTES = 30_000;

    /** Max length of a single file name accepted by {@link #encode}/{@link #decode}. */
    public static final int MAX_NAME_LENGTH = 96;

    /**
     * Every chunk of one upload carries the same value, which is how chunks are tied to a batch.
     */
    public final long batchId;
    public final int fileCount;
    public final String fileName;
    public final boolean gzipped;
    public final int chunkIndex;
    public final int chunkCount;
    public final byte[] data;

    public SendLogChunkPacket(long batchId, int fileCount, String fileName,
                              boolean gzipped, int chunkIndex, int chunkCount, byte[] data) {
        this.batchId = batchId;
        this.fileCount = fileCount;
        this.fileName = fileName;
        this.gzipped = gzipped;
        this.chunkIndex = chunkIndex;
        this.chunkCount = chunkCount;
        this.data = data;
    }

    public static void encode(SendLogChunkPacket msg, FriendlyByteBuf buf) {
        buf.writeLong(msg.batchId);
        buf.m_130130_(msg.fileCount);
        // The same MAX_NAME_LENGTH cap is passed on both sides, so senders must keep names within
        // it for the packet to round-trip.
        buf.m_130072_(msg.fileName, MAX_NAME_LENGTH);
        buf.writeBoolean(msg.gzipped);
        buf.m_130130_(msg.chunkIndex);
        buf.m_130130_(msg.chunkCount);
        // The bytes are written without a size cap. The MAX_CHUNK_BYTES limit is applied only when
        // decode reads them, so senders must split files into pieces no larger than that.
        buf.m_130087_(msg.data);
    }

    public static SendLogChunkPacket decode(FriendlyByteBuf buf) {
        long batchId = buf.readLong();
        int fileCount = buf.m_130242_();
        String fileName = buf.m_130136_(MAX_NAME_LENGTH);
        boolean gzipped = buf.readBoolean();
        int chunkIndex = buf.m_130242_();
        int chunkCount = buf.m_130242_();
        // Reading with the cap bounds how much one packet can make the server allocate.
        byte[] data = buf.m_130101_(MAX_CHUNK_BYTES);
        return new SendLogChunkPacket(batchId, fileCount, fileName, gzipped,
                chunkIndex, chunkCount, data);
    }

    public static void handle(SendLogChunkPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Chunks that arrive without a sending player are dropped silently.
            if (player != null) {
                LogUploadReceiver.accept(player, msg);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
