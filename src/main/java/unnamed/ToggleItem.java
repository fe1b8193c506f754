/*
 * A volume selector for music or effects whose value starts at the current SoundPlayer volume.
 * Activating it toggles: a positive value drops to 0 and turns that output off directly, while 0
 * restores the stored volume, at least 1, and reports action 4 for music or 5 for effects to the
 * parent menu.
 */
package unnamed;

import engine.Settings;

public class ToggleItem extends RangeSelector
{
   private boolean music;

   public ToggleItem(int textID, boolean music)
   {
      super(textID, 0, music ? SoundPlayer.getMusicVolume() : SoundPlayer.getSfxVolume(), 0, 10);
      this.music = music;
   }

   public final void notifyChanged()
   {
      parent.onAction(music ? 4 : 5, null, -1, this);
   }

   public final void onActivate()
   {
      if (music)
      {
         if (value > 0)
         {
            value = 0;

            Settings.musicOn = false;
            SoundPlayer.stopMusic();
         } else {
            if (Settings.musicVolume == 0) {
               Settings.musicVolume = 1;
            }

            value = Settings.musicVolume;
            notifyChanged();
         }
      } else if (value > 0) {
         value = 0;

         Settings.soundOn = false;
         SoundPlayer.clearIdlePlayer();
      } else {
         if (Settings.soundVolume == 0) {
            Settings.soundVolume = 1;
         }

         value = Settings.soundVolume;
         notifyChanged();
      }
   }
}
