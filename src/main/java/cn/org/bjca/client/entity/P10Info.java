/*
 * Holds a key pair ID and its P10 data as a serializable bean; both fields are public and start as
 * null, so each getter returns null until its setter runs.
 */
package cn.org.bjca.client.entity;

import java.io.Serializable;

/**
 * 
 * 密钥对实体
 * 
 */
public class P10Info implements Serializable
{
	
	/**
	 * 密钥对ID
	 */
	public String keyPairID = null;
	
	/**
	 * P10信息
	 */
	public byte[] p10Data = null;
	
	public String getKeyPairID()
	{
		return keyPairID;
	}
	
	public void setKeyPairID( String keyPairID )
	{
		this.keyPairID = keyPairID;
	}
	
	/**
	 * 获得P10信息
	 * 
	 * @return ：P10信息
	 */
	public byte[] getP10Data()
	{
		return p10Data;
	}
	
	/**
	 * 设置P10信息
	 * 
	 */
	public void setP10Data( byte[] p10Data )
	{
		this.p10Data = p10Data;
	}
	
}
