/*
 * Fills cauldron interaction maps keyed by held Item, so the item a player uses on a cauldron
 * selects a handler. bootstrap runs three steps: entry points added to vanilla's maps, then the
 * dyed water map, then the potion cauldron map. Each handler checks its preconditions first and
 * returns PASS when they fail. Block state, the CauldronContentsBlockEntity found through
 * SixLevelCauldronBlock.contentsAt, and the player's hand change only when level.m_5776_() is
 * false. When a handler places a new block, it sets the block state first and then reads the
 * contents entity, so color, potion or tier land on the new block's entity.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.potion.ModPotions;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.cauldron.CauldronInteraction;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.DyeItem;
import net.minecraft.world.item.DyeableLeatherItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LayeredCauldronBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Registers the cauldron interactions of the six-level dyed water and potion cauldrons,
 * plus the entry points added to vanilla's empty and water cauldron maps.
 */
public final class ModCauldronInteractions {

    /**
     * Never instantiated; every member is static.
     */
    private ModCauldronInteractions() {
    }

    /** Tipped arrows carrying the cauldron's potion. */
    private static ItemStack tippedArrows(CauldronContentsBlockEntity be, Potion potion, int count) {
        // The new stack is built with exactly count items, so it can replace the held stack one
        // for one.
        ItemStack arrows = PotionUtils.m_43549_(new ItemStack(Items.f_42738_, count), potion);
        if (be.isMana()) {
            // Mana brews color the arrows by tier.
            arrows.m_41784_().m_128405_("CustomPotionColor", ModPotions.colorForTier(be.getManaTier()));
        }
        return arrows;
    }

    /** Levels spent to tip an arrow stack: 1 up to 16 arrows, 4 up to 32, otherwise 6. */
    private static int arrowTipCost(int arrows) {
        // Example: 16 arrows cost 1, 17 cost 4, and 33 up to a full 64 cost 6. A cost of 6 needs a
        // level of 6, the cap the fill code in this class keeps.
        if (arrows <= 16) return 1;
        if (arrows <= 32) return 4;
        return 6;
    }

    /** Registers every interaction. */
    public static void bootstrap() {
        // registerEntryPoints captures the handler already stored for Items.f_42589_, so it must
        // run after that map is populated or water and empty bottles get PASS.
        // registerDyedWaterInteractions only sees items already in ForgeRegistries.ITEMS.
        registerEntryPoints();
        registerDyedWaterInteractions();
        registerPotionCauldronInteractions();
    }

    /** Entry points in vanilla's empty and water cauldron maps. */
    private static void registerEntryPoints() {
        // A dye turns a vanilla water cauldron into a dyed water cauldron.
        for (DyeItem dye : allDyes()) {
            // put replaces any handler already registered for that dye, and each DyeColor gets its
            // own lambda.
            CauldronInteraction.f_175607_.put(dye, (state, level, pos, player, hand, stack) -> {
                if (!level.m_5776_()) {
                    // Three vanilla water levels map onto six levels.
                    int sixLevel = state.m_61143_(LayeredCauldronBlock.f_153514_) * 2;
                    level.m_46597_(pos, ModBlocks.DYED_WATER_CAULDRON.get().m_49966_()
                            .m_61124_(SixLevelCauldronBlock.LEVEL, sixLevel));
                    // If contentsAt returns null, no color is stored, but the dye is still
                    // consumed and the sound still plays.
                    CauldronContentsBlockEntity be = SixLevelCauldronBlock.contentsAt(level, pos);
                    if (be != null) {
                        be.setDyeColor(packed(dye.m_41089_()));
                    }
                    consumeOne(player, stack);
                    playDyeSound(level, pos);
                    level.m_142346_(null, GameEvent.f_157792_, pos);
                }
                // The result comes from the same flag that gated the work above; every handler
                // below follows this pattern.
                return InteractionResult.m_19078_(level.m_5776_());
            });
        }

        // Any real potion poured into an empty cauldron makes a potion cauldron; water and
        // empty bottles fall through to the previously registered interaction.
        CauldronInteraction previousPotion = CauldronInteraction.f_175606_.get(Items.f_42589_);
        // previousPotion is read before put replaces it; reading it afterwards would return this
        // lambda and make the fall-through call itself.
        CauldronInteraction.f_175606_.put(Items.f_42589_, (state, level, pos, player, hand, stack) -> {
            Potion potion = PotionUtils.m_43579_(stack);
            // Only these two potions are delegated, either to the earlier handler or to PASS when
            // there was none.
            if (potion == Potions.f_43599_ || potion == Potions.f_43598_) {
                return previousPotion == null
                        ? InteractionResult.PASS
                        : previousPotion.m_175710_(state, level, pos, player, hand, stack);
            }
            // manaTier 0 tells pourPotionIntoEmpty to store the potion rather than a tier.
            return pourPotionIntoEmpty(level, pos, player, hand, stack, potion, 0);
        });

        // Mana potions of every tier fill an empty cauldron the same way.
        for (int tier = 1; tier <= 3; tier++) {
            // The loop variable changes on every pass, so a final copy is what the lambda
            // captures.
            final int manaTier = tier;
            // potion is null here because a positive manaTier makes pourPotionIntoEmpty call
            // setManaTier instead of setPotion.
            CauldronInteraction.f_175606_.put(manaPotionItem(tier),
                    (state, level, pos, player, hand, stack) -> pourPotionIntoEmpty(level, pos, player, hand,
                            stack, null, manaTier));
        }
    }

    /** Shared by the potion and mana-potion fills of an empty cauldron: two levels in,
     *  an empty bottle back. */
    private static InteractionResult pourPotionIntoEmpty(Level level, BlockPos pos, Player player,
            InteractionHand hand, ItemStack stack, Potion potion, int manaTier) {
        // Mana callers pass a null potion, which matches neither constant and continues.
        if (potion == Potions.f_43599_ || potion == Potions.f_43598_) return InteractionResult.PASS;
        if (!level.m_5776_()) {
            // An empty cauldron always starts at level 2, the same amount one bottle adds in the
            // top-up handlers.
            level.m_46597_(pos, ModBlocks.POTION_CAULDRON.get().m_49966_()
                    .m_61124_(SixLevelCauldronBlock.LEVEL, 2));
            CauldronContentsBlockEntity be = SixLevelCauldronBlock.contentsAt(level, pos);
            if (be != null) {
                // Only one of the two setters runs, and a positive tier takes precedence over the
                // potion.
                if (manaTier > 0) be.setManaTier(manaTier);
                else be.setPotion(potion);
            }
            giveBack(player, hand, stack, new ItemStack(Items.f_42590_));
            playFillSound(level, pos);
            level.m_142346_(null, GameEvent.f_157769_, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /** Interactions of the dyed water cauldron. */
    private static void registerDyedWaterInteractions() {
        // Redyeing blends the stored color with the new dye.
        for (DyeItem dye : allDyes()) {
            // The level stays the same. A missing contents entity gives PASS before any dye is
            // consumed, and mix shows how the colors combine.
            DyedWaterCauldronBlock.INTERACTIONS.put(dye, (state, level, pos, player, hand, stack) -> {
                if (!level.m_5776_()) {
                    CauldronContentsBlockEntity be = SixLevelCauldronBlock.contentsAt(level, pos);
                    if (be == null) return InteractionResult.PASS;
                    be.setDyeColor(mix(be.getDyeColor(), packed(dye.m_41089_())));
                    consumeOne(player, stack);
                    playDyeSound(level, pos);
                }
                return InteractionResult.m_19078_(level.m_5776_());
            });
        }

        // Every registered dyeable leather item can be dyed in the cauldron.
        for (Item item : ForgeRegistries.ITEMS) {
            // Dyeable leather items registered after this loop get no handler. dyeLeather repeats
            // the instanceof check for its own binding.
            if (item instanceof DyeableLeatherItem) {
                DyedWaterCauldronBlock.INTERACTIONS.put(item, ModCauldronInteractions::dyeLeather);
            }
        }

        // A water bucket replaces the dyed water with a full vanilla water cauldron.
        DyedWaterCauldronBlock.INTERACTIONS.put(Items.f_42447_, (state, level, pos, player, hand, stack) -> {
            // The whole block is replaced, so the dyed water and its stored color are gone
            // whatever the level was. The vanilla level is set to 3.
            if (!level.m_5776_()) {
                level.m_46597_(pos, Blocks.f_152476_.m_49966_()
                        .m_61124_(LayeredCauldronBlock.f_153514_, 3));
                giveBack(player, hand, stack, new ItemStack(Items.f_42446_));
                level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.m_142346_(null, GameEvent.f_157769_, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        });
        DyedWaterCauldronBlock.INTERACTIONS.put(Items.f_42589_, (state, level, pos, player, hand, stack) -> {
            // Only f_43599_ potions add to dyed water; any other potion gets PASS.
            if (PotionUtils.m_43579_(stack) != Potions.f_43599_) return InteractionResult.PASS;
            int current = state.m_61143_(SixLevelCauldronBlock.LEVEL);
            // A full cauldron gives PASS before the bottle is used. Example: level 5 becomes
            // min(6, 7) = 6, so that bottle adds just one level.
            if (current >= 6) return InteractionResult.PASS;
            if (!level.m_5776_()) {
                level.m_46597_(pos, state.m_61124_(SixLevelCauldronBlock.LEVEL, Math.min(6, current + 2)));
                giveBack(player, hand, stack, new ItemStack(Items.f_42590_));
                playFillSound(level, pos);
                level.m_142346_(null, GameEvent.f_157769_, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        });
        DyedWaterCauldronBlock.INTERACTIONS.put(Items.f_42590_, (state, level, pos, player, hand, stack) -> {
            if (!level.m_5776_()) {
                // Nothing is bottled when fewer than two levels remain.
                if (!SixLevelCauldronBlock.drain(level, pos, state, 2)) {
                    return InteractionResult.PASS;
                }
                // The bottle taken out holds f_43599_, the only potion the fill handler above
                // accepts, so both directions move two levels per bottle.
                giveBack(player, hand, stack, PotionUtils.m_43549_(new ItemStack(Items.f_42589_), Potions.f_43599_));
                player.m_36220_(Stats.f_12944_);
                level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.m_142346_(null, GameEvent.f_157816_, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        });
    }

    /** Two levels of the stored color dye one piece of leather. */
    private static InteractionResult dyeLeather(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, ItemStack stack) {
        // The pattern binding gives the DyeableLeatherItem view that the m_41113_, m_41121_ and
        // m_41115_ calls below need.
        if (!(stack.m_41720_() instanceof DyeableLeatherItem dyeable)) {
            return InteractionResult.PASS;
        }
        CauldronContentsBlockEntity be = SixLevelCauldronBlock.contentsAt(level, pos);
        if (be == null) return InteractionResult.PASS;
        // Two levels are required because that is the amount drained below.
        if (state.m_61143_(SixLevelCauldronBlock.LEVEL) < 2) return InteractionResult.PASS;
        // When m_41113_ holds and m_41121_ already equals the stored color, nothing changes and no
        // levels are spent.
        if (dyeable.m_41113_(stack) && dyeable.m_41121_(stack) == be.getDyeColor()) {
            return InteractionResult.PASS;
        }
        if (!level.m_5776_()) {
            // A one-item copy is dyed while the held stack drops by one, so a multi-item stack is
            // dyed one piece per use. The copy goes to the hand if the held stack ran out,
            // otherwise into the inventory, otherwise it is dropped.
            ItemStack dyed = stack.m_41777_();
            dyed.m_41764_(1);
            dyeable.m_41115_(dyed, be.getDyeColor());
            stack.m_41774_(1);
            if (stack.m_41619_()) {
                player.m_21008_(hand, dyed);
            } else if (!player.m_150109_().m_36054_(dyed)) {
                player.m_36176_(dyed, false);
            }
            // The drain result is not checked because the level was already confirmed to be at
            // least 2.
            SixLevelCauldronBlock.drain(level, pos, state, 2);
            player.m_36220_(Stats.f_12944_);
            level.m_5594_(null, pos, SoundEvents.f_144133_, SoundSource.BLOCKS, 1.0F, 1.0F);
            level.m_142346_(null, GameEvent.f_157792_, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /** The potion cauldron's interactions: arrows and bottles out, bottles in to top up. */
    private static void registerPotionCauldronInteractions() {
        // Arrows are tipped with the stored potion; the cost grows with the stack size.
        PotionCauldronBlock.INTERACTIONS.put(Items.f_42412_, (state, level, pos, player, hand, stack) -> {
            CauldronContentsBlockEntity be = SixLevelCauldronBlock.contentsAt(level, pos);
            if (be == null) return InteractionResult.PASS;

            // The whole held stack is tipped at once. Example: at level 4, 20 arrows cost 4 and
            // succeed, while 40 arrows cost 6 and get PASS, with nothing spent.
            int arrows = stack.m_41613_();
            int cost = arrowTipCost(arrows);
            if (state.m_61143_(SixLevelCauldronBlock.LEVEL) < cost) return InteractionResult.PASS;

            // A mana cauldron turns its tier into a Potion through ModPotions.forTier. A null from
            // either source gives PASS.
            Potion potion = be.isMana() ? ModPotions.forTier(be.getManaTier()) : be.getPotion();
            if (potion == null) return InteractionResult.PASS;

            if (!level.m_5776_()) {
                ItemStack tipped = tippedArrows(be, potion, arrows);
                // The held stack is swapped for the tipped stack directly rather than through
                // giveBack, since the count is unchanged.
                player.m_21008_(hand, tipped);
                SixLevelCauldronBlock.drain(level, pos, state, cost);
                player.m_36220_(Stats.f_12944_);
                level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.m_142346_(null, GameEvent.f_157816_, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        });

        PotionCauldronBlock.INTERACTIONS.put(Items.f_42590_, (state, level, pos, player, hand, stack) -> {
            CauldronContentsBlockEntity be = SixLevelCauldronBlock.contentsAt(level, pos);
            if (be == null) return InteractionResult.PASS;
            if (state.m_61143_(SixLevelCauldronBlock.LEVEL) < 2) return InteractionResult.PASS;
            if (!level.m_5776_()) {
                // A mana cauldron returns the tier's own item, which the mana handlers below
                // accept for topping up. Other potion cauldrons return an f_42589_ stack tagged
                // with the stored potion.
                ItemStack filled = be.isMana()
                        ? new ItemStack(manaPotionItem(be.getManaTier()))
                        : PotionUtils.m_43549_(new ItemStack(Items.f_42589_), be.getPotion());
                giveBack(player, hand, stack, filled);
                // The level was checked at 2 above, so this drain's result is not used.
                SixLevelCauldronBlock.drain(level, pos, state, 2);
                player.m_36220_(Stats.f_12944_);
                level.m_5594_(null, pos, SoundEvents.f_11770_, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.m_142346_(null, GameEvent.f_157816_, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        });

        // A matching potion tops the cauldron up; any other potion is spent with a hiss and
        // comes back as an empty bottle.
        PotionCauldronBlock.INTERACTIONS.put(Items.f_42589_, (state, level, pos, player, hand, stack) -> {
            Potion poured = PotionUtils.m_43579_(stack);
            if (poured == Potions.f_43599_ || poured == Potions.f_43598_) return InteractionResult.PASS;
            // manaTier 0 makes topUp compare potions instead of tiers.
            return topUp(state, level, pos, player, hand, stack, poured, 0);
        });

        // Mana potions top up only a cauldron of the same tier.
        for (int tier = 1; tier <= 3; tier++) {
            final int manaTier = tier;
            // Each tier's item gets its own handler, and topUp compares that tier with the stored
            // one.
            PotionCauldronBlock.INTERACTIONS.put(manaPotionItem(tier),
                    (state, level, pos, player, hand, stack) -> topUp(state, level, pos, player, hand, stack,
                            null, manaTier));
        }

        // Matches the dyed water bucket handler: the brew and its stored potion or tier are
        // replaced along with the block.
        PotionCauldronBlock.INTERACTIONS.put(Items.f_42447_, (state, level, pos, player, hand, stack) -> {
            if (!level.m_5776_()) {
                // A water bucket replaces the brew with a full vanilla water cauldron.
                level.m_46597_(pos, Blocks.f_152476_.m_49966_()
                        .m_61124_(LayeredCauldronBlock.f_153514_, 3));
                giveBack(player, hand, stack, new ItemStack(Items.f_42446_));
                level.m_5594_(null, pos, SoundEvents.f_11778_, SoundSource.BLOCKS, 1.0F, 1.0F);
                level.m_142346_(null, GameEvent.f_157769_, pos);
            }
            return InteractionResult.m_19078_(level.m_5776_());
        });
    }

    /** Shared by potion and mana bottles: a match adds two levels, a mismatch only hisses;
     *  either way the bottle comes back empty. */
    private static InteractionResult topUp(BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, ItemStack stack, Potion potion, int manaTier) {
        CauldronContentsBlockEntity be = SixLevelCauldronBlock.contentsAt(level, pos);
        if (be == null) return InteractionResult.PASS;

        // For a mana bottle only the stored tier is compared. For a regular potion, the cauldron
        // must not hold mana and must hold the same Potion by reference. Example: a tier 2 bottle
        // matches a tier 2 cauldron but not a tier 1 cauldron.
        boolean same = manaTier > 0
                ? be.getManaTier() == manaTier
                : !be.isMana() && be.getPotion() == potion;

        if (!level.m_5776_()) {
            if (same) {
                int current = state.m_61143_(SixLevelCauldronBlock.LEVEL);
                // A full, matching cauldron gives PASS and the bottle is kept. A mismatch never
                // reaches this check, so it spends the bottle even when the cauldron is full.
                if (current >= 6) return InteractionResult.PASS;
                level.m_46597_(pos, state.m_61124_(SixLevelCauldronBlock.LEVEL, Math.min(6, current + 2)));
                playFillSound(level, pos);
            } else {
                // A mismatch leaves level and contents as they are. Only this quieter,
                // lower-pitched sound (0.8 volume, 0.6 pitch) marks it.
                level.m_5594_(null, pos, SoundEvents.f_11772_, SoundSource.BLOCKS, 0.8F, 0.6F);
            }
            // Both branches hand back an f_42590_ stack and emit the same game event.
            giveBack(player, hand, stack, new ItemStack(Items.f_42590_));
            level.m_142346_(null, GameEvent.f_157769_, pos);
        }
        return InteractionResult.m_19078_(level.m_5776_());
    }

    // --- shared ------------------------------------------------------------------

    /** Dye color packed as 0xRRGGBB. */
    private static int packed(DyeColor color) {
        // Each float channel is scaled by 255 and truncated. Example: 0.5 gives 127 and 1.0 gives
        // 255.
        float[] rgb = color.m_41068_();
        int r = (int) (rgb[0] * 255.0F);
        int g = (int) (rgb[1] * 255.0F);
        int b = (int) (rgb[2] * 255.0F);
        return (r << 16) | (g << 8) | b;
    }

    /** Averages each channel of two packed colors. */
    private static int mix(int current, int dye) {
        // Each channel is masked to 8 bits before averaging so channels cannot spill into each
        // other, and integer division rounds down. Example: 0xFF0000 mixed with 0x0000FF gives
        // 0x7F007F.
        int r = (((current >> 16) & 0xFF) + ((dye >> 16) & 0xFF)) / 2;
        int g = (((current >> 8) & 0xFF) + ((dye >> 8) & 0xFF)) / 2;
        int b = ((current & 0xFF) + (dye & 0xFF)) / 2;
        return (r << 16) | (g << 8) | b;
    }

    /**
     * Builds a new list on each call, with one DyeItem per DyeColor value, looked up through
     * DyeItem.m_41082_.
     */
    private static List<DyeItem> allDyes() {
        List<DyeItem> dyes = new ArrayList<>();
        for (DyeColor color : DyeColor.values()) {
            dyes.add(DyeItem.m_41082_(color));
        }
        return dyes;
    }

    /**
     * Tiers 1 and 2 map to their own items. Any other value, including 3, maps to MANA_POTION_III.
     */
    private static Item manaPotionItem(int tier) {
        return switch (tier) {
            case 1 -> ModItems.MANA_POTION.get();
            case 2 -> ModItems.MANA_POTION_II.get();
            default -> ModItems.MANA_POTION_III.get();
        };
    }

    /**
     * The stack shrinks only when the player's f_35937_ ability flag is false.
     */
    private static void consumeOne(Player player, ItemStack stack) {
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
    }

    private static void giveBack(Player player, InteractionHand hand, ItemStack used, ItemStack result) {
        // The hand takes whatever ItemUtils.m_41813_ builds from the used stack and the result, so
        // callers never set the hand themselves.
        player.m_21008_(hand, ItemUtils.m_41813_(used, player, result));
    }

    private static void playDyeSound(Level level, BlockPos pos) {
        // dyeLeather plays this same sound event directly rather than through this helper.
        level.m_5594_(null, pos, SoundEvents.f_144133_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    private static void playFillSound(Level level, BlockPos pos) {
        // Every two-level fill in this class plays this sound, while a mismatched top-up plays its
        // own.
        level.m_5594_(null, pos, SoundEvents.f_11769_, SoundSource.BLOCKS, 1.0F, 1.0F);
    }
}
