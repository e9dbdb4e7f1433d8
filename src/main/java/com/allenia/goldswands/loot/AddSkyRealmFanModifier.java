/*
 * Appends a Membranous Fan to loot only when three gates pass in order. The queried table id must
 * exist and its m_135815_() must start with "chests/". The level's m_46472_() must be
 * ModDimensions.SKY_REALM. A draw from m_230907_() must then fall under CHANCE. Any failed gate
 * returns the list untouched.
 */
package com.allenia.goldswands.loot;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.worldgen.ModDimensions;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Adds a Membranous Fan to chest loot in the Sky Realm.
 */
public class AddSkyRealmFanModifier extends LootModifier {

    /**
     * Compared with m_188501_(): a draw of 0.15 adds the fan, while 0.20 or above does not.
     */
    private static final float CHANCE = 0.20f;

    public static final Codec< AddSkyRealmFanModifier > CODEC = RecordCodecBuilder.create( inst ->
            codecStart( inst ).apply( inst, AddSkyRealmFanModifier::new ) );

    public AddSkyRealmFanModifier( LootItemCondition[] conditions )
    {
        super( conditions );
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return ModLootModifiers.ADD_SKY_REALM_FAN.get();
    }

    @Override
    protected ObjectArrayList< ItemStack > doApply( ObjectArrayList< ItemStack > generatedLoot,
                                                    LootContext context
    )
    {
        ResourceLocation table = context.getQueriedLootTableId();
        // A null id short-circuits before m_135815_() is called, so contexts without a queried
        // table id are skipped.
        if ( table == null || !table.m_135815_().startsWith( "chests/" ) )
            return generatedLoot;
        // Compared with != on objects, so the level must report the very SKY_REALM instance.
        if ( context.m_78952_().m_46472_() != ModDimensions.SKY_REALM )
            return generatedLoot;
        if ( context.m_230907_().m_188501_() < CHANCE )
            generatedLoot.add( new ItemStack( ModItems.MEMBRANOUS_FAN.get() ) );
        return generatedLoot;
    }
}
