// Stand-in for the Phone library: secure settings and a content chooser whose answer raises <name>_result.
package anywheresoftware.b4a.phone;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.streams.File;

public class Phone {
	public static String GetSettings(String setting) {
		return Settings.Secure.getString(BA.applicationContext.getContentResolver(), setting);
	}

	public static class ContentChooser {
		private String event;

		public void Initialize(String eventName) {
			event = eventName.toLowerCase(BA.cul) + "_result";
		}

		/** The picked item comes back as (True, ContentDir, its uri); a cancel as (False, "", ""). */
		public void Show(final BA ba, String mimeType, String title) {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE);
			ba.startActivityForResult(new BA.IOnActivityResult() {
				public void ResultArrived(int resultCode, Intent data) {
					if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null)
						ba.raiseEvent(ContentChooser.this, event, true, File.ContentDir, data.getData().toString());
					else
						ba.raiseEvent(ContentChooser.this, event, false, "", "");
				}
			}, Intent.createChooser(i, title));
		}
	}
}
