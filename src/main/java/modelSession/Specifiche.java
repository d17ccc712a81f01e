package modelSession;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The specification of a position's fields, read from the resource specifiche.txt: one line per
 * field with code, bean type, description, length, tipo reddito (blank for both) and check ("E"
 * required, "W" warning when not filled, "C" result of the calculation), separated by ';'.
 */
public class Specifiche {

	private Vector righe = new Vector();

	public Specifiche() {
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				Specifiche.class.getResourceAsStream("/specifiche.txt"), StandardCharsets.UTF_8))) {
			String riga;
			while ((riga = in.readLine()) != null)
				righe.add(riga.split(";", -1));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** One String[] per field: code, bean type, description, length, tipo reddito, check. */
	public Vector getRighe() {
		return righe;
	}

	/** The codes of the results of the calculation. */
	public Vector getElementiCalcoloVect() {
		Vector elementi = new Vector();
		for (int i = 0; i < righe.size(); i++) {
			String[] riga = (String[]) righe.elementAt(i);
			if (riga[5].equals("C"))
				elementi.add(riga[0]);
		}
		return elementi;
	}
}
