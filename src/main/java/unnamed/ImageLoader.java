package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private static Image scratchImage;

    public static void loadImages() {
        try {
            MapScene.trapSprite = Sprite.load("tiles.png", 11);
            MapScene.groundSprite = Sprite.load("back.png", 1);
            MapScene.wallSprite = Sprite.load("dig.png", 6);
            MapScene.wallCapSprite = Sprite.load("appear.png", 6);
            MapScene.keySprite = Sprite.load("key.png", 12);
            MapScene.buttonOnSprite = Sprite.load("button_on.png", 2);
            MapScene.buttonOffSprite = Sprite.load("button_off.png", 2);
            MapScene.itemsSprite = Sprite.load("items.png", 14);
            MapScene.explosionSprite = Sprite.load("explosion.png", 8);
            MapScene.unitSprites = new Sprite[5];
            MapScene.unitSprites[0] = Sprite.load("score.png", 6);
            MapScene.fuseSprite = Sprite.load("fitil.png", 5);
            MapScene.triggerWallSprite = Sprite.load("trigger_wall.png", 6);
            MapScene.energySprite = Sprite.load("energy.png", 3);
            MapScene.powerFieldSprite = Sprite.load("power_field.png", 7);
            MapScene.starSprite = Sprite.load("star.png", 6);
            MapScene.liftSprite = Sprite.load("lift.png", 1);
            MapScene.liftGatesSprite = Sprite.load("lift_gates.png", 5);
            MapScene.hiderSprite = Sprite.load("intro/hider.png", 1);
            MapScene.helpSprite = Sprite.load("help.png", 7);
            MapScene.skillsSprite = Sprite.load("skills.png", 4);
            MapScene.trSprite = Sprite.load("tr.png", 1);
            MapScene.tip1Sprite = Sprite.load("tip_1.png", 1);
            MapScene.tip3Sprite = Sprite.load("tip_3.png", 1);
            MapScene.tip5Sprite = Sprite.load("tip_5.png", 1);
            MapScene.tileOffsetX = (24 - MapScene.explosionSprite.width) / 2;
            MapScene.tileOffsetY = 27 - MapScene.explosionSprite.height;
            TileUtil.tileWidth = MapScene.groundSprite.width;
            TileUtil.tileHeight = MapScene.groundSprite.height;
            Loading.progress++;

            MapScene.barSheet = Sprite.loadImage("hp.png");
            MapScene.iconsSprite = Sprite.load("icons.png", 18);
            MapScene.digitsSprite = Sprite.load("digits.png", 13);
            MapScene.arrowsSprite = Sprite.load("arrows.png", 8);
            MapScene.msgboxSprite = Sprite.load("msgbox.png", 1);
            MapScene.lootIconsSprite = Sprite.load("loot_icons.png", 2);
            MapScene.weaponSprite = Sprite.load("weapon.png", 1);
            Loading.progress++;

            MapScene.playerIdleSprite = Sprite.load("player/idle.png", 5);
            MapScene.playerMoveLeftSprite = Sprite.load("player/move_left.png", 6);
            MapScene.playerMoveRightSprite = Sprite.load("player/move_right.png", 6);
            MapScene.playerLadderSprite = Sprite.load("player/ladder.png", 6);
            MapScene.playerBeamLeftSprite = Sprite.load("player/beam_left.png", 6);
            MapScene.playerBeamRightSprite = Sprite.load("player/beam_right.png", 6);
            MapScene.playerFallingSprite = Sprite.load("player/falling.png", 3);
            MapScene.playerDigSprite = Sprite.load("player/dig.png", 4);
            MapScene.playerDeathSprite = Sprite.load("player/death.png", 6);
            MapScene.playerFlyingSprite = Sprite.load("player/flying.png", 4);
            Loading.progress++;

            MapScene.gazerIdleSprite = Sprite.load("gazer/idle.png", 5);
            MapScene.gazerDeathSprite = Sprite.load("gazer/death.png", 6);
            MapScene.vedroidIdleSprite = Sprite.load("vedroid/idle.png", 1);
            MapScene.vedroidMoveLeftSprite = Sprite.load("vedroid/move_left.png", 3);
            MapScene.vedroidMoveRightSprite = Sprite.load("vedroid/move_right.png", 3);
            MapScene.vedroidDeathSprite = Sprite.load("vedroid/death.png", 6);
            MapScene.vedroidTrappedSprite = Sprite.load("vedroid/trapped.png", 4);
            Loading.progress++;

            MapScene.kuberIdleSprite = Sprite.load("kuber/idle.png", 1);
            MapScene.kuberTrappedSprite = Sprite.load("kuber/trapped.png", 1);
            MapScene.kuberMoveLeftSprite = Sprite.load("kuber/move_left.png", 8);
            MapScene.kuberMoveRightSprite = Sprite.load("kuber/move_right.png", 8);
            MapScene.kuberLadderSprite = Sprite.load("kuber/ladder.png", 5);
            MapScene.kuberBeamLeftSprite = Sprite.load("kuber/beam_left.png", 6);
            MapScene.kuberBeamRightSprite = Sprite.load("kuber/beam_right.png", 6);
            MapScene.kuberFallingSprite = Sprite.load("kuber/falling.png", 2);
            MapScene.kuberDeathSprite = Sprite.load("kuber/death.png", 6);
            Loading.progress++;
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
        MapScene.showHints = engine.Settings.graphicsQuality > 0;
        if (MapScene.showHints) {
            try {
                MapScene.rocketFlameSprite = Sprite.load("player/rocket_flame.png", 5);
                MapScene.blasterLightSprite = Sprite.load("player/blaster_light.png", 5);
                MapScene.damageSprite = Sprite.load("damage.png", 9);
                MapScene.bonusIconSprite = Sprite.load("bonus_icon.png", 3);
                MapScene.itemStarSprite = Sprite.load("item_star.png", 3);
                GameUnit.iconOffsetX = (24 - MapScene.damageSprite.width) / 2;
                GameUnit.iconOffsetY = 24 - MapScene.playerIdleSprite.height / 2 - MapScene.damageSprite.height / 2;
            } catch (Throwable e) {
                unloadEffects();
                engine.Settings.log("ImageLoader FX: " + e);
                MapScene.showHints = false;
                engine.Settings.graphicsQuality = 0;
                pauseAndCollect();
            }
            Loading.progress++;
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
            Loading.progress++;
        }

        MapScene.drawShadows = engine.Settings.graphicsQuality >= 3;
        if (MapScene.drawShadows) {
            try {
                MapScene.enemyLightSprite = Sprite.load("enemy_light.png", 1);
                MapScene.itemLightSprite = Sprite.load("item_light.png", 1);
                MapScene.playerLightSprite = Sprite.load("player_light.png", 1);
                MapScene.offsetX = (24 - MapScene.itemLightSprite.width) / 2;
                MapScene.offsetY = (24 - MapScene.itemLightSprite.height) / 2;
                GameUnit.shadowOffsetX = (24 - MapScene.playerLightSprite.width) / 2;
                GameUnit.shadowOffsetY = -20;
            } catch (Throwable e) {
                unloadLights();
                engine.Settings.log("ImageLoader LGHT: " + e);
                MapScene.drawShadows = false;
                engine.Settings.graphicsQuality = 2;
                pauseAndCollect();
            }
            Loading.progress++;
        }

        MapScene.drawGroundLayer = engine.Settings.graphicsQuality >= 4;
        if (MapScene.drawGroundLayer) {
            try {
                MapScene.decorSprite = Sprite.load("lights.png", 3);
            } catch (Throwable e) {
                MapScene.decorSprite = null;
                engine.Settings.log("ImageLoader SUN: " + e);
                MapScene.drawGroundLayer = false;
                engine.Settings.graphicsQuality = 3;
                pauseAndCollect();
            }
            Loading.progress++;
        }

        MapScene.updateParticles = engine.Settings.graphicsQuality >= 5;
        if (MapScene.updateParticles) {
            try {
                MapScene.cloudBlackSprite = Sprite.load("cloud_black.png", 11);
            } catch (Throwable e) {
                unloadClouds();
                engine.Settings.log("ImageLoader CLDS: " + e);
                MapScene.updateParticles = false;
                engine.Settings.graphicsQuality = 4;
                pauseAndCollect();
            }
            Loading.progress++;
        }

        MapScene.showTiles = engine.Settings.graphicsQuality >= 6;
        if (MapScene.showTiles) {
            try {
                MapScene.altUnitSprites = new Sprite[6];
                PieceEffect.xOffsets = new int[6];
                PieceEffect.yOffsets = new int[6];
                for (int i = 0; i < 6; i++) {
                    MapScene.altUnitSprites[i] = Sprite.load(new StringBuffer()
                            .append("explosion/light").append(i).append(".png")
                            .toString(), 1);
                    PieceEffect.xOffsets[i] = 12 - MapScene.altUnitSprites[i].width;
                    PieceEffect.yOffsets[i] = 12 - MapScene.altUnitSprites[i].height;
                }
            } catch (Throwable e) {
                unloadExplosionLights();
                engine.Settings.log("ImageLoader BL: " + e);
                MapScene.showTiles = false;
                engine.Settings.graphicsQuality = 5;
                pauseAndCollect();
            }
            Loading.progress++;
        }

        MapScene.showObjects = engine.Settings.graphicsQuality >= 7;
        if (MapScene.showObjects) {
            try {
                scratchImage = Sprite.loadImage("player_light.png");
                MapScene.playerLightSideSprite = new Sprite(
                        Sprite.transform(scratchImage, 90, 0, 0, 100), 1);
                MapScene.playerLightBackSprite = new Sprite(
                        Sprite.transform(scratchImage, 180, 0, 0, 100), 1);
                scratchImage = null;
                pauseAndCollect();
                Loading.progress++;

                scratchImage = Sprite.loadImage("explosion.png");
                MapScene.explosionLightSprite = new Sprite(
                        Sprite.transform(scratchImage, 80, -20, 0, 100), 8);
                scratchImage = null;
                pauseAndCollect();
                Loading.progress++;

                scratchImage = Sprite.loadImage("score.png");
                MapScene.unitSprites[1] = new Sprite(
                        Sprite.transform(scratchImage, 90, 0, 0, 100), 6);
                MapScene.unitSprites[2] = new Sprite(
                        Sprite.transform(scratchImage, 180, 0, 0, 100), 6);
                MapScene.unitSprites[3] = new Sprite(
                        Sprite.transform(scratchImage, -60, 0, 0, 100), 6);
                MapScene.unitSprites[4] = new Sprite(
                        Sprite.transform(scratchImage, -100, 0, 0, 100), 6);
                scratchImage = null;
            } catch (Throwable e) {
                unloadSparkles();
                engine.Settings.log("ImageLoader HSL: " + e);
                MapScene.showObjects = false;
                engine.Settings.graphicsQuality = 6;
            }
            pauseAndCollect();
            Loading.progress++;
        }
    }

    public static void pauseAndCollect() {
        System.gc();
        Thread.yield();
        try {
            Thread.sleep(1000L);
        } catch (Exception e) {
        }
    }

    public static void unloadEffects() {
        MapScene.rocketFlameSprite = null;
        MapScene.blasterLightSprite = null;
        MapScene.damageSprite = null;
        MapScene.bonusIconSprite = null;
        MapScene.itemStarSprite = null;
    }

    public static void unloadLights() {
        MapScene.enemyLightSprite = null;
        MapScene.itemLightSprite = null;
        MapScene.playerLightSprite = null;
    }

    public static void unloadExplosionLights() {
        if (MapScene.altUnitSprites != null) {
            for (int i = 0; i < MapScene.altUnitSprites.length; i++) {
                MapScene.altUnitSprites[i] = null;
            }
        }
        if (PieceEffect.xOffsets != null) PieceEffect.xOffsets = null;
        if (PieceEffect.yOffsets != null) PieceEffect.yOffsets = null;
    }

    public static void unloadSparkles() {
        MapScene.playerLightSideSprite = null;
        MapScene.playerLightBackSprite = null;
        MapScene.explosionLightSprite = null;
        try {
            for (int i = 1; i < 5; i++) {
                MapScene.unitSprites[i] = null;
            }
        } catch (Exception e) {
        }
    }

    public static void unloadClouds() {
        MapScene.cloudBlackSprite = null;
        if (MapScene.particles != null) {
            for (int i = 0; i < MapScene.particles.length; i++) {
                MapScene.particles[i] = null;
            }
            MapScene.particles = null;
        }
    }

    static void reloadEffects() {
        loadEffects();
    }
}
