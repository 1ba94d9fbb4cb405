/*
 * Saves each finished trade as Gson JSON in a file named <prefix>_<id>.json, reads such a file
 * back by number, and deletes old ones by age. All three go through the shared Config object, so
 * its switch, directory and prefix must be set before bills are written or read. A later prefix
 * change hides earlier files from both readBill and deleteLogFiles.
 */
package com.selvelio.cclselfpos.utils;

import android.os.Environment;
import android.text.TextUtils;

import com.selvelio.cclselfpos.entity.TradeBean;
import com.selvelio.utilcode.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Store of finished trades, one JSON file per bill: <dir>/<prefix>_<trade id>.json.
 * Configured like LogUtils (UtilsApp.initLog); reprints read the file back.
 */
public class BillUtil {
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    private static final String SUFFIX = ".json";
    /**
     * There is one shared instance: getConfig hands it out for setup, and every method reads it on
     * each call.
     */
    private static final Config CONFIG = new Config();

    public static Config getConfig() {
        return CONFIG;
    }

    /**
     * 保存账单: writes the trade as JSON under its id (TradeBean.getId()).
     */
    public static void printBill(TradeBean trade) {
        // With the switch off, or with no trade, nothing is written and no error is logged.
        if (!CONFIG.logSwitch || trade == null) {
            return;
        }
        if (TextUtils.isEmpty(trade.getId())) {
            LogUtils.e("账单保存失败: 单号为空");
            return;
        }
        File dir = new File(CONFIG.getDir());
        if (!dir.exists() && !dir.mkdirs()) {
            LogUtils.e("账单目录创建失败: " + dir.getAbsolutePath());
            return;
        }
        // The trade is serialised before the file is opened, so a Gson failure leaves no empty
        // file behind.
        String json = GsonUtil.gson.toJson(trade);
        // FileOutputStream replaces any bill already saved under the same id.
        try (OutputStream out = new FileOutputStream(billFile(trade.getId()))) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LogUtils.e("账单保存失败: " + e.getMessage());
        }
    }

    /**
     * JSON of the bill saved under this number, or "" if there is none.
     */
    public static String readBill(String billno) {
        if (TextUtils.isEmpty(billno)) {
            return "";
        }
        File file = billFile(billno);
        // A missing file, or a directory under that name, reads as empty text.
        if (!file.isFile()) {
            return "";
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            // Reads in 8 KB chunks until the end of the stream, then decodes all bytes at once as
            // UTF-8, so a multi-byte character split across chunks stays whole.
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            LogUtils.e("账单读取失败: " + e.getMessage());
            return "";
        }
    }

    /**
     * Deletes bill files last written more than the given number of days ago.
     */
    public static void deleteLogFiles(int days) {
        File[] files = new File(CONFIG.getDir()).listFiles();
        if (files == null) {
            return;
        }
        // days is widened to long by DAY_MILLIS, so large counts do not overflow int; for example,
        // days = 7 gives a cutoff 604,800,000 ms before now.
        long oldest = System.currentTimeMillis() - days * DAY_MILLIS;
        String prefix = CONFIG.filePrefix + "_";
        for (File f : files) {
            String name = f.getName();
            // Only regular files with this prefix and the .json suffix are touched, so other files
            // in the directory survive.
            if (f.isFile() && name.startsWith(prefix) && name.endsWith(SUFFIX)
                    && f.lastModified() < oldest) {
                if (!f.delete()) {
                    LogUtils.e("账单删除失败: " + f.getAbsolutePath());
                }
            }
        }
    }

    private static File billFile(String billno) {
        // For example, prefix bill and number A1 give <dir>/bill_A1.json.
        return new File(CONFIG.getDir(), CONFIG.filePrefix + "_" + billno + SUFFIX);
    }

    public static class Config {
        private boolean logSwitch = true;
        private String dir = "";
        private String filePrefix = "bill";

        private Config() {
        }

        public void setLogSwitch(boolean logSwitch) {
            this.logSwitch = logSwitch;
        }

        /**
         * A blank dir means the default, <external storage>/cclFile/bill.
         */
        public void setDir(String dir) {
            this.dir = dir == null ? "" : dir.trim();
        }

        public void setFilePrefix(String filePrefix) {
            this.filePrefix = TextUtils.isEmpty(filePrefix) ? "bill" : filePrefix;
        }

        private String getDir() {
            if (dir.isEmpty()) {
                // The default is resolved on each call, so the external storage path is never
                // cached.
                return Environment.getExternalStorageDirectory().getAbsolutePath() + "/cclFile/bill";
            }
            return dir;
        }
    }
}
