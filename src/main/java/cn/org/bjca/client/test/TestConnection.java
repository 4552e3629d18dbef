/*
 * Gets the SecXV3Default engine, signs hello once, then four times sleeps and asks the same engine
 * for the server certificate, printing each result. If getInstance fails, main prints the error
 * and returns before any signing.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

/**
 * Once the engine is up, the run takes at least 80 seconds: four 20000 ms sleeps, each followed by
 * a getServerCertificate call on the same engine.
 */
public class TestConnection {
	public static void main(String[] args) {
		
		SecurityEngineDeal sed = null;
		String inData = "hello";
		try {
			//SecXV3Default为初始化SecurityEngineDeal对象时的name
			sed = SecurityEngineDeal.getInstance("SecXV3Default"); 
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("提前结束。。。。");
			return;
		}
		// Every step below sits in its own try, so a failed sign, sleep or certificate call is
		// printed and the next step still runs.
		try {
			String signedValue = sed.signData(inData);
			System.out.println("签名值 == ");
			System.out.println(signedValue);
		} catch (Exception e) {
			e.printStackTrace();
		}
		//第一次休眠----开始
		try {
			System.out.println("开始第一次睡眠。。。");
			// An interrupted sleep is caught and printed, and the following getServerCertificate
			// call then runs at once.
			Thread.sleep(20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// This call comes after the engine has been idle since the signing, and the next three
			// calls each follow another idle period.
			String cert = sed.getServerCertificate();
			System.out.println("服务器证书11111111 ==");
			System.out.println(cert);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		//第一次休眠----结束
		
		//第二次休眠----开始
		try {
			System.out.println("开始第二次睡眠。。。");
			Thread.sleep(20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String cert = sed.getServerCertificate();
			System.out.println("服务器证书222222222 ==");
			System.out.println(cert);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		//第二次休眠----结束
		
		//第三次休眠----开始
		try {
			System.out.println("开始第三次睡眠。。。");
			Thread.sleep(20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String cert = sed.getServerCertificate();
			System.out.println("服务器证书3333333333 ==");
			System.out.println(cert);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		//第三次休眠----结束
		
		//第四次休眠----开始
		try {
			System.out.println("开始第四次睡眠。。。");
			Thread.sleep(20000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			String cert = sed.getServerCertificate();
			System.out.println("服务器证书44444444444444 ==");
			System.out.println(cert);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		//第四次休眠----结束
	}
}
