package talroLia;

import java.io.File;
import java.io.IOException;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.junit.Test;

public class PdfEncryptionTest {

    @Test
    public void test() throws IOException {
        // The parser push-back size is set before the document is loaded, so the value is already
        // in place when parsing starts.
        System.setProperty("org.apache.pdfbox.baseParser.pushBackSize", "2024768");

        PDDocument doc = PDDocument.load(new File("c:/temp/Benutzerhandbuch.pdf"));

        //Now we want to encrypt the pdf, so we have to set up the AccessPermission.
        AccessPermission ap = new AccessPermission();

        //prevent modification
        ap.setCanModify(false);

        //Only open it readonly with no permissions.
        ap.setReadOnly();

        // The owner password comes first and the user password second; the permissions in ap limit
        // what someone who opens the file with the user password may do.
        StandardProtectionPolicy spp = new StandardProtectionPolicy("masterpassword", "userpassword", ap);
        // protect must be called before save, because the protection policy only takes effect when
        // the document is written.
        doc.protect(spp);

        doc.save("C:/temp/Benutzerhandbuch_encrypted.pdf");
        // close comes after save and releases the loaded document.
        doc.close();
    }

}
