// Stand-in for Minecraft's ItemArgument: reads an item id (looked up in the item registry) and an optional {nbt} part right after it.
package net.minecraft.commands.arguments.item;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.concurrent.CompletableFuture;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemArgument implements ArgumentType<ItemInput> {
    private static final DynamicCommandExceptionType ERROR_UNKNOWN_ITEM =
            new DynamicCommandExceptionType(id -> new LiteralMessage("Unknown item '" + id + "'"));

    /**
     * The build context is ignored; items are looked up in the Forge item registry, while
     * Minecraft reads them through the context's registry lookup.
     */
    public static ItemArgument item(CommandBuildContext context) { return new ItemArgument(); }

    public static <S> ItemInput getItem(CommandContext<S> context, String name) { return context.getArgument(name, ItemInput.class); }

    @Override
    public ItemInput parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ' && reader.peek() != '{') reader.skip();
        String text = reader.getString().substring(start, reader.getCursor());
        ResourceLocation id = ResourceLocation.m_135820_(text);
        if (id == null || !ForgeRegistries.ITEMS.containsKey(id)) {
            reader.setCursor(start);
            throw ERROR_UNKNOWN_ITEM.createWithContext(reader, text);
        }
        net.minecraft.nbt.CompoundTag tag = reader.canRead() && reader.peek() == '{' ? new net.minecraft.nbt.TagParser(reader).m_129373_() : null;
        return new ItemInput(ForgeRegistries.ITEMS.getValue(id), tag);
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        java.util.List<ResourceLocation> ids = new java.util.ArrayList<>();
        for (net.minecraft.world.item.Item item : ForgeRegistries.ITEMS.getValues()) ids.add(ForgeRegistries.ITEMS.getKey(item));
        return SharedSuggestionProvider.m_82926_(ids, builder);
    }
}
