/*
 * Sends the running player three diagnostic lines about Mage natural spawning at their current
 * position: the difficulty, the result of the monster spawn-rule check for the Mage type, and a
 * count of nearby monster-category entities. It only reads the world and changes nothing.
 */
package com.allenia.goldswands.command;

import com.mojang.brigadier.CommandDispatcher;
import com.allenia.goldswands.entity.ModEntities;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.phys.AABB;

/** /magedebug - reports the world's difficulty, whether the Mage spawn-rule check passes at
 *  the player's position, and how many monsters are nearby, to help find why Mages aren't
 *  spawning naturally. */
public class MageSpawnDebugCommand {

    /**
     * The count box is the player's bounding box expanded by this much along every axis, so it is
     * a cube, not a sphere.
     */
    private static final double NEARBY_RADIUS = 128.0;

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("magedebug")
                .requires(src -> src.hasPermission(2))
                .executes(ctx -> {
                    ServerPlayer player = ctx.getSource().getPlayerOrException();
                    ServerLevel level = player.serverLevel();
                    BlockPos pos = player.blockPosition();

                    Difficulty difficulty = level.getDifficulty();
                    // Peaceful is singled out because the message flags it as blocking all natural
                    // monster spawns.
                    boolean peaceful = difficulty == Difficulty.PEACEFUL;
                    ctx.getSource().sendSuccess(() -> Component.literal("Difficulty: " + difficulty + (peaceful ? " -- BLOCKS ALL natural monster spawning" : " (OK)")), false);

                    // The check runs at the player's own block position with MobSpawnType.NATURAL,
                    // so moving to a different place can change the result.
                    boolean positionOk = Monster.checkAnyLightMonsterSpawnRules(ModEntities.MAGE.get(), level, MobSpawnType.NATURAL, pos, level.getRandom());
                    ctx.getSource().sendSuccess(() -> Component.literal("Position spawn-rule check at " + pos.toShortString() + ": " + (positionOk ? "PASSES" : "FAILS") + " (Monster.checkAnyLightMonsterSpawnRules - light-independent, day or night)"), false);

                    AABB nearby = player.getBoundingBox().inflate(NEARBY_RADIUS);
                    // Any living entity whose type is in the MONSTER category is counted,
                    // including hostile mobs from other mods, not just Mages.
                    int nearbyMonsters = level.getEntitiesOfClass(LivingEntity.class, nearby, e -> e.getType().getCategory() == MobCategory.MONSTER).size();
                    ctx.getSource().sendSuccess(() -> Component.literal("Nearby MobCategory.MONSTER entities (all types, within " + (int) NEARBY_RADIUS + " blocks): " + nearbyMonsters + " -- APPROXIMATE reading of vanilla's own shared monster spawn cap (real vanilla cap is ~70 per player's spawnable-chunk area, shared by EVERY hostile mob type, not just Mage). A high number here means vanilla itself may be skipping new monster spawn attempts near you entirely, independent of anything above."), false);
                    // Always returns 1, since the command reports values and does not judge them.
                    return 1;
                }));
    }
}
