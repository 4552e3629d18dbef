package cn.org.bjca.client.security;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.entity.ParamEntity;
import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.framework.transport.Transport;
import cn.org.bjca.client.utils.Base64Util;

import java.nio.charset.StandardCharsets;

/**
 * 客户端接口类：签名、验签、证书、加解密与时间戳。
 * 每个方法向服务器发送一次请求，由服务器以该应用的密钥完成运算。
 * 
 */
public class SecurityEngineDeal
{
	/**
	 * 未调用setProfilePath时使用的配置文件夹
	 */
	public static final String DEFAULT_PROFILE_PATH = "BJCAROOT";
	
	private static String profilePath = DEFAULT_PROFILE_PATH;
	
	private SecurityEngine engine;
	
	private SecurityEngineDeal( String appName )
	{
		engine = new SecurityEngine( appName );
	}
	
	/**
	 * 设置配置文件夹，初始化引擎之前调用
	 */
	public static void setProfilePath( String path )
	{
		profilePath = path;
	}
	
	/**
	 * 读取配置，初始化连接池，并确认服务器提供该应用
	 * 
	 * @param appName
	 *            ：应用名
	 */
	public static SecurityEngineDeal getInstance( String appName ) throws SVSConnectException, ApplicationNotFoundException, InitException
	{
		PropertiesConfig.load( profilePath );
		return connect( appName );
	}
	
	/**
	 * 同getInstance(appName)，但只连接给定的服务地址
	 */
	public static SecurityEngineDeal getInstance( String appName, String host, int port ) throws SVSConnectException, ApplicationNotFoundException, InitException
	{
		PropertiesConfig.load( profilePath );
		PropertiesConfigForSVS.setAddressList( host + ":" + port );
		return connect( appName );
	}
	
	private static SecurityEngineDeal connect( String appName ) throws SVSConnectException, ApplicationNotFoundException, InitException
	{
		Transport.initConnectionPool();
		SecurityEngineDeal sed = new SecurityEngineDeal( appName );
		try
		{
			sed.engine.deal( SecurityEngine.CHECK_APP );
		}
		catch ( SVSConnectException | ApplicationNotFoundException e )
		{
			throw e;
		}
		catch ( CommonClientException e )
		{
			throw new InitException( e.getMessage() );
		}
		return sed;
	}
	
	/**
	 * 释放连接池
	 */
	public void finalizeEngine()
	{
		Transport.releaseConnectionPool();
	}
	
	private String dealText( int businessId, ParamEntity... params ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		return new String( engine.deal( businessId, params ), StandardCharsets.UTF_8 );
	}
	
	private boolean dealBoolean( int businessId, ParamEntity... params ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		byte[] body = engine.deal( businessId, params );
		return body.length == 1 && body[ 0 ] == 1;
	}
	
	/**
	 * 以应用的私钥签名
	 * 
	 * @return ：Base64签名值
	 */
	public String signData( String data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		return dealText( SecurityEngine.SIGN_DATA, new ParamEntity( data ) );
	}
	
	public String signData( byte[] data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		return dealText( SecurityEngine.SIGN_DATA, new ParamEntity( data ) );
	}
	
	/**
	 * @param cert
	 *            ：Base64证书
	 * @param signedValue
	 *            ：Base64签名值
	 * @return ：签名有效为true
	 */
	public boolean verifySignedData( String cert, String data, String signedValue ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		return dealBoolean( SecurityEngine.VERIFY_SIGNED_DATA, new ParamEntity( cert ), new ParamEntity( data ), new ParamEntity( signedValue ) );
	}
	
	/**
	 * @return ：应用的Base64证书
	 */
	public String getServerCertificate() throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		return dealText( SecurityEngine.GET_SERVER_CERT );
	}
	
	/**
	 * @param length
	 *            ：随机数字节数
	 * @return ：Base64随机数
	 */
	public String genRandom( int length ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		return dealText( SecurityEngine.GEN_RANDOM, new ParamEntity( length ) );
	}
	
	public String base64Encode( byte[] data )
	{
		return Base64Util.BJS_EncodeBase64( data );
	}
	
	public byte[] base64Decode( String data )
	{
		return Base64Util.BJS_DecodeBase64( data );
	}
}
