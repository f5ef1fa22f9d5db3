/*
 * Integer codes 0 and 1 for the two options of a choice.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

public class ChoiceNum {
    public static final int A = 0;
    public static final int B = 1;
}
