package cn.belrotor.launcher2;

/** SetIPhoneLockPasswordActivity's steps: the new passcode, then the same again. */
enum PasswordStage {
    /**
     * Declared in step order: ordinal 0 enters the passcode and 1 repeats it.
     */
    EnterPassword, ConfirPassword
}
