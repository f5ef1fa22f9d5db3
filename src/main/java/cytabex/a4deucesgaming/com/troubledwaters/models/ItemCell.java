/*
 * Holds one untyped value fixed at construction; the subclasses only change the runtime type.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

public class ItemCell {
    Object value;

    public ItemCell(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
