/*
 * Holds a serializable response: a code string and a list of nested records, each with uid, did,
 * nickName and devSN strings that default to "".
 */
package com.midelin.xiha.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BindData implements Serializable {

	private static final long serialVersionUID = 1L;
	public ArrayList<MyData> data;
	public String code;

	public class MyData implements Serializable {
		public MyData() {
		}

		private static final long serialVersionUID = 1L;

		public String uid="";
		public String did="";
		public String nickName="";
		public String devSN="";

	}

}
