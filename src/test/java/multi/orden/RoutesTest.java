package multi.orden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.junit.Test;

public class RoutesTest extends App {
	/**
	 * A whole appConfig as the page sends it, with a name other than the default.
	 */
	static final String CONFIG = "{\"bizName\":\"Dulce Ana\",\"theme\":\"green\",\"isDarkMode\":true,\"customFields\":[],\"deliveryPrice\":50}";

	/**
	 * arranque sends orders, clients and products in that order, so 0, 1 and 2 pick one list.
	 */
	JSONArray datos(int i) throws Exception {
		act("b4a://arranque");
		return sent("recibirDatosGlobales").getJSONArray(i);
	}

	@Test
	public void guardarConfigIsSentBackByArranque() throws Exception {
		act("b4a://guardar_config?data=" + enc(CONFIG), "b4a://arranque");
		assertEquals("Dulce Ana", sent("recibirConfig").getJSONObject(0).getString("bizName"));
	}

	@Test
	public void corruptConfigIsResetToTheDefault() throws Exception {
		// Unparseable JSON in the stored config must give the default theme and overwrite the row.
		main._db.ExecNonQuery("UPDATE config SET value_json = '{roto' WHERE key = 'appConfig'");
		act("b4a://arranque");
		assertEquals("purple", sent("recibirConfig").getJSONObject(0).getString("theme"));
		assertTrue(query("SELECT value_json FROM config").startsWith("{\"bizName\":\"\""));
	}

	@Test
	public void guardarOrdenSavesOrdersNewestFirst() throws Exception {
		// b is saved after a, and arranque lists it first.
		act(order("a", 5, "pendiente"), order("b", 50, "pendiente"));
		JSONArray orders = datos(0);
		assertEquals("b", orders.getJSONObject(0).getString("id"));
		assertEquals("Cliente a", orders.getJSONObject(1).getString("cliente"));
		// The shipping price comes back as the number 50, not a string.
		assertEquals(50, orders.getJSONObject(1).get("precioEnvio"));
	}

	@Test
	public void actualizarEstadoChangesTheOrder() throws Exception {
		act(order("a", 5, "pendiente"), "b4a://actualizar_estado?id=a&estado=listo");
		assertEquals("listo", datos(0).getJSONObject(0).getString("estado"));
	}

	@Test
	public void eliminarOrdenDeletesIt() throws Exception {
		act(order("a", 5, "pendiente"), order("b", 6, "pendiente"), "b4a://eliminar_orden?id=a");
		assertEquals(1, datos(0).length());
		assertEquals("b", datos(0).getJSONObject(0).getString("id"));
	}

	@Test
	public void guardarClienteSavesClients() throws Exception {
		act("b4a://guardar_cliente?nombre=Ana%20P%C3%A9rez&telefono=5355512345", "b4a://guardar_cliente?nombre=Luis&telefono=5355500000");
		// The encoded name arrives decoded: %C3%A9 is é.
		assertEquals("[{\"nombre\":\"Ana Pérez\",\"telefono\":\"5355512345\"},{\"nombre\":\"Luis\",\"telefono\":\"5355500000\"}]", datos(1).toString());
	}

	@Test
	public void guardarProductoSavesPricesAsNumbers() throws Exception {
		act("b4a://guardar_producto?nombre=Pizza&precio=300&costo=120", "b4a://guardar_producto?nombre=Refresco&precio=80.5&costo=40");
		// Prices are stored as numbers, with 80.5 kept as a decimal.
		assertEquals("[{\"nombre\":\"Pizza\",\"precio\":300,\"costo\":120},{\"nombre\":\"Refresco\",\"precio\":80.5,\"costo\":40}]", datos(2).toString());
	}

	@Test
	public void limpiarBdEmptiesDataButKeepsLicenceAndConfig() throws Exception {
		// Orders, clients and products are cleared, while the config and a valid licence remain.
		act(order("a", 5, "pendiente"), "b4a://guardar_cliente?nombre=Luis&telefono=1", "b4a://guardar_producto?nombre=Pan&precio=10&costo=5",
				"b4a://guardar_config?data=" + enc(CONFIG), "b4a://limpiar_bd", "b4a://arranque");
		assertEquals("[[],[],[]]", sent("recibirDatosGlobales").toString());
		assertEquals("Dulce Ana", sent("recibirConfig").getJSONObject(0).getString("bizName"));
		assertTrue(main._licenciaactiva());
	}

	@Test
	public void consultarLicenciaSendsTheLicence() throws Exception {
		act("b4a://consultar_licencia");
		assertEquals(query("SELECT codigo FROM license"), sent("recibirLicencia").getJSONObject(0).getString("codigo"));
	}

	@Test
	public void aceptarTerminosSetsTheFlagAndSendsTheLicenceAgain() throws Exception {
		act("b4a://aceptar_terminos");
		assertEquals(1, sent("recibirLicencia").getJSONObject(0).getInt("aceptoTerminos"));
	}

	@Test
	public void activarManualRefusesAWrongCode() throws Exception {
		// Expiry and signature joined, so any change to either shows.
		String before = query("SELECT fecha_vencimiento || firma FROM license");
		act("b4a://activar_manual?clave=123456");
		assertTrue(printed("showToast('Código incorrecto', true)"));
		assertEquals(before, query("SELECT fecha_vencimiento || firma FROM license"));
		assertNull(sent("recibirLicenciaActivada"));
	}

	@Test
	public void gatedRoutesAreRefusedWhenTheLicenceIsTamperedWithOrExpired() throws Exception {
		// Changing the expiry without re-signing makes the licence invalid, and every gated route
		// is refused.
		main._db.ExecNonQuery("UPDATE license SET fecha_vencimiento = '12/31/2099' WHERE id = 1");
		assertFalse(main._licenciaactiva());
		act(order("a", 5, "pendiente"), "b4a://guardar_cliente?nombre=Luis&telefono=1", "b4a://guardar_producto?nombre=Pan&precio=10&costo=5");
		assertTrue(printed("showToast('Activa tu licencia para guardar órdenes', true); window.openLicenseModal"));
		assertTrue(printed("BLOQUEADO: guardar_cliente") && printed("BLOQUEADO: guardar_producto"));
		act("b4a://arranque");
		assertEquals("[[],[],[]]", sent("recibirDatosGlobales").toString());

		// Re-signed, the signature matches, but a past date still leaves the licence inactive.
		main._db.ExecNonQuery("UPDATE license SET fecha_vencimiento = '01/01/2020' WHERE id = 1");
		main._refirmarlicencia();
		assertFalse(main._licenciaactiva());
		act(order("a", 5, "pendiente"), "b4a://actualizar_estado?id=a&estado=listo", "b4a://eliminar_orden?id=a");
		assertTrue(printed("BLOQUEADO: actualizar_estado") && printed("BLOQUEADO: eliminar_orden"));
	}

	@Test
	public void extraerParametroFindsTheNameAtTheStartOrAfterAnAmpersand() throws Exception {
		// The name must stand at the start or after '&', so xid=1 is skipped and 2 is found; an
		// absent name gives "".
		assertEquals("2", main._extraerparametro("xid=1&id=2", "id"));
		assertEquals("5", main._extraerparametro("id=5&estado=listo", "id"));
		assertEquals("", main._extraerparametro("estado=listo", "id"));
	}
}
