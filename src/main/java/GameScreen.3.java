/*
 * Builds sprite descriptors for the game's screens and handles the canvas being hidden and shown
 * again. The loaders all walk one byte array, hotspotData, through a shared cursor, dataPos. Each
 * sprite takes an X/Y byte pair from it, and each `dataPos += 2` skips a pair, so the loaders must
 * run in the order that matches the array's layout. hideNotify stops sound and marks the canvas
 * paused; in mode 99 it may also remember the current state and switch to state 6. showNotify
 * repaints, then handles that paused flag once and clears it.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Each sprite field is filled by one loader below, and field names often differ from the asset
 * they hold: barSprite receives /imgMirror and bossSprite receives /imgPitMachine1, so find a
 * field by the path assigned to it.
 */
public final class GameScreen extends GameCanvas implements Runnable
{
    private Font largeFont;
    private int barHeight;
    private int phase;
    /**
     * Incremented once for every createSprite call, including calls whose result is thrown away,
     * so after all loaders it equals the number of sprite slots built.
     */
    private int elapsedTime;
    /**
     * Packed signed bytes read as pairs, X then Y, with one pair per asset slot in loader order;
     * the code shown reads it only through dataPos.
     */
    private byte[] hotspotData;
    /**
     * Read cursor shared by every loader; each sprite and each skip advances it by exactly 2, so
     * when a loader ends it points at the first pair of the next loader.
     */
    private int dataPos;
    /**
     * Set by hideNotify and cleared at the end of showNotify's paused branch, so that branch runs
     * once per hide/show pair.
     */
    public boolean paused;
    public boolean running;
    /**
     * Cleared by hideNotify and set again whenever a switch to state 6 is made, which stops
     * showNotify from repeating that switch.
     */
    public boolean ready;
    private Image backgroundImage;
    private GameData backgroundSprite;
    private GameData barSprite;
    private GameData bgSelectedImage;
    private GameData bannerSprite;
    private GameData barrelSprites[];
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
    private GameData engineImages[];
    private GameData exitIcon;
    private GameData flowerSprite;
    private GameData forkSprite;
    private GameData circuitTImages[];
    private GameData gates[];
    private GameData blockSprites[];
    private GameData gaugePanelImage;
    private GameData gaugeCellImages[];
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
    private GameData mirrorCarSprites[];
    private GameData dialogSprite;
    private GameData missiles[];
    private static int canvasWidth = 0;
    private GameData barFull;
    private GameData barEmpty;
    private GameData orbSprites[];
    private GameData pitIcon;
    private GameData plateIcon;
    private GameData popConfirmedEngineImage;
    private GameData ovenSprite;
    private GameData menuItem2;
    private GameData capeSprite;
    private GameData rowImage;
    private GameData bombs[];
    private GameData chainSprites[];
    private GameData cardSprites[];
    private GameData centerIcon;
    private GameData cloudSprite;
    private GameData coinIcon;
    private GameData commaGImage;
    private GameData commaRImage;
    private GameData cupSprite;
    private GameData cursor;
    private static int brakeTime = 0;
    /**
     * Inserted between the leading "/" and the file name of text-bearing images only, so changing
     * it before loading selects a different set of those images while number and icon paths stay
     * the same.
     */
    private static String statusText = "";
    private GameData blinkIcons[];
    private GameData candleSprite;
    private GameData crateSprites[];
    private GameData digitSprites[];
    private GameData drones[];
    private GameData fastImage;
    private GameData backSprite;
    private GameData arrowLeft[];
    private GameData arrowRight[];
    private GameData platformSprites[];
    private GameData secondaryButton;
    private GameData companyLogoImage;
    private Image _framebuffer;
    private static int frameTick;
    private int eventDelay1;
    private int eventDelay2;
    /**
     * Pausing in mode 99 switches to state 6 only when this is not 4, 5, 6 or 8.
     */
    int state;
    private int cameraX;
    private int cameraY;
    private int cameraZoom;
    private int menuIndex;
    int selectedIndex;
    /**
     * Holds the state that was active when the pause switch to state 6 happened.
     */
    int backScreenId;
    int mode;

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
        // any state below changes.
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
                    // returned with dimImage left at its default.
                    sprite.dimImage = Image.createImage((new StringBuffer()).append(name).append("_d.png").toString());
                }
                catch(Exception exception1) { }
            }
            sprite.name = name;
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
            mirrorCarSprites[i] = createSprite((new StringBuffer()).append("/imgMirrorCar_").append(i).toString(), hotspotData[dataPos++], hotspotData[dataPos++], false, false);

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

}
