// Stand-in for Minecraft's GameType: the four game modes with their ids, names and the abilities each gives a player.
package net.minecraft.world.level;

public enum GameType {
    SURVIVAL(0, "survival"), CREATIVE(1, "creative"), ADVENTURE(2, "adventure"), SPECTATOR(3, "spectator");

    private final int id;
    private final String name;

    GameType(int id, String name) { this.id = id; this.name = name; }

    public int m_46392_() { return id; }
    public String getName() { return name; }
    public static GameType m_46393_(int id) { for (GameType t : values()) if (t.id == id) return t; return SURVIVAL; }
    public static GameType byId(int id) { return m_46393_(id); }
    /** The mode's name as the game shows it (gameMode.<name>). */
    public net.minecraft.network.chat.Component m_151500_() {
        return net.minecraft.network.chat.Component.m_264568_("gameMode." + name, Character.toUpperCase(name.charAt(0)) + name.substring(1) + " Mode");
    }
    /** Sets a player's abilities for this mode: creative and spectator may fly and are invulnerable, creative builds instantly, adventure and spectator may not build. */
    public void m_46398_(net.minecraft.world.entity.player.Abilities a) {
        a.f_35936_ = this == CREATIVE || this == SPECTATOR;
        a.f_35937_ = a.instabuild = this == CREATIVE;
        a.f_35934_ = this == CREATIVE || this == SPECTATOR;
        a.f_35935_ = this == SPECTATOR || (a.f_35935_ && this == CREATIVE);
        a.f_35938_ = this == SURVIVAL || this == CREATIVE;
    }
}
