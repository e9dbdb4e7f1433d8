/*
 * Holds the bounty logic other code shares: the text built from a BountyData.Bounty, who may
 * accept it, and how it ends. describe and rewardText produce the pieces every chat message
 * reuses, and canClaim guards both counts and toggleAccepted. complete and cancel each look the
 * bounty up in BountyData before removing it, so only the first of two competing calls acts. Both
 * pay out through pay, to the hunter or back to the poster.
 */
package com.allenia.goldswands.bounty;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.economy.EcoBalances;
import com.allenia.goldswands.economy.Money;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.Nullable;

/** Shared bounty text, completion, cancellation and payout. */
public final class Bounties {

    private Bounties() {
    }

    // --- display ---------------------------------------------------------------------------------

    /** A short task description, e.g. "Kill Steve" or "Bring 20x Bread". */
    public static Component describe(BountyData.Bounty b) {
        // FIND_LOCATION branches again on kind, and anything other than structure, biome or base
        // is shown as coordinates; e.g. pos 100, 64, -20 in minecraft:the_nether gives "Go to 100,
        // 64, -20 (The nether)".
        return switch (b.type) {
            case KILL_PLAYER -> Component.m_237113_("Kill " + b.targetName);
            case HIT_PLAYER -> Component.m_237113_("Hit " + b.targetName);
            case FIND_PLAYER -> Component.m_237113_("Find " + b.targetName);
            case KILL_MOBS -> Component.m_237113_("Kill " + b.count + " " + mobName(b.objectId));
            case DELIVER_ITEM -> Component.m_237113_("Bring " + b.count + "x " + itemName(b.objectId));
            case FIND_LOCATION -> switch (b.kind) {
                case "structure" -> Component.m_237113_("Find a " + niceId(b.objectId));
                case "biome" -> Component.m_237113_("Find a " + niceId(b.objectId) + " biome");
                case "base" -> Component.m_237113_("Find " + b.targetName + "'s base");
                default -> Component.m_237113_("Go to " + b.pos.m_123341_() + ", " + b.pos.m_123342_() + ", "
                        + b.pos.m_123343_() + " (" + dimensionName(b.dimension) + ")");
            };
        };
    }

    /** The reward as a snippet for "reward: ...": the item, or money, whichever the bounty pays. */
    public static Component rewardText(BountyData.Bounty b) {
        // An empty reward item means money, so rewardCents goes through Money.format. Otherwise
        // count and name are shown, e.g. "3x Diamond", and cents are left out of the text even
        // though pay would also hand them over.
        return b.rewardItem.m_41619_()
                ? Component.m_237113_(Money.format(b.rewardCents))
                : Component.m_237113_(b.rewardItem.m_41613_() + "x ").m_7220_(b.rewardItem.m_41786_());
    }

    /** The mob's display name, or the id itself if no such mob is registered. */
    public static String mobName(String id) {
        EntityType<?> type = ForgeRegistries.ENTITY_TYPES.getValue(ResourceLocation.m_135820_(id));
        return type == null ? id : type.m_20676_().getString();
    }

    /** The item's display name, or the id itself if no such item is registered. */
    public static String itemName(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.m_135820_(id));
        // The name comes from a one-item stack made just for this lookup.
        return item == null ? id : new ItemStack(item).m_41786_().getString();
    }

    /** "minecraft:the_nether" -> "The nether" (for readable FIND_LOCATION coords and reports). */
    private static String dimensionName(String dimension) {
        ResourceLocation key = ResourceLocation.m_135820_(dimension);
        // When the string doesn't parse to a key it is shown as given.
        if (key == null) {
            return dimension;
        }
        // Keeps the path only and capitalises just its first letter: "minecraft:the_nether" ->
        // "the nether" -> "The nether".
        String path = key.m_135815_().replace('_', ' ');
        return Character.toUpperCase(path.charAt(0)) + path.substring(1);
    }

    /** "minecraft:ancient_city" -> "Ancient City"; accepts bare ids too. */
    public static String niceId(String id) {
        ResourceLocation key = ResourceLocation.m_135820_(id);
        String path = key == null ? id : key.m_135815_();
        StringBuilder out = new StringBuilder();
        // Splits on underscores and slashes, skips empty pieces from doubled or edge separators,
        // and capitalises each word: "village/plains" -> "Village Plains".
        for (String word : path.split("[_/]")) {
            if (word.isEmpty()) {
                continue;
            }
            if (out.length() > 0) {
                out.append(' ');
            }
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    // --- completion, cancellation, payout --------------------------------------------------------

    /** This player found the bounty's target: tell the poster and send them a note by mail. */
    public static void reportFind(MinecraftServer server, BountyData.Bounty b, ServerPlayer finder) {
        // Without a poster there is no one to tell or mail, so nothing happens.
        if (b.poster == null) {
            return;
        }
        String where = finder.m_146903_() + ", " + finder.m_146904_() + ", " + finder.m_146907_() + " ("
                + dimensionName(finder.m_9236_().m_46472_().m_135782_().toString()) + ")";
        // describe's leading "Find " is dropped, e.g. "Find a Ancient City" becomes "a Ancient
        // City found by ", then the finder's name, then " at 12, 70, -5 (Overworld)"; coordinate
        // bounties start with "Go to" and keep their text.
        String msg = describe(b).getString().replaceFirst("^Find ", "") + " found by "
                + finder.m_36316_().getName() + " at " + where;
        // Chat goes only to an online poster, but the mailed note is sent either way, so an
        // offline poster still receives the report.
        ServerPlayer poster = server.m_6846_().m_11259_(b.poster);
        if (poster != null) {
            poster.m_213846_(Component.m_237113_(msg).m_130940_(ChatFormatting.AQUA));
        }
        // The note is an Items.f_42516_ stack renamed to the same aqua message.
        ItemStack note = new ItemStack(Items.f_42516_);
        note.m_41714_(Component.m_237113_(msg).m_130940_(ChatFormatting.AQUA));
        BountyData.get(server).mail(b.poster, note);
    }

    /** Whether this player may claim this bounty. */
    public static boolean canClaim(BountyData.Bounty b, ServerPlayer sp) {
        if (sp instanceof FakePlayer) { // automation pipelines don't claim bounties
            return false;
        }
        if (b.poster != null && b.poster.equals(sp.m_20148_())) {
            return false; // can't claim your own bounty
        }
        return !(b.target != null && b.target.equals(sp.m_20148_())); // or one on yourself
    }

    /** Whether this player has accepted this bounty and may still claim it. */
    public static boolean counts(BountyData.Bounty b, ServerPlayer sp) {
        // Being in accepted isn't enough: canClaim is rechecked, so a poster or target listed
        // there never counts.
        return b.accepted.contains(sp.m_20148_()) && canClaim(b, sp);
    }

    /** Toggles this player's claim on a bounty. Only claimed bounties count progress or pay out. */
    public static void toggleAccepted(MinecraftServer server, BountyData.Bounty b, ServerPlayer sp) {
        BountyData data = BountyData.get(server);
        // A bounty that byId no longer returns (completed or cancelled) is left alone, so an old
        // reference changes nothing.
        if (data.byId(b.id) == null) {
            return;
        }
        if (!canClaim(b, sp)) {
            // own separates the poster from everyone else canClaim turns away, and all of those
            // others get the second message.
            boolean own = b.poster != null && b.poster.equals(sp.m_20148_());
            sp.m_213846_(Component.m_237113_(
                    own ? "That's your own bounty." : "You can't accept a bounty on yourself.")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // remove's result drives the toggle: true means the player held the claim and has now
        // dropped it, false means they are added.
        if (b.accepted.remove(sp.m_20148_())) {
            sp.m_213846_(Component.m_237113_("Bounty dropped: ").m_130940_(ChatFormatting.YELLOW)
                    .m_7220_(describe(b).m_6881_().m_130940_(ChatFormatting.WHITE)));
        } else {
            b.accepted.add(sp.m_20148_());
            b.progress.remove(sp.m_20148_()); // re-claiming starts the tally over
            sp.m_213846_(Component.m_237113_("Bounty accepted: ").m_130940_(ChatFormatting.GREEN)
                    .m_7220_(describe(b).m_6881_().m_130940_(ChatFormatting.WHITE)));
        }
        // accepted and progress were changed directly on the bounty, so the saved data is marked
        // dirty by hand.
        data.m_77762_();
    }

    /** Marks the bounty complete: removes it, pays the hunter, notifies the poster. */
    public static void complete(MinecraftServer server, BountyData.Bounty bounty, ServerPlayer hunter) {
        BountyData data = BountyData.get(server);
        if (data.byId(bounty.id) == null) {
            return; // raced with a cancellation or another completion
        }
        // Removing before paying means a repeated call for the same bounty stops at the byId check
        // and cannot pay twice.
        data.remove(bounty);
        // Only location bounties send the poster a found report with the hunter's coordinates,
        // before the reward and chat messages.
        if (bounty.type == BountyData.Type.FIND_LOCATION) {
            reportFind(server, bounty, hunter);
        }
        pay(server, hunter, bounty);
        ModAdvancements.award(hunter, "bounty_hunter", "done");

        hunter.m_213846_(Component.m_237113_("Bounty complete: ").m_130940_(ChatFormatting.GOLD)
                .m_7220_(describe(bounty).m_6881_().m_130940_(ChatFormatting.WHITE))
                .m_7220_(Component.m_237113_(" - reward: ").m_130940_(ChatFormatting.GOLD))
                .m_7220_(rewardText(bounty).m_6881_().m_130940_(ChatFormatting.GREEN)));
        if (bounty.poster != null) {
            ServerPlayer poster = server.m_6846_().m_11259_(bounty.poster);
            if (poster != null) {
                poster.m_213846_(Component.m_237113_(hunter.m_36316_().getName()
                        + " completed your bounty: ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(describe(bounty).m_6881_().m_130940_(ChatFormatting.WHITE)));
            }
        }
        // Plays SoundEvents.f_12275_ at the hunter's block position in the players category, at
        // volume 0.8 and pitch 1.3.
        hunter.m_9236_()
                .m_5594_(null, hunter.m_20183_(), SoundEvents.f_12275_, SoundSource.PLAYERS, 0.8F, 1.3F);
    }

    /** Removes the bounty (poster only) and returns the reward. */
    public static boolean cancel(MinecraftServer server, BountyData.Bounty bounty, ServerPlayer poster) {
        // Only the poster may cancel; a bounty with no poster can never be cancelled here, and
        // false is returned.
        if (bounty.poster == null || !bounty.poster.equals(poster.m_20148_())) {
            return false;
        }
        BountyData data = BountyData.get(server);
        if (data.byId(bounty.id) == null) {
            return false; // already completed or cancelled elsewhere
        }
        // Removal comes before the refund, as in complete, so the reward returns once; pay gives
        // back money and item alike.
        data.remove(bounty);
        pay(server, poster, bounty);
        poster.m_213846_(Component.m_237113_("Bounty cancelled, reward returned: ")
                .m_130940_(ChatFormatting.YELLOW)
                .m_7220_(rewardText(bounty).m_6881_().m_130940_(ChatFormatting.WHITE)));
        return true;
    }

    private static void pay(MinecraftServer server, ServerPlayer to, BountyData.Bounty b) {
        // Money is added only for a positive amount, so zero or negative cents add nothing, and an
        // empty item gives nothing.
        if (b.rewardCents > 0) {
            EcoBalances.add(server, to.m_20148_(), b.rewardCents);
        }
        if (!b.rewardItem.m_41619_()) {
            to.m_150109_().m_150079_(b.rewardItem.m_41777_());
        }
    }

    /** Resolves a registry item id, or null if it isn't registered. */
    @Nullable
    public static Item item(String id) {
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        // An unparseable id and an unregistered one both give null; containsKey runs before
        // getValue, so only registered ids resolve.
        if (rl == null || !ForgeRegistries.ITEMS.containsKey(rl)) {
            return null;
        }
        return ForgeRegistries.ITEMS.getValue(rl);
    }
}
