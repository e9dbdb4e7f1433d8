package com.allenia.goldswands.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;

/**
 * A scored candidate: its kind, entity type, NBT snapshot and score.
 */
record Candidate(String kind, EntityType<?> type, CompoundTag snapshot, double score) {
}
