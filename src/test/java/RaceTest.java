/*
 * Runs the training race in four steps that share one emulated game, which boot starts once and
 * carries from the title to the race screen (mode 99). JUnit runs the tests in name order (a,
 * b_app, b_pause, c), so each one starts from where the last one left the race: a_ starts driving,
 * both b_ tests pause and resume it, the second of them restarts it at the countdown, and c_
 * finishes that restarted race.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** A training race, driven through the menus and keys as a player would. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RaceTest {
  static int FIRE;

  @BeforeClass
  public static void boot() throws Exception {
    Emu.start();
    FIRE = Emu.gameKey(Canvas.FIRE);
    // The screens are title 2, main menu 501, mode list 104, track list 504 and pre-race 106; each
    // press waits for its screen to be ready before the key goes in.
    Emu.press(2, FIRE);
    Emu.press(501, FIRE); // game modes
    Emu.press(104, FIRE); // training, the only entry before any league
    Emu.press(504, FIRE); // first track
    Emu.press(106, FIRE); // pre-race screen: start
    assertTrue("race started", Emu.waitFor("mode", 99));
  }

  @Test
  public void a_carAdvancesUnderKeyInput() throws Exception {
    assertTrue("countdown ends in driving", Emu.waitFor("state", 2));
    // One press and release of Up, then 1.5 s of game ticks, must leave the car with some speed
    // and distance.
    Emu.key(Emu.gameKey(Canvas.UP));
    Thread.sleep(1500);
    assertTrue("speed", Emu.num("carSpeed") > 0);
    assertTrue("distance", Emu.num("playerTrackPos") > 0);
  }

  @Test
  public void b_appPausedAndStartedAgainResumesFromThePauseMenu() throws Exception {
    // What minimising and restoring MicroEmulator's window does.
    MIDletAccess app = MIDletBridge.getMIDletAccess(MIDletBridge.getCurrentMIDlet());
    app.pauseApp();
    Emu.game.paint(javax.microedition.lcdui.Image.createImage(176, 220).getGraphics()); // a repaint while paused
    app.startApp();
    Thread.sleep(300); // MicroEmulator runs its queued show and hide notifications
    // After the app starts again, the race does not simply go on: it waits in the pause menu, and
    // Fire resumes it.
    assertEquals("pause menu", 101, Emu.num("popupId"));
    Emu.key(FIRE); // resume
    assertTrue("resumed driving", Emu.waitFor("state", 2));
  }

  @Test
  public void b_pauseMenuResumesAndRestarts() throws Exception {
    Emu.key(Canvas.KEY_NUM0);
    assertTrue("paused", Emu.waitFor("state", 6));
    assertEquals("pause menu", 101, Emu.num("popupId"));
    // The position is read while paused, so if resume went on with the same race it can only stay
    // or grow; a restart would bring it back to 0.
    int at = Emu.num("playerTrackPos");
    Emu.key(FIRE); // resume
    assertTrue("resumed driving", Emu.waitFor("state", 2));
    assertTrue("same race", Emu.num("playerTrackPos") >= at);

    Emu.key(Canvas.KEY_NUM0);
    assertTrue(Emu.waitFor("state", 6));
    Emu.key(Emu.gameKey(Canvas.DOWN));
    Emu.key(FIRE); // restart?
    assertTrue(Emu.waitFor("popupId", 102));
    Emu.key(FIRE); // yes
    // A yes to the restart popup (102) brings the race back to countdown state 1 at position 0,
    // still in mode 99.
    assertTrue("restarted at the countdown", Emu.waitFor("state", 1));
    assertEquals(0, Emu.num("playerTrackPos"));
    assertEquals(99, Emu.num("mode"));
  }

  @Test
  public void c_lastLapEndsInTheResultPopup() throws Exception {
    // This finishes the race that was restarted in the test before, which is still under way.
    Emu.finishRace();
    assertEquals("training result popup", 106, Emu.num("popupId"));
    Emu.key(FIRE);
    assertTrue("back on the track list", Emu.waitFor("mode", 504));
    assertEquals("track cleared", 1, ((int[]) Emu.get("raceDoneFlags"))[0]);
  }
}
