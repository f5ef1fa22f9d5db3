/*
 * Plays two short effects and one looping background track from the app's assets. The constructor
 * loads both effects into a SoundPool up front and keeps each in a map keyed by its filename, so
 * the play methods only look up a sound ID that was already assigned. Music goes through a
 * MediaPlayer instead, which is prepared asynchronously and starts itself once ready. release
 * frees both players, and after that the instance cannot play anything.
 */
package cytabex.a4deucesgaming.com.troubledwaters.helpers;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.Log;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import cytabex.a4deucesgaming.com.troubledwaters.models.Sound;

/**
 * Handles sound loading and playing.
 */
public class SoundHelper {

    private static final String TAG = "SoundHelper";
    // Max number of sounds that can be played at a time
    private static final int MAX_SOUNDS = 10;

    private static final String SOUNDS_FOLDER = "sounds"; // the path to this folder in the assets folder
    private static final String MUSIC_FOLDER = "music"; // the path to this folder in the assets folder

    // Sound filenames
    private static final String MSG_FILENAME = "keyboard_tap.mp3";
    private static final String BUTTON_FILENAME = "mouse_click.mp3";

    // Music filename
    private static final String MUSIC_FILENAME = "FC16-DontPanic-Sazonoff.mp3";

    private SoundPool mSoundPool;
    private AssetManager mAssets;
    private Context mContext;
    /**
     * Keyed by the bare filename rather than the asset path, since that is what the two play
     * methods look up.
     */
    private Map<String, Sound> mSounds = new HashMap<>();
    private MediaPlayer mMediaPlayer;

    public SoundHelper(Context context) {
        mContext = context;
        mAssets = context.getAssets();
        mSoundPool = new SoundPool(MAX_SOUNDS, AudioManager.STREAM_MUSIC, 0);
        loadSounds();
        mMediaPlayer = new MediaPlayer(); // for music loops
    }

    private void load(Sound sound) throws IOException {
        AssetFileDescriptor assetFileDescriptor = mAssets.openFd(sound.getAssetPath());
        // load returns the ID at once while decoding continues in the background, so a play call
        // made right after construction may be silent until decoding finishes.
        int soundId = mSoundPool.load(assetFileDescriptor, 1);
        assetFileDescriptor.close();
        sound.setSoundId(soundId);
    }

    private void loadSounds() {
        // Both loads share one try block, so if the message sound fails to load, the button sound
        // is never loaded either.
        try {
            Sound messageSound = new Sound(SOUNDS_FOLDER + "/" + MSG_FILENAME);
            load(messageSound);
            mSounds.put(MSG_FILENAME, messageSound);

            Sound buttonSound = new Sound(SOUNDS_FOLDER + "/" + BUTTON_FILENAME);
            load(buttonSound);
            mSounds.put(BUTTON_FILENAME, buttonSound);
        } catch (IOException io) {
            Log.e(TAG, "Could not load sound", io);
        }
    }

    public void play(Sound sound) {
        Integer soundId = sound.getSoundId();

        if (soundId != null) {
            // Full volume on both channels, priority 1, loop count 0 so the sound plays once, and
            // normal playback rate 1.0.
            mSoundPool.play(soundId, 1.0f, 1.0f, 1, 0, 1.0f);
        }
    }

    public void playChoiceSound() {
        // Load and play the button click sound
        play(mSounds.get(BUTTON_FILENAME));
    }

    public void playMessageSound() {
        // Load and play the message sound
        play(mSounds.get(MSG_FILENAME));
    }

    public void playMusic() {
        try {
            // Once setLooping(true) below has run, later calls skip setting the data source again,
            // because a MediaPlayer accepts a data source only while it is idle.
            if (!mMediaPlayer.isLooping()) {
                // Set the data source and play the music
                AssetFileDescriptor assetFileDescriptor = mContext.getAssets().openFd(MUSIC_FOLDER + "/" + MUSIC_FILENAME);
                mMediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                assetFileDescriptor.close();
            }

            float volume = 0.35f;
            mMediaPlayer.setVolume(volume, volume);
            mMediaPlayer.setLooping(true);
            // Preparation runs off the calling thread and the listener starts playback when it
            // completes, so playMusic returns before any music is heard.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                        }
                    }
            );

        } catch (Exception e) {
            // A failure to open the asset, or a player call made in the wrong state, is printed
            // and swallowed, which leaves the music silent.
            e.printStackTrace();
        }
    }

    public void release() {
        mSoundPool.release();
        mMediaPlayer.release();
    }

    public void stopMusic() {
        // stop is skipped when nothing is playing. After a stop the player must be prepared again,
        // which playMusic does through prepareAsync.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
    }


}
