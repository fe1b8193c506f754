/*
 * Loads every sprite into MapScene static fields in fixed batches and advances
 * LoadProgress.progress after each batch. It then loads optional effect tiers gated by
 * engine.Settings.graphicsQuality. A failure in the base batches logs and returns before any tier
 * is tried. A failure inside a tier clears that tier's sprites and lowers graphicsQuality below
 * the tier's threshold, so every later tier's check also fails and is skipped. pauseAndCollect
 * runs garbage collection and pauses between steps to free memory.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private static Image scratchImage;

    public static void loadImages() {
        try {
            MapScene.tileSprite = Sprite.loadSprite("tiles.png", 11);
            MapScene.groundSprite = Sprite.loadSprite("back.png", 1);
            MapScene.digSprite = Sprite.loadSprite("dig.png", 6);
            MapScene.appearSprite = Sprite.loadSprite("appear.png", 6);
            MapScene.keySprite = Sprite.loadSprite("key.png", 12);
            MapScene.buttonOnSprite = Sprite.loadSprite("button_on.png", 2);
            MapScene.buttonOffSprite = Sprite.loadSprite("button_off.png", 2);
            MapScene.propSprite = Sprite.loadSprite("items.png", 14);
            MapScene.explosionSprite = Sprite.loadSprite("explosion.png", 8);
            MapScene.scoreSprites = new Sprite[5];
            MapScene.scoreSprites[0] = Sprite.loadSprite("score.png", 6);
            MapScene.sparkSprite = Sprite.loadSprite("fitil.png", 5);
            MapScene.triggerWallSprite = Sprite.loadSprite("trigger_wall.png", 6);
            MapScene.energySprite = Sprite.loadSprite("energy.png", 3);
            MapScene.powerFieldSprite = Sprite.loadSprite("power_field.png", 7);
            MapScene.starSprite = Sprite.loadSprite("star.png", 6);
            MapScene.portalBase = Sprite.loadSprite("lift.png", 1);
            MapScene.portalGlow = Sprite.loadSprite("lift_gates.png", 5);
            MapScene.fadeSprite = Sprite.loadSprite("intro/hider.png", 1);
            MapScene.helpSprite = Sprite.loadSprite("help.png", 7);
            MapScene.secondIconSheet = Sprite.loadSprite("skills.png", 4);
            MapScene.coinIcon = Sprite.loadSprite("tr.png", 1);
            MapScene.hintLeftIcon = Sprite.loadSprite("tip_1.png", 1);
            MapScene.hintRightIcon = Sprite.loadSprite("tip_3.png", 1);
            MapScene.hintBottomIcon = Sprite.loadSprite("tip_5.png", 1);
            // Centres the explosion frame in a 24-pixel cell and puts its bottom at 27. For
            // example, a frame 16 wide and 20 high gives x offset (24-16)/2 = 4 and y offset 27-20
            // = 7.
            MapScene.overlayOffsetX = (24 - MapScene.explosionSprite.frameWidth) / 2;
            MapScene.overlayOffsetY = 27 - MapScene.explosionSprite.frameHeight;
            // TileUtil takes its strip size from the ground sprite, so back.png must load before
            // this line.
            TileUtil.stripWidth = MapScene.groundSprite.frameWidth;
            TileUtil.stripHeight = MapScene.groundSprite.frameHeight;
            // The base load advances progress once per batch, five steps in all.
            LoadProgress.progress++;

            MapScene.barSheet = Sprite.loadImage("hp.png");
            MapScene.hudIcons = Sprite.loadSprite("icons.png", 18);
            MapScene.digitSprite = Sprite.loadSprite("digits.png", 13);
            MapScene.offscreenArrow = Sprite.loadSprite("arrows.png", 8);
            MapScene.msgboxSprite = Sprite.loadSprite("msgbox.png", 1);
            MapScene.pickupMarker = Sprite.loadSprite("loot_icons.png", 2);
            MapScene.slotFrame = Sprite.loadSprite("weapon.png", 1);
            LoadProgress.progress++;

            MapScene.defaultSprite = Sprite.loadSprite("player/idle.png", 5);
            MapScene.moveLeft = Sprite.loadSprite("player/move_left.png", 6);
            MapScene.moveRight = Sprite.loadSprite("player/move_right.png", 6);
            MapScene.ladderSprite = Sprite.loadSprite("player/ladder.png", 6);
            MapScene.beamLeft = Sprite.loadSprite("player/beam_left.png", 6);
            MapScene.beamRight = Sprite.loadSprite("player/beam_right.png", 6);
            MapScene.fallingSprite = Sprite.loadSprite("player/falling.png", 3);
            MapScene.diggingSprite = Sprite.loadSprite("player/dig.png", 4);
            MapScene.dyingSprite = Sprite.loadSprite("player/death.png", 6);
            MapScene.flyingSprite = Sprite.loadSprite("player/flying.png", 4);
            LoadProgress.progress++;

            MapScene.flyIdle = Sprite.loadSprite("gazer/idle.png", 5);
            MapScene.flyExplode = Sprite.loadSprite("gazer/death.png", 6);
            MapScene.hunterIdle = Sprite.loadSprite("vedroid/idle.png", 1);
            MapScene.hunterLeft = Sprite.loadSprite("vedroid/move_left.png", 3);
            MapScene.hunterRight = Sprite.loadSprite("vedroid/move_right.png", 3);
            MapScene.hunterExplode = Sprite.loadSprite("vedroid/death.png", 6);
            MapScene.hunterTrapped = Sprite.loadSprite("vedroid/trapped.png", 4);
            LoadProgress.progress++;

            MapScene.levelTwoTutorialIcon = Sprite.loadSprite("kuber/idle.png", 1);
            MapScene.unit1Trapped = Sprite.loadSprite("kuber/trapped.png", 1);
            MapScene.unit1MoveLeft = Sprite.loadSprite("kuber/move_left.png", 8);
            MapScene.unit1MoveRight = Sprite.loadSprite("kuber/move_right.png", 8);
            MapScene.unit1Ladder = Sprite.loadSprite("kuber/ladder.png", 5);
            MapScene.unit1BeamLeft = Sprite.loadSprite("kuber/beam_left.png", 6);
            MapScene.unit1BeamRight = Sprite.loadSprite("kuber/beam_right.png", 6);
            MapScene.unit1Falling = Sprite.loadSprite("kuber/falling.png", 2);
            MapScene.unit1Death = Sprite.loadSprite("kuber/death.png", 6);
            LoadProgress.progress++;
        } catch (Throwable e) {
            engine.Settings.log("ImageLoader: " + e);
            return;
        }

        pauseAndCollect();
        loadEffects();
    }

    // Each tier loads only at a high enough graphics quality; on failure the
    // quality drops back to the last tier that loaded.
    private static void loadEffects() {
        // Effects need quality 1 or higher; each later tier needs a higher threshold.
        MapScene.showEffects = engine.Settings.graphicsQuality > 0;
        if (MapScene.showEffects) {
            try {
                MapScene.rocketFlame = Sprite.loadSprite("player/rocket_flame.png", 5);
                MapScene.blasterLight = Sprite.loadSprite("player/blaster_light.png", 5);
                MapScene.damageIcon = Sprite.loadSprite("damage.png", 9);
                MapScene.itemIcon = Sprite.loadSprite("bonus_icon.png", 3);
                MapScene.itemStar = Sprite.loadSprite("item_star.png", 3);
                GameUnit.damageOffsetX = (24 - MapScene.damageIcon.frameWidth) / 2;
                // Centres the damage icon on the player's mid-height in a 24-pixel cell. For
                // example, a player frame 30 high and an icon 10 high give 24-15-5 = 4. This
                // relies on defaultSprite from the base load, so loadEffects must only run after
                // that load succeeds.
                GameUnit.damageOffsetY = 24 - MapScene.defaultSprite.frameHeight / 2 - MapScene.damageIcon.frameHeight / 2;
            } catch (Throwable e) {
                // Dropping quality to 0 makes all later tier checks fail.
                unloadEffects();
                engine.Settings.log("ImageLoader FX: " + e);
                MapScene.showEffects = false;
                engine.Settings.graphicsQuality = 0;
                pauseAndCollect();
            }
            // Progress advances whether the tier loaded or failed.
            LoadProgress.progress++;
        }

        MapScene.showFrame = engine.Settings.graphicsQuality >= 2;
        if (MapScene.showFrame) {
            try {
                MapScene.uiSheet = Sprite.loadImage("overlay.png");
            } catch (Throwable e) {
                MapScene.uiSheet = null;
                engine.Settings.log("ImageLoader OVRL: " + e);
                MapScene.showFrame = false;
                engine.Settings.graphicsQuality = 1;
                pauseAndCollect();
            }
            LoadProgress.progress++;
        }

        // Lights need quality 3; the overlay tier above needs quality 2.
        MapScene.drawLights = engine.Settings.graphicsQuality >= 3;
        if (MapScene.drawLights) {
            try {
                MapScene.enemyLight = Sprite.loadSprite("enemy_light.png", 1);
                MapScene.itemLight = Sprite.loadSprite("item_light.png", 1);
                MapScene.playerLight = Sprite.loadSprite("player_light.png", 1);
                // Centres the item light in a 24-pixel cell. A light 40 wide gives (24-40)/2 = -8,
                // so the offset can be negative.
                MapScene.offsetX = (24 - MapScene.itemLight.frameWidth) / 2;
                MapScene.offsetY = (24 - MapScene.itemLight.frameHeight) / 2;
                GameUnit.lightOffsetX = (24 - MapScene.playerLight.frameWidth) / 2;
                // The player light sits 20 pixels above the unit's position.
                GameUnit.lightOffsetY = -20;
            } catch (Throwable e) {
                unloadLights();
                engine.Settings.log("ImageLoader LGHT: " + e);
                MapScene.drawLights = false;
                engine.Settings.graphicsQuality = 2;
                pauseAndCollect();
            }
            LoadProgress.progress++;
        }

        MapScene.drawGroundLayer = engine.Settings.graphicsQuality >= 4;
        if (MapScene.drawGroundLayer) {
            try {
                MapScene.lightsSprite = Sprite.loadSprite("lights.png", 3);
            } catch (Throwable e) {
                MapScene.lightsSprite = null;
                engine.Settings.log("ImageLoader SUN: " + e);
                MapScene.drawGroundLayer = false;
                engine.Settings.graphicsQuality = 3;
                pauseAndCollect();
            }
            LoadProgress.progress++;
        }

        MapScene.updateParticles = engine.Settings.graphicsQuality >= 5;
        if (MapScene.updateParticles) {
            try {
                MapScene.cloudSprite = Sprite.loadSprite("cloud_black.png", 11);
            } catch (Throwable e) {
                unloadClouds();
                engine.Settings.log("ImageLoader CLDS: " + e);
                MapScene.updateParticles = false;
                engine.Settings.graphicsQuality = 4;
                pauseAndCollect();
            }
            LoadProgress.progress++;
        }

        MapScene.showExplosionLights = engine.Settings.graphicsQuality >= 6;
        if (MapScene.showExplosionLights) {
            try {
                // Loads explosion/light0.png through light5.png. Each offset is 12 minus the frame
                // size; for example, a light 20 wide gives 12-20 = -8.
                MapScene.explosionLights = new Sprite[6];
                PieceEffect.xOffsets = new int[6];
                PieceEffect.yOffsets = new int[6];
                for (int i = 0; i < 6; i++) {
                    MapScene.explosionLights[i] = Sprite.loadSprite(new StringBuffer()
                            .append("explosion/light").append(i).append(".png")
                            .toString(), 1);
                    PieceEffect.xOffsets[i] = 12 - MapScene.explosionLights[i].frameWidth;
                    PieceEffect.yOffsets[i] = 12 - MapScene.explosionLights[i].frameHeight;
                }
            } catch (Throwable e) {
                // A failure partway leaves the array in place but clears its entries, and discards
                // both offset arrays.
                unloadExplosionLights();
                engine.Settings.log("ImageLoader BL: " + e);
                MapScene.showExplosionLights = false;
                engine.Settings.graphicsQuality = 5;
                pauseAndCollect();
            }
            LoadProgress.progress++;
        }

        MapScene.showRecolored = engine.Settings.graphicsQuality >= 7;
        if (MapScene.showRecolored) {
            try {
                // scratchImage holds one source image at a time. It is nulled after each group so
                // the image can be collected before the next one loads.
                scratchImage = Sprite.loadImage("player_light.png");
                MapScene.treasureLight1 = new Sprite(
                        Sprite.recolor(scratchImage, 90, 0, 0, 100), 1);
                MapScene.treasureLight2 = new Sprite(
                        Sprite.recolor(scratchImage, 180, 0, 0, 100), 1);
                scratchImage = null;
                pauseAndCollect();
                LoadProgress.progress++;

                scratchImage = Sprite.loadImage("explosion.png");
                MapScene.altExplosionSprite = new Sprite(
                        Sprite.recolor(scratchImage, 80, -20, 0, 100), 8);
                scratchImage = null;
                pauseAndCollect();
                LoadProgress.progress++;

                scratchImage = Sprite.loadImage("score.png");
                // Slots 1 to 4 get recoloured copies of score.png with the same 6 frames as slot
                // 0. Slot 0 and the array itself come from the base load.
                MapScene.scoreSprites[1] = new Sprite(
                        Sprite.recolor(scratchImage, 90, 0, 0, 100), 6);
                MapScene.scoreSprites[2] = new Sprite(
                        Sprite.recolor(scratchImage, 180, 0, 0, 100), 6);
                MapScene.scoreSprites[3] = new Sprite(
                        Sprite.recolor(scratchImage, -60, 0, 0, 100), 6);
                MapScene.scoreSprites[4] = new Sprite(
                        Sprite.recolor(scratchImage, -100, 0, 0, 100), 6);
                scratchImage = null;
            } catch (Throwable e) {
                // Quality stays at 6 here. Progress may already have advanced up to twice inside
                // the try before the step below.
                unloadRecolored();
                engine.Settings.log("ImageLoader HSL: " + e);
                MapScene.showRecolored = false;
                engine.Settings.graphicsQuality = 6;
            }
            // Unlike the other tiers, this collection pause runs on both success and failure.
            pauseAndCollect();
            LoadProgress.progress++;
        }
    }

    /**
     * Each call adds at least one second to loading; an interrupted sleep is ignored.
     */
    public static void pauseAndCollect() {
        System.gc();
        Thread.yield();
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
    }

    public static void unloadEffects() {
        MapScene.rocketFlame = null;
        MapScene.blasterLight = null;
        MapScene.damageIcon = null;
        MapScene.itemIcon = null;
        MapScene.itemStar = null;
    }

    public static void unloadLights() {
        MapScene.enemyLight = null;
        MapScene.itemLight = null;
        MapScene.playerLight = null;
    }

    public static void unloadExplosionLights() {
        if (MapScene.explosionLights != null) {
            for (int i = 0; i < MapScene.explosionLights.length; i++) {
                MapScene.explosionLights[i] = null;
            }
        }
        // Only the offset arrays are discarded; loadEffects must rebuild them before explosion
        // lights are drawn again.
        if (PieceEffect.xOffsets != null) PieceEffect.xOffsets = null;
        if (PieceEffect.yOffsets != null) PieceEffect.yOffsets = null;
    }

    public static void unloadRecolored() {
        MapScene.treasureLight1 = null;
        MapScene.treasureLight2 = null;
        MapScene.altExplosionSprite = null;
        try {
            // The catch also covers scoreSprites being null, where indexing throws a
            // NullPointerException. Slot 0 is kept.
            for (int i = 1; i < 5; i++) {
                MapScene.scoreSprites[i] = null;
            }
        } catch (Exception e) {
        }
    }

    public static void unloadClouds() {
        MapScene.cloudSprite = null;
        // The particle entries are cleared before the array itself is dropped.
        if (MapScene.particles != null) {
            for (int i = 0; i < MapScene.particles.length; i++) {
                MapScene.particles[i] = null;
            }
            MapScene.particles = null;
        }
    }

    /**
     * Reruns the tiers at the current quality without unloading first, and depends on the base
     * sprites already being loaded.
     */
    static void reloadEffects() {
        loadEffects();
    }
}
