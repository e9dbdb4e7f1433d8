// Stand-in for Minecraft's BlockEntity: position, state, level, type and Forge persistent data and capabilities, saved to and loaded from NBT; no network sync.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.CapabilityProvider;

public abstract class BlockEntity extends CapabilityProvider<BlockEntity> {
    private final BlockEntityType<?> type;
    @Nullable protected Level f_58857_;
    protected final BlockPos f_58858_;
    protected boolean f_58859_;
    private BlockState blockState;
    private CompoundTag persistentData;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(BlockEntity.class);
        this.type = type;
        this.f_58858_ = pos.m_7949_();
        this.blockState = state;
    }

    public BlockEntityType<?> m_58903_() { return type; }
    public BlockEntityType<?> getType() { return m_58903_(); }
    public @Nullable Level m_58904_() { return f_58857_; }
    public @Nullable Level getLevel() { return m_58904_(); }
    public void m_142339_(Level level) { this.f_58857_ = level; }
    public BlockPos m_58899_() { return f_58858_; }
    public BlockPos getBlockPos() { return m_58899_(); }
    public BlockState m_58900_() { return blockState; }
    public BlockState getBlockState() { return m_58900_(); }
    public void m_155250_(BlockState state) { this.blockState = state; }
    /**
     * This does nothing in the stub; Minecraft marks the chunk unsaved and updates nearby
     * comparators.
     */
    public void m_6596_() {}
    public void setChanged() { m_6596_(); }
    public boolean m_58901_() { return f_58859_; }
    public boolean isRemoved() { return m_58901_(); }
    public void m_7651_() { f_58859_ = true; invalidateCaps(); }
    public void setRemoved() { m_7651_(); }
    public void m_6339_() { f_58859_ = false; reviveCaps(); }
    public void onLoad() {}
    public void onChunkUnloaded() {}
    public CompoundTag getPersistentData() { if (persistentData == null) persistentData = new CompoundTag(); return persistentData; }

    // ---- NBT
    public void m_142466_(CompoundTag tag) {
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData");
        if (tag.m_128425_("ForgeCaps", 10)) deserializeCaps(tag.m_128469_("ForgeCaps"));
    }
    public void load(CompoundTag tag) { m_142466_(tag); }
    protected void m_183515_(CompoundTag tag) {
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        CompoundTag caps = serializeCaps();
        if (caps != null) tag.m_128365_("ForgeCaps", caps);
    }
    public final CompoundTag m_187480_() { CompoundTag t = new CompoundTag(); m_183515_(t); return t; }
    public final CompoundTag m_187481_() { CompoundTag t = m_187480_(); m_187468_(t); return t; }
    public final CompoundTag m_187482_() { CompoundTag t = m_187480_(); m_187468_(t); t.m_128405_("x", f_58858_.m_123341_()); t.m_128405_("y", f_58858_.m_123342_()); t.m_128405_("z", f_58858_.m_123343_()); return t; }
    public final CompoundTag saveWithoutMetadata() { return m_187480_(); }
    public final CompoundTag saveWithFullMetadata() { return m_187482_(); }
    public final CompoundTag saveWithId() { return m_187481_(); }
    private void m_187468_(CompoundTag t) {
        ResourceLocation id = BlockEntityType.m_58954_(type);
        if (id != null) t.m_128359_("id", id.toString());
    }
    public CompoundTag m_5995_() { return new CompoundTag(); }
    public CompoundTag getUpdateTag() { return m_5995_(); }
    public @Nullable Packet<ClientGamePacketListener> m_58483_() { return null; }
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }
    /**
     * Here a malformed id or a load that throws passes its exception to the caller. Minecraft
     * parses the id leniently and logs such failures, returning null.
     */
    public static @Nullable BlockEntity m_155241_(BlockPos pos, BlockState state, CompoundTag tag) {
        BlockEntityType<?> type = BlockEntityType.byId(new ResourceLocation(tag.m_128461_("id")));
        if (type == null) return null;
        BlockEntity be = type.m_155264_(pos, state);
        if (be != null) be.m_142466_(tag);
        return be;
    }
}
