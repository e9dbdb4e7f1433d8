// Stand-in for net.minecraftforge.common.util.FakePlayer: skeleton; members are added as the project uses them.
package net.minecraftforge.common.util;

public class FakePlayer {
}
