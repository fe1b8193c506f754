/*
 * Moves and draws one actor of the map, either the player or an enemy, on a grid of 24-pixel
 * tiles. Each tick `update` plays the death or appear animation, kills the actor on solid tiles,
 * lets it fall, and picks an enemy's next direction relative to the player or regenerates the
 * player's health. `tryMove` turns a speed accumulator into whole pixel steps, checks the tile map
 * and snaps the actor onto tile lines. `applyMove` either commits a move or replays it on the
 * shared `dummyUnit` so a step can be tested without side effects. `setPosition` keeps
 * `MapScene.tileMap.occupantMap` in step with the actor's tile, and `refreshTiles` updates ladder,
 * beam and trapped state and handles pickups and triggers on entered tiles. `draw` chooses the
 * sprite and frame table by `type` and state; most of the shared state lives in `MapScene` and
 * `GameData`.
 */
package unnamed;

import engine.Lang;
import engine.Scene;
import engine.Settings;
import javax.microedition.lcdui.Graphics;

public final class GameUnit {

    /**
     * Each frame table maps the shared `frame` counter to a sprite frame for one state; repeated
     * entries hold a frame for several ticks, and `draw` wraps `frame` back to 0 once it passes
     * the table in use.
     */
    public static final int[] defaultFrames = {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 4, 4, 3, 3, 3, 3, 3, 3, 4, 4, 2, 2, 2, 2, 2, 2,
            2, 2, 2, 2, 2, 2, 0, 0, 1, 1, 1, 1, 1, 1, 0, 0};
    public static final int[] moveFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    private static int[] ladderFrames = {0, 1, 2, 3, 4, 5};
    private static int[] beamFrames = {0, 1, 2, 3, 4, 5};
    public static final int[] fallingFrames = {0, 0, 1, 1, 2, 2, 1, 1};
    private static int[] digLeftFrames = {1, 1, 0, 0, 0, 1, 1, 1};
    private static int[] digRightFrames = {2, 2, 3, 3, 3, 2, 2, 2};
    /**
     * An entry of -1 means no blaster flash is drawn on that digging frame; the table is as long
     * as the dig tables so the same `frame` indexes both.
     */
    private static int[] blasterFrames = {-1, 1, 0, 1, 2, 3, 4, -1};
    /**
     * Vertical bob, in pixels, for the airborne sprite; it is 20 entries long like `flameFrames`,
     * so one wrap of `frame` serves both tables.
     */
    private static int[] bobOffsets = {0, 0, -1, -1, -2, -2, -3, -3, -4, -4, -4, -4, -3, -3, -2, -2, -1, -1, 0, 0};
    private static int[] flameFrames = {0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4, 0, 1, 2, 3, 4};
    private static int[] dirFrames = {1, 2, 3, 0};
    /**
     * Read at `direction + 1`, so a direction of -1 maps to the first entry and directions 0 to 3
     * map to the rest.
     */
    private static int[] dirOffsets = {8, 8, 9, 9, 7};
    private static int[] hunterMoveFrames = {0, 0, 1, 1, 2, 2, 1, 1};
    private static int[] hunterTrappedFrames = {0, 1, 2, 3};
    /**
     * Holds 60 entries, matching `flyIdleOffsetsY`, because both tables are read with the same
     * `frame` and `draw` wraps on this one's length.
     */
    private static int[] flyIdleFrames = {4, 4, 4, 4, 4, 4, 3, 3, 3, 2, 2, 2, 1, 1, 1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3,
            4, 4, 4, 4, 4, 4, 5, 5, 5, 6, 6, 6, 7, 7, 7, 8, 8, 8, 8, 8, 8, 7, 7, 7, 6, 6, 6, 5, 5, 5};
    private static int[] flyIdleOffsetsY = {0, 0, -1, -1, -2, -2, -3, -3, -4, -4, -4, -4, -3, -3, -2, -2, -1, -1, 0, 0, 0, 0, -1, -1,
            -2, -2, -3, -3, -4, -4, -4, -4, -3, -3, -2, -2, -1, -1, 0, 0, 0, 0, -1, -1, -2, -2, -3, -3, -4, -4, -4, -4,
            -3, -3, -2, -2, -1, -1, 0, 0};
    private static int[] flyTrappedFrames = {4, 3, 2, 1, 0, 1, 2, 3, 4, 5, 6, 7, 8, 7, 6, 5};
    private static int[] walkFrames = {0, 0, 1, 2, 2, 3, 4, 4, 5, 6, 6, 7};
    private static int[] unit1LadderFrames = {2, 3, 4, 3, 2, 1, 0, 1};
    private static int[] unit1FallingFrames = {0, 0, 0, 0, 1, 1, 1, 1};
    private static int[] dyingFrames = {0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5};
    public static int lightOffsetX;
    public static int lightOffsetY;
    public static int damageOffsetX;
    public static int damageOffsetY;

    /**
     * -1 marks an empty slot: `isAlive` is false for it and `spawn` skips the tile refresh.
     */
    public int type;
    public boolean falling;
    /**
     * Top-left pixel of the 24x24 box; every write goes through `setPosition` so the derived tile
     * fields and the occupant map stay consistent.
     */
    public int pixelX, pixelY;
    /**
     * Pixel position inside the current tile, 0 to 23; 0 on an axis means the actor is aligned
     * with a tile line on that axis.
     */
    private int offsetX, offsetY;
    /**
     * Tile that holds the top-left pixel (floor division); when an offset is non-zero the actor
     * also covers the next column or row.
     */
    private int tileCol, tileRow;
    /**
     * Tile the actor is nearest to: the floor tile, plus one when the offset is 12 or more on that
     * axis.
     */
    public int tileX, tileY;
    public int width, height;
    private int frame;
    /**
     * 0 is checked against the bottom edge, 1 the left, 2 the top and 3 the right; `draw` also
     * treats -1 as no direction.
     */
    public int direction;
    /**
     * Slot in `MapScene.actors`; the occupant map stores `index + 1` so that 0 can mean an empty
     * cell.
     */
    int index;
    private boolean onLadder, onBeam;
    public boolean moving;
    /**
     * Scratch flags, one per direction, that the enemy AI fills with directions that passed a
     * probe but were not taken at once.
     */
    private boolean[] openDirs;
    /**
     * Shared scratch unit that receives probe moves; it skips the occupant map, trap checks, tile
     * triggers and loot drops.
     */
    public static GameUnit dummyUnit;
    /**
     * Ticks left before the enemy AI chooses again; until then it keeps trying its current
     * direction.
     */
    private int waitTimer;
    /**
     * Ticks during which `onTileEnter` refuses to let this enemy pick a key or energy back up
     * right after dropping it.
     */
    private int pickupDelay;
    public boolean stuck;
    public boolean digging;
    public boolean dying;
    /**
     * Counts down after an enemy dies; `restart` runs when it reaches 0.
     */
    private int respawnTimer;
    private int spawnTileX, spawnTileY;
    public boolean hasKey;
    /**
     * Carries speed remainders between ticks in tenths of a pixel; see `tryMove`.
     */
    private int moveAccum;
    public int deathFrame;
    private int smokeTimer;
    /**
     * Consecutive ticks a hunter has spent more than one row below the player.
     */
    private int belowPlayerTimer;
    /**
     * -1 when idle; otherwise counts down through the appear animation, during which `update` does
     * nothing else.
     */
    private int appearTimer;
    /**
     * Set in `spawn` from `GameData.levelFlags`, so whether an enemy still carries its energy
     * lasts across respawns.
     */
    private boolean carryingEnergy;
    public boolean isControlled;

    public GameUnit() {
        this.type = -1;
        this.openDirs = new boolean[4];
        this.direction = 0;
        this.hasKey = false;
        this.carryingEnergy = false;
    }

    /**
     * `col` and `row` give the start tile (scaled by 24 into pixels), while `spawnX`/`spawnY` are
     * stored as the tile that `restart` and player respawn go back to.
     */
    public final void spawn(int unitIndex, int unitType, int col, int row, int spawnX, int spawnY) {
        this.index = unitIndex;
        this.type = unitType;
        if (index != -1 && index != MapScene.playerIndex) {
            // A level flag set to true records that this enemy's energy has been dropped, so it
            // spawns without it.
            this.carryingEnergy = !GameData.levelFlags[GameData.currentLevel][index];
        }

        this.setPosition(col * 24, row * 24);
        this.spawnTileX = spawnX;
        this.spawnTileY = spawnY;
        this.falling = false;
        this.onLadder = false;
        this.onBeam = false;
        this.stuck = false;
        this.digging = false;
        this.dying = false;
        this.respawnTimer = 0;
        this.pickupDelay = 0;
        this.width = 24;
        this.height = 24;
        this.moveAccum = 0;
        this.moving = false;
        this.smokeTimer = 16;
        this.belowPlayerTimer = 0;
        this.appearTimer = -1;
        if (this.type != -1) {
            // Empty slots skip this because `refreshTiles` would trigger pickups and traps for an
            // actor that does not exist.
            this.refreshTiles();
        }
    }

    public final boolean canAct() {
        return this.isAlive() && !this.digging;
    }

    public final boolean isAlive() {
        return this.type != -1 && !this.dying;
    }

    /**
     * A trapped unit may only finish sinking into its tile, so it falls only while `offsetY` is
     * not 0; otherwise ladders, flight and beams hold it up, but a type 3 unit falls through
     * beams.
     */
    private boolean canFall() {
        if (stuck) {
            return offsetY != 0;
        } else {
            return !(onLadder || isAirborne() || onBeam && this.type != 3);
        }
    }

    private boolean isAirborne() {
        // For the player, flight depends on skill 11 being active; among enemies only type 2
        // flies.
        if (this.index == MapScene.playerIndex) {
            return GameData.isSkillActive(11);
        } else {
            return this.type == 2;
        }
    }

    /**
     * Runs once per tick; each early return below ends the tick for this actor, so the order of
     * the steps decides which state wins.
     */
    public final void update() {
        // `deathFrame` steps through `dyingFrames`; -1 after the last frame means the death
        // animation has finished.
        if (this.dying && this.deathFrame != -1) {
            ++this.deathFrame;
            if (this.deathFrame >= GameUnit.dyingFrames.length) {
                this.deathFrame = -1;
                if (this.index == MapScene.playerIndex) {
                    // On a level exit the portal at the player's tile is stopped and no respawn is
                    // scheduled.
                    if (MapScene.levelExiting) {
                        Portal portal;
                        if ((portal = MapScene.findPortal(this.tileX, this.tileY)) != null) {
                            portal.stop();
                        }
                        return;
                    }

                    // Schedules the player's respawn through `MapScene` after 40 ticks at the
                    // stored spawn tile; an enemy instead relies on `respawnTimer` set in `kill`.
                    MapScene.pendingTimer = 40;
                    MapScene.pendingX = this.spawnTileX;
                    MapScene.pendingY = this.spawnTileY;
                    return;
                }
            }
        }

        // For 12 ticks after `restart` (from 11 down to -1) the actor only plays its appear
        // animation; when the player's timer reaches 0 the spawn portal is stopped and the
        // transition ends.
        if (this.appearTimer >= 0) {
            --this.appearTimer;
            if (this.appearTimer == 0 && this.index == MapScene.playerIndex) {
                Portal portal;
                if ((portal = MapScene.findPortal(this.spawnTileX, this.spawnTileY)) != null) {
                    portal.stop();
                }
                MapScene.endTransition();
            }
            return;
        } else if (MapScene.isBusy()) {
            return;
        } else {
            // A dead enemy waits here; `restart` brings it back when the timer reaches 0.
            if (this.respawnTimer > 0) {
                --this.respawnTimer;
                if (this.respawnTimer == 0) {
                    this.restart();
                }
                return;
            }
            // Cleared at the start of each tick and set again only when a move succeeds, so `draw`
            // shows motion only on ticks that moved.
            this.moving = false;
            if (this.isAlive()) {
                // Checks every tile the box covers: one tile when aligned, two when straddling one
                // axis, four when straddling both.
                if (offsetX == 0) {
                    this.checkCrushed(tileCol, tileRow);
                    if (offsetY != 0) {
                        this.checkCrushed(tileCol, tileRow + 1);
                    }
                } else {
                    this.checkCrushed(tileCol, tileRow);
                    this.checkCrushed(tileCol + 1, tileRow);
                    if (offsetY != 0) {
                        this.checkCrushed(tileCol, tileRow + 1);
                        this.checkCrushed(tileCol + 1, tileRow + 1);
                    }
                }

                // A hunter that stays more than one row below the player for too long is removed.
                if (!this.dying && !this.stuck && this.type == 3) {
                    // When the hunter is more than one row below, the timer grows by 1; otherwise
                    // adding its own negative resets it to 0, so only an unbroken run of 192 ticks
                    // triggers the kill.
                    this.belowPlayerTimer += tileRow - MapScene.actors[MapScene.playerIndex].tileRow > 1 ? 1 : -this.belowPlayerTimer;
                    if (this.belowPlayerTimer >= 192) {
                        this.kill(false, true);
                        return;
                    }
                }
            }

            // A trapped hunter or a flying unit emits a particle every 6 ticks; the first one
            // waits 16 ticks after `spawn`.
            if (MapScene.updateParticles && (this.stuck && this.type == 3 || this.isAirborne())) {
                --this.smokeTimer;
                if (this.smokeTimer <= 0) {
                    this.smokeTimer = 6;
                    if (this.isAirborne()) {
                        MapScene.spawnParticle(0, this.pixelX, this.pixelY + 12, 16);
                    } else {
                        MapScene.spawnParticle(0, this.pixelX, this.pixelY, -64);
                    }
                }
            }

            if (!this.canAct()) {
                return;
            } else {
                // Counts down even while the unit is falling, so a dropped item can be picked up
                // again 10 ticks later.
                if (this.pickupDelay > 0) {
                    --this.pickupDelay;
                }
                // Falling is tried before any steering; `falling = true` in the call widens the
                // column tolerance in `tryMove`, and a unit that drops also tries to drop its
                // loot.
                if (this.canFall() && tryMove(0, true, true, false)) {
                    this.falling = true;
                    this.dropLoot();
                    return;
                }

                // The first tick on which no fall happens only clears the flag; steering resumes
                // on the next tick.
                if (this.falling) {
                    this.falling = false;
                } else if (this.index != MapScene.playerIndex) {
                    // A trapped enemy cannot steer; it can only sink through the fall check above.
                    if (this.stuck) {
                        return;
                    }

                    if (this.waitTimer > 0) {
                        --this.waitTimer;
                    }

                    // Between decisions the enemy keeps pushing in its current direction and
                    // reports whether it moved.
                    if (this.waitTimer > 0) {
                        this.moving = tryMove(this.direction, false, true, true);
                        return;
                    }

                    // Sets how many ticks the direction about to be chosen will be kept.
                    this.waitTimer = Settings.randomInt(3, 12);
                    // While skill 13 is active every comparison below is reversed, so enemies
                    // steer away from the player instead of toward them.
                    boolean fleeing = GameData.isSkillActive(13);
                    GameUnit player = MapScene.actors[MapScene.playerIndex];
                    int preferredDir = -1;
                    // With a dead player no direction is preferred and none is marked open, so the
                    // actor does not move this tick.
                    if (player.isAlive()) {
                        if (player.pixelX == this.pixelX) {
                            if (fleeing) {
                                // Same column: direction 0 moves down, so a chaser below the
                                // player gets 2 and a chaser above gets 0; fleeing swaps these.
                                preferredDir = player.pixelY < this.pixelY ? 0 : 2;
                            } else {
                                preferredDir = player.pixelY > this.pixelY ? 0 : 2;
                            }

                            // If the straight line toward the player is open the enemy takes it;
                            // otherwise it falls back to scanning every direction.
                            if (tryMove(preferredDir, false, true, true)) {
                                return;
                            }
                        } else if (player.pixelY == this.pixelY) {
                            if (fleeing) {
                                preferredDir = player.pixelX < this.pixelX ? 3 : 1;
                            } else {
                                preferredDir = player.pixelX > this.pixelX ? 3 : 1;
                            }

                            if (tryMove(preferredDir, false, true, true)) {
                                return;
                            }
                        }

                        // Each remaining direction is probed in the order up, down, left, right; a
                        // direction that leads toward the player and does not reverse the current
                        // heading is taken at once, and any other passable one is only marked
                        // open.
                        for (int dir = 0; dir < 4; ++dir) {
                            this.openDirs[dir] = false;
                        }

                        // The preferred direction is skipped because it was already tried above.
                        if (preferredDir != 2 && tryStep(2, false)) {
                            boolean towards;
                            if (fleeing) {
                                towards = player.pixelY > this.pixelY;
                            } else {
                                towards = player.pixelY < this.pixelY;
                            }

                            // `direction != 0` stops an enemy moving down from turning straight
                            // back up.
                            if (towards && this.direction != 0) {
                                if (tryMove(2, false, true, true)) {
                                    this.moving = true;
                                    return;
                                }
                            } else {
                                this.openDirs[2] = true;
                            }
                        }

                        if (preferredDir != 0 && tryStep(0, false)) {
                            boolean towards;
                            if (fleeing) {
                                towards = player.pixelY < this.pixelY;
                            } else {
                                towards = player.pixelY > this.pixelY;
                            }

                            if (towards && this.direction != 2) {
                                if (tryMove(0, false, true, true)) {
                                    this.moving = true;
                                    return;
                                }
                            } else {
                                this.openDirs[0] = true;
                            }
                        }

                        if (preferredDir != 1) {
                            // Sideways probes also reject steps that would leave the enemy falling
                            // when it is heading for a target above it, so a chaser does not walk
                            // off a ledge away from a player who is higher up.
                            boolean checkFall;
                            if (fleeing) {
                                checkFall = player.pixelY > this.pixelY;
                            } else {
                                checkFall = player.pixelY < this.pixelY;
                            }

                            // Example: a chaser with the player above it probes left with
                            // `checkFall` true; if the probed position on `dummyUnit` would start
                            // to fall, `tryStep` reports the step as blocked.
                            if (tryStep(1, checkFall)) {
                                boolean towards;
                                if (fleeing) {
                                    towards = player.pixelX > this.pixelX;
                                } else {
                                    towards = player.pixelX < this.pixelX;
                                }

                                if (towards && this.direction != 3) {
                                    if (tryMove(1, false, true, true)) {
                                        this.moving = true;
                                        return;
                                    }
                                } else {
                                    this.openDirs[1] = true;
                                }
                            }
                        }

                        if (preferredDir != 3) {
                            boolean checkFall;
                            if (fleeing) {
                                checkFall = player.pixelY > this.pixelY;
                            } else {
                                checkFall = player.pixelY < this.pixelY;
                            }

                            if (tryStep(3, checkFall)) {
                                boolean towards;
                                if (fleeing) {
                                    towards = player.pixelX < this.pixelX;
                                } else {
                                    towards = player.pixelX > this.pixelX;
                                }

                                if (towards && this.direction != 1) {
                                    if (tryMove(3, false, true, true)) {
                                        this.moving = true;
                                        return;
                                    }
                                } else {
                                    this.openDirs[3] = true;
                                }
                            }
                        }

                        // When the current heading is not open, up to 10 random picks among the
                        // open directions other than the current one are tried; if none succeeds
                        // the enemy does not move this tick.
                        if (!this.openDirs[this.direction]) {
                            for (int attempt = 0; attempt < 10; ++attempt) {
                                int randomDir = Settings.randomInt(0, 3);
                                if (this.openDirs[randomDir] && randomDir != this.direction && tryMove(randomDir, false, true, true)) {
                                    this.moving = true;
                                    return;
                                }
                            }
                        } else {
                            // The current heading is still open, so it is kept.
                            this.moving = tryMove(this.direction, false, true, true);
                        }
                    }
                } else if (!MapScene.tryAction() && GameData.health < GameData.maxHealth() && MapScene.frameCounter % 10L == 0L) {
                    GameData.changeHealth(1);
                }

            }
        }
    }

    /**
     * On a ladder or beam the animation freezes unless the actor is moving or digging; elsewhere
     * it runs every call.
     */
    public final void advanceFrame() {
        if (onLadder || onBeam) {
            if (moving || digging) {
                ++this.frame;
            }
        } else {
            ++this.frame;
        }
    }

    /**
     * `falling` widens the column tolerance, `apply` chooses between a real move and a probe on
     * `dummyUnit`, and `checkOccupants` is passed to the tile checks; returns whether the move is
     * allowed.
     */
    public final boolean tryMove(int dir, boolean falling, boolean apply, boolean checkOccupants) {
        // Moves past the map edge are refused first, before any speed is spent.
        if (dir == 0) {
            if (this.pixelY + this.height >= MapScene.tileMap.pixelHeight) {
                return false;
            }
        } else if (dir == 2) {
            if (this.pixelY <= 0) {
                return false;
            }
        } else if (dir == 1) {
            if (this.pixelX <= 0) {
                return false;
            }
        } else {
            if (dir != 3) {
                return false;
            }

            if (this.pixelX + this.width >= MapScene.tileMap.pixelWidth) {
                return false;
            }
        }

        // Speed is in tenths of a pixel per tick: 20 while trapped, 60 for the player with skill
        // 10 active, otherwise the type's base speed plus 4 per level of upgrade 1 for the player.
        moveAccum += stuck
                ? 20
                : (index == MapScene.playerIndex
                ? (GameData.isSkillActive(10) ? 60 : MapScene.unitSpeeds[0] + 4 * GameData.upgrades[1])
                : MapScene.unitSpeeds[type]);
        // Example: a speed of 25 gives 2 pixels with 5 left over; the next tick gives (5 + 25) /
        // 10 = 3 pixels. The accumulator changes even if the move below is then refused or only
        // probed.
        int steps = moveAccum / 10;
        moveAccum %= 10;

        int dx = Scene.dirX[dir] * steps;
        int dy = Scene.dirY[dir] * steps;
        // A downward step never crosses the next tile boundary; the rest is kept for later.
        if (dy > 0 && this.offsetY + dy > 24) {
            int requested = dy;
            // Example: with `offsetY` 20 and 6 steps, `dy` becomes 4, any horizontal part is
            // limited to 4, and the 2 unused pixels go back as 20 tenths for the next tick.
            dy = 24 - this.offsetY;
            if (dx > dy) {
                dx = dy;
            } else if (dx < -dy) {
                dx = -dy;
            }

            moveAccum += (requested - dy) * 10;
        }

        // `edgeX`/`edgeY` are the leading edge after the step: the bottom row of pixels when
        // moving down and the right column when moving right.
        int edgeX = this.pixelX + dx;
        int edgeY = this.pixelY + dy;

        if (dir == 0) {
            edgeY += this.height - 1;
        } else if (dir == 3) {
            edgeX += this.width - 1;
        }

        // A flying unit caught between columns may still move vertically if both columns are free,
        // and one between rows may move sideways if both rows are free; otherwise the grounded
        // rules below apply.
        if (this.isAirborne()) {
            if (dir == 0 || dir == 2) {
                if (this.offsetX != 0) {
                    int row = edgeY / 24;
                    if (MapScene.tileMap.canMoveTo(this.tileCol, row, false, false, this.index, checkOccupants)
                            && MapScene.tileMap.canMoveTo(this.tileCol + 1, row, false, false, this.index, checkOccupants)) {
                        this.applyMove(dir, 0, dy, apply);
                        return true;
                    }
                }
            } else if (this.offsetY != 0) {
                int col = edgeX / 24;
                if (MapScene.tileMap.canMoveTo(col, this.tileRow, false, false, this.index, checkOccupants)
                        && MapScene.tileMap.canMoveTo(col, this.tileRow + 1, false, false, this.index, checkOccupants)) {
                    this.applyMove(dir, dx, 0, apply);
                    return true;
                }
            }
        }

        // Sideways moves snap the actor onto the nearest row: an `offsetY` of 0 to 11 moves up to
        // the current row, 12 or more moves down to the next.
        if (dir != 2 && dir != 0) {
            int col = edgeX / 24;
            if (this.offsetY <= 11) {
                if (!MapScene.tileMap.canMoveTo(col, this.tileRow, false, false, this.index, checkOccupants)) {
                    return false;
                }

                this.applyMove(dir, dx, -this.offsetY, apply);
            } else {
                if (this.offsetY < 12) {
                    return false;
                }

                if (!MapScene.tileMap.canMoveTo(col, this.tileRow + 1, false, false, this.index, checkOccupants)) {
                    return false;
                }

                this.applyMove(dir, dx, 24 - this.offsetY, apply);
            }
        } else {
            // Down is refused if a living actor stands exactly under this one with overlapping
            // columns, so units stack on each other instead of passing through.
            if (dir == 0) {
                for (int i = 0; i < MapScene.actors.length; ++i) {
                    GameUnit other = MapScene.actors[i];
                    if (i != this.index && other.isAlive() && this.pixelY + this.height == other.pixelY
                            && this.pixelX - other.pixelX - other.width < 0 && other.pixelX - this.pixelX - this.width < 0) {
                        return false;
                    }
                }
            } else {
                // A hunter that cannot fly never climbs.
                if (this.type == 3 && !this.isAirborne()) {
                    return false;
                }

                // Standing aligned on a ladder tile without climbing yet, the actor may start
                // climbing if the tile above is passable; it is pulled to the nearest column in
                // the same move.
                if (this.offsetY == 0 && !this.isAirborne() && !this.onLadder && !this.onBeam
                        && MapScene.tileMap.tiles[this.tileX][this.tileY] == 3) {
                    if (MapScene.tileMap.canMoveTo(this.tileX, this.tileY - 1, false, true, this.index, checkOccupants)) {
                        int snapX = 0;
                        if (this.offsetX <= 11) {
                            snapX = -this.offsetX;
                        } else if (this.offsetX >= 12) {
                            snapX = 24 - this.offsetX;
                        }

                        this.applyMove(dir, snapX, dy, apply);
                        return true;
                    }

                    return false;
                }
            }

            // The limits decide when an actor between columns counts as over one column. Walking
            // uses 11/12, so it always snaps to the nearest column; falling uses 5/18, so an actor
            // with `offsetX` 8 needs both columns free and keeps its `offsetX`.
            int leftLimit;
            int rightLimit;
            if (falling) {
                leftLimit = 5;
                rightLimit = 18;
            } else {
                leftLimit = 11;
                rightLimit = 12;
            }

            int row = edgeY / 24;
            // The straddling flag is passed on to the tile check for falls that start between
            // rows.
            boolean straddling = falling && this.offsetY != 0;
            if (this.offsetX <= leftLimit) {
                if (!MapScene.tileMap.canMoveTo(this.tileCol, row, falling, straddling, this.index, checkOccupants)) {
                    return false;
                }

                // Climbing needs a ladder in the target row unless the actor is already on a
                // ladder or flying.
                if (dir == 2 && !this.onLadder && !this.isAirborne()
                        && MapScene.tileMap.tiles[this.tileCol][row] != 3) {
                    return false;
                }

                this.applyMove(dir, -this.offsetX, dy, apply);
            } else if (this.offsetX >= rightLimit) {
                if (!MapScene.tileMap.canMoveTo(this.tileCol + 1, row, falling, straddling, this.index, checkOccupants)) {
                    return false;
                }

                if (dir == 2 && !this.onLadder && !this.isAirborne()
                        && MapScene.tileMap.tiles[this.tileCol + 1][row] != 3) {
                    return false;
                }

                this.applyMove(dir, 24 - this.offsetX, dy, apply);
            } else {
                // Between the limits both columns must be passable, and climbing needs a ladder in
                // at least one of them.
                if (!MapScene.tileMap.canMoveTo(this.tileCol, row, falling, straddling, this.index, checkOccupants)
                        || !MapScene.tileMap.canMoveTo(this.tileCol + 1, row, falling, straddling, this.index, checkOccupants)) {
                    return false;
                }

                if (dir == 2 && !this.onLadder && !this.isAirborne()
                        && MapScene.tileMap.tiles[this.tileCol][row] != 3
                        && MapScene.tileMap.tiles[this.tileCol + 1][row] != 3) {
                    return false;
                }

                this.applyMove(dir, 0, dy, apply);
            }
        }

        return true;
    }

    /**
     * `commit` false writes the result onto `dummyUnit` instead, so the caller can inspect the
     * probed state without changing this actor.
     */
    private void applyMove(int newDirection, int dx, int dy, boolean commit) {
        if (commit) {
            this.direction = newDirection;
            // On a committed move only the direction changes unless the actor is the player or
            // flagged as controlled; only those two kinds get a new position and tile refresh
            // here.
            if (!(this.isControlled || this.index == MapScene.playerIndex)) {
                return;
            }
            setPosition(this.pixelX + dx, this.pixelY + dy);
            this.refreshTiles();
        } else {
            // Probe the move on the shared dummy unit without touching this one.
            dummyUnit.index = this.index;
            dummyUnit.setPosition(this.pixelX + dx, this.pixelY + dy);
            dummyUnit.direction = newDirection;
            dummyUnit.falling = this.falling;
            // Falling state, accumulator and type are copied so that `canFall` and `tryMove` on
            // the dummy behave as this actor would.
            dummyUnit.moveAccum = this.moveAccum;
            dummyUnit.type = this.type;
            dummyUnit.refreshTiles();
        }
    }

    /**
     * Recomputes ladder and beam state from the covered tiles, then checks traps and runs tile
     * triggers; triggers run only if none of the covered tiles trapped the actor.
     */
    public final void refreshTiles() {
        if (this.isAirborne()) {
            this.onLadder = false;
            this.onBeam = false;
        }

        // Cleared first so that `stuck` reflects only the tiles covered now.
        this.stuck = false;
        if (this.offsetX == 0) {
            if (this.offsetY == 0) {
                if (!this.isAirborne()) {
                    // Aligned on both axes, the actor is on a ladder if its one tile is a ladder
                    // tile.
                    this.onLadder = MapScene.tileMap.tiles[this.tileCol][this.tileRow] == 3;
                    this.onBeam = TileUtil.isBeam(MapScene.tileMap.tiles[this.tileCol][this.tileRow]);
                }

                this.checkTrapped(this.tileCol, this.tileRow);
                if (!this.stuck) {
                    this.onTileEnter(this.tileCol, this.tileRow);
                }
            } else {
                if (!this.isAirborne()) {
                    this.onBeam = false;
                    // Between rows the actor counts as on a ladder if either row holds one and can
                    // never be on a beam.
                    this.onLadder = MapScene.tileMap.tiles[this.tileCol][this.tileRow] == 3
                            || MapScene.tileMap.tiles[this.tileCol][this.tileRow + 1] == 3;
                }

                this.checkTrapped(this.tileCol, this.tileRow);
                this.checkTrapped(this.tileCol, this.tileRow + 1);
                if (!this.stuck) {
                    this.onTileEnter(this.tileCol, this.tileRow);
                    this.onTileEnter(this.tileCol, this.tileRow + 1);
                }
            }
        } else if (this.offsetY == 0) {
            if (!this.isAirborne()) {
                // Between columns a beam in either column holds the actor, but a ladder counts
                // only when both columns hold one.
                this.onBeam = TileUtil.isBeam(MapScene.tileMap.tiles[this.tileCol][this.tileRow])
                        || TileUtil.isBeam(MapScene.tileMap.tiles[this.tileCol + 1][this.tileRow]);
                this.onLadder = MapScene.tileMap.tiles[this.tileCol][this.tileRow] == 3
                        && MapScene.tileMap.tiles[this.tileCol + 1][this.tileRow] == 3;
            }

            this.checkTrapped(this.tileCol, this.tileRow);
            this.checkTrapped(this.tileCol + 1, this.tileRow);
            if (!this.stuck) {
                this.onTileEnter(this.tileCol, this.tileRow);
                this.onTileEnter(this.tileCol + 1, this.tileRow);
            }
        } else {
            if (!this.isAirborne()) {
                this.onBeam = false;
                // Straddling both axes, a ladder counts when both columns of either row hold one.
                this.onLadder = MapScene.tileMap.tiles[this.tileCol][this.tileRow] == 3
                        && MapScene.tileMap.tiles[this.tileCol + 1][this.tileRow] == 3
                        || MapScene.tileMap.tiles[this.tileCol][this.tileRow + 1] == 3
                        && MapScene.tileMap.tiles[this.tileCol + 1][this.tileRow + 1] == 3;
            }

            this.checkTrapped(this.tileCol, this.tileRow);
            this.checkTrapped(this.tileCol + 1, this.tileRow);
            this.checkTrapped(this.tileCol, this.tileRow + 1);
            this.checkTrapped(this.tileCol + 1, this.tileRow + 1);
            if (!this.stuck) {
                this.onTileEnter(this.tileCol, this.tileRow);
                this.onTileEnter(this.tileCol + 1, this.tileRow);
                this.onTileEnter(this.tileCol, this.tileRow + 1);
                this.onTileEnter(this.tileCol + 1, this.tileRow + 1);
            }
        }

        // The hint flags are cleared on every player refresh and set again only if a hint still
        // applies at the new position.
        if (this.index == MapScene.playerIndex) {
            MapScene.showLeftHint = false;
            MapScene.showRightHint = false;
            MapScene.showBottomHint = false;
            if (GameData.currentLevel == 1) {
                // On level 1 the side hints show where `tryPlaceTile` would succeed below-left and
                // below-right of the nearest column; the final `false` argument appears to keep
                // this a check, since `dig` passes `true` for a real placement.
                if (GameData.tryUseCharge(false) && this.offsetY == 0) {
                    if (this.offsetX <= 11) {
                        if (MapScene.tileMap.tryPlaceTile(this.tileCol - 1, this.tileRow + 1, 0, true, false)) {
                            MapScene.showLeftHint = true;
                        }

                        if (MapScene.tileMap.tryPlaceTile(this.tileCol + 1, this.tileRow + 1, 0, true, false)) {
                            MapScene.showRightHint = true;
                        }
                    } else if (this.offsetX >= 12) {
                        if (MapScene.tileMap.tryPlaceTile(this.tileCol, this.tileRow + 1, 0, true, false)) {
                            MapScene.showLeftHint = true;
                        }

                        if (MapScene.tileMap.tryPlaceTile(this.tileCol + 2, this.tileRow + 1, 0, true, false)) {
                            MapScene.showRightHint = true;
                        }
                    }
                }
            } else if (GameData.currentLevel == 3) {
                // On level 3 the bottom hint appears when item 1 is selected and owned, fewer
                // effects are active than allowed, and another living, untrapped actor is on the
                // player's rounded row.
                if (GameData.itemCounts[1] > 0 && GameData.selectedSlot == 1) {
                    int activeEffects = 0;

                    for (int i = 0; i < MapScene.effects.length; ++i) {
                        if (MapScene.effects[i].type != -1) {
                            ++activeEffects;
                        }
                    }

                    // An allowed count of 0 is treated as 1, so one effect is always permitted.
                    int limit = GameData.maxActiveEffects();
                    if (limit == 0) {
                        limit = 1;
                    }

                    if (activeEffects < limit) {
                        for (int i = 0; i < MapScene.actors.length; ++i) {
                            GameUnit other;
                            if (i != this.index && (other = MapScene.actors[i]) != null && other.isAlive() && !other.stuck
                                    && other.tileY == this.tileY) {
                                MapScene.showBottomHint = true;
                                // Leaves as soon as one matching actor is found; nothing else
                                // follows in this method.
                                return;
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Probes a move on `dummyUnit` without moving this actor; with `checkFall`, a step that would
     * leave the probed position falling counts as blocked.
     */
    private boolean tryStep(int dir, boolean checkFall) {
        if (tryMove(dir, false, false, true)) {
            if (checkFall && dummyUnit.canFall() && dummyUnit.tryMove(0, true, false, false)) {
                return false;
            }
            return true;
        }

        return false;
    }

    /**
     * Handles what the tile at `col`, `row` does to this actor; it runs once per covered tile, so
     * an actor straddling several tiles triggers each of them.
     */
    private void onTileEnter(int col, int row) {
        if (this == dummyUnit) {
            return;
        }

        byte tile;
        // Tile 5 is a key: the player collects it while the count is below the total, and
        // collecting the last one calls `MapScene.resolvePortals()`.
        if ((tile = MapScene.tileMap.tiles[col][row]) == 5) {
            if (this.index == MapScene.playerIndex) {
                MapScene.tileMap.tiles[col][row] = 0;
                if (GameData.keyCount < GameData.keyTotal) {
                    GameData.addScore(100);
                    GameData.setKeyCount(GameData.keyCount + 1);
                    this.spawnEffect(2, 100);
                    if (GameData.keyCount == GameData.keyTotal) {
                        MapScene.resolvePortals();
                    }
                }
            } else if (!this.hasKey && this != dummyUnit && GameData.currentLevel > 3) {
                if (this.pickupDelay > 0) {
                    return;
                }

                this.hasKey = true;
                MapScene.tileMap.tiles[col][row] = 0;
            }
        } else if (tile != 13 && tile != 25) {
            // Tile 15 kills any actor whose rounded tile is this tile; merely overlapping it does
            // not.
            if (tile == 15) {
                if (this.tileX == col && this.tileY == row) {
                    this.kill(false, true);
                }
            } else if (this.index == MapScene.playerIndex) {
                if (tile == 8) {
                    // The player leaves through tile 8 only with every key, aligned vertically,
                    // with `offsetX` below 4, and only once the portal there is on the last frame
                    // of `Portal.frameSequence`; leaving replays the death animation with
                    // `levelExiting` set.
                    if (GameData.keyCount == GameData.keyTotal && this.offsetY == 0
                            && this.tileX == col && this.tileY == row && this.offsetX < 4) {
                        int portalIndex;
                        if ((portalIndex = MapScene.portalIndexAt(col, row)) >= 0
                                && MapScene.portals[portalIndex].frame == Portal.frameSequence.length - 1) {
                            MapScene.startTransition();
                            MapScene.levelExiting = true;
                            this.dying = true;
                            this.deathFrame = 0;
                            MapScene.tileMap.centerOnTile(col, row, false);
                        }
                    }
                } else if (tile == 16) {
                    // Collected pickups are cleared from the map and recorded through
                    // `GameData.addPickup`.
                    MapScene.tileMap.tiles[col][row] = 0;
                    GameData.setStars(GameData.stars + 1);
                    GameData.addPickup(col, row);
                    this.spawnEffect(1, 1);
                } else if (tile == 9) {
                    MapScene.tileMap.tiles[col][row] = 0;
                    MapScene.showTutorial();
                } else if (TileUtil.isSkillPickup(tile)) {
                    MapScene.tileMap.tiles[col][row] = 0;
                    // Skill pickup tiles map to skills from 9 up: tile 36 gives skill 9, tile 37
                    // skill 10, and so on.
                    GameData.activateSkill(tile - 36 + 9, GameData.skillSeconds());
                    GameData.addPickup(col, row);
                } else if (TileUtil.isItemPickup(tile)) {
                    // Item pickups start at tile 41; item 0 gives 10 units and the others give 3,
                    // and the effect icon is `itemIndex + 9`.
                    int itemIndex = tile - 41;
                    MapScene.tileMap.tiles[col][row] = 0;
                    int amount = itemIndex == 0 ? 10 : 3;
                    GameData.setItemCount(itemIndex, GameData.itemCounts[itemIndex] + amount);
                    GameData.addPickup(col, row);
                    this.spawnEffect(itemIndex + 9, amount);
                } else if (TileUtil.isTreasure(tile)) {
                    // Example: tile 33 is worth 100 + 100 * 2 = 300 points. The tile becomes 11
                    // rather than 0, so the spot stays marked after collection.
                    int points = 100 + 100 * (tile - 31);
                    GameData.addScore(points);
                    GameData.setTreasureCount(GameData.treasureCount + 1);
                    MapScene.tileMap.tiles[col][row] = 11;
                    this.spawnEffect(2, points);
                } else if ((tile == 19 || tile == 12) && MapScene.dispensers != null) {
                    for (int i = 0; i < MapScene.dispensers.length; ++i) {
                        Dispenser dispenser;
                        if ((dispenser = MapScene.dispensers[i]).active
                                && dispenser.originX == col && dispenser.originY == row) {
                            dispenser.active = false;
                            // A tile 19 origin becomes 20 and a tile 12 origin is cleared.
                            if (MapScene.tileMap.tiles[dispenser.originX][dispenser.originY] == 19) {
                                MapScene.tileMap.tiles[dispenser.originX][dispenser.originY] = 20;
                            } else if (MapScene.tileMap.tiles[dispenser.originX][dispenser.originY] == 12) {
                                MapScene.tileMap.tiles[dispenser.originX][dispenser.originY] = 0;
                            }

                            // Actions 0 and 1 place tiles and set their timers, 1 also recomputing
                            // reach; 2, 3 and 4 spawn types 3, 2 and 1; 5 places the killing tile
                            // 15; 6 clears the tile; 7 and 8 start a banner.
                            for (int j = 0; j < dispenser.slotCount; ++j) {
                                int action;
                                if ((action = dispenser.slotIds[j]) == 0) {
                                    MapScene.tileMap.tiles[dispenser.xs[j]][dispenser.ys[j]] = 6;
                                    MapScene.tileMap.tileTimers[dispenser.xs[j]][dispenser.ys[j]] = 150;
                                } else if (action == 1) {
                                    MapScene.tileMap.tiles[dispenser.xs[j]][dispenser.ys[j]] = 21;
                                    MapScene.tileMap.tileTimers[dispenser.xs[j]][dispenser.ys[j]] = 0;
                                    MapScene.tileMap.computeReach();
                                } else if (action == 2) {
                                    dispenser.spawn(3, j);
                                } else if (action == 3) {
                                    dispenser.spawn(2, j);
                                } else if (action == 4) {
                                    dispenser.spawn(1, j);
                                } else if (action == 6) {
                                    MapScene.tileMap.tiles[dispenser.xs[j]][dispenser.ys[j]] = 0;
                                } else if (action == 5) {
                                    MapScene.tileMap.tiles[dispenser.xs[j]][dispenser.ys[j]] = 15;
                                } else if (action == 7) {
                                    MapScene.cutscene = new Banner(Lang.getString(89), MapScene.bannerFont, 0);
                                } else if (action == 8) {
                                    MapScene.cutscene = new Banner(Lang.getString(90), MapScene.bannerFontAlt, 1);
                                }
                            }
                        }
                    }
                }
            }
        } else if (this.index == MapScene.playerIndex) {
            MapScene.tileMap.tiles[col][row] = 0;
            // Money is scaled by upgrade 9 in fifths: at upgrade 0 the player gets 10, at upgrade
            // 2 it gets 10 * 7 / 5 = 14 (integer division).
            int amount = 10 * (5 + GameData.upgrades[9]) / 5;
            GameData.setMoney(GameData.money + amount);
            // Both tiles pay money, but only tile 13 is recorded as a collected pickup.
            if (tile == 13) {
                GameData.addPickup(col, row);
            }

            this.spawnEffect(0, amount);
        } else if (!this.carryingEnergy && tile == 25) {
            if (this.pickupDelay > 0) {
                return;
            }

            MapScene.tileMap.tiles[col][row] = 0;
            this.carryingEnergy = true;
            if (this.index != -1) {
                GameData.levelFlags[GameData.currentLevel][this.index] = false;
            }
        }
    }

    /**
     * Digs on the side given by the sign of `side` (negative is left), one row down, next to the
     * column the player is nearest to; a successful dig spends a charge and snaps the player onto
     * that column.
     */
    public final void dig(int side) {
        // Called with `false` before trying and with `true` only after `tryPlaceTile` succeeds, so
        // a failed dig does not spend a charge.
        if (!GameData.tryUseCharge(false)) {
            return;
        }

        // Digging works only when aligned with a row.
        if (this.offsetY == 0) {
            // Example: with `offsetX` 5 and `side` positive the target is `tileCol + 1`, one row
            // down, and the player snaps 5 pixels left; with `offsetX` 15 and `side` negative the
            // target is `tileCol` and the player snaps 9 pixels right.
            if (this.offsetX <= 11) {
                if (side < 0) {
                    if (MapScene.tileMap.tryPlaceTile(this.tileCol - 1, this.tileRow + 1, side, true, true)) {
                        GameData.tryUseCharge(true);
                        this.applyMove(1, -this.offsetX, 0, true);
                        // The facing set here overrides the direction `applyMove` just stored, so
                        // the player faces the dug side.
                        this.direction = 1;
                    }
                } else if (MapScene.tileMap.tryPlaceTile(this.tileCol + 1, this.tileRow + 1, side, true, true)) {
                    GameData.tryUseCharge(true);
                    this.applyMove(1, -this.offsetX, 0, true);
                    this.direction = 3;
                }
            } else if (this.offsetX >= 12) {
                if (side < 0) {
                    if (MapScene.tileMap.tryPlaceTile(this.tileCol, this.tileRow + 1, side, true, true)) {
                        GameData.tryUseCharge(true);
                        this.applyMove(3, 24 - this.offsetX, 0, true);
                        this.direction = 1;
                    }
                } else if (MapScene.tileMap.tryPlaceTile(this.tileCol + 2, this.tileRow + 1, side, true, true)) {
                    GameData.tryUseCharge(true);
                    this.applyMove(3, 24 - this.offsetX, 0, true);
                    this.direction = 3;
                }
            }
        }
    }

    /**
     * An enemy becomes trapped on any tile whose timer is not -1; an odd `pixelY` is first moved
     * down one pixel to make it even.
     */
    private void checkTrapped(int col, int row) {
        if (this != dummyUnit && this.index != MapScene.playerIndex && MapScene.tileMap.tileTimers[col][row] != -1) {
            if (this.pixelY % 2 != 0) {
                ++this.pixelY;
            }
            this.stuck = true;
        }
    }

    /**
     * `dropItem` lets an enemy drop its loot on death; `respectShield` lets an active skill 12
     * cancel the kill for the player only.
     */
    public final void kill(boolean dropItem, boolean respectShield) {
        if (respectShield && this.index == MapScene.playerIndex) {
            if (GameData.isSkillActive(12)) {
                return;
            }
        }

        this.dying = true;
        this.deathFrame = 0;
        if (this.index == MapScene.playerIndex) {
            // A player death starts the screen transition and saves; the respawn itself is
            // scheduled in `update` once the animation ends.
            MapScene.startTransition();
            GameData.saveInBackground();
        } else {
            if (dropItem) {
                this.dropLoot();
            }

            // Enemy respawn delay shrinks by 3 ticks per level: 240 at level 0 and 210 at level
            // 10.
            this.respawnTimer = 240 - GameData.currentLevel * 3;
        }

        // Frees the occupant cell only if this actor holds it.
        if (MapScene.tileMap.occupantMap[this.tileX][this.tileY] == this.index + 1) {
            MapScene.tileMap.occupantMap[this.tileX][this.tileY] = 0;
        }
    }

    /**
     * Contact between a living, untrapped enemy and the player either kills the enemy when skill
     * 13 is active (with a loot drop) or takes one health point from the player on each call that
     * finds an overlap.
     */
    public final void checkTouch() {
        if (this.isAlive()) {
            if (!this.stuck) {
                if (MapScene.overlaps(this.pixelX, this.pixelY, this.width, this.height, MapScene.actors[MapScene.playerIndex].pixelX, MapScene.actors[MapScene.playerIndex].pixelY, MapScene.actors[MapScene.playerIndex].width, MapScene.actors[MapScene.playerIndex].height)) {
                    if (GameData.isSkillActive(13)) {
                        this.kill(true, true);
                    } else {
                        GameData.changeHealth(-1);
                    }
                }
            }
        }
    }

    /**
     * Tiles 1 and 14 and any brick tile kill a living actor inside them; the player's shield does
     * not help here.
     */
    private void checkCrushed(int col, int row) {
        byte tile;
        if (this.isAlive()) {
            if ((tile = MapScene.tileMap.tiles[col][row]) == 1
                    || tile == 14
                    || TileUtil.isBrick(tile)) {
                this.kill(false, false);
            }
        }
    }

    /**
     * Only enemies drop loot, a key taking priority over energy, and only into an empty tile above
     * something a falling unit cannot enter or above tiles 11, 21, 6 or a treasure.
     */
    private void dropLoot() {
        if (this.index != MapScene.playerIndex && this != dummyUnit) {
            if (this.tileRow + 1 < MapScene.tileMap.height) {
                byte droppedTile;
                if (this.hasKey) {
                    droppedTile = 5;
                } else {
                    if (!this.carryingEnergy) {
                        return;
                    }

                    droppedTile = 25;
                }

                int col;
                // The item goes into the column the actor is nearest to.
                if (this.offsetX >= 12) {
                    col = this.tileCol + 1;
                } else {
                    col = this.tileCol;
                }

                byte below = MapScene.tileMap.tiles[col][this.tileRow + 1];
                if (MapScene.tileMap.tiles[col][this.tileRow] == 0
                        && (!MapScene.tileMap.canMoveTo(col, this.tileRow + 1, true, false, -1, true)
                        || below == 11
                        || below == 21
                        || below == 6
                        || TileUtil.isTreasure(below))) {
                    MapScene.tileMap.tiles[col][this.tileRow] = droppedTile;
                    if (droppedTile == 25) {
                        this.carryingEnergy = false;
                        if (this.index != -1 && this.index != MapScene.playerIndex) {
                            GameData.levelFlags[GameData.currentLevel][this.index] = true;
                        }
                    } else {
                        this.hasKey = false;
                    }

                    // Blocks picking the item straight back up for 10 ticks, since the actor is
                    // still standing on it.
                    this.pickupDelay = 10;
                }
            }
        }
    }

    /**
     * Every position change goes through here: the old occupant cell is freed if this actor held
     * it, the tile fields are recomputed and the new cell is claimed if empty.
     */
    private void setPosition(int x, int y) {
        if (this != dummyUnit) {
            // The old cell is checked against the map bounds before it is read.
            if (this.tileX >= 0 && this.tileX < MapScene.tileMap.width && this.tileY >= 0
                    && this.tileY < MapScene.tileMap.height && MapScene.tileMap.occupantMap[this.tileX][this.tileY] == this.index + 1) {
                MapScene.tileMap.occupantMap[this.tileX][this.tileY] = 0;
            }
        }

        this.pixelX = x;
        this.pixelY = y;
        // Example: `pixelX` 40 gives `tileCol` 1 and `offsetX` 16, and since 16 is at least 12 the
        // rounded `tileX` is 2.
        this.offsetX = this.pixelX % 24;
        this.offsetY = this.pixelY % 24;
        this.tileCol = this.pixelX / 24;
        this.tileRow = this.pixelY / 24;
        if (this.offsetX <= 11) {
            this.tileX = this.tileCol;
        } else {
            this.tileX = this.tileCol + 1;
        }

        if (this.offsetY <= 11) {
            this.tileY = this.tileRow;
        } else {
            this.tileY = this.tileRow + 1;
        }

        // A cell already held by another actor is left alone, so two actors sharing a tile keep
        // the first one's entry.
        if (this != dummyUnit) {
            if (MapScene.tileMap.occupantMap[this.tileX][this.tileY] == 0) {
                MapScene.tileMap.occupantMap[this.tileX][this.tileY] = (byte) (this.index + 1);
            }
        }
    }

    /**
     * Draws at screen position `x`, `y`; each sprite is centred horizontally in the 24-pixel cell
     * and bottom-aligned with a small per-sprite drop.
     */
    public final void draw(Graphics graphics, int x, int y) {
        int drawX = 0;
        int drawY = 0;
        // The light is drawn first so the actor appears on top of it.
        if (MapScene.drawLights) {
            if (this.index == MapScene.playerIndex) {
                MapScene.playerLight.drawFrame(graphics,
                        0,
                        x + GameUnit.lightOffsetX,
                        y + GameUnit.lightOffsetY);
            } else {
                MapScene.enemyLight.drawFrame(graphics,
                        0,
                        x + GameUnit.lightOffsetX,
                        y + GameUnit.lightOffsetY);
            }
        }

        // Type 0 has the full set of states; dying or appearing overrides all of them, and
        // digging, flying, falling, beam, ladder and walking are checked in that order.
        if (this.type == 0) {
            if (!this.dying && this.appearTimer < 0) {
                if (this.digging) {
                    int frameIndex;
                    if (this.direction == 1) {
                        // `frame` is shared by all states, so each branch wraps it against its own
                        // table before indexing.
                        if (this.frame >= GameUnit.digLeftFrames.length) {
                            this.frame = 0;
                        }

                        frameIndex = GameUnit.digLeftFrames[this.frame];
                    } else {
                        if (this.frame >= GameUnit.digRightFrames.length) {
                            this.frame = 0;
                        }

                        frameIndex = GameUnit.digRightFrames[this.frame];
                    }

                    int spriteWidth = MapScene.diggingSprite.frameWidth;
                    int spriteHeight = MapScene.diggingSprite.frameHeight;
                    // Shift binds looser than minus, so this is (24 - width) / 2: a 32-pixel-wide
                    // sprite gets `drawX` of -4.
                    drawX = 24 - spriteWidth >> 1;
                    drawY = 24 - spriteHeight + 3;
                    MapScene.diggingSprite.drawFrame(graphics, frameIndex, x + drawX, y + drawY);
                    int blasterFrame;
                    // The flash sits 30 pixels below the sprite, to its left when facing left and
                    // mirrored to its right otherwise.
                    if (MapScene.showEffects && (blasterFrame = GameUnit.blasterFrames[this.frame]) != -1) {
                        drawY += 30;
                        boolean flip;
                        if (this.direction == 1) {
                            drawX -= MapScene.blasterLight.frameWidth;
                            flip = false;
                        } else {
                            drawX += spriteWidth;
                            flip = true;
                        }

                        MapScene.blasterLight.drawFrameMirrored(graphics, blasterFrame, x + drawX, y + drawY, flip);
                    }
                } else if (this.isAirborne()) {
                    if (this.frame >= GameUnit.bobOffsets.length) {
                        this.frame = 0;
                    }

                    int frameIndex;
                    // A direction of -1 shows frame 0, and the flame offset table is read at
                    // `direction + 1` to allow for it.
                    if (this.direction == -1) {
                        frameIndex = 0;
                    } else {
                        frameIndex = GameUnit.dirFrames[this.direction];
                    }

                    drawX = 24 - MapScene.flyingSprite.frameWidth >> 1;
                    drawY = 24 - MapScene.flyingSprite.frameHeight + 3 + GameUnit.bobOffsets[this.frame];
                    if (MapScene.showEffects) {
                        MapScene.rocketFlame.drawFrame(graphics,
                                GameUnit.flameFrames[this.frame],
                                x + drawX + GameUnit.dirOffsets[this.direction + 1],
                                y + drawY + 22);
                    }

                    MapScene.flyingSprite.drawFrame(graphics, frameIndex, x + drawX, y + drawY);
                } else if (this.falling) {
                    if (this.frame >= GameUnit.fallingFrames.length) {
                        this.frame = 0;
                    }

                    drawX = 24 - MapScene.fallingSprite.frameWidth >> 1;
                    drawY = 24 - MapScene.fallingSprite.frameHeight + 3;
                    MapScene.fallingSprite.drawFrame(graphics, GameUnit.fallingFrames[this.frame], x + drawX, y + drawY);
                } else if (this.onBeam) {
                    // On a beam, direction 1 picks the left-facing sprite and every other
                    // direction the right-facing one.
                    if (this.frame >= GameUnit.beamFrames.length) {
                        this.frame = 0;
                    }

                    if (this.direction == 1) {
                        drawX = 24 - MapScene.beamLeft.frameWidth >> 1;
                        drawY = 24 - MapScene.beamLeft.frameHeight + 5;
                        MapScene.beamLeft.drawFrame(graphics, GameUnit.beamFrames[this.frame], x + drawX, y + drawY);
                    } else {
                        drawX = 24 - MapScene.beamRight.frameWidth >> 1;
                        drawY = 24 - MapScene.beamRight.frameHeight + 5;
                        MapScene.beamRight.drawFrame(graphics, GameUnit.beamFrames[this.frame], x + drawX, y + drawY);
                    }
                } else if (this.onLadder) {
                    if (this.frame >= GameUnit.ladderFrames.length) {
                        this.frame = 0;
                    }

                    drawX = 24 - MapScene.ladderSprite.frameWidth >> 1;
                    drawY = 24 - MapScene.ladderSprite.frameHeight + 3;
                    MapScene.ladderSprite.drawFrame(graphics, GameUnit.ladderFrames[this.frame], x + drawX, y + drawY);
                } else if (this.moving && (this.direction == 1 || this.direction == 3)) {
                    // The walking sprite is used only for sideways motion on a tick that actually
                    // moved; otherwise the idle table plays.
                    if (this.frame >= GameUnit.moveFrames.length) {
                        this.frame = 0;
                    }

                    if (this.direction == 1) {
                        drawX = 24 - MapScene.moveLeft.frameWidth >> 1;
                        drawY = 24 - MapScene.moveLeft.frameHeight + 3;
                        MapScene.moveLeft.drawFrame(graphics, GameUnit.moveFrames[this.frame], x + drawX, y + drawY);
                    } else {
                        drawX = 24 - MapScene.moveRight.frameWidth >> 1;
                        drawY = 24 - MapScene.moveRight.frameHeight + 3;
                        MapScene.moveRight.drawFrame(graphics, GameUnit.moveFrames[this.frame], x + drawX, y + drawY);
                    }
                } else {
                    if (this.frame >= GameUnit.defaultFrames.length) {
                        this.frame = 0;
                    }

                    drawX = 24 - MapScene.defaultSprite.frameWidth >> 1;
                    drawY = 24 - MapScene.defaultSprite.frameHeight + 3;
                    MapScene.defaultSprite.drawFrame(graphics, GameUnit.defaultFrames[this.frame], x + drawX, y + drawY);
                }
            } else {
                int frameIndex;
                // Appearing plays the death frames backwards because `appearTimer` counts down
                // from 11; after the death animation ends `deathFrame` is -1 and nothing is drawn.
                if (this.appearTimer >= 0) {
                    frameIndex = GameUnit.dyingFrames[this.appearTimer];
                } else if (this.deathFrame != -1) {
                    frameIndex = GameUnit.dyingFrames[this.deathFrame];
                } else {
                    frameIndex = -1;
                }

                if (frameIndex != -1) {
                    drawX = 24 - MapScene.dyingSprite.frameWidth >> 1;
                    drawY = 24 - MapScene.dyingSprite.frameHeight + 3;
                    MapScene.dyingSprite.drawFrame(graphics, frameIndex, x + drawX, y + drawY);
                }
            }

            // The damage icon frame comes straight from `MapScene.arrowTimer`, and -1 hides it.
            if (MapScene.showEffects && MapScene.arrowTimer >= 0) {
                MapScene.damageIcon.drawFrame(graphics, MapScene.arrowTimer, x + GameUnit.damageOffsetX, y + GameUnit.damageOffsetY);
            }
        } else if (this.type == 3) {
            if (!this.dying && this.appearTimer < 0) {
                if (!this.stuck && !this.falling) {
                    if (this.moving && (this.direction == 1 || this.direction == 3)) {
                        if (this.frame >= GameUnit.hunterMoveFrames.length) {
                            this.frame = 0;
                        }

                        if (this.direction == 1) {
                            drawX = 24 - MapScene.hunterLeft.frameWidth >> 1;
                            drawY = 24 - MapScene.hunterLeft.frameHeight + 3;
                            MapScene.hunterLeft.drawFrame(graphics, GameUnit.hunterMoveFrames[this.frame], x + drawX, y + drawY);
                        } else {
                            drawX = 24 - MapScene.hunterRight.frameWidth >> 1;
                            drawY = 24 - MapScene.hunterRight.frameHeight + 3;
                            MapScene.hunterRight.drawFrame(graphics, GameUnit.hunterMoveFrames[this.frame], x + drawX, y + drawY);
                        }
                    } else {
                        drawX = 24 - MapScene.hunterIdle.frameWidth >> 1;
                        drawY = 24 - MapScene.hunterIdle.frameHeight + 3;
                        MapScene.hunterIdle.drawFrame(graphics, 0, x + drawX, y + drawY);
                    }
                } else {
                    if (this.frame >= GameUnit.hunterTrappedFrames.length) {
                        this.frame = 0;
                    }

                    drawX = 24 - MapScene.hunterTrapped.frameWidth >> 1;
                    drawY = 24 - MapScene.hunterTrapped.frameHeight + 3;
                    MapScene.hunterTrapped.drawFrame(graphics, GameUnit.hunterTrappedFrames[this.frame], x + drawX, y + drawY);
                }
            } else {
                int frameIndex;
                if (this.appearTimer >= 0) {
                    frameIndex = GameUnit.dyingFrames[this.appearTimer];
                } else if (this.deathFrame != -1) {
                    frameIndex = GameUnit.dyingFrames[this.deathFrame];
                } else {
                    frameIndex = -1;
                }

                if (frameIndex != -1) {
                    drawX = 24 - MapScene.hunterExplode.frameWidth >> 1;
                    drawY = 24 - MapScene.hunterExplode.frameHeight + 3;
                    MapScene.hunterExplode.drawFrame(graphics, frameIndex, x + drawX, y + drawY);
                }
            }
        } else if (this.type == 2) {
            if (!this.dying && this.appearTimer < 0) {
                int frameIndex;
                int bob;
                if (this.stuck) {
                    if (this.frame >= GameUnit.flyTrappedFrames.length) {
                        this.frame = 0;
                    }

                    frameIndex = GameUnit.flyTrappedFrames[this.frame];
                    bob = 0;
                } else {
                    if (this.frame >= GameUnit.flyIdleFrames.length) {
                        this.frame = 0;
                    }

                    frameIndex = GameUnit.flyIdleFrames[this.frame];
                    bob = GameUnit.flyIdleOffsetsY[this.frame];
                }

                drawX = 24 - MapScene.flyIdle.frameWidth >> 1;
                drawY = bob + (24 - MapScene.flyIdle.frameHeight);
                // Frames past 4 are the earlier ones mirrored.
                boolean flip = false;
                if (frameIndex > 4) {
                    flip = true;
                    // Example: frame 6 becomes frame 2 drawn mirrored, and frame 8 becomes frame 0
                    // mirrored.
                    frameIndex = 8 - frameIndex;
                }

                MapScene.flyIdle.drawFrameMirrored(graphics, frameIndex, x + drawX, y + drawY, flip);
            } else {
                int frameIndex;
                if (this.appearTimer >= 0) {
                    frameIndex = GameUnit.dyingFrames[this.appearTimer];
                } else if (this.deathFrame != -1) {
                    frameIndex = GameUnit.dyingFrames[this.deathFrame];
                } else {
                    frameIndex = -1;
                }

                if (frameIndex != -1) {
                    drawX = 24 - MapScene.flyExplode.frameWidth >> 1;
                    drawY = 24 - MapScene.flyExplode.frameHeight;
                    MapScene.flyExplode.drawFrame(graphics, frameIndex, x + drawX, y + drawY);
                }
            }
        } else if (this.type == 1) {
            if (!this.dying && this.appearTimer < 0) {
                if (this.falling) {
                    if (this.frame >= GameUnit.unit1FallingFrames.length) {
                        this.frame = 0;
                    }

                    drawX = 24 - MapScene.unit1Falling.frameWidth >> 1;
                    drawY = 24 - MapScene.unit1Falling.frameHeight + 5;
                    MapScene.unit1Falling.drawFrame(graphics, GameUnit.unit1FallingFrames[this.frame], x + drawX, y + drawY);
                } else if (this.onBeam) {
                    if (this.frame >= GameUnit.beamFrames.length) {
                        this.frame = 0;
                    }

                    if (this.direction == 1) {
                        drawX = 24 - MapScene.unit1BeamLeft.frameWidth >> 1;
                        drawY = 24 - MapScene.unit1BeamLeft.frameHeight + 7;
                        MapScene.unit1BeamLeft.drawFrame(graphics, GameUnit.beamFrames[this.frame], x + drawX, y + drawY);
                    } else {
                        drawX = 24 - MapScene.unit1BeamRight.frameWidth >> 1;
                        drawY = 24 - MapScene.unit1BeamRight.frameHeight + 7;
                        MapScene.unit1BeamRight.drawFrame(graphics, GameUnit.beamFrames[this.frame], x + drawX, y + drawY);
                    }
                } else if (this.onLadder) {
                    if (this.frame >= GameUnit.unit1LadderFrames.length) {
                        this.frame = 0;
                    }

                    drawX = 24 - MapScene.unit1Ladder.frameWidth >> 1;
                    drawY = 24 - MapScene.unit1Ladder.frameHeight + 4;
                    MapScene.unit1Ladder.drawFrame(graphics, GameUnit.unit1LadderFrames[this.frame], x + drawX, y + drawY);
                } else if (this.stuck) {
                    drawX = 24 - MapScene.unit1Trapped.frameWidth >> 1;
                    drawY = 24 - MapScene.unit1Trapped.frameHeight + 7;
                    MapScene.unit1Trapped.drawFrame(graphics, 0, x + drawX, y + drawY);
                } else {
                    // When not moving the walk frame is held at 0 so the actor stands on the first
                    // walking frame.
                    if (!this.moving || this.frame >= GameUnit.walkFrames.length) {
                        this.frame = 0;
                    }

                    if (this.direction == 3) {
                        drawX = 24 - MapScene.unit1MoveRight.frameWidth >> 1;
                        drawY = 24 - MapScene.unit1MoveRight.frameHeight + 4;
                        MapScene.unit1MoveRight.drawFrame(graphics, GameUnit.walkFrames[this.frame], x + drawX, y + drawY);
                    } else {
                        drawX = 24 - MapScene.unit1MoveLeft.frameWidth >> 1;
                        drawY = 24 - MapScene.unit1MoveLeft.frameHeight + 4;
                        MapScene.unit1MoveLeft.drawFrame(graphics, GameUnit.walkFrames[this.frame], x + drawX, y + drawY);
                    }
                }
            } else {
                int frameIndex;
                if (this.appearTimer >= 0) {
                    frameIndex = GameUnit.dyingFrames[this.appearTimer];
                } else if (this.deathFrame != -1) {
                    frameIndex = GameUnit.dyingFrames[this.deathFrame];
                } else {
                    frameIndex = -1;
                }

                if (frameIndex != -1) {
                    drawX = 24 - MapScene.unit1Death.frameWidth >> 1;
                    drawY = 24 - MapScene.unit1Death.frameHeight + 7;
                    MapScene.unit1Death.drawFrame(graphics, frameIndex, x + drawX, y + drawY);
                }
            }
        }

        // Enemies show what they carry above the sprite, using the last `drawX`/`drawY`; a key
        // hides the energy marker.
        if (this.index != MapScene.playerIndex) {
            if (this.hasKey) {
                MapScene.pickupMarker.drawFrame(graphics, 1, x + drawX + 8, y + drawY - 2);
                return;
            }

            if (this.carryingEnergy) {
                MapScene.pickupMarker.drawFrame(graphics, 0, x + drawX + 8, y + drawY - 2);
            }
        }
    }

    /**
     * Restarts the animation so digging begins on the first entry of its table.
     */
    public final void startDigging() {
        this.digging = true;
        this.frame = 0;
    }

    /**
     * Reuses the damage markers as a ring buffer: `TextState.next` picks the slot and wraps to 0
     * after the last one, overwriting the oldest marker.
     */
    private void spawnEffect(int iconIndex, int amount) {
        TextState marker = MapScene.damageMarkers[TextState.next];
        marker.icon = iconIndex;
        marker.text = ArchiveEntry.formatSigned(amount, true);
        marker.age = 0;
        marker.iconX = this.pixelX;
        // The icon sits one icon height above the actor and the text starts one pixel right of it,
        // centred vertically against the digit sprite height.
        marker.iconY = this.pixelY - MapScene.hudIcons.frameHeight;
        marker.textX = this.pixelX + MapScene.hudIcons.frameWidth + 1;
        marker.textY = marker.iconY + (MapScene.hudIcons.frameHeight - MapScene.digitSprite.frameHeight) / 2;
        if (++TextState.next >= MapScene.damageMarkers.length) {
            TextState.next = 0;
        }
    }

    /**
     * Respawns at the stored spawn tile with the appear animation; for the player it also resets
     * skill timers 0 to 4, hides the damage icon, refills health and activates skill 12, which
     * `kill` checks before letting damage through.
     */
    public final void restart() {
        this.spawn(this.index, this.type, this.spawnTileX, this.spawnTileY, this.spawnTileX, this.spawnTileY);
        // 11 for the 12-frame table, so `draw` starts the appear animation on the last death
        // frame.
        this.appearTimer = GameUnit.dyingFrames.length - 1;
        if (this.index == MapScene.playerIndex) {
            MapScene.arrowTimer = -1;

            for (int skill = 0; skill < 5; ++skill) {
                GameData.setSkillTimer(skill, 0);
            }

            GameData.activateSkill(12, 4);
            GameData.health = GameData.maxHealth();
            GameData.updateHealthBar();
        }
    }
}
