/*
 * Writes a flat zip of the given files, copying each one in full under its bare file name.
 */
package f.x.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
	/**
	 * 把文件逐个压缩进zipFile，条目名为文件名
	 */
	public static void zipFiles(Collection<File> resFileList, File zipFile) throws IOException {
		ZipOutputStream zipout = new ZipOutputStream(new FileOutputStream(zipFile));
		try {
			for (File resFile : resFileList) {
				// Folder paths are dropped from entry names, so two files with the same name make
				// ZipOutputStream throw a ZipException for the duplicate entry. An empty
				// collection gives an archive with no entries.
				zipout.putNextEntry(new ZipEntry(resFile.getName()));
				FileTools.copyStream(new FileInputStream(resFile), zipout);
				zipout.closeEntry();
			}
		} finally {
			zipout.close();
		}
	}
}
