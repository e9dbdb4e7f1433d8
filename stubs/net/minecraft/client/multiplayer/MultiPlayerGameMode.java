// Stand-in for Minecraft's MultiPlayerGameMode: keeps the local game type; a slot click runs on the client's open menu and then on the server player's menu of that window id, menu buttons run on the server's menu, creative item moves on both sides (the one local connection stands for the packets).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraftforge.network.LocalConnection;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;
    private GameType localPlayerMode = GameType.SURVIVAL;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void m_105279_(GameType type) {
        this.localPlayerMode = type;
    }

    public GameType m_105295_() {
        return localPlayerMode;
    }

    public boolean m_105205_() {
        return localPlayerMode == GameType.SURVIVAL || localPlayerMode == GameType.ADVENTURE;
    }

    public void m_171799_(int containerId, int slotId, int button, ClickType type, Player player) {
        if (player.f_36096_.f_38840_ != containerId) return;
        player.f_36096_.m_150399_(slotId, button, type, player);
        ServerPlayer sp = LocalConnection.clientPlayer();
        if (sp != null && sp.f_36096_.f_38840_ == containerId && !sp.m_5833_() && sp.f_36096_.m_6875_(sp)) {
            sp.f_36096_.m_150399_(slotId, button, type, sp);
            sp.f_36096_.m_38946_();
        }
    }

    public void m_105208_(int containerId, int buttonId) {
        ServerPlayer sp = LocalConnection.clientPlayer();
        if (sp != null && sp.f_36096_.f_38840_ == containerId && !sp.m_5833_() && sp.f_36096_.m_6875_(sp)) {
            if (sp.f_36096_.m_6366_(sp, buttonId)) sp.f_36096_.m_38946_();
        }
    }

    public void m_105241_(ItemStack stack, int slotId) {
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_150110_().f_35937_) {
            minecraft.f_91074_.f_36095_.m_38853_(slotId).m_5852_(stack);
            ServerPlayer sp = LocalConnection.clientPlayer();
            // The copy checks only creative mode and slots 1 to 45, while the game's server also
            // rejects a stack with a bad count or damage.
            if (sp != null && sp.m_7500_() && slotId >= 1 && slotId <= 45) sp.f_36095_.m_38853_(slotId).m_5852_(stack.m_41777_());
        }
    }

    public void m_105239_(ItemStack stack) {
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_150110_().f_35937_ && !stack.m_41619_()) {
            ServerPlayer sp = LocalConnection.clientPlayer();
            if (sp != null && sp.m_7500_()) sp.m_36176_(stack.m_41777_(), true);
            else minecraft.f_91074_.m_36176_(stack, true);
        }
    }
}
