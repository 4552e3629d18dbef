/*
 * Carries one outgoing request: five header ints and a list of parameter byte arrays, which
 * TransportTool writes in that order.
 */
package cn.org.bjca.client.protocol;

import java.util.ArrayList;

/**
 * 协议存储类，用于存储将要发给SVS的协议<br>
 * 
 */
@SuppressWarnings( "rawtypes" )
public class SVSClientSendMessage
{
	/**
	 * 消息总长度
	 */
	private int totalLength;
	
	/**
	 * 版本号
	 */
	private int version;
	
	/**
	 * 业务ID
	 */
	private int businessId;
	
	/**
	 * 状态ID
	 */
	private int stateId;
	
	/**
	 * 包含参数数量
	 */
	private int paramNum;
	
	/**
	 * 存储发送的参数
	 */
	private ArrayList paramList;
	
	/**
	 * 构造函数设置该报文的各类参数<br>
	 * 
	 * @param totalLength
	 *            ：报文总长度
	 * @param version
	 *            ：报文版本
	 * @param businessId
	 *            ：业务ID
	 * @param stateId
	 *            ：状态ID
	 * @param paramNum
	 *            ：包含参数数量
	 * @param paramList
	 *            ：存储发送的参数
	 */
	public SVSClientSendMessage( int totalLength, int version, int businessId, int stateId, int paramNum, ArrayList paramList )
	{
		// Header values are stored as given; nothing here checks totalLength or paramNum against
		// the list contents.
		this.totalLength = totalLength;
		this.version = version;
		this.businessId = businessId;
		this.stateId = stateId;
		this.paramNum = paramNum;
		// The list is kept by reference, not copied, so later changes by the caller show up when
		// the message is written.
		this.paramList = paramList;
	}
	
	@Override
	public boolean equals( Object obj )
	{
		if ( obj == null )
		{
			return false;
		}
		if ( getClass() != obj.getClass() )
		{
			return false;
		}
		// Equality ignores stateId and the parameter list, so two requests with different payloads
		// but the same four header values are equal.
		final SVSClientSendMessage other = (SVSClientSendMessage) obj;
		if ( this.totalLength != other.totalLength )
		{
			return false;
		}
		if ( this.version != other.version )
		{
			return false;
		}
		if ( this.businessId != other.businessId )
		{
			return false;
		}
		if ( this.paramNum != other.paramNum )
		{
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode()
	{
		// Combines the same four fields as equals; with all of them at zero the result is 7*97^4 =
		// 619704967.
		int hash = 7;
		hash = 97 * hash + this.totalLength;
		hash = 97 * hash + this.version;
		hash = 97 * hash + this.businessId;
		hash = 97 * hash + this.paramNum;
		return hash;
	}
	
	public int getBusinessId()
	{
		return businessId;
	}
	
	public void setBusinessId( int businessId )
	{
		this.businessId = businessId;
	}
	
	public int getParamNum()
	{
		return paramNum;
	}
	
	public void setParamNum( int paramNum )
	{
		this.paramNum = paramNum;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public void setVersion( int version )
	{
		this.version = version;
	}
	
	public int getTotalLength()
	{
		return totalLength;
	}
	
	public void setTotalLength( int totalLength )
	{
		this.totalLength = totalLength;
	}
	
	public ArrayList getParamList()
	{
		// Returns the stored list itself, so changes made through it change this message.
		return paramList;
	}
	
	public void setParamList( ArrayList paramList )
	{
		this.paramList = paramList;
	}
	
	public int getStateId()
	{
		return stateId;
	}
	
	public void setStateId( int stateId )
	{
		this.stateId = stateId;
	}
	
}
