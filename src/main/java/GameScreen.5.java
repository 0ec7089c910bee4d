/*
 * Canvas for a 176×220 MIDP game screen. Key presses and releases are turned into small internal
 * codes and queued in a ten-slot ring buffer. paint() shows one of three things: a language list,
 * an animated fill gauge with a percentage label, or the back buffer. Helpers draw through the
 * shared graphics field, and those that change its colour put it back afterwards. Other helpers
 * format numbers into zero-terminated byte strings, keep int arrays as one big-endian RecordStore
 * record, and play MIDI resources through a single Player.
 */
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameScreen extends GameCanvas implements Runnable {
    public boolean running;
    public boolean paused;
    private Image backBuffer;
    private Graphics graphics;

    /**
     * paint and the key handlers branch on this: -2 shows the language list and routes keys to
     * selectLanguage, -1 ignores key presses, and 2 ignores key releases.
     */
    int mode;
    private Random random;
    /**
     * Read position of the key ring buffer. A write whose advanced position would equal this value
     * is dropped, because the buffer counts as full.
     */
    private int dataCount;
    /**
     * Ring storage for queued key codes. It is indexed by dataLen and wraps at MAX_STATUS.
     */
    private int[] dataIndex;
    /**
     * Ring capacity. One slot always stays empty to tell full from empty, so at most nine codes
     * wait at once.
     */
    private static int MAX_STATUS = 10;

    private int currentColor;

    private boolean paused2;
    private int keyCode;
    /**
     * Write position of the key ring buffer. It advances by one per queued code and wraps to 0 at
     * MAX_STATUS.
     */
    private int dataLen;

    // sounds
    private static int currentSound;
    public final int NONESOUND = -1;
    public final int SNDMENUSELECT = 0;
    public final int SNDTITLE = 1;
    public final int SNDBGM = 2;

    /**
     * Numerator of the gauge progress in paint. gameOver is the denominator and must be non-zero
     * whenever the gauge is drawn.
     */
    private int elapsedTime;
    private int gameOver;

    private Display display;
    private GameData cursor;

    // background
    private Image bgImage;
    private Image eyeImage;

    private Image imgFrameB;
    private Image digitImage;

    private int drawMode;

    private int colorMode;

    int subMode;
    int subStep;
    int subTimer;

    /**
     * Stores mTarget as both coordinates of slot 0, a repeat count of 1 and the current time.
     * iTarget does not affect the result.
     */
    private void radioTargetsStatus(int mTarget, int iTarget) {
        yPositions[0] = mTarget;
        xPositions[0] = mTarget;
        slotRepeat[0] = 1;
        timestamps[0] = System.currentTimeMillis();
    }

    /**
     * Vibrates for a fixed 1000 ms through the Display.
     */
    private void vibrate(int duration) {
        display.vibrate(1000);
    }

    /**
     * Synchronized with the game's other synchronized methods. A paused or mode -2 screen always
     * starts from the back buffer and then draws bgImage2 on top.
     */
    public final synchronized void paint(Graphics graphics) {
        if (mode == -2 || paused2 || paused) {

            // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the buffer covers the canvas from the
            // origin.
            graphics.drawImage(backBuffer, 0, 0, 20);
            // Anchor 17 is TOP | HCENTER, so the image is centred on x = 88, the middle of the
            // 176-pixel width.
            graphics.drawImage(bgImage2, 88, 146, 17);
            if (!paused) {
                if (mode == -2) {
                    Graphics g = graphics;

                    // Language screen: the clip is reset, the whole canvas is filled white, and
                    // fixed shapes are drawn behind the list.
                    g.setClip(0, 0, 176, 220);
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 176, 220);
                    g.setColor(13158600);
                    g.fillArc(30, 42, 116, 116, 180, 180);
                    g.fillRect(15, 85, 30, 15);
                    g.fillRect(131, 85, 30, 15);
                    g.fillArc(65, 65, 17, 20, 360, 360);
                    g.fillArc(96, 65, 17, 20, 360, 360);
                    g.setColor(0xffffff);
                    g.fillArc(45, 57, 86, 86, 180, 180);

                    final int buttonHeight = smallFont.getHeight() + 2;
                    // The list block is centred vertically using the small font's height. With
                    // hudMode 3 and a font 14 high, buttonHeight is 16 and topY is (220 − 48) / 2
                    // = 86. Rows are spaced by the medium font's height.
                    final int topY = (220 - hudMode * buttonHeight) >> 1;
                    g.setColor(0x000000); // Text colour
                    g.setFont(mediumFont);
                    for (int i = 0; i < hudMode; i++) {
                        // Entries are numbered from 1. The left edge sits on x = 88, so text
                        // starts at the screen's centre. availableLangs must hold at least hudMode
                        // valid indexes into langNames.
                        g.drawString("" + (i + 1) + ". " + langNames[availableLangs[i]], 88,
                                topY + i * (mediumFont.getHeight() + 2), Graphics.TOP | Graphics.LEFT);
                    }
                } else {
                    // The gauge needs all three images, and nothing is drawn if any of them failed
                    // to load.
                    if ((digitImage != null) && (imgFrameB != null) && (bgImage != null)) {
                        graphics.setColor(0xffffff);
                        graphics.fillRect(0, 0, 176, 220);
                        graphics.drawImage(bgImage2, 88, 146, 17);

                        // Fill level inside the frame. It runs from the frame height when
                        // elapsedTime is 0 down to −2 × bgImage height when elapsedTime equals
                        // gameOver. Example: frame 100, bg 20, gameOver 1000, elapsed 500 gives
                        // 100 − 500 × 140 / 1000 = 30.
                        int offset = imgFrameB.getHeight() - elapsedTime * (imgFrameB.getHeight() + bgImage.getHeight() * 2) / gameOver;
                        graphics.setClip((176 - imgFrameB.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2,
                                imgFrameB.getWidth(), imgFrameB.getHeight() - 1);
                        graphics.setColor(0xdb0000);
                        graphics.fillRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), imgFrameB.getHeight() - offset - 1);
                        // offset % 3 picks one of three surface frames. A remainder of 2 draws the
                        // image's top half, 1 draws a white strip, and 0 draws the bottom half.
                        // Once offset is negative, Java's remainder is 0 or negative, so only the
                        // bottom-half branch runs.
                        if (offset % 3 >= 2) {
                            graphics.clipRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), bgImage.getHeight() / 2 - 2);
                            graphics.drawImage(bgImage, (176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, 0);
                        } else {
                            if (offset % 3 >= 1) {
                                graphics.setColor(0xffffff);
                                graphics.fillRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), bgImage.getHeight() / 4);
                            } else {
                                // Here the image is shifted up by half its height plus one. The
                                // clip then shows only its lower half at the fill level.
                                graphics.clipRect((176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset, bgImage.getWidth(), bgImage.getHeight() / 2 - 2);
                                graphics.drawImage(bgImage, (176 - bgImage.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 + offset - bgImage.getHeight() / 2 - 1, 0);
                            }
                        }

                        graphics.setClip(0, 0, 176, 220);
                        graphics.setColor(0xffffff);
                        // A white band one bgImage height tall is drawn just above the frame. It
                        // blanks whatever the surface image drew there once offset went negative.
                        graphics.fillRect((176 - imgFrameB.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2 - bgImage.getHeight(), imgFrameB.getWidth(), bgImage.getHeight());
                        graphics.drawImage(imgFrameB, (176 - imgFrameB.getWidth()) / 2, (220 - imgFrameB.getHeight()) / 2, 0);
                        // The eye overlay shows only while offset is between −14 and −8 inclusive.
                        if ((offset < -7) && (offset >= -14)) {
                            graphics.drawImage(eyeImage, (176 - imgFrameB.getWidth()) / 2 + 25, (220 - imgFrameB.getHeight()) / 2, 0);
                        }

                        // The percentage climbs 1.3 times faster than elapsedTime and is capped at
                        // 100. It therefore reaches 100 at about 77 percent of gameOver. Example:
                        // 500 of 1000 gives 65.
                        int second = elapsedTime * 130 / gameOver;
                        if (second > 100) {
                            second = 100;
                        }

                        int stX = (176 - imgFrameB.getWidth()) / 2 + imgFrameB.getWidth() + 3;
                        // The label rises with the percentage, from the frame's bottom at 0 to its
                        // top at 100. It sits 3 pixels to the right of the frame.
                        int stY = (220 - imgFrameB.getHeight()) / 2 + imgFrameB.getHeight() - second * imgFrameB.getHeight() / 100;

                        // width of one digit cell in the digit strip
                        int clW = 4;
                        int nH = digitImage.getHeight();
                        // A digit strip 50 or more pixels wide uses 5-pixel cells instead of 4.
                        if (digitImage.getWidth() >= 50) {
                            clW++;
                        }

                        // Becomes true once a hundreds digit is drawn. This forces a tens digit
                        // even when it is 0, so 100 prints all three digits.
                        boolean bRender = false;
                        int nY = stY;
                        int nX = stX;

                        Graphics g = graphics;
                        int second2 = second;
                        g.setColor(0xffffff);
                        // Clears a 16×5 area behind the label before the digits are drawn.
                        g.fillRect(nX, nY, 8 * 2, 5);
                        if (second2 > 100) {
                            second2 = 100;
                        }

                        int t1 = second2 / 100;
                        second2 %= 100;

                        if (t1 > 0) {
                            g.setClip(nX, nY, clW - 1, nH);
                            // Each digit shows through a clip one pixel narrower than a cell. The
                            // strip is shifted left by clW + 1 + digit × clW pixels to put that
                            // digit's cell under the clip.
                            g.drawImage(digitImage, nX - clW - 1 - t1 * clW, nY, 0);
                            nX += clW;
                            bRender = true;
                        }

                        int t2 = second2 / 10;
                        int t3 = second2 % 10;
                        // Leading zeros are skipped. For 65: t1 = 0 is skipped, 6 is drawn at stX
                        // and 5 at stX + clW.
                        if ((t2 > 0) || bRender) {
                            g.setClip(nX, nY, clW - 1, nH);
                            g.drawImage(digitImage, nX - clW - 1 - t2 * clW, nY, 0);
                            nX += clW;
                        }

                        // The units digit is drawn for every non-negative value, so 0 prints as a
                        // single digit.
                        if (t3 >= 0) {
                            g.setClip(nX, nY, clW - 1, nH);
                            g.drawImage(digitImage, nX - clW - 1 - t3 * clW, nY, 0);
                            nX += clW;
                        }
                        // After the number, the strip's first clW columns are drawn unshifted at
                        // the next cell position.
                        g.setClip(nX, nY, clW, nH);
                        g.drawImage(digitImage, nX, nY, 0);
                    }
                }
            }
        } else {
            // Normal play: only the back buffer is copied, because game drawing goes to backBuffer
            // through the graphics field.
            graphics.drawImage(backBuffer, 0, 0, 20);

            // frameCounter2 moves from 0 to 1 on the first normal paint. After more than five
            // paints, every paint calls setViewBounds(1).
            if (frameCounter2 == 0) {
                frameCounter2 = 1;
            }
            // Wrapping at 20000 keeps the counter from overflowing. Because of the wrap, frameTick
            // is 5 or less again for six paints in every 20000.
            frameTick = (frameTick + 1) % 20000;
            if (frameCounter2 == 1 && frameTick > 5) {
                setViewBounds(1);
            }
        }
    }

    /**
     * Every release outside mode 2 queues code 255, whichever key it was.
     */
    protected final void keyReleased(int key) {
        if (mode == 2) {
            return;
        }
        int prevDataLength = dataLen;

        keyCode = 255;

        dataLen++;

        if (dataLen >= MAX_STATUS) {
            dataLen = 0;
        }

        // Same ring rule as in keyPressed. Example: dataCount 3 and dataLen 2 advance to 3, which
        // equals dataCount, so dataLen goes back to 2 and the code is lost.
        if (dataLen != dataCount) {
            dataIndex[prevDataLength] = keyCode;
        } else {
            dataLen = prevDataLength;
        }
    }

    /**
     * Turns a key into one internal code and appends it to the ring buffer. Unmapped keys return
     * before the buffer is touched.
     */
    protected final void keyPressed(int keycode) {
        if (mode == -2) {
            selectLanguage(keycode);
            return;
        } else {
            if (mode == -1) {
                return;
            }

            int key = keycode;

            // soft keys, digits, '#' and '*' are handled as raw key codes
            if ((key != -6) && (key != -7) && (key != -8) && ((key < KEY_NUM0) || (key > KEY_NUM9)) && (key != KEY_POUND) && (key != KEY_STAR)) {
                // getGameAction turns other key codes into UP, DOWN, LEFT, RIGHT, FIRE or 0. A 0
                // falls to default and nothing is queued.
                key = getGameAction(key);
            }
            // KEY_POUND and KEY_STAR are kept raw above but have no case here. They reach default
            // and are not queued.
            switch (key) {
                case -8:
                case -7:
                    // Raw codes -7 and -8 both queue -8.
                    keyCode = -8;
                    break;
                case -6:
                    keyCode = 12;
                    break;
                case UP:
                    keyCode = 18;
                    break;
                case LEFT:
                    keyCode = 16;
                    break;
                case RIGHT:
                    keyCode = 17;
                    break;
                case DOWN:
                    keyCode = 19;
                    break;
                case FIRE:
                    keyCode = 20;
                    break;
                case KEY_NUM0:
                    keyCode = 10;
                    break;
                case KEY_NUM1:
                    keyCode = 1;
                    break;
                case KEY_NUM2:
                    keyCode = 2;
                    break;
                case KEY_NUM3:
                    keyCode = 3;
                    break;
                case KEY_NUM4:
                    keyCode = 4;
                    break;
                case KEY_NUM5:
                    keyCode = 5;
                    break;
                case KEY_NUM6:
                    keyCode = 6;
                    break;
                case KEY_NUM7:
                    keyCode = 7;
                    break;
                case KEY_NUM8:
                    keyCode = 8;
                    break;
                case KEY_NUM9:
                    keyCode = 9;
                    break;
                default:
                    return;
            }
            // prevDataLength is the slot that receives the code. dataLen is only left advanced if
            // that slot does not run into the reader.
            int prevDataLength = dataLen;

            dataLen++;

            if (dataLen >= MAX_STATUS) {
                dataLen = 0;
            }

            if (dataLen != dataCount) {
                dataIndex[prevDataLength] = keyCode;
            } else {
                dataLen = prevDataLength;
            }
        }
    }

    /**
     * Asks for a repaint of the region canvasWidth × brakeTime from the origin. serviceRepaints
     * blocks until paint has run.
     */
    private void repaintScreen() {
        repaint(0, 0, canvasWidth, brakeTime);
        serviceRepaints();
    }

    /**
     * Covers the full 176×220 canvas in the given colour, then restores the previous colour for
     * later drawing.
     */
    private void fillBackground(int color) {
        int prevColor = graphics.getColor();

        graphics.setColor(color);
        graphics.fillRect(0, 0, CANVAS_WIDTH, CANVAS_HEIGHT);

        graphics.setColor(prevColor);
    }

    /**
     * Draws a zero-terminated byte string at y = 21, decoded with the platform's default charset.
     * currentColor is applied first, and the caller's colour is restored afterwards.
     */
    private void drawAlignedText(int xPos, int yPos, byte[] text) {
        int prevColor = graphics.getColor();

        if (prevColor != currentColor) {
            setShadedColor(currentColor);
        }
        int textLength = cStringLength(text);
        // drawMode 1 centres the text on x = 173 and drawMode 2 puts its right edge at x = 173.
        // Any other value uses xPos as the left edge.
        switch (drawMode) {
            case 1:
                xPos = 173 - defaultFont.stringWidth(new String(text, 0, cStringLength(text))) / 2;
                break;
            case 2:
            {
                xPos = 173 - defaultFont.stringWidth(new String(text, 0, cStringLength(text)));
                break;
            }
            default:
                break;
        }

        graphics.drawString(new String(text, 0, textLength), xPos, 21, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(prevColor);
    }

    /**
     * Corners can be given in any order and are treated as inclusive. Example: (5,7) to (2,3)
     * fills 4 × 5 pixels starting at (2,3). The color array does not affect the fill.
     */
    private void fillArea(int x1, int y1, int x2, int y2) {
        int[] color = {255, 190, 125, 50, 0};

        if (x1 > x2) {
            int xMin = x2;
            int xMax = x1;

            x1 = xMin;
            x2 = xMax;
        }

        if (y1 > y2) {
            int yMin = y2;
            int yMax = y1;

            y1 = yMin;
            y2 = yMax;
        }

        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    private void fillRegion(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            int xMin = x2;
            int xMax = x1;

            x1 = xMin;
            x2 = xMax;
        }
        if (y1 > y2) {
            int yMin = y2;
            int yMax = y1;

            y1 = yMin;
            y2 = yMax;
        }
        graphics.fillRect(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    /**
     * drawRect's outline covers width + 1 by height + 1 pixels. Passing x2 − x1 therefore outlines
     * exactly the inclusive corners that fillArea and fillRegion fill.
     */
    private void drawBox(int x1, int y1, int x2, int y2) {
        if (x1 > x2) {
            int xMin = x2;
            int xMax = x1;

            x1 = xMin;
            x2 = xMax;
        }
        if (y1 > y2) {
            int yMin = y2;
            int yMax = y1;

            y1 = yMin;
            y2 = yMax;
        }
        graphics.drawRect(x1, y1, x2 - x1, y2 - y1);
    }

    private void drawLine(int x1, int y1, int x2, int y2) {
        graphics.drawLine(x1, y1, x2, y2);
    }

    /**
     * Each component must be in 0..255, or its bits spill into the next channel.
     */
    private void setColorRgb(int r, int g, int b) {
        setShadedColor(r << 16 | g << 8 | b);
    }

    /**
     * colorMode is set to 3 before the switch, so colour always goes to setColor unchanged and
     * colorMode stays 3 afterwards. In the blending branches, case 2 with r = 90 would give 90 +
     * 165 / 3 = 145.
     */
    private void setShadedColor(int colour) {
        int tempColour;
        colorMode = 3;
        final int r = (colour >> 16) & 0xff;
        final int g = (colour >> 8) & 0xff;
        final int b = colour & 0xff;
        switch (colorMode) {
            case 0:
                graphics.setColor(0xffffff);
                return;
            case 1: // two thirds towards white
                tempColour = (r + ((255 - r) << 1) / 3) << 16;
                tempColour |= (g + ((255 - g) << 1) / 3) << 8;
                tempColour |= b + ((255 - b) << 1) / 3;
                graphics.setColor(tempColour);
                return;
            case 2: // one third towards white
                tempColour = (r + (255 - r) / 3) << 16;
                tempColour |= (g + (255 - g) / 3) << 8;
                tempColour |= b + (255 - b) / 3;
                graphics.setColor(tempColour);
                return;
            case 3:
                graphics.setColor(colour);
                return;
            case 4: // one third towards black
                tempColour = (r - (r / 3)) << 16;
                tempColour |= (g - (g / 3)) << 8;
                tempColour |= b - (b / 3);
                graphics.setColor(tempColour);
                return;
            case 5: // two thirds towards black
                tempColour = (r - ((r << 1) / 3)) << 16;
                tempColour |= (g - ((g << 1) / 3)) << 8;
                tempColour |= b - ((b << 1) / 3);
                graphics.setColor(tempColour);
                return;
            case 6:
                graphics.setColor(0x000000);
                break;
            default:
                break;
        }
    }

    /**
     * currentColor is set to colorPalette[0], whatever the rank arguments are.
     */
    private void loadColor(int currentRank, int rankCount) {
        currentColor = colorPalette[0];
    }

    /**
     * Any failure to load yields null. Callers treat null as missing art and skip drawing.
     */
    private static Image createImageOrNull(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Variant 0 uses name.png and any other variant uses name_d.png. Each image is loaded on first
     * use and cached on the GameData. A failed load leaves the field null, so the next call tries
     * again.
     */
    private void drawSprite(int x, int y, GameData sprite, int variant) {
        if (variant == 0) {
            if (sprite.image == null) {
                sprite.image = createImageOrNull(sprite.name + ".png");
                if (sprite.image == null) {
                    return;
                }
            }
            // The anchor is subtracted, so (x, y) marks the sprite's anchor point rather than its
            // top-left corner.
            graphics.drawImage(sprite.image, x - sprite.anchorX, y - sprite.anchorY, 0);
            return;
        }
        if (sprite.altImage == null) {
            sprite.altImage = createImageOrNull(sprite.name + "_d.png");
            if (sprite.altImage == null) {
                return;
            }
        }
        graphics.drawImage(sprite.altImage, x - sprite.anchorX, y - sprite.anchorY, 0);
    }

    /**
     * Only loads and caches the main image so a later draw does not load it mid-frame. The local
     * variable has no effect.
     */
    private void preloadSprite(GameData sprite) {
        if (sprite.image == null) {
            sprite.image = createImageOrNull(sprite.name + ".png");
            Image loaded = sprite.image;
        }
    }

    private void drawSpritePlain(int x, int y, GameData sprite) {
        if (sprite.image == null) {
            sprite.image = createImageOrNull(sprite.name + ".png");
            if (sprite.image == null) {
                return;
            }
        }
        graphics.drawImage(sprite.image, x - sprite.anchorX, y - sprite.anchorY, 0);
    }

    /**
     * With the TOP | RIGHT anchor, x − anchorX becomes the image's right edge rather than its
     * left.
     */
    private void drawSpriteTopRight(int x, int y, GameData sprite, int variant) {
        if (sprite.image == null) {
            sprite.image = createImageOrNull(sprite.name + ".png");
            if (sprite.image == null) {
                return;
            }
        }
        graphics.drawImage(sprite.image, x - sprite.anchorX, y - sprite.anchorY, Graphics.TOP | Graphics.RIGHT);
    }

    /**
     * The y argument is not used: the top edge is fixed at 137 − anchorY. The horizontal offset
     * puts the alternate image's right edge at x + anchorX.
     */
    private void drawAltSpriteRightAligned(int x, int y, GameData sprite, int variant) {
        if (sprite.altImage == null) {
            sprite.altImage = createImageOrNull(sprite.name + "_d.png");
            if (sprite.altImage == null) {
                return;
            }
        }
        graphics.drawImage(sprite.altImage, x - sprite.altImage.getWidth() + sprite.anchorX, 137 - sprite.anchorY, 0);
    }

    // stores the ints big-endian as the first record of the store
    private static void saveRecord(int[] values, int count, String storeName) {
        try {
            // Four bytes per value, most significant first. count must not exceed values.length.
            byte[] data = new byte[count << 2];
            for (int i = 0; i < count; i++) {
                data[i << 2] = (byte) (values[i] >>> 24);
                data[(i << 2) + 1] = (byte) (values[i] >> 16);
                data[(i << 2) + 2] = (byte) (values[i] >> 8);
                data[(i << 2) + 3] = (byte) values[i];
            }
            RecordStore store;
            // An empty store gets a new record. Otherwise record 1 is overwritten in place. Any
            // exception ends the save silently.
            if ((store = RecordStore.openRecordStore(storeName, true)).getNumRecords() <= 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Reverses saveRecord into values[0..count). Example: the bytes 00 00 01 2C read back as 300.
     */
    private static void loadRecord(int[] values, int count, String storeName) {
        try {
            RecordStore store;
            byte[] record = (store = RecordStore.openRecordStore(storeName, true)).getRecord(1);
            store.closeRecordStore();
            for (int i = 0; i < count; i++) {
                if (record != null && record.length >= (i << 2) + 4) {
                    // Each byte is masked to its own 8 bits so sign extension of Java bytes cannot
                    // corrupt the higher bytes.
                    values[i] = record[(i << 2) + 3] & 0xff | record[(i << 2) + 2] << 8 & 0xff00
                            | record[(i << 2) + 1] << 16 & 0xff0000 | record[i << 2] << 24 & ~0xffffff;
                } else {
                    // Values past the end of a shorter record read as 0.
                    values[i] = 0;
                }
            }
        } catch (Exception e) {
            // A missing record 1 or any store error zeroes all count values.
            for (int i = 0; i < count; i++) {
                values[i] = 0;
            }
        }
    }

    /**
     * The result is the magnitude of nextInt modulo range, which is 0..range − 1 for a positive
     * range. A zero range returns 0 before the modulo can divide by zero.
     */
    private int randomInt(int min, int range) {
        int value = random.nextInt();
        if (0 == range) {
            return 0;
        }
        if (value > 0) {
            return value % range;
        }
        return -value % range;
    }

    // writes the decimal digits of value as a zero-terminated byte string
    private static void intToBytes(byte[] out, int value) {
        // pos is the index of the last byte written. The output must hold up to a sign, ten digits
        // and the terminator, which is 12 bytes.
        int pos = -1;
        if (value == 0) {
            pos++;
            out[0] = '0';
        } else if (value < 0) {
            int rest = -value;
            pos++;
            out[0] = '-';
            int divisor;
            // The guard pos == 0 stops this loop as soon as the first non-zero digit follows the
            // '-'. Leading zeros are never written.
            for (divisor = 1000000000; divisor > 0 && pos == 0; divisor /= 10) {
                int digit;
                if ((digit = rest / divisor) > 0) {
                    pos++;
                    out[pos] = (byte) (digit + '0');
                }
                rest %= divisor;
            }
            // The remaining divisors write every digit, zeros included. For 305, 3 is found at
            // divisor 100, then 0 and 5 are written here.
            for (; divisor > 0; divisor /= 10) {
                pos++;
                out[pos] = (byte) (rest / divisor + '0');
                rest %= divisor;
            }
        } else {
            int divisor;
            // Same scheme without a sign, so the guard is pos == -1, which holds until the first
            // digit is written.
            for (divisor = 1000000000; divisor > 0 && pos == -1; divisor /= 10) {
                int digit;
                if ((digit = value / divisor) > 0) {
                    pos++;
                    out[pos] = (byte) (digit + '0');
                }
                value %= divisor;
            }
            for (; divisor > 0; divisor /= 10) {
                pos++;
                out[pos] = (byte) (value / divisor + '0');
                value %= divisor;
            }
        }
        pos++;
        out[pos] = 0;
    }

    // expands "%d" and "%[0]<width>d" placeholders with args into a zero-terminated byte string
    private void formatText(byte[] out, String format, int[] args) {
        // pos indexes the format bytes, outPos the output and argIndex the next argument. out must
        // be large enough for the expanded text and its terminator.
        int pos = 0;
        int outPos = 0;
        int argIndex = 0;
        int[] spec = new int[2];
        byte[] bytes = format.getBytes();
        while (pos < bytes.length) {
            // Bytes 0..127 are handled one at a time. Any other byte is copied together with the
            // byte after it as a pair.
            if (bytes[pos] < 128 && bytes[pos] >= 0) {
                // spec[0]: length of the placeholder, spec[1]: padding character
                spec[0] = 0;
                spec[1] = ' ';
                int scan = pos;
                int width = 0;
                int parsedWidth;
                if (bytes[scan++] == '%') {
                    spec[0]++;
                    // A '0' right after '%' selects zero padding. It is also read as the first
                    // width digit, so "%05d" has width 5 and a spec length of 4.
                    if (bytes[scan] == '0') {
                        spec[1] = '0';
                    }
                    while (bytes[scan] >= '0' && bytes[scan] <= '9') {
                        width = width * 10 + (bytes[scan] - '0');
                        scan++;
                        spec[0]++;
                    }
                    if (bytes[scan] == 'd') {
                        spec[0]++;
                    }
                    parsedWidth = width;
                } else {
                    parsedWidth = -1;
                }
                if (parsedWidth != -1) {
                    // Plain "%d" copies the number unpadded and skips its two format bytes.
                    if (parsedWidth == 0) {
                        intToBytes(numberBuffer, args[argIndex++]);
                        int k = 0;
                        while (numberBuffer[k] != 0) {
                            out[outPos++] = numberBuffer[k++];
                        }
                        pos += 2;
                        continue;
                    }
                    intToBytes(numberBuffer, args[argIndex++]);
                    // Padding fills up to the width, but longer numbers are not cut. "%05d" with
                    // 42 gives "00042" and "%3d" with 7 gives two spaces then "7".
                    int padding = parsedWidth - cStringLength(numberBuffer);
                    while (padding-- > 0) {
                        out[outPos++] = (byte) spec[1];
                    }
                    int k = 0;
                    while (numberBuffer[k] != 0) {
                        out[outPos++] = numberBuffer[k++];
                    }
                    pos += spec[0];
                    continue;
                }
                out[outPos++] = bytes[pos++];
                continue;
            }
            out[outPos++] = bytes[pos++];
            out[outPos++] = bytes[pos++];
        }
        out[outPos] = 0;
    }

    /**
     * Reuses the shared formatArgs array, which needs room for two values, so no array is
     * allocated per call.
     */
    private void formatTextWithArgs(byte[] out, String format, int arg1, int arg2) {
        formatArgs[0] = arg1;
        formatArgs[1] = arg2;
        formatText(out, format, formatArgs);
    }

    /**
     * Returns the index of the first zero byte, or the array length if there is none.
     */
    private static int cStringLength(byte[] text) {
        int i;
        for (i = 0; i < text.length; i++) {
            if (text[i] == 0) {
                return i;
            }
        }
        return i;
    }

    private static int abs(int value) {
        if (value < 0) {
            return value * -1;
        }
        return value;
    }

    /**
     * Corners are inclusive, as in fillRegion, but are not swapped, so x1 ≤ x2 and y1 ≤ y2 are
     * required.
     */
    private void setClipRegion(int x1, int y1, int x2, int y2) {
        graphics.setClip(x1, y1, x2 - x1 + 1, y2 - y1 + 1);
    }

    /**
     * The first array is the destination: entries 0..part − 1 of base are copied into source.
     * count does not affect the copy.
     */
    private static void copyInts(int[] source, int[] base, int part, int count) {
        for (int pos = 0; pos < part; pos++) {
            source[pos] = base[pos];
        }
    }

    /**
     * Slot 0 of these arrays is written by radioTargetsStatus. timestamps holds
     * System.currentTimeMillis values.
     */
    private long[] timestamps;
    private int[] xPositions;
    private int[] yPositions;

    private Image bgImage2;
    private Image backgroundImage;

    /**
     * Static, so these values are shared by every GameScreen instance.
     */
    private static int frameCounter2 = 0;
    private static int canvasWidth = 0;

    private static int brakeTime = 0;
    private static int offsetX = 0;

    private static final int CANVAS_WIDTH = 176;
    private static final int CANVAS_HEIGHT = 220;

    private Font smallFont;
    private Font mediumFont;

    /**
     * availableLangs holds indexes into this list for the language screen.
     */
    private static String[] langNames = new String[]{"English", "Deutsch", "Espa\u00f1ol", "Italiano", "Fran\u00e7ais", "Traditional Chinese", "Chinese", "Portuguese", "Russian", "Dutch", "Polish", "Arabic", "HonKong Chinese"};
    private int[] availableLangs;
    private int hudMode;
    private Font defaultFont;

    private int[] slotRepeat;

    /**
     * formatArgs is scratch for formatTextWithArgs. numberBuffer receives each intToBytes result
     * inside formatText.
     */
    private int[] formatArgs;
    private byte[] numberBuffer;

    private Player musicPlayer;

    /**
     * Replaces whatever is playing with /<filename>.mid loaded as MIDI. A load failure is printed
     * and does not stop the rest of the method. Any later exception is swallowed.
     */
    private void playMusic(String filename) {
        try {
            stopSound();
            try {
                InputStream inputStream = getClass().getResourceAsStream("/" + filename + ".mid");
                /* the file is .mid */
                musicPlayer = Manager.createPlayer(inputStream, "audio/midi");
                musicPlayer.realize();
                // The stream is closed right after realize().
                inputStream.close();
            } catch (Exception e) {
                System.out.println("LoadSound error!");
            }
            if (filename.equals("sndMenuSelect")) {
                currentSound = SNDMENUSELECT;
            } else if (filename.equals("sndTitle")) {
                currentSound = SNDTITLE;
                // Only the title track loops, since -1 repeats it indefinitely. The other tracks
                // play once.
                musicPlayer.setLoopCount(-1);
            } else if (filename.equals("sndBgm")) {
                currentSound = SNDBGM;
            }
            musicPlayer.start();
        } catch (Exception e) {
            return;
        }
    }

    /**
     * Shared by playMusic and outside callers. Failures are printed and swallowed.
     */
    public final void stopSound() {
        try {
            if (currentSound != NONESOUND) {
                // The player is stopped and closed only while it is STARTED, but currentSound is
                // reset either way.
                if (musicPlayer.getState() == Player.STARTED) {
                    musicPlayer.stop();
                    musicPlayer.close();
                }
                currentSound = NONESOUND;
            }
        } catch (Exception e) {
            System.out.println("stopsound Error");
        }
    }

    public boolean gameEnded;
    /**
     * Counts normal-mode paints modulo 20000. It is static and shared with frameCounter2's gate in
     * paint.
     */
    private static int frameTick;
}
