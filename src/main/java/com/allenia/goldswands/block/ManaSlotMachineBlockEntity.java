package com.allenia.goldswands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Mana Slot Machine's reels: the game tick the current roll started at and the three faces it
 * will land on. Reel i stops {@link #REEL_STOP_TICKS}[i] ticks after the start; the client's
 * renderer spins a reel until then and shows its result afterwards.
 */
public class ManaSlotMachineBlockEntity extends BlockEntity {

    /** Ticks after the roll start at which reels 0, 1 and 2 stop; the last stop is the payout. */
    public static final int[] REEL_STOP_TICKS = {25, 40, 60};

    /** -1 until the first roll. */
    private long rollStartTick = -1;
    private final ItemStack[] results = {ItemStack.f_41583_, ItemStack.f_41583_, ItemStack.f_41583_};

    public ManaSlotMachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MANA_SLOT_MACHINE.get(), pos, state);
    }

    public long getRollStartTick() { return rollStartTick; }

    public boolean isReelStopped(int reel, long now) {
        return rollStartTick >= 0 && now - rollStartTick >= REEL_STOP_TICKS[reel];
    }

    /** True while the last reel is still turning. */
    public boolean isRolling(long now) {
        return rollStartTick >= 0 && !isReelStopped(2, now);
    }

    public ItemStack getResult(int reel) { return results[reel]; }

    /** Starts a roll at {@code now} that lands on the given faces, and sends it to clients. */
    public void startRoll(long now, ItemStack a, ItemStack b, ItemStack c) {
        rollStartTick = now;
        results[0] = a;
        results[1] = b;
        results[2] = c;
        m_6596_();
        if (f_58857_ != null) f_58857_.m_7260_(f_58858_, m_58900_(), m_58900_(), 3);
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128356_("RollStart", rollStartTick);
        ListTag reels = new ListTag();
        for (ItemStack face : results) reels.add(face.m_41739_(new CompoundTag()));
        tag.m_128365_("Reels", reels);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        rollStartTick = tag.m_128441_("RollStart") ? tag.m_128454_("RollStart") : -1;
        ListTag reels = tag.m_128437_("Reels", 10);
        for (int i = 0; i < 3; i++) {
            results[i] = i < reels.size() ? ItemStack.m_41712_(reels.m_128728_(i)) : ItemStack.f_41583_;
        }
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = new CompoundTag();
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }
}
