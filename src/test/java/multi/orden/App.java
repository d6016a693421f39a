/*
 * Base for the app tests: before each test Start.open gives a fresh main, act replays start
 * actions, and the helpers read results back from the printed lines and the database.
 */
package multi.orden;

import android.database.Cursor;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each test opens main as the start does and acts on it as the start's actions do. */
@RunWith(RobolectricTestRunner.class)
public abstract class App {
	@Before
	public void open() throws Exception {
		Start.open();
	}

	static void act(String... actions) throws Exception {
		for (String a : actions)
			Start.act(a);
	}

	/** The arguments of the last window.FN(...) call that main ran in the page. */
	static JSONArray sent(String fn) throws Exception {
		// Searches from the end, so the latest call wins; the text between the first '(' and the
		// last ')' is wrapped in brackets and parsed, so window.recibirConfig({"a":1}) gives
		// [{"a":1}]. Gives null if the function was never called.
		for (int i = Start.out.size() - 1; i >= 0; i--) {
			String l = Start.out.get(i);
			if (l.startsWith("js: window." + fn + "("))
				return new JSONArray("[" + l.substring(l.indexOf('(') + 1, l.lastIndexOf(')')) + "]");
		}
		return null;
	}

	static boolean printed(String text) {
		Start.flush();
		return Start.out.stream().anyMatch(l -> l.contains(text));
	}

	static String query(String sql) {
		Cursor c = main._db.ExecQuery(sql);
		// First column of the first row, or null when no row matches.
		String s = c.moveToFirst() ? c.getString(0) : null;
		c.close();
		return s;
	}

	static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "UTF-8");
	}

	/** The page's navigation that saves an order for delivery in that many hours from now. */
	static String order(String id, double hours, String estado) throws Exception {
		// Local time to the minute, offset by the given hours; negative hours give a past date, so
		// -3 is three hours ago.
		String fecha = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm").format(System.currentTimeMillis() + (long) (hours * 3600000));
		JSONObject o = new JSONObject().put("id", id).put("cliente", "Cliente " + id).put("telefono", "5355512345")
				.put("tipoEntrega", "domicilio").put("fecha", fecha).put("notas", "").put("precioEnvio", 50)
				.put("estado", estado).put("items_json", "[{\"nombre\":\"Pizza\",\"cantidad\":2}]");
		// The order JSON is URL-encoded into the data parameter, as the page's navigation carries
		// it.
		return "b4a://guardar_orden?data=" + enc(o.toString());
	}
}
