/*
 * Sets the profile path, gets the BJCADevice engine and prints its signature of abc; any exception
 * leaves main.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestSaveCert {

	public static void main(String[] args) throws Exception {
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal sed = null;
			//BJCADevice 为初始化SecurityEngineDeal对象时用的名称
			sed = SecurityEngineDeal.getInstance("BJCADevice");

			  System.out.println(sed.signData("abc"));
	}
}
