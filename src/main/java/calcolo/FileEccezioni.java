package calcolo;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import modelEntity.PosizioneSet;

/** A failure of the calculation; scriviLog keeps its details in eccezioni.log in the archive folder. */
public class FileEccezioni extends Exception {

	public FileEccezioni() {
		super("Errore nel calcolo: i dettagli sono nel file eccezioni.log");
	}

	public FileEccezioni(String messaggio) {
		super(messaggio);
	}

	/** Appends a line to the log file. */
	public void scriviLog(String testo) {
		File cartella = PosizioneSet.getCartellaArchivio();
		cartella.mkdirs();
		try (FileWriter log = new FileWriter(new File(cartella, "eccezioni.log"), true)) {
			log.write(new Date() + " " + testo + System.getProperty("line.separator"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
