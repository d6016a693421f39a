/*
 * Tests payment SMS handling: parts are joined, then _procesarsmspago checks the sender, currency,
 * wording and amount, logs each transaction once with its origin, and extends the licence when the
 * amount matches the price and code.
 */
package multi.orden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import anywheresoftware.b4a.keywords.DateTime;

import org.junit.Test;

public class SmsTest extends App {
	/**
	 * Two parts of one message, joined only when read together.
	 */
	static final String PART1 = "Usted ha recibido una transferencia de 512.34 CUP desde la cuenta";
	static final String PART2 = " 9205. Nro. Transaccion: TM4815162342";

	static String log(String column, String id) {
		return query("SELECT " + column + " FROM payment_sms_log WHERE id_transaccion = '" + id + "'");
	}

	@Test
	public void partsOfOneMessageAreJoinedCheckedAndLogged() throws Exception {
		String licence = query("SELECT fecha_vencimiento || firma FROM license");
		// wait 2.5 lets the interceptor start after the grant, then both parts arrive back to
		// back.
		act("grant android.permission.RECEIVE_SMS", "wait 2.5", "sms PAGOXMOVIL " + PART1, "sms PAGOXMOVIL " + PART2);
		// Parts are not joined as they arrive, only after a later wait.
		assertFalse(printed("SMS reensamblado"));
		act("wait 3");
		assertTrue(printed("SMS reensamblado de PAGOXMOVIL: " + PART1 + PART2));
		assertTrue(printed("-> NO coincide"));
		// 512.34 does not match the price and code, so it is logged with procesado 0 and the
		// licence stays as it was.
		assertEquals("Transfermovil 512.34 0", log("origen || ' ' || monto || ' ' || procesado", "TM4815162342"));
		assertEquals(licence, query("SELECT fecha_vencimiento || firma FROM license"));
	}

	@Test
	public void whatIsNotATrustedBankPaymentIsRefused() throws Exception {
		// Unknown sender, USD, no transaction id or transfer verb, and no amount are each refused,
		// so nothing is logged.
		main._procesarsmspago("5355512345", "Transferencia recibida 500.10 CUP Nro. Transaccion: A1");
		assertTrue(printed("remitente '5355512345' no est\u00e1 en la lista de confianza"));
		main._procesarsmspago("PAGOXMOVIL", "Transferencia recibida 500.10 USD Nro. Transaccion: A2");
		assertTrue(printed("descartado, no contiene 'CUP'"));
		main._procesarsmspago("PAGOXMOVIL", "Su saldo es 500.10 CUP");
		assertTrue(printed("falta ID de transacci\u00f3n o verbo de transferencia"));
		main._procesarsmspago("PAGOXMOVIL", "Transferencia recibida CUP Nro. Transaccion: A3");
		assertTrue(printed("el regex de monto no matche\u00f3"));
		assertEquals("0", query("SELECT COUNT(*) FROM payment_sms_log"));
	}

	@Test
	public void aTransactionIsProcessedOnlyOnce() throws Exception {
		main._procesarsmspago("PAGOXMOVIL", PART1 + PART2);
		// The same transaction id a second time is refused and the log keeps one row.
		main._procesarsmspago("PAGOXMOVIL", PART1 + PART2);
		assertTrue(printed("id_transaccion 'TM4815162342' ya fue procesado antes"));
		assertEquals("1", query("SELECT COUNT(*) FROM payment_sms_log"));
	}

	@Test
	public void eachBankGivesItsOriginAndTransactionId() throws Exception {
		main._procesarsmspago("ENZONA", "ENZONA: Transferencia recibida de 25.50 CUP. No.: EZ99887");
		main._procesarsmspago("BANDEC", "Bandec: Transferencia recibida 30 CUP. Nro. Transaccion: BD123");
		// Without a transaction id an AUTO_PAGOXMOVIL_ id is made up, still with its bank's
		// origin.
		main._procesarsmspago("PAGOXMOVIL", "Transferencia recibida 40 CUP. Transaccion pendiente");
		assertEquals("EnZona", log("origen", "EZ99887"));
		assertEquals("Bandec", log("origen", "BD123"));
		assertEquals("Transfermovil", query("SELECT origen FROM payment_sms_log WHERE id_transaccion LIKE 'AUTO_PAGOXMOVIL_%'"));
	}

	@Test
	public void aPaymentOfPriceAndCodeExtendsTheLicence() throws Exception {
		// B4A's DateTime.Add takes years, months and days, so the expected expiry is 100 years
		// from today.
		String codigo = query("SELECT codigo FROM license"), fecha = DateTime.Date(DateTime.Add(DateTime.getNow(), 100, 0, 0));
		// The amount is 500 plus the code as cents: code 07 gives 500.07.
		main._procesarsmspago("PAGOXMOVIL", "Transferencia recibida de 500." + codigo + " CUP. Nro. Transaccion: TM77");
		assertTrue(printed("-> COINCIDE"));
		assertEquals(fecha + " 1 1", query("SELECT fecha_vencimiento || ' ' || activa || ' ' || ha_pagado FROM license"));
		assertEquals("1", log("procesado", "TM77"));
		assertTrue(main._licenciaactiva());
		assertTrue(printed("window.recibirLicenciaActivada('" + fecha + "')"));
	}

	@Test
	public void grantingSmsStartsTheInterceptor() throws Exception {
		// Granting shows the permission request, a toast and then a received part.
		act("wait 2.5", "grant android.permission.RECEIVE_SMS", "sms PAGOXMOVIL hola");
		assertTrue(printed("activity: android.content.pm.action.REQUEST_PERMISSIONS"));
		assertTrue(printed("toast: Detecci\u00f3n autom\u00e1tica de pagos activada."));
		assertTrue(printed("SmsInterceptor1_MessageReceived DISPARADO (parte). From=PAGOXMOVIL | Body=hola"));
	}

	@Test
	public void aRecreatedScreenReceivesEachPartOnce() throws Exception {
		act("grant android.permission.RECEIVE_SMS", "wait 2.5");
		// After recreation a part must be received once, not once per screen.
		Start.controller.recreate();
		act("wait 2.5", "sms PAGOXMOVIL hola");
		assertEquals(1, Start.out.stream().filter(l -> l.contains("DISPARADO")).count());
	}

	@Test
	public void denyingSmsExplainsManualActivation() throws Exception {
		// With the permission denied, a toast explains manual activation and no part is received.
		act("wait 2.5", "deny android.permission.RECEIVE_SMS", "sms PAGOXMOVIL hola");
		assertTrue(printed("toast: Sin permiso de SMS: la licencia se activar\u00e1 manualmente por WhatsApp."));
		assertFalse(printed("DISPARADO"));
	}
}
