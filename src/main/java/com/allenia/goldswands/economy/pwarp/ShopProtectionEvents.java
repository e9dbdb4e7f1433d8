/*
 * Guards the shop dimension through Forge event handlers. Each handler first checks ShopWorld.is
 * on the level and returns early anywhere else, then asks ShopClaims whether the acting player
 * owns the shop at the position. Breaking, placing, trampling, bucket use and block and entity
 * interaction are allowed for owners and denied or narrowed for visitors, and placement on
 * unclaimed land is passed to ShopFlow.placeUnclaimed. A canceled break on a block entity adds an
 * entry to the static RESENDS queue, which the server tick handler drains two ticks later. Players
 * are shielded from damage, lightning and harmful effects caused by others, and MAGE_SPELL_TAG,
 * set in onJoin, marks entities that came from uncredited spell casts.
 */
package com.allenia.goldswands.economy.pwarp;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Protection rules for the shop dimension. Players can only break blocks
 * inside their own shop; placing on unclaimed land is left to ShopFlow.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class ShopProtectionEvents {

    private ShopProtectionEvents() {
    }

    /**
     * Sends msg to the player styled red; every handler that refuses an action with a reason goes
     * through here.
     */
    private static void deny(Player player, String msg) {
        player.m_5661_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED), true);
    }

    /**
     * True only when a claim covers pos and its owner equals the player's m_20148_ value;
     * unclaimed positions give false, so callers treat unclaimed land as not owned.
     */
    private static boolean ownsAt(ServerPlayer player, BlockPos pos) {
        ShopClaims.Shop s = ShopClaims.get(player.f_8924_).shopAt(pos);
        return s != null && s.owner.equals(player.m_20148_());
    }

    /**
     * HIGH priority puts the cancel in place before normal-priority listeners run. Owners break
     * freely and any shop chest registration tied to the block is cleaned up. Everyone else is
     * canceled, including on unclaimed land and for players that aren't ServerPlayers.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onBreak(BlockEvent.BreakEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !ShopWorld.is(level)) return;

        if (event.getPlayer() instanceof ServerPlayer player && ownsAt(player, event.getPos())) {
            // Breaking a registered shop chest or its sign releases the sale.
            ShopChests chests = ShopChests.get(level.m_7654_());
            // The lookup tries the key from ShopChestLogic.primary first, and the exact broken
            // position only if that differs and found nothing, so either position can match a
            // registration.
            BlockPos key = ShopChestLogic.primary(level, event.getPos());
            ShopChests.Entry e = chests.at(key);
            if (e == null && !key.equals(event.getPos())) e = chests.at(event.getPos());
            if (e != null) {
                ShopChestLogic.removeSign(level, e);
                chests.remove(e.pos);
            }
            // A broken sign is unlinked from its chest.
            ShopChests.Entry bySign = chests.bySign(event.getPos());
            if (bySign != null) {
                // The field is changed directly rather than through a ShopChests method, so
                // changed() has to be called by hand afterwards.
                bySign.sign = null;
                chests.changed();
            }
            // Returning leaves the event uncanceled, so the owner's break goes ahead.
            return;
        }
        // Reached by non-owners, non-server players and any break on unclaimed land.
        event.setCanceled(true);
        deny(event.getPlayer(), "You can't break blocks here.");
        // A delayed resend is queued only when a block entity stands at the position; plain blocks
        // get nothing more.
        if (event.getPlayer() instanceof ServerPlayer sp && level.m_7702_(event.getPos()) != null) {
            queueBlockEntityResend(sp, event.getPos(), level.m_7654_().m_129921_());
        }
    }

    /** A block entity update to re-send to a player after a canceled break. */
    private record Resend(ServerPlayer player, BlockPos pos, int atTick) {
    }

    /**
     * Shared static queue: onBreak adds to it and onServerTick drains it. It is not synchronized
     * and nothing else touches it.
     */
    private static final List<Resend> RESENDS = new ArrayList<>();

    private static void queueBlockEntityResend(ServerPlayer player, BlockPos pos, int now) {
        // atTick is the passed-in tick plus 2, e.g. a break at tick 100 is resent on the first END
        // phase at tick 102 or later.
        RESENDS.add(new Resend(player, pos.m_7949_(), now + 2));
    }

    /** Marks entities created by a spell cast that no player is credited for. */
    private static final String MAGE_SPELL_TAG = "GoldsWandsShopMageSpell";

    /**
     * Drains RESENDS at the END phase only; the early isEmpty return keeps an idle tick down to a
     * single check.
     */
    @SubscribeEvent
    public static void onServerTick(net.minecraftforge.event.TickEvent.ServerTickEvent event) {
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END || RESENDS.isEmpty()) return;
        int now = event.getServer().m_129921_();
        // Entries whose tick hasn't come return false and stay. Every due entry returns true and
        // is dropped whether or not a packet went out, so each resend is tried once.
        RESENDS.removeIf(r -> {
            if (now < r.atTick()) return false;
            // Players failing the m_9232_ check are skipped but still removed. The block entity is
            // read fresh from the player's level at send time, and a null block entity or null
            // packet sends nothing.
            if (!r.player().m_9232_()) {
                BlockEntity be = r.player().m_9236_().m_7702_(r.pos());
                net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> packet
                        = be == null ? null : be.m_58483_();
                if (packet != null) r.player().f_8906_.m_9829_(packet);
            }
            return true;
        });
    }

    /**
     * HIGH priority. Any placing entity that isn't a ServerPlayer is always canceled in the shop
     * dimension. The first position that fails cancels the whole placement and ends the loop; a
     * claim held by someone else gets a message naming the owner, while a ShopFlow refusal cancels
     * without a message here.
     */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !ShopWorld.is(level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            event.setCanceled(true);
            return;
        }
        ShopClaims claims = ShopClaims.get(level.m_7654_());

        // Collect every position involved (one for a single place, all of
        // them for a multi-place like a bed). Each must be either this
        // player's own shop, or genuinely unclaimed.
        List<BlockPos> positions = new ArrayList<>();
        // EntityMultiPlaceEvent arrives at this handler as a subtype and is checked per replaced
        // snapshot, e.g. a two-block placement with one half inside someone else's shop cancels
        // both blocks.
        if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
            for (BlockSnapshot s : multi.getReplacedBlockSnapshots()) positions.add(s.getPos());
        } else {
            positions.add(event.getPos());
        }

        // ShopFlow.placeUnclaimed is called for each unclaimed position in turn, and calls made
        // for earlier positions stand even when a later position cancels the event.
        for (BlockPos pos : positions) {
            ShopClaims.Shop s = claims.shopAt(pos);
            if (s != null) {
                if (!s.owner.equals(player.m_20148_())) {
                    event.setCanceled(true);
                    deny(player, "This is " + s.ownerName + "'s shop.");
                    return;
                }
            } else {
                // Unclaimed land: ShopFlow decides whether placing here is allowed.
                if (!ShopFlow.placeUnclaimed(player, pos)) {
                    event.setCanceled(true);
                    return;
                }
            }
        }
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        // Only an owning server player may trample; mobs, visitors and anything on unclaimed land
        // are canceled.
        if (!(event.getLevel() instanceof ServerLevel level) || !ShopWorld.is(level)) return;
        if (event.getEntity() instanceof ServerPlayer p && ownsAt(p, event.getPos())) return;
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onBucket(net.minecraftforge.event.entity.player.FillBucketEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level) || !ShopWorld.is(level)) return;
        // Non-player bucket users pass through untouched.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        net.minecraft.world.phys.HitResult hit = event.getTarget();
        // Hits that aren't block hits return early, so bucket use aimed at nothing isn't checked
        // here.
        if (!(hit instanceof net.minecraft.world.phys.BlockHitResult bhr)
                || hit.m_6662_() != net.minecraft.world.phys.HitResult.Type.BLOCK) return;
        // Both the clicked block and the one next to it must be in the
        // player's own shop.
        if (!ownsAt(p, bhr.m_82425_())
                || !ownsAt(p, bhr.m_82425_().m_121945_(bhr.m_82434_()))) {
            event.setCanceled(true);
            deny(p, "You can't use buckets here.");
        }
    }

    // ---- Interaction gating ----

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // Settles each right-click on a block in order: shop chests inside a claim first, then the
        // owner's free use, then the rules for unclaimed land, then the rules for visitors on a
        // claim.
        if (!(event.getLevel() instanceof ServerLevel level) || !ShopWorld.is(level)) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        BlockPos pos = event.getPos();
        ShopClaims claims = ShopClaims.get(level.m_7654_());
        ShopClaims.Shop shop = claims.shopAt(pos);
        // owner is false both for visitors and for unclaimed land.
        boolean owner = shop != null && shop.owner.equals(player.m_20148_());

        // Shop chests: owners sneak-configure, visitors open the trade
        // screen. The event fires once per hand, so only the MAIN hand
        // may open the screen.
        if (shop != null && level.m_7702_(pos) instanceof Container) {
            // This branch covers only Container block entities inside a claim; containers on
            // unclaimed land fall through to the unclaimed rules below.
            if (owner) {
                // A sneaking owner is canceled on both hands so the chest stays shut, but
                // configure runs only for the main hand. A non-sneaking owner reaches the return
                // and uses the chest normally.
                if (player.m_6144_()) {
                    event.setCanceled(true);
                    if (event.getHand() == net.minecraft.world.InteractionHand.MAIN_HAND) {
                        ShopChestLogic.configure(player, level, pos, event.getFace(), shop);
                    }
                }
                return; // owners access their chests vanilla-style
            }
            // The visitor's lookup uses the same ShopChestLogic.primary key that onBreak uses.
            ShopChests.Entry e = ShopChests.get(level.m_7654_())
                    .at(ShopChestLogic.primary(level, pos));
            if (e != null && e.mode == ShopChests.Mode.FREE) {
                // Free sharing: visitors take items directly.
                event.setUseItem(net.minecraftforge.eventbus.api.Event.Result.DENY);
                return;
            }
            // Any other mode, or an unregistered chest, cancels both hands. The off-hand call
            // returns right after canceling, so the message or trade screen appears once.
            event.setCanceled(true);
            if (event.getHand() != net.minecraft.world.InteractionHand.MAIN_HAND) return;
            if (e == null) {
                deny(player, "This chest is locked.");
            } else {
                ShopChestLogic.openTrade(player, level, e);
            }
            return;
        }

        // Owners get no further restrictions outside the container branch.
        if (owner) return; // free rein on your own plot

        if (shop == null) {
            // Unclaimed world: placing blocks stays possible, other item use
            // is denied, and only visitor-usable blocks can be used.
            boolean placing = player.m_21120_(event.getHand()).m_41720_()
                    instanceof net.minecraft.world.item.BlockItem;
            // Outcomes: a non-usable block with a BlockItem in hand has block use denied but item
            // use allowed, so a block can be placed against it. Without a BlockItem both are
            // denied. A usable block with a BlockItem keeps both defaults. A usable block without
            // one only has item use denied, e.g. a door opens but the held item does nothing.
            if (!visitorUsable(level.m_8055_(pos))) {
                event.setUseBlock(net.minecraftforge.eventbus.api.Event.Result.DENY);
                if (!placing) event.setUseItem(net.minecraftforge.eventbus.api.Event.Result.DENY);
            } else if (!placing) {
                event.setUseItem(net.minecraftforge.eventbus.api.Event.Result.DENY);
            }
            return;
        }

        // Claimed plot, you're a visitor. Visitor-usable blocks work without
        // item use; anything else is canceled.
        if (visitorUsable(level.m_8055_(pos))) {
            // Item use is denied even with a BlockItem in hand, so visitors can't place on a
            // claim. Blocks that aren't usable cancel the click outright.
            event.setUseItem(net.minecraftforge.eventbus.api.Event.Result.DENY);
        } else {
            event.setCanceled(true);
        }
    }

    /** Interactables visitors may still use: doors/fence gates/trapdoors,
     *  buttons/levers, crafting blocks, and the mod's arcane anvil and
     *  improved enchanting table. Signs, chests, furnaces etc. are denied. */
    private static boolean visitorUsable(BlockState state) {
        // Checked in order: SignBlock is refused first, then the vanilla door, switch and
        // workstation classes by instanceof, which also matches their subclasses. Last come two
        // goldswands ids from the Forge block registry. Anything else, or a block without a
        // registry key, is denied.
        Block b = state.m_60734_();
        // Visitors can't edit signs.
        if (b instanceof net.minecraft.world.level.block.SignBlock) return false;
        if (b instanceof net.minecraft.world.level.block.DoorBlock
                || b instanceof net.minecraft.world.level.block.FenceGateBlock
                || b instanceof net.minecraft.world.level.block.TrapDoorBlock
                || b instanceof net.minecraft.world.level.block.ButtonBlock
                || b instanceof net.minecraft.world.level.block.LeverBlock) {
            return true;
        }
        if (b instanceof net.minecraft.world.level.block.CraftingTableBlock
                || b instanceof net.minecraft.world.level.block.EnchantmentTableBlock
                || b instanceof net.minecraft.world.level.block.AnvilBlock
                || b instanceof net.minecraft.world.level.block.GrindstoneBlock
                || b instanceof net.minecraft.world.level.block.StonecutterBlock
                || b instanceof net.minecraft.world.level.block.LoomBlock
                || b instanceof net.minecraft.world.level.block.CartographyTableBlock
                || b instanceof net.minecraft.world.level.block.SmithingTableBlock) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(b);
        return id != null && id.m_135827_().equals("goldswands")
                && (id.m_135815_().equals("arcane_anvil") || id.m_135815_().equals("improved_enchanting_table"));
    }

    /**
     * Used only by blockEntityUse to exempt vehicles from the right-click ban; any entity
     * implementing Saddleable counts, not just horses.
     */
    private static boolean isVehicle(Entity e) {
        return !(e instanceof Container) && (e instanceof net.minecraft.world.entity.vehicle.Boat
                || e instanceof net.minecraft.world.entity.vehicle.AbstractMinecart
                || e instanceof net.minecraft.world.entity.animal.horse.AbstractHorse
                || e instanceof net.minecraft.world.entity.Saddleable);
    }

    /** Props that only their shop's owner may attack and that explosions
     *  here never affect. */
    private static boolean protectedThing(Entity e) {
        // Boats and minecarts are both protected here and exempt in isVehicle, so visitors can
        // ride them but not attack them.
        return e instanceof net.minecraft.world.entity.decoration.HangingEntity
                || e instanceof net.minecraft.world.entity.decoration.ArmorStand
                || e instanceof net.minecraft.world.entity.vehicle.Boat
                || e instanceof net.minecraft.world.entity.vehicle.AbstractMinecart;
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // EntityInteract and EntityInteractSpecific are handled the same way: canceled whenever
        // blockEntityUse says so.
        if (blockEntityUse(event.getEntity(), event.getTarget())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (blockEntityUse(event.getEntity(), event.getTarget())) event.setCanceled(true);
    }

    /** Right-click use of entities inside someone else's shop is denied,
     *  except for vehicles. */
    private static boolean blockEntityUse(Player p, Entity target) {
        // Allows (returns false) outside the shop dimension, for non-server players, on unclaimed
        // positions and for the owner. The claim is looked up at the target's m_20183_ position,
        // not the player's.
        if (!ShopWorld.is(p.m_9236_())
                || !(p instanceof ServerPlayer sp)) return false;
        ShopClaims.Shop s = ShopClaims.get(sp.f_8924_).shopAt(target.m_20183_());
        if (s == null || s.owner.equals(sp.m_20148_())) return false;
        // The vehicle check comes after the claim check and before deny, so no message is sent for
        // vehicles.
        if (isVehicle(target)) return false; // vehicles stay usable
        deny(p, "This is " + s.ownerName + "'s shop.");
        return true;
    }

    /** Left-click: players are never attackable here, and props can only
     *  be attacked by the owner of the shop they stand in. */

    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Player targets are canceled in every case, owner or not, claimed or not. Entities that
        // aren't protected, such as mobs, stay attackable by anyone.
        Player p = event.getEntity();
        if (!ShopWorld.is(p.m_9236_())) return;
        if (!(p instanceof ServerPlayer sp)) return;
        Entity target = event.getTarget();
        if (target instanceof Player) {
            event.setCanceled(true);
            return;
        }
        if (protectedThing(target)) {
            ShopClaims.Shop s = ShopClaims.get(sp.f_8924_).shopAt(target.m_20183_());
            // Props on unclaimed land can't be attacked by anyone, since a null shop cancels as
            // well.
            if (s == null || !s.owner.equals(sp.m_20148_())) {
                event.setCanceled(true);
            }
        }
    }

    // ---- Hostile mobs & immunity ----

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingAttack(LivingAttackEvent event) {
        // HIGHEST priority puts the cancel ahead of other listeners; only player victims are
        // shielded, and mobs still take damage.
        if (!(event.getEntity() instanceof Player victim)) return;
        if (!ShopWorld.is(victim.m_9236_())) return;
        if (fromSomeoneElse(event.getSource(), victim)) event.setCanceled(true);
    }

    /** True while a spell is being cast that no player is credited for. */
    private static boolean mageCastOpen(Player context) {
        // True only while a cast is in progress and SpellKillCredit finds no attacker for the
        // source built from context.
        return com.allenia.goldswands.effects.ModEffectStacking.inSpellCast()
                && com.allenia.goldswands.spells.SpellKillCredit
                        .attackerOf(context.m_269291_().m_269264_()) == null;
    }

    /** Whether the damage comes from another entity, a tagged spell entity,
     *  another credited player, or an uncredited spell cast. */
    private static boolean fromSomeoneElse(DamageSource source, Player victim) {
        // The first check that decides wins. An attacker other than the victim gives true at once.
        // A source with no entities, no credited caster and no open cast ends in false, so that
        // damage still lands.
        Entity attacker = source.m_7639_();
        // Damage where the attacker is the victim falls through to the later checks instead of
        // being allowed outright.
        if (attacker != null && attacker != victim) return true;
        Entity direct = source.m_7640_();
        if (direct != null && direct.getPersistentData().m_128471_(MAGE_SPELL_TAG)) return true;
        net.minecraft.server.level.ServerPlayer behind
                = com.allenia.goldswands.spells.SpellKillCredit.attackerOf(source);
        // A credited caster settles it alone: self-cast damage is allowed and mageCastOpen isn't
        // asked.
        if (behind != null) return behind != victim;
        return mageCastOpen(victim);
    }

    /** Lightning caused by another player or by a spell doesn't strike
     *  players here; cause-less bolts still do. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLightning(EntityStruckByLightningEvent event) {
        if (!(event.getEntity() instanceof Player victim)) return;
        if (!ShopWorld.is(victim.m_9236_())) return;
        LightningBolt bolt = event.getLightning();
        ServerPlayer cause = bolt.m_147158_();
        // && binds tighter than ||, so this reads as (cause set and not the victim) or a tagged
        // bolt; an untagged bolt caused by the victim still strikes.
        if (cause != null && cause != victim || bolt.getPersistentData().m_128471_(MAGE_SPELL_TAG)) {
            event.setCanceled(true);
        }
    }

    /** Harmful effects put on a player by someone else are removed on the
     *  next tick, restoring any effect they replaced. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Added event) {
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        if (!ShopWorld.is(victim.m_9236_())) return;
        MobEffectInstance added = event.getEffectInstance();
        // Effects that aren't harmful are left alone, as are effects the victim applied to itself.
        if (added.m_19544_().m_19483_() != net.minecraft.world.effect.MobEffectCategory.HARMFUL) return;
        net.minecraft.world.entity.Entity source = event.getEffectSource();
        if (source == victim) return;
        if (source == null) {
            // No source entity: only roll back when another credited player
            // or an uncredited spell cast caused it.
            net.minecraft.server.level.ServerPlayer caster
                    = com.allenia.goldswands.spells.SpellKillCredit.attackerOf(
                            victim.m_269291_().m_269264_());
            // The effect stays when the credited caster is the victim, or when no caster is
            // credited and no uncredited cast is open.
            if (caster == victim || caster == null && !mageCastOpen(victim)) return;
        }
        MobEffectInstance old = event.getOldEffectInstance();
        // The replaced instance is copied with the MobEffectInstance copy constructor now, because
        // the restore runs later.
        final MobEffectInstance restore = old == null ? null : new MobEffectInstance(old);
        // The rollback is queued as a TickTask stamped with the current tick rather than done
        // inside the add. It removes the added effect's type and then puts back the copy of the
        // old one.
        victim.f_8924_.m_6937_(new net.minecraft.server.TickTask(victim.f_8924_.m_129921_(), () -> {
            victim.m_21195_(added.m_19544_());
            if (restore != null) victim.m_7292_(restore);
        }));
    }

    /** Mobs can't grief in the shop dimension. */
    @SubscribeEvent
    public static void onMobGriefing(EntityMobGriefingEvent event) {
        // DENY applies to every entity in the shop dimension, whatever the claims.
        if (ShopWorld.is(event.getEntity().m_9236_())) {
            event.setResult(net.minecraftforge.eventbus.api.Event.Result.DENY);
        }
    }

    /** Explosions here destroy no blocks and spare players, props and
     *  dropped items. */
    @SubscribeEvent
    public static void onExplosion(net.minecraftforge.event.level.ExplosionEvent.Detonate event) {
        if (!ShopWorld.is(event.getLevel())) return;
        // Clearing the block list keeps the explosion's effect on entities. removeIf then drops
        // players, protected props and item drops, so mobs and other entities are still hit.
        event.getAffectedBlocks().clear();
        event.getAffectedEntities().removeIf(e ->
                e instanceof Player || protectedThing(e)
                        || e instanceof net.minecraft.world.entity.item.ItemEntity);
    }

    /** Blocks spell-made falling blocks and bosses, and tags non-living
     *  entities from uncredited spell casts. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (!ShopWorld.is(event.getLevel())) return;
        Entity e = event.getEntity();
        // Falling blocks that join while ShopBlockGuard.spellOnStack() holds are canceled
        // outright, before any tagging.
        if (e instanceof net.minecraft.world.entity.item.FallingBlockEntity
                && com.allenia.goldswands.economy.pwarp.ShopBlockGuard.spellOnStack()) {
            event.setCanceled(true);
            return;
        }
        // Tagging needs all four: not living, newly spawned rather than loaded from disk, a spell
        // cast in progress, and no credited attacker. The tag is stored in persistent data, where
        // fromSomeoneElse and onLightning read it.
        if (!(e instanceof LivingEntity)
                && !event.loadedFromDisk()
                && com.allenia.goldswands.effects.ModEffectStacking.inSpellCast()
                && com.allenia.goldswands.spells.SpellKillCredit
                        .attackerOf(e.m_269291_().m_269264_()) == null) {
            e.getPersistentData().m_128379_(MAGE_SPELL_TAG, true);
        }
        // The listed boss types are canceled whether newly spawned or loaded from disk.
        if (e instanceof com.allenia.goldswands.entity.IGoldsWandsBoss
                || e instanceof net.minecraft.world.entity.boss.wither.WitherBoss
                || e instanceof net.minecraft.world.entity.boss.enderdragon.EnderDragon
                || e instanceof net.minecraft.world.entity.monster.warden.Warden
                || e instanceof net.minecraft.world.entity.monster.ElderGuardian) {
            event.setCanceled(true);
        }
    }

    /** Every 40 ticks, refreshes the signs of loaded shop chests. */
    @SubscribeEvent
    public static void onLevelTick(net.minecraftforge.event.TickEvent.LevelTickEvent event) {
        // Refreshes run only at the END phase, on server levels of the shop dimension.
        if (event.phase != net.minecraftforge.event.TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level) || !ShopWorld.is(level)) return;
        // Runs when m_46467_ is a multiple of 40, e.g. at 0, 40 and 80 but not 41.
        if (level.m_46467_() % 40L != 0) return;
        for (ShopChests.Entry e : ShopChests.get(level.m_7654_()).all()) {
            // Entries without a sign are skipped, and the chest position must pass the m_46749_
            // check.
            if (e.sign != null && level.m_46749_(e.pos)) {
                ShopChestLogic.updateSign(level, e);
            }
        }
    }
}
