package com.pelbelor.bu.report.filepicker.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/**
 * Runs every submitted task on the main thread, in submission order.
 */
class MainThreadExecutor : Executor {
    private val mainThreadHandler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        // Always posts, even when called on the main thread, so the task never runs inside
        // execute.
        mainThreadHandler.post(command)
    }
}
