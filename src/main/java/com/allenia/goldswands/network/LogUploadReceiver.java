/*
 * Reassembles a player's log upload from chunk packets and writes each finished file to disk.
 * accept keeps one Batch per sender UUID in a static map, checks each chunk against the file, byte
 * and chunk-slot caps, and stores it by index. Once a file has every chunk, accept joins them and
 * hands the write, with optional gunzip, to the background executor. Each write reports back
 * through a server-thread task, which counts finished writes on the shared Batch and tells the
 * sender and operators about a failure or about the whole batch's success.
 */
package com.allenia.goldswands.network;

import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;
import java.util.zip.GZIPInputStream;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;

/**
 * Assembles chunked, optionally gzipped log files sent by /sendlog and saves them to
 *
 *   <game root>/received-logs/<SenderName>/yyyy-MM-dd_HH-mm-ss/<filename>
 *
 * Only the filesystem writes are pushed off-thread via the background executor;
 * results are reported back on the server thread.
 */
public final class LogUploadReceiver {
    private static final Logger LOGGER = LogUtils.getLogger();

    private static final int MAX_FILES = 16;
    private static final int MAX_BATCH_BYTES = 16 * 1024 * 1024;   // 16 MiB of raw packet data per batch
    private static final int MAX_DECOMPRESSED_BYTES = 128 * 1024 * 1024; // single-file gunzip bomb cap

    private static final DateTimeFormatter FOLDER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH-mm-ss");

    /**
     * One in-progress batch per sender UUID. A batch is removed once its last file is dispatched,
     * or replaced when a chunk arrives with another batch id.
     */
    private static final Map<UUID, Batch> BATCHES = new HashMap<>();

    private LogUploadReceiver() {
    }

    /**
     * Per-upload state: chunks per file name, counts of dispatched (completed) and finished
     * (written) files, and the byte and chunk-slot totals checked against MAX_BATCH_BYTES.
     */
    private static final class Batch {
        final long id;
        final int fileCount;
        final Path folder;
        /** fileName -> chunks (entry is an empty array once the file has been dispatched for writing) */
        final Map<String, byte[][]> files = new HashMap<>();
        int completed;
        /** files whose write has finished (successfully or not), counted on the server thread */
        int written;
        boolean writeFailed;
        /**
         * Sum of the data lengths of every chunk received for this batch, including chunks later
         * dropped as duplicates or extras.
         */
        int bytes;
        /**
         * Sum of the declared chunkCount of each accepted file name, so that the chunk arrays of a
         * batch stay within MAX_BATCH_BYTES slots.
         */
        int chunkSlots;
        /**
         * Set once a size cap is hit; every later chunk with the same batch id is then ignored.
         */
        boolean failed;

        Batch(long id, int fileCount, Path folder) {
            this.id = id;
            this.fileCount = fileCount;
            this.folder = folder;
        }
    }

    public static void accept(ServerPlayer player, SendLogChunkPacket msg) {
        // Out-of-range headers are dropped silently: fileCount must be 1..16, chunkCount at least
        // 1, and chunkIndex inside the file's chunk array.
        if (msg.fileCount < 1 || msg.fileCount > MAX_FILES || msg.chunkCount < 1 || msg.chunkCount > MAX_BATCH_BYTES
                || msg.chunkIndex < 0 || msg.chunkIndex >= msg.chunkCount) {
            return;
        }

        Batch batch = BATCHES.get(player.m_20148_());
        // A new batch id replaces the player's previous batch and drops its unfinished chunks. The
        // folder name uses the time the batch's first chunk arrived.
        if (batch == null || batch.id != msg.batchId) {
            Path folder = FMLPaths.GAMEDIR.get().resolve("received-logs")
                    .resolve(safeName(player.m_36316_().getName()))
                    .resolve(LocalDateTime.now().format(FOLDER_TIME));
            batch = new Batch(msg.batchId, msg.fileCount, folder);
            BATCHES.put(player.m_20148_(), batch);
        }
        if (batch.failed) {
            return;
        }

        // Bytes are counted before the name and duplicate checks, so ignored chunks still use up
        // the 16 MiB allowance.
        batch.bytes += msg.data.length;
        if (batch.bytes > MAX_BATCH_BYTES) {
            batch.failed = true;
            player.m_213846_(Component.m_237113_("[sendlog] Upload too large - stopped.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }

        String name = safeName(msg.fileName);
        byte[][] chunks = batch.files.get(name);
        if (chunks == null) {
            // Dispatched files keep their empty entry, so they still count toward fileCount here.
            if (batch.files.size() >= batch.fileCount) {
                return; // more files than promised - ignore the extras
            }
            // The check is written as a subtraction so the sum cannot overflow int. chunkSlots
            // never exceeds MAX_BATCH_BYTES, so the right side stays non-negative.
            if (msg.chunkCount > MAX_BATCH_BYTES - batch.chunkSlots) {
                batch.failed = true;
                player.m_213846_(Component.m_237113_("[sendlog] Upload too large - stopped.")
                        .m_130940_(ChatFormatting.RED));
                return;
            }
            batch.chunkSlots += msg.chunkCount;
            chunks = new byte[msg.chunkCount][];
            batch.files.put(name, chunks);
        }
        // A chunk is dropped if its chunk count differs from the first chunk's, if its index
        // repeats, or if its file was already dispatched (that file's array has length 0).
        if (chunks.length != msg.chunkCount || chunks[msg.chunkIndex] != null) {
            return; // inconsistent or duplicate chunk
        }
        chunks[msg.chunkIndex] = msg.data;

        // For example, with chunkCount 3 and chunks arriving as 2, 0, 1, only the third arrival
        // finds no null slot and goes on to the write.
        for (byte[] c : chunks) {
            if (c == null) {
                return; // file not complete yet
            }
        }

        // Whole file received: join, mark as dispatched, and hand off to the background thread.
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (byte[] c : chunks) {
            joined.writeBytes(c);
        }
        // Releases the chunk arrays and marks the name as done without freeing its place in files.
        batch.files.put(name, new byte[0][]);
        byte[] raw = joined.toByteArray();
        boolean gzipped = msg.gzipped;
        Path folder = batch.folder;
        // Once the last promised file is dispatched, the batch leaves the map, so a later chunk
        // with the same id starts a new batch in a new folder. The lambdas keep their own
        // reference to the old batch.
        boolean last = ++batch.completed == batch.fileCount;
        if (last) {
            BATCHES.remove(player.m_20148_());
        }

        MinecraftServer server = player.f_8924_;
        String sender = player.m_36316_().getName();
        UUID senderId = player.m_20148_();
        // batch is reassigned above, so the lambdas need this effectively final copy.
        Batch owner = batch;
        Util.m_183992_().execute(() -> {
            String error = null;
            try {
                Files.createDirectories(folder);
                // gunzip runs here, off the server thread, and its size-cap IOException is
                // reported like any write error.
                Files.write(folder.resolve(name), gzipped ? gunzip(raw) : raw);
            } catch (IOException e) {
                error = e.getMessage();
                LOGGER.error("[sendlog] Failed to save {} from {}", name, sender, e);
            }
            final String err = error;
            server.execute(() -> {
                // written is updated only inside this server-thread task, so the background tasks
                // never touch Batch fields.
                boolean allWritten = ++owner.written == owner.fileCount;
                if (err != null) {
                    owner.writeFailed = true;
                    notify(server, senderId, Component.m_237113_("[sendlog] Failed to save " + name + " from " + sender + ": " + err)
                            .m_130940_(ChatFormatting.RED));
                } else if (allWritten && !owner.writeFailed) {
                    LOGGER.info("[sendlog] Received {} log file(s) from {} -> {}", batchFileCount(folder), sender, folder);
                    notify(server, senderId, Component.m_237113_("[sendlog] Received logs from " + sender + " -> " + FMLPaths.GAMEDIR.get().relativize(folder))
                            .m_130940_(ChatFormatting.GREEN));
                }
            });
        });
    }

    /** Shows the result to the uploader and to every server operator. */
    private static void notify(MinecraftServer server, UUID senderId, Component message) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_20148_().equals(senderId) || p.m_20310_(2)) {
                p.m_213846_(message);
            }
        }
    }

    /**
     * Counts the folder's entries for the log line, and returns -1 when the folder cannot be
     * listed.
     */
    private static long batchFileCount(Path folder) {
        try (Stream<Path> s = Files.list(folder)) {
            return s.count();
        } catch (IOException e) {
            return -1;
        }
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            // The loop stops when read returns 0 or less. The cap is checked before each write, so
            // the buffer never grows past 128 MiB.
            ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 8);
            byte[] buf = new byte[65536];
            int n;
            while ((n = in.read(buf)) > 0) {
                if (out.size() + n > MAX_DECOMPRESSED_BYTES) {
                    throw new IOException("decompressed file too large");
                }
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Keeps just the file name (no path traversal) and replaces characters that are unsafe on any OS. */
    private static String safeName(String name) {
        // Example: "../a b.txt" becomes ".._a_b.txt" and then "__a_b.txt"; the result is cut to 96
        // characters.
        String s = name.replaceAll("[^A-Za-z0-9._-]", "_").replaceAll("^\\.+", "_");
        if (s.isEmpty()) {
            s = "_";
        }
        return s.length() > 96 ? s.substring(0, 96) : s;
    }
}
