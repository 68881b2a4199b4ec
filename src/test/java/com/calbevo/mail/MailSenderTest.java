package com.calbevo.mail;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.bean.MailAccount;
import com.calbevo.mail.bean.MailResult;
import com.calbevo.mail.exception.MailError;
import com.calbevo.mail.exception.MailException;
import com.calbevo.mail.factory.MailConfig;
import com.calbevo.mail.factory.MailType;
import com.calbevo.mail.factory.MessageBuilder;
import com.calbevo.mail.factory.MessageBuilderProvider;
import com.calbevo.mail.factory.SenderProvider;
import com.calbevo.mail.factory.impl.DefaultMessageBuilder;
import com.calbevo.mail.sender.MailSender;
import com.calbevo.mail.sender.P2PMailSender;
import com.calbevo.mail.validator.MailValidator;
import com.calbevo.mail.validators.DefaultMailValidator;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * 功能：对 127.0.0.1:25 上的 GreenMail SMTP 服务器发送邮件
 */
public class MailSenderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private GreenMail greenMail;

    @Before
    public void startServer() {
        greenMail = new GreenMail(new ServerSetup(25, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        greenMail.start();
        // The server accepts only this user and password, which newMail's sender uses; the tests
        // that set another password rely on this to fail.
        greenMail.setUser("alice@example.com", "alice@example.com", "secret");
    }

    @After
    public void stopServer() {
        greenMail.stop();
        // These resets stop one test's providers, content type or per-connection limit from
        // carrying into the next test.
        MailConfig.setBuilderProvider(MailConfig.DEFAULT_BUILDER_PROVIDER);
        MailConfig.setSenderProvider(MailConfig.DEFAULT_SENDER_PROVIDER);
        MailConfig.setContentType(MailConfig.DEFAULT_CONTENT_TYPE);
        MailConfig.setMailNumPerConnection(MailConfig.DEFAULT_MAILNUM_PERCONNECTION);
    }

    /**
     * The to string goes through getUniqueList; callers pass null or an empty string when they set
     * recipients later or want none at all.
     */
    private static Mail newMail(String subject, String body, String to) {
        Mail mail = new Mail();
        MailAccount from = new MailAccount();
        from.setMailhost("127.0.0.1");
        from.setName("Alice");
        from.setAccount("alice@example.com");
        from.setPassword("secret");
        mail.setFrom(from);
        mail.setSubject(subject);
        mail.setBody(body);
        mail.setTo(MailUtils.getUniqueList(to));
        return mail;
    }

    @Test
    public void sendsOneMailToAllRecipients() throws Exception {
        // With two To recipients sent together, {receiver_name} becomes the names joined by a
        // comma (bob, carol), taken from the part before @, and {receiver_mail} becomes the joined
        // addresses, as the asserts below check.
        Mail mail = newMail("Hello {receiver_name}", "<p>{sender_name} {sender_mail} to {receiver_mail}</p>",
            "bob@example.com;carol@example.com");
        mail.setCc("Dave", "dave@example.com");
        File file = folder.newFile("note.txt");
        Files.write(file.toPath(), "attached".getBytes(StandardCharsets.UTF_8));
        mail.addAttachment("note", "note.txt", file);

        MailResult result = MailSender.newInstance(mail).send();

        // The success list equals the To list, so the Cc recipient dave is not in it.
        assertEquals(mail.getTo(), result.getSuccessList());
        MimeMessage[] received = greenMail.getReceivedMessages();
        // GreenMail keeps one copy for each delivered recipient, so one send to two To recipients
        // and one Cc gives three identical messages, and index 0 is enough to check.
        assertEquals("one for bob, carol and cc dave", 3, received.length);
        assertEquals("Hello bob, carol", received[0].getSubject());
        MimeMultipart parts = (MimeMultipart) received[0].getContent();
        // The body is part 0 and the attachment follows; its first argument becomes the Content-ID
        // and its second the file name.
        BodyPart body = parts.getBodyPart(0);
        assertTrue(body.getContentType().startsWith("text/html"));
        assertEquals("<p>Alice alice@example.com to bob@example.com, carol@example.com</p>", body.getContent());
        MimeBodyPart attachment = (MimeBodyPart) parts.getBodyPart(1);
        assertEquals("note.txt", attachment.getFileName());
        assertEquals("note", attachment.getContentID());
        assertEquals("attached", attachment.getContent());
    }

    @Test
    public void sendsOneMailToEachRecipientApart() throws Exception {
        Mail mail = newMail("Hello {receiver_name}", "for {receiver_mail}", "bob@example.com;carol@example.com");
        // P2P sends a separate message to each To address, so the placeholders take only that
        // recipient's values.
        mail.setType(MailType.P2P);

        MailResult result = MailSender.newInstance(mail).send();

        assertEquals(mail.getTo(), result.getSuccessList());
        // A set is compared because the two messages need not arrive in a fixed order.
        HashSet<String> got = new HashSet<String>();
        for (MimeMessage message : greenMail.getReceivedMessages()) {
            // An InternetAddress prints as name <address>, and the name here falls back to the
            // part of the account before @.
            got.add(message.getRecipients(Message.RecipientType.TO)[0] + " " + message.getSubject() + " "
                + ((MimeMultipart) message.getContent()).getBodyPart(0).getContent());
        }
        assertEquals(new HashSet<String>(Arrays.asList("bob <bob@example.com> Hello bob for bob@example.com",
            "carol <carol@example.com> Hello carol for carol@example.com")), got);
    }

    @Test
    public void refusesBadMailBeforeSending() {
        // Each mail breaks one rule: an empty subject, no recipients, a To address without @, a Cc
        // without a domain, no sender, an empty password, or a host with an empty label.
        Mail noSubject = newMail("", "body", "bob@example.com");
        Mail noTo = newMail("Hi", "body", "");
        Mail badTo = newMail("Hi", "body", "bob@example.com");
        badTo.setTo("bob(at)example.com");
        Mail badCc = newMail("Hi", "body", "bob@example.com");
        badCc.setCc("dave");
        Mail noFrom = newMail("Hi", "body", "bob@example.com");
        noFrom.setFrom((MailAccount) null);
        Mail noPassword = newMail("Hi", "body", "bob@example.com");
        noPassword.getFrom().setPassword("");
        Mail badHost = newMail("Hi", "body", "bob@example.com");
        badHost.getFrom().setMailhost("smtp..example.com");
        for (Mail mail : new Mail[] { noSubject, noTo, badTo, badCc, noFrom, noPassword, badHost }) {
            try {
                // Validation happens inside newInstance, so send is never called and the server
                // must receive nothing.
                MailSender.newInstance(mail);
                fail("accepted " + mail.getFrom() + " " + mail.getTo() + " " + mail.getCc());
            } catch (MailException e) {
                assertEquals(MailError.INVALID_MAIL, e.getError());
            }
        }
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void checksAccountLogin() {
        // Only the sender account matters here; isValidAccount returns true for the server's user
        // and false once the password is wrong, without throwing.
        MailAccount account = newMail("", "", null).getFrom();
        assertTrue(MailSender.isValidAccount(account));
        account.setPassword("wrong");
        assertFalse(MailSender.isValidAccount(account));
    }

    @Test
    public void readsUniqueValidRecipients() {
        assertEquals("a@x.com, b@y.com",
            MailUtils.combineList(MailUtils.getUniqueList("a@x.com;b@y.com;a@x.com;junk"), ", ", "account", null));
    }

    @Test
    public void buildsMessageWithoutSending() throws Exception {
        Mail mail = newMail("Hi {receiver_name}", "from {sender_name}", null);
        // A name given with setTo replaces the address prefix, so {receiver_name} becomes Bob.
        mail.setTo("Bob", "bob@example.com");

        // A plain Session with no server settings is enough, because build only creates the
        // MimeMessage; the builder keeps the rendered subject, body and To addresses so they can
        // be checked.
        MessageBuilder builder = MessageBuilder.newBuilder(Session.getInstance(new Properties()), mail);
        MimeMessage message = builder.build(mail);

        assertEquals("Hi Bob", builder.getSubject());
        assertEquals("Hi Bob", message.getSubject());
        assertEquals("from Alice", builder.getBody());
        assertArrayEquals(message.getRecipients(Message.RecipientType.TO), builder.getAddressTo());
        assertEquals(0, greenMail.getReceivedMessages().length);
    }

    @Test
    public void usesCallersProvidersAndSystemAccount() throws Exception {
        // Providers are given by class name, so every mail uses TaggingBuilder and
        // SystemAccountSender.
        MailConfig.setBuilderProvider(TaggingBuilderProvider.class.getName());
        MailConfig.setSenderProvider(SystemAccountSenderProvider.class.getName());
        MailConfig.setContentType("text/plain; charset=utf-8");
        MailConfig.setSystemAccount("127.0.0.1", "System", "alice@example.com", "secret");
        Mail mail = newMail("Hi", "body", "bob@example.com");
        // With no sender on the mail, the system account set above is what appears as From, with
        // its name System.
        mail.setFrom((MailAccount) null);

        MailSender.newInstance(mail).send();

        MimeMessage[] received = greenMail.getReceivedMessages();
        assertEquals(1, received.length);
        assertEquals("[tag] Hi", received[0].getSubject());
        assertEquals(new InternetAddress("alice@example.com", "System"), received[0].getFrom()[0]);
        assertTrue(((MimeMultipart) received[0].getContent()).getBodyPart(0).getContentType().startsWith("text/plain"));
    }

    @Test
    public void connectionCarriesAtMostMailNumPerConnection() throws Exception {
        MailConfig.setSenderProvider(SystemAccountSenderProvider.class.getName());
        // With one mail per connection, the P2P-based sender must open a new connection for each
        // of the three recipients.
        MailConfig.setMailNumPerConnection(1);
        // The counter is static, so it is reset before this test counts.
        SystemAccountSender.connections = 0;

        MailSender.newInstance(newMail("Hi", "body", "bob@example.com;carol@example.com;dave@example.com")).send();

        assertEquals(3, greenMail.getReceivedMessages().length);
        assertEquals(3, SystemAccountSender.connections);
    }

    @Test
    public void wrongPasswordGivesAuthError() {
        Mail mail = newMail("Hi", "body", "bob@example.com");
        mail.getFrom().setPassword("wrong");
        try {
            MailSender.newInstance(mail).send();
            fail();
        } catch (MailException e) {
            assertEquals(MailError.AUTHORITY_ERROR, e.getError());
            // The wrong password must not appear anywhere in the exception's text.
            assertFalse("password printed: " + e, e.toString().contains("wrong"));
        }
    }

    @Test
    public void noServerStopsNormalSendButNotP2P() throws Exception {
        // With no server, a plain send fails outright with NETWORK_ERROR, while P2P returns
        // normally and lists every recipient as failed.
        greenMail.stop();
        try {
            MailSender.newInstance(newMail("Hi", "body", "bob@example.com")).send();
            fail();
        } catch (MailException e) {
            assertEquals(MailError.NETWORK_ERROR, e.getError());
        }

        Mail mail = newMail("Hi", "body", "bob@example.com;carol@example.com");
        mail.setType(MailType.P2P);
        MailResult result = MailSender.newInstance(mail).send();
        assertEquals(mail.getTo(), result.getFailedList());
        assertTrue(result.getSuccessList().isEmpty());
    }

    public static class TaggingBuilderProvider extends MessageBuilderProvider {
        @Override
        public Class<? extends MessageBuilder> getBuilder(Mail mail) {
            return TaggingBuilder.class;
        }
    }

    public static class TaggingBuilder extends DefaultMessageBuilder {
        @Override
        protected String buildSubject(String subject) throws MailException {
            // The tag is added to the result of the default subject handling, so placeholders are
            // already filled.
            return "[tag] " + super.buildSubject(subject);
        }
    }

    public static class SystemAccountSenderProvider extends SenderProvider {
        @Override
        public Class<? extends MailSender> getSender(Mail mail) {
            return SystemAccountSender.class;
        }
    }

    /** 调用方自己的发送器：使用系统账号的验证器，并统计建立的连接数 */
    public static class SystemAccountSender extends P2PMailSender {
        /**
         * Static so the count is kept across sender instances; only the per-connection test reads
         * it.
         */
        static int connections;

        public SystemAccountSender(Mail mail) throws MailException {
            super(mail);
        }

        @Override
        protected MailValidator<Mail> initValidator() {
            // An anonymous subclass sets the protected useSystemAccount flag in an instance
            // initializer, so a mail without a sender takes the system account from MailConfig.
            return new DefaultMailValidator() {
                {
                    useSystemAccount = true;
                }
            };
        }

        @Override
        protected Transport connect() throws MailException {
            // The count goes up only when no connection is open, so it counts new connections and
            // not reuse of one already open.
            if (!isConnected()) {
                connections++;
            }
            return super.connect();
        }
    }

}
