/*
 * Runs the arcane anvil's combining screen on top of the library's item-combiner menu. Two input
 * slots feed ArcaneAnvilCombining.tryCombine, and its output fills the result slot. The result may
 * be taken only while the player can pay the combination's mana cost. Taking it awards
 * advancements by the kind of item taken, charges the mana, replaces the inputs with the
 * remainders the combination reports and plays two sounds at the block. Nothing is cached: each
 * step recomputes the combination from the current input slots, so each step sees the same pair
 * until the inputs are replaced. openMenu is the server-side entry point, and the block position
 * it writes lets the client-side constructor rebuild the same level access.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.ManaIngrainedShieldItem;
import com.allenia.goldswands.items.ManaPotionItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.StructureLocatorItem;
import com.allenia.goldswands.items.SummonWandItem;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.ItemCombinerMenu;
import net.minecraft.world.inventory.ItemCombinerMenuSlotDefinition;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.network.NetworkHooks;

/**
 * The arcane anvil GUI: two input slots and a result slot. The output and its
 * mana cost come from {@link ArcaneAnvilCombining}; there is no XP cost.
 */
public class ArcaneAnvilMenu extends ItemCombinerMenu {
    /**
     * Screen pixel positions of the three slots; all share SLOT_Y, so they sit in one row.
     */
    private static final int INPUT_SLOT_X = 27;
    private static final int ADDITIONAL_SLOT_X = 76;
    private static final int RESULT_SLOT_X = 134;
    private static final int SLOT_Y = 47;

    /** Persisted (player NBT) once a runic shield ever carries a rune. */
    private static final String RUNE_APPLIED_TAG = "GoldswandsRuneEverApplied";

    /**
     * Client-side constructor: reads back the block position that openMenu writes into the buffer
     * and builds the level access over the player's own level at that position, so the client menu
     * refers to the same block as the server menu.
     */
    public ArcaneAnvilMenu(int containerId, Inventory playerInventory, FriendlyByteBuf extraData) {
        this(containerId, playerInventory,
                ContainerLevelAccess.m_39289_(playerInventory.f_35978_.m_9236_(), extraData.m_130135_()));
    }

    /**
     * Shared constructor; access ties the menu to a level and block position, which the block
     * check and the take sounds rely on.
     */
    public ArcaneAnvilMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super(ModMenuTypes.ARCANE_ANVIL.get(), containerId, playerInventory, access);
    }

    @Override
    protected ItemCombinerMenuSlotDefinition m_266183_() {
        // Both input predicates return true, so any stack may go in either slot and only
        // ArcaneAnvilCombining decides whether the pair combines; slot 2 is the output slot.
        return ItemCombinerMenuSlotDefinition.m_266303_()
                .m_266197_(0, INPUT_SLOT_X, SLOT_Y, s -> true)
                .m_266197_(1, ADDITIONAL_SLOT_X, SLOT_Y, s -> true)
                .m_266198_(2, RESULT_SLOT_X, SLOT_Y)
                .m_266441_();
    }

    @Override
    protected boolean m_8039_(BlockState state) {
        // Only arcane anvil block states pass this check; any other block at the access position
        // is rejected.
        return state.m_60713_(ModBlocks.ARCANE_ANVIL.get());
    }

    @Override
    public void m_6640_() {
        // Recomputes the output from both inputs on every call; a pair that does not combine (null
        // result) puts an empty stack in the result slot, so stale output never stays after an
        // input changes.
        ItemStack left = this.f_39769_.m_8020_(0);
        ItemStack right = this.f_39769_.m_8020_(1);
        ArcaneAnvilCombining.Result result = ArcaneAnvilCombining.tryCombine(left, right);
        this.f_39768_.m_6836_(0, result == null ? ItemStack.f_41583_ : result.output());
        this.m_38946_();
    }

    @Override
    protected boolean m_6560_(Player player, boolean hasStack) {
        // An empty result slot means there is nothing to take. Otherwise the combination is
        // recomputed, and the take is allowed only if it still exists and ManaEvents.hasMana
        // accepts its cost.
        if (!hasStack) return false;
        ArcaneAnvilCombining.Result result = ArcaneAnvilCombining.tryCombine(this.f_39769_.m_8020_(0), this.f_39769_.m_8020_(1));
        return result != null && ManaEvents.hasMana(player, result.manaCost());
    }

    @Override
    protected void m_142365_(Player player, ItemStack carried) {
        // The advancement checks below need the item's kind, so an empty carried stack is swapped
        // for the freshly computed output whenever the inputs still combine.
        if (carried.m_41619_()) {
            // An empty taken stack: judge the advancements by the recomputed output instead.
            ArcaneAnvilCombining.Result combined = ArcaneAnvilCombining.tryCombine(
                    this.f_39769_.m_8020_(0), this.f_39769_.m_8020_(1));
            if (combined != null) carried = combined.output();
        }
        // Advancements for the taken item.
        if (!carried.m_41619_() && carried.m_41720_() != ModItems.RUNE_CHISEL.get()
                && !(carried.m_41720_() instanceof ManaIngrainedShieldItem)
                && !(carried.m_41720_() instanceof StructureLocatorItem)
                && !ArcaneAnvilCombining.isMaterialRecipeOutput(carried.m_41720_())
                && !(carried.m_41720_() instanceof SummonWandItem)
                && !(carried.m_41720_() instanceof ManaPotionItem)
                && carried.m_41720_() != Items.f_42454_) {
            // Awarded for any non-empty taken item outside the excluded kinds: rune chisel,
            // shields, structure locators, material recipe outputs, summon wands, mana potions and
            // the one excluded vanilla item.
            com.allenia.goldswands.advancement.ModAdvancements.award(player, "two_become_one", "combined");
        }
        // A structure locator awards organized_gps instead of two_become_one.
        if (carried.m_41720_() instanceof StructureLocatorItem) {
            com.allenia.goldswands.advancement.ModAdvancements.award(player, "organized_gps", "combined");
        }
        // Example: taking a runed shield sets the flag; later taking a shield with no rune awards
        // second_guessing. A rune-free shield taken before any runed one awards nothing.
        if (carried.m_41720_() instanceof ManaIngrainedShieldItem) {
            // A shield taken without a rune after one was ever applied awards second_guessing.
            boolean hasRune = com.allenia.goldswands.items.ManaIngrainedShieldItem.getAppliedRune(carried) != null;
            // The sub-compound is written back after the flag is set, so the flag is stored in the
            // player data even if the sub-compound had to be created here.
            net.minecraft.nbt.CompoundTag ppd = player.getPersistentData()
                    .m_128469_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG);
            if (hasRune) {
                ppd.m_128379_(RUNE_APPLIED_TAG, true);
                player.getPersistentData().m_128365_(net.minecraft.world.entity.player.Player.PERSISTED_NBT_TAG, ppd);
            } else if (ppd.m_128471_(RUNE_APPLIED_TAG)) {
                com.allenia.goldswands.advancement.ModAdvancements.award(player, "second_guessing", "on_and_off");
            }
        }
        // Charge the mana, leave the remainders in the input slots and play the sounds.
        ArcaneAnvilCombining.Result result = ArcaneAnvilCombining.tryCombine(this.f_39769_.m_8020_(0), this.f_39769_.m_8020_(1));
        // The inputs have not been replaced yet, so this sees the same pair that produced the
        // taken item; a null result charges nothing and leaves both inputs untouched.
        if (result == null) return;
        // Mana is charged here, at take time; the take check above only tested for it.
        ManaEvents.useMana(player, result.manaCost());
        // A null remainder means that input is used up, so its slot becomes empty; otherwise the
        // remainder reported by the combination goes back into the slot.
        this.f_39769_.m_6836_(0, result.remainingFirstInput() != null ? result.remainingFirstInput() : ItemStack.f_41583_);
        this.f_39769_.m_6836_(1, result.remainingSecondInput() != null ? result.remainingSecondInput() : ItemStack.f_41583_);
        // The lambda receives the access's level and position; both sounds play at volume 6, the
        // second at a lower pitch of 0.8.
        this.f_39770_.m_39292_((level, pos) -> {
            level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 6.0F, 1.0F);
            level.m_5594_(null, pos, SoundEvents.f_276532_, SoundSource.BLOCKS, 6.0F, 0.8F);
        });
    }

    /**
     * Does nothing for a non-server player. The provider builds the server-side menu over the same
     * position, and the buffer consumer writes pos for the client constructor to read back.
     */
    public static void openMenu(Player player, BlockPos pos) {
        if (player instanceof ServerPlayer serverPlayer) {
            NetworkHooks.openScreen(serverPlayer,
                    new SimpleMenuProvider(
                            (containerId, inv, p) -> new ArcaneAnvilMenu(containerId, inv, ContainerLevelAccess.m_39289_(player.m_9236_(), pos)),
                            Component.m_237115_("container.goldswands.arcane_anvil")),
                    (Consumer<FriendlyByteBuf>) buf -> buf.m_130064_(pos));
        }
    }
}
