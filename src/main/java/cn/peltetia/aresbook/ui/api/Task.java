/*
 * Abstract Runnable tagged with an integer ID; subclasses supply the run body.
 */
package cn.peltetia.aresbook.ui.api;

public abstract class Task implements Runnable{
	protected int taskID;

	public Task(int ID){
		taskID= ID;
	}

	public int getID(){
		return taskID;
	}

}
