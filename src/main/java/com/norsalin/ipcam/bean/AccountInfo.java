/*
 * Pairs an account name with its password, both set at construction.
 */
package com.norsalin.ipcam.bean;

public class AccountInfo {
	
	public String name;
	public String password;
	
	public AccountInfo(String name, String password) {
		this.name = name;
		this.password = password;
	}
	
}
