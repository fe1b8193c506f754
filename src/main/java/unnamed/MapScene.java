/*
 * Runs one level of play. loadLevel reads the map and resets the per-level counters; tick advances
 * animation steps, the hint arrow, particles, effects, damage markers, the tile map and the actors
 * once per frame; render draws ground, tiles, actors, overlays and the HUD from that same state.
 * Almost all state lives in static fields, so other classes reach the actors, tile map, portals
 * and sprites without a scene reference. An open banner or pause menu takes ticks, keys and taps
 * first. While a transition runs or its black bars are still visible, isBusy is true, only
 * scrolling and actor updates run, and input is ignored.
 */
package unnamed;

import engine.GameCanvas;
import engine.GameMidlet;
import engine.Lang;
import engine.Scene;
import engine.Settings;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Main gameplay scene that handles level logic, input and rendering.
 */
public final class MapScene extends Scene {

    public static boolean showExplosionLights = true;
    /**
     * When false, treasures and explosions use the base sprite instead of the per-kind variants,
     * and the coloured glow sprites are skipped.
     */
    public static boolean showRecolored = true;
    /**
     * Gates Scroller reset and stepping as well as the particle update and draw passes.
     */
    public static boolean updateParticles = true;
    /**
     * Gates the reach-map light layer drawn in the second tile pass.
     */
    public static boolean drawGroundLayer = true;
    /**
     * Gates the glow sprites drawn behind item, button and treasure tiles.
     */
    public static boolean drawLights = true;
    /**
     * Gates the 24-pixel border drawn around the whole screen from uiSheet.
     */
    public static boolean showFrame = true;
    /**
     * Gates the treasure hint arrow and the skill icons above the player.
     */
    public static boolean showEffects = true;
    /**
     * Frame sequences stepped once per unbusy tick, each value repeated so a frame stays up for
     * two or more ticks. animFrames, spriteFrames and flickerFrames are all 24 entries long and
     * share tileAnimStep, which wraps at animFrames.length, so one index is valid in all three.
     */
    private static int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11};
    private static int[] spriteFrames = {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2};
    /**
     * Twelve frames for the hint arrow; once arrowStep runs past the end, the arrow is hidden
     * until the next hint.
     */
    private static int[] arrowFrames = {0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 0, 0};
    /**
     * Forty-eight frames indexed by swayStep for the tile 9 sprite, swinging from frame 3 down to
     * 0, up to 6 and back to 3.
     */
    private static int[] swayFrames = {3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4,
            5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3};
    private static int[] flickerFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    /**
     * Twelve entries indexed by pulseStep, used for the animated treasure sprites.
     */
    private static int[] pulseFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    /**
     * Vertical pixel offsets for pickup tiles, indexed by bobIndex: they lift the sprite up to 3
     * pixels and let it fall back over 18 ticks.
     */
    private static int[] bobOffsets = {0, 0, 0, -1, -1, -1, -2, -2, -2, -3, -3, -3, -2, -2, -2, -1, -1, -1};
    /**
     * Added only to the glow sprite positions, so lights can be drawn shifted against their tile;
     * this class never assigns them.
     */
    public static int offsetX;
    public static int offsetY;
    /**
     * Frames for the two button tiles, indexed by blinkIndex; the value -1 means frame 1 drawn
     * mirrored instead of a frame number.
     */
    private static byte[] blinkFrames = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1};
    /**
     * Maps a shake level 0 to 15 to an explosion frame 0 to 7, two levels per frame. Levels from
     * length + 3 (19) upward are shifted down by 19 and drawn with the alternate explosion sprite;
     * levels 16 to 18 draw nothing.
     */
    public static final int[] tileIndices = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7};
    /**
     * Evaluates to 2 * 16 + 2 = 34.
     */
    public static final int edgeCount = 2 * MapScene.tileIndices.length + 2;
    /**
     * Swaps a direction with its pair: 0 and 2, and 1 and 3. Used by reverseActors, so actor
     * directions must stay within 0 to 3.
     */
    private static int[] turnTable;
    /**
     * X offsets into uiSheet in 24-pixel steps. The border uses indices 0, 2, 4 and 6 for the
     * corners (top-left, top-right, bottom-right, bottom-left) and the pieces at 24, 5, 7 and 3
     * for the top, bottom, left and right edges.
     */
    private static int[] regionOffsets;
    /**
     * How many times the hit overlay is stacked on the health bar, indexed by hitCooldown - 1, so
     * the cooldown must stay between 1 and 20 when it is positive.
     */
    private static int[] pulseScales;
    public static final int[] unitSpeeds;
    /**
     * Shifts the explosion overlay relative to its tile; this class only reads it.
     */
    public static int overlayOffsetX;
    public static int overlayOffsetY;
    /**
     * Every actor in the level; spawnActor fills the slots after initActors sizes the array, and
     * the player sits at playerIndex.
     */
    public static GameUnit[] actors;
    public static TileUtil tileMap;
    /**
     * Index of the player in actors; -1 until an actor of type 0 spawns, and key and pointer input
     * do nothing while it is -1.
     */
    public static int playerIndex;
    private static Sprite minimapSprites;
    public static Sprite tileSprite;
    public static Sprite groundSprite;
    public static Sprite digSprite;
    public static Sprite appearSprite;
    public static Sprite lightsSprite;
    public static Image uiSheet;
    public static Image barSheet;
    public static Sprite hudIcons;
    public static Sprite digitSprite;
    public static Sprite offscreenArrow;
    public static Sprite hazardSprite;
    public static Sprite rockSprite;
    public static Sprite stoneSprite;
    public static Sprite vineSprite;
    public static Sprite waveSprite;
    public static Sprite fillSprite;
    public static Sprite shopSprite;
    public static Sprite sparkSprite;
    public static Sprite dustSprite;
    public static Sprite glowSprite;
    public static Sprite bubbleSprite;
    public static Sprite splashSprite;
    public static Sprite playerLight;
    public static Sprite enemyLight;
    public static Sprite treasureLight1;
    public static Sprite treasureLight2;
    public static Sprite levelTwoTutorialIcon;
    public static Sprite debrisSprite;
    public static Sprite panelSprite;
    public static Sprite markerSprite;
    public static Sprite badgeSprite;
    public static Sprite levelFifteenTutorialIcon;
    public static Sprite borderSprite;
    public static Sprite cloudSprite;
    public static Sprite keySprite;
    public static Sprite itemLight;
    public static Sprite[] scoreSprites;
    public static Sprite[] explosionLights;
    public static Sprite explosionSprite;
    public static Sprite altExplosionSprite;
    public static Sprite slotFrame;
    public static Sprite propSprite;
    public static Sprite cursorSprite;
    public static Sprite buttonOffSprite;
    public static Sprite buttonOnSprite;
    public static Sprite backdropSprite;
    public static Sprite triggerWallSprite;
    public static Sprite energySprite;
    public static Sprite bannerSprite;
    public static Sprite powerFieldSprite;
    public static Sprite starSprite;
    public static Sprite glyphSprite;
    public static Sprite emblemSprite;
    public static Sprite labelSprite;
    public static Sprite fadeSprite;
    public static Sprite helpSprite;
    public static Sprite pointerSprite;
    public static Sprite coinIcon;
    public static Sprite hintLeftIcon;
    public static Sprite hintRightIcon;
    public static Sprite hintBottomIcon;
    public static Sprite itemIcon;
    public static Sprite itemStar;
    public static Sprite levelThreeTutorialIcon;
    public static Sprite buttonSprite;
    public static Sprite symbolSprite;
    public static Sprite detailSprite;
    public static Sprite frameSprite;
    public static Sprite iconSprite;
    public static Sprite effectSprite;
    public static Sprite backgroundSprite;
    public static Sprite tileOverlaySprite;
    public static Sprite portalBase, portalGlow, secondIconSheet, msgboxSprite, pickupMarker;
    public static Sprite defaultSprite, moveLeft, moveRight, ladderSprite, beamLeft, beamRight, fallingSprite, diggingSprite, dyingSprite, flyingSprite;
    public static Sprite flyIdle, flyExplode, hunterIdle, hunterLeft, hunterRight, hunterExplode, hunterTrapped;
    public static Sprite unit1Trapped, unit1MoveLeft, unit1MoveRight, unit1Ladder, unit1BeamLeft, unit1BeamRight, unit1Falling, unit1Death;
    public static Sprite rocketFlame, blasterLight, damageIcon, bannerFont, bannerFontAlt;
    /**
     * The live scene, set by the constructor and cleared in dispose; tryAction depends on it.
     */
    public static MapScene instance;
    /**
     * Counts the ticks that got past the busy check, so it stands still during transitions, menus
     * and banners.
     */
    public static long frameCounter;
    public static Dispenser[] dispensers;
    public static Particle[] particles;
    private static boolean wasReset;
    /**
     * While not null, the banner receives ticks, keys and taps instead of the level.
     */
    public static Banner cutscene;
    public static PieceEffect[] effects;
    private int tileAnimStep;
    private int pulseStep;
    /**
     * Cycles 0 to 7 for the off-screen actor arrows.
     */
    private int edgeArrowFrame;
    private static int blinkIndex;
    private int bobIndex;
    /**
     * Cycles 0 to 6 for the power-field tile.
     */
    private int powerFieldFrame;
    /**
     * -1 while idle; when set to 0 or more elsewhere, tick counts it up and resets it to -1 after
     * it passes 8, so a run lasts nine ticks.
     */
    public static int arrowTimer;
    /**
     * Ticks since the last background save; a save fires at 500.
     */
    private int saveTimer;
    public static TextState[] damageMarkers;
    /**
     * Set while a transition is running; together with barHeight it decides isBusy.
     */
    private static boolean inTransition;
    public static Portal[] portals;
    public static boolean levelExiting;
    /**
     * -1 while idle; once set to 0 elsewhere, tick counts it up, render fades the screen, and at
     * 30 the level is left.
     */
    public static int countdown;
    /**
     * Ticks left before the pending warp to pendingX, pendingY; 0 means no warp is pending.
     */
    public static int pendingTimer;
    public static int pendingX;
    public static int pendingY;
    /**
     * Height in pixels of the black bars at the top and bottom of the screen; it grows to 20
     * during a transition and shrinks back to 0 after it.
     */
    private static int barHeight;
    private static int swayStep;
    /**
     * Number of tutorial calls made in this level; showTutorial picks the first or the follow-up
     * message from it.
     */
    private static int dialogCount;
    /**
     * Keeps the level title visible through the opening transition only; render clears it on the
     * first frame that is not busy.
     */
    private static boolean showTitle;
    private static String levelTitle;
    public static boolean showLeftHint;
    public static boolean showRightHint;
    public static boolean showBottomHint;
    /**
     * Step in arrowFrames of the hint arrow, or -1 when no arrow is shown; arrowX and arrowY hold
     * the pixel position of the tile it marks.
     */
    private int arrowStep;
    private int arrowX;
    private int arrowY;
    /**
     * Ticks left until the next attempt to place a hint arrow.
     */
    private int arrowDelay;

    static {
        turnTable = new int[]{2, 3, 0, 1};
        regionOffsets = new int[]{0, 24, 48, 72, 96, 120, 144, 168, 192};
        pulseScales = new int[]{1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1};
        unitSpeeds = new int[]{28, 20, 22, 18};
        // No player exists until a type 0 actor spawns.
        playerIndex = -1;
    }

    public MapScene(GameCanvas canvas) {
        super(canvas);
        // Registers the scene so static helpers such as tryAction can reach it.
        instance = this;
    }

    // Loads the level and resets the scene state.
    public final boolean loadLevel() {
        // Scroller state is only used when particles are enabled, so it is only reset then.
        if (updateParticles) {
            Scroller.reset();
        }

        // Five effect slots and five damage markers are created fresh for each level;
        // releaseSprites drops them, so tick and render need this to have run first.
        effects = new PieceEffect[5];
        for (int i = 0; i < effects.length; i++) {
            effects[i] = new PieceEffect();
        }

        damageMarkers = new TextState[5];
        for (int i = 0; i < damageMarkers.length; i++) {
            damageMarkers[i] = new TextState();
        }

        // Resets the shared static counter in TextState along with the new markers.
        TextState.next = 0;

        // Load level data
        if (!TileUtil.loadLevel("/maps/map" + GameData.currentLevel + ".map", GameData.currentLevel)) {
            // With no map loaded, the particle, effect and marker pools are dropped before control
            // goes back to the splash.
            releaseSprites();

            // Return to the splash using the interface thread
            Settings.splashActive = true;
            // Repaints right away so the splash is on screen while the background thread leaves
            // the level.
            GameMidlet.canvas.repaint();
            new LoadFailThread().start();

            return false;
        }

        (GameUnit.dummyUnit = new GameUnit()).spawn(-1, 3, 0, 0, 0, 0);

        // Each minimap tile gets the largest scale that fits both the screen width and the menu
        // view height, clamped to 3..6 pixels. Example: width 240 over 60 columns gives 4, height
        // 250 over 50 rows gives 5, so 4 is kept and minimap4.png is loaded; a 100-column map
        // would give 2, raised to 3.
        int availableHeight = ScreenLoader.mainMenu.viewHeight;
        int scale = screenWidth / tileMap.width;
        int heightScale = availableHeight / tileMap.height;

        // Pick the smaller scale, then constrain it
        if (scale > heightScale) {
            scale = heightScale;
        }
        if (scale < 3) {
            scale = 3;
        } else if (scale > 6) {
            scale = 6;
        }
        // A failed load is only logged; the level still starts and minimapSprites keeps whatever
        // value it had before.
        try {
            minimapSprites = Sprite.loadSprite("minimap" + scale + ".png", 10);
        } catch (Throwable e) {
            Settings.log("GV minimap: " + e);
        }

        GameData.startNewGame();

        // Initialize flags and variables
        edgeArrowFrame = 0;
        wasReset = false;
        cutscene = null;
        tileAnimStep = 0;
        blinkIndex = 0;
        arrowTimer = -1;
        saveTimer = 0;
        // Starts the opening transition: the bars grow, the title shows and input is ignored until
        // endTransition is called and the bars shrink back.
        inTransition = true;

        showTitle = true;
        // The level number is shown one-based, so currentLevel 0 shows as 1.
        levelTitle = Lang.getString(46) + " " + (GameData.currentLevel + 1);

        levelExiting = false;
        countdown = -1;
        pendingTimer = 0;

        barHeight = 0;
        swayStep = 0;
        dialogCount = 0;

        // Set a random countdown to showing a hint
        arrowStep = -1;
        // No hint arrow is shown until the first random delay runs out.
        arrowDelay = randomHintDelay();
        showLeftHint = false;
        showRightHint = false;
        showBottomHint = false;
        return true;
    }

    /**
     * Advances the scene by one frame. The order matters: a banner, then the pause menu, take the
     * whole tick; then the pending warp and the exit fade are handled; while busy only the bars,
     * scrolling and the actors move; otherwise counters, hint, particles, effects, markers, tile
     * map, actors, timers, camera, contact checks and autosave run in that order.
     */
    public final void tick() {
        if (cutscene != null) {
            cutscene.update();
            return;
        }

        if (PauseMenu.isOpen) {
            PauseMenu.update();
            return;
        }

        // Count down the pending warp and perform it when it reaches zero
        if (pendingTimer > 0 && --pendingTimer == 0) {
            inTransition = true;
            // Records which portal sits at the target tile, or -1 if none does.
            tileMap.pendingIndex = portalIndexAt(pendingX, pendingY);
            tileMap.centerOnTile(pendingX, pendingY, false);
        }

        // Leave the level once the fade-out has finished
        if (countdown >= 0 && ++countdown >= 30) {
            if (countdown > 30) return; // the thread below is already leaving the level
            Settings.splashActive = true;
            GameMidlet.canvas.repaint();
            new ReturnToMenuThread().start();
            return;
        }

        // Portals keep animating even while the scene is busy.
        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                portals[i].advance();
            }
        }

        // While the transition flag is set the bars grow by one pixel per tick up to 20; once it
        // is cleared they shrink by one per tick, and isBusy stays true until they reach 0, so the
        // decrement never goes below 0.
        if (isBusy()) {
            if (!inTransition) {
                --barHeight;
            } else if (barHeight < 20) {
                ++barHeight;
            }
            tileMap.smoothScroll();

            for (int i = 0; i < actors.length; i++) {
                actors[i].update();
            }

            return;
        }

        // Everything from here on runs only when the scene is not busy.
        frameCounter += 1L;

        ++edgeArrowFrame;
        if (edgeArrowFrame > 7) {
            edgeArrowFrame = 0;
        }
        ++tileAnimStep;
        if (tileAnimStep >= animFrames.length) {
            tileAnimStep = 0;
        }
        ++pulseStep;
        if (pulseStep >= pulseFrames.length) {
            pulseStep = 0;
        }
        if (++blinkIndex >= blinkFrames.length) {
            blinkIndex = 0;
        }
        ++bobIndex;
        if (bobIndex >= bobOffsets.length) {
            bobIndex = 0;
        }
        ++powerFieldFrame;
        if (powerFieldFrame > 6) {
            powerFieldFrame = 0;
        }

        // Only a timer started from outside is advanced; at -1 it stays idle.
        if (arrowTimer >= 0 && ++arrowTimer > 8) {
            arrowTimer = -1;
        }
        if (++swayStep >= swayFrames.length) {
            swayStep = 0;
        }

        // Point at a random remaining treasure tile from time to time
        if (showEffects) {
            // The hint is only considered while some treasure is still missing.
            int treasuresLeft = GameData.treasureTotal - GameData.treasureCount;
            // A running arrow plays its frames to the end before a new delay starts counting down.
            if (arrowStep >= 0) {
                arrowStep++;
                if (arrowStep >= arrowFrames.length) {
                    arrowStep = -1;
                }
            } else if (treasuresLeft > 0) {
                arrowDelay--;
                if (arrowDelay < 0) {
                    boolean found = false;
                    int rx = 0;
                    int ry = 0;
                    // Scans column by column and accepts each brick tile with a chance of 1 in
                    // treasuresLeft, stopping at the first hit. With 4 treasures left each brick
                    // has a 1 in 4 chance, so tiles early in the scan are favoured and a pass may
                    // choose nothing.
                    for (int ix = 0; ix < tileMap.width; ix++) {
                        for (int iy = 0; iy < tileMap.height; iy++) {
                            if (TileUtil.isBrick(tileMap.tiles[ix][iy]) && Settings.randomInt(1, treasuresLeft) == 1) {
                                found = true;
                                rx = ix;
                                ry = iy;
                                break;
                            }
                        }
                        if (found) break;
                    }

                    // Reset the timer
                    arrowDelay = randomHintDelay();
                    if (found) {
                        arrowStep = 0;
                        // Tiles are 24 pixels square, so the arrow is placed in world pixels and
                        // render subtracts the view position.
                        arrowX = rx * 24;
                        arrowY = ry * 24;
                    }
                }
            }
        }

        if (updateParticles) {
            Scroller.step();

            for (int i = 0; i < particles.length; i++) {
                Particle p;
                // Only update particles that are used
                if ((p = particles[i]).kind != -1) {
                    // Add scroll, then add velocity
                    p.posX += Scroller.windX + p.velX;
                    p.posY += Scroller.windY + p.velY;
                    p.pixelX = p.posX >> 4;
                    p.pixelY = p.posY >> 4;

                    // Update frame
                    if (p.tick >= p.frameDelay) {
                        p.tick = 0;
                        ++p.frame;
                        if (p.frame >= p.frameCount) {
                            if (p.looping) {
                                p.frame = 0;
                            } else {
                                p.kind = -1;
                            }
                        }
                    } else {
                        ++p.tick;
                    }
                }
            }
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i].update();
        }

        // Age the damage markers and let them rise
        for (int i = 0; i < damageMarkers.length; i++) {
            TextState marker;
            if ((marker = damageMarkers[i]).icon != -1) {
                marker.age++;
                if (marker.age >= 30) {
                    marker.icon = -1;
                    marker.text = null;
                } else {
                    marker.iconY--;
                    marker.textY--;
                }
            }
        }

        tileMap.tick();

        // While skill 9 is active only the player is updated and animated, so the other actors
        // freeze in place.
        if (GameData.isSkillActive(9)) {
            // Only update the player
            actors[playerIndex].update();
            actors[playerIndex].advanceFrame();
        } else {
            for (int i = 0; i < actors.length; i++) {
                actors[i].update();
                actors[i].advanceFrame();
            }
        }

        GameData.updateTimers();

        // Actor updates or timers may have started a transition, so the camera and contact checks
        // wait until it is over.
        if (isBusy()) {
            return;
        }

        // The camera follows the player, taking the held direction into account.
        tileMap.centerOnActor(actors[playerIndex], false, this.pickDirection());

        // Check contact with the player while the player is still alive
        for (int i = 0; i < actors.length && actors[playerIndex].isAlive(); ++i) {
            if (i != playerIndex) {
                actors[i].checkTouch();
            }
        }

        // Save every 500 frames
        saveTimer++;
        if (saveTimer >= 500) {
            saveTimer = 0;
            GameData.saveInBackground();
        }
    }

    /**
     * Routes a key press: an open banner or pause menu takes it first, and keys are ignored while
     * busy or before the player exists.
     */
    public final void onKeyPressed(int gameAction) {
        // If a dialog is present, use it instead
        if (cutscene != null) {
            cutscene.onKey(gameAction);
            return;
        }

        if (PauseMenu.isOpen) {
            PauseMenu.keyPressed(gameAction);
            return;
        }

        if (isBusy()) {
            return;
        }

        if (playerIndex != -1) {
            // Action 10 opens the pause menu, and actions 0 and 11 call ScreenLoader.pauseGame,
            // passing true only for 11.
            if (gameAction == 10) {
                PauseMenu.open();
                return;
            }
            if (gameAction == 0 || gameAction == 11) {
                ScreenLoader.pauseGame(gameAction == 11);
                return;
            }
            // Any other key lets performAction read the held keys, so movement follows keysDown
            // and not this action code; actions 16 and 5 also use the item in the selected slot.
            if (actors[playerIndex].canAct() && !actors[playerIndex].falling) {
                this.performAction();
                if (gameAction == 16 || gameAction == 5) {
                    GameData.applyItem(GameData.selectedSlot);
                }
            }
        }
    }

    /**
     * Releases matter only to the banner; gameplay reads the held keys through keysDown.
     */
    public final void onKeyReleased(int key) {
        if (cutscene != null) {
            cutscene.onKeyReleased(key);
        }
    }

    /**
     * Lets the player move or dig according to the keys held down.
     * @return whether a movement key was handled
     */
    public static boolean tryAction() {
        // Delegates to the live scene, so it needs a MapScene to have been constructed and not yet
        // disposed.
        return instance.performAction();
    }

    /**
     * Moves the player in the held direction, or digs with -1 or 1 when the matching key groups
     * are held. Returns false only when the player can act and no direction or dig key is held;
     * when the player cannot act it returns true without doing anything.
     */
    private boolean performAction() {
        if (actors[playerIndex].canAct()) {
            int dir;
            if ((dir = this.pickDirection()) != -1) {
                // moving records whether tryMove succeeded.
                actors[playerIndex].moving = actors[playerIndex].tryMove(dir, false, true, false);
            } else if (!keysDown[1] && !keysDown[7] && !keysDown[17]) {
                if (!keysDown[3] && !keysDown[9] && !keysDown[18]) {
                    return false;
                }
                actors[playerIndex].dig(1);
            } else {
                actors[playerIndex].dig(-1);
            }
        }

        return true;
    }

    /**
     * Draws in layers: the ground, portals, tiles, the hint arrow, actors, light and explosion
     * overlays, edge masks, effects, particles, markers, the border, the HUD, menus, the
     * transition bars and finally the exit fade.
     */
    public final void render(Graphics g) {
        // Tile the background
        int tx = tileMap.shiftX;
        // The ground image is repeated in strips starting from the scroll shift; the do-while
        // loops draw at least one strip in each direction, and a strip that starts exactly at the
        // screen edge is drawn too.
        do {
            int ty = tileMap.shiftY;
            do {
                groundSprite.drawFrame(g, 0, tx, ty);
            } while ((ty += TileUtil.stripHeight) <= screenHeight);
        } while ((tx += TileUtil.stripWidth) <= screenWidth);

        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                portals[i].draw(g, -tileMap.viewX, -tileMap.viewY);
            }
        }

        // Walks only the visible tiles: it starts at the first visible row and column, with the
        // pixel offset of the partly scrolled tile, steps 24 pixels, and stops at the screen edge
        // or the map edge, whichever comes first.
        int tileY = tileMap.firstRow;
        for (int y = tileMap.viewOffsetY; y < screenHeight && tileY < tileMap.height; y += 24, tileY++) {
            int x = tileMap.viewOffsetX;
            int tileX = tileMap.firstColumn;
            for (; x < screenWidth && tileX < tileMap.width; x += 24, tileX++) {
                byte b = tileMap.tiles[tileX][tileY];
                short timer;

                // A timer other than -1 marks a tile in a dig or appear animation: a treasure is
                // drawn beneath it, timers below 6 show dig frames, timers from 150 show appear
                // frames, and 6 to 149 show nothing more. The continue skips the normal tile
                // drawing.
                if ((timer = tileMap.tileTimers[tileX][tileY]) != -1) {
                    if (TileUtil.isTreasure(b)) {
                        // Treasure tiles number from 31, so b - 31 gives the kind; kind 0 gets
                        // only the base glow, and kinds 1 to 4 add a coloured one beneath it.
                        int scoreKind = b - 31;

                        if (drawLights) {
                            if (showRecolored && scoreKind != 0) {
                                if (scoreKind == 1) {
                                    treasureLight1.drawFrame(g, 0, x + offsetX, y + offsetY);
                                } else if (scoreKind == 2) {
                                    treasureLight2.drawFrame(g, 0, x + offsetX, y + offsetY);
                                } else if (scoreKind == 3) {
                                    itemLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                                } else if (scoreKind == 4) {
                                    enemyLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                                }
                            }
                            playerLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                        }

                        if (showRecolored) {
                            scoreSprites[scoreKind].drawFrame(g, pulseFrames[this.pulseStep], x, y);
                        } else {
                            scoreSprites[0].drawFrame(g, pulseFrames[this.pulseStep], x, y);
                        }
                    }

                    if (timer < 6) {
                        // Tiles 6 and 21 use the trigger-wall frames run backwards: timer 0 shows
                        // frame 5, and timer 5 shows frame 0.
                        if (b != 6 && b != 21) {
                            digSprite.drawFrame(g, timer, x, y);
                        } else {
                            triggerWallSprite.drawFrame(g, 6 - timer - 1, x, y);
                        }
                    } else if (timer >= 150) {
                        if (b != 6 && b != 21) {
                            // Subtracting 150 starts the appear frames at 0: timer 150 shows frame
                            // 0, and timer 155 shows frame 5.
                            appearSprite.drawFrame(g, timer - 144 - 6, x, y);
                        } else {
                            triggerWallSprite.drawFrame(g, timer - 144 - 6, x, y);
                        }
                    }
                    continue;
                }

                // Draw the tile for everything else
                if (b == 5) {
                    if (drawLights) {
                        itemLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    keySprite.drawFrame(g, animFrames[this.tileAnimStep], x, y);
                } else if (b == 13 || b == 25) {
                    if (drawLights) {
                        itemLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    // The energy sprite is drawn 2 pixels right of and below the tile corner.
                    energySprite.drawFrame(g, spriteFrames[this.tileAnimStep], x + 2, y + 2);
                } else if (b == 15) {
                    if (drawLights && showRecolored) {
                        treasureLight2.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    powerFieldSprite.drawFrame(g, this.powerFieldFrame, x, y);
                } else if (b == 19) {
                    if (drawLights) {
                        enemyLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    // Both button tiles share blinkIndex, so they blink in step.
                    byte frame = blinkFrames[blinkIndex];
                    if (frame == -1) {
                        buttonOnSprite.drawFrameMirrored(g, 1, x, y, true);
                    } else {
                        buttonOnSprite.drawFrame(g, frame, x, y);
                    }
                } else if (b == 20) {
                    if (drawLights) {
                        playerLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    byte frame = blinkFrames[blinkIndex];
                    if (frame == -1) {
                        buttonOffSprite.drawFrameMirrored(g, 1, x, y, true);
                    } else {
                        buttonOffSprite.drawFrame(g, frame, x, y);
                    }
                } else if (TileUtil.isSkillPickup(b)) {
                    if (drawLights) {
                        itemLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    // Skill pickups number from 36, and their frames start at 9: tile 36 draws
                    // frame 9, tile 37 frame 10.
                    propSprite.drawFrame(g, b - 36 + 9, x, y + bobOffsets[this.bobIndex]);
                } else if (TileUtil.isItemPickup(b)) {
                    if (drawLights) {
                        itemLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    tileSprite.drawFrame(g, 9, x, y + bobOffsets[this.bobIndex]);
                } else if (b == 16) {
                    if (drawLights) {
                        itemLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    starSprite.drawFrame(g, flickerFrames[this.tileAnimStep], x, y);
                } else if (b == 9) {
                    if (drawLights) {
                        playerLight.drawFrame(g, 0, x + offsetX, y + offsetY);
                    }
                    helpSprite.drawFrame(g, swayFrames[swayStep], x, y);
                } else {
                    // The remaining tiles map to tileSprite frames; tile 1 and bricks share frame
                    // 0, and any tile not listed draws nothing.
                    int index = -1;

                    if (b != 1 && !TileUtil.isBrick(b)) {
                        if (b == 2) {
                            index = 1;
                        } else if (b == 3) {
                            index = 2;
                        } else if (b == 4) {
                            index = 3;
                        } else if (b == 17) {
                            index = 4;
                        } else if (b == 18) {
                            index = 5;
                        } else if (b == 10) {
                            index = 8;
                        } else if (b == 23) {
                            index = 6;
                        } else if (b == 24) {
                            index = 7;
                        } else if (b == 14) {
                            index = 10;
                        }
                    } else {
                        index = 0;
                    }

                    if (index != -1) {
                        tileSprite.drawFrame(g, index, x, y);
                    }
                }
            }
        }

        // The arrow position is in world pixels, so the view position is subtracted here.
        if (showEffects && arrowStep >= 0) {
            itemStar.drawFrame(g, arrowFrames[arrowStep], arrowX - tileMap.viewX, arrowY - tileMap.viewY);
        }

        // Iterate the actors in reverse to ensure they draw in order
        for (int k = actors.length - 1; k >= 0; k--) {
            GameUnit unit;
            // Only draw the actor if it is alive or still dying
            if ((unit = actors[k]).isAlive() || unit.deathFrame != -1) {
                int wx = unit.pixelX - tileMap.viewX;
                int wy = unit.pixelY - tileMap.viewY;
                if (MapScene.overlaps(wx, wy, unit.width, unit.height, 0, 0, screenWidth, screenHeight)) {
                    unit.draw(g, wx, wy);
                }
            }
        }

        // Draw the decoration and overlay layer
        tileY = tileMap.firstRow;
        for (int y = tileMap.viewOffsetY; y < screenHeight && tileY < tileMap.height; y += 24, tileY++) {
            int x = tileMap.viewOffsetX;
            int tileX = tileMap.firstColumn;
            for (; x < screenWidth && tileX < tileMap.width; x += 24, tileX++) {
                byte b;
                // Only open tiles get a reach light, and a reachMap value of -1 means none.
                if (drawGroundLayer && (b = tileMap.tiles[tileX][tileY]) != 1 && b != 10 && !TileUtil.isSolid(b)
                        && !TileUtil.isBrick(b) && tileMap.reachMap[tileX][tileY] != -1) {
                    lightsSprite.drawFrame(g, tileMap.reachMap[tileX][tileY], x, y);
                }

                int id;
                // Example: shake level 5 draws frame 2; level 21 becomes 21 - 19 = 2 and draws
                // frame tileIndices[2] = 1 with the alternate sprite when recoloured sprites are
                // on.
                if ((id = tileMap.shakeLevels[tileX][tileY]) >= 0 && id < tileIndices.length) {
                    explosionSprite.drawFrame(g, tileIndices[id], x + overlayOffsetX, y + overlayOffsetY);
                } else if (id >= tileIndices.length + 3) {
                    id -= tileIndices.length + 3;

                    if (showRecolored) {
                        altExplosionSprite.drawFrame(g, tileIndices[id], x + overlayOffsetX, y + overlayOffsetY);
                    } else {
                        explosionSprite.drawFrame(g, tileIndices[id], x + overlayOffsetX, y + overlayOffsetY);
                    }
                }
            }
        }

        // Black out the area outside a map smaller than the screen
        if (tileMap.pixelWidth < screenWidth) {
            // Left and right edge
            g.setColor(0);
            g.fillRect(0, 0, tileMap.viewOffsetX, screenHeight);
            g.fillRect(screenWidth - tileMap.viewOffsetX, 0, tileMap.viewOffsetX, screenHeight);
        }
        if (tileMap.pixelHeight < screenHeight) {
            // Top and bottom edge
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, tileMap.viewOffsetY);
            g.fillRect(0, screenHeight - tileMap.viewOffsetY, screenWidth, tileMap.viewOffsetY);
        }

        for (int i = 0; i < effects.length; i++) {
            effects[i].paint(g);
        }

        // Every active particle is drawn with the cloud sprite at its current frame and culled
        // against the screen.
        if (updateParticles) {
            for (int i = 0; i < particles.length; i++) {
                Particle p;
                // Only draw the active particles
                if ((p = particles[i]).kind != -1) {
                    int w = cloudSprite.frameWidth;
                    int h = cloudSprite.frameHeight;

                    // Apply position relative to the camera
                    int x = p.pixelX - tileMap.viewX;
                    int y = p.pixelY - tileMap.viewY;

                    // Only draw the particle if it is visible
                    if (MapScene.overlaps(x, y, w, h, 0, 0, screenWidth, screenHeight)) {
                        cloudSprite.drawFrame(g, p.frame, x, y);
                    }
                }
            }
        }

        // Draw the damage markers: an icon with a number beside it
        for (int i = 0; i < damageMarkers.length; i++) {
            TextState marker = damageMarkers[i];
            int cx = tileMap.viewX;
            int cy = tileMap.viewY;
            if (marker.icon != -1) {
                hudIcons.drawFrame(g, marker.icon, marker.iconX - cx, marker.iconY - cy);
                MapScene.drawText(g, marker.text, marker.textX - cx, marker.textY - cy, (byte) 0);
            }
        }

        // Draw the frame around the screen
        if (showFrame) {
            int right = screenWidth - 24;
            int bottom = screenHeight - 24;

            // Corners
            g.drawRegion(uiSheet, 0, 0, 24, 24, 0, 0, 0, 0);
            g.drawRegion(uiSheet, regionOffsets[2], 0, 24, 24, 0, right, 0, 0);
            g.drawRegion(uiSheet, regionOffsets[4], 0, 24, 24, 0, right, bottom, 0);
            g.drawRegion(uiSheet, regionOffsets[6], 0, 24, 24, 0, 0, bottom, 0);

            // Top and bottom edges, the last piece cut to the remaining space
            int i = 24;
            do {
                if (i + 24 > right) {
                    g.drawRegion(uiSheet, 24, 0, right - i, 24, 0, i, 0, 0);
                    g.drawRegion(uiSheet, regionOffsets[5], 0, right - i, 24, 0, i, bottom, 0);
                    break;
                }
                g.drawRegion(uiSheet, 24, 0, 24, 24, 0, i, 0, 0);
                g.drawRegion(uiSheet, regionOffsets[5], 0, 24, 24, 0, i, bottom, 0);
                i += 24;
            } while (i < right);

            // Left and right edges
            int j = 24;
            do {
                if (j + 24 > bottom) {
                    g.drawRegion(uiSheet, regionOffsets[7], 0, 24, bottom - j, 0, 0, j, 0);
                    g.drawRegion(uiSheet, regionOffsets[3], 0, 24, bottom - j, 0, right, j, 0);
                    break;
                }
                g.drawRegion(uiSheet, regionOffsets[7], 0, 24, 24, 0, 0, j, 0);
                g.drawRegion(uiSheet, regionOffsets[3], 0, 24, 24, 0, right, j, 0);
                j += 24;
            } while (j < bottom);
        }

        // The HUD is only drawn while no menu or banner is open and no transition is running.
        if (!PauseMenu.isOpen && cutscene == null && !isBusy()) {
            // Levels 1 and 3 show tutorial hints 6 pixels above the player, clamped to the top of
            // the screen; the left and right icons sit on either side of the player's centre.
            if (GameData.currentLevel == 1) {
                GameUnit player = actors[playerIndex];

                if (showLeftHint) {
                    int y = player.pixelY - hintLeftIcon.frameHeight - tileMap.viewY - 6;
                    if (y < 0) {
                        y = 0;
                    }
                    hintLeftIcon.drawFrame(g, 0, player.pixelX + player.width / 2 - 2 - hintLeftIcon.frameWidth - tileMap.viewX, y);
                }
                if (showRightHint) {
                    int y = player.pixelY - hintRightIcon.frameHeight - tileMap.viewY - 6;
                    if (y < 0) {
                        y = 0;
                    }
                    hintRightIcon.drawFrame(g, 0, player.pixelX + player.width / 2 + 2 - tileMap.viewX, y);
                }
            } else if (GameData.currentLevel == 3 && showBottomHint) {
                GameUnit player = actors[playerIndex];
                int y = player.pixelY - hintBottomIcon.frameHeight - tileMap.viewY - 6;
                if (y < 0) {
                    y = 0;
                }
                hintBottomIcon.drawFrame(g, 0, player.pixelX + (player.width - hintBottomIcon.frameWidth) / 2 - tileMap.viewX, y);
            }

            // Draw an arrow at the screen edge for actors off screen near the player's height
            int playerY = actors[playerIndex].pixelY + 12 - tileMap.viewY;
            for (int i = actors.length - 1; i >= 0; i--) {
                GameUnit unit;
                if ((unit = actors[i]).isAlive() && unit.index != playerIndex && !unit.stuck) {
                    int unitX = unit.pixelX - tileMap.viewX;
                    int unitY = unit.pixelY + 12 - tileMap.viewY;
                    if (unitX <= -unit.width) {
                        if ((unitY <= playerY && playerY - unitY < 24) || (unitY > playerY && unitY - playerY < 24)) {
                            offscreenArrow.drawFrame(g, this.edgeArrowFrame, 0, unitY - 3);
                        }
                    } else if (unitX >= screenWidth
                            && ((unitY <= playerY && playerY - unitY < 24) || (unitY > playerY && unitY - playerY < 24))) {
                        offscreenArrow.drawFrameMirrored(g, this.edgeArrowFrame, screenWidth - offscreenArrow.frameWidth, unitY - 3, true);
                    }
                }
            }

            // Health bar
            g.setColor(0);
            g.fillRect(2, 2, GameData.healthBarUnit, 5);
            if (GameData.health > 0) {
                g.drawRegion(barSheet, 0, 0, GameData.healthBarWidth, 5, 0, 2, 2, 0);
            }
            if (GameData.hitCooldown > 0) {
                for (int i = 0; i < pulseScales[GameData.hitCooldown - 1]; i++) {
                    g.drawRegion(barSheet, 0, 5, GameData.healthBarWidth, 5, 0, 2, 2, 0);
                }
            }

            // Left hand side counters
            hudIcons.drawFrame(g, 0, 2, 9);
            hudIcons.drawFrame(g, 1, 2, 11 + hudIcons.frameHeight);
            MapScene.drawText(g, GameData.moneyText, 2 + hudIcons.frameWidth, 11, (byte) 0);
            MapScene.drawText(g, GameData.starsText, 2 + hudIcons.frameWidth, 13 + hudIcons.frameHeight, (byte) 0);
            // Right hand side counters
            int rightX = screenWidth - 2 - hudIcons.frameWidth;
            hudIcons.drawFrame(g, 3, rightX, 9);
            MapScene.drawText(g, GameData.keyText, rightX - 1, 11, (byte) 1);
            if (GameData.treasureTotal > 0) {
                coinIcon.drawFrame(g, 0, rightX, 12 + hudIcons.frameHeight);
                MapScene.drawText(g, GameData.treasureText, rightX - 1, 13 + hudIcons.frameHeight, (byte) 1);
            }

            // Active skill timers, alternating between the left and right side
            int startY = 9 + (4 + (hudIcons.frameHeight << 1));
            int shown = 0;
            int y = startY;
            for (int skill = 0; skill < 5; skill++) {
                if (GameData.skillTimers[skill] > 0) {
                    if (shown == 2 || shown == 3 || shown == 4) {
                        y = startY + 2 + hudIcons.frameHeight;
                    }
                    if (shown == 4) {
                        y += 2 + hudIcons.frameHeight;
                    }
                    if (shown != 1 && shown != 3) {
                        hudIcons.drawFrame(g, skill + 4, 2, y);
                        MapScene.drawText(g, GameData.skillTimerTexts[skill], 2 + hudIcons.frameWidth, y + 2, (byte) 0);
                    } else {
                        int sx = screenWidth - 2 - hudIcons.frameWidth;
                        hudIcons.drawFrame(g, skill + 4, sx, y);
                        MapScene.drawText(g, GameData.skillTimerTexts[skill], sx - 1, y + 2, (byte) 1);
                    }

                    shown++;
                }
            }

            // Ammo slot
            int top = screenHeight - 2 - slotFrame.frameHeight;
            boolean hideName = false;
            int left = 2;

            slotFrame.drawFrame(g, 0, left, top);
            if (!hideName) {
                MapScene.drawText(g, GameData.itemCountTexts[0], left + 13, top + 25, (byte) 2);
            }
            propSprite.drawFrameMirrored(g, 0, left + 1, top + 1, hideName);

            // Selected item slot
            if (GameData.selectedSlot > 0) {
                int slotX = screenWidth - 2 - slotFrame.frameWidth;
                int slotY = top;
                slotFrame.drawFrame(g, 0, slotX, slotY);
                if (GameData.selectedSlot > 0) {
                    MapScene.drawText(g, GameData.itemCountTexts[GameData.selectedSlot], slotX + 13, slotY + 25, (byte) 2);
                    propSprite.drawFrame(g, GameData.selectedSlot, slotX + 1, slotY + 1);
                }

                // The bar above the slot fills with resetCounter out of 96. Example: resetCounter
                // 48 on a 26-pixel frame fills 13 pixels.
                if (GameData.resetCounter > 0) {
                    // Draw timer bar
                    slotY -= 4;
                    g.setColor(0);
                    g.fillRect(slotX, slotY, slotFrame.frameWidth, 2);
                    g.setColor(0xFFFF00);
                    g.fillRect(slotX, slotY, GameData.resetCounter * slotFrame.frameWidth / 96, 2);
                }
            }
        }

        // Icons of active skills above the player
        if (showEffects && !showLeftHint && !showRightHint && !showBottomHint) {
            int skillIconCount = 0;
            if (GameData.isSkillActive(10)) {
                ++skillIconCount;
            }
            if (GameData.isSkillActive(12)) {
                ++skillIconCount;
            }
            if (GameData.isSkillActive(13)) {
                ++skillIconCount;
            }
            GameUnit player;
            if (skillIconCount > 0 && (player = actors[playerIndex]).isAlive()) {
                int ix = player.pixelX + (player.width - itemIcon.frameWidth * skillIconCount) / 2 - tileMap.viewX;
                int iy = player.pixelY - itemIcon.frameHeight - tileMap.viewY - 8;
                if (iy < 0) {
                    iy = 0;
                }
                if (GameData.isSkillActive(10)) {
                    itemIcon.drawFrame(g, 0, ix, iy);
                    ix += itemIcon.frameWidth;
                }
                if (GameData.isSkillActive(12)) {
                    itemIcon.drawFrame(g, 1, ix, iy);
                    ix += itemIcon.frameWidth;
                }
                if (GameData.isSkillActive(13)) {
                    itemIcon.drawFrame(g, 2, ix, iy);
                }
            }
        }

        // The menu and the banner are drawn over the HUD.
        if (PauseMenu.isOpen) {
            PauseMenu.paint(g);
        }

        if (cutscene != null) {
            cutscene.render(g);
        }

        // The bars cover the screen edges while busy. The title appears only during the opening
        // transition, because the first frame that is not busy clears showTitle for good.
        if (isBusy()) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, barHeight);
            g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
            if (showTitle) {
                font.drawText(g, levelTitle, (screenWidth - font.getStringWidth(levelTitle)) / 2,
                        (screenHeight - font.getHeight()) / 2, 0xFFFFFF);
            }
        } else {
            showTitle = false;
        }

        // Fade out by drawing the fade tile over the screen more times as the countdown advances
        if (countdown >= 0) {
            int layers = countdown / 3;
            for (int r = 0; r < layers; r++) {
                for (int fx = 0; fx < screenWidth; fx += fadeSprite.frameWidth) {
                    for (int fy = 0; fy < screenHeight; fy += fadeSprite.frameHeight) {
                        fadeSprite.drawFrame(g, 0, fx, fy);
                    }
                }
            }
        }
    }

    // Turns tiles of type 7 into type 3, keeps only the first active portal and schedules a warp to it.
    public static void resolvePortals() {
        // Every tile 7 in the map becomes tile 3.
        for (int x = 0; x < tileMap.width; x++) {
            for (int y = 0; y < tileMap.height; y++) {
                if (tileMap.tiles[x][y] == 7) {
                    tileMap.tiles[x][y] = 3;
                }
            }
        }

        // Of the repeating portals only the first in index order is kept; each later one is
        // started now.
        int keptIndex = -1;
        for (int i = 0; i < portals.length; i++) {
            if (portals[i].repeats) {
                if (keptIndex == -1) {
                    keptIndex = i;
                } else {
                    portals[i].start();
                }
            }
        }

        // With a kept portal, a warp to its tile fires after 40 ticks; without one, nothing is
        // scheduled.
        if (keptIndex != -1) {
            pendingTimer = 40;
            pendingX = portals[keptIndex].column;
            pendingY = portals[keptIndex].row;
        }
    }

    public static void reverseActors() {
        // Turn all non-player actors around
        for (int i = 0; i < actors.length; i++) {
            // The player keeps its direction; every other actor turns to the opposite one through
            // turnTable.
            if (i != playerIndex) {
                actors[i].direction = turnTable[actors[i].direction];
            }
        }
    }

    /**
     * Returns the direction for the first held key group in this order: 12 or 2 gives 2, 14 or 8
     * gives 0, 15 or 4 gives 1, 13 or 6 gives 3. Returns -1 when none of them are held.
     */
    private int pickDirection() {
        int dir = -1;
        if (!keysDown[12] && !keysDown[2]) {
            if (!keysDown[14] && !keysDown[8]) {
                if (!keysDown[15] && !keysDown[4]) {
                    if (keysDown[13] || keysDown[6]) {
                        dir = 3;
                    }
                } else {
                    dir = 1;
                }
            } else {
                dir = 0;
            }
        } else {
            dir = 2;
        }

        return dir;
    }

    public static void initActors(int count) {
        // The slots start out null, so every index must be filled through spawnActor before tick
        // or render runs.
        actors = new GameUnit[count];
    }

    public static void spawnActor(int index, int type, int col, int row, int spawnX, int spawnY) {
        // An actor of type 0 becomes the player: the view snaps to it, a portal is placed at its
        // spawn point in the last slot of portals, and the player is flagged dying with deathFrame
        // -1 while that portal starts. portals must already be allocated with its last slot kept
        // free.
        actors[index] = new GameUnit();
        actors[index].spawn(index, type, col, row, spawnX, spawnY);
        if (type == 0) {
            playerIndex = index;
            tileMap.centerOnActor(actors[playerIndex], true, -1);
            Portal portal = new Portal(spawnX, spawnY, false);
            portals[portals.length - 1] = portal;
            actors[playerIndex].dying = true;
            actors[playerIndex].deathFrame = -1;
            portal.start();
        }
    }

    // align: 0 = left, 1 = right, 2 = centered
    public static void drawText(Graphics g, char[] text, int x, int y, byte align) {
        // Right-aligned text ends at x and centred text is centred on x. Example: three glyphs 6
        // pixels wide move x left by 18 when right-aligned, or by (3 * 6) >> 1 = 9 when centred.
        if (align == 1) {
            x -= text.length * digitSprite.frameWidth;
        } else if (align == 2) {
            x -= text.length * digitSprite.frameWidth >> 1;
        }

        for (int i = 0; i < text.length; i++) {
            int frame;
            // Digits map to frames 0 to 9 through char - '0'; '+', '-' and '/' use frames 10, 11
            // and 12, and a space only advances x.
            if (text[i] == '-') {
                frame = 11;
            } else if (text[i] == '+') {
                frame = 10;
            } else if (text[i] == '/') {
                frame = 12;
            } else if (text[i] == ' ') {
                x += digitSprite.frameWidth;
                continue;
            } else {
                frame = text[i] - 48;
            }
            digitSprite.drawFrame(g, frame, x, y);
            x += digitSprite.frameWidth;
        }
    }

    public static boolean overlaps(int leftA, int topA, int widthA, int heightA, int leftB, int topB, int widthB, int heightB) {
        // Strict rectangle intersection, so rectangles that only share an edge do not overlap.
        // Example: a 24-wide box at x = -24 touches the screen at 0 but is not drawn.
        return leftA < widthB + leftB && widthA + leftA > leftB && heightB + topB > topA && topB < heightA + topA;
    }

    public static void drawMinimap(Graphics g, int areaHeight, int areaTop) {
        // Center the minimap horizontally and within the given area vertically
        int w = tileMap.width * minimapSprites.frameWidth;
        int h = tileMap.height * minimapSprites.frameHeight;
        int x = screenWidth - w >> 1;
        int y = (areaHeight - h >> 1) + areaTop;

        g.setColor(0);
        g.fillRect(x, y, w, h);

        // Draw all the tiles that have a minimap frame
        int ix = x;
        for (int col = 0; col < tileMap.width; col++) {
            int iy = y;
            for (int row = 0; row < tileMap.height; row++) {
                int frame;
                // A tileKinds value of -1 leaves the tile black.
                if ((frame = TileUtil.tileKinds[tileMap.tiles[col][row]]) != -1) {
                    minimapSprites.drawFrame(g, frame, ix, iy);
                }
                iy += minimapSprites.frameHeight;
            }
            ix += minimapSprites.frameWidth;
        }

        // Mark the living actors
        for (int i = actors.length - 1; i >= 0; i--) {
            GameUnit unit;
            if ((unit = actors[i]).isAlive()) {
                int frame;
                if (i == playerIndex) {
                    frame = 7;
                } else if (unit.hasKey) {
                    frame = 9;
                } else {
                    frame = 6;
                }
                minimapSprites.drawFrame(g, frame, unit.tileX * minimapSprites.frameWidth + x, unit.tileY * minimapSprites.frameHeight + y);
            }
        }

        // Outline the visible part of the map
        int vx = tileMap.viewX * minimapSprites.frameWidth / 24;
        int vy = tileMap.viewY * minimapSprites.frameHeight / 24;
        int vw = screenWidth * minimapSprites.frameWidth / 24;
        int vh = screenHeight * minimapSprites.frameHeight / 24;
        g.setColor(0x808080);
        g.drawRect(vx + x, vy + y, vw, vh);

        // White border around the minimap
        g.setColor(0xFFFFFF);
        g.drawRect(x - 1, y - 1, w + 1, h + 1);
    }

    public static void spawnParticle(int type, int x, int y, int velocityY) {
        // Takes the first free slot; when all slots are busy, the call does nothing.
        for (int i = 0; i < particles.length; i++) {
            // Use the first free slot
            if (particles[i].kind == -1) {
                Particle p = particles[i];
                // Each spawned particle plays 11 frames once, one frame every 2 ticks, with
                // position in 4-bit fixed point and only vertical velocity.
                p.kind = 0;
                p.pixelX = x;
                p.pixelY = y;
                p.posX = x << 4;
                p.posY = y << 4;
                p.frame = 0;
                p.frameCount = 11;
                p.looping = false;
                p.velX = 0;
                p.velY = velocityY;
                p.frameDelay = 1;
                p.tick = 0;
                return;
            }
        }
    }

    // Starts an effect on the given tile unless one is already there or the limit is reached.
    public static boolean spawnEffect(int type, int x, int y) {
        // First rejects a tile that already has an active effect.
        int used = 0;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].type != -1 && effects[i].col == x && effects[i].row == y) {
                return false;
            }
        }
        // Then takes the first free slot, but gives up once the occupied slots passed so far reach
        // GameData.maxActiveEffects(). Example: with a limit of 2 and slots 0 and 1 busy, it
        // returns false before reaching slot 2.
        for (int i = 0; i < effects.length; i++) {
            if (effects[i].type == -1) {
                effects[i].start(i, type, x, y);
                return true;
            }
            used++;
            if (effects[i].col == x && effects[i].row == y) {
                return false;
            }
            if (used >= GameData.maxActiveEffects()) {
                return false;
            }
        }
        return false;
    }

    /**
     * Drops every per-level reference, lets the tile map release its tiles, and then asks for a
     * garbage collection.
     */
    public final void dispose() {
        GameUnit.dummyUnit = null;
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i] = null;
            }
            actors = null;
        }
        if (tileMap != null) {
            tileMap.releaseTiles();
            tileMap = null;
        }
        minimapSprites = null;
        if (dispensers != null) {
            for (int i = 0; i < dispensers.length; i++) {
                dispensers[i] = null;
            }
            dispensers = null;
        }
        releaseSprites();
        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                portals[i] = null;
            }
            portals = null;
        }
        instance = null;
        System.gc();
    }

    /**
     * Releases the particle, effect and damage-marker pools; both dispose and a failed loadLevel
     * use it.
     */
    private static void releaseSprites() {
        if (particles != null) {
            for (int i = 0; i < particles.length; i++) {
                particles[i] = null;
            }
            particles = null;
        }
        if (effects != null) {
            for (int i = 0; i < effects.length; i++) {
                effects[i] = null;
            }
            effects = null;
        }
        if (damageMarkers != null) {
            for (int i = 0; i < damageMarkers.length; i++) {
                damageMarkers[i] = null;
            }
            damageMarkers = null;
        }
    }

    /**
     * Returns the first portal on the given tile, or null when there is none or no portals exist.
     */
    public static Portal findPortal(int x, int y) {
        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                Portal portal;
                if ((portal = portals[i]).column == x && portal.row == y) {
                    return portal;
                }
            }
        }
        return null;
    }

    /**
     * Same search as findPortal, but returns the index, or -1 when nothing is found.
     */
    public static int portalIndexAt(int x, int y) {
        if (portals != null) {
            for (int i = 0; i < portals.length; i++) {
                if (portals[i].column == x && portals[i].row == y) {
                    return i;
                }
            }
        }
        return -1;
    }

    public static void startTransition() {
        inTransition = true;
    }

    public static void endTransition() {
        inTransition = false;
    }

    // True while a transition runs or its black bars are still visible.
    public static boolean isBusy() {
        // Stays true after endTransition until render and tick have shrunk the bars back to 0.
        if (!inTransition && barHeight <= 0) {
            return false;
        }
        return true;
    }

    // Opens the tutorial message for the current level.
    public static void showTutorial() {
        // Picks the message from the level and dialogCount. Level 0 shows the same message on
        // every call; levels 1 to 3 show one message first and another on later calls; levels 4, 7
        // and 14 show a message only on the first call. Any other level returns without a banner
        // and without counting.
        byte level;
        if ((level = GameData.currentLevel) == 0) {
            cutscene = new Banner(Lang.getString(88), keySprite, 0);
        } else {
            if (level == 1) {
                if (dialogCount == 0) {
                    cutscene = new Banner(Lang.getString(93), tileSprite, 0);
                } else {
                    cutscene = new Banner(Lang.getString(94), scoreSprites[0], 0);
                }
                dialogCount++;
                return;
            }
            if (level == 2) {
                if (dialogCount == 0) {
                    cutscene = new Banner(Lang.getString(91), levelTwoTutorialIcon, 0);
                } else {
                    cutscene = new Banner(Lang.getString(92), levelTwoTutorialIcon, 0);
                }
                dialogCount++;
                return;
            }
            if (level == 3) {
                if (dialogCount == 0) {
                    cutscene = new Banner(Lang.getString(97), levelThreeTutorialIcon, 0);
                } else {
                    cutscene = new Banner(Lang.getString(98), propSprite, 1);
                }
                dialogCount++;
                return;
            }
            if (level == 4) {
                if (dialogCount == 0) {
                    cutscene = new Banner(Lang.getString(173) + "\n\n" + Lang.getString(174)
                            + "\n\n" + Lang.getString(175), null, 0);
                }
                dialogCount++;
                return;
            }
            if (level == 7) {
                if (dialogCount == 0) {
                    cutscene = new Banner(Lang.getString(176), propSprite, 7);
                }
                dialogCount++;
                return;
            }
            if (level != 14) {
                return;
            }
            if (dialogCount == 0) {
                cutscene = new Banner(Lang.getString(177), levelFifteenTutorialIcon, 3);
            }
        }
        dialogCount++;
    }

    private static int randomHintDelay() {
        // Settings.randomInt(8, 16) times 24 ticks. Example: 10 gives 240 ticks.
        return Settings.randomInt(8, 16) * 24;
    }

    public final void onEvent(int event, Object obj) {
    }

    public final void onPointerPressed(int x, int y) {
        // While a banner is open, any tap acts as key 5.
        if (cutscene != null) {
            cutscene.onKey(5);
            return;
        }

        if (PauseMenu.isOpen) {
            PauseMenu.pointerPressed(x, y);
            return;
        }

        if (isBusy()) {
            return;
        }

        if (playerIndex != -1) {
            // Only the bottom strip reacts, split into seven buttons
            if (y < screenHeight - 2 - slotFrame.frameHeight) {
                return;
            }

            int option;
            // The strip is split into seven equal columns. Example: on a 240-pixel screen each is
            // 34 pixels wide, so x = 100 gives option 2; x from 238 gives option 7, which matches
            // nothing.
            if ((option = x / (screenWidth / 7)) == 0) {
                if (actors[playerIndex].canAct() && !actors[playerIndex].falling) {
                    actors[playerIndex].dig(-1);
                    return;
                }
            } else {
                // Option 1 acts as key 5, which moves and uses the selected item, when a slot
                // above 0 is selected; otherwise it opens the pause menu like option 2.
                if (option == 1) {
                    if (GameData.selectedSlot <= 0) {
                        onKeyPressed(10);
                        return;
                    }
                    onKeyPressed(5);
                    return;
                }
                if (option == 2) {
                    onKeyPressed(10);
                    return;
                }
                if (option == 3) {
                    ScreenLoader.openShop(true);
                    return;
                }
                // Options 4 and 5 act as keys 11 and 0, and option 6 digs with 1 under the same
                // conditions as option 0.
                if (option == 4) {
                    onKeyPressed(11);
                    return;
                }
                if (option == 5) {
                    onKeyPressed(0);
                    return;
                }
                if (option == 6 && actors[playerIndex].canAct() && !actors[playerIndex].falling) {
                    actors[playerIndex].dig(1);
                }
            }
        }
    }
}
