package modelSession;

import beansModel.ControlloFormaleException;
import beansModel.DefaultNumericModel;
import beansModel.GericoModel;
import beansModel.ToggleButtonModel;
import beansModel.ValutaNumericModel;
import beansModel.ValutaNumericModelConSegno;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.Hashtable;
import java.util.Vector;

import modelEntity.PosizioneSet;

/**
 * A position: its key, its records and the table of its fields, one bean per row of the
 * specification, keyed by code.
 */
public class Posizione {

	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	private ChiaveStudio chiave;
	private Specifiche specifiche = new Specifiche();
	private Hashtable campi = new Hashtable();
	private Vector records = new Vector();
	private StringBuffer messaggioErrore = new StringBuffer();
	private Vector vecMsgErrori = new Vector();
	private Vector vecMsgWarning = new Vector();

	/** creaCampi: build one bean, at its default value, for every row of the specification. */
	public Posizione(ChiaveStudio chiave, boolean creaCampi) {
		this.chiave = chiave;
		if (creaCampi) {
			Vector righe = specifiche.getRighe();
			for (int i = 0; i < righe.size(); i++) {
				String[] riga = (String[]) righe.elementAt(i);
				Vector param = new Vector();
				param.add(riga[0]);
				param.add(riga[2]);
				param.add(riga[3]);
				campi.put(riga[0], creaBeanModel(riga[1], param));
			}
		}
	}

	/** tipo: VNM, VNS, TGB or DNM; param: code, description and length. */
	public GericoModel creaBeanModel(String tipo, Vector param) {
		String code = (String) param.elementAt(0);
		String description = (String) param.elementAt(1);
		int length = Integer.parseInt((String) param.elementAt(2));
		if (tipo.equals("VNS"))
			return new ValutaNumericModelConSegno(code, description, length);
		if (tipo.equals("TGB"))
			return new ToggleButtonModel(code, description);
		if (tipo.equals("DNM"))
			return new DefaultNumericModel(code, description, length);
		return new ValutaNumericModel(code, description, length);
	}

	/**
	 * Reads the fields of every record into the beans: from character 128 on, 22 characters a
	 * field, the code in the first 6 and the value in the other 16. A blank code or the end of the
	 * record ends the fields. The modello dichiarativo is read from the head record. Returns false,
	 * with one line per fault in getMessaggioErrore, when a code is unknown or a value is refused.
	 */
	public boolean leggiRecords(Vector records) {
		this.records = new Vector(records);
		chiave.setModelloDic(((String) records.elementAt(0)).substring(110, 112));
		for (int i = 0; i < records.size(); i++) {
			String record = (String) records.elementAt(i);
			for (int pos = 128; pos + 22 <= record.length(); pos += 22) {
				String code = record.substring(pos, pos + 6).trim();
				if (code.length() == 0)
					break;
				GericoModel gm = (GericoModel) campi.get(code);
				try {
					if (gm == null)
						throw new ControlloFormaleException("Campo " + code + " non previsto");
					gm.setValue(record.substring(pos + 6, pos + 22).trim());
				} catch (ControlloFormaleException cfe) {
					messaggioErrore.append("(*)").append(cfe.getMessage()).append(LINE_SEPARATOR);
				}
			}
		}
		return messaggioErrore.length() == 0;
	}

	public String getMessaggioErrore() {
		return messaggioErrore.toString();
	}

	/** Writes the records of the position into the archive, one file for its key. */
	public void salva() {
		try {
			Files.createDirectories(PosizioneSet.getCartellaArchivio().toPath());
			Files.write(PosizioneSet.getFileArchivio(chiave).toPath(), records);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Nothing deletes a stored position. */
	public String getFlagEliminato() {
		return "0";
	}

	/**
	 * Applies the specification's checks to the fields of the position's tipo reddito: a field
	 * not filled is an error for "E" and a warning for "W". Returns false when there are errors.
	 */
	public boolean eseguiControlliDocumento() {
		vecMsgErrori = new Vector();
		vecMsgWarning = new Vector();
		String tipoReddito = Integer.toString(chiave.getTipoReddito());
		Vector righe = specifiche.getRighe();
		for (int i = 0; i < righe.size(); i++) {
			String[] riga = (String[]) righe.elementAt(i);
			if (riga[4].length() > 0 && !riga[4].equals(tipoReddito))
				continue;
			String valore = ((GericoModel) campi.get(riga[0])).getValue();
			if (valore.trim().length() > 0 && !valore.trim().equals("0"))
				continue;
			if (riga[5].equals("E"))
				vecMsgErrori.add(riga[2] + ": campo obbligatorio non compilato");
			else if (riga[5].equals("W"))
				vecMsgWarning.add(riga[2] + ": campo non compilato");
		}
		return vecMsgErrori.isEmpty();
	}

	public Vector getVecMsgErrori() {
		return vecMsgErrori;
	}

	public Vector getVecMsgWarning() {
		return vecMsgWarning;
	}

	public ChiaveStudio getChiave() {
		return chiave;
	}

	public Hashtable getCampi() {
		return campi;
	}

	public void setCampi(Hashtable campi) {
		this.campi = campi;
	}

	public Specifiche getSpecifiche() {
		return specifiche;
	}
}
