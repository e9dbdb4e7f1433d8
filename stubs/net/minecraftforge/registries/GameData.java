// Stand-in for Forge's GameData: registers the vanilla creative tabs, then posts the RegisterEvent of every known registry on the mod bus, vanilla registries in the game's creation order first, then the others by namespace and path.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public class GameData {
    private static final List<String> VANILLA_ORDER = List.of("game_event", "sound_event", "fluid", "mob_effect", "block", "enchantment",
            "entity_type", "item", "potion", "particle_type", "block_entity_type", "painting_variant", "custom_stat", "chunk_status", "rule_test",
            "rule_block_entity_modifier", "pos_rule_test", "menu", "recipe_type", "recipe_serializer", "attribute", "position_source_type",
            "command_argument_type", "stat_type", "villager_type", "villager_profession", "point_of_interest_type", "memory_module_type",
            "sensor_type", "schedule", "activity", "loot_pool_entry_type", "loot_function_type", "loot_condition_type", "loot_number_provider_type",
            "loot_nbt_provider_type", "loot_score_provider_type", "float_provider_type", "int_provider_type", "height_provider_type",
            "block_predicate_type", "worldgen/carver", "worldgen/feature", "worldgen/structure_placement", "worldgen/structure_piece",
            "worldgen/structure_type", "worldgen/placement_modifier_type", "worldgen/block_state_provider_type", "worldgen/foliage_placer_type",
            "worldgen/trunk_placer_type", "worldgen/root_placer_type", "worldgen/tree_decorator_type", "worldgen/feature_size_type",
            "worldgen/biome_source", "worldgen/chunk_generator", "worldgen/material_condition", "worldgen/material_rule",
            "worldgen/density_function_type", "worldgen/structure_processor", "worldgen/structure_pool_element", "cat_variant", "frog_variant",
            "banner_pattern", "instrument", "decorated_pot_patterns", "creative_mode_tab");

    public static void postRegisterEvents() {
        net.minecraftforge.common.ForgeMod.init();
        ForgeRegistries.ITEMS.isEmpty(); // makes sure the Forge registries exist
        net.minecraft.world.item.CreativeModeTabs.bootstrap();
        java.util.Objects.requireNonNull(net.minecraft.world.effect.MobEffects.f_19596_); // the vanilla effects enter their registry as the class loads
        List<ResourceLocation> known = RegistryManager.ACTIVE.getRegistryNames();
        Set<ResourceLocation> ordered = new LinkedHashSet<>();
        for (String path : VANILLA_ORDER) {
            ResourceLocation name = new ResourceLocation("minecraft", path);
            if (known.contains(name)) ordered.add(name);
        }
        List<ResourceLocation> rest = new ArrayList<>(known);
        rest.sort(Comparator.comparing(ResourceLocation::m_135827_).thenComparing(ResourceLocation::m_135815_));
        ordered.addAll(rest);
        for (ResourceLocation name : ordered) {
            ForgeRegistry<?> registry = RegistryManager.ACTIVE.getRegistry(name);
            // Each event goes straight to the mod bus, so an exception from a listener ends the
            // loop at once and later registries get no event. Forge's own method instead gathers
            // each registry's failures and throws them together after every registry has been
            // posted.
            FMLJavaModLoadingContext.get().postModEvent(new RegisterEvent(registry.getRegistryKey(), registry));
        }
    }
}
