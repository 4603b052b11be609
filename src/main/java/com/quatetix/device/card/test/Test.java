/*
 * Lets SpeedPrint read a benchmark's success counter while run drives it.
 */
package com.quatetix.device.card.test;

/**
 * 性能测试查看接口
 * 
 */
public interface Test{
	public String provider = "device";
	
	public int getCount();
	
	public void run() throws Exception;
}
