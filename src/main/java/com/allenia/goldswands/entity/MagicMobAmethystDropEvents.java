/*
 * Adds shard stacks to the drops of chosen mobs when they die, using a mob's registry id, or a
 * Villager's profession, to decide whether it qualifies. For a qualifying mob, isBoss then chooses
 * between a guaranteed larger stack and a rare small one. Both handlers share shardsFor for the
 * count. The Ender Dragon is handled both on death drops and when it leaves the level.
 */
package com.allenia.goldswands.entity;

import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Makes magic mobs drop amethyst shards on death.
 *
 * <p>The drop is attached at death, so it depends only on the mob's identity,
 * not on how it was spawned.
 *
 * <p>Chances: a non-boss magic mob has a quarter chance to drop shards; a
 * boss (any {@link IGoldsWandsBoss}, plus the vanilla Wither, Ender Dragon,
 * Elder Guardian and Warden) always drops a stack of 4–8. A killed Ender
 * Dragon also drops a shard stack when it leaves the level.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class MagicMobAmethystDropEvents {

    /** Chance a non-boss magic mob drops amethyst shards at all. */
    private static final float NORMAL_CHANCE = 0.25f;

    /** The mobs that count as "magic mobs". Identity gate for the drop. */
    private static final Set<String> MAGIC_MOBS = Set.of(
            "minecraft:evoker",
            "minecraft:illusioner",
            "minecraft:witch",
            "minecraft:vex",
            "minecraft:allay",
            "minecraft:enderman",
            "minecraft:shulker",
            "minecraft:elder_guardian",
            "minecraft:warden",
            "minecraft:ender_dragon",
            "minecraft:wither",
            "minecraft:endermite",
            "minecraft:guardian",
            "minecraft:blaze",
            "minecraft:ghast",
            "minecraft:phantom",
            "minecraft:wither_skeleton",
            "minecraft:zombie_villager",
            "goldswands:mage",
            "goldswands:psycho_researcher",
            "goldswands:hellish_researcher",
            "goldswands:disturbed_earth_fae",
            "goldswands:ancient_electric_fae",
            "goldswands:eldritch_water_guardian",
            "goldswands:wildfire",
            "goldswands:dracosis_trapped_soul_fragment",
            "goldswands:acid_slime",
            "goldswands:dracosian_striker",
            "goldswands:stonebird"
    );

    /** A magic mob: any mob listed above, or a Villager of the profession checked below. */
    private static boolean isMagic(Entity e) {
        // Villagers are checked by profession before the id lookup, so a Villager of any other
        // profession returns false at once.
        if (e instanceof Villager v) {
            return v.m_7141_().m_35571_() == VillagerProfession.f_35589_;
        }
        // A mob type with no registry key is not magic.
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return id != null && MAGIC_MOBS.contains(id.toString());
    }

    /** A boss: an {@link IGoldsWandsBoss} mob, or a vanilla boss. */
    private static boolean isBoss(Entity e) {
        // isBoss only changes the count. onDrops gates on isMagic first, so an IGoldsWandsBoss mob
        // gets no shards unless its id is in MAGIC_MOBS.
        return e instanceof IGoldsWandsBoss || e instanceof WitherBoss
                || e instanceof ElderGuardian || e instanceof Warden
                || e instanceof EnderDragon;
    }

    /** Shards for a kill: bosses always a healthy stack, normals a quarter-chance. */
    private static int shardsFor(Entity e, RandomSource rand, int looting) {
        // Bosses skip the chance roll and ignore looting: 4 plus a roll of 0 to 4.
        if (isBoss(e)) return 4 + rand.m_188503_(5);                  // 4–8 always
        if (rand.m_188501_() >= NORMAL_CHANCE) return 0;            // scarce
        // Example: with looting 2, the result is 1 + (0 to 2) + (0 to 2), so 1 to 5. With looting
        // 0, it is 1 to 3.
        return 1 + rand.m_188503_(3) + (looting > 0 ? rand.m_188503_(looting + 1) : 0);
    }

    // ── Death drop: attach shards to any dying magic mob's drops.
    // Chances are rolled inside shardsFor.
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!isMagic(victim)) return;

        // The mob's own random source is used, and the event's looting level feeds only the
        // non-boss path.
        int count = shardsFor(victim, victim.m_217043_(), event.getLootingLevel());
        // A failed chance roll gives 0, and then nothing is added to the drops.
        if (count <= 0) return;

        ItemEntity drop = new ItemEntity(victim.m_9236_(),
                victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                new ItemStack(Items.f_151049_, count));
        drop.m_32060_();
        // The entity is appended to the event's drop list instead of being spawned directly, so it
        // is handled together with the mob's other drops.
        event.getDrops().add(drop);
    }

    // ── Ender Dragon drop: an amethyst-shard stack at her position when she
    // leaves the level because she was KILLED, not for any other removal reason.
    @SubscribeEvent
    public static void onDragonGone(EntityLeaveLevelEvent event) {
        if (!(event.getEntity() instanceof EnderDragon dragon)) return;
        // Same level check as onDrops, so both handlers act under the same condition.
        if (event.getLevel().m_5776_()) return;

        if (dragon.m_146911_() != Entity.RemovalReason.KILLED) return;

        // Looting is passed as 0, which has no effect here because a dragon takes the boss branch
        // of shardsFor.
        int count = shardsFor(dragon, dragon.m_217043_(), 0); // boss roll: 4–8
        // This event has no drop list, so the stack is added to the level directly at the dragon's
        // position.
        event.getLevel().m_7967_(new ItemEntity(event.getLevel(),
                dragon.m_20185_(), dragon.m_20186_(), dragon.m_20189_(),
                new ItemStack(Items.f_151049_, count)));
    }

}
