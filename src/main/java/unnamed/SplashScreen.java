/*
 * Runs the startup splash: logo pages, an optional sound prompt, a scripted logo animation, and an
 * exit or more-games dialog, all held in static state. The constructor reads /res/ac.i to set
 * business_flag and the text fields. It then loads either four plain logo images (flag 0) or the
 * full splash image set. Callers pass keys through setPendingKey, which updateState or handleInput
 * consume, and repaint with paint or drawExitDialog. Each paint call advances the counters, so
 * timing follows the repaint rate. When a sequence ends, images and the logo sound are released
 * and load_ok becomes true.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class SplashScreen {
	/**
	 * Phase that paint uses when business_flag is non-zero: 0 is the game-logo page, 1 the sound
	 * prompt, 2 the animation.
	 */
	private static int state = 0;
	/**
	 * Counts paint calls on the logo pages. drawLoading changes image every 20 calls, and
	 * drawGameLogo moves to state 1 after more than 10.
	 */
	private static int loadingCount = 0;
	/**
	 * Set true when a sequence ends or a key skips it; nothing in this class clears it.
	 */
	public static boolean load_ok = false;
	public static void setKeyCodes(int LEFT, int RIGHT, int UP, int DOWN) {
		// the key codes are fixed, the arguments are ignored
		CONFIRM = 6;
		CANCEL = 7;
		// With CONFIRM set to 6 this check fails and edit_con stays 0. An edit_con of 1 would swap
		// the two keys in handleInput and the yes/no labels in drawExitDialog.
		if (Math.abs(CONFIRM) == 21)
			edit_con = 1;
	}

	/**
	 * Flag 0 only shows the logo pages; any other flag runs the state machine. Each call draws one
	 * frame and advances it.
	 */
	public static void paint(Graphics g) {
		switch (business_flag) {
		case 0:
			loadingCount++;
			drawLoading(g);
			return;
		default:
			Graphics g0 = g;
			switch (state) {
			case 0:
				drawGameLogo(g0);
				break;
			case 1:// sound ask
				g0 = g;
				// With no sound or no prompt image, the prompt is skipped by moving straight to
				// state 2, which draws on the next paint.
				if (hasSound && soundAskImg != null)
					g0.drawImage(soundAskImg, 0, screenHeight,
							Graphics.BOTTOM | Graphics.LEFT);
				else
					state = 2;
				return;
			case 2:// logo animation
				g0 = g;
				g0.drawImage(bg_img, screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
				// Column i reads its image index or mode from entry 2i and its offset or button id
				// from entry 2i+1. Only entries 0 to 5 of a row are read here.
				for (int i = 0; i < 3; ++i) {
					try {
						// Sleeps 500 ms on the painting thread for each column whose index is 0 or
						// 1 and whose offset equals animVertialOffset[2], which is 5. In the
						// script only row 1 matches, for the center and right columns, so that
						// frame blocks about 1000 ms.
						if ((animScript[iFrameIndex][i << 1] == 0
								|| animScript[iFrameIndex][i << 1] == 1)
								&& animScript[iFrameIndex][(i << 1) + 1] == animVertialOffset[2])
							Thread.sleep(500);
					} catch (Exception e) {
					}
					// An index of -1 leaves the column empty for this frame.
					if (animScript[iFrameIndex][i << 1] == -1)
						continue;
					int x = buttons_x[i];
					// Modes 3 and 4 draw logoImgs[3] or logoImgs[4] at the left or right column x
					// instead of the column's own. In the rows starting with 4, column 0 draws
					// image 4 at buttons_x[2] while column 2 draws image 3 at buttons_x[0], so the
					// two images trade sides.
					if (animScript[iFrameIndex][i << 1] == 3)
						x = buttons_x[0];
					else if (animScript[iFrameIndex][i << 1] == 4)
						x = buttons_x[2];
					// Mode 5 reads the second value as a button id. Left draws logo51Img and right
					// draws logo52Img, each shifted by the column's entry in offsets. Center draws
					// logoImgs[5] at the fixed center height. ID_BUTTON_HIDE matches none of
					// these, so nothing is drawn.
					if (animScript[iFrameIndex][i << 1] == 5) {
						int offsets[] = { 0, -1, -1 };
						if (animScript[iFrameIndex][(i << 1) + 1] == ID_BUTTON_LEFT)
							g0.drawImage(
									logo51Img,
									x + offsets[i],
									73 + iHeightOffsetToDraw,
									Graphics.TOP | Graphics.HCENTER);
						else if (animScript[iFrameIndex][(i << 1) + 1] == ID_BUTTON_CENTER)
							g0.drawImage(logoImgs[animScript[iFrameIndex][(i << 1)]], x,
									100 + logo_y_offset, Graphics.VCENTER
											| Graphics.HCENTER);
						else if (animScript[iFrameIndex][(i << 1) + 1] == ID_BUTTON_RIGHT)
							g0.drawImage(
									logo52Img,
									x + offsets[i],
									72 + iHeightOffsetToDraw,
									Graphics.TOP | Graphics.HCENTER);
					} else {
						// Other indices draw logoImgs[index] centred on the column, 100 +
						// logo_y_offset + the row's offset down. With logo_y_offset 58 and offset
						// 16, the centre is at y 174.
						g0.drawImage(logoImgs[animScript[iFrameIndex][(i << 1)]], x,
								animScript[iFrameIndex][(i << 1) + 1] + 100
										+ logo_y_offset,
								Graphics.VCENTER | Graphics.HCENTER);
					}

				}
				// The row advances once per paint call, so the animation's pace follows how often
				// paint is called.
				++iFrameIndex;
				// After the last row, images and sound are released and paint blocks 1 s before
				// setting load_ok. State 2 must not be painted again after this, because the
				// images are gone and iFrameIndex equals the script length.
				if (iFrameIndex >= animScript.length) {
					releaseImgs();
					try {
						Thread.sleep(1000);
						load_ok = true;
						return;
					} catch (Exception e) {
					}
				}
			}
			break;
		}
	}
	/**
	 * Resets the clip to the whole screen before filling, so a clip left by the star drawing
	 * cannot shrink the fill.
	 */
	private static void fillScreen(Graphics g,int color)
	{
		g.setColor(color);
		g.setClip(0, 0, screenWidth, screenHeight);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}
	/**
	 * Screens narrower than fakeWidth (176) fall back to the logo pages. Otherwise the game logo
	 * is drawn in the top half with logoImgs[2] below it, plain when starCount is 0 and beside a
	 * row of five stars otherwise.
	 */
	private static void drawGameLogo(Graphics g)
	{
		boolean fakeScrenn = screenWidth < fakeWidth;
		Graphics g0 = g;
		loadingCount++;
		
		if (fakeScrenn){
			
			drawLoading(g0);
			return;
		}
		// draw game logo
		fillScreen(g0,0x0);
		if(starCount==0)
		{
			
			// The logo is centred inside the top half of the screen: on a 320-high screen a
			// 100-high logo gets its top at (160 - 100) / 2 = 30.
			g0.drawImage(gameLogo,(screenWidth-gameLogo.getWidth())>>1,
					(screenHeight / 2 - gameLogo.getHeight())>>1, Graphics.LEFT
					| Graphics.TOP);
			// Places logoImgs[2] under the logo, half its own height lower. Continuing the
			// example, a 40-high image gets its top at 30 + 100 + 20 = 150.
			int x = ((screenHeight / 2 - gameLogo.getHeight())>>1)
					+ gameLogo.getHeight()+logoImgs[2].getHeight()/2;
			g0.drawImage(logoImgs[2], screenWidth/2, x, Graphics.HCENTER
					| Graphics.TOP);
		}else
		{
			g0.drawImage(gameLogo, (screenWidth - gameLogo.getWidth()) >> 1,					
					(screenHeight / 2 - gameLogo.getHeight()) >> 1, Graphics.LEFT | Graphics.TOP);
			// logo followed by a row of half-clipped stars
			g0.drawImage(logoImgs[2], starStartX, starStartY,Graphics.LEFT | Graphics.TOP);
			int y = starStartY + ((logoImgs[2].getHeight()-starImg.getHeight()) >> 1);
			// Each slot is half a star image wide. Slots below starCount show the image's left
			// half; the rest show its right half, because the image is shifted left by half its
			// width inside the clip. With a 20-wide star and starGap 2, slot i starts at
			// starStartX + logo width + 2 + i*12.
			for(int i=0;i<5;i++){
				int x = starStartX+logoImgs[2].getWidth()+starGap+i*(starGap+(starImg.getWidth()>>1));
				int offx = 0;
				if(i>=starCount)
				{
					offx = starImg.getWidth()>>1;
				}
				g0.setClip(x, y, starImg.getWidth()>>1, starImg.getHeight());
				g0.drawImage(starImg,x-offx,y, Graphics.LEFT | Graphics.TOP);
				// Restoring the clip after each star keeps later drawing from being confined to
				// that slot.
				g0.setClip(0,0,screenWidth,screenHeight);
				
			}
		}
		// After more than 10 paints of this page, the sound prompt takes over.
		if (loadingCount > 10)
			state = 1;
	}

	private static int stepSleep = 40;
	/**
	 * Centre x of the three animation columns; loadImages overwrites them for some screen heights.
	 */
	private static int buttons_x[] = { 35, 88, 140 };
	/**
	 * Vertical offsets used as the second value of image pairs in animScript.
	 */
	private static final int animVertialOffset[] = { 16, 14, 5, 1, -3, -2, 2 };
	/**
	 * Button ids used as the second value of mode-5 pairs; paint compares them and does not add
	 * them as offsets.
	 */
	private static final int ID_BUTTON_LEFT = 18, ID_BUTTON_CENTER = 15,
			ID_BUTTON_RIGHT = -2, ID_BUTTON_HIDE = 0;
	/**
	 * One row per paint call. The sleep value and the extra eighth value on some rows are not read
	 * by paint.
	 */
	private static final int animScript[][] = {
			// left,offset,center,offset,right,offset sleep time
			{ 2, animVertialOffset[6], 0, animVertialOffset[6], 1,
					animVertialOffset[6], 500 },
			{ 2, animVertialOffset[2], 0, animVertialOffset[2], 1,
					animVertialOffset[2], stepSleep },
			{ 2, animVertialOffset[1], 0, animVertialOffset[1], 1,
					animVertialOffset[1], stepSleep },
			{ 2, animVertialOffset[0], 0, animVertialOffset[0], 1,
					animVertialOffset[0], stepSleep, 2 },

			{ -1, ID_BUTTON_LEFT, -1, ID_BUTTON_LEFT, -1, ID_BUTTON_LEFT,
					stepSleep },
			{ -1, ID_BUTTON_LEFT, 5, ID_BUTTON_LEFT, -1, ID_BUTTON_LEFT,
					stepSleep },
			{ -1, ID_BUTTON_LEFT, 5, ID_BUTTON_CENTER, -1, ID_BUTTON_LEFT,
					stepSleep },
			{ -1, ID_BUTTON_LEFT, 5, ID_BUTTON_RIGHT, -1, ID_BUTTON_LEFT,
					stepSleep },
			{ -1, ID_BUTTON_LEFT, 5, ID_BUTTON_HIDE, -1, ID_BUTTON_LEFT,
					stepSleep },
			{ -1, ID_BUTTON_LEFT, 5, ID_BUTTON_LEFT, -1, ID_BUTTON_LEFT,
					stepSleep },
			{ -1, ID_BUTTON_LEFT, 5, ID_BUTTON_CENTER, 5, ID_BUTTON_LEFT,
					stepSleep, 1 },
			{ -1, ID_BUTTON_LEFT, 5, ID_BUTTON_RIGHT, 5, ID_BUTTON_CENTER,
					stepSleep },
			{ 5, ID_BUTTON_LEFT, 5, ID_BUTTON_HIDE, 5, ID_BUTTON_RIGHT,
					stepSleep },
			{ 5, ID_BUTTON_CENTER, 5, ID_BUTTON_LEFT, 5, ID_BUTTON_HIDE,
					stepSleep },
			{ 5, ID_BUTTON_RIGHT, 5, ID_BUTTON_CENTER, 5, ID_BUTTON_LEFT,
					stepSleep },
			{ 5, ID_BUTTON_HIDE, 5, ID_BUTTON_RIGHT, 5, ID_BUTTON_CENTER,
					stepSleep },
			{ 5, ID_BUTTON_LEFT, 5, ID_BUTTON_HIDE, 5, ID_BUTTON_RIGHT,
					stepSleep },
			{ 5, ID_BUTTON_CENTER, 5, ID_BUTTON_LEFT, 5, ID_BUTTON_HIDE,
					stepSleep },
			{ 5, ID_BUTTON_RIGHT, 2, animVertialOffset[0], 5,
					ID_BUTTON_LEFT, stepSleep },
			{ 5, ID_BUTTON_HIDE, 2, animVertialOffset[1], 5,
					ID_BUTTON_CENTER, stepSleep },
			{ 5, ID_BUTTON_LEFT, 2, animVertialOffset[2], 5,
					ID_BUTTON_RIGHT, stepSleep },
			{ 5, ID_BUTTON_CENTER, 2, animVertialOffset[3], 5,
					ID_BUTTON_HIDE, stepSleep },

			{ 5, ID_BUTTON_RIGHT, 2, animVertialOffset[4], 5,
					ID_BUTTON_LEFT, stepSleep },
			{ 5, ID_BUTTON_HIDE, 2, animVertialOffset[5], 5,
					ID_BUTTON_CENTER, stepSleep },

			{ 3, animVertialOffset[0], 2, animVertialOffset[6], 5,
					ID_BUTTON_RIGHT, stepSleep },
			{ 3, animVertialOffset[1], 2, animVertialOffset[6], 5,
					ID_BUTTON_HIDE, stepSleep },
			{ 3, animVertialOffset[2], 2, animVertialOffset[6], 5,
					ID_BUTTON_LEFT, stepSleep },
			{ 3, animVertialOffset[3], 2, animVertialOffset[6], 5,
					ID_BUTTON_CENTER, stepSleep },
			{ 3, animVertialOffset[4], 2, animVertialOffset[6], 5,
					ID_BUTTON_RIGHT, stepSleep },
			{ 3, animVertialOffset[5], 2, animVertialOffset[6], 5,
					ID_BUTTON_HIDE, stepSleep },

			{ 4, animVertialOffset[0], 2, animVertialOffset[6], 3,
					animVertialOffset[6], stepSleep },
			{ 4, animVertialOffset[1], 2, animVertialOffset[6], 3,
					animVertialOffset[6], stepSleep },
			{ 4, animVertialOffset[2], 2, animVertialOffset[6], 3,
					animVertialOffset[6], stepSleep },
			{ 4, animVertialOffset[6], 2, animVertialOffset[6], 3,
					animVertialOffset[6], 1000 } };

	/**
	 * Read from [BUSINESSFLAG]. A value of 0 selects the plain logo pages and the simple exit
	 * prompt; any other value selects the full splash and the more-games dialog, and 2 also opens
	 * the record store.
	 */
	public static int business_flag = 0;
	/**
	 * Consumes the pending key on every call, even when it returns early, so the key is dropped
	 * when there is no sound or the flag is 0. Only state 1 reacts: confirm enables MusicPlayer
	 * and plays the logo sound once, cancel just moves on. Either key starts the animation.
	 */
	public static void updateState() {
		int m = Math.abs(pendingKey);
		pendingKey = 0;
		if (!hasSound || business_flag == 0)
			return;
		if (state == 1) {
			if (m == CONFIRM) {
				MusicPlayer.enabled = true;
				if (hasSound)
					try {
						// Starts the sound only when it loaded and is not already playing; a
						// failure is printed and the state still advances.
						if (logoSound != null
								&& logoSound.getState() != Player.STARTED) {
							logoSound.setLoopCount(1);
							logoSound.start();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				state = 2;
			} else {
				if (m == CANCEL) {
					state = 2;
					return;
				}
			}
		}
	}

	/**
	 * Shows logoImgs[0] to logoImgs[3] in turn, 20 paint calls each, keyed by loadingCount. A
	 * missing image adds 20, so the next page is drawn in the same call: a count of 1 with image 0
	 * missing becomes 21 and shows image 1. The first two pages use white for flag 0 and black
	 * otherwise; the last two are always white. At 80 the images are released and load_ok is set.
	 */
	private static void drawLoading(Graphics g) {
		int color = 0xffffff;
		if (business_flag != 0)
			color = 0;

		if (loadingCount < 20) {
			fillScreen(g,color);
			if (logoImgs[0] != null)
				g.drawImage(logoImgs[0], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			else
				loadingCount += 20;
		}
		if (loadingCount >= 20 && loadingCount < 40) {
			fillScreen(g,color);
			if (logoImgs[1] != null)
				g.drawImage(logoImgs[1], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			else
				loadingCount += 20;
		}
		if (loadingCount >= 40 && loadingCount < 60) {
			fillScreen(g,0xffffff);
			if (logoImgs[2] != null)
				g.drawImage(logoImgs[2], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			else
				loadingCount += 20;
		}
		if (loadingCount >= 60 && loadingCount < 80) {
			fillScreen(g,0xffffff);
			if (logoImgs[3] != null)
				g.drawImage(logoImgs[3], screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
			else
				loadingCount += 20;
		}
		if (loadingCount >= 80) {
			SplashScreen.releaseImgs();
			SplashScreen.load_ok = true;
		}
	}

	/**
	 * Labels drawn by drawExitDialog for the exit prompt and the more-games page.
	 */
	private static final String TXT_BOTTOM_YES = "确认";
	private static final String TXT_BOTTOM_NO = "退出";
	private static final String TXT0 = "确认退出";
	private static final String TXT1 = "是";
	private static final String TXT2 = "否";
	private static final String TXT3 = "更多精彩游戏";
	private static final String TXT4 = "尽在游戏频道";
	private static final String TXT5 = "3g.moregames.example";

	/**
	 * Draws the text four times, one pixel off in each direction, in the outline colour, then once
	 * on top in the main colour, and restores the caller's colour. A negative outlineColor skips
	 * the outline.
	 */
	private static final void drawOutlinedString(Graphics g, String s, int x, int y,
			int a, int color, int outlineColor) {
		int c = g.getColor();
		if (outlineColor >= 0) {
			g.setColor(outlineColor);
			g.drawString(s, x - 1, y, a);
			g.drawString(s, x + 1, y, a);
			g.drawString(s, x, y - 1, a);
			g.drawString(s, x, y + 1, a);
		}
		g.setColor(color);
		g.drawString(s, x, y, a);
		g.setColor(c);
	}

	/**
	 * Key codes compared with the absolute value of the pending key; setKeyCodes sets them to 6
	 * and 7.
	 */
	private static int CONFIRM = 0, CANCEL = 0;
	private static final int fakeWidth = 176;
	/**
	 * pendingKey holds the last key given to setPendingKey until updateState or handleInput
	 * consumes it, so only the latest key counts.
	 */
	private static int screenWidth, screenHeight,
			edit_con = 0, pendingKey = 0;
	/**
	 * Chooses in openBrowser between starting ExitAppThread and opening gb_url directly;
	 * initialize clears it.
	 */
	private static boolean init_ok = false;
	/**
	 * handleInput returns this, and drawExitDialog draws nothing once it is false.
	 */
	private static boolean running = true;
	private static final String RMS_NAME = "ACTIVE";
	private static int logo_y_offset = 0;
	private static Image bg_img = null;
	private static Image logoImgs[] = null;
	private static Image gameLogo = null;
	private static Image soundAskImg = null;
	private static Image starImg = null;
	private static Image logo51Img = null;
	private static Image logo52Img = null;
	private static boolean hasSound = false;
	/**
	 * iFrameIndex is the current animScript row; iHeightOffsetToDraw moves the mode-5 side images
	 * down on tall screens.
	 */
	private static int iFrameIndex = 0, iHeightOffsetToDraw = 0;

	private static MIDlet midlet = null;
	/**
	 * When true, cancel on the dialog's first page opens the more-games page instead of quitting.
	 */
	private static boolean allowBuyGame = false;
	private static Player logoSound = null;
	private static String gb_url, gameName, vendor, price;
	private static String infoText;
	private static int 		starCount = 0;
	private static int starGap;
	private static int starStartX, starStartY;

	/**
	 * The width and height arguments are not read: a 240x320 screen is assumed, and loadImages
	 * picks its layout from that. Flag 0 loads four images from /bin and returns; other flags load
	 * the full set from /res/sp.
	 */
	public SplashScreen(int width, int height) {
		screenWidth = 240;
		screenHeight = 320;
		readConfig();
		if(business_flag == 2)
			checkADCan();
		if (business_flag == 0) {
			logoImgs = new Image[4];
			for (int i = 0; i < logoImgs.length; i++) {
				logoImgs[i] = loadImage("/bin/logo_" + i + ".png");
			}
			return;
		}
		loadImages(false);
	}

	/**
	 * Stores the MIDlet for platformRequest, enables the more-games page and clears init_ok; the
	 * other arguments are not read.
	 */
	public final void initialize(boolean needLoadCN, boolean midi_vibrato,
			boolean soundOpen, MIDlet midlet) {
		allowBuyGame = true;
		init_ok = false;
		SplashScreen.midlet = midlet;
	}

	/**
	 * Consumes the pending key and returns whether the app keeps running; a key of 0 changes
	 * nothing. With flag 0 and edit_con 0, the CANCEL code sets load_ok and the CONFIRM code
	 * quits; edit_con 1 swaps them. Other flags use two pages tracked by ckInfo. On the first,
	 * confirm sets load_ok and cancel opens the more-games page, or quits when allowBuyGame is
	 * false. On the second, confirm calls openBrowser and cancel quits.
	 */
	public static boolean handleInput() {
		int keyCode = Math.abs(pendingKey);
		pendingKey = 0;
		if (keyCode == 0)
			return running;
		if (business_flag == 0) {
			int q = CONFIRM, left = CANCEL;
			if (edit_con == 1) {
				q = CANCEL;
				left = CONFIRM;
			}
			if (keyCode == left) {
				load_ok = true;
			} else if (keyCode == q) {
				running = false;
			}
			return running;
		}
		if(!ckInfo){
			if (keyCode == CONFIRM) {
				load_ok = true;
			} else if (keyCode == CANCEL) {
				if (allowBuyGame)
					ckInfo = true;
				else {
					running = false;
				}
			}
		}else{
			if (keyCode == CONFIRM) {
				openBrowser(init_ok);
			} else if (keyCode == CANCEL) {
				running = false;
				if (buyGameLogo != null)
					buyGameLogo = null;

			}
		}
		return running;
	}

	/**
	 * Flag 0 draws white outlined text on black with the choices in the bottom corners, swapped
	 * when edit_con is 1. Other flags draw either the more-games page, when ckInfo is set, or the
	 * exit prompt with coloured outlined labels.
	 */
	public static void drawExitDialog(Graphics g) {
		if (!running)
			return;
		int centerX = screenWidth / 2, centerY = screenHeight / 2;
		fillScreen(g,0);
		if (business_flag == 0) {
			drawOutlinedString(g, TXT0, centerX, centerY, Graphics.BOTTOM
					| Graphics.HCENTER, 0xffffff, 0);
			drawOutlinedString(g, edit_con == 1 ? TXT1 : TXT2, screenWidth - 5,
					screenHeight - 5, Graphics.BOTTOM | Graphics.RIGHT,
					0xffffff, 0);
			drawOutlinedString(g, edit_con == 1 ? TXT2 : TXT1, 5,
					screenHeight - 5, Graphics.BOTTOM | Graphics.LEFT,
					0xffffff, 0);
		} else {
			// load the "more games" image
			if (buyGameLogo == null)
				buyGameLogo = loadImage("/res/sp/moreGame.png");
			String[] info = new String[3];
			g.setColor(0xffffff);
			if(ckInfo){
				g.drawImage(buyGameLogo, screenWidth / 2, screenHeight / 2,
						Graphics.VCENTER | Graphics.HCENTER);
				info[0] = TXT3;
				info[1] = TXT4;
				info[2] = TXT5;
				// Each line is bottom-anchored one font height plus a pixel below the previous
				// one: with a 16-pixel font and centerY 160, the lines sit at 160, 177 and 194.
				int h = g.getFont().getHeight();
				for (int i = 0; i < info.length; i++) {
					g.drawString(info[i], centerX, centerY + i * (1 + h),
							Graphics.BOTTOM | Graphics.HCENTER);
				}
				drawOutlinedString(g, TXT_BOTTOM_YES, 5, screenHeight - 5,
						Graphics.BOTTOM | Graphics.LEFT, 0, 0xff0000);
				drawOutlinedString(
						g,
						TXT_BOTTOM_NO,
						screenWidth - 5,
						screenHeight - 5,
						Graphics.BOTTOM | Graphics.RIGHT, 0, 0xff00);
			}else{
				drawOutlinedString(g, TXT0, centerX, centerY, Graphics.BOTTOM
					| Graphics.HCENTER, 0, 0xffffff);
				drawOutlinedString(
						g,
						TXT1,
						screenWidth - 5,
						screenHeight - 5,
						Graphics.BOTTOM | Graphics.RIGHT, 0, 0xff0000);
				drawOutlinedString(g, TXT2, 5, screenHeight - 5, Graphics.BOTTOM
						| Graphics.LEFT, 0, 0xff00);
			}
		}
	}

	/**
	 * Reads /res/ac.i into lines, then scans for bracketed tags whose value is the following line.
	 * Only lines ended by CR LF are added. An IOException stops reading and keeps the lines
	 * collected so far.
	 */
	private static void readConfig() {
		Vector list = new Vector();
		String list2 = null;
		int listindex2 = 0;
		try {
			String encodeType = "US-ASCII";
			DataInputStream file = null;
			file = new DataInputStream("/res/ac.i".getClass()
					.getResourceAsStream("/res/ac.i"));
			byte by[] = new byte[3];
			file.read(by);
			// The first three bytes are read up front and compared to pick the charset name used
			// to decode every line.
			if ((by[0] == -1) && (by[1] == -2)) {
				encodeType = "UICODE";
			} else if ((by[0] == -2) && (by[1] == -1)) {
				encodeType = "UICODE";
			} else if ((by[0] == -17) && (by[1] == -69) && (by[2] == -65)) {
				encodeType = "UTF-8";
			}

			byte buf[] = new byte[128];
			int ba = 0;
			while ((ba = file.read()) != -1) {
				// A CR followed by LF ends the line: the buffered bytes are decoded onto it and
				// the line is stored.
				if (13 == ba && file.read() == 10) {
					if (list2 == null) {
						list2 = new String();
					}
					String temp = list2;
					list2 = temp
							+ new String(buf, 0, listindex2, encodeType);
					list.addElement(list2);
					list2 = null;
					listindex2 = 0;
					continue;
				}
				buf[listindex2] = (byte) ba;
				listindex2++;
				// A full buffer is decoded onto the line so far and reused, so a 300-byte line is
				// decoded as 128 + 128 + 44 bytes.
				if (listindex2 == buf.length) {
					if (list2 == null) {
						list2 = new String();
					}
					list2 = list2 + new String(buf, 0, buf.length, encodeType);
					listindex2 = 0;
				}
			}
			file.close();
		} catch (IOException ex) {
		}

		// The ++i inside each tag branch steps over the value line so it is not tested as a tag.
		// Tags whose value is not stored are still stepped over the same way.
		for(byte i = 0;i<list.size();i++){
			String s = (String)list.elementAt(i);
			if(s.indexOf("[GAMENAME]")>=0)
			{
				gameName=(String)list.elementAt(++i);
			}else if(s.indexOf("[VENDOR]")>=0)
			{
				vendor = (String)list.elementAt(++i);
			}else if(s.indexOf("[PRICE]")>=0)
			{
				price = (String)list.elementAt(++i);	
			}else if(s.indexOf("[BUYOK]")>=0)
			{
				list.elementAt(++i);
			}
			else if(s.indexOf("[HADBUY]")>=0)
			{
				list.elementAt(++i);
			}else if(s.indexOf("[BUYFAIL]")>=0)
			{
				
				list.elementAt(++i);
			}else if(s.indexOf("[MOREURL]")>=0)
			{
				gb_url = (String)list.elementAt(++i);
			}else if(s.indexOf("[ACTIVEURL]")>=0)
			{
				list.elementAt(++i);
			}else if(s.indexOf("[USEAGENT]")>=0)
			{
				String s0 = (String)list.elementAt(++i);
				s0.equals("true");
			}else if(s.indexOf("[BUSINESSFLAG]")>=0)
			{
				// A non-numeric value makes Integer.parseInt throw NumberFormatException, which
				// nothing here catches, so it leaves the constructor.
				business_flag = Integer.parseInt((String)list.elementAt(++i));
			}else if(s.indexOf("[STAR]")>=0)
			{
				String st = (String)list.elementAt(++i);
				starCount = Integer.parseInt(st);
			}
			// the star row always stays off
			starCount = 0;
		}
		// Joins the tag values into '|'-separated display text; a missing tag appears as "null".
		infoText = "游戏名称："+gameName+"|服务提供商："+vendor+"|资费说明："+price+"元|点击确认按钮确认购买。一次激活，终身使用，激活需联网，如您曾激活过本游戏则此次激活不扣费";
		String tempStr = ("尊敬的客户，您即将购买：|游戏名称："+gameName+"|服务提供商："+vendor+"|资费说明："+price+"元|点击确认按钮确认购买。|中国移动");
	}


	/**
	 * Opens the ACTIVE store without creating it and reads a boolean from record 1. A missing
	 * store returns at once, and any read failure is ignored.
	 */
	private static void checkADCan() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(RMS_NAME, false);
		} catch (Exception e) {
		}
		if (null == rs)
			return;
		try {
			byte[] bbuf = rs.getRecord(1);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(
					bbuf));
			in.readBoolean();
			in.close();
			rs.closeRecordStore();
		} catch (Exception e) {
		}
	}

	/**
	 * False on the exit prompt and true on the more-games page; handleInput sets it, and both
	 * handleInput and drawExitDialog read it.
	 */
	private static boolean ckInfo = false;
	private static Image buyGameLogo = null;

	/**
	 * With startThread true, the work goes to a new ExitAppThread and nothing else changes here.
	 * Otherwise the splash stops running and the MIDlet is asked to open gb_url, with any failure
	 * printed.
	 */
	private static void openBrowser(boolean startThread) {
		if (startThread) {
			new ExitAppThread().start();
			return;
		}
		buyGameLogo = null;
		running = false;
		try {
			midlet.platformRequest(gb_url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setPendingKey(int q) {
		pendingKey = q;
	}
	/**
	 * With a positive flag, replaces the third entry with the more-games label, so item needs at
	 * least three entries; needHide is not read.
	 */
	public static void addMoreGameItem(String[] item, int needHide) {
		if(business_flag>0)
			item[2] = "更多游戏";
	}
	public static String getMoreUrl() {
		return gb_url;
	}
	static MIDlet getMidlet() {
		return midlet;
	}
	/**
	 * Loads the logo sound. For business false it also loads the full splash image set and sets
	 * column positions and offsets from screenHeight; heights not listed keep the defaults. Any
	 * exception silently abandons the rest.
	 */
	private static void loadImages(boolean business) {
		try {
			hasSound = loadLogoSound();
			if (!business) {
				logoImgs = new Image[6];
				gameLogo = loadImage("/res/sp/gamelogo.png");
				starImg = loadImage("/res/sp/star.png");
				soundAskImg = loadImage("/res/sp/soundAsk.png");
				hasSound = hasSound || soundAskImg == null;
				for (int i = 0; i < logoImgs.length; i++) {
					logoImgs[i] = loadImage("/res/sp/logo" + i + ".png");
				}
				bg_img = loadImage("/res/sp/bg.png");
				logo51Img = loadImage("/res/sp/logo51.png");
				logo52Img = loadImage("/res/sp/logo52.png");
				// With the constructor's fixed 320 height, the 320 case applies: columns at 49,
				// 120 and 190, logo_y_offset 58, iHeightOffsetToDraw 38.
				switch (screenHeight) {
				case 208:
					if (screenWidth == 208) {
						buttons_x[0] = 40;
						buttons_x[1] = 102;
						buttons_x[2] = 165;
					}
					break;
				case 240:
					buttons_x[0] = 75;
					buttons_x[1] = 160;
					buttons_x[2] = 245;
					logo_y_offset = 20;
					break;
				case 320:
				case 310:
				case 309:
				case 308:
				case 307:
					buttons_x[0] = 49;
					buttons_x[1] = 120;
					buttons_x[2] = 190;
					logo_y_offset = 58;
					iHeightOffsetToDraw = 38;
					break;
				case 360:
					buttons_x[0] = 110;
					buttons_x[1] = 180;
					buttons_x[2] = 250;
					logo_y_offset = 88;
					iHeightOffsetToDraw = 88;
					break;
				}
				
				// Centres the star row horizontally. Its width is logoImgs[2]'s width, plus five
				// half-star slots each with a gap, plus one more gap.
				starStartX = (screenWidth - (5*(starGap+( starImg.getWidth()>>1))+logoImgs[2].getWidth() + starGap))>>1;
				starStartY = screenHeight>>1;
				starGap = 2;
				
			} else {
				logoImgs = new Image[4];
				for (int i = 0; i < logoImgs.length; i++) {
					logoImgs[i] = loadImage("/res/sp/logo_" + i + ".png");
				}
			}
		} catch (Exception e) {
			return;
		}
	}

	/**
	 * Returns null instead of throwing when the image is missing or cannot be decoded, so every
	 * caller must handle null.
	 */
	private static Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage(name);
		} catch (Exception e) {
		}
		return image;
	}

	/**
	 * Creates the WAV player without realizing it. On failure logoSound is not assigned and the
	 * result reports whether it holds a player.
	 */
	private static boolean loadLogoSound() {
		try {
			logoSound = Manager
					.createPlayer("".getClass().getResourceAsStream(
							"/res/logo_soud.wav"),
							"audio/x-wav");
		} catch (Exception e) {
		}
		return logoSound != null;
	}

	/**
	 * Drops every splash image and closes the logo sound. logoImgs becomes null, so drawing code
	 * that indexes it must not run afterwards.
	 */
	private static void releaseImgs() {
		gameLogo = null;
		soundAskImg = null;
		starImg = null;
		bg_img = null;
		for (int i = 0; i < logoImgs.length; i++)
			logoImgs[i] = null;
		logoImgs = null;
		logo51Img = null;
		logo52Img = null;
		if (logoSound != null)
			logoSound.close();
		logoSound = null;
	}
}
