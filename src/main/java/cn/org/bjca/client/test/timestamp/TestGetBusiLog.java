/*
 * Timestamps the string "test0" through a SecurityEngineDeal obtained as "TSSDefault", then
 * queries the business log using that data's SM3 digest and prints the returned list. Connection,
 * lookup, init, encoding and general client errors are caught and printed, while the two parameter
 * exceptions propagate out of main.
 */
package cn.org.bjca.client.test.timestamp;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.HashUtil;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class TestGetBusiLog {

	/**
	 * @throws ParameterTooLongException 
	 * @throws ParameterInvalidException 
	 */
	public static void main(String[] args) throws ParameterTooLongException, ParameterInvalidException {
		SecurityEngineDeal sed = null;
		try {
			SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
			sed = SecurityEngineDeal.getInstance("TSSDefault");
        	// "test"+0 concatenates to "test0"; the bytes of this one string feed both the
        	// timestamp request and the hash below.
        	String data = "test"+0; 		//原文
        	String signret = sed.createTSRequest(data.getBytes(), true);
        	signret = sed.createTS(signret);
			//数据摘要
			byte[] datahash = HashUtil.hash("SM3", data.getBytes(), null);
        	List <String> list = sed.getBusinessLog(datahash);
        	System.out.println("业务日志查询："+list);
		} catch (SVSConnectException e) {
			e.printStackTrace();
		} catch (ApplicationNotFoundException e) {
			e.printStackTrace();
		} catch (InitException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (CommonClientException e) {
			e.printStackTrace();
		}
		
	}
}
