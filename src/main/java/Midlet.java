import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Midlet extends MIDlet {
  private GameScreen canvas;
  
  protected void pauseApp() {
    if (canvas != null) {
      canvas.stopSound();

      // Cleared on every pause; only the branch below restores it.
      canvas.pauseMenuOpened = false;
      canvas.paused = true;      
      
      // Switch to state 6 when interrupted in mode 99, except in states 4, 5, 6 and 8
      if (canvas.mode == 99
          && canvas.state != 6
          && canvas.state != 8
          && canvas.state != 4
          && canvas.state != 5) {
        canvas.pauseMenuOpened = true;
        // Captured before setState(6) replaces the current state.
        canvas.stateBeforePause = canvas.state;
        canvas.selectedIndex = 0;
        canvas.setState(6);
      }
    }
  }

  protected void destroyApp(boolean flag) {
    if (canvas != null)
      canvas.running = false;
  }
  
  protected void startApp() {
    // startApp runs again on resume, so the existing canvas is reused.
    if (canvas == null)
      canvas = new GameScreen(this);
    // A resumed canvas that is still current is only shown again: MicroEmulator would follow its
    // showNotify with a hideNotify for the same canvas, which leaves it paused.
    if (Display.getDisplay(this).getCurrent() == canvas)
      canvas.showNotify();
    else
      Display.getDisplay(this).setCurrent(canvas);
  }
}
