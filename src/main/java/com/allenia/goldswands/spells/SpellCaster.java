/*
 * Picks and performs wild-magic spells on the server for a player caster. rollSpell draws a spell,
 * and castSpell brackets one cast with ModEffectStacking and CastHooks before dispatching to a
 * per-spell method. Most spells aim with a 30-block beam from the caster's eye.
 * getBeamTargetsPiercing collects every living entity on it, getFirstBeamTarget keeps the front
 * one, and getCrosshairBlock or getBeamEndPoint find a block or point. Block changes go through
 * SpellGriefing.mayAlter, and effects are granted through ModEffectStacking under per-spell keys.
 * One static Random is shared by the roll and both teleport spells.
 */
package com.allenia.goldswands.spells;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.ModItems;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class SpellCaster {

    /**
     * Shared by rollSpell and both random-teleport spells; nothing seeds it, so rolls differ
     * between runs.
     */
    private static final Random RANDOM = new Random();
    /**
     * Reach in blocks of every beam, the crosshair search, the Fire Bolt ignite ray and the
     * Perfect Lie fallback search.
     */
    private static final double  BEAM_RANGE = 30.0;
	/**
	 * Upper bound on landing columns tried by castRandomTeleportSelf before it gives up and
	 * reports a fizzle.
	 */
	private static final int RANDOM_TELEPORT_SELF_ATTEMPTS = 32;

    public static WildSpell rollSpell() {
        // roll is uniform over 0..9999: 200 values (2%) give DEVASTATION and the next 50 (0.5%)
        // give RANDOM_TELEPORT_TARGET.
        int roll = RANDOM.nextInt(10000);
        if (roll < 200) {
            return WildSpell.DEVASTATION;
        } else if (roll < 250) {
            return WildSpell.RANDOM_TELEPORT_TARGET;
        }
        // DEVASTATION and RANDOM_TELEPORT_TARGET are left out of this table, so they occur only
        // through the ranges above.
        WildSpell[] others = {
			WildSpell.HEALTH_SPELL, WildSpell.SUMMON_WATER,
			WildSpell.FIRE_BOLT, WildSpell.CLEAR_WEATHER,
			WildSpell.FREEZE, WildSpell.POISON,
			WildSpell.ENCASE_STONE, WildSpell.WITHER,
			WildSpell.BLINDNESS, WildSpell.SUMMON_WIND,
			WildSpell.NOTHING, WildSpell.INVISIBILITY,
			WildSpell.LIGHTNING_BOLT, WildSpell.NIGHT_VISION,
			WildSpell.SUMMON_ELYTRA, WildSpell.RANDOM_TELEPORT_SELF,
			WildSpell.BUCKSHOT_NAUSEA, WildSpell.SUMMON_FROG
		};
        // The 9750 remaining rolls spread over 18 entries: 9750 = 18 × 541 + 12, so the first 12
        // entries get 542 rolls each and the last 6 get 541. Example: roll 250 gives index 0
        // (HEALTH_SPELL); roll 9999 gives 9749 % 18 = 11 (INVISIBILITY).
        return others[(roll - 250) % others.length];
    }

	public static boolean castSpell(WildSpell spell, Player player, Level level) {
	  // The begin and open calls sit outside the try, and the finally undoes them in reverse
	  // order, so the stacking and hook state are closed even when a spell throws.
	  ModEffectStacking.beginSpellCast();
	  CastHooks.Frame castFrame = CastHooks.open();
	  try {
	    return castSpellBody(spell, player, level);
	  } finally {
	    CastHooks.close(castFrame);
	    ModEffectStacking.endSpellCast();
	  }
	}private static boolean castSpellBody(WildSpell spell, Player player, Level level) {
        // Returning here when f_46443_ is set keeps the ServerLevel cast below from being reached;
        // it is one of only two paths that report false.
        if (level.f_46443_) return false;
        CastHooks.begin(level, player, "goldswands:wild_" + spell.name().toLowerCase(), false);
        // Success is marked before the spell runs, so a spell that finds no target still counts as
        // a successful cast for CastHooks.
        CastHooks.markSuccess();
        ServerLevel sl = (ServerLevel) level;
        switch (spell) {
			case HEALTH_SPELL -> castHealthSpell(player, sl);
			case SUMMON_WATER -> castSummonWater(player, sl);
			case FIRE_BOLT -> castFireBolt(player, sl);
			case CLEAR_WEATHER -> castClearWeather(player, sl);
			case FREEZE -> castFreeze(player, sl);
			case POISON -> castPoison(player, sl);
			// Encase Stone is the only spell whose outcome reaches the caller, false when no beam
			// target was found; every other case falls through to true.
			case ENCASE_STONE -> {
				return castEncaseStone(player, sl);
			}
			case WITHER -> castWither(player, sl);
			case BLINDNESS -> castBlindness(player, sl);
			case SUMMON_WIND -> castSummonWind(player, sl);
			case NOTHING -> castNothing(player, sl);
			case INVISIBILITY -> castInvisibility(player, sl);
			case LIGHTNING_BOLT -> castLightningBolt(player, sl);
			case NIGHT_VISION -> castNightVision(player, sl);
			case SUMMON_ELYTRA -> castSummonElytra(player, sl);
			case RANDOM_TELEPORT_SELF -> castRandomTeleportSelf(player, sl);
			case RANDOM_TELEPORT_TARGET -> castRandomTeleportTarget(player, sl);
			case BUCKSHOT_NAUSEA -> castBuckshotNausea(player, sl);
			case SUMMON_FROG -> castSummonFrog(player, sl);
			case DEVASTATION -> castDevastation(player, sl);
        }
        return true;
    }

    /**
     * Entities are first gathered from the box spanning the beam, widened by inflate, and then
     * each must still have its hitbox, grown by 0.3, cross the eye-to-end segment. The list keeps
     * the level query's order, not distance order, and never contains the caster.
     */
    private static List<LivingEntity> getBeamTargetsPiercing(Player player, ServerLevel level) {
        Vec3 start     = player.m_146892_();
        Vec3 look      = player.m_20154_();
        Vec3 end       = start.m_82549_(look.m_82490_(BEAM_RANGE));
		// False God widens the search box to 3 blocks around the path -- easier aiming.
		double inflate = FalseGodState.isActive(player) ? 3.0 : 1.0;
        AABB   box     = new AABB(start, end).m_82400_(inflate);
        List<LivingEntity> hit = new ArrayList<>();
        for (LivingEntity e : level.m_45976_(LivingEntity.class, box)) {
            if (e == player) continue;
			// Slightly inflated hitboxes make thin targets easier to hit.
            if (e.m_20191_().m_82400_(0.3).m_82371_(start, end).isPresent()) hit.add(e);
        }
		// Perfect Lie: if nothing lies on the beam, fall back to a target chosen by PerfectLieState.
		if (hit.isEmpty() && PerfectLieState.isGuaranteedThisCast()) {
			// Consulted only when the beam itself hit nothing, so a real hit always wins over the
			// fallback; a null fallback leaves the list empty.
			LivingEntity fallback = PerfectLieState.fallbackTarget(player, level, BEAM_RANGE);
			if (fallback != null) hit.add(fallback);
		}
        return hit;
    }

    /**
     * Returns null on an empty beam; otherwise it sorts the fresh piercing list ascending by
     * m_20238_ against the eye, so index 0 is the entity with the smallest value.
     */
    private static LivingEntity getFirstBeamTarget(Player player, ServerLevel level) {
        List<LivingEntity> all = getBeamTargetsPiercing(player, level);
        if (all.isEmpty()) return null;
        Vec3 eye = player.m_146892_();
        all.sort((a, b) -> Double.compare(a.m_20238_(eye), b.m_20238_(eye)));
        return all.get(0);
    }

    private static BlockPos getCrosshairBlock(Player player) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();
        // Samples every half block from 1 to 30 blocks out (59 points), skipping the eye's own
        // block, and returns the first position whose state fails m_60795_. If all samples miss,
        // it returns the point at full range whatever is there.
        for (double t = 1.0; t <= BEAM_RANGE; t += 0.5) {
            BlockPos bp = BlockPos.m_274446_(start.m_82549_(look.m_82490_(t)));
            if (!player.m_9236_().m_8055_(bp).m_60795_()) return bp;
        }
        return BlockPos.m_274446_(start.m_82549_(look.m_82490_(BEAM_RANGE)));
    }

    /**
     * Bosses are the three listed classes plus one entity type compared by identity; castFreeze
     * uses this to shorten its durations.
     */
    private static boolean isBoss(LivingEntity e) {
        return e instanceof WitherBoss
            || e instanceof ElderGuardian
            || e instanceof Warden
			|| e.m_6095_() == EntityType.f_20565_;
    }

    /**
     * Heals the front beam target by 8 and draws a particle beam to it; with nothing on the beam
     * the caster is healed instead, so this spell always acts.
     */
    private static void castHealthSpell(Player player, ServerLevel level) {
        LivingEntity target = getFirstBeamTarget(player, level);
        if (target != null) {
            target.m_5634_(8.0f);
            spawnParticleBeam(player, level, target.m_20182_());
            player.m_213846_(Component.m_237113_("§aHealth Spell! Healed " + target.m_7755_().getString()));
        } else {
            player.m_5634_(8.0f);
            player.m_213846_(Component.m_237113_("§aHealth Spell! Healed yourself."));
        }
    }

    private static void castSummonWater(Player player, ServerLevel level) {
        BlockPos target = getCrosshairBlock(player);
        // Water goes at the position m_7494_ gives from the hit block, only when that spot passes
        // m_60795_ and SpellGriefing allows it; otherwise nothing is placed and no message is
        // sent.
        BlockPos place  = target.m_7494_();
        if (level.m_8055_(place).m_60795_() && SpellGriefing.mayAlter(level, player, place)) {
            // Flag 3 both notifies neighbours and sends the change to clients.
            level.m_7731_(place, Blocks.f_49990_.m_49966_(), 3);
            player.m_213846_(Component.m_237113_("§bSummon Water!"));
        }
    }

    private static void castFireBolt(Player player, ServerLevel level) {
        List<LivingEntity> targets = getBeamTargetsPiercing(player, level);
        spawnParticleBeamLine(player, level);
		// Fire Bolt also lights whatever block the beam ends on.
		for (LivingEntity t : targets) {
			// Each target on the beam takes 4 times the shared multiplier, e.g. 8 when the
			// multiplier is 2, and then gets 5 passed to m_20254_.
			t.m_6469_(ModDamageSources.spellSource(level, player), 4.0f * ModDamageSources.damageMultiplier());
			t.m_20254_(5);
		}
		Vec3 eye = player.m_146892_();
		// The ignite ray always runs the full 30 blocks from the eye, however many entities were
		// hit.
		FireTomeItem.igniteHitBlock(player, level, eye,
			eye.m_82549_(player.m_20154_().m_82490_(BEAM_RANGE)));
        player.m_213846_(Component.m_237113_("§cFire Bolt! Hit " + targets.size() + " target(s)."));
    }

    private static void castClearWeather(Player player, ServerLevel level) {
        // 6000 ticks is 5 minutes at 20 ticks per second.
        level.m_8606_(6000, 0, false, false);
        player.m_213846_(Component.m_237113_("§eClear Weather!"));
    }

    private static void castFreeze(Player player, ServerLevel level) {
        List<LivingEntity> targets = getBeamTargetsPiercing(player, level);
        spawnParticleBeamLine(player, level);
        for (LivingEntity t : targets) {
            // Bosses get 40 ticks of each effect and others 300; the frozen-tick value passed
            // below is twice that, 80 or 600.
            int ticks = isBoss(t) ? 40 : 300;
			ModEffectStacking.grant(t, "wild_magic_freeze_slowness", new MobEffectInstance(MobEffects.f_19597_, ticks, 10));
			// Jump boost with amplifier -10 is granted alongside slowness at amplifier 10, each
			// under its own stacking key.
			ModEffectStacking.grant(t, "wild_magic_freeze_jump_boost",   new MobEffectInstance(MobEffects.f_19603_,       ticks, -10));
			t.m_146917_(ticks * 2);
        }
        player.m_213846_(Component.m_237113_("§bFreeze!"));
    }

    private static void castPoison(Player player, ServerLevel level) {
        LivingEntity target = getFirstBeamTarget(player, level);
        if (target != null) {
			ModEffectStacking.grant(target, "wild_magic_poison", new MobEffectInstance(MobEffects.f_19614_, 200, 1));
            spawnParticleBeam(player, level, target.m_20182_());
            player.m_213846_(Component.m_237113_("§2Poison!"));
        }
    }

    private static boolean castEncaseStone(Player player, ServerLevel level) {
        // True whenever a target was found, even if every position was refused and the shell list
        // is empty.
        return encaseInStone(player, level) != null;
    }

    /** One enclosed target, the block its shell is made of, and the shell positions. */
    public record StoneShell(LivingEntity target, BlockState shell, List<BlockPos> positions) {}

    /**
     * Raycast for a target and box it in a shell of blocks.
     * @return the shell, or null when nothing was on the beam
     */
	@Nullable
	public static StoneShell encaseInStone(Player player, ServerLevel level) {
        LivingEntity target = getFirstBeamTarget(player, level);
        if (target == null) return null;

        AABB box = target.m_20191_();
        // The range runs from one below the floored minimum to the ceiling of the maximum on x and
        // z, and from floor to ceiling on y. Example: a box from x 0.2 to 0.8 and y 64 to 65.8
        // gives x -1..1 and y 64..66; with a matching z range that is 27 positions, the target's
        // own cells included.
        int x1 = (int) Math.floor(box.f_82288_) - 1, x2 = (int) Math.ceil(box.f_82291_);
        int y1 = (int) Math.floor(box.f_82289_),     y2 = (int) Math.ceil(box.f_82292_);
        int z1 = (int) Math.floor(box.f_82290_) - 1, z2 = (int) Math.ceil(box.f_82293_);

		// A Cursed Steel caster gets a different shell block; everyone else gets ordinary stone.
		BlockState shell = CursedSteelState.isActiveFor(player)
			? Blocks.f_152550_.m_49966_()
			: Blocks.f_50069_.m_49966_();
        List<BlockPos> positions = new ArrayList<>();
        // Every position in the range is replaced, not only the outer layer. Positions refused by
        // SpellGriefing are skipped and left out of the list, so StoneShellEvents tracks only
        // blocks this call actually set.
        for (int x = x1; x <= x2; x++)
            for (int y = y1; y <= y2; y++)
                for (int z = z1; z <= z2; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                if (!SpellGriefing.mayAlter(level, player, pos)) continue;
                level.m_7731_(pos, shell, 3);
                positions.add(pos);
                }
		// Hand the shell positions to StoneShellEvents for tracking.
		StoneShellEvents.track(level, positions);
        return new StoneShell(target, shell, positions);
    }

    private static void castWither(Player player, ServerLevel level) {
        LivingEntity target = getFirstBeamTarget(player, level);
        if (target != null) {
			ModEffectStacking.grant(target, "wild_magic_wither", new MobEffectInstance(MobEffects.f_19615_, 200, 1));
            spawnParticleBeam(player, level, target.m_20182_());
            player.m_213846_(Component.m_237113_("§8Wither!"));
        }
    }

    private static void castBlindness(Player player, ServerLevel level) {
        LivingEntity target = getFirstBeamTarget(player, level);
        if (target != null) {
			ModEffectStacking.grant(target, "wild_magic_blindness", new MobEffectInstance(MobEffects.f_19610_, 200, 0));
            spawnParticleBeam(player, level, target.m_20182_());
            player.m_213846_(Component.m_237113_("§0Blindness!"));
        }
    }

    private static void castSummonWind(Player player, ServerLevel level) {
        List<LivingEntity> targets = getBeamTargetsPiercing(player, level);
        // The push is three times the look vector added to the current velocity, so it stacks with
        // existing motion; f_19864_ is set right after the change.
        Vec3 push = player.m_20154_().m_82490_(3.0);
        for (LivingEntity t : targets) {
            t.m_20256_(t.m_20184_().m_82549_(push));
            t.f_19864_ = true;
			// 40 ticks of levitation at amplifier 1 follow the push.
			ModEffectStacking.grant(t, "wild_magic_summon_wind_levitation", new MobEffectInstance(MobEffects.f_19620_, 40, 1));
        }
        player.m_213846_(Component.m_237113_("§fSummon Wind!"));
    }

    private static void castNothing(Player player, ServerLevel level) {
        // Only a sound and a message; no entity or block is touched.
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12018_,
			SoundSource.PLAYERS, 1.0f, 1.0f);
        player.m_213846_(Component.m_237113_("§7...Nothing happened."));
    }

    private static void castInvisibility(Player player, ServerLevel level) {
        LivingEntity target = getFirstBeamTarget(player, level);
        // Like Health Spell, an empty beam makes the caster the recipient, here for 2400 ticks.
        LivingEntity recipient = (target != null) ? target : player;
		ModEffectStacking.grant(recipient, "wild_magic_invisibility", new MobEffectInstance(MobEffects.f_19609_, 2400, 0));
        player.m_213846_(Component.m_237113_("§fInvisibility!"));
    }

    private static void castLightningBolt(Player player, ServerLevel level) {
        List<LivingEntity> targets = getBeamTargetsPiercing(player, level);
        spawnParticleBeamLine(player, level);
        // With no entity on the beam, one bolt lands where the beam meets a block, or at full
        // range. Otherwise there is one bolt per target at that target's position.
        if (targets.isEmpty()) {
			Vec3 strikePos = getBeamEndPoint(player, level);
			strikeLightningAt(level, strikePos.f_82479_, strikePos.f_82480_, strikePos.f_82481_);
        } else {
            for (LivingEntity t : targets) strikeLightningAt(level, t.m_20185_(), t.m_20186_(), t.m_20189_());
        }
        player.m_213846_(Component.m_237113_("§eLightning Bolt!"));
    }

    private static void strikeLightningAt(ServerLevel level, double x, double y, double z) {
        LightningBolt bolt = EntityType.f_20465_.m_20615_(level);
        // When creation returns null no bolt is spawned and the call does nothing.
        if (bolt == null) return;
        bolt.m_6027_(x, y, z);
        level.m_7967_(bolt);
    }

    private static Vec3 getBeamEndPoint(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look  = player.m_20154_();
        Vec3 end   = start.m_82549_(look.m_82490_(BEAM_RANGE));
        // The ray stops at block collision shapes and ignores fluids, so a bolt aimed through
        // water strikes the block beyond it.
        BlockHitResult bh = level.m_45547_(new ClipContext(start, end,
            ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        return bh.m_6662_() == HitResult.Type.BLOCK ? bh.m_82450_() : end;
    }

    private static void castNightVision(Player player, ServerLevel level) {
		// Always targets the caster for 6000 ticks; no beam is involved.
		ModEffectStacking.grant(player, "wild_magic_night_vision", new MobEffectInstance(MobEffects.f_19611_, 6000, 0));
        player.m_213846_(Component.m_237113_("§6Night Vision!"));
    }

    private static void castSummonElytra(Player player, ServerLevel level) {
        ItemStack wings = new ItemStack(ModItems.BUTTERFLY_WINGS.get());
        // When m_36054_ returns false the same stack is passed to m_36176_; the message is sent
        // either way.
        if (!player.m_150109_().m_36054_(wings)) player.m_36176_(wings, false);
        player.m_213846_(Component.m_237113_("§dButterfly Wings!"));
    }

	/**
	 * Escape -- random teleport of the caster within 200 blocks.
	 */
	public static boolean castEscape(Player player, ServerLevel level) {
		// Public entry to the same routine; the result says whether a landing column was found.
		return castRandomTeleportSelf(player, level);
	}

    private static boolean castRandomTeleportSelf(Player player, ServerLevel level) {
		// A random (x,z) can easily land in the sky, in lava, or suffocating the player in a
		// block. Rejection-sample: keep drawing until the landing column has solid ground to
		// stand on and two free blocks of headroom, or give up and leave the player in place.
		for (int attempt = 0; attempt < RANDOM_TELEPORT_SELF_ATTEMPTS; attempt++) {
			// Offsets are drawn from -200 up to 200 on each axis separately, so a landing can be
			// up to about 283 blocks away diagonally. Example: x 100 with a draw of 0.75 gives 100
			// + 100, so bx is 200.
			int bx = Mth.m_14107_(player.m_20185_() + (RANDOM.nextDouble() * 400 - 200));
			int bz = Mth.m_14107_(player.m_20189_() + (RANDOM.nextDouble() * 400 - 200));
			// Feet go at the heightmap top of the column, so the landing is always at the column's
			// highest counted block.
			int topY = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, bx, bz);
			BlockPos feet = new BlockPos(bx, topY, bz);
			BlockPos head = feet.m_7494_();
			BlockPos below = feet.m_7495_();
			// Each failed check moves on to a fresh column: the block below must pass m_280296_,
			// and neither feet nor head may pass m_60828_.
			if (!level.m_8055_(below).m_280296_()) continue;
			if (level.m_8055_(feet).m_60828_(level, feet)) continue;
			if (level.m_8055_(head).m_60828_(level, head)) continue;
			// The landing is centred on the block by adding 0.5 on x and z.
			player.m_6021_(bx + 0.5, topY, bz + 0.5);
			player.m_213846_(Component.m_237113_("§dEscape!!"));
			return true;
		}
		player.m_213846_(Component.m_237113_("§7Escape!! fizzled - nowhere safe to land."));
		// After 32 misses the player stays put and false reaches castEscape; castSpell still
		// returns true for this spell.
		return false;
    }

	/**
	 * Void of Fate -- sends the beam target to a random spot inside the world border.
	 */
	public static void castVoidOfFate(Player player, ServerLevel level) {
		// Shares the routine below, so the caster gets a message whether or not a target was
		// found.
		castRandomTeleportTarget(player, level);
	}

	private static void castRandomTeleportTarget(Player player, ServerLevel level) {
        LivingEntity target = getFirstBeamTarget(player, level);
        if (target == null) {
            player.m_213846_(Component.m_237113_("§cNo target to Void!"));
            return;
        }
		// Pick a random destination anywhere inside the world border.
		int border = (int) (level.m_6857_().m_61959_() / 2.0);
		double x = level.m_6857_().m_6347_() + RANDOM.nextDouble() * border * 2.0 - border;
		double z = level.m_6857_().m_6345_() + RANDOM.nextDouble() * border * 2.0 - border;
		// y is uniform over 0..255 and independent of terrain, so the destination can be in the
		// air or inside blocks.
		double y = RANDOM.nextInt(256);
		ChunkPos destChunk = new ChunkPos(BlockPos.m_274561_(x, y, z));
		// Load the destination chunk before the target arrives.
		level.m_7726_().m_8387_(TicketType.f_9448_, destChunk, 2, target.m_19879_());
		// Server players go through m_8999_, which also takes the level and their current yaw and
		// pitch; other entities use m_6021_.
		if (target instanceof ServerPlayer sp) {
			sp.m_8999_(level, x, y, z, sp.m_146908_(), sp.m_146909_());
		} else {
			target.m_6021_(x, y, z);
		}
		player.m_213846_(Component.m_237113_("§dSent to the void of fate!"));
    }

    private static void castBuckshotNausea(Player player, ServerLevel level) {
        // Covers everything within 6 blocks of the caster's hitbox instead of using the beam; the
        // count includes every entity that was processed.
        AABB area = player.m_20191_().m_82400_(6.0);
        List<LivingEntity> nearby = level.m_45976_(LivingEntity.class, area);
        int count = 0;
        for (LivingEntity e : nearby) {
            if (e == player) continue;
			ModEffectStacking.grant(e, "wild_magic_confusion", new MobEffectInstance(MobEffects.f_19604_, 300, 1));
            // Passes 15 to m_20254_ on top of 300 ticks of confusion at amplifier 1.
            e.m_20254_(15);
            count++;
        }
        player.m_213846_(Component.m_237113_("§5Buckshot! Hit " + count + " entity/entities."));
    }

    private static void castSummonFrog(Player player, ServerLevel level) {
        Frog frog =
            EntityType.f_217012_.m_20615_(level);
        if (frog != null) {
            // The frog is placed one block off on x and z at the caster's height, with zero for
            // both angles; a null from creation skips both spawning and the message.
            frog.m_7678_(player.m_20185_() + 1, player.m_20186_(), player.m_20189_() + 1, 0f, 0f);
            level.m_7967_(frog);
            player.m_213846_(Component.m_237113_("§aSummon Frog! Ribbit."));
        }
    }

    private static void castDevastation(Player player, ServerLevel level) {
        // The area is the caster's hitbox grown by 8; every other living entity in it takes 40
        // times the multiplier, and the count includes all of them whether or not the damage
        // landed.
        AABB area = player.m_20191_().m_82400_(8.0);
        List<LivingEntity> nearby = level.m_45976_(LivingEntity.class, area);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11913_,
			SoundSource.PLAYERS, 2.0f, 0.5f);
        int count = 0;
        for (LivingEntity e : nearby) {
            if (e == player) continue;
			e.m_6469_(ModDamageSources.spellSource(level, player), 40.0f * ModDamageSources.damageMultiplier());
            count++;
        }
        player.m_213846_(Component.m_237113_("§4§lDEVASTATION! Hit " + count + " entity/entities."));
    }

    private static void spawnParticleBeam(Player player, ServerLevel level, Vec3 target) {
        Vec3 start = player.m_146892_();
        // The direction is normalised so that t counts blocks; with a target 10 blocks away the
        // loop adds 20 particles at 0, 0.5, ..., 9.5.
        Vec3 dir   = target.m_82546_(start).m_82541_();
        double dist = start.m_82554_(target);
	ParticleBatch batch = new ParticleBatch(level);
        for (double t = 0; t < dist; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
        batch.add(ParticleTypes.f_123771_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        // All points go out in one send after the loop.
        batch.send();
    }

    private static void spawnParticleBeamLine(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 dir   = player.m_20154_();
	ParticleBatch batch = new ParticleBatch(level);
        // Always 60 particles at 0 to 29.5 blocks along the look vector, whatever the beam hit.
        for (double t = 0; t < BEAM_RANGE; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
        batch.add(ParticleTypes.f_123771_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        batch.send();
    }
}
