/*
 * Registers the mod's loot function types with Forge's deferred registry under the goldswands
 * namespace, pairing each id with a serializer that writes a function to JSON and reads it back.
 * Four element spell functions carry no settings. The school variant stores a school string, and
 * the random wand function stores an optional durability. The RegistryObject fields hold a value
 * only after register has attached LOOT_FUNCTION_TYPES to the mod event bus and the registry event
 * has run. RandomWandFunction returns RANDOM_WAND.get() as its type, so it depends on that order.
 */
package com.allenia.goldswands.loot;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;

import net.minecraft.core.registries.Registries;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.storage.loot.Serializer;
import net.minecraft.world.level.storage.loot.functions.LootItemFunctionType;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** Loot functions added by the mod. */
public class ModLootFunctions {

    /**
     * Entries added here are built only when the registry event fires, not when this class loads;
     * every supplier below runs at that point.
     */
    public static final DeferredRegister<LootItemFunctionType> LOOT_FUNCTION_TYPES =
            DeferredRegister.create(Registries.f_257015_, "goldswands");

    /**
     * Loot table JSON names this function by the full id goldswands:add_random_earth_spells, built
     * from the register's namespace and this string.
     */
    public static final RegistryObject<LootItemFunctionType> ADD_RANDOM_EARTH_SPELLS =
            LOOT_FUNCTION_TYPES.register("add_random_earth_spells", () ->
                    new LootItemFunctionType(new Serializer<AddRandomEarthSpellsFunction>() {

                        // Adds no properties of its own, because the earth function holds no
                        // settings.
                        @Override
                        public void m_6170_(JsonObject json, AddRandomEarthSpellsFunction value,
                                            JsonSerializationContext ctx) {
                        }

                        @Override
                        public AddRandomEarthSpellsFunction m_7561_(JsonObject json,
                                                                    JsonDeserializationContext ctx) {
                            // The JSON is not read at all, and every earth function built here
                            // gets an empty condition array.
                            return new AddRandomEarthSpellsFunction(new LootItemCondition[0]);
                        }
                    }));

    /**
     * Water has the same shape as earth: nothing is written, and reading always gives a function
     * with no conditions.
     */
    public static final RegistryObject<LootItemFunctionType> ADD_RANDOM_WATER_SPELLS =
            LOOT_FUNCTION_TYPES.register("add_random_water_spells", () ->
                    new LootItemFunctionType(new Serializer<AddRandomWaterSpellsFunction>() {

                        @Override
                        public void m_6170_(JsonObject json, AddRandomWaterSpellsFunction value,
                                            JsonSerializationContext ctx) {
                        }

                        @Override
                        public AddRandomWaterSpellsFunction m_7561_(JsonObject json,
                                                                    JsonDeserializationContext ctx) {
                            return new AddRandomWaterSpellsFunction(new LootItemCondition[0]);
                        }
                    }));

    public static final RegistryObject<LootItemFunctionType> ADD_RANDOM_LIGHTNING_SPELLS =
            LOOT_FUNCTION_TYPES.register("add_random_lightning_spells", () ->
                    new LootItemFunctionType(new Serializer<AddRandomLightningSpellsFunction>() {

                        @Override
                        public void m_6170_(JsonObject json,
                                            AddRandomLightningSpellsFunction value,
                                            JsonSerializationContext ctx) {
                        }

                        @Override
                        public AddRandomLightningSpellsFunction m_7561_(JsonObject json,
                                                                         JsonDeserializationContext ctx) {
                            return new AddRandomLightningSpellsFunction(new LootItemCondition[0]);
                        }
                    }));

    /**
     * Void follows the same pattern; only the id and the function class differ from the earth
     * entry.
     */
    public static final RegistryObject<LootItemFunctionType> ADD_RANDOM_VOID_SPELLS =
            LOOT_FUNCTION_TYPES.register("add_random_void_spells", () ->
                    new LootItemFunctionType(new Serializer<AddRandomVoidSpellsFunction>() {

                        @Override
                        public void m_6170_(JsonObject json, AddRandomVoidSpellsFunction value,
                                            JsonSerializationContext ctx) {
                        }

                        @Override
                        public AddRandomVoidSpellsFunction m_7561_(JsonObject json,
                                                                    JsonDeserializationContext ctx) {
                            return new AddRandomVoidSpellsFunction(new LootItemCondition[0]);
                        }
                    }));

    /**
     * This is the only spell function with a setting: its school string goes through the JSON key
     * school in both directions.
     */
    public static final RegistryObject<LootItemFunctionType> ADD_RANDOM_SCHOOL_SPELLS =
            LOOT_FUNCTION_TYPES.register("add_random_school_spells", () ->
                    new LootItemFunctionType(new Serializer<AddRandomSchoolSpellsFunction>() {

                        @Override
                        public void m_6170_(JsonObject json, AddRandomSchoolSpellsFunction value,
                                            JsonSerializationContext ctx) {
                            // Writes the function's school field under the same key the reader
                            // passes to GsonHelper, so a written function reads back with the same
                            // school.
                            json.addProperty("school", value.school);
                        }

                        @Override
                        public AddRandomSchoolSpellsFunction m_7561_(JsonObject json,
                                                                      JsonDeserializationContext ctx) {
                            // Only the school key is taken from the JSON; conditions are again
                            // fixed to an empty array.
                            return new AddRandomSchoolSpellsFunction(new LootItemCondition[0],
                                    GsonHelper.m_13906_(json, "school"));
                        }
                    }));

    /**
     * Turns the loot entry's item into a random goldswands wand. Optional "durability" (0.0-1.0) sets
     * remaining uses as a fraction of max (at least one use is always left); omitted = random.
     */
    public static final RegistryObject<LootItemFunctionType> RANDOM_WAND =
            LOOT_FUNCTION_TYPES.register("random_wand", () ->
                    new LootItemFunctionType(new Serializer<RandomWandFunction>() {

                        @Override
                        public void m_6170_(JsonObject json, RandomWandFunction value,
                                            JsonSerializationContext ctx) {
                            // A negative durability means random and is left out of the JSON. The
                            // reader maps a missing key back to -1, so -0.5 written here reads
                            // back as -1 and picks the same random branch.
                            if (value.durability() >= 0) {
                                json.addProperty("durability", value.durability());
                            }
                        }

                        @Override
                        public RandomWandFunction m_7561_(JsonObject json,
                                                          JsonDeserializationContext ctx) {
                            // A value above 1 is kept as it is here; randomWand clamps it when the
                            // wand is made, so 1.5 behaves like 1.
                            float durability = json.has("durability") ? json.get("durability").getAsFloat() : -1f;
                            return new RandomWandFunction(new LootItemCondition[0], durability);
                        }
                    }));

    /**
     * Call this with the mod event bus during mod setup, before the registry event. Without it
     * none of these types are registered and the RegistryObject fields never get a value.
     */
    public static void register(IEventBus eventBus) {
        LOOT_FUNCTION_TYPES.register(eventBus);
    }
}
