/*
 * Listens for entity deaths and, for players, stores a small NBT record of position, dimension and
 * tick time under a PlayerPersisted compound in the player's persistent data. onPlayerDeath either
 * moves the previous latest record into the old list or clears that list, and then overwrites the
 * latest record using write. The public getters rebuild DeathPoint records from the stored tags
 * through read, and findByTime lets callers look up any stored point by its tick value.
 */
package com.allenia.goldswands.items;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Records player death points in the {@code PlayerPersisted} data. The latest
 * death is kept, and earlier deaths are kept as old points while deaths follow
 * each other within the chain window.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public class DeathPointEvents {

    private static final String TAG_LATEST = "GoldswandsLatestDeath";
    private static final String TAG_OLD = "GoldswandsOldDeaths";
    /** One minute at normal Minecraft tick speed. */
    private static final int CHAIN_WINDOW_TICKS = 1200;

    public record DeathPoint(double x, double y, double z, ResourceKey<Level> dimension, long time) {}

    /**
     * Returns the PlayerPersisted sub-compound, attaching it to the root when the key is absent so
     * that later writes through the returned tag stay on the player.
     */
    private static CompoundTag persisted(Player player) {
        CompoundTag root = player.getPersistentData();
        CompoundTag sub = root.m_128469_("PlayerPersisted");
        if (!root.m_128441_("PlayerPersisted")) {
            root.m_128365_("PlayerPersisted", sub);
        }
        return sub;
    }

    /**
     * Runs at the lowest priority, so a death cancelled by an earlier handler is already marked
     * cancelled here and is never recorded.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onPlayerDeath(LivingDeathEvent event) {
        if (event.isCanceled()) {
            return;
        }
        if (!(event.getEntity() instanceof Player player)) {
            return;
        }
        if (player.m_9236_().m_5776_()) {
            return;
        }

        CompoundTag data = persisted(player);
        long now = player.m_9236_().m_46467_();

        // Example: deaths at ticks 5000 and 5900 differ by 900, which is within the 1200-tick
        // window, so the 5000 entry is appended to the old list. A further death at 7500 differs
        // by 1600, so the old list is removed and the 5900 entry is simply overwritten.
        if (data.m_128441_(TAG_LATEST)) {
            CompoundTag previousLatest = data.m_128469_(TAG_LATEST);
            if (now - previousLatest.m_128454_("Time") <= CHAIN_WINDOW_TICKS) {
                ListTag old = data.m_128437_(TAG_OLD, 10);
                old.add(previousLatest.m_6426_());
                data.m_128365_(TAG_OLD, old);
            } else {
                data.m_128473_(TAG_OLD);
            }
        }

        data.m_128365_(TAG_LATEST, write(
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_9236_().m_46472_(),
                now
        ));
    }

    @Nullable
    public static DeathPoint getLatest(Player player) {
        CompoundTag data = persisted(player);
        if (!data.m_128441_(TAG_LATEST)) {
            return null;
        }
        return read(data.m_128469_(TAG_LATEST));
    }

    /**
     * Entries come back in the order they were appended, oldest first; the list is empty when no
     * chain was recorded or when a late death cleared it.
     */
    public static List<DeathPoint> getOld(Player player) {
        List<DeathPoint> result = new ArrayList<>();
        ListTag list = persisted(player).m_128437_(TAG_OLD, 10);
        for (int i = 0; i < list.size(); i++) {
            result.add(read(list.m_128728_(i)));
        }
        return result;
    }

    /**
     * The tick time serves as the lookup key: the latest point is checked first, then old points
     * in stored order, so if two points share a time the first match wins.
     */
    public static Optional<DeathPoint> findByTime(Player player, long time) {
        DeathPoint latest = getLatest(player);
        if (latest != null && latest.time() == time) {
            return Optional.of(latest);
        }
        for (DeathPoint old : getOld(player)) {
            if (old.time() == time) {
                return Optional.of(old);
            }
        }
        return Optional.empty();
    }

    private static CompoundTag write(double x, double y, double z, ResourceKey<Level> dimension, long time) {
        CompoundTag tag = new CompoundTag();
        tag.m_128347_("X", x);
        tag.m_128347_("Y", y);
        tag.m_128347_("Z", z);
        tag.m_128359_("Dimension", dimension.m_135782_().toString());
        tag.m_128356_("Time", time);
        return tag;
    }

    private static DeathPoint read(CompoundTag tag) {
        ResourceKey<Level> dimension = ResourceKey.m_135785_(
                Registries.f_256858_,
                new ResourceLocation(tag.m_128461_("Dimension"))
        );
        return new DeathPoint(
                tag.m_128459_("X"),
                tag.m_128459_("Y"),
                tag.m_128459_("Z"),
                dimension,
                tag.m_128454_("Time")
        );
    }
}
