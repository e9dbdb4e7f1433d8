// Stand-in for net.minecraftforge.common.BasicItemListing: skeleton; members are added as the project uses them.
package net.minecraftforge.common;

public class BasicItemListing {
}
