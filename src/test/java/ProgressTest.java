import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Championship and time-trial results: counted, saved, loaded after a restart and shown. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
  static int FIRE, BACK = -8;

  @BeforeClass
  public static void boot() throws Exception {
    Emu.start();
    FIRE = Emu.gameKey(Canvas.FIRE);
    Emu.press(2, FIRE);
    Emu.press(501, Canvas.KEY_NUM0);
    // The main menu's key sequence 0, 9, 2, 6 opens a league without the three training races.
    for (int k : new int[] {Canvas.KEY_NUM9, Canvas.KEY_NUM2, Canvas.KEY_NUM6, Emu.gameKey(Canvas.DOWN)})
      Emu.key(k);
    Emu.key(FIRE);
  }

  @Test
  public void a_championshipWinPaysPrizeAndPoints() throws Exception {
    Emu.press(104, FIRE); // championship, preselected once a league is open
    Emu.press(103, FIRE); // new game
    Emu.press(105, FIRE); // the league
    Emu.press(502, FIRE); // first circuit
    Emu.press(106, FIRE);
    Emu.finishRace();
    assertEquals("first place", 0, Emu.num("finishRankIndex"));
    assertEquals("championship result popup", 104, Emu.num("popupId"));
    Emu.key(FIRE);
    assertTrue(Emu.waitFor("mode", 502));
    assertEquals("prize money for first place", 900, Emu.num("balance"));
    assertEquals("points for first place", 10, Emu.num("totalPoints"));
    assertEquals("circuit cleared", 1, ((int[]) Emu.get("raceDoneFlags"))[0]);

    // Fire, Left, Fire handled in one pass, as keys pressed while the canvas is hidden are: Left
    // and the second Fire come while circuit 2 is picked.
    assertTrue(Emu.waitFor("actionState", -3));
    Emu.game.hideNotify();
    Thread.sleep(100);
    for (int k : new int[] {FIRE, Emu.gameKey(Canvas.LEFT), FIRE})
      Emu.game.keyPressed(k);
    Emu.game.showNotify();
    assertTrue(Emu.waitFor("mode", 106));
    assertEquals("the cleared circuit is not picked", 1, Emu.num("circuitIndex"));
    Emu.press(106, BACK);
  }

  @Test
  public void b_timeTrialKeepsOnlyABetterTime() throws Exception {
    Emu.press(502, BACK);
    Emu.press(105, BACK);
    Emu.press(104, Emu.gameKey(Canvas.DOWN));
    Emu.key(FIRE); // time trial
    Emu.press(503, FIRE);
    Emu.press(106, FIRE);
    Emu.finishRace();
    assertEquals("time trial result popup", 105, Emu.num("popupId"));
    int time = Emu.num("raceTime");
    Emu.key(FIRE);
    assertTrue(Emu.waitFor("mode", 503));
    assertEquals("first time is the record", time, ((int[]) Emu.get("circuitBestTimes"))[0]);

    ((int[]) Emu.get("circuitBestTimes"))[0] = 1;
    Emu.press(503, FIRE);
    Emu.press(106, FIRE);
    Emu.finishRace();
    Emu.key(FIRE);
    assertTrue(Emu.waitFor("mode", 503));
    assertEquals("a slower time leaves the record", 1, ((int[]) Emu.get("circuitBestTimes"))[0]);
  }

  @Test
  public void c_restartLoadsProgressAndRecordsShowIt() throws Exception {
    Emu.restart();
    Emu.press(2, FIRE);
    assertEquals(900, Emu.num("balance"));
    assertEquals(10, Emu.num("totalPoints"));
    assertEquals(1, ((int[]) Emu.get("raceDoneFlags"))[0]);
    assertEquals(1, ((int[]) Emu.get("circuitBestTimes"))[0]);

    Emu.press(501, Emu.gameKey(Canvas.DOWN));
    Emu.key(FIRE); // records
    Emu.press(301, FIRE); // championship summary
    assertTrue(Emu.waitFor("mode", 302));
    assertTrue(Emu.waitFor("actionState", -3));
    Thread.sleep(300);
    assertEquals("points, tens", 1, Emu.digitAt(159, 115));
    assertEquals("points, units", 0, Emu.digitAt(166, 115));

    Emu.key(BACK);
    Emu.press(301, Emu.gameKey(Canvas.DOWN));
    Emu.key(FIRE); // best times
    assertTrue(Emu.waitFor("mode", 303));
    assertTrue(Emu.waitFor("actionState", -3));
    Thread.sleep(300);
    // One twelfth of a second shows as 00:00.08.
    assertEquals(0, Emu.digitAt(160, 77));
    assertEquals(8, Emu.digitAt(168, 77));

    Emu.key(BACK);
    Emu.press(301, BACK);
    Emu.press(501, Emu.gameKey(Canvas.UP));
    Emu.key(FIRE); // game modes
    Emu.press(104, Emu.gameKey(Canvas.DOWN));
    Emu.key(Emu.gameKey(Canvas.DOWN));
    Emu.key(FIRE); // tuning
    Emu.press(201, FIRE); // engines, with the money below
    assertTrue(Emu.waitFor("mode", 202));
    Thread.sleep(300);
    assertEquals("900 fills the width kept for three digits", 9, Emu.digitAt(150, 188));
  }
}
