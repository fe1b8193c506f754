/*
 * Builds and drives a scrolling shop screen: a main list of offer rows, group headers, upgrade
 * rows and buttons, plus secondary pages for help, item details, country choice and a confirmation
 * summary. load must run before prepare, because it sets the list origin and height used by every
 * page. Pages are swapped with setList, and each page's back link or button returns to the main
 * list at a stored focus. Commands from buttons arrive in onCommand, while onEvent credits money
 * or stars according to the static difficulty, saves progress and shows a message page. render
 * paints the background, focus bar, list, frame strips, scroll thumb, soft keys and the coin and
 * star counters.
 */
package unnamed;

import engine.GameCanvas;
import engine.Lang;
import engine.Scene;
import engine.Settings;
import javax.microedition.lcdui.Graphics;

public final class MainMenu
  extends ScrollPane
{
  private Menu menu;
  /**
   * Extra vertical offset that centres the focus bar image on a font line, plus 2 pixels.
   */
  private static int focusBarOffset;
  /**
   * Selects the reward mix, with 0 money only, 1 half money and half stars, any other value stars
   * only; difficulty + 1 is also the main-list focus of the matching offer row, because index 0 is
   * its header.
   */
  public static int difficulty;
  public static MainMenu instance;
  /**
   * Maximum health captured when the shop opens, so the gain from purchases can be applied to
   * current health on leaving.
   */
  private int startMaxHealth;
  
  public MainMenu(GameCanvas canvas)
  {
    super(canvas);
    instance = this;
  }
  
  public final boolean load()
  {
    // e.g. a 16-pixel font and a 10-pixel bar image give (16 - 10) / 2 + 2 = 5.
    focusBarOffset = (this.font.getHeight() - MainMenu2.buttonImage.frameHeight) / 2 + 2;
    
    // The list starts below a shader strip and the top bar and stops above the bottom bar and its
    // shader: a 320-pixel screen with an 8-pixel shader and a 20-pixel bar gives origin 28 and
    // height 320 - 28 - 20 - 8 = 264.
    this.originY = MainMenu2.shader.frameHeight;
    this.originY += MainMenu2.bottomBar.frameHeight;
    this.viewHeight = (this.screenHeight - this.originY - MainMenu2.bottomBar.frameHeight - MainMenu2.shader.frameHeight);
    
    return true;
  }
  
  public final void tick()
  {
    super.tick();
  }
  
  public final void prepare()
  {
    int j = 0;
    
    int i = 0;
    
    
    SoundPlayer.playMusic("/music/menu.mid");
    
    this.menu = new Menu(this);
    // The offer block is added unless AppInfo lists "NOC"; without a chosen country the rows show
    // 150 money and 10 stars.
    if (!AppInfo.isListed("NOC"))
    {
      if (CountryLicense.selected != -1)
      {
        j = CountryLicense.getCountry(CountryLicense.selected).sortIndex;
        int k = CountryLicense.getCountry(CountryLicense.selected).sortIndex;
        // Stars come from sortIndex / 15, so a sortIndex of 300 gives 300 money or 20 stars.
        i = k / 15;
      }
      else
      {
        j = 150;
        i = 10;
      }
      this.menu.addItem(new ScrollText(150, this.originY, this.viewHeight));
      
      this.menu.addItem(new TextItem2(Lang.getString(153) + " " + j + " " + Lang.getString(151) + " " + Lang.getString(185), 0));
      // The mixed row halves both amounts, e.g. 150 and 10 become 75 and 5.
      this.menu.addItem(new TextItem2(Lang.getString(153) + " " + (j / 2) + " " + Lang.getString(151) + " " + Lang.getString(154) + " " + (i / 2) + " " + Lang.getString(152) + " " + Lang.getString(185), 1));
      
      this.menu.addItem(new TextItem2(Lang.getString(153) + " " + i + " " + Lang.getString(152) + " " + Lang.getString(185), 2));
    }
    this.menu.addItem(new ScrollText(61, this.originY, this.viewHeight));
    // Upgrade rows 0 to 13 fall into three groups and second-kind rows 0 to 10 into a fourth, the
    // same ranges that showHelp and showUnitInfo accept.
    for (i = 0; i < 6; i++) {
      this.menu.addItem(new UpgradeRow(i));
    }
    this.menu.addItem(new ScrollText(62, this.originY, this.viewHeight));
    for (i = 6; i < 9; i++) {
      this.menu.addItem(new UpgradeRow(i));
    }
    this.menu.addItem(new ScrollText(63, this.originY, this.viewHeight));
    for (i = 9; i < 14; i++) {
      this.menu.addItem(new UpgradeRow(i));
    }
    this.menu.addItem(new ScrollText(87, this.originY, this.viewHeight));
    for (i = 0; i < 11; i++) {
      this.menu.addItem(new UpgradeRow2(i));
    }
    this.menu.addItem(new MenuButton(6, 101, null, -1, this.font, this.screenWidth / 2));
    this.menu.addItem(new MenuButton(5, 100, null, -1, this.font, this.screenWidth / 2));
    // The back link runs command 100, the same leave action as the button above it.
    this.menu.setLink(100, null, -1);
    
    this.startMaxHealth = GameData.maxHealth();
    
    // On the first visit the help page is shown instead, and its button returns to the main list
    // at focus 0.
    if (GameData.shopHelpSeen)
    {
      setList(this.menu, 0);
    }
    else
    {
      GameData.shopHelpSeen = true;
      showShopHelp(true);
    }
  }
  
  public final void render(Graphics g)
  {
    g.setColor(0);
    g.fillRect(0, 0, this.screenWidth, this.screenHeight);
    if (MainMenu2.backImage != null) {
      MainMenu2.backImage.drawFrame(g, 0, (this.screenWidth - MainMenu2.backImage.frameWidth) / 2, this.originY + (this.viewHeight - MainMenu2.backImage.frameHeight) / 2);
    }
    if (this.itemList != null)
    {
      MenuItem item;
      int i;
      int j;
      if (this.itemList.focus != -1)
      {
        item = this.itemList.getItem(this.itemList.focus);
        if (item.isSelectable())
        {
          // The bar's y is the list origin plus the list's top offset plus focusBarPos at one
          // tenth scale, minus the scroll offset, plus the centring offset; the image is then
          // tiled across the width.
          i = this.originY + this.itemList.topOffset + this.focusBarPos / 10 - this.scrollOffset + focusBarOffset;
          for (j = 0; j < Scene.screenWidth; j += MainMenu2.buttonImage.frameWidth) {
            MainMenu2.buttonImage.drawFrame(g, 0, j, i);
          }
        }
      }
      // The list gets 4 extra pixels at each end; the strips drawn next are painted over those
      // edges.
      drawList(g, this.originY - 4, this.viewHeight + 8);
      
      int k = this.screenHeight - MainMenu2.bottomBar.frameHeight;
      for (i = 0; i < this.screenWidth; i += MainMenu2.bottomBar.frameWidth) {
        MainMenu2.bottomBar.drawFrame(g, 0, i, k);
      }
      // Shader frame 0 goes just above the list top and frame 1 just above the bottom bar.
      j = this.originY - MainMenu2.shader.frameHeight;
      k -= MainMenu2.shader.frameHeight;
      for (i = 0; i < this.screenWidth; i += MainMenu2.shader.frameWidth)
      {
        MainMenu2.shader.drawFrame(g, 0, i, j);
        MainMenu2.shader.drawFrame(g, 1, i, k);
      }
      // A light grey 0xBBBBBB thumb is drawn only when the content is taller than the view.
      if (this.itemList.totalHeight > this.viewHeight)
      {
        g.setColor(12303291);
        g.fillRect(this.screenWidth - 3, this.thumbY, 2, this.thumbHeight);
      }
      if (this.itemList.focus != -1)
      {
        item = this.itemList.getItem(this.itemList.focus);
        // Upgrade rows get soft-key frames 2 and 3 on the left and centre; any other selectable
        // row gets frame 0 on the left.
        if (((this.itemList.getItem(this.itemList.focus) instanceof UpgradeRow2)) || ((this.itemList.getItem(this.itemList.focus) instanceof UpgradeRow)))
        {
          MainMenu2.softKeys.drawFrame(g, 2, 0, this.screenHeight - MainMenu2.softKeys.frameHeight);
          
          MainMenu2.softKeys.drawFrame(g, 3, (this.screenWidth - MainMenu2.softKeys.frameWidth) / 2, this.screenHeight - MainMenu2.softKeys.frameHeight);
        }
        else if (item.isSelectable())
        {
          MainMenu2.softKeys.drawFrame(g, 0, 0, this.screenHeight - MainMenu2.softKeys.frameHeight);
        }
      }
      if (this.itemList.hasLink()) {
        MainMenu2.softKeys.drawFrame(g, 1, this.screenWidth - MainMenu2.softKeys.frameWidth, this.screenHeight - MainMenu2.softKeys.frameHeight);
      }
    }
    // The top bar is painted last and even without a list, so the counters always have a
    // background.
    for (int x = 0; x < this.screenWidth; x += MainMenu2.bottomBar.frameWidth) {
      MainMenu2.bottomBar.drawFrame(g, 0, x, 0);
    }
    // Each counter is centred, coins at one third and stars at two thirds of the width; its width
    // is icon + 2 + digits × digit width, e.g. 12 + 2 + 3 × 8 = 38 at centre 80 puts the text at
    // 61 and the icon at 61 + 38 - 12 = 87.
    int iconY = (MainMenu2.bottomBar.frameHeight - MapScene.hudIcons.frameHeight) / 2;
    int coinsCenterX = this.screenWidth / 3;
    int coinsWidth = MapScene.hudIcons.frameWidth + 2 + GameData.moneyText.length * MapScene.digitSprite.frameWidth;
    int coinsX = coinsCenterX - coinsWidth / 2;
    int starsCenterX = this.screenWidth * 2 / 3;
    int starsWidth = MapScene.hudIcons.frameWidth + 2 + GameData.starsText.length * MapScene.digitSprite.frameWidth;
    int starsX = starsCenterX - starsWidth / 2;
    MapScene.drawText(g, GameData.moneyText, coinsX, iconY + 2, (byte)0);
    
    MapScene.drawText(g, GameData.starsText, starsX, iconY + 2, (byte)0);
    
    MapScene.hudIcons.drawFrame(g, 0, coinsX + coinsWidth - MapScene.hudIcons.frameWidth, iconY);
    MapScene.hudIcons.drawFrame(g, 1, starsX + starsWidth - MapScene.hudIcons.frameWidth, iconY);
  }
  
  public final void onKeyPressed(int key)
  {
    handleKey(key, false);
  }
  
  /**
   * Event 1 blocks the calling thread for a few seconds, then credits the chosen country's
   * amounts, saves and shows page 21; event 2 only shows page 22, and both pages get a button back
   * to the offer row.
   */
  public final void onEvent(int par1, Object par2)
  {
    int i;
    if (par1 == 1)
    {
      try
      {
        Thread.sleep((2 + Settings.randomInt(1, 4)) * 1000);
      }
      catch (Exception localException) {}
      CountryEntry localc = CountryLicense.getCountry(CountryLicense.selected);
      if (difficulty == 0)
      {
        i = GameData.money + localc.sortIndex;
        
        GameData.setMoney(i);
      }
      else if (difficulty == 1)
      {
        i = GameData.money + localc.sortIndex / 2;
        
        GameData.setMoney(i);
        // e.g. a sortIndex of 300 on the mixed offer adds 150 money and 300 / 15 / 2 = 10 stars.
        i = GameData.stars + localc.sortIndex / 15 / 2;
        
        GameData.setStars(i);
      }
      else
      {
        i = GameData.stars + localc.sortIndex / 15;
        
        GameData.setStars(i);
      }
      GameData.saveProgress();
      selectItem(21, true);
    }
    else if (par1 == 2)
    {
      selectItem(22, true);
    }
  }
  
  public final void onCommand(int par1)
  {
    if (par1 == 100)
    {
      // Adds the maximum health gained during this visit to current health, e.g. a maximum raised
      // from 100 to 120 adds 20.
      GameData.changeHealth(GameData.maxHealth() - this.startMaxHealth);
      GameData.saveProgress();
      
      unload();
      
      ScreenLoader.resumeGame();
    }
    else if (par1 == 101)
    {
      Settings.splashActive = true;
      showShopHelp(false);
      Settings.splashActive = false;
    }
    else if (par1 == 102)
    {
      // Without a chosen country the player picks one first, and the summary follows from command
      // 103.
      if (CountryLicense.selected != -1) {
        showResult();
      } else {
        showLevelSelect();
      }
    }
    else if (par1 == 103)
    {
      // Focus minus one because index 0 of the country page is its header, so focus 3 selects
      // country 2; the country id is saved through Settings.
      CountryLicense.selected = (this.itemList.focus - 1);
      int i = CountryLicense.getCountry(CountryLicense.selected).countryId;
      Settings.launchCount = i;
      Settings.saveSettings();
      showResult();
    }
    else if (par1 == 104)
    {
      showLevelSelect();
    }
    else if (par1 == 105)
    {
      // The waiting page has focus -1 and no button.
      selectItem(26, false);
      CountryEntry localc = CountryLicense.getCountry(CountryLicense.selected);
      // Because the left side is already a String, the 2 is appended as the character "2" between
      // AppInfo.code and Settings.gameId.
      SmsSender.send(localc.number2, localc.text2 + " " + "mobrun" + " " + AppInfo.code + 2 + Settings.gameId, this);
    }
    else if (par1 == 106)
    {
      setList(this.menu, difficulty + 1);
    }
  }
  
  /**
   * With par2 the page gets a button and a back link, both returning to the main list at the offer
   * row; without it, the page has no focus.
   */
  private void selectItem(int par1, boolean par2)
  {
    Menu localo2 = new Menu(this);
    localo2.addItem(new ScrollText(par1, this.originY, this.viewHeight));
    if (par2)
    {
      localo2.addItem(new MenuButton(20, 0, this.menu, difficulty + 1, this.font, this.screenWidth / 2));
      localo2.setLink(0, this.menu, difficulty + 1);
      setList(localo2, 0);
    }
    else
    {
      setList(localo2, -1);
    }
  }
  
  /**
   * Drops the current list and clears key-repeat state.
   */
  public final void reset()
  {
    this.itemList = null;
    this.repeatTimer = 0;
    this.lastKey = 0;
  }
  
  /**
   * Types 1 to 5 and 6 to 8 give a level-numbered text whose wording differs for the first, last
   * and middle levels, e.g. type 7 gives level 2 with string 117; types 9 to 13 use strings 121 to
   * 125, and any type outside 0 to 13 returns with the page unchanged. The header id is type + 64
   * and the price comes from itemPrices[type].
   */
  public final void showHelp(int type)
  {
    String str = "";
    if (type == 0)
    {
      str = Lang.getString(113);
    }
    else
    {
      int k;
      if ((type > 0) && (type <= 5))
      {
        k = type;
        str = Lang.getString(114) + "\n" + Lang.getString(115) + " - " + k + " ";
        if (k == 1) {
          str = str + Lang.getString(116);
        } else if (type == 5) {
          str = str + Lang.getString(118);
        } else {
          str = str + Lang.getString(117);
        }
        str = str + "." + "\n" + Lang.getString(120) + "\n" + Lang.getString(136);
      }
      else if ((type >= 6) && (type <= 8))
      {
        k = type - 5;
        str = Lang.getString(119) + "\n" + Lang.getString(115) + " - " + k + " ";
        if (k == 1) {
          str = str + Lang.getString(116);
        } else if (type == 8) {
          str = str + Lang.getString(118);
        } else {
          str = str + Lang.getString(117);
        }
        str = str + "." + "\n" + Lang.getString(120) + "\n" + Lang.getString(136);
      }
      else
      {
        if ((type < 9) || (type > 13)) {
          return;
        }
        k = type - 9;
        str = Lang.getString(k + 121) + "\n" + Lang.getString(126);
      }
    }
    str = str + "\n\n" + Lang.getString(110) + " - " + GameData.itemPrices[type] + " " + Lang.getString(111);
    
    // Both the button and the back link return to the main list at the focus it had when the page
    // opened.
    Menu page = new Menu(this);
    page.addItem(new ScrollText(type + 64, this.originY, this.viewHeight));
    page.addItem(new WrappedText(str, 15, this.screenWidth - 30, 0, this.originY, this.viewHeight));
    page.addItem(new MenuButton(43, 0, this.menu, this.menu.focus, this.font, this.screenWidth / 2));
    page.setLink(0, this.menu, this.menu.focus);
    setList(page, 0);
  }
  
  public final void showUnitInfo(int type)
  {
    String str = "";
    if (type == 0)
    {
      str = Lang.getString(127);
    }
    else if (type == 1)
    {
      str = Lang.getString(128);
    }
    else
    {
      int k;
      int j;
      if (type == 2)
      {
        str = Lang.getString(129) + " " + Lang.getString(130) + " (";
        // Lists the five level names from strings 65 to 69, separated by commas.
        for (j = 1; j <= 5; j++)
        {
          k = j;
          str = str + Lang.getString(132) + " " + k + " - " + Lang.getString(k + 65 - 1);
          if (j != 5) {
            str = str + ", ";
          }
        }
        str = str + ")" + "\n" + Lang.getString(133);
      }
      else if (type == 3)
      {
        str = Lang.getString(129) + " " + Lang.getString(131) + " (";
        for (j = 1; j <= 3; j++)
        {
          k = j;
          str = str + Lang.getString(132) + " " + k + " - " + Lang.getString(k + 70 - 1);
          if (j != 3) {
            str = str + ", ";
          }
        }
        str = str + ")" + "\n" + Lang.getString(133);
      }
      else if ((type >= 4) && (type <= 7))
      {
        k = type - 4;
        str = Lang.getString(129) + " " + Lang.getString(k + 74) + "\n" + Lang.getString(134);
      }
      else if (type == 8)
      {
        str = Lang.getString(135);
      }
      else if (type == 9)
      {
        str = Lang.getString(191);
      }
      else
      {
        if (type != 10) {
          return;
        }
        str = Lang.getString(192);
      }
    }
    str = str + "\n\n" + Lang.getString(110) + " - " + GameData.upgradePrices[type] + " ";
    // A price below 5 takes string 137 as its unit, any other price string 112.
    if (GameData.upgradePrices[type] < 5) {
      str = str + Lang.getString(137);
    } else {
      str = str + Lang.getString(112);
    }
    Menu page = new Menu(this);
    page.addItem(new ScrollText(UpgradeRow2.textId(type), this.originY, this.viewHeight));
    page.addItem(new WrappedText(str, 15, this.screenWidth - 30, 0, this.originY, this.viewHeight));
    page.addItem(new MenuButton(43, 0, this.menu, this.menu.focus, this.font, this.screenWidth / 2));
    page.setLink(0, this.menu, this.menu.focus);
    setList(page, 0);
  }
  
  private void showShopHelp(boolean firstVisit)
  {
    Menu page = new Menu(this);
    page.addItem(new ScrollText(6, this.originY, this.viewHeight));
    page.addItem(new WrappedText(99, 15, this.screenWidth - 30, 0, this.originY, this.viewHeight));
    // The first visit returns to focus 0, later visits to the row that was focused.
    page.addItem(new MenuButton(20, 0, this.menu, firstVisit ? 0 : this.menu.focus, this.font, this.screenWidth / 2));
    
    page.setLink(0, this.menu, firstVisit ? 0 : this.menu.focus);
    setList(page, 0);
  }
  
  /**
   * Index 0 is a header followed by one command-103 button per country, so focus selected + 1
   * lands on the current country, or on the header when none is chosen; back returns to whichever
   * list was showing.
   */
  private void showLevelSelect()
  {
    Menu localo2 = new Menu(this);
    localo2.addItem(new ScrollText(155, this.originY, this.viewHeight));
    for (int i = 0; i < CountryLicense.countryCount(); i++) {
      localo2.addItem(new MenuButton(CountryLicense.getCountry(i).title, 103, null, -1, this.font, this.screenWidth / 2));
    }
    localo2.addItem(new MenuButton(43, 0, this.itemList, this.itemList.focus, this.font, this.screenWidth / 2));
    
    localo2.setLink(0, this.itemList, this.itemList.focus);
    setList(localo2, CountryLicense.selected + 1);
  }
  
  /**
   * Repeats the offer amounts for the chosen country and difficulty, with buttons to confirm
   * (105), change country (104) or go back; the confirm label, 156 to 158, follows the difficulty.
   */
  private void showResult()
  {
    Menu localo2 = new Menu(this);
    String str = "";
    int i = 0;
    CountryEntry localc = CountryLicense.getCountry(CountryLicense.selected);
    if (difficulty == 0)
    {
      str = str + localc.sortIndex + " " + Lang.getString(151);
      
      i = 156;
    }
    else if (difficulty == 1)
    {
      str = str + localc.sortIndex / 2 + " " + Lang.getString(151) + " " + Lang.getString(154) + " " + localc.sortIndex / 15 / 2 + " " + Lang.getString(152);
      
      i = 157;
    }
    else
    {
      str = str + localc.sortIndex / 15 + " " + Lang.getString(152);
      
      i = 158;
    }
    str = Lang.getString(159) + " - " + localc.title + ", " + Lang.getString(160) + " " + str + " " + Lang.getString(161) + "\n" + Lang.getString(162) + " " + localc.cost2 + "." + "\n" + Lang.getString(163);
    
    localo2.addItem(new WrappedText(str, 15, this.screenWidth - 30, 0, this.originY, this.viewHeight));
    localo2.addItem(new MenuButton(i, 105, null, -1, this.font, this.screenWidth / 2));
    localo2.addItem(new MenuButton(164, 104, null, -1, this.font, this.screenWidth / 2));
    localo2.addItem(new MenuButton(43, 0, this.menu, difficulty + 1, this.font, this.screenWidth / 2));
    localo2.setLink(0, this.menu, difficulty + 1);
    setList(localo2, 0);
  }
}
