/*
 * Loads a text file into a table in blocks. init checks the settings, reads the table's column
 * names and precisions from an empty query into colsMetaData, and lets the subclass vet the first
 * data line. loadFileToTable then may truncate the table, reads lines after skipLines in blocks of
 * up to 2000, and hands each block to writeDataToTable, which splits lines through the subclass
 * and inserts them as one committed batch. The insertion order of colsMetaData fixes both the
 * insert column list and the field order, and its values serve as field lengths.
 */
package com.lornelix.commons.loading;

import com.lornelix.commons.util.DbUtil;
import com.lornelix.commons.util.IOUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * 文件导到表
 * 要求字段名和行中字段顺序对应
 * </p>
 * 
 */
public abstract class FlatFileToTable
{
	/**
	 * 表加载方式:truncate/追加
	 */
	public static final String LOADMODE_TRUNCATE = "truncate";
	/**
	 * Any load mode other than truncate, compared ignoring case, keeps existing rows and appends.
	 */
	public static final String LOADMODE_APPEND = "append";

	/**
	 * 数据库连接
	 */
	protected Connection conn;
	protected String flatFile;//用于加载的文件名,含路径
	protected String tableName;//目标表名

	protected final Log logger = LogFactory.getLog(getClass());

	/**
	 * 表结构
	 */
	protected final LinkedHashMap colsMetaData = new LinkedHashMap();

	/**
	 * 字符集
	 */
	protected String charset = "GBK";
	/**
	 * 是否trim字段(只适用于文本文件)
	 */
	protected boolean trimField = true;

	/**
	 * 表加载方式:截断
	 */
	protected String loadMode = LOADMODE_TRUNCATE;

	/**
	 * 是否已初始化过
	 */
	protected volatile Boolean inited = Boolean.FALSE;

	/**
	 * 跳过的行数
	 */
	protected int skipLines = 0;

	/**
	 * 是否忽略超出的字段(字段)
	 */
	protected boolean ignoreOverLengthData = true;

	/**
	 * 读取文件第一行的内容
	 *
	 * @throws IOException
	 */
	protected String readFirstLine(String file) throws IOException
	{
		BufferedReader reader = null;
		InputStreamReader streamReader = null;
		FileInputStream inputStream = null;
		try
		{
			inputStream = new FileInputStream(file);
			streamReader = new InputStreamReader(inputStream, charset);
			reader = new BufferedReader(streamReader);

			// Returns null when the file ends within the skipped lines, and init then skips the
			// format check; otherwise the line after the skipped ones is returned.
			if (skipLines > 0)
			{
				for (int i = 0; i < skipLines; i++)
				{
					if (reader.readLine() == null)
					{
						return null;
					}
				}
			}

			return reader.readLine();
		}
		finally
		{
			IOUtil.closeQuietly(inputStream);
			IOUtil.closeQuietly(streamReader);
			IOUtil.closeQuietly(reader);
		}
	}

	/**
	 * Receives the first line after skipLines; returning false makes init throw
	 * IllegalArgumentException.
	 */
	protected abstract boolean testFirstLine(String firstLine) throws Exception;

	/**
	 * Must return one value per column in colsMetaData order, with fieldLens holding each column's
	 * precision in that same order.
	 */
	protected abstract Object[] splitLine(int[] fieldLens, String line);

	/**
	 * 构造插入sql
	 */
	protected String buildInsertSql()
	{
		StringBuffer sqlBuilder = new StringBuffer();
		sqlBuilder.append("insert into ");
		sqlBuilder.append(this.tableName);
		sqlBuilder.append("(");
		Set keySet = this.colsMetaData.keySet();
		Iterator iterator = keySet.iterator();
		while (iterator.hasNext())
		{
			String colname = (String) iterator.next();
			sqlBuilder.append(colname);
			sqlBuilder.append(",");
		}
		// Trailing commas are removed after each loop; e.g. columns A,B of table T give "insert
		// into T(A,B) VALUES(?,?)".
		sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
		sqlBuilder.append(") ");
		sqlBuilder.append("VALUES");
		sqlBuilder.append("(");
		for (int i = 0; i < keySet.size(); i++)
		{
			sqlBuilder.append("?,");
		}
		sqlBuilder.deleteCharAt(sqlBuilder.length() - 1);
		sqlBuilder.append(")");

		return sqlBuilder.toString();
	}

	protected synchronized void init() throws Exception
	{
		// Once init succeeds, later calls return here. inited is set only after every check
		// passes, so a failed init runs again in full on the next call.
		if (this.inited)
		{
			return;
		}

		if (this.flatFile == null || this.flatFile.length() == 0)
		{
			throw new IllegalArgumentException("file name can not be empty");
		}

		if (this.conn == null)
		{
			throw new IllegalArgumentException("connection can not be null");
		}

		if (this.tableName == null || this.tableName.length() == 0)
		{
			throw new IllegalArgumentException("tableName can not be empty");
		}

		File file = new File(this.flatFile);
		if (!file.exists())
		{
			String errmsg = "File " + file.getAbsolutePath() + " not exist!";
			this.logger.error(errmsg);
			throw new FileNotFoundException(errmsg);
		}

		this.colsMetaData.clear();

		PreparedStatement stmt = null;
		ResultSet rs = null;
		try
		{
			// The always-false condition returns no rows, so only the result metadata is used.
			String sql = "select * from " + this.tableName + " where 1=2 ";
			stmt = this.conn.prepareStatement(sql);
			rs = stmt.executeQuery();
			ResultSetMetaData metaData = rs.getMetaData();
			int colCount = metaData.getColumnCount();
			int rowSize = 0;

			for (int i = 1; i <= colCount; i++)
			{
				String colName = metaData.getColumnName(i);
				// Precision is stored as a String and becomes the field width; writeDataToTable
				// and the subclass parse it back with Integer.parseInt.
				int precision = metaData.getPrecision(i);
				this.colsMetaData.put(colName, String.valueOf(precision));
				rowSize += precision;
				if (this.logger.isDebugEnabled())
				{
					this.logger.debug(this.tableName + "." + colName + ",size=" + precision);
				}
			}

			if (this.logger.isDebugEnabled())
			{
				this.logger.debug(this.tableName + ":rowsize=" + rowSize);
				this.logger.debug(this.buildInsertSql());
			}

			String firstLine = readFirstLine(this.flatFile);

			if (null != firstLine)
			{
				boolean check = this.testFirstLine(firstLine);
				if (!check)
				{
					throw new IllegalArgumentException("bad format file:" + flatFile);
				}
			}

			this.inited = Boolean.TRUE;
		}
		catch (IllegalArgumentException iae)
		{
			// Argument errors are rethrown without the error log; any other failure is logged with
			// table and file before being rethrown.
			throw iae;
		}
		catch (Exception e)
		{
			this.logger.error("init " + this.getClass().getName() + " failed. table=" + this.tableName + ";file="
					+ this.flatFile);
			throw e;
		}
		finally
		{
			DbUtil.closeQuietly(rs);
			DbUtil.closeQuietly(stmt);
		}
	}

	/**
	 * 执行数据写到表
	 *
	 * @param linesArray  行数据缓冲
	 * @param actualLines 读到的实际行数
	 * @throws SQLException
	 */
	protected void writeDataToTable(String[] linesArray, int actualLines) throws SQLException
	{
		PreparedStatement stmt = null;
		try
		{
			Set keySet = this.colsMetaData.keySet();
			int columns = keySet.size();
			int[] fieldLens = new int[keySet.size()];

			// fieldLens follows the key order of colsMetaData, the same order buildInsertSql uses
			// for the placeholders, so value j-1 binds to column j.
			int index = 0;
			Iterator iterator = keySet.iterator();
			while (iterator.hasNext())
			{
				String colName = (String) iterator.next();
				String value = (String) this.colsMetaData.get(colName);
				fieldLens[index++] = Integer.parseInt(value);
			}

			String sql = buildInsertSql();

			stmt = this.conn.prepareStatement(sql);

			Object[] lineObjects;
			// Only the first actualLines entries are used, so entries left from a larger earlier
			// block are ignored; with actualLines 0 an empty batch is executed and committed.
			for (int i = 0; i < actualLines; i++)
			{
				String line = linesArray[i];
				lineObjects = splitLine(fieldLens, line);
				for (int j = 1; j <= columns; j++)
				{
					stmt.setObject(j, lineObjects[j - 1]);
				}
				stmt.addBatch();
			}
			stmt.executeBatch();
			// Each block is its own transaction; the commit relies on loadFileToTable having
			// turned auto-commit off, and on failure only the current block is rolled back, so
			// blocks committed earlier stay.
			this.conn.commit();
		}
		catch (SQLException e)
		{
			this.conn.rollback();
			throw e;
		}
		finally
		{
			DbUtil.closeQuietly(stmt);
		}
	}

	/**
	 * 截断表
	 *
	 * @throws SQLException
	 */
	protected void truncateTable() throws SQLException
	{
		Statement stmt = null;
		try
		{
			stmt = this.conn.createStatement();
			// A failure here is logged and rethrown, so no lines are loaded.
			stmt.execute(" truncate table " + this.tableName);
		}
		catch (SQLException e)
		{
			this.logger.error(" truncate table " + this.tableName + " failed.", e);
			throw e;
		}
		finally
		{
			DbUtil.closeQuietly(stmt);
		}
	}

	/**
	 * 加载文件到表
	 *
	 * @return 返回解析的行数
	 * @throws Exception
	 */
	public final long loadFileToTable() throws Exception
	{
		// init returns at once if it already succeeded, as after a subclass constructor, so the
		// column map and first-line check are not redone.
		this.init();

		if (LOADMODE_TRUNCATE.equalsIgnoreCase(this.loadMode))
		{
			this.truncateTable();
		}

		long lineNumber;
		BufferedReader reader = null;
		InputStreamReader streamReader = null;
		FileInputStream inputStream = null;
		try
		{
			lineNumber = 0L;
			this.conn.setAutoCommit(false);
			inputStream = new FileInputStream(this.flatFile);
			streamReader = new InputStreamReader(inputStream, this.charset);
			reader = new BufferedReader(streamReader);

			// Blocks hold up to 2000 reads; e.g. 4500 non-empty lines give batches of 2000, 2000
			// and 500.
			String[] linesBuffer = new String[2000];
			boolean readEOF = false;

			if (this.skipLines > 0)
			{
				for (int i = 0; i < this.skipLines; i++)
				{
					// If the file ends within the skipped lines, the main loop never runs and 0 is
					// returned.
					if (reader.readLine() == null)
					{
						if (this.logger.isDebugEnabled())
						{
							this.logger.debug("total lines less then skip lines!");
						}
						readEOF = true;
						break;
					}
				}
			}

			while (!readEOF)
			{
				int index = 0;
				for (int i = 0; i < linesBuffer.length; i++)
				{
					String line = reader.readLine();
					if (line == null)
					{
						readEOF = true;
						break;
					}

					// Empty lines are dropped and not counted, but each still uses one of the
					// block's 2000 reads, so such a block holds fewer lines.
					if (line.length() == 0)
					{
						continue;
					}
					linesBuffer[index++] = line;
					lineNumber++;
				}

				if (this.logger.isDebugEnabled())
				{
					this.logger.debug("read " + index + " lines, flush!");
				}

				// Called even when index is 0, e.g. when the file ends exactly on a block
				// boundary.
				this.writeDataToTable(linesBuffer, index);

				if (this.logger.isDebugEnabled())
				{
					this.logger.debug("read " + index + " lines, flush ok!");
				}
			}
		}
		catch (Exception e)
		{
			throw e;
		}
		finally
		{
			IOUtil.closeQuietly(inputStream);
			IOUtil.closeQuietly(streamReader);
			IOUtil.closeQuietly(reader);
		}
		// The count covers the non-empty lines after the skipped ones, across all blocks written.
		return lineNumber;
	}

	public String getCharset()
	{
		return charset;
	}

	public void setCharset(String charset)
	{
		// Subclass constructors run init, so a charset set afterwards is used for loading but not
		// for the first-line check already done.
		this.charset = charset;
	}

	public boolean isTrimField()
	{
		return trimField;
	}

	public void setTrimField(boolean trimField)
	{
		this.trimField = trimField;
	}

	public String getLoadMode()
	{
		return loadMode;
	}

	public void setLoadMode(String loadMode)
	{
		this.loadMode = loadMode;
	}

	public String getFlatFile()
	{
		return flatFile;
	}

	public void setFlatFile(String flatFile)
	{
		this.flatFile = flatFile;
	}

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		// Unlike the subclass constructors, this keeps the given case, and after a successful init
		// the column map is not rebuilt for the new table.
		this.tableName = tableName;
	}

	public void setConn(Connection conn)
	{
		this.conn = conn;
	}

	public int getSkipLines()
	{
		return skipLines;
	}

	public boolean isIgnoreOverLengthData()
	{
		return ignoreOverLengthData;
	}

	public void setIgnoreOverLengthData(boolean ignoreOverLengthData)
	{
		this.ignoreOverLengthData = ignoreOverLengthData;
	}

}
