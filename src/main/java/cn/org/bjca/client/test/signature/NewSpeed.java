/*
 * Runs forever as a non-daemon thread, so it keeps the JVM alive after SignMain.main returns; the
 * header line is printed once, before the loop.
 */
package cn.org.bjca.client.test.signature;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Prints, each second, how much SignThread.okCount and SignatureThread.okCount grew during that
 * second.
 */
public class NewSpeed extends Thread {

	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override

	public void run() {

		int count = -1;

		int second = 0;

		System.out.println("时间           : 次数");

		while (true) {

			// The snapshot is taken before the sleep; for example, 300 followed by 450 one second
			// later prints 150. An interrupt cuts the sleep short, but the line is still printed
			// for the shorter span.
			count = SignThread.okCount.intValue() + SignatureThread.okCount.intValue();

			try {

				Thread.sleep(1000);

				second++;

			} catch (InterruptedException e) {

				e.printStackTrace();

			}

			System.out.println(sdf.format(new Date()) + " : "
					+ (SignThread.okCount.intValue() + SignatureThread.okCount.intValue() - count));

		}

	}

}
