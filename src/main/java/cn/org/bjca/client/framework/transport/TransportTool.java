/*
 * Sends one request over a connection from the pool and reads back the reply, and tries another
 * connection when a step fails. writeAndReadMessage loops: it gets a connection, writes the
 * request with writeSVSMessage and parses the reply with readerSVSMessage. A connection that fails
 * is handed to setErrorConnection, and after the loop the last connection goes to freeConnection.
 * The reply begins with four 4-byte header ints, and only a zero state is followed by a parameter
 * count, a body length and the body.
 */
package cn.org.bjca.client.framework.transport;

import bjca.org.util.LoggerUtil;

import cn.org.bjca.client.config.PropertiesConfig;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.framework.SVSConnection;
import cn.org.bjca.client.framework.connection.Connection;
import cn.org.bjca.client.framework.connectionpool.ConnectionPool;
import cn.org.bjca.client.framework.io.DefaultInputStream;
import cn.org.bjca.client.protocol.SVSClientRecevieMessage;
import cn.org.bjca.client.protocol.SVSClientSendMessage;
import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

public class TransportTool
{
	
	public static SVSClientRecevieMessage dealMessageForSVS( SVSClientSendMessage message )
	{
		return writeAndReadMessage( message, Transport.svsPool );
	}
	
	public static SVSClientRecevieMessage dealMessageForTSS( SVSClientSendMessage message )
	{
		return writeAndReadMessage( message, Transport.svsPool );
	}
	
	/**
	 * 写入和读取服务器的信息
	 * 
	 * @param message
	 *            ：要发送的信息体
	 * @return：收到的返回消息
	 */
	public static SVSClientRecevieMessage writeAndReadMessage( SVSClientSendMessage message, ConnectionPool svsPool )
	{
		DefaultInputStream reader = null;
		OutputStream writer = null;
		SVSClientRecevieMessage recevieMessage = null;
		Connection connection;
		SVSConnection svsConnect = null;
		try
		{
			// Counts attempts. With a retry setting of 2, the third failed attempt stops the loop,
			// because it breaks only when the count exceeds the setting.
			int repeatFlag = 0;
			while ( true )
			{
				repeatFlag++;
				try
				{
					svsConnect = svsPool.getConnection();
				}
				catch ( Exception e )
				{
					LoggerUtil.debuglog( "Get connection error!!!" );
					LoggerUtil.errorlog( "Get connection error!!!" );
					if ( repeatFlag > PropertiesConfig.getRetryTimes() )
						break;
					continue;
				}
				
				// A null connection from the pool is not retried: the exception is caught below
				// and the method returns null.
				if ( svsConnect == null )
				{
					LoggerUtil.debuglog( "No good connection can be used!!!" );
					LoggerUtil.errorlog( "No good connection can be used!!!" );
					throw new SVSConnectException( "connect server error ..." );
				}
				
				connection = svsConnect.getConn();
				// A wrapper that has no socket is handed back as bad, and another connection is
				// requested.
				if ( connection == null )
				{
					svsPool.setErrorConnection( svsConnect );
					LoggerUtil.debuglog( "Connect svs server error, looking for connection again!" );
					LoggerUtil.errorlog( "Connect svs server error, looking for connection again!" );
					continue;
				}
				
				try
				{
					reader = connection.getInputStream();
					writer = connection.getOutputStream();
					writeSVSMessage( writer, message );
					recevieMessage = readerSVSMessage( reader );
					break;
				}
				catch ( Exception e )
				{
					// The failed connection is marked bad before the loop runs again, so the next
					// attempt uses a fresh one; recevieMessage stays null if every attempt fails.
					svsPool.setErrorConnection( svsConnect );
					LoggerUtil.debuglog( "Reading or writting error when using connection, looking for another connection!", e );
					LoggerUtil.errorlog( "Reading or writting error when using connection, looking for another connection!", e );
					if ( repeatFlag > PropertiesConfig.getRetryTimes() ) break;
				}
			}
			svsPool.freeConnection( svsConnect );
		}
		catch ( Exception e )
		{
			LoggerUtil.debuglog( "Write and read SVSMessage error!", e );
			LoggerUtil.errorlog( "Write and read SVSMessage error!", e );
			// Any exception that escapes the loop, including the one for a null connection, ends
			// in a null result rather than a thrown error.
			return null;
		}
		return recevieMessage;
	}
	
	/**
	 * 将用户信息实体写入到服务器发送流中
	 * 
	 * @param outputStream
	 *            ：输出流
	 * @param message
	 *            ：信息实体
	 * @return：固定返回16
	 * @throws IOException
	 */
	public static int writeSVSMessage( OutputStream outputStream, SVSClientSendMessage message ) throws IOException
	{
		byte[] totalLength = ArrayByteUtil.intToByte( message.getTotalLength() );
		outputStream.write( totalLength );
		
		byte[] version = ArrayByteUtil.intToByte( message.getVersion() );
		outputStream.write( version );
		
		byte[] businessId = ArrayByteUtil.intToByte( message.getBusinessId() );
		outputStream.write( businessId );
		
		byte[] stateId = ArrayByteUtil.intToByte( message.getStateId() );
		outputStream.write( stateId );
		
		byte[] paramNum = ArrayByteUtil.intToByte( message.getParamNum() );
		outputStream.write( paramNum );
		
		// Each list element must be a byte[], and it is written as it is, with nothing added
		// between elements.
		ArrayList paramList = message.getParamList();
		int listLen = paramList.size();
		for ( int i = 0; i < listLen; i++ )
		{
			outputStream.write( (byte[]) paramList.get( i ) );
		}
		// Without this flush the buffered bytes might never leave, and the read that follows would
		// wait until the socket timeout.
		outputStream.flush();
		
		return 16;
	}
	
	/**
	 * 从服务器返回信息流中，读取信息，并转为SVSClientRecevieMessage类型
	 * 
	 * @param defaultInputStream
	 *            ：流
	 * @return ：SVSClientRecevieMessage类型
	 * @throws IOException
	 */
	private static SVSClientRecevieMessage readerSVSMessage( DefaultInputStream defaultInputStream ) throws IOException
	{
		SVSClientRecevieMessage message = new SVSClientRecevieMessage();
		int stateId = 1;
		int protocolLen = 4;
		byte[] protocolBuf = new byte[ protocolLen ];
		for ( int i = 0; i < 4; i++ )
		{
			// The same 4-byte buffer is filled on every pass, so each value is converted before
			// the next read overwrites it.
			defaultInputStream.readData( protocolBuf, protocolLen );
			// 根据报头顺序，获取其值
			if ( i == 0 )
			{
				int totalLength = ArrayByteUtil.byteToInt( protocolBuf );
				message.setTotalLength( totalLength );
			}
			
			else if ( i == 1 )
			{
				int version = ArrayByteUtil.byteToInt( protocolBuf );
				message.setVersion( version );
			}
			
			else if ( i == 2 )
			{
				int businessId = ArrayByteUtil.byteToInt( protocolBuf );
				message.setBusinessId( businessId );
			}
			
			else if ( i == 3 )
			{
				stateId = ArrayByteUtil.byteToInt( protocolBuf );
				message.setStateId( stateId );
			}
			
		}
		// 服务器正常返回时，走正常流程。stateId == 0时，服务器正常
		if ( stateId == 0 )
		{
			// 获得返回参数数目
			defaultInputStream.readData( protocolBuf, protocolLen );
			int paramNum = ArrayByteUtil.byteToInt( protocolBuf );
			message.setParamNum( paramNum );
			// 读取返回信息的BODY长度
			defaultInputStream.readData( protocolBuf, protocolLen );
			int bodyLen = ArrayByteUtil.byteToInt( protocolBuf );
			// 判断业务服务器返回包的长度，如果大于20M，则为异常包，做特殊处理
			if ( bodyLen > 20 * 1024 * 1024 || bodyLen < 0 )
			{
				// An out-of-range length, such as -1 or 30 MB, is not read; the body becomes a
				// readable error text with its own length, and the unread bytes stay on the
				// stream.
				byte[] returnInfo = ( "Read data out of range !, [0-20M] ,read len == " + bodyLen ).getBytes();
				message.setParamLen( returnInfo.length );
				message.setParamBody( returnInfo );
				return message;
			}
			else
			{
				message.setParamLen( bodyLen );
			}
			byte[] body = new byte[ message.getParamLen() ];
			defaultInputStream.readData( body, message.getParamLen() );
			message.setParamBody( body );
		}
		// A nonzero state returns only the four header values, and paramNum, paramLen and
		// paramBody stay 0, 0 and null.
		return message;
	}
}
