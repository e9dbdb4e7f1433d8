// Stand-in for Minecraft's ClientGamePacketListener: the client's handler of game packets (only the motion and experience packets are handled here).
package net.minecraft.network.protocol.game;

import net.minecraft.network.PacketListener;

public interface ClientGamePacketListener extends PacketListener {
    void handleSetEntityMotion(ClientboundSetEntityMotionPacket packet);
    void handleSetExperience(ClientboundSetExperiencePacket packet);
}
