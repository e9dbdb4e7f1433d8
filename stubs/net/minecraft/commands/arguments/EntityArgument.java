// Stand-in for Minecraft's EntityArgument: reads a player name, UUID or @s/@p/@r/@a selector (the entity forms also @e, with [type=<id>] and limit=<n> options) and resolves it among the server's online players or the levels' entities; no other selector options.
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
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.phys.Vec3;

public class EntityArgument implements ArgumentType<EntityArgument.Target> {
    static final SimpleCommandExceptionType NO_PLAYERS_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_PLAYER = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_SELECTOR =
            new DynamicCommandExceptionType(kind -> new LiteralMessage("Unknown selector type '" + kind + "'"));

    /** A parsed target: a selector kind ('s', 'p', 'r', 'a', 'e') or a player name / UUID; for 'e' the name is the type option's id, if any. */
    public record Target(char selector, String name, int limit) {
        Target(char selector, String name) { this(selector, name, Integer.MAX_VALUE); }
        /** The entities this target names: @e every living-level entity (of the type given), @s the source's entity, a UUID any entity, else its players. */
        List<Entity> entities(CommandSourceStack source) {
            List<Entity> out = new ArrayList<>();
            if (selector == 'e') {
                for (ServerLevel level : source.m_81377_().m_129785_()) for (Entity e : level.getAllEntities())
                    if (!e.m_213877_() && (name == null || new ResourceLocation(name).equals(ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_())))) out.add(e);
                return out.size() > limit ? out.subList(0, limit) : out;
            }
            if (selector == 's') { if (source.m_81373_() != null) out.add(source.m_81373_()); return out; }
            out.addAll(players(source));
            if (out.isEmpty() && selector == ' ') {
                for (ServerLevel level : source.m_81377_().m_129785_()) for (Entity e : level.getAllEntities())
                    if (e.m_20148_().toString().equals(name)) out.add(e);
            }
            return out;
        }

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

    static final SimpleCommandExceptionType NO_ENTITIES_FOUND = new SimpleCommandExceptionType(new LiteralMessage("No entity was found"));
    private static final SimpleCommandExceptionType ERROR_NOT_SINGLE_ENTITY = new SimpleCommandExceptionType(
            new LiteralMessage("Only one entity is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType ERROR_ONLY_PLAYERS = new SimpleCommandExceptionType(
            new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    private final boolean single, playersOnly;

    public EntityArgument() { this(true, true); }
    private EntityArgument(boolean single, boolean playersOnly) { this.single = single; this.playersOnly = playersOnly; }

    public static EntityArgument m_91466_() { return new EntityArgument(); }
    public static EntityArgument m_91449_() { return new EntityArgument(true, false); }
    public static EntityArgument m_91460_() { return new EntityArgument(false, false); }
    public static EntityArgument m_91470_() { return new EntityArgument(false, true); }

    public static Entity m_91452_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Target.class).entities(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        if (found.size() > 1) throw ERROR_NOT_SINGLE_ENTITY.create();
        return found.get(0);
    }
    public static List<Entity> m_91461_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<Entity> found = context.getArgument(name, Target.class).entities(context.getSource());
        if (found.isEmpty()) throw NO_ENTITIES_FOUND.create();
        return found;
    }
    public static List<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, Target.class).players(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        return players;
    }

    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, Target.class).players(context.getSource());
        if (players.isEmpty()) throw NO_PLAYERS_FOUND.create();
        // Takes the first player even when several match; Minecraft's single-player lookup fails
        // unless exactly one does.
        return players.get(0);
    }

    /** Reads "@x" or a name/UUID up to the next space. */
    static Target read(StringReader reader, boolean single) throws CommandSyntaxException { return read(reader, single, true); }
    static Target read(StringReader reader, boolean single, boolean playersOnly) throws CommandSyntaxException {
        int start = reader.getCursor();
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            // @e is refused outright in player-only arguments; Minecraft accepts it there when its
            // type option limits it to players.
            if ((playersOnly ? "sapr" : "saepr").indexOf(kind) < 0) {
                reader.setCursor(start);
                throw kind == 'e' ? ERROR_ONLY_PLAYERS.createWithContext(reader) : ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@" + kind);
            }
            String type = null;
            int limit = Integer.MAX_VALUE;
            if (kind == 'e' && reader.canRead() && reader.peek() == '[') {
                reader.skip();
                // A limit below 1 is accepted here and then yields no entities, where Minecraft
                // rejects it; an unknown option is reported as an unknown selector type rather
                // than as an unknown option.
                do {
                    String option = reader.readUnquotedString();
                    reader.expect('=');
                    if (option.equals("type")) type = ResourceLocationArgument.read(reader).toString();
                    else if (option.equals("limit")) limit = reader.readInt();
                    else { reader.setCursor(start); throw ERROR_UNKNOWN_SELECTOR.createWithContext(reader, "@e[" + option + "]"); }
                } while (reader.canRead() && reader.peek() == ',' && reader.read() == ',');
                reader.expect(']');
            }
            // Only @e takes options here, so @a always fails a single-target argument, whereas
            // Minecraft accepts @a[limit=1].
            if (single && (kind == 'a' || kind == 'e') && limit != 1) {
                reader.setCursor(start);
                throw (playersOnly ? ERROR_NOT_SINGLE_PLAYER : ERROR_NOT_SINGLE_ENTITY).createWithContext(reader);
            }
            return new Target(kind, type, limit);
        }
        while (reader.canRead() && reader.peek() != ' ') reader.skip();
        String name = reader.getString().substring(start, reader.getCursor());
        // An empty name gives the no-player error; Minecraft reports an invalid name or UUID,
        // reads the name as a possibly quoted string rather than up to a space, and refuses names
        // over 16 characters.
        if (name.isEmpty()) throw NO_PLAYERS_FOUND.createWithContext(reader);
        return new Target(' ', name);
    }

    @Override
    public Target parse(StringReader reader) throws CommandSyntaxException { return read(reader, single, playersOnly); }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        return suggestPlayers(context, builder);
    }

    static <S> CompletableFuture<Suggestions> suggestPlayers(CommandContext<S> context, SuggestionsBuilder builder) {
        // @a and @e are never offered; Minecraft suggests @a too, and @e for entity arguments.
        List<String> names = new ArrayList<>(List.of("@p", "@r", "@s"));
        if (context.getSource() instanceof CommandSourceStack source) {
            for (ServerPlayer p : source.m_81377_().m_6846_().m_11314_()) names.add(p.m_36316_().getName());
        }
        return SharedSuggestionProvider.m_82970_(names, builder);
    }
}
