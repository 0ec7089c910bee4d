import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts Midlet on MicroEmulator's Headless device inside the test JVM (in-memory
 * record stores, no window) and reads the game's fields. One MIDlet per JVM, so each test class
 * runs in a fresh fork.
 */
final class Emu {
  static GameScreen game;

  static GameScreen start() throws Exception {
    System.setProperty("java.awt.headless", "true");
    // Headless leaves the locale unset, and the game reads it at start.
    System.setProperty("microedition.locale", "en-US");
    Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
    for (int i = 0; i < 200 && game == null; i++) {
      MIDlet m = MIDletBridge.getCurrentMIDlet();
      if (m != null && Display.getDisplay(m).getCurrent() instanceof GameScreen)
        game = (GameScreen) Display.getDisplay(m).getCurrent();
      else
        Thread.sleep(50);
    }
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

  /** Presses and releases a key as the phone reports it (digits '0'..'9', or MIDP codes). */
  static void key(int code) throws Exception {
    game.keyPressed(code);
    Thread.sleep(60);
    game.keyReleased(code);
    Thread.sleep(200);
  }
}
