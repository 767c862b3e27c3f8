import java.io.IOException;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * The hosting phone's side of the link: waits for the other phone and sends it the track.
 */
public final class ServerLink extends Thread {
    static PacketConnection input;
    static PacketConnection output;

    /** Wait for one phone on the link port, then send the chosen track. */
    public void run() {
        try {
            String address = Derby.linkAddress;
            StreamConnectionNotifier notifier = (StreamConnectionNotifier) Connector.open("socket://" + address.substring(address.indexOf(':')));
            GameScreen.serverConnection = new PacketConnection(notifier.acceptAndOpen());
            notifier.close();
            input = GameScreen.serverConnection;
            output = GameScreen.serverConnection;
            output.send(new byte[]{(byte) GameScreen.selections[2]});
            GameScreen.serverState = 1;
        } catch (IOException e) {
            GameScreen.menu.open(3);
        }
    }
}
