/*
 * Holds one string, int, byte array or boolean and turns it into bytes: strings become UTF-8, ints
 * go through ArrayByteUtil.intToByte, byte arrays pass through unchanged and booleans become one
 * byte, while getLength reports the size of that same encoding.
 */
package cn.org.bjca.client.entity;

import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.UnsupportedEncodingException;

public class ParamEntity {
	
	private Object param = null;
	public ParamEntity(String strPara){
		this.param = strPara;
	}
	public ParamEntity(int intPara){
		this.param = intPara;
	}
	public ParamEntity(byte[] bytePara){
		this.param = bytePara;
	}
	public ParamEntity(boolean boolPara){
		this.param = boolPara;
	}
	/**
	 * Returns the same array object for byte-array input, and null if param is null.
	 */
	public byte[] toBytes() throws UnsupportedEncodingException{
		byte[] retBytes = null;
		if(this.param instanceof Integer){
			retBytes = ArrayByteUtil.intToByte((Integer) param);
		}else if (this.param instanceof String){
			retBytes = ((String)param).getBytes("UTF-8");
		}else if(this.param instanceof byte[]){
			retBytes = (byte[])param;
		}else if(this.param instanceof Boolean){
			boolean isParam = (Boolean)param;
			// True gives 1 and false gives 0.
			byte boolByte = 1;
			if(isParam == true){
				boolByte = 1;
			}else if(isParam == false){
				boolByte = 0;
			}
			byte[] outDataByte = new byte[1];
			outDataByte[0] = boolByte;
			retBytes = outDataByte;
		}
		return retBytes;
	}
	
	/**
	 * Repeats the type checks of toBytes, so both methods must change together; a null param gives
	 * 0, and "é" gives 2 because it takes two UTF-8 bytes.
	 */
	public int getLength() throws UnsupportedEncodingException{
		int length = 0;
		byte[] retBytes = null;
		if(this.param instanceof Integer){
			retBytes = ArrayByteUtil.intToByte((Integer) param);
			length = retBytes.length;
		}else if (this.param instanceof String){
			retBytes = ((String)param).getBytes("UTF-8");
			length = retBytes.length;
		}else if(this.param instanceof byte[]){
			retBytes = (byte[])param;
			length = retBytes.length;
		}else if(this.param instanceof Boolean){
			length = 1;
		}
		return length;
	}
}
