package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import cytabex.a4deucesgaming.com.troubledwaters.R;

/**
 * Hands a tweet or a rating to the app that handles it: Twitter's web intent, the store's page.
 */
public class SocialHelper {

    public static void tweet(Activity activity) {
        Uri uri = Uri.parse("https://twitter.com/intent/tweet").buildUpon()
                .appendQueryParameter("text", activity.getString(R.string.tweet_text))
                .build();
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * isUserRequested is true when the player tapped Rate, as from the game screen's only call.
     */
    public static void rate(Activity activity, boolean isUserRequested) {
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
