package cn.belrotor.launcher2.apphub;

/**
 * The App Hub's heading from its last answer.
 */
class HubInfo {
    /**
     * Both fields are null until something sets them.
     */
    String title;
    String summary;
}
