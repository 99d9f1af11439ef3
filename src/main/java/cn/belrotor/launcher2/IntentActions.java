package cn.belrotor.launcher2;

/**
 * Actions of the launcher's own intents.
 */
class IntentActions {
    /** An App Hub recommendation (AppHubManager.getAppHubItems). */
    static final String hubAction = "mobi.espier.launcher6.hub.application";
}
