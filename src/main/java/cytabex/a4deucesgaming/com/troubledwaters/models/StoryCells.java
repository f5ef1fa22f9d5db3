/*
 * Wraps a mutable list of ItemCells that can be appended to, trimmed from the end or emptied.
 * removeLast on an empty list throws IndexOutOfBoundsException.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

import java.util.ArrayList;

public class StoryCells {
    public ArrayList<ItemCell> items;

    public StoryCells() {
        items = new ArrayList<>();
    }

    public void Append(ItemCell item) {
        items.add(item);
    }

    public void removeLast() {
        items.remove(items.size() - 1);
    }

    public void removeAll() {
        items.clear();
    }
}
