// Stand-in for Minecraft's EditBox: keeps its text (with max length), hint and responder, and takes typed characters and Backspace while focused; drawing is a no-op.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private Component hint;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94144_(String text) {
        this.value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(this.value);
    }

    public String m_94155_() {
        return value;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) m_94144_(value.substring(0, maxLength));
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    @Override
    public boolean m_5534_(char c, int modifiers) {
        if (!m_93696_() || !f_93623_ || c < ' ' || c == 127 || c == '\u00a7') return false;
        // Characters are added at the end, since this stub keeps no cursor or selection, unlike
        // the game's box, which inserts at the cursor.
        if (value.length() < maxLength) m_94144_(value + c);
        return true;
    }

    @Override
    public boolean m_7933_(int key, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93623_) return false;
        if (key == 259 && !value.isEmpty()) {
            m_94144_(value.substring(0, value.length() - 1));
            return true;
        }
        return false;
    }
}
