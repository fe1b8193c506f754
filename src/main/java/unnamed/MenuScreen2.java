/*
 * Runs the menu screen on top of ScrollPane. loadResources loads the shared sprites and works out
 * the list area (originY, viewHeight). buildMenus then links Menu objects whose back buttons and
 * links return to fixed main-menu indices. Keys go to onKeyPressed, which first handles a dialog
 * mode and a 15-digit code-entry mode and otherwise passes them to handleKey. Menu buttons send
 * command ids to onCommand, and asynchronous results come back through onEvent. The mode flags
 * dialogActive and enteringCode decide at once what tick, render and key handling do, so
 * loadResources must run before showMenu or render.
 */
package unnamed;

import engine.Settings;
import engine.GameCanvas;
import engine.GameMidlet;
import engine.Scene;
import engine.Lang;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Sprites are static and public fields are read from outside, so the loaded images outlive any one
 * instance; per-instance fields hold menus and the mode state.
 */
public final class MenuScreen2 extends ScrollPane {
    /**
     * When set, onLayout on the main menu opens the scores screen once, and only if the total best
     * score beats the stored player score; the flag is then cleared.
     */
    public static boolean recordPending;
    public static Sprite topImage;
    /**
     * Loaded only without touch; paintSoftKeys uses frame 0 for select, 1 for back, 2 for the
     * alternate left icon and 3 for adjust.
     */
    private static Sprite softKeysImage;        // four soft key icons for soft key bar
    public static Sprite bottomImage;         // bottom bar
    public static Sprite shaderImage;
    public static Sprite backImage;           // background image
    public static Sprite logoImage;
    public static Sprite buttonImage;          // menu selection bar
    public static Sprite ratingSmallImage;
    private static Sprite ekImage;               // code field background
    private static Sprite ekCursorImage;         // code entry cursor
    public static Sprite touchBottomImage;    // touch version bottom bar
    /**
     * paintSoftKeys uses frame 0 for select, 1 for back, 2 for the alternate left icon, and 3 and
     * 4 for the two adjust halves.
     */
    private static Sprite touchSoftKeysImage; // touch soft key bar (5 parts)
    public static Sprite touchButtonHlImage;  // per-item selection highlight for touch
    /**
     * Set by showMenu; it changes the main-menu entries, makes command 1008 resume play and blocks
     * the automatic scores prompt.
     */
    private boolean paused;                     // true for the pause menu variant
    /**
     * When true and not paused, buildMenus opens the first-run sound prompt instead of the main
     * menu.
     */
    private boolean showIntro;
    private Menu mainMenu;
    private ToggleItem musicSlider;             // music volume slider
    private ToggleItem sfxSlider;               // sfx volume slider
    private LabelItem graphicsSelector;         // graphics quality selector
    private static int buttonTopMargin;         // vertical offset of the selection bar
    /**
     * While true, tick skips scrolling, render draws the minimap and only six key codes do
     * anything, which is closing the dialog.
     */
    private boolean dialogActive;
    /**
     * True when showMenu was called with a dialog, so closing it unloads this screen and resumes
     * the game; command 1011 clears it so closing only returns to the menu.
     */
    private boolean deferredExit;
    /**
     * Result of the key check at the last buildMenus; onLayout compares it with a fresh check to
     * know when the unlock entries must be rebuilt.
     */
    private static boolean keyValid;
    private HighScores scoreUploader;           // score uploader
    private int nameCursor;                     // cursor position in digit entry
    /**
     * Always 15 slots once command 1018 has run; it stays null until then.
     */
    private int[] nameDigits;                   // digit values (-1 = empty)
    private String[] wrappedLines;                // wrapped prompt text lines
    private int textTopY;                       // Y of first text line
    private int cursorY;                        // Y of digit row
    /**
     * While true, tick skips scrolling, render draws the digit entry and onKeyPressed edits
     * nameDigits instead of moving through the list.
     */
    private boolean enteringCode;
    private Image[] gameIcons;                  // icons of the promoted games
    /**
     * Only set when the games menu is built; command 1019 uses it to jump to that entry.
     */
    private int gamesMenuIndex;                 // main menu index of the games entry
    /**
     * Back target for showLevelList; command 1017, the hint dialog and showLevelInfo each set it
     * with returnIndex before the country list can open.
     */
    private Menu returnMenu;                    // menu to return to from record info
    private int returnIndex;                    // cursor index in return menu
    /**
     * Set only on the non-paused build; showScores uses it for its back button and link.
     */
    private int backIndex;                      // main menu index of the scores entry
    private boolean showHintDialog;
    private boolean showRateDialog;

    /**
     * Nothing is loaded here; loadResources must be called before the screen is shown.
     */
    public MenuScreen2(final GameCanvas canvas) {
        super(canvas);
    }

    /**
     * A Throwable during loading is caught and ends loading, so sprites after the failing one stay
     * unset. The layout code below reads shaderImage and the bottom bar directly. Always returns
     * true.
     */
    public final boolean loadResources() {
        try {
            // Two frames: render draws frame 0 as the strip above the list and frame 1 as the
            // strip above the bottom bar.
            MenuScreen2.shaderImage = Sprite.loadSprite("menu/shader.png", 2);
            // Small screens have no top bar or logo; originY and render test the same flag before
            // reading topImage and logoImage.
            if (!Scene.smallScreen) {
                MenuScreen2.topImage = Sprite.loadSprite("menu/top.png", 1);
                MenuScreen2.logoImage = Sprite.loadSprite("menu/logo.png", 1);
            }
            MenuScreen2.bottomImage = Sprite.loadSprite("menu/bottom.png", 1);

            // Touch and key layouts load different bar and soft key sprites, so later code must
            // test touchEnabled before using either set.
            if (Scene.touchEnabled) {
                MenuScreen2.touchSoftKeysImage = Sprite.loadSprite("menu/touch_softkeys.png", 5);
                MenuScreen2.touchBottomImage = Sprite.loadSprite("menu/touch_bottom.png", 1);
                MenuScreen2.touchButtonHlImage = Sprite.loadSprite("menu/touch_button_hl.png", 9);
                MenuScreen2.buttonTopMargin = 0;
            } else {
                MenuScreen2.softKeysImage = Sprite.loadSprite("menu/softkeys.png", 4);
                MenuScreen2.buttonImage = Sprite.loadSprite("menu/button.png", 1);
                // This centres the selection bar in one font line and moves it down 2; for example
                // a font height of 20 and a bar height of 14 give (20 - 14) / 2 + 2 = 5.
                MenuScreen2.buttonTopMargin = (font.getHeight() - MenuScreen2.buttonImage.frameHeight) / 2 + 2;
            }
            MenuScreen2.ratingSmallImage = Sprite.loadSprite("rating_small.png", 2);
            MenuScreen2.ekImage = Sprite.loadSprite("ek.png", 1);
            MenuScreen2.ekCursorImage = Sprite.loadSprite("ek_cursor.png", 2);
            // The four promoted-game icons are loaded only when AppInfo.isListed("WOG") is false,
            // and buildMenus builds the games menu under the same test.
            if (!AppInfo.isListed("WOG")) {
                this.gameIcons = new Image[4];
                int i = 0;
                while (i < 4) {
                    // File names run game0.png to game3.png, matching the four entries the games
                    // menu adds.
                    this.gameIcons[i] = Sprite.loadImage("games/game" + i + ".png");
                    ++i;
                }
            }
        } catch (Throwable t) {
        }

        // originY is the top shader height plus the top bar unless compact. viewHeight is what
        // remains above the bottom bar and lower shader. For example, with height 320, shader 8,
        // top 40 and bottom 30, originY is 48 and viewHeight is 234.
        this.originY = MenuScreen2.shaderImage.frameHeight;
        if (!Scene.smallScreen) {
            this.originY += MenuScreen2.topImage.frameHeight;
        }
        // Touch layouts subtract the touch bottom bar height instead of the key bottom bar height,
        // matching the bar render draws.
        if (Scene.touchEnabled) {
            this.viewHeight = Scene.screenHeight - this.originY - MenuScreen2.touchBottomImage.frameHeight - MenuScreen2.shaderImage.frameHeight;
        } else {
            this.viewHeight = Scene.screenHeight - this.originY - MenuScreen2.bottomImage.frameHeight - MenuScreen2.shaderImage.frameHeight;
        }
        // The background image is loaded only when the list area is at least 150 pixels high;
        // render draws it only when it is not null.
        if (this.viewHeight >= 150) {
            try {
                MenuScreen2.backImage = Sprite.loadSprite("menu/back.png", 1);
            } catch (Throwable t) {
            }
        }
        // The first build passes showIntro true, so a non-paused start opens the sound prompt.
        this.showMenu(false, true, false, false, false);
        return true;
    }


    /**
     * Scrolling and animation in ScrollPane stop while a dialog or code entry covers the list.
     */
    public final void tick() {
        if (!this.dialogActive && !this.enteringCode) {
            super.tick();
        }
    }

    /**
     * Stores all five flags first, because buildMenus reads them. With a dialog the menus are not
     * rebuilt and deferredExit is set, so the next closing key leaves the screen. Without a dialog
     * the menu music restarts only when paused.
     */
    public final void showMenu(final boolean paused, final boolean showIntro, final boolean dialogActive, final boolean showHintDialog, final boolean showRateDialog) {
        this.paused = paused;
        this.showIntro = showIntro;
        this.dialogActive = dialogActive;
        this.showHintDialog = showHintDialog;
        this.showRateDialog = showRateDialog;
        if (!this.dialogActive) {
            if (this.paused) {
                SoundPlayer.playMusic("/music/menu.mid");
            }
            this.buildMenus();
            return;
        }
        this.deferredExit = true;
    }

    /**
     * Back buttons in submenus return to fixed main menu indices: settings at optionsIndex, help
     * at optionsIndex+1, about (or the paused submenu) at optionsIndex+2, games at optionsIndex+3.
     * The add order below must keep those positions.
     */
    private void buildMenus() {
        this.mainMenu = new Menu(this);
        final Menu optionsMenu = new Menu(this);
        final Menu aboutMenu = new Menu(this);
        final Menu helpMenu = new Menu(this);
        final Menu resetMenu = new Menu(this);
        final Menu restartMenu = new Menu(this);
        // The key state decides whether the unlock entry (command 1017) is added, which moves
        // every later main-menu index by one.
        MenuScreen2.keyValid = KeyValidator.isValidCode(Settings.regKey);
        int optionsIndex;
        if (this.paused) {
            // The paused menu starts with resume (1008) and shop (1010); the link makes the back
            // key also resume.
            this.mainMenu.addItem(new MenuButton(41, 1008, null, -1, font, Scene.screenWidth / 2));
            this.mainMenu.addItem(new MenuButton(42, 1010, null, -1, font, Scene.screenWidth / 2));
            // When paused, optionsIndex is the settings index: entries 0 and 1, the optional unlock
            // entry, then the 1011 entry, so settings lands at 3 or 4.
            optionsIndex = 3;
            if (!MenuScreen2.keyValid) {
                this.mainMenu.addItem(new MenuButton(19, 1017, null, -1, font, Scene.screenWidth / 2));
                ++optionsIndex;
            }
            this.mainMenu.addItem(new MenuButton(29, 1011, null, -1, font, Scene.screenWidth / 2));
            // The back key on the paused main menu acts like the resume entry.
            this.mainMenu.setLink(1008, null, -1);
        } else {
            this.mainMenu.addItem(new MenuButton(5, 1008, null, -1, font, Scene.screenWidth / 2));
            optionsIndex = 1;
            if (!MenuScreen2.keyValid) {
                this.mainMenu.addItem(new MenuButton(19, 1017, null, -1, font, Scene.screenWidth / 2));
                ++optionsIndex;
            }
            // Not paused: start (1008), the optional unlock entry, then scores (1005), so scores
            // is at index 1 or 2.
            this.mainMenu.addItem(new MenuButton(4, 1005, null, -1, font, Scene.screenWidth / 2));
            // The scores entry index is saved for showScores' back button before optionsIndex moves
            // on to the settings entry.
            this.backIndex = optionsIndex;
            ++optionsIndex;
            // The back key sends command 3, the same command as the last main-menu button added
            // below.
            this.mainMenu.setLink(3, null, -1);
        }
        // Settings opens with focus 1, the first entry after its title.
        this.mainMenu.addItem(new MenuButton(8, 0, optionsMenu, 1, font, Scene.screenWidth / 2));
        this.mainMenu.addItem(new MenuButton(6, 0, helpMenu, 0, font, Scene.screenWidth / 2));
        if (!this.paused) {
            this.mainMenu.addItem(new MenuButton(7, 0, aboutMenu, 0, font, Scene.screenWidth / 2));
        }
        if (this.paused) {
            // Size is taken before adding so the "No" button in restartMenu returns the cursor to
            // the entry that opened it.
            final int size = this.mainMenu.itemCount();
            this.mainMenu.addItem(new MenuButton(39, 0, restartMenu, 1, font, Scene.screenWidth / 2));
            // Restart confirmation has a title, a yes button sending 1009 and a no button back to
            // the restart entry.
            restartMenu.addItem(new ScrollText(40, this.originY, this.viewHeight));
            restartMenu.addItem(new MenuButton(2, 1009, null, -1, font, Scene.screenWidth / 2));
            restartMenu.addItem(new MenuButton(3, 0, this.mainMenu, size, font, Scene.screenWidth / 2));
            restartMenu.setLink(0, this.mainMenu, size);
        } else {
            // The games menu has a title and text, then four items per game: heading, icon, text
            // and a 1012 button. The buttons therefore sit at indices 5, 9, 13 and 17, which
            // command 1012 relies on.
            if (!AppInfo.isListed("WOG")) {
                final Menu gamesMenu = new Menu(this);
                gamesMenu.addItem(new ScrollText(139, this.originY, this.viewHeight));
                gamesMenu.addItem(new WrappedText(140, 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
                for (int i = 0; i < 4; ++i) {
                    // String ids step by two per game; for i = 3 the heading is 148 and the text
                    // is 149.
                    gamesMenu.addItem(new ScrollText(142 + (i << 1), this.originY, this.viewHeight));
                    gamesMenu.addItem(new ImageRow(this.gameIcons[i]));
                    gamesMenu.addItem(new WrappedText(143 + (i << 1), 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
                    gamesMenu.addItem(new MenuButton(141, 1012, null, -1, font, Scene.screenWidth / 2));
                }
                // The games entry follows settings, help and about, hence optionsIndex + 3.
                gamesMenu.addItem(new MenuButton(43, 0, this.mainMenu, optionsIndex + 3, font, Scene.screenWidth / 2));
                gamesMenu.setLink(0, this.mainMenu, optionsIndex + 3);
                // Taken before the add, so it is the index the games entry gets.
                this.gamesMenuIndex = this.mainMenu.itemCount();
                this.mainMenu.addItem(new MenuButton(139, 0, gamesMenu, 0, font, Scene.screenWidth / 2));
            }
            this.mainMenu.addItem(new MenuButton(44, 3, null, -1, font, Scene.screenWidth / 2));
        }
        helpMenu.addItem(new ScrollText(100, this.originY, this.viewHeight));
        if (Scene.touchEnabled) {
            // The help text differs only in the string appended after 101: 201 on touch and 200
            // otherwise.
            helpMenu.addItem(new WrappedText(Lang.getString(101) + Lang.getString(201), 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
        } else {
            helpMenu.addItem(new WrappedText(Lang.getString(101) + Lang.getString(200), 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
        }
        helpMenu.addItem(new ScrollText(102, this.originY, this.viewHeight));
        helpMenu.addItem(new WrappedText(103, 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
        helpMenu.addItem(new ScrollText(104, this.originY, this.viewHeight));
        helpMenu.addItem(new WrappedText(105, 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
        helpMenu.addItem(new ScrollText(106, this.originY, this.viewHeight));
        helpMenu.addItem(new WrappedText(107, 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
        helpMenu.addItem(new ScrollText(108, this.originY, this.viewHeight));
        helpMenu.addItem(new WrappedText(109, 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
        helpMenu.addItem(new MenuButton(43, 0, this.mainMenu, optionsIndex + 1, font, Scene.screenWidth / 2));
        helpMenu.setLink(0, this.mainMenu, optionsIndex + 1);
        optionsMenu.addItem(new ScrollText(8, this.originY, this.viewHeight));
        // resetItemIndex is the index of the reset entry in settings: title 0, optional music
        // slider, toggle, and then graphics when not paused. Without music that is 3, with music
        // 4; the reset dialog returns there.
        int resetItemIndex = 2;
        // Both sliders are always created, so later code can set their values even when the music
        // slider is not added.
        this.musicSlider = new ToggleItem(9, true);
        this.sfxSlider = new ToggleItem(10, false);
        // The music slider is added only when MIDI is supported, which moves the reset entry's
        // index by one.
        if (SoundPlayer.midiSupported) {
            optionsMenu.addItem(this.musicSlider);
            ++resetItemIndex;
        }
        // The vibration option starts at 1 when vibration is on and at 0 otherwise.
        optionsMenu.addItem(new YesNoOption(11, 6, Settings.vibrationOn ? 1 : 0));
        if (!this.paused) {
            // The graphics selector exists only in the non-paused build; onLayout compares its
            // value with the stored quality.
            this.graphicsSelector = new LabelItem(null, 27);
            optionsMenu.addItem(this.graphicsSelector);
            ++resetItemIndex;
        }
        if (!this.paused) {
            optionsMenu.addItem(new MenuButton(16, 0, resetMenu, 0, font, Scene.screenWidth / 2));
        }
        optionsMenu.addItem(new MenuButton(43, 0, this.mainMenu, optionsIndex, font, Scene.screenWidth / 2));
        optionsMenu.setLink(0, this.mainMenu, optionsIndex);
        if (!this.paused) {
            aboutMenu.addItem(new ScrollText(7, this.originY, this.viewHeight));
            String text = "Mob Runner\n";
            final String version;
            // A version line is added only when the MIDlet-Version property is not empty.
            if (!(version = Settings.getAppProperty("MIDlet-Version")).equals("")) {
                text = text + "version " + version + "\n";
            }
            final String aboutText = text + AppInfo.code + "\n\n" + "produced by:\n" + "John Smith\n\n" + "art:\n" + "Jane Doe\n\n" + "publishing & marketing:\n" + "Sample Publishing\n\n" + Settings.siteUrl + "\n" + "info@site.example\n" + "(c) Example Studio 2011\n" + "studio.example";
            aboutMenu.addItem(new WrappedText(aboutText, Scene.screenWidth / 2, Scene.screenWidth - 30, 2, this.originY, this.viewHeight));
            // The site button (1000) is added only when a site URL is set.
            if (!Settings.siteUrl.equals("") && !this.paused) {
                aboutMenu.addItem(new MenuButton(13, 1000, null, -1, font, Scene.screenWidth / 2));
            }
            aboutMenu.addItem(new MenuButton(43, 0, this.mainMenu, optionsIndex + 2, font, Scene.screenWidth / 2));
            aboutMenu.setLink(0, this.mainMenu, optionsIndex + 2);

            resetMenu.addItem(new ScrollText(37, this.originY, this.viewHeight));
            // Yes (1007) and no both return to the reset entry at resetItemIndex.
            resetMenu.addItem(new MenuButton(2, 1007, optionsMenu, resetItemIndex, font, Scene.screenWidth / 2));
            resetMenu.addItem(new MenuButton(3, 0, optionsMenu, resetItemIndex, font, Scene.screenWidth / 2));
            resetMenu.setLink(0, optionsMenu, resetItemIndex);
        }
        // The first-run prompt zeroes both sliders. Its yes button sends 1 and its no button sends
        // 2, and both return to main-menu index 0.
        if (!this.paused && this.showIntro) {
            this.musicSlider.value = 0;
            this.sfxSlider.value = 0;
            final Menu soundPromptMenu = new Menu(this);
            soundPromptMenu.addItem(new ScrollText(18, this.originY, this.viewHeight));
            soundPromptMenu.addItem(new MenuButton(2, 1, this.mainMenu, 0, font, Scene.screenWidth / 2));
            soundPromptMenu.addItem(new MenuButton(3, 2, this.mainMenu, 0, font, Scene.screenWidth / 2));
            // Focus goes to no (index 2) when music and sound volumes are both zero, and to yes
            // (index 1) otherwise.
            this.setList(soundPromptMenu, (SoundPlayer.getMusicVolume() <= 0 && SoundPlayer.getSfxVolume() <= 0) ? 2 : 1);
            return;
        }
        // Sliders follow the player's current volumes whenever the main menu is rebuilt.
        this.musicSlider.value = SoundPlayer.getMusicVolume();
        this.sfxSlider.value = SoundPlayer.getSfxVolume();

        if (showHintDialog) {
            // Clearing the field stops a later rebuild from onLayout from opening the hint again.
            showHintDialog = false;
            Menu m = new Menu(this);
            m.addItem(new WrappedText(Lang.getString(55), Scene.screenWidth / 2, Scene.screenWidth - 30, 2, this.originY, this.viewHeight));
            // The unlock button sends 1020, and the country list's back button returns to
            // main-menu index 0.
            m.addItem(new MenuButton(19, 1020, null, -1, this.font, Scene.screenWidth / 2));
            this.returnMenu = this.mainMenu;
            this.returnIndex = 0;
            this.setList(m, 0);
            return;
        }
        // The rate dialog offers 1021, which restarts the level, and 1009, which runs the reset
        // thread. The flag is cleared so a rebuild does not show it again.
        if (showRateDialog) {
            showRateDialog = false;
            Menu m = new Menu(this);
            m.addItem(new ScrollText(194, this.originY, this.viewHeight));
            m.addItem(new MenuButton(195, 1021, null, -1, this.font, Scene.screenWidth / 2));
            m.addItem(new MenuButton(196, 1009, null, -1, this.font, Scene.screenWidth / 2));
            this.setList(m, 0);
            return;
        }
        this.setList(this.mainMenu, 0);
    }

    /**
     * Draws back to front: black fill, background, the mode content, bottom bar, shaders and
     * scroll thumb, soft keys, then top bar and logo last so they cover list items scrolled above
     * originY.
     */
    public final void render(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Scene.screenWidth, Scene.screenHeight);
        if (MenuScreen2.backImage != null) {
            MenuScreen2.backImage.drawFrame(graphics, 0, (Scene.screenWidth - MenuScreen2.backImage.frameWidth) / 2, this.originY + (this.viewHeight - MenuScreen2.backImage.frameHeight) / 2);
        }
        if (this.dialogActive) {
            // The minimap starts below the top bar, or at 0 on small screens where there is none.
            MapScene.drawMinimap(graphics, this.viewHeight, Scene.smallScreen ? 0 : MenuScreen2.topImage.frameHeight);
        } else if (this.enteringCode) {
            // draw wrapped text
            Graphics g = graphics;
            MenuScreen2 mScreen = this;
            int y = mScreen.textTopY;
            int cx = Scene.screenWidth / 2;
            g.setFont(altFont.getFont());
            for (int i = 0; i < mScreen.wrappedLines.length; i++) {
                altFont.drawAligned(g, mScreen.wrappedLines[i], cx, y, 0xFFFFFF, 2);
                y += altFont.getHeight();
            }
            // draw the three code field backgrounds
            int totalW = ekImage.frameWidth * 3 + 12;
            int bx = (Scene.screenWidth - totalW) / 2;
            int sepX = bx;
            for (int s = 0; s < 3; s++) {
                ekImage.drawFrame(g, 0, sepX, mScreen.cursorY);
                sepX += ekImage.frameWidth + 6;
            }
            // draw digits: 5 + sep + 5 + sep + 5 with gaps
            for (int d = 0; d < 15; d++) {
                int dx;
                if (d < 5) {
                    dx = bx + 2 + d * ekCursorImage.frameWidth;
                } else if (d < 10) {
                    dx = bx + 6 + d * ekCursorImage.frameWidth + 6;
                } else {
                    dx = bx + 10 + d * ekCursorImage.frameWidth + 12;
                }
                // Empty slots (-1) are not drawn; for filled slots the digit value is the
                // digitSprite frame.
                if (mScreen.nameDigits[d] != -1) {
                    MapScene.digitSprite.drawFrame(g, mScreen.nameDigits[d], dx, mScreen.cursorY + 1);
                }
                // draw the cursor above and below the current digit
                if (d == mScreen.nameCursor) {
                    ekCursorImage.drawFrame(g, 0, dx, mScreen.cursorY - 6);
                    ekCursorImage.drawFrame(g, 1, dx, mScreen.cursorY + ekImage.frameHeight + 2);
                }
            }
        } else if (this.itemList != null) {
            if (this.itemList.focus != -1) {
                // The highlight is drawn only for a selectable focused entry, so titles and text
                // never get a bar.
                final MenuItem menuEntry = this.itemList.getItem(this.itemList.focus);
                if (menuEntry.isSelectable()) {
                    // focusBarPos is kept at ten times pixel scale, so 125 moves the bar by 12
                    // pixels.
                    final int buttonY = this.originY
                            + this.itemList.topOffset
                            + this.focusBarPos / 10
                            - this.scrollOffset
                            + MenuScreen2.buttonTopMargin;

                    if (Scene.touchEnabled) {
                        // When the list scrolls, the touch highlight stops 4 pixels short of the
                        // right edge so the thumb drawn at screenWidth - 3 stays visible.
                        final int insetRight = (this.itemList.totalHeight <= this.viewHeight) ? 0 : 4;
                        MenuScreen2.touchButtonHlImage.drawTiledBorder(graphics, 0, buttonY, Scene.screenWidth - insetRight, buttonY + menuEntry.getHeight());
                    } else {
                        // The key-mode bar is tiled across the full width from x 0.
                        for (int i = 0; i < Scene.screenWidth; i += MenuScreen2.buttonImage.frameWidth) {
                            MenuScreen2.buttonImage.drawFrame(graphics, 0, i, buttonY);
                        }
                    }
                }
            }
            // The list is drawn 4 pixels above originY and 8 pixels taller, so edge items reach
            // under the shaders.
            this.drawList(graphics, this.originY - 4, this.viewHeight + 8);
        }
        int i = 0;
        int barY;
        if (Scene.touchEnabled) {
            barY = Scene.screenHeight - MenuScreen2.touchBottomImage.frameHeight;
            for (; i < Scene.screenWidth; i += MenuScreen2.touchBottomImage.frameWidth) {
                MenuScreen2.touchBottomImage.drawFrame(graphics, 0, i, barY);
            }
        } else {
            barY = Scene.screenHeight - MenuScreen2.bottomImage.frameHeight;
            for (; i < Scene.screenWidth; i += MenuScreen2.bottomImage.frameWidth) {
                MenuScreen2.bottomImage.drawFrame(graphics, 0, i, barY);
            }
        }
        // These become paintSoftKeys' showSelect, showBack and showAdjust: select when the entry
        // is selectable, right-hand icon when scrollable or in dialog or code entry, middle icons
        // for a Adjustable entry.
        boolean showSelect = false;
        boolean showAdjust = false;
        boolean showBack = false;
        if (this.itemList != null && !this.dialogActive && !this.enteringCode) {
            // Shaders are drawn only in list mode; the top strip ends at originY and the bottom
            // strip ends at the bar.
            final int topShaderY = this.originY - MenuScreen2.shaderImage.frameHeight;
            final int bottomShaderY = barY - MenuScreen2.shaderImage.frameHeight;
            for (int j = 0; j < Scene.screenWidth; j += MenuScreen2.shaderImage.frameWidth) {
                MenuScreen2.shaderImage.drawFrame(graphics, 0, j, topShaderY);
                MenuScreen2.shaderImage.drawFrame(graphics, 1, j, bottomShaderY);
            }
            // The thumb is 2 pixels wide and drawn only when the content is taller than the view;
            // thumbY and thumbHeight come from ScrollPane.
            if (this.itemList.totalHeight > this.viewHeight) {
                graphics.setColor(12303291);
                graphics.fillRect(Scene.screenWidth - 3, this.thumbY, 2, this.thumbHeight);
            }
            if (this.itemList.focus != -1) {
                if (this.itemList.getItem(this.itemList.focus).isSelectable()) {
                    showSelect = true;
                }
                if (this.itemList.getItem(this.itemList.focus) instanceof Adjustable) {
                    showAdjust = true;
                }
            }
            if (this.itemList.hasLink()) {
                showBack = true;
            }
        }
        if (this.dialogActive || this.enteringCode) {
            showBack = true;
        }
        // During code entry, select shows only when the cursor is on the last slot and that slot
        // holds a digit.
        if (this.enteringCode && this.nameCursor == 14 && this.nameDigits[14] != -1) {
            showSelect = true;
        }

        MenuScreen2.paintSoftKeys(graphics, showSelect, showBack, showAdjust, false);
        // The logo is centred both ways inside the top bar's height.
        if (!Scene.smallScreen) {
            for (int k = 0; k < Scene.screenWidth; k += MenuScreen2.topImage.frameWidth) {
                MenuScreen2.topImage.drawFrame(graphics, 0, k, 0);
            }
            MenuScreen2.logoImage.drawFrame(graphics, 0, (Scene.screenWidth - MenuScreen2.logoImage.frameWidth) / 2, (MenuScreen2.topImage.frameHeight - MenuScreen2.logoImage.frameHeight) / 2);
        }
    }


    /**
     * Checks run in a fixed order: an open dialog takes the key first, then code entry, and only
     * otherwise does the list get it.
     */
    public final void onKeyPressed(final int n) {
        if (this.dialogActive) {
            // Only these six codes close the dialog; any other key is ignored while it is open.
            if (n == 16 || n == 5 || n == 17 || n == 18 || n == 19 || n == 11) {
                this.dialogActive = false;
                if (this.deferredExit) {
                    this.unload();
                    ScreenLoader.resumeGame();
                }
            }
            return;
        }
        if (this.enteringCode) {
            // Codes 0 to 9 enter that digit. At slot 14 the cursor stays put, so more digits
            // overwrite the last slot.
            if (n >= 0 && n <= 9) {
                this.nameDigits[this.nameCursor] = n;
                if (this.nameCursor < 14) {
                    ++this.nameCursor;
                }
                return;
            }
            // Confirm concatenates all 15 slots with Integer.toString. An empty slot contributes
            // "-1", so a code with blanks is longer than 15 characters when it reaches KeyValidator.
            if (n == 17 || n == 16) {
                // convert digits to string
                MenuScreen2 s = this;
                String code = "";
                for (int i = 0; i < 15; i++) {
                    code = code + Integer.toString(s.nameDigits[i]);
                }
                s.enteringCode = false;
                // A valid code is stored and saved at once. Otherwise the error menu's back button
                // returns to itemList, which code entry never replaced, so the user lands back
                // on the same entry.
                if (KeyValidator.isValidCode(code)) {
                    Settings.regKey = code;
                    Settings.saveSettings();
                    Menu m = new Menu(s);
                    m.addItem(new ScrollText(171, s.originY, s.viewHeight));
                    m.addItem(new MenuButton(20, 0, s.mainMenu, 0, s.font, Scene.screenWidth / 2));
                    m.setLink(0, s.mainMenu, 0);
                    s.setList(m, 0);
                } else {
                    Menu m = new Menu(s);
                    m.addItem(new ScrollText(172, s.originY, s.viewHeight));
                    // The back button points at the list and focus that were current before entry
                    // began.
                    m.addItem(new MenuButton(43, 0, s.itemList, s.itemList.focus, s.font, Scene.screenWidth / 2));
                    m.setLink(0, s.itemList, s.itemList.focus);
                    s.setList(m, 0);
                }
                return;
            }
            // Cancelling leaves the digits in place, but the next 1018 command clears all 15 slots
            // again.
            if (n == 18 || n == 19) {
                this.enteringCode = false;
                return;
            }
            // This steps left and clears the digit there. At slot 0 nothing happens, so slot 0
            // cannot be cleared this way.
            if (n == 15 || n == 20) {
                if (this.nameCursor > 0) {
                    --this.nameCursor;
                    this.nameDigits[this.nameCursor] = -1;
                }
                return;
            }
            // This steps right and turns an empty slot into 0 on the way; at slot 14 nothing
            // changes.
            if (n == 13) {
                if (this.nameCursor < 14) {
                    if (this.nameDigits[this.nameCursor] == -1) {
                        this.nameDigits[this.nameCursor] = 0;
                    }
                    ++this.nameCursor;
                }
                return;
            }
            // This counts up and wraps 9 to 0; an empty slot goes from -1 to 0.
            if (n == 12) {
                this.nameDigits[this.nameCursor]++;
                if (this.nameDigits[this.nameCursor] > 9) {
                    this.nameDigits[this.nameCursor] = 0;
                }
                return;
            }
            // This counts down and wraps below 0 to 9; an empty slot goes from -1 to -2 and so
            // becomes 9.
            if (n == 14) {
                this.nameDigits[this.nameCursor]--;
                if (this.nameDigits[this.nameCursor] < 0) {
                    this.nameDigits[this.nameCursor] = 9;
                }
                return;
            }
            return;
        }
        this.handleKey(n, false);
    }

    /**
     * Receives notices from the reload thread, the sound prompt, the score uploader and the name
     * form, identified by id.
     */
    public final void onEvent(final int id, final Object object) {
        // Id 100 ends the graphics reload that onLayout started: the progress overlay is stopped
        // and hidden and the screen re-entered.
        if (id == 100) {
            ((LoadProgress) GameCanvas.overlay).stop();
            LoadProgress.visible = false;
            // This syncs the selector with the stored graphics quality so onLayout does not see a
            // difference and reload again.
            this.graphicsSelector.value = Settings.graphicsQuality;
            this.enter();
            Settings.splashActive = false;
        } else if (id == 1) {
            // Ids 1 and 2 come from the sound prompt's buttons and show string 21 or 22 with an OK
            // that leads to the unlock flow (1020).
            this.showMessageKey(21, true, 1020, true, false);
        } else if (id == 2) {
            this.showMessageKey(22, true, 1020, true, false);
        } else if ((id == 3 || id == 5) && this.scoreUploader != null) {
            this.scoreUploader = null;
            this.showMessage(Lang.getString(28), true, 1005, false, false);
        } else if (id == 6) {
            // Id 6 shows the player's place from HighScores.playerPlace.
            this.showMessage(Lang.getString(35) + "\n\n" + Lang.getString(36) + ": " + HighScores.playerPlace, true, 1005, false, false);
        } else if (id == 7) {
            this.showScores();
        } else if (id == 8) {
            // Id 8 carries the entered player name as its object, which is uploaded with the
            // scores.
            this.submitRecord(object.toString());
        }
    }

    /**
     * Each command id is handled in one branch, which returns; ids with no branch do nothing.
     */
    public final void onCommand(final int id) {
        if (id == 1000) {
            Settings.openUrl(Settings.siteUrl, false);
            return;
        }
        if (id == 1001) {

            return;
        }
        if (id == 1002) {
            Settings.openUrl("", true);
            return;
        }
        if (id == 1003) {

            return;
        }
        if (id == 1005) {
            this.showScores();
            return;
        }
        // Command 1006 is the back link of the uploading message, so leaving it cancels a running
        // upload.
        if (id == 1006) {
            if (this.scoreUploader != null) {
                this.scoreUploader.cancel();
            }
            return;
        }
        if (id == 1004) {
            // The name form allows up to 20 characters, starts with the stored player name and
            // reports back through onEvent.
            new TextInputForm(TextInputForm.MODE_STRING, this, Lang.strings[32], Lang.strings[38], Lang.strings[32], Lang.strings[24], 20, HighScores.playerName).show();
            return;
        }
        // After confirmation, progress and campaign are each reset to defaults and then saved.
        if (id == 1007) {
            GameData.resetDefaults();
            GameData.saveProgress();
            GameData.resetCampaign();
            GameData.saveCampaign();
            return;
        }
        // splashActive is set and a repaint is requested before the overlay is destroyed and the map
        // started. The overlay reference is nulled after dispose.
        if (id == 1021) {
            Settings.splashActive = true;
            GameMidlet.canvas.repaint();
            this.reset();
            ScreenLoader.game.dispose();
            ScreenLoader.game = null;
            ScreenLoader.startLevel(false);
            return;
        }
        // When paused this resumes the game. Otherwise it opens the level list if any level is
        // finished, or starts a level directly.
        if (id == 1008) {
            if (this.paused) {
                this.unload();
                ScreenLoader.resumeGame();
                return;
            }
            // The level list shows the finished levels plus the next one, capped at 30; for
            // example, maxLevel 5 gives entries 0..5. Index 0 is the title, hence currentLevel
            // + 1.
            if (GameData.maxLevel > 0) {
                Settings.splashActive = true;
                final Menu menu = new Menu(this);
                menu.addItem(new ScrollText(96, this.originY, this.viewHeight));
                int levelCount = GameData.maxLevel + 1;
                if (levelCount > 30) {
                    levelCount = 30;
                }
                for (byte level = 0; level < levelCount; ++level) {
                    menu.addItem(new LevelItem(level));
                }
                menu.addItem(new MenuButton(43, 0, this.mainMenu, 0, this.font, Scene.screenWidth / 2));
                menu.setLink(0, this.mainMenu, 0);
                int focusIndex = GameData.currentLevel + 1;
                // With all 30 levels unlocked and the current level 29 or more, focus goes to the
                // title (index 0).
                if (GameData.maxLevel == 30 && GameData.currentLevel >= 29) {
                    focusIndex = 0;
                }
                this.setList(menu, focusIndex);
                Settings.splashActive = false;
                return;
            }
            ScreenLoader.startLevel(false);
            return;
        } else if (id == 1009) {
            // The splash is shown and a repaint requested before the reset thread starts.
            Settings.splashActive = true;
            GameMidlet.canvas.repaint();
            new ResetGameThread().start();
            return;
        } else if (id == 1010) {
            ScreenLoader.openShop(false);
            return;
        } else if (id == 1011) {
            // Dialog mode opens without deferredExit, so closing it returns to the menu rather
            // than the game.
            this.deferredExit = false;
            this.dialogActive = true;
            return;
        } else if (id == 1012) {
            final int selectedIndex;
            // Focus index identifies the game button: 5, 9, 13 and 17 are the buttons the games
            // menu places for games 0 to 3.
            if ((selectedIndex = this.itemList.focus) == 5) {
                Settings.openUrl("http://site.example/down/tankzors.php", true);
                return;
            }
            if (selectedIndex == 9) {
                Settings.openUrl("http://site.example/down/pipyaki.php", true);
                return;
            }
            if (selectedIndex == 13) {
                Settings.openUrl("http://site.example/down/robodef.php", true);
                return;
            }
            if (selectedIndex != 17) {
                return;
            }
            Settings.openUrl("http://site.example/down/mogames.php", true);
            return;
        } else if (id == 1300) {
            // Command 1300 opens a fixed store page.
            Settings.openUrl("http://store.ovi.com/content/63141", true);
            return;
        } else if (id == 1017) {
            // The current list and focus are saved so the country list's back button returns here.
            this.returnMenu = this.itemList;
            this.returnIndex = this.itemList.focus;
            this.showMessageKey(166, true, 1020, false, false);
            return;
        } else if (id == 1020) {
            // With a country already chosen this goes straight to its info; otherwise to the
            // country list.
            if (CountryLicense.selected != -1) {
                this.showLevelInfo();
            } else {
                this.showLevelList();
            }
            return;
        } else if (id == 1013) {
            // Index 0 is the title, so focus 3 selects country 2. That country's id is stored in
            // Settings.launchCount and saved.
            CountryLicense.selected = this.itemList.focus - 1;
            Settings.launchCount = CountryLicense.getCountry(CountryLicense.selected).countryId;
            Settings.saveSettings();
            this.showLevelInfo();
            return;
        } else if (id == 1014) {
            this.showLevelList();
            return;
        } else if (id == 1015) {
            // The sending message has no OK button; the text goes to the country's first number,
            // and this screen receives the result.
            this.showMessageKey(26, false, -1, true, false);
            final CountryEntry recordInfo = CountryLicense.getCountry(CountryLicense.selected);
            SmsSender.send(recordInfo.number1, buildShareText(recordInfo), this);
            return;
        } else if (id == 1016) {
            this.setList(this.mainMenu, 0);
            return;
        } else if (id == 1018) {
            // start digit entry
            MenuScreen2 s = this;
            // Every slot starts empty (-1) and the cursor at slot 0; the prompt is wrapped 8
            // pixels narrower than the screen.
            s.nameCursor = 0;
            s.nameDigits = new int[15];
            for (int i = 0; i < 15; i++) {
                s.nameDigits[i] = -1;
            }
            s.wrappedLines = altFont.wrap(Lang.getString(170), Scene.screenWidth - 8);
            // Block height is the text lines, 8 pixels, the field and two cursor heights. For
            // example, 3 lines of 16 with field 20 and cursor 6 give 88, centred in viewHeight.
            int totalH = s.wrappedLines.length * altFont.getHeight() + 8 + MenuScreen2.ekImage.frameHeight + MenuScreen2.ekCursorImage.frameHeight * 2;
            s.textTopY = s.originY + (s.viewHeight - totalH) / 2;
            // The field row sits below the text, 6 pixels and one cursor height lower, leaving
            // room for the upper cursor; with the example above it is textTopY + 48 + 6 + 6.
            s.cursorY = s.textTopY + s.wrappedLines.length * altFont.getHeight() + 6 + MenuScreen2.ekCursorImage.frameHeight;
            s.enteringCode = true;
            return;
        } else if (id == 1019) {
            try {
                // select the games entry in the main menu and activate it
                this.mainMenu.focus = this.gamesMenuIndex;
                this.mainMenu.getItem(this.gamesMenuIndex).onActivate();
            } catch (Exception e) {
            }
            return;
        } else {
            if (id == 1100) {
                // The records page starts at the player's place, or at 1 when scores are not
                // loaded.
                final StringBuffer url = new StringBuffer().append("http://wap.site.example/records.php?release=2&start=");
                int rank;
                if (HighScores.loaded) {
                    rank = HighScores.playerPlace;
                } else {
                    rank = 1;
                }
                Settings.openUrl(url.append(rank).toString(), false);
                return;
            }
        }
    }

    /**
     * scrollText chooses a title over wrapped text. ok adds an OK button carrying action okCommand.
     * withBack adds a back button to the menu being left, or, without a button, links action
     * okCommand.
     */
    private void showMessage(final String text, final boolean ok, final int okCommand, final boolean scrollText, final boolean withBack) {
        final Menu menu = new Menu(this);
        if (scrollText) {
            menu.addItem(new ScrollText(text, this.originY, this.viewHeight));
        } else {
            menu.addItem(new WrappedText(text, Scene.screenWidth / 2, Scene.screenWidth - 30, 2, this.originY, this.viewHeight));
        }
        if (ok) {
            menu.addItem(new MenuButton(20, okCommand, null, -1, font, Scene.screenWidth / 2));
            if (withBack) {
                menu.addItem(new MenuButton(43, 0, this.itemList, this.itemList.focus, this.font, Scene.screenWidth / 2));
                menu.setLink(0, this.itemList, this.itemList.focus);
            }
            this.setList(menu, 0);
            return;
        }
        // Without OK nothing is focusable (-1). The link is set after setList and carries
        // okCommand as the back action, for example 1006 for the upload message.
        this.setList(menu, -1);
        if (withBack) {
            menu.setLink(okCommand, null, -1);
        }
    }

    /**
     * Looks up the string id and passes everything else through to showMessage.
     */
    private void showMessageKey(final int stringId, final boolean ok, final int okCommand, final boolean scrollText, final boolean withBack) {
        this.showMessage(Lang.getString(stringId), ok, okCommand, scrollText, withBack);
    }

    /**
     * Shows the uploading message first, so its back link (1006) can cancel. It then builds a
     * query of name, ids, model and per-level scores and ratings, and a seed string from the same
     * values for the checksum.
     */
    private void submitRecord(final String playerName) {
        this.showMessageKey(26, false, 1006, true, true);
        this.scoreUploader = new HighScores();
        String s2 = "";
        final StringBuffer hashSeed = new StringBuffer();
        final StringBuffer scoreUrl = new StringBuffer();
        scoreUrl.append("http://site.example/addrecord.php?");
        scoreUrl.append("name=" + MainMenu2.encodeParam(playerName));
        scoreUrl.append("&");
        scoreUrl.append("gameid=" + Settings.gameId);
        scoreUrl.append("&");
        scoreUrl.append("build_id=" + AppInfo.code);
        scoreUrl.append("&");
        scoreUrl.append("model=" + Settings.getDeviceModel());
        scoreUrl.append("&");
        scoreUrl.append("levels=" + GameData.maxLevel);
        scoreUrl.append("&");
        hashSeed.append(s2 + Settings.gameId);
        hashSeed.append("" + AppInfo.code);
        // Level i adds score and rating parameters. Only levels below maxLevel are sent, so
        // maxLevel 0 sends none.
        for (int i = 0; i < GameData.maxLevel; ++i) {
            scoreUrl.append("score" + i + "=" + GameData.bestScores[i]);
            scoreUrl.append("&");
            scoreUrl.append("rating" + i + "=" + GameData.bestProgress[i]);
            scoreUrl.append("&");
            hashSeed.append("" + GameData.bestScores[i]);
            hashSeed.append("" + GameData.bestProgress[i]);
        }
        final byte[] bytes = hashSeed.toString().getBytes();
        long crc = 0L;
        // Each pair of neighbouring bytes adds j + b[j]*(j%21) - b[j+1]*(j%19); for the bytes of
        // "123" (49, 50, 51), j 0 adds 0 and j 1 adds 1 + 50 - 51 = 0.
        for (int j = 0; j < bytes.length - 1; ++j) {
            crc += j + bytes[j] * (j % 21) - bytes[j + 1] * (j % 19);
        }
        // The remainder keeps the sign of crc in Java, so a negative sum gives a negative value of
        // up to four digits.
        scoreUrl.append("crc=" + crc % 10000L);
        System.out.println("'" + scoreUrl.toString() + "'");
        System.out.println("'" + hashSeed.toString() + "'");
        // The uploader reports back through onEvent with ids 3, 5 or 6.
        this.scoreUploader.fetch(scoreUrl.toString(), playerName, this);
    }

    /**
     * Clearing the uploader first makes later upload events 3 and 5 do nothing. The text then
     * depends on three cases: no score, scores loaded with the player's best, or not loaded.
     */
    private void showScores() {
        this.scoreUploader = null;
        final Menu menu = new Menu(this);
        menu.addItem(new ScrollText(4, this.originY, this.viewHeight));
        HighScores.loadScores();
        final long totalScore = GameData.totalBestScore();
        if (totalScore == 0L) {
            final String msg = Lang.getString(31) + ": " + "0" + "\n\n" + Lang.getString(34);
            menu.addItem(new WrappedText(msg, Scene.screenWidth / 2, Scene.screenWidth - 30, 2, this.originY, this.viewHeight));
        } else if (HighScores.loaded) {
            final String msg = Lang.getString(31) + ": " + "\n" + totalScore + "\n" + '(' + Lang.getString(17) + ": " + HighScores.playerScore + ")";
            menu.addItem(new WrappedText(msg, Scene.screenWidth / 2, Scene.screenWidth - 30, 2, this.originY, this.viewHeight));
        } else {
            final String msg = Lang.getString(31) + ": " + "\n" + totalScore + "\n\n" + Lang.getString(33);
            menu.addItem(new WrappedText(msg, Scene.screenWidth / 2, Scene.screenWidth - 30, 2, this.originY, this.viewHeight));
        }
        // The submit button (1004) is offered only when there is a nonzero total score.
        if (totalScore != 0L) {
            menu.addItem(new MenuButton(32, 1004, null, -1, font, Scene.screenWidth / 2));
        }
        menu.addItem(new MenuButton(30, 1100, null, -1, font, Scene.screenWidth / 2));
        menu.addItem(new MenuButton(43, 0, this.mainMenu, this.backIndex, this.font, Scene.screenWidth / 2));
        menu.setLink(0, this.mainMenu, this.backIndex);
        this.setList(menu, 0);
    }

    /**
     * Restarts the menu music and, when the settings menu exists, moves its slider to the new
     * volume.
     */
    public final void onMusicOn() {
        SoundPlayer.playMusic("/music/menu.mid");
        if (this.musicSlider != null) {
            this.musicSlider.value = SoundPlayer.getMusicVolume();
        }
    }

    /**
     * Syncs the sound slider when it exists; unlike onMusicOn no sound is played.
     */
    public final void onSoundOn() {
        if (this.sfxSlider != null) {
            this.sfxSlider.value = SoundPlayer.getSfxVolume();
        }
    }

    /**
     * Nulling the sliders and selector is what the null checks in onLayout, onMusicOn and
     * onSoundOn guard against.
     */
    public final void reset() {
        this.itemList = null;
        this.musicSlider = null;
        this.sfxSlider = null;
        this.repeatTimer = 0;
        this.lastKey = 0;
        this.graphicsSelector = null;
        this.scoreUploader = null;
    }

    public final void onLayout() {
        // Changing the graphics selector reloads the effects at once. total is 1 +
        // quality, plus 2 from quality 7 up: 6 gives 7, but 7 gives 10.
        if (this.graphicsSelector != null && Settings.graphicsQuality != this.graphicsSelector.value) {
            Settings.graphicsQuality = this.graphicsSelector.value;
            LoadProgress.visible = true;
            LoadProgress.progress = 0;
            // For example quality 6 gives total 7, and quality 7 gives 1 + 7 + 2 = 10.
            LoadProgress.total = 1 + Settings.graphicsQuality;
            if (Settings.graphicsQuality >= 7) {
                LoadProgress.total += 2;
            }
            Settings.splashActive = true;
            canvas.repaint();
            // The screen is unloaded and the overlay started before the reload thread; onEvent 100
            // ends the overlay.
            this.unload();
            ((LoadProgress) GameCanvas.overlay).start();
            new ResetThread().start();
        }
        // This rebuilds the menus when the unlock state changes so the unlock entries appear or
        // vanish. Clearing showIntro makes the rebuild open the main menu rather than the
        // first-run prompt.
        if (this.itemList == this.mainMenu) {
            final boolean b = KeyValidator.isValidCode(Settings.regKey);
            if (MenuScreen2.keyValid != b) {
                this.showIntro = false;
                this.buildMenus();
            }
            // The scores screen opens at most once per set flag, and never during the intro or in
            // the paused menu.
            if (MenuScreen2.recordPending && !this.showIntro && !this.paused && GameData.totalBestScore() > HighScores.playerScore) {
                MenuScreen2.recordPending = false;
                this.onCommand(1005);
            }
        }
    }

    /**
     * Levels 3 and up need a valid key; without one the main menu shows the unlock prompt instead
     * of starting the level.
     */
    public static void selectLevel(byte b) {
        if (!KeyValidator.isValidCode(Settings.regKey) && b >= 3) {
            ScreenLoader.mainMenu.onCommand(1017);
            return;
        }
        GameData.currentLevel = b;
        // The flag passed to startLevel is true for any level from 3 up.
        ScreenLoader.startLevel(b >= 3);
    }

    /**
     * Items are title, text, send (1015), enter code (1018), change country (1014) and back.
     * returnIndex 4 makes the country list return to change country. Back goes to the unlock
     * entry, index 2 when paused and 1 otherwise.
     */
    private void showLevelInfo() {
        final Menu menu = new Menu(this);
        final CountryEntry recordInfo = CountryLicense.getCountry(CountryLicense.selected);
        String s = Lang.getString(159) + " - " + recordInfo.title + ", " + Lang.getString(167) + "\n\n" + buildShareText(recordInfo) + "\n\n" + Lang.getString(168) + " " + recordInfo.number1 + ".\n\n" + Lang.getString(162) + " " + recordInfo.cost1 + ".\n\n" + Lang.getString(169);
        menu.addItem(new ScrollText(19, this.originY, this.viewHeight));
        menu.addItem(new WrappedText(s, 15, Scene.screenWidth - 30, 0, this.originY, this.viewHeight));
        menu.addItem(new MenuButton(23, 1015, null, -1, font, Scene.screenWidth / 2));
        menu.addItem(new MenuButton(165, 1018, null, -1, font, Scene.screenWidth / 2));
        menu.addItem(new MenuButton(164, 1014, null, -1, font, Scene.screenWidth / 2));
        menu.addItem(new MenuButton(43, 0, this.mainMenu, this.paused ? 2 : 1, font, Scene.screenWidth / 2));
        menu.setLink(0, this.mainMenu, this.paused ? 2 : 1);
        this.returnMenu = menu;
        this.returnIndex = 4;
        this.setList(menu, 0);
    }

    /**
     * Country i is at index i + 1 after the title; with no country chosen (-1) focus falls on the
     * title at 0.
     */
    private void showLevelList() {
        final Menu menu = new Menu(this);
        menu.addItem(new ScrollText(155, this.originY, this.viewHeight));
        for (int i = 0; i < CountryLicense.countryCount(); ++i) {
            menu.addItem(new MenuButton(CountryLicense.getCountry(i).title, 1013, null, -1, font, Scene.screenWidth / 2));
        }
        menu.addItem(new MenuButton(43, 0, this.returnMenu, this.returnIndex, font, Scene.screenWidth / 2));
        menu.setLink(0, this.returnMenu, this.returnIndex);
        this.setList(menu, CountryLicense.selected + 1);
    }

    private static String buildShareText(final CountryEntry recordInfo) {
        // The left operand is a String, so "+ 1" appends the character 1 after code rather than
        // adding. For example, code 42 gives "421".
        return recordInfo.text1 + " " + "mobrun" + " " + AppInfo.code + 1 + " " + Settings.gameId;
    }

    /**
     * On touch the width splits into four equal slots with the icon centred in each; select wins
     * over the alternate left icon in slot 0. On keys the icons go to the left, right and centre
     * of the bar, and the alternate left icon is drawn over select.
     */
    public static void paintSoftKeys(final Graphics graphics, final boolean showSelect, final boolean showBack, final boolean showAdjust, final boolean showAltLeft) {
        if (Scene.touchEnabled) {
            final int keyY = Scene.screenHeight - MenuScreen2.touchBottomImage.frameHeight + 1;
            final int slotWidth = Scene.screenWidth / 4;
            int keyX = (slotWidth - MenuScreen2.touchSoftKeysImage.frameWidth) / 2;
            for (int i = 0; i < 4; ++i) {
                int frame = -1;
                if (i == 0 && showSelect) {
                    frame = 0;
                } else if (i == 0 && showAltLeft) {
                    frame = 2;
                } else if (i == 1 && showAdjust) {
                    frame = 3;
                } else if (i == 2 && showAdjust) {
                    frame = 4;
                } else if (i == 3 && showBack) {
                    frame = 1;
                }
                if (frame != -1) {
                    MenuScreen2.touchSoftKeysImage.drawFrame(graphics, frame, keyX, keyY);
                }
                keyX += slotWidth;
            }
            return;
        }
        final int keyY = Scene.screenHeight - MenuScreen2.softKeysImage.frameHeight;
        if (showSelect) {
            MenuScreen2.softKeysImage.drawFrame(graphics, 0, 0, keyY);
        }
        if (showAltLeft) {
            MenuScreen2.softKeysImage.drawFrame(graphics, 2, 0, keyY);
        }
        if (showBack) {
            MenuScreen2.softKeysImage.drawFrame(graphics, 1, Scene.screenWidth - MenuScreen2.softKeysImage.frameWidth, keyY);
        }
        if (showAdjust) {
            MenuScreen2.softKeysImage.drawFrame(graphics, 3, (Scene.screenWidth - MenuScreen2.softKeysImage.frameWidth) / 2, keyY);
        }
    }

    /**
     * Each quarter of the width sends one key code; on a 240-wide screen x 130 gives 130 / 60 = 2
     * and key 13. An x of 240 or more gives quarter 4 or more and sends nothing.
     */
    public static void dispatchTouchKey(final int x, final Scene scene) {
        int quarter;
        if ((quarter = x / (Scene.screenWidth / 4)) == 0) {
            scene.onKeyPressed(17);
            return;
        }
        if (quarter == 1) {
            scene.onKeyPressed(15);
        } else if (quarter == 2) {
            scene.onKeyPressed(13);
        } else if (quarter == 3) {
            scene.onKeyPressed(18);
        }
    }

    /**
     * Only touch builds respond. Taps above the bottom bar go to the list, and the rest, or any
     * tap when no list is set, go to the soft keys.
     */
    public final void onPointerPressed(final int x, final int y) {
        if (!Scene.touchEnabled) {
            return;
        }
        if (y < Scene.screenHeight - MenuScreen2.touchBottomImage.frameHeight && this.itemList != null) {
            this.pointerInMenu(x, y);
        } else {
            MenuScreen2.dispatchTouchKey(x, this);
        }
    }

}
