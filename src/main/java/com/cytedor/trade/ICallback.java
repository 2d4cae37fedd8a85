package com.cytedor.trade;

import android.os.Bundle;

/**
 * The answer to a command: whether it succeeded, its result values, and the error, if any.
 */
public interface ICallback {
    /**
     * On failure this SDK may pass a null result, as takeScreenshot does.
     */
    void onResult(boolean success, Bundle result, Throwable error);
}
