/*
 * Holds one binding record: user id, device id, nickname, serial number, family role, manager flag
 * and status. It has getters, setters and a toString that prints all seven fields. Five public
 * constants give key strings equal to the names of the fields the full constructor sets.
 */
package com.midelin.xiha.bean;

import java.io.Serializable;

public class BindInfo implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public BindInfo(){

	}
	
	/**
	 * Sets five fields only; isManager stays false and status stays null until their setters run.
	 */
	public BindInfo(String uid, String did, String nickName, String devSN,
			String familyRole) {
		super();
		this.uid = uid;
		this.did = did;
		this.nickName = nickName;
		this.devSN = devSN;
		this.familyRole = familyRole;
	}
	
	public static final String DB_UID="uid";
	public static final String DB_DID="did";
	public static final String DB_NICKNAME="nickName";
	public static final String DB_DEVSN="devSN";
	public static final String DB_FAMILYROLE="familyRole";
	private String uid;
	private String did;
	private String nickName;
	private String devSN;
	private boolean isManager;
	private String familyRole;
	private String status;
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDid() {
		return did;
	}

	public void setDid(String did) {
		this.did = did;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getDevSN() {
		return devSN;
	}

	public void setDevSN(String devSN) {
		this.devSN = devSN;
	}

	/**
	 * False unless setManager has been called, since neither constructor sets it.
	 */
	public boolean isManager() {
		return isManager;
	}

	public void setManager(boolean isManager) {
		this.isManager = isManager;
	}

	public String getfamilyRole() {
		return familyRole;
	}

	public void setfamilyRole(String familyRole) {
		this.familyRole = familyRole;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Override
	public String toString() {
		return "BindInfo [uid=" + uid + ", did=" + did + ", nickName="
				+ nickName + ", devSN=" + devSN + ", isManager=" + isManager
				+ ", familyRole=" + familyRole + ", status=" + status + "]";
	}
	
	

}
