/*
 * Stores spells armed at a block as an ordered list of snapshots. Each entry keeps the spell key,
 * the caster's identity, health, max health and mana, and the id of the world it was armed in. add
 * appends an entry and pushes a block update, and isOwner asks whether a player armed any entry
 * while in a given world. The whole list is written under DelayedSpells both to save data and to
 * the client update tag. Loading replaces the list wholesale and drops entries without a spell
 * key.
 */
package com.allenia.goldswands.block;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

/**
 * Spells armed at a block, each stored with a snapshot of its caster and the
 * world it was armed in.
 */
public class DelayedMagicBlockEntity extends BlockEntity {
    /** One armed spell, with its caster's state when it was armed. */
    public record Armed(String spellKey, @Nullable java.util.UUID caster, @Nullable String casterName,
                        @Nullable java.util.UUID originWorld,
                        float casterHealth, float casterMaxHealth, int casterMana) {
        /**
         * Optional fields are written only when non-null, so load can tell an absent caster or
         * world from a present one; the health and mana numbers are always written.
         */
        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Spell", spellKey);
            if (caster != null) tag.m_128362_("Caster", caster);
            if (casterName != null) tag.m_128359_("CasterName", casterName);
            if (originWorld != null) tag.m_128362_("OriginWorld", originWorld);
            tag.m_128350_("CasterHealth", casterHealth);
            tag.m_128350_("CasterMaxHealth", casterMaxHealth);
            tag.m_128405_("CasterMana", casterMana);
            return tag;
        }

        /**
         * Returns null when the spell key is empty or missing, and the caller skips such entries;
         * missing numbers read as 0.
         */
        static @Nullable Armed load(CompoundTag tag) {
            String key = tag.m_128461_("Spell");
            if (key.isEmpty()) return null;
            return new Armed(key,
                    tag.m_128403_("Caster") ? tag.m_128342_("Caster") : null,
                    tag.m_128441_("CasterName") ? tag.m_128461_("CasterName") : null,
                    tag.m_128403_("OriginWorld") ? tag.m_128342_("OriginWorld") : null,
                    tag.m_128457_("CasterHealth"),
                    tag.m_128457_("CasterMaxHealth"),
                    tag.m_128451_("CasterMana"));
        }
    }

    /**
     * Keeps insertion order and allows duplicates, since add never checks for an equal entry.
     * getSpells returns this same list, so changes made through it skip the save mark and the
     * update that add performs.
     */
    private final List<Armed> spells = new ArrayList<>();

    public DelayedMagicBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DELAYED_MAGIC.get(), pos, state);
    }

    public List<Armed> getSpells() {
        return spells;
    }

    public int count() {
        return spells.size();
    }

    /**
     * Marks the entity for saving and, on the server only, sends a block update so clients get the
     * new list through the update tag.
     */
    public void add(Armed armed) {
        spells.add(armed);
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    /**
     * Whether this player armed one of the spells here while in the given world.
     */
    public boolean isOwner(java.util.UUID player, @Nullable java.util.UUID currentWorld) {
        // Example: a player who armed a spell in world A matches when currentWorld is A, not B; a
        // null currentWorld never matches, nor does an entry with no caster or no origin world.
        for (Armed armed : spells) {
            if (player.equals(armed.caster()) && currentWorld != null && currentWorld.equals(armed.originWorld())) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        ListTag list = new ListTag();
        for (Armed armed : spells) list.add(armed.save());
        tag.m_128365_("DelayedSpells", list);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Cleared first so that a load replaces the list instead of appending to it, which would
        // otherwise repeat entries on every client update.
        spells.clear();
        // Type 10 asks for compound elements; a missing key or a list of another type yields an
        // empty list, which leaves no spells.
        ListTag list = tag.m_128437_("DelayedSpells", 10);
        for (int i = 0; i < list.size(); i++) {
            Armed armed = Armed.load(list.m_128728_(i));
            if (armed != null) spells.add(armed);
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full save, so the client copy holds every armed spell with its
        // caster snapshot.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
