import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Starts the game once in MicroEmulator, in this JVM, and gives the tests its screens. */
final class Emulator {
    static GameScreen firstScreen;     // the screen the game showed first

    /**
     * Start the game if it is not running, then stop the game loop's frames (tests drive screens
     * themselves, or hand the loop back with ScreenManager.show) and clear the link.
     */
    static synchronized void start() throws Exception {
        if (firstScreen == null) {
            Headless.main(new String[]{"--appclassloader", "system", "--device", "org/microemu/device/large/device.xml",
                    "--propertiesjad", "Derby.jad", "Derby"});
            while (ScreenManager.current == null) {
                Thread.sleep(20);
            }
            firstScreen = ScreenManager.current;
        }
        ScreenManager.current = null;
        Thread.sleep(100);
        ScreenManager.reset();
        GameScreen.menu.open(3);
        GameScreen.serverState = 0;
        GameScreen.clientState = 0;
        GameScreen.frameDelta = 40;
    }

    /** The game's canvas. */
    static ScreenManager canvas() {
        return (ScreenManager) Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    /** Press and release a key on the game's canvas. */
    static void press(int keyCode) {
        canvas().keyPressed(keyCode);
        canvas().keyReleased(keyCode);
    }

    /** The port of the link address in Derby.jad. */
    static int port() {
        return Integer.parseInt(Derby.linkAddress.substring(Derby.linkAddress.indexOf(':') + 1));
    }

    /** Link the host's ServerLink to a socket the test holds, as the joining phone. */
    static Socket hostLink() throws Exception {
        ServerSocket listener = new ServerSocket(0);
        StreamConnection connection = (StreamConnection) Connector.open("socket://localhost:" + listener.getLocalPort());
        Socket peer = listener.accept();
        listener.close();
        GameScreen.serverConnection = new PacketConnection(connection);
        ServerLink.input = GameScreen.serverConnection;
        ServerLink.output = GameScreen.serverConnection;
        return peer;
    }

    /** A new race screen on a track, as host or joining phone. */
    static RaceScreen race(int track, boolean host) {
        GameScreen.isServer = host;
        GameScreen.selections[2] = track;
        return new RaceScreen();
    }

    /** A race hosted over a link whose other end is closed, run to the start of the race. */
    static RaceScreen hostedRace(int track) throws Exception {
        RaceScreen race = race(track, true);
        hostLink().close();
        runIntro(race);
        return race;
    }

    /** Run a race's intro frames until the player's race starts. */
    static void runIntro(RaceScreen race) throws Exception {
        int player = GameScreen.isServer ? 0 : 1;
        for (int i = 0; i < 1000 && raceState(race, player) != 1; i++) {
            race.updateRace(0);
        }
    }

    /** The race state of a car. */
    static int raceState(RaceScreen race, int car) throws Exception {
        return ((byte[]) get(race, "raceStates"))[car];
    }

    /** A racer of a race. */
    static Node3D racer(RaceScreen race, int car) throws Exception {
        return ((Node3D[]) get(race, "racers"))[car];
    }

    /** Read a field, private or static. */
    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    /** Write a field, private or static. */
    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws Exception {
        Field f = (owner instanceof Class ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
