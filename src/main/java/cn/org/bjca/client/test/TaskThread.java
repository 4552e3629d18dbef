/*
 * Each thread reads a text file, gets the SecXV3Default engine and signs the file's text 60 times,
 * printing every signature between start and end messages tagged with n.
 */
package cn.org.bjca.client.test;

import cn.org.bjca.client.security.SecurityEngineDeal;
import cn.org.bjca.client.utils.FileUtil;

public class TaskThread extends Thread {
		public int n = 0;

		public TaskThread(int threadNum) {
			 n = threadNum;
		}

		public void run() {
				System.out.println("第" + n + "个线程启动！！！");
				SecurityEngineDeal sed = null;
				try {
					        FileUtil fileU = new FileUtil();  
					        byte[] testByte = fileU.readFile("C:/zhengshu/test.txt");
							String inData = "hello";
							// The file bytes become text in the platform default charset.
							String inDataTest = new String(testByte);
							//SecXV3Default为初始化SecurityEngineDeal对象时的name
							sed = SecurityEngineDeal.getInstance("SecXV3Default");
							for(int i = 0; i < 60; i++){
									String signValue = sed.signData(inDataTest);
									System.out.println("%%%%%%%% = " + signValue);
							}
							System.out.println("第" + n + "个线程结束。。。");
				} catch (Exception e) {
						e.printStackTrace();
						// The engine is finalized only on this failure path, and only if
						// getInstance had returned.
						if (sed != null) {
								sed.finalizeEngine();
						}
				} 
		}
}
