package cn.belrotor.launcher2.hub;

/**
 * Work queued by PushMsgActivity; cancelled when the screen is destroyed.
 */
interface PendingTask {
	/**
	 * Called as PushMsgActivity is destroyed, to stop work it queued.
	 */
	void cancel();
}
