/*
 * Command-line example that builds a Mail from six positional arguments (mail host, sender
 * account, password, recipient list, subject, body) and an optional seventh, sends it through
 * MailSender, then prints each recipient as sent or failed. Exit code 2 means too few arguments,
 * and 1 means the library threw a MailException.
 */
import com.calbevo.mail.MailUtils;
import com.calbevo.mail.bean.Mail;
import com.calbevo.mail.bean.MailAccount;
import com.calbevo.mail.bean.MailResult;
import com.calbevo.mail.bean.MailUser;
import com.calbevo.mail.exception.MailException;
import com.calbevo.mail.factory.MailType;
import com.calbevo.mail.sender.MailSender;

/**
 * 示例：java SendMail.java host from password "a@x.com;b@y.com" subject body [P2P]
 */
public class SendMail {

    public static void main(String[] args) {
        if (args.length < 6) {
            System.out.println("usage: SendMail host from password recipients subject body [P2P]");
            System.exit(2);
        }
        MailAccount from = new MailAccount();
        from.setMailhost(args[0]);
        from.setAccount(args[1]);
        from.setPassword(args[2]);

        Mail mail = new Mail();
        mail.setFrom(from);
        // The recipients arrive as one semicolon-separated string, and getUniqueList splits it;
        // the test shows it also drops repeated addresses and entries without an @.
        mail.setTo(MailUtils.getUniqueList(args[3]));
        mail.setSubject(args[4]);
        mail.setBody(args[5]);
        // Any seventh argument other than exactly P2P is ignored, and the mail keeps its default
        // type.
        if (args.length > 6 && "P2P".equals(args[6])) {
            mail.setType(MailType.P2P);
        }

        try {
            MailResult result = MailSender.newInstance(mail).send();
            for (MailUser user : result.getSuccessList()) {
                System.out.println("sent: " + user.getAccount());
            }
            for (MailUser user : result.getFailedList()) {
                System.out.println("failed: " + user.getAccount());
            }
        } catch (MailException e) {
            // The error code and description are printed instead of a stack trace before exiting.
            System.out.println(e.getError() + ": " + e.getDescription());
            System.exit(1);
        }
    }

}
