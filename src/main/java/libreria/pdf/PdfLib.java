/*
 * Writes text into PDF files through the com.lowagie PDF library, in one of two modes. The one-
 * and two-argument constructors open a new Document through a PdfWriter. In that mode the
 * writer-based printText, addBozza and addNewPage calls draw on the current page, and
 * documentClose finishes the file. The Vector constructor instead stamps onto an existing PDF and
 * appends the pages of the other listed files. In that mode the page-numbered printText and
 * addBozza calls draw over a chosen page, and close writes the output. Every drawing call uses the
 * shared font bf, which setFontType can replace between calls.
 */
package libreria.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileOutputStream;
import java.util.Vector;

public class PdfLib{
	/**
	 * Set only by the Vector constructor, so the page-numbered methods and close need an instance
	 * built that way.
	 */
	private PdfStamper stamper;
	private BaseFont bf;
	private int fontSize;
	/**
	 * Set, with writer, only by the path constructors, which the writer-based drawing methods,
	 * addNewPage and documentClose rely on.
	 */
	private Document document;
    private PdfWriter writer;

    public PdfLib(String filePath) throws Exception{
        document = new Document();
        writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
        document.open();
        // CP1252 encoding limits rendered characters to that code page; each print call passes its
        // own size rather than reading fontSize.
        bf = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.EMBEDDED);
		fontSize = 12;
    }
    
    public PdfLib(String filePath, String file) throws Exception{
        document = new Document();
        writer = PdfWriter.getInstance(document, new FileOutputStream(filePath));
        document.open();
        // file is passed to BaseFont.createFont as the font name or font file path.
        bf = BaseFont.createFont( file, BaseFont.CP1252, BaseFont.EMBEDDED);
		fontSize = 12;
    }

	public PdfLib(Vector<String> files, String fileOut) throws Exception{
        // The first listed file is the base document and keeps its pages. The pages of the later
        // files are inserted from page 2 onward. files must not be empty, or elementAt(0) throws.
        bf = BaseFont.createFont("Courier-Bold", BaseFont.CP1252, BaseFont.EMBEDDED);
		fontSize = 12;
		PdfReader reader = new PdfReader(files.elementAt(0));
        stamper = new PdfStamper(reader, new FileOutputStream(fileOut));
		// pageIndex carries over between files, so after a 3-page second file, a 2-page third file
		// lands on pages 5 and 6.
		int pageCount = 0, pageIndex = 2;
		for (int i=1; i<files.size(); i++){
            reader = new PdfReader(files.elementAt(i));
            pageCount = reader.getNumberOfPages();
			// Source pages are taken in order while pageIndex rises. A three-page file fills output
			// pages 2, 3 and 4 with its pages 1, 2 and 3.
			for(int sourcePage=1; sourcePage<=pageCount; sourcePage++){
				// A blank A4 page is inserted first so replacePage has a page at that index to
				// overwrite.
				stamper.insertPage(pageIndex, PageSize.A4);
				stamper.replacePage(reader, sourcePage, pageIndex++);
			}            
        }
	}

	public void close() throws Exception{
		// Finishes and writes the stamped output; page-numbered drawing can't follow it.
		stamper.close();
	}
    
    public void documentClose() throws Exception{
        document.close();
    }

	public void printText(float x, float y, String testo, int size){
		// x and y are in PDF points from the lower-left corner of the current page.
		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(bf, size);
		cb.moveText(x,y);
		cb.showText(testo);
		cb.endText();
	}

    public void printText(float x, float y, String testo, int size, char posizione){
		PdfContentByte cb = writer.getDirectContent();
		cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
		cb.beginText();
		cb.setFontAndSize(bf, size);
        // 'D' puts the text's left edge at x and 'S' puts its right edge at x, so "ABC" with 'S'
        // at x=100 ends at 100. Any other character starts the text at x.
        if(posizione=='D' || posizione=='S'){
            cb.showTextAligned(posizione=='D'?Element.ALIGN_LEFT:Element.ALIGN_RIGHT, testo, x, y, 0);
        }else{
            cb.moveText(x,y);
            cb.showText(testo);
        }
		cb.endText();
	}

	public void setFontType(String type) throws Exception{
		bf = BaseFont.createFont(type, BaseFont.CP1252, BaseFont.EMBEDDED);
	}

	public void printText(int page, float x, float y, String text, int size){
		// Page numbers start at 1; the over content draws on top of what the page already shows.
		PdfContentByte cb = stamper.getOverContent(page);
		// Render mode persists in the content's text state, so fill is set in case an earlier
		// addBozza left stroke mode on this page.
		cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
		cb.beginText();
		cb.setFontAndSize(bf, size);
		cb.moveText(x,y);
		cb.showText(text);
		cb.endText();
	}
	
	public void printText(int page, float x, float y, String testo, int size, char posizione){
		PdfContentByte cb = stamper.getOverContent(page);
		cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_FILL);
		cb.beginText();
		cb.setFontAndSize(bf, size);
        if(posizione=='D' || posizione=='S'){
            cb.showTextAligned(posizione=='D'?Element.ALIGN_LEFT:Element.ALIGN_RIGHT, testo, x, y, 0);
        }else{
            cb.moveText(x,y);
            cb.showText(testo);
        }
		cb.endText();
    }
	
	public void addBozza(int pagina, float x, float y, String name, int size){
		PdfContentByte cb = stamper.getOverContent(pagina);
		cb.beginText();
		// Each matrix entry is about 0.7071 in size, giving a 45-degree counter-clockwise rotation
		// of the text about (x, y).
		cb.setTextMatrix((float)Math.cos(Math.PI/4),(float)Math.sin(Math.PI/4),(float)-Math.sin(Math.PI/4),(float)Math.cos(Math.PI/4),x,y);
		// Stroke mode draws glyph outlines without fill and stays in effect for later text on the
		// same content until another call sets fill.
		cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_STROKE);
		cb.setFontAndSize(bf, size);
		cb.showText(name);
		cb.endText();
	}

    /**
     * Draws the same rotated outline text on the current page of the writer-mode document.
     */
    public void addBozza(float x, float y, String name, int size){
        PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setTextMatrix((float)Math.cos(Math.PI/4),(float)Math.sin(Math.PI/4),(float)-Math.sin(Math.PI/4),(float)Math.cos(Math.PI/4),x,y);
		cb.setTextRenderingMode(PdfContentByte.TEXT_RENDER_MODE_STROKE);
		cb.setFontAndSize(bf, size);
		cb.showText(name);
		cb.endText();
    }
	
    /**
     * Runs both modes on files in the working directory and only prints any exception.
     */
    public static void main(String args[]){
        System.out.println("PdfLib example");
        try{
            Vector v = new Vector();
            v.add("PRIVACY.pdf");
            v.add("AN1.pdf");
            PdfLib plib = new PdfLib(v, "out.pdf");
            // Page 2 of out.pdf holds the first page of AN1.pdf.
            plib.printText(2, 546, 737, "0 1", 12);
            plib.printText(2, 103, 677, "A B C D E F 0 0 A 0 1 Z 0 0 0 X", 12);
            plib.close();
                        
            PdfLib plib2 = new PdfLib("out2.pdf");
            plib2.printText(100, 700, "DOCUMENT POSITION", 18);
            // 'S' right-aligns this line at x=100, and addNewPage moves the last line onto page 2.
            plib2.printText(100, 650, "DOCUMENT RIGHT", 18, 'S');
            plib2.addNewPage();
            plib2.printText(100, 550, "DOCUMENT LEFT", 18, 'D');
            plib2.documentClose();            
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
    }

    public void addNewPage() {
        // Later writer-mode drawing goes to the new page.
        document.newPage();
    }
	
}
