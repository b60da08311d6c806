/*
 * Tests the setup screen against a fake point-of-sale package whose data folder holds a
 * preferences file with a server IP and port. Before each test, launch installs the package and
 * writes that file, then opens the app's launcher activity. It also opens the package's
 * preferences so tests can read what the screen saved. Tests check that values load, that the
 * fields stay locked until the right password is entered, that a missing package closes the
 * screen, and that saving writes all four values and exits with status 0.
 */
package com.dramevik.udpsetup;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.TextView;
import java.nio.file.Files;
import java.security.Permission;
import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/* Each test installs a stand-in for the point-of-sale app: a package with its own data folder. */
@RunWith(RobolectricTestRunner.class)
public class UDPSetupActivityTest {
	@Rule public TemporaryFolder posData = new TemporaryFolder();
	Context app = RuntimeEnvironment.getApplication();
	SharedPreferences posPrefs;
	Activity screen;
	/**
	 * The order must match the keys array in saveWritesSettingsAndExits, because field i is
	 * checked against keys[i].
	 */
	int[] fields = {R.id.edIP, R.id.edPort, R.id.edStore, R.id.edCash};

	@Before
	public void launch() throws Exception {
		PackageInfo pos = new PackageInfo();
		pos.packageName = "com.pos_v.dramevik";
		pos.applicationInfo = new ApplicationInfo();
		pos.applicationInfo.dataDir = posData.getRoot().getPath();
		pos.applicationInfo.targetSdkVersion = 34;
		shadowOf(app.getPackageManager()).installPackage(pos);
		Files.writeString(posData.newFolder("shared_prefs").toPath().resolve("RH_DramevikPOSV_INI.xml"),
			"<map><string name=\"ServerIP\">127.0.0.1</string><string name=\"ServerPort\">5000</string></map>");
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Starts whatever activity the manifest lists as the launcher, not a named class, so the
		// test also covers the manifest entry.
		screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		posPrefs = app.createPackageContext(pos.packageName, 0).getSharedPreferences("RH_DramevikPOSV_INI", 0);
	}

	void assertUnlocked(boolean unlocked) {
		assertEquals(unlocked, screen.findViewById(R.id.btnSave).isEnabled());
		for (int id : fields)
			assertEquals(unlocked, screen.findViewById(id).isEnabled());
	}

	void login(String pass) {
		((TextView)screen.findViewById(R.id.edPass)).setText(pass);
		screen.findViewById(R.id.btnLogin).performClick();
	}

	@Test
	public void openShowsSettingsLocked() {
		assertEquals("127.0.0.1", ((TextView)screen.findViewById(R.id.edIP)).getText().toString());
		assertEquals("5000", ((TextView)screen.findViewById(R.id.edPort)).getText().toString());
		assertUnlocked(false);
	}

	@Test
	public void onlyThePasswordUnlocks() {
		// The first try is the right password minus its last character, so a prefix must not
		// unlock. An empty entry must not unlock either.
		login("1630823");
		login("");
		assertUnlocked(false);
		login("16308238");
		assertUnlocked(true);
	}

	@Test
	public void missingPosAppCloses() {
		// The package is removed after launch ran, so a new activity is built, and it must finish
		// itself.
		shadowOf(app.getPackageManager()).deletePackage("com.pos_v.dramevik");
		assertTrue(Robolectric.buildActivity(UDPSetupActivity.class).setup().get().isFinishing());
	}

	@Test
	public void saveWritesSettingsAndExits() {
		login("16308238");
		for (int i = 0; i < 4; i++)
			((TextView)screen.findViewById(fields[i])).setText("new" + i);
		// This is a one-element array so the anonymous manager can write to it. The value -1 means
		// no exit was seen.
		int[] exit = {-1};
		System.setSecurityManager(new SecurityManager() {
			// The empty check lets every other permission pass, including the reset to null in
			// finally.
			@Override public void checkPermission(Permission perm) {}
			// Records the status and throws, so System.exit never stops the test JVM.
			@Override public void checkExit(int status) { exit[0] = status; throw new SecurityException(); }
		});
		try {
			screen.findViewById(R.id.btnSave).performClick();
		} catch (IllegalStateException e) {
		} finally {
			System.setSecurityManager(null);
		}
		assertEquals(0, exit[0]);
		String[] keys = {"ServerIP", "ServerPort", "StoreNo", "CashNo"};
		for (int i = 0; i < 4; i++)
			assertEquals("new" + i, posPrefs.getString(keys[i], ""));
	}
}
