/*
 * Robolectric tests of the banner's app-install tracking, with HTTP routed through a local
 * tracking server. A first run stores the tracked flag and opens the tracking URL in a browser
 * followed by AppTrackingActivity, without any HTTP request. A later run sends one backup request
 * with appid, udid and the web view's user agent and stores a backup flag. A failed backup leaves
 * that flag empty so the next setApplicationID retries, and an empty application ID tracks
 * nothing.
 */
package torvozo.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;

import com.camera.wing.MainActivity;

import net.torvozo.ads.TrackingServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppTrackingTest {
	/**
	 * Shared-preferences file names; each file holds its flag under a key equal to its own name,
	 * which is how pref reads it.
	 */
	static final String KEY = "TorvoZo_AppTracking_Prefs_key";
	static final String BACKUP_KEY = "TorvoZo_AppTracking_BackUp_Prefs_key";

	Application app = RuntimeEnvironment.getApplication();
	TrackingServer server;

	@Before
	public void setUp() throws Exception {
		// A fixed ANDROID_ID so ODIN.getODIN1 yields a non-empty udid, which the server needs to
		// accept a request.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		server = new TrackingServer();
		// Sends plain HTTP through the local server as a proxy, so requests addressed to the ad
		// host reach its /apptracking.php handler.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void tearDown() {
		// Clears the proxy settings so later tests in the same JVM connect directly.
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** The app's banner (applicationID 1000 in res/layout/main.xml), once its tracking task has run. */
	BCADAdView banner() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitForTracking();
		return (BCADAdView) ((ViewGroup) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	/** AsyncTasks run one after another: once this one is done, the tracking tasks before it are too. */
	static void waitForTracking() throws Exception {
		// Waiting on this empty task for at most 10 seconds, then idling the main looper, lets the
		// tracking tasks' results reach the main thread before assertions.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute().get(10, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	String pref(String key) {
		// Null means the flag was never written, which noApplicationIdTracksNothing depends on.
		return app.getSharedPreferences(key, 0).getString(key, null);
	}

	@Test
	public void firstRunOpensTrackingUrlThenTrackingActivity() throws Exception {
		banner();
		assertEquals("APP_TRACKED", pref(KEY));
		// the newest started activity comes first
		assertEquals(AppTrackingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://ads.torvozo.net/apptracking.php?appid=1000&udid=" + ODIN.getODIN1(app), view.getDataString());
		// The first run tracks only through the browser intent, so the server records nothing.
		assertEquals(0, server.requests.size());
	}

	@Test
	public void laterRunSendsBackupRequestOnce() throws Exception {
		app.getSharedPreferences(KEY, 0).edit().putString(KEY, "APP_TRACKED").commit();
		BCADAdView banner = banner();
		assertEquals(1, server.requests.size());
		assertEquals("1000", server.requests.get(0).get("appid"));
		assertEquals(ODIN.getODIN1(app), server.requests.get(0).get("udid"));
		assertEquals(new android.webkit.WebView(app).getSettings().getUserAgentString(), server.requests.get(0).get("ua"));
		assertEquals("APP_TRACKED", pref(BACKUP_KEY));
		assertNull(shadowOf(app).getNextStartedActivity());

		// Setting the same ID again reruns tracking, but the stored backup flag prevents a second
		// request.
		banner.setApplicationID("1000");
		waitForTracking();
		assertEquals(1, server.requests.size());
	}

	@Test
	public void failedBackupRequestIsTriedAgain() throws Exception {
		app.getSharedPreferences(KEY, 0).edit().putString(KEY, "APP_TRACKED").commit();
		// With the server down the backup request fails, and the backup flag is left as an empty
		// string rather than null.
		server.stop();
		BCADAdView banner = banner();
		assertEquals("", pref(BACKUP_KEY));

		server = new TrackingServer();
		// Only the port changes; the proxy host set in setUp still applies.
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		banner.setApplicationID("1000");
		waitForTracking();
		assertEquals(1, server.requests.size());
		assertEquals("APP_TRACKED", pref(BACKUP_KEY));
	}

	@Test
	public void noApplicationIdTracksNothing() throws Exception {
		BCADAdView view = new BCADAdView(app, BCADAdType.BCAD_TYPE_IMAGE, BCADAdSize.BCAD_SIZE_320x50);
		view.setApplicationID("");
		waitForTracking();
		assertNull(pref(KEY));
		assertNull(pref(BACKUP_KEY));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
