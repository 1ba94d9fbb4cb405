/*
 * Checks FixLengthFileToTable and DatabaseUtil against a fresh in-memory H2 database for each
 * test, with one three-column table. Fixed-width GBK files are written to a temp directory and
 * loaded in replace and append modes. Lines shorter than a row are rejected. DatabaseUtil insert,
 * update and delete are checked with map-built and string where clauses, including null values, by
 * reading the table back as sorted text rows.
 */
package com.lornelix.commons.loading;

import com.lornelix.commons.util.DatabaseUtil;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** FixLengthFileToTable and DatabaseUtil against an in-process H2 database. */
public class DatabaseLoadingTest {

    Connection conn;
    File dir;

    @Before
    public void open() throws Exception {
        // The nanoTime suffix gives each test its own database name. An H2 mem database is dropped
        // when its last connection closes, so no rows carry over between tests.
        conn = DriverManager.getConnection("jdbc:h2:mem:commons" + System.nanoTime());
        try (Statement st = conn.createStatement()) {
            // The column sizes 4, 6 and 8 match the field widths in the files below, 18 bytes a
            // row.
            st.execute("create table MERCHANT(CODE varchar(4), NAME varchar(6), AMOUNT varchar(8))");
        }
        dir = Files.createTempDirectory("commons-load").toFile();
    }

    @After
    public void close() throws Exception {
        conn.close();
        // Files are deleted first because File.delete fails on a directory that still has entries.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    /**
     * Rows are sorted by CODE so comparisons do not depend on insert order. A SQL null prints as
     * "null".
     */
    List<String> rows() throws Exception {
        List<String> out = new ArrayList<>();
        try (Statement st = conn.createStatement();
             ResultSet rs = st.executeQuery("select CODE, NAME, AMOUNT from MERCHANT order by CODE")) {
            while (rs.next()) {
                out.add(rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
            }
        }
        return out;
    }

    File file(String... lines) throws Exception {
        File f = new File(dir, "data" + System.nanoTime() + ".txt");
        // The file is GBK, so each Chinese character takes two bytes. Lines are joined with "\n",
        // with no trailing newline.
        Files.write(f.toPath(), String.join("\n", lines).getBytes(Charset.forName("GBK")));
        return f;
    }

    @Test
    public void loadsFixedWidthGbkFile() throws Exception {
        // This row is gone after the first load, so the loader's default mode leaves only the
        // file's rows.
        DatabaseUtil.insert(conn, "MERCHANT", Map.of("CODE", "old"));
        // header line skipped; fields 4 + 6 + 8 bytes in GBK (a Chinese character is 2 bytes); blank lines skipped
        File f = file("CODE NAME   AMOUNT   ", "0001张三  00001250", "", "0002Li Si 00000300", "0003王五六00000001");
        FixLengthFileToTable loader = new FixLengthFileToTable(conn, f.getPath(), "merchant", 1);
        assertEquals(3, loader.loadFileToTable());
        assertEquals(List.of("0001|张三|00001250", "0002|Li Si|00000300", "0003|王五六|00000001"), rows());

        loader.setLoadMode(FlatFileToTable.LOADMODE_APPEND);
        // Append keeps the 3 earlier rows and adds 3 more, 6 in all.
        assertEquals(3, loader.loadFileToTable());
        assertEquals(6, rows().size());

        try {
            // "0001short" is 9 bytes, shorter than the 18-byte row. The constructor itself throws,
            // before any load.
            new FixLengthFileToTable(conn, file("0001short").getPath(), "MERCHANT");
            fail("a line shorter than the row");
        } catch (IllegalArgumentException expected) {
        }
        // The line is exactly 18 bytes, so turning off the over-length allowance changes nothing.
        FixLengthFileToTable strict = new FixLengthFileToTable(conn, file("0009Zhao  00000009").getPath(), "MERCHANT");
        strict.setIgnoreOverLengthData(false);
        assertEquals(1, strict.loadFileToTable()); // exact width passes either way
    }

    @Test
    public void databaseUtilInsertUpdateDelete() throws Exception {
        // LinkedHashMap is used because Map.of rejects null values. It also keeps the column
        // order.
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("CODE", "0001");
        row.put("NAME", "A");
        row.put("AMOUNT", null);
        DatabaseUtil.insert(conn, "MERCHANT", row);
        row.put("CODE", "0002");
        try (Statement st = conn.createStatement()) {
            DatabaseUtil.insert(st, "MERCHANT", row);
        }
        assertEquals(List.of("0001|A|null", "0002|A|null"), rows());

        Map<String, Object> where = new LinkedHashMap<>();
        where.put("CODE", "0001");
        where.put("AMOUNT", null); // becomes "AMOUNT is null"
        // The map-built where matches only 0001, whose AMOUNT is still null, so 1 row is updated.
        assertEquals(1, DatabaseUtil.update(conn, "MERCHANT", Map.of("AMOUNT", "100"), where));
        Map<String, Object> clear = new LinkedHashMap<>();
        clear.put("NAME", null);
        // Both rows have NAME 'A', so the string where matches 2 rows, and both NAME values become
        // null.
        assertEquals(2, DatabaseUtil.update(conn, "MERCHANT", clear, "NAME='A' or CODE='0001'"));
        assertEquals(List.of("0001|null|100", "0002|null|null"), rows());

        assertEquals(1, DatabaseUtil.delete(conn, "MERCHANT", Map.of("AMOUNT", "100")));
        // An empty where deletes every remaining row, here just the one for 0002.
        assertEquals(1, DatabaseUtil.delete(conn, "MERCHANT", ""));
        assertEquals(List.of(), rows());
    }
}
