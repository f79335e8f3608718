/*
 * Without setChanged, notifyObservers does nothing; after notifying, all observers are dropped, so
 * a second cancleAll reaches nobody until tasks are added again.
 */
package cn.com.teldadex.utils;

import java.util.Observable;
import java.util.Observer;

/**
 * Keeps a screen's tasks; cancleAll tells each of them (Integer 0) to cancel.
 */
public class TaskManager extends Observable {

	public void addTask(Observer task) {
		addObserver(task);
	}

	public void cancleAll() {
		setChanged();
		notifyObservers(Integer.valueOf(0));
		deleteObservers();
	}
}
