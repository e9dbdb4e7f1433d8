/*
 * Gives newly spawned zombies a one-time 5% chance to hold a random wand, then has them use it on
 * their target every 60 ticks through a per-zombie fake player. onJoin rolls once and equips the
 * wand. onTick drives the CASTERS map, keeping existing casters at the zombie's position and
 * firing player tick events for them. useWand fills that map and runs the item's own use method,
 * then writes the resulting stack back to the zombie. A caster exists only after a zombie's first
 * cast, so per-tick wand effects start from then on.
 */
package com.allenia.goldswands.entity;

import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.block.HellishAlter;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/** Zombies spawn holding a random wand (5%) and use it on living targets
 *  within 16 blocks once per 3 seconds. Each use goes through a fake player
 *  so the wand's own use logic runs. Items the fake player ends up holding
 *  drop at the zombie's feet; zombified piglins are excluded. */
@Mod.EventBusSubscriber(modid = "goldswands")
public class ZombieWandEvents {
    private static final float WAND_CHANCE = 0.05f;
    /**
     * Persistent-data key recording that this zombie has already had its wand roll.
     */
    private static final String TAG_ROLLED = "GoldswandsWandRolled";
    private static final int USE_INTERVAL_TICKS = 60; // 3 s
    private static final double USE_RANGE = 16.0;
    /**
     * Mana the caster is set to before every cast, whatever it had left.
     */
    private static final int CASTER_MANA = 1000;

    /** Zombies that may carry a wand: any zombie except zombified piglins. */
    public static boolean isWandZombie(LivingEntity entity) {
        return entity instanceof Zombie && !(entity instanceof ZombifiedPiglin);
    }

    // One fake caster per zombie; the weak key drops it once the zombie is gone.
    private static final Map<Zombie, ServerPlayer> CASTERS =
            new WeakHashMap<>();

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Client levels and entities reloaded from disk are skipped, so only fresh spawns reach
        // the roll.
        if (event.getLevel().m_5776_() || event.loadedFromDisk()) return;
        if (!(event.getEntity() instanceof Zombie zombie) || !isWandZombie(zombie)) return;

        // The roll happens once per zombie; wand-less wanderers don't re-roll.
        var data = zombie.getPersistentData();
        if (data.m_128471_(TAG_ROLLED)) return;
        // The flag is set before the chance roll, so a zombie that loses the roll is marked as
        // well and any later join returns at the check above.
        data.m_128379_(TAG_ROLLED, true);
        // m_188501_ gives a float in [0, 1). Values of 0.05 or more exit, so about 1 zombie in 20
        // gets a wand.
        if (zombie.m_217043_().m_188501_() >= WAND_CHANCE) return;

        // Any registered wand can be rolled, except the transmutation wand.
        List<Item> wands = ForgeRegistries.ITEMS.getValues().stream()
                .filter(item -> HellishAlter.isWand(new ItemStack(item)))
                .filter(item -> item != ModItems.TRANSMUTATION_WAND.get())
                .toList();
        // The list is rebuilt from the whole item registry on each successful roll. If nothing
        // passes the filters, the zombie stays empty-handed.
        if (wands.isEmpty()) return;
        // m_188503_(n) picks an index in [0, n), so with 4 wands the index is 0 to 3. The chosen
        // item goes into the main hand as a new one-item stack.
        zombie.m_8061_(EquipmentSlot.MAINHAND,
                new ItemStack(wands.get(zombie.m_217043_().m_188503_(wands.size()))));
    }

    @SubscribeEvent
    public static void onTick(LivingEvent.LivingTickEvent event) {
        if (!(event.getEntity() instanceof Zombie zombie) || !isWandZombie(zombie)) return;
        // Casting and caster upkeep happen only on a server level and while the zombie is alive.
        if (!(zombie.m_9236_() instanceof ServerLevel level) || !zombie.m_6084_()) return;

        ItemStack wand = zombie.m_21205_();
        ServerPlayer caster = CASTERS.get(zombie);
        // Once the zombie no longer holds a wand, its caster entry is dropped, so the next cast
        // creates it again and re-registers it.
        if (!HellishAlter.isWand(wand)) {
            if (caster != null) CASTERS.remove(zombie);
            return;
        }

        LivingEntity target = zombie.m_5448_();
        boolean hasTarget = target != null && target.m_6084_();

        // Keep the fake caster following the zombie and ticking, so per-tick
        // wand effects keep running.
        if (caster != null) {
            caster.m_6034_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_());
            if (hasTarget) caster.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
            // The tick counter is advanced by hand and both phases of a player tick event are
            // posted, so that listeners acting on player ticks run for the caster too.
            caster.f_19797_++;
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, caster));
            MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, caster));
        }

        if (!hasTarget) return;
        // Stagger casts across zombies rather than firing them in unison.
        if ((zombie.f_19797_ + zombie.m_19879_()) % USE_INTERVAL_TICKS != 0) return;
        // Distances are compared squared, so 16 blocks gives a limit of 256.
        if (zombie.m_20280_(target) > USE_RANGE * USE_RANGE) return;
        // m_142582_ is a line-of-sight check, so targets behind walls are not cast at.
        if (!zombie.m_142582_(target)) return;

        useWand(level, zombie, wand, target);
    }

    private static void useWand(ServerLevel level, Zombie zombie, ItemStack wand, LivingEntity target) {
        // The profile reuses the zombie's UUID, so each zombie maps to its own fake player. The
        // map entry is refreshed on every cast.
        ServerPlayer caster = CASTERS.get(zombie);
        if (caster == null) caster = new FakePlayer(level,
                new GameProfile(zombie.m_20148_(), "[Zombie]"));
        CASTERS.put(zombie, caster);
        caster.m_7678_(zombie.m_20185_(), zombie.m_20186_(), zombie.m_20189_(), zombie.m_146908_(), zombie.m_146909_());
        caster.m_7618_(EntityAnchorArgument.Anchor.EYES, target.m_146892_());
        // Give the caster plenty of mana for the cast.
        ManaEvents.setMana(caster, CASTER_MANA);

        // The caster holds the wand only while using it.
        caster.m_21008_(InteractionHand.MAIN_HAND, wand);
        InteractionResultHolder<ItemStack> result;
        // The finally block empties the caster's hand even if the use call throws, so the caster
        // never keeps the zombie's stack in hand after the call.
        try {
            result = wand.m_41720_().m_7203_(level, caster, InteractionHand.MAIN_HAND);
        } finally {
            caster.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }

        ItemStack after = result.m_19095_();
        // Keep the returned stack; an empty one clears the zombie's hand.
        if (after != wand || wand.m_41619_()) {
            zombie.m_8061_(EquipmentSlot.MAINHAND, after.m_41619_() ? ItemStack.f_41583_ : after);
        }
        // The zombie swings its arm only when the result consumes the action.
        if (result.m_19089_().m_19077_()) {
            zombie.m_6674_(InteractionHand.MAIN_HAND);
        }

        // Drop anything left in the caster's inventory at the zombie's feet.
        Inventory inventory = caster.m_150109_();
        // Stacks that end up in the fake player's inventory would stay there across casts. Each
        // non-empty slot is copied into a dropped item at the zombie and then cleared.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack item = inventory.m_8020_(i);
            if (!item.m_41619_()) {
                zombie.m_19983_(item.m_41777_());
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }
}
