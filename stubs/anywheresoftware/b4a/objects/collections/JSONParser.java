// Stand-in for the B4A runtime's JSON library, on Android's org.json.
package anywheresoftware.b4a.objects.collections;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	/** The top-level object as a Map; nested objects and arrays stay as org.json values. */
	public Map NextObject() throws Exception {
		JSONObject o = new JSONObject(text);
		Map m = new Map();
		m.setObject(new LinkedHashMap<Object, Object>());
		for (Iterator<String> keys = o.keys(); keys.hasNext();) {
			String k = keys.next();
			m.Put(k, o.get(k));
		}
		return m;
	}

	public static class JSONGenerator {
		private Object json;

		public void Initialize(Map map) {
			json = new JSONObject(map.getObject());
		}

		public void Initialize2(List list) {
			json = new JSONArray(list.getObject());
		}

		public String ToString() {
			return json.toString();
		}
	}
}
