/*
 * Stores, selects and casts the Dracosian Wand's twelve spells on the server, and keeps each
 * spell's lasting effect alive afterwards. tryCast reads the selected key from the stack's tag,
 * checks the spell's cooldown and mana, and runs one spell method; mana and the cooldown stamp are
 * spent only when that method returns true. Most spells leave an expiry tick in a static
 * UUID-keyed map, which the Forge event handlers below read on attacks, damage and ticks. Sword
 * Barrage queues launches in SWORDS for the server tick handler, and Copycat reads casts recorded
 * by recordCast into SEEN. All of this static state is cleared when the server stops.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.DestructionEnergyProjectile;
import com.allenia.goldswands.entity.DracosianBoarEntity;
import com.allenia.goldswands.entity.DracosisSwordEntity;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.SpawnSpots;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.SpellDamageState;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

/**
 * The Dracosian Wand's spell set. Each spell is identified by a string key,
 * stored in a String list on the owning stack, with per-spell mana costs and
 * cast cooldowns.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class DracosianSpells {
    private DracosianSpells() {}

    /**
     * Compound keys on the wand stack: a string list of learned spell keys, the index of the
     * selected entry in that list, and a compound mapping each spell key to the tick it was last
     * cast.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";
    private static final String TAG_COOLDOWNS = "SpellCooldowns";

    public static final String CURSE_SYMBIOSIS_KEY = "goldswands:curse_symbiosis";
    public static final String RESTRAINMENT_KEY = "goldswands:restrainment";
    public static final String DESTRUCTION_BALL_KEY = "goldswands:destruction_ball";
    public static final String DRACOSIAN_GOLEMS_KEY = "goldswands:dracosian_golems";
    public static final String SWORD_BARRAGE_KEY = "goldswands:sword_barrage";
    public static final String SWORD_WHIP_KEY = "goldswands:sword_whip";
    public static final String JUMP_IN_BATTLE_KEY = "goldswands:jump_in_battle";
    public static final String SLAM_KEY = "goldswands:monolith_slam";
    public static final String COUNTERSPELL_KEY = "goldswands:counterspell";
    public static final String AUTONOMOUS_INSTINCT_KEY = "goldswands:autonomous_instinct";
    public static final String MEDITATE_KEY = "goldswands:meditate";
    public static final String COPYCAT_KEY = "goldswands:copycat";

    /** All spell keys. */
    public static final Set<String> KEYS = Set.of(CURSE_SYMBIOSIS_KEY, RESTRAINMENT_KEY, DESTRUCTION_BALL_KEY,
            DRACOSIAN_GOLEMS_KEY, SWORD_BARRAGE_KEY, SWORD_WHIP_KEY, JUMP_IN_BATTLE_KEY, SLAM_KEY, COUNTERSPELL_KEY,
            AUTONOMOUS_INSTINCT_KEY, MEDITATE_KEY, COPYCAT_KEY);

    /**
     * Unknown keys cost 0, but tryCast rejects any key outside KEYS before it asks for a cost, so
     * the default branch is only reached by outside callers.
     */
    public static int getManaCost(String key) {
        return switch (key) {
            case CURSE_SYMBIOSIS_KEY -> 45;
            case RESTRAINMENT_KEY -> 70;
            case DESTRUCTION_BALL_KEY -> 20;
            case DRACOSIAN_GOLEMS_KEY -> 40;
            case SWORD_BARRAGE_KEY -> 30;
            case SWORD_WHIP_KEY -> 35;
            case JUMP_IN_BATTLE_KEY -> 40;
            case SLAM_KEY -> 35;
            case COUNTERSPELL_KEY -> 40;
            case AUTONOMOUS_INSTINCT_KEY -> 35;
            case MEDITATE_KEY -> 30;
            case COPYCAT_KEY -> 15;
            default -> 0;
        };
    }

    /**
     * Cast-time cooldown (ticks) of each spell.
     */
    public static int getSpellCooldown(String key) {
        // Values are in ticks at 20 per second; for example Curse Symbiosis is 3 * 60 * 20 = 3600
        // ticks (three minutes) and Destruction Ball is 6 * 20 = 120 ticks.
        return switch (key) {
            case CURSE_SYMBIOSIS_KEY -> 3 * 60 * 20;
            case RESTRAINMENT_KEY -> 5 * 60 * 20;
            case DESTRUCTION_BALL_KEY -> 6 * 20;
            case DRACOSIAN_GOLEMS_KEY -> 2 * 60 * 20;
            case SWORD_BARRAGE_KEY -> 10 * 20;
            case SWORD_WHIP_KEY -> 12 * 20;
            case JUMP_IN_BATTLE_KEY -> 20 * 20;
            case SLAM_KEY -> 15 * 20;
            case COUNTERSPELL_KEY -> 30 * 20;
            case AUTONOMOUS_INSTINCT_KEY -> 45 * 20;
            case MEDITATE_KEY -> 2 * 60 * 20;
            case COPYCAT_KEY -> 20 * 20;
            default -> 0;
        };
    }

    /** Remaining ticks on a spell's cast cooldown (0 = ready). */
    public static long getSpellCooldownRemainingTicks(ItemStack stack, String key, long now) {
        // A stack that fails the m_41782_ check has no stored cast stamps, so it reports ready.
        if (!stack.m_41782_()) {
            return 0L;
        }
        int max = getSpellCooldown(key);
        // Keys with no cooldown (the default 0) are always ready.
        if (max <= 0) {
            return 0L;
        }
        // The stored cast tick reads as 0 for a spell never cast; CooldownSpeed turns that stamp,
        // the current tick and the full cooldown into the remaining count.
        return CooldownSpeed.remainingTicks(now,
                stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(key), max);
    }

    /**
     * Returns null for a stack that fails the m_41782_ check or whose selected index is outside
     * the learned list, so callers must handle null.
     */
    private static @Nullable String selectedKey(ItemStack stack) {
        if (!stack.m_41782_()) {
            return null;
        }
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8); // 8 = string tag
        int idx = stack.m_41783_().m_128451_(TAG_SELECTED);
        // A negative index or one at or past the list size, such as index 3 in a three-entry list,
        // yields null.
        if (idx < 0 || idx >= list.size()) {
            return null;
        }
        return list.m_128778_(idx);
    }

    /**
     * Casts the player's selected spell: mana gate + the spell's own cast
     * cooldown.
     */
    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Casting happens only on the server; client calls do nothing.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        String key = selectedKey(stack);
        // Keys that are not one of this class's spells, such as a stale or foreign entry, are
        // ignored.
        if (key == null || !KEYS.contains(key)) {
            return;
        }
        SpellDamageState.beginCast(player); // spell-only damage scaling (cast-scoped)
        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // The cooldown check comes before the mana check, so a spell that is still cooling down
        // never reaches the mana gate.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(key), getSpellCooldown(key))) {
            return; // mid cast-cooldown — skip without spending mana
        }
        int cost = getManaCost(key);
        // Mana is only checked here; it is spent after the spell succeeds.
        if (!ManaEvents.hasMana(player, cost)) {
            return;
        }
        // Self-spells act on the caster's magical body.
        LivingEntity self = MageEntity.bodyOf(player);
        // Arm Cursed Steel's elemental mana, depending on the Destruction Mana Amulet being worn.
        CursedSteelState.armElementalMana(player,
                AmuletSlot.isWearing(player, ModItems.DESTRUCTION_MANA_AMULET.get()));
        // Copycat casts the last spell seen nearby, paying its own cost and
        // cooldown.
        if (COPYCAT_KEY.equals(key)) {
            // The copied spell is found around the caster's magical body, not around the player.
            String copied = lastSeenSpell(server, self);
            if (copied == null) {
                player.m_5661_(Component.m_237113_("No spell to copy.")
                        .m_130940_(ChatFormatting.DARK_PURPLE), true);
                return;
            }
            // For Copycat, mana and Copycat's own cooldown are spent before the copied spell runs,
            // regardless of what ForeignSpellRegistry.tryCast does with it.
            ManaEvents.useMana(player, cost);
            cooldowns.m_128356_(key, now);
            stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
            ForeignSpellRegistry.tryCast(level, player, stack.m_41784_(), copied);
            return;
        }
        // Each spell method returns whether it took effect; only golems can return false, when no
        // creature was added to the level.
        boolean cast = switch (key) {
            case CURSE_SYMBIOSIS_KEY -> curseSymbiosis(server, self);
            case RESTRAINMENT_KEY -> restrainment(server, self);
            case DESTRUCTION_BALL_KEY -> destructionBall(server, player, self);
            case DRACOSIAN_GOLEMS_KEY -> golems(server, player, self);
            case SWORD_BARRAGE_KEY -> swordBarrage(server, player, self);
            case SWORD_WHIP_KEY -> swordWhip(server, self);
            case JUMP_IN_BATTLE_KEY -> jumpInBattle(server, self);
            case SLAM_KEY -> slam(server, self);
            case COUNTERSPELL_KEY -> arm(COUNTERSPELL, server, self, 20 * 20, 0.45F, 0.1F, 0.9F);
            case AUTONOMOUS_INSTINCT_KEY -> arm(INSTINCT, server, self, 30 * 20, 0.9F, 0.2F, 0.8F);
            case MEDITATE_KEY -> meditate(server, self);
            default -> false;
        };
        // On failure neither mana nor the cooldown stamp is spent, so the player can retry at
        // once.
        if (!cast) {
            return; // spell failed — no mana or cooldown spent
        }
        ManaEvents.useMana(player, cost);
        // Stamps the cast tick under the spell's key and stores the compound back on the stack,
        // which is what the next cooldown check reads.
        cooldowns.m_128356_(key, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    // ---- shared helpers ----

    private static final Map<UUID, Long> SYMBIOSIS = new HashMap<>();
    /**
     * Server-wide maps from entity UUID to the level tick at which that spell's effect ends;
     * entries are overwritten on recast and are not pruned at expiry, only ignored by active.
     */
    private static final Map<UUID, Long> RESTRAINED = new HashMap<>();

    /**
     * An effect counts only while the entity's level time is strictly below the stored end tick; a
     * missing entry means inactive.
     */
    private static boolean active(Map<UUID, Long> map, LivingEntity e) {
        Long end = map.get(e.m_20148_());
        return end != null && e.m_9236_().m_46467_() < end;
    }

    /** Whether Restrainment is active on the entity. */
    public static boolean restrained(LivingEntity e) {
        return active(RESTRAINED, e);
    }

    /**
     * Shared cast visual: 60 dust particles of the given colour, spread around the entity's middle
     * at one block above its feet.
     */
    private static void swirl(ServerLevel level, LivingEntity e, float r, float g, float b) {
        level.m_8767_(new DustParticleOptions(new Vector3f(r, g, b), 1.4F),
                e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 60, 0.6, 0.9, 0.6, 0.02);
    }

    // ---- the twelve ----

    private static boolean curseSymbiosis(ServerLevel level, LivingEntity self) {
        // The 1200-tick (one minute) base length passes through CursedSteelState.scaleDuration
        // before being added to the current tick.
        SYMBIOSIS.put(self.m_20148_(),
                level.m_46467_() + CursedSteelState.scaleDuration(1200));
        swirl(level, self, 0.55F, 0.05F, 0.25F);
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_215762_,
                SoundSource.PLAYERS, 2.0F, 0.8F);
        return true;
    }

    private static boolean restrainment(ServerLevel level, LivingEntity self) {
        // Restrainment has no effect at cast time; onPlayerTick grants its buffs each tick while
        // this end tick is in the future.
        int ticks = CursedSteelState.scaleDuration(1200);
        RESTRAINED.put(self.m_20148_(), level.m_46467_() + ticks);
        swirl(level, self, 0.35F, 0.1F, 0.45F);
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_11745_,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_11679_,
                SoundSource.PLAYERS, 1.5F, 0.7F);
        return true;
    }

    private static boolean destructionBall(ServerLevel level, Player caster, LivingEntity self) {
        // The flight direction comes from the player's look, while the spawn point comes from the
        // body's position.
        Vec3 look = caster.m_20154_();
        DestructionEnergyProjectile ball =
                new DestructionEnergyProjectile(level, self, look.f_82479_, look.f_82480_, look.f_82481_);
        // Places the ball one look-vector length ahead of the body, just below its eye height, so
        // it does not start inside the body.
        ball.m_6034_(self.m_20185_() + look.f_82479_, self.m_20188_() - 0.1 + look.f_82480_,
                self.m_20189_() + look.f_82481_);
        level.m_7967_(ball);
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_12382_,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    /** Spawns 2 stone birds and 2 dracosian boars around the caster. */
    private static boolean golems(ServerLevel level, Player caster, LivingEntity self) {
        // Counts the creatures actually added to the level; a failed spawn of one creature does
        // not stop the others.
        int raised = 0;
        for (int i = 0; i < 4; i++) {
            // Indices 0 and 1 create stonebirds and indices 2 and 3 create boars.
            Mob mob = i < 2
                    ? ModEntities.STONEBIRD.get().m_20615_(level)
                    : ModEntities.DRACOSIAN_BOAR.get().m_20615_(level);
            if (mob == null) {
                continue; // type could not be created
            }
            // Spread the troop around the CASTER in a ring — clear spots only —
            // so none spawn inside the caster or each other.
            double angle = 2.0 * Math.PI * i / 4.0;
            Vec3 at = SpawnSpots.clearSpot(level, mob,
                    new Vec3(self.m_20185_() + Math.cos(angle) * 2.5, self.m_20186_(),
                            self.m_20189_() + Math.sin(angle) * 2.5),
                    self.m_20182_());
            // Each creature gets a random yaw from 0 to 360 degrees and zero pitch.
            mob.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, level.f_46441_.m_188501_() * 360.0F, 0.0F);
            mob.m_6518_(level, level.m_6436_(mob.m_20183_()),
                    MobSpawnType.MOB_SUMMONED, null, null);
            // Boars come mind-controlled
            if (mob instanceof DracosianBoarEntity boar) {
                boar.setMindControlled(true);
            }
            // Mark each creature as the caster's timed summon.
            WandSummonUtil.mark(mob, caster, GOLEM_KIND, GOLEM_LIFETIME);
            // Particles are shown only for creatures the level accepted.
            if (level.m_7967_(mob)) {
                raised++;
                level.m_8767_(ParticleTypes.f_123745_, at.f_82479_, at.f_82480_ + 0.5,
                        at.f_82481_, 20, 0.4, 0.5, 0.4, 0.03);
            }
        }
        if (raised > 0) {
            level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_11868_,
                    SoundSource.PLAYERS, 1.2F, 0.7F);
        }
        // The cast fails, and costs nothing, only when all four creatures failed to spawn.
        return raised > 0;
    }

    /**
     * Kind label passed to WandSummonUtil.mark for every creature this spell raises.
     */
    public static final String GOLEM_KIND = "dracosian";
    /** Summon lifetime in ticks (60s). */
    private static final int GOLEM_LIFETIME = 1200;

    /**
     * COUNTERSPELL and INSTINCT hold one-shot guards that are removed when they trigger; RODS
     * holds Jump in Battle's block window; MEDITATING holds the position where meditation began
     * and MEDITATE_SINCE its start tick.
     */
    private static final Map<UUID, Long> COUNTERSPELL = new HashMap<>();
    private static final Map<UUID, Long> INSTINCT = new HashMap<>();
    private static final Map<UUID, Long> RODS = new HashMap<>();
    private static final Map<UUID, Vec3> MEDITATING = new HashMap<>();
    private static final Map<UUID, Long> MEDITATE_SINCE = new HashMap<>();

    /**
     * Shared arming step for the guard spells: stores the scaled end tick in the given map, then
     * shows a swirl in the given colour and plays a sound.
     */
    private static boolean arm(Map<UUID, Long> map, ServerLevel level, LivingEntity self,
            int ticks, float r, float g, float b) {
        map.put(self.m_20148_(), level.m_46467_() + CursedSteelState.scaleDuration(ticks));
        swirl(level, self, r, g, b);
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_11739_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        return true;
    }

    /** The living thing under the caster's crosshair (blocks clip the ray too). */
    private static @Nullable LivingEntity lookTarget(ServerLevel level, Player caster, LivingEntity self) {
        Vec3 eye = caster.m_146892_();
        // The search ray runs 48 blocks from the player's eyes along their look direction.
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(48.0));
        HitResult block = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // If a block is hit, the ray is shortened to the hit point so targets behind walls are
        // ignored.
        if (block.m_6662_() != HitResult.Type.MISS) {
            end = block.m_82450_();
        }
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Candidates come from the ray's bounding box grown by 1.5 blocks, then each must have its
        // hitbox, grown by 0.6, actually cross the ray segment.
        for (LivingEntity e : level.m_45976_(LivingEntity.class, new AABB(eye, end).m_82400_(1.5))) {
            if (e == self || e == caster || !e.m_6084_()
                    || e.m_20191_().m_82400_(0.6).m_82371_(eye, end).isEmpty()) {
                continue;
            }
            // Among candidates on the ray, the one nearest the body is chosen, compared by squared
            // distance.
            double d = e.m_20280_(self);
            if (d < bestD) {
                bestD = d;
                best = e;
            }
        }
        return best;
    }

    // Sword Barrage — four real sword projectiles launched on a stagger
    private record PendingSword(UUID owner, ResourceKey<Level> dim,
            int index, long at, @Nullable UUID target) {}

    /**
     * Sword launches waiting for their tick; only onServerTick removes entries, and
     * onServerStopping clears them all.
     */
    private static final List<PendingSword> SWORDS = new ArrayList<>();

    /**
     * The target is chosen once at cast time, and may be null, in which case swords launch without
     * one.
     */
    private static boolean swordBarrage(ServerLevel level, Player caster, LivingEntity self) {
        LivingEntity t = lookTarget(level, caster, self);
        long now = level.m_46467_();
        for (int i = 0; i < 4; i++) {
            // Sword i launches at now + 4 + 12 * i, so the four swords leave at 4, 16, 28 and 40
            // ticks after the cast.
            SWORDS.add(new PendingSword(self.m_20148_(), level.m_46472_(),
                    i, now + 4 + i * 12, t == null ? null : t.m_20148_()));
        }
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_11887_,
                SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs once per server tick, at the end phase, and does nothing while no swords are
        // queued.
        if (event.phase != TickEvent.Phase.END || SWORDS.isEmpty()) {
            return;
        }
        MinecraftServer server = event.getServer();
        // Iterates over a copy so entries can be removed from SWORDS during the loop.
        for (PendingSword ps : List.copyOf(SWORDS)) {
            ServerLevel level = server.m_129880_(ps.dim());
            // An entry whose dimension is not available is dropped rather than kept forever.
            if (level == null) {
                SWORDS.remove(ps);
                continue;
            }
            if (level.m_46467_() < ps.at()) {
                continue;
            }
            // A due entry is removed before the owner check, so a sword whose owner is gone or
            // dead is discarded, not retried.
            SWORDS.remove(ps);
            if (!(level.m_8791_(ps.owner()) instanceof LivingEntity owner) || !owner.m_6084_()) {
                continue;
            }
            // The target is looked up again at launch; if it has died or cannot be found, the
            // sword is launched with no target.
            LivingEntity t = ps.target() != null && level.m_8791_(ps.target()) instanceof LivingEntity le
                    && le.m_6084_() ? le : null;
            // Launch from a row of side offsets above the caster's head
            Vec3 look = owner.m_20154_().m_82542_(1.0, 0.0, 1.0);
            // Looking straight up or down leaves a near-zero horizontal vector, so the row falls
            // back to facing +Z.
            if (look.m_82556_() < 1.0E-4) {
                look = new Vec3(0.0, 0.0, 1.0);
            }
            // The rotated, flattened look vector gives a horizontal sideways axis for the launch
            // row.
            Vec3 right = new Vec3(-look.f_82481_, 0.0, look.f_82479_).m_82541_();
            // Starts 0.9 blocks above the owner's head; the sideways offset -0.9 + 0.6 * index
            // puts swords 0 to 3 at -0.9, -0.3, 0.3 and 0.9 along that axis.
            Vec3 from = owner.m_20182_().m_82520_(0.0, owner.m_20206_() + 0.9, 0.0)
                    .m_82549_(right.m_82490_(-0.9 + 0.6 * ps.index()));
            DracosisSwordEntity sword = DracosisSwordEntity.launch(level, owner, ps.index(), from, t);
            // Marks the sword through CursedSteelArmorEvents before it is added to the level.
            CursedSteelArmorEvents.markSpellEntity(sword);
            level.m_7967_(sword);
        }
    }

    // Sword Whip — frontal 180° lash
    private static boolean swordWhip(ServerLevel level, LivingEntity self) {
        // Uses only the body's yaw, so the lash sweeps horizontally whatever the pitch.
        Vec3 look = Vec3.m_82498_(0.0F, self.m_146908_());
        float dmg = 30.0F;
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                self.m_20191_().m_82377_(5.2, 2.0, 5.2))) {
            if (e == self || !e.m_6084_()) {
                continue;
            }
            Vec3 off = e.m_20182_().m_82546_(self.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // The reach test subtracts half the target's width, so a wide target whose centre is
            // slightly past 5.2 blocks can still be hit.
            if (off.m_82553_() - e.m_20205_() / 2.0F > 5.2) {
                continue;
            }
            // A negative dot product means the target is behind the body; a target at the exact
            // same spot has no direction and is always hit.
            if (off.m_82556_() > 1.0E-4 && off.m_82541_().m_82526_(look) < 0.0) {
                continue; // only the front half-circle
            }
            // A player caster uses a player damage source, any other body a mob damage source, so
            // kill credit goes to whoever cast.
            e.m_6469_(self instanceof Player p
                    ? level.m_269111_().m_269075_(p)
                    : level.m_269111_().m_269333_(self), dmg);
        }
        // Particle arc — the 180° sweep in front
        for (int i = 0; i <= 18; i++) {
            // Nineteen angles from yaw - 90 to yaw + 90 degrees in 10-degree steps draw the
            // half-circle in front.
            double a = Math.toRadians(self.m_146908_() - 90.0F + i * 10);
            // Rings sit at radii 1.5, 2.7, 3.9 and 5.1; the next step, 6.3, passes 5.2 and ends
            // the loop.
            for (double r = 1.5; r <= 5.2; r += 1.2) {
                level.m_8767_(new DustParticleOptions(
                                new Vector3f(0.6F, 0.2F, 1.0F), 1.2F),
                        self.m_20185_() - Math.sin(a) * r, self.m_20186_() + 1.1,
                        self.m_20189_() + Math.cos(a) * r, 1, 0.0, 0.0, 0.0, 0.0);
            }
        }
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_12317_,
                SoundSource.PLAYERS, 1.5F, 0.6F);
        return true;
    }

    // Jump in Battle — frontal AoE, then a short rod that blocks non-magic attacks
    private static boolean jumpInBattle(ServerLevel level, LivingEntity self) {
        Vec3 look = Vec3.m_82498_(0.0F, self.m_146908_());
        float dmg = 15.0F;
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                self.m_20191_().m_82377_(4.8, 2.0, 4.8))) {
            if (e == self || !e.m_6084_()) {
                continue;
            }
            Vec3 off = e.m_20182_().m_82546_(self.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // Unlike Sword Whip, the 4.8-block reach is measured to the target's centre with no
            // width allowance.
            if (off.m_82553_() > 4.8) {
                continue;
            }
            // A dot product of at least 0.5 keeps targets within 60 degrees of the facing, a
            // 120-degree cone; a target at the exact same spot is hit.
            if (off.m_82556_() > 1.0E-4 && off.m_82541_().m_82526_(look) < 0.5) {
                continue; // the blast fans ahead of the caster
            }
            e.m_6469_(self instanceof Player p
                    ? level.m_269111_().m_269075_(p)
                    : level.m_269111_().m_269333_(self), dmg);
        }
        // The rod window starts after the blast, from a 100-tick base scaled by CursedSteelState.
        RODS.put(self.m_20148_(), level.m_46467_() + CursedSteelState.scaleDuration(100));
        // The particle burst sits two blocks ahead of the body along its facing.
        level.m_8767_(ParticleTypes.f_123810_,
                self.m_20185_() + look.f_82479_ * 2.0, self.m_20186_() + 1.0, self.m_20189_() + look.f_82481_ * 2.0,
                40, 1.5, 1.0, 1.5, 0.05);
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_11668_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        return true;
    }

    // Monolith Slam — ground shockwave that damages and knocks back
    private static boolean slam(ServerLevel level, LivingEntity self) {
        float dmg = 25.0F;
        for (LivingEntity e : level.m_45976_(LivingEntity.class,
                self.m_20191_().m_82377_(5.5, 2.5, 5.5))) {
            if (e == self || !e.m_6084_()) {
                continue;
            }
            Vec3 away = e.m_20182_().m_82546_(self.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // The horizontal reach of 5.5 is widened by half the target's width.
            if (away.m_165924_() > 5.5 + e.m_20205_() / 2.0F) {
                continue;
            }
            // A target at the exact same spot is pushed along the body's flattened look direction
            // instead of having no direction.
            if (away.m_82556_() < 1.0E-4) {
                away = self.m_20154_().m_82542_(1.0, 0.0, 1.0);
            }
            e.m_6469_(self instanceof Player p
                    ? level.m_269111_().m_269075_(p)
                    : level.m_269111_().m_269333_(self), dmg);
            // Knockback is added to the target's current motion: three blocks per tick of
            // horizontal push away from the body plus 0.7 upward, then f_19864_ is set.
            e.m_20256_(e.m_20184_().m_82549_(
                    away.m_82541_().m_82490_(3.0).m_82520_(0.0, 0.7, 0.0)));
            e.f_19864_ = true;
        }
        // The ground dust uses the block state below the body's feet.
        level.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,
                        level.m_8055_(self.m_20183_().m_7495_())),
                self.m_20185_(), self.m_20186_() + 0.2, self.m_20189_(), 80, 2.5, 0.2, 2.5, 0.2);
        level.m_6263_(null, self.m_20185_(), self.m_20186_(), self.m_20189_(), SoundEvents.f_11913_,
                SoundSource.PLAYERS, 1.0F, 0.6F);
        return true;
    }

    // Meditate — stand still to regenerate, stronger with each minute of stillness

    private static boolean meditate(ServerLevel level, LivingEntity self) {
        // Records the body's position and start tick; onPlayerTick compares later positions with
        // this one and counts minutes from the tick.
        MEDITATING.put(self.m_20148_(), self.m_20182_());
        MEDITATE_SINCE.put(self.m_20148_(), level.m_46467_());
        swirl(level, self, 0.95F, 0.85F, 0.3F);
        return true;
    }

    // Counterspell / Autonomous Instinct / Jump in Battle's rod — events

    @SubscribeEvent
    public static void onAttacked(LivingAttackEvent event) {
        // Reacts to an attack on any living entity before damage is applied; canceling the event
        // negates the whole hit.
        LivingEntity v = event.getEntity();
        // Skips client levels and zero or negative amounts.
        if (!(v.m_9236_() instanceof ServerLevel level) || event.getAmount() <= 0.0F) {
            return;
        }
        DamageSource src = event.getSource();
        if (src.m_269533_(DamageTypeTags.f_268738_)) {
            return;
        }
        // The attacker counts only when the source's entity is living and is not the victim
        // itself, so self-inflicted hits never trigger the guards below.
        LivingEntity from = src.m_7639_() instanceof LivingEntity le && le != v ? le : null;
        // A hit counts as magic when SpellKillCredit flags it as a spell hit or it is one of two
        // listed damage types; this decides between Counterspell and the rod.
        boolean magic = SpellKillCredit.isSpellHit(src)
                || src.m_276093_(DamageTypes.f_268515_) || src.m_276093_(DamageTypes.f_268530_);
        // Counterspell — negate the hit, reflect to the attacker
        if (magic && from != null && active(COUNTERSPELL, v)) {
            // One-shot: the guard is removed before the reflected damage is dealt.
            COUNTERSPELL.remove(v.m_20148_());
            event.setCanceled(true);
            // Reflects the full attempted amount back to the attacker, with the victim as the
            // source's entity.
            from.m_6469_(v instanceof Player p
                    ? level.m_269111_().m_269104_(v, p)
                    : level.m_269111_().m_269104_(v, v), event.getAmount());
            level.m_8767_(ParticleTypes.f_123789_, v.m_20185_(), v.m_20186_() + 1.2,
                    v.m_20189_(), 60, 0.5, 0.8, 0.5, 0.15);
            level.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_11739_,
                    SoundSource.PLAYERS, 1.4F, 0.6F);
            return;
        }
        // Autonomous Instinct — negate the hit and teleport aside, away from the attacker
        if (from != null && active(INSTINCT, v)) {
            INSTINCT.remove(v.m_20148_());
            event.setCanceled(true);
            Vec3 line = v.m_20182_().m_82546_(from.m_20182_()).m_82542_(1.0, 0.0, 1.0);
            // When victim and attacker share a horizontal position, the escape line defaults to
            // +X.
            if (line.m_82556_() < 1.0E-4) {
                line = new Vec3(1.0, 0.0, 0.0);
            }
            // The target point is 8 blocks to a random side of the line from the attacker plus 3
            // blocks further away; for an attacker due west of the victim that is 3 blocks east
            // and 8 north or south.
            Vec3 side = new Vec3(-line.f_82481_, 0.0, line.f_82479_).m_82541_()
                    .m_82490_(level.f_46441_.m_188499_() ? 8.0 : -8.0)
                    .m_82549_(line.m_82541_().m_82490_(3.0));
            Vec3 to = SpawnSpots.clearSpot(level, v, v.m_20182_().m_82549_(side), v.m_20182_());
            level.m_8767_(ParticleTypes.f_123789_, v.m_20185_(), v.m_20186_() + 1.0,
                    v.m_20189_(), 40, 0.4, 0.8, 0.4, 0.1);
            v.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            level.m_8767_(ParticleTypes.f_123760_, to.f_82479_, to.f_82480_ + 1.0,
                    to.f_82481_, 40, 0.4, 0.8, 0.4, 0.3);
            level.m_6263_(null, to.f_82479_, to.f_82480_, to.f_82481_, SoundEvents.f_11852_,
                    SoundSource.PLAYERS, 1.0F, 0.8F);
            return;
        }
        // Jump in Battle's rod — negate a non-magic attack while it lasts
        if (!magic && active(RODS, v)) {
            event.setCanceled(true);
            level.m_6263_(null, v.m_20185_(), v.m_20186_(), v.m_20189_(), SoundEvents.f_12346_,
                    SoundSource.PLAYERS, 1.0F, 0.6F);
        }
    }

    // Copycat — recent casts by others, remembered for copying

    private record SeenCast(UUID caster, ResourceKey<Level> dim,
                            Vec3 pos, String key, long time) {}

    /**
     * Bounded log of recent casts by any entity, oldest first; recordCast appends and trims it to
     * 64 entries.
     */
    private static final ArrayDeque<SeenCast> SEEN = new ArrayDeque<>();
    /**
     * Copycat only considers casts within 48 blocks of the body that happened at most 1200 ticks
     * ago.
     */
    private static final double COPY_SIGHT = 48.0;
    private static final long COPY_MEMORY = 1200; // a minute

    /** Records a spell cast for Copycat to copy. */
    public static void recordCast(LivingEntity caster, @Nullable String key) {
        // Ignores missing or empty keys, levels where m_5776_ is true, and Copycat's own key, so
        // Copycat never copies itself.
        if (key == null || key.isEmpty() || caster.m_9236_().m_5776_()
                || "goldswands:copycat".equals(key)) {
            return;
        }
        // A player's cast is recorded at and under the UUID of their magical body, which matches
        // how lastSeenSpell excludes the caster's own casts.
        LivingEntity body = caster instanceof Player p
                ? MageEntity.bodyOf(p) : caster;
        SEEN.addLast(new SeenCast(body.m_20148_(), body.m_9236_().m_46472_(),
                body.m_20182_(), key, body.m_9236_().m_46467_()));
        // Once more than 64 entries are held, the oldest are dropped first.
        while (SEEN.size() > 64) {
            SEEN.removeFirst();
        }
    }

    /** The newest RESOLVABLE spell cast — same dimension, within sight,
     *  recently — else null. */
    private static @Nullable String lastSeenSpell(ServerLevel level, LivingEntity self) {
        // Walks from newest to oldest so the most recent eligible cast is returned.
        for (var it = SEEN.descendingIterator(); it.hasNext();) {
            SeenCast c = it.next();
            if (c.caster().equals(self.m_20148_())) {
                continue; // your own casts you already have
            }
            if (c.dim() != level.m_46472_()) {
                continue;
            }
            // Stops at the first entry older than the memory window, on the basis that entries
            // before it were appended earlier.
            if (level.m_46467_() - c.time() > COPY_MEMORY) {
                return null; // older than memory — stop scanning
            }
            if (c.pos().m_82554_(self.m_20182_()) > COPY_SIGHT) {
                continue;
            }
            // Only keys that ForeignSpellRegistry gives an element for can be returned; other
            // recent casts are skipped.
            if (ForeignSpellRegistry.elementOf(c.key()) != null) {
                return c.key();
            }
        }
        return null;
    }

    // Symbiosis — heal the caster for damage dealt

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent event) {
        // Heals the attacker's body whenever it has Symbiosis active and deals damage to another
        // living entity.
        if (event.getEntity().m_9236_().m_5776_() || event.getAmount() <= 0.0F) {
            return;
        }
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker) || attacker == event.getEntity()) {
            return;
        }
        // For a player attacker the Symbiosis entry is looked up on their magical body, where
        // curseSymbiosis stored it.
        LivingEntity body = attacker instanceof Player p
                ? MageEntity.bodyOf(p) : attacker;
        if (!active(SYMBIOSIS, body)) {
            return;
        }
        // Heal for the damage dealt, capped at the target's health plus absorption.
        float real = Math.min(event.getAmount(),
                event.getEntity().m_21223_() + event.getEntity().m_6103_());
        body.m_5634_(real);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player tick, at the end phase, on the server only.
        if (event.phase != TickEvent.Phase.END || event.player.m_9236_().m_5776_()) {
            return;
        }
        Player p = event.player;
        // Meditate: while standing still, regeneration grows with each minute
        // of stillness; moving away ends it.
        Vec3 sat = MEDITATING.get(p.m_20148_());
        if (sat != null) {
            // A squared distance over 0.09 means the player moved more than 0.3 blocks from the
            // meditation spot; that, or death, ends meditation and removes the granted
            // regeneration.
            if (p.m_20182_().m_82557_(sat) > 0.09 || !p.m_6084_()) {
                MEDITATING.remove(p.m_20148_());
                MEDITATE_SINCE.remove(p.m_20148_());
                ModEffectStacking.revoke(p, "dracosian_meditate", MobEffects.f_19605_);
            } else if (p.f_19797_ % 20 == 0) {
                // Whole minutes since meditation began; a missing start tick counts as zero
                // minutes.
                long mins = (p.m_9236_().m_46467_() - MEDITATE_SINCE.getOrDefault(p.m_20148_(), p.m_9236_().m_46467_())) / 1200;
                // The level doubles each minute: 5 at zero minutes, 10, 20, 40, 80 and 160 from
                // five minutes on, so the amplifier runs from 4 to 159 and never reaches the 255
                // cap.
                int level = 5 << (int) Math.min(5, mins); // shift capped at 5, no overflow
                ModEffectStacking.grant(p, "dracosian_meditate",
                        new MobEffectInstance(MobEffects.f_19605_, 60,
                                Math.min(255, level - 1)));
            }
        }
        if (!restrained(p)) {
            return;
        }
        // While Restrainment lasts, three 20-tick buffs at amplifier 2 are granted again every
        // tick under their own stacking ids, with particles and icon flags off.
        ModEffectStacking.grant(p, "restrainment_strength", new MobEffectInstance(MobEffects.f_19600_, 20, 2, false, false));
        ModEffectStacking.grant(p, "restrainment_speed", new MobEffectInstance(MobEffects.f_19596_, 20, 2, false, false));
        ModEffectStacking.grant(p, "restrainment_resistance", new MobEffectInstance(MobEffects.f_19606_, 20, 2, false, false));
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Clears all static spell state so nothing carries over to the next server started in the
        // same process.
        SYMBIOSIS.clear();
        RESTRAINED.clear();
        COUNTERSPELL.clear();
        INSTINCT.clear();
        RODS.clear();
        MEDITATING.clear();
        MEDITATE_SINCE.clear();
        SWORDS.clear();
        SEEN.clear();
    }
}
