// Stand-in for the B4A runtime's File: app folders and file copies. The folder "ContentDir" names a content
// or file uri, as a file chooser answers.
package anywheresoftware.b4a.objects.streams;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import anywheresoftware.b4a.BA;

public class File {
	public static final String ContentDir = "ContentDir";

	public static String getDirInternal() {
		return BA.applicationContext.getFilesDir().toString();
	}

	public static String getDirInternalCache() {
		return BA.applicationContext.getCacheDir().toString();
	}

	public static boolean Exists(String dir, String fileName) {
		return new java.io.File(dir, fileName).exists();
	}

	public static String Combine(String dir, String fileName) {
		return new java.io.File(dir, fileName).toString();
	}

	public static void MakeDir(String parent, String dir) {
		new java.io.File(parent, dir).mkdirs();
	}

	public static void Copy(String dirSource, String fileSource, String dirTarget, String fileTarget) throws Exception {
		try (InputStream in = dirSource.equals(ContentDir)
				? BA.applicationContext.getContentResolver().openInputStream(Uri.parse(fileSource))
				: new FileInputStream(new java.io.File(dirSource, fileSource))) {
			Files.copy(in, new java.io.File(dirTarget, fileTarget).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
