/*
 * Formats second or millisecond counts as clock strings, with a leading minus for negative values;
 * millisecond inputs are truncated to whole seconds by integer division.
 */
package com.midelin.xiha.util;

public class TimeUtils {
	static public String SecToHMMSS(int sec, int duration)
	{
		String str1 = "";
		int hour=0;
		int min=0;

		// A positive duration caps sec, so SecToHMMSS(400, 300) gives 0:05:00; the -1 passed by
		// the overloads turns the cap off.
		if ((duration > 0) && (sec > duration))
			sec = duration;

		if (sec < 0){
			str1 = "-";
		}

		sec = Math.abs(sec);
		// Hours are not padded: 3725 becomes 1:02:05.
		hour = sec/3600;
		sec -= 3600*hour;
		min = sec/60;
		sec -= 60*min;
		String sSec = (sec < 10 ? "0" : "") + String.valueOf(sec);
		String sMin = (min < 10 ? "0" : "") + String.valueOf(min);
		String sH = String.valueOf(hour);

		return str1 + sH + ":" + sMin + ":" + sSec;
	}

	static public String SecToHMMSS(int sec)
	{
		return SecToHMMSS(sec, -1);
	}

	/**
	 * A duration under 1000 ms becomes 0 seconds and so sets no cap.
	 */
	static public String MSecToHMMSS(int milisec, int duration)
	{
		return SecToHMMSS(milisec/1000, duration/1000);
	}

	static public String MSecToHMMSS(int milisec)
	{
		return SecToHMMSS(milisec/1000, -1);
	}

	static public String SecToMMSS(int sec){
		String str1 = "";
		int min=0;
		
		if (sec < 0){
			str1 = "-";
		}

		sec = Math.abs(sec);
		
		// Minutes are not wrapped into hours, so 3725 seconds gives 62:05.
		min = sec/60;
		
		sec = sec%60;

		String sSec = (sec < 10 ? "0" : "") + String.valueOf(sec);
		String sMin = (min < 10 ? "0" : "") + String.valueOf(min);
		
		return str1 + sMin + ":" + sSec;
		
	}

	static public String MSecToMMSS(int milisec){
		return SecToMMSS(milisec/1000);
	}

	static public String AutoFormat(int milisec){
		// Division truncates toward zero, so -500 ms yields 0 and no minus sign.
		int sec = milisec/1000;
		String str1 = "";
		String str2 = "";
		if (sec >= 0){
			str1 = "";
		}
		else
		{
			str1 = "-";
		}

		sec = Math.abs(sec);

		int min = sec/60;
		sec = sec%60;

		String sSec = (sec < 10 ? "0" : "") + String.valueOf(sec);
		String sMin = (min < 10 ? "0" : "") + String.valueOf(min);
		if (min < 60){
			str2 = str1 + sMin + ":" + sSec;
		}
		else
		{
			// At an hour or more the hour is padded to two digits: 3725000 ms gives 01:02:05.
			int h = min/60;

			min = min%60;

			sMin = (min < 10 ? "0" : "") + String.valueOf(min);
			String sH = (h < 10 ? "0" : "") + String.valueOf(h);
			str2 = str1 + sH + ":" + sMin + ":" + sSec;
		}

		return str2;
	}
}
