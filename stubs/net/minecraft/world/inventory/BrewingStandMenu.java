// Stand-in for Minecraft's BrewingStandMenu: three bottle slots (taking one fires Forge's PlayerBrewedPotionEvent), the ingredient and fuel slots over a brewing stand, then the player's 27 main and 9 hotbar slots, with the stand's brew time and fuel.
package net.minecraft.world.inventory;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PotionItem;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.brewing.BrewingRecipeRegistry;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;

public class BrewingStandMenu extends AbstractContainerMenu {
    private final Container brewingStand;
    private final ContainerData brewingStandData;

    public BrewingStandMenu(int id, Inventory inv) { this(id, inv, new SimpleContainer(5), new SimpleData(new int[2])); }
    public BrewingStandMenu(int id, Inventory inv, Container container, ContainerData data) {
        super(MenuType.BREWING_STAND, id);
        // Minecraft's BrewingStandMenu first checks that the container has at least five slots and
        // the data at least two values, but this stub accepts any sizes.
        this.brewingStand = container; this.brewingStandData = data;
        m_38897_(new PotionSlot(container, 0, 56, 51));
        m_38897_(new PotionSlot(container, 1, 79, 58));
        m_38897_(new PotionSlot(container, 2, 102, 51));
        m_38897_(new Slot(container, 3, 79, 17) { @Override public boolean m_5857_(ItemStack s) { return BrewingRecipeRegistry.isValidIngredient(s); } });
        m_38897_(new Slot(container, 4, 17, 17) {
            @Override public boolean m_5857_(ItemStack s) { return s.m_150930_(Items.f_42593_); }
            @Override public int m_6641_() { return 64; }
        });
        m_38884_(data);
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c + r * 9 + 9, 8 + c * 18, 84 + r * 18));
        for (int c = 0; c < 9; c++) m_38897_(new Slot(inv, c, 8 + c * 18, 142));
    }

    @Override public boolean m_6875_(Player player) { return brewingStand.m_6542_(player); }
    public int m_39102_() { return brewingStandData.m_6413_(1); }
    public int m_39103_() { return brewingStandData.m_6413_(0); }

    /** Shift-click: stand slots to the player, fuel and ingredient and bottles into the stand; a bottle taken out tells its slot (with what is left), as the game does. */
    @Override public ItemStack m_7648_(Player player, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack before = stack.m_41777_();
        boolean moved;
        if (index >= 5) {
            if (f_38839_.get(4).m_5857_(stack)) moved = m_38903_(stack, 4, 5, false);
            else if (f_38839_.get(3).m_5857_(stack)) moved = m_38903_(stack, 3, 4, false);
            else if (PotionSlot.m_39133_(stack)) moved = m_38903_(stack, 0, 3, false);
            else moved = index < 32 ? m_38903_(stack, 32, 41, false) : m_38903_(stack, 5, 32, false);
        } else moved = m_38903_(stack, 5, 41, true);
        if (!moved) return ItemStack.f_41583_;
        if (stack.m_41619_()) slot.m_269060_(ItemStack.f_41583_); else slot.m_6654_();
        if (stack.m_41613_() == before.m_41613_()) return ItemStack.f_41583_;
        slot.m_142406_(player, stack);
        return before;
    }

    private record SimpleData(int[] values) implements ContainerData {
        @Override public int m_6413_(int i) { return values[i]; }
        @Override public void m_8050_(int i, int v) { values[i] = v; }
        @Override public int m_6499_() { return values.length; }
    }

    static class PotionSlot extends Slot {
        PotionSlot(Container container, int slot, int x, int y) { super(container, slot, x, y); }
        @Override public boolean m_5857_(ItemStack s) { return m_39133_(s); }
        @Override public int m_6641_() { return 1; }
        @Override public void m_142406_(Player player, ItemStack stack) {
            // For a server player, Minecraft also fires the brewed-potion advancement trigger
            // here, while this stub only posts the Forge event.
            if (player instanceof ServerPlayer) MinecraftForge.EVENT_BUS.post(new PlayerBrewedPotionEvent(player, stack));
            super.m_142406_(player, stack);
        }
        /** Bottles the stand takes: potions, glass bottles and any brewing recipe's input. */
        static boolean m_39133_(ItemStack s) { return s.m_41720_() instanceof PotionItem || s.m_150930_(Items.f_42590_) || BrewingRecipeRegistry.isValidInput(s); }
    }
}
