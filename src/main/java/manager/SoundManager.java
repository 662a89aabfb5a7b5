/*
 * Plays sound effects and one music track at a time, with on/off switches stored in prefs under
 * SoundOn and MusicOn, both on by default. Sounds are loaded on first use or by preloadSounds and
 * cached by action; a missing file is cached as null so it is not looked up again. playMusic keeps
 * a single Music together with its file path, reusing it when the same path is asked for and
 * disposing it before loading another. dispose releases all of them.
 */
package manager;

import app.services.AppPrefs;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.ObjectMap;

import java.util.List;

/**
 * Sound effects (sounds/<GameAction>.wav) and looping music (music/<Music>.wav). The sound and
 * music switches are kept in prefs. A missing file is skipped.
 */
public class SoundManager {

    public enum GameAction {
        BoatRockAppear, CharacterAutoMoveAppear, DailyReward, DialogMissionOut, Firework,
        FiveMoveRemainAlert, GameOverBg, GetCoin, GetJewelMission, GotOneMission, MagicRingFlyOut,
        MakeSpecial, MatchFail, OutOfMoveBuyMore, ScarabFinishClimb, Select, ShowLevelMissions,
        SkeletonAppear, WinMissions
    }

    public enum Music {
        Menu, Play
    }

    private final AppPrefs prefs;
    private final ObjectMap<GameAction, Sound> sounds = new ObjectMap<>();
    /**
     * The one music stream in use; musicPath names its file, so a repeated request for the same
     * track keeps it.
     */
    private com.badlogic.gdx.audio.Music music;
    private String musicPath;

    public SoundManager(AppPrefs prefs) {
        this.prefs = prefs;
    }

    public boolean isSoundOn() {
        return prefs.getBoolean("SoundOn", true);
    }

    public void toggleSound() {
        prefs.putBoolean("SoundOn", !isSoundOn());
        // Saved right away so the switch outlives the session.
        prefs.save();
    }

    public boolean isMusicOn() {
        return prefs.getBoolean("MusicOn", true);
    }

    /** Only flips the switch; the caller starts or stops the track with playMusic. */
    public void toggleMusic() {
        prefs.putBoolean("MusicOn", !isMusicOn());
        prefs.save();
    }

    public void playSound(GameAction action) {
        // The switch is read from prefs on every play.
        if (!isSoundOn()) return;
        Sound sound = load(action);
        if (sound != null) sound.play();
    }

    /** Loads these sounds now, so that their first play does not wait for the file. */
    public void preloadSounds(List<GameAction> actions) {
        for (GameAction action : actions) {
            load(action);
        }
    }

    /** play false stops the music; play true starts the track, looping, when music is on. */
    public void playMusic(Music track, boolean play) {
        playMusic(track, play, false);
    }

    /** alternate picks the track's second tune (music/<Music>Alt.wav). */
    public void playMusic(Music track, boolean play, boolean alternate) {
        // Stopping also disposes the track, so turning play back on loads it again.
        if (!play || !isMusicOn()) {
            stopMusic();
            return;
        }
        String path = "music/" + track.name() + (alternate ? "Alt" : "") + ".wav";
        // The same track asked for again is resumed if it has stopped, not reloaded.
        if (music != null && path.equals(musicPath)) {
            if (!music.isPlaying()) music.play();
            return;
        }
        stopMusic();
        FileHandle file = Gdx.files.internal(path);
        // A missing file leaves no music playing, since the old track has already been stopped.
        if (!file.exists()) return;
        music = Gdx.audio.newMusic(file);
        musicPath = path;
        music.setLooping(true);
        music.play();
    }

    public void stopAll() {
        stopMusic();
        for (Sound sound : sounds.values()) {
            // Stops the playing instances of each cached sound; the sounds stay loaded.
            if (sound != null) sound.stop();
        }
    }

    public void dispose() {
        stopMusic();
        for (Sound sound : sounds.values()) {
            if (sound != null) sound.dispose();
        }
        sounds.clear();
    }

    private void stopMusic() {
        if (music != null) {
            music.stop();
            // After disposal, music and musicPath are cleared so the freed stream is never matched
            // or replayed.
            music.dispose();
            music = null;
            musicPath = null;
        }
    }

    private Sound load(GameAction action) {
        // containsKey is used, not a null check on get, so a cached null for a missing file is
        // returned without checking the file again.
        if (sounds.containsKey(action)) return sounds.get(action);
        FileHandle file = Gdx.files.internal("sounds/" + action.name() + ".wav");
        Sound sound = file.exists() ? Gdx.audio.newSound(file) : null;
        sounds.put(action, sound);
        return sound;
    }
}
