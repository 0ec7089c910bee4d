/*
 * Tests the shop, the settings and the help pages in name order on one emulated game, which boot
 * takes as far as the title. a_ uses the main menu's key sequences to open a league and get money,
 * then buys one engine and fails to buy a dearer one. b_ restarts the emulator twice, keeping its
 * in-memory record stores, to check that the purchase and the settings were saved and loaded
 * again. c_ follows on from the main menu that b_ leaves open.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The tuning shop, the settings screen and the help pages. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopSettingsHelpTest {
  static int FIRE, DOWN, LEFT, RIGHT;

  @BeforeClass
  public static void boot() throws Exception {
    Emu.start();
    FIRE = Emu.gameKey(Canvas.FIRE);
    DOWN = Emu.gameKey(Canvas.DOWN);
    LEFT = Emu.gameKey(Canvas.LEFT);
    RIGHT = Emu.gameKey(Canvas.RIGHT);
    Emu.press(2, FIRE);
  }

  @Test
  public void a_buyingAnEngineNeedsTheMoney() throws Exception {
    Emu.press(501, Canvas.KEY_NUM0);
    // Key sequences of the main menu: 0, 9, 2, 6 opens a league, 0, 3, 3, 1 adds 10000.
    for (int k : new int[] {Canvas.KEY_NUM9, Canvas.KEY_NUM2, Canvas.KEY_NUM6, DOWN,
        Canvas.KEY_NUM0, Canvas.KEY_NUM3, Canvas.KEY_NUM3, Canvas.KEY_NUM1})
      Emu.key(k);
    // The balance is exactly 10000 here, so the game started with no money before the sequence
    // added 10000.
    assertEquals(10000, Emu.num("balance"));
    Emu.key(FIRE);
    Emu.press(104, DOWN);
    Emu.key(DOWN);
    Emu.key(FIRE); // tuning
    Emu.press(201, FIRE); // engines
    // Right moves from the stock engine (index 0) to engine 1, the one whose price of 900 is paid
    // below.
    Emu.press(202, RIGHT);
    Emu.key(FIRE);
    assertEquals("buy?", 1, Emu.num("popupId"));
    Emu.key(FIRE);
    assertEquals("engine 1 owned", 1, Emu.num("engineIndex"));
    assertEquals("price 900 less nothing for the stock engine", 9100, Emu.num("balance"));

    // Six more Rights pick an engine whose purchase ends in popup 4, with engine 1 kept and 9100
    // unspent.
    for (int i = 0; i < 6; i++)
      Emu.key(RIGHT);
    Emu.key(FIRE);
    assertTrue(Emu.waitFor("popupId", 1));
    Emu.game.keyPressed(FIRE); // held: its release closes the dialog that answers
    assertTrue("money short", Emu.waitFor("popupId", 4));
    Emu.game.keyReleased(FIRE);
    assertEquals(1, Emu.num("engineIndex"));
    assertEquals(9100, Emu.num("balance"));
  }

  @Test
  public void b_settingsAreKeptAfterARestart() throws Exception {
    // The engine bought in a_ must come back from the kept record stores.
    Emu.restart();
    Emu.press(2, FIRE);
    assertEquals("the purchase was saved", 1, Emu.num("engineIndex"));
    Emu.press(501, DOWN);
    Emu.key(DOWN);
    Emu.key(FIRE); // settings
    // On the settings screen (311), Right on the first row turns music off, and Down then Right
    // turns vibration off.
    Emu.press(311, RIGHT);
    assertEquals("music off", 0, Emu.num("bgmOn"));
    Emu.key(DOWN);
    Emu.key(RIGHT);
    assertEquals("vibration off", 0, Emu.num("vibrationOn"));
    Emu.key(FIRE); // leaving saves
    assertTrue(Emu.waitFor("mode", 501));

    Emu.restart();
    Emu.press(2, FIRE);
    assertEquals(0, Emu.num("bgmOn"));
    assertEquals(0, Emu.num("vibrationOn"));
    // Fast speed was never touched, so it keeps its value of 1 through the save and the reload.
    assertEquals(1, Emu.num("fastSpeedOn"));
  }

  @Test
  public void c_helpPagesTurn() throws Exception {
    Emu.press(501, DOWN);
    for (int i = 0; i < 2; i++)
      Emu.key(DOWN);
    Emu.key(FIRE); // help
    // Right moves from page 0 to page 1.
    Emu.press(321, RIGHT);
    assertEquals(1, Emu.num("selectedIndex"));
    assertTrue("the help text wraps to more than one page", Emu.num("lastTextPageIndex") > 0);
    // From page 1, the first Left goes to page 0 and the second wraps round to lastTextPageIndex +
    // 1.
    Emu.key(LEFT);
    Emu.key(LEFT);
    assertEquals("turns back round to the last page", Emu.num("lastTextPageIndex") + 1, Emu.num("selectedIndex"));
    Emu.key(FIRE);
    assertTrue("any other key goes back", Emu.waitFor("mode", 501));
  }
}
