import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.io.StreamConnection;

/**
 * The link to the other phone: a StreamConnection carrying packets, each as its length byte and
 * its bytes.
 */
public final class PacketConnection {
    private final StreamConnection connection;
    private final DataInputStream in;
    private final DataOutputStream out;

    /**
     * Open the streams of a connection.
     *
     * @param connection the connection
     * @throws IOException when a stream does not open
     */
    PacketConnection(StreamConnection connection) throws IOException {
        this.connection = connection;
        in = connection.openDataInputStream();
        out = connection.openDataOutputStream();
    }

    /**
     * Give the next whole packet, or null when none is waiting. Never blocks.
     *
     * @return the packet, or null
     */
    byte[] receive() {
        try {
            return in.available() > 0 ? read() : null;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Wait for the next whole packet.
     *
     * @return the packet
     * @throws IOException when the link is broken
     */
    byte[] read() throws IOException {
        byte[] pkt = new byte[in.readUnsignedByte()];
        in.readFully(pkt);
        return pkt;
    }

    /**
     * Send a packet.
     *
     * @param pkt the packet, at most 255 bytes
     */
    void send(byte[] pkt) {
        byte[] framed = new byte[pkt.length + 1];
        framed[0] = (byte) pkt.length;
        System.arraycopy(pkt, 0, framed, 1, pkt.length);
        try {
            out.write(framed);
            out.flush();
        } catch (IOException e) {
        }
    }

    /** Close the streams and the connection. */
    void close() {
        try {
            in.close();
            out.close();
            connection.close();
        } catch (IOException e) {
        }
    }
}
