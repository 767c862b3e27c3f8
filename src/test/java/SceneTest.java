import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.m3g.Loader;
import org.junit.Test;

public class SceneTest {
    private static Node3D node() throws Exception {
        return new Node3D(Loader.load("/Models/7s_Horse.m3g"));
    }

    /** On track 0 the racers start on the start line, turned to run toward +z, and move there. */
    @Test
    public void racersMoveAlongTheTrackFromTheStartLine() throws Exception {
        Emulator.start();
        RaceScreen race = Emulator.hostedRace(0);
        assertEquals(1, Emulator.raceState(race, 0));
        Node3D racer = Emulator.racer(race, 0);
        assertEquals(275.0f, racer.getZ(), 0.01f);
        assertEquals(ResourceLoader.firstPoint[1], racer.getZ(), 0.01f);
        float x = racer.getX();
        for (int i = 0; i < 50; i++) {
            race.updateRace(0);
        }
        // 50 frames of 40 ms at speed 15 to 16: about 30 units up the first straight
        assertEquals(305.0f, racer.getZ(), 3.0f);
        assertEquals(x, racer.getX(), 0.01f);
        assertTrue(Emulator.racer(race, 1).getZ() > 300.0f);
    }

    /** The intro also reaches the race when frames take 16 ms. */
    @Test
    public void introEndsAtShortFrames() throws Exception {
        Emulator.start();
        GameScreen.frameDelta = 16;
        assertEquals(1, Emulator.raceState(Emulator.hostedRace(0), 0));
    }

    /** A turn changes the direction moveForward takes; setPose gives back the pose it was given. */
    @Test
    public void transformMovesForwardAlongItsTurn() throws Exception {
        Node3D node = node();
        assertEquals(0.0f, node.matrixValue(2), 0.0f);
        assertEquals(1.0f, node.matrixValue(10), 0.0f);
        node.setPosition(10, 2, 20);
        node.rotate(180.0f, 0, 1, 0);
        node.moveForward(5);
        assertEquals(10.0f, node.getX(), 0.001f);
        assertEquals(25.0f, node.getZ(), 0.001f);
        node.steerLeft(90.0f);               // from facing +z, left is +x
        node.moveForward(5);
        assertEquals(15.0f, node.getX(), 0.001f);
        assertEquals(2.0f, node.getY(), 0.001f);
        node.steerRight(45.0f);
        Node3D copy = node();
        copy.setPose(node.getX(), node.getZ(), node.matrixValue(2), node.matrixValue(10));
        float[] a = new float[16];
        float[] b = new float[16];
        for (int i = 0; i < 12; i++) {
            a[i] = node.matrixValue(i);
            b[i] = copy.matrixValue(i);
        }
        b[7] = a[7];                          // setPose keeps the copy's own height
        assertArrayEquals(a, b, 0.001f);
    }

    /** The edge is the half width off the racing line, for a racer or its car; contact is under 5 units. */
    @Test
    public void colliderFindsTheEdgeAndContact() throws Exception {
        ResourceLoader.loadPath(getClass().getResourceAsStream("/Data_Music/Gen_WayPoint1.txt"), 0, 1, 2, 0);
        CarCollider collider = new CarCollider(null, null);
        collider.setTrack(0);
        Node3D racer = node();
        Node3D car = node();
        racer.setPosition(319 + 20, 0, 320);  // 20 off the first straight
        car.setPosition(319, 0, 320);
        assertFalse(collider.hitsWall(racer));
        assertFalse(collider.hitsBarrier(racer, car));
        car.setPosition(319 - 30, 0, 320);
        assertTrue(collider.hitsBarrier(racer, car));
        racer.setPosition(150, 0, 150);       // the infield
        assertTrue(collider.hitsWall(racer));
        car.setPosition(153, 0, 152);
        assertTrue(collider.collide(racer, car));
        car.setPosition(155, 0, 150);
        assertFalse(collider.collide(racer, car));
    }

    /** loadPath keeps paths a, b and c of the file, from the start point on. */
    @Test
    public void loadPathTakesTheChosenPaths() {
        ResourceLoader.loadPath(getClass().getResourceAsStream("/Data_Music/Gen_WayPoint1.txt"), 2, 3, 1, 1);
        assertEquals(328.0f, ResourceLoader.firstPoint[0], 0.0f);
        assertEquals(375.0f, ResourceLoader.firstPoint[1], 0.0f);
        assertEquals(332.0f, ResourceLoader.secondPoint[0], 0.0f);
        assertEquals(324.0f, ResourceLoader.thirdPoint[0], 0.0f);
        assertEquals(14, ResourceLoader.thirdPoint.length);
    }
}
