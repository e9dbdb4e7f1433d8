/*
 * Builds and casts the list of outcomes that True Wild Magic can roll. build scans the item
 * registry for spell pages that resolve to an owning tome, adds one entry per WildSpell, then adds
 * amulets and items from a fixed class list. cast dispatches an entry by its kind. Wand spells go
 * to SpellCaster, amulets to a timed borrow in the amulet slot, and other items run their use
 * action on a temporary stack. Pages are cast through their tome's engine, using a synthetic
 * one-page tome. displayName gives each entry its label.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.entity.MageSpellPool;
import com.allenia.goldswands.spells.SpellCaster;
import com.allenia.goldswands.spells.WildSpell;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/**
 * The pool of True Wild Magic outcomes. Each entry is one of:
 * <ul>
 *   <li>a <em>spell page</em> together with the tome that natively teaches it;</li>
 *   <li>a <em>wild-wand spell</em> — one of the {@link WildSpell}s, cast once;</li>
 *   <li>an <em>active item</em> — either an amulet lent to the player's amulet slot via
 *       {@link AmuletSlot#borrow}, or an item whose use action is run once.</li>
 * </ul>
 * Casting a page reuses the owning tome's tryCast path with a synthetic tome holding only the
 * chosen page.
 */
public final class TrueWildMagicPool {

    /** How long a borrowed amulet stays in the amulet slot: 60 seconds. */
    public static final int AMULET_BUFF_TICKS = 1200;

    /**
     * Holds only static members and is never instantiated.
     */
    private TrueWildMagicPool() {}

    /**
     * One pool outcome.
     *
     * @param spellKey   the page's registry id, set only for a spell-page outcome.
     * @param owningTome the tome that natively teaches {@code spellKey}, set alongside it.
     * @param wandSpell  the wand spell to cast once, set only for a wild-wand outcome.
     * @param activeItem the amulet to borrow or the item to use, set only for an active-item outcome.
     */
    public record Entry(@Nullable String spellKey, @Nullable Item owningTome,
                        @Nullable WildSpell wandSpell, @Nullable Item activeItem) {
        /**
         * cast and displayName test for a wand entry first, so a record with several fields set is
         * treated as the first kind checked.
         */
        boolean isWand() { return wandSpell != null; }

        @Nullable public String spellKey() { return spellKey; }
        @Nullable public Item owningTome() { return owningTome; }
        @Nullable public WildSpell wandSpell() { return wandSpell; }
        @Nullable public Item activeItem() { return activeItem; }
    }

    /** Builds the pool: spell pages, wand spells, and active items. */
    public static List<Entry> build() {
        // The pool is ordered pages first, then wand spells, then active items, in registry and
        // enum order.
        List<Entry> pool = new ArrayList<>();

        // --- Spell pages -------------------------------------------------------------------------
        // Every registered spell page whose owning tome can be resolved; pages no tome owns are skipped.
        for (net.minecraft.world.item.Item item : net.minecraftforge.registries.ForgeRegistries.ITEMS) {
            if (!(item instanceof SpellPageItem)) continue;
            net.minecraft.resources.ResourceLocation pageId =
                    net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(item);
            // An item with no registry key is skipped rather than given a null spell key.
            if (pageId == null) continue;
            String key = pageId.toString();
            // The page's full id, namespace included, is the key that owningTomeFor resolves and
            // that cast later hands to the tome engines.
            Item tome = owningTomeFor(item, key);
            if (tome == null) continue;
            pool.add(new Entry(key, tome, null, null));
        }

        // --- Wild-wand spells --------------------------------------------------------------------
        // Every WildSpell is its own pool outcome.
        for (WildSpell spell : WildSpell.values()) {
            pool.add(new Entry(null, null, spell, null));
        }

        // --- Active items ------------------------------------------------------------------------
        // Items of the listed classes and every amulet each form their own outcome.
        for (Item item : net.minecraftforge.registries.ForgeRegistries.ITEMS) {
            // Classes are matched by exact runtime class, so a subclass of a listed class is left
            // out unless it is listed itself. The else branch keeps an item that is both listed
            // and an AmuletItem from being added twice.
            if (ACTIVE_ITEM_CLASSES.contains(item.getClass())) {
                pool.add(new Entry(null, null, null, item));
            } else if (item instanceof AmuletItem) {
                // Any AmuletItem matches here; cast later lends it to the amulet slot instead of
                // running its use action.
                pool.add(new Entry(null, null, null, item));
            }
        }

        // A new mutable list is built on every call; nothing is cached between calls.
        return pool;
    }

    /** Item classes whose use action can be rolled as a pool outcome. */
    private static final Set<Class<?>> ACTIVE_ITEM_CLASSES = Set.of(
            BagOfHoldingItem.class,
            DracosianBoatItem.class,
            LarvaLauncherItem.class,
            DragonBreathDrinkItem.class,
            EldritchFinItem.class,
            ElementalWildMagicWandItem.class,
            FossilFuelBottleItem.class,
            HeartOfEarthItem.class,
            HornOfSummonsItem.class,
            LiquidLightningItem.class,
            ManaInfestedAppleItem.class,
            ManaIngrainedShieldItem.class,
            ManaPotionItem.class,
            RuneChiselItem.class,
            SculkCorruptedManaShardItem.class,
            SlimeyManaGooItem.class,
            CroakingManaGlandItem.class,
            SoulSpineItem.class,
            SoulInfusedManaPowderItem.class,
            SpearItem.class,
            TeleportationWandItem.class,
            MechanicalTeleportationWandItem.class,
            TransmutationWandItem.class,
            WildfireRodItem.class,
            WitherStaffItem.class,
            WolfWandItem.class,
            HiveWandItem.class,
            UndeadLegionWandItem.class,
            HoglinStampedeWandItem.class,
            AllayBeaconWandItem.class,
            SlyFoxWandItem.class,
            FrogChorusWandItem.class,
            WandOfWeedRemovalItem.class,
            TrainingWandItem.class,
            HellforgedWandItem.class,
            BubbleWandItem.class,
            MembranousFanItem.class,
            PowderKegWandItem.class,
            FrogWhipItem.class);

    /** The tome that natively teaches {@code pageItem} / {@code key}; null when no tome owns it. */
    @Nullable
    private static Item owningTomeFor(Item pageItem, String key) {
        // Checks run in order and the first match wins: the foreign spell registry first, then
        // each native-key test, then the False Realms page type.
        ForeignSpellRegistry.Element element = ForeignSpellRegistry.elementOf(key);
        if (element != null) {
            // A key with a foreign element returns here and never reaches the native-key tests
            // below.
            return ForeignSpellRegistry.tomeItemFor(element);
        }
        // The native-key tests run before the page-type check, so a key claimed by one of these
        // tomes goes to that tome even when the page is a FalseRealmSpellPageItem.
        if (SculkTomeItem.isNativeKey(key)) {
            return ModItems.SCULK_TOME.get();
        }
        if (HermitTomeItem.isNativeKey(key)) {
            return ModItems.HERMIT_TOME.get();
        }
        if (PillagerTomeItem.isNativeKey(key)) {
            return ModItems.PILLAGER_TOME.get();
        }
        if (GamblerTomeItem.isNativeKey(key)) {
            return ModItems.GAMBLER_TOME.get();
        }
        // False Realms pages belong to the False Realms tome.
        if (pageItem instanceof FalseRealmSpellPageItem) {
            return ModItems.TOME_OF_FALSE_REALMS.get();
        }
        // build skips any page that reaches this point.
        return null;
    }

    /**
     * Runs the item's use action: a fresh stack of the item is swapped into the main hand for the
     * call and the previously held stack restored afterwards.
     */
    private static void useItemEffect(Level level, Player player, Item item) {
        // The held stack is saved before the swap so it can be put back afterward.
        ItemStack held = player.m_21120_(InteractionHand.MAIN_HAND);
        // A fresh one-item stack is used, so the use action runs against a new stack rather than
        // the player's own.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        try {
            // The returned result and any change to the fresh stack are dropped once the hand is
            // restored.
            item.m_7203_(level, player, InteractionHand.MAIN_HAND);
        } finally {
            // This runs in finally, so the original stack comes back even if the use action
            // throws.
            player.m_21008_(InteractionHand.MAIN_HAND, held);
        }
    }

    /** Display label for an entry. */
    public static net.minecraft.network.chat.Component displayName(Entry entry) {
        // A wand spell's constant name becomes title-case words; a name such as FROST_NOVA would
        // become Frost Nova. Empty pieces from doubled underscores are skipped.
        if (entry.isWand()) {
            StringBuilder sb = new StringBuilder();
            for (String w : entry.wandSpell().name().toLowerCase(java.util.Locale.ROOT).split("_")) {
                if (w.isEmpty()) continue;
                if (sb.length() > 0) sb.append(' ');
                sb.append(Character.toUpperCase(w.charAt(0))).append(w.substring(1));
            }
            return net.minecraft.network.chat.Component.m_237113_(sb.toString());
        }
        // Amulets get a fixed (60s) suffix that matches AMULET_BUFF_TICKS; the text is literal and
        // does not follow the constant.
        if (entry.activeItem() instanceof AmuletItem amulet) {
            return new ItemStack(amulet).m_41786_().m_6881_().m_130946_(" (60s)");
        }
        if (entry.activeItem() != null) {
            return new ItemStack(entry.activeItem()).m_41786_();
        }
        // A page entry is named through MageSpellPool, and an entry with nothing set shows a
        // question mark.
        return entry.spellKey() != null
                ? MageSpellPool.displayNameOf(entry.spellKey())
                : net.minecraft.network.chat.Component.m_237113_("?");
    }

    /**
     * Casts one outcome once. Wand spells go through {@link SpellCaster}; amulets are lent to the
     * amulet slot for {@link #AMULET_BUFF_TICKS} ticks; other active items run their use action;
     * spell pages are cast through the owning tome.
     */
    public static void cast(Level level, Player player, Entry entry, ItemStack sourceBook) {
        // Kinds are tested in the same order as displayName: wand, then amulet, then other active
        // item, then page.
        if (entry.isWand()) {
            SpellCaster.castSpell(entry.wandSpell(), player, level);
            return;
        }
        if (entry.activeItem() instanceof AmuletItem amulet) {
            // A non-server player gets nothing for an amulet entry, and the return below still
            // ends the cast.
            if (player instanceof net.minecraft.server.level.ServerPlayer sp) {
                AmuletSlot.borrow(sp, amulet, AMULET_BUFF_TICKS);
                // The 60s in this message is literal text, like the suffix in displayName.
                sp.m_5661_(net.minecraft.network.chat.Component.m_237113_("True Wild Magic: ")
                        .m_7220_(new ItemStack(amulet).m_41786_())
                        .m_130946_(" for 60s").m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE), true);
            }
            return;
        }
        if (entry.activeItem() != null) {
            useItemEffect(level, player, entry.activeItem());
            return;
        }
        Item tome = entry.owningTome();
        // An entry with a key but no tome, or a tome but no key, does nothing.
        if (tome == null || entry.spellKey() == null) return;

        // Gambler and Hermit pages are handled before any synthetic tome is built, and only the
        // gambler call receives the real source book.
        if (tome instanceof GamblerTomeItem) {
            // The gambler engine casts directly from the key.
            GamblerTomeItem.castNativeKey(level, player, entry.spellKey(), sourceBook);
            return;
        }
        if (tome instanceof HermitTomeItem) {
            // The hermit engine casts directly from the key.
            HermitTomeItem.castNativeKey(level, player, entry.spellKey());
            return;
        }

        // Every other engine casts through its tryCast. The chosen page is wrapped in a synthetic
        // tome stack, so the real book is never modified.
        CompoundTag tag = new CompoundTag();
        ListTag learned = new ListTag();
        learned.add(net.minecraft.nbt.StringTag.m_129297_(entry.spellKey()));
        tag.m_128365_("LearnedSpells", learned);
        tag.m_128405_("SelectedSpell", 0);
        // Built from the owning tome's own item, so each engine sees its own tome type on the
        // stack.
        ItemStack synthetic = new ItemStack(tome);
        synthetic.m_41751_(tag);

        // The first matching branch wins; a tome that matches none of them leaves the cast doing
        // nothing.
        if (tome instanceof EarthTomeItem) {
            EarthTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof WaterTomeItem) {
            WaterTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof LightningTomeItem) {
            LightningTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof FireTomeItem) {
            FireTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof SoulTomeItem) {
            SoulTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof SculkTomeItem) {
            SculkTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof AcidTomeItem) {
            AcidTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof PillagerTomeItem) {
            PillagerTomeItem.tryCast(level, player, synthetic);
        } else if (tome instanceof TomeOfFalseRealmsItem) {
            TomeOfFalseRealmsItem.tryCast(level, player, synthetic);
        } else if (tome instanceof GamblerTomeItem) {
            GamblerTomeItem.tryCast(level, player, synthetic);
        } else if (ForeignSpellRegistry.elementOf(entry.spellKey())
                == ForeignSpellRegistry.Element.BARBARIAN) {
            BarbarianSpells.tryCast(level, player, synthetic);
        } else if (tome instanceof VoidTomeItem) {
            VoidSpells.tryCast(level, player, synthetic);
        } else if (tome instanceof ClericTomeItem) {
            ClericSpells.tryCast(level, player, synthetic);
        }
    }
}
