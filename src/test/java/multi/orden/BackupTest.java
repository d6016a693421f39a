/*
 * Tests export and import of the database: export shares the database file through a content URI,
 * and import replaces the database with a picked file after keeping a copy of the current one, and
 * reports a cancelled or unreadable pick.
 */
package multi.orden;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

public class BackupTest extends App {
	/** Exports the database and answers the uri that the share chooser got. */
	static Uri export() throws Exception {
		act("b4a://exportar_bd");
		// The chooser's printed description carries the inner share intent, whose STREAM extra
		// holds the provider URI.
		Matcher m = Pattern.compile("android.intent.extra.STREAM=(content://multi\\.orden\\.provider/\\S+)").matcher(String.join("\n", Start.out));
		assertTrue(m.find());
		return Uri.parse(m.group(1));
	}

	@Test
	public void exportSharesTheDatabase() throws Exception {
		act(order("a", 5, "pendiente"));
		Uri uri = export();
		assertTrue(printed("activity: android.intent.action.CHOOSER null null { android.intent.extra.INTENT=[android.intent.action.SEND null application/octet-stream"));
		// flags=1 is Intent.FLAG_GRANT_READ_URI_PERMISSION on the inner SEND intent, closing the
		// description.
		assertTrue(printed(uri + " } flags=1]"));
		// What the URI serves equals the database file byte for byte.
		assertArrayEquals(Files.readAllBytes(new File(Start.app().getFilesDir(), "multiorden.db").toPath()),
				Start.app().getContentResolver().openInputStream(uri).readAllBytes());
	}

	@Test
	public void importReplacesTheDatabaseAfterABackup() throws Exception {
		act(order("exportada", 5, "pendiente"));
		Uri uri = export();
		// Changes are made after the export, then the file under the cache folder named by the
		// URI's last segment is picked.
		act("b4a://eliminar_orden?id=exportada", order("nueva", 5, "pendiente"), "b4a://importar_bd", "pick shared/" + uri.getLastPathSegment());
		assertTrue(printed("showToast('Base de datos importada. Cierra y abre la app.', false)"));
		// Exactly one copy of the replaced database is kept.
		assertEquals(1, Start.app().getFilesDir().list((d, n) -> n.startsWith("multiorden_antes_de_importar_")).length);
		act("b4a://arranque");
		// After import only the exported order remains: the deletion and the new order made
		// afterwards are gone.
		assertEquals("exportada", sent("recibirDatosGlobales").getJSONArray(0).getJSONObject(0).getString("id"));
		assertEquals(1, sent("recibirDatosGlobales").getJSONArray(0).length());
	}

	@Test
	public void cancellingTheChooserChangesNothing() throws Exception {
		act("b4a://importar_bd", "pick");
		assertTrue(printed("ImportarBaseDatos: cancelado por el usuario"));
	}

	@Test
	public void aFileThatCannotBeReadIsReportedAndTheAppGoesOn() throws Exception {
		// An absolute path is used as is; the missing file makes import fail and the earlier order
		// must survive.
		act(order("a", 5, "pendiente"), "b4a://importar_bd", "pick /no/existe.db");
		assertTrue(printed("showToast('No se pudo importar el archivo. Verifica que sea un backup v\u00e1lido.', true)"));
		act("b4a://arranque");
		assertEquals("a", sent("recibirDatosGlobales").getJSONArray(0).getJSONObject(0).getString("id"));
	}
}
