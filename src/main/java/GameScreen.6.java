/*
 * Handles screen switching, race setup and saved progress for a GameCanvas game. setScreen changes
 * the screen id, picks the preselected option and resets per-screen fields. For screen 99 it calls
 * setState(0), which rebuilds the track table, the race counters and the opponents. setState also
 * routes later race states to the next screen through chooseOption. Progress is packed into the
 * 16-int itemFlags record and saved with saveInts alongside a 36-int ranking record and a 6-int
 * lap record; loadProgress reverses this packing. Every method shares the loopIndex counter and
 * the unlockedFlags and itemFlags arrays, so no loop here may call another method that loops.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * GameScreen class implemented to control the overall
 * processing required in gameplay
 */
public final class GameScreen extends GameCanvas
  implements Runnable {
  private Image bgImage2;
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
  private GameData backgroundSprite;
  private GameData secondaryButton;
  private GameData flowerSprite;
  private GameData titleSprite;
  /**
   * Current screen id
   */
  int mode;
  private boolean inputLocked;
  private int dirtyCount;
  /**
   * Current game state
   */
  int state;
  /**
   * State restored when the game resumes
   */
  int backScreenId;
  /**
   * Set to 0, 1 or 2 by screens 103, 503 and 504. It chooses which track tables setState uses, the
   * AI level, and the option that state 5 passes to chooseOption.
   */
  private int menuMode;
  private int menuTimer;
  /**
   * The currently selected option
   */
  int selectedIndex;
  /**
   * When it is not -1, it becomes the preselected option on every screen change. Screens 103, 502,
   * 202 to 204, 2 and 0 then overwrite it with their own value.
   */
  private int hitCount;
  /**
   * Number of track entries setState builds in delayTable; lapCount is set from it as bodyWidth
   * minus 6.
   */
  private int bodyWidth;
  private int blinkPhase2;
  private int bonusScore;
  private int attackPower;
  private int gravity;
  private int cellIndex;
  /**
   * 0 selects a forward track and 1 a mirrored one. It combines with cellIndex as cellIndex + 6 *
   * cellStep, giving 0 to 11.
   */
  private int cellStep;
  private int speed;
  private int combo;
  private int multiplier;
  private int bonus;
  private int bossTimer;
  private int bossPhase;
  private int healthBarWidth;
  private int brakeForce;
  private int chainTimer;
  private int jumpTicks;
  private int gravityTicks;
  private int numLaps;
  private int crashCount;
  private int checkpoint;
  private int fuseTicks;
  private int blinkTicks;
  private int row2;
  private int blinkPhase;
  private int highScore;
  private int bestTime3;
  private int collisionFlag;
  private int climbCounter;
  private int scoreLimit;
  private int finishFlag;
  private int itemCount;
  private int deaths;
  private int gearIndex;
  /**
   * A full reset sets it to 100, and screen 104 preselects option 1 only when it differs from 100.
   * setState also uses it to pick rows of cellLayout, holdTable and laneTable.
   */
  private int cheatCounter;
  private int coins;
  private int balance;
  private int cursorIndex;
  private int flagBits;
  private int kills;
  /**
   * Twelve entries of 0 or 1, stored on save as bits of flagBits.
   */
  private int[] unlockedFlags;
  private int[] cellValues;
  private int[] cellGrid;
  private int bgmOn;
  private int choiceB;
  private int choiceC;
  private int inputMode;
  private int bestTime;
  private int bestScore;
  private int bestTime2;
  private int bestTimeRecord;
  private int debugLevel;
  private int aiLevel;
  private int aiSpeed;
  private int choiceMode;
  private int logoStep;
  private int eventDelay1;
  private int eventDelay2;
  private int cameraX;
  private int cameraY;
  private int lapCount;
  private int blendMode;
  private int alphaLevel;
  private int currentLevel;
  /**
   * Seven opponents, reset by setState(0) except in menuMode 2.
   */
  private Opponent[] Opp;
  /**
   * Shared loop counter used by setScreen, setState and the save, load and reset methods.
   */
  private int loopIndex;
  private int colCount;
  private int cursorX;
  /**
   * Saved progress record
   */
  private int[] itemFlags;
  private int length_Code;
  private int animCounter;
  private int actionState;
  private int fadeLevel;
  private int keyHold;
  /**
   * Holds the active track as bodyWidth entries followed by five more, so it needs room for at
   * least bodyWidth + 5, up to 98.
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
  private int[][] animEvents;
  private int[][] laneTable;
  private int[][] cellLayout;
  private int[] holdTable;
  private int[] aiTable;
  private boolean introPlayed;
  private static int screenTicks;
  private boolean stabTS;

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
      initTimer(70, 1);
    } else {
      initTimer(140, 1);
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
      stabTS = false;
      logoStep = 0;
      setState(0);
    } else if (mode == 2) {
      bgImage2 = null;
      titleSprite.sprite = null;
      titleSprite.spriteAlt = null;
      selectedIndex = 60;
      // startAction(10) runs only on the first visit to screen 2 during the life of this object.
      if (!introPlayed) {
        introPlayed = true;
        startAction(10);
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
        speed = 0;
        combo = 0;
        multiplier = 0;
        bonus = 2;
        // Read from column 6 of the animEvents row chosen by itemCount.
        bossTimer = animEvents[itemCount][6];
        bossPhase = 2;
        healthBarWidth = 0;
        brakeForce = 0;
        chainTimer = 0;
        jumpTicks = 500;
        gravityTicks = 0;
        numLaps = 0;
        crashCount = 0;
        fuseTicks = 180000;
        checkpoint = 100;
        row2 = 0;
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
        lapCount = bodyWidth - 6;
        alphaLevel = 0;
        currentLevel = 0;
        blinkPhase2 = 0;
        bonusScore = 0;
        attackPower = 0;
        gravity = 100;
        menuTimer = 0;
        if (menuMode != 2) {
          int cellLayout1 = cellLayout[cheatCounter][cellIndex + (cellStep * 6)];
          for (loopIndex = 0; loopIndex < 7; loopIndex ++) {
            // Opponents alternate sides: even indexes start at posX 500 and odd ones at -500.
            // trackPos spaces them 400 apart from 600, so opponent 6 sits at 3000. startOffset
            // drops by 50 per opponent, and size grows from 20 to 32.
            if (loopIndex % 2 == 0) {
              Opp[loopIndex].posX = 500;
            } else {
              Opp[loopIndex].posX = -500;
            }
            Opp[loopIndex].velX = 0;
            Opp[loopIndex].velY = 0;
            Opp[loopIndex].accel = 0;
            Opp[loopIndex].trackPos = 600 + (loopIndex * 400);
            Opp[loopIndex].startOffset = holdTable[cheatCounter] - (loopIndex * 50);
            Opp[loopIndex].size = 20 + (loopIndex << 1);
            Opp[loopIndex].lane = 0;
            Opp[loopIndex].timer = 180000;
            Opp[loopIndex].speed = 100;
            Opp[loopIndex].lapsDone = 0;
            Opp[loopIndex].finished = 0;
            // Adds 7 per opponent to the base lane value read from laneTable.
            Opp[loopIndex].laneOffset = laneTable[cheatCounter][cellLayout1] + (loopIndex * 7);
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
          playSound("sndBgm");
        }
        stabTS = true;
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
      saveInts(cellValues, 6, "bmwlap");
    }
    saveInts(itemFlags, 16, "bmw");
  }

  /**
   * Load game state
   *
   */
  private void loadProgress() {
    loadInts(itemFlags, 16, "bmw");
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
      loadInts(cellGrid, 36, "bmwrank");
      loadInts(cellValues, 6, "bmwlap");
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
      saveInts(cellGrid, 36, "bmwrank");
      saveInts(cellValues, 6, "bmwlap");
    } else {
      saveRankings();
    }
    saveInts(itemFlags, 16, "bmw");
  }

  /**
   * Saves the ranking table
   */
  private void saveRankings() {
    // Writes all 36 ranking ints. It is called by saveProgress in mode 1 and by resetProgress in
    // mode 1.
    saveInts(cellGrid, 36, "bmwrank");
  }

}
