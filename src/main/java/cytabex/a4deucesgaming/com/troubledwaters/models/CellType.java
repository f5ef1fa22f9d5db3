/*
 * Integer codes 0, 1 and 2 that label sentence, choice and rewind-point cells.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

public class CellType {
    public static final int SENTENCE = 0;
    public static final int CHOICE = 1;
    public static final int REWINDPOINT = 2;
}
