/*
 * Mutable holder for the data of one document: its kind, personnel number, first and last name,
 * billing month, correction number, tax certificate year and two flags. Every field is set and
 * read through its own setter and getter with no checks, so every field except loga stays null
 * until its setter is called. toString renders the fields for logging.
 */
package de.garritix.lohnview.io.exportNamingCoventions.util;

import java.util.Date;

public class DocumentData {

	private DocumentType documentType;
	private String persNr;
	private String vorname;
	private String name;
	/**
	 * Holds a full java.util.Date; nothing in this class reduces it to its month.
	 */
	private Date abrechnungsMonat;
	private String korrekturNr;
	private String lstbJahr;
	/**
	 * Boxed, so getKopie returns null until setKopie is called, unlike loga, which starts as
	 * false.
	 */
	private Boolean kopie;
	private boolean loga = false;
	
	public String getPersNr() {
		return persNr;
	}
	public void setPersNr(String persNr) {
		this.persNr = persNr;
	}
	public String getVorname() {
		return vorname;
	}
	public void setVorname(String vorname) {
		this.vorname = vorname;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getAbrechnungsMonat() {
		return abrechnungsMonat;
	}
	public void setAbrechnungsMonat(Date abrechnungsMonat) {
		this.abrechnungsMonat = abrechnungsMonat;
	}
	public String getKorrekturNr() {
		return korrekturNr;
	}
	public void setKorrekturNr(String korrekturNr) {
		this.korrekturNr = korrekturNr;
	}
	public DocumentType getDocumentType() {
		return documentType;
	}
	public void setDocumentType(DocumentType documentType) {
		this.documentType = documentType;
	}
	public Boolean getKopie() {
		return kopie;
	}
	public void setKopie(Boolean kopie) {
		this.kopie = kopie;
	}
	public String getLstbJahr() {
		return lstbJahr;
	}
	public void setLstbJahr(String lstbJahr) {
		this.lstbJahr = lstbJahr;
	}
	public boolean isLoga() {
		return loga;
	}
	public void setLoga(boolean loga) {
		this.loga = loga;
	}

	/**
	 * Lists the fields in declaration order but leaves out loga; a null field prints as "null"
	 * through StringBuilder.append.
	 */
	public String toString()
	{
	    return new StringBuilder("DocumentData [documentType=").append(documentType)
                                                               .append(", persNr=")
                                                               .append(persNr)
                                                               .append(", vorname=")
                                                               .append(vorname)
                                                               .append(", name=")
                                                               .append(name)
                                                               .append(", abrechnungsMonat=")
                                                               .append(abrechnungsMonat)
                                                               .append(", korrekturNr=")
                                                               .append(korrekturNr)
                                                               .append(", lstbJahr=")
                                                               .append(lstbJahr)
                                                               .append(", kopie=")
                                                               .append(kopie)
                                                               .append("]")
                                                               .toString();
	}
}
