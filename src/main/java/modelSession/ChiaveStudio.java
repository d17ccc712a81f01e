package modelSession;

import modelEntity.PosizioneSet;

/** The key of a position: codice fiscale, year and activity code. */
public class ChiaveStudio {

	private String codFisc;
	private int anno;
	private String codAtt;

	/** Read from the head record by Posizione.leggiRecords; not part of the key. */
	private String modelloDic = "";

	public ChiaveStudio(String codFisc, int anno, String codAtt) {
		this.codFisc = codFisc;
		this.anno = anno;
		this.codAtt = codAtt;
	}

	public String getCodFisc() {
		return codFisc;
	}

	public int getAnno() {
		return anno;
	}

	public String getCodiceAttivita() {
		return codAtt;
	}

	public String getCodice93() {
		return codAtt;
	}

	/** Element 0 of the activity's row in the activity table. */
	public int getTipoReddito() {
		return Integer.parseInt(((String[]) PosizioneSet.getReddAttDescrHash().get(codAtt))[0]);
	}

	/** Amounts are always in euro. */
	public boolean getEuro() {
		return true;
	}

	public String getModelloDic() {
		return modelloDic;
	}

	public void setModelloDic(String modelloDic) {
		this.modelloDic = modelloDic;
	}

	public boolean equals(Object o) {
		if (!(o instanceof ChiaveStudio))
			return false;
		ChiaveStudio c = (ChiaveStudio) o;
		return codFisc.equals(c.codFisc) && anno == c.anno && codAtt.equals(c.codAtt);
	}

	public int hashCode() {
		return (codFisc + anno + codAtt).hashCode();
	}

	public String toString() {
		return codFisc + " " + anno + " " + codAtt;
	}
}
