/*
 * Worker that loops forever on the shared engine: in mode 1 it signs the text of a fresh
 * Math.random() value, in mode 2 it only prints, and each pass that does not throw bumps the
 * shared okCount1 that NewSpeed reads.
 */
package cn.org.bjca.client.test.newsignture;

import cn.org.bjca.client.security.SecurityEngineDeal;

import java.text.SimpleDateFormat;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

public class SignRandomThread extends Thread {

	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private CountDownLatch threadsSignal;
	private SecurityEngineDeal sed;
	private static int id = 0;
	static AtomicInteger okCount1 = new AtomicInteger(0);

	public SignRandomThread(CountDownLatch threadsSignal,
			SecurityEngineDeal sed, int id) {
			this.threadsSignal = threadsSignal;
			this.sed = sed;
			// id is static, so each construction overwrites it for every instance; SignMain passes
			// the same value to all of them.
			SignRandomThread.id = id;
		}   
	

	@Override
	public void run() {

		while (true) {
			try {
				if (id == 1) {
					sed.signData(Math.random() + "");// 签名
				}
				if (id == 2) {
					System.out.println("mei you....");
				}
				okCount1.incrementAndGet();

			} catch (Exception e) {
				e.printStackTrace();
				// The first exception counts the latch down once, then stop() ends this thread so
				// it cannot count down again.
				threadsSignal.countDown();
				Thread.currentThread().stop();
			}

		}

	}

}
