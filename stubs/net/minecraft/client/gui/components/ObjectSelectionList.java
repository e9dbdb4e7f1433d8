// Stand-in for net.minecraft.client.gui.components.ObjectSelectionList: skeleton; members are added as the project uses them.
package net.minecraft.client.gui.components;

public class ObjectSelectionList<T> {
}
