package unnamed;

import engine.Bootstrap;
import engine.Display;
import engine.GameMidlet;
import engine.Globals;
import engine.Strings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuScreen2 extends BaseScreen {
    public static boolean recordPending;
    public static Sprite topImage;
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
    private static Sprite touchSoftKeysImage; // touch soft key bar (5 parts)
    public static Sprite touchButtonHlImage;  // per-item selection highlight for touch
    private boolean paused;                     // true for the pause menu variant
    private boolean introShown;
    private Menu mainMenu;
    private Slider musicSlider;                 // music volume slider
    private Slider sfxSlider;                   // sfx volume slider
    private Selector difficultySelector;         // difficulty selector
    private static int softKeyOffset;           // vertical offset of the selection bar
    private boolean dialogActive;
    private boolean deferredExit;
    private static boolean keyValid;
    private ScoreUploader scoreUploader;        // score uploader
    private int nameCursor;                     // cursor position in digit entry
    private int[] nameDigits;                   // digit values (-1 = empty)
    private String[] wrappedLines;                // wrapped prompt text lines
    private int textTopY;                       // Y of first text line
    private int cursorY;                        // Y of digit row
    private boolean enteringCode;
    private Image[] gameIcons;                  // icons of the promoted games
    private int savedMenuIndex;                 // main menu index of the games entry
    private Menu returnMenu;                    // menu to return to from record info
    private int returnIndex;                    // cursor index in return menu
    private int backIndex;                      // main menu index of the scores entry
    private boolean showHintDialog;
    private boolean showRateDialog;

    public MenuScreen2(final Display out) {
        super(out);
    }

    public final boolean loadAssets() {
        // The loads share one try block, so a failure skips every later load in it.
        try {
            MenuScreen2.shaderImage = Sprite.load("menu/shader.png", 2);
            if (!Globals.compact) {
                MenuScreen2.topImage = Sprite.load("menu/top.png", 1);
                MenuScreen2.logoImage = Sprite.load("menu/logo.png", 1);
            }
            MenuScreen2.bottomImage = Sprite.load("menu/bottom.png", 1);

            if (Globals.touchEnabled) {
                MenuScreen2.touchSoftKeysImage = Sprite.load("menu/touch_softkeys.png", 5);
                MenuScreen2.touchBottomImage = Sprite.load("menu/touch_bottom.png", 1);
                MenuScreen2.touchButtonHlImage = Sprite.load("menu/touch_button_hl.png", 9);
                MenuScreen2.softKeyOffset = 0;
            } else {
                MenuScreen2.softKeysImage = Sprite.load("menu/softkeys.png", 4);
                MenuScreen2.buttonImage = Sprite.load("menu/button.png", 1);
                // This centres the selection bar on a text line with a 2-pixel nudge; for example,
                // line height 20 and bar height 14 give 5.
                MenuScreen2.softKeyOffset = (fontSet.lineHeight() - MenuScreen2.buttonImage.height) / 2 + 2;
            }
            MenuScreen2.ratingSmallImage = Sprite.load("rating_small.png", 2);
            MenuScreen2.ekImage = Sprite.load("ek.png", 1);
            MenuScreen2.ekCursorImage = Sprite.load("ek_cursor.png", 2);
            // Icons are loaded under the same flag test that buildMenus uses to build the games
            // menu.
            if (!BuildInfo.hasFlag("WOG")) {
                this.gameIcons = new Image[4];
                int i = 0;
                while (i < 4) {
                    this.gameIcons[i] = Sprite.load("games/game" + i + ".png");
                    ++i;
                }
            }
        } catch (Throwable t) {
        }

        // menuY is the top shader height plus the top bar unless compact. menuHeight is what
        // remains above the bottom bar and lower shader. For example, with height 320, shader 8,
        // top 40 and bottom 30, menuY is 48 and menuHeight is 234.
        this.menuY = MenuScreen2.shaderImage.height;
        if (!Globals.compact) {
            this.menuY += MenuScreen2.topImage.height;
        }
        if (Globals.touchEnabled) {
            this.menuHeight = Globals.height - this.menuY - MenuScreen2.touchBottomImage.height - MenuScreen2.shaderImage.height;
        } else {
            this.menuHeight = Globals.height - this.menuY - MenuScreen2.bottomImage.height - MenuScreen2.shaderImage.height;
        }
        // The background image is loaded only when at least 150 pixels are free; paint skips it
        // when absent.
        if (this.menuHeight >= 150) {
            try {
                MenuScreen2.backImage = Sprite.load("menu/back.png", 1);
            } catch (Throwable t2) {
            }
        }
        this.showMenu(false, true, false, false, false);
        return true;
    }


    /**
     * The base update is suspended while dialog mode or code entry owns the screen.
     */
    public final void update() {
        if (!this.dialogActive && !this.enteringCode) {
            super.update();
        }
    }

    /**
     * While dialog mode is requested no menus are built. deferredExit makes the closing key leave
     * for the intro instead of returning to a menu.
     */
    public final void showMenu(final boolean paused, final boolean introShown, final boolean dialogActive, final boolean showHintDialog, final boolean showRateDialog) {
        this.paused = paused;
        this.introShown = introShown;
        this.dialogActive = dialogActive;
        this.showHintDialog = showHintDialog;
        this.showRateDialog = showRateDialog;
        if (!this.dialogActive) {
            if (this.paused) {
                Music.play("/music/menu.mid");
            }
            this.buildMenus();
            return;
        }
        this.deferredExit = true;
    }

    /**
     * Back buttons in submenus return to fixed main menu indices: settings at n, help at n+1,
     * about (or the paused submenu) at n+2, games at n+3. The add order below must keep those
     * positions.
     */
    private void buildMenus() {
        this.mainMenu = new Menu(this);
        final Menu menu = new Menu(this);
        final Menu menu2 = new Menu(this);
        final Menu menu3 = new Menu(this);
        final Menu resetMenu = new Menu(this);
        final Menu menu4 = new Menu(this);
        MenuScreen2.keyValid = KeyChecker.check(Bootstrap.unlockCode);
        int n;
        if (this.paused) {
            this.mainMenu.add(new MenuButton(41, 1008, null, -1, fontSet, Globals.width / 2));
            this.mainMenu.add(new MenuButton(42, 1010, null, -1, fontSet, Globals.width / 2));
            // When paused, n is the settings index: entries 0 and 1, the optional unlock entry,
            // then the 1011 entry, so settings lands at 3 or 4.
            n = 3;
            if (!MenuScreen2.keyValid) {
                this.mainMenu.add(new MenuButton(19, 1017, null, -1, fontSet, Globals.width / 2));
                ++n;
            }
            this.mainMenu.add(new MenuButton(29, 1011, null, -1, fontSet, Globals.width / 2));
            this.mainMenu.link(1008, null, -1);
        } else {
            this.mainMenu.add(new MenuButton(5, 1008, null, -1, fontSet, Globals.width / 2));
            n = 1;
            if (!MenuScreen2.keyValid) {
                this.mainMenu.add(new MenuButton(19, 1017, null, -1, fontSet, Globals.width / 2));
                ++n;
            }
            this.mainMenu.add(new MenuButton(4, 1005, null, -1, fontSet, Globals.width / 2));
            // The scores entry index is saved for showScores' back button before n moves on to the
            // settings entry.
            this.backIndex = n;
            ++n;
            this.mainMenu.link(3, null, -1);
        }
        this.mainMenu.add(new MenuButton(8, 0, menu, 1, fontSet, Globals.width / 2));
        this.mainMenu.add(new MenuButton(6, 0, menu3, 0, fontSet, Globals.width / 2));
        if (!this.paused) {
            this.mainMenu.add(new MenuButton(7, 0, menu2, 0, fontSet, Globals.width / 2));
        }
        if (this.paused) {
            // Size is taken before adding so the "No" button in menu4 returns the cursor to the
            // entry that opened it.
            final int size = this.mainMenu.size();
            this.mainMenu.add(new MenuButton(39, 0, menu4, 1, fontSet, Globals.width / 2));
            menu4.add(new MenuTitle(40, this.menuY, this.menuHeight));
            menu4.add(new MenuButton(2, 1009, null, -1, fontSet, Globals.width / 2));
            menu4.add(new MenuButton(3, 0, this.mainMenu, size, fontSet, Globals.width / 2));
            menu4.link(0, this.mainMenu, size);
        } else {
            if (!BuildInfo.hasFlag("WOG")) {
                final Menu menu5 = new Menu(this);
                menu5.add(new MenuTitle(139, this.menuY, this.menuHeight));
                menu5.add(new MenuText(140, 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
                // Each game adds four entries after the title and intro text: title, icon, text
                // and button. Game i's button is therefore at 5 + 4*i, i.e. 5, 9, 13 and 17, which
                // action 1012 depends on.
                for (int i = 0; i < 4; ++i) {
                    menu5.add(new MenuTitle(142 + (i << 1), this.menuY, this.menuHeight));
                    menu5.add(new IconItem(this.gameIcons[i]));
                    menu5.add(new MenuText(143 + (i << 1), 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
                    menu5.add(new MenuButton(141, 1012, null, -1, fontSet, Globals.width / 2));
                }
                menu5.add(new MenuButton(43, 0, this.mainMenu, n + 3, fontSet, Globals.width / 2));
                menu5.link(0, this.mainMenu, n + 3);
                // This records the index of the games entry before it is added; action 1019
                // reopens it by this index.
                this.savedMenuIndex = this.mainMenu.size();
                this.mainMenu.add(new MenuButton(139, 0, menu5, 0, fontSet, Globals.width / 2));
            }
            this.mainMenu.add(new MenuButton(44, 3, null, -1, fontSet, Globals.width / 2));
        }
        menu3.add(new MenuTitle(100, this.menuY, this.menuHeight));
        if (Globals.touchEnabled) {
            menu3.add(new MenuText(Strings.get(101) + Strings.get(201), 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
        } else {
            menu3.add(new MenuText(Strings.get(101) + Strings.get(200), 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
        }
        menu3.add(new MenuTitle(102, this.menuY, this.menuHeight));
        menu3.add(new MenuText(103, 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
        menu3.add(new MenuTitle(104, this.menuY, this.menuHeight));
        menu3.add(new MenuText(105, 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
        menu3.add(new MenuTitle(106, this.menuY, this.menuHeight));
        menu3.add(new MenuText(107, 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
        menu3.add(new MenuTitle(108, this.menuY, this.menuHeight));
        menu3.add(new MenuText(109, 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
        menu3.add(new MenuButton(43, 0, this.mainMenu, n + 1, fontSet, Globals.width / 2));
        menu3.link(0, this.mainMenu, n + 1);
        menu.add(new MenuTitle(8, this.menuY, this.menuHeight));
        // n2 is the index of the reset entry in settings: title 0, optional music slider, toggle,
        // and then difficulty when not paused. Without music that is 3, with music 4; the reset
        // dialog returns there.
        int n2 = 2;
        this.musicSlider = new Slider(9, true);
        this.sfxSlider = new Slider(10, false);
        if (Music.enabled) {
            menu.add(this.musicSlider);
            ++n2;
        }
        menu.add(new Toggle(11, 6, Bootstrap.toggleOption ? 1 : 0));
        if (!this.paused) {
            this.difficultySelector = new Selector(27);
            menu.add(this.difficultySelector);
            ++n2;
        }
        if (!this.paused) {
            menu.add(new MenuButton(16, 0, resetMenu, 0, fontSet, Globals.width / 2));
        }
        menu.add(new MenuButton(43, 0, this.mainMenu, n, fontSet, Globals.width / 2));
        menu.link(0, this.mainMenu, n);
        if (!this.paused) {
            menu2.add(new MenuTitle(7, this.menuY, this.menuHeight));
            String text = "Mob Runner\n";
            final String attribute;
            if (!(attribute = Bootstrap.getAttribute("MIDlet-Version")).equals("")) {
                text = text + "version " + attribute + "\n";
            }
            final String string = text + BuildInfo.buildId + "\n\n" + "produced by:\n" + "John Smith\n\n" + "art:\n" + "Jane Doe\n\n" + "publishing & marketing:\n" + "Sample Publishing\n\n" + Bootstrap.storeUrl + "\n" + "info@site.example\n" + "(c) Example Studio 2011\n" + "studio.example";
            menu2.add(new MenuText(string, Globals.width / 2, Globals.width - 30, 2, this.menuY, this.menuHeight));
            if (!Bootstrap.storeUrl.equals("") && !this.paused) {
                menu2.add(new MenuButton(13, 1000, null, -1, fontSet, Globals.width / 2));
            }
            menu2.add(new MenuButton(43, 0, this.mainMenu, n + 2, fontSet, Globals.width / 2));
            menu2.link(0, this.mainMenu, n + 2);

            resetMenu.add(new MenuTitle(37, this.menuY, this.menuHeight));
            resetMenu.add(new MenuButton(2, 1007, menu, n2, fontSet, Globals.width / 2));
            resetMenu.add(new MenuButton(3, 0, menu, n2, fontSet, Globals.width / 2));
            resetMenu.link(0, menu, n2);
        }
        // First run outside pause: sliders show 0 and a yes/no prompt opens. It preselects the
        // second button when both volumes are off, otherwise the first. The early return skips
        // slider sync and the hint and rate dialogs.
        if (!this.paused && this.introShown) {
            this.musicSlider.value = 0;
            this.sfxSlider.value = 0;
            final Menu menu5 = new Menu(this);
            menu5.add(new MenuTitle(18, this.menuY, this.menuHeight));
            menu5.add(new MenuButton(2, 1, this.mainMenu, 0, fontSet, Globals.width / 2));
            menu5.add(new MenuButton(3, 2, this.mainMenu, 0, fontSet, Globals.width / 2));
            this.openMenu(menu5, (Music.getMusicVolume() <= 0 && Music.getSfxVolume() <= 0) ? 2 : 1);
            return;
        }
        this.musicSlider.value = Music.getMusicVolume();
        this.sfxSlider.value = Music.getSfxVolume();

        if (showHintDialog) {
            // Clearing the field stops a later rebuild from tick from opening the hint again.
            showHintDialog = false;
            MenuScreen2 s = this;
            Menu m = new Menu(s);
            m.add(new MenuText(Strings.get(55), Globals.width / 2, Globals.width - 30, 2, s.menuY, s.menuHeight));
            m.add(new MenuButton(19, 1020, null, -1, s.fontSet, Globals.width / 2));
            // The level list opened from the hint returns to the top of the main menu.
            s.returnMenu = s.mainMenu;
            s.returnIndex = 0;
            s.openMenu(m, 0);
            return;
        }
        if (showRateDialog) {
            showRateDialog = false;
            MenuScreen2 s = this;
            Menu m = new Menu(s);
            m.add(new MenuTitle(194, s.menuY, s.menuHeight));
            m.add(new MenuButton(195, 1021, null, -1, s.fontSet, Globals.width / 2));
            m.add(new MenuButton(196, 1009, null, -1, s.fontSet, Globals.width / 2));
            s.openMenu(m, 0);
            return;
        }
        this.openMenu(this.mainMenu, 0);
    }

    /**
     * Layer order: black fill, background, content, bottom bar, shader strips, scrollbar, soft
     * keys, then the top bar.
     */
    public final void paint(final Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, Globals.width, Globals.height);
        if (MenuScreen2.backImage != null) {
            MenuScreen2.backImage.draw(graphics, 0, (Globals.width - MenuScreen2.backImage.height) / 2, this.menuY + (this.menuHeight - MenuScreen2.backImage.height) / 2);
        }
        if (this.dialogActive) {
            // In dialog mode the minimap replaces the menu, placed below the top bar unless
            // compact.
            MapScreen.drawMinimap(graphics, this.menuHeight, Globals.compact ? 0 : MenuScreen2.topImage.height);
        } else if (this.enteringCode) {
            // draw wrapped text
            Graphics g = graphics;
            MenuScreen2 mScreen = this;
            int y = mScreen.textTopY;
            int cx = Globals.width / 2;
            g.setFont(textFont.getFont());
            for (int i = 0; i < mScreen.wrappedLines.length; i++) {
                textFont.drawText(g, mScreen.wrappedLines[i], cx, y, 0xFFFFFF, 2);
                y += textFont.lineHeight();
            }
            // draw the three code field backgrounds
            int totalW = ekImage.width * 3 + 12;
            int bx = (Globals.width - totalW) / 2;
            int sepX = bx;
            for (int s = 0; s < 3; s++) {
                ekImage.draw(g, 0, sepX, mScreen.cursorY);
                sepX += ekImage.width + 6;
            }
            // draw digits: 5 + sep + 5 + sep + 5 with gaps
            for (int d = 0; d < 15; d++) {
                int dx;
                if (d < 5) {
                    dx = bx + 2 + d * ekCursorImage.width;
                } else if (d < 10) {
                    dx = bx + 6 + d * ekCursorImage.width + 6;
                } else {
                    dx = bx + 10 + d * ekCursorImage.width + 12;
                }
                // Slots holding -1 are drawn empty.
                if (mScreen.nameDigits[d] != -1) {
                    MapScreen.digits.draw(g, mScreen.nameDigits[d], dx, mScreen.cursorY + 1);
                }
                // draw the cursor above and below the current digit
                if (d == mScreen.nameCursor) {
                    ekCursorImage.draw(g, 0, dx, mScreen.cursorY - 6);
                    ekCursorImage.draw(g, 1, dx, mScreen.cursorY + ekImage.height + 2);
                }
            }
        } else if (this.currentMenu != null) {
            if (this.currentMenu.selectedIndex != -1) {
                final MenuEntry menuEntry = this.currentMenu.get(this.currentMenu.selectedIndex);
                if (menuEntry.isSelectable()) {
                    // scrollOffset is kept at ten times pixel scale, so 125 moves the bar by 12
                    // pixels.
                    final int selectedIndex = this.menuY
                            + this.currentMenu.topPadding
                            + this.scrollOffset / 10
                            - this.scrollBase
                            + MenuScreen2.softKeyOffset;

                    if (Globals.touchEnabled) {
                        // With a scrollbar present, the highlight stops 4 pixels short so it
                        // leaves the 2-pixel bar at width-3 visible.
                        final int insetRight = (this.currentMenu.scrollPos <= this.menuHeight) ? 0 : 4;
                        MenuScreen2.touchButtonHlImage.drawStretched(graphics, 0, selectedIndex, Globals.width - insetRight, selectedIndex + menuEntry.getHeight());
                    } else {
                        for (int i = 0; i < Globals.width; i += MenuScreen2.buttonImage.width) {
                            MenuScreen2.buttonImage.draw(graphics, 0, i, selectedIndex);
                        }
                    }
                }
            }
            this.paintSubMenu(graphics, this.menuY - 4, this.menuHeight + 8);
        }
        int i = 0;
        int n;
        if (Globals.touchEnabled) {
            n = Globals.height - MenuScreen2.touchBottomImage.height;
            for (; i < Globals.width; i += MenuScreen2.touchBottomImage.width) {
                MenuScreen2.touchBottomImage.draw(graphics, 0, i, n);
            }
        } else {
            n = Globals.height - MenuScreen2.bottomImage.height;
            for (; i < Globals.width; i += MenuScreen2.bottomImage.width) {
                MenuScreen2.bottomImage.draw(graphics, 0, i, n);
            }
        }
        // These become paintSoftKeys' b, b2 and b3: select when the entry is selectable,
        // right-hand icon when scrollable or in dialog or code entry, middle icons for a
        // StatusListener entry.
        boolean b2 = false;
        boolean b3 = false;
        boolean b4 = false;
        if (this.currentMenu != null && !this.dialogActive && !this.enteringCode) {
            final int n2 = this.menuY - MenuScreen2.shaderImage.height;
            final int n3 = n - MenuScreen2.shaderImage.height;
            for (int j = 0; j < Globals.width; j += MenuScreen2.shaderImage.width) {
                MenuScreen2.shaderImage.draw(graphics, 0, j, n2);
                MenuScreen2.shaderImage.draw(graphics, 1, j, n3);
            }
            // The scrollbar appears only when the content is taller than the menu area.
            if (this.currentMenu.scrollPos > this.menuHeight) {
                graphics.setColor(12303291);
                graphics.fillRect(Globals.width - 3, this.barTop, 2, this.barLength);
            }
            if (this.currentMenu.selectedIndex != -1) {
                final MenuEntry menuEntry2 = this.currentMenu.get(this.currentMenu.selectedIndex);
                if (menuEntry2.isSelectable()) {
                    b2 = true;
                }
                if (this.currentMenu.get(this.currentMenu.selectedIndex) instanceof StatusListener) {
                    b3 = true;
                }
            }
            if (this.currentMenu.isScrollable()) {
                b4 = true;
            }
        }
        if (this.dialogActive || this.enteringCode) {
            b4 = true;
        }
        // In code entry the confirm icon appears only once the cursor is on the last slot and that
        // slot is filled.
        if (this.enteringCode && this.nameCursor == 14 && this.nameDigits[14] != -1) {
            b2 = true;
        }

        MenuScreen2.paintSoftKeys(graphics, b2, b4, b3, false);
        // The top bar and logo are painted last so they cover any menu content scrolled under
        // them.
        if (!Globals.compact) {
            for (int k = 0; k < Globals.width; k += MenuScreen2.topImage.width) {
                MenuScreen2.topImage.draw(graphics, 0, k, 0);
            }
            MenuScreen2.logoImage.draw(graphics, 0, (Globals.width - MenuScreen2.logoImage.width) / 2, (MenuScreen2.topImage.height - MenuScreen2.logoImage.height) / 2);
        }
    }


    public final void handleKey(final int n) {
        // Any of these keys closes dialog mode. Only a dialog opened through showMenu
        // (deferredExit true) leaves for the intro; one opened by action 1011 returns to the menu.
        if (this.dialogActive) {
            if (n == 16 || n == 5 || n == 17 || n == 18 || n == 19 || n == 11) {
                this.dialogActive = false;
                if (this.deferredExit) {
                    this.hideMenu();
                    ScreenTransition.startIntro();
                }
            }
            return;
        }
        if (this.enteringCode) {
            // The cursor stops at 14, so further digits overwrite the last slot.
            if (n >= 0 && n <= 9) {
                this.nameDigits[this.nameCursor] = n;
                if (this.nameCursor < 14) {
                    ++this.nameCursor;
                }
                return;
            }
            // Confirm concatenates all 15 slots with Integer.toString. An empty slot contributes
            // "-1", so a code with blanks is longer than 15 characters when it reaches KeyChecker.
            if (n == 17 || n == 16) {
                // convert digits to string
                MenuScreen2 s = this;
                String code = "";
                for (int i = 0; i < 15; i++) {
                    code = code + Integer.toString(s.nameDigits[i]);
                }
                s.enteringCode = false;
                // A valid code is stored and saved at once. Otherwise the error menu's back button
                // returns to currentMenu, which code entry never replaced, so the user lands back
                // on the same entry.
                if (KeyChecker.check(code)) {
                    Bootstrap.unlockCode = code;
                    Bootstrap.saveSettings();
                    Menu m = new Menu(s);
                    m.add(new MenuTitle(171, s.menuY, s.menuHeight));
                    m.add(new MenuButton(20, 0, s.mainMenu, 0, s.fontSet, Globals.width / 2));
                    m.link(0, s.mainMenu, 0);
                    s.openMenu(m, 0);
                } else {
                    Menu m = new Menu(s);
                    m.add(new MenuTitle(172, s.menuY, s.menuHeight));
                    m.add(new MenuButton(43, 0, s.currentMenu, s.currentMenu.selectedIndex, s.fontSet, Globals.width / 2));
                    m.link(0, s.currentMenu, s.currentMenu.selectedIndex);
                    s.openMenu(m, 0);
                }
                return;
            }
            if (n == 18 || n == 19) {
                this.enteringCode = false;
                return;
            }
            // This clears the current slot and then steps left. At slot 0 nothing happens, so slot
            // 0 cannot be cleared this way.
            if (n == 15 || n == 20) {
                if (this.nameCursor > 0) {
                    this.nameDigits[this.nameCursor] = -1;
                    --this.nameCursor;
                }
                return;
            }
            // Moving right fills an empty slot with 0 so no slot behind the cursor stays empty.
            if (n == 13) {
                if (this.nameCursor < 14) {
                    if (this.nameDigits[this.nameCursor] == -1) {
                        this.nameDigits[this.nameCursor] = 0;
                    }
                    ++this.nameCursor;
                }
                return;
            }
            // Values cycle 0..9. On an empty slot (-1) up gives 0, and down gives -2, which wraps
            // to 9.
            if (n == 12) {
                this.nameDigits[this.nameCursor]++;
                if (this.nameDigits[this.nameCursor] > 9) {
                    this.nameDigits[this.nameCursor] = 0;
                }
                return;
            }
            if (n == 14) {
                this.nameDigits[this.nameCursor]--;
                if (this.nameDigits[this.nameCursor] < 0) {
                    this.nameDigits[this.nameCursor] = 9;
                }
                return;
            }
            return;
        }
        this.processKey(n, false);
    }

    public final void handleMessage(final int n, final Object o) {
        if (n == 100) {
            ((GameCanvas) Display.gameCanvas).pause();
            GameCanvas.inGame = false;
            // This syncs the selector with the stored difficulty so tick does not see a difference
            // and start another game.
            this.difficultySelector.value = Bootstrap.difficulty;
            this.onScoresChanged();
            Bootstrap.busy = false;
        } else if (n == 1) {
            this.showMessageKey(21, true, 1020, true, false);
        } else if (n == 2) {
            this.showMessageKey(22, true, 1020, true, false);
        } else if ((n == 3 || n == 5) && this.scoreUploader != null) {
            this.scoreUploader = null;
            this.showMessage(Strings.get(28), true, 1005, false, false);
        } else if (n == 6) {
            this.showMessage(Strings.get(35) + "\n\n" + Strings.get(36) + ": " + ScoreUploader.rank, true, 1005, false, false);
        } else if (n == 7) {
            this.showScores();
        } else if (n == 8) {
            this.submitRecord(o.toString());
        }
    }

    public final void handleAction(final int n) {
        if (n == 1000) {
            Bootstrap.openUrl(Bootstrap.storeUrl, false);
            return;
        }
        if (n == 1001) {

            return;
        }
        if (n == 1002) {
            Bootstrap.openUrl("", true);
            return;
        }
        if (n == 1003) {

            return;
        }
        if (n == 1005) {
            this.showScores();
            return;
        }
        if (n == 1006) {
            if (this.scoreUploader != null) {
                this.scoreUploader.retry();
            }
            return;
        }
        if (n == 1004) {
            new TextInputForm(2, this, Strings.table[32], Strings.table[38], Strings.table[32], Strings.table[24], 20, ScoreUploader.initialValue).show();
            return;
        }
        if (n == 1007) {
            Progress.reset();
            Progress.save();
            Progress.load();
            Progress.syncLevels();
            return;
        }
        // busy is set and a repaint is requested before the overlay is destroyed and the map
        // started. The overlay reference is nulled after destroy.
        if (n == 1021) {
            Bootstrap.busy = true;
            GameMidlet.canvas.repaint();
            this.reset();
            ScreenTransition.overlayScreen.destroy();
            ScreenTransition.overlayScreen = null;
            ScreenTransition.startMap(false);
            return;
        }
        if (n == 1008) {
            if (this.paused) {
                this.hideMenu();
                ScreenTransition.startIntro();
                return;
            }
            // The level list shows the finished levels plus the next one, capped at 30; for
            // example, levelCount 5 gives entries 0..5. Index 0 is the title, hence selectedLevel
            // + 1.
            if (Progress.levelCount > 0) {
                Bootstrap.busy = true;
                final Menu menu = new Menu(this);
                menu.add(new MenuTitle(96, this.menuY, this.menuHeight));
                int levelCount = Progress.levelCount + 1;
                if (levelCount > 30) {
                    levelCount = 30;
                }
                for (byte b = 0; b < levelCount; ++b) {
                    menu.add(new RecordItem(b));
                }
                menu.add(new MenuButton(43, 0, this.mainMenu, 0, this.fontSet, Globals.width / 2));
                menu.link(0, this.mainMenu, 0);
                int n2 = Progress.selectedLevel + 1;
                // With all 30 levels done and the last one selected, the cursor goes to the title
                // instead.
                if (Progress.levelCount == 30 && Progress.selectedLevel >= 29) {
                    n2 = 0;
                }
                this.openMenu(menu, n2);
                Bootstrap.busy = false;
                return;
            }
            ScreenTransition.startMap(false);
            return;
        } else if (n == 1009) {
            Bootstrap.busy = true;
            GameMidlet.canvas.repaint();
            new RefreshThread().start();
            return;
        } else if (n == 1010) {
            ScreenTransition.startRetry(false);
            return;
        } else if (n == 1011) {
            // Dialog mode without deferred exit, so closing it returns to this menu.
            this.deferredExit = false;
            this.dialogActive = true;
            return;
        } else if (n == 1012) {
            final int selectedIndex;
            // These indices are the four game buttons laid out by buildMenus (5 + 4*i); any other
            // selection does nothing.
            if ((selectedIndex = this.currentMenu.selectedIndex) == 5) {
                Bootstrap.openUrl("http://site.example/down/tankzors.php", true);
                return;
            }
            if (selectedIndex == 9) {
                Bootstrap.openUrl("http://site.example/down/pipyaki.php", true);
                return;
            }
            if (selectedIndex == 13) {
                Bootstrap.openUrl("http://site.example/down/robodef.php", true);
                return;
            }
            if (selectedIndex != 17) {
                return;
            }
            Bootstrap.openUrl("http://site.example/down/mogames.php", true);
            return;
        } else if (n == 1300) {
            Bootstrap.openUrl("http://store.ovi.com/content/63141", true);
            return;
        } else if (n == 1017) {
            this.returnMenu = this.currentMenu;
            this.returnIndex = this.currentMenu.selectedIndex;
            this.showMessageKey(166, true, 1020, false, false);
            return;
        } else if (n == 1020) {
            if (RecordList.selectedIndex != -1) {
                this.showLevelInfo();
            } else {
                this.showLevelList();
            }
            return;
        } else if (n == 1013) {
            // The -1 skips the title entry at index 0; the chosen record's id is persisted.
            RecordList.selectedIndex = this.currentMenu.selectedIndex - 1;
            Bootstrap.selectedLevelId = RecordList.get(RecordList.selectedIndex).id;
            Bootstrap.saveSettings();
            this.showLevelInfo();
            return;
        } else if (n == 1014) {
            this.showLevelList();
            return;
        } else if (n == 1015) {
            this.showMessageKey(26, false, -1, true, false);
            final RecordInfo recordInfo = RecordList.get(RecordList.selectedIndex);
            SmsSender.send(recordInfo.number, buildShareText(recordInfo), this);
            return;
        } else if (n == 1016) {
            this.openMenu(this.mainMenu, 0);
            return;
        } else if (n == 1018) {
            // start digit entry
            MenuScreen2 s = this;
            s.nameCursor = 0;
            s.nameDigits = new int[15];
            for (int i = 0; i < 15; i++) {
                s.nameDigits[i] = -1;
            }
            s.wrappedLines = textFont.wrap(Strings.get(170), Globals.width - 8);
            // Block height is the text lines, 8 pixels, the field and two cursor heights. For
            // example, 3 lines of 16 with field 20 and cursor 6 give 88, centred in menuHeight.
            int totalH = s.wrappedLines.length * textFont.lineHeight() + 8 + MenuScreen2.ekImage.height + MenuScreen2.ekCursorImage.height * 2;
            s.textTopY = s.menuY + (s.menuHeight - totalH) / 2;
            s.cursorY = s.textTopY + s.wrappedLines.length * textFont.lineHeight() + 6 + MenuScreen2.ekCursorImage.height;
            s.enteringCode = true;
            return;
        } else if (n == 1019) {
            try {
                // select the games entry in the main menu and activate it
                this.mainMenu.selectedIndex = this.savedMenuIndex;
                MenuEntry me = this.mainMenu.get(this.savedMenuIndex);
                me.activate();
            } catch (Exception e) {
            }
            return;
        } else {
            if (n == 1100) {
                final StringBuffer append = new StringBuffer().append("http://wap.site.example/records.php?release=2&start=");
                int rank;
                // The online table starts at the submitted rank, otherwise at 1.
                if (ScoreUploader.submitted) {
                    rank = ScoreUploader.rank;
                } else {
                    rank = 1;
                }
                Bootstrap.openUrl(append.append(rank).toString(), false);
                return;
            }
        }
    }

    /**
     * b2 chooses a title over wrapped text. b adds an OK button carrying action n. b3 adds a back
     * button to the menu being left, or, without a button, links action n.
     */
    private void showMessage(final String s, final boolean b, final int n, final boolean b2, final boolean b3) {
        final Menu menu = new Menu(this);
        if (b2) {
            menu.add(new MenuTitle(s, this.menuY, this.menuHeight));
        } else {
            menu.add(new MenuText(s, Globals.width / 2, Globals.width - 30, 2, this.menuY, this.menuHeight));
        }
        if (b) {
            menu.add(new MenuButton(20, n, null, -1, fontSet, Globals.width / 2));
            if (b3) {
                menu.add(new MenuButton(43, 0, this.currentMenu, this.currentMenu.selectedIndex, this.fontSet, Globals.width / 2));
                menu.link(0, this.currentMenu, this.currentMenu.selectedIndex);
            }
            this.openMenu(menu, 0);
            return;
        }
        this.openMenu(menu, -1);
        if (b3) {
            menu.link(n, null, -1);
        }
    }

    private void showMessageKey(final int n, final boolean b, final int n2, final boolean b2, final boolean b3) {
        this.showMessage(Strings.get(n), b, n2, b2, b3);
    }

    private void submitRecord(final String s) {
        // The progress message is shown before the uploader exists. The uploader field is then set
        // before send, so upload messages 3 and 5 arriving later are accepted.
        this.showMessageKey(26, false, 1006, true, true);
        this.scoreUploader = new ScoreUploader();
        String s2 = "";
        final StringBuffer sb = new StringBuffer();
        final StringBuffer sb2 = new StringBuffer();
        sb2.append("http://site.example/addrecord.php?");
        sb2.append("name=" + s);
        sb2.append("&");
        sb2.append("gameid=" + Bootstrap.gameId);
        sb2.append("&");
        sb2.append("build_id=" + BuildInfo.buildId);
        sb2.append("&");
        sb2.append("model=" + Bootstrap.getDeviceModel());
        sb2.append("&");
        sb2.append("levels=" + Progress.levelCount);
        sb2.append("&");
        sb.append(s2 + Bootstrap.gameId);
        sb.append("" + BuildInfo.buildId);
        for (int i = 0; i < Progress.levelCount; ++i) {
            sb2.append("score" + i + "=" + Progress.scores[i]);
            sb2.append("&");
            sb2.append("rating" + i + "=" + Progress.ratings[i]);
            sb2.append("&");
            sb.append("" + Progress.scores[i]);
            sb.append("" + Progress.ratings[i]);
        }
        final byte[] bytes = sb.toString().getBytes();
        long n = 0L;
        // The checksum adds j + b[j]*(j%21) - b[j+1]*(j%19) over every adjacent byte pair. For
        // "129" only j=1 counts: 1 + 50 - 57 = -6. Java's % keeps the sign, so the crc can be
        // negative.
        for (int j = 0; j < bytes.length - 1; ++j) {
            n += j + bytes[j] * (j % 21) - bytes[j + 1] * (j % 19);
        }
        sb2.append("crc=" + n % 10000L);
        System.out.println("'" + sb2.toString() + "'");
        System.out.println("'" + sb.toString() + "'");
        this.scoreUploader.send(sb2.toString(), s, this);
    }

    /**
     * Dropping the uploader here means late upload messages are ignored. The submit button exists
     * only for a nonzero total.
     */
    private void showScores() {
        this.scoreUploader = null;
        final Menu menu = new Menu(this);
        menu.add(new MenuTitle(4, this.menuY, this.menuHeight));
        ScoreUploader.reset();
        final long totalScore = Progress.getTotalScore();
        if (totalScore == 0L) {
            final String s = Strings.get(31) + ": " + "0" + "\n\n" + Strings.get(34);
            menu.add(new MenuText(s, Globals.width / 2, Globals.width - 30, 2, this.menuY, this.menuHeight));
        } else if (ScoreUploader.submitted) {
            final String s2 = Strings.get(31) + ": " + "\n" + totalScore + "\n" + '(' + Strings.get(17) + ": " + ScoreUploader.submittedScore + ")";
            menu.add(new MenuText(s2, Globals.width / 2, Globals.width - 30, 2, this.menuY, this.menuHeight));
        } else {
            final String s3 = Strings.get(31) + ": " + "\n" + totalScore + "\n\n" + Strings.get(33);
            menu.add(new MenuText(s3, Globals.width / 2, Globals.width - 30, 2, this.menuY, this.menuHeight));
        }
        if (totalScore != 0L) {
            menu.add(new MenuButton(32, 1004, null, -1, fontSet, Globals.width / 2));
        }
        menu.add(new MenuButton(30, 1100, null, -1, fontSet, Globals.width / 2));
        menu.add(new MenuButton(43, 0, this.mainMenu, this.backIndex, this.fontSet, Globals.width / 2));
        menu.link(0, this.mainMenu, this.backIndex);
        this.openMenu(menu, 0);
    }

    public final void resumeMusic() {
        Music.play("/music/menu.mid");
        if (this.musicSlider != null) {
            this.musicSlider.value = Music.getMusicVolume();
        }
    }

    public final void updateSfxVolume() {
        if (this.sfxSlider != null) {
            this.sfxSlider.value = Music.getSfxVolume();
        }
    }

    /**
     * Nulling the sliders and selector is what the null checks in tick, resumeMusic and
     * updateSfxVolume guard against.
     */
    public final void reset() {
        this.currentMenu = null;
        this.musicSlider = null;
        this.sfxSlider = null;
        this.scrollY = 0;
        this.scrollX = 0;
        this.difficultySelector = null;
        this.scoreUploader = null;
    }

    public final void tick() {
        // Changing the difficulty selector starts a game immediately. levelIndex is 1 +
        // difficulty, plus 2 from difficulty 7 up: 6 gives 7, but 7 gives 10.
        if (this.difficultySelector != null && Bootstrap.difficulty != this.difficultySelector.value) {
            Bootstrap.difficulty = this.difficultySelector.value;
            GameCanvas.inGame = true;
            GameCanvas.mode = 0;
            GameCanvas.levelIndex = 1 + Bootstrap.difficulty;
            if (Bootstrap.difficulty >= 7) {
                GameCanvas.levelIndex += 2;
            }
            Bootstrap.busy = true;
            canvas.repaint();
            this.hideMenu();
            ((GameCanvas) Display.gameCanvas).start();
            new SaveThread().start();
        }
        // This rebuilds the menus when the unlock state changes so the unlock entries appear or
        // vanish. Clearing introShown makes the rebuild open the main menu rather than the
        // first-run prompt.
        if (this.currentMenu == this.mainMenu) {
            final boolean b = KeyChecker.check(Bootstrap.unlockCode);
            if (MenuScreen2.keyValid != b) {
                this.introShown = false;
                this.buildMenus();
            }
            // The scores screen opens automatically once, outside pause and intro, when the total
            // has grown past the last submitted score.
            if (MenuScreen2.recordPending && !this.introShown && !this.paused && Progress.getTotalScore() > ScoreUploader.submittedScore) {
                MenuScreen2.recordPending = false;
                this.handleAction(1005);
            }
        }
    }

    public static void selectLevel(byte b) {
        // Levels from index 3 up need a valid code; without one the unlock info is shown instead.
        if (!KeyChecker.check(Bootstrap.unlockCode) && b >= 3) {
            ScreenTransition.mainScreen.handleAction(1017);
            return;
        }
        Progress.selectedLevel = b;
        ScreenTransition.startMap(b >= 3);
    }

    private void showLevelInfo() {
        final Menu menu = new Menu(this);
        final RecordInfo recordInfo = RecordList.get(RecordList.selectedIndex);
        String s = Strings.get(159) + " - " + recordInfo.title + ", " + Strings.get(167) + "\n\n" + buildShareText(recordInfo) + "\n\n" + Strings.get(168) + " " + recordInfo.number + ".\n\n" + Strings.get(162) + " " + recordInfo.price + ".\n\n" + Strings.get(169);
        menu.add(new MenuTitle(19, this.menuY, this.menuHeight));
        menu.add(new MenuText(s, 15, Globals.width - 30, 0, this.menuY, this.menuHeight));
        menu.add(new MenuButton(23, 1015, null, -1, fontSet, Globals.width / 2));
        menu.add(new MenuButton(165, 1018, null, -1, fontSet, Globals.width / 2));
        menu.add(new MenuButton(164, 1014, null, -1, fontSet, Globals.width / 2));
        // The unlock entry sits at main menu index 2 when paused and 1 otherwise, so the back
        // button returns to it.
        menu.add(new MenuButton(43, 0, this.mainMenu, this.paused ? 2 : 1, fontSet, Globals.width / 2));
        menu.link(0, this.mainMenu, this.paused ? 2 : 1);
        this.returnMenu = menu;
        // Index 4 is the list button (title, text, send, enter code, list), so the level list's
        // back button returns to it.
        this.returnIndex = 4;
        this.openMenu(menu, 0);
    }

    private void showLevelList() {
        final Menu menu = new Menu(this);
        menu.add(new MenuTitle(155, this.menuY, this.menuHeight));
        for (int i = 0; i < RecordList.size(); ++i) {
            menu.add(new MenuButton(RecordList.get(i).title, 1013, null, -1, fontSet, Globals.width / 2));
        }
        menu.add(new MenuButton(43, 0, this.returnMenu, this.returnIndex, fontSet, Globals.width / 2));
        menu.link(0, this.returnMenu, this.returnIndex);
        // The +1 skips the title; with no record chosen (-1) the cursor starts on the title.
        this.openMenu(menu, RecordList.selectedIndex + 1);
    }

    private static String buildShareText(final RecordInfo recordInfo) {
        // The left operand is a String, so "+ 1" appends the character 1 after buildId rather than
        // adding. For example, buildId 42 gives "421".
        return recordInfo.prefix + " " + "mobrun" + " " + BuildInfo.buildId + 1 + " " + Bootstrap.gameId;
    }

    public static void paintSoftKeys(final Graphics graphics, final boolean b, final boolean b2, final boolean b3, final boolean b4) {
        if (Globals.touchEnabled) {
            final int n = Globals.height - MenuScreen2.touchBottomImage.height + 1;
            // Touch soft keys occupy four quarter-width slots, each icon centred in its slot; for
            // example, width 240 and icon 40 put the first icon at x 10.
            final int n2 = Globals.width / 4;
            int n3 = (n2 - MenuScreen2.touchSoftKeysImage.width) / 2;
            for (int i = 0; i < 4; ++i) {
                int n4 = -1;
                if (i == 0 && b) {
                    n4 = 0;
                } else if (i == 0 && b4) {
                    n4 = 2;
                } else if (i == 1 && b3) {
                    n4 = 3;
                } else if (i == 2 && b3) {
                    n4 = 4;
                } else if (i == 3 && b2) {
                    n4 = 1;
                }
                if (n4 != -1) {
                    MenuScreen2.touchSoftKeysImage.draw(graphics, n4, n3, n);
                }
                n3 += n2;
            }
            return;
        }
        // Frames 0 and 2 share the left corner, frame 1 goes right and frame 3 goes centre.
        final int n5 = Globals.height - MenuScreen2.softKeysImage.height;
        if (b) {
            MenuScreen2.softKeysImage.draw(graphics, 0, 0, n5);
        }
        if (b4) {
            MenuScreen2.softKeysImage.draw(graphics, 2, 0, n5);
        }
        if (b2) {
            MenuScreen2.softKeysImage.draw(graphics, 1, Globals.width - MenuScreen2.softKeysImage.width, n5);
        }
        if (b3) {
            MenuScreen2.softKeysImage.draw(graphics, 3, (Globals.width - MenuScreen2.softKeysImage.width) / 2, n5);
        }
    }

    public static void dispatchTouchKey(final int n, final Globals globals) {
        int n2;
        // Quarter index is x / (width/4); with width 240, x 130 gives 2. If width is not a
        // multiple of 4, the last pixels give 4 and send no key.
        if ((n2 = n / (Globals.width / 4)) == 0) {
            globals.handleKey(17);
            return;
        }
        if (n2 == 1) {
            globals.handleKey(15);
        } else if (n2 == 2) {
            globals.handleKey(13);
        } else if (n2 == 3) {
            globals.handleKey(18);
        }
    }

    public final void handlePointer(final int n, final int n2) {
        if (!Globals.touchEnabled) {
            return;
        }
        // Touches above the bottom bar go to the menu; the bar, or any touch when no menu is open,
        // goes to the soft key quarters.
        if (n2 < Globals.height - MenuScreen2.touchBottomImage.height && this.currentMenu != null) {
            this.pointerInMenu(n, n2);
        } else {
            MenuScreen2.dispatchTouchKey(n, this);
        }
    }

}
