/*
 * Turns a choice action into an ordered broadcast for ChoiceReceiver that only receivers holding
 * the private permission get, starting with RESULT_OK. IntentService handles each start intent in
 * turn on a worker thread.
 */
package cytabex.a4deucesgaming.com.troubledwaters.Services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import cytabex.a4deucesgaming.com.troubledwaters.Receivers.ChoiceReceiver;

public class ChoiceService extends IntentService {

    public static final String TAG = "ChoiceService";
    public static final String PERM_PRIVATE = "cytabex.a4deucesgaming.com.troubledwaters.PRIVATE_PERM";

    public static Intent newIntent(Context c, String action){
        Intent i = new Intent(c, ChoiceService.class);
        i.setAction(action);
        return i;
    }


    public ChoiceService() {
        super("ChoiceService");
    }

    public ChoiceService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Send the broadcast
        sendOrderedBroadcast(ChoiceReceiver.buildIntent(intent.getAction()), PERM_PRIVATE, null, null, Activity.RESULT_OK, null, null);
    }


}
