// Stand-in for net.minecraft.locale.Language: skeleton; members are added as the project uses them.
package net.minecraft.locale;

public class Language {
}
