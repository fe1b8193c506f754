/*
 * Runs one timed piece on the tile map. start claims the piece's tile with a negative id and sets
 * a 96-tick fuse. update counts the fuse down and then calls tileMap.explode. paint draws either
 * the waiting prop with its light, sparkle and pulsing ring, or the four-quadrant explosion light.
 * type -1 marks the effect inactive, and types above 4 reuse the animation row of type minus 5.
 */
package unnamed;

import engine.GameMidlet;

import javax.microedition.lcdui.Graphics;

public final class PieceEffect {

/**
 * Stage sequences, one row per animation group; frame walks a row, and each entry picks an
 * explosionLights sprite and its offsets.
 */
private static int[][] FRAMES = new int[][] {
	{0,0,0 , 1,1,1,1,1,1 , 0,0,0},
	{0,0 , 1,1,1 , 2,2 , 1,1,1 , 0,0},
	{0 , 1,1 , 2,2 , 3,3 , 2,2 , 1,1 , 0},
	{0 , 1,2 , 3,3 , 4,4 , 3,3 , 2,1 , 0},
	{0 , 1,2,3 , 4,5,5,4 , 3,2,1 , 0}};

private static int[] arcSize = new int[] {72, 120, 168, 216, 264, 72, 120, 168};
private static int[] arcOffset = new int[] {24, 48, 72, 96, 120, 24, 48, 72};
public static int[] xOffsets, yOffsets;
private static int[] dx = new int[] {8, 7, 2, -3, 8, 8, 5, 7};
private static int[] dy = new int[] {-11, -11, -7, -5, 11, 10, 10, 10};

public int type = -1;
private int timer, frame;
private boolean active;

private int phase; // decoration frame

public int col, row;
private int pieceId;
private int baseX, baseY; // map coordinates in pixels

public final void start(int pieceId, int type, int col, int row) {
	this.type = type;
	timer = 96;
	frame = 0;
	active = false;
	
	this.col = col;
	this.row = row;
	baseX = this.col * 24;
	baseY = this.row * 24;
	this.pieceId = pieceId;
	phase = 0;
	
	// mark the tile with the negative piece id
	if (MapScene.tileMap.occupantMap[this.col][this.row] == 0 ||
		MapScene.tileMap.occupantMap[this.col][this.row] == MapScene.playerIndex + 1)
		MapScene.tileMap.occupantMap[this.col][this.row] = (byte) -(this.pieceId + 1);
	
	// The shared GameData.resetCounter starts at the fuse length, and update decrements it each
	// tick.
	GameData.resetCounter = timer;
}

public final void update() {
	// inactive
	if (type == -1)
		return;
	
	if (GameData.resetCounter > 0) {
		GameData.resetCounter--;
	}
	
	// handle pulsing
	phase++;
	// phase cycles 0 to 4; paint uses it as the sparkle frame and draws the ring on phases 0 and
	// 2.
	if (phase > 4)
		phase = 0;
	
	// handle animation
	if (active) {
		frame++;
		
		// handle explosion
		int group = type > 4 ? type - 5 : type;
		// Example: type 6 uses row 1, which has 12 entries, so the effect deactivates on the
		// twelfth update after exploding.
		if (frame >= FRAMES[group].length) {
			// deactivate
			type = -1;
			
			// Only clears the tile if it still holds this piece's mark.
			if (MapScene.tileMap.occupantMap[col][row] == -(pieceId + 1))
				MapScene.tileMap.occupantMap[col][row] = 0;
		}
		
		return;
	}
	
	// handle timer
	if (timer > 0) {
		timer--;
		
		if (timer == 0) { // TIMES UP!
			active = true;
			frame = 0;
			
			// Item types pass type minus 4 with true, so type 5 gives 1; other types pass type
			// plus 1 with false, so type 0 gives 1.
			if (type > 4)
				MapScene.tileMap.explode(col, row, type - 4, true);
			else
				MapScene.tileMap.explode(col, row, type + 1, false);
			
			GameMidlet.vibrate(400);
		}
	}
}

public final void paint(Graphics g) {
	if (type == -1)
		return;
	
	int screenX = baseX - MapScene.tileMap.viewX;
	int screenY = baseY - MapScene.tileMap.viewY;
	
	if (active) {
		if (!MapScene.showExplosionLights)
			return;
		
		// draw 4 pieces
		int group = type > 4 ? type - 5 : type;
		int stage = FRAMES[group][frame];
		
		int ex = screenX + xOffsets[stage];
		int ey = screenY + yOffsets[stage];
		
		// One sprite frame is drawn four times as a 2x2 block from ex, ey: plain, mirrored,
		// rotated 270 and rotated 180.
		MapScene.explosionLights[stage].drawFrame(g, 0, ex, ey);
		MapScene.explosionLights[stage].drawFrameMirrored(g, 0, ex + MapScene.explosionLights[stage].frameWidth, ey, true);
		MapScene.explosionLights[stage].drawFrameTransformed(g, 0, ex, ey + MapScene.explosionLights[stage].frameHeight, Sprite.TRANS_ROT270);
		MapScene.explosionLights[stage].drawFrameTransformed(g, 0, ex + MapScene.explosionLights[stage].frameWidth, ey + MapScene.explosionLights[stage].frameHeight, Sprite.TRANS_ROT180);
	}
	else {
		if (MapScene.drawLights)
			// light
			if (type < 5)
				MapScene.enemyLight.drawFrame(g, 0, screenX + MapScene.offsetX, screenY + MapScene.offsetY);
			else
				MapScene.itemLight.drawFrame(g, 0, screenX + MapScene.offsetX, screenY + MapScene.offsetY);
		
		MapScene.propSprite.drawFrame(g, type+1, screenX, screenY);
		
		// extra sparkle
		if (type == 2 || type == 3)
			MapScene.sparkSprite.drawFrame(g, phase, screenX + dx[type], screenY + dy[type]);
		
		if (phase == 0 || phase == 2) {
			g.setColor(0x00800000);
			g.drawArc(screenX - arcOffset[type], screenY - arcOffset[type], arcSize[type], arcSize[type], 0, 360);
		}
	}
}

} // end class PieceEffect
