/*
 * Stand-in for ffs.jar (the FFS test-suite runner, shipped apart and not to be had here): a small
 * working replacement with only the members that LaunchGui uses.
 */
package cmg.tools.ffs.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of one ThreadGroup, named prefix-1, prefix-2, ... They are not daemon threads.
 */
public class NamedThreadFactory implements ThreadFactory {

	private final ThreadGroup group;
	private final String threadNamePrefix;
	private final AtomicInteger count = new AtomicInteger();

	public NamedThreadFactory(String groupName, String threadNamePrefix) {
		this.group = new ThreadGroup(groupName);
		this.threadNamePrefix = threadNamePrefix;
	}

	@Override
	public Thread newThread(Runnable r) {
		Thread thread = new Thread(group, r, threadNamePrefix + "-" + count.incrementAndGet());
		thread.setDaemon(false);
		return thread;
	}
}
