/*
 * Runs the calculation for one stored position and creates the result controllers the calculation
 * asks for by class name. A FileEccezioni raised by the calculation is shown as an error dialog
 * over the main window.
 */
package controller;

import calcolo.CalcoloParametri;
import calcolo.FileEccezioni;

import common.Messaggio;

import java.util.Vector;

import modelSession.Posizione;

/** The controller of one stored Posizione. */
public class PosizioneCtrl {

	private MainCtrl owner;
	private Posizione posizione;

	public PosizioneCtrl(MainCtrl owner, Posizione posizione) {
		this.owner = owner;
		this.posizione = posizione;
	}

	public void calcola() {
		try {
			new CalcoloParametri(owner, posizione, this).eseguiCalcolo(true, false);
		} catch (FileEccezioni fe) {
			new Messaggio().lanciaMessaggio(owner.getFinestra(), fe.getMessage(), "E");
		}
	}

	/** Creates the named class with the parameters and the silent flag. */
	public void aggiungiControllerPerEsito(String nomeClasse, Vector param, boolean silenzioso) {
		try {
			// Needs a public constructor taking (Vector, boolean); a missing class or constructor,
			// or an exception thrown inside that constructor, is only written to eccezioni.log.
			Class.forName(nomeClasse).getConstructor(Vector.class, boolean.class).newInstance(param, silenzioso);
		} catch (ReflectiveOperationException e) {
			new FileEccezioni().scriviLog("PosizioneCtrl.aggiungiControllerPerEsito(): " + e);
		}
	}
}
