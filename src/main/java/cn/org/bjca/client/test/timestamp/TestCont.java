/*
 * Runs a round trip of P7 counter-signing through SecurityEngineDeal. main builds an instance and
 * calls name(). name() reads an existing signature file and asks the engine to generate a
 * counter-signed structure from it and a JSON string. It saves and prints that result, then has
 * the engine verify it against the original signature. yadeVoid runs the same verification with
 * two fixed base64 constants instead of a generated result, and both methods write to the same
 * output file.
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
import cn.org.bjca.client.utils.Base64Util;
import cn.org.bjca.client.utils.FileUtil;

import java.io.UnsupportedEncodingException;

/**
 * The class has no fields, so each method creates its own engine, Base64Util and FileUtil, and
 * calls share no state.
 */
public class TestCont {

	/**
	 * @category P7反数字签名
	 * @throws ApplicationNotFoundException 
	 * @throws SVSConnectException 
	 * @throws InitException 
	 * @throws ParameterTooLongException 
	 * @throws ParameterInvalidException 
	 * @throws ParameterOutRangeException 
	 * @throws UnsupportedEncodingException 
	 * @throws CommonClientException 
	 */
	public static void main(String[] args) throws SVSConnectException, ApplicationNotFoundException, InitException, ParameterTooLongException, ParameterInvalidException, ParameterOutRangeException, UnsupportedEncodingException, CommonClientException {
		// An instance is needed only because name() is an instance method; the default constructor
		// does nothing else.
		TestCont test = new TestCont();
		// Only name() runs from here; any exception it throws propagates out through main's throws
		// clause and ends the program.
		test.name();
	}
	
	/**
	 * Gives verifyP7CounterSignYbq a fixed signature (oriP7) and a fixed counter-signed structure
	 * (p7TString), so verification runs without calling the generator first.
	 */
	public void yadeVoid() throws SVSConnectException, ApplicationNotFoundException, InitException, ParameterTooLongException, ParameterInvalidException, ParameterOutRangeException, UnsupportedEncodingException, CommonClientException{
		
		// The profile directory is set before getInstance, the same order every entry point in
		// these tests keeps.
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal tssDeal = SecurityEngineDeal.getInstance("SVSDefault");
		Base64Util base64Util = new Base64Util();
		
		String oriP7 = "MIIDBAYJKoZIhvcNAQcCoIIC9TCCAvECAQExCzAJBgUrDgMCGgUAMAsGCSqGSIb3DQEHAaCCAekwggHlMIIBTqADAgECAgRUZaMeMA0GCSqGSIb3DQEBBQUAMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMB4XDTE0MTExNDA2MzcxOFoXDTQ0MTEwNjA2MzcxOFowNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoTB0FuZHJvaWQxFjAUBgNVBAMTDUFuZHJvaWQgRGVidWcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAJOrA8MfMklAgZ8B6EE5Otdb9FrOkLSyikdRK75FV7SAl9AKpJ7boOQjiwAjTvjB+qLPHK37MXllXAvMuRowRblK/UFExvvNbNMkJpGXFYDaCqvP/iY43iN5TwMZGn/bfRY7VO0gopsrTl5lN5VwYlDQ4CMK+ZCq/dP7+ySn6V2pAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEARH7Ac2JAJRI/AdKITXjhGX802Mg0yGtAng2mGTCSLPq+KaxCT0QQoaKER4QMgHhLVYPNxmrWGy3uNV0+BnuAQGgLYZkHpNiACL1UEDWHNae2OD+H/1ZcGgRUM66xMU7hchRMqLf1J/cClYCg8l4ej9GUsBXCKpyq+jCNYLmj3uUxgeQwgeECAQEwPzA3MQswCQYDVQQGEwJVUzEQMA4GA1UEChMHQW5kcm9pZDEWMBQGA1UEAxMNQW5kcm9pZCBEZWJ1ZwIEVGWjHjAJBgUrDgMCGgUAMA0GCSqGSIb3DQEBAQUABIGAajBOKqfZ9SlhuG/E5t9LprK+vkIEp3to7ydx6FuQFAKSILNBnjo5+Hw63UTC27Au3pABCiil++RaihrWYMpvJHqcV2ELlE3EKOWIw3OliOqwEmW3NilEGKS3x9HJm6pOrwtvdPY40QWuS6SxCY7PoGYPIp91vGR0goILF6PUkPQ=";
		
		String p7TString = "MIIH7wYJKoZIhvcNAQcCoIIH4DCCB9wCAQExCzAJBgUrDgMCGgUAMAsGCSqGSIb3DQEHAaCCBY4wggHlMIIBTqADAgECAgRUZaMeMA0GCSqGSIb3DQEBBQUAMDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnMB4XDTE0MTExNDA2MzcxOFoXDTQ0MTEwNjA2MzcxOFowNzELMAkGA1UEBhMCVVMxEDAOBgNVBAoTB0FuZHJvaWQxFjAUBgNVBAMTDUFuZHJvaWQgRGVidWcwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAJOrA8MfMklAgZ8B6EE5Otdb9FrOkLSyikdRK75FV7SAl9AKpJ7boOQjiwAjTvjB+qLPHK37MXllXAvMuRowRblK/UFExvvNbNMkJpGXFYDaCqvP/iY43iN5TwMZGn/bfRY7VO0gopsrTl5lN5VwYlDQ4CMK+ZCq/dP7+ySn6V2pAgMBAAEwDQYJKoZIhvcNAQEFBQADgYEARH7Ac2JAJRI/AdKITXjhGX802Mg0yGtAng2mGTCSLPq+KaxCT0QQoaKER4QMgHhLVYPNxmrWGy3uNV0+BnuAQGgLYZkHpNiACL1UEDWHNae2OD+H/1ZcGgRUM66xMU7hchRMqLf1J/cClYCg8l4ej9GUsBXCKpyq+jCNYLmj3uUwggOhMIIDR6ADAgECAgoaEAAAAAAAAlXUMAoGCCqBHM9VAYN1MEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQTAeFw0xMzA0MDExNjAwMDBaFw0xNTA0MDIxNTU5NTlaMF8xEjAQBgNVBCkMCTEyMzQ1Njc4MDEPMA0GA1UEAwwGc20yY2VyMQ0wCwYDVQQLDARiamNhMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQKDARiamNhMQswCQYDVQQGDAJDTjBZMBMGByqGSM49AgEGCCqBHM9VAYItA0IABD4pnWkfVWosz2SB2VcZ9Fy0iYU3y4IwmIq4DEd7brD8xJN1Ow6ZiztMsP4MMJ4YbBXQhvWRTEQe3uFQq3bFpaCjggIEMIICADAfBgNVHSMEGDAWgBQf5s/Uj8UiKpdKKYoV5xbJkjTEtjAdBgNVHQ4EFgQUP6s6QV38d8MTWpqwejH7uB9a6I0wCwYDVR0PBAQDAgM4MDgGA1UdHwQxMC8wLaAroCmGJ2h0dHA6Ly9jcmwuYmpjYS5vcmcuY24vY3JsL2NhMjFjcmwxLmNybDAbBgoqgRyG7zICAQEBBA0MC0pKMTIzNDU2NzgwMGAGCCsGAQUFBwEBBFQwUjAjBggrBgEFBQcwAYYXT0NTUDovL29jc3AuYmpjYS5vcmcuY24wKwYIKwYBBQUHMAKGH2h0dHA6Ly9jcmwuYmpjYS5vcmcuY24vY2Fpc3N1ZXIwgYkGA1UdIASBgTB/MDAGA1UdIDApMCcGCCsGAQUFBwIBFhsgaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwSwYDVR0gMEQwQgYIKwYBBQUHAgEWNmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vc2l0ZXMvZGVmYXVsdC9maWxlcy9zbTItY3BzLnBkZjARBglghkgBhvhCAQEEBAMCAP8wGwYKKoEchu8yAgECAgQNDAtKSjEyMzQ1Njc4MDAfBgoqgRyG7zICAQEOBBEMDzEwMjAwMDAwMDAwMDQ2MTAbBgoqgRyG7zICAQEEBA0MC0pKMTIzNDU2NzgwMAoGCCqBHM9VAYN1A0gAMEUCIQCLFU58itifG/e0vop9gcusedEQHk2xAWk73z9KsKDr2wIgTbBbO51OBUvlml1ryKSDMqiizpIYXzEwDzVYNpGhlYMxggIpMIICJQIBATA/MDcxCzAJBgNVBAYTAlVTMRAwDgYDVQQKEwdBbmRyb2lkMRYwFAYDVQQDEw1BbmRyb2lkIERlYnVnAgRUZaMeMAkGBSsOAwIaBQAwDQYJKoZIhvcNAQEBBQAEgYBqME4qp9n1KWG4b8Tm30umsr6+QgSne2jvJ3HoW5AUApIgs0GeOjn4fDrdRMLbsC7ekAEKKKX75FqKGtZgym8kepxXYQuUTcQo5YjDc6WI6rASZbc2KUQYpLfH0cmbqk6vC2909jjRBa5LpLEJjs+gZg8in3W8ZHSCggsXo9SQ9KGCAUAwggE8BgkqhkiG9w0BCQYxggEtMIIBKQIBATBSMEQxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMQ0wCwYDVQQLDARCSkNBMRcwFQYDVQQDDA5CZWlqaW5nIFNNMiBDQQIKGhAAAAAAAAJV1DANBgkqgRzPVQGDEQIFAKBqMBkGCSqGSIb3DQEJAzEMBgoqgRzPVQYBBAIBMBwGCSqGSIb3DQEJBTEPFw0xNTA5MTUwMjU0MDRaMC8GCSqGSIb3DQEJBDEiBCAQcXbn+NNGPAST2jehB99BZ3BpI4uDrz0BT5HO0uMkBzANBgkqgRzPVQGCLQEFAARGMEQCIE7CCeUBGCRpHCcrqqOGmoxk5L3Q7RsYSkMOKsLJm9mMAiBTa4JFjNo9iVYPIrV6RUYydJ+Qd8bX7wrhV0CX5EXWdQ==";
		// Both constants are base64 text; decoding turns them into the raw byte arrays the engine
		// methods take.
		byte[] p7sign = base64Util.BJS_DecodeBase64(oriP7);
		byte[] value = base64Util.BJS_DecodeBase64(p7TString);
		FileUtil fileUtil = new FileUtil();
		// This is the same path name() writes to, so running either method replaces the other's
		// output file.
		fileUtil.writeFile(value, "C:\\Users\\user\\Desktop\\counterYbq");
		
		
		
		// The first argument is the plain signature and the second the structure to check; the
		// returned string is printed without any parsing.
		String retString = tssDeal.verifyP7CounterSignYbq(p7sign, value);
		System.out.println("retString="+retString);
	}
	
	/**
	 * Generates a counter-signature for a signature read from disk and verifies it at once, so one
	 * run checks that generatP7CounterSignYbq and verifyP7CounterSignYbq accept each other's
	 * format.
	 */
	public void name() throws SVSConnectException, ApplicationNotFoundException, InitException, ParameterTooLongException, ParameterInvalidException, ParameterOutRangeException, UnsupportedEncodingException, CommonClientException{
		
		SecurityEngineDeal.setProfilePath("C:\\BJCAROOT");
		SecurityEngineDeal tssDeal = SecurityEngineDeal.getInstance("SVSDefault");
		
		FileUtil fileUtil = new FileUtil();
		// Here the signature comes as raw bytes from a file, while yadeVoid decodes it from a
		// base64 constant.
		byte[] p7sign = fileUtil.readFile("E:\\项目信息\\2015年工作相关\\项目支持\\Android附属签名项目\\示例签名APK项目\\CERT.RSA");
		Base64Util base64Util = new Base64Util();
		
		// A JSON object with one entry: the key is a dotted OID string and the value is base64
		// text. It is passed to the generator unchanged and is not parsed in this class.
		String oidString = "{\"1.2.156.112562.7.2.1\":\"MGMTD2Fkc2Zhc2RmamtsMTEyNAwM6K+B5Lmm5Yqp5omLEwUxLjEuMQwI5YyX5LqsQ0EYDzIwMTUwOTE2MDgxNTQ5WhgPMjAxNTA5MTYwODE1NDlaGA8yMDE1MDkxNjA4MTU0OVo=\"}";
		
		byte[] value = tssDeal.generatP7CounterSignYbq(p7sign, oidString);
		// Writing before verification keeps the generated bytes on disk even if the verify call
		// below throws.
		fileUtil.writeFile(value, "C:\\Users\\user\\Desktop\\counterYbq");
		
		// The bytes are encoded only for console output; value itself stays binary for the verify
		// call.
		System.out.println("value="+base64Util.BJS_EncodeBase64(value));
		
		
		// Verifies the freshly generated bytes against the same p7sign they were built from.
		String retString = tssDeal.verifyP7CounterSignYbq(p7sign, value);
		System.out.println("retString="+retString);
	}
}
