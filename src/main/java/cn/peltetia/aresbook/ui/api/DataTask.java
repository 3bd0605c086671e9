/*
 * Abstract task carrying an integer ID, with a do-nothing run hook for subclasses.
 */
package cn.peltetia.aresbook.ui.api;

public abstract class DataTask {
	protected int taskID;

	public DataTask(int ID) {
		taskID = ID;
	}

	public int getID() {
		return taskID;
	}

	public void run() {
	}

}
