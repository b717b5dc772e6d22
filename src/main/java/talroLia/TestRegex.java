/*
 * Prints each line of text extracted from a fixed local PDF. For lines that match a pattern, it
 * also prints the third space-separated token as the personnel number.
 */
package talroLia;

import de.garritix.lohnview.tools.PDFReader;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

public class TestRegex {

	public static void main(String[] args) throws IOException {

		byte[] bytes = FileUtils.readFileToByteArray(new File("c:/temp/08.2020 Lohnschein Korrektur 2 (Probe-Muster, Lena - 32).pdf"));
		String extraxtedPdfText = PDFReader.extraxtPdfText(bytes);

		// Splits on both "\n" and "\r\n" line ends.
		String[] lines = extraxtedPdfText.split("\\r?\\n");

		for(String line : lines){
			System.out.println(line);

			// matches requires the whole line to fit the pattern. Example: "1 01.08.2020 32 1 von
			// 2" matches, and split(" ")[2] gives "32".
			if(line.matches("^\\d+ \\d+\\.\\d+\\.\\d+ \\d+ \\d+ von \\d+")){
				System.err.println("PersNr: " + line.split(" ")[2].trim());
			}

		}


	}


}
