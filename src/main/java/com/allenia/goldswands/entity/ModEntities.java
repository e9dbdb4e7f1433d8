/*
 * Declares every entity type the mod adds through one Forge DeferredRegister bound to the
 * goldswands namespace, and keeps each type in a public static RegistryObject that other code
 * reads after registration has run. Each field hands the register a name and a supplier. The
 * supplier builds an EntityType from the entity class's constructor reference, a MobCategory and a
 * chain of builder calls, and Forge only invokes it when it fires the entity-type registry event.
 * The register method attaches the deferred register to the mod event bus. It has to run during
 * mod construction, before that event, or none of these fields ever receives a value.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.domain.DimensionalRiftEntity;
import com.allenia.goldswands.domain.DomainExitPortalEntity;
import com.allenia.goldswands.dragons.EarthDragonBoss;
import com.allenia.goldswands.dragons.FireDragonBoss;
import com.allenia.goldswands.dragons.FrostmawBoss;
import com.allenia.goldswands.dragons.LightningDragonBoss;
import com.allenia.goldswands.dragons.SculkDragonBoss;
import com.allenia.goldswands.dragons.SoulDragonBoss;
import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.dragons.WaterDragonBoss;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Every member is static and the shown code never creates an instance, so loading this class is
 * what runs all the field initializers below, in declaration order. Entity classes used without an
 * import, such as AcidSlimeEntity, resolve to this same package under Java's rules; the domain and
 * dragons types come from the imports above.
 */
public class ModEntities {
    /**
     * Each ENTITY_TYPES.register(name, supplier) below becomes the id goldswands:<name>, so names
     * must be unique within this register and must be valid resource-location paths. Field names
     * and registry names do not always match: DRACOSIS is registered as
     * dracosis_trapped_soul_fragment, while DRACOSIS_BOSS takes dracosis, so goldswands:dracosis
     * resolves to DracosisBossEntity. Renaming a registry name changes the id that entities are
     * saved under, so previously saved entities of the old id would no longer match any entry.
     * This field must stay above every field that uses it, because Java rejects a simple-name
     * forward reference in a static initializer.
     */
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "goldswands");

    /**
     * The two m_20699_ arguments are computed as 1.02f * 2.0f, which is 2.04f each, so both values
     * are equal. Like every supplier here, this one is stored rather than run: Forge calls it
     * during the registry event, and ACID_SLIME.get() has no value to return before then. The
     * constructor reference must fit the factory shape EntityType.Builder expects, taking the
     * entity type and the level.
     */
    public static final RegistryObject<EntityType<AcidSlimeEntity>> ACID_SLIME =
            ENTITY_TYPES.register("acid_slime", () -> EntityType.Builder.<AcidSlimeEntity>m_20704_(AcidSlimeEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.02f * 2.0f, 1.02f * 2.0f)
                    .m_20702_(10)
                    .m_20712_("goldswands:acid_slime"));

    /**
     * Uses MONSTER with a 0.5f by 0.5f pair, and passes 16 to m_20702_, more than the 10 that most
     * MONSTER entries here use.
     */
    public static final RegistryObject<EntityType<FrogLordEntity>> FROG_LORD =
            ENTITY_TYPES.register("frog_lord", () -> EntityType.Builder.<FrogLordEntity>m_20704_(FrogLordEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(16)
                    .m_20712_("goldswands:frog_lord"));

    /**
     * The 0.6f, 1.95f pair recurs on MIRROR_CLONE, NECROTIC_ZOMBIE_GOLEM, MAGE, HELLISH_RESEARCHER
     * and VOID_RESEARCHER. Each supplier builds its own EntityType, so changing the pair here
     * changes none of the others.
     */
    public static final RegistryObject<EntityType<PsychoResearcher>> PSYCHO_RESEARCHER =
            ENTITY_TYPES.register("psycho_researcher", () -> EntityType.Builder.<PsychoResearcher>m_20704_(PsychoResearcher::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(10)
                    .m_20712_("goldswands:psycho_researcher"));

    /**
     * Passes 1.82f and 3.51f as given; the second value is about 1.93 times the first.
     */
    public static final RegistryObject<EntityType<DisturbedEarthFae>> DISTURBED_EARTH_FAE =
            ENTITY_TYPES.register("disturbed_earth_fae", () -> EntityType.Builder.<DisturbedEarthFae>m_20704_(DisturbedEarthFae::new, MobCategory.MONSTER)
                    .m_20699_(1.82f, 3.51f)
                    .m_20702_(10)
                    .m_20712_("goldswands:disturbed_earth_fae"));

    /**
     * Uses 2.59675f for both m_20699_ arguments, the same equal-pair pattern as ACID_SLIME's
     * computed 2.04f.
     */
    public static final RegistryObject<EntityType<EldritchWaterGuardian>> ELDRITCH_WATER_GUARDIAN =
            ENTITY_TYPES.register("eldritch_water_guardian", () -> EntityType.Builder.<EldritchWaterGuardian>m_20704_(EldritchWaterGuardian::new, MobCategory.MONSTER)
                    .m_20699_(2.59675f, 2.59675f)
                    .m_20702_(10)
                    .m_20712_("goldswands:eldritch_water_guardian"));

    /**
     * This is the first MISC entry. MISC is vanilla's catch-all category that natural spawn caps
     * do not count. It is paired with 64 for m_20702_, a value shared by the other small MISC
     * entries: THROWN_MANA_SHIELD, MANAITE_SPEAR, PILLAGER_SHOT, BONE_SPIKE, ATLAS_SPINE,
     * BONE_SHRAPNEL, SLIMEBALL_PROJECTILE, TRAINING_WAND_PROJECTILE, BUBBLE_PROJECTILE and
     * DESTRUCTION_ENERGY_PROJECTILE.
     */
    public static final RegistryObject<EntityType<EarthShotEntity>> EARTH_SHOT =
            ENTITY_TYPES.register("earth_shot", () -> EntityType.Builder.<EarthShotEntity>m_20704_(EarthShotEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(64)
                    .m_20712_("goldswands:earth_shot"));

    /**
     * Has the same 0.5f square and 64 as MANAITE_SPEAR and PILLAGER_SHOT, and like them makes no
     * m_20717_ call, unlike BONE_SPIKE and the later globs.
     */
    public static final RegistryObject<EntityType<ThrownManaShieldEntity>> THROWN_MANA_SHIELD =
            ENTITY_TYPES.register("thrown_mana_shield", () -> EntityType.Builder.<ThrownManaShieldEntity>m_20704_(ThrownManaShieldEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(64)
                    .m_20712_("goldswands:thrown_mana_shield"));

    /**
     * EARTH_GOLEM and the golem entries after it use MISC, not MONSTER or CREATURE, so the game
     * groups them with the non-mob entries in this class rather than with the monster or creature
     * spawn groups.
     */
    public static final RegistryObject<EntityType<EarthGolem>> EARTH_GOLEM =
            ENTITY_TYPES.register("earth_golem", () -> EntityType.Builder.<EarthGolem>m_20704_(EarthGolem::new, MobCategory.MISC)
                    .m_20699_(1.4f, 2.7f)
                    .m_20702_(10)
                    .m_20712_("goldswands:earth_golem"));

    /**
     * Shares MISC and 10 with the other golem registrations; only the m_20699_ pair differs,
     * 1.9975f for both values.
     */
    public static final RegistryObject<EntityType<WaterGolem>> WATER_GOLEM =
            ENTITY_TYPES.register("water_golem", () -> EntityType.Builder.<WaterGolem>m_20704_(WaterGolem::new, MobCategory.MISC)
                    .m_20699_(1.9975f, 1.9975f)
                    .m_20702_(10)
                    .m_20712_("goldswands:water_golem"));

    /**
     * Reuses PSYCHO_RESEARCHER's 0.6f, 1.95f pair, but sits in MISC rather than MONSTER.
     */
    public static final RegistryObject<EntityType<MirrorCloneEntity>> MIRROR_CLONE =
            ENTITY_TYPES.register("mirror_clone", () -> EntityType.Builder.<MirrorCloneEntity>m_20704_(MirrorCloneEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(10)
                    .m_20712_("goldswands:mirror_clone"));

    /**
     * Uses 0.6f, 1.8f, against EARTH_GOLEM's 1.4f, 2.7f; each golem entry carries its own
     * independent pair.
     */
    public static final RegistryObject<EntityType<FireGolemEntity>> FIRE_GOLEM =
            ENTITY_TYPES.register("fire_golem", () -> EntityType.Builder.<FireGolemEntity>m_20704_(FireGolemEntity::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.8f)
                    .m_20702_(10)
                    .m_20712_("goldswands:fire_golem"));

    /**
     * Uses a 1.0f square, the same pair as EARTH_SHOT and WANDERING_SHELL.
     */
    public static final RegistryObject<EntityType<AirGolemEntity>> AIR_GOLEM =
            ENTITY_TYPES.register("air_golem", () -> EntityType.Builder.<AirGolemEntity>m_20704_(AirGolemEntity::new, MobCategory.MISC)
                    .m_20699_(1.0f, 1.0f)
                    .m_20702_(10)
                    .m_20712_("goldswands:air_golem"));

    /**
     * The 4.0f square is the largest of the golem entries; DRACOSIS_DOMAIN_EXIT passes the same
     * 4.0f square.
     */
    public static final RegistryObject<EntityType<ElectricGolemEntity>> ELECTRIC_GOLEM =
            ENTITY_TYPES.register("electric_golem", () -> EntityType.Builder.<ElectricGolemEntity>m_20704_(ElectricGolemEntity::new, MobCategory.MISC)
                    .m_20699_(4.0f, 4.0f)
                    .m_20702_(10)
                    .m_20712_("goldswands:electric_golem"));

    // Necrotic Golems
    public static final RegistryObject<EntityType<NecroticSkeletonGolem>> NECROTIC_SKELETON_GOLEM =
            ENTITY_TYPES.register("necrotic_skeleton_golem", () -> EntityType.Builder.<NecroticSkeletonGolem>m_20704_(NecroticSkeletonGolem::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.99f)
                    .m_20702_(10)
                    .m_20712_("goldswands:necrotic_skeleton_golem"));

    /**
     * The zombie golem's second value, 1.95f, is 0.04f below the 1.99f of the skeleton golem
     * registered just above it.
     */
    public static final RegistryObject<EntityType<NecroticZombieGolem>> NECROTIC_ZOMBIE_GOLEM =
            ENTITY_TYPES.register("necrotic_zombie_golem", () -> EntityType.Builder.<NecroticZombieGolem>m_20704_(NecroticZombieGolem::new, MobCategory.MISC)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(10)
                    .m_20712_("goldswands:necrotic_zombie_golem"));

    /**
     * Uses 0.7f, 2.4f, the largest pair of the three necrotic golem registrations; all three use
     * MISC and 10.
     */
    public static final RegistryObject<EntityType<NecroticWitherSkeletonGolem>> NECROTIC_WITHER_SKELETON_GOLEM =
            ENTITY_TYPES.register("necrotic_wither_skeleton_golem", () -> EntityType.Builder.<NecroticWitherSkeletonGolem>m_20704_(NecroticWitherSkeletonGolem::new, MobCategory.MISC)
                    .m_20699_(0.7f, 2.4f)
                    .m_20702_(10)
                    .m_20712_("goldswands:necrotic_wither_skeleton_golem"));

    /**
     * Returns to the 64 pattern, with the same 0.5f square as THROWN_MANA_SHIELD.
     */
    public static final RegistryObject<EntityType<ManaiteSpearEntity>> MANAITE_SPEAR =
            ENTITY_TYPES.register("manaite_spear", () -> EntityType.Builder.<ManaiteSpearEntity>m_20704_(ManaiteSpearEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(64)
                    .m_20712_("goldswands:manaite_spear"));

    // Hostile mob
    public static final RegistryObject<EntityType<MageEntity>> MAGE =
            ENTITY_TYPES.register("mage", () -> EntityType.Builder.<MageEntity>m_20704_(MageEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(10)
                    .m_20712_("goldswands:mage"));

    /**
     * DeferredRegister only adds under its own mod id, so the id is goldswands:pillager_shot and
     * it never replaces a vanilla entry.
     */
    public static final RegistryObject<EntityType<PillagerShotEntity>> PILLAGER_SHOT =
            ENTITY_TYPES.register("pillager_shot", () -> EntityType.Builder.<PillagerShotEntity>m_20704_(PillagerShotEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(64)
                    .m_20712_("goldswands:pillager_shot"));

    /**
     * This is the first entry with the no-argument m_20719_ call, placed between m_20699_ and
     * m_20702_; AMALGAMATION, VOID_SCAVENGER and most void entries repeat it. Each builder call
     * returns the same builder, so the whole chain stays a single expression inside the supplier.
     */
    public static final RegistryObject<EntityType<SpiritGuardEntity>> SPIRIT_GUARD =
            ENTITY_TYPES.register("spirit_guard", () -> EntityType.Builder.<SpiritGuardEntity>m_20704_(SpiritGuardEntity::new, MobCategory.MONSTER)
                    .m_20699_(1.75f, 2.75f)
                    .m_20719_()
                    .m_20702_(16)
                    .m_20712_("goldswands:spirit_guard"));

    /**
     * Uses a 2.6f by 5.5f pair with 16 for m_20702_, the same 16 as SPIRIT_GUARD above.
     */
    public static final RegistryObject<EntityType<AmalgamationEntity>> AMALGAMATION =
            ENTITY_TYPES.register("amalgamation", () -> EntityType.Builder.<AmalgamationEntity>m_20704_(AmalgamationEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.6f, 5.5f)
                    .m_20719_()
                    .m_20702_(16)
                    .m_20712_("goldswands:amalgamation"));

    // Void Scavenger
    public static final RegistryObject<EntityType<VoidScavengerEntity>> VOID_SCAVENGER =
            ENTITY_TYPES.register("void_scavenger", () -> EntityType.Builder.<VoidScavengerEntity>m_20704_(VoidScavengerEntity::new, MobCategory.MONSTER)
                    .m_20699_(6.0f, 4.2f)
                    .m_20719_()
                    .m_20702_(20)
                    .m_20712_("goldswands:void_scavenger"));

    // Mimic
    public static final RegistryObject<EntityType<MimicEntity>> MIMIC =
            ENTITY_TYPES.register("mimic", () -> EntityType.Builder.<MimicEntity>m_20704_(MimicEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.875f, 0.875f)
                    .m_20702_(8)
                    .m_20712_("goldswands:mimic"));

    /**
     * Passes 8 to m_20702_, the same as MIMIC just above it, but keeps the m_20719_ call that
     * MIMIC omits.
     */
    public static final RegistryObject<EntityType<VoidKrillEntity>> VOID_KRILL =
            ENTITY_TYPES.register("void_krill", () -> EntityType.Builder.<VoidKrillEntity>m_20704_(VoidKrillEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.8f, 0.5f)
                    .m_20719_()
                    .m_20702_(8)
                    .m_20712_("goldswands:void_krill"));

    /**
     * The 24 passed to m_20702_ sits between VOID_SCAVENGER's 20 and THE_VOID's 32, with a 9.0f
     * square.
     */
    public static final RegistryObject<EntityType<AbyssalMawEntity>> ABYSSAL_MAW =
            ENTITY_TYPES.register("abyssal_maw", () -> EntityType.Builder.<AbyssalMawEntity>m_20704_(AbyssalMawEntity::new, MobCategory.MONSTER)
                    .m_20699_(9.0f, 9.0f)
                    .m_20719_()
                    .m_20702_(24)
                    .m_20712_("goldswands:abyssal_maw"));

    /**
     * This is the first chain to add m_20717_, here with 20, after m_20702_. The first m_20699_
     * value, 7.0f, is fourteen times the second, 0.5f.
     */
    public static final RegistryObject<EntityType<VoidSinkholeEntity>> VOID_SINKHOLE =
            ENTITY_TYPES.register("void_sinkhole", () -> EntityType.Builder.<VoidSinkholeEntity>m_20704_(VoidSinkholeEntity::new, MobCategory.MISC)
                    .m_20699_(7.0f, 0.5f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20717_(20)
                    .m_20712_("goldswands:void_sinkhole"));

    /**
     * Takes the largest m_20699_ pair in the class, 16.0f for both values, with 32 for m_20702_;
     * the dragon bosses match the 16.0f first value but pass only 8.0f second.
     */
    public static final RegistryObject<EntityType<TheVoidEntity>> THE_VOID =
            ENTITY_TYPES.register("the_void", () -> EntityType.Builder.<TheVoidEntity>m_20704_(TheVoidEntity::new, MobCategory.MONSTER)
                    .m_20699_(16.0f, 16.0f)
                    .m_20719_()
                    .m_20702_(32)
                    .m_20712_("goldswands:the_void"));

    /**
     * Combines a 10.0f square, 32 and m_20717_(40); the 40 matches DRACOSIS_DOMAIN_EXIT.
     */
    public static final RegistryObject<EntityType<VoidGatewayEntity>> VOID_GATEWAY =
            ENTITY_TYPES.register("void_gateway", () -> EntityType.Builder.<VoidGatewayEntity>m_20704_(VoidGatewayEntity::new, MobCategory.MISC)
                    .m_20699_(10.0f, 10.0f)
                    .m_20719_()
                    .m_20702_(32)
                    .m_20717_(40)
                    .m_20712_("goldswands:void_gateway"));

    // Dracosis domain exit portal
    public static final RegistryObject<EntityType<DomainExitPortalEntity>> DRACOSIS_DOMAIN_EXIT =
            ENTITY_TYPES.register("dracosis_domain_exit", () -> EntityType.Builder.<DomainExitPortalEntity>m_20704_(DomainExitPortalEntity::new, MobCategory.MISC)
                    .m_20699_(4.0f, 4.0f)
                    .m_20719_()
                    .m_20702_(16)
                    .m_20717_(40)
                    .m_20712_("goldswands:dracosis_domain_exit"));

    // Dimensional rift
    public static final RegistryObject<EntityType<DimensionalRiftEntity>> DIMENSIONAL_RIFT =
            ENTITY_TYPES.register("dimensional_rift", () -> EntityType.Builder.<DimensionalRiftEntity>m_20704_(DimensionalRiftEntity::new, MobCategory.MISC)
                    .m_20699_(2.0f, 3.0f)
                    .m_20719_()
                    .m_20702_(16)
                    .m_20717_(20)
                    .m_20712_("goldswands:dimensional_rift"));

    /**
     * m_20717_(1) is the smallest value passed to it in this class, shared with ACID_SLIME_BALL
     * and DRACOSIS_SWORD; VOID_PORTAL passes the largest, Integer.MAX_VALUE.
     */
    public static final RegistryObject<EntityType<BoneSpikeEntity>> BONE_SPIKE =
            ENTITY_TYPES.register("bone_spike", () -> EntityType.Builder.<BoneSpikeEntity>m_20704_(BoneSpikeEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f)
                    .m_20702_(64)
                    .m_20717_(1)
                    .m_20712_("goldswands:bone_spike"));

    /**
     * ATLAS_SPINE and BONE_SHRAPNEL have identical chains: a 0.25f square, 64 and m_20717_(2).
     * Only the registry name and the entity class tell them apart.
     */
    public static final RegistryObject<EntityType<AtlasSpineEntity>> ATLAS_SPINE =
            ENTITY_TYPES.register("atlas_spine", () -> EntityType.Builder.<AtlasSpineEntity>m_20704_(AtlasSpineEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(64)
                    .m_20717_(2)
                    .m_20712_("goldswands:atlas_spine"));

    /**
     * The name bone_shrapnel must stay distinct from bone_spike and every other name here, since
     * the register rejects a second entry under the same name.
     */
    public static final RegistryObject<EntityType<BoneShrapnelEntity>> BONE_SHRAPNEL =
            ENTITY_TYPES.register("bone_shrapnel", () -> EntityType.Builder.<BoneShrapnelEntity>m_20704_(BoneShrapnelEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(64)
                    .m_20717_(2)
                    .m_20712_("goldswands:bone_shrapnel"));

    /**
     * Keeps the 0.25f square and 64, but has no m_20717_ call, unlike ATLAS_SPINE and
     * BONE_SHRAPNEL above.
     */
    public static final RegistryObject<EntityType<SlimeballProjectileEntity>> SLIMEBALL_PROJECTILE =
            ENTITY_TYPES.register("slimeball_projectile", () -> EntityType.Builder.<SlimeballProjectileEntity>m_20704_(SlimeballProjectileEntity::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(64)
                    .m_20712_("goldswands:slimeball_projectile"));

    /**
     * TRAINING_WAND_PROJECTILE and BUBBLE_PROJECTILE both pass 64 and 10; only their m_20699_
     * pairs differ.
     */
    public static final RegistryObject<EntityType<TrainingWandProjectile>> TRAINING_WAND_PROJECTILE =
            ENTITY_TYPES.register("training_wand_projectile", () -> EntityType.Builder.<TrainingWandProjectile>m_20704_(TrainingWandProjectile::new, MobCategory.MISC)
                    .m_20699_(0.25f, 0.25f)
                    .m_20702_(64)
                    .m_20717_(10)
                    .m_20712_("goldswands:training_wand_projectile"));

    /**
     * The 0.3f square is 0.05f larger per value than TRAINING_WAND_PROJECTILE's 0.25f.
     */
    public static final RegistryObject<EntityType<BubbleProjectile>> BUBBLE_PROJECTILE =
            ENTITY_TYPES.register("bubble_projectile", () -> EntityType.Builder.<BubbleProjectile>m_20704_(BubbleProjectile::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20702_(64)
                    .m_20717_(10)
                    .m_20712_("goldswands:bubble_projectile"));

    /**
     * Sits in MISC yet carries m_20719_, like the MISC void entries, with a 0.9f by 2.25f pair.
     */
    public static final RegistryObject<EntityType<WildfireEntity>> WILDFIRE =
            ENTITY_TYPES.register("wildfire", () -> EntityType.Builder.<WildfireEntity>m_20704_(WildfireEntity::new, MobCategory.MISC)
                    .m_20699_(0.9f, 2.25f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("goldswands:wildfire"));

    /**
     * HELLISH_RESEARCHER and VOID_RESEARCHER share PSYCHO_RESEARCHER's 0.6f, 1.95f and 10; only
     * VOID_RESEARCHER adds m_20719_.
     */
    public static final RegistryObject<EntityType<HellishResearcherEntity>> HELLISH_RESEARCHER =
            ENTITY_TYPES.register("hellish_researcher", () -> EntityType.Builder.<HellishResearcherEntity>m_20704_(HellishResearcherEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f)
                    .m_20702_(10)
                    .m_20712_("goldswands:hellish_researcher"));

    public static final RegistryObject<EntityType<VoidResearcherEntity>> VOID_RESEARCHER =
            ENTITY_TYPES.register("void_researcher", () -> EntityType.Builder.<VoidResearcherEntity>m_20704_(VoidResearcherEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.95f)
                    .m_20719_()
                    .m_20702_(10)
                    .m_20712_("goldswands:void_researcher"));

    /**
     * Placed in MISC, unlike DISTURBED_EARTH_FAE in MONSTER, with a 2.7f by 4.5f pair.
     */
    public static final RegistryObject<EntityType<AncientElectricFaeEntity>> ANCIENT_ELECTRIC_FAE =
            ENTITY_TYPES.register("ancient_electric_fae", () -> EntityType.Builder.<AncientElectricFaeEntity>m_20704_(AncientElectricFaeEntity::new, MobCategory.MISC)
                    .m_20699_(2.7f, 4.5f)
                    .m_20702_(10)
                    .m_20712_("goldswands:ancient_electric_fae"));

    // Dracosian Boat
    public static final RegistryObject<EntityType<DracosianBoat>> DRACOSIAN_BOAT =
            ENTITY_TYPES.register("dracosian_boat", () -> EntityType.Builder.<DracosianBoat>m_20704_(DracosianBoat::new, MobCategory.MISC)
                    .m_20699_(1.375f, 0.5625f)
                    .m_20702_(10)
                    .m_20712_("goldswands:dracosian_boat"));

    // Stonebird
    public static final RegistryObject<EntityType<StonebirdEntity>> STONEBIRD =
            ENTITY_TYPES.register("stonebird", () -> EntityType.Builder.<StonebirdEntity>m_20704_(StonebirdEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6f, 0.5f)
                    .m_20702_(10)
                    .m_20712_("goldswands:stonebird"));

    // Butterfly
    public static final RegistryObject<EntityType<ButterflyEntity>> BUTTERFLY =
            ENTITY_TYPES.register("butterfly", () -> EntityType.Builder.<ButterflyEntity>m_20704_(ButterflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(0.5f, 0.4f)
                    .m_20702_(8)
                    .m_20712_("goldswands:butterfly"));

    // Queen Baabee
    public static final RegistryObject<EntityType<QueenBaabeeEntity>> QUEEN_BAABEE =
            ENTITY_TYPES.register("queen_baabee", () -> EntityType.Builder.<QueenBaabeeEntity>m_20704_(QueenBaabeeEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.4f, 2.0f)
                    .m_20702_(16)
                    .m_20712_("goldswands:queen_baabee"));

    // Wool Tuft
    public static final RegistryObject<EntityType<WoolTuftEntity>> WOOL_TUFT =
            ENTITY_TYPES.register("wool_tuft", () -> EntityType.Builder.<WoolTuftEntity>m_20704_(WoolTuftEntity::new, MobCategory.MISC)
                    .m_20699_(0.4f, 0.4f)
                    .m_20702_(6)
                    .m_20717_(10)
                    .m_20712_("goldswands:wool_tuft"));

    // Floating Cloud
    public static final RegistryObject<EntityType<FloatingCloudEntity>> FLOATING_CLOUD =
            ENTITY_TYPES.register("floating_cloud", () -> EntityType.Builder.<FloatingCloudEntity>m_20704_(FloatingCloudEntity::new, MobCategory.MISC)
                    .m_20699_(1.8f, 0.6f)
                    .m_20702_(10)
                    .m_20712_("goldswands:floating_cloud"));
    /**
     * Shares BUTTERFLY's AMBIENT category, vanilla's group separate from MONSTER and CREATURE. Its
     * 2.5f by 2.0f pair is exactly five times BUTTERFLY's 0.5f by 0.4f: 0.5 × 5 = 2.5 and 0.4 × 5
     * = 2.0.
     */
    public static final RegistryObject<EntityType<BiggerflyEntity>> BIGGERFLY =
            ENTITY_TYPES.register("biggerfly", () -> EntityType.Builder.<BiggerflyEntity>m_20704_(BiggerflyEntity::new, MobCategory.AMBIENT)
                    .m_20699_(2.5f, 2.0f)
                    .m_20702_(10)
                    .m_20712_("goldswands:biggerfly"));

    // Mothera
    public static final RegistryObject<EntityType<MotheraEntity>> MOTHERA =
            ENTITY_TYPES.register("mothera", () -> EntityType.Builder.<MotheraEntity>m_20704_(MotheraEntity::new, MobCategory.MONSTER)
                    .m_20699_(11.0f, 10.0f)
                    .m_20719_()
                    .m_20702_(16)
                    .m_20712_("goldswands:mothera"));

    /**
     * Calls m_20702_ before m_20719_, the reverse of most chains above. Each call returns the same
     * builder, so the chain still ends on m_20712_ with every call applied.
     */
    public static final RegistryObject<EntityType<VoidGolem>> VOID_GOLEM =
            ENTITY_TYPES.register("void_golem",
                    () -> EntityType.Builder.<VoidGolem>m_20704_(VoidGolem::new, MobCategory.MISC)
                            .m_20699_(1.6f, 0.9f)
                            .m_20702_(10)
                            .m_20719_()
                            .m_20712_("void_golem"));

    /**
     * Starts the chain with m_20719_, then passes 4 to m_20702_ and 20 to m_20717_, instead of the
     * 64 used by the earlier small MISC entries.
     */
    public static final RegistryObject<EntityType<ThrownFiresteelTrident>> FIRESTEEL_TRIDENT =
            ENTITY_TYPES.register("firesteel_trident",
                    () -> EntityType.Builder.<ThrownFiresteelTrident>m_20704_(ThrownFiresteelTrident::new, MobCategory.MISC)
                            .m_20719_()
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(4)
                            .m_20717_(20)
                            .m_20712_("firesteel_trident"));

    /**
     * This is the only chain that calls m_20716_ and m_20698_, both without arguments, ahead of
     * m_20719_. It passes 4 to m_20702_ and 5 to m_20717_.
     */
    public static final RegistryObject<EntityType<VoidRodHook>> VOID_ROD_HOOK =
            ENTITY_TYPES.register("void_rod_hook",
                    () -> EntityType.Builder.<VoidRodHook>m_20704_(VoidRodHook::new, MobCategory.MISC)
                            .m_20716_()
                            .m_20698_()
                            .m_20719_()
                            .m_20699_(0.25f, 0.25f)
                            .m_20702_(4)
                            .m_20717_(5)
                            .m_20712_("void_rod_hook"));

    /**
     * This is the only dragons-package type in CREATURE; the seven boss registrations below all
     * use MONSTER.
     */
    public static final RegistryObject<EntityType<TameDragon>> TAME_DRAGON =
            ENTITY_TYPES.register("tame_dragon",
                    () -> EntityType.Builder.<TameDragon>m_20704_(TameDragon::new, MobCategory.CREATURE)
                            .m_20699_(1.0f, 0.8f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("tame_dragon"));

    /**
     * The seven boss entries from here to SCULK_DRAGON use an identical chain: 16.0f by 8.0f,
     * m_20719_, and 10. A change meant for all of them has to be made in all seven suppliers.
     */
    public static final RegistryObject<EntityType<EarthDragonBoss>> EARTH_DRAGON =
            ENTITY_TYPES.register("earth_dragon",
                    () -> EntityType.Builder.<EarthDragonBoss>m_20704_(EarthDragonBoss::new, MobCategory.MONSTER)
                            .m_20699_(16.0f, 8.0f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("earth_dragon"));

    public static final RegistryObject<EntityType<WaterDragonBoss>> WATER_DRAGON =
            ENTITY_TYPES.register("water_dragon",
                    () -> EntityType.Builder.<WaterDragonBoss>m_20704_(WaterDragonBoss::new, MobCategory.MONSTER)
                            .m_20699_(16.0f, 8.0f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("water_dragon"));

    /**
     * Follows the same boss chain even though its registry name lacks the _dragon suffix the other
     * bosses use, so lookups must use goldswands:frostmaw.
     */
    public static final RegistryObject<EntityType<FrostmawBoss>> FROSTMAW =
            ENTITY_TYPES.register("frostmaw",
                    () -> EntityType.Builder.<FrostmawBoss>m_20704_(FrostmawBoss::new, MobCategory.MONSTER)
                            .m_20699_(16.0f, 8.0f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("frostmaw"));

    public static final RegistryObject<EntityType<LightningDragonBoss>> LIGHTNING_DRAGON =
            ENTITY_TYPES.register("lightning_dragon",
                    () -> EntityType.Builder.<LightningDragonBoss>m_20704_(LightningDragonBoss::new, MobCategory.MONSTER)
                            .m_20699_(16.0f, 8.0f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("lightning_dragon"));

    public static final RegistryObject<EntityType<FireDragonBoss>> FIRE_DRAGON =
            ENTITY_TYPES.register("fire_dragon",
                    () -> EntityType.Builder.<FireDragonBoss>m_20704_(FireDragonBoss::new, MobCategory.MONSTER)
                            .m_20699_(16.0f, 8.0f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("fire_dragon"));

    public static final RegistryObject<EntityType<SoulDragonBoss>> SOUL_DRAGON =
            ENTITY_TYPES.register("soul_dragon",
                    () -> EntityType.Builder.<SoulDragonBoss>m_20704_(SoulDragonBoss::new, MobCategory.MONSTER)
                            .m_20699_(16.0f, 8.0f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("soul_dragon"));

    public static final RegistryObject<EntityType<SculkDragonBoss>> SCULK_DRAGON =
            ENTITY_TYPES.register("sculk_dragon",
                    () -> EntityType.Builder.<SculkDragonBoss>m_20704_(SculkDragonBoss::new, MobCategory.MONSTER)
                            .m_20699_(16.0f, 8.0f)
                            .m_20719_()
                            .m_20702_(10)
                            .m_20712_("sculk_dragon"));

    // ==================== ATLAS MOBS ====================

    public static final RegistryObject<EntityType<AtlasCrawler>> ATLAS_CRAWLER =
            ENTITY_TYPES.register("atlas_crawler",
                    () -> EntityType.Builder.<AtlasCrawler>m_20704_(AtlasCrawler::new, MobCategory.MONSTER)
                            .m_20699_(0.4f, 0.3f)
                            .m_20702_(8)
                            .m_20712_("atlas_crawler"));

    /**
     * Uses MONSTER with 3.0f by 5.0f, far above ATLAS_CRAWLER's 0.4f by 0.3f and ATLAS_SPRITE's
     * 0.6f square.
     */
    public static final RegistryObject<EntityType<AtlasHeartbloom>> ATLAS_HEARTBLOOM =
            ENTITY_TYPES.register("atlas_heartbloom",
                    () -> EntityType.Builder.<AtlasHeartbloom>m_20704_(AtlasHeartbloom::new, MobCategory.MONSTER)
                            .m_20699_(3.0f, 5.0f)
                            .m_20702_(10)
                            .m_20712_("atlas_heartbloom"));

    /**
     * ATLAS_SPRITE and ATLAS_CRAWLER both pass 8 to m_20702_, while the heartbloom between them
     * uses 10.
     */
    public static final RegistryObject<EntityType<AtlasSprite>> ATLAS_SPRITE =
            ENTITY_TYPES.register("atlas_sprite",
                    () -> EntityType.Builder.<AtlasSprite>m_20704_(AtlasSprite::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 0.6f)
                            .m_20702_(8)
                            .m_20712_("atlas_sprite"));

    // Wandering Shell
    public static final RegistryObject<EntityType<WanderingShell>> WANDERING_SHELL =
            ENTITY_TYPES.register("wandering_shell",
                    () -> EntityType.Builder.<WanderingShell>m_20704_(WanderingShell::new, MobCategory.CREATURE)
                            .m_20699_(1.0f, 1.0f)
                            .m_20702_(10)
                            .m_20712_("wandering_shell"));

    /**
     * Passes Integer.MAX_VALUE, 2147483647 and the largest value an int can hold, to m_20717_; no
     * other entry passes anything above 40.
     */
    public static final RegistryObject<EntityType<VoidPortalEntity>> VOID_PORTAL =
            ENTITY_TYPES.register("void_portal",
                    () -> EntityType.Builder.<VoidPortalEntity>m_20704_(VoidPortalEntity::new, MobCategory.MISC)
                            .m_20699_(1.0f, 2.0f)
                            .m_20702_(10)
                            .m_20717_(Integer.MAX_VALUE)
                            .m_20719_()
                            .m_20712_("void_portal"));

    /**
     * 5f / 16f evaluates to 0.3125f, the exact value DESTRUCTION_ENERGY_PROJECTILE writes as a
     * literal. Five sixteenths is exactly representable in float, so the two pairs compare equal.
     */
    public static final RegistryObject<EntityType<MotheraFireball>> MOTHERA_FIREBALL =
            ENTITY_TYPES.register("mothera_fireball",
                    () -> EntityType.Builder.<MotheraFireball>m_20704_(MotheraFireball::new, MobCategory.MISC)
                            .m_20699_(5f / 16f, 5f / 16f)
                            .m_20702_(8)
                            .m_20717_(10)
                            .m_20712_("goldswands:mothera_fireball"));

    /**
     * BAA_GUARD, BAABEE_LARVA and BAABEE all pass 8 to m_20702_; the guard and the larva are
     * MONSTER, and only BAABEE is CREATURE.
     */
    public static final RegistryObject<EntityType<BaaGuardEntity>> BAA_GUARD =
            ENTITY_TYPES.register("baa_guard", () -> EntityType.Builder.<BaaGuardEntity>m_20704_(BaaGuardEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.9f, 0.9f)
                    .m_20702_(8)
                    .m_20712_("goldswands:baa_guard"));

    /**
     * Uses 0.7f by 0.5f, sharing the 0.7f first value with BAABEE's 0.7f by 0.6f.
     */
    public static final RegistryObject<EntityType<BaabeeLarvaEntity>> BAABEE_LARVA =
            ENTITY_TYPES.register("baabee_larva", () -> EntityType.Builder.<BaabeeLarvaEntity>m_20704_(BaabeeLarvaEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7f, 0.5f)
                    .m_20702_(8)
                    .m_20712_("goldswands:baabee_larva"));

    /**
     * Pairs m_20717_(1) with 8, whereas BONE_SPIKE pairs the same 1 with 64.
     */
    public static final RegistryObject<EntityType<AcidSlimeBallEntity>> ACID_SLIME_BALL =
            ENTITY_TYPES.register("acid_slime_ball", () -> EntityType.Builder.<AcidSlimeBallEntity>m_20704_(AcidSlimeBallEntity::new, MobCategory.MISC)
                    .m_20699_(0.5f, 0.5f)
                    .m_20702_(8)
                    .m_20717_(1)
                    .m_20712_("goldswands:acid_slime_ball"));

    /**
     * STICKY_GLOB and HONEY_GLOB have identical chains, a 0.3f square with 6 and 10, the same 6
     * and 10 that WOOL_TUFT uses. Only the names and classes separate them.
     */
    public static final RegistryObject<EntityType<StickyGlobEntity>> STICKY_GLOB =
            ENTITY_TYPES.register("sticky_glob", () -> EntityType.Builder.<StickyGlobEntity>m_20704_(StickyGlobEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20702_(6)
                    .m_20717_(10)
                    .m_20712_("goldswands:sticky_glob"));

    public static final RegistryObject<EntityType<HoneyGlobEntity>> HONEY_GLOB =
            ENTITY_TYPES.register("honey_glob", () -> EntityType.Builder.<HoneyGlobEntity>m_20704_(HoneyGlobEntity::new, MobCategory.MISC)
                    .m_20699_(0.3f, 0.3f)
                    .m_20702_(6)
                    .m_20717_(10)
                    .m_20712_("goldswands:honey_glob"));

    // Baabee
    public static final RegistryObject<EntityType<BaabeeEntity>> BAABEE =
            ENTITY_TYPES.register("baabee", () -> EntityType.Builder.<BaabeeEntity>m_20704_(BaabeeEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.7f, 0.6f)
                    .m_20702_(8)
                    .m_20712_("goldswands:baabee"));

    // Dracosian Boar
    public static final RegistryObject<EntityType<DracosianBoarEntity>> DRACOSIAN_BOAR =
            ENTITY_TYPES.register("dracosian_boar", () -> EntityType.Builder.<DracosianBoarEntity>m_20704_(DracosianBoarEntity::new, MobCategory.CREATURE)
                    .m_20699_(1.3499999f, 1.3499999f)
                    .m_20702_(10)
                    .m_20712_("goldswands:dracosian_boar"));

    // Dracosian Striker
    public static final RegistryObject<EntityType<DracosianStrikerEntity>> DRACOSIAN_STRIKER =
            ENTITY_TYPES.register("dracosian_striker", () -> EntityType.Builder.<DracosianStrikerEntity>m_20704_(DracosianStrikerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.6f, 1.99f)
                    .m_20702_(8)
                    .m_20712_("goldswands:dracosian_striker"));

    // Destruction Energy Projectile
    public static final RegistryObject<EntityType<DestructionEnergyProjectile>> DESTRUCTION_ENERGY_PROJECTILE =
            ENTITY_TYPES.register("destruction_energy_projectile", () -> EntityType.Builder.<DestructionEnergyProjectile>m_20704_(DestructionEnergyProjectile::new, MobCategory.MISC)
                    .m_20699_(0.3125f, 0.3125f)
                    .m_20702_(64)
                    .m_20717_(10)
                    .m_20712_("goldswands:destruction_energy_projectile"));

    // Dracosis trapped soul fragment
    public static final RegistryObject<EntityType<DracosisEntity>> DRACOSIS =
            ENTITY_TYPES.register("dracosis_trapped_soul_fragment", () -> EntityType.Builder.<DracosisEntity>m_20704_(DracosisEntity::new, MobCategory.MONSTER)
                    .m_20699_(2.0f, 3.75f)
                    .m_20702_(16)
                    .m_20719_()
                    .m_20712_("goldswands:dracosis_trapped_soul_fragment"));

    // Decayed Skeleton
    public static final RegistryObject<EntityType<DecayedSkeletonEntity>> DECAYED_SKELETON =
            ENTITY_TYPES.register("decayed_skeleton",
                    () -> EntityType.Builder.<DecayedSkeletonEntity>m_20704_(DecayedSkeletonEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 1.99f)
                            .m_20702_(8)
                            .m_20712_("goldswands:decayed_skeleton"));

    // Dracosis boss
    public static final RegistryObject<EntityType<DracosisBossEntity>> DRACOSIS_BOSS =
            ENTITY_TYPES.register("dracosis",
                    () -> EntityType.Builder.<DracosisBossEntity>m_20704_(DracosisBossEntity::new, MobCategory.MONSTER)
                            .m_20699_(0.6f, 2.0f)
                            .m_20702_(16)
                            .m_20712_("goldswands:dracosis"));

    // Dracosis Sword
    public static final RegistryObject<EntityType<DracosisSwordEntity>> DRACOSIS_SWORD =
            ENTITY_TYPES.register("dracosis_sword",
                    () -> EntityType.Builder.<DracosisSwordEntity>m_20704_(DracosisSwordEntity::new, MobCategory.MISC)
                            .m_20699_(0.5f, 0.5f)
                            .m_20702_(8)
                            .m_20717_(1)
                            .m_20712_("goldswands:dracosis_sword"));

    /**
     * Must be called once with the mod event bus during mod construction. The DeferredRegister
     * then listens for the entity-type registry event and runs each stored supplier within it. If
     * it is never called, every RegistryObject in this class stays empty.
     */
    public static void register(IEventBus eventBus) {
        // The bus passed in must be the mod event bus, because Forge fires registry events there;
        // a DeferredRegister attached to the game event bus would never see them.
        ENTITY_TYPES.register(eventBus);
    }
}
