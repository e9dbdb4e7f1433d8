/*
 * Runs the chat-driven shop-world flows: buying a claim credit and landing on a random free spot,
 * claiming or expanding a shop by placing a block, naming it, unclaiming it for a refund, paying
 * for warps, and going back to spawn. Each costly action takes two calls: the first stores a
 * pending record in a static map keyed by the player's UUID, with a 30-second deadline, and sends
 * a clickable confirm line. The confirm call removes that record and rechecks price, ownership,
 * room and balance against the current ShopClaims and EcoBalances state before moving money. The
 * pending maps are plain HashMaps shared by every call, and a new prompt of one kind replaces that
 * player's earlier one.
 */
package com.allenia.goldswands.economy.pwarp;

import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.Money;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Compound flows: /newWarp (pay, get credit, teleport to random spot);
 * place-block-to-claim prompts; /pWarp prompts for paid warps; /spawn returns to bed/spawn.
 */
public final class ShopFlow {

    /** Random spots are rolled within this distance of the origin on each axis. */
    public static final int TP_RANGE = 29_000_000;

    private ShopFlow() {}

    // ── clickable line builder ──────────────────────────

    static MutableComponent button(String label, String command, String hover) {
        // Builds a clickable green label that runs the given command when clicked and shows the
        // hover text; callers pass the command with its leading slash.
        return Component.m_237113_(label).m_130938_(s -> s.m_131140_(ChatFormatting.GREEN).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, Component.m_237113_(hover))));
    }

    static void fail(ServerPlayer p, String msg) {
        p.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.RED));
    }

    static void ok(ServerPlayer p, String msg) {
        p.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.GREEN));
    }

    /**
     * May return null when the shop world is not loaded, so every caller that teleports or edits
     * blocks checks for null first.
     */
    static ServerLevel shopLevel(MinecraftServer server) {
        return server.m_129880_(ShopWorld.KEY);
    }

    // ── /newWarp ────────────────────────────────────────

    private record PendingBuy(long cost, long expires) {}
    /**
     * Holds at most one quoted shop price per player. An entry leaves the map only when confirmed
     * or overwritten, so an expired one stays until then.
     */
    private static final Map<UUID, PendingBuy> BUY = new HashMap<>();

    /**
     * If the player already holds unspent credit, nothing is charged and the player is only
     * rerolled to a new spot, which makes rerolls free until a claim uses the credit.
     */
    public static int newWarp(ServerPlayer player) {
        ShopClaims claims = ShopClaims.get(player.f_8924_);
        if (claims.credits(player.m_20148_()) > 0) {
            return sendToRandomSpot(player) ? 1 : 0;
        }
        long cost = claims.nextShopCost(player.m_20148_());
        BUY.put(player.m_20148_(), new PendingBuy(cost, System.currentTimeMillis() + 30_000L));
        player.m_213846_(Component.m_237113_("Start a new shop for " + Money.format(cost) + "? ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(button("[Confirm]", "/newWarp confirm", "Pay and teleport to a random spot in the shop world"))
                .m_7220_(Component.m_237113_(" (expires in 30s)").m_130940_(ChatFormatting.GRAY)));
        return 1;
    }

    public static int newWarpConfirm(ServerPlayer player) {
        // The record is removed before any check, so each quote can be confirmed at most once,
        // even when the confirm then fails.
        PendingBuy p = BUY.remove(player.m_20148_());
        if (p == null || System.currentTimeMillis() > p.expires()) {
            fail(player, "Nothing to confirm. Run /newWarp first.");
            return 0;
        }
        ShopClaims claims = ShopClaims.get(player.f_8924_);
        long cost = claims.nextShopCost(player.m_20148_());
        // The price is recomputed and compared with the quote, so the player is never charged an
        // amount they were not shown. On a mismatch newWarp quotes again, or teleports at once if
        // credit now exists.
        if (cost != p.cost()) return newWarp(player); // price changed meanwhile; re-prompt
        if (EcoBalances.get(player.f_8924_, player.m_20148_()) < cost) {
            fail(player, "You need " + Money.format(cost) + " to start a new shop.");
            return 0;
        }
        // The credit added equals the amount paid, which is what unclaimAll later returns through
        // clearCredits.
        EcoBalances.add(player.f_8924_, player.m_20148_(), -cost);
        claims.addCredit(player.m_20148_(), cost);
        ok(player, "Paid " + Money.format(cost) + ". Find a spot you like and place a block to claim your shop "
                + "(31x31x31 around it). /newWarp again rolls a new spot for free until you claim.");
        // The teleport result is ignored, so the payment and credit stand even if no spot is
        // found. Because credits are now above zero, another /newWarp retries for free.
        sendToRandomSpot(player);
        return 1;
    }

    static boolean sendToRandomSpot(ServerPlayer player) {
        ServerLevel level = shopLevel(player.f_8924_);
        if (level == null) {
            fail(player, "The shop world isn't loaded.");
            return false;
        }
        ShopClaims claims = ShopClaims.get(player.f_8924_);
        RandomSource rand = player.m_217043_();
        BlockPos best = null;
        // Keep the last free spot; stop early on one with dry ground above the world floor.
        for (int i = 0; i < 8; i++) {
            // nextInt(58,000,000) minus 29,000,000 gives -29,000,000 to 28,999,999, and the
            // doubled range still fits in an int.
            int x = rand.m_188503_(2 * TP_RANGE) - TP_RANGE;
            int z = rand.m_188503_(2 * TP_RANGE) - TP_RANGE;
            // Loads the chunk holding the column (x >> 4, for example x = -17 gives chunk -2), so
            // the heightmap read below sees real terrain.
            level.m_6325_(x >> 4, z >> 4);
            int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
            BlockPos pos = new BlockPos(x, y, z);
            // Radius 15 is the size of a fresh claim (31x31x31), so a spot is kept only if a claim
            // could later be placed there; null excludes no shop from the check.
            if (!claims.gapOk(pos, 15, null)) continue;
            best = pos;
            // A spot is accepted at once only when the block below holds no fluid and y is more
            // than one above the world's minimum height. Otherwise it stays as the fallback and
            // rolling goes on, so after 8 tries the last free spot is used.
            if (level.m_6425_(pos.m_7495_()).m_76178_() && y > level.m_141937_() + 1) break;
        }
        if (best == null) {
            fail(player, "Couldn't find a free spot. Try again.");
            return false;
        }
        // The +0.5 centres the player on the block, and the player keeps their current facing.
        player.m_8999_(level, best.m_123341_() + 0.5, best.m_123342_(), best.m_123343_() + 0.5, player.m_146908_(), player.m_146909_());
        return true;
    }

    // ── claiming by walking + placing ───────────────────

    private record PendingExpand(UUID shop, int radius, long cost, long expires) {}
    /**
     * Holds one pending expansion per player: the shop id, the radius asked for, the quoted cost
     * and the deadline.
     */
    private static final Map<UUID, PendingExpand> EXPAND = new HashMap<>();

    /**
     * Claims a shop at the placed block when a credit exists, or prompts to expand
     * the player's nearest shop when the block lies beyond its radius.
     *
     * @return true when a shop was claimed
     */
    static boolean placeUnclaimed(ServerPlayer player, BlockPos pos) {
        ShopClaims claims = ShopClaims.get(player.f_8924_);
        UUID me = player.m_20148_();

        // A claim needs both an unspent credit and radius-15 room at the placed block. The
        // player's own position and facing are passed along with the block.
        if (claims.credits(me) > 0 && claims.gapOk(pos, 15, null)) {
            ShopClaims.Shop shop = claims.claim(me, player.m_36316_().getName(), pos,
                    player.m_20183_(), player.m_146908_());
            // The claim spans radius*2+1 blocks, so the default radius 15 reports 31.
            ok(player, "Shop claimed! It covers " + (shop.radius * 2 + 1)
                    + " blocks in every direction around this block.");
            askName(player, shop);
            return true;
        }

        // Expansion: the placed point is beyond the radius of one of my shops.
        ShopClaims.Shop nearest = null;
        // Finds the owned shop that needs the smallest radius to reach the block. The strict <
        // keeps the first shop on a tie.
        int need = Integer.MAX_VALUE;
        for (ShopClaims.Shop s : claims.ownedBy(me)) {
            int r = s.radiusToReach(pos);
            if (r < need) { need = r; nearest = s; }
        }
        // Expansion is offered only if the larger radius around the shop's existing centre clears
        // every other claim; passing the shop's own id leaves it out of the check.
        if (nearest != null && claims.gapOk(nearest.center, need, nearest.id)) {
            long cost = claims.expansionCost(nearest.radius, need);
            EXPAND.put(me, new PendingExpand(nearest.id, need, cost, System.currentTimeMillis() + 30_000L));
            player.m_213846_(Component.m_237113_("That's outside " + nearest.name + ". Expand it from "
                    + "radius " + nearest.radius + " to " + need + " for " + Money.format(cost) + "? ")
                    .m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(button("[Confirm]", "/pWarp expand confirm", "Then place the block again"))
                    .m_7220_(Component.m_237113_(" (expires in 30s)").m_130940_(ChatFormatting.GRAY)));
            // Returns false even when offered, since nothing was claimed; after confirming, the
            // player must place the block again.
            return false;
        }

        // A player with no shops and no credit is told to start one. Every other failure, whether
        // a credit with no room or an expansion that would collide, is reported as too close to
        // another shop.
        if (nearest == null && claims.credits(me) <= 0) {
            fail(player, "This land is unclaimed. Use /newWarp to start a shop.");
        } else {
            fail(player, "Too close to another shop. Claims need " + claims.minGap() + " blocks between them.");
        }
        return false;
    }

    public static int expandConfirm(ServerPlayer player) {
        PendingExpand p = EXPAND.remove(player.m_20148_());
        if (p == null || System.currentTimeMillis() > p.expires()) {
            fail(player, "Nothing to confirm.");
            return 0;
        }
        ShopClaims claims = ShopClaims.get(player.f_8924_);
        ShopClaims.Shop shop = claims.byId(p.shop());
        // The pending record is checked again: the shop must still exist and belong to this
        // player, and its radius must still be below the target, because a different expansion may
        // have passed it meanwhile.
        if (shop == null || !shop.owner.equals(player.m_20148_()) || shop.radius >= p.radius()) {
            fail(player, "That expansion is no longer valid.");
            return 0;
        }
        // The charge is recomputed from the current radius, and the cost stored in the record is
        // not used here.
        long cost = claims.expansionCost(shop.radius, p.radius());
        if (!claims.gapOk(shop.center, p.radius(), shop.id)) {
            fail(player, "Another shop is now too close to expand that far.");
            return 0;
        }
        if (EcoBalances.get(player.f_8924_, player.m_20148_()) < cost) {
            fail(player, "You need " + Money.format(cost) + " to expand.");
            return 0;
        }
        EcoBalances.add(player.f_8924_, player.m_20148_(), -cost);
        shop.radius = p.radius();
        // paid adds up everything spent on the shop, and unclaimPrompt quotes that total as the
        // refund.
        shop.paid += cost;
        claims.changed();
        ok(player, shop.name + " now has radius " + shop.radius + ". Place your block again.");
        return 1;
    }

    /** Asks the owner to name the shop in chat, re-asking until the name is accepted. */
    static void askName(ServerPlayer player, ShopClaims.Shop shop) {
        // The cancel callback does nothing, so a cancelled prompt leaves the shop with its current
        // name.
        ChatPrompts.ask(player,
                Component.m_237113_("Type a name for your shop in chat (it's \"" + shop.name + "\" for now).")
                        .m_130940_(ChatFormatting.GOLD),
                text -> {
                    String err = rename(player.f_8924_, shop, text);
                    if (err != null) {
                        fail(player, err);
                        // Asking again from inside the reply handler opens a new prompt instead of
                        // looping on the spot, and it repeats until rename accepts a name.
                        askName(player, shop); // re-ask until a valid name sticks
                    } else {
                        ok(player, "Your shop is now called \"" + shop.name + "\". "
                                + "Visitors reach it with /pWarp " + shop.name);
                    }
                },
                () -> {}
        );
    }

    /**
     * Compared after lowercasing, so "Confirm" is rejected too. "confirm" and "expand" appear
     * above as /pWarp subcommand words.
     */
    private static final java.util.Set<String> RESERVED =
            java.util.Set.of("spawn", "edit", "confirm", "expand");

    /** Set a shop's name, enforcing validity, uniqueness, and reserved words.
     *  Returns error or null. */
    public static String rename(MinecraftServer server, ShopClaims.Shop shop, String name) {
        // Trimming comes before the length check, so "  " becomes empty and is rejected, and 32
        // counts the trimmed text.
        String n = name.trim();
        if (n.isEmpty() || n.length() > 32) return "Shop names must be 1-32 characters.";
        if (RESERVED.contains(n.toLowerCase())) return "\"" + n + "\" is reserved.";
        ShopClaims claims = ShopClaims.get(server);
        ShopClaims.Shop other = claims.byName(n);
        // Comparing references lets a shop be renamed to its own current name.
        if (other != null && other != shop) return "Another shop is already called that.";
        shop.name = n;
        claims.changed();
        return null;
    }

    // ── /unclaim ────────────────────────────────────────

    private record PendingUnclaim(UUID shop, long expires) {}
    private static final Map<UUID, PendingUnclaim> UNCLAIM = new HashMap<>();

    public static int unclaimPrompt(ServerPlayer player) {
        // Looks for a shop only when the player is in the shop world, at the block they stand on.
        ShopClaims.Shop shop = player.m_9236_().m_46472_() == ShopWorld.KEY
                ? ShopClaims.get(player.f_8924_).shopAt(player.m_20183_()) : null;
        if (shop == null || !shop.owner.equals(player.m_20148_())) {
            fail(player, "Stand inside your shop to unclaim it.");
            return 0;
        }
        // Only the shop's id is stored, so the confirm looks the shop up again and can detect that
        // it is gone.
        UNCLAIM.put(player.m_20148_(), new PendingUnclaim(shop.id, System.currentTimeMillis() + 30_000L));
        player.m_213846_(Component.m_237113_("Unclaim " + shop.name + " and get "
                + Money.format(shop.paid) + " back? The land and EVERYTHING on it becomes "
                + "unclaimed: anyone can claim it and take it all. ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(button("[Confirm]", "/unclaim confirm", "This can't be undone"))
                .m_7220_(Component.m_237113_(" (expires in 30s)").m_130940_(ChatFormatting.GRAY)));
        return 1;
    }

    public static int unclaimConfirm(ServerPlayer player) {
        PendingUnclaim p = UNCLAIM.remove(player.m_20148_());
        if (p == null || System.currentTimeMillis() > p.expires()) {
            fail(player, "Nothing to confirm. Run /unclaim inside your shop first.");
            return 0;
        }
        ShopClaims claims = ShopClaims.get(player.f_8924_);
        ShopClaims.Shop shop = claims.byId(p.shop());
        if (shop == null || !shop.owner.equals(player.m_20148_())) {
            fail(player, "That shop is gone.");
            return 0;
        }
        long refund = unclaimShop(player.f_8924_, shop);
        ok(player, shop.name + " is unclaimed. Refunded " + Money.format(refund) + ".");
        return 1;
    }

    /** Unclaims a shop: removes its chests and refunds the owner.
     *  Returns the refund paid to the owner. */
    public static long unclaimShop(MinecraftServer server, ShopClaims.Shop shop) {
        // The claim is dropped first and its refund recorded. The shop's chests are gathered into
        // a separate list before removal, so chests.all() is not changed while it is being
        // iterated.
        long refund = ShopClaims.get(server).unclaim(shop);
        ShopChests chests = ShopChests.get(server);
        ServerLevel level = shopLevel(server);
        List<ShopChests.Entry> mine = new ArrayList<>();
        for (ShopChests.Entry e : chests.all()) if (e.shop.equals(shop.id)) mine.add(e);
        for (ShopChests.Entry e : mine) {
            // Signs are removed only when the shop world is loaded, but the chest records are
            // removed either way.
            if (level != null) ShopChestLogic.removeSign(level, e);
            chests.remove(e.pos);
        }
        // A zero refund adds nothing to the balance.
        if (refund > 0) EcoBalances.add(server, shop.owner, refund);
        return refund;
    }

    /** Unclaims everything a player owns — shops and their chests, plus any
     *  unspent shop credits. Returns the total refunded. */
    public static long unclaimAll(MinecraftServer server, UUID owner) {
        ShopClaims claims = ShopClaims.get(server);
        long total = 0;
        // Adds up each shop's refund, then refunds any unspent credits, so the total covers both.
        for (ShopClaims.Shop s : claims.ownedBy(owner)) total += unclaimShop(server, s);
        long credits = claims.clearCredits(owner);
        if (credits > 0) EcoBalances.add(server, owner, credits);
        return total + credits;
    }

    // ── paid /pWarp ─────────────────────────────────────

    private record PendingWarp(UUID shop, long fee, long expires) {}
    /**
     * Holds one pending paid warp per player, with the fee as it was quoted.
     */
    private static final Map<UUID, PendingWarp> WARP = new HashMap<>();

    public static int warp(ServerPlayer player, ShopClaims.Shop shop) {
        boolean own = shop.owner.equals(player.m_20148_());
        // Owners and free shops warp at once with a fee of 0. Everyone else gets a quote, and no
        // money moves until they confirm.
        if (!own && shop.fee > 0) {
            WARP.put(player.m_20148_(), new PendingWarp(shop.id, shop.fee, System.currentTimeMillis() + 30_000L));
            player.m_213846_(Component.m_237113_("Warping to " + shop.name
                    + " costs " + Money.format(shop.fee) + ". ")
                    .m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(button("[Pay & Warp]", "/pWarp confirm", "Goes to " + shop.ownerName))
                    .m_7220_(Component.m_237113_(" (expires in 30s)").m_130940_(ChatFormatting.GRAY)));
            return 1;
        }
        return doWarp(player, shop, 0) ? 1 : 0;
    }

    public static int warpConfirm(ServerPlayer player) {
        PendingWarp p = WARP.remove(player.m_20148_());
        if (p == null || System.currentTimeMillis() > p.expires()) {
            fail(player, "Nothing to confirm.");
            return 0;
        }
        ShopClaims.Shop shop = ShopClaims.get(player.f_8924_).byId(p.shop());
        if (shop == null) {
            fail(player, "That shop no longer exists.");
            return 0;
        }
        // If the owner changed the fee, the visitor is quoted again instead of being charged. If
        // the new fee is 0, warp teleports at once.
        if (shop.fee != p.fee()) return warp(player, shop); // fee changed; re-prompt
        return doWarp(player, shop, shop.fee) ? 1 : 0;
    }

    static boolean doWarp(ServerPlayer player, ShopClaims.Shop shop, long fee) {
        ServerLevel level = shopLevel(player.f_8924_);
        if (level == null) {
            fail(player, "The shop world isn't loaded.");
            return false;
        }
        boolean own = shop.owner.equals(player.m_20148_());
        // The fee leaves the visitor and goes straight to the owner, and only after the balance
        // check passes, so a short balance moves nothing.
        if (fee > 0) {
            if (EcoBalances.get(player.f_8924_, player.m_20148_()) < fee) {
                fail(player, "You need " + Money.format(fee) + " to warp there.");
                return false;
            }
            EcoBalances.add(player.f_8924_, player.m_20148_(), -fee);
            EcoBalances.add(player.f_8924_, shop.owner, fee);
        }
        // Only visits by people other than the owner are counted.
        if (!own) {
            shop.visits++;
            ShopClaims.get(player.f_8924_).changed();
        }
        BlockPos w = shop.warpPos;
        // Loads the warp point's chunk first. The player arrives facing the shop's stored yaw,
        // with pitch 0.
        level.m_6325_(w.m_123341_() >> 4, w.m_123343_() >> 4);
        player.m_8999_(level, w.m_123341_() + 0.5, w.m_123342_(), w.m_123343_() + 0.5, shop.warpYaw, 0f);
        ok(player, "Welcome to " + shop.name + "!");
        return true;
    }

    // ── /spawn ──────────────────────────────────────────

    public static int toSpawn(ServerPlayer player) {
        // Tries the player's respawn point in its own dimension first, and uses it only when a
        // standing spot is found there.
        MinecraftServer server = player.f_8924_;
        BlockPos rp = player.m_8961_();
        ServerLevel rl = server.m_129880_(player.m_8963_());
        if (rp != null && rl != null) {
            Optional<Vec3> spot = Player.m_36130_(rl, rp, player.m_8962_(), player.m_8964_(), true);
            if (spot.isPresent()) {
                Vec3 v = spot.get();
                player.m_8999_(rl, v.f_82479_, v.f_82480_, v.f_82481_, player.m_8962_(), 0f);
                return 1;
            }
        }
        // Otherwise the player goes to the overworld shared spawn. y is read from the heightmap so
        // they land on the surface, and this path always returns 1.
        ServerLevel over = server.m_129880_(Level.f_46428_);
        BlockPos s = over.m_220360_();
        int y = over.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, s.m_123341_(), s.m_123343_());
        player.m_8999_(over, s.m_123341_() + 0.5, y, s.m_123343_() + 0.5, over.m_220361_(), 0f);
        return 1;
    }
}
