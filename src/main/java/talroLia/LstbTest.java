/*
 * Reads two PDFs from a fixed local path and compares them twice, by CRC32 checksum of the raw
 * bytes and by extracted text. The results are printed, not asserted.
 */
package talroLia;

import de.garritix.lohnview.tools.PDFReader;

import java.io.File;
import java.io.IOException;
import java.util.zip.CRC32;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

public class LstbTest {

	@Test
	public void test() throws IOException{
		byte[] pdfBytes1 = FileUtils.readFileToByteArray(new File("C:\\Users\\tester.LDI\\Desktop\\export\\Original\\12.2020 Lohnsteuerbescheinigung (Beispiel, Anna - 136).pdf"));
		byte[] pdfBytes2 = FileUtils.readFileToByteArray(new File("C:\\Users\\tester.LDI\\Desktop\\export\\Original\\12.2020 Lohnsteuerbescheinigung (Beispiel, Anna - 136) (1).pdf"));

		CRC32 crcF1 = new CRC32();
		// The checksum covers the whole file. Equal values point to, but do not prove, identical
		// bytes.
		crcF1.update(pdfBytes1);

		CRC32 crcF2 = new CRC32();
		crcF2.update(pdfBytes2);

		System.out.println(crcF1.getValue());
		System.out.println(crcF2.getValue());

		System.out.println("equals: " + (crcF1.getValue()==crcF2.getValue()));

		String extraxtedPdfText1 = PDFReader.extraxtPdfText(pdfBytes1);
		String extraxtedPdfText2 = PDFReader.extraxtPdfText(pdfBytes2);

		// Comparing the extracted text separates a difference in raw bytes from a difference in
		// visible content.
		System.out.println("content equals: " + extraxtedPdfText1.equals(extraxtedPdfText2));

	}

}
