// Stand-in for net.minecraft.world.item.BucketItem: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public class BucketItem {
}
