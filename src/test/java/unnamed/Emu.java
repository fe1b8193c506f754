package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** Test harness: runs the MIDlet inside MicroEmulator in this JVM (system class loader, so a test sees the game's
 *  statics) and presses keys as a player does. */
public class Emu {
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT1 = -6, SOFT2 = -7;
	/** texts MicroEmulator showed the player, platform requests among them */
	public static final List<String> messages = new ArrayList<String>();

	/** MicroEmulator's file record stores live under this folder (user.home) */
	public static final java.io.File home = new java.io.File(System.getProperty("emu.home", "target/emu-home")).getAbsoluteFile();

	static {
		System.setProperty("user.home", home.getPath());
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				synchronized (messages) { messages.add(text); }
			}
		});
	}

	/** starts unnamed.Midlet as the README does; extra MicroEmulator options first (e.g. "--rms", "file") */
	public static MIDlet start(String... extra) throws Exception {
		List<String> a = new ArrayList<String>(Arrays.asList("--quiet", "--rms", "file"));
		a.addAll(Arrays.asList(extra));
		a.addAll(Arrays.asList("--appclassloader", "system", "unnamed.Midlet", "--propertiesjad", "game.jad"));
		engine.Settings.paused = false; // a phone starts the game in a fresh VM; a test JVM keeps the last run's hide
		Headless.main(a.toArray(new String[0]));
		MIDlet m = MIDletBridge.getCurrentMIDlet();
		if (!(m instanceof Midlet)) throw new IllegalStateException("not started: " + m);
		return m;
	}

	static DisplayAccess display() {
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		return ma == null ? null : ma.getDisplayAccess();
	}

	/** runs r on MicroEmulator's event thread (where paint and key events run) and waits for it */
	public static void onEventThread(final Runnable r) throws InterruptedException {
		final boolean[] done = { false };
		display().getDisplay().callSerially(new Runnable() {
			public void run() {
				try { r.run(); } finally { synchronized (done) { done[0] = true; done.notifyAll(); } }
			}
		});
		synchronized (done) { if (!done[0]) done.wait(5000); }
	}

	/** the event queue is FIFO: two empty round trips = queued keys and the repaints they caused are done */
	public static void idle() throws InterruptedException {
		onEventThread(new Runnable() { public void run() {} });
		onEventThread(new Runnable() { public void run() {} });
	}

	public static void press(int keyCode) throws InterruptedException {
		display().keyPressed(keyCode);
		idle();
		Thread.sleep(60);
		display().keyReleased(keyCode);
		idle();
		Thread.sleep(60);
	}

	/** holds a key down for ms milliseconds (the game reads held keys on its ticks) */
	public static void hold(int keyCode, long ms) throws InterruptedException {
		display().keyPressed(keyCode);
		Thread.sleep(ms);
		display().keyReleased(keyCode);
		idle();
	}

	/** polls cond until it is true; false after ms */
	public static boolean waitFor(Callable<Boolean> cond, long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < end) {
			if (Boolean.TRUE.equals(cond.call())) return true;
			Thread.sleep(20);
		}
		return Boolean.TRUE.equals(cond.call());
	}

	/** the scene the game canvas shows now */
	public static engine.Scene scene() throws Exception {
		java.lang.reflect.Field f = engine.GameCanvas.class.getDeclaredField("currentScene");
		f.setAccessible(true);
		return (engine.Scene) f.get(engine.GameMidlet.canvas);
	}

	/** the labels of the buttons in the menu list on screen now */
	public static List<String> labels() throws Exception {
		List<String> l = new ArrayList<String>();
		Menu m = ((ScrollPane) scene()).itemList;
		for (int i = 0; i < m.itemCount(); i++)
			if (m.getItem(i) instanceof Component) l.add(((Component) m.getItem(i)).getLabel());
		return l;
	}

	/** deletes the saved record stores: the next start is a first start */
	public static void wipe() {
		delete(home);
		try { // and the stores MicroEmulator still holds in this JVM
			String[] l = javax.microedition.rms.RecordStore.listRecordStores();
			for (int i = 0; l != null && i < l.length; i++)
				javax.microedition.rms.RecordStore.deleteRecordStore(l[i]);
		} catch (Exception e) { // no start yet in this JVM: no stores held
		}
	}

	private static void delete(java.io.File f) {
		java.io.File[] l = f.listFiles();
		if (l != null) for (int i = 0; i < l.length; i++) delete(l[i]);
		f.delete();
	}

	/** starts the game, skips the intro with a key (it can be skipped once settings were saved) and answers the
	 *  sound question: the main menu is then on screen */
	public static void startToMenu(String... extra) throws Exception {
		start(extra);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return scene() instanceof engine.SplashScreen;
			}
		}, 40000);
		display().keyPressed(FIRE);
		display().keyReleased(FIRE);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return scene() == ScreenLoader.mainMenu && !engine.Settings.splashActive && labels().contains("Yes");
			}
		}, 40000);
		press(FIRE);
	}

	public static void stop() {
		MIDletAccess ma = MIDletBridge.getMIDletAccess();
		try {
			if (ma != null) ma.destroyApp(true);
		} catch (Exception e) {
		}
		MIDletBridge.clear();
		try { // the game saves in the background when it closes
			waitFor(new Callable<Boolean>() {
				public Boolean call() { return !GameData.saveStarted; }
			}, 5000);
		} catch (Exception e) {
		}
	}
}
