/*
 * Decides whether a spell cast may change blocks, so the block-touching spells share one answer;
 * explosionInteraction turns the same answer into an explosion mode.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.economy.pwarp.ShopWorld;
import com.allenia.goldswands.entity.MageEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;

/**
 * Who may alter blocks with a spell -- the ruling the block-touching spells share.
 * <ul>
 *   <li>Nothing may be altered in the shop world.</li>
 *   <li>Player casts follow the player's own block rules ({@code Level#mayInteract}).</li>
 *   <li>Mob casts follow the {@code mobGriefing} gamerule.</li>
 * </ul>
 */
public final class SpellGriefing {

	private SpellGriefing() {}

	/** True for the mob-cast path: MageEntity maps the caster to a different body. */
	public static boolean isMobCaster(Player caster) {
		// Compares references: any caster that MageEntity maps to a different object counts as a
		// mob cast.
		return MageEntity.bodyOf(caster) != caster;
	}

	/**
	 * Whether {@code caster} may alter the block at {@code pos}.
	 * Players ask the level's interaction rules; mob casts ask the world gamerule.
	 */
	public static boolean mayAlter(Level level, Player caster, BlockPos pos) {
		// No block changes in the shop world.
		if (ShopWorld.is(level)) return false;
		// Mob casts ignore pos and ask only the gamerule, so the answer is the same for every
		// block.
		if (isMobCaster(caster)) {
			return level.m_46469_().m_46207_(GameRules.f_46132_);
		}
		// The shop-world check above runs first, so this line is reached only outside the shop
		// world.
		return level.m_7966_(caster, pos);
	}

	/**
	 * The explosion interaction for a cast at {@code pos}: block destruction only when
	 * {@code mayAlter} allows it, otherwise none.
	 */
	public static Level.ExplosionInteraction explosionInteraction(Level level, Player caster, BlockPos pos) {
		// Example: a player refused at pos gets NONE, so the blast breaks no blocks.
		return mayAlter(level, caster, pos)
			? Level.ExplosionInteraction.TNT
			: Level.ExplosionInteraction.NONE;
	}
}
