/*
 * Starts the game on a phone that names no locale and checks that it reaches the main menu with
 * English strings, that the quit entry ends the game loop, and that after a restart with a Chinese
 * locale that has no region the game still starts, in English.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
  @BeforeClass
  public static void boot() throws Exception {
    Emu.locale = null; // a phone that names no locale gets English
    Emu.start();
  }

  @Test
  public void a_startReachesTheMainMenu() throws Exception {
    // A language loads at once: loading gauge (-1), maker's logo (0), then the title.
    assertTrue("title reached", Emu.waitFor("mode", 2));
    assertTrue(Emu.waitFor("actionState", -3));
    // Key 5 on the title screen leads on to the main menu.
    Emu.key(Canvas.KEY_NUM5);
    assertTrue("main menu reached", Emu.waitFor("mode", 501));
    assertEquals("hint strings loaded from /lang.en", "Back", ((String[]) Emu.get("hintTexts"))[1]);
    Emu.key(Emu.gameKey(Canvas.DOWN));
    assertEquals(1, Emu.num("selectedIndex"));
  }

  @Test
  public void b_quitEndsTheGameLoop() throws Exception {
    for (int i = 0; i < 3; i++)
      Emu.key(Emu.gameKey(Canvas.DOWN));
    // Three Downs from entry 1 reach entry 4, the quit entry.
    assertEquals(4, Emu.num("selectedIndex"));
    Emu.key(Emu.gameKey(Canvas.FIRE));
    assertFalse("quit clears the loop flag", Emu.game.running);
  }

  @Test
  public void c_chineseLocaleWithoutARegionStarts() throws Exception {
    // Emu.start reads the locale, so it must be set before the restart.
    Emu.locale = "zh";
    Emu.restart();
    assertTrue("title reached, in English as no Chinese strings ship", Emu.waitFor("mode", 2));
    assertEquals("en_", Emu.get("langPrefix"));
  }
}
