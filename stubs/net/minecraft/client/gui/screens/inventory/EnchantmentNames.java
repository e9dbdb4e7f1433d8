// Stand-in for Minecraft's EnchantmentNames: a seeded random picker of 3-4 filler words (a stand-in list) for the enchanting screen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.RandomSource;

public class EnchantmentNames {
    private static final EnchantmentNames INSTANCE = new EnchantmentNames();
    private static final String[] WORDS = "ash bright cinder dusk ember frost gleam hollow iron jade keen lumen mire north opal pale quill rune shade thorn umber vale wisp yarrow zephyr".split(" ");
    private final RandomSource random = RandomSource.m_216327_();

    public static EnchantmentNames m_98734_() {
        return INSTANCE;
    }

    public void m_98735_(long seed) {
        random.m_188584_(seed);
    }

    public FormattedText m_98737_(Font font, int maxWidth) {
        StringBuilder b = new StringBuilder();
        int n = random.m_188503_(2) + 3;
        for (int i = 0; i < n; i++) {
            if (i != 0) b.append(' ');
            b.append(WORDS[random.m_188503_(WORDS.length)]);
        }
        // The words carry no style here; Minecraft sets them in its alt font.
        return font.m_92854_(FormattedText.m_130775_(b.toString()), maxWidth);
    }
}
