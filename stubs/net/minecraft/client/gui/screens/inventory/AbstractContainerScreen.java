// Stand-in for net.minecraft.client.gui.screens.inventory.AbstractContainerScreen: skeleton; members are added as the project uses them.
package net.minecraft.client.gui.screens.inventory;

public class AbstractContainerScreen<T> {
}
