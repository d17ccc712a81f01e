package common;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JOptionPane;

/** Shows a message to the user in a dialog. */
public class Messaggio {

	/** tipo: "E" error, "W" warning, anything else information. */
	public void lanciaMessaggio(Component parent, String testo, String tipo) {
		if (tipo.equals("E"))
			JOptionPane.showMessageDialog(parent, testo, "Errore", JOptionPane.ERROR_MESSAGE);
		else if (tipo.equals("W"))
			JOptionPane.showMessageDialog(parent, testo, "Attenzione", JOptionPane.WARNING_MESSAGE);
		else
			JOptionPane.showMessageDialog(parent, testo, "Informazione", JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Element 0 of the vector is "W" for warnings or "C" for failed checks; the other elements are
	 * the lines shown.
	 */
	public void lanciaMessaggio(Component parent, Vector messaggi) {
		boolean warning = messaggi.elementAt(0).equals("W");
		StringBuffer testo = new StringBuffer(warning ? "Avvisi:" : "Controlli non superati:");
		for (int i = 1; i < messaggi.size(); i++)
			testo.append("\n").append(messaggi.elementAt(i));
		lanciaMessaggio(parent, testo.toString(), warning ? "W" : "E");
	}
}
