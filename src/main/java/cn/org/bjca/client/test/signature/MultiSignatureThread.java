/*
 * Sets up a load test. It fills SignatureThread's shared static fields, starts a NewSpeed thread
 * and reads the worker count and task count from the command line. It then starts that many
 * SignatureThread workers one by one. The shared fields are written here before any worker is
 * created.
 */
package cn.org.bjca.client.test.signature;

import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.Base64Util;

public class MultiSignatureThread {
    static byte[] inDataByte = null;
    static byte[] testtest = null;

    public static void main(String[] args) {

        testtest = "hello".getBytes();


        Base64Util base64U = new Base64Util();
         String signedDataStr="jO7RbgGbquSs6f/z4u0IUaqxHnpS9+QIGZe7HWkPL5rh1JLLhXiaaySozDISep71ID1UQIvXPOv6h7t2HPPEBgsMmMCUjJfzKKs/H4FheULYzdKQIijvVvZpFlPcpOLz2IirpKyxrd9929nah6Ko96eL3ryPUt+Ah2uYybGqgIY="; 
         SignatureThread.inData = "hello".getBytes();
         // The signature text is decoded once and stored as bytes in the shared field.
         SignatureThread.signedData = base64U.BJS_DecodeBase64(signedDataStr);
         SignatureThread.serverCert = "MIIDMTCCApqgAwIBAgIHEGAAAAAAAjANBgkqhkiG9w0BAQUFADBQMQswCQYDVQQGDAJDTjEaMBgGA1UECgwRQ1NMQyBPcGVyYXRpb24gQ0ExDTALBgNVBAsMBENTTEMxFjAUBgNVBAMMDUNTTEMtU1VCLUNBLTMwHhcNMTEwNzE2MTU1OTU5WhcNMTUwODAxMDMxMzAwWjBMMQswCQYDVQQGDAJDTjEaMBgGA1UECgwRQ1NMQyBPcGVyYXRpb24gQ0ExDTALBgNVBAsMBENTTEMxEjAQBgNVBAMMCXN2c3NlcnZlcjCBnzANBgkqhkiG9w0BAQEFAAOBjQAwgYkCgYEApTEwoB7mzM79bR0Ov4tvZYs7ZH0R1m2S2RbDVkATEi8mnBPcoYs+PWwAUGGt5zy2qHLRVMObOEpmE2MMu8IjHuAb395Yw8arHDfZOdQpl2mn6A22tPS04Tta1tFWzHzJL/WFrrMQ2ei4uJtO2T0FJxU1LMCHii0uU8N4g6dUsqECAwEAAaOCARcwggETMB8GA1UdIwQYMBaAFEg/dQBjtkpfE0cazeTocaUp12EmMB0GA1UdDgQWBBQ4/NZ6Q3tvzJa9XKKf5bQLsyTvbjALBgNVHQ8EBAMCBsAwgaEGA1UdHwSBmTCBljBroGmgZ6RlMGMxCzAJBgNVBAYMAkNOMRowGAYDVQQKDBFDU0xDIE9wZXJhdGlvbiBDQTENMAsGA1UECwwEQ1NMQzEWMBQGA1UEAwwNQ1NMQy1TVUItQ0EtMzERMA8GA1UEAxMIY2E5OGNybDEwJ6AloCOGIWh0dHA6Ly8xMjcuMC4wLjEvY3JsL2NhOThjcmwxLmNybDAgBghghkgBhvhEAgQUU0YxMjMxMjMxMjM0NTY3ODEyMzQwDQYJKoZIhvcNAQEFBQADgYEAwLw+s2mhkGi3e3H4wC7dtSH9LIALrEE6GHD4tjeTNEEZXYHqvJ8AjtJ/cTLkoxjPFRx/P2RaXVRTw93rYOL8OMAqL/oxcoUWDtYjflv1C7Dz0AQgvbkg6lZ3s4sCIAC2yz9cT/GtKFdCKeMtaMpcnFrqRX43WoSF56baLZG6vhQ="; 


        try {

            NewSpeed speedThread = new NewSpeed();

            speedThread.start();

            int threadCount = 0;
            // The first argument is the worker count and the second the task count; both are
            // parsed as integers, and a non-numeric value throws, which the catch below prints.
            if (args[0] != null) {
                threadCount = Integer.parseInt(args[0]);
            	SignatureThread.totalThread = threadCount;
            }

            if (args[1] != null) {
                SignatureThread.taskCount = Integer.parseInt(args[1]);
            }


            // The engine is obtained once in the main thread before any worker asks for its own
            // instance.
            SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault");


            System.out.println("Multi-thread Signature start !!!!!!!!!!!!!!!!!!!!");

            // The three-second pause comes before currentTime is reset, so the wait is not counted
            // in the timing base.
            Thread.sleep(3000);

            SignatureThread.currentTime = System.currentTimeMillis();
            for (int i = 0; i < threadCount; i++) {

                // Worker ids start at 1, so they run from 1 to threadCount.
                SignatureThread testThread = new SignatureThread(i+1);
                testThread.start();

                // Starting workers 100 ms apart spreads the start-up, so 10 workers take about one
                // second before all are running.
                Thread.sleep(100);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
