/*
 * Tests PdfLib by writing PDFs into a temporary folder and reading them back with PDFBox. One test
 * merges two generated files and stamps text on one page of the result. The other builds a new
 * document with a TrueType font, aligned text and a watermark. Testo pulls out one page's text and
 * records the x where each text run starts, so the tests can check placement as a number.
 */
package libreria.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PdfLibTest {

	@Rule
	public TemporaryFolder cartella = new TemporaryFolder();

	/** The text of each page, and the x where each run of text starts. */
	private static class Testo extends PDFTextStripper {
		/**
		 * Collects a "text@x" line for every run written, across every page this instance
		 * extracts.
		 */
		StringBuffer inizi = new StringBuffer();

		protected void writeString(String testo, List<TextPosition> posizioni) throws IOException {
			// Takes the x of the run's first glyph in direction-adjusted coordinates, rounded to a
			// whole number.
			inizi.append(testo).append('@').append(Math.round(posizioni.get(0).getXDirAdj())).append('\n');
			// Keeps the normal extraction, so getText still returns the text.
			super.writeString(testo, posizioni);
		}

		String pagina(PDDocument pdf, int pagina) throws IOException {
			setStartPage(pagina);
			setEndPage(pagina);
			// With the start and end set to the same page, getText returns only that page; trim
			// removes the trailing line separators.
			return getText(pdf).trim();
		}
	}

	/**
	 * Writes a file with the given number of pages, each printing "nome i" at (100, 700) in size
	 * 12. A new page is only added from the second page on.
	 */
	private String pdf(String nome, int pagine) throws Exception {
		String path = new File(cartella.getRoot(), nome).getPath();
		PdfLib pdf = new PdfLib(path);
		for (int i = 1; i <= pagine; i++) {
			if (i > 1)
				pdf.addNewPage();
			pdf.printText(100, 700, nome + " " + i, 12);
		}
		pdf.documentClose();
		return path;
	}

	@Test
	public void unioneConTestoStampato() throws Exception {
		Vector<String> files = new Vector<String>();
		files.add(pdf("PRIVACY", 2));
		files.add(pdf("AN1", 3));
		String out = new File(cartella.getRoot(), "out.pdf").getPath();
		PdfLib unione = new PdfLib(files, out);
		unione.printText(2, 300, 500, "TIMBRO", 12);
		unione.close();

		try (PDDocument pdf = Loader.loadPDF(new File(out))) {
			Testo testo = new Testo();
			assertEquals(5, pdf.getNumberOfPages());
			// The expected order has all three AN1 pages placed between the first and second
			// PRIVACY pages.
			String[] attese = { "PRIVACY 1", "AN1 1", "AN1 2", "AN1 3", "PRIVACY 2" };
			for (int i = 0; i < attese.length; i++)
				assertTrue(testo.pagina(pdf, i + 1), testo.pagina(pdf, i + 1).startsWith(attese[i]));
			// Page 2 is the first AN1 page, which shows that the page argument of printText counts
			// from 1 over the merged output.
			assertTrue(testo.pagina(pdf, 2).contains("TIMBRO"));
		}
	}

	@Test
	public void nuovoDocumentoConFontTrueType() throws Exception {
		String out = new File(cartella.getRoot(), "out2.pdf").getPath();
		// The font file must exist at this system path, or the test cannot run.
		PdfLib pdfLib = new PdfLib(out, "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf");
		pdfLib.printText(100, 700, "POSIZIONE", 18);
		pdfLib.printText(300, 650, "DESTRA", 18, 'S');
		pdfLib.addBozza(200, 300, "BOZZA", 40);
		pdfLib.addNewPage();
		pdfLib.printText(100, 550, "SINISTRA", 18, 'D');
		pdfLib.documentClose();

		try (PDDocument pdf = Loader.loadPDF(new File(out))) {
			Testo testo = new Testo();
			assertEquals(2, pdf.getNumberOfPages());
			String prima = testo.pagina(pdf, 1);
			assertTrue(prima, prima.contains("POSIZIONE") && prima.contains("DESTRA") && prima.contains("BOZZA"));
			assertEquals("SINISTRA", testo.pagina(pdf, 2));
			// SINISTRA, printed with 'D', must start exactly at the x it was given.
			assertTrue(testo.inizi.toString(), testo.inizi.toString().contains("SINISTRA@100"));
			PDResources risorse = pdf.getPage(0).getResources();
			// Uses the first font listed in page 1's resources, the one that POSIZIONE and DESTRA
			// were printed with.
			PDFont font = risorse.getFont(risorse.getFontNames().iterator().next());
			assertTrue(font.getName().contains("DejaVuSans"));
			// right-aligned at 300: the text starts one text width before it
			long inizioDestra = Math.round(300 - font.getStringWidth("DESTRA") / 1000 * 18);
			assertTrue(testo.inizi.toString(), testo.inizi.toString().contains("DESTRA@" + inizioDestra));
		}
	}
}
