/*
 * Static helpers that report the network type, storage sizes in megabytes and installed packages,
 * map a URL to a cache file path, and look up resource ids by reflection. The package queries
 * (checkIsInstall, getAllApps, getAllAppsNoSystem) use the Context saved by init, so init must run
 * before any of them. The other methods take a Context as an argument or need none.
 */
package com.caltenia.yingji.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.caltenia.yingji.Constant;
import com.yang.util.MD5Util;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 设备及软件管理类
 */
public class DeviceUtils {

	/**
	 * Set only by init. Every package query dereferences it, so calling one before init throws
	 * NullPointerException.
	 */
	private static Context mContext;

	public static void init(Context context) {
		mContext = context;
	}

	/**
	 * Wi-Fi is checked before mobile, so a device connected to both reports 1. The result stays -1
	 * when neither is connected.
	 */
	public static int isNetworkEnable(Context context) {
		int result = -1;// 1表示用wifi，0表示2g/3g，-1标示未连接网络
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return -1;
		} else {
			NetworkInfo info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			if (info != null && info.isConnected()) {
				result = 1;
			} else {
				info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (info != null && info.isConnected()) {
					result = 0;
				}
			}

		}
		return result;

	}

	/**
	 * type 1 returns total and type 0 returns available space. Any other type, or storage that is
	 * not mounted, returns -1.
	 */
	public static long readSDCard(int type) {
		// 1 total,0 available
		long sdTotalSize = -1;
		long sdAvailSize = -1;
		String sdcard = Environment.getExternalStorageState();
		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if ("mounted".equals(sdcard)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long blockCount = sf.getBlockCount();
			long availCount = sf.getAvailableBlocks();
			// Block size times block count is computed in long and then divided down to whole
			// megabytes, truncating. Example: 4096-byte blocks × 262144 blocks = 1073741824 bytes
			// / 1024 / 1024 = 1024 MB.
			sdTotalSize = blockSize * blockCount / 1024 / 1024;
			sdAvailSize = blockSize * availCount / 1024 / 1024;
		}
		if (type == 1) {
			return sdTotalSize;
		} else if (type == 0) {
			return sdAvailSize;
		}
		return -1;
	}

	/**
	 * Same arithmetic as readSDCard, applied to the system root directory. There is no mount
	 * check, so only an unknown type gives -1.
	 */
	public static long readSystem(int type) {
		// 1表示获得的时总容量，0表示获得的是剩余容量
		long systemTotalSize = -1;
		long systemAvailSize = -1;
		File systemts = Environment.getRootDirectory();
		StatFs sf = new StatFs(systemts.getPath());
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		long availCount = sf.getAvailableBlocks();
		systemTotalSize = blockSize * blockCount / 1024 / 1024;
		systemAvailSize = blockSize * availCount / 1024 / 1024;

		if (type == 1) {
			return systemTotalSize;
		} else if (type == 0) {
			return systemAvailSize;
		}
		return -1;
	}

	/**
	 * A null or empty name returns false without querying. GET_UNINSTALLED_PACKAGES also matches
	 * packages uninstalled with their data kept.
	 */
	public static boolean checkIsInstall(String packageName) {
		ApplicationInfo info;
		if (packageName == null || "".equals(packageName)) {
			return false;
		}
		try {
			info = mContext.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {
			info = null;
		}
		return info != null;
	}

	/**
	 * 获取软件管理器中的所有安装包的信息
	 * <p>
	 * 通过 PackageInfo 的 versionCode 和versioName
	 * 属性可获取到app的版本号和versionCode（即在androidmanifest.xml里面设置的，通过
	 * <manifest>标签的 android:versionCode和 android:versionName 属性可以设置）
	 */
	public static List<PackageInfo> getAllApps() {
		return mContext.getPackageManager().getInstalledPackages(0);
	}

	/**
	 * 获取软件管理器中的非系统应用的安装包的信息
	 */
	public static List<PackageInfo> getAllAppsNoSystem() {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		List<PackageInfo> paklist = mContext.getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// flags & FLAG_SYSTEM is either 0 or the positive flag value, so <= 0 keeps only apps
			// without the system bit.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak);
			}
		}
		return apps;
	}

	public static String url2Local(String url) {
		// The same URL always maps to the same file name, the MD5 of the URL under the cache
		// directory.
		return Constant.cachePath + MD5Util.getMD5String(url);
	}

	@SuppressWarnings({ "rawtypes" })
	public static int getId(Context context, String className, String name) {
		int result = 0;
		try {
			Class drawableClass = Class.forName(context.getPackageName() + ".R$" + className);
			Field iconField = drawableClass.getField(name);
			result = Integer.parseInt(iconField.get(iconField.getName()).toString());
		} catch (Exception e) {
			Log.e("getIdByReflection error", e.getMessage());
		}
		return result;
	}

	@SuppressWarnings({ "rawtypes" })
	public static int getId(Context context, String res) {
		// Splits a reference such as "R.drawable.icon": the first dot is at 1, and the text after
		// it is "drawable.icon" with its dot at 8, so substring(2, 8 + 2) gives "drawable". The
		// name is "icon", taken after the last dot. The end index is measured in the shortened
		// text, so it lines up only when the string starts with "R.".
		String className = res.substring(res.indexOf(".") + 1,
				res.substring(res.indexOf(".") + 1).indexOf(".") + 2);
		String name = res.substring(res.lastIndexOf(".") + 1);
		int result = 0;
		try {
			Class drawableClass = Class.forName(context.getPackageName() + ".R$" + className);
			Field iconField = drawableClass.getField(name);
			result = Integer.parseInt(iconField.get(iconField.getName()).toString());
		} catch (Exception e) {
			Log.e("getIdByReflection error", e.getMessage());
		}
		return result;
	}
}
