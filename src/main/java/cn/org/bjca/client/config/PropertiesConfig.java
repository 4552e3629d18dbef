/*
 * Loads SVSClient.properties from a given folder into a fresh Properties object. It checks that
 * the numeric keys parse and hands ServerAddress to PropertiesConfigForSVS, then publishes the new
 * set for the trimmed getters. Every read or parse failure is reported as an InitException.
 */
package cn.org.bjca.client.config;

import cn.org.bjca.client.exceptions.InitException;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 读取配置文件夹中的客户端配置文件
 * 
 */
public class PropertiesConfig
{
	/**
	 * 配置文件夹中的配置文件名
	 */
	public static final String PROFILE_NAME = "SVSClient.properties";
	
	private static volatile Properties props = new Properties();
	
	/**
	 * 读取配置文件夹中的配置文件，同时读取服务地址列表
	 * 
	 * @param profilePath
	 *            ：配置文件夹
	 * @throws InitException
	 *             ：文件缺失、无法读取或服务地址有误
	 */
	public static void load( String profilePath ) throws InitException
	{
		File file = new File( profilePath, PROFILE_NAME );
		Properties loaded = new Properties();
		try ( InputStream in = new FileInputStream( file ) )
		{
			loaded.load( in );
			// Parsed here only to check them: a non-numeric RetryTimes or Timeout fails at load as
			// an InitException, instead of later in getRetryTimes or getTimeout.
			Integer.parseInt( loaded.getProperty( "RetryTimes", "2" ).trim() );
			Integer.parseInt( loaded.getProperty( "Timeout", "30000" ).trim() );
		}
		catch ( Exception e )
		{
			throw new InitException( "Read profile error: " + file.getAbsolutePath() + " (" + e.getMessage() + ")" );
		}
		PropertiesConfigForSVS.setAddressList( loaded.getProperty( "ServerAddress" ) );
		// Swapped in only after the address list was accepted, so a failed load leaves the earlier
		// properties in place.
		props = loaded;
	}
	
	static String getProperty( String key, String defaultValue )
	{
		return props.getProperty( key, defaultValue ).trim();
	}
	
	/**
	 * 连接方式：以0结尾为连接池（长连接），否则为短连接
	 */
	public static String getConnectionMode()
	{
		return getProperty( "ConnectionMode", "0" );
	}
	
	/**
	 * 读写失败后的重试次数
	 */
	public static int getRetryTimes()
	{
		return Integer.parseInt( getProperty( "RetryTimes", "2" ) );
	}
}
