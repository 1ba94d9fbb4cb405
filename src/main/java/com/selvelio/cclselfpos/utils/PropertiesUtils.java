/*
 * Reads and rewrites key=value settings in one fixed properties file under external storage, line
 * by line rather than through java.util.Properties. Both methods first require the file to exist
 * and not be a directory, throwing IllegalStateException otherwise, and both find entries with
 * isKeyLine. changeConfig rebuilds the whole text in memory with the matching lines replaced and
 * overwrites the file; readConfig returns the value of the last matching line.
 */
package com.selvelio.cclselfpos.utils;

import android.os.Environment;

import com.selvelio.utilcode.util.LogUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class PropertiesUtils {

    /**
     * 修改 配置文件 对指定key值内容
     */
    public static boolean changeConfig(String key,String content){
        // Returns true only when at least one line held key, and every such line is
        // replaced. A missing file or a directory throws IllegalStateException, which is not
        // caught here and reaches the caller.
        boolean isSucess = false;
        try {
            String confPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mispos/ccbjhzf/ccbjhzf.properties";

            File conf = new File(confPath);
            if (!conf.exists()) {
                throw new IllegalStateException("请确保 文件位置存在文件"
                        + conf.getAbsolutePath());
            }

            if (conf.isDirectory()) {
                throw new IllegalStateException("请确保 存在文件，而不是 目录"
                        + conf.getAbsolutePath());
            }

            FileInputStream is = new FileInputStream(confPath);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            StringBuilder temp = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                //替换相应配置值
                if (isKeyLine(line, key)) {
                    // A matched line is rewritten without spaces: with content "8080", "port = 80"
                    // becomes "port=8080".
                    line = key+"="+content;
                    isSucess = true;
                }
                // Every line is rejoined with "\r\n", whatever line ending the file used before.
                temp.append(line + "\r\n");
            }
            br.close();
            isr.close();
            is.close();

            //覆盖写入配置文件
            FileOutputStream fos = new FileOutputStream(confPath);
            OutputStreamWriter osw = new OutputStreamWriter(fos);
            BufferedWriter bw = new BufferedWriter(osw);
            // trim drops the last "\r\n" and any leading or trailing whitespace of the file; the
            // file is rewritten even when no line matched.
            bw.write(temp.toString().trim());
            bw.flush();
            bw.close();
            osw.close();
            fos.close();

        } catch (IOException e) {
            LogUtils.e(StringOut.addNT("保存 建行扫码付 配置文件 出现异常"+e.toString()));
            isSucess = false;
        }
        return isSucess;
    }

    /**
     *读取 配置文件 中 相关key 对应的值
     * @param key
     * @return
     */
    public static String readConfig(String key){
        // Stays "" when no line matches or reading fails; a missing file or a directory throws
        // IllegalStateException, which is not caught here.
        String result = "";
        try {
            String confPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mispos/ccbjhzf/ccbjhzf.properties";

            File conf = new File(confPath);
            if (!conf.exists()) {
                throw new IllegalStateException("请确保 文件位置存在文件"
                        + conf.getAbsolutePath());
            }

            if (conf.isDirectory()) {
                throw new IllegalStateException("请确保 存在文件，而不是 目录"
                        + conf.getAbsolutePath());
            }

            FileInputStream is = new FileInputStream(confPath);
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr);

            String line;
            while ((line = br.readLine()) != null) {
                //提取相应配置值
                if (isKeyLine(line, key)) {
                    // Later matches overwrite earlier ones. The value is everything after the
                    // first "=", untrimmed: "port = 80" gives " 80", and a bare "port" line, with
                    // indexOf at -1, gives the whole line.
                    result = line.substring(line.indexOf("=") + 1);
                }
            }
            br.close();
            isr.close();
            is.close();
        } catch (IOException e) {
            LogUtils.e(StringOut.addNT("读取 建行扫码付 配置文件 出现异常"+e.toString()));
            result = "";
        }
        return result;
    }

    /**
     * Matches a line that starts with key followed, after optional spaces, by "=" or by nothing.
     * With key "port", "port = 80" leaves "= 80" and matches, while "portal=1" leaves "al=1" and
     * does not.
     */
    private static boolean isKeyLine(String line, String key) {
        if (!line.startsWith(key)) {
            return false;
        }
        String rest = line.substring(key.length()).trim();
        return rest.isEmpty() || rest.startsWith("=");
    }

}
