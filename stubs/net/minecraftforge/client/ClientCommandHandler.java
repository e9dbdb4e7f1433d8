// Stand-in for Forge's ClientCommandHandler: the client's own command dispatcher, built anew through RegisterClientCommandsEvent when the client gets the server's commands; a command line runs here first and goes on to the server only when no client command has its name.
package net.minecraftforge.client;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.client.event.RegisterClientCommandsEvent;
import net.minecraftforge.common.MinecraftForge;

public class ClientCommandHandler {
    private static CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    /** Rebuilds the client dispatcher: listeners of RegisterClientCommandsEvent add their commands. */
    public static void mergeServerCommands(CommandBuildContext context) {
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        MinecraftForge.EVENT_BUS.post(new RegisterClientCommandsEvent(dispatcher, context));
        commands = dispatcher;
    }

    public static CommandDispatcher<CommandSourceStack> getDispatcher() { return commands; }

    /** The client player as a command source; output goes to its chat. */
    public static CommandSourceStack getSource() {
        Minecraft mc = Minecraft.m_91087_();
        CommandSource chat = new CommandSource() {
            public void m_213846_(Component message) { mc.f_91065_.m_93076_().m_93785_(message); }
            public boolean m_6999_() { return true; }
            public boolean m_7028_() { return true; }
            public boolean m_6102_() { return true; }
        };
        return new CommandSourceStack(chat, mc.f_91074_.m_20182_(), new Vec2(mc.f_91074_.m_146909_(), mc.f_91074_.m_146908_()), null, 0,
                mc.f_91074_.m_7755_().getString(), mc.f_91074_.m_5446_(), null, mc.f_91074_);
    }

    /** Runs a command line (no leading '/') on the client; false when it is no client command, so it goes to the server. */
    public static boolean runCommand(String command) {
        String name = command.split(" ", 2)[0];
        if (commands.getRoot().getChild(name) == null) return false;
        CommandSourceStack source = getSource();
        try {
            commands.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
        }
        return true;
    }
}
