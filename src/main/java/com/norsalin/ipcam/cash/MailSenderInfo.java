/*
 * Holds one mail's settings as mutable fields that the sender reads through getters; getProperties
 * turns the server part into JavaMail session properties, and validate decides whether the sender
 * logs in with userName and password.
 */
package com.norsalin.ipcam.cash;

import java.util.Properties;

/**
 * What a mail needs: the SMTP server, its login, the addresses and the text.
 */
public class MailSenderInfo {
	private String mailServerHost;
	/**
	 * Kept as text because it goes into the properties as a string; 25 is the standard SMTP port.
	 */
	private String mailServerPort = "25";
	private String fromAddress;
	private String toAddress;
	private String userName;
	private String password;
	/**
	 * False leaves mail.smtp.auth off, and the sender then makes no authenticator.
	 */
	private boolean validate = false;
	private String subject;
	private String content;

	/** The JavaMail session properties for this server. */
	public Properties getProperties() {
		Properties p = new Properties();
		// Properties is a Hashtable and rejects null values, so mailServerHost must be set before
		// this is called.
		p.put("mail.smtp.host", mailServerHost);
		p.put("mail.smtp.port", mailServerPort);
		p.put("mail.smtp.auth", validate ? "true" : "false");
		return p;
	}

	public void setMailServerHost(String mailServerHost) {
		this.mailServerHost = mailServerHost;
	}

	public void setMailServerPort(String mailServerPort) {
		this.mailServerPort = mailServerPort;
	}

	public boolean isValidate() {
		return validate;
	}

	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
