/*
 * Adds a launchIO extension that starts the given suspend block in the receiver scope on the IO
 * dispatcher and returns its Job so callers can cancel it.
 */
package com.qualador.yyxcemf.adde.entity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * 协程IO调度执行
 * @receiver CoroutineScope
 * @param block 执行任务
 */
fun CoroutineScope.launchIO(block: suspend () -> Unit): Job {
    return launch(Dispatchers.IO) {
        block()
    }
}
