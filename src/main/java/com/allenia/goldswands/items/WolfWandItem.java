/*
 * Defines a wand that, when ready and paid for, summons one to five wolves around the player and
 * reports the count in chat. WandCooldown.isReady is checked on every side. The mana check, the
 * m_41622_ call and the spawning run only when level.f_46443_ is false. WandCooldown.recordCast
 * then runs for any use that got past the checks. The tooltip shows the description, the mana cost
 * and the formatted cooldown.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;
import java.util.Random;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Summons 1-5 wolfs near the player.
 */
public class WolfWandItem extends Item {
    /**
     * At 20 ticks per second, 2400 ticks is two minutes between uses.
     */
    private static final int COOLDOWN_TICKS = 2400;
    private static final int MANA_COST = 20;
    /**
     * Each entry is one independent roll made after the guaranteed first wolf. All four extras
     * appear together with chance 0.6 × 0.35 × 0.2 × 0.08 = 0.00336, and the expected count is 1 +
     * 1.23 = 2.23.
     */
    private static final double[] EXTRA_WOLF_CHANCES = new double[]{0.60D, 0.35D, 0.20D, 0.08D};

    public WolfWandItem() {
        super(new Properties().m_41487_(1).m_41503_(150));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        long gameTime = level.m_46467_();
        if (!WandCooldown.isReady(stack, player, gameTime, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        if (!level.f_46443_) {
            // When mana is short, the method returns fail before recordCast, so the refused use
            // starts no cooldown.
            if (!ManaEvents.hasMana(player, MANA_COST)) {
                player.m_213846_(Component.m_237113_("§cNot enough mana!"));
                return InteractionResultHolder.m_19100_(stack);
            }
            ManaEvents.useMana(player, MANA_COST);
            
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
            ServerLevel serverLevel = (ServerLevel) level;
            // A new java.util.Random for each use supplies the extra-wolf rolls, the spawn offsets
            // and the facing.
            Random random = new Random();

            int wolfCount = 0;
            
            spawnWolf(player, serverLevel, random);
            wolfCount++;

            for (double chance : EXTRA_WOLF_CHANCES) {
                if (random.nextDouble() < chance) {
                    spawnWolf(player, serverLevel, random);
                    wolfCount++;
                }
            }

            // The "s" suffix is left off only when wolfCount is 1.
            player.m_213846_(Component.m_237113_("§6Summoned " + wolfCount + " wolf" + (wolfCount == 1 ? "" : "s") + "!"));
        }

        // Reached on every side once isReady has passed; on the server, only after mana has been
        // spent.
        WandCooldown.recordCast(stack, player, gameTime);
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static void spawnWolf(Player player, ServerLevel level, Random random) {
        Vec3 pos = player.m_20182_();

        // Each offset is (r − 0.5) × 4, which lies in [−2, 2); for r = 0.9 the wolf is placed 1.6
        // blocks along X from the player, at the player's own Y.
        double offsetX = (random.nextDouble() - 0.5) * 4.0D;
        double offsetZ = (random.nextDouble() - 0.5) * 4.0D;

        Wolf wolf = EntityType.f_20499_.m_20615_(level);
        // A null result from m_20615_ ends the method before anything is positioned, added or
        // played.
        if (wolf == null) return;

        wolf.m_7678_(pos.f_82479_ + offsetX, pos.f_82480_, pos.f_82481_ + offsetZ,
                random.nextFloat() * 360.0F, 0.0F);
        
        wolf.m_21828_(player);
        wolf.m_21530_();

        level.m_7967_(wolf);
        
        // The sound plays at the wolf's own position, after the wolf has been passed to m_7967_.
        level.m_6263_(null, wolf.m_20185_(), wolf.m_20186_(), wolf.m_20189_(),
                SoundEvents.f_12617_, SoundSource.PLAYERS, 1.0F, 1.0F);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The cost line receives MANA_COST as its argument and the cooldown line receives the
        // TooltipUtil string, each with its own colour; level is never read.
        tooltip.add(Component.m_237115_("item.goldswands.wolf_wand.description").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MANA_COST).m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(COOLDOWN_TICKS))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
