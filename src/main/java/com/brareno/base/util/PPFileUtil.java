/*
 * Static helpers for small text files and temporary files. Text is written whole as UTF-8 into the
 * app's private files directory. It is read back as its first line only, either from this app or
 * from the same relative files directory under another installed non-system app's data directory.
 * Temporary files are named from the current second and created in the cache directory, either
 * empty, as a copy of a file, or as a PNG of a bitmap. getMediaFile turns a content Uri into a
 * File through the DATA column. The readers log failures and return null, while the writers log
 * them and throw a new plain Exception.
 */
package com.brareno.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;

import com.brareno.base.manager.PPLoggerManager;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;
import java.util.Locale;

public class PPFileUtil {
	private static PPLogger logger = PPLoggerManager.getLogger(PPFileUtil.class);
	
	public static String getFileStringFromAppContext(Context context, String fileName) {
		// Stays null when the file is missing, the listing is null or any Throwable is caught.
		String result = null;
		boolean isExistFile = false;
		FileInputStream inputStream = null;
		try {
			String[] fileList = context.fileList();
			if (fileList != null) {
				for (String data : fileList) {
					// Exact, case-sensitive match. Checking first means openFileInput is called
					// only for a name this app already has.
					if (data.equals(fileName)) {
						isExistFile = true;
						break;
					}
				}

				if (isExistFile) {
					inputStream = context.openFileInput(fileName);
					logger.d("got file from local app");
					// For contents "abc\ndef" the result is "abc", and an empty file gives null.
					result = readSingleLine(inputStream);
				}
			}
		} catch (Throwable t) {
			logger.e(t);
		} finally {
			PPStreamUtil.closeQuietly(inputStream);
		}
		return result;
	}

	public static String getFileStringFromOtherAppContext(Context context, String fileName) {
		String result = null;
		// Search order is the installed-application list; the first non-system app holding the
		// name wins.
		File file = getFileFromInstallApp(context, fileName);
		if (file != null){
			FileInputStream inputStream = null;
			try {
				inputStream = new FileInputStream(file);
				logger.d("got file from other app %s", file.getAbsolutePath());
				result = readSingleLine(inputStream);
			} catch (Throwable t) {
				logger.e(t);
			} finally {
				PPStreamUtil.closeQuietly(inputStream);
			}
		}
		return result;
	}
	
	/**
	 * MODE_PRIVATE without append replaces any existing file of that name.
	 */
	public static void writeStringToLocalFile(Context context, String fileName, String contents) throws Exception {
		FileOutputStream outputStream = null;
		BufferedWriter br = null;
		OutputStreamWriter osw = null;
				
		try {
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(outputStream, "utf-8");
			br = new BufferedWriter(osw);
			br.write(contents);
		} catch (Exception e) {
			logger.e("failed to write content to file: %s", e);
			// The new Exception carries no cause, so the original failure shows only in the log.
			throw new Exception();
		} finally {
			// The BufferedWriter is closed first, because its close flushes the buffered text
			// through osw into the stream. Closing the raw stream first would drop that text.
			PPStreamUtil.closeQuietly(br);
			PPStreamUtil.closeQuietly(osw);
			PPStreamUtil.closeQuietly(outputStream);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static void writeStringToAppContextFile(Context context, String fileName, String contents) throws Exception {		
		FileOutputStream outputStream = null;
		BufferedWriter br = null;
		OutputStreamWriter osw = null;
		try {
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			osw = new OutputStreamWriter(outputStream, "utf-8");
			br = new BufferedWriter(osw);
			br.write(contents);
		} catch (Exception e) {
			logger.e("failed to write content to file: %s", e);
			throw new Exception();
		} finally {
			PPStreamUtil.closeQuietly(br);
			PPStreamUtil.closeQuietly(osw);
			PPStreamUtil.closeQuietly(outputStream);
		}
	}
	
	private static String readSingleLine(InputStream stream) throws Exception {
		String result = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		
		try {
			// The reader uses the platform default charset, and readLine drops the line
			// terminator.
			isr = new InputStreamReader(stream);
			br = new BufferedReader(isr);
			result = br.readLine();
		} catch (Exception e) {
			logger.e("falied to read content from input stream", e);
			// Rethrows the original exception, so the public readers' catch blocks log it again
			// and return null.
			throw e;
		} finally {
			PPStreamUtil.closeQuietly(br);
			PPStreamUtil.closeQuietly(isr);
		}
		
		return result;
	}
	
	/**
	 * 설치된 다른 앱의 files 디렉터리에서 같은 이름의 파일을 찾는다.
	 * 
	 * @param context mContext
	 * @param alternativeFileName 찾을 파일 이름
	 * @return 찾은 파일, 없으면 null
	 */
	private static File getFileFromInstallApp(Context context, String alternativeFileName) {
		final String filesDirFullPath = context.getFilesDir().getAbsolutePath();

		final String appFilesDirFullPath = context.getApplicationInfo().dataDir;
		// Gives the files directory relative to the data directory. For example, a files directory
		// /data/data/pkg/files under data directory /data/data/pkg gives "/files".
		final String appFileDirPath = filesDirFullPath.substring(appFilesDirFullPath.length());

		final List<ApplicationInfo> installedApplications = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
		for (final ApplicationInfo applicationInfo : installedApplications) {
			// 시스템 앱은 검색 대상에서 제외한다.
			if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM) {
				continue;
			}

			// Applies that relative part to the other app's data directory, giving for example
			// /data/data/other/files.
			final String otherPackageFullPath = applicationInfo.dataDir + appFileDirPath;
			File fileToCheck = new File(otherPackageFullPath, alternativeFileName);
			logger.d("search file in %s", applicationInfo.dataDir);

			// Only existence is checked. A file that exists but cannot be read fails later in the
			// caller, which then returns null.
			if(fileToCheck.exists()){
				logger.d("searched file in %s", applicationInfo.dataDir);
				return fileToCheck;
			}
		}

		return null;
	}
	
	/**
	 * create file with cache dir
	 * 
	 * @param context A context in the current application
	 * @param ext The extension of new file
	 */
	public static File createTempFile(Context context, String ext) throws IOException {
		// The prefix is the epoch second, for example "1700000000". File.createTempFile adds
		// random characters, so two calls in the same second still get different files. ext "png"
		// gives the suffix ".png".
		return File.createTempFile(Long.toString(System.currentTimeMillis() / 1000), "." + ext, context.getCacheDir());
	}

	/**
	 * duplicate file with cache dir
	 * 
	 * @param context A context in the current application
	 * @param originFile An origin file to duplicate
	 */
	public static File copyTempFile(Context context, File originFile) throws IOException {
		// Keeps the original extension in lower case: "Photo.JPG" gives a ".jpg" copy.
		File copiedFile = createTempFile(context, getFileExt(originFile.getName()));
		copyFile(originFile, copiedFile);
		return copiedFile;
	}
	
	/**
	 * Created a temp bitmap file.
	 * 
	 * @param context A context in the current application
	 */
	public static File createBitmapToPngFile(Context context, Bitmap target) {
		BufferedOutputStream os = null;
		try {
			File out = PPFileUtil.createTempFile(context, "png");
			os = new BufferedOutputStream(new FileOutputStream(out));
			// The quality value is ignored for PNG, which is lossless.
			target.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.flush();
			return out;
		} catch (Exception e) {
			logger.e(e);
			return null;
		} finally {
			PPStreamUtil.closeQuietly(os);
		}
	}
	
	/**
	 * get file extension
	 * 
	 * @param file A file to check file extension
	 */
	public static String getFileExt(String file) {
		// When there is no dot, lastIndexOf returns -1 and the whole name is returned: "README"
		// gives "readme".
		return file.substring(file.lastIndexOf(".") + 1).toLowerCase(Locale.ENGLISH);
	}
		
	private static void copyFile(File src, File dest) throws IOException {
		InputStream in = new FileInputStream(src);
		FileOutputStream out = new FileOutputStream(dest);
		
		try {
			// read returns -1 at end of file, which ends the loop; otherwise only the len bytes
			// read are written.
			byte[] buf = new byte[8192];
			
			while (true) {
				int len = in.read(buf);
				
				if (len < 0) break;
				out.write(buf, 0, len);
			}
		} catch (Exception e) {
			logger.e(e);
			throw e;
		} finally {
			PPStreamUtil.closeQuietly(in);
			PPStreamUtil.closeQuietly(out);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static File getMediaFile(Context context, Uri uri) { 
	    if (uri == null) {
	    	return null;
	    }
	    String[] data = { Media.DATA };
	    // Sorting by DATE_MODIFIED descending makes the first row the most recently modified when
	    // the Uri matches several rows.
	    Cursor cursor = context.getContentResolver().query(uri, data, null, null, MediaStore.Images.ImageColumns.DATE_MODIFIED + " desc");
	    if(cursor != null) {
	    	// On a fresh cursor, moveToNext moves to the first row, so an empty result skips
	    	// straight to closing.
	    	if(cursor.moveToNext()) {
	    		int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
	    		String path = cursor.getString(column_index);
	    		// Closed before returning, since the path string has already been copied out.
	    		cursor.close();
	    		return new File(path);
	    	}
	    	cursor.close();
	    }
	    return null;
	}

}
