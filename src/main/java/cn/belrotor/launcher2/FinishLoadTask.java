package cn.belrotor.launcher2;

/**
 * A load pass is through: the model is initialised; after a final pass no reload is pending.
 */
class FinishLoadTask implements Runnable {
    private final boolean isFinal;

    /**
     * The task itself is not kept; only the final flag is used.
     */
    FinishLoadTask(LoaderTask task, boolean isFinal) {
        this.isFinal = isFinal;
    }

    @Override
    public void run() {
        LauncherModel.sInitialized = true;
        if (isFinal) {
            // Only a final pass clears reloadNeeded.
            LauncherModel.reloadNeeded = false;
        }
    }
}
