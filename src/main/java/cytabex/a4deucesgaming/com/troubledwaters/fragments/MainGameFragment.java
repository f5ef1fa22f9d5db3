/*
 * Plays an interactive story as a scrolling chat list: statements are appended one at a time, a
 * two-way choice is offered at the end of each paragraph, and each choice made stays in the list
 * as a rewind cell. Story holds the progress, which is the list of chosen paragraph ids and the
 * current statement index. rebuildDisplay redraws the whole list from that progress, while
 * displayNextMessage and displayCurrentMessage call each other to move it forward one statement at
 * a time. A statement with a delay after it sets a DelayService alarm instead of continuing, and a
 * broadcast on DelayedMessageReceiver.FILTER_NAME restarts the chain; that broadcast and the
 * choice broadcasts are received only between onResume and onPause. A gauge needle animation plays
 * before flagged statements and before the choices, and confirmation dialogs report back through
 * onActivityResult to reset, rewind or turn on fast mode.
 */
package cytabex.a4deucesgaming.com.troubledwaters.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cytabex.a4deucesgaming.com.troubledwaters.Manifest;
import cytabex.a4deucesgaming.com.troubledwaters.R;
import cytabex.a4deucesgaming.com.troubledwaters.Receivers.ChoiceReceiver;
import cytabex.a4deucesgaming.com.troubledwaters.Receivers.DelayedMessageReceiver;
import cytabex.a4deucesgaming.com.troubledwaters.Services.DelayService;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.NotificationHelper;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.SocialHelper;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.SoundHelper;
import cytabex.a4deucesgaming.com.troubledwaters.helpers.UserPreferences;
import cytabex.a4deucesgaming.com.troubledwaters.models.CellType;
import cytabex.a4deucesgaming.com.troubledwaters.models.CharacterSentenceCell;
import cytabex.a4deucesgaming.com.troubledwaters.models.ChoiceCell;
import cytabex.a4deucesgaming.com.troubledwaters.models.ChoiceNum;
import cytabex.a4deucesgaming.com.troubledwaters.models.ItemCell;
import cytabex.a4deucesgaming.com.troubledwaters.models.Paragraph;
import cytabex.a4deucesgaming.com.troubledwaters.models.RewindData;
import cytabex.a4deucesgaming.com.troubledwaters.models.RewindPointCell;
import cytabex.a4deucesgaming.com.troubledwaters.models.Sentence;
import cytabex.a4deucesgaming.com.troubledwaters.models.Story;
import cytabex.a4deucesgaming.com.troubledwaters.models.StoryCells;

public class MainGameFragment extends Fragment{
    private ImageView mGaugeNeedle;
    private Button mChooseA;
    private Button mChooseB;
    private Button mReset;
    private Button mTweet;
    private Button mFastMode;
    private Button mRate;
    private SeekBar mMusic;
    private SeekBar mSound;
    private ImageView mOptions;
    private RecyclerView mStoryRecyclerView;
    private RelativeLayout mMainContentView;
    private CellAdapter mStatementAdapter;
    private SoundHelper mSoundHelper;

    private Story mStory;
    /**
     * True once every statement of the current paragraph has been reached and the paragraph lacks
     * a valid pair of choice ids. Only then do rewind cells get a button background and respond to
     * taps.
     */
    private boolean didReachEnd = false;

    /**
     * Cells now on screen, in order. rebuildDisplay replaces this object, and
     * displayCurrentMessage, MakeChoice and the choices runnable add to it. The adapter reads this
     * field on every call, so any replacement becomes visible at the next notify.
     */
    private StoryCells storyCells = new StoryCells();

    /**
     * These flags are loaded from UserPreferences in onCreateView and written back in onPause. The
     * sound slider also saves its flag at once.
     */
    private boolean isMusicOn = true;
    private boolean isSoundOn = true;
    private boolean isShowingOptions = false;
    private boolean isFastModeOn = false;
    /**
     * True from showAnimation until removeAnimation runs. onPause reads it to tell whether a
     * statement was still waiting on the gauge rather than on an alarm.
     */
    private boolean isShowingAnimation = false;

    private static final String DIALOG_RESET_TAG = "DialogResetTag";
    private static final String DIALOG_RESTART_TAG = "DialogRestartTag";
    private static final String DIALOG_FAST_MODE_TAG = "DialogFastModeTag";
    private static final String ARG_PARAGRAPH_ID = "paragraph_id";
    /**
     * Request codes passed to the dialogs as their target request code. onActivityResult uses them
     * to tell the three dialog results apart.
     */
    private static final int REQUEST_CONFIRM_RESTART = 0;
    private static final int REQUEST_CONFIRM_RESET = 1;
    private static final int REQUEST_CONFIRM_FAST_MODE = 2;

    /**
     * Kept so onActivityResult can dismiss the dialog that answered. They are set when a dialog is
     * shown, or found again by tag in onCreateView after the view is recreated.
     */
    private ConfirmResetFragment resetDialog;
    private ConfirmRestartFragment restartDialog;
    private ConfirmFastModeFragment fastModeDialog;

    /**
     * Receives the delayed-message broadcast and carries the story on from the statement the alarm
     * was waiting for. It is registered in onResume and unregistered in onPause, so it never runs
     * while the fragment is paused.
     */
    private BroadcastReceiver mDelayedMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            displayNextMessage();
            setResultCode(0);
        }
    };

    /**
     * Registered for both choice actions. Every action other than FILTER_CHOICE_A is treated as
     * choice B. Notifications are cleared before the choice is made.
     */
    private BroadcastReceiver mChoiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NotificationHelper.cancelAll(context);

            if (intent.getAction().equals(ChoiceReceiver.FILTER_CHOICE_A)) {
                MakeChoice(ChoiceNum.A);
            } else {
                MakeChoice(ChoiceNum.B);
            }

            setResultCode(0);
        }
    };

    /**
     * Turns the fragment's storyCells into three kinds of row: sentences, open choices and rewind
     * points. Counts and positions always come from storyCells.items as it is at that moment, so
     * the list can be replaced or extended between notifications.
     */
    private class CellAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<ItemCell> mStatements;
        private int lastPosition = -1;

        public CellAdapter(List<ItemCell> statements) {
            mStatements = statements;
        }

        @Override
        public int getItemCount() {
            return storyCells.items.size();
        }

        @Override
        public int getItemViewType(int position) {
            ItemCell cell = storyCells.items.get(position);

            // Exact class match, not instanceof, so subclasses of these cells do not get these
            // types, which must match the cases in onBindViewHolder and onCreateViewHolder.
            if (cell.getClass() == CharacterSentenceCell.class) {
                return CellType.SENTENCE;
            } else if (cell.getClass() == ChoiceCell.class) {
                return CellType.CHOICE;
            } else if (cell.getClass() == RewindPointCell.class) {
                return CellType.REWINDPOINT;
            }

            // Any other cell class gets the base adapter's type, 0. onCreateViewHolder sends that
            // to its default case unless 0 equals one of the CellType constants.
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            // The holder's view type decides how the cell's getValue() result is cast. A sentence
            // holds a String, a choice holds a list of at least two option texts, and a rewind
            // point holds RewindData.
            if (holder.getItemViewType() == CellType.SENTENCE) {
                CharacterSentenceCell item = (CharacterSentenceCell) storyCells.items.get(position);
                SentenceHolder sentenceHolder = (SentenceHolder)holder;
                sentenceHolder.mSentence.setText((String)item.getValue());
            } else if (holder.getItemViewType() == CellType.CHOICE) {
                ChoiceCell item = (ChoiceCell) storyCells.items.get(position);
                ArrayList<String> options = (ArrayList<String>)item.getValue();
                ChoiceHolder choiceHolder = (ChoiceHolder)holder;
                choiceHolder.mChoiceOneText.setText("A:  " +  options.get(0));
                choiceHolder.mChoiceTwoText.setText("B:  " +  options.get(1));
            } else if (holder.getItemViewType() == CellType.REWINDPOINT) {
                RewindPointCell item = (RewindPointCell) storyCells.items.get(position);
                RewindData rewindData = (RewindData) item.getValue();
                RewindHolder rewindHolder = (RewindHolder)holder;
                // Stored at each bind because holders are reused for other positions. The click
                // listener reads this value to find its cell.
                rewindHolder.position = position;
                rewindHolder.mChoiceOneText.setText("A:  " + rewindData.choice1Text);
                rewindHolder.mChoiceTwoText.setText("B:  " + rewindData.choice2Text);

                // Any choiceNum other than A colours the second option as the one chosen.
                if (rewindData.choiceNum == ChoiceNum.A) {
                    rewindHolder.mChoiceOneText.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.chosen_option));
                    rewindHolder.mChoiceTwoText.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.non_chosen_option));
                } else {
                    rewindHolder.mChoiceTwoText.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.chosen_option));
                    rewindHolder.mChoiceOneText.setTextColor(
                            ContextCompat.getColor(getActivity(), R.color.non_chosen_option));
                }

                // Set again on every bind, because a reused holder may have been built or last
                // bound while didReachEnd had the other value.
                if (didReachEnd) {
                    holder.itemView.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rewind_button));
                } else {
                    holder.itemView.setBackground(null);
                }
            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder baseViewHolder;

            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());

            switch (viewType) {
                case CellType.SENTENCE:
                    // The focus request is posted, so it runs on a later pass of the main looper
                    // after the holder has been returned. It happens once per created view and not
                    // on rebinds.
                    final View cellView = layoutInflater.inflate(R.layout.cell_sentence, parent, false);

                    Handler handler = new Handler();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run() {
                            cellView.requestFocus();
                        }
                    });
                    baseViewHolder = new SentenceHolder(cellView);
                    break;
                case CellType.CHOICE:
                    View choiceView = layoutInflater.inflate(R.layout.cell_choice, parent, false);
                    baseViewHolder = new ChoiceHolder(choiceView);
                    break;
                case CellType.REWINDPOINT:
                    // Rewind points reuse the choice layout, so their text views have the same ids
                    // as those of ChoiceHolder.
                    View rewindView = layoutInflater.inflate(R.layout.cell_choice, parent, false);
                    baseViewHolder = new RewindHolder(rewindView);
                    break;
                // A holder of an unknown type is never filled in by onBindViewHolder, because none
                // of its cases match.
                default:
                    View fallbackView = layoutInflater.inflate(R.layout.cell_sentence, parent, false);
                    baseViewHolder = new ChoiceHolder(fallbackView);
            }

            return baseViewHolder;
        }

        private class RewindHolder extends RecyclerView.ViewHolder {
            public TextView mChoiceOneText;
            public TextView mChoiceTwoText;
            public int position;

            public RewindHolder(View view) {
                super(view);
                mChoiceOneText = (TextView)view.findViewById(R.id.cell_choice_one);
                mChoiceTwoText = (TextView)view.findViewById(R.id.cell_choice_two);

                // This only covers a newly created holder. onBindViewHolder sets the background
                // again for each position.
                if (didReachEnd) {
                    view.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.rewind_button));
                } else {
                    view.setBackground(null);
                }

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // didReachEnd is read at tap time, so taps before the end of the story do
                        // nothing. The dialog carries the paragraph chosen at this point. If the
                        // dialog confirms, onActivityResult rewinds the story to that paragraph.
                        if (didReachEnd) {
                            RewindPointCell cell = (RewindPointCell)storyCells.items.get(position);
                            RewindData data = (RewindData)cell.getValue();
                            FragmentManager fm = getActivity().getSupportFragmentManager();
                            restartDialog = ConfirmRestartFragment.newInstance(data.paragraphId);
                            restartDialog.setTargetFragment(MainGameFragment.this, REQUEST_CONFIRM_RESTART);
                            restartDialog.show(fm, DIALOG_RESTART_TAG);
                        }
                    }
                });
            }
        }

        private class ChoiceHolder extends RecyclerView.ViewHolder {
            public TextView mChoiceOneText;
            public TextView mChoiceTwoText;

            public ChoiceHolder(View view) {
                super(view);
                mChoiceOneText = (TextView)view.findViewById(R.id.cell_choice_one);
                mChoiceTwoText = (TextView)view.findViewById(R.id.cell_choice_two);
            }
        }

        private class SentenceHolder extends RecyclerView.ViewHolder {
            public TextView mSentence;

            public SentenceHolder(View view) {
                super(view);
                mSentence = (TextView)view.findViewById(R.id.cell_sentence_text);
            }
        }
    }

    /**
     * Must run before the listeners and the initial slider and button states are set up in
     * onCreateView, because those read the flags.
     */
    private void loadPreferences() {
        isMusicOn = UserPreferences.getIsMusicOn(getActivity());
        isSoundOn = UserPreferences.getIsSoundOn(getActivity());
        isFastModeOn = UserPreferences.getIsFastModeOn(getActivity());
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_game, container, false);

        mMainContentView = (RelativeLayout)view.findViewById(R.id.main_view_container);

        // Shared story state. Every display and choice method in this class reads it and moves it
        // forward.
        mStory = Story.get(getActivity());
        loadPreferences();

        // Released in onDestroy, so each created view gets its own helper.
        mSoundHelper = new SoundHelper(getActivity());

        // A dialog left open when the screen is recreated, on rotation say, comes back with the
        // fragment manager; onActivityResult dismisses it through these fields.
        FragmentManager dialogs = getActivity().getSupportFragmentManager();
        restartDialog = (ConfirmRestartFragment) dialogs.findFragmentByTag(DIALOG_RESTART_TAG);
        resetDialog = (ConfirmResetFragment) dialogs.findFragmentByTag(DIALOG_RESET_TAG);
        fastModeDialog = (ConfirmFastModeFragment) dialogs.findFragmentByTag(DIALOG_FAST_MODE_TAG);

        mStoryRecyclerView = (RecyclerView) view.findViewById(R.id.story_recycler_view);
        mStoryRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mStatementAdapter = new CellAdapter(storyCells.items);
        mStoryRecyclerView.setAdapter(mStatementAdapter);
        // With no item animator, the frequent notifyItemChanged calls on the last cell redraw it
        // without the default change animation.
        mStoryRecyclerView.setItemAnimator(null);

        mGaugeNeedle = (ImageView)view.findViewById(R.id.gauge_needle);
        mChooseA = (Button)view.findViewById(R.id.main_game_activity_choose_a_button);
        mChooseA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeChoice(ChoiceNum.A);

                if (isShowingOptions) {
                    hideOptions();
                }
            }
        });

        mChooseB = (Button)view.findViewById(R.id.main_game_activity_choose_b_button);
        mChooseB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeChoice(ChoiceNum.B);

                if (isShowingOptions) {
                    hideOptions();
                }
            }
        });

        mReset = (Button)view.findViewById(R.id.main_game_activity_reset_button);
        mReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSoundOn) {
                    mSoundHelper.playChoiceSound();
                }

                FragmentManager fm = getActivity().getSupportFragmentManager();
                resetDialog = ConfirmResetFragment.newInstance();
                resetDialog.setTargetFragment(MainGameFragment.this, REQUEST_CONFIRM_RESET);
                resetDialog.show(fm, DIALOG_RESET_TAG);
            }
        });

        mFastMode = (Button)view.findViewById(R.id.main_game_activity_fast_mode_button);
        // Turning fast mode off takes effect at once. Turning it on waits for the confirmation
        // dialog, and onActivityResult sets the flag. The flag is saved to preferences only in
        // onPause.
        mFastMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSoundOn) {
                    mSoundHelper.playChoiceSound();
                }

                if (isFastModeOn) {
                    isFastModeOn = false;
                    mFastMode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.fast_mode_off));
                } else {
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    fastModeDialog = ConfirmFastModeFragment.newInstance();
                    fastModeDialog.setTargetFragment(MainGameFragment.this, REQUEST_CONFIRM_FAST_MODE);
                    fastModeDialog.show(fm, DIALOG_FAST_MODE_TAG);
                }
            }
        });

        if (isFastModeOn) {
            mFastMode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.fast_mode_on));
        } else {
            mFastMode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.fast_mode_off));
        }

        mTweet = (Button)view.findViewById(R.id.main_game_activity_tweet_button);
        mTweet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSoundOn) {
                    mSoundHelper.playChoiceSound();
                }

                tweet();
            }
        });

        mRate = (Button)view.findViewById(R.id.main_game_activity_rate_button);
        mRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isSoundOn) {
                    mSoundHelper.playChoiceSound();
                }

                rate(true);
            }
        });

        mMusic = (SeekBar)view.findViewById(R.id.main_game_activity_music_switch);
        // The seek bar works as a two-position switch, with the left end meaning on. For example,
        // releasing at 30 snaps it to 0 and starts the music, releasing at 70 snaps it to 100 and
        // stops it, and exactly 50 counts as on. The music flag is saved in onPause.
        mMusic.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() <= 50) {
                    seekBar.setProgress(0);
                    isMusicOn = true;
                    mSoundHelper.playMusic();
                } else {
                    seekBar.setProgress(100);
                    isMusicOn = false;
                    mSoundHelper.stopMusic();
                }
            }
        });

        // Off is shown as progress 100. When music is on, the bar keeps the progress the layout
        // gives it.
        if (!isMusicOn) {
            mMusic.setProgress(100);
        }

        mSound = (SeekBar)view.findViewById(R.id.main_game_activity_sound_switch);
        // The same two-position switch as music, but the new value is also written to preferences
        // as soon as the thumb is released.
        mSound.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (seekBar.getProgress() <= 50) {
                    seekBar.setProgress(0);
                    isSoundOn = true;
                } else {
                    seekBar.setProgress(100);
                    isSoundOn = false;
                }
                UserPreferences.setIsSoundOn(getActivity(), isSoundOn);
            }
        });

        if (!isSoundOn) {
            mSound.setProgress(100);
        }

        mOptions = (ImageView)view.findViewById(R.id.main_game_activity_options);
        // Toggles the options panel for each touch event delivered to this listener. Returning
        // false lets the view's own touch handling run as well.
        mOptions.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isShowingOptions) {
                    showOptions();
                }
                else {
                    hideOptions();
                }
                return false;
            }
        });

        // Any drag inside the list asks the list's parent not to intercept the touch, so the
        // parent does not take over the gesture. Returning false leaves scrolling to the
        // RecyclerView itself.
        mStoryRecyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                switch(e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        rv.getParent().requestDisallowInterceptTouchEvent(true);
                        break;
                default:
                        break;
                }

                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        // The choice buttons stay disabled until the choices runnable enables them for a paragraph
        // with two valid choices.
        disableButtons();

        return view;
    }

    /**
     * Each branch first dismisses the dialog that answered, then acts only on RESULT_OK. A
     * cancelled dialog leaves the story untouched.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CONFIRM_RESTART)
        {
            restartDialog.dismiss();
            if (resultCode == Activity.RESULT_OK)
            {
                int paragraphId = (Integer)data.getSerializableExtra(ConfirmRestartFragment.EXTRA_PARAGRAPH_ID);
                mStory.rewindToPosition(getActivity(), paragraphId);
                didReachEnd = false;
                rebuildDisplay();
            }
        }
        else if (requestCode == REQUEST_CONFIRM_RESET) {
            resetDialog.dismiss();
            if (resultCode == Activity.RESULT_OK)
            {
                mStory.reset(getActivity());
                didReachEnd = false;
                rebuildDisplay();
                // rebuildDisplay lists the statements up to the current one, so the index moves
                // past it before displayNextMessage continues with the next statement, the same
                // step onResume takes.
                mStory.incrementCurrentStatement(getActivity());
                displayNextMessage();
            }
        }
        else if (requestCode == REQUEST_CONFIRM_FAST_MODE) {
            fastModeDialog.dismiss();
            if (resultCode == Activity.RESULT_OK)
            {
                isFastModeOn = true;
                mFastMode.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.fast_mode_on));
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mSoundHelper.stopMusic();
        mSoundHelper.release();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pending gauge and choice callbacks are dropped so they cannot run while paused. onResume
        // brings the choices back through rebuildDisplay.
        mShowAnimationHandler.removeCallbacks(mShowAnimationRunnable);
        mDisplayChoicesHandler.removeCallbacks(mDisplayChoicesRunnable);

        int currentStatement = mStory.getCurrentStatement();

        // When the previous statement carried a delay, a DelayService alarm waits for the current
        // one, unless the gauge already runs before it: then that alarm has fired or was never
        // set. Notifications are scheduled only at the first statement, after a zero-delay one or
        // while the gauge runs, and never once the end is reached.
        if (!didReachEnd) {
            if (currentStatement == 0) {
                NotificationHelper.scheduleNotifications(getActivity());
            } else if (currentStatement > 0 && (mStory.getCurrentParagraph().statements.get(currentStatement - 1).delaySecondsAfter == 0 || isShowingAnimation)) {
                NotificationHelper.scheduleNotifications(getActivity());
            }
        }
        // The gauge's callback was dropped above.
        isShowingAnimation = false;

        savePreferences();
        mSoundHelper.stopMusic();

        // These calls must match the registrations in onResume. Once they are unregistered, alarm
        // and choice broadcasts no longer reach this fragment.
        getActivity().unregisterReceiver(mDelayedMessageReceiver);
        getActivity().unregisterReceiver(mChoiceReceiver);
    }

    private void savePreferences() {
        UserPreferences.setIsMusicOn(getActivity(), isMusicOn);
        UserPreferences.setIsSoundOn(getActivity(), isSoundOn);
        UserPreferences.setIsFastModeOn(getActivity(), isFastModeOn);
    }

    @Override
    public void onResume() {
        super.onResume();

        // A current statement on the notification list came while the game was closed, and no
        // DelayService alarm waits for it. cancelAll empties the list.
        boolean isCurrentStatementNotified = mStory.getNotifications().contains(mStory.getCurrentStatement());
        NotificationHelper.cancelAll(getActivity());

        // The delayed-message receiver only accepts broadcasts from senders holding PRIVATE_PERM.
        // A null handler makes it run on the main thread.
        getActivity().registerReceiver(mDelayedMessageReceiver,
                new IntentFilter(DelayedMessageReceiver.FILTER_NAME),
                Manifest.permission.PRIVATE_PERM, null);
        getActivity().registerReceiver(mChoiceReceiver, new IntentFilter(ChoiceReceiver.FILTER_CHOICE_A));
        getActivity().registerReceiver(mChoiceReceiver, new IntentFilter(ChoiceReceiver.FILTER_CHOICE_B));

        // With a single entry in the choice list, the index goes back to 0. For example, after
        // rebuildDisplay lists statement 0, the next check advances the index to 1 and the
        // paragraph plays again from there.
        if (mStory.getChoices().size() == 1) {
            mStory.setCurrentStatement(getActivity(), 0);
        }

        rebuildDisplay();

        // The fragment advances the story itself when no alarm is waiting and the current
        // statement is not the paragraph's last. For example, with 5 statements, a current index
        // of 2 and statement 1 having a zero delay, rebuildDisplay has listed statement 2, so the
        // index moves to 3 and display continues. With an index of 4 nothing happens, because
        // rebuildDisplay has already handled the choices or the end.
        if ((mStory.getCurrentStatement() <= 0 || mStory.getCurrentParagraph().statements.get(mStory.getCurrentStatement() - 1).delaySecondsAfter <= 0) && mStory.getCurrentStatement() < mStory.getCurrentParagraph().statements.size() - 1) {
            mStory.incrementCurrentStatement(getActivity());
            displayNextMessage();
        } else if (isCurrentStatementNotified && mStory.getCurrentStatement() > 0 && mStory.getCurrentParagraph().statements.get(mStory.getCurrentStatement() - 1).delaySecondsAfter > 0) {
            // rebuildDisplay left the notified statement out as if it waited on an alarm: it is
            // shown now, and the story plays on from it.
            displayCurrentMessage();
        }

        if (isMusicOn) {
            mSoundHelper.playMusic();
        }

        scrollToBottom();
    }

    private void disableButtons() {
        mChooseA.setEnabled(false);
        mChooseB.setEnabled(false);
    }

    private void enableButtons() {
        mChooseA.setEnabled(true);
        mChooseB.setEnabled(true);
    }

    /**
     * Moves the main content up by a fixed pixel offset over 300 ms to reveal the options panel.
     * hideOptions moves it back to 0.
     */
    private void showOptions() {
        mMainContentView.animate().translationY(-1065f).setInterpolator(new AccelerateDecelerateInterpolator()).setDuration(300).start();
        isShowingOptions = true;
        mOptions.setImageResource(R.drawable.options_down);
    }

    private void hideOptions() {
        mMainContentView.animate().translationY(0f).setDuration(300).start();
        isShowingOptions = false;
        mOptions.setImageResource(R.drawable.options_up);
    }

    /**
     * Builds the list from the story's progress alone. Each chosen paragraph except the last is
     * listed in full, followed by a rewind cell, and the last one is listed up to the current
     * statement. For example, with choices [1, 4, 9], paragraphs 1 and 4 are listed in full.
     * Paragraph 4's rewind cell marks A if 9 is its choiceOneId and B otherwise. Paragraph 9 is
     * then listed up to its current statement.
     */
    private void rebuildDisplay(){
        // Replaces the list outright instead of clearing it. The adapter reads the field and is
        // told of the new list once it is built.
        storyCells = new StoryCells();

        // Cleared first and worked out again further down, so a rewind or reset that moves away
        // from the end turns the rewind buttons back off.
        didReachEnd = false;

        // Gather all the statements up to and having made the current choice
        int index = 0;
        int chosenId;
        int lastChoice = mStory.getChoices().size() - 1;

        for (index = 0; index < lastChoice; index++) {
            chosenId = mStory.getChoices().get(index);
            Paragraph chosenParagraph = mStory.getParagraphById(chosenId);

            for (Sentence statement : chosenParagraph.statements) {
                storyCells.Append(new CharacterSentenceCell(statement.text));
            }

            if (index != mStory.getChoices().size() - 1) {
                int nextChosenId = mStory.getChoices().get(index + 1);
                String option1Text = mStory.getParagraphById(chosenParagraph.choiceOneId).buttonText;
                String option2Text = mStory.getParagraphById(chosenParagraph.choiceTwoId).buttonText;
                int selectedOption = (nextChosenId == chosenParagraph.choiceOneId ? ChoiceNum.A : ChoiceNum.B);
                RewindData data = new RewindData(option1Text, option2Text, nextChosenId, selectedOption);
                RewindPointCell cell = new RewindPointCell(data);
                storyCells.Append(cell);
            }
        }

        Paragraph currentParagraph = mStory.getCurrentParagraph();
        ArrayList<Integer> choices = mStory.getChoices();
        boolean isCurrentStatementPending = false;
        // Gather any statements that have already happened since the last choice
        if (choices.size() > 0) {
            int lastChoiceId = choices.get(choices.size() - 1);
            Paragraph lastChosenParagraph = mStory.getParagraphById(lastChoiceId);
            int stmtIndex = mStory.getCurrentStatement();

            // Clamps to the last valid index, since the current statement can run one past the end
            // after the final statement is shown; then every statement is listed.
            if (stmtIndex >= lastChosenParagraph.statements.size()) {
                stmtIndex = lastChosenParagraph.statements.size() - 1;
            }

            for (index = 0; index <= stmtIndex; index++) {
                Sentence statement = lastChosenParagraph.statements.get(index);

                if (index == mStory.getCurrentStatement() && (index > 0)) {
                    Sentence previousStatement = lastChosenParagraph.statements.get(stmtIndex - 1);

                    if (previousStatement.delaySecondsAfter == 0) {
                        storyCells.Append(new CharacterSentenceCell(statement.text));
                    } else {
                        isCurrentStatementPending = true;
                    }
                } else {
                    storyCells.Append(new CharacterSentenceCell(statement.text));
                }
            }
        }
        mStatementAdapter.notifyDataSetChanged();

        // At or past the last statement, a missing choice id (zero or less) marks the end of the
        // story. Otherwise, once the last statement is listed and not waiting on its alarm, the
        // choices are shown at once, without the gauge animation.
        if (mStory.getCurrentStatement() >= currentParagraph.statements.size() - 1) {
            if (currentParagraph.choiceOneId <= 0 || currentParagraph.choiceTwoId <= 0) {
                didReachEnd = true;
            }
        }
        if (mStory.getCurrentStatement() >= currentParagraph.statements.size() - 1 && !didReachEnd && !isCurrentStatementPending) {
            showChoices(false);
        }
    }

    /**
     * Called for the statement at the current index. If that statement is flagged, the gauge plays
     * first. Past the last statement, a paragraph with two valid choice ids gets the animated
     * choices; otherwise the story has ended and the list is rebuilt so the rewind cells become
     * buttons.
     */
    public void displayNextMessage() {
        Paragraph currentParagraph = mStory.getCurrentParagraph();
        int stmtNum = mStory.getCurrentStatement();
        if (stmtNum < currentParagraph.statements.size()) {
            Sentence statement = currentParagraph.statements.get(stmtNum);

            if (statement.showAnimationDelay) {
                showAnimation(statement.delaySecondsBefore);
            } else {
                displayCurrentMessage();
            }
        } else if (currentParagraph.choiceOneId > 0 && currentParagraph.choiceTwoId > 0) {
            showChoices(true);
        }
        else {
            didReachEnd = true;
            rebuildDisplay();
        }
    }

    /**
     * Appends the current statement, moves the index to the next one, and then either waits or
     * keeps going. A statement with a delay after it sets an alarm for the new index; with fast
     * mode on, that delay is always 5 seconds. A statement with no delay continues straight into
     * displayNextMessage, so a run of zero-delay statements appears within one call chain.
     */
    private void displayCurrentMessage() {
        Paragraph currentParagraph = mStory.getCurrentParagraph();

        if (mStory.getCurrentStatement() < currentParagraph.statements.size()) {
            Sentence statement = currentParagraph.statements.get(mStory.getCurrentStatement());
            CharacterSentenceCell cell = new CharacterSentenceCell(statement.text);

            if (isSoundOn) {
                mSoundHelper.playMessageSound();
            }

            storyCells.Append(cell);
            scrollToBottom();

            mStory.incrementCurrentStatement(getActivity());

            if (statement.delaySecondsAfter > 0) {
                int delay = statement.delaySecondsAfter;
                if (isFastModeOn) {
                    delay = 5;
                }
                DelayService.setServiceAlarm(getActivity(), mStory.getCurrentStatement(), delay, statement.text);
            } else {
                displayNextMessage();
            }
        }
    }

    /**
     * Cancelling first stops any running up or jitter step. A cancelled step does not run its end
     * action, so the chain stops there.
     */
    private void animateGaugeDown() {
        mGaugeNeedle.animate().cancel();
        mGaugeNeedle.animate().rotation(0)
                .setInterpolator(new DecelerateInterpolator()).setDuration(500).start();
    }

    /**
     * Needle sequence: up to 50° in 500 ms, a 2000 ms jitter, then down to 0 in 500 ms, for 3000
     * ms in total. That total matches the delay showChoices uses before offering the choices.
     */
    private void animateGaugeUp() {
        mGaugeNeedle.animate().rotation(50).setInterpolator(new OvershootInterpolator())
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animateGaugeJitter();
                    }
                }).setDuration(500).start();
    }

    /**
     * CycleInterpolator(2) applied to a move from 50° toward 45° swings the needle between 45° and
     * 55° twice and leaves it back at 50°.
     */
    private void animateGaugeJitter() {
        mGaugeNeedle.animate().rotation(45).setInterpolator(new CycleInterpolator(2))
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animateGaugeDown();
                    }
                }).setDuration(2000).start();
    }

    /**
     * Both handlers are created with the fragment on the main thread, so their runnables run on
     * the main thread.
     */
    private final Handler mShowAnimationHandler = new Handler();
    private final Runnable mShowAnimationRunnable = new Runnable() {
        @Override
        @SuppressLint("InlinedApi")
        public void run() {
            removeAnimation();
        }
    };

    /**
     * Plays the message sound and lowers the gauge in every case. The choice buttons are enabled
     * and a choice cell is added only when the current paragraph has two valid choice ids.
     * MakeChoice later removes that choice cell from the end of the list.
     */
    private final Handler mDisplayChoicesHandler = new Handler();
    private Runnable mDisplayChoicesRunnable =  new Runnable() {
        @Override
        public void run() {
            if (isSoundOn) {
                mSoundHelper.playMessageSound();
            }

            animateGaugeDown();
            ArrayList<String> choices = new ArrayList<>();

            int choice1Id = mStory.getCurrentParagraph().choiceOneId;
            int choice2Id = mStory.getCurrentParagraph().choiceTwoId;

            if (choice1Id > 0 && choice2Id > 0) {
                enableButtons();

                String choice1Text = mStory.getParagraphById(choice1Id).buttonText;
                String choice2Text = mStory.getParagraphById(choice2Id).buttonText;

                choices.add(choice1Text);
                choices.add(choice2Text);
                ChoiceCell choiceCell = new ChoiceCell(choices);

                storyCells.items.add(choiceCell);
                mStatementAdapter.notifyItemChanged(storyCells.items.size() - 1);
            }

            scrollToBottom();
        }
    };

    /**
     * Any earlier pending wait is removed so only one is ever queued. The delay is given in
     * seconds: 4 becomes 4000 ms before removeAnimation shows the statement.
     */
    private void showAnimation(int delaySeconds) {
        mShowAnimationHandler.removeCallbacks(mShowAnimationRunnable);

        mShowAnimationHandler.postDelayed(mShowAnimationRunnable, delaySeconds * 1000);
        isShowingAnimation = true;
        animateGaugeUp();
    }

    /**
     * Removing the pending runnable first keeps two calls from adding two choice cells. Without
     * animation, the runnable is still posted, so the choices appear on a later pass of the main
     * looper.
     */
    private void showChoices(boolean showAnimation) {
        mDisplayChoicesHandler.removeCallbacks(mDisplayChoicesRunnable);

        if (showAnimation) {
            animateGaugeUp();
            mDisplayChoicesHandler.postDelayed(mDisplayChoicesRunnable, 3000);
        } else {
            mDisplayChoicesHandler.post(mDisplayChoicesRunnable);
        }
    }

    /**
     * Ends the gauge wait that showAnimation started and shows the statement that was waiting for
     * it.
     */
    private void removeAnimation() {
        isShowingAnimation = false;
        animateGaugeDown();
        mShowAnimationHandler.removeCallbacks(mShowAnimationRunnable);
        displayCurrentMessage();
    }

    /**
     * The button texts of both options are read before choosing, because choosing changes the
     * current paragraph. The last cell, the open choice, is then replaced by a rewind cell that
     * records the option picked and the id of the paragraph it led to. After that, display carries
     * on into the new paragraph.
     */
    private void MakeChoice(int choice) {
        int choice1Id = mStory.getCurrentParagraph().choiceOneId;
        int choice2Id = mStory.getCurrentParagraph().choiceTwoId;
        Paragraph choice1 = mStory.getParagraphById(choice1Id);
        Paragraph choice2 = mStory.getParagraphById(choice2Id);
        String choice1Text = choice1.buttonText;
        String choice2Text = choice2.buttonText;

        // Any choice other than ChoiceNum.A is taken as B.
        if (choice == ChoiceNum.A) {
            mStory.chooseA(getActivity());
        } else {
            mStory.chooseB(getActivity());
        }

        if (isSoundOn) {
            mSoundHelper.playChoiceSound();
        }

        storyCells.removeLast();

        RewindData data = new RewindData(choice1Text, choice2Text, mStory.getCurrentParagraph().id, choice);
        RewindPointCell cell = new RewindPointCell(data);
        storyCells.items.add(cell);

        disableButtons();
        mStatementAdapter.notifyItemChanged(storyCells.items.size() - 1);
        displayNextMessage();
    }

    /**
     * Refreshes the last row before scrolling to it. An empty list is not scrolled.
     */
    private void scrollToBottom() {
        mStatementAdapter.notifyItemChanged(storyCells.items.size() - 1);

        if (storyCells.items.size() > 0) {
            mStoryRecyclerView.smoothScrollToPosition(storyCells.items.size() - 1);
        }
    }

    private void tweet() {
        SocialHelper.tweet(getActivity());
    }

    /**
     * The flag is passed to SocialHelper. The options button is the only caller and passes true.
     */
    private void rate(boolean isUserRequested) {
        SocialHelper.rate(getActivity(), isUserRequested);
    }
}
