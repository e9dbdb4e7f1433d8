// Stand-in for Minecraft's Enemy: marker of hostile mobs.
package net.minecraft.world.entity.monster;

public interface Enemy {
}
