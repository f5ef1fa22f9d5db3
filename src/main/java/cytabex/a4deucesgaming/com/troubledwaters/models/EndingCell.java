package cytabex.a4deucesgaming.com.troubledwaters.models;

/**
 * Subclass of ItemCell that adds no behaviour; only its runtime type sets it apart.
 */
public class EndingCell extends ItemCell {

    public EndingCell(Object value) {
        super(value);
    }
}
