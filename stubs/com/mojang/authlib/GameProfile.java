// Stand-in for Mojang's GameProfile: a player's UUID and name (no properties, no sessions).
package com.mojang.authlib;

import java.util.Objects;
import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        if (id == null && (name == null || name.isBlank())) throw new IllegalArgumentException("Name and ID cannot both be blank");
        this.id = id; this.name = name;
    }
    public UUID getId() { return id; }
    public String getName() { return name; }
    public boolean isComplete() { return id != null && name != null && !name.isBlank(); }
    @Override public boolean equals(Object o) { return o instanceof GameProfile g && Objects.equals(g.id, id) && Objects.equals(g.name, name); }
    @Override public int hashCode() { return Objects.hash(id, name); }
    /**
     * Prints only id and name; authlib's toString also lists the profile's properties.
     */
    @Override public String toString() { return "GameProfile[id=" + id + ", name=" + name + "]"; }
}
