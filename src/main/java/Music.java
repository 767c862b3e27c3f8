import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * The music player: one MIDI track at a time.
 */
public final class Music {
    static Player player;              // the track playing, or null

    /**
     * Play a music track, unless music is off.
     *
     * @param track the track number
     * @param loops how many times to play it, -1 without end
     */
    void play(int track, int loops) {
        if (!Derby.musicEnabled) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream("/Sounds/music" + track + ".mid"), "audio/midi");
            player.setLoopCount(loops);
            player.start();
        } catch (Exception e) {
            // IOException or MediaException: no sound device
        }
    }

    /** Stop the track playing. */
    static void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}
