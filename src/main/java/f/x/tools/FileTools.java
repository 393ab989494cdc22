/*
 * Static file helpers for external storage paths, asset checks, stream copies with progress
 * callbacks, recursive listing and deletion, and MD5 checksums. The copy helpers close the input
 * stream but never the output stream passed in, so ZipUtils and the crash upload can keep writing
 * after a copy.
 */
package f.x.tools;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import f.x.api.CopyFileListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

public class FileTools {

	/** SD卡根目录，以分隔符结尾 */
	public static String getExternalStorageDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}

	/** SD卡剩余空间（M） */
	public static int getAvailaleSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Free bytes are divided down to whole megabytes in long arithmetic, truncating; for
		// example, 1,000,000 free blocks of 4096 bytes give 3906.
		return (int) (stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / 1024 / 1024);
	}

	/** assets中是否有这个文件（文件夹不算） */
	public static boolean existsFileInAssest(AssetManager am, String fileName) {
		try {
			// A name that cannot be opened gives false; the stream is closed at once because only
			// its existence matters.
			am.open(fileName).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 把输入流拷贝到destPath，自动创建上级目录；拷贝完成或出错后关闭输入流
	 */
	public static void copyFile(InputStream in, String destPath, CopyFileListener<String> listener) {
		boolean success = false;
		OutputStream out = null;
		try {
			File dest = new File(destPath);
			File parent = dest.getParentFile();
			if (parent != null && !parent.exists() && !parent.mkdirs()) {
				throw new IOException("can't make " + parent);
			}
			// The listener must not be null. The total it receives is whatever available() reports
			// before reading, and each update carries one chunk of at most 8192 bytes.
			listener.onCreate(in.available(), destPath);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
				listener.update(len, destPath);
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				// A failed close turns a finished copy into onError. Only one of onFinish or
				// onError runs, after both streams are closed.
				success = false;
			}
		}
		if (success) {
			listener.onFinish(destPath);
		} else {
			listener.onError(destPath);
		}
	}

	/** 把输入流全部写入out（不关闭out），之后关闭输入流 */
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
		} finally {
			in.close();
		}
	}

	/** 目录下（含子目录）的所有文件；不是目录时返回null */
	public static ArrayList<File> refreshFileList(String dirPath) {
		File[] files = new File(dirPath).listFiles();
		if (files == null) {
			return null;
		}
		ArrayList<File> list = new ArrayList<File>();
		for (File file : files) {
			if (file.isDirectory()) {
				// Only files are collected, flattened from every level, so directories never
				// appear in the result.
				list.addAll(refreshFileList(file.getAbsolutePath()));
			} else {
				list.add(file);
			}
		}
		return list;
	}

	/** 删除文件，或连同内容删除文件夹 */
	public static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first because a directory must be empty before it can be deleted;
		// failed deletions are ignored.
		file.delete();
	}

	/** 文件的MD5，文件不存在时返回"" */
	public static String getFileMD5(String path) {
		File file = new File(path);
		if (!file.isFile()) {
			return "";
		}
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					digest.update(buffer, 0, len);
				}
			} finally {
				in.close();
			}
			// The %032x format restores the leading zeros that BigInteger drops, so a digest whose
			// first byte is 0x00 still gives 32 hex digits.
			return String.format("%032x", new BigInteger(1, digest.digest()));
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
