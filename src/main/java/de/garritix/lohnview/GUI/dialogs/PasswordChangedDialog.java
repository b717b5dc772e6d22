/*
 * After a password change, builds a mailto link whose subject lists the account numbers taken from
 * the archive folders and whose body carries the new password, then shows an HTML message with
 * that link. The link is built once in the constructor, so scanning the archive folder, and
 * possibly prompting for an account number, happens at construction time rather than in show.
 * Clicking the link passes its URI to the desktop's handler.
 */
package de.garritix.lohnview.GUI.dialogs;

import de.garritix.lohnview.GUI.MainFrame;
import de.garritix.lohnview.Settings;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Informiert den Benutzer darüber, dass das Passwort geändert wurde
 * und zeigt E-Mail Verlinkung zum Support um das neue Passwort mitzuteilen
 */
public class PasswordChangedDialog
{

    private static final String PW_CHANGE_MAIL_ADRESS = "info@payroll-support.example";
    private static final String PW_CHANGE_MAIL_SUBJECT = "Lohnview Passwort für Account %s wurde geändert";
    /**
     * CR LF in percent-encoded form, the line break used inside a mailto body.
     */
    private static final String MAILTO_LINE_BREAK = "%0D%0A";
    /**
     * Lines are split with "\n\r" pairs because encodeUrl replaces exactly that pair; a lone "\n"
     * would stay unencoded.
     */
    private static final String PW_CHANGE_MAIL_BODY = "Guten Tag,\n\r\n\rich habe soeben mein Lohnview Passwort auf '%s' geändert.\n\rBitte verwenden sie dieses in Zukunft für die verschlüsselte Zusendung meiner Lohnunterlagen.";

    private final String mailtoLink;
    private final Logger log = Logger.getLogger(getClass());

    public PasswordChangedDialog(final String passNew)
    {
        // Subject and body are formatted first and encoded afterwards, so a "%" in the new
        // password becomes "%25" rather than breaking the link.
        mailtoLink =
                new StringBuilder()
                        .append("mailto:")
                        .append(PW_CHANGE_MAIL_ADRESS)
                        .append("?subject=")
                        .append(encodeUrl(String.format(PW_CHANGE_MAIL_SUBJECT, getAccountNumbers())))
                        .append("&body=")
                        .append(encodeUrl(String.format(
                                PW_CHANGE_MAIL_BODY, passNew)))
                        .toString();
    }

    private String getAccountNumbers()
    {
        final StringBuilder sb = new StringBuilder();
        // The account folders are expected under the archive directory's "Lohnpaket" subfolder.
        File docDir = new File(
                Settings.getInstance().getProperty("dir.archive") +
                        File.separator + "Lohnpaket");
        // listFiles returns null when the folder does not exist or cannot be read, which leads to
        // the manual prompt below.
        if (docDir.listFiles() != null)
        {
            for (File file : docDir.listFiles())
            {
                if (file.isDirectory())
                {
                    if (sb.length() > 0)
                    {
                        sb.append(", ");
                    }
                    // Only the text before the first space is kept, e.g. folders "1234 A" and
                    // "5678 B" give "1234, 5678"; a name without a space is used whole, and plain
                    // files are ignored.
                    sb.append(StringUtils.substringBefore(file.getName(), " "));
                }
            }

            return sb.toString();
        }
        else
        {
            // An existing but empty folder yields an empty string instead of reaching this prompt.
            return JOptionPane.showInputDialog("Bitte geben Sie Ihre Beispielfirma Accountnummer ein.");
        }
    }

    /**
     * Replaces a fixed set of characters one after another, e.g. "Konto 12." becomes
     * "Konto%2012%2E" and "a&b" becomes "a%26b".
     */
    private String encodeUrl(final String url)
    {
        // "%" zuerst, damit bereits kodierte Zeichen nicht doppelt kodiert werden
        return url.replace("%", "%25").replace(" ", "%20").replace("\n\r",
                PasswordChangedDialog.MAILTO_LINE_BREAK)
                .replace(".", "%2E").replace("&", "%26").replace("#", "%23")
                .replace("\"", "%22");
    }

    public void show()
    {
        // The link is passed as a format argument, not as part of the pattern, so its percent
        // escapes are not read as format specifiers; the first %s fills the href, the second the
        // visible text.
        String htmlMessage = String.format(
                "<html><head><style type=\"text/css\" media=\"screen\">body { background-color: #D6D9DF; }"
                        + "</style></head<body><h1>Das Passwort wurde erfolgreich geändert</h1>"
                        + "<h2><strong>WICHTIG</strong>: Bitte schicken Sie eine "
                        + "E-Mail mit dem neuen Passwort an <a href=\"%s\">%s</a>,"
                        + " damit die nachfolgenden "
                        + "Daten hiermit verschlüsselt werden können.</h2></body></html>",
                mailtoLink, PW_CHANGE_MAIL_ADRESS);

        JEditorPane editorPane = new JEditorPane("text/html",
                htmlMessage);
        // Only ACTIVATED events, i.e. clicks, open the link; hovering is ignored.
        editorPane.addHyperlinkListener(new HyperlinkListener()
        {
            @Override
            public void hyperlinkUpdate(HyperlinkEvent e)
            {
                if (e.getEventType()
                        .equals(HyperlinkEvent.EventType.ACTIVATED))
                {
                    try
                    {
                        // Without desktop support the click silently does nothing.
                        if (Desktop.isDesktopSupported())
                        {
                            Desktop.getDesktop().browse(e.getURL().toURI());
                        }
                    }
                    catch (IOException e1)
                    {
                        // Failures to open the link are only logged; the dialog stays open.
                        log.error("Could not open mailto link.", e1);
                    } catch (URISyntaxException e1)
                    {
                        log.error("Could not open mailto link.", e1);
                    }
                }
            }
        });
        // Made read-only so the message cannot be edited; hyperlink events fire only on a
        // non-editable pane.
        editorPane.setEditable(false);
        editorPane.setBorder(BorderFactory.createEmptyBorder());
        // The HTML pane is the message component of a modal dialog, so show() blocks until the
        // user closes it.
        JOptionPane.showMessageDialog(MainFrame.getInstance(), editorPane, "Passwort geändert", JOptionPane.INFORMATION_MESSAGE);
    }
}
