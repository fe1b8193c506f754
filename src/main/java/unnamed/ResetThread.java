/*
 * Frees effect, light, cloud, explosion and recolored images, forces garbage collection, advances
 * LoadProgress, reloads effects, then sends event 100 to the main menu.
 */
package unnamed;

final class ResetThread extends Thread {
	
ResetThread() {
}

public final void run() {
	ImageLoader.unloadEffects();
	MapScene.uiSheet = null;
	ImageLoader.unloadLights();
	ImageLoader.unloadClouds();
	MapScene.lightsSprite = null;
	ImageLoader.unloadExplosionLights();
	ImageLoader.unloadRecolored();
	
	System.gc();
	ImageLoader.pauseAndCollect();
	
	++LoadProgress.progress;
	
	ImageLoader.reloadEffects();
	
	ScreenLoader.mainMenu.onEvent(100, null);
} // end method run

} // end class ResetThread
