package cytabex.a4deucesgaming.com.troubledwaters.models;

/**
 * Groups two choice texts with a paragraph id and an int choice number; every field is public and
 * set by the constructor.
 */
public class RewindData {
    public String choice1Text = "";
    public String choice2Text = "";
    public int paragraphId = 0;
    public int choiceNum = 0;

    public RewindData(String choice1Text, String choice2Text, int paragraphId, int choiceNum) {
        this.choice1Text = choice1Text;
        this.choice2Text = choice2Text;
        this.paragraphId = paragraphId;
        this.choiceNum = choiceNum;
    }
}
