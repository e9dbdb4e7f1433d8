// Stand-in for net.minecraft.world.entity.ai.village.poi.PoiRecord: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.village.poi;

public class PoiRecord {
}
