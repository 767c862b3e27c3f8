/*
 * Runs one two-player race on one of four tracks: the constructor loads the track, HUD images, a
 * random camera path and that track's waypoint and segment-length tables. updateRace is called
 * once per frame and acts on two shared state fields: while the local race state is 0 it steps
 * gameState through the intro chain 4, 5, 6, 8, 9, 10. Then the host applies both players' key
 * masks, moves and collides the racers, tracks progress and finishing places, and sends a 62-byte
 * state packet each frame. The client only sends its key mask and copies back the poses it
 * receives. renderFrame draws the 3D scene chosen by hudMode, paint draws the 2D HUD, menus or
 * result screens, and handleKey drives the soft keys, the whip and the pause and settings menus.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Fields used here without a declaration, such as isServer, graphics, frameDelta, menu, font,
 * finishPlaces, finishedCount and trackIndex, are inherited from GameScreen.
 */
public final class RaceScreen extends GameScreen {
    /**
     * advanceWaypoint reads waypoints[waypointIndex] and waypoints[waypointIndex + 1]; on every
     * track the list ends on the same pair it starts with, so the line closes into a loop.
     */
    private int[] waypoints;           // x,z pairs forming the racing line
    /**
     * Holds one entry per waypoint pair (8 on tracks 0 to 2, 11 on track 3). Entry 0 is 0 and
     * entry i is how far the car may get from waypoint pair i - 1 before the tracker moves to the
     * next pair.
     */
    private int[] segmentLengths;      // length of each track segment
    /**
     * Starts at 1, so the 0 in segmentLengths[0] is never compared; it only increases, and callers
     * stop calling advanceWaypoint once it reaches segmentLengths.length.
     */
    private int segmentIndex = 1;
    /**
     * Recomputed on every advanceWaypoint call as the straight-line x-z distance from carX, carZ
     * to the current waypoint.
     */
    private float segmentLength;       // distance from the current waypoint
    private float segmentBase = 0.0f;  // accumulated length from completed segments
    /**
     * segmentBase plus segmentLength; advanceWaypoint divides it by progressStep to get progress.
     */
    private float totalDist = 0.0f;
    /**
     * Static, so it is shared by every RaceScreen. Every track sets it back to 0 in the constructor.
     */
    private static int waypointIndex = 0;

    // scene objects
    private Node3D trackModel;
    /**
     * Filled from the scene's racerA and racerB in the constructor; index 0 is the host's racer
     * and index 1 the client's.
     */
    private Node3D[] racers = new Node3D[2];
    /**
     * The car nodes ride with the racers and are re-placed from the racer poses each frame on the
     * host.
     */
    private Node3D[] cars;
    private Node3D startLine;
    private Node3D startGate;
    private Node3D finishLine;
    private Node3D trackMesh;
    private Node3D cameraTarget;
    private TrackLoader scene;
    /**
     * Built over both racers and the player's car; resolveCollision asks it for hits and
     * applyInput reads its steering divisors.
     */
    private CarCollider collider;
    private ChaseCamera camera;

    // HUD images
    private Image timeIcon;            // timer background
    private Image racingDownImg;
    private Image energyDistanceImg;   // energy and distance bar labels
    private Image speedImg;            // speed meter
    private Image speedFillImg;        // speed meter fill
    private Image whipImg;             // whip meter
    private Image whipFillImg;         // whip meter fill
    private Image energyFillImg;
    private Image backStripImg;
    private Image emptyRectImg;
    private Image mapImg;
    private Image posImg1;
    private Image posImg2;
    private Image posStripImg;
    private Image positionImg;
    private Image countdown3Img;
    private Image countdown2Img;
    private Image countdown1Img;

    private int screenHeight;          // height of the game screen
    private int screenWidth;           // width of the game screen
    /**
     * Starts at 7; applyInput moves it in steps of 0.3 and stops lowering below about 3 and
     * raising above about 30.
     */
    private float cameraHeights[];     // camera height per car
    /**
     * Both start at 15. During the race applyInput, the whip, collisions and the energy rules keep
     * them between 15 and 30; in race state 2 the host brings the player's speed down to 0.
     */
    private float carSpeeds[];         // speed of cars
    private float carX, carZ;          // camera focus x and z
    private float cameraOffsetZ, cameraOffsetX; // camera offset along z and x
    /**
     * Units between the car and the camera along the car's matrixValue(2) and matrixValue(10); the
     * intro states zoom it between 8 and 30, and applyInput keeps it roughly in 9 to 31.
     */
    private int[] cameraDistances;     // camera distance per car
    /**
     * The host always takes index 0 and the client index 1, so the two devices agree on which
     * racer is which.
     */
    private int playerIndex, opponentIndex;
    /**
     * Set to 8 by a whip and lowered by frameDelta / 1000 per frame in updateRace; another whip is
     * allowed only after it reaches 0 or below.
     */
    private float boostTimer;
    private byte whipCount = 1;
    private int whipBarWidth = 12;

    /**
     * Values used: 0 for intro and menus, 1 racing, 2 finished and slowing down, 3 results to be
     * set up; handleKey also tests for 7.
     */
    private byte[] raceStates;         // race state per car
    private byte hudMode;              // 0=intro, 1=race, 2=results
    private float lastX, lastZ;        // last position for the distance counter
    private float frameMove;           // distance moved each frame
    /**
     * Kept in milliseconds, so updateSpeed multiplies distance per millisecond by 1000 to get
     * units per second.
     */
    private double elapsedTime;        // time since the last speed sample (ms)
    private float segmentAcc;          // distance since the last progress step
    private float progressStep;        // distance per progress step
    private float scorePerEnergy;      // speed score per energy point
    private float avgSpeed;            // last computed average speed

    /**
     * The constructor sets it to 4. Values 4, 5, 6, 8, 9 and 10 form the intro, 7 and 15 are the
     * two result screens, and 20 marks the pause menu, which matches no case in updateRace.
     */
    private int gameState = 1;         // Current game state
    /**
     * Reused by each intro state: as the camera distance in state 5, as an orbit angle in radians
     * in state 6 and as countdown milliseconds in state 8.
     */
    private float stateTimer;          // Timer for the intro states
    private float startX;              // Start line world X position
    /**
     * The z of the first loaded path point, which is also the z both racers start on;
     * checkLapComplete compares each racer's z against finishZ + 1.
     */
    private float finishZ;             // Finish line world Z position

    private int speedScore;            // accumulated speed score
    /**
     * Grows by frameDelta / 4 in state 10 until it reaches 45, and is passed to
     * startLine.renderGate while hudMode is 0.
     */
    private int countdownTicks;        // start gate animation ticks
    private float distanceAcc;         // distance since the last speed sample
    /**
     * Runs 0 to 100 during the race and doubles as the pixel width of the distance bar in paint.
     */
    private int progress = 0;          // distance progress shown on the HUD
    /**
     * Starts at 100, is also the pixel width of the energy bar, and decides whether the car can
     * still accelerate.
     */
    private int energy = 100;          // energy left
    private boolean whipActive;        // Whip currently active
    private int menuIndex;             // Selected pause menu item index
    private boolean menuOpen;          // Pause menu is visible
    private int menuMode;              // 0=pause menu, 1=settings
    /**
     * Both hold text ids in pause mode: paint draws ids musicOption up to soundOption - 1, so 136
     * and 138 give the two items 136 and 137. In settings they hold 0 for on and 1 for off, shown
     * as text 9 + value.
     */
    private int musicOption = 147,    // first pause item text id, or music toggle in settings
                soundOption = 147;    // end pause item text id, or sound toggle in settings
    /**
     * The race clock in milliseconds, advanced in paint while the local race state is 1 or 2.
     */
    private int elapsedMs;
    /**
     * Static and set by chooseCameraShot; state 4 puts the local racer at this x and the opponent
     * 5 units further.
     */
    private static float racerStartX;  // start x position of the racers

    /** Construct the race screen and initialize everything */
    public RaceScreen() {
        // Picking the indices by role makes host and client use the same car slots, so the poses
        // in the state packet line up on both ends.
        if (isServer) {
            playerIndex = 0;
            opponentIndex = 1;
        } else {
            playerIndex = 1;
            opponentIndex = 0;
        }
        screenHeight = GameSettings.screenHeight;
        screenWidth = GameSettings.screenWidth;
        cameraOffsetX = 1.0f;
        cameraOffsetZ = 1.0f;
        cameraDistances = new int[2];
        cars = new Node3D[2];
        // 15 is the floor that braking, collisions and low energy all return to.
        carSpeeds = new float[]{15.0f, 15.0f};
        cameraHeights = new float[]{7.0f, 7.0f};
        raceStates = new byte[2];

        // The switches below handle track indices 0 to 3.
        trackIndex = selections[2];
        // The mesh file is numbered from 1, so track index 0 loads "/7s_Track1.m3g".
        trackMesh = new Node3D(ResourceLoader.load("/7s_Track" + (trackIndex + 1) + ".m3g"));
        scene = new TrackLoader();
        // scene.load runs between the static begin and end calls; the static nodes read later
        // (trackNode, startLineNode, startGateNode, backdrop) come from TrackLoader after this.
        TrackLoader.begin();
        scene.load(0, 0);
        TrackLoader.end();
        cameraDistances[playerIndex] = 10;
        cameraDistances[opponentIndex] = 10;
        // loadStep is raised at fixed points through the constructor, from 10 up to 73.
        loadStep = 10;
        // Any exception in this block lands in the empty catch below, so every image and node
        // assigned after the failing step stays null.
        try {
            background.setColor(2050947);
            // Only these two images are scaled to the full screen width, at heights 10 and 30; the
            // rest keep the size stored in their files.
            racingDownImg = GameSettings.scaleImage(Image.createImage("/Images/7s_Racing_Down.png"), screenWidth, 10);
            backStripImg = GameSettings.scaleImage(Image.createImage("/Images/7s_backStrip.png"), screenWidth, 30);

            timeIcon = Image.createImage("/Images/7s_Time.png");
            energyDistanceImg = Image.createImage("/Images/7s_Energy_Distance.png");
            speedImg = Image.createImage("/Images/7s_Speed.png");
            speedFillImg = Image.createImage("/Images/7s_Speedfill.png");
            whipImg = Image.createImage("/Images/7s_whip.png");
            whipFillImg = Image.createImage("/Images/7s_whipfill.png");
            energyFillImg = Image.createImage("/Images/7s_energyFill.png");
            Image.createImage("/Images/7s_distanceFill.png");
            emptyRectImg = Image.createImage("/Images/7s_emptyRect.png");
            posImg1 = Image.createImage("/Images/7s_posImg1.png");
            posImg2 = Image.createImage("/Images/7s_posImg2.png");
            posStripImg = Image.createImage("/Images/7s_posStrip.png");
            countdown3Img = Image.createImage("/7s_3.png");
            countdown2Img = Image.createImage("/7s_2.png");
            countdown1Img = Image.createImage("/7s_1.png");

            // The position slot first holds the "3" countdown image; state 6 switches it to the
            // "1" image and updateSpeed replaces it with a place image during the race.
            positionImg = countdown3Img;
            trackModel = TrackLoader.trackNode;

            loadStep = 20;

            // The last track node gets texture trackIndex + 8.
            ResourceLoader.setTexture(trackModel.getNode(trackModel.nodes.length - 1, 0), 0, trackIndex + 8);
            switch (trackIndex) {
                case 0:
                    background.setColor(1787775);
                    break;
                case 1:
                    background.setColor(3239907);
                    break;
                case 2:
                    background.setColor(682679);
                    break;
                case 3:
                    background.setColor(2170394);
                    break;
            }
            loadStep = 30;
            // Each case sets the same group: camera far value, a random camera path, progressStep,
            // scorePerEnergy, the map image and the waypoint tables.
            String mapPath = null;
            switch (trackIndex) {
                case 0:
                    // Only the third argument differs per track: 1000, 1300, 1550 and 1950,
                    // growing with track size.
                    CameraRig.setPerspective(60.0f, 0.1f, 1000.0f);
                    chooseCameraShot("/Data_Music/Gen_WayPoint1.txt");
                    // The segment lengths for track 0 add up to 1850, about 97 steps of 19, so
                    // progress ends near 100 after one full loop; the other tracks pair their own
                    // totals with steps of 26, 33 and 40.
                    progressStep = 19f;
                    scorePerEnergy = 100f;
                    mapPath = "/Images/7s_GameMap1.png";
                    waypointIndex = 0;
                    waypoints = new int[]{325, 275, 326, 375, 150, 550, -25, 375, -25, -75, 150, -250, 326, -75, 325, 275};
                    segmentLengths = new int[]{0, 110, 235, 235, 450, 235, 235, 350};
                    break;
                case 1:
                    CameraRig.setPerspective(60.0f, 0.1f, 1300.0f);                //Setting camera views
                    // Without a leading slash, Class.getResourceAsStream resolves the name against
                    // the class's package; RaceScreen declares no package, so this still resolves
                    // from the root like the other tracks.
                    chooseCameraShot("Data_Music/Gen_WayPoint2.txt");
                    progressStep = 26f;
                    scorePerEnergy = 130f;
                    mapPath = "/Images/7s_GameMap2.png";
                    waypointIndex = 0;
                    segmentIndex = 1;
                    waypoints = new int[]{-27, 175, -25, -375, 150, -550, 325, -375, 325, 375, 150, 550, -25, 375, -27, 175};
                    segmentLengths = new int[]{0, 550, 247, 247, 750, 247, 247, 200};
                    break;

                case 2:
                    CameraRig.setPerspective(60.0f, 0.1f, 1550.0f);
                    chooseCameraShot("/Data_Music/Gen_WayPoint3.txt");
                    progressStep = 33f;
                    scorePerEnergy = 150f;
                    mapPath = "/Images/7s_GameMap3.png";
                    segmentIndex = 1;
                    waypointIndex = 0;
                    waypoints = new int[]{367, -450, 375, 550, 225, 700, 75, 550, 75, -550, 225, -700, 375, -550, 367, -450};
                    segmentLengths = new int[]{0, 1000, 393, 393, 1100, 393, 393, 100};
                    break;

                case 3:
                    CameraRig.setPerspective(60.0f, 0.1f, 1950.0f);
                    chooseCameraShot("/Data_Music/Gen_WayPoint4.txt");
                    mapPath = "/Images/7s_GameMap4.png";
                    progressStep = 40f;
                    scorePerEnergy = 200f;
                    segmentIndex = 1;
                    waypointIndex = 0;
                    // Track 3 has 11 waypoint pairs and 11 segment lengths, where the other tracks
                    // have 8 of each.
                    waypoints = new int[]{372, 450, 375, 550, 263, 694, 95, 624, -454, -327, -462, -459, -364, -547, 186, -694, 315, -668, 375, -550, 372, 450};
                    segmentLengths = new int[]{0, 100, 196, 196, 1100, 196, 196, 570, 196, 196, 1000};
                    break;
            }
            try {
                // If the map image fails to load, the exception is swallowed and mapImg stays
                // null.
                mapImg = Image.createImage(mapPath);
            } catch (Exception e) {
            }
            // static racer nodes
            racers[0] = scene.racerA;
            racers[1] = scene.racerB;
            // The opponent's car is built from the player car's objects instead of loading the
            // door model a second time.
            cars[playerIndex] = new Node3D(ResourceLoader.load("/7s_Door.m3g"));
            cars[opponentIndex] = new Node3D(cars[playerIndex].objects);
            finishLine = new Node3D(ResourceLoader.load("/Models/7s_FinishLine.m3g"));
            // The pointer model goes on the local player's racer: index 0 on the host, index 1 on
            // the client.
            if (isServer) {
                racers[0].attach(ResourceLoader.load("/Models/7s_Pointer.m3g"));
            } else {
                racers[1].attach(ResourceLoader.load("/Models/7s_Pointer.m3g"));
            }
            collider = new CarCollider(racers, cars[playerIndex]);
            collider.setTrack(trackIndex);
            loadStep = 40;
            // cameraTarget gets its own node from the car objects; updateSpeed uses its distance
            // to each racer to choose the place image.
            cameraTarget = new Node3D(cars[playerIndex].objects);
            camera = new ChaseCamera(cameraTarget, ResourceLoader.firstPoint, 10);
            loadStep = 50;
        } catch (Exception e) {
        }
        // Read outside the try, so these two are set even when loading above failed.
        startLine = TrackLoader.startLineNode;
        startGate = TrackLoader.startGateNode;
        loadStep = 60;
        // State 4 makes the first updateRace call run the full intro setup.
        gameState = 4;
        // Camera offset is cameraDistances (10 here) times the car's matrixValue(2) and
        // matrixValue(10). For example, values 0 and 1 put the camera 10 units off along z.
        cameraOffsetX = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(2);
        cameraOffsetZ = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(10);
        loadStep = 65;
        startX = 325.0f;
        // The racers are also placed on this z in state 4, so the finish test measures against the
        // start line's z.
        finishZ = ResourceLoader.firstPoint[1];
        loadStep = 73;
        lastTimeMillis = System.currentTimeMillis();
    }

    /**
     * Loads one of five random camera paths from the waypoint file and sets the racers' start x position.
     *
     * @param waypointFile the waypoint file of the track
     */
    private void chooseCameraShot(String waypointFile) {
        // Picks one of five point combinations from the waypoint file. racerStartX then takes the x
        // of one loaded point, moved by 5 in a direction that depends on the track.
        switch (GameSettings.random.nextInt(5)) {
            case 0:
                ResourceLoader.loadPath(this.getClass().getResourceAsStream(waypointFile), 0, 1, 2, 0);
                if (trackIndex != 1) {
                    racerStartX = ResourceLoader.thirdPoint[0] + 5;
                } else {
                    racerStartX = ResourceLoader.thirdPoint[0] - 5;
                }
                break;
            // Cases 1 and 4 always shift by -5, whatever the track; cases 0, 2 and 3 shift by -5
            // on track 1 and by +5 on the others.
            case 1:
                ResourceLoader.loadPath(this.getClass().getResourceAsStream(waypointFile), 1, 2, 3, 0);
                racerStartX = ResourceLoader.firstPoint[0] - 5;
                break;
            case 2:
                ResourceLoader.loadPath(this.getClass().getResourceAsStream(waypointFile), 0, 1, 3, 0);
                if (trackIndex == 1) {
                    racerStartX = ResourceLoader.secondPoint[0] - 5;
                } else {
                    racerStartX = ResourceLoader.secondPoint[0] + 5;
                }
                break;
            case 3:
                ResourceLoader.loadPath(this.getClass().getResourceAsStream(waypointFile), 0, 2, 3, 0);
                if (trackIndex == 1) {
                    racerStartX = ResourceLoader.firstPoint[0] - 5;
                } else {
                    racerStartX = ResourceLoader.firstPoint[0] + 5;
                }
                break;
            case 4:
                ResourceLoader.loadPath(this.getClass().getResourceAsStream(waypointFile), 2, 3, 1, 0);
                racerStartX = ResourceLoader.thirdPoint[0] - 5;
                break;
        }
    }

    /* Keypad handling */
    /**
     * Handle a keypad event. Handles both pause-menu navigation and game controls.
     *
     * @param keyCode the key code
     */
    public final void handleKey(int keyCode) {
        switch (keyCode) {
            case -7: // soft key
                // The soft key's branches are checked in order: the results state 7, the first
                // result screen (gameState 7), the early intro, the second result screen
                // (gameState 15), racing, and finally the open pause menu.
                if (raceStates[playerIndex] == 7) {
                    hudMode = 2;
                    raceStates[playerIndex] = 3;
                } else if (raceStates[playerIndex] == 0 && gameState == 7) {
                    gameState = 15;
                    hudMode = 2;
                } else if (raceStates[playerIndex] == 0 && gameState < 5) {
                    gameState = 4;
                } else if (gameState == 15) {
                    releaseResources();
                    shutdownNetwork();

                    menu.open(3);

                    ScreenManager.reset();
                    ScreenManager.current.close();
                    ScreenManager.show(1);
                } else if (raceStates[playerIndex] == 1 && !menuOpen) {
                    menuIndex = 0;
                    musicOption = 136;
                    soundOption = 138;
                    menuOpen = true;
                    raceStates[playerIndex] = 0;
                    gameState = 20;
                    // Only the client sends the one-byte pause packet of type 16 and moves its
                    // clientState to 17.
                    if (!isServer) {
                        ClientLink.output.send(new byte[]{16});
                        clientState = 17;
                    }
                } else if (menuOpen && menuMode == 0) {
                    switch (menuIndex) {
                        // The settings view now reuses musicOption and soundOption as on/off
                        // flags, where 0 means on, taken from the current Derby flags.
                        case 0: { // Play Music/Sound
                            menuIndex = 0;
                            musicOption = Derby.musicEnabled ? 0 : 1;
                            soundOption = Derby.soundEnabled ? 0 : 1;
                            menuMode = 1;
                            break;
                        }
                        case 1: { // Exit Game
                            shutdownNetwork();

                            releaseResources();
                            menu.open(3);
                            // Runs after releaseResources has dropped the race's references, so
                            // their memory can be reclaimed before the menu screen is shown.
                            System.gc();
                            ScreenManager.reset();
                            ScreenManager.current.close();
                            ScreenManager.show(1);
                        }
                    }

                }
                return;
            case -6: // soft key
            {
                // Closing the pause menu puts the local race state back to 1 and racing resumes;
                // gameState keeps the value 20.
                if (menuOpen && (menuMode == 0 || menuMode == 2)) {
                    menuOpen = false;
                    raceStates[playerIndex] = 1;
                    menuMode = 0;
                } else if (menuOpen && menuMode == 1) {
                    raceStates[playerIndex] = 0;
                    menuMode = 0;
                    menuIndex = 1;
                    musicOption = 136;
                    soundOption = 138;
                }
                return;
            }
            case Canvas.KEY_NUM5:
            case -5: // Whip
            {
                // Allows at most five whips: whipCount goes from 1 to 6 and the bar grows 6 px
                // each time, from 12 to 42. Each whip adds 8 speed, capped at 30. boostTimer 8
                // counts down in seconds in updateRace, where speed then falls 1 per second unless
                // the low-energy branch applies.
                if (whipCount <= 5 && !whipActive && raceStates[playerIndex] == 1 && boostTimer <= 0.0f) {
                    whipCount++;
                    whipBarWidth += 6;
                    boostTimer = 8.0f;
                    carSpeeds[playerIndex] += 8.0f;
                    if (carSpeeds[playerIndex] >= 30.0f) {
                        carSpeeds[playerIndex] = 30.0f;
                    }
                    whipActive = true;
                }
                break;
            }

            // Menu navigation
            case -4: // RIGHT
            {
                // Each option has only two values, so RIGHT just flips it; reaching 0 turns the
                // feature on and starts music 2 or plays the sound effect at once.
                if (menuOpen && menuMode == 1) {
                    if (menuIndex == 0) {
                        musicOption++;
                        if (musicOption > 1) {
                            musicOption = 0;
                        }
                        if (musicOption == 0) {
                            Derby.musicEnabled = true;
                            GameSettings.media.play(2, -1);
                        } else {
                            Derby.musicEnabled = false;
                            Music.stop();
                        }
                    } else {
                        soundOption++;
                        if (soundOption > 1) {
                            soundOption = 0;
                        }
                        if (soundOption == 0) {
                            Derby.soundEnabled = true;
                            Derby.playEffect();
                        } else {
                            Derby.soundEnabled = false;
                        }
                    }
                }
                return;
            }
            // Same toggle as RIGHT with the wrap reversed; with two values both keys give the same
            // result.
            case -3: // LEFT
            {
                if (menuOpen && menuMode == 1) {
                    if (menuIndex == 0) {
                        musicOption--;
                        if (musicOption < 0) {
                            musicOption = 1;
                        }
                        if (musicOption == 0) {
                            Derby.musicEnabled = true;
                            GameSettings.media.play(2, -1);
                        } else {
                            Derby.musicEnabled = false;
                            Music.stop();
                        }
                    } else {
                        soundOption--;
                        if (soundOption < 0) {
                            soundOption = 1;
                        }
                        if (soundOption == 0) {
                            Derby.soundEnabled = true;
                            Derby.playEffect();
                        } else {
                            Derby.soundEnabled = false;
                        }
                    }
                }
                return;
            }
            case -2: // DOWN
            {
                // The pause menu has two items, so DOWN wraps from 1 back to 0; in settings it
                // flips between the music row and the sound row.
                if (menuOpen && menuMode == 0) {
                    menuIndex++;
                    if (menuIndex > 1) {
                        menuIndex = 0;
                    }
                } else if (menuOpen && menuMode == 1) {
                    menuIndex = menuIndex == 0 ? 1 : 0;
                }
                return;
            }
            case -1: // UP
            {
                if (menuOpen && menuMode == 0) {
                    menuIndex--;
                    if (menuIndex < 0) {
                        menuIndex = 1;
                    }
                } else if (menuOpen && menuMode == 1) {
                    menuIndex = menuIndex == 0 ? 1 : 0;
                }
                return;
            }
        }
    }

    /* Game logic update */

    /**
     * Main game logic update - called once per frame. Uses a state-dispatch pattern based on gameState.
     *
     * @param inputKeys the current key state
     */
    public final void updateRace(int inputKeys) {
        byte[] pkt;
        // Each intro case ends in the return below, so the race code never runs in the same frame
        // as an intro step.
        if (raceStates[playerIndex] == 0) {
            try {
                switch (gameState) {
                    // One-shot setup: places racers, cars and gates, sets the animation start
                    // times and the first camera shot, then moves on to state 5.
                    case 4:
                        hudMode = 0;
                        finishedCount = 0;
                        camera.reset(0, 0);
                        // Each node is reset before it is placed and turned, so running state 4
                        // again from the soft key starts from the same pose.
                        racers[playerIndex].resetTransform();
                        // Racer playerIndex starts at racerStartX and the opponent 5 units over,
                        // both on the z of the first loaded path point.
                        racers[playerIndex].setPosition(racerStartX, 0.0f, ResourceLoader.firstPoint[1]);
                        cars[playerIndex].resetTransform();
                        cars[playerIndex].setPosition(racers[playerIndex].getX(), 0, racers[playerIndex].getZ());
                        cameraOffsetX = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(2);
                        cameraOffsetZ = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(10);
                        lastX = racers[playerIndex].getX();
                        lastZ = racers[playerIndex].getZ();
                        cameraDistances[playerIndex] = 11;
                        // On every track but 1 the racers are turned 180 degrees about y; track 1
                        // runs the other way, matching its -5 start shift and its reversed finish
                        // test.
                        if (trackIndex != 1) {
                            racers[playerIndex].rotate(180.0f, 0.0f, 1.0f, 0.0f);
                        }
                        racers[opponentIndex].resetTransform();
                        racers[opponentIndex].setPosition(racerStartX + 5.0f, 0.0f, ResourceLoader.firstPoint[1]);
                        if (trackIndex != 1) {
                            racers[opponentIndex].rotate(180.0f, 0.0f, 1.0f, 0.0f);
                        }
                        startLine.setPosition(325.0f, 0, ResourceLoader.firstPoint[1]);
                        countdownTicks = 0;
                        startLine.resetTransform();
                        startGate.resetTransform();
                        finishLine.resetTransform();
                        // Each track's gate position lies on or within 8 units of that track's
                        // first waypoint pair, for example 375, -450 against 367, -450 on track 2.
                        switch (trackIndex) {
                            case 0:
                                startLine.setPosition(325.0f, 5f, 275.0f);
                                startLine.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                                startGate.setPosition(325.0f, 5f, 275.0f);
                                startGate.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                                startX = 325.0f;
                                break;
                            case 1:
                                startLine.setPosition(-25.0f, 5f, 175.0f);
                                startGate.setPosition(-25.0f, 5f, 175.0f);
                                finishLine.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                                startX = -25.0f;
                                break;
                            case 2:
                                startLine.setPosition(375.0f, 5f, -450.0f);
                                startLine.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                                startGate.setPosition(375.0f, 5f, -450.0f);
                                startGate.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                                startX = 375.0f;
                                break;
                            case 3:
                                startLine.setPosition(375.0f, 5f, 450.0f);
                                startLine.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                                startGate.setPosition(375.0f, 5f, 450.0f);
                                startGate.rotate(180.0f, 0.0f, 1.0f, 0.0f);
                                startX = 375.0f;
                                break;
                        }
                        // The finish line sits under the start line at ground level, since one
                        // loop of the waypoints ends where it began.
                        finishLine.setPosition(startLine.getX(), 0, startLine.getZ());
                        // The two start times differ by 100, so the racers' idle animations,
                        // played over 1351 to 3000 in states 5 and 8, are not in step.
                        racers[0].animTime = 1351;
                        racers[1].animTime = 1451;
                        gameState = 5;
                        cameraDistances[playerIndex] = 8;
                        // State 5 keeps the camera distance in stateTimer as well, so the
                        // fractions of a step that the int drops add up.
                        stateTimer = 8.0f;
                        cars[playerIndex].setPosition(racers[playerIndex].getX(), 9.0f, racers[playerIndex].getZ());
                        // The opening shot sits 12 units out along the car's matrixValue(2) and
                        // matrixValue(10), at y 0, aimed at the car.
                        cameraOffsetX = 12.0f * cars[playerIndex].matrixValue(2);
                        cameraOffsetZ = 12.0f * cars[playerIndex].matrixValue(10);
                        carX = cars[playerIndex].getX();
                        carZ = cars[playerIndex].getZ();
                        CameraRig.setPosition(
                                cars[playerIndex].getX() + cameraOffsetX, 0.0f,
                                cars[playerIndex].getZ() + cameraOffsetZ);
                        CameraRig.lookAt(
                                cars[playerIndex].getX(), 0.0f,
                                cars[playerIndex].getZ());
                        break;
                    // Zoom-out: stateTimer grows by frameDelta * 0.03, so a 50 ms frame adds 1.5
                    // and going from 8 past 30 takes about 15 such frames; it then hands over to
                    // state 6 with stateTimer 50 as the orbit angle.
                    case 5:
                        racers[0].animate(1351, 3000);
                        racers[1].animate(1351, 3000);
                        cameraOffsetX = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(2);
                        cameraOffsetZ = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(10);
                        // Track 1 faces the other way, so its z offset is mirrored to keep the
                        // camera on the same side of the car.
                        if (trackIndex == 1) {
                            cameraOffsetZ = -cameraOffsetZ;
                        }
                        CameraRig.moveTo(carX + cameraOffsetX, racers[0].getY() + cameraHeights[playerIndex], carZ + cameraOffsetZ);
                        stateTimer += frameDelta * 0.03f;
                        cameraDistances[playerIndex] = (int) stateTimer;
                        if (cameraDistances[playerIndex] > 30) {
                            gameState = 6;
                            cameraDistances[playerIndex] = 30;
                            stateTimer = 50.0f;
                        }
                        CameraRig.lookAt(
                                carX, 0.0f,
                                carZ);
                        break;
                    // Orbit: the camera circles the car at radius 30 and height 10. The angle runs
                    // from 50 to past 53.3 radians, about 189 degrees, which at 0.003 per ms takes
                    // about 1100 ms.
                    case 6:
                        stateTimer += frameDelta * 0.003f;
                        // On track 1 both sin and cos terms are negated, so the orbit runs on the
                        // opposite side.
                        if (trackIndex == 1) {
                            CameraRig.moveTo(
                                    carX - (cameraDistances[playerIndex] * (float) Math.sin(stateTimer)), 10f,
                                    carZ - (cameraDistances[playerIndex] * (float) Math.cos(stateTimer)));
                        } else {
                            CameraRig.moveTo(
                                    carX + (cameraDistances[playerIndex] * (float) Math.sin(stateTimer)), 10f,
                                    carZ + (cameraDistances[playerIndex] * (float) Math.cos(stateTimer)));
                        }
                        CameraRig.lookAt(
                                carX, 0.0f,
                                carZ);
                        if (stateTimer > 53.3f) {
                            stateTimer = 0.0f;
                            gameState = 8;
                            progress = screenWidth;
                            startGate.animTime = 0;
                            positionImg = countdown1Img;
                        }
                        break;
                    // Both result screens only let the menu update itself; the soft key in
                    // handleKey moves between them.
                    case 7:
                    case 15:
                        menu.update();
                        break;
                    // Countdown in milliseconds: below 500 it shows 3, from 500 to 999 it shows 2,
                    // and from 1000 up to 2100 it shows 1. After that the cars are turned to race
                    // direction (not on track 1) and state 9 starts.
                    case 8:
                        if (stateTimer < 2100f) {
                            stateTimer += frameDelta;
                            racers[0].animate(1351, 3000);
                            racers[1].animate(1351, 3000);
                            positionImg = (stateTimer < 1000f) ? ((stateTimer < 500f) ? countdown3Img : countdown2Img) : countdown1Img;
                        } else {
                            gameState = 9;
                            if (trackIndex != 1) {
                                cars[playerIndex].rotate(180f, 0f, 1.0f, 0f);
                                cars[opponentIndex].rotate(180f, 0f, 1.0f, 0f);
                            }
                        }
                        break;
                    // Zoom-in from 30 to 16 or below. The int cast truncates, so a 50 ms frame
                    // takes 30 - 1.5 = 28.5 down to 28; a frameDelta of 0 would leave the distance
                    // unchanged.
                    case 9:
                        if (cameraDistances[playerIndex] > 16) {
                            cameraDistances[playerIndex] = (int) (cameraDistances[playerIndex] - frameDelta * 0.03f);
                            cameraOffsetX = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(2);
                            cameraOffsetZ = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(10);
                            CameraRig.setPosition(carX + cameraOffsetX, 10f, carZ + cameraOffsetZ);
                            CameraRig.lookAt(
                                    carX, 0.0f, carZ);
                        } else {
                            gameState = 10;
                        }
                        break;
                    // Gate animation: at 50 ms a frame countdownTicks rises 12 per frame and
                    // passes 45 after four frames (48). Then both race states become 1, hudMode
                    // switches to the race view and music starts.
                    case 10:
                        if (countdownTicks < 45) {
                            countdownTicks += (int) (frameDelta * 0.25f);
                        } else {
                            gameState = 11;
                            stateTimer = 50.0f;
                            raceStates[playerIndex] = 1;
                            raceStates[opponentIndex] = 1;
                            hudMode = 1;
                            cameraOffsetX = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(2);
                            cameraOffsetZ = cameraDistances[playerIndex] * cars[playerIndex].matrixValue(10);
                            progress = 0;
                            // The new start times fall in the running range 3001 to 3800 that the
                            // race code animates, again 50 apart.
                            racers[0].animTime = 3001;
                            racers[1].animTime = 3051;
                            cameraDistances[1] = 6;
                            cameraDistances[0] = 10;
                            racers[playerIndex].setNodeEnabled(3, racers[playerIndex].nodes.length - 1, true);
                            // The cars are put exactly on their racers here; from the next frame
                            // the host places them 5 units off along the racer's direction.
                            cars[playerIndex].setPosition(racers[playerIndex].getX(), racers[playerIndex].getY(), racers[playerIndex].getZ());
                            cars[opponentIndex].setPosition(racers[opponentIndex].getX(), racers[opponentIndex].getY(), racers[opponentIndex].getZ());
                            GameSettings.media.play(2, -1);
                        }
                        break;
                }
                return;
            } catch (Exception ex) {
            }
        }
        // Client path: the client runs no physics. It sends its keys as a 5-byte packet (type 1
        // plus a 4-byte int) and takes poses, speed, camera height, camera distance and race state
        // for car 1 from the host. A null or empty reply skips the frame.
        if (!isServer && raceStates[playerIndex] == 1) {
            pkt = new byte[5];
            pkt[0] = 1;
            System.arraycopy(MessageCodec.encodeInt(inputKeys), 0, pkt, 1, 4);

            ClientLink.output.send(pkt);       // send player input
            byte[] recvPkt = ClientLink.input.receive();          // receive race state
            if (recvPkt == null || recvPkt.length == 0) {
                return;
            } else if (recvPkt[0] == 2 && recvPkt.length >= 62) {    // state update
                byte[] stateData = new byte[56];
                System.arraycopy(recvPkt, 1, stateData, 0, 56);
                float[] states = MessageCodec.decodeFloats(stateData);            // two racer poses, opponent car pose, speed and camera height

                // Floats 4i to 4i + 3 hold racer i's x, z, matrixValue(2) and matrixValue(10), in
                // the order sendNetState writes them.
                for (int i = 0; i < 2; i++) {
                    racers[i].setPose(states[i << 2], states[(i << 2) + 1],
                            states[(i << 2) + 2], states[(i << 2) + 3]);  // update pos and rotation
                }

                // update opponent car
                cars[1].setPose(states[8], states[9],
                        states[10], states[11]);
                carSpeeds[1] = states[12];
                cameraHeights[1] = states[13];
                // The first four bytes of stateData are reused to carry the camera distance from
                // packet bytes 57 to 60.
                System.arraycopy(recvPkt, 57, stateData, 0, 4);
                cameraDistances[1] = MessageCodec.decodeInt(stateData);
                raceStates[1] = recvPkt[61];

                // camera offset and focus follow car 1
                cameraOffsetX = 12.0f * cars[1].matrixValue(2);
                cameraOffsetZ = 12.0f * cars[1].matrixValue(10);
                carX = racers[1].getX();
                carZ = racers[1].getZ();

                // carX and carZ have just been set from racer 1, so the waypoint tracker and
                // progress follow the client's racer.
                if (segmentIndex < segmentLengths.length) {
                    advanceWaypoint();                        // advance racing-line waypoint
                }
                updateSpeed(1);

                racers[0].animate(3001, 3800);
                racers[1].animate(3001, 3800);
                CameraRig.setPosition(cars[1].getX() + cameraOffsetX, racers[1].getY() + cameraHeights[1], cars[1].getZ() + cameraOffsetZ);
                CameraRig.lookAt(cars[1].getX() + 0.1f, 2.0f, cars[1].getZ() + 0.1f);
                return;
            } else if (recvPkt[0] == 5 && recvPkt.length >= 5) {       // race result
                raceStates[1] = recvPkt[1];
                finishPlaces[0] = recvPkt[2];
                finishPlaces[1] = recvPkt[3];
                finishedCount = recvPkt[4];
            }
            return;
        }
        // Host race step: apply inputs, animate, move, charge energy, collide, check the finish,
        // track waypoints, then send state.
        if (raceStates[0] == 1 && isServer) {
            try {
                // Both players' inputs are applied only in frames where a client packet of at
                // least 5 bytes arrives, so the host's own keys wait on the client too.
                pkt = ServerLink.input.receive();
                if (pkt != null && pkt.length >= 5) {
                    byte[] coded = new byte[4];
                    // Bytes 1 to 4 are the int key mask the client packed after its type byte 1.
                    System.arraycopy(pkt, 1, coded, 0, 4);
                    int otherInput = MessageCodec.decodeInt(coded);

                    applyInput(inputKeys, playerIndex);
                    applyInput(otherInput, opponentIndex);
                }
            } catch (Exception ex) {
                graphics.drawString("UNCAUGHT", 50, 50, 0);
            }
            // The whip animation may run up to 4550 instead of 3800.
            int animationEnd = 3800;
            if (whipActive) {
                animationEnd = 4550;
            }
            if (whipActive) {
                // During a whip the animation time is held at 3800 or above. Passing 4500 ends
                // the whip.
                racers[playerIndex].animTime += frameDelta;
                if (racers[playerIndex].animTime <= 3800) {
                    racers[playerIndex].animTime = 3800;
                } else if (racers[playerIndex].animTime > 4500) {
                    whipActive = false;
                }
            } else {
                racers[0].animate(3001, animationEnd);
            }
            racers[0].animate(3001, animationEnd);
            racers[1].animate(3001, 3800);

            // Each car is kept 5 units off its racer along the racer's matrixValue(2) and
            // matrixValue(10), at ground level.
            cars[0].setPosition(
                    racers[0].getX() - 5.0f * racers[0].matrixValue(2),
                    0.0f,
                    racers[0].getZ() - 5.0f * racers[0].matrixValue(10));
            cars[1].setPosition(
                    racers[1].getX() - 5.0f * racers[1].matrixValue(2),
                    0.0f,
                    racers[1].getZ() - 5.0f * racers[1].matrixValue(10));

            camera.update();

            carX = cars[playerIndex].getX();
            carZ = cars[playerIndex].getZ();

            // The host's camera uses car 0's camera height and the offsets that applyInput and
            // resolveCollision keep current.
            CameraRig.moveTo(carX + cameraOffsetX, racers[0].getY() + cameraHeights[0], carZ + cameraOffsetZ);
            CameraRig.lookAt(carX + 0.1f, racers[0].getY(), carZ + 0.1f);

            // Each racer advances by its own car's speed in units per second times the frame time.
            // For example, 15 × 0.05 s = 0.75 units.
            frameMove = carSpeeds[playerIndex] * (frameDelta / 1000.0f);
            racers[0].moveForward(frameMove);
            // The opponent moves by its own speed; only the player's frame distance is kept in
            // frameMove.
            racers[1].moveForward(carSpeeds[opponentIndex] * (frameDelta / 1000.0f));

            // Runs after the move, so the distance measured from lastX and lastZ is this frame's
            // travel by racer 0.
            updateSpeed(0);

            // With energy from 0 to 29 and speed above 15, speed drops 2 per second, 0.1 on a 50
            // ms frame. Otherwise, while boostTimer is not below 0, speed drops 1 per second and
            // boostTimer counts down in seconds.
            if (energy >= 0 && energy < 30 && carSpeeds[playerIndex] > 15.0f) {
                carSpeeds[playerIndex] -= frameDelta * 0.002f;
            } else if (boostTimer >= 0.0f) {
                carSpeeds[playerIndex] -= frameDelta * 0.001f;
                boostTimer -= frameDelta * 0.001f;
            }
            // Once energy falls to 1 or below before progress reaches 100, energy is pinned at 0
            // and the car is held at the 15 floor.
            if (energy <= 1.0f && progress < 100) {
                energy = 0;
                carSpeeds[playerIndex] = 15.0f;
                elapsedTime += frameDelta;
                updateSpeed(0);
            }

            // Both calls also test racer against racer, so a racer-on-racer hit slows both cars in
            // the same frame.
            resolveCollision(0);
            resolveCollision(1);

            // Text ids 30 and 35 name car 0 and car 1 in finishPlaces, in the order they cross.
            checkLapComplete(0, 30);
            checkLapComplete(1, 35);

            // advanceWaypoint reads carX and carZ, which were set above from the player's car.
            if (segmentIndex < segmentLengths.length) {
                advanceWaypoint();
            }
            sendNetState();
            return;
        }
        // Finish state: the client only waits for a type 3 packet with car 1's new state, while
        // the host keeps sending state and brings the player's car to a stop.
        if (raceStates[playerIndex] == 2) {
            if (!isServer) {
                byte[] pkt1 = ClientLink.input.receive();
                if (pkt1 == null || pkt1.length < 2) {
                    return;
                } else if (pkt1[0] == 3) {
                    raceStates[1] = pkt1[1];
                }
                return;
            }
            sendNetState();
            // A fixed 0.5 per frame, so a car at 30 stops after 60 frames whatever the frame time.
            if (carSpeeds[playerIndex] > 0) {
                carSpeeds[playerIndex] -= 0.5f;
                racers[0].animate(3001, 3800);
            } else {
                carSpeeds[playerIndex] = 0.0f;
            }
            // Both cars have crossed once two places are recorded; the host moves both states to 3
            // and tells the client with type 3 and state 3.
            if (finishedCount >= 2) {
                raceStates[playerIndex] = 3;
                raceStates[opponentIndex] = 3;
                hudMode = 2;

                ServerLink.output.send(new byte[]{3, 3});
            }

            frameMove = carSpeeds[playerIndex] * (frameDelta / 1000.0f);
            racers[0].moveForward(frameMove);
            // In this state both racers coast by the player's frame distance, not each car's own
            // speed.
            racers[1].moveForward(frameMove);
            cars[0].setPosition(racers[playerIndex].getX(), 0, racers[playerIndex].getZ());
            cars[1].setPosition(racers[opponentIndex].getX(), 0, racers[opponentIndex].getZ());
            return;
        }
        // One-shot results setup: loads menu mode 1, picks the place texture, then drops both race
        // states to 0 with gameState 7, so this runs only once.
        if (raceStates[playerIndex] == 3) {
            finishLine.setPosition(420.0f, -2.0f, 275.0f);
            finishLine.setNodeEnabled(4, 0, false);
            GameSettings.media.play(3, -1);
            menu.mode = 1;
            menu.load();
            int posOffset = 0;
            // finishPlaces[0] is the text id of the first car across, 30 for car 0 and 35 for car
            // 1, so texture offset 1 marks car 1 as the winner.
            if (finishPlaces[0] == 35) {
                posOffset = 1;
            }
            ResourceLoader.setTexture(menu.model.getNode(1, 1), 0, posOffset);
            ResourceLoader.setTexture(menu.model.getNode(1, 1), 1, posOffset);
            ResourceLoader.setTexture(menu.model.getNode(1, 1), 2, posOffset);
            ResourceLoader.setTexture(menu.model.getNode(1, 1), 3, posOffset);
            gameState = 7;
            raceStates[playerIndex] = 0;
            raceStates[opponentIndex] = 0;
            hudMode = 2;
        }
    }

    /**
     * Send our car state to the opponent over the network.
     */
    private void sendNetState() {
        byte[] pkt;
        float[] states;
        // updateRace calls this only on the host path, and nothing is sent unless serverConnection
        // is set.
        if (serverConnection != null) {
            // While car 0 is finishing, the 5-byte result packet is resent every frame and car 1
            // is marked as state 3.
            if (raceStates[0] == 2) {
                pkt = new byte[5];
                pkt[0] = 5;                  // race result packet type
                raceStates[1] = 3;
                pkt[1] = 3;
                pkt[2] = (byte) finishPlaces[0];
                pkt[3] = (byte) finishPlaces[1];
                pkt[4] = (byte) finishedCount;
                ServerLink.output.send(pkt);
            } else if (raceStates[0] == 1) {
                // State packet layout, 62 bytes: byte 0 is type 2, bytes 1 to 56 hold 14 floats of
                // 4 bytes each, bytes 57 to 60 hold the encoded camera distance of
                // cars[opponentIndex], and byte 61 holds the race state of car 1. The client reads
                // exactly these offsets and ignores a type 2 packet shorter than 62 bytes.
                pkt = new byte[62];
                pkt[0] = 2;                  // state packet type

                states = new float[14];      // two racer poses, opponent car pose, speed and camera height
                for (int i = 0; i < 2; i++) {
                    // Each racer's slot is four floats at index 4i: x, z, matrixValue(2),
                    // matrixValue(10), which the client unpacks with the same shifts.
                    states[i << 2] = racers[i].getX();
                    states[(i << 2) + 1] = racers[i].getZ();
                    states[(i << 2) + 2] = racers[i].matrixValue(2);
                    states[(i << 2) + 3] = racers[i].matrixValue(10);
                }
                // cars[opponentIndex] is car 1 on the host, the car the client follows with its
                // camera.
                states[8] = cars[opponentIndex].getX();
                states[9] = cars[opponentIndex].getZ();
                states[10] = cars[opponentIndex].matrixValue(2);
                states[11] = cars[opponentIndex].matrixValue(10);
                states[12] = carSpeeds[opponentIndex];
                states[13] = cameraHeights[opponentIndex];

                System.arraycopy(MessageCodec.encodeFloats(states), 0, pkt, 1, 56);       // encode float array
                System.arraycopy(MessageCodec.encodeInt(cameraDistances[opponentIndex]), 0, pkt, 57, 4);
                pkt[61] = raceStates[1];          // opponent race state
                ServerLink.output.send(pkt);
            }
        }
    }

    /* Rendering */
    /**
     * Render the 3D scene.
     */
    public final void renderFrame() {
        try {
            g3d.bindTarget(graphics);
            g3d.clear(background);

            // The very first call only clears the background and sets sceneReady; drawing starts
            // on the next frame.
            if (sceneReady) {

                // --- intro and countdown ---
                if (hudMode == 0) {
                    switch (trackIndex) {
                        case 0:
                            trackMesh.renderRange(150, 150);
                            break;
                        case 1:
                            trackMesh.renderRange(150, 0);
                            break;
                        case 2:
                            trackMesh.renderRange(225, 0);
                            break;
                        case 3:
                            trackMesh.render();
                            break;
                    }
                    TrackLoader.backdrop.render();
                    racers[0].renderAnimated();
                    racers[1].renderAnimated();
                    finishLine.render();
                    // The gate animation direction is true on every track but 1, matching the
                    // reversed start on track 1.
                    boolean eastward = trackIndex != 1;
                    startLine.renderGate(startGate.getX(), eastward, countdownTicks);
                    TrackLoader.trackNode.renderLayer();
                    startGate.render();
                } else if (hudMode == 1) {

                    // --- race ---
                    switch (trackIndex) {
                        case 0:
                            trackMesh.renderRange(150, 150);
                            break;
                        case 1:
                            trackMesh.renderRange(150, 0);
                            break;
                        case 2:
                            trackMesh.renderRange(225, 0);
                            break;
                        case 3:
                            trackMesh.render();
                            break;
                    }
                    TrackLoader.backdrop.render();
                    racers[0].renderAnimated();
                    racers[1].renderAnimated();
                    finishLine.render();
                    TrackLoader.trackNode.renderLayer();
                } else if (hudMode == 2) {
                    if (gameState == 7 || gameState == 15 || gameState == 16) {
                        menu.render();
                    }

                    TrackLoader.backdrop.render();
                    finishLine.render();
                }

            } else {
                sceneReady = true;
            }
            g3d.releaseTarget();

        } catch (Exception ex) {
        }
    }


    /**
     * Draw priority: an open pause or settings menu covers everything, then the race HUD for race
     * states 1 and 2, then intro or result screens chosen by gameState when the race state is 0.
     */
    public final void paint() {
        if (menuOpen) {
            graphics.drawImage(menu.backgroundImg, 0, 0, 0);
            graphics.drawImage(menu.bottomBarImg, 0, screenHeight - menu.bottomBarImg.getHeight(), 0);
            graphics.drawRegion(menu.arrowsImg, 7, 0, 8, 17, 0, screenWidth >> 1, screenHeight - menu.arrowsImg.getHeight(),
                    0);
            switch (menuMode) {
                case 0: // pause menu
                {

                    // Rows start at h/2 - h/8 - h/32 and step by h/16: with screenHeight 320, row
                    // 0 is at y 110 and row 1 at y 130. The highlighted row gets a filled box
                    // sized from the text width.
                    for (int i = musicOption, j = 0; i < soundOption; i++, j++) {

                        if (menuIndex == j) {
                            graphics.setColor(93, 53, 51);
                            graphics.fillRect((screenWidth >> 1) - (font.width(i) >> 1) - 2,
                                    (screenHeight >> 1) - (screenHeight >> 3) - (screenHeight >> 5) + j * (screenHeight >> 4) + 3,
                                    font.width(i) + 1, 11);
                            graphics.setColor(255, 254, 187);
                            graphics.drawRect((screenWidth >> 1) - (font.width(i) >> 1) - 2,
                                    (screenHeight >> 1) - (screenHeight >> 3) - (screenHeight >> 5) + j * (screenHeight >> 4) + 3,
                                    font.width(i) + 2, 12);
                            font.drawText(i, (screenWidth >> 1) - (font.width(i) >> 1),
                                    (screenHeight >> 1) - (screenHeight >> 3) - (screenHeight >> 5) + j * (screenHeight >> 4));
                        } else {
                            font.drawText(i, (screenWidth >> 1) - (font.width(i) >> 1),
                                    (screenHeight >> 1) - (screenHeight >> 3) - (screenHeight >> 5) + j * (screenHeight >> 4));
                        }

                    }
                    // Soft key labels, text 19 on the left and text 17 on the right.
                    font.drawText(19, 0, screenHeight - 17);
                    font.drawText(17, screenWidth - font.width(17), screenHeight - 17);
                    break;
                }
                case 1: // settings
                    // Settings rows sit 30 px apart, labelled by texts 7 and 8; the box under the
                    // selected row is sized by text menuIndex + 7, and the arrows flank the value
                    // shown at three quarters of the width.
                    int baseY = (screenHeight >> 1) - 30;
                    font.drawText(19, 0, screenHeight - 17);
                    graphics.setColor(99, 38, 37);
                    graphics.fillRect((screenWidth >> 1) - (font.width(13) >> 1), (screenHeight >> 3) + 3, font.width(13) + 2, 15);
                    font.drawText(13, (screenWidth >> 1) - (font.width(13) >> 1), screenHeight >> 3);

                    int selY = menuIndex == 0 ? baseY : baseY + 30;
                    graphics.setColor(41, 15, 14);
                    graphics.fillRoundRect((screenWidth >> 4) - 2, selY + 3, font.width(menuIndex + 7) + 3, 12, 10, 10);
                    graphics.setColor(255, 230, 117);
                    graphics.drawRoundRect((screenWidth >> 4) - 2, selY + 3, font.width(menuIndex + 7) + 3, 12, 10, 10);

                    font.drawText(7, (screenWidth >> 4), baseY);
                    font.drawText(8, (screenWidth >> 4), baseY + 30);

                    font.drawText(9 + musicOption, (screenWidth >> 1) + (screenWidth >> 2), baseY);
                    font.drawText(9 + soundOption, (screenWidth >> 1) + (screenWidth >> 2), baseY + 30);

                    graphics.drawRegion(menu.arrowsImg, 0, 5, 6, 8, 0, (screenWidth >> 1) + (screenWidth >> 2) - 8, selY + 5,
                            0);

                    graphics.drawRegion(menu.arrowsImg, 15, 5, 6, 8, 0, (screenWidth >> 1) + (screenWidth >> 2) + font.width(10) + 2,
                            selY + 5, 0);
                    break;
            }
            return;
        } else if (raceStates[playerIndex] == 1) {
            graphics.drawImage(posStripImg, screenWidth - (timeIcon.getWidth() + posStripImg.getWidth()), 0, 0);
            graphics.drawImage(positionImg, screenWidth - (timeIcon.getWidth() + posStripImg.getWidth() - (screenWidth >> 5)), 5, 0);
            graphics.drawImage(racingDownImg, 0, screenHeight - 40, 0);
            graphics.drawImage(backStripImg, 0, screenHeight - backStripImg.getHeight(), 0);
            graphics.drawImage(energyDistanceImg, 0, screenHeight - energyDistanceImg.getHeight(), 0);
            // The two empty frames sit under the two fill bars: energy on the upper row, distance
            // progress on the lower half.
            graphics.drawImage(emptyRectImg, energyDistanceImg.getWidth(), screenHeight + (screenHeight >> 6) - energyDistanceImg.getHeight(), 0);
            graphics.drawImage(emptyRectImg, energyDistanceImg.getWidth(), screenHeight + (screenHeight >> 6) - (energyDistanceImg.getHeight() >> 1), 0);
            // progress and energy are pixel widths into energyFillImg, 0 to 100. The image must
            // be at least 100 px wide and 8 high, since Graphics.drawRegion throws
            // IllegalArgumentException for a region outside the source image.
            graphics.drawRegion(energyFillImg, 0, 0, progress, 8, 0, energyDistanceImg.getWidth(), screenHeight + (screenHeight >> 6) - (energyDistanceImg.getHeight() >> 1), 0);
            graphics.drawRegion(energyFillImg, 0, 0, energy, 8, 0, energyDistanceImg.getWidth(), screenHeight + (screenHeight >> 6) - energyDistanceImg.getHeight(), 0);
            graphics.drawImage(whipImg, screenWidth - whipImg.getWidth(), screenHeight - whipImg.getHeight(), 0);
            // whipBarWidth, 12 to 42 px, is the width taken from the 14-px-high whip fill.
            graphics.drawRegion(whipFillImg, 0, 0, whipBarWidth, 14, 0, screenWidth - whipImg.getWidth(), screenHeight - whipImg.getHeight(), 0);
            graphics.drawImage(speedImg, screenWidth - speedImg.getWidth(), screenHeight - whipImg.getHeight() - speedImg.getHeight(), 0);
            // The speed fill is speed + 20 px wide by 22 high, so speed 15 shows 35 px and speed
            // 30 shows 50 px.
            graphics.drawRegion(speedFillImg, 0, 0, (int) (carSpeeds[playerIndex] + 20), 22, 0, screenWidth - speedImg.getWidth(), screenHeight - whipImg.getHeight() - speedImg.getHeight(), 0);
            graphics.drawImage(mapImg, -22, -31, 0);
            graphics.setColor(0, 0, 0);
            // Map dots map world x to (x + 1100) / 25 - 24 and z to (z + 1550) / 25 - 32; a racer
            // at x 325, z 275 lands on pixel 33, 41. Racer 1 is drawn in black and racer 0 in red.
            graphics.fillRect((int) ((racers[1].getX() + 1100.0f) / 25.0f) - 24, (int) ((racers[1].getZ() + 1550.0f) / 25.0f) - 32, 4, 4);
            graphics.setColor(255, 0, 0);
            graphics.fillRect((int) ((racers[0].getX() + 1100.0f) / 25.0f) - 24, (int) ((racers[0].getZ() + 1550.0f) / 25.0f) - 32, 4, 4);

            // The clock advances by the frame time on every painted race frame; 125000 ms gives
            // 125 seconds, shown as 2 minutes and 5 seconds.
            elapsedMs += frameDelta;
            secondsElapsed = elapsedMs / 1000;
            graphics.drawImage(timeIcon, screenWidth - timeIcon.getWidth(), 0, 0);
            font.drawTime(secondsElapsed / 60, secondsElapsed % 60, screenWidth - 8, 0);
            graphics.setColor(93, 53, 51);
            graphics.fillRect(-2, screenHeight - backStripImg.getHeight() - racingDownImg.getHeight() - 10, screenWidth + 2, 13);
            graphics.setColor(255, 254, 187);
            graphics.drawRect(-2, screenHeight - backStripImg.getHeight() - racingDownImg.getHeight() - 10, screenWidth + 2, 13);
            font.drawBanner(153, font.width(153), screenHeight - backStripImg.getHeight() - racingDownImg.getHeight() - 12);
            return;
        } else if (raceStates[playerIndex] == 2) {
            elapsedMs += frameDelta;
            secondsElapsed = elapsedMs / 1000;
            graphics.drawImage(timeIcon, screenWidth - timeIcon.getWidth(), 0, 0);
            font.drawTime(secondsElapsed / 60, secondsElapsed % 60, screenWidth - 8, 0);
            return;
        }
        if (raceStates[playerIndex] == 0) {
            switch (gameState) {
                // The early states show a single text label, 132, at the bottom right.
                case 1:
                case 2:
                case 3:
                case 4:
                    graphics.setColor(41, 15, 14);
                    graphics.fillRoundRect(screenWidth - font.width(132) - 3, screenHeight - 14, font.width(132) + 10, 12, 12, 10);
                    graphics.setColor(255, 230, 117);
                    graphics.drawRoundRect(screenWidth - font.width(132) - 4, screenHeight - 14, font.width(132) + 10, 12, 12, 10);
                    font.drawText(132, (screenWidth - font.width(132)), screenHeight - 17);
                    break;
                case 7:
                    graphics.drawImage(menu.backgroundImg, 0, 0, 0);
                    graphics.drawImage(menu.bottomBarImg, 0, screenHeight - 20, 0);
                    graphics.setColor(255, 230, 120);
                    graphics.drawRect(2, screenHeight - 65, screenWidth - 4, 45);
                    graphics.setColor(99, 38, 37);
                    graphics.fillRoundRect(2, screenHeight - 79, font.width(155) + 2, 12, 10, 10);
                    graphics.setColor(255, 230, 117);
                    graphics.drawRoundRect(2, screenHeight - 79, font.width(155) + 2, 12, 10, 10);

                    font.drawText(155, 4, screenHeight - 82);

                    font.drawText(124, 4, screenHeight - 60);
                    font.drawText(60, 4, screenHeight - 40);
                    // Shows the winner's text id; the line below picks a per-track text, 65 for
                    // track 0 up to 80 for track 3.
                    font.drawText(finishPlaces[0], screenWidth - (font.width(finishPlaces[0]) + 8), screenHeight - 60);
                    font.drawText(trackIndex * 5 + 65, screenWidth - (font.width(finishPlaces[0]) + 8), screenHeight - 40);
                    font.drawText(17, screenWidth - font.width(17), screenHeight - 17);
                    break;
                // Anchor 0 in MIDP means top-left, so the image's corner, not its middle, sits at
                // the screen centre.
                case 8:
                    if (positionImg != null) {
                        graphics.drawImage(positionImg, screenWidth >> 1, screenHeight >> 1, 0);
                    }
                    break;
                case 15:
                    graphics.drawImage(menu.backgroundImg, 0, 0, 0);
                    graphics.drawImage(menu.bottomBarImg, 0, screenHeight - 20, 0);
                    graphics.setColor(255, 230, 117);
                    graphics.drawRect(2, screenHeight - 73, screenWidth - 4, 55);
                    graphics.setColor(99, 38, 37);
                    graphics.fillRect(4, screenHeight - 71, screenWidth - 6, 17);
                    font.drawText(124, 4, screenHeight - 73);
                    font.drawText(125, screenWidth >> 1, screenHeight - 73);
                    font.drawText(17, screenWidth - font.width(17), screenHeight - 17);
                    // Lists each finisher's text id next to its place number, 1 then 2, 17 px
                    // apart.
                    for (int i = 0; i < 2; i++) {
                        font.drawText(finishPlaces[i], 4, screenHeight - (73 - (i + 1) * 17));
                        font.drawNumber(i + 1, (screenWidth >> 1) + (screenWidth >> 3),
                                screenHeight - (73 - (i + 1) * 17));
                    }
                    graphics.setColor(99, 38, 37);
                    graphics.fillRoundRect(2, screenHeight - 76, font.width(156) + 2, 12, 10, 10);
                    graphics.setColor(255, 230, 117);
                    graphics.drawRoundRect(2, screenHeight - 76, font.width(156) + 2, 12, 10, 10);
                    font.drawText(156, 4, screenHeight - 79);
                    break;
            }
        }
    }

    /**
     * Release the scene objects and HUD images.
     */
    public final void releaseResources() {
        // Callers close this screen straight after, since rendering needs the nodes and images
        // dropped here; scene.release is called before its reference goes.
        trackModel = null;
        finishLine = null;
        cars[playerIndex] = null;
        camera = null;
        cameraTarget = null;
        startLine = null;
        scene.release();
        scene = null;
        timeIcon = null;
        racingDownImg = null;
        energyDistanceImg = null;
        speedImg = null;
        speedFillImg = null;
        whipImg = null;
        whipFillImg = null;
        energyFillImg = null;
        backStripImg = null;
        emptyRectImg = null;
        mapImg = null;
        posImg1 = null;
        posImg2 = null;
        posStripImg = null;
    }

    /* Speed / distance tracking */
    /**
     * Accumulate the distance moved by a racer, update distance progress, energy and the position image.
     *
     * @param targetIdx the racer index
     */
    private void updateSpeed(int targetIdx) {
        // lastX and lastZ are shared and belong to whichever racer this is called for: racer 0 on
        // the host, racer 1 on the client.
        float posX = racers[targetIdx].getX();
        float posZ = racers[targetIdx].getZ();
        float moved = (float) Math.sqrt(
                (posX - lastX) * (posX - lastX)
                        + (posZ - lastZ) * (posZ - lastZ));
        lastX = posX;
        lastZ = posZ;

        distanceAcc += moved;

        segmentAcc += moved;
        elapsedTime += frameDelta;

        // Each progressStep of travel adds one progress step, at most one per call, capped at 100.
        // advanceWaypoint also assigns progress directly, so this increment lasts only until its
        // next call.
        if (segmentAcc >= progressStep && progress < 100) {
            progress++;
            segmentAcc -= progressStep;
        }

        // A speed sample is taken every 5 units travelled: 5 units over 300 ms gives 5 / 300 *
        // 1000 = 16.67, truncated to 16, and the result is capped at 30.
        if (distanceAcc >= 5.0f && progress <= 100) {
            avgSpeed = (float) (distanceAcc / elapsedTime);
            avgSpeed = (int) (avgSpeed * 1000.0f);

            if (avgSpeed > 30.0f) {
                avgSpeed = 30.0f;
            }
            elapsedTime = 0;
            distanceAcc = 0.0f;
            // Energy drain: each sample adds floor(e^(3.2 + 0.0065 * speed)), which is 24 to 29,
            // to speedScore. Each time speedScore passes scorePerEnergy, one energy point is lost.
            // With scorePerEnergy 100 this is one point every four or five samples.
            float term = (float) (3.2f + avgSpeed * 0.0065);
            speedScore += (int) Math.floor(exp(term));
            if (speedScore >= scorePerEnergy) {
                energy--;
                speedScore -= scorePerEnergy;
            }
        }
        // posImg1 is shown while the local racer is nearer cameraTarget than the opponent,
        // otherwise posImg2.
        if (distanceBetween(cameraTarget, racers[playerIndex]) < distanceBetween(cameraTarget, racers[opponentIndex])) {
            positionImg = posImg1;
        } else {
            positionImg = posImg2;
        }
    }

    /** Taylor series exponential approximation: e^term */
    private static float exp(float term) {
        // Adds the series terms x^n / n! until the next term is 0.01 or less. For x = 3.2 it adds
        // terms up to n = 10 and returns about 24.5.
        final float base = term;
        float result = 1.0f;
        float acc = 1.0f;
        float eps = 0.01f;
        while (Math.abs(term) > eps) {
            result += term;
            acc += 1.0f;
            term *= base / acc;
        }
        return result;
    }

    /** Euclidean 2D distance between two nodes. */
    private static float distanceBetween(Node3D first, Node3D second) {
        // Uses only x and z, so height differences are ignored.
        float ax = first.getX();
        float az = first.getZ();
        float bx = second.getX();
        float bz = second.getZ();
        return (float) Math.sqrt((ax - bx) * (ax - bx) + (az - bz) * (az - bz));
    }

    /* Waypoint / lap tracking */
    /**
     * Advance the waypoint tracker and update the distance progress from the total distance traveled.
     */
    private void advanceWaypoint() {
        try {
            // Measures from carX and carZ, which the caller must have set this frame, to the
            // current waypoint pair.
            segmentLength = (float) Math.sqrt(
                    (carX - waypoints[waypointIndex]) * (carX - waypoints[waypointIndex])
                            + (carZ - waypoints[waypointIndex + 1]) * (carZ - waypoints[waypointIndex + 1]));
            totalDist = segmentBase + segmentLength;

            // Passing the segment's length moves the tracker one pair forward and adds that length
            // to segmentBase, so totalDist only jumps at a segment change.
            if (segmentLength > segmentLengths[segmentIndex] && segmentIndex < segmentLengths.length) {
                waypointIndex += 2;              // advance to next waypoint pair
                segmentBase += segmentLengths[segmentIndex];
                totalDist = segmentBase;
                segmentIndex++;
            }

            // Example on track 0 (progressStep 19): after the first segment (110) and 80 units past
            // the second waypoint, totalDist is 190 and progress is 10.
            progress = (int) (totalDist / progressStep);
        } catch (Exception ex) {
        }
    }

    /* Input application */
    /**
     * Apply player input to the specified car.
     *
     * @param keys     the key bitmask
     * @param targetIdx the car index
     */
    private void applyInput(int keys, int targetIdx) {
        // Each action reads either of two bits of the mask: 1 or 0x40 to accelerate, 2 or 0x1000
        // to brake, 4 or 0x100 to steer left, 8 or 0x400 to steer right.
        boolean accelerate = (keys & 1) != 0 || (keys & 0x40) != 0;
        boolean brake = (keys & 2) != 0 || (keys & 0x1000) != 0;
        // energy is a single field, so both cars need more than 30 energy to accelerate. Speed
        // rises 1 per call up to 30.
        if (accelerate && energy > 30 && raceStates[targetIdx] != 0) {
            if (carSpeeds[targetIdx] < 30.0f) {
                carSpeeds[targetIdx] += 1.0f;
            } else if (energy < 30 && carSpeeds[targetIdx] > 15) {
                carSpeeds[targetIdx] -= 0.5f;
            }
            // speedInt keeps the truncated speed of whichever car was changed last.
            speedInt = (int) carSpeeds[targetIdx];
        } else if (brake && raceStates[targetIdx] != 0) {
            // Braking takes 0.5 per call and never goes below the 15 floor.
            if (carSpeeds[targetIdx] > 15.0f) {
                carSpeeds[targetIdx] -= 0.5f;
            } else {
                carSpeeds[targetIdx] = 15.0f;
            }
            speedInt = (int) carSpeeds[targetIdx];
        }
        boolean steerLeft = (keys & 4) != 0 || (keys & 0x100) != 0;
        boolean steerRight = (keys & 8) != 0 || (keys & 0x400) != 0;
        if (steerLeft && raceStates[targetIdx] != 0) {
            // Racer and car turn together by frameDelta divided by the collider's divisor, so
            // longer frames turn further.
            racers[targetIdx].steerLeft(frameDelta / collider.leftSteerDivisor);
            cars[targetIdx].steerLeft(frameDelta / collider.leftSteerDivisor);
        } else if (steerRight && raceStates[targetIdx] != 0) {
            racers[targetIdx].steerRight(frameDelta / collider.rightSteerDivisor);
            cars[targetIdx].steerRight(frameDelta / collider.rightSteerDivisor);
        }
        // Bits 0x4000 and 0x8000 move that car's camera height down or up by 0.3 per call.
        if ((keys & 0x4000) != 0 && cameraHeights[targetIdx] > 3.0f) {
            cameraHeights[targetIdx] -= 0.3f;
        }
        if ((keys & 0x8000) != 0 && cameraHeights[targetIdx] <= 30.0f) {
            cameraHeights[targetIdx] += 0.3f;
        }
        // These bits turn only the car node by 4, not the racer it moves with.
        if ((keys & 0x800) != 0) {
            cars[targetIdx].steerRight(4.0f);
        } else if ((keys & 0x2000) != 0) {
            cars[targetIdx].steerLeft(4.0f);
        }
        // Bit 128 widens the camera distance while it is 30 or less, and bit 32 narrows it while
        // it is 10 or more.
        if ((keys & 128) != 0 && cameraDistances[targetIdx] <= 30) {
            cameraDistances[targetIdx]++;
        } else if ((keys & 32) != 0 && cameraDistances[targetIdx] >= 10) {
            cameraDistances[targetIdx]--;
        }
        // Only car 0's offsets are recomputed, since the host's camera follows car 0.
        if (targetIdx == 0) {
            cameraOffsetX = cameraDistances[targetIdx] * cars[targetIdx].matrixValue(2);
            cameraOffsetZ = cameraDistances[targetIdx] * cars[targetIdx].matrixValue(10);
        }
    }

    /* Collision resolution */
    /**
     * Check and resolve collisions for the given car.
     *
     * @param idx the car index to check
     */
    private void resolveCollision(int idx) {
        boolean hitTrack;		// collision with track boundary
        // Track 3 tests the racer alone against its walls; the other tracks test the racer
        // together with its car against the barriers.
        if (trackIndex == 3) {
            hitTrack = collider.hitsWall(racers[idx]);
        } else {
            hitTrack = collider.hitsBarrier(racers[idx], cars[idx]);
        }
        // Each hit costs 0.7 speed per frame down to the 15 floor, so a car at 30 reaches 15 after
        // about 22 frames of contact.
        if (collider.collide(racers[0], racers[1]) || hitTrack) {
            carSpeeds[idx] -= 0.7f;
            if (carSpeeds[idx] <= 15.0f) {
                carSpeeds[idx] = 15.0f;
            }
            if (Derby.soundEnabled) {
                Derby.playEffect();
            }
        }
        // After a track hit the camera offsets are rebuilt from car idx's distance and heading.
        if (hitTrack) {
            cameraOffsetX = cameraDistances[idx] * cars[idx].matrixValue(2);
            cameraOffsetZ = cameraDistances[idx] * cars[idx].matrixValue(10);
        }
    }

    /* Lap completion check */
    /**
     * Check if the given car has crossed the finish line, and record its place.
     *
     * @param idx the car index
     * @param order the text id stored as the car's finishing place
     */
    private void checkLapComplete(int idx, int order) {
        // Finishing is checked only once progress reaches 98, so crossing the start z earlier in
        // the lap does not count.
        if (progress >= 98) {
            // When both places are filled the race moves to state 2 for both cars.
            if (finishPlaces[0] != 0 && finishPlaces[1] != 0 && finishedCount >= 2) {
                raceStates[0] = 2;
                raceStates[1] = 2;
            }
            boolean crossed = false;
            // Track 1 runs toward lower z, so its racers cross when they are below finishZ + 1; on
            // the other tracks they cross above it.
            if (trackIndex == 1) {
                crossed = racers[idx].getZ() < finishZ + 1.0f;
            } else {
                crossed = racers[idx].getZ() > finishZ + 1.0f;
            }
            // A car's first crossing takes the next free place.
            if (crossed && finishPlaces[0] != order && finishPlaces[1] != order) {
                // finishedCount is the next free slot: the first car across fills finishPlaces[0],
                // the second fills finishPlaces[1].
                finishPlaces[finishedCount] = order;
                finishedCount++;
            }
        }
    }

    /**
     * Shut down the multiplayer network links.
     */
    private static void shutdownNetwork() {
        // The host resets serverState and closes its input and output before the connection; the
        // client resets clientState and closes its connection.
        if (isServer) {
            if (serverConnection != null) {
                serverState = 0;
                if (ServerLink.input != null) {
                    ServerLink.input.close();
                }
                if (ServerLink.output != null) {
                    ServerLink.output.close();
                }
                serverConnection.close();
            }
        } else {
            clientState = 0;
            if (clientConnection != null) {
                clientConnection.close();
            }
        }
    }
}
