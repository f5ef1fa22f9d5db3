/*
 * Keeps the single in-memory copy of the story graph and the player's progress through it. On
 * first use, get builds the instance: it parses the raw JSON resource into paragraphs keyed by id,
 * then restores the statement index, the pending notification ids and the list of visited
 * paragraph ids from UserPreferences. The last entry of that choices list is the current
 * paragraph. chooseA and chooseB append to it, rewindToPosition truncates it, and reset and
 * resetStory restart at paragraph 1. Most mutators write their change straight back to
 * UserPreferences, but addNotification changes memory only until saveNotifications runs.
 */
package cytabex.a4deucesgaming.com.troubledwaters.models;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;

import cytabex.a4deucesgaming.com.troubledwaters.R;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.UserPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Story {
    private static Story mStory;
    /**
     * This field is static, and it is reassigned to an empty map whenever a Story is constructed,
     * which get allows only once.
     */
    private static SparseArray<Paragraph> mNodes;
    private static final String TAG = "STORY";

    private ArrayList<Integer> notifications;
    private ArrayList<Integer> choices;

    private Paragraph currentParagraph;
    private int currentStatement;

    /**
     * Paragraphs must be loaded before getParagraphById can resolve the saved position. With no
     * saved history it starts at paragraph 1 and records that id, so the choices list is not left
     * empty.
     */
    private Story(Context context) {
        mNodes = new SparseArray<>();
        LoadStoryFromFile(context);

        currentStatement = UserPreferences.getCurrentStatement(context);
        notifications = UserPreferences.getNotifications(context);
        choices = UserPreferences.getChoices(context);

        if (choices.size() > 0) {
            currentParagraph = getParagraphById(choices.get(choices.size() - 1));
        } else {
            currentParagraph = getParagraphById(1);
            choices.add(currentParagraph.id);
        }
    }

    /**
     * Creates the instance lazily on the first call; later calls ignore their context, so only the
     * first caller's context is used for loading.
     */
    public static Story get(Context context) {
        if (mStory == null) {
            mStory = new Story(context);
        }

        return mStory;
    }

    /**
     * Expects a top-level JSON array of paragraph objects. The id and the two choice ids are read
     * with optInt, so a missing one becomes 0. buttonText, statements, text and showAnimation are
     * required, and a missing one throws, which ends parsing with only the paragraphs already
     * added. If the read fails, the map stays empty. A duplicate id replaces the earlier
     * paragraph.
     */
    private void LoadStoryFromFile(Context context) {
        String storyJson = null;

        try {
            storyJson = ReadFile(context, R.raw.story);
        } catch (IOException ex) {
            Log.e(TAG, "Error loading story ", ex);
        }

        if (storyJson != null) {
            try {
                //get JSONArray from story
                JSONArray storyArray = new JSONArray(storyJson);

                //process each paragraph
                for (int paragraphIndex = 0; paragraphIndex < storyArray.length(); paragraphIndex++) {
                    JSONObject currentParagraph = storyArray.getJSONObject(paragraphIndex);

                    int paragraphId = currentParagraph.optInt("id");
                    int choiceOneParagraphId = currentParagraph.optInt("choiceOneId");
                    int choiceTwoParagraphId = currentParagraph.optInt("choiceTwoId");
                    String buttonText = currentParagraph.getString("buttonText");
                    ArrayList<Sentence> sentences = new ArrayList<>();

                    //process each sentence in the current paragraph
                    JSONArray statementArray = currentParagraph.getJSONArray("statements");
                    for (int sentenceIndex = 0; sentenceIndex < statementArray.length(); sentenceIndex++) {
                        JSONObject statementObject = statementArray.getJSONObject(sentenceIndex);

                        String sentenceText = statementObject.getString("text");
                        int delaySecondsBefore = statementObject.optInt("delaySecondsBefore");
                        int delaySecondsAfter = statementObject.optInt("delaySecondsAfter");
                        boolean showAnimationDelay = statementObject.getBoolean("showAnimation");

                        sentences.add(new Sentence(delaySecondsBefore, delaySecondsAfter, sentenceText, showAnimationDelay));
                    }

                    mNodes.put(
                            paragraphId,
                            new Paragraph(paragraphId, choiceOneParagraphId, choiceTwoParagraphId, buttonText, sentences)
                    );
                }

            } catch (JSONException ex) {
                Log.d("Error Parsing JSON: ", ex.getMessage());
                ex.printStackTrace();
            }
        }
    }

    /**
     * Copies the raw resource into a string in chunks of up to 1024 chars, decoding it as UTF-8.
     * For example, 2500 chars arrive as 1024, 1024 and 452, then -1 ends the loop. The finally
     * block closes the underlying stream even if reading throws.
     */
    private String ReadFile(Context context, int raw)  throws IOException {
        Resources r = context.getResources();
        InputStream i = r.openRawResource(raw);
        Writer w = new StringWriter();

        char [] buffer = new char [1024];

        try {
            Reader reader = new BufferedReader(new InputStreamReader(i, "UTF-8"));

            int n;
            while ((n = reader.read(buffer)) != -1) {
                w.write(buffer, 0, n);
            }
        }
        finally {
            i.close();
        }

        return w.toString();
    }

    /**
     * Changes memory only; the change is persisted once saveNotifications is called.
     */
    public void addNotification(Integer notification) {
        notifications.add(notification);
    }

    /**
     * Swaps in a new list instead of clearing the old one, so a list earlier returned by
     * getNotifications keeps its old contents.
     */
    public void clearNotifications(Context context) {
        notifications = new ArrayList<>();
        UserPreferences.setNotifications(context, notifications);
    }

    /**
     * Returns the live list, so changes a caller makes alter the story state without being
     * persisted.
     */
    public ArrayList<Integer> getNotifications() {
        return notifications;
    }

    public void setCurrentStatement(Context context, int currentStatement) {
        this.currentStatement = currentStatement;
        UserPreferences.setCurrentStatement(context, this.currentStatement);
    }

    public void incrementCurrentStatement(Context context) {
        this.currentStatement += 1;
        UserPreferences.setCurrentStatement(context, this.currentStatement);
    }

    public void saveNotifications(Context context) {
        UserPreferences.setNotifications(context, notifications);
    }

    public int getCurrentStatement() {
        return currentStatement;
    }

    /**
     * Returns null for any id with no paragraph, including a choice id left at 0 when no paragraph
     * has id 0.
     */
    public Paragraph getParagraphById(int paragraphId) {
        return mNodes.get(paragraphId);
    }

    public Paragraph getCurrentParagraph() {
        return this.currentParagraph;
    }

    /**
     * Follows choiceOneId, appends it to the history, restarts at statement 0 of the new paragraph
     * and persists both values; mStory is this same instance.
     */
    public void chooseA(Context context) {
        int nextParagraphId = currentParagraph.choiceOneId;
        choices.add(nextParagraphId);
        currentParagraph = mStory.getParagraphById(nextParagraphId);
        currentStatement = 0;
        UserPreferences.setChoices(context, choices);
        UserPreferences.setCurrentStatement(context, currentStatement);
    }

    /**
     * Same as chooseA but follows choiceTwoId.
     */
    public void chooseB(Context context) {
        int nextParagraphId = currentParagraph.choiceTwoId;
        choices.add(nextParagraphId);
        currentParagraph = mStory.getParagraphById(nextParagraphId);
        currentStatement = 0;
        UserPreferences.setChoices(context, choices);
        UserPreferences.setCurrentStatement(context, currentStatement);
    }

    /**
     * Full restart: the history becomes [1], and the notifications and statement index are
     * cleared, all of them persisted.
     */
    public void reset(Context context) {
        choices = new ArrayList<>();
        choices.add(1);

        UserPreferences.setChoices(context, choices);

        notifications = new ArrayList<>();
        UserPreferences.setNotifications(context, notifications);

        currentStatement = 0;
        UserPreferences.setCurrentStatement(context, currentStatement);

        currentParagraph = getParagraphById(1);
    }

    public ArrayList<Integer> getChoices() {
        return choices;
    }

    /**
     * Unlike reset, this only resets the history and the current paragraph; currentStatement and
     * notifications keep their values and are not saved.
     */
    public void resetStory(Context context) {
        currentParagraph = getParagraphById(1);
        choices.clear();
        choices.add(currentParagraph.id);
        UserPreferences.setChoices(context, choices);
    }

    /**
     * Drops the first occurrence of paragraphId and everything after it, so the entry before it
     * becomes current. currentStatement is set to that paragraph's sentence count, marking all its
     * sentences as already shown. Example: with choices [1, 4, 7, 9], rewinding to 7 gives [1, 4]
     * with paragraph 4 current. If the id is absent, the list is kept and its last paragraph is
     * treated as fully shown.
     */
    public void rewindToPosition(Context context, int paragraphId) {
        int indexOfParagraphInChoices = choices.indexOf(paragraphId);

        if (indexOfParagraphInChoices > -1) {
            // Copying the subList view into a new ArrayList lets later appends work on an
            // independent list.
            choices = new ArrayList<>(choices.subList(0, indexOfParagraphInChoices));
        }

        currentParagraph = mStory.getParagraphById(choices.get(choices.size() - 1));
        UserPreferences.setChoices(context, choices);
        currentStatement = currentParagraph.statements.size();
        UserPreferences.setCurrentStatement(context, currentStatement);
    }
}
