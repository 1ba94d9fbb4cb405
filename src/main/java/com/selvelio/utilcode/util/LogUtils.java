/*
 * Sends varargs messages to logcat and, when enabled, appends them to dated files, all steered by
 * one shared Config that every call reads afresh. Each of d, i and e hands off to log, which
 * applies the master switch and the level filters. It then finds the calling frame in a fresh
 * stack trace, takes a tag from it, and builds an optional head and a body. printConsole wraps
 * that text in borders and cuts it into logcat-sized pieces. printFile appends a timestamped line
 * under the class lock, which deleteLogFiles also holds while it prunes old files by the date in
 * their names. With no dir set, logDir calls Utils.getApp, so Utils.init must run before any file
 * output or pruning.
 */
package com.selvelio.utilcode.util;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logging to logcat and, when log-to-file is on, to one file per day and kind under the
 * configured dir: {@code <prefix>_debug_yyyy-MM-dd.log} takes every line, and
 * {@code <prefix>_error_yyyy-MM-dd.log} takes the error lines as well.
 */
public final class LogUtils {

    /**
     * Log.VERBOSE is the lowest android.util.Log level, so using it as the default for both
     * filters lets every level through.
     */
    public static final int V = Log.VERBOSE;

    /**
     * This pattern names the files and also parses their dates back in deleteLogFiles, whose regex
     * hard-codes the 4-2-2 digit shape, so the two must change together.
     */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    private static final String KIND_DEBUG = "debug";
    private static final String KIND_ERROR = "error";
    /**
     * Entries are joined with this separator and split on it again (as a regex) in printConsole
     * and appendBordered, so line breaks of any other form inside a message are not split.
     */
    private static final String LINE_SEP = System.getProperty("line.separator");
    private static final String TOP_BORDER = "┌────────────────────────────────────────────────────────";
    private static final String MIDDLE_BORDER = "├┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄┄";
    private static final String BOTTOM_BORDER = "└────────────────────────────────────────────────────────";
    private static final String LEFT_BORDER = "│ ";
    // logcat cuts a single entry at about 4 KB; Chinese text takes 3 bytes a char
    private static final int MAX_CONSOLE_LEN = 1100;

    /**
     * There is one instance for the process, and setters change it in place, so a change applies
     * from the next log call.
     */
    private static final Config CONFIG = new Config();
    /**
     * This flag is set when a file write fails and cleared by the next write that succeeds; write
     * runs only inside printFile's lock on LogUtils.class.
     */
    private static boolean sFileErrorReported;

    private LogUtils() {
    }

    /**
     * Returns the live instance rather than a copy, so chained setters take effect right away.
     */
    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * d, i and e add a frame of their own; callerIndex skips every LogUtils frame, so these
     * wrappers never end up as the caller.
     */
    public static void d(Object... contents) {
        log(Log.DEBUG, contents);
    }

    public static void i(Object... contents) {
        log(Log.INFO, contents);
    }

    public static void e(Object... contents) {
        log(Log.ERROR, contents);
    }

    /** Path of the debug log of that day; date as yyyy-MM-dd. The file may not exist. */
    public static String getDebugLog(String date) {
        // The path uses the prefix and dir set at the time of the call; the date string is
        // inserted without any check.
        return logFile(KIND_DEBUG, date).getPath();
    }

    /** Path of the error log of that day; date as yyyy-MM-dd. The file may not exist. */
    public static String getErrorLog(String date) {
        return logFile(KIND_ERROR, date).getPath();
    }

    /** Deletes this prefix's log files dated more than {@code days} days before today. */
    public static void deleteLogFiles(int days) {
        // With no dir configured, this goes through Utils.getApp, which throws if Utils.init has
        // not run.
        File dir = logDir();
        File[] files = dir.listFiles();
        // File.listFiles returns null when the dir is missing or is not a directory, so nothing is
        // pruned.
        if (files == null) {
            return;
        }
        // Pattern.quote makes a prefix that contains regex characters match literally; group 2
        // captures the date part of the name.
        Pattern name = Pattern.compile(Pattern.quote(CONFIG.filePrefix) + "_(" + KIND_DEBUG + "|" + KIND_ERROR
                + ")_(\\d{4}-\\d{2}-\\d{2})\\.log");
        // The cutoff is today's local midnight minus days: with days = 7, a file dated exactly 7
        // days ago parses to the cutoff itself, is not older, and is kept, while one dated 8 days
        // ago is deleted; days = 0 removes everything before today.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        cal.add(Calendar.DAY_OF_MONTH, -days);
        long cutoff = cal.getTimeInMillis();
        // Non-lenient parsing makes a digit string that is not a real date, such as month 13,
        // throw ParseException, so that file is skipped rather than rolled over to another date.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_PATTERN, Locale.US);
        sdf.setLenient(false);
        // This holds the same lock printFile writes under, so a file is never deleted while this
        // class is appending to it.
        synchronized (LogUtils.class) {
            for (File f : files) {
                Matcher m = name.matcher(f.getName());
                if (!f.isFile() || !m.matches()) {
                    continue;
                }
                try {
                    // sdf and cal both use the default time zone, so a file's date and the cutoff
                    // are both local midnights and compare directly.
                    if (sdf.parse(m.group(2)).getTime() < cutoff && !f.delete()) {
                        Log.w("LogUtils", "cannot delete " + f);
                    }
                } catch (ParseException ignored) {
                    // not one of ours
                }
            }
        }
    }

    private static void log(int level, Object... contents) {
        Config c = CONFIG;
        // These checks return before the stack trace is taken, so calls that are switched off or
        // filtered out cost little.
        if (!c.logSwitch) {
            return;
        }
        boolean toConsole = c.consoleSwitch && level >= c.consoleFilter;
        boolean toFile = c.log2FileSwitch && level >= c.fileFilter;
        if (!toConsole && !toFile) {
            return;
        }
        // Frame 0 is log itself; callerIndex moves past all LogUtils frames to the first frame
        // outside the class.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // stackOffset moves further up for callers that go through a wrapper; a result past the
        // last frame is clamped to the last frame.
        int callerIndex = callerIndex(stack) + c.stackOffset;
        if (callerIndex >= stack.length) {
            callerIndex = stack.length - 1;
        }
        StackTraceElement caller = stack[callerIndex];
        // A blank global tag falls back to the caller's file name without its extension, e.g.
        // MainActivity.java gives MainActivity.
        String tag = isBlank(c.globalTag) ? fileTag(caller) : c.globalTag;
        // The head is built once and used for both the console and the file output.
        String head = c.logHeadSwitch ? buildHead(stack, callerIndex, c.stackDeep) : null;
        String body = buildBody(contents);
        if (toConsole) {
            printConsole(level, tag, head, body, c);
        }
        if (toFile) {
            printFile(level, tag, head, body);
        }
    }

    /** First frame outside this class. */
    private static int callerIndex(StackTraceElement[] stack) {
        String self = LogUtils.class.getName();
        for (int i = 0; i < stack.length; i++) {
            if (!stack[i].getClassName().equals(self)) {
                return i;
            }
        }
        return stack.length - 1;
    }

    private static String fileTag(StackTraceElement e) {
        String file = e.getFileName();
        if (file != null) {
            int dot = file.lastIndexOf('.');
            return dot > 0 ? file.substring(0, dot) : file;
        }
        String cls = e.getClassName();
        cls = cls.substring(cls.lastIndexOf('.') + 1);
        int inner = cls.indexOf('$');
        return inner > 0 ? cls.substring(0, inner) : cls;
    }

    private static String buildHead(StackTraceElement[] stack, int from, int deep) {
        StringBuilder sb = new StringBuilder();
        sb.append("Thread: ").append(Thread.currentThread().getName());
        // Math.max keeps at least the caller's own frame when stackDeep is 0 or negative; e.g.
        // from = 2 and deep = 3 gives frames 2, 3 and 4, clipped to the stack length.
        int end = Math.min(stack.length, from + Math.max(deep, 1));
        for (int i = from; i < end; i++) {
            StackTraceElement e = stack[i];
            // The caller's frame is flush left and deeper frames are indented four spaces beneath
            // it.
            sb.append(LINE_SEP).append(i == from ? "" : "    ").append(e.getClassName()).append('.')
                    .append(e.getMethodName()).append('(').append(e.getFileName()).append(':')
                    .append(e.getLineNumber()).append(')');
        }
        return sb.toString();
    }

    private static String buildBody(Object... contents) {
        // contents is null only when a null array itself is passed, as d((Object[]) null) does.
        if (contents == null) {
            return "null";
        }
        // A single argument is printed bare; String.valueOf turns a null element into "null".
        if (contents.length == 1) {
            return String.valueOf(contents[0]);
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < contents.length; i++) {
            if (i > 0) {
                sb.append(LINE_SEP);
            }
            // e.g. d("a", 1) gives "args[0] = a", a line separator, then "args[1] = 1".
            sb.append("args[").append(i).append("] = ").append(contents[i]);
        }
        return sb.toString();
    }

    private static void printConsole(int level, String tag, String head, String body, Config c) {
        StringBuilder sb = new StringBuilder();
        // The box is laid out as the top border, the bordered head, a middle rule, the bordered
        // body, then the bottom border; the rule is drawn only when a head exists.
        if (c.borderSwitch) {
            sb.append(TOP_BORDER).append(LINE_SEP);
            if (head != null) {
                appendBordered(sb, head);
                sb.append(MIDDLE_BORDER).append(LINE_SEP);
            }
            appendBordered(sb, body);
            sb.append(BOTTOM_BORDER);
        } else {
            if (head != null) {
                sb.append(head).append(LINE_SEP);
            }
            sb.append(body);
        }
        String text = sb.toString();
        // Single-tag mode cuts the whole text by character count, possibly mid-line: 2500 chars
        // are sent in 3 calls of 1100, 1100 and 300.
        if (c.singleTagSwitch) {
            for (int i = 0; i < text.length(); i += MAX_CONSOLE_LEN) {
                Log.println(level, tag, text.substring(i, Math.min(text.length(), i + MAX_CONSOLE_LEN)));
            }
        } else {
            for (String line : text.split(LINE_SEP)) {
                // The i == 0 condition still prints an empty line once; lines longer than the
                // limit go out in several calls with the same tag.
                for (int i = 0; i < line.length() || i == 0; i += MAX_CONSOLE_LEN) {
                    Log.println(level, tag, line.substring(i, Math.min(line.length(), i + MAX_CONSOLE_LEN)));
                }
            }
        }
    }

    private static void appendBordered(StringBuilder sb, String text) {
        // String.split drops trailing empty strings, so trailing blank lines of the text get no
        // border line.
        for (String line : text.split(LINE_SEP)) {
            sb.append(LEFT_BORDER).append(line).append(LINE_SEP);
        }
    }

    private static void printFile(int level, String tag, String head, String body) {
        Date now = new Date();
        // New formatters are made on each call because SimpleDateFormat is not thread-safe and
        // printFile runs on whatever thread logs.
        String date = new SimpleDateFormat(DATE_PATTERN, Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        StringBuilder sb = new StringBuilder();
        // A line looks like "12:00:00.000 D/MainActivity: " followed by the head, if any, and then
        // the body.
        sb.append(time).append(' ').append(levelChar(level)).append('/').append(tag).append(": ");
        if (head != null) {
            sb.append(head).append(LINE_SEP);
        }
        sb.append(body).append(LINE_SEP);
        String line = sb.toString();
        // written on the calling thread so nothing is lost when the process ends (e.g. a crash)
        synchronized (LogUtils.class) {
            write(logFile(KIND_DEBUG, date), line);
            // Error and above (ASSERT included) goes to both the debug and the error file, so the
            // debug file holds every line.
            if (level >= Log.ERROR) {
                write(logFile(KIND_ERROR, date), line);
            }
        }
    }

    private static void write(File file, String text) {
        File parent = file.getParentFile();
        // The mkdirs result is not checked; if the dir is still missing, opening the stream throws
        // FileNotFoundException, which the catch reports once.
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        Writer w = null;
        try {
            // Append mode adds to the day's file; UTF-8 keeps multi-byte text intact whatever the
            // platform default charset is.
            w = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8);
            w.write(text);
            sFileErrorReported = false;
        } catch (IOException ex) {
            // reported once until a write works again, so a missing permission does not flood logcat
            if (!sFileErrorReported) {
                sFileErrorReported = true;
                Log.e("LogUtils", "log to file failed: " + file, ex);
            }
        } finally {
            if (w != null) {
                try {
                    w.close();
                } catch (IOException ignored) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Returns one letter per level; ASSERT and any out-of-range value fall to 'A'. toString also
     * uses this to show the filter levels.
     */
    private static char levelChar(int level) {
        switch (level) {
            case Log.VERBOSE:
                return 'V';
            case Log.DEBUG:
                return 'D';
            case Log.INFO:
                return 'I';
            case Log.WARN:
                return 'W';
            case Log.ERROR:
                return 'E';
            default:
                return 'A';
        }
    }

    /**
     * With the default prefix, a debug file is named util_debug_<yyyy-MM-dd>.log, which is the
     * shape the regex in deleteLogFiles matches.
     */
    private static File logFile(String kind, String date) {
        return new File(logDir(), CONFIG.filePrefix + "_" + kind + "_" + date + ".log");
    }

    /** The configured dir, or {@code <app external files dir>/log} when none is set. */
    private static File logDir() {
        // dir is read on every call, so changing it sends the very next write to the new place.
        if (!isBlank(CONFIG.dir)) {
            return new File(CONFIG.dir);
        }
        Application app = Utils.getApp();
        // getExternalFilesDir returns null when shared storage is unavailable; internal files
        // storage is used instead.
        File base = app.getExternalFilesDir(null);
        if (base == null) {
            base = app.getFilesDir();
        }
        return new File(base, "log");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    /**
     * Defaults: logging and console on, file output off, head and border on, both filters at
     * VERBOSE, a stack depth of 1.
     */
    public static final class Config {
        private boolean logSwitch = true;
        private boolean consoleSwitch = true;
        private String globalTag;
        private boolean logHeadSwitch = true;
        private boolean log2FileSwitch;
        private String dir;
        private String filePrefix = "util";
        private boolean borderSwitch = true;
        private boolean singleTagSwitch = true;
        private int consoleFilter = V;
        private int fileFilter = V;
        private int stackDeep = 1;
        private int stackOffset;

        private Config() {
        }

        /** Master switch for all output. */
        public Config setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
            return this;
        }

        /** Output to logcat. */
        public Config setConsoleSwitch(boolean consoleSwitch) {
            this.consoleSwitch = consoleSwitch;
            return this;
        }

        /** Tag for every line; null or blank uses the calling class's file name. */
        public Config setGlobalTag(String tag) {
            this.globalTag = tag;
            return this;
        }

        /** Adds the thread and calling location to each entry. */
        public Config setLogHeadSwitch(boolean logHeadSwitch) {
            this.logHeadSwitch = logHeadSwitch;
            return this;
        }

        public Config setLog2FileSwitch(boolean log2FileSwitch) {
            this.log2FileSwitch = log2FileSwitch;
            return this;
        }

        public Config setDir(String dir) {
            this.dir = dir;
            return this;
        }

        public Config setFilePrefix(String filePrefix) {
            // A blank prefix falls back to "util", so file names and the pruning regex always
            // start with a non-empty prefix.
            this.filePrefix = isBlank(filePrefix) ? "util" : filePrefix;
            return this;
        }

        /** Draws a box around each logcat entry. */
        public Config setBorderSwitch(boolean borderSwitch) {
            this.borderSwitch = borderSwitch;
            return this;
        }

        /** True: an entry goes to logcat in one call; false: one call a line. */
        public Config setSingleTagSwitch(boolean singleTagSwitch) {
            this.singleTagSwitch = singleTagSwitch;
            return this;
        }

        /** Lowest level written to logcat (android.util.Log levels). */
        public Config setConsoleFilter(int consoleFilter) {
            this.consoleFilter = consoleFilter;
            return this;
        }

        /** Lowest level written to the files. */
        public Config setFileFilter(int fileFilter) {
            this.fileFilter = fileFilter;
            return this;
        }

        /** Number of stack frames shown in the head. */
        public Config setStackDeep(int stackDeep) {
            // This value is stored unchecked; buildHead treats anything below 1 as 1.
            this.stackDeep = stackDeep;
            return this;
        }

        /** Frames to skip above the caller, for calls made through a wrapper. */
        public Config setStackOffset(int stackOffset) {
            // Negative offsets are clamped to 0 so the caller index never moves back into
            // LogUtils' own frames.
            this.stackOffset = Math.max(stackOffset, 0);
            return this;
        }

        @Override
        public String toString() {
            // Blank dir and tag are shown as the fallback they lead to rather than as empty
            // values.
            return "logSwitch: " + logSwitch
                    + LINE_SEP + "consoleSwitch: " + consoleSwitch
                    + LINE_SEP + "globalTag: " + (isBlank(globalTag) ? "(caller's file name)" : globalTag)
                    + LINE_SEP + "logHeadSwitch: " + logHeadSwitch
                    + LINE_SEP + "log2FileSwitch: " + log2FileSwitch
                    + LINE_SEP + "dir: " + (isBlank(dir) ? "(default)" : dir)
                    + LINE_SEP + "filePrefix: " + filePrefix
                    + LINE_SEP + "borderSwitch: " + borderSwitch
                    + LINE_SEP + "singleTagSwitch: " + singleTagSwitch
                    + LINE_SEP + "consoleFilter: " + levelChar(consoleFilter)
                    + LINE_SEP + "fileFilter: " + levelChar(fileFilter)
                    + LINE_SEP + "stackDeep: " + stackDeep
                    + LINE_SEP + "stackOffset: " + stackOffset;
        }
    }
}
