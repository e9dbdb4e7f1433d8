/*
 * A Boat subclass tied to its item: the second constructor uses the registered DRACOSIAN_BOAT type
 * and sets the position, and m_38369_ returns the DRACOSIAN_BOAT item.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.items.ModItems;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.vehicle.Boat;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class DracosianBoat extends Boat {
    public DracosianBoat(EntityType<? extends Boat> type, Level level) {
        super(type, level);
    }

    public DracosianBoat(Level level, double x, double y, double z) {
        this(ModEntities.DRACOSIAN_BOAT.get(), level);
        this.m_6034_(x, y, z);
    }

    @Override
    public Item m_38369_() {
        return ModItems.DRACOSIAN_BOAT.get();
    }
}
