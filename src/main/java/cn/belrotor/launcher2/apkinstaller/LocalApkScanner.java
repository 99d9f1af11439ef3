package cn.belrotor.launcher2.apkinstaller;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;

/** Finds the .apk files of a folder. */
class LocalApkScanner {

	/** File name to path of each .apk file in dir, by name; empty when dir is no folder. */
	static Map<String, String> scan(File dir) {
		Map<String, String> apks = new TreeMap<String, String>();
		File[] files = dir.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile() && files[i].getName().toLowerCase().endsWith(".apk")) {
				apks.put(files[i].getName(), files[i].getPath());
			}
		}
		return apks;
	}
}
