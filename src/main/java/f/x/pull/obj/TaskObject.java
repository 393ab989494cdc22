/*
 * Represents one immutable row of the push task table; getId returns the primary key that
 * DBManager.cancelData2TaskTable deletes by.
 */
package f.x.pull.obj;

/**
 * 推送任务表中的一行
 */
public class TaskObject {
	private long id;
	private String name;
	private String msg;
	private long time;

	public TaskObject(long id, String name, String msg, long time) {
		this.id = id;
		this.name = name;
		this.msg = msg;
		this.time = time;
	}

	public long getId() {
		return id;
	}
}
