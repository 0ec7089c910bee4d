/*
 * Sets up the main game canvas: the constructor gives every field its starting value and its fixed
 * tables, then starts the thread that drives the canvas. Drawing goes to a 176 by 220 off-screen
 * image through its own Graphics object, and the game state lives in plain fields and parallel int
 * arrays that the thread reads and changes after construction. Several tables share index ranges,
 * such as the five-entry speed and grip tables and the eight-entry rank and money tables. Order
 * matters in the constructor: fonts, buffers and tables come first, then display, logo and locale,
 * then the first screen, and the thread last.
 */
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

/**
 * Implements Runnable so that the thread made in the constructor runs this object's run method,
 * while GameCanvas supplies key-state polling and a canvas to draw on.
 */
public final class GameScreen extends GameCanvas implements Runnable {
    private Image logoImage;
    private Image titleImage;
    private Font plainFont;
    private Font boldFont;
    private Font smallPlainFont;
    /**
     * Height in pixels of smallPlainFont, read once when the fonts are created.
     */
    private int smallFontHeight;
    /**
     * All eleven entries start at -1.
     */
    private int[] slotTable;
    /**
     * Chooses the first screen at the end of the constructor: 1 selects screen -1 and any other
     * value selects screen -2.
     */
    private int startMode;
    private int menuCursor;
    private boolean menuActive;
    private Font defaultFont;
    private Display display;
    private Thread gameThread;
    private Midlet midlet;
    private Class canvasClass;
    /**
     * Fixed 176 by 220 image whatever the real screen size; bufferGraphics below draws into it.
     */
    private Image backBuffer;
    private Graphics bufferGraphics;
    private int frameCount;
    /**
     * tickCount and elapsedTicks both start at zero.
     */
    private int tickCount;
    private int elapsedTicks;
    private int activeSlots;
    private Random random;
    /**
     * timestamps, xPositions, yPositions and slotRepeat are parallel arrays of length 3, matching
     * activeSlots, so one index from 0 to 2 picks the same slot in all four.
     */
    private long[] timestamps;
    private int[] xPositions;
    private int[] yPositions;
    private int[] slotRepeat;
    private boolean firstFrame;
    private int colorIndex;
    private int listScroll2;
    private Image digitImage;
    private Image imgFrameB;
    private Image bgImage;
    private Image eyeImage;
    private Image buttonImage;
    private String langCode;
    /**
     * Holds up to 666 bytes; resourceOffset, resourceLength and resourceIndex all start at zero.
     */
    private byte[] resourceBuffer;
    private int resourceOffset;
    private int resourceLength;
    private int resourceIndex;
    private int[] stackValues;
    /**
     * Public, so code outside this class can read or set the request directly.
     */
    public boolean pauseRequested;
    private int pauseTimer;
    private long lastFrameTime;
    private long frameDelay;
    /**
     * Public like pauseRequested, so another class can request an exit by setting it.
     */
    public boolean exitRequested;
    private int[] keyStates;
    private byte[] textBuffer;
    private Player musicPlayer;
    /**
     * musicStartTime and soundStartTime both start at -1000 rather than zero.
     */
    private long musicStartTime;
    private long soundStartTime;
    /**
     * Public flag, false until something sets it.
     */
    public boolean soundPlaying;
    /**
     * The constructor creates each GameData array at a fixed length but puts no objects in it, so
     * every element is null until it is assigned.
     */
    private GameData[] enemies;
    private GameData[] platformSprites;
    private GameData[] gaugeCellImages;
    private GameData[] barFillSprites;
    private GameData[] digitSprites;
    private GameData[] crateSprites;
    private GameData[] barrelSprites;
    private GameData[] orbSprites;
    private GameData selectedSprite;
    private GameData[] gates;
    private GameData[] blockSprites;
    private GameData[] missiles;
    /**
     * Starts with the same six values as defaultKeyCodes but is a separate array, so changing an
     * entry here leaves defaultKeyCodes unchanged.
     */
    private int[] keyCodes;
    private GameData[] circuitTImages;
    private GameData[] engineImages;
    private GameData[] drones;
    private GameData[] arrowLeft;
    private GameData[] arrowRight;
    private GameData[] cardSprites;
    private GameData[] bombs;
    private GameData[] chainSprites;
    private GameData[] blinkIcons;
    /**
     * Package-private and set to -3 by the constructor.
     */
    int gameMode;
    private boolean modeChanged;
    private int modeTimer;
    /**
     * markerX, markerY and markerFrame start at -999, well outside the 176 by 220 buffer.
     */
    int markerX;
    int markerY;
    private int markerFrame;
    private int scrollX;
    private int scrollY;
    int stage;
    private int stageTimer;
    private int playerX;
    private int playerY;
    private int playerSpeed;
    private int playerLane;
    private int playerFrame;
    private int playerState;
    /**
     * pathX, pathY, pathZ and pathType are parallel arrays of 46 entries each, so they must be
     * indexed together and stay the same length.
     */
    private int[] pathX;
    private int[] pathY;
    private int[] pathZ;
    private int[] pathType;
    /**
     * Set to 73, a row inside the 220-pixel-high buffer.
     */
    private int horizonY;
    private int viewOffset;
    private int viewSpeed;
    private int distance;
    private int maxSpeed;
    private int acceleration;
    private int speed;
    private int gear;
    private int rpm;
    private int fuel;
    private int turnAmount;
    private int turnTimer;
    private int bumpTimer;
    private int bumpLimit;
    private int shakeTimer;
    private int shakeStep;
    private int collisionTimer;
    private int collisionSide;
    private int crashTimer;
    private int crashFrame;
    private int boostTimer;
    private int boostLevel;
    private int itemTimer;
    private int itemType;
    private int warningTimer;
    private int warningType;
    private int flashTimer;
    private int flashColor;
    private int scoreTotal;
    private int bonusScore;
    private int bonusTimer;
    private int comboCount;
    private int timeLimit;
    private int timeLeft;
    private int timeBonus;
    private int checkpoint;
    private int checkpointTimer;
    private int difficultyCount;
    private int difficulty;
    private int rank;
    /**
     * bestRecord starts at 500000, while bestLap and bestTotal start at 100000, far above every
     * entry in lapLimits and totalLimits.
     */
    private int bestRecord;
    private int record;
    private int recordRank;
    private int recordTimer;
    private int[] opponentProgress;
    private int[] keyHits;
    private int[] opponentData;
    private int currentLevel;
    private int unlockedLevel;
    private int selectedLevel;
    private int serviceTimer;
    private int serviceStep;
    private int serviceCount;
    private int bestLap;
    private int bestTotal;
    private int lapTime;
    private int startCountdown;
    private int countdownTimer;
    private int finishTimer;
    private int finishRank;
    private int resultPage;
    private int resultDelay;
    private int musicLevel;
    private int effectLevel;
    private int vibrateLevel;
    private int musicOption;
    private int effectOption;
    private int vibrateOption;
    private int optionCursor;
    private int optionScroll;
    private int opponentCount;
    /**
     * Seven Opponent slots, all null after construction.
     */
    private Opponent[] opponents;
    private int opponentTimer;
    private int nearestOpponent;
    private int passCount;
    private int passTimer;
    private int overtakeX;
    private int overtakeY;
    private int messageId;
    private int messageTimer;
    private int messageLength;
    private byte[] messageBuffer;
    private int[] formatArgs;
    private int textX;
    private int textY;
    private int textWidth;
    private int textLines;
    private int textScroll;
    private int textPage;
    private int lastKey;
    private int keyRepeatDelay;
    private int keyRepeatTimer;
    private int[] pressedKeys;
    private int pressedCount;
    /**
     * 110 entries, all zero when created.
     */
    private int[] roadCurve;
    private int[] tunnelMap;
    private int[] hillMap;
    private int[] slopeMap;
    private int[] courseOne;
    private int[] courseTwo;
    private int[] courseThree;
    private int[] courseFour;
    private int[] courseFive;
    private int[] courseSix;
    private int[][] groundColors;
    private int[][] edgeColors;
    private int[][] scoreThresholds;
    private int[] topSpeeds;
    private int[] gripValues;
    private int[][] opponentSpeeds;
    private int[][] opponentOrders;
    private int[] lapLimits;
    private int[] totalLimits;
    private int[] rankPoints;
    private int[] rankBonus;
    private int[] prizeMoney;
    private int[] resaleMoney;
    private int[] upgradePrices;
    private int[] levelOpponents;
    private int[] defaultKeyCodes;

    /**
     * Needs the Midlet to get its Display; by the time this returns, the game thread is already
     * running.
     */
    public GameScreen(Midlet midlet) {
        // Passing false keeps key events flowing to keyPressed and keyReleased as well as to
        // getKeyStates.
        super(false);
        Font.getFont(0, 1, 16);
        // MIDP Font arguments are face, style and size: face 0 is system, style 0 plain and 1
        // bold, size 0 medium, 8 small and 16 large.
        plainFont = Font.getFont(0, 0, 0);
        boldFont = Font.getFont(0, 1, 0);
        smallPlainFont = Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 8);
        // Read after smallPlainFont is assigned on the line above, which it needs.
        smallFontHeight = smallPlainFont.getHeight();
        slotTable = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        startMode = 0;
        menuCursor = 0;
        menuActive = false;
        defaultFont = Font.getDefaultFont();
        // bufferGraphics is taken from this image once and reused, so all drawing through it lands
        // in backBuffer.
        backBuffer = Image.createImage(176, 220);
        bufferGraphics = backBuffer.getGraphics();
        frameCount = 0;
        tickCount = 0;
        elapsedTicks = 0;
        // activeSlots is 3, equal to the length of the four slot arrays created next.
        activeSlots = 3;
        timestamps = new long[3];
        xPositions = new int[3];
        yPositions = new int[3];
        slotRepeat = new int[3];
        firstFrame = true;
        colorIndex = 0;
        listScroll2 = 0;
        digitImage = null;
        imgFrameB = null;
        bgImage = null;
        eyeImage = null;
        buttonImage = null;
        langCode = null;
        // 666-byte buffer whose offset, length and index counters all start at zero.
        resourceBuffer = new byte[666];
        resourceOffset = 0;
        resourceLength = 0;
        resourceIndex = 0;
        // Twenty ints for stackValues; textBuffer below holds 100 bytes, the same size as
        // messageBuffer.
        stackValues = new int[20];
        pauseRequested = false;
        pauseTimer = 0;
        lastFrameTime = 0L;
        frameDelay = 0L;
        Runtime.getRuntime();
        keyStates = new int[4];
        textBuffer = new byte[100];
        int[] spareValues = {345, 7390, 10534};
        musicPlayer = null;
        // Both start times begin at -1000, and the sound flag starts false.
        musicStartTime = -1000L;
        soundStartTime = -1000L;
        soundPlaying = false;
        enemies = new GameData[5];
        platformSprites = new GameData[21];
        gaugeCellImages = new GameData[6];
        barFillSprites = new GameData[3];
        digitSprites = new GameData[10];
        crateSprites = new GameData[10];
        barrelSprites = new GameData[10];
        orbSprites = new GameData[3];
        gates = new GameData[2];
        blockSprites = new GameData[6];
        int[] spareWidths = {53, 53, 57, 57, 54, 57};
        missiles = new GameData[6];
        // Same six values as defaultKeyCodes, kept in a separate array.
        keyCodes = new int[]{60, 61, 76, 71, 65, 80};
        circuitTImages = new GameData[3];
        engineImages = new GameData[8];
        drones = new GameData[5];
        arrowLeft = new GameData[2];
        arrowRight = new GameData[2];
        cardSprites = new GameData[6];
        bombs = new GameData[10];
        chainSprites = new GameData[10];
        blinkIcons = new GameData[2];
        byte[][] helpLines = {{49, 41, 32, -66, -58, -67, -61, -66, -58, 32, -61, -88, -57, -57, -66, -16, -67, -79, 0},
                {45, -80, -94, 32, -77, -83, -64, -52, -75, -75, -72, -74, -76, -39, 32, 49, 50, -80, -77, 0},
                {32, -64, -57, 32, -60, -38, -67, -70, -72, -90, 32, -76, -34, -73, -63, 32, -68, -8, -64, -89, 0},
                {32, -65, -95, 32, -75, -5, -72, -91, 32, -63, -95, -68, -10, -72, -90, 32, -66, -14, -76, -62, 0},
                {32, -80, -26, -79, -30, -64, -44, -76, -49, -76, -39, 46, 0},
                {45, -58, -87, -76, -41, -57, -49, -79, -30, -65, -95, -68, -83, 32, -70, -72, -64, -81, -57, -49, 0},
                {32, -80, -19, -64, -42, -76, -62, 32, -69, -13, -79, -35, -64, -72, -73, -50, 32, -65, -8, 0},
                {32, -57, -49, -76, -62, 32, -70, -50, -70, -48, -64, -69, 32, -66, -9, -79, -41, -73, -71, 0},
                {32, -64, -52, -75, -27, -57, -46, 32, -68, -10, 32, -64, -42, -67, -64, -76, -49, -76, -39, 46, 0},
                {45, 51, 54, -80, -77, -64, -57, 32, -80, -94, 32, -60, -38, -67, -70, -76, -62, 32, -57, -47, 0},
                {32, -71, -8, 32, -66, -65, 32, -72, -72, 32, -62, -4, -80, -95, -57, -46, 32, -68, -10, 0},
                {32, -64, -42, -67, -64, -76, -49, -76, -39, 46, 0},
                {45, -57, -43, -69, -22, -75, -56, 32, -58, -9, -64, -50, -58, -82, -72, -90, 32, -73, -87, 0},
                {32, -59, -73, -65, -95, 32, -75, -18, -73, -49, -57, -46, 32, -68, -10, 32, -64, -42, 0},
                {32, -67, -64, -76, -49, -76, -39, 46, 0}, {0}, {50, 41, 32, 84, 73, 77, 69, 32, 84, 82, 73, 65, 76, 0},
                {45, -65, -8, -57, -49, -76, -62, 32, -68, -83, -59, -74, -64, -69, 32, -68, -79, -59, -61, 0},
                {32, -57, -49, -65, -87, 32, -61, -42, -76, -36, 32, -67, -61, -80, -93, -64, -57, 32, -79, -30, 0},
                {32, -73, -49, -64, -69, 32, -64, -37, -68, -70, -57, -49, -76, -62, 32, -80, -44, -64, -45, 0},
                {32, -64, -44, -76, -49, -76, -39, 46, 0},
                {45, 54, -80, -77, -64, -57, 32, -80, -94, 32, -60, -38, -67, -70, -65, -95, -68, -83, 32, 0},
                {32, -79, -30, -73, -49, -75, -56, 32, -73, -71, -60, -38, -75, -27, -72, -90, 32, -73, -87, 0},
                {32, -59, -73, -68, -83, -71, -10, -65, -95, 32, -66, -9, -75, -91, -64, -52, -58, -82, -57, -46, 0},
                {32, -68, -10, 32, -64, -42, -67, -64, -76, -49, -76, -39, 46, 0}, {0},
                {51, 41, 32, -77, -83, -64, -52, -75, -75, 0},
                {45, 114, 111, 111, 107, 105, 101, 44, 109, 105, 110, 111, 114, 44, 109, 97, 106, 111, 114, 0},
                {32, -68, -8, -64, -72, -73, -50, 32, -80, -44, -64, -45, -64, -69, 32, -63, -8, -57, -32, 0},
                {32, -57, -49, -80, -44, 32, -75, -53, -76, -49, -76, -39, 46, 0},
                {45, -80, -94, 32, -77, -83, -64, -52, -75, -75, -76, -62, 32, -67, -84, -65, -18, 32, -80, -51, 0},
                {32, -70, -50, -59, -51, 32, -68, -8, -68, -83, -76, -21, -73, -50, 32, -57, -49, -67, -57, 32, 0},
                {32, -68, -10, 32, -64, -42, -67, -64, -76, -49, -76, -39, 46, 0}, {0},
                {52, 41, 32, -58, -87, -76, -41, 32, -71, -26, -71, -3, 0},
                {45, -65, -93, -63, -8, 32, 58, 32, -65, -93, -63, -8, -64, -69, 32, -66, -9, -79, -41, 0},
                {32, -73, -71, -64, -52, -75, -27, -57, -49, -65, -87, 32, -61, -42, -80, -19, -68, -45, -73, -62, 0},
                {32, -64, -69, 32, -65, -61, -72, -79, 32, -68, -10, 32, -64, -42, -67, -64, -76, -49, -76, -39, 0},
                {32, 46, -79, -72, -72, -59, -57, -33, -76, -8, 32, -65, -93, -63, -8, -64, -70, 32, -63, -33, 0},
                {32, -80, -19, -80, -95, -80, -35, -64, -72, -73, -50, 32, -64, -50, -63, -92, -75, -57, -66, -18, 0},
                {32, -69, -11, -73, -50, -65, -18, 32, -65, -93, -63, -8, -64, -57, 32, -80, -95, -80, -35, 0},
                {32, -65, -95, -68, -83, 32, -79, -41, -72, -72, -59, -83, -64, -69, 32, -80, -88, -57, -49, 0},
                {32, -80, -44, 32, -75, -53, -76, -49, -76, -39, 46, 0},
                {45, -65, -93, -63, -10, -76, -49, -66, -18, 32, 58, 32, 80, 105, 116, 32, 73, 110, 0},
                {32, -57, -33, -64, -69, 32, -74, -89, 32, -62, -9, -73, -82, 32, -68, -10, -72, -82, 32, 0},
                {32, -67, -61, -80, -93, -64, -52, 32, -65, -93, -63, -10, -76, -49, -66, -18, 32, -75, -18, 0},
                {32, -79, -34, -65, -95, 32, -75, -5, -74, -13, 32, -76, -39, -72, -93, -80, -44, 32, -75, -53, 0},
                {32, -76, -49, -76, -39, 46, 0},
                {45, -57, -38, -75, -23, -72, -75, 32, 58, 32, -71, -26, -57, -30, -59, -80, 40, 52, 44, 0},
                {32, 54, -71, -8, 41, -72, -90, 32, -76, -83, -73, -74, -64, -69, 32, -74, -89, 32, -63, -62, 0},
                {32, -65, -20, -73, -50, 32, -71, -39, -60, -5, -80, -95, 32, -78, -86, -64, -52, -76, -62, 0},
                {32, -80, -94, -75, -75, -80, -95, 32, -76, -39, -72, -93, -80, -44, 32, -75, -53, -76, -49, 0},
                {32, -76, -39, 46, 0}, {0}, {53, 41, 32, 80, 105, 116, 32, 73, 110, 0},
                {45, -61, -30, -71, -33, 32, -63, -10, -63, -95, 32, -79, -39, -61, -77, -65, -95, -68, -83, 32, 0},
                {32, 80, 105, 116, 32, 73, 110, -64, -69, 32, -57, -49, -74, -13, -76, -62, 32, -67, -59, 0},
                {32, -56, -93, -80, -95, 32, -70, -72, -64, -49, 32, -74, -89, 32, 57, -71, -8, -64, -69, 0},
                {32, -76, -87, -72, -93, -72, -23, 32, -64, -38, -75, -65, -64, -72, -73, -50, 32, 0},
                {32, 80, 105, 116, 32, 73, 110, 32, -75, -53, -76, -49, -76, -39, 46, 0},
                {45, -75, -91, -71, -52, -63, -10, -80, -95, 32, 57, 48, 37, -72, -90, 32, -77, -47, -66, -18, 0},
                {32, -80, -95, -80, -59, -77, -86, 32, -65, -84, -73, -31, -80, -95, 32, -72, -16, -75, -50, 32, 0},
                {32, -74, -77, -66, -18, -63, -10, -80, -44, 32, -75, -57, -72, -23, 32, 0},
                {32, 82, 69, 84, 73, 82, 69, -57, -49, -80, -44, 32, -75, -53, -76, -49, -76, -39, 46, 0}};
        // gameMode starts at -3 with modeChanged false and modeTimer zero.
        gameMode = -3;
        modeChanged = false;
        modeTimer = 0;
        markerX = -999;
        markerY = -999;
        markerFrame = -999;
        scrollX = 0;
        scrollY = 0;
        stage = 0;
        stageTimer = 0;
        playerX = 0;
        playerY = 0;
        playerSpeed = 0;
        playerLane = 0;
        playerFrame = 0;
        playerState = 0;
        // All four path arrays get 46 entries so they stay parallel.
        pathX = new int[46];
        pathY = new int[46];
        pathZ = new int[46];
        pathType = new int[46];
        horizonY = 73;
        viewOffset = 0;
        viewSpeed = 0;
        distance = 0;
        // maxSpeed starts at 400, the same as topSpeeds[0], the first of the five speed entries.
        maxSpeed = 400;
        acceleration = 70;
        speed = 0;
        gear = 0;
        rpm = 0;
        fuel = 20;
        turnAmount = 0;
        turnTimer = 0;
        bumpTimer = 0;
        bumpLimit = 2;
        shakeTimer = 0;
        shakeStep = 2;
        collisionTimer = 0;
        collisionSide = 0;
        crashTimer = 0;
        crashFrame = 0;
        boostTimer = 0;
        boostLevel = 0;
        itemTimer = 0;
        itemType = 0;
        warningTimer = 0;
        warningType = 0;
        flashTimer = 0;
        flashColor = 0;
        scoreTotal = 0;
        bonusScore = 0;
        bonusTimer = 0;
        comboCount = 0;
        timeLimit = 10000;
        timeLeft = 0;
        timeBonus = 0;
        checkpoint = 0;
        checkpointTimer = 0;
        difficultyCount = 4;
        difficulty = 0;
        rank = 0;
        bestRecord = 500000;
        record = 0;
        recordRank = 0;
        recordTimer = 0;
        // opponentProgress has 12 entries, the same count as levelOpponents and as each row of
        // opponentOrders.
        opponentProgress = new int[12];
        keyHits = new int[6];
        opponentData = new int[36];
        currentLevel = 1;
        unlockedLevel = 1;
        selectedLevel = 1;
        serviceTimer = 0;
        serviceStep = 0;
        serviceCount = 0;
        bestLap = 100000;
        bestTotal = 100000;
        lapTime = 0;
        // startCountdown starts at 4 and resultDelay further down at 10.
        startCountdown = 4;
        countdownTimer = 0;
        finishTimer = 0;
        finishRank = 0;
        resultPage = 0;
        resultDelay = 10;
        // Each level and its option start equal: music 1 and 1, effect 1 and 1, vibrate 0 and 0.
        musicLevel = 1;
        effectLevel = 1;
        vibrateLevel = 0;
        musicOption = 1;
        effectOption = 1;
        vibrateOption = 0;
        optionCursor = 0;
        optionScroll = 0;
        opponentCount = 0;
        opponents = new Opponent[7];
        opponentTimer = 0;
        nearestOpponent = 0;
        passCount = 0;
        passTimer = 0;
        overtakeX = 0;
        overtakeY = 0;
        messageId = 0;
        messageTimer = 0;
        messageLength = 0;
        messageBuffer = new byte[100];
        formatArgs = new int[16];
        textX = 0;
        textY = 0;
        textWidth = 0;
        textLines = 0;
        textScroll = 0;
        textPage = 0;
        lastKey = -1;
        // keyRepeatDelay is 2 and lastKey starts at -1; four pressedKeys slots start with a count
        // of zero.
        keyRepeatDelay = 2;
        keyRepeatTimer = 0;
        pressedKeys = new int[4];
        pressedCount = 0;
        roadCurve = new int[110];
        // Holds only 0 and 1, with two runs of ten ones inside zeros.
        tunnelMap = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Values run from -1 to 2, rising 1 then 2 then back to 1 in runs of five, with runs of -1
        // between.
        hillMap = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, -1, -1,
                -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Values run from -1 to 3; its length differs from hillMap and tunnelMap, so each must be
        // indexed within its own bounds.
        slopeMap = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 2, 3, 3, 3, 2,
                -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 2,
                3, 3, 3, 2, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each course array holds values from -4 to 4, and the six arrays have different lengths,
        // so code stepping through a course has to stay within that course's own length.
        courseOne = new int[]{0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 0, 0, 0, -1, -2, -3, 0, 0, -2, -1, 0, 0, -1, -1, 0, 4, 4, 0, 0,
                0, 0, 0, 1, 2, 3, 0, 0, -3, 0, 0, 0, -1, -4, 0, 0, 0, 0, 1, 2, 1, 0, 0, 0, 1, 1, 2, 0, 0, 0, 0, -3, 0,
                4, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        courseTwo = new int[]{0, 0, 0, 0, 0, -1, -1, -1, -2, -3, 0, -4, -4, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 2,
                1, 0, 0, 1, 3, 1, 1, 1, 0, 0, 0, 0, 0, 0, -1, -2, 0, 0, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, -1, 2, 3, 2, 1, 1,
                1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        courseThree = new int[]{0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2, 0, 0, -3, -4,
                0, 0, 0, 2, 3, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 2, -1, 0, 0, 2, 1, 0, 2, 3, 0,
                0, 0, 0, 0, -3, 3, 0, 0, 0, 1, 0, 0, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        courseFour = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1, 1, 2, 3, 2, -4, -3, 0, 0, 4, 4, 2, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,
                -1, 0, 0, 0, 0, 0, 0, 0, -2, -4, -4, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 2, 1, 1, 0, 0, 0, -1, 0, 0, 0, -1,
                -2, -3, -3, 0, 0, 3, 4, 4, 0, 0, 0, 0, 0, 0, -4, 4, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        courseFive = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 3, 2, 0, 0, 1, 2, 3, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, -3, 2, 1,
                1, 0, 0, 0, 0, 0, 0, -2, 2, 0, 4, 4, 0, 0, 0, -4, 3, 0, 0, 0, 0, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        courseSix = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, -4, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, -3, 0, 0, 1, 1, 1, 1,
                1, 1, 0, -1, 0, 0, 0, 0, 0, 0, 3, 0, -2, 0, 0, 0, 0, 0, 0, 4, 4, 0, -3, 0, 0, 0, 2, 0, 0, 0, 0, 0, -1,
                0, 1, 1, 1, 1, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -4, -4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Twelve RGB triples with each part from 0 to 255: rows 0 to 3 alternate two reddish
        // shades and rows 4 to 11 alternate two blue-grey shades.
        groundColors = new int[][]{{122, 81, 81}, {153, 102, 102}, {122, 81, 81}, {153, 102, 102}, {85, 89, 115}, {61, 65, 90},
                {85, 89, 115}, {61, 65, 90}, {85, 89, 115}, {61, 65, 90}, {85, 89, 115}, {61, 65, 90}};
        // Twelve RGB triples in which every odd row is white (255, 255, 255) and every even row is
        // either grey or red.
        edgeColors = new int[][]{{102, 102, 102}, {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {102, 102, 102},
                {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {204, 51, 51},
                {255, 255, 255}};
        // Eight rows of seven values; each row starts at 0 and rises, and each column grows from
        // row to row, for example column 1 goes 195, 206, 218 and on to 291.
        scoreThresholds = new int[][]{{0, 195, 264, 379, 494, 586, 724}, {0, 206, 275, 402, 505, 609, 747},
                {0, 218, 287, 425, 517, 632, 770}, {0, 229, 310, 448, 540, 655, 793}, {0, 241, 333, 471, 563, 678, 816},
                {0, 261, 353, 491, 613, 698, 836}, {0, 281, 373, 511, 643, 718, 856}, {0, 291, 403, 541, 683, 768, 876}};
        // Five entries, paired by index with gripValues: speed rises from 400 to 500 while grip
        // falls from 14 to 6.
        topSpeeds = new int[]{400, 420, 440, 470, 500};
        gripValues = new int[]{14, 12, 10, 8, 6};
        // Three rows of four rising values; opponentOrders below also has three rows, each of
        // twelve values from 0 to 3.
        opponentSpeeds = new int[][]{{580, 590, 610, 630}, {660, 680, 700, 730}, {750, 760, 770, 790}};
        opponentOrders = new int[][]{{0, 2, 3, 1, 0, 3, 2, 0, 1, 3, 2, 1}, {2, 0, 1, 3, 3, 0, 1, 2, 3, 0, 1, 2},
                {3, 3, 0, 2, 1, 2, 1, 2, 0, 3, 0, 1}};
        // Five falling entries; at each index totalLimits is higher than lapLimits, for example
        // 4000 against 3500 at index 0.
        lapLimits = new int[]{3500, 3000, 2700, 2300, 2000};
        totalLimits = new int[]{4000, 3600, 3300, 3100, 2900};
        // rankPoints and rankBonus each have eight falling entries, the same count as prizeMoney
        // and resaleMoney.
        rankPoints = new int[]{10, 8, 6, 5, 4, 3, 2, 1};
        rankBonus = new int[]{900, 750, 550, 350, 200, 150, 125, 100};
        // Index 0 is 0 in both money tables; for indices 1 to 6 resaleMoney is 90 percent of
        // prizeMoney, for example 4200 gives 3780, while index 7 is half, 15400 giving 7700.
        prizeMoney = new int[]{0, 900, 4200, 7000, 9100, 11200, 13300, 15400};
        resaleMoney = new int[]{0, 810, 3780, 6300, 8190, 10080, 11970, 7700};
        // Zero at index 0, then 1400 rising by 700 per step to 3500.
        upgradePrices = new int[]{0, 1400, 2100, 2800, 3500};
        // Twelve entries with values from 4 to 8.
        levelOpponents = new int[]{4, 5, 5, 6, 7, 6, 5, 6, 7, 7, 8, 8};
        defaultKeyCodes = new int[]{60, 61, 76, 71, 65, 80};
        // Full-screen mode is set inside the constructor, before the first screen is chosen.
        setFullScreenMode(true);
        this.midlet = midlet;
        // The Display comes from the Midlet passed in, which is stored first.
        display = Display.getDisplay(midlet);
        // Any exception while loading is dropped, leaving logoImage null, so code that draws it
        // has to allow for null.
        try {
            logoImage = Image.createImage("/imgCom2us.png");
        } catch (Exception e) {}
        // System.getProperty returns null when the device defines no such property, so langCode
        // may be null when detectLanguage runs.
        langCode = System.getProperty("microedition.locale");
        detectLanguage();
        // With startMode set to 0 above, this gives -2 unless detectLanguage changed startMode.
        setScreen(startMode == 1 ? -1 : -2);
        // random is created only after setScreen has run, so it is still null during that call.
        random = new Random();
        // Keeps the runtime class of this canvas in canvasClass.
        canvasClass = ((Object) this).getClass();
        initCells();
        // gameThread has not been assigned anywhere earlier in the constructor, and starting it
        // last means it begins only after every field above is set.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }
}
