/*
 * Runs the client /sendlog command, which reads local log files, compresses them and queues them
 * as SendLogChunkPacket slices. start() does all the reading and slicing at once and fills QUEUE.
 * onClientTick then drains QUEUE a couple of packets per tick and reports when it is empty. A
 * non-empty QUEUE marks a transfer in progress: start() refuses to begin a new one, and a
 * disconnect empties it.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SendLogChunkPacket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Stream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client side of {@code /sendlog}: the client reads its own log files and
 * streams them to the server via {@link SendLogChunkPacket}.
 *
 * <p>Sent, as gzip chunks:
 * <ul>
 *   <li>{@code logs/latest.log} and {@code logs/debug.log} (if present)</li>
 *   <li>the newest {@code logs/*.log.gz}</li>
 *   <li>the newest {@code .log} files from {@code essential/ice-logs/}</li>
 * </ul>
 *
 * <p>Each file's gzip is split into 30000-byte slices, and a few slices are
 * sent per client tick.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SendLogClientCommand {
    private SendLogClientCommand() {}

    /** Newest Essential ice-logs files to send (each gzipped on the fly). */
    private static final int ICE_LOG_FILES = 8;
    /** Packets sent per client tick. */
    private static final int CHUNKS_PER_TICK = 2;

    /**
     * Holds pending packets in send order, slices of each file in chunk order and files in the
     * order they were gathered. It is reached only from the client thread through the command and
     * tick handlers.
     */
    private static final ArrayDeque<SendLogChunkPacket> QUEUE = new ArrayDeque<>();
    /** Files in the current batch, for the completion message. */
    private static int fileCountInFlight;

    @SubscribeEvent
    public static void onRegisterClientCommands(RegisterClientCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("sendlog").executes(ctx -> {
            start();
            return 1;
        }));
    }

    private static void start() {
        Minecraft mc = Minecraft.m_91087_();
        // Without a server connection the command does nothing and shows no message.
        if (mc.m_91403_() == null) return;
        if (!QUEUE.isEmpty()) {
            say(Component.m_237113_("[sendlog] Already sending - please wait.").m_130940_(ChatFormatting.YELLOW));
            return;
        }

        // Files are gathered in a fixed order: latest.log, debug.log, the single newest .log.gz,
        // then up to ICE_LOG_FILES ice-logs files.
        Path gameDir = mc.f_91069_.toPath();
        Path logs = gameDir.resolve("logs");
        List<Path> files = new ArrayList<>();
        addIfExists(files, logs.resolve("latest.log"));
        addIfExists(files, logs.resolve("debug.log"));
        newest(logs, ".log.gz", 1, files);
        newest(gameDir.resolve("essential").resolve("ice-logs"), ".log", ICE_LOG_FILES, files);

        // A random id shared by every packet of this run, so its slices can be grouped apart from
        // other runs.
        long batchId = ThreadLocalRandom.current().nextLong();
        List<SendLogChunkPacket> packets = new ArrayList<>();
        List<String> sent = new ArrayList<>();
        int fileCount = 0;
        // First pass reads every file so the file count in each packet is known.
        List<byte[]> bodies = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<Boolean> gz = new ArrayList<>();
        for (Path file : files) {
            try {
                byte[] raw = Files.readAllBytes(file);
                // .gz files are sent as they are with gz=false; everything
                // else is gzipped here.
                boolean alreadyGz = file.getFileName().toString().endsWith(".gz");
                bodies.add(alreadyGz ? raw : gzip(raw));
                // The flag is true only for bodies compressed here. Files already ending in .gz
                // are sent unchanged with false.
                gz.add(!alreadyGz);
                // Prefix ice-logs files to tell them apart from the logs folder.
                String prefix = file.getParent().getFileName().toString().equals("ice-logs")
                        ? "essential-ice-" : "";
                names.add(prefix + file.getFileName());
                // fileCount counts only files read without error, so the three lists stay the same
                // length and are indexed alike below.
                fileCount++;
            } catch (IOException e) {
                say(Component.m_237113_("[sendlog] Couldn't read " + file.getFileName() + ": " + e.getMessage())
                        .m_130940_(ChatFormatting.RED));
            }
        }
        if (fileCount == 0) {
            say(Component.m_237113_("[sendlog] No log files found.").m_130940_(ChatFormatting.RED));
            return;
        }

        for (int fileIndex = 0; fileIndex < fileCount; fileIndex++) {
            byte[] body = bodies.get(fileIndex);
            // Ceiling division by 30000, with at least one chunk. For example, 65,000 bytes gives
            // 3 chunks of 30000, 30000 and 5000 bytes. An empty body still becomes one empty
            // slice, so that file still arrives.
            int chunkCount = Math.max(1, (body.length + 30000 - 1) / 30000);
            for (int chunk = 0; chunk < chunkCount; chunk++) {
                int from = chunk * 30000;
                byte[] slice = Arrays.copyOfRange(body, from, Math.min(body.length, from + 30000));
                packets.add(new SendLogChunkPacket(batchId, fileCount, names.get(fileIndex), gz.get(fileIndex), chunk, chunkCount, slice));
            }
            sent.add(names.get(fileIndex));
        }

        // Packets are queued only after every file is sliced, so a failure while reading never
        // leaves a half-built batch in the queue.
        QUEUE.addAll(packets);
        fileCountInFlight = fileCount;
        say(Component.m_237113_("[sendlog] Sending " + fileCount + " file(s) to the host: " + String.join(", ", sent))
                .m_130940_(ChatFormatting.GRAY));
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END || QUEUE.isEmpty()) return;
        // After a disconnect the rest of the batch is dropped without a message, which lets a
        // later /sendlog start.
        if (Minecraft.m_91087_().m_91403_() == null) {
            QUEUE.clear();
            return;
        }
        // Sends at most CHUNKS_PER_TICK packets per tick, which spreads a large batch over many
        // ticks.
        for (int i = 0; i < CHUNKS_PER_TICK && !QUEUE.isEmpty(); i++) {
            ModNetwork.CHANNEL.sendToServer(QUEUE.poll());
        }
        // Runs on the same tick that sent the last packet, so the finish message appears once per
        // batch.
        if (QUEUE.isEmpty()) {
            say(Component.m_237113_("[sendlog] Finished sending " + fileCountInFlight + " file(s).")
                    .m_130940_(ChatFormatting.GRAY));
        }
    }

    private static void addIfExists(List<Path> out, Path file) {
        if (Files.isRegularFile(file)) out.add(file);
    }

    /** Appends the {@code limit} most-recently-modified files in {@code dir} matching {@code suffix}. */
    private static void newest(Path dir, String suffix, int limit, List<Path> out) {
        // A missing folder adds nothing. A listing error is swallowed too, so that group of files
        // is skipped.
        if (!Files.isDirectory(dir)) return;
        try (Stream<Path> stream = Files.list(dir)) {
            stream.filter(p -> Files.isRegularFile(p) && p.getFileName().toString().endsWith(suffix))
                    .sorted(Comparator.comparingLong(SendLogClientCommand::modified).reversed())
                    .limit(limit)
                    .forEach(out::add);
        } catch (IOException ignored) {}
    }

    /**
     * A file whose modified time can't be read sorts as 0, so it is the last picked by newest().
     */
    private static long modified(Path p) {
        try {
            return Files.getLastModifiedTime(p).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }

    private static byte[] gzip(byte[] raw) throws IOException {
        // The starting buffer size is only a capacity guess of a quarter of the input plus 64
        // bytes. The stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(raw.length / 4 + 64);
        // Closing the gzip stream writes its trailer, so the bytes are taken only after the try
        // block ends.
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(raw);
        }
        return out.toByteArray();
    }

    private static void say(Component message) {
        Minecraft mc = Minecraft.m_91087_();
        // With no player the message is dropped.
        if (mc.f_91074_ != null) mc.f_91074_.m_213846_(message);
    }
}
