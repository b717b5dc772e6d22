/*
 * Tests LohnviewVersion: construction from three integers and from a dotted string, toString, the
 * three component getters, and compareTo ordering.
 */
package talroLia;

import de.garritix.lohnview.InvalidVersionStringException;
import de.garritix.lohnview.LohnviewVersion;

import org.junit.Assert;
import org.junit.Test;

public class TestLohnviewVersion{
	
	@Test
	public void testLohnviewVersionIntegerIntegerInteger() throws InvalidVersionStringException{
		String versionString = "1.2.3";
		LohnviewVersion lv = new LohnviewVersion(1, 2, 3);
		Assert.assertEquals(versionString, lv.toString());
		// assertEquals(long, long) is chosen here; the int from intValue is widened, so 1L matches
		// 1.
		Assert.assertEquals(1L, lv.getHauptversionsnummer().intValue());
		Assert.assertEquals(2L, lv.getNebenversionsnummer().intValue());
		Assert.assertEquals(3L, lv.getRevisionsnummer().intValue());
	}
	
	@Test
	public void testLohnviewVersionString() throws InvalidVersionStringException{
		String versionString = "1.2.3";
		LohnviewVersion lv = new LohnviewVersion(versionString);
		Assert.assertEquals(versionString, lv.toString());
	}
	
	@Test
	public void testCompareTo() throws InvalidVersionStringException{
		String lowerVersion = "1.2.3";
		String higherVersion = "2.2.3";
		LohnviewVersion lower = new LohnviewVersion(lowerVersion);
		LohnviewVersion higher = new LohnviewVersion(higherVersion);
		Assert.assertEquals(true, lower.compareTo(higher) < 0);
		Assert.assertEquals(true, higher.compareTo(lower) > 0);
		Assert.assertEquals(true, lower.compareTo(lower) == 0);
		
		lowerVersion = "1.0.3";
		higherVersion = "1.3.3";
		lower = new LohnviewVersion(lowerVersion);
		higher = new LohnviewVersion(higherVersion);
		Assert.assertEquals(true, lower.compareTo(higher) < 0);
		Assert.assertEquals(true, higher.compareTo(lower) > 0);
		Assert.assertEquals(true, lower.compareTo(lower) == 0);
		
		lowerVersion = "1.2.3";
		higherVersion = "1.2.4";
		lower = new LohnviewVersion(lowerVersion);
		higher = new LohnviewVersion(higherVersion);
		Assert.assertEquals(true, lower.compareTo(higher) < 0);
		Assert.assertEquals(true, higher.compareTo(lower) > 0);
		Assert.assertEquals(true, lower.compareTo(lower) == 0);
	}

}
