/*
 * Keeps a cauldron's extra contents in a block entity and keeps the server and client copies in
 * step. Every setter marks the entity changed and, on the server, requests a block update. The
 * client then receives the full saved tag through the update tag and data packet. The dye colour
 * is independent of both potion and mana tier.
 */
package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * What the cauldron holds, beyond water: a dye color, a potion, or a mana
 * tier. Setting a potion clears the mana tier and vice versa.
 */
public class CauldronContentsBlockEntity extends BlockEntity {
    /**
     * NBT keys; a tag missing one of them loads with the defaults below for colour, a tier of 0,
     * and the current potion.
     */
    private static final String TAG_COLOR = "DyeColor";
    private static final String TAG_POTION = "Potion";
    private static final String TAG_MANA_TIER = "ManaTier";

    /**
     * Kept as is when a loaded tag has no DyeColor entry.
     */
    private int dyeColor = 0x3F76E4;  // default water blue
    private Potion potion = Potions.f_43599_; // EMPTY = plain water
    /** 0 = none; otherwise the mana tier the cauldron holds. */
    private int manaTier = 0;

    public CauldronContentsBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CAULDRON_CONTENTS.get(), pos, state);
    }

    public int getDyeColor() {
        return dyeColor;
    }

    public void setDyeColor(int dyeColor) {
        this.dyeColor = dyeColor;
        changed();
    }

    public Potion getPotion() {
        return potion;
    }

    public int getManaTier() {
        return manaTier;
    }

    /**
     * Only a positive tier counts as mana, so 0 or a negative value passed to setManaTier reads as
     * none.
     */
    public boolean isMana() {
        return manaTier > 0;
    }

    public void setPotion(Potion potion) {
        this.potion = potion;
        this.manaTier = 0;
        changed();
    }

    public void setManaTier(int tier) {
        this.manaTier = tier;
        this.potion = Potions.f_43599_;
        changed();
    }

    /**
     * Marks the entity for saving; then, on the server only, sends a block update with flags 3 and
     * the same state as old and new, since only the block entity data changed.
     */
    private void changed() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.m_5776_()) {
            f_58857_.m_7260_(m_58899_(), m_58900_(), m_58900_(), 3);
        }
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The tier is always written, so loading always overwrites it; the potion is written only
        // when the registry has an id for it.
        tag.m_128405_(TAG_COLOR, dyeColor);
        tag.m_128405_(TAG_MANA_TIER, manaTier);
        ResourceLocation potionId = net.minecraftforge.registries.ForgeRegistries.POTIONS.getKey(potion);
        if (potionId != null) tag.m_128359_(TAG_POTION, potionId.toString());
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_(TAG_COLOR)) dyeColor = tag.m_128451_(TAG_COLOR);
        // Read without a presence check: a missing key yields 0, meaning no mana tier.
        manaTier = tag.m_128451_(TAG_MANA_TIER);
        if (tag.m_128441_(TAG_POTION)) {
            Potion p = net.minecraftforge.registries.ForgeRegistries.POTIONS
                    .getValue(new ResourceLocation(tag.m_128461_(TAG_POTION)));
            // An id no longer registered falls back to the empty potion rather than leaving the
            // field null.
            potion = p == null ? Potions.f_43599_ : p;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        // The update tag is the full save, so clients receive colour, potion and tier together.
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
