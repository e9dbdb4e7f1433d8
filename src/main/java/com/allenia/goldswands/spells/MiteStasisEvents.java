/*
 * Lets a caster tag another player so the caster is carried along when that player's ender pearl
 * lands. mark() appends the caster's UUID to a list in the target's persistent data. onPearl,
 * which runs after other handlers, reads and removes the whole list and drops repeated UUIDs. It
 * then teleports each online, living caster other than the target to the pearl's destination, with
 * sound and particles.
 */
package com.allenia.goldswands.spells;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.EntityTeleportEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mite stasis marks: a caster's UUID is stored on the target player's
 * persistent data. When the marked player's ender pearl teleport goes
 * through, the marks are cleared and every online, living marking caster is
 * teleported to the pearl's landing spot.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class MiteStasisEvents {

    /**
     * Key of the list of caster UUIDs kept on the target.
     */
    private static final String MARKS_TAG = "GoldswandsMiteStasis";

    private MiteStasisEvents() {}

    /** Server: record {@code caster}'s mark on {@code target}'s persistent
     * data. Duplicate marks are collapsed when the marks are used. */
    public static void mark(Player target, Player caster) {
        // 11 = int-array tag type, the form UUIDs are stored in.
        ListTag list = target.getPersistentData().m_128437_(MARKS_TAG, 11);
        // Appends without looking for an existing entry, so marking twice stores the UUID twice.
        list.add(NbtUtils.m_129226_(caster.m_20148_()));
        target.getPersistentData().m_128365_(MARKS_TAG, list);
    }

    /**
     * LOWEST priority runs this after other handlers, so the isCanceled check sees their decision
     * and casters only move when the pearl teleport goes ahead.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPearl(EntityTeleportEvent.EnderPearl event) {
        ServerPlayer target = event.getPlayer();
        if(event.isCanceled() || target == null) return;
        ListTag list = target.getPersistentData().m_128437_(MARKS_TAG, 11);
        // With no marks the handler stops and nothing is changed.
        if(list.isEmpty()) return;
        // The marks are spent; every distinct caster follows the pearl.
        target.getPersistentData().m_128473_(MARKS_TAG);
        List<UUID> casters = new ArrayList<>();
        for(Tag t : list) {
            UUID id = NbtUtils.m_129233_(t);
            // Keeps first-seen order while dropping repeats.
            if(!casters.contains(id)) casters.add(id);
        }
        ServerLevel level = target.m_284548_();
        double x = event.getTargetX();
        double y = event.getTargetY();
        double z = event.getTargetZ();
        for(UUID id : casters) {
            // Looked up in the server's online player list. An offline caster is skipped, and its
            // mark is consumed anyway.
            ServerPlayer caster = level.m_7654_().m_6846_().m_11259_(id);
            if(caster == null || !caster.m_6084_() || caster == target) continue;
            // Departure sound at the caster's current position.
            caster.m_9236_().m_5594_(null, caster.m_20183_(),
                SoundEvents.f_11853_, SoundSource.PLAYERS, 1F, 1F);
            // Dismount before teleporting.
            if(caster.m_20159_()) caster.m_8127_();
            // Moves the caster into the target's level at the landing point, keeping the caster's
            // own rotation.
            caster.m_8999_(level, x, y, z, caster.m_146908_(), caster.m_146909_());
            caster.m_183634_();
            // Arrival particles and sound play at the landing point once for each caster moved.
            level.m_8767_(ParticleTypes.f_123760_,
                x, y + 1D, z, 30, 0.3D, 0.6D, 0.3D, 0.3D);
            level.m_6263_(null, x, y, z,
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1F, 1F);
        }
    }

}
