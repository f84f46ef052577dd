/*
 * Holds a serializable registration response: code and info strings, plus a nested data object
 * with uid and familyRole.
 */
package com.midelin.xiha.bean;

import java.io.Serializable;

/**
 * 用户注册数据类
 */
public class RegisterData implements Serializable {

	private static final long serialVersionUID = 1L;
	public MyData data;
	public String code;
	public String info;

	public class MyData implements Serializable {
		private static final long serialVersionUID = 1L;
		public String uid;
		public String familyRole;

		public MyData() {
		}
	}
}
