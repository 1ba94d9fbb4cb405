package com.lornelix.commons.util;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * JDBC 工具
 */
public final class DbUtil {

    private DbUtil() {
    }

    public static void closeQuietly(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (Exception ignore) {
                // 忽略
            }
        }
    }

    public static void closeQuietly(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (Exception ignore) {
                // 忽略
            }
        }
    }
}
