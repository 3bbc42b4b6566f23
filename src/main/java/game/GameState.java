/*
 * Runs the game as a full-screen MIDP canvas driven by a scene state machine. run() loops on its
 * own thread with a fixed 50 ms frame: it polls KeyInput, then repaints synchronously. paint()
 * switches on sceneId, calling an update handler and then a draw routine, and it re-checks sceneId
 * between the two because handlers switch scenes through setScene. setScene frees whatever the
 * scene being left used and prepares the scene being entered. Actors live in a fixed 120-slot
 * pool, linked into an active list and a free list, and they are spawned or removed as map
 * sections come into or leave the camera's view. Levels load in steps through loadNextStep and
 * updateLoading, and per-level actor fields are kept in stateStore.
 */
package game;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Actor;
import unnamed.BossActor;
import unnamed.Camera;
import unnamed.EventManager;
import unnamed.Font2;
import unnamed.GameData;
import unnamed.KeyInput;
import unnamed.MapScreen;
import unnamed.MonsterUnit;
import unnamed.MusicPlayer;
import unnamed.Player2;
import unnamed.Quad;
import unnamed.Renderer;
import unnamed.ResourceInit;
import unnamed.SaveManager;
import unnamed.Screen;
import unnamed.ScreenEffects;
import unnamed.SplashScreen;
import unnamed.Sprite;
import unnamed.MapLayer;
import unnamed.StartupTask;
import unnamed.TaskGroup;
import unnamed.AnimationInfo;
import unnamed.TextRenderer;
import unnamed.TileMap;

public final class GameState extends Canvas implements Runnable {
   /**
    * Created once in enterLevel and reused across levels. enterLevel always puts it in actor slot
    * 0 and clears its sprite, and later code compares actors against it by reference.
    */
   public static Player2 player;
   /**
    * Key of the dispatch switch in paint. It is written only through setScene, which first copies
    * the old value into prevSceneId.
    */
   public static int sceneId;
   /**
    * Scene left by the latest setScene call. Back handlers such as handleListInput, handleSound
    * and updateCredits return to it, so it only remembers one step back.
    */
   public static int prevSceneId;
   public static Graphics drawGraphics;
   public static boolean running = false;
   public static boolean muted;
   public static String playerName = "";
   public static int savedLevel;
   /**
    * Shared frame counter that every setScene call resets. The about scene scrolls its text by
    * twice this value, and the bomb minigame in paint uses it as elapsed frames for its time bar.
    */
   private static int scrollOffset;
   public static Renderer renderer = RendererFactory.getInstance();
   public static GameData gameData = GameData.getInstance();
   /**
    * Built at load step 15 from the newly loaded tile map. drawScene and updateGame render and
    * scroll through it, so it must exist before scene 4 runs.
    */
   public static Screen mapRenderer;
   private static String[] helpTexts;
   private static String[] aboutTexts;
   private static String helpAboutPath = "/res/help_about.i";
   private static SplashScreen menuPanel;
   private static GameState instance;
   /**
    * Holds two unrelated counts. On the main menu it climbs by 20 per frame up to 90 and gates
    * input. In play it is a countdown in milliseconds that drawHud lowers by 50, one frame's
    * worth, each frame.
    */
   public static int timer = 0;
   public static boolean showTimer = false;
   public static boolean timerPaused = false;
   /**
    * Reset to 1 whenever loadLevel is asked for level 0.
    */
   public static short levelState = 1;
   /**
    * Selects the prompt in dialogOptionsA and the label pair at indexes 2n and 2n+1 of
    * dialogButtons on the yes/no screen. handleDialogInput raises it by one each time the first
    * option is confirmed.
    */
   private static int dialogSelection = 0;
   private static int yesNoSelection = 0;
   private static String[] dialogOptionsA = {""};
   private static String[] dialogLines = {""};
   private static String[] dialogButtons = {""};
   private static int pageIndex = 0;
   /**
    * Alpha of the black quad laid over text or over the whole screen, from 0 to 255. It is shifted
    * into the top byte to form an ARGB colour for fillQuad, so 255 hides everything and 0 hides
    * nothing.
    */
   private static short fadeAlpha = 0;
   /**
    * Fade phase shared by the main menu and the story. 0 means fading in (alpha falling), 1 means
    * fading out (alpha rising), and 2 means the page or menu has finished appearing.
    */
   private static byte fadeState = 0;
   private static short fadeTimer = 0;
   /**
    * Indexed by storyPage. Each entry is wrapped to 220 pixels with Font2.small and shown three
    * lines per page.
    */
   private static String[] storyText = {"\u964d\u9f99\u7f57\u6c49\uff0c\u5341\u516b\u7f57\u6c49\u7684\u7b2c\u5341\u4e03\u4f4d\uff0c\u53c8\u53f7\u8fe6\u53f6\u5c0a\u8005\uff0c\u4f20\u8bf4\u6d4e\u516c\u662f\u964d\u9f99\u7f57\u6c49\u7684\u8f6c\u4e16\uff0c\u6cd5\u529b\u65e0\u8fb9\uff0c\u56e0\u964d\u670d\u8fc7\u5996\u9f99\uff0c\u6545\u5f97\u964d\u9f99\u4e4b\u540d\u3002\u5728\u4ed9\u754c\u7279\u7acb\u72ec\u884c\uff0c\u4e0d\u4e0e\u5176\u4ed6\u4ed9\u4eba\u540c\u6d41\u5408\u6c61\uff0c\u751f\u6027\u803f\u76f4\uff0c\u5bb9\u4e0d\u5f97\u534a\u70b9\u5584\u6076\u626d\u66f2\uff0c\u968f\u4fbf\u643a\u5e26\u4e00\u6247\uff0c\u4e00\u68cd\uff0c\u4e00\u9152\u58f6\uff0c\u9a70\u9a8b\u4ed9\u754c\u3002",
         "\u5929\u5ead\u6709\u4e00\u4e9b\u5996\u517d\u5929\u5175\uff0c\u672c\u81ea\u51e1\u95f4\u5996\u7269\u4fee\u70bc\u800c\u6765\uff0c\u4e0d\u4f46\u4e0d\u597d\u597d\u73cd\u60dc\u4e3a\u4ed9\u7684\u673a\u4f1a\uff0c\u53cd\u5012\u81ea\u6043\u6709\u795e\u4ed9\u505a\u9760\u5c71\uff0c\u65f6\u5e38\u4e0b\u754c\u5371\u5bb3\u4eba\u95f4\uff0c\u6b3a\u4e0a\u7792\u4e0b\uff0c\u628a\u4e2a\u5929\u5ead\u5f04\u7684\u4e4c\u70df\u7634\u6c14\uff0c\u4f46\u53c8\u65e0\u4eba\u6562\u7ba1\uff0c\u751f\u6027\u803f\u76f4\u7684\u964d\u9f99\u5c82\u80fd\u5bb9\u4ed6\u4eec\u5982\u6b64\uff0c\u4e0d\u754f\u5404\u65b9\u963b\u788d\uff0c\u51b3\u5b9a\u53bb\u5c06\u8fd9\u4e9b\u5996\u7269\u4eec\u6e05\u7406\u5e72\u51c0\u3002",
         "test"};
   private static int storyPage;
   /**
    * storyAnim is the large animation behind the menu and the story; storyAnimAlt is the menu item
    * strip, whose frame follows menuCursor. Both are nulled when scene 2 or 27 is left, so
    * entering again reloads their frames.
    */
   private static Sprite storyAnim;
   private static Sprite storyAnimAlt;
   /**
    * The position of each label is the cursor value handled in handleMainMenu. moveMenuCursor
    * skips null or empty entries while scene 2 is active.
    */
   private static String[] mainMenuItems = {"\u65b0\u6e38\u620f", "\u7ee7\u7eed\u6e38\u620f", "\u66f4\u591a\u6e38\u620f",
         "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u5173\u4e8e", "\u9000\u51fa"};
   /**
    * Cursor values 0 to 3 map to the cases in handleOptions. drawPauseMenu leaves entry 0 out on
    * levels 12 and 13.
    */
   private static String[] pauseMenuItems = {"\u7ee7\u7eed\u6e38\u620f", "\u5e2e\u52a9", "\u8bbe\u7f6e",
         "\u8fd4\u56de\u4e3b\u83dc\u5355"};
   /**
    * One cursor shared by the main menu, the pause menu, the sound menu and scene 29. setScene
    * sets it on entry to each of these, so a value does not carry over between them unless a case
    * sets it on purpose.
    */
   private static int menuCursor;
   /**
    * While true, the no-save notice is shown and any key closes it.
    */
   private static boolean showMessageA;
   private static String noSaveText = "\u6ca1 \u6709 \u5b58 \u6863\u3002";
   /**
    * Holds the overwrite confirmation open. Its confirm key deletes the save and starts a new
    * game.
    */
   private static boolean showMessageB;
   private static String overwriteText = "\u65b0\u6e38\u620f\u5c06\u5220\u9664\u5b58\u6863!";
   /**
    * Advanced by one per loadNextStep call. Only steps 1, 15, 25, 59 and 80 do work, and
    * updateLoading waits for this value to reach 100.
    */
   private static int loadStep;
   /**
    * Display progress for the loading bar, raised by one per frame and capped at 100. A load
    * therefore always lasts at least 100 frames, even when loadStep gets there first.
    */
   private static int loadPercent;
   /**
    * Camera pan speed in 8.8 fixed point, so the default 1280 is 5 pixels per frame. setScene(17)
    * puts values of 0 or below back to 1280.
    */
   public static int cameraSpeed = 1280;
   /**
    * Per-frame camera displacement in 8.8 fixed point, taken from cameraSpeed along the angle to
    * the target.
    */
   private static int cameraStepX;
   private static int cameraStepY;
   /**
    * Camera pan goal in 8.8 fixed point, compared with cameraFixX and cameraFixY when scene 17
    * starts.
    */
   public static int targetX;
   public static int targetY;
   /**
    * Camera centre in 8.8 fixed point while a pan runs. Shifted right by 8, it gives the pixel
    * position passed to Camera.setView.
    */
   private static int cameraFixX;
   private static int cameraFixY;
   /**
    * Frames left in the pan. updateCamera switches to scene 16 once this reaches zero.
    */
   private static int cameraSteps;
   /**
    * Tells updateLoading how to enter the loaded level: 0 is a fresh start with the starting kit,
    * 1 restores from SaveManager.savedPlayer, and 2 arrives at spawnX, spawnY after changeLevel.
    */
   private static byte pendingAction;
   private static int idleTicks = 0;
   private static Image loadingBar;
   private static Image loadingBarTip;
   private static String[] tipTexts;
   /**
    * Wrapped lines for whichever text scene is open: help, about or story. Leaving about nulls it,
    * so help, which wraps only when the array is null, rebuilds its own text.
    */
   private static String[] pageTextLines;
   /**
    * Number of ten-line pages, computed by drawList from pageTextLines. pageCursor is the page
    * shown, and drawList folds it back into range.
    */
   private static int pageCount;
   private static int pageCursor;
   private static boolean flagA;
   private static boolean flagB;
   private static Image musicPrompt;
   /**
    * Flipped by the mask 4096 key in scene 4. drawTopHud slides the task bar out while it is true
    * and back in while it is false.
    */
   private static boolean hudToggle;
   /**
    * HintPopup queue that drawHud draws in order. Finished popups are removed, and a popup that
    * refuses others stops the rest for that frame.
    */
   private static Vector hintPopups;
   private static Image uiBottom;
   private static Image uiBottom3;
   private static Image uiBottom0;
   private static Image uiBottom7;
   private static Image uiBottom8;
   private static Image uiBottom9;
   private static Image hpDigits;
   private static Image uiTop;
   private static Image uiTop1;
   private static Image uiTop2;
   private static Image uiTop3;
   private static Image levelDigits;
   /**
    * Task bar offset in pixels. It moves 3 per frame between 0 and 24, so opening or closing takes
    * 8 frames.
    */
   private static int hudSlide;
   /**
    * Id of the last active task, whose text the task bar shows. A new id restarts the marquee, so a
    * new text starts from its beginning.
    */
   private static int lastTaskId;
   private static Image buffIcon;
   /**
    * Set by setScene(15) for dialog modes 2 and 3, with dialogText holding the body.
    */
   public static boolean dialogActive;
   public static String dialogText;
   /**
    * Selects the dialog layout in setScene(15): 0 is the bottom box, 1 the centred box, 2 advances
    * on its own after a delay, and 3 turns a page every frame without input.
    */
   public static short dialogMode;
   /**
    * Id passed to EventManager.findActor to find the actor that shows emotes during the dialog.
    */
   public static short dialogTarget;
   /**
    * 1 moves the portrait to x 200. drawDialog mirrors the portrait for every kind other than 0.
    */
   public static short dialogKind;
   /**
    * Animation argument of the portrait sprite; -1 means no portrait.
    */
   public static short dialogSlot;
   /**
    * Index of the body in EventManager.texts and of its markup in EventManager.textSigns.
    */
   public static short dialogIndex;
   public static Actor dialogActor;
   private static String dialogBody;
   /**
    * Markup triples: character position, sign kind, argument. For each drawn character the routine
    * searches length / 3 triples.
    */
   private static short[] dialogSigns;
   /**
    * Starting colour of each page. updateDialog copies dialogSavedColor into it on a page turn, so
    * a colour set on one page continues on the next.
    */
   private static int dialogColor;
   private static int dialogSavedColor;
   /**
    * Start of the half-open range of characters drawn on the current page.
    */
   private static int dialogStart;
   /**
    * End of that range. The draw routines lower it to the first character that does not fit, and
    * the update routines start the next page there.
    */
   private static int dialogEnd;
   /**
    * Layout arrays are {0, x, y, width, height}. The code here never reads element 0; elements 1
    * to 4 position the text.
    */
   private static int[] dialogBox;
   private static int[] choiceBox;
   /**
    * Frames since the last page turn in dialog mode 2. Past 18 it injects the advance key bit.
    */
   private static int autoAdvanceTicks;
   public static int taskIndex;
   /**
    * Selected option. Rows choiceScroll to choiceScroll + choiceVisible - 1 of choiceTexts are
    * drawn, and choiceTotal is the option count.
    */
   private static int choiceIndex;
   private static String[] choiceTexts;
   private static String choiceTitle;
   /**
    * Index into GameData's choice tables. The confirmed option index is written back to
    * GameData.tableValues at this slot.
    */
   public static byte choiceSlot;
   private static short[] choiceFlags;
   private static byte choiceVisible;
   private static byte choiceTotal;
   private static byte choiceScroll;
   /**
    * Portrait sprite for the dialog. setScene(15) creates it only when it is null, and leaving
    * scene 15 releases it, so each dialog builds its own.
    */
   private static Sprite widgetDialog;
   private static Image numberIcon;
   /**
    * Five-frame blink cycle for the page icon: frames 0 to 2 draw the first 15-pixel cell, frames
    * 3 and 4 the second.
    */
   private static int numberFrame;
   /**
    * Debounce for the dialog advance key: after a page turn, presses are ignored for 10 frames.
    */
   private static int messageTimer;
   public static boolean paused;
   public static boolean pausedBg;
   private static Image pauseImage;
   /**
    * While above zero, paint fills the whole screen black after drawing the scene and lowers it by
    * one per frame.
    */
   public static int fadeOutFrames;
   /**
    * Actor of the bomb minigame. paint creates it lazily from encounterKind and destroys it once
    * the result is acknowledged.
    */
   private static Actor encounter;
   /**
    * While true, every paint runs the minigame instead of the scene switch.
    */
   public static boolean encounterActive;
   /**
    * Actor shown while EventManager.focusType and focusAction are both set. It is
    * created once and replays its action each time its animation reports key 4.
    */
   public static Actor focusActor;
   /**
    * Height of the black letterbox bands in the minigame, which leaves a play area of 320 - 2 × 46
    * = 228 pixels.
    */
   private static int bandHeight;
   /**
    * Time bar image of the minigame. It is an instance field, unlike the rest of this state, and
    * is nulled after each round.
    */
   private Image timeImage = null;
   private Image timeImageB = null;
   private Image timeImageC = null;
   /**
    * Number of reels in the minigame.
    */
   private static byte slotCount;
   /**
    * Target digit per reel. slotFaces holds the digit currently showing, and slotStopped records
    * which reels are locked.
    */
   private static int[] slotA;
   /**
    * Reveal counter of the minigame. It climbs by one per frame to 40 and shows one more target
    * digit every 10 frames; at 39 the encounter actor moves to action 2.
    */
   private static int slotB;
   /**
    * Tick counter for the reels, wrapped from 201 back to 1. A reel steps on ticks that are
    * multiples of its period.
    */
   private static int slotTicks;
   private static int[] slotFaces;
   /**
    * Entries 0 to 3 are reel periods in ticks, so reel 1 steps every 5 ticks. Entry 4 scales the
    * time limit to 20 × 40 = 800 frames.
    */
   private static int[] slotSpeeds;
   public static boolean[] slotStopped;
   /**
    * Set once the intro animation of the encounter has finished; until then no digits or reels are
    * drawn.
    */
   private static boolean slotDone;
   public static int encounterKind;
   /**
    * Result of the round. While either flag is set, paint waits for the mask 8192 key and then
    * returns to scene 4.
    */
   private static boolean failed;
   private static boolean succeeded;
   /**
    * Growth of the closing bands, 6 pixels per frame. The result appears once 6 × bannerWipe
    * exceeds 137, which first happens at 23.
    */
   private static short bannerWipe;
   /**
    * Frames left for the retry banner after a failed round. paint sets it to 50 and drawHud counts
    * it down.
    */
   private static int bannerTimer;
   /**
    * Main loop flag. run stops when it becomes false and then destroys the MIDlet; scene 8 sets it
    * from SplashScreen.handleInput.
    */
   public static boolean loopRunning;
   /**
    * Sorted, duplicate-free item ids needed by the current level. Load step 25 computes them and
    * step 59 loads them.
    */
   private static int[] levelResources;
   private static int[] previousResources;
   /**
    * Level left by the last loadLevel call, -1 before the first. Load step 1 unloads that level's
    * sprites when it is not -1.
    */
   private static int previousLevel;
   public static int currentLevel;
   /**
    * The level whose music plays, or -1 outside a level (MusicPlayer then plays the title track).
    */
   public static int musicIndex = -1;
   /**
    * actorNext and actorPrev link slots into two lists, the active list starting at actorHead and
    * the free list starting at freeHead; -1 ends a list.
    */
   public static int[] actorNext;
   private static int[] actorPrev;
   public static int actorHead;
   private static int freeHead;
   /**
    * Scratch links rebuilt each frame by drawScene to chain visible actors in depth order.
    */
   private static int[] drawOrder;
   /**
    * Saved next link during list walks, so an actor can unlink itself through removeActor while it
    * is being updated. drawScene reuses it as its draw position.
    */
   public static int drawCursor;
   /**
    * Per map section, the slot of its live actor, or -1 when none is live.
    */
   public static short[] actorSlots;
   /**
    * Per map section, a bitmask of the 256-unit map cells its bounds cover, built in enterLevel.
    */
   public static long[] actorMasks;
   /**
    * Fixed pool of 120 actors. enterLevel refills every slot, so the pool never grows.
    */
   public static Actor[] actors;
   /**
    * Entry type that spawnActor uses when called with a negative section id. It is cleared to -1
    * after one use.
    */
   private static int pendingSpawn;
   /**
    * True only for the first viewport update after enterLevel. updateGame and updateCutscene pass
    * it to updateViewport and then clear it.
    */
   private static boolean firstFrame;
   private static Vector effectList;
   /**
    * Running script id, or -1. endScript and releaseResources set both this and scriptFrame to -1.
    */
   public static int scriptId;
   /**
    * -1 until the first updateScript call sets up the actor paths, then the current frame of the
    * script.
    */
   public static int scriptFrame;
   public static int scriptTick;
   public static int scriptActorId;
   /**
    * Actor whose stat 16399 selects how updateScript handles the camera.
    */
   public static Actor sceneActor;
   /**
    * Arrival point stored by changeLevel and read by updateLoading for pendingAction 2.
    */
   private static int spawnX;
   private static int spawnY;
   private static int spawnId;
   /**
    * When true, the new level starts in scene 16 instead of 4, so an event in progress can
    * continue.
    */
   private static boolean spawnFlag;
   /**
    * Per-level saved actor fields, keyed by the packed key string from storeState. resetProgress
    * clears it and restoreState reads it.
    */
   public static Hashtable stateStore;
   private static Image[] eventImages;
   /**
    * Border frames in four orientations, built from one image with MIDP Sprite transforms.
    * edgeImages holds the edge strip and a rotated copy.
    */
   public static Image[] borderImages;
   public static Image[] edgeImages;
   public static Image hpBar;
   public static Image bossImage;
   /**
    * Set by hideNotify outside scene 24. While it is true, paint shows only the pause picture, and
    * the next key or tap just clears it.
    */
   private static boolean paintPaused;
   /**
    * Touch rectangles {left, top, right, bottom, value}. hitTest uses the first four, and scene 21
    * uses the fifth as the cursor value of the row.
    */
   private static final short[][] hitBoxes;
   /**
    * 1-based group number: setScene(14) opens TaskGroup.groups[taskGroupId - 1].
    */
   public static int taskGroupId;
   private static TaskGroup taskList;
   /**
    * The selected task is taskList.taskIds[taskRow + taskCol]. taskRow is the first of the three
    * listed rows.
    */
   private static int taskRow;
   /**
    * Highlighted row among the three listed, from 0 to 2.
    */
   private static int taskCol;
   /**
    * Sub-state flags of the task scene. paint checks them in this order: acceptTextShown,
    * completeTextShown, rewardShown, taskAccepted, taskDone, taskChoosing, and then plain
    * browsing.
    */
   private static boolean taskChoosing;
   private static int taskChoice;
   private static boolean taskAccepted;
   private static boolean taskDone;
   private static boolean acceptTextShown;
   private static boolean completeTextShown;
   private static boolean rewardShown;
   /**
    * Vertical offset of the scrolling task description. It drops by 2 each frame and goes back to
    * the box height once the text has scrolled past.
    */
   private static int taskTextY;
   /**
    * Task popup layout; taskBoxB is the description box and taskBoxC the list box, each as {0, x,
    * y, width, height}.
    */
   private static int[] taskBoxA;
   private static int[] taskBoxB;
   private static int[] taskBoxC;
   private static String taskPrompt;

   static {
      int[] zeros4 = {0, 0, 0, 0};
      tipTexts = new String[]{"\u6301\u7eed\u63095\u952e\u53ef\u84c4\u529b\u653b\u51fb",
            "\u5c06\u9762\u524d\u7684\u654c\u4eba\u6253\u98de", "0,7,9\u952e\u7684\u6cd5\u529b\u653b\u51fb",
            "\u51b7\u5374\u624d\u53ef\u518d\u6b21\u4f7f\u7528", "\u83dc\u5355\u4e2d\u7684\u62bd\u5956\u53ef\u4ee5",
            "\u62bd\u5230\u66f4\u597d\u7684\u88c5\u5907\u548c\u5b9d\u7269",
            "\u5de6\u8f6f\u952e\u53ef\u4ee5\u76f4\u63a5", "\u67e5\u770b\u5f53\u524d\u7684\u4efb\u52a1",
            "\u7528\u7ea2\u7eff\u7fe1\u7fe0\u53ef\u5f3a\u5316", "\u6b66\u5668\u548c\u8863\u670d",
            "\u5f3a\u5316\u4ed9\u6cd5\u6280\u80fd", "\u80fd\u591f\u589e\u5927\u4ed9\u6cd5\u4f24\u5bb3",
            "\u5b9d\u7269\u7684\u4f7f\u7528\u7279\u6548", "\u8ba9\u6218\u6597\u53d8\u5f97\u66f4\u52a0\u723d\u5feb"};
      pageCursor = 0;
      flagA = false;
      String[] shopItems = {"\u8d2d\u4e70\u6676\u7247(4000)", "\u8d2d\u4e70\u672c\u5173\u5730\u56fe"};
      flagB = false;
      hudToggle = false;
      hintPopups = new Vector();
      uiBottom = null;
      uiBottom3 = null;
      uiBottom0 = null;
      uiBottom7 = null;
      uiBottom8 = null;
      uiBottom9 = null;
      hpDigits = null;
      uiTop = null;
      uiTop1 = null;
      uiTop2 = null;
      uiTop3 = null;
      levelDigits = null;
      hudSlide = 0;
      lastTaskId = -1;
      buffIcon = null;
      int[] colors = {255, 255, 65280, 16711680, 16777215};
      Font[] fonts = {Font2.small, Font2.medium, Font2.large};
      int[] styleIds = {0, 1, 2};
      int[] colorIds = {0, 1, 2};
      int[] fontIds = {0, 1, 2};
      dialogActive = false;
      dialogText = "";
      numberIcon = null;
      numberFrame = 0;
      messageTimer = 0;
      paused = false;
      pausedBg = false;
      pauseImage = null;
      fadeOutFrames = 0;
      encounter = null;
      encounterActive = false;
      focusActor = null;
      bandHeight = 46;
      slotCount = 4;
      slotA = new int[slotCount];
      slotB = 0;
      slotTicks = 0;
      slotFaces = new int[slotCount];
      slotSpeeds = new int[]{10, 5, 4, 10, 40};
      slotStopped = new boolean[]{false, false, false, false};
      slotDone = false;
      encounterKind = 0;
      failed = false;
      succeeded = false;
      bannerWipe = 0;
      bannerTimer = 0;
      loopRunning = true;
      previousLevel = -1;
      currentLevel = 0;
      // The pool arrays all share the size 120. enterLevel links every slot, and its list ends are
      // fixed at 0 and 119.
      actors = new Actor[120];
      actorNext = new int[120];
      actorPrev = new int[120];
      drawOrder = new int[120];
      Screen.createBuffer();
      pendingSpawn = -1;
      int[] zeros12 = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
      firstFrame = true;
      effectList = new Vector();
      stateStore = new Hashtable();
      hpBar = null;
      bossImage = null;
      int[] shopBox = {29, 213, 176, 76};
      paintPaused = false;
      // Example: entry 0 covers x 0 to 40 and y 295 to 320, the bottom-left corner. In the text
      // and option scenes, pointerPressed turns a tap there into key code 6.
      hitBoxes = new short[][]{{0, 295, 40, 320, 0}, {200, 295, 240, 320, 0}, {80, 91, 160, 116, 0}, {80, 120, 160, 141, 1},
            {80, 148, 160, 174, 2}, {80, 178, 160, 198, 3}, {80, 205, 160, 228, 4}, {100, 106, 139, 123, 0},
            {98, 130, 142, 143, 1}, {85, 296, 120, 311, 0}, {123, 297, 150, 314, 1}, {11, 94, 42, 210, 0},
            {196, 94, 230, 210, 0}, {80, 105, 160, 125, 0}, {80, 126, 160, 146, 1}, {80, 147, 160, 167, 2},
            {80, 168, 160, 188, 3}, {10, 190, 45, 211, 0}, {196, 190, 230, 211, 1}};
      taskBoxA = new int[]{0, 45, 125, 150, 70};
      taskBoxB = new int[]{0, 10, 230, 220, 80};
      // taskBoxC centres a box 12 characters wide: with a charWidth of 12 it is x 48, width 144.
      // Its height is the larger of three lines plus 8 and 64, so with 16-pixel lines it is 64 and
      // y is 160 - 32 = 128.
      taskBoxC = new int[]{0, (240 - 12 * Font2.charWidth) / 2, 160 - Math.max(Font2.lineHeight * 3 + 8, 64) / 2,
            240 - (240 - 12 * Font2.charWidth), Math.max(Font2.lineHeight * 3 + 8, 64)};
      taskPrompt = "\u63a5\u53d7\u6b64\u4efb\u52a1\u5417\uff1f";
   }

   /**
    * Reads the help and about texts from one resource: an int count followed by that many UTF
    * strings for help, then the same for about. On any exception the trace is printed and the
    * remaining entries are left unread. setScene(9) and setScene(10) read index 0 of each array.
    */
   private void loadHelp() {
      DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(helpAboutPath));

      try {
         int helpCount = stream.readInt();
         helpTexts = new String[helpCount];
         for (int i = 0; i < helpCount; i++) {
            helpTexts[i] = stream.readUTF();
         }

         int aboutCount = stream.readInt();
         aboutTexts = new String[aboutCount];
         for (int i = 0; i < aboutCount; i++) {
            aboutTexts[i] = stream.readUTF();
         }

         stream.close();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public GameState() {
      // Builds the menu panel, loads data tables and texts, enters scene 0, then starts the frame
      // thread before loading the event and border images. paint may run from that point on, while
      // those images are still null.
      setFullScreenMode(true);
      menuPanel = new SplashScreen(240, 320);
      SplashScreen.setKeyCodes(1, 2, 6, 7);
      menuPanel.initialize(true, false, true, GameMIDlet.instance);
      SplashScreen.addMoreGameItem(mainMenuItems, 2);
      gameData.load();
      setScene(0);
      EventManager.initialize();
      GameData.loadStyles();
      GameData.loadText();
      ResourceInit.init();
      new StartupTask();
      loadHelp();
      try {
         // A missing or unreadable resource here is ignored.
         DataInputStream stream = new DataInputStream("".getClass().getResourceAsStream("/res/xyz.bin"));
         stream.readByte();
         stream.close();
      } catch (Exception e) {
      }
      MusicPlayer.enabled = false;
      // Set just before the thread starts; pointerPressed forwards taps through it.
      instance = this;
      new Thread(this).start();
      new TextInput();
      new MoreGames();
      AssetCache.preload();
      // Each image is loaded only if it is still null, so existing images are kept.
      if (eventImages == null) {
         eventImages = new Image[4];
      }
      if (eventImages[0] == null) {
         eventImages[0] = GameUtil.loadImage("001");
      }
      if (eventImages[1] == null) {
         eventImages[1] = GameUtil.loadImage("002");
      }
      if (eventImages[2] == null) {
         eventImages[2] = GameUtil.loadImage("003");
      }
      if (eventImages[3] == null) {
         eventImages[3] = GameUtil.loadImage("ui");
      }
      if (borderImages == null) {
         borderImages = new Image[4];
      }
      if (borderImages[0] == null) {
         borderImages[0] = GameUtil.loadImage("border");
         int width = borderImages[0].getWidth();
         int height = borderImages[0].getHeight();
         // Variants by MIDP Sprite transform: 1 is mirror plus 180-degree rotation and 2 is
         // mirror. Mirroring variant 1 again gives a plain 180-degree rotation.
         borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 1);
         borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 2);
         borderImages[3] = Image.createImage(borderImages[1], 0, 0, width, height, 2);
      }
      if (edgeImages == null) {
         edgeImages = new Image[2];
      }
      if (edgeImages[0] == null) {
         edgeImages[0] = GameUtil.loadImage("tedge");
         int width = edgeImages[0].getWidth();
         int height = edgeImages[0].getHeight();
         // Transform 5 is a 90-degree rotation, giving the edge for the other axis.
         edgeImages[1] = Image.createImage(edgeImages[0], 0, 0, width, height, 5);
      }
   }

   // 切换场景：先清理旧场景，再初始化新场景
   public static void setScene(int targetScene) {
      // Works in two switches: the first frees what the scene being left used, the second prepares
      // the target. Handlers call this in the middle of a frame, so paint re-checks sceneId before
      // drawing. Every path sets Screen.drawingEnabled to true; scene 15 does so inside its own
      // cases.
      prevSceneId = sceneId;
      // Reset here so the credits scroll and the minigame time bar always start from zero.
      scrollOffset = 0;
      switch (prevSceneId) {
         case 2:
            fadeState = 0;
            timer = 0;
            storyAnim = null;
            // Scenes 2 and 27 load different index sets from the same resource, so each frees
            // exactly the set it loaded.
            MapLayer.releaseUnused(new int[]{0, 1}, GameData.itemCache, GameData.listCache);
            break;
         case 3:
            ScreenEffects.clearSlots();
            loadingBar = null;
            loadingBarTip = null;
            break;
         case 7:
            menuCursor = 0;
            break;
         case 10:
            pageTextLines = null;
            break;
         case 14:
            KeyInput.reset();
            // Task and choice scenes open two windows on entry and close both on exit.
            ScreenEffects.closeWindow(ScreenEffects.mainWindow);
            ScreenEffects.closeWindow(ScreenEffects.sideWindow);
            break;
         case 15:
            numberIcon = null;
            if (dialogActor != null) {
               dialogActor = null;
            }
            dialogBody = null;
            dialogSigns = null;
            dialogBox = null;
            if (widgetDialog != null) {
               // Released here because setScene(15) builds a portrait only when none exists.
               widgetDialog.reset();
               widgetDialog = null;
            }
            break;
         case 16:
            EventManager.busy = false;
            break;
         case 18:
            KeyInput.reset();
            ScreenEffects.closeWindow(ScreenEffects.mainWindow);
            ScreenEffects.closeWindow(ScreenEffects.sideWindow);
            break;
         case 20:
            MenuScreen.uiImage1 = null;
            MenuScreen.uiImage2 = null;
            MenuScreen.detailImage = null;
            MenuScreen.overlayImage = null;
            MenuScreen.selectedIndex = 0;
            // Explicit collection after dropping the large menu images.
            System.gc();
            break;
         case 21:
            menuCursor = 5;
            break;
         case 27:
            fadeState = 0;
            timer = 0;
            storyAnim = null;
            pageTextLines = null;
            MapLayer.releaseUnused(new int[]{0, 1, 2}, GameData.itemCache, GameData.listCache);
            break;
         default:
            break;
      }

      sceneId = targetScene;
      switch (targetScene) {
         case 2: // 主菜单
            // Reloaded only after a scene that nulled it. storyAnim uses cache entry 1 here but
            // entry 2 in the story scene, which is why leaving either scene nulls it.
            if (storyAnim == null || storyAnimAlt == null) {
               MapLayer.load("/res/s.i", new int[]{0, 1}, GameData.itemCache, GameData.listCache);
               storyAnim = new Sprite(GameData.itemCache[1]);
               storyAnimAlt = new Sprite(GameData.itemCache[0]);
            }
            storyAnim.setX(0);
            storyAnim.setY(0);
            storyAnim.setX(120);
            storyAnim.setY(160);
            MapLayer.frames = GameData.listCache;
            storyAnimAlt.setX(0);
            storyAnimAlt.setY(0);
            MapLayer.frames = GameData.listCache;
            // By default the menu fades in from full black. Coming back from the scenes listed
            // below skips the fade by starting at alpha 0 in state 2.
            fadeAlpha = 255;
            fadeState = 0;
            if (MusicPlayer.enabled) {
               MusicPlayer.playTitleMusic(0);
            }
            timer = 0;
            timerPaused = false;
            showTimer = false;
            if (prevSceneId == 10 || prevSceneId == 9 || prevSceneId == 8 || prevSceneId == 21 || prevSceneId == 25) {
               fadeAlpha = 0;
               fadeState = 2;
            }
            menuCursor = 0;
            break;
         case 3: // 加载游戏
            // Both counters start at zero. The LoadingThread and the per-frame updateLoading move
            // them towards 100 independently.
            loadStep = 0;
            loadPercent = 0;
            ScreenEffects.fireflyReady = false;
            ScreenEffects.cloudImage = null;
            loadingBar = GameUtil.loadImage("loading");
            loadingBarTip = GameUtil.loadImage("loading1");
            new LoadingThread().start();
            GameUtil.randomRange(0, tipTexts.length / 2 - 1);
            MonsterUnit.battleActive = false;
            bannerTimer = 0;
            break;
         case 4: // 游戏中状态
            MapLayer.frames = GameData.listTable;
            break;
         case 7: // 暂停菜单
            menuCursor = 0;
            flagB = false;
            break;
         case 9: // 帮助
            if (pageTextLines == null) {
               pageTextLines = GameUtil.wrapText(helpTexts[0], Font2.small, 210);
            }
            pageCursor = 0;
            break;
         case 10: // 关于
            pageTextLines = GameUtil.wrapText(aboutTexts[0], Font2.small, 230);
            break;
         case 14: // 任务列表
            KeyInput.reset();
            // taskGroupId is 1-based, so group 1 opens groups[0].
            taskList = TaskGroup.groups[taskGroupId - 1];
            taskRow = 0;
            taskCol = 0;
            ScreenEffects.mainWindow = ScreenEffects.openWindow(taskBoxB[1], taskBoxB[2], taskBoxB[3], taskBoxB[4], 6, ScreenEffects.windowStyle, 3);
            // The description starts scrolling from the list box height, taskBoxB[4], which is 80.
            taskTextY = taskBoxB[4];
            ScreenEffects.sideWindow = ScreenEffects.openWindow(taskBoxC[1], taskBoxC[2], taskBoxC[3], taskBoxC[4], 6, ScreenEffects.windowStyle, 3);
            break;
         case 15: { // 对话文本
            dialogActor = EventManager.findActor(dialogTarget);
            dialogBody = EventManager.texts[dialogIndex];
            dialogSigns = EventManager.textSigns[dialogIndex];
            // On level 1 every dialog uses portrait slot 0.
            if (currentLevel == 1) {
               dialogSlot = 0;
            }
            short slot;
            // The portrait is built only when both a slot and GameData.portraitIndex are set. It
            // sits at x 30, or at 200 for dialogKind 1, and at y 242, the top of the mode 0 box.
            if ((slot = dialogSlot) != -1 && GameData.portraitIndex >= 0) {
               short portrait = GameData.portraitIndex;
               int portraitX = 30;
               if (dialogKind == 1) {
                  portraitX = 200;
               }
               if (widgetDialog == null) {
                  widgetDialog = new Sprite(GameData.itemList[portrait], portraitX, 242, slot);
               }
            }
            if (numberIcon == null) {
               numberIcon = GameUtil.loadImage("dlgNum");
            }
            // Starts with the whole body; drawDialogText then cuts dialogEnd back to what fits in
            // two lines.
            dialogStart = 0;
            dialogEnd = dialogBody.length();
            dialogColor = 16777215;
            // Modes 0 and 1 open a window and keep its box for the text routines; modes 2 and 3
            // open none, set dialogActive and dialogText and take mode 0's box. Each case returns
            // and so skips the shared last line, which is why each sets drawingEnabled itself.
            switch (dialogMode) {
               case 0:
                  ScreenEffects.mainWindow = ScreenEffects.openWindow(10, 242, 220, 64, 6, ScreenEffects.windowStyle, 3);
                  dialogBox = new int[]{0, 10, 242, 220, 64};
                  Screen.drawingEnabled = true;
                  return;
               case 1:
                  ScreenEffects.mainWindow = ScreenEffects.openWindow(20, 120, 200, 80, 6, ScreenEffects.windowStyle, 3);
                  dialogBox = new int[]{0, 20, 120, 200, 80};
                  Screen.drawingEnabled = true;
                  return;
               case 2:
               case 3:
                  dialogActive = true;
                  dialogText = dialogBody;
                  dialogBox = new int[]{0, 10, 242, 220, 64};
                  Screen.drawingEnabled = true;
                  return;
               default:
                  Screen.drawingEnabled = true;
                  return;
            }
         }
         case 17: { // 镜头移动到目标
            // Centre of the view in 8.8 fixed point. The shift binds after the addition, so this
            // is (viewX + 120) << 8, half the 240-pixel width past the view's left edge.
            cameraFixX = Camera.scrollX + 120 << 8;
            cameraFixY = Camera.scrollY + 160 << 8;
            // The per-frame step is cameraSpeed split along the angle from the current centre to
            // the target.
            int angle = GameUtil.angleOf(targetX - cameraFixX, targetY - cameraFixY);
            if (cameraSpeed <= 0) {
               cameraSpeed = 1280;
            }
            cameraStepX = GameUtil.cosScaled(cameraSpeed, angle);
            cameraStepY = GameUtil.sinScaled(cameraSpeed, angle);
            // Frames needed equal the pixel distance divided by whole pixels per frame. At the
            // default 1280 (5 pixels), a target 100 pixels away takes 20 frames.
            cameraSteps = GameUtil.distance(Math.abs(cameraFixX - targetX) >> 8, Math.abs(cameraFixY - targetY) >> 8) / (cameraSpeed >> 8);
            break;
         }
         case 18: { // 选择文本
            // Loads the prompt, its markup and its options for choiceSlot. Three rows are shown
            // when there are at least three options, otherwise two.
            choiceTitle = GameData.textNames[choiceSlot];
            choiceFlags = GameData.textRefs[choiceSlot];
            choiceTexts = GameData.textTable[choiceSlot];
            dialogStart = 0;
            dialogEnd = choiceTitle.length();
            if (choiceTexts.length >= 3) {
               setChoiceRange((byte) 3, (byte) choiceTexts.length);
            } else {
               setChoiceRange((byte) 2, (byte) choiceTexts.length);
            }
            ScreenEffects.mainWindow = ScreenEffects.openWindow(10, 230, 220, 80, 6, ScreenEffects.windowStyle, 3);
            dialogBox = new int[]{0, 10, 230, 220, 80};
            // The option box is three font lines plus 8 high, but at least 64, and is centred on y
            // 160. A 16-pixel font gives 56, raised to 64, so y is 128. This uses drawGraphics, so
            // a paint must have run first.
            int boxHeight = Math.max(drawGraphics.getFont().getHeight() * 3 + 8, 64);
            int boxY = 160 - boxHeight / 2;
            ScreenEffects.sideWindow = ScreenEffects.openWindow(50, boxY, 140, boxHeight, 6, ScreenEffects.windowStyle, 3);
            choiceBox = new int[]{0, 50, boxY, 140, boxHeight};
            KeyInput.reset();
            choiceIndex = 0;
            break;
         }
         case 20: {
            if (MenuScreen.uiImage1 == null) {
               MenuScreen.uiImage1 = GameUtil.loadImage("UIImg1");
            }
            if (MenuScreen.uiImage2 == null) {
               MenuScreen.uiImage2 = GameUtil.loadImage("UIImg2");
            }
            if (MenuScreen.grayDigits == null) {
               MenuScreen.grayDigits = GameUtil.loadImage("shuzigray");
            }
            if (MenuScreen.redDigits == null) {
               MenuScreen.redDigits = GameUtil.loadImage("shuzired");
            }
            if (MenuScreen.greenDigits == null) {
               MenuScreen.greenDigits = GameUtil.loadImage("shuzigreen");
            }
            // The cursor sheet is cut into equal horizontal frames; for example, an 80-pixel sheet
            // with 4 frames gives 20-pixel frames. The sheet itself is dropped once it has been
            // cut.
            int frameWidth = (MenuScreen.cursorSheet = GameUtil.loadImage("mouse")).getWidth() / MenuScreen.cursorFrames.length;
            int frameHeight = MenuScreen.cursorSheet.getHeight();
            for (int i = 0; i < MenuScreen.cursorFrames.length; i++) {
               MenuScreen.cursorFrames[i] = Image.createImage(MenuScreen.cursorSheet, i * frameWidth, 0, frameWidth, frameHeight, 0);
            }
            MenuScreen.cursorSheet = null;
            break;
         }
         case 21: // 设置音乐
            // Starts the cursor on the current setting, row 0 when music is on and row 1 when off,
            // matching the rows handleSound acts on.
            if (MusicPlayer.enabled) {
               menuCursor = 0;
               break;
            }
            menuCursor = 1;
            break;
         case 25:
            MoreGames.load();
            break;
         case 26:
            MapLayer.frames = GameData.listTable;
            break;
         case 27: // 开场剧情
            // The story always restarts at page 0 behind a full-black fade.
            storyPage = 0;
            if (storyAnim == null) {
               MapLayer.load("/res/s.i", new int[]{0, 1, 2}, GameData.itemCache, GameData.listCache);
               storyAnim = new Sprite(GameData.itemCache[2]);
               storyAnimAlt = new Sprite(GameData.itemCache[0]);
            }
            storyAnim.setX(0);
            storyAnim.setY(0);
            storyAnim.setX(120);
            storyAnim.setY(140);
            MapLayer.frames = GameData.listCache;
            fadeState = 0;
            pageIndex = 0;
            fadeTimer = 0;
            fadeAlpha = 255;
            pageTextLines = GameUtil.wrapText(storyText[storyPage], Font2.small, 220);
            break;
         case 28:
            yesNoSelection = 0;
            break;
         case 29:
            // Runs only when border images are missing. If the constructor already loaded them,
            // its variants are kept; otherwise transforms 6, 5 and 7 (rotation by 270, rotation by
            // 90, and mirror plus 90) are used here.
            if (borderImages == null) {
               borderImages = new Image[4];
            }
            if (borderImages[0] == null) {
               borderImages[0] = GameUtil.loadImage("border");
               int width = borderImages[0].getWidth();
               int height = borderImages[0].getHeight();
               borderImages[1] = Image.createImage(borderImages[0], 0, 0, width, height, 6);
               borderImages[2] = Image.createImage(borderImages[0], 0, 0, width, height, 5);
               borderImages[3] = Image.createImage(borderImages[0], 0, 0, width, height, 7);
            }
            menuCursor = 0;
            break;
         case 32: // 拆弹
            // Fresh zeroed arrays for each round, so every target starts at 0 and no reel is
            // locked.
            slotA = new int[slotCount];
            slotFaces = new int[slotCount];
            slotStopped = new boolean[slotCount];
            failed = false;
            succeeded = false;
            break;
         default:
            break;
      }
      Screen.drawingEnabled = true;
   }

   /**
    * Clears per-run player state before a new game or a load: inventory, equipment slots 0 to 4,
    * effect layers, stage clears, two event variables, skill cooldowns and the companion. Task
    * states and stateStore are left to resetProgress.
    */
   private static void resetState() {
      Inventory.clear();
      ComboEffect.effects.removeAllElements();
      ComboEffect.comboList.removeAllElements();
      ComboEffect.heavyList.removeAllElements();
      for (int i = 0; i < 5; i++) {
         Inventory.equippedSlots[i] = null;
      }
      MonsterUnit.menuCursor = 0;
      MonsterUnit.menuCount = 0;
      for (int i = 0; i < MonsterUnit.clearedStages.length; i++) {
         MonsterUnit.clearedStages[i] = false;
      }
      dialogSelection = 0;
      EventManager.variables[13] = 0;
      EventManager.variables[9] = 0;
      for (int i = 0; i < 3; i++) {
         Player2.skillCooldowns[i] = 0;
      }
      Player2.companionSpawned = false;
      Player2.companion = null;
   }

   /**
    * Draws the yes/no screen of scene 28: dialogLines from the top, one default-font line apart,
    * the prompt for dialogSelection two lines lower (shifted up 10), then both options with the
    * marked one between arrows, and two button labels anchored bottom-centre at y 290 and 320.
    */
   private static void drawDialogFrame(Graphics g) {
      clearScreen(g, 0);
      g.setColor(16777215);
      for (int i = 0; i < dialogLines.length; i++) {
         g.drawString(dialogLines[i], 120, 5 + Font.getDefaultFont().getHeight() * i, 17);
      }
      int promptY = 5 + Font.getDefaultFont().getHeight() * (dialogLines.length + 2);
      g.setColor(16711680);
      g.drawString(dialogOptionsA[dialogSelection], 120, promptY - 10, 17);
      int optionY = promptY + Font.getDefaultFont().getHeight();
      g.setColor(16777215);
      g.drawString(yesNoSelection == 0 ? "> \u662f <" : "\u662f", 120, optionY + 5, 17);
      g.drawString(yesNoSelection == 1 ? "> \u5426 <" : "\u5426", 120, optionY + 5 + Font.getDefaultFont().getHeight(), 17);
      g.setColor(16711680);
      g.drawString(dialogButtons[dialogSelection << 1], 120, 290, 33);
      g.drawString(dialogButtons[(dialogSelection << 1) + 1], 120, 320, 33);
   }

   /**
    * Mask 1 and mask 2 pick the first or second option, and mask 20480 confirms. The second option
    * frees all resources and returns to the main menu. The first raises dialogSelection, wipes
    * progress and sends the player to level 2 at (344, 216), using the player's current spawn
    * point.
    */
   private static void handleDialogInput() {
      if (KeyInput.isTriggered(1)) {
         yesNoSelection = 0;
      }
      if (KeyInput.isTriggered(2)) {
         yesNoSelection = 1;
      }
      if (KeyInput.isTriggered(20480)) {
         if (yesNoSelection == 1) {
            releaseResources(true);
            setScene(2);
            return;
         }
         dialogSelection++;
         resetProgress();
         changeLevel(2, 344, 216, player.facing(), false);
         Camera.clamped = false;
         return;
      }
      if (KeyInput.isTriggered(8192)) {
         return;
      }
   }

   private static void handleStoryInput() {
      // Advances on mask 8192, or every frame once storyPage is 2. Pages hold three lines, so
      // there are (lines + 2) / 3 of them; 7 lines give 3 pages, indexes 0 to 2.
      if (KeyInput.isTriggered(8192) || storyPage == 2) {
         if (pageIndex < (pageTextLines.length + 2) / 3 - 1) {
            pageIndex++;
            fadeState = 0;
            fadeAlpha = 255;
            return;
         }
         // The last page of the first text moves on to storyText[1] and restarts its fade. Any
         // later finish starts a new game at level 0 through the loading scene.
         if (storyPage == 0 && pageIndex == (pageTextLines.length + 2) / 3 - 1) {
            fadeState = 0;
            pageIndex = 0;
            fadeAlpha = 255;
            storyAnim.setFrame(1);
            storyPage++;
            pageTextLines = GameUtil.wrapText(storyText[storyPage], Font2.small, 220);
            return;
         }
         resetProgress();
         pendingAction = 0;
         loadLevel(0);
         showMessageB = false;
         fadeAlpha = 0;
      }
   }

   private static void drawStory(Graphics g) {
      // Draws the story animation and the current three lines, then runs the fade on the text
      // band. Alpha falls by 8 per frame, reaching 0 from 255 in 32 frames, holds for 41 more
      // frames, then rises back. Once it is full again the next page starts, or after the last
      // page the next story text.
      clearScreen(g, 0);
      if (storyAnim != null) {
         if (storyAnim.tileIndex == 0 && storyAnim.hasFlag(4) && storyPage == 0) {
            storyAnim.setFrame(0);
         } else if (storyAnim.hasFlag(4)) {
            storyAnim.setFrame(1);
         }
         storyAnim.paintScreen(g);
         storyAnim.advance();
      }
      g.setClip(0, 0, 240, 320);
      int lineCount = pageTextLines.length;
      if (fadeState == 0) {
         if ((fadeAlpha -= 8) <= 0) {
            fadeAlpha = 0;
            if (++fadeTimer > 40) {
               fadeState = 1;
               fadeTimer = 0;
            }
         }
      } else if (fadeState == 1 && (fadeAlpha += 8) >= 255) {
         fadeAlpha = 255;
         if (++pageIndex == (lineCount + 2) / 3) {
            fadeState = 2;
            storyPage++;
            storyAnim.setFrame(1);
            pageTextLines = GameUtil.wrapText(storyText[storyPage], Font2.small, 220);
         } else {
            fadeState = 0;
         }
      }
      // State 2 only lasts within this call; it resets the page to 0 so the next text starts at
      // its top.
      if (fadeState == 2) {
         fadeState = 0;
         pageIndex = 0;
      }
      int firstLine = 3 * pageIndex;
      for (int i = 0; i < 3 && firstLine + i < pageTextLines.length; i++) {
         GameUtil.drawOutlinedString(drawGraphics, pageTextLines[i + firstLine], 10, 180 + (Font2.lineHeight + 3) * i, 20, 1077434, -1);
      }
      // The band covers the three text lines. fadeAlpha << 24 makes a black ARGB colour whose
      // alpha is fadeAlpha.
      GameUtil.fillQuad(g, 0, 180, 240, (Font2.lineHeight + 3) * 3, fadeAlpha << 24);
      // The label in the bottom-right corner changes on the last page of storyText[1] and on
      // storyPage 2.
      if (storyPage == 1 && pageIndex == (lineCount + 2) / 3 - 1 || storyPage == 2) {
         g.drawString("\u8df3\u8fc7", 240, 320, 40);
         return;
      }
      g.drawString("\u7ffb\u9875", 240, 320, 40);
   }

   private static void handleMainMenu() {
      // Any key while fadeState is 1 ends the fade at once.
      if (fadeState == 1 && KeyInput.hasTrigger()) {
         fadeState = 2;
         return;
      }
      // Input is ignored until the menu animation is in state 0 and timer has reached 90. paint
      // raises timer by 20 per frame after the fade, so that is five frames later.
      if (storyAnim.tileIndex == 0 && timer == 90) {
         moveMenuCursor(mainMenuItems.length);
         int cursor = menuCursor;
         // While the no-save notice is open, keys only close it; the cursor has already moved
         // above.
         if (showMessageA) {
            if (KeyInput.hasTrigger()) {
               showMessageA = false;
            }
            return;
         }
         // In the overwrite prompt the confirm key deletes the save and opens the story, mask 8192
         // cancels, and anything else is ignored.
         if (showMessageB) {
            if (!KeyInput.isTriggered(20480)) {
               if (KeyInput.isTriggered(8192)) {
                  showMessageB = false;
               }
               return;
            }
            resetState();
            SaveManager.deleteGame();
            pendingAction = 0;
            setScene(27);
            showMessageB = false;
         } else if (KeyInput.isTriggered(20480)) {
            switch (cursor) {
               case -2:
                  setScene(29);
                  break;
               case 0: // 新游戏
                  // A new game resets tasks, variables and stored level state, then asks first
                  // when a save exists; the break leaves that prompt open. The story leads on.
                  resetProgress();
                  resetState();
                  ScreenEffects.flags[15] = 0;
                  if (SaveManager.hasSave()) {
                     showMessageB = true;
                     break;
                  }
                  pendingAction = 0;
                  setScene(27);
                  return;
               case 1: // 读取存档
                  resetState();
                  // On success, loadLevel gets currentLevel as it stands after loadGame, and
                  // pendingAction 1 makes updateLoading copy in the saved player.
                  if (SaveManager.loadGame("JGZ_GAME", 1)) {
                     pendingAction = 1;
                     loadLevel(currentLevel);
                     return;
                  }
                  showMessageA = true;
                  return;
               case 2: // 更多游戏
                  setScene(25);
                  return;
               case 3:
                  setScene(21);
                  return;
               case 4:
                  setScene(9);
                  return;
               case 5: // 关于
                  setScene(10);
                  return;
               case 6:
                  SplashScreen.setPendingKey(0);
                  setScene(8);
                  return;
               default:
                  break;
            }
         }
      }
   }

   private static boolean moveMenuCursor(int itemCount) {
      // Moves the shared cursor with wrap-around: mask 5 moves up and mask 10 down, so with 7
      // items, up from 0 gives 6 and down from 6 gives 0. In scenes 7 and 2 it keeps stepping past
      // null or empty labels.
      if (KeyInput.isTriggered(5)) {
         menuCursor = menuCursor == 0 ? itemCount - 1 : --menuCursor;
         if (sceneId == 7) {
            while (pauseMenuItems[menuCursor] == null || pauseMenuItems[menuCursor].equals("")) {
               menuCursor = menuCursor == 0 ? itemCount - 1 : --menuCursor;
            }
         }
         if (sceneId == 2) {
            while (mainMenuItems[menuCursor] == null || mainMenuItems[menuCursor].equals("")) {
               menuCursor = menuCursor == 0 ? itemCount - 1 : --menuCursor;
            }
            return true;
         }
         return true;
      }
      if (KeyInput.isTriggered(10)) {
         menuCursor = menuCursor == itemCount - 1 ? 0 : ++menuCursor;
         if (sceneId == 7) {
            while (pauseMenuItems[menuCursor] == null || pauseMenuItems[menuCursor].equals("")) {
               menuCursor = menuCursor == itemCount - 1 ? 0 : ++menuCursor;
            }
         }
         if (sceneId == 2) {
            while (mainMenuItems[menuCursor] == null || mainMenuItems[menuCursor].equals("")) {
               menuCursor = menuCursor == itemCount - 1 ? 0 : ++menuCursor;
            }
            return false;
         }
      }
      return false;
   }

   public static void drawBottomText(Graphics g, String left, String right, int color, int outlineColor) {
      // Draws soft-key labels on the last text line: left anchored top-left at x 0, right anchored
      // top-right at x 240 (anchors 20 and 24). A null label is skipped.
      g.setClip(0, 0, 240, 320);
      if (left != null) {
         GameUtil.drawOutlinedString(g, left, 0, 320 - Font2.lineHeight, 20, color, outlineColor);
      }
      if (right != null) {
         GameUtil.drawOutlinedString(g, right, 240, 320 - Font2.lineHeight, 24, color, outlineColor);
      }
   }

   private static void fillBand(Graphics g, int x, int y, int height) {
      // Fills a full-width black strip, then puts the clip back to the whole screen for the
      // caller.
      g.setClip(0, y, 240, height);
      g.setColor(0);
      g.fillRect(0, y, 240, height);
      g.setClip(0, 0, 240, 320);
   }

   public static void drawBars(Graphics g, int mode) {
      // Draws 20-pixel black bars at the top and bottom, each edged towards the middle by three
      // one-pixel lines of graded colour.
      fillBand(g, 0, 0, 20);
      g.setColor(11387335);
      g.drawLine(0, 22, 240, 22);
      g.setColor(12897486);
      g.drawLine(0, 21, 240, 21);
      g.setColor(14279397);
      g.drawLine(0, 20, 240, 20);
      fillBand(g, 0, 300, 20);
      g.setColor(11387335);
      g.drawLine(0, 300, 240, 300);
      g.setColor(12897486);
      g.drawLine(0, 299, 240, 299);
      g.setColor(14279397);
      g.drawLine(0, 298, 240, 298);
   }

   private static void updateCamera() {
      // One pan frame. With steps left, it moves the fixed-point centre, sets the view in pixels
      // and runs updateGame. With none left, it hands over to scene 16 that frame without moving,
      // so a 20-step pan ends on its 21st frame.
      if (cameraSteps == 0) {
         setScene(16);
         return;
      }
      cameraSteps--;
      cameraFixX += cameraStepX;
      cameraFixY += cameraStepY;
      Camera.setView(cameraFixX >> 8, cameraFixY >> 8);
      updateGame();
   }

   private static void enterLevel() {
      // Rebuilds the actor pool and puts the player in slot 0. It links all 120 slots as the free
      // list 0 → 1 → … → 119 with an empty active list, and precomputes section cell masks. It
      // then spawns section 0 and the player and resets camera and event state. Finally it runs
      // one updateEntities pass, so visible sections spawn before the first frame.
      musicIndex = currentLevel;
      for (int i = 0; i < actors.length; i++) {
         actors[i] = new Actor();
         if (actors[i].sprite != null) {
            actors[i].sprite.reset();
            actors[i].sprite = null;
         }
      }
      if (player == null) {
         player = new Player2();
      }
      player.sprite = null;
      actors[0] = player;
      for (int i = 0; i < actors.length; i++) {
         actorNext[i] = i + 1;
         actorPrev[i] = i - 1;
         actors[i].slot = -1;
      }
      actorPrev[0] = -1;
      actorNext[119] = -1;
      actorHead = -1;
      freeHead = 0;
      // 计算每个对象所覆盖的地图格子掩码
      for (int i = 0; i < GameData.sectionCount; i++) {
         actorSlots[i] = -1;
         readBounds(i, Actor.boxA);
         short[] bounds = Actor.boxA;
         // Bounds are shifted into 256-unit cells, and each covered cell sets bit row × columns +
         // col. Example: a 600 × 500 map has 3 columns and 2 rows, so a section spanning row 1
         // across all columns sets bits 3, 4 and 5.
         long mask = 0L;
         int maxCol = Screen.map.pixelWidth - 1 >> 8;
         int maxRow = Screen.map.pixelHeight - 1 >> 8;
         int right;
         if ((right = bounds[2] >> 8) > maxCol) {
            right = maxCol;
         }
         int bottom;
         if ((bottom = bounds[3] >> 8) > maxRow) {
            bottom = maxRow;
         }
         int top;
         if ((top = bounds[1] >> 8) < 0) {
            top = 0;
         }
         int left;
         if ((left = bounds[0] >> 8) < 0) {
            left = 0;
         }
         int columns = maxCol + 1;
         // rowBit is the bit of column 0 on the current row; shifting it by columns moves it to
         // the next row.
         long rowBit = 1L << top * columns;
         for (; top <= bottom; top++) {
            for (int col = left; col <= right; col++) {
               mask |= rowBit << col;
            }
            rowBit <<= columns;
         }
         actorMasks[i] = mask;
      }
      Actor.cameraLock = 0;
      Camera.clamped = false;
      ScreenEffects.clearEffects();
      // With freeHead at 0 this lands in slot 0, and the default type branch in spawnActor keeps
      // the player object there rather than replacing it.
      spawnActor(0, true);
      player.reset();
      EventManager.busy = false;
      player.updateCamera();
      Camera.updateCamera(false);
      EventManager.pendingMoves = 0;
      EventManager.pendingEvents = 0;
      firstFrame = true;
      Screen.scrollOffset = 0;
      ScreenEffects.shakeFrames = 0;
      KeyInput.reset();
      mapRenderer.updateViewport(Camera.scrollX, Camera.scrollY, firstFrame);
      System.gc();
      effectList.removeAllElements();
      // Boss spawn bookkeeping for arena and boss levels starts empty on each level entry.
      for (int i = 0; i < 10; i++) {
         BossActor.spawnCounts[i][0] = 0;
         for (int j = 0; j < 10; j++) {
            BossActor.spawnIds[i][j] = 0;
         }
      }
      updateEntities();
   }

   private static void updateLoading() {
      // Called every frame in scene 3. loadPercent grows by 1, and both it and loadStep must reach
      // 100 before the level is entered: at least 100 frames, or 5 seconds at the 50 ms frame.
      // pendingAction then picks how the player enters, after which per-level variables are
      // cleared and effects, keys and camera are reset.
      loadPercent++;
      if ((loadPercent = Math.min(100, loadPercent)) >= 100 && loadStep >= 100) {
         loadPercent = 0;
         // Arena and boss levels clear Screen.layersLoaded; drawScene uses Screen.drawBackground for
         // them.
         if (currentLevel == Player2.menuScene || currentLevel == Player2.battleScene) {
            Screen.layersLoaded = false;
         }
         switch (pendingAction) {
            case 0:
               // Here setScene(4) runs before enterLevel; for pendingAction 1 and 2 it runs after.
               setScene(4);
               for (int i = 0; i < MapScreen.levelCells.length; i++) {
                  MapScreen.levelCells[i] = null;
               }
               enterLevel();
               player.initNewGame();
               // Level 0 starts the run. It leaves only MenuScreen.unlocked[i][0] set for i 0 to 2, adds the
               // starting items and calls equip(0) four times. It then copies stats[1] into
               // stats[0] and stats[3] into stats[2], the pairs drawTopHud draws as fill over
               // maximum.
               if (currentLevel == 0) {
                  for (int i = 0; i < 3; i++) {
                     MenuScreen.unlocked[i] = new boolean[5];
                     MenuScreen.unlocked[i][0] = true;
                  }
                  Inventory.addItem(0, 2, 1);
                  Inventory.addItem(0, 9, 1);
                  Inventory.addItem(0, 12, 1);
                  Inventory.addItem(0, 19, 1);
                  Inventory.equip(0);
                  Inventory.equip(0);
                  Inventory.equip(0);
                  Inventory.equip(0);
                  Inventory.addItem(1, 0, 3);
                  Inventory.addItem(1, 4, 3);
                  player.stats[2] = player.stats[3];
                  player.stats[0] = player.stats[1];
               }
               MonsterUnit.menuCount = 0;
               MonsterUnit.menuCursor = 0;
               EventManager.introShown = false;
               for (int i = 0; i < MonsterUnit.clearedStages.length; i++) {
                  MonsterUnit.clearedStages[i] = false;
               }
               break;
            case 1:
               // Load: the saved player's data and position replace the fresh player, then the
               // level's stored actor fields are applied.
               enterLevel();
               player.copyFrom(SaveManager.savedPlayer);
               player.applyForm(player.stats[37], false);
               player.posX = SaveManager.savedPlayer.posX;
               player.posY = SaveManager.savedPlayer.posY;
               player.updateCamera();
               Camera.updateCamera(false);
               restoreState(currentLevel);
               setScene(4);
               break;
            case 2:
               // Level change: the player is placed at spawnX, spawnY, then at spawn point
               // spawnId, idle, and stored fields are restored. spawnFlag starts the level in
               // scene 16 so a pending event can continue.
               enterLevel();
               // First arrival on the next teleporter destination (see the portal mapping) earns it.
               if (currentLevel == portalLevel(MonsterUnit.menuCount)) {
                  MonsterUnit.menuCount++;
               }
               player.applyForm(player.stats[37], false);
               player.setPosition(spawnX, spawnY);
               player.setFacing(Actor.sign(spawnId));
               player.setAction(0, -1, true);
               restoreState(currentLevel);
               player.updateCamera();
               Camera.updateCamera(false);
               if (spawnFlag) {
                  setScene(16);
                  break;
               }
               setScene(4);
               break;
            default:
               break;
         }
         // Variables of kind 3 are cleared only on a level change. Kind 2 is cleared on every
         // load, just below.
         if (pendingAction == 2) {
            for (int i = 0; i < EventManager.variables.length; i++) {
               if (EventManager.variableKinds[i] == 3) {
                  EventManager.variables[i] = 0;
               }
            }
         }
         // A companion never carries over into the loaded level.
         if (Player2.companion != null) {
            Player2.companion.destroy(false);
            Player2.companion = null;
         }
         for (int i = 0; i < EventManager.variables.length; i++) {
            if (EventManager.variableKinds[i] == 2) {
               EventManager.variables[i] = 0;
            }
         }
         ComboEffect.effects.removeAllElements();
         ComboEffect.comboList.removeAllElements();
         ComboEffect.heavyList.removeAllElements();
         ScreenEffects.startShake(1, 1);
         KeyInput.reset();
         Camera.updateCamera(false);
         ScreenEffects.clearEffects();
         if (MusicPlayer.enabled) {
            MusicPlayer.playBackgroundMusic();
         }
         Player2.timer = 0;
      }
   }

   private static void handleListInput() {
      // Help paging: mask 8192 returns to prevSceneId, mask 8 goes forward and mask 4 back, with
      // no wrap here.
      if (KeyInput.isTriggered(8192)) {
         setScene(prevSceneId);
      }
      if (KeyInput.isTriggered(8)) {
         if (pageCursor < pageCount - 1) {
            pageCursor++;
            return;
         }
      } else if (KeyInput.isTriggered(4) && pageCursor > 0) {
         pageCursor--;
      }
   }

   private static void drawList(Graphics g) {
      clearScreen(g, 0);
      // Ten lines per page, so pageCount = (lines - 1) / 10 + 1 and 23 lines give 3 pages. A
      // cursor out of range is folded back modulo pageCount. Each arrow appears only when there is
      // another page in its direction.
      pageCount = (pageTextLines.length - 1) / 10 + 1;
      if (pageCursor >= pageCount || pageCursor < 0) {
         pageCursor = (pageCursor + pageCount) % pageCount;
      }
      int firstLine = pageCursor * 10;
      for (int i = 0; i < 10 && firstLine + i < pageTextLines.length; i++) {
         GameUtil.drawOutlinedString(g, pageTextLines[firstLine + i], 120, 60 + (Font2.lineHeight + 3) * i, 33, 16764672, -1);
      }
      if (pageCursor != 0) {
         GameUtil.drawOutlinedString(g, "<<", 105, 295, 17, 16764672, -1);
      }
      if (pageCursor != pageCount - 1) {
         GameUtil.drawOutlinedString(g, ">>", 135, 295, 17, 16764672, -1);
      }
      g.setClip(0, 0, 240, 320);
      g.setColor(16777215);
      g.drawString("\u8fd4\u56de", 240, 320, 40);
   }

   private static void updateCredits() {
      // The about text is drawn at y = 320 - 2 × scrollOffset, so it rises 4 pixels per frame.
      // paint restarts it once 2 × scrollOffset - 320 reaches 20 pixels per line, which for 10
      // lines is after 130 frames.
      scrollOffset += 2;
      if (KeyInput.isTriggered(8192)) {
         setScene(prevSceneId);
      }
   }

   private static void handleOptions() {
      // Pause menu actions: row 0 resumes the scene the menu came from if that was 4 or 16,
      // otherwise scene 4. Rows 1 and 2 open help and sound, and row 3 frees everything and goes
      // to the main menu. Mask 8192 always resumes scene 4.
      moveMenuCursor(pauseMenuItems.length);
      if (KeyInput.isTriggered(20480)) {
         switch (menuCursor) {
            case -1:
               setScene(30);
               return;
            case 0:
               if (prevSceneId != 4 && prevSceneId != 16) {
                  setScene(4);
                  return;
               }
               setScene(prevSceneId);
               return;
            case 1:
               setScene(9);
               return;
            case 2:
               setScene(21);
               return;
            case 3:
               releaseResources(true);
               setScene(2);
               break;
            default:
               break;
         }
         return;
      }
      if (KeyInput.isTriggered(8192)) {
         setScene(4);
      }
   }

   private static void drawPauseMenu(Graphics g) {
      // Draws the frozen world under a translucent quad, then the rows. On levels 12 and 13 row 0
      // is not drawn, and a cursor of 0 highlights row 1 instead.
      drawScene(g);
      g.setClip(0, 0, 240, 320);
      GameUtil.fillQuad(g, 0, 0, 240, 320, 1614823488);
      ScreenEffects.drawFrame(g, 40, 70, 160, 220, 0);
      if (currentLevel != 12 && currentLevel != 13) {
         for (int i = 0; i < pauseMenuItems.length; i++) {
            GameUtil.drawOutlinedString(g, pauseMenuItems[i], 120, 106 + (Font2.lineHeight + 5) * i, 17, 16764672, 9262607);
         }
         GameUtil.drawOutlinedString(g, pauseMenuItems[menuCursor], 120, 106 + (Font2.lineHeight + 5) * menuCursor, 17, 16777215, 10441728);
         return;
      }
      for (int i = 1; i < pauseMenuItems.length; i++) {
         GameUtil.drawOutlinedString(g, pauseMenuItems[i], 120, 106 + (Font2.lineHeight + 5) * i, 17, 16764672, 9262607);
      }
      if (menuCursor == 0) {
         GameUtil.drawOutlinedString(g, pauseMenuItems[1], 120, 106 + (Font2.lineHeight + 5), 17, 16777215, 10441728);
         return;
      }
      GameUtil.drawOutlinedString(g, pauseMenuItems[menuCursor], 120, 106 + (Font2.lineHeight + 5) * menuCursor, 17, 16777215, 10441728);
   }

   private static void handleBack() {
      if (KeyInput.isTriggered(8192)) {
         setScene(prevSceneId);
      }
   }

   private static void handleConfirm() {
      // Any key leaves this scene for the main menu.
      if (KeyInput.hasTrigger()) {
         setScene(2);
      }
   }

   private static void handleSound() {
      // Row 0 turns music on and resumes it; any other row turns it off and stops it. Either
      // choice, or mask 8192, returns to prevSceneId.
      moveMenuCursor(Font2.soundOptions.length);
      if (KeyInput.isTriggered(20480)) {
         if (menuCursor == 0) {
            MusicPlayer.enabled = true;
            MusicPlayer.playBackgroundMusic();
         } else {
            MusicPlayer.enabled = false;
            MusicPlayer.stopMusic();
         }
         setScene(prevSceneId);
         return;
      }
      if (KeyInput.isTriggered(8192)) {
         setScene(prevSceneId);
      }
   }

   private static void drawSoundMenu(Graphics g) {
      clearScreen(g, 0);
      for (int i = 0; i < Font2.soundOptions.length; i++) {
         GameUtil.drawOutlinedString(g, Font2.soundOptions[i], 120, 106 + (Font2.lineHeight + 5) * i, 17, 16764672, -1);
      }
      GameUtil.drawOutlinedString(g, Font2.soundOptions[menuCursor], 120, 106 + (Font2.lineHeight + 5) * menuCursor, 17, 16777215, 10441728);
      drawBottomText(g, Font2.confirmLabels[0], Font2.confirmLabels[1], 16764672, -1);
   }

   private static void handleMusicPrompt() {
      // The confirm key enables music and mask 8192 disables it. Both drop the prompt image and
      // open the main menu, and without a save the cursor is put on row 0.
      if (KeyInput.isTriggered(20480)) {
         musicPrompt = null;
         MusicPlayer.enabled = true;
         setScene(2);
         if (!SaveManager.hasSave()) {
            menuCursor = 0;
            return;
         }
      } else if (KeyInput.isTriggered(8192)) {
         musicPrompt = null;
         MusicPlayer.enabled = false;
         setScene(2);
         if (!SaveManager.hasSave()) {
            menuCursor = 0;
         }
      }
   }

   public static void useGameFrames() {
      MapLayer.frames = GameData.listTable;
   }

   static void drawHud(Graphics g) {
      // In-game frame, drawn in this order: the world, the buff timer, the charge bar, skill
      // cooldown ticks, the top HUD, the retry banner, hint popups and the player aura.
      drawWorld(g);
      if (showTimer || Player2.shownPending) {
         g.setClip(0, 0, 240, 320);
         g.setColor(16711680);
         // timer is in milliseconds; for example, 3 725 000 is 3725 seconds, shown as 1 hour, 2
         // minutes and 5 seconds.
         long total = timer;
         String text = "";
         long seconds;
         if ((seconds = total / 1000L) / 3600L > 0L) {
            text = text + seconds / 3600L + "\u5c0f\u65f6";
            seconds %= 3600L;
         }
         if (seconds / 60L > 0L) {
            text = text + seconds / 60L + "\u5206";
            seconds %= 60L;
         }
         String timeText = text + seconds + "\u79d2";
         g.drawString(timeText, 50, 58, 20);
         // Lowered by 50 per frame, the loop period, unless the timer or the bosses are paused.
         if (!timerPaused && !BossActor.paused) {
            timer -= 50;
         }
         if (buffIcon == null) {
            buffIcon = GameUtil.loadImage("buff");
         }
         // Buff icons are 25-pixel cells, one per kind of equipped[3] counted from 15.
         g.drawRegion(buffIcon, (Inventory.equippedSlots[3].itemId - 15) * 25, 0, 25, 25, 0, 5, 54, 20);
         String buffText = null;
         // For kinds 17 and 18 the values are frame counts, so dividing by 20 turns them into
         // seconds at 20 frames per second; 200 becomes 10.
         if (Inventory.equippedSlots[3].itemId - 15 == 0) {
            buffText = "\u8fde\u51fb\u6570\u4ee5" + Inventory.equippedSlots[3].stats[0] + "\u500d\u589e\u52a0";
         } else if (Inventory.equippedSlots[3].itemId - 15 == 1) {
            buffText = "\u8fde\u51fb\u4f24\u5bb3\u4ee5" + Inventory.equippedSlots[3].stats[1] + "\u500d\u589e\u52a0";
         } else if (Inventory.equippedSlots[3].itemId - 15 == 2) {
            buffText = Inventory.equippedSlots[3].stats[2] / 20 + "\u79d2\u5185\u53d6\u6d88\u6240\u6709\u6280\u80fd\u51b7\u5374\u65f6\u95f4";
         } else if (Inventory.equippedSlots[3].itemId - 15 == 3) {
            buffText = "\u5ba0\u7269\u53ef\u653b\u51fb\u6301\u7eed" + Inventory.equippedSlots[3].stats[3] / 20 + "\u79d2";
         } else if (Inventory.equippedSlots[3].itemId - 15 == 4) {
            buffText = "\u4f24\u5bb3\u589e\u52a0" + Inventory.equippedSlots[3].stats[4] + "%";
         }
         GameUtil.fillQuad(g, 5, 81, buffText.length() * Font2.charWidth, Font2.lineHeight + 2, Integer.MIN_VALUE);
         if (Inventory.equippedSlots[3].itemId - 15 == 0) {
            GameUtil.drawOutlinedString(g, buffText, 6, 82, 20, 16776960, -1);
         } else if (Inventory.equippedSlots[3].itemId - 15 == 1) {
            GameUtil.drawOutlinedString(g, buffText, 6, 82, 20, 16776960, -1);
         } else if (Inventory.equippedSlots[3].itemId - 15 == 2) {
            GameUtil.drawOutlinedString(g, buffText, 6, 82, 20, 16776960, -1);
         } else if (Inventory.equippedSlots[3].itemId - 15 == 3) {
            GameUtil.drawOutlinedString(g, buffText, 6, 82, 20, 16776960, -1);
         } else if (Inventory.equippedSlots[3].itemId - 15 == 4) {
            GameUtil.drawOutlinedString(g, buffText, 6, 82, 20, 16776960, -1);
         }
         // Below zero, both the timer display and the buff end.
         if (timer < 0) {
            showTimer = false;
            Player2.shownPending = false;
         }
      }
      if (Player2.isHolding) {
         // The charge bar sits 24 pixels left of and 65 above the player's screen position. Its
         // fill is 40 × holdFrames / 20, so 10 frames fill half.
         int barX = (player.posX >> 8) - Camera.viewRect[0];
         int barY = (player.posY >> 8) - Camera.viewRect[1];
         barX -= 24;
         barY -= 65;
         g.setColor(15263865);
         g.drawRoundRect(barX, barY, 41, 5, 2, 2);
         g.setColor(16711680);
         g.fillRect(barX + 1, barY + 1, 40, 4);
         g.setColor(16777215);
         g.fillRect(barX + 1, barY + 1, 40 * Player2.holdFrames / 20, 4);
      }
      // While a kind 17 buff has charges, each frame spends one and clears every skill cooldown;
      // otherwise each cooldown drops by one per frame.
      if (Player2.shownPending && Inventory.equippedSlots[3].itemId == 17 && Player2.buffCharges > 0) {
         Player2.buffCharges--;
         for (int i = 0; i < Player2.skillCooldowns.length; i++) {
            Player2.skillCooldowns[i] = 0;
         }
      } else {
         for (int i = 0; i < Player2.skillCooldowns.length; i++) {
            if (Player2.skillCooldowns[i] > 0) {
               Player2.skillCooldowns[i]--;
            }
         }
      }
      if (!MonsterUnit.selectingItem) {
         drawTopHud(g);
      }
      // The retry banner is drawn just below the top HUD image while bannerTimer counts down from
      // 50.
      if (bannerTimer > 0) {
         bannerTimer--;
         GameUtil.fillQuad(g, 120 - 4 * Font2.charWidth, uiTop.getHeight() + 30, 8 * Font2.charWidth, Font2.lineHeight, -1879048192);
         g.setColor(16776960);
         g.drawString("\u63095\u952e\u7ee7\u7eed\u62c6\u5f39", 120 - 4 * Font2.charWidth + 2, uiTop.getHeight() + 30, 20);
      }
      // A popup whose draw returns true has finished and is removed, so the index steps back. One
      // whose allowsNext is false hides every later popup this frame.
      for (int i = 0; i < hintPopups.size(); i++) {
         HintPopup popup;
         if ((popup = (HintPopup) hintPopups.elementAt(i)).draw(g)) {
            hintPopups.removeElementAt(i);
            i--;
         }
         if (!popup.allowsNext()) {
            break;
         }
      }
      Player2.drawLevelUp(g);
   }

   private static void drawTopHud(Graphics g) {
      // Loads HUD images lazily and slides the task bar, then draws the bars, the cooldown shades,
      // the level, and the attack and defense totals.
      g.setClip(0, 0, 240, 320);
      if (uiTop == null) {
         uiTop = GameUtil.loadImage("uiTop");
      }
      if (uiTop1 == null) {
         uiTop1 = GameUtil.loadImage("uiTop1");
      }
      if (uiTop2 == null) {
         uiTop2 = GameUtil.loadImage("uiTop2");
      }
      if (uiTop3 == null) {
         uiTop3 = GameUtil.loadImage("uiTop3");
      }
      if (uiBottom == null) {
         uiBottom = GameUtil.loadImage("uiBottom");
      }
      if (uiBottom3 == null) {
         uiBottom3 = GameUtil.loadImage("uiBottom3");
      }
      if (uiBottom0 == null) {
         uiBottom0 = GameUtil.loadImage("uiBottom0");
      }
      if (uiBottom7 == null) {
         uiBottom7 = GameUtil.loadImage("uiBottom7");
      }
      if (uiBottom8 == null) {
         uiBottom8 = GameUtil.loadImage("uiBottom8");
      }
      if (uiBottom9 == null) {
         uiBottom9 = GameUtil.loadImage("uiBottom9");
      }
      if (levelDigits == null) {
         levelDigits = GameUtil.loadImage("Levshuzi");
      }
      if (hpDigits == null) {
         hpDigits = GameUtil.loadImage("HPshuzi");
      }
      if (hudToggle) {
         hudSlide = hudSlide >= 24 ? 24 : (hudSlide += 3);
      } else {
         TextRenderer.resetPlainMarquee();
         hudSlide = hudSlide <= 0 ? 0 : (hudSlide -= 3);
      }
      if (hudSlide != 0) {
         GameUtil.fillQuad(g, 0, 320 - uiBottom3.getHeight() - hudSlide, 240, Font2.lineHeight + 2, -1879048192);
      }
      // 任务栏完全展开后显示当前任务
      if (hudSlide == 24) {
         // Rebuilt every frame while the bar is open. Each pass replaces text, so the marquee
         // shows the last active task, or the no-task label when there is none.
         String text = "";
         int[] tasks;
         MenuScreen.taskLines = new String[(tasks = EventManager.activeTasks()).length][2];
         if (tasks.length > 0 && lastTaskId != tasks[tasks.length - 1]) {
            TextRenderer.resetPlainMarquee();
            lastTaskId = tasks[tasks.length - 1];
         }
         for (int i = 0; i < tasks.length; i++) {
            MenuScreen.taskLines[i][0] = AnimationInfo.all[tasks[i]].title;
            if (AnimationInfo.all[tasks[i]].code == 99) {
               MenuScreen.taskLines[i][0] = MenuScreen.taskLines[i][0] + "(\u672a\u63d0\u4ea4)";
            } else {
               MenuScreen.taskLines[i][0] = MenuScreen.taskLines[i][0] + "(\u672a\u5b8c\u6210)";
            }
            MenuScreen.taskLines[i][1] = AnimationInfo.all[tasks[i]].subtitle;
         }
         if (MenuScreen.taskLines.length == 0) {
            text = "\u65e0\u4efb\u52a1";
         } else {
            for (int i = 0; i < MenuScreen.taskLines.length; i++) {
               text = MenuScreen.taskLines[i][0] + "\uff1a" + MenuScreen.taskLines[i][1];
            }
         }
         int width = uiBottom3.getWidth();
         int height = uiBottom3.getHeight();
         TextRenderer.drawPlainMarquee(g, text, new Quad(width, 320 - height - hudSlide, 240 - width * 2, Font2.lineHeight + 1), 16777215, -1);
      }
      g.drawImage(uiTop, 0, 0, 20);
      g.drawImage(uiBottom, 120, 320, 33);
      // Each bar image is cut to current over maximum of its width; 30 of 120 on an 80-pixel image
      // draws 20 pixels.
      int hpWidth = player.stats[0] * uiTop1.getWidth() / player.stats[1];
      int mpWidth = player.stats[2] * uiTop2.getWidth() / player.stats[3];
      int expWidth = player.stats[35] * uiTop3.getWidth() / player.stats[11];
      g.drawRegion(uiTop1, 0, 0, hpWidth, uiTop1.getHeight(), 0, 6, 3, 20);
      g.drawRegion(uiTop2, 0, 0, mpWidth, uiTop2.getHeight(), 0, 4, 13, 20);
      g.drawRegion(uiTop3, 0, 0, expWidth, uiTop3.getHeight(), 0, 4, 23, 20);
      // A skill on cooldown is shaded from the top in proportion cooldown / 400, so 200 frames
      // left shades half of its icon.
      for (int i = 0; i < Player2.skillCooldowns.length; i++) {
         if (Player2.skillCooldowns[i] > 0) {
            if (i == 0) {
               g.drawRegion(uiBottom7, 0, 0, uiBottom7.getWidth(), uiBottom7.getHeight() * Player2.skillCooldowns[i] / 400, 0, 113, 300, 20);
            } else if (i == 1) {
               g.drawRegion(uiBottom8, 0, 0, uiBottom8.getWidth(), uiBottom8.getHeight() * Player2.skillCooldowns[i] / 400, 0, 163, 300, 20);
            } else {
               g.drawRegion(uiBottom9, 0, 0, uiBottom9.getWidth(), uiBottom9.getHeight() * Player2.skillCooldowns[i] / 400, 0, 138, 300, 20);
            }
         }
      }
      int level;
      int digitX;
      // Digits are drawn from the last one leftward, 6 pixels apart, starting 5 pixels further
      // right when there are two. Level 23 draws 3 at x 19 and 2 at x 13; level 0 draws nothing.
      if ((level = player.stats[19]) > 9) {
         digitX = 5;
      } else {
         digitX = 0;
      }
      for (; level > 0; level /= 10) {
         int digit = level % 10;
         g.drawRegion(levelDigits, digit * 5, 0, 5, 8, 0, digitX + 14, 34, 0);
         digitX -= 6;
      }
      // Sums gear amounts by kind: kinds 0 to 2 count as attack, 4 to 6 as defense, and 3 as both.
      // The totals are drawn like the level, with 3 × 5 digits placed 4 pixels apart.
      int attack = 0;
      int defense = 0;
      for (int i = 0; i < Inventory.stackItems.size(); i++) {
         Gear gear;
         if ((gear = (Gear) Inventory.stackItems.elementAt(i)).itemId <= 2) {
            attack += gear.quantity;
         } else if (gear.itemId >= 4 && gear.itemId <= 6) {
            defense += gear.quantity;
         } else if (gear.itemId == 3) {
            attack += gear.quantity;
            defense += gear.quantity;
         }
      }
      int attackX;
      if (attack > 9) {
         attackX = 63;
      } else {
         attackX = 62;
      }
      for (; attack > 0; attack /= 10) {
         int digit = attack % 10;
         g.drawRegion(hpDigits, digit * 3, 0, 3, 5, 0, attackX, 312, 0);
         attackX -= 4;
      }
      int defenseX;
      if (defense > 9) {
         defenseX = 91;
      } else {
         defenseX = 90;
      }
      for (; defense > 0; defense /= 10) {
         int digit = defense % 10;
         g.drawRegion(hpDigits, digit * 3, 0, 3, 5, 0, defenseX, 312, 0);
         defenseX -= 4;
      }
   }

   private static void drawWorld(Graphics g) {
      // Screen effects are updated first, then the map and actors are drawn, with back effects,
      // the effect layers and front effects on top.
      clearScreen(g, 0);
      ScreenEffects.advanceShake();
      drawScene(g);
      ScreenEffects.drawSlots(g);
      ComboEffect.renderEffects(g);
      ScreenEffects.render(g);
   }

   private static void updateCutscene() {
      // Scene 19 runs entities and the script every frame; updateScript returns to prevSceneId
      // when the script ends.
      updateEntities();
      updateScript();
      mapRenderer.updateViewport(Camera.scrollX, Camera.scrollY, firstFrame);
      firstFrame = false;
   }

   private static void setChoiceRange(byte visible, byte total) {
      choiceVisible = visible;
      choiceTotal = total;
      choiceIndex = 0;
      choiceScroll = 0;
   }

   private static void updateChoice() {
      // Moves the selection with wrap-around and keeps it inside the visible window. With 5
      // options and 3 rows, down from 2 to 3 scrolls to 1, down to 4 scrolls to 2, and down from 4
      // wraps to 0 with scroll 0. Mask 8 pages the prompt; mask 16384 stores the choice and
      // returns to scene 16.
      updateActors();
      if (KeyInput.isTriggered(1)) {
         if (--choiceIndex < choiceScroll) {
            choiceScroll--;
         }
         if (choiceIndex == -1) {
            choiceIndex = choiceTexts.length - 1;
            // Wrapping up from the first option shows the last full window of rows.
            choiceScroll = (byte) (choiceTotal - choiceVisible);
         }
         KeyInput.reset();
      } else if (KeyInput.isTriggered(2)) {
         if (++choiceIndex >= choiceVisible && choiceIndex <= choiceTotal && choiceScroll + choiceVisible < choiceTotal) {
            choiceScroll++;
         }
         if (choiceIndex == choiceTexts.length) {
            choiceIndex = 0;
            choiceScroll = 0;
         }
         KeyInput.reset();
      }
      if (KeyInput.isTriggered(8)) {
         // Past the last page, the prompt starts again from its beginning.
         if (dialogEnd == choiceTitle.length()) {
            dialogStart = 0;
            dialogEnd = choiceTitle.length();
         } else {
            dialogStart = dialogEnd;
            dialogEnd = choiceTitle.length();
         }
         KeyInput.reset();
      }
      if (KeyInput.isTriggered(16384) && choiceIndex != -1) {
         GameData.tableValues[choiceSlot] = choiceIndex;
         setScene(16);
         KeyInput.reset();
      }
   }

   private static void drawChoice(Graphics g) {
      // Draws the prompt inside dialogBox with a one-pixel black outline on four sides, then the
      // option list. Text that would need a fourth line stops here, leaving dialogEnd at that
      // character for the next page.
      drawWorld(g);
      if (ScreenEffects.animationDone) {
         String text = choiceTitle;
         short[] signs = choiceFlags;
         int[] box = dialogBox;
         int x = box[1] + 6;
         int y = box[2] + 3;
         int lines = 0;
         g.setColor(dialogColor);
         g.setFont(Font2.small);
         for (int pos = dialogStart; pos < dialogEnd; pos++) {
            boolean newLine = false;
            int signIndex = 0;
            int signCount = 0;
            // 查找当前字符位置上的文本标记
            while (signCount < signs.length / 3) {
               if (pos != signs[signIndex]) {
                  signIndex += 3;
                  signCount++;
                  continue;
               }
               // The first triple whose position equals pos applies: kind 0 breaks the line, kind
               // 2 switches to style arg and kind 3 returns to style 0; kind 1 has no effect here.
               switch (signs[signIndex + 1]) {
                  case 0:
                     newLine = true;
                     break;
                  case 1:
                     break;
                  case 2: {
                     short style = signs[signIndex + 2];
                     g.setColor(colorFor(style));
                     g.setFont(fontFor(style));
                     break;
                  }
                  case 3:
                     g.setColor(colorFor(0));
                     g.setFont(fontFor(0));
                     break;
                  default:
                     System.out.println("matchDialogSign():no match the dialog text sign = " + signs[signCount + 1]);
                     break;
               }
               break;
            }
            char character = text.charAt(pos);
            if (newLine || x + g.getFont().charWidth(character) > box[1] + box[3]) {
               lines++;
               x = box[1] + 5;
               y += Font2.lineHeight;
               // Setting dialogEnd to pos ends the loop at its next check, so the remaining text
               // becomes the next page.
               if (lines >= 4) {
                  dialogEnd = pos;
                  continue;
               }
            }
            dialogSavedColor = g.getColor();
            g.setColor(0);
            g.drawChar(character, x + 1, y, 20);
            g.drawChar(character, x - 1, y, 20);
            g.drawChar(character, x, y + 1, 20);
            g.drawChar(character, x, y - 1, 20);
            g.setColor(65535);
            g.drawChar(character, x, y, 20);
            x += g.getFont().charWidth(character);
            // Reaching the last character marks the whole prompt as shown, which the paging in
            // updateChoice tests.
            if (pos == text.length() - 1) {
               dialogEnd = text.length();
            }
         }
         drawChoiceOptions(g, choiceBox, 16777215, 0);
      }
   }

   private static void drawChoiceOptions(Graphics g, int[] box, int textColor, int shadowColor) {
      // Draws choiceVisible rows starting at choiceScroll, each on its own line. The selected row
      // gets a frame as wide as its characters and a different text colour.
      int x = box[1] + 8;
      int y = box[2] + 3;
      int width = box[3];
      int lineHeight = Font2.lineHeight;
      for (int i = choiceScroll; i < choiceVisible + choiceScroll; i++) {
         if (choiceIndex == i) {
            g.setColor(240895);
            g.drawRect(x - 1, y + lineHeight * (i - choiceScroll), choiceTexts[i].length() * Font2.charWidth + 1, Font2.lineHeight);
            GameUtil.drawScrollingText(g, choiceTexts[i], x, y + lineHeight * (i - choiceScroll), width, Font2.lineHeight, 65535, 0);
         } else {
            GameUtil.drawScrollingText(g, choiceTexts[i], x, y + lineHeight * (i - choiceScroll), width, Font2.lineHeight, 16777215, 0);
         }
      }
   }

   public static void updateActors() {
      // Walks the active list with drawCursor holding the next slot before each actor runs, so an
      // actor may leave the list during its own update. With events pending it runs them, and once
      // the manager has none left and its actor is ready, it switches to scene 16 and stops.
      int index = actorHead;
      while (index >= 0) {
         drawCursor = actorNext[index];
         Actor actor;
         (actor = actors[index]).tickAnimation();
         index = drawCursor;
         if (EventManager.pendingEvents > 0 && actor.eventAnimating && sceneId != 19) {
            actor.tickAnimation();
            actor.updateEventAnimation();
            if (!EventManager.hasPendingEvents() && EventManager.activeActor != null && EventManager.activeActor.ready) {
               setScene(16);
               return;
            }
         }
      }
   }

   private static void updateDialog() {
      updateActors();
      switch (dialogMode) {
         // In mode 2, 18 idle frames set bit 0x4000, the mask 16384 tested below, so the page
         // turns as if the key were pressed; a real press restarts the count.
         case 2:
            // 自动翻页
            if (KeyInput.isTriggered(16384)) {
               autoAdvanceTicks = 0;
               break;
            }
            if (++autoAdvanceTicks > 18) {
               autoAdvanceTicks = 0;
               KeyInput.lastState |= 0x4000;
            }
            break;
         default:
            break;
      }
      if (messageTimer > 0) {
         messageTimer--;
      }
      // Mode 3 turns a page every frame without input and closes the dialog at the end.
      if (dialogMode == 3) {
         if (dialogEnd == dialogBody.length()) {
            ScreenEffects.hideWindow(ScreenEffects.mainWindow);
            setScene(16);
         } else {
            dialogStart = dialogEnd;
            dialogEnd = dialogBody.length();
            dialogColor = dialogSavedColor;
         }
         KeyInput.reset();
         return;
      }
      // A press turns the page, or at the end hides the window and returns to scene 16.
      // messageTimer then blocks another turn for 10 frames.
      if (KeyInput.isTriggered(16384) && messageTimer == 0) {
         messageTimer = 10;
         if (dialogEnd == dialogBody.length()) {
            ScreenEffects.hideWindow(ScreenEffects.mainWindow);
            setScene(16);
         } else {
            dialogStart = dialogEnd;
            dialogEnd = dialogBody.length();
            // The next page starts in the colour the previous page ended in.
            dialogColor = dialogSavedColor;
         }
         KeyInput.reset();
      }
   }

   private static void drawDialog(Graphics g) {
      // Draws the world, then the portrait and text for modes 0 to 2 while the window is open.
      // Kind 0 draws the portrait as it is; other kinds mirror it with setDirection(-1). The
      // blinking page icon is anchored bottom-right near the box corner.
      drawWorld(g);
      switch (dialogMode) {
         case 0:
            if (dialogKind == 0) {
               if (ScreenEffects.animationDone) {
                  if (widgetDialog != null) {
                     drawSprite(g, widgetDialog);
                  }
                  drawDialogText(g, 2, -1, dialogBox, -1);
               }
               break;
            }
            if (ScreenEffects.animationDone) {
               if (widgetDialog != null) {
                  widgetDialog.setDirection(-1);
                  drawSprite(g, widgetDialog);
               }
               drawDialogText(g, 2, -1, dialogBox, -1);
            }
            break;
         case 1:
         case 2:
            if (ScreenEffects.animationDone) {
               drawDialogText(g, 2, -1, dialogBox, -1);
            }
            break;
         default:
            break;
      }
      if (numberFrame < 3) {
         g.drawRegion(numberIcon, 0, 0, 15, 15, 0, dialogBox[1] + dialogBox[3] - 5, dialogBox[2] + dialogBox[4] - 10, 40);
      } else if (numberFrame < 5) {
         g.drawRegion(numberIcon, 15, 0, 15, 15, 0, dialogBox[1] + dialogBox[3] - 5, dialogBox[2] + dialogBox[4] - 10, 40);
      }
      if (++numberFrame >= 5) {
         numberFrame = 0;
      }
   }

   private static void drawDialogText(Graphics g, int style, int offset, int[] box, int limit) {
      // Two-line form of the drawChoice text loop. Sign kind 1 makes dialogActor show emote arg -
      // 1. The font goes back to Font2.small before every character, so a style sign changes only
      // the colour actually drawn.
      int x = box[1] + 4;
      int y = box[2] + 4;
      int lines = 0;
      g.setColor(dialogColor);
      g.setFont(Font2.small);
      for (int pos = dialogStart; pos < dialogEnd; pos++) {
         boolean newLine = false;
         int signIndex = 0;
         int signCount = 0;
         while (signCount < dialogSigns.length / 3) {
            if (pos != dialogSigns[signIndex]) {
               signIndex += 3;
               signCount++;
               continue;
            }
            // Same triple search as in drawChoice, matched against the current character position.
            switch (dialogSigns[signIndex + 1]) {
               case 0:
                  newLine = true;
                  break;
               case 1:
                  if (dialogActor != null) {
                     dialogActor.setAlert(dialogSigns[signIndex + 2] - 1);
                  }
                  break;
               case 2: {
                  short fontIndex = dialogSigns[signIndex + 2];
                  g.setColor(colorFor(fontIndex));
                  g.setFont(fontFor(fontIndex));
                  break;
               }
               case 3:
                  g.setColor(colorFor(0));
                  g.setFont(fontFor(0));
                  break;
               default:
                  System.out.println("matchDialogSign():no match the dialog text sign = " + dialogSigns[signCount + 1]);
                  break;
            }
            break;
         }
         g.setFont(Font2.small);
         char character = dialogBody.charAt(pos);
         if (newLine || x + g.getFont().charWidth(character) > box[1] + box[3]) {
            lines++;
            x = box[1] + 4;
            y += Font2.lineHeight;
            // The second wrap ends the page at this character.
            if (lines >= 2) {
               dialogEnd = pos;
               continue;
            }
         }
         dialogSavedColor = g.getColor();
         g.setColor(dialogSavedColor);
         g.drawChar(character, x, y, 20);
         x += g.getFont().charWidth(character);
         if (pos == dialogBody.length() - 1) {
            dialogEnd = dialogBody.length();
         }
      }
      dialogSavedColor = g.getColor();
   }

   private static Font fontFor(int styleIndex) {
      // Column 1 of the style row picks small, medium or large; any other value falls back to
      // small.
      switch (GameData.styleTable[styleIndex][1]) {
         case 0:
            return Font2.small;
         case 1:
            return Font2.medium;
         case 2:
            return Font2.large;
         default:
            return Font2.small;
      }
   }

   private static int colorFor(int styleIndex) {
      short color;
      // Column 0 of the style row is a palette index; 0 gives white instead of Font2.palette[0].
      switch (color = GameData.styleTable[styleIndex][0]) {
         case 0:
            return 16777215;
         default:
            return Font2.palette[color];
      }
   }

   public static boolean drawSpriteChecked(Graphics g, Sprite widget) {
      // Advances and paints the widget with its own frames, then reports whether its animation
      // shows key 4; a null widget gives false.
      if (widget == null) {
         return false;
      }
      widget.advance();
      widget.paintScreenWithFrames(g, null);
      return widget.hasFlag(4);
   }

   public static void drawSprite(Graphics g, Sprite widget) {
      // Switches MapLayer.frames to the game frame table before painting, since menu and story scenes
      // point it at their own cache.
      MapLayer.frames = GameData.listTable;
      if (widget == null) {
         return;
      }
      widget.advance();
      widget.paintScreen(g);
   }

   protected final void paint(Graphics g) {
      // Called once per frame from run. It checks, in order, the pause screen, the bomb minigame,
      // the pending encounter actor, the scene dispatch, and finally the black fade-out.
      if (!loopRunning) {
         return;
      }
      if (paintPaused) {
         if (pauseImage == null) {
            pauseImage = GameUtil.loadImage("pause");
         }
         g.setClip(0, 0, 240, 320);
         g.setColor(38, 35, 37);
         g.fillRect(0, 0, 240, 320);
         g.drawImage(pauseImage, 120, 160, 3);
         g.setColor(16777215);
         g.drawString("\u8fd4\u56de", 240, 320, 40);
         return;
      }
      // 拆弹小游戏
      if (encounterActive) {
         // The result is acknowledged only with mask 8192 once failed or succeeded is set; until
         // then the confirm key tries to lock reels.
         if (!failed && !succeeded || !KeyInput.isTriggered(8192)) {
            if (KeyInput.isTriggered(20480) && encounter.action > 1) {
               // The first unlocked reel showing its target locks if it is reel 0 or the reel
               // before it is locked. A mismatching reel whose predecessor is locked unlocks that
               // predecessor instead. Each press acts on one reel only.
               for (int i = 0; i < slotCount; i++) {
                  if (!slotStopped[i] && slotA[i] == slotFaces[i]) {
                     if (i > 0 && slotStopped[i - 1] || i == 0) {
                        slotStopped[i] = true;
                        encounter.setAction(i + 3);
                     }
                     break;
                  }
                  if (i > 0 && slotA[i] != slotFaces[i] && !slotStopped[i] && slotStopped[i - 1]) {
                     slotStopped[i - 1] = false;
                     encounter.setAction(i + 1);
                     break;
                  }
               }
            }
         } else {
            failed = false;
            setScene(4);
            player.setAction(0, -1, true);
            encounterActive = false;
            // Success adds one to variables[13] and marks the map cell of the player's screen, x /
            // 240 and y / 320 in pixels. Failure shows the retry banner for 50 frames.
            if (succeeded) {
               succeeded = false;
               EventManager.variables[13]++;
               MapScreen.markCell((player.posX >> 8) / 240, (player.posY >> 8) / 320);
            } else {
               bannerTimer = 50;
            }
            encounter.destroy(false);
            encounter = null;
            timeImage = null;
            timeImageB = null;
            timeImageC = null;
            slotB = 0;
            slotTicks = 0;
            slotFaces = null;
            slotDone = false;
            scrollOffset = 0;
         }
         if (sceneId == 32) {
            clearScreen(g, 0);
            g.setColor(3354415);
            g.setClip(0, bandHeight, 240, 320 - 2 * bandHeight);
            g.fillRect(0, bandHeight, 240, 320 - 2 * bandHeight);
            // The actor is created 12288 units above the player, which in 8.8 fixed point is 48
            // pixels.
            if (encounter == null) {
               (encounter = Actor.spawnActor(encounterKind, player.posX, player.posY - 12288, false)).setAction(0);
            }
            // Intro action 0 moves on to 1. When action 1 finishes, the reels start; the reveal
            // counter below moves the actor to action 2 at 39.
            if (encounter.action == 0 && encounter.sprite.hasFlag(4)) {
               encounter.setAction(1);
            } else if (encounter.action == 1 && encounter.sprite.hasFlag(4)) {
               slotDone = true;
               encounter.setAction(1);
            }
            encounter.sprite.setPosition(108, 320 - 2 * bandHeight - 65);
            encounter.sprite.paintScreen(g);
            encounter.tickAnimation();
            if (timeImage == null) {
               timeImage = GameUtil.loadImage("time");
               timeImageB = GameUtil.loadImage("time1");
               timeImageC = GameUtil.loadImage("time2");
            }
            if (encounter.action > 1) {
               g.drawRegion(timeImage, 0, 0, 7, 125, 0, 16, 130, 20);
               // The time bar empties over 20 × slotSpeeds[4] = 800 frames. At scrollOffset 400 it
               // has lost 400 / 20 × 125 / 40 = 62 of its 125 pixels.
               g.drawRegion(timeImage, 7, scrollOffset / 20 * 125 / slotSpeeds[4], 7, 125 - scrollOffset / 20 * 125 / slotSpeeds[4], 0, 23, 255, 40);
               // It stops one frame past empty.
               if (scrollOffset <= 20 * slotSpeeds[4]) {
                  scrollOffset++;
               }
            }
            if (slotDone) {
               // slotB / 10 target digits are shown, so all four appear after 40 frames.
               for (int i = 0; i < slotB / 10; i++) {
                  g.drawRegion(timeImageB, slotA[i] * 12, 0, 12, 20, 0, 67 + i * 26, 218, 20);
               }
               if (slotB++ >= 40) {
                  slotB = 40;
               } else if (slotB == 39) {
                  encounter.setAction(2);
               }
               // Reel i steps when slotTicks is a multiple of its period, wrapping from 9 to 0.
               // The periods 10, 5, 4 and 10 give the reels different speeds.
               for (int i = 0; i < slotCount; i++) {
                  if (slotTicks % slotSpeeds[i] == 0 && !slotStopped[i]) {
                     slotFaces[i]++;
                     if (slotFaces[i] > 9) {
                        slotFaces[i] = 0;
                     }
                  }
                  g.drawRegion(timeImageC, slotFaces[i] * 12, 0, 12, 20, 0, 67 + i * 26, 141, 20);
               }
               if (++slotTicks > 200) {
                  slotTicks = 1;
               }
            }
            g.setColor(0);
            g.fillRect(0, 0, 240, bandHeight);
            g.fillRect(0, 320 - bandHeight, 240, bandHeight);
            // The round ends when time runs out or reel 3 locks. The bands close 6 pixels per
            // frame, and past 137 the result text stays; a lock on reel 3 means success.
            if (scrollOffset > 20 * slotSpeeds[4] || slotStopped[3]) {
               bannerWipe++;
               g.fillRect(0, 0, 240, bandHeight + 6 * bannerWipe);
               g.fillRect(0, 320 - bandHeight - 6 * bannerWipe, 240, bandHeight + 6 * bannerWipe);
               if (6 * bannerWipe > (320 - bandHeight) / 2) {
                  if (bannerWipe > 100) {
                     bannerWipe--;
                  }
                  if (slotStopped[3]) {
                     GameUtil.drawOutlinedString(g, "\u70b8\u5f39\u62c6\u9664\u6210\u529f\uff01", 120, 145, 33, 16764672, -1);
                     succeeded = true;
                  } else {
                     GameUtil.drawOutlinedString(g, "\u70b8\u5f39\u62c6\u9664\u5931\u8d25\uff01", 120, 145, 33, 16764672, -1);
                     failed = true;
                  }
                  GameUtil.drawOutlinedString(g, "\u6309\u8fd4\u56de\u8fdb\u5165\u6e38\u620f", 120, 175, 33, 16764672, -1);
                  GameUtil.drawOutlinedString(g, "\u8fd4\u56de", 238, 318, 40, 16764672, -1);
               }
            }
         }
         return;
      }
      if (EventManager.focusType != -1 && EventManager.focusAction != -1) {
         // Created once at the camera target, 20 pixels higher, in 8.8 fixed point.
         if (focusActor == null) {
            (focusActor = Actor.spawnActor(EventManager.focusType, Camera.viewX << 8, Camera.viewY - 20 << 8, false)).setAction(EventManager.focusAction);
         }
         if (focusActor.sprite.hasFlag(4)) {
            focusActor.setAction(EventManager.focusAction);
         }
         focusActor.sprite.paintScreen(g);
         focusActor.tickAnimation();
      }
      // Stored for code outside paint that needs the current Graphics, such as setScene(18) and
      // drawStory.
      drawGraphics = g;
      ScreenEffects.flags = ScreenEffects.getEffects();
      g.setFont(Font2.small);
      switch (sceneId) {
         case 0:
            // A finished splash moves to the main menu when SplashScreen.businessFlag is
            // non-zero; flag 0 asks the game's own sound question, scene 22.
            if (SplashScreen.load_ok) {
               SplashScreen.load_ok = false;
               if (SplashScreen.business_flag != 0) {
                  setScene(2);
               } else {
                  setScene(22);
               }
               break;
            }
            SplashScreen.updateState();
            SplashScreen.paint(g);
            break;
         case 2:
            handleMainMenu();
            if (sceneId == 2) {
               clearScreen(g, 0);
               if (storyAnim != null) {
                  if (storyAnim.tileIndex == 0 && storyAnim.hasFlag(4)) {
                     storyAnim.setFrame(0);
                  }
                  storyAnim.paintScreen(g);
                  storyAnim.advance();
               }
               // Once the fade is done, the item strip appears and timer climbs by 20 per frame to
               // 90, which releases input in handleMainMenu.
               if (fadeState == 2) {
                  storyAnimAlt.setPosition(120, 247);
                  g.setColor(16777215);
                  if ((timer += 20) >= 90) {
                     timer = 90;
                  }
                  if (storyAnimAlt.tileIndex != menuCursor) {
                     storyAnimAlt.setFrame(menuCursor);
                  }
                  storyAnimAlt.paintScreen(g);
                  storyAnimAlt.advance();
               }
               if (storyAnim.tileIndex == 0) {
                  // Fades in from black by 16 alpha per frame, reaching 0 after 16 frames.
                  if (fadeState == 0 && (fadeAlpha -= 16) <= 0) {
                     fadeAlpha = 0;
                     fadeState = 2;
                  }
                  GameUtil.fillQuad(g, 0, 0, 240, 320, fadeAlpha << 24);
               }
               if (showMessageA) {
                  GameUtil.drawDialogFrame(g, noSaveText, null, null, 240895, 0);
               }
               if (showMessageB) {
                  GameUtil.drawDialogFrame(g, overwriteText, Font2.confirmLabels[0], Font2.confirmLabels[1], 13686171, 0);
               }
            }
            break;
         case 3:
            updateLoading();
            if (sceneId == 3) {
               clearScreen(g, 0);
               // The bar image is cropped to loadPercent percent of its width, for example half of
               // a 200-pixel bar at 50. The tip follows the fill edge, shifted left by its own
               // width minus 14.
               g.drawRegion(loadingBar, 0, 0, loadingBar.getWidth() * loadPercent / 100, loadingBar.getHeight(), 0,
                     (240 - loadingBar.getWidth()) / 2, 292, 0);
               g.drawImage(loadingBarTip, (240 - loadingBar.getWidth()) / 2 + loadingBar.getWidth() * loadPercent / 100 - loadingBarTip.getWidth() + 14,
                     290, 20);
               GameUtil.drawOutlinedString(g, "\u8f7d\u5165\u4e2d", 238, 294, 40, 16777215, 3354415);
            }
            break;
         case 4: {
            // Sampled before updateGame, which may end the script this frame.
            boolean inScript = scriptId >= 0;
            updateGame();
            if (Player2.deathAnimDone) {
               releaseResources(true);
               setScene(23);
               KeyInput.reset();
            }
            // Skipping a script whose actor has stat 16399 equal to 0: updateGame runs repeatedly
            // inside this one frame until endScript clears scriptId and scriptFrame.
            if (sceneActor != null && sceneActor.getStat(16399) == 0 && inScript && KeyInput.isTriggered(4096)) {
               while (scriptId >= 0 && scriptFrame >= 0) {
                  updateGame();
               }
            }
            // Both keys need the player alive (stats[0] above zero). Mask 4096 toggles the task
            // bar and rebuilds MenuScreen.taskLines; mask 8192 opens menu scene 20 on screen 1.
            if (KeyInput.isTriggered(4096) && player.stats[0] > 0) {
               hudToggle = !hudToggle;
               int[] tasks;
               MenuScreen.taskLines = new String[(tasks = EventManager.activeTasks()).length][2];
               for (int i = 0; i < tasks.length; i++) {
                  MenuScreen.taskLines[i][0] = AnimationInfo.all[tasks[i]].title;
                  if (AnimationInfo.all[tasks[i]].code == 99) {
                     MenuScreen.taskLines[i][0] = MenuScreen.taskLines[i][0] + "(\u672a\u63d0\u4ea4)";
                  } else {
                     MenuScreen.taskLines[i][0] = MenuScreen.taskLines[i][0] + "(\u672a\u5b8c\u6210)";
                  }
                  MenuScreen.taskLines[i][1] = AnimationInfo.all[tasks[i]].subtitle;
               }
            } else if (KeyInput.isTriggered(8192) && player.stats[0] > 0) {
               setScene(20);
               MenuScreen.setScreen(1);
               for (int i = 0; i < MenuScreen.cursorFrames.length; i++) {
                  MenuScreen.iconX[i] = 0;
                  MenuScreen.iconY[i] = 0;
               }
               MenuScreen.selectedIndex = 0;
               KeyInput.reset();
            }
            // 传送到所选关卡
            if (MonsterUnit.exitRequested) {
               Camera.clamped = false;
               int level = portalLevel(MonsterUnit.menuCursor);
               int cellX = MonsterUnit.portalCells[MonsterUnit.menuCursor << 1];
               int cellY = MonsterUnit.portalCells[(MonsterUnit.menuCursor << 1) + 1];
               // Portal cells are 16 pixels wide, and the player arrives at the cell centre.
               short portalX = (short) ((cellX << 4) + 8);
               short portalY = (short) ((cellY << 4) + 8);
               KeyInput.reset();
               if (level != currentLevel) {
                  changeLevel(level, portalX, portalY, 1, false);
               } else {
                  MonsterUnit.exitRequested = false;
               }
            }
            // The scene may have changed above through death, the menu or a level change, so the
            // HUD is drawn only if it is still scene 4.
            if (sceneId == 4) {
               drawHud(g);
            }
            break;
         }
         case 7:
            handleOptions();
            if (sceneId == 7) {
               drawPauseMenu(g);
            }
            break;
         case 8:
            if (SplashScreen.load_ok) {
               SplashScreen.load_ok = false;
               setScene(2);
               break;
            }
            loopRunning = SplashScreen.handleInput();
            SplashScreen.drawExitDialog(g);
            break;
         case 9:
            handleListInput();
            if (sceneId == 9) {
               drawList(g);
            }
            break;
         case 10:
            updateCredits();
            if (sceneId == 10) {
               clearScreen(g, 0);
               g.setClip(0, 0, 240, 294);
               if (pageTextLines != null) {
                  GameUtil.drawLines(pageTextLines, 120, 320 - (scrollOffset << 1), 16764672, -1, 33);
               }
               // Restarts the scroll once the last line has passed, at 20 pixels per line beyond
               // the screen height.
               if ((scrollOffset << 1) - 320 >= pageTextLines.length * 20) {
                  scrollOffset = 0;
               }
               g.setClip(0, 0, 240, 320);
               drawBottomText(g, "", Font2.confirmLabels[1], 16764672, 0);
            }
            break;
         case 11:
            MoreGames.update();
            if (sceneId == 11) {
               MoreGames.draw(g);
            }
            break;
         case 14:
            // 任务列表
            if (acceptTextShown) {
               // Only one sub-state is handled per frame, in priority order; each message waits
               // for mask 16384.
               if (KeyInput.isTriggered(16384)) {
                  acceptTextShown = false;
                  ScreenEffects.closeWindow(ScreenEffects.popupWindow);
                  ScreenEffects.mainWindow = ScreenEffects.openWindow(taskBoxB[1], taskBoxB[2], taskBoxB[3], taskBoxB[4], 6, ScreenEffects.windowStyle, 3);
                  ScreenEffects.sideWindow = ScreenEffects.openWindow(taskBoxC[1], taskBoxC[2], taskBoxC[3], taskBoxC[4], 6, ScreenEffects.windowStyle, 3);
               }
            } else if (completeTextShown) {
               if (KeyInput.isTriggered(16384)) {
                  completeTextShown = false;
                  rewardShown = true;
               }
            } else if (rewardShown) {
               if (KeyInput.isTriggered(16384)) {
                  rewardShown = false;
                  ScreenEffects.closeWindow(ScreenEffects.popupWindow);
                  ScreenEffects.mainWindow = ScreenEffects.openWindow(taskBoxB[1], taskBoxB[2], taskBoxB[3], taskBoxB[4], 6, ScreenEffects.windowStyle, 3);
                  ScreenEffects.sideWindow = ScreenEffects.openWindow(taskBoxC[1], taskBoxC[2], taskBoxC[3], taskBoxC[4], 6, ScreenEffects.windowStyle, 3);
                  // The reward is granted when its screen is dismissed. The status already went
                  // from 99 to 100 when the task was handed in.
                  EventManager.grantReward(taskList.taskIds[taskRow + taskCol]);
               }
            } else if (taskAccepted) {
               if (KeyInput.isTriggered(16384)) {
                  taskAccepted = false;
               }
            } else if (taskDone) {
               if (KeyInput.isTriggered(16384)) {
                  taskDone = false;
               }
            } else if (taskChoosing) {
               if (KeyInput.isTriggered(1)) {
                  taskChoice = 0;
               }
               if (KeyInput.isTriggered(2)) {
                  taskChoice = 1;
               }
               if (KeyInput.isTriggered(16384)) {
                  switch (taskChoice) {
                     case 0:
                        // Accepting sets status 1 and swaps the list windows for the popup that
                        // shows the acceptance text.
                        AnimationInfo.all[taskList.taskIds[taskRow + taskCol]].code = 1;
                        taskChoosing = false;
                        taskChoice = 0;
                        acceptTextShown = true;
                        ScreenEffects.closeWindow(ScreenEffects.mainWindow);
                        ScreenEffects.closeWindow(ScreenEffects.sideWindow);
                        ScreenEffects.popupWindow = ScreenEffects.openWindow(taskBoxA[1], taskBoxA[2], taskBoxA[3], taskBoxA[4], 6, ScreenEffects.windowStyle, 3);
                        break;
                     case 1:
                        taskChoosing = false;
                        taskChoice = 0;
                        break;
                     default:
                        break;
                  }
               }
            } else {
               // Mask 1 moves the highlight up within the three rows, then scrolls the list; mask
               // 2 does the reverse while another task exists. With 5 tasks, down from row 0,
               // column 2 gives row 1, column 2, which is task index 3.
               if (KeyInput.isTriggered(1)) {
                  taskDone = false;
                  taskAccepted = false;
                  if (taskCol == 0) {
                     if (taskRow != 0) {
                        taskRow--;
                     }
                  } else {
                     taskCol--;
                  }
               } else if (KeyInput.isTriggered(2)) {
                  taskDone = false;
                  taskAccepted = false;
                  if (taskRow + taskCol + 1 < taskList.count) {
                     if (taskCol < 2) {
                        taskCol++;
                     } else {
                        taskRow++;
                     }
                  }
               }
               if (KeyInput.isTriggered(16384)) {
                  // Status 0 offers the task, 99 hands it in, 100 reports it as done, and any
                  // other status reports it as already accepted.
                  if (AnimationInfo.all[taskList.taskIds[taskRow + taskCol]].code == 0) {
                     taskChoosing = true;
                  } else if (AnimationInfo.all[taskList.taskIds[taskRow + taskCol]].code == 99) {
                     AnimationInfo.all[taskList.taskIds[taskRow + taskCol]].code = 100;
                     completeTextShown = true;
                     ScreenEffects.closeWindow(ScreenEffects.mainWindow);
                     ScreenEffects.closeWindow(ScreenEffects.sideWindow);
                     ScreenEffects.popupWindow = ScreenEffects.openWindow(taskBoxA[1], taskBoxA[2], taskBoxA[3], taskBoxA[4], 6, ScreenEffects.windowStyle, 3);
                  } else if (AnimationInfo.all[taskList.taskIds[taskRow + taskCol]].code == 100) {
                     taskDone = true;
                  } else {
                     taskAccepted = true;
                  }
               }
               if (KeyInput.isTriggered(8192)) {
                  setScene(16);
               }
            }
            // Each panel below leaves the scene case with break once it is drawn.
            if (14 == sceneId) {
               drawWorld(g);
               if (ScreenEffects.animationDone) {
                  if (acceptTextShown) {
                     g.setColor(16711680);
                     GameUtil.drawParagraph(g, AnimationInfo.all[taskList.taskIds[taskRow + taskCol]].description, taskBoxA, 16776960, 16776960, false);
                     break;
                  }
                  if (completeTextShown) {
                     g.setColor(16711680);
                     GameUtil.drawParagraph(g, AnimationInfo.all[taskList.taskIds[taskRow + taskCol]].completeText, taskBoxA, 16776960, 16776960, false);
                     break;
                  }
                  if (rewardShown) {
                     g.setColor(16711680);
                     GameUtil.drawParagraph(g, "\u83b7\u5f97\u5956\u52b1\uff1a" + describeReward(taskList.taskIds[taskRow + taskCol]), taskBoxA, 16776960, 16776960, false);
                     break;
                  }
                  drawTaskList(g, taskBoxC, 16777215, 65535);
                  int[] box = taskBoxB;
                  if (taskAccepted) {
                     g.setColor(65535);
                     g.drawString("\u4f60\u5df2\u7ecf\u63a5\u53d7\u4e86\u8fd9\u4e2a\u4efb\u52a1\uff01", box[1], box[2], 0);
                     break;
                  }
                  if (taskDone) {
                     g.setColor(65535);
                     g.drawString("\u4f60\u5df2\u7ecf\u5b8c\u6210\u4e86\u8fd9\u4e2a\u4efb\u52a1\uff01", box[1], box[2], 0);
                     break;
                  }
                  if (taskChoosing) {
                     g.setColor(65535);
                     g.drawString(taskPrompt, box[1], box[2], 0);
                     switch (taskChoice) {
                        case 0:
                           g.setColor(16777215);
                           g.drawString("\u662f", box[1], box[2] + 20, 0);
                           g.setColor(65535);
                           g.drawString("\u5426", box[1], box[2] + 40, 0);
                           break;
                        case 1:
                           g.setColor(65535);
                           g.drawString("\u662f", box[1], box[2] + 20, 0);
                           g.setColor(16777215);
                           g.drawString("\u5426", box[1], box[2] + 40, 0);
                           break;
                        default:
                           break;
                     }
                     break;
                  }
                  AnimationInfo task = AnimationInfo.all[taskList.taskIds[taskRow + taskCol]];
                  String status = "";
                  switch (task.code) {
                     case 0:
                        status = "\u672a\u63a5\u53d7";
                        break;
                     case 1:
                        status = "\u672a\u5b8c\u6210";
                        break;
                     case 99:
                        status = "\u5df2\u5b8c\u6210,\u672a\u63d0\u4ea4";
                        break;
                     case 100:
                        status = "\u5df2\u5b8c\u6210";
                        break;
                     default:
                        break;
                  }
                  String header = task.subtitle + "|" + "\u4efb\u52a1\u72b6\u6001\uff1a" + status;
                  String text = header + "|\u4efb\u52a1\u5956\u52b1\uff1a|" + describeReward(taskList.taskIds[taskRow + taskCol]);
                  g.setColor(65535);
                  // The description is drawn at offset taskTextY, which moves 2 pixels per frame.
                  // Once the text has scrolled past its height, it restarts at the box height of
                  // 80.
                  int textHeight = GameUtil.drawWrappedText(g, text, taskTextY -= 2, box, 20);
                  if (-taskTextY > textHeight - box[2]) {
                     taskTextY = box[4];
                  }
               }
            }
            break;
         case 15:
            updateDialog();
            if (sceneId == 15) {
               drawDialog(g);
            }
            break;
         case 16:
            // In scene 16, EventManager.update drives play and may leave the scene itself.
            EventManager.update();
            if (sceneId == 16) {
               drawWorld(g);
            }
            break;
         case 17:
            updateCamera();
            if (sceneId == 17) {
               drawWorld(g);
            }
            break;
         case 18:
            updateChoice();
            if (sceneId == 18) {
               drawChoice(g);
            }
            break;
         case 19:
            updateCutscene();
            if (sceneId == 19) {
               drawWorld(g);
            }
            break;
         case 20:
            MenuScreen.handleInput();
            if (sceneId == 20) {
               MenuScreen.render(g);
            }
            break;
         case 21:
            handleSound();
            if (sceneId == 21) {
               drawSoundMenu(g);
            }
            break;
         case 22:
            handleMusicPrompt();
            if (sceneId == 22) {
               clearScreen(g, 0);
               if (musicPrompt == null) {
                  musicPrompt = GameUtil.loadImage("music");
               }
               g.setColor(240895);
               g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", 120, 160, 65);
               drawBottomText(g, Font2.yesNoLabels[0], Font2.yesNoLabels[1], 240895, -1);
               g.drawImage(musicPrompt, 120, 160, 3);
            }
            break;
         case 23:
            handleConfirm();
            if (sceneId == 23) {
               clearScreen(g, 0);
               GameUtil.drawOutlinedString(g, "\u4f60\u5df2\u7ecf\u6b7b\u4ea1\u3002", 120, 160, 33, 16764672, 9262607);
               GameUtil.drawOutlinedString(g, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", 120, 290, 33, 16764672, 9262607);
            }
            break;
         case 24:
            TextBank.paint(g);
            break;
         case 25:
            MoreGames.updateList(true);
            if (sceneId == 25) {
               MoreGames.drawList(g, true);
            }
            break;
         case 26:
            MapScreen.handleInput();
            if (sceneId == 26) {
               MapScreen.render(g);
            }
            break;
         case 27:
            handleStoryInput();
            if (sceneId == 27) {
               drawStory(g);
            }
            break;
         case 28:
            handleDialogInput();
            if (sceneId == 28) {
               drawDialogFrame(g);
            }
            break;
         case 29:
            break;
         case 30:
            break;
         case 31:
            handleBack();
            if (sceneId == 31) {
               drawScene(g);
               g.setClip(0, 0, 240, 320);
               GameUtil.fillQuad(g, 0, 0, 240, 320, 1614823488);
               ScreenEffects.drawFrame(g, 40, 120, 160, 120, 0);
               GameUtil.drawOutlinedString(g, "\u5df2\u8d2d\u4e70\u672c\u5173\u5730\u56fe\uff01", 120, 160, 17, 16777215, 10441728);
               g.drawString("\u8fd4\u56de", 240, 320, 40);
            }
            break;
         default:
            break;
      }
      // Runs after every scene, so a fade-out covers whatever was drawn this frame.
      if (fadeOutFrames > 0) {
         g.setColor(0);
         g.fillRect(0, 0, 240, 320);
         fadeOutFrames--;
      }
   }

   /**
    * Portal destination: cursors 0 to 3 give levels 4, 7, 10 and 13. Later cursors give
    * (cursor + 3) × 2, since the shift binds after the addition, so cursor 4 gives level 14.
    */
   static int portalLevel(int cursor) {
      if (cursor <= 3) {
         return (cursor + 1) * 3 + 1;
      }
      return cursor + 3 << 1;
   }

   public final void keyPressed(int keyCode) {
      // The first key after a pause only clears the pause, opens the pause menu over play or an
      // event, and resumes music. In scene 24 the
      // absolute key code goes to TextInput. Otherwise the splash screen sees it too, and the
      // key's bit is set in KeyInput.lastState and queued.
      if (paintPaused) {
         if (sceneId == 4 || sceneId == 16) {
            setScene(7);
         }
         paintPaused = false;
         pauseImage = null;
         if (MusicPlayer.enabled) {
            MusicPlayer.playBackgroundMusic();
         }
         return;
      }
      if (sceneId == 24) {
         TextInput.handleKey(Math.abs(keyCode));
         return;
      }
      SplashScreen.setPendingKey(Math.abs(keyCode));
      int bit = KeyInput.keyToBit(keyCode);
      KeyInput.enqueue(KeyInput.lastState |= bit);
   }

   public final void keyReleased(int keyCode) {
      // Clears the key's bit and queues the new state, so a held key stays set between press and
      // release.
      int bit = KeyInput.keyToBit(keyCode);
      KeyInput.enqueue(KeyInput.lastState &= ~bit);
   }

   public final void run() {
      // Fixed 50 ms frame: it polls input, paints synchronously through serviceRepaints, then
      // yields until the frame time has passed. A frame that takes 30 ms waits 20 more; one that
      // runs over starts the next frame at once.
      while (loopRunning) {
         long frameEnd = System.currentTimeMillis() + 50L;
         System.currentTimeMillis();
         KeyInput.update();
         repaint();
         serviceRepaints();
         while (frameEnd > System.currentTimeMillis()) {
            Thread.yield();
         }
      }
      // The loop only ends once loopRunning is false, so the MIDlet is destroyed here.
      if (!loopRunning) {
         GameMIDlet.instance.destroyApp(true);
      }
   }

   public static void clearScreen(Graphics g, int color) {
      // Fills the full 240 × 320 screen and leaves the clip at full screen for the caller.
      g.setColor(color);
      g.setClip(0, 0, 240, 320);
      g.fillRect(0, 0, 240, 320);
   }

   public static boolean hasFeature(byte flag) {
      // True when any bit of flag is also set in GameData.featureFlags.
      if ((GameData.featureFlags & flag) != 0) {
         return true;
      }
      return false;
   }

   public static void releaseResources(boolean releaseAll) {
      // Drops level tables, scripts, event texts and the menu preview; with releaseAll it also
      // releases the shared sprite lists and tile bits. The menu paths pass true. Load step 1
      // passes false, so that step can unload only the previous level's sprites.
      GameData.sectionOffsets = null;
      GameData.sectionStarts = null;
      actorSlots = null;
      actorMasks = null;
      if (mapRenderer != null) {
         Screen.map.unload(releaseAll);
      }
      if (releaseAll) {
         for (int i = 0; i < GameData.itemCount; i++) {
            if (GameData.itemList[i] != null) {
               GameData.itemList[i].clear();
               GameData.itemList[i] = null;
            }
         }
         for (int i = 0; i < GameData.listTable.length; i++) {
            if (GameData.listTable[i] != null) {
               GameData.listTable[i].release();
               GameData.listTable[i] = null;
            }
         }
         TileMap.activeBits = null;
         musicIndex = -1;
      }
      GameData.blockIds = null;
      GameData.blockSizes = null;
      GameData.blockSubIds = null;
      GameData.blockData = null;
      // Clearing the script ids keeps updateGame from calling updateScript for a script whose data
      // is gone.
      scriptId = -1;
      scriptFrame = -1;
      scriptActorId = -1;
      EventManager.actions = null;
      EventManager.actionArgs = null;
      EventManager.texts = null;
      if (MenuScreen.cursorSprite != null) {
         MenuScreen.cursorSprite.reset();
         MenuScreen.cursorSprite = null;
      }
      System.gc();
   }

   public static void setPendingSpawn(int sectionId) {
      // Looks up a section's entry type the way spawnActor does and keeps it for the next
      // spawnActor call made with a negative section id.
      pendingSpawn = GameData.entryValues[sectionId < 0 ? -1 : GameData.sectionOffsets[GameData.sectionStarts[sectionId]]];
   }

   public static Actor spawnActor(int sectionId, boolean force) {
      // Takes the slot at the head of the free list, picks an Actor subclass by entry type, and
      // links the object into the active list if load accepts it. It returns null when the
      // free list is empty or activation fails, leaving both lists unchanged.
      short slot = (short) freeHead;
      create: {
         if (slot >= 0 && (sectionId >= 0 || force)) {
            int type;
            if (sectionId >= 0) {
               // Section flag bit 2 blocks a new object unless forced; the object already in the
               // free slot is then activated as it is.
               if ((GameData.sectionOffsets[2 + GameData.sectionStarts[sectionId]] & 2) != 0 && !force) {
                  break create;
               }
               // The section record starts with the index into GameData.entryValues that gives the
               // actor type.
               type = GameData.entryValues[GameData.sectionOffsets[GameData.sectionStarts[sectionId]]];
            } else {
               type = pendingSpawn;
            }
            if (type >= 0) {
               switch (type) {
                  case 2:
                  case 3:
                  case 4:
                  case 7:
                  case 8:
                  case 9:
                  case 107:
                  case 108:
                  case 109:
                  case 121:
                  case 126:
                  case 204:
                  case 211:
                  case 213:
                  case 214:
                  case 300:
                  case 501:
                  case 502:
                  case 503:
                  case 1000:
                     actors[slot] = new MonsterUnit();
                     break;
                  case 100:
                  case 101:
                  case 102:
                  case 105:
                  case 301:
                  case 504:
                  case 505:
                  case 506:
                  case 507:
                  case 600:
                  case 601:
                  case 602:
                  case 603:
                  case 604:
                  case 606:
                  case 999:
                     actors[slot] = new BossActor();
                     break;
                  default:
                     // The player object in slot 0 is kept rather than replaced.
                     if (actors[slot] != player) {
                        actors[slot] = new Actor();
                     }
                     break;
               }
               actors[slot].slot = -1;
               if (pendingSpawn >= 0) {
                  pendingSpawn = -1;
               }
            }
         }
      }
      if (slot < 0) {
         return null;
      }
      if (actors[slot].load(slot, sectionId, force)) {
         if (sectionId >= 0) {
            actorSlots[sectionId] = slot;
         }
         // Pops the slot off the free list and pushes it at the head of the active list. With free
         // 5 → 6 and active 3, slot 5 becomes the active head in front of 3 and slot 6 the free
         // head.
         if ((freeHead = actorNext[slot]) >= 0) {
            actorPrev[freeHead] = -1;
         }
         actorNext[slot] = actorHead;
         if (actorHead >= 0) {
            actorPrev[actorHead] = slot;
         }
         actorHead = slot;
         ActorCounter.increment();
         return actors[slot];
      }
      return null;
   }

   public static Actor removeActor(int index) {
      // Unlinks the slot from the active list, pushes it onto the head of the free list and clears
      // its section's slot. If release returns false, the actor stays listed and null is
      // returned.
      int id = actors[index].kind;
      if (actors[index].release()) {
         if (id >= 0) {
            actorSlots[id] = -1;
         }
         if (actorPrev[index] >= 0) {
            actorNext[actorPrev[index]] = actorNext[index];
         } else {
            actorHead = actorNext[index];
         }
         if (actorNext[index] >= 0) {
            actorPrev[actorNext[index]] = actorPrev[index];
         }
         actorPrev[index] = -1;
         actorNext[index] = freeHead;
         if (freeHead >= 0) {
            actorPrev[freeHead] = index;
         }
         freeHead = index;
         ActorCounter.count--;
         return actors[index];
      }
      return null;
   }

   public static Actor getActor(int sectionId) {
      // Returns the live actor of a section, force-spawning and starting one first when none is
      // live.
      if (actorSlots[sectionId] < 0) {
         spawnActor(sectionId, true).reset();
      }
      return actors[actorSlots[sectionId]];
   }

   public static void drawScene(Graphics g) {
      // Draws the map, or the static screen on arena and boss levels, then ground effects, then
      // actors sorted by depth.
      if (currentLevel != Player2.menuScene && currentLevel != Player2.battleScene) {
         mapRenderer.render(g, Camera.scrollX, Camera.scrollY);
      } else {
         Screen.drawBackground(g);
      }
      ScreenEffects.drawFlash(g);
      // 按深度排序后绘制对象
      int first = -1;
      // Insertion sort into drawOrder. Actors with depth 0 or more and the tested flag go before
      // the first entry of equal or greater depth, so depths 5, 2 and 8 in list order draw as 2,
      // 5, 8, smallest first.
      for (int i = actorHead; i >= 0; i = actorNext[i]) {
         int depth;
         if ((depth = actors[i].duration) >= 0 && actors[i].hasFlags(-2147483640)) {
            int next = first;
            int prev = -1;
            for (; next >= 0 && actors[next].duration < depth; next = drawOrder[next]) {
               prev = next;
            }
            if (prev < 0) {
               first = i;
            } else {
               drawOrder[prev] = i;
            }
            drawOrder[i] = next;
         }
      }
      drawCursor = first;
      while (drawCursor >= 0) {
         actors[drawCursor].render(g);
         drawCursor = drawOrder[drawCursor];
      }
      // Arena and boss levels get an overlay above the actors.
      if (currentLevel == Player2.menuScene || currentLevel == Player2.battleScene) {
         ScreenEffects.drawCloud(g);
      }
   }

   private static void updateGame() {
      // One world step: entities first, then either the script, which moves the camera, or the
      // camera itself. The camera's flag is false during the pan scene or while events are
      // pending. The viewport is updated last.
      updateEntities();
      if (scriptId >= 0) {
         updateScript();
      } else {
         Camera.updateCamera(sceneId != 17 && EventManager.pendingEvents <= 0);
      }
      mapRenderer.updateViewport(Camera.scrollX, Camera.scrollY, firstFrame);
      firstFrame = false;
   }

   private static void updateEntities() {
      // 根据可见区域激活或回收对象
      for (int i = GameData.sectionCount - 1; i >= 0; i--) {
         short sectionFlags;
         // Flag 4 keeps a section active everywhere; otherwise it is active while its bounds
         // overlap Camera.viewRect. Sections are scanned from last to first.
         boolean alwaysActive = ((sectionFlags = GameData.sectionOffsets[2 + GameData.sectionStarts[i]]) & 4) == 4;
         boolean visible = GameUtil.rectsOverlap(Camera.viewRect, readBounds(i, Actor.boxA));
         boolean active = alwaysActive || visible;
         boolean inactive = !active;
         short slot = actorSlots[i];
         if (active) {
            Actor actor;
            if (slot < 0 && (actor = spawnActor(i, false)) != null) {
               // On arena and boss levels each spawned BossActor is counted in a group, taken from
               // stat 16399 for entry type 601 and from stat 16409 otherwise. Its section id goes
               // into the group's first zero entry. One without the tested flag is destroyed at
               // once.
               if ((currentLevel == Player2.menuScene || currentLevel == Player2.battleScene) && actor instanceof BossActor) {
                  short group;
                  if (GameData.entryValues[actor.typeId] == 601) {
                     group = actor.getStat(16399);
                  } else {
                     group = actor.getStat(16409);
                  }
                  BossActor.spawnCounts[group][0]++;
                  int length = BossActor.spawnIds[group].length;
                  for (int j = 0; j < length; j++) {
                     if (BossActor.spawnIds[group][j] == 0) {
                        BossActor.spawnIds[group][j] = i;
                        break;
                     }
                  }
                  if (actor.hasFlags(-2147483640)) {
                     actor.reset();
                     continue;
                  }
                  actor.destroy(false);
                  continue;
               }
               actor.reset();
            }
         } else if (inactive) {
            Actor actor;
            if (slot >= 0 && (actor = removeActor(slot)) != null) {
               actor.unlink();
            }
            // When both 0x40 and 0x02 are set in the section flags, bit 2 is cleared in the stored
            // stat as the actor leaves view.
            if ((sectionFlags & 0x42) == 66) {
               Actor.setStatOf(i, (short) 2, sectionFlags & ~2);
            }
         }
      }
      // In the update pass, script paths take precedence over events, events over moves, and moves
      // over normal updates.
      boolean scripted = scriptFrame >= 0 && scriptId >= 0;
      for (int i = actorHead; i >= 0; i = drawCursor) {
         drawCursor = actorNext[i];
         Actor actor = actors[i];
         if (scripted && actor.pathIndex >= 0) {
            actor.tickAnimation();
            actor.followPath();
         } else if (EventManager.pendingEvents > 0 && actor.eventAnimating && sceneId != 19) {
            actor.tickAnimation();
            actor.updateEventAnimation();
            if (!EventManager.hasPendingEvents() && EventManager.activeActor != null && EventManager.activeActor.ready) {
               setScene(16);
               return;
            }
         } else if (EventManager.pendingMoves > 0 && actor.eventMoving && sceneId != 19) {
            actor.updateEventMove();
            if (!EventManager.hasPendingMoves() && EventManager.activeActor != null && EventManager.activeActor.ready) {
               setScene(16);
               return;
            }
         } else {
            if (!BossActor.paused || !(actor instanceof BossActor)) {
               if (actor == player && player.afterimageTicks-- > 0) {
                  player.updateAfterimage();
               }
               actor.tickAnimation();
            }
            if (sceneId == 17) {
               if (actor != player) {
                  actor.decrementPause();
                  actor.think();
               }
            } else {
               // While events or moves are pending, reaching the player ends the pass, so actors
               // after it in the list are not updated this frame.
               if ((EventManager.pendingMoves > 0 || EventManager.pendingEvents > 0) && actor == player) {
                  return;
               }
               actor.decrementPause();
               actor.think();
               // In scene 16 the pass also ends after the first actor given a normal update.
               if (sceneId == 16) {
                  return;
               }
               // The camera follows Camera.target when one is set, otherwise the player.
               if (Camera.target != null) {
                  Camera.target.updateCamera();
               } else if (player == actor) {
                  player.updateCamera();
               }
            }
         }
      }
   }

   private static short[] readBounds(int sectionId, short[] bounds) {
      // Copies the four bounds values at offset 10 of the section record (left, top, right,
      // bottom, as enterLevel reads them) into the buffer and returns it. Actor.boxA is
      // shared, so each result must be used before the next call.
      System.arraycopy(GameData.sectionOffsets, GameData.sectionStarts[sectionId] + 10, bounds, 0, 4);
      return bounds;
   }

   public static int findScript(int actorId) {
      // Returns the first script whose actor list contains actorId, or -1.
      for (int i = 0; i < GameData.blockCount; i++) {
         for (int j = 0; j < GameData.blockSizes[i]; j++) {
            if (GameData.blockSubIds[i][j] == actorId) {
               return i;
            }
         }
      }
      return -1;
   }

   public static void endScript() {
      // Clears script state and destroys the script's actor if it is live. It also sets the effect
      // mode to 3. If the player was following a path, it stops the path and resets the player's
      // action, flags and scale.
      scriptId = -1;
      scriptFrame = -1;
      scriptTick = -1;
      short slot;
      if ((slot = actorSlots[scriptActorId]) >= 0) {
         actors[slot].destroy(false);
      }
      scriptActorId = -1;
      sceneActor = null;
      ScreenEffects.setMode(3);
      if (player.pathIndex >= 0) {
         player.pathIndex = -1;
         player.setAction(0, -1, true);
         player.flagBits &= 0x300000ff;
         player.addFlagBit(1077936128);
      }
   }

   private static void updateScript() {
      // The first call for a new script clears every path, starts a path for each script actor
      // (spawning it if needed) and returns. Later calls advance scriptFrame every call, or every
      // third call in slow motion, so a 60-frame script lasts 60 or 180 calls.
      if (scriptFrame < 0) {
         for (int i = actorHead; i >= 0; i = actorNext[i]) {
            actors[i].pathIndex = -1;
         }
         scriptFrame = 0;
         scriptTick = 0;
         for (int i = 0; i < GameData.blockSizes[scriptId]; i++) {
            Actor actor;
            (actor = getActor(GameData.blockSubIds[scriptId][i])).pathIndex = i;
            actor.pathStep = 0;
            actor.followPath();
         }
         if (sceneActor.getStat(16399) == 0 || sceneActor.getStat(16399) == 1) {
            ScreenEffects.setMode(0);
         }
         return;
      }
      if (ScreenEffects.suspended) {
         if (++scriptTick % 3 == 0) {
            scriptFrame++;
         }
      } else {
         scriptTick += 3;
         scriptFrame++;
      }
      // At the end, scene 19 returns to the scene that started the cutscene.
      if (scriptFrame >= GameData.blockIds[scriptId]) {
         endScript();
         if (sceneId == 19) {
            setScene(prevSceneId);
            return;
         }
      } else if (sceneActor.getStat(16399) != 2 && sceneActor.getStat(16399) != 1) {
         Camera.viewX = sceneActor.posX >> 8;
         Camera.viewY = sceneActor.posY >> 8;
         if (sceneActor.pathStep == 0) {
            Camera.updateCamera(true);
            return;
         }
         Camera.updateCamera(false);
      } else {
         Camera.updateCamera(true);
         if (sceneActor.getStat(16399) == 1) {
            player.updateCamera();
            return;
         }
      }
   }

   public static void changeLevel(int level, int x, int y, int spawn, boolean cutscene) {
      // Copies the flags, position, action and stage of live actors with the tested flag into
      // their stored stats and snapshots the persistent sections of the current level. It then
      // loads the new level with pendingAction 2.
      spawnX = x;
      spawnY = y;
      spawnId = spawn;
      spawnFlag = cutscene;
      for (int i = actorHead; i >= 0; i = actorNext[i]) {
         Actor actor;
         if ((actor = actors[i]) != null && actor.hasFlags(-2147483628)) {
            Actor.setStatOf(actor.kind, (short) 2, actor.flagBits);
            Actor.setStatOf(actor.kind, (short) 8, actor.posX >> 8);
            Actor.setStatOf(actor.kind, (short) 9, actor.posY >> 8);
            Actor.setStatOf(actor.kind, (short) 7, actor.action);
            Actor.setStatOf(actor.kind, (short) 3, actor.stage);
         }
      }
      saveLevelState(currentLevel);
      pendingAction = 2;
      loadLevel(level);
   }

   private static void loadLevel(int level) {
      // Records the level being left, for load step 1, and enters the loading scene.
      if (level == 0) {
         levelState = 1;
      }
      previousLevel = currentLevel;
      currentLevel = level;
      setScene(3);
   }

   public static final void saveLevelState(int level) {
      // For sections flagged with both 4 and 0x10, reads the section record fields listed in
      // Actor.persistentFields()[0] and stores them as kind 0. Space is also reserved for
      // fields[1], which stays zero here.
      for (int i = GameData.sectionCount - 1; i >= 0; i--) {
         short flags;
         byte[][] fields;
         if (((flags = GameData.sectionOffsets[2 + GameData.sectionStarts[i]]) & 4) == 4 && (flags & 0x10) == 16
               && (fields = Actor.persistentFields()) != null) {
            int statCount = fields[0] == null ? 0 : fields[0].length;
            short[] values = new short[statCount + (fields[1] == null ? 0 : fields[1].length)];
            int pos = 0;
            if (fields[0] != null) {
               for (int j = 0; j < statCount; j++) {
                  values[pos++] = GameData.sectionOffsets[(fields[0][j] & 0xff) + GameData.sectionStarts[i]];
               }
            }
            storeState(0, level, i, values);
         }
      }
   }

   // 键值：类型(2位) | 关卡(6位) | 对象编号(24位)
   public static final void storeState(int kind, int level, int id, short[] values) {
      // Example key: kind 0, level 3, id 17 gives 3 << 24 | 17 = 50331665. Kinds 2 and 3 make the
      // int negative, which parseInt and the masked shifts in restoreState still decode.
      stateStore.put(String.valueOf((kind & 3) << 30 | (level & 0x3f) << 24 | id & 0xffffff), values);
   }

   private static final void restoreState(int level) {
      // Applies every kind 0 entry of the level to its live actor. Fields 2, 8, 9, 7 and 3 also
      // set flags, position, action and stage, and an actor that then carries the tested flag is
      // destroyed. A missing live actor prints a message and ends the whole restore.
      Enumeration keys = stateStore.keys();
      while (keys.hasMoreElements()) {
         String key;
         int packed;
         if (level == ((packed = Integer.parseInt(key = (String) keys.nextElement())) >> 24 & 0x3f)) {
            int kind = packed >> 30 & 3;
            int id = packed & 0xffffff;
            short[] values = (short[]) stateStore.get(key);
            switch (kind) {
               case 0: {
                  if (actorSlots[id] < 0) {
                     System.out.println("\u6c38\u4e45\u6027\u5bf9\u8c61\u6ca1\u6709\u5168\u5c40\u6fc0\u6d3b\uff0cactorId = " + id);
                     return;
                  }
                  Actor actor;
                  byte[][] fields;
                  if ((actor = actors[actorSlots[id]]) != null && actor.hasFlags(-2147483628) && (fields = Actor.persistentFields()) != null) {
                     int pos = 0;
                     if (fields[0] != null) {
                        int length = fields[0].length;
                        for (int j = 0; j < length; j++) {
                           short value = values[pos++];
                           Actor.setStatOf(actor.kind, fields[0][j], value);
                           if (fields[0][j] == 2) {
                              actor.flagBits = value;
                           } else if (fields[0][j] == 8) {
                              // Stored positions are in pixels; the actor keeps them in 8.8 fixed
                              // point.
                              actor.posX = value << 8;
                           } else if (fields[0][j] == 9) {
                              actor.posY = value << 8;
                           } else if (fields[0][j] == 7) {
                              actor.action = value;
                              actor.setAction(actor.action);
                           } else if (fields[0][j] == 3) {
                              actor.stage = value;
                              actor.setStage(actor.stage);
                           }
                        }
                     }
                     if (actor.hasFlags(-2147483520)) {
                        actor.destroy(false);
                        continue;
                     }
                     if (fields[1] != null) {
                        int length = fields[1].length;
                        for (int j = 0; j < length; j++) {
                           actor.stats[fields[1][j]] = values[pos++];
                        }
                     }
                     System.out.println("\u66f4\u6539\u5bf9\u8c61\uff0cactorID = " + actor.kind);
                  }
                  continue;
               }
               default:
                  continue;
            }
         }
      }
   }

   private static void resetProgress() {
      // Zeroes the event variables, resets every task to status 0 and forgets stored level state.
      // It runs when a fresh run starts.
      for (int i = 0; i < EventManager.variables.length; i++) {
         EventManager.variables[i] = 0;
      }
      for (int i = 0; i < AnimationInfo.all.length; i++) {
         if (AnimationInfo.all[i] != null) {
            AnimationInfo.all[i].code = 0;
         }
      }
      stateStore.clear();
   }

   protected final void showNotify() {
   }

   public final void hideNotify() {
      // When the canvas is hidden, the game switches to the pause screen (except in scene 24),
      // stops music and clears key state, so no key stays held.
      if (sceneId != 24) {
         paintPaused = true;
      }
      if (MusicPlayer.enabled) {
         MusicPlayer.stopMusic();
      }
      KeyInput.reset();
   }

   public final void pointerPressed(int x, int y) {
      // Turns taps into key codes for keyPressed. Play, event, dialog and choice scenes pass taps
      // to the player, and the menu scene passes them to MenuScreen. A tap during pause wakes the
      // game and is then handled as well.
      if (paintPaused) {
         instance.keyPressed(5);
      }
      if (sceneId == 20) {
         MenuScreen.handleTouch(x, y);
         return;
      }
      if (sceneId != 4 && sceneId != 16 && sceneId != 15 && sceneId != 18) {
         if (showMessageA) {
            instance.keyPressed(5);
            return;
         }
         // The overwrite prompt reacts only to its two button areas.
         if (showMessageB) {
            if (!hitTest(x, y, hitBoxes[17])) {
               if (hitTest(x, y, hitBoxes[18])) {
                  instance.keyPressed(7);
               }
               return;
            }
            instance.keyPressed(6);
         } else {
            if (sceneId == 22 || sceneId == 10 || sceneId == 9 || sceneId == 21 || sceneId == 8) {
               if (hitTest(x, y, hitBoxes[0])) {
                  instance.keyPressed(6);
               } else if (hitTest(x, y, hitBoxes[1])) {
                  instance.keyPressed(7);
               }
            }
            if (sceneId == 26 && hitTest(x, y, hitBoxes[1])) {
               instance.keyPressed(48);
            }
            // In the pause menu, a tap on a row selects it and a second tap on the selected row
            // confirms.
            if (sceneId == 7) {
               for (int i = 13; i <= 16; i++) {
                  if (hitTest(x, y, hitBoxes[i])) {
                     if (menuCursor != i - 13) {
                        menuCursor = i - 13;
                     } else {
                        instance.keyPressed(5);
                     }
                  }
               }
            }
            // Main menu: the middle area confirms, and the left and right areas send codes 1 and
            // 2.
            if (sceneId == 2) {
               if (hitTest(x, y, new short[]{84, 255, 149, 282})) {
                  instance.keyPressed(5);
               } else if (hitTest(x, y, new short[]{0, 255, 83, 282})) {
                  instance.keyPressed(1);
               } else if (hitTest(x, y, new short[]{150, 255, 240, 282})) {
                  instance.keyPressed(2);
               }
            }
            if (sceneId == 21) {
               if (hitTest(x, y, hitBoxes[7])) {
                  if (menuCursor == hitBoxes[7][4]) {
                     instance.keyPressed(5);
                  } else {
                     menuCursor = hitBoxes[7][4];
                  }
               } else if (hitTest(x, y, hitBoxes[8])) {
                  if (menuCursor == hitBoxes[8][4]) {
                     instance.keyPressed(5);
                  } else {
                     menuCursor = hitBoxes[8][4];
                  }
               }
            }
            if (sceneId == 9) {
               if (hitTest(x, y, hitBoxes[9])) {
                  instance.keyPressed(3);
               } else if (hitTest(x, y, hitBoxes[10])) {
                  instance.keyPressed(4);
               }
            }
            if (sceneId == 23) {
               instance.keyPressed(5);
            }
         }
         return;
      }
      player.handleTouch(x, y);
   }

   public final void pointerReleased(int x, int y) {
      // Clears all key state, so a tap acts as a single press.
      KeyInput.reset();
   }

   public static boolean hitTest(int x, int y, short[] hit) {
      // Only the first four values of a hit box form the rectangle.
      return GameUtil.pointInRect(x, y, new short[]{hit[0], hit[1], hit[2], hit[3]});
   }

   private static String describeReward(int taskId) {
      // Builds a comma-separated reward text from up to two stat bonuses and two item grants.
      // -32768 marks an absent part, and stat ids outside the listed cases add no text. The reward
      // item is created with kind 1, the bonus item with kind 0.
      AnimationInfo info = AnimationInfo.all[taskId];
      String desc = "";
      if (info.rewardStat != -32768) {
         switch (info.rewardStat) {
            case 1:
               desc = desc + "\u6700\u5927\u751f\u547d+" + info.rewardValue;
               break;
            case 3:
               desc = desc + "\u6700\u5927\u9b54\u6cd5+" + info.rewardValue;
               break;
            case 4:
               desc = desc + "\u653b\u51fb\u529b+" + info.rewardValue;
               break;
            case 5:
               desc = desc + "\u9632\u5fa1\u529b+" + info.rewardValue;
               break;
            case 14:
               desc = desc + "\u6676\u7247+" + info.rewardValue;
               break;
            case 19:
               desc = desc + "\u7b49\u7ea7+" + info.rewardValue;
               break;
            case 35:
               desc = desc + "\u7ecf\u9a8c\u503c+" + info.rewardValue;
               break;
            default:
               break;
         }
      }
      if (info.bonusStat != -32768) {
         if (desc != "") {
            desc = desc + ",";
         }
         switch (info.bonusStat) {
            case 1:
               desc = desc + "\u6700\u5927\u751f\u547d+" + info.bonusValue;
               break;
            case 3:
               desc = desc + "\u6700\u5927\u9b54\u6cd5+" + info.bonusValue;
               break;
            case 4:
               desc = desc + "\u653b\u51fb\u529b+" + info.bonusValue;
               break;
            case 5:
               desc = desc + "\u9632\u5fa1\u529b+" + info.bonusValue;
               break;
            case 14:
               desc = desc + "\u6676\u7247+" + info.bonusValue;
               break;
            case 19:
               desc = desc + "\u7b49\u7ea7+" + info.bonusValue;
               break;
            case 35:
               desc = desc + "\u7ecf\u9a8c\u503c+" + info.bonusValue;
               break;
            default:
               break;
         }
      }
      if (info.rewardItem != -32768) {
         if (desc != "") {
            desc = desc + ",";
         }
         Gear item = Gear.create(1, info.rewardItem, 1);
         desc = desc + item.describe(0) + "X" + info.rewardItemCount;
      }
      if (info.bonusItem != -32768) {
         if (desc != "") {
            desc = desc + ",";
         }
         Gear item = Gear.create(0, info.bonusItem, 1);
         desc = desc + item.describe(0) + "X" + info.bonusItemCount;
      }
      return desc;
   }

   private static void drawTaskList(Graphics g, int[] bounds, int colorNormal, int colorHighlight) {
      // Lists three tasks from taskRow, with 1-based numbers and a category prefix. The
      // highlighted row, finished tasks and the rest get different colours, and the list stops at
      // taskList.count.
      for (int i = 0; i < 3; i++) {
         AnimationInfo task = AnimationInfo.all[taskList.taskIds[taskRow + i]];
         if (taskRow + i >= taskList.count) {
            return;
         }
         String line;
         if (task.group == 0) {
            line = (taskRow + i + 1) + "." + "\u4e3b\u7ebf:" + task.title;
         } else {
            line = (taskRow + i + 1) + "." + "\u652f\u7ebf:" + task.title;
         }
         if (taskCol == i) {
            g.setColor(16777215);
            g.drawString(line, bounds[1], bounds[2] + i * 20, 0);
         } else if (task.code == 100) {
            g.setColor(125, 125, 125);
            g.drawString(line, bounds[1], bounds[2] + i * 20, 0);
         } else {
            g.setColor(65535);
            g.drawString(line, bounds[1], bounds[2] + i * 20, 0);
         }
      }
   }

   static int getLoadStep() {
      return loadStep;
   }

   // 分步加载关卡资源，每次调用前进一步
   static int loadNextStep() {
      // Work happens only at steps 1, 15, 25, 59 and 80; every other call just counts, so 100
      // calls reach the value updateLoading waits for.
      if (loadStep == 1) {
         if (loadStep == 1) {
            // Step 1 frees level data but keeps shared sprites, then unloads only the sprite ids
            // the previous level used.
            releaseResources(false);
            Screen.clearLayers();
            if (ScreenEffects.fireflyImage != null) {
               ScreenEffects.fireflyImage = null;
            }
            if (previousLevel != -1) {
               int level;
               int[] resources;
               if ((level = previousLevel) == -1) {
                  resources = null;
               } else {
                  // A bitset over item ids removes duplicates and sorts them: ids {5, 70, 5} set
                  // bit 5 of word 0 and bit 6 of word 1, giving [5, 70].
                  long[] bits = new long[GameData.itemCount / 64 + 1];
                  for (int i = GameData.groupData[level].length - 1; i >= 0; i--) {
                     short resource = GameData.groupData[level][i];
                     bits[resource / 64] |= 1L << resource % 64;
                  }
                  int[] found = new int[GameData.itemCount];
                  int count = 0;
                  for (int i = 0; i < GameData.itemCount; i++) {
                     int word = i / 64;
                     int bit = i % 64;
                     if ((bits[word] & 1L << bit) != 0L) {
                        found[count] = i;
                        count++;
                     }
                  }
                  int[] trimmed = new int[count];
                  System.arraycopy(found, 0, trimmed, 0, count);
                  resources = trimmed;
               }
               previousResources = resources;
               MapLayer.releaseUnused(resources, GameData.itemList, GameData.listTable);
            }
            System.gc();
         }
      } else if (loadStep == 15) {
         Runtime.getRuntime().freeMemory();
         TileMap map;
         (map = TileMap.getInstance()).loadLevel(currentLevel, "/res/temple.i");
         mapRenderer = new Screen(map);
         EventManager.prepareLevel(currentLevel);
      } else if (loadStep == 25) {
         // Step 25 builds the new level's sorted id list the same way, counting first to size the
         // array.
         int level = currentLevel;
         long[] bits = new long[GameData.itemCount / 64 + 1];
         for (int i = 0; i < bits.length; i++) {
            bits[i] = 0L;
         }
         for (int i = GameData.groupData[level].length - 1; i >= 0; i--) {
            short resource = GameData.groupData[level][i];
            bits[resource / 64] |= 1L << resource % 64;
         }
         int count = 0;
         for (int i = 0; i < GameData.itemCount; i++) {
            if ((bits[i / 64] & 1L << i % 64) != 0L) {
               count++;
            }
         }
         int[] resources = new int[count];
         int pos = 0;
         for (int i = 0; i < GameData.itemCount; i++) {
            if ((bits[i / 64] & 1L << i % 64) != 0L) {
               resources[pos] = i;
               pos++;
            }
         }
         levelResources = resources;
      } else if (loadStep == 59) {
         Runtime.getRuntime().freeMemory();
         // Step 59 loads those sprites and makes their frame table the active one.
         MapLayer.load("/res/pic.i", levelResources, GameData.itemList, GameData.listTable);
         MapLayer.frames = GameData.listTable;
         loadStep = 59;
      } else if (loadStep == 80) {
         Runtime.getRuntime().freeMemory();
         // Step 80 loads the level's section records and screen data.
         gameData.loadSection(currentLevel);
         Screen.loadLayer(currentLevel);
      }
      return ++loadStep;
   }
}
