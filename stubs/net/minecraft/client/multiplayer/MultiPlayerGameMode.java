// Stand-in for Minecraft's MultiPlayerGameMode: keeps the local game type; slot clicks, menu buttons and creative item moves are applied to the local player's open menu/inventory (no packet goes to the server).
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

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
    }

    public void m_105208_(int containerId, int buttonId) {
        if (minecraft.f_91074_ != null && minecraft.f_91074_.f_36096_.f_38840_ == containerId) {
            minecraft.f_91074_.f_36096_.m_6366_(minecraft.f_91074_, buttonId);
        }
    }

    public void m_105241_(ItemStack stack, int slotId) {
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_150110_().f_35937_) {
            minecraft.f_91074_.f_36095_.m_38853_(slotId).m_5852_(stack);
        }
    }

    public void m_105239_(ItemStack stack) {
        if (minecraft.f_91074_ != null && minecraft.f_91074_.m_150110_().f_35937_ && !stack.m_41619_()) {
            minecraft.f_91074_.m_36176_(stack, true);
        }
    }
}
