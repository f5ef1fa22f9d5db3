package cytabex.a4deucesgaming.com.troubledwaters.models;

/**
 * A sound asset and the id SoundPool gave it; the id is null until the sound is loaded.
 */
public class Sound {
    private String mAssetPath;
    private Integer mSoundId;

    public Sound(String assetPath) {
        mAssetPath = assetPath;
    }

    public String getAssetPath() {
        return mAssetPath;
    }

    public Integer getSoundId() {
        return mSoundId;
    }

    public void setSoundId(int soundId) {
        mSoundId = soundId;
    }
}
