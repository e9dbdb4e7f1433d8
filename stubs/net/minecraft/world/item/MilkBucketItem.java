// Stand-in for net.minecraft.world.item.MilkBucketItem: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public class MilkBucketItem {
}
