/*
 * Drives the game's front-end and pause menus as one scroll pane. loadResources loads the shared
 * sprites, sizes the view and calls showMenu, which either defers to a dialog or calls buildMenus
 * to wire every Menu with MenuButtons whose command ids come back through onCommand. Rendering and
 * key handling switch among three modes kept in fields: dialog (inDialog), activation-code entry
 * (inCodeEntry) with a fifteen-digit buffer, and ordinary list display through the inherited
 * itemList. Registration, license-country choice, score submission and level choice each build a
 * temporary Menu and pass it to setList, and back buttons return to mainMenuList at index values
 * computed in buildMenus, so those values must follow any change to item order.
 */
package unnamed;

import engine.GameCanvas;
import engine.GameMidlet;
import engine.Lang;
import engine.Scene;
import engine.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenu2 extends ScrollPane {

	/**
	 * Never set to true in this class; onLayout clears it and opens the scoreboard once the local
	 * total beats HighScores.playerScore.
	 */
	public static boolean needsScoreSubmit = false;
	/**
	 * The sprites are static, so they outlive this instance; topBar and logo stay null on small
	 * screens, and each use of them here checks smallScreen first.
	 */
	public static Sprite topBar;
	public static Sprite logo;
	public static Sprite softKeys;
	public static Sprite bottomBar;
	public static Sprite backImage;
	public static Sprite buttonImage;
	public static Sprite ratingSmallImage;
	public static Sprite shader;
	private static Sprite digitSprite;
	private static Sprite digitCursor;
	/**
	 * Chooses the in-game layout (resume, shop, restart) over the front-end one (play, scores,
	 * about, other games).
	 */
	private boolean isPauseMenu;
	/**
	 * When true outside the pause menu, buildMenus opens with the sound-on prompt instead of the
	 * main list.
	 */
	private boolean showIntro;
	private Menu mainMenuList;
	private ToggleItem musicItem;
	private ToggleItem soundItem;
	private LabelItem graphicsItem;
	private static int buttonTopMargin;
	/**
	 * While set, tick skips the list, render draws the minimap backdrop and any accepted key
	 * closes the dialog.
	 */
	private boolean inDialog;
	/**
	 * True only for a dialog opened through showMenu; closing such a dialog resumes the game,
	 * while the dialog from command 1011 clears this and just closes.
	 */
	private boolean dialogPending;
	/**
	 * Registration state at the last buildMenus call; onLayout compares it with a fresh check to
	 * rebuild the lists when it changes.
	 */
	private static boolean isUnlocked;
	/**
	 * Non-null only while a submission started by submitScore is running; events 3 and 5 and
	 * showScoreboard clear it.
	 */
	private HighScores scoreSubmitter;
	/**
	 * Slot 0..14 in codeDigits that key input and the cursor sprite act on.
	 */
	private int cursorIndex;
	/**
	 * Fifteen entries, each 0..9 or -1 for an empty slot; filled with -1 by command 1018.
	 */
	private int[] codeDigits;
	/**
	 * Hint text wrapped to the screen width, drawn above the digit boxes; its line count sets
	 * codeTextY and codeDigitsY.
	 */
	private String[] codeHintLines;
	private int codeTextY;
	private int codeDigitsY;
	private boolean inCodeEntry;
	private Image[] gameIcons;
	/**
	 * Position of the other-games entry in mainMenuList; command 1019 focuses and activates it.
	 */
	private int gamesMenuIndex;
	/**
	 * Menu and focus the license-country list's back button returns to; set by the full-version
	 * prompt, command 1017 and showLevelInfo.
	 */
	private Menu returnMenu;
	private int returnIndex;
	/**
	 * Main-list position of the scores button, used by the scoreboard's back button and link; only
	 * assigned for the front-end layout.
	 */
	private int backIndex;
	private boolean showFullVersionPrompt;

	public MainMenu2(GameCanvas _canvas) {
		super(_canvas);
	}

	public final boolean loadResources() {
		// Load failures are ignored here, but the lines after the try block read buttonImage,
		// shader and bottomBar, so those three must load.
		try {
			shader = Sprite.loadSprite("menu/shader.png", 2);
			if(!smallScreen) {
				topBar = Sprite.loadSprite("menu/top.png", 1);
				logo = Sprite.loadSprite("menu/logo.png", 1);
			}
			bottomBar = Sprite.loadSprite("menu/bottom.png", 1);
			softKeys = Sprite.loadSprite("menu/softkeys.png", 4);
			buttonImage = Sprite.loadSprite("menu/button.png", 1);
			ratingSmallImage = Sprite.loadSprite("rating_small.png", 2);
			digitSprite = Sprite.loadSprite("ek.png", 1);
			digitCursor = Sprite.loadSprite("ek_cursor.png", 2);
			// The same check guards the other-games list in buildMenus, so gameIcons is filled
			// whenever that list is built.
			if(!AppInfo.isListed("WOG")) {
				gameIcons = new Image[4];
				for(int i = 0; i < 4; i++) {
					gameIcons[i] = Sprite.loadImage("games/game" + i + ".png");
				}
			}
		} catch(Throwable _t) { }
		// Centres the button image in a font line and moves it down 2 pixels; for example a font
		// height of 20 and a frame height of 14 give (20 - 14) / 2 + 2 = 5.
		buttonTopMargin = (font.getHeight() - buttonImage.frameHeight) / 2 + 2;
		originY = shader.frameHeight;
		if(!smallScreen) originY += topBar.frameHeight;
		// The view lies between the top shader and the bottom shader above the bottom bar; for
		// example a 320-pixel screen with a 4-pixel shader, 40-pixel top bar and 30-pixel bottom
		// bar gives originY 44 and viewHeight 320 - 44 - 30 - 4 = 242.
		viewHeight = screenHeight - originY - bottomBar.frameHeight - shader.frameHeight;
		// The background image is loaded only when the view is at least 150 pixels tall; render
		// skips it while it is null.
		if (viewHeight >= 150) {
			try {
				backImage = Sprite.loadSprite("menu/back.png", 1);
			} catch(Throwable _t) { }
		}
		showMenu(false, true, false, false);
		return true;
	}

	public final void tick() {
		// skip menu updates while a dialog or code entry is shown
		if(!(inDialog || inCodeEntry)) super.tick();
	}

	/**
	 * _showFullVersionPrompt is read once by buildMenus, which clears it after showing the prompt.
	 */
	public final void showMenu(boolean _pauseMenu, boolean _showIntro,
			boolean _showDialog, boolean _showFullVersionPrompt) {
		isPauseMenu = _pauseMenu;
		showIntro = _showIntro;
		inDialog = _showDialog;
		showFullVersionPrompt = _showFullVersionPrompt;
		// show the dialog first, menus are not built yet
		if(inDialog) {
			dialogPending = true;
			return;
		}
		// play the menu music in the pause menu
		if(isPauseMenu) SoundPlayer.playMusic("/music/menu.mid");
		// build all the menus
		buildMenus();
	}

	/**
	 * Builds every list anew on each call, so item objects from earlier calls are dropped;
	 * optionsIndex ends as the main-list position of the options button, and the help,
	 * about/restart and other-games back buttons use it plus 1, 2 and 3.
	 */
	private void buildMenus() {
		mainMenuList = new Menu(this);
		final Menu optionsMenu = new Menu(this);
		final Menu aboutMenu = new Menu(this);
		final Menu helpMenu = new Menu(this);
		final Menu resetMenu = new Menu(this);
		final Menu restartMenu = new Menu(this);
		// Cached so onLayout can detect a registration that happened after this build.
		isUnlocked = KeyValidator.isValidCode(Settings.regKey);
		// Trace, front-end and not unlocked: play is item 0, unlock item 1 (optionsIndex 2),
		// scores item 2 (backIndex 2), so options lands at 3; in the pause menu unlocked, resume,
		// shop and quit fill 0..2 and options lands at 3.
		int optionsIndex = isPauseMenu ? 3 : 1;
		if(isPauseMenu) {
			mainMenuList.addItem(new MenuButton(41, 1008, null, -1, font, screenWidth / 2));
			mainMenuList.addItem(new MenuButton(42, 1010, null, -1, font, screenWidth / 2));
			if(!isUnlocked) {
				mainMenuList.addItem(new MenuButton(19, 1017, null, -1, font, screenWidth / 2));
				optionsIndex++;
			}
			mainMenuList.addItem(new MenuButton(29, 1011, null, -1, font, screenWidth / 2));
			// Binds the list's link to 1008, the same command as the resume button, which in pause
			// mode resumes the level.
			mainMenuList.setLink(1008, null, -1);
		} else {
			mainMenuList.addItem(new MenuButton(5, 1008, null, -1, font, screenWidth / 2));
			if(!isUnlocked) {
				mainMenuList.addItem(new MenuButton(19, 1017, null, -1, font, screenWidth / 2));
				optionsIndex++;
			}
			mainMenuList.addItem(new MenuButton(4, 1005, null, -1, font, screenWidth / 2));
			backIndex = optionsIndex;
			optionsIndex++;
			mainMenuList.setLink(3, null, -1);
		}
		// add common submenus
		mainMenuList.addItem(new MenuButton(8, 0, optionsMenu, 1, font, screenWidth / 2));
		mainMenuList.addItem(new MenuButton(6, 0, helpMenu, 0, font, screenWidth / 2));
		if(!isPauseMenu) mainMenuList.addItem(new MenuButton(7, 0, aboutMenu, 0, font, screenWidth / 2));
		if(isPauseMenu) {
			mainMenuList.addItem(new MenuButton(39, 0, restartMenu, 1, font, screenWidth / 2));
			// Confirmation list: the yes button sends 1009 to restart, and the no button and link
			// go back to the restart entry, which sits two after options because the about entry
			// is not added in pause mode.
			restartMenu.addItem(new ScrollText(40, originY, viewHeight));
			restartMenu.addItem(new MenuButton(2, 1009,
				null, -1, font, screenWidth / 2));
			restartMenu.addItem(new MenuButton(3, 0,
				mainMenuList, optionsIndex + 2, font, screenWidth / 2));
			restartMenu.setLink(0, mainMenuList, optionsIndex + 2);
		} else {
			if(!AppInfo.isListed("WOG")) {
				final Menu otherGamesList = new Menu(this);
				otherGamesList.addItem(new ScrollText(139, originY, viewHeight));
				otherGamesList.addItem(new WrappedText(140, 15, screenWidth - 30, 0, originY, viewHeight));
				// Each game adds four items starting at index 2, so the four download buttons sit
				// at indices 5, 9, 13 and 17, the values command 1012 checks.
				for(int i = 0; i < 4; i++) {
					otherGamesList.addItem(new ScrollText(142 + (i << 1), originY, viewHeight));
					otherGamesList.addItem(new ImageRow(gameIcons[i]));
					otherGamesList.addItem(new WrappedText(143 + (i << 1), 15, screenWidth - 30, 0, originY, viewHeight));
					otherGamesList.addItem(new MenuButton(141, 1012, null, -1, font, screenWidth / 2));
				}
				otherGamesList.addItem(new MenuButton(43, 0, mainMenuList, optionsIndex + 3, font, screenWidth / 2));
				otherGamesList.setLink(0, mainMenuList, optionsIndex + 3);
				// Read before addItem, so it is the index the next entry takes.
				gamesMenuIndex = mainMenuList.itemCount();
				mainMenuList.addItem(new MenuButton(139, 0, otherGamesList, 0, font, screenWidth / 2));
			}
			mainMenuList.addItem(new MenuButton(44, 3, null, -1, font, screenWidth / 2));
		}
		helpMenu.addItem(new ScrollText(100, originY, viewHeight));
		helpMenu.addItem(new WrappedText(101, 15, screenWidth - 30, 0, originY, viewHeight));
		helpMenu.addItem(new ScrollText(102, originY, viewHeight));
		helpMenu.addItem(new WrappedText(103, 15, screenWidth - 30, 0, originY, viewHeight));
		helpMenu.addItem(new ScrollText(104, originY, viewHeight));
		helpMenu.addItem(new WrappedText(105, 15, screenWidth - 30, 0, originY, viewHeight));
		helpMenu.addItem(new ScrollText(106, originY, viewHeight));
		helpMenu.addItem(new WrappedText(107, 15, screenWidth - 30, 0, originY, viewHeight));
		helpMenu.addItem(new ScrollText(108, originY, viewHeight));
		helpMenu.addItem(new WrappedText(109, 15, screenWidth - 30, 0, originY, viewHeight));
		// Help is the entry right after options, hence optionsIndex + 1.
		helpMenu.addItem(new MenuButton(43, 0, mainMenuList, optionsIndex + 1, font, screenWidth / 2));
		helpMenu.setLink(0, mainMenuList, optionsIndex + 1);
		optionsMenu.addItem(new ScrollText(8, originY, viewHeight));
		// Ends as the index of the reset button: title 0, optional music 1, vibration, graphics,
		// then reset; for example without MIDI it is 2 + 1 = 3, and with MIDI 4.
		int resetItemIndex = 2;
		musicItem = new ToggleItem(9, true);
		soundItem = new ToggleItem(10, false);
		// The music toggle is only offered when MIDI is supported, and resetItemIndex moves with
		// it.
		if(SoundPlayer.midiSupported) {
			optionsMenu.addItem(musicItem);
			resetItemIndex++;
		}
		optionsMenu.addItem(new YesNoOption(11,
			6, Settings.vibrationOn ? 1 : 0));
		if(!isPauseMenu) {
			graphicsItem = new LabelItem(this, 27);
			optionsMenu.addItem(graphicsItem);
			resetItemIndex++;
		}
		if(!isPauseMenu) {
			optionsMenu.addItem(new MenuButton(16, 0, resetMenu, 0, font, screenWidth / 2));
		}
		optionsMenu.addItem(new MenuButton(43, 0, mainMenuList, optionsIndex, font, screenWidth / 2));
		optionsMenu.setLink(0, mainMenuList, optionsIndex);
		if(!isPauseMenu) {
			aboutMenu.addItem(new ScrollText(7, originY, viewHeight));
			String aboutText = "Pixel Harbor\n";
			String version = Settings.getAppProperty("MIDlet-Version");
			// The version line is added only when the MIDlet-Version property is non-empty.
			if(!version.equals("")) aboutText += "version " + version + "\n";
			aboutText += AppInfo.code + "\n\n" + "produced by:\nIvan Petrov"
				+ "\n\n" + "art:\nPavel Sidorov\n\n"
				+ "publishing & marketing:\nNorthgate Media\n\n"
				+ Settings.siteUrl + "\ninfo@pixelharbor.example\n(c) Brightforge Games 2010";
			aboutMenu.addItem(new WrappedText(aboutText, screenWidth / 2,
				screenWidth - 30, 2, originY, viewHeight));
			// The site button, sending 1000, appears only when a site URL is configured.
			if(!Settings.siteUrl.equals("") && !isPauseMenu) {
				aboutMenu.addItem(new MenuButton(13, 1000, null, -1, font, screenWidth / 2));
			}
			aboutMenu.addItem(new MenuButton(43, 0, mainMenuList, optionsIndex + 2, font, screenWidth / 2));
			aboutMenu.setLink(0, mainMenuList, optionsIndex + 2);
		}
		if(!isPauseMenu) {
			resetMenu.addItem(new ScrollText(37, originY, viewHeight));
			resetMenu.addItem(new MenuButton(2, 1007,
				optionsMenu, resetItemIndex, font, screenWidth / 2));
			resetMenu.addItem(new MenuButton(3, 0,
				optionsMenu, resetItemIndex, font, screenWidth / 2));
			resetMenu.setLink(0, optionsMenu, resetItemIndex);
		}
		// Pause menus and later visits read the current volumes into the toggles and go straight
		// to a list; the first front-end visit zeroes them and asks about sound.
		if(isPauseMenu || !showIntro) {
			// set item values
			musicItem.value = SoundPlayer.getMusicVolume();
			soundItem.value = SoundPlayer.getSfxVolume();
			// One-shot prompt whose only button sends 1020, with the country list's back button
			// aimed at the top of the main list.
			if(showFullVersionPrompt) {
				// show the prompt leading to the license list
				showFullVersionPrompt = false;
				final Menu promptMenu = new Menu(this);
				promptMenu.addItem(new WrappedText(Lang.getString(55), screenWidth / 2,
					screenWidth - 30, 2, originY, viewHeight));
				promptMenu.addItem(new MenuButton(19, 1020, null, -1, font, screenWidth / 2));
				returnMenu = mainMenuList;
				returnIndex = 0;
				setList(promptMenu, 0);
			} else {
				// show main menu
				setList(mainMenuList, 0);
			}
		} else {
			// reset item values
			musicItem.value = 0;
			soundItem.value = 0;
			// ask whether to turn the sound on
			final Menu soundPromptMenu = new Menu(this);
			soundPromptMenu.addItem(new ScrollText(18, originY, viewHeight));
			soundPromptMenu.addItem(new MenuButton(2, 1, mainMenuList, 0, font, screenWidth / 2));
			soundPromptMenu.addItem(new MenuButton(3, 2, mainMenuList, 0, font, screenWidth / 2));
			// Items are title 0, yes 1 and no 2; focus starts on no when both music and effects
			// volumes are at or below zero, otherwise on yes.
			setList(soundPromptMenu, SoundPlayer.getMusicVolume() <= 0 && SoundPlayer.getSfxVolume() <= 0 ? 2 : 1);
		}
	}

	// frontend menu rendering

	public final void render(Graphics g) {
		// clear the background
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// draw background image
		if (backImage != null) {
			// Centres the background in the view area, not the full screen.
			backImage.drawFrame(g, 0, (screenWidth - backImage.frameWidth) / 2, originY + (viewHeight - backImage.frameHeight) / 2);
		}
		if(inDialog) {
			// draw dialog background
			MapScene.drawMinimap(g, viewHeight, smallScreen ? 0 : topBar.frameHeight);
		} else if(inCodeEntry) {
			// draw activation code
			Graphics g2 = g;
			int textY = codeTextY;
			final int textX = screenWidth / 2;
			g2.setFont(altFont.getFont());
			for(int i = 0; i < codeHintLines.length; i++) {
				altFont.drawAligned(g2, codeHintLines[i], textX, textY, 0xffffff, 2);
				textY += altFont.getHeight();
			}
			int cursorX;
			// Centres three box frames with two 6-pixel gaps; for example a 240-pixel screen and
			// 60-pixel frames give (240 - 180 - 12) / 2 = 24.
			cursorX = (screenWidth - digitSprite.frameWidth * 3 - 12) / 2;
			int midX = cursorX;
			for(int i = 0; i < 3; i++) {
				digitSprite.drawFrame(g2, 0, midX, codeDigitsY);
				midX += digitSprite.frameWidth + 6;
			}
			// Digits come in three groups of five; the second and third groups are shifted by 12
			// and 22 pixels, so digit 7 lands at cursorX + 12 + 7 × cursor width.
			for(int i = 0; i < 15; i++) {
				int imageX = 0;
				if(i < 5) imageX = cursorX + 2 + i * digitCursor.frameWidth;
				else {
					if(i < 10)
						imageX = cursorX + 6 + i * digitCursor.frameWidth + 6;
					else
						imageX = cursorX + 10 + i * digitCursor.frameWidth + 12;
				}
				// Empty slots (-1) draw nothing, and filled ones use MapScene's digit sprite.
				if(codeDigits[i] != -1) {
					MapScene.digitSprite.drawFrame(g2, codeDigits[i],
						imageX, codeDigitsY + 1);
				}
				// The cursor is drawn as two frames, one above the boxes and one below them.
				if(i == cursorIndex) {
					digitCursor.drawFrame(g2, 0, imageX, codeDigitsY - 6);
					digitCursor.drawFrame(g2, 1, imageX, codeDigitsY
						+ digitSprite.frameHeight + 2);
				}
			}
		} else if(itemList != null) {
			// draw currently selected menu button background
			if (itemList.focus != -1) {
				MenuItem focusedItem = itemList.getItem(itemList.focus);
				if(focusedItem.isSelectable()) {
					// Puts the highlight under the focused row: list top, plus the focus bar
					// position divided by ten, minus the scroll offset, plus the button margin.
					final int buttonY = originY + itemList.topOffset + focusBarPos / 10 - scrollOffset + buttonTopMargin;
					// Tiles the button image across the whole width.
					for(int bx = 0; bx < Scene.screenWidth; bx += buttonImage.frameWidth) {
						buttonImage.drawFrame(g, 0, bx, buttonY);
					}
				}
			}
			// The list is drawn into a band 4 pixels larger on each side than the view.
			drawList(g, originY - 4, viewHeight + 8);
		}
		// draw screen frame
		final int by = screenHeight - bottomBar.frameHeight;
		for(int bx = 0; bx < screenWidth; bx += bottomBar.frameWidth) {
			bottomBar.drawFrame(g, 0, bx, by);
		}
		if(itemList != null && !(inDialog || inCodeEntry)) {
			// draw menu separators
			final int topShaderY = originY - shader.frameHeight;
			final int bottomShaderY = by - shader.frameHeight;
			for(int sx = 0; sx < screenWidth; sx += shader.frameWidth) {
				shader.drawFrame(g, 0, sx, topShaderY);
				shader.drawFrame(g, 1, sx, bottomShaderY);
			}
			// draw scroll bar
			if(itemList.totalHeight > viewHeight) {
				g.setColor(0xbbbbbb);
				g.fillRect(screenWidth - 3, thumbY, 2, thumbHeight);
			}
			// draw softkey prompts
			if (itemList.focus != -1) {
				// Softkey frames: 0 on the left for a selectable item, 3 in the middle for an
				// Adjustable one, 1 on the right when the list has a link.
				if (itemList.getItem(itemList.focus).isSelectable()) {
					softKeys.drawFrame(g, 0, 0, screenHeight - softKeys.frameHeight);
				}
				if (itemList.getItem(itemList.focus) instanceof Adjustable) {
					softKeys.drawFrame(g, 3, (screenWidth - softKeys.frameWidth) / 2, screenHeight - softKeys.frameHeight);
				}
			}
			if(itemList.hasLink())
				softKeys.drawFrame(g, 1, screenWidth - softKeys.frameWidth, screenHeight - softKeys.frameHeight);
		}
		// Dialog and code entry show only the right softkey.
		if(inDialog || inCodeEntry)
			softKeys.drawFrame(g, 1, screenWidth - softKeys.frameWidth, screenHeight - softKeys.frameHeight);
		// The left confirm prompt appears only once the last slot holds a digit, though the
		// confirm keys are accepted earlier.
		if(inCodeEntry && cursorIndex == 14 && codeDigits[14] != -1) {
			softKeys.drawFrame(g, 0, 0, screenHeight - softKeys.frameHeight);
		}
		// draw top frame
		if(!smallScreen) {
			for(int bx = 0; bx < screenWidth; bx += topBar.frameWidth) {
				topBar.drawFrame(g, 0, bx, 0);
			}
			logo.drawFrame(g, 0, (screenWidth - logo.frameWidth) / 2, (topBar.frameHeight - logo.frameHeight) / 2);
		}
	}

	// frontend input processing

	public final void onKeyPressed(int key) {
		// Only the listed key codes close the dialog; any other key is ignored and the dialog
		// stays.
		if(inDialog) {
			if(!(key == 16 ||
					key == 5 ||
					key == 17 ||
					key == 18 ||
					key == 19 ||
					key == 11))
				return;
			inDialog = false;
			// if invoked by game, start level after closing dialog
			if(dialogPending) {
				unload();
				ScreenLoader.resumeGame();
			}
			return;
		}
		if(inCodeEntry) {
			// Digit keys write straight into the current slot.
			if(key >= 0 && key <= 9) {
				codeDigits[cursorIndex] = key;
				// The cursor stops at slot 14, so further digits overwrite the last slot.
				if(cursorIndex < 14) cursorIndex++;
				return;
			} else if(key == 17 || key == 16) {
				// check the entered activation code
				String laneCode = "";
				for(int i = 0; i < 15; i++) {
					laneCode += Integer.toString(codeDigits[i]);
				}
				inCodeEntry = false;
				// itemList is untouched during code entry, so on failure the back button returns
				// to the list and focus that were current before entry began.
				if(!KeyValidator.isValidCode(laneCode)) {
					// display error message
					final Menu errorMenu = new Menu(this);
					errorMenu.addItem(new ScrollText(172, originY, viewHeight));
					errorMenu.addItem(new MenuButton(43,
						0,
						itemList, itemList.focus, font, screenWidth / 2));
					errorMenu.setLink(0, itemList, itemList.focus);
					setList(errorMenu, 0);
				} else {
					// register the game
					Settings.regKey = laneCode;
					Settings.saveSettings();
					// display message
					final Menu menu = new Menu(this);
					menu.addItem(new ScrollText(171, originY, viewHeight));
					menu.addItem(new MenuButton(20,
						0,
						mainMenuList, 0, font, screenWidth / 2));
					menu.setLink(0, mainMenuList, 0);
					setList(menu, 0);
				}
				return;
			} else if(key == 18 || key == 19) {
				// cancel game code entry
				inCodeEntry = false;
				return;
			} else if(key == 15 || key == 20) {
				// erase previous digit
				if(cursorIndex > 0) {
					cursorIndex--;
					codeDigits[cursorIndex] = -1;
				}
				return;
			} else if(key == 13) {
				// move to the next digit
				if(cursorIndex < 14) {
					// Advancing fills an empty slot with 0 first, so skipped slots never stay -1.
					if(codeDigits[cursorIndex] == -1) {
						codeDigits[cursorIndex] = 0;
					}
					cursorIndex++;
				}
				return;
			} else if(key == 12) {
				// Wraps within 0..9; an empty slot (-1) goes to 0 on this key, and to -2 and then
				// 9 on the decrement key below.
				codeDigits[cursorIndex]++;
				if(codeDigits[cursorIndex] > 9)
					codeDigits[cursorIndex] = 0;
				return;
			} else if(key == 14) {
				codeDigits[cursorIndex]--;
				if(codeDigits[cursorIndex] < 0)
					codeDigits[cursorIndex] = 9;
				return;
			}
			return;
		}
		// handle normal menu input
		handleKey(key, false);
	}

	public final void onEvent(final int id, final Object object) {
		// Event 100 ends the reload started by onLayout: it hides the progress overlay, syncs the
		// graphics item to the stored quality and re-enters the scene.
		if (id == 100) {
			((LoadProgress) GameCanvas.overlay).stop();
			LoadProgress.visible = false;
			graphicsItem.value = Settings.graphicsQuality;
			enter();
			Settings.splashActive = false;
		} else if (id == 1) {
			showMessageById(21, true, 1020, true, false);
		} else if (id == 2) {
			showMessageById(22, true, 1020, true, false);
		} else if (id == 3 || id == 5) {
			// Shows the message only while a submission from submitScore is pending, and clears it
			// so a second event does nothing.
			if(scoreSubmitter != null) {
				scoreSubmitter = null;
				showMessage(Lang.getString(28), true,
					1005, false, false);
				return;
			}
		} else if (id == 6) {
			// Reports the player's place from HighScores, with an OK button that opens the
			// scoreboard through 1005.
			showMessage(Lang.getString(35)
				+ "\n\n" + Lang.getString(36)
				+ ": " + HighScores.playerPlace, true,
				1005, false, false);
		} else if (id == 7) {
			// show scoreboard
			showScoreboard();
		} else if (id == 8) {
			// submit scores under the given name
			submitScore(object.toString());
		}
	}

	public final void onCommand(int id) {
		if(id == 1000) {
			Settings.openUrl(Settings.siteUrl, false);
		} else if(id == 1002) {
			Settings.openUrl("", true);
		} else if(id == 1005) {
			showScoreboard();
		} else if(id == 1006) {
			// cancel the running score submission
			if(scoreSubmitter != null) scoreSubmitter.cancel();
		} else if(id == 1004) {
			// let user enter a new scoreboard nickname
			new TextInputForm(TextInputForm.MODE_STRING, this,
				Lang.strings[32],
				Lang.strings[38],
				Lang.strings[32],
				Lang.strings[24],
				20, HighScores.playerName).show();
		} else if(id == 1007) {
			// Resets and saves both the progress data and the campaign.
			GameData.resetDefaults();
			GameData.saveProgress();
			GameData.resetCampaign();
			GameData.saveCampaign();
		} else if(id == 1008) {
			// start a new game
			if (isPauseMenu) {
				// resume the current level
				unload();
				ScreenLoader.resumeGame();
			} else {
				// start campaign
				if (GameData.maxLevel <= 0) {
					ScreenLoader.startLevel(false);
				} else {
					Settings.splashActive = true;
					final Menu levelMenu = new Menu(this);
					levelMenu.addItem(new ScrollText(96, originY, viewHeight));
					// One row per unlocked level, capped at 30; the title is item 0, so level n is
					// item n + 1.
					int levelCount = GameData.maxLevel + 1;
					if (levelCount > 30) {
						levelCount = 30;
					}
					for (byte i = 0; i < levelCount; i++) {
						levelMenu.addItem(new LevelItem(i));
					}
					levelMenu.addItem(new MenuButton(43,
						0, mainMenuList,
						0, font, screenWidth / 2));
					levelMenu.setLink(0, mainMenuList, 0);
					// Focuses the current level's row; for example maxLevel 4 gives rows 1..5 with
					// back at 6, and currentLevel 2 focuses row 3, while at the 30-level cap with
					// currentLevel 29 or more the focus goes to the title.
					int focusIndex = GameData.currentLevel + 1;
					if (GameData.maxLevel == 30 && GameData.currentLevel >= 29) {
						focusIndex = 0;
					}
					setList(levelMenu, focusIndex);
					Settings.splashActive = false;
				}
			}
		} else if(id == 1009) {
			// restart the current level
			Settings.splashActive = true;
			GameMidlet.canvas.repaint();
			new ResetGameThread().start();
		} else if(id == 1010) {
			// save the game
			ScreenLoader.openShop(false);
		} else if(id == 1011) {
			// quit the game
			inDialog = true;
			dialogPending = false;
		} else if(id == 1012) {
			// The focus index picks the game, matching the button positions 5, 9, 13 and 17 set up
			// in buildMenus.
			final int selectedItem = itemList.focus;
			if(selectedItem == 5 // TANKZors
				) Settings.openUrl("http://pixelharbor.example/down/tankzors.php", true);
			else if(selectedItem == 9 // PIPYaki
				) Settings.openUrl("http://pixelharbor.example/down/pipyaki.php", true);
			else if(selectedItem == 13 // Robodef
				) Settings.openUrl("http://pixelharbor.example/down/robodef.php", true);
			else if(selectedItem == 17 // other
				) Settings.openUrl("http://pixelharbor.example/down/mogames.php", true);
		} else if(id == 1017) {
			// Remembers where the unlock request came from, so the country list's back button
			// returns there.
			returnMenu = itemList;
			returnIndex = itemList.focus;
			showMessageById(166, true, 1020, false, false);
		} else if(id == 1020) {
			// Skips the country list when a country was already chosen.
			if(CountryLicense.selected != -1) showLevelInfo();
			else showLevelList();
		} else if(id == 1013) {
			// The country list has a title at item 0, so the focused row minus one is the country
			// index; it is stored as selected and its countryId is saved.
			Settings.launchCount = CountryLicense.getCountry(CountryLicense.selected = itemList.focus - 1).countryId;
			Settings.saveSettings();
			showLevelInfo();
		} else if(id == 1014) {
			showLevelList();
		} else if(id == 1015) {
			showMessageById(26, false, -1, true, false);
			CountryEntry c = CountryLicense.getCountry(CountryLicense.selected);
			// Shows a waiting message with no button, then passes the country's number and the
			// label from buildLevelLabel to SmsSender with this scene.
			SmsSender.send(c.number1, buildLevelLabel(c), this);
		} else if(id == 1016) {
			setList(mainMenuList, 0);
		} else if(id == 1018) {
			// display input screen
			cursorIndex = 0;
			codeDigits = new int[15];
			for(int i = 0; i < 15; i++)
				codeDigits[i] = -1;
			codeHintLines = altFont.wrap(Lang.getString(170),
				screenWidth - 8);
			// Total height of the hint lines, the digit row, a cursor above and below, and 8
			// pixels of spacing, used to centre the block vertically in the view.
			int setHeight = 8 + digitSprite.frameHeight
				+ digitCursor.frameHeight * 2
				+ altFont.getHeight() * codeHintLines.length;
			codeTextY = originY + (viewHeight - setHeight) / 2;
			// The digits start below the hint text, 6 pixels of gap and one cursor height, leaving
			// room for the top cursor frame.
			codeDigitsY = codeTextY
				+ altFont.getHeight() * codeHintLines.length
				+ 6 + digitCursor.frameHeight;
			inCodeEntry = true;
		} else if(id == 1019) {
			try {
				// Any exception while activating the games entry is ignored.
				mainMenuList.focus = gamesMenuIndex;
				mainMenuList.getItem(gamesMenuIndex).onActivate();
			} catch(Exception _pc) { }
		} else if(id == 1100) {
			// Starts the records page at the player's place when scores are loaded, otherwise at
			// place 1.
			int startPlace = 1;
			if(HighScores.loaded)
				startPlace = HighScores.playerPlace;
			Settings.openUrl("http://wap.pixelharbor.example/records.php?release=1&start="
				+ startPlace, false);
		}
	}

	/**
	 * With ok the message gets one button sending okCommand and focus 0; without it nothing is
	 * focused, and okTransparent binds okCommand to the link instead, which submitScore uses so
	 * the link sends 1006 and cancels.
	 */
	private void showMessage(String text, boolean ok, int okCommand,
			boolean scrollText, boolean okTransparent) {
		final Menu menu = new Menu(this);
		if(scrollText) {
			menu.addItem(new ScrollText(text, originY, viewHeight));
		} else {
			menu.addItem(new WrappedText(text, screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
		}
		if(ok) {
			menu.addItem(new MenuButton(20,
				okCommand, null, -1, font, screenWidth / 2));
			setList(menu, 0);
		} else {
			setList(menu, -1);
			if(okTransparent)
				menu.setLink(okCommand, null, -1);
		}
	}

	private void showMessageById(int stringId, boolean ok, int okCommand,
			boolean scrollText, boolean okTransparent) {
		showMessage(Lang.getString(stringId), ok, okCommand, scrollText, okTransparent);
	}

	/**
	 * Sends the name, game and build ids, device model and, for each level below maxLevel, its
	 * best score and rating, with a checksum over the same values.
	 */
	private void submitScore(String playerName) {
		// initiate communication with server
		showMessageById(26, false, 1006, true, true);
		scoreSubmitter = new HighScores();
		String scoreURI = "";
		
		// prepare URI
		scoreURI += "http://pixelharbor.example/addrecord.php?" + "name=" + encodeParam(playerName) +
				"&";
		scoreURI += "gameid=" + Settings.gameId + "&";
		scoreURI += "build_id=" + AppInfo.code + "&";
		scoreURI += "model=" + Settings.getDeviceModel() + "&";
		scoreURI += "levels=" + GameData.maxLevel + "&";
		String hashSeed = "";
		hashSeed += Settings.gameId;
		hashSeed += AppInfo.code;
		for(int i = 0; i < GameData.maxLevel; i++) {
			scoreURI += "score" + i + "=" + GameData.bestScores[i] + "&";
			scoreURI += "rating" + i + "=" + GameData.bestProgress[i] + "&";
			hashSeed += GameData.bestScores[i];
			hashSeed += GameData.bestProgress[i];
		}
		// add CRC hash
		byte[] seedBytes = hashSeed.getBytes();
		long crc = 0;
		// Mixes each byte with the next one using index weights mod 21 and mod 19; a seed shorter
		// than two bytes leaves the checksum at 0.
		for(int i = 0; i < seedBytes.length - 1; i++) {
			crc += seedBytes[i] * (i % 21) + i - seedBytes[i + 1] * (i % 19);
		}
		// Java's remainder keeps the sign, so the value sent lies in -9999..9999.
		crc %= 10000;
		scoreURI += "crc=" + crc;
		System.out.println("'" + scoreURI + "'");
		System.out.println("'" + hashSeed + "'");
		scoreSubmitter.fetch(scoreURI, playerName, this);
	}

	/**
	 * Percent-encodes the UTF-8 bytes of value, keeping only letters, digits and - _ . ~; a space
	 * becomes %20 and é (bytes C3 A9) becomes %C3%A9, and the platform's default encoding is used
	 * when UTF-8 is unavailable.
	 */
	static String encodeParam(String value) {
		byte[] bytes;
		try {
			bytes = value.getBytes("UTF-8");
		} catch(java.io.UnsupportedEncodingException _e) {
			bytes = value.getBytes();
		}
		final String hex = "0123456789ABCDEF";
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < bytes.length; i++) {
			int c = bytes[i] & 0xff;
			if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')
					|| c == '-' || c == '_' || c == '.' || c == '~') {
				sb.append((char) c);
			} else {
				sb.append('%');
				sb.append(hex.charAt(c >> 4));
				sb.append(hex.charAt(c & 0x0f));
			}
		}
		return sb.toString();
	}

	/**
	 * Clearing scoreSubmitter stops late events 3 and 5 from showing a submission message over the
	 * board.
	 */
	private void showScoreboard() {
		// display the scores
		scoreSubmitter = null;
		final Menu menu = new Menu(this);
		menu.addItem(new ScrollText(4, originY, viewHeight));
		HighScores.loadScores();
		final long totalPoints = GameData.totalBestScore();
		// Three texts: nothing scored yet, local total with the server score when HighScores
		// loaded, or local total only.
		if(totalPoints == 0) {
			String msg = Lang.getString(31)
				+ ": 0\n\n" + Lang.getString(34);
			menu.addItem(new WrappedText(msg, screenWidth / 2, screenWidth - 30, 2,
				originY, viewHeight));
		} else if(HighScores.loaded) {
			// display local and server scores
			String msg = Lang.getString(31)
				+ ": \n" + totalPoints + "\n(" + Lang.getString(17)
				+ ": " + HighScores.playerScore + ")";
			menu.addItem(new WrappedText(msg, screenWidth / 2, screenWidth - 30, 2,
				originY, viewHeight));
		} else {
			// display local scores only
			String msg = Lang.getString(31) + ": \n" +
				totalPoints + "\n\n" + Lang.getString(33);
			menu.addItem(new WrappedText(msg, screenWidth / 2, screenWidth - 30, 2,
				originY, viewHeight));
		}
		// The nickname button (command 1004) appears only when there is something to submit.
		if(totalPoints != 0) {
			menu.addItem(new MenuButton(32,
				1004, null, -1, font, screenWidth / 2));
		}
		menu.addItem(new MenuButton(30, 1100, null, -1, font, screenWidth / 2));
		menu.addItem(new MenuButton(43, 0, mainMenuList, backIndex, font, screenWidth / 2));
		menu.setLink(0, mainMenuList, backIndex);
		setList(menu, 0);
	}

	public final void onMusicOn() {
		SoundPlayer.playMusic("/music/menu.mid");
		if(musicItem != null)
			musicItem.value = SoundPlayer.getMusicVolume();
	}

	public final void onSoundOn() {
		if(soundItem != null)
			soundItem.value = SoundPlayer.getSfxVolume();
	}

	/**
	 * Clears list, toggles, key-repeat state and any pending submission, so the next showMenu
	 * starts from scratch.
	 */
	public final void reset() {
		itemList = null;
		musicItem = null;
		soundItem = null;
		repeatTimer = 0;
		lastKey = 0;
		graphicsItem = null;
		scoreSubmitter = null;
	}

	public final void onLayout() {
		// apply a changed setting and reload
		if(graphicsItem != null && Settings.graphicsQuality != graphicsItem.value) {
			Settings.graphicsQuality = graphicsItem.value;
			LoadProgress.visible = true;
			LoadProgress.progress = 0;
			// Progress steps grow with quality, with two extra from level 7; for example level 7
			// gives 1 + 7 + 2 = 10.
			LoadProgress.total = 1 + Settings.graphicsQuality;
			if (Settings.graphicsQuality >= 7) LoadProgress.total += 2;
			Settings.splashActive = true;
			canvas.repaint();
			unload();
			((LoadProgress) GameCanvas.overlay).start();
			new ResetThread().start();
		}
		if(itemList == mainMenuList) {
			// check for registration
			if(isUnlocked != KeyValidator.isValidCode(Settings.regKey)) {
				showIntro = false;
				buildMenus();
			}
			// check if score board can be updated
			if (needsScoreSubmit && !showIntro && !isPauseMenu) {
				// Opens the scoreboard only when the local total is above the server score, and
				// clears the flag so it happens once.
				if (GameData.totalBestScore() > HighScores.playerScore) {
					needsScoreSubmit = false;
					onCommand(1005);
				}
			}
		}
	}

	/**
	 * Levels with index 3 and up open the unlock prompt through command 1017 unless the stored key
	 * is valid.
	 */
	public static void startGame(byte levelIndex) {
		// levels from the fourth on need a registered copy
		if(!KeyValidator.isValidCode(Settings.regKey) && levelIndex >= 3) {
			ScreenLoader.mainMenu.onCommand(1017);
		} else {
			GameData.currentLevel = levelIndex;
			// Levels 0 and 1 call startLevel with false, later ones with true.
			if (levelIndex <= 1)
			{
				ScreenLoader.startLevel(false);
			}
			else
			{
				ScreenLoader.startLevel(true);
			}
		}
	}
	
	/**
	 * Back goes to the unlock entry, index 1 in the front-end list and 2 in the pause list, both
	 * in the layout used while not unlocked.
	 */
	private void showLevelInfo()
	{
		final Menu menu = new Menu(this);
		CountryEntry country = CountryLicense.getCountry(CountryLicense.selected);
		String msg = Lang.getString(159) + " - " + country.title + ", " + Lang.getString(167)
				+ "\n\n" + buildLevelLabel(country) + "\n\n" + Lang.getString(168)
				+ " " + country.number1 + ".\n\n" + Lang.getString(162)
				+ " " + country.cost1 + ".\n\n" + Lang.getString(169);
		menu.addItem(new ScrollText(19, originY, viewHeight));
		menu.addItem(new WrappedText(msg, 15, screenWidth - 30, 0, originY, viewHeight));
		menu.addItem(new MenuButton(23, 1015, null, -1, font, screenWidth / 2));
		menu.addItem(new MenuButton(165, 1018, null, -1, font, screenWidth / 2));
		menu.addItem(new MenuButton(164, 1014, null, -1, font, screenWidth / 2));
		menu.addItem(new MenuButton(43, 0, mainMenuList, isPauseMenu ? 2 : 1, font, screenWidth / 2));
		menu.setLink(0, mainMenuList, isPauseMenu ? 2 : 1);
		returnMenu = menu;
		// Index 4 is the change-country button, so returning from the country list refocuses it.
		returnIndex = 4;
		setList(menu, 0);
	}
	
	private void showLevelList()
	{
		final Menu menu = new Menu(this);
		menu.addItem(new ScrollText(155, originY, viewHeight));
		// Countries take items 1..countryCount after the title, the same offset command 1013
		// removes.
		for(int i = 0; i < CountryLicense.countryCount(); i++) {
			menu.addItem(new MenuButton(CountryLicense.getCountry(i).title, 1013, null, -1, font, screenWidth / 2));
		}
		menu.addItem(new MenuButton(43, 0, returnMenu, returnIndex, font, screenWidth / 2));
		menu.setLink(0, returnMenu, returnIndex);
		// Focuses the chosen country, or the title when none is chosen (-1 + 1 = 0).
		setList(menu, CountryLicense.selected + 1);
	}
	
	/**
	 * Builds the message text that command 1015 sends and showLevelInfo displays, so both show the
	 * same label.
	 */
	private static String buildLevelLabel(CountryEntry entry)
	{
		return entry.text1 + " " + "pixhar" + " "
			+ AppInfo.code + 1
			+ " " + Settings.gameId;
	}
}
