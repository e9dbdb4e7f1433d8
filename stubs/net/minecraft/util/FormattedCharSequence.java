// Stand-in for net.minecraft.util.FormattedCharSequence: skeleton; members are added as the project uses them.
package net.minecraft.util;

public class FormattedCharSequence {
}
