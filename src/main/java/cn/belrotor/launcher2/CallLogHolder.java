package cn.belrotor.launcher2;

/**
 * Holds the one CallLogObserver (CallLogObserver.getInstance).
 */
class CallLogHolder {
    /**
     * Being static, the observer lasts as long as the process.
     */
    static CallLogObserver instance;
}
