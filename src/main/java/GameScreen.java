/*
 * A full-screen game canvas that keeps its resources, text and game state in fields, and here
 * fixes the view rectangle, picks a language, loads that language's hint strings, wraps text to
 * the screen width and fills the opponent array. Language choice runs through three parallel
 * tables: detectLanguage or selectLanguage settles on an index, loadLanguageStrings reads that
 * index's resource into hintTexts, and langPrefix is built from the matching suffix. View bounds,
 * lang_index, langPrefix and hintTexts are static, so every instance shares them. langcode and
 * iLang must be set before detectLanguage runs, and opponents must be allocated before initCells.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.media.Player;

public final class GameScreen extends GameCanvas implements Runnable {
	private Image bgImage2;
	private Image backgroundImage;
	/**
	 * Static table shared by every instance; several runs of entries repeat, so the same value can
	 * sit at more than one index.
	 */
	private static int[] colorPalette = { 16777215, 12632256, 8421504, 0, 16711935, 11447982, 11447952, 11447904,
			11447840, 11440302, 11440272, 11440224, 11440160, 11428014, 11427984, 11427936, 128, 192, 255, 16384,
			16512, 16576, 16639, 32768, 32896, 32960, 33023, 40960, 41088, 41152, 41215, 49152, 49280, 49344, 49407,
			57344, 57472, 57536, 57599, 61440, 61568, 61632, 61695, 65280, 65408, 65472, 65535, 8388608, 8388736,
			8388800, 8388863, 8404992, 8405120, 8405184, 8405247, 8421376, 8421568, 8421631, 8429568, 8429696, 8429760,
			8429823, 8437760, 8437888, 8437952, 8438015, 8445952, 8446080, 8446144, 8446207, 8450048, 8450176, 8450240,
			8450303, 8453888, 8454016, 8454080, 8454143, 12582912, 12583040, 12583104, 12583167, 12599296, 12599424,
			12599488, 12599551, 12615680, 12615808, 12615872, 12615935, 12623872, 12624000, 12624064, 12624127,
			12632064, 12632192, 12632319, 12640256, 12640384, 12640448, 12640511, 12644352, 12644480, 12644544,
			12644607, 12648192, 12648320, 12648384, 12648447, 16711680, 16711808, 16711872, 16711935, 16728064,
			16728192, 16728256, 16728319, 16744448, 16744576, 16744640, 16744703, 16752640, 16752768, 16752832,
			16752895, 16760832, 16760960, 16761024, 16761087, 16769024, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 16769152, 16769216, 16769279, 16773120,
			16773248, 16773312, 16773375, 16776960, 16777088, 16777152, 65535 };
	private static int globalValue1 = 0;
	/**
	 * setViewBounds sets viewX, viewY, viewWidth and viewHeight together, so they always describe
	 * one rectangle.
	 */
	private static int viewX = 0;
	private static int viewY = 0;
	private static int viewWidth = 0;
	private static int viewHeight = 0;
	private static int globalValue2 = 0;
	private static int globalValue3 = 0;
	/**
	 * Stays empty until a language is chosen; then it is the language's suffix plus "_", so index
	 * 0 gives "en_".
	 */
	private static String langPrefix = "";
	private static String[] texts = null;
	private static int trackY = 0;
	private static int inc_y = 0;
	private static int speed = 10;
	private int distance = 170;
	private Font font_0;
	private Font font_big;
	private Font font_med;

	private int font_height;

	/**
	 * Holds exactly six strings, filled in order by loadLanguageStrings; if a read fails partway,
	 * later slots keep their earlier values.
	 */
	private static String[] hintTexts = new String[6];

	/**
	 * langFiles, langSuffixes and lang are parallel: index i of each describes the same language,
	 * and all three hold 13 entries.
	 */
	private static String[] langFiles = { "/lang.en", "/lang.de", "/lang.es", "/lang.it", "/lang.fr", "/lang.tzh",
			"/lang.zh", "/lang.pt", "/lang.ru", "/lang.nl", "/lang.pl", "/lang.ar", "/lang.hzh" };

	/**
	 * Entries 5, 6 and 12 can be overwritten by detectLanguage, and because the array is static
	 * the change carries over to later prefix building.
	 */
	private static String[] langSuffixes = { "en", "-de", "-es", "-it", "-fr", "-zh-TW", "-zh-CN", "-pt", "-ru", "-nl",
			"-pl", "-ar", "-zh-HK" };

	private static String[] lang = { "English", "Deutsch", "Español", "Italiano", "Français", "Traditional Chinese",
			"Chinese", "Portuguese", "Russian", "Dutch", "Polish", "Arabic", "HonKong Chinese" };

	/**
	 * Stays -1 until a language is chosen; using it as an index before then would throw.
	 */
	private static int lang_index = -1;

	/**
	 * Maps a selection slot to an index into langFiles; detectLanguage writes slot 0, and
	 * selectLanguage reads slots 0 to 12, so the array needs at least 13 entries.
	 */
	private int[] iLang;

	/**
	 * 0 means no language has loaded yet; detectLanguage sets it to 1 on a match, and a failed
	 * load resets it to 0.
	 */
	private int pIndex;
	private int mIndex;

	/**
	 * Set to true when an Arabic code is seen; no shown code clears it.
	 */
	private boolean langflags;

	private Font font_tmp;

	private Display display;
	private Thread animator;

	private Midlet ref_midlet;

	private Class classObject;
	private Image canvasImage;
	private Graphics canvasGraphics;

	private int TextLineHeight;
	private int xPos;

	private int ypos;
	private int state1;
	private Random rand;

	private long[] FpsTime;
	private int[] xTouch;
	private int[] yTouch;
	private int[] CurTouch;

	private boolean TouchFlag;

	private int key_l_dy;

	private int key_i_dy;

	private Image image1;
	private Image image2;
	private Image image3;
	private Image image4;
	private Image image5;
	/**
	 * Must have at least two characters, and at least five when it starts with "zh", or the
	 * substring calls in detectLanguage throw.
	 */
	private String langcode;
	private byte[] byteBuffer1;
	private int state2;
	private int state3;
	private int state4;
	private int[] table1;

	public boolean running;
	private int frameTime;
	private long timeValue1;
	private long timeValue2;
	public boolean first;

	private static int FPS = 10;

	private int[] para;
	private byte[] byteBuffer2;

	private Player mpm;
	private long music_time;
	private long dTime;
	private static int soundName;

	public boolean ready;

	private Sprite sprite1;
	private Sprite sprite2;
	private Sprite[] spriteGroup1;
	private Sprite sprite3;
	private Sprite sprite4;
	private Sprite sprite5;
	private Sprite sprite6;
	private Sprite sprite7;
	private Sprite sprite8;
	private Sprite sprite9;
	private Sprite sprite10;
	private Sprite[] spriteGroup2;
	private Sprite sprite11;
	private Sprite sprite12;
	private Sprite[] spriteGroup3;
	private Sprite sprite13;
	private Sprite sprite14;
	private Sprite sprite15;
	private Sprite[] spriteGroup4;
	private Sprite[] spriteGroup5;
	private Sprite sprite16;
	private Sprite sprite17;
	private Sprite sprite18;
	private Sprite sprite19;
	private Sprite sprite20;
	private Sprite sprite21;
	private Sprite sprite22;
	private Sprite sprite23;
	private Sprite sprite24;
	private Sprite sprite25;
	private Sprite sprite26;
	private Sprite sprite27;
	private Sprite sprite28;
	private Sprite sprite29;
	private Sprite sprite30;
	private Sprite sprite31;
	private Sprite sprite32;
	private Sprite sprite33;
	private Sprite sprite34;
	private Sprite sprite35;
	private Sprite[] spriteGroup6;
	private Sprite[] spriteGroup7;
	private Sprite sprite36;
	private Sprite sprite37;
	private Sprite sprite38;
	private Sprite[] spriteGroup8;
	private Sprite sprite39;
	private Sprite sprite40;
	private Sprite sprite41;
	private Sprite[] spriteGroup9;
	private Sprite[] spriteGroup10;
	private Sprite[] spriteGroup11;
	private int[] table2;
	private Sprite sprite42;
	private Sprite sprite43;
	private Sprite sprite44;
	private Sprite sprite45;
	private Sprite sprite46;
	private Sprite sprite47;
	private Sprite sprite48;
	private Sprite sprite49;
	private Sprite sprite50;
	private Sprite sprite51;
	private Sprite sprite52;
	private Sprite sprite53;
	private Sprite sprite54;
	private Sprite[] spriteGroup12;
	private Sprite[] spriteGroup13;
	private Sprite sprite55;
	private Sprite sprite56;
	private Sprite sprite57;
	private Sprite sprite58;
	private Sprite[] spriteGroup14;
	private Sprite sprite59;
	private Sprite sprite60;
	private Sprite[] spriteGroup15;
	private Sprite[] spriteGroup16;
	private Sprite sprite61;
	private Sprite sprite62;
	private Sprite[] spriteGroup17;
	private Sprite sprite63;
	private Sprite sprite64;
	private Sprite sprite65;
	private Sprite sprite66;
	private Sprite sprite67;
	private Sprite sprite68;
	private Sprite sprite69;
	private Sprite sprite70;
	private Sprite sprite71;
	private Sprite sprite72;
	private Sprite sprite73;
	private Sprite sprite74;
	private Sprite sprite75;
	private Sprite sprite76;
	private Sprite sprite77;
	private Sprite sprite78;
	private Sprite sprite79;
	private Sprite sprite80;
	private Sprite sprite81;
	private Sprite sprite82;
	private Sprite sprite83;
	private Sprite sprite84;
	private Sprite sprite85;
	private Sprite sprite86;
	private Sprite sprite87;
	private Sprite sprite88;
	private Sprite sprite89;
	private Sprite sprite90;
	private Sprite sprite91;
	private Sprite[] spriteGroup18;
	private Sprite[] spriteGroup19;
	private Sprite sprite92;
	private Sprite sprite93;
	private Sprite sprite94;
	private Sprite sprite95;
	private Sprite sprite96;
	private Sprite sprite97;
	private Sprite sprite98;
	private Sprite sprite99;
	private Sprite sprite100;
	private Sprite sprite101;
	private Sprite sprite102;
	private Sprite sprite103;
	private Sprite sprite104;
	private Sprite sprite105;
	private Sprite sprite106;
	private Sprite sprite107;
	private Sprite sprite108;
	private Sprite sprite109;
	private Sprite sprite110;
	private Sprite sprite111;
	private Sprite[] spriteGroup20;
	private Sprite sprite112;
	private Sprite sprite113;
	private Sprite sprite114;
	private Sprite sprite115;
	private Sprite sprite116;
	private Sprite sprite117;
	private Sprite sprite118;
	private Sprite sprite119;
	private Sprite sprite120;
	private Sprite sprite121;
	private Sprite sprite122;
	private Sprite sprite123;
	private Sprite sprite124;
	private Sprite sprite125;
	private Sprite sprite126;
	private Sprite sprite127;
	private Sprite sprite128;
	private Sprite sprite129;
	private Sprite sprite130;
	private Sprite sprite131;
	private Sprite sprite132;
	private Sprite sprite133;
	private Sprite sprite134;
	private Sprite sprite135;
	private Sprite sprite136;
	private Sprite sprite137;

	int count_M;
	private boolean flag1;
	private int state5;
	int lastMode;
	int g_mode;
	private int state6;
	private int state7;
	private int state8;
	int total_time;
	private int state9;
	private int state10;
	private int state11;
	private int state12;
	private int state13;
	private int state14;
	private int state15;
	private int[] table3;
	private int[] table4;
	private int[] table5;
	private int[] table6;
	private int state16;
	private int state17;
	private int state18;
	private int state19;
	private int state20;
	private int state21;
	private int state22;
	private int state23;
	private int state24;
	private int state25;
	private int state26;
	private int state27;
	private int state28;
	private int state29;
	private int state30;
	private int state31;
	private int state32;
	private int state33;
	private int state34;
	private int state35;
	private int state36;
	private int state37;
	private int state38;
	private int state39;
	private int state40;
	private int state41;
	private int state42;
	private int state43;
	private int state44;
	private int state45;
	private int state46;
	private int state47;
	private int state48;
	private int state49;
	private int state50;
	private int state51;
	private int state52;
	private int state53;
	private int state54;
	private int state55;
	private int state56;
	private int state57;
	private int state58;
	private int state59;
	private int[] table7;
	private int[] table8;
	private int[] table9;
	private int state60;
	private int state61;
	private int state62;
	private int state63;
	private int state64;
	private int state65;
	private int state66;
	private int state67;
	private int state68;
	private int state69;
	private int state70;
	private int state71;
	private int state72;
	private int state73;
	private int state74;
	private int state75;
	private int state76;
	private int state77;
	private int state78;
	private int state79;
	private int state80;
	private int state81;
	private int state82;
	private int state83;
	/**
	 * initCells writes slots 0 to 6, so this must be allocated with at least seven slots first.
	 */
	private Opponent[] opponents;
	private int state84;
	private int state85;
	private int state86;
	private int state87;
	private int state88;
	private int state89;
	private int state90;
	private int state91;
	private int state92;
	private byte[] byteBuffer3;
	private int[] table10;
	private int state93;
	private int state94;
	private int state95;
	private int state96;
	private int state97;
	private int state98;
	private int state99;
	private int state100;
	private int state101;
	private int[] table11;
	private int state102;
	private int[] table12;
	private int[] table13;
	private int[] table14;
	private int[] table15;
	private int[] table16;
	private int[] table17;
	private int[] table18;
	private int[] table19;
	private int[] table20;
	private int[] table21;
	private int[][] grid1;
	private int[][] grid2;
	private int[][] grid3;
	private int[] table22;
	private int[] table23;
	private int[][] grid4;
	private int[][] grid5;
	private int[] table24;
	private int[] table25;
	private int[] table26;
	private int[] table27;
	private int[] table28;
	private int[] table29;
	private int[] table30;
	private int[] table31;
	private int[] table32;
	private boolean flag2;

	private static int errorCount;

	/**
	 * Allocated in the static block as seven rows of two ints, all starting at zero.
	 */
	private static int ProcError[][];

	private boolean soundEn;

	static {
		String[] knifeSods = { "sndMenuSelect", "sndTitle", "sndBgm" };
		// Starts at -1 before any other code runs.
		soundName = -1;
		String[] proj_snd_name = { "0", "2", "3", "4" };
		errorCount = 0;
		ProcError = new int[7][2];
	}

	/**
	 * Every index, 0 and 1 included, gives the same 176 by 220 rectangle at the origin; the index
	 * only picks which branch assigns it.
	 */
	private static void setViewBounds(int index) {
		switch (index) {
		case 0:
		case 1:
			GameScreen.viewX = 0;
			GameScreen.viewY = 0;
			GameScreen.viewWidth = 176;
			GameScreen.viewHeight = 220;
			return;
		default:
			GameScreen.viewX = 0;
			GameScreen.viewY = 0;
			GameScreen.viewWidth = 176;
			GameScreen.viewHeight = 220;
			return;
		}
	}

	/**
	 * Reads six strings with readUTF, each stored as a two-byte length followed by modified UTF-8
	 * bytes. On any failure it sets pIndex to 0, which detectLanguage treats as no language
	 * loaded.
	 */
	private void loadLanguageStrings(String path) {

		// getResourceAsStream returns null for a missing resource; the first readUTF then throws,
		// and the catch below handles it.
		InputStream inputstream = getClass().getResourceAsStream(path);
		DataInputStream datainputstream = new DataInputStream(inputstream);
		try {
			for (int i = 0; i < 6; i++) {
				hintTexts[i] = datainputstream.readUTF();
			}
			return;
		} catch (Exception _ex) {
			// Resetting pIndex makes detectLanguage skip building the prefix and fall back to
			// language 0.
			this.pIndex = 0;
		}
	}

	/**
	 * The selection is a key code; 49 is the code for the '1' key, so keys 49 to 61 map to slots 0
	 * to 12. For example, 50 reads slot 1, and if iLang[1] is 3 it loads "/lang.it" and sets the
	 * prefix to "-it_". A slot holding a negative value is ignored.
	 */
	private void selectLanguage(int selection) {
		if (((selection >= 49) && (selection < 49 + langFiles.length)) && (iLang[(selection - 49)] >= 0)) {
			lang_index = iLang[(selection - 49)];
			loadLanguageStrings(langFiles[lang_index]);
			// The prefix is built before the checks below, which replace it only when it equals
			// one of their literals exactly.
			langPrefix = (new StringBuffer()).append(langSuffixes[lang_index]).append("_").toString();
			if ("zh-CN_".equals(langPrefix)) {
				langPrefix = "zh_";
			}
			if ("zh-TW_".equals(langPrefix)) {
				langPrefix = "tzh_";
			}
			if ("zh-HK_".equals(langPrefix)) {
				langPrefix = "hzh_";
			}
			if (langSuffixes[lang_index].compareTo("ar") == 0) {
				langflags = true;
			}
			setScreen(-1);
		}
	}

	// Picks the language matching the device locale, falling back to the first language file.
	private void detectLanguage() {
		// Only the first two characters of langcode are compared, so "en-US" matches
		// langSuffixes[0], "en", and picks index 0.
		for (int i = 0; i < langFiles.length; i++) {
			// The Arabic flag is tested on every pass, whether or not this entry matches.
			if (langcode.substring(0, 2).compareTo("ar") == 0) {
				langflags = true;
			}
			if (langcode.substring(0, 2).compareTo(langSuffixes[i].substring(0, 2)) == 0) {

				iLang[pIndex] = i;
				// A "zh" code is split further by region: "zh-TW" picks index 5 and renames its
				// suffix to "tzh", so the prefix becomes "tzh_"; "zh-HK" picks 12 with "hzh"; any
				// other "zh" code picks 6 with "zh".
				if (langcode.substring(0, 2).compareTo("zh") == 0
						&& langcode.substring(0, 5).compareTo("zh-TW") == 0) {
					iLang[pIndex] = 5;
					langSuffixes[5] = "tzh";
				} else if (langcode.substring(0, 2).compareTo("zh") == 0
						&& langcode.substring(0, 5).compareTo("zh-HK") == 0) {
					iLang[pIndex] = 12;
					langSuffixes[12] = "hzh";
				} else if (langcode.substring(0, 2).compareTo("zh") == 0) {
					iLang[pIndex] = 6;
					langSuffixes[6] = "zh";
				}
				// Marks a match; the read of iLang[0] just after equals the slot written above
				// only because pIndex was 0 on entry.
				pIndex = 1;

				lang_index = iLang[0];
				loadLanguageStrings(langFiles[lang_index]);
				// If loading failed, pIndex is back to 0, so no prefix is built here and the
				// fallback after the loop runs instead.
				if (pIndex != 0) {
					langPrefix = (new StringBuffer()).append(langSuffixes[lang_index]).append("_").toString();
				}
				break;
			}
		}

		// No match, or a failed load, falls back to index 0: "/lang.en" with the prefix "en_".
		if (pIndex == 0) {

			iLang[pIndex] = 0;
			pIndex = 1;

			lang_index = iLang[0];
			loadLanguageStrings(langFiles[lang_index]);
			langPrefix = (new StringBuffer()).append(langSuffixes[lang_index]).append("_").toString();
		}
	}

	// Breaks text at spaces into lines at most 156 pixels wide; '&' forces a line break.
	private static String[] wrapText(Font f, String textLine, int width) {
		// Spaces and '&' positions are first gathered into two lists, each closed by the text
		// length as a final break point. The main loop then walks both lists at once to cut the
		// lines.
		int size = textLine.length();
		// Fixed buffers cap the input at 1000 output lines, 5000 spaces and 500 '&' marks;
		// exceeding any of them throws ArrayIndexOutOfBoundsException.
		String wrap_text[] = new String[1000];
		int wrap_text_index = 0;
		int temp_width = 0;
		int temp_start = 0;
		int temp_len = 0;
		int empty[] = new int[5000];
		int empty_index = 0;
		int p[] = new int[500];
		int p_index = 0;
		do {
			// Records each space position in turn; the loop stops when none remain, storing -1, or
			// when the space is the last character.
			empty[empty_index++] = textLine.indexOf(' ', temp_len);
			temp_len = textLine.indexOf(' ', temp_len);
			if (temp_len < 0 || temp_len + 1 >= size) {
				break;
			}
			temp_len++;
		} while (true);
		if (temp_len + 1 >= size) {
			empty_index++;
		}
		// The last recorded entry becomes the text length. For "ab cd" (length 5), the list goes
		// from [2, -1] to [2, 5].
		empty[empty_index - 1] = size;
		temp_len = 0;
		do {
			// Same scan for '&'; with no '&' at all, the list ends up holding only the text
			// length.
			p[p_index++] = textLine.indexOf('&', temp_len);
			temp_len = textLine.indexOf('&', temp_len);
			if (temp_len < 0 || temp_len + 1 >= size) {
				break;
			}
			temp_len++;
		} while (true);
		if (temp_len + 1 >= size) {
			p_index++;
		}
		p[p_index - 1] = size;
		temp_len = 0;
		// temp_width steps through space positions, temp_len through '&' positions, and temp_start
		// marks where the current line begins.
		do {
			// While the next forced break lies beyond the current space, the loop tests whether
			// stretching the line to the following space stays within 156 pixels.
			if (p[temp_len] > empty[temp_width]) {
				if (f.substringWidth(textLine, temp_start, empty[temp_width + 1] - temp_start) > 156) {
					// If the forced break comes before that next space and the text up to it fits,
					// the loop only advances, so the '&' branch emits the line on a later pass.
					if (p[temp_len] <= empty[temp_width + 1] && ((f.substringWidth(textLine, temp_start,
							p[temp_len] - temp_start) <= 156))) {
						temp_width++;
					} else {
						// Otherwise the line is cut at the current space, and the next line starts
						// just after it.
						wrap_text[wrap_text_index++] = textLine.substring(temp_start, empty[temp_width]);
						temp_start = empty[temp_width++] + 1;
					}
				} else {
					temp_width++;
				}
			} else {
				// At a forced break, the text up to the '&' becomes a line, and the next line
				// starts after it.
				wrap_text[wrap_text_index++] = textLine.substring(temp_start, p[temp_len]);
				temp_start = p[temp_len++] + 1;
				// The loop ends only when the forced break and the current space entry both equal
				// the text length. Tracing "ab cd": spaces [2, 5] and breaks [5]; the first pass
				// advances because "ab cd" fits, and the second emits "ab cd" and returns a
				// one-element array.
				if (p[temp_len - 1] == empty[temp_width]) {
					String retr[] = new String[wrap_text_index];
					System.arraycopy(wrap_text, 0, retr, 0, retr.length);
					return retr;
				}
			}
		} while (true);
	}

	private void initCells() {
		new Opponent();
		// Fills slots 0 to 6 with new objects, replacing whatever those slots held before.
		for (int i = 0; i < 7; i++) {
			this.opponents[i] = new Opponent();
		}
	}
}
