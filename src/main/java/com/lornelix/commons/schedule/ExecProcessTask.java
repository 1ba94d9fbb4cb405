/*
 * Runs a configured command line as a child process, starting it without waiting for it or reading
 * its output. The setters supply the command, an optional environment and a working directory
 * before execute is called. Exceptions are logged and swallowed, so the task does not abort a
 * TaskExecutor run.
 */
package com.lornelix.commons.schedule;

import java.io.File;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExecProcessTask implements Task {
	private String command;
	private List envp;
	private String workdir;
	private Log logger = LogFactory.getLog(getClass());
	public void execute() {
		if (command == null || command.length() == 0) {
			logger.error("The command is empty!");
			return;
		}
		try {
			logger.info("Exec command:" + command);
			String[] envpArray = null;
			// An empty or absent list leaves the array null, so the child inherits this process's
			// environment; entries are name=value strings.
			if (envp != null && envp.size() > 0)
				envpArray = (String[])envp.toArray(new String[0]);
			
			File dir = workdir == null ? null : new File(workdir); // null: the child inherits ours
			if (dir != null && (!dir.exists() || !dir.isDirectory()||!(dir.canRead() && dir.canWrite()))) {
				logger.warn("The work dir is invalid! Set the work dir to null.");
				dir = null;
			}
			Runtime.getRuntime().exec(command,envpArray,dir);
			return;
		} catch (Exception e) {
			logger.error("Exec command error",e);
			return;
		}
		
	}

	public String getName() {
		return this.getClass().getName();
	}

	public boolean throwException() {
		return false;
	}

	/**
	 * @param command the command to set
	 */
	public void setCommand(String command) {
		this.command = command;
	}
	/**
	 * @param envp the envp to set
	 */
	public void setEnvp(List envp) {
		this.envp = envp;
	}
	/**
	 * @param workdir the workdir to set
	 */
	public void setWorkdir(String workdir) {
		this.workdir = workdir;
	}
}
