/*
 * Draws the game's screens on a 176×220 canvas: modal dialogs, result and menu popups, the title
 * and splash screens, and three paged carousels (map cells, best times, selection). The popups
 * also commit results when they close: drawPopup updates the per-cell results, totals and best
 * times, calls saveRecords and then chooses the next screen. Control between the popups and the
 * rest of the screen runs through shared fields. popupId picks what is shown, popupPhase says
 * whether it is opening or closing, and targetScreen says where to go after it closes. Stage,
 * cursor, clearedCells, cellResults and bestTimes carry progress between the popups and the
 * carousel pages, which read them back.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.GameCanvas;

public final class GameScreen extends GameCanvas implements Runnable {
    /**
     * Static, so these counters and the posX/posY scratch values are shared by every instance;
     * each draw method overwrites posX/posY before it reads them.
     */
    private static int animCounter = 0;
    /**
     * Scratch x offset that each draw step sets just before it centres a sprite; it holds no value
     * from one step to the next.
     */
    private static int posX = 0;
    private static int posY = 0;
    private static int offsetX = 0;
    private static int cameraOffset = 0;
    private static int fps = 10;
    private int fallTimer = 170;
    private Font smallFont;
    private Font mediumFont;
    private Font largeFont;
    private int lineHeight;
    private static String[] menuMessagesOriginal = new String[6];
    /**
     * Starts at -1; the draw code lays out some elements differently when this is 2, 5, 6 or 8,
     * and uses a default layout for any other value.
     */
    private static int opt_uiLayout = -1;
    /**
     * When true, the menu popup and the selection page draw some sprites with a top-right anchor
     * and mirror their positions.
     */
    private boolean IS_RIGHT_LEFT;
    private Graphics graphics;
    private int alignment;
    public boolean isRunning;
    public boolean hasSurface;
    public boolean requestExit;
    private GameData[] targetSprite;
    private GameData blankSprite;
    private GameData[] crateSprites;
    private GameData[] orbSprite;
    private GameData clock_ima;
    private GameData warningImage;
    private GameData[] missileSprite;
    private int[] missileSize;
    private GameData specialIcon2;
    private GameData hookImage;
    private GameData flagLower;
    private GameData hintFrame;
    private GameData prefixSprite;
    private GameData circuitShop;
    private GameData specialIcon1;
    private GameData trophy;
    private GameData flightControlH;
    private GameData[] circuitTImages;
    private GameData avatarSmall;
    private GameData[] arrowLeft;
    private GameData[] arrowRight;
    private GameData backSprite;
    private GameData bgSelectedImage;
    private GameData[] cardSprites;
    private GameData cloudImage;
    private GameData[] bombs;
    private GameData dialogText9;
    private GameData bannerImage;
    private GameData dialogText1;
    private GameData dialogText5;
    private GameData dialogText2;
    private GameData dialogText6;
    private GameData dialogText7;
    private GameData dialogText3;
    private GameData menuOptionBottom;
    private GameData menuOptionMiddle;
    private GameData menuOptionTop;
    private GameData dialogText11;
    private GameData rightIcon;
    private GameData dialogText4;
    private GameData popupText103;
    private GameData popupText102;
    private GameData dialogText0;
    private GameData dialogText8;
    private GameData infoIcon;
    private GameData imgStamp;
    private GameData imgBg;
    private GameData splashFooter;
    int state;
    int current;
    int world;
    private int targetScreen;
    int cursor;
    private int cellColumn;
    private int cellRow;
    private int selectedItem;
    private int stage;
    private int totalB;
    private int totalA;
    private int accumulatedTime;
    private int skippedCount;
    private int[] clearedCells;
    private int[] bestTimes;
    private int[] cellResults;
    private int elapsedTime;
    private int recordTime;
    private int missFlag;
    private int loopIndex;
    private byte[] formatBuffer;
    private int menuScroll;
    private int slideOffset;
    private int transitionStep;
    /**
     * -1 means no dialog or popup; drawDialog and drawPopup draw nothing while it is -1, and a
     * closing popup sets it back to -1.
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
    private int stageFinished;
    /**
     * Indexed [stage][cursor]; drawMapPage adds stage*4 to this value to get the orb count.
     */
    private int[][] cellDifficulty;
    /**
     * Width used when centring a missile sprite; half of it is taken off the 88 centre line.
     */
    private int[] missileRot;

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
                loadSpriteImage(dialogText1);
                // Centres the text in a fixed-width column that starts at x 88; e.g. an image 60
                // wide gives posX (100-60)/2 = 20, so it is drawn at x 108. The image is read only
                // after loadSpriteImage has been called on it.
                posX = (100 - dialogText1.image.getWidth()) / 2;
                drawSprite(88 + posX, 90, dialogText1);
                drawSprite(58, 120, infoIcon);
                drawSprite(118, 120, rightIcon);
            } else if (popupId == 5) {
                loadSpriteImage(dialogText5);
                posX = (65 - dialogText5.image.getWidth()) / 2;
                drawSprite(88 + posX, 102, dialogText5);
            } else if (popupId == 2) {
                loadSpriteImage(dialogText2);
                posX = (94 - dialogText2.image.getWidth()) / 2;
                drawSprite(88 + posX, 90, dialogText2);
                drawSprite(58, 120, infoIcon);
                drawSprite(118, 120, rightIcon);
            } else if (popupId == 6) {
                loadSpriteImage(dialogText6);
                posX = (71 - dialogText6.image.getWidth()) / 2;
                drawSprite(88 + posX, 96, dialogText6);
            } else if (popupId == 3) {
                loadSpriteImage(dialogText3);
                posX = (94 - dialogText3.image.getWidth()) / 2;
                drawSprite(88 + posX, 90, dialogText3);
                drawSprite(58, 120, infoIcon);
                drawSprite(118, 120, rightIcon);
            } else if (popupId == 7) {
                loadSpriteImage(dialogText7);
                posX = (72 - dialogText7.image.getWidth()) / 2;
                drawSprite(88 + posX, 96, dialogText7);
            } else if (popupId == 4) {
                loadSpriteImage(dialogText4);
                posX = (95 - dialogText4.image.getWidth()) / 2;
                drawSprite(88 + posX, 105, dialogText4);
            } else if (popupId == 8) {
                loadSpriteImage(dialogText8);
                posX = (94 - dialogText8.image.getWidth()) / 2;
                drawSprite(88 + posX, 80, dialogText8);
                drawSprite(58, 132, infoIcon);
                drawSprite(118, 132, rightIcon);
            } else if (popupId == 9) {
                loadSpriteImage(dialogText9);
                posX = (88 - dialogText9.image.getWidth()) / 2;
                drawSprite(88 + posX, 105, dialogText9);
            } else if (popupId == 0) {
                loadSpriteImage(dialogText0);
                posX = (73 - dialogText0.image.getWidth()) / 2;
                // Text taller than 15 pixels is drawn at y 88; shorter text is pushed down by its
                // own height plus 3, e.g. 12 high gives y 80+15 = 95.
                if (dialogText0.image.getHeight() > 15) {
                    drawSprite(88 + posX, 88, dialogText0);
                } else {
                    drawSprite(88 + posX, 80 + (dialogText0.image.getHeight() + 3), dialogText0);
                }
                drawSprite(58, 132, infoIcon);
                drawSprite(118, 132, rightIcon);
            } else if (popupId == 11) {
                loadSpriteImage(dialogText11);
                posX = (87 - dialogText11.image.getWidth()) / 2;
                drawSprite(88 + posX, 100, dialogText11);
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
        // Counted at the end of the 502 branch, after any stage rollover has reset clearedCells.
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
            setLockRect(88 - (width / 2), 110 - (height / 2), 88 + (width / 2), 110 + (height / 2));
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
                // Without a miss, the popup shows the earned rank sprite (selectedItem + 1) and an
                // icon by rank: 1 specialIcon1, 2 specialIcon2, 3 circuitShop, 4 or more trophy.
                if (missFlag == 0) {
                    // Layouts 5 and 6 put the icon left of the rank sprite; layout 8 draws only
                    // the rank sprite; the others put the icon to its right, moved 12 further for
                    // layout 2.
                    if (opt_uiLayout == 6 || opt_uiLayout == 5) {
                        drawSprite(98, 53, targetSprite[selectedItem + 1]);

                        if (selectedItem + 1 == 1) {
                            drawSprite(64, 56, specialIcon1);
                        } else if (selectedItem + 1 == 2) {
                            drawSprite(64, 56, specialIcon2);
                        } else if (selectedItem + 1 == 3) {
                            drawSprite(64, 56, circuitShop);
                        } else if (selectedItem + 1 >= 4) {
                            drawSprite(64, 56, trophy);
                        }
                    } else if (opt_uiLayout == 8) {
                        loadSpriteImage(targetSprite[selectedItem + 1]);
                        drawSprite(78, 53, targetSprite[selectedItem + 1]);
                    } else {
                        posX = 0;

                        if (opt_uiLayout == 2) {
                            posX = 12;
                        }

                        drawSprite(64 + posX, 53, targetSprite[selectedItem + 1]);

                        if (selectedItem + 1 == 1) {
                            drawSprite(78 + posX, 56, specialIcon1);
                        } else if (selectedItem + 1 == 2) {
                            drawSprite(78 + posX, 56, specialIcon2);
                        } else if (selectedItem + 1 == 3) {
                            drawSprite(78 + posX, 56, circuitShop);
                        } else if (selectedItem + 1 >= 4) {
                            drawSprite(78 + posX, 56, trophy);
                        }
                    }
                }

                // After a miss, the same four rows are drawn with zero times and zero counts in
                // place of the real values.
                if (missFlag == 0) {
                    drawSprite(44, 70, flightControlH);
                    drawTime(49, 86, elapsedTime);
                    drawSprite(44, 96, clock_ima);
                    drawTime(49, 112, recordTime);
                    drawSprite(44, 123, hintFrame);
                    drawSmallNumber(74, 133, tableAAt(selectedItem), 0);
                    drawSprite(44, 143, flagLower);
                    drawSmallNumber(74, 153, tableBAt(selectedItem), 0);
                } else {
                    drawSprite(44, 70, flightControlH);
                    drawTime(49, 86, 0);
                    drawSprite(44, 96, clock_ima);
                    drawTime(49, 112, 0);
                    drawSprite(44, 123, hintFrame);
                    drawSmallNumber(74, 133, 0, 0);
                    drawSprite(44, 143, flagLower);
                    drawSmallNumber(74, 153, 0, 0);
                }
            } else if (popupId == 105) {
                // A best time of 0 means none is recorded. If a best time exists and is no worse
                // than this run, both times are shown; otherwise the alternate images are shown
                // with the run time alone.
                if (bestTimes[cellColumn] != 0 && bestTimes[cellColumn] <= elapsedTime) {
                    drawSprite(44, 80, flightControlH);
                    drawTime(49, 96, elapsedTime);
                    drawSprite(44, 106, clock_ima);
                    drawTime(49, 122, recordTime);
                } else {
                    loadSpriteImage(hookImage);
                    posX = (103 - hookImage.image.getWidth()) / 2;
                    drawSprite(88 + posX, 76, hookImage);

                    loadSpriteImage(warningImage);
                    posX = (90 - warningImage.image.getWidth()) / 2;
                    drawSprite(88 + posX, 126, warningImage);
                    drawTime(59, 141, elapsedTime);
                }
            } else if (popupId == 106) {
                drawSprite(44, 80, flightControlH);
                drawTime(49, 96, elapsedTime);
                drawSprite(44, 106, clock_ima);
                drawTime(49, 122, recordTime);
            } else if (popupId == 101) {
                // Narrows the lock by 2 pixels on each side so the highlight bar stays inside the
                // border.
                setLockRect((88 - (width / 2) + 2), 110 - (height / 2), (88 + (width / 2) - 2), 110 + (height / 2));
                // Highlight row steps 15 pixels per cursor value, matching the option rows at y
                // 90, 105 and 120.
                drawSprite(5, 88 + (15 * cursor), bgSelectedImage);
                loadSpriteImage(menuOptionTop);
                loadSpriteImage(menuOptionMiddle);
                loadSpriteImage(menuOptionBottom);
                // Takes the widest of the three option images so they share one left edge; e.g. a
                // widest image of 90 gives x = 88 - 20 = 68.
                int maxWidth = 0;
                if (menuOptionTop.image.getWidth() > 0) {
                    maxWidth = menuOptionTop.image.getWidth();
                }
                if (menuOptionMiddle.image.getWidth() > maxWidth) {
                    maxWidth = menuOptionMiddle.image.getWidth();
                }
                if (menuOptionBottom.image.getWidth() > maxWidth) {
                    maxWidth = menuOptionBottom.image.getWidth();
                }
                if (IS_RIGHT_LEFT) {
                    // Anchor 24 is Graphics.TOP | RIGHT, so in right-to-left mode each option is
                    // right-aligned at x+80.
                    drawSpriteAnchored(88 - (maxWidth - 50) / 2 + 80, 90, menuOptionTop, 24);
                    drawSpriteAnchored(88 - (maxWidth - 50) / 2 + 80, 105, menuOptionMiddle, 24);
                    drawSpriteAnchored(88 - (maxWidth - 50) / 2 + 80, 120, menuOptionBottom, 24);
                } else {
                    drawSprite(88 - (maxWidth - 50) / 2, 90, menuOptionTop);
                    drawSprite(88 - (maxWidth - 50) / 2, 105, menuOptionMiddle);
                    drawSprite(88 - (maxWidth - 50) / 2, 120, menuOptionBottom);
                }
                // Reset each time the menu popup is drawn.
                menuScroll = 0;
            } else if (popupId == 102) {
                loadSpriteImage(popupText102);
                posX = (94 - popupText102.image.getWidth()) / 2;

                if (popupText102.image.getHeight() > 15) {
                    drawSprite(88 + posX, 90, popupText102);
                } else {
                    // Short text (15 pixels or less) is lowered by half its height, e.g. 10 high
                    // gives y 95.
                    drawSprite(88 + posX, 90 + (popupText102.image.getHeight() / 2), popupText102);
                }

                drawSprite(58, 120, infoIcon);
                drawSprite(118, 120, rightIcon);
            } else if (popupId == 103) {
                loadSpriteImage(popupText103);
                posX = (94 - popupText103.image.getWidth()) / 2;
                popupText103.image.getHeight();
                drawSprite(88 + posX, 90, popupText103);
                drawSprite(58, 120, infoIcon);
                drawSprite(118, 120, rightIcon);
            }

            if (popupPhase == 0) {
                popupPhase = 2;
            } else if (popupPhase == 1) {
                popupId = -1;
                popupPhase = 2;
                if (targetScreen != 501 && targetScreen != 104 && targetScreen != 502 && targetScreen != 504 && targetScreen != 503) {
                    setScreen(targetScreen);
                } else {
                    transitionStep = 0;
                    if (targetScreen == 502) {
                        int clearedInStage = 0;
                        // Result slot index is column + row*6 + stage*12, e.g. column 2, row 1,
                        // stage 2 gives 32. A cleared cell stores rank selectedItem + 1 and adds
                        // to the totals; a miss stores -1 and counts a skip. Either way the cell
                        // is marked done.
                        if (missFlag == 0) {
                            totalB += tableBAt(selectedItem);
                            totalA += tableAAt(selectedItem);
                            accumulatedTime += elapsedTime;
                            cellResults[cellColumn + (cellRow * 6) + (stage * 12)] = selectedItem + 1;
                            clearedCells[cellColumn + (cellRow * 6)] = 1;
                        } else {
                            skippedCount++;
                            cellResults[cellColumn + (cellRow * 6) + (stage * 12)] = -1;
                            clearedCells[cellColumn + (cellRow * 6)] = 1;
                        }

                        cellColumn += cellRow * 6;
                        // Counts how many of the twelve cells in the current stage are done,
                        // including the one just marked.
                        for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                            if (clearedCells[loopIndex] == 1) {
                                clearedInStage++;
                            }
                        }

                        // all twelve cells done: move on to the next stage
                        if (clearedInStage == 12 && stage != 2) {
                            for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                clearedCells[loopIndex] = 0;
                            }
                            stage++;
                        }
                        // Records are saved after the stage rollover, so a finished stage is
                        // stored with its cleared flags already reset.
                        saveRecords(1, 1);

                        // Recounts after the rollover: 0 means a stage was just completed (go to
                        // 105 and mark it finished); 12 means the last stage is complete (go to
                        // 302).
                        for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                            if (clearedCells[loopIndex] == 1) {
                                clearedCount++;
                            }
                        }

                        if (clearedCount == 0) {
                            targetScreen = 105;
                            stageFinished = 1;
                        } else if (clearedCount == 12) {
                            targetScreen = 302;
                        }
                    } else if (targetScreen == 503) {
                        // Keeps the lower time, with 0 meaning no record: e.g. best 0 and run 35
                        // stores 35; best 40 and run 35 stores 35; best 30 and run 35 leaves 30.
                        if (bestTimes[cellColumn] == 0 || bestTimes[cellColumn] > elapsedTime) {
                            bestTimes[cellColumn] = elapsedTime;
                        }
                        saveRecords(1, 0);
                    } else if (targetScreen == 504 || targetScreen == 104) {
                        int clearedInStage = 0;
                        // Stage 100 is a separate mode that uses only clearedCells[0..2], one per
                        // entry on the selection page; once all three are done, the flags reset,
                        // stage goes back to 0 and the set counts as finished.
                        if (stage == 100) {
                            clearedCells[cellColumn] = 1;
                            for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                if (clearedCells[loopIndex] == 1) {
                                    clearedInStage++;
                                }
                            }

                            if (clearedInStage == 3) {
                                for (loopIndex = 0; loopIndex < 12; loopIndex++) {
                                    clearedCells[loopIndex] = 0;
                                }
                                stage = 0;
                                stageFinished = 1;
                            }
                            saveRecords(0, 0);
                        }

                        // A finished stage or set always goes to screen 104, whatever target was
                        // set before.
                        if (stageFinished == 1) {
                            targetScreen = 104;
                        }
                    }
                    changeScreen(targetScreen);
                }
            }
            // Restores the full-screen lock that the popup narrowed.
            setLockRect(0, 0, 176, 220);
        }
    }

    private void drawTitleScreen() {
        setColorRgb(255, 255, 255);
        fillRegion(0, 0, 176, 220);

        // Cursor is used here as a countdown of frames; the menu is entered only when it has
        // reached 0 and transitionStep is -3.
        if (cursor > 0) {
            --cursor;
        } else if (transitionStep == -3) {
            enterMenu(0);
        }

        tick();
    }

    private void drawSplashScreen() {
        // Counts the cursor down one frame at a time and keeps it from going below 0.
        if (cursor > 0) {
            --cursor;
        } else {
            cursor = 0;
        }

        setColorRgb(0, 0, 0);
        fillRegion(0, 0, 176, 220);
        drawSprite(0, 0, imgBg);

        int shiftX = 0;
        if (opt_uiLayout == 6 || opt_uiLayout == 5) {
            shiftX = -8;
        }

        loadSpriteImage(imgStamp);
        // Anchor 17 is Graphics.TOP | HCENTER, so the stamp is centred on x 88 (80 in layouts 5
        // and 6) and raised by its anchorY.
        graphics.drawImage(imgStamp.image, shiftX + 88, 120 - imgStamp.anchorY, 17);

        drawSprite(88, 209, splashFooter);

        loadColor(0, 0);

        alignment = 2;

        tick();
    }

    private void drawMapPage() {
        // Orb level adds four per stage to the cell's own difficulty, e.g. stage 1 with difficulty
        // 2 gives 6.
        int level = cellDifficulty[stage][cursor] + (stage << 2);
        // Reads the slot written when this cell's result popup closed: -1 for a miss, 0 for not
        // played, otherwise the rank earned.
        int result = cellResults[(stage * 12) + cursor];
        slideOffset = 0;
        paintFooter();

        drawSprite(18, 5, bgSelectedImage);
        drawSprite(37, 8, cloudImage);
        drawSprite(6, 5, backSprite);
        loadColor(0, 4);
        alignment = 2;

        // Shows the cell's place among all 36, e.g. stage 1 and cursor 4 give "17/36".
        formatWithTwoArgs(formatBuffer, "%d/%d", (stage * 12) + cursor + 1, 36);
        drawFormatted(173, 21, formatBuffer);
        // The current card is at the centre (x 88), and its neighbours are at ±200, off the
        // 176-pixel screen; the indices wrap modulo 6, so cursor 0 has neighbours 1 and 5.
        drawSprite(288, 110, cardSprites[(cursor + 1) % 6]);
        drawSprite(88, 110, cardSprites[cursor % 6]);
        drawSprite(-112, 110, cardSprites[(cursor + 5) % 6]);

        if (slideOffset == 0) {
            if (cursor < 6) {
                loadSpriteImage(missileSprite[cursor % 6]);
                // Centres the sprite in its missileSize slot, and posY = 10 - height moves taller
                // sprites up, e.g. height 6 gives y 152.
                posX = (missileSize[cursor % 6] - missileSprite[cursor % 6].image.getWidth()) / 2;
                posY = 10 - missileSprite[cursor % 6].image.getHeight();
                drawSprite(88 - (missileRot[cursor % 6] / 2) + posX, 148 + posY,
                        missileSprite[cursor % 6]);
            } else {
                loadSpriteImage(missileSprite[cursor % 6]);
                posX = (missileSize[cursor % 6] - missileSprite[cursor % 6].image.getWidth()) / 2;
                posY = 10 - missileSprite[cursor % 6].image.getHeight();
                int shiftX = 0;
                if (opt_uiLayout == 6 || opt_uiLayout == 5) {
                    shiftX = -14;
                }

                drawSprite((88 - (missileRot[cursor % 6] / 2) - 6 + posX) + shiftX, 148 + posY, prefixSprite);
                drawSprite(88 - (missileRot[cursor % 6] / 2) + 5 + posX, 148 + posY, missileSprite[cursor % 6]);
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
                    drawSprite(64 + (loopIndex << 3), 160,
                            orbSprite[2]);
                } else {
                    // The half orb is drawn one iteration late, at the slot of index loopIndex-1,
                    // so it covers the empty orb already drawn there; e.g. with 2 full orbs it
                    // goes at x 80 while loopIndex is 3.
                    if (fullOrbs + 1 == loopIndex && halfOrb == 1) {
                        drawSprite(64 + ((loopIndex - 1) << 3), 160,
                                orbSprite[1]);
                    }
                    drawSprite(64 + (loopIndex << 3), 160,
                            orbSprite[0]);
                }
            }

            drawSprite(5, 110, arrowLeft[1]);
            drawSprite(171, 110, arrowRight[1]);

            // A missed cell shows the blank sprite; a played one shows a framed box with its rank
            // sprite and rank icon, laid out by opt_uiLayout as in the 104 popup.
            if (result == -1) {
                drawSprite(88, 103, blankSprite);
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

                if (opt_uiLayout == 6 || opt_uiLayout == 5) {
                    drawSprite(89, 97, crateSprites[result]);

                    if (result == 1) {
                        drawSprite(55, 105, specialIcon1);
                    } else if (result == 2) {
                        drawSprite(55, 105, specialIcon2);
                    } else if (result == 3) {
                        drawSprite(55, 105, circuitShop);
                    } else if (result >= 4) {
                        drawSprite(55, 105, trophy);
                    }
                } else if (opt_uiLayout == 8) {
                    loadSpriteImage(crateSprites[result]);
                    // Layout 8 offsets the rank sprite by its own width, so this image is read
                    // only after loadSpriteImage has been called on it.
                    drawSprite(59 + crateSprites[result].image.getWidth() - 2, 97, crateSprites[result]);
                } else {
                    posX = 0;

                    if (opt_uiLayout == 2) {
                        posX = 12;
                    }

                    drawSprite(59 + posX, 97, crateSprites[result]);

                    if (result == 1) {
                        // The icon sits one pixel right of the rank sprite, so the sprite's width
                        // is read here as well.
                        drawSprite(59 + crateSprites[result].image.getWidth() + 1 + posX, 105, specialIcon1);
                    } else if (result == 2) {
                        drawSprite(59 + crateSprites[result].image.getWidth() + 1 + posX, 105, specialIcon2);
                    } else if (result == 3) {
                        drawSprite(59 + crateSprites[result].image.getWidth() + 1 + posX, 105, circuitShop);
                    } else if (result >= 4) {
                        drawSprite(59 + crateSprites[result].image.getWidth() + 1 + posX, 105, trophy);
                    }
                }
            }
        }
        tick();
    }

    private void drawResultPage() {
        slideOffset = 0;
        paintFooter();
        drawSprite(18, 5, bgSelectedImage);
        drawSprite(37, 8, cloudImage);
        drawSprite(6, 5, backSprite);
        loadColor(0, 4);
        alignment = 2;

        // Six entries, shown as "n/6"; the cursor picks both the card and the best time.
        formatWithTwoArgs(formatBuffer, "%d/%d", cursor + 1, 6);
        drawFormatted(173, 21, formatBuffer);
        drawSprite(288, 91, cardSprites[(cursor + 1) % 6]);
        drawSprite(88, 91, cardSprites[cursor % 6]);
        drawSprite(-112, 91, cardSprites[(cursor + 5) % 6]);

        if (slideOffset == 0) {
            loadSpriteImage(missileSprite[cursor % 6]);

            posX = (missileSize[cursor % 6] - missileSprite[cursor % 6].image.getWidth()) / 2;

            posY = 10 - missileSprite[cursor % 6].image.getHeight();
            drawSprite(88 - (missileRot[cursor % 6] / 2) + posX, 123 + posY, missileSprite[cursor % 6]);
            drawSprite(5, 90, arrowLeft[1]);
            drawSprite(171, 90, arrowRight[1]);
            loadSpriteImage(warningImage);
            posX = (90 - warningImage.image.getWidth()) / 2;

            drawSprite(88 + posX, 145, warningImage);

            // Shows the stored best time for this entry; an entry with no record (0) shows a zero
            // time.
            if (bestTimes[cursor] != 0) {
                drawTime(58, 157, bestTimes[cursor]);
            } else {
                drawTime(58, 157, 0);
            }
        }

        tick();
    }

    private void drawSelectPage() {
        // Slide offset for the entering animation: when absolute(transitionStep) is 3 the shift is
        // 0, and when it is 0 the shift is 60, so the centre items start 60 pixels left of their
        // final place.
        int shift = (3 - absolute(transitionStep)) * 20;
        slideOffset = 0;
        paintFooter();
        drawSprite(18, 5, bgSelectedImage);
        drawSprite(37 - shift, 8, cloudImage);
        drawSprite(6, 5, backSprite);
        loadColor(0, 4);
        alignment = 2;

        formatWithTwoArgs(formatBuffer, "%d/%d", cursor + 1, 3);
        drawFormatted(173, 21, formatBuffer);
        // Three entries wrap modulo 3; the off-screen neighbours at 288 and -112 are not shifted.
        drawSprite(288, 110, circuitTImages[(cursor + 1) % 3]);
        drawSprite(88 - shift, 110, circuitTImages[cursor % 3]);
        drawSprite(-112, 110, circuitTImages[(cursor + 2) % 3]);

        if (slideOffset == 0) {
            loadSpriteImage(avatarSmall);
            posX = 34 - avatarSmall.image.getWidth();
            posY = 9 - avatarSmall.image.getHeight();
            int shiftX = 0;
            if (opt_uiLayout == 6 || opt_uiLayout == 5) {
                shiftX = -10;
            }

            // Right-to-left mode anchors the avatar top-right 40 pixels further on and moves the
            // bomb sprite to its left (73 in place of 107).
            if (IS_RIGHT_LEFT) {
                drawSpriteAnchored(88 - shift + posX + shiftX + 40, 148 + posY, avatarSmall, 24);
                // bombs is indexed one above the cursor, so entry 0 uses bombs[1].
                drawSprite(73 - shift + shiftX, 148, bombs[cursor + 1]);
            } else {
                drawSprite(88 - shift + posX + shiftX, 148 + posY, avatarSmall);
                drawSprite(107 - shift + shiftX, 148, bombs[cursor + 1]);
            }

            drawSprite(5 - shift, 110, arrowLeft[1]);
            drawSprite(171 - shift, 110, arrowRight[1]);

            // In stage-100 mode, an entry already marked done in clearedCells is covered by a
            // framed box with the banner image, centred in a column 97 wide starting at x 88.
            if (clearedCells[cursor] == 1 && stage == 100) {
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
                loadSpriteImage(bannerImage);
                posX = (97 - bannerImage.image.getWidth()) / 2;
                drawSprite(88 + posX, 105, bannerImage);
            }
        }
        tick();
    }
}
