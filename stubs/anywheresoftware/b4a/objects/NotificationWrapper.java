// Stand-in for the B4A runtime's NotificationWrapper: posts a notification on a channel of the app; tapping it
// opens the given activity.
package anywheresoftware.b4a.objects;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import anywheresoftware.b4a.BA;

public class NotificationWrapper {
	private String icon;
	private boolean autoCancel;
	private Notification.Builder builder;

	public void Initialize() {
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setAutoCancel(boolean autoCancel) {
		this.autoCancel = autoCancel;
	}

	public void SetInfoNew(BA ba, CharSequence title, CharSequence body, Object activity) {
		Context c = ba.context;
		NotificationManager nm = c.getSystemService(NotificationManager.class);
		nm.createNotificationChannel(new NotificationChannel("default", "Notificaciones", NotificationManager.IMPORTANCE_DEFAULT));
		PendingIntent tap = PendingIntent.getActivity(c, 0, new Intent(c, (Class<?>) activity), PendingIntent.FLAG_IMMUTABLE);
		builder = new Notification.Builder(c, "default").setContentTitle(title).setContentText(body).setContentIntent(tap)
				.setAutoCancel(autoCancel).setSmallIcon(c.getResources().getIdentifier(icon, "drawable", c.getPackageName()));
	}

	public void Notify(int id) {
		Notification n = builder.build();
		BA.applicationContext.getSystemService(NotificationManager.class).notify(id, n);
	}
}
