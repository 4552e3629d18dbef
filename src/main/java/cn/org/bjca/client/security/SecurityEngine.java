/*
 * Each call of deal sends one request. The application name becomes parameter 0, and every
 * parameter is written as a length prefix followed by its bytes. The message goes to the signature
 * server, or to the time-stamp service when tss is true, through TransportTool. The reply state
 * then yields either the reply body or a typed exception. Static maps keyed by application name
 * hold the counters, so all engines built with the same name read and update the same active and
 * completed counts.
 */
package cn.org.bjca.client.security;

import cn.org.bjca.client.entity.ParamEntity;
import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.framework.transport.TransportTool;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 业务引擎：按应用名组装请求报文，经传输层发送，并解析应答。
 * 同名应用的引擎共用线程数与任务数的统计。
 * 
 */
@SuppressWarnings( { "rawtypes", "unchecked" } )
public class SecurityEngine
{
	/*
	 * 业务ID，每种操作一个
	 */
	public static final int CHECK_APP = 1;
	
	// These values are passed as the businessId of SVSClientSendMessage, so they must match the
	// server's numbering.
	public static final int SIGN_DATA = 2;
	
	public static final int VERIFY_SIGNED_DATA = 3;
	
	public static final int GET_SERVER_CERT = 4;
	
	public static final int GEN_RANDOM = 5;
	
	public static final int SIGN_P7 = 10;
	
	public static final int VERIFY_P7 = 11;
	
	public static final int GET_P7_INFO = 12;
	
	public static final int SIGN_XML = 13;
	
	public static final int VERIFY_XML = 14;
	
	public static final int GET_XML_INFO = 15;
	
	public static final int SIGN_ALL_INFO = 16;
	
	public static final int VERIFY_ALL_INFO = 17;
	
	public static final int P7_COUNTER_SIGN = 18;
	
	public static final int VERIFY_P7_COUNTER_SIGN = 19;
	
	public static final int P7_COUNTER_SIGN_ATTRIBUTES = 20;
	
	public static final int VERIFY_P7_COUNTER_SIGNED = 21;
	
	public static final int SYMM_ENCRYPT = 30;
	
	public static final int SYMM_DECRYPT = 31;
	
	public static final int PUB_KEY_ENCRYPT = 32;
	
	public static final int PRI_KEY_DECRYPT = 33;
	
	public static final int ENCODE_ENVELOPE = 34;
	
	public static final int DECODE_ENVELOPE = 35;
	
	public static final int GET_CERT_INFO = 40;
	
	public static final int GET_CERT_INFO_BY_OID = 41;
	
	public static final int VALIDATE_CERT = 42;
	
	public static final int VALIDATE_AND_SAVE_CERT = 43;
	
	public static final int SAVE_CERT = 44;
	
	public static final int GET_CERT = 45;
	
	public static final int CONTAINS_CERT = 46;
	
	public static final int GET_CONDITION_CERTS = 47;
	
	public static final int VERIFY_BY_CERT_OR_SN = 48;
	
	public static final int HASH_DATA = 49;
	
	public static final int GET_P10 = 50;
	
	public static final int GET_SIGN_DATA = 51;
	
	/*
	 * 时间戳服务的业务ID
	 */
	public static final int CREATE_TS_REQUEST = 60;
	
	public static final int CREATE_TS = 61;
	
	public static final int P7_DETACHED_WITH_TS = 62;
	
	public static final int GET_BUSINESS_LOG = 63;
	
	/*
	 * 服务器返回的状态ID
	 */
	public static final int STATE_APP_NOT_FOUND = 1;
	
	// Compared with reply.getStateId() in checkReply; state 0 means success and has no constant
	// here.
	public static final int STATE_PARAM_INVALID = 2;
	
	public static final int STATE_PARAM_OUT_RANGE = 3;
	
	/**
	 * 参数总长上限，与应答读取的上限相同
	 */
	private static final int MAX_PARAM_LENGTH = 20 * 1024 * 1024;
	
	// Shared by all engines; an entry is added for each new application name and is never removed.
	private static final ConcurrentHashMap<String, AtomicInteger> activeThreads = new ConcurrentHashMap<String, AtomicInteger>();
	
	private static final ConcurrentHashMap<String, AtomicLong> completedTasks = new ConcurrentHashMap<String, AtomicLong>();
	
	private String appName;
	
	// Points at the shared counter for this engine's name; it is looked up once in the
	// constructor.
	private AtomicInteger active;
	
	private AtomicLong completed;
	
	public SecurityEngine( String appName )
	{
		this.appName = appName;
		// A null name becomes the key "null", because ConcurrentHashMap does not accept null keys;
		// appName itself stays null.
		String key = String.valueOf( appName );
		// putIfAbsent keeps whichever counter was stored first, and the get below returns that
		// one, so constructors racing on one name share a single counter.
		activeThreads.putIfAbsent( key, new AtomicInteger() );
		completedTasks.putIfAbsent( key, new AtomicLong() );
		active = activeThreads.get( key );
		completed = completedTasks.get( key );
	}
	
	/**
	 * @return ：正在请求中的线程数
	 */
	public int getActiveThreadNum()
	{
		return active.get();
	}
	
	/**
	 * @return ：已完成的请求数
	 */
	public long getCompletedTaskNum()
	{
		return completed.get();
	}
	
	/**
	 * 向签名服务发送一次请求，第一个参数固定为应用名
	 * 
	 * @return ：应答体
	 */
	byte[] deal( int businessId, ParamEntity... params ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		return deal( false, businessId, params );
	}
	
	/**
	 * @param tss
	 *            ：为true时发往时间戳服务
	 */
	byte[] deal( boolean tss, int businessId, ParamEntity... params ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, ParameterTooLongException, UnkownException
	{
		// The count is raised before the message is built, so getActiveThreadNum includes threads
		// still serialising parameters or waiting on the transport.
		active.incrementAndGet();
		try
		{
			SVSClientSendMessage message = buildMessage( businessId, params );
			return checkReply( tss ? TransportTool.dealMessageForTSS( message ) : TransportTool.dealMessageForSVS( message ) );
		}
		finally
		{
			// The finally block runs on success and on every exception, so completed counts failed
			// requests too, and active always drops back.
			active.decrementAndGet();
			completed.incrementAndGet();
		}
	}
	
	private SVSClientSendMessage buildMessage( int businessId, ParamEntity[] params ) throws ParameterInvalidException, ParameterTooLongException
	{
		ArrayList paramList = new ArrayList();
		// Starts at 20 and adds 4 plus the byte length for each parameter. Example: if the app
		// name yields 6 bytes and one data parameter yields 100, totalLength is 20 + 10 + 104 =
		// 134.
		long totalLength = 20;
		try
		{
			// The app name is copied in front of the caller's parameters, so the server sees it as
			// parameter 0 and the count sent is params.length + 1.
			ParamEntity[] all = new ParamEntity[ params.length + 1 ];
			all[ 0 ] = new ParamEntity( appName );
			System.arraycopy( params, 0, all, 1, params.length );
			for ( ParamEntity param : all )
			{
				byte[] bytes = param.toBytes();
				// Each parameter is checked before anything is sent, and a single null fails the
				// whole request.
				if ( bytes == null )
					throw new ParameterInvalidException( "Parameter is null" );
				// Each parameter adds two list entries, in this order: its length from getLength()
				// and then its bytes.
				paramList.add( ArrayByteUtil.intToByte( param.getLength() ) );
				paramList.add( bytes );
				totalLength += 4 + bytes.length;
			}
			// The limit is checked only after every parameter is serialised, so an oversize
			// request is built in memory and then rejected.
			if ( totalLength > MAX_PARAM_LENGTH )
				throw new ParameterTooLongException( "Parameters are longer than 20M: " + totalLength );
			// The cast to int keeps the value, because totalLength was just checked to be at most
			// 20971520.
			return new SVSClientSendMessage( (int) totalLength, 1, businessId, 0, all.length, paramList );
		}
		catch ( UnsupportedEncodingException e )
		{
			// An UnsupportedEncodingException from toBytes is reported as an invalid parameter.
			throw new ParameterInvalidException( e.getMessage() );
		}
	}
	
	/**
	 * 空应答为连接失败；状态ID非0时转为对应异常
	 */
	private static byte[] checkReply( SVSClientRecevieMessage reply ) throws SVSConnectException, ApplicationNotFoundException, ParameterInvalidException, ParameterOutRangeException, UnkownException
	{
		// A null reply from the transport is treated as no answer from the server.
		if ( reply == null )
			throw new SVSConnectException( "No reply from server" );
		switch ( reply.getStateId() )
		{
			case 0 :
				// The body is returned as received and may be empty.
				return reply.getParamBody();
			case STATE_APP_NOT_FOUND :
				throw new ApplicationNotFoundException( "Application not found" );
			case STATE_PARAM_INVALID :
				throw new ParameterInvalidException( "Parameter invalid" );
			case STATE_PARAM_OUT_RANGE :
				throw new ParameterOutRangeException( "Parameter out of range" );
			// Any state outside 0 to 3 ends here, and the number is kept in the message.
			default :
				throw new UnkownException( "Server error, state " + reply.getStateId() );
		}
	}
	
	/**
	 * 将应答体拆分为[长度][数据]项的列表
	 */
	static List<byte[]> split( byte[] body )
	{
		List<byte[]> items = new ArrayList<byte[]>();
		int off = 0;
		// Reads a length, copies that many bytes and moves on, while a full 4-byte prefix remains;
		// fewer than 4 trailing bytes are ignored. Example: a 10-byte body holding length 2, two
		// data bytes, then length 0 gives two items, the second one empty. An empty body gives an
		// empty list.
		while ( off + 4 <= body.length )
		{
			int len = ArrayByteUtil.byteToInt( Arrays.copyOfRange( body, off, off + 4 ) );
			items.add( Arrays.copyOfRange( body, off + 4, off + 4 + len ) );
			off += 4 + len;
		}
		return items;
	}
}
