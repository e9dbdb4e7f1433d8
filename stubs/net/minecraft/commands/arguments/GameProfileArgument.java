// Stand-in for Minecraft's GameProfileArgument: reads a player name or @s/@p/@r/@a and resolves it to profiles of online players, or of a known offline player by name from the server's profile cache.
package net.minecraft.commands.arguments;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;

public class GameProfileArgument implements ArgumentType<EntityArgument.Target> {
    private static final SimpleCommandExceptionType ERROR_UNKNOWN_PLAYER = new SimpleCommandExceptionType(new LiteralMessage("That player does not exist"));

    public static GameProfileArgument m_94584_() { return new GameProfileArgument(); }
    public static GameProfileArgument gameProfile() { return m_94584_(); }

    public static Collection<GameProfile> m_94590_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        EntityArgument.Target target = context.getArgument(name, EntityArgument.Target.class);
        List<GameProfile> profiles = new ArrayList<>();
        for (ServerPlayer p : target.players(context.getSource())) profiles.add(p.m_36316_());
        // Online players are checked first, and the profile cache is used only when none matched.
        // Minecraft resolves a plain name through the profile cache alone, so there an offline
        // name known to the cache works without any online player.
        if (profiles.isEmpty() && target.selector() == ' ' && context.getSource().m_81377_().m_129927_() != null) {
            context.getSource().m_81377_().m_129927_().m_10996_(target.name()).ifPresent(profiles::add);
        }
        if (profiles.isEmpty()) throw target.selector() == ' ' ? ERROR_UNKNOWN_PLAYER.create() : EntityArgument.NO_PLAYERS_FOUND.create();
        return profiles;
    }

    public static Collection<GameProfile> getGameProfiles(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return m_94590_(context, name);
    }

    @Override
    public EntityArgument.Target parse(StringReader reader) throws CommandSyntaxException { return EntityArgument.read(reader, false); }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return EntityArgument.suggestPlayers(context, builder);
    }
}
