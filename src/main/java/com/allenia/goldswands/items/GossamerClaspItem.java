/*
 * Makes the clasp a consumable that tries, once per use, to add a permanent amulet slot through
 * Curios. unlocked looks for the fixed modifier ID on the amulet slot, and the use handler checks
 * it first so an unlocked player cannot spend another clasp. A winning roll adds the modifier
 * under that same ID, so later checks find it.
 */
package com.allenia.goldswands.items;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/**
 * One-time unlock for the Curios amulet slot. Using the clasp consumes it
 * and has a small chance to add +1 amulet slot permanently.
 */
public class GossamerClaspItem extends Item {
    /** ID of the permanent amulet slot modifier. */
    private static final UUID MODIFIER =
        UUID.fromString("7c1f3a52-3d9e-4b1a-9f3e-2a6d5b8c4e11");
    /**
     * Slot identifier the modifier is read from and added to; unlocked and the use handler must
     * agree on it.
     */
    private static final String SLOT = "goldswands_amulet";
    private static final float UNLOCK_CHANCE = 0.05f;

    public GossamerClaspItem() {
        super(new Properties().m_41487_(16).m_41497_(Rarity.EPIC));
    }

    /**
     * Returns false when the player has no Curios inventory.
     */
    public static boolean unlocked(Player player) {
        return CuriosApi.getCuriosInventory(player)
            .map((ICuriosItemHandler handler) -> handler.getModifiers().get(SLOT).stream()
                .anyMatch(m -> MODIFIER.equals(m.m_22209_())))
            .orElse(false);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The client only reports success; the roll and the slot change happen on the server.
        if (level.m_5776_()) {
            return InteractionResultHolder.m_19090_(stack);
        }

        // An already unlocked player keeps the clasp, because the use fails before anything is
        // consumed.
        if (unlocked(player)) {
            player.m_5661_(Component.m_237115_("item.goldswands.gossamer_clasp.already")
                .m_130940_(ChatFormatting.GRAY), true);
            return InteractionResultHolder.m_19100_(stack);
        }

        // Creative players with instant build are not charged the clasp.
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }

        // The roll fails when the random float is 0.05 or more, so 95% of uses only consume the
        // clasp.
        if (level.f_46441_.m_188501_() >= UNLOCK_CHANCE) {
            player.m_5661_(Component.m_237115_("item.goldswands.gossamer_clasp.failed")
                .m_130940_(ChatFormatting.GRAY), true);
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144050_, SoundSource.PLAYERS, 1.0f, 0.8f);
            return InteractionResultHolder.m_19096_(stack);
        }

        // Without a Curios inventory nothing is added and the use ends here, with the clasp
        // already spent.
        boolean done = CuriosApi.getCuriosInventory(player).map((ICuriosItemHandler handler) -> {
            // Adds 1 to the slot count under the fixed ID, so unlocked finds it afterwards.
            handler.addPermanentSlotModifier(SLOT, MODIFIER, "Gossamer Clasp", 1.0,
                AttributeModifier.Operation.ADDITION);
            return true;
        }).orElse(false);
        if (!done) return InteractionResultHolder.m_19096_(stack);

        player.m_5661_(Component.m_237115_("item.goldswands.gossamer_clasp.unlocked")
            .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
            SoundSource.PLAYERS, 1.0f, 1.2f);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.gossamer_clasp.desc")
            .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
