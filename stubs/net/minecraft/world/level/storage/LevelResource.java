// Stand-in for net.minecraft.world.level.storage.LevelResource: skeleton; members are added as the project uses them.
package net.minecraft.world.level.storage;

public class LevelResource {
}
