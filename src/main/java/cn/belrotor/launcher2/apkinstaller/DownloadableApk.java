package cn.belrotor.launcher2.apkinstaller;

import cn.belrotor.launcher2.service.DownloadTask;

/** An installer row fetched from a URL before it installs; its row shows the download's progress. */
public class DownloadableApk extends ApkItem {
	DownloadTask downloadTask;
	private String url;
	private boolean downloading;
	private int progress;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public boolean isDownloading() {
		return downloading;
	}

	public void setDownloading(boolean downloading) {
		this.downloading = downloading;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}
}
