package calcolo;

import beansModel.ControlloFormaleException;
import beansModel.GericoModel;

import common.Messaggio;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Writes a Posizione's fields to the input file of the calculation program, runs it (the program
 * named by the system property calcolo.programma, called as PROGRAM INPUT OUTPUT) and reads its
 * results, one CODE=value line each, or ERRORE=text lines when it refuses the data.
 */
public class ScriviFileCalcolo {

	private static final int CAMPI_PER_RECORD = 27;

	private String modelloDic;
	private String tipoReddito;
	private Hashtable campi;
	private Component finestra;
	private boolean euro;
	private File fileInput;
	private File fileOutput;
	private List<String> righeOutput;

	public ScriviFileCalcolo(String modelloDic, String tipoReddito, Hashtable campi, Component finestra, boolean euro) {
		this.modelloDic = modelloDic;
		this.tipoReddito = tipoReddito;
		this.campi = campi;
		this.finestra = finestra;
		this.euro = euro;
	}

	/**
	 * Records of 600 characters: modello dichiarativo (2), tipo reddito (1), '1' for euro, then up
	 * to 27 fields of 22 characters (code left-aligned in 6, value right-aligned in 16). Fields
	 * left at "0" or blank are not written.
	 */
	public void scriviFileLunghezza600() throws FileEccezioni {
		Vector codici = new Vector(campi.keySet());
		Collections.sort(codici);
		Vector records = new Vector();
		StringBuffer record = null;
		int nCampi = 0;
		for (int i = 0; i < codici.size(); i++) {
			String valore = ((GericoModel) campi.get(codici.elementAt(i))).getValue().trim();
			if (valore.length() == 0 || valore.equals("0"))
				continue;
			if (nCampi++ % CAMPI_PER_RECORD == 0) {
				record = new StringBuffer(String.format("%-2s%s%s", modelloDic, tipoReddito, euro ? "1" : "0"));
				records.add(record);
			}
			record.append(String.format("%-6s%16s", codici.elementAt(i), valore));
		}
		for (int i = 0; i < records.size(); i++)
			records.setElementAt(String.format("%-600s", records.elementAt(i)), i);
		try {
			fileInput = File.createTempFile("calcolo", ".in");
			fileOutput = File.createTempFile("calcolo", ".out");
			fileInput.deleteOnExit();
			fileOutput.deleteOnExit();
			Files.write(fileInput.toPath(), records);
		} catch (IOException e) {
			throw new FileEccezioni("Scrittura del file di calcolo non riuscita: " + e.getMessage());
		}
	}

	public void richiamaCalcoloInC() throws FileEccezioni {
		String programma = System.getProperty("calcolo.programma", "target/calcolo");
		int esito;
		try {
			esito = new ProcessBuilder(programma, fileInput.getPath(), fileOutput.getPath())
					.inheritIO().start().waitFor();
		} catch (IOException | InterruptedException e) {
			throw new FileEccezioni("Programma di calcolo non avviato: " + e.getMessage());
		}
		if (esito != 0)
			throw new FileEccezioni("Il programma di calcolo e' terminato con codice " + esito);
	}

	/** False when the program refused the data; its ERRORE lines are shown when mostraMessaggio is set. */
	public boolean eseguiControlliPostCalcolo(boolean mostraMessaggio) throws FileEccezioni {
		try {
			righeOutput = Files.readAllLines(fileOutput.toPath());
		} catch (IOException e) {
			throw new FileEccezioni("Lettura dei risultati del calcolo non riuscita: " + e.getMessage());
		}
		StringBuffer errori = new StringBuffer();
		for (String riga : righeOutput)
			if (riga.startsWith("ERRORE="))
				errori.append(riga.substring(7)).append("\n");
		if (errori.length() == 0)
			return true;
		if (mostraMessaggio)
			new Messaggio().lanciaMessaggio(finestra, errori.toString().trim(), "E");
		return false;
	}

	/** Sets each result into the bean of the same code. */
	public void copiaDatiCalcoloInHashTableCampi() throws FileEccezioni {
		for (String riga : righeOutput) {
			int uguale = riga.indexOf('=');
			GericoModel gm = (GericoModel) campi.get(riga.substring(0, uguale));
			try {
				if (gm != null)
					gm.setValue(riga.substring(uguale + 1).trim());
			} catch (ControlloFormaleException cfe) {
				throw new FileEccezioni(cfe.getMessage());
			}
		}
	}
}
