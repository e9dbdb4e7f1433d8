// Stand-in for net.minecraftforge.common.ToolActions: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public class ToolActions {
}
