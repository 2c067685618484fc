/*
 * Robolectric tests of the banner view and its child web view, checking that XML attributes and
 * fields reach the generated ad page and that loads are refused until the refresh interval passes.
 * They also check that loading on window visibility can be switched off, that listener callbacks
 * and click intents follow page events, and that text ads briefly show a credit label. The web
 * view's measured size is checked too, doubled at xhdpi when density sizing is on, along with
 * ODIN-1 hashing.
 */
package torvozo.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BCADAdViewTest {
	Application app = RuntimeEnvironment.getApplication();

	/**
	 * The ad view keeps its web view as child 0; a credit label, while shown, is child 1.
	 */
	static BCADAdViewWebView webView(BCADAdView view) {
		return (BCADAdViewWebView) view.getChildAt(0);
	}

	/** The page as the web view reads it from its data URL: up to any '#', percent escapes decoded. */
	static String page(BCADAdView view) {
		// Null when nothing has been loaded yet; the returned text still starts with the mime type
		// and a comma, which the contains checks ignore.
		ShadowWebView.LoadData loaded = shadowOf((WebView) webView(view)).getLastLoadData();
		return loaded == null ? null : Uri.parse("data:" + loaded.mimeType + "," + loaded.data).getSchemeSpecificPart();
	}

	static WebViewClient client(BCADAdView view) {
		return shadowOf((WebView) webView(view)).getWebViewClient();
	}

	static void assertContains(String page, String... parts) {
		for (String part : parts) assertTrue(part + " in " + page, page.contains(part));
	}

	@Test
	public void odin1IsSha1HexOfAndroidId() {
		// No ANDROID_ID has been put in this test yet, so an empty string is expected.
		assertEquals("", ODIN.getODIN1(app));
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", ODIN.getODIN1(app));
	}

	@Test
	public void xmlAttributesReachTheAdPage() {
		// Attribute values are strings as in a layout; with adSize custom, customAdSize 300x100
		// must drive both imgsize and the div's CSS width and height.
		BCADAdView view = new BCADAdView(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.partnerID, "77")
				.addAttribute(R.attr.applicationID, "app9")
				.addAttribute(R.attr.adType, "text")
				.addAttribute(R.attr.adSize, "custom")
				.addAttribute(R.attr.customAdSize, "300x100")
				.build());
		view.loadRequest(null);
		assertContains(page(view), "partnerid:77,", "get:'text'", "imgsize:'300x100'", "appid:'app9'",
				"div{width:300px;height:100px;");
	}

	@Test
	public void loadRequestWritesAdParameters() {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "abc");
		BCADAdView view = new BCADAdView(app, BCADAdType.BCAD_TYPE_IMAGE, BCADAdSize.BCAD_SIZE_320x50);
		// partnerID is a public field set directly; the page writes it unquoted, while the other
		// values are quoted.
		view.partnerID = "5";
		BCADRequest request = new BCADRequest();
		request.autorefresh = 60;
		view.loadRequest(request);
		// appid is empty because this constructor sets none, and udid is ODIN-1 of the ANDROID_ID
		// put above.
		assertContains(page(view), "partnerid:5,", "get:'image'", "imgsize:'320x50'",
				"udid:'a9993e364706816aba3e25717850c26c9cd0d89d'", "appid:''", "autorefresh:'60',", "browser:'app_android'",
				"<script type='text/javascript' src='https://js.torvozo.net/bcads.js'></script>");
	}

	@Test
	public void secondLoadWithinExpiryIsRefused() throws Exception {
		BCADAdViewWebView web = webView(new BCADAdView(app, BCADAdType.BCAD_TYPE_IMAGE, BCADAdSize.BCAD_SIZE_320x50));
		// The first load succeeds, and an immediate second one is refused, even with a 1-second
		// refresh request; after 1.1 s of real time that request loads, so the interval counts
		// from the first load.
		assertTrue(web.loadRequest(null));
		assertFalse(web.loadRequest(null));
		BCADRequest request = new BCADRequest();
		request.autorefresh = 1;
		assertFalse(web.loadRequest(request));
		Thread.sleep(1100);
		assertTrue(web.loadRequest(request));
	}

	@Test
	public void loadsWhenWindowTurnsVisibleUnlessAutoLoadIsOff() {
		BCADAdView view = new BCADAdView(app, BCADAdType.BCAD_TYPE_IMAGE, BCADAdSize.BCAD_SIZE_320x50);
		// Dispatching VISIBLE alone triggers the automatic load; finding bcads_vars shows that a
		// page was loaded.
		view.dispatchWindowVisibilityChanged(View.VISIBLE);
		assertContains(page(view), "bcads_vars");

		BCADAdView manual = new BCADAdView(app, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.autoLoadRequest, "false").build());
		manual.dispatchWindowVisibilityChanged(View.VISIBLE);
		assertNull(page(manual));
	}

	@Test
	public void listenerHearsLoadFinishAndClick() {
		List<String> heard = new ArrayList<>();
		BCADAdView view = new BCADAdView(app, BCADAdType.BCAD_TYPE_IMAGE, BCADAdSize.BCAD_SIZE_320x50);
		view.setListener(new BCADAdViewListener() {
			public void BCADAdViewWillLoadAd() { heard.add("will load"); }
			public void BCADAdViewDidLoadAd() { heard.add("did load"); }
			public void BCADAdViewWillLeaveApplication() { heard.add("will leave"); }
		});
		view.loadRequest(null);
		// The client callbacks are driven by hand because Robolectric's web view loads no page;
		// returning true means the click is handed to an ACTION_VIEW intent instead of the web
		// view.
		client(view).onPageFinished(webView(view), "about:blank");
		assertTrue(client(view).shouldOverrideUrlLoading(webView(view), "http://ads.torvozo.net/click"));
		assertEquals(List.of("will load", "did load", "will leave"), heard);

		Intent click = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, click.getAction());
		assertEquals("http://ads.torvozo.net/click", click.getDataString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, view.getChildCount()); // no credit label on an image ad
	}

	@Test
	public void textAdShowsCreditLabelThatFadesOut() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BCADAdView view = new BCADAdView(activity, BCADAdType.BCAD_TYPE_TEXT, BCADAdSize.BCAD_SIZE_320x50);
		activity.setContentView(view);
		view.loadRequest(null);
		client(view).onPageFinished(webView(view), "about:blank");
		// Just after the page finishes no label is shown; it appears within a second and is gone
		// again after five seconds in all.
		assertEquals(1, view.getChildCount());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Ads by TorvoZo", ((TextView) view.getChildAt(1)).getText().toString());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, view.getChildCount());
	}

	/**
	 * Measuring with specs of 0 (unspecified) makes the web view report the size it asks for.
	 */
	String measure(BCADAdSize size, String customAdSize, boolean enableDensitySize) {
		BCADAdView view = new BCADAdView(app, BCADAdType.BCAD_TYPE_IMAGE, size);
		view.customAdSize = customAdSize;
		view.enableDensitySize = enableDensitySize;
		view.loadRequest(null);
		webView(view).measure(0, 0);
		return webView(view).getMeasuredWidth() + "x" + webView(view).getMeasuredHeight();
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void webViewMeasuresItsAdSize() {
		// At xhdpi (density 2), 320x50 doubles to 640x100 with density sizing on and stays 320x50
		// with it off, and custom 300x250 becomes 600x500. A custom size without an x measures the
		// same 640x100 as 320x50.
		assertEquals("640x100", measure(BCADAdSize.BCAD_SIZE_320x50, "320x50", true));
		assertEquals("320x50", measure(BCADAdSize.BCAD_SIZE_320x50, "320x50", false));
		assertEquals("600x500", measure(BCADAdSize.BCAD_SIZE_CUSTOM, "300x250", true));
		assertEquals("640x100", measure(BCADAdSize.BCAD_SIZE_CUSTOM, "300", true));
	}
}
