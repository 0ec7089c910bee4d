/*
 * A game canvas for a driving game. It draws numbers with digit sprites, moves a cursor through
 * menus and buys items, and runs a per-tick model that turns input into speed, gear, steering
 * drift, lap progress and a scrolling backdrop. updatePhysics must run before updateScoring and
 * drawHud2 in a tick, because both read the gravityTicks, brakeForce and accelFactor values it
 * writes. All methods share one Graphics-backed canvas and many int fields, and both number
 * drawers also share the loopIndex field as their loop counter.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas
  implements Runnable
{
	private Image bgImage2, backgroundImage;



  private static int   canvasWidth = 0, brakeTime = 0, lastScreen = 0,
                       lastOption = 0, lastStage = 0, lastRecord = 0;
  private static String messageText = "";



  private Font mediumFont, largeFont;
  private int   barHeight;
  private Midlet  midlet;
  private Class  canvasClass;
  private Image  backBuffer;
  private Graphics  graphics;
  private int  canvasHeight, drawMode;
  private boolean  paused2;
  private int  gameOver;
  public boolean  paused, ready;

  private GameData bulletSprite, cityBackground2, cityBackground3,
                   cityBackground4,
                   boxSprite, cityBackground6, ladderSprite,
skySprite;
  /**
   * Digit sprites indexed 0 to 9, used only by drawSmallNumber.
   */
  private GameData[] barrelSprites;
  private GameData commaGImage, commaRImage,
                   auraSprite, beamSprite;
  /**
   * Parallel digit sprite sets indexed 0 to 9: bombs for normal numbers and chainSprites when
   * drawNumber is asked to highlight.
   */
  private GameData[] bombs,
 chainSprites ;


  int mode, state, backScreenId;


  private int lastTick, menuMode, menuTimer;
  int selectedIndex;
  private int hitCount, mapBottom, downHeld, bodyWidth,bonusScore, bonusScore2,
          gravity, cellIndex, delay, combo, multiplier,
          bonus, bossTimer, steerDirection, brakeForce, chainTimer,
          jumpTicks, gravityTicks, crashCount, accelFactor,
          checkpoint, fuseTicks, collisionCount, highScore,
          bestTime3, collisionFlag, scoreLimit, finishFlag, itemCount,
          gridSize, gearIndex, curveIndex, balance, inputMode, bestTime,
          bestScore , bestTime2 , bestTimeRecord, aiLevel, alphaLevel, lapFlag, blinkPhase2;

  private Opponent[] opponents;
  /**
   * Loop counter shared by drawNumber and drawSmallNumber, so neither may call the other while it
   * is iterating.
   */
  private int loopIndex;
  private int rowCount;
  private int frameEvents;
  private int clickLock,  animCounter;
  private int actionState, exitPhase, lastKey, fadeLevel;

  /**
   * Indexed by bonusScore / 6000, so it needs an entry for every 6000 units of lap progress up to
   * bodyWidth * 6000.
   */
  private int[] delayTable;
  /**
   * One row per itemCount; columns 0 to 6 are rising speed thresholds that updatePhysics scans to
   * find the gear, and column 6 also sets the base of the top speed bossTimer.
   */
  private int[][] animEvents;
  /**
   * Indexed by gridSize, giving the steering limit that accelFactor ramps toward in steps of one
   * fifth.
   */
  private int[] engineForces;
  /**
   * Price tables read by tryBuy; delayTable2 instead holds the curve constant used by
   * computeSpeedUp and computeSpeedDown.
   */
  private int[] delayTable2, nodeParents, altOffsetTable, gridValues;

  /**** game screen ****/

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
      drawSprite(x + xOffset, y - 1, auraSprite);
    else
      drawSprite(x + xOffset, y - 1, beamSprite);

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
            drawSprite(x + xOffset, y + 8, commaGImage);
           else
            drawSprite(x + xOffset, y + 8, commaRImage);
        }
        skip = 3;
        xOffset = xOffset + 4;
      }
      else
      {
        if (highlight == 0)
          drawSprite(x + xOffset, y, bombs[digit]);
        else
          drawSprite(x + xOffset, y, chainSprites[digit]);
        xOffset = xOffset + 7;
        printed = 1;
        loopIndex /= 10;
        skip--;
      }
    }

    // A value of zero prints nothing in the loop, so one zero sprite is drawn instead.
    if (printed == 0)
      if (highlight == 0)
        drawSprite(x + xOffset, y, bombs[0]);
      else
        drawSprite(x + xOffset, y, chainSprites[0]);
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
      drawSprite(xOffset + 74, y, barrelSprites[digit]);
      xOffset += 7;
      started = 1;
    }

    if (started == 0)
      drawSprite(xOffset + 74, y, barrelSprites[0]);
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
        	 gridSize = selectedIndex;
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
      if (lapFlag == 1 && bestTime3 == 1 && state == 2)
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
          if (absolute(accelFactor) < 300)
          {
            crashCount += 100 * ((delay - 1) / 2 + 1);
            if (crashCount > 100000)
              crashCount = 100000;
            gravityTicks = computeSpeedUp(crashCount);
          }
          else if (absolute(accelFactor) < 350)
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
    // The held direction pushes accelFactor toward ±engineForces[gridSize] in steps of one fifth.
    // A reversal first snaps it to 0, and steerDirection records the side.
    if (downHeld == 1)
    {
      if (accelFactor < engineForces[gridSize])
      {
        if (accelFactor < 0)
          accelFactor = 0;
        steerDirection = 0;
        accelFactor += engineForces[gridSize] / 5;
      }
      else
        accelFactor = engineForces[gridSize];
    }
    else if (mapBottom == 1)
    {
      if (accelFactor > -1 * engineForces[gridSize])
      {
        if (accelFactor > 0)
          accelFactor = 0;
        steerDirection = 1;
        accelFactor -= engineForces[gridSize] / 5;
      }
      else
        accelFactor = -engineForces[gridSize];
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
    int aiX = opponents[j].speedCurve;
    int aiY = opponents[j].topSpeed;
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
        lapFlag = 0;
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
      drawSprite(0, 110, skySprite);
    // The horizontal scroll offset changes only in state 2, in proportion to steering times speed.
    if (state == 2)
      gravity += -1 * (accelFactor * gravityTicks / 20000);
	// The backdrop slides over 500 pixels per 1000 offset units. At offset 0, 4200 % 1000 is 200,
	// so x = 5 * 300 / 10 = 150.
	int j = (5 * (500 - (4200 + gravity) % 1000)) / 10;
    if (cellIndex == 0)
      drawSprite(j, 117, cityBackground2);
    else if (cellIndex == 1)
      drawSprite(j, 117, cityBackground3);
    else if (cellIndex == 2)
      drawSprite(j, 117, cityBackground4);
    else if (cellIndex == 3)
      drawSprite(j, 117, boxSprite);
    else if (cellIndex == 4)
      drawSprite(j, 117, bulletSprite);
    else if (cellIndex == 5)
      drawSprite(j, 117, cityBackground6);
    // Two copies of the ladder sprite use the same offset, 240 apart in phase, so the pattern
    // repeats every 480 units.
    drawSprite(240 - (11760 + gravity) % 480, 137, ladderSprite);
    drawSpriteRight(240 - (12000 + gravity) % 480 + 240, 137, ladderSprite, 1);
  }



}
