/*
 * Pairs a Boolean callable with its priority; the constants rank quit above send above get, and
 * the task queue orders and drops items by that number.
 */
package com.talletia.handservice.develop.ui.labour.task;

import java.util.concurrent.Callable;

public class TaskItem {

	static final public int PRIORITY_GET = 0;

	static final public int PRIORITY_SEND = 1;

	static final public int PRIORITY_QUIT = 2;

	private int priority;

	private Callable<Boolean> taskCallable;

	public TaskItem(Callable<Boolean> taskCallable, int priority) {
		this.taskCallable = taskCallable;
		this.priority = priority;
	}

	public int getPriority() {
		return priority;
	}

	public Callable<Boolean> getTaskCallable() {
		return taskCallable;
	}

}
