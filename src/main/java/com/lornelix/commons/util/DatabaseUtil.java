/*
 * Builds insert, update and delete statements from maps of column name to value and runs them as
 * prepared statements on a connection the caller supplies. Each public method turns its maps into
 * SQL text plus an ordered parameter list; the map-based update and delete first reduce their
 * conditions to a where string and delegate to the private string-based forms, and every path ends
 * in executeUpdate, which binds the list by position. A null value is written into the SQL as a
 * literal and adds no parameter, so placeholders and list entries stay aligned. Only the prepared
 * statement is closed here, never the connection.
 */
package com.lornelix.commons.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 与数据表相关的操作类. <br>
 * 该类的各函数中, 会根据传入的数据生成SQL语句, 具体为:
 * <ul>
 * <li>传入数据为null时, 设为null;
 * <li>其他传入数据作为语句参数绑定;
 * </ul>
 */
public class DatabaseUtil {

    /**
     * Each generated SQL string is logged here at debug level; the bound values are not logged.
     */
    protected static Log logger = LogFactory.getLog(DatabaseUtil.class);

    /**
     * 以PreparedStatement执行语句, 依次绑定参数.
     */
    private static int executeUpdate(final Connection connection, final String sql, final List params)
            throws SQLException {
        PreparedStatement ps = null;
        try {
            ps = connection.prepareStatement(sql);
            for (int i = 0; i < params.size(); i++) {
                // JDBC parameter indexes start at 1, so list entry i fills placeholder i+1; the
                // list must hold one value per ? in the order they appear in the SQL.
                ps.setObject(i + 1, params.get(i));
            }
            return ps.executeUpdate();
        } finally {
            // closeQuietly is called in finally, so it runs whether executeUpdate returns or
            // throws.
            DbUtil.closeQuietly(ps);
        }
    }

    /**
     * @param connection 要执行语句的Connection连接
     * @param tableName 表名
     * @param fields 插入字段名Hash表, 注意, 该Hash表的Key值类型为String, Value为Object
     * @throws SQLException 执行时发生的SQL异常
     */
    public static void insert(final Connection connection, final String tableName, final Map fields)
            throws SQLException {
        // Table name and map keys go into the SQL text as given rather than being bound.
        final StringBuffer sqlBuffer = new StringBuffer("insert into " + tableName + "(");
        // The entries are copied to an array once and both loops walk this same array, so columns
        // and values come out in matching order even when the map's own iteration order is
        // unspecified. Example: {a=1, b=null} yields insert into t(a, b) values(?, null) with
        // parameters [1].
        final Object[] objs = fields.entrySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            final Map.Entry entry = (Map.Entry) objs[i];
            final String fieldName = (String) entry.getKey();
            sqlBuffer.append(fieldName);
            if (i < objs.length - 1) {
                sqlBuffer.append(", ");
            }
        }

        final List params = new ArrayList();
        sqlBuffer.append(") values(");
        for (int i = 0; i < objs.length; i++) {
            final Map.Entry entry = (Map.Entry) objs[i];
            final Object fieldValue = entry.getValue();
            if (fieldValue == null) {
                sqlBuffer.append("null");
            } else {
                sqlBuffer.append("?");
                params.add(fieldValue);
            }
            if (i < objs.length - 1) {
                sqlBuffer.append(", ");
            }
        }
        sqlBuffer.append(")");

        // The isDebugEnabled check skips the debug call when debug output is off.
        if (DatabaseUtil.logger.isDebugEnabled()) {
            DatabaseUtil.logger.debug(sqlBuffer.toString());
        }

        DatabaseUtil.executeUpdate(connection, sqlBuffer.toString(), params);
    }

    /**
     * @param stat SQL语句的Statement
     * @param tableName 表名
     * @param fields 插入字段名Hash表, 注意, 该Hash表的Key值类型为String, Value为Object
     * @throws SQLException 执行时发生的SQL异常
     */
    public static void insert(final Statement stat, final String tableName, final Map fields)
            throws SQLException {
        final StringBuffer sqlBuffer = new StringBuffer("insert into " + tableName + "(");
        final Object[] objs = fields.entrySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            final Map.Entry entry = (Map.Entry) objs[i];
            final String fieldName = (String) entry.getKey();
            sqlBuffer.append(fieldName);
            if (i < objs.length - 1) {
                sqlBuffer.append(", ");
            }
        }

        final List params = new ArrayList();
        sqlBuffer.append(") values(");
        for (int i = 0; i < objs.length; i++) {
            final Map.Entry entry = (Map.Entry) objs[i];
            final Object fieldValue = entry.getValue();
            if (fieldValue == null) {
                sqlBuffer.append("null");
            } else {
                sqlBuffer.append("?");
                params.add(fieldValue);
            }
            if (i < objs.length - 1) {
                sqlBuffer.append(", ");
            }
        }
        sqlBuffer.append(")");

        if (DatabaseUtil.logger.isDebugEnabled()) {
            DatabaseUtil.logger.debug(sqlBuffer.toString());
        }

        // The Statement is used only to reach its connection; the insert runs through a new
        // PreparedStatement on it, and the update count is discarded as in the Connection form.
        DatabaseUtil.executeUpdate(stat.getConnection(), sqlBuffer.toString(), params);
    }

    /**
     * @param connection 要执行语句的Connection连接
     * @param tableName 表名
     * @param fields 要更新字段名Hash表, 注意, 该Hash表的Key值类型为String, Value为Object
     * @param conditions update语句的where子句条件Hash表, 该Hash表的Key值类型为String, Value为Object
     */
    public static int update(final Connection connection, final String tableName, final Map fields,
            final Map conditions) throws SQLException {
        final StringBuffer whereClause = new StringBuffer();
        final List whereParams = new ArrayList();
        final Object[] objs = conditions.entrySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            final Map.Entry entry = (Map.Entry) objs[i];
            final String fieldName = (String) entry.getKey();
            final Object fieldValue = entry.getValue();
            if (fieldValue == null) {
                // Comparing with = null is never true in SQL, so a null condition becomes is null
                // and adds no parameter; conditions are joined with and.
                whereClause.append(fieldName + " is null");
            } else {
                whereClause.append(fieldName + "=?");
                whereParams.add(fieldValue);
            }
            if (i < objs.length - 1) {
                whereClause.append(" and ");
            }
        }
        // An empty conditions map gives an empty clause, so the private update emits no where
        // clause and the statement applies to every row.
        return DatabaseUtil.update(connection, tableName, fields, whereClause.toString(), whereParams);
    }

    /**
     * @param connection 要执行语句的Connection连接
     * @param tableName 表名
     * @param fields 要更新字段名Hash表, 注意, 该Hash表的Key值类型为String, Value为Object
     * @param whereClause where的条件字符串, 不包括where关键字
     */
    public static int update(final Connection connection, final String tableName, final Map fields,
            final String whereClause) throws SQLException {
        // With an empty parameter list the given clause must contain no ? placeholders, since
        // nothing would be bound to them.
        return DatabaseUtil.update(connection, tableName, fields, whereClause, new ArrayList());
    }

    private static int update(final Connection connection, final String tableName, final Map fields,
            final String whereClause, final List whereParams) throws SQLException {
        final StringBuffer sqlBuffer = new StringBuffer("update " + tableName + " set ");
        final List params = new ArrayList();
        final Object[] objs = fields.entrySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            final Map.Entry entry = (Map.Entry) objs[i];
            final String fieldName = (String) entry.getKey();
            final Object fieldValue = entry.getValue();
            if (fieldValue == null) {
                // In a set list =null is an assignment, so a null value clears the column without
                // a parameter.
                sqlBuffer.append(fieldName + "=null");
            } else {
                sqlBuffer.append(fieldName + "=?");
                params.add(fieldValue);
            }
            if (i < objs.length - 1) {
                sqlBuffer.append(", ");
            }
        }

        // A null or blank clause is dropped entirely, and its parameters with it.
        if (whereClause != null && whereClause.trim().length() > 0) {
            sqlBuffer.append(" where ");
            sqlBuffer.append(whereClause);
            // Where parameters follow the set parameters because the where clause follows the set
            // list in the SQL; fields {x=5} with conditions {id=7, del=null} give update t set x=?
            // where id=? and del is null with [5, 7].
            params.addAll(whereParams);
        }

        if (DatabaseUtil.logger.isDebugEnabled()) {
            DatabaseUtil.logger.debug(sqlBuffer.toString());
        }

        return DatabaseUtil.executeUpdate(connection, sqlBuffer.toString(), params);
    }

    /**
     * @param connection 要执行语句的Connection连接
     * @param tableName 表名
     * @param conditions delete语句的where子句条件Hash表, 该Hash表的Key值类型为String, Value为Object
     */
    public static int delete(final Connection connection, final String tableName, final Map conditions)
            throws SQLException {
        final StringBuffer whereClause = new StringBuffer();
        final List whereParams = new ArrayList();
        final Object[] objs = conditions.entrySet().toArray();
        for (int i = 0; i < objs.length; i++) {
            final Map.Entry entry = (Map.Entry) objs[i];
            final String fieldName = (String) entry.getKey();
            final Object fieldValue = entry.getValue();
            if (fieldValue == null) {
                whereClause.append(fieldName + " is null");
            } else {
                whereClause.append(fieldName + "=?");
                whereParams.add(fieldValue);
            }
            if (i < objs.length - 1) {
                whereClause.append(" and ");
            }
        }
        // Conditions are built as in update; an empty map leads to a delete of every row in the
        // table.
        return DatabaseUtil.delete(connection, tableName, whereClause.toString(), whereParams);
    }

    /**
     * @param connection 要执行语句的Connection连接
     * @param tableName 表名
     * @param whereClause where的条件字符串, 不包括where关键字
     */
    public static int delete(final Connection connection, final String tableName, final String whereClause)
            throws SQLException {
        return DatabaseUtil.delete(connection, tableName, whereClause, new ArrayList());
    }

    private static int delete(final Connection connection, final String tableName, final String whereClause,
            final List whereParams) throws SQLException {
        final StringBuffer sqlBuffer = new StringBuffer("delete from " + tableName);
        final List params = new ArrayList();
        // As in update, a blank clause yields a plain delete from the table with no parameters.
        if (whereClause != null && whereClause.trim().length() > 0) {
            sqlBuffer.append(" where ");
            sqlBuffer.append(whereClause);
            params.addAll(whereParams);
        }

        if (DatabaseUtil.logger.isDebugEnabled()) {
            DatabaseUtil.logger.debug(sqlBuffer.toString());
        }

        return DatabaseUtil.executeUpdate(connection, sqlBuffer.toString(), params);
    }
}
