/*
 * Runs LoaderApplication once per screen size in a headless MicroEmulator. Each run captures the
 * pixels of the MIDlet's first Canvas and records the URL it hands to platformRequest and whether
 * it destroyed itself. The @BeforeClass setup fills the static fields, and the tests only read
 * them. Because url and destroyed are reset on every run, the hand-over test sees only the last
 * screen size.
 */
package se.pridatra.lp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class LoaderApplicationTest {

	// screen width, height; the white image's width, height, x, y; the rest is the fill
	private static final int[][] TABLE = { { 350, 410, 350, 410, 0, 0 }, { 320, 320, 320, 240, 0, 40 },
			{ 241, 320, 240, 320, 1, 0 }, { 176, 220, 171, 208, 3, 6 }, { 130, 170, 128, 160, 1, 5 } };
	/**
	 * One ARGB array per TABLE row, in the same order, laid out row by row with the screen width
	 * as stride.
	 */
	private static int[][] splashes = new int[TABLE.length][];
	private static String url;
	/**
	 * Volatile because the notifyDestroyed callback sets it while the polling loop in start reads
	 * it.
	 */
	private static volatile boolean destroyed;

	@BeforeClass
	public static void startOnEachScreen() throws Exception {
		for (int i = 0; i < TABLE.length; i++) {
			splashes[i] = start(TABLE[i]);
		}
	}

	// Starts the MIDlet as Headless does, paints its splash, then waits for the hand-over.
	private static int[] start(int[] screen) throws Exception {
		// Reset before each run so results never carry over from the previous screen size.
		url = null;
		destroyed = false;
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent displayComponent = new NoUiDisplayComponent();
			InputMethod inputMethod = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fontManager = new J2SEFontManager();
			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
			// Returning false tells the MIDlet, under MIDP rules, that it need not exit before the
			// request is served.
			public boolean platformRequest(String requested) { url = requested; return false; }
		};
		Common emulator = new Common(context) {
			public void notifyDestroyed(MIDletContext midletContext) {
				super.notifyDestroyed(midletContext);
				destroyed = true;
			}
		};
		ArrayList params = new ArrayList(Arrays.asList("--resizableDevice", "" + screen[0], "" + screen[1],
				"--appclassloader", "system", LoaderApplication.class.getName()));
		emulator.initParams(params, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false), J2SEDevice.class);
		emulator.initMIDlet(true);
		// A null url here means startApp returned before asking for the hand-over.
		assertNull("startApp blocked", url);
		DisplayAccess display = null;
		// Polls every 50 ms with no timeout, so a MIDlet that never shows a Canvas hangs the
		// setup.
		while (display == null || !(display.getCurrent() instanceof Canvas)) {
			Thread.sleep(50);
			display = MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
		}
		int width = display.getCurrent().getWidth(), height = display.getCurrent().getHeight();
		Image painted = Image.createImage(width, height);
		display.paint(painted.getGraphics());
		int[] rgb = new int[width * height];
		painted.getRGB(rgb, 0, width, 0, 0, width, height);
		// Waits at most 200 × 50 ms = 10 s for the MIDlet to destroy itself.
		for (int t = 0; t < 200 && !destroyed; t++) {
			Thread.sleep(50);
		}
		return rgb;
	}

	@Test
	public void handsOverToDownloadPageAfterSplash() {
		assertEquals("http://navigator.example/ota?loader&redirect", url);
		assertTrue(destroyed);
	}

	@Test
	public void splashImageFitsScreen() {
		for (int r = 0; r < TABLE.length; r++) {
			int[] row = TABLE[r], rgb = splashes[r];
			for (int i = 0; i < row[0] * row[1]; i++) {
				// Example: on 320x320 with y offset 40, i = 14410 gives x = 10 and y = 45 - 40 =
				// 5, which is inside the 320x240 image, so white is expected.
				int x = i % row[0] - row[4], y = i / row[0] - row[5];
				boolean image = x >= 0 && x < row[2] && y >= 0 && y < row[3];
				// Masking drops the alpha byte so only RGB is compared.
				assertEquals(row[0] + "x" + row[1] + " at " + i, image ? 0xFFFFFF : 0xCF0666, rgb[i] & 0xFFFFFF);
			}
		}
	}
}
