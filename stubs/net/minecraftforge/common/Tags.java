// Stand-in for net.minecraftforge.common.Tags: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public class Tags {
}
