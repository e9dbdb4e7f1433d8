// Stand-in for Forge's IPlantable: a block that is planted on soil (a marker here).
package net.minecraftforge.common;

public interface IPlantable {
}
