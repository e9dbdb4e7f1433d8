// Stand-in for Minecraft's SimpleMenuProvider: a title with a menu constructor.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

public final class SimpleMenuProvider implements MenuProvider {
    private final Component title;
    private final MenuConstructor menuConstructor;
    public SimpleMenuProvider(MenuConstructor menuConstructor, Component title) { this.menuConstructor = menuConstructor; this.title = title; }
    @Override public Component m_5446_() { return title; }
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inv, Player player) { return menuConstructor.m_7208_(id, inv, player); }
}
