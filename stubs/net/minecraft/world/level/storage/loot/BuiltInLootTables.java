// Stand-in for Minecraft's BuiltInLootTables: ids of the vanilla loot tables the project names, and the empty one of blocks made with no loot.
package net.minecraft.world.level.storage.loot;

import net.minecraft.resources.ResourceLocation;

public class BuiltInLootTables {
    public static final ResourceLocation f_78712_ = new ResourceLocation("minecraft", "empty");
    public static final ResourceLocation f_78720_ = new ResourceLocation("minecraft", "gameplay/fishing");
}
