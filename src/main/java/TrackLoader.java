/**
 * Loads the nodes of a race: those every race shares, and this race's two racers.
 */
public final class TrackLoader {
    static Node3D trackNode;           // the track's layer
    static Node3D startLineNode;
    static Node3D startGateNode;
    static Node3D backdrop;
    Node3D racerA;
    Node3D racerB;

    /** Load the nodes every race shares. */
    static void begin() {
        trackNode = new Node3D(ResourceLoader.load("/Models/7s_Layer.m3g"));
        startLineNode = new Node3D(ResourceLoader.load("/Models/7s_StartLine.m3g"));
        startGateNode = new Node3D(ResourceLoader.load("/Models/7s_Gate.m3g"));
        backdrop = new Node3D(ResourceLoader.load("/Models/7s_Backdrop.m3g"));
    }

    /**
     * Load the two racers, each from its own copy of the racer model, at x, z.
     *
     * @param x the x
     * @param z the z
     */
    void load(float x, float z) {
        racerA = new Node3D(ResourceLoader.load("/Models/7s_Horse.m3g"));
        racerB = new Node3D(ResourceLoader.load("/Models/7s_Horse.m3g"));
        racerA.setPosition(x, 0, z);
        racerB.setPosition(x, 0, z);
    }

    /** End the loading. */
    static void end() {
        System.gc();
    }

    /** Let the racers go. */
    void release() {
        racerA = null;
        racerB = null;
    }
}
