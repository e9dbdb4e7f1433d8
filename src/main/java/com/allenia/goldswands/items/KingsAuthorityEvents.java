/*
 * Holds mobs in a timed kneel and returns them to normal when the timer ends. kneel stores the
 * remaining ticks and the mob's earlier no-AI flag in its persistent data and adds the mob to a
 * shared in-memory set. The server tick handler counts each entry down and calls release at zero.
 * Because the timer lives in entity data, onJoin re-adds a mob that loads back in mid-kneel, and
 * the set is cleared when the server stops. The static block resolves once the reflective handle
 * that interruptCasting uses to set an illager's spell to NONE.
 */
package com.allenia.goldswands.items;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.spells.CursedSteelState;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * King's Authority: makes mobs kneel (AI off, crouching, target dropped) on a server-tick timer and
 * puts their AI and pose back when it runs out. Can also interrupt a spellcaster illager's spell.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class KingsAuthorityEvents {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final String TICKS_TAG = "GoldswandsKingsAuthorityTicks";
    private static final String HAD_NO_AI_TAG = "GoldswandsKingsAuthorityHadNoAi";
    /** Mobs currently kneeling, scanned every server tick. */
    private static final Set<Mob> KNEELING = new LinkedHashSet<>();

    /** Spellcaster illager's casting spell — no public API, so resolve NONE and the setter once, reflectively:
     *  a lookup that fails costs the interrupt (with an error log) instead of the class load. */
    private static final Method SET_IS_CASTING_SPELL;
    private static final Object ILLAGER_SPELL_NONE;

    static {
        Method setter = null;
        Object none = null;
        try {
            Class<?> spellClass = Class.forName("net.minecraft.world.entity.monster.SpellcasterIllager$IllagerSpell");
            for (Object constant : spellClass.getEnumConstants()) {
                if (((Enum<?>) constant).name().equals("NONE")) { none = constant; break; }
            }
            // The setter's name is obfuscated; shape survives, so pin it by signature.
            for (Method candidate : SpellcasterIllager.class.getDeclaredMethods()) {
                Class<?>[] params = candidate.getParameterTypes();
                // Takes the first non-synthetic declared method with exactly one IllagerSpell
                // parameter. setAccessible lets it be called whatever its access level.
                if (!candidate.isSynthetic() && params.length == 1 && params[0] == spellClass) {
                    candidate.setAccessible(true);
                    setter = candidate;
                    break;
                }
            }
            // Finding nothing leaves the setter null, which turns interruptCasting into a no-op.
            if (setter == null) LOGGER.error("King's Authority failed to resolve SpellcasterIllager's IllagerSpell setter: no matching method found");
        } catch (ReflectiveOperationException e) {
            LOGGER.error("King's Authority failed to resolve SpellcasterIllager#setIsCastingSpell", e);
        }
        // The finals are assigned after the try, so they are set even when the lookup throws.
        SET_IS_CASTING_SPELL = setter;
        ILLAGER_SPELL_NONE = none;
    }

    /** Resets a spellcaster illager's current spell to NONE. */
    public static void interruptCasting(LivingEntity entity) {
        // Returns quietly for non-casters and whenever the setter was not resolved.
        if (!(entity instanceof SpellcasterIllager caster) || SET_IS_CASTING_SPELL == null) return;
        try {
            SET_IS_CASTING_SPELL.invoke(caster, ILLAGER_SPELL_NONE);
        } catch (ReflectiveOperationException e) {
            LOGGER.error("King's Authority failed to interrupt spellcasting", e);
        }
    }

    /**
     * Kneel {@code mob} for {@code ticks}: AI off, crouching, target dropped. The duration is scaled through
     * {@link CursedSteelState#scaleDuration}; {@link #release} restores the mob's own AI and pose.
     */
    public static void kneel(Mob mob, int ticks) {
        var data = mob.getPersistentData();
        // The earlier flag is saved only on the first kneel, so re-kneeling cannot save the forced
        // true and leave the mob without AI after release.
        if (!KNEELING.contains(mob)) data.putBoolean(HAD_NO_AI_TAG, mob.isNoAi());
        mob.setNoAi(true);
        mob.setPose(Pose.CROUCHING);
        mob.setTarget(null);
        // A repeat kneel replaces the remaining time rather than adding to it.
        data.putInt(TICKS_TAG, CursedSteelState.scaleDuration(ticks));
        // The set ignores duplicates and keeps insertion order for the tick scan.
        KNEELING.add(mob);
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs in the END phase only, so each kneel loses exactly one tick per server tick.
        if (event.phase != TickEvent.Phase.END || KNEELING.isEmpty()) return;
        Iterator<Mob> it = KNEELING.iterator();
        while (it.hasNext()) {
            Mob mob = it.next();
            // Removed mobs leave the set without release. Their tags stay in entity data, and
            // onJoin picks them up if the entity loads again.
            if (mob.isRemoved() || mob.level().isClientSide) { it.remove(); continue; }
            var data = mob.getPersistentData();
            // With 1 tick left, rem is 0 and the mob is released this tick. A missing tag reads as
            // 0 and releases at once.
            int rem = data.getInt(TICKS_TAG) - 1;
            if (rem <= 0) {
                release(mob, data);
                // Removing through the iterator keeps the scan valid while the set shrinks.
                it.remove();
            } else {
                data.putInt(TICKS_TAG, rem);
            }
        }
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide || !(event.getEntity() instanceof Mob mob)) return;
        // A stored timer means the mob was saved mid-kneel, so it resumes counting from the stored
        // value.
        if (mob.getPersistentData().contains(TICKS_TAG)) KNEELING.add(mob);
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // Drops references to entities of the stopping server. Their tags remain in saved data.
        KNEELING.clear();
    }

    /** Timer ran out: put the AI and pose back the way the mob had them. */
    private static void release(Mob mob, CompoundTag data) {
        // Restores the saved flag. A missing flag reads false, so the AI comes back on.
        mob.setNoAi(data.getBoolean(HAD_NO_AI_TAG));
        mob.setPose(Pose.STANDING);
        data.remove(TICKS_TAG);
        data.remove(HAD_NO_AI_TAG);
    }
}
