/*
 * Recognises mod-summoned allies, finds their owner and changes it. Three golem classes keep their
 * own owner. Vanilla mobs (snow golem, shulker, ghast, blaze, vex, skeleton, zombie, and Mobs that
 * pass the MobType check) are marked instead by an owner UUID stored under a key for their kind in
 * persistent data. isSummonedGolem and getOwner test the same kind keys in the same order, and
 * reassignOwner writes them. A key added to one method must be added to the others to stay
 * consistent. Resolving an owner from a stored UUID only works on a ServerLevel.
 */
package com.allenia.goldswands.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Zombie;

import org.jetbrains.annotations.Nullable;

public class GolemUtil {

    /**
     * Matches the three golem classes unconditionally, or a vanilla mob that carries the key for
     * its own class. A Blaze with the ice key does not count. The contract and wand-summon keys
     * are not tested here, although getOwner honours them, so such an entity can have an owner
     * without being a golem.
     */
    public static boolean isSummonedGolem(Entity e) {
        if (e instanceof EarthGolem) return true;
        if (e instanceof WaterGolem) return true;
        if (e instanceof VoidGolem) return true;
        if (e instanceof SnowGolem s && s.getPersistentData().m_128403_("GoldswandsIceGolemOwner")) return true;
        if (e instanceof Shulker s && s.getPersistentData().m_128403_("GoldswandsAirGolemOwner")) return true;
        if (e instanceof Ghast g && g.getPersistentData().m_128403_("GoldswandsElectricGolemOwner")) return true;
        if (e instanceof Blaze b && b.getPersistentData().m_128403_("GoldswandsFireGolemOwner")) return true;
        if (e instanceof Vex v && v.getPersistentData().m_128403_("GoldswandsVexOwner")) return true;
        // instanceof also admits subclasses of Skeleton and Zombie, and both share one key.
        if ((e instanceof Skeleton || e instanceof Zombie) && e.getPersistentData().m_128403_("GoldswandsNecroticGolemOwner")) return true;
        // If no golem key matched, the result comes from the MobType-based ally check, so
        // converted allies also count as golems.
        return isConvertedUndeadAlly(e);
    }

    /**
     * Any entity that passes isConvertedUndeadAlly is never a spell summon, even if it also
     * carries a necrotic or other golem key.
     */
    public static boolean isSpellSummon(Entity e) {
        return isSummonedGolem(e) && !isConvertedUndeadAlly(e);
    }

    /**
     * All three conditions are needed: a Mob, MobType f_21641_, and the undead-ally key. The key
     * alone on a Mob of another type does not qualify.
     */
    private static boolean isConvertedUndeadAlly(Entity e) {
        return e instanceof Mob m
                && m.m_6336_() == net.minecraft.world.entity.MobType.f_21641_
                && m.getPersistentData().m_128403_("GoldswandsUndeadAllyOwner");
    }

    /**
     * Checks run in order and the first match wins, so an entity carrying several keys resolves
     * through the earliest one. The result is null when no key matches, when a kind key matches
     * but the level is not a ServerLevel, or when the stored UUID resolves to nothing living.
     */
    @Nullable
    public static LivingEntity getOwner(Entity e) {
        if (e instanceof EarthGolem eg) return eg.getOwner();
        if (e instanceof WaterGolem wg) return wg.getOwner();
        if (e instanceof VoidGolem vg) return vg.getOwner();
        // On a non-server level every branch from here fails its ServerLevel test, so only the
        // three golem classes can yield an owner there.
        if (e instanceof SnowGolem s && s.getPersistentData().m_128403_("GoldswandsIceGolemOwner")
                && s.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, s.getPersistentData().m_128342_("GoldswandsIceGolemOwner"));
        if (e instanceof Shulker s && s.getPersistentData().m_128403_("GoldswandsAirGolemOwner")
                && s.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, s.getPersistentData().m_128342_("GoldswandsAirGolemOwner"));
        if (e instanceof Ghast g && g.getPersistentData().m_128403_("GoldswandsElectricGolemOwner")
                && g.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, g.getPersistentData().m_128342_("GoldswandsElectricGolemOwner"));
        if (e instanceof Blaze b && b.getPersistentData().m_128403_("GoldswandsFireGolemOwner")
                && b.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, b.getPersistentData().m_128342_("GoldswandsFireGolemOwner"));
        if (e instanceof Vex v && v.getPersistentData().m_128403_("GoldswandsVexOwner")
                && v.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, v.getPersistentData().m_128342_("GoldswandsVexOwner"));
        if (e instanceof Mob m && (m instanceof Skeleton || m instanceof Zombie)
                && m.getPersistentData().m_128403_("GoldswandsNecroticGolemOwner")
                && m.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, m.getPersistentData().m_128342_("GoldswandsNecroticGolemOwner"));
        if (e instanceof Mob m
                && m.m_6336_() == net.minecraft.world.entity.MobType.f_21641_
                && m.getPersistentData().m_128403_("GoldswandsUndeadAllyOwner")
                && m.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, m.getPersistentData().m_128342_("GoldswandsUndeadAllyOwner"));
        // The contract and wand-summon keys apply to any entity type. They are tested last, so a
        // kind-specific key takes precedence.
        if (e.getPersistentData().m_128403_("GoldswandsContractOwner")
                && e.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, e.getPersistentData().m_128342_("GoldswandsContractOwner"));
        if (e.getPersistentData().m_128403_("GoldswandsWandSummonOwner")
                && e.m_9236_() instanceof ServerLevel sl)
            return resolveOwner(sl, e.getPersistentData().m_128342_("GoldswandsWandSummonOwner"));
        return null;
    }

    /**
     * Delegates to EntityIndex.find with the UUID alone.
     */
    @Nullable
    public static Entity findLoaded(ServerLevel level, java.util.UUID id) {
        return EntityIndex.find(id);
    }

    /**
     * level.m_8791_ looks the UUID up. A null result or a non-LivingEntity fails the instanceof
     * test and becomes null.
     */
    @Nullable
    private static LivingEntity resolveOwner(ServerLevel level, java.util.UUID ownerId) {
        Entity owner = level.m_8791_(ownerId);
        return owner instanceof LivingEntity le ? le : null;
    }

    /**
     * newOwner must be non-null, because its UUID is read first. Golem classes store the UUID
     * through setOwnerUUID. Vanilla mobs have their kind key written based on class alone, even if
     * they had no key before. The else-if order matches getOwner, so a Skeleton is given the
     * necrotic key, which getOwner also reads first. Contract and wand-summon keys are never
     * rewritten, and an entity that matches no branch is left unchanged.
     */
    public static void reassignOwner(Entity e, LivingEntity newOwner) {
        java.util.UUID uuid = newOwner.m_20148_();
        if (e instanceof EarthGolem eg) { eg.setOwnerUUID(uuid); return; }
        if (e instanceof WaterGolem wg) { wg.setOwnerUUID(uuid); return; }
        if (e instanceof VoidGolem vg) { vg.setOwnerUUID(uuid); return; }
        if (e instanceof SnowGolem)       e.getPersistentData().m_128362_("GoldswandsIceGolemOwner",       uuid);
        else if (e instanceof Shulker)    e.getPersistentData().m_128362_("GoldswandsAirGolemOwner",        uuid);
        else if (e instanceof Ghast)      e.getPersistentData().m_128362_("GoldswandsElectricGolemOwner",   uuid);
        else if (e instanceof Blaze)      e.getPersistentData().m_128362_("GoldswandsFireGolemOwner",       uuid);
        else if (e instanceof Vex)        e.getPersistentData().m_128362_("GoldswandsVexOwner",              uuid);
        else if (e instanceof Skeleton || e instanceof Zombie)
                                          e.getPersistentData().m_128362_("GoldswandsNecroticGolemOwner",   uuid);
        else if (e instanceof Mob m && m.m_6336_() == net.minecraft.world.entity.MobType.f_21641_)
                                          e.getPersistentData().m_128362_("GoldswandsUndeadAllyOwner",      uuid);
    }
}
