/*
 * Holds one story node: its id, button label, ordered sentences and the ids of the paragraphs
 * reached by the first and second choice; Story builds these from the JSON file.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

import java.util.ArrayList;

public class Paragraph {
    public int id = 0;
    public String buttonText = "";
    public ArrayList<Sentence> statements = new ArrayList<>();
    public int choiceOneId = 0, choiceTwoId = 0;

    public Paragraph(int id, int choiceOneId, int choiceTwoId, String buttonText, ArrayList<Sentence> statements) {
        this.id = id;
        this.buttonText = buttonText;
        this.statements = statements;
        this.choiceOneId = choiceOneId;
        this.choiceTwoId = choiceTwoId;
    }
}
