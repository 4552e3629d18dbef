/*
 * Runs each client operation of SecurityEngineDeal once against one engine instance and prints the
 * results. The operations cover signatures (raw, P7 attached and detached, XML, file), certificate
 * queries and validation, random numbers, symmetric and public-key encryption, enveloping, Base64,
 * certificate storage, and a P10 request followed by signing under its key pair. Most steps pair
 * an operation with its inverse and print both outputs. Several steps depend on earlier ones
 * through reused variables and files on disk, so reordering them can change what later steps see.
 * Any checked exception from the engine ends the run at that step, because main declares these
 * exceptions rather than catching them.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.entity.P10Info;
import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterOutRangeException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.exceptions.UnkownException;
import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.FileUtil;
import cn.org.bjca.client.valuebean.BJCA_Type;

import java.util.Map;

/**
 * 本类用于演示客户端API的各方法
 * 
 */
public class InterfaceTest {
  
    public static void main(String[] args) throws SVSConnectException, ApplicationNotFoundException, InitException, ParameterTooLongException, ParameterInvalidException, UnkownException, ParameterOutRangeException{
        //初始化连接
        SecurityEngineDeal sed = SecurityEngineDeal.getInstance("SVSDefault"); 

        //原始数据签名验证
        String data = "test";
        String signedValue = sed.signData(data);
        String cert = sed.getServerCertificate();
        // The check uses getServerCertificate's result, so it passes only if signData used that
        // certificate's key.
        boolean verifyRes = sed.verifySignedData(cert, data, signedValue);
        System.out.println("signDate() = " + signedValue + "\nverifySignedData() = " + verifyRes);
        System.out.println("\n");
        //P7签名验证-Attach
        signedValue = sed.signDataByP7Attach(data);
        // Only the signed value is passed, so the attached form must carry the original data
        // inside it.
        verifyRes = sed.verifySignedDataByP7Attach(signedValue);
        System.out.println("signDataByP7Attach() = " + signedValue + "\nverifySignedDataByP7Attach = " + verifyRes);
        System.out.println("\n");
        //P7签名验证-Detach
        byte[] inData = "abc".getBytes();
        signedValue = sed.signDataByP7Detach(inData);
        // A detached signature does not carry the data, so the same inData bytes must be passed
        // again alongside it.
        verifyRes = sed.verifyP7DetachedSignature(inData, sed.base64Decode(signedValue));
        System.out.println("signDataByP7Detach() = " + signedValue + "\nverifyP7DetachedSignature() = " + verifyRes);
        System.out.println("\n");
        //XML签名验证
        data = "<?xml version=\"1.0\" encoding=\"gbk\"?><test>test</test>";
        signedValue = sed.signDataByXML(data);
        // Unlike the P7 detached check, the XML signature is passed as the string it was returned
        // in, with no decoding.
        verifyRes = sed.verifySignedDataByXML(signedValue);
        System.out.println("signDataByXML() = " + signedValue + "\nverifySignedDataByXML() = " + verifyRes);
        System.out.println("\n");
        //文件签名验证
        String inFile = "./src/cn/org/bjca/client/test/test.txt";
        signedValue = sed.signFile(inFile);
        cert = sed.getServerCertificate();
        // The file is given by path again, so it must not change between signing and verifying.
        verifyRes = sed.verifySignedFile(cert, inFile, signedValue);
        System.out.println("signFile() = " + signedValue + "\nverifySignedFile() = " + verifyRes);
        System.out.println("\n");
        //证书获取
        String serverCert = sed.getServerCertificate();
        System.out.println("getServerCertificate() = " + serverCert);
        System.out.println("\n");
        //证书信息获取
        cert = sed.getServerCertificate();
        // Type 2 is the serial number, which verifySignatureBySN below takes.
        String info = sed.getCertInfo(cert, 2);
        System.out.println("getCertInfo() =  " + info);
        System.out.println("\n");
        //证书信息获取--按OID
        cert = sed.getServerCertificate();
        info = sed.getCertInfoByOid(cert, "2.16.840.1.113732.2");
        System.out.println("getServerCertificate() = " + info);
        System.out.println("\n");
        //证书验证
        cert = sed.getServerCertificate();
        // The int result code is printed without interpretation.
        int validRes = sed.validateCert(cert);
        System.out.println("validateCert() = " + validRes);
        System.out.println("\n");
        //获取随机数
        String random = sed.genRandom(24);
        System.out.println("genRandom() = " + random);
        System.out.println("\n");
        //对称加密解密Base64
        String key = sed.genRandom(24);
        data = "test";
        // This overload takes key and data as strings; the byte overload below takes the
        // Base64-decoded key bytes instead.
        String encData = sed.symmEncryptData(key, data);
        String decData = sed.symmDecryptData(key, encData);
        System.out.println("symmEncryptData() = " + encData + "\nsymmDecryptData() = " + decData);
        System.out.println("\n");
        //对称加密解密byte
        key = sed.genRandom(24);
        byte[] datab = "test".getBytes();
        // The algorithm code must be the same for encrypt and decrypt, or the round trip
        // fails.
        byte[] encDatab = sed.symmEncryptData(sed.base64Decode(key), datab, BJCA_Type.BCA_ALGO_3DES_3KEY);
        byte[] decDatab = sed.symmDecryptData(sed.base64Decode(key), encDatab, BJCA_Type.BCA_ALGO_3DES_3KEY);
        // new String uses the default charset, the same one getBytes used, so the round trip of
        // "test" prints test.
        String decDataStr = new String(decDatab);
        System.out.println("根据指定算法：\nsymmEncryptData() = " + sed.base64Encode(encDatab) + "\nsymmDecryptData() = " + decDataStr);
        System.out.println("\n");

        // P7签名信息获取
        data = "test";
        // A fresh attached signature is made here rather than reusing the earlier P7 result.
        signedValue = sed.signDataByP7Attach(data);
        // getP7SignatureInfo takes raw bytes, so the Base64 signature is decoded first.
        byte[] infob = sed.getP7SignatureInfo(sed.base64Decode(signedValue), 1);
        System.out.println("getP7SignatureInfo() = " + new String(infob));
        System.out.println("\n");
        // XML签名获取信息
        data = "<?xml version=\"1.0\" encoding=\"gbk\"?><test>test</test>";
        signedValue = sed.signDataByXML(data);
        // The XML signature info is read from the string form, while the P7 variant above needed
        // raw bytes.
        info = sed.getXMLSignatureInfo(signedValue, 1);
        System.out.println("getXMLSignatureInfo() = " + info);
        System.out.println("\n");
        //公私钥加密解密
        data = "test";
        cert = sed.getServerCertificate();
        encData = sed.pubKeyEncrypt(cert, data);
        // No certificate is passed here, so this round trip only works because pubKeyEncrypt
        // encrypted to the server certificate.
        decData = sed.priKeyDecrypt(encData);
        System.out.println("pubKeyEncrypt()  = " + encData + "\npriKeyDecrypt() = " + decData);
        System.out.println("\n");
        //信封加密解密-Byte
        datab = "test".getBytes();
        cert = sed.getServerCertificate();
        // Decoding takes no certificate, so it relies on the envelope being addressed to the
        // server certificate fetched here.
        encDatab = sed.encodeEnvelopedData(cert, datab);
        decDatab = sed.decodeEnvelopedData(encDatab);
        decDataStr = new String(decDatab);
        // encDatab is raw bytes and is Base64-encoded only for printing.
        System.out.println("encodeEnvelopedData() = " + sed.base64Encode(encDatab) + "\ndecodeEnvelopedData() = " + decDataStr);
        System.out.println("\n");
        //信封加密解密-File
        cert = sed.getServerCertificate();
        // This ./test.txt is a different file from the one signed above unless the working
        // directory is that source folder.
        boolean envRes = sed.encodeEnvelopedFile(cert, "./test.txt", "./test.txt.env");
        System.out.println("encodeEnvelopedFile() = " + envRes);
        // The decoded output is written back to ./test.txt, the file just enveloped. The symmetric
        // file step below then reads that same path.
        envRes = sed.decodeEnvelopedFile("./test.txt.env", "./test.txt");
        System.out.println("decodeEnvelopedFile() = " + envRes);
        System.out.println("\n");
        //对称密钥加密解密File
        key = sed.genRandom(24);
        inFile = "./test.txt";
        String outFile = "./test_enc.txt";
        String decFile = "./test_dec.txt";
        // Reads ./test.txt as left by decodeEnvelopedFile, so a failed envelope step changes this
        // input.
        boolean encRes = sed.encryptFile(key, inFile ,outFile);
        // Decryption reads the encrypt output and needs the same key.
        boolean decRes = sed.decryptFile(key, outFile ,decFile);
        // Only the two booleans are printed; the decrypted file is never compared with the input.
        System.out.println("encryptFile() = " + encRes + "\ndecryptFile() = " + decRes);
        System.out.println("\n");
        //Base64转换
        inData = "test".getBytes();
        // Worked example: the bytes of "test" encode to dGVzdA==, which decodes back to test.
        encData = sed.base64Encode(inData);
        decDatab = sed.base64Decode(encData);
        decDataStr = new String(decDatab);
        System.out.println("base64Encode() = " + encData + "\nbase64Decode() = " + decDataStr);
        System.out.println("\n");
        
        //校验并保存证书
        cert = "MIIFJTCCBA2gAwIBAgIKQAAAAAAAABV0ZTANBgkqhkiG9w0BAQUFADBSMQswCQYDVQQGEwJDTjENMAsGA1UECgwEQkpDQTEYMBYGA1UECwwPUHVibGljIFRydXN0IENBMRowGAYDVQQDDBFQdWJsaWMgVHJ1c3QgQ0EtMjAeFw0xMzA0MTExNjAwMDBaFw0yMzA0MTIxNTU5NTlaMFoxCzAJBgNVBAYTAkNOMRkwFwYDVQQKDBBEU1ZT6K6+5aSH6K+B5LmmMRkwFwYDVQQLDBBEU1ZT6K6+5aSH6K+B5LmmMRUwEwYDVQQDDAzorr7lpIfor4HkuaYwgZ8wDQYJKoZIhvcNAQEBBQADgY0AMIGJAoGBAKHIFxJQVK+BIx6uIG9CHDzCQUABWIsL9td/+t6ySRDyMZqvl0ZkomS6GFfeqcPjqs0/CDnWcyq7nfK3fmMrc9/Mf76p85eUfGxFCT2DPfvdZh0vuWKrHkoyEIlK34COgdYRPZ2yX82YLS9d5KlxG5JyfW2JKJMvpW79LD01iCZNAgMBAAGjggJ3MIICczAfBgNVHSMEGDAWgBT7t9RWF1iMI33V+EIB1O13m1fr6TAMBgNVHQ8EBQMDB/gAMCsGA1UdEAQkMCKADzIwMTMwNDEyMDAwMDAwWoEPMjAyMzA0MTIyMzU5NTlaMAkGA1UdEwQCMAAwga8GA1UdHwSBpzCBpDBtoGugaaRnMGUxCzAJBgNVBAYTAkNOMQ0wCwYDVQQKDARCSkNBMRgwFgYDVQQLDA9QdWJsaWMgVHJ1c3QgQ0ExGjAYBgNVBAMMEVB1YmxpYyBUcnVzdCBDQS0yMREwDwYDVQQDEwhjYTRjcmwyNTAzoDGgL4YtaHR0cDovL2xkYXAuYmpjYS5vcmcuY24vY3JsL3B0Y2EvY2E0Y3JsMjUuY3JsMBEGCWCGSAGG+EIBAQQEAwIA/zAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MBQGBSpWCwcJBAtKSjEyMzQ1Njc4OTAXBghghkgBhvhEAgQLSkoxMjM0NTY3ODkwGwYIKlaGSAGBMAEEDzAxMTAwMDEwMDA0ODkzMDAaBgYqVgsHAQgEEDE1MENASkoxMjM0NTY3ODkwgbAGA1UdIASBqDCBpTA1BgkqgRwBxTiBFQEwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwNQYJKoEcAcU4gRUCMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAzAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczANBgkqhkiG9w0BAQUFAAOCAQEADjI8yTkJPNNfjPnHtK3EwHUs1OtvcQWTdCZLlvr6zRiZTScPocvTJfyOX7RaAOhaZ0DzTKjpB/se+X6WUPDmaMaU74x+9KEXK7lyiidl5niiaV5ahV2ykH890je34Q2ILAn6k5b7nKOEoEeoQ0pzthKrTZnlbdm0MNU59Lnu4ePN2F+cyfXowrGiVSw3akglFoyeJ9b317gmsEBQ7VSVLJDhkcPyH4ygzwrMIzD9+e2fYJFyjJ4C+EdyV2mtk+3nOpeGasQtYKxaqiaqpg8eJP86tIKhWBnPzIr7Z4LN96+k8kkUJyTl0pQ+9lXmBF2pja5TrHkQNmdrp7+nW+5Mcg==";
        // The certificate is passed as a string literal; the int result code is printed as is.
        int saveRes = sed.validateAndSaveCert(cert);
        System.out.println("validateAndSaveCert() = " + saveRes);
        System.out.println("\n");
        //获取证书
        String sn = "40000000000000157465";
        // The same serial is queried again by containsCert.
        cert = sed.getCert(sn);
        System.out.println("getCert() = " + cert);
        System.out.println("\n");
        //检查证书
        sn = "40000000000000157465";
        // containsCert returns only a boolean, while getCert above returns the certificate string
        // itself.
        boolean contRes = sed.containsCert(sn);
        System.out.println("containsCert() = " + contRes);
        System.out.println("\n");
        //根据证书序列号验证签名
        data = "test";
        signedValue = sed.signData(data);
        cert = sed.getServerCertificate();
        // This serial comes from the server certificate instead of the fixed literal, so it names
        // the certificate used for the earlier verifySignedData check.
        sn = sed.getCertInfo(cert, 2);
        int verifyResi = sed.verifySignatureBySN(sn, data, signedValue);
        System.out.println("verifySignatureBySN() = " + verifyResi);
        System.out.println("\n");
        //证书签名验证
        data = "test";
        signedValue = sed.signData(data);
        cert = sed.getServerCertificate();
        // The result is an int code, unlike the boolean that verifySignedData returns.
        verifyResi = sed.verifySignatureByCertOrSN(cert, data, signedValue, "");
        System.out.println("verifySignatureByCertOrSN() = " + verifyResi);
        System.out.println("\n");
        //全信息签名
        data = "test";
        // Each signDataReAllInfo call signs afresh; this result is only printed and is not reused
        // below.
        signedValue = sed.signDataReAllInfo(data);
        System.out.println("signDataReAllInfo() = " + signedValue);
        System.out.println("\n");
        //全信息验证
        data = "test";
        signedValue = sed.signDataReAllInfo(data);
        // Only the signed value is passed, so the signer information needed for the check must be
        // carried inside it.
        verifyResi = sed.verifySignedDataByAllInfo(signedValue);
        System.out.println("verifySignedDataByAllInfo() = " + verifyResi);
        System.out.println("\n");
        //获取P10
        byte[] image = ("123abcABC\u6d4b\u8bd5~!@#$%^&()__+\u65fb\u73fa\u73a5\u5f22").getBytes();
        FileUtil fileUtil = new FileUtil();
        String pdfFilePath = "./src/cn/org/bjca/client/test/test.pdf";
        // This hash is computed once and must be the same value passed to getSignData below.
        byte[] pdfHash = sed.hashData(fileUtil.readFile(pdfFilePath));
        // rv is a one-element array passed to both getP10 and getSignData; its value is never
        // printed.
        int []rv = new int[1];
        String keyPairIdString = "";
        String p10String = "";
        Map p10ResMap = sed.getP10(image, pdfHash, rv);
        // The raw Map is read by the key "p10info"; if that entry is absent, the cast yields null
        // and the next line throws.
        P10Info p10Info = (P10Info)p10ResMap.get("p10info");
        // This key pair ID ties the P10 request to the getSignData call below.
        keyPairIdString = p10Info.getKeyPairID();
        // The P10 bytes are Base64-encoded only for printing.
        p10String = sed.base64Encode(p10Info.getP10Data());
        System.out.println("getP10() = " + p10String);
        System.out.println("\n");
        //根据keyPairid签名
        String onceCertString = "MIIEajCCA9OgAwIBAgIKEAAAAAAAAAATgDANBgkqhkiG9w0BAQUFADBbMQswCQYDVQQGEwJDTjELMAkGA1UECAwCQkoxCzAJBgNVBAcMAkJKMQ0wCwYDVQQKDARBWFRYMQ0wCwYDVQQLDARCSkNBMRQwEgYDVQQDDAtCSkNBIENBLVJTQTAeFw0xNDEwMDgwNTAwMDBaFw0xNjEwMDkwNDU5NTlaME8xCzAJBgNVBAYMAkNOMQ0wCwYDVQQKDARiamNhMTEwLwYDVQQDDCg3MzkyYTYwNjA5ZWM0ZjkzYjIyYWE5N2U2OWQ3NDVkMmI1YzQ4NDRkMIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCB0U5BUuh8Y8h6SYPUUik/GJ6OAbmIFo98g1B/O/lP4yZbY3HWF2a7gI+ZPnXhDSVYGwJA1ZnjfQWpFhpjrj36XTROirwJ8b+Gt59AowMlLStA212SausnbPVtK/nNhCY6ssx2p8ohXECVP6qH89Xjm119WBIUcCQq9Co6eDDRsQIDAQABo4ICPzCCAjswHwYDVR0jBBgwFoAUE+HxRvN0jvzfmLXUitiPf3+OAwcwgbcGA1UdHwSBrzCBrDB2oHSgcqRwMG4xCzAJBgNVBAYTAkNOMQswCQYDVQQIDAJCSjELMAkGA1UEBwwCQkoxDTALBgNVBAoMBEFYVFgxDTALBgNVBAsMBEJKQ0ExFDASBgNVBAMMC0JKQ0EgQ0EtUlNBMREwDwYDVQQDEwhjYTIyY3JsMTAyoDCgLoYsaHR0cDovLzE5Mi4xNjguMTM2LjI0MDo4MDAwL2NybC9jYTIyY3JsMS5jcmwwCQYDVR0TBAIwADARBglghkgBhvhCAQEEBAMCAP8wEgYIYIZIAYb4RAIEBkpKYmpjYTAbBggqVoZIAYEwAQQPODA3MDAwMTAwMDAxMjAyMA8GBSpWCwcJBAZKSmJqY2EwEgYGKlYLBwEIBAgxQEpKYmpjYTAqBgtghkgBZQMCATAJCgQbaHR0cDovL2JqY2Eub3JnLmNuL2JqY2EuY3J0MIGwBgNVHSAEgagwgaUwNQYJKoEcAcU4gRUBMCgwJgYIKwYBBQUHAgEWGmh0dHA6Ly93d3cuYmpjYS5vcmcuY24vY3BzMDUGCSqBHAHFOIEVAjAoMCYGCCsGAQUFBwIBFhpodHRwOi8vd3d3LmJqY2Eub3JnLmNuL2NwczA1BgkqgRwBxTiBFQMwKDAmBggrBgEFBQcCARYaaHR0cDovL3d3dy5iamNhLm9yZy5jbi9jcHMwCwYDVR0PBAQDAgP4MA0GCSqGSIb3DQEBBQUAA4GBAA85kDUJ+wNsvywaeAhVZe1EA2v4C7W4j+iWcxRdCWogUwPbwGdpJTlUlZLg4hA/cPfIX8EsuqRkzpavYNau8EqfUbTddjLvxNQi0FliH0wu3HlhEY7I4t7b8kKfKyTzrJrk5yYLlrOeDl877THdm/8J9Ge0XUsdO0jMhGrnxUbj";    
        // getSignData takes the certificate as bytes, so the string literal is Base64-decoded
        // first.
        byte[] onceCertByte = sed.base64Decode(onceCertString);
        // The signature bytes are Base64-encoded only for printing.
        byte[] signValue = sed.getSignData(keyPairIdString, pdfHash, onceCertByte, rv);
        System.out.println("getSignData() = " + sed.base64Encode(signValue));
    }

}
