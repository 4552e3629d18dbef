/*
 * Sends a binary request over a socket and collects the reply until it is complete, for two
 * business ids. testMethod asks with id 9 and the parameter SVSDefault and only prints lengths,
 * while getProperties asks with id 2001 and no parameter and loads the reply body as Properties.
 * Both write the header fields in the same order and read in 748-byte chunks into one growing
 * buffer, testing it with replyRead after each chunk. They then take the status from bytes 12 to
 * 15 and the body from byte 24 on.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.utils.ArrayByteUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Properties;

public class TestSocket {
	public static void main(String[] args) {
	   testMethod();
	}
	public static void testMethod( ){
		try {
			Socket sock = new Socket("192.168.168.22", 8000);
			OutputStream outputStream =sock.getOutputStream();
			InputStream inputStream =sock.getInputStream();
			//请求的完全控制
			byte[] totalLen = ArrayByteUtil.intToByte(20);//长度域
			byte[] version = ArrayByteUtil.intToByte(1);//版本
			byte[] businessId = ArrayByteUtil.intToByte(9);//业务号（svs:9;da:2001）
			byte[] clientState = ArrayByteUtil.intToByte(0);//客户端状态
			// The parameter length is the byte count of the text, not its character count; for
			// SVSDefault the two match at 10.
			byte[] paramaterLen = ArrayByteUtil.intToByte("SVSDefault".getBytes().length);
			byte[] paramater = "SVSDefault".getBytes();
			outputStream.write(totalLen);
			outputStream.write(version);
			outputStream.write(businessId);
			outputStream.write(clientState);
			outputStream.write(paramaterLen);
			outputStream.write(paramater);
			outputStream.flush();
			
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			// FilterOutputStream passes each write straight to byteArrayOut, so toByteArray inside
			// the loop sees every chunk read so far.
			FilterOutputStream filterOut = new FilterOutputStream(byteArrayOut);
			byte[] byteBuffer = new byte[748];
			int index = 0;
			while(true){
				int available = inputStream.available();
				System.out.println("ss2 == " + available);
				index =inputStream.read(byteBuffer);
				System.out.println("index == " + index);
				// available() can be 0 before the reply arrives, so the loop stops once the reply
				// is read in full, or at end of stream.
				if(index == -1){
					break;
				}
				filterOut.write(byteBuffer, 0, index);
				if(replyRead(byteArrayOut.toByteArray())){
					break;
				}
			}
			filterOut.flush();
			byte[] result = byteArrayOut.toByteArray();
			System.out.println("result len == " + result.length);
			//响应信息
			int resultTotalLen = result.length;
			byte[] state = new byte[4];
			// If fewer than 16 bytes arrived before end of stream, this copy throws and the outer
			// catch prints it.
			System.arraycopy(result, 12, state, 0, 4);
			int stateInt = ArrayByteUtil.byteToInt(state);
			if(stateInt == 0){
				//成功
				int contentLen = resultTotalLen - 24;
				byte[] content = new byte[contentLen];
				System.arraycopy(result, 24, content, 0, contentLen);
				System.out.println("content len == " + content.length);
			}
			outputStream.close();
			inputStream.close();
			filterOut.close();
			byteArrayOut.close();
			sock.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public static Properties getProperties(String host,int port ){
		Properties props = new Properties();
		try {
			Socket sock = new Socket(host, port);
			OutputStream outputStream =sock.getOutputStream();
			InputStream inputStream =sock.getInputStream();
			//请求的完全控制
			byte[] totalLen = ArrayByteUtil.intToByte(20);//长度域
			byte[] version = ArrayByteUtil.intToByte(1);//版本
			byte[] businessId = ArrayByteUtil.intToByte(2001);//业务号（svs:9;da:2001）
			byte[] clientState = ArrayByteUtil.intToByte(0);//客户端状态
			byte[] paramaterLen = ArrayByteUtil.intToByte(0);

			outputStream.write(totalLen);
			outputStream.write(version);
			outputStream.write(businessId);
			outputStream.write(clientState);
			outputStream.write(paramaterLen);
			outputStream.flush();
			
			ByteArrayOutputStream byteArrayOut = new ByteArrayOutputStream();
			FilterOutputStream filterOut = new FilterOutputStream(byteArrayOut);
			byte[] byteBuffer = new byte[748];
			int index = 0;
			while(true){
				int available = inputStream.available();
				System.out.println("ss2 == " + available);
				index =inputStream.read(byteBuffer);
				System.out.println("index == " + index);
				if(index == -1){
					break;
				}
				filterOut.write(byteBuffer, 0, index);
				if(replyRead(byteArrayOut.toByteArray())){
					break;
				}
			}
			filterOut.flush();
			byte[] result = byteArrayOut.toByteArray();
			//响应信息
			int resultTotalLen = result.length;
			byte[] state = new byte[4];
			System.arraycopy(result, 12, state, 0, 4);
			int stateInt = ArrayByteUtil.byteToInt(state);
			if(stateInt == 0){
				//成功
				int contentLen = resultTotalLen - 24;
				byte[] content = new byte[contentLen];
				System.arraycopy(result, 24, content, 0, contentLen);
				ByteArrayInputStream contentByteArrayStream = new ByteArrayInputStream(content);
			    // Properties.load reads the body as ISO 8859-1 key=value lines; a nonzero status
			    // leaves props empty.
			    props.load(contentByteArrayStream);
			}
			outputStream.close();
			inputStream.close();
			filterOut.close();
			byteArrayOut.close();
			sock.close();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// After any exception, props is returned as far as it was loaded, which may be empty.
		return props;
	}
	
	/**
	 * 应答是否读全：16字节报头；状态为0时还有参数个数、BODY长度与BODY
	 */
	private static boolean replyRead(byte[] reply){
		// Fewer than 16 bytes cannot yet hold the status at offset 12, so reading continues.
		if(reply.length < 16){
			return false;
		}
		// A nonzero status means the reply is the header alone, so reading stops.
		if(ArrayByteUtil.byteToInt(Arrays.copyOfRange(reply, 12, 16)) != 0){
			return true;
		}
		// With status 0 the body length sits at bytes 20 to 23; if it is 100, the reply is
		// complete once 124 bytes have arrived.
		return reply.length >= 24 && reply.length - 24 >= ArrayByteUtil.byteToInt(Arrays.copyOfRange(reply, 20, 24));
	}
}
