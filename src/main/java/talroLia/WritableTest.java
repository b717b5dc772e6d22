package talroLia;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class WritableTest {

	public static void main(String[] args) {
		Path path = Paths.get("U:");

		// Die isWritable-Methode verwenden, um zu überprüfen, ob der Pfad beschreibbar ist
		boolean isWritable = Files.isWritable(path);

		// Also prints false when the drive is missing or access cannot be determined.
		System.out.println(isWritable);
	}

}
