/*
 * Plays looping MIDI music through the MMAPI Manager and keeps volume levels and on/off flags in
 * engine.Settings. initAudio turns music or sound off when the device lacks MIDI, or lacks WAV
 * with mixing. currentTrack remembers the last requested track even when playback is skipped, so
 * setMusicVolume and resumeMusic can start it later. Only one music Player is held; playMusic
 * closes the old one before creating the next.
 */
package unnamed;

import engine.GameMidlet;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class SoundPlayer {
    public static boolean midiSupported = true;
    public static boolean wavSupported = true;
    public static String currentTrack = null;
    private static Player idlePlayer;
    private static Player musicPlayer;

    public static void initAudio() {
        midiSupported = supportsType("audio/midi");
        // Sound effects need both WAV support and the supports.mixing system property equal to
        // "true".
        wavSupported = supportsType("audio/x-wav") && "true".equals(System.getProperty("supports.mixing"));
        if (!midiSupported) {
            engine.Settings.musicOn = false;
            engine.Settings.musicVolume = 0;
        }
        if (!wavSupported) {
            engine.Settings.soundOn = false;
            engine.Settings.soundVolume = 0;
        }
    }

    public static int getMusicVolume() {
        // Returns 0 whenever the flag is off, whatever level is stored.
        return engine.Settings.musicOn ? engine.Settings.musicVolume : 0;
    }

    public static int getSfxVolume() {
        return engine.Settings.soundOn ? engine.Settings.soundVolume : 0;
    }

    public static void playMusic(String resourcePath) {
        // The track is recorded before the null, pause and volume checks, so a later volume change
        // can still start it.
        currentTrack = resourcePath;
        if (resourcePath == null) return;
        if (engine.Settings.paused) return;
        if (getMusicVolume() == 0) return;

        stopMusic();

        try {
            musicPlayer = Manager.createPlayer(
                    GameMidlet.inst.getClass().getResourceAsStream(resourcePath),
                    "audio/midi");
        } catch (Exception e) {
            return;
        }

        // Realize errors are ignored; the state check below retries prefetch and realize if the
        // player is still unrealized.
        try {
            musicPlayer.realize();
        } catch (Exception e) {
        }

        applyVolume(musicPlayer, getMusicVolume());

        try {
            if (musicPlayer.getState() == Player.UNREALIZED) {
                musicPlayer.prefetch();
                musicPlayer.realize();
            }
            if (musicPlayer.getState() != Player.CLOSED) {
                // A loop count of -1 makes the track repeat indefinitely.
                musicPlayer.setLoopCount(-1);
                musicPlayer.start();
            }
        } catch (Exception e) {
        }
    }

    private static void closePlayer(Player p) {
        if (p == null) return;
        try {
            p.close();
        } catch (Exception e) {
        }
    }

    private static boolean supportsType(String mimeType) {
        // A null protocol lists all supported types. The match is by substring, so any entry
        // containing the MIME type counts.
        String[] types = Manager.getSupportedContentTypes(null);
        for (int i = 0; i < types.length; i++) {
            if (types[i].indexOf(mimeType) >= 0) {
                return true;
            }
        }
        return false;
    }

    public static void setMusicVolume(int level) {
        engine.Settings.musicVolume = level;
        engine.Settings.musicOn = level > 0;

        // Level 0 turns music off and closes the player. A positive level adjusts the running
        // player, or starts currentTrack if none is held.
        if (getMusicVolume() == 0) {
            stopMusic();
            return;
        }

        if (musicPlayer != null) {
            applyVolume(musicPlayer, getMusicVolume());
        } else {
            playMusic(currentTrack);
        }
    }

    public static void setSfxVolume(int level) {
        engine.Settings.soundVolume = level;
        engine.Settings.soundOn = level > 0;
    }

    private static void applyVolume(Player p, int level) {
        if (p == null) return;
        try {
            VolumeControl vc = (VolumeControl) p.getControl("VolumeControl");
            if (vc != null) {
                // Levels are scaled by 10 onto VolumeControl's 0–100 range; for example, level 7
                // becomes 70.
                vc.setLevel(level * 10);
            }
        } catch (Exception e) {
        }
    }

    public static void releaseAll() {
        stopMusic();
        clearIdlePlayer();
    }

    public static void clearIdlePlayer() {
        closePlayer(null);
        idlePlayer = null;
    }

    public static void stopMusic() {
        closePlayer(musicPlayer);
        musicPlayer = null;
    }

    /**
     * Only silences the player; settings are untouched, and resumeMusic restores the level.
     */
    public static void mute() {
        applyVolume(musicPlayer, 0);
    }

    public static void resumeMusic() {
        if (engine.Settings.paused) return;
        if (musicPlayer == null || getMusicVolume() == 0) return;

        // A started player just gets its volume reapplied, which undoes mute. Any other state
        // restarts currentTrack from the beginning.
        if (musicPlayer.getState() == Player.STARTED) {
            applyVolume(musicPlayer, getMusicVolume());
        } else {
            playMusic(currentTrack);
        }
    }
}
