// Stand-in for Minecraft's EnchantedBookItem: a book whose enchantments live in its "StoredEnchantments" tag.
package net.minecraft.world.item;

import java.util.List;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraft.world.level.Level;

public class EnchantedBookItem extends Item {
    public static final String f_150830_ = "StoredEnchantments";

    public EnchantedBookItem(Properties props) { super(props); }

    @Override public boolean isFoil(ItemStack stack) { return true; }
    @Override public boolean isEnchantable(ItemStack stack) { return false; }
    @Override public void appendHoverText(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) { ItemStack.m_41709_(tooltip, m_41163_(stack)); }

    public static ListTag m_41163_(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        return tag != null ? tag.m_128437_(f_150830_, Tag.TAG_COMPOUND) : new ListTag();
    }

    /** Adds the enchantment, or raises the level already stored for it. */
    public static void m_41153_(ItemStack stack, EnchantmentInstance inst) {
        ListTag list = m_41163_(stack);
        ResourceLocation id = EnchantmentHelper.m_182432_(inst.f_44947_);
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            CompoundTag e = list.m_128728_(i);
            if (id.equals(EnchantmentHelper.m_182446_(e))) {
                if (EnchantmentHelper.m_182438_(e) < inst.f_44948_) EnchantmentHelper.m_182440_(e, inst.f_44948_);
                found = true;
                break;
            }
        }
        if (!found) list.add(EnchantmentHelper.m_182443_(id, inst.f_44948_));
        stack.m_41784_().m_128365_(f_150830_, list);
    }

    public static ItemStack m_41161_(EnchantmentInstance inst) {
        ItemStack book = new ItemStack(Items.f_42690_);
        m_41153_(book, inst);
        return book;
    }
}
