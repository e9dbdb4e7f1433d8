// Stand-in for net.minecraft.network.chat.contents.TranslatableContents: skeleton; members are added as the project uses them.
package net.minecraft.network.chat.contents;

public class TranslatableContents {
}
