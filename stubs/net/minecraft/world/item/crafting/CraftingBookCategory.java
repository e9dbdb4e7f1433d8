// Stand-in for Minecraft's CraftingBookCategory: the recipe-book tabs of crafting recipes.
package net.minecraft.world.item.crafting;

public enum CraftingBookCategory {
    BUILDING("building"), REDSTONE("redstone"), EQUIPMENT("equipment"), MISC("misc");

    private final String name;
    CraftingBookCategory(String name) { this.name = name; }
    public String m_7912_() { return name; }

    public static CraftingBookCategory byName(String name, CraftingBookCategory fallback) {
        for (CraftingBookCategory c : values()) if (c.name.equals(name)) return c;
        return fallback;
    }
}
