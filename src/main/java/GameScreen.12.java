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
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
    private Image bgImage2;
    private Image backgroundImage;
    /**
     * Scratch shifts, worked out just before a draw call and added to its coordinates. They are
     * static and reused, so each step sets them again before use.
     */
    private static int offsetX = 0;
    private static int offsetY = 0;
    private static String[] labels = 
    	null;
    private static int pageCount = 0;
    private static int cameraOffset = 0;
    private static int fps = 10;
    private int baseY = 170;
    private Font smallFont;
    private Font mediumFont;
    private Font largeFont;
    private int barHeight;
    /**
     * Chooses the layout of the finish screen in drawState. The values 5, 6 and 8 have their own
     * arrangements, and -1 and every other value take the default.
     */
    private static int langIndex = -1;
	private Graphics g;
    private int[] xPositions;
    private int[] yPositions;
    private int[] slotRepeat;
    private boolean paused2;
    private int gameOver;
    private int elapsedTime;
    private Image digitImage;
    private Image imgFrameB;
    public boolean paused;
    public boolean running;
    private Player music;
    public boolean ready;
    private GameData barFull;
    private GameData barEmpty;
    private GameData[] gaugeCellImages;
    private GameData gaugePanelImage;
    private GameData arrowSprite;
    private GameData[] digitSprites;
    private GameData bossSprite;
    private GameData cloudSprite;
    private GameData iconA;
    private GameData heartSprite;
    private GameData bombSprite;
    private GameData bubble;
    private GameData signSprite;
    private GameData chestSprite;
    private GameData damageText;
    private GameData fuelText;
    private GameData kmText;
    private GameData hintImage;
    private GameData fireSprite;
    private GameData directionArrow1;
    private GameData directionArrow2;
    private GameData finalLapInfo;
    private GameData finishInfo;
    private GameData blankSprite;
    private GameData fenceSprite;
    private GameData[] crateSprites;
    private GameData[] barrelSprites;
    private GameData cursor;
    private GameData hatSprite;
    private GameData rowImage;
    private GameData capeSprite;
    private GameData iconSprite2;
    private GameData iconSprite3;
    private GameData iconSprite1;
    private GameData amuletSprite;
    private GameData blinkText;
    private GameData[] blinkIcons;
    /**
     * drawState branches on the values 0 to 6 and 8 of `state`.
     */
    int mode;
    int state;
    
    int backScreenId;
    
    private int menuMode; 
    private int menuTimer;
    private int bodyWidth;
    private int bonusScore;
    private int carMass;
    private int difficulty;
    private int cooldown;
    private int delay;
    private int combo;
    
    private int healthBarWidth;
    private int chainTimer;
    private int jumpTicks;
    private int gravityTicks;
    private int accelFactor;
    private int checkpoint;
    private int fuseTicks;
    private int blinkTicks;
    private int collisionCount;
    
    private int highScore;
    private int bestTime3;
    private int climbCounter;
    private int finishFlag;
    private int gearIndex;
    private int cheatCounter;
    private int bgmOn;
    private int choiceB;
    private int inputMode;
   
    private int bestTime;
    private int bestTime2;
    private int bestTimeRecord;
    private int aiLevel;
    private int aiSpeed;
    private int choiceMode;
    private int menuIndex;
    private int eventDelay1;
    private int eventDelay2;
    
    /**
     * In the shown code these three are 0/1 flags, not coordinates. setPendingEvent and
     * updateTimers use cameraX and cameraY to ask for a music restart, and cameraZoom mutes the
     * menu-select cue in playCue.
     */
    private int cameraX ;
    private int cameraY ;
    private int cameraZoom;
    private int blendMode;
    
    private int alphaLevel;
    private int blinkPhase2;
    
    /**
     * countRank and applyDamage walk indexes 0 to 6, so this array needs at least seven entries.
     */
    private Opponent[] opponents;
    
    
    private int emitCount;
    private int emitTimer;
    private int loopIndex;
    private int rowCount;
    private int colCount;
    private int cursorY;
    private int actionState;
    
    /**
     * delayTable is read modulo bodyWidth and gearTable by gearIndex. nodeDistances and
     * edgeWeights are read only through the clamped accessors, so they need at least eight entries
     * each.
     */
    private int[] delayTable;
    private int[] gearTable;
    private int[] nodeDistances;
    private int[] edgeWeights;
    private boolean musicPlaying;
	
    
	/**
	 * 绘制 user 界面的HUD
	 */
    private void drawHud()
    {
        setColorRgb(255, 255, 255);
        drawSprite(19, 1, fireSprite);
        // 绘制当前排名（menuMode == 0）
        if (menuMode == 0) {
            // After the finish, in choiceMode 0, the fixed place blinkTicks + 1 replaces the live
            // rank. In other choice modes no rank digit is drawn.
            if (finishFlag == 1) {
                if (choiceMode == 0) {
                    drawSprite(1, 1, digitSprites[blinkTicks + 1]);
                }
            } else {
                drawSprite(1, 1, digitSprites[countRank()]);
            }
            // Modes 1 and 2 always show place 1.
            drawSprite(27, 1, barrelSprites[8]);
        } else if (menuMode == 1 || menuMode == 2) {
            drawSprite(1, 1, digitSprites[1]);
            drawSprite(27, 1, barrelSprites[1]);
        }
        drawSprite(1, 15, rowImage);
        drawTime(1, 23, bestTime);
        offsetX = 0;
        drawSprite(0, 31, hatSprite);
        // Moves the lap digits right by however much hatSprite is wider than 21 pixels. A 29-pixel
        // hat gives +8.
        offsetX = hatSprite.sprite.getWidth() - 21;
        // 圈数
        int dispLap = (finishFlag == 1 && choiceMode == 0) ? aiLevel : (inputMode + 1);
        // The two-digit layout depends on inputMode + 1, not dispLap. Tens go at 25, ones at 33,
        // the fireSprite separator at 41, and then the total.
        if(inputMode + 1 > 9){
        	drawSprite(25 + offsetX, 31, barrelSprites[dispLap / 10]);
	        drawSprite(33 + offsetX, 31, barrelSprites[dispLap % 10]);
	        drawSprite(41 + offsetX, 31, fireSprite);
	        if(aiLevel > 9){
	        	drawSprite(49 + offsetX, 31, barrelSprites[aiLevel / 10]);
		        drawSprite(57 + offsetX, 31, barrelSprites[aiLevel % 10]);
	        }else{
	        	drawSprite(41 + offsetX, 31, barrelSprites[aiLevel]);
	        }
        }else{
	        // Single-digit lap: digit at 25, separator at 33, total from 41. For lap 3 of 12, that
	        // is digit 3 at 25, then 1 at 41 and 2 at 49.
	        drawSprite(25 + offsetX, 31, barrelSprites[dispLap]);
	        drawSprite(33 + offsetX, 31, fireSprite);
	        if(aiLevel > 9){
	        	drawSprite(41 + offsetX, 31, barrelSprites[aiLevel / 10]);
		        drawSprite(49 + offsetX, 31, barrelSprites[aiLevel % 10]);
	        }else{
	        	drawSprite(41 + offsetX, 31, barrelSprites[aiLevel]);
	        }
        }
        
        drawSprite(112, 1, bombSprite);
        loopIndex = 0;
        // One icon per collision, 4 pixels apart from x = 128. Indexes 0 to 5 use iconA, 6 and 7
        // use heartSprite, and higher counts draw nothing more.
        while(loopIndex < collisionCount)
        {
            if (loopIndex == 7) {
                drawSprite(72 + (loopIndex << 2) + 56, 2, heartSprite);
            } else if (loopIndex == 6) {
                drawSprite(72 + (loopIndex << 2) + 56, 2, heartSprite);
            } else if (loopIndex < 6) {
                drawSprite(72 + (loopIndex << 2) + 56, 2, iconA);
            }
            loopIndex++;
        }
        // `delay` indexes digitSprites directly, so it must stay within that array.
        drawSprite(157, 1, digitSprites[delay]);
        drawSprite(140, 8, kmText);
        // 速度绘制
        drawSprite(119, 8, barrelSprites[(gravityTicks << 2) / 10 / 100]);
        drawSprite(125, 8, barrelSprites[((gravityTicks << 2) / 10 / 10) % 10]);
        drawSprite(131, 8, barrelSprites[((gravityTicks << 2) / 10) % 10]);
        // 两个仪表的绘制
        if (menuMode == 0) {
            loadSpriteImage(damageText);
            // Right-aligns the label in a 27-pixel field by moving it left by its own width.
            offsetX = 27 - damageText.sprite.getWidth();
            drawSprite(174 + offsetX, 32, damageText);
            drawSprite(166, 23, gaugePanelImage);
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
                    drawSprite(166, 23, gaugeCellImages[5 - rowCount]);
                    rowCount++;
                }
            } else if ((bestTime % 2) == 0) {
                rowCount = 0;
                while (rowCount < damageCells) {
                    drawSprite(166, 23, gaugeCellImages[5 - rowCount]);
                    rowCount++;
                }
            }
            offsetX = 0;
            loadSpriteImage(fuelText);
            offsetX = (fuelText.sprite.getWidth() - 17);
            drawSprite(174 - offsetX, 58, fuelText);
            drawSprite(166, 49, gaugePanelImage);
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
                    drawSprite(166, 49, gaugeCellImages[rowCount]);
                    rowCount++;
                }
            } else if (((bestTime % 2) == 0) && (fuseTicks > 0)) {
                rowCount = 0;
                while (rowCount <= fuelLevel) {
                    drawSprite(166, 49, gaugeCellImages[rowCount]);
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
        	drawSprite(88, 103, blankSprite);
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
            // Countdown: a pair of bubbles is added once menuTimer passes 3, 6 and 9. State 2
            // begins after 12 frames.
            drawSprite(105, 90, signSprite);
            if (menuTimer > 3) {
                drawSprite(67, 94, bubble);
                drawSprite(67, 108, bubble);
            }
            if (menuTimer > 6) {
                drawSprite(82, 94, bubble);
                drawSprite(82, 108, bubble);
            }
            if (menuTimer > 9) {
                drawSprite(97, 94, bubble);
                drawSprite(97, 108, bubble);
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
                loadSpriteImage(finalLapInfo);
                g.drawImage(finalLapInfo.sprite, 88, 122 - finalLapInfo.state, 17);
            }
            // Shows for 20 frames after each reset of blendMode. Leaving state 3 clears it, so the
            // sprite appears again there. The offset centres it in a 73-pixel field.
            if (blendMode < 20) {
                loadSpriteImage(fenceSprite);
                offsetX = (73 - fenceSprite.sprite.getWidth()) / 2;
                drawSprite(88 + offsetX, 100, fenceSprite);
                blendMode++;
            }
            // 两行时间的绘制
            if ((bestTime < 30) && (inputMode != 0)) {
                loadSpriteImage(cursor);
                loadSpriteImage(capeSprite);
                int maxWidth = (capeSprite.sprite.getWidth() > cursor.sprite.getWidth()) ? capeSprite.sprite.getWidth() : cursor.sprite.getWidth();
                int left = (176 - maxWidth) / 2;
                g.drawImage(cursor.sprite, left, 74 - cursor.state, 20);
                drawTime(left, 82, bestTime2);
                g.drawImage(capeSprite.sprite, left, 90 - capeSprite.state, 20);
                drawTime(left, 98, bestTimeRecord);
            }
            // 300 hides this digit. Otherwise aiSpeed / 30 picks it, so 90 shows 3.
            if (aiSpeed != 300) {
                drawSprite(85, 70, digitSprites[aiSpeed / 30]);
            }
            if ((alphaLevel == 1) && (blinkPhase2 == 0)) {
                // The hint toggles every 5 bestTime ticks. It is right-aligned to 85 and
                // bottom-aligned to 12 relative to (101, 199).
                if (((bestTime / 5) % 2) == 0) {
                    loadSpriteImage(hintImage);
                    offsetX = 85 - hintImage.sprite.getWidth();
                    offsetY = 12 - hintImage.sprite.getHeight();
                    drawSprite(101 + offsetX, 199 + offsetY, hintImage);
                }
                drawSprite(156, 198, blinkIcons[bestTime % 2]);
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
                    drawSpriteLayer(88, 80, directionArrow2, 1);
                } else {
                    drawSpriteLayer(88, 80, directionArrow1, 1);
                }
            } else if (direction > 0) {
                if ((menuTimer / 2) < 2) {
                    menuTimer++;
                }
                if (direction == 4) {
                    drawSpriteLayer(88, 80, directionArrow2, 0);
                } else {
                    drawSpriteLayer(88, 80, directionArrow1, 0);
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
                    drawSprite(88, 60 + ((5 - startTimer) * 10), bossSprite);
                } else {
                    drawSprite(88, 60, bossSprite);
                    drawSprite(88, 60, cloudSprite);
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
                loadSpriteImage(hintImage);
                g.drawImage(hintImage.sprite, 88, 4 - hintImage.state, 17);
                drawSprite(88, 60, cloudSprite);
                setColorRgb(255, 204, 0);
                // The sparkle is placed again every third climb step, or when colCount is 0,
                // around (88, 110).
                if (((climbCounter % 3) == 0) || (colCount == 0)) {
                    colCount = 88 + ((randomInt(0, 40))- 20);
                    cursorY = 110 + ((randomInt(0, 100) - 50));
                }
                loadSpriteImage(damageText);
                offsetX = 27 - damageText.sprite.getWidth();
                drawSprite(58 + offsetX, 70, damageText);
                drawLine(58, 78, 33, 78);
                drawLine(colCount, cursorY, 33, 78);
                drawSprite(colCount, cursorY, chestSprite);
                // 绘制血条
                loopIndex = 0;
                while (loopIndex < 10) {
                    drawSprite(60 + (loopIndex * 3), 71, barEmpty);
                    loopIndex++;
                }
                loopIndex = 0;
                // Lit cells = 10 * (checkpoint * g / 10 + climb) / (100 * g / 10). With checkpoint
                // 60 and g 15, that is 900 / 150 = 6 at the start and 10 at climb 60. The
                // gearTable entry must be at least 1, or the divisor is zero.
                while (loopIndex < ((10 * ((checkpoint * gearTable[gearIndex]) / 10 + climbCounter)) / ((100 * gearTable[gearIndex]) / 10))) {
                    drawSprite(60 + (loopIndex * 3), 71, barFull);
                    loopIndex++;
                }
                // 闪烁
                if (((((menuTimer / 2 % 2) == 0)) || (menuTimer == (duration + 20))) && (menuTimer != 0)) {
                    drawSprite(88, 158, blinkText);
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
                    drawSprite(88, 60, bossSprite);
                    drawSprite(88, 60, cloudSprite);
                } else {
                    drawSprite(88, 60 - ((elapsed - 15) * 10), bossSprite);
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
                loadSpriteImage(finishInfo);
                g.drawImage(finishInfo.sprite, 88, 98 - finishInfo.state, 17);
                
            } else {
                // Places 1 to 3 use iconSprite1 to iconSprite3 and 4 or more use amuletSprite.
                // Languages 5 and 6 put the icon left of the place sprite, 8 shows only the place
                // sprite moved right by its own width, and the rest put the icon after it.
                if ((langIndex == 6) || (langIndex == 5))
                {
                    drawSprite(90, 92, crateSprites[blinkTicks + 1]);
                    if ((blinkTicks + 1) == 1) {
                        drawSprite(57, 100, iconSprite1);
                    } else if ((blinkTicks + 1) == 2) {
                        drawSprite(57, 100, iconSprite2);
                    } else if ((blinkTicks + 1) == 3) {
                        drawSprite(57, 100, iconSprite3);
                    } else if ((blinkTicks + 1) >= 4) 
                    {
                        drawSprite(57, 100, amuletSprite);
                    }
                } else {
                    if (langIndex == 8) {
                        loadSpriteImage(crateSprites[blinkTicks + 1]);
                        drawSprite(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 92, crateSprites[blinkTicks + 1]);
                        
                    } else {
                        drawSprite(57, 92, crateSprites[blinkTicks + 1]);
                        if ((blinkTicks + 1) == 1) {
                            drawSprite(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, iconSprite1);
                        } else if ((blinkTicks + 1) == 2) {
                            drawSprite(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, iconSprite2);
                        } else if ((blinkTicks + 1) == 3) {
                            drawSprite(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, iconSprite3);
                        } else if ((blinkTicks + 1) >= 4) {
                            drawSprite(57 + crateSprites[blinkTicks + 1].sprite.getWidth(), 100, amuletSprite);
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
    	drawSprite(x + 48, y, barrelSprites[(t * 100 / 12) % 10]);
        drawSprite(x + 40, y, barrelSprites[(t * 10 / 12) % 10]);
        drawSprite(x + 28, y, barrelSprites[(t / 12) % 10]);
        drawSprite(x + 20, y, barrelSprites[(t / 120) % 6]);
        drawSprite(x + 8, y, barrelSprites[(t / 720) % 10]);
        drawSprite(x, y, barrelSprites[(t / 7200) % 10]);
        drawSprite(x + 17, y, arrowSprite);
        drawSprite(x + 17, y + 3, arrowSprite);
        drawSprite(x + 37, y + 4, arrowSprite);
        // At 72000 ticks (100 minutes) or more, an extra leading digit goes at x - 8.
        if (t / 72000 > 0) {
            drawSprite(x - 8, y, barrelSprites[(t / 72000) % 10]);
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
            if ((opponents[loopIndex].level > inputMode) || ((opponents[loopIndex].level == inputMode) && (opponents[loopIndex].score > bonusScore))) {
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
            		// The unbraced if guards only playSound. Re-arming the delay and clearing
            		// cameraX happen even when the music is already STARTED, musicPlaying is
            		// false, or state is 4 or more.
            		if(music.getState() != Player.STARTED && musicPlaying && state < 4) 
            			playSound("sndBgm");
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
            	playSound("sndTitle");
            	cameraZoom = 1;
            }
            if ((cameraZoom == 0) && cueId == 11) {
            	playSound("sndMenuSelect");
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
