/*
 * Writes log events to a file inside a subfolder of logsDir named by the formatted current date,
 * and switches files when the date changes or the file grows too large. activateOptions must run
 * before any event, since it builds the date formatter, opens the first file and writes the
 * header. For each event, subAppend formats the event timestamp and compares it with logDate. A
 * new date opens a file in that date's folder, while an over-size file is renamed with a time
 * suffix and replaced. Each writer counts bytes, starting from the file's existing length because
 * files are opened for appending.
 */
package com.lornelix.commons.log4j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.log4j.WriterAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.OptionConverter;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class DailyRollingFileAppender extends WriterAppender {
	private String logsDir = System.getProperty("user.home") + "/logs";
	private String fileName = "log";
	private String fileExt = ".log";
	/**
	 * Default limit is 20 MiB, 20*1024*1024 = 20971520 bytes.
	 */
	private long maxFileSize = 20 * 1024 * 1024;
	
	private String datePattern = "yyyyMMdd";
	private String timePattern = "HHmmss.SSS";
	private SimpleDateFormat sdf;
	private String logDate = null;
	private File logFile;
	
	public void setLogsDir(String dir) {
		logsDir = dir;
	}
	
	public void setFileName(String fileName){
		this.fileName = fileName;
	}
	
	public void setMaxFileSize(String value) {
		// Accepts sizes with unit suffixes, e.g. "10MB" becomes 10*1024*1024 = 10485760 bytes; the
		// current limit is passed as the fallback value.
		maxFileSize = OptionConverter.toFileSize(value, maxFileSize);
	}
	public void setDatePattern(String datePattern) {
		this.datePattern = datePattern;
	}
	public void setTimePattern(String timePattern) {
		this.timePattern = timePattern;
	}

	public void activateOptions() {
		sdf = new SimpleDateFormat(datePattern);

		// create the folder named after the current date
		String nowDate = sdf.format(new Date());
		File logDir = new File(logsDir, nowDate);
		logDir.mkdirs();

		// use latest date;
		logDate = nowDate;
		// init logFile
		logFile = new File(logDir, fileName+fileExt);
		// create writer
		try{
			FileOutputStream ostream = new FileOutputStream(logFile, true);
			Writer w = createWriter(ostream);
			// Start the count at the existing length, so text left from an earlier run on the same
			// date counts toward maxFileSize.
			qw = new CountingQuietWriter(w, errorHandler);
			((CountingQuietWriter) qw).setCount(logFile.length());
		}catch(Exception e){
			errorHandler.error("init failed", e, ErrorCode.FILE_OPEN_FAILURE);
		}
		// write header
		writeHeader();
		
	}
	
	protected void subAppend(LoggingEvent event) {
		long t = event.getTimeStamp();
		String nowDate = sdf.format(new Date(t));
		
		// The date is checked first, so an event that starts a new date never triggers a size
		// rollover in the same call.
		if(dateChanged(nowDate)){     // date changed
			changeDate(nowDate);
		} else if(((CountingQuietWriter)qw).getCount()>maxFileSize) {    //file is too large
			// The check runs before writing and fires only when the count is strictly above the
			// limit, so a file can end larger than maxFileSize by the last event written to it.
			rollover(nowDate);
		}
		// write files
		super.subAppend(event);
	}
	
	private boolean dateChanged(String newDate){
		return logDate==null || !logDate.equals(newDate);
	}

	private void changeDate(String newDate){
		// write foot and close
		super.writeFooter();
		// The footer must be written before reset, which closes the current writer.
		super.reset();
		// create new directory
		File logDir = new File(logsDir, newDate);
		logDir.mkdirs();
		// re init logFile
		logDate = newDate;
		// If this file already exists in that date's folder, new output is appended to it.
		logFile = new File(logDir, fileName+fileExt);
		// create new writer
		try{
			FileOutputStream ostream = new FileOutputStream(logFile, true);
			Writer w = createWriter(ostream);
			qw = new CountingQuietWriter(w, errorHandler);
			((CountingQuietWriter) qw).setCount(logFile.length());
		}catch(Exception e){
			errorHandler.error("changeDate failed", e, ErrorCode.FILE_OPEN_FAILURE);
		}
		// write header
		super.writeHeader();
	}
	
	private void rollover(String nowDate){
		// write foot and close
		super.writeFooter();
		super.reset();
		// create new directory
		File logDir = new File(logsDir, nowDate);
		logDir.mkdirs();
		
		// The suffix comes from the current clock, not from the event timestamp.
		long t = System.currentTimeMillis();
		// rename current file
		String s;
		// The value "MS", in any case, gives raw epoch milliseconds as the suffix; otherwise the
		// time pattern applies, e.g. the default pattern at 14:30:05.123 gives log.143005.123.log.
		if("MS".equalsIgnoreCase(timePattern)){
			s = String.valueOf(t);
		}else{
			SimpleDateFormat stdf = new SimpleDateFormat(timePattern);
			s = stdf.format(new Date(t));			
		}
		File rollFile = new File(logDir, fileName+'.'+s+fileExt);
		logFile.renameTo(rollFile);
		
		// re init logFile
		logFile = new File(logDir, fileName+fileExt);
		// create new writer
		try{
			FileOutputStream ostream = new FileOutputStream(logFile, true);
			Writer w = createWriter(ostream);
			qw = new CountingQuietWriter(w, errorHandler);
			((CountingQuietWriter) qw).setCount(logFile.length());
		} catch(Exception e){
			errorHandler.error("rollover failed", e, ErrorCode.FILE_OPEN_FAILURE);
		}
		// write header
		super.writeHeader();
	}



}
