/*
 * Builds the main window and answers its two commands. Import reads the chosen file line by line
 * into an ElaboraRecord, skipping blank lines, then turns its summary counts, its per-position
 * rows and its diagnostics into one text report for the window. After an import, even a failed
 * one, the list of stored positions is read again from the archive. Calcola loads the selected
 * key's records from the archive into a Posizione and hands it to a PosizioneCtrl.
 */
package controller;

import common.Messaggio;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import modelEntity.ElaboraRecord;
import modelEntity.PosizioneSet;

import modelSession.ChiaveStudio;

import view.Finestra;

/** Holds the main window and answers its commands. */
public class MainCtrl {

	private Finestra finestra;

	public MainCtrl() {
		finestra = new Finestra(this);
		// Must come after finestra is assigned, because it fills the window's list through
		// finestra.mostraPosizioni.
		aggiornaPosizioni();
	}

	public static void main(String[] args) {
		// The window is built and shown on the Swing event thread, not on the main thread.
		SwingUtilities.invokeLater(() -> new MainCtrl().getFinestra().setVisible(true));
	}

	public Finestra getFinestra() {
		return finestra;
	}

	public void aggiornaPosizioni() {
		finestra.mostraPosizioni(new PosizioneSet().getChiaviArchivio());
	}

	/** "Importa...": the file chosen by the user is imported and its report shown. */
	public void scegliFileDaImportare() {
		JFileChooser chooser = new JFileChooser(".");
		// Cancelling the dialog returns at once, so the list is not refreshed.
		if (chooser.showOpenDialog(finestra) != JFileChooser.APPROVE_OPTION)
			return;
		try {
			finestra.mostraReport(importa(chooser.getSelectedFile()));
		} catch (IOException e) {
			new Messaggio().lanciaMessaggio(finestra, "Lettura del file non riuscita: " + e.getMessage(), "E");
		}
		// Runs after a read failure too, so the list always reflects the archive as it now is.
		aggiornaPosizioni();
	}

	/** Imports the records of the file into the archive and returns the report. */
	public String importa(File file) throws IOException {
		ElaboraRecord elaboraRecord = new ElaboraRecord('R', 'Q');
		// The whole file is read before any record is handled, as UTF-8; undecodable bytes raise
		// an IOException that scegliFileDaImportare shows as an error.
		List<String> righe = Files.readAllLines(file.toPath());
		for (String riga : righe)
			if (riga.trim().length() > 0)
				elaboraRecord.elabora(riga);
		// Called once, after every non-blank line has been passed to elabora.
		elaboraRecord.processaRecordResidui();

		// Indexes 0, 1 and 2 hold the processed, stored and not stored counts, in the order the
		// report prints them.
		int[] riepilogo = elaboraRecord.arrayDatiRiepilogo();
		StringBuffer report = new StringBuffer();
		report.append("Posizioni elaborate: ").append(riepilogo[0]).append("\n");
		report.append("Posizioni memorizzate: ").append(riepilogo[1]).append("\n");
		report.append("Posizioni non memorizzate: ").append(riepilogo[2]).append("\n");
		Vector consuntivo = elaboraRecord.getConsuntivoStudi();
		for (int i = 0; i < consuntivo.size(); i++) {
			Vector riga = (Vector) consuntivo.elementAt(i);
			// Each row is read at indexes 5, 0, 1, 3 and 4: position, progressive, activity code,
			// year and a closing text.
			report.append("Posizione ").append(riga.elementAt(5)).append(": progressivo ").append(riga.elementAt(0))
					.append(", cod. att ").append(riga.elementAt(1)).append(", anno ").append(riga.elementAt(3))
					.append(", ").append(riga.elementAt(4)).append("\n");
		}
		return report.append(elaboraRecord.getDiagnosticaSB()).toString();
	}

	/** "Calcola": the selected position is read from the archive and calculated. */
	public void calcolaPosizioneSelezionata() {
		ChiaveStudio chiave = finestra.getPosizioneSelezionata();
		// getPosizioneSelezionata gives null when no list entry is selected.
		if (chiave == null)
			new Messaggio().lanciaMessaggio(finestra, "Selezionare una posizione.", "I");
		else
			new PosizioneCtrl(this, new PosizioneSet().getDocumento(chiave)).calcola();
	}
}
