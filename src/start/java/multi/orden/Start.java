/*
 * Open resets the static state that a new process would not carry, then builds main, and the test
 * method hands each action line to act. After every step, idle advances the main looper and flush
 * turns new B4A logs, toasts, started activities, new notifications and started services into
 * lines kept in out. A service class is built once and reused, so a second start reaches the same
 * instance. Page prints each script main evaluates, after flushing, so output keeps the order in
 * which things happened.
 */
package multi.orden;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.core.content.FileProvider;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: opens the real main activity in Robolectric, as Android would, and plays the device and the user
 * from the file -Dactions names, one action a line, printing what the app does as it happens:
 *   a URL            the page navigates there (the WebView's client decides)
 *   wait N           N seconds pass (timers, handlers and the wall clock)
 *   key N            key N is pressed
 *   grant|deny P     the user's answer to the app's request for permission P (before any request: P is set)
 *   sms FROM TEXT    one SMS part arrives, as Android broadcasts it
 *   alarm            the next alarm the app set goes off
 *   pick [PATH]      the user picks that file (a relative path: in the app's cache folder) in the file chooser,
 *                    or cancels it
 * Update checks go to -Dupdates=URL (the update server stand-in on this machine, see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** Everything the start printed, a line each. */
	public static final List<String> out = new ArrayList<String>();
	static main activity;
	static ActivityController<main> controller;
	/**
	 * One controller per service class name, so repeated starts reach the same instance and a test
	 * can destroy it.
	 */
	static final HashMap<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	/**
	 * Notification ids already printed; a later notification reusing an id is not printed again.
	 */
	static final HashSet<Integer> notified = new HashSet<Integer>();
	/**
	 * How many B4A log lines and toasts were already printed; flush prints only entries past these
	 * counts, and open sets both back to zero.
	 */
	static int logs, toasts;

	/** The page: every script that main runs in it is printed. */
	@Implements(WebView.class)
	public static class Page extends ShadowWebView {
		@Implementation
		protected void evaluateJavascript(String script, ValueCallback<String> callback) {
			// Flushing first puts logs and toasts produced before the script above it in the
			// output.
			flush();
			say("js: " + script);
		}
	}

	@Test
	public void start() throws Exception {
		open();
		// Blank lines and lines starting with # are skipped; every other line is trimmed before it
		// is acted on.
		for (String line : Files.readAllLines(Paths.get(System.getProperty("actions"))))
			if (!line.isBlank() && !line.trim().startsWith("#"))
				act(line.trim());
	}

	/** Opens main in a new process: its statics (and the FileProvider's) start over, as in a process that Android starts. */
	public static main open() throws Exception {
		out.clear();
		services.clear();
		notified.clear();
		logs = toasts = 0;
		// Clearing main's statics and its processGlobalsRun flag makes the next setup behave as a
		// first creation in a new process.
		main.processBA = null;
		main.mostCurrent = null;
		main.isFirst = true;
		main.afterFirstLayout = false;
		Field f = main.class.getDeclaredField("processGlobalsRun");
		f.setAccessible(true);
		f.set(null, false);
		// FileProvider keeps its parsed paths in a static map; clearing it makes them load again
		// for this run.
		f = FileProvider.class.getDeclaredField("sCache");
		f.setAccessible(true);
		((Map<?, ?>) f.get(null)).clear();
		recordatorioservice.processBA = null;
		// A fixed ANDROID_ID makes the licence's deviceId known in advance.
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		controller = Robolectric.buildActivity(main.class).setup();
		activity = controller.get();
		// Runs 200 ms of looper time so work main posted during creation has run before any
		// action.
		idle(200);
		// Set only after setup, so anything main did while starting used its own URL.
		if (System.getProperty("updates") != null)
			main._url_version_check = System.getProperty("updates");
		return activity;
	}

	public static void act(String action) throws Exception {
		// At most three pieces, so an SMS body keeps its spaces: "sms PAGOXMOVIL hola que tal"
		// gives w[2] = "hola que tal".
		String[] w = action.split(" ", 3);
		switch (w[0]) {
		case "wait":
			// Each tenth of a second sleeps for real and advances looper time by 100 ms, so "wait
			// 2.5" runs 25 rounds and work done on other threads, such as HTTP jobs, has real time
			// to finish.
			for (int i = 0; i < Double.parseDouble(w[1]) * 10; i++) {
				Thread.sleep(100);
				idle(100);
			}
			break;
		case "key":
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, Integer.parseInt(w[1])));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, Integer.parseInt(w[1])));
			idle(0);
			// If the app moved its task to the back without finishing, the activity is paused and
			// stopped as leaving the screen would do.
			if (shadowOf(activity).isTaskMovedToBack() && !activity.isFinishing())
				controller.pause().stop();
			break;
		case "grant":
		case "deny":
			boolean granted = w[0].equals("grant");
			// The permission state changes first, so checks made inside the callback see the
			// answer; when nothing was requested, only the state changes.
			if (granted)
				shadowOf(app()).grantPermissions(w[1]);
			else
				shadowOf(app()).denyPermissions(w[1]);
			ShadowActivity.PermissionsRequest r = shadowOf(activity).getLastRequestedPermission();
			if (r != null)
				activity.onRequestPermissionsResult(r.requestCode, new String[] {w[1]}, new int[] {granted ? 0 : -1});
			break;
		case "sms":
			Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
			sms.putExtra("pdus", new Object[] {pdu(w[1], w[2])});
			sms.putExtra("format", "3gpp");
			app().sendBroadcast(sms);
			break;
		case "alarm":
			AlarmManager am = app().getSystemService(AlarmManager.class);
			// Fires the earliest alarm the app has scheduled.
			shadowOf(am).fireAlarm(shadowOf(am).peekNextScheduledAlarm());
			break;
		case "pick":
			java.io.File file = new java.io.File(w.length > 1 ? w[1] : "");
			// A relative path is taken under the cache folder, so "pick shared/x.db" means
			// cacheDir/shared/x.db; with no path the result carries no data.
			Intent picked = w.length > 1 ? new Intent().setData(Uri.fromFile(file.isAbsolute() ? file : new java.io.File(app().getCacheDir(), w[1]))) : null;
			// Answers the latest activity started for a result, which is the chooser main opened.
			shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
					picked == null ? main.RESULT_CANCELED : main.RESULT_OK, picked);
			break;
		default:
			// Any other line is offered to the page's WebView client as a navigation, and the
			// client decides what happens.
			shadowOf(webView()).getWebViewClient().shouldOverrideUrlLoading(webView(), action);
		}
		// Runs what the action posted and prints it.
		idle(0);
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	public static WebView webView() {
		// Read through main.mostCurrent, so it follows a recreated activity.
		return main.mostCurrent._webview1.getObject();
	}

	/** Runs what is due on the main looper after ms more of its time, then prints what happened. */
	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		flush();
	}

	static void say(String line) {
		out.add(line);
		System.out.println(line);
	}

	static void flush() {
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("B4A");
		for (; logs < log.size(); logs++)
			say(log.get(logs).msg);
		for (; toasts < ShadowToast.shownToastCount(); toasts++)
			say("toast: " + ShadowToast.getTextOfLatestToast());
		Intent i;
		while ((i = shadowOf(app()).getNextStartedActivity()) != null)
			say("activity: " + describe(i));
		for (StatusBarNotification n : app().getSystemService(NotificationManager.class).getActiveNotifications())
			if (notified.add(n.getId()))
				say("notification: " + n.getId() + " " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)
						+ " | " + n.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
		// Each started service is printed, built and created on its first start, then given a
		// start command; flushing inside the loop prints what that start did, including further
		// services, right after it.
		while ((i = shadowOf(app()).getNextStartedService()) != null) {
			String name = i.getComponent().getClassName();
			say("service: " + name);
			ServiceController<?> s = services.get(name);
			try {
				if (s == null)
					services.put(name, s = Robolectric.buildService(Class.forName(name).asSubclass(android.app.Service.class), i).create());
			} catch (ClassNotFoundException e) {
				throw new RuntimeException(e);
			}
			s.withIntent(i).startCommand(0, 1);
			flush();
		}
	}

	/** action data type extras; an intent inside the extras is described the same way. */
	static String describe(Intent i) {
		// Gives "action data type {", then " key=value" for each extra and a closing " }"; an
		// Intent extra is described the same way inside brackets with its flags, and an array
		// extra is listed element by element.
		StringBuilder s = new StringBuilder(i.getAction() + " " + i.getData() + " " + i.getType() + " {");
		Bundle b = i.getExtras();
		if (b != null)
			for (String k : b.keySet())
				s.append(" " + k + "=" + (b.get(k) instanceof Intent ? "[" + describe((Intent) b.get(k)) + " flags=" + ((Intent) b.get(k)).getFlags() + "]"
						: b.get(k) instanceof Object[] ? Arrays.toString((Object[]) b.get(k)) : b.get(k)));
		return s + " }";
	}

	/** An SMS-DELIVER pdu: alphanumeric sender in 7-bit packing, body in UCS-2 (up to 70 characters). */
	static byte[] pdu(String from, String body) {
		ByteArrayOutputStream p = new ByteArrayOutputStream();
		p.write(0);
		p.write(4);
		// Sender length in semi-octets: 10 characters take 70 bits, which round up to 9 octets,
		// and (70 + 3) / 4 = 18.
		p.write((7 * from.length() + 3) / 4);
		p.write(0xD0);
		int bits = 0, acc = 0;
		// Characters are packed 7 bits each, lowest bits first: acc gathers bits and every full
		// octet is written out, with bits carried to the next character.
		for (char c : from.toCharArray()) {
			acc |= (c & 0x7F) << bits;
			for (bits += 7; bits >= 8; bits -= 8, acc >>= 8)
				p.write(acc & 0xFF);
		}
		// Bits left after the last character fill one final octet.
		if (bits > 0)
			p.write(acc);
		byte[] text = body.getBytes(StandardCharsets.UTF_16BE);
		// The last of these bytes is the body length in octets; UTF-16BE takes two per character,
		// so 70 characters give 140.
		p.writeBytes(new byte[] {0, 8, 0x62, 0x21, 0x51, 0x21, 0, 0, 0, (byte) text.length});
		p.writeBytes(text);
		return p.toByteArray();
	}
}
