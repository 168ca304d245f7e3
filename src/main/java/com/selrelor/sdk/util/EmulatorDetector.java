/*
 * Reports whether the device's primary CPU ABI contains x86 by calling Build's private getString
 * lookup through reflection.
 */
package com.selrelor.sdk.util;

import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

public class EmulatorDetector
{

	/**
	 * 已知模拟器的设备文件
	 */
	public static String[] emulatorDevicePaths = { "/dev/socket/qemud",
			"/dev/qemu_pipe"};

	/**
	 * 判断当前程序已经运行于CPU为x86的机器上
	 */
	public static boolean isX86Cpu()
	{
		boolean isX86 = false;
		try
		{
			Method method = Build.class.getDeclaredMethod("getString", String.class);
			method.setAccessible(true);
			String cpu = (String) method.invoke(new Build(),
					"ro.product.cpu.abi");
			Log.i("Jni", "CPU: " + cpu);
			// Any failure, including a missing method or a null property value, lands in the catch
			// and leaves the result false.
			isX86 = cpu.contains("x86");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return isX86;
	}
	
}
