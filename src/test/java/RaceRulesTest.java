import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import org.junit.Test;

public class RaceRulesTest {
    /** When the joining phone's racer crosses first it takes first place, once, on both phones. */
    @Test
    public void firstOverTheLineTakesFirstPlace() throws Exception {
        Emulator.start();
        RaceScreen race = Emulator.race(0, true);
        Socket peer = Emulator.hostLink();
        Emulator.runIntro(race);
        // the end of the lap: past the last segment
        Emulator.set(race, "segmentIndex", 8);
        Node3D host = Emulator.racer(race, 0);
        Node3D joiner = Emulator.racer(race, 1);
        host.setPosition(host.getX(), 0, 250);
        joiner.setPosition(joiner.getX(), 0, 280);
        for (int i = 0; i < 3; i++) {
            Emulator.set(race, "progress", 98);
            race.updateRace(0);
        }
        assertEquals(35, GameScreen.finishPlaces[0]);
        assertEquals(1, GameScreen.finishedCount);
        host.setPosition(host.getX(), 0, 290);
        for (int i = 0; i < 5; i++) {
            Emulator.set(race, "progress", 98);
            race.updateRace(0);
        }
        assertArrayEquals(new int[]{35, 30}, GameScreen.finishPlaces);
        assertEquals(2, GameScreen.finishedCount);
        assertEquals(7, Emulator.get(race, "gameState"));
        race.paint();                         // the results page
        race.handleKey(-7);
        race.paint();                         // the standings
        DataInputStream in = new DataInputStream(peer.getInputStream());
        byte[] pkt;
        do {
            pkt = LinkTest.read(in);
        } while (pkt[0] != 5);
        assertArrayEquals(new byte[]{5, 3, 35, 30, 2}, pkt);
        peer.close();
    }

    /** The joining phone's racer runs at its own speed: holding UP takes it ahead of the host's. */
    @Test
    public void joiningRacerRunsAtItsOwnSpeed() throws Exception {
        Emulator.start();
        RaceScreen race = Emulator.race(0, true);
        Socket peer = Emulator.hostLink();
        Emulator.runIntro(race);
        DataOutputStream out = new DataOutputStream(peer.getOutputStream());
        for (int i = 0; i < 20; i++) {
            LinkTest.send(out, new byte[]{1, 0, 0, 0, 1}); // UP
        }
        Thread.sleep(200);
        for (int i = 0; i < 20; i++) {
            race.updateRace(0);
        }
        assertTrue(Emulator.racer(race, 1).getZ() > Emulator.racer(race, 0).getZ() + 3.0f);
        peer.close();
    }

    /** A race on track 0 after a race on another track tracks its distance from waypoint 0. */
    @Test
    public void secondRaceStartsFromTheFirstWaypoint() throws Exception {
        Emulator.start();
        RaceScreen first = Emulator.hostedRace(1);
        Node3D racer = Emulator.racer(first, 0);
        racer.setPosition(racer.getX(), 0, -425); // past the first segment
        first.updateRace(0);
        assertEquals(2, Emulator.get(RaceScreen.class, "waypointIndex"));
        RaceScreen second = Emulator.hostedRace(0);
        second.updateRace(0);
        assertEquals(0, Emulator.get(second, "progress"));
    }
}
