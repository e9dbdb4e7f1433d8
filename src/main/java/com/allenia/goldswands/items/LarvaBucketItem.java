/*
 * Turns a filled bucket into a placed larva. When used on a block on the server, it creates a
 * BaabeeLarvaEntity and sets it up in one of two ways: it loads saved data from the stack's
 * LarvaData compound, or it runs fresh bucket-type spawn setup. It then positions the larva,
 * copies the stack's custom name, adds it to the world and plays a sound. Outside creative, the
 * held stack is then swapped for the item that is also set as its crafting remainder. The tooltip
 * adds one gray line keyed off the item's description id.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.BaabeeLarvaEntity;
import com.allenia.goldswands.entity.ModEntities;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Bucket of baabee larvae. Spawns a {@link BaabeeLarvaEntity} at the placed
 * location, restoring saved NBT if the bucket carries any.
 */
public class LarvaBucketItem extends Item {
    public static final String ENTITY_TAG = "LarvaData";

    public LarvaBucketItem(Properties props) {
        // Caps the stack size at one, and sets as remainder the same item that is handed back
        // after placing.
        super(props.m_41487_(1).m_41495_(Items.f_42446_));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // The client side returns success without spawning anything; only the server creates the
        // entity.
        if (!(ctx.m_43725_() instanceof ServerLevel level)) return InteractionResult.SUCCESS;
        // The larva goes into the block next to the clicked one, on the face that was hit, not
        // into the clicked block itself.
        BlockPos placePos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        BaabeeLarvaEntity larva = ModEntities.BAABEE_LARVA.get().m_20615_(level);
        if (larva == null) return InteractionResult.FAIL;

        // Restore saved state if the bucket carries any
        CompoundTag saved = ctx.m_43722_().m_41783_() != null
                ? ctx.m_43722_().m_41783_().m_128469_(ENTITY_TAG)
                : new CompoundTag();
        // A stack with no tag, or with a tag lacking LarvaData, yields an empty compound, so the
        // larva gets fresh spawn setup instead of loaded data.
        if (!saved.m_128456_()) {
            larva.m_20258_(saved);
        } else {
            larva.m_6518_(level, level.m_6436_(placePos),
                    MobSpawnType.BUCKET, null, null);
        }
        // Centres the larva on the block in x and z (block 10,64,-3 gives 10.5,64,-2.5) and uses
        // the context's rotation. This runs after loading, so any saved position is replaced.
        larva.m_7678_(placePos.m_123341_() + 0.5, placePos.m_123342_(), placePos.m_123343_() + 0.5,
                ctx.m_7074_(), 0f);
        larva.m_21530_();
        // Keep custom name from the bucket item if set
        if (ctx.m_43722_().m_41788_()) {
            larva.m_6593_(ctx.m_43722_().m_41786_());
        }
        level.m_7967_(larva);
        level.m_5594_(null, placePos, SoundEvents.f_11779_,
                SoundSource.NEUTRAL, 1.0f, 1.2f);

        Player player = ctx.m_43723_();
        // Creative players keep the filled bucket; everyone else gets a fresh empty item in the
        // hand they used.
        if (player != null && !player.m_150110_().f_35937_) {
            player.m_21008_(ctx.m_43724_(), new ItemStack(Items.f_42446_));
        }
        return InteractionResult.CONSUME;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(this.m_5524_() + ".description")
                .m_130940_(ChatFormatting.GRAY));
    }
}
