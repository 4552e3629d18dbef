/*
 * Builds one engine when the class loads, in a static block that sets the profile directory before
 * asking getInstance for the SVSDefault engine. Each started thread then hands a fixed Base64
 * certificate to that engine's saveCert. The engine field is static, so every instance of this
 * thread shares it.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;

class SaveCertThread extends Thread {
		/**
		 * Stays null if getInstance throws in the static block, since that exception is only
		 * printed.
		 */
		static SecurityEngineDeal sed = null;
		
		static {
				//java网络应用设置在c:/BJCAROOT下
				SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
				try {
					//SVSDefault为初始化SecurityEngineDeal对象时用的名称
					sed = SecurityEngineDeal.getInstance("SVSDefault");
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		public void run(){
				try{
					// Only the two checked exceptions of saveCert are caught here and printed,
					// after which the thread ends.
					sed.saveCert("MIIChzCCAfCgAwIBAgIKMAAAAAAAAGdTRjANBgkqhkiG9w0BAQUFADBgMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECgwEQkpDQTENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEVMBMGA1UEAwwMQkpDQSBURVNUIENBMB4XDTExMTEwNzE2MDAwMFoXDTEzMTEwODE1NTk1OVowLjELMAkGA1UEBhMCQ04xDTALBgNVBAoMBGJqY2ExEDAOBgNVBAMMB3JzYWNlcnQwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKslrRFWhs/+33kFlTpDwyPkdmJO/ZwAXV8QobzyaxVd68l8ZlnV4aCoitpDmRYhiC1Q4lOis8aPM2+wGjigpMtkaUQ038vLaFab0tt9F62IaPY4Kk/r0MzB7pAZZFvReVq5g3H1XNXClqEUuk+4HUdVO7tDQzOVJBYIkgHeejFnAgMBAAGjejB4MB8GA1UdIwQYMBaAFP12xltFQYFh5/Ag6zBRDPadL7f2MB0GA1UdDgQWBBTaOaPuXmtLDTJVv++VYBiQr9gHCTAMBgNVHQ8EBQMDB6AAMAkGA1UdEwQCMAAwHQYDVR0lBBYwFAYIKwYBBQUHAwEGCCsGAQUFBwMCMA0GCSqGSIb3DQEBBQUAA4GBAHeJs8QlK7n+vXmiDr8Vme8QGxNrg/bAX4L25TViCuwH6al4G1QkUfy5pi9D1jXIbUG6fBcC5281IUw+/bspBd0KMAZK+roGi0q7obX2Ep56y+QzQZZrSN7y9gFgS73SiGyu1HP4j5lDTzZzlZgQT898AFsFDcTnY00HRzTdnZxa");
				}catch(SVSConnectException svsConnectException){
					svsConnectException.printStackTrace();
				}catch(ParameterTooLongException parameterTooLongException){
					parameterTooLongException.printStackTrace();
				}
		}
}
