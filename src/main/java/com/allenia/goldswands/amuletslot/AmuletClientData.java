package com.allenia.goldswands.amuletslot;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.item.Item;

/** Client-side mirror of the local player's amulet-slot state. */
public class AmuletClientData {
    /** Borrowed amulets: item → world-time end tick. */
    public static Map<Item, Long> borrowed = new HashMap<>();

    /** Which player the mirror above belongs to. */
    public static UUID borrowedOwner = null;
}
