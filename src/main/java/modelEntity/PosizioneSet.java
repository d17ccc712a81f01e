package modelEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Vector;

import modelSession.ChiaveStudio;
import modelSession.Posizione;

/**
 * The local archive: a folder, named by the system property archivio.dir, holding one text file
 * of records per stored position.
 */
public class PosizioneSet {

	private static Hashtable reddAttDescrHash = null;

	public static File getCartellaArchivio() {
		return new File(System.getProperty("archivio.dir", "archivio"));
	}

	public static File getFileArchivio(ChiaveStudio chiave) {
		return new File(getCartellaArchivio(),
				chiave.getCodFisc() + "_" + chiave.getAnno() + "_" + chiave.getCodiceAttivita() + ".txt");
	}

	public boolean posizioneInArchivio(ChiaveStudio chiave) {
		return getFileArchivio(chiave).exists();
	}

	/** Reads a stored position back from its records. */
	public Posizione getDocumento(ChiaveStudio chiave) {
		Posizione posizione = new Posizione(chiave, true);
		try {
			posizione.leggiRecords(new Vector(Files.readAllLines(getFileArchivio(chiave).toPath())));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return posizione;
	}

	/** The keys of the stored positions, in the order of their file names. */
	public Vector getChiaviArchivio() {
		Vector chiavi = new Vector();
		String[] nomi = getCartellaArchivio().list();
		if (nomi == null)
			return chiavi;
		Arrays.sort(nomi);
		for (int i = 0; i < nomi.length; i++) {
			if (!nomi[i].endsWith(".txt"))
				continue;
			String[] parti = nomi[i].substring(0, nomi[i].length() - 4).split("_");
			chiavi.add(new ChiaveStudio(parti[0], Integer.parseInt(parti[1]), parti[2]));
		}
		return chiavi;
	}

	/**
	 * The activity table, read once from the resource attivita.txt: activity code to the array of
	 * tipo reddito ("1" self-employed, "2" business, "0" excluded from the parameters) and
	 * description.
	 */
	public static synchronized Hashtable getReddAttDescrHash() {
		if (reddAttDescrHash == null) {
			reddAttDescrHash = new Hashtable();
			try (BufferedReader in = new BufferedReader(new InputStreamReader(
					PosizioneSet.class.getResourceAsStream("/attivita.txt"), StandardCharsets.UTF_8))) {
				String riga;
				while ((riga = in.readLine()) != null) {
					String[] campi = riga.split(";");
					reddAttDescrHash.put(campi[0], new String[] { campi[1], campi[2] });
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return reddAttDescrHash;
	}
}
