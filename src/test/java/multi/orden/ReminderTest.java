/*
 * Tests the reminder service: it notifies about pending orders due soon, with each notification's
 * id derived from the order id, and schedules its own next start two hours ahead.
 */
package multi.orden;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends App {
	static String notified(String id) throws Exception {
		// The notification id is recordatorioservice._hashsimple of the order id, followed by the
		// title.
		return "notification: " + recordatorioservice._hashsimple(id) + " ";
	}

	static long nextStartInMinutes() {
		ShadowAlarmManager.ScheduledAlarm a = shadowOf(Start.app().getSystemService(AlarmManager.class)).peekNextScheduledAlarm();
		// Minutes from now to the earliest scheduled alarm, rounded, so 119.6 minutes count as
		// 120.
		return Math.round((a.triggerAtTime - System.currentTimeMillis()) / 60000.0);
	}

	@Test
	public void remindsDeliveriesWithinOneDayOrThreeDays() throws Exception {
		// Due in 10 hours or 3 hours past gives the within-a-day notice, due in 48 hours the
		// approaching notice; 120 hours ahead, 7 hours past, delivered and an unreadable date give
		// none, hence exactly three.
		act(order("manana", 10, "pendiente"), order("tarde", -3, "pendiente"), order("pronto", 48, "pendiente"), order("lejos", 120, "pendiente"),
				order("pasada", -7, "pendiente"), order("hecha", 10, "entregado"));
		main._db.ExecNonQuery("INSERT INTO orders (id, cliente, fecha, estado) VALUES ('mala', 'X', 'ma\u00f1ana', 'pendiente')");
		// Gives the service time to start and run.
		act("wait 2.5");
		assertTrue(printed(notified("manana") + "\u00a1Entrega ma\u00f1ana! | Pedido de Cliente manana se entrega en menos de 24 horas."));
		assertTrue(printed(notified("tarde") + "\u00a1Entrega ma\u00f1ana!"));
		assertTrue(printed(notified("pronto") + "Se acerca una entrega | Pedido de Cliente pronto se entrega pronto."));
		assertEquals(3, Start.out.stream().filter(l -> l.startsWith("notification: ")).count());
	}

	@Test
	public void remindsOnceAndRunsAgainTwoHoursLater() throws Exception {
		act(order("manana", 10, "pendiente"), "wait 2.5");
		assertEquals(120, nextStartInMinutes());
		Start.app().getSystemService(NotificationManager.class).cancelAll();
		// With the notifications cleared, the alarm runs the service a second time, and it does
		// not notify the same order again.
		act("alarm");
		assertEquals(2, Start.out.stream().filter(l -> l.equals("** Service (recordatorioservice) Start **")).count());
		assertEquals(0, Start.app().getSystemService(NotificationManager.class).getActiveNotifications().length);
		assertEquals(120, nextStartInMinutes());
	}

	@Test
	public void theSystemStoppingTheServiceKeepsItsNextStart() throws Exception {
		act("wait 2.5");
		// The service the start built is destroyed as the system would stop it, and the alarm
		// stays two hours ahead.
		Start.services.get("multi.orden.recordatorioservice").destroy();
		assertEquals(120, nextStartInMinutes());
	}
}
