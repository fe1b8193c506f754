/*
 * Runs one level of the map: loadLevel() builds the per-level pools and resets the counters,
 * tick() advances the simulation once per frame, and render() draws everything from the same
 * shared state in MapScene, GameData and this class's statics. Ticks, keys and pointer events go
 * first to an open cutscene, then to the pause menu, and reach the map only when neither is
 * active. isBusy() combines the transition flag, the black-bar height and the restart timer, and
 * it locks map input and most of the simulation while any of them is active. Static helpers fill
 * fixed-size arrays with units, portals, particles and effects, and dispose() with releasePools()
 * drops them again.
 */
package unnamed;

import engine.Settings;
import engine.GameCanvas;
import engine.GameMidlet;
import engine.Scene;
import engine.Lang;

import javax.microedition.lcdui.Graphics;

/**
 * The game map screen. It loads a level and each tick runs units, portals, particles, effects and
 * the HUD. State is static, so only the last constructed instance is reachable through instance.
 */
public final class MapScreen extends Scene {
    /**
     * Frame index for the key tile (code 5), read with tileAnimStep; each of the 12 frames 0..11
     * is held for two ticks over the 24 entries.
     */
    private static int[] animFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11};
    /**
     * Frame index for the energy tiles (codes 13 and 25), also read with tileAnimStep; frames 0, 1
     * and 2 repeat four times, each held two ticks.
     */
    private static int[] spriteFrames = {0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2, 0, 0, 1, 1, 2, 2};
    /**
     * Only the length of this table is used in this class, and it sets how many ticks a blink
     * started in tick() lasts before arrowStep returns to -1.
     */
    private static int[] arrowFrames = {0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 0, 0};
    /**
     * Frame index for the tile drawn by helpSprite (code 9); over 48 entries it goes from frame 3
     * down to 0, up to 6 and back to 3, holding each value at least three ticks.
     */
    private static int[] swayFrames = {3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 4, 4, 4, 5, 5, 5, 6, 6, 6, 6, 6, 6, 5, 5, 5, 4, 4, 4, 3, 3, 3};
    /**
     * Frame index for the star tile (code 16), read with tileAnimStep; frames 0..5 play twice, two
     * ticks each.
     */
    private static int[] flickerFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    /**
     * Frame index for the score pickup sprites, read with pulseStep; frames 0..5 are each held two
     * ticks, giving a 12-tick cycle.
     */
    private static int[] pulseFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    /**
     * Vertical bob in pixels for skill and item pickups, one cycle every 18 ticks.
     */
    private static int[] bobOffsets = {0, 0, 0, -1, -1, -1, -2, -2, -2, -3, -3, -3, -2, -2, -2, -1, -1, -1};
    /**
     * Shared blink pattern for both button tiles (codes 19 and 20): frame 0 for eight ticks, frame
     * 1 for five, frame 0 for eight, then -1 for five. render() draws a -1 entry as frame 1
     * mirrored.
     */
    private static byte[] blinkFrames = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, -1, -1, -1, -1, -1};
    /**
     * Maps direction 0 to 2, 1 to 3, 2 to 0 and 3 to 1, so each direction swaps with the one two
     * steps away and applying it twice gives the starting value back.
     */
    private static int[] turnTable = {2, 3, 0, 1};
    /**
     * Pixel offsets of the 24-pixel cells in uiSheet; entry n is n * 24.
     */
    private static int[] regionOffsets = {0, 24, 48, 72, 96, 120, 144, 168, 192};
    /**
     * Indexed by hitCooldown - 1.
     */
    private static int[] pulseScales = {1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 5, 5, 4, 4, 3, 3, 2, 2, 1};
    /**
     * Minimap icons, one frame per tile kind plus frames 6, 7 and 9 for units; loadLevel() picks
     * the image by cell size and dispose() clears it, so drawMinimap() needs a successful load
     * first.
     */
    private static Sprite minimapSprites;
    /**
     * Icon drawn once per life at the top right of the HUD.
     */
    public static Sprite lifeIconSprite;
    /**
     * Number of life icons render() draws from the right edge leftward.
     */
    public static int lives;
    /**
     * Icons for the seven cells of the touch bar; render() reads indexes 0 through 6, so the array
     * needs at least seven entries when touchEnabled is set.
     */
    public static Sprite[] menuIcons;
    /**
     * Set by the constructor and cleared by dispose(); tryAction() calls through it, so it works
     * only while a screen is alive.
     */
    public static MapScreen instance;
    private static boolean wasReset;
    /**
     * One shared index into animFrames, spriteFrames and flickerFrames, so the key, energy and
     * star tiles stay in step.
     */
    private int tileAnimStep;
    private int pulseStep;
    private int edgeArrowFrame;
    /**
     * Static, unlike the other animation counters, and read by render() to pick the frame of both
     * button tiles.
     */
    private static int blinkIndex;
    private int bobIndex;
    /**
     * Frame of powerFieldSprite for tile code 15.
     */
    private int powerFieldFrame;
    /**
     * Counts non-busy ticks toward the next background save.
     */
    private int saveTimer;
    /**
     * Set by loadLevel(), by an expiring pendingTimer and by startTransition(); cleared only by
     * endTransition(). While set the black bars grow.
     */
    private static boolean inTransition;
    /**
     * Height in pixels of each of the two black bars, kept within 0..20 by tick(); while above 0
     * isBusy() stays true.
     */
    private static int barHeight;
    private static int swayStep;
    /**
     * Number of showTutorial() calls so far on the current level; loadLevel() resets it to 0.
     */
    private static int dialogCount;
    private static boolean showTitle;
    /**
     * Title shown centered while busy, built by loadLevel() from a language string and the
     * one-based level number.
     */
    private static String levelTitle;
    /**
     * Position within arrowFrames, or -1 when no blink is playing.
     */
    private int arrowStep;
    /**
     * Ticks left before tick() tries to start another blink; it counts down only while no blink
     * plays and some treasure remains.
     */
    private int arrowDelay;
    /**
     * While above 0, isBusy() is true; tick() lowers it by one per tick and calls
     * ScreenLoader.pauseGame(false) on the tick it reaches 0.
     */
    public static int restartTimer;

    /**
     * Multiplies the random value by 24, so a draw of 10 gives 240 ticks before the next blink
     * attempt.
     */
    private static int randomHintDelay() {
        return Settings.randomInt(8, 16) * 24;
    }

    /**
     * Each construction replaces instance, so the static helpers always act on the newest screen.
     */
    public MapScreen(GameCanvas canvas) {
        super(canvas);
        instance = this;
    }

    /**
     * Returns false when the map file does not load; by then particles, effects and damage markers
     * have been released and LoadFailThread started, so tick() and render() must not run on this
     * level, since they walk those arrays. On success every per-level counter and hint flag is
     * reset.
     */
    public final boolean loadLevel() {
        // Scroller is reset only when particles are on, matching tick(), which calls
        // Scroller.step() under the same flag.
        if (MapScene.updateParticles) {
            Scroller.reset();
        }
        // Five effect slots; spawnEffect() may cap the number of live effects further with
        // GameData.maxActiveEffects().
        MapScene.effects = new PieceEffect[5];
        for (int i = 0; i < MapScene.effects.length; i++) {
            MapScene.effects[i] = new PieceEffect();
        }
        // Five damage-marker slots, each freed when its icon is set to -1; TextState.next is reset
        // together with the new pool.
        MapScene.damageMarkers = new TextState[5];
        for (int i = 0; i < MapScene.damageMarkers.length; i++) {
            MapScene.damageMarkers[i] = new TextState();
        }
        TextState.next = 0;
        try {
            // The background image cycles through three files by level number, so levels 1, 4 and
            // 7 all use back1.png. If loading throws, the previous sprite and strip sizes stay in
            // place.
            MapScene.groundSprite = Sprite.loadSprite("back" + (GameData.currentLevel % 3) + ".png", 1);
            TileUtil.stripWidth = MapScene.groundSprite.frameWidth;
            TileUtil.stripHeight = MapScene.groundSprite.frameHeight;
        } catch (Throwable th) {
        }
        // The map path carries the zero-based level number, so level 2 loads /maps/map2.map.
        if (!TileUtil.loadLevel("/maps/map" + GameData.currentLevel + ".map", GameData.currentLevel)) {
            releasePools();
            Settings.splashActive = true;
            GameMidlet.canvas.repaint();
            new LoadFailThread().start();
            return false;
        }
        // A fresh dummy unit is built for every level and spawned in slot -1 with unit type 3,
        // outside the actors array.
        GameUnit.dummyUnit = new GameUnit();
        GameUnit.dummyUnit.spawn(-1, 3, 0, 0, 0, 0);
        // Height the minimap has to fit in, taken from the main menu's view.
        int availHeight = ScreenLoader.mainMenu.viewHeight;
        // The minimap cell size is the largest that fits both the screen width and the available
        // height, clamped to 3..6, and it selects minimap3.png to minimap6.png. For example, 240
        // wide over 20 tiles gives 12, 200 high over 16 tiles gives 12, and 12 is clamped to 6.
        // This relies on tileMap being set by the successful load.
        int cellSize = screenWidth / MapScene.tileMap.width;
        int heightCellSize = availHeight / MapScene.tileMap.height;
        if (cellSize > heightCellSize) {
            cellSize = heightCellSize;
        }
        if (cellSize < 3) {
            cellSize = 3;
        } else if (cellSize > 6) {
            cellSize = 6;
        }
        // A failed minimap load is only logged, which leaves minimapSprites as it was, possibly
        // null after dispose().
        try {
            minimapSprites = Sprite.loadSprite("minimap" + cellSize + ".png", 10);
        } catch (Throwable th) {
            Settings.log(new StringBuffer().append("GV minimap: ").append(th).toString());
        }
        // GameData is reset only after the map loaded, so a failed load leaves it as it was.
        GameData.startNewGame();
        this.edgeArrowFrame = 0;
        wasReset = false;
        MapScene.cutscene = null;
        this.tileAnimStep = 0;
        blinkIndex = 0;
        MapScene.arrowTimer = -1;
        this.saveTimer = 0;
        // Each level starts busy, which grows the black bars and shows the level title until
        // endTransition() is called.
        inTransition = true;
        showTitle = true;
        // GameData.currentLevel is zero-based, so level 0 is shown as 1.
        levelTitle = new StringBuffer().append(Lang.getString(46)).append(" ").append(GameData.currentLevel + 1).toString();
        MapScene.levelExiting = false;
        MapScene.countdown = -1;
        MapScene.pendingTimer = 0;
        barHeight = 0;
        swayStep = 0;
        dialogCount = 0;
        // -1 means no blink runs at the start, and the first attempt waits a fresh random delay.
        this.arrowStep = -1;
        this.arrowDelay = randomHintDelay();
        restartTimer = 0;
        MapScene.showLeftHint = false;
        MapScene.showRightHint = false;
        MapScene.showBottomHint = false;
        return true;
    }

    /**
     * Within the map branch the order is: delayed portal move, restart timer, level-exit
     * countdown, portals, busy handling, then animation counters, particles, effects, markers,
     * map, units, timers, camera, touch checks and autosave. A busy tick stops after the bars,
     * scrolling and unit updates.
     */
    public final void tick() {
        if (MapScene.cutscene != null) {
            MapScene.cutscene.update();
        } else if (PauseMenu.isOpen) {
            PauseMenu.update();
        } else {
            // A delayed move counts down here. When it reaches zero, it selects the portal at the
            // recorded cell and moves the map there, starting a transition.
            if (MapScene.pendingTimer > 0) {
                MapScene.pendingTimer--;
                if (MapScene.pendingTimer == 0) {
                    inTransition = true;
                    MapScene.tileMap.pendingIndex = portalIndexAt(MapScene.pendingX, MapScene.pendingY);
                    MapScene.tileMap.centerOnTile(MapScene.pendingX, MapScene.pendingY, false);
                }
            }
            // The decrement happens inside the condition, so a timer at 1 reaches 0 and calls
            // pauseGame(false) with nothing else run that tick; a timer still above 0 falls
            // through, but isBusy() then keeps the tick to the reduced busy path.
            if (restartTimer > 0 && (restartTimer = restartTimer - 1) <= 0) {
                ScreenLoader.pauseGame(false);
            } else if (MapScene.countdown < 0 || (MapScene.countdown = MapScene.countdown + 1) < 30) {
                if (MapScene.portals != null) {
                    for (int i = 0; i < MapScene.portals.length; i++) {
                        // Portals advance on every running tick, busy or not, so their animations
                        // continue behind the bars.
                        MapScene.portals[i].advance();
                    }
                }
                // While busy, the black bars grow by one per tick up to 20 during a transition and
                // shrink by one per tick once inTransition is cleared. isBusy() stays true until
                // the height is back to 0, so input and the main simulation stay locked for up to
                // 20 ticks after endTransition().
                if (isBusy()) {
                    // Bars shrink only after the transition ends and grow toward 20 while it
                    // lasts; smoothScroll() and actor updates still run so the camera can settle
                    // during the transition.
                    if (!inTransition) {
                        barHeight--;
                    } else if (barHeight < 20) {
                        barHeight++;
                    }
                    MapScene.tileMap.smoothScroll();
                    for (int i = 0; i < MapScene.actors.length; i++) {
                        MapScene.actors[i].update();
                    }
                    return;
                }
                // Everything from here on runs only on non-busy ticks, so animations pause while
                // the bars are shown.
                MapScene.frameCounter++;
                this.edgeArrowFrame++;
                // edgeArrowFrame cycles 0..7 and drives the off-screen arrow frames.
                if (this.edgeArrowFrame > 7) {
                    this.edgeArrowFrame = 0;
                }
                this.tileAnimStep++;
                // tileAnimStep indexes animFrames, spriteFrames and flickerFrames, which all have 24
                // entries. Wrapping at animFrames.length therefore keeps it valid for all three.
                if (this.tileAnimStep >= animFrames.length) {
                    this.tileAnimStep = 0;
                }
                // pulseStep wraps at 12 and drives the score pickups.
                this.pulseStep++;
                if (this.pulseStep >= pulseFrames.length) {
                    this.pulseStep = 0;
                }
                blinkIndex++;
                if (blinkIndex >= blinkFrames.length) {
                    blinkIndex = 0;
                }
                // bobIndex wraps at 18 and gives the vertical offset of skill and item pickups.
                this.bobIndex++;
                if (this.bobIndex >= bobOffsets.length) {
                    this.bobIndex = 0;
                }
                this.powerFieldFrame++;
                // powerFieldFrame cycles through seven frames, 0..6.
                if (this.powerFieldFrame > 6) {
                    this.powerFieldFrame = 0;
                }
                // arrowTimer is -1 when idle. Once set to 0 it counts up and returns to -1 after
                // reaching 9, nine ticks later.
                if (MapScene.arrowTimer >= 0 && (MapScene.arrowTimer = MapScene.arrowTimer + 1) > 8) {
                    MapScene.arrowTimer = -1;
                }
                // swayStep wraps at 48 for the tile drawn by helpSprite.
                swayStep++;
                if (swayStep >= swayFrames.length) {
                    swayStep = 0;
                }
                // The blink hint runs only when showEffects is set, and new blinks start only
                // while remaining is positive.
                if (MapScene.showEffects) {
                    int remaining = GameData.treasureTotal - GameData.treasureCount;
                    // arrowStep is -1 when no blink is playing. A blink runs through the 12
                    // entries of arrowFrames and then returns to -1.
                    if (this.arrowStep >= 0) {
                        this.arrowStep++;
                        if (this.arrowStep >= arrowFrames.length) {
                            this.arrowStep = -1;
                        }
                    } else if (remaining > 0) {
                        this.arrowDelay--;
                        if (this.arrowDelay < 0) {
                            // Randomly pick whether some ground tile starts a blink
                            int found = 0;
                            int col = 0;
                            while (true) {
                                if (col >= MapScene.tileMap.width) {
                                    break;
                                }
                                boolean broke = false;
                                for (int row = 0; row < MapScene.tileMap.height; row++) {
                                    // A brick wins when Settings.randomInt(1, remaining) returns
                                    // 1, and the first win ends both loops at once through the
                                    // broke flag.
                                    if (TileUtil.isBrick(MapScene.tileMap.tiles[col][row]) && Settings.randomInt(1, remaining) == 1) {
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
                            // The delay is drawn again whether or not a brick won, so failed
                            // attempts also wait the full random interval.
                            this.arrowDelay = randomHintDelay();
                            if (found != 0) {
                                this.arrowStep = 0;
                            }
                        }
                    }
                }
                // Particles move only while updateParticles is set, and Scroller.step() runs first
                // so this tick's wind applies to every particle.
                if (MapScene.updateParticles) {
                    Scroller.step();
                    for (int i = 0; i < MapScene.particles.length; i++) {
                        Particle particle = MapScene.particles[i];
                        if (particle.kind != -1) {
                            // Wind and velocity are both in sixteenths of a pixel, so windX 8 with
                            // velX 0 moves a particle half a pixel per tick.
                            particle.posX = particle.posX + Scroller.windX + particle.velX;
                            particle.posY = particle.posY + Scroller.windY + particle.velY;
                            // posX and posY carry four fractional bits. Shifting right by 4 gives the
                            // pixel position that render() uses; for example, posX 408 gives 25.
                            particle.pixelX = particle.posX >> 4;
                            particle.pixelY = particle.posY >> 4;
                            // A frame advances on the tick after tick reaches frameDelay, so each frame
                            // lasts frameDelay + 1 ticks. A non-looping animation frees its slot (kind
                            // -1) after its last frame.
                            if (particle.tick >= particle.frameDelay) {
                                particle.tick = 0;
                                particle.frame++;
                                if (particle.frame >= particle.frameCount) {
                                    if (particle.looping) {
                                        particle.frame = 0;
                                    } else {
                                        particle.kind = -1;
                                    }
                                }
                            } else {
                                particle.tick++;
                            }
                        }
                    }
                }
                // Each effect slot updates on every running tick, free or not;
                // PieceEffect.update() has to handle free slots itself.
                for (int i = 0; i < MapScene.effects.length; i++) {
                    MapScene.effects[i].update();
                }
                // A marker slot is in use while its icon is not -1.
                for (int i = 0; i < MapScene.damageMarkers.length; i++) {
                    TextState marker = MapScene.damageMarkers[i];
                    if (marker.icon != -1) {
                        marker.age++;
                        // Markers live 30 ticks, with the icon and its label both rising one pixel
                        // per tick. After that the slot is freed and its label dropped.
                        if (marker.age >= 30) {
                            marker.icon = -1;
                            marker.text = null;
                        } else {
                            marker.iconY--;
                            marker.textY--;
                        }
                    }
                }
                // Map timers advance before units move, so units see this tick's tile state.
                MapScene.tileMap.tick();
                // While skill 9 is active only the controlled unit updates and animates; every
                // other unit stays frozen for those ticks.
                if (GameData.isSkillActive(9)) {
                    MapScene.actors[MapScene.playerIndex].update();
                    MapScene.actors[MapScene.playerIndex].advanceFrame();
                } else {
                    for (int i = 0; i < MapScene.actors.length; i++) {
                        MapScene.actors[i].update();
                        MapScene.actors[i].advanceFrame();
                    }
                }
                // Skill and item timers count down after units move.
                GameData.updateTimers();
                // Unit updates and GameData.updateTimers() can start a transition or a restart, so busy is
                // checked again before input is read and the other units end their turns.
                if (isBusy()) {
                    return;
                }
                // The camera follows the controlled unit, and the held direction from
                // pickDirection() is passed along with it.
                MapScene.tileMap.centerOnActor(MapScene.actors[MapScene.playerIndex], false, pickDirection());
                // The loop stops as soon as the selected unit is no longer alive, so later units
                // skip checkTouch on the tick it dies.
                for (int i = 0; i < MapScene.actors.length && MapScene.actors[MapScene.playerIndex].isAlive(); i++) {
                    if (i != MapScene.playerIndex) {
                        MapScene.actors[i].checkTouch();
                    }
                }
                // The counter only advances on ticks that got this far, so busy time does not
                // count toward the 500.
                this.saveTimer++;
                // GameData.saveInBackground() runs once every 500 non-busy ticks.
                if (this.saveTimer >= 500) {
                    this.saveTimer = 0;
                    GameData.saveInBackground();
                }
            } else {
                // The level has ended: the splash is shown and ReturnToMenuThread takes over.
                Settings.splashActive = true;
                GameMidlet.canvas.repaint();
                new ReturnToMenuThread().start();
            }
        }
    }

    /**
     * Map keys are ignored while busy or when no unit is controlled (playerIndex -1). Key 10 opens
     * the pause menu, keys 0 and 11 call ScreenLoader.pauseGame() with true only for 11, and every
     * other key tries an action when the unit can act and is not falling.
     */
    public final void onKeyPressed(int key) {
        if (MapScene.cutscene != null) {
            MapScene.cutscene.onKey(key);
        } else if (PauseMenu.isOpen) {
            PauseMenu.keyPressed(key);
        } else if (!isBusy()) {
            if (MapScene.playerIndex != -1) {
                if (key == 10) {
                    PauseMenu.open();
                } else if (key == 0 || key == 11) {
                    ScreenLoader.pauseGame(key == 11);
                } else if (MapScene.actors[MapScene.playerIndex].canAct() && !MapScene.actors[MapScene.playerIndex].falling) {
                    // performAction() reads the keysDown array rather than key, so the action
                    // follows whatever keys are held.
                    performAction();
                    // Keys 16 and 5 also apply the selected item, after the action attempt.
                    if (key == 16 || key == 5) {
                        GameData.applyItem(GameData.selectedSlot);
                    }
                }
            }
        }
    }

    /**
     * Only a cutscene reacts to key releases.
     */
    public final void onKeyReleased(int key) {
        if (MapScene.cutscene != null) {
            MapScene.cutscene.onKeyReleased(key);
        }
    }

    /**
     * Static entry point for the newest screen; it throws if instance is null, which is the case
     * after dispose().
     */
    public static boolean tryAction() {
        return instance.performAction();
    }

    /**
     * Returns true both when an action was issued and when the unit cannot act at all; it returns
     * false only when the unit could act but no direction or dig key is held. A direction beats
     * digging, and digging with -1 beats digging with 1.
     */
    private boolean performAction() {
        if (MapScene.actors[MapScene.playerIndex].canAct()) {
            int action = pickDirection();
            if (action != -1) {
                // The result of tryMove() becomes the unit's moving flag, so a refused move clears
                // it.
                MapScene.actors[MapScene.playerIndex].moving = MapScene.actors[MapScene.playerIndex].tryMove(action, false, true, false);
            } else if (keysDown[1] || keysDown[7] || keysDown[17]) {
                MapScene.actors[MapScene.playerIndex].dig(-1);
            } else if (keysDown[3] || keysDown[9] || keysDown[18]) {
                MapScene.actors[MapScene.playerIndex].dig(1);
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Layers from back to front: background, portals, tiles, units, reach lights and overlays,
     * letterbox bars, effects, particles, damage markers, frame border, HUD, skill icons, pause
     * menu, cutscene, transition bars and fade. Later layers cover earlier ones.
     */
    public final void render(Graphics g) {
        // The background is tiled from the map's shift offset; do-while draws at least one copy,
        // and each loop continues while the next origin is still on screen.
        int backX = MapScene.tileMap.shiftX;
        do {
            int backY = MapScene.tileMap.shiftY;
            do {
                MapScene.groundSprite.drawFrame(g, 0, backX, backY);
            } while ((backY += TileUtil.stripHeight) <= screenHeight);
        } while ((backX += TileUtil.stripWidth) <= screenWidth);
        // Portals receive the negated view offset and place themselves relative to it.
        if (MapScene.portals != null) {
            for (int i = 0; i < MapScene.portals.length; i++) {
                MapScene.portals[i].draw(g, -MapScene.tileMap.viewX, -MapScene.tileMap.viewY);
            }
        }
        // Only visible cells are drawn: rows start at firstRow at pixel viewOffsetY, step 24
        // pixels, and stop at the screen bottom or the last map row.
        int row = MapScene.tileMap.firstRow;
        for (int cellY = MapScene.tileMap.viewOffsetY; cellY < screenHeight && row < MapScene.tileMap.height; cellY += 24, row++) {
            int cellX = MapScene.tileMap.viewOffsetX;
            int col = MapScene.tileMap.firstColumn;
            for (; cellX < screenWidth && col < MapScene.tileMap.width; cellX += 24, col++) {
                byte tile = MapScene.tileMap.tiles[col][row];
                // A timer of -1 means the cell has no running animation and is drawn by the tile
                // chain below.
                short wallHeight = MapScene.tileMap.tileTimers[col][row];
                // A cell with a running timer draws a score pickup under it when the tile is
                // treasure, then a dig or appear frame chosen by the timer value.
                if (wallHeight != -1) {
                    if (TileUtil.isTreasure(tile)) {
                        // Score pickup codes start at 31, so code 31 is kind 0. Kinds 1 to 4 get an
                        // extra light under the common one. With showRecolored off, every kind uses
                        // sprite 0.
                        int scoreKind = tile - 31;
                        int drawX = cellX;
                        int drawY = cellY;
                        if (MapScene.drawLights) {
                            if (MapScene.showRecolored && scoreKind != 0) {
                                if (scoreKind == 1) {
                                    MapScene.treasureLight1.drawFrame(g, 0, drawX + MapScene.offsetX, drawY + MapScene.offsetY);
                                } else if (scoreKind == 2) {
                                    MapScene.treasureLight2.drawFrame(g, 0, drawX + MapScene.offsetX, drawY + MapScene.offsetY);
                                } else if (scoreKind == 3) {
                                    MapScene.itemLight.drawFrame(g, 0, drawX + MapScene.offsetX, drawY + MapScene.offsetY);
                                } else if (scoreKind == 4) {
                                    MapScene.enemyLight.drawFrame(g, 0, drawX + MapScene.offsetX, drawY + MapScene.offsetY);
                                }
                            }
                            MapScene.playerLight.drawFrame(g, 0, drawX + MapScene.offsetX, drawY + MapScene.offsetY);
                        }
                        if (MapScene.showRecolored) {
                            MapScene.scoreSprites[scoreKind].drawFrame(g, pulseFrames[this.pulseStep], drawX, drawY);
                        } else {
                            MapScene.scoreSprites[0].drawFrame(g, pulseFrames[this.pulseStep], drawX, drawY);
                        }
                    }
                    // Timer values 0..5 play the dig animation; trigger walls (codes 6 and 21)
                    // play it backwards, so 0 shows frame 5. Values from 150 show frame value
                    // minus 150, so 152 shows frame 2. Values 6..149 draw no wall frame.
                    if (wallHeight < 6) {
                        if (tile == 6 || tile == 21) {
                            MapScene.triggerWallSprite.drawFrame(g, 6 - wallHeight - 1, cellX, cellY);
                        } else {
                            MapScene.digSprite.drawFrame(g, wallHeight, cellX, cellY);
                        }
                    } else if (wallHeight >= 150) {
                        if (tile == 6 || tile == 21) {
                            MapScene.triggerWallSprite.drawFrame(g, (wallHeight - 144) - 6, cellX, cellY);
                        } else {
                            MapScene.appearSprite.drawFrame(g, (wallHeight - 144) - 6, cellX, cellY);
                        }
                    }
                } else if (tile == 5) {
                    if (MapScene.drawLights) {
                        MapScene.itemLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    MapScene.keySprite.drawFrame(g, animFrames[this.tileAnimStep], cellX, cellY);
                } else if (tile == 13 || tile == 25) {
                    if (MapScene.drawLights) {
                        MapScene.itemLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    // The energy sprite is inset two pixels in both directions inside its cell.
                    MapScene.energySprite.drawFrame(g, spriteFrames[this.tileAnimStep], cellX + 2, cellY + 2);
                } else if (tile == 15) {
                    // The power field gets its light only when drawLights and showRecolored are
                    // both set.
                    if (MapScene.drawLights && MapScene.showRecolored) {
                        MapScene.treasureLight2.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    MapScene.powerFieldSprite.drawFrame(g, this.powerFieldFrame, cellX, cellY);
                } else if (tile == 19) {
                    if (MapScene.drawLights) {
                        MapScene.enemyLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    byte blinkFrame = blinkFrames[blinkIndex];
                    if (blinkFrame == -1) {
                        MapScene.buttonOnSprite.drawFrameMirrored(g, 1, cellX, cellY, true);
                    } else {
                        MapScene.buttonOnSprite.drawFrame(g, blinkFrame, cellX, cellY);
                    }
                } else if (tile == 20) {
                    if (MapScene.drawLights) {
                        MapScene.playerLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    byte blinkFrame = blinkFrames[blinkIndex];
                    if (blinkFrame == -1) {
                        MapScene.buttonOffSprite.drawFrameMirrored(g, 1, cellX, cellY, true);
                    } else {
                        MapScene.buttonOffSprite.drawFrame(g, blinkFrame, cellX, cellY);
                    }
                } else if (TileUtil.isSkillPickup(tile)) {
                    if (MapScene.drawLights) {
                        MapScene.itemLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    // Skill pickup codes start at 36 and map onto item icon frames from 9, so code 36 draws
                    // frame 9. isSkillPickup is tested before isItemPickup.
                    MapScene.propSprite.drawFrame(g, (tile - 36) + 9, cellX, cellY + bobOffsets[this.bobIndex]);
                } else if (TileUtil.isItemPickup(tile)) {
                    if (MapScene.drawLights) {
                        MapScene.itemLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    // Item pickups all share frame 9 of tileSprite and bob with the same offsets
                    // as skill pickups.
                    MapScene.tileSprite.drawFrame(g, 9, cellX, cellY + bobOffsets[this.bobIndex]);
                } else if (tile == 16) {
                    if (MapScene.drawLights) {
                        MapScene.itemLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    MapScene.starSprite.drawFrame(g, flickerFrames[this.tileAnimStep], cellX, cellY);
                } else if (tile != 9) {
                    int frame = -1;
                    if (tile != 1 && !TileUtil.isBrick(tile)) {
                        if (tile == 2) {
                            frame = 1;
                        } else if (tile == 3) {
                            frame = 2;
                        } else if (tile == 4) {
                            frame = 3;
                        } else if (tile == 17) {
                            frame = 4;
                        } else if (tile == 18) {
                            frame = 5;
                        } else if (tile == 10) {
                            frame = 8;
                        } else if (tile == 23) {
                            frame = 6;
                        } else if (tile == 24) {
                            frame = 7;
                        } else if (tile == 14) {
                            frame = 10;
                        } else if (tile == 50) {
                            frame = 11;
                        }
                    } else {
                        frame = 0;
                    }
                    if (frame != -1) {
                        MapScene.tileSprite.drawFrame(g, frame, cellX, cellY);
                    }
                } else {
                    if (MapScene.drawLights) {
                        MapScene.playerLight.drawFrame(g, 0, cellX + MapScene.offsetX, cellY + MapScene.offsetY);
                    }
                    MapScene.helpSprite.drawFrame(g, swayFrames[swayStep], cellX, cellY);
                }
            }
        }
        // Units are drawn from the last slot to the first, so lower slots end up on top. Dead
        // units still draw while deathFrame is not -1, and units wholly off screen are skipped.
        for (int i = MapScene.actors.length - 1; i >= 0; i--) {
            GameUnit unit = MapScene.actors[i];
            if (unit.isAlive() || unit.deathFrame != -1) {
                int posX = unit.pixelX - MapScene.tileMap.viewX;
                int posY = unit.pixelY - MapScene.tileMap.viewY;
                if (overlaps(posX, posY, unit.width, unit.height, 0, 0, screenWidth, screenHeight)) {
                    unit.draw(g, posX, posY);
                }
            }
        }
        // Second pass over the same visible cells, so lights and overlays land above the units.
        int overlayRow = MapScene.tileMap.firstRow;
        for (int cellY = MapScene.tileMap.viewOffsetY; cellY < screenHeight && overlayRow < MapScene.tileMap.height; cellY += 24, overlayRow++) {
            int cellX = MapScene.tileMap.viewOffsetX;
            int col = MapScene.tileMap.firstColumn;
            for (; cellX < screenWidth && col < MapScene.tileMap.width; cellX += 24, col++) {
                byte cellTile;
                // The reach light appears only when drawGroundLayer is set and the cell is open:
                // not code 1 or 10, not solid, not brick, and with a reachMap value other than -1,
                // which is used as the light frame.
                if (MapScene.drawGroundLayer && (cellTile = MapScene.tileMap.tiles[col][overlayRow]) != 1 && cellTile != 10 && !TileUtil.isSolid(cellTile) && !TileUtil.isBrick(cellTile) && MapScene.tileMap.reachMap[col][overlayRow] != -1) {
                    MapScene.lightsSprite.drawFrame(g, MapScene.tileMap.reachMap[col][overlayRow], cellX, cellY);
                }
                int overlay = MapScene.tileMap.shakeLevels[col][overlayRow];
                // Overlay values 0 to 15 index tileIndices directly and use explosionSprite. Negative
                // values and 16 to 18 draw nothing. Values from 19 up are shifted down by 19, so
                // 21 becomes 2 and shows tileIndices[2], which is 1. With showRecolored on, the shifted
                // value goes through altExplosionSprite; with it off it falls through to explosionSprite
                // with the shifted index. A shifted value above 15 would run past tileIndices.
                if (overlay < 0 || overlay >= MapScene.tileIndices.length) {
                    if (overlay < MapScene.tileIndices.length + 3) {
                        continue;
                    }
                    overlay -= MapScene.tileIndices.length + 3;
                    if (MapScene.showRecolored) {
                        MapScene.altExplosionSprite.drawFrame(g, MapScene.tileIndices[overlay], cellX + MapScene.overlayOffsetX, cellY + MapScene.overlayOffsetY);
                        continue;
                    }
                }
                MapScene.explosionSprite.drawFrame(g, MapScene.tileIndices[overlay], cellX + MapScene.overlayOffsetX, cellY + MapScene.overlayOffsetY);
            }
        }
        // A map smaller than the screen is treated as centered, so bars of width viewOffsetX cover
        // both sides, or height viewOffsetY for top and bottom.
        if (MapScene.tileMap.pixelWidth < screenWidth) {
            g.setColor(0);
            g.fillRect(0, 0, MapScene.tileMap.viewOffsetX, screenHeight);
            g.fillRect(screenWidth - MapScene.tileMap.viewOffsetX, 0, MapScene.tileMap.viewOffsetX, screenHeight);
        }
        if (MapScene.tileMap.pixelHeight < screenHeight) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, MapScene.tileMap.viewOffsetY);
            g.fillRect(0, screenHeight - MapScene.tileMap.viewOffsetY, screenWidth, MapScene.tileMap.viewOffsetY);
        }
        // Effects paint above the letterbox bars.
        for (int i = 0; i < MapScene.effects.length; i++) {
            MapScene.effects[i].paint(g);
        }
        // Every live particle is drawn with cloudSprite, whatever its kind, and culled by that
        // sprite's size.
        if (MapScene.updateParticles) {
            for (int i = 0; i < MapScene.particles.length; i++) {
                Particle particle = MapScene.particles[i];
                if (particle.kind != -1) {
                    int spriteW = MapScene.cloudSprite.frameWidth;
                    int spriteH = MapScene.cloudSprite.frameHeight;
                    int ax = particle.pixelX - MapScene.tileMap.viewX;
                    int ay = particle.pixelY - MapScene.tileMap.viewY;
                    if (overlaps(ax, ay, spriteW, spriteH, 0, 0, screenWidth, screenHeight)) {
                        MapScene.cloudSprite.drawFrame(g, particle.frame, ax, ay);
                    }
                }
            }
        }
        // Markers are stored in world pixels and converted to screen pixels here; the label uses
        // left alignment.
        for (int i = 0; i < MapScene.damageMarkers.length; i++) {
            TextState marker = MapScene.damageMarkers[i];
            if (marker.icon != -1) {
                MapScene.hudIcons.drawFrame(g, marker.icon, marker.iconX - MapScene.tileMap.viewX, marker.iconY - MapScene.tileMap.viewY);
                drawText(g, marker.text, marker.textX - MapScene.tileMap.viewX, marker.textY - MapScene.tileMap.viewY, (byte) 0);
            }
        }
        if (MapScene.showFrame) {
            // The frame is a nine-piece border cut from 24-pixel cells of uiSheet: 0 top-left,
            // 1 top edge, 2 top-right, 3 right edge, 4 bottom-right, 5 bottom edge, 6 bottom-left,
            // 7 left edge. Edges are tiled, and the last piece is clipped to fit.
            int rightEdge = screenWidth - 24;
            int bottomEdge = screenHeight - 24;
            // The four corner pieces sit at fixed screen corners; drawRegion is called with
            // transform 0 and anchor 0.
            g.drawRegion(MapScene.uiSheet, 0, 0, 24, 24, 0, 0, 0, 0);
            g.drawRegion(MapScene.uiSheet, regionOffsets[2], 0, 24, 24, 0, rightEdge, 0, 0);
            g.drawRegion(MapScene.uiSheet, regionOffsets[4], 0, 24, 24, 0, rightEdge, bottomEdge, 0);
            g.drawRegion(MapScene.uiSheet, regionOffsets[6], 0, 24, 24, 0, 0, bottomEdge, 0);
            // With screenWidth 250, rightEdge is 226: full pieces are drawn at 24 to 192, and the
            // piece at 216 is clipped to 10 pixels. With 240 the last full piece at 192 ends
            // exactly at 216 and the loop stops.
            int x = 24;
            do {
                if (x + 24 > rightEdge) {
                    g.drawRegion(MapScene.uiSheet, 24, 0, rightEdge - x, 24, 0, x, 0, 0);
                    g.drawRegion(MapScene.uiSheet, regionOffsets[5], 0, rightEdge - x, 24, 0, x, bottomEdge, 0);
                    break;
                } else {
                    g.drawRegion(MapScene.uiSheet, 24, 0, 24, 24, 0, x, 0, 0);
                    g.drawRegion(MapScene.uiSheet, regionOffsets[5], 0, 24, 24, 0, x, bottomEdge, 0);
                    x += 24;
                }
            } while (x < rightEdge);
            int y = 24;
            do {
                if (y + 24 > bottomEdge) {
                    g.drawRegion(MapScene.uiSheet, regionOffsets[7], 0, 24, bottomEdge - y, 0, 0, y, 0);
                    g.drawRegion(MapScene.uiSheet, regionOffsets[3], 0, 24, bottomEdge - y, 0, rightEdge, y, 0);
                    break;
                } else {
                    g.drawRegion(MapScene.uiSheet, regionOffsets[7], 0, 24, 24, 0, 0, y, 0);
                    g.drawRegion(MapScene.uiSheet, regionOffsets[3], 0, 24, 24, 0, rightEdge, y, 0);
                    y += 24;
                }
            } while (y < bottomEdge);
        }
        // The HUD, hints and off-screen arrows appear only when no pause menu or cutscene is open
        // and the screen is not busy.
        if (!PauseMenu.isOpen && MapScene.cutscene == null && !isBusy()) {
            // Hint icons sit 6 pixels above the controlled unit, clamped to the top edge; left and
            // right hints are drawn only on level 0, the bottom hint only on level 3.
            if (GameData.currentLevel == 0) {
                GameUnit player = MapScene.actors[MapScene.playerIndex];
                if (MapScene.showLeftHint) {
                    int hintY = player.pixelY - MapScene.hintLeftIcon.frameHeight - MapScene.tileMap.viewY - 6;
                    if (hintY < 0) {
                        hintY = 0;
                    }
                    MapScene.hintLeftIcon.drawFrame(g, 0, player.pixelX + player.width / 2 - 2 - MapScene.hintLeftIcon.frameWidth - MapScene.tileMap.viewX, hintY);
                }
                if (MapScene.showRightHint) {
                    int hintY = player.pixelY - MapScene.hintRightIcon.frameHeight - MapScene.tileMap.viewY - 6;
                    if (hintY < 0) {
                        hintY = 0;
                    }
                    MapScene.hintRightIcon.drawFrame(g, 0, player.pixelX + player.width / 2 + 2 - MapScene.tileMap.viewX, hintY);
                }
            } else if (GameData.currentLevel == 3 && MapScene.showBottomHint) {
                GameUnit player = MapScene.actors[MapScene.playerIndex];
                int hintY = player.pixelY - MapScene.hintBottomIcon.frameHeight - MapScene.tileMap.viewY - 6;
                if (hintY < 0) {
                    hintY = 0;
                }
                MapScene.hintBottomIcon.drawFrame(g, 0, player.pixelX + (player.width - MapScene.hintBottomIcon.frameWidth) / 2 - MapScene.tileMap.viewX, hintY);
            }
            // The +12 puts the reference at half of a 24-pixel cell, so the controlled unit and
            // others are compared by their vertical middles.
            int playerMidY = (MapScene.actors[MapScene.playerIndex].pixelY + 12) - MapScene.tileMap.viewY;
            for (int i = MapScene.actors.length - 1; i >= 0; i--) {
                GameUnit unit = MapScene.actors[i];
                // Arrows are drawn only for live units other than the controlled one that are not
                // stuck.
                if (unit.isAlive() && unit.index != MapScene.playerIndex && !unit.stuck) {
                    int uLeft = unit.pixelX - MapScene.tileMap.viewX;
                    int midY = (unit.pixelY + 12) - MapScene.tileMap.viewY;
                    if (uLeft <= (-unit.width)) {
                        // The paired tests mean the vertical distance between middles is under 24
                        // pixels, so only units roughly on the controlled unit's row get an edge
                        // arrow.
                        if ((midY <= playerMidY && playerMidY - midY < 24) || (midY > playerMidY && midY - playerMidY < 24)) {
                            MapScene.offscreenArrow.drawFrame(g, this.edgeArrowFrame, 0, midY - 3);
                        }
                    } else if (uLeft >= screenWidth && ((midY <= playerMidY && playerMidY - midY < 24) || (midY > playerMidY && midY - playerMidY < 24))) {
                        MapScene.offscreenArrow.drawFrameMirrored(g, this.edgeArrowFrame, screenWidth - MapScene.offscreenArrow.frameWidth, midY - 3, true);
                    }
                }
            }
            // A black track of healthBarUnit pixels is drawn first; the bar region of
            // healthBarWidth pixels goes on top only while health is above 0.
            g.setColor(0);
            g.fillRect(2, 2, GameData.healthBarUnit, 5);
            if (GameData.health > 0) {
                g.drawRegion(MapScene.barSheet, 0, 0, GameData.healthBarWidth, 5, 0, 2, 2, 0);
            }
            // hitCooldown indexes pulseScales from 1, so it must stay within 1..20.
            if (GameData.hitCooldown > 0) {
                // The hit overlay is drawn pulseScales times on the same spot, so stacking deepens
                // it; hitCooldown 10 draws it 6 times.
                for (int i = 0; i < pulseScales[GameData.hitCooldown - 1]; i++) {
                    g.drawRegion(MapScene.barSheet, 0, 5, GameData.healthBarWidth, 5, 0, 2, 2, 0);
                }
            }
            // Icons are placed right to left, each frameWidth plus 2 pixels further left than the
            // previous one.
            int lifeX = screenWidth;
            for (int i = 0; i < lives; i++) {
                lifeX -= lifeIconSprite.frameWidth + 2;
                lifeIconSprite.drawFrame(g, 0, lifeX, 2);
            }
            // The counters start two pixels below the row of life icons: money and stars on the
            // left, keys and treasure on the right.
            int rowY = 2 + (lifeIconSprite.frameHeight + 2);
            MapScene.hudIcons.drawFrame(g, 0, 2, rowY);
            MapScene.hudIcons.drawFrame(g, 1, 2, rowY + 2 + MapScene.hudIcons.frameHeight);
            drawText(g, GameData.moneyText, 2 + MapScene.hudIcons.frameWidth, rowY + 2, (byte) 0);
            drawText(g, GameData.starsText, 2 + MapScene.hudIcons.frameWidth, rowY + 4 + MapScene.hudIcons.frameHeight, (byte) 0);
            int rightX = (screenWidth - 2) - MapScene.hudIcons.frameWidth;
            MapScene.hudIcons.drawFrame(g, 3, rightX, rowY);
            drawText(g, GameData.keyText, rightX - 1, rowY + 2, (byte) 1);
            if (GameData.treasureTotal > 0) {
                MapScene.coinIcon.drawFrame(g, 0, rightX, rowY + 3 + MapScene.hudIcons.frameHeight);
                drawText(g, GameData.treasureText, rightX - 1, rowY + 4 + MapScene.hudIcons.frameHeight, (byte) 1);
            }
            // Active skill timers fill a grid in order: the first goes left, the second right, the
            // third and fourth on the next row, and the fifth on a third row at the left.
            int itemY = rowY + 4 + (MapScene.hudIcons.frameHeight * 2);
            int count = 0;
            int skillY = itemY;
            for (int i = 0; i < 5; i++) {
                if (GameData.skillTimers[i] > 0) {
                    if (count == 2 || count == 3 || count == 4) {
                        skillY = itemY + 2 + MapScene.hudIcons.frameHeight;
                    }
                    if (count == 4) {
                        skillY += MapScene.hudIcons.frameHeight + 2;
                    }
                    if (count == 1 || count == 3) {
                        int skillX = (screenWidth - 2) - MapScene.hudIcons.frameWidth;
                        MapScene.hudIcons.drawFrame(g, i + 4, skillX, skillY);
                        drawText(g, GameData.skillTimerTexts[i], skillX - 1, skillY + 2, (byte) 1);
                    } else {
                        MapScene.hudIcons.drawFrame(g, i + 4, 2, skillY);
                        drawText(g, GameData.skillTimerTexts[i], 2 + MapScene.hudIcons.frameWidth, skillY + 2, (byte) 0);
                    }
                    count++;
                }
            }
            // On touch screens the bottom strip is tiled with touchBottomImage and split into
            // seven icon cells.
            if (touchEnabled) {
                int menuY = screenHeight - MenuScreen2.touchBottomImage.frameHeight;
                for (int x = 0; x <= screenWidth; x += MenuScreen2.touchBottomImage.frameWidth) {
                    MenuScreen2.touchBottomImage.drawFrame(g, 0, x, menuY);
                }
                // The bar is seven equal cells of screenWidth / 7, with icons centered in each.
                // onPointerPressed divides taps by the same width, so cells and tap zones line up.
                int stride = screenWidth / 7;
                int iconX = (stride - menuIcons[0].frameWidth) / 2;
                for (int i = 0; i < 7; i++) {
                    if (i == 0) {
                        menuIcons[0].drawFrame(g, 0, iconX, menuY - 3);
                        drawText(g, GameData.itemCountTexts[0], iconX + 13, menuY + 25, (byte) 2);
                    } else if (i == 1) {
                        // Cell 1 shows the plain icon unless an item slot is selected and its
                        // count is above 0, in which case the item and its count are drawn.
                        if (GameData.selectedSlot <= 0 || GameData.itemCounts[GameData.selectedSlot] <= 0) {
                            menuIcons[1].drawFrame(g, 0, iconX, menuY - 3);
                        } else {
                            drawSelectedItem(g, iconX, menuY);
                        }
                    } else if (i == 6) {
                        menuIcons[i].drawFrame(g, 0, iconX, menuY - 3);
                        drawText(g, GameData.itemCountTexts[0], iconX + 13, menuY + 25, (byte) 2);
                    } else {
                        menuIcons[i].drawFrame(g, 0, iconX, menuY);
                    }
                    iconX += stride;
                }
            } else {
                // Without touch, the left slot always shows item 0 with its count, and a right
                // slot appears only while an item slot is selected.
                int slotY = (screenHeight - 2) - MapScene.slotFrame.frameHeight;
                MapScene.slotFrame.drawFrame(g, 0, 2, slotY);
                drawText(g, GameData.itemCountTexts[0], 15, slotY + 25, (byte) 2);
                MapScene.propSprite.drawFrameMirrored(g, 0, 3, slotY + 1, false);
                if (GameData.selectedSlot > 0) {
                    int slotX = (screenWidth - 2) - MapScene.slotFrame.frameWidth;
                    MapScene.slotFrame.drawFrame(g, 0, slotX, slotY);
                    drawSelectedItem(g, slotX, slotY);
                }
            }
        }
        // Active skill icons for skills 10, 12 and 13 appear above the controlled unit only when
        // showEffects is set and no hint icon is shown.
        if (MapScene.showEffects && !MapScene.showLeftHint && !MapScene.showRightHint && !MapScene.showBottomHint) {
            int iconCount = 0;
            if (GameData.isSkillActive(10)) {
                iconCount++;
            }
            if (GameData.isSkillActive(12)) {
                iconCount++;
            }
            if (GameData.isSkillActive(13)) {
                iconCount++;
            }
            if (iconCount > 0) {
                GameUnit player = MapScene.actors[MapScene.playerIndex];
                if (player.isAlive()) {
                    // The row is centered over the unit; a 24-pixel unit with two 8-pixel icons
                    // starts 4 pixels in.
                    int iconX = (player.pixelX + ((player.width - (MapScene.itemIcon.frameWidth * iconCount)) / 2)) - MapScene.tileMap.viewX;
                    int iconY = player.pixelY - MapScene.itemIcon.frameHeight - MapScene.tileMap.viewY - 8;
                    if (iconY < 0) {
                        iconY = 0;
                    }
                    if (GameData.isSkillActive(10)) {
                        MapScene.itemIcon.drawFrame(g, 0, iconX, iconY);
                        iconX += MapScene.itemIcon.frameWidth;
                    }
                    if (GameData.isSkillActive(12)) {
                        MapScene.itemIcon.drawFrame(g, 1, iconX, iconY);
                        iconX += MapScene.itemIcon.frameWidth;
                    }
                    if (GameData.isSkillActive(13)) {
                        MapScene.itemIcon.drawFrame(g, 2, iconX, iconY);
                    }
                }
            }
        }
        if (PauseMenu.isOpen) {
            PauseMenu.paint(g);
        }
        if (MapScene.cutscene != null) {
            MapScene.cutscene.render(g);
        }
        // The title is drawn only while busy and only before the first non-busy frame after
        // loadLevel().
        if (isBusy()) {
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, barHeight);
            g.fillRect(0, screenHeight - barHeight, screenWidth, barHeight);
            // showTitle is cleared on the first non-busy frame and set again only by
            // loadLevel(). Later busy periods therefore show the bars without the title.
            if (showTitle) {
                font.drawText(g, levelTitle, (screenWidth - font.getStringWidth(levelTitle)) / 2, (screenHeight - font.getHeight()) / 2, 16777215);
            }
        } else {
            showTitle = false;
        }
        // countdown at or above 0 means the level is fading out; below 3 no layer is drawn yet.
        if (MapScene.countdown >= 0) {
            // The fade stacks one more layer of fadeSprite every 3 ticks, so at countdown 29 it is
            // drawn 9 times.
            int steps = MapScene.countdown / 3;
            for (int i = 0; i < steps; i++) {
                for (int x = 0; x < screenWidth; x += MapScene.fadeSprite.frameWidth) {
                    for (int y = 0; y < screenHeight; y += MapScene.fadeSprite.frameHeight) {
                        MapScene.fadeSprite.drawFrame(g, 0, x, y);
                    }
                }
            }
        }
    }

    /**
     * Does nothing while the controlled unit is dead. Otherwise every tile of code 7 becomes 3,
     * and the portals with the repeats flag are then either triggered or left waiting.
     */
    public static void resolvePortals() {
        if (!MapScene.actors[MapScene.playerIndex].isAlive()) {
            return;
        }
        int x = 0;
        int y = 0;
        // y is reset by hand after each column, so every column is scanned from its top row.
        while (x < MapScene.tileMap.width) {
            while (y < MapScene.tileMap.height) {
                if (MapScene.tileMap.tiles[x][y] == 7) {
                    MapScene.tileMap.tiles[x][y] = 3;
                }
                y++;
            }
            y = 0;
            x++;
        }
        int i = 0;
        int found = -1;
        // If any active portal still has a running timer, nothing more happens here, though the
        // tiles above have already been reset. Otherwise the first active portal becomes the target
        // of a map move 40 ticks later, and every other active portal is triggered at once. Every
        // entry of portals must be non-null.
        while (i < MapScene.portals.length) {
            // A repeats portal with frame above 0 stops the search before pendingTimer is set;
            // portals earlier in the array may already have been started by then.
            if (MapScene.portals[i].repeats) {
                if (MapScene.portals[i].frame > 0) {
                    return;
                }
                if (found == -1) {
                    found = i;
                } else {
                    MapScene.portals[i].start();
                }
            }
            i++;
        }
        if (found != -1) {
            // tick() counts this down and, on reaching 0, starts a transition and moves the map to
            // the stored cell.
            MapScene.pendingTimer = 40;
            MapScene.pendingX = MapScene.portals[found].column;
            MapScene.pendingY = MapScene.portals[found].row;
        }
    }

    /**
     * Every unit except the controlled one gets its direction flipped through turnTable.
     */
    public static void reverseActors() {
        for (int i = 0; i < MapScene.actors.length; i++) {
            if (i != MapScene.playerIndex) {
                MapScene.actors[i].direction = turnTable[MapScene.actors[i].direction];
            }
        }
    }

    /**
     * Returns a direction 0..3 from held keys, or -1 when none is held; when several are held, the
     * earliest test wins in the order 2, 0, 1, 3.
     */
    private int pickDirection() {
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

    /**
     * Drags reach only an open cutscene.
     */
    public final void onPointerDragged(int x, int y) {
        if (MapScene.cutscene != null) {
            MapScene.cutscene.onPointerDragged(x, y);
        }
    }

    /**
     * Release is not forwarded; it clears the cutscene's stored touch point to -1.
     */
    public final void onPointerReleased(int x, int y) {
        if (MapScene.cutscene != null) {
            MapScene.cutscene.touchX = -1;
            MapScene.cutscene.touchY = -1;
        }
    }

    /**
     * Taps count only in the bottom strip, from slotFrame height plus 2 above the screen bottom.
     * The cell is x divided by screenWidth / 7, so on a 240-wide screen the stride is 34 and x 100
     * gives cell 2. Cells 0 and 6 dig directly; the others reuse the key handler or open the shop.
     */
    public final void onPointerPressed(int x, int y) {
        if (MapScene.cutscene != null) {
            MapScene.cutscene.onPointerPressed(x, y);
        } else if (PauseMenu.isOpen) {
            PauseMenu.pointerPressed(x, y);
        } else if (!isBusy() && MapScene.playerIndex != -1 && y >= (screenHeight - 2) - MapScene.slotFrame.frameHeight) {
            int slot = x / (screenWidth / 7);
            if (slot == 0) {
                if (MapScene.actors[MapScene.playerIndex].canAct() && !MapScene.actors[MapScene.playerIndex].falling) {
                    MapScene.actors[MapScene.playerIndex].dig(-1);
                }
            } else if (slot == 1) {
                // With no item selected cell 1 acts like key 10 and opens the pause menu;
                // otherwise it acts like key 5, which also runs an action attempt before applying
                // the item.
                if (GameData.selectedSlot <= 0) {
                    onKeyPressed(10);
                } else {
                    onKeyPressed(5);
                }
            } else if (slot == 2) {
                onKeyPressed(10);
            } else if (slot == 3) {
                ScreenLoader.openShop(true);
            } else if (slot == 4) {
                onKeyPressed(11);
            } else if (slot == 5) {
                onKeyPressed(0);
            } else if (slot == 6 && MapScene.actors[MapScene.playerIndex].canAct() && !MapScene.actors[MapScene.playerIndex].falling) {
                MapScene.actors[MapScene.playerIndex].dig(1);
            }
        }
    }

    /**
     * Creates an array of nulls; spawnActor() must fill every slot before tick() or render(),
     * since both dereference each entry.
     */
    public static void initActors(int count) {
        MapScene.actors = new GameUnit[count];
    }

    /**
     * Creates and spawns a unit in the given slot; the tile map must already be loaded, because a
     * type-0 unit centers the camera on itself.
     */
    public static void spawnActor(int slot, int unitType, int col, int row, int spawnX, int spawnY) {
        MapScene.actors[slot] = new GameUnit();
        MapScene.actors[slot].spawn(slot, unitType, col, row, spawnX, spawnY);
        // Unit type 0 is the one the player controls. It becomes playerIndex and the camera snaps
        // to it.
        if (unitType == 0) {
            MapScene.playerIndex = slot;
            MapScene.tileMap.centerOnActor(MapScene.actors[MapScene.playerIndex], true, -1);
            Portal portal = new Portal(spawnX, spawnY, false);
            // The controlled unit's portal goes into the last slot of portals. So portals must already
            // be allocated with that slot kept free, and map must be loaded before spawning.
            MapScene.portals[MapScene.portals.length - 1] = portal;
            // The controlled unit starts with dying set and deathFrame -1 while its portal
            // animation starts.
            MapScene.actors[MapScene.playerIndex].dying = true;
            MapScene.actors[MapScene.playerIndex].deathFrame = -1;
            portal.start();
        }
    }

    /**
     * Draws the selected item's count and icon inside a slot at the given position, plus a
     * progress bar above it while resetCounter is above 0.
     */
    private static void drawSelectedItem(Graphics g, int xPos, int yPos) {
        if (GameData.selectedSlot > 0) {
            drawText(g, GameData.itemCountTexts[GameData.selectedSlot], xPos + 13, yPos + 25, (byte) 2);
            MapScene.propSprite.drawFrame(g, GameData.selectedSlot, xPos + 1, yPos + 1);
        }
        if (GameData.resetCounter > 0) {
            int barY = yPos - 4;
            g.setColor(0);
            g.fillRect(xPos, barY, MapScene.slotFrame.frameWidth, 2);
            g.setColor(16776960);
            // resetCounter is out of 96, so with resetCounter 48 and a 26-pixel slot, the yellow part is 13
            // pixels. It sits on a black 2-pixel track 4 pixels above the slot.
            g.fillRect(xPos, barY, (GameData.resetCounter * MapScene.slotFrame.frameWidth) / 96, 2);
        }
    }

    /**
     * Draws digits from digitSprite: '0'..'9' use frames 0..9, '+' uses 10, '-' 11, '/' 12, and a
     * space only advances. Alignment 1 makes the text end at xPos and 2 centers it; with 6-pixel
     * digits, "12" right-aligned at 100 starts at 88.
     */
    public static void drawText(Graphics g, char[] chars, int xPos, int yPos, byte alignment) {
        if (alignment == 1) {
            xPos -= chars.length * MapScene.digitSprite.frameWidth;
        } else if (alignment == 2) {
            xPos -= (chars.length * MapScene.digitSprite.frameWidth) >> 1;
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
                // Any other character is drawn as its code minus '0', so only the listed
                // characters map to valid frames.
                frame = ch - '0';
            } else {
                xPos += MapScene.digitSprite.frameWidth;
            }
            if (frame != -1) {
                MapScene.digitSprite.drawFrame(g, frame, xPos, yPos);
                xPos += MapScene.digitSprite.frameWidth;
            }
        }
    }

    /**
     * Strict inequalities, so rectangles that merely touch do not overlap; a unit at x -24 with
     * width 24 is off a screen starting at 0.
     */
    public static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        return x1 < w2 + x2 && w1 + x1 > x2 && h2 + y2 > y1 && y2 < h1 + y1;
    }

    /**
     * Needs minimapSprites, so it can be called only after loadLevel() succeeded.
     */
    public static void drawMinimap(Graphics g, int availHeight, int verticalOffset) {
        // The minimap is centered horizontally on the screen and vertically within availHeight,
        // then moved down by verticalOffset. Tiles whose tileKinds entry is -1 are left black.
        int mapW = MapScene.tileMap.width * minimapSprites.frameWidth;
        int mapH = MapScene.tileMap.height * minimapSprites.frameHeight;
        int mapX = (screenWidth - mapW) >> 1;
        int mapY = ((availHeight - mapH) >> 1) + verticalOffset;
        g.setColor(0);
        g.fillRect(mapX, mapY, mapW, mapH);
        int x = mapX;
        for (int cellX = 0; cellX < MapScene.tileMap.width; cellX++) {
            int y = mapY;
            for (int cellY = 0; cellY < MapScene.tileMap.height; cellY++) {
                // Each tile code indexes tileKinds directly to get its minimap frame.
                int spriteId = TileUtil.tileKinds[MapScene.tileMap.tiles[cellX][cellY]];
                if (spriteId != -1) {
                    minimapSprites.drawFrame(g, spriteId, x, y);
                }
                y += minimapSprites.frameHeight;
            }
            x += minimapSprites.frameWidth;
        }
        // Live units are drawn last, over the tiles: frame 7 for the controlled unit, 9 for a unit
        // carrying a key, 6 for the rest.
        for (int u = MapScene.actors.length - 1; u >= 0; u--) {
            GameUnit unit = MapScene.actors[u];
            if (unit.isAlive()) {
                int spriteId;
                if (u == MapScene.playerIndex) {
                    spriteId = 7;
                } else if (unit.hasKey) {
                    spriteId = 9;
                } else {
                    spriteId = 6;
                }
                minimapSprites.drawFrame(g, spriteId, (unit.tileX * minimapSprites.frameWidth) + mapX, (unit.tileY * minimapSprites.frameHeight) + mapY);
            }
        }
        // World pixels scale by icon size / 24, so viewX 48 with 4-pixel icons gives 8.
        int vx = (MapScene.tileMap.viewX * minimapSprites.frameWidth) / 24;
        int vy = (MapScene.tileMap.viewY * minimapSprites.frameHeight) / 24;
        int vw = (screenWidth * minimapSprites.frameWidth) / 24;
        int vh = (screenHeight * minimapSprites.frameHeight) / 24;
        // The camera's visible area is outlined inside the minimap at the same scale as the tiles.
        g.setColor(8421504);
        g.drawRect(vx + mapX, vy + mapY, vw, vh);
        g.setColor(16777215);
        // The border sits one pixel outside the map area on every side.
        g.drawRect(mapX - 1, mapY - 1, mapW + 1, mapH + 1);
    }

    /**
     * MapScene.particles must already hold Particle objects, because every slot is read here;
     * loadLevel() does not create them.
     */
    public static void spawnParticle(int kind, int x, int y, int speedY) {
        for (int i = 0; i < MapScene.particles.length; i++) {
            // Takes the first free slot (kind -1). When all slots are in use, the request is
            // silently dropped.
            if (MapScene.particles[i].kind == -1) {
                Particle particle = MapScene.particles[i];
                particle.kind = 0;
                particle.pixelX = x;
                particle.pixelY = y;
                // Positions are kept times 16, and tick() shifts right by 4 to get pixels. For
                // example, 5 << 4 = 80 reads back as 5.
                particle.posX = x << 4;
                particle.posY = y << 4;
                particle.frame = 0;
                // There are 11 frames, each shown for two ticks with delay 1. After the last one
                // the slot frees itself because looping is false.
                particle.frameCount = 11;
                particle.looping = false;
                particle.velX = 0;
                // Only vertical speed is set, in sixteenths of a pixel per tick; horizontal drift
                // comes from the wind in tick().
                particle.velY = speedY;
                particle.frameDelay = 1;
                particle.tick = 0;
                return;
            }
        }
    }

    /**
     * Returns true when an effect was started in a free slot, false when the cell already has one
     * or no slot can be used.
     */
    public static boolean spawnEffect(int kind, int cellX, int cellY) {
        int used = 0;
        int i = 0;
        while (i < MapScene.effects.length) {
            // Only one live effect may sit on a given cell; a second request for the same cell
            // returns false.
            if (MapScene.effects[i].type != -1 && MapScene.effects[i].col == cellX && MapScene.effects[i].row == cellY) {
                return false;
            }
            i++;
        }
        // Busy slots are counted as the scan passes them; with a limit of 3 and slots 0..2 busy
        // the scan stops at slot 2, even when slots 3 and 4 are free.
        int j = 0;
        while (true) {
            if (j >= MapScene.effects.length) {
                break;
            } else if (MapScene.effects[j].type == -1) {
                MapScene.effects[j].start(j, kind, cellX, cellY);
                return true;
            } else {
                used++;
                if (MapScene.effects[j].col == cellX && MapScene.effects[j].row == cellY) {
                    break;
                } else if (used >= GameData.maxActiveEffects()) {
                    break;
                } else {
                    j++;
                }
            }
        }
        return false;
    }

    /**
     * Each array's entries are nulled before the array itself, and the map releases its tiles
     * first. After this, tryAction() and any static helper that reads these arrays will throw
     * until a new level loads.
     */
    public final void dispose() {
        GameUnit.dummyUnit = null;
        if (MapScene.actors != null) {
            for (int i = 0; i < MapScene.actors.length; i++) {
                MapScene.actors[i] = null;
            }
            MapScene.actors = null;
        }
        if (MapScene.tileMap != null) {
            MapScene.tileMap.releaseTiles();
            MapScene.tileMap = null;
        }
        minimapSprites = null;
        if (MapScene.dispensers != null) {
            for (int i = 0; i < MapScene.dispensers.length; i++) {
                MapScene.dispensers[i] = null;
            }
            MapScene.dispensers = null;
        }
        releasePools();
        if (MapScene.portals != null) {
            for (int i = 0; i < MapScene.portals.length; i++) {
                MapScene.portals[i] = null;
            }
            MapScene.portals = null;
        }
        instance = null;
        // Only a request that the runtime collect now that the level's objects are unreferenced.
        System.gc();
    }

    private static void releasePools() {
        // Called by both dispose() and a failed loadLevel(), so each array may already be null.
        if (MapScene.particles != null) {
            for (int i = 0; i < MapScene.particles.length; i++) {
                MapScene.particles[i] = null;
            }
            MapScene.particles = null;
        }
        if (MapScene.effects != null) {
            for (int i = 0; i < MapScene.effects.length; i++) {
                MapScene.effects[i] = null;
            }
            MapScene.effects = null;
        }
        if (MapScene.damageMarkers != null) {
            for (int i = 0; i < MapScene.damageMarkers.length; i++) {
                MapScene.damageMarkers[i] = null;
            }
            MapScene.damageMarkers = null;
        }
    }

    /**
     * This screen ignores scene events.
     */
    public final void onEvent(int what, Object obj) {
    }

    /**
     * Returns the first portal at the given column and row, or null when none matches or portals
     * is not allocated; every entry must be non-null.
     */
    public static Portal findPortal(int x, int y) {
        if (MapScene.portals != null) {
            for (int i = 0; i < MapScene.portals.length; i++) {
                Portal portal = MapScene.portals[i];
                if (portal.column == x && portal.row == y) {
                    return portal;
                }
            }
        }
        return null;
    }

    /**
     * Same search as findPortal() but returns the index, or -1; tick() stores it as the map's
     * pendingIndex.
     */
    public static int portalIndexAt(int x, int y) {
        if (MapScene.portals != null) {
            for (int i = 0; i < MapScene.portals.length; i++) {
                if (MapScene.portals[i].column == x && MapScene.portals[i].row == y) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Grows the bars and locks input until endTransition() is called and the bars shrink back to
     * 0.
     */
    public static void startTransition() {
        inTransition = true;
    }

    /**
     * Input returns only once barHeight is back to 0, up to 20 ticks later.
     */
    public static void endTransition() {
        inTransition = false;
    }

    /**
     * True during a transition, while any bar is still visible, or while a restart countdown runs.
     */
    public static boolean isBusy() {
        return inTransition || barHeight > 0 || restartTimer > 0;
    }

    public static void showTutorial() {
        // dialogCount counts calls on a level that has a script, and a dialog is created only for
        // the listed steps. Past them, calls leave cutscene unchanged, and other levels neither show
        // a dialog nor advance the step.
        byte level = GameData.currentLevel;
        // Level 0 has three steps; the second picks a different opening string on touch screens
        // and appends the same closing string to it.
        if (level == 0) {
            if (dialogCount == 0) {
                MapScene.cutscene = new Banner(Lang.getString(88), MapScene.keySprite, 0);
            } else if (dialogCount == 1) {
                if (touchEnabled) {
                    MapScene.cutscene = new Banner(new StringBuffer().append(Lang.getString(199)).append(Lang.getString(93)).toString(), MapScene.tileSprite, 0);
                } else {
                    MapScene.cutscene = new Banner(new StringBuffer().append(Lang.getString(198)).append(Lang.getString(93)).toString(), MapScene.tileSprite, 0);
                }
            } else if (dialogCount == 2) {
                MapScene.cutscene = new Banner(Lang.getString(91), MapScene.levelTwoTutorialIcon, 0);
            }
            dialogCount++;
        } else if (level == 1) {
            if (dialogCount == 0) {
                MapScene.cutscene = new Banner(Lang.getString(94), MapScene.scoreSprites[0], 0);
            }
            dialogCount++;
        } else if (level == 3) {
            if (dialogCount == 0) {
                MapScene.cutscene = new Banner(Lang.getString(98), MapScene.propSprite, 1);
            }
            dialogCount++;
        } else if (level == 4) {
            if (dialogCount == 0) {
                MapScene.cutscene = new Banner(new StringBuffer().append(Lang.getString(173)).append("\n\n").append(Lang.getString(174)).append("\n\n").append(Lang.getString(175)).toString(), null, 0);
            }
            dialogCount++;
        } else if (level == 7) {
            if (dialogCount == 0) {
                MapScene.cutscene = new Banner(Lang.getString(176), MapScene.propSprite, 7);
            }
            dialogCount++;
        }
    }
}
