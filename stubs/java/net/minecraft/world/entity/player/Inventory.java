// Stand-in for Minecraft's Inventory (not the real library): the 36 main slots and the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public class Inventory {
    public static final int INVENTORY_SIZE = 36;

    public final List<ItemStack> items = new ArrayList<>(Collections.nCopies(INVENTORY_SIZE, ItemStack.EMPTY));
    public int selected;

    public Inventory(Player player) {
    }

    public ItemStack getSelected() {
        return items.get(selected);
    }

    /** The first empty slot, or -1. */
    public int getFreeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) {
                return i;
            }
        }
        return -1;
    }

    /** Moves the stack into the first free slot (the given stack becomes empty); false when full. */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) {
            return false;
        }
        int slot = getFreeSlot();
        if (slot < 0) {
            return false;
        }
        items.set(slot, stack.copyAndClear());
        return true;
    }
}
