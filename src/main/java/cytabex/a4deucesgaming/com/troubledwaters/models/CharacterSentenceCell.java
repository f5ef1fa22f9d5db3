package cytabex.a4deucesgaming.com.troubledwaters.models;

/**
 * Subclass of ItemCell that adds no behaviour; only its runtime type sets it apart.
 */
public class CharacterSentenceCell extends ItemCell {

    public CharacterSentenceCell(Object value) {
        super(value);
    }
}
