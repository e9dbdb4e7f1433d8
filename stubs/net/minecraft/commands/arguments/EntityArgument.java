// Stand-in for Minecraft's EntityArgument (single player form): reads a player name, UUID or @s/@p/@r selector and resolves it among the server's online players; no selector options.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ThreadLocalRandom;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<EntityArgument.Target> {
    static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR =
            new DynamicCommandExceptionType(kind -> new LiteralMessage("Unknown selector type '" + kind + "'"));

    /** A parsed target: a selector kind ('s', 'p', 'r', 'a') or a player name / UUID. */
    public record Target(char selector, String name) {
        /** The online players this target names, in the server's player list order. */
        List<ServerPlayer> players(CommandSourceStack source) {
            List<ServerPlayer> online = source.m_81377_().m_6846_().m_11314_();
            List<ServerPlayer> out = new ArrayList<>();
            switch (selector) {
                case 's' -> { if (source.m_230896_() != null) out.add(source.m_230896_()); }
                case 'a' -> out.addAll(online);
                case 'r' -> { if (!online.isEmpty()) out.add(online.get(ThreadLocalRandom.current().nextInt(online.size()))); }
                case 'p' -> {
                    Vec3 at = source.m_81371_();
                    ServerPlayer nearest = null;
                    for (ServerPlayer p : online) {
                        if (p.m_9236_() != source.m_81372_()) continue;
                        if (nearest == null || p.m_20238_(at) < nearest.m_20238_(at)) nearest = p;
                    }
                    if (nearest != null) out.add(nearest);
                }
                default -> {
                    for (ServerPlayer p : online) {
                        if (p.m_36316_().getName().equalsIgnoreCase(name) || p.m_20148_().toString().equals(name)) out.add(p);
                    }
                }
            }
            return out;
        }
    }

    public static EntityArgument m_91466_() { return new EntityArgument(); }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, Target.class).players(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return players.get(0);
    }

    /** Reads "@x" or a name/UUID up to the next space. */
    static Target read(StringReader reader, boolean single) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            if ("sapr".indexOf(kind) < 0) {
                reader.setCursor(start);
                throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
            }
            if (single && kind == 'a') {
                reader.setCursor(start);
                throw ERROR_NOT_SINGLE_PLAYER.createWithContext(reader);
            }
            return new Target(kind, null);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        if (name.isEmpty()) throw NO_PLAYERS_FOUND.createWithContext(reader);
        return new Target(' ', name);
    }

    @Override
    public Target parse(StringReader reader) throws CommandSyntaxException { return read(reader, true); }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return suggestPlayers(context, builder);
    }

    static <S> CompletableFuture<Suggestions> suggestPlayers(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>(List.of("@p", "@r", "@s"));
        if (context.getSource() instanceof CommandSourceStack source) {
            for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) names.add(p.m_36316_().getName());
        }
        return SharedSuggestionProvider.m_82970_(names, builder);
    }
}
