package com.talletia.handservice.develop.ui.labour.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.Semaphore;

/**
 * Runs queued tasks one at a time on a single worker thread, while a separate looper thread keeps
 * checking the queue.
 */
public class TaskExecutor {
	private final int SEMAPHORE_COUNT = 1;

	private int curTaskPriority;

	ExecutorService pool = null;

	Future<Boolean> task = null;

	TaskQuene taskQuene;

	ExecutorService looper = null;

	private volatile boolean isLooper = true;

	private Runnable looperRunnable = new Runnable() {
		public void run() {
			execute();
		}
	};

	private Semaphore semaphore;

	public TaskExecutor() {
		pool = Executors.newSingleThreadExecutor();
		// This one permit is shared with TaskQuene, so put and the looper's check-and-submit never
		// interleave.
		semaphore = new Semaphore(SEMAPHORE_COUNT);
		taskQuene = new TaskQuene(semaphore);
		looper = Executors.newSingleThreadExecutor();
		looper.execute(looperRunnable);
	}

	private void execute() {
		// The loop does not wait between passes; it keeps spinning while isLooper is true.
		while (isLooper) {
			try {
				//don't try to get and submit a task on other thread
				semaphore.acquire();

				//task is still on running
				if (task != null) {
					//task on running?
					if (task.isDone()) {
						//task is done
						task = null;
					} else {
						//task on running, then get get task
						//if next is get task, then we can let go the current task
						TaskItem getTaskItem = taskQuene.get();
						if (getTaskItem != null) {
							// While a get task is running, a get waiting at the head of the queue
							// is dropped as redundant.
							if (getTaskItem.getPriority() == TaskItem.PRIORITY_GET && curTaskPriority == TaskItem.PRIORITY_GET) {
								//remove the top get message task from quene, let go current task
								Log.e("AudioCircuit", "remove (get)task when the current task is getting msg now");
								taskQuene.poll();
							}
						}
					}
				} else {
					//task is not exist now, check the pending task
					//has next task now
					if (!taskQuene.isEmpty()) {
						runTask();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				semaphore.release();
			}
		}
	}

	/**
	 * The looper calls this while holding the semaphore.
	 */
	public void runTask() {
		TaskItem taskItem = taskQuene.poll();
		if (taskItem != null) {
			//when quit task, let go the task quene, must before task call
			if (taskItem.getPriority() == TaskItem.PRIORITY_QUIT) {
				taskQuene.release();
			}

			Callable<Boolean> callable = taskItem.getTaskCallable();
			if (callable != null) {
				curTaskPriority = taskItem.getPriority();
				Log.e("AudioCircuit", "(priority=" + curTaskPriority + ") added when any other task exist or all task is done");
				task = pool.submit(callable);
				Log.d("AudioCircuit", "do exec");
			}
		}
	}

	/**
	 * release executor, and run quit task
	 */
	public void close() {

		//run quit task and then close engine
		semaphore.acquireUninterruptibly();
		try {
			if (!taskQuene.isEmpty()) {
				// Only a quit task at the head is run here; everything else is discarded by release
				// below.
				TaskItem taskItem = taskQuene.get();
				if (taskItem.getPriority() == TaskItem.PRIORITY_QUIT) {
					Log.d("AudioCircuit", "run quit task");
					runTask();
				}
			}

			//release others
			taskQuene.release();
		} finally {
			semaphore.release();
		}

		//shutdown thread
		isLooper = false;
		// shutdown lets an already submitted task finish but accepts no new ones.
		pool.shutdown();
		looper.shutdown();
	}

	public TaskQuene getTaskQuene() {
		return taskQuene;
	}

	public void setTaskQuene(TaskQuene taskQuene) {
		this.taskQuene = taskQuene;
	}
}
