// Stand-in for net.minecraft.world.level.saveddata.SavedData: skeleton; members are added as the project uses them.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
