/*
 * Runs one puzzle level: the player places and turns objects on a grid, runs a timed simulation,
 * and is rated and given unlocks on success. loadLevel reads a level resource into a circular
 * doubly linked list headed by the sentinel objectHead, and every pass over the objects walks that
 * ring until it returns to the sentinel. setState prepares the data and softkey markers of each
 * screen state, update() is the per-frame input and logic step, and paint() draws according to the
 * same state number. Progress lives in static fields saved through Engine.save, and loadImages
 * must run before update() or paint() because both use the widgets it creates.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScreen
{
	/**
	 * Set to levelIndex after a level is won in gameMode 0, and back to 0 by resetProgress.
	 */
	public static int currentLevel = 0;

	/**
	 * Index of the current triple in levelData, raised by one on each rated level in gameMode 0.
	 */
	public static int levelIndex = 0;

	// levels data - id, message number, time limit
	public static int[] levelData =
	{ 157, 122, 80, 158, 127, 60, 159, 131, 60, 160, 126, 60, 161, 131, 60, 169, 140, 60, 170, 131,
		60, 164, 130, 60, 195, 137, 100, 191, 138, 60, 179, 132, 100, 168, 120, 80, 171, 131, 210, 172,
		139, 60, 190, 130, 60, 178, 120, 120, 162, 125, 60, 174, 120, 60, 173, 120, 80, 176, 120,
		100, 163, 126, 60, 165, 129, 80, 180, 120, 100, 166, 121, 60, 182, 141, 100, 167, 136,
		60, 175, 134, 70, 177, 124, 100, 189, 141, 80, 187, 135, 160, 188, 129, 100, 192,
		128, 80, 226, 123, 180, 194, 120, 110, 223, 141, 220, 184, 126, 90, 185, 126, 100,
		196, 132, 280, 198, 131, 140, 186, 126, 100, 181, 131, 80, 193, 126, 120, 197,
		136, 100, 208, 132, 100, 209, 126, 100, 199, 134, 80, 200, 141, 100, 201, 132,
		120, 202, 131, 120, 211, 130, 100, 217, 126, 120, 218, 131, 120, 205, 122, 100,
		206, 131, 130, 203, 127, 100, 213, 131, 100, 210, 131, 160, 212, 124, 150, 204,
		131, 170, 207, 122, 180, 216, 122, 160, 214, 131, 100, 215, 134, 160, 224, 129,
		340, 222, 122, 200, 219, 122, 240, 225, 126, 150, 220, 137, 60, 221, 128, 80,
		227, 122, 160, 229, 123, 140, 183, 120, 120, 232, 129, 160, 230, 131, 150, 233,
		123, 280, 231, 130, 160, 234, 127, 280, 228, 122, 190, 235, 131, 200, 236, 133,
		220 };

	/**
	 * Bits 0x01, 0x02 and 0x04 are set by the rating step when bestScore, unlockedCount or
	 * unlockedLevel rise; any bit sends the rating screen on to state 9, which prints one line per
	 * bit. startLevel clears it.
	 */
	private int unlockFlags;

	/**
	 * Raised to currentLevel when a gameMode 0 level is won; initDefaults sets it to 60.
	 */
	public static int highestLevel = 0;

	/**
	 * Score tier from tierCounts, accepted only up to 20; state 9 shows it as a letter, so 3
	 * prints as 'C'.
	 */
	public static int bestScore = 0;

	/**
	 * Bit (levelIndex - 60) is set when a level at index 60 or above is rated outside gameMode 0,
	 * so index 62 sets bit 2.
	 */
	public static int bonusFlags = 0;

	/**
	 * Raised by the rating step, but never past MenuScreen.trackIds.length.
	 */
	public static int unlockedCount = 1;

	/**
	 * Raised by the rating step, but never past MenuScreen.imageIds.length.
	 */
	public static int unlockedLevel = 1;

	/**
	 * True only for level index 0 in gameMode 0; it adds the guidance states 6, 13, 15 and 16,
	 * marks start positions, and blocks moves more than 4 pixels from an object's start.
	 */
	public boolean tutorialMode;

	private Image shadowImage;

	private Image backgroundImage;

	private Sprite statusWidget;

	private Sprite effectWidget;

	private Image selectedImage;

	private Image bottomImage;

	private Image topImage;

	private Image altImage;

	/**
	 * Sentinel of type -1 that is never removed; the list is empty when objectHead.next is
	 * objectHead.
	 */
	public GameObject objectHead;

	/**
	 * Object framed in state 1 or moved in state 3; state 1 tolerates null, but states 3 and
	 * paint() in state 3 dereference it.
	 */
	private GameObject selectedObject;

	/**
	 * Set to selectedObject when the latest move in state 3 overlaps something or leaves the
	 * level, else null; paint() picks the frame colour from it.
	 */
	private GameObject blockedObject;

	/**
	 * Rebuilt by setState: placed objects (flag 0x20) for state 1, not yet placed ones (0x10 or
	 * 0x40) for state 2.
	 */
	private GameObject[] selectableObjects;

	private int selectedIndex;

	/**
	 * Grows by one per painted frame and wraps from 5 to 0, widening the selection frame for a
	 * pulsing effect.
	 */
	private int blinkOffset = 0;

	/**
	 * Toggled at most every 400 ms in paint() during state 3 to choose which half of the arrow
	 * image strip shows.
	 */
	private boolean flipPhase = false;

	private long lastPhaseTime;

	/**
	 * Counts down from timeLimit once per update() in state 4; the run ends when it drops below 0.
	 */
	private int timer;

	private int timeLimit;

	public int levelWidth;

	public int levelHeight;

	/**
	 * Result of the goal check; once true, a later run in state 4 ends straight in state 10
	 * without checking again.
	 */
	private boolean allCleared;

	/**
	 * Set by the rating step when another level follows; handleLevelEnd then loads it instead of
	 * leaving.
	 */
	private boolean levelWon;

	/**
	 * Number of finished runs, capped at 5; it picks the tier counter, the star frame and the
	 * rating frame.
	 */
	private int runCount;

	private Sprite cornerWidget;

	/**
	 * 0 to 4 are the pause menu rows; 80 and 81 are confirmation dialogs and 82 the hint text, and
	 * any value of 80 or more makes drawMessageBox show messageLines instead of the menu.
	 */
	private int menuIndex;

	/**
	 * Softkey markers of the interrupted state, restored when the pause menu resumes.
	 */
	private int savedLeftMarker;

	private int savedRightMarker;

	/**
	 * While true, update() only feeds the pause menu and paint() overlays drawMessageBox.
	 */
	public static boolean paused;

	private Sprite hintWidget;

	/**
	 * Single line used by states 7 and 10, while messageLines holds wrapped text for the panel
	 * states and the pause dialogs.
	 */
	private String messageText;

	private Image menuPanelImage;

	private String[] messageLines;

	/**
	 * Despite its name it only gates MenuScreen.buttonSprite: when true, update() animates it and
	 * paint() draws it above the footer; setState clears it before each state.
	 */
	private boolean needsRedraw;

	private Image panelImage;

	private Sprite starWidget;

	private Sprite ratingWidget;

	/**
	 * The rating stars appear only once Engine.currentTime() reaches this, one second after state
	 * 8 opened.
	 */
	private long unlockTime;

	/**
	 * True when the level plus its 8-pixel border does not fit the screen width, so the camera may
	 * move on this axis.
	 */
	public static boolean scrollableX;

	public static boolean scrollableY;

	/**
	 * Screen-to-level pixel offset; negative values move the level right, and the clamp in
	 * update() keeps it within the 8-pixel border.
	 */
	public static int cameraX;

	public static int cameraY;

	/**
	 * Screen state number shared by setState, update() and paint(); states 12 and 14 are never set
	 * here.
	 */
	private int state;

	/**
	 * Only gameMode 0 records tier counts, raises unlocks and advances levelIndex; other modes
	 * record bonusFlags.
	 */
	public static int gameMode;

	/**
	 * Does nothing when Engine.keepProgress is set; otherwise clears the level counter and every
	 * tier counter.
	 */
	public static void resetProgress()
	{
		if (Engine.keepProgress) return;
		currentLevel = 0;
		for (int i = 0; i < tierCounts.length; i++)
		{
			tierCounts[i] = 0;
		}
	}

	/**
	 * Entry k counts levels rated after k + 1 runs; the rating step weights them 3, 2, 2, 2 and 0.
	 */
	public static int[] tierCounts = new int[5];

	/**
	 * Sets every progress value to its top: level 60, score tier 20 (the highest the rating step
	 * accepts) and full unlock counts.
	 */
	public static void initDefaults()
	{
		highestLevel = 60;
		bestScore = 20;
		unlockedLevel = MenuScreen.imageIds.length;
		unlockedCount = MenuScreen.trackIds.length;
	}

	/**
	 * Must run before update() or paint(), which dereference effectWidget, cornerWidget,
	 * statusWidget and starWidget without a null check.
	 */
	public final void loadImages()
	{
		selectedImage = DataReader.loadImage(366);
		bottomImage = DataReader.loadImage(367);
		topImage = DataReader.loadImage(368);
		altImage = DataReader.loadImage(369);
		DataReader.loadImage(370);
		cornerWidget = new Sprite(388, 297);
		statusWidget = new Sprite(364, 290);
		effectWidget = new Sprite(365, 291);
		effectWidget.init(0);
		shadowImage = DataReader.loadImage(362);
		backgroundImage = DataReader.loadImage(363);
		panelImage = DataReader.loadImage(380);
		starWidget = new Sprite(386, 295);
		ratingWidget = new Sprite(387, 296);
		hintWidget = new Sprite(383, 292);
		menuPanelImage = DataReader.loadImage(376);
		Engine.setMenuImage(MenuScreen.getSelectedImage());
	}

	/**
	 * Creates a fresh self-linked sentinel before loadLevel, because addObject links new objects
	 * next to objectHead; the old ring is not released here, so handleLevelEnd calls clearObjects
	 * first.
	 */
	public final void startLevel()
	{
		selectedObject = null;
		objectHead = new GameObject(-1);
		objectHead.prev = objectHead.next = objectHead;
		System.gc();
		loadLevel(levelData[levelIndex * 3]);
		System.gc();
		timeLimit = levelData[levelIndex * 3 + 2];
		runCount = 0;
		unlockFlags = 0;
		levelWon = false;
		allCleared = false;
		paused = false;
		// Only the very first level of gameMode 0 runs as a tutorial.
		if (gameMode == 0 && levelIndex == 0)
		{
			tutorialMode = true;
		}
		else
		{
			tutorialMode = false;
		}
		Engine.stopMusic();
		Engine.playMusic(true);
		// Every level begins on the intro message.
		setState(5);
	}

	/**
	 * Returns the board to how it was before the last run, keeping positions the player confirmed
	 * in state 3, since those were copied into startX and startY.
	 */
	private void resetObjects()
	{
		// linked parts are released, all other objects go back to their start
		for (GameObject obj = objectHead.next; obj != objectHead; obj = obj.next)
		{
			switch (obj.type)
			{
			case 30:
			case 31:
			case 35:
			case 43:
			case 50:
			case 98:
			case 99:
				obj.release();
				break;
			default:
				obj.x = obj.startX;
				obj.y = obj.startY;
				obj.resetX = obj.startX;
				obj.resetY = obj.startY;
				obj.target = obj.savedTarget;
				obj.flags &= ~0x10;
				break;
			}
		}
		// then reset the phase of the remaining objects
		for (GameObject obj = objectHead.next; obj != objectHead; obj = obj.next)
		{
			switch (obj.type)
			{
			case 30:
			case 31:
			case 35:
			case 43:
			case 50:
			case 98:
			case 99:
				break;
			default:
				// Phases are reset only after the first pass has restored every position and
				// target.
				obj.setPhase((byte) 0);
				break;
			}
		}
		Engine.stopMusic();
		Engine.playMusic(true);
	}

	/**
	 * Appends before the sentinel, so loadLevel keeps file order, which the target indices in the
	 * level data count against.
	 */
	public final void addObject(GameObject obj)
	{
		obj.prev = objectHead.prev;
		obj.next = objectHead;
		obj.prev.next = obj;
		obj.next.prev = obj;
	}

	/**
	 * Inserts right after the sentinel, so the object comes first in every forward walk and is
	 * painted last by paint()'s backward walks.
	 */
	public final void addObjectFirst(GameObject obj)
	{
		obj.prev = objectHead;
		obj.next = objectHead.next;
		obj.prev.next = obj;
		obj.next.prev = obj;
	}

	/**
	 * Releases each object, then links the sentinel to itself so the list reads as empty.
	 */
	public final void clearObjects()
	{
		GameObject obj = objectHead.next;
		while (obj != objectHead)
		{
			obj.release();
			obj = obj.next;
		}
		objectHead.prev = objectHead.next = objectHead;
	}

	/**
	 * Reads width, height and object count, then per object a type byte, x, y, direction, flags, a
	 * target index, and a length-prefixed data block; sizes and positions are doubled, so a stored
	 * width of 100 gives levelWidth 200 and a stored x of 10 gives pixel 20, fixed 5120.
	 */
	private void loadLevel(int id)
	{
		try
		{
			DataReader reader = new DataReader(id);
			levelWidth = reader.readShort() << 1;
			levelHeight = reader.readShort() << 1;
			int numObjects = reader.readShort();
			for (int i = 0; i < numObjects; i++)
			{
				int type = reader.readUnsignedByte();
				int x = reader.readShort();
				int y = reader.readShort();
				byte dir = reader.readByte();
				int flags = reader.readUnsignedByte();
				int stepsToGo = reader.readShort();
				byte[] data = null;
				int length = reader.readShort();
				if (length != 0)
				{
					data = new byte[length];
					reader.read(data);
				}
				// Records of type 51 or more are read and skipped, so target indices count only
				// objects that were added.
				if (type < 51)
				{
					SpriteDef.defs[type].load();
					// some types also need the definitions of their linked parts
					switch (type)
					{
					case 14:
					case 33:
					case 34:
					case 41:
						SpriteDef.defs[30].load();
						break;
					case 32:
					case 37:
						SpriteDef.defs[35].load();
						break;
					case 40:
						SpriteDef.defs[30].load();
						SpriteDef.defs[31].load();
						SpriteDef.defs[43].load();
						break;
					}
					GameObject obj = new GameObject(type);
					// positions are fixed point with 8 fractional bits
					obj.x = x << 8 << 1;
					obj.y = y << 8 << 1;
					obj.flags = flags;
					obj.data = data;
					obj.dir = dir;
					// A stored -1 (after the byte cast) means the object has no target.
					obj.stepsAhead = (byte) stepsToGo;
					addObject(obj);
				}
			}
			// set target objects
			GameObject obj = objectHead.next;
			while (obj != objectHead)
			{
				// The index is counted from the first object and used up to 0 here, so an index of
				// 2 targets the third object in the list.
				if (obj.stepsAhead != -1)
				{
					GameObject linked = objectHead.next;
					while (obj.stepsAhead != 0)
					{
						linked = linked.next;
						obj.stepsAhead--;
					}
					obj.target = linked;
				}
				obj = obj.next;
			}
			// remember start position and target and set initial phase
			obj = objectHead.next;
			// Start positions and targets saved here are what resetObjects restores after a failed
			// run.
			while (obj != objectHead)
			{
				obj.startX = obj.x;
				obj.startY = obj.y;
				obj.savedTarget = obj.target;
				obj.setPhase((byte) 0);
				obj = obj.next;
			}
		}
		catch (Exception ex)
		{

		}
		// A level narrower than the screen is centered: screen 240 and level 200 give cameraX
		// -((240 - 200) >> 1) = -20, drawing the level 20 pixels in.
		if (Engine.screenWidth <= levelWidth + 16)
		{
			scrollableX = true;
			cameraX = -8;
		}
		else
		{
			scrollableX = false;
			cameraX = -(Engine.screenWidth - levelWidth >> 1);
		}
		// The vertical test uses the height above the footer, which is also the area paint() clips
		// to.
		if (Engine.screenHeight - MenuScreen.footerHeight <= levelHeight + 16)
		{
			scrollableY = true;
			cameraY = -8;
		}
		else
		{
			scrollableY = false;
			cameraY = -(Engine.screenHeight - MenuScreen.footerHeight - levelHeight >> 1);
		}
	}

	/**
	 * One message id per loadable object type 0 to 50, naming it in the chooser; -1 means the type
	 * has no name.
	 */
	public static int[] messageIds =
	{ 64, 96, -1, 99, 73, 96, 99, 67, 68, -1, 85, 89, 90, 66, 69, 70, 77, 71, 101, 102, 78, 81, 100,
		80, -1, 87, 87, 87, 65, 88, -1, -1, 72, 76, 82, -1, 83, 84, 86, 91, 92, 94, 97, -1, 75, 79, 95,
		74, 93, 98, -1 };

	/**
	 * Iteration position for resetCursor and nextObject, which state 3 uses for its overlap check.
	 */
	private GameObject cursor;

	public final void resetCursor()
	{
		cursor = objectHead;
	}

	/**
	 * Skips objects with flag 0x10 or 0x40 and returns null once the walk reaches the sentinel;
	 * resetCursor must be called first.
	 */
	public final GameObject nextObject()
	{
		do
		{
			cursor = cursor.next;
		}
		while ((cursor.flags & 0x50) != 0 && cursor != objectHead);
		if (cursor != objectHead) return cursor;
		return null;
	}

	/**
	 * Same skipping rule as nextObject, but walks from the given object and keeps no state.
	 */
	public final GameObject nextObjectAfter(GameObject object)
	{
		do
		{
			object = object.next;
		}
		while ((object.flags & 0x50) != 0 && object != objectHead);
		if (object != objectHead) return object;
		return null;
	}

	private void setState(int state)
	{
		// Every state clears the softkey labels first. Each case sets only the ones it shows;
		// rightMarker 2 is the one update() treats as pausable.
		MenuScreen.rightMarker = -1;
		MenuScreen.leftMarker = -1;
		needsRedraw = false;
		this.state = state;
		switch (state)
		{
		// selectedObject must be in the ring with flag 0x20, since the search loop below has no
		// bound.
		case 1: // browse the placed objects
		{
			MenuScreen.rightMarker = 2;
			if (selectedObject == null) return;
			MenuScreen.leftMarker = 0;
			int count = 0;
			for (GameObject obj = objectHead.next; obj != objectHead; obj = obj.next)
			{
				if ((obj.flags & 0x20) != 0)
				{
					count++;
				}
			}
			selectableObjects = new GameObject[count];
			int n = 0;
			for (GameObject obj = objectHead.next; obj != objectHead; obj = obj.next)
			{
				if ((obj.flags & 0x20) != 0)
				{
					selectableObjects[n++] = obj;
				}
			}
			selectedIndex = 0;
			while (selectableObjects[selectedIndex] != selectedObject)
				selectedIndex++;
			break;
		}
		// Objects that can be turned (low flag bits) are reset to mode, subtype and direction 0 so
		// they are offered unrotated.
		case 2: // choose an object that is not placed yet
		{
			selectedIndex = 0;
			int count = 0;
			for (GameObject obj = objectHead.next; obj != objectHead; obj = obj.next)
			{
				if ((obj.flags & 0x50) != 0)
				{
					count++;
				}
			}
			selectableObjects = new GameObject[count];
			int n = 0;
			for (GameObject obj = objectHead.next; obj != objectHead; obj = obj.next)
			{
				if ((obj.flags & 0x50) != 0)
				{
					if ((obj.flags & 7) != 0)
					{
						obj.setMode(0);
						obj.subtype = 0;
						obj.dir = 0;
					}
					else if (obj.type == 50)
					{
						obj.setMode(0);
					}
					obj.setPhase((byte) 0);
					selectableObjects[n++] = obj;
				}
			}
			MenuScreen.leftMarker = 0;
			MenuScreen.rightMarker = 2;
			return;
		}
		// lastPhaseTime starts the 400 ms arrow blink that paint() uses.
		case 3: // move the selected object
			if (selectedObject.type == 50)
			{
				selectedObject.setMode(1);
			}
			lastPhaseTime = Engine.currentTime();
			MenuScreen.leftMarker = 0;
			MenuScreen.rightMarker = 2;
			return;
		// Only objects on the board get phase 1; unplaced ones stay idle during the run.
		case 4: // run the simulation
			for (GameObject obj = objectHead.next; obj != objectHead; obj = obj.next)
			{
				if ((obj.flags & 0x50) == 0)
				{
					obj.setPhase((byte) 1);
				}
			}
			timer = timeLimit;
			MenuScreen.leftMarker = 0;
			MenuScreen.rightMarker = 2;
			return;
		// The intro text id is the middle entry of the level's triple.
		case 5: // level intro
			messageLines = Engine.wrapText(DataReader.loadString(levelData[levelIndex * 3 + 1]), 234);
			needsRedraw = true;
			MenuScreen.leftMarker = 0;
			return;
		case 6:
			messageLines = Engine.wrapText(DataReader.loadString(144), 234);
			needsRedraw = true;
			return;
		case 7: // simulation result
			if (allCleared)
			{
				if (hintWidget != null)
					hintWidget.init(1);
				messageText = DataReader.loadString(151);
			}
			else
			{
				if (hintWidget != null)
					hintWidget.init(0);
				messageText = DataReader.loadString(62);
			}
			// runCount counts finished simulation runs up to 5. The rating screen uses it, so more
			// runs give a worse tier.
			if (runCount < 5)
				runCount++;
			MenuScreen.leftMarker = 0;
			return;
		// The raised unlock flags decide in update() whether state 9 follows.
		case 8: // rating
			if (gameMode == 0)
			{
				// runCount is 1..5 here, because state 7 raised it at least once before the rating
				// screen, so runCount - 1 indexes the five tier counters.
				tierCounts[runCount - 1]++;
				// Example: tierCounts {4, 2, 0, 0, 1} gives 4*3 + 2*2 = 16 and 16 / 6 = 2, so
				// bestScore rises to 2 if it was lower, and the value 3 is then tested against the
				// unlock counts.
				int totalScore = 0;
				for (int i = 0; i < 5; i++)
				{
					switch (i)
					{
					case 0:
						totalScore += tierCounts[i] * 3;
						break;
					case 1:
					case 2:
					case 3:
						totalScore += tierCounts[i] * 2;
						break;
					case 4:
						totalScore += tierCounts[i] * 0;
						break;
					}
				}
				int recalculatedLevel;
				if ((recalculatedLevel = totalScore / 6) > bestScore && recalculatedLevel <= 20)
				{
					bestScore = recalculatedLevel;
					unlockFlags |= 0x01;
				}
				// From here the value is one above the score tier, and it unlocks entries up to
				// the lengths of the menu's track and image tables.
				recalculatedLevel++;
				if (recalculatedLevel > unlockedCount
				        && recalculatedLevel <= MenuScreen.trackIds.length)
				{
					unlockedCount = recalculatedLevel;
					unlockFlags |= 0x02;
				}
				if (recalculatedLevel > unlockedLevel
				        && recalculatedLevel <= MenuScreen.imageIds.length)
				{
					unlockedLevel = recalculatedLevel;
					unlockFlags |= 0x04;
				}
				// Rating level index 59 makes levelIndex 60 and highestLevel 60 but leaves
				// levelWon false, so handleLevelEnd shows the completion screen (state 11) instead
				// of loading a level.
				levelIndex++;
				if (levelIndex <= 60)
				{
					currentLevel = levelIndex;
					if (highestLevel < currentLevel) highestLevel = currentLevel;
					if (levelIndex < 60) levelWon = true;
				}
			}
			else if (levelIndex >= 60)
			{
				bonusFlags |= (1 << (levelIndex - 60));
			}
			// Progress is stored before the rating screen shows, so leaving it does not lose the
			// result.
			Engine.save(1);
			Engine.save(2);
			// Star frames 6 to 10 stand for one to five runs.
			starWidget.setFrameRect(6 + runCount - 1);
			if (ratingWidget != null)
				ratingWidget.init(runCount - 1);
			unlockTime = Engine.currentTime() + 1000L;
			needsRedraw = true;
			MenuScreen.leftMarker = 0;
			return;
		case 9: // newly unlocked items
			needsRedraw = true;
			MenuScreen.leftMarker = 0;
			return;
		case 10:
			if (hintWidget != null)
				hintWidget.init(1);
			messageText = DataReader.loadString(114);
			MenuScreen.leftMarker = 0;
			MenuScreen.rightMarker = 4;
			return;
		case 11:
			messageLines = Engine.wrapText(DataReader.loadString(51), 234);
			needsRedraw = true;
			MenuScreen.leftMarker = 0;
			break;
		case 13:
			messageLines = Engine.wrapText(DataReader.loadString(145), 234);
			needsRedraw = true;
			MenuScreen.leftMarker = 0;
			return;
		case 15:
			messageLines = Engine.wrapText(DataReader.loadString(147), 234);
			needsRedraw = true;
			MenuScreen.leftMarker = 0;
			return;
		case 16:
			messageLines = Engine.wrapText(DataReader.loadString(146), 234);
			needsRedraw = true;
			return;
		}
	}

	/**
	 * Moves the camera 32 pixels per update while a direction key is held; left wins over right
	 * and up over down, and update() clamps the result afterwards.
	 */
	private static void adjustCameraByKeys()
	{
		if (scrollableX)
		{
			if ((Engine.keysHeld & 1) != 0)
			{
				cameraX -= 32;
			}
			else if ((Engine.keysHeld & 2) != 0)
			{
				cameraX += 32;
			}
		}
		if (scrollableY)
		{
			if ((Engine.keysHeld & 4) != 0)
			{
				cameraY -= 32;
				return;
			}
			if ((Engine.keysHeld & 8) != 0)
			{
				cameraY += 32;
			}
		}
	}

	/**
	 * Up and down move and wrap through rows 0 to 4 only while the menu is shown; confirm (0x30)
	 * acts on menuIndex and back (0x40) cancels a dialog, and both first reset the markers to the
	 * pause menu's own.
	 */
	private void handleMenuInput()
	{
		if (menuIndex < 80) // pause menu
		{
			if ((Engine.keyState & 4) != 0)
			{
				menuIndex--;
				if (menuIndex < 0)
					menuIndex = 4;
			}
			else if ((Engine.keyState & 8) != 0)
			{
				menuIndex++;
				if (menuIndex > 4)
					menuIndex = 0;
			}
		}
		if ((Engine.keyState & 0x30) != 0)
		{
			MenuScreen.leftMarker = 0;
			MenuScreen.rightMarker = -1;
			switch (menuIndex)
			{
			case 0: // resume
				MenuScreen.leftMarker = savedLeftMarker;
				MenuScreen.rightMarker = savedRightMarker;
				// Restores the track that update() stopped when the pause began.
				MenuScreen.setTrack(MenuScreen.track);
				paused = false;
				return;
			case 1: // toggle sound
				Engine.setSound(!Engine.soundOn);
				Engine.save(1);
				return;
			case 2: // level hint
				messageLines = Engine.wrapText(
				        DataReader.loadString(104) + DataReader.loadString(153) + "\n\n"
				                + DataReader.loadString(levelData[levelIndex * 3 + 1]),
				        234);
				menuIndex = 82;
				return;
			case 3: // ask for confirmation
				messageLines = Engine.wrapText(
				        DataReader.loadString(149) + "\n\n" + DataReader.loadString(52),
				        234);
				MenuScreen.rightMarker = 4;
				menuIndex = 80;
				return;
			case 4: // ask for confirmation
				messageLines = Engine.wrapText(
				        DataReader.loadString(149) + "\n\n"
				                + DataReader.loadString(113),
				        234);
				MenuScreen.rightMarker = 4;
				menuIndex = 81;
				return;
			// Leaves the level for screen 7 through Engine.nextState 1.
			case 80: // confirmed item 3
				MenuScreen.setTrack(MenuScreen.track);
				Engine.nextState = 1;
				Engine.screenTarget = 7;
				return;
			case 81: // confirmed item 4
				Engine.nextState = 4;
				return;
			case 82: // return from hint
				menuIndex = 2;
				break;
			}
			return;
		}
		// Back only closes the two confirmation dialogs, putting the cursor on the row that opened
		// them.
		if ((Engine.keyState & 0x40) != 0)
		{
			MenuScreen.leftMarker = 0;
			MenuScreen.rightMarker = -1;
			switch (menuIndex)
			{
			case 80: // cancel
				menuIndex = 3;
				return;
			case 81: // cancel
				menuIndex = 4;
				break;
			}
		}
	}

	/**
	 * A following level is loaded in place; otherwise gameMode 0 shows the completion screen and
	 * other modes return to screen 15.
	 */
	private void handleLevelEnd()
	{
		if (levelWon)
		{
			clearObjects();
			startLevel();
			return;
		}
		if (gameMode == 0)
		{
			setState(11);
			return;
		}
		Engine.nextState = 1;
		Engine.screenTarget = 15;
	}

	/**
	 * Back pauses only where setState left rightMarker at 2, which is states 1 to 4.
	 */
	public final void update()
	{
		if (MenuScreen.rightMarker == 2 && (Engine.keyState & 0x40) != 0)
		{
			Engine.stopMusic();
			Engine.clearAll();
			paused = true;
			menuIndex = 0;
			savedLeftMarker = MenuScreen.leftMarker;
			savedRightMarker = MenuScreen.rightMarker;
			MenuScreen.leftMarker = 0;
			MenuScreen.rightMarker = -1;
		}
		// Pausing and menu input can happen in the same call; the back key that paused finds no
		// dialog in handleMenuInput and does nothing there.
		if (paused)
		{
			handleMenuInput();
			return;
		}
		if (needsRedraw && MenuScreen.buttonSprite != null)
		{
			MenuScreen.buttonSprite.update();
		}
		effectWidget.update();
		switch (state)
		{
		case 1:
			adjustCameraByKeys();
			// Key 0x100 opens the chooser and 0x80 starts the run; otherwise the selection steps
			// through placed objects with wraparound and the camera centers on the new one.
			if ((Engine.keyState & 0x100) != 0)
			{
				setState(2);
			}
			else if ((Engine.keyState & 0x80) != 0)
			{
				setState(4);
			}
			else
			{
				boolean change = false;
				if (selectedObject != null)
				{
					if ((Engine.keyState & 0x600) != 0)
					{
						selectedIndex--;
						if (selectedIndex < 0) selectedIndex = selectableObjects.length - 1;
						change = true;
					}
					else if ((Engine.keyState & 0x2800) != 0)
					{
						selectedIndex++;
						if (selectedIndex == selectableObjects.length) selectedIndex = 0;
						change = true;
					}
					else if ((Engine.keyState & 0x30) != 0)
					{
						setState(3);
					}
					if (change)
					{
						selectedObject = selectableObjects[selectedIndex];
						if (scrollableX)
							cameraX = (selectedObject.x >> 8) - (Engine.screenWidth >> 1);
						if (scrollableY)
							cameraY = (selectedObject.y >> 8) - (Engine.screenHeight >> 1);
					}
				}
			}
			break;
		case 2:
			// The chooser uses exact key values and does not wrap; confirming an empty list
			// returns to browsing.
			if (Engine.keyState == 1 && selectedIndex > 0)
			{
				selectedIndex--;
			}
			else if (Engine.keyState == 2
			        && selectedIndex < selectableObjects.length - 1)
			{
				selectedIndex++;
			}
			else if ((Engine.keyState & 0x30) != 0)
			{
				if (selectableObjects.length == 0)
				{
					setState(1);
					break;
				}
				selectedObject = selectableObjects[selectedIndex];
				// place it in the middle of the screen, aligned to the grid
				int ox = cameraX + (Engine.screenWidth >> 1);
				int oy = cameraY + (Engine.screenHeight >> 1);
				ox -= ox % 16;
				oy -= oy % 16;
				selectedObject.x = ox << 8;
				selectedObject.y = oy << 8;
				selectedObject.flags &= ~0x40;
				selectedObject.flags |= 0x20;
				// go to correct state
				if (tutorialMode)
				{
					setState(13);
				}
				else
				{
					setState(3);
				}
			}
			else if (Engine.keyState == 256)
			{
				setState(1);
			}
			break;
		case 3:
			// Key 2048 puts the object back among the unplaced ones and selects the first placed
			// object left, or null if none.
			if (Engine.keyState == 2048)
			{
				blockedObject = null;
				selectedObject.flags &= ~0x20;
				selectedObject.flags |= 0x40;
				selectedObject = null;
				// select the first placed object
				GameObject obj = objectHead.next;
				while (obj != objectHead && selectedObject == null)
				{
					if ((obj.flags & 0x20) != 0)
					{
						selectedObject = obj;
					}
					obj = obj.next;
				}
				setState(1);
			}
			else if (Engine.keyState == 512)
			{
				// Turning left needs flag 2 and turning right flag 1 or 4; paint() shows the
				// matching arrow under the same tests.
				if ((selectedObject.flags & 2) != 0)
				{
					selectedObject.turnLeft();
				}
			}
			else if (Engine.keyState == 1024)
			{
				if ((selectedObject.flags & 5) != 0)
				{
					selectedObject.turnRight();
				}
			}
			else
			{
				// move
				if ((Engine.keysHeld & 1) != 0)
				{
					if (selectedObject.x - selectedObject.halfWidth >= 2048)
						selectedObject.x -= 4096;
				}
				else if ((Engine.keysHeld & 2) != 0)
				{
					if (selectedObject.x + selectedObject.halfWidth <= levelWidth - 8 << 8)
						selectedObject.x += 4096;
				}
				else if ((Engine.keysHeld & 4) != 0)
				{
					if (selectedObject.y - selectedObject.halfHeight >= 2048)
						selectedObject.y -= 4096;
				}
				else if ((Engine.keysHeld & 8) != 0)
				{
					if (selectedObject.y + selectedObject.halfHeight <= levelHeight - 8 << 8)
						selectedObject.y += 4096;
				}
				// For type 1 its two linked parts are tested for overlap instead of the object
				// itself, and those parts are ignored as obstacles.
				if (selectedObject.type == 1) selectedObject.drop();
				// check for overlapping
				blockedObject = null;
				boolean blocked = false;
				GameObject obj;
				Engine.levelScreen.resetCursor();
				while ((obj = Engine.levelScreen.nextObject()) != null)
				{
					if (selectedObject != obj && obj.sprite != null)
					{
						if (selectedObject.type == 1)
						{
							if (obj != selectedObject.linkA && obj != selectedObject.linkB)
							{
								if (selectedObject.linkA.overlaps(obj)
								        || selectedObject.linkB.overlaps(obj))
								{
									blocked = true;
								}
							}
						}
						else
						{
							if (selectedObject.overlaps(obj)) blocked = true;
						}
					}
				}
				if (selectedObject.x - selectedObject.halfWidth < 0)
				{
					blocked = true;
				}
				else if (selectedObject.x + selectedObject.halfWidth > levelWidth << 8)
				{
					blocked = true;
				}
				else if (selectedObject.y - selectedObject.halfHeight < 0)
				{
					blocked = true;
				}
				else if (selectedObject.y + selectedObject.halfHeight > levelHeight << 8)
				{
					blocked = true;
				}
				// In the tutorial, more than 4 pixels (1024 fixed) from the marked start on either
				// axis counts as blocked.
				if (tutorialMode
				        && (Math.abs(selectedObject.x - selectedObject.startX) > 1024 || Math
				                .abs(selectedObject.y - selectedObject.startY) > 1024))
					blocked = true;
				if (blocked == true)
				{
					blockedObject = selectedObject;
					MenuScreen.leftMarker = -1;
				}
				else
				{
					// A tutorial move that is not blocked continues at once without a confirm;
					// otherwise confirming saves the position as the new start and reset position.
					if (tutorialMode)
					{
						setState(15);
					}
					else if ((Engine.keyState & 0x30) != 0)
					{
						selectedObject.startX = selectedObject.resetX = selectedObject.x;
						selectedObject.startY = selectedObject.resetY = selectedObject.y;
						setState(1);
					}
					MenuScreen.leftMarker = 0;
				}
			}
			// The camera follows the moved object; it is null only after a put-back left no placed
			// object.
			if (selectedObject != null)
			{
				if (scrollableX)
					cameraX = (selectedObject.x >> 8) - (Engine.screenWidth >> 1);
				if (scrollableY)
					cameraY = (selectedObject.y >> 8) - (Engine.screenHeight >> 1);
			}
			break;
		case 4:
			adjustCameraByKeys();
			// Confirm ends the run early; otherwise it lasts timeLimit + 1 updates, so a limit of
			// 60 expires on the 61st.
			if ((Engine.keyState & 0x30) != 0)
			{
				timer = 0;
			}
			timer--;
			if (timer < 0)
			{
				if (allCleared != true)
				{
					allCleared = true;
					// every object flagged 0x80 has to be reached
					GameObject obj = objectHead.next;
					while (obj != objectHead)
					{
						// A goal object (flag 0x80) counts as reached when its kind is 2 or flag
						// 0x10 is set, and type 38 also needs its target cleared.
						if ((obj.flags & 0x80) != 0)
						{
							if (obj.kind == 2 || ((obj.flags & 0x10) != 0))
							{
								if (obj.type == 38 && obj.target != null) allCleared = false;
							}
							else
							{
								allCleared = false;
							}
						}
						obj = obj.next;
					}
					setState(7);
				}
				else
				{
					setState(10);
				}
			}
			break;
		case 5:
			if ((Engine.keyState & 0x30) != 0)
			{
				// The tutorial adds state 6, which waits for the same 0x100 key that opens the
				// chooser.
				if (tutorialMode)
				{
					setState(6);
				}
				else
				{
					setState(1);
				}
			}
			break;
		case 6:
			if ((Engine.keyState & 0x100) == 0) break;
			setState(2);
			break;
		case 7:
			adjustCameraByKeys();
			if (hintWidget != null)
			{
				hintWidget.update();
			}
			if ((Engine.keyState & 0x30) != 0)
			{
				// Success moves to the result prompt; failure restores the board for another try.
				if (allCleared)
				{
					setState(10);
				}
				else
				{
					resetObjects();
					setState(1);
				}
			}
			break;
		case 8:
			if (ratingWidget != null)
			{
				ratingWidget.update();
			}
			if ((Engine.keyState & 0x30) == 0)
				break;
			if (unlockFlags != 0)
			{
				setState(9);
			}
			else
			{
				handleLevelEnd();
			}
			break;
		case 9:
			if ((Engine.keyState & 0x30) == 0)
				break;
			handleLevelEnd();
			break;
		case 10:
			adjustCameraByKeys();
			if (hintWidget != null)
			{
				hintWidget.update();
			}
			// Confirm restores the board and runs again; back accepts the result and opens the
			// rating, reachable because state 10 sets rightMarker 4, not the pausable 2.
			if ((Engine.keyState & 0x30) != 0)
			{
				resetObjects();
				setState(4);
			}
			else if ((Engine.keyState & 0x40) != 0)
			{
				setState(8);
			}
			break;
		case 11:
			if ((Engine.keyState & 0x30) == 0)
				break;
			Engine.nextState = 1;
			Engine.screenTarget = 10;
			break;
		case 13:
			if ((Engine.keyState & 0x30) == 0)
				break;
			setState(3);
			break;
		case 15:
			if ((Engine.keyState & 0x30) == 0)
				break;
			setState(16);
			break;
		case 16:
			if ((Engine.keyState & 0x80) == 0) break;
			setState(4);
			break;
		}
		// Only objects on the board animate, in every state while not paused.
		GameObject obj = objectHead.next;
		while (obj != objectHead)
		{
			if ((obj.flags & 0x50) == 0) obj.animate();
			obj = obj.next;
		}
		// Keeps at most an 8-pixel border visible: level width 400 on a 240 screen allows cameraX
		// from -8 to 168.
		if (scrollableX)
		{
			if (cameraX < -8)
			{
				cameraX = -8;
			}
			else if (cameraX + Engine.screenWidth > levelWidth + 8)
			{
				cameraX = levelWidth + 8 - Engine.screenWidth;
			}
		}
		if (scrollableY)
		{
			if (cameraY < -8)
			{
				cameraY = -8;
			}
			else if (cameraY + (Engine.screenHeight - MenuScreen.footerHeight) > levelHeight + 8)
			{
				cameraY = levelHeight + 8 - (Engine.screenHeight - MenuScreen.footerHeight);
			}
		}
		// Engine receives the negated camera as the scroll offset.
		Engine.setScroll(-cameraX, -cameraY);
	}

	/**
	 * Draws a 240-pixel square dialog, centered and raised by half of 35 pixels, with the four
	 * corner frames, then either the five pause rows or messageLines.
	 */
	private void drawMessageBox(Graphics g)
	{
		int x = (Engine.screenWidth - 240) >> 1;
		int y = (Engine.screenHeight - 35 - 240) >> 1;
		// draw borders
		g.setColor(186, 124, 82);
		g.fillRect(x, y, 240, 240);
		g.setColor(51, 26, 16);
		g.drawRect(x, y, 240 - 1, 240 - 1);
		g.setColor(255, 177, 74);
		g.drawRect(x + 1, y + 1, 240 - 1 - 2, 240 - 1 - 2);
		cornerWidget.setFrameRect(0);
		cornerWidget.paint(g, x + 2, y + 2);
		cornerWidget.setFrameRect(1);
		cornerWidget.paint(g, x + 240 - cornerWidget.srcW - 2, y + 2);
		cornerWidget.setFrameRect(2);
		cornerWidget.paint(g, x + 2, y + 240 - cornerWidget.srcH - 2);
		cornerWidget.setFrameRect(3);
		cornerWidget.paint(g, x + 240 - cornerWidget.srcW - 2, y + 240 - cornerWidget.srcH - 2);
		// draw menu
		if (menuIndex < 80) // pause menu
		{
			// The highlight bar is placed by menuIndex, so row order here must match the cases in
			// handleMenuInput.
			int firstText = y + (120 - (Engine.lineHeight << 1));
			g.setColor(255, 235, 163);
			g.fillRect(x + 10, firstText - 18 + 3 + menuIndex * Engine.lineHeight, 220, 18);
			String text = DataReader.loadString(117);
			Engine.drawText(g, text, (Engine.screenWidth - Engine.textWidth(text)) >> 1, firstText
			        + 0 * Engine.lineHeight);
			text = DataReader.loadString(119) + DataReader.loadString(153) + " ";
			if (Engine.soundOn)
			{
				text += DataReader.loadString(106);
			}
			else
			{
				text += DataReader.loadString(105);
			}
			Engine.drawText(g, text, (Engine.screenWidth - Engine.textWidth(text)) >> 1, firstText
			        + 1 * Engine.lineHeight);
			text = DataReader.loadString(104);
			Engine.drawText(g, text, (Engine.screenWidth - Engine.textWidth(text)) >> 1, firstText
			        + 2 * Engine.lineHeight);
			text = DataReader.loadString(63);
			Engine.drawText(g, text, (Engine.screenWidth - Engine.textWidth(text)) >> 1, firstText
			        + 3 * Engine.lineHeight);
			text = DataReader.loadString(112);
			Engine.drawText(g, text, (Engine.screenWidth - Engine.textWidth(text)) >> 1, firstText
			        + 4 * Engine.lineHeight);
		}
		else
		{
			// draw message
			int centerX = Engine.screenWidth >> 1;
			int centerY = (Engine.screenHeight - (messageLines.length * Engine.lineHeight) >> 1);
			for (int i = 0; i < messageLines.length; i++)
			{
				Engine.drawText(g, messageLines[i], centerX
				        - (Engine.textWidth(messageLines[i]) >> 1), centerY);
				centerY += Engine.lineHeight;
			}
		}
	}

	/**
	 * Fallback 108 by 96 panel used when a panel image failed to load.
	 */
	private static void drawPanel(Graphics g, int x, int y)
	{
		g.setColor(55, 17, 5);
		g.fillRect(x, y, 108, 96);
		g.setColor(245, 180, 100);
		g.fillRect(x + 1, y + 1, 108 - 2, 96 - 2);
	}

	/**
	 * Clips to the level plus its 8-pixel border above the footer; objects are drawn from the list
	 * tail backwards, so earlier objects end up on top.
	 */
	public final void paint(Graphics g)
	{
		int x2 = -cameraX - 8;
		int y2 = -cameraY - 8;
		int w = levelWidth + 16 - 1;
		int h = levelHeight + 16 - 1;
		g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight - MenuScreen.footerHeight);
		g.setColor(111, 51, 22);
		g.fillRect(0, 0, Engine.screenWidth, Engine.screenHeight);
		g.setClip(x2, y2, w, h);
		Engine.drawBackground(g);
		if (tutorialMode)
		{
			// mark the start positions
			for (GameObject obj = objectHead.prev; obj != objectHead; obj = obj.prev)
			{
				// Shows where each placed or unplaced object started, the spot the tutorial move
				// limit is measured from.
				if ((obj.flags & 0x60) != 0)
				{
					g.drawImage(shadowImage, (obj.startX >> 8) - cameraX, (obj.startY >> 8)
					        - cameraY + 2, Graphics.HCENTER | Graphics.VCENTER);
				}
			}
		}
		for (GameObject obj = objectHead.prev; obj != objectHead; obj = obj.prev)
		{
			if ((obj.flags & 0x50) == 0)
			{
				obj.draw(g);
			}
		}
		// Goal markers float above goal objects only while editing (states 1 to 3).
		if (state < 4)
		{
			for (GameObject obj = objectHead.prev; obj != objectHead; obj = obj.prev)
			{
				if ((obj.flags & 0x50) == 0 && (obj.flags & 0x80) != 0)
				{
					effectWidget.drawFrame(g, (obj.x >> 8) - cameraX, (obj.y >> 8)
					        - cameraY - (obj.halfHeight >> 8));
				}
			}
		}
		g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
		// Drawn again after the clip is lifted so the moved object stays visible over the border.
		if (state == 3)
		{
			selectedObject.draw(g);
		}
		// draw borders
		int bx2 = x2;
		int by2 = y2;
		int bw2 = w;
		int bh2 = h;
		// Eight nested rectangles, each one pixel smaller per side, form the coloured frame.
		for (int n = 0; n < 8; n++)
		{
			switch (n)
			{
			case 1:
			case 2:
				g.setColor(186, 127, 82);
				break;
			case 3:
			case 6:
				g.setColor(173, 104, 57);
				break;
			case 4:
				g.setColor(51, 26, 16);
				break;
			default:
				g.setColor(111, 51, 22);
				break;
			}
			g.drawRect(bx2, by2, bw2, bh2);
			bx2++;
			by2++;
			bw2 -= 2;
			bh2 -= 2;
		}
		switch (state)
		{
		case 1:
			if (selectedObject == null) break;
			g.setColor(0, 255, 0);
			g.drawRect((selectedObject.x >> 8) - cameraX
			        - (selectedObject.sprite.frameX >> 1) - blinkOffset,
			        (selectedObject.y >> 8) - cameraY
			                - (selectedObject.sprite.frameY >> 1) - blinkOffset,
			        selectedObject.sprite.frameX + (blinkOffset << 1),
			        selectedObject.sprite.frameY + (blinkOffset << 1));
			blinkOffset++;
			if (blinkOffset > 4) blinkOffset = 0;
			break;
		case 2:
		{
			if (backgroundImage != null)
			{
				g.drawImage(backgroundImage, Engine.screenWidth >> 1, Engine.screenHeight >> 1,
				        Graphics.HCENTER | Graphics.VCENTER);
			}
			else
			{
				g.setColor(56, 54, 47);
				g.fillRect(0, (Engine.screenHeight - 92) >> 1, Engine.screenWidth, 92);
				g.setColor(186, 124, 82);
				g.fillRect(0, ((Engine.screenHeight - 92) + 2) >> 1, Engine.screenWidth, 92 - 2);
			}
			int bx = Engine.screenWidth >> 1;
			int by = Engine.screenHeight >> 1;
			statusWidget.init(0);
			statusWidget.setFrame((Engine.keysHeld & 1) != 0 ? 1 : 0);
			statusWidget.drawFrame(g, bx - 69, by);
			statusWidget.init(1);
			statusWidget.setFrame((Engine.keysHeld & 2) != 0 ? 1 : 0);
			statusWidget.drawFrame(g, bx + 69, by);
			if (selectableObjects.length == 0)
			{
				String text = DataReader.loadString(50);
				Engine.drawText(g, text, (Engine.screenWidth - Engine.textWidth(text)) >> 1,
				        (Engine.screenHeight + Engine.fontHeight) >> 1);
			}
			else
			{
				g.setColor(0);
				g.fillRect((Engine.screenWidth - 102) >> 1, (Engine.screenHeight - 92) >> 1, 102, 92);
				g.setColor(120, 174, 255);
				g.fillRect(((Engine.screenWidth - 102) + 2) >> 1,
				        ((Engine.screenHeight - 92) + 2) >> 1, 102 - 2, 92 - 2);
				// The shown candidate is moved to the screen center in level coordinates on each
				// paint; placing it in update() overwrites this position.
				selectableObjects[selectedIndex].x = cameraX + (Engine.screenWidth >> 1) << 8;
				selectableObjects[selectedIndex].y = cameraY + (Engine.screenHeight >> 1) << 8;
				selectableObjects[selectedIndex].draw(g);
				String text = Engine.formatNumber(selectedIndex + 1) + "/"
				        + Engine.formatNumber(selectableObjects.length);
				Engine.drawText(g, text, ((Engine.screenWidth + 102) >> 1) - Engine.textWidth(text)
				        - 6, ((Engine.screenHeight + 92) >> 1) - 3);
				// Uses backgroundImage's height without the null check made above.
				int txt_x = (Engine.screenWidth - 230) >> 1, txt_y = by
				        + ((backgroundImage.getHeight() >> 1) + 9);
				g.setColor(186, 124, 82);
				g.fillRect(txt_x, txt_y, 230, 60);
				g.setColor(51, 26, 16);
				g.drawRect(txt_x, txt_y, 230 - 1, 60 - 1);
				g.setColor(255, 177, 74);
				g.drawRect(txt_x + 1, txt_y + 1, 230 - 1 - 2, 60 - 1 - 2);
				cornerWidget.setFrameRect(0);
				cornerWidget.paint(g, txt_x + 2, txt_y + 2);
				cornerWidget.setFrameRect(1);
				cornerWidget.paint(g, txt_x + 230 - cornerWidget.srcW - 2, txt_y + 2);
				cornerWidget.setFrameRect(2);
				cornerWidget.paint(g, txt_x + 2, txt_y + 60 - cornerWidget.srcH - 2);
				cornerWidget.setFrameRect(3);
				cornerWidget.paint(g, txt_x + 230 - cornerWidget.srcW - 2, txt_y + 60 - cornerWidget.srcH - 2);
				txt_y += 36;
				// name of the object type, if it has one
				int textId;
				if ((textId = messageIds[selectableObjects[selectedIndex].type]) != -1)
				{
					text = DataReader.loadString(textId);
					Engine.drawText(g, text, (Engine.screenWidth - Engine.textWidth(text)) >> 1,
					        txt_y);
				}
			}
			break;
		}
		case 3:
		{
			// The arrow images are two-frame strips; clipping to half the width and shifting by
			// flipPhase shows one frame.
			if (Engine.currentTime() > lastPhaseTime + 400L)
			{
				flipPhase = !flipPhase;
				lastPhaseTime = Engine.currentTime();
			}
			int px = (selectedObject.x >> 8) - cameraX;
			int py = (selectedObject.y >> 8) - cameraY;
			if ((selectedObject.flags & 2) != 0)
			{
				Image transitionImage;
				if ((selectedObject.flags & 1) != 0
				        && selectedObject.subtype == 3)
				{
					transitionImage = altImage;
				}
				else
				{
					transitionImage = topImage;
				}
				int transitionW = transitionImage.getWidth() >> 1;
				int transitionX = px - 8 - (selectedObject.sprite.frameX >> 1) - (transitionW >> 1);
				int transitionY = py - 8 - (selectedObject.sprite.frameY >> 1)
				        - (transitionImage.getHeight() >> 1);
				g.setClip(transitionX, transitionY, transitionW, transitionImage.getHeight());
				g.drawImage(transitionImage, transitionX - (flipPhase ? transitionW : 0),
				        transitionY, Graphics.TOP | Graphics.LEFT);
			}
			if ((selectedObject.flags & 5) != 0)
			{
				int transitionW = bottomImage.getWidth() >> 1;
				int transitionX = px - 8 - (selectedObject.sprite.frameX >> 1) - (transitionW >> 1);
				int transitionY = py + 8 + (selectedObject.sprite.frameY >> 1)
				        - (bottomImage.getHeight() >> 1);
				g.setClip(transitionX, transitionY, transitionW, bottomImage.getHeight());
				g.drawImage(bottomImage, transitionX - (flipPhase ? transitionW : 0),
				        transitionY, Graphics.TOP | Graphics.LEFT);
			}
			g.setClip(0, 0, Engine.screenWidth, Engine.screenHeight);
			// For type 50 the colours are reversed: red with the highlight image when not blocked,
			// blue when blocked.
			if ((selectedObject.type == 50 && blockedObject == null)
			        || (selectedObject.type != 50 && blockedObject != null))
			{
				g.drawImage(selectedImage, px, py, Graphics.HCENTER | Graphics.VCENTER);
				g.setColor(255, 0, 0);
			}
			else
			{
				g.setColor(0, 0, 255);
			}
			g.drawRect(px - (selectedObject.sprite.frameX >> 1) - blinkOffset, py
			        - (selectedObject.sprite.frameY >> 1) - blinkOffset,
			        selectedObject.sprite.frameX + (blinkOffset << 1),
			        selectedObject.sprite.frameY + (blinkOffset << 1));
			blinkOffset++;
			if (blinkOffset > 4) blinkOffset = 0;
			break;
		}
		case 5:
		case 6:
		case 13:
		case 14:
		case 15:
		case 16:
		{
			int mx;
			int my;
			if (menuPanelImage != null)
			{
				mx = (Engine.screenWidth - menuPanelImage.getWidth()) >> 1;
				my = (Engine.screenHeight - menuPanelImage.getHeight() - 0) >> 1;
				g.drawImage(menuPanelImage, mx, my, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				mx = (Engine.screenWidth - 108) >> 1;
				my = (Engine.screenHeight - 96) >> 1;
				drawPanel(g, mx, my);
			}
			// Only the intro shows the level number as position / total.
			if (state == 5)
			{
				// draw level number
				String text;
				int x = mx + 64
				        - (Engine.textWidth(text = Engine.formatNumber(levelIndex + 1) + "/"
				                + Engine.formatNumber(levelData.length / 3)) >> 1);
				Engine.drawText(g, text, x, my + 54);
			}
			// draw message
			int centerX = mx + 144;
			int centerY = my + 83;
			for (int i = 0; i < messageLines.length; i++)
			{
				Engine.drawText(g, messageLines[i], centerX
				        - (Engine.textWidth(messageLines[i]) >> 1), centerY);
				centerY += Engine.lineHeight;
			}
			break;
		}
		case 7:
		case 10:
		{
			int centerX = Engine.screenWidth >> 1;
			int centerY = (Engine.screenHeight >> 1) + 24;
			if (backgroundImage != null)
			{
				g.drawImage(backgroundImage, centerX, centerY, Graphics.HCENTER | Graphics.VCENTER);
				if (hintWidget != null)
					hintWidget.drawFrame(g, centerX, centerY - (backgroundImage.getHeight() >> 1));
			}
			else
			{
				g.setColor(56, 54, 47);
				g.fillRect(0, centerY - 46, Engine.screenWidth, 92);
				g.setColor(186, 124, 82);
				g.fillRect(0, centerY - 45, Engine.screenWidth, 92 - 2);
			}
			Engine.drawText(g, messageText, centerX - (Engine.textWidth(messageText) >> 1), centerY
			        + (Engine.fontHeight >> 1));
			break;
		}
		case 8:
		{
			int mx;
			int my;
			if (panelImage != null)
			{
				mx = (Engine.screenWidth - panelImage.getWidth()) >> 1;
				my = (Engine.screenHeight - panelImage.getHeight() - 0) >> 1;
				g.drawImage(panelImage, mx, my, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				mx = (Engine.screenWidth - 108) >> 1;
				my = (Engine.screenHeight - 96) >> 1;
				drawPanel(g, mx, my);
			}
			String text = DataReader.loadString(116);
			Engine.drawText(g, text, mx + 145 - (Engine.textWidth(text) >> 1), my + 40);
			// The stars appear one second after the rating screen opened.
			if (Engine.currentTime() >= unlockTime)
			{
				starWidget.paint(g, mx + 46, my + 60);
			}
			if (ratingWidget != null)
			{
				ratingWidget.drawFrame(g, mx + 202, my + 133);
			}
			break;
		}
		case 9:
		{
			int mx;
			int my;
			if (panelImage != null)
			{
				mx = (Engine.screenWidth - panelImage.getWidth()) >> 1;
				my = (Engine.screenHeight - panelImage.getHeight() - 0) >> 1;
				g.drawImage(panelImage, mx, my, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				mx = (Engine.screenWidth - 108) >> 1;
				my = (Engine.screenHeight - 96) >> 1;
				drawPanel(g, mx, my);
			}
			String text = DataReader.loadString(148);
			Engine.drawText(g, text, mx + 144 - (Engine.textWidth(text) >> 1), my + 40);
			int centerX = mx + 144;
			int centerY = my + 83;
			// Each raised unlock bit adds one line, so the list has one to three lines.
			if ((unlockFlags & 0x01) != 0)
			{
				text = DataReader.loadString(111) + " #" + (char) ('A' + bestScore - 1);
				Engine.drawText(g, text, centerX - (Engine.textWidth(text) >> 1), centerY);
				centerY += Engine.lineHeight;
			}
			if ((unlockFlags & 0x02) != 0)
			{
				text = DataReader.loadString(142) + " #" + Engine.formatNumber(unlockedCount);
				Engine.drawText(g, text, centerX - (Engine.textWidth(text) >> 1), centerY);
				centerY += Engine.lineHeight;
			}
			if ((unlockFlags & 0x04) != 0)
			{
				text = DataReader.loadString(3) + " #" + Engine.formatNumber(unlockedLevel);
				Engine.drawText(g, text, centerX - (Engine.textWidth(text) >> 1), centerY);
			}
			break;
		}
		case 11:
		{
			int mx;
			int my;
			if (panelImage != null)
			{
				mx = (Engine.screenWidth - panelImage.getWidth()) >> 1;
				my = (Engine.screenHeight - panelImage.getHeight() - 0) >> 1;
				g.drawImage(panelImage, mx, my, Graphics.TOP | Graphics.LEFT);
			}
			else
			{
				mx = (Engine.screenWidth - 108) >> 1;
				my = (Engine.screenHeight - 96) >> 1;
				drawPanel(g, mx, my);
			}
			String text = DataReader.loadString(150);
			Engine.drawText(g, text, mx + 144 - (Engine.textWidth(text) >> 1), my + 40);
			int centerX = mx + 144;
			int centerY = my + 83;
			for (int i = 0; i < messageLines.length; i++)
			{
				Engine.drawText(g, messageLines[i], centerX
				        - (Engine.textWidth(messageLines[i]) >> 1), centerY);
				centerY += Engine.lineHeight;
			}
			break;
		}
		}
		// The button sprite and pause box come after the state drawing so they lie on top, and the
		// footer is painted last.
		if (needsRedraw && MenuScreen.buttonSprite != null)
		{
			MenuScreen.buttonSprite.drawFrame(g, 12, Engine.screenHeight - MenuScreen.footerHeight);
		}
		if (paused)
		{
			drawMessageBox(g);
		}
		MenuScreen.paintFooter(g, true);
	}
}
