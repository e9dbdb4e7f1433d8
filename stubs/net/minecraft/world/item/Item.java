// Stand-in for net.minecraft.world.item.Item: skeleton; members are added as the project uses them.
package net.minecraft.world.item;

public class Item {
    public static class Properties {
    }
}
