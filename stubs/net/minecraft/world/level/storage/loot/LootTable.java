// Stand-in for net.minecraft.world.level.storage.loot.LootTable: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage.loot;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable();
}
