/*
 * Fires a StickyGlobEntity in the player's facing direction on use, spending one ammo item from
 * the first inventory slot that holds it unless the player is in creative. Both sides run the ammo
 * check and set the cooldown, but only the server removes ammo, spawns the glob and plays the
 * firing sound.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.StickyGlobEntity;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * Right-click shoots a {@link StickyGlobEntity}. 10-tick cooldown. Consumes a
 * string per shot in survival; free in creative.
 */
public class LarvaLauncherItem extends Item {
    private static final int COOLDOWN_TICKS = 10;
    private static final float SPEED = 1.5f;

    public LarvaLauncherItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        boolean creative = player.m_150110_().f_35937_;

        // Creative skips the inventory scan entirely; -1 doubles as the "no ammo" marker returned
        // by findString.
        int stringSlot = creative ? -1 : findString(player);
        if (!creative && stringSlot < 0) {
            // No ammo — play a soft click and refuse to charge the cooldown
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11797_, SoundSource.PLAYERS, 0.8f, 1.2f);
            // Returning here skips the cooldown below, so a launcher with no ammo can be clicked
            // again at once.
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.m_5776_()) {
            if (!creative) {
                player.m_150109_().m_8020_(stringSlot).m_41774_(1);
            }
            StickyGlobEntity glob = new StickyGlobEntity(level, player);
            // Launches along the player's pitch and yaw at speed SPEED with an inaccuracy of 1.0.
            glob.m_37251_(player, player.m_146909_(), player.m_146908_(), 0f, SPEED, 1.0f);
            level.m_7967_(glob);
            level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_12098_, SoundSource.PLAYERS, 1f, 0.8f);
        }
        // Set outside the server-only block, so client and server both block reuse for
        // COOLDOWN_TICKS (half a second at 20 ticks per second).
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static int findString(Player player) {
        // Scans every slot of the player's inventory container in order. It returns the lowest
        // matching index, so ammo is taken from earlier slots first, or -1 when none is found.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            if (player.m_150109_().m_8020_(i).m_150930_(Items.f_42401_)) return i;
        }
        return -1;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level world, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(this.m_5524_() + ".description")
                .m_130940_(ChatFormatting.GRAY));
    }
}
