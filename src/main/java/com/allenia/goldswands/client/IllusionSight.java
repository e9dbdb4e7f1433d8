/*
 * Each client tick, builds the set of entity ids counted as real while the Illusion Amulet is
 * worn. It also hides MirrorCloneEntity renders and briefly unhides invisible casters. beginRender
 * and endRender must bracket one entity's render: the first clears the caster's invisibility and
 * remembers it in unveiled, and the second restores it. At most one entity is unveiled at a time.
 * The end-of-tick handler also restores it, in case an endRender was missed.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.entity.MirrorCloneEntity;
import com.allenia.goldswands.entity.PsychoResearcher;
import com.allenia.goldswands.items.ModItems;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side of the Illusion Amulet's sight. While it is worn, mirror clones are
 * not rendered and every invisible mirror-image caster is made visible for its own
 * render pass. {@link #isTrueTarget} tells which entities are the real ones.
 */
@Mod.EventBusSubscriber(modid = "goldswands", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class IllusionSight {
    /**
     * Stores network entity ids, not UUIDs. The set is rebuilt from scratch at every tick end.
     */
    private static final Set<Integer> TRUE_TARGETS = new HashSet<>();
    private static LivingEntity unveiled = null;

    public static boolean active() {
        return AmuletClientView.wears(ModItems.ILLUSION_AMULET.get());
    }

    /** Is this entity a real (non-clone) target while Sight is active? */
    public static boolean isTrueTarget(Entity e) {
        // The empty check short-circuits, so the amulet lookup runs only for entities already in
        // the set.
        return !TRUE_TARGETS.isEmpty() && TRUE_TARGETS.contains(e.m_19879_()) && active();
    }

    /** An invisible Illusioner or Psycho Researcher. */
    private static boolean castsMirrorImage(Entity e) {
        return (e instanceof Illusioner || e instanceof PsychoResearcher)
                && e.m_20145_();
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        // Restoring and clearing happen before the early return, so removing the amulet leaves no
        // stale targets and no entity stuck visible.
        restore();
        TRUE_TARGETS.clear();
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !active()) return;
        // True targets = mirror-image casters, plus any entity that owns a clone.
        Set<UUID> cloneOwners = new HashSet<>();
        // Owners are collected in a first pass so the second pass finds them whatever order the
        // entity list is in.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (e instanceof MirrorCloneEntity c && c.getOwnerUUID() != null)
                cloneOwners.add(c.getOwnerUUID());
        }
        for (Entity e : mc.f_91073_.m_104735_()) {
            // A clone is never a true target, even if it owns other clones.
            if (e instanceof MirrorCloneEntity) continue;
            if (castsMirrorImage(e) || cloneOwners.contains(e.m_20148_()))
                TRUE_TARGETS.add(e.m_19879_());
        }
    }

    /** Clones are not rendered while Sight is active. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onRenderFake(RenderLivingEvent.Pre<?, ?> event) {
        if (event.getEntity() instanceof MirrorCloneEntity && active())
            event.setCanceled(true);
    }

    /** Make a mirror-image caster visible for its own render. Everything else is
     *  untouched. */
    public static void beginRender(Entity entity) {
        if (entity instanceof LivingEntity living && castsMirrorImage(living) && active()) {
            // The previous entity is re-hidden first, which keeps unveiled to a single entity.
            restore();
            living.m_6842_(false);
            unveiled = living;
        }
    }

    /** Re-hide it immediately after that entity's own render. */
    public static void endRender(Entity entity) {
        // Identity comparison: endRender for any other entity does nothing.
        if (entity == unveiled) restore();
    }

    private static void restore() {
        if (unveiled != null) {
            unveiled.m_6842_(true);
            unveiled = null;
        }
    }
}
