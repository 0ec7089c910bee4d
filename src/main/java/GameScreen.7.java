/*
 * Turns the pending key value into screen changes by dispatching on the current mode and, inside a
 * mode, on the open dialog id kept in lastKey, where -1 means no dialog. tick runs each frame: it
 * sets actionState, which most confirm branches wait on until it reads -3, and it pushes the
 * pending screen once per mode. paintFooter redraws the background and the black bottom bar, and
 * chooses the hint texts from the same mode and dialog values that handleKey reads. The mode
 * numbers act as screen ids shared by handleKey, enterMenu and setCursorAndEnter.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Game canvas: routes key input per screen mode, paints the footer bar and runs the per-frame update.
 */
public final class GameScreen extends GameCanvas implements Runnable {

	private int bestTime3;

	/**
	 * Cursor position in the current list; left and right wrap it around with modulo arithmetic,
	 * and setCursorAndEnter sets it when going back to a parent list.
	 */
	int selectedIndex;

	/**
	 * Id of the dialog open on the current mode, or -1 when none is open; handleKey and
	 * paintFooter read it to choose between list and dialog handling.
	 */
	private int lastKey;

	int state;

	/**
	 * Value of state saved just before the in-game pause state 6 is entered.
	 */
	int backScreenId;

	private static int cameraOffset = 0;

	private static int frameCounter2 = 0;

	private static int lapCount = 0;

	private static int loopCounter = 0;

	private static int canvasWidth = 0;

	private static int brakeTime = 0;

	private static int offsetX = 0;

	private static int pageCount = 0;

	private Image        backgroundImage;

	private static String[] labels = null;

	private Font         mediumFont;

	private Font         largeFont;

	private int          barHeight;

	/**
	 * Six slots, but only indices 1, 2, 3 and 5 are read by paintFooter.
	 */
	private static String[] hintTexts = new String[6];

	private Midlet       midlet;

	private Class        canvasClass;

	private Graphics     graphics;

	private int          keyCode;

	public boolean       paused;

	public boolean       running;

	private static int   currentSound;

	public boolean       ready;

	private GameData     backSprite;

	int mode;

	/**
	 * In mode 0, tick counts it down by one per frame to -3, and elsewhere tick forces it to -3;
	 * confirm keys are accepted only once it reads -3.
	 */
	private int actionState;

	private int animCounter;

	private int          lastTick;

	private int          menuMode;

	private int  cheatCounter;

	private int[]        unlockedFlags;

	private int[]        itemFlags;

	private int gearIndex;

	private int itemCount;

	private int deaths;

	private int alphaLevel;

	private int          bgmOn;

	private int choiceB;

	private int choiceC;

	private int          blinkPhase2;

	private int          loopIndex;

	private int frameEvents;

	private int confirmLocked;

	private int cellIndex;

	private int cellStep;

	/**
	 * The last four non-255 key values in mode 501, newest at index 0; the array needs at least
	 * four entries.
	 */
	private int[]        inputHistory;

	private int fadeLevel;

	private int dirtyCount;

	private int leftHeld;

	private int rightHeld;

	private int fireHeld;

	private int actionHeld;

	private int downHeld;

	private int comboCount;

	private int highScore;

	private int balance;

	private int exitPhase;

	/**
	 * Set after the first setScreen call outside mode 0 so that later ticks don't push the screen
	 * again.
	 */
	private boolean inputLocked;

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
				if (actionState == -3 && unlockedFlags[selectedIndex] == 1) {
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
			drawSprite(6, 5, backSprite);
		}
	}
}
