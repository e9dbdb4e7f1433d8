package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.DracosisBossState;
import com.allenia.goldswands.entity.DracosisSummonScheduler;
import com.allenia.goldswands.sound.ModSounds;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.Nullable;

/**
 * A right-click horn: plays the horn sound, emits a game event and goes on cooldown like a
 * vanilla horn.
 *
 * <p>Inside the Dracosian Forest biome, while no Dracosis fight is active or pending, blowing it
 * schedules the boss summon and consumes one horn.</p>
 */
public class HornOfSummonsItem extends Item {
    private static final int COOLDOWN_TICKS = 140;
    private static final float RANGE_BLOCKS = 256.0F;
    private static final String DRACOSIAN_FOREST_BIOME = "goldswands:dracosian_forest";

    public HornOfSummonsItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.TOOT_HORN;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return COOLDOWN_TICKS;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("tooltip.item.goldswands.horn_of_summons").m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        player.m_6672_(hand);
        level.m_6269_(player, player, ModSounds.HORN_OF_SUMMONS.get(), SoundSource.RECORDS, 16.0F, 1.0F);
        level.m_214171_(GameEvent.f_223696_, player.m_20182_(), GameEvent.Context.m_223717_(player));
        player.m_36335_().m_41524_(this, COOLDOWN_TICKS);
        player.m_36246_(Stats.f_12982_.m_12902_(this));

        if (!level.m_5776_() && player instanceof ServerPlayer serverPlayer) {
            // The summon only happens inside the Dracosian Forest and while no Dracosis fight is
            // active or pending; otherwise the horn is just blown.
            boolean inDracosianForest = level.m_204166_(serverPlayer.m_20183_())
                    .m_203543_()
                    .map(k -> k.m_135782_().toString().equals(DRACOSIAN_FOREST_BIOME))
                    .orElse(false);
            if (!inDracosianForest || DracosisBossState.isActive() || DracosisSummonScheduler.hasPending()) {
                return InteractionResultHolder.m_19096_(stack);
            }

            DracosisSummonScheduler.schedule(serverPlayer);
            // Consumed only once the gate above is passed.
            stack.m_41774_(1);
        }

        return InteractionResultHolder.m_19096_(stack);
    }
}
