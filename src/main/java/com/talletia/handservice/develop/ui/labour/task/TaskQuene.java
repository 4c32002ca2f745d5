/*
 * Holds pending task items in a linked list ordered by priority, with put guarded by a semaphore
 * shared with the executor loop that consumes the head. Reads and removals take no lock
 * themselves; the executor calls them while holding that semaphore.
 */
package com.talletia.handservice.develop.ui.labour.task;

import android.util.Log;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.Semaphore;

public class TaskQuene {

	private Semaphore semaphore;

	private LinkedList<TaskItem> taskLinkedList = null;

	public TaskQuene() {
		taskLinkedList = new LinkedList<TaskItem>();
	}

	public TaskQuene(Semaphore semaphore) {
		taskLinkedList = new LinkedList<TaskItem>();
		this.semaphore = semaphore;
	}

	public void put(Callable<Boolean> task, int priority) {
		TaskItem taskItem = new TaskItem(task, priority);

		Log.d("AudioCircuit", "quene size : " + this.taskLinkedList.size());

		try {
			// The executor loop holds this same semaphore while it peeks and polls, so an insert
			// never interleaves with them.
			semaphore.acquire();
			//get message is run first, and only keep one
			if (priority == TaskItem.PRIORITY_GET) {
				//only one
				if (taskLinkedList.size() == 0) {
					Log.d("AudioCircuit", "g size == 0: added");
					taskLinkedList.add(taskItem);
				} else {
					//last is not a get msg task, insert into tail
					if (taskLinkedList.size() > 0 && taskLinkedList.getLast().getPriority() != TaskItem.PRIORITY_GET) {
						Log.d("AudioCircuit", "g add last");
						taskLinkedList.addLast(taskItem);
					}
				}
				//send message will be place on task in order
			} else if (priority != TaskItem.PRIORITY_QUIT) {
				// Inserts before the first item of lower priority; with [quit, send, get], a new
				// send stops at get and lands at index 2, keeping equal priorities first-in
				// first-out.
				int index = 0;
				for (TaskItem item : taskLinkedList) {
					if (taskItem.getPriority() > item.getPriority()) {
						break;
					}
					index++;
				}
				Log.d("AudioCircuit", "s add : " + index);
				taskLinkedList.add(index, taskItem);
			} else {
				//first is not a quit msg task
				if (taskLinkedList.size() == 0) {
					Log.d("AudioCircuit", "q size == 0: added");
					taskLinkedList.addFirst(taskItem);
				} else {
					// A quit task is dropped while another quit task already heads the list.
					if (taskLinkedList.size() > 0 && taskLinkedList.getFirst().getPriority() != TaskItem.PRIORITY_QUIT) {
						Log.d("AudioCircuit", "q add first");
						taskLinkedList.addFirst(taskItem);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			semaphore.release();
		}

	}

	public TaskItem poll() {
		return taskLinkedList.pollFirst();
	}

	public TaskItem get() {
		return taskLinkedList.peekFirst();
	}

	public int size() {
		return taskLinkedList.size();
	}

	public void release() {
		taskLinkedList.clear();
	}

	public boolean isEmpty() {
		return taskLinkedList.size() == 0;
	}
}
