/*
 * Builds a MimeMessage from a MailSenderInfo in a new JavaMail session and sends it, turning every
 * MessagingException raised while building or sending into a false result.
 */
package com.norsalin.ipcam.cash;

import java.util.Date;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * Sends plain text mails over SMTP (JavaMail).
 */
public class SimpleMailSender {

	/** Sends the mail; true when the server took it, false when it refused or could not be reached. */
	public boolean sendTextMail(final MailSenderInfo mailInfo) {
		Authenticator authenticator = null;
		// Without validate no authenticator is given, so the server is reached without a login.
		if (mailInfo.isValidate()) {
			authenticator = new Authenticator() {
				protected PasswordAuthentication getPasswordAuthentication() {
					return new PasswordAuthentication(mailInfo.getUserName(), mailInfo.getPassword());
				}
			};
		}
		Session session = Session.getInstance(mailInfo.getProperties(), authenticator);
		try {
			Message mailMessage = new MimeMessage(session);
			// A malformed address throws AddressException, which is a MessagingException, so it
			// also ends in false.
			mailMessage.setFrom(new InternetAddress(mailInfo.getFromAddress()));
			mailMessage.setRecipient(Message.RecipientType.TO, new InternetAddress(mailInfo.getToAddress()));
			mailMessage.setSubject(mailInfo.getSubject());
			mailMessage.setSentDate(new Date());
			mailMessage.setText(mailInfo.getContent());
			// Transport.send connects to the server and blocks until it accepts or refuses the
			// mail.
			Transport.send(mailMessage);
			return true;
		} catch (MessagingException ex) {
			ex.printStackTrace();
		}
		return false;
	}
}
