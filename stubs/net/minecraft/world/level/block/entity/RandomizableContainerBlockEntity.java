// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container block entity with an optional loot table id and seed (kept and saved; the table is not rolled here).
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Gives subclasses slot access over the list they supply, and reads or writes a loot table id and
 * seed in place of the items. Unlike the game, no access here rolls the table into the slots.
 */
public abstract class RandomizableContainerBlockEntity extends BaseContainerBlockEntity {
    @Nullable protected ResourceLocation lootTable;
    protected long lootTableSeed;

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) { super(type, pos, state); }

    protected abstract NonNullList<ItemStack> m_7086_();
    protected abstract void m_6520_(NonNullList<ItemStack> items);

    public static void m_222766_(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation table) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity be) be.m_59626_(table, random.m_188505_());
    }
    public static void setLootTable(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation table) { m_222766_(level, random, pos, table); }
    public void m_59626_(ResourceLocation table, long seed) { this.lootTable = table; this.lootTableSeed = seed; }
    public void setLootTable(ResourceLocation table, long seed) { m_59626_(table, seed); }
    public @Nullable ResourceLocation getLootTable() { return lootTable; }
    protected boolean m_59631_(CompoundTag tag) {
        if (!tag.m_128425_("LootTable", 8)) return false;
        lootTable = new ResourceLocation(tag.m_128461_("LootTable"));
        lootTableSeed = tag.m_128454_("LootTableSeed");
        return true;
    }
    protected boolean m_59634_(CompoundTag tag) {
        if (lootTable == null) return false;
        tag.m_128359_("LootTable", lootTable.toString());
        if (lootTableSeed != 0L) tag.m_128356_("LootTableSeed", lootTableSeed);
        return true;
    }

    @Override public boolean m_7983_() { for (ItemStack s : m_7086_()) if (!s.m_41619_()) return false; return true; }
    @Override public ItemStack m_8020_(int slot) { return m_7086_().get(slot); }
    @Override public ItemStack m_7407_(int slot, int count) { ItemStack s = ContainerHelper.m_18969_(m_7086_(), slot, count); if (!s.m_41619_()) m_6596_(); return s; }
    @Override public ItemStack m_8016_(int slot) { return ContainerHelper.m_18966_(m_7086_(), slot); }
    @Override public void m_6836_(int slot, ItemStack stack) { m_7086_().set(slot, stack); if (stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_()); m_6596_(); }
    @Override public void m_6211_() { m_7086_().clear(); }
}
