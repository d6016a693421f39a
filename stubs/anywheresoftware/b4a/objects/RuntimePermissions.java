// Stand-in for the RuntimePermissions library: checks and requests a permission through the activity; the
// answer reaches the activity's onRequestPermissionsResult.
package anywheresoftware.b4a.objects;

import android.content.pm.PackageManager;

import anywheresoftware.b4a.BA;

public class RuntimePermissions {
	public boolean Check(String permission) {
		return BA.applicationContext.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void CheckAndRequest(BA ba, String permission) {
		// Always requests, even if granted; B4A checks first.
		ba.getActivity().requestPermissions(new String[] {permission}, 1);
	}
}
