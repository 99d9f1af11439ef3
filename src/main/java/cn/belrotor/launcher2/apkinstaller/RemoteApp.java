package cn.belrotor.launcher2.apkinstaller;

/** An app of the server's list (RemoteAppHelper.parse), downloaded from its URL on install. */
public class RemoteApp extends DownloadableApk {
}
