/*
 * Sets the profile path, gets the SVSDefault engine, prints what getAllCert returns and then calls
 * signDataReAllInfo on the text ab#cd#.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestVerifySignedDataByCertSN {
	public static void main(String[] args) throws Exception {
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");
		
		System.out.println(sed.getAllCert());
		String cert ="MIICETCCAbigAwIBAgIKEKAAAAAAAAAAAzAKBggqgRzPVQGDdTBmMQswCQYDVQQGDAJDTjEQMA4GA1UECAwHQmVpSmluZzEQMA4GA1UEBwwHQmVpSmluZzENMAsGA1UECgwEQVhUWDENMAsGA1UECwwEQVhUWDEVMBMGA1UEAwwMRUND5LqM57qn5qC5MB4XDTExMTEwODA4MDEzN1oXDTEyMTEwODA4MDEzN1owPTELMAkGA1UEBhMCQ04xDTALBgNVBAoMBGJqY2ExDTALBgNVBAsMBGJqY2ExEDAOBgNVBAMMB3NtMmNlcnQwWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQpmchGphP65/ofGrxsgx0CsR4lRaGSJ3bM/kFc2HO5murbre1onXHvNBU7R6crej3tQvLsn2RSV2nXcGVjWK8wo3cwdTAJBgNVHRMEAjAAMAsGA1UdDwQEAwIGwDAbBghghkgBhvhEAgEBAAQMMjAxMTExMDgxNjAzMB0GA1UdDgQWBBTarxifM+zetL5Kd3AHhYhndD2sCzAfBgNVHSMEGDAWgBRWxQbIOP6wnm0/fKCXSKIWFNfeJTAKBggqgRzPVQGDdQNHADBEAiAPiT59agG7z0kLRqfz2PZZM+LQrCEo+AkhUJkqOVGP4gIgTHrXFXNgZ03HoGNCWyE2mDzf5/dPgSOO+VYF2Gqmu2Y=";
		String inData = "ab#cd#";
		// The result is dropped, so this run shows only whether the call throws; main declares
		// Exception, so a failure ends it with a stack trace.
		sed.signDataReAllInfo(inData);
	}
}
