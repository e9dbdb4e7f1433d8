/*
 * Casts whichever of seven healing and utility spells is selected on a tome stack. tryCast reads
 * the selected key from the stack's learned list, checks that key's stored cast time against its
 * cooldown, checks mana, then hands off to one spell handler. Mana is charged and the cast time
 * stamped only when that handler returns true. Handlers share aimed for look-direction targeting
 * and beam for a particle line to the target. Mana Growth writes its end time into the player's
 * persistent data, and ManaGrowthState.isActive reads it back.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.entity.MageEntity;
import com.allenia.goldswands.mana.ManaCapabilityProvider;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.CursedSteelState;
import com.allenia.goldswands.spells.ParticleBatch;
import com.allenia.goldswands.spells.SpellDamageState;

import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ItemFrame;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Cleric spell handlers (the 7 spells of the Cleric's Tome). A cast that finds
 * no target fails without costing mana or starting a cooldown.
 */
public final class ClericSpells {

    /**
     * These tag names are the same strings ClericTomeItem uses, so both classes read and write one
     * NBT layout on the tome stack.
     */
    private static final String TAG_SPELLS = "LearnedSpells";
    private static final String TAG_SELECTED = "SelectedSpell";
    private static final String TAG_COOLDOWNS = "SpellCooldowns";
    /**
     * Maximum reach in blocks of the look ray in aimed; a block hit shortens it further.
     */
    private static final double RANGE = 30.0D;

    public static final String HEALTH_SHOT_KEY = "goldswands:health_shot";
    public static final String BANDAGE_KEY = "goldswands:bandage";
    public static final String MEDKIT_KEY = "goldswands:medkit";
    public static final String MANA_SPLICE_KEY = "goldswands:mana_splice";
    public static final String MANA_GROWTH_KEY = "goldswands:mana_growth";
    public static final String REGENERATION_KEY = "goldswands:regeneration";
    public static final String BLACKSMITH_KEY = "goldswands:blacksmith";

    /**
     * The membership test tryCast uses to reject keys this class has no handler for.
     */
    public static final Set<String> KEYS = Set.of(
            HEALTH_SHOT_KEY, BANDAGE_KEY, MEDKIT_KEY, MANA_SPLICE_KEY,
            MANA_GROWTH_KEY, REGENERATION_KEY, BLACKSMITH_KEY);

    /** Health Shot small heal; also the Bandage amount. */
    private static final float HEALTH_SHOT_HEAL = 8.0F;
    /** Medkit heal; anything past max health becomes absorption. */
    private static final float MEDKIT_HEAL = 20.0F;
    /** Mana Growth duration in ticks, before scaling. */
    private static final int MANA_GROWTH_TICKS = 600;
    /** Regeneration spell: 30 seconds of Regen II. */
    private static final int REGENERATION_TICKS = 600;
    private static final int REGENERATION_AMPLIFIER = 1;

    private ClericSpells() {}

    // ===== Mana cost / cooldown (ticks) =====

    public static int getManaCost(String key) {
        // Unknown keys cost 0. Bandage and Health Shot both cost 4 and heal the same 8 points.
        return switch (key) {
            case HEALTH_SHOT_KEY -> 4;
            case BANDAGE_KEY -> 4;
            case MEDKIT_KEY -> 11;
            case MANA_SPLICE_KEY -> 10;
            case MANA_GROWTH_KEY -> 25;
            case REGENERATION_KEY -> 15;
            case BLACKSMITH_KEY -> 36;
            default -> 0;
        };
    }

    /**
     * Cooldowns are in game ticks, so 1800 is 90 seconds at 20 ticks per second; unknown keys get
     * 0.
     */
    public static int getSpellCooldown(String key) {
        return switch (key) {
            case HEALTH_SHOT_KEY -> 200;
            case BANDAGE_KEY -> 200;
            case MEDKIT_KEY -> 1800;
            case MANA_SPLICE_KEY -> 100;
            case MANA_GROWTH_KEY -> 2400;
            case REGENERATION_KEY -> 1560;
            case BLACKSMITH_KEY -> 1160;
            default -> 0;
        };
    }

    public static long getSpellCooldownRemainingTicks(ItemStack stack, String key, long gameTime) {
        // A stack with no tag has never been cast from, so nothing is cooling down.
        if (!stack.m_41782_()) return 0L;
        int base = getSpellCooldown(key);
        // Keys without a cooldown, including unknown ones, always report 0.
        if (base <= 0) return 0L;
        // The last cast time comes from the SpellCooldowns compound and reads as 0 if the key was
        // never stamped; CooldownSpeed turns it and the base length into ticks left.
        return CooldownSpeed.remainingTicks(gameTime,
                stack.m_41783_().m_128469_(TAG_COOLDOWNS).m_128454_(key), base);
    }

    // ===== Casting =====

    @org.jetbrains.annotations.Nullable
    private static String selectedKey(ItemStack stack) {
        // Returns null when the stack has no tag, the tag has no list, or the stored index is
        // outside the list (an absent index reads as 0).
        if (!stack.m_41782_()) return null;
        ListTag list = stack.m_41783_().m_128437_(TAG_SPELLS, 8);
        int sel = stack.m_41783_().m_128451_(TAG_SELECTED);
        return sel >= 0 && sel < list.size() ? list.m_128778_(sel) : null;
    }

    public static void tryCast(Level level, Player player, ItemStack stack) {
        // Casting runs only on the server, so mana, cooldown tags and particles change in one
        // place.
        if (!(level instanceof ServerLevel server)) return;
        String key = selectedKey(stack);
        if (key == null || !KEYS.contains(key)) return;
        // This is called before the cooldown and mana checks, so it runs even for casts that are
        // refused just after.
        SpellDamageState.beginCast(player);

        long now = level.m_46467_();
        CompoundTag cooldowns = stack.m_41784_().m_128469_(TAG_COOLDOWNS);
        // The cooldown is checked before mana, so a spell still cooling down is refused without
        // touching mana.
        if (!CooldownSpeed.isReady(player, now, cooldowns.m_128454_(key), getSpellCooldown(key))) return;
        int mana = getManaCost(key);
        // This only checks the balance; payment waits until the handler reports success, so a cast
        // with no target costs nothing.
        if (!ManaEvents.hasMana(player, mana)) return;

        // Self-targeted spells act on the caster's body.
        LivingEntity self = MageEntity.bodyOf(player);
        // When the body differs from the player, several handlers skip aiming and act on that body
        // directly.
        boolean summoned = self != player;
        boolean cast = switch (key) {
            case HEALTH_SHOT_KEY -> healthShot(server, player, self, summoned);
            case BANDAGE_KEY -> heal(server, self, HEALTH_SHOT_HEAL, false);
            case MEDKIT_KEY -> heal(server, self, MEDKIT_HEAL, true);
            case MANA_SPLICE_KEY -> manaSplice(server, player, mana);
            case MANA_GROWTH_KEY -> manaGrowth(server, player, summoned);
            case REGENERATION_KEY -> regeneration(server, player, self, summoned);
            case BLACKSMITH_KEY -> blacksmith(server, player, self, summoned);
            default -> false;
        };
        // A failed handler leaves mana and the cooldown untouched, so the player can retry at
        // once.
        if (!cast) return;
        // manaSplice already took the cost before averaging pools, so charging here again would
        // bill it twice.
        if (!MANA_SPLICE_KEY.equals(key)) ManaEvents.useMana(player, mana); // splice paid upfront
        // The current game time is stored rather than an end time; remaining time is derived from
        // it and the base cooldown.
        cooldowns.m_128356_(key, now);
        stack.m_41784_().m_128365_(TAG_COOLDOWNS, cooldowns);
    }

    // ===== Aiming & visuals =====

    /** Closest entity accepted by {@code valid} that the player is looking at within {@value #RANGE} blocks, or null. */
    @org.jetbrains.annotations.Nullable
    private static Entity aimed(ServerLevel level, Player player, LivingEntity self, Predicate<Entity> valid) {
        Vec3 eye = player.m_146892_();
        // End of the look segment, RANGE blocks along the look vector from the eyes.
        Vec3 eye2 = eye.m_82549_(player.m_20154_().m_82490_(RANGE));
        HitResult block = level.m_45547_(new ClipContext(eye, eye2, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, player));
        // Cutting the segment at the first solid block stops targets behind walls; fluids are
        // ignored.
        if (block.m_6662_() != HitResult.Type.MISS) eye2 = block.m_82450_();

        Entity best = null;
        double bestDist = Double.MAX_VALUE;
        // The box spanning the segment is grown by 1 block to gather candidates cheaply; the
        // player passed in is excluded by the query itself.
        for (Entity entity : level.m_45933_(player, new AABB(eye, eye2).m_82400_(1.0D))) {
            // self is excluded explicitly because it can be a separate body that the query does
            // not skip.
            if (entity == self || !valid.test(entity)) continue;
            // Each hitbox is grown by 0.3 blocks so thin entities are easier to hit; a candidate
            // counts only if the segment crosses that box.
            if (entity.m_20191_().m_82400_(0.3D).m_82371_(eye, eye2).isEmpty()) continue;
            // Squared distance is enough for picking the closest one and avoids a square root.
            double dist = entity.m_20238_(eye);
            if (dist < bestDist) {
                bestDist = dist;
                best = entity;
            }
        }
        return best;
    }

    /** Particle beam from the caster's eyes to the target's middle. */
    private static void beam(ServerLevel level, Vec3 from, Vec3 to, net.minecraft.core.particles.ParticleOptions particle) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Guards the division by length below; coincident points draw nothing.
        if (length < 0.001D) return;
        var batch = new ParticleBatch(level);
        // One particle every half block. For a length of 3, points sit at fractions 0, 1/6 through
        // 5/6, six in all, and the endpoint itself is not drawn.
        for (double step = 0.0D; step < length; step += 0.5D) {
            Vec3 point = from.m_82549_(delta.m_82490_(step / length));
            batch.add(particle, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
        }
        batch.send();
    }

    private static Vec3 middle(Entity entity) {
        // Vertical centre of the bounding box, used as the beam's end so it meets the body, not
        // the feet.
        return entity.m_20182_().m_82520_(0.0D, entity.m_20206_() * 0.5D, 0.0D);
    }

    // ===== Spells =====

    private static boolean healthShot(ServerLevel level, Player player, LivingEntity self, boolean summoned) {
        // With a separate body the shot always heals that body; otherwise it needs a living entity
        // in sight or the cast fails.
        LivingEntity target = summoned ? self
                : (LivingEntity) aimed(level, player, self,
                entity -> entity instanceof LivingEntity living && living.m_6084_());
        if (target == null) return false;
        // A shot aimed at oneself draws no beam.
        if (target != self) beam(level, player.m_146892_(), middle(target), ParticleTypes.f_123748_);
        return heal(level, target, HEALTH_SHOT_HEAL, false);
    }

    /** Restores health; with overflow, excess becomes absorption (Medkit). */
    private static boolean heal(ServerLevel level, LivingEntity target, float amount, boolean overflowToAbsorption) {
        // room is the missing health before healing. At max 20 and health 14, room is 6.
        float room = target.m_21233_() - target.m_21223_();
        target.m_5634_(amount);
        // Continuing that example with a Medkit of 20: 20 > 6, so absorption grows by 14. Math.max
        // keeps a negative room from inflating the bonus.
        if (overflowToAbsorption && amount > room) {
            target.m_7911_(target.m_6103_() + (amount - Math.max(0.0F, room)));
        }
        level.m_8767_(ParticleTypes.f_123750_, target.m_20185_(),
                target.m_20186_() + target.m_20206_() + 0.3D, target.m_20189_(), 4, 0.4D, 0.2D, 0.4D, 0.0D);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_144243_, target.m_5720_(), 1.0F, 1.4F);
        // Healing always counts as a success, even on an entity already at full health.
        return true;
    }

    private static boolean manaSplice(ServerLevel level, Player player, int cost) {
        Entity aimed = aimed(level, player, player,
                entity -> entity instanceof ServerPlayer other && other.m_6084_());
        // The spell fails without a live player in sight, so the hasMana check in tryCast is the
        // only mana touched.
        if (!(aimed instanceof ServerPlayer other)) return false;
        // Paying first means the pools are averaged after the cost. With 50 and 21 mana and a cost
        // of 10, the total is 61, so the target gets 30 and the caster 31; any odd point stays
        // with the caster.
        ManaEvents.useMana(player, cost);
        player.getCapability(ManaCapabilityProvider.MANA).ifPresent(mine ->
                other.getCapability(ManaCapabilityProvider.MANA).ifPresent(theirs -> {
                    int total = mine.getMana() + theirs.getMana();
                    int half = total / 2;
                    theirs.setTotalMana(half);
                    mine.setTotalMana(total - half);
                    // Both players' clients are updated, since both pools changed.
                    ManaEvents.syncToClient(other, theirs);
                    ManaEvents.syncToClient(player, mine);
                }));
        beam(level, player.m_146892_(), middle(other), ParticleTypes.f_123809_);
        level.m_6263_(null, other.m_20185_(), other.m_20186_(), other.m_20189_(),
                SoundEvents.f_11871_, other.m_5720_(), 1.0F, 0.8F);
        return true;
    }

    private static boolean manaGrowth(ServerLevel level, Player player, boolean summoned) {
        // With a separate body no aiming happens and the caster is the target; otherwise a missed
        // aim also falls back to the caster, so this spell never fails.
        Entity aimed = summoned ? null : aimed(level, player, player,
                entity -> entity instanceof Player other && other.m_6084_());
        Player target = aimed instanceof Player other ? other : player;

        // The duration passes through CursedSteelState.scaleDuration before the end time is
        // computed.
        ManaGrowthState.start(target, CursedSteelState.scaleDuration(MANA_GROWTH_TICKS));
        if (target != player) beam(level, player.m_146892_(), middle(target), ParticleTypes.f_123809_);
        level.m_8767_(ParticleTypes.f_123809_, target.m_20185_(), target.m_20186_() + 1.0D, target.m_20189_(),
                40, 0.4D, 0.6D, 0.4D, 0.5D);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11739_, target.m_5720_(), 0.8F, 1.6F);
        return true;
    }

    /** Stores the game time at which a player's Mana Growth ends. */
    public static final class ManaGrowthState {
        /**
         * Stored in the player's persistent data, not on the tome, so the effect follows the
         * player.
         */
        private static final String END_TAG = "GoldswandsManaGrowthEnd";
        public static final int REGEN_SPEED = 3;

        private ManaGrowthState() {}

        static void start(Player player, int ticks) {
            // Stores an absolute end time, so recasting overwrites rather than extends the running
            // effect.
            player.getPersistentData().m_128356_(END_TAG, player.m_9236_().m_46467_() + ticks);
        }

        public static boolean isActive(Player player) {
            // A player who never received it reads 0, which is not greater than the game time, so
            // it is inactive.
            return player.getPersistentData().m_128454_(END_TAG) > player.m_9236_().m_46467_();
        }
    }

    private static boolean regeneration(ServerLevel level, Player player, LivingEntity self, boolean summoned) {
        Entity aimed = summoned ? null : aimed(level, player, self,
                entity -> entity instanceof LivingEntity living && living.m_6084_());
        // Falls back to self when nothing is aimed at, so this spell always succeeds and is always
        // charged.
        LivingEntity target = aimed instanceof LivingEntity living ? living : self;
        ModEffectStacking.grant(target, "cleric_regeneration",
                new MobEffectInstance(MobEffects.f_19605_, REGENERATION_TICKS, REGENERATION_AMPLIFIER));
        if (target != self) beam(level, player.m_146892_(), middle(target), ParticleTypes.f_123750_);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_276532_, target.m_5720_(), 1.0F, 1.2F);
        return true;
    }

    private static boolean blacksmith(ServerLevel level, Player player, LivingEntity self, boolean summoned) {
        // Only item frames and living entities can be targets; a separate body is repaired without
        // aiming.
        Entity target = summoned ? self : aimed(level, player, self,
                entity -> entity instanceof net.minecraft.world.entity.decoration.ItemFrame
                        || entity instanceof LivingEntity);
        if (target == null) return false;

        if (target instanceof ItemFrame frame) {
            // The framed item is copied, repaired and set back only if something changed, so
            // undamaged items are left as they are.
            ItemStack stack = frame.m_31822_().m_41777_();
            if (repair(stack)) frame.m_31805_(stack);
        } else if (target instanceof LivingEntity living) {
            // Every equipment slot is repaired in place on the live stacks.
            for (EquipmentSlot slot : EquipmentSlot.values()) repair(living.m_6844_(slot));
        }
        if (target != self) beam(level, player.m_146892_(), middle(target), ParticleTypes.f_175829_);
        level.m_8767_(ParticleTypes.f_175829_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5D,
                target.m_20189_(), 15, 0.4D, 0.5D, 0.4D, 0.5D);
        level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                SoundEvents.f_11671_, SoundSource.PLAYERS, 0.8F, 1.2F);
        // Succeeds whenever a target was found, even if nothing needed repair.
        return true;
    }

    private static boolean repair(ItemStack stack) {
        // Empty, unbreakable or undamaged stacks are skipped; setting damage to 0 restores full
        // durability.
        if (stack.m_41619_() || !stack.m_41763_() || !stack.m_41768_()) return false;
        stack.m_41721_(0);
        return true;
    }

    public static List<Supplier<Item>> pages() {
        // Supplies the page items of the seven spells, in the same order as the handlers above.
        return List.of(ModItems.HEALTH_SHOT, ModItems.BANDAGE, ModItems.MEDKIT,
                ModItems.MANA_SPLICE, ModItems.MANA_GROWTH, ModItems.REGENERATION, ModItems.BLACKSMITH);
    }
}
