/*
 * Paints the game's menu screens (item stats, option lists, engine and drone carousels, a handling
 * selector, records, settings and paged help) onto a GameCanvas by placing sprites and digit
 * images at fixed coordinates. Each draw method follows one pattern: paintFooter, a header of
 * bgSelectedImage, a title sprite and backSprite, then the body, ending with tick and often
 * drawDialog. The methods share state held in fields: selectedIndex picks the highlighted row or
 * page, flipped switches to a mirrored layout drawn through drawSpriteAlpha with 24, and
 * actionState sets a horizontal slide. Static offsetX and offsetY are scratch values that each
 * method overwrites before use.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Holds every sprite and menu counter as fields so the per-screen draw methods can read them
 * without parameters.
 */
public final class GameScreen extends GameCanvas implements Runnable {
	private Image backgroundImage;
	/**
	 * Scratch offsets shared by all draw methods; they are static, so every instance shares them,
	 * and each method assigns them before reading them.
	 */
	private static int offsetX = 0;
	private static int offsetY = 0;
	/**
	 * Lines of paged text; drawPagedList reads labels[0] up to, but not including,
	 * labels[cameraOffset].
	 */
	private static String[] labels = null;
	/**
	 * Page count used in the help header; the total shown is pageCount + 2, counting page 0 and
	 * one more page.
	 */
	private static int pageCount = 0;
	/**
	 * Used by drawPagedList as the number of valid entries in labels; it is the stop bound for the
	 * last page.
	 */
	private static int cameraOffset = 0;
	/**
	 * text lines per page
	 */
	private static int fps = 10;
	private Font largeFont;
	/**
	 * Six hint strings; the code shown reads only hintTexts[4], as the heading of help page 0.
	 */
	private static String[] hintTexts = new String[6];
	/**
	 * language files
	 */
	private static String[] langFiles = { "/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr", "/lang.tzh", "/lang.zh", "/lang.pt", "/lang.ru", "/lang.nl", "/lang.pl", 
										   "/lang.ar", "/lang.hzh" };
	/**
	 * language file suffixes
	 */
	private static String[] langSuffixes = { "en", /*English*/
											 "-de", /*Deutsch*/
											 "-es", /* Español */
											 "-it", /* Italiano */
											 "-fr", /* français */
											 "-zh-TW", /* Traditional Chinese */
											 "-zh-CN", /* Chinese */
											 "-pt", /*Portuguese*/
											 "-ru", /* Русский */
											 "-nl", /* Nederlands */
											 "-pl", /* Polska */
											 "-ar", /* Arabic */
											 "-zh-HK", /*HonKong Chinese*/};
	/**
	 * language names
	 */
	private static String[] langNames = { "English", /*English*/
							   "Deutsch", /*Deutsch*/
							   "Español", /* Español */
							   "Italiano", /* Italiano */
							   "Français", /* français */
							   "Traditional Chinese", /* Traditional Chinese */
							   "Chinese", /* Chinese*/
							   "Portuguese", /*Portuguese*/
							   "Russian", /* Русский */
							   "Dutch", /* Nederlands*/
							   "Polish", /* Polska */
							   "Arabic", /* Arabic */
							   "HonKong Chinese", /*HonKong Chinese*/};

	/**
	 * selected language index
	 */
	private static int langIndex = -1;
	private int[] availableLangs;
	private int hudMode;
	private int hudIndex;
	/**
	 * When true, rows are laid out mirrored: labels move to x near 150 to 170 and are drawn
	 * through drawSpriteAlpha with 24, and values move to the left side.
	 */
	private boolean flipped;

	private Font defaultFont;
	/**
	 * the game display
	 */
	private Display display;
	private Thread gameThread;
	/**
	 * Graphics
	 */
	private Graphics graphics;
	/**
	 * the draw mode
	 */
	private int drawMode;
	/**
	 * Public flags that other code can read and set directly.
	 */
	public boolean paused;
	public boolean running;
	public boolean ready;
	private GameData firstPageHint;
	private GameData checkboxOff;
	
	private GameData checkboxOn;
	
	private GameData bellSprite;
	
	private GameData[] blockSprites;
	
	private GameData[] missiles;
	
	private int[] keyCodes;
	
	private GameData highlightFrame;

	private GameData gemIcon;

	private GameData[] engineImages;
	
	private GameData[] drones;
	
	private GameData avatarSmall;
	
	private GameData[] arrowLeft;
	private GameData[] arrowRight;

	private GameData backSprite;

	private GameData bgSelectedImage;

	private GameData centerIcon;

	private GameData fastImage;

	private GameData gradeImage;

	private GameData handlingPanelImage;

	private GameData handlingSelectedImage;

	private GameData kmImage;

	private GameData maxImage;
	
	private GameData bubbleSprite;

	private GameData menuHelp;

	private GameData menuInfo;

	private GameData menuInfoEngine;

	private GameData agilityLabel;

	private GameData cometSprite;

	private GameData menuInfoPanel;

	private GameData menuInfoSelected;

	private GameData levelIcon;

	private GameData chainSprite;

	/**
	 * digit sprites
	 */
	private GameData[] bombs;

	private GameData[] chainSprites;

	private GameData hookSprite;
	private GameData menuRecord;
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
	private GameData optionLabel;
	private GameData cursorIcon;
	/**
	 * Package-visible so other classes in the package can read or switch the current screen mode.
	 */
	int mode;

	private int menuMode;
  
	int selectedIndex;
	
	private int cellIndex;
	
	private int itemCount;
	private int deaths;

	private int gearIndex;

	private int cheatCounter;
  
	private int coins;
	private int balance;
	private int cursorIndex;
	
	private int kills;
	/**
	 * Read as 12 entries; each entry equal to 1 counts as one unlocked item in drawStatusSummary.
	 */
	private int[] unlockedFlags;

	/**
	 * Six values, one per row of drawSixItemList, each passed to drawTime.
	 */
	private int[] cellValues;
  
	private int bgmOn;
	/**
	 * Second settings toggle; only the value 1 shows checkboxOn, and any other value shows
	 * checkboxOff.
	 */
	private int choiceB;
	/**
	 * Third settings toggle; 1 selects fastImage, and any other value selects fountainSprite.
	 */
	private int choiceC;

	/**
	 * Loop counter kept as a field, so drawStatusSummary and drawSixItemList overwrite it each
	 * frame.
	 */
	private int loopIndex;
	
	/**
	 * A byte buffer for message formatting
	 */
	private byte[] formatBuffer;

	private int animCounter;

	private int frameCounter;
 
	private int actionState;
	
	/**
	 * Per-engine rows; column 6 feeds the price shown by drawShopItems.
	 */
	private int[][] animEvents;
	private int[] nodeParents;
	
	private int[] altOffsetTable;
	
	private int[] gridValues;
	
	private int[] aiTable;
  
  /**
	 * Draws the item header and its stat rows.
	 */
	private void drawPartyStats() {
		int extra = 0;
		// Horizontal slide derived from actionState: a result of 3 from absolute gives shift 0,
		// and a result of 0 gives 60 pixels to the left.
		int shift = (3 - absolute(actionState)) * 20;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);
		drawSprite(37 - shift, 8, menuInfo);
		drawSprite(6, 5, backSprite);

		// menuMode 0 and 1 show a missile sprite; cellIndex % 6 maps cells 6 to 11 back onto the
		// six sprites, so cell 8 shows missiles[2].
		if (menuMode == 0) {
			if (cellIndex < 6) {
				loadSpriteImage(missiles[cellIndex % 6]);
				// Centres the sprite in a slot whose width comes from keyCodes. For example, a
				// slot of 40 and a sprite width of 20 give offsetX 10. offsetY = 10 - height
				// bottom-aligns the sprite on y 34.
				offsetX = (keyCodes[cellIndex % 6] - missiles[cellIndex % 6].sprite.getWidth()) / 2;
				offsetY = 10 - missiles[cellIndex % 6].sprite.getHeight();
				drawSprite(37 + offsetX, 24 + offsetY, missiles[cellIndex % 6]);
			} else {
				// Cells 6 and above show the same sprite with highlightFrame in front of it. The
				// sprite moves 11 px right (48 instead of 37), and languages 5 and 6 pull the
				// frame 14 px left.
				loadSpriteImage(missiles[cellIndex % 6]);
				offsetX = (keyCodes[cellIndex % 6] - missiles[cellIndex % 6].sprite.getWidth()) / 2;
				offsetY = 10 - missiles[cellIndex % 6].sprite.getHeight();
				if(langIndex == 6 || langIndex == 5) {
					extra = -14;
				}
				drawSprite(37 + offsetX + extra, 24 + offsetY, highlightFrame);
				drawSprite(48 + offsetX, 24 + offsetY, missiles[cellIndex % 6]);
			}
		} else if (menuMode == 1) {
			loadSpriteImage(missiles[cellIndex % 6]);
			offsetX = (keyCodes[cellIndex % 6] - missiles[cellIndex % 6].sprite.getWidth()) / 2;
			offsetY = 10 - missiles[cellIndex % 6].sprite.getHeight();
			drawSprite(37 + offsetX, 24 + offsetY, missiles[cellIndex % 6]);
		} else if (menuMode == 2) {
			loadSpriteImage(avatarSmall);
			offsetX = 34 - avatarSmall.sprite.getWidth();
			offsetY = 9 - avatarSmall.sprite.getHeight();
			if (flipped) {
				drawSpriteAlpha(88 + offsetX + 35, 24 + offsetY, avatarSmall, 24);
				drawSprite(72, 24, bombs[cellIndex + 1]);
				if (menuMode == 2) {
					drawSprite(68, 40, levelIcon);
					// chainSprites[4] is used only for cellIndex 2; every other cell uses
					// chainSprites[2].
					if (cellIndex == 2) {
						drawSprite(103, 40, chainSprites[4]);
					} else {
						drawSprite(103, 40, chainSprites[2]);
					}
				}
			} else {
				drawSprite(88 + offsetX, 24 + offsetY, avatarSmall);
				drawSprite(107, 24, bombs[cellIndex + 1]);
				if (menuMode == 2) {
					drawSprite(95, 40, levelIcon);
					if (cellIndex == 2) {
						drawSprite(80, 40, chainSprites[4]);
					} else {
						drawSprite(80, 40, chainSprites[2]);
					}
				}
			}
		} else {
			// Any other menuMode draws levelIcon on the side matching flipped.
			if (flipped) {
				drawSprite(68, 40, levelIcon);
				if (menuMode == 0) {
					drawSprite(103, 40, chainSprites[aiTable[cellIndex] % 10]);
				} else if (menuMode == 1) {
					drawSprite(103, 40, chainSprites[3]);
				}
			} else {
				drawSprite(95, 40, levelIcon);
				if (menuMode == 0) {
					drawSprite(80, 40, chainSprites[aiTable[cellIndex] % 10]);
				} else if (menuMode == 1) {
					drawSprite(80, 40, chainSprites[3]);
				}
			}
		}
		
		drawSprite(17, 62, bgSelectedImage);
		if (flipped) {
			drawSprite(82, 65, chainSprite);
		} else {
			drawSprite(37, 65, chainSprite);
		}
		drawSprite(6, 62, backSprite);
		if (flipped) {
			drawSpriteAlpha(145, 84, menuInfoEngine, 24);
			// Both stat digits count down: itemCount 3 shows 5 (8 - 3), and gearIndex 1 shows 4 (5
			// - 1). itemCount must stay 0 to 8 and gearIndex 0 to 5 for valid indexes.
			drawSpriteAlpha(100, 84, bombs[8 - itemCount], 24);
			drawSpriteAlpha(90, 84, gradeImage, 24);
			drawSpriteAlpha(145, 98, agilityLabel, 24);
			drawSpriteAlpha(100, 98, bombs[5 - gearIndex], 24);
			drawSpriteAlpha(90, 98, gradeImage, 24);
			drawSpriteAlpha(145, 112, cometSprite, 24);
		} else {
			// The unflipped layout chains x positions from the label's own width, so the label
			// sprite must already be loaded before this runs.
			drawSprite(33, 84, menuInfoEngine);        
			drawSprite(33 + menuInfoEngine.sprite.getWidth() + 5, 84, bombs[8 - itemCount]);
			drawSprite(33 + menuInfoEngine.sprite.getWidth() + 12 + 2, 84, gradeImage);
			drawSprite(33, 98, agilityLabel);
			drawSprite(33 + agilityLabel.sprite.getWidth() + 5, 98, bombs[5 - gearIndex]);
			drawSprite(33 + agilityLabel.sprite.getWidth() + 12 + 2, 98, gradeImage);
			drawSprite(33, 112, cometSprite);
		}
      
		if (flipped) {
			drawSpriteAlpha(33 + cometSprite.sprite.getWidth() + 6 + 25, 113, menuInfoPanel, 24);
			// The selection marker steps 10 px per deaths value along menuInfoPanel. For example,
			// with deaths 2 and the unflipped layout, it sits at 33 + width + 27.
			drawSpriteAlpha(33 + cometSprite.sprite.getWidth() + 5 + 10 * deaths + 25, 114, menuInfoSelected, 24);
		} else {
			drawSprite(33 + cometSprite.sprite.getWidth() + 6, 113, menuInfoPanel);
			drawSprite(33 + cometSprite.sprite.getWidth() + 7 + 10 * deaths, 114, menuInfoSelected);
		}
      
		tick();
		drawDialog();
	}
	
	/**
	 * Draws a three-entry option menu.
	 */
	private void drawOptionList() {
		int shift = (3 - absolute(actionState)) * 20;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);
		drawSprite(37 - shift, 8, menuTitle);
		drawSprite(6, 5, backSprite);
    
		// Row highlight at y = 89 + selectedIndex × 14, so rows 0 to 2 land 2 px above the entries
		// drawn at y 91, 105 and 119.
		drawSpriteLayer(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
		setColorRgb(0x9a, 0xc8, 0xf1);
		if (flipped) {
			drawSpriteAlpha(150, 91, pillarSprite, 24);
			drawSpriteAlpha(150, 105, optionLabel, 24);
			drawSpriteAlpha(150, 119, archSprite, 24);
		} else {
			drawSprite(23 - shift, 91, pillarSprite);
			drawSprite(23 - shift, 105, optionLabel);
			drawSprite(23 - shift, 119, archSprite);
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
		drawSprite(18, 5, bgSelectedImage);
		drawSprite(37, 8, pillarSprite);
		drawSprite(6, 5, backSprite);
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
			drawSprite(5, 110, arrowLeft[1]);
			drawSprite(171, 110, arrowRight[1]);
			if (flipped) {
				drawSpriteAlpha(130, 125, pageLabel, 24);
			} else {
				drawSprite(18, 125, pageLabel);
			}
			drawNumber(18 + (pageLabel.sprite.getWidth() + 3), 126, remaining, 1, 0);
			drawSprite(18, 139, beaconSprite);
			int afterLabelX = 18 + (beaconSprite.sprite.getWidth() + 3);
			// The Chinese entries (langIndex 5 and 6) lift maxImage by 2 px.
			if(langIndex != 6 && langIndex != 5) {
				offsetY = 0;
			} else {
				offsetY = -2;
			}
			drawSprite(afterLabelX, 141+offsetY, maxImage);
			int afterMaxX = afterLabelX + (maxImage.sprite.getWidth() + 2);
			// Each digit's x comes from the previous sprite's width plus 1, so variable-width
			// digits pack tightly.
			drawSprite(afterMaxX, 140, bombs[price/100]);
			int afterHundredsX = afterMaxX  + (bombs[price/100].sprite.getWidth() + 1);
			drawSprite(afterHundredsX, 140, bombs[(price/10) % 10]);
			int afterTensX = afterHundredsX + (bombs[(price/10) % 10].sprite.getWidth() + 1);
			drawSprite(afterTensX, 140, bombs[price % 10]);
			drawSprite(afterTensX + (bombs[price % 10].sprite.getWidth() + 1), 139, kmImage);
			drawNumber(171, 188, balance, 0, 1);
		}

		// Marks the engine equal to itemCount. offsetX = (99 - width) / 2 + 5 centres the cursor
		// in a 99 px band; for example, width 19 gives 45 and a draw x of 77.
		if (selectedIndex == itemCount) {
			loadSpriteImage(cursorIcon);
			offsetX = (99 - cursorIcon.sprite.getWidth()) / 2 + 5;
			drawSpriteLayer(32 + offsetX , 90, cursorIcon, 0);
		}
		
		drawSprite(88, 115, centerIcon);
		
		// Carousel with entries 200 px apart: the centre at 88 and its neighbours off-screen at
		// 288 and -112. The + 1 and + 7 mod 8 wrap around eight engines, so selection 0 shows 1
		// and 7 as neighbours. The centre index is not wrapped, so selectedIndex must be 0 to 7.
		drawSpriteLayer(288, 95, engineImages[(selectedIndex+1)%8], 0);
		drawSpriteLayer(88, 95, engineImages[selectedIndex], 0);
		drawSpriteLayer( -112, 95, engineImages[(selectedIndex+7)%8], 0);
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
		drawSprite(18, 5, bgSelectedImage);
		drawSprite(37, 8, optionLabel);
		drawSprite(6, 5, backSprite);
		if (animCounter == 0) {
			int value;
			value = gridValues[selectedIndex];
			drawSprite(5, 110, arrowLeft[1]);
			drawSprite(171, 110, arrowRight[1]);
			if (flipped) {
				drawSpriteAlpha(130, 138, pageLabel, 24);
			} else {
				drawSprite(23, 138, pageLabel);
			}
			drawNumber(23 + (pageLabel.sprite.getWidth() + 2), 140, value, 1, 0);
			drawNumber(171, 188, balance, 0, 1);
		}

		// The cursor marks the drone whose index equals gearIndex, centred the same way as in the
		// engine screen.
		if (selectedIndex == gearIndex) {
			loadSpriteImage(cursorIcon);
			offsetX = (99 - cursorIcon.sprite.getWidth()) / 2 + 5;
			drawSpriteLayer(32 + offsetX , 90, cursorIcon, 0);
		}
		// Five-drone carousel: + 1 and + 4 mod 5 give the right and left neighbours, 200 px apart
		// around x 92.
		drawSpriteLayer( 292, 95, drones[(selectedIndex+1)%5], 0);
		drawSpriteLayer( 92, 95, drones[selectedIndex%5], 0);
		drawSpriteLayer( -108, 95, drones[(selectedIndex+4)%5], 0);
		// Each drone's grade digit is 5 - index % 5, so drone 0 shows 5 and drone 4 shows 1; a
		// gradeImage follows 10 px to the right.
		drawSpriteLayer( 280, 125, bombs[5-(selectedIndex+1)%5], 0);
		drawSpriteLayer( 290, 125, gradeImage, 0);
		drawSpriteLayer( 80, 125, bombs[5-(selectedIndex)%5], 0);
		drawSpriteLayer( 90, 125, gradeImage, 0);
		drawSpriteLayer( -120, 125, bombs[5-(selectedIndex+4)%5], 0);
		drawSpriteLayer( -110, 125, gradeImage, 0);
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
		int shift = (3 - absolute(actionState)) * 20;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);
		drawSprite(37 - shift, 8, archSprite);
		drawSprite(6, 5, backSprite);
		loadSpriteImage(gateSprite);
		gateSprite.sprite.getWidth();
		// Subtracting half the gate width centres the gate on x 43 - shift; loadSpriteImage runs
		// first so that the width can be read.
		drawSprite(43 - shift - (gateSprite.sprite.getWidth()/2), 85, gateSprite);
		drawSprite(138 - shift - extraShift, 85, subHeading);
		drawSprite(43 - shift, 100, handlingPanelImage);
		// The selection marker steps 19 px per selectedIndex across handlingPanelImage.
		drawSprite(44 - shift + (selectedIndex * 19), 101, handlingSelectedImage);
		if (flipped) {
			drawSpriteAlpha(130, 138, pageLabel, 24);
		} else {
			drawSprite(23 - shift, 138, pageLabel);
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
		int shift = (3 - absolute(actionState)) * 20;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);
		// Unlike the other menus, the title here is not slid by shift; only the two entries at y
		// 91 and 105 are.
		drawSprite(37, 8, menuTitle);
		drawSprite(6, 5, backSprite);
      
      
		// Highlight row: y 89 for entry 0 and 103 for entry 1.
		drawSpriteLayer(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
		setColorRgb(0x9a, 0xc8, 0xf1);
		if (flipped) {
			drawSpriteAlpha(150, 91, bubbleSprite, 24);
			drawSpriteAlpha(150, 105, menuTimeTrial, 24);
		} else {
			drawSprite(23 - shift, 91, bubbleSprite);
			drawSprite(23 - shift, 105, menuTimeTrial);
		}
		tick();
	}
    
	/**
   * Draws a two-entry menu under the record sprite.
   */
	private void drawQuitDialog() {
		int shift = (3 - absolute(actionState)) * 20;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);
		// Same two entries as drawConfirmDialog, under the record title, with the title slid by
		// shift.
		drawSprite(37 - shift, 8, menuRecord);
		drawSprite(6, 5, backSprite);

		drawSpriteLayer(20, 52 + selectedIndex * 14 + 37, bgSelectedImage, 0);
		setColorRgb(0x9a, 0xc8, 0xf1);
		if (flipped) {
			drawSpriteAlpha(150, 91, bubbleSprite, 24);
			drawSpriteAlpha(150, 105, menuTimeTrial, 24);
		} else {
			drawSprite(23 - shift, 91, bubbleSprite);
			drawSprite(23 - shift, 105, menuTimeTrial);
		}
		tick();
	}
   
	/**
   * Draws the record screen: unlocked count, kills, coins, balance and time.
   */
	private void drawStatusSummary() {
		int shift = (3 - absolute(actionState)) * 20;
		int unlockedCount = 0;
		int rowOffset = 0;
		paintFooter();

		drawSprite(18, 5, bgSelectedImage);
		if (flipped) {
			drawSprite(10, 8, bubbleSprite);
		} else {
			drawSprite(35, 8, bubbleSprite);
		}
		drawSprite(6, 5, backSprite);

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
			drawSpriteAlpha(170, 77, coinsLabel, 24);
		} else {
			drawSprite(13 - shift - 10, 77, coinsLabel);
		}
		
		if (flipped) {
			// Draws the count as tens and units, then a slash line and the digits 3 and 6. Values
			// of 100 or more lose their hundreds digit because of % 10. The flipped layout moves
			// the whole group 140 px left.
			if (shownCount > 9) {
				drawSprite(139 - shift - 140, 77, bombs[(shownCount/10) % 10]);
			}
			drawSprite(146 - shift - 140, 77, bombs[shownCount % 10]);
			setColorRgb(0x9c, 0xcc, 0xf7);
			drawLine(153 - shift - 140, 84, 156 - shift - 140, 77);
			drawSprite(159 - shift - 140, 77, bombs[3]);
			drawSprite(166 - shift - 140, 77, bombs[6]);
		} else {
			if (shownCount > 9) {
				drawSprite(139 - shift, 77, bombs[(shownCount/10) % 10]);
			}
			drawSprite(146 - shift, 77, bombs[shownCount % 10]);
			setColorRgb(0x9c, 0xcc, 0xf7);
			drawLine(153 - shift, 84, 156 - shift, 77);
			drawSprite(159 - shift, 77, bombs[3]);
			drawSprite(166 - shift, 77, bombs[6]);
		}
		
		// rowOffset accumulates each row's extra spacing. After this step the kills row is at y 54
		// + 5 + 37 = 96, level with levelLabel.
		rowOffset += 5;
		if (flipped) {
			drawSpriteAlpha(170, 96, levelLabel, 24);
		} else {
			drawSprite(13 - shift - 10, 96, levelLabel);
		}
		
		// langIndex 1 ("/lang.de") pushes this row and all rows below it down 14 px.
		if(langIndex == 1) {
			rowOffset += 14;
		}
		
		if (flipped) {
			if (kills > 9) {
				drawSprite(159 - shift - 140, (54 + rowOffset + 37), bombs[(kills/10) % 10]);
				drawSprite(166 - shift - 140, (54 + rowOffset + 37), bombs[kills % 10]);
			} else {
				drawSprite(166 - shift - 140, (54 + rowOffset + 37), bombs[kills % 10]);
			}
		} else {
			if (kills > 9) {
				drawSprite(159 - shift, (54 + rowOffset + 37), bombs[(kills/10) % 10]);
			}
			drawSprite(166 - shift, (54 + rowOffset + 37), bombs[kills % 10]);
		}

		rowOffset += 5;
		if (flipped) {
			drawSpriteAlpha(170, (68 + rowOffset + 37), killsLabel, 24);
			// Coins are shown with one to three digits; the leading digits are drawn only when the
			// value exceeds 9 or 99.
			if (coins > 99) {
				drawSprite(152 - shift - 140, (68 + rowOffset + 37), bombs[(coins/100) % 10]);
				drawSprite(159 - shift - 140, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
				drawSprite(166 - shift - 140, (68 + rowOffset + 37), bombs[coins % 10]);
			} else if (coins > 9) {
				drawSprite(159 - shift - 140, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
				drawSprite(166 - shift - 140, (68 + rowOffset + 37), bombs[coins % 10]);
			} else {
				drawSprite(166 - shift - 140, (68 + rowOffset + 37), bombs[coins % 10]);
			}
		} else {
			drawSprite(13 - shift - 10, (68 + rowOffset + 37), killsLabel);
			if (coins > 99) {
				drawSprite(152 - shift, (68 + rowOffset + 37), bombs[(coins/100) % 10]);
				drawSprite(159 - shift, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
			} else if (coins > 9) {
				drawSprite(159 - shift, (68 + rowOffset + 37), bombs[(coins/10) % 10]);
			}
			drawSprite(166 - shift, (68 + rowOffset + 37), bombs[coins % 10]);
		}

		rowOffset += 5;
		if (flipped) {
			drawSpriteAlpha(170, (82 + rowOffset + 37), opBudget, 24);
		} else {
			drawSprite(13 - shift - 10, (82 + rowOffset + 37), opBudget);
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
			drawSpriteAlpha(170, (96 + rowOffset + 37), balanceLabel, 24);
		} else {
			drawSprite(13 - shift, (96 + rowOffset + 37), balanceLabel);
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
		int shift = (3 - absolute(actionState)) * 20;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);
		drawSprite(37 - shift, 8, menuTimeTrial);
		drawSprite(6, 5, backSprite);

		// Six rows 18 px apart, starting at y 75. The time value is drawn 2 px lower than its
		// label, on the right or the left depending on flipped.
		for (loopIndex = 0; loopIndex < 6; loopIndex++) {
			if (flipped) {
				drawSpriteAlpha(170, 75 + loopIndex * 18, blockSprites[loopIndex], 24);
				drawTime(10, 77 + loopIndex * 18, cellValues[loopIndex]);
			} else {
				drawSprite(4 - shift, 75 + loopIndex * 18, blockSprites[loopIndex]);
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
		int shift = (3 - absolute(actionState)) * 20;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);

		drawSprite(37 - shift, 8, hookSprite);
		drawSprite(6, 5, backSprite);

		// Highlight y = 89 + selectedIndex × 20, which lines up with the three toggle rows at 91,
		// 111 and 131.
		drawSpriteLayer(20, 52 + selectedIndex * 20 + 37, bgSelectedImage, 0);

		if (flipped) {
			drawSpriteAlpha(150, 91, bellSprite, 24);
		} else {
			drawSprite(23 - shift, 91, bellSprite);
		}

		// Only bgmOn == 1 shows checkboxOn. The on image is centred in 14 px and the off image in
		// 19 px; for example, width 10 in 14 gives offsetX 2.
		if (bgmOn == 1) {
			loadSpriteImage(checkboxOn);
			offsetX = (14- checkboxOn.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteAlpha(85, 91, checkboxOn, 24);
			} else {
				drawSprite(118 - shift + offsetX, 91, checkboxOn);
			}
		} else {
			loadSpriteImage(checkboxOff);
			offsetX = (19- checkboxOff.sprite.getWidth()) / 2;
			// The Chinese languages (5 and 6) shift the off box 1 px left.
			if(langIndex == 6 || langIndex == 5) {
				offsetX--;
			}
			if (flipped) {
				drawSpriteAlpha(85, 91, checkboxOff, 24);
			} else {
				drawSprite(118 - shift + offsetX, 91, checkboxOff);
			}
		}

		// The arrows sit 60 px apart around the value; the flipped layout moves both 50 px left.
		if (flipped) {
			drawSprite(98 - shift - 10 - 50, 95, arrowLeft[1]);
			drawSprite(138 - shift + 10 - 50, 95, arrowRight[1]);
		} else {
			drawSprite(98 - shift - 10, 95, arrowLeft[1]);
			drawSprite(138 - shift + 10, 95, arrowRight[1]);
		}

		if (flipped) {
			drawSpriteAlpha(150, 111, gemIcon, 24);
		} else {
			drawSprite(23 - shift, 111, gemIcon);
		}

		if (choiceB == 1) {
			loadSpriteImage(checkboxOn);
			offsetX = (14- checkboxOn.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteAlpha(85, 111, checkboxOn, 24);
			} else {
				drawSprite(118 - shift + offsetX, 111, checkboxOn);
			}
		} else {
			loadSpriteImage(checkboxOff);
			offsetX = (19- checkboxOff.sprite.getWidth()) / 2;
			if(langIndex == 6 || langIndex == 5) {
				offsetX--;
			}
			if (flipped) {
				drawSpriteAlpha(85, 111, checkboxOff, 24);
			} else {
				drawSprite(118 - shift + offsetX, 111, checkboxOff);
			}
		}

		if (flipped) {
			drawSprite(98 - shift - 10 - 50, 115, arrowLeft[1]);
			drawSprite(138 - shift + 10 - 50, 115, arrowRight[1]);
		} else {
			drawSprite(98 - shift - 10, 115, arrowLeft[1]);
			drawSprite(138 - shift + 10, 115, arrowRight[1]);
		}

		if (flipped) {
			drawSpriteAlpha(150, 131, musicLabel, 24);
		} else {
			drawSprite(23 - shift, 131, musicLabel);
		}

		if (choiceC == 1) {
			loadSpriteImage(fastImage);
			// fastImage is centred in 22 px and fountainSprite in 20 px, each measured after
			// loadSpriteImage.
			offsetX = (22- fastImage.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteAlpha(85, 131, fastImage, 24);
			} else {
				drawSprite(118 - shift + offsetX, 131, fastImage);
			}
		} else {
			loadSpriteImage(fountainSprite);
			offsetX = (20- fountainSprite.sprite.getWidth()) / 2;
			if (flipped) {
				drawSpriteAlpha(85, 131, fountainSprite, 24);
			} else {
				drawSprite(118 - shift + offsetX, 131, fountainSprite);
			}
		}

		if (flipped) {
			drawSprite(98 - shift - 10 - 50, 135, arrowLeft[1]);
			drawSprite(138 - shift + 10 - 50, 135, arrowRight[1]);
		} else {
			drawSprite(98 - shift - 10, 135, arrowLeft[1]);
			drawSprite(138 - shift + 10, 135, arrowRight[1]);
		}
		tick();
  }

  
	/**
	 * Draws one page of text; page 0 shows the hint text and image.
	 */
	private void drawPagedList() {
		int shift = (3 - absolute(actionState)) * 20;
		// Page count shown in the header. For example, selectedIndex 0 and pageCount 3 format
		// "1/5".
		int pageTotal = pageCount + 2;
		paintFooter();
		drawSprite(18, 5, bgSelectedImage);
		drawSprite(37 - shift, 8, menuHelp);
		drawSprite(6, 5, backSprite);
		loadColor(0, 4);
		drawMode = 2;
		formatWithTwoArgs(formatBuffer, "%d/%d",  (selectedIndex + 1), pageTotal);
		graphics.setFont(largeFont);
		graphics.setColor(0xffffff);
		// The left arrow is placed relative to the measured length of the formatted page text, so
		// a longer "10/12" pushes it further left.
		drawSprite(145 - cStringLength(formatBuffer), 27, arrowLeft[1]);
		drawSprite(170, 27, arrowRight[1]);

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
			loadSpriteImage(firstPageHint);
			offsetX = (79 - firstPageHint.sprite.getWidth()) / 2;
			drawSprite(88 - shift + offsetX, 114, firstPageHint);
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
	

}
