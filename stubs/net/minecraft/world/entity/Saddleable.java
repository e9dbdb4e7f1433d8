// Stand-in for Minecraft's Saddleable.
package net.minecraft.world.entity;

public interface Saddleable {
}
