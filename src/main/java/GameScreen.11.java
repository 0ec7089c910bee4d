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
import java.util.Random;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {

    private boolean paused2;

	public boolean running;
    public boolean ready;//表明游戏准备完成

    int mode;
    int state;//当前状态
    int backScreenId;
	/** Screen buffer */
	private Image backgroundImage,bgImage2;

	private static int frameCounter2 = 0;
    private int timer ;

    private static int lapCount = 0;
	private static int loopCounter = 0;
	private static int canvasWidth = 0;
	private Random random;
	private long[] timestamps;

	/** Enemy object, platform railings, cars, and so on */
	private GameData carMainSprite;
	/**
	 * Drawn just above the car body only while blinkPhase is 1.
	 */
	private GameData blinkerSprite;
	/**
	 * Five tilt sprites for the player's car, picked in renderPlayerCar by how accelFactor
	 * compares with engineForces[deaths].
	 */
	private GameData[] enemies;
    /**
     * Opponent frames picked by the depth-derived frame_target in sortAndDrawOpponents; indices 0
     * to 23 are read.
     */
    private GameData[] platformSprites;
	private GameData barSprite;
    /**
     * Arrow sprites of the rival marker, indexed 0 to 2 by how far behind the rival is.
     */
    private GameData[] barFillSprites;

    private int jumpAngle;
	/**
	 * Also the number of delayTable entries in a lap, so one lap is bodyWidth * 30 * 200 position
	 * units.
	 */
	private int bodyWidth;//当前赛道的长度
	/**
	 * Used as the player's position along the track: it is compared with opponents[].pos, moved by
	 * collisions and divided by 200 to get the current segment.
	 */
	private int bonusScore;
    private int accelFactor;
	private int bonusScore2;
    private int carMass ;

    /**
     * Curve value per 30-segment block, indexed by (position / 200) / 30; renderTrack and
     * sortAndDrawOpponents sum it into a sideways bend, and updateRace uses its sign to choose a
     * lane and its magnitude to choose a gear.
     */
    private int[] delayTable;

	private int cellIndex;//当前地图片段的种类索引
	int ident;
	/**
	 * RGB rows read as animFrames[i4][0..2], where i4 is a stripe phase of 0 or 1 plus cellIndex *
	 * 2, so two rows are needed per cellIndex.
	 */
	private int[][] animFrames;
	/**
	 * Same layout as animFrames, used for the wide band drawn behind each road row.
	 */
	private int[][] animTimes;

	private int menuMode;
	/**
	 * cellSize and cellCount are overwritten for every opponent in updateRace, so each opponent's
	 * steering reads the cellCount left by the opponent before it; combo drops by one per frontal
	 * hit and never goes below 1.
	 */
	private int cellSize
			,cellCount
			,cooldown//控制赛车前后摇摆动画的幅度
			,combo;

    /**
     * Always seven entries; every loop over it has 7 written in.
     */
    private Opponent[] opponents;
    /**
     * Used as the player's lateral offset; it is compared with opponents[].lateral for contacts,
     * marker side and opponent screen x.
     */
    private int jumpTicks;
    /**
     * Used as the player's speed: it is averaged with an opponent's speed on a side hit and cut to
     * 70% on a frontal hit.
     */
    private int gravityTicks;
    private int crashCount;
    private int inputMode;
    private Font mediumFont;

    /**
     * Shared loop counter for all four methods; each one resets it at the start of its loops.
     */
    private int loopIndex;
    /**
     * renderTrack reads posX, posY and trackYs at index 41, so these arrays need at least 42
     * entries.
     */
    private int[] posX;
    private int[] posY;
    private int[] trackYs;
    private int[] heightTable;
    private int aiSpeed;
	/**
	 * 7 x 2 scratch table for ranking opponents: column 0 is the opponent index and column 1 its
	 * forward distance from the player.
	 */
	private static int[][] errorLog;
    private int bestTime;
    private int fps;
    private int[] engineForces;
    private int gameOver;
    /**
     * While 0, collisions are resolved and the end-of-race countdown runs.
     */
    private int finishFlag;
    public boolean paused;
    private int aiLevel;//决定终点需要多少圈
    /**
     * 1 makes renderTrack recompute posX, heightTable and posY before trackYs; 0 also adds red
     * edge lines on the striped rows.
     */
    private int gridSize;
    /**
     * Divisor of the stripe phase in renderTrack, so it must not be zero.
     */
    private int flashAlpha;
	/**
	 * Divisor of the car shake test in renderPlayerCar, so it must not be zero.
	 */
	private int scoreLimit;
	private static String statusText = "";
    private static String[] labels = null;
    private int collisionFlag;//碰撞标志
    private int alphaLevel;
    private int blinkPhase;
	private static int pageCount = 0;
	private static int offsetX = 0;
    /**
     * Compared with a delayTable block index, (position / 200 + offset) / 30, to raise alphaLevel
     * and to allow pit entry.
     */
    private int lastLap;
	private static int menuLevel2 = 0;
	private int deaths ;
	private static int brakeTime = 0;
	/**
	 * Last value of (bonusScore / 200) / 2; a change in it flips blinkPhase.
	 */
	private int attackPower;
    /**
     * Slope term: each row is shifted by posX * combo2 / 2500 in the 20x horizontal scale.
     */
    private int combo2;
    private static int combo3 = 10;

    private void renderTrack()//绘制赛道
    {
        int height = 0;

        if(gridSize==1)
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
                // x, and the jumpTicks term shifts far rows more than near ones; jumpAngle must
                // not be zero.
                trackYs[loopIndex] = 1760+(jumpAngle*20-posX[loopIndex]-100)*jumpTicks*carMass/jumpAngle/1000;

                trackYs[loopIndex] += ((value_2/10)/200);
                trackYs[loopIndex] += posX[loopIndex]*combo2/50/50;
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
                trackYs[loopIndex] = 1760+(jumpAngle*20-posX[loopIndex]-100)*jumpTicks*carMass/jumpAngle/1000;
                trackYs[loopIndex] += ((value_2/10)/200);
                trackYs[loopIndex] += posX[loopIndex]*combo2/50/50;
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
				// The stripe phase is 0 or 1; for example, flashAlpha = 1, segment 5 and loopIndex
				// 40 give 104 % 24 = 8, 8 % 8 = 0, 0 / 4 = 0, so the colour row is cellIndex * 2.
				i4 = (((bonusScore / 200 + 100 - (41 - loopIndex)) / flashAlpha) % 24) % 8 / 4 + (cellIndex * 2);
				setColorRgb(animTimes[i4][0],
						animTimes[i4][1],
						animTimes[i4][2]);
				// 顶部第N段
				fillRectSize(si1, si3, i3 << 1, absolute(si2 - si3) + 1);
				// The % 4 / 2 phase changes twice as often as the band's % 8 / 4 phase.
				i4 = (((bonusScore / 200 + 100 - (41 - loopIndex)) / flashAlpha) % 24) % 4 / 2 + (cellIndex * 2);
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
				fillRectSize(si, si3, i3, absolute(si2 - si3) + 1);// 绘制描边
			}
			si = innerX;
			si1 = outerX;
			si3 = si2;
		}
        // After the loop si2 equals si3, so this is a 1-pixel strip between row 0's two left
        // edges.
        fillRectSize(si, si3, absolute(si - si1) , absolute(si2 - si3) + 1);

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
                if(gridSize ==0)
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
     * Loop counter used only by the finish banner.
     */
    private int colOffset;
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
            drawSprite(88 + shockRangeX, 209 - cooldown + shockRangeY, enemies[2]);
        else if(accelFactor >= engineForces[deaths] /5)
            drawSprite(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[1]);
        else if(accelFactor <= engineForces[deaths] * -2 / 3)
            drawSprite(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[4]);
        else if(accelFactor <= -engineForces[deaths] /5)
            drawSprite(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[3]);
        else
            drawSprite(88+shockRangeX, 209 - cooldown+shockRangeY, enemies[0]);



		// Draw car
        drawSprite(88 + shockRangeX, 230 - cooldown + shockRangeY, carMainSprite);



        // toggles the blinker every two segments
		if (attackPower != (bonusScore / 200) / 2) {
			if (blinkPhase == 1) {
				blinkPhase = 0;
			} else {
				blinkPhase = 1;
			}

		}
        if (blinkPhase == 1)
            drawSprite(86+shockRangeX, 220 - cooldown+shockRangeY, blinkerSprite);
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
								&& (absolute(dist) < 3000))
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
        int trackLen1 = 10 * absolute(distance) / 3000;
        int trackLen2 = 20 * (3000 - absolute(distance)) / 3000;
        int imgNum = 3 * absolute(distance) / 3000;// 计算尺寸

        // draw bars
        drawSprite(indicatorX, indicatorY, barSprite);

        // Draw arrow
        setClipRegion(indicatorX - 10, indicatorY, indicatorX + 10, indicatorY + 16);// 剪裁框

        if (lateralDiff < 0)// 画箭头的符号
        {
            drawSprite(indicatorX + 10 - trackLen1 - ((trackLen2
                    * absolute(lateralDiff)) / 1000), indicatorY + 10,
                    barFillSprites[imgNum]);
        } else {
            drawSprite(indicatorX - 10 + trackLen1 + ((trackLen2
                    * absolute(lateralDiff)) / 1000), indicatorY + 10,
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
                int target_now_z = 1760+(jumpAngle*20-target_z-100)*jumpTicks*carMass/jumpAngle/1000+value_2/10/200+target_z*combo2/50/50;

                // scale
                int frame_target = (7000 - pos_z) * 23 / carMass / 20;
                // lateral is applied as thousandths of pos_z, so lateral 1000 moves the car left
                // by the whole pos_z.
                int target_pos_x = ((target_now_z + (pos_z * -1 * dif_lateral_abs / 1000)) / 20);
                int target_pos_y = calcScreenX(depth);
                if (frame_target >= 1 && frame_target <= 24) {
                    drawSprite(target_pos_x, target_pos_y, platformSprites[frame_target - 1]);
                }
                else if(frame_target < 1)
                {
                    drawSprite(target_pos_x, target_pos_y, platformSprites[0]);
                }
                else
                {
                    drawSprite(target_pos_x, target_pos_y, platformSprites[20]);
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
                distanceTemp = 200 - absolute(jumpTicks - opponents[i].lateral);
                i6 = 100 - absolute(bonusScore - opponents[i].pos);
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
                cellCount = absolute(delayTable[segment]);
                // Looks 2000 units ahead, wrapped: with a lap of 60000, a car at 59000 gives -1000
                // + 2000 = 1000, block 0.
                if (((tmp5) + 2000) > bodyWidth * 200 * 30)// 采样，查看是否超界
                {
                    tmp5 -= bodyWidth * 200 * 30;
                }
                cellSize = absolute(delayTable[(((tmp5) + 2000) / 30) / 200]);
                // Sharper curves give lower gears, from 6 on straights down to 2, and the target
                // speed is engine * gear / 6.
                if (absolute(cellSize) == 0)
                {
                    opponents[self].gear = 6;
                }
                else if (absolute(cellSize) == 1)
                {
                    opponents[self].gear = 5;
                }
                else if (absolute(cellSize) == 2)
                {
                    opponents[self].gear = 4;
                }
                else if (absolute(cellSize) == 3)
                {
                    opponents[self].gear = 4;
                }
                else if (absolute(cellSize) == 4)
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
}
