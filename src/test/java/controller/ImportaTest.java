/*
 * Tests the import of a text file of R and Q records built by Tracciato.record. One test runs the
 * whole path through MainCtrl.importa, then checks the report text and reads the stored positions
 * back through PosizioneSet. The others feed records straight into ElaboraRecord and check its
 * diagnostics, study count, summary array and per-position results. Before each test, the
 * archivio.dir system property is set to a directory inside that test's own temporary folder.
 */
package controller;

import static modelEntity.Tracciato.record;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import beansModel.GericoModel;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import modelEntity.ElaboraRecord;
import modelEntity.PosizioneSet;

import modelSession.ChiaveStudio;
import modelSession.Posizione;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImportaTest {

	private static final String CF = "RSSMRA80A01H501U";

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	@Before
	public void archivio() {
		// TemporaryFolder makes a new root for each test, so every test gets a different
		// archivio.dir path.
		System.setProperty("archivio.dir", new File(cartella.getRoot(), "archivio").getPath());
	}

	/**
	 * Feeds the records in the given order, then calls processaRecordResidui once before any
	 * result is read; 'R' and 'Q' match the first character that Tracciato.record writes.
	 */
	private ElaboraRecord elabora(String... records) {
		ElaboraRecord elaboraRecord = new ElaboraRecord('R', 'Q');
		for (String r : records)
			elaboraRecord.elabora(r);
		elaboraRecord.processaRecordResidui();
		return elaboraRecord;
	}

	@Test
	public void importaDueNuovePosizioniNellArchivio() throws Exception {
		File file = cartella.newFile("import.txt");
		// The empty line between the two positions is part of the input, and the report must still
		// count exactly two positions.
		Files.write(file.toPath(), Arrays.asList(
				record('R', CF, "2008", "000001", "45201"),
				record('Q', CF, "2008", "000001", "45201", "P02101", "100000", "P01302", "-500"),
				"",
				record('R', "VRDLGU70B02F205X", "2008", "000002", "69201"),
				record('Q', "VRDLGU70B02F205X", "2008", "000002", "69201", "Q00101", "50000")));

		String report = new MainCtrl().importa(file);

		// Only the report's leading lines are checked, up to the line for the first position.
		assertTrue(report, report.startsWith("Posizioni elaborate: 2\nPosizioni memorizzate: 2\nPosizioni non memorizzate: 0\n"
				+ "Posizione 1: progressivo 000001, cod. att 45201, anno 2008, memorizzato\n"));
		assertEquals(2, new PosizioneSet().getChiaviArchivio().size());
		// The lookup key uses the numeric year and the activity code of the first position; the
		// progressivo is not part of it.
		Posizione letta = new PosizioneSet().getDocumento(new ChiaveStudio(CF, 2008, "45201"));
		assertEquals("100000", ((GericoModel) letta.getCampi().get("P02101")).getValue());
		assertEquals("-500", ((GericoModel) letta.getCampi().get("P01302")).getValue());
		// "PA" is the value Tracciato.record writes after the activity code in every record.
		assertEquals("PA", letta.getChiave().getModelloDic());
	}

	@Test
	public void testaCheNonSuperaIControlliFormali() {
		// Each row breaks one field of an otherwise valid position: {activity code, progressivo,
		// year, expected start of the message}.
		String[][] casi = { { "4520A", "000001", "2008", "Codice attivita non valido" },
				{ "45201", "000000", "2008", "Progressivo questionario non valido" },
				{ "45201", "000001", "2007", "Anno modello non valido" } };
		for (String[] caso : casi) {
			// The Q record carries no field pairs, since only the formal check of the key fields
			// is under test.
			ElaboraRecord er = elabora(record('R', CF, caso[2], caso[1], caso[0]), record('Q', CF, caso[2], caso[1], caso[0]));
			assertTrue(er.getDiagnosticaSB().toString(), er.getDiagnosticaSB().toString().startsWith("\n\nRecord 1\n(*)" + caso[3]));
			assertEquals(0, er.contaStudi());
		}
	}

	@Test
	public void recordNonValidi() {
		String testa = record('R', CF, "2008", "000001", "45201");
		// The first record is the header with its type character replaced by X, and the valid
		// header that follows it is still reported as not valid.
		ElaboraRecord er = elabora("X" + testa.substring(1), testa);
		assertEquals("\n\nRecord 1\n(*)Record non conforme alle specifiche: non e' ne' di tipo R ne' Q"
				+ "\n\nRecord 2\n(*)Record non valido", er.getDiagnosticaSB().toString());

		er = elabora(testa, record('Q', "VRDLGU70B02F205X", "2008", "000001", "45201"));
		// The two records have different tax codes. The expected text keeps its double space
		// exactly as the message is compared.
		assertEquals("\n\nRecord 1\n(*)Record non  valido\n\nRecord 2\n(*)Record non  valido", er.getDiagnosticaSB().toString());
		assertEquals(0, er.contaStudi());
		assertFalse(new PosizioneSet().posizioneInArchivio(new ChiaveStudio(CF, 2008, "45201")));
	}

	@Test
	public void posizioneGiaInArchivioNonMemorizzata() {
		String[] records = { record('R', CF, "2008", "000001", "45201"), record('Q', CF, "2008", "000001", "45201", "P02101", "1") };
		elabora(records);
		// The first run stores the position, so the second run with the same records finds it
		// already in the archive.
		ElaboraRecord er = elabora(records);
		assertArrayEquals(new int[] { 1, 0, 1 }, er.arrayDatiRiepilogo());
		assertTrue(er.getDiagnosticaSB().toString().endsWith("gia' presente su base informativa locale"));
	}

	@Test
	public void campiNonConformi() {
		// P99999 is a code the import does not expect, and "12A" is not a number for P02101, so
		// the test expects one diagnostic line for each.
		ElaboraRecord er = elabora(record('R', CF, "2008", "000001", "45201"),
				record('Q', CF, "2008", "000001", "45201", "P99999", "1", "P02101", "12A"));
		assertArrayEquals(new int[] { 1, 0, 1 }, er.arrayDatiRiepilogo());
		assertTrue(er.getDiagnosticaSB().toString().endsWith("(*) Posizione non conforme alle specifiche\n"
				+ "(*)Campo P99999 non previsto\n(*)Ricavi dichiarati non valido\n"));
		// Column 4 of the first row of the study summary holds the outcome text.
		assertEquals("non memorizzato", ((java.util.Vector) er.getConsuntivoStudi().elementAt(0)).elementAt(4));
	}
}
