/*
 * Mutable holder for the data of one payroll document: its DocumentType, personnel number, first
 * and last name, accounting month, correction number, the lstbJahr value and a copy flag, each
 * with a plain getter and setter, all printed by toString.
 */
package de.garritix.lohnview.io.exportNamingCoventions.util;

import java.util.Date;

public class DocumentData {
	
	/**
	 * Java Bean mit den Lohnblatt-Informationen, die in
	 * einem Benennungsschema aufgerufen werden können.
	 */
	private DocumentType documentType; 
	private String persNr;
	private String vorname;
	private String name;
	/**
	 * The same Date instance is stored and returned, so a caller that changes the returned Date
	 * changes this object too.
	 */
	private Date abrechnungsMonat;
	private String korrekturNr;
	private String lstbJahr;
	/**
	 * Boxed Boolean, so it has three states; it stays null until setKopie is called.
	 */
	private Boolean kopie;
	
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
	
	@Override
	public String toString() {
		// Appends all eight fields; a field that was never set prints as null.
		return new StringBuilder()
			.append("DocumentData [documentType=")
			.append(documentType)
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
