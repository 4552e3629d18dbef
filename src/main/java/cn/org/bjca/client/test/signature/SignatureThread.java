/*
 * Defines the worker thread for the load test. Each instance takes an engine and then saves the
 * same SM2 certificate over and over, counting each successful save in a shared atomic counter.
 * The static fields are shared by all workers, and the launcher sets them before starting any
 * worker.
 */
package cn.org.bjca.client.test.signature;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.util.concurrent.atomic.AtomicInteger;

public class SignatureThread extends Thread {
    /**
     * 总线程数
     */
    public static int totalThread = 0;
    /**
     * 完成的线程数
     */
    public static int countFinishedThread = 0;

    /**
     * Set at class load and overwritten by the launcher just before workers start.
     */
    static long currentTime = System.currentTimeMillis();

    
    public static byte[] testByte = "hello".getBytes();
    public static String sm2Cert = "MIID6jCCA5GgAwIBAgIKGhAAAAAAAAAIUDAKBggqgRzPVQGDdTBEMQswCQYDVQQGDAJDTjENMAsGA1UECgwEQkpDQTENMAsGA1UECwwEQkpDQTEXMBUGA1UEAwwOQmVpamluZyBTTTIgQ0EwHhcNMTEwODE5MTYwMDAwWhcNMTIwODIwMTU1OTU5WjA8MQ4wDAYDVQQpDAVoZWJlaTEOMAwGA1UEAwwFaGViZWkxDTALBgNVBAoMBEJKQ0ExCzAJBgNVBAYMAkNOMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAE0uoTtglmTDV9grKV49GkkpH0HMNg31GWn+JsUoEfLCWC6hqiERQ3EpJA9JlO7NUhyv4L+EJiAd93W3A4+9uW4aOCAnEwggJtMB8GA1UdIwQYMBaAFB/mz9SPxSIql0opihXnFsmSNMS2MB0GA1UdDgQWBBRMe+X6GBLSuW0wGwncvrnPc3WkRzALBgNVHQ8EBAMCBsAwgZsGA1UdHwSBkzCBkDBfoF2gW6RZMFcxCzAJBgNVBAYMAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQTERMA8GA1UEAxMIY2EyMWNybDEwLaAroCmGJ2h0dHA6Ly9jcmwuYmpjYS5vcmcuY24vY3JsL2NhMjFjcmwxLmNybDAXBgoqgRyG7zICAQEBBAkMB0pKaGViZWkwYAYIKwYBBQUHAQEEVDBSMCMGCCsGAQUFBzABhhdPQ1NQOi8vb2NzcC5iamNhLm9yZy5jbjArBggrBgEFBQcwAoYfaHR0cDovL2NybC5iamNhLm9yZy5jbi9jYWlzc3VlcjCBiQYDVR0gBIGBMH8wMAYDVR0gMCkwJwYIKwYBBQUHAgEWGyBodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczBLBgNVHSAwRDBCBggrBgEFBQcCARY2aHR0cDovL3d3dy5iamNhLm9yZy5jbi9zaXRlcy9kZWZhdWx0L2ZpbGVzL3NtMi1jcHMucGRmMBEGCWCGSAGG+EIBAQQEAwIA/zAVBgoqgRyG7zICAQEIBAcMBWhlYmVpMBcGCiqBHIbvMgIBAgIECQwHSkpoZWJlaTAdBggqVoZIAYEwAQQRDA8xMDIwMDAwMDAwMDAwMDEwFwYKKoEchu8yAgEBBAQJDAdKSmhlYmVpMAoGCCqBHM9VAYN1A0cAMEQCIF2EnwnUa4Z+FHiXd3r+baX2oj8vD2mGSwZYUlA9rMozAiBYFHvt0q6K21hwu00jIF39Jyrl30w8UVlcICjZ8j4WVA=="; 

    static int taskCount = 0;
    /**
     * AtomicInteger lets many workers increment at once without losing counts.
     */
    static AtomicInteger okCount = new AtomicInteger(0);
    static byte[] inData;
    static String serverCert;
    static byte[] signedData;
    /**
     * 本线程的指定id
     */
    public int n = 0;

    /**
     * n holds the id given by the launcher.
     */
    public SignatureThread(int i) {
        n = i;
    }

    public void run() {

        SecurityEngineDeal vse = null;
        try {
            vse = SecurityEngineDeal.getInstance("SVSDefault");

            // The loop has no exit condition; only an exception ends it, after which the engine is
            // finalized.
            while (true) {
            	
            	vse.saveCert(this.sm2Cert);
            	
                  // The count rises only after saveCert returns without throwing.
                  okCount.incrementAndGet();



              }
        } catch (Exception e) {
            e.printStackTrace();
            // vse is still null if getInstance itself threw, and then there is nothing to
            // finalize.
            if (vse != null) {
                vse.finalizeEngine();
            }
        }
    }
}
