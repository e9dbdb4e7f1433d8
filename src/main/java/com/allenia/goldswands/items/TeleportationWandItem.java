/*
 * Defines a single-stack wand item whose three static server-side entry points move a player to
 * another online player, a stored waystone or a recorded death point. Each entry point first
 * requires a wand in either hand (for a waystone, one that has it saved), then runs the same
 * sequence: it resolves the target, checks and spends MANA_COST through ManaEvents, and calls
 * wearHeldWand. It then resolves the destination ServerLevel, plays a sound at the old spot,
 * teleports, plays a sound at the new spot and messages the caster. Using the item in hand does
 * not teleport; the target id or timestamp is supplied by whatever calls the static methods.
 * Enchanting is limited to single stacks and two enchantments.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.block.WaystoneBlock;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.waystone.WaystoneSavedData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Teleportation Wand — teleports the holder to an online player, a waystone or a
 * death point, spending mana for each teleport.
 */
public class TeleportationWandItem extends Item {

    /** Mana spent per teleport. */
    public static final int MANA_COST = 20;

    public TeleportationWandItem() {
        super(new Item.Properties().m_41487_(1));
    }

    /** Only these two enchantments may be applied at the enchanting table. */
    @Override
    public boolean canApplyAtEnchantingTable(ItemStack stack, Enchantment enchantment) {
        // Compares by reference against the vanilla constant and the registered mod enchantment,
        // so every other enchantment is refused at the table.
        return enchantment == Enchantments.f_44955_ || enchantment == ModEnchantments.LOYALTY_V.get();
    }

    /** Hook for wearing down the held wand on each teleport; currently does nothing. */
    private static void wearHeldWand(ServerPlayer player) {}

    /** True when either hand holds a wand that, when {@code waystoneId} is given, has it saved. */
    private static boolean holdsWand(ServerPlayer caster, @Nullable UUID waystoneId) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = caster.m_21120_(hand);
            if (held.m_41720_() instanceof TeleportationWandItem
                    && (waystoneId == null || TeleportWandLocations.hasLocation(held, waystoneId))) return true;
        }
        return false;
    }

    // ==================== Enchanting ====================

    /** Enchantable only as a single item. */
    @Override
    public boolean m_8120_(ItemStack stack) {
        return stack.m_41613_() == 1;
    }

    public int m_6473_() {
        return 1;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Returns the held stack unchanged, with a result that depends only on whether the level
        // is client-side; no mana is spent and nothing moves here.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.m_5776_());
    }

    // ==================== Teleport ====================

    /**
     * Server-side teleport to another online player's current location (any dimension).
     * Spends mana first; tells the caster if the target is offline or mana is short. A wand must be
     * in either hand.
     */
    public static void tryTeleport(ServerPlayer caster, UUID targetId) {
        if (!holdsWand(caster, null)) return;
        if (targetId.equals(caster.m_20148_())) return; // can't teleport to yourself

        // A null lookup by UUID means the target is not on this server; it is checked before mana,
        // so an offline target costs nothing.
        ServerPlayer target = caster.m_20194_().m_6846_().m_11259_(targetId);
        if (target == null) {
            caster.m_213846_(Component.m_237113_("§cThat player is no longer online."));
            return;
        }

        // hasMana runs before useMana, so a caster short of the 20 mana keeps what they have and
        // is not moved.
        if (!ManaEvents.hasMana(caster, MANA_COST)) {
            caster.m_213846_(Component.m_237113_("§cNot enough mana!"));
            return;
        }
        ManaEvents.useMana(caster, MANA_COST);

        wearHeldWand(caster);

        // The target's coordinates are read at this moment, so the caster lands where the target
        // stands now, in whatever level the target is in.
        ServerLevel targetLevel = target.m_284548_(); // player's current level
        double x = target.m_20185_();
        double y = target.m_20186_();
        double z = target.m_20189_();

        // Departure effects at the caster's old position.
        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);

        // One call handles same- and cross-dimension teleports.
        caster.m_8999_(targetLevel, x, y, z, caster.m_146908_(), caster.m_146909_());

        // Arrival effects.
        targetLevel.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        caster.m_213846_(Component.m_237113_("§dTeleported to " + target.m_36316_().getName() + "."));
    }

    /**
     * Server-side teleport to a placed {@link WaystoneBlock}, resolved by id from the
     * {@link WaystoneSavedData} registry (any dimension). Same mana rules as the
     * player-target path. A wand in either hand must have the waystone saved.
     */
    public static void tryTeleportToWaystone(ServerPlayer caster, UUID waypointId) {
        if (!holdsWand(caster, waypointId)) return;
        net.minecraft.server.MinecraftServer server = caster.m_20194_();
        WaystoneSavedData data = WaystoneSavedData.get(server);
        // A null waypoint means the id is not in the saved registry; it is checked before mana, so
        // a stale id costs nothing.
        WaystoneSavedData.Waypoint target = data.get(waypointId);
        if (target == null) {
            caster.m_213846_(Component.m_237113_("§cThat waystone no longer exists."));
            return;
        }
        if (!ManaEvents.hasMana(caster, MANA_COST)) {
            caster.m_213846_(Component.m_237113_("§cNot enough mana!"));
            return;
        }
        ServerLevel targetLevel = server.m_129880_(target.dimension());
        if (targetLevel == null) { // dimension not loaded
            caster.m_213846_(Component.m_237113_("§cThat waystone's dimension is not available."));
            return;
        }
        ManaEvents.useMana(caster, MANA_COST);
        wearHeldWand(caster);

        // Arrive at the safe spot next to the waystone.
        Vec3 spawn = WaystoneBlock.safeArrival(targetLevel, target.pos(), caster);
        // Arrival uses the point returned by safeArrival rather than target.pos() itself, and
        // yawToward then turns the caster to face the stored block position.
        double x = spawn.f_82479_, y = spawn.f_82480_, z = spawn.f_82481_;

        // The departure sound uses the caster's current level and coordinates, so it must run
        // before m_8999_ changes both.
        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // Face the waystone on arrival.
        caster.m_8999_(targetLevel, x, y, z,
                WaystoneBlock.yawToward(spawn, target.pos()), caster.m_146909_());
        targetLevel.m_6263_(null, x, y, z, SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        caster.m_213846_(Component.m_237113_("§dTeleported to " + target.name() + "."));
    }

    /**
     * Teleport back to a recorded death point, looked up by its time. The point must
     * still be available before any mana is spent. A wand must be in either hand.
     */
    public static void tryTeleportToDeathPoint(ServerPlayer caster, long timestamp) {
        if (!holdsWand(caster, null)) return;
        Optional<DeathPointEvents.DeathPoint> found =
                DeathPointEvents.findByTime(caster, timestamp);
        if (found.isEmpty()) {
            caster.m_213846_(Component.m_237113_("§cThat death point is no longer available."));
            return;
        }
        if (!ManaEvents.hasMana(caster, MANA_COST)) {
            caster.m_213846_(Component.m_237113_("§cNot enough mana!"));
            return;
        }
        // The stored dimension and coordinates are used as the exact arrival spot, with no
        // safe-arrival adjustment like the one the waystone path makes.
        DeathPointEvents.DeathPoint point = found.get();
        ServerLevel targetLevel = caster.m_20194_().m_129880_(point.dimension());
        if (targetLevel == null) {
            caster.m_213846_(Component.m_237113_("§cThat death point's dimension is not available."));
            return;
        }
        ManaEvents.useMana(caster, MANA_COST);
        wearHeldWand(caster);

        caster.m_284548_().m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        // The caster's current yaw and pitch are passed through unchanged.
        caster.m_8999_(targetLevel, point.x(), point.y(), point.z(), caster.m_146908_(), caster.m_146909_());
        targetLevel.m_6263_(null, point.x(), point.y(), point.z(),
                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0f, 1.0f);
        caster.m_213846_(Component.m_237113_("§dTeleported to your death point."));
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.teleportation_wand.description")
                .m_130940_(ChatFormatting.GRAY));
        // MANA_COST is the format argument, so the tooltip follows the constant.
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MANA_COST)
                .m_130940_(ChatFormatting.AQUA));
    }
}
