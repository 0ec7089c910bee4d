/*
 * A full-screen game canvas that keeps its resources, text and game state in fields, and here
 * fixes the view rectangle, picks a language, loads that language's hint strings, wraps text to
 * the screen width and fills the opponent array. Language choice runs through three parallel
 * tables: detectLanguage or selectLanguage settles on an index, loadLanguageStrings reads that
 * index's resource into hintTexts, and statusText is built from the matching suffix. View bounds,
 * langIndex, statusText and hintTexts are static, so every instance shares them. langcode and
 * iLang must be set before detectLanguage runs, and opponents must be allocated before initCells.
 */

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
	private Image bgImage2;
	/** Screen buffer */
	private Image backgroundImage;
	/**
	 * Static table shared by every instance; several runs of entries repeat, so the same value can
	 * sit at more than one index.
	 */
	private static int[] colorPalette = { 16777215, 12632256, 8421504, 0, 16711935, 11447982, 11447952, 11447904,
			11447840, 11440302, 11440272, 11440224, 11440160, 11428014, 11427984, 11427936, 128, 192, 255, 16384,
			16512, 16576, 16639, 32768, 32896, 32960, 33023, 40960, 41088, 41152, 41215, 49152, 49280, 49344, 49407,
			57344, 57472, 57536, 57599, 61440, 61568, 61632, 61695, 65280, 65408, 65472, 65535, 8388608, 8388736,
			8388800, 8388863, 8404992, 8405120, 8405184, 8405247, 8421376, 8421568, 8421631, 8429568, 8429696, 8429760,
			8429823, 8437760, 8437888, 8437952, 8438015, 8445952, 8446080, 8446144, 8446207, 8450048, 8450176, 8450240,
			8450303, 8453888, 8454016, 8454080, 8454143, 12582912, 12583040, 12583104, 12583167, 12599296, 12599424,
			12599488, 12599551, 12615680, 12615808, 12615872, 12615935, 12623872, 12624000, 12624064, 12624127,
			12632064, 12632192, 12632319, 12640256, 12640384, 12640448, 12640511, 12644352, 12644480, 12644544,
			12644607, 12648192, 12648320, 12648384, 12648447, 16711680, 16711808, 16711872, 16711935, 16728064,
			16728192, 16728256, 16728319, 16744448, 16744576, 16744640, 16744703, 16752640, 16752768, 16752832,
			16752895, 16760832, 16760960, 16761024, 16761087, 16769024, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 65535 };
	private static int globalValue1 = 0;
	/**
	 * setViewBounds sets viewX, viewY, canvasWidth and brakeTime together, so they always describe
	 * one rectangle.
	 */
	private static int viewX = 0;
	private static int viewY = 0;
	private static int canvasWidth = 0;
	private static int brakeTime = 0;
	private static int globalValue2 = 0;
	private static int globalValue3 = 0;
	/**
	 * Path prefix inserted after the leading slash of every language-dependent asset name during
	 * loading, so it must be set before mode -1 runs; assets built without it, such as /imgSky, are
	 * the same for every language.
	 *
	 * Inserted between the leading "/" and the file name of text-bearing images only, so changing
	 * it before loading selects a different set of those images while number and icon paths stay
	 * the same.
	 *
	 * Stays empty until a language is chosen; then it is the language's suffix plus "_", so index
	 * 0 gives "en_".
	 */
	private static String statusText = "";
	/**
	 * Lines of paged text; drawPagedList reads labels[0] up to, but not including,
	 * labels[cameraOffset].
	 *
	 * Lines produced by wrapText from hintTexts[0] with width 156 during loading.
	 */
	private static String[] labels = null;
	private static int trackY = 0;
	private static int inc_y = 0;
	/**
	 * text lines per page
	 *
	 * Starts at 10 but is overwritten during loading with the number of text lines per page.
	 */
	private static int fps = 10;
	/**
	 * Pixel height available for one page of wrapped text; the lines per page are baseY / font
	 * height - 1.
	 */
	private int baseY = 170;
	private Font smallFont;
	private Font mediumFont;
	private Font largeFont;
	/**
	 * Height in pixels of largeFont, read once when the fonts are created.
	 */
	private int barHeight;
	/**
	 * Six hint strings; the code shown reads only hintTexts[4], as the heading of help page 0.
	 *
	 * Six slots, but only indices 1, 2, 3 and 5 are read by paintFooter.
	 *
	 * Entry 0 is wrapped into labels while loading, so it must be filled before mode -1 runs.
	 *
	 * Holds exactly six strings, filled in order by loadLanguageStrings; if a read fails partway,
	 * later slots keep their earlier values.
	 */
	private static String[] hintTexts = new String[6];
	/**
	 * language files
	 *
	 * Index i here lines up with langSuffixes[i] and langNames[i]; all three hold 13 entries, so an
	 * entry added to one must be added to the others at the same position.
	 *
	 * langFiles, langSuffixes and lang are parallel: index i of each describes the same language,
	 * and all three hold 13 entries.
	 */
	private static String[] langFiles = { "/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr", "/lang.tzh",
			"/lang.zh", "/lang.pt", "/lang.ru", "/lang.nl", "/lang.pl", "/lang.ar", "/lang.hzh" };
	/**
	 * language file suffixes
	 *
	 * Entries 5, 6 and 12 can be overwritten by detectLanguage, and because the array is static
	 * the change carries over to later prefix building.
	 */
	private static String[] langSuffixes = { "en", "de", "es", "it", "fr", "zh-TW", "zh-CN", "pt", "ru", "nl",
			"pl", "ar", "zh-HK" };
	/**
	 * language names
	 *
	 * availableLangs holds indexes into this list for the language screen.
	 */
	private static String[] langNames = { "English", "Deutsch", "Español", "Italiano", "Français", "Traditional Chinese",
			"Chinese", "Portuguese", "Russian", "Dutch", "Polish", "Arabic", "HonKong Chinese" };
	/**
	 * Chooses the layout of the finish screen in drawState. The values 5, 6 and 8 have their own
	 * arrangements, and -1 and every other value take the default.
	 *
	 * selected language index
	 *
	 * Starts at -1; the draw code lays out some elements differently when this is 2, 5, 6 or 8,
	 * and uses a default layout for any other value.
	 *
	 * Starts at -1, outside the 0 to 12 range the three language arrays accept, so it must be
	 * assigned before it is used to index them.
	 *
	 * Stays -1 until a language is chosen; using it as an index before then would throw.
	 */
	private static int langIndex = -1;
	/**
	 * All thirteen entries start at -1.
	 *
	 * Maps a selection slot to an index into langFiles; detectLanguage writes slot 0, and
	 * selectLanguage reads slots 0 to 12, so the array needs at least 13 entries.
	 */
	private int[] iLang;
	/**
	 * Chooses the first screen at the end of the constructor: 1 selects screen -1 and any other
	 * value selects screen -2.
	 *
	 * 0 means no language has loaded yet; detectLanguage sets it to 1 on a match, and a failed
	 * load resets it to 0.
	 */
	private int pIndex;
	private int mIndex;
	/**
	 * When true, rows are laid out mirrored: labels move to x near 150 to 170 and are drawn
	 * through drawSpriteTopRight with 24, and values move to the left side.
	 *
	 * When true, the menu popup and the selection page draw some sprites with a top-right anchor
	 * and mirror their positions.
	 *
	 * When true, menu entries are drawn through drawSpriteTopRight at a right-hand x (150 or 153), and
	 * the exit image is right-aligned to 153 - slide; when false, entries start at x 23 - slide.
	 *
	 * Set to true when an Arabic code is seen; no shown code clears it.
	 */
	private boolean flipped;
	private Font defaultFont;
	/**
	 * the game display
	 */
	private Display display;
	private Thread gameThread;
	private Midlet midlet;
	/**
	 * Class whose getResourceAsStream supplies /hotspot.dat; it must be set before mode -1 runs.
	 */
	private Class canvasClass;
	/**
	 * Fixed 176 by 220 image whatever the real screen size; graphics below draws into it.
	 */
	private Image backBuffer;
	/**
	 * Graphics
	 */
	private Graphics graphics;
	private int TextLineHeight;
	private int xPos;
	private int ypos;
	private int state1;
	private Random random;
	/**
	 * Slot 0 of these arrays is written by radioTargetsStatus. timestamps holds
	 * System.currentTimeMillis values.
	 *
	 * Timer slots 0 to 2 live in four parallel arrays: timestamps holds each slot's start time in
	 * milliseconds and xPositions its interval. yPositions is -1 when the slot is idle and
	 * non-negative when it is armed. slotRepeat is 0 for a one-shot slot.
	 *
	 * timestamps, xPositions, yPositions and slotRepeat are parallel arrays of length 3, matching
	 * colorMode, so one index from 0 to 2 picks the same slot in all four.
	 */
	private long[] timestamps;
	private int[] xPositions;
	private int[] yPositions;
	private int[] slotRepeat;
	private boolean paused2;
	private int gameOver;
	/**
	 * Numerator of the gauge progress in paint. gameOver is the denominator and must be non-zero
	 * whenever the gauge is drawn.
	 *
	 * Incremented once for every createSprite call, including calls whose result is thrown away,
	 * so after all loaders it equals the number of sprite slots built.
	 */
	private int elapsedTime;
	/**
	 * These four images exist only while mode -1 runs: they are created at its start and set to
	 * null at its end, so any helper needing them must run in between.
	 */
	private Image digitImage;
	private Image imgFrameB;
	// background
	private Image bgImage;
	private Image eyeImage;
	/**
	 * Plain image for the exit menu entry; it is loaded with loadImage, so unlike the GameData
	 * sprites it consumes no hotspot bytes.
	 */
	private Image buttonImage;
	/**
	 * Must have at least two characters, and at least five when it starts with "zh", or the
	 * substring calls in detectLanguage throw.
	 */
	private String langcode;
	/**
	 * Byte table from /hotspot.dat. The array must be allocated before loading, because read fills
	 * the existing buffer. It is set to null once all sprites are created.
	 *
	 * Packed signed bytes read as pairs, X then Y, with one pair per asset slot in loader order;
	 * the code shown reads it only through dataPos.
	 *
	 * Holds up to 666 bytes; dataPos, dataLen and dataCount all start at zero.
	 */
	private byte[] hotspotData;
	/**
	 * Read cursor into hotspotData; each createSprite call that takes hotspot arguments advances it
	 * by 2.
	 *
	 * Read cursor shared by every loader; each sprite and each skip advances it by exactly 2, so
	 * when a loader ends it points at the first pair of the next loader.
	 */
	private int dataPos;
	/**
	 * Write position of the key ring buffer. It advances by one per queued code and wraps to 0 at
	 * MAX_STATUS.
	 *
	 * Write index of the 20-entry key ring dataIndex; the run loop dequeues from dataCount until it
	 * reaches this value.
	 */
	private int dataLen;
	/**
	 * Read position of the key ring buffer. A write whose advanced position would equal this value
	 * is dropped, because the buffer counts as full.
	 */
	private int dataCount;
	/**
	 * Ring storage for queued key codes. It is indexed by dataLen and wraps at MAX_STATUS.
	 */
	private int[] dataIndex;
	/**
	 * Public flags that other code can read and set directly.
	 *
	 * While true, each loop pass only calls stopSound and increments frameCount, skipping drawing,
	 * timers and key handling.
	 *
	 * Set by hideNotify and cleared at the end of showNotify's paused branch, so that branch runs
	 * once per hide/show pair.
	 *
	 * Public, so code outside this class can read or set the request directly.
	 */
	public boolean paused;
	private int frameTime;
	private long timeValue1;
	private long timeValue2;
	/**
	 * Loop condition of run: the loop always makes at least one pass, and once this is false the
	 * thread leaves the loop and calls notifyDestroyed.
	 *
	 * Public like paused, so another class can request an exit by setting it.
	 */
	public boolean running;
	private static int FPS = 10;
	/**
	 * formatArgs is scratch for formatTextWithArgs. numberBuffer receives each intToBytes result
	 * inside formatText.
	 *
	 * Element 0 receives cellStep on each drawn frame before formatText writes it into
	 * formatBuffer with the %d pattern.
	 */
	private int[] formatArgs;
	private byte[] numberBuffer;
	private Player musicPlayer;
	/**
	 * musicStart and elapsedMs both start at -1000 rather than zero.
	 */
	private long musicStart;
	private long elapsedMs;
	private static int soundName;
	/**
	 * Cleared by hideNotify and set again whenever a switch to state 6 is made, which stops
	 * showNotify from repeating that switch.
	 *
	 * Public flag, false until something sets it.
	 */
	public boolean ready;
	private GameData sprite1;
	private GameData sprite2;
	private GameData[] spriteGroup1;
	private GameData sprite3;
	private GameData sprite4;
	private GameData sprite5;
	private GameData sprite6;
	private GameData sprite7;
	private GameData sprite8;
	private GameData sprite9;
	private GameData sprite10;
	private GameData[] spriteGroup2;
	private GameData sprite11;
	private GameData sprite12;
	private GameData[] spriteGroup3;
	private GameData sprite13;
	private GameData sprite14;
	private GameData sprite15;
	private GameData[] spriteGroup4;
	private GameData[] spriteGroup5;
	private GameData sprite16;
	private GameData sprite17;
	private GameData sprite18;
	private GameData sprite19;
	private GameData sprite20;
	private GameData sprite21;
	private GameData sprite22;
	private GameData sprite23;
	private GameData sprite24;
	private GameData sprite25;
	private GameData sprite26;
	private GameData sprite27;
	private GameData sprite28;
	private GameData sprite29;
	private GameData sprite30;
	private GameData sprite31;
	private GameData sprite32;
	private GameData sprite33;
	private GameData sprite34;
	private GameData sprite35;
	private GameData[] spriteGroup6;
	private GameData[] spriteGroup7;
	private GameData sprite36;
	private GameData sprite37;
	private GameData sprite38;
	private GameData[] spriteGroup8;
	private GameData sprite39;
	private GameData sprite40;
	private GameData sprite41;
	private GameData[] spriteGroup9;
	private GameData[] spriteGroup10;
	private GameData[] spriteGroup11;
	private int[] table2;
	private GameData sprite42;
	private GameData sprite43;
	private GameData sprite44;
	private GameData sprite45;
	private GameData sprite46;
	private GameData sprite47;
	private GameData sprite48;
	private GameData sprite49;
	private GameData sprite50;
	private GameData sprite51;
	private GameData sprite52;
	private GameData sprite53;
	private GameData sprite54;
	private GameData[] spriteGroup12;
	private GameData[] spriteGroup13;
	private GameData sprite55;
	private GameData sprite56;
	private GameData sprite57;
	private GameData sprite58;
	private GameData[] spriteGroup14;
	private GameData sprite59;
	private GameData sprite60;
	private GameData[] spriteGroup15;
	private GameData[] spriteGroup16;
	private GameData sprite61;
	private GameData sprite62;
	private GameData[] spriteGroup17;
	private GameData sprite63;
	private GameData sprite64;
	private GameData sprite65;
	private GameData sprite66;
	private GameData sprite67;
	private GameData sprite68;
	private GameData sprite69;
	private GameData sprite70;
	private GameData sprite71;
	private GameData sprite72;
	private GameData sprite73;
	private GameData sprite74;
	private GameData sprite75;
	private GameData sprite76;
	private GameData sprite77;
	private GameData sprite78;
	private GameData sprite79;
	private GameData sprite80;
	private GameData sprite81;
	private GameData sprite82;
	private GameData sprite83;
	private GameData sprite84;
	private GameData sprite85;
	private GameData sprite86;
	private GameData sprite87;
	private GameData sprite88;
	private GameData sprite89;
	private GameData sprite90;
	private GameData sprite91;
	private GameData[] spriteGroup18;
	private GameData[] spriteGroup19;
	private GameData sprite92;
	private GameData sprite93;
	private GameData sprite94;
	private GameData sprite95;
	private GameData sprite96;
	private GameData sprite97;
	private GameData sprite98;
	private GameData sprite99;
	private GameData sprite100;
	private GameData sprite101;
	private GameData sprite102;
	private GameData sprite103;
	private GameData sprite104;
	private GameData sprite105;
	private GameData sprite106;
	private GameData sprite107;
	private GameData sprite108;
	private GameData sprite109;
	private GameData sprite110;
	private GameData sprite111;
	private GameData[] spriteGroup20;
	private GameData sprite112;
	private GameData sprite113;
	private GameData sprite114;
	private GameData sprite115;
	private GameData sprite116;
	private GameData sprite117;
	private GameData sprite118;
	private GameData sprite119;
	private GameData sprite120;
	private GameData sprite121;
	private GameData sprite122;
	private GameData sprite123;
	private GameData sprite124;
	private GameData sprite125;
	private GameData sprite126;
	private GameData sprite127;
	private GameData sprite128;
	private GameData sprite129;
	private GameData sprite130;
	private GameData sprite131;
	private GameData sprite132;
	private GameData sprite133;
	private GameData sprite134;
	private GameData sprite135;
	private GameData sprite136;
	private GameData sprite137;
	int count_M;
	private boolean flag1;
	private int state5;
	int lastMode;
	int g_mode;
	private int state6;
	private int state7;
	private int state8;
	int total_time;
	private int state9;
	private int state10;
	private int state11;
	private int state12;
	private int state13;
	private int state14;
	private int state15;
	private int[] table3;
	private int[] table4;
	private int[] table5;
	private int[] table6;
	private int state16;
	private int state17;
	private int state18;
	private int state19;
	private int state20;
	private int state21;
	private int state22;
	private int state23;
	private int state24;
	private int state25;
	private int state26;
	private int state27;
	private int state28;
	private int state29;
	private int state30;
	private int state31;
	private int state32;
	private int state33;
	private int state34;
	private int state35;
	private int state36;
	private int state37;
	private int state38;
	private int state39;
	private int state40;
	private int state41;
	private int state42;
	private int state43;
	private int state44;
	private int state45;
	private int state46;
	private int state47;
	private int state48;
	private int state49;
	private int state50;
	private int state51;
	private int state52;
	private int state53;
	private int state54;
	private int state55;
	private int state56;
	private int state57;
	private int state58;
	private int state59;
	private int[] table7;
	private int[] table8;
	private int[] table9;
	private int state60;
	private int state61;
	private int state62;
	private int state63;
	private int state64;
	private int state65;
	private int state66;
	private int state67;
	private int state68;
	private int state69;
	private int state70;
	private int state71;
	private int state72;
	private int state73;
	private int state74;
	private int state75;
	private int state76;
	private int state77;
	private int state78;
	private int state79;
	private int state80;
	private int state81;
	private int state82;
	private int state83;
	/**
	 * countRank and applyDamage walk indexes 0 to 6, so this array needs at least seven entries.
	 *
	 * Always seven entries; every loop over it has 7 written in.
	 *
	 * Seven opponents, reset by setState(0) except in menuMode 2.
	 *
	 * Seven Opponent slots, all null after construction.
	 *
	 * initCells writes slots 0 to 6, so this must be allocated with at least seven slots first.
	 */
	private Opponent[] opponents;
	private int state84;
	private int state85;
	private int state86;
	private int state87;
	private int state88;
	private int state89;
	private int state90;
	private int state91;
	private int state92;
	private byte[] byteBuffer3;
	private int[] table10;
	private int state93;
	private int state94;
	private int state95;
	private int state96;
	private int state97;
	private int state98;
	private int state99;
	private int state100;
	private int state101;
	private int[] table11;
	private int state102;
	private int[] table12;
	private int[] table13;
	private int[] table14;
	private int[] table15;
	private int[] table16;
	private int[] table17;
	private int[] table18;
	private int[] table19;
	private int[] table20;
	private int[] table21;
	private int[][] grid1;
	private int[][] grid2;
	private int[][] grid3;
	private int[] table22;
	private int[] table23;
	private int[][] grid4;
	private int[][] grid5;
	private int[] table24;
	private int[] table25;
	private int[] table26;
	private int[] table27;
	private int[] table28;
	private int[] table29;
	private int[] table30;
	private int[] table31;
	private int[] table32;
	private boolean flag2;
	private static int errorCount;
	/**
	 * 7 x 2 scratch table for ranking opponents: column 0 is the opponent index and column 1 its
	 * forward distance from the player.
	 *
	 * Allocated in the static block as seven rows of two ints, all starting at zero.
	 */
	private static int errorLog[][];
	private boolean soundEn;
    private int menuCursor;
    /**
     * Shared hand-off value: it is set to the timer slot that fired before a frame is drawn, and to
     * a dequeued key value before handleKey runs.
     */
    private int keyCode;
    /**
     * the draw mode
     *
     * drawMode and currentColor both start at zero.
     */
    private int drawMode;
    private int currentColor;
    private int colorMode;
    private int pauseTimer;
    private long lastFrameTime;
    private long frameDelay;
    /**
     * Five tilt sprites for the player's car, picked in renderPlayerCar by how accelFactor
     * compares with engineForces[deaths].
     *
     * The constructor creates each GameData array at a fixed length but puts no objects in it, so
     * every element is null until it is assigned.
     */
    private GameData[] enemies;
    /**
     * Opponent frames picked by the depth-derived frame_target in sortAndDrawOpponents; indices 0
     * to 23 are read.
     */
    private GameData[] platformSprites;
    private GameData[] gaugeCellImages;
    /**
     * Arrow sprites of the rival marker, indexed 0 to 2 by how far behind the rival is.
     */
    private GameData[] barFillSprites;
    private GameData[] digitSprites;
    private GameData[] crateSprites;
    /**
     * Digit sprites indexed 0 to 9, used only by drawSmallNumber.
     */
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
    /**
     * Parallel digit sprite sets indexed 0 to 9: bombs for normal numbers and chainSprites when
     * drawNumber is asked to highlight.
     *
     * digit sprites
     */
    private GameData[] bombs;
    private GameData[] chainSprites;
    private GameData[] blinkIcons;
    /**
     * drawState branches on the values 0 to 6 and 8 of `state`.
     *
     * Package-visible so other classes in the package can read or switch the current screen mode.
     *
     * Current screen id
     *
     * paint and the key handlers branch on this: -2 shows the language list and routes keys to
     * selectLanguage, -1 ignores key presses, and 2 ignores key releases.
     *
     * Selects the work of each pass: -1 loads resources, -2 only repaints, 99 draws the race, 0 the
     * logo, and 501 and 103 to 105 the sliding menus, while the other listed codes call a dedicated
     * draw method. An unlisted code draws no content but still formats, presents frames and handles
     * keys.
     *
     * Package-private and set to -3 by the constructor.
     */
    int mode;
    /**
     * Set after the first setScreen call outside mode 0 so that later ticks don't push the screen
     * again.
     */
    private boolean inputLocked;
    private int dirtyCount;
    /**
     * Current game state
     *
     * Pausing in mode 99 switches to state 6 only when this is not 4, 5, 6 or 8.
     *
     * state, backScreenId and lastTick start at -999, well outside the 176 by 220 buffer.
     */
    int state;
    /**
     * Value of state saved just before the in-game pause state 6 is entered.
     *
     * State restored when the game resumes
     *
     * Holds the state that was active when the pause switch to state 6 happened.
     */
    int backScreenId;
    private int lastTick;
    /**
     * Set to 0, 1 or 2 by screens 103, 503 and 504. It chooses which track tables setState uses, the
     * AI level, and the option that state 5 passes to chooseOption.
     *
     * Race-view variant used when mode is 99: 0 also updates and draws opponents, 1 omits them, and
     * 2 replaces drawHud2 with the scrolling stand and an optional sky.
     */
    private int menuMode;
    private int menuTimer;
    /**
     * Cursor position in the current list; left and right wrap it around with modulo arithmetic,
     * and setCursorAndEnter sets it when going back to a parent list.
     *
     * The currently selected option
     *
     * Highlighted menu row; it places the highlight bar 14 pixels lower per row. On the logo screen
     * (mode 0) it instead counts frames down to 0.
     */
    int selectedIndex;
    /**
     * When it is not -1, it becomes the preselected option on every screen change. Screens 103, 502,
     * 202 to 204, 2 and 0 then overwrite it with their own value.
     */
    private int hitCount;
    private int playerX;
    private int playerY;
    private int playerSpeed;
    private int playerLane;
    private int playerFrame;
    private int playerState;
    /**
     * renderTrack reads posX, posY and trackYs at index 41, so these arrays need at least 42
     * entries.
     *
     * posX, posY, trackYs and heightTable are parallel arrays of 46 entries each, so they must be
     * indexed together and stay the same length.
     */
    private int[] posX;
    private int[] posY;
    private int[] trackYs;
    private int[] heightTable;
    /**
     * Set to 73, a row inside the 220-pixel-high buffer.
     */
    private int horizonY;
    private int viewOffset;
    private int viewSpeed;
    private int distance;
    private int carMass;
    private int difficulty;
    private int delay;
    private int gear;
    private int rpm;
    /**
     * cellSize and cellCount are overwritten for every opponent in updateRace, so each opponent's
     * steering reads the cellCount left by the opponent before it; combo drops by one per frontal
     * hit and never goes below 1.
     */
    private int cooldown;
    private int turnAmount;
    private int turnTimer;
    private int bumpTimer;
    private int bonus;
    private int shakeTimer;
    private int steerDirection;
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
    /**
     * Used as the player's position along the track: it is compared with opponents[].pos, moved by
     * collisions and divided by 200 to get the current segment.
     */
    private int bonusScore;
    private int bonusTimer;
    private int comboCount;
    private int timeLimit;
    private int timeLeft;
    private int timeBonus;
    private int checkpoint;
    private int checkpointTimer;
    private int difficultyCount;
    private int difficultyLevel;
    private int rank;
    /**
     * bestRecord starts at 500000, while bestTime2 and bestTimeRecord start at 100000, far above every
     * entry in holdTable and delayTable2.
     */
    private int bestRecord;
    private int record;
    private int recordRank;
    private int recordTimer;
    /**
     * Read as 12 entries; each entry equal to 1 counts as one unlocked item in drawStatusSummary.
     *
     * Twelve entries of 0 or 1, stored on save as bits of flagBits.
     */
    private int[] unlockedFlags;
    /**
     * Six values, one per row of drawSixItemList, each passed to drawTime.
     */
    private int[] cellValues;
    private int[] cellGrid;
    private int bgmOn;
    /**
     * Second settings toggle; only the value 1 shows bellSprite, and any other value shows
     * checkboxOff.
     */
    private int choiceB;
    /**
     * Third settings toggle; 1 selects fastImage, and any other value selects fountainSprite.
     */
    private int choiceC;
    private int serviceTimer;
    private int serviceStep;
    private int serviceCount;
    private int bestTime2;
    private int bestTimeRecord;
    private int lapTime;
    private int aiLevel;
    private int countdownTimer;
    private int finishTimer;
    private int finishRank;
    private int resultPage;
    private int resultDelay;
    /**
     * 1 makes renderTrack recompute posX, heightTable and posY before trackYs; 0 also adds red
     * edge lines on the striped rows.
     */
    private int musicLevel;
    /**
     * Divisor of the stripe phase in renderTrack, so it must not be zero.
     */
    private int effectLevel;
    private int vibrateLevel;
    private int musicOption;
    private int effectOption;
    private int vibrateOption;
    private int optionCursor;
    private int optionScroll;
    private int opponentCount;
    private int opponentTimer;
    private int nearestOpponent;
    private int passCount;
    private int passTimer;
    private int overtakeX;
    private int overtakeY;
    private int messageId;
    private int messageTimer;
    private int messageLength;
    /**
     * A byte buffer for message formatting
     */
    private byte[] formatBuffer;
    /**
     * Saved progress record
     *
     * Entry 15 being 0 shows the disabled continue sprite in mode 103.
     */
    private int[] itemFlags;
    private int textX;
    private int textY;
    private int textWidth;
    private int textLines;
    private int textScroll;
    private int textPage;
    /**
     * -1 means no dialog or popup; drawDialog and drawPopup draw nothing while it is -1, and a
     * closing popup sets it back to -1.
     *
     * Id of the dialog open on the current mode, or -1 when none is open; handleKey and
     * paintFooter read it to choose between list and dialog handling.
     */
    private int lastKey;
    /**
     * 0 marks the first frame of a popup, which moves it to 2 (shown); setting it to 1 closes the
     * popup on the next draw.
     */
    private int fadeLevel;
    /**
     * Set to 1 when a stage or set is completed in drawPopup; it then forces the next screen to
     * 104.
     */
    private int keyHold;
    /**
     * The last four non-255 key values in mode 501, newest at index 0; the array needs at least
     * four entries.
     */
    private int[] inputHistory;
    private int pressedCount;
    /**
     * delayTable is read modulo bodyWidth and gearTable by gearIndex. nodeDistances and
     * edgeWeights are read only through the clamped accessors, so they need at least eight entries
     * each.
     *
     * Curve value per 30-segment block, indexed by (position / 200) / 30; renderTrack and
     * sortAndDrawOpponents sum it into a sideways bend, and updateRace uses its sign to choose a
     * lane and its magnitude to choose a gear.
     *
     * Indexed by bonusScore / 6000, so it needs an entry for every 6000 units of lap progress up to
     * bodyWidth * 6000.
     *
     * Holds the active track as bodyWidth entries followed by five more, so it needs room for at
     * least bodyWidth + 5, up to 98.
     *
     * 110 entries, all zero when created.
     */
    private int[] delayTable;
    private int[] dxTable;
    private int[] dyTable;
    private int[] dzTable;
    private int[] dxStep;
    private int[] dyStep;
    private int[] dxAlt;
    private int[] anchorX;
    private int[] anchorY;
    private int[] dwAlt;
    /**
     * RGB rows read as animFrames[i4][0..2], where i4 is a stripe phase of 0 or 1 plus cellIndex *
     * 2, so two rows are needed per cellIndex.
     */
    private int[][] animFrames;
    /**
     * Same layout as animFrames, used for the wide band drawn behind each road row.
     */
    private int[][] animTimes;
    /**
     * One row per itemCount; columns 0 to 6 are rising speed thresholds that updatePhysics scans to
     * find the gear, and column 6 also sets the base of the top speed bossTimer.
     *
     * Per-engine rows; column 6 feeds the price shown by drawShopItems.
     */
    private int[][] animEvents;
    /**
     * Indexed by gridSize, giving the steering limit that accelFactor ramps toward in steps of one
     * fifth.
     */
    private int[] engineForces;
    private int[] gearTable;
    private int[][] laneTable;
    /**
     * Indexed [stage][cursor]; drawMapPage adds stage*4 to this value to get the orb count.
     */
    private int[][] cellLayout;
    private int[] holdTable;
    /**
     * Price tables read by tryBuy; delayTable2 instead holds the curve constant used by
     * computeSpeedUp and computeSpeedDown.
     */
    private int[] delayTable2;
    private int[] nodeDistances;
    private int[] edgeWeights;
    private int[] nodeParents;
    private int[] altOffsetTable;
    private int[] gridValues;
    private int[] aiTable;
    /**
     * Width used when centring a missile sprite; half of it is taken off the 88 centre line.
     */
    private int[] defaultKeyCodes;
    private int phase;
    private GameData backgroundSprite;
    private GameData barSprite;
    private GameData bgSelectedImage;
    private GameData bannerSprite;
    private GameData bellSprite;
    private GameData blinkText;
    private GameData bookSprite;
    private GameData bombSprite;
    private GameData bossSprite;
    private GameData bowSprite;
    private GameData bowlSprite;
    private GameData arrowSprite;
    private GameData avatarSmall;
    private GameData amuletSprite;
    private GameData auraSprite;
    private GameData axeSprite;
    private GameData brazierSprite;
    private GameData beamSprite;
    private GameData highlightFrame;
    private GameData exitIcon;
    private GameData flowerSprite;
    private GameData forkSprite;
    private GameData gaugePanelImage;
    private GameData gemIcon;
    private GameData gradeImage;
    private GameData handlingPanelImage;
    private GameData handlingSelectedImage;
    private GameData hatSprite;
    private GameData iconA;
    private GameData iconSprite1;
    private GameData iconSprite2;
    private GameData iconSprite3;
    private GameData heartSprite;
    /**
     * Static, so these values are shared by every GameScreen instance.
     *
     * Static, so it is shared by every instance; showNotify resets it to 0 together with
     * frameTick.
     */
    private static int frameCounter2 = 0;
    private GameData checkboxOff;
    private GameData kettleSprite;
    private GameData kmImage;
    private GameData labelSprite;
    private static int lapCount = 0;
    private static int loopCounter = 0;
    private GameData maxImage;
    private GameData menuTimeTrialDImage;
    private GameData menuTuningDImage;
    private GameData mirrorSprite;
    private GameData dialogSprite;
    private GameData barFull;
    private GameData barEmpty;
    private GameData pitIcon;
    private GameData plateIcon;
    private GameData popConfirmedEngineImage;
    private GameData ovenSprite;
    private GameData menuItem2;
    private GameData capeSprite;
    private GameData rowImage;
    private GameData centerIcon;
    private GameData cloudSprite;
    private GameData coinIcon;
    private GameData commaGImage;
    private GameData commaRImage;
    private GameData cupSprite;
    private GameData cursor;
    private GameData candleSprite;
    private GameData fastImage;
    private GameData backSprite;
    private GameData secondaryButton;
    private GameData companyLogoImage;
    private Image _framebuffer;
    /**
     * Counts normal-mode paints modulo 20000. It is static and shared with frameCounter2's gate in
     * paint.
     */
    private static int frameTick;
    private int eventDelay1;
    private int eventDelay2;
    /**
     * In the shown code these three are 0/1 flags, not coordinates. setPendingEvent and
     * updateTimers use cameraX and cameraY to ask for a music restart, and cameraZoom mutes the
     * menu-select cue in playCue.
     */
    private int cameraX;
    private int cameraY;
    private int cameraZoom;
    private int menuIndex;
   private static int bgColor = 0;
   /**
    * Scratch shifts, worked out just before a draw call and added to its coordinates. They are
    * static and reused, so each step sets them again before use.
    *
    * Scratch offsets shared by all draw methods; they are static, so every instance shares them,
    * and each method assigns them before reading them.
    *
    * Scratch x offset that each draw step sets just before it centres a sprite; it holds no value
    * from one step to the next.
    *
    * Horizontal centring offset for the logo, recomputed each logo frame as (137 - logo width) /
    * 2.
    */
   private static int offsetX = 0;
   private static int offsetY = 0;
   /**
    * Page count used in the help header; the total shown is pageCount + 2, counting page 0 and
    * one more page.
    *
    * Index of the last text page, (line count - 1) / lines per page; for example 20 lines at 9 per
    * page gives 19 / 9 = 2, so pages 0 to 2.
    */
   private static int pageCount = 0;
   /**
    * Used by drawPagedList as the number of valid entries in labels; it is the stop bound for the
    * last page.
    *
    * Total number of wrapped lines in labels, stored during loading.
    */
   private static int cameraOffset = 0;
   private int hudIndex;
   private int frameCount;
   private long tick2;
   /**
    * Both tick2 and delayUntil are reset to the current time at the top of every pass, so they
    * hold the moment the current pass began.
    */
   private long delayUntil;
   /** Enemy object, platform railings, cars, and so on */
   /**
    * The sprite fields below are created in a fixed order during loading; each call takes the next
    * two hotspot bytes, so their order must match the byte layout of /hotspot.dat.
    */
   private GameData carMainSprite;
   /**
    * Drawn just above the car body only while blinkPhase is 1.
    */
   private GameData blinkerSprite;
   private GameData bulletSprite;
   private GameData cityBackground2;
   private GameData cityBackground3;
   private GameData cityBackground4;
   private GameData boxSprite;
   private GameData cityBackground6;
   private GameData ladderSprite;
   private GameData skySprite;
   private GameData signSprite;
   private GameData chestSprite;
   private GameData bubble;
   private GameData damageText;
   private GameData fuelText;
   private GameData kmText;
   private GameData hintImage;
   private GameData fireSprite;
   private GameData directionArrow1;
   private GameData directionArrow2;
   private GameData firstPageHint;
   private GameData finalLapInfo;
   private GameData finishInfo;
   private GameData blankSprite;
   private GameData fenceSprite;
   private GameData menuChampionship;
   private GameData menuContinue;
   private GameData menuContinueDisabled;
   private GameData cloudIcon;
   private GameData menuHelp;
   private GameData menuInfo;
   private GameData menuInfoEngine;
   private GameData agilityLabel;
   private GameData cometSprite;
   private GameData menuInfoPanel;
   private GameData menuInfoSelected;
   private GameData levelIcon;
   private GameData menuMajor;
   private GameData engineSprite;
   private GameData gearSprite;
   private GameData boltSprite;
   private GameData chainSprite;
   private GameData anchorSprite;
   private GameData hookSprite;
   private GameData menuRecord;
   private GameData menuRookie;
   private GameData axleSprite;
   private GameData beltSprite;
   private GameData menuTimeTrial;
   private GameData menuTitle;
   private GameData opBudget;
   private GameData coinsLabel;
   private GameData killsLabel;
   private GameData levelLabel;
   private GameData balanceLabel;
   private GameData fountainSprite;
   private GameData musicLabel;
   private GameData pillarSprite;
   private GameData archSprite;
   private GameData gateSprite;
   private GameData pageLabel;
   private GameData subHeading;
   private GameData beaconSprite;
   private GameData knifeSprite;
   private GameData bottleSprite;
   private GameData jarSprite;
   private GameData popQuit;
   private GameData basketSprite;
   private GameData hatchSprite;
   private GameData popWarning;
   private GameData netSprite;
   private GameData optionLabel;
   private GameData formulaB;
   private GameData cursorIcon;
   /**
    * Horizontal scroll accumulator for race variant 2, decreased on each race frame while state is
    * 2.
    */
   private int gravity;
   /**
    * 0 selects a forward track and 1 a mirrored one. It combines with cellIndex as cellIndex + 6 *
    * cellStep, giving 0 to 11.
    */
   private int cellStep;
   /**
    * Used as the player's speed: it is averaged with an opponent's speed on a side hit and cut to
    * 70% on a frontal hit.
    */
   private int gravityTicks;
   private int accelFactor;
   /**
    * A full reset sets it to 100, and screen 104 preselects option 1 only when it differs from 100.
    * setState also uses it to pick rows of cellLayout, holdTable and laneTable.
    *
    * In mode 104 the value 100 switches three entries to their alternate sprites; in mode 105 it
    * is the chosen row, 0 to 2, and it also overrides selectedIndex.
    */
   private int cheatCounter;
   /**
    * Only the value 1 lets the race view run updatePhysics, resetDrive and updateRace; with any
    * other value the view is still drawn but these steps are skipped.
    */
   private int debugLevel;
   /**
    * The value 1 draws skySprite in race variant 2.
    */
   private int alphaLevel;
   /**
    * When 1, tickReload runs after drawState in every race variant.
    */
   private int emitTimer;
   /**
    * In mode 0, tick counts it down by one per frame to -3, and elsewhere tick forces it to -3;
    * confirm keys are accepted only once it reads -3.
    *
    * Its absolute value sets how far menu entries are shifted left, (3 - |actionState|) times 20
    * or 10 pixels, and -3 lets the logo screen proceed to enterMenu(2).
    */
   private int actionState;
   private boolean menuReady;
    /**
     * Ring capacity. One slot always stays empty to tell full from empty, so at most nine codes
     * wait at once.
     */
    private static int MAX_STATUS = 10;
    // sounds
    private static int currentSound;
    public final int NONESOUND = -1;
    public final int SNDMENUSELECT = 0;
    public final int SNDTITLE = 1;
    public final int SNDBGM = 2;
    int subMode;
    int subStep;
    int subTimer;
    private static final int CANVAS_WIDTH = 176;
    private static final int CANVAS_HEIGHT = 220;
    public boolean gameEnded;
  private Image overlayImage;
  /**
   * Set back to 0 by setScreen on every screen change, including the early return taken for screen
   * 502.
   */
  private static int startTime = 0;
  private static int configOption = 0;
  private static int oldMode = 0;
  private static int showImage = 0;
  private static int gameStartTimeFlag = 0;
  private static int stateFlag = 0;
  private static String bkGroundImage = "";
  private Font font;
  private int bf_off;
  private int[] sc_rgb;
  private Image imgNum;
  public boolean stopAll;
  public boolean pauseAll;
  public boolean showScreen;
  /**
   * Number of track entries setState builds in delayTable; lapCount is set from it as bodyWidth
   * minus 6.
   */
  private int bodyWidth;
  private int blinkPhase2;
  /**
   * Last value of (bonusScore / 200) / 2; a change in it flips blinkPhase.
   */
  private int attackPower;
  private int cellIndex;
  private int combo;
  private int multiplier;
  private int bossTimer;
  private int healthBarWidth;
  private int brakeForce;
  /**
   * Slope term: each row is shifted by posX * chainTimer / 2500 in the 20x horizontal scale.
   */
  private int chainTimer;
  /**
   * Used as the player's lateral offset; it is compared with opponents[].lateral for contacts,
   * marker side and opponent screen x.
   */
  private int jumpTicks;
  private int numLaps;
  private int crashCount;
  private int fuseTicks;
  private int blinkTicks;
  private int collisionCount;
  private int blinkPhase;
  private int highScore;
  private int bestTime3;
  private int collisionFlag;
  private int climbCounter;
  /**
   * Divisor of the car shake test in renderPlayerCar, so it must not be zero.
   */
  private int scoreLimit;
  /**
   * While 0, collisions are resolved and the end-of-race countdown runs.
   */
  private int finishFlag;
  private int itemCount;
  private int deaths;
  private int gearIndex;
  private int coins;
  private int balance;
  private int cursorIndex;
  private int flagBits;
  private int kills;
  private int inputMode;
  private int bestTime;
  private int bestScore;
  private int aiSpeed;
  private int choiceMode;
  private int logoStep;
  /**
   * Compared with a delayTable block index, (position / 200 + offset) / 30, to raise alphaLevel
   * and to allow pit entry.
   */
  private int lastLap;
  private int blendMode;
  private int lapFlag;
  /**
   * Shared loop counter for all four methods; each one resets it at the start of its loops.
   *
   * Loop counter shared by drawNumber and drawSmallNumber, so neither may call the other while it
   * is iterating.
   *
   * Loop counter kept as a field, so drawStatusSummary and drawSixItemList overwrite it each
   * frame.
   *
   * Shared loop counter used by setScreen, setState and the save, load and reset methods.
   */
  private int loopIndex;
  private int colCount;
  private int cursorX;
  private int length_Code;
  private int animCounter;
  private boolean introPlayed;
  private static int screenTicks;
  private boolean musicPlaying;
	private int frameEvents;
	private int confirmLocked;
	private int leftHeld;
	private int rightHeld;
	private int fireHeld;
	private int actionHeld;
	private int downHeld;
	private int exitPhase;
    /**
     * Static, so these counters and the posX/posY scratch values are shared by every instance;
     * each draw method overwrites posX/posY before it reads them.
     */
    private static int unusedAnimCounter = 0;
    public boolean isRunning;
    public boolean hasSurface;
    public boolean requestExit;
    int current;
    int world;
    private int menuScroll;
	private int[] availableLangs;
	private int hudMode;
	private int frameCounter;
  private static int lastScreen = 0, lastOption = 0, lastStage = 0, lastRecord = 0;
  private static String messageText = "";
  private int canvasHeight;
  private int bonusScore2, curveIndex;
  private int rowCount;
  private int clickLock;
    private int timer ;
	int ident;
	/**
	 * cellSize and cellCount are overwritten for every opponent in updateRace, so each opponent's
	 * steering reads the cellCount left by the opponent before it; combo drops by one per frontal
	 * hit and never goes below 1.
	 */
	private int cellSize, cellCount;
	private static int menuLevel2 = 0;
    private static int combo3 = 10;
    /**
     * Loop counter used only by the finish banner.
     */
    private int colOffset;
    private int emitCount;
    private int cursorY;

	static {
		String[] knifeSods = { "sndMenuSelect", "sndTitle", "sndBgm" };
		// Starts at -1 before any other code runs.
		soundName = -1;
		String[] proj_snd_name = { "0", "2", "3", "4" };
		errorCount = 0;
		errorLog = new int[7][2];
	}

	/**
	 * Every index, 0 and 1 included, gives the same 176 by 220 rectangle at the origin; the index
	 * only picks which branch assigns it.
	 */
	private static void setViewBounds(int index) {
		switch (index) {
		case 0:
		case 1:
			GameScreen.viewX = 0;
			GameScreen.viewY = 0;
			GameScreen.canvasWidth = 176;
			GameScreen.brakeTime = 220;
			return;
		default:
			GameScreen.viewX = 0;
			GameScreen.viewY = 0;
			GameScreen.canvasWidth = 176;
			GameScreen.brakeTime = 220;
			return;
		}
	}

	/**
	 * Reads six strings with readUTF, each stored as a two-byte length followed by modified UTF-8
	 * bytes. On any failure it sets pIndex to 0, which detectLanguage treats as no language
	 * loaded.
	 */
	private void loadLanguageStrings(String path) {

		// getResourceAsStream returns null for a missing resource; the first readUTF then throws,
		// and the catch below handles it.
		InputStream inputstream = getClass().getResourceAsStream(path);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		try {
			for (int i = 0; i < 6; i++) {
				hintTexts[i] = datainputstream.readUTF();
			}
			return;
		} catch (Exception _ex) {
			// Resetting pIndex makes detectLanguage skip building the prefix and fall back to
			// language 0.
			this.pIndex = 0;
		} finally {
			try {
				datainputstream.close();
			} catch (Exception _ex) {}
		}
	}

	/**
	 * The selection is a key code; 49 is the code for the '1' key, so keys 49 to 61 map to slots 0
	 * to 12. For example, 50 reads slot 1, and if iLang[1] is 3 it loads "/lang.it" and sets the
	 * prefix to "it_". A slot holding a negative value is ignored.
	 */
	private void selectLanguage(int selection) {
		if (((selection >= 49) && (selection < 49 + langFiles.length)) && (iLang[(selection - 49)] >= 0)) {
			langIndex = iLang[(selection - 49)];
			loadLanguageStrings(langFiles[langIndex]);
			// The prefix is built before the checks below, which replace it only when it equals
			// one of their literals exactly.
			statusText = (new StringBuffer()).append(langSuffixes[langIndex]).append("_").toString();
			if ("zh-CN_".equals(statusText)) {
				statusText = "zh_";
			}
			if ("zh-TW_".equals(statusText)) {
				statusText = "tzh_";
			}
			if ("zh-HK_".equals(statusText)) {
				statusText = "hzh_";
			}
			if (langSuffixes[langIndex].compareTo("ar") == 0) {
				flipped = true;
			}
			setScreen(-1);
		}
	}

	// Picks the language matching the device locale, falling back to the first language file.
	private void detectLanguage() {
		// Only the first two characters of langcode are compared, so "en-US" matches
		// langSuffixes[0], "en", and picks index 0.
		for (int i = 0; langcode != null && i < langFiles.length; i++) {
			// The Arabic flag is tested on every pass, whether or not this entry matches.
			if (langcode.substring(0, 2).compareTo("ar") == 0) {
				flipped = true;
			}
			if (langcode.substring(0, 2).compareTo(langSuffixes[i].substring(0, 2)) == 0) {

				iLang[pIndex] = i;
				// A "zh" code is split further by region: "zh-TW" picks index 5 and renames its
				// suffix to "tzh", so the prefix becomes "tzh_"; "zh-HK" picks 12 with "hzh"; any
				// other "zh" code picks 6 with "zh".
				if (langcode.substring(0, 2).compareTo("zh") == 0
						&& langcode.startsWith("zh-TW")) {
					iLang[pIndex] = 5;
					langSuffixes[5] = "tzh";
				} else if (langcode.substring(0, 2).compareTo("zh") == 0
						&& langcode.startsWith("zh-HK")) {
					iLang[pIndex] = 12;
					langSuffixes[12] = "hzh";
				} else if (langcode.substring(0, 2).compareTo("zh") == 0) {
					iLang[pIndex] = 6;
					langSuffixes[6] = "zh";
				}
				// Marks a match; the read of iLang[0] just after equals the slot written above
				// only because pIndex was 0 on entry.
				pIndex = 1;

				langIndex = iLang[0];
				loadLanguageStrings(langFiles[langIndex]);
				// If loading failed, pIndex is back to 0, so no prefix is built here and the
				// fallback after the loop runs instead.
				if (pIndex != 0) {
					statusText = (new StringBuffer()).append(langSuffixes[langIndex]).append("_").toString();
				}
				break;
			}
		}

		// No match, or a failed load, falls back to index 0: "/lang.en" with the prefix "en_".
		if (pIndex == 0) {

			iLang[pIndex] = 0;
			pIndex = 1;

			langIndex = iLang[0];
			loadLanguageStrings(langFiles[langIndex]);
			statusText = (new StringBuffer()).append(langSuffixes[langIndex]).append("_").toString();
		}
	}

	// Breaks text at spaces into lines at most 156 pixels wide; '&' forces a line break.
	private static String[] wrapText(Font f, String textLine, int width) {
		// Spaces and '&' positions are first gathered into two lists, each closed by the text
		// length as a final break point. The main loop then walks both lists at once to cut the
		// lines.
		int size = textLine.length();
		// Fixed buffers cap the input at 1000 output lines, 5000 spaces and 500 '&' marks;
		// exceeding any of them throws ArrayIndexOutOfBoundsException.
		String wrap_text[] = new String[1000];
		int wrap_text_index = 0;
		int temp_width = 0;
		int temp_start = 0;
		int temp_len = 0;
		int empty[] = new int[5000];
		int empty_index = 0;
		int p[] = new int[500];
		int p_index = 0;
		do {
			// Records each space position in turn; the loop stops when none remain, storing -1, or
			// when the space is the last character.
			empty[empty_index++] = textLine.indexOf(' ', temp_len);
			temp_len = textLine.indexOf(' ', temp_len);
			if (temp_len < 0 || temp_len + 1 >= size) {
				break;
			}
			temp_len++;
		} while (true);
		if (temp_len >= 0 && temp_len + 1 >= size) {
			empty_index++;
		}
		// The last recorded entry becomes the text length. For "ab cd" (length 5), the list goes
		// from [2, -1] to [2, 5].
		empty[empty_index - 1] = size;
		temp_len = 0;
		do {
			// Same scan for '&'; with no '&' at all, the list ends up holding only the text
			// length.
			p[p_index++] = textLine.indexOf('&', temp_len);
			temp_len = textLine.indexOf('&', temp_len);
			if (temp_len < 0 || temp_len + 1 >= size) {
				break;
			}
			temp_len++;
		} while (true);
		if (temp_len >= 0 && temp_len + 1 >= size) {
			p_index++;
		}
		p[p_index - 1] = size;
		temp_len = 0;
		// temp_width steps through space positions, temp_len through '&' positions, and temp_start
		// marks where the current line begins.
		do {
			// While the next forced break lies beyond the current space, the loop tests whether
			// stretching the line to the following space stays within 156 pixels.
			if (p[temp_len] > empty[temp_width]) {
				if (f.substringWidth(textLine, temp_start, empty[temp_width + 1] - temp_start) > 156) {
					// If the forced break comes before that next space and the text up to it fits,
					// the loop only advances, so the '&' branch emits the line on a later pass.
					if (p[temp_len] <= empty[temp_width + 1] && ((f.substringWidth(textLine, temp_start,
							p[temp_len] - temp_start) <= 156))) {
						temp_width++;
					} else {
						// Otherwise the line is cut at the current space, and the next line starts
						// just after it.
						wrap_text[wrap_text_index++] = textLine.substring(temp_start, empty[temp_width]);
						temp_start = empty[temp_width++] + 1;
					}
				} else {
					temp_width++;
				}
			} else {
				// At a forced break, the text up to the '&' becomes a line, and the next line
				// starts after it.
				wrap_text[wrap_text_index++] = textLine.substring(temp_start, p[temp_len]);
				temp_start = p[temp_len++] + 1;
				// The loop ends only when the forced break and the current space entry both equal
				// the text length. Tracing "ab cd": spaces [2, 5] and breaks [5]; the first pass
				// advances because "ab cd" fits, and the second emits "ab cd" and returns a
				// one-element array.
				if (p[temp_len - 1] == empty[temp_width]) {
					String retr[] = new String[wrap_text_index];
					System.arraycopy(wrap_text, 0, retr, 0, retr.length);
					return retr;
				}
			}
		} while (true);
	}

	private void initCells() {
		new Opponent();
		// Fills slots 0 to 6 with new objects, replacing whatever those slots held before.
		for (int i = 0; i < 7; i++) {
			this.opponents[i] = new Opponent();
		}
	}

	/*
	 * Sets up the main game canvas: the constructor gives every field its starting value and its fixed
	 * tables, then starts the thread that drives the canvas. Drawing goes to a 176 by 220 off-screen
	 * image through its own Graphics object, and the game state lives in plain fields and parallel int
	 * arrays that the thread reads and changes after construction. Several tables share index ranges,
	 * such as the five-entry speed and grip tables and the eight-entry rank and money tables. Order
	 * matters in the constructor: fonts, buffers and tables come first, then display, logo and locale,
	 * then the first screen, and the thread last.
	 */
	/**
	 * Implements Runnable so that the thread made in the constructor runs this object's run method,
	 * while GameCanvas supplies key-state polling and a canvas to draw on.
	 */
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
        smallFont = Font.getFont(0, 0, 0);
        mediumFont = Font.getFont(0, 1, 0);
        largeFont = Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 8);
        // Read after largeFont is assigned on the line above, which it needs.
        barHeight = largeFont.getHeight();
        iLang = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        pIndex = 0;
        menuCursor = 0;
        flipped = false;
        defaultFont = Font.getDefaultFont();
        // graphics is taken from this image once and reused, so all drawing through it lands
        // in backBuffer.
        backBuffer = Image.createImage(176, 220);
        graphics = backBuffer.getGraphics();
        keyCode = 0;
        drawMode = 0;
        currentColor = 0;
        // colorMode is 3, equal to the length of the four slot arrays created next.
        colorMode = 3;
        timestamps = new long[3];
        xPositions = new int[3];
        yPositions = new int[3];
        slotRepeat = new int[3];
        paused2 = true;
        gameOver = 0;
        elapsedTime = 0;
        digitImage = null;
        imgFrameB = null;
        bgImage = null;
        eyeImage = null;
        buttonImage = null;
        langcode = null;
        // 666-byte buffer whose offset, length and index counters all start at zero.
        hotspotData = new byte[666];
        dataPos = 0;
        dataLen = 0;
        dataCount = 0;
        // Twenty ints for dataIndex; numberBuffer below holds 100 bytes, the same size as
        // formatBuffer.
        dataIndex = new int[20];
        paused = false;
        pauseTimer = 0;
        lastFrameTime = 0L;
        frameDelay = 0L;
        Runtime.getRuntime();
        formatArgs = new int[4];
        numberBuffer = new byte[100];
        int[] spareValues = {345, 7390, 10534};
        musicPlayer = null;
        // Both start times begin at -1000, and the sound flag starts false.
        musicStart = -1000L;
        elapsedMs = -1000L;
        ready = false;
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
        // mode starts at -3 with inputLocked false and dirtyCount zero.
        mode = -3;
        inputLocked = false;
        dirtyCount = 0;
        state = -999;
        backScreenId = -999;
        lastTick = -999;
        menuMode = 0;
        menuTimer = 0;
        selectedIndex = 0;
        hitCount = 0;
        playerX = 0;
        playerY = 0;
        playerSpeed = 0;
        playerLane = 0;
        playerFrame = 0;
        playerState = 0;
        // All four path arrays get 46 entries so they stay parallel.
        posX = new int[46];
        posY = new int[46];
        trackYs = new int[46];
        heightTable = new int[46];
        horizonY = 73;
        viewOffset = 0;
        viewSpeed = 0;
        distance = 0;
        // carMass starts at 400, the same as engineForces[0], the first of the five speed entries.
        carMass = 400;
        difficulty = 70;
        delay = 0;
        gear = 0;
        rpm = 0;
        cooldown = 20;
        turnAmount = 0;
        turnTimer = 0;
        bumpTimer = 0;
        bonus = 2;
        shakeTimer = 0;
        steerDirection = 2;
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
        difficultyLevel = 0;
        rank = 0;
        bestRecord = 500000;
        record = 0;
        recordRank = 0;
        recordTimer = 0;
        // unlockedFlags has 12 entries, the same count as aiTable and as each row of
        // cellLayout.
        unlockedFlags = new int[12];
        cellValues = new int[6];
        cellGrid = new int[36];
        bgmOn = 1;
        choiceB = 1;
        choiceC = 1;
        serviceTimer = 0;
        serviceStep = 0;
        serviceCount = 0;
        bestTime2 = 100000;
        bestTimeRecord = 100000;
        lapTime = 0;
        // aiLevel starts at 4 and resultDelay further down at 10.
        aiLevel = 4;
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
        formatBuffer = new byte[100];
        itemFlags = new int[16];
        textX = 0;
        textY = 0;
        textWidth = 0;
        textLines = 0;
        textScroll = 0;
        textPage = 0;
        lastKey = -1;
        // fadeLevel is 2 and lastKey starts at -1; four inputHistory slots start with a count
        // of zero.
        fadeLevel = 2;
        keyHold = 0;
        inputHistory = new int[4];
        pressedCount = 0;
        delayTable = new int[110];
        // Holds only 0 and 1, with two runs of ten ones inside zeros.
        dxTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Values run from -1 to 2, rising 1 then 2 then back to 1 in runs of five, with runs of -1
        // between.
        dyTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, -1, -1,
                -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Values run from -1 to 3; its length differs from dyTable and dxTable, so each must be
        // indexed within its own bounds.
        dzTable = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 2, 3, 3, 3, 2,
                -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 2,
                3, 3, 3, 2, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each course array holds values from -4 to 4, and the six arrays have different lengths,
        // so code stepping through a course has to stay within that course's own length.
        dxStep = new int[]{0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 0, 0, 0, -1, -2, -3, 0, 0, -2, -1, 0, 0, -1, -1, 0, 4, 4, 0, 0,
                0, 0, 0, 1, 2, 3, 0, 0, -3, 0, 0, 0, -1, -4, 0, 0, 0, 0, 1, 2, 1, 0, 0, 0, 1, 1, 2, 0, 0, 0, 0, -3, 0,
                4, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        dyStep = new int[]{0, 0, 0, 0, 0, -1, -1, -1, -2, -3, 0, -4, -4, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 2,
                1, 0, 0, 1, 3, 1, 1, 1, 0, 0, 0, 0, 0, 0, -1, -2, 0, 0, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, -1, 2, 3, 2, 1, 1,
                1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        dxAlt = new int[]{0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2, 0, 0, -3, -4,
                0, 0, 0, 2, 3, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 2, -1, 0, 0, 2, 1, 0, 2, 3, 0,
                0, 0, 0, 0, -3, 3, 0, 0, 0, 1, 0, 0, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        anchorX = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1, 1, 2, 3, 2, -4, -3, 0, 0, 4, 4, 2, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,
                -1, 0, 0, 0, 0, 0, 0, 0, -2, -4, -4, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 2, 1, 1, 0, 0, 0, -1, 0, 0, 0, -1,
                -2, -3, -3, 0, 0, 3, 4, 4, 0, 0, 0, 0, 0, 0, -4, 4, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        anchorY = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 3, 2, 0, 0, 1, 2, 3, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, -3, 2, 1,
                1, 0, 0, 0, 0, 0, 0, -2, 2, 0, 4, 4, 0, 0, 0, -4, 3, 0, 0, 0, 0, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        dwAlt = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, -4, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, -3, 0, 0, 1, 1, 1, 1,
                1, 1, 0, -1, 0, 0, 0, 0, 0, 0, 3, 0, -2, 0, 0, 0, 0, 0, 0, 4, 4, 0, -3, 0, 0, 0, 2, 0, 0, 0, 0, 0, -1,
                0, 1, 1, 1, 1, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -4, -4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Twelve RGB triples with each part from 0 to 255: rows 0 to 3 alternate two reddish
        // shades and rows 4 to 11 alternate two blue-grey shades.
        animFrames = new int[][]{{122, 81, 81}, {153, 102, 102}, {122, 81, 81}, {153, 102, 102}, {85, 89, 115}, {61, 65, 90},
                {85, 89, 115}, {61, 65, 90}, {85, 89, 115}, {61, 65, 90}, {85, 89, 115}, {61, 65, 90}};
        // Twelve RGB triples in which every odd row is white (255, 255, 255) and every even row is
        // either grey or red.
        animTimes = new int[][]{{102, 102, 102}, {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {102, 102, 102},
                {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {204, 51, 51},
                {255, 255, 255}};
        // Eight rows of seven values; each row starts at 0 and rises, and each column grows from
        // row to row, for example column 1 goes 195, 206, 218 and on to 291.
        animEvents = new int[][]{{0, 195, 264, 379, 494, 586, 724}, {0, 206, 275, 402, 505, 609, 747},
                {0, 218, 287, 425, 517, 632, 770}, {0, 229, 310, 448, 540, 655, 793}, {0, 241, 333, 471, 563, 678, 816},
                {0, 261, 353, 491, 613, 698, 836}, {0, 281, 373, 511, 643, 718, 856}, {0, 291, 403, 541, 683, 768, 876}};
        // Five entries, paired by index with gearTable: speed rises from 400 to 500 while grip
        // falls from 14 to 6.
        engineForces = new int[]{400, 420, 440, 470, 500};
        gearTable = new int[]{14, 12, 10, 8, 6};
        // Three rows of four rising values; cellLayout below also has three rows, each of
        // twelve values from 0 to 3.
        laneTable = new int[][]{{580, 590, 610, 630}, {660, 680, 700, 730}, {750, 760, 770, 790}};
        cellLayout = new int[][]{{0, 2, 3, 1, 0, 3, 2, 0, 1, 3, 2, 1}, {2, 0, 1, 3, 3, 0, 1, 2, 3, 0, 1, 2},
                {3, 3, 0, 2, 1, 2, 1, 2, 0, 3, 0, 1}};
        // Five falling entries; at each index delayTable2 is higher than holdTable, for example
        // 4000 against 3500 at index 0.
        holdTable = new int[]{3500, 3000, 2700, 2300, 2000};
        delayTable2 = new int[]{4000, 3600, 3300, 3100, 2900};
        // nodeDistances and edgeWeights each have eight falling entries, the same count as nodeParents
        // and altOffsetTable.
        nodeDistances = new int[]{10, 8, 6, 5, 4, 3, 2, 1};
        edgeWeights = new int[]{900, 750, 550, 350, 200, 150, 125, 100};
        // Index 0 is 0 in both money tables; for indices 1 to 6 altOffsetTable is 90 percent of
        // nodeParents, for example 4200 gives 3780, while index 7 is half, 15400 giving 7700.
        nodeParents = new int[]{0, 900, 4200, 7000, 9100, 11200, 13300, 15400};
        altOffsetTable = new int[]{0, 810, 3780, 6300, 8190, 10080, 11970, 7700};
        // Zero at index 0, then 1400 rising by 700 per step to 3500.
        gridValues = new int[]{0, 1400, 2100, 2800, 3500};
        // Twelve entries with values from 4 to 8.
        aiTable = new int[]{4, 5, 5, 6, 7, 6, 5, 6, 7, 7, 8, 8};
        defaultKeyCodes = new int[]{60, 61, 76, 71, 65, 80};
        // Full-screen mode is set inside the constructor, before the first screen is chosen.
        setFullScreenMode(true);
        this.midlet = midlet;
        // The Display comes from the Midlet passed in, which is stored first.
        display = Display.getDisplay(midlet);
        // Any exception while loading is dropped, leaving bgImage2 null, so code that draws it
        // has to allow for null.
        try {
            bgImage2 = Image.createImage("/imgCom2us.png");
        } catch (Exception e) {}
        // System.getProperty returns null when the device defines no such property, so langcode
        // may be null when detectLanguage runs, which then falls back to the first language.
        langcode = System.getProperty("microedition.locale");
        detectLanguage();
        // With pIndex set to 0 above, this gives -2 unless detectLanguage changed pIndex.
        setScreen(pIndex == 1 ? -1 : -2);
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

	/*
	 * Builds sprite descriptors for the game's screens and handles the canvas being hidden and shown
	 * again. The loaders all walk one byte array, hotspotData, through a shared cursor, dataPos. Each
	 * sprite takes an X/Y byte pair from it, and each `dataPos += 2` skips a pair, so the loaders must
	 * run in the order that matches the array's layout. hideNotify stops sound and marks the canvas
	 * paused; in mode 99 it may also remember the current state and switch to state 6. showNotify
	 * repaints, then handles that paused flag once and clears it.
	 */
	/**
	 * Each sprite field is filled by one loader below, and field names often differ from the asset
	 * they hold: barSprite receives /imgMirror and bossSprite receives /imgPitMachine1, so find a
	 * field by the path assigned to it.
	 */
    /**
     * Runs when the canvas becomes visible: it resets the frame counters and forces a synchronous
     * paint first, then finishes the pause handling left by hideNotify.
     */
    public final void showNotify()
    {
        frameCounter2 = 0;
        frameTick = 0;
        repaint();
        // serviceRepaints blocks until the queued paint is done, so the screen is redrawn before
        // any state below changes. On the first showing the canvas is not yet current, and
        // MicroEmulator's Display fails on serviceRepaints then, so it is skipped that once.
        if (isShown())
            serviceRepaints();
        // The non-short-circuit | still evaluates both comparisons; cue 10 plays on every showing
        // in modes 501 and 2, whether or not the canvas was paused.
        if(mode == 501 | mode == 2)
            playCue(10);
        if(paused)
        {
            // Interrupted during a race: switch to the pause state
            if(mode == 99 && !ready && state != 6 && state != 8 && state != 4 && state != 5)
            {
                // ready is already true when hideNotify made this same switch, so this runs only
                // when it did not, and an earlier backScreenId is not overwritten.
                ready = true;
                backScreenId = state;
                selectedIndex = 0;
                setState(6);
            }
            frameCounter2 = 0;
            frameTick = 0;
            repaint();
            serviceRepaints();
            // phase is forced to 18 on every resume from pause, so the phase-18 branch below runs
            // each time.
            phase = 18;
            if(phase == 23)
            {
                if(eventDelay1 == 0)
                    setPendingEvent(menuIndex);
                cameraZoom = 0;
            }
            if(phase == 18)
            {
                // Mode 99 sets the camera values to 1 and eventDelay2 to 7, then queues menuIndex
                // through setPendingEvent; every other mode only zeroes cameraZoom.
                if(mode == 99)
                {
                    cameraX = 1;
                    cameraY = 1;
                    eventDelay2 = 7;
                    setPendingEvent(menuIndex);
                } else
                {
                    cameraZoom = 0;
                }
            }
            // Cleared last, so a second showNotify without an intervening hideNotify skips this
            // whole block.
            paused = false;
        }
    }

    /**
     * Runs when the canvas is hidden. It silences sound and flags the pause, then in mode 99
     * records the current state and moves to state 6 unless the state is already 4, 5, 6 or 8.
     */
    public final void hideNotify()
    {
        stopSound();
        // ready is reset first, so after this method it is true only if the switch below was made.
        ready = false;
        paused = true;
        if(mode == 99 && state != 6 && state != 8 && state != 4 && state != 5)
        {
            ready = true;
            backScreenId = state;
            selectedIndex = 0;
            setState(6);
        }
    }

    /**
     * Appends ".png" to the given path; any exception, such as a missing resource, returns null,
     * so backgroundImage may be null after loading.
     */
    private static Image loadImage(String name)
    {
        Image image = null;
        try
        {
            return Image.createImage((new StringBuffer()).append(name).append(".png").toString());
        }
        catch(Exception exception) { return image; }
    }

    /**
     * Builds a descriptor holding the path and hotspot and, if asked, a "_d.png" dimmed image.
     * Every call in these loaders passes false for both flags. Before building, it counts the call
     * in elapsedTime, requests a repaint and yields, so the paint thread can run between loads.
     */
    private GameData createSprite(String name, byte hotspotX, byte hotspotY, boolean preload, boolean loadDimmed)
    {
        elapsedTime = elapsedTime + 1;
        repaint();
        try
        {
            // yield gives a waiting paint thread a chance to process the repaint queued above
            // during a long run of loads.
            Thread.yield();
        }
        catch(Exception exception) { }
        try
        {
            GameData sprite = new GameData();
            if(loadDimmed)
            {
                try
                {
                    // A missing or broken dimmed file is swallowed, so that sprite is still
                    // returned with spriteAlt left at its default.
                    sprite.spriteAlt = Image.createImage((new StringBuffer()).append(name).append("_d.png").toString());
                }
                catch(Exception exception1) { }
            }
            sprite.text = name;
            sprite.mode = hotspotX;
            sprite.state = hotspotY;
            return sprite;
        }
        catch(Exception exception2)
        {
            // Any other failure leaves a null in the caller's slot. Index errors from hotspotData
            // happen while the caller evaluates its arguments, before this method runs, so they
            // are not caught here.
            return null;
        }
    }

    /**
     * Reads 21 pairs (42 bytes); sprite i uses bytes dataPos+2i (X) and dataPos+2i+1 (Y), because
     * Java evaluates the two dataPos++ arguments left to right. platformSprites must already have
     * at least 21 slots.
     */
    private void loadRivalCenterImages()
    {
        for(int i = 0; i < 21; i++)
            platformSprites[i] = createSprite((new StringBuffer()).append("/imgRivalCenter_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Builds 15 sprites, so it consumes 30 bytes: two boxes, six gauge cells, four single marks
     * and three mirror cars.
     */
    private void loadGaugeImages()
    {
        barFull = createSprite("/imgBox1", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        barEmpty = createSprite("/imgBox2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int i = 0; i < 6; i++)
            gaugeCellImages[i] = createSprite((new StringBuffer()).append("/imgGaugeCell_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        gaugePanelImage = createSprite("/imgGaugePanel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        arrowSprite = createSprite("/imgMarkMin", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // The result is discarded, but the call still consumes a pair and bumps elapsedTime;
        // removing it would shift every later hotspot.
        createSprite("/imgMarkSec", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        barSprite = createSprite("/imgMirror", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int i = 0; i < 3; i++)
            barFillSprites[i] = createSprite((new StringBuffer()).append("/imgMirrorCar_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Consumes 26 pairs (52 bytes): 6 skipped pairs, 10 large digits, 4 more skipped pairs, then 6
     * pit and RPM sprites.
     */
    private void loadPitAndRpmImages()
    {
        for(int i = 0; i < 6; i++)
        {
            // Skipping six pairs moves the cursor 12 bytes without creating sprites, keeping the
            // digit pairs aligned.
            dataPos += 2;
        }

        for(int i = 0; i < 10; i++)
            digitSprites[i] = createSprite((new StringBuffer()).append("/imgNumLarge_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        dataPos += 2;
        dataPos += 2;
        dataPos += 2;
        dataPos += 2;
        bossSprite = createSprite("/imgPitMachine1", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        cloudSprite = createSprite("/imgPitMachine2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // The /imgRPM result is not stored, yet its pair must still be read so the RPM cell and
        // panel get their own hotspots.
        createSprite("/imgRPM", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        iconA = createSprite("/imgRPMCell1", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        heartSprite = createSprite("/imgRPMCell2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        bombSprite = createSprite("/imgRPMPanel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
    }

    /**
     * Reads 20 pairs: crateSprites takes the first 20 bytes and barrelSprites the next 20, so both
     * arrays need at least 10 slots.
     */
    private void loadRankNumberImages()
    {
        for(int i = 0; i < 10; i++)
            crateSprites[i] = createSprite((new StringBuffer()).append("/imgNumberRank_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int j = 0; j < 10; j++)
            barrelSprites[j] = createSprite((new StringBuffer()).append("/imgNumSmall_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Reads 18 pairs (36 bytes), including one skipped pair after the "imgOn" image; most paths
     * here carry the statusText prefix, but the star images do not.
     */
    private void loadTextImages()
    {
        checkboxOff = createSprite((new StringBuffer()).append("/").append(statusText).append("imgOff").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        bellSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgOn").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // This skipped pair sits between imgOn and imgSound; dropping it would give imgSound the
        // next asset's hotspot.
        dataPos += 2;
        mirrorSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgSound").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int i = 0; i < 3; i++)
            orbSprites[i] = createSprite((new StringBuffer()).append("/imgStar_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        cursor = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtBestLap").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        labelSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtBestLaptime").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        bookSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtBestRecord").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int j = 0; j < 2; j++)
            gates[j] = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtCircuitNum_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int k = 0; k < 6; k++)
            blockSprites[k] = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtCircuitN_").append(k).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Reads 18 pairs: six circuit-name text images into missiles, then twelve single text images,
     * all prefixed with statusText.
     */
    private void loadLapTextImages()
    {
        for(int i = 0; i < 6; i++)
            missiles[i] = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtCircuit_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        hatSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtLap").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        rowImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtLaptime").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        capeSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtLastLap").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        iconSprite2 = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtnd").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dialogSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtNewRecord").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        bowSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtPoint").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        axeSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtPrize").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        highlightFrame = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtR").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        iconSprite3 = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtrd").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        iconSprite1 = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtst").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        amuletSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtth").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        coinIcon = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtTotalLaptime").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
    }

    /**
     * Reads 17 pairs: the vibration text, 3 circuit images, 8 engine images, the fueling image,
     * one skipped pair and 3 menu images.
     */
    private void loadVibAndMenuImages()
    {
        gemIcon = createSprite((new StringBuffer()).append("/").append(statusText).append("imgVib").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int i = 0; i < 3; i++)
            circuitTImages[i] = createSprite((new StringBuffer()).append("/imgCircuitT_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int i = 0; i < 8; i++)
            engineImages[i] = createSprite((new StringBuffer()).append("/imgEngine_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        blinkText = createSprite("/imgFueling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // This pair belongs to a slot between /imgFueling and the menu images that is not built
        // here.
        dataPos += 2;
        exitIcon = createSprite((new StringBuffer()).append("/").append(statusText).append("imgMenuChampionshipD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        menuTimeTrialDImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgMenuTimeTrialD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        menuTuningDImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgMenuTuningD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
    }

    /**
     * Reads 18 pairs: 5 pit engineers, a skip, 3 training texts (one discarded), 2 left and 2
     * right arrows, three skips and 2 background sprites.
     */
    private void loadTrainingImages()
    {
        for(int i = 0; i < 5; i++)
            drones[i] = createSprite((new StringBuffer()).append("/imgPitEngineer_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        dataPos += 2;
        avatarSmall = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTraining").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        pitIcon = createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtTraining").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        createSprite((new StringBuffer()).append("/").append(statusText).append("imgTxtTrainingD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int j = 0; j < 2; j++)
            arrowLeft[j] = createSprite((new StringBuffer()).append("/imgArrowLeft_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int k = 0; k < 2; k++)
            arrowRight[k] = createSprite((new StringBuffer()).append("/imgArrowRight_").append(k).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        // The full background is a plain Image loaded with loadImage, which takes no hotspot pair,
        // so the cursor does not move here.
        backgroundImage = loadImage("/imgBG");
        dataPos += 2;
        dataPos += 2;
        dataPos += 2;
        backSprite = createSprite("/imgBGLogo", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        bgSelectedImage = createSprite("/imgBGSelected", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
    }

    /**
     * Reads 21 pairs: three skipped pairs at the start, 6 circuit images, 11 single images, and a
     * trailing skip that keeps the next loader aligned.
     */
    private void loadCircuitAndHandlingImages()
    {
        for(int i = 0; i < 2; i++)
        {
            dataPos += 2;
        }

        dataPos += 2;
        for(int j = 0; j < 6; j++)
            cardSprites[j] = createSprite((new StringBuffer()).append("/imgCircuit_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        commaGImage = createSprite("/imgCommaG", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        commaRImage = createSprite("/imgCommaR", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        auraSprite = createSprite("/imgDollarG", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        beamSprite = createSprite("/imgDollarR", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        centerIcon = createSprite("/imgEngineShadow", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        fastImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgFast").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        gradeImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgGrade").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        handlingPanelImage = createSprite("/imgHandlingPanel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        handlingSelectedImage = createSprite("/imgHandlingSelected", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        kmImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgKm").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        maxImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgMax").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
    }

    /**
     * Reads 20 pairs; bombs holds the ten "G" menu digits and chainSprites the ten "R" ones, so
     * each array needs 10 slots.
     */
    private void loadMenuNumberImages()
    {
        for(int i = 0; i < 10; i++)
            bombs[i] = createSprite((new StringBuffer()).append("/imgMenuNumG_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int j = 0; j < 10; j++)
            chainSprites[j] = createSprite((new StringBuffer()).append("/imgMenuNumR_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Reads 17 pairs: 2 press icons, 4 purchase pop-ups, two skips, 3 engineer and handling
     * pop-ups, a skip, then 4 pop-ups and a final skip.
     */
    private void loadPopupImages()
    {
        for(int i = 0; i < 2; i++)
            blinkIcons[i] = createSprite((new StringBuffer()).append("/imgPitPress_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        candleSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopAlready").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        bannerSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopAlready2").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        brazierSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopBuyengine").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popConfirmedEngineImage = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopConfirmedengine").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
        dataPos += 2;
        ovenSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopEngineerChange").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        kettleSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopEngineerConfirm").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        cupSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopHandleConfirm").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
        plateIcon = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopHandlingChange").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        bowlSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopMenuQuit").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        menuItem2 = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopMenuRestart").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        forkSprite = createSprite((new StringBuffer()).append("/").append(statusText).append("imgPopMenuResume").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
    }

    /**
     * Reads 18 pairs: 11 skipped at the start, then the title sprites, two skips, the logo and a
     * last skip; adding a sprite here means editing hotspotData in step.
     */
    private void loadTitleImages()
    {
        for(int i = 0; i < 11; i++)
        {
            // Eleven skipped pairs advance the cursor 22 bytes before /imgTitle reads its hotspot.
            dataPos += 2;
        }

        backgroundSprite = createSprite("/imgTitle", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        secondaryButton = createSprite("/imgTitleComp5", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        flowerSprite = createSprite("/imgTitleComp6", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
        dataPos += 2;
        companyLogoImage = createSprite("/imgCom2usLogoB", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // The final skip leaves dataPos past this loader's block, so anything read after it starts
        // at the correct pair.
        dataPos += 2;
    }

	/*
	 * Drives a canvas-based game from one background loop. Each pass, run checks the pause flag and
	 * then branches on mode: -1 loads every image and the hotspot table once, -2 only repaints, and
	 * every other value services three millisecond timer slots and a queued-key ring. When a timer
	 * slot fires, the current mode picks one screen to draw, such as the race view, a sliding menu,
	 * the logo, or a screen drawn by a helper method, and the frame is then presented. Pending keys
	 * are then fed to handleKey one at a time. State is shared through fields rather than parameters:
	 * keyCode carries the fired slot or the dequeued key, and selectedIndex, actionState and
	 * cheatCounter steer both drawing and input. The loop ends only when playing becomes false, after
	 * which the midlet is told to destroy itself.
	 */
	/**
	 * run() is the Runnable entry point and holds the whole game loop; the fields below act as shared
	 * state between that loop and helper methods, and the static ones are shared by every instance.
	 */
   public final void run() {
      this.tick2 = System.currentTimeMillis();
      this.delayUntil = System.currentTimeMillis();
      this.running = true;

      do {
         this.tick2 = System.currentTimeMillis();
         this.delayUntil = this.tick2;
         if (!this.paused) {
            switch(this.mode) {
            case -2:
               // Mode -2 only asks the canvas to repaint and sleeps 10 ms; it touches no timers
               // and no key queue.
               this.repaint();

               try {
                  Thread.sleep(10L);
               } catch (Exception e) {
               }
               break;
            case -1:
               // Disarms all three timer slots, so no frame is drawn from stale timers during
               // loading.
               for(int slot = 0; slot < 3; ++slot) {
                  yPositions[slot] = -1;
               }

               try {
                  // One failing image skips the rest of this block, and the exception is
                  // discarded.
                  digitImage = Image.createImage("/weavernumber.png");
                  imgFrameB = Image.createImage("/weaversmilemask.png");
                  bgImage = Image.createImage("/weaverwatermask.png");
                  eyeImage = Image.createImage("/weavereye.png");
               } catch (Exception e) {
               }

               try {
                  InputStream stream;
                  new DataInputStream(stream = canvasClass.getResourceAsStream("/hotspot.dat")).readFully(hotspotData);
                  stream.close();
                  elapsedTime = 0;
                  // Counts two-byte entries: a 300-byte table gives 300 >> 1 = 150.
                  gameOver = hotspotData.length >> 1;
                  System.gc();
               } catch (Exception e) {
               }

               // every sprite takes its next two hotspot bytes; "dataPos += 2" skips an entry
               carMainSprite = createSprite("/imgCarMain", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               blinkerSprite = createSprite("/imgWheelRolling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);

               // Five wheel frames, imgWheel_0 to imgWheel_4, go into enemies[0] to enemies[4],
               // each consuming its own hotspot pair.
               for(int wheel = 0; wheel < 5; ++wheel) {
                  enemies[wheel] = createSprite("/imgWheel_" + wheel, hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               }

               bulletSprite = createSprite("/imgBGCity1", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground2 = createSprite("/imgBGCity2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground3 = createSprite("/imgBGCity3", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground4 = createSprite("/imgBGCity4", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               boxSprite = createSprite("/imgBGCity5", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground6 = createSprite("/imgBGCity6", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               ladderSprite = createSprite("/imgBGStand", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               skySprite = createSprite("/imgSky", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               // Helper loaders run between the direct createSprite calls, and dataPos continues
               // from wherever they leave it, so their place in this sequence fixes which pair
               // each later sprite receives.
               loadRivalCenterImages();
               loadGaugeImages();
               loadPitAndRpmImages();
               // The green signal light's result is not stored, but the call still consumes its
               // hotspot pair; removing it would shift the pair of every later sprite.
               createSprite("/imgSignalLightG", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               signSprite = createSprite("/imgSignalLightR", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               chestSprite = createSprite("/imgSignalPad", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               bubble = createSprite("/imgSpot", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               // Language-dependent assets are built as "/" + statusText + base name, so every
               // language variant of an asset uses the same hotspot pair.
               damageText = createSprite("/" + statusText + "imgTxtDamageS", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               fuelText = createSprite("/" + statusText + "imgTxtFuelS", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               kmText = createSprite("/" + statusText + "imgTxtKm", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               hintImage = createSprite("/" + statusText + "imgTxtPitIn", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               fireSprite = createSprite("/imgTxtSlash", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               // Only the two direction arrows pass true as the final createSprite flag.
               directionArrow1 = createSprite("/imgDirectionArrow1", hotspotData[dataPos++], hotspotData[dataPos++], false, true);
               directionArrow2 = createSprite("/imgDirectionArrow2", hotspotData[dataPos++], hotspotData[dataPos++], false, true);
               firstPageHint = createSprite("/" + statusText + "imgHelp", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               finalLapInfo = createSprite("/" + statusText + "imgInfoFinalLap", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               finishInfo = createSprite("/" + statusText + "imgInfoFinish", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               blankSprite = createSprite("/" + statusText + "imgInfoRetire", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               fenceSprite = createSprite("/" + statusText + "imgInfoStart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               loadTextImages();
               loadLapTextImages();
               loadVibAndMenuImages();
               loadTrainingImages();
               loadCircuitAndHandlingImages();
               loadMenuNumberImages();
               menuChampionship = createSprite("/" + statusText + "imgMenuChampionship", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               menuContinue = createSprite("/" + statusText + "imgMenuContinue", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuContinueDisabled = createSprite("/" + statusText + "imgMenuContinueD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cloudIcon = createSprite("/" + statusText + "imgMenuCourseSelect", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               createSprite("/imgMenuGift", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuHelp = createSprite("/" + statusText + "imgMenuHelp", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               // The exit entry takes no hotspot bytes, so the cursor moves straight from
               // menuHelp's pair to menuInfo's.
               buttonImage = loadImage("/" + statusText + "imgMenuExit");
               menuInfo = createSprite("/" + statusText + "imgMenuInfo", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoEngine = createSprite("/" + statusText + "imgMenuInfoEngine", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               agilityLabel = createSprite("/" + statusText + "imgMenuInfoEngineer", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cometSprite = createSprite("/" + statusText + "imgMenuInfoHandling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoPanel = createSprite("/imgMenuInfoPanel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoSelected = createSprite("/imgMenuInfoSelected", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               levelIcon = createSprite("/" + statusText + "imgMenuLaps", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               menuMajor = createSprite("/" + statusText + "imgMenuMajor", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               engineSprite = createSprite("/" + statusText + "imgMenuMajorD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               gearSprite = createSprite("/" + statusText + "imgMenuMinor", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               boltSprite = createSprite("/" + statusText + "imgMenuMinorD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               chainSprite = createSprite("/" + statusText + "imgMenuMyCar", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               anchorSprite = createSprite("/" + statusText + "imgMenuNewGame", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               loadPopupImages();
               hookSprite = createSprite("/" + statusText + "imgMenuOption", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               dataPos += 2;
               createSprite("/imgMenuRecommand", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               createSprite("/imgMenuRecommand2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuRecord = createSprite("/" + statusText + "imgMenuRecord", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               menuRookie = createSprite("/" + statusText + "imgMenuRookie", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               axleSprite = createSprite("/" + statusText + "imgMenuRookieD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               beltSprite = createSprite("/" + statusText + "imgMenuStart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuTimeTrial = createSprite("/" + statusText + "imgMenuTimeTrial", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuTitle = createSprite("/" + statusText + "imgMenuTuning", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               createSprite("/" + statusText + "imgBack", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               createSprite("/" + statusText + "imgOk", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               dataPos += 2;
               opBudget = createSprite("/" + statusText + "imgOpBudget", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               coinsLabel = createSprite("/" + statusText + "imgOpComplete", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               killsLabel = createSprite("/" + statusText + "imgOpPoint", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               levelLabel = createSprite("/" + statusText + "imgOpRetire", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               balanceLabel = createSprite("/" + statusText + "imgOpTotalTime", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               fountainSprite = createSprite("/" + statusText + "imgSlow", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               musicLabel = createSprite("/" + statusText + "imgSpeed", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               pillarSprite = createSprite("/" + statusText + "imgTuningEngine", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               archSprite = createSprite("/" + statusText + "imgTuningHandling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               gateSprite = createSprite("/" + statusText + "imgTuningNormal", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               pageLabel = createSprite("/" + statusText + "imgTuningPrice", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               subHeading = createSprite("/" + statusText + "imgTuningSensitive", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               beaconSprite = createSprite("/" + statusText + "imgTuningVel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               loadTitleImages();
               knifeSprite = createSprite("/" + statusText + "imgPopNext", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               bottleSprite = createSprite("/" + statusText + "imgPopNo", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               jarSprite = createSprite("/" + statusText + "imgPopOutOfMoney", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popQuit = createSprite("/" + statusText + "imgPopQuit", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               basketSprite = createSprite("/" + statusText + "imgPopRestart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               hatchSprite = createSprite("/" + statusText + "imgPopStart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popWarning = createSprite("/" + statusText + "imgPopWarning", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               netSprite = createSprite("/" + statusText + "imgPopYes", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               optionLabel = createSprite("/" + statusText + "imgTuningEngineer", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               dataPos += 2;
               dataPos += 2;
               dataPos += 2;
               formulaB = createSprite("/" + statusText + "imgFormulaB", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cursorIcon = createSprite("/imgFormulaS", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               loadRankNumberImages();
               // Every hotspot read must happen above this line, because the table is released
               // here.
               hotspotData = null;
               // Wraps hintTexts[0] with the large font at width 156 and then derives paging. For
               // example, baseY 170 and a 16-pixel font give 170 / 16 - 1 = 9 lines per page, and
               // 20 wrapped lines give (20 - 1) / 9 = 2 as the last page index.
               labels = wrapText(largeFont, hintTexts[0], 156);
               fps = baseY / largeFont.getHeight() - 1;
               pageCount = (cameraOffset = labels.length) - 1;
               pageCount /= fps;
               setViewBounds(0);
               // The temporary loading images are dropped only now, after every helper loader
               // above has run.
               digitImage = null;
               imgFrameB = null;
               bgImage = null;
               eyeImage = null;
               radioTargetsStatus(140, 1);
               fillBackground(16777215);
               loadProgress();
               menuReady = false;
               setScreen(0);
               // Screens under 150 pixels tall get cooldown 10; taller ones get 20.
               if (getHeight() < 150) {
                  cooldown = 10;
               } else {
                  cooldown = 20;
               }

               this.paused2 = false;
               break;
            default:
               // Each armed slot is checked on its own, so up to three frames can be drawn in one
               // pass when several slots are due.
               for(int slot = 0; slot < 3; ++slot) {
                  if (this.yPositions[slot] >= 0) {
                     long now = System.currentTimeMillis();
                     // the slot's interval has elapsed: fire it once, or re-arm it when it repeats
                     if (this.xPositions[slot] <= now - this.timestamps[slot]) {
                        // Example: a slot started at 1000 ms with interval 140 fires once now
                        // reaches 1140. A repeating slot restarts its count from the actual firing
                        // time rather than from 1140, so a late firing delays the later ones.
                        if (this.slotRepeat[slot] == 0) {
                           this.yPositions[slot] = -1;
                        } else {
                           this.timestamps[slot] = System.currentTimeMillis();
                        }

                        // Records the slot that fired for the drawing code; the key loop below
                        // later overwrites this same field.
                        this.keyCode = slot;
                        // elapsedMs tracks the time since musicStart only after both were made
                        // positive elsewhere; a zero in either leaves it unchanged.
                        if (this.elapsedMs > 0L && this.musicStart > 0L) {
                           this.elapsedMs = System.currentTimeMillis() - this.musicStart;
                        }

                        // In all three race variants, the grey two-pixel strip at y 122 comes
                        // first, followed in order by renderTrack, the optional car and HUD,
                        // drawState, tickReload and updateTimers.
                        if (mode == 99) {
                           if (menuMode == 0) {
                              // Physics and scoring run before anything is drawn, so the frame
                              // shows the updated positions.
                              if (debugLevel == 1) {
                                 updatePhysics();
                                 updateScoring();
                              }

                              setColorRgb(200, 200, 200);
                              fillRectSize(0, 122, 176, 2);
                              drawHud2();
                              renderTrack();
                              // Race logic updates after the track is drawn and before the
                              // opponents are sorted and drawn over it.
                              if (debugLevel == 1) {
                                 updateRace();
                              }

                              sortAndDrawOpponents();
                              // State 3 suppresses the player car and HUD, while drawState still
                              // runs.
                              if (state != 3) {
                                 renderPlayerCar();
                                 drawHud();
                              }

                              drawState();
                              if (emitTimer == 1) {
                                 tickReload();
                              }

                              updateTimers();
                           } else if (menuMode == 1) {
                              if (debugLevel == 1) {
                                 updatePhysics();
                                 updateScoring();
                              }

                              setColorRgb(200, 200, 200);
                              fillRectSize(0, 122, 176, 2);
                              drawHud2();
                              renderTrack();
                              if (state != 3) {
                                 renderPlayerCar();
                                 drawHud();
                              }

                              drawState();
                              if (emitTimer == 1) {
                                 tickReload();
                              }

                              updateTimers();
                           } else if (menuMode == 2) {
                              if (debugLevel == 1) {
                                 updatePhysics();
                                 updateScoring();
                              }

                              setColorRgb(200, 200, 200);
                              fillRectSize(0, 122, 176, 2);
                              if (alphaLevel == 1) {
                                 drawSpritePlain(0, 110, skySprite);
                              }

                              if (state == 2) {
                                 // Integer division truncates toward zero: accelFactor 100 and
                                 // gravityTicks 400 give 40000 / 20000 = 2, so gravity drops by 2,
                                 // while products below 20000 move it by 0.
                                 gravity += -1 * (accelFactor * gravityTicks / 20000);
                              }

                              // Two stand copies scroll with gravity and wrap every 480 pixels. At
                              // gravity 0, 2160 % 480 = 240 puts the first at x 0, and 2400 % 480
                              // = 0 puts the second at 480. Java's % keeps the sign of the
                              // dividend, so below -2160 the remainder turns negative: gravity
                              // -2400 gives -240 % 480 = -240, so x is 480.
                              drawSpritePlain(240 - (2160 + gravity) % 480, 137, ladderSprite);
                              drawAltSpriteRightAligned(240 - (2400 + gravity) % 480 + 240, 137, ladderSprite, 1);
                              renderTrack();
                              if (state != 3) {
                                 renderPlayerCar();
                                 drawHud();
                              }

                              drawState();
                              if (emitTimer == 1) {
                                 tickReload();
                              }

                              updateTimers();
                           }
                        } else if (mode == 2) {
                           drawSplashScreen();
                        } else if (mode == 501) {
                           // Entries shift left by 20 pixels for each step that |actionState| is
                           // below 3: actionState 0 gives 60, and 3 or -3 gives 0.
                           int slide = (3 - abs(actionState)) * 20;
                           paintFooter();
                           drawSpritePlain(6, 5, backSprite);
                           // Highlight bar row: selectedIndex 0 gives y 38 + 37 = 75, just above
                           // the first entry at 77, and each row adds 14, matching the entry
                           // spacing.
                           drawSprite(20, 38 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(153, 77, beltSprite, 24);
                              drawSpriteTopRight(153, 91, menuRecord, 24);
                              drawSpriteTopRight(153, 105, hookSprite, 24);
                              drawSpriteTopRight(153, 119, menuHelp, 24);
                              // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so subtracting
                              // the width puts the image's right edge at 153 - slide.
                              graphics.drawImage(buttonImage, 153 - slide - buttonImage.getWidth(), 133, 20);
                           } else {
                              drawSpritePlain(23 - slide, 77, beltSprite);
                              drawSpritePlain(23 - slide, 91, menuRecord);
                              drawSpritePlain(23 - slide, 105, hookSprite);
                              drawSpritePlain(23 - slide, 119, menuHelp);
                              graphics.drawImage(buttonImage, 23 - slide, 133, 20);
                           }

                           tick();
                        } else if (mode == 103) {
                           int slide = (3 - abs(actionState)) * 20;
                           paintFooter();
                           drawSpritePlain(6, 5, backSprite);
                           // This menu's entries start at y 91, so the bar base for row 0 is 52 +
                           // 37 = 89.
                           drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(150, 91, anchorSprite, 24);
                              // Continue is shown disabled while itemFlags[15] is 0.
                              if (itemFlags[15] == 0) {
                                 drawSpriteTopRight(150, 105, menuContinueDisabled, 24);
                              } else {
                                 drawSpriteTopRight(150, 105, menuContinue, 24);
                              }
                           } else {
                              drawSpritePlain(23 - slide, 91, anchorSprite);
                              if (itemFlags[15] == 0) {
                                 drawSpritePlain(23 - slide, 105, menuContinueDisabled);
                              } else {
                                 drawSpritePlain(23 - slide, 105, menuContinue);
                              }
                           }

                           drawDialog();
                           tick();
                        } else if (mode == 104) {
                           int slide = (3 - abs(actionState)) * 20;
                           paintFooter();
                           drawSpritePlain(6, 5, backSprite);
                           drawSprite(20, 42 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(153, 81, pitIcon, 24);
                              // The value 100 swaps the three lower entries for their alternates;
                              // the first entry, pitIcon, always stays the same.
                              if (cheatCounter == 100) {
                                 drawSpriteTopRight(153, 95, exitIcon, 24);
                                 drawSpriteTopRight(153, 109, menuTimeTrialDImage, 24);
                                 drawSpriteTopRight(153, 123, menuTuningDImage, 24);
                              } else {
                                 drawSpriteTopRight(153, 95, menuChampionship, 24);
                                 drawSpriteTopRight(153, 109, menuTimeTrial, 24);
                                 drawSpriteTopRight(153, 123, menuTitle, 24);
                              }
                           } else {
                              drawSpritePlain(23 - slide, 81, pitIcon);
                              if (cheatCounter == 100) {
                                 drawSpritePlain(23 - slide, 95, exitIcon);
                                 drawSpritePlain(23 - slide, 109, menuTimeTrialDImage);
                                 drawSpritePlain(23 - slide, 123, menuTuningDImage);
                              } else {
                                 drawSpritePlain(23 - slide, 95, menuChampionship);
                                 drawSpritePlain(23 - slide, 109, menuTimeTrial);
                                 drawSpritePlain(23 - slide, 123, menuTitle);
                              }
                           }

                           drawDialog();
                           tick();
                        } else if (mode == 105) {
                           // This menu slides in 10-pixel steps, half the step of the other menus.
                           int slide = (3 - abs(actionState)) * 10;
                           // The highlight always follows cheatCounter here, replacing any other
                           // selectedIndex value.
                           selectedIndex = cheatCounter;
                           paintFooter();
                           drawSpritePlain(6, 5, backSprite);
                           drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(150, 91, axleSprite, 24);
                              drawSpriteTopRight(150, 105, boltSprite, 24);
                              drawSpriteTopRight(150, 119, engineSprite, 24);
                              // After the three base entries are drawn, the entry in the chosen
                              // row is drawn again at the same spot with its alternate sprite; a
                              // cheatCounter outside 0 to 2 adds no overlay.
                              if (cheatCounter == 0) {
                                 drawSpriteTopRight(150, 91, menuRookie, 24);
                              } else if (cheatCounter == 1) {
                                 drawSpriteTopRight(150, 105, gearSprite, 24);
                              } else if (cheatCounter == 2) {
                                 drawSpriteTopRight(150, 119, menuMajor, 24);
                              }
                           } else {
                              drawSpritePlain(23 - slide, 91, axleSprite);
                              drawSpritePlain(23 - slide, 105, boltSprite);
                              drawSpritePlain(23 - slide, 119, engineSprite);
                              if (cheatCounter == 0) {
                                 drawSpritePlain(23 - slide, 91, menuRookie);
                              } else if (cheatCounter == 1) {
                                 drawSpritePlain(23 - slide, 105, gearSprite);
                              } else if (cheatCounter == 2) {
                                 drawSpritePlain(23 - slide, 119, menuMajor);
                              }
                           }

                           drawDialog();
                           tick();
                        } else if (mode == 201) {
                           drawOptionList();
                        } else if (mode == 202) {
                           drawShopItems();
                        } else if (mode == 203) {
                           drawGridSelector();
                        } else if (mode == 204) {
                           drawIntroScreen();
                        } else if (mode == 205) {
                           drawConfirmDialog();
                        } else if (mode == 502) {
                           drawMapPage();
                        } else if (mode == 503) {
                           drawResultPage();
                        } else if (mode == 504) {
                           drawSelectPage();
                        } else if (mode == 106) {
                           drawPartyStats();
                        } else if (mode == 301) {
                           drawQuitDialog();
                        } else if (mode == 302) {
                           drawStatusSummary();
                        } else if (mode == 303) {
                           drawSixItemList();
                        } else if (mode == 311) {
                           drawSettingsOptions();
                        } else if (mode == 321) {
                           drawPagedList();
                        } else if (mode == 0) {
                           fillBackground(16777215);
                           preloadSprite(companyLogoImage);
                           // Centres the logo in a 137-pixel span that starts at x 88: a 77-pixel
                           // logo gives (137 - 77) / 2 = 30 and is drawn at 118; odd leftovers
                           // truncate.
                           offsetX = (137 - companyLogoImage.sprite.getWidth()) / 2;
                           drawSpritePlain(88 + offsetX, 117, companyLogoImage);
                           // selectedIndex works as a frame countdown here; only after it reaches
                           // 0 does actionState -3 move on through enterMenu(2).
                           if (selectedIndex > 0) {
                              selectedIndex--;
                           } else if (actionState == -3) {
                              enterMenu(2);
                           }

                           tick();
                        } else if (mode == 5) {
                           drawTitleScreen();
                        }

                        // Every fired slot, whatever the mode, formats cellStep into formatBuffer
                        // and then presents the frame.
                        formatArgs[0] = cellStep;
                        formatText(formatBuffer, "%d", formatArgs);
                        repaintScreen();

                        try {
                           // The 10 ms sleep after each presented frame lets other threads run
                           // between frames.
                           Thread.sleep(10L);
                        } catch (Exception e) {
                        }
                     }
                  }
               }

               // drain the queued key events
               while(this.dataCount != this.dataLen) {
                  // Key values are read from the ring and passed to handleKey through keyCode;
                  // the read position wraps at MAX_STATUS, as the write position does.
                  this.keyCode = this.dataIndex[this.dataCount++];
                  this.handleKey();
                  if (this.dataCount >= MAX_STATUS) {
                     this.dataCount = 0;
                  }
               }

               try {
                  // Yields once per pass, so a pass in which no slot fired still lets other
                  // threads run.
                  Thread.yield();
               } catch (Exception e) {
               }
               break;
            }
         } else {
            // While paused, sound is stopped on every pass and frameCount counts the passes; timer
            // start times stay unchanged, so slots that fall due while paused fire at once on
            // resume.
            this.stopSound();
            this.frameCount++;
         }
      } while (this.running);

      // Reached only after playing turns false; ends the application through the midlet.
      this.midlet.notifyDestroyed();
   }

	/*
	 * Canvas for a 176×220 MIDP game screen. Key presses and releases are turned into small internal
	 * codes and queued in a ten-slot ring buffer. paint() shows one of three things: a language list,
	 * an animated fill gauge with a percentage label, or the back buffer. Helpers draw through the
	 * shared graphics field, and those that change its colour put it back afterwards. Other helpers
	 * format numbers into zero-terminated byte strings, keep int arrays as one big-endian RecordStore
	 * record, and play MIDI resources through a single Player.
	 */
    /**
     * Stores mTarget as both coordinates of slot 0, a repeat count of 1 and the current time.
     * iTarget does not affect the result.
     */
    private void radioTargetsStatus(int mTarget, int iTarget) {
        yPositions[0] = mTarget;
        xPositions[0] = mTarget;
        slotRepeat[0] = 1;
        timestamps[0] = System.currentTimeMillis();
    }

    /**
     * Vibrates for a fixed 1000 ms through the Display.
     */
    private void vibrate(int duration) {
        display.vibrate(1000);
    }

    /**
     * Synchronized with the game's other synchronized methods. A paused or mode -2 screen always
     * starts from the back buffer and then draws bgImage2 on top, until the title drops it.
     */
    public final synchronized void paint(Graphics graphics) {
        if (mode == -2 || paused2 || paused) {

            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer covers the canvas from the
            // origin.
            graphics.drawImage(backBuffer, 0, 0, 20);
            // Anchor 17 is TOP | HCENTER, so the image is centred on x = 88, the middle of the
            // 176-pixel width.
            if (bgImage2 != null)
                graphics.drawImage(bgImage2, 88, 146, 17);
            if (!paused) {
                if (mode == -2) {
                    Graphics g = graphics;

                    // Language screen: the clip is reset, the whole canvas is filled white, and
                    // fixed shapes are drawn behind the list.
                    g.setClip(0, 0, 176, 220);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 220);
                    g.setColor(13158600);
                    g.fillArc(30, 42, 116, 116, 180, 180);
                    g.fillRect(15, 85, 30, 15);
                    g.fillRect(131, 85, 30, 15);
                    g.fillArc(65, 65, 17, 20, 360, 360);
                    g.fillArc(96, 65, 17, 20, 360, 360);
                    g.setColor(0xffffff);
                    g.fillArc(45, 57, 86, 86, 180, 180);

                    final int buttonHeight = smallFont.getHeight() + 2;
                    // The list block is centred vertically using the small font's height. With
                    // hudMode 3 and a font 14 high, buttonHeight is 16 and topY is (220 − 48) / 2
                    // = 86. Rows are spaced by the medium font's height.
                    final int topY = (220 - pIndex * buttonHeight) >> 1;
                    g.setColor(0x000000); // Text colour
                    g.setFont(mediumFont);
                    for (int i = 0; i < pIndex; i++) {
                        // Entries are numbered from 1. The left edge sits on x = 88, so text
                        // starts at the screen's centre. availableLangs must hold at least hudMode
                        // valid indexes into langNames.
                        g.drawString("" + (i + 1) + ". " + langNames[iLang[i]], 88,
                                topY + i * (mediumFont.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // The gauge needs all three images, and nothing is drawn if any of them failed
                    // to load.
                    if ((digitImage != null) && (imgFrameB != null) && (bgImage != null)) {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, 176, 220);
                        graphics.drawImage(bgImage2, 88, 146, 17);

                        // Fill level inside the frame. It runs from the frame height when
                        // elapsedTime is 0 down to −2 × bgImage height when elapsedTime equals
                        // gameOver. Example: frame 100, bg 20, gameOver 1000, elapsed 500 gives
                        // 100 − 500 × 140 / 1000 = 30.
                        int offset = imgFrameB.getHeight() - elapsedTime * (imgFrameB.getHeight() + bgImage.getHeight() * 2) / gameOver;
                        graphics.setClip((176 - imgFrameB.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2,
                                imgFrameB.getWidth(), imgFrameB.getHeight() - 1);
                        graphics.setColor(0xdb0000);
                        graphics.fillRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), imgFrameB.getHeight() - offset - 1);
                        // offset % 3 picks one of three surface frames. A remainder of 2 draws the
                        // image's top half, 1 draws a white strip, and 0 draws the bottom half.
                        // Once offset is negative, Java's remainder is 0 or negative, so only the
                        // bottom-half branch runs.
                        if (offset % 3 >= 2) {
                            graphics.clipRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), bgImage.getHeight() / 2 - 2);
                            graphics.drawImage(bgImage, (176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, 0);
                        } else {
                            if (offset % 3 >= 1) {
                                graphics.setColor(0xffffff);
                                graphics.fillRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), bgImage.getHeight() / 4);
                            } else {
                                // Here the image is shifted up by half its height plus one. The
                                // clip then shows only its lower half at the fill level.
                                graphics.clipRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), bgImage.getHeight() / 2 - 2);
                                graphics.drawImage(bgImage, (176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset - bgImage.getHeight() / 2 - 1, 0);
                            }
                        }

                        graphics.setClip(0, 0, 176, 220);
                        graphics.setColor(0xffffff);
                        // A white band one bgImage height tall is drawn just above the frame. It
                        // blanks whatever the surface image drew there once offset went negative.
                        graphics.fillRect((176 - imgFrameB.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 - bgImage.getHeight(), imgFrameB.getWidth(), bgImage.getHeight());
                        graphics.drawImage(imgFrameB, (176 - imgFrameB.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2, 0);
                        // The eye overlay shows only while offset is between −14 and −8 inclusive.
                        if ((offset < -7) && (offset >= -14)) {
                            graphics.drawImage(eyeImage, (176 - imgFrameB.getWidth()) / 2 + 25, (220 - imgFrameB.getHeight()) / 2, 0);
                        }

                        // The percentage climbs 1.3 times faster than elapsedTime and is capped at
                        // 100. It therefore reaches 100 at about 77 percent of gameOver. Example:
                        // 500 of 1000 gives 65.
                        int second = elapsedTime * 130 / gameOver;
                        if (second > 100) {
                            second = 100;
                        }

                        int stX = (176 - imgFrameB.getWidth()) / 2 + imgFrameB.getWidth() + 3;
                        // The label rises with the percentage, from the frame's bottom at 0 to its
                        // top at 100. It sits 3 pixels to the right of the frame.
                        int stY = (220 - imgFrameB.getHeight()) / 2 + imgFrameB.getHeight() - second * imgFrameB.getHeight() / 100;

                        // width of one digit cell in the digit strip
                        int clW = 4;
                        int nH = digitImage.getHeight();
                        // A digit strip 50 or more pixels wide uses 5-pixel cells instead of 4.
                        if (digitImage.getWidth() >= 50) {
                            clW++;
                        }

                        // Becomes true once a hundreds digit is drawn. This forces a tens digit
                        // even when it is 0, so 100 prints all three digits.
                        boolean bRender = false;
                        int nY = stY;
                        int nX = stX;

                        Graphics g = graphics;
                        int second2 = second;
                        g.setColor(0xffffff);
                        // Clears a 16×5 area behind the label before the digits are drawn.
                        g.fillRect(nX, nY, 8 * 2, 5);
                        if (second2 > 100) {
                            second2 = 100;
                        }

                        int t1 = second2 / 100;
                        second2 %= 100;

                        if (t1 > 0) {
                            g.setClip(nX, nY, clW - 1, nH);
                            // Each digit shows through a clip one pixel narrower than a cell. The
                            // strip is shifted left by clW + 1 + digit × clW pixels to put that
                            // digit's cell under the clip.
                            g.drawImage(digitImage, nX - clW - 1 - t1 * clW, nY, 0);
                            nX += clW;
                            bRender = true;
                        }

                        int t2 = second2 / 10;
                        int t3 = second2 % 10;
                        // Leading zeros are skipped. For 65: t1 = 0 is skipped, 6 is drawn at stX
                        // and 5 at stX + clW.
                        if ((t2 > 0) || bRender) {
                            g.setClip(nX, nY, clW - 1, nH);
                            g.drawImage(digitImage, nX - clW - 1 - t2 * clW, nY, 0);
                            nX += clW;
                        }

                        // The units digit is drawn for every non-negative value, so 0 prints as a
                        // single digit.
                        if (t3 >= 0) {
                            g.setClip(nX, nY, clW - 1, nH);
                            g.drawImage(digitImage, nX - clW - 1 - t3 * clW, nY, 0);
                            nX += clW;
                        }
                        // After the number, the strip's first clW columns are drawn unshifted at
                        // the next cell position.
                        g.setClip(nX, nY, clW, nH);
                        g.drawImage(digitImage, nX, nY, 0);
                    }
                }
            }
        } else {
            // Normal play: only the back buffer is copied, because game drawing goes to backBuffer
            // through the graphics field.
            graphics.drawImage(backBuffer, 0, 0, 20);

            // frameCounter2 moves from 0 to 1 on the first normal paint. After more than five
            // paints, every paint calls setViewBounds(1).
            if (frameCounter2 == 0) {
                frameCounter2 = 1;
            }
            // Wrapping at 20000 keeps the counter from overflowing. Because of the wrap, frameTick
            // is 5 or less again for six paints in every 20000.
            frameTick = (frameTick + 1) % 20000;
            if (frameCounter2 == 1 && frameTick > 5) {
                setViewBounds(1);
            }
        }
    }

    /**
     * Every release outside mode 2 queues code 255, whichever key it was.
     */
    protected final void keyReleased(int key) {
        if (mode == 2) {
            return;
        }
        int prevDataLength = dataLen;

        keyCode = 255;

        int nextDataLength = prevDataLength + 1;

        if (nextDataLength >= MAX_STATUS) {
            nextDataLength = 0;
        }

        // Same ring rule as in keyPressed. Example: dataCount 3 and dataLen 2 would advance to 3,
        // which equals dataCount, so dataLen stays 2 and the code is lost.
        if (nextDataLength != dataCount) {
            dataIndex[prevDataLength] = keyCode;
            dataLen = nextDataLength;
        }
    }

    /**
     * Turns a key into one internal code and appends it to the ring buffer. Unmapped keys return
     * before the buffer is touched.
     */
    protected final void keyPressed(int keycode) {
        if (mode == -2) {
            selectLanguage(keycode);
            return;
        } else {
            if (mode == -1) {
                return;
            }

            int key = keycode;

            // soft keys, digits, '#' and '*' are handled as raw key codes
            if ((key != -6) && (key != -7) && (key != -8) && ((key < KEY_NUM0) || (key > KEY_NUM9)) && (key != KEY_POUND) && (key != KEY_STAR)) {
                // getGameAction turns other key codes into UP, DOWN, LEFT, RIGHT, FIRE or 0. A 0
                // falls to default and nothing is queued.
                key = getGameAction(key);
            }
            // KEY_POUND and KEY_STAR are kept raw above but have no case here. They reach default
            // and are not queued.
            switch (key) {
                case -8:
                case -7:
                    // Raw codes -7 and -8 both queue -8.
                    keyCode = -8;
                    break;
                case -6:
                    keyCode = 12;
                    break;
                case UP:
                    keyCode = 18;
                    break;
                case LEFT:
                    keyCode = 16;
                    break;
                case RIGHT:
                    keyCode = 17;
                    break;
                case DOWN:
                    keyCode = 19;
                    break;
                case FIRE:
                    keyCode = 20;
                    break;
                case KEY_NUM0:
                    keyCode = 10;
                    break;
                case KEY_NUM1:
                    keyCode = 1;
                    break;
                case KEY_NUM2:
                    keyCode = 2;
                    break;
                case KEY_NUM3:
                    keyCode = 3;
                    break;
                case KEY_NUM4:
                    keyCode = 4;
                    break;
                case KEY_NUM5:
                    keyCode = 5;
                    break;
                case KEY_NUM6:
                    keyCode = 6;
                    break;
                case KEY_NUM7:
                    keyCode = 7;
                    break;
                case KEY_NUM8:
                    keyCode = 8;
                    break;
                case KEY_NUM9:
                    keyCode = 9;
                    break;
                default:
                    return;
            }
            // prevDataLength is the slot that receives the code. dataLen is only left advanced if
            // that slot does not run into the reader.
            int prevDataLength = dataLen;

            int nextDataLength = prevDataLength + 1;

            if (nextDataLength >= MAX_STATUS) {
                nextDataLength = 0;
            }

            // The code is stored before dataLen moves on, so the game thread never reads the slot
            // before it is written.
            if (nextDataLength != dataCount) {
                dataIndex[prevDataLength] = keyCode;
                dataLen = nextDataLength;
            }
        }
    }

    /**
     * Asks for a repaint of the region canvasWidth × brakeTime from the origin. serviceRepaints
     * blocks until paint has run.
     */
    private void repaintScreen() {
        repaint(0, 0, canvasWidth, brakeTime);
        serviceRepaints();
    }

    /**
     * Covers the full 176×220 canvas in the given colour, then restores the previous colour for
     * later drawing.
     */
    private void fillBackground(int color) {
        int prevColor = graphics.getColor();

        graphics.setColor(color);
        graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

        graphics.setColor(prevColor);
    }

    /**
     * Draws a zero-terminated byte string at y = 21, decoded with the platform's default charset.
     * currentColor is applied first, and the caller's colour is restored afterwards.
     */
    private void drawAlignedText(int xPos, int yPos, byte[] text) {
        int prevColor = graphics.getColor();

        if (prevColor != currentColor) {
            setShadedColor(currentColor);
        }
        int textLength = cStringLength(text);
        // drawMode 1 centres the text on x = 173 and drawMode 2 puts its right edge at x = 173.
        // Any other value uses xPos as the left edge.
        switch (drawMode) {
            case 1:
                xPos = 173 - defaultFont.stringWidth(new String(text, 0, cStringLength(text))) / 2;
                break;
            case 2:
            {
                xPos = 173 - defaultFont.stringWidth(new String(text, 0, cStringLength(text)));
                break;
            }
            default:
                break;
        }

        graphics.drawString(new String(text, 0, textLength), xPos, 21, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(prevColor);
    }

    /**
     * Corners can be given in any order and are treated as inclusive. Example: (5,7) to (2,3)
     * fills 4 × 5 pixels starting at (2,3). The color array does not affect the fill.
     */
    private void fillArea(int x1, int y1, int x2, int y2) {
        int[] color = {255, 190, 125, 50, 0};

        if (x1 > x2) {
            int xMin = x2;
            int xMax = x1;

            x1 = xMin;
            x2 = xMax;
        }

        if (y1 > y2) {
            int yMin = y2;
            int yMax = y1;

            y1 = yMin;
            y2 = yMax;
        }

        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    private void fillRegion(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            int xMin = x2;
            int xMax = x1;

            x1 = xMin;
            x2 = xMax;
        }
        if (y1 > y2) {
            int yMin = y2;
            int yMax = y1;

            y1 = yMin;
            y2 = yMax;
        }
        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    /**
     * drawRect's outline covers width + 1 by height + 1 pixels. Passing x2 − x1 therefore outlines
     * exactly the inclusive corners that fillArea and fillRegion fill.
     */
    private void drawBox(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            int xMin = x2;
            int xMax = x1;

            x1 = xMin;
            x2 = xMax;
        }
        if (y1 > y2) {
            int yMin = y2;
            int yMax = y1;

            y1 = yMin;
            y2 = yMax;
        }
        graphics.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    private void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Each component must be in 0..255, or its bits spill into the next channel.
     */
    private void setColorRgb(int r, int g, int b) {
        setShadedColor(r << 16 | g << 8 | b);
    }

    /**
     * colorMode is set to 3 before the switch, so colour always goes to setColor unchanged and
     * colorMode stays 3 afterwards. In the blending branches, case 2 with r = 90 would give 90 +
     * 165 / 3 = 145.
     */
    private void setShadedColor(int colour) {
        int tempColour;
        colorMode = 3;
        final int r = (colour >> 16) & 0xff;
        final int g = (colour >> 8) & 0xff;
        final int b = colour & 0xff;
        switch (colorMode) {
            case 0:
                graphics.setColor(0xffffff);
                return;
            case 1: // two thirds towards white
                tempColour = (r + ((255 - r) << 1) / 3) << 16;
                tempColour |= (g + ((255 - g) << 1) / 3) << 8;
                tempColour |= b + ((255 - b) << 1) / 3;
                graphics.setColor(tempColour);
                return;
            case 2: // one third towards white
                tempColour = (r + (255 - r) / 3) << 16;
                tempColour |= (g + (255 - g) / 3) << 8;
                tempColour |= b + (255 - b) / 3;
                graphics.setColor(tempColour);
                return;
            case 3:
                graphics.setColor(colour);
                return;
            case 4: // one third towards black
                tempColour = (r - (r / 3)) << 16;
                tempColour |= (g - (g / 3)) << 8;
                tempColour |= b - (b / 3);
                graphics.setColor(tempColour);
                return;
            case 5: // two thirds towards black
                tempColour = (r - ((r << 1) / 3)) << 16;
                tempColour |= (g - ((g << 1) / 3)) << 8;
                tempColour |= b - ((b << 1) / 3);
                graphics.setColor(tempColour);
                return;
            case 6:
                graphics.setColor(0x000000);
                break;
            default:
                break;
        }
    }

    /**
     * currentColor is set to colorPalette[0], whatever the rank arguments are.
     */
    private void loadColor(int currentRank, int rankCount) {
        currentColor = colorPalette[0];
    }

    /**
     * Any failure to load yields null. Callers treat null as missing art and skip drawing.
     */
    private static Image createImageOrNull(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Variant 0 uses name.png and any other variant uses name_d.png. Each image is loaded on first
     * use and cached on the GameData. A failed load leaves the field null, so the next call tries
     * again.
     */
    private void drawSprite(int x, int y, GameData sprite, int variant) {
        if (variant == 0) {
            if (sprite.sprite == null) {
                sprite.sprite = createImageOrNull(sprite.text + ".png");
                if (sprite.sprite == null) {
                    return;
                }
            }
            // The anchor is subtracted, so (x, y) marks the sprite's anchor point rather than its
            // top-left corner.
            graphics.drawImage(sprite.sprite, x - sprite.mode, y - sprite.state, 0);
            return;
        }
        if (sprite.spriteAlt == null) {
            sprite.spriteAlt = createImageOrNull(sprite.text + "_d.png");
            if (sprite.spriteAlt == null) {
                return;
            }
        }
        graphics.drawImage(sprite.spriteAlt, x - sprite.mode, y - sprite.state, 0);
    }

    /**
     * Only loads and caches the main image so a later draw does not load it mid-frame. The local
     * variable has no effect.
     */
    private void preloadSprite(GameData sprite) {
        if (sprite.sprite == null) {
            sprite.sprite = createImageOrNull(sprite.text + ".png");
            Image loaded = sprite.sprite;
        }
    }

    private void drawSpritePlain(int x, int y, GameData sprite) {
        if (sprite.sprite == null) {
            sprite.sprite = createImageOrNull(sprite.text + ".png");
            if (sprite.sprite == null) {
                return;
            }
        }
        graphics.drawImage(sprite.sprite, x - sprite.mode, y - sprite.state, 0);
    }

    /**
     * With the TOP | RIGHT anchor, x − anchorX becomes the image's right edge rather than its
     * left.
     */
    private void drawSpriteTopRight(int x, int y, GameData sprite, int variant) {
        if (sprite.sprite == null) {
            sprite.sprite = createImageOrNull(sprite.text + ".png");
            if (sprite.sprite == null) {
                return;
            }
        }
        graphics.drawImage(sprite.sprite, x - sprite.mode, y - sprite.state, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * The y argument is not used: the top edge is fixed at 137 − anchorY. The horizontal offset
     * puts the alternate image's right edge at x + anchorX.
     */
    private void drawAltSpriteRightAligned(int x, int y, GameData sprite, int variant) {
        if (sprite.spriteAlt == null) {
            sprite.spriteAlt = createImageOrNull(sprite.text + "_d.png");
            if (sprite.spriteAlt == null) {
                return;
            }
        }
        graphics.drawImage(sprite.spriteAlt, x - sprite.spriteAlt.getWidth() + sprite.mode, 137 - sprite.state, 0);
    }

    // stores the ints big-endian as the first record of the store
    private static void saveRecord(int[] values, int count, String storeName) {
        try {
            // Four bytes per value, most significant first. count must not exceed values.length.
            byte[] data = new byte[count << 2];
            for (int i = 0; i < count; i++) {
                data[i << 2] = (byte) (values[i] >>> 24);
                data[(i << 2) + 1] = (byte) (values[i] >> 16);
                data[(i << 2) + 2] = (byte) (values[i] >> 8);
                data[(i << 2) + 3] = (byte) values[i];
            }
            RecordStore store;
            // An empty store gets a new record. Otherwise record 1 is overwritten in place. Any
            // exception ends the save silently.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reverses saveRecord into values[0..count). Example: the bytes 00 00 01 2C read back as 300.
     */
    private static void loadRecord(int[] values, int count, String storeName) {
        try {
            RecordStore store;
            byte[] record = (store = RecordStore.openRecordStore(storeName, true)).getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            for (int i = 0; i < count; i++) {
                if (record != null && record.length >= (i << 2) + 4) {
                    // Each byte is masked to its own 8 bits so sign extension of Java bytes cannot
                    // corrupt the higher bytes.
                    values[i] = record[(i << 2) + 3] & 0xff | record[(i << 2) + 2] << 8 & 0xff00
                            | record[(i << 2) + 1] << 16 & 0xff0000 | record[i << 2] << 24 & ~0xffffff;
                } else {
                    // Values past the end of a shorter record read as 0.
                    values[i] = 0;
                }
            }
        } catch (Exception e) {
            // A missing record 1 or any store error zeroes all count values.
            for (int i = 0; i < count; i++) {
                values[i] = 0;
            }
        }
    }

    /**
     * The result is the magnitude of nextInt modulo range, which is 0..range − 1 for a positive
     * range. A zero range returns 0 before the modulo can divide by zero.
     */
    private int randomInt(int min, int range) {
        int value = random.nextInt();
        if (0 == range) {
            return 0;
        }
        if (value > 0) {
            return value % range;
        }
        return -value % range;
    }

    // writes the decimal digits of value as a zero-terminated byte string
    private static void intToBytes(byte[] out, int value) {
        // pos is the index of the last byte written. The output must hold up to a sign, ten digits
        // and the terminator, which is 12 bytes.
        int pos = -1;
        if (value == 0) {
            pos++;
            out[0] = '0';
        } else if (value < 0) {
            int rest = -value;
            pos++;
            out[0] = '-';
            int divisor;
            // The guard pos == 0 stops this loop as soon as the first non-zero digit follows the
            // '-'. Leading zeros are never written.
            for (divisor = 1000000000; divisor > 0 && pos == 0; divisor /= 10) {
                int digit;
                if ((digit = rest / divisor) > 0) {
                    pos++;
                    out[pos] = (byte) (digit + '0');
                }
                rest %= divisor;
            }
            // The remaining divisors write every digit, zeros included. For 305, 3 is found at
            // divisor 100, then 0 and 5 are written here.
            for (; divisor > 0; divisor /= 10) {
                pos++;
                out[pos] = (byte) (rest / divisor + '0');
                rest %= divisor;
            }
        } else {
            int divisor;
            // Same scheme without a sign, so the guard is pos == -1, which holds until the first
            // digit is written.
            for (divisor = 1000000000; divisor > 0 && pos == -1; divisor /= 10) {
                int digit;
                if ((digit = value / divisor) > 0) {
                    pos++;
                    out[pos] = (byte) (digit + '0');
                }
                value %= divisor;
            }
            for (; divisor > 0; divisor /= 10) {
                pos++;
                out[pos] = (byte) (value / divisor + '0');
                value %= divisor;
            }
        }
        pos++;
        out[pos] = 0;
    }

    // expands "%d" and "%[0]<width>d" placeholders with args into a zero-terminated byte string
    private void formatText(byte[] out, String format, int[] args) {
        // pos indexes the format bytes, outPos the output and argIndex the next argument. out must
        // be large enough for the expanded text and its terminator.
        int pos = 0;
        int outPos = 0;
        int argIndex = 0;
        int[] spec = new int[2];
        byte[] bytes = format.getBytes();
        while (pos < bytes.length) {
            // Bytes 0..127 are handled one at a time. Any other byte is copied together with the
            // byte after it as a pair.
            if (bytes[pos] < 128 && bytes[pos] >= 0) {
                // spec[0]: length of the placeholder, spec[1]: padding character
                spec[0] = 0;
                spec[1] = ' ';
                int scan = pos;
                int width = 0;
                int parsedWidth;
                if (bytes[scan++] == '%') {
                    spec[0]++;
                    // A '0' right after '%' selects zero padding. It is also read as the first
                    // width digit, so "%05d" has width 5 and a spec length of 4.
                    if (bytes[scan] == '0') {
                        spec[1] = '0';
                    }
                    while (bytes[scan] >= '0' && bytes[scan] <= '9') {
                        width = width * 10 + (bytes[scan] - '0');
                        scan++;
                        spec[0]++;
                    }
                    if (bytes[scan] == 'd') {
                        spec[0]++;
                    }
                    parsedWidth = width;
                } else {
                    parsedWidth = -1;
                }
                if (parsedWidth != -1) {
                    // Plain "%d" copies the number unpadded and skips its two format bytes.
                    if (parsedWidth == 0) {
                        intToBytes(numberBuffer, args[argIndex++]);
                        int k = 0;
                        while (numberBuffer[k] != 0) {
                            out[outPos++] = numberBuffer[k++];
                        }
                        pos += 2;
                        continue;
                    }
                    intToBytes(numberBuffer, args[argIndex++]);
                    // Padding fills up to the width, but longer numbers are not cut. "%05d" with
                    // 42 gives "00042" and "%3d" with 7 gives two spaces then "7".
                    int padding = parsedWidth - cStringLength(numberBuffer);
                    while (padding-- > 0) {
                        out[outPos++] = (byte) spec[1];
                    }
                    int k = 0;
                    while (numberBuffer[k] != 0) {
                        out[outPos++] = numberBuffer[k++];
                    }
                    pos += spec[0];
                    continue;
                }
                out[outPos++] = bytes[pos++];
                continue;
            }
            out[outPos++] = bytes[pos++];
            out[outPos++] = bytes[pos++];
        }
        out[outPos] = 0;
    }

    /**
     * Reuses the shared formatArgs array, which needs room for two values, so no array is
     * allocated per call.
     */
    private void formatTextWithArgs(byte[] out, String format, int arg1, int arg2) {
        formatArgs[0] = arg1;
        formatArgs[1] = arg2;
        formatText(out, format, formatArgs);
    }

    /**
     * Returns the index of the first zero byte, or the array length if there is none.
     */
    private static int cStringLength(byte[] text) {
        int i;
        for (i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                return i;
            }
        }
        return i;
    }

    private static int abs(int value) {
        if (value < 0) {
            return value * -1;
        }
        return value;
    }

    /**
     * Corners are inclusive, as in fillRegion, but are not swapped, so x1 ≤ x2 and y1 ≤ y2 are
     * required.
     */
    private void setClipRegion(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    /**
     * The first array is the destination: entries 0..part − 1 of base are copied into source.
     * count does not affect the copy.
     */
    private static void copyInts(int[] source, int[] base, int part, int count) {
        for (int pos = 0; pos < part; pos++) {
            source[pos] = base[pos];
        }
    }

    /**
     * Replaces whatever is playing with /<filename>.mid loaded as MIDI. A load failure is printed
     * and does not stop the rest of the method. Any later exception is swallowed.
     */
    private void playMusic(String filename) {
        try {
            stopSound();
            try {
                InputStream inputStream = getClass().getResourceAsStream("/" + filename + ".mid");
                /* the file is .mid */
                musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
                musicPlayer.realize();
                // The stream is closed right after realize().
                inputStream.close();
            } catch (Exception e) {
                System.out.println("LoadSound error!");
            }
            if (filename.equals("sndMenuSelect")) {
                currentSound = SNDMENUSELECT;
            } else if (filename.equals("sndTitle")) {
                currentSound = SNDTITLE;
                // Only the title track loops, since -1 repeats it indefinitely. The other tracks
                // play once.
                musicPlayer.setLoopCount(-1);
            } else if (filename.equals("sndBgm")) {
                currentSound = SNDBGM;
            }
            musicPlayer.start();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shared by playMusic and outside callers. Failures are printed and swallowed.
     */
    public final void stopSound() {
        try {
            if (currentSound != NONESOUND) {
                // The player is stopped only while it is STARTED, but it is closed and currentSound
                // is reset either way.
                if (musicPlayer.getState() == Player.STARTED) {
                    musicPlayer.stop();
                }
                musicPlayer.close();
                currentSound = NONESOUND;
            }
        } catch (Exception e) {
            System.out.println("stopsound Error");
        }
    }

	/*
	 * Handles screen switching, race setup and saved progress for a GameCanvas game. setScreen changes
	 * the screen id, picks the preselected option and resets per-screen fields. For screen 99 it calls
	 * setState(0), which rebuilds the track table, the race counters and the opponents. setState also
	 * routes later race states to the next screen through chooseOption. Progress is packed into the
	 * 16-int itemFlags record and saved with saveRecord alongside a 36-int ranking record and a 6-int
	 * lap record; loadProgress reverses this packing. Every method shares the loopIndex counter and
	 * the unlockedFlags and itemFlags arrays, so no loop here may call another method that loops.
	 */
	/**
	 * GameScreen class implemented to control the overall
	 * processing required in gameplay
	 */
  /**
   * Sine of an angle in degrees, scaled to hundredths
   */
  private static int sineTable(int a) {
    int s, a2;
    // 91 entries, one per degree from 0 to 90.
    int[] t = {
      0, 1, 3, 5, 6, 8,
      10, 12, 13, 15, 17, 19,
      20, 22, 24, 25, 27, 29,
      30, 32, 34, 35, 37, 39,
      40, 42, 43, 45, 46, 48,
      50, 51, 52, 54, 55, 57,
      58, 60, 61, 62, 64, 65,
      66, 68, 69, 70, 71, 73,
      74, 75, 76, 77, 78, 79,
      80, 81, 82, 83, 84, 85,
      86, 87, 88, 89, 89, 90,
      91, 92, 92, 93, 93, 94,
      95, 95, 96, 96, 97, 97,
      97, 98, 98, 98, 99, 99,
      99, 99, 99, 99, 99, 99,
      100
    };
    // Adds one turn to negative angles so the remainder falls in 0 to 359 for inputs from -360
    // upward. The other quadrants reuse the first by reflection: 200 gives -t[20] = -34, and 120
    // gives t[180 - 120] = t[60] = 86.
    a += (a < 0) ? 360 : 0;
    if ((a2 = a % 360) <= 90) {
      s = t[a2];
    } else if (a2 <= 180) {
      s = t[180 - a2];
    } else if (a2 <= 270) {
      s = -t[a2 - 180];
    } else {
      s = -t[360 - a2];
    }
    return s;
  }

  /**
   * Switches to the given screen and resets its menu state
   */
  private void setScreen(int nextScr) {
    mode = nextScr;
    menuTimer = 0;
    animCounter = 0;
    fadeLevel = 2;
    screenTicks = 0;
    // Screen 99 starts its timer at 70 and every other screen at 140, before the selection logic
    // runs.
    if (mode == 99) {
      radioTargetsStatus(70, 1);
    } else {
      radioTargetsStatus(140, 1);
    }
    // Default selection order: hitCount first, then option 1 on screen 104 unless cheatCounter is
    // 100, then option 0. Screen 502 is skipped here because it sets its own value below.
    if (hitCount != -1) {
      selectedIndex = hitCount;
    } else if ((mode == 104) && (cheatCounter != 100)) {
      selectedIndex = 01;
    } else if (mode != 502) {
      selectedIndex = 00;
    }
    // Cleared for every screen; screen 0 later replaces it with -3.
    actionState = 0;
    if (mode == 501) {
      length_Code = 0;
      // Screen 501 drops the sprite references held by the three GameData objects.
      backgroundSprite.sprite = null;
      backgroundSprite.spriteAlt = null;
      secondaryButton.sprite = null;
      secondaryButton.spriteAlt = null;
      flowerSprite.sprite = null;
      flowerSprite.spriteAlt = null;
    } else if (mode == 103) {
      menuMode = 0;
      // Option 1 is preselected once saveProgress has stored passStage 1 in itemFlags[15].
      if (itemFlags[15] == 1) {
        selectedIndex = 1;
      } else {
        selectedIndex = 0;
      }
    } else if (mode == 503) {
      menuMode = 1;
    } else if (mode == 504) {
      menuMode = 2;
    } else if (mode == 104) {
      // Screens 104 and 105 apply option 11 once if keyHold is set, then clear keyHold so a later
      // entry does not apply it again.
      if (keyHold == 1) {
        setSelectedOption(11);
      }
      keyHold = 0;
    } else if (mode == 105) {
      if (keyHold == 1) {
        setSelectedOption(11);
      }
      keyHold = 0;
    } else if (mode == 502) {
      // preselect the first entry that is still locked
      selectedIndex = 0;
      loopIndex = 0;
      // Breaks at the first locked index, so flags 1,1,0 select 2. When all twelve are unlocked,
      // selectedIndex stays 0 and the method returns after the same two closing steps the other
      // paths reach at the end.
      while (true) {
        if (loopIndex < 12) {
          if (unlockedFlags[loopIndex] == 0) {
            selectedIndex = loopIndex;
            break;
          }
          loopIndex ++;
          continue;
        }
        startTime = 0;
        setViewBounds(0);
        return;
      }
    } else if (mode == 201) {
    } else if (mode == 202) {
      selectedIndex = itemCount;
    } else if (mode == 203) {
      selectedIndex = gearIndex;
    } else if (mode == 204) {
      selectedIndex = deaths;
    } else if (mode == 99) {
      // setState(0) rebuilds the race only when the state is not already 0.
      musicPlaying = false;
      logoStep = 0;
      setState(0);
    } else if (mode == 2) {
      bgImage2 = null;
      companyLogoImage.sprite = null;
      companyLogoImage.spriteAlt = null;
      selectedIndex = 60;
      // playCue(10) runs only on the first visit to screen 2 during the life of this object.
      if (!introPlayed) {
        introPlayed = true;
        playCue(10);
      }
    } else if (mode == 0) {
      actionState = -3;
      selectedIndex = 15;
    }
    startTime = 0;
    setViewBounds(0);
  }

  /**
   * Function that used to mark the change in state while game runs.
   */
  final void setState(int argState) {
    // Requesting the current state does nothing, so repeating a call never resets a race halfway
    // through.
    if (argState != state) {
      state = argState;
      eventDelay2 = 0;
      // States 6 and 7 keep menuTimer at this point.
      if ((state != 6) && (state != 7)) {
        menuTimer = 0;
      }
      if (state == 0) {
        if (menuMode == 2) {
          if (cellIndex == 0) {
            bodyWidth = 60;
            // Each table copy spans bodyWidth + 5 entries, for example 60 + 5 = 65.
            copyInts(delayTable, dxTable, bodyWidth + 5, 0);
          } else if (cellIndex == 1) {
            bodyWidth = 85;
            copyInts(delayTable, dyTable, bodyWidth + 5, 0);
          } else if (cellIndex == 2) {
            bodyWidth = 80;
            copyInts(delayTable, dzTable, bodyWidth + 5, 0);
          }
        } else {
          // A cellIndex above 5, or a cellStep already set to 1, folds into 0 to 5 as a mirrored
          // track. For example, 7 becomes cellIndex 1 with cellStep 1.
          if ((cellIndex <= 5) && (cellStep != 1)) {
            cellStep = 0;
          } else {
            cellIndex %= 6;
            cellStep = 1;
          }
          if (cellStep == 0) {
            if (cellIndex == 0) {
              // The forward copies again span bodyWidth + 5, for example 80 for a width of 75.
              copyInts(delayTable, dxStep, 80, 0);
              bodyWidth = 75;
            } else if (cellIndex == 1) {
              copyInts(delayTable, dyStep, 75, 0);
              bodyWidth = 70;
            } else if (cellIndex == 3) {
              copyInts(delayTable, dxAlt, 89, 0);
              bodyWidth = 84;
            } else if (cellIndex == 2) {
              copyInts(delayTable, anchorX, 93, 0);
              bodyWidth = 88;
            } else if (cellIndex == 4) {
              copyInts(delayTable, anchorY, 66, 0);
              bodyWidth = 61;
            } else if (cellIndex == 5) {
              copyInts(delayTable, dwAlt, 98, 0);
              bodyWidth = 93;
            }
          } else {
            // mirrored track: reversed and negated table
            if (cellIndex == 0) {
              for (loopIndex = 0; loopIndex < 75; loopIndex ++) {
                // Reverses the table and flips its sign. delayTable[0] takes -dxStep[74], and
                // delayTable[74] takes -dxStep[0].
                delayTable[loopIndex] = -dxStep[74 - loopIndex];
              }
              bodyWidth = 75;
            } else if (cellIndex == 1) {
              for (loopIndex = 0; loopIndex < 70; loopIndex ++) {
                delayTable[loopIndex] = -dyStep[69 - loopIndex];
              }
              bodyWidth = 70;
            } else if (cellIndex == 3) {
              for (loopIndex = 0; loopIndex < 84; loopIndex ++) {
                delayTable[loopIndex] = -dxAlt[83 - loopIndex];
              }
              bodyWidth = 84;
            } else if (cellIndex == 2) {
              for (loopIndex = 0; loopIndex < 88; loopIndex ++) {
                delayTable[loopIndex] = -anchorX[87 - loopIndex];
              }
              bodyWidth = 88;
            } else if (cellIndex == 4) {
              for (loopIndex = 0; loopIndex < 61; loopIndex ++) {
                delayTable[loopIndex] = -anchorY[60 - loopIndex];
              }
              bodyWidth = 61;
            } else if (cellIndex == 5) {
              for (loopIndex = 0; loopIndex < 93; loopIndex ++) {
                delayTable[loopIndex] = -dwAlt[92 - loopIndex];
              }
              bodyWidth = 93;
            }
            // Only bodyWidth entries are reversed, so the next five are zeroed to fill the same
            // span the forward copies cover.
            delayTable[bodyWidth] = 0;
            delayTable[bodyWidth + 1] = 0;
            delayTable[bodyWidth + 2] = 0;
            delayTable[bodyWidth + 3] = 0;
            delayTable[bodyWidth + 4] = 0;
          }
        }
        // Race counters are reset to their starting values whatever the menuMode.
        delay = 0;
        combo = 0;
        multiplier = 0;
        bonus = 2;
        // Read from column 6 of the animEvents row chosen by itemCount.
        bossTimer = animEvents[itemCount][6];
        steerDirection = 2;
        healthBarWidth = 0;
        brakeForce = 0;
        chainTimer = 0;
        jumpTicks = 500;
        gravityTicks = 0;
        numLaps = 0;
        crashCount = 0;
        fuseTicks = 180000;
        checkpoint = 100;
        collisionCount = 0;
        blinkPhase = 0;
        highScore = 0;
        bestTime3 = 0;
        climbCounter = 0;
        collisionFlag = 0;
        scoreLimit = 10000;
        finishFlag = 0;
        choiceMode = 0;
        inputMode = 0;
        bestTime = 0;
        bestScore = 0;
        bestTime2 = 100000;
        bestTimeRecord = 100000;
        debugLevel = 0;
        if (menuMode == 2) {
          if (cellIndex == 2) {
            aiLevel = 4;
          } else {
            aiLevel = 2;
          }
        } else if (menuMode == 0) {
          // For example, a mirrored track with cellIndex 1 reads aiTable[7].
          aiLevel = aiTable[cellIndex + (6 * cellStep)];
        } else if (menuMode == 1) {
          aiLevel = 3;
        }
        aiSpeed = 300;
        cameraY = 1;
        blendMode = 100;
        colCount = 0;
        cursorX = 0;
        // For example, a bodyWidth of 75 gives 69.
        lastLap = bodyWidth - 6;
        alphaLevel = 0;
        lapFlag = 0;
        blinkPhase2 = 0;
        bonusScore = 0;
        attackPower = 0;
        gravity = 100;
        menuTimer = 0;
        if (menuMode != 2) {
          int cellLayout1 = cellLayout[cheatCounter][cellIndex + (cellStep * 6)];
          for (loopIndex = 0; loopIndex < 7; loopIndex ++) {
            // Opponents alternate sides: even indexes start at posX 500 and odd ones at -500.
            // pos spaces them 400 apart from 600, so opponent 6 sits at 3000. drag
            // drops by 50 per opponent, and size grows from 20 to 32.
            if (loopIndex % 2 == 0) {
              opponents[loopIndex].lateral = 500;
            } else {
              opponents[loopIndex].lateral = -500;
            }
            opponents[loopIndex].speed = 0;
            opponents[loopIndex].steerForce = 0;
            opponents[loopIndex].gear = 0;
            opponents[loopIndex].pos = 600 + (loopIndex * 400);
            opponents[loopIndex].drag = holdTable[cheatCounter] - (loopIndex * 50);
            opponents[loopIndex].maxLateral = 20 + (loopIndex << 1);
            opponents[loopIndex].state = 0;
            opponents[loopIndex].timer = 180000;
            opponents[loopIndex].health = 100;
            opponents[loopIndex].laps = 0;
            opponents[loopIndex].hit = 0;
            // Adds 7 per opponent to the base lane value read from laneTable.
            opponents[loopIndex].engine = laneTable[cheatCounter][cellLayout1] + (loopIndex * 7);
          }
        }
        // Runs last, after the whole state 0 setup.
        setPendingEvent(0);
      } else if (state == 2) {
        eventDelay1 = 0;
        cameraY = 1;
        cameraX = 1;
        // Background music plays only when bgmOn is 1.
        if (bgmOn == 1) {
          playMusic("sndBgm");
        }
        musicPlaying = true;
        debugLevel = 1;
        highScore = 1;
      } else if (state == 3) {
        highScore = 0;
        climbCounter = 0;
      } else if ((state == 4) || (state == 8)) {
        // State 8 sets choiceMode. State 4 instead stores countRank() minus one in blinkTicks.
        // Both then copy jumpTicks into healthBarWidth.
        if (state == 8) {
          choiceMode = 1;
        } else {
          blinkTicks = countRank() - 1;
        }
        highScore = 0;
        finishFlag = 1;
        healthBarWidth = jumpTicks;
      } else if (state == 5) {
        resetGame();
        highScore = 0;
        // After resetGame, menuMode chooses the next option: 2 gives 106, 0 gives 104 and 1 gives
        // 105.
        if (menuMode == 2) {
          chooseOption(106);
        } else if (menuMode == 0) {
          chooseOption(104);
        } else if (menuMode == 1) {
          chooseOption(105);
        }
      } else if (state == 6) {
        resetGame();
        debugLevel = 0;
        chooseOption(101);
      } else if (state == 7) {
        resetGame();
        eventDelay2 = 7;
        eventDelay1 = 10;
        // The state is restored by direct assignment, so none of the branches for the restored
        // state run. Only debugLevel is raised again for states 2 and 3. The delays set just above
        // replace the zero written on entry.
        state = backScreenId;
        if ((state == 2) || (state == 3)) {
          debugLevel = 1;
        }
      }
    }
  }

  private void setTransition(int type) {
    // Records the transition type and unlocks input.
    dirtyCount = type;
    inputLocked = false;
  }

  /**
   * Saves game progress
   */
  private void saveProgress(int mode, int passStage) {
    // Each flag adds 1 and then shifts left, so index k ends up at bit 12 - k and bit 0 is always
    // clear. Only index 11 gives 2; only index 0 gives 4096.
    flagBits = 0;
    for (loopIndex = 0; loopIndex < 12; loopIndex ++) {
      if (unlockedFlags[loopIndex] == 1) {
        flagBits += 1;
      }
      flagBits = flagBits << 1;
    }
    // Marker value that loadProgress checks before trusting the record; indexes 10 and 11 are not
    // written here.
    itemFlags[0] = 50000;
    itemFlags[1] = choiceB;
    itemFlags[2] = coins;
    itemFlags[3] = balance;
    itemFlags[4] = cursorIndex;
    itemFlags[5] = flagBits;
    itemFlags[6] = itemCount;
    itemFlags[7] = deaths;
    itemFlags[8] = gearIndex;
    itemFlags[9] = choiceC;
    itemFlags[12] = cheatCounter;
    itemFlags[13] = kills;
    itemFlags[14] = bgmOn;
    // Only set here, never cleared; only resetProgress writes 0 back to it.
    if (passStage == 1) {
      itemFlags[15] = 1;
    }
    // This mode is the parameter, not the screen field. Mode 1 also writes the rankings and lap
    // values, and the main record is always written last.
    if (mode == 1) {
      saveRankings();
      saveRecord(cellValues, 6, "bmwlap");
    }
    saveRecord(itemFlags, 16, "bmw");
  }

  /**
   * Load game state
   *
   */
  private void loadProgress() {
    loadRecord(itemFlags, 16, "bmw");
    // Without the marker, resetProgress(0) writes fresh defaults to all three records.
    if (itemFlags[0] != 50000) {
      resetProgress(0);
    } else {
      coins = itemFlags[2];
      balance = itemFlags[3];
      cursorIndex = itemFlags[4];
      flagBits = itemFlags[5];
      itemCount = itemFlags[6];
      deaths = itemFlags[7];
      gearIndex = itemFlags[8];
      cheatCounter = itemFlags[12];
      kills = itemFlags[13];
      bgmOn = itemFlags[14];
      choiceB = itemFlags[1];
      choiceC = itemFlags[9];
      int inFlags = flagBits;
      // Shifts before testing because saveProgress leaves bit 0 clear. After i + 1 shifts, the low
      // bit belongs to index 11 - i, so 4096 sets only unlockedFlags[0].
      for (loopIndex = 0; loopIndex < 12; loopIndex ++) {
        inFlags = inFlags >> 1;
        if (inFlags % 2 == 1) {
          unlockedFlags[11 - loopIndex] = 1;
          // This raises flagBits in memory only; saveProgress rebuilds it from unlockedFlags
          // before writing.
          flagBits++;
        } else {
          unlockedFlags[11 - loopIndex] = 0;
        }
      }
      // Rankings and lap values are read only when the marker matched; otherwise resetProgress has
      // already cleared them in memory.
      loadRecord(cellGrid, 36, "bmwrank");
      loadRecord(cellValues, 6, "bmwlap");
    }
  }

  /**
   * Reset game function
   *
   * @param mode 0 resets everything, 1 keeps settings and lap records
   */
  private void resetProgress(int mode) {
    coins = 0;
    balance = 0;
    cursorIndex = 0;
    kills = 0;
    itemCount = 0;
    deaths = 0;
    gearIndex = 0;
    flagBits = 0;
    for (loopIndex = 0; loopIndex < 12; loopIndex ++) {
      unlockedFlags[loopIndex] = 0;
    }
    // Mode 0 also restores the settings and clears the lap values. Mode 1 keeps them and sets
    // cheatCounter to 0 instead of 100.
    if (mode == 0) {
      cheatCounter = 100;
      bgmOn = 1;
      choiceB = 1;
      choiceC = 1;
      for (loopIndex = 0; loopIndex < 6; loopIndex ++) {
        cellValues[loopIndex] = 0;
      }
    } else if (mode == 1) {
      cheatCounter = 0;
    }

    // Rankings are cleared in both modes.
    for (loopIndex = 0; loopIndex < 36; loopIndex ++) {
      cellGrid[loopIndex] = 0;
    }
    itemFlags[0] = 50000;
    itemFlags[2] = coins;
    itemFlags[3] = balance;
    itemFlags[4] = cursorIndex;
    itemFlags[13] = kills;
    itemFlags[6] = itemCount;
    itemFlags[7] = deaths;
    itemFlags[8] = gearIndex;
    itemFlags[5] = flagBits;
    itemFlags[12] = cheatCounter;
    itemFlags[15] = 0;
    // Only mode 0 rewrites itemFlags 1, 9 and 14 and the lap record. Mode 1 writes just the
    // rankings, so the stored lap values survive.
    if (mode == 0) {
      itemFlags[1] = choiceB;
      itemFlags[14] = bgmOn;
      itemFlags[9] = choiceC;
      saveRecord(cellGrid, 36, "bmwrank");
      saveRecord(cellValues, 6, "bmwlap");
    } else {
      saveRankings();
    }
    saveRecord(itemFlags, 16, "bmw");
  }

  /**
   * Saves the ranking table
   */
  private void saveRankings() {
    // Writes all 36 ranking ints. It is called by saveProgress in mode 1 and by resetProgress in
    // mode 1.
    saveRecord(cellGrid, 36, "bmwrank");
  }

	/*
	 * Turns the pending key value into screen changes by dispatching on the current mode and, inside a
	 * mode, on the open dialog id kept in lastKey, where -1 means no dialog. tick runs each frame: it
	 * sets actionState, which most confirm branches wait on until it reads -3, and it pushes the
	 * pending screen once per mode. paintFooter redraws the background and the black bottom bar, and
	 * chooses the hint texts from the same mode and dialog values that handleKey reads. The mode
	 * numbers act as screen ids shared by handleKey, enterMenu and setCursorAndEnter.
	 */
	/**
	 * Game canvas: routes key input per screen mode, paints the footer bar and runs the per-frame update.
	 */
	/**
	 * Handles the single key value in keyCode for one mode and returns; most modes treat 5, 20 and
	 * 12 as confirm and 11, 10 and -8 as back, and a back key usually calls setCursorAndEnter so
	 * the parent list opens with its cursor on the entry just left.
	 */
	private void handleKey() {
		int v = keyCode;
		if (mode == 99) {

			if (state == 6) {
				// Dialog 101 is a three-entry pause menu: entry 0 or a back key calls
				// setPendingDelay(7), and entries 1 and 2 open dialogs 102 and 103, whose key 2
				// brings dialog 101 back.
				if (lastKey == 101) {
					stepSelection(v, 2);
					if (v == 11) setPendingDelay(7);
					if (v == 5 || v == 20 || v == 12) {
						if (selectedIndex == 0) setPendingDelay(7);
						else if (selectedIndex == 1) chooseOption(102);
						else if (selectedIndex == 2) chooseOption(103);
					} else if (v == 10 || v == -8) {
						setPendingDelay(7);
					}
				} else if (lastKey == 102) {
					if (v == 1 || v == 20) {
						setPendingDelay(0);
						actionState = 0;
					} else if (v == 2) {
						chooseOption(101);
					}
				} else if (lastKey == 103) {
					if (v == 1 || v == 20) {
						setPendingDelay(501);
					} else if (v == 2) {
						chooseOption(101);
					}
				}
			} else if (state != 8 && state != 4) {
				if (state == 5) {					
					if (v == 20 || v == 5) {
						
						// menuMode picks which list mode 502, 503 or 504 is queued in lastTick,
						// the same mapping mode 106 uses for its back key.
						if (menuMode == 0) {
							lastTick = 502;
						} else if (menuMode == 1) {
							lastTick = 503;
						} else if (menuMode == 2) {
							lastTick = 504;
						}
						exitPhase = 0;
						fadeLevel = 1;
						return;
					}
				} else {
					// Saving the old state in backScreenId before state 6 is entered keeps the
					// place to return to.
					if (v == 10 || v == -8) {
						backScreenId = state;
						selectedIndex = 0;
						setState(6);
					}
					// In-play keys are read only while highScore is non-zero; key 255 clears every
					// held flag and the combo count at once.
					if (highScore != 0) {
						if (v == 255) {
							actionHeld = 0;
							downHeld = 0;
							leftHeld = 0;
							rightHeld = 0;
							fireHeld = 0;
							comboCount = 0;
						}
						else if (v == 2 || v == 18) {
							adjustBoost(0);
						}
						else if (v == 5 || v == 19 || v == 8) {
							adjustBoost(1);
						} else if (v == 4 || v == 16) {
							leftHeld = 1;
						} else if (v == 6 || v == 17) {
							rightHeld = 1;
						} else if (v == 9 || v == 7) {
							// Works once: clearing highScore turns off the in-play keys above, and
							// blinkPhase2 = 1 stops this branch from running again.
							if (alphaLevel == 1 && blinkPhase2 == 0) {
								highScore = 0;
								blinkPhase2 = 1;
								bestTime3 = 1;
							}
						}
					}
				}

			} else {
				setState(5);
				if (highScore == 0)
					return;
			}
			return;
		}
		else if (mode == 501) {

			stepSelection(v, 4);
			if (v == -8) {
				currentSound = 1;
				playCue(10);
				enterMenu(2);
				drawSplashScreen();
				repaintScreen();
			}
			// Entries 0 to 3 open modes 104, 301, 311 and 321, and each of those goes back here
			// with its own index as the cursor; entry 4 clears running.
			if (v == 5 || v == 20 || v == 12) {
				playCue(11);
				if (actionState == -3) {
					if (selectedIndex == 0)
						enterMenu(104);
					else if (selectedIndex == 1)
						enterMenu(301);
					else if (selectedIndex == 2)
						enterMenu(311);
					else if (selectedIndex == 3)
						enterMenu(321);
					else if (selectedIndex == 4) {
						running = false;
					}
				}
			}
			// last four keys, newest first, checked for cheat sequences
			if (v != 255) {
				// The loop runs from the top index down, so each slot is copied before it is
				// overwritten; running it upward would fill all four slots with the same value.
				for (loopIndex = 3; loopIndex > 0; loopIndex--) {
					inputHistory[loopIndex] = inputHistory[loopIndex - 1];
				}
				inputHistory[0] = v;

				if (inputHistory[0] == 6 && inputHistory[1] == 2
						&& inputHistory[2] == 9 && inputHistory[3] == 10) {
					// Pre-increment, then modulo 3, cycles the counter 0, 1, 2, 0 each time the
					// sequence 10, 9, 2, 6 is typed, oldest first.
					cheatCounter = ++cheatCounter % 3;
				}
				if (inputHistory[0] == 1 && inputHistory[1] == 3
						&& inputHistory[2] == 3 && inputHistory[3] == 10) {
					balance += 10000;
				}
			}
		}
		else if (mode == 103) {

			if (lastKey == -1) {
				stepSelection(v, 1);
				// While itemFlags[15] is 0 the cursor is held on entry 0, and entry 0 then resets
				// progress and goes straight to mode 105; otherwise dialog 8 opens, and its
				// confirm key does the same reset.
				if (itemFlags[15] == 0) {
					confirmLocked = 0;
					selectedIndex = 0;
				}
				if (v == 5 || v == 20 || v == 12) {
					if (actionState == -3) {
						if (selectedIndex == 0) {
							if (itemFlags[15] == 0) {
								resetProgress(1);
								enterMenu(105);
							} else
								setSelectedOption(8);
						} else if (selectedIndex == 1) {
							enterMenu(105);
						}
					}
				} else if (v == 11 || v == 10 || v == -8) {
					setCursorAndEnter(104, 1);
				}
			} else {
				if (lastKey == 8) {
					if (v == 1 || v == 20) {
						resetProgress(1);
						enterMenu(105);
					} else if (v == 2) {
						confirmMenu();
					}
				}
			}
			return;
		}
		else if (mode == 104) {

			if (lastKey == -1) {
				stepSelection(v, 3);
				if (cheatCounter == 100) {
					confirmLocked = 0;
					selectedIndex = 0;
				}
				if (v == 5 || v == 20 || v == 12) {
					// Entries 0 to 3 open modes 504, 103, 503 and 201, and those modes return here
					// with cursor 0, 1, 2 and 3 respectively.
					if (actionState == -3) {
						if (selectedIndex == 0) {
							enterMenu(504);
						} else if (selectedIndex == 1) {
							enterMenu(103);
						} else if (selectedIndex == 2) {
							enterMenu(503);
						} else if (selectedIndex == 3) {
							enterMenu(201);
						}
					}
				} else if (v == 11 || v == 10 || v == -8) {
					setCursorAndEnter(501, 0);
				}
			} else {
				if (v == 5 || v == 20 || v == 12) {
					confirmMenu();
				}
			}
			return;
		}
		else if (mode == 502) {

			stepHorizontal(v, 12);
			if (v == 5 || v == 20 || v == 12) {
				if (actionState != -3 || unlockedFlags[selectedIndex] == 1) {
				} else {
					// Records the chosen cell in cellIndex so that mode 106 can later go back to
					// this list with the same entry highlighted.
					actionState = 3;
					cellIndex = selectedIndex;
					cellStep = 0;
					playCue(11);
					setTransition(106);
				}
			} else if (v == 11 || v == 10 || v == -8) {
				setCursorAndEnter(105, -1);
			}
		}
		else if (mode == 105) {

			if (lastKey == -1) {
				if (v == 5 || v == 20 || v == 12) {
					if (actionState == -3)
						enterMenu(502);
				} else if (v == 11 || v == 10 || v == -8) {
					setCursorAndEnter(104, 1);
				}
			} else {
				if (v == 5 || v == 20 || v == 10 || v == 12 || v == 11) {
					confirmMenu();
				}
			}
			return;
		}
		else if (mode == 503) {

			// Same pick flow as mode 502 with a count of 6, but with no unlockedFlags check.
			stepHorizontal(v, 6);
			if (v == 5 || v == 20 || v == 12) {
				if (actionState == -3) {
					actionState = 3;
					cellIndex = selectedIndex;
					cellStep = 0;
					playCue(11);
					setTransition(106);
				}
			} else if (v == 11 || v == 10 || v == -8) {
				setCursorAndEnter(104, 2);
			}
		}
		else if (mode == 106) {

			if (lastKey == -1) {
				if (actionState == -3) {
					if (v == 5 || v == 12 || v == 20) {
						enterMenu(99);
					} else if (v == 10 || v == 11 || v == -8) {
						// Back from mode 106 goes to the list that matches menuMode, with the
						// cursor on cellIndex.
						if (menuMode == 0) {
							setCursorAndEnter(502, cellIndex);
						} else if (menuMode == 1) {
							setCursorAndEnter(503, cellIndex);
						} else if (menuMode == 2) {
							setCursorAndEnter(504, cellIndex);
						}
					}
				}
			} else {
				if (lastKey == 0) {
					if (v == 1 || v == 20) {
						enterMenu(99);
					} else if (v == 2) {
						confirmMenu();
					}
				}
			}
		}
		else if (mode == 504) {

			// Same pick flow with a count of 3.
			stepHorizontal(v, 3);
			if (v == 5 || v == 20 || v == 12) {
				if (actionState == -3) {
					actionState = 3;
					cellIndex = selectedIndex;
					cellStep = 0;
					playCue(11);
					setTransition(106);
				}
			} else if (v == 11 || v == 10 || v == -8) {
				setCursorAndEnter(104, 0);
			}
		}
		else if (mode == 201) {

			stepSelection(v, 2);
			if (v == 5 || v == 20 || v == 12) {
				if (selectedIndex == 0) {
					enterMenu(202);
				} else if (selectedIndex == 1) {
					enterMenu(203);
				} else if (selectedIndex == 2) {
					enterMenu(204);
				}
			} else if (v == 11 || v == 10 || v == -8) {
				setCursorAndEnter(104, 3);
			}
		}
		else if (mode == 202) {

			if (lastKey == -1) {
				stepHorizontal(v, 8);
				if (v == 5 || v == 20 || v == 12) {
					// Confirm does nothing while animCounter is not 0; when the highlighted entry
					// equals itemCount, dialog 9 opens instead of dialog 1.
					if (animCounter == 0) {
						if (selectedIndex == itemCount) {
							setSelectedOption(9);
						} else {
							setSelectedOption(1);
						}
					}
				} else if (v == 11 || v == 10 || v == -8) {
					setCursorAndEnter(201, 0);
				}
			} else {
				if (lastKey == 1) {
					// In dialog 1, keys 1 and 20 call tryBuy and then show dialog 5 on a result of
					// 1 or dialog 4 otherwise; key 2 closes through confirmMenu and other keys are
					// ignored.
					if (v == 1 || v == 20) {
						if (tryBuy() == 1)
							setSelectedOption(5);
						else
							setSelectedOption(4);
						return;
					} else if (v != 2)
						return;
				}
				// Any dialog other than 1 closes on any key.
				confirmMenu();
			}
		}
		else if (mode == 203) {

			if (lastKey == -1) {
				stepHorizontal(v, 5);
				if (v == 5 || v == 20 || v == 12) {
					if (animCounter == 0) {
						// Same flow as mode 202, but compared against gearIndex and using dialogs
						// 2 and 6.
						if (selectedIndex == gearIndex) {
							setSelectedOption(9);
						} else {
							setSelectedOption(2);
						}
					}
				} else if (v == 11 || v == 10 || v == -8) {
					setCursorAndEnter(201, 1);
				}
			} else {
				if (lastKey == 2) {
					if (v == 1 || v == 20) {
						if (tryBuy() == 1)
							setSelectedOption(6);
						else
							setSelectedOption(4);
						return;
					} else if (v != 2)
						return;
				}
				confirmMenu();
			}
		}
		else if (mode == 204) {

			if (lastKey == -1) {
				if (v == 4 || v == 16) {
					// The pre-decrement changes selectedIndex before the sum, and the added 5
					// keeps the dividend non-negative, because Java's % keeps the sign of the
					// dividend; from 0 this gives (5 - 1) % 5 = 4, and from 4 the increment below
					// gives (5 + 5) % 5 = 0.
					selectedIndex = (5 + --selectedIndex) % 5;
				} else if (v == 6 || v == 17) {
					selectedIndex = (5 + ++selectedIndex) % 5;
				} else if (v == 5 || v == 20 || v == 12) {
					if (animCounter == 0) {
						// Compared against deaths, with dialogs 3 and 7.
						if (selectedIndex == deaths) {
							setSelectedOption(9);
						} else {
							setSelectedOption(3);
						}
					}
				} else if (v == 11 || v == 10 || v == -8) {
					setCursorAndEnter(201, 2);
				}
			} else {
				if (lastKey == 3) {
					if (v == 1 || v == 20) {
						if (tryBuy() == 1)
							setSelectedOption(7);
						else
							setSelectedOption(4);
						return;
					} else if (v != 2)
						return;
				}
				confirmMenu();
			}
		}
		else if (mode == 205) {

		} else if (mode == 301) {

			stepSelection(v, 1);
			if (v == 5 || v == 20 || v == 12) {
				if (selectedIndex == 0) {
					enterMenu(302);
				} else if (selectedIndex == 1) {
					enterMenu(303);
				}
			} else if (v == 11 || v == 10 || v == -8) {
				setCursorAndEnter(501, 1);
			}
		}
		else if (mode == 302) {

			if (lastKey == -1) {
				if (v == 11 || v == 20 || v == 5 || v == 10 || v == -8) {
					setCursorAndEnter(301, 0);
				}
			} else {
				if (lastKey == 10) {
					if (v == 1 || v == 20) {
						confirmMenu();
					} else if (v == 2) {
						confirmMenu();
					}
				}
			}
		}
		else if (mode == 303) {
			if (lastKey == -1) {
				if (v == 11 || v == 20 || v == 5 || v == 10 || v == -8) {
					setCursorAndEnter(301, 1);
				}
			} else {
				if (lastKey == 10) {
					if (v == 1 || v == 20) {
						confirmMenu();
					} else if (v == 2) {
						confirmMenu();
					}
				}
			}
		}
		else if (mode == 311) {

			stepSelection(v, 2);
			if (v == 4 || v == 6 || v == 16 || v == 17) {
				if (selectedIndex == 0) {
					// Pre-increment, then modulo 2, flips between 0 and 1; 0 stops the sound at
					// once and 1 plays cue 12 as a sample.
					bgmOn = ++bgmOn % 2;
					if (bgmOn == 0)
						stopSound();
					else
						playCue(12);
				} else if (selectedIndex == 1) {
					choiceB = ++choiceB % 2;
					if (choiceB == 1)
						vibrate(1);
				} else if (selectedIndex == 2) {
					choiceC = ++choiceC % 2;
				}
			} else if (v == 11 || v == 20 || v == 5 || v == 10 || v == -8) {
				// Settings are saved on every exit key before control goes back to mode 501 with
				// cursor 2.
				saveProgress(0, 0);
				setCursorAndEnter(501, 2);
			}
		}
		else if (mode == 321) {

			// The option count depends on pageCount; for example pageCount 3 gives 5 options, and
			// left from 0 gives (5 - 1) % 5 = 4.
			int optionCount = pageCount + 2;
			if (v == 4 || v == 16) {
				selectedIndex = (optionCount + --selectedIndex) % optionCount;
			} else if (v == 6 || v == 17) {
				selectedIndex = (optionCount + ++selectedIndex) % optionCount;
			} else if (v == 11 || v == 20 || v == 5 || v == 10 || v == -8) {
				setCursorAndEnter(501, 3);
			}
		}
		else if (mode == 331) {

			if (lastKey == -1) {
				stepSelection(v, 3);
				if (v == 5 || v == 20 || v == 12) {
					if (selectedIndex == 0) {
						setSelectedOption(10);
					} else if (selectedIndex == 1) {
						setSelectedOption(10);
					} else if (selectedIndex == 2) {
						setSelectedOption(10);
					} else if (selectedIndex == 3) {
						setCursorAndEnter(501, 5);
					}
				} else if (v == 11 || v == 10 || v == -8) {
					setCursorAndEnter(501, 5);
				}
			} else {
				if (v == 1 || v == 20) {
					if (selectedIndex == 0) {
					} else if (selectedIndex == 1) {
					} else if (selectedIndex == 2) {
						return;
					}
				} else if (v == 2) {
					confirmMenu();
				}
			}
		}
		else if (mode == 5) {
			// Waits for actionState to reach -3 before any key moves to mode 0.
			if (actionState == -3)
				enterMenu(0);
		} else if (mode == 2) {
			// Key -8 clears running, but the check below still runs on the same key.
			if (v == -8)
				running = false;

			if (actionState == -3) {
				stopSound();
				enterMenu(501);
			}
		} else if (mode == -1) {
			selectLanguage(v);
		}
	}

	/**
	 * Anchors 20, 40 and 36 are MIDP TOP|LEFT, BOTTOM|RIGHT and BOTTOM|LEFT, so the hints sit at
	 * the bottom corners of a 176 by 220 area whose lowest barHeight pixels the bar covers.
	 */
	private void paintFooter() {
		graphics.drawImage(backgroundImage, 0, 0, 20);
		setColorRgb(0, 0, 0);
		graphics.fillRect(0, 220 - barHeight, 176, barHeight);
		graphics.setFont(largeFont);
		setColorRgb(255, 255, 255);
		// Hints appear only when fadeLevel is 2 and no dialog is open; the right hint appears in
		// every mode but 501.
		if (fadeLevel == 2 && lastKey == -1) {
			if (mode != 501 && (mode != 104 || lastKey != 11)) {
				graphics.drawString(hintTexts[1], 174, 218, 40);
			}
			// The listed modes get no left hint; mode 106 uses slot 3 and all other modes use slot
			// 2.
			if (mode == 302 || mode == 303 || mode == 311 || mode == 321
					|| (mode == 103 && lastKey == 8)
					|| (mode == 202 && lastKey == 1)
					|| (mode == 203 && lastKey == 2)
					|| (mode == 204 && lastKey == 3)) {
			} else if (mode == 106) {
				graphics.drawString(hintTexts[3], 2, 218, 36);
			} else if (mode == 104 && lastKey == 11) {
				graphics.drawString(hintTexts[5], 2, 218, 36);
			} else {
				graphics.drawString(hintTexts[2], 2, 218, 36);
			}
		}
	}

	/**
	 * Runs once per frame; it also clears frameEvents and confirmLocked, so both last for one
	 * frame only.
	 */
	private void tick() {
		setColorRgb(4, 53, 101);
		if (mode == 0) {
			if (actionState > -3) {
				--actionState;
			}
		} else {
			actionState = -3;
		}
		frameEvents = 0;
		confirmLocked = 0;
		if (mode == 0) {
			// In mode 0 the screen is pushed on the frame when the countdown reaches 0, and only
			// while selectedIndex is below 57.
			if (actionState == 0 && selectedIndex < 57) {
				setScreen(dirtyCount);
			}
		} else if (!inputLocked) {
			setScreen(dirtyCount);
			inputLocked = true;
		}
		// Modes 0, 2 and 5 skip drawing backSprite at (6, 5).
		if (mode != 0 && mode != 2 && mode != 5) {
			drawSpritePlain(6, 5, backSprite);
		}
	}

	/*
	 * Draws the game's screens on a 176×220 canvas: modal dialogs, result and menu popups, the title
	 * and splash screens, and three paged carousels (map cells, best times, selection). The popups
	 * also commit results when they close: drawPopup updates the per-cell results, totals and best
	 * times, calls saveProgress and then chooses the next screen. Control between the popups and the
	 * rest of the screen runs through shared fields. lastKey picks what is shown, fadeLevel says
	 * whether it is opening or closing, and lastTick says where to go after it closes. Stage,
	 * cursor, unlockedFlags, cellGrid and cellValues carry progress between the popups and the
	 * carousel pages, which read them back.
	 */
    // Dialog ids that ask a question also show the two soft-key icons below the text.
    private void drawDialog() {
        // Frame is filled at (1,70)-(175,150) with a white border, then a black border one pixel
        // larger on every side.
        if (lastKey != -1) {
            setColorRgb(10, 10, 10);
            fillArea(1, 70, 175, 150);
            setColorRgb(255, 255, 255);
            drawBox(1, 70, 175, 150);
            setColorRgb(0, 0, 0);
            drawBox(0, 69, 176, 151);
            if (lastKey == 1) {
                preloadSprite(brazierSprite);
                // Centres the text in a fixed-width column that starts at x 88; e.g. an image 60
                // wide gives posX (100-60)/2 = 20, so it is drawn at x 108. The image is read only
                // after preloadSprite has been called on it.
                offsetX = (100 - brazierSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 90, brazierSprite);
                drawSpritePlain(58, 120, netSprite);
                drawSpritePlain(118, 120, bottleSprite);
            } else if (lastKey == 5) {
                preloadSprite(popConfirmedEngineImage);
                offsetX = (65 - popConfirmedEngineImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 102, popConfirmedEngineImage);
            } else if (lastKey == 2) {
                preloadSprite(ovenSprite);
                offsetX = (94 - ovenSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 90, ovenSprite);
                drawSpritePlain(58, 120, netSprite);
                drawSpritePlain(118, 120, bottleSprite);
            } else if (lastKey == 6) {
                preloadSprite(kettleSprite);
                offsetX = (71 - kettleSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 96, kettleSprite);
            } else if (lastKey == 3) {
                preloadSprite(plateIcon);
                offsetX = (94 - plateIcon.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 90, plateIcon);
                drawSpritePlain(58, 120, netSprite);
                drawSpritePlain(118, 120, bottleSprite);
            } else if (lastKey == 7) {
                preloadSprite(cupSprite);
                offsetX = (72 - cupSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 96, cupSprite);
            } else if (lastKey == 4) {
                preloadSprite(jarSprite);
                offsetX = (95 - jarSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 105, jarSprite);
            } else if (lastKey == 8) {
                preloadSprite(popWarning);
                offsetX = (94 - popWarning.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 80, popWarning);
                drawSpritePlain(58, 132, netSprite);
                drawSpritePlain(118, 132, bottleSprite);
            } else if (lastKey == 9) {
                preloadSprite(candleSprite);
                offsetX = (88 - candleSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 105, candleSprite);
            } else if (lastKey == 0) {
                preloadSprite(hatchSprite);
                offsetX = (73 - hatchSprite.sprite.getWidth()) / 2;
                // Text taller than 15 pixels is drawn at y 88; shorter text is pushed down by its
                // own height plus 3, e.g. 12 high gives y 80+15 = 95.
                if (hatchSprite.sprite.getHeight() > 15) {
                    drawSpritePlain(88 + offsetX, 88, hatchSprite);
                } else {
                    drawSpritePlain(88 + offsetX, 80 + (hatchSprite.sprite.getHeight() + 3), hatchSprite);
                }
                drawSpritePlain(58, 132, netSprite);
                drawSpritePlain(118, 132, bottleSprite);
            } else if (lastKey == 11) {
                preloadSprite(knifeSprite);
                offsetX = (87 - knifeSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 100, knifeSprite);
            }

            // The first draw only marks the dialog as shown; a dialog closes only after something
            // else sets fadeLevel to 1, and the frame drawn while closing is the last one.
            if (fadeLevel == 0) {
                fadeLevel = 2;
                return;
            }
            if (fadeLevel == 1) {
                fadeLevel = 2;
                lastKey = -1;
            }
        }
    }

    private void drawPopup() {
        // Counted at the end of the 502 branch, after any stage rollover has reset unlockedFlags.
        int clearedCount = 0;
        int width;
        int height;
        // Box size by popup: 104 is 100×120, 105 and 106 are 110×100, and the rest are 150×80, all
        // centred on (88,110); e.g. 150×80 spans (13,70)-(163,150).
        if (lastKey == 104) {
            width = 100;
            height = 120;
        } else if (lastKey != 105 && lastKey != 106) {
            width = 150;
            height = 80;
        } else {
            width = 110;
            height = 100;
        }

        if (lastKey != -1) {
            // Limits drawing to the popup box while it is drawn; the lock is reset to the full
            // 176×220 screen at the end.
            setClipRegion(88 - (width / 2), 110 - (height / 2), 88 + (width / 2), 110 + (height / 2));
            setColorRgb(4, 73, 131);
            fillArea(88 - (width / 2), 110 - (height / 2), 88 + (width / 2), 110 + (height / 2));
            setColorRgb(255, 255, 255);
            drawBox(88 - (width / 2), 110 - (height / 2), 88 + (width / 2), 110 + (height / 2));
            // Grows the size by 2 so that the black outer border falls one pixel outside the white
            // one on each side.
            width += 2;
            height += 2;
            setColorRgb(0, 0, 0);
            drawBox(88 - (width / 2), 110 - (height / 2), 88 + (width / 2), 110 + (height / 2));

            if (lastKey == 104) {
                // Without a miss, the popup shows the earned rank sprite (blinkTicks + 1) and an
                // icon by rank: 1 iconSprite1, 2 iconSprite2, 3 iconSprite3, 4 or more trophy.
                if (choiceMode == 0) {
                    // Layouts 5 and 6 put the icon left of the rank sprite; layout 8 draws only
                    // the rank sprite; the others put the icon to its right, moved 12 further for
                    // layout 2.
                    if (langIndex == 6 || langIndex == 5) {
                        drawSpritePlain(98, 53, digitSprites[blinkTicks + 1]);

                        if (blinkTicks + 1 == 1) {
                            drawSpritePlain(64, 56, iconSprite1);
                        } else if (blinkTicks + 1 == 2) {
                            drawSpritePlain(64, 56, iconSprite2);
                        } else if (blinkTicks + 1 == 3) {
                            drawSpritePlain(64, 56, iconSprite3);
                        } else if (blinkTicks + 1 >= 4) {
                            drawSpritePlain(64, 56, amuletSprite);
                        }
                    } else if (langIndex == 8) {
                        preloadSprite(digitSprites[blinkTicks + 1]);
                        drawSpritePlain(78, 53, digitSprites[blinkTicks + 1]);
                    } else {
                        offsetX = 0;

                        if (langIndex == 2) {
                            offsetX = 12;
                        }

                        drawSpritePlain(64 + offsetX, 53, digitSprites[blinkTicks + 1]);

                        if (blinkTicks + 1 == 1) {
                            drawSpritePlain(78 + offsetX, 56, iconSprite1);
                        } else if (blinkTicks + 1 == 2) {
                            drawSpritePlain(78 + offsetX, 56, iconSprite2);
                        } else if (blinkTicks + 1 == 3) {
                            drawSpritePlain(78 + offsetX, 56, iconSprite3);
                        } else if (blinkTicks + 1 >= 4) {
                            drawSpritePlain(78 + offsetX, 56, amuletSprite);
                        }
                    }
                }

                // After a miss, the same four rows are drawn with zero times and zero counts in
                // place of the real values.
                if (choiceMode == 0) {
                    drawSpritePlain(44, 70, coinIcon);
                    drawTime(49, 86, bestScore);
                    drawSpritePlain(44, 96, labelSprite);
                    drawTime(49, 112, bestTime2);
                    drawSpritePlain(44, 123, axeSprite);
                    drawSmallNumber(74, 133, edgeWeightAt(blinkTicks), 0);
                    drawSpritePlain(44, 143, bowSprite);
                    drawSmallNumber(74, 153, nodeDistanceAt(blinkTicks), 0);
                } else {
                    drawSpritePlain(44, 70, coinIcon);
                    drawTime(49, 86, 0);
                    drawSpritePlain(44, 96, labelSprite);
                    drawTime(49, 112, 0);
                    drawSpritePlain(44, 123, axeSprite);
                    drawSmallNumber(74, 133, 0, 0);
                    drawSpritePlain(44, 143, bowSprite);
                    drawSmallNumber(74, 153, 0, 0);
                }
            } else if (lastKey == 105) {
                // A best time of 0 means none is recorded. If a best time exists and is no worse
                // than this run, both times are shown; otherwise the alternate images are shown
                // with the run time alone.
                if (cellValues[cellIndex] != 0 && cellValues[cellIndex] <= bestScore) {
                    drawSpritePlain(44, 80, coinIcon);
                    drawTime(49, 96, bestScore);
                    drawSpritePlain(44, 106, labelSprite);
                    drawTime(49, 122, bestTime2);
                } else {
                    preloadSprite(dialogSprite);
                    offsetX = (103 - dialogSprite.sprite.getWidth()) / 2;
                    drawSpritePlain(88 + offsetX, 76, dialogSprite);

                    preloadSprite(bookSprite);
                    offsetX = (90 - bookSprite.sprite.getWidth()) / 2;
                    drawSpritePlain(88 + offsetX, 126, bookSprite);
                    drawTime(59, 141, bestScore);
                }
            } else if (lastKey == 106) {
                drawSpritePlain(44, 80, coinIcon);
                drawTime(49, 96, bestScore);
                drawSpritePlain(44, 106, labelSprite);
                drawTime(49, 122, bestTime2);
            } else if (lastKey == 101) {
                // Narrows the lock by 2 pixels on each side so the highlight bar stays inside the
                // border.
                setClipRegion((88 - (width / 2) + 2), 110 - (height / 2), (88 + (width / 2) - 2), 110 + (height / 2));
                // Highlight row steps 15 pixels per cursor value, matching the option rows at y
                // 90, 105 and 120.
                drawSpritePlain(5, 88 + (15 * selectedIndex), bgSelectedImage);
                preloadSprite(forkSprite);
                preloadSprite(menuItem2);
                preloadSprite(bowlSprite);
                // Takes the widest of the three option images so they share one left edge; e.g. a
                // widest image of 90 gives x = 88 - 20 = 68.
                int maxWidth = 0;
                if (forkSprite.sprite.getWidth() > 0) {
                    maxWidth = forkSprite.sprite.getWidth();
                }
                if (menuItem2.sprite.getWidth() > maxWidth) {
                    maxWidth = menuItem2.sprite.getWidth();
                }
                if (bowlSprite.sprite.getWidth() > maxWidth) {
                    maxWidth = bowlSprite.sprite.getWidth();
                }
                if (flipped) {
                    // Anchor 24 is Graphics.TOP | RIGHT, so in right-to-left mode each option is
                    // right-aligned at x+80.
                    drawSpriteTopRight(88 - (maxWidth - 50) / 2 + 80, 90, forkSprite, 24);
                    drawSpriteTopRight(88 - (maxWidth - 50) / 2 + 80, 105, menuItem2, 24);
                    drawSpriteTopRight(88 - (maxWidth - 50) / 2 + 80, 120, bowlSprite, 24);
                } else {
                    drawSpritePlain(88 - (maxWidth - 50) / 2, 90, forkSprite);
                    drawSpritePlain(88 - (maxWidth - 50) / 2, 105, menuItem2);
                    drawSpritePlain(88 - (maxWidth - 50) / 2, 120, bowlSprite);
                }
                // Reset each time the menu popup is drawn.
                menuScroll = 0;
            } else if (lastKey == 102) {
                preloadSprite(basketSprite);
                offsetX = (94 - basketSprite.sprite.getWidth()) / 2;

                if (basketSprite.sprite.getHeight() > 15) {
                    drawSpritePlain(88 + offsetX, 90, basketSprite);
                } else {
                    // Short text (15 pixels or less) is lowered by half its height, e.g. 10 high
                    // gives y 95.
                    drawSpritePlain(88 + offsetX, 90 + (basketSprite.sprite.getHeight() / 2), basketSprite);
                }

                drawSpritePlain(58, 120, netSprite);
                drawSpritePlain(118, 120, bottleSprite);
            } else if (lastKey == 103) {
                preloadSprite(popQuit);
                offsetX = (94 - popQuit.sprite.getWidth()) / 2;
                popQuit.sprite.getHeight();
                drawSpritePlain(88 + offsetX, 90, popQuit);
                drawSpritePlain(58, 120, netSprite);
                drawSpritePlain(118, 120, bottleSprite);
            }

            if (fadeLevel == 0) {
                fadeLevel = 2;
            } else if (fadeLevel == 1) {
                lastKey = -1;
                fadeLevel = 2;
                if (lastTick != 501 && lastTick != 104 && lastTick != 502 && lastTick != 504 && lastTick != 503) {
                    // The pause menu's targets are race states: 7 resumes and 0 restarts.
                    setState(lastTick);
                } else {
                    actionState = 0;
                    if (lastTick == 502) {
                        int clearedInStage = 0;
                        // Result slot index is column + row*6 + stage*12, e.g. column 2, row 1,
                        // stage 2 gives 32. A cleared cell stores rank blinkTicks + 1 and adds
                        // to the totals; a miss stores -1 and counts a skip. Either way the cell
                        // is marked done.
                        if (choiceMode == 0) {
                            coins += nodeDistanceAt(blinkTicks);
                            balance += edgeWeightAt(blinkTicks);
                            cursorIndex += bestScore;
                            cellGrid[cellIndex + (cellStep * 6) + (cheatCounter * 12)] = blinkTicks + 1;
                            unlockedFlags[cellIndex + (cellStep * 6)] = 1;
                        } else {
                            kills++;
                            cellGrid[cellIndex + (cellStep * 6) + (cheatCounter * 12)] = -1;
                            unlockedFlags[cellIndex + (cellStep * 6)] = 1;
                        }

                        cellIndex += cellStep * 6;
                        // Counts how many of the twelve cells in the current stage are done,
                        // including the one just marked.
                        for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                            if (unlockedFlags[loopIndex] == 1) {
                                clearedInStage++;
                            }
                        }

                        // all twelve cells done: move on to the next stage
                        if (clearedInStage == 12 && cheatCounter != 2) {
                            for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                unlockedFlags[loopIndex] = 0;
                            }
                            cheatCounter++;
                        }
                        // Records are saved after the stage rollover, so a finished stage is
                        // stored with its cleared flags already reset.
                        saveProgress(1, 1);

                        // Recounts after the rollover: 0 means a stage was just completed (go to
                        // 105 and mark it finished); 12 means the last stage is complete (go to
                        // 302).
                        for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                            if (unlockedFlags[loopIndex] == 1) {
                                clearedCount++;
                            }
                        }

                        if (clearedCount == 0) {
                            lastTick = 105;
                            keyHold = 1;
                        } else if (clearedCount == 12) {
                            lastTick = 302;
                        }
                    } else if (lastTick == 503) {
                        // Keeps the lower time, with 0 meaning no record: e.g. best 0 and run 35
                        // stores 35; best 40 and run 35 stores 35; best 30 and run 35 leaves 30.
                        if (cellValues[cellIndex] == 0 || cellValues[cellIndex] > bestScore) {
                            cellValues[cellIndex] = bestScore;
                        }
                        saveProgress(1, 0);
                    } else if (lastTick == 504 || lastTick == 104) {
                        int clearedInStage = 0;
                        // Stage 100 is a separate mode that uses only unlockedFlags[0..2], one per
                        // entry on the selection page; once all three are done, the flags reset,
                        // stage goes back to 0 and the set counts as finished.
                        if (cheatCounter == 100) {
                            unlockedFlags[cellIndex] = 1;
                            for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                if (unlockedFlags[loopIndex] == 1) {
                                    clearedInStage++;
                                }
                            }

                            if (clearedInStage == 3) {
                                for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                    unlockedFlags[loopIndex] = 0;
                                }
                                cheatCounter = 0;
                                keyHold = 1;
                            }
                            saveProgress(0, 0);
                        }

                        // A finished stage or set always goes to screen 104, whatever target was
                        // set before.
                        if (keyHold == 1) {
                            lastTick = 104;
                        }
                    }
                    setScreen(lastTick);
                }
            }
            // Restores the full-screen lock that the popup narrowed.
            setClipRegion(0, 0, 176, 220);
        }
    }

    private void drawTitleScreen() {
        setColorRgb(255, 255, 255);
        fillRegion(0, 0, 176, 220);

        // Cursor is used here as a countdown of frames; the menu is entered only when it has
        // reached 0 and actionState is -3.
        if (selectedIndex > 0) {
            --selectedIndex;
        } else if (actionState == -3) {
            enterMenu(0);
        }

        tick();
    }

    private void drawSplashScreen() {
        // Counts the cursor down one frame at a time and keeps it from going below 0.
        if (selectedIndex > 0) {
            --selectedIndex;
        } else {
            selectedIndex = 0;
        }

        setColorRgb(0, 0, 0);
        fillRegion(0, 0, 176, 220);
        drawSpritePlain(0, 0, backgroundSprite);

        int shiftX = 0;
        if (langIndex == 6 || langIndex == 5) {
            shiftX = -8;
        }

        preloadSprite(secondaryButton);
        // Anchor 17 is Graphics.TOP | HCENTER, so the stamp is centred on x 88 (80 in layouts 5
        // and 6) and raised by its anchorY.
        graphics.drawImage(secondaryButton.sprite, shiftX + 88, 120 - secondaryButton.state, 17);

        drawSpritePlain(88, 209, flowerSprite);

        loadColor(0, 0);

        drawMode = 2;

        tick();
    }

    private void drawMapPage() {
        // Orb level adds four per stage to the cell's own difficulty, e.g. stage 1 with difficulty
        // 2 gives 6.
        int level = cellLayout[cheatCounter][selectedIndex] + (cheatCounter << 2);
        // Reads the slot written when this cell's result popup closed: -1 for a miss, 0 for not
        // played, otherwise the rank earned.
        int result = cellGrid[(cheatCounter * 12) + selectedIndex];
        animCounter = 0;
        paintFooter();

        drawSpritePlain(18, 5, bgSelectedImage);
        drawSpritePlain(37, 8, cloudIcon);
        drawSpritePlain(6, 5, backSprite);
        loadColor(0, 4);
        drawMode = 2;

        // Shows the cell's place among all 36, e.g. stage 1 and cursor 4 give "17/36".
        formatTextWithArgs(formatBuffer, "%d/%d", (cheatCounter * 12) + selectedIndex + 1, 36);
        drawAlignedText(173, 21, formatBuffer);
        // The current card is at the centre (x 88), and its neighbours are at ±200, off the
        // 176-pixel screen; the indices wrap modulo 6, so cursor 0 has neighbours 1 and 5.
        drawSpritePlain(288, 110, cardSprites[(selectedIndex + 1) % 6]);
        drawSpritePlain(88, 110, cardSprites[selectedIndex % 6]);
        drawSpritePlain(-112, 110, cardSprites[(selectedIndex + 5) % 6]);

        if (animCounter == 0) {
            if (selectedIndex < 6) {
                preloadSprite(missiles[selectedIndex % 6]);
                // Centres the sprite in its keyCodes slot, and posY = 10 - height moves taller
                // sprites up, e.g. height 6 gives y 152.
                offsetX = (keyCodes[selectedIndex % 6] - missiles[selectedIndex % 6].sprite.getWidth()) / 2;
                offsetY = 10 - missiles[selectedIndex % 6].sprite.getHeight();
                drawSpritePlain(88 - (defaultKeyCodes[selectedIndex % 6] / 2) + offsetX, 148 + offsetY,
                        missiles[selectedIndex % 6]);
            } else {
                preloadSprite(missiles[selectedIndex % 6]);
                offsetX = (keyCodes[selectedIndex % 6] - missiles[selectedIndex % 6].sprite.getWidth()) / 2;
                offsetY = 10 - missiles[selectedIndex % 6].sprite.getHeight();
                int shiftX = 0;
                if (langIndex == 6 || langIndex == 5) {
                    shiftX = -14;
                }

                drawSpritePlain((88 - (defaultKeyCodes[selectedIndex % 6] / 2) - 6 + offsetX) + shiftX, 148 + offsetY, highlightFrame);
                drawSpritePlain(88 - (defaultKeyCodes[selectedIndex % 6] / 2) + 5 + offsetX, 148 + offsetY, missiles[selectedIndex % 6]);
            }
            // difficulty as a row of six orbs, counted in halves
            int halves = level;
            // One is added before halving, so the level maps to half-orbs: level 3 gives 4 halves
            // (2 full orbs, no half), and level 4 gives 5 halves (2 full orbs and a half).
            halves++;
            int fullOrbs = halves / 2;
            int halfOrb = halves % 2;
            for (loopIndex = 0; loopIndex < 6; ++loopIndex) {
                if (fullOrbs > loopIndex) {
                    drawSpritePlain(64 + (loopIndex << 3), 160,
                            orbSprites[2]);
                } else {
                    // The half orb is drawn one iteration late, at the slot of index loopIndex-1,
                    // so it covers the empty orb already drawn there; e.g. with 2 full orbs it
                    // goes at x 80 while loopIndex is 3.
                    if (fullOrbs + 1 == loopIndex && halfOrb == 1) {
                        drawSpritePlain(64 + ((loopIndex - 1) << 3), 160,
                                orbSprites[1]);
                    }
                    drawSpritePlain(64 + (loopIndex << 3), 160,
                            orbSprites[0]);
                }
            }

            drawSpritePlain(5, 110, arrowLeft[1]);
            drawSpritePlain(171, 110, arrowRight[1]);

            // A missed cell shows the blank sprite; a played one shows a framed box with its rank
            // sprite and rank icon, laid out by langIndex as in the 104 popup.
            if (result == -1) {
                drawSpritePlain(88, 103, blankSprite);
            } else if (result != 0) {
                setColorRgb(10, 10, 10);
                fillArea(33,
                        80,
                        143,
                        140);
                setColorRgb(255, 255, 255);
                drawBox(33, 80,
                        143,
                        140);
                setColorRgb(0, 0, 0);
                drawBox(32,
                        79,
                        144,
                        141);

                if (langIndex == 6 || langIndex == 5) {
                    drawSpritePlain(89, 97, crateSprites[result]);

                    if (result == 1) {
                        drawSpritePlain(55, 105, iconSprite1);
                    } else if (result == 2) {
                        drawSpritePlain(55, 105, iconSprite2);
                    } else if (result == 3) {
                        drawSpritePlain(55, 105, iconSprite3);
                    } else if (result >= 4) {
                        drawSpritePlain(55, 105, amuletSprite);
                    }
                } else if (langIndex == 8) {
                    preloadSprite(crateSprites[result]);
                    // Layout 8 offsets the rank sprite by its own width, so this image is read
                    // only after preloadSprite has been called on it.
                    drawSpritePlain(59 + crateSprites[result].sprite.getWidth() - 2, 97, crateSprites[result]);
                } else {
                    offsetX = 0;

                    if (langIndex == 2) {
                        offsetX = 12;
                    }

                    drawSpritePlain(59 + offsetX, 97, crateSprites[result]);

                    if (result == 1) {
                        // The icon sits one pixel right of the rank sprite, so the sprite's width
                        // is read here as well.
                        drawSpritePlain(59 + crateSprites[result].sprite.getWidth() + 1 + offsetX, 105, iconSprite1);
                    } else if (result == 2) {
                        drawSpritePlain(59 + crateSprites[result].sprite.getWidth() + 1 + offsetX, 105, iconSprite2);
                    } else if (result == 3) {
                        drawSpritePlain(59 + crateSprites[result].sprite.getWidth() + 1 + offsetX, 105, iconSprite3);
                    } else if (result >= 4) {
                        drawSpritePlain(59 + crateSprites[result].sprite.getWidth() + 1 + offsetX, 105, amuletSprite);
                    }
                }
            }
        }
        tick();
    }

    private void drawResultPage() {
        animCounter = 0;
        paintFooter();
        drawSpritePlain(18, 5, bgSelectedImage);
        drawSpritePlain(37, 8, cloudIcon);
        drawSpritePlain(6, 5, backSprite);
        loadColor(0, 4);
        drawMode = 2;

        // Six entries, shown as "n/6"; the cursor picks both the card and the best time.
        formatTextWithArgs(formatBuffer, "%d/%d", selectedIndex + 1, 6);
        drawAlignedText(173, 21, formatBuffer);
        drawSpritePlain(288, 91, cardSprites[(selectedIndex + 1) % 6]);
        drawSpritePlain(88, 91, cardSprites[selectedIndex % 6]);
        drawSpritePlain(-112, 91, cardSprites[(selectedIndex + 5) % 6]);

        if (animCounter == 0) {
            preloadSprite(missiles[selectedIndex % 6]);

            offsetX = (keyCodes[selectedIndex % 6] - missiles[selectedIndex % 6].sprite.getWidth()) / 2;

            offsetY = 10 - missiles[selectedIndex % 6].sprite.getHeight();
            drawSpritePlain(88 - (defaultKeyCodes[selectedIndex % 6] / 2) + offsetX, 123 + offsetY, missiles[selectedIndex % 6]);
            drawSpritePlain(5, 90, arrowLeft[1]);
            drawSpritePlain(171, 90, arrowRight[1]);
            preloadSprite(bookSprite);
            offsetX = (90 - bookSprite.sprite.getWidth()) / 2;

            drawSpritePlain(88 + offsetX, 145, bookSprite);

            // Shows the stored best time for this entry; an entry with no record (0) shows a zero
            // time.
            if (cellValues[selectedIndex] != 0) {
                drawTime(58, 157, cellValues[selectedIndex]);
            } else {
                drawTime(58, 157, 0);
            }
        }

        tick();
    }

    private void drawSelectPage() {
        // Slide offset for the entering animation: when absolute(actionState) is 3 the shift is
        // 0, and when it is 0 the shift is 60, so the centre items start 60 pixels left of their
        // final place.
        int shift = (3 - abs(actionState)) * 20;
        animCounter = 0;
        paintFooter();
        drawSpritePlain(18, 5, bgSelectedImage);
        drawSpritePlain(37 - shift, 8, cloudIcon);
        drawSpritePlain(6, 5, backSprite);
        loadColor(0, 4);
        drawMode = 2;

        formatTextWithArgs(formatBuffer, "%d/%d", selectedIndex + 1, 3);
        drawAlignedText(173, 21, formatBuffer);
        // Three entries wrap modulo 3; the off-screen neighbours at 288 and -112 are not shifted.
        drawSpritePlain(288, 110, circuitTImages[(selectedIndex + 1) % 3]);
        drawSpritePlain(88 - shift, 110, circuitTImages[selectedIndex % 3]);
        drawSpritePlain(-112, 110, circuitTImages[(selectedIndex + 2) % 3]);

        if (animCounter == 0) {
            preloadSprite(avatarSmall);
            offsetX = 34 - avatarSmall.sprite.getWidth();
            offsetY = 9 - avatarSmall.sprite.getHeight();
            int shiftX = 0;
            if (langIndex == 6 || langIndex == 5) {
                shiftX = -10;
            }

            // Right-to-left mode anchors the avatar top-right 40 pixels further on and moves the
            // bomb sprite to its left (73 in place of 107).
            if (flipped) {
                drawSpriteTopRight(88 - shift + offsetX + shiftX + 40, 148 + offsetY, avatarSmall, 24);
                // bombs is indexed one above the cursor, so entry 0 uses bombs[1].
                drawSpritePlain(73 - shift + shiftX, 148, bombs[selectedIndex + 1]);
            } else {
                drawSpritePlain(88 - shift + offsetX + shiftX, 148 + offsetY, avatarSmall);
                drawSpritePlain(107 - shift + shiftX, 148, bombs[selectedIndex + 1]);
            }

            drawSpritePlain(5 - shift, 110, arrowLeft[1]);
            drawSpritePlain(171 - shift, 110, arrowRight[1]);

            // In stage-100 mode, an entry already marked done in unlockedFlags is covered by a
            // framed box with the banner image, centred in a column 97 wide starting at x 88.
            if (unlockedFlags[selectedIndex] == 1 && cheatCounter == 100) {
                setColorRgb(10, 10, 10);
                fillArea(33,
                        80,
                        143,
                        140);
                setColorRgb(255, 255, 255);
                drawBox(33, 80,
                        143,
                        140);
                setColorRgb(0, 0, 0);
                drawBox(32,
                        79,
                        144,
                        141);
                preloadSprite(bannerSprite);
                offsetX = (97 - bannerSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 105, bannerSprite);
            }
        }
        tick();
    }

	/*
	 * Paints the game's menu screens (item stats, option lists, engine and drone carousels, a handling
	 * selector, records, settings and paged help) onto a GameCanvas by placing sprites and digit
	 * images at fixed coordinates. Each draw method follows one pattern: paintFooter, a header of
	 * bgSelectedImage, a title sprite and backSprite, then the body, ending with tick and often
	 * drawDialog. The methods share state held in fields: selectedIndex picks the highlighted row or
	 * page, flipped switches to a mirrored layout drawn through drawSpriteTopRight with 24, and
	 * actionState sets a horizontal slide. Static offsetX and offsetY are scratch values that each
	 * method overwrites before use.
	 */
	/**
	 * Holds every sprite and menu counter as fields so the per-screen draw methods can read them
	 * without parameters.
	 */
  /**
	 * Draws the item header and its stat rows.
	 */
	private void drawPartyStats() {
		int extra = 0;
		// Horizontal slide derived from actionState: a result of 3 from absolute gives shift 0,
		// and a result of 0 gives 60 pixels to the left.
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuInfo);
		drawSpritePlain(6, 5, backSprite);

		// menuMode 0 and 1 show a missile sprite; cellIndex % 6 maps cells 6 to 11 back onto the
		// six sprites, so cell 8 shows missiles[2].
		if (menuMode == 0) {
			if (cellIndex < 6) {
				preloadSprite(missiles[cellIndex % 6]);
				// Centres the sprite in a slot whose width comes from keyCodes. For example, a
				// slot of 40 and a sprite width of 20 give offsetX 10. offsetY = 10 - height
				// bottom-aligns the sprite on y 34.
				offsetX = (keyCodes[cellIndex % 6] - missiles[cellIndex % 6].sprite.getWidth()) / 2;
				offsetY = 10 - missiles[cellIndex % 6].sprite.getHeight();
				drawSpritePlain(37 + offsetX, 24 + offsetY, missiles[cellIndex % 6]);
			} else {
				// Cells 6 and above show the same sprite with highlightFrame in front of it. The
				// sprite moves 11 px right (48 instead of 37), and languages 5 and 6 pull the
				// frame 14 px left.
				preloadSprite(missiles[cellIndex % 6]);
				offsetX = (keyCodes[cellIndex % 6] - missiles[cellIndex % 6].sprite.getWidth()) / 2;
				offsetY = 10 - missiles[cellIndex % 6].sprite.getHeight();
				if(langIndex == 6 || langIndex == 5) {
					extra = -14;
				}
				drawSpritePlain(37 + offsetX + extra, 24 + offsetY, highlightFrame);
				drawSpritePlain(48 + offsetX, 24 + offsetY, missiles[cellIndex % 6]);
			}
		} else if (menuMode == 1) {
			preloadSprite(missiles[cellIndex % 6]);
			offsetX = (keyCodes[cellIndex % 6] - missiles[cellIndex % 6].sprite.getWidth()) / 2;
			offsetY = 10 - missiles[cellIndex % 6].sprite.getHeight();
			drawSpritePlain(37 + offsetX, 24 + offsetY, missiles[cellIndex % 6]);
		} else if (menuMode == 2) {
			preloadSprite(avatarSmall);
			offsetX = 34 - avatarSmall.sprite.getWidth();
			offsetY = 9 - avatarSmall.sprite.getHeight();
			if (flipped) {
				drawSpriteTopRight(88 + offsetX + 35, 24 + offsetY, avatarSmall, 24);
				drawSpritePlain(72, 24, bombs[cellIndex + 1]);
				if (menuMode == 2) {
					drawSpritePlain(68, 40, levelIcon);
					// chainSprites[4] is used only for cellIndex 2; every other cell uses
					// chainSprites[2].
					if (cellIndex == 2) {
						drawSpritePlain(103, 40, chainSprites[4]);
					} else {
						drawSpritePlain(103, 40, chainSprites[2]);
					}
				}
			} else {
				drawSpritePlain(88 + offsetX, 24 + offsetY, avatarSmall);
				drawSpritePlain(107, 24, bombs[cellIndex + 1]);
				if (menuMode == 2) {
					drawSpritePlain(95, 40, levelIcon);
					if (cellIndex == 2) {
						drawSpritePlain(80, 40, chainSprites[4]);
					} else {
						drawSpritePlain(80, 40, chainSprites[2]);
					}
				}
			}
		} else {
			// Any other menuMode draws levelIcon on the side matching flipped.
			if (flipped) {
				drawSpritePlain(68, 40, levelIcon);
				if (menuMode == 0) {
					drawSpritePlain(103, 40, chainSprites[aiTable[cellIndex] % 10]);
				} else if (menuMode == 1) {
					drawSpritePlain(103, 40, chainSprites[3]);
				}
			} else {
				drawSpritePlain(95, 40, levelIcon);
				if (menuMode == 0) {
					drawSpritePlain(80, 40, chainSprites[aiTable[cellIndex] % 10]);
				} else if (menuMode == 1) {
					drawSpritePlain(80, 40, chainSprites[3]);
				}
			}
		}
		
		drawSpritePlain(17, 62, bgSelectedImage);
		if (flipped) {
			drawSpritePlain(82, 65, chainSprite);
		} else {
			drawSpritePlain(37, 65, chainSprite);
		}
		drawSpritePlain(6, 62, backSprite);
		if (flipped) {
			drawSpriteTopRight(145, 84, menuInfoEngine, 24);
			// Both stat digits count down: itemCount 3 shows 5 (8 - 3), and gearIndex 1 shows 4 (5
			// - 1). itemCount must stay 0 to 8 and gearIndex 0 to 5 for valid indexes.
			drawSpriteTopRight(100, 84, bombs[8 - itemCount], 24);
			drawSpriteTopRight(90, 84, gradeImage, 24);
			drawSpriteTopRight(145, 98, agilityLabel, 24);
			drawSpriteTopRight(100, 98, bombs[5 - gearIndex], 24);
			drawSpriteTopRight(90, 98, gradeImage, 24);
			drawSpriteTopRight(145, 112, cometSprite, 24);
		} else {
			// The unflipped layout chains x positions from the label's own width, so the label
			// sprite must already be loaded before this runs.
			drawSpritePlain(33, 84, menuInfoEngine);        
			drawSpritePlain(33 + menuInfoEngine.sprite.getWidth() + 5, 84, bombs[8 - itemCount]);
			drawSpritePlain(33 + menuInfoEngine.sprite.getWidth() + 12 + 2, 84, gradeImage);
			drawSpritePlain(33, 98, agilityLabel);
			drawSpritePlain(33 + agilityLabel.sprite.getWidth() + 5, 98, bombs[5 - gearIndex]);
			drawSpritePlain(33 + agilityLabel.sprite.getWidth() + 12 + 2, 98, gradeImage);
			drawSpritePlain(33, 112, cometSprite);
		}
      
		if (flipped) {
			drawSpriteTopRight(33 + cometSprite.sprite.getWidth() + 6 + 25, 113, menuInfoPanel, 24);
			// The selection marker steps 10 px per deaths value along menuInfoPanel. For example,
			// with deaths 2 and the unflipped layout, it sits at 33 + width + 27.
			drawSpriteTopRight(33 + cometSprite.sprite.getWidth() + 5 + 10 * deaths + 25, 114, menuInfoSelected, 24);
		} else {
			drawSpritePlain(33 + cometSprite.sprite.getWidth() + 6, 113, menuInfoPanel);
			drawSpritePlain(33 + cometSprite.sprite.getWidth() + 7 + 10 * deaths, 114, menuInfoSelected);
		}
      
		tick();
		drawDialog();
	}

	/**
	 * Draws a three-entry option menu.
	 */
	private void drawOptionList() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuTitle);
		drawSpritePlain(6, 5, backSprite);
    
		// Row highlight at y = 89 + selectedIndex × 14, so rows 0 to 2 land 2 px above the entries
		// drawn at y 91, 105 and 119.
		drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
		setColorRgb(0x9a, 0xc8, 0xf1);
		if (flipped) {
			drawSpriteTopRight(150, 91, pillarSprite, 24);
			drawSpriteTopRight(150, 105, optionLabel, 24);
			drawSpriteTopRight(150, 119, archSprite, 24);
		} else {
			drawSpritePlain(23 - shift, 91, pillarSprite);
			drawSpritePlain(23 - shift, 105, optionLabel);
			drawSpritePlain(23 - shift, 119, archSprite);
		}
		tick();
	}

	/**
	 * Draws the engine selector with its price and balance.
	 */
	private void drawShopItems() {
		// animCounter is forced to 0 here, so the price block below runs on every call.
		animCounter = 0;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37, 8, pillarSprite);
		drawSpritePlain(6, 5, backSprite);
		if (animCounter == 0) {
			int remaining;
			// Remaining value for the selected engine, clamped at 0. For example, 120 - 150 shows
			// 0 rather than a negative number.
			if ((remaining = nodeParents[selectedIndex] - altOffsetTable[itemCount]) < 0) {
				remaining = 0;
			}
			// Price is 4/10 of column 6 with integer division, so 500 becomes 200. It is drawn
			// below as three digits with leading zeros (48 shows 0 4 8), so only values 0 to 999
			// fit.
			int price = (animEvents[selectedIndex][6] << 2) / 10;
			drawSpritePlain(5, 110, arrowLeft[1]);
			drawSpritePlain(171, 110, arrowRight[1]);
			if (flipped) {
				drawSpriteTopRight(130, 125, pageLabel, 24);
			} else {
				drawSpritePlain(18, 125, pageLabel);
			}
			drawNumber(18 + (pageLabel.sprite.getWidth() + 3), 126, remaining, 1, 0);
			drawSpritePlain(18, 139, beaconSprite);
			int afterLabelX = 18 + (beaconSprite.sprite.getWidth() + 3);
			// The Chinese entries (langIndex 5 and 6) lift maxImage by 2 px.
			if(langIndex != 6 && langIndex != 5) {
				offsetY = 0;
			} else {
				offsetY = -2;
			}
			drawSpritePlain(afterLabelX, 141+offsetY, maxImage);
			int afterMaxX = afterLabelX + (maxImage.sprite.getWidth() + 2);
			// Each digit's x comes from the previous sprite's width plus 1, so variable-width
			// digits pack tightly.
			drawSpritePlain(afterMaxX, 140, bombs[price/100]);
			int afterHundredsX = afterMaxX  + (bombs[price/100].sprite.getWidth() + 1);
			drawSpritePlain(afterHundredsX, 140, bombs[(price/10) % 10]);
			int afterTensX = afterHundredsX + (bombs[(price/10) % 10].sprite.getWidth() + 1);
			drawSpritePlain(afterTensX, 140, bombs[price % 10]);
			drawSpritePlain(afterTensX + (bombs[price % 10].sprite.getWidth() + 1), 139, kmImage);
			drawNumber(171, 188, balance, 0, 1);
		}

		// Marks the engine equal to itemCount. offsetX = (99 - width) / 2 + 5 centres the cursor
		// in a 99 px band; for example, width 19 gives 45 and a draw x of 77.
		if (selectedIndex == itemCount) {
			preloadSprite(cursorIcon);
			offsetX = (99 - cursorIcon.sprite.getWidth()) / 2 + 5;
			drawSprite(32 + offsetX , 90, cursorIcon, 0);
		}
		
		drawSpritePlain(88, 115, centerIcon);
		
		// Carousel with entries 200 px apart: the centre at 88 and its neighbours off-screen at
		// 288 and -112. The + 1 and + 7 mod 8 wrap around eight engines, so selection 0 shows 1
		// and 7 as neighbours. The centre index is not wrapped, so selectedIndex must be 0 to 7.
		drawSprite(288, 95, engineImages[(selectedIndex+1)%8], 0);
		drawSprite(88, 95, engineImages[selectedIndex], 0);
		drawSprite( -112, 95, engineImages[(selectedIndex+7)%8], 0);
		drawDialog();
		tick();
  }

  /**
   * Draws the drone selector.
   */
	private void drawGridSelector() {
		// As in drawShopItems, the reset makes the value block below run on every call.
		animCounter = 0;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37, 8, optionLabel);
		drawSpritePlain(6, 5, backSprite);
		if (animCounter == 0) {
			int value;
			value = gridValues[selectedIndex];
			drawSpritePlain(5, 110, arrowLeft[1]);
			drawSpritePlain(171, 110, arrowRight[1]);
			if (flipped) {
				drawSpriteTopRight(130, 138, pageLabel, 24);
			} else {
				drawSpritePlain(23, 138, pageLabel);
			}
			drawNumber(23 + (pageLabel.sprite.getWidth() + 2), 140, value, 1, 0);
			drawNumber(171, 188, balance, 0, 1);
		}

		// The cursor marks the drone whose index equals gearIndex, centred the same way as in the
		// engine screen.
		if (selectedIndex == gearIndex) {
			preloadSprite(cursorIcon);
			offsetX = (99 - cursorIcon.sprite.getWidth()) / 2 + 5;
			drawSprite(32 + offsetX , 90, cursorIcon, 0);
		}
		// Five-drone carousel: + 1 and + 4 mod 5 give the right and left neighbours, 200 px apart
		// around x 92.
		drawSprite( 292, 95, drones[(selectedIndex+1)%5], 0);
		drawSprite( 92, 95, drones[selectedIndex%5], 0);
		drawSprite( -108, 95, drones[(selectedIndex+4)%5], 0);
		// Each drone's grade digit is 5 - index % 5, so drone 0 shows 5 and drone 4 shows 1; a
		// gradeImage follows 10 px to the right.
		drawSprite( 280, 125, bombs[5-(selectedIndex+1)%5], 0);
		drawSprite( 290, 125, gradeImage, 0);
		drawSprite( 80, 125, bombs[5-(selectedIndex)%5], 0);
		drawSprite( 90, 125, gradeImage, 0);
		drawSprite( -120, 125, bombs[5-(selectedIndex+4)%5], 0);
		drawSprite( -110, 125, gradeImage, 0);
		drawDialog();
		tick();
  }

  /**
   * Draws the handling selector and advances the animation counters.
   */
	private void drawIntroScreen() {
		int extraShift = 0;
		// langIndex 9 ("/lang.nl") moves the subheading 30 px further left.
		if(langIndex == 9) {
			extraShift = 30;
		}
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, archSprite);
		drawSpritePlain(6, 5, backSprite);
		preloadSprite(gateSprite);
		gateSprite.sprite.getWidth();
		// Subtracting half the gate width centres the gate on x 43 - shift; preloadSprite runs
		// first so that the width can be read.
		drawSpritePlain(43 - shift - (gateSprite.sprite.getWidth()/2), 85, gateSprite);
		drawSpritePlain(138 - shift - extraShift, 85, subHeading);
		drawSpritePlain(43 - shift, 100, handlingPanelImage);
		// The selection marker steps 19 px per selectedIndex across handlingPanelImage.
		drawSpritePlain(44 - shift + (selectedIndex * 19), 101, handlingSelectedImage);
		if (flipped) {
			drawSpriteTopRight(130, 138, pageLabel, 24);
		} else {
			drawSpritePlain(23 - shift, 138, pageLabel);
		}
		// The price here is the constant 700 rather than a table value.
		drawNumber(23 + (pageLabel.sprite.getWidth() + 2) - shift, 140, 700, 1, 0);
		drawNumber(171 - shift, 188, balance, 0, 1);

		// Moves animCounter one step toward zero per frame, from either sign, and stops at 0.
		if (animCounter > 0) {
			animCounter--;
		} else if (animCounter < 0) {
			animCounter++;
		}
		// frameCounter saturates at 10000 instead of growing without limit.
		if (frameCounter < 10000) {
			frameCounter++;
		}
		drawDialog();
		tick();
	}

	/**
   * Draws a two-entry menu under the title sprite.
   */
	private void drawConfirmDialog() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		// Unlike the other menus, the title here is not slid by shift; only the two entries at y
		// 91 and 105 are.
		drawSpritePlain(37, 8, menuTitle);
		drawSpritePlain(6, 5, backSprite);
      
      
		// Highlight row: y 89 for entry 0 and 103 for entry 1.
		drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
		setColorRgb(0x9a, 0xc8, 0xf1);
		if (flipped) {
			drawSpriteTopRight(150, 91, menuChampionship, 24);
			drawSpriteTopRight(150, 105, menuTimeTrial, 24);
		} else {
			drawSpritePlain(23 - shift, 91, menuChampionship);
			drawSpritePlain(23 - shift, 105, menuTimeTrial);
		}
		tick();
	}

	/**
   * Draws a two-entry menu under the record sprite.
   */
	private void drawQuitDialog() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		// Same two entries as drawConfirmDialog, under the record title, with the title slid by
		// shift.
		drawSpritePlain(37 - shift, 8, menuRecord);
		drawSpritePlain(6, 5, backSprite);

		drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
		setColorRgb(0x9a, 0xc8, 0xf1);
		if (flipped) {
			drawSpriteTopRight(150, 91, menuChampionship, 24);
			drawSpriteTopRight(150, 105, menuTimeTrial, 24);
		} else {
			drawSpritePlain(23 - shift, 91, menuChampionship);
			drawSpritePlain(23 - shift, 105, menuTimeTrial);
		}
		tick();
	}

	/**
   * Draws the record screen: unlocked count, kills, coins, balance and time.
   */
	private void drawStatusSummary() {
		int shift = (3 - abs(actionState)) * 20;
		int unlockedCount = 0;
		int rowOffset = 0;
		paintFooter();

		drawSpritePlain(18, 5, bgSelectedImage);
		if (flipped) {
			drawSpritePlain(10, 8, menuChampionship);
		} else {
			drawSpritePlain(35, 8, menuChampionship);
		}
		drawSpritePlain(6, 5, backSprite);

		// Counts the unlocked entries among the first 12 flags; exactly 12 are always read.
		for (loopIndex = 0; loopIndex < 12; loopIndex++) {
			if (unlockedFlags[loopIndex] == 1) {
				unlockedCount++;
			}
		}

		int shownCount;
		// A cheatCounter of 100 displays 0; otherwise the count is cheatCounter × 12 + unlocked.
		// For example, 1 and 5 give 17.
		if(cheatCounter == 100) {
			shownCount = 0;
		} else {
			shownCount = cheatCounter * 12 + unlockedCount;
		}
		if (flipped) {
			drawSpriteTopRight(170, 77, coinsLabel, 24);
		} else {
			drawSpritePlain(13 - shift - 10, 77, coinsLabel);
		}
		
		if (flipped) {
			// Draws the count as tens and units, then a slash line and the digits 3 and 6. Values
			// of 100 or more lose their hundreds digit because of % 10. The flipped layout moves
			// the whole group 140 px left.
			if (shownCount > 9) {
				drawSpritePlain(139 - shift - 140, 77, bombs[(shownCount/10) % 10]);
			}
			drawSpritePlain(146 - shift - 140, 77, bombs[shownCount % 10]);
			setColorRgb(0x9c, 0xcc, 0xf7);
			drawLine(153 - shift - 140, 84, 156 - shift - 140, 77);
			drawSpritePlain(159 - shift - 140, 77, bombs[3]);
			drawSpritePlain(166 - shift - 140, 77, bombs[6]);
		} else {
			if (shownCount > 9) {
				drawSpritePlain(139 - shift, 77, bombs[(shownCount/10) % 10]);
			}
			drawSpritePlain(146 - shift, 77, bombs[shownCount % 10]);
			setColorRgb(0x9c, 0xcc, 0xf7);
			drawLine(153 - shift, 84, 156 - shift, 77);
			drawSpritePlain(159 - shift, 77, bombs[3]);
			drawSpritePlain(166 - shift, 77, bombs[6]);
		}
		
		// rowOffset accumulates each row's extra spacing. After this step the kills row is at y 54
		// + 5 + 37 = 96, level with levelLabel.
		rowOffset += 5;
		if (flipped) {
			drawSpriteTopRight(170, 96, levelLabel, 24);
		} else {
			drawSpritePlain(13 - shift - 10, 96, levelLabel);
		}
		
		// langIndex 1 ("/lang.de") pushes this row and all rows below it down 14 px.
		if(langIndex == 1) {
			rowOffset += 14;
		}
		
		if (flipped) {
			if (kills > 9) {
				drawSpritePlain(159 - shift - 140, (54 + rowOffset + 37), bombs[(kills/10) % 10]);
				drawSpritePlain(166 - shift - 140, (54 + rowOffset + 37), bombs[kills % 10]);
			} else {
				drawSpritePlain(166 - shift - 140, (54 + rowOffset + 37), bombs[kills % 10]);
			}
		} else {
			if (kills > 9) {
				drawSpritePlain(159 - shift, (54 + rowOffset + 37), bombs[(kills/10) % 10]);
			}
			drawSpritePlain(166 - shift, (54 + rowOffset + 37), bombs[kills % 10]);
		}

		rowOffset += 5;
		if (flipped) {
			drawSpriteTopRight(170, (68 + rowOffset + 37), killsLabel, 24);
			// Coins are shown with one to three digits; the leading digits are drawn only when the
			// value exceeds 9 or 99.
			if (coins > 99) {
				drawSpritePlain(152 - shift - 140, (68 + rowOffset + 37), bombs[(coins/100) % 10]);
				drawSpritePlain(159 - shift - 140, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
				drawSpritePlain(166 - shift - 140, (68 + rowOffset + 37), bombs[coins % 10]);
			} else if (coins > 9) {
				drawSpritePlain(159 - shift - 140, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
				drawSpritePlain(166 - shift - 140, (68 + rowOffset + 37), bombs[coins % 10]);
			} else {
				drawSpritePlain(166 - shift - 140, (68 + rowOffset + 37), bombs[coins % 10]);
			}
		} else {
			drawSpritePlain(13 - shift - 10, (68 + rowOffset + 37), killsLabel);
			if (coins > 99) {
				drawSpritePlain(152 - shift, (68 + rowOffset + 37), bombs[(coins/100) % 10]);
				drawSpritePlain(159 - shift, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
			} else if (coins > 9) {
				drawSpritePlain(159 - shift, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
			}
			drawSpritePlain(166 - shift, (68 + rowOffset + 37), bombs[coins % 10]);
		}

		rowOffset += 5;
		if (flipped) {
			drawSpriteTopRight(170, (82 + rowOffset + 37), opBudget, 24);
		} else {
			drawSpritePlain(13 - shift - 10, (82 + rowOffset + 37), opBudget);
		}
		int balanceShift;
		// Values from 1 to 999 stay at the base x; 0 and values above 999 are drawn 5 px further
		// right.
		if(balance != 0 && balance <= 999) {
			balanceShift = 0;
		} else {
			balanceShift = 5;
		}
		if (flipped) {
			drawNumber(balanceShift + 168 - shift - 140, (82 + rowOffset + 37), balance, 0, 1);
		} else {
			drawNumber(balanceShift + 168 - shift, (82 + rowOffset + 37), balance, 0, 1);
		}

		// rowOffset totals 25 here without the language adjustment, so the last label is at y 158
		// and the time at y 174.
		rowOffset += 10;
		if (flipped) {
			drawSpriteTopRight(170, (96 + rowOffset + 37), balanceLabel, 24);
		} else {
			drawSpritePlain(13 - shift, (96 + rowOffset + 37), balanceLabel);
		}

		boolean flippedCopy = flipped;
		drawTime(68 - shift, (112 + rowOffset + 37), cursorIndex);
		drawDialog();
		tick();
	}

	/**
   * Draws six labelled rows with their values.
   */
	private void drawSixItemList() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuTimeTrial);
		drawSpritePlain(6, 5, backSprite);

		// Six rows 18 px apart, starting at y 75. The time value is drawn 2 px lower than its
		// label, on the right or the left depending on flipped.
		for (loopIndex = 0; loopIndex < 6; loopIndex++) {
			if (flipped) {
				drawSpriteTopRight(170, 75 + loopIndex * 18, blockSprites[loopIndex], 24);
				drawTime(10, 77 + loopIndex * 18, cellValues[loopIndex]);
			} else {
				drawSpritePlain(4 - shift, 75 + loopIndex * 18, blockSprites[loopIndex]);
				drawTime(120 - shift, 77 + loopIndex * 18, cellValues[loopIndex]);
			}
		}
		drawDialog();
		tick();
	}

	/**
   * Draws the settings menu with its three toggles.
   */
	private void drawSettingsOptions() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);

		drawSpritePlain(37 - shift, 8, hookSprite);
		drawSpritePlain(6, 5, backSprite);

		// Highlight y = 89 + selectedIndex × 20, which lines up with the three toggle rows at 91,
		// 111 and 131.
		drawSprite(20, 52 + selectedIndex * 20 + 37, bgSelectedImage, 0);

		if (flipped) {
			drawSpriteTopRight(150, 91, mirrorSprite, 24);
		} else {
			drawSpritePlain(23 - shift, 91, mirrorSprite);
		}

		// Only bgmOn == 1 shows bellSprite. The on image is centred in 14 px and the off image in
		// 19 px; for example, width 10 in 14 gives offsetX 2.
		if (bgmOn == 1) {
			preloadSprite(bellSprite);
			offsetX = (14- bellSprite.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 91, bellSprite, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 91, bellSprite);
			}
		} else {
			preloadSprite(checkboxOff);
			offsetX = (19- checkboxOff.sprite.getWidth()) / 2;
			// The Chinese languages (5 and 6) shift the off box 1 px left.
			if(langIndex == 6 || langIndex == 5) {
				offsetX--;
			}
			if (flipped) {
				drawSpriteTopRight(85, 91, checkboxOff, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 91, checkboxOff);
			}
		}

		// The arrows sit 60 px apart around the value; the flipped layout moves both 50 px left.
		if (flipped) {
			drawSpritePlain(98 - shift - 10 - 50, 95, arrowLeft[1]);
			drawSpritePlain(138 - shift + 10 - 50, 95, arrowRight[1]);
		} else {
			drawSpritePlain(98 - shift - 10, 95, arrowLeft[1]);
			drawSpritePlain(138 - shift + 10, 95, arrowRight[1]);
		}

		if (flipped) {
			drawSpriteTopRight(150, 111, gemIcon, 24);
		} else {
			drawSpritePlain(23 - shift, 111, gemIcon);
		}

		if (choiceB == 1) {
			preloadSprite(bellSprite);
			offsetX = (14- bellSprite.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 111, bellSprite, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 111, bellSprite);
			}
		} else {
			preloadSprite(checkboxOff);
			offsetX = (19- checkboxOff.sprite.getWidth()) / 2;
			if(langIndex == 6 || langIndex == 5) {
				offsetX--;
			}
			if (flipped) {
				drawSpriteTopRight(85, 111, checkboxOff, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 111, checkboxOff);
			}
		}

		if (flipped) {
			drawSpritePlain(98 - shift - 10 - 50, 115, arrowLeft[1]);
			drawSpritePlain(138 - shift + 10 - 50, 115, arrowRight[1]);
		} else {
			drawSpritePlain(98 - shift - 10, 115, arrowLeft[1]);
			drawSpritePlain(138 - shift + 10, 115, arrowRight[1]);
		}

		if (flipped) {
			drawSpriteTopRight(150, 131, musicLabel, 24);
		} else {
			drawSpritePlain(23 - shift, 131, musicLabel);
		}

		if (choiceC == 1) {
			preloadSprite(fastImage);
			// fastImage is centred in 22 px and fountainSprite in 20 px, each measured after
			// preloadSprite.
			offsetX = (22- fastImage.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 131, fastImage, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 131, fastImage);
			}
		} else {
			preloadSprite(fountainSprite);
			offsetX = (20- fountainSprite.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 131, fountainSprite, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 131, fountainSprite);
			}
		}

		if (flipped) {
			drawSpritePlain(98 - shift - 10 - 50, 135, arrowLeft[1]);
			drawSpritePlain(138 - shift + 10 - 50, 135, arrowRight[1]);
		} else {
			drawSpritePlain(98 - shift - 10, 135, arrowLeft[1]);
			drawSpritePlain(138 - shift + 10, 135, arrowRight[1]);
		}
		tick();
  }

	/**
	 * Draws one page of text; page 0 shows the hint text and image.
	 */
	private void drawPagedList() {
		int shift = (3 - abs(actionState)) * 20;
		// Page count shown in the header. For example, selectedIndex 0 and pageCount 3 format
		// "1/5".
		int pageTotal = pageCount + 2;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuHelp);
		drawSpritePlain(6, 5, backSprite);
		loadColor(0, 4);
		drawMode = 2;
		formatTextWithArgs(formatBuffer, "%d/%d",  (selectedIndex + 1), pageTotal);
		graphics.setFont(largeFont);
		graphics.setColor(0xffffff);
		// The left arrow is placed relative to the measured length of the formatted page text, so
		// a longer "10/12" pushes it further left.
		drawSpritePlain(145 - cStringLength(formatBuffer), 27, arrowLeft[1]);
		drawSpritePlain(170, 27, arrowRight[1]);

		// drawMode is 2 while the header is formatted and measured, and is set back to 0 before
		// the body is drawn.
		drawMode = 0;
		int startIndex;
		int endIndex;
		// Page 0 shows hintTexts[4] with firstPageHint centred in a 79 px band; the anchors 24
		// (right, top) at x 171 and 20 (left, top) at x 5 follow flipped.
		if(selectedIndex == 0) {
			if (flipped) {
				graphics.drawString(hintTexts[4], 171, 41, 24);
			} else {
				graphics.drawString(hintTexts[4], 5, 41, 20);
			}
			preloadSprite(firstPageHint);
			offsetX = (79 - firstPageHint.sprite.getWidth()) / 2;
			drawSpritePlain(88 - shift + offsetX, 114, firstPageHint);
		} else {
			startIndex = (selectedIndex - 1) * fps;
			if(startIndex + fps >= cameraOffset) {
				 endIndex = cameraOffset;
				} else {
					 endIndex = startIndex + fps;
				}
			
			graphics.setFont(largeFont);
			graphics.setColor(0xffffff);
			for(int lineIndex = startIndex; lineIndex < endIndex; lineIndex++) {
				if (flipped) {
					graphics.drawString(labels[lineIndex], 171, 41 + largeFont.getHeight() * (lineIndex%fps), 24);
				} else {
					graphics.drawString(labels[lineIndex], 5, 41 + largeFont.getHeight() * (lineIndex%fps), 20);
				}
			}
		  }
		tick();
	}

	/*
	 * A game canvas for a driving game. It draws numbers with digit sprites, moves a cursor through
	 * menus and buys items, and runs a per-tick model that turns input into speed, gear, steering
	 * drift, lap progress and a scrolling backdrop. updatePhysics must run before updateScoring and
	 * drawHud2 in a tick, because both read the gravityTicks, brakeForce and accelFactor values it
	 * writes. All methods share one Graphics-backed canvas and many int fields, and both number
	 * drawers also share the loopIndex field as their loop counter.
	 */
  private void drawNumber(int x, int y, int value, int highlight, int align)
  {
    int xOffset;
    int maxPow;
    int skip;
    int digits;
    int started;
    int digit;

    xOffset  = 0;
    maxPow  = 1000000;
    skip  = 0;
    digits  = 0;
    started  = 0;

    // Values above 1000000 are clamped to 999999, so at most seven digits are drawn.
    if (value > maxPow)
      value = maxPow - 1;
    // Align 1 right-aligns by moving xOffset left by the total width: 6 for the frame, 7 per
    // digit, and 4 or 8 extra for one or two comma gaps. For 1234 that is -6 - 28 - 4 = -38.
    if (align == 0)
      xOffset = 0;
    else
      if (align == 1)
      {
        xOffset = xOffset - 6;

        for (loopIndex = maxPow; loopIndex > 0; loopIndex /= 10)
          if (!(value / loopIndex == 0) || !(started == 0) ? true : false)
          {
            digits++;
            xOffset = xOffset - 7;
            started = 1;
          }
        if (digits >= 7)
        {
          xOffset = xOffset - 8;
        }
        else if (digits >= 4)
            xOffset = xOffset - 4;
        // Zero has no digits, but one "0" is drawn below, so its width is reserved here.
        if (started == 0)
          xOffset = xOffset - 7;

      }

    if (highlight == 0)
      drawSpritePlain(x + xOffset, y - 1, auraSprite);
    else
      drawSpritePlain(x + xOffset, y - 1, beamSprite);

    // Digits start 6 pixels inside the frame sprite drawn just above.
    xOffset = xOffset + 6;

    int printed = 0;


    // digits are grouped in threes, separated by a comma sprite
    for (loopIndex = maxPow; loopIndex > 0; )
    {
	// skip counts the digits left in the current group of three. For 1234, the three leading zero
	// places take skip from 3 down to 1. The "1" takes it to 0, then a comma is drawn and skip is
	// reset to 3 without advancing loopIndex. The result is "1,234".
	digit = value / loopIndex % 10;


      // Leading zeros are skipped but still counted toward grouping, so the comma lands at the
      // right place.
      if (value / loopIndex == 0 && printed == 0)
      {
        loopIndex /= 10;
        if (skip == 0)
          skip = 3;
        else
          skip--;
        continue;
      }
      if (skip == 0)
      {
        if (printed == 1)
        {
          if (highlight == 0)
            drawSpritePlain(x + xOffset, y + 8, commaGImage);
           else
            drawSpritePlain(x + xOffset, y + 8, commaRImage);
          xOffset = xOffset + 4;
        }
        skip = 3;
      }
      else
      {
        if (highlight == 0)
          drawSpritePlain(x + xOffset, y, bombs[digit]);
        else
          drawSpritePlain(x + xOffset, y, chainSprites[digit]);
        xOffset = xOffset + 7;
        printed = 1;
        loopIndex /= 10;
        skip--;
      }
    }

    // A value of zero prints nothing in the loop, so one zero sprite is drawn instead.
    if (printed == 0)
      if (highlight == 0)
        drawSpritePlain(x + xOffset, y, bombs[0]);
      else
        drawSpritePlain(x + xOffset, y, chainSprites[0]);
  }

  /**
   * Draws the value from a fixed x of 74, skipping leading zeros. The x and spare arguments are
   * not read.
   */
  private void drawSmallNumber(int x, int y, int value, int spare)
  {
	  int xOffset;
	    int maxPow;
	    int started;
	    int digit;

    maxPow  = 1000000;

    if (value > maxPow)
      value = maxPow - 1;
    xOffset = 0;
    started = 0;
    for (loopIndex = maxPow; loopIndex > 0; loopIndex /= 10)
    {
      digit = value / loopIndex % 10;
      if (value / loopIndex == 0 && started == 0)
        continue;
      drawSpritePlain(xOffset + 74, y, barrelSprites[digit]);
      xOffset += 7;
      started = 1;
    }

    if (started == 0)
      drawSpritePlain(xOffset + 74, y, barrelSprites[0]);
  }

  private void enterMenu(int i)
  {
    // Cue 11 plays unless the transition is 0 or 2 or mode is 5. hitCount -1 marks that no entry
    // was picked by setCursorAndEnter.
    if (i != 0 && i != 2 && mode != 5)
      playCue(11);
    hitCount = -1;
    actionState = 3;
    lastKey = -1;
    setTransition(i);
  }

  private void setCursorAndEnter(int transition, int idx)
  {
    // This acts only while actionState is -3. Entering sets actionState to 3, so a second press
    // cannot start a second transition.
    if (actionState == -3)
    {
      playCue(11);
      hitCount = idx;
      actionState = 3;
      lastKey = -1;
      setTransition(transition);
    }
  }

  /**
   * Vertical movement wraps between 0 and maxIdx inclusive. Cue 12 plays and frameEvents and
   * clickLock reset only when the cursor wraps, not on an ordinary step.
   */
  private void stepSelection(int key, int maxIdx)
  {
    int i = key;


    if (i == 2 || i == 18)
    {
      selectedIndex--;
      if (selectedIndex < 0)
      {
        selectedIndex = maxIdx;
        frameEvents = 0;
        clickLock = 0;
        playCue(12);
	      return;
      }
        return;

    }
    else if (i == 8 || i == 19)
    {
      selectedIndex++;
      if (selectedIndex > maxIdx)
      {
        selectedIndex = 0;
        frameEvents = 0;
        clickLock = 0;
        playCue(12);
	      return;
      }

     return;
    }

  }

  /**
   * Here maxIdx is a count, not the last index. With maxIdx 5 and selectedIndex 0, pressing left
   * gives (5 + -1) % 5 = 4. animCounter records the direction as -20 or +20.
   */
  private void stepHorizontal(int key, int maxIdx)
  {
    if (key == 4 || key == 16)
    {
      animCounter = -20;
      selectedIndex = (maxIdx + --selectedIndex) % maxIdx;
      playCue(12);
      return;
    } else if (key == 6 || key == 17)
    {
      animCounter = 20;
      selectedIndex = (maxIdx + ++selectedIndex) % maxIdx;
      playCue(12);

       return;
    }

  }

  private void setSelectedOption(int key)
  {
    // Menu choices are accepted only at fadeLevel 2. Setting fadeLevel to 0 or 1 and clearing
    // exitPhase starts a transition, so repeated keys are ignored until fadeLevel returns to 2.
    if (fadeLevel == 2)
    {
      playCue(13);
      lastKey = key;
      exitPhase = 0;
      fadeLevel = 0;
    }
  }

  private void confirmMenu()
  {
    // Unlike the other choice handlers, this also accepts fadeLevel 0.
    if (fadeLevel == 2 || fadeLevel == 0)
    {
      playCue(13);
      exitPhase = 0;
      fadeLevel = 1;
    }
  }

  private void chooseOption(int i)
  {
    if (fadeLevel == 2)
    {
      playCue(13);
      lastKey = i;
      exitPhase = 0;
      fadeLevel = 0;
    }
  }

  private void setPendingDelay(int tick)
  {
    if (fadeLevel == 2)
    {
      playCue(13);
      exitPhase = 0;
      fadeLevel = 1;
      // The tick is stored for use once the transition that starts here ends.
      lastTick = tick;
    }
  }

  private int tryBuy()
  {
    // Mode 202 charges the price difference between the chosen entry and the item already owned.
    // Mode 203 charges the chosen gridValues entry, and mode 204 charges a flat 700. Any other
    // mode charges nothing, so the purchase always succeeds and progress is still saved.
    int newBalance = balance;
    if (mode == 202)
      newBalance -= nodeParents[selectedIndex] -
              altOffsetTable[itemCount];
    else if (mode == 203)
      newBalance -= gridValues[selectedIndex];
    else if (mode == 204)
    	newBalance -= 700;
    if (newBalance >= 0)
    {
       if (mode == 202)
         itemCount = selectedIndex;
       else if (mode == 203)
         gearIndex = selectedIndex;
       else if (mode == 204)
        	 deaths = selectedIndex;
         balance = newBalance;
      saveProgress(1, 0);
      return 1;
    }
    return 0;
  }

  private void adjustBoost(int direction)
  {
    // combo stays in 0 to 6 because it indexes a column of animEvents.
    if (direction == 0)
    {
      if (combo < 6)
        combo++;
      return;
    } else if (direction == 1 && combo > 0)
    {
      combo--;
      return;
    }
  }

  private void updatePhysics()
  {
	  int limited;
    if (state == 2 && collisionFlag == 0)
    {
      // Lateral drift builds with speed times a section factor looked up from lap progress.
      // chainTimer keeps a copy clamped to ±6000, while brakeForce itself is clamped to ±10000.
      brakeForce += gravityTicks * delayTable[bonusScore / 30 / 200] / 4;
      if (brakeForce > 6000)
        limited = 6000;
      else if (brakeForce < -6000)
        limited = -6000;
      else
    	limited = brakeForce;
      chainTimer = limited;

      if (brakeForce > 10000)
        limited = 10000;
      else if (brakeForce < -10000)
        limited = -10000;
      else
        limited = brakeForce;
      brakeForce = limited;


      // Integer division makes this 15 below top speed and 1 at top speed.
      scoreLimit = 15 - 14 * (gravityTicks / bossTimer);
      if (gravityTicks == 0)
	        jumpTicks = this.jumpTicks;

        else
          this.jumpTicks += sineTable(4 * brakeForce / 50 / 10) * gravityTicks / 100;

      // Drifting past ±2000 stops the drive. Between 1000 and 2000 either way, combo is forced
      // down to 3 when the gear is above 3, and scoreLimit drops to 2.
      if (this.jumpTicks > 2000)
      {
        this.jumpTicks = 2000;
        resetDrive();
        startReload();
      }
      else if (this.jumpTicks < -2000)
      {
        this.jumpTicks = -2000;
        resetDrive();
        startReload();
      }
      else if (this.jumpTicks > 1000)
      {
        if (delay > 3)
          combo = 3;
        scoreLimit = 2;
      }
      else if (this.jumpTicks < -1000)
      {
        if (delay > 3)
          combo = 3;
        scoreLimit = 2;
      }
      if (alphaLevel == 1 && bestTime3 == 1 && state == 2)
      {
        this.jumpTicks = -1500;
        bonus = 1;
        combo = 0;
        brakeForce = 0;
        chainTimer = 0;
        highScore = 0;
      }

      if (state != 3 && gravityTicks == 0 && this.jumpTicks < -1000 && bestTime3 == 1)
        setState(3);

    }
    if (collisionFlag == 0)
    {
      // Top speed falls as checkpoint drops below 100.
      bossTimer = animEvents[itemCount][6] - (100 - checkpoint);

      int i = animEvents[itemCount][combo];
      rowCount = 0;
      // The gear becomes the first column whose threshold exceeds the speed. If the speed reaches
      // all seven thresholds, delay keeps its previous value.
      do
      {
        if (rowCount >= 7)
          break;
        if (gravityTicks < animEvents[itemCount][rowCount])
        {
          delay = rowCount;
          break;
        }
        rowCount++;
      } while (true);
      if (combo <= 0)
      {
        delay = 0;
        i = 0;
      }

      // A gear change queues an event. Any drop queues 6, and a rise queues 1 to 5 according to
      // the new gear.
      if (multiplier > delay)
        setPendingEvent(6);
      else if (multiplier != delay)
        if (delay == 0)
          setPendingEvent(1);
        else if (delay == 1)
          setPendingEvent(1);
        else if (delay == 2)
          setPendingEvent(2);
        else if (delay == 3)
          setPendingEvent(2);
        else if (delay == 4)
          setPendingEvent(3);
        else if (delay == 5)
          setPendingEvent(4);
        else
          setPendingEvent(5);


      multiplier = delay;
      // i is the speed cap for the current combo. bonus is 0 below i - 1, 2 exactly at i - 1
      // unless already 1, and 1 otherwise, meaning the car slows by 17 per tick.
      if (gravityTicks < i - 1)
        bonus = 0;
      else if (gravityTicks <= i - 1 && bonus != 1)
        bonus = 2;
      else
        bonus = 1;
      // Accelerating raises the crashCount accumulator, capped at 100000, and maps it to speed
      // through computeSpeedUp. In gears above 4, heavy steering instead slows the car, and
      // crashCount is recomputed so the two stay in step.
      if (bonus == 0)
      {
        if (delay > 4)
          if (abs(accelFactor) < 300)
          {
            crashCount += 100 * ((delay - 1) / 2 + 1);
            if (crashCount > 100000)
              crashCount = 100000;
            gravityTicks = computeSpeedUp(crashCount);
          }
          else if (abs(accelFactor) < 350)
          {
            gravityTicks--;
            crashCount = computeSpeedDown(gravityTicks);
          }
          else
          {
            gravityTicks -= 3;
            crashCount = computeSpeedDown(gravityTicks);
          }
        else
        {
          crashCount += 100 * ((delay - 1) / 2 + 1);
          if (crashCount > 100000)
            crashCount = 100000;
          gravityTicks = computeSpeedUp(crashCount);
        }
        if (gravityTicks >= i)
        {
          gravityTicks = i - 1;
          crashCount = computeSpeedDown(gravityTicks);
        }
      }
      else if (bonus == 1)
      {
        gravityTicks -= 17;
        crashCount = computeSpeedDown(gravityTicks);
      }
      // Both values are clamped together so that the accumulator and the speed never disagree
      // below zero.
      if (gravityTicks < 0 || crashCount < 0)
      {
        gravityTicks = 0;
        crashCount = 0;
      }
      {
    	  int i1;
    	  int i2;
        // collisionCount spans 2 to 9 across a gear's speed band. With a band of 100 to 200 and
        // speed 151, it is 2 + 350 / 100 = 5.
        if (delay == 0 || gravityTicks == 0)
          collisionCount = 0;
        else
        {
          if (delay != 0)
          {
            i1 = animEvents[itemCount][delay - 1];
            i2 = animEvents[itemCount][delay];
            collisionCount = 2 + 7 * (gravityTicks - i1 - 1) / (i2 - i1);
          }
        }
      }
    }
    // The held direction pushes accelFactor toward ±engineForces[deaths] in steps of one fifth.
    // A reversal first snaps it to 0, and steerDirection records the side.
    if (leftHeld == 1)
    {
      if (accelFactor < engineForces[deaths])
      {
        if (accelFactor < 0)
          accelFactor = 0;
        steerDirection = 0;
        accelFactor += engineForces[deaths] / 5;
      }
      else
        accelFactor = engineForces[deaths];
    }
    else if (rightHeld == 1)
    {
      if (accelFactor > -1 * engineForces[deaths])
      {
        if (accelFactor > 0)
          accelFactor = 0;
        steerDirection = 1;
        accelFactor -= engineForces[deaths] / 5;
      }
      else
        accelFactor = -engineForces[deaths];
    }
    else
    {
      // ease the steering back towards zero
      if (accelFactor != 0)
        if (steerDirection == 0)
          accelFactor -= 100;
        else if (steerDirection == 1)
          accelFactor += 100;
      // After release, accelFactor decays by 100 per tick. Once it crosses zero it is pinned at 0
      // and steerDirection becomes 2, so it does not oscillate.
      if (steerDirection == 0 && accelFactor < 0)
      {
        steerDirection = 2;
        accelFactor = 0;
      }
      else if (steerDirection == 1 && accelFactor > 0)
      {
        steerDirection = 2;
        accelFactor = 0;
      }
    }
    // A stationary car cannot steer, so drift stops changing.
    if (gravityTicks == 0)
    {
      accelFactor = 0;
      return;
    }
    brakeForce += accelFactor;
  }

  /**
   * This is a saturating curve that approaches bossTimer as the accumulator grows. With a curve
   * constant of 100, bossTimer 200 and an accumulator of 100, it gives 200 - 20000 / 200 = 100.
   */
  private int computeSpeedUp(int i1)
  {
    int j = delayTable2[curveIndex];
    return j * -1 * bossTimer / (i1 + j) + bossTimer;
  }

  /**
   * This is the inverse of computeSpeedUp: speed 100 with the same constants gives 20000 / 100 -
   * 100 = 100. The speed must stay below bossTimer or the divisor is zero.
   */
  private int computeSpeedDown(int i1)
  {
    int j = delayTable2[curveIndex];
    return j * -1 * bossTimer / (i1 - bossTimer) - j;
  }

  /**
   * This is the same inverse curve as computeSpeedDown, using the opponent's own curve and top
   * speed.
   */
  private int steerFactor(int i, int j)
  {
    int aiX = opponents[j].drag;
    int aiY = opponents[j].engine;
    return aiX * -1 * aiY / (i - aiY) - aiX;
  }

  private void resetDrive()
  {
    gravityTicks = 0;
    crashCount = 0;
    brakeForce = 0;
    chainTimer = 0;
    if (menuMode == 0)
      applyDamage(-1);
  }

  private void updateScoring()
  {
    // Progress advances by speed times the sine of 90 plus the drift angle, so drifting slows
    // progress along the track.
    if (gravityTicks >= 0)
		bonusScore += gravityTicks * sineTable(
    (90 + 4 * brakeForce / 50 / 10)) / 100;
    bonusScore2 = bonusScore % 200;
    // A lap is bodyWidth * 6000 units. On wrap, the lap time is recorded, added to a total capped
    // at 719999, and compared with the best lap. The race ends with state 4 after aiLevel laps.
    if (bonusScore > bodyWidth * 200 * 30)
    {
      bonusScore %= bodyWidth * 30 * 200;
      bestTimeRecord = bestTime;
      bestScore += bestTime;
      if (bestScore > 719999)
        bestScore = 719999;
      if (bestTime < bestTime2)
        bestTime2 = bestTime;
      inputMode++;
      if (inputMode >= aiLevel)
        setState(4);
      else
      {
        blinkPhase2 = 0;
        alphaLevel = 0;
        bestTime = 0;
        menuTimer = -100;
      }
    }
    if (finishFlag == 0 && bestTime < 719999)
      bestTime++;
    // fuseTicks drains by a tenth of the speed each tick. playIntro is called once it is empty, or
    // whenever checkpoint is below 10.
    if (menuMode == 0 && finishFlag == 0)
    {
      if (fuseTicks > 0)
      {
        fuseTicks -= gravityTicks / 10;
      }
      else
      {
        fuseTicks = 0;
        playIntro();
      }
      if (checkpoint < 10)
        playIntro();
    }
  }

  private void drawHud2()
  {
    if (alphaLevel == 1)
      drawSpritePlain(0, 110, skySprite);
    // The horizontal scroll offset changes only in state 2, in proportion to steering times speed.
    if (state == 2)
      gravity += -1 * (accelFactor * gravityTicks / 20000);
	// The backdrop slides over 500 pixels per 1000 offset units. At offset 0, 4200 % 1000 is 200,
	// so x = 5 * 300 / 10 = 150.
	int j = (5 * (500 - (4200 + gravity) % 1000)) / 10;
    if (cellIndex == 0)
      drawSpritePlain(j, 117, cityBackground2);
    else if (cellIndex == 1)
      drawSpritePlain(j, 117, cityBackground3);
    else if (cellIndex == 2)
      drawSpritePlain(j, 117, cityBackground4);
    else if (cellIndex == 3)
      drawSpritePlain(j, 117, boxSprite);
    else if (cellIndex == 4)
      drawSpritePlain(j, 117, bulletSprite);
    else if (cellIndex == 5)
      drawSpritePlain(j, 117, cityBackground6);
    // Two copies of the ladder sprite use the same offset, 240 apart in phase, so the pattern
    // repeats every 480 units.
    drawSpritePlain(240 - (11760 + gravity) % 480, 137, ladderSprite);
    drawAltSpriteRightAligned(240 - (12000 + gravity) % 480 + 240, 137, ladderSprite, 1);
  }

	/*
	 * Draws one frame of a pseudo-3D racing view, with the road rows, ground, stripes, finish banner,
	 * the player's car, the seven opponents and a marker for the nearest rival behind, and advances
	 * the opponents' physics each tick. Track positions use 200 units per segment and 30 segments per
	 * delayTable entry, so one lap is bodyWidth * 30 * 200 units. renderTrack builds the per-row
	 * arrays posX, heightTable, trackYs and posY, while sortAndDrawOpponents recomputes the same curve
	 * sums for each opponent's exact depth. updateRace resolves player/opponent contacts, steers and
	 * accelerates the AI cars, wraps their laps and runs pit stops. Every method uses the shared field
	 * loopIndex as its loop counter, so none of them may be called from inside another's loop.
	 */
    private void renderTrack()//绘制赛道
    {
        int height = 0;

        if(musicLevel==1)
        {
            // Row k sits at depth 200 * k - bonusScore2 before scaling; for example, row 3 with
            // bonusScore2 = 50 gives 550.
            for(loopIndex = 0; loopIndex < 41; loopIndex++) {
                posX[loopIndex] = calcScaleGap(200 * (loopIndex - 1) - bonusScore2 + 200);//地图片的物理模型（计算坐标值）
                heightTable[loopIndex] = calcScaleStep(200 * (loopIndex - 1) - bonusScore2 + 200);//地图片的物理模型（计算高度值）
            }

            // value_1 adds each row's curve and value_2 adds value_1, a double sum, so a steady
            // curve bends the road quadratically. With a curve value of 1 on full rows, value_1 is
            // 4000, 8000, 12000 and value_2 / 2000 gives shifts of 2, 6 and 12.
            int value_1 = 0;
            int value_2 = 0;
            for (loopIndex = 0; loopIndex < 41; loopIndex++)
            {
                if (loopIndex == 0) {
                    int slot_Tracklong;
                    // delayTable must have an entry for every block index (bonusScore / 200 + 40)
                    // / 30 reached here; for example, bonusScore = 6100 gives block 1 for row 0.
                    slot_Tracklong = (bonusScore / 200 + loopIndex) / 30;
                    // the first segment only counts its remaining part
                    value_1 += delayTable[slot_Tracklong] * (200 - (bonusScore) %  200) * 20;
                    value_2 += value_1;
                }
                else {
                    value_1 += delayTable[(bonusScore / 200 + loopIndex) / 30] * 200 * 20;
                    value_2 += value_1;
                }

                // Horizontal values are kept at 20 times screen scale: 1760 / 20 = 88 is the car's
                // x, and the jumpTicks term shifts far rows more than near ones; difficulty must
                // not be zero.
                trackYs[loopIndex] = 1760+(difficulty*20-posX[loopIndex]-100)*jumpTicks*carMass/difficulty/1000;

                trackYs[loopIndex] += ((value_2/10)/200);
                trackYs[loopIndex] += posX[loopIndex]*chainTimer/50/50;
            }
            // posY serves as the road's half-width in the 20x scale: the road spans trackYs ±
            // posY, and the wider band spans ± 2 * posY.
            for (loopIndex = 0; loopIndex < 41; loopIndex++) {
                posY[loopIndex] = calcDrift(heightTable[loopIndex]);
            }
        }
        else
        {
            int value_1 = 0;
            int value_2 = 0;
            for (loopIndex = 0; loopIndex < 41; loopIndex++)
            {
                value_1 += delayTable[(bonusScore / 200 + loopIndex) / 30] * 200 * 20;
                value_2 += value_1;
                trackYs[loopIndex] = 1760+(difficulty*20-posX[loopIndex]-100)*jumpTicks*carMass/difficulty/1000;
                trackYs[loopIndex] += ((value_2/10)/200);
                trackYs[loopIndex] += posX[loopIndex]*chainTimer/50/50;
            }
        }
		// Ground draw
		int i1 = calcScreenX(posX[40]);
        //变换单独水路和草原颜色


        if (cellIndex == 0) {
            //grass
            setColorRgb(51,102,51);
        }
        else if (cellIndex == 1) {
            //road2
            setColorRgb(204,153,0);
        }
        else if (cellIndex == 2) {
            //grass
            setColorRgb(51,102,51);
        }
        else if (cellIndex == 3) {
            //road3
            setColorRgb(102,102,153);
        }
        else if (cellIndex == 4) {
            //grass
            setColorRgb(51,102,51);
        }
        else if (cellIndex == 5) {
            //road1
            setColorRgb(51,102,153);
        }

        fillRectSize(0,i1, 176,220 - i1);
        // These start values are never drawn, because the pass for row 41 only records its edges
        // for the next row.
        int si = 9999,si1 = 0,si2 = 0,si3 = 0;
//      渐变透视效果描边赛道
        for (loopIndex = 41; loopIndex >= 0; loopIndex--) {

            int screenY = calcScreenX(posX[loopIndex]);
			// innerX is the road's left edge and outerX the band's left edge, both already divided
			// to screen scale.
			int innerX = (trackYs[loopIndex] - posY[loopIndex]) / 20;
			int outerX = (trackYs[loopIndex] - (posY[loopIndex] << 1)) / 20;
			si2 = screenY;
			if (loopIndex != 41) {
                int i3;
                int i4;
				if (((bonusScore / 200 + loopIndex) / 30) > lastLap) {
                    if (menuMode == 0) {
						alphaLevel = 1;
					}
				}
				// Width 2 * posY / 20 comes from the farther row; doubled, it covers that row's
				// whole ± 2 * posY band.
				i3 = (posY[loopIndex + 1] << 1) / 20;
				// The stripe phase is 0 or 1; for example, effectLevel = 1, segment 5 and loopIndex
				// 40 give 104 % 24 = 8, 8 % 8 = 0, 0 / 4 = 0, so the colour row is cellIndex * 2.
				i4 = (((bonusScore / 200 + 100 - (41 - loopIndex)) / effectLevel) % 24) % 8 / 4 + (cellIndex * 2);
				setColorRgb(animTimes[i4][0],
						animTimes[i4][1],
						animTimes[i4][2]);
				// 顶部第N段
				fillRectSize(si1, si3, i3 << 1, abs(si2 - si3) + 1);
				// The % 4 / 2 phase changes twice as often as the band's % 8 / 4 phase.
				i4 = (((bonusScore / 200 + 100 - (41 - loopIndex)) / effectLevel) % 24) % 4 / 2 + (cellIndex * 2);
				// 转角
				if (bonusScore / 200 == 30 * bodyWidth - loopIndex) {
					setColorRgb(222,222,222);
				}
				else {
					setColorRgb(animFrames[i4][0],
							animFrames[i4][1],
							animFrames[i4][2]);
				}

				// Road surface from trackYs - posY, with width 2 * posY / 20, drawn over the band.
				fillRectSize(si, si3, i3, abs(si2 - si3) + 1);// 绘制描边
			}
			si = innerX;
			si1 = outerX;
			si3 = si2;
		}
        // After the loop si2 equals si3, so this is a 1-pixel strip between row 0's two left
        // edges.
        fillRectSize(si, si3, abs(si - si1) , abs(si2 - si3) + 1);

		int i2 = bonusScore / 200;
        int xStep,thumbOffset,nextHeight,value_1,value_2,vp,vp1;

		for (loopIndex = 0; loopIndex < 40; loopIndex++) {
            xStep = calcScreenX(posX[loopIndex]);
            thumbOffset = calcScreenX(posX[loopIndex + 1]);
            height = trackYs[loopIndex];
            nextHeight = trackYs[loopIndex + 1];
            value_1 = posY[loopIndex];
            value_2 = posY[loopIndex + 1];
			// Draw stripes
			if (i2 % 8
					== (41 - loopIndex) % 8)// 判断此格子-当前位置
            {
                if(musicLevel ==0)
                {
                    // 两条红色竖格
                    setColorRgb( 100, 0, 0);
                    drawLine((height + value_1) / 20, xStep, (nextHeight + value_2) / 20, thumbOffset);
                    drawLine((height - value_1) / 20, xStep, (nextHeight - value_2) / 20, thumbOffset);

                }

                // Grey fades 2 per row, from 200 at row 0 to 122 at row 39.
                setColorRgb(200 - (loopIndex << 1),200 - (loopIndex << 1),200 - (loopIndex << 1));

//              画中间的白线
                drawLine(height / 20, xStep, nextHeight / 20, thumbOffset);

				// Lane lines at half of the half-width, on each side of the centre line.
				vp = value_1 / 2;
				vp1 = value_2 / 2;

                drawLine((height + vp) / 20, xStep, (nextHeight + vp1) / 20, thumbOffset);
                drawLine((height - vp) / 20, xStep, (nextHeight - vp1) / 20, thumbOffset);
            }
        }
        //树的建模
        int i6 = (bonusScore / 200);
        // Once a row falls outside the first eleven and last ten delayTable blocks of the lap, the
        // loop stops for all nearer rows.
        for (loopIndex = 40; loopIndex >= 0; loopIndex--) {
            int value_3 = posY[loopIndex];//画树高的值
            if ((((i6 + loopIndex) / 30) > 10)
                    && ( ((i6 + loopIndex) / 30) < (bodyWidth - 10)) ){
                break;}
			if (i6 % 40 == (41 - loopIndex) % 40) {
                setColorRgb(53 + (loopIndex << 1),0 + (loopIndex << 2),152 + loopIndex);//渐变树
				if (loopIndex < 38) {
					value_3 = posY[loopIndex + 2] << 1;
				}
				setColorRgb(157,169,255);
                setColorRgb(0,0,0);
			}
            // finish banner
			if ((inputMode + 1) == aiLevel && i6 == 30 * bodyWidth - loopIndex)
            {
				// Banner height comes from the row's half-width; value_3 is doubled from two rows
				// further only on the tree rows at 263.
				int thumbOffsetX = value_3 * 6 / 400;
				int xPos1 = (trackYs[loopIndex] - posY[loopIndex]) / 20;
				int xPos2 = (trackYs[loopIndex] + posY[loopIndex]) / 20;
				thumbOffset = calcScreenX(posX[loopIndex]);

				setColorRgb(10,0,10);
				setColorRgb(255,255,255);
				// The banner rises thumbOffsetX above the row and is 3/10 of it tall, spanning the
				// road's ± posY edges.
				fillRectSize(xPos1, thumbOffset - thumbOffsetX, xPos2 - xPos1, (thumbOffsetX * 3) / 10);
				setColorRgb(0,0,0);
				drawBox(xPos1, thumbOffset - thumbOffsetX,
                        xPos2, thumbOffset - thumbOffsetX + (thumbOffsetX * 3) / 10);
				// Checkerboard: ten dark cells at even twentieths in the top half and ten at odd
				// twentieths in the bottom half, each 1/20 of the banner wide.
				for (colOffset = 0; colOffset < 10; colOffset++) {
					fillRectSize(xPos1 + (((xPos2 - xPos1) << 1) * colOffset) / 20, thumbOffset
									- thumbOffsetX, (xPos2 - xPos1) / 20,
									(thumbOffsetX * 3) / 20);
					fillRectSize(xPos1
									+ ((xPos2 - xPos1) * (2 * colOffset + 1)) / 20, thumbOffset
									- thumbOffsetX + ((thumbOffsetX * 3) / 20), (xPos2 - xPos1) / 20,
							(thumbOffsetX * 3) / 20);
				}
            }

		}
	}

	/**
	 * Function: name <br>
	 * Class.Function: renderPlayerCar <br>
	 * Description: 绘制玩家当前车辆
	 */
	private void renderPlayerCar() {

        int shockRangeX = 0, shockRangeY = 0;

        // Shakes only in state 2 when bestTime is a multiple of scoreLimit; each offset is -1 or 0
        // when randomInt returns a non-negative number.
        if((bestTime % scoreLimit == 0)&&(state == 2))
        {
            //抖动范围x
            shockRangeX = randomInt(0, 10) % 2 - 1;//抖动范围y
            shockRangeY = randomInt(0, 10) % 2 - 1;
        }

        //车被碰到的闪烁
        if (collisionFlag == 1 ) {

            setColorRgb(255,0,0);
        }
        // The order of the tests matters: with engineForces = 300, accelFactor ≥ 200 selects
        // sprite 2, 60..199 selects 1, -60..-199 selects 3, ≤ -200 selects 4, and the rest select
        // 0.
        if(accelFactor >= engineForces[deaths] * 2 / 3)
            drawSpritePlain(88 + shockRangeX, 209 - cooldown + shockRangeY, enemies[2]);
        else if(accelFactor >= engineForces[deaths] /5)
            drawSpritePlain(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[1]);
        else if(accelFactor <= engineForces[deaths] * -2 / 3)
            drawSpritePlain(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[4]);
        else if(accelFactor <= -engineForces[deaths] /5)
            drawSpritePlain(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[3]);
        else
            drawSpritePlain(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[0]);



		// Draw car
        drawSpritePlain(88 + shockRangeX, 230 - cooldown + shockRangeY, carMainSprite);



        // toggles the blinker every two segments
		if (attackPower != (bonusScore / 200) / 2) {
			if (blinkPhase == 1) {
				blinkPhase = 0;
			} else {
				blinkPhase = 1;
			}

		}
        if (blinkPhase == 1)
            drawSpritePlain(86+shockRangeX, 220 - cooldown+shockRangeY, blinkerSprite);
        attackPower = (bonusScore / 200) / 2;


		if (menuMode == 0) {

            // nearest opponent behind the player, within 3000
            int ai_target = 0,diff = -9999;
            int dist;

			// An opponent ahead is moved back by a lap so it counts as behind: with a lap of
			// 60000, an opponent at 59000 and the player at 1000 give 58000 - 60000 = -2000. The
			// largest negative distance within 3000 wins, pitted cars (state 2) are skipped, and
			// with >= a later index wins ties.
			for (loopIndex = 0; loopIndex < 7; loopIndex++) {
                if ((dist = opponents[loopIndex].pos - bonusScore) > 0) {
                    dist -= 30
							* bodyWidth * 200;
				}
                if ((dist >= diff)
						&& ((dist < 0)
								&& (abs(dist) < 3000))
						&& opponents[loopIndex].state != 2)// 判断AI状态
                {
                    ai_target = loopIndex;
                    diff = dist;
                }
            }

			// -9999 means no candidate, since every accepted distance is above -3000.
			if (diff != -9999)
            {
                // The marker goes left (x 46) when the rival's lateral is greater than the
                // player's, else right (x 128); the return stops a second draw.
                if (jumpTicks < opponents[ai_target].lateral) {

                    drawRaceMarker(46, 209 - cooldown,
							ai_target, diff);
					return;
				}
                drawRaceMarker(128, 209 - cooldown,
						ai_target, diff);
			}
		}
	}

    /**
     * Function: name <br>
     * Class.Function: drawRaceMarker <br>
     * Description: 绘制指向身后对手的标记
     */
    private void drawRaceMarker(int indicatorX, int indicatorY, int aiTarget, int distance) {

        int lateralDiff = jumpTicks - opponents[aiTarget].lateral;// 横向距离diff
        // Distance lies in (-3000, 0): trackLen1 grows 0..9 with the gap, trackLen2 shrinks from
        // 20, and imgNum is 0..2. At -1500 these are 5, 10 and 1, and lateralDiff = -400 puts the
        // arrow at indicatorX + 10 - 5 - 4.
        int trackLen1 = 10 * abs(distance) / 3000;
        int trackLen2 = 20 * (3000 - abs(distance)) / 3000;
        int imgNum = 3 * abs(distance) / 3000;// 计算尺寸

        // draw bars
        drawSpritePlain(indicatorX, indicatorY, barSprite);

        // Draw arrow
        setClipRegion(indicatorX - 10, indicatorY, indicatorX + 10, indicatorY + 16);// 剪裁框

        if (lateralDiff < 0)// 画箭头的符号
        {
            drawSpritePlain(indicatorX + 10 - trackLen1 - ((trackLen2
                    * abs(lateralDiff)) / 1000), indicatorY + 10,
                    barFillSprites[imgNum]);
        } else {
            drawSpritePlain(indicatorX - 10 + trackLen1 + ((trackLen2
                    * abs(lateralDiff)) / 1000), indicatorY + 10,
                    barFillSprites[imgNum]);
        }
        setClipRegion(0, 0, 176, 220);// 剪裁框
    }

    private void sortAndDrawOpponents()
    {

        // rank according to their distance from the player…
        for (int i1 = 0; i1 < 7; i1++)
        {
            errorLog[i1][0] = i1;
            errorLog[i1][1] = opponents[i1].pos - bonusScore;
            // A car behind wraps to lap length minus the gap; with a lap of 60000, -1000 becomes
            // 59000, so it sorts first and is then culled.
            if (errorLog[i1][1] < 0)
            {
                errorLog[i1][1] = bodyWidth * 30 * 200
                        + errorLog[i1][1];
            }
            for (int i2 = i1; i2 > 0; i2--)
            {
                if (errorLog[i2][1] > errorLog[i2 - 1][1])
                {
                    int i3 = errorLog[i2][0];
                    int i4 = errorLog[i2][1];
                    errorLog[i2][0] = errorLog[i2 - 1][0];
                    errorLog[i2][1] = errorLog[i2 - 1][1];
                    errorLog[i2 - 1][0] = i3;
                    errorLog[i2 - 1][1] = i4;
                }
                else
                {
                    break;
                }
            }
        }

        for (int i1 = 0; i1 < 7; i1++)
        {
            int i2;
            if ((i2 = opponents[errorLog[i1][0]].pos - bonusScore) < 0)
            {
                i2 = bodyWidth * 30 * 200 + i2;
            }
            if (opponents[errorLog[i1][0]].state != 2)
            {
                int finalIndex = errorLog[i1][0];

                int dif_lateral_abs = opponents[finalIndex].lateral;// 横向距离

                int pos = i2;
                pos += 100;
                // Only cars within 8800 units, 44 segments, ahead are drawn.
                if (pos < -200 || pos > 8800)
                {
                    continue;
                }

                // For example, pos 1350 gives segment 6 with 150 units into it.
                int index = pos / 200;
                int mod = pos % 200;
                int depth = calcScaleGap(pos);
                int pos_z = calcDrift(calcScaleStep(pos));
                int target_z = depth;
                int target_index = index;

                int value_1 = 0;
                int value_2 = 0;
                // The same double sum as renderTrack, but the last segment is weighted by mod, so
                // the car sits on the road's bend at its exact depth.
                for (loopIndex = 0; loopIndex <= target_index; loopIndex++)
                {
                    if (loopIndex == target_index)//只计算到当前位置
                    {
                        value_1 += delayTable[(bonusScore / 200 + loopIndex) / 30] * mod * 20;
                    }
                    else
                    {
                        value_1 += delayTable[(bonusScore / 200 + loopIndex) / 30] * 200 * 20;
                    }
                    value_2 += value_1;
                }
                // 目标在屏幕上的位置
                int target_now_z = 1760+(difficulty*20-target_z-100)*jumpTicks*carMass/difficulty/1000+value_2/10/200+target_z*chainTimer/50/50;

                // scale
                int frame_target = (7000 - pos_z) * 23 / carMass / 20;
                // lateral is applied as thousandths of pos_z, so lateral 1000 moves the car left
                // by the whole pos_z.
                int target_pos_x = ((target_now_z + (pos_z * -1 * dif_lateral_abs / 1000)) / 20);
                int target_pos_y = calcScreenX(depth);
                if (frame_target >= 1 && frame_target <= 24) {
                    drawSpritePlain(target_pos_x, target_pos_y, platformSprites[frame_target - 1]);
                }
                else if(frame_target < 1)
                {
                    drawSpritePlain(target_pos_x, target_pos_y, platformSprites[0]);
                }
                else
                {
                    drawSpritePlain(target_pos_x, target_pos_y, platformSprites[23]);
                }
            }
        }

    }

    //物理引擎
    private void updateRace()
    {
        // number of opponents that finished all laps
        int imgNum = 0;
        // Cleared every tick and set by any contact; renderPlayerCar reads it in the same frame.
        collisionFlag = 0;
        // collisions with the player
        if(finishFlag==0)
        {
            int speed2,speed3,distanceTemp,i6;
            for (int i = 0; i < 7; i++)
            {
                // Reset so that the AI steering below skips only the cars hit this tick.
                opponents[i].hit = 0;
                // Both overlaps must be positive for contact: a lateral gap of 50 gives 150 and a
                // position gap of 30 gives 70, and 150 ≥ 70 takes the frontal branch.
                distanceTemp = 200 - abs(jumpTicks - opponents[i].lateral);
                i6 = 100 - abs(bonusScore - opponents[i].pos);
                if((distanceTemp > 0)&& (i6 > 0))
                {
                    // Only racing cars (state 0) collide; pitting cars pass through.
                    if (opponents[i].state != 0)
                        continue;
                    if (distanceTemp >= i6)
                    {
                        i6 = (gravityTicks - opponents[i].speed) / 2;
                        // + binds before <<, so this is (sum * 4) / 10; with player speed 100 and
                        // opponent speed 60 the opponent gets 64 + 20 = 84 and the player drops to
                        // 70.
                        speed3 = (gravityTicks + opponents[i].speed << 2) / 10;
                        opponents[i].speed = speed3 + i6;
                        // The car in front is put 150 units ahead of the other, so the two no
                        // longer overlap on the next tick.
                        if (bonusScore > opponents[i].pos)
                        {
                            bonusScore = opponents[i].pos + 100 + 50;
                        }
                        else
                        {
                            opponents[i].pos = bonusScore + 100 + 50;
                        }
                        combo--;
                        if (combo < 1)
                        {
                            combo = 1;
                        }
                        gravityTicks = (gravityTicks * 7) / 10;
                        crashCount = computeSpeedDown(gravityTicks);
                    }
                    else if (distanceTemp < i6)
                    {
                        // Side hit: both take the average speed and are pushed 130 to either side
                        // of their lateral midpoint; lateral values 300 and 200 become 380 and
                        // 120.
                        i6 = (gravityTicks + opponents[i].speed) / 2;
                        speed3 = (jumpTicks + opponents[i].lateral) / 2;
                        speed2 = i6;
                        gravityTicks = speed2;
                        opponents[i].speed = speed2;
                        if (jumpTicks > opponents[i].lateral)
                        {
                            jumpTicks = speed3 + 100 + 30;
                            opponents[i].lateral = speed3 - 100 - 30;
                        }
                        else
                        {
                            jumpTicks = speed3 - 100 - 30;
                            opponents[i].lateral = speed3 + 100 + 30;
                        }
                    }
                    startReload();
                    applyDamage(i);
                    collisionFlag = 1;
                    opponents[i].hit = 1;
                }
            }// for
        }
        else
            for (int i = 0; i < 7; i++)
                opponents[i].hit = 0;
        //   1-2、运行操作
        int tmp5;
        int tmp6;
        int tmp7;
        // Steering and gear run only for unhit racing cars; the speed step below runs for all
        // seven, pitting ones included.
        for (int i = 0; i < 7; i++)
        {
            if (opponents[i].hit == 0
                    && opponents[i].state == 0)
            {
                int self = i; //index
                tmp5 = opponents[self].pos;
                tmp6 = opponents[self].pos;
                int segment = (tmp6 / 200) / 30;
                tmp7 = 0;
                // cellCount holds the previous opponent's curve magnitude; when it is zero, the
                // car heads for -800 before a negative curve and for 800 otherwise, including when
                // the scan finds no curve at all.
                if (cellCount == 0)
                {
                    // Scans forward up to a full lap of blocks, wrapping around.
                    for (loopIndex = 0; loopIndex < bodyWidth; loopIndex++)
                    {
                        if (delayTable[(segment + loopIndex) % bodyWidth] != 0)
                        {
                            tmp7 = delayTable[(segment + loopIndex) % bodyWidth];
                            break;
                        }
                    }// for
                    if (tmp7 < 0)
                    {
                        tmp6 = -100 * 8;// 取里道
                    }
                    else
                    {
                        tmp6 = 100 * 8;// 取外道
                    }
                    // Moves halfway toward the target, clamped to maxLateral; at lateral 200 with
                    // target 800 the step is 300, cut to 120 if maxLateral is 120.
                    tmp6 = (tmp6 - opponents[self].lateral) / 2;
                    if (tmp6 > opponents[self].maxLateral)
                    {
                        tmp6 = opponents[self].maxLateral;
                    }
                    else if (tmp6 < -opponents[self].maxLateral)
                    {
                        tmp6 = -opponents[self].maxLateral;
                    }
                    opponents[self].lateral += tmp6;
                }
                else
                {
                    tmp6 = (0 - opponents[self].lateral) / 2;
                    if (tmp6 > opponents[self].maxLateral)
                    {
                        tmp6 = opponents[self].maxLateral;
                    }
                    else if (tmp6 < -opponents[self].maxLateral)
                    {
                        tmp6 = -opponents[self].maxLateral;
                    }

                    opponents[self].lateral += tmp6;
                }
                cellCount = abs(delayTable[segment]);
                // Looks 2000 units ahead, wrapped: with a lap of 60000, a car at 59000 gives -1000
                // + 2000 = 1000, block 0.
                if (((tmp5) + 2000) > bodyWidth * 200 * 30)// 采样，查看是否超界
                {
                    tmp5 -= bodyWidth * 200 * 30;
                }
                cellSize = abs(delayTable[(((tmp5) + 2000) / 30) / 200]);
                // Sharper curves give lower gears, from 6 on straights down to 2, and the target
                // speed is engine * gear / 6.
                if (abs(cellSize) == 0)
                {
                    opponents[self].gear = 6;
                }
                else if (abs(cellSize) == 1)
                {
                    opponents[self].gear = 5;
                }
                else if (abs(cellSize) == 2)
                {
                    opponents[self].gear = 4;
                }
                else if (abs(cellSize) == 3)
                {
                    opponents[self].gear = 4;
                }
                else if (abs(cellSize) == 4)
                {
                    opponents[self].gear = 3;
                }
                else
                {
                    opponents[self].gear = 2;
                }
            }
            // 速度
            int index = i;

            int action;

            // curve speed is a function of gear and engine power
            if (opponents[index].gear == 0)
            {
                tmp6 = 0;
                opponents[index].steps = 1;
            }
            else
            {
                tmp6 = (opponents[index].engine * opponents[index].gear)
                        / 6;

                // engine must not be zero; the result is kept at 0 or more.
                opponents[index].steps = ((opponents[index].speed * 6) - 10)
                        / opponents[index].engine
                        + 1;
                if (opponents[index].steps < 0)
                {
                    opponents[index].steps = 0;
                }
            }
            // action 0 accelerates below the target, action 2 holds exactly at it, and action 1
            // brakes above it or when both equal 1.
            if (opponents[index].speed < tmp6)// 当前速度
            {
                action = 0;
            }
            else if ((opponents[index].speed <= tmp6)
                    && (opponents[index].speed != 1))
            {
                // fricts with the ground and slow down the car to curve
                // speed
                action = 2;
            }
            else
            {
                action =  1;
            }

            if (action == 0)
            {
                // steerForce grows each tick, faster at higher player speed, up to 100000; speed =
                // engine * steerForce / (steerForce + drag) approaches engine, so engine 200, drag
                // 1000 and steerForce 1000 give 100.
                opponents[index].steerForce += (100
                        * (gravityTicks / 100 + 1));
                if (opponents[index].steerForce > 100000)
                {
                    opponents[index].steerForce = 100000;
                }
                // speed not surpass brake force
                opponents[index].speed = (-1 * opponents[index].drag * opponents[index].engine)
                        / (opponents[index].steerForce + opponents[index].drag)
                        + opponents[index].engine;

                if (opponents[index].speed > tmp6)
                {
                    opponents[index].speed = tmp6;
                    opponents[index].steerForce = steerFactor(
                            opponents[index].speed, index);
                }
            }
            else if (action == 1)
            {
                // Brakes by 17 per tick and keeps steerForce matched to the new speed.
                opponents[index].speed -= 17;

                opponents[index].steerForce = steerFactor(
                        opponents[index].speed, index);
            }

            if(opponents[index].speed < 0)
            {
                opponents[index].speed = 0;
                opponents[index].steerForce = 0;
            }
            opponents[index].pos += opponents[index].speed;
            // The timer drains by speed / 10 only while it is positive, and it can end below zero.
            if(opponents[index].timer > 0)
            {
                opponents[index].timer = opponents[index].timer - opponents[index].speed / 10;
            }

            // Strictly past the lap length: with a lap of 60000, 60100 becomes 100 with laps + 1.
            if (opponents[index].pos > ((200 * bodyWidth) * 30))// 拉圈
            {
                opponents[index].laps++;
                opponents[index].pos = opponents[index].pos
                        % ((200 * bodyWidth) * 30);
            }
            if (opponents[index].laps >= aiLevel)
            {
                imgNum++;
            }
        }

        // pit stops
        for (int k = 0; k < 7; k++)
        {
            // Pit handling applies only once this block index, which adds the car's own index k,
            // passes lastLap.
            if ((opponents[k].pos / 200 + k) / 30 > lastLap)
            {
                if (opponents[k].state == 0)
                {
                    // A low timer or health below 30 starts the pit run with gear 0, so the car
                    // brakes to a stop.
                    if ((opponents[k].timer < 54000)
                            || (opponents[k].health < 30)){

                        opponents[k].state = 1;// 去维修站
                        opponents[k].gear = 0;
                        opponents[k].waitTicks = 0;
                    }

                }
                if ((opponents[k].speed == 0)
                        && (opponents[k].state == 1))// 就开始计算维修时间
                {
                    // The stop time is 140 - health ticks, so health 25 waits 115 ticks.
                    opponents[k].waitTicks = 100
                            - opponents[k].health
                            + 20
                            + 20;
                    opponents[k].state = 2;
                    opponents[k].waitCount = 0;
                }

                if (opponents[k].state == 2)// 在维修站
                {
                    if (opponents[k].waitCount < opponents[k].waitTicks)
                    {
                        opponents[k].waitCount++;
                    }
                    else
                    {
                        // Leaves the pit repaired with full health and timer 180000.
                        opponents[k].state = 0;
                        opponents[k].health = 100;
                        opponents[k].timer = 180000;
                    }
                }
            }
        }

        // While all seven have finished, aiSpeed drops every tick, and playIntro runs once it goes
        // negative.
        if (imgNum == 7)// 决定是否结束跑道
        {
            if (finishFlag == 0) {
                aiSpeed--;
                if (aiSpeed < 0) {
                    playIntro();
                }
            }
        }
    }

	/*
	 * Draws a fixed-size 176 by 220 overlay on a game canvas and runs a small frame-driven state
	 * machine on top of it. drawHud paints the rank, lap counter, time, speed digits and two blinking
	 * cell gauges from counters held in fields. drawState reads `state` and advances `menuTimer` once
	 * per call, so each screen (fade, countdown, running, repair, finish, popup) lasts a set number of
	 * frames before it calls setState. The helpers turn ticks into digits and positions, and
	 * updateTimers and playCue drive sound through a few int flags. `loopIndex`, `rowCount` and
	 * `offsetX` are shared scratch fields that several methods overwrite, so one loop on them must not
	 * call another.
	 */
	/**
	 * 绘制 user 界面的HUD
	 */
    private void drawHud()
    {
        setColorRgb(255, 255, 255);
        drawSpritePlain(19, 1, fireSprite);
        // 绘制当前排名（menuMode == 0）
        if (menuMode == 0) {
            // After the finish, in choiceMode 0, the fixed place blinkTicks + 1 replaces the live
            // rank. In other choice modes no rank digit is drawn.
            if (finishFlag == 1) {
                if (choiceMode == 0) {
                    drawSpritePlain(1, 1, digitSprites[blinkTicks + 1]);
                }
            } else {
                drawSpritePlain(1, 1, digitSprites[countRank()]);
            }
            // Modes 1 and 2 always show place 1.
            drawSpritePlain(27, 1, barrelSprites[8]);
        } else if (menuMode == 1 || menuMode == 2) {
            drawSpritePlain(1, 1, digitSprites[1]);
            drawSpritePlain(27, 1, barrelSprites[1]);
        }
        drawSpritePlain(1, 15, rowImage);
        drawTime(1, 23, bestTime);
        offsetX = 0;
        drawSpritePlain(0, 31, hatSprite);
        // Moves the lap digits right by however much hatSprite is wider than 21 pixels. A 29-pixel
        // hat gives +8.
        offsetX = hatSprite.sprite.getWidth() - 21;
        // 圈数
        int dispLap = (finishFlag == 1 && choiceMode == 0) ? aiLevel : (inputMode + 1);
        // The two-digit layout depends on inputMode + 1, not dispLap. Tens go at 25, ones at 33,
        // the fireSprite separator at 41, and then the total.
        if(inputMode + 1 > 9){
        	drawSpritePlain(25 + offsetX, 31, barrelSprites[dispLap / 10]);
	        drawSpritePlain(33 + offsetX, 31, barrelSprites[dispLap % 10]);
	        drawSpritePlain(41 + offsetX, 31, fireSprite);
	        if(aiLevel > 9){
	        	drawSpritePlain(49 + offsetX, 31, barrelSprites[aiLevel / 10]);
		        drawSpritePlain(57 + offsetX, 31, barrelSprites[aiLevel % 10]);
	        }else{
	        	drawSpritePlain(49 + offsetX, 31, barrelSprites[aiLevel]);
	        }
        }else{
	        // Single-digit lap: digit at 25, separator at 33, total from 41. For lap 3 of 12, that
	        // is digit 3 at 25, then 1 at 41 and 2 at 49.
	        drawSpritePlain(25 + offsetX, 31, barrelSprites[dispLap]);
	        drawSpritePlain(33 + offsetX, 31, fireSprite);
	        if(aiLevel > 9){
	        	drawSpritePlain(41 + offsetX, 31, barrelSprites[aiLevel / 10]);
		        drawSpritePlain(49 + offsetX, 31, barrelSprites[aiLevel % 10]);
	        }else{
	        	drawSpritePlain(41 + offsetX, 31, barrelSprites[aiLevel]);
	        }
        }
        
        drawSpritePlain(112, 1, bombSprite);
        loopIndex = 0;
        // One icon per collision, 4 pixels apart from x = 128. Indexes 0 to 5 use iconA, 6 and 7
        // use heartSprite, and higher counts draw nothing more.
        while(loopIndex < collisionCount)
        {
            if (loopIndex == 7) {
                drawSpritePlain(72 + (loopIndex << 2) + 56, 2, heartSprite);
            } else if (loopIndex == 6) {
                drawSpritePlain(72 + (loopIndex << 2) + 56, 2, heartSprite);
            } else if (loopIndex < 6) {
                drawSpritePlain(72 + (loopIndex << 2) + 56, 2, iconA);
            }
            loopIndex++;
        }
        // `delay` indexes digitSprites directly, so it must stay within that array.
        drawSpritePlain(157, 1, digitSprites[delay]);
        drawSpritePlain(140, 8, kmText);
        // 速度绘制
        drawSpritePlain(119, 8, barrelSprites[(gravityTicks << 2) / 10 / 100]);
        drawSpritePlain(125, 8, barrelSprites[((gravityTicks << 2) / 10 / 10) % 10]);
        drawSpritePlain(131, 8, barrelSprites[((gravityTicks << 2) / 10) % 10]);
        // 两个仪表的绘制
        if (menuMode == 0) {
            preloadSprite(damageText);
            // Right-aligns the label in a 27-pixel field by moving it left by its own width.
            offsetX = 27 - damageText.sprite.getWidth();
            drawSpritePlain(174 + offsetX, 32, damageText);
            drawSpritePlain(166, 23, gaugePanelImage);
            // 当前的血量
            int damageLevel;
            // checkpoint 100 gives 699 / 100 = 6 and no damage cells. checkpoint 50 gives 3, so
            // three cells. Java division truncates toward zero, so checkpoint 0 gives 0 and all
            // six cells.
            if ((damageLevel = ((7 * checkpoint) - 1) / 100) < 0) {
                damageLevel = 0;
            }
            int damageCells;
            // Cells fill from index 5 downward. At five or six cells, which is checkpoint 28 or
            // below, they draw only on even bestTime, so the gauge blinks.
            if (((damageCells = 6 - damageLevel) != 5) && (damageCells != 6)) {
                rowCount = 0;
                while (rowCount < damageCells) {
                    drawSpritePlain(166, 23, gaugeCellImages[5 - rowCount]);
                    rowCount++;
                }
            } else if ((bestTime % 2) == 0) {
                rowCount = 0;
                while (rowCount < damageCells) {
                    drawSpritePlain(166, 23, gaugeCellImages[5 - rowCount]);
                    rowCount++;
                }
            }
            offsetX = 0;
            preloadSprite(fuelText);
            offsetX = (fuelText.sprite.getWidth() - 17);
            drawSpritePlain(174 - offsetX, 58, fuelText);
            drawSpritePlain(166, 49, gaugePanelImage);
            int fuelLevel;
            // A full fuseTicks of 180000 gives 107999 / 18000 = 5, which lights cells 0 to 5.
            // Anything up to 30000 gives level 0.
            if ((fuelLevel = (((6 * fuseTicks) / 10) - 1) / 18000) < 0) {
                fuelLevel = 0;
            }
            // Levels 0 and 1 blink on even bestTime. They vanish completely once fuseTicks reaches
            // 0.
            if ((fuelLevel != 0) && (1 != fuelLevel)) {
                rowCount = 0;
                while (rowCount <= fuelLevel) {
                    drawSpritePlain(166, 49, gaugeCellImages[rowCount]);
                    rowCount++;
                }
            } else if (((bestTime % 2) == 0) && (fuseTicks > 0)) {
                rowCount = 0;
                while (rowCount <= fuelLevel) {
                    drawSpritePlain(166, 49, gaugeCellImages[rowCount]);
                    rowCount++;
                }
            }
        }
    }

    private void drawState()
    {
        // The popup screen draws nothing else.
        if (state == 6) {
            drawPopup();
        	return;
        }
        // 消失
        if (state == 0) {
            if (menuTimer < 5) {
                menuTimer++;
            } else {
                setState(1);
            }
            GameScreen dwnd = this;
            setColorRgb(4, 53, 101);
	         if (dwnd.actionState > -15) {
	             dwnd.fillArea(0, 0, 176, 220);
	             dwnd.actionState--;
	         }
	         return;
        }
        // Holds for 20 frames with highScore 0, then goes to state 5 with highScore 1. combo is
        // cleared on every frame.
        if (state == 8) {
        	drawSpritePlain(88, 103, blankSprite);
            combo = 0;
            if (menuTimer < 20) {
                menuTimer++;
                highScore = 0;
            } else {
                setState(5);
                highScore = 1;
            }
            drawPopup();
            return;
        }
        // 开始比赛时的倒数数字
        if (state == 1) {
            // Countdown: a pair of red lights is added on the pad once menuTimer passes 3, 6 and
            // 9. State 2 begins after 12 frames.
            drawSpritePlain(105, 90, chestSprite);
            if (menuTimer > 3) {
                drawSpritePlain(67, 94, signSprite);
                drawSpritePlain(67, 108, signSprite);
            }
            if (menuTimer > 6) {
                drawSpritePlain(82, 94, signSprite);
                drawSpritePlain(82, 108, signSprite);
            }
            if (menuTimer > 9) {
                drawSpritePlain(97, 94, signSprite);
                drawSpritePlain(97, 108, signSprite);
            }
            // Raises pending event 0 only on the frame where menuTimer is still 0.
            if (menuTimer == 0) {
            	setPendingEvent(0);
            }
            if (menuTimer < 12) {
                menuTimer++;
            } else {
                setState(2);
            }
            return;
        }
        // 比赛中
        if (state == 2) {
            // Banner for the last lap (inputMode == aiLevel - 1) during the first 30 ticks of
            // bestTime. Anchor 17 is Graphics.TOP | HCENTER, and the GameData `state` field lifts
            // the image.
            if ((bestTime < 30) && (inputMode == (aiLevel - 1))) 
            {
                preloadSprite(finalLapInfo);
                graphics.drawImage(finalLapInfo.sprite, 88, 122 - finalLapInfo.state, 17);
            }
            // Shows for 20 frames after each reset of blendMode. Leaving state 3 clears it, so the
            // sprite appears again there. The offset centres it in a 73-pixel field.
            if (blendMode < 20) {
                preloadSprite(fenceSprite);
                offsetX = (73 - fenceSprite.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 100, fenceSprite);
                blendMode++;
            }
            // 两行时间的绘制
            if ((bestTime < 30) && (inputMode != 0)) {
                preloadSprite(cursor);
                preloadSprite(capeSprite);
                int maxWidth = (capeSprite.sprite.getWidth() > cursor.sprite.getWidth()) ? capeSprite.sprite.getWidth() : cursor.sprite.getWidth();
                int left = (176 - maxWidth) / 2;
                graphics.drawImage(cursor.sprite, left, 74 - cursor.state, 20);
                drawTime(left, 82, bestTime2);
                graphics.drawImage(capeSprite.sprite, left, 90 - capeSprite.state, 20);
                drawTime(left, 98, bestTimeRecord);
            }
            // 300 hides this digit. Otherwise aiSpeed / 30 picks it, so 90 shows 3.
            if (aiSpeed != 300) {
                drawSpritePlain(85, 70, digitSprites[aiSpeed / 30]);
            }
            if ((alphaLevel == 1) && (blinkPhase2 == 0)) {
                // The hint toggles every 5 bestTime ticks. It is right-aligned to 85 and
                // bottom-aligned to 12 relative to (101, 199).
                if (((bestTime / 5) % 2) == 0) {
                    preloadSprite(hintImage);
                    offsetX = 85 - hintImage.sprite.getWidth();
                    offsetY = 12 - hintImage.sprite.getHeight();
                    drawSpritePlain(101 + offsetX, 199 + offsetY, hintImage);
                }
                drawSpritePlain(156, 198, blinkIcons[bestTime % 2]);
            }
            // 方向箭头
            int direction;
            // Looks two segments past bonusScore / 6000. bonusScore 13000 reads index (2 + 2) %
            // bodyWidth, so bodyWidth must be non-zero. A negative entry draws layer 1 and a
            // positive one layer 0, and a magnitude of 4 picks the second arrow. menuTimer counts
            // up to 4 while an arrow shows and goes back to 0 on a straight.
            if ((direction = delayTable[(((((bonusScore / 200) / 30) + 2) % bodyWidth))]) < 0) {
                if ((menuTimer / 2) < 2) {
                    menuTimer++;
                }
                if (direction == -4) {
                    drawSprite(88, 80, directionArrow2, 1);
                } else {
                    drawSprite(88, 80, directionArrow1, 1);
                }
            } else if (direction > 0) {
                if ((menuTimer / 2) < 2) {
                    menuTimer++;
                }
                if (direction == 4) {
                    drawSprite(88, 80, directionArrow2, 0);
                } else {
                    drawSprite(88, 80, directionArrow1, 0);
                }
            } else {
                menuTimer = 0;
            }
            return;
        }
        // 出结果
        if (state == 3) {
            int duration;
            // Frames of the repair phase. With checkpoint 60 and a gearTable entry of 15, 20 + 40
            // * 15 / 10 gives 80. A full checkpoint skips the phase.
            if (checkpoint == 100) {
                duration = 0;
            } else {
                duration = (20 + (((100 - checkpoint) * gearTable[gearIndex]) / 10));
            }
            if (menuTimer < 10) {
                int startTimer = menuTimer;
                setColorRgb(4, 73, 131);
                // The first 4 frames are a solid fill. After that comes the striped backdrop, and
                // the boss slides from y 110 to 60 over the first 5 frames.
                if (menuTimer < 4) {
                    fillArea(0, 0, 176, 220);
                } else {
                    fillRegion(0, 0, 176, 220);
                    setColorRgb(204, 0, 51);
                    // fillRegion takes two corners, as fillRectSize shows. This gives red side
                    // columns 0–38 and 138–176, with white blocks 18 pixels tall every 36 pixels.
                    // Ten blocks reach 360 pixels, which covers the 220-pixel height.
                    fillRegion(0, 0, 38, 220);
                    fillRegion(138, 0, 176, 220);
                    setColorRgb(255, 255, 255);
                    loopIndex = 0;
                    while (loopIndex < 10) {
                        fillRegion(0, 0 + (36 * loopIndex), 38, (36 * loopIndex) + 18);
                        fillRegion(138, 0 + (36 * loopIndex), 176, (36 * loopIndex) + 18);
                        loopIndex++;
                    }
                }
                if (startTimer < 5) {
                    drawSpritePlain(88, 60 + ((5 - startTimer) * 10), bossSprite);
                } else {
                    drawSpritePlain(88, 60, bossSprite);
                    drawSpritePlain(88, 60, cloudSprite);
                }
            } else if (menuTimer < (duration + 10)) {
                // The cap of duration - 20 equals (100 - checkpoint) * gear / 10, so climbing ends
                // with the bar full.
                if (climbCounter < (duration - 20)) {
                    climbCounter++;
                }
                setColorRgb(4, 73, 131);
                fillRegion(0, 0, 176, 220);
                setColorRgb(204, 0, 51);
                fillRegion(0, 0, 38, 220);
                fillRegion(138, 0, 176, 220);
                setColorRgb(255, 255, 255);
                loopIndex = 0;
                while (loopIndex < 10) {
                    fillRegion(0, 0 + (36 * loopIndex), 38, (36 * loopIndex) + 18);
                    fillRegion(138, 0 + (36 * loopIndex), 176, (36 * loopIndex) + 18);
                    loopIndex++;
                }
                preloadSprite(hintImage);
                graphics.drawImage(hintImage.sprite, 88, 4 - hintImage.state, 17);
                drawSpritePlain(88, 60, cloudSprite);
                setColorRgb(255, 204, 0);
                // The sparkle is placed again every third climb step, or when colCount is 0,
                // around (88, 110).
                if (((climbCounter % 3) == 0) || (colCount == 0)) {
                    colCount = 88 + ((randomInt(0, 40))- 20);
                    cursorY = 110 + ((randomInt(0, 100) - 50));
                }
                preloadSprite(damageText);
                offsetX = 27 - damageText.sprite.getWidth();
                drawSpritePlain(58 + offsetX, 70, damageText);
                drawLine(58, 78, 33, 78);
                drawLine(colCount, cursorY, 33, 78);
                drawSpritePlain(colCount, cursorY, bubble);
                // 绘制血条
                loopIndex = 0;
                while (loopIndex < 10) {
                    drawSpritePlain(60 + (loopIndex * 3), 71, barEmpty);
                    loopIndex++;
                }
                loopIndex = 0;
                // Lit cells = 10 * (checkpoint * g / 10 + climb) / (100 * g / 10). With checkpoint
                // 60 and g 15, that is 900 / 150 = 6 at the start and 10 at climb 60. The
                // gearTable entry must be at least 1, or the divisor is zero.
                while (loopIndex < ((10 * ((checkpoint * gearTable[gearIndex]) / 10 + climbCounter)) / ((100 * gearTable[gearIndex]) / 10))) {
                    drawSpritePlain(60 + (loopIndex * 3), 71, barFull);
                    loopIndex++;
                }
                // 闪烁
                if (((((menuTimer / 2 % 2) == 0)) || (menuTimer == (duration + 20))) && (menuTimer != 0)) {
                    drawSpritePlain(88, 158, blinkText);
                }
            } else {
                // This branch covers frames duration + 10 to duration + 19, so elapsed runs from
                // 10 to 19. The boss stays for five frames, then rises 10 pixels per frame.
                int elapsed = menuTimer - duration;
                setColorRgb(4, 73, 131);
                fillRegion(0, 0, 176, 220);
                setColorRgb(204, 0, 51);
                fillRegion(0, 0, 38, 220);
                fillRegion(138, 0, 176, 220);
                setColorRgb(255, 255, 255);
                loopIndex = 0;
                while (loopIndex < 10) {
                    fillRegion(0, 0 + (36 * loopIndex), 38, (36 * loopIndex) + 18);
                    fillRegion(138, 0 + (36 * loopIndex), 176, (36 * loopIndex) + 18);
                    loopIndex++;
                }
                if (elapsed < 15) {
                    drawSpritePlain(88, 60, bossSprite);
                    drawSpritePlain(88, 60, cloudSprite);
                } else {
                    drawSpritePlain(88, 60 - ((elapsed - 15) * 10), bossSprite);
                }
            }
            if (menuTimer < (duration + 20)) {
                menuTimer++;
            } else {
                // Leaving the repair screen restores full checkpoint and fuel, so the fuel gauge
                // returns to level 5. Clearing blendMode shows the fence sprite again.
                checkpoint = 100;
                fuseTicks = 180000;
                bestTime3 = 0;
                highScore = 1;
                blendMode = 0;
                setState(2);
            }
            return;
        }

        if (state == 4) {
            // Each finish frame copies healthBarWidth into jumpTicks and zeroes the motion
            // counters. After 20 frames it goes to state 5.
            jumpTicks = healthBarWidth;
            accelFactor = 0;
            chainTimer = 0;
            combo = 0;
            if (menuTimer < 20) {
                menuTimer++;
                highScore = 0;
            } else {
                setState(5);
                highScore = 1;
            }
            // 结束场景的文字和中间文字
            if (menuMode != 0) {
                preloadSprite(finishInfo);
                graphics.drawImage(finishInfo.sprite, 88, 98 - finishInfo.state, 17);
                
            } else {
                // Places 1 to 3 use iconSprite1 to iconSprite3 and 4 or more use amuletSprite.
                // Languages 5 and 6 put the icon left of the place sprite, 8 shows only the place
                // sprite moved right by its own width, and the rest put the icon after it.
                if ((langIndex == 6) || (langIndex == 5))
                {
                    drawSpritePlain(90, 92, crateSprites[blinkTicks + 1]);
                    if ((blinkTicks + 1) == 1) {
                        drawSpritePlain(57, 100, iconSprite1);
                    } else if ((blinkTicks + 1) == 2) {
                        drawSpritePlain(57, 100, iconSprite2);
                    } else if ((blinkTicks + 1) == 3) {
                        drawSpritePlain(57, 100, iconSprite3);
                    } else if ((blinkTicks + 1) >= 4) 
                    {
                        drawSpritePlain(57, 100, amuletSprite);
                    }
                } else {
                    if (langIndex == 8) {
                        preloadSprite(crateSprites[blinkTicks + 1]);
                        drawSpritePlain(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 92, crateSprites[blinkTicks + 1]);
                        
                    } else {
                        drawSpritePlain(57, 92, crateSprites[blinkTicks + 1]);
                        if ((blinkTicks + 1) == 1) {
                            drawSpritePlain(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, iconSprite1);
                        } else if ((blinkTicks + 1) == 2) {
                            drawSpritePlain(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, iconSprite2);
                        } else if ((blinkTicks + 1) == 3) {
                            drawSpritePlain(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, iconSprite3);
                        } else if ((blinkTicks + 1) >= 4) {
                            drawSpritePlain(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, amuletSprite);
                        }
                    }
                }
            }
            return;
        }
        
        if (state == 5) { 
        	drawPopup(); 
        }
    }

	/**
	 * 时间的绘制
	 */
    private void drawTime(int x, int y, int t)
    {
    	// t counts twelfths of a second. t = 1000 draws 0, 1 for minutes, then 2, 3 for seconds (t
    	// / 120 % 6 gives tens of seconds), then 3, 3 for the two decimal digits. The separators
    	// sit at x + 17 and x + 37.
    	drawSpritePlain(x + 48, y, barrelSprites[(t * 100 / 12) % 10]);
        drawSpritePlain(x + 40, y, barrelSprites[(t * 10 / 12) % 10]);
        drawSpritePlain(x + 28, y, barrelSprites[(t / 12) % 10]);
        drawSpritePlain(x + 20, y, barrelSprites[(t / 120) % 6]);
        drawSpritePlain(x + 8, y, barrelSprites[(t / 720) % 10]);
        drawSpritePlain(x, y, barrelSprites[(t / 7200) % 10]);
        drawSpritePlain(x + 17, y, arrowSprite);
        drawSpritePlain(x + 17, y + 3, arrowSprite);
        drawSpritePlain(x + 37, y + 4, arrowSprite);
        // At 72000 ticks (100 minutes) or more, an extra leading digit goes at x - 8.
        if (t / 72000 > 0) {
            drawSpritePlain(x - 8, y, barrelSprites[(t / 72000) % 10]);
        }
    }

	/**
	 * 返回当前车的X坐标
	 */
    private int calcScreenX(int posX)
    {
        // posX 2400 gives (4400 - 2400) / 20 = 100, less cooldown.
        return ((110 * 40) - posX) / 20 - cooldown;
    }

	/**
	 * 返回当前车的 间距，包括diff
	 */
    private int calcScaleGap(int wheelPos)
    {
        // Equals about twice calcScaleStep, since -300d² / (w + 10d) + 20d differs only by
        // rounding. With difficulty 10, wheelPos 0 gives -100 and wheelPos 100 gives 50. wheelPos
        // + 10 * difficulty must be non-zero.
        return -3000 * difficulty * difficulty / (wheelPos + difficulty * 10) / 10 + difficulty * 20;
    }

	/**
	 * 返回当前车的比例尺，包括diff
	 */
    private int calcScaleStep(int wheelPos)
    {
        // With difficulty 10, wheelPos 0 gives 100 - 15000 / 100 = -50 and wheelPos 200 gives 50.
        return ((10 * difficulty) - (((difficulty * difficulty) * 150) / (wheelPos + (10 * difficulty))));
    }

	/**
	 * 计算车的drift
	 */
    private int calcDrift(int wheelPos)
    {
        // Zero when wheelPos = 10 * difficulty - 85, and the sign flips on either side. With
        // difficulty 10, wheelPos 5 and carMass 3, the result is 20 * 10 * 3 / 10 / 10 = 6.
        // difficulty must be non-zero.
        return 20 * ((10 * difficulty) - wheelPos - 85) * carMass / difficulty / 10;
    }

	/**
	 * 获得当前车的排名
	 */
    private int countRank()
    {
        // Counts opponents ahead: a higher level, or the same level and a strictly higher score. A
        // score tie leaves the player in front. This overwrites loopIndex, so it must not be
        // called from inside a loop on it.
        int rank = 1;
        loopIndex = 0;
        while(loopIndex < 7)
        {
            if ((opponents[loopIndex].laps > inputMode) || ((opponents[loopIndex].laps == inputMode) && (opponents[loopIndex].pos > bonusScore))) {
                rank++;
            }
            loopIndex++;
        }
        return rank;
    }

    // 索引限制在 0..7
    private int edgeWeightAt(int idx)
    {
        // An out-of-range index gets the nearest end entry rather than an exception. For example,
        // 12 reads entry 7 and -3 reads entry 0.
        if (idx > 7) {
            idx = 7;
        } else if(idx < 0){
        	idx = 0;
        }
        return edgeWeights[idx];
    }

    // 索引限制在 0..7
    private int nodeDistanceAt(int idx)
    {
        if (idx > 7) {
            idx = 7;
        } else if(idx < 0){
        	idx = 0;
        }
        return nodeDistances[idx];
    }

    private void playIntro()
    {
        // Only choiceMode 0 enters state 8, which drawState holds for 20 frames and then moves to
        // state 5.
        if (choiceMode == 0) {
            setState(8);
        }
    }

    private void startReload()
    {
        // Starts only when idle and choiceB is 1. tickReload then counts emitCount to 5 and clears
        // emitTimer on the next call, so a restart becomes possible after six ticks.
        if ((emitTimer == 0) && (choiceB == 1)) {
            vibrate(1);
            emitTimer = 1;
            emitCount = 0;
        }
    }

    private void tickReload()
    {
        if (emitCount < 5) {
            emitCount++;
        } else {
            emitTimer = 0;
            emitCount = 0;
        }
    }

    private void applyDamage(int obj)
    {
    	// cheatCounter 0, 1 and 2 take 4, 7 and 6 points plus randomInt % 4. Any other value takes
    	// nothing. The result is clamped at 0.
    	if (cheatCounter == 0) {
            checkpoint -= (4 + (randomInt(0, 100) % 4));
        } else if (cheatCounter == 1) { 
        	checkpoint -= (7 + (randomInt(0, 100) % 4));
        } else if (cheatCounter == 2) {
        	checkpoint -= (6 + (randomInt(0, 100) % 4));
        }
        if (checkpoint < 0) {
            checkpoint = 0;
        }
        // With a target, it loses 5 plus randomInt % 6, and then every one of the seven opponents
        // loses 4 plus randomInt % 4, the target included. Opponent health is not clamped.
        if (obj != -1) {
            opponents[obj].health -= (5 + (randomInt(0, 100) % 6));
            if (checkpoint < 0) {
                checkpoint = 0;
            }
            loopIndex = 0;
            while(loopIndex < 7) {
                opponents[loopIndex].health -= (4 + (randomInt(0, 100) % 4));
                loopIndex++;
            }
        }
    }

    private void setPendingEvent(int index)
    {
        // Records the event and raises the cameraX flag that updateTimers consumes to start music.
        menuIndex   = index;
        cameraX     = 1;
    }

    private void resetGame()
    {
    	stopSound();
        // Clearing cameraY blocks the music restart in updateTimers until a delay timer sets it
        // again. Clearing cameraZoom lets cue 11 play again.
        cameraY    = 0;
        cameraZoom = 0;
    }

    private void updateTimers() {
        // Each delay fires when it reaches 1, not 0. The music check below then runs in the same
        // call and sets eventDelay1 back to 7, so the player state is polled every six calls.
        if (eventDelay1 > 0) {
            eventDelay1--;
            if (eventDelay1 == 1) {
            	cameraX = 1;
                cameraY = 1;
                setPendingEvent(menuIndex);
            }
        }
        if (eventDelay2 > 0) {
            eventDelay2--;
            if (eventDelay2 == 1) {
                cameraX = 1;
                cameraY = 1;
                setPendingEvent(menuIndex);
            }
        }
        if (state != 6) {
        	if (cameraX == 1 && bgmOn == 1) {
            	if(cameraY == 1) {
            		// The unbraced if guards only playMusic. Re-arming the delay and clearing
            		// cameraX happen even when the music is already STARTED, musicPlaying is
            		// false, or state is 4 or more.
            		if(musicPlayer.getState() != Player.STARTED && musicPlaying && state < 4) 
            			playMusic("sndBgm");
                    eventDelay1 = 7;
                    cameraX = 0;
                }
            }
        }
        
    }

    private void playCue(int cueId) {
        if (bgmOn == 1) {
            // Cue 10 sets cameraZoom, which mutes cue 11 until resetGame clears it. Nothing plays
            // when bgmOn is not 1.
            if (cueId == 10) {
            	playMusic("sndTitle");
            	cameraZoom = 1;
            }
            if ((cameraZoom == 0) && cueId == 11) {
            	playMusic("sndMenuSelect");
            }
        }
    }

    private void fillRectSize(int x, int y, int w, int h)
    {
        // Turns a size into the corner form fillRegion takes. (10, 20, 30, 40) becomes
        // fillRegion(10, 20, 40, 60).
        fillRegion(x, y, x + w, y + h);
    }

}
