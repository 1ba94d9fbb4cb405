/*
 * File and INI-style configuration helpers that report integer status codes where an exception
 * would otherwise escape. Caller path strings go through ChangDir, which maps drive-letter
 * prefixes and relative names onto directories, before renaming, reading or INI access;
 * WriteFile_Api, GetFileSize_Api and DelFile_Api use the name as given. The INI methods share one
 * cached map, iniFile, keyed by section. Each public profile call runs load first, then reads or
 * edits the map, and the writing calls then serialize it through write, which clears the cache.
 * The INI methods are synchronized on the class, so one thread at a time works on that map.
 */
package com.lornelix.utils;

import com.lornelix.constants.GlobalConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FileApi
{
	/**
	 * Charset that FileCRC32 uses to turn a file name into bytes for the native call.
	 */
	private static String FileNameEncoding = "UTF-8";
	/**
	 * Base directory for "C:" paths in ChangDir; while it is null those paths map to null.
	 */
	private static String gCurPath         = null;                    // 当前路径
	/**
	 * Base directory for "S:" paths in ChangDir; while it is null those paths map to null.
	 */
	private static String gSdPath          = null;                    // 存储卡所在的路径
	private static String HUIDQREC         = "huidouqrec";
	
	/**
	 * Runs the mount command and, for each output line mentioning extSdCard, collects the second
	 * space-separated field when it names an existing directory. Any failure is swallowed and
	 * returns whatever was collected so far.
	 */
	private static List<String> getExtSDCardPath() 
    { 
        List<String> lResult = new ArrayList<String>(); 
        try { 
        	Process    proc  = Runtime.getRuntime().exec("mount"); 
            InputStream is   = proc.getInputStream(); 
            InputStreamReader isr = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(isr); 
            String line; 
            while ((line = br.readLine()) != null) 
            {
            	if (line.contains("extSdCard")) 
                { 
            		String[] arr   = line.split(" ");
                    String    path = arr[1];
                    File file = new File(path);
                    if (file.isDirectory()) 
                    { 
                        lResult.add(path); 
                    } 
                }
            }
            isr.close(); 
        }catch (Exception e){
        }
        return lResult; 
    }
	
	/**
	 * 获取应用的路径
	 */
	public static String getAppPath()
	{
		// getAppPath, getAppDataPath and getPublicPath all resolve to this same directory.
		return GlobalConstants.CurAppDir;
	}
	
	/**
	 * 获取应用的数据存储路径<pda存储>
	 */ 
	public static String getAppDataPath()
	{
		// ChangDir places relative names under this directory.
		return GlobalConstants.CurAppDir;
	}
	 
	/**
	 * 获取其他应用可以读取的文件<pda存储>
	 */
	public static String getPublicPath()
	{
		return GlobalConstants.CurAppDir;
	}
	
	public static String getFileNameEncoding() 
	{
		return FileNameEncoding;
	}

	public static void setFileNameEncoding(String fileNameEncoding) 
	{
		FileNameEncoding = fileNameEncoding;
	}
	
    /**
     *  将传送过来的文件名换成我们操作系统能用的方式...当前sdcard支持三种...
     * @param dirIn
     * @return 转换后的路径, 不支持时返回null
     */
    private static String ChangDir(String dirIn)
    {
        String out = null;
        if (dirIn == null) return out;
        // Backslashes become forward slashes, so "C:\dir\f.ini" and "C:/dir/f.ini" map to the same
        // path.
        String s = dirIn.trim().replace('\\','/');  // 标准化成/
        
        // A ':' as the second character marks a drive prefix. Only S/s (mapped onto gSdPath) and
        // C/c (mapped onto gCurPath) are accepted; U/u and any other letter give null.
        if (s.length() > 1 && s.charAt(1) == ':') // 存储卡
        {
            char first = s.charAt(0);
            if (first == 'u' || first == 'U' || first == 's' || first == 'S') // u: 不支持
            {
            	if (first == 'u' || first == 'U') return out;
            	if (gSdPath == null) return out;
            	out = gSdPath;
                
                // A separator is inserted only when the rest does not already start with one; e.g.
                // gSdPath "/mnt/sd" and "S:data/a.bin" give "/mnt/sd/data/a.bin".
                if (s.charAt(2) != '/') out += "/";
                return out + s.substring(2,s.length()); 
            }
            else if (first == 'c' || first == 'C') // 当前路径,可能存/、相对路径
            {
            	if (gCurPath == null) return out;
            	out = gCurPath;
                
                // This branch adds the platform File.separator rather than "/".
                if (s.charAt(2) != '/') out += File.separator;
                return out + s.substring(2,s.length());
            }
            else return out;
        }
        else// / 根目录
        {
            // Without a drive prefix, absolute paths pass through unchanged and relative ones go
            // under the application data directory; e.g. "cfg/a.ini" becomes that directory, a
            // separator and "cfg/a.ini".
            if (!s.startsWith("/")) out = getAppDataPath() + File.separator + s; // unix风格的目录
            else out = s;
        }
        return out;
    }
    
    // 文件是否存在
    private static boolean fileIsExists(String path)
    {
    	// Any exception during the check, such as one from a null path, counts as not existing.
    	boolean exists;
        try
        {
            File f  = new File(path);
            exists = f.exists();
        }
        catch (Exception e)
        {
            return false;
        }
        if (!exists)    return false;
        else            return true;
    }
    
    /**
     * ReNameFile / 重命名文件
     * @param OldfName         原文件名
     * @param NewFileName      新的文件名 
     * @return 0：成功   1：参数有错误   2：转换路径错误    3：存在或不存在    4：重命名失败   10：异常
     */
	public static int ReNameFile_Api(String OldfName, String NewFileName)
	{
		// 参数检查
		if (OldfName == null || NewFileName == null) return 1;
		
		try 
		{
			String OldTemp = ChangDir(OldfName);
	        String NewTemp = ChangDir(NewFileName);
	        if (OldTemp == null || NewTemp == null) return 2;
	        
	        // Returns 3 unless the source exists and the target does not, so a rename never
	        // replaces an existing file.
	        if (!fileIsExists(OldTemp) || fileIsExists(NewTemp))  return 3;
	        
	        File fd  = new File(OldTemp);
	        File nfd = new File(NewTemp);
	        
	        //将路径名为File对象指定的的文件新命名为File参数指定的文件，并返回一个布尔值
	        Boolean result = fd.renameTo(nfd);
	        // renameTo reports failure as false rather than by throwing, hence the separate code
	        // 4.
	        if (!result)
	        {
	        	return 4;//重命名失败
	        }
	        return 0;
		}
		catch (Exception e)
		{
			return 10;
		}
	}
	
    /**
     *READ_FILE / 读取文件内容
     * @param	FileName	文件名
     * @param	Buf			用于取数据的缓冲区
     * @param	Start		文件位置
     * @param	Length[2]	incount byte / outcount byte
     * @return	0：成功
     * 			1：参数有错误
     * 			2：文件位置有错误
     * 			3：文件路径不存在
     */
    public static int ReadFile_Api(String FileName, byte[] Buf, int Start, byte[] Length)
    {
    	if (FileName == null) return 1;
    	
    	try 
        {
    		String newName = ChangDir(FileName);
            // An unmappable name reports 1, the same code as a null name or a negative Start.
            if (newName == null) return  1;
            if (!fileIsExists(newName))   return  3;
            if (Start < 0)        return  1;
           
            File f = new File(newName);
            RandomAccessFile raf = new RandomAccessFile(f, "r");
            try
            {
            // A Start at or past the end returns 2, so an empty file always gives 2.
            if (Start >= raf.length())
            {
            	raf.close();
            	return  2;
            }
            
            // Length is an in/out byte array decoded by ByteConversions: on entry it holds the
            // requested count, and on return the count actually read.
            int leng = ByteConversions.lArry2int(Length);
            // Clips the read to the bytes left after Start; e.g. a 100-byte file, Start 90 and a
            // request of 20 read 10 bytes.
            if ((leng + Start) >= raf.length())
            {
            	leng = (int) raf.length() - Start;
            }
            
            raf.seek(Start);
            // read may return fewer bytes than asked, and that count is what is written back into
            // Length. A Buf smaller than the count throws, which the catch reports as 1.
            leng = raf.read(Buf, 0, leng);
            ByteConversions.int2lArry(Length,leng);
            }
            finally
            {
            	raf.close();
            }
        }
        catch (Exception e)
        {
            return 1;
        }
    	return 0;
    }
    
    /**
     *WRITE_FILE / 写文件内容
     * @param	FileName	文件名
     * @param	Buf			存放需写入文件的数据
     * @param	Start		文件位置
     * @param	Length		写入大小
     * @return	0：成功   1：参数有错误或异常   2：文件位置有错误
     */
    public static int WriteFile_Api(String FileName, byte[] Buf, int Start, int Length)
    {
        if (FileName == null) return 1;
        
        try
        {
            // The name is used as given, not passed through ChangDir, and "rw" mode creates the
            // file if it is missing.
            File f = new File(FileName);
            RandomAccessFile raf = new RandomAccessFile(f, "rw");
            try
            {
            // Start may equal the current length, which appends, but it may not leave a gap past
            // the end.
            if ((Start < 0) || (Start > raf.length()))
            {
                raf.close();
                return 2;
            }
            raf.seek(Start);
            raf.write(Buf, 0, (int)Length);
            // Syncing the descriptor forces the written bytes to the storage device before 0 is
            // returned.
            FileDescriptor fd = raf.getFD();
            fd.sync();
            }
            finally
            {
                raf.close();
            }
        }
        catch (Exception e)
        {
             return 1;
        }
        return 0;
    }
    
    /**
     * 存储整个文件
     * @param FileName 文件名
     * @param Buf      文件数据
     * @param Len      文件长度
     * @return WriteFile_Api的返回值
     */
    public static int SaveWholeFile_Api(String FileName, byte[] Buf, int Len)
    {
    	// Deleting first drops any tail left by a longer previous file. The delete result is
    	// ignored, so a missing file still goes on to the write at offset 0.
    	DelFile_Api(FileName);
        return WriteFile_Api(FileName, Buf, 0, Len);
    }
    
    /**
     * 获取文件长度
     * @param FileName     文件名
     * @return 文件长度, 不存在时为0
     */
    public static int GetFileSize_Api(String FileName)
    {
        int leng = 0;
        if (FileName == null) return leng;
        
        String NewName = FileName;
        if (NewName == null)  return leng;
        
        try
        {
            if (!fileIsExists(NewName)) return leng;
            File fd = new File(NewName);
            // The long length is narrowed to int; an absent file or any error leaves 0.
            leng = (int) fd.length();
        }
        catch (Exception e) {}
        
        return leng;
    }

    /**
     *DEL_FILE / 删除文件
     * @param	FileName	文件名
     * @return	0：成功   1：参数有错误  3：文件或路径不存在   10：异常
     */
    public static int DelFile_Api(String FileName)
    {
    	if (FileName == null) return 1;
    	
    	String newName = FileName;
    	try
        {
    		boolean r = fileIsExists(newName);
        	if (!r) return 3;
        	
            File fd = new File(newName);
            // Only regular files are deleted, and 0 is returned for any existing path whatever the
            // delete outcome.
            if (fd.isFile()) fd.delete();
            return 0;
        }
    	catch (Exception e){}
    	return 10;
    }
    
    /**
     * 读取APPDATA数据
     * @return	   1：平台不支持此API
     */
    public static int ReadAppShare_Api(int Addr, byte[] OutData, int RLen)
    {
    	// Always returns 1 without reading its arguments.
    	return 1;
    }
    
    /**
     * 写APPDATA数据
     * @return	   1：平台不支持此API
     */
    public static int WriteAppShare_Api(int Addr, byte[] InData, int WLen)
    {
        return 1;
    }
    
    /**
     * 计算文件的CRC32值
     * @param FileName     文件名
     * @param len
     * @param lCRC
     */
    public static int FileCRC32(String FileName, int len, byte[] lCRC)
	{
		// Appends a NUL terminator and encodes the name with FileNameEncoding, then passes it with
		// len and the lCRC output buffer to the native overload.
		byte[] bFileNae = CommonConvert.StringToBytes(FileName+"\0",FileNameEncoding);
		return FileCRC32(bFileNae,len,lCRC);
	}
    
    /**
     * Path of the file currently cached in iniFile; write resets it to null.
     */
    private static String iniPath = null;                 // ini文件路径
	/**
	 * Map from section name to key/value map, shared by all INI methods. It is null until load
	 * runs and becomes null again after write, so setValue, getValue, getKeySet and changeSection
	 * need a prior load.
	 */
	private static Map<String,Map<String,Object>> iniFile = null;// ini文件内容
	
	/**
	 * 设置指定键的值
	 * @param section
	 * @param key
	 * @param value
	 */
	public static synchronized void setValue(String section, String key, Object value)
    {
		// A null section is ignored. A null key removes the whole section, a null value removes
		// only that key, and otherwise the section is created if needed and the value is stored.
		if (section == null) return;
		
		Map<String,Object> sectionMap = iniFile.get(section);
		
		if (key == null)
		{
			if (sectionMap == null) return;
			iniFile.remove(section);
			return;
		}
		
		if (value == null)
		{
			if (sectionMap == null) return;
			Set<String> keySet = sectionMap.keySet();
	    	// The loop breaks right after the removal, so the key set is not iterated after the
	    	// map has changed; map keys are unique, so at most one matches.
	    	for(String keyT : keySet)
	    	{
	    		if (keyT.contentEquals(key))
	    		{
	    			sectionMap.remove(keyT);
	    			break;
	    		}
	    	}
	    	return;
		}
		
		if (sectionMap == null)
		{
			sectionMap = new HashMap<String, Object>();
			iniFile.put(section, sectionMap);
		}
		sectionMap.put(key, value);
	}
    
	/**
	 * 获取指定键的值
	 * @param section
	 * @param key
	 */
	public static synchronized Object getValue(String section, String key)
    {
		Object obj  = null;
		// A missing section or key yields null.
		Map<String,Object> item = iniFile.get(section);
		if (item != null) obj = item.get(key);
		return obj;
    }
	
	/**
	 * 获取指定段的键列表
	 * @param section
	 */
	public static synchronized Map<String,Object> getKeySet(String section)
	{
		// Returns the live section map, so any change made by the caller alters the cache that
		// write later saves.
		Map<String,Object> item = iniFile.get(section);
		return item;
	}
	
	/**
	 * 更改区段名
	 * @param oldSection
	 * @param newSection
	 */
	public static synchronized void changeSection(String oldSection, String newSection)
	{
		Map<String,Object> item = iniFile.get(oldSection);
		if (item == null) return;
		
		// Any section already stored under newSection is replaced by the moved map.
		iniFile.remove(oldSection);
		iniFile.put(newSection, item);
	}
	
	/**
	 * 加载ini配置文件
	 * @param path
	 */
	public static synchronized void load(String path)
	{
		try
		{
			// The cache is rebuilt whenever the given path is not the same String object as the
			// stored one. When it is the same object, sections read from the file replace their
			// cached maps and other cached sections stay.
			if ((iniPath == null) || (path != iniPath))
			{
				iniPath = path;
			    iniFile = new HashMap<String,Map<String,Object>>();
			}
			
			if (iniFile == null)
			{
				iniFile = new HashMap<String,Map<String,Object>>();
			}
			
			// The file is decoded as GBK, the same charset write uses.
			InputStreamReader in = new InputStreamReader(new FileInputStream(path),"GBK");
			BufferedReader br    = new BufferedReader(in);
			try
			{
			String line          = br.readLine();
			String section       = null;
			while (line != null)
			{
				line = line.trim();
				if (line.startsWith("["))
				{
				    Map<String,Object> itemMap = new HashMap<String,Object>();
					// The section name is the text between '[' and the first ']'. A repeated
					// header starts a fresh map, dropping keys read under the earlier one, and a
					// header lacking ']' throws, which stops loading at that line while earlier
					// sections are kept.
					section = line.substring(1, line.indexOf("]"));
					if (section != null)
					{
						iniFile.put(section, itemMap);
					}
				}
				else
				{
					// Lines before the first header and lines without '=' are skipped. The value
					// is everything after the first '=', so "a=b=c" stores key "a" with value
					// "b=c", and a repeated key keeps its last value.
					if (section != null && line.indexOf("=") >= 0)
					{
					    Map<String,Object> itemMap = iniFile.get(section);
						String key = line.substring(0, line.indexOf("="));
						if (key != null)
						{
							key = key.trim();
							String value = line.substring(line.indexOf("=") + 1);
							if (value != null) value = value.trim();
							itemMap.put(key, value);
						}
					}
				}
				line = br.readLine();
			}
			}
			finally
			{
				br.close();
			}
		}
		catch (Exception e)
		{
			// A missing or unreadable file is only printed, leaving the map as set up above.
			e.printStackTrace();
		}
	}
	
	/**
	 * 将ini配置情况写入到指定的路径
	 * @param name
	 * @return 0：成功   5：异常   其他：SaveWholeFile_Api的返回值
	 */
	public static synchronized int write(String name)
	{
		int ret = 0;
		try
		{
			// Sections and keys come out in HashMap order, not file order, and each line ends in
			// CRLF.
			StringBuilder sb = new StringBuilder("");
			for (String section : iniFile.keySet())
			{
				sb.append("[");
				sb.append(section);
				sb.append("]");
				sb.append("\r\n");
				Map<String,Object> map = iniFile.get(section);
				Set<String> keySet = map.keySet();
				for (String key : keySet)
				{
					sb.append(key);
					sb.append("=");
					sb.append(map.get(key));
					sb.append("\r\n");
				}
			}
			byte[] data = sb.toString().getBytes("GBK");
			// SaveWholeFile_Api replaces the whole file, so keys removed from the map also
			// disappear from disk.
			ret = SaveWholeFile_Api(name, data, data.length);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			ret = 5;
		}
		
		// The cache is dropped whatever the outcome, so the next INI call must load again.
		iniFile = null;
		iniPath = null;
		return ret;
	}
	
	/**
	 * 
	 *     检索指定文件及段落内指定键的值
	 * @param lpAppName            指定区段名称。
	 * @param lpKeyName            指定要取得项目名称。
	 * @param lpDefault            指定在指定的项目找不到值时传回的预设值。
	 * @param lpReturnedString     存放取出值的缓冲区指针。	 
	 * @param lpFileName           Ini档路径文件名称
	 * @return 0：成功   1：路径错误或异常   2：找不到值且无预设值
	 */
	public static synchronized int GetPrivateProfileString_Api(String lpAppName, String lpKeyName, String lpDefault,byte[] lpReturnedString, String lpFileName)
	{
		String file = ChangDir(lpFileName);
		if (file == null) return 1;
		
		load(file);
		// load stores every value as a String, which this cast relies on.
		String value = (String) getValue(lpAppName, lpKeyName);
		if (value == null)
		{
			if (lpDefault == null)
			{
				return 2;
			}
		    value = lpDefault;
		}
		// The buffer is zeroed and at most length-1 bytes are copied, keeping a NUL terminator;
		// e.g. a 10-byte value in an 8-byte buffer copies 7 bytes and byte 7 stays 0. With no
		// value and no default, 2 is returned and the buffer is left untouched.
		ByteUtils.memset(lpReturnedString, 0, lpReturnedString.length);
		
		try 
		{
			byte[] valueData = value.getBytes("GBK");
			int copylen = valueData.length <= lpReturnedString.length - 1 ? valueData.length : lpReturnedString.length - 1;
			ByteUtils.memcpy(lpReturnedString, valueData, copylen);
			
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return 1;
		}
		
		return 0;
	}
	
	
	/**
	 *     取得指定区段内所有项目的名称与相对应的值
	 * @param lpAppName           指定区段的名称。
	 * @param lpReturnedString    返回到调用方
	 * @param lpFileName           Ini文件路径
	 * @return 0：成功   1：路径错误   2：区段不存在   3：异常
	 */
	public static synchronized int GetPrivateProfileSection_Api(String lpAppName, byte[] lpReturnedString, String lpFileName)
	{
		String file = ChangDir(lpFileName);
		if (file == null) return 1;
		
		load(file);
		
		Map<String,Object> keyMap = getKeySet(lpAppName);
		if (keyMap == null)
		{
			return 2;
		}
		
		// Entries are joined as key=value lines ending in a bare LF, in HashMap order, then
		// truncated to the buffer in the same way as GetPrivateProfileString_Api.
		StringBuilder sb = new StringBuilder("");
		Set<String> keySet = keyMap.keySet();
    	for(String key : keySet)
    	{
    		sb.append(key);
    		sb.append("=");
    		sb.append(keyMap.get(key));
    		sb.append("\n");
    	}
    	
    	ByteUtils.memset(lpReturnedString, 0, lpReturnedString.length);
    	
    	try 
		{
			byte[] data = sb.toString().getBytes("GBK");
			int copylen = data.length <= lpReturnedString.length - 1 ? data.length : lpReturnedString.length - 1;
			ByteUtils.memcpy(lpReturnedString, data, copylen);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return 3;
		}
	    
		return 0;
	}
	
	/**
	 * 将指定的键附上数值，若找不到有指定键则会自动产生。
	 * @param   lpAppName           指定要附上数值项目所在区段的名称。
	 * @param   lpKeyName           指定要附上数值项目的名称。
	 * @param   lpString            要指定附上的数值。 
	 * @param 	lpFileName	        Ini档路径名称
	 * @return 1：路径错误   其他：write的返回值
	 */
	public static synchronized int WritePrivateProfileString_Api(String lpAppName,String lpKeyName,String lpString,String lpFileName)
	{
		String file = ChangDir(lpFileName);
		if (file == null) return 1;
		
		// Load, edit and write must run in this order: setValue needs the map that load builds,
		// and write saves the map and then clears it. Through setValue, a null key deletes the
		// section and a null value deletes the key.
		load(file);
		
		// 写入数据
		setValue(lpAppName, lpKeyName, lpString);
		// 保存数据
		int ret = write(file);
		
		return ret;
	}
	
	/**
	 * 改变区段名
	 * @param lpOldAppName
	 * @param lpNewAppName
	 * @param lpFileName
	 * @return 0：成功   1：路径错误   其他：write的返回值
	 */
	public static synchronized int ChangePrivateProfileSectionName_Api(String lpOldAppName,String lpNewAppName,String lpFileName)
	{
		String file = ChangDir(lpFileName);
		
		if (file == null) return 1;
		
		// A missing old section leaves the map unchanged, but write still rewrites the file from
		// the loaded map.
		load(file);
		
		// 更改区段名
		changeSection(lpOldAppName, lpNewAppName);
		
		return write(file);
	}
   
	/**
	 * Implemented in native code; it receives the NUL-terminated name bytes built by the public
	 * overload.
	 */
	private static native int FileCRC32(byte[] fileName,int len,byte[] CRC);
}
