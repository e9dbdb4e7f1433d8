/*
 * Acts as the mod's entry point. Forge constructs the class; its constructor attaches every
 * deferred register and several setup listeners to the mod event bus, then registers the instance
 * on the game bus for its two instance handlers. The creative tabs all come from one ordered list,
 * addAllModItems, which the category tabs replay through item predicates. Common setup queues
 * main-thread work that edits shared game tables. Two nested client-only classes register
 * renderers, layers, colours, item properties and keys, and each tick drive the radial spell menu
 * and the spell-book hotkeys, which send packets to the server.
 */
package com.allenia.goldswands;

import com.mojang.logging.LogUtils;
import com.allenia.goldswands.amuletslot.AmuletCapabilityProvider;
import com.allenia.goldswands.block.ModBlockEntities;
import com.allenia.goldswands.block.ModBlocks;
import com.allenia.goldswands.block.ModCopperBlocks;
import com.allenia.goldswands.block.ModMenuTypes;
import com.allenia.goldswands.block.SixLevelCauldronBlock;
import com.allenia.goldswands.client.ModKeyBindings;
import com.allenia.goldswands.client.ModModelLayers;
import com.allenia.goldswands.client.RadialMenuState;
import com.allenia.goldswands.client.model.AbyssalMawModel;
import com.allenia.goldswands.client.model.AmalgamationModel;
import com.allenia.goldswands.client.model.AncientElectricFaeModel;
import com.allenia.goldswands.client.model.AtlasHeartbloomModel;
import com.allenia.goldswands.client.model.AtlasSpriteModel;
import com.allenia.goldswands.client.model.BaaGuardModel;
import com.allenia.goldswands.client.model.BaabeeLarvaModel;
import com.allenia.goldswands.client.model.BaabeeModel;
import com.allenia.goldswands.client.model.ButterflyModel;
import com.allenia.goldswands.client.model.DracosianBoarModel;
import com.allenia.goldswands.client.model.DracosisModel;
import com.allenia.goldswands.client.model.MimicModel;
import com.allenia.goldswands.client.model.QueenBaabeeModel;
import com.allenia.goldswands.client.model.SpiritGuardModel;
import com.allenia.goldswands.client.model.StonebirdModel;
import com.allenia.goldswands.client.model.TheVoidModel;
import com.allenia.goldswands.client.model.VoidKrillModel;
import com.allenia.goldswands.client.model.VoidScavengerModel;
import com.allenia.goldswands.client.model.WaterSerpentModel;
import com.allenia.goldswands.client.model.WildfireModel;
import com.allenia.goldswands.client.particle.BigBubbleParticle;
import com.allenia.goldswands.client.renderer.DelayedMagicBlockEntityRenderer;
import com.allenia.goldswands.client.renderer.DracosianBoatRenderer;
import com.allenia.goldswands.client.renderer.FloatingCloudRenderer;
import com.allenia.goldswands.client.renderer.VoidGatewayRenderer;
import com.allenia.goldswands.client.renderer.WildfireCrownLayer;
import com.allenia.goldswands.dragons.EarthDragonBoss;
import com.allenia.goldswands.dragons.FireDragonBoss;
import com.allenia.goldswands.dragons.FrostmawBoss;
import com.allenia.goldswands.dragons.LightningDragonBoss;
import com.allenia.goldswands.dragons.SculkDragonBoss;
import com.allenia.goldswands.dragons.SoulDragonBoss;
import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.dragons.WaterDragonBoss;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.entity.AbyssalMawEntity;
import com.allenia.goldswands.entity.AcidSlimeEntity;
import com.allenia.goldswands.entity.AmalgamationEntity;
import com.allenia.goldswands.entity.DisturbedEarthFae;
import com.allenia.goldswands.entity.EarthGolem;
import com.allenia.goldswands.entity.EldritchWaterGuardian;
import com.allenia.goldswands.entity.FrogLordEntity;
import com.allenia.goldswands.entity.MimicEntity;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.entity.ModPoiTypes;
import com.allenia.goldswands.entity.ModVillagerProfessions;
import com.allenia.goldswands.entity.SpiritGuardEntity;
import com.allenia.goldswands.entity.TheVoidEntity;
import com.allenia.goldswands.entity.VoidGolem;
import com.allenia.goldswands.entity.VoidKrillEntity;
import com.allenia.goldswands.entity.VoidScavengerEntity;
import com.allenia.goldswands.entity.WanderingShell;
import com.allenia.goldswands.entity.WaterGolem;
import com.allenia.goldswands.fluid.ModFluids;
import com.allenia.goldswands.items.ActiveSpellBook;
import com.allenia.goldswands.items.ModEnchantments;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PoisonToManaBrewingRecipe;
import com.allenia.goldswands.items.SpearItem;
import com.allenia.goldswands.items.SpellPageItem;
import com.allenia.goldswands.items.TomeSpellAccess;
import com.allenia.goldswands.items.TomeUtil;
import com.allenia.goldswands.loot.ModLootFunctions;
import com.allenia.goldswands.loot.ModLootModifiers;
import com.allenia.goldswands.mana.IManaCapability;
import com.allenia.goldswands.mixin.BlockEntityTypeValidBlocksAccessor;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SetSpellBookSlotPacket;
import com.allenia.goldswands.particle.ModParticles;
import com.allenia.goldswands.potion.ModPotions;
import com.allenia.goldswands.recipes.ModRecipeSerializers;
import com.allenia.goldswands.recipes.ModRecipeTypes;
import com.allenia.goldswands.sound.ModSounds;
import com.allenia.goldswands.spellbookslot.SpellBookCapabilityProvider;
import com.allenia.goldswands.spellbookslot.SpellBookClientData;
import com.allenia.goldswands.worldgen.ModFeatures;
import com.allenia.goldswands.worldgen.ModStructures;
import com.allenia.goldswands.worldgen.SkyRealmBiomeSource;

import java.util.function.Function;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.BlazeRenderer;
import net.minecraft.client.renderer.entity.ElderGuardianRenderer;
import net.minecraft.client.renderer.entity.FishingHookRenderer;
import net.minecraft.client.renderer.entity.GhastRenderer;
import net.minecraft.client.renderer.entity.IronGolemRenderer;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.client.renderer.entity.ShulkerRenderer;
import net.minecraft.client.renderer.entity.SkeletonRenderer;
import net.minecraft.client.renderer.entity.SlimeRenderer;
import net.minecraft.client.renderer.entity.ZombieRenderer;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.ElytraItem;
import net.minecraft.world.item.EnchantedBookItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.ProjectileWeaponItem;
import net.minecraft.world.item.ShieldItem;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.event.server.ServerStartingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fluids.FluidInteractionRegistry;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.slf4j.Logger;

/**
 * Forge constructs this class once for the id in the annotation. MODID is also the namespace for
 * every deferred register, translation key prefix and event subscriber in this file, so changing
 * it renames all of them together.
 */
@Mod(GoldsWands.MODID)
public class GoldsWands {

    public static final String MODID = "goldswands";
    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Holds every tab declared below. Static initialisers run in textual order when the class
     * loads, and that happens before the constructor hands this register to the mod bus, so every
     * tab field is already queued when the register is attached.
     */
    public static final DeferredRegister<CreativeModeTab> CREATIVE_MODE_TABS =
            DeferredRegister.create(Registries.f_279569_, MODID);

    /**
     * The main tab lists every mod item through addAllModItems with no filter. Its builder
     * supplier runs only when the registry event fires, so the ModItems lookups inside it, such as
     * the icon, are resolved then and not at class load. Each stack may appear only once in a tab:
     * vanilla tab building rejects a stack added twice, so a duplicate line in the list would fail
     * here and in every category tab that keeps that item.
     */
    public static final RegistryObject<CreativeModeTab> WANDS_TAB = CREATIVE_MODE_TABS.register("wands_tab",
            () -> CreativeModeTab.builder().withTabsBefore(CreativeModeTabs.f_256797_)
                    .m_257941_(Component.m_237115_("itemGroup.goldswands.wands_tab"))
                    .m_257737_(() -> ModItems.WILD_MAGIC_WAND.get().m_7968_())
                    .m_257501_(GoldsWands::addAllModItems).m_257652_());

    // Every mod item in display order; the category tabs below filter this same list.
    private static void addAllModItems(CreativeModeTab.ItemDisplayParameters parameters, CreativeModeTab.Output output) {
        // Tomes first
        output.m_246326_(ModItems.APPRENTICE_TOME.get());
        output.m_246326_(ModItems.NOVICE_TOME.get());
        output.m_246326_(ModItems.EARTH_TOME.get());
        output.m_246326_(ModItems.WATER_TOME.get());
        output.m_246326_(ModItems.LIGHTNING_TOME.get());
        output.m_246326_(ModItems.FIRE_TOME.get());
        output.m_246326_(ModItems.SOUL_TOME.get());
        output.m_246326_(ModItems.ACID_TOME.get());
        output.m_246326_(ModItems.SCULK_TOME.get());
        output.m_246326_(ModItems.PILLAGER_TOME.get());
        output.m_246326_(ModItems.HERMIT_TOME.get());
        output.m_246326_(ModItems.GAMBLER_TOME.get());
        output.m_246326_(ModItems.CLERIC_TOME.get());
        output.m_246326_(ModItems.CONQUEROR_TOME.get());
        output.m_246326_(ModItems.TOME_OF_FALSE_REALMS.get());
        output.m_246326_(ModItems.VOID_TOME.get());
        output.m_246326_(ModItems.DRACOSIAN_TOME.get());

        // This run of entries has no heading of its own. The Tomes tab still takes an entry only
        // if TomeUtil.isTome accepts its item or the item is a SpellPageItem; otherwise another
        // predicate, or Misc, places it.
        output.m_246326_(ModItems.CURSE_SYMBIOSIS.get());
        output.m_246326_(ModItems.RESTRAINMENT.get());
        output.m_246326_(ModItems.DESTRUCTION_BALL.get());
        output.m_246326_(ModItems.DRACOSIAN_GOLEMS.get());
        output.m_246326_(ModItems.SWORD_BARRAGE.get());
        output.m_246326_(ModItems.SWORD_WHIP.get());
        output.m_246326_(ModItems.JUMP_IN_BATTLE.get());
        output.m_246326_(ModItems.MONOLITH_SLAM.get());
        output.m_246326_(ModItems.COUNTERSPELL.get());
        output.m_246326_(ModItems.AUTONOMOUS_INSTINCT.get());
        output.m_246326_(ModItems.MEDITATE.get());
        output.m_246326_(ModItems.COPYCAT.get());

        // Void
        output.m_246326_(ModItems.VOID_PORTAL.get());
        output.m_246326_(ModItems.VOID_WALKER.get());
        output.m_246326_(ModItems.DRAGONS_BREATH.get());
        output.m_246326_(ModItems.DRAGON_WINGS.get());
        output.m_246326_(ModItems.SHULKER_BULLET.get());
        output.m_246326_(ModItems.VOID_TELEPORT.get());
        output.m_246326_(ModItems.MITE_STASIS.get());
        output.m_246326_(ModItems.SHIMMER_RAIN.get());
        output.m_246326_(ModItems.ESCAPE.get());
        output.m_246326_(ModItems.VOID_OF_FATE.get());
        output.m_246326_(ModItems.VOID_PUNCTURE.get());
        output.m_246326_(ModItems.VOID_RETURNAL.get());
        output.m_246326_(ModItems.VOID_GOLEM.get());
        output.m_246326_(ModItems.PLAINS_WALKER.get());
        output.m_246326_(ModItems.VOID_ROAM.get());
        // Earth
        output.m_246326_(ModItems.EARTH_WALL.get());
        output.m_246326_(ModItems.GROWTH_SURGE.get());
        output.m_246326_(ModItems.EARTH_MOUTH.get());
        output.m_246326_(ModItems.PILLAR_FOREST.get());
        output.m_246326_(ModItems.CRUMBLE.get());
        output.m_246326_(ModItems.SOLIDIFY.get());
        output.m_246326_(ModItems.STONE_SKIN.get());
        output.m_246326_(ModItems.SUMMON_ORE.get());
        output.m_246326_(ModItems.RING_OF_THORNS.get());
        output.m_246326_(ModItems.FOSSILIZE.get());
        output.m_246326_(ModItems.SUMMON_EARTH_GOLEM.get());
        output.m_246326_(ModItems.ROOT_ASCENSION.get());
        output.m_246326_(ModItems.EARTH_SHOT.get());
        output.m_246326_(ModItems.DRIPSTONE_COLLAPSE.get());
        output.m_246326_(ModItems.GAIN_DISTANCE.get());
        output.m_246326_(ModItems.SPORE_GARDEN.get());
        output.m_246326_(ModItems.HEARTBLOOM_THORN.get());
        output.m_246326_(ModItems.VOID_TOUCHED_PEARL.get());
        output.m_246326_(ModItems.GOSSAMER_CLASP.get());
        output.m_246326_(ModItems.MOTHWING_BLADE.get());
        // Water
        output.m_246326_(ModItems.ICICLE_SHOT.get());
        output.m_246326_(ModItems.SUMMON_WATER.get());
        output.m_246326_(ModItems.FROST_BITE.get());
        output.m_246326_(ModItems.SCALDING_SPOUT.get());
        output.m_246326_(ModItems.GEYSER.get());
        output.m_246326_(ModItems.SOAKED_SPRINT.get());
        output.m_246326_(ModItems.REBREATHE.get());
        output.m_246326_(ModItems.WATER_JET.get());
        output.m_246326_(ModItems.WEATHER_WIZARD.get());
        output.m_246326_(ModItems.FREEZE.get());
        output.m_246326_(ModItems.BUBBLE_RISE.get());
        output.m_246326_(ModItems.SUMMON_WATER_GOLEM.get());
        output.m_246326_(ModItems.SUMMON_ICE_GOLEM.get());
        output.m_246326_(ModItems.ELDER_PROTECTION.get());
        output.m_246326_(ModItems.SLICK_STITCHES.get());
        output.m_246326_(ModItems.SPINAL_SIPHON.get());
        // Lightning
        output.m_246326_(ModItems.STATIC_SHOCK.get());
        output.m_246326_(ModItems.ELECTRIC_CABLE.get());
        output.m_246326_(ModItems.CHAIN_LIGHTNING.get());
        output.m_246326_(ModItems.ELECTRO_FORCE.get());
        output.m_246326_(ModItems.LIGHTNING_WAKE.get());
        output.m_246326_(ModItems.LIGHTNING_BOLT.get());
        output.m_246326_(ModItems.SUMMON_WIND.get());
        output.m_246326_(ModItems.GODSPEED.get());
        output.m_246326_(ModItems.SOFT_DESCENT.get());
        output.m_246326_(ModItems.CLOUD_WALK.get());
        output.m_246326_(ModItems.SUMMON_AIR_GOLEM.get());
        output.m_246326_(ModItems.SUMMON_ELECTRIC_GOLEM.get());
        output.m_246326_(ModItems.STATIC_SPRINGS.get());
        output.m_246326_(ModItems.TRIPLE_STRIKE.get());
        output.m_246326_(ModItems.ROYAL_ASCENT.get());
        output.m_246326_(ModItems.THUNDERHEAD.get());
        // Fire
        output.m_246326_(ModItems.FIRE_BOLT.get());
        output.m_246326_(ModItems.FLAME_IMMUNITY.get());
        output.m_246326_(ModItems.FLAMETHROWER.get());
        output.m_246326_(ModItems.SHRAPNEL.get());
        output.m_246326_(ModItems.LAVA_SKIN.get());
        output.m_246326_(ModItems.SMELT_SHOT.get());
        output.m_246326_(ModItems.BOMB.get());
        output.m_246326_(ModItems.CORRUPTION.get());
        output.m_246326_(ModItems.DIMENSIONAL_RELOCATION.get());
        output.m_246326_(ModItems.DIMENSIONAL_DOORWAY.get());
        output.m_246326_(ModItems.SUMMON_FIRE_GOLEM.get());
        output.m_246326_(ModItems.SELF_PROPULSION.get());
        output.m_246326_(ModItems.SECOND_SUN.get());
        output.m_246326_(ModItems.LAVA_RAIN.get());
        output.m_246326_(ModItems.MAGMA_KING.get());
        output.m_246326_(ModItems.SMOKESCREEN.get());
        // Soul
        output.m_246326_(ModItems.WITHER_SKULL.get());
        output.m_246326_(ModItems.SOUL_GARDENS.get());
        output.m_246326_(ModItems.NECROTIC_GOLEMS.get());
        output.m_246326_(ModItems.WITHER.get());
        output.m_246326_(ModItems.SOUL_LASER.get());
        output.m_246326_(ModItems.SOUL_RUPTURE.get());
        output.m_246326_(ModItems.ANGELIC_BLESSING.get());
        output.m_246326_(ModItems.SOUL_SWAP.get());
        output.m_246326_(ModItems.DEMON_FISTS.get());
        output.m_246326_(ModItems.ALLY_CONVERSION.get());
        output.m_246326_(ModItems.SOUL_BURN.get());
        output.m_246326_(ModItems.SOUL_TOTEM.get());
        output.m_246326_(ModItems.SOUL_ABSORPTION.get());
        output.m_246326_(ModItems.SOUL_DRAINAGE.get());
        // Hermit
        output.m_246326_(ModItems.SPITBALL.get());
        output.m_246326_(ModItems.BUCKSHOT.get());
        output.m_246326_(ModItems.REGURGITATE.get());
        output.m_246326_(ModItems.CORRODE.get());
        output.m_246326_(ModItems.ACID_REFLUX.get());
        output.m_246326_(ModItems.DISSOLVE.get());
        output.m_246326_(ModItems.PUKE.get());
        output.m_246326_(ModItems.OPTIC_BLIGHT.get());
        output.m_246326_(ModItems.ACID_RAIN.get());
        // Sculk
        output.m_246326_(ModItems.ROYAL_OOZE.get());
        output.m_246326_(ModItems.SCULK_SHROUD.get());
        output.m_246326_(ModItems.SILENT_STEP.get());
        output.m_246326_(ModItems.SHRIEK.get());
        output.m_246326_(ModItems.SPREAD.get());
        output.m_246326_(ModItems.LIFE_STEAL.get());
        output.m_246326_(ModItems.SCULK_SHOT.get());
        output.m_246326_(ModItems.SONIC_BOOM.get());
        // Pillager
        output.m_246326_(ModItems.PILLAGE_SHOT.get());
        output.m_246326_(ModItems.SUMMON_AXE.get());
        output.m_246326_(ModItems.RAVAGE_NATURE.get());
        // Cleric
        output.m_246326_(ModItems.SUMMON_VEXES.get());
        output.m_246326_(ModItems.EVOKER_FANGS.get());
        output.m_246326_(ModItems.ILLUSION.get());
        output.m_246326_(ModItems.VISIONS_OF_EVIL.get());
        output.m_246326_(ModItems.HERMIT_SPELL_PAGE.get());
        // Conqueror
        output.m_246326_(ModItems.MANA_DOMAIN_CREATION.get());
        output.m_246326_(ModItems.DIMENSIONAL_RIFT.get());
        // Gambler
        output.m_246326_(ModItems.GAMBLERS_FALLACY.get());
        output.m_246326_(ModItems.MAGICIANS_DRUG.get());
        output.m_246326_(ModItems.TRUE_WILD_MAGIC.get());
        output.m_246326_(ModItems.SHUFFLE_THE_DECK.get());
        // Healing
        output.m_246326_(ModItems.HEALTH_SHOT.get());
        output.m_246326_(ModItems.BANDAGE.get());
        output.m_246326_(ModItems.MEDKIT.get());
        output.m_246326_(ModItems.MANA_SPLICE.get());
        output.m_246326_(ModItems.MANA_GROWTH.get());
        output.m_246326_(ModItems.REGENERATION.get());
        // Sin
        output.m_246326_(ModItems.BLACKSMITH.get());
        output.m_246326_(ModItems.CONCUSSION.get());
        output.m_246326_(ModItems.BLOOD_BATH.get());
        output.m_246326_(ModItems.HEART_OF_PRIDE.get());
        output.m_246326_(ModItems.BARBARIANS_WRATH.get());
        output.m_246326_(ModItems.LUST_FOR_BLOOD.get());
        output.m_246326_(ModItems.RED_WITH_ENVY.get());
        output.m_246326_(ModItems.BARBAROUS_GLUTTONY.get());
        output.m_246326_(ModItems.VAMPIRIC_GREED.get());
        output.m_246326_(ModItems.BARBARIC_SLOTH.get());
        output.m_246326_(ModItems.DEATH_MATCH.get());
        // Panic
        output.m_246326_(ModItems.CONTAINMENT_BREACH.get());
        output.m_246326_(ModItems.UNDERTOW.get());
        output.m_246326_(ModItems.UNSTABLE_FUSION.get());
        // Other
        output.m_246326_(ModItems.VOID_RIFT.get());
        output.m_246326_(ModItems.SHULKER_VOLLEY.get());
        output.m_246326_(ModItems.BANISH.get());
        output.m_246326_(ModItems.FALSE_GOD.get());
        output.m_246326_(ModItems.REWRITE_REALITY.get());
        output.m_246326_(ModItems.MIRROR_WORLD.get());
        output.m_246326_(ModItems.ARCHITECTS_DOMAIN.get());
        output.m_246326_(ModItems.PERFECT_LIE.get());
        output.m_246326_(ModItems.KINGS_AUTHORITY.get());
        output.m_246326_(ModItems.FALSE_IMMORTALITY.get());
        output.m_246326_(ModItems.CONVICTION.get());
        output.m_246326_(ModItems.ECHO_STEP.get());
        output.m_246326_(ModItems.NOBLE_VERDICT.get());
        output.m_246326_(ModItems.FALSE_ENDING.get());
        output.m_246326_(ModItems.ECHOES_OF_DECEPTION.get());
        output.m_246326_(ModItems.ESSENCE_OF_SILVER_PRINCE.get());

        // Wands
        output.m_246326_(ModItems.WILD_MAGIC_WAND.get());
        // The Wands-only tab matches on registry paths, not on this grouping. An entry here
        // appears there only if its path contains "wand" or "staff", and the same test admits any
        // item elsewhere in the list whose path happens to contain either word.
        output.m_246326_(ModItems.EARTH_WILD_MAGIC_WAND.get());
        output.m_246326_(ModItems.WATER_WILD_MAGIC_WAND.get());
        output.m_246326_(ModItems.LIGHTNING_WILD_MAGIC_WAND.get());
        output.m_246326_(ModItems.FIRE_WILD_MAGIC_WAND.get());
        output.m_246326_(ModItems.SOUL_WILD_MAGIC_WAND.get());
        output.m_246326_(ModItems.SCULK_WILD_MAGIC_WAND.get());
        output.m_246326_(ModItems.DELAYED_MAGIC_WAND.get());
        output.m_246326_(ModItems.TRANSMUTATION_WAND.get());
        output.m_246326_(ModItems.TELEPORTATION_WAND.get());
        output.m_246326_(ModItems.MECHANICAL_TELEPORTATION_WAND.get());
        output.m_246326_(ModItems.TRAINING_WAND.get());
        output.m_246326_(ModItems.WAND_OF_WEED_REMOVAL.get());
        output.m_246326_(ModItems.BUBBLE_WAND.get());
        output.m_246326_(ModItems.POWDER_KEG_WAND.get());
        output.m_246326_(ModItems.HELLFORGED_WAND.get());
        output.m_246326_(ModItems.WITHER_STAFF.get());
        output.m_246326_(ModItems.WOLF_WAND.get());
        output.m_246326_(ModItems.WAND_OF_THE_HIVE.get());
        output.m_246326_(ModItems.WAND_OF_THE_UNDEAD_LEGION.get());
        output.m_246326_(ModItems.HOGLIN_STAMPEDE_WAND.get());
        output.m_246326_(ModItems.ALLAY_BEACON_WAND.get());
        output.m_246326_(ModItems.SLY_FOX_WAND.get());
        output.m_246326_(ModItems.FROG_CHORUS_WAND.get());
        output.m_246326_(ModItems.MEMBRANOUS_FAN.get());

        // Utility items
        output.m_246326_(ModItems.HORN_OF_SUMMONS.get());
        output.m_246326_(ModItems.SUMMONING_SCROLL.get());
        output.m_246326_(ModItems.STRUCTURE_LOCATOR.get());
        output.m_246326_(ModItems.BAG_OF_HOLDING.get());
        output.m_246326_(ModItems.WANDERERS_PACK.get());
        output.m_246326_(ModItems.CHISEL.get());
        output.m_246326_(ModItems.RUNE_CHISEL.get());

        // Amulets
        output.m_246326_(ModItems.LIQUID_STEP_AMULET.get());
        output.m_246326_(ModItems.ENDER_AMULET.get());
        output.m_246326_(ModItems.ILLUSION_AMULET.get());
        output.m_246326_(ModItems.AGGRESSIVE_AMULET.get());
        output.m_246326_(ModItems.COMPRESSED_MANA_AMULET.get());
        output.m_246326_(ModItems.FIRE_MANA_AMULET.get());
        output.m_246326_(ModItems.WATER_MANA_AMULET.get());
        output.m_246326_(ModItems.EARTH_MANA_AMULET.get());
        output.m_246326_(ModItems.LIGHTNING_MANA_AMULET.get());
        output.m_246326_(ModItems.SOUL_MANA_AMULET.get());
        output.m_246326_(ModItems.WATER_BREATHING_AMULET.get());
        output.m_246326_(ModItems.SLEEP_WALKING_AMULET.get());
        output.m_246326_(ModItems.MANA_ABSORPTION_AMULET.get());
        output.m_246326_(ModItems.MINING_AMULET.get());
        output.m_246326_(ModItems.HIVE_AMULET.get());
        output.m_246326_(ModItems.GAMBLING_AMULET.get());
        output.m_246326_(ModItems.SPELL_COOLDOWN_AMULET.get());
        output.m_246326_(ModItems.MAGNET_AMULET.get());
        output.m_246326_(ModItems.AUTO_FEED_AMULET.get());
        output.m_246326_(ModItems.SERENITY_AMULET.get());
        output.m_246326_(ModItems.VOID_WALKER_AMULET.get());
        output.m_246326_(ModItems.DESTRUCTION_MANA_AMULET.get());

        // These entries have no heading. Their tab placement falls entirely to the class and path
        // predicates; for example, a ProjectileWeaponItem subclass here would appear under Gear.
        output.m_246326_(ModItems.LARVA_BUCKET.get());
        output.m_246326_(ModItems.LARVA_LAUNCHER.get());
        output.m_246326_(ModItems.ECHOLOCATION_ANTLER.get());

        // Weapons
        output.m_246326_(ModItems.MANAITE_SWORD.get());
        // Weapons, ranged items, shields, tools and armour reach the Gear tab by class, not by
        // this grouping. Only ArmorItem, TieredItem, ProjectileWeaponItem, ShieldItem,
        // TridentItem, ElytraItem or SpearItem count. A weapon whose class extends none of these,
        // and whose path lacks "wand" and "staff", falls through to Misc.
        output.m_246326_(ModItems.REFINED_MANAITE_SWORD.get());
        output.m_246326_(ModItems.AMETHYST_DAGGER.get());
        output.m_246326_(ModItems.MANAITE_SPEAR.get());
        output.m_246326_(ModItems.ELEMENTAL_BATTLEAXE.get());
        output.m_246326_(ModItems.HELLFORGED_WARBLADE.get());
        output.m_246326_(ModItems.VOID_CHAMPIONS_GREATSWORD.get());
        output.m_246326_(ModItems.ICICLE_CLEAVER.get());
        output.m_246326_(ModItems.FROZEN_GREATSWORD.get());
        output.m_246326_(ModItems.FROSTMAWS_SKULL.get());
        // Predicates overlap. An item whose path contains "staff" and whose class is also one of
        // the gear types appears in both the Wands-only and the Gear tabs.
        output.m_246326_(ModItems.ICE_MASTERS_STAFF.get());
        output.m_246326_(ModItems.BLADE_OF_CHRISTMAS_PAST.get());
        output.m_246326_(ModItems.FRACTURING_WARHAMMER.get());
        output.m_246326_(ModItems.GLACIAL_DAGGER.get());
        output.m_246326_(ModItems.CURSED_SWORD.get());
        output.m_246326_(ModItems.SOUL_SLICER.get());
        output.m_246326_(ModItems.FROG_WHIP.get());

        // Ranged
        output.m_246326_(ModItems.IRON_BOW.get());
        output.m_246326_(ModItems.AMETHYST_BOW.get());
        output.m_246326_(ModItems.GREAT_BOW.get());
        output.m_246326_(ModItems.ACID_CROSSBOW.get());

        // Shields
        output.m_246326_(ModItems.MANA_INGRAINED_SHIELD.get());
        output.m_246326_(ModItems.WILDFIRE_SHIELD.get());

        // Tools
        output.m_246326_(ModItems.MANAITE_PICKAXE.get());
        output.m_246326_(ModItems.MANAITE_AXE.get());
        output.m_246326_(ModItems.MANAITE_SHOVEL.get());
        output.m_246326_(ModItems.MANAITE_HOE.get());
        output.m_246326_(ModItems.REFINED_MANAITE_PICKAXE.get());
        output.m_246326_(ModItems.REFINED_MANAITE_AXE.get());
        output.m_246326_(ModItems.REFINED_MANAITE_SHOVEL.get());
        output.m_246326_(ModItems.REFINED_MANAITE_HOE.get());
        output.m_246326_(ModItems.CURSED_PICKAXE.get());
        output.m_246326_(ModItems.CURSED_AXE.get());
        output.m_246326_(ModItems.CURSED_SHOVEL.get());
        output.m_246326_(ModItems.CURSED_HOE.get());

        // Copper armor
        output.m_246326_(ModItems.COPPER_HELMET.get());
        output.m_246326_(ModItems.COPPER_CHESTPLATE.get());
        output.m_246326_(ModItems.COPPER_LEGGINGS.get());
        output.m_246326_(ModItems.COPPER_BOOTS.get());
        // TNT armor
        output.m_246326_(ModItems.TNT_HELMET.get());
        output.m_246326_(ModItems.TNT_CHESTPLATE.get());
        output.m_246326_(ModItems.TNT_LEGGINGS.get());
        output.m_246326_(ModItems.TNT_BOOTS.get());
        // Armor
        output.m_246326_(ModItems.MANAITE_HELMET.get());
        output.m_246326_(ModItems.MANAITE_CHESTPLATE.get());
        output.m_246326_(ModItems.MANAITE_LEGGINGS.get());
        output.m_246326_(ModItems.MANAITE_BOOTS.get());
        output.m_246326_(ModItems.REFINED_MANAITE_HELMET.get());
        output.m_246326_(ModItems.REFINED_MANAITE_CHESTPLATE.get());
        output.m_246326_(ModItems.REFINED_MANAITE_LEGGINGS.get());
        output.m_246326_(ModItems.REFINED_MANAITE_BOOTS.get());
        output.m_246326_(ModItems.HELLFORGED_HELMET.get());
        output.m_246326_(ModItems.HELLFORGED_CHESTPLATE.get());
        output.m_246326_(ModItems.HELLFORGED_LEGGINGS.get());
        output.m_246326_(ModItems.HELLFORGED_BOOTS.get());
        output.m_246326_(ModItems.DRAGON_HELMET.get());
        output.m_246326_(ModItems.DRAGON_CHESTPLATE.get());
        output.m_246326_(ModItems.DRAGON_LEGGINGS.get());
        output.m_246326_(ModItems.DRAGON_BOOTS.get());
        output.m_246326_(ModItems.VOIDITE_HELMET.get());
        output.m_246326_(ModItems.VOIDITE_CHESTPLATE.get());
        output.m_246326_(ModItems.VOIDITE_LEGGINGS.get());
        output.m_246326_(ModItems.VOIDITE_BOOTS.get());
        output.m_246326_(ModItems.CURSED_STEEL_HELMET.get());
        output.m_246326_(ModItems.CURSED_STEEL_CHESTPLATE.get());
        output.m_246326_(ModItems.CURSED_STEEL_LEGGINGS.get());
        output.m_246326_(ModItems.CURSED_STEEL_BOOTS.get());
        output.m_246326_(ModItems.WILDFIRE_CROWN.get());
        output.m_246326_(ModItems.CLOUD_BOOTS.get());
        output.m_246326_(ModItems.SKY_CAPE.get());

        // Mana potions
        output.m_246326_(ModItems.MANA_POTION.get());
        // The four tiers are linked by the brewing recipes in commonSetup, each tier brewing only
        // into the next. In the category tabs they appear wherever their class or path sends them,
        // and Misc takes them if nothing else does.
        output.m_246326_(ModItems.MANA_POTION_II.get());
        output.m_246326_(ModItems.MANA_POTION_III.get());
        output.m_246326_(ModItems.MANA_POTION_IV.get());

        // Consumables and crafting materials
        output.m_246326_(ModItems.MANA_INFESTED_APPLE.get());
        output.m_246326_(ModItems.AMETHYST_APPLE.get());
        output.m_246326_(ModItems.HEART_OF_EARTH.get());
        output.m_246326_(ModItems.LIQUID_LIGHTNING.get());
        output.m_246326_(ModItems.SOUL_INFUSED_MANA_POWDER.get());
        output.m_246326_(ModItems.SOUL_SPINE.get());
        output.m_246326_(ModItems.ELDRITCH_FIN.get());
        output.m_246326_(ModItems.SLIMEY_MANA_GOO.get());
        output.m_246326_(ModItems.CROAKING_MANA_GLAND.get());
        output.m_246326_(ModItems.ROYAL_JELLY.get());
        output.m_246326_(ModItems.AMALGAM_CORE.get());

        // Meat
        output.m_246326_(ModItems.HORSE_MEAT.get());
        output.m_246326_(ModItems.COOKED_HORSE_MEAT.get());
        output.m_246326_(ModItems.FOSSILIZED_DRAGON_BEEF.get());
        output.m_246326_(ModItems.CHARRED_DRAGON_BEEF.get());
        output.m_246326_(ModItems.DRAGON_BONEMEAL.get());
        output.m_246326_(ModItems.BOTTLE_OF_FOSSIL_FEUL.get());

        // Buckets
        output.m_246326_(ModItems.SOUL_LAVA_BUCKET.get());
        output.m_246326_(ModItems.SHIMMER_BUCKET.get());
        output.m_246326_(ModItems.FLOATING_CLOUD.get());
        output.m_246326_(ModItems.ACIDIC_SLIME_SPAWNER.get());
        output.m_246326_(ModItems.ROYAL_POLLEN.get());

        // Block items
        output.m_246326_(ModBlocks.ROYAL_WOOL_ITEM.get());
        // Entries taken from ModBlocks reach the Blocks tab when their item is a BlockItem.
        // IS_BLOCK looks only at the class, so their position in this list has no effect on that.
        output.m_246326_(ModBlocks.INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.HELLISH_RESEARCHER_INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.VOID_RESEARCHER_INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIS_INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.EARTH_INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.WATER_INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.ELECTRIC_INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.FIRE_INVOCATION_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.SPIRIT_GUARD_INVOCATION_BLOCK_ITEM.get());

        // Materials
        output.m_246326_(ModItems.MANAITE.get());
        output.m_246326_(ModItems.REFINED_MANAITE_INGOT.get());
        output.m_246326_(ModItems.RAW_DRACOSITE.get());
        output.m_246326_(ModItems.DRACOSITE.get());
        output.m_246326_(ModItems.DESTRUCTION_ENERGY.get());
        output.m_246326_(ModItems.RAW_IRONBARK.get());
        output.m_246326_(ModItems.IRONBARK_INGOT.get());
        output.m_246326_(ModItems.FIRESTEEL_INGOT.get());
        output.m_246326_(ModItems.IMPERFECT_CURSED_STEEL_INGOT.get());
        output.m_246326_(ModItems.CURSED_STEEL_INGOT.get());
        output.m_246326_(ModItems.CURSED_ENTRAPMENT_SCRAP.get());
        output.m_246326_(ModItems.SKY_SHARD.get());
        output.m_246326_(ModItems.SCULK_CORRUPTED_MANA_SHARD.get());
        output.m_246326_(ModItems.COPPER_NUGGET.get());
        output.m_246326_(ModItems.COPPER_ROD.get());
        output.m_246326_(ModItems.GOLD_STICK.get());
        output.m_246326_(ModItems.WILDFIRE_ROD.get());
        output.m_246326_(ModItems.BOAR_TUSK.get());
        output.m_246326_(ModItems.BUTTERFLY_WINGS.get());
        output.m_246326_(ModItems.DRACOSIAN_BARK.get());
        output.m_246326_(ModItems.EARTH_RUNE.get());
        output.m_246326_(ModItems.WATER_RUNE.get());
        output.m_246326_(ModItems.LIGHTNING_RUNE.get());
        output.m_246326_(ModItems.FIRE_RUNE.get());
        output.m_246326_(ModItems.SOUL_RUNE.get());
        output.m_246326_(ModItems.SCULK_RUNE.get());
        // These block items sit in the materials group here, yet the filtered tabs sort them by
        // class. A BlockItem among them appears in the Blocks tab, not Misc.
        output.m_246326_(ModBlocks.ARCANE_ANVIL_ITEM.get());
        output.m_246326_(ModBlocks.UNCRAFTING_TABLE_ITEM.get());
        output.m_246326_(ModBlocks.BOUNTY_BOARD_ITEM.get());
        output.m_246326_(ModBlocks.VOIDITE_ORE_ITEM.get());
        output.m_246326_(ModBlocks.ICE_SHARD_ITEM.get());
        output.m_246326_(ModItems.ATLAS_BLOOM_ROLL.get());
        output.m_246326_(ModItems.RAW_VOIDITE.get());
        output.m_246326_(ModItems.VOIDITE_INGOT.get());
        output.m_246326_(ModItems.DRAGON_SCALE.get());
        output.m_246326_(ModItems.DRAGON_SNOUT.get());
        output.m_246326_(ModItems.VOID_ROD.get());
        output.m_246326_(ModItems.IRONBARK_MACE.get());
        output.m_246326_(ModItems.FIRESTEEL_TRIDENT.get());
        // Fish
        output.m_246326_(ModItems.MAGMA_KOI.get());
        output.m_246326_(ModItems.CINDER_EEL.get());
        output.m_246326_(ModItems.SOULFIN.get());
        output.m_246326_(ModItems.WRAITH_PIKE.get());
        output.m_246326_(ModItems.CREAMFISH.get());
        output.m_246326_(ModItems.PRISM_GUPPY.get());
        output.m_246326_(ModItems.SHIMMER_CARP.get());
        output.m_246326_(ModItems.VOIDFIN.get());
        output.m_246326_(ModItems.ABYSSAL_EEL.get());
        output.m_246326_(ModItems.ODDFISH.get());

        // Blocks
        output.m_246326_(ModBlocks.RAW_VOIDITE_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.VOIDITE_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.ATLAS_STEM_ITEM.get());
        output.m_246326_(ModBlocks.ATLAS_CAP_ITEM.get());
        output.m_246326_(ModBlocks.ATLAS_SOIL_ITEM.get());

        output.m_246326_(ModBlocks.FORGE_ITEM.get());
        output.m_246326_(ModBlocks.IMPROVED_ENCHANTING_TABLE_ITEM.get());
        output.m_246326_(ModBlocks.SPELL_EXTRACTOR_ITEM.get());
        output.m_246326_(ModBlocks.HELLISHALTER_ITEM.get());
        output.m_246326_(ModBlocks.MANA_SLOT_MACHINE_ITEM.get());
        output.m_246326_(ModBlocks.WAYSTONE_ITEM.get());
        output.m_246326_(ModBlocks.HIVE_CHEST_ITEM.get());
        output.m_246326_(ModBlocks.MANAITE_ORE_ITEM.get());
        output.m_246326_(ModBlocks.DEEPSLATE_MANAITE_ORE_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSITE_ORE_ITEM.get());
        output.m_246326_(ModBlocks.SKY_ORE_ITEM.get());
        output.m_246326_(ModBlocks.FOSSIL_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.MANAITE_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.REFINED_MANAITE_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.RAW_DRACOSITE_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSITE_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.RAW_IRONBARK_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.IRONBARK_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.FIRESTEEL_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.IMPERFECT_CURSED_STEEL_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.CURSED_STEEL_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.CURSED_SCRAP_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.AZURE_FRAGMENT_BLOCK_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_LOG_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_WOOD_ITEM.get());
        output.m_246326_(ModBlocks.STRIPPED_DRACOSIAN_LOG_ITEM.get());
        output.m_246326_(ModBlocks.STRIPPED_DRACOSIAN_WOOD_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_PLANKS_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_STAIRS_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_SLAB_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_FENCE_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_FENCE_GATE_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_DOOR_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_TRAPDOOR_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_PRESSURE_PLATE_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_BUTTON_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_SIGN_ITEM.get());
        // This is a ModItems entry inside the wood set. It joins the Blocks tab only if its item
        // is a BlockItem, so in the filtered tabs it may sit apart from the other Dracosian wood
        // entries.
        output.m_246326_(ModItems.DRACOSIAN_BOAT.get());
        output.m_246326_(ModBlocks.DRACOSIAN_LEAVES_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_SAPLING_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_BLOOMLING_ITEM.get());
        output.m_246326_(ModBlocks.DRACOSIAN_BLOOMER_ITEM.get());
        output.m_246326_(ModBlocks.SKY_FLOWERS_ITEM.get());
        output.m_246326_(ModBlocks.CHEESE_ITEM.get());
        output.m_246326_(ModBlocks.ICED_CREAM_ITEM.get());
        // Copper blocks
        ModCopperBlocks.ALL_ITEMS.forEach(item -> output.m_246326_(item.get()));
    }

    // ── Category tabs ──────────────────────────────────────────────────────────
    // Each category tab shows the part of the full list that its predicate keeps,
    // chained after one another: Wands, Tomes, Gear, Blocks, Misc.

    private static java.util.function.Predicate<ItemStack> pathContains(String... words) {
        // The predicate tests the item's registry path, the part of its id after the namespace. It
        // returns true at the first word found anywhere in the path, so "wand" matches a path such
        // as "wand_of_weed_removal" or any path that merely contains those letters. With no words
        // given the loop never runs and every stack is rejected.
        return stack -> {
            String path = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).m_135815_();
            for (String w : words) if (path.contains(w)) return true;
            return false;
        };
    }

    /**
     * This test is path-based. A wand-like item whose id avoids both words is missed, and any item
     * whose id contains either word is taken, whatever its class.
     */
    private static final java.util.function.Predicate<ItemStack> IS_WAND = pathContains("wand", "staff");
    /**
     * Tomes are recognised by TomeUtil.isTome and spell pages by class; either one is enough.
     */
    private static final java.util.function.Predicate<ItemStack> IS_TOME_OR_PAGE =
            stack -> TomeUtil.isTome(stack.m_41720_()) || stack.m_41720_() instanceof SpellPageItem;
    /**
     * Gear is decided purely by class, and subclasses count. Any item extending TieredItem, such
     * as vanilla-style tools and swords, lands here, along with the armour, ranged, shield,
     * trident, elytra and spear types.
     */
    private static final java.util.function.Predicate<ItemStack> IS_GEAR = stack -> {
        Item item = stack.m_41720_();
        return item instanceof ArmorItem || item instanceof TieredItem || item instanceof ProjectileWeaponItem
                || item instanceof ShieldItem || item instanceof TridentItem || item instanceof ElytraItem
                || item instanceof SpearItem;
    };
    /**
     * Any BlockItem counts, including the copper items that addAllModItems adds at the end of the
     * list.
     */
    private static final java.util.function.Predicate<ItemStack> IS_BLOCK =
            stack -> stack.m_41720_() instanceof net.minecraft.world.item.BlockItem;
    /**
     * Misc is the complement of the other four predicates. Every listed item therefore shows in at
     * least one category tab, and an item kept by any earlier predicate never shows here. For
     * example, a plain material that is not a wand path, a tome, a gear class or a BlockItem ends
     * up only in Misc.
     */
    private static final java.util.function.Predicate<ItemStack> IS_MISC =
            IS_WAND.or(IS_TOME_OR_PAGE).or(IS_GEAR).or(IS_BLOCK).negate();

    /**
     * Reuses the full list instead of keeping a second copy. It calls addAllModItems with a
     * wrapping output whose only behaviour is the lambda. Every stack the list emits is tested
     * against keep and, if kept, forwarded to the real output with its visibility unchanged;
     * rejected stacks are dropped. The order of kept items matches the main tab.
     */
    private static CreativeModeTab.DisplayItemsGenerator filtered(
            java.util.function.Predicate<ItemStack> keep) {
        return (params, output) -> addAllModItems(params,
                (stack, vis) -> { if (keep.test(stack)) output.m_246267_(stack, vis); });
    }

    /**
     * Registers a tab placed after the given tab. The after argument is read when this method is
     * called, so the field passed in must already be initialised. That is why the fields below are
     * declared in chain order: moving one above its predecessor would pass in null, which fails
     * once the tab's supplier runs.
     */
    private static RegistryObject<CreativeModeTab> categoryTab(String id,
            RegistryObject<CreativeModeTab> after, java.util.function.Supplier<ItemStack> icon,
            java.util.function.Predicate<ItemStack> keep) {
        // The display name key is built from id. For example, "tomes_tab" gives
        // itemGroup.goldswands.tomes_tab, so each new id needs a matching language entry.
        return CREATIVE_MODE_TABS.register(id, () -> CreativeModeTab.builder()
                .withTabsBefore(after.getKey())
                .m_257941_(Component.m_237115_("itemGroup.goldswands." + id))
                .m_257737_(icon).m_257501_(filtered(keep)).m_257652_());
    }

    // Order: Wands → Tomes → Gear → Blocks → Misc
    public static final RegistryObject<CreativeModeTab> WANDS_ONLY_TAB = categoryTab("wands_only_tab",
            WANDS_TAB, () -> ModItems.WOLF_WAND.get().m_7968_(), IS_WAND);
    /**
     * The icon is passed as a supplier rather than a stack because ModItems entries are not yet
     * registered when these static fields initialise. Calling get() here directly would fail at
     * class load.
     */
    public static final RegistryObject<CreativeModeTab> TOMES_TAB = categoryTab("tomes_tab",
            WANDS_ONLY_TAB, () -> ModItems.EARTH_TOME.get().m_7968_(), IS_TOME_OR_PAGE);
    /**
     * Each tab in the chain names the previous field as its predecessor, giving the order
     * Wands-only, Tomes, Gear, Blocks, Misc after the main tab.
     */
    public static final RegistryObject<CreativeModeTab> GEAR_TAB = categoryTab("gear_tab",
            TOMES_TAB, () -> ModItems.GREAT_BOW.get().m_7968_(), IS_GEAR);
    public static final RegistryObject<CreativeModeTab> BLOCKS_TAB = categoryTab("blocks_tab",
            GEAR_TAB, () -> ModBlocks.ARCANE_ANVIL_ITEM.get().m_7968_(), IS_BLOCK);
    /**
     * The last tab in the chain. A new category tab that should follow it must pass MISC_TAB as
     * its after argument and be declared below this line.
     */
    public static final RegistryObject<CreativeModeTab> MISC_TAB = categoryTab("misc_tab",
            BLOCKS_TAB, () -> ModItems.MANAITE.get().m_7968_(), IS_MISC);

    // One enchanted book for every level of every mod enchantment.
    public static final RegistryObject<CreativeModeTab> EXTENDED_ENCHANTMENTS_TAB = CREATIVE_MODE_TABS.register(
            "extended_enchantments_tab",
            () -> CreativeModeTab.builder()
                    .withTabsAfter(WANDS_TAB.getKey())
                    .m_257941_(Component.m_237115_("itemGroup.goldswands.extended_enchantments_tab"))
                    .m_257737_(() -> Items.f_42690_.m_7968_())
                    .m_257501_((parameters, output) -> {
                        // This tab asks for WANDS_TAB to come after it, the reverse of the
                        // withTabsBefore calls used by the category chain, so it is ordered ahead
                        // of the main tab. Its contents walk every entry in the mod's enchantment
                        // register and emit one book per level of each.
                        for (var entry : ModEnchantments.ENCHANTMENTS.getEntries()) {
                            var ench = entry.get();
                            // The range is inclusive at both ends. If m_44702_ gives 1 and m_6586_
                            // gives 3, books for levels 1, 2 and 3 are emitted. If the first value
                            // were above the second, that enchantment would get no book.
                            for (int level = ench.m_44702_(); level <= ench.m_6586_(); level++) {
                                // Each book carries a single EnchantmentInstance. The stacks for
                                // different levels therefore differ from one another, which keeps
                                // them clear of the duplicate-stack rule of tab building.
                                output.m_246342_(EnchantedBookItem.m_41161_(
                                        new net.minecraft.world.item.enchantment.EnchantmentInstance(ench, level)));
                            }
                        }
                    }).m_257652_());

    /**
     * Forge passes in the loading context. The mod event bus taken from it carries registry and
     * setup events, as opposed to MinecraftForge.EVENT_BUS used at the end of the constructor.
     */
    public GoldsWands(FMLJavaModLoadingContext context) {
        IEventBus modEventBus = context.getModEventBus();
        // commonSetup is added as an explicit listener. Registering this instance on the game bus
        // below would not deliver mod-bus events to its methods.
        modEventBus.addListener(this::commonSetup);

        // Attaching each deferred register here lets Forge fill it when the registry events fire,
        // which happens after construction. The creative tabs were already added to
        // CREATIVE_MODE_TABS during static initialisation, before this constructor ran.
        CREATIVE_MODE_TABS.register(modEventBus);
        ModItems.register(modEventBus);
        ModEnchantments.ENCHANTMENTS.register(modEventBus);
        ModEffects.EFFECTS.register(modEventBus);
        ModBlocks.register(modEventBus);
        ModBlockEntities.register(modEventBus);
        ModPotions.register(modEventBus);
        ModFluids.register(modEventBus);
        ModParticles.register(modEventBus);
        ModSounds.register(modEventBus);
        ModEntities.register(modEventBus);
        ModStructures.register(modEventBus);
        // Unlike most neighbouring calls, this one attaches the register field directly, as
        // ModEnchantments and ModEffects do above.
        com.allenia.goldswands.worldgen.ModTreeDecoratorTypes.TREE_DECORATOR_TYPES.register(modEventBus);
        ModFeatures.register(modEventBus);
        SkyRealmBiomeSource.register(modEventBus);
        ModPoiTypes.register(modEventBus);
        ModVillagerProfessions.register(modEventBus);
        ModMenuTypes.register(modEventBus);
        ModRecipeSerializers.register(modEventBus);
        ModRecipeTypes.register(modEventBus);
        ModLootModifiers.register(modEventBus);
        ModLootFunctions.register(modEventBus);
        // These three listeners receive mod-bus events by their parameter types. addListener
        // infers the event class from each method reference, so changing a handler's parameter
        // type changes which event it receives.
        modEventBus.addListener(this::registerCapabilities);
        modEventBus.addListener(this::registerEntityAttributes);
        modEventBus.addListener(this::registerSpawnPlacements);

        // The network channel is set up during construction, before any connection exists. The
        // client tick handler at the end of this file sends its packets through
        // ModNetwork.CHANNEL.
        ModNetwork.register();

        // Registers this instance on the game bus. Only its non-static @SubscribeEvent methods,
        // onServerStarting and onRegisterCommands, are picked up this way.
        MinecraftForge.EVENT_BUS.register(this);
    }

    /**
     * Each call gives an entity type a placement type, the heightmap used to find the spawn
     * surface, and a predicate. Operation.AND combines the predicate with any rule already set for
     * that type, so a spawn needs both to pass.
     */
    private void registerSpawnPlacements(SpawnPlacementRegisterEvent event) {
        // Mages, atlas crawlers and atlas sprites share the same Monster check. To make one of
        // them diverge, its own entry has to change.
        event.register(ModEntities.MAGE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::m_219019_,
                SpawnPlacementRegisterEvent.Operation.AND);
        // Stonebirds and Dracosian boars share LightIndependentAnimalSpawnRule.check, a rule of
        // the mod's own rather than one of the Monster checks used by the hostile types.
        event.register(ModEntities.STONEBIRD.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                com.allenia.goldswands.entity.LightIndependentAnimalSpawnRule::check,
                SpawnPlacementRegisterEvent.Operation.AND);
        event.register(ModEntities.DRACOSIAN_BOAR.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                com.allenia.goldswands.entity.LightIndependentAnimalSpawnRule::check,
                SpawnPlacementRegisterEvent.Operation.AND);
        event.register(ModEntities.ATLAS_CRAWLER.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::m_219019_,
                SpawnPlacementRegisterEvent.Operation.AND);
        event.register(ModEntities.ATLAS_SPRITE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                net.minecraft.world.entity.monster.Monster::m_219019_,
                SpawnPlacementRegisterEvent.Operation.AND);
        // Uses the generic Mob check rather than one of the Monster checks used above and below.
        event.register(ModEntities.WANDERING_SHELL.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mob::m_217057_,
                SpawnPlacementRegisterEvent.Operation.AND);
        // Butterflies and baabees each use a static rule declared on their own entity class.
        event.register(ModEntities.BUTTERFLY.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                com.allenia.goldswands.entity.ButterflyEntity::checkButterflySpawnRules,
                SpawnPlacementRegisterEvent.Operation.AND);
        event.register(ModEntities.BAABEE.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                com.allenia.goldswands.entity.BaabeeEntity::checkBaabeeSpawnRules,
                SpawnPlacementRegisterEvent.Operation.AND);
        // A different Monster check from the one used for mages. Each call site names its check
        // directly, so swapping the two method references swaps which rule applies to which type.
        event.register(ModEntities.DECAYED_SKELETON.get(),
                SpawnPlacements.Type.ON_GROUND,
                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Monster::m_219013_,
                SpawnPlacementRegisterEvent.Operation.AND);
    }

    /**
     * Declares the three capability types with Forge so instances of them can be created and
     * looked up. Attaching them to entities or items happens outside this method.
     */
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        event.register(IManaCapability.class);
        // The two slot provider classes are themselves registered as capability types, while mana
        // uses its interface. Any code looking these capabilities up must use these same classes.
        event.register(SpellBookCapabilityProvider.class);
        event.register(AmuletCapabilityProvider.class);
    }

    /**
     * Every living entity type needs an attribute set before it can spawn. Each entry pairs a type
     * with the finished result of its class's attribute factory. Projectiles, gateways and other
     * non-living types appear only in the renderer list and get no entry here.
     */
    private void registerEntityAttributes(EntityAttributeCreationEvent event) {
        event.put(ModEntities.ACID_SLIME.get(), AcidSlimeEntity.createAttributes().m_22265_());
        event.put(ModEntities.FROG_LORD.get(), FrogLordEntity.createLordAttributes().m_22265_());
        event.put(ModEntities.SPIRIT_GUARD.get(), SpiritGuardEntity.createAttributes().m_22265_());
        event.put(ModEntities.AMALGAMATION.get(), AmalgamationEntity.createAttributes().m_22265_());
        event.put(ModEntities.VOID_SCAVENGER.get(), VoidScavengerEntity.createAttributes().m_22265_());
        event.put(ModEntities.MIMIC.get(), MimicEntity.createAttributes().m_22265_());
        event.put(ModEntities.VOID_KRILL.get(), VoidKrillEntity.createAttributes().m_22265_());
        event.put(ModEntities.ABYSSAL_MAW.get(), AbyssalMawEntity.createAttributes().m_22265_());
        event.put(ModEntities.THE_VOID.get(), TheVoidEntity.createAttributes().m_22265_());
        event.put(ModEntities.PSYCHO_RESEARCHER.get(), com.allenia.goldswands.entity.PsychoResearcher.createAttributes().m_22265_());
        // Several entries reuse a factory name: m_28883_ here and for EarthGolem, m_32471_ for
        // both water types, m_31167_ for every dragon boss. A class that does not declare that
        // static method gets the one it inherits, so these types share base stats unless a class
        // declares its own.
        event.put(ModEntities.DISTURBED_EARTH_FAE.get(), DisturbedEarthFae.m_28883_().m_22265_());
        event.put(ModEntities.ELDRITCH_WATER_GUARDIAN.get(), EldritchWaterGuardian.m_32471_().m_22265_());
        event.put(ModEntities.EARTH_GOLEM.get(), EarthGolem.m_28883_().m_22265_());
        event.put(ModEntities.WATER_GOLEM.get(), WaterGolem.m_32471_().m_22265_());
        event.put(ModEntities.VOID_GOLEM.get(), VoidGolem.createAttributes().m_22265_());
        event.put(ModEntities.WANDERING_SHELL.get(), WanderingShell.createAttributes().m_22265_());
        event.put(ModEntities.ATLAS_CRAWLER.get(), com.allenia.goldswands.entity.AtlasCrawler.m_33551_().m_22265_());
        event.put(ModEntities.TAME_DRAGON.get(), TameDragon.createAttributes().m_22265_());
        event.put(ModEntities.EARTH_DRAGON.get(), EarthDragonBoss.m_31167_().m_22265_());
        event.put(ModEntities.WATER_DRAGON.get(), WaterDragonBoss.m_31167_().m_22265_());
        event.put(ModEntities.LIGHTNING_DRAGON.get(), LightningDragonBoss.m_31167_().m_22265_());
        event.put(ModEntities.FIRE_DRAGON.get(), FireDragonBoss.m_31167_().m_22265_());
        event.put(ModEntities.FROSTMAW.get(), FrostmawBoss.m_31167_().m_22265_());
        event.put(ModEntities.SCULK_DRAGON.get(), SculkDragonBoss.m_31167_().m_22265_());
        event.put(ModEntities.SOUL_DRAGON.get(), SoulDragonBoss.m_31167_().m_22265_());
        event.put(ModEntities.ATLAS_SPRITE.get(), com.allenia.goldswands.entity.AtlasSprite.createAttributes().m_22265_());
        event.put(ModEntities.ATLAS_HEARTBLOOM.get(), com.allenia.goldswands.entity.AtlasHeartbloom.createAttributes().m_22265_());
        event.put(ModEntities.MIRROR_CLONE.get(), com.allenia.goldswands.entity.MirrorCloneEntity.createAttributes().m_22265_());
        event.put(ModEntities.FIRE_GOLEM.get(), com.allenia.goldswands.entity.FireGolemEntity.m_32238_().m_22265_());
        event.put(ModEntities.AIR_GOLEM.get(), com.allenia.goldswands.entity.AirGolemEntity.m_33477_().m_22265_());
        event.put(ModEntities.ELECTRIC_GOLEM.get(), com.allenia.goldswands.entity.ElectricGolemEntity.m_32752_().m_22265_());
        event.put(ModEntities.NECROTIC_SKELETON_GOLEM.get(), com.allenia.goldswands.entity.NecroticSkeletonGolem.m_32166_().m_22265_());
        event.put(ModEntities.NECROTIC_ZOMBIE_GOLEM.get(), com.allenia.goldswands.entity.NecroticZombieGolem.m_34328_().m_22265_());
        event.put(ModEntities.NECROTIC_WITHER_SKELETON_GOLEM.get(), com.allenia.goldswands.entity.NecroticWitherSkeletonGolem.m_32166_().m_22265_());
        event.put(ModEntities.MAGE.get(), com.allenia.goldswands.entity.MageEntity.createAttributes().m_22265_());
        event.put(ModEntities.WILDFIRE.get(), com.allenia.goldswands.entity.WildfireEntity.createAttributes().m_22265_());
        event.put(ModEntities.HELLISH_RESEARCHER.get(), com.allenia.goldswands.entity.HellishResearcherEntity.createAttributes().m_22265_());
        event.put(ModEntities.VOID_RESEARCHER.get(), com.allenia.goldswands.entity.VoidResearcherEntity.createAttributes().m_22265_());
        event.put(ModEntities.ANCIENT_ELECTRIC_FAE.get(), com.allenia.goldswands.entity.AncientElectricFaeEntity.createAttributes().m_22265_());
        event.put(ModEntities.STONEBIRD.get(), com.allenia.goldswands.entity.StonebirdEntity.createAttributes().m_22265_());
        event.put(ModEntities.BUTTERFLY.get(), com.allenia.goldswands.entity.ButterflyEntity.createAttributes().m_22265_());
        event.put(ModEntities.DRACOSIS_BOSS.get(), com.allenia.goldswands.entity.DracosisBossEntity.createAttributes().m_22265_());
        event.put(ModEntities.BAABEE.get(), com.allenia.goldswands.entity.BaabeeEntity.createAttributes().m_22265_());
        event.put(ModEntities.BAA_GUARD.get(), com.allenia.goldswands.entity.BaaGuardEntity.createGuardAttributes().m_22265_());
        event.put(ModEntities.BAABEE_LARVA.get(), com.allenia.goldswands.entity.BaabeeLarvaEntity.createLarvaAttributes().m_22265_());
        event.put(ModEntities.BIGGERFLY.get(), com.allenia.goldswands.entity.BiggerflyEntity.createBiggerflyAttributes().m_22265_());
        event.put(ModEntities.MOTHERA.get(), com.allenia.goldswands.entity.MotheraEntity.createMotheraAttributes().m_22265_());
        event.put(ModEntities.QUEEN_BAABEE.get(), com.allenia.goldswands.entity.QueenBaabeeEntity.createAttributes().m_22265_());
        event.put(ModEntities.DRACOSIAN_BOAR.get(), com.allenia.goldswands.entity.DracosianBoarEntity.createAttributes().m_22265_());
        event.put(ModEntities.DRACOSIAN_STRIKER.get(), com.allenia.goldswands.entity.DracosianStrikerEntity.m_32166_().m_22265_());
        event.put(ModEntities.DRACOSIS.get(), com.allenia.goldswands.entity.DracosisEntity.createAttributes().m_22265_());
        // Every type given a spawn placement in registerSpawnPlacements also has an entry in this
        // list. A new naturally spawning mob needs a line in both places.
        event.put(ModEntities.DECAYED_SKELETON.get(), com.allenia.goldswands.entity.DecayedSkeletonEntity.m_32166_().m_22265_());
    }

    /**
     * Runs on the mod bus after registries are filled, so every RegistryObject.get() below returns
     * a registered entry. Forge may fire this event off the main thread alongside other mods. Each
     * step that writes shared tables is therefore wrapped in enqueueWork, which defers it to the
     * main thread.
     */
    private void commonSetup(final FMLCommonSetupEvent event) {
        LOGGER.info("HELLO FROM COMMON SETUP");

        // Curios validators for the spell book and amulet slots.
        event.enqueueWork(() -> {
            // Each validator id is bound to a predicate that sees only the candidate stack.
            // Whether a stack fits the spell book or amulet slot therefore depends solely on
            // SpellBookSlot.accepts and AmuletSlot.accepts.
            top.theillusivec4.curios.api.CuriosApi.registerCurioPredicate(
                    com.allenia.goldswands.spellbookslot.SpellBookSlot.VALIDATOR,
                    result -> com.allenia.goldswands.spellbookslot.SpellBookSlot.accepts(result.stack()));
            top.theillusivec4.curios.api.CuriosApi.registerCurioPredicate(
                    com.allenia.goldswands.amuletslot.AmuletSlot.VALIDATOR,
                    result -> com.allenia.goldswands.amuletslot.AmuletSlot.accepts(result.stack()));
        });

        // Mana Potion tier upgrades in the brewing stand.
        event.enqueueWork(() -> {
            BrewingRecipeRegistry.addRecipe(
                    Ingredient.m_43929_(ModItems.MANA_POTION.get()),
                    Ingredient.m_43929_(Items.f_42403_),
                    new ItemStack(ModItems.MANA_POTION_II.get()));
            BrewingRecipeRegistry.addRecipe(
                    Ingredient.m_43929_(ModItems.MANA_POTION_II.get()),
                    Ingredient.m_43929_(Items.f_42525_),
                    new ItemStack(ModItems.MANA_POTION_III.get()));
            BrewingRecipeRegistry.addRecipe(
                    Ingredient.m_43929_(ModItems.MANA_POTION_III.get()),
                    Ingredient.m_43929_(Items.f_42735_),
                    new ItemStack(ModItems.MANA_POTION_IV.get()));
        });

        // Fluid interactions for soul lava, lava and milk.
        event.enqueueWork(() -> {
            // The lambdas below capture these locals. The type comparisons in sameRealm are
            // identity checks against these registered fluid types.
            net.minecraftforge.fluids.FluidType soulLavaFluid = ModFluids.SOUL_LAVA_TYPE.get();
            net.minecraftforge.fluids.FluidType lavaFluid = ForgeMod.LAVA_TYPE.get();
            net.minecraftforge.fluids.FluidType milkFluid = ModFluids.MILK_TYPE.get();
            // Default states are read once and reused by every cheese and crying obsidian
            // conversion instead of being looked up per interaction.
            BlockState cheese = ModBlocks.CHEESE.get().m_49966_();
            // Forge tries a fluid type's interactions in the order they were added and applies
            // only the first whose predicate holds. For soul lava, the water rule below therefore
            // wins over milk, then lava, then the block pattern. Reordering these calls changes
            // what a soul lava block touching several of them produces.
            BlockState cryingObsidian = Blocks.f_50723_.m_49966_();
            // Soul lava touching water: the result depends on whether the soul lava is a source.
            FluidInteractionRegistry.addInteraction(soulLavaFluid, new FluidInteractionRegistry.InteractionInformation(
                    (level, currentPos, relativePos, currentState) -> level.m_6425_(relativePos).m_205070_(FluidTags.f_13131_),
                    (Function<FluidState, BlockState>) fluidState -> fluidState.m_76170_()
                            ? Blocks.f_50080_.m_49966_()
                            : Blocks.f_50652_.m_49966_()));

            // Milk touched by lava or soul lava turns into cheese.
            FluidInteractionRegistry.FluidInteraction makeCheese = (level, currentPos, relativePos, currentState) -> {
                // The block goes at relativePos, the milk, not at the lava's own position, so the
                // lava or soul lava itself remains. The state placed is whatever the Forge
                // fluid-place event returns, which lets other listeners replace the cheese with
                // another block.
                level.m_46597_(relativePos, net.minecraftforge.event.ForgeEventFactory.fireFluidPlaceBlockEvent(level, relativePos, currentPos, cheese));
                level.m_46796_(1501, relativePos, 0);
            };
            // The same predicate and action are registered for both hot fluids. ModFluids.isMilk
            // decides from the neighbour's fluid state alone.
            FluidInteractionRegistry.HasFluidInteraction touchesMilk = (level, currentPos, relativePos, currentState) ->
                    com.allenia.goldswands.fluid.ModFluids.isMilk(level.m_6425_(relativePos));
            // Interactions are keyed by the fluid doing the check, so the rule is added under both
            // lava types. Milk has no lava rule of its own, so only a lava or soul lava block
            // checking its neighbours turns adjacent milk into cheese.
            FluidInteractionRegistry.addInteraction(soulLavaFluid, new FluidInteractionRegistry.InteractionInformation(
                    touchesMilk, makeCheese));
            FluidInteractionRegistry.addInteraction(lavaFluid, new FluidInteractionRegistry.InteractionInformation(
                    touchesMilk, makeCheese));
            // Milk touching water is replaced with diluted water.
            FluidInteractionRegistry.addInteraction(milkFluid, new FluidInteractionRegistry.InteractionInformation(
                    (level, currentPos, relativePos, currentState) -> level.m_6425_(relativePos).m_205070_(FluidTags.f_13131_),
                    (FluidInteractionRegistry.FluidInteraction) (level, currentPos, relativePos, currentState) ->
                            level.m_46597_(currentPos, ModFluids.dilutedWater(currentState))));

            // Soul lava meeting lava forms crying obsidian, unless either side lies in the excluded biome.
            FluidInteractionRegistry.HasFluidInteraction sameRealm = (level, pos, relativePos, state) -> {
                // The same predicate is registered under both lava types, so it checks the pairing
                // in both directions. Here state is the fluid doing the check and otherType is its
                // neighbour.
                net.minecraftforge.fluids.FluidType otherType = level.m_6425_(relativePos).getFluidType();
                net.minecraftforge.fluids.FluidType type = state.getFluidType();
                boolean mixMatch = (type == soulLavaFluid && otherType == lavaFluid)
                        || (type == lavaFluid && otherType == soulLavaFluid);
                // Both positions are tested against the excluded biome, so a pair straddling a
                // biome border does not mix if either side lies in it. For example, soul lava at
                // pos in any other biome next to lava at relativePos inside the excluded one gives
                // false, and the next registered interaction is tried.
                return mixMatch && !level.m_204166_(pos).m_203565_(net.minecraft.world.level.biome.Biomes.f_48199_)
                        && !level.m_204166_(relativePos).m_203565_(net.minecraft.world.level.biome.Biomes.f_48199_);
            };
            // With a plain block state as the result, the fluid running the check at pos is the
            // one replaced by crying obsidian. Whichever of the two fluids checks first is the one
            // converted.
            FluidInteractionRegistry.addInteraction(soulLavaFluid, new FluidInteractionRegistry.InteractionInformation(
                    sameRealm, cryingObsidian));
            FluidInteractionRegistry.addInteraction(lavaFluid, new FluidInteractionRegistry.InteractionInformation(
                    sameRealm, cryingObsidian));

            // Soul lava above one block and next to another forms a third block.
            FluidInteractionRegistry.HasFluidInteraction matchingBlocks = (level, pos, relativePos, state) ->
                    level.m_8055_(pos.m_7495_()).m_60713_(Blocks.f_50136_)
                    && level.m_8055_(relativePos).m_60713_(Blocks.f_50568_);
            // Registered last for soul lava, so it applies only when the water, milk and lava
            // rules did not match first. The block below the soul lava's own position and the
            // neighbour at relativePos must both match, and the result replaces the soul lava at
            // pos.
            FluidInteractionRegistry.addInteraction(soulLavaFluid, new FluidInteractionRegistry.InteractionInformation(
                    matchingBlocks, Blocks.f_50137_.m_49966_()));
        });

        // A recipe object is registered here instead of the ingredient form used above, so
        // PoisonToManaBrewingRecipe decides its own inputs and output.
        event.enqueueWork(() -> BrewingRecipeRegistry.addRecipe(new PoisonToManaBrewingRecipe()));

        // Let the vanilla sign block entity type accept the Dracosian signs.
        event.enqueueWork(() -> {
            // The current valid-block set is copied into a new HashSet, so the edit works whether
            // or not the stored set can be changed, and the copy is written back through the mixin
            // accessor. Running on the main thread keeps this replacement from overlapping other
            // setup work. Adding a block that is already present changes nothing, since it is a
            // set.
            var valid = new java.util.HashSet<>(((BlockEntityTypeValidBlocksAccessor) BlockEntityType.f_58924_)
                    .goldswands$getValidBlocks());
            // Both the standing and the wall variant are added. A sign block left out of this set
            // would not be accepted by the block entity type's valid-block check.
            valid.add(ModBlocks.DRACOSIAN_SIGN.get());
            valid.add(ModBlocks.DRACOSIAN_WALL_SIGN.get());
            ((BlockEntityTypeValidBlocksAccessor) BlockEntityType.f_58924_).goldswands$setValidBlocks(valid);
        });

        event.enqueueWork(com.allenia.goldswands.block.DracosianFlammability::register);
        event.enqueueWork(com.allenia.goldswands.block.ModCauldronInteractions::bootstrap);
        // The cast selects the Runnable overload of enqueueWork. This matters when the referenced
        // method returns a value, because the reference would otherwise also match the Supplier
        // overload; any such value is discarded.
        event.enqueueWork((Runnable) com.allenia.goldswands.items.CursedToolTier::register);
    }

    /**
     * Only logs. It is reached through the instance registration on the game bus in the
     * constructor.
     */
    @SubscribeEvent
    public void onServerStarting(ServerStartingEvent event) {
        LOGGER.info("HELLO from server starting");
    }

    /**
     * Fires on the game bus each time a command dispatcher is built, for example at server start
     * and on data reload. Every command below therefore registers afresh on each dispatcher, and
     * the order of the calls does not matter between unrelated roots.
     */
    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        com.allenia.goldswands.command.ManaCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.CooldownCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.CorruptionCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.ManaItemsCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.MageSpawnDebugCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.MageLineupCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.DracosisBossLineupCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.PlaceStructureCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.StructureTpCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.SetServerEcoCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.EcoAdminCommands.register(event.getDispatcher());
        com.allenia.goldswands.command.SellCommand.register(event.getDispatcher());
        // Only EconomyCommands receives the event's build context, which command arguments that
        // read registry contents require.
        com.allenia.goldswands.command.EconomyCommands.register(event.getDispatcher(), event.getBuildContext());
        com.allenia.goldswands.command.AuctionCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.PlayerWarpCommands.register(event.getDispatcher());
        com.allenia.goldswands.command.SeasonCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.ContractCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.RaidCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.UnclaimCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.PvpCommands.register(event.getDispatcher());
        com.allenia.goldswands.command.SummonMageCommand.register(event.getDispatcher());
        com.allenia.goldswands.command.OreDebugCommand.register(event.getDispatcher());
    }

    /**
     * Loaded only on the physical client and subscribed to the mod bus automatically. All handlers
     * are static, as the subscriber annotation requires for class-level registration.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {

        /**
         * A second listener for the same RegisterRenderers event as onRegisterRenderers below.
         * Both run, so this block entity renderer could be registered in either method.
         */
        @SubscribeEvent
        public static void onRegisterBlockEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerBlockEntityRenderer(ModBlockEntities.DELAYED_MAGIC.get(), DelayedMagicBlockEntityRenderer::new);
        }

        // Contents tint for the dyed water and potion cauldrons (tint index 0 only).
        @SubscribeEvent
        public static void onRegisterBlockColors(RegisterColorHandlersEvent.Block event) {
            // Returning -1 leaves the texture untinted. That happens for any tint index other than
            // 0, when no level or position is supplied, and when contentsAt finds no contents
            // block entity, so a missing entity gives an untinted cauldron rather than an error.
            event.register((state, level, pos, tintIndex) -> {
                if (tintIndex != 0 || level == null || pos == null) return -1;
                var be = SixLevelCauldronBlock.contentsAt(level, pos);
                return be == null ? -1 : be.getDyeColor();
            }, ModBlocks.DYED_WATER_CAULDRON.get());

            // Mana is checked first. A mana cauldron takes ModPotions.colorForTier for its stored
            // tier, and only non-mana contents look at the potion. For example, mana contents at
            // tier 2 give colorForTier(2), while non-mana contents with no potion give -1.
            event.register((state, level, pos, tintIndex) -> {
                if (tintIndex != 0 || level == null || pos == null) return -1;
                var be = SixLevelCauldronBlock.contentsAt(level, pos);
                if (be == null) return -1;
                if (be.isMana()) return ModPotions.colorForTier(be.getManaTier());
                var potion = be.getPotion();
                // A non-null potion's colour is taken from PotionUtils applied to the potion's
                // m_43488_ value.
                return potion == null ? -1 : net.minecraft.world.item.alchemy.PotionUtils.m_43564_(potion.m_43488_());
            }, ModBlocks.POTION_CAULDRON.get());
        }

        /**
         * Runs on the mod bus after client registries exist. The render-type map, sign sheets,
         * menu screen table and item property table are shared client tables, so each change is
         * queued with enqueueWork to run on the main thread instead of whatever thread fires this
         * event.
         */
        @SubscribeEvent
        public static void onClientSetup(final FMLClientSetupEvent event) {
            LOGGER.info("HELLO FROM CLIENT SETUP");
            LOGGER.info("MINECRAFT NAME >> {}", Minecraft.m_91087_().m_91094_().m_92546_());
            // Render layers
            event.enqueueWork(() -> {
                // The milk block, the sky portal and both shimmer fluids share the RenderType
                // m_110466_. For shimmer, the source and the flowing fluid are set separately; one
                // without it would keep the fluid default layer.
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModBlocks.MILK_BLOCK.get(), net.minecraft.client.renderer.RenderType.m_110466_());
            });
            event.enqueueWork(() -> {
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModBlocks.SKY_PORTAL.get(), net.minecraft.client.renderer.RenderType.m_110466_());
            });
            event.enqueueWork(() -> {
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModFluids.SHIMMER_SOURCE.get(), net.minecraft.client.renderer.RenderType.m_110466_());
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModFluids.SHIMMER_FLOWING.get(), net.minecraft.client.renderer.RenderType.m_110466_());
            });
            event.enqueueWork(() -> {
                // Leaves take cutout, while the sapling, bloomling and bloomer take cutoutMipped.
                // The copper cutout blocks and sky flowers below get the same m_110463_ type as
                // cutoutMipped.
                var cutout = net.minecraft.client.renderer.RenderType.m_110457_();
                var cutoutMipped = net.minecraft.client.renderer.RenderType.m_110463_();
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModBlocks.DRACOSIAN_LEAVES.get(), cutout);
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModBlocks.DRACOSIAN_SAPLING.get(), cutoutMipped);
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModBlocks.DRACOSIAN_BLOOMLING.get(), cutoutMipped);
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModBlocks.DRACOSIAN_BLOOMER.get(), cutoutMipped);
            });
            // Every block in ModCopperBlocks.CUTOUT_BLOCKS gets this layer. A new copper block
            // needing cutout rendering only has to join that list.
            event.enqueueWork(() ->
                    ModCopperBlocks.CUTOUT_BLOCKS.forEach(b -> net.minecraft.client.renderer.ItemBlockRenderTypes
                            .setRenderLayer(b.get(),
                                    net.minecraft.client.renderer.RenderType.m_110463_())));
            event.enqueueWork(() -> {
                net.minecraft.client.renderer.ItemBlockRenderTypes.setRenderLayer(
                        ModBlocks.SKY_FLOWERS.get(), net.minecraft.client.renderer.RenderType.m_110463_());
            });
            // Sign textures for the Dracosian wood type
            event.enqueueWork(() -> net.minecraft.client.renderer.Sheets.addWoodType(
                    com.allenia.goldswands.block.ModBlocks.DRACOSIAN_WOOD_TYPE));
            // Menu screens
            event.enqueueWork(() -> {
                // Pairs each of the five menu types with its screen constructor. A new
                // ModMenuTypes entry that should open a screen on the client needs its own line
                // here.
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                        com.allenia.goldswands.block.ModMenuTypes.UNCRAFTING_TABLE.get(),
                        com.allenia.goldswands.client.screen.UncraftingTableScreen::new);
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                        com.allenia.goldswands.block.ModMenuTypes.WANDERERS_PACK.get(),
                        com.allenia.goldswands.client.screen.WanderersPackScreen::new);
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                        com.allenia.goldswands.block.ModMenuTypes.ARCANE_ANVIL.get(),
                        com.allenia.goldswands.client.screen.ArcaneAnvilScreen::new);
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                        com.allenia.goldswands.block.ModMenuTypes.IMPROVED_ENCHANTING_TABLE.get(),
                        com.allenia.goldswands.client.screen.ImprovedEnchantmentScreen::new);
                net.minecraft.client.gui.screens.MenuScreens.m_96206_(
                        com.allenia.goldswands.block.ModMenuTypes.SPELL_EXTRACTOR.get(),
                        com.allenia.goldswands.client.screen.SpellExtractorScreen::new);
            });
            // Item model predicates
            event.enqueueWork(() -> {
                // Reads 1 only while the entity's m_6117_ holds, its m_21211_ is this exact stack,
                // and the shield is not charging. The stack check uses ==, so an equal stack in
                // the other hand does not count. A charging shield keeps its idle model even while
                // in use.
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.MANA_INGRAINED_SHIELD.get(),
                        new net.minecraft.resources.ResourceLocation("blocking"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack
                                && !com.allenia.goldswands.items.ManaIngrainedShieldItem.isCharging(stack) ? 1.0F : 0.0F);
                // Depends on the stack through CrossbowItem.m_40932_, but still reads 0 when no
                // entity is supplied. A charged acid crossbow therefore shows as uncharged
                // wherever it is drawn without a holder.
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.ACID_CROSSBOW.get(),
                        new net.minecraft.resources.ResourceLocation("charged"),
                        (stack, level, entity, seed) -> entity != null
                                && net.minecraft.world.item.CrossbowItem.m_40932_(stack) ? 1.0F : 0.0F);
                // Same shape as the wildfire shield and horn entries below: 1 only while the
                // holder's m_6117_ holds and its m_21211_ is this exact stack.
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.FIRESTEEL_TRIDENT.get(),
                        new net.minecraft.resources.ResourceLocation("throwing"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
                // Cast pose while the player's hook is out and the rod is held in the main hand,
                // or in the off hand when the main hand holds no fishing rod.
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.VOID_ROD.get(),
                        new net.minecraft.resources.ResourceLocation("cast"),
                        (stack, level, entity, seed) -> {
                            // Only a player can own the hook checked here, so any other entity, or
                            // null, gives 0, and p.f_36083_ must be non-null. For example, a rod
                            // in the off hand with a vanilla FishingRodItem in the main hand gives
                            // 0, while the same rod with a sword in the main hand gives 1.
                            if (!(entity instanceof net.minecraft.world.entity.player.Player p)) return 0.0F;
                            if (p.f_36083_ == null) return 0.0F;
                            boolean mainHand = p.m_21205_() == stack;
                            boolean offHand = p.m_21206_() == stack
                                    && !(p.m_21205_().m_41720_() instanceof net.minecraft.world.item.FishingRodItem);
                            return (mainHand || offHand) ? 1.0F : 0.0F;
                        });
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.WILDFIRE_SHIELD.get(),
                        new net.minecraft.resources.ResourceLocation("blocking"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
                // The identity check means only the horn actually in use shows the tooting model.
                // A second horn held in the other hand reads 0.
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.HORN_OF_SUMMONS.get(),
                        new net.minecraft.resources.ResourceLocation("tooting"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
                // Great Bow: pull 0→1 over 25 ticks
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.GREAT_BOW.get(),
                        new net.minecraft.resources.ResourceLocation("pull"),
                        (stack, level, entity, seed) -> {
                            // Reads 0 unless this exact stack is the one in use. The value is the
                            // stack's m_41779_ minus the entity's m_21212_, divided by 25. A
                            // difference of 10 gives 0.4 and one of 25 gives 1.0. Nothing clamps
                            // the result, so a larger difference reports above 1.
                            if (entity == null || entity.m_21211_() != stack) return 0.0F;
                            return (stack.m_41779_() - entity.m_21212_()) / 25.0F;
                        });
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.IRON_BOW.get(),
                        new net.minecraft.resources.ResourceLocation("pull"),
                        (stack, level, entity, seed) -> {
                            if (entity == null || entity.m_21211_() != stack) return 0.0F;
                            // Same formula as the Great Bow but over 20, so this bow reaches a
                            // given pull value sooner. A difference of 10 gives 0.5 here against
                            // 0.4 for the Great Bow.
                            return (stack.m_41779_() - entity.m_21212_()) / 20.0F;
                        });
                // A separate 0/1 flag beside pull. Pull needs only the in-use stack check, while
                // this flag also requires m_6117_ to hold.
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.IRON_BOW.get(),
                        new net.minecraft.resources.ResourceLocation("pulling"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.AMETHYST_BOW.get(),
                        new net.minecraft.resources.ResourceLocation("pull"),
                        (stack, level, entity, seed) -> {
                            if (entity == null || entity.m_21211_() != stack) return 0.0F;
                            return (stack.m_41779_() - entity.m_21212_()) / 20.0F;
                        });
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.AMETHYST_BOW.get(),
                        new net.minecraft.resources.ResourceLocation("pulling"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
                // Registered after the other bows. Registration order across properties has no
                // effect, since each property is looked up by item and name.
                net.minecraft.client.renderer.item.ItemProperties.register(
                        com.allenia.goldswands.items.ModItems.GREAT_BOW.get(),
                        new net.minecraft.resources.ResourceLocation("pulling"),
                        (stack, level, entity, seed) -> entity != null && entity.m_6117_()
                                && entity.m_21211_() == stack ? 1.0F : 0.0F);
            });
        }

        /**
         * Each entity type gets the renderer factory used to draw it. Several reuse vanilla
         * renderers, and the generic types of those renderers require the registered entity
         * classes to fit them, so changing an entity's superclass can break these lines at compile
         * time.
         */
        @SubscribeEvent
        public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
            event.registerEntityRenderer(ModEntities.ACID_SLIME.get(), SlimeRenderer::new);
            event.registerEntityRenderer(ModEntities.FROG_LORD.get(), com.allenia.goldswands.client.renderer.FrogLordRenderer::new);
            event.registerEntityRenderer(ModEntities.PSYCHO_RESEARCHER.get(), com.allenia.goldswands.client.renderer.PsychoResearcherRenderer::new);
            event.registerEntityRenderer(ModEntities.DISTURBED_EARTH_FAE.get(), com.allenia.goldswands.client.renderer.DisturbedEarthFaeRenderer::new);
            event.registerEntityRenderer(ModEntities.ELDRITCH_WATER_GUARDIAN.get(), com.allenia.goldswands.client.renderer.EldritchWaterGuardianRenderer::new);
            event.registerEntityRenderer(ModEntities.THROWN_MANA_SHIELD.get(), com.allenia.goldswands.client.renderer.ThrownManaShieldRenderer::new);
            event.registerEntityRenderer(ModEntities.MANAITE_SPEAR.get(), com.allenia.goldswands.client.renderer.ManaiteSpearRenderer::new);
            // Golems reuse vanilla renderers: earth uses the iron golem renderer, water the elder
            // guardian renderer, and below fire uses the blaze, air the shulker and electric the
            // ghast renderer.
            event.registerEntityRenderer(ModEntities.EARTH_GOLEM.get(), IronGolemRenderer::new);
            event.registerEntityRenderer(ModEntities.WATER_GOLEM.get(), ElderGuardianRenderer::new);
            event.registerEntityRenderer(ModEntities.EARTH_SHOT.get(), com.allenia.goldswands.client.renderer.EarthShotRenderer::new);
            event.registerEntityRenderer(ModEntities.PILLAGER_SHOT.get(), com.allenia.goldswands.client.renderer.PillagerShotRenderer::new);
            event.registerEntityRenderer(ModEntities.SPIRIT_GUARD.get(), com.allenia.goldswands.client.renderer.SpiritGuardRenderer::new);
            event.registerEntityRenderer(ModEntities.AMALGAMATION.get(), com.allenia.goldswands.client.renderer.AmalgamationRenderer::new);
            event.registerEntityRenderer(ModEntities.VOID_SCAVENGER.get(), com.allenia.goldswands.client.renderer.VoidScavengerRenderer::new);
            event.registerEntityRenderer(ModEntities.MIMIC.get(), com.allenia.goldswands.client.renderer.MimicRenderer::new);
            event.registerEntityRenderer(ModEntities.VOID_KRILL.get(), com.allenia.goldswands.client.renderer.VoidKrillRenderer::new);
            event.registerEntityRenderer(ModEntities.ABYSSAL_MAW.get(), com.allenia.goldswands.client.renderer.AbyssalMawRenderer::new);
            event.registerEntityRenderer(ModEntities.VOID_SINKHOLE.get(), com.allenia.goldswands.client.renderer.VoidSinkholeRenderer::new);
            event.registerEntityRenderer(ModEntities.THE_VOID.get(), com.allenia.goldswands.client.renderer.TheVoidRenderer::new);
            // Three entity types share VoidGatewayRenderer, so a change there affects the void
            // gateway, the Dracosis domain exit and the dimensional rift alike.
            event.registerEntityRenderer(ModEntities.VOID_GATEWAY.get(), VoidGatewayRenderer::new);
            event.registerEntityRenderer(ModEntities.DRACOSIS_DOMAIN_EXIT.get(), VoidGatewayRenderer::new);
            event.registerEntityRenderer(ModEntities.DIMENSIONAL_RIFT.get(), VoidGatewayRenderer::new);
            // ThrownItemRenderer with explicit arguments takes a scale and a full-bright flag. The
            // bone spike draws at 1.5, the atlas spine and bone shrapnel at 0.6, the acid slime
            // ball at 2.0, and only the Mothera fireball draws full-bright. The plain constructor
            // references use the renderer's defaults.
            event.registerEntityRenderer(ModEntities.BONE_SPIKE.get(), c -> new net.minecraft.client.renderer.entity.ThrownItemRenderer<>(c, 1.5F, false));
            event.registerEntityRenderer(ModEntities.ATLAS_SPINE.get(), c -> new net.minecraft.client.renderer.entity.ThrownItemRenderer<>(c, 0.6F, false));
            event.registerEntityRenderer(ModEntities.BONE_SHRAPNEL.get(), c -> new net.minecraft.client.renderer.entity.ThrownItemRenderer<>(c, 0.6F, false));
            event.registerEntityRenderer(ModEntities.SLIMEBALL_PROJECTILE.get(), net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
            event.registerEntityRenderer(ModEntities.TRAINING_WAND_PROJECTILE.get(), net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
            // NoopRenderer draws nothing, so the bubble projectile has no visible body of its own.
            event.registerEntityRenderer(ModEntities.BUBBLE_PROJECTILE.get(), NoopRenderer::new);
            event.registerEntityRenderer(ModEntities.MIRROR_CLONE.get(), com.allenia.goldswands.client.renderer.MirrorCloneRenderer::new);
            event.registerEntityRenderer(ModEntities.FIRE_GOLEM.get(), BlazeRenderer::new);
            event.registerEntityRenderer(ModEntities.AIR_GOLEM.get(), ShulkerRenderer::new);
            event.registerEntityRenderer(ModEntities.ELECTRIC_GOLEM.get(), GhastRenderer::new);
            event.registerEntityRenderer(ModEntities.DECAYED_SKELETON.get(), SkeletonRenderer::new);
            event.registerEntityRenderer(ModEntities.NECROTIC_SKELETON_GOLEM.get(), SkeletonRenderer::new);
            event.registerEntityRenderer(ModEntities.NECROTIC_ZOMBIE_GOLEM.get(), ZombieRenderer::new);
            event.registerEntityRenderer(ModEntities.NECROTIC_WITHER_SKELETON_GOLEM.get(), net.minecraft.client.renderer.entity.WitherSkeletonRenderer::new);
            event.registerEntityRenderer(ModEntities.MAGE.get(), com.allenia.goldswands.client.renderer.MageRenderer::new);
            event.registerEntityRenderer(ModEntities.WILDFIRE.get(), com.allenia.goldswands.client.renderer.WildfireRenderer::new);
            event.registerEntityRenderer(ModEntities.HELLISH_RESEARCHER.get(), com.allenia.goldswands.client.renderer.HellishResearcherRenderer::new);
            event.registerEntityRenderer(ModEntities.VOID_RESEARCHER.get(), com.allenia.goldswands.client.renderer.VoidResearcherRenderer::new);
            event.registerEntityRenderer(ModEntities.ANCIENT_ELECTRIC_FAE.get(), com.allenia.goldswands.client.renderer.AncientElectricFaeRenderer::new);
            event.registerEntityRenderer(ModEntities.DRACOSIAN_BOAT.get(), DracosianBoatRenderer::new);
            event.registerEntityRenderer(ModEntities.STONEBIRD.get(), com.allenia.goldswands.client.renderer.StonebirdRenderer::new);
            event.registerEntityRenderer(ModEntities.BUTTERFLY.get(), com.allenia.goldswands.client.renderer.ButterflyRenderer::new);
            event.registerEntityRenderer(ModEntities.DRACOSIS_BOSS.get(), com.allenia.goldswands.client.renderer.DracosisBossRenderer::new);
            event.registerEntityRenderer(ModEntities.DRACOSIS_SWORD.get(), com.allenia.goldswands.client.renderer.DracosisSwordRenderer::new);
            event.registerEntityRenderer(ModEntities.BAABEE.get(), com.allenia.goldswands.client.renderer.BaabeeRenderer::new);
            event.registerEntityRenderer(ModEntities.BAA_GUARD.get(), com.allenia.goldswands.client.renderer.BaaGuardRenderer::new);
            event.registerEntityRenderer(ModEntities.BAABEE_LARVA.get(), com.allenia.goldswands.client.renderer.BaabeeLarvaRenderer::new);
            event.registerEntityRenderer(ModEntities.HONEY_GLOB.get(), net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
            event.registerEntityRenderer(ModEntities.STICKY_GLOB.get(), net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
            event.registerEntityRenderer(ModEntities.ACID_SLIME_BALL.get(), c -> new net.minecraft.client.renderer.entity.ThrownItemRenderer<>(c, 2.0F, false));
            event.registerEntityRenderer(ModEntities.BIGGERFLY.get(), com.allenia.goldswands.client.renderer.BiggerflyRenderer::new);
            event.registerEntityRenderer(ModEntities.MOTHERA.get(), com.allenia.goldswands.client.renderer.MotheraRenderer::new);
            event.registerEntityRenderer(ModEntities.MOTHERA_FIREBALL.get(), c -> new net.minecraft.client.renderer.entity.ThrownItemRenderer<>(c, 0.75F, true));
            event.registerEntityRenderer(ModEntities.VOID_PORTAL.get(), com.allenia.goldswands.client.renderer.VoidPortalRenderer::new);
            event.registerEntityRenderer(ModEntities.VOID_GOLEM.get(), com.allenia.goldswands.client.renderer.VoidGolemRenderer::new);
            event.registerEntityRenderer(ModEntities.WANDERING_SHELL.get(), com.allenia.goldswands.client.renderer.WanderingShellRenderer::new);
            // The hook reuses the vanilla fishing hook renderer, which ties VOID_ROD_HOOK to a
            // fishing hook entity class.
            event.registerEntityRenderer(ModEntities.VOID_ROD_HOOK.get(), FishingHookRenderer::new);
            event.registerEntityRenderer(ModEntities.ATLAS_CRAWLER.get(), com.allenia.goldswands.client.renderer.AtlasCrawlerRenderer::new);
            event.registerEntityRenderer(ModEntities.TAME_DRAGON.get(), com.allenia.goldswands.client.renderer.TameDragonRenderer::new);
            event.registerEntityRenderer(ModEntities.EARTH_DRAGON.get(), com.allenia.goldswands.client.renderer.EarthDragonBossRenderer::new);
            event.registerEntityRenderer(ModEntities.WATER_DRAGON.get(), com.allenia.goldswands.client.renderer.WaterDragonBossRenderer::new);
            // The elemental dragons other than earth and water reuse EarthDragonBossRenderer,
            // distinguished only by the string passed in. The earth dragon itself uses the
            // one-argument constructor.
            event.registerEntityRenderer(ModEntities.LIGHTNING_DRAGON.get(), c -> new com.allenia.goldswands.client.renderer.EarthDragonBossRenderer(c, "lightning"));
            event.registerEntityRenderer(ModEntities.FIRE_DRAGON.get(), c -> new com.allenia.goldswands.client.renderer.EarthDragonBossRenderer(c, "fire"));
            event.registerEntityRenderer(ModEntities.FROSTMAW.get(), c -> new com.allenia.goldswands.client.renderer.EarthDragonBossRenderer(c, "frost"));
            event.registerEntityRenderer(ModEntities.SCULK_DRAGON.get(), c -> new com.allenia.goldswands.client.renderer.EarthDragonBossRenderer(c, "sculk"));
            event.registerEntityRenderer(ModEntities.SOUL_DRAGON.get(), c -> new com.allenia.goldswands.client.renderer.EarthDragonBossRenderer(c, "soul"));
            event.registerEntityRenderer(ModEntities.ATLAS_SPRITE.get(), com.allenia.goldswands.client.renderer.AtlasSpriteRenderer::new);
            event.registerEntityRenderer(ModEntities.ATLAS_HEARTBLOOM.get(), com.allenia.goldswands.client.renderer.AtlasHeartbloomRenderer::new);
            event.registerEntityRenderer(ModEntities.FIRESTEEL_TRIDENT.get(), com.allenia.goldswands.client.renderer.FiresteelTridentRenderer::new);
            event.registerEntityRenderer(ModEntities.QUEEN_BAABEE.get(), com.allenia.goldswands.client.renderer.QueenBaabeeRenderer::new);
            event.registerEntityRenderer(ModEntities.FLOATING_CLOUD.get(), com.allenia.goldswands.client.renderer.FloatingCloudRenderer::new);
            event.registerEntityRenderer(ModEntities.WOOL_TUFT.get(), net.minecraft.client.renderer.entity.ThrownItemRenderer::new);
            event.registerEntityRenderer(ModEntities.DRACOSIAN_BOAR.get(), com.allenia.goldswands.client.renderer.DracosianBoarRenderer::new);
            event.registerEntityRenderer(ModEntities.DRACOSIAN_STRIKER.get(), com.allenia.goldswands.client.renderer.DracosianStrikerRenderer::new);
            event.registerEntityRenderer(ModEntities.DESTRUCTION_ENERGY_PROJECTILE.get(), com.allenia.goldswands.client.renderer.DestructionEnergyProjectileRenderer::new);
            event.registerEntityRenderer(ModEntities.DRACOSIS.get(), com.allenia.goldswands.client.renderer.DracosisRenderer::new);
            // Block entity renderers can also be registered from this event. The improved
            // enchanting table reuses the vanilla enchanting table renderer, whose generic type
            // its block entity must fit.
            event.registerBlockEntityRenderer(ModBlockEntities.IMPROVED_ENCHANTING_TABLE.get(), net.minecraft.client.renderer.blockentity.EnchantTableRenderer::new);
            event.registerBlockEntityRenderer(ModBlockEntities.MANA_SLOT_MACHINE.get(),
                    com.allenia.goldswands.client.ManaSlotMachineRenderer::new);
        }

        @SubscribeEvent
        public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
            // Binds each model layer location to the method that builds its definition. A renderer
            // or layer that bakes a location missing from this list fails when it is created;
            // WildfireCrownLayer in onAddLayers relies on the WILDFIRE_CROWN entry here.
            event.registerLayerDefinition(ModModelLayers.WATER_SERPENT, WaterSerpentModel::createLayer);
            event.registerLayerDefinition(ModModelLayers.ATLAS_HEARTBLOOM, AtlasHeartbloomModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.ATLAS_SPRITE, AtlasSpriteModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.WILDFIRE, WildfireModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.WILDFIRE_CROWN, WildfireCrownLayer::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.ANCIENT_ELECTRIC_FAE, AncientElectricFaeModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.STONEBIRD, StonebirdModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.BUTTERFLY, ButterflyModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.BAABEE, BaabeeModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.BAABEE_FUR, BaabeeModel::createFurLayer);
            event.registerLayerDefinition(ModModelLayers.BAABEE_LARVA, BaabeeLarvaModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.BAA_GUARD, BaaGuardModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.QUEEN_BAABEE, QueenBaabeeModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.FLOATING_CLOUD, FloatingCloudRenderer::createLayer);
            event.registerLayerDefinition(ModModelLayers.DRACOSIAN_BOAR, DracosianBoarModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.DRACOSIS, DracosisModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.SPIRIT_GUARD, SpiritGuardModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.AMALGAMATION, AmalgamationModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.VOID_SCAVENGER, VoidScavengerModel::createBodyLayer);
            // The mimic has four separate layers, a chest body and a full body, each with its own
            // mouth part.
            event.registerLayerDefinition(ModModelLayers.MIMIC_CHEST, MimicModel::chestBody);
            event.registerLayerDefinition(ModModelLayers.MIMIC_CHEST_MOUTH, MimicModel::chestMouth);
            event.registerLayerDefinition(ModModelLayers.MIMIC_FULL, MimicModel::fullBody);
            event.registerLayerDefinition(ModModelLayers.MIMIC_FULL_MOUTH, MimicModel::fullMouth);
            event.registerLayerDefinition(ModModelLayers.VOID_KRILL, VoidKrillModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.ABYSSAL_MAW, AbyssalMawModel::createBodyLayer);
            event.registerLayerDefinition(ModModelLayers.THE_VOID, TheVoidModel::createBodyLayer);
        }

        @SubscribeEvent
        public static void onAddLayers(net.minecraftforge.client.event.EntityRenderersEvent.AddLayers event) {
            // Runs once per player skin model, and a skin without a renderer is skipped. Slim and
            // default skins bake different armour model layers, so the inner and outer armour
            // models are built per skin and shared by both armour glow layers.
            for (String skinName : event.getSkins()) {
                net.minecraft.client.renderer.entity.player.PlayerRenderer renderer =
                        (net.minecraft.client.renderer.entity.player.PlayerRenderer) event.getPlayerSkin(skinName);
                if (renderer == null) continue;
                boolean slim = "slim".equals(skinName);
                var inner = new net.minecraft.client.model.HumanoidArmorModel<net.minecraft.client.player.AbstractClientPlayer>(
                        event.getContext().m_174023_(
                                slim ? net.minecraft.client.model.geom.ModelLayers.f_171167_
                                      : net.minecraft.client.model.geom.ModelLayers.f_171164_));
                var outer = new net.minecraft.client.model.HumanoidArmorModel<net.minecraft.client.player.AbstractClientPlayer>(
                        event.getContext().m_174023_(
                                slim ? net.minecraft.client.model.geom.ModelLayers.f_171168_
                                      : net.minecraft.client.model.geom.ModelLayers.f_171165_));
                // Layers are appended after the renderer's existing ones and drawn in the order
                // added, so the tool glow, crown and sky cape are drawn after the two armour glow
                // layers.
                renderer.m_115326_(new com.allenia.goldswands.client.renderer.ManaiteArmorGlowLayer(renderer, inner, outer));
                renderer.m_115326_(new com.allenia.goldswands.client.renderer.RefinedManaiteArmorGlowLayer(renderer, inner, outer));
                // The tool glow layer takes the item-in-hand renderer from the Minecraft instance
                // rather than from the event context.
                renderer.m_115326_(new com.allenia.goldswands.client.renderer.ManaiteToolGlowLayer(renderer,
                        net.minecraft.client.Minecraft.m_91087_().m_91290_().m_234586_()));
                renderer.m_115326_(new com.allenia.goldswands.client.renderer.WildfireCrownLayer(renderer,
                        event.getContext().m_174023_(
                                com.allenia.goldswands.client.ModModelLayers.WILDFIRE_CROWN)));
                renderer.m_115326_(new com.allenia.goldswands.client.skycape.SkyCapeLayer(renderer, slim));
            }
        }

        @SubscribeEvent
        public static void onRegisterKeyMappings(net.minecraftforge.client.event.RegisterKeyMappingsEvent event) {
            // Each mapping must be registered here to be bound and to report presses.
            // ClientForgeEvents reads RADIAL_MENU, SWAP_SPELL_BOOK and CAST_SPELL; the other two
            // are not read in this class.
            event.register(ModKeyBindings.RADIAL_MENU);
            event.register(ModKeyBindings.SWAP_SPELL_BOOK);
            event.register(ModKeyBindings.CAST_SPELL);
            event.register(ModKeyBindings.MANA_BURST);
            event.register(ModKeyBindings.DRAGON_BREATH);
        }

        @SubscribeEvent
        public static void onRegisterOverlays(net.minecraftforge.client.event.RegisterGuiOverlaysEvent event) {
            // registerAboveAll draws the radial menu after every other overlay.
            // RadialMenuState.render is the overlay body, and it shares its open state with the
            // tick handlers below.
            event.registerAboveAll("radial_spell_menu", RadialMenuState::render);
        }

        @SubscribeEvent
        public static void onRegisterParticleProviders(RegisterParticleProvidersEvent event) {
            // registerSpriteSet gives the BigBubbleParticle provider the sprite set for this
            // particle type, so the particle draws from that set.
            event.registerSpriteSet(ModParticles.BIG_BUBBLE.get(), BigBubbleParticle.Provider::new);
        }
    }

    /**
     * Client-only handlers on the game bus, where tick events fire. They share RadialMenuState
     * with the overlay registered above.
     */
    @Mod.EventBusSubscriber(modid = MODID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
    public static class ClientForgeEvents {

        @SubscribeEvent
        public static void onRenderTick(net.minecraftforge.event.TickEvent.RenderTickEvent event) {
            // Render ticks fire once per frame, so locking here on START holds the camera for
            // every drawn frame while the menu is open, not once per game tick. Nothing happens
            // without a player, for example before a world is joined.
            if (event.phase != net.minecraftforge.event.TickEvent.Phase.START) return;
            if (!RadialMenuState.isOpen) return;
            var mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;
            RadialMenuState.lockCamera(mc.f_91074_);
        }

        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // Handles input once per game tick, at END. Without a player nothing is done.
            if (event.phase != TickEvent.Phase.END) return;
            var mc = net.minecraft.client.Minecraft.m_91087_();
            if (mc.f_91074_ == null) return;

            // Close menu if any GUI is open
            if (mc.f_91080_ != null) {
                // While any screen is open the menu is closed and the method returns. The swap and
                // cast loops below therefore do not run on that tick.
                if (RadialMenuState.isOpen) RadialMenuState.close();
                return;
            }

            // The menu follows the key's held state. It opens on a tick where the key is down and
            // the menu is closed, and closes on a tick where the key is up and the menu is open.
            // For example, holding the key with a book of one learned spell never opens it; once
            // the book has two, the next tick with the key still down opens it.
            boolean keyDown = ModKeyBindings.RADIAL_MENU.m_90857_();
            if (keyDown && !RadialMenuState.isOpen) {
                // Only open for an active spell book with at least two learned spells.
                ItemStack slotBook = mc.f_91074_ != null
                        ? com.allenia.goldswands.items.ActiveSpellBook.ofClient(
                                mc.f_91074_, SpellBookClientData.spellBook())
                        : SpellBookClientData.spellBook();
                // ActiveSpellBook.ofClient picks the book, using SpellBookClientData.spellBook()
                // as input. The menu needs that result to be a spell book with at least two
                // learned spells.
                if (ActiveSpellBook.isSpellbook(slotBook)
                        && TomeSpellAccess.learnedSpellsOf(slotBook).size() >= 2) {
                    RadialMenuState.openForSpellBookSlot(slotBook);
                }
            } else if (!keyDown && RadialMenuState.isOpen) {
                RadialMenuState.close();
            }

            // Spell book swap, sent to the server
            while (ModKeyBindings.SWAP_SPELL_BOOK.m_90859_()) {
                // Each queued press sends one packet, so two presses in one tick send two swaps.
                // The packet carries no data, which leaves the choice of book to its server
                // handler.
                ModNetwork.CHANNEL.sendToServer(new SetSpellBookSlotPacket());
            }

            // Hotkey cast of the active spell book's spell; skipped while a delayed magic
            // wand is held in either hand.
            while (ModKeyBindings.CAST_SPELL.m_90859_()) {
                // With a delayed magic wand in either hand, continue still consumes the press, so
                // it is dropped rather than kept. Letting go of the wand afterwards does not fire
                // the dropped cast.
                if (mc.f_91074_ != null
                        && (mc.f_91074_.m_21205_().m_41720_()
                                instanceof com.allenia.goldswands.items.DelayedMagicWandItem
                                || mc.f_91074_.m_21206_().m_41720_()
                                        instanceof com.allenia.goldswands.items.DelayedMagicWandItem)) {
                    continue;
                }
                ItemStack slotBook = mc.f_91074_ != null
                        ? com.allenia.goldswands.items.ActiveSpellBook.ofClient(
                                mc.f_91074_, SpellBookClientData.spellBook())
                        : SpellBookClientData.spellBook();
                // An empty stack or a non-spellbook sends nothing. The packet carries no spell or
                // slot, so the server decides which spell of the active book is cast.
                if (!slotBook.m_41619_() && ActiveSpellBook.isSpellbook(slotBook)) {
                    ModNetwork.CHANNEL.sendToServer(
                            new com.allenia.goldswands.network.CastSpellBookSlotPacket());
                }
            }
        }
    }
}
