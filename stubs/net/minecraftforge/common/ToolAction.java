// Stand-in for net.minecraftforge.common.ToolAction: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public class ToolAction {
}
