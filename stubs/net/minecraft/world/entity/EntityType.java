// Stand-in for Minecraft's EntityType: keeps the factory, category, size and flags; create builds the entity through the factory; spawn also places it, finalizes a mob's spawn and adds it to the level.
package net.minecraft.world.entity;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.SnowGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.allay.Allay;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.boss.enderdragon.EndCrystal;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.CaveSpider;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Endermite;
import net.minecraft.world.entity.monster.Ghast;
import net.minecraft.world.entity.monster.Giant;
import net.minecraft.world.entity.monster.Guardian;
import net.minecraft.world.entity.monster.Illusioner;
import net.minecraft.world.entity.monster.Pillager;
import net.minecraft.world.entity.monster.Shulker;
import net.minecraft.world.entity.monster.Silverfish;
import net.minecraft.world.entity.monster.Skeleton;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.WitherSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.monster.hoglin.Hoglin;
import net.minecraft.world.entity.monster.piglin.Piglin;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.LargeFireball;

public class EntityType<T extends Entity> implements EntityTypeTest<Entity, T> {
    public static final EntityType<Allay> f_217014_ = vanilla("allay", Allay::new, MobCategory.CREATURE, 0.35F, 0.6F);
    public static final EntityType<Bee> f_20550_ = vanilla("bee", Bee::new, MobCategory.CREATURE, 0.7F, 0.6F);
    public static final EntityType<Blaze> f_20551_ = vanilla("blaze", Blaze::new, MobCategory.MONSTER, 0.6F, 1.8F);
    public static final EntityType<CaveSpider> f_20554_ = vanilla("cave_spider", CaveSpider::new, MobCategory.MONSTER, 0.7F, 0.5F);
    public static final EntityType<Creeper> f_20558_ = vanilla("creeper", Creeper::new, MobCategory.MONSTER, 0.6F, 1.7F);
    /**
     * Drowned, husk and zombie villager are built as plain Zombie in this stub, stray as Skeleton
     * and magma cube as Slime, while the game gives each of them its own class.
     */
    public static final EntityType<Zombie> f_20562_ = vanilla("drowned", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<EndCrystal> f_20564_ = vanilla("end_crystal", EndCrystal::new, MobCategory.MISC, 2.0F, 2.0F);
    public static final EntityType<EnderDragon> f_20565_ = vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F);
    public static final EntityType<EnderMan> f_20566_ = vanilla("enderman", EnderMan::new, MobCategory.MONSTER, 0.6F, 2.9F);
    public static final EntityType<Endermite> f_20567_ = vanilla("endermite", Endermite::new, MobCategory.MONSTER, 0.4F, 0.3F);
    public static final EntityType<Fox> f_20452_ = vanilla("fox", Fox::new, MobCategory.CREATURE, 0.6F, 0.7F);
    public static final EntityType<Frog> f_217012_ = vanilla("frog", Frog::new, MobCategory.CREATURE, 0.5F, 0.5F);
    public static final EntityType<Ghast> f_20453_ = vanilla("ghast", Ghast::new, MobCategory.MONSTER, 4.0F, 4.0F);
    public static final EntityType<Giant> f_20454_ = vanilla("giant", Giant::new, MobCategory.MONSTER, 3.6F, 12.0F);
    public static final EntityType<Guardian> f_20455_ = vanilla("guardian", Guardian::new, MobCategory.MONSTER, 0.85F, 0.85F);
    public static final EntityType<Hoglin> f_20456_ = vanilla("hoglin", Hoglin::new, MobCategory.MONSTER, 1.4F, 1.4F);
    public static final EntityType<Zombie> f_20458_ = vanilla("husk", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Illusioner> f_20459_ = vanilla("illusioner", Illusioner::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<IronGolem> f_20460_ = vanilla("iron_golem", IronGolem::new, MobCategory.MISC, 1.4F, 2.7F);
    public static final EntityType<LargeFireball> f_20463_ = vanilla("fireball", LargeFireball::new, MobCategory.MISC, 1.0F, 1.0F);
    public static final EntityType<LightningBolt> f_20465_ = vanilla("lightning_bolt", LightningBolt::new, MobCategory.MISC, 0.0F, 0.0F);
    public static final EntityType<Slime> f_20468_ = vanilla("magma_cube", Slime::new, MobCategory.MONSTER, 2.04F, 2.04F);
    public static final EntityType<Spider> f_20479_ = vanilla("spider", Spider::new, MobCategory.MONSTER, 1.4F, 0.9F);
    public static final EntityType<Skeleton> f_20481_ = vanilla("stray", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    /**
     * Strider, vindicator, phantom and piglin brute have no factory in this stub, so creating or
     * spawning them gives null, while the game builds an entity for each.
     */
    public static final EntityType<Mob> f_20482_ = vanilla("strider", null, MobCategory.CREATURE, 0.9F, 1.7F);
    public static final EntityType<Vex> f_20491_ = vanilla("vex", Vex::new, MobCategory.MONSTER, 0.4F, 0.8F);
    public static final EntityType<Villager> f_20492_ = vanilla("villager", Villager::new, MobCategory.MISC, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20493_ = vanilla("vindicator", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<WanderingTrader> f_20494_ = vanilla("wandering_trader", WanderingTrader::new, MobCategory.CREATURE, 0.6F, 1.95F);
    public static final EntityType<Witch> f_20495_ = vanilla("witch", Witch::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<WitherSkeleton> f_20497_ = vanilla("wither_skeleton", WitherSkeleton::new, MobCategory.MONSTER, 0.7F, 2.4F);
    public static final EntityType<Wolf> f_20499_ = vanilla("wolf", Wolf::new, MobCategory.CREATURE, 0.6F, 0.85F);
    public static final EntityType<Zombie> f_20501_ = vanilla("zombie", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20509_ = vanilla("phantom", null, MobCategory.MONSTER, 0.9F, 0.5F);
    public static final EntityType<Piglin> f_20511_ = vanilla("piglin", Piglin::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> f_20512_ = vanilla("piglin_brute", null, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Pillager> f_20513_ = vanilla("pillager", Pillager::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Shulker> f_20521_ = vanilla("shulker", Shulker::new, MobCategory.MONSTER, 1.0F, 1.0F);
    public static final EntityType<Silverfish> f_20523_ = vanilla("silverfish", Silverfish::new, MobCategory.MONSTER, 0.4F, 0.3F);
    public static final EntityType<Skeleton> f_20524_ = vanilla("skeleton", Skeleton::new, MobCategory.MONSTER, 0.6F, 1.99F);
    public static final EntityType<SnowGolem> f_20528_ = vanilla("snow_golem", SnowGolem::new, MobCategory.MISC, 0.7F, 1.9F);
    public static final EntityType<Zombie> f_20530_ = vanilla("zombie_villager", Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<ZombifiedPiglin> f_20531_ = vanilla("zombified_piglin", ZombifiedPiglin::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Player> f_20532_ = vanilla("player", null, MobCategory.MISC, 0.6F, 1.8F);
    public static final EntityType<Cow> f_20557_ = vanilla("cow", Cow::new, MobCategory.CREATURE, 0.9F, 1.4F);
    public static final EntityType<ElderGuardian> f_20563_ = vanilla("elder_guardian", ElderGuardian::new, MobCategory.MONSTER, 1.9975F, 1.9975F);
    public static final EntityType<WitherBoss> f_20496_ = vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F);
    public static final EntityType<Warden> f_217015_ = vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F);
    public static final EntityType<Player> PLAYER = f_20532_;
    public static final EntityType<Bee> BEE = f_20550_;
    public static final EntityType<Zombie> ZOMBIE = f_20501_;
    public static final EntityType<Skeleton> SKELETON = f_20524_;

    @Nullable private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final String id;

    public EntityType(@Nullable EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions, boolean fireImmune, String id) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.id = id;
    }

    /** A vanilla type, registered under minecraft:name in Forge's entity type registry as the game does. */
    private static <T extends Entity> EntityType<T> vanilla(String name, @Nullable EntityFactory<T> factory, MobCategory category, float w, float h) {
        // Every type made here gets fireImmune false, so m_20672_ answers false even for blaze,
        // ghast or wither skeleton, which are fire-immune in the game.
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.m_20395_(w, h), false, "minecraft:" + name);
        net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.register(new ResourceLocation("minecraft", name), type);
        return type;
    }

    /** The registry name when registered, else the id it was built with. */
    private String key() {
        ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(this);
        return key != null ? key.toString() : id;
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    /** Builds an entity of this type through its factory; null for a type with no factory. */
    @Nullable public T m_20615_(Level level) { return factory == null ? null : factory.m_20721_(this, level); }

    @Nullable public T m_262496_(ServerLevel level, BlockPos pos, MobSpawnType reason) {
        T entity = m_20615_(level);
        if (entity == null) return null;
        // Unlike the game's spawn, the random yaw is not copied to the head and body rotation, no
        // ambient sound plays, and only the entity itself is added, not any passengers.
        entity.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, entity.m_217043_().m_188501_() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) mob.m_6518_(level, level.m_6436_(pos), reason, null, null);
        level.m_7967_(entity);
        return entity;
    }

    public MobCategory m_20674_() { return category; }
    public MobCategory getCategory() { return m_20674_(); }
    @Nullable public T create(Level level) { return m_20615_(level); }
    public EntityDimensions m_20680_() { return dimensions; }
    public boolean m_20672_() { return fireImmune; }
    public String m_20675_() { return "entity." + key().replace(':', '.'); }
    public Component m_20676_() { return Component.m_237115_(m_20675_()); }
    public Component getDescription() { return m_20676_(); }
    public ResourceLocation m_20677_() { ResourceLocation key = new ResourceLocation(key()); return new ResourceLocation(key.m_135827_(), "entities/" + key.m_135815_()); }

    @SuppressWarnings("unchecked")
    @Nullable @Override public T m_141992_(Entity entity) { return entity.m_6095_() == this ? (T) entity : null; }
    @Override public Class<? extends Entity> m_142225_() { return Entity.class; }

    @Override public String toString() { return key(); }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6F, 1.8F);
        private boolean fireImmune;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); }

        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        public Builder<T> m_20719_() { fireImmune = true; return this; }
        /** Tracking range, update interval, no-summon and no-save only matter to a network and a save format. */
        public Builder<T> m_20702_(int range) { return this; }
        public Builder<T> m_20717_(int interval) { return this; }
        public Builder<T> m_20698_() { return this; }
        public Builder<T> m_20716_() { return this; }

        /**
         * Unlike the game's build, the id given here is kept, and it becomes the name, description
         * id and loot table path of a type that is not registered.
         */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, dimensions, fireImmune, id.contains(":") ? id : "minecraft:" + id); }
    }
}
