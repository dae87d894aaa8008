package de.starface.core.component.concurrent;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * Stand-in for STARFACE's executor component: a small pool of daemon threads.
 */
public class ExecutorComponent {

	private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(4, runnable -> {
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		return thread;
	});

	public ScheduledExecutorService getExecutorService() {
		return executorService;
	}
}
