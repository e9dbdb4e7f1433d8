// Stand-in for Minecraft's CommandSourceStack: who runs a command (source, position, level, permission, entity) and where its feedback and failures go.
package net.minecraft.commands;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;
import net.minecraft.ChatFormatting;
import net.minecraft.core.Registry;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack implements SharedSuggestionProvider {
    public static final SimpleCommandExceptionType f_81286_ = new SimpleCommandExceptionType(Component.m_264568_("permissions.requires.player", "A player is required to run this command here"));
    public static final SimpleCommandExceptionType f_81287_ = new SimpleCommandExceptionType(Component.m_264568_("permissions.requires.entity", "An entity is required to run this command here"));
    private final CommandSource source;
    private final Vec3 worldPosition;
    private final Vec2 rotation;
    private final ServerLevel level;
    private final int permissionLevel;
    private final String textName;
    private final Component displayName;
    private final MinecraftServer server;
    private final Entity entity;
    private final boolean silent;

    public CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, String textName, Component displayName, MinecraftServer server, Entity entity) {
        this(source, pos, rot, level, permission, textName, displayName, server, entity, false);
    }
    protected CommandSourceStack(CommandSource source, Vec3 pos, Vec2 rot, ServerLevel level, int permission, String textName, Component displayName, MinecraftServer server, Entity entity, boolean silent) {
        this.source = source; this.worldPosition = pos; this.rotation = rot; this.level = level; this.permissionLevel = permission;
        this.textName = textName; this.displayName = displayName; this.server = server; this.entity = entity; this.silent = silent;
    }

    public CommandSourceStack m_81329_(Entity e) { return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, e.m_7755_().getString(), e.m_5446_(), server, e, silent); }
    public CommandSourceStack m_81348_(Vec3 p) { return new CommandSourceStack(source, p, rotation, level, permissionLevel, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81327_(ServerLevel l) { return new CommandSourceStack(source, worldPosition, rotation, l, permissionLevel, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81325_(int perm) { return new CommandSourceStack(source, worldPosition, rotation, level, perm, textName, displayName, server, entity, silent); }
    public CommandSourceStack m_81324_() { return new CommandSourceStack(source, worldPosition, rotation, level, permissionLevel, textName, displayName, server, entity, true); }

    public boolean m_6761_(int level) { return permissionLevel >= level; }
    public Vec3 m_81371_() { return worldPosition; }
    public Vec2 m_81376_() { return rotation; }
    public ServerLevel m_81372_() { return level; }
    public MinecraftServer m_81377_() { return server; }
    public String m_81357_() { return textName; }
    public Component m_81358_() { return displayName; }
    public Entity m_81373_() { return entity; }
    public Entity m_81374_() throws CommandSyntaxException { if (entity == null) throw f_81287_.create(); return entity; }
    public ServerPlayer m_81375_() throws CommandSyntaxException { if (entity instanceof ServerPlayer p) return p; throw f_81286_.create(); }
    public ServerPlayer m_230896_() { return entity instanceof ServerPlayer p ? p : null; }
    public boolean m_230897_() { return entity instanceof ServerPlayer; }

    /**
     * broadcastToAdmins is ignored in this stub; in Minecraft, when it is true and the source
     * informs admins, the message also goes to server operators.
     */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (!silent && source.m_6999_()) source.m_213846_(message.get());
    }
    public void m_81352_(Component message) {
        if (!silent && source.m_7028_()) source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }
    public void m_243053_(Component message) { if (!silent) source.m_213846_(message); }

    @Override public Collection<String> m_5982_() {
        List<String> names = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) names.add(p.m_36316_().getName());
        return names;
    }
    @Override public CompletableFuture<Suggestions> m_212095_(ResourceKey<? extends Registry<?>> registry, ElementSuggestionType type, SuggestionsBuilder builder, CommandContext<?> ctx) {
        Registry<?> reg = server.m_206579_().m_175515_(cast(registry));
        // Tag ids are suggested without the '#' prefix that Minecraft puts before tag suggestions.
        if (type.m_212107_()) SharedSuggestionProvider.m_82957_(reg.m_203612_().map(t -> t.location()), builder);
        if (type.m_212108_()) SharedSuggestionProvider.m_82926_(reg.m_6566_(), builder);
        return builder.buildFuture();
    }
    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<Registry<T>> cast(ResourceKey<? extends Registry<?>> k) { return (ResourceKey<Registry<T>>) (ResourceKey<?>) k; }

    public MinecraftServer getServer() { return m_81377_(); }
    public ServerLevel getLevel() { return m_81372_(); }
    public Vec3 getPosition() { return m_81371_(); }
    public ServerPlayer getPlayerOrException() throws CommandSyntaxException { return m_81375_(); }
    public ServerPlayer getPlayer() { return m_230896_(); }
    public boolean isPlayer() { return m_230897_(); }
    public boolean hasPermission(int level) { return m_6761_(level); }
    public void sendSuccess(Supplier<Component> message, boolean broadcastToAdmins) { m_288197_(message, broadcastToAdmins); }
    public void sendFailure(Component message) { m_81352_(message); }
}
