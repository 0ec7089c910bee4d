import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class StartTest {
  @BeforeClass
  public static void boot() throws Exception {
    Emu.start();
  }

  @Test
  public void startLoadsAndReachesTitle() throws Exception {
    assertTrue("the canvas is shown", Emu.game != null);
    // The locale's language loads at once, so the loading gauge (-1), logo (0) and title (2) follow.
    assertTrue("title reached", Emu.waitFor("mode", 2));
  }
}
