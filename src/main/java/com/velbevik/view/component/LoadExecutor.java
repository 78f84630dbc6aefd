/*
 * Fixed-size thread pool: threadCount threads serve an unbounded FIFO queue, so extra tasks wait
 * instead of being rejected.
 */
package com.velbevik.view.component;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class LoadExecutor extends ThreadPoolExecutor {

	public LoadExecutor(int threadCount) {
		super(threadCount, threadCount, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}
}
