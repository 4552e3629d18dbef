/*
 * Reads the server certificate through two engine instances in turn, one by profile name alone and
 * one by name, host and port, finalizing each before the next.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestDSVSAndTSS {

	public static void main(String[] args) {
		SecurityEngineDeal dsvsSed = null;
		SecurityEngineDeal tssSed = null;
		try{
			// Set before either getInstance call, so both instances see it.
			SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
			
			dsvsSed = SecurityEngineDeal.getInstance("SVSDefault");
			String result = dsvsSed.getServerCertificate();
			System.out.println(result);
			dsvsSed.finalizeEngine();
			
			dsvsSed = SecurityEngineDeal.getInstance("ZGYDSM2", "192.168.136.91", 8000);
			String result2 = dsvsSed.getServerCertificate();
			System.out.println(result2);
			dsvsSed.finalizeEngine();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
