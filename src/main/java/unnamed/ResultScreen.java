/*
 * Shows the end-of-level score breakdown as a scrolling menu and handles continuing from it.
 * prepare relies on the originY and viewHeight that load sets. It computes the treasure, time and
 * luck bonuses, writes GameData.levelProgress and levelScore, and builds the item list. render
 * draws the background, focus bar, list, bars, bevels, scroll thumb and soft keys. The continue
 * command shows a final message after the last level, or a splash screen when a registration check
 * fails, or starts the next level.
 */
package unnamed;

import engine.GameCanvas;
import engine.GameMidlet;
import engine.Lang;
import engine.Scene;
import engine.Settings;

import javax.microedition.lcdui.Graphics;

public final class ResultScreen extends ScrollPane {
	
/**
 * Time limit per level in minutes, indexed by GameData.currentLevel; the 30 entries cover indexes
 * 0 to 29.
 */
private static int[] LEVEL_TIME_MINUTES = {
	4, 5, 6, 7, 6,
	7, 8, 8, 9, 10,
	11, 9, 10, 9, 8,
	9, 10, 11, 12, 13,
	15, 12, 9, 9, 12,
	20, 12, 10, 12, 10};

private static int focusBarOffset;
public static Sprite ratingIcon;

public ResultScreen(GameCanvas canvas) {
	super(canvas);
	
	try {
		ratingIcon = Sprite.loadSprite("rating.png", 2);
	} catch (Throwable e) // image missing
	{}
}

public final boolean load() {
	focusBarOffset = (font.getHeight() - MainMenu2.buttonImage.frameHeight) / 2 + 2;
	
	originY = MainMenu2.shader.frameHeight;
	
	if (!smallScreen)
		originY += MainMenu2.topBar.frameHeight;
	
	// The view height leaves room for the top area, the bottom bar and one more shader row for the
	// bottom bevel.
	viewHeight = screenHeight - originY - MainMenu2.bottomBar.frameHeight - MainMenu2.shader.frameHeight;
	return true;
}

public final void tick() {
	super.tick();
}

public final void prepare() {
	// Example: level index 0 gives 4 minutes, which is 240000 ms.
	long timeLimit = LEVEL_TIME_MINUTES[GameData.currentLevel] * 60 * 1000;
	int oldBest = GameData.bestScores[GameData.currentLevel];
	
	// compute rating
	int ratingBonus;
	// Collecting every treasure gives 3 stars and a bonus equal to the score, and the count is
	// capped at the total for display; at least half gives 2 stars and half the score; otherwise 1
	// star and no bonus.
	if (GameData.treasureCount >= GameData.treasureTotal) {
		GameData.treasureCount = GameData.treasureTotal;
		GameData.levelProgress = 3;
		
		ratingBonus = GameData.scoreDisplay;
	}
	else if (GameData.treasureCount >= GameData.treasureTotal / 2) {
		GameData.levelProgress = 2;
		ratingBonus = GameData.scoreDisplay / 2;
	}
	else {
		GameData.levelProgress = 1;
		ratingBonus = 0;
	}
	
	// no rating bonus on levels without treasures
	if (GameData.treasureTotal == 0)
		ratingBonus = 0;
	
	// compute time bonus
	int timeBonus;
	// The bonus scales with the unused time: score 1000 with limit 240000 ms and 60000 ms played
	// gives 1000*180000/240000 = 750. The long arithmetic keeps the product from overflowing
	// before the division.
	if (GameData.playTimeMillis < timeLimit)
		timeBonus = (int) (GameData.scoreDisplay * (timeLimit - GameData.playTimeMillis) / timeLimit);
	else
		timeBonus = 0;
	
	// total score
	GameData.levelScore = GameData.scoreDisplay + timeBonus + ratingBonus;
	
	// Each point in upgrades[10] adds a fifth of the total: a value of 2 on a total of 1000 adds
	// 400.
	int luckBonus = GameData.levelScore * GameData.upgrades[10] / 5;
	
	GameData.levelScore += luckBonus;
	
	// oldBest only feeds the displayed line; bestScores is not written here.
	if (oldBest < GameData.levelScore)
		oldBest = GameData.levelScore;
	
	SoundPlayer.playMusic("/music/score.mid");
	
	Menu m = new Menu(this);
	
	m.addItem(new ScrollText(Lang.getString(46) + " " + (GameData.currentLevel + 1) + " " + Lang.getString(193), originY, viewHeight));
	m.addItem(new FillerItem(10));
	
	m.addItem(new WrappedText(
		Lang.getString(47) + ": " + GameData.scoreDisplay,
		screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	
	m.addItem(new WrappedText(Lang.getString(48) + ": " + GameData.treasureCount + "/" + GameData.treasureTotal, screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	m.addItem(new WrappedText(Lang.getString(49) + ": " + ratingBonus, screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	
	m.addItem(new FillerItem(10));
	
	// time limit
	m.addItem(new WrappedText(Lang.getString(50) + ": " + ArchiveEntry.formatTime(GameData.playTimeMillis), screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	m.addItem(new WrappedText(Lang.getString(60) + ": " + ArchiveEntry.formatTime(timeLimit), screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	m.addItem(new WrappedText(Lang.getString(51) + ": " + timeBonus, screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	
	m.addItem(new FillerItem(10));
	
	m.addItem(new WrappedText(Lang.getString(188) + " " + luckBonus, screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	
	m.addItem(new FillerItem(10));
	
	m.addItem(new WrappedText(Lang.getString(52) + ": " + GameData.levelScore, screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	m.addItem(new WrappedText(Lang.getString(53) + ": " + oldBest, screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	
	m.addItem(new FillerItem(10));
	
	// saved progress
	m.addItem(new ScrollText(54, originY, viewHeight));
	m.addItem(new RatingItem(this, GameData.levelProgress));
	// levelProgress values 1 to 3 select strings 57 to 59.
	m.addItem(new WrappedText("(" + Lang.getString(57 + GameData.levelProgress - 1) + ")", screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
	
	m.addItem(new FillerItem(10));
	
	// Continue button; its command 200 reaches onCommand.
	m.addItem(new MenuButton(56, 200, null, -1, font, screenWidth / 2));
	
	setList(m, 0);
}

public final void render(Graphics g) {
	// clear screen
	g.setColor(0);
	g.fillRect(0, 0, screenWidth, screenHeight);
	
	// draw background decoration
	if (MainMenu2.backImage != null)
		MainMenu2.backImage.drawFrame(g, 0,
			(screenWidth - MainMenu2.backImage.frameWidth) / 2,
			originY + (viewHeight - MainMenu2.backImage.frameHeight) / 2);
	
	if (itemList != null) {
		if (itemList.focus != -1) {
			MenuItem item = itemList.getItem(itemList.focus);
		
			if (item.isSelectable()) {
				// draw focus at the list layer
				int y = originY + itemList.topOffset + focusBarPos / 10 - scrollOffset + focusBarOffset;
				
				for (int x=0; x<Scene.screenWidth; x+=MainMenu2.buttonImage.frameWidth)
					MainMenu2.buttonImage.drawFrame(g, 0, x, y);
			}
		}
		
		drawList(g, originY - 4, viewHeight + 8);
		
		int rowY = screenHeight-MainMenu2.bottomBar.frameHeight;
		
		// draw black bar
		for (int x=0; x<screenWidth; x+=MainMenu2.bottomBar.frameWidth)
			MainMenu2.bottomBar.drawFrame(g, 0, x, rowY);
			
		// The top bevel sits just above the view, and the bottom bevel sits just above the bottom
		// bar.
		rowY = originY - MainMenu2.shader.frameHeight;
		int bottomRowY = screenHeight-MainMenu2.bottomBar.frameHeight - MainMenu2.shader.frameHeight;
		
		for (int x=0; x<screenWidth; x+=MainMenu2.shader.frameWidth) {
			// draw top and bottom bevels
			MainMenu2.shader.drawFrame(g, 0, x, rowY);
			MainMenu2.shader.drawFrame(g, 1, x, bottomRowY);
		}
		
		if (itemList.totalHeight > viewHeight) {
			// draw thumb
			g.setColor(0x00bbbbbb);
			g.fillRect(screenWidth - 3, thumbY, 2, thumbHeight);
		}
		
		// The left soft key appears only when the focused item is selectable, and the right one
		// only when the list has a link.
		if (itemList.focus != -1 && itemList.getItem(itemList.focus).isSelectable())
			// left button
			MainMenu2.softKeys.drawFrame(g, 0, 0, screenHeight - MainMenu2.softKeys.frameHeight);
		
		if (itemList.hasLink())
			MainMenu2.softKeys.drawFrame(g, 1, screenWidth - MainMenu2.softKeys.frameWidth, screenHeight - MainMenu2.softKeys.frameHeight);
	}
	
	if (!smallScreen) { // title
		int x;
		
		// top bar
		for (x = 0; x < screenWidth; x += MainMenu2.topBar.frameWidth)
			MainMenu2.topBar.drawFrame(g, 0, x, 0);
		
		MainMenu2.logo.drawFrame(g, 0, (screenWidth - MainMenu2.logo.frameWidth) / 2, (MainMenu2.topBar.frameHeight - MainMenu2.logo.frameHeight) / 2);
	}
}

public final void onKeyPressed(int key) {
	handleKey(key, false);
}

public final void onEvent(int event, Object data) {
}

public final void onCommand(int key) {
	if (key == 200) { // continue
		// Index 29 is the last entry in the time table, so reaching it ends the game; the second
		// button is added only when AppInfo does not list WOG.
		if (GameData.currentLevel >= 29) {
			// beat game, show goodbye message
			GameData.finishLevel();
			
			Menu m = new Menu(this);
			m.addItem(new ScrollText(178, originY, viewHeight));
			
			m.addItem(new WrappedText(Lang.getString(179) + "\n" + GameData.totalBestScore(), screenWidth / 2, screenWidth - 30, 2, originY, viewHeight));
			
			m.addItem(new WrappedText(180, 15, screenWidth - 30, 0, originY, viewHeight));
			
			m.addItem(new MenuButton(181, 201, null, -1, font, screenWidth / 2));
			if (!AppInfo.isListed("WOG"))
				m.addItem(new MenuButton(182, 202, null, -1, font, screenWidth / 2));
			
			setList(m, 0);
		}
		else if (GameData.currentLevel >= 2 && !KeyValidator.isValidCode(Settings.regKey)) // need reg
		{
			// show nag screen
			Settings.splashActive = true;
			// Level indexes 0 and 1 continue freely. Later ones need a valid Settings.regKey;
			// without one, the splash flag is set, the canvas repainted and a ShowMenuThread
			// started instead of the next level.
			GameMidlet.canvas.repaint();
			
			new ShowMenuThread().start();
		}
		else
			ScreenLoader.startNextLevel(GameData.currentLevel > 1);
	}
	else if (key == 201)
		ScreenLoader.backToMainMenu(false);
	else if (key == 202)
		ScreenLoader.backToMainMenu(true);
}

/**
 * Clears the list and the key repeat state.
 */
public final void reset() {
	itemList = null;
	
	repeatTimer = 0;
	lastKey = 0;
}

}
