/*
 * Shows a yes/no dialog that confirms fast mode. Each button plays the choice sound if sound was
 * on when the fragment was created. It then reports RESULT_OK or RESULT_CANCELED straight to the
 * target fragment's onActivityResult, with the target request code and an empty intent. The caller
 * must set a target fragment for the answer to go anywhere.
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

public class ConfirmFastModeFragment extends DialogFragment {

    private SoundHelper mSoundHelper;
    private boolean isSoundOn;

    private void SendResult(int resultCode){
        // Without a target fragment the answer is dropped silently.
        if(getTargetFragment() == null) return;

        Intent i = new Intent();
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode ,i);
    }

    public static ConfirmFastModeFragment newInstance() {

        return new ConfirmFastModeFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting is read once here, so toggling sound while the dialog is open has no effect
        // on its clicks.
        isSoundOn = UserPreferences.getIsSoundOn(getActivity());
        mSoundHelper = new SoundHelper(getActivity());
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with no parent because the AlertDialog hosts it through setView.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_confirm_fast_mode,null);

        Button yesButton = (Button) v.findViewById(R.id.fragment_yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSoundOn){
                    mSoundHelper.playChoiceSound();
                }
                SendResult(Activity.RESULT_OK);
            }
        });

        Button noButton = (Button) v.findViewById(R.id.fragment_no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isSoundOn){
                    mSoundHelper.playChoiceSound();
                }
                SendResult(Activity.RESULT_CANCELED);
            }
        });


        // RewindTheme styles the dialog, whose only content is the inflated view with the two
        // buttons.
        return new AlertDialog.Builder(getActivity(), R.style.RewindTheme)
                .setView(v)
                .create();

    }
}
