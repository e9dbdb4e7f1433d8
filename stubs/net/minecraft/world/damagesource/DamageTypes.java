// Stand-in for Minecraft's DamageTypes: the damage type keys the project names; VANILLA lists them, the game's own types, which the registry access registers.
package net.minecraft.world.damagesource;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    /** Every key below, in order: the game's own damage types (its vanilla pack ships them as data), registered by the stand-in's registry access. */
    List<ResourceKey<DamageType>> VANILLA = new ArrayList<>();

    ResourceKey<DamageType> f_268631_ = key("in_fire");
    ResourceKey<DamageType> f_268450_ = key("lightning_bolt");
    ResourceKey<DamageType> f_268468_ = key("on_fire");
    ResourceKey<DamageType> f_268546_ = key("lava");
    ResourceKey<DamageType> f_268434_ = key("hot_floor");
    ResourceKey<DamageType> f_268612_ = key("in_wall");
    ResourceKey<DamageType> f_268585_ = key("cramming");
    ResourceKey<DamageType> f_268722_ = key("drown");
    ResourceKey<DamageType> f_268444_ = key("starve");
    ResourceKey<DamageType> f_268669_ = key("cactus");
    ResourceKey<DamageType> f_268513_ = key("fall");
    ResourceKey<DamageType> f_268659_ = key("fly_into_wall");
    ResourceKey<DamageType> f_268526_ = key("freeze");
    ResourceKey<DamageType> f_268613_ = key("sweet_berry_bush");
    ResourceKey<DamageType> f_268469_ = key("stalagmite");
    ResourceKey<DamageType> f_268724_ = key("fell_out_of_world");
    ResourceKey<DamageType> f_268464_ = key("player_attack");
    ResourceKey<DamageType> f_268566_ = key("mob_attack");
    ResourceKey<DamageType> f_268515_ = key("magic");
    ResourceKey<DamageType> f_268530_ = key("indirect_magic");
    ResourceKey<DamageType> f_268440_ = key("thorns");
    // keys the stand-in's DamageSources hands out that the project does not name
    ResourceKey<DamageType> GENERIC = key("generic");
    ResourceKey<DamageType> SONIC_BOOM = key("sonic_boom");
    ResourceKey<DamageType> GENERIC_KILL = key("generic_kill");
    ResourceKey<DamageType> OUT_OF_BORDER = key("outside_border");
    ResourceKey<DamageType> MOB_PROJECTILE = key("mob_projectile");
    ResourceKey<DamageType> THROWN = key("thrown");
    ResourceKey<DamageType> ARROW = key("arrow");
    ResourceKey<DamageType> FIREBALL = key("fireball");
    ResourceKey<DamageType> EXPLOSION = key("explosion");
    ResourceKey<DamageType> PLAYER_EXPLOSION = key("player_explosion");
    ResourceKey<DamageType> WITHER_SKULL = key("wither_skull");

    private static ResourceKey<DamageType> key(String name) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
        VANILLA.add(key);
        return key;
    }
}
