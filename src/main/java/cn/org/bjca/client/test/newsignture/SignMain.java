/*
 * Load driver that reads a mode id and a per-kind thread count from the command line, starts the
 * NewSpeed reporter, then starts that many SignThread and SignRandomThread workers that all share
 * one SecurityEngineDeal from getInstance("BJCADevice") and one latch, and waits on that latch.
 */
package cn.org.bjca.client.test.newsignture;

import cn.org.bjca.client.exceptions.ApplicationNotFoundException;
import cn.org.bjca.client.exceptions.InitException;
import cn.org.bjca.client.exceptions.SVSConnectException;
import cn.org.bjca.client.security.SecurityEngineDeal;

import java.util.concurrent.CountDownLatch;

public class SignMain {

	static int numThread;// 设置线程数量
	static int id;
	
	public static void main(final String[] args) {
		
		if(args[0] != null){
			id = Integer.parseInt(args[0]);
		}
		if(args[1] !=null){
			numThread = Integer.parseInt(args[1]);
		}
		
		try{
			
			NewSpeed speedThread = new NewSpeed();
			speedThread.start();
			// The latch holds numThread counts while 2·numThread workers can count it down when
			// they fail, so with numThread = 5 main returns after any 5 workers have died.
			CountDownLatch threadsSignal = new CountDownLatch(numThread);
				SignThread st = null;
				SignRandomThread st1=null;
				SecurityEngineDeal sed = SecurityEngineDeal.getInstance("BJCADevice");
				for(int i=0;i<numThread;i++){
					st = new SignThread(threadsSignal, sed, id);
					st1 = new SignRandomThread(threadsSignal, sed, id);
					st.start();
					st1.start();
				}
			//主线程等待其它线程结束
			threadsSignal.await();
			
		}catch (InterruptedException e) {
			e.printStackTrace();
		} catch (SVSConnectException e) {
			e.printStackTrace();
		}catch(ApplicationNotFoundException e){
			e.printStackTrace();
		}catch(InitException e){
			e.printStackTrace();
		} 
		
		
	}

}
