/*
 * An item that keeps 27 stacks in its own NBT and opens a menu over them when used. On the server,
 * use opens WanderersPackMenu through Forge's NetworkHooks and writes the pack's inventory slot
 * into the opening buffer for the client. The menu reads and writes the contents through load and
 * save. fits and the overridden container check keep packs out of packs.
 */
package com.allenia.goldswands.items;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/** A portable 27-slot container. Right-click opens it through {@link WanderersPackMenu}; the
 *  contents are stored in the pack's NBT. Packs can't be put inside packs. */
public class WanderersPackItem extends Item {
    public static final int SIZE = 27;
    private static final String TAG_ITEMS = "PackItems";

    public WanderersPackItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack pack = player.m_21120_(hand);
        if (player instanceof ServerPlayer sp) {
            // The inventory slot holding this pack (40 = offhand), passed to the menu and the client.
            int locked = hand == InteractionHand.MAIN_HAND ? player.m_150109_().f_35977_ : 40;
            // The hand and slot go to the menu so it can find this pack; the same slot is the only
            // extra data written for the client.
            NetworkHooks.openScreen(sp,
                    new SimpleMenuProvider(
                            (id, inv, p) -> new WanderersPackMenu(id, inv, hand, locked), pack.m_41786_()),
                    buf -> buf.m_130130_(locked));
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11678_, SoundSource.PLAYERS, 0.8F, 1.1F);
        }
        return InteractionResultHolder.m_19092_(pack, level.m_5776_());
    }

    public static NonNullList<ItemStack> load(ItemStack pack) {
        // The list always has 27 entries, pre-filled with empty stacks, so a pack with no tag or
        // no PackItems compound loads as empty.
        NonNullList<ItemStack> items = NonNullList.m_122780_(SIZE, ItemStack.f_41583_);
        CompoundTag tag = pack.m_41783_();
        // 10 = compound tag type
        if (tag != null && tag.m_128425_(TAG_ITEMS, 10)) {
            ContainerHelper.m_18980_(tag.m_128469_(TAG_ITEMS), items);
        }
        return items;
    }

    public static void save(ItemStack pack, NonNullList<ItemStack> items) {
        // The PackItems compound is rebuilt from a fresh CompoundTag on every save and replaces
        // the old one.
        pack.m_41784_().m_128365_(TAG_ITEMS, ContainerHelper.m_18976_(new CompoundTag(), items, true));
    }

    /** Packs, and items that can't go inside container items, don't fit in a pack. */
    public static boolean fits(ItemStack stack) {
        // Both conditions are needed: the first rejects packs directly, and the second also
        // rejects other items that refuse to go into container items.
        return !(stack.m_41720_() instanceof WanderersPackItem) && stack.m_41720_().m_142095_();
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The same gray translated line is shown whatever the pack holds.
        tooltip.add(Component.m_237115_("item.goldswands.wanderers_pack.desc")
                .m_130940_(ChatFormatting.GRAY));
    }

    /** A pack can't be stored inside container items. */
    @Override
    public boolean m_142095_() {
        return false;
    }
}
