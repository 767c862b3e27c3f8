import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;

public class LinkTest {
    /** Read one packet the game sent: its length byte, then its bytes. */
    static byte[] read(DataInputStream in) throws Exception {
        byte[] pkt = new byte[in.readUnsignedByte()];
        in.readFully(pkt);
        return pkt;
    }

    /** Send one packet to the game. */
    static void send(DataOutputStream out, byte[] pkt) throws Exception {
        out.write(pkt.length);
        out.write(pkt);
        out.flush();
    }

    /** Wait for a state packet (type 2) and decode its 14 floats. */
    static float[] state(DataInputStream in) throws Exception {
        byte[] pkt;
        do {
            pkt = read(in);
        } while (pkt[0] != 2);
        byte[] floats = new byte[56];
        System.arraycopy(pkt, 1, floats, 0, 56);
        return MessageCodec.decodeFloats(floats);
    }

    /** Host a race from the menu; the test is the joining phone and its keys turn racer 1. */
    @Test(timeout = 30000)
    public void hostsARaceThatTheOtherPhoneSteers() throws Exception {
        Emulator.start();
        ScreenManager.show(1);
        Emulator.press(-5);                   // Host race
        Emulator.press(-2);                   // the second track
        Emulator.press(-5);
        Socket socket = null;
        while (socket == null) {
            try {
                socket = new Socket("localhost", Emulator.port());
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        assertArrayEquals(new byte[]{1}, read(in));
        float[] start = state(in);
        assertEquals(1.0f, start[7], 0.001f);  // racer 1 faces -z on track 1
        float[] now = start;
        for (int i = 0; i < 40; i++) {
            send(out, new byte[]{1, 0, 0, 0, 4}); // LEFT
            now = state(in);
        }
        assertTrue(now[6] > 0.1f);              // racer 1 turned left, toward -x
        assertEquals(0.0f, now[2], 0.001f);     // racer 0 did not turn
        assertTrue(now[1] < start[1]);          // and both ran on toward -z
        socket.close();
    }

    /** Join a race the test hosts: the track comes first, keys go out, the host's poses come back. */
    @Test(timeout = 30000)
    public void joinsARaceAndMirrorsTheHost() throws Exception {
        Emulator.start();
        ServerSocket listener = new ServerSocket(Emulator.port());
        ScreenManager canvas = Emulator.canvas();
        ScreenManager.show(1);
        Emulator.press(-2);                   // Join race
        Emulator.press(-5);
        Socket socket = listener.accept();
        listener.close();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        DataOutputStream out = new DataOutputStream(socket.getOutputStream());
        send(out, new byte[]{2});
        canvas.keyPressed(-3);                // hold LEFT
        byte[] keys;
        do {
            keys = read(in);
        } while (keys[0] != 1);
        assertEquals(4, MessageCodec.decodeInt(new byte[]{keys[1], keys[2], keys[3], keys[4]}) & 4);
        canvas.keyReleased(-3);
        float[] states = {10, 20, 0, 1, 30, 40, 0, -1, 30, 45, 0, -1, 22, 7};
        byte[] pkt = new byte[62];
        pkt[0] = 2;
        System.arraycopy(MessageCodec.encodeFloats(states), 0, pkt, 1, 56);
        System.arraycopy(MessageCodec.encodeInt(12), 0, pkt, 57, 4);
        pkt[61] = 1;
        send(out, pkt);
        RaceScreen race = (RaceScreen) ScreenManager.current;
        Node3D racer = Emulator.racer(race, 1);
        while (racer.getX() != 30.0f) {
            Thread.sleep(20);
        }
        assertEquals(40.0f, racer.getZ(), 0.0f);
        assertEquals(-1.0f, racer.matrixValue(10), 0.001f);
        assertEquals(10.0f, Emulator.racer(race, 0).getX(), 0.0f);
        assertEquals(2, race.trackIndex);
        socket.close();
    }

    /** Ints and floats come back as they were sent. */
    @Test
    public void codecRoundTrips() {
        assertEquals(-123456789, MessageCodec.decodeInt(MessageCodec.encodeInt(-123456789)));
        assertArrayEquals(new byte[]{0, 0, 1, 2}, MessageCodec.encodeInt(258));
        float[] values = {0.5f, -325.25f, Float.MAX_VALUE};
        assertArrayEquals(values, MessageCodec.decodeFloats(MessageCodec.encodeFloats(values)), 0.0f);
    }
}
