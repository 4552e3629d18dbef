/*
 * Reports throughput once a second: it snapshots the combined success counters of SignThread and
 * SignRandomThread, sleeps one second, then prints the timestamp and how much that sum grew.
 */
package cn.org.bjca.client.test.newsignture;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewSpeed extends Thread {

	static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	@Override

	public void run() {

		int count = -1;

		int second = 0;

		System.out.println("时间           : 次数");

		while (true) {

			count = SignThread.okCount.intValue()
					+ SignRandomThread.okCount1.intValue();

			try {

				Thread.sleep(1000);

				second++;

			} catch (InterruptedException e) {

				e.printStackTrace();

			}

			// For example, a sum of 400 before the sleep and 530 after prints 130.
			System.out.println(sdf.format(new Date())
					+ " : "
					+ (SignThread.okCount.intValue()
							+ SignRandomThread.okCount1.intValue() - count));

		}

	}

}
