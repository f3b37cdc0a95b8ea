/*
 * Static helpers that write app data to storage and return true only when the write finishes
 * without an IOException (or, for serialized objects, any Exception). The targets are shared
 * preferences, the app-private files directory, the cache directory, or a caller-given directory
 * behind an external-storage mount check. Bitmap writers encode through a BufferedOutputStream and
 * treat a false result from compress as a failure. Copy methods stream a source file in 1024-byte
 * chunks. Every method closes its streams inside the try and again in finally, so a failure
 * partway through still releases them.
 */
package com.caltedex.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.qihoo.gamead.AppUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * @description: file utility
 */
public class FileUtil {
	public static void init() {

	}
	
	/**
	 * The preference name is used both as the file name and as the key, so each such file holds
	 * one string under its own name. commit() writes synchronously, and its result is not
	 * returned.
	 */
	public static void putStringPreference(Context context, String preferenceName, String value) {
		SharedPreferences uiacc = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = uiacc.edit();
		editor.putString(preferenceName, value);
		editor.commit();
	}

	/**
	 * The object goes through Java serialization into the app-private files directory. A
	 * non-Serializable object raises NotSerializableException, which is caught, so the method
	 * returns false.
	 */
	public static boolean saveObjectToFile(Context mContext, String fName, Object obj) {
		boolean saveSuccessful = false;
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			fos = mContext.openFileOutput(fName, Context.MODE_PRIVATE);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(obj);
			// The finally block closes both streams a second time; closing an already closed
			// stream does nothing.
			fos.close();
			oos.close();
			saveSuccessful = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saveSuccessful;
	}

	/**
	 * Shortcut for JPEG at quality 100, written under the cache directory.
	 */
	public static boolean saveBitmapToCache(Bitmap bitmap, Context context, String filePath) {
		return saveBitmapToCacheDir(bitmap, context, filePath, Bitmap.CompressFormat.JPEG,  100);
	}
	
	public static boolean saveBitmapToCacheDir(Bitmap bitmap, Context context, String filePath, Bitmap.CompressFormat format, int quality) {
		boolean saved = false;
		BufferedOutputStream bos = null;
		// The name is resolved under the cache directory, so "a.jpg" becomes "<cacheDir>/a.jpg".
		// No parent folders are made, so a name such as "x/a.jpg" fails in createNewFile unless
		// "x" already exists.
		filePath = context.getCacheDir() + File.separator + filePath;
		LogUtil.debug("Writer", "file sava path=" + filePath);
		File file = new File(filePath);
		FileOutputStream fos = null;
		try {
			// Any old file is removed first, so a failed encode leaves an empty or partial file
			// rather than the previous image.
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			// A failed encode returns false.
			if (!bitmap.compress(format, quality, bos)) throw new IOException("bitmap not encoded");
			bos.flush();

			bos.close();
			fos.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}
	
	public static boolean saveBitmapToSdCard(Bitmap bitmap, String dirName, String filePath) {
		return saveBitmapToSdCardDir(bitmap, dirName, filePath, Bitmap.CompressFormat.JPEG,  100);
	}

	/**
	 * dirName is used as given, normally an absolute path. The whole write is skipped, returning
	 * false, when the external mount check fails or the bitmap is null.
	 */
	public static boolean saveBitmapToSdCardDir(Bitmap bitmap, String dirName, String filePath, Bitmap.CompressFormat format, int quality) {
		boolean saved = false;
		BufferedOutputStream bos = null;
		if (AppUtils.isSdCardMounted()) {
			if (bitmap != null) {
				File sdDir = new File(dirName);
				if (!sdDir.exists()) {
					// mkdirs creates every missing level of dirName. filePath itself gets no
					// parent creation.
					sdDir.mkdirs();
				}
				filePath = dirName + File.separator + filePath;
				LogUtil.debug("Writer", "file sava path=" + filePath);
				File file = new File(filePath);
				FileOutputStream fos = null;
				try {
					// An existing file is kept and reopened; a non-append FileOutputStream
					// truncates it, so the new image replaces its contents.
					if (!file.exists()) {
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					bos = new BufferedOutputStream(fos);
					if (!bitmap.compress(format, quality, bos)) throw new IOException("bitmap not encoded");
					bos.flush();
					bos.close();
					fos.close();
					saved = true;
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (bos != null) {
							bos.close();
						}
						if (fos != null) {
							fos.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// Only this branch logs; a null bitmap returns false without a message.
			LogUtil.error("Writer", ">>>>>>SDCard不可用, 或者没有读写权限.<<<<<<");
		}
		return saved;
	}

    public static boolean savePngToSdCard(Bitmap bitmap, String dirName, String filePath) {
        // PNG is lossless, so Android's compress ignores the quality of 100.
        return saveBitmapToSdCardDir(bitmap, dirName, filePath, Bitmap.CompressFormat.PNG, 100);
    }
	
    public static boolean copyFileToFilesDir(File sourceFile, Context context, String filePath, Bitmap.CompressFormat format, int quality) {
    	boolean saved = false;
    	BufferedOutputStream bos = null;
		// The target lives in the app-private files directory and is deleted and recreated first.
		// If sourceFile cannot be opened, the empty target remains and the method returns false.
		filePath = context.getFilesDir() + File.separator + filePath;
		LogUtil.debug("Writer", "file sava path=" + filePath);
		File file = new File(filePath);
		FileOutputStream fos = null;
		FileInputStream fis = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			fis = new FileInputStream(sourceFile);
			byte temp[] = new byte[1024];
			int read = 0;  
			// read returns -1 at end of stream. Only the first read bytes of each chunk are
			// written, so a last chunk of, say, 300 bytes writes exactly 300.
			while((read = fis.read(temp)) != -1){  
			    bos.write(temp, 0, read);  
			}  
			fis.close(); 
			bos.flush();
			bos.close();
			fos.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saved;
    }
    
	/**
	 * Same byte copy as copyFileToFilesDir, but into dirName after the external mount check. An
	 * existing target is truncated rather than deleted.
	 */
	public static boolean copyFileToSdCard(File sourceFile, String dirName, String filePath, Bitmap.CompressFormat format, int quality) {
		boolean saved = false;
		BufferedOutputStream bos = null;
		if (AppUtils.isSdCardMounted()) {
			File sdDir = new File(dirName);
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}
			filePath = dirName + File.separator + filePath;
			LogUtil.debug("Writer", "file sava path=" + filePath);
			File file = new File(filePath);
			FileOutputStream fos = null;
			FileInputStream fis = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				bos = new BufferedOutputStream(fos);
				fis = new FileInputStream(sourceFile);
				byte temp[] = new byte[1024];
				int read = 0;  
				while((read = fis.read(temp)) != -1){  
				    bos.write(temp, 0, read);  
				}  
				fis.close(); 
				bos.flush();
				bos.close();
				fos.close();
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (bos != null) {
						bos.close();
					}
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} else {
			LogUtil.error("Writer", ">>>>>>SDCard不可用, 或者没有读写权限.<<<<<<");
		}
		return saved;
	}

	/**
	 * Writes the whole array in one call. A null array throws NullPointerException, which is not
	 * caught.
	 */
	public static boolean saveBytesToSdCard(byte[] bytes, String dirName, String filePath) {
		boolean saved = false;
		if (AppUtils.isSdCardMounted()) {
			File sdDir = new File(dirName);
			if (!sdDir.exists()) {
				sdDir.mkdirs();
			}
			filePath = dirName + File.separator + filePath;
			File file = new File(filePath);
			FileOutputStream fos = null;
			try {
				if (!file.exists()) {
					file.createNewFile();
				}
				fos = new FileOutputStream(file);
				fos.write(bytes);
				fos.close();
				saved = true;
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			LogUtil.error("Writer", ">>>>>>SDCard不可用, 或者没有读写权限.<<<<<<");
		}
		return saved;
	}

	/**
	 * Same as saveBitmapToCacheDir except the file goes under the files directory, which Android
	 * does not clear as cache.
	 */
	public static boolean saveBitmapToFilesDir(Bitmap bitmap, Context context, String filePath, Bitmap.CompressFormat format, int quality) {
		boolean saved = false;
		BufferedOutputStream bos = null;
		filePath = context.getFilesDir() + File.separator + filePath;
		LogUtil.debug("Writer", "file sava path=" + filePath);
		File file = new File(filePath);
		FileOutputStream fos = null;
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			if (!bitmap.compress(format, quality, bos)) throw new IOException("bitmap not encoded");
			bos.flush();

			bos.close();
			fos.close();
			saved = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return saved;
	}
	
}
