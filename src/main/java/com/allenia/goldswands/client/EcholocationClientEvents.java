/*
 * Runs repeating echolocation pulses on the client. Each END tick advances a private tick counter,
 * starts a pulse every 100 ticks while a source is worn, and expires a pulse 120 ticks after its
 * cast. Each cast hands a block scan to a single background thread, whose result is published
 * through an atomic reference only if no newer cast has begun. Loud sounds heard during a pulse
 * set a decaying distortion. As each new scene arrives, the previous one's lines are folded into a
 * capped, anchor-relative memory that is pruned by distance and cleared when pulsing stops or the
 * level changes.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.items.EcholocationScan;
import com.allenia.goldswands.items.ModItems;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.sound.PlaySoundSourceEvent;
import net.minecraftforge.client.event.sound.PlayStreamingSourceEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives the echolocation pulse while an echolocation source is worn. Each pulse takes a
 * fresh scan — on a background thread — of the blocks around the player; the renderer reads
 * that scene, the distortion caused by loud sounds, and a world-anchored memory of the lines
 * from earlier scenes.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class EcholocationClientEvents {

    public static final int RADIUS = 64;
    /** Ticks for the pulse to reach {@link #RADIUS} (the wavefront travel). */
    public static final int WAVE_TRAVEL_TICKS = 20;
    /** Ticks the traced scene holds fully visible before it fades. */
    public static final int HOLD_TICKS = 80;
    /** Ticks the traced scene takes to fade away. */
    public static final int FADE_TICKS = 20;

    /**
     * One daemon worker runs scans one at a time in submit order and does not keep the JVM alive
     * on exit.
     */
    private static final ExecutorService SCAN_EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "goldswands-echolocation-scan");
                t.setDaemon(true);
                return t;
            });
    /**
     * Bumped by every cast; a finished scan compares its captured value with this to tell whether
     * it is still the newest.
     */
    private static final AtomicLong GENERATION = new AtomicLong();
    /**
     * Written by the scan thread and read on the client thread, hence the atomic reference.
     */
    private static final AtomicReference<EcholocationScan.Scene> SCENE = new AtomicReference<>();

    /**
     * -1 means no pulse; otherwise the clientTick value at the most recent cast.
     */
    private static long castTick = -1;
    /**
     * Counts END client ticks only; every age and timer in this class is measured against it, not
     * level game time.
     */
    private static long clientTick = 0;
    private static Block targetBlock = null;
    /** Origin the current pulse was cast from — the wavefront expands out from here. */
    private static Vec3 castOrigin = Vec3.f_82478_;

    public static EcholocationScan.Scene scene() { return SCENE.get(); }

    public static Block getTargetBlock() { return targetBlock; }

    public static long currentTick() { return clientTick; }

    /** Ticks since the current pulse was cast, or -1 when no pulse is active. */
    public static float elapsed(float partialTick) {
        if (!isActive()) return -1F;
        // Example: a cast at 10, now 25, with partialTick 0.5, gives 15.5.
        return clientTick - castTick + partialTick;
    }

    public static Vec3 castOrigin() { return castOrigin; }

    /** A pulse stays active for its travel, hold and fade time (120 ticks). */
    public static boolean isActive() {
        if (castTick < 0) return false;
        // 120 is WAVE_TRAVEL_TICKS + HOLD_TICKS + FADE_TICKS (20 + 80 + 20); age 120 is still
        // active, 121 is not.
        return clientTick - castTick <= 120L;
    }

    /** While a source is worn, starts a new pulse unless the current one is younger than 100 ticks. */
    private static void tickWornPulse() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        if (!echoWorn()) return;
        // The restart comes at age 100, inside the 120-tick window, so while a source stays worn
        // every pulse after the first is chained and keeps the old scene showing until its scan
        // lands.
        if (isActive() && clientTick - castTick < 100L) return;
        // a block held in the offhand becomes the highlighted target.
        ItemStack offhand = mc.f_91074_.m_21206_();
        // An offhand item that is not a BlockItem gives no target.
        Block target = offhand.m_41720_() instanceof BlockItem blockItem ? blockItem.m_40614_() : null;
        startWave(mc.f_91073_, mc.f_91074_.m_20182_(), target);
    }

    /** Whether the current pulse was started while the previous one was still active. */
    private static boolean chained = false;

    /** Only loud sounds leak in ({@link #hear}); anything quieter is ignored. */
    private static final float LOUD_VOLUME = 2.0F;

    /** Ticks a sound distortion takes to fade out. */
    public static final int DISTORT_TICKS = 40;

    /** Whether any echolocation source is worn right now — the antler, or riding a sculk dragon. */
    public static boolean echoWorn() {
        Minecraft mc = Minecraft.m_91087_();
        return AmuletClientView.wears(ModItems.ECHOLOCATION_ANTLER.get())
                || (mc.f_91074_ != null && mc.f_91074_.m_20202_() instanceof TameDragon d && d.isSculk());
    }

    /** True while a chained echolocation pulse is in flight and a source is still worn. */
    public static boolean sustained() {
        return chained && echoWorn();
    }

    /**
     * Kicks off one background pulse scan. A cast while the previous pulse is still active is
     * marked as chained and keeps the current scene until the new one arrives.
     */
    private static void startWave(ClientLevel level, Vec3 origin, Block target) {
        long generation = GENERATION.incrementAndGet();
        // Must be read before castTick is overwritten, because isActive depends on the previous
        // cast.
        chained = isActive();
        castTick = clientTick;
        castOrigin = origin;
        targetBlock = target;
        if (!chained) SCENE.set(null); // first cast clears the field; chained keeps the current scene
        // captured at cast time for the background scan.
        final int ox = (int) Math.floor(origin.f_82479_), oy = (int) Math.floor(origin.f_82480_), oz = (int) Math.floor(origin.f_82481_);
        // Coordinates and height bounds are copied into finals so the background task works with
        // values fixed at cast time.
        final int minY = level.m_141937_(), maxY = level.m_151558_() - 1;
        final ClientLevel scanLevel = level;
        final Block scanTarget = target;
        SCAN_EXECUTOR.submit(() -> {
            try {
                EcholocationScan.Scene scene =
                        EcholocationScan.scan(scanLevel, ox, oy, oz, minY, maxY, scanTarget);
                // a newer cast supersedes this scan's result.
                if (GENERATION.get() == generation) SCENE.set(scene);
            } catch (Exception ignored) {
                // a failed scan leaves the scene as it was; the next pulse scans again.
            }
        });
    }

    /** Client tick the current sound-distortion burst started, or -1 for none live. */
    private static long distortTick = -1;
    private static float distortStrength = 0;
    private static Vec3 distortSource = Vec3.f_82478_;
    public static final int MEMORY_CAP = 60000;

    /** Strength of the current sound distortion, easing to 0 over {@link #DISTORT_TICKS}; 0 when
     *  calm or no pulse is active. */
    public static float distortion(float partialTicks) {
        if (distortTick < 0 || !isActive()) return 0;        // pulse stopped / not echoing => calm
        float age = (clientTick - distortTick) + partialTicks;
        // Linear fade: strength 1.0 heard 10 ticks ago gives 1 × (1 − 10/40) = 0.75, reaching 0 at
        // 40 ticks.
        return Math.max(0, distortStrength * (1F - (age / (float) DISTORT_TICKS))); // eased out
    }

    /** How long the current distortion has been settling, in ticks. -1 if none was ever heard. */
    public static float distortAge(float partialTicks) {
        return distortTick < 0 ? -1F : (clientTick - distortTick) + partialTicks;
    }

    /** World position of the loudest recent sound, for the distortion's directional kick. */
    public static Vec3 distortSource() { return distortSource; }

    @SubscribeEvent
    public static void onSound(PlaySoundSourceEvent event) {
        hear(event.getSound());
    }

    @SubscribeEvent
    public static void onStreamingSound(PlayStreamingSourceEvent event) {
        hear(event.getSound());
    }

    /** A loud sound heard during a pulse starts a distortion, unless a stronger one is still live. */
    private static void hear(SoundInstance sound) {
        // Sounds are ignored when no pulse is active or when m_5891_ returns null.
        if (!isActive() || sound.m_5891_() == null) return;
        float volume = sound.m_7769_();
        if (volume < LOUD_VOLUME) return;
        Vec3 listener = Minecraft.m_91087_().f_91063_.m_109153_().m_90583_();
        // For relative sounds the coordinates are an offset from the camera position; otherwise
        // they are a world position.
        Vec3 source = sound.m_7796_()
                ? listener.m_82520_(sound.m_7772_(), sound.m_7780_(), sound.m_7778_())
                : new Vec3(sound.m_7772_(), sound.m_7780_(), sound.m_7778_());
        float proximity = 1F;
        if (sound.m_7438_() == SoundInstance.Attenuation.LINEAR) {
            float range = volume * sound.m_5891_().m_119798_();
            // Only linear attenuation uses distance: proximity falls from 1 at the listener to 0
            // at the edge of the range, and anything beyond is dropped; other attenuation counts
            // as full proximity.
            proximity = 1F - (float) source.m_82554_(listener) / range;
            if (proximity <= 0F) return; // out of earshot
        }
        // Loudness adds up to half the strength: volume 2 gives 0.75 and volume 4 or more gives
        // 1.0, each times proximity.
        float strength = proximity * (0.5F + 0.5F * Math.min(1F, volume / 4F));
        // A new sound must exceed what remains of the current one; a weaker sound leaves the
        // older, stronger kick in place.
        if (strength <= distortion(0F)) return;
        distortTick = clientTick;
        distortStrength = strength;
        distortSource = source;
    }

    // echo memory — world-anchored

    /** Lines remembered from earlier scenes, keyed by their endpoints and stored relative to the
     *  anchor; holds at most {@link #MEMORY_CAP} entries. */
    private static final HashMap<Long, float[]> MEMORY = new HashMap<>();
    /** Keys of the lines in the scene we last saw — those lines are still live, not yet in {@link #MEMORY}. */
    private static Set<Long> currentKeys = Set.of();
    private static EcholocationScan.Scene lastSeen = null;
    /** World anchor the memory is stored relative to (the first remembered scene's origin) so the floats stay precise. */
    private static double anchorX, anchorY, anchorZ;

    private static boolean anchored = false;
    /** Level the memory was recorded in; a world change resets everything. */
    private static Level memoryLevel = null;

    public static Map<Long, float[]> memory() { return MEMORY; }

    public static Set<Long> currentKeys() { return currentKeys; }

    /** Anchor the memory is stored relative to. */
    public static Vec3 memoryAnchor() { return new Vec3(anchorX, anchorY, anchorZ); }

    private static long point(double x, double y, double z) {
        // Rounds each coordinate to the nearest half block before mixing, so endpoints that round
        // to the same half-block point hash alike.
        return Math.round(x * 2.0) * 73856093L ^ Math.round(y * 2.0) * 19349663L ^ Math.round(z * 2.0) * 83492791L;
    }

    /** Order-independent key for a line between two points. */
    private static long key(double ax, double ay, double az, double bx, double by, double bz) {
        long a = point(ax, ay, az), b = point(bx, by, bz);
        long lo = Math.min(a, b), hi = Math.max(a, b);
        // Ordering the two point hashes first makes a line from A to B and a line from B to A
        // share one key.
        return lo * -7046029254386353131L ^ hi;
    }

    private static Set<Long> keysOf(EcholocationScan.Scene s) {
        Set<Long> keys = new HashSet<>(s.lineCount() * 2);
        float[] l = s.lines();
        for (int i = 0, n = s.lineCount(); i < n; i++) {
            int j = i * 6;
            // Endpoints are six floats per line relative to the scene origin, so the origin is
            // added back to key in world space, as remember does.
            keys.add(key(s.ox() + l[j], s.oy() + l[j + 1], s.oz() + l[j + 2],
                    s.ox() + l[j + 3], s.oy() + l[j + 4], s.oz() + l[j + 5]));
        }
        return keys;
    }

    private static void remember(EcholocationScan.Scene s) {
        // The first remembered scene fixes the anchor until pruning empties the memory or it is
        // cleared.
        if (!anchored) { anchorX = s.ox(); anchorY = s.oy(); anchorZ = s.oz(); anchored = true; }
        // Offset of this scene's origin from the anchor; it is added to each relative endpoint so
        // all stored lines share one frame.
        float dx = (float) (s.ox() - anchorX), dy = (float) (s.oy() - anchorY), dz = (float) (s.oz() - anchorZ);
        float[] l = s.lines();
        // Stops adding once MEMORY_CAP entries exist, and putIfAbsent keeps the first copy of a
        // line seen twice.
        for (int i = 0, n = s.lineCount(); i < n && MEMORY.size() < MEMORY_CAP; i++) {
            int j = i * 6;
            long k = key(s.ox() + l[j], s.oy() + l[j + 1], s.oz() + l[j + 2],
                    s.ox() + l[j + 3], s.oy() + l[j + 4], s.oz() + l[j + 5]);
            MEMORY.putIfAbsent(k, new float[]{dx + l[j], dy + l[j + 1], dz + l[j + 2],
                    dx + l[j + 3], dy + l[j + 4], dz + l[j + 5]});
        }
    }

    /** Drop remembered lines whose midpoint is more than {@link #RADIUS} blocks from the player. */
    private static void pruneMemory(Vec3 player) {
        final double R2 = (double) RADIUS * RADIUS;
        MEMORY.values().removeIf(l -> {
            // Midpoints are rebuilt in world space from the anchor, then their squared distance is
            // compared with 64² = 4096.
            double mx = anchorX + (l[0] + l[3]) * 0.5 - player.f_82479_;
            double my = anchorY + (l[1] + l[4]) * 0.5 - player.f_82480_;
            double mz = anchorZ + (l[2] + l[5]) * 0.5 - player.f_82481_;
            return mx * mx + my * my + mz * mz > R2;
        });
        // An emptied memory drops its anchor, so the next remembered scene sets a fresh one near
        // the player.
        if (MEMORY.isEmpty()) anchored = false;
    }

    private static void clearMemory() {
        MEMORY.clear();
        currentKeys = Set.of();
        lastSeen = null;
        anchored = false;
    }

    // ----------------------------------------------------------------------

    /** Advances the client tick, starts worn pulses, expires finished pulses and maintains the echo memory. */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        clientTick++;

        // Runs before the expiry check, so a worn source restarts the pulse at age 100 and it
        // never expires while worn; with no source worn, the pulse expires after age 120 and the
        // scene is dropped.
        tickWornPulse();        // keeps pulsing while an echolocation source is worn
        // the fade is finished -> drop the scene so nothing lingers or redraws.
        if (castTick >= 0 && !isActive()) { chained = false; castTick = -1; distortTick = -1; SCENE.set(null); }

        Minecraft mc = Minecraft.m_91087_();
        // echo memory: clear it on a new world, or once no pulse is active
        // (unanchors so the next pulse re-anchors near wherever the player stands).
        if (mc.f_91073_ != memoryLevel) { clearMemory(); memoryLevel = mc.f_91073_; }
        // Memory lasts only for a run of chained pulses; any tick with no active pulse clears it.
        if (!isActive()) {
            if (lastSeen != null || !MEMORY.isEmpty()) clearMemory();
            return;
        }

        // capture each new scene as it arrives: fold the PREVIOUS scene into the world
        // memory, then the new one becomes "current".
        EcholocationScan.Scene s = SCENE.get();
        // Identity comparison: each scene is folded in once, and only after a newer one replaces
        // it, so the live scene's lines stay out of MEMORY.
        if (s != null && s != lastSeen) {
            if (lastSeen != null) remember(lastSeen);
            lastSeen = s;
            currentKeys = keysOf(s);
        }
        // drop remembered lines that have drifted out of echo range (every 20 ticks).
        if (mc.f_91074_ != null && clientTick % 20 == 0) pruneMemory(mc.f_91074_.m_20182_());
    }

}
