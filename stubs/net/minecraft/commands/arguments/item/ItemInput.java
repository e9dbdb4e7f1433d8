// Stand-in for Minecraft's ItemInput: the item an item argument named and the NBT written after it; makes stacks of them.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.Dynamic2CommandExceptionType;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemInput {
    private static final Dynamic2CommandExceptionType ERROR_STACK_TOO_BIG =
            new Dynamic2CommandExceptionType((item, max) -> new LiteralMessage("Can't give more than " + max + " of " + item));
    private final Item item;
    @Nullable private final CompoundTag tag;

    public ItemInput(Item item) { this(item, null); }
    public ItemInput(Item item, @Nullable CompoundTag tag) { this.item = item; this.tag = tag; }

    public Item getItem() { return item; }

    /** A stack of the item with a copy of the NBT; more than the item's stack size fails unless allowed. */
    public ItemStack m_120980_(int count, boolean allowOversize) throws CommandSyntaxException {
        ItemStack stack = new ItemStack(item, count);
        if (tag != null) stack.m_41751_(tag.m_6426_());
        if (allowOversize || count <= stack.m_41741_()) return stack;
        throw ERROR_STACK_TOO_BIG.create(ForgeRegistries.ITEMS.getKey(item), stack.m_41741_());
    }
}
