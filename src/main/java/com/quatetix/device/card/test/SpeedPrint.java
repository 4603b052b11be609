/*
 * Reports a Test's throughput once a second, forever: it reads the counter, sleeps one second,
 * then prints how far the counter moved.
 */
package com.quatetix.device.card.test;

/**
 * 打印调用速度
 * 
 */
public class SpeedPrint implements Runnable{

	Test testClass;
	public SpeedPrint(Test testClass){
		this.testClass= testClass;
	}
	
	public SpeedPrint(){
		this(null);
	}
	
	@Override
	public void run() {
		int count = -1;
		int sec = 0;
		while (true) {
			count = testClass.getCount();
			try {
				Thread.sleep(1000);
				sec ++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			// Example: reading 500 before the sleep and 1700 after it on the third pass prints "3s
			// : 1200 p/s"; sec is not advanced if the sleep is interrupted.
			System.out.println(sec+"s : "+ (testClass.getCount()-count)+" p/s");
		}

	}
}
