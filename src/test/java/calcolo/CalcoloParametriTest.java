/*
 * Runs CalcoloParametri against the external calculation program, using positions built from one
 * head record ('R') and one field record ('Q') that share fiscal code, year, progressive and
 * activity. The cases cover computed results, the signed P01302 loss, excluded and unknown
 * activities, required fields, data the program refuses, a program that cannot start, and the
 * average VAT rate rules. A single MainCtrl provides the window whose status bar each calculation
 * must leave at "Pronto".
 */
package calcolo;

import static modelEntity.Tracciato.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import beansModel.GericoModel;
import beansModel.ValutaNumericModel;

import controller.MainCtrl;
import controller.PosizioneCtrl;

import java.util.Arrays;
import java.util.Vector;

import modelSession.ChiaveStudio;
import modelSession.Posizione;

import org.junit.BeforeClass;
import org.junit.Test;

public class CalcoloParametriTest {

	private static MainCtrl owner;

	@BeforeClass
	public static void finestra() throws Exception {
		// Set before MainCtrl is created, since its constructor lists the archive and PosizioneSet
		// reads this property on every call.
		System.setProperty("archivio.dir", java.nio.file.Files.createTempDirectory("archivio").toString());
		owner = new MainCtrl();
	}

	/**
	 * Fields are passed as alternating code and value strings; leggiRecords must accept them all,
	 * so an unknown code or a refused value fails the test here.
	 */
	private static Posizione posizione(String codAtt, String... campi) {
		String cf = "RSSMRA80A01H501U";
		Posizione p = new Posizione(new ChiaveStudio(cf, 2008, codAtt), true);
		assertTrue(p.leggiRecords(new Vector(Arrays.asList(record('R', cf, "2008", "000001", codAtt),
				record('Q', cf, "2008", "000001", codAtt, campi)))));
		return p;
	}

	private static CalcoloParametri calcolo(Posizione p) {
		return new CalcoloParametri(owner, p, new PosizioneCtrl(owner, p));
	}

	private static String valore(Posizione p, String codice) {
		return ((GericoModel) p.getCampi().get(codice)).getValue();
	}

	@Test(timeout = 20000)
	public void calcoloConRisultati() throws Exception {
		Posizione imprese = posizione("45201", "P02101", "100000", "P02201", "90000", "P01302", "-500",
				"P02601", "80000", "P02701", "20000", "P02801", "16000", "P02901", "2000", "P03001", "3000");
		// Worked check: (P02801 16000 + P02901 2000 - P03001 3000) / (P02601 80000 + P02701 20000)
		// = 15%, stored as 1500; IvaDovuta is 15% of MaggiorRicavo 12500 = 1875.
		calcolo(imprese).eseguiCalcolo(true, true);
		assertEquals("0", valore(imprese, "Congruita"));
		assertEquals("12500", valore(imprese, "MaggiorRicavo"));
		assertEquals("1500", valore(imprese, "AliquotaIvaMedia"));
		assertEquals("1875", valore(imprese, "IvaDovuta"));
		assertEquals("100000", valore(imprese, "P02101"));
		// The calculation receives the loss as 0 with the P01303 flag, but the signed input is
		// restored afterwards.
		assertEquals("-500", valore(imprese, "P01302"));

		Posizione professionisti = posizione("69201", "Q00101", "50000", "Q00201", "30000", "Q01301", "50000",
				"Q01501", "10000", "Q01601", "1000");
		calcolo(professionisti).eseguiCalcolo(true, true);
		assertEquals("1", valore(professionisti, "Congruita"));
		assertEquals("0", valore(professionisti, "MaggioriCompensi"));
		// (Q01501 10000 - Q01601 1000) / (Q01301 50000 + Q01401 0) = 18%, stored as 1800.
		assertEquals("1800", valore(professionisti, "AliquotaIvaMedia"));
		assertEquals("Pronto", owner.getFinestra().getStatusBar().getText());
	}

	@Test
	public void calcoloInvisibile() {
		Posizione perdita = posizione("45201", "P02101", "1000", "P02201", "1000", "P01302", "-500");
		// Returns "0" here; the position at the next check, which has no P02101, gives "-1".
		assertEquals("0", calcolo(perdita).eseguiCalcoloInvisibile(false));
		// the calculation gets the loss as 0 with the flag P01303, and the signed amount comes back
		assertEquals("1", valore(perdita, "P01303"));
		assertEquals("-500", valore(perdita, "P01302"));
		assertEquals("-1", calcolo(posizione("45201", "P02201", "1000")).eseguiCalcoloInvisibile(false));
	}

	@Test(timeout = 20000)
	public void attivitaEscluse() throws Exception {
		for (String codAtt : new String[] { "68100", "64192" }) {
			Posizione p = posizione(codAtt, "P02101", "1000");
			// The status bar is set to red "occupato" first, so the assertion below proves the
			// calculation restores it even for these activity codes.
			owner.getFinestra().updateStatusBar(java.awt.Color.red, "occupato");
			calcolo(p).eseguiCalcolo(true, true);
			assertEquals("Pronto", owner.getFinestra().getStatusBar().getText());
			assertFalse(calcolo(p).verificaCodiceAttivitaEscluso(false));
		}
		try {
			// Code 12345 is not in the activity table, so a FileEccezioni with this message is
			// expected.
			calcolo(posizione("12345")).verificaCodiceAttivitaEscluso(false);
			fail();
		} catch (FileEccezioni fe) {
			assertEquals("Codice attivita' non trovato", fe.getMessage());
		}
	}

	@Test(timeout = 20000)
	public void controlloObbligatorioERifiutoDelProgramma() throws Exception {
		Posizione senzaRicavi = posizione("45201", "P02201", "1000");
		calcolo(senzaRicavi).eseguiCalcolo(true, true);
		assertEquals(Arrays.asList("Ricavi dichiarati: campo obbligatorio non compilato"), senzaRicavi.getVecMsgErrori());
		// The missing required field stops the calculation, so MaggiorRicavo keeps its default
		// "0".
		assertEquals("0", valore(senzaRicavi, "MaggiorRicavo"));

		Posizione oltreIlLimite = posizione("69201", "Q00101", "5164570", "Q00201", "10");
		// The program refuses this data, so MaggioriCompensi keeps "0" and the silent run returns
		// "-1".
		calcolo(oltreIlLimite).eseguiCalcolo(true, true);
		assertEquals("0", valore(oltreIlLimite, "MaggioriCompensi"));
		assertEquals("-1", calcolo(oltreIlLimite).eseguiCalcoloInvisibile(false));
		assertEquals("Pronto", owner.getFinestra().getStatusBar().getText());
	}

	@Test(timeout = 20000)
	public void programmaDiCalcoloNonAvviato() throws Exception {
		String programma = System.getProperty("calcolo.programma");
		// A path that does not exist makes the process start fail; the inputs, including the
		// signed P01302, must come back unchanged.
		System.setProperty("calcolo.programma", "/inesistente/calcolo");
		try {
			Posizione p = posizione("45201", "P02101", "100000", "P01302", "-500");
			calcolo(p).eseguiCalcolo(true, true);
			assertEquals("100000", valore(p, "P02101"));
			assertEquals("-500", valore(p, "P01302"));
			assertEquals("-1", calcolo(p).eseguiCalcoloInvisibile(false));
			assertEquals("100000", valore(p, "P02101"));
			assertEquals("-500", valore(p, "P01302"));
		} finally {
			System.setProperty("calcolo.programma", programma);
		}
	}

	@Test
	public void aliquotaIvaNormalizzata() throws Exception {
		// (Q01501 - Q01601) / (Q01301 + Q01401): negative, above 20, below 20, zero over zero; Q01201 excludes
		Posizione p = posizione("69201", "Q01601", "500", "Q01301", "1000");
		((GericoModel) p.getCampi().get("MaggioriCompensi")).setValue("12347");
		// (0 - 500) / 1000 is negative, so the rate becomes 20% (2000) and IvaDovuta is 20% of
		// 12347 = 2469.4, kept as 2469.
		assertTrue(calcolo(p).normalizzazioneAliquotaIva("1"));
		assertEquals("2000", valore(p, "AliquotaIvaMedia"));
		assertEquals("2469", valore(p, "IvaDovuta"));
		// 300/1000 = 30%, above 20, gives true; 10% at the next check gives false; 0/0 gives true;
		// Q01201 set gives false.
		assertTrue(calcolo(posizione("69201", "Q01501", "300", "Q01301", "1000")).normalizzazioneAliquotaIva("1"));
		assertFalse(calcolo(posizione("69201", "Q01501", "100", "Q01301", "1000")).normalizzazioneAliquotaIva("1"));
		assertTrue(calcolo(posizione("69201")).normalizzazioneAliquotaIva("1"));
		assertFalse(calcolo(posizione("69201", "Q01501", "300", "Q01301", "1000", "Q01201", "1")).normalizzazioneAliquotaIva("1"));

		// type 2 on the stored codes: (P02801 + P02901 - P03001) / (P02601 + P02701), flag P02501
		assertTrue(calcolo(posizione("45201", "P02801", "300", "P02601", "1000")).normalizzazioneAliquotaIvaPerSalvataggio("2"));
		assertFalse(calcolo(posizione("45201", "P02801", "300", "P02601", "1000", "P02501", "1")).normalizzazioneAliquotaIvaPerSalvataggio("2"));

		// type 2 within the calculation, on the converted codes: a negative ratio gives 20% of MaggiorRicavo
		p = posizione("45201", "P02101", "1000", "P02201", "2000", "P03001", "500", "P02601", "1000");
		// (0 + 0 - 500) / 1000 is negative, so the rate is 20%; IvaDovuta 300 is 20% of a
		// MaggiorRicavo of 1500.
		calcolo(p).eseguiCalcolo(false, true);
		assertEquals("2000", valore(p, "AliquotaIvaMedia"));
		assertEquals("300", valore(p, "IvaDovuta"));
	}

	@Test
	public void redditoNegativoNormalizzato() throws Exception {
		Posizione p = posizione("45201", "P01302", "-500");
		// A negative P01302 is replaced by an unsigned bean at "0", and P01303 is set to "1" to
		// carry the sign.
		calcolo(p).normalizzazioneCampoP01302PerCalcolo(p.getCampi());
		assertTrue(p.getCampi().get("P01302").getClass() == ValutaNumericModel.class);
		assertEquals("0", valore(p, "P01302"));
		assertEquals("1", valore(p, "P01303"));

		p = posizione("45201", "P01302", "700", "P01303", "1");
		// A positive P01302 stays as it is, and the P01303 flag is cleared to "0".
		calcolo(p).normalizzazioneCampoP01302PerCalcolo(p.getCampi());
		assertEquals("700", valore(p, "P01302"));
		assertEquals("0", valore(p, "P01303"));
	}
}
