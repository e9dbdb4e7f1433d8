// Stand-in for Minecraft's ExplosionDamageCalculator: the game's hook for what an explosion may break; the stand-in's explosions read the blocks' own blast resistance.
package net.minecraft.world.level;

public class ExplosionDamageCalculator {}
