/*
 * Stores at most one active DracosisEntity UUID as saved data in the data storage of m_129783_.
 * Static accessors fetch or create that record on each call, so callers never hold an instance.
 * With no running server, get gives null, and every accessor then behaves as though no Dracosis
 * were active.
 */
package com.allenia.goldswands.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * World-saved record of the currently active {@link DracosisEntity}, by UUID,
 * kept in the overworld's data storage.
 */
public final class DracosisBossState extends SavedData {

	private static final String ID = "goldswands_dracosis_state";

	private UUID activeUUID = null;

	private DracosisBossState() {
	}

	// -- access -------------------------------------------------------------

	private static DracosisBossState get() {
		MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
		if (server == null) {
			return null;
		}
		// The record is loaded with load, or created empty when none exists, under ID.
		return server.m_129783_().m_8895_().m_164861_(DracosisBossState::load, DracosisBossState::new, ID);
	}

	/** True if a Dracosis is recorded as active. */
	public static boolean isActive() {
		DracosisBossState state = get();
		return state != null && state.activeUUID != null;
	}

	/** Records the entity as the active Dracosis. */
	public static void setActive(DracosisEntity entity) {
		DracosisBossState state = get();
		// m_77762_ is called only when the UUID actually changes, so repeated calls for the same
		// entity leave the save untouched.
		if (state != null && !entity.m_20148_().equals(state.activeUUID)) {
			state.activeUUID = entity.m_20148_();
			state.m_77762_();
		}
	}

	/** Clears the active record if it belongs to this entity. */
	public static void clear(DracosisEntity entity) {
		DracosisBossState state = get();
		// Only the recorded entity can clear the record, so a different DracosisEntity calling
		// this leaves it active.
		if (state != null && state.activeUUID != null && state.activeUUID.equals(entity.m_20148_())) {
			state.activeUUID = null;
			state.m_77762_();
		}
	}

	// -- persistence --------------------------------------------------------

	private static DracosisBossState load(CompoundTag tag) {
		DracosisBossState state = new DracosisBossState();
		// A missing key loads as no active Dracosis.
		if (tag.m_128403_("Active")) {
			state.activeUUID = tag.m_128342_("Active");
		}
		return state;
	}

	public CompoundTag m_7176_(CompoundTag tag) {
		// Nothing is written while inactive, and load reads that back as null.
		if (this.activeUUID != null) {
			tag.m_128362_("Active", this.activeUUID);
		}
		return tag;
	}
}
