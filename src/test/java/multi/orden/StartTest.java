/*
 * Tests the first start: tables and the trial licence exist, the page is loaded, arranque sends
 * the config, data and licence, and the back key sends the app to the background instead of
 * closing it.
 */
package multi.orden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class StartTest extends App {
	@Test
	public void startCreatesTablesAndTrialAndShowsThePage() throws Exception {
		// All six tables must exist after the first start.
		assertEquals("6", query("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name IN "
				+ "('orders', 'clients', 'products', 'config', 'license', 'payment_sms_log')"));
		assertEquals("1", query("SELECT activa FROM license WHERE id = 1"));
		assertTrue(main._licenciaactiva());
		assertEquals("file:///android_asset/index.html", shadowOf(Start.webView()).getLastLoadedUrl());
		assertTrue(Start.app().getAssets().open("index.html").read() > 0);
	}

	@Test
	public void arranqueSendsConfigDataAndLicence() throws Exception {
		act("b4a://arranque");
		assertEquals("purple", sent("recibirConfig").getJSONObject(0).getString("theme"));
		assertEquals("[[],[],[]]", sent("recibirDatosGlobales").toString());
		JSONObject lic = sent("recibirLicencia").getJSONObject(0);
		assertEquals("0", lic.getString("vencida"));
		// A fresh trial has between 28 and 30 days left.
		assertTrue(lic.getDouble("diasRestantes") > 28 && lic.getDouble("diasRestantes") <= 30);
		assertTrue(lic.getString("codigo").matches("\\d\\d"));
		// The amount due is 500 plus the two-digit code as cents: code 37 gives 500.37.
		assertEquals(500 + lic.getInt("codigo") / 100.0, lic.getDouble("montoAPagar"), 1e-9);
		// The fixed ANDROID_ID that Start.open sets.
		assertEquals("a1b2c3d4e5f60718", lic.getString("deviceId"));
	}

	@Test
	public void backKeySendsTheAppToTheBackground() throws Exception {
		// Key 4 is KeyEvent.KEYCODE_BACK.
		act("key 4");
		assertTrue(shadowOf(Start.activity).isTaskMovedToBack());
		assertFalse(Start.activity.isFinishing());
	}
}
