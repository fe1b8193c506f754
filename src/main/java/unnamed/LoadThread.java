package unnamed;

/**
 * Saves progress and campaign on its own thread, then clears saveStarted.
 */
final class LoadThread extends Thread {

LoadThread() {
}

public final void run() {
	GameData.saveProgress();
	GameData.saveCampaign();
	GameData.saveStarted = false;
}

} // end class LoadThread
