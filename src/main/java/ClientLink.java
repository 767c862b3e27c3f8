import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * The joining phone's side of the link: connects to the host and reads the track it chose.
 */
public final class ClientLink extends Thread {
    static PacketConnection input;
    static PacketConnection output;

    /** Connect to the host and take the track from its first packet. */
    public void run() {
        try {
            GameScreen.clientConnection = new PacketConnection((StreamConnection) Connector.open("socket://" + Derby.linkAddress));
            input = GameScreen.clientConnection;
            output = GameScreen.clientConnection;
            GameScreen.selections[2] = input.read()[0];
            GameScreen.clientState = 1;
        } catch (IOException e) {
            GameScreen.menu.open(3);
        }
    }
}
