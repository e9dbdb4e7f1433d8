/*
 * Adds Mana Potion pools to chest loot tables while they load, choosing the tier by the table's
 * full id. Any table whose m_135815_() contains "chests/" gets a single-roll pool behind a 0.5
 * chance. Ids in END_CHESTS get tier III and IV entries plus a second, rarely passing pool, while
 * all other matches get plain MANA_POTION. Tables are changed in place.
 */
package com.allenia.goldswands.loot;

import com.allenia.goldswands.items.ModItems;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Injects Mana Potion loot pools into every chest loot table at a 50% chance,
 * with the potion type chosen based on where the chest is:
 *
 *   - End chests (see {@link #END_CHESTS}) → Potion III or IV
 *   - All other chests → Potion I (plain mana potion)
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ManaPotionLootEvents {

    /**
     * Chest loot tables that get the higher-tier potions.
     */
    public static final Set<ResourceLocation> END_CHESTS = Set.of(
            new ResourceLocation( "minecraft", "chests/end_city_treasure" ),
            new ResourceLocation( "goldswands", "chests/void_well" ),
            new ResourceLocation( "goldswands", "chests/dead_end_town" ),
            new ResourceLocation( "goldswands", "chests/abandoned_laboratory" ),
            new ResourceLocation( "goldswands", "chests/void_researcher_tower_floor1" ),
            new ResourceLocation( "goldswands", "chests/void_researcher_tower_floor2" ),
            new ResourceLocation( "goldswands", "chests/void_researcher_tower_floor3" ),
            new ResourceLocation( "goldswands", "chests/void_researcher_tower_floor4" ),
            new ResourceLocation( "goldswands", "chests/void_researcher_tower_floor5" ),
            new ResourceLocation( "goldswands", "chests/void_researcher_tower_floor6" ),
            new ResourceLocation( "goldswands", "chests/observatory_ruins" ),
            new ResourceLocation( "goldswands", "chests/abandoned_mage_camp" ),
            new ResourceLocation( "goldswands", "chests/shimmer_sanctuary" )
    );

    @SubscribeEvent
    public static void onLootTableLoad( LootTableLoadEvent event ) {
        // Match any loot table in a chests/ folder — vanilla, structure, or our own
        if ( ! event.getName().m_135815_().contains( "chests/" ) ) return;

        // The roll count is set first so that both branches below only need to add entries to the
        // same builder.
        LootPool.Builder builder = LootPool.m_79043_()
            .m_165133_( ConstantValue.m_165692_( 1.0F ) );

        // END_CHESTS is matched on the whole ResourceLocation, so the same path under a different
        // first part falls through to the plain potion. The earlier filter uses contains rather
        // than a prefix, so a path such as structures/chests/x also qualifies.
        if ( END_CHESTS.contains( event.getName() ) ) {
            // End chest: pool of Potion III OR IV (50/50)
            builder.m_79076_( LootItem.m_79579_( ModItems.MANA_POTION_III.get() ) )
                   .m_79076_( LootItem.m_79579_( ModItems.MANA_POTION_IV.get()  ) );
        } else {
            // Every other chest: plain Mana Potion I
            builder.m_79076_( LootItem.m_79579_( ModItems.MANA_POTION.get() ) );
        }

        // The 0.5 condition is attached to the whole pool, so a failed check yields no potion at
        // all rather than a lower tier. When it passes, an end chest gets just one of the two
        // entries from its single roll.
        LootPool pool = builder.m_79080_( LootItemRandomChanceCondition.m_81927_( 0.5F ) )
                               .m_79082_();

        // End chests get a separate 0.25% pool for a rare vanilla item
        if ( END_CHESTS.contains( event.getName() ) ) {
            // This pool is built and added separately, so its 0.0025 chance is independent of the
            // potion pool: a chest can get both, either or neither.
            LootPool megaPool = LootPool.m_79043_()
                .m_165133_( ConstantValue.m_165692_( 1.0F ) )
                .m_79076_( LootItem.m_79579_( Items.f_42104_ ) )
                .m_79080_( LootItemRandomChanceCondition.m_81927_( 0.0025F ) )
                .m_79082_();
            // It is added before the potion pool, so in END_CHESTS tables the rare pool comes
            // earlier in the table's pool order.
            event.getTable().addPool( megaPool );
        }

        event.getTable().addPool( pool );
    }
}
