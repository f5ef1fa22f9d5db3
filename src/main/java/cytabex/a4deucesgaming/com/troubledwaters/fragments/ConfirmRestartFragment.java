/*
 * Confirms a restart from a given paragraph and returns that paragraph id to the target fragment.
 * newInstance stores the id in the arguments, and onCreateDialog reads it back. Both buttons send
 * it in EXTRA_PARAGRAPH_ID through the target's onActivityResult with the target request code:
 * RESULT_OK for yes and RESULT_CANCELED for no. The choice sound plays first if sound was on at
 * creation.
 */
package cytabex.a4deucesgaming.com.troubledwaters.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cytabex.a4deucesgaming.com.troubledwaters.R;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.SoundHelper;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.UserPreferences;

public class ConfirmRestartFragment extends DialogFragment {
    private SoundHelper mSoundHelper;
    private boolean isSoundOn;
    /**
     * This is the key the target reads from the result intent; ARG_PARAGRAPH_ID is only the key
     * for the arguments.
     */
    public static final String EXTRA_PARAGRAPH_ID = "cytabex.a4deucesgaming.com.troubledwaters.paragraphId";
    private static final String ARG_PARAGRAPH_ID = "paragraphId";

    private void SendResult(int resultCode, int paragraphId){
        // With no target fragment, the result and the paragraph id go nowhere.
        if(getTargetFragment() == null) return;

        Intent i = new Intent();
        i.putExtra(EXTRA_PARAGRAPH_ID, paragraphId);

        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode ,i);
    }

    public static ConfirmRestartFragment newInstance(int paragraphId) {

        Bundle args = new Bundle();
        // The id is stored as a Serializable Integer through autoboxing, and onCreateDialog casts
        // it back to Integer.
        args.putSerializable(ARG_PARAGRAPH_ID, paragraphId);
        ConfirmRestartFragment fragment = new ConfirmRestartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSoundOn = UserPreferences.getIsSoundOn(getActivity());
        mSoundHelper = new SoundHelper(getActivity());
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_confirm_restart,null);
        // Create this fragment through newInstance: without the argument the cast yields null and
        // unboxing throws. For example, newInstance(7) makes both buttons report paragraph 7.
        final int paragraphId = (Integer) getArguments().getSerializable(ARG_PARAGRAPH_ID);

        Button yesButton = (Button) v.findViewById(R.id.fragment_yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSoundOn){
                    mSoundHelper.playChoiceSound();
                }
                SendResult(Activity.RESULT_OK, paragraphId);
            }
        });

        Button noButton = (Button) v.findViewById(R.id.fragment_no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSoundOn){
                    mSoundHelper.playChoiceSound();
                }
                // Cancel still carries the id, so the target can tell which paragraph was
                // declined.
                SendResult(Activity.RESULT_CANCELED, paragraphId);
            }
        });


        return new AlertDialog.Builder(getActivity(), R.style.RewindTheme)
                .setView(v)
                .create();

    }
}
