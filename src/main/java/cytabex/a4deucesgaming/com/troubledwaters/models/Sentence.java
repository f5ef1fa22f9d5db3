/*
 * Holds one line of story text, the seconds to wait before and after it, and a flag for showing an
 * animation during the delay. The only constructor overwrites every field default.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

public class Sentence {
    public int delaySecondsBefore = 2;
    public int delaySecondsAfter = 0;
    public String text = "";
    public boolean showAnimationDelay = true;

    public Sentence(int delaySecondsBefore, int delaySecondsAfter, String text, boolean showAnimationDelay) {
        this.delaySecondsBefore = delaySecondsBefore;
        this.delaySecondsAfter = delaySecondsAfter;
        this.text = text;
        this.showAnimationDelay = showAnimationDelay;
    }
}
