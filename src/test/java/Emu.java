import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Test helper: starts Midlet on MicroEmulator's Headless device inside the test JVM (in-memory
 * record stores, no window) and reads the game's fields. One MIDlet per JVM, so each test class
 * runs in a fresh fork.
 */
final class Emu {
  static GameScreen game;
  /** The phone's locale, which the game reads at start; null for a phone that defines none. */
  static String locale = "en-US";

  static GameScreen start() throws Exception {
    return start(null);
  }

  static GameScreen start(RecordStoreManager stores) throws Exception {
    System.setProperty("java.awt.headless", "true");
    // Headless leaves the locale unset unless it is set here.
    if (locale == null)
      System.clearProperty("microedition.locale");
    else
      System.setProperty("microedition.locale", locale);
    Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
    if (stores != null)
      ((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(stores);
    for (int i = 0; i < 200 && game == null; i++) {
      MIDlet m = MIDletBridge.getCurrentMIDlet();
      if (m != null && Display.getDisplay(m).getCurrent() instanceof GameScreen)
        game = (GameScreen) Display.getDisplay(m).getCurrent();
      else
        Thread.sleep(50);
    }
    // MicroEmulator's event queue is not thread-safe against the many repaint calls made while
    // images load, and now and then the game thread dies there; such a start is made again.
    Thread loop = (Thread) get("gameThread");
    for (int i = 0; i < 1000 && loop.isAlive() && num("mode") == -1; i++)
      Thread.sleep(20);
    if (!loop.isAlive() && retries++ < 2) {
      game = null;
      return start(stores);
    }
    return game;
  }

  private static int retries;

  /**
   * Quits the game and starts the MIDlet again as the phone would, its record stores kept: a new
   * emulator and a new MIDlet, handed the old in-memory record stores before the game loads.
   */
  static GameScreen restart() throws Exception {
    RecordStoreManager stores = MIDletBridge.getMicroEmulator().getRecordStoreManager();
    game.running = false;
    Thread.sleep(500);
    game = null;
    start(stores);
    return game;
  }

  static Object get(String name) throws Exception {
    Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(game);
  }

  static int num(String name) throws Exception {
    return ((Number) get(name)).intValue();
  }

  static void set(String name, Object value) throws Exception {
    Field f = GameScreen.class.getDeclaredField(name);
    f.setAccessible(true);
    f.set(game, value);
  }

  /** Waits up to ten seconds until the named int field holds the value. */
  static boolean waitFor(String name, int value) throws Exception {
    for (int i = 0; i < 500; i++) {
      if (num(name) == value)
        return true;
      Thread.sleep(20);
    }
    return false;
  }

  /** Waits for the screen to settle on the mode, then presses the key. */
  static void press(int mode, int code) throws Exception {
    if (!waitFor("mode", mode) || !waitFor("actionState", -3))
      throw new AssertionError("screen " + mode + " not reached, at " + num("mode"));
    key(code);
  }

  static int gameKey(int action) {
    return game.getKeyCode(action);
  }

  /**
   * The digit drawn at (x, y) in the back buffer: each digit placeholder image is one plain colour
   * whose green part encodes the digit (0x20 + 0x18 * digit, red and blue 0xff); -1 for none.
   */
  static int digitAt(int x, int y) throws Exception {
    int[] px = new int[1];
    ((javax.microedition.lcdui.Image) get("backBuffer")).getRGB(px, 0, 1, x + 3, y + 5, 1, 1);
    int g = (px[0] >> 8) & 0xff;
    return (px[0] & 0xff00ff) == 0xff00ff && (g - 0x20) % 0x18 == 0 ? (g - 0x20) / 0x18 : -1;
  }

  /** Finishes the race under way: the car is put just before the line of its last lap. */
  static void finishRace() throws Exception {
    if (!waitFor("state", 2))
      throw new AssertionError("not driving");
    key(gameKey(javax.microedition.lcdui.Canvas.UP));
    set("lapsCompleted", num("totalLaps") - 1);
    set("playerTrackPos", num("trackBlockCount") * 6000 - 100);
    if (!waitFor("state", 5))
      throw new AssertionError("no result popup");
  }

  /** Presses and releases a key as the phone reports it (digits '0'..'9', or MIDP codes). */
  static void key(int code) throws Exception {
    game.keyPressed(code);
    Thread.sleep(60);
    game.keyReleased(code);
    Thread.sleep(200);
  }
}
