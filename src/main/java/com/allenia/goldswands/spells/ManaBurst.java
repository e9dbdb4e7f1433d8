/*
 * Runs Mana Burst on the server and holds the numbers both sides share. The keybind's start
 * packet opens a charge kept in the static CHARGES map; release fires it: a Mana Blast (2 mana,
 * one target along the aim) until the beam is unlocked or when the key was only tapped, otherwise
 * a Mana Beam that spends the charged mana, hurts everything along 64 blocks of aim and lashes
 * back at the caster. With detonation unlocked (or the Destruction Mana Amulet worn), a full
 * charge held perfectly still for DETONATE_STILL_TICKS detonates the whole pool around the caster.
 * Unlock progress (blasts fired, beam damage dealt) and the disabled flag live in the player's
 * persisted data and are synced with SyncManaBurstUnlocksPacket; poses, beams and detonations go
 * to the client through their own packets.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.dragons.DragonHatching;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.network.ManaBurstDetonatedPacket;
import com.allenia.goldswands.network.ManaBurstExplosionPacket;
import com.allenia.goldswands.network.ManaBurstPosePacket;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SpawnManaBeamPacket;
import com.allenia.goldswands.network.SyncManaBurstUnlocksPacket;
import com.allenia.goldswands.skyrealm.SkyPortalLighting;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

import org.joml.Vector3f;

/** Mana Burst: hold to charge, release to blast or beam; a still, full charge detonates. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ManaBurst {

    private ManaBurst() {}

    // ---- Palettes ---------------------------------------------------------------------------

    /** Colours of one burst: the hot centre, the core and the outer body. */
    public record Palette(Vector3f hot, Vector3f core, Vector3f body) {}

    public static final int MANA = 0, COMPRESSED = 1, FIRE = 2, WATER = 3, EARTH = 4, LIGHTNING = 5,
            SOUL = 6, DESTRUCTION = 8;

    public static final Palette MANA_PALETTE = palette(0xFFFFFF, 0x7FD4FF, 0x2A6BFF);
    public static final Palette COMPRESSED_PALETTE = palette(0xF2E0FF, 0xB060FF, 0x4A1080);
    public static final Palette FIRE_PALETTE = palette(0xFFF4C0, 0xFF9A20, 0xD02800);
    public static final Palette WATER_PALETTE = palette(0xE0FFFF, 0x40D0E0, 0x1050B0);
    public static final Palette EARTH_PALETTE = palette(0xF0FFD0, 0x90C040, 0x5A3A18);
    public static final Palette LIGHTNING_PALETTE = palette(0xFFFFFF, 0xFFF060, 0x8080FF);
    public static final Palette SOUL_PALETTE = palette(0xE0FFFF, 0x60F0E8, 0x108080);
    /** Dracosis's red-black destruction colours, also drawn for its beam (palette id 8). */
    public static final Palette DESTRUCTION_PALETTE = palette(0xFFE0D0, 0xFF2020, 0x400008);

    private static Palette palette(int hot, int core, int body) {
        return new Palette(rgb(hot), rgb(core), rgb(body));
    }

    private static Vector3f rgb(int c) {
        return new Vector3f((c >> 16 & 255) / 255.0F, (c >> 8 & 255) / 255.0F, (c & 255) / 255.0F);
    }

    /** Unknown ids fall back to the plain mana palette. */
    public static Palette paletteById(int id) {
        return switch (id) {
            case COMPRESSED -> COMPRESSED_PALETTE;
            case FIRE -> FIRE_PALETTE;
            case WATER -> WATER_PALETTE;
            case EARTH -> EARTH_PALETTE;
            case LIGHTNING -> LIGHTNING_PALETTE;
            case SOUL -> SOUL_PALETTE;
            case DESTRUCTION -> DESTRUCTION_PALETTE;
            default -> MANA_PALETTE;
        };
    }

    /** An elemental amulet (-1 = none) colours the burst; otherwise a compressed pool does. */
    public static int paletteIdFor(boolean compressed, int elementalPalette) {
        if (elementalPalette >= 0) return elementalPalette;
        return compressed ? COMPRESSED : MANA;
    }

    /** Palette id of an elemental mana amulet, or -1 for any other stack. */
    public static int elementalPaletteOf(ItemStack stack) {
        if (stack.m_41619_()) return -1;
        Item item = stack.m_41720_();
        if (item == ModItems.FIRE_MANA_AMULET.get()) return FIRE;
        if (item == ModItems.WATER_MANA_AMULET.get()) return WATER;
        if (item == ModItems.EARTH_MANA_AMULET.get()) return EARTH;
        if (item == ModItems.LIGHTNING_MANA_AMULET.get()) return LIGHTNING;
        if (item == ModItems.SOUL_MANA_AMULET.get()) return SOUL;
        return -1;
    }

    /** Server-side palette of a caster: first elemental amulet worn or borrowed, else the pool. */
    private static int paletteOf(Player player) {
        int elemental = -1;
        for (Item item : AmuletSlot.wornItems(player)) {
            elemental = elementalPaletteOf(new ItemStack(item));
            if (elemental != -1) break;
        }
        return paletteIdFor(ManaEvents.isManaCompressed(player), elemental);
    }

    // ---- Numbers shared with the client -------------------------------------------------------

    /** Blasts needed before the beam unlocks. */
    public static final int BEAM_UNLOCK_BLASTS = 500;
    /** Beam damage needed before detonation unlocks. */
    public static final double DETONATION_UNLOCK_DAMAGE = 10000.0;
    /** Mana a Mana Blast costs (and the floor of every charge). */
    public static final int BLAST_MANA = 2;
    /** A release before this many charge ticks is a blast, not a beam. */
    private static final int BEAM_MIN_TICKS = 5;
    /** Ticks a full charge must be held still before it detonates. */
    public static final int DETONATE_STILL_TICKS = 40;
    private static final double BLAST_RANGE = 30.0;
    private static final double BEAM_RANGE = 64.0;
    private static final int BEAM_LIFE_TICKS = 20;

    public static boolean isBeamUnlocked(int blasts) {
        return blasts >= BEAM_UNLOCK_BLASTS;
    }

    public static boolean isDetonationUnlocked(double beamDamage) {
        return beamDamage >= DETONATION_UNLOCK_DAMAGE;
    }

    /** Mana gathered after holding for {@code chargeTicks}: 2, then one more every 2 ticks. */
    public static int chargedMana(int chargeTicks) {
        return BLAST_MANA + Math.max(0, chargeTicks) / 2;
    }

    /** Full once the charge covers the whole pool and the pool is full (creative: any pool). */
    public static boolean isFullCharge(int chargeTicks, int mana, int maxMana, boolean creative) {
        return maxMana > 0 && chargedMana(chargeTicks) >= maxMana && (creative || mana >= maxMana);
    }

    /** Base damage of a burst of {@code mana}: 2 + 1 per mana (a 2-mana blast deals 4). */
    public static float damageFor(int mana) {
        return 2.0F + mana;
    }

    public static float playerBeamDamage(int mana) {
        return damageFor(mana);
    }

    /** Damage the caster takes from a beam of {@code mana}. */
    public static float backlashDamage(int mana) {
        return mana * 0.1F;
    }

    /** Extra ticks of regen lockout after a beam of {@code mana}. */
    public static int backlashRegenTicks(int mana) {
        return mana * 4;
    }

    /** A compressed (Cursed Steel) pool hits twice as hard, making up for its halved size. */
    public static float compressedFactor(boolean compressed) {
        return compressed ? 2.0F : 1.0F;
    }

    /** Where a beam visibly leaves the body: a little below the eyes. */
    public static Vec3 beamOrigin(Vec3 eye) {
        return eye.m_82520_(0.0, -0.35, 0.0);
    }

    /** Manaite and refined manaite armour pieces worn by {@code entity}. */
    public static int manaitePiecesWorn(LivingEntity entity) {
        int n = 0;
        for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            Item item = entity.m_6844_(slot).m_41720_();
            if (item == ModItems.MANAITE_HELMET.get() || item == ModItems.MANAITE_CHESTPLATE.get()
                    || item == ModItems.MANAITE_LEGGINGS.get() || item == ModItems.MANAITE_BOOTS.get()
                    || item == ModItems.REFINED_MANAITE_HELMET.get() || item == ModItems.REFINED_MANAITE_CHESTPLATE.get()
                    || item == ModItems.REFINED_MANAITE_LEGGINGS.get() || item == ModItems.REFINED_MANAITE_BOOTS.get()) n++;
        }
        return n;
    }

    // ---- Unlock state -----------------------------------------------------------------------

    private static final String BLASTS_TAG = "GoldswandsManaBurstBlasts";
    private static final String BEAM_DAMAGE_TAG = "GoldswandsManaBurstBeamDamage";
    private static final String DISABLED_TAG = "GoldswandsManaBurstDisabled";

    private static CompoundTag persisted(Player player) {
        CompoundTag forge = player.getPersistentData();
        CompoundTag p = forge.m_128469_(Player.PERSISTED_NBT_TAG);
        forge.m_128365_(Player.PERSISTED_NBT_TAG, p);
        return p;
    }

    private static int blasts(Player player) {
        return persisted(player).m_128451_(BLASTS_TAG);
    }

    private static double beamDamage(Player player) {
        return persisted(player).m_128459_(BEAM_DAMAGE_TAG);
    }

    public static boolean isDisabled(Player player) {
        return persisted(player).m_128471_(DISABLED_TAG);
    }

    private static boolean detonationAllowed(Player player) {
        return isDetonationUnlocked(beamDamage(player))
                || AmuletSlot.isWearing(player, ModItems.DESTRUCTION_MANA_AMULET.get());
    }

    /**
     * 0 disables Mana Burst; 1 leaves blasts only, 2 unlocks the beam, 3 the detonation too.
     * Progress is raised to or cut below the thresholds as needed.
     */
    public static void setUnlockLevel(ServerPlayer player, int level) {
        CompoundTag p = persisted(player);
        p.m_128379_(DISABLED_TAG, level <= 0);
        if (level == 1) {
            p.m_128405_(BLASTS_TAG, Math.min(blasts(player), BEAM_UNLOCK_BLASTS - 1));
        } else if (level >= 2) {
            p.m_128405_(BLASTS_TAG, Math.max(blasts(player), BEAM_UNLOCK_BLASTS));
        }
        if (level == 3) {
            p.m_128347_(BEAM_DAMAGE_TAG, Math.max(beamDamage(player), DETONATION_UNLOCK_DAMAGE));
        } else if (level >= 1) {
            p.m_128347_(BEAM_DAMAGE_TAG, Math.min(beamDamage(player), DETONATION_UNLOCK_DAMAGE - 1));
        }
        if (level <= 0) cancelCharge(player);
        syncUnlocks(player);
    }

    private static void syncUnlocks(ServerPlayer player) {
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player),
                new SyncManaBurstUnlocksPacket(blasts(player), beamDamage(player), isDisabled(player)));
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) syncUnlocks(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        CHARGES.remove(event.getEntity().m_20148_());
    }

    // ---- Charging ---------------------------------------------------------------------------

    /** One held charge: when it began and how long the caster has stood still at full charge. */
    private static final class Charge {
        final long start;
        int stillTicks;
        Vec3 lastPos;
        boolean detonationPose;

        Charge(long start) {
            this.start = start;
        }
    }

    /** Open charges by caster UUID. */
    private static final Map<UUID, Charge> CHARGES = new HashMap<>();

    public static void beginCharge(ServerPlayer player) {
        if (CHARGES.containsKey(player.m_20148_())) return;
        CHARGES.put(player.m_20148_(), new Charge(player.m_9236_().m_46467_()));
        if (isBeamUnlocked(blasts(player))) pose(player, 1);
    }

    private static int chargeTicks(Player player, Charge c) {
        return (int) Math.max(0, player.m_9236_().m_46467_() - c.start);
    }

    /** The mana the open charge holds: charged so far, capped by the pool, at least 2; 0 without a charge. */
    public static int currentCharge(Player player) {
        Charge c = CHARGES.get(player.m_20148_());
        return c == null ? 0 : chargeFor(player, chargeTicks(player, c));
    }

    private static int chargeFor(Player player, int ticks) {
        int available = player.m_7500_() ? ManaEvents.getMaxMana(player) : ManaEvents.getMana(player);
        return Math.max(BLAST_MANA, Math.min(chargedMana(ticks), available));
    }

    /** Drops the open charge without firing. */
    public static void cancelCharge(Player player) {
        if (CHARGES.remove(player.m_20148_()) != null && player instanceof ServerPlayer sp) pose(sp, 0);
    }

    /** Fires the open charge: a blast, or a beam once unlocked and held long enough. */
    public static void release(ServerPlayer player) {
        Charge c = CHARGES.remove(player.m_20148_());
        if (c == null) return;
        int ticks = chargeTicks(player, c);
        if (!isBeamUnlocked(blasts(player)) || ticks < BEAM_MIN_TICKS) {
            blast(player);
        } else {
            beam(player, chargeFor(player, ticks));
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        Charge c = CHARGES.get(player.m_20148_());
        if (c == null) return;
        if (!player.m_6084_()) {
            cancelCharge(player);
            return;
        }
        int ticks = chargeTicks(player, c);
        boolean full = detonationAllowed(player) && isFullCharge(ticks, ManaEvents.getMana(player),
                ManaEvents.getMaxMana(player), player.m_7500_());
        Vec3 pos = player.m_20182_();
        boolean moved = c.lastPos == null || c.lastPos.m_82557_(pos) > 1.0E-4;
        c.lastPos = pos;
        c.stillTicks = (!moved && full) ? c.stillTicks + 1 : 0;
        if (full && !c.detonationPose) {
            c.detonationPose = true;
            pose(player, 2);
        }
        if (c.stillTicks >= DETONATE_STILL_TICKS) detonate(player);
    }

    // ---- Firing -----------------------------------------------------------------------------

    private static float damageScale(Player player) {
        return compressedFactor(ManaEvents.isManaCompressed(player)) * ModDamageSources.damageMultiplier();
    }

    /** Mana Blast: 2 mana, {@link #damageFor}(2) to the first living thing along 30 blocks of aim. */
    private static void blast(ServerPlayer player) {
        if (!ManaEvents.hasMana(player, BLAST_MANA)) {
            pose(player, 0);
            player.m_5661_(Component.m_237113_("§bMana Burst §7- not enough mana"), true);
            return;
        }
        ManaEvents.useMana(player, BLAST_MANA);
        pose(player, 3);
        ServerLevel level = player.m_284548_();
        Vec3 eye = player.m_146892_();
        BlockHitResult blockHit = clip(player, BLAST_RANGE);
        Vec3 end = blockHit.m_82450_();
        List<LivingEntity> hits = livingAlong(player, eye, end);
        if (!hits.isEmpty()) {
            hits.get(0).m_6469_(ModDamageSources.spellSource(level, player), damageFor(BLAST_MANA) * damageScale(player));
            end = hits.get(0).m_20182_().m_82520_(0, hits.get(0).m_20206_() * 0.5, 0);
        } else {
            hitBlock(player, eye, blockHit);
        }
        trail(level, beamOrigin(eye), end, paletteById(paletteOf(player)));
        persisted(player).m_128405_(BLASTS_TAG, blasts(player) + 1);
        syncUnlocks(player);
    }

    /** Mana Beam: spends the charge, hurts everything along 64 blocks of aim, then lashes back. */
    private static void beam(ServerPlayer player, int mana) {
        if (!ManaEvents.hasMana(player, mana)) {
            pose(player, 0);
            return;
        }
        ManaEvents.useMana(player, mana);
        // The backlash lockout stacks on the ordinary post-cast lockout useMana just set.
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(cap -> {
            cap.setRegenDelay(cap.getRegenDelay() + backlashRegenTicks(mana));
        });
        int paletteId = paletteOf(player);
        pose(player, 4);
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new SpawnManaBeamPacket(player.m_19879_(), mana, BEAM_LIFE_TICKS, paletteId));

        ServerLevel level = player.m_284548_();
        BlockHitResult blockHit = clip(player, BEAM_RANGE);
        float damage = playerBeamDamage(mana) * damageScale(player);
        double dealt = 0;
        for (LivingEntity target : livingAlong(player, player.m_146892_(), blockHit.m_82450_())) {
            float before = target.m_21223_();
            target.m_6469_(ModDamageSources.spellSource(level, player), damage);
            dealt += Math.max(0.0F, before - target.m_21223_());
        }
        hitBlock(player, player.m_146892_(), blockHit);
        player.m_6469_(player.m_269291_().m_269425_(), backlashDamage(mana));
        if (dealt > 0) {
            persisted(player).m_128347_(BEAM_DAMAGE_TAG, beamDamage(player) + dealt);
            syncUnlocks(player);
        }
    }

    /** Detonation: the whole pool goes off around the caster, maxMana × 2 damage in a maxMana radius. */
    private static void detonate(ServerPlayer player) {
        CHARGES.remove(player.m_20148_());
        ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), new ManaBurstDetonatedPacket());
        int maxMana = ManaEvents.getMaxMana(player);
        float damage = maxMana * 2.0F * damageScale(player);
        double radius = maxMana;
        ManaEvents.useMana(player, maxMana);
        int paletteId = paletteOf(player);
        pose(player, 5);
        Vec3 at = player.m_20182_();
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ManaBurstExplosionPacket(at.f_82479_, at.f_82480_, at.f_82481_, (float) radius, paletteId));
        ServerLevel level = player.m_284548_();
        DamageSource src = ModDamageSources.spellSource(level, player);
        for (LivingEntity e : level.m_45976_(LivingEntity.class, player.m_20191_().m_82400_(radius))) {
            if (e == player || !e.m_6084_() || e.m_20182_().m_82557_(at) > radius * radius) continue;
            e.m_6469_(src, damage);
        }
        // A detonation in the fire palette sets the blocks around the caster alight.
        if (paletteId == FIRE) FireManaDetonation.start(player, level, at, radius);
    }

    // ---- Helpers ----------------------------------------------------------------------------

    private static BlockHitResult clip(Player player, double range) {
        Vec3 eye = player.m_146892_();
        Vec3 far = eye.m_82549_(player.m_20154_().m_82490_(range));
        return player.m_9236_().m_45547_(new ClipContext(eye, far, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
    }

    /** Living entities (not the caster) whose box the segment crosses, nearest first. */
    private static List<LivingEntity> livingAlong(Player player, Vec3 from, Vec3 to) {
        List<LivingEntity> out = new ArrayList<>();
        Map<LivingEntity, Double> dist = new HashMap<>();
        for (Entity e : player.m_9236_().m_6249_(player, new AABB(from, to).m_82400_(1.0),
                c -> c instanceof LivingEntity && c.m_6084_() && !c.m_5833_())) {
            Optional<Vec3> hit = e.m_20191_().m_82371_(from, to);
            if (hit.isEmpty()) continue;
            out.add((LivingEntity) e);
            dist.put((LivingEntity) e, from.m_82557_(hit.get()));
        }
        out.sort((a, b) -> Double.compare(dist.get(a), dist.get(b)));
        return out;
    }

    /** A burst that ends on a dragon egg ringed by end crystals hatches it; one that passes a Sky Shard in a frame lights it. */
    private static void hitBlock(ServerPlayer player, Vec3 from, BlockHitResult hit) {
        SkyPortalLighting.tryLightAlongBeam(player, player.m_284548_(), from, hit.m_82450_());
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            DragonHatching.onManaBurstHit(player, player.m_284548_(), hit.m_82425_());
        }
    }

    /** Dust along a blast's path in the caster's palette. */
    private static void trail(ServerLevel level, Vec3 from, Vec3 to, Palette pal) {
        Vec3 d = to.m_82546_(from);
        int steps = (int) Math.min(60, d.m_82553_() * 2);
        for (int i = 0; i <= steps; i++) {
            Vec3 p = from.m_82549_(d.m_82490_(steps == 0 ? 0 : i / (double) steps));
            level.m_8767_(new DustParticleOptions(i % 2 == 0 ? pal.core() : pal.body(), 1.0F),
                    p.f_82479_, p.f_82480_, p.f_82481_, 1, 0, 0, 0, 0);
        }
    }

    /** Tells the caster and everyone tracking them which Mana Burst pose to play (0 = rest). */
    private static void pose(ServerPlayer player, int pose) {
        ModNetwork.CHANNEL.send(PacketDistributor.TRACKING_ENTITY_AND_SELF.with(() -> player),
                new ManaBurstPosePacket(player.m_19879_(), (byte) pose, paletteOf(player)));
    }
}
