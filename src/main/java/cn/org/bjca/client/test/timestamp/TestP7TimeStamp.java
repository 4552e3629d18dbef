/*
 * Builds a detached P7 signature with a timestamp. It extracts item 3 from an existing base64 P7
 * signature, base64-decodes it, and builds a timestamp request over those bytes. The engine turns
 * that request into a response. The original signature bytes and the decoded response then go to
 * generateP7DetachedByP7AndTimeStampedData, and the result is printed as base64. Each call
 * consumes the previous call's output, so they must run in this order.
 */
package cn.org.bjca.client.test.timestamp;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;

import java.io.UnsupportedEncodingException;

public class TestP7TimeStamp
{
	public static void main(String[] args) throws SVSConnectException,
			ApplicationNotFoundException, InitException,
			UnsupportedEncodingException, ParameterTooLongException,
			CommonClientException, ParameterInvalidException,
			ParameterOutRangeException
	{
		// Declared outside the try so every statement in the block can use it; it stays null if
		// getInstance throws.
		SecurityEngineDeal sed = null;

		try
		{
			// The engine name TSSDefault matches TestGetBusiLog, while the counter-signing tests
			// in TestCont use SVSDefault.
			SecurityEngineDeal.setProfilePath("C:/BJCAROOT");
			sed = SecurityEngineDeal.getInstance("TSSDefault");
			// getP7SignatureInfo takes the signature as base64 text, while the final merge takes
			// it base64-decoded to bytes. The timestamp response tsRep is likewise decoded before
			// the merge.
			String p7AttributeString = "MIIFvgYKKoEcz1UGAQQCAqCCBa4wggWqAgEBMQ8wDQYJKoEcz1UBgxECBQAwDAYKKoEcz1UGAQQCAaCCBFMwggRPMIID9aADAgECAgoaEAAAAAAABnu6MAoGCCqBHM9VAYN1MEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQTAeFw0xNDAxMDgxNjAwMDBaFw0xOTAxMDkxNTU5NTlaMIGAMRMwEQYDVQQpDAowMTE1MTI4Mi05MTMwMQYDVQQDDCrlhoXokpnlj6Toh6rmsrvljLrljavnlJ/ljoXokpnkuK3ljLvpobnnm64xCzAJBgNVBAsMAiIiMQ0wCwYDVQQKDARCSkNBMQswCQYDVQQKDAIiIjELMAkGA1UEBgwCQ04wWTATBgcqhkjOPQIBBggqgRzPVQGCLQNCAATGbTbxKYm+08y/huCs8gT58lVOX65nUhU3RkeYL+rAv9HH0VL8eM0XFQwW1GW4PhTQlwfrSkUjOdy0ouUqThn+o4ICkDCCAowwHwYDVR0jBBgwFoAUH+bP1I/FIiqXSimKFecWyZI0xLYwHQYDVR0OBBYEFLXgqk5iNonBgya7JGwfTnhYBnihMAsGA1UdDwQEAwIGwDCBmwYDVR0fBIGTMIGQMF+gXaBbpFkwVzELMAkGA1UEBhMCQ04xDTALBgNVBAoMBEJKQ0ExDTALBgNVBAsMBEJKQ0ExFzAVBgNVBAMMDkJlaWppbmcgU00yIENBMREwDwYDVQQDEwhjYTIxY3JsMjAtoCugKYYnaHR0cDovL2NybC5iamNhLm9yZy5jbi9jcmwvY2EyMWNybDIuY3JsMBwGCiqBHIbvMgIBAQEEDgwMSkowMTE1MTI4Mi05MGAGCCsGAQUFBwEBBFQwUjAjBggrBgEFBQcwAYYXT0NTUDovL29jc3AuYmpjYS5vcmcuY24wKwYIKwYBBQUHMAKGH2h0dHA6Ly9jcmwuYmpjYS5vcmcuY24vY2Fpc3N1ZXIwbAYDVR0gBGUwYzAwBgNVHSAwKTAnBggrBgEFBQcCARYbIGh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMC8GA1UdIDAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczARBglghkgBhvhCAQEEBAMCAP8wGgYKKoEchu8yAgEBCAQMDAowMTE1MTI4Mi05MBwGCiqBHIbvMgIBAgIEDgwMSkowMTE1MTI4Mi05MB8GCiqBHIbvMgIBAQ4EEQwPODA2MDAwMTAwNDUxODAyMBwGCiqBHIbvMgIBAQQEDgwMSkowMTE1MTI4Mi05MCUGCiqBHIbvMgIBARcEFwwVMkAyMTUwMDlKSjAwMTE1MTI4Mi05MAoGCCqBHM9VAYN1A0gAMEUCIAvBbiVO8Kcufqscu/aoAwfpt1biZM35cd85IUm2dXHJAiEA6vmIjOPAkka+eKH1RXf7VXaxY4/oPyC6irvzbXfhPGgxggEtMIIBKQIBATBSMEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQQIKGhAAAAAAAAZ7ujANBgkqgRzPVQGDEQIFAKBpMBgGCSqGSIb3DQEJAzELBgkqhkiG9w0BBwEwHAYJKoZIhvcNAQkFMQ8XDTE0MDcyMjA5NDAxMVowLwYJKoZIhvcNAQkEMSIEIGbH8PRi7u3Z0fLUa9wQ5OJBZ8SHXPL3oil9oCuPS6jgMA0GCSqBHM9VAYItAQUABEcwRQIgepaSTVzpUSpPKLfXfufbg+jQHm1fDTP2L4D4huo2/ysCIQC+2w+Sv5GSYBSv5y2zYGVjlSQ4nx/M1XA0fngdkdKmJg==";
			
			// 时间戳请求
			String tsReq = sed.createTSRequest(sed.base64Decode(sed.getP7SignatureInfo(p7AttributeString, 3)), true);
			// 时间戳响应
			String tsRep = sed.createTS(tsReq);
			// 生产P7分离时间戳
			byte[] p7DetachTimeStamp = sed.generateP7DetachedByP7AndTimeStampedData(sed.base64Decode(p7AttributeString), sed.base64Decode(tsRep));
			//字节BASE64编码输出
			System.out.println(sed.base64Encode(p7DetachTimeStamp));

		}
		catch (SVSConnectException e)
		{
			// Each caught exception only prints a stack trace, so main returns normally after the
			// failure with nothing else printed.
			e.printStackTrace();
		}
		catch (ApplicationNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (ParameterTooLongException e)
		{
			e.printStackTrace();
		}
		catch (InitException e)
		{
			// UnsupportedEncodingException, CommonClientException, ParameterInvalidException and
			// ParameterOutRangeException are not caught here and leave main through its throws
			// clause.
			e.printStackTrace();
		}
	}

}
