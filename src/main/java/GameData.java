/*
 * Plain holder for two images, a hotspot offset and a path string.
 */
import javax.microedition.lcdui.Image;

final class GameData {
  public GameData() {
  }

  /**
   * The hotspot offsets start at zero until they are assigned.
   */
  int hotspotX = 0, hotspotY = 0;
  Image sprite, spriteAlt;
  String path;
}
