// Stand-in for Minecraft's GameModeArgument: reads a game mode by its name (survival, creative, adventure, spectator) and suggests the names.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.world.level.GameType;

public class GameModeArgument implements ArgumentType<GameType> {
    /**
     * The error text here is fixed English; Minecraft builds this message from a translation key,
     * so clients show it in their own language.
     */
    private static final DynamicCommandExceptionType ERROR_INVALID = new DynamicCommandExceptionType(name -> new LiteralMessage("Unknown game mode: " + name));

    public static GameModeArgument m_257772_() { return new GameModeArgument(); }

    public static GameType m_258072_(CommandContext<CommandSourceStack> context, String name) { return context.getArgument(name, GameType.class); }

    @Override
    public GameType parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        String name = reader.readUnquotedString();
        for (GameType mode : GameType.values()) if (mode.getName().equals(name)) return mode;
        reader.setCursor(start);
        throw ERROR_INVALID.createWithContext(reader, name);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> names = new ArrayList<>();
        for (GameType mode : GameType.values()) names.add(mode.getName());
        return SharedSuggestionProvider.m_82970_(names, builder);
    }
}
