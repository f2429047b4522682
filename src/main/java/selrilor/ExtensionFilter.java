/*
 * Accepts a file when its name ends with the given text. The match is case-sensitive and checks
 * the name only, so a directory with such a name passes too.
 */
package selrilor;

import java.io.File;
import java.io.FilenameFilter;

class ExtensionFilter implements FilenameFilter {
	final String extension;

	ExtensionFilter(String extension) {
		this.extension = extension;
	}

	public boolean accept(File dir, String name) {
		return name.endsWith(extension);
	}
}
