// Stand-in for Minecraft's ExplosionDamageCalculator: decides what an explosion may break (explosions are not rebuilt).
package net.minecraft.world.level;

public class ExplosionDamageCalculator {}
