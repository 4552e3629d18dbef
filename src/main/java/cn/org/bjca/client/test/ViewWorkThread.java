/*
 * Gets the SecXV3Default engine, builds a separate SecurityEngine under the same name, prints that
 * object's active thread and completed task counts, then finalizes the engine from getInstance.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngine;
import cn.org.bjca.client.security.SecurityEngineDeal;

public class ViewWorkThread {

	public static void main(String[] args) {
		
		SecurityEngineDeal sed = null;
			try {
				sed = SecurityEngineDeal.getInstance("SecXV3Default");
				SecurityEngine se = new SecurityEngine("SecXV3Default");
				int activeThread = se.getActiveThreadNum();
				long completedTaskNum = se.getCompletedTaskNum();
				System.out.println("正在使用的线程数 == " + activeThread);
				System.out.println("已经完成的任务数 == " + completedTaskNum);
				sed.finalizeEngine();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
}
