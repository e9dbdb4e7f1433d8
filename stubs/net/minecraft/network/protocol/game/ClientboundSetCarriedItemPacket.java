// Stand-in for net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket: skeleton; members are added as the project uses them.
package net.minecraft.network.protocol.game;

public class ClientboundSetCarriedItemPacket {
}
