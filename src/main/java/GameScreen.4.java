/*
 * Drives a canvas-based game from one background loop. Each pass, run checks the pause flag and
 * then branches on mode: -1 loads every image and the hotspot table once, -2 only repaints, and
 * every other value services three millisecond timer slots and a queued-key ring. When a timer
 * slot fires, the current mode picks one screen to draw, such as the race view, a sliding menu,
 * the logo, or a screen drawn by a helper method, and the frame is then presented. Pending keys
 * are then fed to handleKey one at a time. State is shared through fields rather than parameters:
 * slotIndex carries the fired slot or the dequeued key, and selectedIndex, actionState and
 * cheatCounter steer both drawing and input. The loop ends only when playing becomes false, after
 * which the midlet is told to destroy itself.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * run() is the Runnable entry point and holds the whole game loop; the fields below act as shared
 * state between that loop and helper methods, and the static ones are shared by every instance.
 */
public final class GameScreen extends GameCanvas implements Runnable {
   private Image bgImage2;
   private Image backgroundImage;
   private static int bgColor = 0;
   private static int frameCounter2 = 0;
   private static int lapCount = 0;
   private static int loopCounter = 0;
   private static int brakeTime = 0;
   /**
    * Horizontal centring offset for the logo, recomputed each logo frame as (137 - logo width) /
    * 2.
    */
   private static int offsetX = 0;
   private static int offsetY = 0;
   /**
    * Path prefix inserted after the leading slash of every language-dependent asset name during
    * loading, so it must be set before mode -1 runs; assets built without it, such as /imgSky, are
    * the same for every language.
    */
   private static String statusText = "";
   /**
    * Lines produced by wrapText from hintTexts[0] with width 156 during loading.
    */
   private static String[] labels = null;
   /**
    * Index of the last text page, (line count - 1) / lines per page; for example 20 lines at 9 per
    * page gives 19 / 9 = 2, so pages 0 to 2.
    */
   private static int pageCount = 0;
   /**
    * Total number of wrapped lines in labels, stored during loading.
    */
   private static int cameraOffset = 0;
   /**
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
   private int barHeight;
   /**
    * Entry 0 is wrapped into labels while loading, so it must be filled before mode -1 runs.
    */
   private static String[] hintTexts = new String[6];
   /**
    * Index i here lines up with langSuffixes[i] and langNames[i]; all three hold 13 entries, so an
    * entry added to one must be added to the others at the same position.
    */
   private static String[] langFiles = new String[]{"/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr", "/lang.tzh", "/lang.zh", "/lang.pt", "/lang.ru", "/lang.nl", "/lang.pl", "/lang.ar", "/lang.hzh"};
   private static String[] langSuffixes = new String[]{"en", "-de", "-es", "-it", "-fr", "-zh-TW", "-zh-CN", "-pt", "-ru", "-nl", "-pl", "-ar", "-zh-HK"};
   private static String[] langNames = new String[]{"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "Traditional Chinese", "Chinese", "Portuguese", "Russian", "Dutch", "Polish", "Arabic", "HonKong Chinese"};
   /**
    * Starts at -1, outside the 0 to 12 range the three language arrays accept, so it must be
    * assigned before it is used to index them.
    */
   private static int langIndex = -1;
   private int[] availableLangs;
   private int hudMode;
   private int hudIndex;
   /**
    * When true, menu entries are drawn through drawSpriteAlpha at a right-hand x (150 or 153), and
    * the exit image is right-aligned to 153 - slide; when false, entries start at x 23 - slide.
    */
   private boolean flipped;
   private Font defaultFont;
   private Display display;
   private Thread gameThread;
   private Midlet midlet;
   /**
    * Class whose getResourceAsStream supplies /hotspot.dat; it must be set before mode -1 runs.
    */
   private Class canvasClass;
   private Image backBuffer;
   private Graphics graphics;
   /**
    * Shared hand-off value: it is set to the timer slot that fired before a frame is drawn, and to
    * a dequeued key value before handleKey runs.
    */
   private int slotIndex;
   private int drawMode;
   private int currentColor;
   private int colorMode;
   private Random random;
   /**
    * Timer slots 0 to 2 live in four parallel arrays: timestamps holds each slot's start time in
    * milliseconds and xPositions its interval. yPositions is -1 when the slot is idle and
    * non-negative when it is armed. slotRepeat is 0 for a one-shot slot.
    */
   private long[] timestamps;
   private int[] xPositions;
   private int[] yPositions;
   private int[] slotRepeat;
   private boolean paused2;
   private int gameOver;
   private int elapsedTime;
   /**
    * These four images exist only while mode -1 runs: they are created at its start and set to
    * null at its end, so any helper needing them must run in between.
    */
   private Image digitImage;
   private Image imgFrameB;
   private Image bgImage;
   private Image eyeImage;
   /**
    * Plain image for the exit menu entry; it is loaded with loadImage, so unlike the GameData
    * sprites it consumes no hotspot bytes.
    */
   private Image buttonImage;
   /**
    * Byte table from /hotspot.dat. The array must be allocated before loading, because read fills
    * the existing buffer. It is set to null once all sprites are created.
    */
   private byte[] hotspotData;
   /**
    * Read cursor into hotspotData; each createSprite call that takes hotspot arguments advances it
    * by 2.
    */
   private int dataPos;
   /**
    * Write index of the 20-entry key ring dataIndex; the run loop dequeues from dataCount until it
    * reaches this value.
    */
   private int dataLen;
   private int dataCount;
   private int[] dataIndex;
   /**
    * While true, each loop pass only calls stopSound and increments frameCount, skipping drawing,
    * timers and key handling.
    */
   public boolean paused;
   private int frameCount;
   private long tick2;
   /**
    * Both tick2 and delayUntil are reset to the current time at the top of every pass, so they
    * hold the moment the current pass began.
    */
   private long delayUntil;
   /**
    * Loop condition of run: the loop always makes at least one pass, and once this is false the
    * thread leaves the loop and calls notifyDestroyed.
    */
   public boolean playing;
   /**
    * Element 0 receives cellStep on each drawn frame before formatWithArray writes it into
    * formatBuffer with the %d pattern.
    */
   private int[] formatArgs;
   private long musicStart;
   private long elapsedMs;
   public boolean ready;
   /**
    * The sprite fields below are created in a fixed order during loading; each call takes the next
    * two hotspot bytes, so their order must match the byte layout of /hotspot.dat.
    */
   private GameData carMainSprite;
   private GameData blinkerSprite;
   private GameData[] enemies;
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
   private GameData cursor;
   private GameData exitIcon;
   private GameData menuTimeTrialDImage;
   private GameData menuTuningDImage;
   private GameData pitIcon;
   private GameData backSprite;
   private GameData bgSelectedImage;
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
   private GameData logoSprite;
   /**
    * Selects the work of each pass: -1 loads resources, -2 only repaints, 99 draws the race, 0 the
    * logo, and 501 and 103 to 105 the sliding menus, while the other listed codes call a dedicated
    * draw method. An unlisted code draws no content but still formats, presents frames and handles
    * keys.
    */
   int mode;
   int state;
   int backScreenId;
   /**
    * Race-view variant used when mode is 99: 0 also updates and draws opponents, 1 omits them, and
    * 2 replaces drawHud2 with the scrolling stand and an optional sky.
    */
   private int menuMode;
   /**
    * Highlighted menu row; it places the highlight bar 14 pixels lower per row. On the logo screen
    * (mode 0) it instead counts frames down to 0.
    */
   int selectedIndex;
   /**
    * Horizontal scroll accumulator for race variant 2, decreased on each race frame while state is
    * 2.
    */
   private int gravity;
   private int cellStep;
   private int cooldown;
   private int gravityTicks;
   private int accelFactor;
   /**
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
   private int gridSize;
   /**
    * When 1, tickReload runs after drawState in every race variant.
    */
   private int emitTimer;
   private byte[] formatBuffer;
   /**
    * Entry 15 being 0 shows the disabled continue sprite in mode 103.
    */
   private int[] itemFlags;
   /**
    * Its absolute value sets how far menu entries are shifted left, (3 - |actionState|) times 20
    * or 10 pixels, and -3 lets the logo screen proceed to enterMenu(2).
    */
   private int actionState;
   private int[] altOffsetTable;
   private boolean menuReady;

   public final void run() {
      this.tick2 = System.currentTimeMillis();
      this.delayUntil = System.currentTimeMillis();
      this.playing = true;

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
                  (stream = canvasClass.getResourceAsStream("/hotspot.dat")).read(hotspotData);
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
               loadExtraImages();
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
               initTimer(140, 1);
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
                        this.slotIndex = slot;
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
                              // Physics and the drive reset run before anything is drawn, so the
                              // frame shows the updated positions.
                              if (debugLevel == 1) {
                                 updatePhysics();
                                 resetDrive();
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
                                 resetDrive();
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
                                 resetDrive();
                              }

                              setColorRgb(200, 200, 200);
                              fillRectSize(0, 122, 176, 2);
                              if (gridSize == 1) {
                                 drawSprite(0, 110, skySprite);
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
                              drawSprite(240 - (2160 + gravity) % 480, 137, ladderSprite);
                              drawSpriteRight(240 - (2400 + gravity) % 480 + 240, 137, ladderSprite, 1);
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
                           int slide = (3 - absolute(actionState)) * 20;
                           paintFooter();
                           drawSprite(6, 5, backSprite);
                           // Highlight bar row: selectedIndex 0 gives y 38 + 37 = 75, just above
                           // the first entry at 77, and each row adds 14, matching the entry
                           // spacing.
                           drawSpriteLayer(20, 38 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteAlpha(153, 77, beltSprite, 24);
                              drawSpriteAlpha(153, 91, menuRecord, 24);
                              drawSpriteAlpha(153, 105, hookSprite, 24);
                              drawSpriteAlpha(153, 119, menuHelp, 24);
                              // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so subtracting
                              // the width puts the image's right edge at 153 - slide.
                              graphics.drawImage(buttonImage, 153 - slide - buttonImage.getWidth(), 133, 20);
                           } else {
                              drawSprite(23 - slide, 77, beltSprite);
                              drawSprite(23 - slide, 91, menuRecord);
                              drawSprite(23 - slide, 105, hookSprite);
                              drawSprite(23 - slide, 119, menuHelp);
                              graphics.drawImage(buttonImage, 23 - slide, 133, 20);
                           }

                           tick();
                        } else if (mode == 103) {
                           int slide = (3 - absolute(actionState)) * 20;
                           paintFooter();
                           drawSprite(6, 5, backSprite);
                           // This menu's entries start at y 91, so the bar base for row 0 is 52 +
                           // 37 = 89.
                           drawSpriteLayer(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteAlpha(150, 91, anchorSprite, 24);
                              // Continue is shown disabled while itemFlags[15] is 0.
                              if (itemFlags[15] == 0) {
                                 drawSpriteAlpha(150, 105, menuContinueDisabled, 24);
                              } else {
                                 drawSpriteAlpha(150, 105, menuContinue, 24);
                              }
                           } else {
                              drawSprite(23 - slide, 91, anchorSprite);
                              if (itemFlags[15] == 0) {
                                 drawSprite(23 - slide, 105, menuContinueDisabled);
                              } else {
                                 drawSprite(23 - slide, 105, menuContinue);
                              }
                           }

                           drawDialog();
                           tick();
                        } else if (mode == 104) {
                           int slide = (3 - absolute(actionState)) * 20;
                           paintFooter();
                           drawSprite(6, 5, backSprite);
                           drawSpriteLayer(20, 42 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteAlpha(153, 81, pitIcon, 24);
                              // The value 100 swaps the three lower entries for their alternates;
                              // the first entry, pitIcon, always stays the same.
                              if (cheatCounter == 100) {
                                 drawSpriteAlpha(153, 95, exitIcon, 24);
                                 drawSpriteAlpha(153, 109, menuTimeTrialDImage, 24);
                                 drawSpriteAlpha(153, 123, menuTuningDImage, 24);
                              } else {
                                 drawSpriteAlpha(153, 95, menuChampionship, 24);
                                 drawSpriteAlpha(153, 109, menuTimeTrial, 24);
                                 drawSpriteAlpha(153, 123, menuTitle, 24);
                              }
                           } else {
                              drawSprite(23 - slide, 81, pitIcon);
                              if (cheatCounter == 100) {
                                 drawSprite(23 - slide, 95, exitIcon);
                                 drawSprite(23 - slide, 109, menuTimeTrialDImage);
                                 drawSprite(23 - slide, 123, menuTuningDImage);
                              } else {
                                 drawSprite(23 - slide, 95, menuChampionship);
                                 drawSprite(23 - slide, 109, menuTimeTrial);
                                 drawSprite(23 - slide, 123, menuTitle);
                              }
                           }

                           drawDialog();
                           tick();
                        } else if (mode == 105) {
                           // This menu slides in 10-pixel steps, half the step of the other menus.
                           int slide = (3 - absolute(actionState)) * 10;
                           // The highlight always follows cheatCounter here, replacing any other
                           // selectedIndex value.
                           selectedIndex = cheatCounter;
                           paintFooter();
                           drawSprite(6, 5, backSprite);
                           drawSpriteLayer(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
                           setColorRgb(154, 200, 241);
                           if (flipped) {
                              drawSpriteAlpha(150, 91, axleSprite, 24);
                              drawSpriteAlpha(150, 105, boltSprite, 24);
                              drawSpriteAlpha(150, 119, engineSprite, 24);
                              // After the three base entries are drawn, the entry in the chosen
                              // row is drawn again at the same spot with its alternate sprite; a
                              // cheatCounter outside 0 to 2 adds no overlay.
                              if (cheatCounter == 0) {
                                 drawSpriteAlpha(150, 91, menuRookie, 24);
                              } else if (cheatCounter == 1) {
                                 drawSpriteAlpha(150, 105, gearSprite, 24);
                              } else if (cheatCounter == 2) {
                                 drawSpriteAlpha(150, 119, menuMajor, 24);
                              }
                           } else {
                              drawSprite(23 - slide, 91, axleSprite);
                              drawSprite(23 - slide, 105, boltSprite);
                              drawSprite(23 - slide, 119, engineSprite);
                              if (cheatCounter == 0) {
                                 drawSprite(23 - slide, 91, menuRookie);
                              } else if (cheatCounter == 1) {
                                 drawSprite(23 - slide, 105, gearSprite);
                              } else if (cheatCounter == 2) {
                                 drawSprite(23 - slide, 119, menuMajor);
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
                           loadSpriteImage(logoSprite);
                           // Centres the logo in a 137-pixel span that starts at x 88: a 77-pixel
                           // logo gives (137 - 77) / 2 = 30 and is drawn at 118; odd leftovers
                           // truncate.
                           offsetX = (137 - logoSprite.sprite.getWidth()) / 2;
                           drawSprite(88 + offsetX, 117, logoSprite);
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
                        formatWithArray(formatBuffer, "%d", formatArgs);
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
                  // Key values are read from the 20-entry ring and passed to handleKey through
                  // slotIndex; for example, dataCount 19 reads entry 19, becomes 20 and wraps to
                  // 0.
                  this.slotIndex = this.dataIndex[this.dataCount++];
                  this.handleKey();
                  if (this.dataCount >= 20) {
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
      } while (this.playing);

      // Reached only after playing turns false; ends the application through the midlet.
      this.midlet.notifyDestroyed();
   }

}
