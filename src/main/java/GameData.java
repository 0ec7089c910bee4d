import javax.microedition.lcdui.Image;

/**
 * Plain package-access holder; fields start at zero or null.
 */
final class GameData {
  public GameData() {
  }

  int mode = 0, state = 0;
  Image sprite, spriteAlt;
  String text;
}
