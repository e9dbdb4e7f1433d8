/*
 * Static helpers that tag a mob as a wand summon and read those tags back. mark writes the owner
 * UUID, kind string and expiry game time into the mob's persistent data, and everything else reads
 * that data. isSummon tests only for the owner tag, and ownerOf resolves the UUID to a loaded
 * entity. isFriendly compares owner UUIDs, so the owner, its summons and its golems count as one
 * side. poof is the shared disappearance effect.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.GolemUtil;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.Nullable;

/**
 * Marks and identifies mobs summoned by wands. The owner, kind and expiry are kept in the mob's
 * persistent data.
 */
public final class WandSummonUtil {
    private WandSummonUtil() {}

    public static final String OWNER_TAG = "GoldswandsWandSummonOwner"; // UUID of the wand user
    public static final String KIND_TAG = "GoldswandsWandSummonKind";
    /** Game time at which the summon expires. */
    public static final String EXPIRY_TAG = "GoldswandsWandSummonExpiry";

    public static final String KIND_HIVE = "hive";         // bees
    public static final String KIND_LEGION = "legion";
    public static final String KIND_STAMPEDE = "stampede"; // charging hoglins
    public static final String KIND_ALLAY = "allay";       // allays
    public static final String KIND_FOX = "fox";           // sly fox — steal & deliver
    public static final String KIND_FROG = "frog";         // tongue-lashing frog
    public static final String KIND_HIVE_AMULET = "hive_amulet";

    /** Tags {@code mob} as a summon of {@code owner} that expires after {@code lifetimeTicks},
     *  and keeps it from despawning. */
    public static void mark(Mob mob, Player owner, String kind, int lifetimeTicks) {
        CompoundTag data = mob.getPersistentData();
        data.m_128362_(OWNER_TAG, owner.m_20148_());
        data.m_128359_(KIND_TAG, kind);
        // Expiry is absolute game time: a mob marked at game time 5000 with 600 ticks expires at
        // 5600, the value that onLivingTick compares against.
        data.m_128356_(EXPIRY_TAG, mob.m_9236_().m_46467_() + lifetimeTicks);
        mob.m_21530_();
    }

    /**
     * Only the owner tag decides summon status; kind and expiry are not checked, so mark writes
     * all three together.
     */
    public static boolean isSummon(Entity entity) {
        return entity.getPersistentData().m_128403_(OWNER_TAG);
    }

    public static String kindOf(Entity entity) {
        return entity.getPersistentData().m_128461_(KIND_TAG);
    }

    /** The wand user's UUID, or null if this is not a summon. */
    public static @Nullable UUID ownerIdOf(Entity entity) {
        CompoundTag data = entity.getPersistentData();
        return data.m_128403_(OWNER_TAG) ? data.m_128342_(OWNER_TAG) : null;
    }

    public static @Nullable LivingEntity ownerOf(Entity entity) {
        UUID id = ownerIdOf(entity);
        // Returns null outside a ServerLevel, and when the owner isn't loaded in the summon's
        // current level, which includes an owner in another dimension.
        if (id == null || !(entity.m_9236_() instanceof ServerLevel level)) return null;
        return level.m_8791_(id) instanceof LivingEntity living ? living : null;
    }

    /** Whether {@code other} is the summon's wand user, another summon of that user, or a golem
     *  the user owns. */
    public static boolean isFriendly(Entity summon, @Nullable Entity other) {
        if (other == null) return false;
        UUID owner = ownerIdOf(summon);
        if (owner == null) return false;
        if (other.m_20148_().equals(owner)) return true;   // never harm the wand user
        if (owner.equals(ownerIdOf(other))) return true;  // never harm a fellow summon of the same user
        // A golem owned by the same user.
        LivingEntity carriedOwner = GolemUtil.getOwner(other);
        return carriedOwner != null && carriedOwner.m_20148_().equals(owner);
    }

    /**
     * Spawns 12 particles at the entity's mid-height, spread 0.3 blocks on each axis.
     */
    public static void poof(ServerLevel level, Entity entity) {
        level.m_8767_(ParticleTypes.f_123759_,
                entity.m_20185_(), entity.m_20186_() + entity.m_20206_() / 2.0, entity.m_20189_(),
                12, 0.3, 0.3, 0.3, 0.02);
    }
}
