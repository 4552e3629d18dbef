/*
 * Worker that, once a second, either signs the Base64 form of inData (mode 1) or verifies
 * signedValue over inData with cert (mode 2) through its engine. It prints the result without a
 * newline and counts each pass that does not throw in the shared okCount. Exceptions do not end
 * the loop; only an interrupt during the back-off sleep does.
 */
package cn.org.bjca.client.test.signature;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class SignThread extends Thread {

	protected static Logger logger;
	protected static String baseDir;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private CountDownLatch threadsSignal;
	private SecurityEngineDeal sed;
	public static AtomicInteger okCount = new AtomicInteger(0);
	/**
	 * Static, so the id given to the last constructed instance decides the mode of every instance.
	 */
	private static int id = 0;
	public static String inData = "testsdkd";
	public static String cert = "MIIFJTCCBA2gAwIBAgIKQAAAAAAAABV0ZTANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjAeFw0xMzA0MTExNjAwMDBaFw0yMzA0MTIxNTU5NTlaMFoxCzAJBgNVBAYTAkNOMRkwFwYDVQQKDBBEU1ZT6K6+5aSH6K+B5LmmMRkwFwYDVQQLDBBEU1ZT6K6+5aSH6K+B5LmmMRUwEwYDVQQDDAzorr7lpIfor4HkuaYwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKHIFxJQVK+BIx6uIG9CHDzCQUABWIsL9td/+t6ySRDyMZqvl0ZkomS6GFfeqcPjqs0/CDnWcyq7nfK3fmMrc9/Mf76p85eUfGxFCT2DPfvdZh0vuWKrHkoyEIlK34COgdYRPZ2yX82YLS9d5KlxG5JyfW2JKJMvpW79LD01iCZNAgMBAAGjggJ3MIICczAfBgNVHSMEGDAWgBT7t9RWF1iMI33V+EIB1O13m1fr6TAMBgNVHQ8EBQMDB/gAMCsGA1UdEAQkMCKADzIwMTMwNDEyMDAwMDAwWoEPMjAyMzA0MTIyMzU5NTlaMAkGA1UdEwQCMAAwga8GA1UdHwSBpzCBpDBtoGugaaRnMGUxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRgwFgYDVQQLDA9QdWJsaWMgVHJ1c3QgQ0ExGjAYBgNVBAMMEVB1YmxpYyBUcnVzdCBDQS0yMREwDwYDVQQDEwhjYTRjcmwyNTAzoDGgL4YtaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2E0Y3JsMjUuY3JsMBEGCWCGSAGG+EIBAQQEAwIA/zAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MBQGBSpWCwcJBAtKSjEyMzQ1Njc4OTAXBghghkgBhvhEAgQLSkoxMjM0NTY3ODkwGwYIKlaGSAGBMAEEDzAxMTAwMDEwMDA0ODkzMDAaBgYqVgsHAQgEEDE1MENASkoxMjM0NTY3ODkwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEADjI8yTkJPNNfjPnHtK3EwHUs1OtvcQWTdCZLlvr6zRiZTScPocvTJfyOX7RaAOhaZ0DzTKjpB/se+X6WUPDmaMaU74x+9KEXK7lyiidl5niiaV5ahV2ykH890je34Q2ILAn6k5b7nKOEoEeoQ0pzthKrTZnlbdm0MNU59Lnu4ePN2F+cyfXowrGiVSw3akglFoyeJ9b317gmsEBQ7VSVLJDhkcPyH4ygzwrMIzD9+e2fYJFyjJ4C+EdyV2mtk+3nOpeGasQtYKxaqiaqpg8eJP86tIKhWBnPzIr7Z4LN96+k8kkUJyTl0pQ+9lXmBF2pja5TrHkQNmdrp7+nW+5Mcg==";
	public static String signedValue = "NiuP0BlJRxd4asLLDgYbTvluie8WORYEmKX62HUuPEQvCTJenPIoEtbgxHxrZYpxBypWdpKPa5i6XaxYkyNf95K+LjmDWVLTQjWouXeLI7n7aADv8O43nrj86Dvtf76UxZpyLTgCQWOgudhthkmjGH3PhXsGrnu6b24zs5wv5xc=";

	public SignThread(CountDownLatch threadsSignal, SecurityEngineDeal sed,
			int id) {
		this.threadsSignal = threadsSignal;
		this.sed = sed;
		SignThread.id = id;
	}   
	

	@Override
	public void run() {
		while (true) {
			try {
				if (id == 1) {

					// The UTF-8 bytes of inData are Base64-encoded, and those encoded bytes, not
					// the raw text, go to signData; a checked UnsupportedEncodingException would
					// land in the general catch.
					byte[] encode = Base64.getEncoder().encode(inData.getBytes("UTF-8"));
					System.out.print(sed.signData(encode));// 签名
				}
				if (id == 2) {
					 System.out.print("SignedDataVerify ：" 
					 + 
					 sed.verifySignedData(SignThread.cert, SignThread.inData, 
					 SignThread.signedValue));//验签
				}

				// Counted before the sleep, so with 150 threads each adding at most one per
				// second, NewSpeed reports roughly 150 per second at best.
				okCount.incrementAndGet();
				// An interrupt here surfaces as InterruptedException in the general catch below.
				// The interrupt flag is already cleared when it is thrown, so that catch sleeps
				// normally instead of returning.
				Thread.sleep(1000);
			}
			catch (NullPointerException e) {
				// A NullPointerException only prints its trace and retries at once, with no sleep.
				e.printStackTrace();
			}catch (Exception e) {
				// The thread id shows which of the many workers failed.
				System.err.println("当前线程ID：" + Thread.currentThread().getId());
				e.printStackTrace();
				// A failed pass waits its second too, or the loop would retry at once.
				try {
					Thread.sleep(1000);
				} catch (InterruptedException interrupted) {
					return;
				}
			}

		}

	}

}
