/*
 * Scheduled unit of work; throwException decides whether failures abort the run.
 */
package com.lornelix.commons.schedule;

public interface Task {
	public void execute();
	public String getName();
	public boolean throwException();
}
