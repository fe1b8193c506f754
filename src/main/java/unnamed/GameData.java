/*
 * Keeps the player's state in static fields: money, stars, upgrade levels, item stocks, skill
 * timers, health and per-level campaign records. Setters store a value and rebuild its char[] HUD
 * text through ArchiveEntry in the same call, so displayed fields should be changed through them.
 * Two store records are kept: "char" for money, stars, upgrades and items, and "campaign" for
 * level progress, pickups and flags; each load falls back to defaults and rewrites its record on
 * any exception. loadProgress ends in startNewGame, which creates skillTimers and fills health, so
 * it must run before updateTimers or changeHealth.
 */
package unnamed;

import engine.GameMidlet;
import engine.Lang;

public final class GameData
{
   /**
    * Eleven caps, one per upgrades index; canAffordUpgrade compares only the price against stars.
    */
   public static final int[] maxUpgrades = {5, 5, 5, 3, 1, 1, 1, 1, 1, 5, 5};

   /**
    * Star cost for each upgrades index, read by canAffordUpgrade.
    */
   public static final int[] upgradePrices = {4, 5, 3, 4, 4, 5, 6, 8, 20, 5, 5};

   /**
    * Fourteen entries, one per itemCounts slot.
    */
   public static final int[] itemPrices = {5, 5, 10, 15, 20, 25, 10, 15, 25, 10, 15, 20, 25, 30};

   /**
    * Also fourteen entries, matching the itemCounts slots by index.
    */
   public static final int[] upgradeSteps = { 5, 3, 3, 3, 3, 3, 3, 3, 3, 1, 1, 1, 1, 1 };

   public static byte maxLevel;

   public static byte currentLevel;

   /**
    * Indexed by level 0..29; finishLevel only ever raises an entry.
    */
   public static int[] bestScores;

   /**
    * Best levelProgress per level; finishLevel pays stars only for the rise above this value.
    */
   public static byte[] bestProgress;

   public static int scoreDisplay;

   public static boolean[][] levelFlags;

   /**
    * Pickups recorded per level; the count doubles as the next free index into pickupXs and
    * pickupYs.
    */
   public static byte[] pickupCounts;

   public static byte[][] pickupXs;

   public static byte[][] pickupYs;

   public static int money;

   public static int stars;

   public static int levelProgress;

   public static int levelScore;

   public static int keyCount;

   public static int keyTotal;

   public static int treasureCount;

   public static int treasureTotal;

   public static long playTimeMillis;

   /**
    * Zero means no tick yet, so the first updateTimers after startNewGame adds no play time.
    */
   private static long lastTickTime;

   public static byte[] upgrades;

   public static int[] itemCounts;

   /**
    * Index into itemCounts; 0 counts as no item chosen for setItemCount and selectNextSlot.
    */
   public static byte selectedSlot;

   /**
    * Remaining ticks of skills 0..4, each being item type 9..13 minus 9.
    */
   public static int[] skillTimers;

   public static int health;

   public static char[] moneyText;

   public static char[] keyText;

   /**
    * Five empty arrays until setSkillTimer writes each one.
    */
   public static char[][] skillTimerTexts = new char[5][0];

   public static char[][] itemCountTexts = new char[14][];

   public static char[] starsText;

   public static char[] treasureText;

   /**
    * Ticks left after a hit; changeHealth only starts it from 0, so damage taken during the
    * cooldown does not extend it.
    */
   public static int hitCooldown;

   public static int healthBarUnit;

   public static int healthBarWidth;

   public static int resetCounter;

   /**
    * Once set, further saveInBackground calls return at once; nothing in this class clears it.
    */
   public static boolean saveStarted;

   /**
    * Set by startNewGame; Midlet.onDestroy saves only when it is true.
    */
   public static boolean initialized;

   public static boolean shopHelpSeen;

   private static boolean tutorialDone;

   /**
    * Fresh-profile values for the "char" record: 20 money, 2 stars, all 11 upgrades at 0, and 50
    * of item 0, the stock tryUseCharge draws from.
    */
   public static void resetDefaults()
   {
      stars = 2;
      money = 20;
      final int[] tempItems = new int[14];
      upgrades = new byte[11];
      itemCounts = tempItems;
      itemCounts[0] = 50;
   }

   /**
    * Called once per game tick; skill timers count in ticks, 24 per displayed second.
    */
   public static void updateTimers()
   {
      if (hitCooldown > 0)
      {
         hitCooldown--;
      }

      for (int skill = 0; skill < 5; skill++)
      {
         if (skillTimers[skill] > 0)
         {
            // Goes through setSkillTimer so the HUD text follows the count.
            setSkillTimer(skill, skillTimers[skill] - 1);

            // On expiry, skills 2 and 4 repeat the same player or actor call that activateSkill
            // makes for types 11 and 13.
            if (skillTimers[skill] == 0)
            {
               if (skill == 2)
               {
                  MapScene.actors[MapScene.playerIndex].refreshTiles();
               }
               else if (skill == 4)
               {
                  MapScene.reverseActors();
               }
            }
         }
      }

      // Adds wall-clock time since the previous call, so play time grows even if ticks run slow.
      if (lastTickTime != 0L)
      {
         playTimeMillis += System.currentTimeMillis() - lastTickTime;
      }
      lastTickTime = System.currentTimeMillis();
   }

   /**
    * Takes an item type 9..13; any other value indexes outside skillTimers.
    */
   public static boolean isSkillActive(int type)
   {
      if (skillTimers[type - 9] > 0)
      {
         return true;
      }
      return false;
   }

   public static void activateSkill(int type, int seconds)
   {
      // Seconds become ticks: 15 seconds gives 360 ticks, shown as 15.
      setSkillTimer(type - 9, seconds * 24);
      if (type == 11)
      {
         MapScene.actors[MapScene.playerIndex].refreshTiles();
      }
      else if (type == 13)
      {
         MapScene.reverseActors();
      }
   }

   public static void addScore(int delta)
   {
      setScoreText(scoreDisplay + delta);
   }

   /**
    * 21 plus 7 per level of upgrade 0: level 5 gives 56.
    */
   public static int maxHealth()
   {
      return 21 + 7 * upgrades[0];
   }

   /**
    * Damage is dropped entirely while skill type 12 runs; otherwise health is clamped to
    * 0..maxHealth and reaching 0 kills the player.
    */
   public static void changeHealth(int delta)
   {
      if (delta < 0)
      {
         if (isSkillActive(12))
         {
            return;
         }

         if (hitCooldown == 0)
         {
            hitCooldown = 20;
         }
         // Only an idle arrowTimer of -1 is restarted, so the vibration fires once until the timer
         // returns to -1.
         if (MapScene.arrowTimer == -1)
         {
            MapScene.arrowTimer = 0;
            GameMidlet.vibrate(200);
         }
      }
      health += delta;
      if (health <= 0)
      {
         health = 0;
         MapScene.actors[MapScene.playerIndex].kill(false, false);
      }
      else if (health > maxHealth())
      {
         health = maxHealth();
      }

      updateHealthBar();
   }

   public static void setMoney(int value)
   {
      money = value;
      moneyText = ArchiveEntry.formatSigned(value, false);
   }

   private static void setScoreText(int value)
   {
      scoreDisplay = value;
      ArchiveEntry.formatSigned(value, false);
   }

   public static void setKeyCount(int value)
   {
      keyCount = value;
      // The text shows value over keyTotal, so keyTotal must already hold the level's total.
      keyText = ArchiveEntry.fractionChars(value, keyTotal);
   }

   public static void setTreasureCount(int value)
   {
      treasureCount = value;
      treasureText = ArchiveEntry.fractionChars(value, treasureTotal);
   }

   public static void setSkillTimer(int skill, int ticks)
   {
      skillTimers[skill] = ticks;
      skillTimerTexts[skill] = ArchiveEntry.formatSigned(ticks / 24, false);
   }

   public static void setStars(int value)
   {
      stars = value;
      starsText = ArchiveEntry.formatSigned(value, false);
   }

   /**
    * unit is 30 plus 10 per level of upgrade 0, so full health fills exactly unit pixels; at level
    * 0 with 14 of 21 health, width is 14 * 30 / 21 = 20.
    */
   public static void updateHealthBar()
   {
      healthBarUnit = (6 + (upgrades[0] << 1)) * 5;
      healthBarWidth = health * healthBarUnit / maxHealth();
   }

   /**
    * The larger of upgrades[2] and upgrades[3].
    */
   public static int maxActiveEffects()
   {
      byte bestBody;
      if ((bestBody = upgrades[2]) > upgrades[3])
      {
         return bestBody;
      }
      return upgrades[3];
   }

   /**
    * 10 seconds plus 5 per owned level of upgrades 4 to 7; with each at its cap of 1, at most 30.
    */
   public static int skillSeconds()
   {
      return 10 + 5 * (upgrades[5] + upgrades[4] + upgrades[6] + upgrades[7]);
   }

   /**
    * Whether item id 0..13 is unlocked: ids 1..5 need upgrades[2] of at least id, ids 6..8 need
    * upgrades[3] of at least id - 5, ids 10..13 need upgrades[4..7] respectively, and ids 0 and 9
    * are always available.
    */
   public static boolean hasUpgrade(int id)
   {
      if (id < 0 || id >= 14)
      {
         return false;
      }
      if (id == 1)
      {
         if (upgrades[2] > 0)
         {
            return true;
         }
         return false;
      }
      if (id == 2)
      {
         if (upgrades[2] > 1)
         {
            return true;
         }
         return false;
      }
      if (id == 3)
      {
         if (upgrades[2] > 2)
         {
            return true;
         }
         return false;
      }
      if (id == 4)
      {
         if (upgrades[2] > 3)
         {
            return true;
         }
         return false;
      }
      if (id == 5)
      {
         if (upgrades[2] > 4)
         {
            return true;
         }
         return false;
      }
      if (id == 6)
      {
         if (upgrades[3] > 0)
         {
            return true;
         }
         return false;
      }
      if (id == 7)
      {
         if (upgrades[3] > 1)
         {
            return true;
         }
         return false;
      }
      if (id == 8)
      {
         if (upgrades[3] > 2)
         {
            return true;
         }
         return false;
      }
      if (id == 9 || id == 0)
      {
         return true;
      }
      if (id == 10)
      {
         if (upgrades[4] > 0)
         {
            return true;
         }
         return false;
      }
      if (id == 11)
      {
         if (upgrades[5] > 0)
         {
            return true;
         }
         return false;
      }
      if (id == 12)
      {
         if (upgrades[6] > 0)
         {
            return true;
         }
         return false;
      }
      if (id == 13)
      {
         if (upgrades[7] > 0)
         {
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * Checks only the star price; the current level against maxUpgrades is not looked at here.
    */
   public static boolean canAffordUpgrade(int idx)
   {
      if (idx < 0 || idx >= 11)
      {
         return false;
      }
      if (stars >= upgradePrices[idx])
      {
         return true;
      }
      return false;
   }

   /**
    * Stores the count and its text; a positive count also selects this slot while slot 0 is
    * selected, which in startNewGame's ascending loop picks the lowest stocked slot above 0 when
    * nothing else is chosen.
    */
   public static void setItemCount(int idx, int count)
   {
      itemCounts[idx] = count;
      itemCountTexts[idx] = ArchiveEntry.formatSigned(itemCounts[idx], false);

      if (count > 0 && selectedSlot == 0)
      {
         selectedSlot = (byte)idx;
      }
   }

   /**
    * With upgrades[8] owned every call succeeds and nothing is used up; otherwise item 0 must be
    * stocked, and consume false only checks.
    */
   public static boolean tryUseCharge(boolean consume)
   {
      if (upgrades[8] > 0)
      {
         return true;
      }
      if (itemCounts[0] > 0)
      {
         if (consume)
         {
            setItemCount(0, itemCounts[0] - 1);
            // When item 0 runs out before tutorialDone is set, a Banner with text 95 is shown.
            if (!tutorialDone && itemCounts[0] == 0)
            {
               MapScene.cutscene = new Banner(Lang.getString(95), MapScene.propSprite, 0);
            }
         }
         return true;
      }
      return false;
   }

   /**
    * Types 1..8 place effect type - 1 on the player's tile and are spent only if spawnEffect
    * accepts; types 9..13 are always spent and start a skill for skillSeconds; other types only
    * reselect.
    */
   public static void applyItem(int type)
   {
      MapScene.showBottomHint = false;
      if (itemCounts[type] > 0)
      {
         if (type > 0 && type <= 8)
         {
            final GameUnit actor = MapScene.actors[MapScene.playerIndex];
            if (MapScene.spawnEffect(type - 1, actor.tileX, actor.tileY))
            {
               setItemCount(type, itemCounts[type] - 1);
            }
         } else if (type >= 9 && type <= 13) {
            setItemCount(type, itemCounts[type] - 1);
            activateSkill(type, skillSeconds());
         }
      }

      selectNextSlot();
   }

   /**
    * Write order money, stars, upgrades, itemCounts must match the reads in loadProgress.
    */
   public static void saveProgress()
   {
      final ByteStream stream = new ByteStream();
      stream.writeInt(money);
      stream.writeInt(stars);
      stream.writeBytes(upgrades);
      stream.writeInts(itemCounts);
      stream.saveTo("char");
   }

   /**
    * Field order must match loadCampaign exactly; each of the 30 levels writes its flags as 0/1
    * bytes, then its pickup x and y arrays.
    */
   public static void saveCampaign()
   {
      final ByteStream stream = new ByteStream();
      stream.writeByte(selectedSlot);
      stream.writeByte(currentLevel);
      stream.writeByte(maxLevel);
      stream.writeInts(bestScores);
      stream.writeBytes(bestProgress);
      stream.writeBytes(pickupCounts);

      for (int level = 0; level < 30; level++)
      {
         final boolean[] flags = levelFlags[level];
         final byte[] bytes = new byte[flags.length];

         for (int i = 0; i < flags.length; i++)
         {
            if (flags[i])
            {
               bytes[i] = 1;
            }
            else
            {
               bytes[i] = 0;
            }
         }

         stream.writeBytes(bytes);
         stream.writeBytes(pickupXs[level]);
         stream.writeBytes(pickupYs[level]);
      }

      stream.writeBoolean(shopHelpSeen);
      stream.writeBoolean(tutorialDone);
      stream.saveTo("campaign");
   }

   /**
    * Any read failure, including a missing record, replaces all four fields with resetDefaults and
    * writes them back; either way startNewGame then rebuilds the session.
    */
   public static void loadProgress()
   {
      try
      {
         ByteStream stream;
         money = (stream = ByteStream.fromStore("char", false)).readInt();
         stars = stream.readInt();
         upgrades = stream.readBytes();
         itemCounts = stream.readInts();
      }
      catch (Exception e)
      {
         resetDefaults();
         saveProgress();
      }

      startNewGame();
   }

   public static void loadCampaign()
   {
      try
      {
         ByteStream stream = ByteStream.fromStore("campaign", false);
         selectedSlot = stream.readByte();
         currentLevel = stream.readByte();
         maxLevel = stream.readByte();
         bestScores = stream.readInts();
         bestProgress = stream.readBytes();
         pickupCounts = stream.readBytes();
         levelFlags = new boolean[30][];
         pickupXs = new byte[30][];
         pickupYs = new byte[30][];

         for (int level = 0; level < 30; level++)
         {
            final byte[] raw;
            final boolean[] flags = new boolean[(raw = stream.readBytes()).length];

            for (int i = 0; i < raw.length; i++)
            {
               // Only a byte of exactly 1 reads as true.
               flags[i] = raw[i] == 1;
            }
            levelFlags[level] = flags;

            pickupXs[level] = stream.readBytes();
            pickupYs[level] = stream.readBytes();
         }

         shopHelpSeen = stream.readBoolean();
         tutorialDone = stream.readBoolean();
      }
      catch (Exception e)
      {
         // A failed or short read restarts the whole campaign and saves it, so partially read
         // fields are overwritten.
         resetCampaign();
         saveCampaign();
      }
   }

   /**
    * Sizes: 30 levels, 10 flags and 20 pickup slots per level.
    */
   public static void resetCampaign()
   {
      selectedSlot = 0;
      currentLevel = 0;
      maxLevel = 0;
      bestScores = new int[30];
      bestProgress = new byte[30];
      levelFlags = new boolean[30][10];
      pickupXs = new byte[30][20];
      pickupYs = new byte[30][20];
      pickupCounts = new byte[30];
      shopHelpSeen = false;
      tutorialDone = false;
   }

   /**
    * Clears session counters and reapplies every setter so all HUD texts match the loaded money,
    * stars and items; upgrades and itemCounts must already be loaded.
    */
   public static void startNewGame()
   {
      int idx = 0;

      playTimeMillis = 0L;
      lastTickTime = 0L;
      hitCooldown = 0;
      resetCounter = 0;
      setMoney(money);
      setStars(stars);
      setKeyCount(0);
      setTreasureCount(0);
      setScoreText(0);

      for (idx = 0; idx < 14; idx++)
      {
         setItemCount(idx, itemCounts[idx]);
      }

      // A fresh array, so skill effects never carry over between sessions.
      skillTimers = new int[5];

      for (idx = 0; idx < 5; idx++)
      {
         setSkillTimer(idx, 0);
      }

      // Starts at full health for the current upgrade 0 level.
      health = maxHealth();
      updateHealthBar();
      initialized = true;
   }

   /**
    * The count before the increment is the slot used, so the first pickup of a level goes to index
    * 0; coordinates are stored as bytes.
    */
   public static void addPickup(int x, int y)
   {
      final byte slot = pickupCounts[currentLevel];
      pickupCounts[currentLevel]++;
      pickupXs[currentLevel][slot] = (byte)x;
      pickupYs[currentLevel][slot] = (byte)y;
   }

   /**
    * Starts LoadThread at most once while saveStarted stays true.
    */
   public static void saveInBackground()
   {
      if (saveStarted)
      {
         return;
      }

      saveStarted = true;
      new LoadThread().start();
   }

   /**
    * Records the finished level, pays stars for new progress, advances the level, then writes both
    * records.
    */
   public static void finishLevel()
   {
      if (bestScores[currentLevel] < levelScore)
      {
         bestScores[currentLevel] = levelScore;
      }
      if (bestProgress[currentLevel] < levelProgress)
      {
         // Example: best progress 1 and new progress 3 pays 2 stars.
         stars += levelProgress - bestProgress[currentLevel];
         bestProgress[currentLevel] = (byte) levelProgress;
      }
      // Finishing the frontier level moves maxLevel along with currentLevel; replaying an earlier
      // one only steps currentLevel.
      if (currentLevel >= maxLevel)
      {
         maxLevel = ++currentLevel;
      }
      else
      {
         currentLevel++;
      }
      // After the last level currentLevel stays on 29 while maxLevel may reach 30.
      if (currentLevel >= 30)
      {
         currentLevel = 29;
      }
      if (maxLevel > 30)
      {
         maxLevel = 30;
      }
      saveProgress();
      saveCampaign();
   }

   /**
    * Acts only when a chosen slot above 0 has run empty, then picks the first stocked slot among
    * 1..8 or falls back to 0; skill slots 9..13 are not searched.
    */
   public static void selectNextSlot()
   {
      if (selectedSlot <= 0 || itemCounts[selectedSlot] != 0) {
         return;
      }

      selectedSlot = 0;
      for (byte slot = 1; slot <= 8; ++slot) {
         if (itemCounts[slot] > 0) {
            selectedSlot = slot;
            return;
         }
      }
   }

   /**
    * Summed in a long over all 30 levels.
    */
   public static long totalBestScore()
   {
      long total = 0;
      for (int i = 0; i < 30; ++i) {
         total += bestScores[i];
      }
      return total;
   }
}
