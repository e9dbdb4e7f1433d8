// Stand-in for net.minecraftforge.common.SoundActions: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public class SoundActions {
}
