/*
 * Declares every item the mod adds and queues each one in a single Forge DeferredRegister under
 * the goldswands namespace. Each public static field pairs a registry name with a supplier. The
 * suppliers do not run when the class loads; they run when Forge fires the item registry event,
 * which only reaches ITEMS after register(IEventBus) has attached it to the mod event bus, and
 * only from then do the RegistryObject fields hold items. Most entries hand construction to a
 * dedicated item class, while several armour sets are built here as ArmorItem subclasses whose
 * tooltip override calls one shared private helper per set. A few FoodProperties constants are
 * built at class load and captured by the suppliers declared after them.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.entity.MageSpellPool;
import com.allenia.goldswands.fluid.ModFluids;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.food.Foods;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.AxeItem;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.ShovelItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static state and is never instantiated by this code. Every field below is initialised
 * in declaration order during class initialisation, but that order only decides the order in which
 * entries are queued on ITEMS, because no item is constructed until the registry event runs the
 * suppliers.
 */
public class ModItems {
    /**
     * The namespace string given here becomes the prefix of every registry name below, and the
     * same goldswands prefix appears in the translation keys used by the tooltip helpers. A
     * registry name must be unique within this namespace, and DeferredRegister rejects a second
     * entry with the same name.
     */
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(ForgeRegistries.ITEMS, "goldswands");
    /**
     * ITEMS.register takes the path part of the registry name and a supplier, and returns a
     * RegistryObject that has no value until the supplier has run during the registry event.
     * Calling get() on it earlier, for example from another class's static initialiser, fails, so
     * code that needs the Item must run after registration. A constructor reference such as
     * WildMagicWandItem::new works as the supplier only because that class has a no-argument
     * constructor.
     */
    public static final RegistryObject<Item> WILD_MAGIC_WAND = ITEMS.register("wild_magic_wand", WildMagicWandItem::new);
    /**
     * Unlike the constructor references around it, this entry builds the Properties here and
     * passes them in, so the boat class must take a Properties argument. The same m_41487_(1) call
     * is repeated on the horn, bags, launcher and buckets further down.
     */
    public static final RegistryObject<Item> DRACOSIAN_BOAT = ITEMS.register("dracosian_boat", () -> new DracosianBoatItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BUTTERFLY_WINGS = ITEMS.register("butterfly_wings", ButterflyWingsItem::new);
    public static final RegistryObject<Item> SKY_CAPE = ITEMS.register("sky_cape", SkyCapeItem::new);
    public static final RegistryObject<Item> TRANSMUTATION_WAND = ITEMS.register("transmutation_wand", TransmutationWandItem::new);
    /**
     * These wand and tool entries carry no configuration in this file; every value they depend on
     * is fixed inside their own classes, so changing one of them means editing that class, not
     * this line.
     */
    public static final RegistryObject<Item> WOLF_WAND = ITEMS.register("wolf_wand", WolfWandItem::new);
    public static final RegistryObject<Item> WAND_OF_WEED_REMOVAL = ITEMS.register("wand_of_weed_removal", WandOfWeedRemovalItem::new);
    public static final RegistryObject<Item> TRAINING_WAND = ITEMS.register("training_wand", TrainingWandItem::new);
    public static final RegistryObject<Item> HELLFORGED_WAND = ITEMS.register("hellforged_wand", HellforgedWandItem::new);
    public static final RegistryObject<Item> BUBBLE_WAND = ITEMS.register("bubble_wand", BubbleWandItem::new);
    public static final RegistryObject<Item> MEMBRANOUS_FAN = ITEMS.register("membranous_fan", MembranousFanItem::new);
    public static final RegistryObject<Item> POWDER_KEG_WAND = ITEMS.register("powder_keg_wand", PowderKegWandItem::new);
    /**
     * Three bows are separate classes rather than one class built with different arguments, so any
     * setting they share has to be changed in each class.
     */
    public static final RegistryObject<Item> GREAT_BOW = ITEMS.register("great_bow", GreatBowItem::new);
    public static final RegistryObject<Item> AMETHYST_BOW = ITEMS.register("amethyst_bow", AmethystBowItem::new);
    public static final RegistryObject<Item> IRON_BOW = ITEMS.register("iron_bow", IronBowItem::new);
    public static final RegistryObject<Item> WAND_OF_THE_HIVE = ITEMS.register("wand_of_the_hive", HiveWandItem::new);
    public static final RegistryObject<Item> WAND_OF_THE_UNDEAD_LEGION = ITEMS.register("wand_of_the_undead_legion", UndeadLegionWandItem::new);
    public static final RegistryObject<Item> HOGLIN_STAMPEDE_WAND = ITEMS.register("hoglin_stampede_wand", HoglinStampedeWandItem::new);
    public static final RegistryObject<Item> ALLAY_BEACON_WAND = ITEMS.register("allay_beacon_wand", AllayBeaconWandItem::new);
    public static final RegistryObject<Item> SLY_FOX_WAND = ITEMS.register("sly_fox_wand", SlyFoxWandItem::new);
    public static final RegistryObject<Item> FROG_CHORUS_WAND = ITEMS.register("frog_chorus_wand", FrogChorusWandItem::new);
    public static final RegistryObject<Item> TELEPORTATION_WAND = ITEMS.register("teleportation_wand", TeleportationWandItem::new);
    public static final RegistryObject<Item> MECHANICAL_TELEPORTATION_WAND = ITEMS.register("mechanical_teleportation_wand", MechanicalTeleportationWandItem::new);
    public static final RegistryObject<Item> ECHOLOCATION_ANTLER = ITEMS.register("echolocation_antler", EcholocationAntlerItem::new);
    /**
     * All four mana potion tiers are ManaPotionItem instances; they differ only in which static
     * factory builds them and the number passed to it. The first two pass the ints 20 and 40 to
     * the same factory, so they behave alike apart from that argument.
     */
    public static final RegistryObject<Item> MANA_POTION = ITEMS.register("mana_potion", () -> ManaPotionItem.flat(20));
    public static final RegistryObject<Item> MANA_POTION_II = ITEMS.register("mana_potion_ii", () -> ManaPotionItem.flat(40));
    /**
     * This tier uses a different factory that takes a float, 0.75F, instead of an int, so its
     * effect is computed by another path inside ManaPotionItem than the two tiers above.
     */
    public static final RegistryObject<Item> MANA_POTION_III = ITEMS.register("mana_potion_iii", () -> ManaPotionItem.percentOfMax(0.75F));
    /**
     * The fourth tier goes through a third factory with the int 200. Changing a tier's strength
     * means editing the argument here; changing how it is applied means editing the factory.
     */
    public static final RegistryObject<Item> MANA_POTION_IV = ITEMS.register("mana_potion_iv", () -> ManaPotionItem.flatOverfill(200));
    /**
     * Item.Properties setters return the same Properties object, which is why the two calls can be
     * chained and the combined result handed to the constructor. The 150 passed to m_41503_ recurs
     * on RUNE_CHISEL below, and CHISEL passes 999 to the same method.
     */
    public static final RegistryObject<Item> DELAYED_MAGIC_WAND = ITEMS.register("delayed_magic_wand", () -> new DelayedMagicWandItem(new Item.Properties().m_41487_(1).m_41503_(150)));
    /**
     * From here down, many reagents and drops have their own item classes while their plain
     * siblings further down use the base Item, so which one to copy depends on whether the new
     * item needs custom behaviour.
     */
    public static final RegistryObject<Item> MANA_INFESTED_APPLE = ITEMS.register("mana_infested_apple", ManaInfestedAppleItem::new);
    public static final RegistryObject<Item> AMETHYST_APPLE = ITEMS.register("amethyst_apple", AmethystAppleItem::new);
    public static final RegistryObject<Item> HEART_OF_EARTH = ITEMS.register("heart_of_earth", HeartOfEarthItem::new);
    public static final RegistryObject<Item> LIQUID_LIGHTNING = ITEMS.register("liquid_lightning", LiquidLightningItem::new);
    public static final RegistryObject<Item> WILDFIRE_ROD = ITEMS.register("wildfire_rod", WildfireRodItem::new);
    public static final RegistryObject<Item> SOUL_INFUSED_MANA_POWDER = ITEMS.register("soul_infused_mana_powder", SoulInfusedManaPowderItem::new);
    public static final RegistryObject<Item> SLIMEY_MANA_GOO = ITEMS.register("slimey_mana_goo", SlimeyManaGooItem::new);
    public static final RegistryObject<Item> CROAKING_MANA_GLAND = ITEMS.register("croaking_mana_gland", CroakingManaGlandItem::new);
    public static final RegistryObject<Item> ROYAL_JELLY = ITEMS.register("royal_jelly", RoyalJellyItem::new);
    public static final RegistryObject<Item> AMALGAM_CORE = ITEMS.register("amalgam_core", AmalgamCoreItem::new);
    public static final RegistryObject<Item> FLOATING_CLOUD = ITEMS.register("floating_cloud", FloatingCloudItem::new);
    public static final RegistryObject<Item> ROYAL_POLLEN = ITEMS.register("royal_pollen", RoyalPollenItem::new);
    public static final RegistryObject<Item> FROG_WHIP = ITEMS.register("frog_whip", FrogWhipItem::new);
    public static final RegistryObject<Item> ELDRITCH_FIN = ITEMS.register("eldritch_fin", EldritchFinItem::new);
    public static final RegistryObject<Item> SOUL_SPINE = ITEMS.register("soul_spine", SoulSpineItem::new);
    /**
     * A bare Item with default Properties has no behaviour beyond the base class: these materials
     * only exist to be referenced by recipes, loot or other code through their RegistryObject.
     */
    public static final RegistryObject<Item> COPPER_ROD = ITEMS.register("copper_rod", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SKY_SHARD = ITEMS.register("sky_shard", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> COPPER_NUGGET = ITEMS.register("copper_nugget", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DRACOSIAN_BARK = ITEMS.register("dracosian_bark", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> RAW_IRONBARK = ITEMS.register("raw_ironbark", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> IRONBARK_INGOT = ITEMS.register("ironbark_ingot", () -> new Item(new Item.Properties()));
    /**
     * The crown is a lone helmet built directly from ArmorItem with WildfireCrownArmorMaterial. It
     * has no tooltip override, so, unlike the manaite, hellforged and cursed steel sets, no extra
     * lines are appended for it here.
     */
    public static final RegistryObject<Item> WILDFIRE_CROWN = ITEMS.register("wildfire_crown", () -> new ArmorItem(WildfireCrownArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties()));
    /**
     * The imperfect ingot is a plain Item while the finished ingot on the next line has its own
     * class, so only the latter can carry custom behaviour.
     */
    public static final RegistryObject<Item> IMPERFECT_CURSED_STEEL_INGOT = ITEMS.register("imperfect_cursed_steel_ingot", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> CURSED_STEEL_INGOT = ITEMS.register("cursed_steel_ingot", CursedSteelIngotItem::new);
    public static final RegistryObject<Item> FIRESTEEL_INGOT = ITEMS.register("firesteel_ingot", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> MANAITE = ITEMS.register("manaite", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> REFINED_MANAITE_INGOT = ITEMS.register("refined_manaite_ingot", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SOUL_SLICER = ITEMS.register("soul_slicer", SoulSlicerItem::new);
    public static final RegistryObject<Item> CURSED_SWORD = ITEMS.register("cursed_sword", CursedSwordItem::new);
    /**
     * Four different registry names share GamblerSpellPageItem::new. Each supplier call creates
     * its own instance, so these are four distinct items of one class; since the constructor takes
     * no arguments, code that must tell them apart has to compare against the RegistryObject or
     * the registry name rather than the class.
     */
    public static final RegistryObject<Item> GAMBLERS_FALLACY = ITEMS.register("gamblers_fallacy", GamblerSpellPageItem::new);
    public static final RegistryObject<Item> MAGICIANS_DRUG = ITEMS.register("magicians_drug", GamblerSpellPageItem::new);
    public static final RegistryObject<Item> TRUE_WILD_MAGIC = ITEMS.register("true_wild_magic", GamblerSpellPageItem::new);
    public static final RegistryObject<Item> SHUFFLE_THE_DECK = ITEMS.register("shuffle_the_deck", GamblerSpellPageItem::new);
    public static final RegistryObject<Item> CURSED_ENTRAPMENT_SCRAP = ITEMS.register("cursed_entrapment_scrap", () -> new Item(new Item.Properties()));
    /**
     * The locator's behaviour lives entirely in StructureLocatorItem; nothing about it is
     * configured here.
     */
    public static final RegistryObject<Item> STRUCTURE_LOCATOR = ITEMS.register("structure_locator", StructureLocatorItem::new);
    public static final RegistryObject<Item> GOLD_STICK = ITEMS.register("gold_stick", () -> new Item(new Item.Properties()));
    /**
     * The int and float after the tier are bonuses added to the tier's own values. Attack speed is
     * the player's base of 4.0 plus the float, so this sword swings at 4.0 - 2.4 = 1.6 per second,
     * whatever CopperTier returns.
     */
    public static final RegistryObject<Item> COPPER_SWORD = ITEMS.register("copper_sword", () -> new SwordItem(CopperTier.INSTANCE, 3, -2.4F, new Item.Properties()));
    /**
     * The shovel uses the same pattern: 4.0 - 3.0 = 1.0 attacks per second, plus a 1.5 damage
     * bonus on top of the tier's value.
     */
    public static final RegistryObject<Item> COPPER_SHOVEL = ITEMS.register("copper_shovel", () -> new ShovelItem(CopperTier.INSTANCE, 1.5F, -3.0F, new Item.Properties()));
    /**
     * 4.0 - 2.8 = 1.2 attacks per second for the pickaxe, with an int damage bonus of 1.
     */
    public static final RegistryObject<Item> COPPER_PICKAXE = ITEMS.register("copper_pickaxe", () -> new PickaxeItem(CopperTier.INSTANCE, 1, -2.8F, new Item.Properties()));
    /**
     * The axe trades speed for damage: 4.0 - 3.2 = 0.8 attacks per second against a 7.0 damage
     * bonus, the largest of the copper set.
     */
    public static final RegistryObject<Item> COPPER_AXE = ITEMS.register("copper_axe", () -> new AxeItem(CopperTier.INSTANCE, 7.0F, -3.2F, new Item.Properties()));
    /**
     * The negative bonus lowers the hoe's damage below the tier's value, while 4.0 - 2.0 = 2.0
     * attacks per second makes it the fastest copper tool.
     */
    public static final RegistryObject<Item> COPPER_HOE = ITEMS.register("copper_hoe", () -> new HoeItem(CopperTier.INSTANCE, -1, -2.0F, new Item.Properties()));
    /**
     * Each manaite and refined manaite tool has a class of its own instead of a shared tool class
     * with tier arguments, so tier-wide changes have to be repeated across the pairs.
     */
    public static final RegistryObject<Item> MANAITE_SWORD = ITEMS.register("manaite_sword", ManaiteSwordItem::new);
    public static final RegistryObject<Item> REFINED_MANAITE_SWORD = ITEMS.register("refined_manaite_sword", RefinedManaiteSwordItem::new);
    public static final RegistryObject<Item> AMETHYST_DAGGER = ITEMS.register("amethyst_dagger", AmethystDaggerItem::new);
    public static final RegistryObject<Item> MANAITE_PICKAXE = ITEMS.register("manaite_pickaxe", ManaitePickaxeItem::new);
    public static final RegistryObject<Item> REFINED_MANAITE_PICKAXE = ITEMS.register("refined_manaite_pickaxe", RefinedManaitePickaxeItem::new);
    public static final RegistryObject<Item> MANAITE_AXE = ITEMS.register("manaite_axe", ManaiteAxeItem::new);
    public static final RegistryObject<Item> REFINED_MANAITE_AXE = ITEMS.register("refined_manaite_axe", RefinedManaiteAxeItem::new);
    public static final RegistryObject<Item> MANAITE_HOE = ITEMS.register("manaite_hoe", ManaiteHoeItem::new);
    public static final RegistryObject<Item> REFINED_MANAITE_HOE = ITEMS.register("refined_manaite_hoe", RefinedManaiteHoeItem::new);
    public static final RegistryObject<Item> MANAITE_SHOVEL = ITEMS.register("manaite_shovel", ManaiteShovelItem::new);
    public static final RegistryObject<Item> REFINED_MANAITE_SHOVEL = ITEMS.register("refined_manaite_shovel", RefinedManaiteShovelItem::new);
    /**
     * The manaite spear is built from SpearItem, whose name does not carry the manaite prefix; the
     * registry name is what ties it to that material.
     */
    public static final RegistryObject<Item> MANAITE_SPEAR = ITEMS.register("manaite_spear", SpearItem::new);
    public static final RegistryObject<Item> ELEMENTAL_BATTLEAXE = ITEMS.register("elemental_battleaxe", ElementalBattleaxeItem::new);
    public static final RegistryObject<Item> ACID_CROSSBOW = ITEMS.register("acid_crossbow", AcidCrossbowItem::new);
    public static final RegistryObject<Item> WITHER_STAFF = ITEMS.register("wither_staff", WitherStaffItem::new);
    /**
     * ModFluids.SHIMMER_SOURCE is passed as the object itself rather than its value, so the bucket
     * reads the fluid only when it needs it. Reading it here in the supplier would tie item
     * registration to the fluid already being present. The Items constant given to m_41495_ is
     * shared with the soul lava bucket below.
     */
    public static final RegistryObject<Item> SHIMMER_BUCKET = ITEMS.register("shimmer_bucket", () -> new BucketItem(ModFluids.SHIMMER_SOURCE, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)));
    public static final RegistryObject<Item> SOUL_LAVA_BUCKET = ITEMS.register("soul_lava_bucket", () -> new BucketItem(ModFluids.SOUL_LAVA_SOURCE, new Item.Properties().m_41495_(Items.f_42446_).m_41487_(1)));
    /**
     * The spawner item takes no arguments, so what it spawns is decided inside
     * AcidicSlimeSpawnerItem.
     */
    public static final RegistryObject<Item> ACIDIC_SLIME_SPAWNER = ITEMS.register("acidic_slime_spawner", AcidicSlimeSpawnerItem::new);
    public static final RegistryObject<Item> BOAR_TUSK = ITEMS.register("boar_tusk", () -> new Item(new Item.Properties()));
    /**
     * The horn and the two packs receive their Properties from here, each with the same
     * m_41487_(1) call as the boat and buckets, so adding another property to them means changing
     * these lambdas, not their classes.
     */
    public static final RegistryObject<Item> HORN_OF_SUMMONS = ITEMS.register("horn_of_summons", () -> new HornOfSummonsItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> BAG_OF_HOLDING  = ITEMS.register("bag_of_holding",  () -> new BagOfHoldingItem(new Item.Properties().m_41487_(1)));
    public static final RegistryObject<Item> WANDERERS_PACK  = ITEMS.register("wanderers_pack",  () -> new WanderersPackItem(new Item.Properties().m_41487_(1)));
    /**
     * An anonymous ArmorItem subclass is created inside the supplier, so each call builds a fresh
     * one-off class instance. Its m_7373_ override replaces the inherited one without calling
     * super, so the tooltip list only gains the lines appendManaiteArmorTooltip adds.
     */
    public static final RegistryObject<Item> MANAITE_HELMET = ITEMS.register("manaite_helmet", () -> new ArmorItem(ManaiteArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties()) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            // The helper is declared further down the file; static methods, unlike static fields,
            // may be referenced before their declaration, so this call compiles regardless of
            // order.
            appendManaiteArmorTooltip(tooltip);
        }
    });
    /**
     * The chestplate repeats the helmet's override exactly; all four manaite pieces must call the
     * same helper so the set shows the same lines on every slot.
     */
    public static final RegistryObject<Item> MANAITE_CHESTPLATE = ITEMS.register("manaite_chestplate", () -> new ArmorItem(ManaiteArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties()) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            appendManaiteArmorTooltip(tooltip);
        }
    });
    /**
     * Same override as the helmet and chestplate, differing only in ArmorItem.Type.
     */
    public static final RegistryObject<Item> MANAITE_LEGGINGS = ITEMS.register("manaite_leggings", () -> new ArmorItem(ManaiteArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties()) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            appendManaiteArmorTooltip(tooltip);
        }
    });
    /**
     * Same override again; a fifth manaite piece would need to copy this block to keep its tooltip
     * in line with the set.
     */
    public static final RegistryObject<Item> MANAITE_BOOTS = ITEMS.register("manaite_boots", () -> new ArmorItem(ManaiteArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties()) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            appendManaiteArmorTooltip(tooltip);
        }
    });

    /**
     * Groups the four hellforged pieces as named nested classes instead of anonymous ones. The
     * holder class itself has no members of its own and is never instantiated; it only scopes the
     * names Helmet, Chestplate, Leggings and Boots so they don't clash with the cursed steel
     * classes below.
     */
    private static final class HellforgedArmor {

        /**
         * Because the constructor is private, the piece can only be created from code inside
         * ModItems, which is exactly where the registration lambdas below are.
         */
        private static final class Helmet extends ArmorItem {

            /**
             * Properties come from the caller so the registration line decides them; every
             * hellforged piece is registered with the same m_41486_() call.
             */
            private Helmet(final Properties properties) {
                // Material and slot are fixed here, so a caller cannot build a hellforged helmet
                // with another material or slot.
                super(HellforgedArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, properties);
            }

            /**
             * Overrides m_7373_ without calling super, so only the hellforged lines are appended;
             * stack, level and flag are ignored and the same lines appear for every stack.
             */
            @Override
            public void m_7373_(final ItemStack stack, @Nullable final net.minecraft.world.level.Level level,
                    final List<net.minecraft.network.chat.Component> tooltip,
                    final net.minecraft.world.item.TooltipFlag flag) {
                // Delegating to one helper keeps all four hellforged pieces' tooltips identical,
                // so the text is changed in one place.
                appendHellforgedArmorTooltip(tooltip);
            }
        }

        /**
         * Chestplate piece; identical in shape to Helmet apart from the slot passed to the
         * superclass.
         */
        private static final class Chestplate extends ArmorItem {

            /**
             * Private for the same reason as Helmet's constructor: only ModItems builds these.
             */
            private Chestplate(final Properties properties) {
                super(HellforgedArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE,
                        properties);
            }

            /**
             * Same override as the helmet, appending the shared hellforged lines and nothing else.
             */
            @Override
            public void m_7373_(final ItemStack stack, @Nullable final net.minecraft.world.level.Level level,
                    final List<net.minecraft.network.chat.Component> tooltip,
                    final net.minecraft.world.item.TooltipFlag flag) {
                appendHellforgedArmorTooltip(tooltip);
            }
        }

        /**
         * Leggings piece, again fixed to HellforgedArmorMaterial.INSTANCE and only varying the
         * slot.
         */
        private static final class Leggings extends ArmorItem {

            /**
             * Called only from the HELLFORGED_LEGGINGS supplier.
             */
            private Leggings(final Properties properties) {
                super(HellforgedArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS,
                        properties);
            }

            /**
             * Same tooltip override; none of the four pieces inspects the stack, so enchantments
             * or damage never change these lines.
             */
            @Override
            public void m_7373_(final ItemStack stack, @Nullable final net.minecraft.world.level.Level level,
                    final List<net.minecraft.network.chat.Component> tooltip,
                    final net.minecraft.world.item.TooltipFlag flag) {
                appendHellforgedArmorTooltip(tooltip);
            }
        }

        /**
         * Boots piece, the last of the four hellforged slots.
         */
        private static final class Boots extends ArmorItem {

            /**
             * Called only from the HELLFORGED_BOOTS supplier.
             */
            private Boots(final Properties properties) {
                super(HellforgedArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, properties);
            }

            /**
             * Same override as the other three pieces.
             */
            @Override
            public void m_7373_(final ItemStack stack, @Nullable final net.minecraft.world.level.Level level,
                    final List<net.minecraft.network.chat.Component> tooltip,
                    final net.minecraft.world.item.TooltipFlag flag) {
                appendHellforgedArmorTooltip(tooltip);
            }
        }
    }

    /**
     * Appends two lines in a fixed order, which is the order they show under the item name: first
     * the fire_resistance key styled DARK_GREEN, then the set_bonus key styled GRAY. Adding to the
     * caller's list instead of returning a new one is what lets it be called from m_7373_, which
     * has no return value.
     */
    private static void appendHellforgedArmorTooltip(final List<net.minecraft.network.chat.Component> tooltip) {
        // Each line is a Component built from a translation key string, so the wording lives in
        // the language files and only the key and ChatFormatting style are set here.
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.hellforged_armor.fire_resistance")
                .m_130940_(ChatFormatting.DARK_GREEN));
        // The set-bonus line follows the fire-resistance line; swapping these two calls swaps
        // their order in every hellforged tooltip.
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.hellforged_armor.set_bonus")
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * The nested classes are private, but their private constructors are reachable from these
     * lambdas because both sit inside the same top-level class. All four pieces receive the same
     * Properties setup, so a change to it has to be made on all four lines.
     */
    public static final RegistryObject<Item> HELLFORGED_HELMET     = ITEMS.register("hellforged_helmet",     () -> new HellforgedArmor.Helmet    (new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> HELLFORGED_CHESTPLATE = ITEMS.register("hellforged_chestplate", () -> new HellforgedArmor.Chestplate(new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> HELLFORGED_LEGGINGS   = ITEMS.register("hellforged_leggings",   () -> new HellforgedArmor.Leggings  (new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> HELLFORGED_BOOTS       = ITEMS.register("hellforged_boots",       () -> new HellforgedArmor.Boots     (new Item.Properties().m_41486_()));

    /**
     * Only helmet and chestplate are named classes here; cursed steel leggings and boots are
     * registered further down as anonymous ArmorItem subclasses, yet all four pieces end up
     * calling appendCursedSteelArmorTooltip.
     */
    private static final class CursedSteelArmor {

        /**
         * Helmet piece fixed to CursedSteelArmorMaterial.INSTANCE and the HELMET slot.
         */
        private static final class Helmet extends ArmorItem {

            /**
             * Private, so only the CURSED_STEEL_HELMET supplier creates it.
             */
            private Helmet(final Properties properties) {
                super(CursedSteelArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, properties);
            }

            /**
             * Replaces the inherited tooltip without calling super and ignores stack, level and
             * flag, appending the same four cursed steel lines every time.
             */
            @Override
            public void m_7373_(final ItemStack stack, @Nullable final net.minecraft.world.level.Level level,
                    final List<net.minecraft.network.chat.Component> tooltip,
                    final net.minecraft.world.item.TooltipFlag flag) {
                appendCursedSteelArmorTooltip(tooltip);
            }
        }

        /**
         * Chestplate piece; identical to the helmet apart from the slot.
         */
        private static final class Chestplate extends ArmorItem {

            /**
             * Private, so only the CURSED_STEEL_CHESTPLATE supplier creates it.
             */
            private Chestplate(final Properties properties) {
                super(CursedSteelArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, properties);
            }

            /**
             * Same four-line tooltip as the helmet.
             */
            @Override
            public void m_7373_(final ItemStack stack, @Nullable final net.minecraft.world.level.Level level,
                    final List<net.minecraft.network.chat.Component> tooltip,
                    final net.minecraft.world.item.TooltipFlag flag) {
                appendCursedSteelArmorTooltip(tooltip);
            }
        }
    }

    /**
     * Appends four lines in order: a GRAY set_bonus header, two DARK_GREEN lines for the effects
     * and spells keys, then a RED mana line. The call order is the display order, so inserting a
     * line between them changes where it appears on all four cursed steel pieces.
     */
    private static void appendCursedSteelArmorTooltip(final List<net.minecraft.network.chat.Component> tooltip) {
        // The header line comes first and in GRAY, matching the set_bonus lines of the manaite,
        // refined manaite and hellforged helpers.
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.cursed_steel_armor.set_bonus")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.cursed_steel_armor.set_bonus_effects")
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.cursed_steel_armor.set_bonus_spells")
                .m_130940_(ChatFormatting.DARK_GREEN));
        // The only line any helper here styles RED; the other helpers use only DARK_GREEN and
        // GRAY.
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.cursed_steel_armor.set_bonus_mana")
                .m_130940_(ChatFormatting.RED));
    }

    /**
     * Helmet and chestplate use the nested classes above, both with the same m_41486_() property
     * that hellforged, dragon and voidite pieces also get.
     */
    public static final RegistryObject<Item> CURSED_STEEL_HELMET     = ITEMS.register("cursed_steel_helmet",     () -> new CursedSteelArmor.Helmet    (new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> CURSED_STEEL_CHESTPLATE = ITEMS.register("cursed_steel_chestplate", () -> new CursedSteelArmor.Chestplate(new Item.Properties().m_41486_()));
    /**
     * The cursed tools sit between the cursed armour entries; their position only affects queue
     * order, since each is built by its own class's no-argument constructor.
     */
    public static final RegistryObject<Item> CURSED_PICKAXE = ITEMS.register("cursed_pickaxe", () -> new CursedPickaxeItem());
    public static final RegistryObject<Item> CURSED_AXE = ITEMS.register("cursed_axe", () -> new CursedAxeItem());
    public static final RegistryObject<Item> CURSED_SHOVEL = ITEMS.register("cursed_shovel", () -> new CursedShovelItem());
    public static final RegistryObject<Item> CURSED_HOE = ITEMS.register("cursed_hoe", () -> new CursedHoeItem());
    /**
     * Built as an anonymous subclass instead of a nested class, but with the same material, the
     * same m_41486_() property and the same helper, so it behaves like the named cursed steel
     * pieces.
     */
    public static final RegistryObject<Item> CURSED_STEEL_LEGGINGS   = ITEMS.register("cursed_steel_leggings",   () -> new ArmorItem(CursedSteelArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41486_()) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
            appendCursedSteelArmorTooltip(tooltip);
        }
    });
    /**
     * Boots follow the same anonymous pattern as the leggings above, completing the four-slot set.
     */
    public static final RegistryObject<Item> CURSED_STEEL_BOOTS     = ITEMS.register("cursed_steel_boots",      () -> new ArmorItem(CursedSteelArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties().m_41486_()) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
            appendCursedSteelArmorTooltip(tooltip);
        }
    });

    /**
     * Two lines, the DARK_GREEN mana_bonus key above the GRAY set_bonus key. The manaite lambdas
     * higher up can call this although it is declared later, because a method reference by simple
     * name is not subject to forward-reference rules.
     */
    private static void appendManaiteArmorTooltip(final List<net.minecraft.network.chat.Component> tooltip) {
        // The mana line is added first so it sits directly under the item name.
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.manaite_armor.mana_bonus")
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.manaite_armor.set_bonus")
                .m_130940_(ChatFormatting.GRAY));
    }

    /**
     * Same pattern as the manaite set, written as single-line overrides; the only differences are
     * RefinedManaiteArmorMaterial and the helper called.
     */
    public static final RegistryObject<Item> REFINED_MANAITE_HELMET = ITEMS.register("refined_manaite_helmet", () -> new ArmorItem(RefinedManaiteArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties()) {
        @Override public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) { appendRefinedManaiteArmorTooltip(tooltip); }
    });
    /**
     * Chestplate override, identical apart from slot.
     */
    public static final RegistryObject<Item> REFINED_MANAITE_CHESTPLATE = ITEMS.register("refined_manaite_chestplate", () -> new ArmorItem(RefinedManaiteArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties()) {
        @Override public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) { appendRefinedManaiteArmorTooltip(tooltip); }
    });
    /**
     * Leggings override, identical apart from slot.
     */
    public static final RegistryObject<Item> REFINED_MANAITE_LEGGINGS = ITEMS.register("refined_manaite_leggings", () -> new ArmorItem(RefinedManaiteArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties()) {
        @Override public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) { appendRefinedManaiteArmorTooltip(tooltip); }
    });
    /**
     * Boots override, identical apart from slot.
     */
    public static final RegistryObject<Item> REFINED_MANAITE_BOOTS = ITEMS.register("refined_manaite_boots", () -> new ArmorItem(RefinedManaiteArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties()) {
        @Override public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) { appendRefinedManaiteArmorTooltip(tooltip); }
    });

    /**
     * Mirrors appendManaiteArmorTooltip with refined_manaite keys, so refined pieces never show
     * the plain manaite text. Keeping two helpers means a change to one set's tooltip layout does
     * not touch the other.
     */
    private static void appendRefinedManaiteArmorTooltip(List<net.minecraft.network.chat.Component> tooltip) {
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.refined_manaite_armor.mana_bonus")
                .m_130940_(ChatFormatting.DARK_GREEN));
        tooltip.add(net.minecraft.network.chat.Component.m_237115_("item.goldswands.refined_manaite_armor.set_bonus")
                .m_130940_(ChatFormatting.GRAY));
    }
    /**
     * Copper and TNT armour have no tooltip override, so they show only what ArmorItem provides;
     * their material objects carry all their differences.
     */
    public static final RegistryObject<Item> COPPER_HELMET = ITEMS.register("copper_helmet", () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final RegistryObject<Item> COPPER_CHESTPLATE = ITEMS.register("copper_chestplate", () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> COPPER_LEGGINGS = ITEMS.register("copper_leggings", () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> COPPER_BOOTS = ITEMS.register("copper_boots", () -> new ArmorItem(CopperArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties()));
    /**
     * TNT pieces register exactly like the copper ones, differing only in
     * TntArmorMaterial.INSTANCE.
     */
    public static final RegistryObject<Item> TNT_HELMET = ITEMS.register("tnt_helmet", () -> new ArmorItem(TntArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties()));
    public static final RegistryObject<Item> TNT_CHESTPLATE = ITEMS.register("tnt_chestplate", () -> new ArmorItem(TntArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties()));
    public static final RegistryObject<Item> TNT_LEGGINGS = ITEMS.register("tnt_leggings", () -> new ArmorItem(TntArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties()));
    public static final RegistryObject<Item> TNT_BOOTS = ITEMS.register("tnt_boots", () -> new ArmorItem(TntArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties()));
    /**
     * The six runes are plain Items; FIRE_RUNE is the only one with the m_41486_() call, so it is
     * the only rune built with non-default Properties.
     */
    public static final RegistryObject<Item> EARTH_RUNE = ITEMS.register("earth_rune", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> WATER_RUNE = ITEMS.register("water_rune", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> LIGHTNING_RUNE = ITEMS.register("lightning_rune", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> FIRE_RUNE = ITEMS.register("fire_rune", () -> new Item(new Item.Properties().m_41486_()));
    public static final RegistryObject<Item> SOUL_RUNE = ITEMS.register("soul_rune", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> SCULK_RUNE = ITEMS.register("sculk_rune", () -> new Item(new Item.Properties()));
    /**
     * The rune chisel gets its Properties here, with the same m_41503_(150) as the delayed magic
     * wand, while CHISEL below passes 999 to that method.
     */
    public static final RegistryObject<Item> RUNE_CHISEL = ITEMS.register("rune_chisel", () -> new RuneChiselItem(new Item.Properties().m_41503_(150)));
    /**
     * Each elemental tome is registered directly above the wand that refers to it, both in this
     * file and in ITEMS' queue.
     */
    public static final RegistryObject<Item> EARTH_TOME = ITEMS.register("earth_tome", EarthTomeItem::new);
    public static final RegistryObject<Item> WATER_TOME = ITEMS.register("water_tome", WaterTomeItem::new);
    /**
     * The wand takes three things: a key collection from MageSpellPool, the tome's RegistryObject
     * and the tome's static tryCast method as a function. It receives the RegistryObject rather
     * than EARTH_TOME.get(), so constructing the wand never reads the tome item. The qualified
     * ModItems.EARTH_TOME also avoids any forward-reference restriction, and by the time this
     * supplier runs, class initialisation has finished so the field is set.
     */
    public static final RegistryObject<Item> EARTH_WILD_MAGIC_WAND = ITEMS.register("earth_wild_magic_wand", () -> new ElementalWildMagicWandItem(MageSpellPool.EARTH_KEYS, ModItems.EARTH_TOME, EarthTomeItem::tryCast));
    /**
     * Same wiring for water: WATER_KEYS, WATER_TOME and WaterTomeItem::tryCast. A new elemental
     * wand needs all three pieces to match, since the class itself is shared.
     */
    public static final RegistryObject<Item> WATER_WILD_MAGIC_WAND = ITEMS.register("water_wild_magic_wand", () -> new ElementalWildMagicWandItem(MageSpellPool.WATER_KEYS, ModItems.WATER_TOME, WaterTomeItem::tryCast));
    public static final RegistryObject<Item> LIGHTNING_TOME = ITEMS.register("lightning_tome", LightningTomeItem::new);
    /**
     * Lightning follows the same pattern with LIGHTNING_KEYS.
     */
    public static final RegistryObject<Item> LIGHTNING_WILD_MAGIC_WAND = ITEMS.register("lightning_wild_magic_wand", () -> new ElementalWildMagicWandItem(MageSpellPool.LIGHTNING_KEYS, ModItems.LIGHTNING_TOME, LightningTomeItem::tryCast));
    public static final RegistryObject<Item> FIRE_TOME = ITEMS.register("fire_tome", FireTomeItem::new);
    /**
     * The fire wand uses MageSpellPool.FIRE_WAND_KEYS, not a FIRE_KEYS field, so its key set is
     * chosen separately from the earth, water, lightning and soul wands.
     */
    public static final RegistryObject<Item> FIRE_WILD_MAGIC_WAND = ITEMS.register("fire_wild_magic_wand", () -> new ElementalWildMagicWandItem(MageSpellPool.FIRE_WAND_KEYS, ModItems.FIRE_TOME, FireTomeItem::tryCast));
    /**
     * The false realms tome has no wand entry; it is built on its own like the other non-elemental
     * tomes.
     */
    public static final RegistryObject<Item> TOME_OF_FALSE_REALMS = ITEMS.register("tome_of_false_realms", TomeOfFalseRealmsItem::new);
    public static final RegistryObject<Item> SOUL_TOME = ITEMS.register("soul_tome", SoulTomeItem::new);
    /**
     * Soul uses SOUL_KEYS, SOUL_TOME and SoulTomeItem::tryCast.
     */
    public static final RegistryObject<Item> SOUL_WILD_MAGIC_WAND = ITEMS.register("soul_wild_magic_wand", () -> new ElementalWildMagicWandItem(MageSpellPool.SOUL_KEYS, ModItems.SOUL_TOME, SoulTomeItem::tryCast));
    /**
     * Apprentice and novice tomes take no arguments and have no matching wand in this file.
     */
    public static final RegistryObject<Item> APPRENTICE_TOME = ITEMS.register("apprentice_tome", ApprenticeTomeItem::new);
    public static final RegistryObject<Item> NOVICE_TOME = ITEMS.register("novice_tome", NoviceTomeItem::new);

    /**
     * Gambler and hermit tomes, with the hermit spell page and other standalone pages, each come
     * from their own class.
     */
    public static final RegistryObject<Item> GAMBLER_TOME = ITEMS.register("gambler_tome", GamblerTomeItem::new);
    public static final RegistryObject<Item> HERMIT_TOME = ITEMS.register("hermit_tome", HermitTomeItem::new);
    public static final RegistryObject<Item> HERMIT_SPELL_PAGE = ITEMS.register("hermit_spell_page", HermitSpellPageItem::new);
    public static final RegistryObject<Item> MANA_DOMAIN_CREATION = ITEMS.register("mana_domain_creation", ManaDomainCreationPageItem::new);
    public static final RegistryObject<Item> DIMENSIONAL_RIFT = ITEMS.register("dimensional_rift", DimensionalRiftItem::new);
    public static final RegistryObject<Item> SCULK_TOME = ITEMS.register("sculk_tome", SculkTomeItem::new);
    /**
     * Like the fire wand, the sculk wand draws from a *_WAND_KEYS collection, SCULK_WAND_KEYS.
     */
    public static final RegistryObject<Item> SCULK_WILD_MAGIC_WAND = ITEMS.register("sculk_wild_magic_wand", () -> new ElementalWildMagicWandItem(MageSpellPool.SCULK_WAND_KEYS, ModItems.SCULK_TOME, SculkTomeItem::tryCast));
    /**
     * The seven sculk pages share SculkSpellPageItem::new, so their behaviour can only differ
     * through something keyed on the individual item, not the class.
     */
    public static final RegistryObject<Item> SONIC_BOOM = ITEMS.register("sonic_boom", SculkSpellPageItem::new);
    public static final RegistryObject<Item> SCULK_SHROUD = ITEMS.register("sculk_shroud", SculkSpellPageItem::new);
    public static final RegistryObject<Item> SILENT_STEP = ITEMS.register("silent_step", SculkSpellPageItem::new);
    public static final RegistryObject<Item> SHRIEK = ITEMS.register("shriek", SculkSpellPageItem::new);
    public static final RegistryObject<Item> SPREAD = ITEMS.register("spread", SculkSpellPageItem::new);
    public static final RegistryObject<Item> LIFE_STEAL = ITEMS.register("life_steal", SculkSpellPageItem::new);
    public static final RegistryObject<Item> SCULK_SHOT = ITEMS.register("sculk_shot", SculkSpellPageItem::new);
    /**
     * The shard is not a spell page; it has its own class even though it is registered among the
     * sculk pages.
     */
    public static final RegistryObject<Item> SCULK_CORRUPTED_MANA_SHARD = ITEMS.register("sculk_corrupted_mana_shard", SculkCorruptedManaShardItem::new);
    /**
     * Pillager pages follow the pillager tome and all share PillagerSpellPageItem::new.
     */
    public static final RegistryObject<Item> PILLAGER_TOME = ITEMS.register("pillager_tome", PillagerTomeItem::new);
    public static final RegistryObject<Item> PILLAGE_SHOT = ITEMS.register("pillage_shot", PillagerSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_AXE = ITEMS.register("summon_axe", PillagerSpellPageItem::new);
    public static final RegistryObject<Item> RAVAGE_NATURE = ITEMS.register("ravage_nature", PillagerSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_VEXES = ITEMS.register("summon_vexes", PillagerSpellPageItem::new);
    public static final RegistryObject<Item> EVOKER_FANGS = ITEMS.register("evoker_fangs", PillagerSpellPageItem::new);
    public static final RegistryObject<Item> ILLUSION = ITEMS.register("illusion", PillagerSpellPageItem::new);
    public static final RegistryObject<Item> VISIONS_OF_EVIL = ITEMS.register("visions_of_evil", PillagerSpellPageItem::new);
    /**
     * Barbarian pages share BarbarianSpellPageItem::new; DEATH_MATCH further down is also one of
     * them even though it is registered away from this group, since the class, not the position,
     * makes an item a barbarian page.
     */
    public static final RegistryObject<Item> CONCUSSION = ITEMS.register("concussion", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> BLOOD_BATH = ITEMS.register("blood_bath", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> HEART_OF_PRIDE = ITEMS.register("heart_of_pride", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> BARBARIANS_WRATH = ITEMS.register("barbarians_wrath", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> LUST_FOR_BLOOD = ITEMS.register("lust_for_blood", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> RED_WITH_ENVY = ITEMS.register("red_with_envy", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> BARBAROUS_GLUTTONY = ITEMS.register("barbarous_gluttony", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> VAMPIRIC_GREED = ITEMS.register("vampiric_greed", BarbarianSpellPageItem::new);
    public static final RegistryObject<Item> BARBARIC_SLOTH = ITEMS.register("barbaric_sloth", BarbarianSpellPageItem::new);
    /**
     * Void pages share VoidSpellPageItem::new; the set continues from VOID_PORTAL onward after the
     * armour entries.
     */
    public static final RegistryObject<Item> VOID_RIFT = ITEMS.register("void_rift", VoidSpellPageItem::new);
    public static final RegistryObject<Item> SHULKER_VOLLEY = ITEMS.register("shulker_volley", VoidSpellPageItem::new);
    public static final RegistryObject<Item> BANISH = ITEMS.register("banish", VoidSpellPageItem::new);
    /**
     * Registered in the middle of the void pages but built by its own VoidTouchedPearlItem class,
     * so it is not a spell page.
     */
    public static final RegistryObject<Item> VOID_TOUCHED_PEARL = ITEMS.register("void_touched_pearl", VoidTouchedPearlItem::new);
    public static final RegistryObject<Item> CONTAINMENT_BREACH = ITEMS.register("containment_breach", VoidSpellPageItem::new);
    public static final RegistryObject<Item> UNDERTOW = ITEMS.register("undertow", VoidSpellPageItem::new);
    public static final RegistryObject<Item> UNSTABLE_FUSION = ITEMS.register("unstable_fusion", VoidSpellPageItem::new);
    /**
     * The reliquary is a plain Item with no behaviour of its own.
     */
    public static final RegistryObject<Item> BONE_RELIQUARY = ITEMS.register("bone_reliquary", () -> new Item(new Item.Properties()));
    /**
     * Another BarbarianSpellPageItem, separated from the other barbarian pages only by its place
     * in the file.
     */
    public static final RegistryObject<Item> DEATH_MATCH = ITEMS.register("death_match", BarbarianSpellPageItem::new);
    /**
     * Acid pages share AcidSpellPageItem::new; ROYAL_OOZE, registered among the cleric pages, is
     * also one of them.
     */
    public static final RegistryObject<Item> ACID_TOME = ITEMS.register("acid_tome", AcidTomeItem::new);
    public static final RegistryObject<Item> SPITBALL = ITEMS.register("spitball", AcidSpellPageItem::new);
    public static final RegistryObject<Item> BUCKSHOT = ITEMS.register("buckshot", AcidSpellPageItem::new);
    public static final RegistryObject<Item> REGURGITATE = ITEMS.register("regurgitate", AcidSpellPageItem::new);
    public static final RegistryObject<Item> CORRODE = ITEMS.register("corrode", AcidSpellPageItem::new);
    public static final RegistryObject<Item> ACID_REFLUX = ITEMS.register("acid_reflux", AcidSpellPageItem::new);
    public static final RegistryObject<Item> DISSOLVE = ITEMS.register("dissolve", AcidSpellPageItem::new);
    public static final RegistryObject<Item> PUKE = ITEMS.register("puke", AcidSpellPageItem::new);
    public static final RegistryObject<Item> OPTIC_BLIGHT = ITEMS.register("optic_blight", AcidSpellPageItem::new);
    public static final RegistryObject<Item> ACID_RAIN = ITEMS.register("acid_rain", AcidSpellPageItem::new);
    /**
     * These two water pages are registered here while the rest of the WaterSpellPageItem entries
     * start at ICICLE_SHOT.
     */
    public static final RegistryObject<Item> SLICK_STITCHES = ITEMS.register("slick_stitches", WaterSpellPageItem::new);
    public static final RegistryObject<Item> SPINAL_SIPHON = ITEMS.register("spinal_siphon", WaterSpellPageItem::new);
    /**
     * Every amulet is an AmuletItem built by the same no-argument constructor, so each entry is a
     * separate instance that differs from the others only by registry name and object identity;
     * any per-amulet effect has to be chosen by comparing against these RegistryObjects.
     */
    public static final RegistryObject<Item> LIQUID_STEP_AMULET = ITEMS.register("liquid_step_amulet", AmuletItem::new);
    public static final RegistryObject<Item> ENDER_AMULET = ITEMS.register("ender_amulet", AmuletItem::new);
    public static final RegistryObject<Item> ILLUSION_AMULET = ITEMS.register("illusion_amulet", AmuletItem::new);
    public static final RegistryObject<Item> AGGRESSIVE_AMULET = ITEMS.register("aggressive_amulet", AmuletItem::new);
    public static final RegistryObject<Item> COMPRESSED_MANA_AMULET = ITEMS.register("compressed_mana_amulet", AmuletItem::new);
    public static final RegistryObject<Item> FIRE_MANA_AMULET = ITEMS.register("fire_mana_amulet", AmuletItem::new);
    public static final RegistryObject<Item> WATER_MANA_AMULET = ITEMS.register("water_mana_amulet", AmuletItem::new);
    public static final RegistryObject<Item> EARTH_MANA_AMULET = ITEMS.register("earth_mana_amulet", AmuletItem::new);
    public static final RegistryObject<Item> LIGHTNING_MANA_AMULET = ITEMS.register("lightning_mana_amulet", AmuletItem::new);
    public static final RegistryObject<Item> SOUL_MANA_AMULET = ITEMS.register("soul_mana_amulet", AmuletItem::new);
    public static final RegistryObject<Item> WATER_BREATHING_AMULET = ITEMS.register("water_breathing_amulet", AmuletItem::new);
    public static final RegistryObject<Item> SLEEP_WALKING_AMULET = ITEMS.register("sleep_walking_amulet", AmuletItem::new);
    public static final RegistryObject<Item> MANA_ABSORPTION_AMULET = ITEMS.register("mana_absorption_amulet", AmuletItem::new);
    public static final RegistryObject<Item> MINING_AMULET = ITEMS.register("mining_amulet", AmuletItem::new);
    public static final RegistryObject<Item> HIVE_AMULET = ITEMS.register("hive_amulet", AmuletItem::new);
    public static final RegistryObject<Item> GAMBLING_AMULET = ITEMS.register("gambling_amulet", AmuletItem::new);
    /**
     * The larva bucket takes default Properties, while the launcher gets the same m_41487_(1) call
     * used for other single items like the bags and horn.
     */
    public static final RegistryObject<Item> LARVA_BUCKET = ITEMS.register("larva_bucket", () -> new LarvaBucketItem(new Item.Properties()));
    public static final RegistryObject<Item> LARVA_LAUNCHER = ITEMS.register("larva_launcher", () -> new LarvaLauncherItem(new Item.Properties().m_41487_(1)));
    /**
     * Magnet and the amulets after it are more AmuletItem instances, split from the block above
     * only by the larva entries.
     */
    public static final RegistryObject<Item> MAGNET_AMULET = ITEMS.register("magnet_amulet", AmuletItem::new);
    public static final RegistryObject<Item> AUTO_FEED_AMULET = ITEMS.register("auto_feed_amulet", AmuletItem::new);
    public static final RegistryObject<Item> SPELL_COOLDOWN_AMULET = ITEMS.register("spell_cooldown_amulet", AmuletItem::new);
    public static final RegistryObject<Item> SERENITY_AMULET = ITEMS.register("serenity_amulet", AmuletItem::new);
    public static final RegistryObject<Item> VOID_WALKER_AMULET = ITEMS.register("void_walker_amulet", AmuletItem::new);
    public static final RegistryObject<Item> DESTRUCTION_MANA_AMULET = ITEMS.register("destruction_mana_amulet", AmuletItem::new);
    /**
     * Void and dracosian tomes have their own classes; the dracosian pages follow and share
     * DracosianSpellPageItem::new.
     */
    public static final RegistryObject<Item> VOID_TOME = ITEMS.register("void_tome", VoidTomeItem::new);
    public static final RegistryObject<Item> DRACOSIAN_TOME = ITEMS.register("dracosian_tome", DracosianTomeItem::new);
    public static final RegistryObject<Item> CURSE_SYMBIOSIS = ITEMS.register("curse_symbiosis", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> RESTRAINMENT = ITEMS.register("restrainment", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> DESTRUCTION_BALL = ITEMS.register("destruction_ball", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> DRACOSIAN_GOLEMS = ITEMS.register("dracosian_golems", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> SWORD_BARRAGE = ITEMS.register("sword_barrage", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> SWORD_WHIP = ITEMS.register("sword_whip", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> JUMP_IN_BATTLE = ITEMS.register("jump_in_battle", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> MONOLITH_SLAM = ITEMS.register("monolith_slam", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> COUNTERSPELL = ITEMS.register("counterspell", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> AUTONOMOUS_INSTINCT = ITEMS.register("autonomous_instinct", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> MEDITATE = ITEMS.register("meditate", DracosianSpellPageItem::new);
    public static final RegistryObject<Item> COPYCAT = ITEMS.register("copycat", DracosianSpellPageItem::new);
    /**
     * Voidite, dragon scale and other materials below are plain Items; only the snout and rod
     * carry their own classes.
     */
    public static final RegistryObject<Item> RAW_VOIDITE = ITEMS.register("raw_voidite", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> VOIDITE_INGOT = ITEMS.register("voidite_ingot", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DRAGON_SCALE = ITEMS.register("dragon_scale", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DRAGON_SNOUT = ITEMS.register("dragon_snout", DragonSnoutItem::new);
    public static final RegistryObject<Item> VOID_ROD = ITEMS.register("void_rod", VoidRodItem::new);
    public static final RegistryObject<Item> IRONBARK_MACE = ITEMS.register("ironbark_mace", IronbarkMaceItem::new);
    public static final RegistryObject<Item> FIRESTEEL_TRIDENT = ITEMS.register("firesteel_trident", FiresteelTridentItem::new);
    /**
     * Fish built with Kind.PLAIN carry one MobEffectInstance, created once when the supplier runs
     * and then kept by that item, so all uses of the item refer to the same instance. The duration
     * is in ticks, so 600 is 30 seconds at 20 ticks per second, and amplifier 0 is the first
     * level.
     */
    public static final RegistryObject<Item> MAGMA_KOI = ITEMS.register("magma_koi", () -> new VoidRodFishItem(VoidRodFishItem.Kind.PLAIN, new MobEffectInstance(MobEffects.f_19607_, 600, 0)));
    public static final RegistryObject<Item> CINDER_EEL = ITEMS.register("cinder_eel", () -> new VoidRodFishItem(VoidRodFishItem.Kind.PLAIN, new MobEffectInstance(MobEffects.f_19598_, 600, 0)));
    /**
     * Only 100 ticks, or 5 seconds, the shortest duration among the fish.
     */
    public static final RegistryObject<Item> SOULFIN = ITEMS.register("soulfin", () -> new VoidRodFishItem(VoidRodFishItem.Kind.PLAIN, new MobEffectInstance(MobEffects.f_19605_, 100, 0)));
    /**
     * 300 ticks, or 15 seconds.
     */
    public static final RegistryObject<Item> WRAITH_PIKE = ITEMS.register("wraith_pike", () -> new VoidRodFishItem(VoidRodFishItem.Kind.PLAIN, new MobEffectInstance(MobEffects.f_19609_, 300, 0)));
    /**
     * Non-PLAIN kinds go through a one-argument constructor with no effect, so whatever they do is
     * decided in VoidRodFishItem by the Kind value alone.
     */
    public static final RegistryObject<Item> CREAMFISH = ITEMS.register("creamfish", () -> new VoidRodFishItem(VoidRodFishItem.Kind.CLEANSE));
    public static final RegistryObject<Item> PRISM_GUPPY = ITEMS.register("prism_guppy", () -> new VoidRodFishItem(VoidRodFishItem.Kind.RANDOM_GOOD));
    /**
     * 1200 ticks, or 60 seconds, the longest of the plain fish effects.
     */
    public static final RegistryObject<Item> SHIMMER_CARP = ITEMS.register("shimmer_carp", () -> new VoidRodFishItem(VoidRodFishItem.Kind.PLAIN, new MobEffectInstance(MobEffects.f_19621_, 1200, 0)));
    /**
     * Kind.TELEPORT also takes no effect argument; the behaviour comes from the Kind.
     */
    public static final RegistryObject<Item> VOIDFIN = ITEMS.register("voidfin", () -> new VoidRodFishItem(VoidRodFishItem.Kind.TELEPORT));
    public static final RegistryObject<Item> ABYSSAL_EEL = ITEMS.register("abyssal_eel", () -> new VoidRodFishItem(VoidRodFishItem.Kind.PLAIN, new MobEffectInstance(MobEffects.f_19591_, 600, 0)));
    /**
     * Kind.RANDOM_ANY, like RANDOM_GOOD above, has its outcome picked inside VoidRodFishItem.
     */
    public static final RegistryObject<Item> ODDFISH = ITEMS.register("oddfish", () -> new VoidRodFishItem(VoidRodFishItem.Kind.RANDOM_ANY));
    /**
     * AbilityArmorItem takes a translation key string as its last argument; all four dragon pieces
     * pass the same string, so it names the set, not the slot. Dragon and voidite pieces also get
     * the m_41486_() property.
     */
    public static final RegistryObject<Item> DRAGON_HELMET = ITEMS.register("dragon_helmet", () -> new AbilityArmorItem(DragonArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties().m_41486_(), "item.goldswands.dragon_armor"));
    public static final RegistryObject<Item> DRAGON_CHESTPLATE = ITEMS.register("dragon_chestplate", () -> new AbilityArmorItem(DragonArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41486_(), "item.goldswands.dragon_armor"));
    public static final RegistryObject<Item> DRAGON_LEGGINGS = ITEMS.register("dragon_leggings", () -> new AbilityArmorItem(DragonArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41486_(), "item.goldswands.dragon_armor"));
    public static final RegistryObject<Item> DRAGON_BOOTS = ITEMS.register("dragon_boots", () -> new AbilityArmorItem(DragonArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties().m_41486_(), "item.goldswands.dragon_armor"));
    /**
     * Voidite pieces use the same class with VoiditeArmorMaterial and their own shared key string.
     */
    public static final RegistryObject<Item> VOIDITE_HELMET = ITEMS.register("voidite_helmet", () -> new AbilityArmorItem(VoiditeArmorMaterial.INSTANCE, ArmorItem.Type.HELMET, new Item.Properties().m_41486_(), "item.goldswands.voidite_armor"));
    public static final RegistryObject<Item> VOIDITE_CHESTPLATE = ITEMS.register("voidite_chestplate", () -> new AbilityArmorItem(VoiditeArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Item.Properties().m_41486_(), "item.goldswands.voidite_armor"));
    public static final RegistryObject<Item> VOIDITE_LEGGINGS = ITEMS.register("voidite_leggings", () -> new AbilityArmorItem(VoiditeArmorMaterial.INSTANCE, ArmorItem.Type.LEGGINGS, new Item.Properties().m_41486_(), "item.goldswands.voidite_armor"));
    public static final RegistryObject<Item> VOIDITE_BOOTS = ITEMS.register("voidite_boots", () -> new AbilityArmorItem(VoiditeArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties().m_41486_(), "item.goldswands.voidite_armor"));
    /**
     * More VoidSpellPageItem entries, continuing the void page set from above.
     */
    public static final RegistryObject<Item> VOID_PORTAL = ITEMS.register("void_portal", VoidSpellPageItem::new);
    public static final RegistryObject<Item> VOID_WALKER = ITEMS.register("void_walker", VoidSpellPageItem::new);
    public static final RegistryObject<Item> DRAGONS_BREATH = ITEMS.register("dragons_breath", VoidSpellPageItem::new);
    public static final RegistryObject<Item> DRAGON_WINGS = ITEMS.register("dragon_wings", VoidSpellPageItem::new);
    public static final RegistryObject<Item> SHULKER_BULLET = ITEMS.register("shulker_bullet", VoidSpellPageItem::new);
    public static final RegistryObject<Item> VOID_TELEPORT = ITEMS.register("void_teleport", VoidSpellPageItem::new);
    public static final RegistryObject<Item> MITE_STASIS = ITEMS.register("mite_stasis", VoidSpellPageItem::new);
    public static final RegistryObject<Item> SHIMMER_RAIN = ITEMS.register("shimmer_rain", VoidSpellPageItem::new);
    public static final RegistryObject<Item> ESCAPE = ITEMS.register("escape", VoidSpellPageItem::new);
    public static final RegistryObject<Item> VOID_OF_FATE = ITEMS.register("void_of_fate", VoidSpellPageItem::new);
    public static final RegistryObject<Item> VOID_PUNCTURE = ITEMS.register("void_puncture", VoidSpellPageItem::new);
    public static final RegistryObject<Item> VOID_RETURNAL = ITEMS.register("void_returnal", VoidSpellPageItem::new);
    public static final RegistryObject<Item> PLAINS_WALKER = ITEMS.register("plains_walker", VoidSpellPageItem::new);
    public static final RegistryObject<Item> VOID_ROAM = ITEMS.register("void_roam", VoidSpellPageItem::new);
    public static final RegistryObject<Item> VOID_GOLEM = ITEMS.register("void_golem", VoidSpellPageItem::new);
    /**
     * Conqueror and cleric tomes, then the cleric pages that share ClericSpellPageItem::new.
     */
    public static final RegistryObject<Item> CONQUEROR_TOME = ITEMS.register("conqueror_tome", ConquerorTomeItem::new);
    public static final RegistryObject<Item> CLERIC_TOME = ITEMS.register("cleric_tome", ClericTomeItem::new);
    public static final RegistryObject<Item> HEALTH_SHOT = ITEMS.register("health_shot", ClericSpellPageItem::new);
    public static final RegistryObject<Item> BANDAGE = ITEMS.register("bandage", ClericSpellPageItem::new);
    public static final RegistryObject<Item> MEDKIT = ITEMS.register("medkit", ClericSpellPageItem::new);
    public static final RegistryObject<Item> MANA_SPLICE = ITEMS.register("mana_splice", ClericSpellPageItem::new);
    public static final RegistryObject<Item> MANA_GROWTH = ITEMS.register("mana_growth", ClericSpellPageItem::new);
    public static final RegistryObject<Item> REGENERATION = ITEMS.register("regeneration", ClericSpellPageItem::new);
    public static final RegistryObject<Item> BLACKSMITH = ITEMS.register("blacksmith", ClericSpellPageItem::new);
    /**
     * An acid page despite sitting among the cleric entries; its class decides which group it
     * belongs to.
     */
    public static final RegistryObject<Item> ROYAL_OOZE = ITEMS.register("royal_ooze", AcidSpellPageItem::new);
    /**
     * False realm pages all share FalseRealmSpellPageItem::new and have no matching wand in this
     * file.
     */
    public static final RegistryObject<Item> FALSE_GOD = ITEMS.register("false_god", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> REWRITE_REALITY = ITEMS.register("rewrite_reality", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> MIRROR_WORLD = ITEMS.register("mirror_world", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> ARCHITECTS_DOMAIN = ITEMS.register("architects_domain", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> PERFECT_LIE = ITEMS.register("perfect_lie", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> KINGS_AUTHORITY = ITEMS.register("kings_authority", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> FALSE_IMMORTALITY = ITEMS.register("false_immortality", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> CONVICTION = ITEMS.register("conviction", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> ECHO_STEP = ITEMS.register("echo_step", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> NOBLE_VERDICT = ITEMS.register("noble_verdict", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> FALSE_ENDING = ITEMS.register("false_ending", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> ECHOES_OF_DECEPTION = ITEMS.register("echoes_of_deception", FalseRealmSpellPageItem::new);
    public static final RegistryObject<Item> ESSENCE_OF_SILVER_PRINCE = ITEMS.register("essence_of_silver_prince", FalseRealmSpellPageItem::new);
    /**
     * Lightning pages share LightningSpellPageItem::new.
     */
    public static final RegistryObject<Item> STATIC_SHOCK = ITEMS.register("static_shock", LightningSpellPageItem::new);
    public static final RegistryObject<Item> ELECTRIC_CABLE = ITEMS.register("electric_cable", LightningSpellPageItem::new);
    public static final RegistryObject<Item> CHAIN_LIGHTNING = ITEMS.register("chain_lightning", LightningSpellPageItem::new);
    public static final RegistryObject<Item> ELECTRO_FORCE = ITEMS.register("electro_force", LightningSpellPageItem::new);
    public static final RegistryObject<Item> LIGHTNING_WAKE = ITEMS.register("lightning_wake", LightningSpellPageItem::new);
    public static final RegistryObject<Item> LIGHTNING_BOLT = ITEMS.register("lightning_bolt", LightningSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_WIND = ITEMS.register("summon_wind", LightningSpellPageItem::new);
    public static final RegistryObject<Item> GODSPEED = ITEMS.register("godspeed", LightningSpellPageItem::new);
    public static final RegistryObject<Item> SOFT_DESCENT = ITEMS.register("soft_descent", LightningSpellPageItem::new);
    public static final RegistryObject<Item> CLOUD_WALK = ITEMS.register("cloud_walk", LightningSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_AIR_GOLEM = ITEMS.register("summon_air_golem", LightningSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_ELECTRIC_GOLEM = ITEMS.register("summon_electric_golem", LightningSpellPageItem::new);
    public static final RegistryObject<Item> STATIC_SPRINGS = ITEMS.register("static_springs", LightningSpellPageItem::new);
    public static final RegistryObject<Item> TRIPLE_STRIKE = ITEMS.register("triple_strike", LightningSpellPageItem::new);
    public static final RegistryObject<Item> ROYAL_ASCENT = ITEMS.register("royal_ascent", LightningSpellPageItem::new);
    public static final RegistryObject<Item> THUNDERHEAD = ITEMS.register("thunderhead", LightningSpellPageItem::new);
    /**
     * Fire pages share FireSpellPageItem::new.
     */
    public static final RegistryObject<Item> FIRE_BOLT = ITEMS.register("fire_bolt", FireSpellPageItem::new);
    public static final RegistryObject<Item> FLAME_IMMUNITY = ITEMS.register("flame_immunity", FireSpellPageItem::new);
    public static final RegistryObject<Item> FLAMETHROWER = ITEMS.register("flamethrower", FireSpellPageItem::new);
    public static final RegistryObject<Item> SHRAPNEL = ITEMS.register("shrapnel", FireSpellPageItem::new);
    public static final RegistryObject<Item> LAVA_SKIN = ITEMS.register("lava_skin", FireSpellPageItem::new);
    public static final RegistryObject<Item> SMELT_SHOT = ITEMS.register("smelt_shot", FireSpellPageItem::new);
    public static final RegistryObject<Item> BOMB = ITEMS.register("bomb", FireSpellPageItem::new);
    public static final RegistryObject<Item> CORRUPTION = ITEMS.register("corruption", FireSpellPageItem::new);
    public static final RegistryObject<Item> DIMENSIONAL_RELOCATION = ITEMS.register("dimensional_relocation", FireSpellPageItem::new);
    public static final RegistryObject<Item> DIMENSIONAL_DOORWAY = ITEMS.register("dimensional_doorway", FireSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_FIRE_GOLEM = ITEMS.register("summon_fire_golem", FireSpellPageItem::new);
    public static final RegistryObject<Item> SELF_PROPULSION = ITEMS.register("self_propulsion", FireSpellPageItem::new);
    public static final RegistryObject<Item> SECOND_SUN = ITEMS.register("second_sun", FireSpellPageItem::new);
    public static final RegistryObject<Item> LAVA_RAIN = ITEMS.register("lava_rain", FireSpellPageItem::new);
    public static final RegistryObject<Item> MAGMA_KING = ITEMS.register("magma_king", FireSpellPageItem::new);
    public static final RegistryObject<Item> SMOKESCREEN = ITEMS.register("smokescreen", FireSpellPageItem::new);
    /**
     * Earth pages share EarthSpellPageItem::new; three unrelated item classes are interleaved with
     * them below.
     */
    public static final RegistryObject<Item> EARTH_WALL = ITEMS.register("earth_wall", EarthSpellPageItem::new);
    public static final RegistryObject<Item> GROWTH_SURGE = ITEMS.register("growth_surge", EarthSpellPageItem::new);
    public static final RegistryObject<Item> EARTH_MOUTH = ITEMS.register("earth_mouth", EarthSpellPageItem::new);
    public static final RegistryObject<Item> PILLAR_FOREST = ITEMS.register("pillar_forest", EarthSpellPageItem::new);
    public static final RegistryObject<Item> CRUMBLE = ITEMS.register("crumble", EarthSpellPageItem::new);
    public static final RegistryObject<Item> SOLIDIFY = ITEMS.register("solidify", EarthSpellPageItem::new);
    public static final RegistryObject<Item> STONE_SKIN = ITEMS.register("stone_skin", EarthSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_ORE = ITEMS.register("summon_ore", EarthSpellPageItem::new);
    public static final RegistryObject<Item> RING_OF_THORNS = ITEMS.register("ring_of_thorns", EarthSpellPageItem::new);
    public static final RegistryObject<Item> FOSSILIZE = ITEMS.register("fossilize", EarthSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_EARTH_GOLEM = ITEMS.register("summon_earth_golem", EarthSpellPageItem::new);
    public static final RegistryObject<Item> ROOT_ASCENSION = ITEMS.register("root_ascension", EarthSpellPageItem::new);
    public static final RegistryObject<Item> EARTH_SHOT = ITEMS.register("earth_shot", EarthSpellPageItem::new);
    public static final RegistryObject<Item> DRIPSTONE_COLLAPSE = ITEMS.register("dripstone_collapse", EarthSpellPageItem::new);
    public static final RegistryObject<Item> GAIN_DISTANCE = ITEMS.register("gain_distance", EarthSpellPageItem::new);
    /**
     * The fully qualified name points at a class in this same package, so it resolves to the same
     * type the simple name would.
     */
    public static final RegistryObject<Item> GOSSAMER_CLASP = ITEMS.register("gossamer_clasp", com.allenia.goldswands.items.GossamerClaspItem::new);
    public static final RegistryObject<Item> MOTHWING_BLADE = ITEMS.register("mothwing_blade", com.allenia.goldswands.items.MothwingBladeItem::new);
    public static final RegistryObject<Item> SPORE_GARDEN = ITEMS.register("spore_garden", EarthSpellPageItem::new);
    public static final RegistryObject<Item> HEARTBLOOM_THORN = ITEMS.register("heartbloom_thorn", com.allenia.goldswands.items.HeartbloomThornItem::new);
    /**
     * The remaining water pages; together with SLICK_STITCHES and SPINAL_SIPHON they make up the
     * WaterSpellPageItem set.
     */
    public static final RegistryObject<Item> ICICLE_SHOT = ITEMS.register("icicle_shot", WaterSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_WATER = ITEMS.register("summon_water", WaterSpellPageItem::new);
    public static final RegistryObject<Item> FROST_BITE = ITEMS.register("frost_bite", WaterSpellPageItem::new);
    public static final RegistryObject<Item> SCALDING_SPOUT = ITEMS.register("scalding_spout", WaterSpellPageItem::new);
    public static final RegistryObject<Item> GEYSER = ITEMS.register("geyser", WaterSpellPageItem::new);
    public static final RegistryObject<Item> SOAKED_SPRINT = ITEMS.register("soaked_sprint", WaterSpellPageItem::new);
    public static final RegistryObject<Item> REBREATHE = ITEMS.register("rebreathe", WaterSpellPageItem::new);
    public static final RegistryObject<Item> WATER_JET = ITEMS.register("water_jet", WaterSpellPageItem::new);
    public static final RegistryObject<Item> WEATHER_WIZARD = ITEMS.register("weather_wizard", WaterSpellPageItem::new);
    public static final RegistryObject<Item> FREEZE = ITEMS.register("freeze", WaterSpellPageItem::new);
    public static final RegistryObject<Item> BUBBLE_RISE = ITEMS.register("bubble_rise", WaterSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_WATER_GOLEM = ITEMS.register("summon_water_golem", WaterSpellPageItem::new);
    public static final RegistryObject<Item> SUMMON_ICE_GOLEM = ITEMS.register("summon_ice_golem", WaterSpellPageItem::new);
    public static final RegistryObject<Item> ELDER_PROTECTION = ITEMS.register("elder_protection", WaterSpellPageItem::new);
    /**
     * Soul pages share SoulSpellPageItem::new.
     */
    public static final RegistryObject<Item> WITHER_SKULL = ITEMS.register("wither_skull", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_GARDENS = ITEMS.register("soul_gardens", SoulSpellPageItem::new);
    public static final RegistryObject<Item> NECROTIC_GOLEMS = ITEMS.register("necrotic_golems", SoulSpellPageItem::new);
    public static final RegistryObject<Item> WITHER = ITEMS.register("wither", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_LASER = ITEMS.register("soul_laser", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_RUPTURE = ITEMS.register("soul_rupture", SoulSpellPageItem::new);
    public static final RegistryObject<Item> ANGELIC_BLESSING = ITEMS.register("angelic_blessing", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_SWAP = ITEMS.register("soul_swap", SoulSpellPageItem::new);
    public static final RegistryObject<Item> DEMON_FISTS = ITEMS.register("demon_fists", SoulSpellPageItem::new);
    public static final RegistryObject<Item> ALLY_CONVERSION = ITEMS.register("ally_conversion", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_BURN = ITEMS.register("soul_burn", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_TOTEM = ITEMS.register("soul_totem", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_ABSORPTION = ITEMS.register("soul_absorption", SoulSpellPageItem::new);
    public static final RegistryObject<Item> SOUL_DRAINAGE = ITEMS.register("soul_drainage", SoulSpellPageItem::new);
    /**
     * Unlike the other entries, this field is typed RegistryObject<BucketItem>, so callers get a
     * BucketItem from get() without a cast. It also gets default Properties with none of the extra
     * calls the shimmer and soul lava buckets make.
     */
    public static final RegistryObject<BucketItem> MILK_PLACER = ITEMS.register("milk_placer", () -> new BucketItem(ModFluids.MILK_SOURCE, new Item.Properties()));
    /**
     * The drink and the two dracosite materials after it have no configuration here.
     */
    public static final RegistryObject<Item> DRAGON_BREATH_DRINK = ITEMS.register("dragon_breath_drink", DragonBreathDrinkItem::new);
    public static final RegistryObject<Item> DRACOSITE = ITEMS.register("dracosite", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> RAW_DRACOSITE = ITEMS.register("raw_dracosite", () -> new Item(new Item.Properties()));
    public static final RegistryObject<Item> DESTRUCTION_ENERGY = ITEMS.register("destruction_energy", () -> new Item(new Item.Properties()));
    /**
     * The warblade and greatsword come from their own classes with no arguments.
     */
    public static final RegistryObject<Item> HELLFORGED_WARBLADE = ITEMS.register("hellforged_warblade", HellforgedWarbladeItem::new);
    public static final RegistryObject<Item> VOID_CHAMPIONS_GREATSWORD = ITEMS.register("void_champions_greatsword", VoidChampionGreatswordItem::new);
    /**
     * HolidayWeaponItem has at least two constructors: this one takes an int and two floats, while
     * the frozen greatsword below passes a fourth double value.
     */
    public static final RegistryObject<Item> ICICLE_CLEAVER = ITEMS.register("icicle_cleaver", () -> new HolidayWeaponItem(8, 1.6F, 0.1F));
    /**
     * Uses the four-argument overload; the extra 3.0 is a double, not a float like the two before
     * it.
     */
    public static final RegistryObject<Item> FROZEN_GREATSWORD = ITEMS.register("frozen_greatsword", () -> new HolidayWeaponItem(11, 0.8F, 0.0F, 3.0));
    /**
     * A lambda calling the no-argument constructor does the same as FrostmawSkullItem::new.
     */
    public static final RegistryObject<Item> FROSTMAWS_SKULL = ITEMS.register("frostmaws_skull", () -> new FrostmawSkullItem());
    public static final RegistryObject<Item> ICE_MASTERS_STAFF = ITEMS.register("ice_masters_staff", () -> new IceMasterStaffItem());
    public static final RegistryObject<Item> ATLAS_BLOOM_ROLL = ITEMS.register("atlas_bloom_roll", AtlasBloomRollItem::new);

    /**
     * The blade and warhammer come from their own classes with no arguments.
     */
    public static final RegistryObject<Item> BLADE_OF_CHRISTMAS_PAST = ITEMS.register("blade_of_christmas_past", ChristmasPastBladeItem::new);
    public static final RegistryObject<Item> FRACTURING_WARHAMMER = ITEMS.register("fracturing_warhammer", FracturingWarhammerItem::new);

    public static final RegistryObject<Item> GLACIAL_DAGGER = ITEMS.register("glacial_dagger", GlacialDaggerItem::new);
    /**
     * ChiselItem is subclassed anonymously only to replace its tooltip, so any tooltip ChiselItem
     * defines is not shown. The single line added here has no ChatFormatting call, unlike the
     * armour helpers.
     */
    public static final RegistryObject<Item> CHISEL = ITEMS.register("chisel", () -> new ChiselItem(new Item.Properties().m_41503_(999)) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            // Uses a tooltip.goldswands key, not the item.goldswands prefix the armour helpers
            // use.
            tooltip.add(Component.m_237115_("tooltip.goldswands.chiselitem"));
        }
    });
    /**
     * Same pattern as the chisel: the anonymous subclass replaces DragonBonemealItem's tooltip
     * with one description line.
     */
    public static final RegistryObject<Item> DRAGON_BONEMEAL = ITEMS.register("dragon_bonemeal", () -> new DragonBonemealItem(new Item.Properties()) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
            tooltip.add(Component.m_237115_("item.goldswands.dragon_bonemeal.description"));
        }
    });
    /**
     * Both horse meats reuse FoodProperties constants from the vanilla Foods class, so they eat
     * exactly like those vanilla foods.
     */
    public static final RegistryObject<Item> HORSE_MEAT = ITEMS.register("horse_meat", () -> new Item(new Item.Properties().m_41489_(Foods.f_38835_)));
    public static final RegistryObject<Item> COOKED_HORSE_MEAT = ITEMS.register("cooked_horse_meat", () -> new Item(new Item.Properties().m_41489_(Foods.f_38823_)));
    /**
     * Built once when ModItems is initialised and shared by every stack of the item. It sits above
     * its registering field because a static field used by simple name inside a later
     * initialiser's lambda has to be declared first. The effect is passed as a supplier, so a
     * fresh MobEffectInstance is made on each use; the 1.0F probability means it is always
     * applied, with a duration of 1 tick and amplifier 1, which is the second level.
     */
    private static final FoodProperties FOSSILIZED_DRAGON_BEEF_FOOD = new FoodProperties.Builder()
            .m_38760_(1).m_38758_(0.25F)
            .effect(() -> new MobEffectInstance(MobEffects.f_19602_, 1, 1), 1.0F)
            .m_38767_();
    public static final RegistryObject<Item> FOSSILIZED_DRAGON_BEEF = ITEMS.register("fossilized_dragon_beef", () -> new Item(new Item.Properties().m_41489_(FOSSILIZED_DRAGON_BEEF_FOOD)));
    /**
     * The second effect uses the two-argument MobEffectInstance constructor, so its amplifier is
     * 0; 2000 ticks is 100 seconds at 20 ticks per second. Both effects carry probability 1.0F and
     * are applied on every use.
     */
    private static final FoodProperties CHARRED_DRAGON_BEEF_FOOD = new FoodProperties.Builder()
            .m_38760_(20).m_38758_(0.5F)
            .effect(() -> new MobEffectInstance(MobEffects.f_19602_, 1, 1), 1.0F)
            .effect(() -> new MobEffectInstance(MobEffects.f_19597_, 2000), 1.0F)
            .m_38767_();
    public static final RegistryObject<Item> CHARRED_DRAGON_BEEF = ITEMS.register("charred_dragon_beef", () -> new Item(new Item.Properties().m_41489_(CHARRED_DRAGON_BEEF_FOOD)));
    /**
     * A single effect lasting 10000 ticks, or 500 seconds, at amplifier 1, applied with
     * probability 1.0F.
     */
    private static final FoodProperties BOTTLE_OF_FOSSIL_FUEL_FOOD = new FoodProperties.Builder()
            .m_38760_(1).m_38758_(0.25F)
            .effect(() -> new MobEffectInstance(MobEffects.f_19615_, 10000, 1), 1.0F)
            .m_38767_();
    /**
     * FossilFuelBottleItem receives the FoodProperties above, Properties and the int 1700, and the
     * anonymous subclass replaces its tooltip with a single unstyled line.
     */
    public static final RegistryObject<Item> BOTTLE_OF_FOSSIL_FEUL = ITEMS.register("bottle_of_fossil_feul", () -> new FossilFuelBottleItem(BOTTLE_OF_FOSSIL_FUEL_FOOD, new Item.Properties(), 1700) {
        @Override
        public void m_7373_(ItemStack stack, @Nullable net.minecraft.world.level.Level level, List<net.minecraft.network.chat.Component> tooltip, net.minecraft.world.item.TooltipFlag flag) {
            tooltip.add(Component.m_237115_("tooltip.goldswands.fossil_feul"));
        }
    });

    /**
     * Both shields come from their own classes through fully qualified same-package names.
     */
    public static final RegistryObject<Item> MANA_INGRAINED_SHIELD = ITEMS.register("mana_ingrained_shield", com.allenia.goldswands.items.ManaIngrainedShieldItem::new);

    public static final RegistryObject<Item> WILDFIRE_SHIELD = ITEMS.register("wildfire_shield", com.allenia.goldswands.items.WildfireShieldItem::new);

    /**
     * Only the boots exist for CloudArmorMaterial; no other slot is registered with it.
     */
    public static final RegistryObject<Item> CLOUD_BOOTS = ITEMS.register("cloud_boots", () -> new ArmorItem(CloudArmorMaterial.INSTANCE, ArmorItem.Type.BOOTS, new Item.Properties()));

    /**
     * Built with the no-argument constructor, like SummoningScrollItem::new would be.
     */
    public static final RegistryObject<Item> SUMMONING_SCROLL = ITEMS.register("summoning_scroll", () -> new com.allenia.goldswands.items.SummoningScrollItem());

    /**
     * Must be called with the mod event bus during mod construction, before the registry event
     * fires; until then no supplier above runs and every RegistryObject stays empty.
     */
    public static void register(IEventBus eventBus){
        // Attaching ITEMS to the bus is what makes Forge run the queued suppliers in the item
        // registry event.
        ITEMS.register(eventBus);
    }
}
