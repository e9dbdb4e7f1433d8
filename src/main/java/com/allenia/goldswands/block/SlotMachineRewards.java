/*
 * Builds a lazily cached, weighted pool of reel faces from the item registry and turns three faces
 * into a payout. symbols() fills the pool once, and every roll and prize lookup reads that same
 * list, so items must be registered before its first call. rollFirst draws a plain weighted face,
 * and rollNext can be nudged toward the match key of a face passed in. resolve compares only match
 * keys, so different pages, tomes or wands still count as three of a kind, while plain items match
 * only themselves.
 */
package com.allenia.goldswands.block;

import com.allenia.goldswands.items.FalseRealmSpellPageItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PageRarity;
import com.allenia.goldswands.items.SpellPageItem;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Reel symbols, odds and payouts of the slot machine. Each reel shows one
 * symbol; the three symbols decide the payout. Three faces sharing a match key
 * win (spell pages, tomes and wands are matched by family, other items by their
 * own id), and a three-of-a-kind may roll the MEGA jackpot, multiplying the prize.
 *
 * <p>Weights are driven by {@link Tier}; the symbol list is built on first use
 * (items must be registered).
 */
public final class SlotMachineRewards {

    public static final int MANA_COST = 5;

    /** Face multiplier for native spell pages on the reels. */
    private static final int GAMBLER_PAGE_WEIGHT = 12;
    /** Chance that a later reel copies the group of a lone earlier face. */
    private static final int SECOND_REEL_NUDGE_PERCENT = 6;
    /** Chance that the third reel copies the group when the first two agree. */
    private static final int THIRD_REEL_NUDGE_PERCENT = 25;

    private SlotMachineRewards() {}

    /** Reel-symbol rarity. Higher weight = more common. */
    public enum Tier {
        /**
         * Weights sum to 127, so a roll lands on COMMON 60/127 (about 47%) of the time and on
         * ULTRA_RARE 3/127 (about 2.4%); RARE_MATERIAL, at 27, is slightly more likely than
         * UNCOMMON.
         */
        COMMON(60),
        UNCOMMON(25),
        RARE_MATERIAL(27),
        RARE(12),
        ULTRA_RARE(3);

        public final int weight;

        Tier(int weight) {
            this.weight = weight;
        }
    }

    /** One reel face — display item plus the key used for group matching. */
    public record Symbol(Tier tier, Supplier<Item> item, String matchKey) {
        /**
         * Resolves the supplier on every call and returns a fresh one-item stack, so callers may
         * modify it freely.
         */
        public ItemStack display() {
            return new ItemStack(item.get());
        }
    }

    /**
     * Null until the first symbols() call, then an immutable list that is never rebuilt; the
     * synchronized accessor keeps two first calls from building it twice.
     */
    private static List<Symbol> symbols;

    /** The live pool, built on first use (items must be registered). */
    public static synchronized List<Symbol> symbols() {
        // Once built, the pool never changes, so items registered after the first call never
        // appear on the reels.
        if (symbols != null) return symbols;
        List<Symbol> list = new ArrayList<>();
        // — COMMON: plain items, 1 face each.
        addPlain(list, Tier.COMMON, () -> Items.f_42416_);
        addPlain(list, Tier.COMMON, () -> Items.f_42417_);
        addPlain(list, Tier.COMMON, () -> Items.f_42534_);
        addPlain(list, Tier.COMMON, () -> Items.f_151049_);
        addPlain(list, Tier.COMMON, ModItems.MANAITE);
        addPlain(list, Tier.COMMON, ModItems.GOLD_STICK);
        // — UNCOMMON: wands, 1 face each, plus the mana potion.
        list.add(new Symbol(Tier.UNCOMMON, ModItems.WILD_MAGIC_WAND, "wand"));
        list.add(new Symbol(Tier.UNCOMMON, ModItems.TRANSMUTATION_WAND, "wand"));
        list.add(new Symbol(Tier.UNCOMMON, ModItems.WOLF_WAND, "wand"));
        list.add(new Symbol(Tier.UNCOMMON, ModItems.TELEPORTATION_WAND, "wand"));
        list.add(new Symbol(Tier.UNCOMMON, ModItems.MECHANICAL_TELEPORTATION_WAND, "wand"));
        addPlain(list, Tier.UNCOMMON, ModItems.MANA_POTION);
        // — RARE_MATERIAL: upgrade materials, 1 face each.
        addPlain(list, Tier.RARE_MATERIAL, ModItems.DESTRUCTION_ENERGY);
        addPlain(list, Tier.RARE_MATERIAL, ModItems.REFINED_MANAITE_INGOT);
        addPlain(list, Tier.RARE_MATERIAL, ModItems.RAW_DRACOSITE);
        // — RARE: this mod's spell pages (never boss-exclusive or false-realm pages).
        for (Item item : ForgeRegistries.ITEMS) {
            if (!(item instanceof SpellPageItem)) continue;
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(item);
            if (id == null || !"goldswands".equals(id.m_135827_())) continue;
            if (SlotMachineRewards.BOSS_EXCLUSIVE_KEYS.contains(id.toString())) continue;
            if (item instanceof FalseRealmSpellPageItem) continue;
            // Native pages get extra faces; every page is further scaled by its rarity weight.
            int faces = (GamblerTomeItem.isNativeKey(id.toString()) ? GAMBLER_PAGE_WEIGHT : 1)
                    * PageRarity.weight(id.toString());
            // Face count only weights which page is picked once RARE is chosen, not how often RARE
            // comes up. For example, a native page with rarity weight 2 gets 12 × 2 = 24 faces, a
            // non-native one gets 2, and a weight of 0 or below adds none.
            for (int i = 0; i < faces; i++) {
                // All pages share one match key, so any three pages form a three-of-a-kind.
                list.add(new Symbol(Tier.RARE, () -> item, "spell_page"));
            }
        }
        // — ULTRA_RARE: tomes, 1 face each.
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.EARTH_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.WATER_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.LIGHTNING_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.FIRE_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.SOUL_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.SCULK_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.ACID_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.APPRENTICE_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.NOVICE_TOME, "tome"));
        list.add(new Symbol(Tier.ULTRA_RARE, ModItems.GAMBLER_TOME, "tome"));
        // Made immutable so callers and the group lookups cannot alter the shared pool.
        symbols = List.copyOf(list);
        return symbols;
    }

    /** A non-family plain item, grouped by its own item id. */
    private static void addPlain(List<Symbol> list, Tier tier, Supplier<Item> item) {
        // The supplier is resolved here, at pool build time, and the item id becomes the match
        // key; an unregistered item falls back to its toString() as the key.
        Item resolved = item.get();
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(resolved);
        list.add(new Symbol(tier, item, id == null ? resolved.toString() : id.toString()));
    }

    /** The first reel is a plain weighted roll. */
    public static Symbol rollFirst(RandomSource random) {
        return roll(random);
    }

    /** A later reel. If {@code matching} is given, the reel may be nudged into
     *  that symbol's group — more likely when {@code twoAlreadyAgree} says the
     *  earlier reels already match. */
    public static Symbol rollNext(RandomSource random, Symbol matching, boolean twoAlreadyAgree) {
        // With twoAlreadyAgree the draw below 100 must be under 25 (a 25% nudge), otherwise under
        // 6; a reel that is not nudged can still match by chance through the normal roll.
        if (matching != null && random.m_188503_(100)
                < (twoAlreadyAgree ? THIRD_REEL_NUDGE_PERCENT : SECOND_REEL_NUDGE_PERCENT)) {
            return sameGroupAs(matching, random);
        }
        return roll(random);
    }

    /** Any face sharing the symbol's match key (possibly the symbol itself). */
    private static Symbol sameGroupAs(Symbol symbol, RandomSource random) {
        // The group keeps duplicate faces, so a page with 24 faces is 24 times as likely to be
        // chosen as a one-face page.
        List<Symbol> group = new ArrayList<>();
        for (Symbol s : symbols()) {
            if (s.matchKey().equals(symbol.matchKey())) group.add(s);
        }
        // Only a symbol whose key is absent from the pool yields an empty group; it is then
        // returned unchanged.
        if (group.isEmpty()) return symbol;
        return group.get(random.m_188503_(group.size()));
    }

    /** A weighted pull: pick a tier by weight, then a face within that tier. */
    public static Symbol roll(RandomSource random) {
        List<Symbol> all = symbols();
        int total = 0;
        for (Tier t : Tier.values()) total += t.weight;
        // Worked example: r = 90 fails COMMON (90 ≥ 60, r becomes 30), fails UNCOMMON (30 ≥ 25, r
        // becomes 5), then 5 < 27 selects RARE_MATERIAL.
        int r = random.m_188503_(total);
        Tier chosen = Tier.COMMON;
        for (Tier t : Tier.values()) {
            if (r < t.weight) { chosen = t; break; }
            r -= t.weight;
        }
        List<Symbol> inTier = new ArrayList<>();
        for (Symbol s : all) if (s.tier() == chosen) inTier.add(s);
        // If the chosen tier has no faces, for example RARE when no page qualified, the pick is
        // uniform over the whole pool instead.
        if (inTier.isEmpty()) return all.get(random.m_188503_(all.size()));
        return inTier.get(random.m_188503_(inTier.size()));
    }

    /** Chance in percent that a three-of-a-kind becomes a MEGA jackpot. */
    public static final int MEGA_JACKPOT_PERCENT = 35;
    /**
     * A plain triple pays 3 of the item, or 3 × 3 = 9 on a MEGA jackpot.
     */
    private static final int PLAIN_TRIPLE_COUNT = 3; private static final int MEGA_MULTIPLIER = 3;

    /** Match keys of the spell page, tome and wand families. */
    public static final String SPELL_MATCH_KEY = "spell_page";
    public static final String TOME_MATCH_KEY = "tome";
    public static final String WAND_MATCH_KEY = "wand";

    /** Outcome of a spin. {@code bummer} marks a losing spin whose two outer reels match. */
    public record Result(List<ItemStack> prizes, boolean threeOfAKind, boolean mega, boolean bummer) {
        public boolean hasPrize() { return !prizes.isEmpty(); }
    }

    /** Spell pages that are never put on the reels. */
    private static final Set<String> BOSS_EXCLUSIVE_KEYS;
    static {
        // Runs when the class initializes, before any outside call to symbols(), which filters
        // pages against this set by their full namespaced id.
        Set<String> k = new HashSet<>(ForeignSpellRegistry.RESEARCHER_BOSS_KEY_SET);
        k.add("goldswands:sonic_boom"); // also kept off the reels
        BOSS_EXCLUSIVE_KEYS = Set.copyOf(k);
    }

    /** Whether the key is one of the spell page, tome or wand families. */
    private static boolean isFamily(String key) {
        // Keeps family pairs out of the pair payout in resolve.
        return SPELL_MATCH_KEY.equals(key) || TOME_MATCH_KEY.equals(key)
                || WAND_MATCH_KEY.equals(key);
    }

    /**
     * Resolves a spin. Three of a kind is a win:
     *  - {@code spell_page}: a random page of the faces' school (if all three
     *    share one), else any random page — one per copy
     *  - tome / wand: that item if all three faces are the same item, else a
     *    random item of the group per copy
     *  - anything else: {@value #PLAIN_TRIPLE_COUNT}× that item
     * A MEGA jackpot multiplies the copies by {@value #MEGA_MULTIPLIER}.
     * Two matching neighbouring reels of a non-family item pay one of the
     * middle item; everything else pays nothing.
     */
    public static Result resolve(Symbol a, Symbol b, Symbol c, RandomSource random) {
        String ka = a.matchKey(), kb = b.matchKey(), kc = c.matchKey();

        if (ka.equals(kb) && kb.equals(kc)) {
            // Drawn once per three-of-a-kind: 35 in 100 draws make it MEGA and multiply the copies
            // by 3.
            boolean mega = random.m_188503_(100) < MEGA_JACKPOT_PERCENT;
            int copies = mega ? MEGA_MULTIPLIER : 1;
            List<ItemStack> prizes = new ArrayList<>();
            if (SPELL_MATCH_KEY.equals(ka)) {
                String school = schoolOf(a);
                // All three faces need the same non-null school; one page with no school falls
                // back to any random page.
                boolean sameSchool = school != null && school.equals(schoolOf(b)) && school.equals(schoolOf(c));
                for (int i = 0; i < copies; i++) {
                    ItemStack page = sameSchool ? randomPageOfSchool(school, random) : randomSpellPage(random);
                    // A null pick is skipped, so a MEGA win can hold fewer than three stacks.
                    if (page != null) prizes.add(page);
                }
            } else if (TOME_MATCH_KEY.equals(ka) || WAND_MATCH_KEY.equals(ka)) {
                // Compares item identity; identical faces pay one stack of 1 or 3, while mixed
                // faces pay separate random picks.
                boolean sameFace = a.item().get() == b.item().get() && b.item().get() == c.item().get();
                if (sameFace) {
                    prizes.add(new ItemStack(a.item().get(), copies));
                } else {
                    // Different tomes/wands: one random item of the group per copy.
                    for (int i = 0; i < copies; i++) {
                        ItemStack pick = randomOfGroup(ka, random);
                        if (pick != null) prizes.add(pick);
                    }
                }
            } else {
                // Plain keys are per item id, so a, b and c all hold the same item here.
                prizes.add(new ItemStack(a.item().get(), PLAIN_TRIPLE_COUNT * copies));
            }
            return new Result(prizes, true, mega, false);
        }

        // A pair on neighbouring reels of a non-family item pays one of that item.
        if ((ka.equals(kb) || kb.equals(kc)) && !isFamily(kb)) {
            List<ItemStack> prizes = new ArrayList<>();
            // b is always one of the matching pair, so its item is the prize.
            prizes.add(new ItemStack(b.item().get(), 1));
            return new Result(prizes, false, false, false);
        }
        // bummer is also true when a and c share a family key, for example two different wands on
        // the outer reels.
        return new Result(new ArrayList<>(), false, false, ka.equals(kc));
    }

    /** Which school a spell face belongs to — by its element mapping, the
     *  shared gambler school for natives, or null. */
    private static String schoolOf(Symbol symbol) {
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(symbol.item().get());
        if (id == null) return null;
        ForeignSpellRegistry.Element element = ForeignSpellRegistry.elementOf(id.toString());
        // An element mapping takes precedence over the native gambler school.
        if (element != null) return element.name();
        return GamblerTomeItem.isNativeKey(id.toString()) ? "gambler" : null;
    }

    /** A random spell page of {@code school} (any page if the school has none),
     *  picked via {@link PageRarity} from the pages deduped by item. */
    private static ItemStack randomPageOfSchool(String school, RandomSource random) {
        // Pages are deduped so PageRarity.pickItem sees each item once, regardless of its face
        // count on the reels.
        List<Item> pages = new ArrayList<>();
        for (Symbol s : symbols()) {
            if (!SPELL_MATCH_KEY.equals(s.matchKey())) continue;
            Item item = s.item().get();
            if (school.equals(schoolOf(s)) && !pages.contains(item)) pages.add(item);
        }
        // No page of this school in the pool: fall back to any page.
        if (pages.isEmpty()) return randomSpellPage(random);
        return new ItemStack(PageRarity.pickItem(pages, random));
    }

    /** A random distinct item of the group {@code matchKey}, or null if the group is empty. */
    private static ItemStack randomOfGroup(String matchKey, RandomSource random) {
        List<Item> pool = new ArrayList<>();
        for (Symbol s : symbols()) {
            // Deduped, so each distinct tome or wand is equally likely regardless of face count.
            if (matchKey.equals(s.matchKey()) && !pool.contains(s.item().get())) pool.add(s.item().get());
        }
        if (pool.isEmpty()) return null;
        return new ItemStack(pool.get(random.m_188503_(pool.size())));
    }

    /** A random spell page face (any school), or null if there are none. */
    private static ItemStack randomSpellPage(RandomSource random) {
        List<Item> pages = new ArrayList<>();
        for (Symbol s : symbols()) {
            // Not deduped, so a native page with 12 times the faces is 12 times as likely as a
            // one-face page of equal rarity.
            if (SPELL_MATCH_KEY.equals(s.matchKey())) pages.add(s.item().get());
        }
        if (pages.isEmpty()) return null;
        return new ItemStack(pages.get(random.m_188503_(pages.size())));
    }
}
