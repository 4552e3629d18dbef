/*
 * Holds one parsed server reply, filled in by TransportTool through the setters: the four header
 * ints, and for a successful reply also the parameter count, body length and body bytes.
 */
package cn.org.bjca.client.protocol;

public class SVSClientRecevieMessage
{
	private int totalLength;
	
	private int version;
	
	private int businessId;
	
	private int stateId;
	
	private int paramNum;
	
	/**
	 * Holds the body length read from the wire, or the length of the error text when that length
	 * was out of range.
	 */
	private int paramLen;
	
	private byte[] paramBody;
	
	public SVSClientRecevieMessage()
	{
		
	}
	
	/**
	 * Compares only total length, version, business ID and parameter count, so replies that differ
	 * in state or body are still equal.
	 */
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
		final SVSClientRecevieMessage other = (SVSClientRecevieMessage) obj;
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
		// Mixes the same four fields that equals compares, so equal replies hash alike; with all
		// four at zero the result is 7*97^4 = 619704967.
		int hash = 7;
		hash = 97 * hash + this.totalLength;
		hash = 97 * hash + this.version;
		hash = 97 * hash + this.businessId;
		hash = 97 * hash + this.paramNum;
		return hash;
	}
	
	public int getVersion()
	{
		return version;
	}
	
	public void setVersion( int version )
	{
		this.version = version;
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
	
	public int getTotalLength()
	{
		return totalLength;
	}
	
	public void setTotalLength( int totalLength )
	{
		this.totalLength = totalLength;
	}
	
	public int getStateId()
	{
		return stateId;
	}
	
	public void setStateId( int stateId )
	{
		this.stateId = stateId;
	}
	
	public int getParamLen()
	{
		return paramLen;
	}
	
	public void setParamLen( int paramLen )
	{
		this.paramLen = paramLen;
	}
	
	public byte[] getParamBody()
	{
		return paramBody;
	}
	
	public void setParamBody( byte[] paramBody )
	{
		this.paramBody = paramBody;
	}
	
}
