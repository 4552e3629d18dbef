/*
 * Holds one host and port pair; it has no setters, so it is fixed once built.
 */
package cn.org.bjca.client.framework;

/**
 * 服务地址
 */
public class SVSAddress
{
	private String ip;
	
	private int port;
	
	public SVSAddress( String ip, int port )
	{
		this.ip = ip;
		this.port = port;
	}
	
	public String getIp()
	{
		return ip;
	}
	
	public int getPort()
	{
		return port;
	}
}
