/*
 * Runs the parametric calculation for one position and hands its results to an outcome controller.
 * eseguiCalcolo resets the calculation fields, rejects excluded activities, runs the document
 * checks, renumbers field codes to the current layout and, for tipo reddito 2, swaps the signed
 * P01302 for an unsigned copy. ScriviFileCalcolo then writes the record, calls richiamaCalcoloInC,
 * checks the result and copies it back into the fields. A VAT rate classification follows, then
 * the outcome controller, then the codes are reverted. Throughout, all methods share the fields
 * table of posizioneModel, which is replaced by setCampi at each conversion.
 * eseguiCalcoloInvisibile follows the same path with no interface and returns the Congruita value.
 */
package calcolo;

import beansModel.ControlloFormaleException;
import beansModel.DefaultNumericModel;
import beansModel.GericoModel;
import beansModel.ToggleButtonModel;
import beansModel.ValutaNumericModel;
import beansModel.ValutaNumericModelConSegno;

import common.Messaggio;
import common.MetodiUtili;

import controller.MainCtrl;
import controller.PosizioneCtrl;

import java.awt.Color;
import java.awt.Cursor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import modelEntity.PosizioneSet;

import modelSession.Posizione;

/**
 * Each instance works on the single posizioneModel given at construction. Its fields table is
 * swapped by setCampi several times per run, so a reference to the table taken before a conversion
 * no longer points at the live one afterwards.
 */
public class CalcoloParametri {

	/**
	 * Source of the key (model, tipo reddito, euro flag, activity codes), the fields table, the
	 * specifications and the error and warning vectors.
	 */
	private Posizione posizioneModel = null;

	/**
	 * Supplies the window used for the cursor, the status bar and every message shown here.
	 */
	private MainCtrl owner = null;


	/**
	 * Receives the outcome controller built from the results in visualizzaCalcoloImprese and
	 * visualizzaCalcoloProfessionisti.
	 */
	private PosizioneCtrl posizioneCtrl = null;

	public CalcoloParametri(MainCtrl owner, Posizione posizioneModel, PosizioneCtrl posizioneCtrl) {
		this.owner = owner;
		this.posizioneModel = posizioneModel;
		this.posizioneCtrl = posizioneCtrl;
	}

	/**
	 * mostraAvvisi only gates the warning dialog. silenzioso suppresses every dialog raised on
	 * this path and is passed on negated to the checks. A FileEccezioni escapes only from the
	 * reset, the exclusion check or the P01302 normalisation; later failures end in a plain
	 * return. Every exit sets the cursor back to default.
	 */
	public void eseguiCalcolo(boolean mostraAvvisi, boolean silenzioso) throws FileEccezioni {

		MetodiUtili.cambiaCursore(Cursor.WAIT_CURSOR, owner.getFinestra());

		owner.getFinestra().updateStatusBar(Color.red,"Calcolo in corso... attendere");

		try {
			impostaValoriCalcoloDefault();

			// An excluded activity ends the calculation here. Its message is shown unless silenzioso
			// is set.
			if (!verificaCodiceAttivitaEscluso(!silenzioso)) {
				MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
				owner.getFinestra().restoreStatusBar();
				return;
			}

		} catch (FileEccezioni fe) {
			MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
			owner.getFinestra().restoreStatusBar();

			throw fe;
		}

		// Runs only once the activity is known not to be excluded; when it fails, the error list
		// has already been shown unless silenzioso is set.
		boolean esito = eseguiControlliPreCalcolo(!silenzioso);

		if (!esito) {
			MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
			owner.getFinestra().restoreStatusBar();

			return;
		}


		// Warnings never stop the calculation: the dialog only shows them and execution continues.
		if (mostraAvvisi == true) {
			if (silenzioso == false) {
				if (posizioneModel.getVecMsgWarning() != null) {
					if (posizioneModel.getVecMsgWarning().size() > 0) {
						Vector tmpVect = posizioneModel.getVecMsgWarning();
						tmpVect.insertElementAt("W", 0);
						Messaggio msg = new Messaggio();
						msg.lanciaMessaggio(owner.getFinestra(), tmpVect);
					}
				}
			}
		}

		String modelloDic = posizioneModel.getChiave().getModelloDic().trim();
		// getTipoReddito is an int, so the string is a plain number. Any value other than 2 is
		// treated like 1 by normalizzazioneAliquotaIva and is then rejected by
		// visualizzaRisultati.
		String tipoReddito = Integer.toString(posizioneModel.getChiave().getTipoReddito());
		boolean euro = posizioneModel.getChiave().getEuro();

		ValutaNumericModelConSegno reddP01302 = null;
		if (tipoReddito.equals("2")) {
			Object gm = posizioneModel.getCampi().get("P01302");
			if (!(gm instanceof ValutaNumericModelConSegno)) {
				MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
				owner.getFinestra().restoreStatusBar();
				return;
			}
			else {
				reddP01302 = (ValutaNumericModelConSegno)posizioneModel.getCampi().get("P01302");

				try {
					normalizzazioneCampoP01302PerCalcolo(posizioneModel.getCampi());
				} catch (FileEccezioni fe) {
					// If the normalisation fails partway, the original signed bean is put back
					// first. A failure of that restore is ignored, so the exception rethrown is
					// the first one.
					try {
						normalizzazioneCampoP01302PostCalcolo(posizioneModel.getCampi(), reddP01302);
					} catch (FileEccezioni fe1) {
					}
					MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
					owner.getFinestra().restoreStatusBar();
					throw fe;
				}
			}
		}

		// P01302 and P01303 appear in neither correspondence map, so they keep their keys through
		// both conversions.
		Hashtable hashCorrispondenza = creaHashCorrispondenza();

		Hashtable hashCampiConvertiti = convertiInFormatoAttuale(posizioneModel.getCampi(), hashCorrispondenza);

		boolean bAliquotaIvaAlta = false;

		// From here posizioneModel holds the converted table, and ScriviFileCalcolo is given
		// whatever getCampi returns after this switch.
		posizioneModel.setCampi(hashCampiConvertiti);

		ScriviFileCalcolo scriviFileCalcolo = new ScriviFileCalcolo(modelloDic, tipoReddito, posizioneModel.getCampi(), owner.getFinestra(), euro);

		try {
			scriviFileCalcolo.scriviFileLunghezza600();
		} catch(FileEccezioni e) {
			// A write failure puts the signed bean back and then reverts the codes. The inverse
			// conversion leaves P01302 untouched, so that bean survives the reversion.
			if (reddP01302 != null)
				posizioneModel.getCampi().put("P01302", reddP01302);
			posizioneModel.setCampi(convertiInFormatoVecchio(posizioneModel.getCampi(), creaHashCorrispondenzaInversa()));
			MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
			owner.getFinestra().restoreStatusBar();

			return;
		}


		try {
			// Runs only after the record has been written, and takes the same restore-and-revert
			// path on failure.
			scriviFileCalcolo.richiamaCalcoloInC();
		} catch(FileEccezioni e) {
			if (reddP01302 != null)
				posizioneModel.getCampi().put("P01302", reddP01302);
			posizioneModel.setCampi(convertiInFormatoVecchio(posizioneModel.getCampi(), creaHashCorrispondenzaInversa()));
			MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
			owner.getFinestra().restoreStatusBar();

			return;
		}


		try {
			// A false result is not an exception. For tipo 2, only the signed P01302 is put back,
			// and the run then reaches the normal code reversion below without showing any result.
			boolean esitoControlliPostCalcolo = scriviFileCalcolo.eseguiControlliPostCalcolo(!silenzioso);
			if (esitoControlliPostCalcolo == true) {

				// Runs before the VAT classification, which reads its inputs from the converted
				// table.
				scriviFileCalcolo.copiaDatiCalcoloInHashTableCampi();

				if (tipoReddito.equals("2")) {
					try {
						normalizzazioneCampoP01302PostCalcolo(posizioneModel.getCampi(), reddP01302);
					} catch (FileEccezioni fe1) {
						MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());

						Messaggio messaggio = new Messaggio();
						if (silenzioso == false)
							messaggio.lanciaMessaggio(owner.getFinestra(), "Il salvataggio non e' stato effettuato.", "E");
						return;
					}

					// The argument is a literal. For tipo 1, and for any other number, the
					// professional fields Q01301 to Q01601 and the toggle Q01201 are read instead.
					bAliquotaIvaAlta = normalizzazioneAliquotaIva("2");
				} else
					bAliquotaIvaAlta = normalizzazioneAliquotaIva("1");

				// The fields table reaches the outcome controller while it still uses the current
				// codes. The reversion further down happens only after this call returns.
				visualizzaRisultati(tipoReddito, bAliquotaIvaAlta, silenzioso);
			}
			else if (tipoReddito.trim().equals("2")) {
				try {
					normalizzazioneCampoP01302PostCalcolo(posizioneModel.getCampi(), reddP01302);
				} catch (FileEccezioni fe1) {
					MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
					owner.getFinestra().restoreStatusBar();
					Messaggio messaggio = new Messaggio();
					if (silenzioso == false)
						messaggio.lanciaMessaggio(owner.getFinestra(), "Il salvataggio non e' stato effettuato.", "E");
					return;
				}
			}
		} catch (FileEccezioni e) {
			 if (tipoReddito.trim().equals("2")) {
				try {
					normalizzazioneCampoP01302PostCalcolo(posizioneModel.getCampi(), reddP01302);
				} catch (FileEccezioni fe1) {
				}
			}

			MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
			owner.getFinestra().restoreStatusBar();
			return;
		}

		// This ending and the failures in writing the file or calling the calculation revert the
		// codes. The other earlier returns after the conversion leave the fields under the current
		// codes.
		owner.getFinestra().restoreStatusBar();
		MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());

		// riporta i codici dei campi al formato precedente
		Hashtable hashCorrispondenzaInversa = creaHashCorrispondenzaInversa();
		// Converts hashCampiConvertiti, the table set at the conversion step, rather than whatever
		// getCampi returns at this point.
		Hashtable hashCampiDaStampare = convertiInFormatoVecchio(hashCampiConvertiti, hashCorrispondenzaInversa);
		posizioneModel.setCampi(hashCampiDaStampare);
	}


	/**
	 * Maps each code of the previous layout to the current one. Most codes move up by two in the
	 * middle pair of digits, for example P02101 to P02301 and P05202 to P05402. The short codes
	 * P21 and P22 become P02101 and P02201, filling the first two slots freed by the shift.
	 */
	private Hashtable creaHashCorrispondenza() {
		Hashtable hashCorrispondenza = new Hashtable();
		hashCorrispondenza.put("P21",    "P02101");
		hashCorrispondenza.put("P22",    "P02201");
		hashCorrispondenza.put("P02101", "P02301");
		hashCorrispondenza.put("P02201", "P02401");
		hashCorrispondenza.put("P02301", "P02501");
		hashCorrispondenza.put("P02302", "P02502");
		hashCorrispondenza.put("P02303", "P02503");
		hashCorrispondenza.put("P02401", "P02601");
		hashCorrispondenza.put("P02402", "P02602");
		hashCorrispondenza.put("P02501", "P02701");
		hashCorrispondenza.put("P02601", "P02801");
		hashCorrispondenza.put("P02701", "P02901");
		hashCorrispondenza.put("P02801", "P03001");
		hashCorrispondenza.put("P02901", "P03101");
		hashCorrispondenza.put("P03001", "P03201");
		hashCorrispondenza.put("P03101", "P03301");
		hashCorrispondenza.put("P03201", "P03401");
		hashCorrispondenza.put("P03301", "P03501");
		hashCorrispondenza.put("P03401", "P03601");
		hashCorrispondenza.put("P03501", "P03701");
		hashCorrispondenza.put("P03601", "P03801");
		hashCorrispondenza.put("P03701", "P03901");
		hashCorrispondenza.put("P03801", "P04001");
		hashCorrispondenza.put("P03901", "P04101");
		hashCorrispondenza.put("P04001", "P04201");
		hashCorrispondenza.put("P04101", "P04301");
		hashCorrispondenza.put("P04201", "P04401");
		hashCorrispondenza.put("P04301", "P04501");
		hashCorrispondenza.put("P04302", "P04502");
		hashCorrispondenza.put("P04401", "P04601");
		hashCorrispondenza.put("P04501", "P04701");
		hashCorrispondenza.put("P04601", "P04801");
		hashCorrispondenza.put("P04701", "P04901");
		hashCorrispondenza.put("P04702", "P04902");
		hashCorrispondenza.put("P04801", "P05001");
		hashCorrispondenza.put("P04802", "P05002");
		hashCorrispondenza.put("P04901", "P05101");
		hashCorrispondenza.put("P04902", "P05102");
		hashCorrispondenza.put("P05001", "P05201");
		hashCorrispondenza.put("P05002", "P05202");
		hashCorrispondenza.put("P05101", "P05301");
		hashCorrispondenza.put("P05102", "P05302");
		hashCorrispondenza.put("P05201", "P05401");
		hashCorrispondenza.put("P05202", "P05402");

		return hashCorrispondenza;
	}

	/**
	 * Reverses creaHashCorrispondenza for every pair except the first two. P02101 and P02201 map
	 * to an empty string, which convertiInFormatoVecchio treats as a drop, so the zeroed beans
	 * held under those codes leave the table. Codes absent from the map, including any the
	 * calculation adds, are carried over unchanged.
	 */
	private Hashtable creaHashCorrispondenzaInversa() {
		Hashtable hashCorrispondenza = new Hashtable();
		hashCorrispondenza.put("P02101",    "" );
		hashCorrispondenza.put("P02201",    "" );
		hashCorrispondenza.put("P02301", "P02101");
		hashCorrispondenza.put("P02401", "P02201");
		hashCorrispondenza.put("P02501", "P02301");
		hashCorrispondenza.put("P02502", "P02302");
		hashCorrispondenza.put("P02503", "P02303");
		hashCorrispondenza.put("P02601", "P02401");
		hashCorrispondenza.put("P02602", "P02402");
		hashCorrispondenza.put("P02701", "P02501");
		hashCorrispondenza.put("P02801", "P02601");
		hashCorrispondenza.put("P02901", "P02701");
		hashCorrispondenza.put("P03001", "P02801");
		hashCorrispondenza.put("P03101", "P02901");
		hashCorrispondenza.put("P03201", "P03001");
		hashCorrispondenza.put("P03301", "P03101");
		hashCorrispondenza.put("P03401", "P03201");
		hashCorrispondenza.put("P03501", "P03301");
		hashCorrispondenza.put("P03601", "P03401");
		hashCorrispondenza.put("P03701", "P03501");
		hashCorrispondenza.put("P03801", "P03601");
		hashCorrispondenza.put("P03901", "P03701");
		hashCorrispondenza.put("P04001", "P03801");
		hashCorrispondenza.put("P04101", "P03901");
		hashCorrispondenza.put("P04201", "P04001");
		hashCorrispondenza.put("P04301", "P04101");
		hashCorrispondenza.put("P04401", "P04201");
		hashCorrispondenza.put("P04501", "P04301");
		hashCorrispondenza.put("P04502", "P04302");
		hashCorrispondenza.put("P04601", "P04401");
		hashCorrispondenza.put("P04701", "P04501");
		hashCorrispondenza.put("P04801", "P04601");
		hashCorrispondenza.put("P04901", "P04701");
		hashCorrispondenza.put("P04902", "P04702");
		hashCorrispondenza.put("P05001", "P04801");
		hashCorrispondenza.put("P05002", "P04802");
		hashCorrispondenza.put("P05101", "P04901");
		hashCorrispondenza.put("P05102", "P04902");
		hashCorrispondenza.put("P05201", "P05001");
		hashCorrispondenza.put("P05202", "P05002");
		hashCorrispondenza.put("P05301", "P05101");
		hashCorrispondenza.put("P05302", "P05102");
		hashCorrispondenza.put("P05401", "P05201");
		hashCorrispondenza.put("P05402", "P05202");

		return hashCorrispondenza;
	}


	/**
	 * Builds a new table instead of renaming in place, so a renamed key never overwrites an entry
	 * still to be read. For each key, a non-empty mapping relabels the same bean with setCode and
	 * files it under the new code, an empty mapping drops the entry, and an unmapped key is copied
	 * as is. Example: P02301 becomes P02101, P02101 disappears, and Congruita stays as it is.
	 */
	private Hashtable convertiInFormatoVecchio(Hashtable hashCampi, Hashtable hashCorrispondenza) {
    Enumeration enumChiave = hashCampi.keys();

		Hashtable hashOutPut = new Hashtable();
		String chiaveNuova = null;

		while (enumChiave.hasMoreElements()) {
			String chiaveVecchia = (String)enumChiave.nextElement();

			chiaveNuova = (String)hashCorrispondenza.get(chiaveVecchia);

			if (chiaveNuova != null) {
				if (chiaveNuova.length() > 0) {
					GericoModel gm = (GericoModel)hashCampi.get(chiaveVecchia);
					try {
						// A ControlloFormaleException from setCode is ignored, and the bean is
						// still stored under the new key.
						gm.setCode(chiaveNuova);
					} catch (ControlloFormaleException cfe) {
						;
					}
					hashOutPut.put(chiaveNuova, gm);
				}
			}
			else {
				hashOutPut.put(chiaveVecchia, hashCampi.get(chiaveVecchia));
			}
		}

		return hashOutPut;
	}


	/**
	 * Uses the same renaming loop as convertiInFormatoVecchio and then adds two fresh beans.
	 * Because beans are relabelled and not copied, the input table and the result share them, and
	 * entries of the input now carry the new codes.
	 */
	private Hashtable convertiInFormatoAttuale(Hashtable hashCampi, Hashtable hashCorrispondenza) {
    Enumeration enumChiave = hashCampi.keys();

		Hashtable hashOutPut = new Hashtable();
		String chiaveNuova = null;


		while (enumChiave.hasMoreElements()) {
			String chiaveVecchia = (String)enumChiave.nextElement();

			chiaveNuova = (String)hashCorrispondenza.get(chiaveVecchia);

			if (chiaveNuova != null) {
				if (chiaveNuova.length() > 0) {
					GericoModel gm = (GericoModel)hashCampi.get(chiaveVecchia);
					try {
						gm.setCode(chiaveNuova);
					} catch (ControlloFormaleException cfe) {
						;
					}
					hashOutPut.put(chiaveNuova, gm);
				}
			}
			else {
				hashOutPut.put(chiaveVecchia, hashCampi.get(chiaveVecchia));
			}
		}

		String chiave = null;
		Vector paramVect = null;
		GericoModel gmtemp = null;

		// i campi P21 e P22 vengono ricreati azzerati con il nuovo codice
		chiave = (String)hashCorrispondenza.get("P21");
		paramVect = new Vector();
		paramVect.add(chiave);
		paramVect.add("P21");
		paramVect.add("11");
		gmtemp = posizioneModel.creaBeanModel("VNM", paramVect);
		try {
			// A ControlloFormaleException on the zero value is ignored and the bean is stored
			// anyway.
			gmtemp.setValue("0");
		} catch (ControlloFormaleException cfe) {
			;
		}

		hashOutPut.put(chiave, gmtemp);

		chiave = (String)hashCorrispondenza.get("P22");
		paramVect = new Vector();
		paramVect.add(chiave);
		paramVect.add("P22");
		paramVect.add("11");
		gmtemp = posizioneModel.creaBeanModel("VNM", paramVect);
		try {
			gmtemp.setValue("0");
		} catch (ControlloFormaleException cfe) {
			;
		}

		hashOutPut.put(chiave, gmtemp);

		return hashOutPut;
	}


	/**
	 * Returns false only when eseguiControlliDocumento fails and the error vector is non-empty. A
	 * failed check that produced no error message counts as passed.
	 */
	private boolean eseguiControlliPreCalcolo(boolean mostraMessaggio) {

		if (posizioneModel.eseguiControlliDocumento() == false)
			if (posizioneModel.getVecMsgErrori().size() > 0) {
				if (mostraMessaggio == true) {
					MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
					Vector tmpVect = posizioneModel.getVecMsgErrori();
					tmpVect.insertElementAt("C", 0);
					Messaggio msg = new Messaggio();
					msg.lanciaMessaggio(owner.getFinestra(), tmpVect);
				}
				return false;
			}

		return true;
	}


	/**
	 * Puts each bean listed by getElementiCalcoloVect back to its default, so every run starts
	 * from the same calculation field values. Codes missing from the fields table are skipped. Any
	 * Throwable, including a ClassCastException from an entry that is not a GericoModel, is logged
	 * and replaced by a FileEccezioni.
	 */
	private void impostaValoriCalcoloDefault() throws FileEccezioni {

		GericoModel gm = null;

		try {
			Vector vectElementi = posizioneModel.getSpecifiche().getElementiCalcoloVect();

			Hashtable hashCampi = posizioneModel.getCampi();

			for (int i = 0; i < vectElementi.size(); i++) {
				gm = (GericoModel)hashCampi.get(vectElementi.elementAt(i));

				if (gm == null)
					continue;

				gm.setDefaultValue();
			}

		} catch (Throwable e) {
			FileEccezioni fe = new FileEccezioni();
			e.printStackTrace();
			fe.scriviLog("ControllerQuestionario.impostaValoriCalcoloDefault(): errore nel reset dei valori dei bean del calcolo.");
			throw fe;
		}
	}


	/**
	 * Returns false when the activity is excluded and true otherwise. A code in the fixed list is
	 * excluded without any lookup. Otherwise codice93 is looked up in the description table, where
	 * element 0 of its array is the flag and "0" after trim means excluded. A codice93 absent from
	 * that table throws instead of returning.
	 */
	public boolean verificaCodiceAttivitaEscluso(boolean flagMessaggioVideo) throws FileEccezioni {
		Hashtable hashReddAttDescr = null;
		String[] descrArray = null;

		String codice93 = posizioneModel.getChiave().getCodice93();
		String codiceAttivita = posizioneModel.getChiave().getCodiceAttivita();
		hashReddAttDescr = PosizioneSet.getReddAttDescrHash();

		// codici attivita' sempre esclusi dall'applicazione dei parametri
		String listaAttivitaEscluse = "641920, 641930, 662901, 970000, 981000, 982000, 011400, 014400, 661910, 661930, 661950, 960905";

		String attivitaEsclusa;

		// indexOf searches the whole list text, so codiceAttivita only has to occur somewhere
		// inside that string.
		if (listaAttivitaEscluse.indexOf(codiceAttivita) >= 0)
			attivitaEsclusa = "0";
		else {
			if (hashReddAttDescr.containsKey(codice93)) {
			   descrArray = (String[])hashReddAttDescr.get(codice93);
				 attivitaEsclusa = descrArray[0];

      } else
				 throw new FileEccezioni("Codice attivita' non trovato");
		}


		if (attivitaEsclusa.trim().equals("0")) {
			if (flagMessaggioVideo) {
				MetodiUtili.cambiaCursore(Cursor.DEFAULT_CURSOR, owner.getFinestra());
				Messaggio msg = new Messaggio();
				msg.lanciaMessaggio(owner.getFinestra(), "Codice attivita' escluso dall'applicazione dei parametri.", "I");
			}
			return false;
		}
		else
			return true;

	}

	/**
	 * Dispatches on the type string. Any value other than "1" or "2" shows an error unless
	 * silenzioso is set and always throws, which eseguiCalcolo catches in its post-calculation
	 * step.
	 */
	private void visualizzaRisultati(String tipoReddito, boolean bAliquotaIvaAlta, boolean silenzioso) throws FileEccezioni {
		if (tipoReddito.equalsIgnoreCase("1"))
			visualizzaCalcoloProfessionisti(bAliquotaIvaAlta, silenzioso);
		else if(tipoReddito.equalsIgnoreCase("2"))
				visualizzaCalcoloImprese(bAliquotaIvaAlta, silenzioso);
		else {
			if (silenzioso != true) {
                Messaggio messaggio = new Messaggio();
                messaggio.lanciaMessaggio(owner.getFinestra(), "Errore calcolo.", "E");
		    }

			FileEccezioni fe = new FileEccezioni();
			fe.scriviLog("ControllerQuestionario.visualizzaRisultati(): tipologia contribuente errata.");
			throw fe;
		}
	}

	/**
	 * The parameters are positional: type, fields table, euro flag as Boolean, the PosizioneCtrl
	 * and the VAT flag. This method and visualizzaCalcoloProfessionisti differ only in the leading
	 * "2" or "1".
	 */
	private void visualizzaCalcoloImprese(boolean flagAliquotaIvaPerc, boolean silenzioso) {
		Vector paramVect = new Vector();
		paramVect.addElement("2");
		paramVect.addElement(posizioneModel.getCampi());
		paramVect.addElement(Boolean.valueOf(posizioneModel.getChiave().getEuro()));
		paramVect.addElement(posizioneCtrl);
		paramVect.addElement(Boolean.valueOf(flagAliquotaIvaPerc));

    posizioneCtrl.aggiungiControllerPerEsito("parametri.calcolo.ControllerEsitoCalcolo", paramVect, silenzioso);
	}


	private void visualizzaCalcoloProfessionisti(boolean flagAliquotaIvaPerc, boolean silenzioso) throws FileEccezioni {
		Vector paramVect = new Vector();
		paramVect.addElement("1");
		paramVect.addElement(posizioneModel.getCampi());
		paramVect.addElement(Boolean.valueOf(posizioneModel.getChiave().getEuro()));
		paramVect.addElement(posizioneCtrl);
		paramVect.addElement(Boolean.valueOf(flagAliquotaIvaPerc));

		posizioneCtrl.aggiungiControllerPerEsito("parametri.calcolo.ControllerEsitoCalcolo", paramVect, silenzioso);
	}


	/**
	 * Replaces a signed P01302 with an unsigned bean and sets P01303 from its sign. Example: -500
	 * gives P01302 = 0 with P01303 = "1", while 500 gives P01302 = 500 with P01303 at its default.
	 * The signed bean is displaced, not modified, so callers can keep a reference and restore it.
	 * A missing or unsigned P01302 leaves the table unchanged.
	 */
	public void normalizzazioneCampoP01302PerCalcolo(Hashtable hashCampi) throws FileEccezioni {

		try {
			GericoModel gm = (GericoModel)hashCampi.get("P01302");
			ValutaNumericModel VNMP01302 = null;
			ToggleButtonModel TGBP01303 = null;

			if (gm != null) {
				if (gm instanceof ValutaNumericModelConSegno) {
					if (((ValutaNumericModelConSegno)gm).getNumericValue() < 0) {
						VNMP01302 = new ValutaNumericModel("P01302", "P13", 11);
						VNMP01302.setValue("0");
						hashCampi.put("P01302", VNMP01302);

						TGBP01303 = new ToggleButtonModel("P01303", "P13");
						TGBP01303.setValue("1");
						hashCampi.put("P01303", TGBP01303);
					} else {
						VNMP01302 = new ValutaNumericModel("P01302", "P13", 11);
						VNMP01302.setValue(((ValutaNumericModelConSegno)gm).getValue());
						hashCampi.put("P01302", VNMP01302);

						TGBP01303 = new ToggleButtonModel("P01303", "P13");
						TGBP01303.setDefaultValue();
						hashCampi.put("P01303", TGBP01303);
					}
				}
			}
		} catch(Throwable e) {
			throw new FileEccezioni("ControllerQuestionario.normalizzazioneCampoP01302PerSalvataggioDati(): " + e.toString());
		}

	}


	/**
	 * Only puts the saved bean back under P01302; P01303 keeps the value set for the calculation.
	 * A null bean makes Hashtable.put throw, which surfaces as FileEccezioni.
	 */
	public void normalizzazioneCampoP01302PostCalcolo(Hashtable hashCampi, ValutaNumericModelConSegno bean) throws FileEccezioni {
		try {
			hashCampi.put("P01302", bean);
		} catch(Throwable e) {
			throw new FileEccezioni("ControllerQuestionario.normalizzazioneCampoP01302PostCalcolo(): " + e.toString());
		}
	}


	/**
	 * Classifies the average VAT rate from fields under the current codes and returns true when it
	 * counts as high. For tipo 2 the rate is (F6_02_B + F8 - F10) / (F6_01 + F6_02_A) * 100,
	 * otherwise (Q15 - Q16) / (Q13 + Q14) * 100. Example: 300 + 100 - 200 over 800 + 200 gives 20,
	 * which returns false, while 250 over 1000 gives 25 and returns true.
	 */
	public boolean normalizzazioneAliquotaIva(String tipoReddito) throws FileEccezioni {

		boolean bAliquotaIvaAlta = false;
		double ivaPercent = 0;
		boolean flagContribuenteEscluso = false;
		ToggleButtonModel TGBflagContribuenteEscluso = null;

		try {

			DefaultNumericModel ivaPercentModel = (DefaultNumericModel) posizioneModel.getCampi().get("AliquotaIvaMedia");
			ValutaNumericModel TryIva = (ValutaNumericModel) posizioneModel.getCampi().get("IvaDovuta");
			ValutaNumericModel TryF4_01 = null;

			if (tipoReddito.equals("2")) {
				TryF4_01 = (ValutaNumericModel) posizioneModel.getCampi().get("MaggiorRicavo");
				ValutaNumericModel TryF6_01 = (ValutaNumericModel) posizioneModel.getCampi().get("P02801");
				ValutaNumericModel TryF6_02_A = (ValutaNumericModel) posizioneModel.getCampi().get("P02901");
				ValutaNumericModel TryF6_02_B = (ValutaNumericModel) posizioneModel.getCampi().get("P03001");
				ValutaNumericModel TryF8 = (ValutaNumericModel) posizioneModel.getCampi().get("P03101");
				ValutaNumericModel TryF10 = (ValutaNumericModel) posizioneModel.getCampi().get("P03201");

				ivaPercent = ((TryF6_02_B.doubleValue() + TryF8.doubleValue() - TryF10.doubleValue())
						/ (TryF6_01.doubleValue() + TryF6_02_A.doubleValue())) * 100;

				// P02701 here is a toggle read after conversion. A value of "1" skips the whole
				// classification, so the method returns false and changes no field.
				TGBflagContribuenteEscluso = (ToggleButtonModel) posizioneModel.getCampi().get("P02701");
			} else {
				TryF4_01 = (ValutaNumericModel) posizioneModel.getCampi().get("MaggioriCompensi");
				ValutaNumericModel TryQ13 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01301");
				ValutaNumericModel TryQ14 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01401");
				ValutaNumericModel TryQ15 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01501");
				ValutaNumericModel TryQ16 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01601");

				ivaPercent = ((TryQ15.doubleValue() - TryQ16.doubleValue())
						/ (TryQ13.doubleValue() + TryQ14.doubleValue())) * 100;

				TGBflagContribuenteEscluso = (ToggleButtonModel) posizioneModel.getCampi().get("Q01201");
			}

			if (TGBflagContribuenteEscluso.getValue() != null)
				if (TGBflagContribuenteEscluso.getValue().trim().equals("1")) {
					flagContribuenteEscluso = true;
				}
			double dIvaDovuta = 0.0;

			if (flagContribuenteEscluso != true) {
				// Dividing doubles by zero yields NaN (0/0) or infinity instead of throwing, and
				// both count as high without touching any field.
				if (Double.isNaN(ivaPercent) || Double.isInfinite(ivaPercent)) {
					bAliquotaIvaAlta = true;
				} else
				if (ivaPercent < 0) {
					// A negative rate forces AliquotaIvaMedia to "2000" and recomputes IvaDovuta
					// as 20% of the extra revenue or compensation, rounded: 1234 gives 246.8,
					// which is stored as "247".
					ivaPercentModel.setValue("2000");

					dIvaDovuta = (TryF4_01.doubleValue() * 20 / 100);
					TryIva.setValue(String.valueOf(Math.round(dIvaDovuta)));

					bAliquotaIvaAlta = true;
				} else {
					// A rate of exactly 20 matches none of these branches and leaves the result
					// false.
					if (ivaPercent == 0.0)
							bAliquotaIvaAlta = false;
					else if ((ivaPercent > 0) && (ivaPercent < 20))
									bAliquotaIvaAlta = false;
							  else if (ivaPercent > 20) {
										 bAliquotaIvaAlta = true;
									   }
				}
			}
		} catch(Throwable e) {
			// Missing fields, wrong bean types and setValue errors all end here and become a
			// FileEccezioni carrying the original exception text.
			throw new FileEccezioni(e.toString());
		}

		return bAliquotaIvaAlta;
	}

	/**
	 * Same classification as normalizzazioneAliquotaIva, but it reads the tipo 2 fields under the
	 * previous codes. Here P02601, P02701, P02801, P02901 and P03001 are the fields the other
	 * method reads as P02801 to P03201, and the toggle P02501 is its P02701. The Q codes are in
	 * neither map and are read unchanged.
	 */
	public boolean normalizzazioneAliquotaIvaPerSalvataggio(String tipoReddito) throws FileEccezioni {
		boolean bAliquotaIvaAlta = false;
		double ivaPercent = 0;
		boolean flagContribuenteEscluso = false;
		ToggleButtonModel TGBflagContribuenteEscluso = null;

		try {

			DefaultNumericModel ivaPercentModel = (DefaultNumericModel) posizioneModel.getCampi().get("AliquotaIvaMedia");
			ValutaNumericModel TryIva = (ValutaNumericModel) posizioneModel.getCampi().get("IvaDovuta");
			ValutaNumericModel TryF4_01 = null;

			if (tipoReddito.equals("2")) {
				TryF4_01 = (ValutaNumericModel) posizioneModel.getCampi().get("MaggiorRicavo");
				ValutaNumericModel TryF6_01 = (ValutaNumericModel) posizioneModel.getCampi().get("P02601");
				ValutaNumericModel TryF6_02_A = (ValutaNumericModel) posizioneModel.getCampi().get("P02701");
				ValutaNumericModel TryF6_02_B = (ValutaNumericModel) posizioneModel.getCampi().get("P02801");
				ValutaNumericModel TryF8 = (ValutaNumericModel) posizioneModel.getCampi().get("P02901");
				ValutaNumericModel TryF10 = (ValutaNumericModel) posizioneModel.getCampi().get("P03001");

				ivaPercent = ((TryF6_02_B.doubleValue() + TryF8.doubleValue() - TryF10.doubleValue())
						/ (TryF6_01.doubleValue() + TryF6_02_A.doubleValue())) * 100;

				TGBflagContribuenteEscluso = (ToggleButtonModel) posizioneModel.getCampi().get("P02501");
			} else {
				TryF4_01 = (ValutaNumericModel) posizioneModel.getCampi().get("MaggioriCompensi");
				ValutaNumericModel TryQ13 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01301");
				ValutaNumericModel TryQ14 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01401");
				ValutaNumericModel TryQ15 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01501");
				ValutaNumericModel TryQ16 = (ValutaNumericModel) posizioneModel.getCampi().get("Q01601");

				ivaPercent = ((TryQ15.doubleValue() - TryQ16.doubleValue())
						/ (TryQ13.doubleValue() + TryQ14.doubleValue())) * 100;

				TGBflagContribuenteEscluso = (ToggleButtonModel) posizioneModel.getCampi().get("Q01201");
			}

			if (TGBflagContribuenteEscluso.getValue() != null)
				if (TGBflagContribuenteEscluso.getValue().trim().equals("1")) {
					flagContribuenteEscluso = true;
				}

			if (!flagContribuenteEscluso) {
				double dIvaDovuta = 0.0;

				if (Double.isNaN(ivaPercent) || Double.isInfinite(ivaPercent)) {
					bAliquotaIvaAlta = true;
				} else
				if (ivaPercent < 0) {
					ivaPercentModel.setValue("2000");

					dIvaDovuta = (TryF4_01.doubleValue() * 20 / 100);
					TryIva.setValue(String.valueOf(Math.round(dIvaDovuta)));

					bAliquotaIvaAlta = true;
				} else {
					if (ivaPercent == 0.0)
							bAliquotaIvaAlta = false;
					else if ((ivaPercent > 0) && (ivaPercent < 20))
									bAliquotaIvaAlta = false;
							  else if (ivaPercent > 20) {
										 bAliquotaIvaAlta = true;
									   }
				}
			}

		} catch(Throwable e) {
			throw new FileEccezioni(e.toString());
		}

		return bAliquotaIvaAlta;
	}

	/**
	 * Runs the same calculation with no cursor, status bar, warning dialog or activity exclusion
	 * check, and returns the trimmed Congruita value, or "-1" on any handled failure.
	 * flagMessaggioVideo only controls the pre-calculation error dialog; the post-calculation
	 * checks always run without messages.
	 */
	public String eseguiCalcoloInvisibile(boolean flagMessaggioVideo) {

		try {
			impostaValoriCalcoloDefault();
		} catch (FileEccezioni fe) {
			return "-1";
		}

		boolean esito = eseguiControlliPreCalcolo(flagMessaggioVideo);
		if (!esito) {
			return "-1";
		}

		String modelloDic = posizioneModel.getChiave().getModelloDic().trim();
		String tipoReddito = Integer.toString(posizioneModel.getChiave().getTipoReddito());
		boolean euro = posizioneModel.getChiave().getEuro();

		// As in eseguiCalcolo, the signed P01302 of tipo reddito 2 is normalised for the calculation
		// and put back at every exit.
		ValutaNumericModelConSegno reddP01302 = null;
		// Unlike eseguiCalcolo, a P01302 of another type does not stop the run; the bean is simply
		// left as it is.
		if (tipoReddito.equals("2") && posizioneModel.getCampi().get("P01302") instanceof ValutaNumericModelConSegno) {
			reddP01302 = (ValutaNumericModelConSegno)posizioneModel.getCampi().get("P01302");
			try {
				normalizzazioneCampoP01302PerCalcolo(posizioneModel.getCampi());
			} catch (FileEccezioni fe) {
				posizioneModel.getCampi().put("P01302", reddP01302);
				return "-1";
			}
		}

		Hashtable hashCorrispondenza = creaHashCorrispondenza();

		Hashtable hashCampiConvertiti = convertiInFormatoAttuale(posizioneModel.getCampi(), hashCorrispondenza);
		posizioneModel.setCampi(hashCampiConvertiti);

		ScriviFileCalcolo scriviFileCalcolo = new ScriviFileCalcolo(modelloDic, tipoReddito, posizioneModel.getCampi(), owner.getFinestra(), euro);

		try {
			scriviFileCalcolo.scriviFileLunghezza600();
		} catch(FileEccezioni e) {
			if (reddP01302 != null)
				posizioneModel.getCampi().put("P01302", reddP01302);
			posizioneModel.setCampi(convertiInFormatoVecchio(posizioneModel.getCampi(), creaHashCorrispondenzaInversa()));
        	return "-1";
		}

		try {
			scriviFileCalcolo.richiamaCalcoloInC();
		} catch(FileEccezioni e) {
			if (reddP01302 != null)
				posizioneModel.getCampi().put("P01302", reddP01302);
			posizioneModel.setCampi(convertiInFormatoVecchio(posizioneModel.getCampi(), creaHashCorrispondenzaInversa()));
        	return "-1";
	    }

		try {
			boolean esitoControlliPostCalcolo = scriviFileCalcolo.eseguiControlliPostCalcolo(false);
			if (esitoControlliPostCalcolo == false) {
        return "-1";
			}

			scriviFileCalcolo.copiaDatiCalcoloInHashTableCampi();
			// Read after copiaDatiCalcoloInHashTableCampi and under the current codes. Congruita
			// is in neither map, so its key is the same in both layouts.
			GericoModel gmCongruita = (GericoModel)posizioneModel.getCampi().get("Congruita");
			if (gmCongruita == null) {
	            FileEccezioni fe = new FileEccezioni();
	            fe.scriviLog("ControllerQuestionario.eseguiCalcoloInvisibile(): campo Congruita non previsto nell'hashtabel campi.");
				return "-1";
	        }

			return gmCongruita.getValue().trim();
		} catch (FileEccezioni e) {
			return "-1";
		} finally {
			// riporta sempre i codici dei campi al formato precedente
			Hashtable hashCorrispondenzaInversa = creaHashCorrispondenzaInversa();
			// Runs only for returns from the last try block, after the Congruita value has already
			// been read. Failures while writing the file or calling the calculation revert the codes
			// themselves before returning.
			Hashtable hashCampiDaStampare = convertiInFormatoVecchio(posizioneModel.getCampi(), hashCorrispondenzaInversa);
			posizioneModel.setCampi(hashCampiDaStampare);
			// Here P01302 is put back after the inverse conversion, which is the reverse of the
			// order used on the error paths above. The order makes no difference because P01302 is
			// in neither map.
			if (reddP01302 != null)
				posizioneModel.getCampi().put("P01302", reddP01302);
		}
	}



}
