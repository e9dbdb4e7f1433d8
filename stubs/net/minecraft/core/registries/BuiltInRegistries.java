// Stand-in for Minecraft's BuiltInRegistries: the game registries the project reads, as views over the matching Forge registries.
package net.minecraft.core.registries;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.registries.ForgeRegistries;

public final class BuiltInRegistries {
    public static final Registry<Item> f_257033_ = new MappedRegistry<>(Registries.f_256913_, () -> ForgeRegistries.ITEMS);
    public static final Registry<Item> ITEM = f_257033_;
    public static final Registry<Block> f_256975_ = new MappedRegistry<>(Registries.f_256747_, () -> ForgeRegistries.BLOCKS);
    public static final Registry<Fluid> f_257020_ = new MappedRegistry<>(ForgeRegistries.Keys.FLUIDS, () -> ForgeRegistries.FLUIDS);
    public static final Registry<MobEffect> f_256974_ = new MappedRegistry<>(Registries.f_256929_, () -> ForgeRegistries.MOB_EFFECTS);
    public static final Registry<Enchantment> f_256876_ = new MappedRegistry<>(Registries.f_256762_, () -> ForgeRegistries.ENCHANTMENTS);
    public static final Registry<EntityType<?>> f_256780_ = new MappedRegistry<>(Registries.f_256939_, () -> ForgeRegistries.ENTITY_TYPES);
    /**
     * The particle types here carry this stub's field-name keys, such as minecraft:f_123744_, so
     * names read from this registry differ from the game's.
     */
    public static final Registry<ParticleType<?>> f_257034_ = new MappedRegistry<>(Registries.f_256890_, () -> ForgeRegistries.PARTICLE_TYPES);
    public static final Registry<SoundEvent> f_256894_ = new MappedRegistry<>(Registries.f_256840_, () -> ForgeRegistries.SOUND_EVENTS);
}
