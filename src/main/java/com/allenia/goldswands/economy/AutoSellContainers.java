/*
 * Turns chosen containers into automatic sell points: a toggle records the owner of each position,
 * and a level tick sweeps those positions, empties every stack priced as sellable and credits the
 * proceeds to the owner. Owners live in the per-level Data map, keyed by packed block-position
 * longs, which both the toggle and the sweep read and write. The credited sums are also tallied in
 * memory per owner and announced once a minute to owners who are online. Nothing is registered or
 * swept while ServerEcoState reports the economy off.
 */
package com.allenia.goldswands.economy;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Auto-sell containers: everything that goes into one sells on the spot and
 * the revenue goes to the player who set it up.
 *
 * <p>Owners are kept in the level's {@link SavedData}, so an auto-sell
 * survives restarts. Both halves of a double chest are registered together.
 * Nothing is sold while the server economy is off. Only items whose price
 * verdict is sellable are consumed; anything else stays in the container.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class AutoSellContainers {

    private AutoSellContainers() {}

    /** Owed money not yet announced to the owner, by owner. */
    private static final Map<UUID, Long> UNREPORTED = new HashMap<>();

    /** Flips auto-sell on/off at the given container for the player. Returns
     *  false if there is no container there, true once it has been handled. */
    public static boolean toggle(ServerPlayer player, ServerLevel level, BlockPos pos) {
        // A position without a container is the only case that returns false, so a caller can fall
        // through to other handling.
        if (!(level.m_7702_(pos) instanceof Container)) return false;
        if (!ServerEcoState.isEnabled(level.m_7654_())) {
            player.m_5661_(Component
                    .m_237113_("Auto-sell needs the server economy turned on.")
                    .m_130940_(ChatFormatting.RED), true);
            return true;
        }
        // A failed interaction check ends the toggle as handled, with no message.
        if (!level.m_7966_(player, pos)) return true;
        Data data = Data.get(level);
        // Positions are keys as packed longs, the same form the tick decodes back into a BlockPos.
        UUID owner = data.owners.get(pos.m_121878_());
        if (owner != null) {
            // A non-owner can only switch it off when the permission check at level 2 passes.
            if (!owner.equals(player.m_20148_()) && !player.m_20310_(2)) {
                player.m_5661_(Component
                        .m_237113_("Only whoever set up this auto-sell container can turn it off.")
                        .m_130940_(ChatFormatting.RED), true);
                return true;
            }
            // Both halves are cleared, so turning off from either half of a double chest drops the
            // whole chest; a half recorded for another owner is kept.
            for (BlockPos p : halves(level, pos)) data.owners.remove(p.m_121878_(), owner);
            // Marks the saved data dirty so the change is written with the level.
            data.m_77762_();
            player.m_5661_(Component.m_237113_("Auto-sell turned off.")
                    .m_130940_(ChatFormatting.YELLOW), true);
            level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 0.8f, 0.6f);
            return true;
        }
        // Registering both halves means items put in either side sell; an owner already recorded on
        // the other half of a double chest is kept.
        for (BlockPos p : halves(level, pos)) data.owners.putIfAbsent(p.m_121878_(), player.m_20148_());
        data.m_77762_();
        player.m_5661_(Component
                .m_237113_("Auto-sell on: anything put in here sells instantly, and the money is yours.")
                .m_130940_(ChatFormatting.GREEN), true);
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1f, 1.4f);
        return true;
    }

    /** Both halves of a double chest, otherwise just the one block. */
    private static BlockPos[] halves(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof ChestBlock && state.m_61143_(ChestBlock.f_51479_) != ChestType.SINGLE) {
            return new BlockPos[]{pos, pos.m_121945_(ChestBlock.m_51584_(state))};
        }
        return new BlockPos[]{pos};
    }

    /**
     * Every five ticks each auto container gets swept. The proceeds are
     * credited right away and announced per owner once a minute so a busy
     * container can't flood the action bar. Containers whose chunk isn't
     * loaded are skipped.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        // Only the end phase on the server side does any work; client levels are ignored.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        // Sweeps run on game times divisible by 5; sparkles below run on multiples of 40, so every
        // eighth sweep shows particles.
        if (level.m_46467_() % 5 != 0) return;
        Data data = Data.get(level);
        if (data.owners.isEmpty()) return;
        MinecraftServer server = level.m_7654_();
        if (!ServerEcoState.isEnabled(server)) return;
        boolean sparkle = level.m_46467_() % 40 == 0;
        // The explicit iterator allows removing stale entries while walking the map.
        Iterator<Map.Entry<Long, UUID>> it = data.owners.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Long, UUID> e = it.next();
            BlockPos pos = BlockPos.m_122022_(e.getKey());
            // Entries in unloaded chunks are kept and retried on later sweeps.
            if (!level.m_46749_(pos)) continue;
            if (!(level.m_7702_(pos) instanceof Container container)) {
                // No container there any more: forget the owner.
                it.remove();
                data.m_77762_();
                continue;
            }
            // Example: a sellable stack priced 150 cents and another at 250 give earned = 400, one
            // balance credit and one merge into the pending tally.
            long earned = 0;
            for (int i = 0; i < container.m_6643_(); i++) {
                ItemStack s = container.m_8020_(i);
                if (s.m_41619_()) continue;
                ItemPrices.StackPrice price = ItemPrices.stackPrice(server, s);
                // Stacks with any other verdict stay in their slot untouched.
                if (price.verdict() != ItemPrices.Verdict.SELLABLE) continue;
                earned += price.cents();
                // The whole stack is removed, matching a price computed for the full stack.
                container.m_6836_(i, ItemStack.f_41583_);
            }
            // Container, balance and tally are only touched when something sold.
            if (earned > 0) {
                container.m_6596_();
                EcoBalances.add(server, e.getValue(), earned);
                UNREPORTED.merge(e.getValue(), earned, Long::sum);
            }
            if (sparkle) {
                level.m_8767_(ParticleTypes.f_175828_,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 1.05, pos.m_123343_() + 0.5,
                        2, 0.3, 0.05, 0.3, 0.0);
            }
        }
        // Announcements wait until the level game time is a multiple of 1200, one minute at 20
        // ticks per second.
        if (level.m_46467_() % 1200 != 0 || UNREPORTED.isEmpty()) return;
        Iterator<Map.Entry<UUID, Long>> unreportedIt = UNREPORTED.entrySet().iterator();
        while (unreportedIt.hasNext()) {
            Map.Entry<UUID, Long> e = unreportedIt.next();
            ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
            // An offline owner's sum keeps growing and is announced at a later minute when they
            // are online.
            if (p == null) continue; // offline: the sum stays pending
            p.m_5661_(Component
                    .m_237113_("+" + Money.format(e.getValue()) + " auto-sold")
                    .m_130940_(ChatFormatting.GREEN), true);
            unreportedIt.remove();
        }
    }

    /**
     * Per-level store of auto-sell owners; each level gets its own instance under the same name.
     */
    public static final class Data extends SavedData {
        private static final String NAME = "goldswands_auto_sell";

        final Map<Long, UUID> owners = new HashMap<>();

        static Data get(ServerLevel level) {
            // Loads the stored data if present, otherwise creates an empty one.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        static Data load(CompoundTag tag) {
            Data data = new Data();
            // Reads the list of compound tags (NBT type 10), each holding a packed position and an
            // owner UUID.
            for (Tag t : tag.m_128437_("Containers", 10)) {
                CompoundTag c = (CompoundTag) t;
                data.owners.put(c.m_128454_("Pos"), c.m_128342_("Owner"));
            }
            return data;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            ListTag list = new ListTag();
            owners.forEach((pos, owner) -> {
                CompoundTag c = new CompoundTag();
                c.m_128356_("Pos", pos);
                c.m_128362_("Owner", owner);
                list.add(c);
            });
            tag.m_128365_("Containers", list);
            return tag;
        }
    }
}
