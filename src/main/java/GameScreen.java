/*
 * A full-screen game canvas that keeps its resources, text and game state in fields, and here
 * fixes the view rectangle, picks a language, loads that language's hint strings, wraps text to
 * the screen width and fills the opponent array. Language choice runs through three parallel
 * tables: detectLanguage or selectLanguage settles on an index, loadLanguageStrings reads that
 * index's resource into hintTexts, and langPrefix is built from the matching suffix. View bounds,
 * langIndex, langPrefix and hintTexts are static, so every instance shares them. langcode and
 * availableLangIndexes must be set before detectLanguage runs, and opponents must be allocated before initOpponents.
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
	private Image splashLogoImage;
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
	 * setViewBounds sets viewX, viewY, viewWidth and viewHeight together, so they always describe
	 * one rectangle.
	 */
	private static int viewX = 0;
	private static int viewY = 0;
	private static int viewWidth = 0;
	private static int viewHeight = 0;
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
	private static String langPrefix = "";
	/**
	 * Lines of paged text; drawHelpPage reads helpTextLines[0] up to, but not including,
	 * helpTextLines[helpLineCount].
	 *
	 * Lines produced by wrapText from hintTexts[0] with width 156 during loading.
	 */
	private static String[] helpTextLines = null;
	private static int trackY = 0;
	private static int inc_y = 0;
	/**
	 * text lines per page
	 *
	 * Starts at 10 but is overwritten during loading with the number of text lines per page.
	 */
	private static int linesPerPage = 10;
	/**
	 * Pixel height available for one page of wrapped text; the lines per page are helpPageHeight / font
	 * height - 1.
	 */
	private int helpPageHeight = 170;
	private Font mediumPlainFont;
	private Font mediumFont;
	private Font smallPlainFont;
	/**
	 * Height in pixels of smallPlainFont, read once when the fonts are created.
	 */
	private int barHeight;
	/**
	 * Six hint strings; hintTexts[4] is the heading of help page 0.
	 *
	 * Six slots, but only indices 1, 2, 3 and 5 are read by paintFooter.
	 *
	 * Entry 0 is wrapped into helpTextLines while loading, so it must be filled before mode -1 runs.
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
	private int[] availableLangIndexes;
	/**
	 * Chooses the first screen at the end of the constructor: 1 selects screen -1 and any other
	 * value selects screen -2.
	 *
	 * 0 means no language has loaded yet; detectLanguage sets it to 1 on a match, and a failed
	 * load resets it to 0.
	 */
	private int availableLangCount;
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
	 * Set to true when an Arabic code is seen; nothing clears it afterwards.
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
	 * Slot 0 of these arrays is written by startFrameTimer. timestamps holds
	 * System.currentTimeMillis values.
	 *
	 * Timer slots 0 to 2 live in four parallel arrays: timestamps holds each slot's start time in
	 * milliseconds and timerIntervals its interval. timerStates is -1 when the slot is idle and
	 * non-negative when it is armed. slotRepeat is 0 for a one-shot slot.
	 *
	 * timestamps, timerIntervals, timerStates and slotRepeat are parallel arrays of length 3, matching
	 * colorMode, so one index from 0 to 2 picks the same slot in all four.
	 */
	private long[] timestamps;
	private int[] timerIntervals;
	private int[] timerStates;
	private int[] slotRepeat;
	private boolean loadingUnfinished;
	private int spriteLoadTotal;
	/**
	 * Numerator of the gauge progress in paint. spriteLoadTotal is the denominator and must be non-zero
	 * whenever the gauge is drawn.
	 *
	 * Incremented once for every createSprite call, including calls whose result is thrown away,
	 * so after all loaders it equals the number of sprite slots built.
	 */
	private int spriteLoadCount;
	/**
	 * These four images exist only while mode -1 runs: they are created at its start and set to
	 * null at its end, so any helper needing them must run in between.
	 */
	private Image digitImage;
	private Image smileMaskImage;
	// background
	private Image waterMaskImage;
	private Image eyeImage;
	/**
	 * Plain image for the exit menu entry; it is loaded with loadImage, so unlike the GameData
	 * sprites it consumes no hotspot bytes.
	 */
	private Image menuExitImage;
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
	 * it is indexed only through dataPos.
	 *
	 * Holds up to 666 bytes; dataPos, keyQueueWritePos and keyQueueReadPos all start at zero.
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
	 * Write index of the 20-entry key ring keyQueue; the run loop dequeues from keyQueueReadPos until it
	 * reaches this value.
	 */
	private int keyQueueWritePos;
	/**
	 * Read position of the key ring buffer. A write whose advanced position would equal this value
	 * is dropped, because the buffer counts as full.
	 */
	private int keyQueueReadPos;
	/**
	 * Ring storage for queued key codes. It is indexed by keyQueueWritePos and wraps at MAX_STATUS.
	 */
	private int[] keyQueue;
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
	 * Element 0 receives trackMirrored on each drawn frame before formatText writes it into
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
	public boolean pauseMenuOpened;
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
	 * Seven opponents, reset by setState(0) except in raceType 2.
	 *
	 * Seven Opponent slots, all null after construction.
	 *
	 * initOpponents writes slots 0 to 6, so this must be allocated with at least seven slots first.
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
	private static int opponentDepthOrder[][];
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
     * textAlignment and currentColor both start at zero.
     */
    private int textAlignment;
    private int currentColor;
    private int colorMode;
    private int pauseTimer;
    private long lastFrameTime;
    private long frameDelay;
    /**
     * Five tilt sprites for the player's car, picked in renderPlayerCar by how steerRate
     * compares with handlingSteerLimits[handlingIndex].
     *
     * The constructor creates each GameData array at a fixed length but puts no objects in it, so
     * every element is null until it is assigned.
     */
    private GameData[] wheelImages;
    /**
     * Opponent frames picked by the depth-derived frame_target in sortAndDrawOpponents; indices 0
     * to 23 are read.
     */
    private GameData[] rivalCenterImages;
    private GameData[] gaugeCellImages;
    /**
     * Arrow sprites of the rival marker, indexed 0 to 2 by how far behind the rival is.
     */
    private GameData[] mirrorCarImages;
    private GameData[] numLargeImages;
    private GameData[] numberRankImages;
    /**
     * Digit sprites indexed 0 to 9, used only by drawSmallNumber.
     */
    private GameData[] numSmallImages;
    private GameData[] starImages;
    private GameData selectedSprite;
    private GameData[] txtCircuitNumImages;
    private GameData[] txtCircuitNImages;
    private GameData[] txtCircuitImages;
    /**
     * Starts with the same six values as circuitTextSlotWidthsCopy but is a separate array, so changing an
     * entry here leaves circuitTextSlotWidthsCopy unchanged.
     */
    private int[] circuitTextSlotWidths;
    private GameData[] circuitTImages;
    private GameData[] engineImages;
    private GameData[] pitEngineerImages;
    private GameData[] arrowLeft;
    private GameData[] arrowRight;
    private GameData[] circuitImages;
    /**
     * Parallel digit sprite sets indexed 0 to 9: menuNumGImages for normal numbers and menuNumRImages when
     * drawNumber is asked to highlight.
     *
     * digit sprites
     */
    private GameData[] menuNumGImages;
    private GameData[] menuNumRImages;
    private GameData[] pitPressImages;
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
    private boolean nextScreenShown;
    private int nextScreen;
    /**
     * Current game state
     *
     * Pausing in mode 99 switches to state 6 only when this is not 4, 5, 6 or 8.
     *
     * state, stateBeforePause and pendingTarget start at -999, well outside the 176 by 220 buffer.
     */
    int state;
    /**
     * Value of state saved just before the in-game pause state 6 is entered.
     *
     * State restored when the game resumes
     *
     * Holds the state that was active when the pause switch to state 6 happened.
     */
    int stateBeforePause;
    private int pendingTarget;
    /**
     * Set to 0, 1 or 2 by screens 103, 503 and 504. It chooses which track tables setState uses, the
     * lap count, and the option that state 5 passes to openPopup.
     *
     * Race-view variant used when mode is 99: 0 also updates and draws opponents, 1 omits them, and
     * 2 replaces drawScenery with the scrolling stand and an optional sky.
     */
    private int raceType;
    private int stateTimer;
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
    private int pendingSelection;
    private int playerX;
    private int playerY;
    private int playerSpeed;
    private int playerLane;
    private int playerFrame;
    private int playerState;
    /**
     * renderTrack reads rowDepths, rowHalfWidth and rowCenterX at index 41, so these arrays need at least 42
     * entries.
     *
     * rowDepths, rowHalfWidth, rowCenterX and rowScales are parallel arrays of 46 entries each, so they must be
     * indexed together and stay the same length.
     */
    private int[] rowDepths;
    private int[] rowHalfWidth;
    private int[] rowCenterX;
    private int[] rowScales;
    /**
     * Set to 73, a row inside the 220-pixel-high buffer.
     */
    private int horizonY;
    private int viewOffset;
    private int viewSpeed;
    private int distance;
    private int roadWidthScale;
    private int perspectiveScale;
    private int currentGear;
    private int gear;
    private int rpm;
    /**
     * opponentCurveAhead and lastOpponentCurve are overwritten for every opponent in updateRace, so each opponent's
     * steering reads the lastOpponentCurve left by the opponent before it; shiftedGear drops by one per frontal
     * hit and never goes below 1.
     */
    private int sceneYOffset;
    private int turnAmount;
    private int turnTimer;
    private int bumpTimer;
    private int speedTrend;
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
    private int playerTrackPos;
    private int bonusTimer;
    private int comboCount;
    private int timeLimit;
    private int timeLeft;
    private int timeBonus;
    private int carHealth;
    private int checkpointTimer;
    private int difficultyCount;
    private int difficultyLevel;
    private int rank;
    /**
     * bestRecord starts at 500000, while bestLapTime and lastLapTime start at 100000, far above every
     * entry in opponentDragBases and speedCurveConstants.
     */
    private int bestRecord;
    private int record;
    private int recordRank;
    private int recordTimer;
    /**
     * Read as 12 entries; each entry equal to 1 counts as one finished race in drawChampionshipRecord.
     *
     * Twelve entries of 0 or 1, stored on save as bits of flagBits.
     */
    private int[] raceDoneFlags;
    /**
     * Six values, one per row of drawTimeTrialRecord, each passed to drawTime.
     */
    private int[] circuitBestTimes;
    private int[] raceResults;
    private int bgmOn;
    /**
     * Second settings toggle; only the value 1 shows onImage, and any other value shows
     * checkboxOff.
     */
    private int vibrationOn;
    /**
     * Third settings toggle; 1 selects fastImage, and any other value selects slowImage.
     */
    private int fastSpeedOn;
    private int serviceTimer;
    private int serviceStep;
    private int serviceCount;
    private int bestLapTime;
    private int lastLapTime;
    private int lapTime;
    private int totalLaps;
    private int countdownTimer;
    private int finishTimer;
    private int finishRank;
    private int resultPage;
    private int resultDelay;
    /**
     * 1 makes renderTrack recompute rowDepths, rowScales and rowHalfWidth before rowCenterX; 0 also adds red
     * edge lines on the striped rows.
     */
    private int recomputeTrackRows;
    /**
     * Divisor of the stripe phase in renderTrack, so it must not be zero.
     */
    private int stripeDivisor;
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
    private int[] progressRecord;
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
    private int popupId;
    /**
     * 0 marks the first frame of a popup, which moves it to 2 (shown); setting it to 1 closes the
     * popup on the next draw.
     */
    private int popupPhase;
    /**
     * Set to 1 when a stage or set is completed in drawPopup; it then forces the next screen to
     * 104.
     */
    private int stageCompleted;
    /**
     * The last four non-255 key values in mode 501, newest at index 0; the array needs at least
     * four entries.
     */
    private int[] inputHistory;
    private int pressedCount;
    /**
     * trackCurves is read modulo trackBlockCount and engineerRepairFactors by engineerIndex. rankPoints and
     * rankPrizes are read only through the clamped accessors, so they need at least eight entries
     * each.
     *
     * Curve value per 30-segment block, indexed by (position / 200) / 30; renderTrack and
     * sortAndDrawOpponents sum it into a sideways bend, and updateRace uses its sign to choose a
     * lane and its magnitude to choose a gear.
     *
     * Indexed by playerTrackPos / 6000, so it needs an entry for every 6000 units of lap progress up to
     * trackBlockCount * 6000.
     *
     * Holds the active track as trackBlockCount entries followed by five more, so it needs room for at
     * least trackBlockCount + 5, up to 98.
     *
     * 110 entries, all zero when created.
     */
    private int[] trackCurves;
    private int[] trainingCurves0;
    private int[] trainingCurves1;
    private int[] trainingCurves2;
    private int[] circuitCurves0;
    private int[] circuitCurves1;
    private int[] circuitCurves3;
    private int[] circuitCurves2;
    private int[] circuitCurves4;
    private int[] circuitCurves5;
    /**
     * RGB rows read as roadColors[colorRow][0..2], where colorRow is a stripe phase of 0 or 1 plus circuitIndex *
     * 2, so two rows are needed per circuitIndex.
     */
    private int[][] roadColors;
    /**
     * Same layout as roadColors, used for the wide band drawn behind each road row.
     */
    private int[][] roadEdgeColors;
    /**
     * One row per engineIndex; columns 0 to 6 are rising speed thresholds that updatePhysics scans to
     * find the gear, and column 6 also sets the base of the top speed topSpeed.
     *
     * Per-engine rows; column 6 feeds the top speed (maxSpeedKmh) shown by drawEngineShop.
     */
    private int[][] engineGearThresholds;
    /**
     * Indexed by handlingIndex, giving the steering limit that steerRate ramps toward in steps of one
     * fifth.
     */
    private int[] handlingSteerLimits;
    private int[] engineerRepairFactors;
    private int[][] opponentEngineBases;
    /**
     * Indexed [stage][cursor]; drawChampionshipCourseSelect adds stage*4 to this value to get the star count.
     */
    private int[][] circuitTiers;
    private int[] opponentDragBases;
    /**
     * Price tables read by tryBuy; speedCurveConstants instead holds the curve constant used by
     * speedFromThrottle and throttleFromSpeed.
     */
    private int[] speedCurveConstants;
    private int[] rankPoints;
    private int[] rankPrizes;
    private int[] enginePrices;
    private int[] engineTradeInValues;
    private int[] engineerPrices;
    private int[] circuitLapCounts;
    /**
     * Width used when centring a circuit name image; half of it is taken off the 88 centre line.
     */
    private int[] circuitTextSlotWidthsCopy;
    private int phase;
    private GameData backgroundSprite;
    private GameData mirrorImage;
    private GameData bgSelectedImage;
    private GameData popAlready2Image;
    private GameData onImage;
    private GameData blinkText;
    private GameData txtBestRecordImage;
    private GameData rpmPanelImage;
    private GameData pitMachine1Image;
    private GameData txtPointImage;
    private GameData popMenuQuitImage;
    private GameData markMinImage;
    private GameData trainingImage;
    private GameData txtThImage;
    private GameData dollarGImage;
    private GameData txtPrizeImage;
    private GameData popBuyEngineImage;
    private GameData dollarRImage;
    private GameData txtRImage;
    private GameData menuChampionshipDImage;
    private GameData titleComp6Image;
    private GameData popMenuResumeImage;
    private GameData gaugePanelImage;
    private GameData vibImage;
    private GameData gradeImage;
    private GameData handlingPanelImage;
    private GameData handlingSelectedImage;
    private GameData txtLapImage;
    private GameData rpmCell1Image;
    private GameData txtStImage;
    private GameData txtNdImage;
    private GameData txtRdImage;
    private GameData rpmCell2Image;
    /**
     * Static, so these values are shared by every GameScreen instance.
     *
     * Static, so it is shared by every instance; showNotify resets it to 0 together with
     * frameTick.
     */
    private static int firstPaintDone = 0;
    private GameData checkboxOff;
    private GameData popEngineerConfirmImage;
    private GameData kmImage;
    private GameData txtBestLaptimeImage;
    private static int lapCount = 0;
    private static int loopCounter = 0;
    private GameData maxImage;
    private GameData menuTimeTrialDImage;
    private GameData menuTuningDImage;
    private GameData soundImage;
    private GameData txtNewRecordImage;
    private GameData barFull;
    private GameData barEmpty;
    private GameData txtTrainingImage;
    private GameData popHandlingChangeImage;
    private GameData popConfirmedEngineImage;
    private GameData popEngineerChangeImage;
    private GameData popMenuRestartImage;
    private GameData txtLastLapImage;
    private GameData txtLaptimeImage;
    private GameData engineShadowImage;
    private GameData pitMachine2Image;
    private GameData txtTotalLaptimeImage;
    private GameData commaGImage;
    private GameData commaRImage;
    private GameData popHandleConfirmImage;
    private GameData txtBestLapImage;
    private GameData popAlreadyImage;
    private GameData fastImage;
    private GameData bgLogoImage;
    private GameData titleComp5Image;
    private GameData companyLogoImage;
    private Image _framebuffer;
    /**
     * Counts normal-mode paints modulo 20000. It is static and shared with firstPaintDone's gate in
     * paint.
     */
    private static int frameTick;
    private int musicPollDelay;
    private int resumeMusicDelay;
    /**
     * These three are 0/1 flags, not coordinates. setPendingEvent and
     * updateTimers use musicRequested and musicRestartAllowed to ask for a music restart, and titleCuePlayed mutes the
     * menu-select cue in playCue.
     */
    private int musicRequested;
    private int musicRestartAllowed;
    private int titleCuePlayed;
    private int pendingEventIndex;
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
    * Page count used in the help header; the total shown is lastTextPageIndex + 2, counting page 0 and
    * one more page.
    *
    * Index of the last text page, (line count - 1) / lines per page; for example 20 lines at 9 per
    * page gives 19 / 9 = 2, so pages 0 to 2.
    */
   private static int lastTextPageIndex = 0;
   /**
    * Used by drawHelpPage as the number of valid entries in helpTextLines; it is the stop bound for the
    * last page.
    *
    * Total number of wrapped lines in helpTextLines, stored during loading.
    */
   private static int helpLineCount = 0;
   private int hudIndex;
   private int frameCount;
   private long passStartTime;
   /**
    * Both passStartTime and delayUntil are reset to the current time at the top of every pass, so they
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
    * Drawn just above the car body only while wheelRollPhase is 1.
    */
   private GameData wheelRollingImage;
   private GameData cityBackground1;
   private GameData cityBackground2;
   private GameData cityBackground3;
   private GameData cityBackground4;
   private GameData cityBackground5;
   private GameData cityBackground6;
   private GameData bgStandImage;
   private GameData skySprite;
   private GameData signalLightRImage;
   private GameData signalPadImage;
   private GameData spotImage;
   private GameData damageText;
   private GameData fuelText;
   private GameData kmText;
   private GameData txtPitInImage;
   private GameData txtSlashImage;
   private GameData directionArrow1;
   private GameData directionArrow2;
   private GameData helpImage;
   private GameData finalLapInfo;
   private GameData finishInfo;
   private GameData retireInfo;
   private GameData startInfo;
   private GameData menuChampionship;
   private GameData menuContinue;
   private GameData menuContinueDisabled;
   private GameData menuCourseSelect;
   private GameData menuHelp;
   private GameData menuInfo;
   private GameData menuInfoEngine;
   private GameData menuInfoEngineer;
   private GameData menuInfoHandling;
   private GameData menuInfoPanel;
   private GameData menuInfoSelected;
   private GameData menuLaps;
   private GameData menuMajor;
   private GameData menuMajorDisabled;
   private GameData menuMinor;
   private GameData menuMinorDisabled;
   private GameData menuMyCar;
   private GameData menuNewGame;
   private GameData menuOption;
   private GameData menuRecord;
   private GameData menuRookie;
   private GameData menuRookieDisabled;
   private GameData menuStart;
   private GameData menuTimeTrial;
   private GameData menuTuning;
   private GameData opBudget;
   private GameData opComplete;
   private GameData opPoint;
   private GameData opRetire;
   private GameData opTotalTime;
   private GameData slowImage;
   private GameData speedImage;
   private GameData tuningEngine;
   private GameData tuningHandling;
   private GameData tuningNormal;
   private GameData tuningPrice;
   private GameData tuningSensitive;
   private GameData tuningVel;
   private GameData popNext;
   private GameData popNo;
   private GameData popOutOfMoney;
   private GameData popQuit;
   private GameData popRestart;
   private GameData popStart;
   private GameData popWarning;
   private GameData popYes;
   private GameData tuningEngineer;
   private GameData formulaB;
   private GameData cursorIcon;
   /**
    * Horizontal scroll accumulator for race variant 2, decreased on each race frame while state is
    * 2.
    */
   private int backgroundScrollX;
   /**
    * 0 selects a forward track and 1 a mirrored one. It combines with circuitIndex as circuitIndex + 6 *
    * trackMirrored, giving 0 to 11.
    */
   private int trackMirrored;
   /**
    * Used as the player's speed: it is averaged with an opponent's speed on a side hit and cut to
    * 70% on a frontal hit.
    */
   private int carSpeed;
   private int steerRate;
   /**
    * A full reset sets it to 100, and screen 104 preselects option 1 only when it differs from 100.
    * setState also uses it to pick rows of circuitTiers, opponentDragBases and opponentEngineBases.
    *
    * In mode 104 the value 100 switches three entries to their alternate sprites; in mode 105 it
    * is the chosen row, 0 to 2, and it also overrides selectedIndex.
    */
   private int currentLeague;
   /**
    * Only the value 1 lets the race view run updatePhysics, resetDrive and updateRace; with any
    * other value the view is still drawn but these steps are skipped.
    */
   private int raceActive;
   /**
    * The value 1 draws skySprite in race variant 2.
    */
   private int pitZoneReached;
   /**
    * When 1, tickVibrationCooldown runs after drawState in every race variant.
    */
   private int vibrationActive;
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
   * Number of track entries setState builds in trackCurves; lapCount is set from it as trackBlockCount
   * minus 6.
   */
  private int trackBlockCount;
  private int pitKeyUsed;
  /**
   * Last value of (playerTrackPos / 200) / 2; a change in it flips wheelRollPhase.
   */
  private int lastWheelRollStep;
  private int circuitIndex;
  private int shiftedGear;
  private int previousGear;
  private int topSpeed;
  private int savedLateral;
  private int headingAngle;
  /**
   * Slope term: each row is shifted by rowDepths * clampedHeading / 2500 in the 20x horizontal scale.
   */
  private int clampedHeading;
  /**
   * Used as the player's lateral offset; it is compared with opponents[].lateral for contacts,
   * marker side and opponent screen x.
   */
  private int playerLateral;
  private int numLaps;
  private int speedAccumulator;
  private int fuelRemaining;
  private int finishRankIndex;
  private int rpmCellCount;
  private int wheelRollPhase;
  private int controlsEnabled;
  private int pitEntryPending;
  private int collisionFlag;
  private int repairProgress;
  /**
   * Divisor of the car shake test in renderPlayerCar, so it must not be zero.
   */
  private int shakePeriod;
  /**
   * While 0, collisions are resolved and the end-of-race countdown runs.
   */
  private int raceFinished;
  private int engineIndex;
  private int handlingIndex;
  private int engineerIndex;
  private int totalPoints;
  private int balance;
  private int totalTime;
  private int flagBits;
  private int retireCount;
  private int lapsCompleted;
  private int currentLapTime;
  private int raceTime;
  private int retireCountdown;
  private int retired;
  private int logoStep;
  /**
   * Compared with a trackCurves block index, (position / 200 + offset) / 30, to raise pitZoneReached
   * and to allow pit entry.
   */
  private int pitZoneStartBlock;
  private int startInfoTimer;
  private int lapFlag;
  /**
   * Shared loop counter for all four methods; each one resets it at the start of its loops.
   *
   * Loop counter shared by drawNumber and drawSmallNumber, so neither may call the other while it
   * is iterating.
   *
   * Loop counter kept as a field, so drawChampionshipRecord and drawTimeTrialRecord overwrite it each
   * frame.
   *
   * Shared loop counter used by setScreen, setState and the save, load and reset methods.
   */
  private int loopIndex;
  private int spotX;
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
     * Static, so these counters and the offsetX/offsetY scratch values are shared by every instance;
     * each draw method overwrites offsetX/offsetY before it reads them.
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
  private int playerRowOffset, curveIndex;
  private int scratchLoopIndex;
  private int clickLock;
    private int timer ;
	int ident;
	/**
	 * opponentCurveAhead and lastOpponentCurve are overwritten for every opponent in updateRace, so each opponent's
	 * steering reads the lastOpponentCurve left by the opponent before it; shiftedGear drops by one per frontal
	 * hit and never goes below 1.
	 */
	private int opponentCurveAhead, lastOpponentCurve;
	private static int menuLevel2 = 0;
    private static int combo3 = 10;
    /**
     * Loop counter used only by the finish banner.
     */
    private int colOffset;
    private int vibrationTicks;
    private int spotY;

	static {
		// Starts at -1 before any other code runs.
		soundName = -1;
		errorCount = 0;
		opponentDepthOrder = new int[7][2];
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
			GameScreen.viewWidth = CANVAS_WIDTH;
			GameScreen.viewHeight = CANVAS_HEIGHT;
			return;
		default:
			GameScreen.viewX = 0;
			GameScreen.viewY = 0;
			GameScreen.viewWidth = CANVAS_WIDTH;
			GameScreen.viewHeight = CANVAS_HEIGHT;
			return;
		}
	}

	/**
	 * Reads six strings with readUTF, each stored as a two-byte length followed by modified UTF-8
	 * bytes. On any failure it sets availableLangCount to 0, which detectLanguage treats as no language
	 * loaded.
	 */
	private void loadLanguageStrings(String path) {

		// getResourceAsStream returns null for a missing resource; the first readUTF then throws,
		// and the catch below handles it.
		DataInputStream datainputstream = new DataInputStream(getClass().getResourceAsStream(path));
		try {
			for (int i = 0; i < 6; i++) {
				hintTexts[i] = datainputstream.readUTF();
			}
			return;
		} catch (Exception _ex) {
			// Resetting availableLangCount makes detectLanguage skip building the prefix and fall back to
			// language 0.
			this.availableLangCount = 0;
		} finally {
			try {
				datainputstream.close();
			} catch (Exception _ex) {}
		}
	}

	/**
	 * The selection is a key code; 49 is the code for the '1' key, so keys 49 to 61 map to slots 0
	 * to 12. For example, 50 reads slot 1, and if availableLangIndexes[1] is 3 it loads "/lang.it" and sets the
	 * prefix to "it_". A slot holding a negative value is ignored.
	 */
	private void selectLanguage(int selection) {
		if (((selection >= 49) && (selection < 49 + langFiles.length)) && (availableLangIndexes[(selection - 49)] >= 0)) {
			langIndex = availableLangIndexes[(selection - 49)];
			loadLanguageStrings(langFiles[langIndex]);
			// The prefix is built before the checks below, which replace it only when it equals
			// one of their literals exactly.
			langPrefix = (new StringBuffer()).append(langSuffixes[langIndex]).append("_").toString();
			if ("zh-CN_".equals(langPrefix)) {
				langPrefix = "zh_";
			}
			if ("zh-TW_".equals(langPrefix)) {
				langPrefix = "tzh_";
			}
			if ("zh-HK_".equals(langPrefix)) {
				langPrefix = "hzh_";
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

				availableLangIndexes[availableLangCount] = i;
				// A "zh" code is split further by region: "zh-TW" picks index 5 and renames its
				// suffix to "tzh", so the prefix becomes "tzh_"; "zh-HK" picks 12 with "hzh"; any
				// other "zh" code picks 6 with "zh".
				if (langcode.substring(0, 2).compareTo("zh") == 0
						&& langcode.startsWith("zh-TW")) {
					availableLangIndexes[availableLangCount] = 5;
					langSuffixes[5] = "tzh";
				} else if (langcode.substring(0, 2).compareTo("zh") == 0
						&& langcode.startsWith("zh-HK")) {
					availableLangIndexes[availableLangCount] = 12;
					langSuffixes[12] = "hzh";
				} else if (langcode.substring(0, 2).compareTo("zh") == 0) {
					availableLangIndexes[availableLangCount] = 6;
					langSuffixes[6] = "zh";
				}
				// Marks a match; the read of availableLangIndexes[0] just after equals the slot written above
				// only because availableLangCount was 0 on entry.
				availableLangCount = 1;

				langIndex = availableLangIndexes[0];
				loadLanguageStrings(langFiles[langIndex]);
				// If loading failed, availableLangCount is back to 0, so no prefix is built here and the
				// fallback after the loop runs instead.
				if (availableLangCount != 0) {
					langPrefix = (new StringBuffer()).append(langSuffixes[langIndex]).append("_").toString();
				}
				break;
			}
		}

		// No match, or a failed load, falls back to index 0: "/lang.en" with the prefix "en_".
		if (availableLangCount == 0) {

			availableLangIndexes[availableLangCount] = 0;
			availableLangCount = 1;

			langIndex = availableLangIndexes[0];
			loadLanguageStrings(langFiles[langIndex]);
			langPrefix = (new StringBuffer()).append(langSuffixes[langIndex]).append("_").toString();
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
		String lineBuffer[] = new String[1000];
		int lineCount = 0;
		int spaceIndex = 0;
		int lineStart = 0;
		int scanIndex = 0;
		int spacePositions[] = new int[5000];
		int spaceCount = 0;
		int breakPositions[] = new int[500];
		int breakCount = 0;
		do {
			// Records each space position in turn; the loop stops when none remain, storing -1, or
			// when the space is the last character.
			spacePositions[spaceCount++] = textLine.indexOf(' ', scanIndex);
			scanIndex = textLine.indexOf(' ', scanIndex);
			if (scanIndex < 0 || scanIndex + 1 >= size) {
				break;
			}
			scanIndex++;
		} while (true);
		if (scanIndex >= 0 && scanIndex + 1 >= size) {
			spaceCount++;
		}
		// The last recorded entry becomes the text length. For "ab cd" (length 5), the list goes
		// from [2, -1] to [2, 5].
		spacePositions[spaceCount - 1] = size;
		scanIndex = 0;
		do {
			// Same scan for '&'; with no '&' at all, the list ends up holding only the text
			// length.
			breakPositions[breakCount++] = textLine.indexOf('&', scanIndex);
			scanIndex = textLine.indexOf('&', scanIndex);
			if (scanIndex < 0 || scanIndex + 1 >= size) {
				break;
			}
			scanIndex++;
		} while (true);
		if (scanIndex >= 0 && scanIndex + 1 >= size) {
			breakCount++;
		}
		breakPositions[breakCount - 1] = size;
		scanIndex = 0;
		// spaceIndex steps through space positions, scanIndex through '&' positions, and lineStart
		// marks where the current line begins.
		do {
			// While the next forced break lies beyond the current space, the loop tests whether
			// stretching the line to the following space stays within 156 pixels.
			if (breakPositions[scanIndex] > spacePositions[spaceIndex]) {
				if (f.substringWidth(textLine, lineStart, spacePositions[spaceIndex + 1] - lineStart) > 156) {
					// If the forced break comes before that next space and the text up to it fits,
					// the loop only advances, so the '&' branch emits the line on a later pass.
					if (breakPositions[scanIndex] <= spacePositions[spaceIndex + 1] && ((f.substringWidth(textLine, lineStart,
							breakPositions[scanIndex] - lineStart) <= 156))) {
						spaceIndex++;
					} else {
						// Otherwise the line is cut at the current space, and the next line starts
						// just after it.
						lineBuffer[lineCount++] = textLine.substring(lineStart, spacePositions[spaceIndex]);
						lineStart = spacePositions[spaceIndex++] + 1;
					}
				} else {
					spaceIndex++;
				}
			} else {
				// At a forced break, the text up to the '&' becomes a line, and the next line
				// starts after it.
				lineBuffer[lineCount++] = textLine.substring(lineStart, breakPositions[scanIndex]);
				lineStart = breakPositions[scanIndex++] + 1;
				// The loop ends only when the forced break and the current space entry both equal
				// the text length. Tracing "ab cd": spaces [2, 5] and breaks [5]; the first pass
				// advances because "ab cd" fits, and the second emits "ab cd" and returns a
				// one-element array.
				if (breakPositions[scanIndex - 1] == spacePositions[spaceIndex]) {
					String wrappedLines[] = new String[lineCount];
					System.arraycopy(lineBuffer, 0, wrappedLines, 0, wrappedLines.length);
					return wrappedLines;
				}
			}
		} while (true);
	}

	private void initOpponents() {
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
        mediumPlainFont = Font.getFont(0, 0, 0);
        mediumFont = Font.getFont(0, 1, 0);
        smallPlainFont = Font.getFont(0, 0, 8);
        Font.getFont(0, 1, 8);
        // Read after smallPlainFont is assigned on the line above, which it needs.
        barHeight = smallPlainFont.getHeight();
        availableLangIndexes = new int[]{-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1};
        availableLangCount = 0;
        menuCursor = 0;
        flipped = false;
        defaultFont = Font.getDefaultFont();
        // graphics is taken from this image once and reused, so all drawing through it lands
        // in backBuffer.
        backBuffer = Image.createImage(CANVAS_WIDTH, CANVAS_HEIGHT);
        graphics = backBuffer.getGraphics();
        keyCode = 0;
        textAlignment = 0;
        currentColor = 0;
        // colorMode is 3, equal to the length of the four slot arrays created next.
        colorMode = 3;
        timestamps = new long[3];
        timerIntervals = new int[3];
        timerStates = new int[3];
        slotRepeat = new int[3];
        loadingUnfinished = true;
        spriteLoadTotal = 0;
        spriteLoadCount = 0;
        digitImage = null;
        smileMaskImage = null;
        waterMaskImage = null;
        eyeImage = null;
        menuExitImage = null;
        langcode = null;
        // 666-byte buffer whose offset, length and index counters all start at zero.
        hotspotData = new byte[666];
        dataPos = 0;
        keyQueueWritePos = 0;
        keyQueueReadPos = 0;
        // Twenty ints for keyQueue; numberBuffer below holds 100 bytes, the same size as
        // formatBuffer.
        keyQueue = new int[20];
        paused = false;
        pauseTimer = 0;
        lastFrameTime = 0L;
        frameDelay = 0L;
        Runtime.getRuntime();
        formatArgs = new int[4];
        numberBuffer = new byte[100];
        musicPlayer = null;
        // Both start times begin at -1000, and the sound flag starts false.
        musicStart = -1000L;
        elapsedMs = -1000L;
        pauseMenuOpened = false;
        wheelImages = new GameData[5];
        rivalCenterImages = new GameData[21];
        gaugeCellImages = new GameData[6];
        mirrorCarImages = new GameData[3];
        numLargeImages = new GameData[10];
        numberRankImages = new GameData[10];
        numSmallImages = new GameData[10];
        starImages = new GameData[3];
        txtCircuitNumImages = new GameData[2];
        txtCircuitNImages = new GameData[6];
        txtCircuitImages = new GameData[6];
        // Same six values as circuitTextSlotWidthsCopy, kept in a separate array.
        circuitTextSlotWidths = new int[]{60, 61, 76, 71, 65, 80};
        circuitTImages = new GameData[3];
        engineImages = new GameData[8];
        pitEngineerImages = new GameData[5];
        arrowLeft = new GameData[2];
        arrowRight = new GameData[2];
        circuitImages = new GameData[6];
        menuNumGImages = new GameData[10];
        menuNumRImages = new GameData[10];
        pitPressImages = new GameData[2];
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
        // mode starts at -3 with nextScreenShown false and nextScreen zero.
        mode = -3;
        nextScreenShown = false;
        nextScreen = 0;
        state = -999;
        stateBeforePause = -999;
        pendingTarget = -999;
        raceType = 0;
        stateTimer = 0;
        selectedIndex = 0;
        pendingSelection = 0;
        playerX = 0;
        playerY = 0;
        playerSpeed = 0;
        playerLane = 0;
        playerFrame = 0;
        playerState = 0;
        // All four path arrays get 46 entries so they stay parallel.
        rowDepths = new int[46];
        rowHalfWidth = new int[46];
        rowCenterX = new int[46];
        rowScales = new int[46];
        horizonY = 73;
        viewOffset = 0;
        viewSpeed = 0;
        distance = 0;
        // roadWidthScale starts at 400.
        roadWidthScale = 400;
        perspectiveScale = 70;
        currentGear = 0;
        gear = 0;
        rpm = 0;
        sceneYOffset = 20;
        turnAmount = 0;
        turnTimer = 0;
        bumpTimer = 0;
        speedTrend = 2;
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
        playerTrackPos = 0;
        bonusTimer = 0;
        comboCount = 0;
        timeLimit = 10000;
        timeLeft = 0;
        timeBonus = 0;
        carHealth = 0;
        checkpointTimer = 0;
        difficultyCount = 4;
        difficultyLevel = 0;
        rank = 0;
        bestRecord = 500000;
        record = 0;
        recordRank = 0;
        recordTimer = 0;
        // raceDoneFlags has 12 entries, the same count as circuitLapCounts and as each row of
        // circuitTiers.
        raceDoneFlags = new int[12];
        circuitBestTimes = new int[6];
        raceResults = new int[36];
        bgmOn = 1;
        vibrationOn = 1;
        fastSpeedOn = 1;
        serviceTimer = 0;
        serviceStep = 0;
        serviceCount = 0;
        bestLapTime = 100000;
        lastLapTime = 100000;
        lapTime = 0;
        // totalLaps starts at 4 and resultDelay further down at 10.
        totalLaps = 4;
        countdownTimer = 0;
        finishTimer = 0;
        finishRank = 0;
        resultPage = 0;
        resultDelay = 10;
        // Each level and its option start equal: music 1 and 1, effect 1 and 1, vibrate 0 and 0.
        recomputeTrackRows = 1;
        stripeDivisor = 1;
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
        progressRecord = new int[16];
        textX = 0;
        textY = 0;
        textWidth = 0;
        textLines = 0;
        textScroll = 0;
        textPage = 0;
        popupId = -1;
        // popupPhase is 2 and popupId starts at -1; four inputHistory slots start with a count
        // of zero.
        popupPhase = 2;
        stageCompleted = 0;
        inputHistory = new int[4];
        pressedCount = 0;
        trackCurves = new int[110];
        // Holds only 0 and 1, with two runs of ten ones inside zeros.
        trainingCurves0 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Values run from -1 to 2, rising 1 then 2 then back to 1 in runs of five, with runs of -1
        // between.
        trainingCurves1 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, -1, -1,
                -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 1, 1, 1, 1,
                1, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Values run from -1 to 3; its length differs from trainingCurves1 and trainingCurves0, so each must be
        // indexed within its own bounds.
        trainingCurves2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 2, 3, 3, 3, 2,
                -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 2, 2, 1, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1, 2,
                3, 3, 3, 2, -1, -1, -1, -1, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Each course array holds values from -4 to 4, and the six arrays have different lengths,
        // so code stepping through a course has to stay within that course's own length.
        circuitCurves0 = new int[]{0, 0, 0, 0, 0, 0, 0, 4, 4, 4, 4, 0, 0, 0, -1, -2, -3, 0, 0, -2, -1, 0, 0, -1, -1, 0, 4, 4, 0, 0,
                0, 0, 0, 1, 2, 3, 0, 0, -3, 0, 0, 0, -1, -4, 0, 0, 0, 0, 1, 2, 1, 0, 0, 0, 1, 1, 2, 0, 0, 0, 0, -3, 0,
                4, 0, 0, 2, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        circuitCurves1 = new int[]{0, 0, 0, 0, 0, -1, -1, -1, -2, -3, 0, -4, -4, 0, 0, 0, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 2,
                1, 0, 0, 1, 3, 1, 1, 1, 0, 0, 0, 0, 0, 0, -1, -2, 0, 0, 3, 2, 1, 0, 0, 0, 0, 0, 0, 0, -1, 2, 3, 2, 1, 1,
                1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        circuitCurves3 = new int[]{0, 0, 0, 0, 0, 0, 1, 2, 3, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, -2, 0, 0, -3, -4,
                0, 0, 0, 2, 3, 0, 0, 0, 0, 4, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 2, -1, 0, 0, 2, 1, 0, 2, 3, 0,
                0, 0, 0, 0, -3, 3, 0, 0, 0, 1, 0, 0, -3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        circuitCurves2 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 1, 2, 1, 1, 2, 3, 2, -4, -3, 0, 0, 4, 4, 2, 0, 0, 0, 0, 0, 0, 0, 1, 1, 0,
                -1, 0, 0, 0, 0, 0, 0, 0, -2, -4, -4, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 2, 1, 1, 0, 0, 0, -1, 0, 0, 0, -1,
                -2, -3, -3, 0, 0, 3, 4, 4, 0, 0, 0, 0, 0, 0, -4, 4, 0, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        circuitCurves4 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 3, 3, 2, 0, 0, 1, 2, 3, 0, -2, 0, 0, 0, 0, 0, 0, 0, 0, -3, 2, 1,
                1, 0, 0, 0, 0, 0, 0, -2, 2, 0, 4, 4, 0, 0, 0, -4, 3, 0, 0, 0, 0, -2, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        circuitCurves5 = new int[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 4, 4, -4, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, -3, 0, 0, 1, 1, 1, 1,
                1, 1, 0, -1, 0, 0, 0, 0, 0, 0, 3, 0, -2, 0, 0, 0, 0, 0, 0, 4, 4, 0, -3, 0, 0, 0, 2, 0, 0, 0, 0, 0, -1,
                0, 1, 1, 1, 1, 3, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -4, -4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        // Twelve RGB triples with each part from 0 to 255: rows 0 to 3 alternate two reddish
        // shades and rows 4 to 11 alternate two blue-grey shades.
        roadColors = new int[][]{{122, 81, 81}, {153, 102, 102}, {122, 81, 81}, {153, 102, 102}, {85, 89, 115}, {61, 65, 90},
                {85, 89, 115}, {61, 65, 90}, {85, 89, 115}, {61, 65, 90}, {85, 89, 115}, {61, 65, 90}};
        // Twelve RGB triples in which every odd row is white (255, 255, 255) and every even row is
        // either grey or red.
        roadEdgeColors = new int[][]{{102, 102, 102}, {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {102, 102, 102},
                {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {204, 51, 51}, {255, 255, 255}, {204, 51, 51},
                {255, 255, 255}};
        // Eight rows of seven values; each row starts at 0 and rises, and each column grows from
        // row to row, for example column 1 goes 195, 206, 218 and on to 291.
        engineGearThresholds = new int[][]{{0, 195, 264, 379, 494, 586, 724}, {0, 206, 275, 402, 505, 609, 747},
                {0, 218, 287, 425, 517, 632, 770}, {0, 229, 310, 448, 540, 655, 793}, {0, 241, 333, 471, 563, 678, 816},
                {0, 261, 353, 491, 613, 698, 836}, {0, 281, 373, 511, 643, 718, 856}, {0, 291, 403, 541, 683, 768, 876}};
        // Five steering limits, one per handlingIndex, rising from 400 to 500.
        handlingSteerLimits = new int[]{400, 420, 440, 470, 500};
        engineerRepairFactors = new int[]{14, 12, 10, 8, 6};
        // Three rows of four rising values; circuitTiers below also has three rows, each of
        // twelve values from 0 to 3.
        opponentEngineBases = new int[][]{{580, 590, 610, 630}, {660, 680, 700, 730}, {750, 760, 770, 790}};
        circuitTiers = new int[][]{{0, 2, 3, 1, 0, 3, 2, 0, 1, 3, 2, 1}, {2, 0, 1, 3, 3, 0, 1, 2, 3, 0, 1, 2},
                {3, 3, 0, 2, 1, 2, 1, 2, 0, 3, 0, 1}};
        // Five falling entries; at each index speedCurveConstants is higher than opponentDragBases, for example
        // 4000 against 3500 at index 0.
        opponentDragBases = new int[]{3500, 3000, 2700, 2300, 2000};
        speedCurveConstants = new int[]{4000, 3600, 3300, 3100, 2900};
        // rankPoints and rankPrizes each have eight falling entries, the same count as enginePrices
        // and engineTradeInValues.
        rankPoints = new int[]{10, 8, 6, 5, 4, 3, 2, 1};
        rankPrizes = new int[]{900, 750, 550, 350, 200, 150, 125, 100};
        // Index 0 is 0 in both money tables; for indices 1 to 6 engineTradeInValues is 90 percent of
        // enginePrices, for example 4200 gives 3780, while index 7 is half, 15400 giving 7700.
        enginePrices = new int[]{0, 900, 4200, 7000, 9100, 11200, 13300, 15400};
        engineTradeInValues = new int[]{0, 810, 3780, 6300, 8190, 10080, 11970, 7700};
        // Zero at index 0, then 1400 rising by 700 per step to 3500.
        engineerPrices = new int[]{0, 1400, 2100, 2800, 3500};
        // Twelve entries with values from 4 to 8.
        circuitLapCounts = new int[]{4, 5, 5, 6, 7, 6, 5, 6, 7, 7, 8, 8};
        circuitTextSlotWidthsCopy = new int[]{60, 61, 76, 71, 65, 80};
        // Full-screen mode is set inside the constructor, before the first screen is chosen.
        setFullScreenMode(true);
        this.midlet = midlet;
        // The Display comes from the Midlet passed in, which is stored first.
        display = Display.getDisplay(midlet);
        // Any exception while loading is dropped, leaving splashLogoImage null, so code that draws it
        // has to allow for null.
        try {
            splashLogoImage = Image.createImage("/imgCom2us.png");
        } catch (Exception e) {}
        // System.getProperty returns null when the device defines no such property, so langcode
        // may be null when detectLanguage runs, which then falls back to the first language.
        langcode = System.getProperty("microedition.locale");
        detectLanguage();
        // With availableLangCount set to 0 above, this gives -2 unless detectLanguage changed availableLangCount.
        setScreen(availableLangCount == 1 ? -1 : -2);
        // random is created only after setScreen has run, so it is still null during that call.
        random = new Random();
        // Keeps the runtime class of this canvas in canvasClass.
        canvasClass = getClass();
        initOpponents();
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
	 * they hold: mirrorImage receives /imgMirror and pitMachine1Image receives /imgPitMachine1, so find a
	 * field by the path assigned to it.
	 */
    /**
     * Runs when the canvas becomes visible: it resets the frame counters and forces a synchronous
     * paint first, then finishes the pause handling left by hideNotify.
     */
    public final void showNotify()
    {
        firstPaintDone = 0;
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
            if(mode == 99 && !pauseMenuOpened && state != 6 && state != 8 && state != 4 && state != 5)
            {
                // pauseMenuOpened is already true when hideNotify made this same switch, so this runs only
                // when it did not, and an earlier stateBeforePause is not overwritten.
                pauseMenuOpened = true;
                stateBeforePause = state;
                selectedIndex = 0;
                setState(6);
            }
            firstPaintDone = 0;
            frameTick = 0;
            repaint();
            serviceRepaints();
            // phase is forced to 18 on every resume from pause, so the phase-18 branch below runs
            // each time.
            phase = 18;
            if(phase == 23)
            {
                if(musicPollDelay == 0)
                    setPendingEvent(pendingEventIndex);
                titleCuePlayed = 0;
            }
            if(phase == 18)
            {
                // Mode 99 sets musicRequested and musicRestartAllowed to 1 and resumeMusicDelay to 7, then queues pendingEventIndex
                // through setPendingEvent; every other mode only zeroes titleCuePlayed.
                if(mode == 99)
                {
                    musicRequested = 1;
                    musicRestartAllowed = 1;
                    resumeMusicDelay = 7;
                    setPendingEvent(pendingEventIndex);
                } else
                {
                    titleCuePlayed = 0;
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
        // pauseMenuOpened is reset first, so after this method it is true only if the switch below was made.
        pauseMenuOpened = false;
        paused = true;
        if(mode == 99 && state != 6 && state != 8 && state != 4 && state != 5)
        {
            pauseMenuOpened = true;
            stateBeforePause = state;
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
        try
        {
            return Image.createImage((new StringBuffer()).append(name).append(".png").toString());
        }
        catch(Exception exception) { return null; }
    }

    /**
     * Builds a descriptor holding the path and hotspot and, if asked, a "_d.png" dimmed image.
     * Every call in these loaders passes false for both flags. Before building, it counts the call
     * in spriteLoadCount, requests a repaint and yields, so the paint thread can run between loads.
     */
    private GameData createSprite(String name, byte hotspotX, byte hotspotY, boolean preload, boolean loadDimmed)
    {
        spriteLoadCount = spriteLoadCount + 1;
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
            sprite.path = name;
            sprite.hotspotX = hotspotX;
            sprite.hotspotY = hotspotY;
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
     * Java evaluates the two dataPos++ arguments left to right. rivalCenterImages must already have
     * at least 21 slots.
     */
    private void loadRivalCenterImages()
    {
        for(int i = 0; i < 21; i++)
            rivalCenterImages[i] = createSprite((new StringBuffer()).append("/imgRivalCenter_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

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
        markMinImage = createSprite("/imgMarkMin", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // The result is discarded, but the call still consumes a pair and bumps spriteLoadCount;
        // removing it would shift every later hotspot.
        createSprite("/imgMarkSec", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        mirrorImage = createSprite("/imgMirror", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int i = 0; i < 3; i++)
            mirrorCarImages[i] = createSprite((new StringBuffer()).append("/imgMirrorCar_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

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
            numLargeImages[i] = createSprite((new StringBuffer()).append("/imgNumLarge_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        dataPos += 2;
        dataPos += 2;
        dataPos += 2;
        dataPos += 2;
        pitMachine1Image = createSprite("/imgPitMachine1", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        pitMachine2Image = createSprite("/imgPitMachine2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // The /imgRPM result is not stored, yet its pair must still be read so the RPM cell and
        // panel get their own hotspots.
        createSprite("/imgRPM", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        rpmCell1Image = createSprite("/imgRPMCell1", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        rpmCell2Image = createSprite("/imgRPMCell2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        rpmPanelImage = createSprite("/imgRPMPanel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
    }

    /**
     * Reads 20 pairs: numberRankImages takes the first 20 bytes and numSmallImages the next 20, so both
     * arrays need at least 10 slots.
     */
    private void loadRankNumberImages()
    {
        for(int i = 0; i < 10; i++)
            numberRankImages[i] = createSprite((new StringBuffer()).append("/imgNumberRank_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int j = 0; j < 10; j++)
            numSmallImages[j] = createSprite((new StringBuffer()).append("/imgNumSmall_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Reads 18 pairs (36 bytes), including one skipped pair after the "imgOn" image; most paths
     * here carry the langPrefix prefix, but the star images do not.
     */
    private void loadTextImages()
    {
        checkboxOff = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgOff").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        onImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgOn").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // This skipped pair sits between imgOn and imgSound; dropping it would give imgSound the
        // next asset's hotspot.
        dataPos += 2;
        soundImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgSound").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int i = 0; i < 3; i++)
            starImages[i] = createSprite((new StringBuffer()).append("/imgStar_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        txtBestLapImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtBestLap").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtBestLaptimeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtBestLaptime").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtBestRecordImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtBestRecord").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int j = 0; j < 2; j++)
            txtCircuitNumImages[j] = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtCircuitNum_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int k = 0; k < 6; k++)
            txtCircuitNImages[k] = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtCircuitN_").append(k).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Reads 18 pairs: six circuit-name text images into txtCircuitImages, then twelve single text images,
     * all prefixed with langPrefix.
     */
    private void loadLapTextImages()
    {
        for(int i = 0; i < 6; i++)
            txtCircuitImages[i] = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtCircuit_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        txtLapImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtLap").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtLaptimeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtLaptime").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtLastLapImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtLastLap").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtNdImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtnd").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtNewRecordImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtNewRecord").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtPointImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtPoint").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtPrizeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtPrize").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtRImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtR").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtRdImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtrd").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtStImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtst").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtThImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtth").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtTotalLaptimeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtTotalLaptime").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
    }

    /**
     * Reads 17 pairs: the vibration text, 3 circuit images, 8 engine images, the fueling image,
     * one skipped pair and 3 menu images.
     */
    private void loadVibAndMenuImages()
    {
        vibImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgVib").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        for(int i = 0; i < 3; i++)
            circuitTImages[i] = createSprite((new StringBuffer()).append("/imgCircuitT_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int i = 0; i < 8; i++)
            engineImages[i] = createSprite((new StringBuffer()).append("/imgEngine_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        blinkText = createSprite("/imgFueling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        // This pair belongs to a slot between /imgFueling and the menu images that is not built
        // here.
        dataPos += 2;
        menuChampionshipDImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgMenuChampionshipD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        menuTimeTrialDImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgMenuTimeTrialD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        menuTuningDImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgMenuTuningD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
    }

    /**
     * Reads 18 pairs: 5 pit engineers, a skip, 3 training texts (one discarded), 2 left and 2
     * right arrows, three skips and 2 background sprites.
     */
    private void loadTrainingImages()
    {
        for(int i = 0; i < 5; i++)
            pitEngineerImages[i] = createSprite((new StringBuffer()).append("/imgPitEngineer_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        dataPos += 2;
        trainingImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTraining").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        txtTrainingImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtTraining").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgTxtTrainingD").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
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
        bgLogoImage = createSprite("/imgBGLogo", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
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
            circuitImages[j] = createSprite((new StringBuffer()).append("/imgCircuit_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        commaGImage = createSprite("/imgCommaG", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        commaRImage = createSprite("/imgCommaR", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dollarGImage = createSprite("/imgDollarG", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dollarRImage = createSprite("/imgDollarR", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        engineShadowImage = createSprite("/imgEngineShadow", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        fastImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgFast").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        gradeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgGrade").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        handlingPanelImage = createSprite("/imgHandlingPanel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        handlingSelectedImage = createSprite("/imgHandlingSelected", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        kmImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgKm").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        maxImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgMax").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
    }

    /**
     * Reads 20 pairs; menuNumGImages holds the ten "G" menu digits and menuNumRImages the ten "R" ones, so
     * each array needs 10 slots.
     */
    private void loadMenuNumberImages()
    {
        for(int i = 0; i < 10; i++)
            menuNumGImages[i] = createSprite((new StringBuffer()).append("/imgMenuNumG_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        for(int j = 0; j < 10; j++)
            menuNumRImages[j] = createSprite((new StringBuffer()).append("/imgMenuNumR_").append(j).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

    }

    /**
     * Reads 17 pairs: 2 press icons, 4 purchase pop-ups, two skips, 3 engineer and handling
     * pop-ups, a skip, then 4 pop-ups and a final skip.
     */
    private void loadPopupImages()
    {
        for(int i = 0; i < 2; i++)
            pitPressImages[i] = createSprite((new StringBuffer()).append("/imgPitPress_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

        popAlreadyImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopAlready").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popAlready2Image = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopAlready2").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popBuyEngineImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopBuyengine").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popConfirmedEngineImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopConfirmedengine").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
        dataPos += 2;
        popEngineerChangeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopEngineerChange").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popEngineerConfirmImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopEngineerConfirm").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popHandleConfirmImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopHandleConfirm").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        dataPos += 2;
        popHandlingChangeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopHandlingChange").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popMenuQuitImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopMenuQuit").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popMenuRestartImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopMenuRestart").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        popMenuResumeImage = createSprite((new StringBuffer()).append("/").append(langPrefix).append("imgPopMenuResume").toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);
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
        titleComp5Image = createSprite("/imgTitleComp5", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
        titleComp6Image = createSprite("/imgTitleComp6", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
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
	 * currentLeague steer both drawing and input. The loop ends only when playing becomes false, after
	 * which the midlet is told to destroy itself.
	 */
	/**
	 * run() is the Runnable entry point and holds the whole game loop; the fields below act as shared
	 * state between that loop and helper methods, and the static ones are shared by every instance.
	 */
   public final void run() {
      this.passStartTime = System.currentTimeMillis();
      this.delayUntil = System.currentTimeMillis();
      this.running = true;

      do {
         this.passStartTime = System.currentTimeMillis();
         this.delayUntil = this.passStartTime;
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
                  timerStates[slot] = -1;
               }

               try {
                  // One failing image skips the rest of this block, and the exception is
                  // discarded.
                  digitImage = Image.createImage("/weavernumber.png");
                  smileMaskImage = Image.createImage("/weaversmilemask.png");
                  waterMaskImage = Image.createImage("/weaverwatermask.png");
                  eyeImage = Image.createImage("/weavereye.png");
               } catch (Exception e) {
               }

               try {
                  InputStream stream;
                  new DataInputStream(stream = canvasClass.getResourceAsStream("/hotspot.dat")).readFully(hotspotData);
                  stream.close();
                  spriteLoadCount = 0;
                  // Counts two-byte entries: a 300-byte table gives 300 >> 1 = 150.
                  spriteLoadTotal = hotspotData.length >> 1;
                  System.gc();
               } catch (Exception e) {
               }

               // every sprite takes its next two hotspot bytes; "dataPos += 2" skips an entry
               carMainSprite = createSprite("/imgCarMain", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               wheelRollingImage = createSprite("/imgWheelRolling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);

               // Five wheel frames, imgWheel_0 to imgWheel_4, go into wheelImages[0] to wheelImages[4],
               // each consuming its own hotspot pair.
               for(int wheel = 0; wheel < 5; ++wheel) {
                  wheelImages[wheel] = createSprite("/imgWheel_" + wheel, hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               }

               cityBackground1 = createSprite("/imgBGCity1", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground2 = createSprite("/imgBGCity2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground3 = createSprite("/imgBGCity3", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground4 = createSprite("/imgBGCity4", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground5 = createSprite("/imgBGCity5", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cityBackground6 = createSprite("/imgBGCity6", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               bgStandImage = createSprite("/imgBGStand", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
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
               signalLightRImage = createSprite("/imgSignalLightR", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               signalPadImage = createSprite("/imgSignalPad", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               spotImage = createSprite("/imgSpot", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               // Language-dependent assets are built as "/" + langPrefix + base name, so every
               // language variant of an asset uses the same hotspot pair.
               damageText = createSprite("/" + langPrefix + "imgTxtDamageS", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               fuelText = createSprite("/" + langPrefix + "imgTxtFuelS", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               kmText = createSprite("/" + langPrefix + "imgTxtKm", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               txtPitInImage = createSprite("/" + langPrefix + "imgTxtPitIn", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               txtSlashImage = createSprite("/imgTxtSlash", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               // Only the two direction arrows pass true as the final createSprite flag.
               directionArrow1 = createSprite("/imgDirectionArrow1", hotspotData[dataPos++], hotspotData[dataPos++], false, true);
               directionArrow2 = createSprite("/imgDirectionArrow2", hotspotData[dataPos++], hotspotData[dataPos++], false, true);
               helpImage = createSprite("/" + langPrefix + "imgHelp", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               finalLapInfo = createSprite("/" + langPrefix + "imgInfoFinalLap", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               finishInfo = createSprite("/" + langPrefix + "imgInfoFinish", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               retireInfo = createSprite("/" + langPrefix + "imgInfoRetire", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               startInfo = createSprite("/" + langPrefix + "imgInfoStart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               loadTextImages();
               loadLapTextImages();
               loadVibAndMenuImages();
               loadTrainingImages();
               loadCircuitAndHandlingImages();
               loadMenuNumberImages();
               menuChampionship = createSprite("/" + langPrefix + "imgMenuChampionship", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               menuContinue = createSprite("/" + langPrefix + "imgMenuContinue", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuContinueDisabled = createSprite("/" + langPrefix + "imgMenuContinueD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuCourseSelect = createSprite("/" + langPrefix + "imgMenuCourseSelect", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               createSprite("/imgMenuGift", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuHelp = createSprite("/" + langPrefix + "imgMenuHelp", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               // The exit entry takes no hotspot bytes, so the cursor moves straight from
               // menuHelp's pair to menuInfo's.
               menuExitImage = loadImage("/" + langPrefix + "imgMenuExit");
               menuInfo = createSprite("/" + langPrefix + "imgMenuInfo", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoEngine = createSprite("/" + langPrefix + "imgMenuInfoEngine", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoEngineer = createSprite("/" + langPrefix + "imgMenuInfoEngineer", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoHandling = createSprite("/" + langPrefix + "imgMenuInfoHandling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoPanel = createSprite("/imgMenuInfoPanel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuInfoSelected = createSprite("/imgMenuInfoSelected", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuLaps = createSprite("/" + langPrefix + "imgMenuLaps", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               menuMajor = createSprite("/" + langPrefix + "imgMenuMajor", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuMajorDisabled = createSprite("/" + langPrefix + "imgMenuMajorD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuMinor = createSprite("/" + langPrefix + "imgMenuMinor", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuMinorDisabled = createSprite("/" + langPrefix + "imgMenuMinorD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuMyCar = createSprite("/" + langPrefix + "imgMenuMyCar", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuNewGame = createSprite("/" + langPrefix + "imgMenuNewGame", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               loadPopupImages();
               menuOption = createSprite("/" + langPrefix + "imgMenuOption", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               dataPos += 2;
               createSprite("/imgMenuRecommand", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               createSprite("/imgMenuRecommand2", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuRecord = createSprite("/" + langPrefix + "imgMenuRecord", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               menuRookie = createSprite("/" + langPrefix + "imgMenuRookie", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuRookieDisabled = createSprite("/" + langPrefix + "imgMenuRookieD", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuStart = createSprite("/" + langPrefix + "imgMenuStart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuTimeTrial = createSprite("/" + langPrefix + "imgMenuTimeTrial", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               menuTuning = createSprite("/" + langPrefix + "imgMenuTuning", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               createSprite("/" + langPrefix + "imgBack", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               createSprite("/" + langPrefix + "imgOk", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               dataPos += 2;
               opBudget = createSprite("/" + langPrefix + "imgOpBudget", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               opComplete = createSprite("/" + langPrefix + "imgOpComplete", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               opPoint = createSprite("/" + langPrefix + "imgOpPoint", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               opRetire = createSprite("/" + langPrefix + "imgOpRetire", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               opTotalTime = createSprite("/" + langPrefix + "imgOpTotalTime", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               slowImage = createSprite("/" + langPrefix + "imgSlow", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               speedImage = createSprite("/" + langPrefix + "imgSpeed", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               tuningEngine = createSprite("/" + langPrefix + "imgTuningEngine", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               tuningHandling = createSprite("/" + langPrefix + "imgTuningHandling", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               tuningNormal = createSprite("/" + langPrefix + "imgTuningNormal", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               tuningPrice = createSprite("/" + langPrefix + "imgTuningPrice", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               tuningSensitive = createSprite("/" + langPrefix + "imgTuningSensitive", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               tuningVel = createSprite("/" + langPrefix + "imgTuningVel", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               loadTitleImages();
               popNext = createSprite("/" + langPrefix + "imgPopNext", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popNo = createSprite("/" + langPrefix + "imgPopNo", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popOutOfMoney = createSprite("/" + langPrefix + "imgPopOutOfMoney", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popQuit = createSprite("/" + langPrefix + "imgPopQuit", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popRestart = createSprite("/" + langPrefix + "imgPopRestart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popStart = createSprite("/" + langPrefix + "imgPopStart", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popWarning = createSprite("/" + langPrefix + "imgPopWarning", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               popYes = createSprite("/" + langPrefix + "imgPopYes", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               tuningEngineer = createSprite("/" + langPrefix + "imgTuningEngineer", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               dataPos += 2;
               dataPos += 2;
               dataPos += 2;
               dataPos += 2;
               formulaB = createSprite("/" + langPrefix + "imgFormulaB", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               cursorIcon = createSprite("/imgFormulaS", hotspotData[dataPos++], hotspotData[dataPos++], false, false);
               loadRankNumberImages();
               // Every hotspot read must happen above this line, because the table is released
               // here.
               hotspotData = null;
               // Wraps hintTexts[0] with the large font at width 156 and then derives paging. For
               // example, helpPageHeight 170 and a 16-pixel font give 170 / 16 - 1 = 9 lines per page, and
               // 20 wrapped lines give (20 - 1) / 9 = 2 as the last page index.
               helpTextLines = wrapText(smallPlainFont, hintTexts[0], 156);
               linesPerPage = helpPageHeight / smallPlainFont.getHeight() - 1;
               lastTextPageIndex = (helpLineCount = helpTextLines.length) - 1;
               lastTextPageIndex /= linesPerPage;
               setViewBounds(0);
               // The temporary loading images are dropped only now, after every helper loader
               // above has run.
               digitImage = null;
               smileMaskImage = null;
               waterMaskImage = null;
               eyeImage = null;
               startFrameTimer(140, 1);
               fillBackground(16777215);
               loadProgress();
               menuReady = false;
               setScreen(0);
               // Screens under 150 pixels tall get sceneYOffset 10; taller ones get 20.
               if (getHeight() < 150) {
                  sceneYOffset = 10;
               } else {
                  sceneYOffset = 20;
               }

               this.loadingUnfinished = false;
               break;
            default:
               // Each armed slot is checked on its own, so up to three frames can be drawn in one
               // pass when several slots are due.
               for(int slot = 0; slot < 3; ++slot) {
                  if (this.timerStates[slot] >= 0) {
                     long now = System.currentTimeMillis();
                     // the slot's interval has elapsed: fire it once, or re-arm it when it repeats
                     if (this.timerIntervals[slot] <= now - this.timestamps[slot]) {
                        // Example: a slot started at 1000 ms with interval 140 fires once now
                        // reaches 1140. A repeating slot restarts its count from the actual firing
                        // time rather than from 1140, so a late firing delays the later ones.
                        if (this.slotRepeat[slot] == 0) {
                           this.timerStates[slot] = -1;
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
                        // drawState, tickVibrationCooldown and updateTimers.
                        if (mode == 99) {
                           if (raceType == 0) {
                              // Physics and scoring run before anything is drawn, so the frame
                              // shows the updated positions.
                              if (raceActive == 1) {
                                 updatePhysics();
                                 updateLapProgress();
                              }

                              setColorRgb(200, 200, 200);
                              fillRectSize(0, 122, CANVAS_WIDTH, 2);
                              drawScenery();
                              renderTrack();
                              // Race logic updates after the track is drawn and before the
                              // opponents are sorted and drawn over it.
                              if (raceActive == 1) {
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
                              if (vibrationActive == 1) {
                                 tickVibrationCooldown();
                              }

                              updateTimers();
                           } else if (raceType == 1) {
                              if (raceActive == 1) {
                                 updatePhysics();
                                 updateLapProgress();
                              }

                              setColorRgb(200, 200, 200);
                              fillRectSize(0, 122, CANVAS_WIDTH, 2);
                              drawScenery();
                              renderTrack();
                              if (state != 3) {
                                 renderPlayerCar();
                                 drawHud();
                              }

                              drawState();
                              if (vibrationActive == 1) {
                                 tickVibrationCooldown();
                              }

                              updateTimers();
                           } else if (raceType == 2) {
                              if (raceActive == 1) {
                                 updatePhysics();
                                 updateLapProgress();
                              }

                              setColorRgb(200, 200, 200);
                              fillRectSize(0, 122, CANVAS_WIDTH, 2);
                              if (pitZoneReached == 1) {
                                 drawSpritePlain(0, 110, skySprite);
                              }

                              if (state == 2) {
                                 // Integer division truncates toward zero: steerRate 100 and
                                 // carSpeed 400 give 40000 / 20000 = 2, so backgroundScrollX drops by 2,
                                 // while products below 20000 move it by 0.
                                 backgroundScrollX += -1 * (steerRate * carSpeed / 20000);
                              }

                              // Two stand copies scroll with backgroundScrollX and wrap every 480 pixels. At
                              // backgroundScrollX 0, 2160 % 480 = 240 puts the first at x 0, and 2400 % 480
                              // = 0 puts the second at 480. Java's % keeps the sign of the
                              // dividend, so below -2160 the remainder turns negative: backgroundScrollX
                              // -2400 gives -240 % 480 = -240, so x is 480.
                              drawSpritePlain(240 - (2160 + backgroundScrollX) % 480, 137, bgStandImage);
                              drawAltSpriteRightAligned(240 - (2400 + backgroundScrollX) % 480 + 240, 137, bgStandImage, 1);
                              renderTrack();
                              if (state != 3) {
                                 renderPlayerCar();
                                 drawHud();
                              }

                              drawState();
                              if (vibrationActive == 1) {
                                 tickVibrationCooldown();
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
                           drawSpritePlain(6, 5, bgLogoImage);
                           // Highlight bar row: selectedIndex 0 gives y 38 + 37 = 75, just above
                           // the first entry at 77, and each row adds 14, matching the entry
                           // spacing.
                           drawSprite(20, 38 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(153, 77, menuStart, 24);
                              drawSpriteTopRight(153, 91, menuRecord, 24);
                              drawSpriteTopRight(153, 105, menuOption, 24);
                              drawSpriteTopRight(153, 119, menuHelp, 24);
                              // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so subtracting
                              // the width puts the image's right edge at 153 - slide.
                              graphics.drawImage(menuExitImage, 153 - slide - menuExitImage.getWidth(), 133, 20);
                           } else {
                              drawSpritePlain(23 - slide, 77, menuStart);
                              drawSpritePlain(23 - slide, 91, menuRecord);
                              drawSpritePlain(23 - slide, 105, menuOption);
                              drawSpritePlain(23 - slide, 119, menuHelp);
                              graphics.drawImage(menuExitImage, 23 - slide, 133, 20);
                           }

                           tick();
                        } else if (mode == 103) {
                           int slide = (3 - abs(actionState)) * 20;
                           paintFooter();
                           drawSpritePlain(6, 5, bgLogoImage);
                           // This menu's entries start at y 91, so the bar base for row 0 is 52 +
                           // 37 = 89.
                           drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(150, 91, menuNewGame, 24);
                              // Continue is shown disabled while progressRecord[15] is 0.
                              if (progressRecord[15] == 0) {
                                 drawSpriteTopRight(150, 105, menuContinueDisabled, 24);
                              } else {
                                 drawSpriteTopRight(150, 105, menuContinue, 24);
                              }
                           } else {
                              drawSpritePlain(23 - slide, 91, menuNewGame);
                              if (progressRecord[15] == 0) {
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
                           drawSpritePlain(6, 5, bgLogoImage);
                           drawSprite(20, 42 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(153, 81, txtTrainingImage, 24);
                              // The value 100 swaps the three lower entries for their alternates;
                              // the first entry, txtTrainingImage, always stays the same.
                              if (currentLeague == 100) {
                                 drawSpriteTopRight(153, 95, menuChampionshipDImage, 24);
                                 drawSpriteTopRight(153, 109, menuTimeTrialDImage, 24);
                                 drawSpriteTopRight(153, 123, menuTuningDImage, 24);
                              } else {
                                 drawSpriteTopRight(153, 95, menuChampionship, 24);
                                 drawSpriteTopRight(153, 109, menuTimeTrial, 24);
                                 drawSpriteTopRight(153, 123, menuTuning, 24);
                              }
                           } else {
                              drawSpritePlain(23 - slide, 81, txtTrainingImage);
                              if (currentLeague == 100) {
                                 drawSpritePlain(23 - slide, 95, menuChampionshipDImage);
                                 drawSpritePlain(23 - slide, 109, menuTimeTrialDImage);
                                 drawSpritePlain(23 - slide, 123, menuTuningDImage);
                              } else {
                                 drawSpritePlain(23 - slide, 95, menuChampionship);
                                 drawSpritePlain(23 - slide, 109, menuTimeTrial);
                                 drawSpritePlain(23 - slide, 123, menuTuning);
                              }
                           }

                           drawDialog();
                           tick();
                        } else if (mode == 105) {
                           // This menu slides in 10-pixel steps, half the step of the other menus.
                           int slide = (3 - abs(actionState)) * 10;
                           // The highlight always follows currentLeague here, replacing any other
                           // selectedIndex value.
                           selectedIndex = currentLeague;
                           paintFooter();
                           drawSpritePlain(6, 5, bgLogoImage);
                           drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteTopRight(150, 91, menuRookieDisabled, 24);
                              drawSpriteTopRight(150, 105, menuMinorDisabled, 24);
                              drawSpriteTopRight(150, 119, menuMajorDisabled, 24);
                              // After the three base entries are drawn, the entry in the chosen
                              // row is drawn again at the same spot with its alternate sprite; a
                              // currentLeague outside 0 to 2 adds no overlay.
                              if (currentLeague == 0) {
                                 drawSpriteTopRight(150, 91, menuRookie, 24);
                              } else if (currentLeague == 1) {
                                 drawSpriteTopRight(150, 105, menuMinor, 24);
                              } else if (currentLeague == 2) {
                                 drawSpriteTopRight(150, 119, menuMajor, 24);
                              }
                           } else {
                              drawSpritePlain(23 - slide, 91, menuRookieDisabled);
                              drawSpritePlain(23 - slide, 105, menuMinorDisabled);
                              drawSpritePlain(23 - slide, 119, menuMajorDisabled);
                              if (currentLeague == 0) {
                                 drawSpritePlain(23 - slide, 91, menuRookie);
                              } else if (currentLeague == 1) {
                                 drawSpritePlain(23 - slide, 105, menuMinor);
                              } else if (currentLeague == 2) {
                                 drawSpritePlain(23 - slide, 119, menuMajor);
                              }
                           }

                           drawDialog();
                           tick();
                        } else if (mode == 201) {
                           drawTuningMenu();
                        } else if (mode == 202) {
                           drawEngineShop();
                        } else if (mode == 203) {
                           drawEngineerShop();
                        } else if (mode == 204) {
                           drawHandlingShop();
                        } else if (mode == 205) {
                           drawConfirmDialog();
                        } else if (mode == 502) {
                           drawChampionshipCourseSelect();
                        } else if (mode == 503) {
                           drawTimeTrialCourseSelect();
                        } else if (mode == 504) {
                           drawTrainingCourseSelect();
                        } else if (mode == 106) {
                           drawRaceInfo();
                        } else if (mode == 301) {
                           drawRecordMenu();
                        } else if (mode == 302) {
                           drawChampionshipRecord();
                        } else if (mode == 303) {
                           drawTimeTrialRecord();
                        } else if (mode == 311) {
                           drawSettingsOptions();
                        } else if (mode == 321) {
                           drawHelpPage();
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

                        // Every fired slot, whatever the mode, formats trackMirrored into formatBuffer
                        // and then presents the frame.
                        formatArgs[0] = trackMirrored;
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
               while(this.keyQueueReadPos != this.keyQueueWritePos) {
                  // Key values are read from the ring and passed to handleKey through keyCode;
                  // the read position wraps at MAX_STATUS, as the write position does.
                  this.keyCode = this.keyQueue[this.keyQueueReadPos++];
                  this.handleKey();
                  if (this.keyQueueReadPos >= MAX_STATUS) {
                     this.keyQueueReadPos = 0;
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
     * Stores intervalMs as the interval and state of slot 0, a repeat count of 1 and the current time.
     * iTarget does not affect the result.
     */
    private void startFrameTimer(int intervalMs, int iTarget) {
        timerStates[0] = intervalMs;
        timerIntervals[0] = intervalMs;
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
     * starts from the back buffer and then draws splashLogoImage on top, until the title drops it.
     */
    public final synchronized void paint(Graphics graphics) {
        if (mode == -2 || loadingUnfinished || paused) {

            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer covers the canvas from the
            // origin.
            graphics.drawImage(backBuffer, 0, 0, 20);
            // Anchor 17 is TOP | HCENTER, so the image is centred on x = 88, the middle of the
            // 176-pixel width.
            if (splashLogoImage != null)
                graphics.drawImage(splashLogoImage, 88, 146, 17);
            if (!paused) {
                if (mode == -2) {
                    Graphics g = graphics;

                    // Language screen: the clip is reset, the whole canvas is filled white, and
                    // fixed shapes are drawn behind the list.
                    g.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                    g.setColor(13158600);
                    g.fillArc(30, 42, 116, 116, 180, 180);
                    g.fillRect(15, 85, 30, 15);
                    g.fillRect(131, 85, 30, 15);
                    g.fillArc(65, 65, 17, 20, 360, 360);
                    g.fillArc(96, 65, 17, 20, 360, 360);
                    g.setColor(0xffffff);
                    g.fillArc(45, 57, 86, 86, 180, 180);

                    final int buttonHeight = mediumPlainFont.getHeight() + 2;
                    // The list block is centred vertically using the small font's height. With
                    // hudMode 3 and a font 14 high, buttonHeight is 16 and topY is (220 − 48) / 2
                    // = 86. Rows are spaced by the medium font's height.
                    final int topY = (CANVAS_HEIGHT - availableLangCount * buttonHeight) >> 1;
                    g.setColor(0x000000); // Text colour
                    g.setFont(mediumFont);
                    for (int i = 0; i < availableLangCount; i++) {
                        // Entries are numbered from 1. The left edge sits on x = 88, so text
                        // starts at the screen's centre. availableLangs must hold at least hudMode
                        // valid indexes into langNames.
                        g.drawString("" + (i + 1) + ". " + langNames[availableLangIndexes[i]], 88,
                                topY + i * (mediumFont.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // The gauge needs all three images, and nothing is drawn if any of them failed
                    // to load.
                    if ((digitImage != null) && (smileMaskImage != null) && (waterMaskImage != null)) {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                        graphics.drawImage(splashLogoImage, 88, 146, 17);

                        // Fill level inside the frame. It runs from the frame height when
                        // spriteLoadCount is 0 down to −2 × waterMaskImage height when spriteLoadCount equals
                        // spriteLoadTotal. Example: frame 100, waterMaskImage 20, spriteLoadTotal 1000, spriteLoadCount 500 gives
                        // 100 − 500 × 140 / 1000 = 30.
                        int offset = smileMaskImage.getHeight() - spriteLoadCount * (smileMaskImage.getHeight() + waterMaskImage.getHeight() * 2) / spriteLoadTotal;
                        graphics.setClip((CANVAS_WIDTH - smileMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2,
                                smileMaskImage.getWidth(), smileMaskImage.getHeight() - 1);
                        graphics.setColor(0xdb0000);
                        graphics.fillRect((CANVAS_WIDTH - waterMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 + offset, waterMaskImage.getWidth(), smileMaskImage.getHeight() - offset - 1);
                        // offset % 3 picks one of three surface frames. A remainder of 2 draws the
                        // image's top half, 1 draws a white strip, and 0 draws the bottom half.
                        // Once offset is negative, Java's remainder is 0 or negative, so only the
                        // bottom-half branch runs.
                        if (offset % 3 >= 2) {
                            graphics.clipRect((CANVAS_WIDTH - waterMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 + offset, waterMaskImage.getWidth(), waterMaskImage.getHeight() / 2 - 2);
                            graphics.drawImage(waterMaskImage, (CANVAS_WIDTH - waterMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 + offset, 0);
                        } else {
                            if (offset % 3 >= 1) {
                                graphics.setColor(0xffffff);
                                graphics.fillRect((CANVAS_WIDTH - waterMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 + offset, waterMaskImage.getWidth(), waterMaskImage.getHeight() / 4);
                            } else {
                                // Here the image is shifted up by half its height plus one. The
                                // clip then shows only its lower half at the fill level.
                                graphics.clipRect((CANVAS_WIDTH - waterMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 + offset, waterMaskImage.getWidth(), waterMaskImage.getHeight() / 2 - 2);
                                graphics.drawImage(waterMaskImage, (CANVAS_WIDTH - waterMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 + offset - waterMaskImage.getHeight() / 2 - 1, 0);
                            }
                        }

                        graphics.setClip(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                        graphics.setColor(0xffffff);
                        // A white band one waterMaskImage height tall is drawn just above the frame. It
                        // blanks whatever the surface image drew there once offset went negative.
                        graphics.fillRect((CANVAS_WIDTH - smileMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 - waterMaskImage.getHeight(), smileMaskImage.getWidth(), waterMaskImage.getHeight());
                        graphics.drawImage(smileMaskImage, (CANVAS_WIDTH - smileMaskImage.getWidth()) / 2, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2, 0);
                        // The eye overlay shows only while offset is between −14 and −8 inclusive.
                        if ((offset < -7) && (offset >= -14)) {
                            graphics.drawImage(eyeImage, (CANVAS_WIDTH - smileMaskImage.getWidth()) / 2 + 25, (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2, 0);
                        }

                        // The percentage climbs 1.3 times faster than spriteLoadCount and is capped at
                        // 100. It therefore reaches 100 at about 77 percent of spriteLoadTotal. Example:
                        // 500 of 1000 gives 65.
                        int loadPercent = spriteLoadCount * 130 / spriteLoadTotal;
                        if (loadPercent > 100) {
                            loadPercent = 100;
                        }

                        int labelX = (CANVAS_WIDTH - smileMaskImage.getWidth()) / 2 + smileMaskImage.getWidth() + 3;
                        // The label rises with the percentage, from the frame's bottom at 0 to its
                        // top at 100. It sits 3 pixels to the right of the frame.
                        int labelY = (CANVAS_HEIGHT - smileMaskImage.getHeight()) / 2 + smileMaskImage.getHeight() - loadPercent * smileMaskImage.getHeight() / 100;

                        // width of one digit cell in the digit strip
                        int digitCellWidth = 4;
                        int digitHeight = digitImage.getHeight();
                        // A digit strip 50 or more pixels wide uses 5-pixel cells instead of 4.
                        if (digitImage.getWidth() >= 50) {
                            digitCellWidth++;
                        }

                        // Becomes true once a hundreds digit is drawn. This forces a tens digit
                        // even when it is 0, so 100 prints all three digits.
                        boolean hundredsDrawn = false;
                        int digitY = labelY;
                        int digitX = labelX;

                        Graphics g = graphics;
                        int percentDigits = loadPercent;
                        g.setColor(0xffffff);
                        // Clears a 16×5 area behind the label before the digits are drawn.
                        g.fillRect(digitX, digitY, 8 * 2, 5);
                        if (percentDigits > 100) {
                            percentDigits = 100;
                        }

                        int hundredsDigit = percentDigits / 100;
                        percentDigits %= 100;

                        if (hundredsDigit > 0) {
                            g.setClip(digitX, digitY, digitCellWidth - 1, digitHeight);
                            // Each digit shows through a clip one pixel narrower than a cell. The
                            // strip is shifted left by digitCellWidth + 1 + digit × digitCellWidth pixels to put that
                            // digit's cell under the clip.
                            g.drawImage(digitImage, digitX - digitCellWidth - 1 - hundredsDigit * digitCellWidth, digitY, 0);
                            digitX += digitCellWidth;
                            hundredsDrawn = true;
                        }

                        int tensDigit = percentDigits / 10;
                        int unitsDigit = percentDigits % 10;
                        // Leading zeros are skipped. For 65: hundredsDigit = 0 is skipped, 6 is drawn at labelX
                        // and 5 at labelX + digitCellWidth.
                        if ((tensDigit > 0) || hundredsDrawn) {
                            g.setClip(digitX, digitY, digitCellWidth - 1, digitHeight);
                            g.drawImage(digitImage, digitX - digitCellWidth - 1 - tensDigit * digitCellWidth, digitY, 0);
                            digitX += digitCellWidth;
                        }

                        // The units digit is drawn for every non-negative value, so 0 prints as a
                        // single digit.
                        if (unitsDigit >= 0) {
                            g.setClip(digitX, digitY, digitCellWidth - 1, digitHeight);
                            g.drawImage(digitImage, digitX - digitCellWidth - 1 - unitsDigit * digitCellWidth, digitY, 0);
                            digitX += digitCellWidth;
                        }
                        // After the number, the strip's first digitCellWidth columns are drawn unshifted at
                        // the next cell position.
                        g.setClip(digitX, digitY, digitCellWidth, digitHeight);
                        g.drawImage(digitImage, digitX, digitY, 0);
                    }
                }
            }
        } else {
            // Normal play: only the back buffer is copied, because game drawing goes to backBuffer
            // through the graphics field.
            graphics.drawImage(backBuffer, 0, 0, 20);

            // firstPaintDone moves from 0 to 1 on the first normal paint. After more than five
            // paints, every paint calls setViewBounds(1).
            if (firstPaintDone == 0) {
                firstPaintDone = 1;
            }
            // Wrapping at 20000 keeps the counter from overflowing. Because of the wrap, frameTick
            // is 5 or less again for six paints in every 20000.
            frameTick = (frameTick + 1) % 20000;
            if (firstPaintDone == 1 && frameTick > 5) {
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
        int writeSlot = keyQueueWritePos;

        keyCode = 255;

        int nextWritePos = writeSlot + 1;

        if (nextWritePos >= MAX_STATUS) {
            nextWritePos = 0;
        }

        // Same ring rule as in keyPressed. Example: keyQueueReadPos 3 and keyQueueWritePos 2 would advance to 3,
        // which equals keyQueueReadPos, so keyQueueWritePos stays 2 and the code is lost.
        if (nextWritePos != keyQueueReadPos) {
            keyQueue[writeSlot] = keyCode;
            keyQueueWritePos = nextWritePos;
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
            // writeSlot is the slot that receives the code. keyQueueWritePos is only left advanced if
            // that slot does not run into the reader.
            int writeSlot = keyQueueWritePos;

            int nextWritePos = writeSlot + 1;

            if (nextWritePos >= MAX_STATUS) {
                nextWritePos = 0;
            }

            // The code is stored before keyQueueWritePos moves on, so the game thread never reads the slot
            // before it is written.
            if (nextWritePos != keyQueueReadPos) {
                keyQueue[writeSlot] = keyCode;
                keyQueueWritePos = nextWritePos;
            }
        }
    }

    /**
     * Asks for a repaint of the region viewWidth × viewHeight from the origin. serviceRepaints
     * blocks until paint has run.
     */
    private void repaintScreen() {
        repaint(0, 0, viewWidth, viewHeight);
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
        // textAlignment 1 centres the text on x = 173 and textAlignment 2 puts its right edge at x = 173.
        // Any other value uses xPos as the left edge.
        switch (textAlignment) {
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
     * fills 4 × 5 pixels starting at (2,3).
     */
    private void fillArea(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            int xMax = x1;

            x1 = x2;
            x2 = xMax;
        }

        if (y1 > y2) {
            int yMax = y1;

            y1 = y2;
            y2 = yMax;
        }

        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    private void fillRegion(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            int xMax = x1;

            x1 = x2;
            x2 = xMax;
        }
        if (y1 > y2) {
            int yMax = y1;

            y1 = y2;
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
            int xMax = x1;

            x1 = x2;
            x2 = xMax;
        }
        if (y1 > y2) {
            int yMax = y1;

            y1 = y2;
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
                sprite.sprite = createImageOrNull(sprite.path + ".png");
                if (sprite.sprite == null) {
                    return;
                }
            }
            // The anchor is subtracted, so (x, y) marks the sprite's anchor point rather than its
            // top-left corner.
            graphics.drawImage(sprite.sprite, x - sprite.hotspotX, y - sprite.hotspotY, 0);
            return;
        }
        if (sprite.spriteAlt == null) {
            sprite.spriteAlt = createImageOrNull(sprite.path + "_d.png");
            if (sprite.spriteAlt == null) {
                return;
            }
        }
        graphics.drawImage(sprite.spriteAlt, x - sprite.hotspotX, y - sprite.hotspotY, 0);
    }

    /**
     * Only loads and caches the main image so a later draw does not load it mid-frame.
     */
    private void preloadSprite(GameData sprite) {
        if (sprite.sprite == null) {
            sprite.sprite = createImageOrNull(sprite.path + ".png");
        }
    }

    private void drawSpritePlain(int x, int y, GameData sprite) {
        if (sprite.sprite == null) {
            sprite.sprite = createImageOrNull(sprite.path + ".png");
            if (sprite.sprite == null) {
                return;
            }
        }
        graphics.drawImage(sprite.sprite, x - sprite.hotspotX, y - sprite.hotspotY, 0);
    }

    /**
     * With the TOP | RIGHT anchor, x − hotspotX becomes the image's right edge rather than its
     * left.
     */
    private void drawSpriteTopRight(int x, int y, GameData sprite, int variant) {
        if (sprite.sprite == null) {
            sprite.sprite = createImageOrNull(sprite.path + ".png");
            if (sprite.sprite == null) {
                return;
            }
        }
        graphics.drawImage(sprite.sprite, x - sprite.hotspotX, y - sprite.hotspotY, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * The y argument is not used: the top edge is fixed at 137 − hotspotY. The horizontal offset
     * puts the alternate image's right edge at x + hotspotX.
     */
    private void drawAltSpriteRightAligned(int x, int y, GameData sprite, int variant) {
        if (sprite.spriteAlt == null) {
            sprite.spriteAlt = createImageOrNull(sprite.path + "_d.png");
            if (sprite.spriteAlt == null) {
                return;
            }
        }
        graphics.drawImage(sprite.spriteAlt, x - sprite.spriteAlt.getWidth() + sprite.hotspotX, 137 - sprite.hotspotY, 0);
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
     * The first array is the destination: entries 0..part − 1 of sourceValues are copied into destValues.
     * count does not affect the copy.
     */
    private static void copyInts(int[] destValues, int[] sourceValues, int part, int count) {
        for (int pos = 0; pos < part; pos++) {
            destValues[pos] = sourceValues[pos];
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
	 * routes later race states to the next screen through openPopup. Progress is packed into the
	 * 16-int progressRecord record and saved with saveRecord alongside a 36-int ranking record and a 6-int
	 * lap record; loadProgress reverses this packing. Every method shares the loopIndex counter and
	 * the raceDoneFlags and progressRecord arrays, so no loop here may call another method that loops.
	 */
	/**
	 * GameScreen class implemented to control the overall
	 * processing required in gameplay
	 */
  /**
   * Sine of an angle in degrees, scaled to hundredths
   */
  private static int sineDegrees(int a) {
    int sineValue, wrappedAngle;
    // 91 entries, one per degree from 0 to 90.
    int[] sineTable = {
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
    // upward. The other quadrants reuse the first by reflection: 200 gives -sineTable[20] = -34, and 120
    // gives sineTable[180 - 120] = sineTable[60] = 86.
    a += (a < 0) ? 360 : 0;
    if ((wrappedAngle = a % 360) <= 90) {
      sineValue = sineTable[wrappedAngle];
    } else if (wrappedAngle <= 180) {
      sineValue = sineTable[180 - wrappedAngle];
    } else if (wrappedAngle <= 270) {
      sineValue = -sineTable[wrappedAngle - 180];
    } else {
      sineValue = -sineTable[360 - wrappedAngle];
    }
    return sineValue;
  }

  /**
   * Switches to the given screen and resets its menu state
   */
  private void setScreen(int nextScr) {
    mode = nextScr;
    stateTimer = 0;
    animCounter = 0;
    popupPhase = 2;
    screenTicks = 0;
    // Screen 99 starts its timer at 70 and every other screen at 140, before the selection logic
    // runs.
    if (mode == 99) {
      startFrameTimer(70, 1);
    } else {
      startFrameTimer(140, 1);
    }
    // Default selection order: pendingSelection first, then option 1 on screen 104 unless currentLeague is
    // 100, then option 0. Screen 502 is skipped here because it sets its own value below.
    if (pendingSelection != -1) {
      selectedIndex = pendingSelection;
    } else if ((mode == 104) && (currentLeague != 100)) {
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
      titleComp5Image.sprite = null;
      titleComp5Image.spriteAlt = null;
      titleComp6Image.sprite = null;
      titleComp6Image.spriteAlt = null;
    } else if (mode == 103) {
      raceType = 0;
      // Option 1 is preselected once saveProgress has stored passStage 1 in progressRecord[15].
      if (progressRecord[15] == 1) {
        selectedIndex = 1;
      } else {
        selectedIndex = 0;
      }
    } else if (mode == 503) {
      raceType = 1;
    } else if (mode == 504) {
      raceType = 2;
    } else if (mode == 104) {
      // Screens 104 and 105 apply option 11 once if stageCompleted is set, then clear stageCompleted so a later
      // entry does not apply it again.
      if (stageCompleted == 1) {
        openDialog(11);
      }
      stageCompleted = 0;
    } else if (mode == 105) {
      if (stageCompleted == 1) {
        openDialog(11);
      }
      stageCompleted = 0;
    } else if (mode == 502) {
      // preselect the first entry that is not yet finished
      selectedIndex = 0;
      loopIndex = 0;
      // Breaks at the first unfinished index, so flags 1,1,0 select 2. When all twelve are finished,
      // selectedIndex stays 0 and the method returns after the same two closing steps the other
      // paths reach at the end.
      while (true) {
        if (loopIndex < 12) {
          if (raceDoneFlags[loopIndex] == 0) {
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
      selectedIndex = engineIndex;
    } else if (mode == 203) {
      selectedIndex = engineerIndex;
    } else if (mode == 204) {
      selectedIndex = handlingIndex;
    } else if (mode == 99) {
      // setState(0) rebuilds the race only when the state is not already 0.
      musicPlaying = false;
      logoStep = 0;
      setState(0);
    } else if (mode == 2) {
      splashLogoImage = null;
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
      resumeMusicDelay = 0;
      // States 6 and 7 keep stateTimer at this point.
      if ((state != 6) && (state != 7)) {
        stateTimer = 0;
      }
      if (state == 0) {
        if (raceType == 2) {
          if (circuitIndex == 0) {
            trackBlockCount = 60;
            // Each table copy spans trackBlockCount + 5 entries, for example 60 + 5 = 65.
            copyInts(trackCurves, trainingCurves0, trackBlockCount + 5, 0);
          } else if (circuitIndex == 1) {
            trackBlockCount = 85;
            copyInts(trackCurves, trainingCurves1, trackBlockCount + 5, 0);
          } else if (circuitIndex == 2) {
            trackBlockCount = 80;
            copyInts(trackCurves, trainingCurves2, trackBlockCount + 5, 0);
          }
        } else {
          // A circuitIndex above 5, or a trackMirrored already set to 1, folds into 0 to 5 as a mirrored
          // track. For example, 7 becomes circuitIndex 1 with trackMirrored 1.
          if ((circuitIndex <= 5) && (trackMirrored != 1)) {
            trackMirrored = 0;
          } else {
            circuitIndex %= 6;
            trackMirrored = 1;
          }
          if (trackMirrored == 0) {
            if (circuitIndex == 0) {
              // The forward copies again span trackBlockCount + 5, for example 80 for a width of 75.
              copyInts(trackCurves, circuitCurves0, 80, 0);
              trackBlockCount = 75;
            } else if (circuitIndex == 1) {
              copyInts(trackCurves, circuitCurves1, 75, 0);
              trackBlockCount = 70;
            } else if (circuitIndex == 3) {
              copyInts(trackCurves, circuitCurves3, 89, 0);
              trackBlockCount = 84;
            } else if (circuitIndex == 2) {
              copyInts(trackCurves, circuitCurves2, 93, 0);
              trackBlockCount = 88;
            } else if (circuitIndex == 4) {
              copyInts(trackCurves, circuitCurves4, 66, 0);
              trackBlockCount = 61;
            } else if (circuitIndex == 5) {
              copyInts(trackCurves, circuitCurves5, 98, 0);
              trackBlockCount = 93;
            }
          } else {
            // mirrored track: reversed and negated table
            if (circuitIndex == 0) {
              for (loopIndex = 0; loopIndex < 75; loopIndex ++) {
                // Reverses the table and flips its sign. trackCurves[0] takes -circuitCurves0[74], and
                // trackCurves[74] takes -circuitCurves0[0].
                trackCurves[loopIndex] = -circuitCurves0[74 - loopIndex];
              }
              trackBlockCount = 75;
            } else if (circuitIndex == 1) {
              for (loopIndex = 0; loopIndex < 70; loopIndex ++) {
                trackCurves[loopIndex] = -circuitCurves1[69 - loopIndex];
              }
              trackBlockCount = 70;
            } else if (circuitIndex == 3) {
              for (loopIndex = 0; loopIndex < 84; loopIndex ++) {
                trackCurves[loopIndex] = -circuitCurves3[83 - loopIndex];
              }
              trackBlockCount = 84;
            } else if (circuitIndex == 2) {
              for (loopIndex = 0; loopIndex < 88; loopIndex ++) {
                trackCurves[loopIndex] = -circuitCurves2[87 - loopIndex];
              }
              trackBlockCount = 88;
            } else if (circuitIndex == 4) {
              for (loopIndex = 0; loopIndex < 61; loopIndex ++) {
                trackCurves[loopIndex] = -circuitCurves4[60 - loopIndex];
              }
              trackBlockCount = 61;
            } else if (circuitIndex == 5) {
              for (loopIndex = 0; loopIndex < 93; loopIndex ++) {
                trackCurves[loopIndex] = -circuitCurves5[92 - loopIndex];
              }
              trackBlockCount = 93;
            }
            // Only trackBlockCount entries are reversed, so the next five are zeroed to fill the same
            // span the forward copies cover.
            trackCurves[trackBlockCount] = 0;
            trackCurves[trackBlockCount + 1] = 0;
            trackCurves[trackBlockCount + 2] = 0;
            trackCurves[trackBlockCount + 3] = 0;
            trackCurves[trackBlockCount + 4] = 0;
          }
        }
        // Race counters are reset to their starting values whatever the raceType.
        currentGear = 0;
        shiftedGear = 0;
        previousGear = 0;
        speedTrend = 2;
        // Read from column 6 of the engineGearThresholds row chosen by engineIndex.
        topSpeed = engineGearThresholds[engineIndex][6];
        steerDirection = 2;
        savedLateral = 0;
        headingAngle = 0;
        clampedHeading = 0;
        playerLateral = 500;
        carSpeed = 0;
        numLaps = 0;
        speedAccumulator = 0;
        fuelRemaining = 180000;
        carHealth = 100;
        rpmCellCount = 0;
        wheelRollPhase = 0;
        controlsEnabled = 0;
        pitEntryPending = 0;
        repairProgress = 0;
        collisionFlag = 0;
        shakePeriod = 10000;
        raceFinished = 0;
        retired = 0;
        lapsCompleted = 0;
        currentLapTime = 0;
        raceTime = 0;
        bestLapTime = 100000;
        lastLapTime = 100000;
        raceActive = 0;
        if (raceType == 2) {
          if (circuitIndex == 2) {
            totalLaps = 4;
          } else {
            totalLaps = 2;
          }
        } else if (raceType == 0) {
          // For example, a mirrored track with circuitIndex 1 reads circuitLapCounts[7].
          totalLaps = circuitLapCounts[circuitIndex + (6 * trackMirrored)];
        } else if (raceType == 1) {
          totalLaps = 3;
        }
        retireCountdown = 300;
        musicRestartAllowed = 1;
        startInfoTimer = 100;
        spotX = 0;
        cursorX = 0;
        // For example, a trackBlockCount of 75 gives 69.
        pitZoneStartBlock = trackBlockCount - 6;
        pitZoneReached = 0;
        lapFlag = 0;
        pitKeyUsed = 0;
        playerTrackPos = 0;
        lastWheelRollStep = 0;
        backgroundScrollX = 100;
        stateTimer = 0;
        if (raceType != 2) {
          int circuitTier = circuitTiers[currentLeague][circuitIndex + (trackMirrored * 6)];
          for (loopIndex = 0; loopIndex < 7; loopIndex ++) {
            // Opponents alternate sides: even indexes start at lateral 500 and odd ones at -500.
            // pos spaces them 400 apart from 600, so opponent 6 sits at 3000. drag
            // drops by 50 per opponent, and size grows from 20 to 32.
            if (loopIndex % 2 == 0) {
              opponents[loopIndex].lateral = 500;
            } else {
              opponents[loopIndex].lateral = -500;
            }
            opponents[loopIndex].speed = 0;
            opponents[loopIndex].throttleLevel = 0;
            opponents[loopIndex].gear = 0;
            opponents[loopIndex].pos = 600 + (loopIndex * 400);
            opponents[loopIndex].drag = opponentDragBases[currentLeague] - (loopIndex * 50);
            opponents[loopIndex].maxLateral = 20 + (loopIndex << 1);
            opponents[loopIndex].state = 0;
            opponents[loopIndex].fuelLeft = 180000;
            opponents[loopIndex].health = 100;
            opponents[loopIndex].laps = 0;
            opponents[loopIndex].hit = 0;
            // Adds 7 per opponent to the base engine value read from opponentEngineBases.
            opponents[loopIndex].engine = opponentEngineBases[currentLeague][circuitTier] + (loopIndex * 7);
          }
        }
        // Runs last, after the whole state 0 setup.
        setPendingEvent(0);
      } else if (state == 2) {
        musicPollDelay = 0;
        musicRestartAllowed = 1;
        musicRequested = 1;
        // Background music plays only when bgmOn is 1.
        if (bgmOn == 1) {
          playMusic("sndBgm");
        }
        musicPlaying = true;
        raceActive = 1;
        controlsEnabled = 1;
      } else if (state == 3) {
        controlsEnabled = 0;
        repairProgress = 0;
      } else if ((state == 4) || (state == 8)) {
        // State 8 sets retired. State 4 instead stores countRank() minus one in finishRankIndex.
        // Both then copy playerLateral into savedLateral.
        if (state == 8) {
          retired = 1;
        } else {
          finishRankIndex = countRank() - 1;
        }
        controlsEnabled = 0;
        raceFinished = 1;
        savedLateral = playerLateral;
      } else if (state == 5) {
        stopRaceAudio();
        controlsEnabled = 0;
        // After stopRaceAudio, raceType chooses the next option: 2 gives 106, 0 gives 104 and 1 gives
        // 105.
        if (raceType == 2) {
          openPopup(106);
        } else if (raceType == 0) {
          openPopup(104);
        } else if (raceType == 1) {
          openPopup(105);
        }
      } else if (state == 6) {
        stopRaceAudio();
        raceActive = 0;
        openPopup(101);
      } else if (state == 7) {
        stopRaceAudio();
        resumeMusicDelay = 7;
        musicPollDelay = 10;
        // The state is restored by direct assignment, so none of the branches for the restored
        // state run. Only raceActive is raised again for states 2 and 3. The delays set just above
        // replace the zero written on entry.
        state = stateBeforePause;
        if ((state == 2) || (state == 3)) {
          raceActive = 1;
        }
      }
    }
  }

  private void queueScreen(int screenId) {
    // Records the screen to enter next and unlocks input.
    nextScreen = screenId;
    nextScreenShown = false;
  }

  /**
   * Saves game progress
   */
  private void saveProgress(int mode, int passStage) {
    // Each flag adds 1 and then shifts left, so index k ends up at bit 12 - k and bit 0 is always
    // clear. Only index 11 gives 2; only index 0 gives 4096.
    flagBits = 0;
    for (loopIndex = 0; loopIndex < 12; loopIndex ++) {
      if (raceDoneFlags[loopIndex] == 1) {
        flagBits += 1;
      }
      flagBits = flagBits << 1;
    }
    // Marker value that loadProgress checks before trusting the record; indexes 10 and 11 are not
    // written here.
    progressRecord[0] = 50000;
    progressRecord[1] = vibrationOn;
    progressRecord[2] = totalPoints;
    progressRecord[3] = balance;
    progressRecord[4] = totalTime;
    progressRecord[5] = flagBits;
    progressRecord[6] = engineIndex;
    progressRecord[7] = handlingIndex;
    progressRecord[8] = engineerIndex;
    progressRecord[9] = fastSpeedOn;
    progressRecord[12] = currentLeague;
    progressRecord[13] = retireCount;
    progressRecord[14] = bgmOn;
    // Only set here, never cleared; only resetProgress writes 0 back to it.
    if (passStage == 1) {
      progressRecord[15] = 1;
    }
    // This mode is the parameter, not the screen field. Mode 1 also writes the rankings and lap
    // values, and the main record is always written last.
    if (mode == 1) {
      saveRankings();
      saveRecord(circuitBestTimes, 6, "bmwlap");
    }
    saveRecord(progressRecord, 16, "bmw");
  }

  /**
   * Load game state
   *
   */
  private void loadProgress() {
    loadRecord(progressRecord, 16, "bmw");
    // Without the marker, resetProgress(0) writes fresh defaults to all three records.
    if (progressRecord[0] != 50000) {
      resetProgress(0);
    } else {
      totalPoints = progressRecord[2];
      balance = progressRecord[3];
      totalTime = progressRecord[4];
      flagBits = progressRecord[5];
      engineIndex = progressRecord[6];
      handlingIndex = progressRecord[7];
      engineerIndex = progressRecord[8];
      currentLeague = progressRecord[12];
      retireCount = progressRecord[13];
      bgmOn = progressRecord[14];
      vibrationOn = progressRecord[1];
      fastSpeedOn = progressRecord[9];
      int inFlags = flagBits;
      // Shifts before testing because saveProgress leaves bit 0 clear. After i + 1 shifts, the low
      // bit belongs to index 11 - i, so 4096 sets only raceDoneFlags[0].
      for (loopIndex = 0; loopIndex < 12; loopIndex ++) {
        inFlags = inFlags >> 1;
        if (inFlags % 2 == 1) {
          raceDoneFlags[11 - loopIndex] = 1;
          // This raises flagBits in memory only; saveProgress rebuilds it from raceDoneFlags
          // before writing.
          flagBits++;
        } else {
          raceDoneFlags[11 - loopIndex] = 0;
        }
      }
      // Rankings and lap values are read only when the marker matched; otherwise resetProgress has
      // already cleared them in memory.
      loadRecord(raceResults, 36, "bmwrank");
      loadRecord(circuitBestTimes, 6, "bmwlap");
    }
  }

  /**
   * Reset game function
   *
   * @param mode 0 resets everything, 1 keeps settings and lap records
   */
  private void resetProgress(int mode) {
    totalPoints = 0;
    balance = 0;
    totalTime = 0;
    retireCount = 0;
    engineIndex = 0;
    handlingIndex = 0;
    engineerIndex = 0;
    flagBits = 0;
    for (loopIndex = 0; loopIndex < 12; loopIndex ++) {
      raceDoneFlags[loopIndex] = 0;
    }
    // Mode 0 also restores the settings and clears the lap values. Mode 1 keeps them and sets
    // currentLeague to 0 instead of 100.
    if (mode == 0) {
      currentLeague = 100;
      bgmOn = 1;
      vibrationOn = 1;
      fastSpeedOn = 1;
      for (loopIndex = 0; loopIndex < 6; loopIndex ++) {
        circuitBestTimes[loopIndex] = 0;
      }
    } else if (mode == 1) {
      currentLeague = 0;
    }

    // Rankings are cleared in both modes.
    for (loopIndex = 0; loopIndex < 36; loopIndex ++) {
      raceResults[loopIndex] = 0;
    }
    progressRecord[0] = 50000;
    progressRecord[2] = totalPoints;
    progressRecord[3] = balance;
    progressRecord[4] = totalTime;
    progressRecord[13] = retireCount;
    progressRecord[6] = engineIndex;
    progressRecord[7] = handlingIndex;
    progressRecord[8] = engineerIndex;
    progressRecord[5] = flagBits;
    progressRecord[12] = currentLeague;
    progressRecord[15] = 0;
    // Only mode 0 rewrites progressRecord 1, 9 and 14 and the lap record. Mode 1 writes just the
    // rankings, so the stored lap values survive.
    if (mode == 0) {
      progressRecord[1] = vibrationOn;
      progressRecord[14] = bgmOn;
      progressRecord[9] = fastSpeedOn;
      saveRecord(raceResults, 36, "bmwrank");
      saveRecord(circuitBestTimes, 6, "bmwlap");
    } else {
      saveRankings();
    }
    saveRecord(progressRecord, 16, "bmw");
  }

  /**
   * Saves the ranking table
   */
  private void saveRankings() {
    // Writes all 36 ranking ints. It is called by saveProgress in mode 1 and by resetProgress in
    // mode 1.
    saveRecord(raceResults, 36, "bmwrank");
  }

	/*
	 * Turns the pending key value into screen changes by dispatching on the current mode and, inside a
	 * mode, on the open dialog id kept in popupId, where -1 means no dialog. tick runs each frame: it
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
		int pressedKey = keyCode;
		if (mode == 99) {

			if (state == 6) {
				// Dialog 101 is a three-entry pause menu: entry 0 or a back key calls
				// closePopupTo(7), and entries 1 and 2 open dialogs 102 and 103, whose key 2
				// brings dialog 101 back.
				if (popupId == 101) {
					stepSelection(pressedKey, 2);
					if (pressedKey == 11) closePopupTo(7);
					if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
						if (selectedIndex == 0) closePopupTo(7);
						else if (selectedIndex == 1) openPopup(102);
						else if (selectedIndex == 2) openPopup(103);
					} else if (pressedKey == 10 || pressedKey == -8) {
						closePopupTo(7);
					}
				} else if (popupId == 102) {
					if (pressedKey == 1 || pressedKey == 20) {
						closePopupTo(0);
						actionState = 0;
					} else if (pressedKey == 2) {
						openPopup(101);
					}
				} else if (popupId == 103) {
					if (pressedKey == 1 || pressedKey == 20) {
						closePopupTo(501);
					} else if (pressedKey == 2) {
						openPopup(101);
					}
				}
			} else if (state != 8 && state != 4) {
				if (state == 5) {					
					if (pressedKey == 20 || pressedKey == 5) {
						
						// raceType picks which list mode 502, 503 or 504 is queued in pendingTarget,
						// the same mapping mode 106 uses for its back key.
						if (raceType == 0) {
							pendingTarget = 502;
						} else if (raceType == 1) {
							pendingTarget = 503;
						} else if (raceType == 2) {
							pendingTarget = 504;
						}
						exitPhase = 0;
						popupPhase = 1;
						return;
					}
				} else {
					// Saving the old state in stateBeforePause before state 6 is entered keeps the
					// place to return to.
					if (pressedKey == 10 || pressedKey == -8) {
						stateBeforePause = state;
						selectedIndex = 0;
						setState(6);
					}
					// In-play keys are read only while controlsEnabled is non-zero; key 255 clears every
					// held flag and comboCount at once.
					if (controlsEnabled != 0) {
						if (pressedKey == 255) {
							actionHeld = 0;
							downHeld = 0;
							leftHeld = 0;
							rightHeld = 0;
							fireHeld = 0;
							comboCount = 0;
						}
						else if (pressedKey == 2 || pressedKey == 18) {
							shiftGear(0);
						}
						else if (pressedKey == 5 || pressedKey == 19 || pressedKey == 8) {
							shiftGear(1);
						} else if (pressedKey == 4 || pressedKey == 16) {
							leftHeld = 1;
						} else if (pressedKey == 6 || pressedKey == 17) {
							rightHeld = 1;
						} else if (pressedKey == 9 || pressedKey == 7) {
							// Works once: clearing controlsEnabled turns off the in-play keys above, and
							// pitKeyUsed = 1 stops this branch from running again.
							if (pitZoneReached == 1 && pitKeyUsed == 0) {
								controlsEnabled = 0;
								pitKeyUsed = 1;
								pitEntryPending = 1;
							}
						}
					}
				}

			} else {
				setState(5);
				if (controlsEnabled == 0)
					return;
			}
			return;
		}
		else if (mode == 501) {

			stepSelection(pressedKey, 4);
			if (pressedKey == -8) {
				currentSound = SNDTITLE;
				playCue(10);
				enterMenu(2);
				drawSplashScreen();
				repaintScreen();
			}
			// Entries 0 to 3 open modes 104, 301, 311 and 321, and each of those goes back here
			// with its own index as the cursor; entry 4 clears running.
			if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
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
			if (pressedKey != 255) {
				// The loop runs from the top index down, so each slot is copied before it is
				// overwritten; running it upward would fill all four slots with the same value.
				for (loopIndex = 3; loopIndex > 0; loopIndex--) {
					inputHistory[loopIndex] = inputHistory[loopIndex - 1];
				}
				inputHistory[0] = pressedKey;

				if (inputHistory[0] == 6 && inputHistory[1] == 2
						&& inputHistory[2] == 9 && inputHistory[3] == 10) {
					// Pre-increment, then modulo 3, cycles the counter 0, 1, 2, 0 each time the
					// sequence 10, 9, 2, 6 is typed, oldest first.
					currentLeague = ++currentLeague % 3;
				}
				if (inputHistory[0] == 1 && inputHistory[1] == 3
						&& inputHistory[2] == 3 && inputHistory[3] == 10) {
					balance += 10000;
				}
			}
		}
		else if (mode == 103) {

			if (popupId == -1) {
				stepSelection(pressedKey, 1);
				// While progressRecord[15] is 0 the cursor is held on entry 0, and entry 0 then resets
				// progress and goes straight to mode 105; otherwise dialog 8 opens, and its
				// confirm key does the same reset.
				if (progressRecord[15] == 0) {
					confirmLocked = 0;
					selectedIndex = 0;
				}
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
					if (actionState == -3) {
						if (selectedIndex == 0) {
							if (progressRecord[15] == 0) {
								resetProgress(1);
								enterMenu(105);
							} else
								openDialog(8);
						} else if (selectedIndex == 1) {
							enterMenu(105);
						}
					}
				} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(104, 1);
				}
			} else {
				if (popupId == 8) {
					if (pressedKey == 1 || pressedKey == 20) {
						resetProgress(1);
						enterMenu(105);
					} else if (pressedKey == 2) {
						closeDialog();
					}
				}
			}
			return;
		}
		else if (mode == 104) {

			if (popupId == -1) {
				stepSelection(pressedKey, 3);
				if (currentLeague == 100) {
					confirmLocked = 0;
					selectedIndex = 0;
				}
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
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
				} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(501, 0);
				}
			} else {
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
					closeDialog();
				}
			}
			return;
		}
		else if (mode == 502) {

			stepHorizontal(pressedKey, 12);
			if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
				if (actionState != -3 || raceDoneFlags[selectedIndex] == 1) {
				} else {
					// Records the chosen cell in circuitIndex so that mode 106 can later go back to
					// this list with the same entry highlighted.
					actionState = 3;
					circuitIndex = selectedIndex;
					trackMirrored = 0;
					playCue(11);
					queueScreen(106);
				}
			} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
				setCursorAndEnter(105, -1);
			}
		}
		else if (mode == 105) {

			if (popupId == -1) {
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
					if (actionState == -3)
						enterMenu(502);
				} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(104, 1);
				}
			} else {
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 10 || pressedKey == 12 || pressedKey == 11) {
					closeDialog();
				}
			}
			return;
		}
		else if (mode == 503) {

			// Same pick flow as mode 502 with a count of 6, but with no raceDoneFlags check.
			stepHorizontal(pressedKey, 6);
			if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
				if (actionState == -3) {
					actionState = 3;
					circuitIndex = selectedIndex;
					trackMirrored = 0;
					playCue(11);
					queueScreen(106);
				}
			} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
				setCursorAndEnter(104, 2);
			}
		}
		else if (mode == 106) {

			if (popupId == -1) {
				if (actionState == -3) {
					if (pressedKey == 5 || pressedKey == 12 || pressedKey == 20) {
						enterMenu(99);
					} else if (pressedKey == 10 || pressedKey == 11 || pressedKey == -8) {
						// Back from mode 106 goes to the list that matches raceType, with the
						// cursor on circuitIndex.
						if (raceType == 0) {
							setCursorAndEnter(502, circuitIndex);
						} else if (raceType == 1) {
							setCursorAndEnter(503, circuitIndex);
						} else if (raceType == 2) {
							setCursorAndEnter(504, circuitIndex);
						}
					}
				}
			} else {
				if (popupId == 0) {
					if (pressedKey == 1 || pressedKey == 20) {
						enterMenu(99);
					} else if (pressedKey == 2) {
						closeDialog();
					}
				}
			}
		}
		else if (mode == 504) {

			// Same pick flow with a count of 3.
			stepHorizontal(pressedKey, 3);
			if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
				if (actionState == -3) {
					actionState = 3;
					circuitIndex = selectedIndex;
					trackMirrored = 0;
					playCue(11);
					queueScreen(106);
				}
			} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
				setCursorAndEnter(104, 0);
			}
		}
		else if (mode == 201) {

			stepSelection(pressedKey, 2);
			if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
				if (selectedIndex == 0) {
					enterMenu(202);
				} else if (selectedIndex == 1) {
					enterMenu(203);
				} else if (selectedIndex == 2) {
					enterMenu(204);
				}
			} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
				setCursorAndEnter(104, 3);
			}
		}
		else if (mode == 202) {

			if (popupId == -1) {
				stepHorizontal(pressedKey, 8);
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
					// Confirm does nothing while animCounter is not 0; when the highlighted entry
					// equals engineIndex, dialog 9 opens instead of dialog 1.
					if (animCounter == 0) {
						if (selectedIndex == engineIndex) {
							openDialog(9);
						} else {
							openDialog(1);
						}
					}
				} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(201, 0);
				}
			} else {
				if (popupId == 1) {
					// In dialog 1, keys 1 and 20 call tryBuy and then show dialog 5 on a result of
					// 1 or dialog 4 otherwise; key 2 closes through closeDialog and other keys are
					// ignored.
					if (pressedKey == 1 || pressedKey == 20) {
						if (tryBuy() == 1)
							openDialog(5);
						else
							openDialog(4);
						return;
					} else if (pressedKey != 2)
						return;
				}
				// Any dialog other than 1 closes on any key.
				closeDialog();
			}
		}
		else if (mode == 203) {

			if (popupId == -1) {
				stepHorizontal(pressedKey, 5);
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
					if (animCounter == 0) {
						// Same flow as mode 202, but compared against engineerIndex and using dialogs
						// 2 and 6.
						if (selectedIndex == engineerIndex) {
							openDialog(9);
						} else {
							openDialog(2);
						}
					}
				} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(201, 1);
				}
			} else {
				if (popupId == 2) {
					if (pressedKey == 1 || pressedKey == 20) {
						if (tryBuy() == 1)
							openDialog(6);
						else
							openDialog(4);
						return;
					} else if (pressedKey != 2)
						return;
				}
				closeDialog();
			}
		}
		else if (mode == 204) {

			if (popupId == -1) {
				if (pressedKey == 4 || pressedKey == 16) {
					// The pre-decrement changes selectedIndex before the sum, and the added 5
					// keeps the dividend non-negative, because Java's % keeps the sign of the
					// dividend; from 0 this gives (5 - 1) % 5 = 4, and from 4 the increment below
					// gives (5 + 5) % 5 = 0.
					selectedIndex = (5 + --selectedIndex) % 5;
				} else if (pressedKey == 6 || pressedKey == 17) {
					selectedIndex = (5 + ++selectedIndex) % 5;
				} else if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
					if (animCounter == 0) {
						// Compared against handlingIndex, with dialogs 3 and 7.
						if (selectedIndex == handlingIndex) {
							openDialog(9);
						} else {
							openDialog(3);
						}
					}
				} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(201, 2);
				}
			} else {
				if (popupId == 3) {
					if (pressedKey == 1 || pressedKey == 20) {
						if (tryBuy() == 1)
							openDialog(7);
						else
							openDialog(4);
						return;
					} else if (pressedKey != 2)
						return;
				}
				closeDialog();
			}
		}
		else if (mode == 205) {

		} else if (mode == 301) {

			stepSelection(pressedKey, 1);
			if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
				if (selectedIndex == 0) {
					enterMenu(302);
				} else if (selectedIndex == 1) {
					enterMenu(303);
				}
			} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
				setCursorAndEnter(501, 1);
			}
		}
		else if (mode == 302) {

			if (popupId == -1) {
				if (pressedKey == 11 || pressedKey == 20 || pressedKey == 5 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(301, 0);
				}
			} else {
				if (popupId == 10) {
					if (pressedKey == 1 || pressedKey == 20) {
						closeDialog();
					} else if (pressedKey == 2) {
						closeDialog();
					}
				}
			}
		}
		else if (mode == 303) {
			if (popupId == -1) {
				if (pressedKey == 11 || pressedKey == 20 || pressedKey == 5 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(301, 1);
				}
			} else {
				if (popupId == 10) {
					if (pressedKey == 1 || pressedKey == 20) {
						closeDialog();
					} else if (pressedKey == 2) {
						closeDialog();
					}
				}
			}
		}
		else if (mode == 311) {

			stepSelection(pressedKey, 2);
			if (pressedKey == 4 || pressedKey == 6 || pressedKey == 16 || pressedKey == 17) {
				if (selectedIndex == 0) {
					// Pre-increment, then modulo 2, flips between 0 and 1; 0 stops the sound at
					// once and 1 plays cue 12 as a sample.
					bgmOn = ++bgmOn % 2;
					if (bgmOn == 0)
						stopSound();
					else
						playCue(12);
				} else if (selectedIndex == 1) {
					vibrationOn = ++vibrationOn % 2;
					if (vibrationOn == 1)
						vibrate(1);
				} else if (selectedIndex == 2) {
					fastSpeedOn = ++fastSpeedOn % 2;
				}
			} else if (pressedKey == 11 || pressedKey == 20 || pressedKey == 5 || pressedKey == 10 || pressedKey == -8) {
				// Settings are saved on every exit key before control goes back to mode 501 with
				// cursor 2.
				saveProgress(0, 0);
				setCursorAndEnter(501, 2);
			}
		}
		else if (mode == 321) {

			// The option count depends on lastTextPageIndex; for example lastTextPageIndex 3 gives 5 options, and
			// left from 0 gives (5 - 1) % 5 = 4.
			int optionCount = lastTextPageIndex + 2;
			if (pressedKey == 4 || pressedKey == 16) {
				selectedIndex = (optionCount + --selectedIndex) % optionCount;
			} else if (pressedKey == 6 || pressedKey == 17) {
				selectedIndex = (optionCount + ++selectedIndex) % optionCount;
			} else if (pressedKey == 11 || pressedKey == 20 || pressedKey == 5 || pressedKey == 10 || pressedKey == -8) {
				setCursorAndEnter(501, 3);
			}
		}
		else if (mode == 331) {

			if (popupId == -1) {
				stepSelection(pressedKey, 3);
				if (pressedKey == 5 || pressedKey == 20 || pressedKey == 12) {
					if (selectedIndex == 0) {
						openDialog(10);
					} else if (selectedIndex == 1) {
						openDialog(10);
					} else if (selectedIndex == 2) {
						openDialog(10);
					} else if (selectedIndex == 3) {
						setCursorAndEnter(501, 5);
					}
				} else if (pressedKey == 11 || pressedKey == 10 || pressedKey == -8) {
					setCursorAndEnter(501, 5);
				}
			} else {
				if (pressedKey == 1 || pressedKey == 20) {
					if (selectedIndex == 0) {
					} else if (selectedIndex == 1) {
					} else if (selectedIndex == 2) {
						return;
					}
				} else if (pressedKey == 2) {
					closeDialog();
				}
			}
		}
		else if (mode == 5) {
			// Waits for actionState to reach -3 before any key moves to mode 0.
			if (actionState == -3)
				enterMenu(0);
		} else if (mode == 2) {
			// Key -8 clears running, but the check below still runs on the same key.
			if (pressedKey == -8)
				running = false;

			if (actionState == -3) {
				stopSound();
				enterMenu(501);
			}
		} else if (mode == -1) {
			selectLanguage(pressedKey);
		}
	}

	/**
	 * Anchors 20, 40 and 36 are MIDP TOP|LEFT, BOTTOM|RIGHT and BOTTOM|LEFT, so the hints sit at
	 * the bottom corners of a 176 by 220 area whose lowest barHeight pixels the bar covers.
	 */
	private void paintFooter() {
		graphics.drawImage(backgroundImage, 0, 0, 20);
		setColorRgb(0, 0, 0);
		graphics.fillRect(0, CANVAS_HEIGHT - barHeight, CANVAS_WIDTH, barHeight);
		graphics.setFont(smallPlainFont);
		setColorRgb(255, 255, 255);
		// Hints appear only when popupPhase is 2 and no dialog is open; the right hint appears in
		// every mode but 501.
		if (popupPhase == 2 && popupId == -1) {
			if (mode != 501 && (mode != 104 || popupId != 11)) {
				graphics.drawString(hintTexts[1], 174, 218, 40);
			}
			// The listed modes get no left hint; mode 106 uses slot 3 and all other modes use slot
			// 2.
			if (mode == 302 || mode == 303 || mode == 311 || mode == 321
					|| (mode == 103 && popupId == 8)
					|| (mode == 202 && popupId == 1)
					|| (mode == 203 && popupId == 2)
					|| (mode == 204 && popupId == 3)) {
			} else if (mode == 106) {
				graphics.drawString(hintTexts[3], 2, 218, 36);
			} else if (mode == 104 && popupId == 11) {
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
				setScreen(nextScreen);
			}
		} else if (!nextScreenShown) {
			setScreen(nextScreen);
			nextScreenShown = true;
		}
		// Modes 0, 2 and 5 skip drawing bgLogoImage at (6, 5).
		if (mode != 0 && mode != 2 && mode != 5) {
			drawSpritePlain(6, 5, bgLogoImage);
		}
	}

	/*
	 * Draws the game's screens on a 176×220 canvas: modal dialogs, result and menu popups, the title
	 * and splash screens, and three paged carousels (map cells, best times, selection). The popups
	 * also commit results when they close: drawPopup updates the per-cell results, totals and best
	 * times, calls saveProgress and then chooses the next screen. Control between the popups and the
	 * rest of the screen runs through shared fields. popupId picks what is shown, popupPhase says
	 * whether it is opening or closing, and pendingTarget says where to go after it closes. Stage,
	 * cursor, raceDoneFlags, raceResults and circuitBestTimes carry progress between the popups and the
	 * carousel pages, which read them back.
	 */
    // Dialog ids that ask a question also show the two soft-key icons below the text.
    private void drawDialog() {
        // Frame is filled at (1,70)-(175,150) with a white border, then a black border one pixel
        // larger on every side.
        if (popupId != -1) {
            setColorRgb(10, 10, 10);
            fillArea(1, 70, 175, 150);
            setColorRgb(255, 255, 255);
            drawBox(1, 70, 175, 150);
            setColorRgb(0, 0, 0);
            drawBox(0, 69, 176, 151);
            if (popupId == 1) {
                preloadSprite(popBuyEngineImage);
                // Centres the text in a fixed-width column that starts at x 88; e.g. an image 60
                // wide gives offsetX (100-60)/2 = 20, so it is drawn at x 108. The image is read only
                // after preloadSprite has been called on it.
                offsetX = (100 - popBuyEngineImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 90, popBuyEngineImage);
                drawSpritePlain(58, 120, popYes);
                drawSpritePlain(118, 120, popNo);
            } else if (popupId == 5) {
                preloadSprite(popConfirmedEngineImage);
                offsetX = (65 - popConfirmedEngineImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 102, popConfirmedEngineImage);
            } else if (popupId == 2) {
                preloadSprite(popEngineerChangeImage);
                offsetX = (94 - popEngineerChangeImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 90, popEngineerChangeImage);
                drawSpritePlain(58, 120, popYes);
                drawSpritePlain(118, 120, popNo);
            } else if (popupId == 6) {
                preloadSprite(popEngineerConfirmImage);
                offsetX = (71 - popEngineerConfirmImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 96, popEngineerConfirmImage);
            } else if (popupId == 3) {
                preloadSprite(popHandlingChangeImage);
                offsetX = (94 - popHandlingChangeImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 90, popHandlingChangeImage);
                drawSpritePlain(58, 120, popYes);
                drawSpritePlain(118, 120, popNo);
            } else if (popupId == 7) {
                preloadSprite(popHandleConfirmImage);
                offsetX = (72 - popHandleConfirmImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 96, popHandleConfirmImage);
            } else if (popupId == 4) {
                preloadSprite(popOutOfMoney);
                offsetX = (95 - popOutOfMoney.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 105, popOutOfMoney);
            } else if (popupId == 8) {
                preloadSprite(popWarning);
                offsetX = (94 - popWarning.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 80, popWarning);
                drawSpritePlain(58, 132, popYes);
                drawSpritePlain(118, 132, popNo);
            } else if (popupId == 9) {
                preloadSprite(popAlreadyImage);
                offsetX = (88 - popAlreadyImage.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 105, popAlreadyImage);
            } else if (popupId == 0) {
                preloadSprite(popStart);
                offsetX = (73 - popStart.sprite.getWidth()) / 2;
                // Text taller than 15 pixels is drawn at y 88; shorter text is pushed down by its
                // own height plus 3, e.g. 12 high gives y 80+15 = 95.
                if (popStart.sprite.getHeight() > 15) {
                    drawSpritePlain(88 + offsetX, 88, popStart);
                } else {
                    drawSpritePlain(88 + offsetX, 80 + (popStart.sprite.getHeight() + 3), popStart);
                }
                drawSpritePlain(58, 132, popYes);
                drawSpritePlain(118, 132, popNo);
            } else if (popupId == 11) {
                preloadSprite(popNext);
                offsetX = (87 - popNext.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 100, popNext);
            }

            // The first draw only marks the dialog as shown; a dialog closes only after something
            // else sets popupPhase to 1, and the frame drawn while closing is the last one.
            if (popupPhase == 0) {
                popupPhase = 2;
                return;
            }
            if (popupPhase == 1) {
                popupPhase = 2;
                popupId = -1;
            }
        }
    }

    private void drawPopup() {
        // Counted at the end of the 502 branch, after any stage rollover has reset raceDoneFlags.
        int clearedCount = 0;
        int width;
        int height;
        // Box size by popup: 104 is 100×120, 105 and 106 are 110×100, and the rest are 150×80, all
        // centred on (88,110); e.g. 150×80 spans (13,70)-(163,150).
        if (popupId == 104) {
            width = 100;
            height = 120;
        } else if (popupId != 105 && popupId != 106) {
            width = 150;
            height = 80;
        } else {
            width = 110;
            height = 100;
        }

        if (popupId != -1) {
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

            if (popupId == 104) {
                // Without a miss, the popup shows the earned rank sprite (finishRankIndex + 1) and an
                // ordinal suffix by rank: 1 txtStImage, 2 txtNdImage, 3 txtRdImage, 4 or more txtThImage.
                if (retired == 0) {
                    // Layouts 5 and 6 put the icon left of the rank sprite; layout 8 draws only
                    // the rank sprite; the others put the icon to its right, moved 12 further for
                    // layout 2.
                    if (langIndex == 6 || langIndex == 5) {
                        drawSpritePlain(98, 53, numLargeImages[finishRankIndex + 1]);

                        if (finishRankIndex + 1 == 1) {
                            drawSpritePlain(64, 56, txtStImage);
                        } else if (finishRankIndex + 1 == 2) {
                            drawSpritePlain(64, 56, txtNdImage);
                        } else if (finishRankIndex + 1 == 3) {
                            drawSpritePlain(64, 56, txtRdImage);
                        } else if (finishRankIndex + 1 >= 4) {
                            drawSpritePlain(64, 56, txtThImage);
                        }
                    } else if (langIndex == 8) {
                        preloadSprite(numLargeImages[finishRankIndex + 1]);
                        drawSpritePlain(78, 53, numLargeImages[finishRankIndex + 1]);
                    } else {
                        offsetX = 0;

                        if (langIndex == 2) {
                            offsetX = 12;
                        }

                        drawSpritePlain(64 + offsetX, 53, numLargeImages[finishRankIndex + 1]);

                        if (finishRankIndex + 1 == 1) {
                            drawSpritePlain(78 + offsetX, 56, txtStImage);
                        } else if (finishRankIndex + 1 == 2) {
                            drawSpritePlain(78 + offsetX, 56, txtNdImage);
                        } else if (finishRankIndex + 1 == 3) {
                            drawSpritePlain(78 + offsetX, 56, txtRdImage);
                        } else if (finishRankIndex + 1 >= 4) {
                            drawSpritePlain(78 + offsetX, 56, txtThImage);
                        }
                    }
                }

                // After a miss, the same four rows are drawn with zero times and zero counts in
                // place of the real values.
                if (retired == 0) {
                    drawSpritePlain(44, 70, txtTotalLaptimeImage);
                    drawTime(49, 86, raceTime);
                    drawSpritePlain(44, 96, txtBestLaptimeImage);
                    drawTime(49, 112, bestLapTime);
                    drawSpritePlain(44, 123, txtPrizeImage);
                    drawSmallNumber(74, 133, prizeForRank(finishRankIndex), 0);
                    drawSpritePlain(44, 143, txtPointImage);
                    drawSmallNumber(74, 153, pointsForRank(finishRankIndex), 0);
                } else {
                    drawSpritePlain(44, 70, txtTotalLaptimeImage);
                    drawTime(49, 86, 0);
                    drawSpritePlain(44, 96, txtBestLaptimeImage);
                    drawTime(49, 112, 0);
                    drawSpritePlain(44, 123, txtPrizeImage);
                    drawSmallNumber(74, 133, 0, 0);
                    drawSpritePlain(44, 143, txtPointImage);
                    drawSmallNumber(74, 153, 0, 0);
                }
            } else if (popupId == 105) {
                // A best time of 0 means none is recorded. If a best time exists and is no worse
                // than this run, both times are shown; otherwise the alternate images are shown
                // with the run time alone.
                if (circuitBestTimes[circuitIndex] != 0 && circuitBestTimes[circuitIndex] <= raceTime) {
                    drawSpritePlain(44, 80, txtTotalLaptimeImage);
                    drawTime(49, 96, raceTime);
                    drawSpritePlain(44, 106, txtBestLaptimeImage);
                    drawTime(49, 122, bestLapTime);
                } else {
                    preloadSprite(txtNewRecordImage);
                    offsetX = (103 - txtNewRecordImage.sprite.getWidth()) / 2;
                    drawSpritePlain(88 + offsetX, 76, txtNewRecordImage);

                    preloadSprite(txtBestRecordImage);
                    offsetX = (90 - txtBestRecordImage.sprite.getWidth()) / 2;
                    drawSpritePlain(88 + offsetX, 126, txtBestRecordImage);
                    drawTime(59, 141, raceTime);
                }
            } else if (popupId == 106) {
                drawSpritePlain(44, 80, txtTotalLaptimeImage);
                drawTime(49, 96, raceTime);
                drawSpritePlain(44, 106, txtBestLaptimeImage);
                drawTime(49, 122, bestLapTime);
            } else if (popupId == 101) {
                // Narrows the lock by 2 pixels on each side so the highlight bar stays inside the
                // border.
                setClipRegion((88 - (width / 2) + 2), 110 - (height / 2), (88 + (width / 2) - 2), 110 + (height / 2));
                // Highlight row steps 15 pixels per cursor value, matching the option rows at y
                // 90, 105 and 120.
                drawSpritePlain(5, 88 + (15 * selectedIndex), bgSelectedImage);
                preloadSprite(popMenuResumeImage);
                preloadSprite(popMenuRestartImage);
                preloadSprite(popMenuQuitImage);
                // Takes the widest of the three option images so they share one left edge; e.g. a
                // widest image of 90 gives x = 88 - 20 = 68.
                int maxWidth = 0;
                if (popMenuResumeImage.sprite.getWidth() > 0) {
                    maxWidth = popMenuResumeImage.sprite.getWidth();
                }
                if (popMenuRestartImage.sprite.getWidth() > maxWidth) {
                    maxWidth = popMenuRestartImage.sprite.getWidth();
                }
                if (popMenuQuitImage.sprite.getWidth() > maxWidth) {
                    maxWidth = popMenuQuitImage.sprite.getWidth();
                }
                if (flipped) {
                    // Anchor 24 is Graphics.TOP | RIGHT, so in right-to-left mode each option is
                    // right-aligned at x+80.
                    drawSpriteTopRight(88 - (maxWidth - 50) / 2 + 80, 90, popMenuResumeImage, 24);
                    drawSpriteTopRight(88 - (maxWidth - 50) / 2 + 80, 105, popMenuRestartImage, 24);
                    drawSpriteTopRight(88 - (maxWidth - 50) / 2 + 80, 120, popMenuQuitImage, 24);
                } else {
                    drawSpritePlain(88 - (maxWidth - 50) / 2, 90, popMenuResumeImage);
                    drawSpritePlain(88 - (maxWidth - 50) / 2, 105, popMenuRestartImage);
                    drawSpritePlain(88 - (maxWidth - 50) / 2, 120, popMenuQuitImage);
                }
                // Reset each time the menu popup is drawn.
                menuScroll = 0;
            } else if (popupId == 102) {
                preloadSprite(popRestart);
                offsetX = (94 - popRestart.sprite.getWidth()) / 2;

                if (popRestart.sprite.getHeight() > 15) {
                    drawSpritePlain(88 + offsetX, 90, popRestart);
                } else {
                    // Short text (15 pixels or less) is lowered by half its height, e.g. 10 high
                    // gives y 95.
                    drawSpritePlain(88 + offsetX, 90 + (popRestart.sprite.getHeight() / 2), popRestart);
                }

                drawSpritePlain(58, 120, popYes);
                drawSpritePlain(118, 120, popNo);
            } else if (popupId == 103) {
                preloadSprite(popQuit);
                offsetX = (94 - popQuit.sprite.getWidth()) / 2;
                popQuit.sprite.getHeight();
                drawSpritePlain(88 + offsetX, 90, popQuit);
                drawSpritePlain(58, 120, popYes);
                drawSpritePlain(118, 120, popNo);
            }

            if (popupPhase == 0) {
                popupPhase = 2;
            } else if (popupPhase == 1) {
                popupId = -1;
                popupPhase = 2;
                if (pendingTarget != 501 && pendingTarget != 104 && pendingTarget != 502 && pendingTarget != 504 && pendingTarget != 503) {
                    // The pause menu's targets are race states: 7 resumes and 0 restarts.
                    setState(pendingTarget);
                } else {
                    actionState = 0;
                    if (pendingTarget == 502) {
                        int clearedInStage = 0;
                        // Result slot index is column + row*6 + stage*12, e.g. column 2, row 1,
                        // stage 2 gives 32. A cleared cell stores rank finishRankIndex + 1 and adds
                        // to the totals; a miss stores -1 and counts a skip. Either way the cell
                        // is marked done.
                        if (retired == 0) {
                            totalPoints += pointsForRank(finishRankIndex);
                            balance += prizeForRank(finishRankIndex);
                            totalTime += raceTime;
                            raceResults[circuitIndex + (trackMirrored * 6) + (currentLeague * 12)] = finishRankIndex + 1;
                            raceDoneFlags[circuitIndex + (trackMirrored * 6)] = 1;
                        } else {
                            retireCount++;
                            raceResults[circuitIndex + (trackMirrored * 6) + (currentLeague * 12)] = -1;
                            raceDoneFlags[circuitIndex + (trackMirrored * 6)] = 1;
                        }

                        circuitIndex += trackMirrored * 6;
                        // Counts how many of the twelve cells in the current stage are done,
                        // including the one just marked.
                        for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                            if (raceDoneFlags[loopIndex] == 1) {
                                clearedInStage++;
                            }
                        }

                        // all twelve cells done: move on to the next stage
                        if (clearedInStage == 12 && currentLeague != 2) {
                            for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                raceDoneFlags[loopIndex] = 0;
                            }
                            currentLeague++;
                        }
                        // Records are saved after the stage rollover, so a finished stage is
                        // stored with its cleared flags already reset.
                        saveProgress(1, 1);

                        // Recounts after the rollover: 0 means a stage was just completed (go to
                        // 105 and mark it finished); 12 means the last stage is complete (go to
                        // 302).
                        for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                            if (raceDoneFlags[loopIndex] == 1) {
                                clearedCount++;
                            }
                        }

                        if (clearedCount == 0) {
                            pendingTarget = 105;
                            stageCompleted = 1;
                        } else if (clearedCount == 12) {
                            pendingTarget = 302;
                        }
                    } else if (pendingTarget == 503) {
                        // Keeps the lower time, with 0 meaning no record: e.g. best 0 and run 35
                        // stores 35; best 40 and run 35 stores 35; best 30 and run 35 leaves 30.
                        if (circuitBestTimes[circuitIndex] == 0 || circuitBestTimes[circuitIndex] > raceTime) {
                            circuitBestTimes[circuitIndex] = raceTime;
                        }
                        saveProgress(1, 0);
                    } else if (pendingTarget == 504 || pendingTarget == 104) {
                        int clearedInStage = 0;
                        // Stage 100 is a separate mode that uses only raceDoneFlags[0..2], one per
                        // entry on the selection page; once all three are done, the flags reset,
                        // stage goes back to 0 and the set counts as finished.
                        if (currentLeague == 100) {
                            raceDoneFlags[circuitIndex] = 1;
                            for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                if (raceDoneFlags[loopIndex] == 1) {
                                    clearedInStage++;
                                }
                            }

                            if (clearedInStage == 3) {
                                for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                    raceDoneFlags[loopIndex] = 0;
                                }
                                currentLeague = 0;
                                stageCompleted = 1;
                            }
                            saveProgress(0, 0);
                        }

                        // A finished stage or set always goes to screen 104, whatever target was
                        // set before.
                        if (stageCompleted == 1) {
                            pendingTarget = 104;
                        }
                    }
                    setScreen(pendingTarget);
                }
            }
            // Restores the full-screen lock that the popup narrowed.
            setClipRegion(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
        }
    }

    private void drawTitleScreen() {
        setColorRgb(255, 255, 255);
        fillRegion(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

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
        fillRegion(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
        drawSpritePlain(0, 0, backgroundSprite);

        int shiftX = 0;
        if (langIndex == 6 || langIndex == 5) {
            shiftX = -8;
        }

        preloadSprite(titleComp5Image);
        // Anchor 17 is Graphics.TOP | HCENTER, so the stamp is centred on x 88 (80 in layouts 5
        // and 6) and raised by its hotspotY.
        graphics.drawImage(titleComp5Image.sprite, shiftX + 88, 120 - titleComp5Image.hotspotY, 17);

        drawSpritePlain(88, 209, titleComp6Image);

        loadColor(0, 0);

        textAlignment = 2;

        tick();
    }

    private void drawChampionshipCourseSelect() {
        // Star level adds four per stage to the cell's own difficulty, e.g. stage 1 with difficulty
        // 2 gives 6.
        int level = circuitTiers[currentLeague][selectedIndex] + (currentLeague << 2);
        // Reads the slot written when this cell's result popup closed: -1 for a miss, 0 for not
        // played, otherwise the rank earned.
        int result = raceResults[(currentLeague * 12) + selectedIndex];
        animCounter = 0;
        paintFooter();

        drawSpritePlain(18, 5, bgSelectedImage);
        drawSpritePlain(37, 8, menuCourseSelect);
        drawSpritePlain(6, 5, bgLogoImage);
        loadColor(0, 4);
        textAlignment = 2;

        // Shows the cell's place among all 36, e.g. stage 1 and cursor 4 give "17/36".
        formatTextWithArgs(formatBuffer, "%d/%d", (currentLeague * 12) + selectedIndex + 1, 36);
        drawAlignedText(173, 21, formatBuffer);
        // The current card is at the centre (x 88), and its neighbours are at ±200, off the
        // 176-pixel screen; the indices wrap modulo 6, so cursor 0 has neighbours 1 and 5.
        drawSpritePlain(288, 110, circuitImages[(selectedIndex + 1) % 6]);
        drawSpritePlain(88, 110, circuitImages[selectedIndex % 6]);
        drawSpritePlain(-112, 110, circuitImages[(selectedIndex + 5) % 6]);

        if (animCounter == 0) {
            if (selectedIndex < 6) {
                preloadSprite(txtCircuitImages[selectedIndex % 6]);
                // Centres the sprite in its circuitTextSlotWidths slot, and offsetY = 10 - height moves taller
                // sprites up, e.g. height 6 gives y 152.
                offsetX = (circuitTextSlotWidths[selectedIndex % 6] - txtCircuitImages[selectedIndex % 6].sprite.getWidth()) / 2;
                offsetY = 10 - txtCircuitImages[selectedIndex % 6].sprite.getHeight();
                drawSpritePlain(88 - (circuitTextSlotWidthsCopy[selectedIndex % 6] / 2) + offsetX, 148 + offsetY,
                        txtCircuitImages[selectedIndex % 6]);
            } else {
                preloadSprite(txtCircuitImages[selectedIndex % 6]);
                offsetX = (circuitTextSlotWidths[selectedIndex % 6] - txtCircuitImages[selectedIndex % 6].sprite.getWidth()) / 2;
                offsetY = 10 - txtCircuitImages[selectedIndex % 6].sprite.getHeight();
                int shiftX = 0;
                if (langIndex == 6 || langIndex == 5) {
                    shiftX = -14;
                }

                drawSpritePlain((88 - (circuitTextSlotWidthsCopy[selectedIndex % 6] / 2) - 6 + offsetX) + shiftX, 148 + offsetY, txtRImage);
                drawSpritePlain(88 - (circuitTextSlotWidthsCopy[selectedIndex % 6] / 2) + 5 + offsetX, 148 + offsetY, txtCircuitImages[selectedIndex % 6]);
            }
            // difficulty as a row of six stars, counted in halves
            int halves = level;
            // One is added before halving, so the level maps to half-stars: level 3 gives 4 halves
            // (2 full stars, no half), and level 4 gives 5 halves (2 full stars and a half).
            halves++;
            int fullOrbs = halves / 2;
            int halfOrb = halves % 2;
            for (loopIndex = 0; loopIndex < 6; ++loopIndex) {
                if (fullOrbs > loopIndex) {
                    drawSpritePlain(64 + (loopIndex << 3), 160,
                            starImages[2]);
                } else {
                    // The half star is drawn one iteration late, at the slot of index loopIndex-1,
                    // so it covers the empty star already drawn there; e.g. with 2 full stars it
                    // goes at x 80 while loopIndex is 3.
                    if (fullOrbs + 1 == loopIndex && halfOrb == 1) {
                        drawSpritePlain(64 + ((loopIndex - 1) << 3), 160,
                                starImages[1]);
                    }
                    drawSpritePlain(64 + (loopIndex << 3), 160,
                            starImages[0]);
                }
            }

            drawSpritePlain(5, 110, arrowLeft[1]);
            drawSpritePlain(171, 110, arrowRight[1]);

            // A missed cell shows the blank sprite; a played one shows a framed box with its rank
            // sprite and rank icon, laid out by langIndex as in the 104 popup.
            if (result == -1) {
                drawSpritePlain(88, 103, retireInfo);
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
                    drawSpritePlain(89, 97, numberRankImages[result]);

                    if (result == 1) {
                        drawSpritePlain(55, 105, txtStImage);
                    } else if (result == 2) {
                        drawSpritePlain(55, 105, txtNdImage);
                    } else if (result == 3) {
                        drawSpritePlain(55, 105, txtRdImage);
                    } else if (result >= 4) {
                        drawSpritePlain(55, 105, txtThImage);
                    }
                } else if (langIndex == 8) {
                    preloadSprite(numberRankImages[result]);
                    // Layout 8 offsets the rank sprite by its own width, so this image is read
                    // only after preloadSprite has been called on it.
                    drawSpritePlain(59 + numberRankImages[result].sprite.getWidth() - 2, 97, numberRankImages[result]);
                } else {
                    offsetX = 0;

                    if (langIndex == 2) {
                        offsetX = 12;
                    }

                    drawSpritePlain(59 + offsetX, 97, numberRankImages[result]);

                    if (result == 1) {
                        // The icon sits one pixel right of the rank sprite, so the sprite's width
                        // is read here as well.
                        drawSpritePlain(59 + numberRankImages[result].sprite.getWidth() + 1 + offsetX, 105, txtStImage);
                    } else if (result == 2) {
                        drawSpritePlain(59 + numberRankImages[result].sprite.getWidth() + 1 + offsetX, 105, txtNdImage);
                    } else if (result == 3) {
                        drawSpritePlain(59 + numberRankImages[result].sprite.getWidth() + 1 + offsetX, 105, txtRdImage);
                    } else if (result >= 4) {
                        drawSpritePlain(59 + numberRankImages[result].sprite.getWidth() + 1 + offsetX, 105, txtThImage);
                    }
                }
            }
        }
        tick();
    }

    private void drawTimeTrialCourseSelect() {
        animCounter = 0;
        paintFooter();
        drawSpritePlain(18, 5, bgSelectedImage);
        drawSpritePlain(37, 8, menuCourseSelect);
        drawSpritePlain(6, 5, bgLogoImage);
        loadColor(0, 4);
        textAlignment = 2;

        // Six entries, shown as "n/6"; the cursor picks both the card and the best time.
        formatTextWithArgs(formatBuffer, "%d/%d", selectedIndex + 1, 6);
        drawAlignedText(173, 21, formatBuffer);
        drawSpritePlain(288, 91, circuitImages[(selectedIndex + 1) % 6]);
        drawSpritePlain(88, 91, circuitImages[selectedIndex % 6]);
        drawSpritePlain(-112, 91, circuitImages[(selectedIndex + 5) % 6]);

        if (animCounter == 0) {
            preloadSprite(txtCircuitImages[selectedIndex % 6]);

            offsetX = (circuitTextSlotWidths[selectedIndex % 6] - txtCircuitImages[selectedIndex % 6].sprite.getWidth()) / 2;

            offsetY = 10 - txtCircuitImages[selectedIndex % 6].sprite.getHeight();
            drawSpritePlain(88 - (circuitTextSlotWidthsCopy[selectedIndex % 6] / 2) + offsetX, 123 + offsetY, txtCircuitImages[selectedIndex % 6]);
            drawSpritePlain(5, 90, arrowLeft[1]);
            drawSpritePlain(171, 90, arrowRight[1]);
            preloadSprite(txtBestRecordImage);
            offsetX = (90 - txtBestRecordImage.sprite.getWidth()) / 2;

            drawSpritePlain(88 + offsetX, 145, txtBestRecordImage);

            // Shows the stored best time for this entry; an entry with no record (0) shows a zero
            // time.
            if (circuitBestTimes[selectedIndex] != 0) {
                drawTime(58, 157, circuitBestTimes[selectedIndex]);
            } else {
                drawTime(58, 157, 0);
            }
        }

        tick();
    }

    private void drawTrainingCourseSelect() {
        // Slide offset for the entering animation: when absolute(actionState) is 3 the shift is
        // 0, and when it is 0 the shift is 60, so the centre items start 60 pixels left of their
        // final place.
        int shift = (3 - abs(actionState)) * 20;
        animCounter = 0;
        paintFooter();
        drawSpritePlain(18, 5, bgSelectedImage);
        drawSpritePlain(37 - shift, 8, menuCourseSelect);
        drawSpritePlain(6, 5, bgLogoImage);
        loadColor(0, 4);
        textAlignment = 2;

        formatTextWithArgs(formatBuffer, "%d/%d", selectedIndex + 1, 3);
        drawAlignedText(173, 21, formatBuffer);
        // Three entries wrap modulo 3; the off-screen neighbours at 288 and -112 are not shifted.
        drawSpritePlain(288, 110, circuitTImages[(selectedIndex + 1) % 3]);
        drawSpritePlain(88 - shift, 110, circuitTImages[selectedIndex % 3]);
        drawSpritePlain(-112, 110, circuitTImages[(selectedIndex + 2) % 3]);

        if (animCounter == 0) {
            preloadSprite(trainingImage);
            offsetX = 34 - trainingImage.sprite.getWidth();
            offsetY = 9 - trainingImage.sprite.getHeight();
            int shiftX = 0;
            if (langIndex == 6 || langIndex == 5) {
                shiftX = -10;
            }

            // Right-to-left mode anchors the training image top-right 40 pixels further on and moves the
            // track number to its left (73 in place of 107).
            if (flipped) {
                drawSpriteTopRight(88 - shift + offsetX + shiftX + 40, 148 + offsetY, trainingImage, 24);
                // menuNumGImages is indexed one above the cursor, so entry 0 uses menuNumGImages[1].
                drawSpritePlain(73 - shift + shiftX, 148, menuNumGImages[selectedIndex + 1]);
            } else {
                drawSpritePlain(88 - shift + offsetX + shiftX, 148 + offsetY, trainingImage);
                drawSpritePlain(107 - shift + shiftX, 148, menuNumGImages[selectedIndex + 1]);
            }

            drawSpritePlain(5 - shift, 110, arrowLeft[1]);
            drawSpritePlain(171 - shift, 110, arrowRight[1]);

            // In stage-100 mode, an entry already marked done in raceDoneFlags is covered by a
            // framed box with the banner image, centred in a column 97 wide starting at x 88.
            if (raceDoneFlags[selectedIndex] == 1 && currentLeague == 100) {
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
                preloadSprite(popAlready2Image);
                offsetX = (97 - popAlready2Image.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 105, popAlready2Image);
            }
        }
        tick();
    }

	/*
	 * Paints the game's menu screens (item stats, option lists, engine and pit engineer carousels, a handling
	 * selector, records, settings and paged help) onto a GameCanvas by placing sprites and digit
	 * images at fixed coordinates. Each draw method follows one pattern: paintFooter, a header of
	 * bgSelectedImage, a title sprite and bgLogoImage, then the body, ending with tick and often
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
	private void drawRaceInfo() {
		int extra = 0;
		// Horizontal slide derived from actionState: a result of 3 from absolute gives shift 0,
		// and a result of 0 gives 60 pixels to the left.
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuInfo);
		drawSpritePlain(6, 5, bgLogoImage);

		// raceType 0 and 1 show a circuit name image; circuitIndex % 6 maps cells 6 to 11 back onto the
		// six sprites, so cell 8 shows txtCircuitImages[2].
		if (raceType == 0) {
			if (circuitIndex < 6) {
				preloadSprite(txtCircuitImages[circuitIndex % 6]);
				// Centres the sprite in a slot whose width comes from circuitTextSlotWidths. For example, a
				// slot of 40 and a sprite width of 20 give offsetX 10. offsetY = 10 - height
				// bottom-aligns the sprite on y 34.
				offsetX = (circuitTextSlotWidths[circuitIndex % 6] - txtCircuitImages[circuitIndex % 6].sprite.getWidth()) / 2;
				offsetY = 10 - txtCircuitImages[circuitIndex % 6].sprite.getHeight();
				drawSpritePlain(37 + offsetX, 24 + offsetY, txtCircuitImages[circuitIndex % 6]);
			} else {
				// Cells 6 and above show the same sprite with txtRImage in front of it. The
				// sprite moves 11 px right (48 instead of 37), and languages 5 and 6 pull the
				// frame 14 px left.
				preloadSprite(txtCircuitImages[circuitIndex % 6]);
				offsetX = (circuitTextSlotWidths[circuitIndex % 6] - txtCircuitImages[circuitIndex % 6].sprite.getWidth()) / 2;
				offsetY = 10 - txtCircuitImages[circuitIndex % 6].sprite.getHeight();
				if(langIndex == 6 || langIndex == 5) {
					extra = -14;
				}
				drawSpritePlain(37 + offsetX + extra, 24 + offsetY, txtRImage);
				drawSpritePlain(48 + offsetX, 24 + offsetY, txtCircuitImages[circuitIndex % 6]);
			}
		} else if (raceType == 1) {
			preloadSprite(txtCircuitImages[circuitIndex % 6]);
			offsetX = (circuitTextSlotWidths[circuitIndex % 6] - txtCircuitImages[circuitIndex % 6].sprite.getWidth()) / 2;
			offsetY = 10 - txtCircuitImages[circuitIndex % 6].sprite.getHeight();
			drawSpritePlain(37 + offsetX, 24 + offsetY, txtCircuitImages[circuitIndex % 6]);
		} else if (raceType == 2) {
			preloadSprite(trainingImage);
			offsetX = 34 - trainingImage.sprite.getWidth();
			offsetY = 9 - trainingImage.sprite.getHeight();
			if (flipped) {
				drawSpriteTopRight(88 + offsetX + 35, 24 + offsetY, trainingImage, 24);
				drawSpritePlain(72, 24, menuNumGImages[circuitIndex + 1]);
				if (raceType == 2) {
					drawSpritePlain(68, 40, menuLaps);
					// menuNumRImages[4] is used only for circuitIndex 2; every other cell uses
					// menuNumRImages[2].
					if (circuitIndex == 2) {
						drawSpritePlain(103, 40, menuNumRImages[4]);
					} else {
						drawSpritePlain(103, 40, menuNumRImages[2]);
					}
				}
			} else {
				drawSpritePlain(88 + offsetX, 24 + offsetY, trainingImage);
				drawSpritePlain(107, 24, menuNumGImages[circuitIndex + 1]);
				if (raceType == 2) {
					drawSpritePlain(95, 40, menuLaps);
					if (circuitIndex == 2) {
						drawSpritePlain(80, 40, menuNumRImages[4]);
					} else {
						drawSpritePlain(80, 40, menuNumRImages[2]);
					}
				}
			}
		} else {
			// Any other raceType draws menuLaps on the side matching flipped.
			if (flipped) {
				drawSpritePlain(68, 40, menuLaps);
				if (raceType == 0) {
					drawSpritePlain(103, 40, menuNumRImages[circuitLapCounts[circuitIndex] % 10]);
				} else if (raceType == 1) {
					drawSpritePlain(103, 40, menuNumRImages[3]);
				}
			} else {
				drawSpritePlain(95, 40, menuLaps);
				if (raceType == 0) {
					drawSpritePlain(80, 40, menuNumRImages[circuitLapCounts[circuitIndex] % 10]);
				} else if (raceType == 1) {
					drawSpritePlain(80, 40, menuNumRImages[3]);
				}
			}
		}
		
		drawSpritePlain(17, 62, bgSelectedImage);
		if (flipped) {
			drawSpritePlain(82, 65, menuMyCar);
		} else {
			drawSpritePlain(37, 65, menuMyCar);
		}
		drawSpritePlain(6, 62, bgLogoImage);
		if (flipped) {
			drawSpriteTopRight(145, 84, menuInfoEngine, 24);
			// Both stat digits count down: engineIndex 3 shows 5 (8 - 3), and engineerIndex 1 shows 4 (5
			// - 1). engineIndex must stay 0 to 8 and engineerIndex 0 to 5 for valid indexes.
			drawSpriteTopRight(100, 84, menuNumGImages[8 - engineIndex], 24);
			drawSpriteTopRight(90, 84, gradeImage, 24);
			drawSpriteTopRight(145, 98, menuInfoEngineer, 24);
			drawSpriteTopRight(100, 98, menuNumGImages[5 - engineerIndex], 24);
			drawSpriteTopRight(90, 98, gradeImage, 24);
			drawSpriteTopRight(145, 112, menuInfoHandling, 24);
		} else {
			// The unflipped layout chains x positions from the label's own width, so the label
			// sprite must already be loaded before this runs.
			drawSpritePlain(33, 84, menuInfoEngine);        
			drawSpritePlain(33 + menuInfoEngine.sprite.getWidth() + 5, 84, menuNumGImages[8 - engineIndex]);
			drawSpritePlain(33 + menuInfoEngine.sprite.getWidth() + 12 + 2, 84, gradeImage);
			drawSpritePlain(33, 98, menuInfoEngineer);
			drawSpritePlain(33 + menuInfoEngineer.sprite.getWidth() + 5, 98, menuNumGImages[5 - engineerIndex]);
			drawSpritePlain(33 + menuInfoEngineer.sprite.getWidth() + 12 + 2, 98, gradeImage);
			drawSpritePlain(33, 112, menuInfoHandling);
		}
      
		if (flipped) {
			drawSpriteTopRight(33 + menuInfoHandling.sprite.getWidth() + 6 + 25, 113, menuInfoPanel, 24);
			// The selection marker steps 10 px per handlingIndex value along menuInfoPanel. For example,
			// with handlingIndex 2 and the unflipped layout, it sits at 33 + width + 27.
			drawSpriteTopRight(33 + menuInfoHandling.sprite.getWidth() + 5 + 10 * handlingIndex + 25, 114, menuInfoSelected, 24);
		} else {
			drawSpritePlain(33 + menuInfoHandling.sprite.getWidth() + 6, 113, menuInfoPanel);
			drawSpritePlain(33 + menuInfoHandling.sprite.getWidth() + 7 + 10 * handlingIndex, 114, menuInfoSelected);
		}
      
		tick();
		drawDialog();
	}

	/**
	 * Draws a three-entry option menu.
	 */
	private void drawTuningMenu() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuTuning);
		drawSpritePlain(6, 5, bgLogoImage);
    
		// Row highlight at y = 89 + selectedIndex × 14, so rows 0 to 2 land 2 px above the entries
		// drawn at y 91, 105 and 119.
		drawSprite(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
		setColorRgb(0x9a, 0xc8, 0xf1);
		if (flipped) {
			drawSpriteTopRight(150, 91, tuningEngine, 24);
			drawSpriteTopRight(150, 105, tuningEngineer, 24);
			drawSpriteTopRight(150, 119, tuningHandling, 24);
		} else {
			drawSpritePlain(23 - shift, 91, tuningEngine);
			drawSpritePlain(23 - shift, 105, tuningEngineer);
			drawSpritePlain(23 - shift, 119, tuningHandling);
		}
		tick();
	}

	/**
	 * Draws the engine selector with its price and balance.
	 */
	private void drawEngineShop() {
		// animCounter is forced to 0 here, so the maxSpeedKmh block below runs on every call.
		animCounter = 0;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37, 8, tuningEngine);
		drawSpritePlain(6, 5, bgLogoImage);
		if (animCounter == 0) {
			int upgradeCost;
			// Remaining value for the selected engine, clamped at 0. For example, 120 - 150 shows
			// 0 rather than a negative number.
			if ((upgradeCost = enginePrices[selectedIndex] - engineTradeInValues[engineIndex]) < 0) {
				upgradeCost = 0;
			}
			// maxSpeedKmh is 4/10 of column 6 with integer division, so 500 becomes 200. It is drawn
			// below as three digits with leading zeros (48 shows 0 4 8), so only values 0 to 999
			// fit.
			int maxSpeedKmh = (engineGearThresholds[selectedIndex][6] << 2) / 10;
			drawSpritePlain(5, 110, arrowLeft[1]);
			drawSpritePlain(171, 110, arrowRight[1]);
			if (flipped) {
				drawSpriteTopRight(130, 125, tuningPrice, 24);
			} else {
				drawSpritePlain(18, 125, tuningPrice);
			}
			drawNumber(18 + (tuningPrice.sprite.getWidth() + 3), 126, upgradeCost, 1, 0);
			drawSpritePlain(18, 139, tuningVel);
			int afterLabelX = 18 + (tuningVel.sprite.getWidth() + 3);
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
			drawSpritePlain(afterMaxX, 140, menuNumGImages[maxSpeedKmh/100]);
			int afterHundredsX = afterMaxX  + (menuNumGImages[maxSpeedKmh/100].sprite.getWidth() + 1);
			drawSpritePlain(afterHundredsX, 140, menuNumGImages[(maxSpeedKmh/10) % 10]);
			int afterTensX = afterHundredsX + (menuNumGImages[(maxSpeedKmh/10) % 10].sprite.getWidth() + 1);
			drawSpritePlain(afterTensX, 140, menuNumGImages[maxSpeedKmh % 10]);
			drawSpritePlain(afterTensX + (menuNumGImages[maxSpeedKmh % 10].sprite.getWidth() + 1), 139, kmImage);
			drawNumber(171, 188, balance, 0, 1);
		}

		// Marks the engine equal to engineIndex. offsetX = (99 - width) / 2 + 5 centres the cursor
		// in a 99 px band; for example, width 19 gives 45 and a draw x of 77.
		if (selectedIndex == engineIndex) {
			preloadSprite(cursorIcon);
			offsetX = (99 - cursorIcon.sprite.getWidth()) / 2 + 5;
			drawSprite(32 + offsetX , 90, cursorIcon, 0);
		}
		
		drawSpritePlain(88, 115, engineShadowImage);
		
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
   * Draws the pit engineer selector.
   */
	private void drawEngineerShop() {
		// As in drawEngineShop, the reset makes the engineerPrice block below run on every call.
		animCounter = 0;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37, 8, tuningEngineer);
		drawSpritePlain(6, 5, bgLogoImage);
		if (animCounter == 0) {
			int engineerPrice;
			engineerPrice = engineerPrices[selectedIndex];
			drawSpritePlain(5, 110, arrowLeft[1]);
			drawSpritePlain(171, 110, arrowRight[1]);
			if (flipped) {
				drawSpriteTopRight(130, 138, tuningPrice, 24);
			} else {
				drawSpritePlain(23, 138, tuningPrice);
			}
			drawNumber(23 + (tuningPrice.sprite.getWidth() + 2), 140, engineerPrice, 1, 0);
			drawNumber(171, 188, balance, 0, 1);
		}

		// The cursor marks the engineer whose index equals engineerIndex, centred the same way as in the
		// engine screen.
		if (selectedIndex == engineerIndex) {
			preloadSprite(cursorIcon);
			offsetX = (99 - cursorIcon.sprite.getWidth()) / 2 + 5;
			drawSprite(32 + offsetX , 90, cursorIcon, 0);
		}
		// Five-engineer carousel: + 1 and + 4 mod 5 give the right and left neighbours, 200 px apart
		// around x 92.
		drawSprite( 292, 95, pitEngineerImages[(selectedIndex+1)%5], 0);
		drawSprite( 92, 95, pitEngineerImages[selectedIndex%5], 0);
		drawSprite( -108, 95, pitEngineerImages[(selectedIndex+4)%5], 0);
		// Each engineer's grade digit is 5 - index % 5, so engineer 0 shows 5 and engineer 4 shows 1; a
		// gradeImage follows 10 px to the right.
		drawSprite( 280, 125, menuNumGImages[5-(selectedIndex+1)%5], 0);
		drawSprite( 290, 125, gradeImage, 0);
		drawSprite( 80, 125, menuNumGImages[5-(selectedIndex)%5], 0);
		drawSprite( 90, 125, gradeImage, 0);
		drawSprite( -120, 125, menuNumGImages[5-(selectedIndex+4)%5], 0);
		drawSprite( -110, 125, gradeImage, 0);
		drawDialog();
		tick();
  }

  /**
   * Draws the handling selector and advances the animation counters.
   */
	private void drawHandlingShop() {
		int extraShift = 0;
		// langIndex 9 ("/lang.nl") moves the subheading 30 px further left.
		if(langIndex == 9) {
			extraShift = 30;
		}
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, tuningHandling);
		drawSpritePlain(6, 5, bgLogoImage);
		preloadSprite(tuningNormal);
		tuningNormal.sprite.getWidth();
		// Subtracting half the image width centres it on x 43 - shift; preloadSprite runs
		// first so that the width can be read.
		drawSpritePlain(43 - shift - (tuningNormal.sprite.getWidth()/2), 85, tuningNormal);
		drawSpritePlain(138 - shift - extraShift, 85, tuningSensitive);
		drawSpritePlain(43 - shift, 100, handlingPanelImage);
		// The selection marker steps 19 px per selectedIndex across handlingPanelImage.
		drawSpritePlain(44 - shift + (selectedIndex * 19), 101, handlingSelectedImage);
		if (flipped) {
			drawSpriteTopRight(130, 138, tuningPrice, 24);
		} else {
			drawSpritePlain(23 - shift, 138, tuningPrice);
		}
		// The price here is the constant 700 rather than a table value.
		drawNumber(23 + (tuningPrice.sprite.getWidth() + 2) - shift, 140, 700, 1, 0);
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
		drawSpritePlain(37, 8, menuTuning);
		drawSpritePlain(6, 5, bgLogoImage);
      
      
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
	private void drawRecordMenu() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		// Same two entries as drawConfirmDialog, under the record title, with the title slid by
		// shift.
		drawSpritePlain(37 - shift, 8, menuRecord);
		drawSpritePlain(6, 5, bgLogoImage);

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
   * Draws the record screen: finished race count, retireCount, totalPoints, balance and time.
   */
	private void drawChampionshipRecord() {
		int shift = (3 - abs(actionState)) * 20;
		int racesDoneCount = 0;
		int rowOffset = 0;
		paintFooter();

		drawSpritePlain(18, 5, bgSelectedImage);
		if (flipped) {
			drawSpritePlain(10, 8, menuChampionship);
		} else {
			drawSpritePlain(35, 8, menuChampionship);
		}
		drawSpritePlain(6, 5, bgLogoImage);

		// Counts the finished races among the first 12 flags; exactly 12 are always read.
		for (loopIndex = 0; loopIndex < 12; loopIndex++) {
			if (raceDoneFlags[loopIndex] == 1) {
				racesDoneCount++;
			}
		}

		int shownCount;
		// A currentLeague of 100 displays 0; otherwise the count is currentLeague × 12 + finished.
		// For example, 1 and 5 give 17.
		if(currentLeague == 100) {
			shownCount = 0;
		} else {
			shownCount = currentLeague * 12 + racesDoneCount;
		}
		if (flipped) {
			drawSpriteTopRight(170, 77, opComplete, 24);
		} else {
			drawSpritePlain(13 - shift - 10, 77, opComplete);
		}
		
		if (flipped) {
			// Draws the count as tens and units, then a slash line and the digits 3 and 6. Values
			// of 100 or more lose their hundreds digit because of % 10. The flipped layout moves
			// the whole group 140 px left.
			if (shownCount > 9) {
				drawSpritePlain(139 - shift - 140, 77, menuNumGImages[(shownCount/10) % 10]);
			}
			drawSpritePlain(146 - shift - 140, 77, menuNumGImages[shownCount % 10]);
			setColorRgb(0x9c, 0xcc, 0xf7);
			drawLine(153 - shift - 140, 84, 156 - shift - 140, 77);
			drawSpritePlain(159 - shift - 140, 77, menuNumGImages[3]);
			drawSpritePlain(166 - shift - 140, 77, menuNumGImages[6]);
		} else {
			if (shownCount > 9) {
				drawSpritePlain(139 - shift, 77, menuNumGImages[(shownCount/10) % 10]);
			}
			drawSpritePlain(146 - shift, 77, menuNumGImages[shownCount % 10]);
			setColorRgb(0x9c, 0xcc, 0xf7);
			drawLine(153 - shift, 84, 156 - shift, 77);
			drawSpritePlain(159 - shift, 77, menuNumGImages[3]);
			drawSpritePlain(166 - shift, 77, menuNumGImages[6]);
		}
		
		// rowOffset accumulates each row's extra spacing. After this step the retireCount row is at y 54
		// + 5 + 37 = 96, level with opRetire.
		rowOffset += 5;
		if (flipped) {
			drawSpriteTopRight(170, 96, opRetire, 24);
		} else {
			drawSpritePlain(13 - shift - 10, 96, opRetire);
		}
		
		// langIndex 1 ("/lang.de") pushes this row and all rows below it down 14 px.
		if(langIndex == 1) {
			rowOffset += 14;
		}
		
		if (flipped) {
			if (retireCount > 9) {
				drawSpritePlain(159 - shift - 140, (54 + rowOffset + 37), menuNumGImages[(retireCount/10) % 10]);
				drawSpritePlain(166 - shift - 140, (54 + rowOffset + 37), menuNumGImages[retireCount % 10]);
			} else {
				drawSpritePlain(166 - shift - 140, (54 + rowOffset + 37), menuNumGImages[retireCount % 10]);
			}
		} else {
			if (retireCount > 9) {
				drawSpritePlain(159 - shift, (54 + rowOffset + 37), menuNumGImages[(retireCount/10) % 10]);
			}
			drawSpritePlain(166 - shift, (54 + rowOffset + 37), menuNumGImages[retireCount % 10]);
		}

		rowOffset += 5;
		if (flipped) {
			drawSpriteTopRight(170, (68 + rowOffset + 37), opPoint, 24);
			// Points are shown with one to three digits; the leading digits are drawn only when the
			// value exceeds 9 or 99.
			if (totalPoints > 99) {
				drawSpritePlain(152 - shift - 140, (68 + rowOffset + 37), menuNumGImages[(totalPoints/100) % 10]);
				drawSpritePlain(159 - shift - 140, (68 + rowOffset + 37), menuNumGImages[(totalPoints/10) % 10]);
				drawSpritePlain(166 - shift - 140, (68 + rowOffset + 37), menuNumGImages[totalPoints % 10]);
			} else if (totalPoints > 9) {
				drawSpritePlain(159 - shift - 140, (68 + rowOffset + 37), menuNumGImages[(totalPoints/10) % 10]);
				drawSpritePlain(166 - shift - 140, (68 + rowOffset + 37), menuNumGImages[totalPoints % 10]);
			} else {
				drawSpritePlain(166 - shift - 140, (68 + rowOffset + 37), menuNumGImages[totalPoints % 10]);
			}
		} else {
			drawSpritePlain(13 - shift - 10, (68 + rowOffset + 37), opPoint);
			if (totalPoints > 99) {
				drawSpritePlain(152 - shift, (68 + rowOffset + 37), menuNumGImages[(totalPoints/100) % 10]);
				drawSpritePlain(159 - shift, (68 + rowOffset + 37), menuNumGImages[(totalPoints/10) % 10]);
			} else if (totalPoints > 9) {
				drawSpritePlain(159 - shift, (68 + rowOffset + 37), menuNumGImages[(totalPoints/10) % 10]);
			}
			drawSpritePlain(166 - shift, (68 + rowOffset + 37), menuNumGImages[totalPoints % 10]);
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
			drawSpriteTopRight(170, (96 + rowOffset + 37), opTotalTime, 24);
		} else {
			drawSpritePlain(13 - shift, (96 + rowOffset + 37), opTotalTime);
		}

		drawTime(68 - shift, (112 + rowOffset + 37), totalTime);
		drawDialog();
		tick();
	}

	/**
   * Draws six labelled rows with their values.
   */
	private void drawTimeTrialRecord() {
		int shift = (3 - abs(actionState)) * 20;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuTimeTrial);
		drawSpritePlain(6, 5, bgLogoImage);

		// Six rows 18 px apart, starting at y 75. The time value is drawn 2 px lower than its
		// label, on the right or the left depending on flipped.
		for (loopIndex = 0; loopIndex < 6; loopIndex++) {
			if (flipped) {
				drawSpriteTopRight(170, 75 + loopIndex * 18, txtCircuitNImages[loopIndex], 24);
				drawTime(10, 77 + loopIndex * 18, circuitBestTimes[loopIndex]);
			} else {
				drawSpritePlain(4 - shift, 75 + loopIndex * 18, txtCircuitNImages[loopIndex]);
				drawTime(120 - shift, 77 + loopIndex * 18, circuitBestTimes[loopIndex]);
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

		drawSpritePlain(37 - shift, 8, menuOption);
		drawSpritePlain(6, 5, bgLogoImage);

		// Highlight y = 89 + selectedIndex × 20, which lines up with the three toggle rows at 91,
		// 111 and 131.
		drawSprite(20, 52 + selectedIndex * 20 + 37, bgSelectedImage, 0);

		if (flipped) {
			drawSpriteTopRight(150, 91, soundImage, 24);
		} else {
			drawSpritePlain(23 - shift, 91, soundImage);
		}

		// Only bgmOn == 1 shows onImage. The on image is centred in 14 px and the off image in
		// 19 px; for example, width 10 in 14 gives offsetX 2.
		if (bgmOn == 1) {
			preloadSprite(onImage);
			offsetX = (14- onImage.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 91, onImage, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 91, onImage);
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
			drawSpriteTopRight(150, 111, vibImage, 24);
		} else {
			drawSpritePlain(23 - shift, 111, vibImage);
		}

		if (vibrationOn == 1) {
			preloadSprite(onImage);
			offsetX = (14- onImage.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 111, onImage, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 111, onImage);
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
			drawSpriteTopRight(150, 131, speedImage, 24);
		} else {
			drawSpritePlain(23 - shift, 131, speedImage);
		}

		if (fastSpeedOn == 1) {
			preloadSprite(fastImage);
			// fastImage is centred in 22 px and slowImage in 20 px, each measured after
			// preloadSprite.
			offsetX = (22- fastImage.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 131, fastImage, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 131, fastImage);
			}
		} else {
			preloadSprite(slowImage);
			offsetX = (20- slowImage.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteTopRight(85, 131, slowImage, 24);
			} else {
				drawSpritePlain(118 - shift + offsetX, 131, slowImage);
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
	private void drawHelpPage() {
		int shift = (3 - abs(actionState)) * 20;
		// Page count shown in the header. For example, selectedIndex 0 and lastTextPageIndex 3 format
		// "1/5".
		int pageTotal = lastTextPageIndex + 2;
		paintFooter();
		drawSpritePlain(18, 5, bgSelectedImage);
		drawSpritePlain(37 - shift, 8, menuHelp);
		drawSpritePlain(6, 5, bgLogoImage);
		loadColor(0, 4);
		textAlignment = 2;
		formatTextWithArgs(formatBuffer, "%d/%d",  (selectedIndex + 1), pageTotal);
		graphics.setFont(smallPlainFont);
		graphics.setColor(0xffffff);
		// The left arrow is placed relative to the measured length of the formatted page text, so
		// a longer "10/12" pushes it further left.
		drawSpritePlain(145 - cStringLength(formatBuffer), 27, arrowLeft[1]);
		drawSpritePlain(170, 27, arrowRight[1]);

		// textAlignment is 2 while the header is formatted and measured, and is set back to 0 before
		// the body is drawn.
		textAlignment = 0;
		int startIndex;
		int endIndex;
		// Page 0 shows hintTexts[4] with helpImage centred in a 79 px band; the anchors 24
		// (right, top) at x 171 and 20 (left, top) at x 5 follow flipped.
		if(selectedIndex == 0) {
			if (flipped) {
				graphics.drawString(hintTexts[4], 171, 41, 24);
			} else {
				graphics.drawString(hintTexts[4], 5, 41, 20);
			}
			preloadSprite(helpImage);
			offsetX = (79 - helpImage.sprite.getWidth()) / 2;
			drawSpritePlain(88 - shift + offsetX, 114, helpImage);
		} else {
			startIndex = (selectedIndex - 1) * linesPerPage;
			if(startIndex + linesPerPage >= helpLineCount) {
				 endIndex = helpLineCount;
				} else {
					 endIndex = startIndex + linesPerPage;
				}
			
			graphics.setFont(smallPlainFont);
			graphics.setColor(0xffffff);
			for(int lineIndex = startIndex; lineIndex < endIndex; lineIndex++) {
				if (flipped) {
					graphics.drawString(helpTextLines[lineIndex], 171, 41 + smallPlainFont.getHeight() * (lineIndex%linesPerPage), 24);
				} else {
					graphics.drawString(helpTextLines[lineIndex], 5, 41 + smallPlainFont.getHeight() * (lineIndex%linesPerPage), 20);
				}
			}
		  }
		tick();
	}

	/*
	 * A game canvas for a driving game. It draws numbers with digit sprites, moves a cursor through
	 * menus and buys items, and runs a per-tick model that turns input into speed, gear, steering
	 * drift, lap progress and a scrolling backdrop. updatePhysics must run before updateLapProgress and
	 * drawScenery in a tick, because both read the carSpeed, headingAngle and steerRate values it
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
      drawSpritePlain(x + xOffset, y - 1, dollarGImage);
    else
      drawSpritePlain(x + xOffset, y - 1, dollarRImage);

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
          drawSpritePlain(x + xOffset, y, menuNumGImages[digit]);
        else
          drawSpritePlain(x + xOffset, y, menuNumRImages[digit]);
        xOffset = xOffset + 7;
        printed = 1;
        loopIndex /= 10;
        skip--;
      }
    }

    // A value of zero prints nothing in the loop, so one zero sprite is drawn instead.
    if (printed == 0)
      if (highlight == 0)
        drawSpritePlain(x + xOffset, y, menuNumGImages[0]);
      else
        drawSpritePlain(x + xOffset, y, menuNumRImages[0]);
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
      drawSpritePlain(xOffset + 74, y, numSmallImages[digit]);
      xOffset += 7;
      started = 1;
    }

    if (started == 0)
      drawSpritePlain(xOffset + 74, y, numSmallImages[0]);
  }

  private void enterMenu(int screenId)
  {
    // Cue 11 plays unless the transition is 0 or 2 or mode is 5. pendingSelection -1 marks that no entry
    // was picked by setCursorAndEnter.
    if (screenId != 0 && screenId != 2 && mode != 5)
      playCue(11);
    pendingSelection = -1;
    actionState = 3;
    popupId = -1;
    queueScreen(screenId);
  }

  private void setCursorAndEnter(int destinationScreen, int idx)
  {
    // This acts only while actionState is -3. Entering sets actionState to 3, so a second press
    // cannot start a second transition.
    if (actionState == -3)
    {
      playCue(11);
      pendingSelection = idx;
      actionState = 3;
      popupId = -1;
      queueScreen(destinationScreen);
    }
  }

  /**
   * Vertical movement wraps between 0 and maxIdx inclusive. Cue 12 plays and frameEvents and
   * clickLock reset only when the cursor wraps, not on an ordinary step.
   */
  private void stepSelection(int key, int maxIdx)
  {
    if (key == 2 || key == 18)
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
    else if (key == 8 || key == 19)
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

  private void openDialog(int dialogId)
  {
    // Menu choices are accepted only at popupPhase 2. Setting popupPhase to 0 or 1 and clearing
    // exitPhase starts a transition, so repeated keys are ignored until popupPhase returns to 2.
    if (popupPhase == 2)
    {
      playCue(13);
      popupId = dialogId;
      exitPhase = 0;
      popupPhase = 0;
    }
  }

  private void closeDialog()
  {
    // Unlike the other choice handlers, this also accepts popupPhase 0.
    if (popupPhase == 2 || popupPhase == 0)
    {
      playCue(13);
      exitPhase = 0;
      popupPhase = 1;
    }
  }

  private void openPopup(int i)
  {
    if (popupPhase == 2)
    {
      playCue(13);
      popupId = i;
      exitPhase = 0;
      popupPhase = 0;
    }
  }

  private void closePopupTo(int closeTarget)
  {
    if (popupPhase == 2)
    {
      playCue(13);
      exitPhase = 0;
      popupPhase = 1;
      // The closeTarget is stored for use once the transition that starts here ends.
      pendingTarget = closeTarget;
    }
  }

  private int tryBuy()
  {
    // Mode 202 charges the price difference between the chosen entry and the item already owned.
    // Mode 203 charges the chosen engineerPrices entry, and mode 204 charges a flat 700. Any other
    // mode charges nothing, so the purchase always succeeds and progress is still saved.
    int newBalance = balance;
    if (mode == 202)
      newBalance -= enginePrices[selectedIndex] -
              engineTradeInValues[engineIndex];
    else if (mode == 203)
      newBalance -= engineerPrices[selectedIndex];
    else if (mode == 204)
    	newBalance -= 700;
    if (newBalance >= 0)
    {
       if (mode == 202)
         engineIndex = selectedIndex;
       else if (mode == 203)
         engineerIndex = selectedIndex;
       else if (mode == 204)
        	 handlingIndex = selectedIndex;
         balance = newBalance;
      saveProgress(1, 0);
      return 1;
    }
    return 0;
  }

  private void shiftGear(int direction)
  {
    // shiftedGear stays in 0 to 6 because it indexes a column of engineGearThresholds.
    if (direction == 0)
    {
      if (shiftedGear < 6)
        shiftedGear++;
      return;
    } else if (direction == 1 && shiftedGear > 0)
    {
      shiftedGear--;
      return;
    }
  }

  private void updatePhysics()
  {
	  int limited;
    if (state == 2 && collisionFlag == 0)
    {
      // Lateral drift builds with speed times a section factor looked up from lap progress.
      // clampedHeading keeps a copy clamped to ±6000, while headingAngle itself is clamped to ±10000.
      headingAngle += carSpeed * trackCurves[playerTrackPos / 30 / 200] / 4;
      if (headingAngle > 6000)
        limited = 6000;
      else if (headingAngle < -6000)
        limited = -6000;
      else
    	limited = headingAngle;
      clampedHeading = limited;

      if (headingAngle > 10000)
        limited = 10000;
      else if (headingAngle < -10000)
        limited = -10000;
      else
        limited = headingAngle;
      headingAngle = limited;


      // Integer division makes this 15 below top speed and 1 at top speed.
      shakePeriod = 15 - 14 * (carSpeed / topSpeed);
      if (carSpeed == 0)
	        playerLateral = this.playerLateral;

        else
          this.playerLateral += sineDegrees(4 * headingAngle / 50 / 10) * carSpeed / 100;

      // Drifting past ±2000 stops the drive. Between 1000 and 2000 either way, shiftedGear is forced
      // down to 3 when the gear is above 3, and shakePeriod drops to 2.
      if (this.playerLateral > 2000)
      {
        this.playerLateral = 2000;
        resetDrive();
        startCrashVibration();
      }
      else if (this.playerLateral < -2000)
      {
        this.playerLateral = -2000;
        resetDrive();
        startCrashVibration();
      }
      else if (this.playerLateral > 1000)
      {
        if (currentGear > 3)
          shiftedGear = 3;
        shakePeriod = 2;
      }
      else if (this.playerLateral < -1000)
      {
        if (currentGear > 3)
          shiftedGear = 3;
        shakePeriod = 2;
      }
      if (pitZoneReached == 1 && pitEntryPending == 1 && state == 2)
      {
        this.playerLateral = -1500;
        speedTrend = 1;
        shiftedGear = 0;
        headingAngle = 0;
        clampedHeading = 0;
        controlsEnabled = 0;
      }

      if (state != 3 && carSpeed == 0 && this.playerLateral < -1000 && pitEntryPending == 1)
        setState(3);

    }
    if (collisionFlag == 0)
    {
      // Top speed falls as carHealth drops below 100.
      topSpeed = engineGearThresholds[engineIndex][6] - (100 - carHealth);

      int gearSpeedCap = engineGearThresholds[engineIndex][shiftedGear];
      scratchLoopIndex = 0;
      // The gear becomes the first column whose threshold exceeds the speed. If the speed reaches
      // all seven thresholds, currentGear keeps its previous value.
      do
      {
        if (scratchLoopIndex >= 7)
          break;
        if (carSpeed < engineGearThresholds[engineIndex][scratchLoopIndex])
        {
          currentGear = scratchLoopIndex;
          break;
        }
        scratchLoopIndex++;
      } while (true);
      if (shiftedGear <= 0)
      {
        currentGear = 0;
        gearSpeedCap = 0;
      }

      // A gear change queues an event. Any drop queues 6, and a rise queues 1 to 5 according to
      // the new gear.
      if (previousGear > currentGear)
        setPendingEvent(6);
      else if (previousGear != currentGear)
        if (currentGear == 0)
          setPendingEvent(1);
        else if (currentGear == 1)
          setPendingEvent(1);
        else if (currentGear == 2)
          setPendingEvent(2);
        else if (currentGear == 3)
          setPendingEvent(2);
        else if (currentGear == 4)
          setPendingEvent(3);
        else if (currentGear == 5)
          setPendingEvent(4);
        else
          setPendingEvent(5);


      previousGear = currentGear;
      // gearSpeedCap is the speed cap for the current shiftedGear. speedTrend is 0 below gearSpeedCap - 1, 2 exactly at gearSpeedCap - 1
      // unless already 1, and 1 otherwise, meaning the car slows by 17 per tick.
      if (carSpeed < gearSpeedCap - 1)
        speedTrend = 0;
      else if (carSpeed <= gearSpeedCap - 1 && speedTrend != 1)
        speedTrend = 2;
      else
        speedTrend = 1;
      // Accelerating raises the speedAccumulator accumulator, capped at 100000, and maps it to speed
      // through speedFromThrottle. In gears above 4, heavy steering instead slows the car, and
      // speedAccumulator is recomputed so the two stay in step.
      if (speedTrend == 0)
      {
        if (currentGear > 4)
          if (abs(steerRate) < 300)
          {
            speedAccumulator += 100 * ((currentGear - 1) / 2 + 1);
            if (speedAccumulator > 100000)
              speedAccumulator = 100000;
            carSpeed = speedFromThrottle(speedAccumulator);
          }
          else if (abs(steerRate) < 350)
          {
            carSpeed--;
            speedAccumulator = throttleFromSpeed(carSpeed);
          }
          else
          {
            carSpeed -= 3;
            speedAccumulator = throttleFromSpeed(carSpeed);
          }
        else
        {
          speedAccumulator += 100 * ((currentGear - 1) / 2 + 1);
          if (speedAccumulator > 100000)
            speedAccumulator = 100000;
          carSpeed = speedFromThrottle(speedAccumulator);
        }
        if (carSpeed >= gearSpeedCap)
        {
          carSpeed = gearSpeedCap - 1;
          speedAccumulator = throttleFromSpeed(carSpeed);
        }
      }
      else if (speedTrend == 1)
      {
        carSpeed -= 17;
        speedAccumulator = throttleFromSpeed(carSpeed);
      }
      // Both values are clamped together so that the accumulator and the speed never disagree
      // below zero.
      if (carSpeed < 0 || speedAccumulator < 0)
      {
        carSpeed = 0;
        speedAccumulator = 0;
      }
      {
    	  int gearBandLow;
    	  int gearBandHigh;
        // rpmCellCount spans 2 to 9 across a gear's speed band. With a band of 100 to 200 and
        // speed 151, it is 2 + 350 / 100 = 5.
        if (currentGear == 0 || carSpeed == 0)
          rpmCellCount = 0;
        else
        {
          if (currentGear != 0)
          {
            gearBandLow = engineGearThresholds[engineIndex][currentGear - 1];
            gearBandHigh = engineGearThresholds[engineIndex][currentGear];
            rpmCellCount = 2 + 7 * (carSpeed - gearBandLow - 1) / (gearBandHigh - gearBandLow);
          }
        }
      }
    }
    // The held direction pushes steerRate toward ±handlingSteerLimits[handlingIndex] in steps of one fifth.
    // A reversal first snaps it to 0, and steerDirection records the side.
    if (leftHeld == 1)
    {
      if (steerRate < handlingSteerLimits[handlingIndex])
      {
        if (steerRate < 0)
          steerRate = 0;
        steerDirection = 0;
        steerRate += handlingSteerLimits[handlingIndex] / 5;
      }
      else
        steerRate = handlingSteerLimits[handlingIndex];
    }
    else if (rightHeld == 1)
    {
      if (steerRate > -1 * handlingSteerLimits[handlingIndex])
      {
        if (steerRate > 0)
          steerRate = 0;
        steerDirection = 1;
        steerRate -= handlingSteerLimits[handlingIndex] / 5;
      }
      else
        steerRate = -handlingSteerLimits[handlingIndex];
    }
    else
    {
      // ease the steering back towards zero
      if (steerRate != 0)
        if (steerDirection == 0)
          steerRate -= 100;
        else if (steerDirection == 1)
          steerRate += 100;
      // After release, steerRate decays by 100 per tick. Once it crosses zero it is pinned at 0
      // and steerDirection becomes 2, so it does not oscillate.
      if (steerDirection == 0 && steerRate < 0)
      {
        steerDirection = 2;
        steerRate = 0;
      }
      else if (steerDirection == 1 && steerRate > 0)
      {
        steerDirection = 2;
        steerRate = 0;
      }
    }
    // A stationary car cannot steer, so drift stops changing.
    if (carSpeed == 0)
    {
      steerRate = 0;
      return;
    }
    headingAngle += steerRate;
  }

  /**
   * This is a saturating curve that approaches topSpeed as the accumulator grows. With a curve
   * constant of 100, topSpeed 200 and an accumulator of 100, it gives 200 - 20000 / 200 = 100.
   */
  private int speedFromThrottle(int throttle)
  {
    int curveConstant = speedCurveConstants[curveIndex];
    return curveConstant * -1 * topSpeed / (throttle + curveConstant) + topSpeed;
  }

  /**
   * This is the inverse of speedFromThrottle: speed 100 with the same constants gives 20000 / 100 -
   * 100 = 100. The speed must stay below topSpeed or the divisor is zero.
   */
  private int throttleFromSpeed(int currentSpeed)
  {
    int curveConstant = speedCurveConstants[curveIndex];
    return curveConstant * -1 * topSpeed / (currentSpeed - topSpeed) - curveConstant;
  }

  /**
   * This is the same inverse curve as throttleFromSpeed, using the opponent's own curve and top
   * speed.
   */
  private int opponentThrottleFromSpeed(int opponentSpeed, int opponentIndex)
  {
    int opponentDrag = opponents[opponentIndex].drag;
    int opponentEngine = opponents[opponentIndex].engine;
    return opponentDrag * -1 * opponentEngine / (opponentSpeed - opponentEngine) - opponentDrag;
  }

  private void resetDrive()
  {
    carSpeed = 0;
    speedAccumulator = 0;
    headingAngle = 0;
    clampedHeading = 0;
    if (raceType == 0)
      applyDamage(-1);
  }

  private void updateLapProgress()
  {
    // Progress advances by speed times the sine of 90 plus the drift angle, so drifting slows
    // progress along the track.
    if (carSpeed >= 0)
		playerTrackPos += carSpeed * sineDegrees(
    (90 + 4 * headingAngle / 50 / 10)) / 100;
    playerRowOffset = playerTrackPos % 200;
    // A lap is trackBlockCount * 6000 units. On wrap, the lap time is recorded, added to a total capped
    // at 719999, and compared with the best lap. The race ends with state 4 after totalLaps laps.
    if (playerTrackPos > trackBlockCount * 200 * 30)
    {
      playerTrackPos %= trackBlockCount * 30 * 200;
      lastLapTime = currentLapTime;
      raceTime += currentLapTime;
      if (raceTime > 719999)
        raceTime = 719999;
      if (currentLapTime < bestLapTime)
        bestLapTime = currentLapTime;
      lapsCompleted++;
      if (lapsCompleted >= totalLaps)
        setState(4);
      else
      {
        pitKeyUsed = 0;
        pitZoneReached = 0;
        currentLapTime = 0;
        stateTimer = -100;
      }
    }
    if (raceFinished == 0 && currentLapTime < 719999)
      currentLapTime++;
    // fuelRemaining drains by a tenth of the speed each tick. retireFromRace is called once it is empty, or
    // whenever carHealth is below 10.
    if (raceType == 0 && raceFinished == 0)
    {
      if (fuelRemaining > 0)
      {
        fuelRemaining -= carSpeed / 10;
      }
      else
      {
        fuelRemaining = 0;
        retireFromRace();
      }
      if (carHealth < 10)
        retireFromRace();
    }
  }

  private void drawScenery()
  {
    if (pitZoneReached == 1)
      drawSpritePlain(0, 110, skySprite);
    // The horizontal scroll offset changes only in state 2, in proportion to steering times speed.
    if (state == 2)
      backgroundScrollX += -1 * (steerRate * carSpeed / 20000);
	// The backdrop slides over 500 pixels per 1000 offset units. At offset 0, 4200 % 1000 is 200,
	// so x = 5 * 300 / 10 = 150.
	int backdropX = (5 * (500 - (4200 + backgroundScrollX) % 1000)) / 10;
    if (circuitIndex == 0)
      drawSpritePlain(backdropX, 117, cityBackground2);
    else if (circuitIndex == 1)
      drawSpritePlain(backdropX, 117, cityBackground3);
    else if (circuitIndex == 2)
      drawSpritePlain(backdropX, 117, cityBackground4);
    else if (circuitIndex == 3)
      drawSpritePlain(backdropX, 117, cityBackground5);
    else if (circuitIndex == 4)
      drawSpritePlain(backdropX, 117, cityBackground1);
    else if (circuitIndex == 5)
      drawSpritePlain(backdropX, 117, cityBackground6);
    // Two copies of the stand image use the same offset, 240 apart in phase, so the pattern
    // repeats every 480 units.
    drawSpritePlain(240 - (11760 + backgroundScrollX) % 480, 137, bgStandImage);
    drawAltSpriteRightAligned(240 - (12000 + backgroundScrollX) % 480 + 240, 137, bgStandImage, 1);
  }

	/*
	 * Draws one frame of a pseudo-3D racing view, with the road rows, ground, stripes, finish banner,
	 * the player's car, the seven opponents and a marker for the nearest rival behind, and advances
	 * the opponents' physics each tick. Track positions use 200 units per segment and 30 segments per
	 * trackCurves entry, so one lap is trackBlockCount * 30 * 200 units. renderTrack builds the per-row
	 * arrays rowDepths, rowScales, rowCenterX and rowHalfWidth, while sortAndDrawOpponents recomputes the same curve
	 * sums for each opponent's exact depth. updateRace resolves player/opponent contacts, steers and
	 * accelerates the AI cars, wraps their laps and runs pit stops. Every method uses the shared field
	 * loopIndex as its loop counter, so none of them may be called from inside another's loop.
	 */
    private void renderTrack()//绘制赛道
    {
        int rowCenter = 0;

        if(recomputeTrackRows==1)
        {
            // Row k sits at depth 200 * k - playerRowOffset before scaling; for example, row 3 with
            // playerRowOffset = 50 gives 550.
            for(loopIndex = 0; loopIndex < 41; loopIndex++) {
                rowDepths[loopIndex] = calcScaleGap(200 * (loopIndex - 1) - playerRowOffset + 200);//地图片的物理模型（计算坐标值）
                rowScales[loopIndex] = calcScaleStep(200 * (loopIndex - 1) - playerRowOffset + 200);//地图片的物理模型（计算高度值）
            }

            // value_1 adds each row's curve and value_2 adds value_1, a double sum, so a steady
            // curve bends the road quadratically. With a curve value of 1 on full rows, value_1 is
            // 4000, 8000, 12000 and value_2 / 2000 gives shifts of 2, 6 and 12.
            int value_1 = 0;
            int value_2 = 0;
            for (loopIndex = 0; loopIndex < 41; loopIndex++)
            {
                if (loopIndex == 0) {
                    // trackCurves must have an entry for every block index (playerTrackPos / 200 + 40)
                    // / 30 reached here; for example, playerTrackPos = 6100 gives block 1 for row 0.
                    // the first segment only counts its remaining part
                    value_1 += trackCurves[(playerTrackPos / 200 + loopIndex) / 30] * (200 - (playerTrackPos) %  200) * 20;
                    value_2 += value_1;
                }
                else {
                    value_1 += trackCurves[(playerTrackPos / 200 + loopIndex) / 30] * 200 * 20;
                    value_2 += value_1;
                }

                // Horizontal values are kept at 20 times screen scale: 1760 / 20 = 88 is the car's
                // x, and the playerLateral term shifts far rows more than near ones; perspectiveScale must
                // not be zero.
                rowCenterX[loopIndex] = 1760+(perspectiveScale*20-rowDepths[loopIndex]-100)*playerLateral*roadWidthScale/perspectiveScale/1000;

                rowCenterX[loopIndex] += ((value_2/10)/200);
                rowCenterX[loopIndex] += rowDepths[loopIndex]*clampedHeading/50/50;
            }
            // rowHalfWidth serves as the road's half-width in the 20x scale: the road spans rowCenterX ±
            // rowHalfWidth, and the wider band spans ± 2 * rowHalfWidth.
            for (loopIndex = 0; loopIndex < 41; loopIndex++) {
                rowHalfWidth[loopIndex] = calcRoadHalfWidth(rowScales[loopIndex]);
            }
        }
        else
        {
            int value_1 = 0;
            int value_2 = 0;
            for (loopIndex = 0; loopIndex < 41; loopIndex++)
            {
                value_1 += trackCurves[(playerTrackPos / 200 + loopIndex) / 30] * 200 * 20;
                value_2 += value_1;
                rowCenterX[loopIndex] = 1760+(perspectiveScale*20-rowDepths[loopIndex]-100)*playerLateral*roadWidthScale/perspectiveScale/1000;
                rowCenterX[loopIndex] += ((value_2/10)/200);
                rowCenterX[loopIndex] += rowDepths[loopIndex]*clampedHeading/50/50;
            }
        }
		// Ground draw
		int groundTopY = calcScreenY(rowDepths[40]);
        //变换单独水路和草原颜色


        if (circuitIndex == 0) {
            //grass
            setColorRgb(51,102,51);
        }
        else if (circuitIndex == 1) {
            //road2
            setColorRgb(204,153,0);
        }
        else if (circuitIndex == 2) {
            //grass
            setColorRgb(51,102,51);
        }
        else if (circuitIndex == 3) {
            //road3
            setColorRgb(102,102,153);
        }
        else if (circuitIndex == 4) {
            //grass
            setColorRgb(51,102,51);
        }
        else if (circuitIndex == 5) {
            //road1
            setColorRgb(51,102,153);
        }

        fillRectSize(0,groundTopY, CANVAS_WIDTH,CANVAS_HEIGHT - groundTopY);
        // These start values are never drawn, because the pass for row 41 only records its edges
        // for the next row.
        int prevInnerX = 9999,prevOuterX = 0,currentEdgeY = 0,prevEdgeY = 0;
//      渐变透视效果描边赛道
        for (loopIndex = 41; loopIndex >= 0; loopIndex--) {

            int screenY = calcScreenY(rowDepths[loopIndex]);
			// innerX is the road's left edge and outerX the band's left edge, both already divided
			// to screen scale.
			int innerX = (rowCenterX[loopIndex] - rowHalfWidth[loopIndex]) / 20;
			int outerX = (rowCenterX[loopIndex] - (rowHalfWidth[loopIndex] << 1)) / 20;
			currentEdgeY = screenY;
			if (loopIndex != 41) {
                int roadScreenWidth;
                int colorRow;
				if (((playerTrackPos / 200 + loopIndex) / 30) > pitZoneStartBlock) {
                    if (raceType == 0) {
						pitZoneReached = 1;
					}
				}
				// Width 2 * rowHalfWidth / 20 comes from the farther row; doubled, it covers that row's
				// whole ± 2 * rowHalfWidth band.
				roadScreenWidth = (rowHalfWidth[loopIndex + 1] << 1) / 20;
				// The stripe phase is 0 or 1; for example, stripeDivisor = 1, segment 5 and loopIndex
				// 40 give 104 % 24 = 8, 8 % 8 = 0, 0 / 4 = 0, so the colour row is circuitIndex * 2.
				colorRow = (((playerTrackPos / 200 + 100 - (41 - loopIndex)) / stripeDivisor) % 24) % 8 / 4 + (circuitIndex * 2);
				setColorRgb(roadEdgeColors[colorRow][0],
						roadEdgeColors[colorRow][1],
						roadEdgeColors[colorRow][2]);
				// 顶部第N段
				fillRectSize(prevOuterX, prevEdgeY, roadScreenWidth << 1, abs(currentEdgeY - prevEdgeY) + 1);
				// The % 4 / 2 phase changes twice as often as the band's % 8 / 4 phase.
				colorRow = (((playerTrackPos / 200 + 100 - (41 - loopIndex)) / stripeDivisor) % 24) % 4 / 2 + (circuitIndex * 2);
				// 转角
				if (playerTrackPos / 200 == 30 * trackBlockCount - loopIndex) {
					setColorRgb(222,222,222);
				}
				else {
					setColorRgb(roadColors[colorRow][0],
							roadColors[colorRow][1],
							roadColors[colorRow][2]);
				}

				// Road surface from rowCenterX - rowHalfWidth, with width 2 * rowHalfWidth / 20, drawn over the band.
				fillRectSize(prevInnerX, prevEdgeY, roadScreenWidth, abs(currentEdgeY - prevEdgeY) + 1);// 绘制描边
			}
			prevInnerX = innerX;
			prevOuterX = outerX;
			prevEdgeY = currentEdgeY;
		}
        // After the loop currentEdgeY equals prevEdgeY, so this is a 1-pixel strip between row 0's two left
        // edges.
        fillRectSize(prevInnerX, prevEdgeY, abs(prevInnerX - prevOuterX) , abs(currentEdgeY - prevEdgeY) + 1);

		int playerSegment = playerTrackPos / 200;
        int stripeNearY,rowScreenY,nextRowCenter,value_1,value_2,laneOffset,nextLaneOffset;

		for (loopIndex = 0; loopIndex < 40; loopIndex++) {
            stripeNearY = calcScreenY(rowDepths[loopIndex]);
            rowScreenY = calcScreenY(rowDepths[loopIndex + 1]);
            rowCenter = rowCenterX[loopIndex];
            nextRowCenter = rowCenterX[loopIndex + 1];
            value_1 = rowHalfWidth[loopIndex];
            value_2 = rowHalfWidth[loopIndex + 1];
			// Draw stripes
			if (playerSegment % 8
					== (41 - loopIndex) % 8)// 判断此格子-当前位置
            {
                if(recomputeTrackRows ==0)
                {
                    // 两条红色竖格
                    setColorRgb( 100, 0, 0);
                    drawLine((rowCenter + value_1) / 20, stripeNearY, (nextRowCenter + value_2) / 20, rowScreenY);
                    drawLine((rowCenter - value_1) / 20, stripeNearY, (nextRowCenter - value_2) / 20, rowScreenY);

                }

                // Grey fades 2 per row, from 200 at row 0 to 122 at row 39.
                setColorRgb(200 - (loopIndex << 1),200 - (loopIndex << 1),200 - (loopIndex << 1));

//              画中间的白线
                drawLine(rowCenter / 20, stripeNearY, nextRowCenter / 20, rowScreenY);

				// Lane lines at half of the half-width, on each side of the centre line.
				laneOffset = value_1 / 2;
				nextLaneOffset = value_2 / 2;

                drawLine((rowCenter + laneOffset) / 20, stripeNearY, (nextRowCenter + nextLaneOffset) / 20, rowScreenY);
                drawLine((rowCenter - laneOffset) / 20, stripeNearY, (nextRowCenter - nextLaneOffset) / 20, rowScreenY);
            }
        }
        //树的建模
        int currentSegment = (playerTrackPos / 200);
        // Once a row falls outside the first eleven and last ten trackCurves blocks of the lap, the
        // loop stops for all nearer rows.
        for (loopIndex = 40; loopIndex >= 0; loopIndex--) {
            int bannerSizeBase = rowHalfWidth[loopIndex];//画树高的值
            if ((((currentSegment + loopIndex) / 30) > 10)
                    && ( ((currentSegment + loopIndex) / 30) < (trackBlockCount - 10)) ){
                break;}
			if (currentSegment % 40 == (41 - loopIndex) % 40) {
                setColorRgb(53 + (loopIndex << 1),0 + (loopIndex << 2),152 + loopIndex);//渐变树
				if (loopIndex < 38) {
					bannerSizeBase = rowHalfWidth[loopIndex + 2] << 1;
				}
				setColorRgb(157,169,255);
                setColorRgb(0,0,0);
			}
            // finish banner
			if ((lapsCompleted + 1) == totalLaps && currentSegment == 30 * trackBlockCount - loopIndex)
            {
				// Banner height comes from the row's half-width; bannerSizeBase is doubled from two rows
				// further only on the tree rows at 263.
				int bannerRise = bannerSizeBase * 6 / 400;
				int bannerLeftX = (rowCenterX[loopIndex] - rowHalfWidth[loopIndex]) / 20;
				int bannerRightX = (rowCenterX[loopIndex] + rowHalfWidth[loopIndex]) / 20;
				rowScreenY = calcScreenY(rowDepths[loopIndex]);

				setColorRgb(10,0,10);
				setColorRgb(255,255,255);
				// The banner rises bannerRise above the row and is 3/10 of it tall, spanning the
				// road's ± rowHalfWidth edges.
				fillRectSize(bannerLeftX, rowScreenY - bannerRise, bannerRightX - bannerLeftX, (bannerRise * 3) / 10);
				setColorRgb(0,0,0);
				drawBox(bannerLeftX, rowScreenY - bannerRise,
                        bannerRightX, rowScreenY - bannerRise + (bannerRise * 3) / 10);
				// Checkerboard: ten dark cells at even twentieths in the top half and ten at odd
				// twentieths in the bottom half, each 1/20 of the banner wide.
				for (colOffset = 0; colOffset < 10; colOffset++) {
					fillRectSize(bannerLeftX + (((bannerRightX - bannerLeftX) << 1) * colOffset) / 20, rowScreenY
									- bannerRise, (bannerRightX - bannerLeftX) / 20,
									(bannerRise * 3) / 20);
					fillRectSize(bannerLeftX
									+ ((bannerRightX - bannerLeftX) * (2 * colOffset + 1)) / 20, rowScreenY
									- bannerRise + ((bannerRise * 3) / 20), (bannerRightX - bannerLeftX) / 20,
							(bannerRise * 3) / 20);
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

        // Shakes only in state 2 when currentLapTime is a multiple of shakePeriod; each offset is -1 or 0
        // when randomInt returns a non-negative number.
        if((currentLapTime % shakePeriod == 0)&&(state == 2))
        {
            //抖动范围x
            shockRangeX = randomInt(0, 10) % 2 - 1;//抖动范围y
            shockRangeY = randomInt(0, 10) % 2 - 1;
        }

        //车被碰到的闪烁
        if (collisionFlag == 1 ) {

            setColorRgb(255,0,0);
        }
        // The order of the tests matters: with handlingSteerLimits = 300, steerRate ≥ 200 selects
        // sprite 2, 60..199 selects 1, -60..-199 selects 3, ≤ -200 selects 4, and the rest select
        // 0.
        if(steerRate >= handlingSteerLimits[handlingIndex] * 2 / 3)
            drawSpritePlain(88 + shockRangeX, 209 - sceneYOffset + shockRangeY, wheelImages[2]);
        else if(steerRate >= handlingSteerLimits[handlingIndex] /5)
            drawSpritePlain(88+shockRangeX, 209 - sceneYOffset+shockRangeY, wheelImages[1]);
        else if(steerRate <= handlingSteerLimits[handlingIndex] * -2 / 3)
            drawSpritePlain(88+shockRangeX, 209 - sceneYOffset+shockRangeY, wheelImages[4]);
        else if(steerRate <= -handlingSteerLimits[handlingIndex] /5)
            drawSpritePlain(88+shockRangeX, 209 - sceneYOffset+shockRangeY, wheelImages[3]);
        else
            drawSpritePlain(88+shockRangeX, 209 - sceneYOffset+shockRangeY, wheelImages[0]);



		// Draw car
        drawSpritePlain(88 + shockRangeX, 230 - sceneYOffset + shockRangeY, carMainSprite);



        // toggles the blinker every two segments
		if (lastWheelRollStep != (playerTrackPos / 200) / 2) {
			if (wheelRollPhase == 1) {
				wheelRollPhase = 0;
			} else {
				wheelRollPhase = 1;
			}

		}
        if (wheelRollPhase == 1)
            drawSpritePlain(86+shockRangeX, 220 - sceneYOffset+shockRangeY, wheelRollingImage);
        lastWheelRollStep = (playerTrackPos / 200) / 2;


		if (raceType == 0) {

            // nearest opponent behind the player, within 3000
            int rivalIndex = 0,rivalGap = -9999;
            int dist;

			// An opponent ahead is moved back by a lap so it counts as behind: with a lap of
			// 60000, an opponent at 59000 and the player at 1000 give 58000 - 60000 = -2000. The
			// largest negative distance within 3000 wins, pitted cars (state 2) are skipped, and
			// with >= a later index wins ties.
			for (loopIndex = 0; loopIndex < 7; loopIndex++) {
                if ((dist = opponents[loopIndex].pos - playerTrackPos) > 0) {
                    dist -= 30
							* trackBlockCount * 200;
				}
                if ((dist >= rivalGap)
						&& ((dist < 0)
								&& (abs(dist) < 3000))
						&& opponents[loopIndex].state != 2)// 判断AI状态
                {
                    rivalIndex = loopIndex;
                    rivalGap = dist;
                }
            }

			// -9999 means no candidate, since every accepted distance is above -3000.
			if (rivalGap != -9999)
            {
                // The marker goes left (x 46) when the rival's lateral is greater than the
                // player's, else right (x 128); the return stops a second draw.
                if (playerLateral < opponents[rivalIndex].lateral) {

                    drawRaceMarker(46, 209 - sceneYOffset,
							rivalIndex, rivalGap);
					return;
				}
                drawRaceMarker(128, 209 - sceneYOffset,
						rivalIndex, rivalGap);
			}
		}
	}

    /**
     * Function: name <br>
     * Class.Function: drawRaceMarker <br>
     * Description: 绘制指向身后对手的标记
     */
    private void drawRaceMarker(int indicatorX, int indicatorY, int aiTarget, int distance) {

        int lateralDiff = playerLateral - opponents[aiTarget].lateral;// 横向距离diff
        // Distance lies in (-3000, 0): distanceShift grows 0..9 with the gap, lateralSpan shrinks from
        // 20, and imgNum is 0..2. At -1500 these are 5, 10 and 1, and lateralDiff = -400 puts the
        // arrow at indicatorX + 10 - 5 - 4.
        int distanceShift = 10 * abs(distance) / 3000;
        int lateralSpan = 20 * (3000 - abs(distance)) / 3000;
        int imgNum = 3 * abs(distance) / 3000;// 计算尺寸

        // draw bars
        drawSpritePlain(indicatorX, indicatorY, mirrorImage);

        // Draw arrow
        setClipRegion(indicatorX - 10, indicatorY, indicatorX + 10, indicatorY + 16);// 剪裁框

        if (lateralDiff < 0)// 画箭头的符号
        {
            drawSpritePlain(indicatorX + 10 - distanceShift - ((lateralSpan
                    * abs(lateralDiff)) / 1000), indicatorY + 10,
                    mirrorCarImages[imgNum]);
        } else {
            drawSpritePlain(indicatorX - 10 + distanceShift + ((lateralSpan
                    * abs(lateralDiff)) / 1000), indicatorY + 10,
                    mirrorCarImages[imgNum]);
        }
        setClipRegion(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);// 剪裁框
    }

    private void sortAndDrawOpponents()
    {

        // rank according to their distance from the player…
        for (int i1 = 0; i1 < 7; i1++)
        {
            opponentDepthOrder[i1][0] = i1;
            opponentDepthOrder[i1][1] = opponents[i1].pos - playerTrackPos;
            // A car behind wraps to lap length minus the gap; with a lap of 60000, -1000 becomes
            // 59000, so it sorts first and is then culled.
            if (opponentDepthOrder[i1][1] < 0)
            {
                opponentDepthOrder[i1][1] = trackBlockCount * 30 * 200
                        + opponentDepthOrder[i1][1];
            }
            for (int i2 = i1; i2 > 0; i2--)
            {
                if (opponentDepthOrder[i2][1] > opponentDepthOrder[i2 - 1][1])
                {
                    int swapIndex = opponentDepthOrder[i2][0];
                    int swapDistance = opponentDepthOrder[i2][1];
                    opponentDepthOrder[i2][0] = opponentDepthOrder[i2 - 1][0];
                    opponentDepthOrder[i2][1] = opponentDepthOrder[i2 - 1][1];
                    opponentDepthOrder[i2 - 1][0] = swapIndex;
                    opponentDepthOrder[i2 - 1][1] = swapDistance;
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
            if ((i2 = opponents[opponentDepthOrder[i1][0]].pos - playerTrackPos) < 0)
            {
                i2 = trackBlockCount * 30 * 200 + i2;
            }
            if (opponents[opponentDepthOrder[i1][0]].state != 2)
            {

                int opponentLateral = opponents[opponentDepthOrder[i1][0]].lateral;// 横向距离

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
                int roadHalfWidth = calcRoadHalfWidth(calcScaleStep(pos));

                int bendSlope = 0;
                int bendShift = 0;
                // The same double sum as renderTrack, but the last segment is weighted by mod, so
                // the car sits on the road's bend at its exact depth.
                for (loopIndex = 0; loopIndex <= index; loopIndex++)
                {
                    if (loopIndex == index)//只计算到当前位置
                    {
                        bendSlope += trackCurves[(playerTrackPos / 200 + loopIndex) / 30] * mod * 20;
                    }
                    else
                    {
                        bendSlope += trackCurves[(playerTrackPos / 200 + loopIndex) / 30] * 200 * 20;
                    }
                    bendShift += bendSlope;
                }
                // 目标在屏幕上的位置
                int roadCenterX = 1760+(perspectiveScale*20-depth-100)*playerLateral*roadWidthScale/perspectiveScale/1000+bendShift/10/200+depth*clampedHeading/50/50;

                // scale
                int frame_target = (7000 - roadHalfWidth) * 23 / roadWidthScale / 20;
                // lateral is applied as thousandths of roadHalfWidth, so lateral 1000 moves the car left
                // by the whole roadHalfWidth.
                int target_pos_x = ((roadCenterX + (roadHalfWidth * -1 * opponentLateral / 1000)) / 20);
                int target_pos_y = calcScreenY(depth);
                if (frame_target >= 1 && frame_target <= 24) {
                    drawSpritePlain(target_pos_x, target_pos_y, rivalCenterImages[frame_target - 1]);
                }
                else if(frame_target < 1)
                {
                    drawSpritePlain(target_pos_x, target_pos_y, rivalCenterImages[0]);
                }
                else
                {
                    drawSpritePlain(target_pos_x, target_pos_y, rivalCenterImages[23]);
                }
            }
        }

    }

    //物理引擎
    private void updateRace()
    {
        // number of opponents that finished all laps
        int finishedCount = 0;
        // Cleared every tick and set by any contact; renderPlayerCar reads it in the same frame.
        collisionFlag = 0;
        // Reset so that the AI steering below skips only the cars hit this tick.
        for (int i = 0; i < 7; i++)
            opponents[i].hit = 0;
        // collisions with the player
        if(raceFinished==0)
        {
            int speed3,lateralOverlap,i6;
            for (int i = 0; i < 7; i++)
            {
                // Both overlaps must be positive for contact: a lateral gap of 50 gives 150 and a
                // position gap of 30 gives 70, and 150 ≥ 70 takes the frontal branch.
                lateralOverlap = 200 - abs(playerLateral - opponents[i].lateral);
                i6 = 100 - abs(playerTrackPos - opponents[i].pos);
                if((lateralOverlap > 0)&& (i6 > 0))
                {
                    // Only racing cars (state 0) collide; pitting cars pass through.
                    if (opponents[i].state != 0)
                        continue;
                    if (lateralOverlap >= i6)
                    {
                        i6 = (carSpeed - opponents[i].speed) / 2;
                        // + binds before <<, so this is (sum * 4) / 10; with player speed 100 and
                        // opponent speed 60 the opponent gets 64 + 20 = 84 and the player drops to
                        // 70.
                        speed3 = (carSpeed + opponents[i].speed << 2) / 10;
                        opponents[i].speed = speed3 + i6;
                        // The car in front is put 150 units ahead of the other, so the two no
                        // longer overlap on the next tick.
                        if (playerTrackPos > opponents[i].pos)
                        {
                            playerTrackPos = opponents[i].pos + 100 + 50;
                        }
                        else
                        {
                            opponents[i].pos = playerTrackPos + 100 + 50;
                        }
                        shiftedGear--;
                        if (shiftedGear < 1)
                        {
                            shiftedGear = 1;
                        }
                        carSpeed = (carSpeed * 7) / 10;
                        speedAccumulator = throttleFromSpeed(carSpeed);
                    }
                    else if (lateralOverlap < i6)
                    {
                        // Side hit: both take the average speed and are pushed 130 to either side
                        // of their lateral midpoint; lateral values 300 and 200 become 380 and
                        // 120.
                        i6 = (carSpeed + opponents[i].speed) / 2;
                        speed3 = (playerLateral + opponents[i].lateral) / 2;
                        carSpeed = i6;
                        opponents[i].speed = i6;
                        if (playerLateral > opponents[i].lateral)
                        {
                            playerLateral = speed3 + 100 + 30;
                            opponents[i].lateral = speed3 - 100 - 30;
                        }
                        else
                        {
                            playerLateral = speed3 - 100 - 30;
                            opponents[i].lateral = speed3 + 100 + 30;
                        }
                    }
                    startCrashVibration();
                    applyDamage(i);
                    collisionFlag = 1;
                    opponents[i].hit = 1;
                }
            }// for
        }
        int opponentPos;
        int tmp6;
        int nextCurve;
        // Steering and gear run only for unhit racing cars; the speed step below runs for all
        // seven, pitting ones included.
        for (int i = 0; i < 7; i++)
        {
            if (opponents[i].hit == 0
                    && opponents[i].state == 0)
            {
                int self = i; //index
                opponentPos = opponents[self].pos;
                tmp6 = opponents[self].pos;
                int segment = (tmp6 / 200) / 30;
                nextCurve = 0;
                // lastOpponentCurve holds the previous opponent's curve magnitude; when it is zero, the
                // car heads for -800 before a negative curve and for 800 otherwise, including when
                // the scan finds no curve at all.
                if (lastOpponentCurve == 0)
                {
                    // Scans forward up to a full lap of blocks, wrapping around.
                    for (loopIndex = 0; loopIndex < trackBlockCount; loopIndex++)
                    {
                        if (trackCurves[(segment + loopIndex) % trackBlockCount] != 0)
                        {
                            nextCurve = trackCurves[(segment + loopIndex) % trackBlockCount];
                            break;
                        }
                    }// for
                    if (nextCurve < 0)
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
                lastOpponentCurve = abs(trackCurves[segment]);
                // Looks 2000 units ahead, wrapped: with a lap of 60000, a car at 59000 gives -1000
                // + 2000 = 1000, block 0.
                if (((opponentPos) + 2000) > trackBlockCount * 200 * 30)// 采样，查看是否超界
                {
                    opponentPos -= trackBlockCount * 200 * 30;
                }
                opponentCurveAhead = abs(trackCurves[(((opponentPos) + 2000) / 30) / 200]);
                // Sharper curves give lower gears, from 6 on straights down to 2, and the target
                // speed is engine * gear / 6.
                if (abs(opponentCurveAhead) == 0)
                {
                    opponents[self].gear = 6;
                }
                else if (abs(opponentCurveAhead) == 1)
                {
                    opponents[self].gear = 5;
                }
                else if (abs(opponentCurveAhead) == 2)
                {
                    opponents[self].gear = 4;
                }
                else if (abs(opponentCurveAhead) == 3)
                {
                    opponents[self].gear = 4;
                }
                else if (abs(opponentCurveAhead) == 4)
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
                // throttleLevel grows each tick, faster at higher player speed, up to 100000; speed =
                // engine * throttleLevel / (throttleLevel + drag) approaches engine, so engine 200, drag
                // 1000 and throttleLevel 1000 give 100.
                opponents[index].throttleLevel += (100
                        * (carSpeed / 100 + 1));
                if (opponents[index].throttleLevel > 100000)
                {
                    opponents[index].throttleLevel = 100000;
                }
                // speed not surpass brake force
                opponents[index].speed = (-1 * opponents[index].drag * opponents[index].engine)
                        / (opponents[index].throttleLevel + opponents[index].drag)
                        + opponents[index].engine;

                if (opponents[index].speed > tmp6)
                {
                    opponents[index].speed = tmp6;
                    opponents[index].throttleLevel = opponentThrottleFromSpeed(
                            opponents[index].speed, index);
                }
            }
            else if (action == 1)
            {
                // Brakes by 17 per tick and keeps throttleLevel matched to the new speed.
                opponents[index].speed -= 17;

                opponents[index].throttleLevel = opponentThrottleFromSpeed(
                        opponents[index].speed, index);
            }

            if(opponents[index].speed < 0)
            {
                opponents[index].speed = 0;
                opponents[index].throttleLevel = 0;
            }
            opponents[index].pos += opponents[index].speed;
            // The fuel drains by speed / 10 only while it is positive, and it can end below zero.
            if(opponents[index].fuelLeft > 0)
            {
                opponents[index].fuelLeft = opponents[index].fuelLeft - opponents[index].speed / 10;
            }

            // Strictly past the lap length: with a lap of 60000, 60100 becomes 100 with laps + 1.
            if (opponents[index].pos > ((200 * trackBlockCount) * 30))// 拉圈
            {
                opponents[index].laps++;
                opponents[index].pos = opponents[index].pos
                        % ((200 * trackBlockCount) * 30);
            }
            if (opponents[index].laps >= totalLaps)
            {
                finishedCount++;
            }
        }

        // pit stops
        for (int k = 0; k < 7; k++)
        {
            // Pit handling applies only once this block index, which adds the car's own index k,
            // passes pitZoneStartBlock.
            if ((opponents[k].pos / 200 + k) / 30 > pitZoneStartBlock)
            {
                if (opponents[k].state == 0)
                {
                    // Low fuel or health below 30 starts the pit run with gear 0, so the car
                    // brakes to a stop.
                    if ((opponents[k].fuelLeft < 54000)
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
                        // Leaves the pit repaired with full health and fuel 180000.
                        opponents[k].state = 0;
                        opponents[k].health = 100;
                        opponents[k].fuelLeft = 180000;
                    }
                }
            }
        }

        // While all seven have finished, retireCountdown drops every tick, and retireFromRace runs once it goes
        // negative.
        if (finishedCount == 7)// 决定是否结束跑道
        {
            if (raceFinished == 0) {
                retireCountdown--;
                if (retireCountdown < 0) {
                    retireFromRace();
                }
            }
        }
    }

	/*
	 * Draws a fixed-size 176 by 220 overlay on a game canvas and runs a small frame-driven state
	 * machine on top of it. drawHud paints the rank, lap counter, time, speed digits and two blinking
	 * cell gauges from counters held in fields. drawState reads `state` and advances `stateTimer` once
	 * per call, so each screen (fade, countdown, running, repair, finish, popup) lasts a set number of
	 * frames before it calls setState. The helpers turn ticks into digits and positions, and
	 * updateTimers and playCue drive sound through a few int flags. `loopIndex`, `scratchLoopIndex` and
	 * `offsetX` are shared scratch fields that several methods overwrite, so one loop on them must not
	 * call another.
	 */
	/**
	 * 绘制 user 界面的HUD
	 */
    private void drawHud()
    {
        setColorRgb(255, 255, 255);
        drawSpritePlain(19, 1, txtSlashImage);
        // 绘制当前排名（raceType == 0）
        if (raceType == 0) {
            // After the finish, in retired 0, the fixed place finishRankIndex + 1 replaces the live
            // rank. In other choice modes no rank digit is drawn.
            if (raceFinished == 1) {
                if (retired == 0) {
                    drawSpritePlain(1, 1, numLargeImages[finishRankIndex + 1]);
                }
            } else {
                drawSpritePlain(1, 1, numLargeImages[countRank()]);
            }
            // Modes 1 and 2 always show place 1.
            drawSpritePlain(27, 1, numSmallImages[8]);
        } else if (raceType == 1 || raceType == 2) {
            drawSpritePlain(1, 1, numLargeImages[1]);
            drawSpritePlain(27, 1, numSmallImages[1]);
        }
        drawSpritePlain(1, 15, txtLaptimeImage);
        drawTime(1, 23, currentLapTime);
        offsetX = 0;
        drawSpritePlain(0, 31, txtLapImage);
        // Moves the lap digits right by however much txtLapImage is wider than 21 pixels. A 29-pixel
        // image gives +8.
        offsetX = txtLapImage.sprite.getWidth() - 21;
        // 圈数
        int dispLap = (raceFinished == 1 && retired == 0) ? totalLaps : (lapsCompleted + 1);
        // The two-digit layout depends on lapsCompleted + 1, not dispLap. Tens go at 25, ones at 33,
        // the txtSlashImage separator at 41, and then the total.
        if(lapsCompleted + 1 > 9){
        	drawSpritePlain(25 + offsetX, 31, numSmallImages[dispLap / 10]);
	        drawSpritePlain(33 + offsetX, 31, numSmallImages[dispLap % 10]);
	        drawSpritePlain(41 + offsetX, 31, txtSlashImage);
	        if(totalLaps > 9){
	        	drawSpritePlain(49 + offsetX, 31, numSmallImages[totalLaps / 10]);
		        drawSpritePlain(57 + offsetX, 31, numSmallImages[totalLaps % 10]);
	        }else{
	        	drawSpritePlain(49 + offsetX, 31, numSmallImages[totalLaps]);
	        }
        }else{
	        // Single-digit lap: digit at 25, separator at 33, total from 41. For lap 3 of 12, that
	        // is digit 3 at 25, then 1 at 41 and 2 at 49.
	        drawSpritePlain(25 + offsetX, 31, numSmallImages[dispLap]);
	        drawSpritePlain(33 + offsetX, 31, txtSlashImage);
	        if(totalLaps > 9){
	        	drawSpritePlain(41 + offsetX, 31, numSmallImages[totalLaps / 10]);
		        drawSpritePlain(49 + offsetX, 31, numSmallImages[totalLaps % 10]);
	        }else{
	        	drawSpritePlain(41 + offsetX, 31, numSmallImages[totalLaps]);
	        }
        }
        
        drawSpritePlain(112, 1, rpmPanelImage);
        loopIndex = 0;
        // One cell per rpmCellCount step, 4 pixels apart from x = 128. Indexes 0 to 5 use rpmCell1Image, 6 and 7
        // use rpmCell2Image, and higher counts draw nothing more.
        while(loopIndex < rpmCellCount)
        {
            if (loopIndex == 7) {
                drawSpritePlain(72 + (loopIndex << 2) + 56, 2, rpmCell2Image);
            } else if (loopIndex == 6) {
                drawSpritePlain(72 + (loopIndex << 2) + 56, 2, rpmCell2Image);
            } else if (loopIndex < 6) {
                drawSpritePlain(72 + (loopIndex << 2) + 56, 2, rpmCell1Image);
            }
            loopIndex++;
        }
        // `currentGear` indexes numLargeImages directly, so it must stay within that array.
        drawSpritePlain(157, 1, numLargeImages[currentGear]);
        drawSpritePlain(140, 8, kmText);
        // 速度绘制
        drawSpritePlain(119, 8, numSmallImages[(carSpeed << 2) / 10 / 100]);
        drawSpritePlain(125, 8, numSmallImages[((carSpeed << 2) / 10 / 10) % 10]);
        drawSpritePlain(131, 8, numSmallImages[((carSpeed << 2) / 10) % 10]);
        // 两个仪表的绘制
        if (raceType == 0) {
            preloadSprite(damageText);
            // Right-aligns the label in a 27-pixel field by moving it left by its own width.
            offsetX = 27 - damageText.sprite.getWidth();
            drawSpritePlain(174 + offsetX, 32, damageText);
            drawSpritePlain(166, 23, gaugePanelImage);
            // 当前的血量
            int damageLevel;
            // carHealth 100 gives 699 / 100 = 6 and no damage cells. carHealth 50 gives 3, so
            // three cells. Java division truncates toward zero, so carHealth 0 gives 0 and all
            // six cells.
            if ((damageLevel = ((7 * carHealth) - 1) / 100) < 0) {
                damageLevel = 0;
            }
            int damageCells;
            // Cells fill from index 5 downward. At five or six cells, which is carHealth 28 or
            // below, they draw only on even currentLapTime, so the gauge blinks.
            if (((damageCells = 6 - damageLevel) != 5) && (damageCells != 6)) {
                scratchLoopIndex = 0;
                while (scratchLoopIndex < damageCells) {
                    drawSpritePlain(166, 23, gaugeCellImages[5 - scratchLoopIndex]);
                    scratchLoopIndex++;
                }
            } else if ((currentLapTime % 2) == 0) {
                scratchLoopIndex = 0;
                while (scratchLoopIndex < damageCells) {
                    drawSpritePlain(166, 23, gaugeCellImages[5 - scratchLoopIndex]);
                    scratchLoopIndex++;
                }
            }
            offsetX = 0;
            preloadSprite(fuelText);
            offsetX = (fuelText.sprite.getWidth() - 17);
            drawSpritePlain(174 - offsetX, 58, fuelText);
            drawSpritePlain(166, 49, gaugePanelImage);
            int fuelLevel;
            // A full fuelRemaining of 180000 gives 107999 / 18000 = 5, which lights cells 0 to 5.
            // Anything up to 30000 gives level 0.
            if ((fuelLevel = (((6 * fuelRemaining) / 10) - 1) / 18000) < 0) {
                fuelLevel = 0;
            }
            // Levels 0 and 1 blink on even currentLapTime. They vanish completely once fuelRemaining reaches
            // 0.
            if ((fuelLevel != 0) && (1 != fuelLevel)) {
                scratchLoopIndex = 0;
                while (scratchLoopIndex <= fuelLevel) {
                    drawSpritePlain(166, 49, gaugeCellImages[scratchLoopIndex]);
                    scratchLoopIndex++;
                }
            } else if (((currentLapTime % 2) == 0) && (fuelRemaining > 0)) {
                scratchLoopIndex = 0;
                while (scratchLoopIndex <= fuelLevel) {
                    drawSpritePlain(166, 49, gaugeCellImages[scratchLoopIndex]);
                    scratchLoopIndex++;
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
            if (stateTimer < 5) {
                stateTimer++;
            } else {
                setState(1);
            }
            setColorRgb(4, 53, 101);
	         if (actionState > -15) {
	             fillArea(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
	             actionState--;
	         }
	         return;
        }
        // Holds for 20 frames with controlsEnabled 0, then goes to state 5 with controlsEnabled 1. shiftedGear is
        // cleared on every frame.
        if (state == 8) {
        	drawSpritePlain(88, 103, retireInfo);
            shiftedGear = 0;
            if (stateTimer < 20) {
                stateTimer++;
                controlsEnabled = 0;
            } else {
                setState(5);
                controlsEnabled = 1;
            }
            drawPopup();
            return;
        }
        // 开始比赛时的倒数数字
        if (state == 1) {
            // Countdown: a pair of red lights is added on the pad once stateTimer passes 3, 6 and
            // 9. State 2 begins after 12 frames.
            drawSpritePlain(105, 90, signalPadImage);
            if (stateTimer > 3) {
                drawSpritePlain(67, 94, signalLightRImage);
                drawSpritePlain(67, 108, signalLightRImage);
            }
            if (stateTimer > 6) {
                drawSpritePlain(82, 94, signalLightRImage);
                drawSpritePlain(82, 108, signalLightRImage);
            }
            if (stateTimer > 9) {
                drawSpritePlain(97, 94, signalLightRImage);
                drawSpritePlain(97, 108, signalLightRImage);
            }
            // Raises pending event 0 only on the frame where stateTimer is still 0.
            if (stateTimer == 0) {
            	setPendingEvent(0);
            }
            if (stateTimer < 12) {
                stateTimer++;
            } else {
                setState(2);
            }
            return;
        }
        // 比赛中
        if (state == 2) {
            // Banner for the last lap (lapsCompleted == totalLaps - 1) during the first 30 ticks of
            // currentLapTime. Anchor 17 is Graphics.TOP | HCENTER, and the GameData `hotspotY` field lifts
            // the image.
            if ((currentLapTime < 30) && (lapsCompleted == (totalLaps - 1))) 
            {
                preloadSprite(finalLapInfo);
                graphics.drawImage(finalLapInfo.sprite, 88, 122 - finalLapInfo.hotspotY, 17);
            }
            // Shows for 20 frames after each reset of startInfoTimer. Leaving state 3 clears it, so the
            // sprite appears again there. The offset centres it in a 73-pixel field.
            if (startInfoTimer < 20) {
                preloadSprite(startInfo);
                offsetX = (73 - startInfo.sprite.getWidth()) / 2;
                drawSpritePlain(88 + offsetX, 100, startInfo);
                startInfoTimer++;
            }
            // 两行时间的绘制
            if ((currentLapTime < 30) && (lapsCompleted != 0)) {
                preloadSprite(txtBestLapImage);
                preloadSprite(txtLastLapImage);
                int maxWidth = (txtLastLapImage.sprite.getWidth() > txtBestLapImage.sprite.getWidth()) ? txtLastLapImage.sprite.getWidth() : txtBestLapImage.sprite.getWidth();
                int left = (CANVAS_WIDTH - maxWidth) / 2;
                graphics.drawImage(txtBestLapImage.sprite, left, 74 - txtBestLapImage.hotspotY, 20);
                drawTime(left, 82, bestLapTime);
                graphics.drawImage(txtLastLapImage.sprite, left, 90 - txtLastLapImage.hotspotY, 20);
                drawTime(left, 98, lastLapTime);
            }
            // 300 hides this digit. Otherwise retireCountdown / 30 picks it, so 90 shows 3.
            if (retireCountdown != 300) {
                drawSpritePlain(85, 70, numLargeImages[retireCountdown / 30]);
            }
            if ((pitZoneReached == 1) && (pitKeyUsed == 0)) {
                // The hint toggles every 5 currentLapTime ticks. It is right-aligned to 85 and
                // bottom-aligned to 12 relative to (101, 199).
                if (((currentLapTime / 5) % 2) == 0) {
                    preloadSprite(txtPitInImage);
                    offsetX = 85 - txtPitInImage.sprite.getWidth();
                    offsetY = 12 - txtPitInImage.sprite.getHeight();
                    drawSpritePlain(101 + offsetX, 199 + offsetY, txtPitInImage);
                }
                drawSpritePlain(156, 198, pitPressImages[currentLapTime % 2]);
            }
            // 方向箭头
            int direction;
            // Looks two segments past playerTrackPos / 6000. playerTrackPos 13000 reads index (2 + 2) %
            // trackBlockCount, so trackBlockCount must be non-zero. A negative entry draws layer 1 and a
            // positive one layer 0, and a magnitude of 4 picks the second arrow. stateTimer counts
            // up to 4 while an arrow shows and goes back to 0 on a straight.
            if ((direction = trackCurves[(((((playerTrackPos / 200) / 30) + 2) % trackBlockCount))]) < 0) {
                if ((stateTimer / 2) < 2) {
                    stateTimer++;
                }
                if (direction == -4) {
                    drawSprite(88, 80, directionArrow2, 1);
                } else {
                    drawSprite(88, 80, directionArrow1, 1);
                }
            } else if (direction > 0) {
                if ((stateTimer / 2) < 2) {
                    stateTimer++;
                }
                if (direction == 4) {
                    drawSprite(88, 80, directionArrow2, 0);
                } else {
                    drawSprite(88, 80, directionArrow1, 0);
                }
            } else {
                stateTimer = 0;
            }
            return;
        }
        // 出结果
        if (state == 3) {
            int duration;
            // Frames of the repair phase. With carHealth 60 and a engineerRepairFactors entry of 15, 20 + 40
            // * 15 / 10 gives 80. A full carHealth skips the phase.
            if (carHealth == 100) {
                duration = 0;
            } else {
                duration = (20 + (((100 - carHealth) * engineerRepairFactors[engineerIndex]) / 10));
            }
            if (stateTimer < 10) {
                int startTimer = stateTimer;
                setColorRgb(4, 73, 131);
                // The first 4 frames are a solid fill. After that comes the striped backdrop, and
                // the pit machine slides from y 110 to 60 over the first 5 frames.
                if (stateTimer < 4) {
                    fillArea(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                } else {
                    fillRegion(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                    setColorRgb(204, 0, 51);
                    // fillRegion takes two corners, as fillRectSize shows. This gives red side
                    // columns 0–38 and 138–176, with white blocks 18 pixels tall every 36 pixels.
                    // Ten blocks reach 360 pixels, which covers the 220-pixel height.
                    fillRegion(0, 0, 38, CANVAS_HEIGHT);
                    fillRegion(138, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                    setColorRgb(255, 255, 255);
                    loopIndex = 0;
                    while (loopIndex < 10) {
                        fillRegion(0, 0 + (36 * loopIndex), 38, (36 * loopIndex) + 18);
                        fillRegion(138, 0 + (36 * loopIndex), CANVAS_WIDTH, (36 * loopIndex) + 18);
                        loopIndex++;
                    }
                }
                if (startTimer < 5) {
                    drawSpritePlain(88, 60 + ((5 - startTimer) * 10), pitMachine1Image);
                } else {
                    drawSpritePlain(88, 60, pitMachine1Image);
                    drawSpritePlain(88, 60, pitMachine2Image);
                }
            } else if (stateTimer < (duration + 10)) {
                // The cap of duration - 20 equals (100 - carHealth) * gear / 10, so climbing ends
                // with the bar full.
                if (repairProgress < (duration - 20)) {
                    repairProgress++;
                }
                setColorRgb(4, 73, 131);
                fillRegion(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                setColorRgb(204, 0, 51);
                fillRegion(0, 0, 38, CANVAS_HEIGHT);
                fillRegion(138, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                setColorRgb(255, 255, 255);
                loopIndex = 0;
                while (loopIndex < 10) {
                    fillRegion(0, 0 + (36 * loopIndex), 38, (36 * loopIndex) + 18);
                    fillRegion(138, 0 + (36 * loopIndex), CANVAS_WIDTH, (36 * loopIndex) + 18);
                    loopIndex++;
                }
                preloadSprite(txtPitInImage);
                graphics.drawImage(txtPitInImage.sprite, 88, 4 - txtPitInImage.hotspotY, 17);
                drawSpritePlain(88, 60, pitMachine2Image);
                setColorRgb(255, 204, 0);
                // The sparkle is placed again every third climb step, or when spotX is 0,
                // around (88, 110).
                if (((repairProgress % 3) == 0) || (spotX == 0)) {
                    spotX = 88 + ((randomInt(0, 40))- 20);
                    spotY = 110 + ((randomInt(0, 100) - 50));
                }
                preloadSprite(damageText);
                offsetX = 27 - damageText.sprite.getWidth();
                drawSpritePlain(58 + offsetX, 70, damageText);
                drawLine(58, 78, 33, 78);
                drawLine(spotX, spotY, 33, 78);
                drawSpritePlain(spotX, spotY, spotImage);
                // 绘制血条
                loopIndex = 0;
                while (loopIndex < 10) {
                    drawSpritePlain(60 + (loopIndex * 3), 71, barEmpty);
                    loopIndex++;
                }
                loopIndex = 0;
                // Lit cells = 10 * (carHealth * g / 10 + climb) / (100 * g / 10). With carHealth
                // 60 and g 15, that is 900 / 150 = 6 at the start and 10 at climb 60. The
                // engineerRepairFactors entry must be at least 1, or the divisor is zero.
                while (loopIndex < ((10 * ((carHealth * engineerRepairFactors[engineerIndex]) / 10 + repairProgress)) / ((100 * engineerRepairFactors[engineerIndex]) / 10))) {
                    drawSpritePlain(60 + (loopIndex * 3), 71, barFull);
                    loopIndex++;
                }
                // 闪烁
                if (((((stateTimer / 2 % 2) == 0)) || (stateTimer == (duration + 20))) && (stateTimer != 0)) {
                    drawSpritePlain(88, 158, blinkText);
                }
            } else {
                // This branch covers frames duration + 10 to duration + 19, so elapsed runs from
                // 10 to 19. The pit machine stays for five frames, then rises 10 pixels per frame.
                int elapsed = stateTimer - duration;
                setColorRgb(4, 73, 131);
                fillRegion(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                setColorRgb(204, 0, 51);
                fillRegion(0, 0, 38, CANVAS_HEIGHT);
                fillRegion(138, 0, CANVAS_WIDTH, CANVAS_HEIGHT);
                setColorRgb(255, 255, 255);
                loopIndex = 0;
                while (loopIndex < 10) {
                    fillRegion(0, 0 + (36 * loopIndex), 38, (36 * loopIndex) + 18);
                    fillRegion(138, 0 + (36 * loopIndex), CANVAS_WIDTH, (36 * loopIndex) + 18);
                    loopIndex++;
                }
                if (elapsed < 15) {
                    drawSpritePlain(88, 60, pitMachine1Image);
                    drawSpritePlain(88, 60, pitMachine2Image);
                } else {
                    drawSpritePlain(88, 60 - ((elapsed - 15) * 10), pitMachine1Image);
                }
            }
            if (stateTimer < (duration + 20)) {
                stateTimer++;
            } else {
                // Leaving the repair screen restores full carHealth and fuel, so the fuel gauge
                // returns to level 5. Clearing startInfoTimer shows startInfo again.
                carHealth = 100;
                fuelRemaining = 180000;
                pitEntryPending = 0;
                controlsEnabled = 1;
                startInfoTimer = 0;
                setState(2);
            }
            return;
        }

        if (state == 4) {
            // Each finish frame copies savedLateral into playerLateral and zeroes the motion
            // counters. After 20 frames it goes to state 5.
            playerLateral = savedLateral;
            steerRate = 0;
            clampedHeading = 0;
            shiftedGear = 0;
            if (stateTimer < 20) {
                stateTimer++;
                controlsEnabled = 0;
            } else {
                setState(5);
                controlsEnabled = 1;
            }
            // 结束场景的文字和中间文字
            if (raceType != 0) {
                preloadSprite(finishInfo);
                graphics.drawImage(finishInfo.sprite, 88, 98 - finishInfo.hotspotY, 17);
                
            } else {
                // Places 1 to 3 use txtStImage to txtRdImage and 4 or more use txtThImage.
                // Languages 5 and 6 put the icon left of the place sprite, 8 shows only the place
                // sprite moved right by its own width, and the rest put the icon after it.
                if ((langIndex == 6) || (langIndex == 5))
                {
                    drawSpritePlain(90, 92, numberRankImages[finishRankIndex + 1]);
                    if ((finishRankIndex + 1) == 1) {
                        drawSpritePlain(57, 100, txtStImage);
                    } else if ((finishRankIndex + 1) == 2) {
                        drawSpritePlain(57, 100, txtNdImage);
                    } else if ((finishRankIndex + 1) == 3) {
                        drawSpritePlain(57, 100, txtRdImage);
                    } else if ((finishRankIndex + 1) >= 4) 
                    {
                        drawSpritePlain(57, 100, txtThImage);
                    }
                } else {
                    if (langIndex == 8) {
                        preloadSprite(numberRankImages[finishRankIndex + 1]);
                        drawSpritePlain(57 + numberRankImages[finishRankIndex + 1].sprite.getWidth(), 92, numberRankImages[finishRankIndex + 1]);
                        
                    } else {
                        drawSpritePlain(57, 92, numberRankImages[finishRankIndex + 1]);
                        if ((finishRankIndex + 1) == 1) {
                            drawSpritePlain(57 + numberRankImages[finishRankIndex + 1].sprite.getWidth(), 100, txtStImage);
                        } else if ((finishRankIndex + 1) == 2) {
                            drawSpritePlain(57 + numberRankImages[finishRankIndex + 1].sprite.getWidth(), 100, txtNdImage);
                        } else if ((finishRankIndex + 1) == 3) {
                            drawSpritePlain(57 + numberRankImages[finishRankIndex + 1].sprite.getWidth(), 100, txtRdImage);
                        } else if ((finishRankIndex + 1) >= 4) {
                            drawSpritePlain(57 + numberRankImages[finishRankIndex + 1].sprite.getWidth(), 100, txtThImage);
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
    	drawSpritePlain(x + 48, y, numSmallImages[(t * 100 / 12) % 10]);
        drawSpritePlain(x + 40, y, numSmallImages[(t * 10 / 12) % 10]);
        drawSpritePlain(x + 28, y, numSmallImages[(t / 12) % 10]);
        drawSpritePlain(x + 20, y, numSmallImages[(t / 120) % 6]);
        drawSpritePlain(x + 8, y, numSmallImages[(t / 720) % 10]);
        drawSpritePlain(x, y, numSmallImages[(t / 7200) % 10]);
        drawSpritePlain(x + 17, y, markMinImage);
        drawSpritePlain(x + 17, y + 3, markMinImage);
        drawSpritePlain(x + 37, y + 4, markMinImage);
        // At 72000 ticks (100 minutes) or more, an extra leading digit goes at x - 8.
        if (t / 72000 > 0) {
            drawSpritePlain(x - 8, y, numSmallImages[(t / 72000) % 10]);
        }
    }

	/**
	 * 返回投影深度的屏幕Y坐标
	 */
    private int calcScreenY(int scaledDepth)
    {
        // scaledDepth 2400 gives (4400 - 2400) / 20 = 100, less sceneYOffset.
        return ((110 * 40) - scaledDepth) / 20 - sceneYOffset;
    }

	/**
	 * 返回当前车的 间距，包括diff
	 */
    private int calcScaleGap(int trackDistance)
    {
        // Equals about twice calcScaleStep, since -300d² / (w + 10d) + 20d differs only by
        // rounding. With perspectiveScale 10, trackDistance 0 gives -100 and trackDistance 100 gives 50. trackDistance
        // + 10 * perspectiveScale must be non-zero.
        return -3000 * perspectiveScale * perspectiveScale / (trackDistance + perspectiveScale * 10) / 10 + perspectiveScale * 20;
    }

	/**
	 * 返回当前车的比例尺，包括diff
	 */
    private int calcScaleStep(int trackDistance)
    {
        // With perspectiveScale 10, trackDistance 0 gives 100 - 15000 / 100 = -50 and trackDistance 200 gives 50.
        return ((10 * perspectiveScale) - (((perspectiveScale * perspectiveScale) * 150) / (trackDistance + (10 * perspectiveScale))));
    }

	/**
	 * 计算车的drift
	 */
    private int calcRoadHalfWidth(int rowScale)
    {
        // Zero when rowScale = 10 * perspectiveScale - 85, and the sign flips on either side. With
        // perspectiveScale 10, rowScale 5 and roadWidthScale 3, the result is 20 * 10 * 3 / 10 / 10 = 6.
        // perspectiveScale must be non-zero.
        return 20 * ((10 * perspectiveScale) - rowScale - 85) * roadWidthScale / perspectiveScale / 10;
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
            if ((opponents[loopIndex].laps > lapsCompleted) || ((opponents[loopIndex].laps == lapsCompleted) && (opponents[loopIndex].pos > playerTrackPos))) {
                rank++;
            }
            loopIndex++;
        }
        return rank;
    }

    // 索引限制在 0..7
    private int prizeForRank(int idx)
    {
        // An out-of-range index gets the nearest end entry rather than an exception. For example,
        // 12 reads entry 7 and -3 reads entry 0.
        if (idx > 7) {
            idx = 7;
        } else if(idx < 0){
        	idx = 0;
        }
        return rankPrizes[idx];
    }

    // 索引限制在 0..7
    private int pointsForRank(int idx)
    {
        if (idx > 7) {
            idx = 7;
        } else if(idx < 0){
        	idx = 0;
        }
        return rankPoints[idx];
    }

    private void retireFromRace()
    {
        // Only retired 0 enters state 8, which drawState holds for 20 frames and then moves to
        // state 5.
        if (retired == 0) {
            setState(8);
        }
    }

    private void startCrashVibration()
    {
        // Starts only when idle and vibrationOn is 1. tickVibrationCooldown then counts vibrationTicks to 5 and clears
        // vibrationActive on the next call, so a restart becomes possible after six ticks.
        if ((vibrationActive == 0) && (vibrationOn == 1)) {
            vibrate(1);
            vibrationActive = 1;
            vibrationTicks = 0;
        }
    }

    private void tickVibrationCooldown()
    {
        if (vibrationTicks < 5) {
            vibrationTicks++;
        } else {
            vibrationActive = 0;
            vibrationTicks = 0;
        }
    }

    private void applyDamage(int rammedOpponent)
    {
    	// currentLeague 0, 1 and 2 take 4, 7 and 6 points plus randomInt % 4. Any other value takes
    	// nothing. The result is clamped at 0.
    	if (currentLeague == 0) {
            carHealth -= (4 + (randomInt(0, 100) % 4));
        } else if (currentLeague == 1) { 
        	carHealth -= (7 + (randomInt(0, 100) % 4));
        } else if (currentLeague == 2) {
        	carHealth -= (6 + (randomInt(0, 100) % 4));
        }
        if (carHealth < 0) {
            carHealth = 0;
        }
        // With a target, it loses 5 plus randomInt % 6, and then every one of the seven opponents
        // loses 4 plus randomInt % 4, the target included. Opponent health is not clamped.
        if (rammedOpponent != -1) {
            opponents[rammedOpponent].health -= (5 + (randomInt(0, 100) % 6));
            if (carHealth < 0) {
                carHealth = 0;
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
        // Records the event and raises the musicRequested flag that updateTimers consumes to start music.
        pendingEventIndex   = index;
        musicRequested     = 1;
    }

    private void stopRaceAudio()
    {
    	stopSound();
        // Clearing musicRestartAllowed blocks the music restart in updateTimers until a delay timer sets it
        // again. Clearing titleCuePlayed lets cue 11 play again.
        musicRestartAllowed    = 0;
        titleCuePlayed = 0;
    }

    private void updateTimers() {
        // Each delay fires when it reaches 1, not 0. The music check below then runs in the same
        // call and sets musicPollDelay back to 7, so the player state is polled every six calls.
        if (musicPollDelay > 0) {
            musicPollDelay--;
            if (musicPollDelay == 1) {
            	musicRequested = 1;
                musicRestartAllowed = 1;
                setPendingEvent(pendingEventIndex);
            }
        }
        if (resumeMusicDelay > 0) {
            resumeMusicDelay--;
            if (resumeMusicDelay == 1) {
                musicRequested = 1;
                musicRestartAllowed = 1;
                setPendingEvent(pendingEventIndex);
            }
        }
        if (state != 6) {
        	if (musicRequested == 1 && bgmOn == 1) {
            	if(musicRestartAllowed == 1) {
            		// The unbraced if guards only playMusic. Re-arming the delay and clearing
            		// musicRequested happen even when the music is already STARTED, musicPlaying is
            		// false, or state is 4 or more.
            		if(musicPlayer.getState() != Player.STARTED && musicPlaying && state < 4) 
            			playMusic("sndBgm");
                    musicPollDelay = 7;
                    musicRequested = 0;
                }
            }
        }
        
    }

    private void playCue(int cueId) {
        if (bgmOn == 1) {
            // Cue 10 sets titleCuePlayed, which mutes cue 11 until stopRaceAudio clears it. Nothing plays
            // when bgmOn is not 1.
            if (cueId == 10) {
            	playMusic("sndTitle");
            	titleCuePlayed = 1;
            }
            if ((titleCuePlayed == 0) && cueId == 11) {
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
