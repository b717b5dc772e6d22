/*
 * JUnit tests for two IoUtils helpers. The first test checks how preventOverwriting picks a target
 * file, depending on whether the target exists and whether its content matches the source. The
 * second checks that cutSerialNummberFromFileName drops a trailing digit serial and the ".lde"
 * extension.
 */
package talroLia;

import de.garritix.lohnview.tools.IoUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.junit.Assert;
import org.junit.Test;

public class IOUtilsTest {

	@Test
	public void testPreventOverwriting() throws IOException{

		File sourceFile		= new File(FileUtils.getTempDirectory() + "/testsource.txt");
		File targetFile 	= new File(FileUtils.getTempDirectory() + "/test.txt");
		File targetFile_1 	= new File(FileUtils.getTempDirectory() + "/test_1.txt");
		File targetFile_2 	= new File(FileUtils.getTempDirectory() + "/test_2.txt");

		// Leftover files from an earlier run are removed, so the first assertion sees neither
		// source nor target.
		if (sourceFile.exists()) {
			sourceFile.delete();
		}
		if (targetFile.exists()) {
			targetFile.delete();
		}
		if (targetFile_1.exists()) {
			targetFile_1.delete();
		}
		if (targetFile_2.exists()) {
			targetFile_2.delete();
		}

		// When no file exists, the target path comes back unchanged.
		Assert.assertEquals(targetFile.getAbsolutePath(), IoUtils.preventOverwriting(targetFile, sourceFile).getAbsolutePath());
		FileUtils.write(sourceFile, "Test");
		FileUtils.write(targetFile, "Test");
		// The target exists with the same content as the source, so the target is still returned
		// as is.
		Assert.assertEquals(targetFile.getAbsolutePath(), IoUtils.preventOverwriting(targetFile, sourceFile).getAbsolutePath());

		// The target now differs from the source, so the next free name, test_1, is chosen.
		FileUtils.write(targetFile, "Test1");
		File targetFile1 = IoUtils.preventOverwriting(targetFile, sourceFile);
		Assert.assertEquals("test_1", FilenameUtils.getBaseName(targetFile1.getAbsolutePath()));

		FileUtils.write(targetFile1, "Test2");
		File targetFile2 = IoUtils.preventOverwriting(targetFile, sourceFile);
		Assert.assertEquals("test_2", FilenameUtils.getBaseName(targetFile2.getAbsolutePath()));

		// Rewriting test_1 changes nothing. test_2 was never written, so it is still free and is
		// returned again.
		FileUtils.write(targetFile1, "Test2");
		File targetFile3 = IoUtils.preventOverwriting(targetFile, sourceFile);
		Assert.assertEquals("test_2", FilenameUtils.getBaseName(targetFile3.getAbsolutePath()));

		sourceFile.delete();
		targetFile.delete();
		targetFile1.delete();
		// targetFile2 was never created, so this delete only returns false.
		targetFile2.delete();
	}

	@Test
	public void testCutSerialNummberFromFileName(){
		Assert.assertEquals("Lohnschein Juni 2017 (Muster, Max - 20154) KOPIE", IoUtils.cutSerialNummberFromFileName("Lohnschein Juni 2017 (Muster, Max - 20154) KOPIE0067440862.lde"));
		Assert.assertEquals("Lohnschein Juni 2017 (Mustermann, Erika - 10009) KOPIE", IoUtils.cutSerialNummberFromFileName("Lohnschein Juni 2017 (Mustermann, Erika - 10009) KOPIE0067440860.lde"));
		Assert.assertEquals("Lohnschein Juni 2017 (Mustermann, Erika - 10009) KOPIE", IoUtils.cutSerialNummberFromFileName("Lohnschein Juni 2017 (Mustermann, Erika - 10009) KOPIE006744.lde"));
		// The serial follows the employee number with no separator. Only the serial is removed;
		// "10009" stays, and the closing parenthesis is absent from both strings.
		Assert.assertEquals("Lohnschein Juni 2017 (Mustermann, Erika - 10009", IoUtils.cutSerialNummberFromFileName("Lohnschein Juni 2017 (Mustermann, Erika - 100090067440860.lde"));
	}

}
