/*
 * Public client facade: most methods wrap their arguments in ParamEntity objects and send them
 * with one business ID through this object's SecurityEngine, then turn the reply body into the
 * return type. getInstance must run first. It loads the profile from the folder set by
 * setProfilePath, prepares the transport pool and checks the application with a CHECK_APP request.
 * A reply is read as UTF-8 text, a single true byte, an int, raw bytes, locally Base64-encoded
 * bytes or a list of length-prefixed items. Arguments given as Base64 are decoded locally first,
 * so bad input fails before any request.
 */
package cn.org.bjca.client.security;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.config.PropertiesConfigForSVS;
import cn.org.bjca.client.entity.P10Info;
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
import cn.org.bjca.client.utils.ArrayByteUtil;
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;
import cn.org.bjca.client.valuebean.BJCA_Type;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
	
	/**
	 * Static, so one folder serves every application in the JVM; it is read only when getInstance
	 * runs.
	 */
	private static String profilePath = DEFAULT_PROFILE_PATH;
	
	/**
	 * Holds the counters for this application; its app name becomes the first parameter of every
	 * request this object sends.
	 */
	private SecurityEngine engine;
	
	/**
	 * Private, so instances come only from getInstance, after configuration and the application
	 * check have succeeded.
	 */
	private SecurityEngineDeal( String appName )
	{
		engine = new SecurityEngine( appName );
	}
	
	/**
	 * 设置配置文件夹，初始化引擎之前调用
	 */
	public static void setProfilePath( String path )
	{
		// Takes effect at the next getInstance; instances already built and the profile already
		// loaded are not changed.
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
		// Reloads the profile on every call and replaces the shared properties and address list,
		// so creating a second instance also changes the settings the first one uses.
		PropertiesConfig.load( profilePath );
		return connect( appName );
	}
	
	/**
	 * 同getInstance(appName)，但只连接给定的服务地址
	 */
	public static SecurityEngineDeal getInstance( String appName, String host, int port ) throws SVSConnectException, ApplicationNotFoundException, InitException
	{
		PropertiesConfig.load( profilePath );
		// Overrides the list that load just set from ServerAddress with the single given host and
		// port, so it must come after load. Example: host "svs" and port 8000 give "svs:8000".
		PropertiesConfigForSVS.setAddressList( host + ":" + port );
		return connect( appName );
	}
	
	private static SecurityEngineDeal connect( String appName ) throws SVSConnectException, ApplicationNotFoundException, InitException
	{
		// Runs before the CHECK_APP request below, which is the first request this instance sends.
		Transport.initConnectionPool();
		SecurityEngineDeal sed = new SecurityEngineDeal( appName );
		try
		{
			// Sends only the application name; a state-0 reply means the server knows the
			// application, and the body is ignored.
			sed.engine.deal( SecurityEngine.CHECK_APP );
		}
		catch ( SVSConnectException | ApplicationNotFoundException e )
		{
			// Connection failures and an unknown application reach the caller unchanged.
			throw e;
		}
		catch ( CommonClientException e )
		{
			// Any other client error from the check, such as a too-long name or an unknown state,
			// becomes an InitException with the same message.
			throw new InitException( e.getMessage() );
		}
		return sed;
	}
	
	/**
	 * 释放连接池
	 */
	public void finalizeEngine()
	{
		// A static call with no argument, so it acts on transport state shared by every instance,
		// not on this object alone.
		Transport.releaseConnectionPool();
	}
	
	private String dealText( int businessId, ParamEntity... params ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Decodes the whole reply body as UTF-8; an empty body gives an empty string.
		return new String( engine.deal( businessId, params ), StandardCharsets.UTF_8 );
	}
	
	private boolean dealBoolean( int businessId, ParamEntity... params ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		byte[] body = engine.deal( businessId, params );
		// True only for a one-byte body holding 1; a body of {0}, an empty body or a longer body
		// such as {1,0} all give false.
		return body.length == 1 && body[ 0 ] == 1;
	}
	
	private int dealInt( int businessId, ParamEntity... params ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Converts the reply body with ArrayByteUtil.byteToInt; the status codes listed in the
		// method docs, such as -1 or -6, come back this way.
		return ArrayByteUtil.byteToInt( engine.deal( businessId, params ) );
	}
	
	/**
	 * 应答体中各项的文本
	 */
	private static List<String> texts( byte[] body )
	{
		List<String> texts = new ArrayList<String>();
		// Each length-prefixed item from SecurityEngine.split becomes one UTF-8 string, in reply
		// order; an empty body yields an empty list.
		for ( byte[] item : SecurityEngine.split( body ) )
			texts.add( new String( item, StandardCharsets.UTF_8 ) );
		return texts;
	}
	
	private static byte[] decode( String base64 ) throws ParameterInvalidException
	{
		// Checked here, so a null argument fails with ParameterInvalidException before any request
		// is built.
		if ( base64 == null )
			throw new ParameterInvalidException( "Parameter is null" );
		try
		{
			return Base64Util.BJS_DecodeBase64( base64 );
		}
		catch ( IllegalArgumentException e )
		{
			// Any IllegalArgumentException raised while decoding is reported as the same exception
			// type as other bad parameters.
			throw new ParameterInvalidException( "Not Base64" );
		}
	}
	
	/**
	 * 以应用的私钥签名
	 * 
	 * @return ：Base64签名值
	 */
	public String signData( String data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Sent as the single parameter after the app name; the reply is returned as text, with no
		// local Base64 encoding.
		return dealText( SecurityEngine.SIGN_DATA, new ParamEntity( data ) );
	}
	
	public String signData( byte[] data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Uses the same business ID as the String form; only the ParamEntity built from the bytes
		// differs.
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
		// Parameters go in the order certificate, data, signature, as given, so no local Base64
		// check runs here.
		return dealBoolean( SecurityEngine.VERIFY_SIGNED_DATA, new ParamEntity( cert ), new ParamEntity( data ), new ParamEntity( signedValue ) );
	}
	
	/**
	 * @return ：应用的Base64证书
	 */
	public String getServerCertificate() throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Sends no parameter besides the application name.
		return dealText( SecurityEngine.GET_SERVER_CERT );
	}
	
	/**
	 * @param length
	 *            ：随机数字节数
	 * @return ：Base64随机数
	 */
	public String genRandom( int length ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The length goes as an int parameter and is not range-checked locally.
		return dealText( SecurityEngine.GEN_RANDOM, new ParamEntity( length ) );
	}
	
	/**
	 * @return ：Base64 PKCS#7签名，含原文与应用证书
	 */
	public String signDataByP7Attach( String data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Shares SIGN_P7 with signDataByP7Detach; the true flag picks the attached form. The raw
		// reply bytes are Base64-encoded locally.
		return Base64Util.BJS_EncodeBase64( engine.deal( SecurityEngine.SIGN_P7, new ParamEntity( data ), new ParamEntity( true ) ) );
	}
	
	/**
	 * @return ：每个签名者都验证通过为true
	 */
	public boolean verifySignedDataByP7Attach( String signedValue ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The signature is decoded locally first, so a null or non-Base64 value throws before the
		// server is contacted; only one parameter is sent, unlike the detached check.
		return dealBoolean( SecurityEngine.VERIFY_P7, new ParamEntity( decode( signedValue ) ) );
	}
	
	/**
	 * @return ：Base64 PKCS#7签名，不含原文
	 */
	public String signDataByP7Detach( byte[] data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The false flag is the only request difference from the attached call, which uses the
		// same business ID.
		return Base64Util.BJS_EncodeBase64( engine.deal( SecurityEngine.SIGN_P7, new ParamEntity( data ), new ParamEntity( false ) ) );
	}
	
	public boolean verifyP7DetachedSignature( byte[] data, byte[] p7 ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Uses VERIFY_P7 like the attached check, but sends the P7 first and the original data
		// second.
		return dealBoolean( SecurityEngine.VERIFY_P7, new ParamEntity( p7 ), new ParamEntity( data ) );
	}
	
	/**
	 * @param type
	 *            ：1 原文，2 签名者证书，3 签名值
	 */
	public byte[] getP7SignatureInfo( byte[] p7, int type ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Returns the raw reply body. The type code is not checked locally, so any range check is
		// left to the server, whose state-3 reply becomes ParameterOutRangeException.
		return engine.deal( SecurityEngine.GET_P7_INFO, new ParamEntity( p7 ), new ParamEntity( type ) );
	}
	
	/**
	 * 同上，参数与结果为Base64
	 */
	public String getP7SignatureInfo( String p7, int type ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Decodes the Base64 P7 locally, calls the byte overload and Base64-encodes its reply.
		return Base64Util.BJS_EncodeBase64( getP7SignatureInfo( decode( p7 ), type ) );
	}
	
	/**
	 * @return ：带包络签名（含应用证书）的XML
	 */
	public String signDataByXML( String xml ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The XML goes as text, and the reply is returned as UTF-8 text.
		return dealText( SecurityEngine.SIGN_XML, new ParamEntity( xml ) );
	}
	
	public boolean verifySignedDataByXML( String xml ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Sends a single parameter; see dealBoolean for how the reply becomes the result.
		return dealBoolean( SecurityEngine.VERIFY_XML, new ParamEntity( xml ) );
	}
	
	/**
	 * @param type
	 *            ：1 去掉签名的XML，2 签名者证书，3 签名值
	 */
	public String getXMLSignatureInfo( String xml, int type ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Unlike getP7SignatureInfo, the reply is decoded as UTF-8 text, so every type's result
		// comes back as a string.
		return dealText( SecurityEngine.GET_XML_INFO, new ParamEntity( xml ), new ParamEntity( type ) );
	}
	
	/**
	 * 对文件内容签名，同signData
	 */
	public String signFile( String path ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The whole file is read into memory first, so the request size limit in SecurityEngine
		// applies to the file size plus the app name.
		return signData( FileUtil.readFile( path ) );
	}
	
	public boolean verifySignedFile( String cert, String path, String signedValue ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Same business ID and parameter order as verifySignedData, with the file contents as the
		// data parameter.
		return dealBoolean( SecurityEngine.VERIFY_SIGNED_DATA, new ParamEntity( cert ), new ParamEntity( FileUtil.readFile( path ) ), new ParamEntity( signedValue ) );
	}
	
	/**
	 * @return ：Base64原文#Base64签名值#Base64证书
	 */
	public String signDataReAllInfo( String data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The reply text is returned unchanged, with no local splitting on '#'.
		return dealText( SecurityEngine.SIGN_ALL_INFO, new ParamEntity( data ) );
	}
	
	/**
	 * @return ：1 验证通过，-1 签名无效，-2 格式有误
	 */
	public int verifySignedDataByAllInfo( String allInfo ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// A negative result arrives as a normal reply body; exceptions come only from a non-zero
		// reply state.
		return dealInt( SecurityEngine.VERIFY_ALL_INFO, new ParamEntity( allInfo ) );
	}
	
	/**
	 * 为P7的每个签名者附加应用的副署签名
	 * 
	 * @return ：Base64 P7
	 */
	public String generatP7CounterSign( String p7 ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The input is decoded from Base64 locally and the resulting P7 bytes are encoded again,
		// so callers handle only Base64 text.
		return Base64Util.BJS_EncodeBase64( engine.deal( SecurityEngine.P7_COUNTER_SIGN, new ParamEntity( decode( p7 ) ) ) );
	}
	
	/**
	 * @return ："true" 有副署签名且全部验证通过，否则 "false"
	 */
	public String verifyP7CounterSign( byte[] p7 ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The result is the reply decoded as text, not a boolean, so callers compare strings.
		return dealText( SecurityEngine.VERIFY_P7_COUNTER_SIGN, new ParamEntity( p7 ) );
	}
	
	/**
	 * 副署签名，签名属性中另含给定的属性
	 * 
	 * @param oids
	 *            ：JSON对象，OID对应Base64 DER属性值
	 */
	public byte[] generatP7CounterSignYbq( byte[] p7, String oids ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The JSON text is sent as a string parameter without local parsing, and the P7 goes as
		// raw bytes, unlike generatP7CounterSign, which takes Base64.
		return engine.deal( SecurityEngine.P7_COUNTER_SIGN_ATTRIBUTES, new ParamEntity( p7 ), new ParamEntity( oids ) );
	}
	
	/**
	 * @return ："true" 副署后的P7含原P7的全部签名且副署签名验证通过，否则 "false"
	 */
	public String verifyP7CounterSignYbq( byte[] original, byte[] counterSigned ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The original P7 is sent first and the counter-signed one second.
		return dealText( SecurityEngine.VERIFY_P7_COUNTER_SIGNED, new ParamEntity( original ), new ParamEntity( counterSigned ) );
	}
	
	/**
	 * 以默认算法（3DES）加密
	 * 
	 * @param key
	 *            ：Base64密钥
	 * @return ：Base64密文
	 */
	public String symmEncryptData( String key, String data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Only the key is Base64-decoded locally; the data string is sent as given, and the raw
		// ciphertext is Base64-encoded on return.
		return Base64Util.BJS_EncodeBase64( engine.deal( SecurityEngine.SYMM_ENCRYPT, new ParamEntity( decode( key ) ), new ParamEntity( data ), new ParamEntity( BJCA_Type.BCA_ALGO_3DES_3KEY ) ) );
	}
	
	public String symmDecryptData( String key, String encData ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Decodes the key and the ciphertext from Base64 and calls the byte overload with the same
		// default algorithm as the String encrypt; the plaintext bytes are read as UTF-8.
		return new String( symmDecryptData( decode( key ), decode( encData ), BJCA_Type.BCA_ALGO_3DES_3KEY ), StandardCharsets.UTF_8 );
	}
	
	/**
	 * @param alg
	 *            ：BJCA_Type中的算法代码
	 */
	public byte[] symmEncryptData( byte[] key, byte[] data, int alg ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Key, data and algorithm code are sent in that order with no local checks.
		return engine.deal( SecurityEngine.SYMM_ENCRYPT, new ParamEntity( key ), new ParamEntity( data ), new ParamEntity( alg ) );
	}
	
	public byte[] symmDecryptData( byte[] key, byte[] data, int alg ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Uses the same parameter layout as symmEncryptData; only the business ID differs.
		return engine.deal( SecurityEngine.SYMM_DECRYPT, new ParamEntity( key ), new ParamEntity( data ), new ParamEntity( alg ) );
	}
	
	/**
	 * 以默认算法加密文件
	 * 
	 * @return ：输入文件读不到或输出文件写不成为false
	 */
	public boolean encryptFile( String key, String inFile, String outFile ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		byte[] data = FileUtil.readFile( inFile );
		// A null from readFile gives false before any request; && means writeFile runs only after
		// encryption returns, and a request error is thrown rather than turned into false.
		return data != null && FileUtil.writeFile( symmEncryptData( decode( key ), data, BJCA_Type.BCA_ALGO_3DES_3KEY ), outFile );
	}
	
	public boolean decryptFile( String key, String inFile, String outFile ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		byte[] data = FileUtil.readFile( inFile );
		// Mirrors encryptFile with SYMM_DECRYPT; the input file must hold the raw ciphertext bytes
		// that encryptFile writes, not Base64 text.
		return data != null && FileUtil.writeFile( symmDecryptData( decode( key ), data, BJCA_Type.BCA_ALGO_3DES_3KEY ), outFile );
	}
	
	/**
	 * 以证书公钥加密
	 * 
	 * @return ：Base64密文
	 */
	public String pubKeyEncrypt( String cert, String data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The certificate and data go as strings and the reply is returned as text, unlike
		// symmEncryptData, which encodes raw bytes locally.
		return dealText( SecurityEngine.PUB_KEY_ENCRYPT, new ParamEntity( cert ), new ParamEntity( data ) );
	}
	
	/**
	 * 以应用私钥解密
	 */
	public String priKeyDecrypt( String encData ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The ciphertext is decoded locally. The plaintext is read as UTF-8 text, and since new
		// String replaces invalid UTF-8 sequences, binary plaintext does not come back byte for
		// byte.
		return dealText( SecurityEngine.PRI_KEY_DECRYPT, new ParamEntity( decode( encData ) ) );
	}
	
	/**
	 * @return ：发给该证书的PKCS#7数字信封
	 */
	public byte[] encodeEnvelopedData( String cert, byte[] data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The certificate goes as a string and the data as raw bytes; the envelope bytes are
		// returned without Base64 encoding.
		return engine.deal( SecurityEngine.ENCODE_ENVELOPE, new ParamEntity( cert ), new ParamEntity( data ) );
	}
	
	/**
	 * 以应用私钥打开数字信封
	 */
	public byte[] decodeEnvelopedData( byte[] envelope ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Takes the raw envelope bytes, as returned by encodeEnvelopedData.
		return engine.deal( SecurityEngine.DECODE_ENVELOPE, new ParamEntity( envelope ) );
	}
	
	public boolean encodeEnvelopedFile( String cert, String inFile, String outFile ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		byte[] data = FileUtil.readFile( inFile );
		// Returns false if readFile gives null or writeFile reports failure; request errors are
		// thrown, not turned into false.
		return data != null && FileUtil.writeFile( encodeEnvelopedData( cert, data ), outFile );
	}
	
	public boolean decodeEnvelopedFile( String inFile, String outFile ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		byte[] data = FileUtil.readFile( inFile );
		// Expects the input file to hold the raw envelope bytes that encodeEnvelopedFile writes.
		return data != null && FileUtil.writeFile( decodeEnvelopedData( data ), outFile );
	}
	
	/**
	 * @param type
	 *            ：1 版本，2 序列号，3 主题，4 颁发者，5 起始日期，6 截止日期
	 */
	public String getCertInfo( String cert, int type ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The type code is passed through unchecked, and every result, dates included, comes back
		// as text.
		return dealText( SecurityEngine.GET_CERT_INFO, new ParamEntity( cert ), new ParamEntity( type ) );
	}
	
	/**
	 * @return ：该扩展项的值，证书没有该扩展时为空串
	 */
	public String getCertInfoByOid( String cert, String oid ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The OID is sent as a plain string after the certificate.
		return dealText( SecurityEngine.GET_CERT_INFO_BY_OID, new ParamEntity( cert ), new ParamEntity( oid ) );
	}
	
	/**
	 * @return ：1 有效，-3 非本CA颁发，-4 已过期，-5 尚未生效
	 */
	public int validateCert( String cert ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The code comes from the reply body through dealInt; a non-zero reply state throws
		// instead of returning a code.
		return dealInt( SecurityEngine.VALIDATE_CERT, new ParamEntity( cert ) );
	}
	
	/**
	 * 验证证书，有效时保存到服务器的证书库
	 * 
	 * @return ：同validateCert
	 */
	public int validateAndSaveCert( String cert ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Uses the same reply handling as validateCert, with its own business ID.
		return dealInt( SecurityEngine.VALIDATE_AND_SAVE_CERT, new ParamEntity( cert ) );
	}
	
	/**
	 * 不验证，直接保存到服务器的证书库
	 * 
	 * @return ：证书无法解析等失败时为false
	 */
	public boolean saveCert( String cert ) throws SVSConnectException, ParameterTooLongException
	{
		try
		{
			return dealBoolean( SecurityEngine.SAVE_CERT, new ParamEntity( cert ) );
		}
		catch ( ApplicationNotFoundException | ParameterInvalidException | ParameterOutRangeException | UnkownException e )
		{
			// Unlike the other calls, an unknown application, bad parameters and unknown server
			// states are logged and become false; only SVSConnectException and
			// ParameterTooLongException still reach the caller.
			LoggerUtil.errorlog( "Save certificate error!", e );
			return false;
		}
	}
	
	/**
	 * @param sn
	 *            ：十六进制序列号
	 * @return ：证书库中的Base64证书，没有时为空串
	 */
	public String getCert( String sn ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The serial number is sent as text as given; an empty reply body becomes the empty
		// string.
		return dealText( SecurityEngine.GET_CERT, new ParamEntity( sn ) );
	}
	
	public boolean containsCert( String sn ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// See dealBoolean: only a reply of the single byte 1 gives true.
		return dealBoolean( SecurityEngine.CONTAINS_CERT, new ParamEntity( sn ) );
	}
	
	/**
	 * @return ：证书库中的全部Base64证书
	 */
	public List<String> getAllCert() throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Uses empty filters, start 0 and count Integer.MAX_VALUE (2147483647), so no paging limit
		// is applied on the client side.
		return getConditionCerts( "", "", "", 0, Integer.MAX_VALUE );
	}
	
	/**
	 * 主题、颁发者、序列号分别包含给定文本（空串匹配全部）的证书，跳过前start个，至多count个
	 */
	public List<String> getConditionCerts( String subject, String issuer, String sn, int start, int count ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Sends five parameters in the order subject, issuer, serial, start, count, and each
		// length-prefixed reply item becomes one certificate string. Example: start 10 and count 5
		// asks for the 11th to 15th match.
		return texts( engine.deal( SecurityEngine.GET_CONDITION_CERTS, new ParamEntity( subject ), new ParamEntity( issuer ), new ParamEntity( sn ), new ParamEntity( start ), new ParamEntity( count ) ) );
	}
	
	/**
	 * 以该序列号的证书（证书库中的或应用自己的）验证签名
	 * 
	 * @return ：1 通过，-1 签名无效，-6 没有该序列号的证书
	 */
	public int verifySignatureBySN( String sn, String data, String signedValue ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Passes an empty certificate, so the combined call falls back to the serial number.
		return verifySignatureByCertOrSN( "", data, signedValue, sn );
	}
	
	/**
	 * 给出证书时以证书验证，否则以序列号
	 */
	public int verifySignatureByCertOrSN( String cert, String data, String signedValue, String sn ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// A null cert or sn is sent as an empty string. The request order is cert, sn, data,
		// signature, which differs from this method's argument order.
		return dealInt( SecurityEngine.VERIFY_BY_CERT_OR_SN, new ParamEntity( cert == null ? "" : cert ), new ParamEntity( sn == null ? "" : sn ), new ParamEntity( data ), new ParamEntity( signedValue ) );
	}
	
	/**
	 * @return ：应用签名所用的摘要算法（SHA-256）的摘要
	 */
	public byte[] hashData( byte[] data ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The digest bytes are returned as received.
		return engine.deal( SecurityEngine.HASH_DATA, new ParamEntity( data ) );
	}
	
	/**
	 * 服务器新建密钥对，与图片和摘要一同保存
	 * 
	 * @param rv
	 *            ：rv[0]为0表示成功
	 * @return ：键"p10info"对应P10Info（密钥对ID与PKCS#10请求）
	 */
	public Map<String, Object> getP10( byte[] image, byte[] hash, int[] rv ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The reply is split into length-prefixed items: item 0 is the key pair ID, read as UTF-8,
		// and item 1 is the PKCS#10 bytes.
		List<byte[]> items = SecurityEngine.split( engine.deal( SecurityEngine.GET_P10, new ParamEntity( image ), new ParamEntity( hash ) ) );
		P10Info info = new P10Info();
		info.setKeyPairID( new String( items.get( 0 ), StandardCharsets.UTF_8 ) );
		info.setP10Data( items.get( 1 ) );
		Map<String, Object> result = new HashMap<String, Object>();
		result.put( "p10info", info );
		// rv must have at least one element. rv[0] is written only after both items are read, so
		// on any exception it keeps its earlier value.
		rv[ 0 ] = 0;
		return result;
	}
	
	/**
	 * 以getP10的密钥对签名摘要
	 * 
	 * @param rv
	 *            ：rv[0]为0表示成功，-1 没有该密钥对，-2 摘要与getP10时的不同
	 * @return ：不含原文的PKCS#7，带给定证书，签名属性中含图片；失败时为null
	 */
	public byte[] getSignData( String keyPairID, byte[] hash, byte[] cert, int[] rv ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		List<byte[]> items = SecurityEngine.split( engine.deal( SecurityEngine.GET_SIGN_DATA, new ParamEntity( keyPairID ), new ParamEntity( hash ), new ParamEntity( cert ) ) );
		// Item 0 is a status code, converted with byteToInt and stored in rv[0]; the P7 in item 1
		// is returned only when that code is 0. Example: a status of -2 gives rv[0] = -2 and a
		// null result, and item 1 is never read.
		rv[ 0 ] = ArrayByteUtil.byteToInt( items.get( 0 ) );
		return rv[ 0 ] == 0 ? items.get( 1 ) : null;
	}
	
	/**
	 * @param certReq
	 *            ：是否要求时间戳服务返回其证书
	 * @return ：Base64 RFC 3161时间戳请求，对原文的SM3摘要
	 */
	public String createTSRequest( byte[] data, boolean certReq ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The true flag on deal sends the request to the time-stamp service through
		// TransportTool.dealMessageForTSS instead of the signature server; the reply is read as
		// UTF-8 text.
		return new String( engine.deal( true, SecurityEngine.CREATE_TS_REQUEST, new ParamEntity( data ), new ParamEntity( certReq ) ), StandardCharsets.UTF_8 );
	}
	
	/**
	 * @param request
	 *            ：Base64时间戳请求
	 * @return ：Base64时间戳响应
	 */
	public String createTS( String request ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The Base64 request is decoded locally before sending, and the response comes back as
		// text.
		return new String( engine.deal( true, SecurityEngine.CREATE_TS, new ParamEntity( decode( request ) ) ), StandardCharsets.UTF_8 );
	}
	
	/**
	 * @return ：去掉原文的P7，签名者带时间戳响应中的时间戳（签名时间戳属性）
	 */
	public byte[] generateP7DetachedByP7AndTimeStampedData( byte[] p7, byte[] timeStampResp ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// Raw bytes go in and come out, through the time-stamp route.
		return engine.deal( true, SecurityEngine.P7_DETACHED_WITH_TS, new ParamEntity( p7 ), new ParamEntity( timeStampResp ) );
	}
	
	/**
	 * @param hash
	 *            ：原文的SM3摘要
	 * @return ：为该摘要签发时间戳的业务日志
	 * @throws UnsupportedEncodingException
	 *             ：不会抛出，调用方（如TestGetBusiLog）捕获它
	 */
	public List<String> getBusinessLog( byte[] hash ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException, UnsupportedEncodingException
	{
		// Each length-prefixed reply item becomes one log string, in reply order.
		return texts( engine.deal( true, SecurityEngine.GET_BUSINESS_LOG, new ParamEntity( hash ) ) );
	}
	
	public String base64Encode( byte[] data )
	{
		// A thin wrapper over the same Base64Util encoder that the other methods use locally.
		return Base64Util.BJS_EncodeBase64( data );
	}
	
	public byte[] base64Decode( String data )
	{
		// Unlike decode, this does not map decoder errors to ParameterInvalidException, and it
		// passes null through to Base64Util.
		return Base64Util.BJS_DecodeBase64( data );
	}
}
