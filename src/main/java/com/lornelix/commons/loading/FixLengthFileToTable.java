/*
 * Loads a fixed-width text file into a table, using each column's precision as the byte width of
 * its field and the column order as the field order. The base class supplies the columns, reads
 * the file and batches the inserts. This subclass checks the first line's byte length against the
 * summed widths and cuts each line into per-column strings by byte offset.
 */
package com.lornelix.commons.loading;

import com.lornelix.commons.util.StringUtil;
import com.lornelix.commons.util.SystemUtil;

import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.util.Iterator;

/**
 * <p>
 * 定长文件导入到表
 * 要求字段名和行中字段顺序对应
 * </p>
 * 
 */
public class FixLengthFileToTable extends FlatFileToTable
{
	/**
	 * Upper-cases the table name before init runs, so the metadata query and insert statement use
	 * that form; init throws if the file is missing or the first line fails the length check.
	 */
	public FixLengthFileToTable(Connection conn, String flatFile, String tableName) throws Exception
	{
		this.conn = conn;
		this.flatFile = flatFile;
		this.tableName = tableName.toUpperCase();
		logger.info("FixLengthFileToTable:file=" + this.flatFile + ";table=" + tableName);
		init();
	}

	public FixLengthFileToTable(Connection conn, String flatFile, String tableName, int skipLines) throws Exception
	{
		this.conn = conn;
		this.flatFile = flatFile;
		this.tableName = tableName.toUpperCase();
		this.skipLines = skipLines;
		logger.info("FixLengthFileToTable:file=" + this.flatFile + ";table=" + tableName + ";skipLines="
				+ this.skipLines);
		init();
	}

	@Override
	protected boolean testFirstLine(String firstLine) throws UnsupportedEncodingException
	{
		StringBuffer sb = new StringBuffer();
		sb.append("Columns:");
		sb.append(SystemUtil.LINE_SEPARATOR);

		// begin is 1-based; e.g. widths 3 and 5 log position(1:3) and position(4:8), giving
		// rowSize 8.
		int rowSize = 0;
		int begin = 1;
		Iterator iterator = this.colsMetaData.keySet().iterator();
		while (iterator.hasNext())
		{
			String colName = (String) iterator.next();
			String colLen = (String) this.colsMetaData.get(colName);
			int len = Integer.parseInt(colLen);
			sb.append(StringUtil.addRightSpace(colName, 30));
			sb.append("position(");
			sb.append(begin);
			sb.append(":");
			sb.append((begin + len - 1));
			sb.append(")");

			if (iterator.hasNext())
			{
				sb.append(",");
				sb.append(SystemUtil.LINE_SEPARATOR);
			}

			begin += len;
			rowSize += len;
		}

		logger.info(sb.toString());

		// Length is counted in encoded bytes, so with GBK a two-byte character counts as 2;
		// against rowSize 8 a 7-byte line throws, and a 10-byte line only warns unless
		// ignoreOverLengthData is off.
		int lineSize = firstLine.getBytes(charset).length;
		if (lineSize < rowSize)
		{
			throw new IllegalArgumentException("The file " + this.flatFile + " cannot map to table " + this.tableName
					+ ". the line size less than table row size: linesize is " + lineSize + " but rowsize is "
					+ rowSize);
		}

		if (lineSize > rowSize)
		{
			if (!ignoreOverLengthData)
			{
				throw new IllegalArgumentException("The file " + this.flatFile + " cannot map to table "
						+ this.tableName + ". the line size not equal table row size: linesize is " + lineSize
						+ " but rowsize is " + rowSize);
			}
			else
			{
				logger.warn("The file " + this.flatFile + " line size large than table row size: linesize=" + lineSize
						+ " and rowsize=" + rowSize);
			}
		}
		return true;
	}

	@Override
	protected Object[] splitLine(int[] fieldLens, String line)
	{
		Object[] lineObjects = new String[fieldLens.length];
		byte[] lineBytes = null;
		try
		{
			lineBytes = line.getBytes(charset);
		}
		catch (UnsupportedEncodingException e)
		{
		}

		int offset = 0;
		int index = 0;
		for (int i = 0; i < fieldLens.length; i++)
		{
			int colLength = fieldLens[i];
			String colValue = "";
			try
			{
				// Each field is decoded from its own byte slice, then offset moves past it, and
				// bytes beyond the summed widths are never read; e.g. widths {3,5} on "ab 12345"
				// give "ab" and "12345" after trimming.
				colValue = new String(lineBytes, offset, colLength, charset);
			}
			catch (UnsupportedEncodingException e)
			{
			}
			if (trimField)
			{
				colValue = colValue.trim();
			}
			lineObjects[index++] = colValue;
			offset += colLength;
		}
		return lineObjects;
	}
}
