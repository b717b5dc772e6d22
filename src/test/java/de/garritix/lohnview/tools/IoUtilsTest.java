/*
 * Checks two IoUtils helpers: preventOverwriting names a differing file Lohn_Januar_1.pdf when
 * Lohn_Januar.pdf is taken, with the counter after the whole base name, and getCountOfDirectories
 * counts nested folders as well as top ones.
 */
package de.garritix.lohnview.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class IoUtilsTest {

	@Test
	public void anotherFileUnderTheNameGetsACounterAfterTheWholeName() throws Exception {
		File dir = Files.createTempDirectory("io").toFile();
		File source = new File(dir, "neu.pdf");
		Files.write(source.toPath(), "neu".getBytes());
		File target = new File(dir, "Lohn_Januar.pdf");
		Files.write(target.toPath(), "alt".getBytes());
		assertEquals("Lohn_Januar_1.pdf", IoUtils.preventOverwriting(target, source).getName());
	}

	@Test
	public void nestedFoldersAreCounted() throws Exception {
		File dir = Files.createTempDirectory("io").toFile();
		new File(dir, "2019/01 Januar").mkdirs();
		assertEquals(2, new IoUtils().getCountOfDirectories(dir));
	}
}
