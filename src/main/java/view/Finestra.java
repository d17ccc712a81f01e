/*
 * The main window, driven by a MainCtrl: the Importa and Calcola buttons call the controller, the
 * list shows the keys it passes to mostraPosizioni, and the report area shows the import report.
 * The status bar starts at a black "Pronto" and returns to it through restoreStatusBar.
 */
package view;

import controller.MainCtrl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;

import modelSession.ChiaveStudio;

/** The main window: the commands, the stored positions, the import report and the status bar. */
public class Finestra extends JFrame {

	private static final String TESTO_STATUS_BAR = "Pronto";

	private JList listaPosizioni = new JList();
	private JTextArea report = new JTextArea(25, 70);
	private JLabel statusBar = new JLabel(TESTO_STATUS_BAR);

	public Finestra(MainCtrl ctrl) {
		super("Parametri");
		JButton importa = new JButton("Importa...");
		importa.addActionListener(e -> ctrl.scegliFileDaImportare());
		JButton calcola = new JButton("Calcola");
		calcola.addActionListener(e -> ctrl.calcolaPosizioneSelezionata());
		JPanel comandi = new JPanel();
		comandi.add(importa);
		comandi.add(calcola);
		report.setEditable(false);
		add(comandi, BorderLayout.NORTH);
		// Stored positions on the left, the read-only report on the right, each scrollable.
		add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(listaPosizioni), new JScrollPane(report)), BorderLayout.CENTER);
		add(statusBar, BorderLayout.SOUTH);
		// Sets the initial text and colour through the same method the calculation uses to reset
		// them, so both states match.
		restoreStatusBar();
		// Closing the window ends the whole program.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		pack();
	}

	public void updateStatusBar(Color colore, String testo) {
		statusBar.setForeground(colore);
		statusBar.setText(testo);
	}

	public void restoreStatusBar() {
		updateStatusBar(Color.black, TESTO_STATUS_BAR);
	}

	public JLabel getStatusBar() {
		return statusBar;
	}

	public void mostraPosizioni(Vector chiavi) {
		listaPosizioni.setListData(chiavi);
	}

	public ChiaveStudio getPosizioneSelezionata() {
		// Null when nothing is selected; the cast holds because the list is only filled with the
		// ChiaveStudio keys from getChiaviArchivio.
		return (ChiaveStudio) listaPosizioni.getSelectedValue();
	}

	public void mostraReport(String testo) {
		report.setText(testo);
		// Moves the caret to the start so a long report is shown from its first line.
		report.setCaretPosition(0);
	}
}
