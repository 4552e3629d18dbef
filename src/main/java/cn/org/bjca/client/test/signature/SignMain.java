/*
 * Fixed-configuration load driver: it loads log4j settings from log4j.properties in the working
 * directory and starts the NewSpeed reporter. It then runs 150 SignThread workers in mode 1
 * (signing), each given the result of its own getInstance("BJCADevice") call, and waits on a latch
 * sized to the worker count.
 */
package cn.org.bjca.client.test.signature;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.PropertyConfigurator;

public class SignMain {

	static int numThread;// 设置线程数量
	static int id;

	public static void main(String[] ss) {
		PropertyConfigurator.configure("log4j.properties");
		id =1 ;
		numThread = 150;
		try{
			
			NewSpeed speedThread = new NewSpeed();
			speedThread.start();
			CountDownLatch threadsSignal = new CountDownLatch(numThread);
			SignThread st;
			for(int i=0;i<numThread;i++){
				SecurityEngineDeal sed = SecurityEngineDeal.getInstance("BJCADevice");
				st = new SignThread(threadsSignal, sed, id);
				st.start();
			}
			// SignThread in this package never calls countDown, so main stays parked here while
			// the workers and the reporter run.
			threadsSignal.await();
		} catch (SVSConnectException e) {
			e.printStackTrace();
		}catch(ApplicationNotFoundException e){
			e.printStackTrace();
		} catch (InitException e) {
			
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		
	}

}
