/*
 * Runs each task of the injected list in order on the calling thread. A failing task is logged and
 * skipped unless its throwException returns true. In that case the exception leaves the loop, the
 * remaining tasks are skipped and the error is logged as fatal.
 */
package com.lornelix.commons.schedule;

import com.lornelix.commons.StringManager;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TaskExecutor {
	private List taskList;
	private StringManager sm=StringManager.getManager(getClass());
	private Log logger = LogFactory.getLog(getClass());
	public void setTaskList(List taskList) {
		this.taskList = taskList;
	}

	public void execute() {
		try {
			for (int i = 0; i < taskList.size(); i++) {
				Task task = (Task) taskList.get(i);
				try {
					task.execute();
				} catch (Exception e) {
					if (task.throwException())
						throw e;
					else {
						String msg=sm.getString("execute.task.error", task.getName());
						logger.error(msg,e);
						continue;
					}
				}
			}
		} catch (Exception e) {
			logger.fatal("",e);
		}
	}
}
