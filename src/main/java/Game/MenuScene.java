/*
 * Runs the game's menu as a state machine keyed by the static screen number. loadAssets loads the
 * shared image, frame data, backdrop and item pool, then calls setScreen. setScreen clears every
 * per-screen field and rebuilds the backdrop, header, sprites and items for the new number. Each
 * update call moves the item selection, advances sprites and performs a pending timed switch;
 * otherwise it applies GameMain.keyState to the current screen, switching screens or setting
 * GameMain.nextState. paint draws from the same fields in layers, ending with the footer, and
 * loadAssets must run before update or paint because most screens use uiImage, spriteFrames,
 * background and items.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScene {
	/**
	 * Drawn centred when backdropColor is set, otherwise repeated down the screen from the top;
	 * null draws nothing.
	 */
	private Image backdropImage;
	/**
	 * -1 means no fill colour; any other value fills the whole screen before the image is drawn.
	 */
	private int backdropColor;
	/**
	 * Read in steps of five by showPartInfo, so its length must stay a multiple of 5.
	 */
	private int[] partTable;
	/**
	 * Highlighted language row on screen 6, kept in 0 to 4 by wrapping.
	 */
	private int languageChoice;
	/**
	 * Fills the reused item pool; addItem never writes past its length, so count caps how many
	 * items any screen can show.
	 */
	private void createItems(int count) {
		items = new MenuItem[count];
		for (int i = 0; i < count; i++) {
			items[i] = new MenuItem(this, null);
		}
	}
	/**
	 * Top-left corner set by setHeaderImage; the other screens lay their text out relative to
	 * headerX and headerY.
	 */
	private Image headerImage;
	private int headerX;
	private int headerY;
	/**
	 * Rebuilt per screen from uiImage; each one is updated in update and drawn in paint.
	 */
	private Sprite[] menuSprites;
	/**
	 * Index of the highlighted entry in items, kept below itemCount by wrapping in update.
	 */
	private int selectedItem;
	/**
	 * Position the next addItem call uses, advanced by stepX and stepY after each item.
	 */
	private int nextX;
	private int nextY;
	/**
	 * Offset of the shown partTable entry, stepped by 5 with wrapping on screen 14.
	 */
	private int partIndex;
	/**
	 * Backdrop shared by the menu screens; screen 17 replaces it with each slot it previews.
	 */
	private Image background;
	/**
	 * Wrapped text for the current screen; screens 11 and 12 show only a window of it.
	 */
	private String[] textLines;
	private int scrollTop;
	private int scrollEnd;
	private int trackIndex;
	private int itemCount;
	/**
	 * Time at which update calls setScreen(nextScreen); -1 means no switch is pending.
	 */
	private long transitionDeadline;
	/**
	 * Slot previewed on screen 17; savedSlotIndex holds the slot in use when the screen opened so
	 * back can restore it.
	 */
	private int slotIndex;
	/**
	 * Row 0 to 19 on the level page; static and never reset by setScreen, so screen 15 reopens on
	 * the last position.
	 */
	private static int selectedRow;
	/**
	 * Number of tier rows drawn on screen 10 so far.
	 */
	private int revealedCount;
	/**
	 * Index 0 marks the selected row, index 1 is drawn behind each item, and screen 4 uses index 2
	 * to show the sound state.
	 */
	private Sprite[] optionSprites;
	private Sprite scoreBadge;
	private int nextScreen;
	/**
	 * Track in use when screen 16 opened; back restores it.
	 */
	private int savedTrackIndex;
	/**
	 * Set once music has been restarted on reaching screen 5 or above.
	 */
	private boolean musicStarted;
	private Sprite partIcon;
	/**
	 * Selection before this update's key handling, used to clear that entry's selected flag.
	 */
	private int previousItem;
	private MenuItem[] items;
	/**
	 * Turns on updating and drawing of MenuScreen.buttonSprite.
	 */
	private boolean showBanner;
	/**
	 * Level page 0 to 3; with 20 rows each this covers indices 0 to 79, of which 60 and up are
	 * lettered.
	 */
	private static int pageIndex;
	private Sprite flagSprite;
	private int[] spriteFrames;
	/**
	 * Offset between consecutive items, set by setItemLayout.
	 */
	private int stepX;
	private int savedSlotIndex;
	private Image uiImage;
	private int stepY;
	/**
	 * Last time screen 10 revealed a row; the next one comes 500 ms later.
	 */
	private long lastTickTime;
	/**
	 * Screen before the latest setScreen; screens 4 and 6 return to 9 when they were opened from
	 * it.
	 */
	public static int previousScreen;
	public static int screen;
	/**
	 * Only fills partTable; loadAssets must still be called before the scene is used.
	 */
	public MenuScene() {
		// Five ints per entry: image id, frame data id, frame, name string id, description string id
		partTable = new int[] {
			311, 239, 1, 99, 43, 310, 238, 1, 73, 15, 
			357, 285, 1, 96, 39, 355, 283, 0, 64, 5, 
			312, 240, 0, 67, 9, 312, 240, 1, 67, 11, 
			312, 240, 2, 67, 42, 312, 240, 3, 67, 37, 
			312, 240, 4, 67, 47, 312, 240, 5, 67, 46, 
			313, 241, 0, 68, 8, 315, 243, 1, 85, 27, 
			353, 281, 0, 89, 31, 354, 282, 0, 90, 32, 
			349, 277, 1, 66, 7, 350, 278, 0, 69, 10, 
			316, 244, 0, 70, 12, 317, 245, 0, 77, 19, 
			351, 279, 0, 71, 13, 318, 246, 1, 101, 45, 
			319, 247, 1, 102, 48, 320, 248, 0, 78, 20, 
			321, 249, 0, 81, 23, 331, 259, 0, 100, 44, 
			322, 250, 0, 80, 22, 323, 251, 0, 87, 29, 
			324, 252, 0, 65, 6, 348, 276, 0, 88, 30, 
			326, 254, 0, 72, 14, 327, 255, 0, 76, 18, 
			334, 262, 0, 82, 24, 335, 263, 0, 83, 25, 
			336, 264, 1, 84, 26, 337, 265, 0, 86, 28, 
			338, 266, 0, 91, 33, 339, 267, 0, 92, 34, 
			340, 268, 0, 94, 36, 341, 269, 0, 97, 40, 
			343, 271, 0, 75, 17, 344, 272, 0, 79, 21, 
			345, 273, 0, 95, 38, 329, 257, 0, 74, 16, 
			330, 258, 0, 93, 35, 352, 280, 0, 98, 41
		};
		musicStarted = false;
	}
	public final void loadAssets() {
		// Every menu and option sprite set below is cut from this image using spriteFrames.
		uiImage = DataReader.loadImage(371);
		spriteFrames = Sprite.loadData(287);
		background = MenuScreen.getSelectedImage();
		scoreBadge = new Sprite(386, 295);
		// Six slots, the most any screen adds, which screen 7 uses in full.
		createItems(6);
		// Must come last, since the first screen may use background, items and the sprites just
		// loaded.
		setScreen(GameMain.screenTarget);
	}
	/**
	 * Example: with currentTime 1000 and delay 2000, the first update at or after 3000 switches to
	 * screenId; until then update skips all key handling.
	 */
	private void scheduleScreen(long delay, int screenId) {
		transitionDeadline = GameMain.currentTime() + delay;
		nextScreen = screenId;
	}
	/**
	 * A color of -1 makes paint tile the image from the top instead of centring it over a fill.
	 */
	private void setBackdrop(Image backdrop, int color) {
		backdropImage = backdrop;
		backdropColor = color;
	}
	/**
	 * Sprite i shows frame start + i, so start 7 and count 6 give frames 7 to 12.
	 */
	private void createMenuSprites(Image image, int[] frames, int start, int count) {
		menuSprites = new Sprite[count];
		for (int i = 0; i < count; i++) {
			menuSprites[i] = new Sprite(image, frames);
			menuSprites[i].init(start + i);
		}
	}
	/**
	 * Frames run from start as in createMenuSprites; screens that never call this leave
	 * optionSprites null, which sends paint down its other branch.
	 */
	private void createOptionSprites(Image image, int[] frames, int start, int count) {
		optionSprites = new Sprite[count];
		for (int i = 0; i < count; i++) {
			optionSprites[i] = new Sprite(image, frames);
			optionSprites[i].init(start + i);
		}
	}
	/**
	 * Must run before addItem, which reads nextX and nextY; selected must be below items.length.
	 */
	private void setItemLayout(int selected, int startX, int startY, int dx, int dy) {
		nextX = startX;
		// Layouts are given for a 416-pixel-high screen and shifted by the difference, so on a
		// 320-pixel screen startY 220 becomes 124.
		nextY = startY + (GameMain.screenHeight - 416);
		stepX = dx;
		stepY = dy;
		for (int i = 0; i < items.length; i++) {
			items[i].selected = false;
		}
		selectedItem = selected;
		items[selected].selected = true;
	}
	/**
	 * kind is both the string id for the label and the value update matches on screens 8 and 9.
	 */
	private void addItem(int kind, int frame) {
		// Calls beyond the pool size are dropped.
		if (itemCount == items.length) {
			return;
		}
		items[itemCount].kind = kind;
		items[itemCount].text = DataReader.loadString(kind);
		items[itemCount].frame = frame;
		items[itemCount].x = nextX;
		items[itemCount].y = nextY;
		itemCount++;
		// Example on screen 7: the first item sits at x 164 and the second at 168, each one 27
		// pixels lower than the last.
		nextX += stepX;
		nextY += stepY;
	}
	/**
	 * x and y give the header centre; -1 instead pins it to the right edge, or with its bottom 35
	 * pixels above the screen bottom.
	 */
	private void setHeaderImage(int id, int x, int y) {
		headerImage = DataReader.loadImage(id);
		if (x == -1) {
			// Example: a 300-wide header on a 360-wide screen gives headerX 60.
			headerX = GameMain.screenWidth - headerImage.getWidth();
		} else {
			headerX = x - (headerImage.getWidth() >> 1);
		}
		if (y == -1) {
			headerY = GameMain.screenHeight - headerImage.getHeight() - 35;
		} else {
			// Only half of the height difference is added, so a centred header on a 320-high
			// screen moves up 48.
			headerY = y - (headerImage.getHeight() >> 1) + ((GameMain.screenHeight - 416) >> 1);
		}
	}
	/**
	 * Clears everything the previous screen set, so each case sets only what it needs; screen 5
	 * and ids without a case get nothing but this reset.
	 */
	private void setScreen(int newScreen) {
		// Runs only on the first switch to a screen of 5 or above. Screen 4 clears musicStarted so
		// that this runs again.
		if (!musicStarted && newScreen >= 5) {
			musicStarted = true;
			GameMain.stopMusic();
			GameMain.playMusic(true);
		}
		// Read by screens 4 and 6 to return to 9 when they were opened from there.
		previousScreen = screen;
		screen = newScreen;
		// Cancels any pending timed switch; cases 1 to 3 then set a new one.
		transitionDeadline = -1;
		headerImage = null;
		headerX = headerY = 0;
		backdropImage = null;
		backdropColor = -1;
		menuSprites = null;
		optionSprites = null;
		itemCount = 0;
		// -1 hides both footer markers until a case sets them.
		MenuScreen.rightMarker = MenuScreen.leftMarker = -1;
		showBanner = false;
		System.gc();
		switch (screen) {
		// Cases 1, 2 and 3 chain automatically, each shown for 2000 ms.
		case 1:
			scheduleScreen(2000, 2);
			setBackdrop(DataReader.loadImage(359), 0xFFFFFF);
			break;
		case 2: {
			scheduleScreen(2000, 3);
			// Local variable hiding the field; if the resource fails to load, the image stays null
			// and paint shows only the white fill.
			Image background = null;
			try {
				background = Image.createImage("/d.png");
			} catch (Exception _ex) {}
			setBackdrop(background, 0xFFFFFF);
			break;
		}
		case 3:
			setBackdrop(DataReader.loadImage(358), 0xFFFFFF);
			// A savedLanguage of -1 routes through screen 6 first so a choice gets made.
			if (GameMain.savedLanguage == -1) {
				scheduleScreen(2000, 6);
			} else {
				scheduleScreen(2000, 4);
			}
			break;
		case 4:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 0, 4);
			createOptionSprites(uiImage, spriteFrames, 4, 3);
			setHeaderImage(372, -1, -1);
			// The preselected item follows the current soundOn value.
			setItemLayout(GameMain.soundOn ? 0 : 1, 180, 220, 0, 28);
			addItem(152, 0);
			addItem(103, 1);
			MenuScreen.leftMarker = 0x0;
			// The second footer marker only appears when this screen was opened from settings
			// screen 9.
			if (previousScreen == 9) {
				MenuScreen.rightMarker = 1;
			}
			break;
		case 5:
		default:
			break;
		// Main menu; update acts on the item index here, not on its kind.
		case 7:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 7, 6);
			createOptionSprites(uiImage, spriteFrames, 4, 2);
			setHeaderImage(373, -1, -1);
			setItemLayout(0, 164, 186, 4, 27);
			addItem(109, 0);
			addItem(56, 0);
			addItem(107, 0);
			addItem(57, 0);
			addItem(118, 0);
			addItem(112, 1);
			MenuScreen.leftMarker = 0;
			break;
		// Update picks the next screen from the item kind: 59, 49 and 0 lead to 14, 11 and 12.
		case 8:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 7, 6);
			createOptionSprites(uiImage, spriteFrames, 4, 2);
			setHeaderImage(373, -1, -1);
			setItemLayout(0, 164, 186, 4, 27);
			addItem(59, 0);
			addItem(49, 0);
			addItem(0, 0);
			MenuScreen.leftMarker = 0x0;
			MenuScreen.rightMarker = 1;
			break;
		// Kinds 119, 60, 143, 4 and 115 lead to screens 4, 6, 16, 17 and 18.
		case 9:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 7, 6);
			createOptionSprites(uiImage, spriteFrames, 4, 2);
			setHeaderImage(373, -1, -1);
			setItemLayout(0, 164, 186, 4, 27);
			addItem(119, 0);
			addItem(60, 0);
			addItem(143, 0);
			addItem(4, 0);
			addItem(115, 0);
			MenuScreen.leftMarker = 0x0;
			MenuScreen.rightMarker = 1;
			break;
		// No items are added, so update skips list navigation and moves languageChoice itself.
		case 6:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 3, 1);
			createOptionSprites(uiImage, spriteFrames, 4, 1);
			setHeaderImage(377, -1, -1);
			MenuScreen.leftMarker = 0x0;
			if (previousScreen == 9) {
				MenuScreen.rightMarker = 1;
			}
			languageChoice = GameMain.savedLanguage;
			// -1 means no saved choice, so the cursor starts on row 0.
			if (languageChoice == -1) {
				languageChoice = 0;
			}
			// Its five frames are the five language rows that paint draws.
			flagSprite = new Sprite(381, 288);
			break;
		case 10:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 3, 1);
			setHeaderImage(379, -1, -1);
			MenuScreen.leftMarker = 0x0;
			showBanner = true;
			// Rows start hidden, and update reveals one more every 500 ms.
			revealedCount = 0;
			lastTickTime = GameMain.currentTime();
			break;
		case 16:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 32, 2);
			createOptionSprites(uiImage, spriteFrames, 34, 2);
			// The shift binds after the addition, so a 360-wide, 416-high screen centres the
			// header at 195, 198.
			setHeaderImage(380, GameMain.screenWidth + 30 >> 1, (GameMain.screenHeight - 35 >> 1) + 8);
			MenuScreen.leftMarker = 0x0;
			MenuScreen.rightMarker = 1;
			// Both copies start at the track in use; back restores savedTrackIndex.
			savedTrackIndex = trackIndex = MenuScreen.track;
			showBanner = true;
			break;
		case 15:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 20, 6);
			createOptionSprites(uiImage, spriteFrames, 26, 2);
			// At 100 pixels or less there is no header, so headerX and headerY stay 0 from the
			// reset and paint lays the grid out from the origin.
			if (GameMain.screenHeight > 100) {
				setHeaderImage(375, -1, -1);
			}
			MenuScreen.rightMarker = 1;
			break;
		case 14:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 13, 5);
			createOptionSprites(uiImage, spriteFrames, 18, 2);
			setHeaderImage(374, -1, -1);
			// Opens on the first partTable entry.
			partIndex = 0;
			showPartInfo();
			MenuScreen.leftMarker = 0x0;
			break;
		case 17:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 28, 2);
			createOptionSprites(uiImage, spriteFrames, 30, 2);
			setHeaderImage(378, GameMain.screenWidth + 30 >> 1, (GameMain.screenHeight - 35 >> 1) + 32);
			MenuScreen.rightMarker = 1;
			// Both copies start at the slot in use so back can undo any preview.
			savedSlotIndex = slotIndex = MenuScreen.selected;
			showBanner = true;
			break;
		case 11:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 3, 1);
			setHeaderImage(379, -1, -1);
			// Wrapped to 274 pixels; screen 12 below does the same with the MIDlet-Version
			// property in front.
			textLines = GameMain.wrapText(DataReader.loadString(58), 274);
			scrollTop = 0;
			// The visible window is lines scrollTop up to, but not including, scrollEnd, 12 lines
			// wide, or fewer when the text is shorter.
			scrollEnd = Math.min(12, textLines.length);
			MenuScreen.leftMarker = 0;
			break;
		case 12:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 3, 1);
			setHeaderImage(379, -1, -1);
			textLines = GameMain.wrapText("v" + GameMain.midlet.getAppProperty("MIDlet-Version") + "\n\n" + DataReader.loadString(1), 274);
			scrollTop = 0;
			scrollEnd = Math.min(12, textLines.length);
			MenuScreen.leftMarker = 0;
			break;
		// These three screens share a layout and differ only in the string loaded below.
		case 13:
		case 18:
		case 19:
			setBackdrop(background, -1);
			createMenuSprites(uiImage, spriteFrames, 3, 1);
			setHeaderImage(380, GameMain.screenWidth + 30 >> 1, (GameMain.screenHeight - 35 >> 1) + 8);
			showBanner = true;
			String text;
			if (screen == 18) {
				text = DataReader.loadString(53);
			} else {
				if (screen == 13) {
					text = DataReader.loadString(113);
				} else {
					text = DataReader.loadString(156);
				}
			}
			textLines = GameMain.wrapText(text, 240);
			MenuScreen.leftMarker = 0x0;
			MenuScreen.rightMarker = 4;
			break;
		}
		System.gc();
	}
	/**
	 * partIndex must be a multiple of 5 no larger than partTable.length - 5, or the reads here
	 * go past the table.
	 */
	private void showPartInfo() {
		// Entry layout: image id, frame data id, then the frame shown.
		partIcon = new Sprite(partTable[partIndex], partTable[partIndex + 1]);
		partIcon.init(partTable[partIndex + 2]);
		String names = DataReader.loadString(partTable[partIndex + 3]);
		// The name, string 153 and the description form one text wrapped to 260 pixels.
		textLines = GameMain.wrapText(names + DataReader.loadString(153) + " " + DataReader.loadString(partTable[partIndex + 4]), 260);
	}
	/**
	 * Indices 0 to 59 are locked from highestLevel on. From 60 on, the offset from 60 is
	 * compared with bestScore. For example, 62 is locked when bestScore is 2 or less.
	 */
	private static boolean isLocked(int index) {
		boolean locked = false;
		if (index >= 60) {
			if (index - 60 >= LevelScreen.bestScore) {
				locked = true;
			}
		} else {
			if (index >= LevelScreen.highestLevel) {
				locked = true;
			}
		}
		return locked;
	}
	/**
	 * The selection moves before the timed-switch check, so list navigation still works on a
	 * screen waiting to switch.
	 */
	public final void update() {
		if (itemCount > 0) {
			previousItem = selectedItem;
			// Exact comparison: a keyState with any other bit set as well does not move the
			// selection. Example: with 3 items, 8 on item 2 wraps to 0, and 4 on item 0 wraps to
			// 2.
			if (GameMain.keyState == 8) {
				selectedItem++;
				if (selectedItem == itemCount) {
					selectedItem = 0;
				}
			} else {
				if (GameMain.keyState == 4) {
					selectedItem--;
					if (selectedItem == -1) {
						selectedItem = itemCount - 1;
					}
				}
			}
			if (previousItem != selectedItem) {
				items[previousItem].selected = false;
				items[selectedItem].selected = true;
			}
		}
		if (menuSprites != null) {
			for (int i = 0; i < menuSprites.length; i++) {
				menuSprites[i].update();
			}
		}
		if (showBanner && MenuScreen.buttonSprite != null) {
			MenuScreen.buttonSprite.update();
		}
		// While a switch is pending, the screen's own handling is skipped; splash screens 1 to 3
		// have none.
		if (transitionDeadline != -1) {
			if (GameMain.currentTime() >= transitionDeadline) {
				setScreen(nextScreen);
			}
			return;
		}
		switch (screen) {
		case 1:
		case 2:
		case 3:
		case 5:
		default:
			break;
		case 4:
			optionSprites[0].update();
			// Only when opened from 9 does the exact value 64 go back; 64 has neither bit of 48,
			// so the check below then returns.
			if (GameMain.keyState == 64 && previousScreen == 9) {
				setScreen(9);
			}
			// Either bit of 48 acts as confirm on every screen.
			if ((GameMain.keyState & 48) == 0) {
				return;
			}
			if (selectedItem == 0) {
				if (!GameMain.soundOn) {
					// Lets the next setScreen to 5 or above repeat stopMusic and playMusic.
					musicStarted = false;
				}
				GameMain.setSound(true);
			} else {
				GameMain.setSound(false);
			}
			GameMain.save(1);
			// The first-run path arrives from 6 and continues to the main menu 7; from settings it
			// goes back to 9.
			if (previousScreen == 9) {
				setScreen(9);
			} else {
				setScreen(7);
			}
			break;
		case 7:
			optionSprites[0].update();
			if ((GameMain.keyState & 48) == 0) {
				return;
			}
			switch (selectedItem) {
			case 0:
				// Levels below 60 continue the game in mode 0 from currentLevel; from 60 on,
				// screen 10 is shown instead.
				if (LevelScreen.currentLevel < 60) {
					GameMain.stopMusic();
					LevelScreen.gameMode = 0;
					LevelScreen.levelIndex = LevelScreen.currentLevel;
					GameMain.nextState = 2;
				} else {
					setScreen(10);
				}
				break;
			case 4:
				setScreen(10);
				break;
			case 5:
				setScreen(13);
				break;
			case 2:
				setScreen(9);
				break;
			case 3:
				setScreen(8);
				break;
			case 1:
				setScreen(15);
				break;
			}
			break;
		case 14:
			// The two option sprites show frame 1 while bit 1 or bit 2 is held.
			optionSprites[0].setFrame((GameMain.keysHeld & 1) != 0 ? 1 : 0);
			optionSprites[1].setFrame((GameMain.keysHeld & 2) != 0 ? 1 : 0);
			boolean moved = false;
			if ((GameMain.keyState & 2) != 0) {
				// The table holds 220 ints, so 215 steps on to 0 and 0 steps back to 215.
				partIndex += 5;
				if (partIndex >= partTable.length) {
					partIndex = 0;
				}
				moved = true;
			} else {
				if ((GameMain.keyState & 1) != 0) {
					partIndex -= 5;
					if (partIndex < 0) {
						partIndex = partTable.length - 5;
					}
					moved = true;
				}
			}
			if (moved) {
				showPartInfo();
			}
			partIcon.update();
			// Confirm returns to screen 8, which opened this screen.
			if ((GameMain.keyState & 48) != 0) {
				setScreen(8);
			}
			break;
		case 16:
			optionSprites[0].setFrame((GameMain.keysHeld & 1) != 0 ? 1 : 0);
			optionSprites[1].setFrame((GameMain.keysHeld & 2) != 0 ? 1 : 0);
			// On this screen leftMarker doubles as the lock flag that the confirm branch checks
			// below.
			if (trackIndex >= LevelScreen.unlockedCount) {
				MenuScreen.leftMarker = -1;
			} else {
				MenuScreen.leftMarker = 0x0;
			}
			moved = false;
			// setScreen runs first, then the rest of this branch restores the saved track and
			// restarts its music through moved.
			if ((GameMain.keyState & 64) != 0) {
				setScreen(9);
				if (trackIndex != savedTrackIndex) {
					trackIndex = savedTrackIndex;
					moved = true;
				}
			} else if ((GameMain.keyState & 48) != 0) {
				// Locked tracks, flagged through leftMarker above, cannot be confirmed.
				if (MenuScreen.leftMarker != -1) {
					setScreen(9);
					MenuScreen.track = trackIndex;
					GameMain.save(1);
				}
			} else if ((GameMain.keyState & 2) != 0) {
				trackIndex++;
				// Wraps over MenuScreen.trackIds including locked entries, which can be previewed
				// but not chosen.
				if (trackIndex == MenuScreen.trackIds.length) {
					trackIndex = 0;
				}
				moved = true;
			} else if ((GameMain.keyState & 1) != 0) {
				trackIndex--;
				if (trackIndex < 0) {
					trackIndex = MenuScreen.trackIds.length - 1;
				}
				moved = true;
			}
			if (moved) {
				// Each move plays the new track at once as a preview.
				MenuScreen.setTrack(trackIndex);
				GameMain.playMusic(true);
			}
			break;
		case 17:
			optionSprites[0].setFrame((GameMain.keysHeld & 1) != 0 ? 1 : 0);
			optionSprites[1].setFrame((GameMain.keysHeld & 2) != 0 ? 1 : 0);
			// Same scheme as screen 16, with unlockedLevel and imageIds in place of unlockedCount
			// and trackIds.
			if (slotIndex >= LevelScreen.unlockedLevel) {
				MenuScreen.leftMarker = -1;
			} else {
				MenuScreen.leftMarker = 0x0;
			}
			moved = false;
			if ((GameMain.keyState & 64) != 0) {
				setScreen(9);
				if (slotIndex != savedSlotIndex) {
					slotIndex = savedSlotIndex;
					moved = true;
				}
			} else if ((GameMain.keyState & 48) != 0) {
				if (MenuScreen.leftMarker != -1) {
					setScreen(9);
					MenuScreen.selected = slotIndex;
					GameMain.save(1);
				}
			} else if ((GameMain.keyState & 2) != 0) {
				slotIndex++;
				if (slotIndex == MenuScreen.imageIds.length) {
					slotIndex = 0;
				}
				moved = true;
			} else if ((GameMain.keyState & 1) != 0) {
				slotIndex--;
				if (slotIndex < 0) {
					slotIndex = MenuScreen.imageIds.length - 1;
				}
				moved = true;
			}
			// The preview replaces the shared background, so after back the restored slot's image
			// is also set on screen 9.
			if (moved) {
				MenuScreen.select(slotIndex);
				background = MenuScreen.getSelectedImage();
				setBackdrop(background, -1);
			}
			break;
		case 6:
			optionSprites[0].update();
			if (GameMain.keyState == 64 && previousScreen == 9) {
				setScreen(9);
				return;
			}
			// Bits 4 and 8 step through five languages with wrapping.
			if ((GameMain.keyState & 4) != 0) {
				languageChoice--;
				if (languageChoice < 0) {
					languageChoice = 4;
				}
			} else if ((GameMain.keyState & 8) != 0) {
				languageChoice++;
				if (languageChoice > 4) {
					languageChoice = 0;
				}
			} else if ((GameMain.keyState & 48) != 0) {
				// Stores and applies the choice, saves, and reloads the title before leaving.
				GameMain.savedLanguage = languageChoice;
				GameMain.chooseLanguage(languageChoice);
				GameMain.save(1);
				MenuScreen.loadTitle();
				// The first-run path from screen 3 continues to sound screen 4.
				if (previousScreen == 9) {
					setScreen(9);
				} else {
					setScreen(4);
				}
			}
			break;
		case 18:
			if ((GameMain.keyState & 64) != 0) {
				setScreen(9);
			}
			if ((GameMain.keyState & 48) == 0) {
				return;
			}
			// Confirm erases progress with resetProgress and saves with 2 before returning to 9.
			LevelScreen.resetProgress();
			GameMain.save(2);
			setScreen(9);
			break;
		case 15:
			// Bits 1 and 2 move one cell, and bits 4 and 8 move five, one grid row.
			if ((GameMain.keyState & 1) != 0) {
				selectedRow--;
			} else {
				if ((GameMain.keyState & 2) != 0) {
					selectedRow++;
				} else {
					if ((GameMain.keyState & 4) != 0) {
						selectedRow -= 5;
					} else {
						if ((GameMain.keyState & 8) != 0) {
							selectedRow += 5;
						}
					}
				}
			}
			// Example: row 2 on page 1 moving back five gives -3, which becomes row 17 of page 0;
			// on page 0 the row stops at 0.
			if (selectedRow < 0) {
				if (pageIndex == 0) {
					selectedRow = 0;
				} else {
					pageIndex--;
					selectedRow = 20 + selectedRow;
				}
			} else {
				// Example: row 17 moving on five gives 22, which becomes row 2 of the next page;
				// on page 3 it stops at 19.
				if (selectedRow >= 20) {
					if (pageIndex == 3) {
						selectedRow = 19;
					} else {
						pageIndex++;
						selectedRow -= 20;
					}
				}
			}
			// Lock state is checked on each update from the global index pageIndex * 20 +
			// selectedRow.
			if (isLocked(selectedRow + pageIndex * 20)) {
				MenuScreen.leftMarker = -1;
			} else {
				MenuScreen.leftMarker = 0x0;
			}
			if ((GameMain.keyState & 64) != 0) {
				setScreen(7);
				return;
			}
			// Only an unlocked index starts the game, in mode 1 at that index.
			if (MenuScreen.leftMarker != -1 && (GameMain.keyState & 48) != 0) {
				GameMain.stopMusic();
				LevelScreen.gameMode = 1;
				LevelScreen.levelIndex = pageIndex * 20 + selectedRow;
				GameMain.nextState = 2;
				return;
			}
			break;
		case 8:
			optionSprites[0].update();
			if ((GameMain.keyState & 64) != 0) {
				setScreen(7);
			}
			if ((GameMain.keyState & 48) == 0) {
				return;
			}
			// Dispatch is by the entry's kind, so reordering the addItem calls in setScreen does
			// not change where each one leads.
			switch (items[selectedItem].kind) {
			case 59:
				setScreen(14);
				break;
			case 49:
				setScreen(11);
				break;
			case 0:
				setScreen(12);
				break;
			}
			break;
		case 9:
			optionSprites[0].update();
			if ((GameMain.keyState & 64) != 0) {
				setScreen(7);
			}
			if ((GameMain.keyState & 48) == 0) {
				return;
			}
			switch (items[selectedItem].kind) {
			case 4:
				setScreen(17);
				break;
			case 143:
				setScreen(16);
				break;
			case 119:
				setScreen(4);
				break;
			case 60:
				setScreen(6);
				break;
			case 118:
				setScreen(10);
				break;
			case 115:
				setScreen(18);
				break;
			}
			break;
		case 10:
			if ((GameMain.keyState & 48) != 0) {
				setScreen(7);
			}
			// One more row every 500 ms until all tierCounts rows show; the timer keeps resetting
			// after that.
			if (GameMain.currentTime() >= lastTickTime + 500) {
				if (revealedCount < LevelScreen.tierCounts.length) {
					revealedCount++;
				}
				lastTickTime = GameMain.currentTime();
			}
			break;
		case 13:
			if ((GameMain.keyState & 64) != 0) {
				setScreen(7);
			}
			if ((GameMain.keyState & 48) == 0) {
				return;
			}
			// Confirm leaves the menu through GameMain state 4.
			GameMain.nextState = 4;
			break;
		case 11:
		case 12:
			if ((GameMain.keyState & 48) != 0) {
				setScreen(8);
				return;
			}
			if ((GameMain.keyState & 8) != 0) {
				if (scrollEnd < textLines.length) {
					scrollTop++;
					scrollEnd++;
				}
			} else {
				if ((GameMain.keyState & 4) != 0) {
					// When the text has at least 12 lines, scrollEnd above 12 means scrollTop is
					// above 0.
					if (scrollEnd > 12) {
						scrollTop--;
						scrollEnd--;
					}
				}
			}
			break;
		}
	}
	/**
	 * Draws in layers: fill, backdrop, header, menu sprites, then either the item list with
	 * option-sprite content or the text screens, then the footer.
	 */
	public final void paint(Graphics g) {
		g.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		if (backdropColor != -1) {
			g.setColor(backdropColor);
			g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
		}
		if (backdropImage != null) {
			if (backdropColor != -1) {
				// Centred over a solid colour, as on splash screens 1 to 3.
				g.drawImage(backdropImage, GameMain.screenWidth >> 1, GameMain.screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				// Each copy starts one image height below the previous one.
				for (int by = 0; by < GameMain.screenHeight; by += backdropImage.getHeight()) {
					g.drawImage(backdropImage, GameMain.screenWidth >> 1, by, Graphics.HCENTER | Graphics.TOP);
				}
			}
		}
		if (headerImage != null) {
			g.drawImage(headerImage, headerX, headerY, Graphics.TOP | Graphics.LEFT);
		}
		if (menuSprites != null) {
			for (int i = 0; i < menuSprites.length; i++) {
				// Same 416-height shift as the item layout, so sprites stay aligned with the
				// items.
				menuSprites[i].drawFrame(g, 0, GameMain.screenHeight - 416);
			}
		}
		// Screens 10 to 13, 18 and 19 create no option sprites and are drawn by the else branch.
		if (optionSprites != null) {
			if (itemCount > 0) {
				for (int i = 0; i < itemCount; i++) {
					int ix = items[i].x;
					int iy = items[i].y;
					int frame = items[i].frame;
					// Item frames 0 and 1 become 2 and 3 when selected.
					if (items[i].selected) {
						frame += 2;
					}
					optionSprites[1].setFrame(frame);
					optionSprites[1].drawFrame(g, ix, iy);
					if (i == selectedItem) {
						if (screen != 4) {
							g.setColor(255, 235, 163);
							// A bar 18 pixels high, from 15 above the item's y to 3 below it,
							// running from 3 left of the item to the right edge; screen 4 has
							// none.
							g.fillRect(ix - 3, iy - 18 + 3, GameMain.screenWidth - ix + 3, 18);
						}
						// The marker is drawn at x 0 on the selected row.
						optionSprites[0].drawFrame(g, 0, iy);
					}
					GameMain.drawText(g, items[i].text, ix, iy);
				}
			}
			switch (screen) {
			case 4:
				if (items[0].selected) {
					optionSprites[2].setFrame(0);
				} else {
					optionSprites[2].setFrame(1);
				}
				optionSprites[2].drawFrame(g, 0, GameMain.screenHeight - 416);
				break;
			case 6:
				// Frame 0 is selected first only to read the flag size.
				flagSprite.setFrameRect(0);
				int itemWidth = flagSprite.srcW;
				int itemHeight = flagSprite.srcH;
				// The shift binds after the addition, placing flags half the header plus flag
				// width in from the right edge.
				int tx = GameMain.screenWidth - (headerImage.getWidth() + itemWidth >> 1);
				// Rows are the flag height plus 7 apart, and ty starts two spacings above the
				// base, so the middle row, i = 2, lands on it.
				int ty = GameMain.screenHeight - MenuScreen.footerHeight - (headerImage.getHeight() >> 1) - (itemHeight + 7 << 1);
				for (int i = 0; i < 5; i++) {
					flagSprite.setFrameRect(i);
					flagSprite.paint(g, tx, ty);
					if (languageChoice == i) {
						optionSprites[0].drawFrame(g, 0, ty + 15);
					}
					ty += itemHeight + 7;
				}
				break;
			case 15:
				if (GameMain.screenHeight > 100) {
					// Screens over 100 pixels high use frames from 2; smaller ones fill a flat
					// colour and use frames from 6.
					optionSprites[0].setFrame(2);
				} else {
					g.setColor(245, 180, 100);
					g.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
					optionSprites[0].setFrame(6);
				}
				// Cell width and height come from offsetX and offsetY of that frame.
				itemWidth = optionSprites[0].offsetX;
				itemHeight = optionSprites[0].offsetY;
				tx = headerX + 28;
				ty = headerY + 56;
				int startIndex = pageIndex * 20;
				for (int i = 0; i < 20; i++) {
					int levelIndex = startIndex + i;
					int visit = levelIndex - 60;
					// Cell frame: 2, plus 4 on small screens, plus 2 for lettered indices, plus 1
					// when selected; e.g. index 61 selected on a large screen uses 5.
					int frame = 2;
					if (GameMain.screenHeight <= 100) {
						frame += 4;
					}
					if (visit >= 0) {
						frame += 2;
					}
					if (i == selectedRow) {
						frame++;
					}
					optionSprites[0].setFrame(frame);
					optionSprites[0].drawFrame(g, tx, ty);
					String name;
					// Indices 60 and up show letters, 60 as A and 61 as B; lower ones show their
					// 1-based number.
					if (visit >= 0) {
						name = String.valueOf((char) ('A' + visit));
					} else {
						name = GameMain.formatNumber(startIndex + i + 1);
					}
					GameMain.drawText(g, name, tx + (itemWidth - GameMain.textWidth(name) >> 1), ty + 8 + GameMain.fontBaseline);
					boolean overlay = false;
					// Locked cells get overlay frame 0; unlocked numbered cells, and lettered ones
					// whose bit in bonusFlags is set, get frame 1. Example: index 63 needs bit 8
					// of bonusFlags.
					if (isLocked(startIndex + i)) {
						frame = 0;
						overlay = true;
					} else if (visit < 0 || (LevelScreen.bonusFlags & (1 << visit)) != 0) {
						frame = 1;
						overlay = true;
					}
					if (overlay) {
						if (GameMain.screenHeight <= 100) {
							frame += 4;
						}
						optionSprites[0].setFrame(frame);
						optionSprites[0].drawFrame(g, tx, ty);
					}
					// Five cells per row, 12 pixels apart, with rows itemHeight + 8 apart, giving
					// four rows per page.
					if ((i + 1) % 5 == 0) {
						tx = headerX + 28;
						ty += itemHeight + 8;
					} else {
						tx += itemWidth + 12;
					}
				}
				optionSprites[1].setFrame(0);
				// The page marker moves down 47 pixels per page.
				optionSprites[1].drawFrame(g, headerX + 291, headerY + 69 + pageIndex * 47);
				break;
			case 14:
				optionSprites[0].drawFrame(g, 0, GameMain.screenHeight - 416);
				optionSprites[1].drawFrame(g, 0, GameMain.screenHeight - 416);
				int bx = headerX;
				int by = headerY;
				partIcon.drawFrame(g, bx + 154, by + 69);
				bx += 161;
				by += 260 - (textLines.length * GameMain.lineHeight >> 1);
				// Lines are centred on headerX + 161, and as a block on headerY + 260; e.g. 4
				// lines of height 20 start at headerY + 220.
				for (int i = 0; i < textLines.length; i++) {
					int half = GameMain.textWidth(textLines[i]) >> 1;
					GameMain.drawText(g, textLines[i], bx - half, by);
					by += GameMain.lineHeight;
				}
				break;
			case 17:
				bx = headerX;
				by = headerY;
				g.setColor(255, 235, 163);
				// Highlight bar behind the slot line drawn at by + 81.
				g.fillRect(bx, by + 81 - 18 + 3, headerImage.getWidth(), 18);
				optionSprites[0].drawFrame(g, 0, GameMain.screenHeight - 416);
				optionSprites[1].drawFrame(g, 0, GameMain.screenHeight - 416);
				GameMain.drawText(g, DataReader.loadString(4), bx + 132 - (GameMain.textWidth(DataReader.loadString(4)) >> 1), by + 36);
				String levelStr = GameMain.formatNumber(slotIndex + 1);
				// Locked slots show string 61 instead of the name and number.
				if (slotIndex >= LevelScreen.unlockedLevel) {
					String lockText = DataReader.loadString(61);
					GameMain.drawText(g, lockText, bx + 132 - (GameMain.textWidth(lockText) >> 1), by + 81);
				} else {
					String nameText = DataReader.loadString(3);
					GameMain.drawText(g, nameText + " #" + levelStr, bx + 132 - (GameMain.textWidth(nameText + " #" + levelStr) >> 1), by + 81);
				}
				String totalStr = GameMain.formatNumber(MenuScreen.imageIds.length);
				// A counter such as 3/12, centred on headerX + 224.
				GameMain.drawText(g, levelStr + "/" + totalStr, bx + 224 - (GameMain.textWidth(levelStr + "/" + totalStr) >> 1), by + 162);
				break;
			case 16:
				bx = headerX;
				by = headerY;
				g.setColor(255, 235, 163);
				g.fillRect(bx, by + 106 - 18 + 3, headerImage.getWidth(), 18);
				optionSprites[0].drawFrame(g, 0, GameMain.screenHeight - 416);
				optionSprites[1].drawFrame(g, 0, GameMain.screenHeight - 416);
				String title = DataReader.loadString(143);
				GameMain.drawText(g, title, bx + 145 - (GameMain.textWidth(title) >> 1), by + 38);
				levelStr = GameMain.formatNumber(trackIndex + 1);
				// Same layout as screen 17, with the line at 106 and the counter at 214.
				if (trackIndex >= LevelScreen.unlockedCount) {
					title = DataReader.loadString(61);
				} else {
					title = DataReader.loadString(142) + " #" + levelStr;
				}
				GameMain.drawText(g, title, bx + 145 - (GameMain.textWidth(title) >> 1), by + 106);
				String totalLevel = GameMain.formatNumber(MenuScreen.trackIds.length);
				GameMain.drawText(g, levelStr + "/" + totalLevel, bx + 248 - (GameMain.textWidth(levelStr + "/" + totalLevel) >> 1), by + 214);
				break;
			}
		} else {
			switch (screen) {
			case 10:
				int bx = headerX;
				int by = headerY;
				GameMain.drawText(g, DataReader.loadString(54), bx + 161 - (GameMain.textWidth(DataReader.loadString(54)) >> 1), by + 59);
				bx += 160;
				by += 94;
				// One row per revealed tier, 40 pixels apart, with badge frame i and that tier's
				// count.
				for (int i = 0; i < revealedCount; i++) {
					scoreBadge.loadFrameHeader(i);
					scoreBadge.paintParts(g, bx, by);
					int tierCount = LevelScreen.tierCounts[i];
					String tierText = GameMain.formatNumber(tierCount);
					GameMain.drawText(g, "X " + tierText, bx + 40, by + 21);
					by += 40;
				}
				break;
			case 11:
			case 12:
				bx = headerX;
				by = headerY;
				String page;
				if (screen == 11) {
					page = DataReader.loadString(49);
				} else {
					page = DataReader.loadString(0);
				}
				GameMain.drawText(g, page, bx + 161 - (GameMain.textWidth(page) >> 1), by + 61);
				bx += 24;
				by += 100;
				// Only lines scrollTop to scrollEnd - 1 are drawn, starting at headerY + 100.
				for (int i = scrollTop; i < scrollEnd; i++) {
					GameMain.drawText(g, textLines[i], bx, by);
					by += GameMain.lineHeight;
				}
				bx = headerX + 161;
				by = headerY + 368;
				// Frame 2, set 9 pixels left of centre, shows while lines remain below; frame 3, 9
				// pixels right, shows while scrollTop is above 0.
				if (scrollEnd < textLines.length) {
					MenuScreen.markerSprite.setFrameRect(2);
					int half = MenuScreen.markerSprite.srcW >> 1;
					MenuScreen.markerSprite.paint(g, bx - half - 9, by - MenuScreen.markerSprite.srcH + 0);
				}
				if (scrollTop > 0) {
					MenuScreen.markerSprite.setFrameRect(3);
					int half = MenuScreen.markerSprite.srcW >> 1;
					MenuScreen.markerSprite.paint(g, bx - half + 9, by - MenuScreen.markerSprite.srcH - 0);
				}
				break;
			case 13:
			case 18:
			case 19:
				bx = headerX;
				by = headerY;
				GameMain.drawText(g, DataReader.loadString(149), bx + 145 - (GameMain.textWidth(DataReader.loadString(149)) >> 1), by + 40);
				bx += 145;
				by += 74;
				// Lines are centred on headerX + 145, starting at headerY + 74.
				for (int i = 0; i < textLines.length; i++) {
					GameMain.drawText(g, textLines[i], bx - (GameMain.textWidth(textLines[i]) >> 1), by);
					by += GameMain.lineHeight;
				}
				break;
			}
		}
		// Splash screens 1 to 3 and screen 5 get no footer.
		if (screen > 3 && screen != 5) {
			if (showBanner && MenuScreen.buttonSprite != null) {
				MenuScreen.buttonSprite.drawFrame(g, 12, GameMain.screenHeight - MenuScreen.footerHeight);
			}
			MenuScreen.paintFooter(g, true);
		}
	}
}
