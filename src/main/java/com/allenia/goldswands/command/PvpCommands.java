/*
 * Handles alliance and 1v1 requests between online players through a request, accept or deny
 * exchange kept in PvpSocial per Kind, keyed by requester then target. A request whose reverse
 * already exists is turned straight into an accept, and accepting or denying consumes the stored
 * request. Alliances are written to AllianceSavedData and can be ended for offline allies by
 * profile; duels are started and checked through PvpSocial, and forfeits go to PvpRulesEvents.
 * Handlers return 1 on success and 0 after a red message from fail.
 */
package com.allenia.goldswands.command;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.allenia.goldswands.pvp.AllianceSavedData;
import com.allenia.goldswands.pvp.PvpRulesEvents;
import com.allenia.goldswands.pvp.PvpSocial;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;

/** {@code /alliance} and {@code /1v1}. */
public final class PvpCommands {

	/**
	 * Only static members are used, so the class is never instantiated.
	 */
	private PvpCommands() {}

	public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
		// Permission level 0 lets anyone run these, but every handler resolves the source to a
		// player first.
		dispatcher.register(Commands.m_82127_("alliance")
				.requires(src -> src.m_6761_(0))
				.then(Commands.m_82127_("accept")
						.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx ->
								allianceAccept(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player")))))
				.then(Commands.m_82127_("deny")
						.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx ->
								deny(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player"), PvpSocial.Kind.ALLIANCE))))
				.then(Commands.m_82127_("remove")
						.then(Commands.m_82129_("player", GameProfileArgument.m_94584_()).executes(PvpCommands::allianceRemove)))
				.then(Commands.m_82127_("list").executes(ctx -> allianceList(ctx.getSource().m_81375_())))
				.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx ->
						allianceRequest(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player")))));

		dispatcher.register(Commands.m_82127_("1v1")
				.requires(src -> src.m_6761_(0))
				.then(Commands.m_82127_("accept")
						.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx ->
								duelAccept(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player")))))
				.then(Commands.m_82127_("deny")
						.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx ->
								deny(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player"), PvpSocial.Kind.DUEL))))
				.then(Commands.m_82127_("forfeit").executes(ctx -> duelForfeit(ctx.getSource().m_81375_())))
				.then(Commands.m_82129_("player", EntityArgument.m_91466_()).executes(ctx ->
						duelRequest(ctx.getSource().m_81375_(), EntityArgument.m_91474_(ctx, "player")))));
	}

	/**
	 * Returning 0 lets handlers write "return fail(...)" as their failure result.
	 */
	private static int fail(ServerPlayer player, String message) {
		player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.RED));
		return 0;
	}

	/**
	 * Reference equality works because both arguments are resolved server player objects; Forge
	 * fake players are rejected as non-players.
	 */
	private static boolean badTarget(ServerPlayer self, ServerPlayer target) {
		if (target == self) { fail(self, "You can't do that with yourself."); return true; }
		if (target instanceof FakePlayer) { fail(self, "That isn't a real player."); return true; }
		return false;
	}

	// --- /alliance -----------------------------------------------------------

	private static int allianceRequest(ServerPlayer self, ServerPlayer target) {
		if (badTarget(self, target)) return 0;
		MinecraftServer server = self.f_8924_;
		AllianceSavedData data = AllianceSavedData.get(server);
		// An existing alliance is checked before any request is stored, so allies can't queue a
		// redundant request.
		if (data.areAllied(self.m_20148_(), target.m_20148_())) {
			return fail(self, "You're already allied with " + PvpSocial.name(target) + ".");
		}
		// Arguments are (kind, from, to): if B already asked A and A now runs "/alliance B", A
		// accepts instead of creating a second request.
		if (PvpSocial.hasRequest(server, PvpSocial.Kind.ALLIANCE, target.m_20148_(), self.m_20148_())) {
			// They already asked us: this IS our accept.
			return allianceAccept(self, target);
		}
		// The 60 seconds in the messages is not computed here; expiry of the stored request is up
		// to PvpSocial.
		PvpSocial.request(server, PvpSocial.Kind.ALLIANCE, self.m_20148_(), target.m_20148_());
		self.m_213846_(Component.m_237113_("Alliance request sent to " + PvpSocial.name(target)
				+ ". It expires in 60 seconds.").m_130940_(ChatFormatting.GREEN));
		target.m_213846_(Component.m_237113_(PvpSocial.name(self) + " wants to form an alliance. "
				+ "Allies can't hurt each other. ").m_130940_(ChatFormatting.GREEN)
				.m_7220_(PvpSocial.buttons("/alliance accept " + PvpSocial.name(self),
						"/alliance deny " + PvpSocial.name(self))));
		return 1;
	}

	private static int allianceAccept(ServerPlayer self, ServerPlayer requester) {
		if (badTarget(self, requester)) return 0;
		MinecraftServer server = self.f_8924_;
		// takeRequest removes the request and reports whether it existed, so each request can be
		// accepted only once.
		if (!PvpSocial.takeRequest(server, PvpSocial.Kind.ALLIANCE, requester.m_20148_(), self.m_20148_())) {
			return fail(self, PvpSocial.name(requester) + " hasn't sent you an alliance request (or it expired).");
		}
		PvpSocial.takeRequest(server, PvpSocial.Kind.ALLIANCE, self.m_20148_(), requester.m_20148_()); // drop ours to them too
		// Stored on the server-wide saved data.
		AllianceSavedData.get(server).add(self.m_20148_(), requester.m_20148_());
		self.m_213846_(Component.m_237113_("You are now allied with " + PvpSocial.name(requester) + ".")
				.m_130940_(ChatFormatting.GREEN));
		requester.m_213846_(Component.m_237113_("You are now allied with " + PvpSocial.name(self) + ".")
				.m_130940_(ChatFormatting.GREEN));
		return 1;
	}

	/** Takes a game-profile argument, so the ally doesn't have to be online. */
	private static int allianceRemove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
		ServerPlayer self = ctx.getSource().m_81375_();
		Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
		// A profile argument can match several or no players; anything but exactly one is refused
		// before touching alliance data.
		if (profiles.size() != 1) return fail(self, "Pick exactly one player.");
		GameProfile other = profiles.iterator().next();

		// remove reports false when the pair was not allied, which gives the failure message.
		if (!AllianceSavedData.get(self.f_8924_).remove(self.m_20148_(), other.getId())) {
			return fail(self, "You aren't allied with " + other.getName() + ".");
		}
		self.m_213846_(Component.m_237113_("Your alliance with " + other.getName() + " has ended.")
				.m_130940_(ChatFormatting.YELLOW));
		// The former ally is told only if they are online right now; the lookup is by UUID from
		// the profile.
		ServerPlayer online = self.f_8924_.m_6846_().m_11259_(other.getId());
		if (online != null) {
			online.m_213846_(Component.m_237113_(PvpSocial.name(self) + " ended your alliance.")
					.m_130940_(ChatFormatting.YELLOW));
		}
		return 1;
	}

	private static int allianceList(ServerPlayer self) {
		MinecraftServer server = self.f_8924_;
		List<String> names = new ArrayList<>();
		// Names come from the server's profile cache by UUID; an uncached or absent lookup falls
		// back to the UUID text below.
		for (UUID id : AllianceSavedData.get(server).alliesOf(self.m_20148_())) {
			// The profile cache may be absent; fall back to the UUID.
			String name = server.m_129927_() == null ? null
					: server.m_129927_().m_11002_(id).map(GameProfile::getName).orElse(null);
			names.add(name != null ? name : id.toString());
		}
		// Case-insensitive sorting keeps "alice" and "Bob" in alphabetical order.
		names.sort(String.CASE_INSENSITIVE_ORDER);
		self.m_213846_(names.isEmpty()
				? Component.m_237113_("You have no allies.").m_130940_(ChatFormatting.YELLOW)
				: Component.m_237113_("Allies (" + names.size() + "): " + String.join(", ", names))
						.m_130940_(ChatFormatting.GREEN));
		// The command result is the ally count, so a player with no allies gets 0 even though a
		// message is shown.
		return names.size();
	}

	// --- /1v1 ----------------------------------------------------------------

	private static int duelRequest(ServerPlayer self, ServerPlayer target) {
		if (badTarget(self, target)) return 0;
		MinecraftServer server = self.f_8924_;
		// Both players must be out of any duel before a challenge is stored.
		if (PvpSocial.inDuel(self.m_20148_())) return fail(self, "You're already in a 1v1.");
		if (PvpSocial.inDuel(target.m_20148_())) return fail(self, PvpSocial.name(target) + " is already in a 1v1.");
		// As with alliances, a pending challenge from the target turns this into an accept.
		if (PvpSocial.hasRequest(server, PvpSocial.Kind.DUEL, target.m_20148_(), self.m_20148_())) {
			return duelAccept(self, target);
		}
		PvpSocial.request(server, PvpSocial.Kind.DUEL, self.m_20148_(), target.m_20148_());
		self.m_213846_(Component.m_237113_("1v1 challenge sent to " + PvpSocial.name(target)
				+ ". It expires in 60 seconds.").m_130940_(ChatFormatting.GOLD));
		target.m_213846_(Component.m_237113_(PvpSocial.name(self) + " challenges you to a friendly 1v1: "
				+ "nobody dies or loses anything. ").m_130940_(ChatFormatting.GOLD)
				.m_7220_(PvpSocial.buttons("/1v1 accept " + PvpSocial.name(self),
						"/1v1 deny " + PvpSocial.name(self))));
		return 1;
	}

	private static int duelAccept(ServerPlayer self, ServerPlayer challenger) {
		if (badTarget(self, challenger)) return 0;
		MinecraftServer server = self.f_8924_;
		// The request is consumed before the re-checks, so if either check fails the challenger
		// must send a new challenge.
		if (!PvpSocial.takeRequest(server, PvpSocial.Kind.DUEL, challenger.m_20148_(), self.m_20148_())) {
			return fail(self, PvpSocial.name(challenger) + " hasn't challenged you (or it expired).");
		}
		// Re-check: either could have entered a duel since the request went out.
		if (PvpSocial.inDuel(self.m_20148_())) return fail(self, "You're already in a 1v1.");
		if (PvpSocial.inDuel(challenger.m_20148_())) return fail(self, PvpSocial.name(challenger) + " is already in a 1v1.");

		// Only after both re-checks pass is the duel registered for both UUIDs.
		PvpSocial.startDuel(self.m_20148_(), challenger.m_20148_());
		// One message object is built and sent to both duellists.
		Component msg = Component.m_237113_("1v1 started: " + PvpSocial.name(challenger) + " vs "
				+ PvpSocial.name(self) + "! The first to drop to 0 health loses. Nobody dies or drops "
				+ "anything. /1v1 forfeit to give up.").m_130940_(ChatFormatting.GOLD);
		self.m_213846_(msg);
		challenger.m_213846_(msg);
		return 1;
	}

	private static int duelForfeit(ServerPlayer self) {
		// Forfeiting outside a duel is refused here; otherwise PvpRulesEvents handles ending it,
		// given the suffix text with its leading space.
		if (!PvpSocial.inDuel(self.m_20148_())) return fail(self, "You aren't in a 1v1.");
		PvpRulesEvents.forfeit(self, " forfeited.");
		return 1;
	}

	// --- shared denial -------------------------------------------------------

	private static int deny(ServerPlayer self, ServerPlayer requester, PvpSocial.Kind kind) {
		// Denial consumes only a request of the given kind from that requester; no badTarget check
		// is made, so denying yourself simply finds no request.
		if (!PvpSocial.takeRequest(self.f_8924_, kind, requester.m_20148_(), self.m_20148_())) {
			return fail(self, "There's no request from " + PvpSocial.name(requester) + " to deny.");
		}
		// The kind picks the wording used in both notifications.
		String what = kind == PvpSocial.Kind.ALLIANCE ? "alliance request" : "1v1 challenge";
		self.m_213846_(Component.m_237113_("You denied " + PvpSocial.name(requester) + "'s " + what + ".")
				.m_130940_(ChatFormatting.YELLOW));
		requester.m_213846_(Component.m_237113_(PvpSocial.name(self) + " denied your " + what + ".")
				.m_130940_(ChatFormatting.YELLOW));
		return 1;
	}
}
