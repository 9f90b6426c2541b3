/*
 * Accepts directories and any file whose last three name characters appear in supportedExtensions;
 * while the list is null, everything is rejected.
 */
package sk.dorvaro.itimer.old.objects;

import java.io.File;
import java.io.FileFilter;
import java.util.Vector;

public class AnyFileFilter implements FileFilter {
	public Vector<String> supportedExtensions;

	@Override
	public boolean accept(File f) {
		boolean isSupported = false;
		if (supportedExtensions != null) {
			if (f.isDirectory()) {
				isSupported = true;
			} else if (f.getName().length() >= 3) {
				// Only the final three characters are compared, case-sensitively, e.g. "song.mp3"
				// yields "mp3"; names shorter than three characters are rejected.
				isSupported = supportedExtensions.contains(f.getName().substring(f.getName().length() - 3));
			}
		}
		return isSupported;
	}
}
