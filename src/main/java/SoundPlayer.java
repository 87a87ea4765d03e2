/*
 * Plays one of nine bundled MIDI resources chosen by a byte index, which selects the same position
 * in the path and type tables. Every play call stops, closes and replaces the current Player
 * before starting the new one, and does nothing while soundOn is false.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer {
  private static final String[] trackPaths = new String[]{
      "/audio/snd_opening.mid",
      "/audio/snd_puzzle.mid",
      "/audio/snd_timeout.mid",
      "/audio/snd_spin.mid",
      "/audio/snd_correct.mid",
      "/audio/snd_wrong.mid",
      "/audio/snd_vowels.mid",
      "/audio/snd_bankrupt.mid",
      "/audio/win_music.mid"
  };

  private static final String[] trackTypes = new String[]{
      "audio/midi",
      "audio/midi",
      "audio/midi",
      "audio/midi",
      "audio/midi",
      "audio/midi",
      "audio/midi",
      "audio/midi",
      "audio/midi"
  };

  Player player = null;
  private long startTime = 0L;
  boolean soundOn = true;

  public SoundPlayer() {
    byte[] trackIds = new byte[]{0, 1, 2, 3, 4, 5, 6, 7, 8};
  }

  public final void loadTrack(byte trackId) {
    try {
      this.player = Manager.createPlayer(
          this.getClass().getResourceAsStream(trackPaths[trackId]),
          trackTypes[trackId]);
      this.player.realize();
      // A loop count of 1 plays the track once.
      this.player.setLoopCount(1);
    } catch (Exception e) {
    }
  }

  public final void play(byte trackId) {
    if (this.soundOn) {
      this.startTime = System.currentTimeMillis();
      this.stopTrack();
      try {
        try {
          if (this.player != null) {
            this.player.close();
          }
        } catch (Exception e) {
        }
        this.loadTrack(trackId);
        // Any failure here, including a track that did not load, is swallowed by the outer catch.
        this.player.start();
      } catch (Exception e) {
      }
    }
  }

  public final void stopTrack() {
    try {
      // 400 is Player.STARTED
      if (this.player.getState() == 400) {
        this.player.stop();
        // Rewinding to time 0 makes a later start play from the beginning.
        this.player.setMediaTime(0L);
      }
    } catch (Exception e) {
    }
  }
}
