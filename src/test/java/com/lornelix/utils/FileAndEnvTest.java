/*
 * Exercises FileApi, SystemApi, PropertiesUtils and the conversion helpers on files in a per-test
 * temporary folder. setUp makes that folder the app directory, so relative names and the env file
 * resolve there. Calls report 0 on success and small non-zero codes on failure. Lengths travel as
 * 4-byte buffers that the calls update in place.
 */
package com.lornelix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lornelix.constants.GlobalConstants;
import com.melmerio.trans.api.Crypto;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.zip.CRC32;

/** FileApi's C-style file and INI calls, SystemApi's env parameters and PropertiesUtils. */
public class FileAndEnvTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Before
    public void setUp() {
        GlobalConstants.CurAppDir = dir.getRoot().getPath();
    }

    /**
     * Builds a 4-byte length buffer in ByteConversions' byte order, read back with lArry2int.
     */
    private static byte[] len(int n) {
        byte[] b = new byte[4];
        ByteConversions.int2lArry(b, n);
        return b;
    }

    @Test
    public void filesReadWriteRenameDeleteAndCrc() {
        String name = dir.getRoot() + "/rec";
        assertEquals(0, FileApi.WriteFile_Api(name, "ABCDEFGH".getBytes(), 0, 8));
        // Writing at offset 8, the current end, extends the file to 10 bytes.
        assertEquals(0, FileApi.WriteFile_Api(name, "xy".getBytes(), 8, 2));
        // Offset 20 is beyond the 10-byte end, so the call returns 2 and the size stays 10.
        assertEquals(2, FileApi.WriteFile_Api(name, "z".getBytes(), 20, 1)); // past the end
        assertEquals(10, FileApi.GetFileSize_Api(name));
        byte[] buf = new byte[16];
        byte[] n = len(4);
        // Reads 4 bytes from offset 6: GH from the first write and xy from the second; n is set to
        // the count read.
        assertEquals(0, FileApi.ReadFile_Api(name, buf, 6, n));
        assertEquals(4, ByteConversions.lArry2int(n));
        assertEquals("GHxy", new String(buf, 0, 4));
        // relative names resolve under the app directory
        assertEquals(0, FileApi.ReadFile_Api("rec", buf, 0, len(3)));
        // A missing file returns 3.
        assertEquals(3, FileApi.ReadFile_Api("missing", buf, 0, len(3)));

        Crypto.GetJFunVersion_Api(); // loads the native library that also holds FileCRC32
        byte[] crc = new byte[4];
        assertEquals(0, FileApi.FileCRC32(name, 0, crc));
        CRC32 c = new CRC32();
        c.update("ABCDEFGHxy".getBytes());
        // The native CRC of ABCDEFGHxy must equal java.util.zip.CRC32 taken as a signed int.
        assertEquals((int) c.getValue(), ByteConversions.lArry2int(crc));

        assertEquals(0, FileApi.ReNameFile_Api(name, dir.getRoot() + "/rec2"));
        // The source was already renamed away, so a second rename returns 3, as does deleting rec2
        // twice.
        assertEquals(3, FileApi.ReNameFile_Api(name, dir.getRoot() + "/rec3"));
        assertEquals(0, FileApi.DelFile_Api(dir.getRoot() + "/rec2"));
        assertEquals(3, FileApi.DelFile_Api(dir.getRoot() + "/rec2"));
        // name no longer exists after the rename, so this creates a new 2-byte file.
        assertEquals(0, FileApi.SaveWholeFile_Api(name, "12".getBytes(), 2));
        assertEquals(2, FileApi.GetFileSize_Api(name));
    }

    @Test
    public void iniAndEnvParameters() throws Exception {
        String ini = dir.getRoot() + "/set.ini";
        assertEquals(0, FileApi.WritePrivateProfileString_Api("COMM", "IP", "127.0.0.1", ini));
        byte[] out = new byte[64];
        assertEquals(0, FileApi.GetPrivateProfileString_Api("COMM", "IP", "", out, ini));
        assertEquals("127.0.0.1", CommonConvert.BytesToString(out));
        // A missing key with a null default returns 2.
        assertEquals(2, FileApi.GetPrivateProfileString_Api("COMM", "PORT", null, new byte[8], ini));
        // a blank line inside a section leaves the keys below it readable
        String blank = dir.getRoot() + "/blank.ini";
        byte[] text = "[COMM]\nIP=10.0.0.1\n\nPORT=9000\n".getBytes();
        assertEquals(0, FileApi.SaveWholeFile_Api(blank, text, text.length));
        assertEquals(0, FileApi.GetPrivateProfileString_Api("COMM", "PORT", "", out, blank));
        assertEquals("9000", CommonConvert.BytesToString(out));
        // a renamed section is written to the file
        assertEquals(0, FileApi.ChangePrivateProfileSectionName_Api("COMM", "LINK", blank));
        assertTrue(new String(Files.readAllBytes(Paths.get(blank))).startsWith("[LINK]"));

        // PutEnv writes the backup; the values count once RECOVERENV puts it in place
        assertFalse(SystemApi.IsEnvParam_Api());
        // With no backup written yet, RECOVERENV has nothing to put in place and returns 3.
        assertEquals(3, SystemApi.PutEnv_Api("RECOVERENV", "", 0));
        assertEquals(0, SystemApi.PutEnv_Api("TIMEOUT", "60", 2));
        assertEquals(0, SystemApi.PutEnv_Api("SHOPNAME", "店铺一号", 4));
        // Before RECOVERENV the value does not count yet: the call returns 0.
        assertEquals(0, SystemApi.GetEnv_Api("TIMEOUT", new byte[8], 0, 8, 1, 99));
        assertEquals(0, SystemApi.PutEnv_Api("RECOVERENV", "", 0));
        assertTrue(SystemApi.IsEnvParam_Api());
        assertEquals(1, SystemApi.GetEnv_Api("TIMEOUT", out, 0, 8, 1, 99));
        assertEquals("60", CommonConvert.BytesToString(out));
        // 60 is below the minimum of 61, so the value is refused.
        assertEquals(0, SystemApi.GetEnv_Api("TIMEOUT", new byte[8], 0, 8, 61, 99));
        // SHOPNAME fits a limit of 8 but is refused with a limit of 4.
        assertEquals(1, SystemApi.GetEnv_Api("SHOPNAME", new byte[16], 1, 8, 0, 0));
        assertEquals(0, SystemApi.GetEnv_Api("SHOPNAME", new byte[16], 1, 4, 0, 0));
        assertEquals(0, SystemApi.GetEnv_Api("NOPE", new byte[8], 1, 8, 0, 0));
        SystemApi.ClearEnvParam_Api();
        // Clearing the parameters removes param.env from the app directory.
        assertFalse(new File(dir.getRoot(), "param.env").exists());
    }

    @Test
    public void propertiesFromTheClassPath() {
        // Read from pay-test.properties on the test class path; the two-argument getters return
        // the default for an absent key.
        PropertiesUtils p = new PropertiesUtils("pay-test.properties");
        assertEquals(60, p.getIntPropertiesValue("timeout"));
        assertEquals(7, p.getIntPropertiesValue("absent", 7));
        assertTrue(p.getBooleanPropertiesValue("ssl", false));
        assertEquals(0.5, p.getDoublePropertiesValue("rate"), 0);
        assertEquals("105000059125930", p.getStringPropertiesValue("merchant"));
        assertEquals("x", p.getStringPropertiesValue("absent", "x"));
    }

    @Test
    public void bcdAndAmountConversions() {
        byte[] asc = new byte[9];
        // Four BCD bytes give 8 digits, each byte two characters: 0x20 gives "20".
        MathsApi.BcdToAsc_Api(asc, new byte[]{0x20, 0x26, 0x12, 0x31}, 8);
        assertEquals("20261231", CommonConvert.BytesToString(asc));
        assertEquals(2026, MathsApi.BcdToLong_Api(new byte[]{0x20, 0x26}, 2));
        byte[] disp = new byte[16];
        // A 12-digit cent amount is shown with leading zeros dropped and a decimal point:
        // 000000012345 gives 123.45.
        MathsApi.FormatAmtToDisp_Api(disp, "000000012345".getBytes(), 0);
        assertEquals("123.45", CommonConvert.BytesToString(disp));
        // Little-endian: 4096 = 0x1000, so the low byte is 0 and the next is 0x10 = 16.
        assertArrayEquals(new byte[]{0, 16, 0, 0}, CommonConvert.intToBytes(4096));
        assertEquals("000012", StringUtils.FillStr(12, '0', 6));
    }
}
