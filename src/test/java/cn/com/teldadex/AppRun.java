package cn.com.teldadex;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import readerservice.ReaderService;

/** Runs the app as Android would under Robolectric, against the reader service stand-in. */
public final class AppRun {
	public static ReaderService service;

	private AppRun() {
	}

	/**
	 * Starts the stand-in once per JVM, points the JVM's HTTP and HTTPS proxies at it and trusts its
	 * certificate; registers the device key store's stand-in.
	 */
	public static synchronized ReaderService service() {
		if (service == null) {
			java.security.Security.removeProvider("AndroidKeyStore");
			java.security.Security.addProvider(new keystore.AndroidKeyStoreStandIn());
			try {
				// Port 0 lets the system pick a free port, which is read back later through port()
				// and tunnelPort().
				service = ReaderService.start(0);
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			// The socket factory and the proxy properties are JVM-wide, so they are set once,
			// under the method's lock.
			javax.net.ssl.HttpsURLConnection.setDefaultSSLSocketFactory(service.tlsContext().getSocketFactory());
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("https.proxyHost", "127.0.0.1");
			serviceUp();
		}
		return service;
	}

	/** Points both proxies at a closed port; serviceUp() points them back. */
	public static void serviceDown() throws java.io.IOException {
		// Binding port 0 and closing at once yields a port that was free a moment ago, so
		// connections through the proxy are refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		System.setProperty("https.proxyPort", String.valueOf(closed.getLocalPort()));
	}

	public static void serviceUp() {
		System.setProperty("http.proxyPort", String.valueOf(service.port()));
		// HTTPS goes to a separate tunnel port, not the HTTP port.
		System.setProperty("https.proxyPort", String.valueOf(service.tunnelPort()));
	}

	/** Install-time permissions, as Android grants them to an app that targets SDK 19. */
	public static void grantPermissions() {
		Application app = RuntimeEnvironment.getApplication();
		Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
				android.Manifest.permission.ACCESS_WIFI_STATE, android.Manifest.permission.INTERNET);
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			// Idling runs everything posted to the main looper, such as task results, before the
			// condition is tested; the sleep gives background threads time.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// Restores the interrupt flag and keeps polling until the deadline.
				Thread.currentThread().interrupt();
			}
		}
		return false;
	}

	/**
	 * Lets the background work a test started finish and deliver to the main looper, so that none of
	 * it lands in the next test: the AsyncTask pool idle and the looper quiet for 200 ms.
	 */
	public static void settle() {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		final int[] quiet = { 0 };
		// quiet counts consecutive checks that find no active or queued task and resets otherwise;
		// needing more than 10 checks about 20 ms apart means roughly 200 ms of calm, and after 10
		// s it gives up without failing.
		waitFor(() -> (quiet[0] = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? quiet[0] + 1 : 0) > 10);
	}

	/** Starts the activity the given one asked for last, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Consumes the recorded intent; returns null when the activity started nothing.
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		// Building with the intent hands its extras to the new activity.
		return (T) Robolectric.buildActivity(activityClass(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the visible text views of the activity's window, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View view, List<String> out) {
		// A hidden view ends the walk for its whole subtree, so the children of a gone layout are
		// never read.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are text views too, so their text is collected as well.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), out);
			}
		}
	}
}
