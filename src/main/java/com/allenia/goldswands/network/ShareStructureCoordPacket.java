/*
 * Turns a client's shared structure location into a chat line for the whole server. The structure
 * id must match a StructureLocatorEntries entry, whose translation key supplies the shown name,
 * and the coordinates are used exactly as sent. Senders who pass the level-2 permission check, and
 * whose dimension string parses, get a clickable teleport link appended before the broadcast.
 */
package com.allenia.goldswands.network;

import com.allenia.goldswands.items.StructureLocatorEntries;

import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * C2S — shares a located structure's coordinates as a public chat message.
 * Server broadcasts the structure name and coordinates, prefixed with the
 * sender's name, as a system message to every player.
 *
 * <p>Senders with permission level ≥ 2 also get a clickable suffix that runs
 * {@code /structuretp <dim> <x> <z>}.
 */
public class ShareStructureCoordPacket {

    private final ResourceLocation structure;
    private final int x;
    private final int y;
    private final int z;
    private final String dimension;

    public ShareStructureCoordPacket(ResourceLocation structure, int x, int y, int z, String dimension) {
        this.structure = structure;
        this.x = x;
        this.y = y;
        this.z = z;
        this.dimension = dimension;
    }

    public static void encode(ShareStructureCoordPacket msg, FriendlyByteBuf buf) {
        buf.m_130085_(msg.structure);
        buf.m_130130_(msg.x);
        buf.m_130130_(msg.y);
        buf.m_130130_(msg.z);
        // The dimension travels as a plain string and is parsed only on the server.
        buf.m_130070_(msg.dimension);
    }

    public static ShareStructureCoordPacket decode(FriendlyByteBuf buf) {
        return new ShareStructureCoordPacket(
                buf.m_130281_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130242_(),
                buf.m_130277_());
    }

    public static void handle(ShareStructureCoordPacket msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            if (player == null) return;
            MinecraftServer server = player.m_20194_();
            if (server == null) return;

            StructureLocatorEntries.Entry entry = StructureLocatorEntries.byStructure(msg.structure);
            // Unknown structure ids end the request with no message, so only known locator entries
            // can be shared.
            if (entry == null) return;

            Component name = Component.m_237115_(entry.translationKey());
            // The coordinates are shown as sent, for example "120, 64, -340"; the server does not
            // check them against the world.
            Component coords = Component.m_237113_(msg.x + ", " + msg.y + ", " + msg.z);
            Component body = Component.m_237110_("chat.goldswands.structure_locator.share",
                    name, coords);

            // A string that does not parse gives null here, which drops the teleport link but
            // still lets the message be shared.
            ResourceLocation dimension = ResourceLocation.m_135820_(msg.dimension);
            if (player.m_20310_(2) && dimension != null) {
                // y is left out of the command. For x=120 and z=-340 in minecraft:overworld it
                // reads "/structuretp minecraft:overworld 120 -340".
                String command = "/structuretp " + dimension + " " + msg.x + " " + msg.z;
                Component tp = Component.m_237115_("chat.goldswands.structure_locator.tp")
                        .m_130938_(style -> style.m_131140_(ChatFormatting.AQUA)
                                .m_131162_(true)
                                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, command))
                                .m_131144_(new HoverEvent(
                                        HoverEvent.Action.f_130831_,
                                        Component.m_237113_(command))));
                // The link is appended after a single space, so it only appears for senders who
                // passed the check above.
                body = body.m_6881_().m_7220_(Component.m_237113_(" ")).m_7220_(tp);
            }

            // The prefix is built from the sender's profile name, so every player sees who shared
            // the location.
            server.m_6846_().m_240416_(
                    Component.m_237113_("<" + player.m_36316_().getName() + "> ").m_7220_(body),
                    false);
        });
        ctx.get().setPacketHandled(true);
    }
}
