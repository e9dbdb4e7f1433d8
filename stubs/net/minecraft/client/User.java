// Stand-in for Minecraft's User: the signed-in player's name and id.
package net.minecraft.client;

public class User {
    private final String name;

    public User(String name, String uuid) {
        this.name = name;
    }

    public String m_92546_() {
        return name;
    }
}
