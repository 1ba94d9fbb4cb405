/*
 * Starts the shell with stderr merged into stdout, feeds it the command and an exit on stdin,
 * reads all output to end of stream, then waits for the exit code. A failure to start, an I/O
 * error or an interruption gives result -1 with the exception message as output.
 */
package com.selvelio.cclselfpos.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Runs one shell command through "sh", or "su" when isRoot, and waits for it.
 */
public class ShellUtils {

    public static CommandResult execCommand(String command, boolean isRoot) {
        Process process = null;
        try {
            // One merged stream means one read loop drains everything, so the shell cannot stall
            // on a full stderr pipe.
            process = new ProcessBuilder(isRoot ? "su" : "sh").redirectErrorStream(true).start();
            OutputStream in = process.getOutputStream();
            in.write((command + "\nexit\n").getBytes(StandardCharsets.UTF_8));
            in.flush();
            // Closing stdin, together with the trailing exit, ends the shell, so the read loop
            // below reaches -1.
            in.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream is = process.getInputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Waited for only after the output is drained; waiting first could block on a full
            // output pipe.
            int result = process.waitFor();
            return new CommandResult(result, new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            return new CommandResult(-1, e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            return new CommandResult(-1, e.getMessage());
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * Exit code (-1 when the shell could not run) and the command's combined output.
     */
    public static class CommandResult {
        public final int result;
        public final String output;

        public CommandResult(int result, String output) {
            this.result = result;
            this.output = output;
        }
    }
}
