// Stand-in for net.minecraft.world.entity.ai.attributes.Attribute: skeleton; members are added as the project uses them.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
}
