/*
 * Runs submitted tasks one at a time, in submission order, on a single background thread that is
 * created when the executor is built.
 */
package com.pelbelor.bu.report.filepicker.executor

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DiskIOThreadExecutor : Executor {
    private val diskIO: ExecutorService

    init {
        diskIO = Executors.newSingleThreadExecutor()
    }

    override fun execute(command: Runnable) {
        diskIO.execute(command)
    }
}
