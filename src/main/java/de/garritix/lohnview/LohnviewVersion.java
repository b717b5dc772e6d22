/*
 * Holds a three-part version number, parses it from text such as 2.10.3, orders versions part by
 * part and prints them back in the same dotted form.
 */
package de.garritix.lohnview;

import de.garritix.util.assertion.Assert;

import org.apache.commons.lang3.StringUtils;

public class LohnviewVersion implements Comparable<LohnviewVersion> {
	private Integer hauptversionsnummer;
	private Integer nebenversionsnummer;
	private Integer revisionsnummer;



	/**
	 * The fields are assigned before the null checks run; what a failed check does depends on
	 * Assert.
	 */
	public LohnviewVersion(final Integer hauptversionsnummer, final Integer nebenversionsnummer, final Integer revisionsnummer) {
		this.hauptversionsnummer = hauptversionsnummer;
		this.nebenversionsnummer = nebenversionsnummer;
		this.revisionsnummer = revisionsnummer;
		Assert.assertNotNull(hauptversionsnummer);
		Assert.assertNotNull(nebenversionsnummer);
		Assert.assertNotNull(revisionsnummer);
	}

	public LohnviewVersion(final String version) throws InvalidVersionStringException {
		if (version == null) {
			throw new InvalidVersionStringException(version);
		}
		// Trims, then splits on literal dots: " 1.2.3 " parses, while "1.2" has only two parts and
		// "1.2.x" fails isNumeric, and both throw InvalidVersionStringException. A part too large
		// for int makes parseInt throw NumberFormatException instead.
		final String[] split = version.trim().split("\\.");
		if ((split.length == 3) && StringUtils.isNumeric(split[0]) && StringUtils.isNumeric(split[1])
				&& StringUtils.isNumeric(split[2])) {
			this.hauptversionsnummer = Integer.parseInt(split[0]);
			this.nebenversionsnummer = Integer.parseInt(split[1]);
			this.revisionsnummer = Integer.parseInt(split[2]);
		} else {
			throw new InvalidVersionStringException(version);
		}
	}

	@Override
	public int compareTo(final LohnviewVersion o) {
		// Compares major, then minor, then revision numerically, so 1.10.0 sorts after 1.9.5
		// because 10 > 9 at the second part.
		if (hauptversionsnummer.compareTo(o.hauptversionsnummer) == 0) {
			if (nebenversionsnummer.compareTo(o.nebenversionsnummer) == 0) {
				return revisionsnummer.compareTo(o.revisionsnummer);
			} else {
				return nebenversionsnummer.compareTo(o.nebenversionsnummer);
			}
		} else {
			return hauptversionsnummer.compareTo(o.hauptversionsnummer);
		}
	}

	@Override
	public String toString() {
		// Produces the dotted form that the string constructor accepts.
		return hauptversionsnummer + "." + nebenversionsnummer + "." + revisionsnummer;
	}

	/**
	 * @return the hauptversionsnummer
	 */
	public Integer getHauptversionsnummer() {
		return hauptversionsnummer;
	}

	/**
	 * @param hauptversionsnummer the hauptversionsnummer to set
	 */
	public void setHauptversionsnummer(final Integer hauptversionsnummer) {
		this.hauptversionsnummer = hauptversionsnummer;
	}

	/**
	 * @return the nebenversionsnummer
	 */
	public Integer getNebenversionsnummer() {
		return nebenversionsnummer;
	}

	/**
	 * @param nebenversionsnummer the nebenversionsnummer to set
	 */
	public void setNebenversionsnummer(final Integer nebenversionsnummer) {
		this.nebenversionsnummer = nebenversionsnummer;
	}

	/**
	 * @return the revisionsnummer
	 */
	public Integer getRevisionsnummer() {
		return revisionsnummer;
	}

	/**
	 * @param revisionsnummer the revisionsnummer to set
	 */
	public void setRevisionsnummer(final Integer revisionsnummer) {
		this.revisionsnummer = revisionsnummer;
	}

}
