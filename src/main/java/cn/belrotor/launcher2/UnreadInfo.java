package cn.belrotor.launcher2;

import mobi.espier.launchercommon.plugin.PluginService;

/**
 * Whether the unread-messages plugin can serve the unread counts.
 */
class UnreadInfo {
    static final String PLUGIN_PACKAGE = "mobi.espier.launchercommon.plugin.plugin.notification";

    final boolean available;

    private UnreadInfo(boolean available) {
        this.available = available;
    }

    static UnreadInfo fromService(PluginService service) {
        return new UnreadInfo(service != null && service.isPluginAvailable(PLUGIN_PACKAGE));
    }
}
