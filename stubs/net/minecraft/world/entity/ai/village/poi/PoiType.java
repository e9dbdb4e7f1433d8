// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiType: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.village.poi;

public class PoiType {
}
