/*
 * Signs the same string endlessly on one engine; the loop ends only when a call throws, and only
 * then is the engine finalized.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestErHeYiMethod {

	public static void main(String[] args) {
		SecurityEngineDeal sed = null;
		try{

			SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
			sed = SecurityEngineDeal.getInstance("BJCADevice");
			while(true){
				sed.signData("hello");
				System.out.println("11");
			}

		}catch(Exception e){
			e.printStackTrace();
			if (sed != null) {
				sed.finalizeEngine();
			}
		}
	}
}
