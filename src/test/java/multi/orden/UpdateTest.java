/*
 * Tests update checks against a local HTTP server serving version files: a newer version reaches
 * the page, the same version, an unknown app or a server that is down are only logged, and links
 * open or are refused.
 */
package multi.orden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import updates.UpdateServer;

public class UpdateTest extends App {
	HttpServer server;

	@Before
	public void serve() throws Exception {
		// Two version files: code 3 for the default slug and code 1 under the slug igual.
		Path dir = Files.createTempDirectory("versions");
		Files.writeString(dir.resolve("multiorden.json"), "{\"codigo_version\": 3, \"version_actual\": \"1.2\", \"notas\": \"Arreglos\", "
				+ "\"url_descarga\": \"https://descargas.example/m.apk\", \"obligatoria\": true}");
		Files.writeString(dir.resolve("igual.json"), "{\"codigo_version\": 1, \"version_actual\": \"1.0\", \"notas\": \"\", \"url_descarga\": \"\", \"obligatoria\": false}");
		// Port 0 lets the system pick a free port, which is read back for the URL.
		server = UpdateServer.start(0, dir.toString());
		main._url_version_check = "http://127.0.0.1:" + server.getAddress().getPort() + "/wp-json/app/v1/version";
	}

	@After
	public void stop() {
		server.stop(0);
	}

	@Test
	public void aNewerVersionReachesThePage() throws Exception {
		// The check runs on an HTTP thread, so wait 2 gives it real time before the result is
		// read.
		act("b4a://verificar_actualizacion", "wait 2");
		JSONObject u = sent("recibirActualizacion").getJSONObject(0);
		assertEquals("1.2", u.getString("versionActual"));
		assertEquals("Arreglos", u.getString("notas"));
		assertEquals("https://descargas.example/m.apk", u.getString("urlDescarga"));
		// A true obligatoria reaches the page as "1".
		assertEquals("1", u.getString("obligatoria"));
	}

	@Test
	public void theSameVersionIsNotSent() throws Exception {
		main._app_slug = "igual";
		act("b4a://verificar_actualizacion", "wait 2");
		// The server and installed codes are both 1, so nothing is sent.
		assertTrue(printed("VerificarActualizacion: servidor=1 | instalado=1"));
		assertNull(sent("recibirActualizacion"));
	}

	@Test
	public void anUnknownAppIsLogged() throws Exception {
		main._app_slug = "otra";
		act("b4a://verificar_actualizacion", "wait 2");
		// An unknown slug gives a reply without codigo_version.
		assertTrue(printed("VerificarActualizacion: respuesta sin 'codigo_version'"));
		assertNull(sent("recibirActualizacion"));
	}

	@Test
	public void aServerThatIsDownIsLogged() throws Exception {
		// Stopped before the check, so the connection itself fails.
		server.stop(0);
		act("b4a://verificar_actualizacion", "wait 2");
		assertTrue(printed("VerificarActualizacion: fallo de red -- java.net.ConnectException"));
	}

	@Test
	public void abrirDescargaOpensTheUrl() throws Exception {
		act("b4a://abrir_descarga?url=" + enc("https://descargas.example/m.apk"));
		assertTrue(printed("activity: android.intent.action.VIEW https://descargas.example/m.apk"));
	}

	@Test
	public void outsideLinksOpenAndOthersAreRefused() throws Exception {
		act("https://wa.me/5355512345", "tel:5355512345", "http://otro.example/", "file:///android_asset/index.html");
		assertTrue(printed("activity: android.intent.action.VIEW https://wa.me/5355512345"));
		assertTrue(printed("activity: android.intent.action.VIEW tel:5355512345"));
		// wa.me and tel open, and exactly one of the other two is refused with a toast.
		assertEquals(1, Start.out.stream().filter(l -> l.equals("toast: Enlace no permitido dentro de la app.")).count());

		// With checkActivities on, starting an activity nothing handles throws, as on a device
		// without a mail app.
		shadowOf(Start.app()).checkActivities(true);
		act("mailto:ana@example.com");
		assertTrue(printed("toast: Aplicación no instalada."));
	}
}
