/*
 * Builds a time-stamped detached signature from an existing Base64 signature. It extracts one item
 * of signature info and asks the engine for a time-stamp request over it. It then obtains the
 * time-stamp response and merges that response with the original signature. Each step feeds the
 * next, Base64 text is decoded to bytes where the engine expects bytes, and each listed exception
 * is only printed.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;

public class TestSetProperties {
    public static void main(String[] args) throws Exception {
    	SecurityEngineDeal sed = null;
        try {
	        /**
	         * 设置属性文件的的指定路径，初始化引擎类之前调用
	         */
        	SecurityEngineDeal.setProfilePath("C:/BJCAROOT");

	        /**
	         * 初始化业务引擎类
	         */
	         sed = SecurityEngineDeal.getInstance("TSSDefault");

	            // Fixed Base64 signed data used both for the signature-info lookup and for the
	            // final merge, so both steps work on the same signature.
	            String p7AttributeString = "MIIFFAYKKoEcz1UGAQQCAqCCBQQwggUAAgEBMQ8wDQYJKoEcz1UBgxECBQAwDAYKKoEcz1UGAQQCAaCCBBUwggQRMIIDtqADAgECAgoaEAAAAAAACXulMAoGCCqBHM9VAYN1MEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQTAeFw0xNDA1MjAxNjAwMDBaFw0xOTA1MjExNTU5NTlaMFQxDzANBgNVBCkMBjEyMzQ1NjELMAkGA1UEAwwCU00xCzAJBgNVBAsMAiIiMQ0wCwYDVQQKDARCSkNBMQswCQYDVQQKDAIiIjELMAkGA1UEBgwCQ04wWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAAQVeoclTr6BvfwTvUrJ6ui/bSARralyinRTWADJbfj+JV8UioTEkJZtAIQoKKJXJ6UHAzFVsYAGmuCZfl+/ZMnYo4ICfjCCAnowHwYDVR0jBBgwFoAUH+bP1I/FIiqXSimKFecWyZI0xLYwHQYDVR0OBBYEFOeHYgA4b8ga7oYwMCLXCYnbjhwXMAsGA1UdDwQEAwIGwDCBmwYDVR0fBIGTMIGQMF+gXaBbpFkwVzELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBMREwDwYDVQQDEwhjYTIxY3JsNDAtoCugKYYnaHR0cDovL2NybC5iamNhLm9yZy5jbi9jcmwvY2EyMWNybDQuY3JsMBgGCiqBHIbvMgIBAQEECgwISkoxMjM0NTYwYAYIKwYBBQUHAQEEVDBSMCMGCCsGAQUFBzABhhdPQ1NQOi8vb2NzcC5iamNhLm9yZy5jbjArBggrBgEFBQcwAoYfaHR0cDovL2NybC5iamNhLm9yZy5jbi9jYWlzc3VlcjBsBgNVHSAEZTBjMDAGA1UdIDApMCcGCCsGAQUFBwIBFhsgaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwLwYDVR0gMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMBEGCWCGSAGG+EIBAQQEAwIA/zAWBgoqgRyG7zICAQEIBAgMBjEyMzQ1NjAYBgoqgRyG7zICAQICBAoMCEpKMTIzNDU2MB8GCiqBHIbvMgIBAQ4EEQwPMTA0MDAwMDAwMDEyNjg0MBgGCiqBHIbvMgIBAQQECgwISkoxMjM0NTYwIwYKKoEchu8yAgEBFwQVDBMxMDdAMjE1MDA5SkowMTIzNDU2MAoGCCqBHM9VAYN1A0kAMEYCIQC0HWGqV4iHVlnkWvuowWqGk5SrX8fFR7BxixYRZUH74gIhAP1v1Gr7p8nOc0TWkppx3BY7cIY2JIhPXx/h40UGMO3XMYHCMIG/AgEBMFIwRDELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBAgoaEAAAAAAACXulMA0GCSqBHM9VAYMRAgUAMA0GCSqBHM9VAYItAQUABEgwRgIhANLRQWJYwy54b7nxItKvM2m6NU7LhECiDpciXsEvhGVIAiEAjn7Jm6MT+oPY6Ce0+EaCGMsuuw/8UrhaMcCwYnTfnJ4=";

	            // The info selected by the argument 3 comes back as Base64 and is decoded before
	            // it becomes a time-stamp request; the boolean flag is passed to the engine
	            // unchanged.
	            String tsReq = sed.createTSRequest(sed.base64Decode(sed.getP7SignatureInfo(p7AttributeString, 3)),true);
		        // createTS returns the response as Base64 text, which is printed here and decoded
		        // for the merge below.
		        String tsRep = sed.createTS(tsReq);
		        System.out.println(tsRep);

				// The original signature and the time-stamp response are both passed as decoded
				// bytes; the result comes back as bytes and is re-encoded only for printing.
				byte[] p7DetachTimeStamp = sed.generateP7DetachedByP7AndTimeStampedData(sed.base64Decode(p7AttributeString), sed.base64Decode(tsRep));
		        System.out.println(sed.base64Encode(p7DetachTimeStamp));
        } catch (SVSConnectException e) {
            e.printStackTrace();
        } catch (ApplicationNotFoundException e) {
            e.printStackTrace();
        } catch (ParameterTooLongException e) {
            e.printStackTrace();
        } catch (InitException e) {
            e.printStackTrace();
        } catch (ParameterInvalidException e) {
            e.printStackTrace();
        } catch (ParameterOutRangeException e) {
            e.printStackTrace();
        }
    }
}
