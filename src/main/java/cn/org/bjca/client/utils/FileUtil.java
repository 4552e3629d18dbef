/*
 * Reads or writes a whole file in one call; any exception is logged and turned into a null or
 * false result instead of being thrown.
 */
package cn.org.bjca.client.utils;

import bjca.org.util.LoggerUtil;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 文件读写，失败时记录日志
 */
public class FileUtil
{
	/**
	 * @return ：文件内容，读取失败时为null
	 */
	public static byte[] readFile( String path )
	{
		try
		{
			return Files.readAllBytes( Paths.get( path ) );
		}
		catch ( Exception e )
		{
			LoggerUtil.errorlog( "Read file error: " + path, e );
			return null;
		}
	}
	
	/**
	 * @return ：写入成功为true
	 */
	public static boolean writeFile( byte[] data, String path )
	{
		try
		{
			// With no open options, Files.write creates the file or truncates an existing one
			// before writing.
			Files.write( Paths.get( path ), data );
			return true;
		}
		catch ( Exception e )
		{
			LoggerUtil.errorlog( "Write file error: " + path, e );
			return false;
		}
	}
}
