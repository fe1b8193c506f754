package unnamed;

import engine.Bootstrap;
import engine.Display;
import engine.GameMidlet;
import engine.Globals;
import engine.Strings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game map screen. It loads a level and each tick runs units, walls, particles, effects and
 * the HUD. State is static, so only the last constructed instance is reachable through instance.
 */
public final class MapScreen extends Globals {
    public static boolean soundEnabled = true;
    public static boolean showHints = true;
    public static boolean scrollingEnabled = true;
    public static boolean showGrid = true;
    public static boolean showShadows = true;
    public static boolean showOverlay = true;
    public static boolean showStatusBar = true;
    /**
     * Each frame appears twice, so it holds for two ticks; the 24 entries give 12 frames.
     */
    private static int[] frameOfUnit = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11};
    private static int[] frameOfTile = {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2};
    private static int[] blinkFrames = {0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 0, 0};
    private static int[] pulseFrames = {3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3};
    private static int[] animFrameA = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    private static int[] animFrameB = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    /**
     * Vertical bob in pixels for items and foes, one cycle every 18 ticks.
     */
    private static int[] bobOffsets = {0, 0, 0, -1, -1, -1, -2, -2, -2, -3, -3, -3, -2, -2, -2, -1, -1, -1};
    public static int offsetX;
    public static int offsetY;
    /**
     * Entries of -1 mean frame 1 drawn with the sprite's extra flag; the cycle is 26 ticks.
     */
    private static byte[] flickerFrames = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1};
    public static final int[] tileFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};
    /**
     * 16 * 2 + 2 = 34.
     */
    public static final int tileFrameCount = (tileFrames.length * 2) + 2;
    /**
     * Swaps 0 with 2 and 1 with 3, so applying it twice restores the value. Indices fed through it
     * must stay in 0..3.
     */
    private static int[] shuffleOrder = {2, 3, 0, 1};
    /**
     * Pixel offsets of the 24-pixel cells in frameImage; entry n is n * 24.
     */
    private static int[] tileWidth = {0, 24, 48, 72, 96, 120, 144, 168, 192};
    /**
     * Indexed by energyLevel - 1.
     */
    private static int[] hudFrameCounts = {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1};
    public static final int[] pricePerLevel = {35, 25, 27, 23};
    public static int spriteOffsetX;
    public static int spriteOffsetY;
    public static Unit[] units;
    public static TileMap map;
    /**
     * Stays -1 until spawnUnit() places a type-0 unit; the input handlers check for it.
     */
    public static int selectedUnit = -1;
    private static Sprite minimapIcons;
    public static Sprite tileSpriteA;
    private static Sprite backSprite;
    public static Sprite wallSprite;
    public static Sprite wallSpriteB;
    public static Sprite markerSprite;
    public static Image frameImage;
    public static Image hpBarImage;
    public static Sprite hudIcons;
    public static Sprite digitFont;
    public static Sprite arrowSprite;
    public static Sprite spareSprite1;
    public static Sprite spareSprite2;
    public static Sprite spareSprite3;
    public static Sprite spareSprite4;
    public static Sprite spareSprite5;
    public static Sprite spareSprite6;
    public static Sprite spareSprite7;
    public static Sprite spareSprite8;
    public static Sprite spareSprite9;
    public static Sprite spareSprite10;
    public static Sprite spareSprite11;
    public static Sprite spareSprite12;
    public static Sprite shadowE;
    public static Sprite shadowD;
    public static Sprite shadowA;
    public static Sprite shadowB;
    public static Sprite menuSprite;
    public static Sprite spareSprite13;
    public static Sprite spareSprite14;
    public static Sprite spareSprite15;
    public static Sprite spareSprite16;
    public static Sprite spareSprite17;
    public static Sprite spareSprite18;
    public static Sprite particleSprite;
    public static Sprite coinSprite;
    public static Sprite shadowC;
    public static Sprite[] unitSprites;
    public static Sprite[] spareSprites;
    public static Sprite tileOverlayB;
    public static Sprite tileOverlayA;
    public static Sprite slotSprite;
    public static Sprite itemIcons;
    public static Sprite spareSprite19;
    public static Sprite lampSpriteB;
    public static Sprite lampSpriteA;
    public static Sprite spareSprite20;
    public static Sprite gateSprite;
    public static Sprite holeSprite;
    public static Sprite spareSprite21;
    public static Sprite doorSprite;
    public static Sprite spikeSprite;
    public static Sprite spareSprite22;
    public static Sprite spareSprite23;
    public static Sprite spareSprite24;
    public static Sprite fadeSprite;
    public static Sprite waterSprite;
    public static Sprite spareSprite25;
    public static Sprite soundIconSprite;
    public static Sprite upArrowSprite;
    public static Sprite downArrowSprite;
    public static Sprite thirdButtonSprite;
    public static Sprite buttonSprites;
    public static Sprite lifeIconSprite;
    public static Sprite spareSprite26;
    public static Sprite spareSprite27;
    public static Sprite spareSprite28;
    public static Sprite spareSprite29;
    public static Sprite spareSprite30;
    public static Sprite spareSprite31;
    public static Sprite spareSprite32;
    public static Sprite spareSprite33;
    public static Sprite[] menuIcons;
    public static MapScreen instance;
    public static long ticks;
    public static SlotTable[] slotTables;
    public static Anim[] animations;
    private static boolean released;
    public static Dialog dialog;
    public static Particle[] particles;
    private int unitFrame;
    private int animFrameBIndex;
    private int spriteFrame;
    private static int flickerIndex;
    private int bobIndex;
    private int doorFrame;
    public static int comboTimer;
    private int saveCounter;
    public static Effect[] effects;
    private static boolean inTransition;
    public static Wall[] walls;
    public static boolean paused;
    public static int exitTimer;
    public static int pendingMoveTimer;
    public static int pendingMoveX;
    public static int pendingMoveY;
    private static int blackBarHeight;
    private static int pulseIndex;
    private static int dialogStep;
    private static boolean showLevelTitle;
    private static String levelTitle;
    public static boolean showLeftButton;
    public static boolean showRightButton;
    public static boolean showThirdButton;
    private int blinkIndex;
    private int blinkCountdown;
    public static int restartTimer;

    static {
        int[][] directionTable = {{1, 3, 2}, {2, 0, 3}, {1, 3, 0}, {0, 2, 1}};
    }

    /**
     * Always a multiple of 24 ticks; at the low end, 8 * 24 = 192.
     */
    private static int randomDelay() {
        return Bootstrap.random(8, 16) * 24;
    }

    public MapScreen(Display display) {
        super(display);
        instance = this;
    }

    public final boolean loadLevel() {
        if (scrollingEnabled) {
            Scroller.reset();
        }
        // Fixed pools of five, reused through their free markers rather than grown.
        particles = new Particle[5];
        for (int i = 0; i < particles.length; i++) {
            particles[i] = new Particle();
        }
        effects = new Effect[5];
        for (int i2 = 0; i2 < effects.length; i2++) {
            effects[i2] = new Effect();
        }
        Effect.nextId = 0;
        // A failed backdrop load is ignored, and the tile size then keeps its previous values.
        try {
            backSprite = Sprite.load("back" + (Progress.level % 3) + ".png", 1);
            TileMap.tileWidth = backSprite.width;
            TileMap.tileHeight = backSprite.height;
        } catch (Throwable th) {
        }
        boolean mapLoaded = TileMap.load("/maps/map" + Progress.level + ".map", Progress.level);
        // On a failed map load, the pooled arrays are dropped and an error thread starts. The
        // caller gets false and must not go on with this level.
        if (!mapLoaded) {
            releaseArrays();
            Bootstrap.dirty = true;
            GameMidlet.canvas.repaint();
            new ErrorThread().start();
            return false;
        }
        Unit.cursor = new Unit();
        Unit.cursor.init(-1, 3, 0, 0, 0, 0);
        int availHeight = ScreenTransition.mainScreen.screenHeight;
        // The minimap cell size is the largest that fits both the screen width and the available
        // height, clamped to 3..6, and it selects minimap3.png to minimap6.png. For example, 240
        // wide over 20 tiles gives 12, 200 high over 16 tiles gives 12, and 12 is clamped to 6.
        // This relies on map being set by the successful load.
        int availWidth = width / map.tilesWide;
        int widthTileH = availHeight / map.tilesHigh;
        if (availWidth > widthTileH) {
            availWidth = widthTileH;
        }
        if (availWidth < 3) {
            availWidth = 3;
        } else if (availWidth > 6) {
            availWidth = 6;
        }
        try {
            minimapIcons = Sprite.load("minimap" + availWidth + ".png", 10);
        } catch (Throwable th2) {
            StringBuffer sb = new StringBuffer();
            Bootstrap.log((Object) sb.append("GV minimap: ").append(th2).toString());
        }
        Progress.reset();
        this.spriteFrame = 0;
        released = false;
        dialog = null;
        this.unitFrame = 0;
        flickerIndex = 0;
        comboTimer = -1;
        this.saveCounter = 0;
        // Each level starts busy, which grows the black bars and shows the level title until
        // resume() is called.
        inTransition = true;
        showLevelTitle = true;
        StringBuffer sb2 = new StringBuffer();
        // Progress.level is zero-based, so level 0 is shown as 1.
        levelTitle = sb2.append(Strings.get(46)).append(" ").append(Progress.level + 1).toString();
        paused = false;
        exitTimer = -1;
        pendingMoveTimer = 0;
        blackBarHeight = 0;
        pulseIndex = 0;
        dialogStep = 0;
        this.blinkIndex = -1;
        this.blinkCountdown = randomDelay();
        restartTimer = 0;
        showLeftButton = false;
        showRightButton = false;
        showThirdButton = false;
        return true;
    }

    public final void update() {
        // The dialog, then the item grid, then the map take updates, and only the first one
        // present runs. Key and pointer input follow the same order.
        if (dialog != null) {
            dialog.update();
        } else if (ItemGrid.ready) {
            ItemGrid.reveal();
        } else {
            // A delayed move counts down here. When it reaches zero, it selects the wall at the
            // recorded cell and moves the map there, starting a transition.
            if (pendingMoveTimer > 0) {
                pendingMoveTimer--;
                if (pendingMoveTimer == 0) {
                    inTransition = true;
                    map.selectedWall = indexOfWallAt(pendingMoveX, pendingMoveY);
                    map.moveTo(pendingMoveX, pendingMoveY, false);
                }
            }
            // restartTimer is decremented before the test, so a value of 1 restarts on the next
            // tick.
            if (restartTimer > 0 && (restartTimer = restartTimer - 1) <= 0) {
                ScreenTransition.startGame(false, true);
            } else if (exitTimer < 0 || (exitTimer = exitTimer + 1) < 30) {
                if (walls != null) {
                    for (int i = 0; i < walls.length; i++) {
                        walls[i].update();
                    }
                }
                // While busy, the black bars grow by one per tick up to 20 during a transition and
                // shrink by one per tick once inTransition is cleared. isBusy() stays true until
                // the height is back to 0, so input and the main simulation stay locked for up to
                // 20 ticks after resume().
                if (isBusy()) {
                    if (!inTransition) {
                        blackBarHeight--;
                    } else if (blackBarHeight < 20) {
                        blackBarHeight++;
                    }
                    map.updateIdle();
                    for (int i2 = 0; i2 < units.length; i2++) {
                        units[i2].update();
                    }
                    return;
                }
                ticks++;
                this.spriteFrame++;
                // spriteFrame cycles 0..7 and drives the off-screen arrow frames.
                if (this.spriteFrame > 7) {
                    this.spriteFrame = 0;
                }
                this.unitFrame++;
                // unitFrame indexes frameOfUnit, frameOfTile and animFrameA, which all have 24
                // entries. Wrapping at frameOfUnit.length therefore keeps it valid for all three.
                if (this.unitFrame >= frameOfUnit.length) {
                    this.unitFrame = 0;
                }
                this.animFrameBIndex++;
                if (this.animFrameBIndex >= animFrameB.length) {
                    this.animFrameBIndex = 0;
                }
                flickerIndex++;
                if (flickerIndex >= flickerFrames.length) {
                    flickerIndex = 0;
                }
                this.bobIndex++;
                if (this.bobIndex >= bobOffsets.length) {
                    this.bobIndex = 0;
                }
                this.doorFrame++;
                // doorFrame cycles through seven frames, 0..6.
                if (this.doorFrame > 6) {
                    this.doorFrame = 0;
                }
                // comboTimer is -1 when idle. Once set to 0 it counts up and returns to -1 after
                // reaching 9, nine ticks later.
                if (comboTimer >= 0 && (comboTimer = comboTimer + 1) > 8) {
                    comboTimer = -1;
                }
                pulseIndex++;
                if (pulseIndex >= pulseFrames.length) {
                    pulseIndex = 0;
                }
                if (showStatusBar) {
                    int remaining = Progress.totalSteps - Progress.stepsTaken;
                    // blinkIndex is -1 when no blink is playing. A blink runs through the 12
                    // entries of blinkFrames and then returns to -1.
                    if (this.blinkIndex >= 0) {
                        this.blinkIndex++;
                        if (this.blinkIndex >= blinkFrames.length) {
                            this.blinkIndex = -1;
                        }
                    } else if (remaining > 0) {
                        this.blinkCountdown--;
                        if (this.blinkCountdown < 0) {
                            // Randomly pick whether some ground tile starts a blink
                            int found = 0;
                            int col = 0;
                            while (true) {
                                if (col >= map.tilesWide) {
                                    break;
                                }
                                boolean broke = false;
                                for (int row = 0; row < map.tilesHigh; row++) {
                                    if (TileMap.isGround(map.tiles[col][row]) && Bootstrap.random(1, remaining) == 1) {
                                        found = 1;
                                        broke = true;
                                        break;
                                    }
                                }
                                if (broke) {
                                    break;
                                } else {
                                    col++;
                                }
                            }
                            this.blinkCountdown = randomDelay();
                            if (found != 0) {
                                this.blinkIndex = 0;
                            }
                        }
                    }
                }
                if (scrollingEnabled) {
                    Scroller.update();
                    for (int i3 = 0; i3 < animations.length; i3++) {
                        Anim anim = animations[i3];
                        if (anim.type != -1) {
                            anim.px = anim.px + Scroller.dx + anim.dx;
                            anim.py = anim.py + Scroller.dy + anim.dy;
                            // px and py carry four fractional bits. Shifting right by 4 gives the
                            // pixel position that render() uses; for example, px 408 gives 25.
                            anim.tileX = anim.px >> 4;
                            anim.tileY = anim.py >> 4;
                            // A frame advances on the tick after tick reaches delay, so each frame
                            // lasts delay + 1 ticks. A non-looping animation frees its slot (type
                            // -1) after its last frame.
                            if (anim.tick >= anim.delay) {
                                anim.tick = 0;
                                anim.frame++;
                                if (anim.frame >= anim.frameCount) {
                                    if (anim.loop) {
                                        anim.frame = 0;
                                    } else {
                                        anim.type = -1;
                                    }
                                }
                            } else {
                                anim.tick++;
                            }
                        }
                    }
                }
                for (int i4 = 0; i4 < particles.length; i4++) {
                    particles[i4].update();
                }
                for (int i5 = 0; i5 < effects.length; i5++) {
                    Effect e = effects[i5];
                    if (e.frame != -1) {
                        e.age++;
                        // Effects live 30 ticks, with the icon and its label both rising one pixel
                        // per tick. After that the slot is freed and its label dropped.
                        if (e.age >= 30) {
                            e.frame = -1;
                            e.label = null;
                        } else {
                            e.y--;
                            e.vy--;
                        }
                    }
                }
                if (walls != null) {
                    for (int i6 = 0; i6 < walls.length; i6++) {
                        walls[i6].update();
                    }
                }
                map.update();
                // While item 9 is held, only the selected unit updates and the others stay frozen.
                if (Progress.hasItem(9)) {
                    units[selectedUnit].update();
                    units[selectedUnit].postUpdate();
                } else {
                    for (int i7 = 0; i7 < units.length; i7++) {
                        units[i7].update();
                        units[i7].postUpdate();
                    }
                }
                Progress.tick();
                // Unit updates and Progress.tick() can start a transition or a restart, so busy is
                // checked again before input is read and the other units end their turns.
                if (isBusy()) {
                    return;
                }
                Unit unit = units[selectedUnit];
                int inputDirection = getInputDirection();
                map.focus(unit, false, inputDirection);
                // The loop stops as soon as the selected unit is no longer alive, so later units
                // skip endTurn on the tick it dies.
                for (int i8 = 0; i8 < units.length && units[selectedUnit].isAlive(); i8++) {
                    if (i8 != selectedUnit) {
                        units[i8].endTurn();
                    }
                }
                this.saveCounter++;
                // Progress.nextTurn() runs once every 500 non-busy ticks.
                if (this.saveCounter >= 500) {
                    this.saveCounter = 0;
                    Progress.nextTurn();
                }
            } else {
                Bootstrap.dirty = true;
                GameMidlet.canvas.repaint();
                new ExitThread().start();
            }
        }
    }

    public final void onKeyPressed(int key) {
        if (dialog != null) {
            dialog.onKey(key);
        } else if (ItemGrid.ready) {
            ItemGrid.onKey(key);
        } else if (!isBusy()) {
            if (selectedUnit != -1) {
                // Key 10 opens the item grid, and keys 0 and 11 restart the game, with key 11
                // passing true. Any other key acts only when the selected unit can move and is not
                // already moving. Keys 16 and 5 also reselect the current item.
                if (key == 10) {
                    ItemGrid.setup();
                } else if (key == 0 || key == 11) {
                    ScreenTransition.startGame(key == 11, false);
                } else if (units[selectedUnit].moveCheck() && !units[selectedUnit].moving) {
                    handleAction();
                    if (key == 16 || key == 5) {
                        Progress.selectItem(Progress.selectedItem);
                    }
                }
            }
        }
    }

    public final void onKeyReleased(int key) {
        if (dialog != null) {
            dialog.onKeyReleased(key);
        }
    }

    public static boolean processInput() {
        return instance.handleAction();
    }

    private boolean handleAction() {
        // When the unit cannot move, the action still counts as handled. A direction takes
        // precedence over the left and right key groups.
        if (units[selectedUnit].moveCheck()) {
            int action = getInputDirection();
            if (action != -1) {
                units[selectedUnit].pathStep = units[selectedUnit].moveTo(action, false, true, false);
            } else if (keysDown[1] || keysDown[7] || keysDown[17]) {
                units[selectedUnit].move(-1);
            } else if (keysDown[3] || keysDown[9] || keysDown[18]) {
                units[selectedUnit].move(1);
            } else {
                return false;
            }
        }
        return true;
    }

    public final void render(Graphics g) {
        int backX = map.backdropX;
        // The do-while draws at least one backdrop tile, then repeats at each tile size until past
        // the right and bottom edges. The loop needs positive tile sizes.
        do {
            int backY = map.backdropY;
            do {
                backSprite.draw(g, 0, backX, backY);
            } while ((backY += TileMap.tileHeight) <= height);
        } while ((backX += TileMap.tileWidth) <= width);
        if (walls != null) {
            for (int i = 0; i < walls.length; i++) {
                walls[i].paint(g, -map.scrollX, -map.scrollY);
            }
        }
        int row = map.startRow;
        // Map cells are 24 pixels. Drawing stops at the screen edge or the map edge, whichever
        // comes first.
        for (int cellY = map.originY; cellY < height && row < map.tilesHigh; cellY += 24, row++) {
            int x4 = map.originX;
            int col = map.startCol;
            for (; x4 < width && col < map.tilesWide; x4 += 24, col++) {
                byte b = map.tiles[col][row];
                short height2 = map.heights[col][row];
                if (height2 != -1) {
                    if (TileMap.isUnitTile(b)) {
                        // Unit tile codes start at 31, so code 31 is unit 0. Units 1 to 4 get an
                        // extra shadow under the common one. With hints off, every unit uses
                        // sprite 0.
                        int unitIdx = b - 31;
                        int drawX = x4;
                        int drawY = cellY;
                        if (showShadows) {
                            if (showHints && unitIdx != 0) {
                                if (unitIdx == 1) {
                                    shadowA.draw(g, 0, drawX + offsetX, drawY + offsetY);
                                } else if (unitIdx == 2) {
                                    shadowB.draw(g, 0, drawX + offsetX, drawY + offsetY);
                                } else if (unitIdx == 3) {
                                    shadowC.draw(g, 0, drawX + offsetX, drawY + offsetY);
                                } else if (unitIdx == 4) {
                                    shadowD.draw(g, 0, drawX + offsetX, drawY + offsetY);
                                }
                            }
                            shadowE.draw(g, 0, drawX + offsetX, drawY + offsetY);
                        }
                        if (showHints) {
                            unitSprites[unitIdx].draw(g, animFrameB[this.animFrameBIndex], drawX, drawY);
                        } else {
                            unitSprites[0].draw(g, animFrameB[this.animFrameBIndex], drawX, drawY);
                        }
                    }
                    // Heights below 6 pick the wall frame directly, while gates run the same range
                    // backwards: height 0 draws frame 5 and height 5 draws frame 0. Heights of 150
                    // and up pick frame height minus 150 from the second set, so 152 draws frame
                    // 2. Heights 6 to 149 draw no wall at all.
                    if (height2 < 6) {
                        if (b == 6 || b == 21) {
                            gateSprite.draw(g, 6 - height2 - 1, x4, cellY);
                        } else {
                            wallSprite.draw(g, height2, x4, cellY);
                        }
                    } else if (height2 >= 150) {
                        if (b == 6 || b == 21) {
                            gateSprite.draw(g, (height2 - 144) - 6, x4, cellY);
                        } else {
                            wallSpriteB.draw(g, (height2 - 144) - 6, x4, cellY);
                        }
                    }
                } else if (b == 5) {
                    if (showShadows) {
                        shadowC.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    coinSprite.draw(g, frameOfUnit[this.unitFrame], x4, cellY);
                } else if (b == 13 || b == 25) {
                    if (showShadows) {
                        shadowC.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    holeSprite.draw(g, frameOfTile[this.unitFrame], x4 + 2, cellY + 2);
                } else if (b == 15) {
                    if (showShadows && showHints) {
                        shadowB.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    doorSprite.draw(g, this.doorFrame, x4, cellY);
                } else if (b == 19) {
                    if (showShadows) {
                        shadowD.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    // A flicker value of -1 draws frame 1 with the extra flag set; other values
                    // are frame numbers.
                    byte idx = flickerFrames[flickerIndex];
                    if (idx == -1) {
                        lampSpriteA.draw(g, 1, x4, cellY, true);
                    } else {
                        lampSpriteA.draw(g, idx, x4, cellY);
                    }
                } else if (b == 20) {
                    if (showShadows) {
                        shadowE.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    byte idx2 = flickerFrames[flickerIndex];
                    if (idx2 == -1) {
                        lampSpriteB.draw(g, 1, x4, cellY, true);
                    } else {
                        lampSpriteB.draw(g, idx2, x4, cellY);
                    }
                } else if (TileMap.isFoe(b)) {
                    if (showShadows) {
                        shadowC.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    // Foe codes start at 36 and map onto item icon frames from 9, so code 36 draws
                    // frame 9. isFoe is tested before isItem.
                    itemIcons.draw(g, (b - 36) + 9, x4, cellY + bobOffsets[this.bobIndex]);
                } else if (TileMap.isItem(b)) {
                    if (showShadows) {
                        shadowC.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    tileSpriteA.draw(g, 9, x4, cellY + bobOffsets[this.bobIndex]);
                } else if (b == 16) {
                    if (showShadows) {
                        shadowC.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    spikeSprite.draw(g, animFrameA[this.unitFrame], x4, cellY);
                } else if (b != 9) {
                    int frame = -1;
                    // Code 1 and ground tiles use frame 0, and the listed codes have their own
                    // frames. Any other code draws nothing.
                    if (b != 1 && !TileMap.isGround(b)) {
                        if (b == 2) {
                            frame = 1;
                        } else if (b == 3) {
                            frame = 2;
                        } else if (b == 4) {
                            frame = 3;
                        } else if (b == 17) {
                            frame = 4;
                        } else if (b == 18) {
                            frame = 5;
                        } else if (b == 10) {
                            frame = 8;
                        } else if (b == 23) {
                            frame = 6;
                        } else if (b == 24) {
                            frame = 7;
                        } else if (b == 14) {
                            frame = 10;
                        } else if (b == 50) {
                            frame = 11;
                        }
                    } else {
                        frame = 0;
                    }
                    if (frame != -1) {
                        tileSpriteA.draw(g, frame, x4, cellY);
                    }
                } else {
                    if (showShadows) {
                        shadowE.draw(g, 0, x4 + offsetX, cellY + offsetY);
                    }
                    waterSprite.draw(g, pulseFrames[pulseIndex], x4, cellY);
                }
            }
        }
        // Units are drawn from last to first, so lower indices end up on top. A dead unit is still
        // drawn while it has a pending command.
        for (int i2 = units.length - 1; i2 >= 0; i2--) {
            Unit unit = units[i2];
            if (unit.isAlive() || unit.pendingCommand != -1) {
                int posX = unit.x - map.scrollX;
                int posY = unit.y - map.scrollY;
                if (rectsOverlap(posX, posY, unit.width, unit.height, 0, 0, width, height)) {
                    unit.paint(g, posX, posY);
                }
            }
        }
        int row2 = map.startRow;
        // Markers and overlays are drawn in a second pass after the units, so they cover them.
        for (int posY2 = map.originY; posY2 < height && row2 < map.tilesHigh; posY2 += 24, row2++) {
            int posX2 = map.originX;
            int col2 = map.startCol;
            for (; posX2 < width && col2 < map.tilesWide; posX2 += 24, col2++) {
                byte cellTile;
                if (showGrid && (cellTile = map.tiles[col2][row2]) != 1 && cellTile != 10 && !TileMap.isSolid(cellTile) && !TileMap.isGround(cellTile) && map.markers[col2][row2] != -1) {
                    markerSprite.draw(g, map.markers[col2][row2], posX2, posY2);
                }
                int overlay = map.overlays[col2][row2];
                // Overlay values 0 to 15 index tileFrames directly and use tileOverlayB. Negative
                // values and 16 to 18 draw nothing. Values from 19 up are shifted down by 19, so
                // 21 becomes 2 and shows tileFrames[2], which is 1. With hints on, the shifted
                // value goes through tileOverlayA; with hints off it falls through to tileOverlayB
                // with the shifted index. A shifted value above 15 would run past tileFrames.
                if (overlay < 0 || overlay >= tileFrames.length) {
                    if (overlay < tileFrames.length + 3) {
                        continue;
                    }
                    overlay -= tileFrames.length + 3;
                    if (showHints) {
                        tileOverlayA.draw(g, tileFrames[overlay], posX2 + spriteOffsetX, posY2 + spriteOffsetY);
                        continue;
                    }
                }
                tileOverlayB.draw(g, tileFrames[overlay], posX2 + spriteOffsetX, posY2 + spriteOffsetY);
            }
        }
        // A map smaller than the screen is treated as centered, so bars of width originX cover
        // both sides, or height originY for top and bottom.
        if (map.viewRight < width) {
            g.setColor(0);
            g.fillRect(0, 0, map.originX, height);
            g.fillRect(width - map.originX, 0, map.originX, height);
        }
        if (map.viewBottom < height) {
            g.setColor(0);
            g.fillRect(0, 0, width, map.originY);
            g.fillRect(0, height - map.originY, width, map.originY);
        }
        for (int i3 = 0; i3 < particles.length; i3++) {
            particles[i3].paint(g);
        }
        if (scrollingEnabled) {
            for (int i4 = 0; i4 < animations.length; i4++) {
                Anim a = animations[i4];
                if (a.type != -1) {
                    int spriteW = particleSprite.width;
                    int spriteH = particleSprite.height;
                    int ax = a.tileX - map.scrollX;
                    int ay = a.tileY - map.scrollY;
                    if (rectsOverlap(ax, ay, spriteW, spriteH, 0, 0, width, height)) {
                        particleSprite.draw(g, a.frame, ax, ay);
                    }
                }
            }
        }
        for (int i5 = 0; i5 < effects.length; i5++) {
            Effect e = effects[i5];
            if (e.frame != -1) {
                hudIcons.draw(g, e.frame, e.x - map.scrollX, e.y - map.scrollY);
                drawText(g, e.label, e.vx - map.scrollX, e.vy - map.scrollY, (byte) 0);
            }
        }
        if (showOverlay) {
            // The frame is a nine-piece border cut from 24-pixel cells of frameImage: 0 top-left,
            // 1 top edge, 2 top-right, 3 right edge, 4 bottom-right, 5 bottom edge, 6 bottom-left,
            // 7 left edge. Edges are tiled, and the last piece is clipped to fit.
            int rightEdge = width - 24;
            int bottomEdge = height - 24;
            g.drawRegion(frameImage, 0, 0, 24, 24, 0, 0, 0, 0);
            g.drawRegion(frameImage, tileWidth[2], 0, 24, 24, 0, rightEdge, 0, 0);
            g.drawRegion(frameImage, tileWidth[4], 0, 24, 24, 0, rightEdge, bottomEdge, 0);
            g.drawRegion(frameImage, tileWidth[6], 0, 24, 24, 0, 0, bottomEdge, 0);
            int x5 = 24;
            do {
                if (x5 + 24 > rightEdge) {
                    g.drawRegion(frameImage, 24, 0, rightEdge - x5, 24, 0, x5, 0, 0);
                    g.drawRegion(frameImage, tileWidth[5], 0, rightEdge - x5, 24, 0, x5, bottomEdge, 0);
                    break;
                } else {
                    g.drawRegion(frameImage, 24, 0, 24, 24, 0, x5, 0, 0);
                    g.drawRegion(frameImage, tileWidth[5], 0, 24, 24, 0, x5, bottomEdge, 0);
                    x5 += 24;
                }
            } while (x5 < rightEdge);
            int i6 = 24;
            do {
                if (i6 + 24 > bottomEdge) {
                    g.drawRegion(frameImage, tileWidth[7], 0, 24, bottomEdge - i6, 0, 0, i6, 0);
                    g.drawRegion(frameImage, tileWidth[3], 0, 24, bottomEdge - i6, 0, rightEdge, i6, 0);
                    break;
                } else {
                    g.drawRegion(frameImage, tileWidth[7], 0, 24, 24, 0, 0, i6, 0);
                    g.drawRegion(frameImage, tileWidth[3], 0, 24, 24, 0, rightEdge, i6, 0);
                    i6 += 24;
                }
            } while (i6 < bottomEdge);
        }
        // The HUD shows only when no dialog or item grid is open and the screen is not busy.
        if (!ItemGrid.ready && dialog == null && !isBusy()) {
            // Tutorial pointers appear on level 0 and level 3, 6 pixels above the unit and clamped
            // to the top edge. Level 0 shows two arrows 2 pixels either side of the unit's center,
            // and level 3 shows one centered button.
            if (Progress.level == 0) {
                Unit unit2 = units[selectedUnit];
                if (showLeftButton) {
                    int yPos = unit2.y - upArrowSprite.height - map.scrollY - 6;
                    if (yPos < 0) {
                        yPos = 0;
                    }
                    upArrowSprite.draw(g, 0, unit2.x + unit2.width / 2 - 2 - upArrowSprite.width - map.scrollX, yPos);
                }
                if (showRightButton) {
                    int yPos2 = unit2.y - downArrowSprite.height - map.scrollY - 6;
                    if (yPos2 < 0) {
                        yPos2 = 0;
                    }
                    downArrowSprite.draw(g, 0, unit2.x + unit2.width / 2 + 2 - map.scrollX, yPos2);
                }
            } else if (Progress.level == 3 && showThirdButton) {
                Unit unit3 = units[selectedUnit];
                int yPos3 = unit3.y - thirdButtonSprite.height - map.scrollY - 6;
                if (yPos3 < 0) {
                    yPos3 = 0;
                }
                thirdButtonSprite.draw(g, 0, unit3.x + (unit3.width - thirdButtonSprite.width) / 2 - map.scrollX, yPos3);
            }
            // An off-screen teammate gets an edge arrow only when its y + 12 is within 24 pixels
            // of the selected unit's. The right-edge arrow is drawn with the extra flag set.
            int unitBottom = (units[selectedUnit].y + 12) - map.scrollY;
            for (int i7 = units.length - 1; i7 >= 0; i7--) {
                Unit unit4 = units[i7];
                if (unit4.isAlive() && unit4.index != selectedUnit && !unit4.captured) {
                    int uLeft = unit4.x - map.scrollX;
                    int uY = (unit4.y + 12) - map.scrollY;
                    if (uLeft <= (-unit4.width)) {
                        if ((uY <= unitBottom && unitBottom - uY < 24) || (uY > unitBottom && uY - unitBottom < 24)) {
                            arrowSprite.draw(g, this.spriteFrame, 0, uY - 3);
                        }
                    } else if (uLeft >= width && ((uY <= unitBottom && unitBottom - uY < 24) || (uY > unitBottom && uY - unitBottom < 24))) {
                        arrowSprite.draw(g, this.spriteFrame, width - arrowSprite.width, uY - 3, true);
                    }
                }
            }
            g.setColor(0);
            g.fillRect(2, 2, Progress.barWidth, 5);
            if (Progress.energy > 0) {
                g.drawRegion(hpBarImage, 0, 0, Progress.barSegment, 5, 0, 2, 2, 0);
            }
            // energyLevel indexes hudFrameCounts from 1, so it must stay within 1..20.
            if (Progress.energyLevel > 0) {
                for (int i8 = 0; i8 < hudFrameCounts[Progress.energyLevel - 1]; i8++) {
                    g.drawRegion(hpBarImage, 0, 5, Progress.barSegment, 5, 0, 2, 2, 0);
                }
            }
            int hearts = width;
            // Life icons run right to left from the right edge, with 2-pixel gaps.
            for (int i9 = 0; i9 < Progress.lives; i9++) {
                hearts -= lifeIconSprite.width + 2;
                lifeIconSprite.draw(g, 0, hearts, 2);
            }
            int rowY = 2 + (lifeIconSprite.height + 2);
            hudIcons.draw(g, 0, 2, rowY);
            hudIcons.draw(g, 1, 2, rowY + 2 + hudIcons.height);
            drawText(g, Progress.labelA, 2 + hudIcons.width, rowY + 2, (byte) 0);
            drawText(g, Progress.labelB, 2 + hudIcons.width, rowY + 4 + hudIcons.height, (byte) 0);
            int rightX = (width - 2) - hudIcons.width;
            hudIcons.draw(g, 3, rightX, rowY);
            drawText(g, Progress.labelC, rightX - 1, rowY + 2, (byte) 1);
            if (Progress.totalSteps > 0) {
                soundIconSprite.draw(g, 0, rightX, rowY + 3 + hudIcons.height);
                drawText(g, Progress.labelD, rightX - 1, rowY + 4 + hudIcons.height, (byte) 1);
            }
            int itemY = rowY + 4 + (hudIcons.height * 2);
            int count = 0;
            int y2 = itemY;
            // Up to five collected kinds fill two columns, one row per pair. The 1st, 3rd and 5th
            // go on the left, and the 2nd and 4th on the right.
            for (int i10 = 0; i10 < 5; i10++) {
                if (Progress.collected[i10] > 0) {
                    if (count == 2 || count == 3 || count == 4) {
                        y2 = itemY + 2 + hudIcons.height;
                    }
                    if (count == 4) {
                        y2 += hudIcons.height + 2;
                    }
                    if (count == 1 || count == 3) {
                        int drawX2 = (width - 2) - hudIcons.width;
                        hudIcons.draw(g, i10 + 4, drawX2, y2);
                        drawText(g, Progress.itemLabels[i10], drawX2 - 1, y2 + 2, (byte) 1);
                    } else {
                        hudIcons.draw(g, i10 + 4, 2, y2);
                        drawText(g, Progress.itemLabels[i10], 2 + hudIcons.width, y2 + 2, (byte) 0);
                    }
                    count++;
                }
            }
            if (touchScreen) {
                int menuY = height - TouchBar.touchBottomImage.height;
                for (int x6 = 0; x6 <= width; x6 += TouchBar.touchBottomImage.width) {
                    TouchBar.touchBottomImage.draw(g, 0, x6, menuY);
                }
                // The bar is seven equal cells of width / 7, with icons centered in each.
                // onPointerPressed divides taps by the same width, so cells and tap zones line up.
                int stride = width / 7;
                int cellPadding = (stride - menuIcons[0].width) / 2;
                int cellX3 = cellPadding;
                for (int i11 = 0; i11 < 7; i11++) {
                    if (i11 == 0) {
                        menuIcons[0].draw(g, 0, cellX3, menuY - 3);
                        drawText(g, Progress.coinLabels[0], cellX3 + 13, menuY + 25, (byte) 2);
                    } else if (i11 == 1) {
                        if (Progress.selectedItem <= 0 || Progress.itemCounts[Progress.selectedItem] <= 0) {
                            menuIcons[1].draw(g, 0, cellX3, menuY - 3);
                        } else {
                            drawCoins(g, cellX3, menuY);
                        }
                    } else if (i11 == 6) {
                        menuIcons[i11].draw(g, 0, cellX3, menuY - 3);
                        drawText(g, Progress.coinLabels[0], cellX3 + 13, menuY + 25, (byte) 2);
                    } else {
                        menuIcons[i11].draw(g, 0, cellX3, menuY);
                    }
                    cellX3 += stride;
                }
            } else {
                int yPos4 = (height - 2) - slotSprite.height;
                slotSprite.draw(g, 0, 2, yPos4);
                drawText(g, Progress.coinLabels[0], 15, yPos4 + 25, (byte) 2);
                itemIcons.draw(g, 0, 3, yPos4 + 1, false);
                if (Progress.selectedItem > 0) {
                    int xPos = (width - 2) - slotSprite.width;
                    slotSprite.draw(g, 0, xPos, yPos4);
                    drawCoins(g, xPos, yPos4);
                }
            }
        }
        // Icons for items 10, 12 and 13 appear centered above the selected unit, 8 pixels up and
        // clamped to the top. They are hidden while a tutorial pointer shows.
        if (showStatusBar && !showLeftButton && !showRightButton && !showThirdButton) {
            int count2 = 0;
            if (Progress.hasItem(10)) {
                count2++;
            }
            if (Progress.hasItem(12)) {
                count2++;
            }
            if (Progress.hasItem(13)) {
                count2++;
            }
            if (count2 > 0) {
                Unit unit5 = units[selectedUnit];
                if (unit5.isAlive()) {
                    int drawX3 = (unit5.x + ((unit5.width - (buttonSprites.width * count2)) / 2)) - map.scrollX;
                    int iconY = unit5.y - buttonSprites.height - map.scrollY - 8;
                    if (iconY < 0) {
                        iconY = 0;
                    }
                    if (Progress.hasItem(10)) {
                        buttonSprites.draw(g, 0, drawX3, iconY);
                        drawX3 += buttonSprites.width;
                    }
                    if (Progress.hasItem(12)) {
                        buttonSprites.draw(g, 1, drawX3, iconY);
                        drawX3 += buttonSprites.width;
                    }
                    if (Progress.hasItem(13)) {
                        buttonSprites.draw(g, 2, drawX3, iconY);
                    }
                }
            }
        }
        // The item grid and dialog are drawn after everything else so they stay on top.
        if (ItemGrid.ready) {
            ItemGrid.paint(g);
        }
        if (dialog != null) {
            dialog.paint(g);
        }
        if (isBusy()) {
            g.setColor(0);
            g.fillRect(0, 0, width, blackBarHeight);
            g.fillRect(0, height - blackBarHeight, width, blackBarHeight);
            // showLevelTitle is cleared on the first non-busy frame and set again only by
            // loadLevel(). Later busy periods therefore show the bars without the title.
            if (showLevelTitle) {
                font.draw(g, levelTitle, (width - font.width(levelTitle)) / 2, (height - font.height()) / 2, 16777215);
            }
        } else {
            showLevelTitle = false;
        }
        if (exitTimer >= 0) {
            // The fade stacks one more layer of fadeSprite every 3 ticks, so at exitTimer 29 it is
            // drawn 9 times.
            int steps = exitTimer / 3;
            for (int i12 = 0; i12 < steps; i12++) {
                for (int x7 = 0; x7 < width; x7 += fadeSprite.width) {
                    for (int y3 = 0; y3 < height; y3 += fadeSprite.height) {
                        fadeSprite.draw(g, 0, x7, y3);
                    }
                }
            }
        }
    }

    public static void resetMarkedTiles() {
        if (!units[selectedUnit].isAlive()) {
            return;
        }
        int x = 0;
        int y = 0;
        // Every tile with code 7 on the map goes back to code 3.
        while (x < map.tilesWide) {
            while (y < map.tilesHigh) {
                if (map.tiles[x][y] == 7) {
                    map.tiles[x][y] = 3;
                }
                y++;
            }
            y = 0;
            x++;
        }
        int i = 0;
        int found = -1;
        // If any active wall still has a running timer, nothing more happens here, though the
        // tiles above have already been reset. Otherwise the first active wall becomes the target
        // of a map move 40 ticks later, and every other active wall is triggered at once. Every
        // entry of walls must be non-null.
        while (i < walls.length) {
            if (walls[i].active) {
                if (walls[i].timer > 0) {
                    return;
                }
                if (found == -1) {
                    found = i;
                } else {
                    walls[i].trigger();
                }
            }
            i++;
        }
        if (found != -1) {
            pendingMoveTimer = 40;
            pendingMoveX = walls[found].x;
            pendingMoveY = walls[found].y;
        }
    }

    public static void advanceTurns() {
        for (int i = 0; i < units.length; i++) {
            if (i != selectedUnit) {
                units[i].shuffled = shuffleOrder[units[i].shuffled];
            }
        }
    }

    private int getInputDirection() {
        // The first matching pair wins, so with several keys held, the order here decides the
        // direction. Returns -1 when none is held.
        if (keysDown[12] || keysDown[2]) {
            return 2;
        }
        if (keysDown[14] || keysDown[8]) {
            return 0;
        }
        if (keysDown[15] || keysDown[4]) {
            return 1;
        }
        if (keysDown[13] || keysDown[6]) {
            return 3;
        }
        return -1;
    }

    public final void onPointerDragged(int x, int y) {
        if (dialog != null) {
            dialog.onDrag(x, y);
        }
    }

    public final void onPointerReleased(int x, int y) {
        if (dialog != null) {
            dialog.hoverIndex = -1;
            dialog.pressedIndex = -1;
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (dialog != null) {
            dialog.onPointer(x, y);
        } else if (ItemGrid.ready) {
            ItemGrid.onPointer(x, y);
        } else if (!isBusy() && selectedUnit != -1 && y >= (height - 2) - slotSprite.height) {
            // Taps in the leftover pixels past seven full cells give slot 7, which matches no
            // action. Slots 1, 4 and 5 reuse key codes handled by onKeyPressed.
            int slot = x / (width / 7);
            if (slot == 0) {
                if (units[selectedUnit].moveCheck() && !units[selectedUnit].moving) {
                    units[selectedUnit].move(-1);
                }
            } else if (slot == 1) {
                if (Progress.selectedItem <= 0) {
                    onKeyPressed(10);
                } else {
                    onKeyPressed(5);
                }
            } else if (slot == 2) {
                onKeyPressed(10);
            } else if (slot == 3) {
                ScreenTransition.startRetry(true);
            } else if (slot == 4) {
                onKeyPressed(11);
            } else if (slot == 5) {
                onKeyPressed(0);
            } else if (slot == 6 && units[selectedUnit].moveCheck() && !units[selectedUnit].moving) {
                units[selectedUnit].move(1);
            }
        }
    }

    public static void initUnits(int count) {
        units = new Unit[count];
    }

    public static void spawnUnit(int slot, int unitType, int px, int py, int cellX, int cellY) {
        units[slot] = new Unit();
        units[slot].init(slot, unitType, px, py, cellX, cellY);
        // Unit type 0 is the one the player controls. It becomes selectedUnit and the camera snaps
        // to it.
        if (unitType == 0) {
            selectedUnit = slot;
            map.focus(units[selectedUnit], true, -1);
            Wall wall = new Wall(cellX, cellY, false);
            // The controlled unit's wall goes into the last slot of walls. So walls must already
            // be allocated with that slot kept free, and map must be loaded before spawning.
            walls[walls.length - 1] = wall;
            units[selectedUnit].revealed = true;
            units[selectedUnit].pendingCommand = -1;
            wall.trigger();
        }
    }

    private static void drawCoins(Graphics g, int xPos, int yPos) {
        if (Progress.selectedItem > 0) {
            drawText(g, Progress.coinLabels[Progress.selectedItem], xPos + 13, yPos + 25, (byte) 2);
            itemIcons.draw(g, Progress.selectedItem, xPos + 1, yPos + 1);
        }
        if (Progress.charge > 0) {
            int yPos2 = yPos - 4;
            g.setColor(0);
            g.fillRect(xPos, yPos2, slotSprite.width, 2);
            g.setColor(16776960);
            // charge is out of 96, so with charge 48 and a 26-pixel slot, the yellow part is 13
            // pixels. It sits on a black 2-pixel track 4 pixels above the slot.
            g.fillRect(xPos, yPos2, (Progress.charge * slotSprite.width) / 96, 2);
        }
    }

    public static void drawText(Graphics g, char[] chars, int xPos, int yPos, byte alignment) {
        // Alignment 0 starts at xPos, 1 ends at xPos, and 2 centers on it. With 6-pixel glyphs,
        // "12" right-aligned at 100 starts at 88.
        if (alignment == 1) {
            xPos -= chars.length * digitFont.width;
        } else if (alignment == 2) {
            xPos -= (chars.length * digitFont.width) >> 1;
        }
        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            int frame = -1;
            if (ch == '-') {
                frame = 11;
            } else if (ch == '+') {
                frame = 10;
            } else if (ch == '/') {
                frame = 12;
            } else if (ch != ' ') {
                frame = ch - '0';
            } else {
                xPos += digitFont.width;
            }
            if (frame != -1) {
                digitFont.draw(g, frame, xPos, yPos);
                xPos += digitFont.width;
            }
        }
    }

    public static boolean rectsOverlap(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // Edges that only touch do not count, so (0,0,10,10) and (10,0,10,10) give false.
        return x1 < w2 + x2 && w1 + x1 > x2 && h2 + y2 > y1 && y2 < h1 + y1;
    }

    public static void drawMinimap(Graphics g, int availHeight, int verticalOffset) {
        // The minimap is centered horizontally on the screen and vertically within availHeight,
        // then moved down by verticalOffset. Tiles whose spriteIds entry is -1 are left black.
        int mapW = map.tilesWide * minimapIcons.width;
        int mapH = map.tilesHigh * minimapIcons.height;
        int xPos = (width - mapW) >> 1;
        int yPos = (availHeight - mapH) >> 1;
        int y2 = yPos + verticalOffset;
        g.setColor(0);
        g.fillRect(xPos, y2, mapW, mapH);
        int x = xPos;
        for (int cellX = 0; cellX < map.tilesWide; cellX++) {
            int y3 = y2;
            for (int cellY = 0; cellY < map.tilesHigh; cellY++) {
                int spriteId = TileMap.spriteIds[map.tiles[cellX][cellY]];
                if (spriteId != -1) {
                    minimapIcons.draw(g, spriteId, x, y3);
                }
                y3 += minimapIcons.height;
            }
            x += minimapIcons.width;
        }
        for (int u = units.length - 1; u >= 0; u--) {
            Unit unit = units[u];
            if (unit.isAlive()) {
                int spriteId2;
                // Icon 7 marks the selected unit, 9 marks enemies and 6 marks other units.
                if (u == selectedUnit) {
                    spriteId2 = 7;
                } else if (unit.isEnemy) {
                    spriteId2 = 9;
                } else {
                    spriteId2 = 6;
                }
                minimapIcons.draw(g, spriteId2, (unit.tileX * minimapIcons.width) + xPos, (unit.tileY * minimapIcons.height) + y2);
            }
        }
        // World pixels scale by icon size / 24, so scrollX 48 with 4-pixel icons gives 8.
        int vx = (map.scrollX * minimapIcons.width) / 24;
        int vy = (map.scrollY * minimapIcons.height) / 24;
        int vw = (width * minimapIcons.height) / 24;
        int vh = (height * minimapIcons.width) / 24;
        g.setColor(8421504);
        g.drawRect(vx + xPos, vy + y2, vw, vh);
        g.setColor(16777215);
        g.drawRect(xPos - 1, y2 - 1, mapW + 1, mapH + 1);
    }

    public static void addParticle(int kind, int cellX, int cellY, int speedY) {
        for (int i = 0; i < animations.length; i++) {
            // Takes the first free slot (type -1). When all slots are in use, the request is
            // silently dropped.
            if (animations[i].type == -1) {
                Anim a = animations[i];
                a.type = 0;
                a.tileX = a.px;
                a.tileY = a.py;
                // Positions are kept times 16, and update() shifts right by 4 to get pixels. For
                // example, 5 << 4 = 80 reads back as 5.
                a.px = cellX << 4;
                a.py = cellY << 4;
                a.frame = 0;
                // There are 11 frames, each shown for two ticks with delay 1. After the last one
                // the slot frees itself because loop is false.
                a.frameCount = 11;
                a.loop = false;
                a.dx = 0;
                a.dy = speedY;
                a.delay = 1;
                a.tick = 0;
                return;
            }
        }
    }

    public static boolean activateEffect(int kind, int cellX, int cellY) {
        int slot = 0;
        int i = 0;
        while (i < particles.length) {
            // Only one live particle may sit on a given cell; a second request for the same cell
            // returns false.
            if (particles[i].kind != -1 && particles[i].cellX == cellX && particles[i].cellY == cellY) {
                return false;
            }
            i++;
        }
        int i2 = 0;
        while (true) {
            if (i2 >= particles.length) {
                break;
            } else if (particles[i2].kind == -1) {
                particles[i2].init(i2, kind, cellX, cellY);
                return true;
            } else {
                slot++;
                if (particles[i2].cellX == cellX && particles[i2].cellY == cellY) {
                    break;
                } else if (slot >= Progress.maxUnits()) {
                    break;
                } else {
                    i2++;
                }
            }
        }
        return false;
    }

    public final void destroy() {
        // Drops every level reference so the next loadLevel() starts from scratch. System.gc() is
        // only a request.
        Unit.cursor = null;
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                units[i] = null;
            }
            units = null;
        }
        if (map != null) {
            map.release();
            map = null;
        }
        minimapIcons = null;
        if (slotTables != null) {
            for (int i2 = 0; i2 < slotTables.length; i2++) {
                slotTables[i2] = null;
            }
            slotTables = null;
        }
        releaseArrays();
        if (walls != null) {
            for (int i3 = 0; i3 < walls.length; i3++) {
                walls[i3] = null;
            }
            walls = null;
        }
        instance = null;
        System.gc();
    }

    private static void releaseArrays() {
        // Called by both destroy() and a failed loadLevel(), so each array may already be null.
        if (animations != null) {
            for (int i = 0; i < animations.length; i++) {
                animations[i] = null;
            }
            animations = null;
        }
        if (particles != null) {
            for (int i2 = 0; i2 < particles.length; i2++) {
                particles[i2] = null;
            }
            particles = null;
        }
        if (effects != null) {
            for (int i3 = 0; i3 < effects.length; i3++) {
                effects[i3] = null;
            }
            effects = null;
        }
    }

    public final void onMessage(int what, Object obj) {
    }

    public static Wall findWallAt(int x, int y) {
        if (walls != null) {
            for (int i = 0; i < walls.length; i++) {
                Wall w = walls[i];
                if (w.x == x && w.y == y) {
                    return w;
                }
            }
        }
        return null;
    }

    public static int indexOfWallAt(int x, int y) {
        if (walls != null) {
            for (int i = 0; i < walls.length; i++) {
                if (walls[i].x == x && walls[i].y == y) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void pause() {
        inTransition = true;
    }

    /**
     * Only clears the flag; the screen stays busy until the bars have shrunk to 0.
     */
    public static void resume() {
        inTransition = false;
    }

    /**
     * Busy covers transitions, the bars closing and a pending restart. Input and most updates
     * pause while it is true.
     */
    public static boolean isBusy() {
        return inTransition || blackBarHeight > 0 || restartTimer > 0;
    }

    public static void showDialog() {
        // dialogStep counts calls on a level that has a script, and a dialog is created only for
        // the listed steps. Past them, calls leave dialog unchanged, and other levels neither show
        // a dialog nor advance the step.
        byte level = Progress.level;
        if (level == 0) {
            if (dialogStep == 0) {
                dialog = new Dialog(Strings.get(88), coinSprite, 0);
            } else if (dialogStep == 1) {
                // Level 0's second tip uses a different opening string on touch screens.
                if (touchScreen) {
                    StringBuffer sb = new StringBuffer();
                    dialog = new Dialog(sb.append(Strings.get(199)).append(Strings.get(93)).toString(), tileSpriteA, 0);
                } else {
                    StringBuffer sb2 = new StringBuffer();
                    dialog = new Dialog(sb2.append(Strings.get(198)).append(Strings.get(93)).toString(), tileSpriteA, 0);
                }
            } else if (dialogStep == 2) {
                dialog = new Dialog(Strings.get(91), menuSprite, 0);
            }
            dialogStep++;
        } else if (level == 1) {
            if (dialogStep == 0) {
                dialog = new Dialog(Strings.get(94), unitSprites[0], 0);
            }
            dialogStep++;
        } else if (level == 3) {
            if (dialogStep == 0) {
                dialog = new Dialog(Strings.get(98), itemIcons, 1);
            }
            dialogStep++;
        } else if (level == 4) {
            if (dialogStep == 0) {
                StringBuffer sb3 = new StringBuffer();
                dialog = new Dialog(sb3.append(Strings.get(173)).append("\n\n").append(Strings.get(174)).append("\n\n").append(Strings.get(175)).toString(), null, 0);
            }
            dialogStep++;
        } else if (level == 7) {
            if (dialogStep == 0) {
                dialog = new Dialog(Strings.get(176), itemIcons, 7);
            }
            dialogStep++;
        }
    }
}
