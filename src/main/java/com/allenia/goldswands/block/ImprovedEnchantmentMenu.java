/*
 * Runs a two-slot enchanting menu: slot 0 holds the item, slot 1 holds fuel tagged
 * Tags.Items.ENCHANTING_FUELS, and the player's inventory is appended as slots 2 to 37. Every
 * change to the two input slots goes through m_6199_, which fills the costs, enchantClue and
 * levelClue arrays from a seeded random source. Button 0 then removes one existing enchantment
 * chosen by a cursor. Buttons 1 and 2 re-run the same seeded roll that produced the preview, merge
 * the result into the item, and charge fuel and experience. After each action the seed is
 * refreshed and the preview is recomputed.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.items.ModEnchantments;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.util.random.WeightedRandom;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.item.enchantment.EnchantmentInstance;
import net.minecraftforge.common.Tags;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Button 0 is the remover. Buttons 1 and 2 add enchantments; button 1 draws only from m_6591_
 * enchantments and can fizzle.
 */
public class ImprovedEnchantmentMenu extends AbstractContainerMenu {
    /**
     * Overriding m_6596_ makes every m_6596_ on the two input slots recompute the preview through
     * m_6199_, so callers only need to touch the container.
     */
    private final Container enchantSlots = new SimpleContainer(2) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            ImprovedEnchantmentMenu.this.m_6199_(this);
        }
    };
    private final ContainerLevelAccess access;
    /**
     * Reseeded from enchantmentSeed before every preview and every roll, so an enchant reproduces
     * exactly the list that produced the clue, as long as the seed and the item have not changed.
     */
    private final RandomSource random = RandomSource.m_216327_();
    private final DataSlot enchantmentSeed = DataSlot.m_39401_();
    /**
     * Indexed by button id; 0 means the button is unavailable. Entry 0 always ends up holding the
     * remover cost set by setupRemover.
     */
    public final int[] costs = new int[3];
    /**
     * Holds registry indices from BuiltInRegistries.f_256876_.m_7447_, with -1 meaning no clue;
     * levelClue holds the matching level.
     */
    public final int[] enchantClue = new int[]{-1, -1, -1};
    public final int[] levelClue = new int[]{-1, -1, -1};
    // The first button removes an enchantment instead of adding one.
    public static final int REMOVER = 0;
    /**
     * Advanced once per insertion into slot 0, and taken modulo the enchantment count in
     * removerTarget. The starting -1 becomes 0 on the first insertion.
     */
    private int removeCursor = -1;
    /**
     * Tracks whether slot 0 was filled at the previous m_6199_, so the cursor moves only on the
     * empty-to-filled transition and not on every refresh.
     */
    private boolean hadItem = false;

    /**
     * Chance that slot one picks from enchantments the item does not yet own, when both groups are
     * available.
     */
    private static final float SLOT_ONE_FRESH_BIAS = 0.85F;
    /**
     * Button 1 keeps its roll only when level.f_46441_.m_188501_() falls below this value;
     * anything at or above it fizzles.
     */
    private static final float SLOT_TWO_SUCCESS_CHANCE = 0.25F;

    public ImprovedEnchantmentMenu(int containerId, Inventory playerInventory) {
        // Uses ContainerLevelAccess.f_39287_. All cost and clue computation runs inside
        // access.m_39292_ callbacks, so this menu shows whatever the data slots deliver.
        this(containerId, playerInventory, ContainerLevelAccess.f_39287_);
    }

    public ImprovedEnchantmentMenu(int containerId, Inventory playerInventory, ContainerLevelAccess access) {
        super((MenuType<?>) ModMenuTypes.IMPROVED_ENCHANTING_TABLE.get(), containerId);
        this.access = access;
        // Slot 0 accepts any stack but holds only one item (m_6641_ returns 1).
        this.m_38897_(new Slot(this.enchantSlots, 0, 15, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return true;
            }

            public int m_6641_() {
                return 1;
            }
        });
        this.m_38897_(new Slot(this.enchantSlots, 1, 35, 47) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return stack.m_204117_(Tags.Items.ENCHANTING_FUELS);
            }
        });

        // Rows of the main inventory map to inventory indices 9 to 35, and the hotbar below maps
        // to 0 to 8. This gives menu slots 2 to 37, which m_7648_ depends on.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 9; j++) {
                this.m_38897_(new Slot(playerInventory, j + i * 9 + 9, 8 + j * 18, 84 + i * 18));
            }
        }

        for (int k = 0; k < 9; k++) {
            this.m_38897_(new Slot(playerInventory, k, 8 + k * 18, 142));
        }

        // Registration order fixes the data-slot indices: three costs, the seed, three enchant
        // clues, then three level clues. Both constructors run this code, so any change here
        // applies to both ends alike.
        this.m_38895_(DataSlot.m_39406_(this.costs, 0));
        this.m_38895_(DataSlot.m_39406_(this.costs, 1));
        this.m_38895_(DataSlot.m_39406_(this.costs, 2));
        // The seed starts from the player's m_36322_() value and is replaced again after every
        // enchant attempt.
        this.m_38895_(this.enchantmentSeed).m_6422_(playerInventory.f_35978_.m_36322_());
        this.m_38895_(DataSlot.m_39406_(this.enchantClue, 0));
        this.m_38895_(DataSlot.m_39406_(this.enchantClue, 1));
        this.m_38895_(DataSlot.m_39406_(this.enchantClue, 2));
        this.m_38895_(DataSlot.m_39406_(this.levelClue, 0));
        this.m_38895_(DataSlot.m_39406_(this.levelClue, 1));
        this.m_38895_(DataSlot.m_39406_(this.levelClue, 2));
    }

    /**
     * Items.f_42690_ stacks are let through even when m_8120_ rejects them, so an already
     * enchanted f_42690_ stack can be enchanted again.
     */
    private static boolean isEnchantableRegardlessOfExistingEnchantments(ItemStack stack) {
        return stack.m_41720_().m_8120_(stack) || stack.m_150930_(Items.f_42690_);
    }

    private static boolean isBookLike(ItemStack stack) {
        return stack.m_150930_(Items.f_42517_) || stack.m_150930_(Items.f_42690_);
    }

    // Enchanted books are costed as if they were plain books.
    private static ItemStack costProxy(ItemStack stack) {
        return stack.m_150930_(Items.f_42690_) ? new ItemStack(Items.f_42517_) : stack;
    }

    // An enchantment and its extended counterpart count as the same enchantment.
    private static boolean isSameFamily(Enchantment a, Enchantment b) {
        // Membership is symmetric: either enchantment may be the extended counterpart of the
        // other, and identical enchantments always match.
        if (a == b) return true;
        return ModEnchantments.extendedCounterpartOf(a) == b
            || ModEnchantments.extendedCounterpartOf(b) == a;
    }

    @Override
    public void m_6199_(Container container) {
        // Only changes to the two input slots trigger a recompute; player-inventory changes are
        // ignored.
        if (container == this.enchantSlots) {
            ItemStack enchantInput = container.m_8020_(0);
            // Each newly inserted item moves the remover to the next enchantment.
            if (!enchantInput.m_41619_() && !this.hadItem) {
                this.removeCursor++;
            }
            this.hadItem = !enchantInput.m_41619_();
            if (!enchantInput.m_41619_() && isEnchantableRegardlessOfExistingEnchantments(enchantInput)) {
                this.access.m_39292_((level, pos) -> {
                    // Power is fixed at 15, so costs depend only on the seed, the slot index and
                    // the costProxy stack.
                    float power = 15.0F;
                    // Reseeding here makes the three costs repeatable for the same seed and item.
                    this.random.m_188584_((long) this.enchantmentSeed.m_6501_());

                    for (int k = 0; k < 3; k++) {
                        this.costs[k] = EnchantmentHelper.m_220287_(this.random, k, (int) power, costProxy(enchantInput));
                        this.enchantClue[k] = -1;
                        this.levelClue[k] = -1;
                        // Costs below the slot's minimum become 0, which disables that button.
                        // Slot 0 needs at least 1, slot 1 at least 2, slot 2 at least 3. Forge's
                        // event may still change the value afterwards.
                        if (this.costs[k] < k + 1) {
                            this.costs[k] = 0;
                        }

                        this.costs[k] = ForgeEventFactory.onEnchantmentLevelSet(level, pos, k, (int) power, enchantInput, this.costs[k]);
                    }

                    // Costs for all slots are settled before any clue is rolled, because
                    // getEnchantmentList reseeds the shared random source on each call.
                    for (int l = 0; l < 3; l++) {
                        if (this.costs[l] > 0) {
                            List<EnchantmentInstance> list = this.getEnchantmentList(enchantInput, l, this.costs[l]);
                            if (list != null && !list.isEmpty()) {
                                // The clue shows one random entry of the roll, not necessarily
                                // every enchantment the button will give.
                                EnchantmentInstance instance = list.get(this.random.m_188503_(list.size()));
                                this.enchantClue[l] = BuiltInRegistries.f_256876_.m_7447_(instance.f_44947_);
                                this.levelClue[l] = instance.f_44948_;
                            }
                        }
                    }

                    this.m_38946_();
                });
            } else {
                for (int i = 0; i < 3; i++) {
                    this.costs[i] = 0;
                    this.enchantClue[i] = -1;
                    this.levelClue[i] = -1;
                }
            }

            // Runs after either branch and overwrites slot 0's values, so the remover also works
            // on items that fail isEnchantableRegardlessOfExistingEnchantments.
            this.access.m_39292_((level, pos) -> {
                this.setupRemover(enchantInput);
                this.m_38946_();
            });
        }
    }

    private static List<Map.Entry<Enchantment, Integer>> enchantsOf(ItemStack stack) {
        // Copies the entries into a list so they can be indexed by position. The order comes from
        // the map returned by EnchantmentHelper.m_44831_.
        return new ArrayList<>(EnchantmentHelper.m_44831_(stack).entrySet());
    }

    @Nullable
    private Map.Entry<Enchantment, Integer> removerTarget(ItemStack stack) {
        if (stack.m_41619_()) return null;
        List<Map.Entry<Enchantment, Integer>> list = enchantsOf(stack);
        if (list.isEmpty()) return null;
        // floorMod keeps the index in range even if the cursor is negative or has wrapped past
        // Integer.MAX_VALUE. With three enchantments, cursor 4 selects index 1.
        return list.get(Math.floorMod(this.removeCursor, list.size()));
    }

    private void setupRemover(ItemStack stack) {
        Map.Entry<Enchantment, Integer> target = this.removerTarget(stack);
        if (target == null) {
            this.costs[REMOVER] = 0;
            this.enchantClue[REMOVER] = -1;
            this.levelClue[REMOVER] = -1;
            return;
        }

        // Cost equals the enchantment's level, with a minimum of 1. A level 3 target costs 3 fuel
        // and returns 3 through m_6749_.
        this.costs[REMOVER] = Math.max(1, target.getValue());
        this.enchantClue[REMOVER] = BuiltInRegistries.f_256876_.m_7447_(target.getKey());
        this.levelClue[REMOVER] = target.getValue();
    }

    /**
     * Returns false without changing anything when there is no target, or when a player without
     * f_35937_ has fewer fuel items than the target's level.
     */
    private boolean removeEnchant(Player player) {
        final ItemStack item = this.enchantSlots.m_8020_(0);
        final ItemStack lapis = this.enchantSlots.m_8020_(1);
        Map.Entry<Enchantment, Integer> target = this.removerTarget(item);
        if (target == null) return false;

        // Recomputed from the current stack rather than read from costs[REMOVER], so the charge
        // always matches the entry actually removed.
        final int lvl = Math.max(1, target.getValue());
        if (!player.m_150110_().f_35937_
                && (lapis.m_41619_() || lapis.m_41613_() < lvl)) return false;

        this.access.m_39292_((level, pos) -> {
            // A LinkedHashMap keeps the remaining enchantments in the order m_44831_ returned
            // them, which is the order the cursor indexes.
            Map<Enchantment, Integer> remaining = new LinkedHashMap<>(EnchantmentHelper.m_44831_(item));
            remaining.remove(target.getKey());
            // Items.f_42690_ stacks keep their enchantments in the StoredEnchantments list, so
            // that list is rebuilt from the remaining entries instead of using m_44865_.
            if (item.m_150930_(Items.f_42690_)) {
                ListTag stored = new ListTag();
                remaining.forEach((e, l) -> stored.add(EnchantmentHelper.m_182443_(EnchantmentHelper.m_182432_(e), l)));
                item.m_41784_().m_128365_("StoredEnchantments", stored);
            } else {
                EnchantmentHelper.m_44865_(remaining, item);
            }

            if (!player.m_150110_().f_35937_) {
                lapis.m_41774_(lvl);
                if (lapis.m_41619_()) {
                    this.enchantSlots.m_6836_(1, ItemStack.f_41583_);
                }
            }

            // The removed levels are refunded as experience.
            player.m_6749_(lvl);
            // hadItem stays true through this refresh, so the cursor does not move. It now points
            // at whichever entry slides into the removed one's position.
            this.enchantSlots.m_6596_();
            this.m_6199_(this.enchantSlots);
            level.m_5594_(null, pos, SoundEvents.f_11998_, SoundSource.BLOCKS, 1.0F, 1.0F);
        });
        return true;
    }

    @Override
    public boolean m_6366_(Player player, int buttonId) {
        // Ids outside 0 to 2 are rejected before any array access.
        if (buttonId >= 0 && buttonId < this.costs.length) {
            if (buttonId == REMOVER) {
                return this.removeEnchant(player);
            } else {
                ItemStack itemToEnchant = this.enchantSlots.m_8020_(0);
                ItemStack lapis = this.enchantSlots.m_8020_(1);
                int baseSlotLevel = buttonId + 1;
                // Fuel and experience costs both scale with the button: button 1 needs 6 of each,
                // button 2 needs 9. The experience check also requires the previewed cost.
                int lapisCost = baseSlotLevel * 3;
                int xpCost = baseSlotLevel * 3;
                if ((!lapis.m_41619_() && lapis.m_41613_() >= lapisCost) || player.m_150110_().f_35937_) {
                    if (this.costs[buttonId] > 0
                            && !itemToEnchant.m_41619_()
                            && (player.f_36078_ >= xpCost && player.f_36078_ >= this.costs[buttonId] || player.m_150110_().f_35937_)) {
                        this.access.m_39292_((level, pos) -> {
                            ItemStack result = itemToEnchant;
                            // Passing the same slot and cost as the preview, after the same
                            // reseed, reproduces the previewed roll.
                            List<EnchantmentInstance> rolled = this.getEnchantmentList(itemToEnchant, buttonId, this.costs[buttonId]);

                            // An empty roll exits before any experience or fuel is charged, though
                            // the button still reports true.
                            if (rolled.isEmpty()) return;

                            // Experience is charged before the fizzle roll, so a fizzled attempt
                            // on button 1 still costs xpCost.
                            player.m_7408_(itemToEnchant, xpCost);
                            // The treasure slot only succeeds part of the time; a failure still costs fuel.
                            if (buttonId == 1 && level.f_46441_.m_188501_() >= SLOT_TWO_SUCCESS_CHANCE) {
                                if (!player.m_150110_().f_35937_) {
                                    lapis.m_41774_(lapisCost);
                                    if (lapis.m_41619_()) {
                                        this.enchantSlots.m_6836_(1, ItemStack.f_41583_);
                                    }
                                }

                                this.enchantSlots.m_6596_();
                                // A fizzle also refreshes the seed, just as a success does, before
                                // the preview is recomputed.
                                this.enchantmentSeed.m_6422_(player.m_36322_());
                                this.m_6199_(this.enchantSlots);
                                level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 1.0F, 0.6F);
                                level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 0.6F, 0.4F);
                                player.m_5661_(Component.m_237113_("The enchantment fizzled out.").m_130940_(ChatFormatting.RED), true);
                                return;
                            }

                            boolean isPlainBook = itemToEnchant.m_150930_(Items.f_42517_);
                            if (itemToEnchant.m_150930_(Items.f_42690_)) {
                                ModAdvancements.award(player, "enchanted_twice", "done");
                            }

                            // An Items.f_42517_ input is replaced by a new Items.f_42690_ stack
                            // carrying a copy of its tag. It is placed into slot 0 before merging
                            // so the merge writes onto the stack that stays in the menu.
                            if (isPlainBook) {
                                result = new ItemStack(Items.f_42690_);
                                CompoundTag tag = itemToEnchant.m_41783_();
                                if (tag != null) {
                                    result.m_41751_(tag.m_6426_());
                                }
                                this.enchantSlots.m_6836_(0, result);
                            }

                            // When result was not replaced, it is the same stack as itemToEnchant,
                            // so the merge changes slot 0's item in place.
                            MergeResult mergeResult = mergeEnchantments(result, rolled);
                            // Enchantments that could not be applied are refunded as experience.
                            if (mergeResult.failed() > 0) {
                                player.m_6749_(mergeResult.failed());
                            }

                            if (!player.m_150110_().f_35937_) {
                                lapis.m_41774_(lapisCost);
                                if (lapis.m_41619_()) {
                                    this.enchantSlots.m_6836_(1, ItemStack.f_41583_);
                                }
                            }

                            player.m_36220_(Stats.f_12964_);
                            if (player instanceof ServerPlayer serverPlayer) {
                                CriteriaTriggers.f_10575_.m_27668_(serverPlayer, result, xpCost);
                            }

                            this.enchantSlots.m_6596_();
                            // Refreshing the seed before m_6199_ makes the next preview use the
                            // new seed.
                            this.enchantmentSeed.m_6422_(player.m_36322_());
                            this.m_6199_(this.enchantSlots);
                            level.m_5594_(null, pos, SoundEvents.f_11887_, SoundSource.BLOCKS, 1.0F, level.f_46441_.m_188501_() * 0.1F + 0.9F);
                        });
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Folds the rolled enchantments into the target one by one and counts how many were applied
     * and how many were rejected. Rejected ones are incompatible or already at their maximum.
     */
    private static MergeResult mergeEnchantments(ItemStack target, List<EnchantmentInstance> rolled) {
        // Works on a mutable copy, so the target is only rewritten once at the end.
        Map<Enchantment, Integer> current = new HashMap<>(EnchantmentHelper.m_44831_(target));
        int applied = 0;
        int failed = 0;

        for (EnchantmentInstance instance : rolled) {
            Enchantment rolledEnchantment = instance.f_44947_;
            int rolledLevel = instance.f_44948_;

            boolean incompatible = false;
            // current includes enchantments applied earlier in this loop, so two rolled
            // enchantments that conflict cannot both land.
            for (Enchantment existing : current.keySet()) {
                if (!isSameFamily(existing, rolledEnchantment)
                        && !existing.m_44695_(rolledEnchantment)) {
                    incompatible = true;
                    break;
                }
            }
            if (incompatible) {
                failed++;
                continue;
            }

            Enchantment extended = ModEnchantments.extendedCounterpartOf(rolledEnchantment);
            Enchantment existingKey = null;
            int existingLevel = 0;
            // A rolled enchantment matches either itself or its extended counterpart already on
            // the item, so the level carries over between the two keys.
            if (current.containsKey(rolledEnchantment)) {
                existingKey = rolledEnchantment;
                existingLevel = current.get(rolledEnchantment);
            } else if (extended != null && current.containsKey(extended)) {
                existingKey = extended;
                existingLevel = current.get(extended);
            }

            if (existingKey == null) {
                current.put(rolledEnchantment, rolledLevel);
                applied++;
                continue;
            }

            // With an extended counterpart the cap is 5; otherwise it is the enchantment's own
            // m_6586_().
            int effectiveMax = extended != null ? 5 : rolledEnchantment.m_6586_();
            if (existingLevel >= effectiveMax) {
                failed++;
                continue;
            }

            // Levels past the vanilla maximum are stored on the extended counterpart.
            int newLevel = Math.min(rolledLevel > existingLevel ? rolledLevel : existingLevel + 1, effectiveMax);
            Enchantment newKey = (newLevel > rolledEnchantment.m_6586_() && extended != null)
                    ? extended
                    : rolledEnchantment;

            // Removing the old key prevents both the vanilla and the extended entry from sitting
            // on the item at once.
            if (existingKey != newKey) {
                current.remove(existingKey);
            }
            current.put(newKey, newLevel);
            applied++;
        }

        EnchantmentHelper.m_44865_(current, target);
        // For Items.f_42690_ stacks the StoredEnchantments list is also cleared and refilled from
        // current, so the two stores hold the same set.
        if (target.m_150930_(Items.f_42690_)) {
            target.m_41749_("StoredEnchantments");
            for (Map.Entry<Enchantment, Integer> entry : current.entrySet()) {
                EnchantedBookItem.m_41153_(target, new EnchantmentInstance(entry.getKey(), entry.getValue()));
            }
        }

        return new MergeResult(applied, failed);
    }

    /**
     * applied is returned but only failed is read by the caller, as the experience refund.
     */
    private record MergeResult(int applied, int failed) {}

    /**
     * Walks from m_6586_ down to m_44702_ and returns the highest level whose m_6183_ to m_6175_
     * range contains cost. If none match, it falls back to m_44702_.
     */
    private static int naturalLevelFor(Enchantment enchantment, int cost) {
        for(int lvl = enchantment.m_6586_(); lvl >= enchantment.m_44702_(); --lvl) {
            if (cost >= enchantment.m_6183_(lvl) && cost <= enchantment.m_6175_(lvl)) {
                return lvl;
            }
        }
        return enchantment.m_44702_();
    }

    /**
     * Looks up the plain enchantment first, then its extended counterpart, and returns 0 when the
     * item has neither.
     */
    private static int existingLevelOf(Map<Enchantment, Integer> current, Enchantment vanilla) {
        Integer direct = current.get(vanilla);
        if (direct != null) return direct;
        Enchantment extended = ModEnchantments.extendedCounterpartOf(vanilla);
        Integer extendedLevel = (extended != null) ? current.get(extended) : null;
        return extendedLevel != null ? extendedLevel : 0;
    }

    /**
     * Builds one weighted candidate per eligible registry enchantment at a level fitted to cost.
     * enforceExistingLevelFloor decides whether owned enchantments may be offered one level below
     * what the item already has.
     */
    private List<EnchantmentInstance> candidatesFor(ItemStack stack, int cost, boolean allowTreasure,
                                                    Map<Enchantment, Integer> current, boolean enforceExistingLevelFloor) {
        List<EnchantmentInstance> list = new ArrayList<>();
        boolean isBook = isBookLike(stack);
        for(Enchantment enchantment : BuiltInRegistries.f_256876_) {
            if (enchantment.m_6589_()) continue;
            if (enchantment.m_6591_() && !allowTreasure) continue;
            if (!enchantment.m_6592_()) continue;
            if (!enchantment.canApplyAtEnchantingTable(stack) && !(isBook && enchantment.isAllowedOnBooks())) continue;

            boolean incompatible = false;
            // Owned enchantments pass this check through isSameFamily, so they stay candidates and
            // can be upgraded by mergeEnchantments.
            for (Enchantment existing : current.keySet()) {
                if (!isSameFamily(existing, enchantment)
                        && !existing.m_44695_(enchantment)) {
                    incompatible = true;
                    break;
                }
            }
            if (incompatible) continue;

            int existingLevel = existingLevelOf(current, enchantment);
            int level;
            // A m_6591_ enchantment the item does not own is always offered at m_44702_,
            // regardless of cost.
            if (enchantment.m_6591_() && existingLevel <= 0) {
                level = enchantment.m_44702_();
            } else {
                level = naturalLevelFor(enchantment, cost);
                if (existingLevel > 0) {
                    // If the item owns level 3 and cost fits level 1, the floor gives 3, or 2
                    // without the floor.
                    level = Math.max(level, enforceExistingLevelFloor ? existingLevel : existingLevel - 1);
                }
            }
            // The clamp also brings an owned extended level above m_6586_ back into the vanilla
            // range.
            level = Mth.m_14045_(level, enchantment.m_44702_(), enchantment.m_6586_());
            list.add(new EnchantmentInstance(enchantment, level));
        }
        return list;
    }

    private List<EnchantmentInstance> getEnchantmentList(ItemStack stack, int slot, int cost) {
        // Adding the slot index gives each button its own repeatable random sequence from one
        // shared seed.
        this.random.m_188584_((long) (this.enchantmentSeed.m_6501_() + slot));
        Map<Enchantment, Integer> current = EnchantmentHelper.m_44831_(stack);
        List<EnchantmentInstance> result;
        if (slot == 0) {
            result = rollSlotOne(stack, cost, current);
        } else if (slot == 1) {
            result = rollSlotTwo(stack, cost, current);
        } else {
            result = rollSlotThree(stack, cost, current);
        }
        // Books lose one of several rolled enchantments at random.
        if (isBookLike(stack) && result.size() > 1) {
            // Copied because the roll methods may return immutable List.of lists. rollSlotOne
            // returns at most one entry, so only slots 1 and 2 reach this removal.
            result = new ArrayList<>(result);
            result.remove(this.random.m_188503_(result.size()));
        }
        return result;
    }

    /**
     * Returns at most one enchantment, taken from non-treasure candidates with the existing-level
     * floor enforced.
     */
    private List<EnchantmentInstance> rollSlotOne(ItemStack stack, int cost, Map<Enchantment, Integer> current) {
        List<EnchantmentInstance> pool = this.candidatesFor(stack, cost, false, current, true);
        if (pool.isEmpty()) return List.of();

        List<EnchantmentInstance> fresh = new ArrayList<>();
        List<EnchantmentInstance> owned = new ArrayList<>();
        for (EnchantmentInstance instance : pool) {
            (existingLevelOf(current, instance.f_44947_) > 0 ? owned : fresh).add(instance);
        }

        // Prefer enchantments the item does not have yet.
        List<EnchantmentInstance> from = (!fresh.isEmpty() && (owned.isEmpty() || this.random.m_188501_() < SLOT_ONE_FRESH_BIAS)) ? fresh : owned;
        // WeightedRandom picks according to each candidate's weight, so rarer enchantments come up
        // less often.
        Optional<EnchantmentInstance> pick = WeightedRandom.m_216822_(this.random, from);
        return pick.map(List::of).orElse(List.of());
    }

    private List<EnchantmentInstance> rollSlotTwo(ItemStack stack, int cost, Map<Enchantment, Integer> current) {
        // Only m_6591_ enchantments are kept, so this slot returns an empty list for items where
        // none apply.
        List<EnchantmentInstance> pool = new ArrayList<>();
        for (EnchantmentInstance instance : this.candidatesFor(stack, cost, true, current, true)) {
            if (instance.f_44947_.m_6591_()) pool.add(instance);
        }
        if (pool.isEmpty()) return List.of();

        List<EnchantmentInstance> result = new ArrayList<>();
        WeightedRandom.m_216822_(this.random, pool).ifPresent(result::add);
        if (result.isEmpty()) return result;

        // Items with no enchant value skip the bonus and fuzz, leaving fuzzedLevel equal to cost.
        int enchantValue = stack.getEnchantmentValue();
        int fuzzedLevel = cost;
        if (enchantValue > 0) {
            // With enchant value 10 the bound is 10 / 4 + 1 = 3, so cost 15 becomes 16 to 20
            // before the ±15% fuzz is applied.
            fuzzedLevel += 1 + this.random.m_188503_(enchantValue / 4 + 1) + this.random.m_188503_(enchantValue / 4 + 1);
            float fuzz = (this.random.m_188501_() + this.random.m_188501_() - 1.0F) * 0.15F;
            fuzzedLevel = Mth.m_14045_(Math.round(fuzzedLevel + fuzzedLevel * fuzz), 1, Integer.MAX_VALUE);
        }

        List<EnchantmentInstance> remaining = new ArrayList<>(pool);
        // Each extra draw passes remaining through m_44862_ with the last pick. It stops when
        // remaining runs out or the random check fails.
        while (this.random.m_188503_(50) <= fuzzedLevel) {
            EnchantmentHelper.m_44862_(remaining, result.get(result.size() - 1));
            if (remaining.isEmpty()) break;
            Optional<EnchantmentInstance> extra = WeightedRandom.m_216822_(this.random, remaining);
            if (extra.isEmpty()) break;
            result.add(extra.get());
            // Halving makes further extras less likely. For example, 18 becomes 9, then 4, then 2,
            // then 1, then 0.
            fuzzedLevel /= 2;
        }
        return result;
    }

    private List<EnchantmentInstance> rollSlotThree(ItemStack stack, int cost, Map<Enchantment, Integer> current) {
        List<EnchantmentInstance> pool = this.candidatesFor(stack, cost, false, current, false);
        if (pool.isEmpty()) return List.of();

        // Aims for 2 or 3 enchantments, but never more than the candidate pool holds.
        int target = Math.min(pool.size(), 2 + this.random.m_188503_(2));
        List<EnchantmentInstance> remaining = new ArrayList<>(pool);
        List<EnchantmentInstance> result = new ArrayList<>();
        // remaining is passed through m_44862_ after each pick, so the loop can end early with
        // fewer than target.
        while (result.size() < target && !remaining.isEmpty()) {
            Optional<EnchantmentInstance> pick = WeightedRandom.m_216822_(this.random, remaining);
            if (pick.isEmpty()) break;
            EnchantmentInstance chosen = pick.get();
            result.add(chosen);
            EnchantmentHelper.m_44862_(remaining, chosen);
        }
        return result;
    }

    /**
     * Counts whatever stack sits in slot 1 and returns 0 when m_41619_ is true.
     */
    public int getGoldCount() {
        ItemStack stack = this.enchantSlots.m_8020_(1);
        return stack.m_41619_() ? 0 : stack.m_41613_();
    }

    public int getEnchantmentSeed() {
        return this.enchantmentSeed.m_6501_();
    }

    @Override
    public void m_6877_(Player player) {
        // Only where the access runs the callback are the two input slots handed to m_150411_ for
        // the player.
        super.m_6877_(player);
        this.access.m_39292_((level, pos) -> this.m_150411_(player, this.enchantSlots));
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays valid only while m_38889_ accepts the access and player for the mod's
        // improved enchanting table block.
        return m_38889_(this.access, player, ModBlocks.IMPROVED_ENCHANTING_TABLE.get());
    }

    @Override
    public ItemStack m_7648_(Player player, int slotIndex) {
        ItemStack result = ItemStack.f_41583_;
        Slot slot = this.f_38839_.get(slotIndex);
        if (slot != null && slot.m_6657_()) {
            ItemStack slotStack = slot.m_7993_();
            result = slotStack.m_41777_();
            // Slots 0 and 1 move their contents into the player inventory range 2 to 37, filling
            // from the end.
            if (slotIndex == 0) {
                if (!this.m_38903_(slotStack, 2, 38, true)) {
                    return ItemStack.f_41583_;
                }
            } else if (slotIndex == 1) {
                if (!this.m_38903_(slotStack, 2, 38, true)) {
                    return ItemStack.f_41583_;
                }
            } else if (slotStack.m_204117_(Tags.Items.ENCHANTING_FUELS)) {
                if (!this.m_38903_(slotStack, 1, 2, true)) {
                    return ItemStack.f_41583_;
                }
            } else {
                // Any other item goes to slot 0 only when that slot's m_6657_ is false and it
                // accepts the stack. Exactly one item is split off, matching slot 0's limit of 1.
                if (this.f_38839_.get(0).m_6657_() || !this.f_38839_.get(0).m_5857_(slotStack)) {
                    return ItemStack.f_41583_;
                }

                ItemStack single = slotStack.m_255036_(1);
                slotStack.m_41774_(1);
                this.f_38839_.get(0).m_269060_(single);
            }

            if (slotStack.m_41619_()) {
                slot.m_269060_(ItemStack.f_41583_);
            } else {
                slot.m_6654_();
            }

            // An unchanged count means nothing moved, and returning f_41583_ stops the caller from
            // repeating the transfer.
            if (slotStack.m_41613_() == result.m_41613_()) {
                return ItemStack.f_41583_;
            }

            slot.m_142406_(player, slotStack);
        }

        return result;
    }
}
