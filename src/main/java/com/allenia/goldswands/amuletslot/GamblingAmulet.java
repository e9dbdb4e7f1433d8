/*
 * Runs a per-player slot-machine sequence from server end-of-tick events. With no batch active and
 * a wearer's mana full, onPlayerTick pays up front for as many runs as half the bar buys, and
 * stores a Batch in BATCHES under the player's UUID. From then on each tick goes to tickBatch,
 * which plays reel sounds and pays the pre-rolled result when the last reel stops. After GAP_TICKS
 * it starts the next run or removes the batch. startRun rolls and resolves a run the moment it
 * begins, pay hands out the result, and onLogout settles whatever a departing player's batch still
 * owes.
 */
package com.allenia.goldswands.amuletslot;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.block.ManaSlotMachineBlockEntity;
import com.allenia.goldswands.block.SlotMachineRewards;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Gambling Amulet: a portable slot machine that spends the wearer's own mana.
 *
 * <p>While worn with a full mana bar, the amulet spends half of the bar on as many runs as it pays for, at a
 * discounted cost per run. The runs are rolled and resolved by {@link SlotMachineRewards} and played back one after
 * another at {@link #SPEED} times the mana slot machine's reel timing. Prizes go straight into the inventory.</p>
 *
 * <p>Logging out resolves the run in flight and every remaining paid run at once.</p>
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class GamblingAmulet {
	private GamblingAmulet() {}

	/** Replay speed relative to the mana slot machine's reel timing. */
	public static final int SPEED = 2;

	/** The mana price of one run. */
	public static int discountedCost() {
		// onPlayerTick divides by this value, so it must stay positive.
		return 4;
	}

	/**
	 * Mutable progress for one player, reached only through BATCHES; startRun overwrites result
	 * and runStart at each run.
	 */
	private static final class Batch {
		/** Paid runs not yet paid out, including the one in progress. */
		int runsLeft;
		/** gameTime the current run started at. */
		long runStart;
		/** The current run's verdict, rolled when it started. */
		SlotMachineRewards.Result result;
	}

	/** Pause after a payout before the next run starts. */
	private static final int GAP_TICKS = 6;

	/**
	 * A player's presence in this map alone decides whether a tick plays a batch or may start a
	 * new one; it is read and written only from these server event handlers.
	 */
	private static final Map<UUID, Batch> BATCHES = new HashMap<>();

	private static int runTicks() {
		// Integer division by SPEED, so a stop at 60 ticks gives 30 and 61 also gives 30; index 2
		// requires REEL_STOP_TICKS to hold at least three entries.
		return ManaSlotMachineBlockEntity.REEL_STOP_TICKS[2] / SPEED;
	}

	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if(event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player))
			return;
		if(!(player.m_9236_() instanceof ServerLevel level))
			return;
		long now = level.m_46467_();
		Batch batch = BATCHES.get(player.m_20148_());
		// An active batch takes over the tick even if the amulet has been removed, so paid runs
		// still play out.
		if(batch != null) {
			tickBatch(player, level, batch, now);
			return;
		}
		// No batch running: a full bar on a wearer starts a fresh one.
		if(!AmuletSlot.isWearing(player, ModItems.GAMBLING_AMULET.get()))
			return;
		int max = ManaEvents.getMaxMana(player);
		int mana = ManaEvents.getMana(player);
		// Only a completely full bar starts a batch; a max of zero or less never does.
		if(max <= 0 || mana < max)
			return;
		int cost = discountedCost();
		// spend half the bar on as many runs as it pays for
		int runs = mana / 2 / cost;
		if(runs <= 0)
			return;
		ManaEvents.drainMana(player, runs * cost);
		batch = new Batch();
		batch.runsLeft = runs;
		// The first run starts on this same tick, so its elapsed time counts from now.
		startRun(player, level, batch, now);
		BATCHES.put(player.m_20148_(), batch);
	}

	/** Roll and start the next run. */
	private static void startRun(ServerPlayer player, ServerLevel level, Batch batch, long now) {
		RandomSource random = level.f_46441_;
		SlotMachineRewards.Symbol first = SlotMachineRewards.rollFirst(random);
		SlotMachineRewards.Symbol second = SlotMachineRewards.rollNext(random, first, false);
		// A pair on the first two reels is passed on to the third roll.
		boolean twoAgree = first.matchKey().equals(second.matchKey());
		// twoAgree compares matchKey values, not the symbols themselves; when they differ the
		// third roll gets null.
		SlotMachineRewards.Symbol third = SlotMachineRewards.rollNext(random, twoAgree ? second : null, true);
		batch.result = SlotMachineRewards.resolve(first, second, third, random);
		batch.runStart = now;
		level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
				SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.8F, 1.4F);
	}

	private static void tickBatch(ServerPlayer player, ServerLevel level, Batch batch, long now) {
		// Per run: ticks below run spin, tick run pays, the next GAP_TICKS minus one ticks pause,
		// and at run + GAP_TICKS the next run starts or the batch ends. Payment fires only on the
		// tick where elapsed equals run exactly.
		long elapsed = now - batch.runStart;
		int run = runTicks();
		// Pitch climbs from 1.0 toward 1.6; with run 30, elapsed 15 sounds at 1.3.
		if(elapsed < run) {
			// reel-spin ticking, creeping up in pitch toward the stops
			if(elapsed % 2 == 0)
				level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
						SoundEvents.f_12215_.m_203334_(), SoundSource.PLAYERS, 0.35F,
						1.0F + (float) elapsed / run * 0.6F);
			// Each reel stop is scaled by SPEED with integer division, so 25 becomes 12; the last
			// stop equals run and is left to the payout branch.
			for(int stop : ManaSlotMachineBlockEntity.REEL_STOP_TICKS)
				if(elapsed == stop / SPEED && elapsed != run)
					level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
							SoundEvents.f_12208_.m_203334_(), SoundSource.PLAYERS, 0.6F, 1.2F);
			return;
		}
		if(elapsed == run) {
			// the prizes are paid the moment the last reel stops
			pay(player, level, batch.result);
			// runsLeft drops only once the run is paid.
			batch.runsLeft--;
			return;
		}
		if(elapsed < run + GAP_TICKS)
			return; // the pause between runs
		// end the batch once every paid run is done, otherwise start the next run
		if(batch.runsLeft <= 0) {
			// With the entry gone, onPlayerTick may start a fresh batch on a later tick if the bar
			// is full again.
			BATCHES.remove(player.m_20148_());
			return;
		}
		// Reuses the same Batch, replacing result and runStart.
		startRun(player, level, batch, now);
	}

	/** Hand over the run's prizes to the inventory (overflow drops at the player's feet), with effects for wins. */
	private static void pay(ServerPlayer player, ServerLevel level, SlotMachineRewards.Result result) {
		double x = player.m_20185_(), y = player.m_20186_(), z = player.m_20189_();
		if(!result.hasPrize()) {
			if(result.bummer())
				ModAdvancements.award(player, "bummer", "outer_match");
			level.m_6263_(null, x, y, z, SoundEvents.f_12209_.m_203334_(), SoundSource.PLAYERS, 0.7F, 0.6F);
			return;
		}
		for(ItemStack prize : result.prizes()) {
			// The copy takes the insertion's shrinking instead of the Result's own stack, so
			// whatever remains in it afterwards is the overflow.
			ItemStack copy = prize.m_41777_();
			// whatever doesn't fit drops at the player's feet
			if(!player.m_150109_().m_36054_(copy) && !copy.m_41619_())
				player.m_36176_(copy, false);
		}
		// The ultra jackpot award needs three of a kind as well as mega, while the mega effects
		// below play for any mega result.
		if(result.threeOfAKind()) {
			ModAdvancements.award(player, "jackpot", "won");
			if(result.mega())
				ModAdvancements.award(player, "ultra_jackpot", "won_multiple");
		}
		if(result.mega()) {
			level.m_8767_(ParticleTypes.f_123767_, x, y + 1, z, 60, 0.4, 0.5, 0.4, 0.4);
			level.m_6263_(null, x, y, z, SoundEvents.f_12496_, SoundSource.PLAYERS, 1.0F, 1.0F);
		}
		level.m_8767_(ParticleTypes.f_123748_, x, y + 1, z, 25, 0.3, 0.5, 0.3, 0.05);
		level.m_6263_(null, x, y, z, SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 1.4F);
		level.m_6263_(null, x, y, z, SoundEvents.f_12019_, SoundSource.PLAYERS, 0.6F, 1.0F);
	}

	/** A player logging out still collects: the run in flight and the remaining paid runs resolve at once. */
	@SubscribeEvent
	public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		// The entry is cleared before the checks below, whichever way they go.
		Batch batch = BATCHES.remove(event.getEntity().m_20148_());
		if(batch == null || !(event.getEntity() instanceof ServerPlayer player)
				|| !(player.m_9236_() instanceof ServerLevel level))
			return;
		// a run still spinning is paid now; a run whose reels already stopped has been paid
		if(level.m_46467_() - batch.runStart < runTicks())
			batch.runsLeft--;
		else
			batch.result = null;
		if(batch.result != null)
			pay(player, level, batch.result);
		// Roll and pay every remaining run right away, each in a scratch Batch.
		for(int i = 0; i < batch.runsLeft; i++) {
			// Each scratch Batch only holds startRun's result, and startRun plays its start sound
			// for every one of them.
			Batch orphan = new Batch();
			startRun(player, level, orphan, level.m_46467_());
			pay(player, level, orphan.result);
		}
	}
}
