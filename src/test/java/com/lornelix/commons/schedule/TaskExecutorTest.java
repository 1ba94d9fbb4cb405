/*
 * Checks that TaskExecutor runs its task list in order, using recording tasks and two
 * ExecProcessTask shell commands. A failing task whose throwException is false is skipped and the
 * run continues. A failing task whose throwException is true stops the rest of the list, without
 * the exception reaching the caller. The command results are awaited by polling for files, because
 * the processes may still be running when execute returns.
 */
package com.lornelix.commons.schedule;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** TaskExecutor running ExecProcessTask commands, and its rule for failing tasks. */
public class TaskExecutorTest {

    /**
     * This polls up to 100 × 50 ms, five seconds. It returns the file whether or not it appeared,
     * so the caller must still check.
     */
    static File await(File f) throws InterruptedException {
        for (int i = 0; i < 100 && !f.exists(); i++) {
            Thread.sleep(50);
        }
        return f;
    }

    /** A task that records its run and may fail. */
    static Task task(List<String> log, String name, boolean fail, boolean abortOnFail) {
        return new Task() {
            public void execute() {
                log.add(name);
                if (fail) {
                    throw new IllegalStateException(name + " failed");
                }
            }

            public String getName() {
                return name;
            }

            // When this task fails, the executor reads this flag to decide between skipping the
            // task and stopping the list.
            public boolean throwException() {
                return abortOnFail;
            }
        };
    }

    @Test
    public void runsCommandsAndSkipsOrAbortsOnFailure() throws Exception {
        File dir = Files.createTempDirectory("commons-exec").toFile();
        File marker = new File(dir, "marker");
        File env = new File(dir, "env.txt");

        ExecProcessTask inWorkdir = new ExecProcessTask();
        // The redirect is relative, so env.txt lands in the configured workdir.
        inWorkdir.setCommand("sh -c env>env.txt");
        inWorkdir.setEnvp(List.of("GREETING=hello"));
        inWorkdir.setWorkdir(dir.getPath());
        ExecProcessTask noWorkdir = new ExecProcessTask(); // no workdir: inherits this one
        noWorkdir.setCommand("touch " + marker.getPath());

        List<String> log = new ArrayList<>();
        TaskExecutor executor = new TaskExecutor();
        // The failing task comes first, so "after" running proves a non-aborting failure does not
        // stop the list.
        executor.setTaskList(List.of(task(log, "soft", true, false), inWorkdir, noWorkdir, task(log, "after", false, false)));
        executor.execute();
        assertEquals(List.of("soft", "after"), log); // a failure that does not abort is skipped
        assertTrue(await(marker).exists());
        // The file can exist before the shell has finished writing it, so this waits for its
        // content as well.
        for (int i = 0; i < 100 && !Files.readString(await(env).toPath()).contains("GREETING"); i++) {
            Thread.sleep(50);
        }
        assertTrue(Files.readAllLines(env.toPath()).contains("GREETING=hello"));

        log.clear();
        // "never" comes after an aborting failure and must not run.
        executor.setTaskList(List.of(task(log, "hard", true, true), task(log, "never", false, false)));
        executor.execute(); // logged as fatal, not thrown
        assertEquals(List.of("hard"), log);

        marker.delete();
        env.delete();
        dir.delete();
    }
}
