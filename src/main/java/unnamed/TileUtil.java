/*
 * Holds one level's grid of 24-pixel cells and the scrolling view over it. loadLevel decodes a
 * level byte array, builds the instance into MapScene.tileMap, and fills the tiles. It then
 * creates portals, computes reach and scatters items before spawning actors and dispensers. Each
 * frame, tick advances per-cell timers that temporarily replace tiles and later restore them,
 * steps shake values, then eases the view via smoothScroll. canMoveTo, tryPlaceTile and explode
 * read and change the same tiles, timers and occupantMap, and computeReach must be rerun after
 * tiles change.
 */
package unnamed;

import java.util.Vector;

import engine.Scene;
import engine.Settings;

public final class TileUtil
{
	/**
	 * Expected byte sums, one per level index idx, compared in loadLevel with the wrapping sum of
	 * the decoded bytes.
	 */
	private static int[] checksums = {
		0,
		0,
		0,
		-26,
		17,
		-112,
		114,
		13,
		-87,
		89,
		-97,
		-68,
		69,
		68,
		28,
		35,
		20,
		-57,
		108,
		-19,
		-105,
		45,
		-124,
		-82,
		-57,
		-3,
		120,
		46,
		30,
		-56
	};
	
	/**
	 * One entry per tile value from 0 to 49, the upper end of the isItemPickup range.
	 */
	public static final int[] tileKinds = {
		-1,
		0,
		1,
		2,
		3,
		9,
		-1,
		-1,
		5,
		-1,
		0,
		-1,
		-1,
		4,
		1,
		8,
		4,
		3,
		-1,
		-1,
		-1,
		-1,
		-1,
		1,
		1,
		4,
		0,
		0,
		0,
		0,
		0,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4,
		4
	};
	
	
	
	/**
	 * Map size in cells; the pixel sizes below are always cells times 24.
	 */
	public int width;
	public int height;
	
	public int pixelWidth;
	public int pixelHeight;
	
	/**
	 * View position in eighths of a pixel (pixel value shifted left by 3), so smoothScroll can
	 * ease by fractional amounts.
	 */
	private int fineViewX;
	private int fineViewY;
	/**
	 * Clamped destination set by moveTo that smoothScroll moves the view toward.
	 */
	private int targetX;
	private int targetY;
	/**
	 * Top-left map pixel shown on screen; negative when the map is narrower than the screen, which
	 * centres it.
	 */
	public int viewX;
	public int viewY;
	/**
	 * Screen offset of firstColumn's left edge, from -23 to 0 while the map is wider than the
	 * screen.
	 */
	public int viewOffsetX;
	public int viewOffsetY;
	public int firstColumn;
	public int firstRow;
	/**
	 * Half-speed offset wrapped by the static stripWidth/stripHeight, which must be nonzero before
	 * updateViewX/updateViewY run.
	 */
	public int shiftX;
	public int shiftY;
	
	public static int stripWidth;
	public static int stripHeight;
	
	public byte[][] tiles;
	/**
	 * -1 means idle; 0 and up counts ticks since tryPlaceTile changed the cell.
	 */
	public short[][] tileTimers;
	/**
	 * Allocated only when MapScene.drawGroundLayer is set; holds the values 2, 1, 0 or -1 written
	 * by computeReach.
	 */
	public byte[][] reachMap;
	/**
	 * -4 is idle; values from -3 count up to tileIndices.length, and values at or above that
	 * length count up to edgeCount.
	 */
	public byte[][] shakeLevels;
	/**
	 * Holds an actor index plus one, with 0 for none; readers subtract 1.
	 */
	public byte[][] occupantMap;
	
	/**
	 * Counts down in tick; while positive the view jitters by up to 4 pixels.
	 */
	private int quakeTicks;
	
	/**
	 * Index into MapScene.portals to start once scrolling reaches its target, or -1 for none.
	 */
	public int pendingIndex;
	public boolean pendingEndTransition;
	
	
	
	/**
	 * Only loadLevel creates instances. Every cell starts as tile 0 with an idle timer and shake,
	 * no occupant, and reach 2, the same reset value computeReach uses.
	 */
	private TileUtil(int cols, int rows)
	{
		pendingIndex = -1;
		pendingEndTransition = false;
		width = cols;
		height = rows;
		pixelWidth = width * 24;
		pixelHeight = height * 24;
		tiles = new byte[width][height];
		tileTimers = new short[width][height];
		shakeLevels = new byte[width][height];
		occupantMap = new byte[width][height];
		if (MapScene.drawGroundLayer) reachMap = new byte[width][height];
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				tiles[x][y] = 0;
				tileTimers[x][y] = -1;
				shakeLevels[x][y] = -4;
				occupantMap[x][y] = 0;
			}
		}
		if (MapScene.drawGroundLayer)
		{
			for (int x = 0; x < width; x++)
			{
				for (int y = 0; y < height; y++)
				{
					reachMap[x][y] = 2;
				}
			}
		}
		quakeTicks = 0;
	}
	
	/**
	 * Clamps the destination inside the map: with pixelWidth 480 and screen 240, destX 300 becomes
	 * 240. Without instantly, smoothScroll does the movement, but an axis whose map fits on screen
	 * is updated here because smoothScroll skips it.
	 */
	private void moveTo(int destX, int destY, boolean instantly)
	{
		if (destX < 0)
		{
			destX = 0;
		}
		else if (destX > pixelWidth - Scene.screenWidth)
		{
			destX = pixelWidth - Scene.screenWidth;
		}
		if (destY < 0)
		{
			destY = 0;
		}
		else if (destY > pixelHeight - Scene.screenHeight)
		{
			destY = pixelHeight - Scene.screenHeight;
		}
		targetX = destX;
		targetY = destY;
		if (instantly)
		{
			viewX = destX;
			viewY = destY;
			fineViewX = destX << 3;
			fineViewY = destY << 3;
			updateViewX();
			updateViewY();
			return;
		}
		if (pixelWidth <= Scene.screenWidth) updateViewX();
		if (pixelHeight <= Scene.screenHeight) updateViewY();
	}
	
	/**
	 * A map narrower than the screen is centred: pixelWidth 240 and screen 320 give viewX -40 and
	 * offset 40. Otherwise viewX 50 gives column 2 and offset 48 - 50 = -2, and with stripWidth 16
	 * shiftX is -25 % 16 = -9. A quake jolt that leaves the range is reselected within 4 pixels of
	 * the edge.
	 */
	private void updateViewX()
	{
		if (pixelWidth <= Scene.screenWidth)
		{
			firstColumn = 0;
			shiftX = 0;
			viewX = (pixelWidth - Scene.screenWidth) / 2;
			targetX = viewX;
			viewOffsetX = -viewX;
			return;
		}
		if (quakeTicks > 0)
		{
			viewX += Settings.randomInt(-4, 4);
			if (viewX < 0)
			{
				viewX = Settings.randomInt(0, 4);
			}
			else if (viewX > pixelWidth - Scene.screenWidth)
			{
				viewX = pixelWidth - Scene.screenWidth - Settings.randomInt(0, 4);
			}
		}
		firstColumn = viewX / 24;
		viewOffsetX = firstColumn * 24 - viewX;
		shiftX = -(viewX / 2) % stripWidth;
	}
	
	/**
	 * Same steps as updateViewX for the vertical axis, using stripHeight.
	 */
	private void updateViewY()
	{
		if (pixelHeight <= Scene.screenHeight)
		{
			firstRow = 0;
			shiftY = 0;
			viewY = (pixelHeight - Scene.screenHeight) / 2;
			targetY = viewY;
			viewOffsetY = -viewY;
			return;
		}
		if (quakeTicks > 0)
		{
			viewY += Settings.randomInt(-4, 4);
			if (viewY < 0)
			{
				viewY = Settings.randomInt(0, 4);
			}
			else if (viewY > pixelHeight - Scene.screenHeight)
			{
				viewY = pixelHeight - Scene.screenHeight - Settings.randomInt(0, 4);
			}
		}
		firstRow = viewY / 24;
		viewOffsetY = firstRow * 24 - viewY;
		shiftY = -(viewY / 2) % stripHeight;
	}
	
	public final void tick()
	{
		if (quakeTicks > 0) quakeTicks--;
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				byte kind;
				// At tick 6, tile 21 reverts to 0 and its timer stops. For any other tile, the
				// player's digging ends and the timer keeps running toward 156.
				if (tileTimers[x][y] >= 0)
				{
					tileTimers[x][y]++;
					if (tileTimers[x][y] == 6)
					{
						if (tiles[x][y] == 21)
						{
							tiles[x][y] = 0;
							tileTimers[x][y] = -1;
						}
						else
						{
							// the dig is done
							MapScene.actors[MapScene.playerIndex].digging = false;
						}
					}
					else if (tileTimers[x][y] >= 156)
					{
						//restore the tile
						tileTimers[x][y] = -1;
						// At 156 ticks the tile is restored: 11 back to 1, 6 back to 14, and treasure
						// 31..35 back to brick 26..30 with the same variant, e.g. 33 becomes 26 +
						// 2 = 28.
						if ((kind = tiles[x][y]) == 11)
						{
							tiles[x][y] = 1;
						}
						else if (isTreasure(kind))
						{
							tiles[x][y] = 26;
							tiles[x][y] += kind - 31;
						}
						else if (kind == 6)
						{
							tiles[x][y] = 14;
						}
						//destroy units stuck into this tile when restoring
						for (int k = 0; k < MapScene.actors.length; k++)
						{
							GameUnit unit;
							// Any living actor standing on the restored cell is killed before
							// reach is recomputed.
							if ((unit = MapScene.actors[k]).isAlive() && unit.tileX == x && unit.tileY == y)
							{
								unit.kill(false, false);
							}
						}
						computeReach();
					}
				}
				// The two shake phases end at different limits: the upper phase at edgeCount and
				// the lower phase at tileIndices.length. Idle -4 is never advanced.
				if (shakeLevels[x][y] >= MapScene.tileIndices.length)
				{
					shakeLevels[x][y]++;
					if (shakeLevels[x][y] >= MapScene.edgeCount)
					{
						shakeLevels[x][y] = -4;
					}
				}
				else if (shakeLevels[x][y] >= -3)
				{
					shakeLevels[x][y]++;
					if (shakeLevels[x][y] >= MapScene.tileIndices.length)
					{
						shakeLevels[x][y] = -4;
					}
				}
			}
		}
		smoothScroll();
	}
	
	/**
	 * Each call moves fineViewX by one eighth of the remaining distance in eighth-pixel units. For
	 * example, target 100 (800) from 0 steps 100, giving viewX 12. A rightward step that rounds to
	 * 0 snaps to the target. The arithmetic shift rounds leftward steps to at least -1, so both
	 * directions finish.
	 */
	public final void smoothScroll()
	{
		if (viewX != targetX && pixelWidth > Scene.screenWidth)
		{
			int targetFineX;
			int stepX;
			if ((stepX = (targetFineX = targetX << 3) - fineViewX >> 3) != 0)
			{
				fineViewX += stepX;
				viewX = fineViewX >> 3;
			}
			else
			{
				fineViewX = targetFineX;
				viewX = targetX;
			}
			updateViewX();
		}
		if (viewY != targetY && pixelHeight > Scene.screenHeight)
		{
			int targetFineY;
			int stepY;
			if ((stepY = (targetFineY = targetY << 3) - fineViewY >> 3) != 0)
			{
				fineViewY += stepY;
				viewY = fineViewY >> 3;
			}
			else
			{
				fineViewY = targetFineY;
				viewY = targetY;
			}
			updateViewY();
		}
		// Queued actions fire once, only when both axes have arrived: timers pause first, then the
		// queued visual starts.
		if (viewX == targetX && viewY == targetY)
		{
			if (pendingEndTransition)
			{
				pendingEndTransition = false;
				MapScene.endTransition();
			}
			if (pendingIndex != -1)
			{
				MapScene.portals[pendingIndex].start();
				pendingIndex = -1;
			}
		}
	}
	
	/**
	 * Centres the actor's box. A dir other than -1 shifts the view ahead by 40 + screen/6 pixels
	 * along dirX/dirY, e.g. 80 pixels on a 240-pixel screen.
	 */
	public final void centerOnActor(GameUnit unit, boolean instantly, int dir)
	{
		int destX = unit.pixelX + (unit.width - Scene.screenWidth) / 2;
		int destY = unit.pixelY + (unit.height - Scene.screenHeight) / 2;
		if (dir != -1)
		{
			destX += MapScene.dirX[dir] * (40 + Scene.screenWidth / 6);
			destY += MapScene.dirY[dir] * (40 + Scene.screenHeight / 6);
		}
		moveTo(destX, destY, instantly);
	}
	
	/**
	 * Centres the cell and always eases: cell 10 on a 240-wide screen gives 240 + (24 - 240)/2 =
	 * 132.
	 */
	public final void centerOnTile(int cellX, int cellY, boolean instantly)
	{
		moveTo(cellX * 24 + (24 - Scene.screenWidth) / 2, cellY * 24 + (24 - Scene.screenHeight) / 2, false);
	}
	
	/**
	 * Idle cells with tile 1, 14, brick or solid block movement; a running timer lets them pass.
	 * For units other than the player, this also sets that unit's controlled flag, so even a
	 * probing call changes it. A negative occupantMap byte makes occupant below -1.
	 */
	public final boolean canMoveTo(int cellX, int cellY, boolean checkItems, boolean checkHazards, int unitIndex, boolean destroy)
	{
		int occupant;
		if (cellX < 0 || cellX >= width || cellY < 0 || cellY >= height)
		{
			return false;
		}
		byte kind = tiles[cellX][cellY];
		if (tileTimers[cellX][cellY] == -1 && (kind == 1 || kind == 14 || isBrick(kind) || isSolid(kind)))
		{
			return false;
		}
		if (unitIndex != -1 && unitIndex != MapScene.playerIndex)
		{
			if ((occupant = occupantMap[cellX][cellY] - 1) < -1)
			{
				if (checkItems)
				{
					MapScene.actors[unitIndex].isControlled = true;
					return false;
				}
				MapScene.actors[unitIndex].isControlled = false;
			}
			else
			{
				MapScene.actors[unitIndex].isControlled = true;
				// Blocks cells held by another unit unless that unit is the player.
				if (occupant != -1 && occupant != unitIndex && occupant != MapScene.playerIndex)
				{
					return false;
				}
			}
			if (kind == 15)
			{
				if (destroy)
				{
					return false;
				}
			}
		}
		// With checkItems, tile 3 always blocks and hazards pass only when checkHazards is set.
		if (checkItems)
		{
			if (kind == 3)
			{
				return false;
			}
			if (isBeam(kind))
			{
				if (!checkHazards) return false;
			}
			return true;
		}
		return true;
	}
	
	/**
	 * Succeeds only on an idle tile 1 or brick. With checkSupported, the cell above must also pass
	 * canMoveTo, so row 0 always fails.
	 */
	public final boolean tryPlaceTile(int cellX, int cellY, int unitIndex, boolean checkSupported, boolean destroy)
	{
		if (cellX < 0 || cellX >= width || cellY < 0 || cellY >= height)
		{
			return false;
		}
		byte kind;
		if (tileTimers[cellX][cellY] != -1 || ((kind = tiles[cellX][cellY]) != 1 && !isBrick(kind)) || (checkSupported && !canMoveTo(cellX, cellY - 1, false, true, -1, false)))
		{
			return false;
		}
		// 1 becomes 11 and brick becomes treasure with the same variant (28 becomes 33); the timer
		// start lets tick restore it after 156 ticks.
		if (destroy)
		{
			if (kind == 1)
			{
				tiles[cellX][cellY] = 11;
			}
			else
			{
				tiles[cellX][cellY] = 31;
				tiles[cellX][cellY] += kind - 26;
			}
			tileTimers[cellX][cellY] = 0;
			// explode passes false here and recomputes reach once after its whole area instead.
			if (checkSupported)
			{
				MapScene.actors[MapScene.playerIndex].startDigging();
				computeReach();
			}
		}
		return true;
	}
	
	/**
	 * Does nothing unless drawGroundLayer is set, since reachMap exists only then. After resetting
	 * every cell to 2, each tile 1, 10, solid or brick not already -1 walks three down-left
	 * diagonals. For a tile at (5,3), the walks start at (5,4), (4,4) and (4,3). Cells reached
	 * from both the 0 and 1 diagonals end at -1.
	 */
	public final void computeReach()
	{
		if (!MapScene.drawGroundLayer) return;
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				reachMap[x][y] = 2;
			}
		}
		for (int x = width - 1; x >= 0; x--)
		{
			for (int y = 0; y < height; y++)
			{
				byte kind;
				if (((kind = tiles[x][y]) == 1 || kind == 10 || isSolid(kind) || isBrick(kind)) && reachMap[x][y] != -1)
				{
					int diagX = x;
					for (int diagY = y + 1; diagY < height; diagY++)
					{
						if (reachMap[diagX][diagY] == 2)
						{
							reachMap[diagX][diagY] = 0;
						}
						else if (reachMap[diagX][diagY] == 1)
						{
							reachMap[diagX][diagY] = -1;
						}
						if (--diagX < 0) break;
					}
					diagX = x;
					for (int diagY = y + 1; diagY < height; diagY++)
					{
						if (--diagX < 0) break;
						reachMap[diagX][diagY] = -1;
					}
					diagX = x;
					for (int diagY = y; diagY < height; diagY++)
					{
						if (--diagX < 0) break;
						if (reachMap[diagX][diagY] == 2)
						{
							reachMap[diagX][diagY] = 1;
						}
						else if (reachMap[diagX][diagY] == 0)
						{
							reachMap[diagX][diagY] = -1;
						}
					}
					
				}
			}
		}
	}
	
	/**
	 * Builds one Portal per tile 8 in column-major order; the array has one more slot than
	 * portals, and that last slot stays null.
	 */
	private void createPortals()
	{
		Vector vector = new Vector();
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				if (tiles[x][y] == 8)
				{
					vector.addElement(new Cell(x, y));
				}
			}
		}
		MapScene.portals = new Portal[vector.size() + 1];
		int i = 0;
		while (vector.size() > 0)
		{
			Cell cell = (Cell) vector.elementAt(0);
			MapScene.portals[i] = new Portal(cell.x, cell.y, true);
			vector.removeElementAt(0);
			i++;
		}
	}
	
	/**
	 * Cells with tile 100 are candidates. Up to keys random ones, each picked without
	 * replacement, become tile 5 and are counted in keyTotal; the rest become 0. Up to treasures
	 * tile-101 cells become bricks cycling 26, 27, 28, 29, 30, 26 and so on, and the rest become
	 * 1. A zero or negative count places none.
	 */
	private void scatterItems(int keys, int treasures)
	{
		Vector cells = new Vector();
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				if (tiles[x][y] == 100) cells.addElement(new Cell(x, y));
			}
		}
		GameData.keyTotal = 0;
		for (; keys > 0 && cells.size() != 0; keys--)
		{
			int randIdx = Settings.randomInt(0, cells.size() - 1);
			Cell spot = (Cell) cells.elementAt(randIdx);
			tiles[spot.x][spot.y] = 5;
			GameData.keyTotal++;
			cells.removeElementAt(randIdx);
		}
		while (cells.size() > 0)
		{
			Cell spot = (Cell) cells.elementAt(0);
			tiles[spot.x][spot.y] = 0;
			cells.removeElementAt(0);
		}
		Vector treasureSlots = new Vector();
		for (int x = 0; x < width; x++)
		{
			for (int y = 0; y < height; y++)
			{
				if (tiles[x][y] == 101) treasureSlots.addElement(new Cell(x, y));
			}
		}
		byte variant = 0;
		GameData.treasureTotal = 0;
		for (; treasures > 0 && treasureSlots.size() != 0; treasures--)
		{
			int randIdx = Settings.randomInt(0, treasureSlots.size() - 1);
			Cell spot = (Cell) treasureSlots.elementAt(randIdx);
			tiles[spot.x][spot.y] = (byte) (variant + 26);
			GameData.treasureTotal++;
			if (++variant > 4)
			{
				variant = 0;
			}
			treasureSlots.removeElementAt(randIdx);
		}
		while (treasureSlots.size() > 0)
		{
			Cell spot = (Cell) treasureSlots.elementAt(0);
			tiles[spot.x][spot.y] = 1;
			treasureSlots.removeElementAt(0);
		}
	}
	
	/**
	 * Layout: width, height, the two scatter counts, then width*height tiles column-major from
	 * index 4. Next comes an actor count with 5 bytes per actor, then a dispenser count, each with
	 * 3 bytes plus 3 per slot. Returns false when the file can't be read or on a checksum mismatch.
	 */
	public static boolean loadLevel(String path, int idx)
	{
		int ii1;
		int jj1;
		byte[] lvlData = Banner.readResource(path, false);
		if (lvlData == null) return false;
		// From level 3 on, bytes from index 2 onward are transformed in place using integers
		// derived from the registration key's digits and a 16-digit string, which must be all
		// digits. Key pairs start at 2*n + n/2, i.e. 0, 2, 5, 7, 10.
		if (GameData.currentLevel >= 3)
		{
			String s1 = ArchiveEntry.digitsOnly(Settings.regKey);
			String s2 = new StringBuffer().append(AppInfo.code).append(1).append(Settings.gameId).toString();
			int[] ai1 = new int[16];
			for (int i1 = 0; i1 < 16; i1++)
			{
				ai1[i1] = Integer.parseInt(s2.substring(i1, i1 + 1));
			}
			int[] ai2 = new int[(s1.length() - 3) / 2];
			for (jj1 = 0; jj1 < ai2.length; jj1++)
			{
				ii1 = (jj1 << 1) + jj1 / 2;
				ai2[jj1] = Integer.parseInt(s1.substring(ii1, ii1 + 2));
			}
			int[] ai3 = new int[ai2.length];
			jj1 = 0;
			KeyValidator.cursor = 0;

			for (ii1 = 0; ii1 < ai3.length; ii1++)
			{
				ai3[ii1] = ai1[KeyValidator.nextTableValue(jj1)] + 36;
				jj1++;
				for (int kk1 = 0; kk1 < 7; kk1++)
				{
					if (KeyValidator.nextTableValue(jj1) % 2 == 0)
					{
						ai3[ii1] -= ai1[KeyValidator.nextTableValue(jj1 + 1)];
					}
					else
					{
						ai3[ii1] += ai1[KeyValidator.nextTableValue(jj1 + 1)];
					}
					jj1 += 2;
				}
			}

			byte byte0 = 0;
			ii1 = GameData.currentLevel % 6;
			// Bytes 0 and 1 are never changed, so width and height are always read raw. The key
			// index starts at currentLevel % 6, so ai2 must be longer than that.
			for (int k2 = 2; k2 < lvlData.length; k2++)
			{
				lvlData[k2] = (byte) (lvlData[1 - k2 % 2] + ai3[ii1] + lvlData[k2] - lvlData[k2 % 2] - ai2[ii1]);
				byte0 += lvlData[k2];
				ii1++;
				if (ii1 >= ai2.length)
				{
					ii1 = 0;
				}
			}
			if (byte0 != checksums[idx])
			{
				return false;
			}
		}
		MapScene.tileMap = new TileUtil(lvlData[0], lvlData[1]);
		ii1 = 4;
		for (jj1 = 0; jj1 < MapScene.tileMap.width; jj1++)
		{
			for (int row = 0; row < MapScene.tileMap.height; row++)
			{
				MapScene.tileMap.tiles[jj1][row] = lvlData[ii1];
				ii1++;
			}
		}
		// computeReach runs before scatterItems turns leftover 101 cells into tile 1 and chosen
		// ones into bricks, so those cells count for reach only at the next recompute.
		MapScene.tileMap.createPortals();
		MapScene.tileMap.computeReach();
		MapScene.tileMap.scatterItems(lvlData[2], lvlData[3]);
		MapScene.initActors(lvlData[ii1]);
		ii1++;
		for (jj1 = 0; jj1 < MapScene.actors.length; jj1++)
		{
			MapScene.spawnActor(jj1, lvlData[ii1], lvlData[ii1 + 1], lvlData[ii1 + 2], lvlData[ii1 + 3], lvlData[ii1 + 4]);
			ii1 += 5;
		}
		// A zero count leaves dispensers null, so readers must check for null.
		if (lvlData[ii1] == 0)
		{
			MapScene.dispensers = null;
		}
		else
		{
			MapScene.dispensers = new Dispenser[lvlData[ii1]];
			ii1++;
			for (jj1 = 0; jj1 < MapScene.dispensers.length; jj1++)
			{
				MapScene.dispensers[jj1] = new Dispenser(jj1, lvlData[ii1], lvlData[ii1 + 1], lvlData[ii1 + 2]);
				ii1 += 3;
				// Each slot is stored in the file as id, x, y.
				for (int slot = 0; slot < MapScene.dispensers[jj1].slotCount; slot++)
				{
					Dispenser dispenser = MapScene.dispensers[jj1];
					byte slotId = lvlData[ii1];
					byte slotX = lvlData[ii1 + 1];
					byte slotY = lvlData[ii1 + 2];
					dispenser.xs[slot] = slotX;
					dispenser.slotIds[slot] = slotId;
					dispenser.ys[slot] = slotY;
					ii1 += 3;
				}
			}

		}
		// Applied after everything else, clearing each listed cell of the current level to tile 0,
		// with pickupXs as x and pickupYs as y.
		for (jj1 = 0; jj1 < GameData.pickupCounts[GameData.currentLevel]; jj1++)
		{
			MapScene.tileMap.tiles[GameData.pickupXs[GameData.currentLevel][jj1]][GameData.pickupYs[GameData.currentLevel][jj1]] = 0;
		}
		return true;
	}
	
	public static boolean isBeam(int kind)
	{
		if (kind == 17 || kind == 4) return true;
		return false;
	}
	
	public final void explode(int cellX, int cellY, int radius, boolean cascade)
	{
		// The radius sets the quake length, e.g. radius 2 gives 28 ticks. Row dy covers
		// |dx| <= radius - |dy|, so radius 1 covers 5 cells.
		quakeTicks = 20 + radius * 4;
		//walk a diamond-shaped area of the given radius around the centre cell
		for (int dy = -radius; dy <= radius; dy++)
		{
			int span;
			if (dy < 0)
			{
				span = dy + radius;
			}
			else
			{
				span = radius - dy;
			}
			int y = cellY + dy;
			for (int dx = -span; dx <= span; dx++)
			{
				int x = cellX + dx;
				if (x >= 0 && x < width && y >= 0 && y < height)
				{
					if (cascade)
					{
						// A replaced cell starts the upper shake phase 0..5 above
						// tileIndices.length, and other cells start 6..9 above it.
						if (tryPlaceTile(x, y, 0, false, true))
						{
							shakeLevels[x][y] = (byte) (MapScene.tileIndices.length + Settings.randomInt(0, 5));
						}
						else
						{
							shakeLevels[x][y] = (byte) (MapScene.tileIndices.length + Settings.randomInt(6, 9));
						}
					}
					else
					{
						// Cells that pass canMoveTo start shaking at -3..3 and others at 6..9; any
						// living occupant and the player on the cell are killed.
						if (canMoveTo(x, y, false, false, -1, false))
						{
							shakeLevels[x][y] = (byte) Settings.randomInt(-3, 3);
						}
						else
						{
							shakeLevels[x][y] = (byte) Settings.randomInt(6, 9);
						}
						int occupant;
						GameUnit unit;
						if ((occupant = occupantMap[x][y] - 1) >= 0 && (unit = MapScene.actors[occupant]).isAlive())
						{
							unit.kill(true, true);
						}
						GameUnit player;
						if ((player = MapScene.actors[MapScene.playerIndex]).isAlive() && player.tileX == x && player.tileY == y)
						{
							player.kill(true, true);
						}
					}
				}
			}
		}
		if (cascade) computeReach();
	}
	
	public static boolean isSolid(byte b)
	{
		if (b == 2 || b == 23 || b == 24) return true;
		return false;
	}
	
	/**
	 * Bricks 26..30 and treasures 31..35 pair by an offset of 5, which tryPlaceTile and tick use to
	 * swap and restore variants.
	 */
	public static boolean isBrick(byte b)
	{
		if (b >= 26 && b <= 30) return true;
		return false;
	}
	
	public static boolean isTreasure(byte b)
	{
		if (b >= 31 && b <= 35) return true;
		return false;
	}
	
	public static boolean isSkillPickup(byte b)
	{
		if (b >= 36 && b <= 40) return true;
		return false;
	}
	
	public static boolean isItemPickup(byte b)
	{
		if (b >= 41 && b <= 49) return true;
		return false;
	}
	
	/**
	 * The instance must not be ticked or queried after this.
	 */
	public final void releaseTiles()
	{
		tiles = null;
		tileTimers = null;
		reachMap = null;
		shakeLevels = null;
		occupantMap = null;
	}
	
}
