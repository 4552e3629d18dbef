/*
 * Runs a one-off check of the security engine. It signs a short string, then reads a signed blob
 * from disk and Base64-encodes it. It asks the engine for a counter-signature and verifies that
 * result after Base64-decoding it. The profile path is set before getInstance, and the finally
 * block releases the engine; readFileByBytes supplies the raw bytes.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.CommonClientException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.ParameterInvalidException;
import cn.org.bjca.client.exceptions.ParameterTooLongException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import cn.org.bjca.client.utils.Base64Util;

public class TestMethod {
    public static void main(String[] args) throws UnsupportedEncodingException, ParameterInvalidException, CommonClientException {
        SecurityEngineDeal sed = null;
        
        // setProfilePath is called through the class elsewhere, so here it runs as a static call
        // and the null reference is never dereferenced.
        sed.setProfilePath("C:/BJCAROOT");
        try {

        	sed.setProfilePath("C:\\Users\\devuser\\Desktop\\testBDB");
            // Only from this point is sed non-null, so an exception thrown before it skips the
            // finalize step.
            sed = SecurityEngineDeal.getInstance("BJCADevice");
            System.out.println(sed.signData("ddd"));

        	String path = "E:\\项目信息\\2015年工作相关\\项目支持\\Android附属签名项目\\360签名APK项目\\CERT.RSA";
        byte[]	beSignedBlob = readFileByBytes(path );
        
        Base64Util ee = new Base64Util();
        
        // The engine takes the blob as Base64 text, while verification on the next step is given
        // decoded bytes.
        String eee = sed.generatP7CounterSign(ee.BJS_EncodeBase64(beSignedBlob));
        System.out.println("COUNTERSIGN =" + eee);
        String vret = sed.verifyP7CounterSign(sed.base64Decode(eee));
		System.out.println(vret);
        	
        	
              
        } catch (SVSConnectException e) {
            System.out.println("eeee");
        } catch (ApplicationNotFoundException e) {
            System.out.println("eeee");
            e.printStackTrace();
        } catch (InitException e) {
            System.out.println("eeee");
            e.printStackTrace();
        } catch (ParameterTooLongException e) {
            System.out.println("eeee");
            e.printStackTrace();
        } finally {
            // Failed steps too finalize the engine, once getInstance has given one.
            if (sed != null) {
                sed.finalizeEngine();
            }
        }
    }
    
    /**
     * Copies the file into memory through a 1024-byte buffer; a 2500-byte file whose reads fill
     * the buffer each time is written as chunks of 1024, 1024 and 452 bytes. On any exception the
     * trace is printed and the bytes collected so far, possibly none, are returned.
     */
    public static byte[] readFileByBytes(String fileName) {  
        InputStream in = null;  
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       byte[] buf;
        try {  
            in = new FileInputStream(fileName);  
            buf =new byte[1024];  
            int length=0;  
            while((length=in.read(buf)) != -1){  
                out.write(buf,0,length);  
            }  
        } catch (Exception e1) {  
            e1.printStackTrace();  
        } finally {  
            if (in != null) {  
                try {  
                    // A failure while closing is ignored because the bytes read are already held
                    // in out.
                    in.close();  
                } catch (IOException e) {  
                } 
            }  
        }  
        return out.toByteArray();
    } 
 
}
