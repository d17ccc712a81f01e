/*
 * Checks fixed-position text records one at a time and groups them into blocks. Each block opens
 * with a header record, whose first character equals charRecordTesta, followed by records of the
 * other accepted type. elabora validates each record, processa compares it with the previous one
 * to spot a finished block or a key mismatch, and scriviDocumento saves a finished block as a
 * Posizione and adds a summary row. Messages accumulate in diagnosticaSB, and
 * processaRecordResidui must be called after the last record.
 */
package modelEntity;

import beansModel.CodAttModel;
import beansModel.ControlloFormaleException;
import beansModel.ProgressivoStudioModel;
import beansModel.RangeNumericModel;

import java.util.Vector;

import modelSession.ChiaveStudio;
import modelSession.Posizione;

public class ElaboraRecord {

	String LINE_SEPARATOR = System.getProperty("line.separator");

	/**
	 * Static, so all instances share the two type characters, and building a new instance changes
	 * them for the others.
	 */
	private static char charRecordCoda ;
	private static char charRecordTesta ;
	private boolean daScartare;

	/** Vettore in cui sono inseriti i dati letti per ogni singolo modello dichiarativo */
	private Vector recordLetti = new Vector();

	/** Indice del record corrispondente alla lettura attuale */
	private int posizioneRecord = 0;

	/** Record st. */
	private StringBuffer recordST = null;

	/** Diagnostica accumulata in un oggetto StringBuffer. */
	private StringBuffer diagnosticaSB = new StringBuffer();
	
	/** Datti finali accumulati in un oggetto StringBuffer. */
	private StringBuffer outputSB = new StringBuffer();

	/** Vettore contenente i dati per generare il quadro iniziale del report in diagnostica */
	private Vector consuntivoStudi = new Vector();

	private String codiceStudio = null;
	/**
	 * Gets one entry for each block written, holding a running character offset into diagnosticaSB
	 * computed at the end of scriviDocumento.
	 */
	private Vector calcolaLunghezzaPosizione = new Vector() ;
	/**
	 * Length of diagnosticaSB just before the current message, used to measure how many characters
	 * the message added.
	 */
	private long lunghezzaPrimaErrore = 0;
	/**
	 * Characters of diagnostics counted toward the next block's offset: the previous block's own
	 * report plus the error messages added since.
	 */
	private long lunghezzaDiagnosticaErrore = 0 ;

	private int contaStudi;

	private int contaStudiMemorizzati;

	private String tipoReddito = "";
	/**
	 * Together with indiciDaIncrementare, tracks runs of consecutive records of neither type: a
	 * record directly after the last one counted increments it, and a gap resets it to 0.
	 */
	private int incrementaRecordErrati = 1;
	private int indiciDaIncrementare = 0 ;
	/**
	 * Static and shared by all instances. Holds messages for records of neither type that arrive
	 * while a block is open, and is merged into diagnosticaSB when that block is closed.
	 */
	private static StringBuffer appoDiagnosticaSB = new StringBuffer();

	private boolean studi_x = false;

	/**
	 * Reused by getChiaveDoc to validate the activity code before a key is built.
	 */
	private CodAttModel codAttModel = new CodAttModel("CodiceAttivita","Codice attivita\'");

	/** Indici per il consuntivo studi */
	private static final int INDICE_ANNO = 3;
	private static final int INDICE_CODICE_ATTIVITA = 1;
	private static final int INDICE_PROGRESSIVO = 0;
	private static final int INDICE_CODICE_STUDIO = 2;
	private static final int INDICE_FLAG_ELABORAZIONE = 5;
	private static final int INDICE_FLAG_MEMORIZZAZIONE = 4;
	/**
	 * Shares index 5 with INDICE_FLAG_ELABORAZIONE.
	 */
	private static final int INDICE_RIGA = 5;

	/** Valore da attribuire al flag di memorizzazione per indicare che il modello dichiarativo
	 non ha informazioni significative */
	private static final String VALORE_NESSUNA_INFORMAZIONE = "";

	/** Valori del flag di memorizzazione e corrispondenti valori della colonna Stato di
	 memorizzazione del report. Questi valori sono attribuiti al campo agli Indici del
	 consuntivo studi corrispondente alla persistenza dello studio.*/
	private static final String VALORE_MEMORIZZAZIONE_RIUSCITA = "memorizzato";
	private static final String VALORE_MEMORIZZAZIONE_NON_RIUSCITA = "non memorizzato";
	private static final String VALORE_MEMORIZZAZIONE_NON_RICHIESTA = "";

	/** Valore del campo Stato elaborazione che indica che il processo di persistenza
	 del modello dichiarativo non e' riuscito perche' lo studio e' non conforme alle
	 specifiche. */
	private static final String VALORE_STUDIO_NON_CONFORME = "non memorizzato";

	/** Valore del campo Stato elaborazione che indica che il processo di persistenza
	 del modello dichiarativo non e' riuscito perche' sulla base informativa locale e'
	 gia' esiste su memorizzato uno studio con la stessa chiave.*/
	private static final String VALORE_CHIAVE_STUDIO_ESISTENTE = "non memorizzato";

	/** Messaggi dell'area di diagnostica. */
	private static final String MSG_CHIAVE_STUDIO_ESISTENTE =
		"(*) La Posizione non puo\' essere memorizzata perche\' una Posizione con " +
		"la stessa chiave e\' gia\' presente su base informativa locale";

	private static final String MSG_STUDIO_MEMORIZZATO =
		"(*) Posizione memorizzato con successo";

	private static final String MSG_STUDIO_NON_CONFORME =
		"(*) Posizione non conforme alle specifiche";

	/**
	 * Holds the blocks processed, the blocks saved, and their difference, in that order.
	 */
	public int[] arrayDatiRiepilogo(){
		int arrayDatiRiepilogo[] = new int [3];
		arrayDatiRiepilogo[0] = contaStudi;
		arrayDatiRiepilogo[1] = contaStudiMemorizzati;
		arrayDatiRiepilogo[2] = contaStudiNonMemorizzati();
		return arrayDatiRiepilogo;
	}

	/**
	 * Costruttore. Riceve i caratteri che identificano i record di testa e di coda.
	 */
	public ElaboraRecord(char head, char coda) {
		charRecordTesta=head;
		charRecordCoda=coda;
	}

	public int contaStudi(){
		return contaStudi;
	}

	public int contaStudiNonMemorizzati(){
		// Never negative, because each save in scriviDocumento follows the contaStudi increment
		// for the same block.
		return contaStudi - contaStudiMemorizzati;
	}

	/**
	 * The record must not be empty, since charAt(0) then throws StringIndexOutOfBoundsException.
	 */
	public void elabora(String recordGiuseppe){
		recordST = new StringBuffer(recordGiuseppe);
		boolean datiFormaliOK = true;
		// posizioneRecord starts at 0 and is raised before use, so the first record read is
		// reported as Record 1.
		posizioneRecord++;
		// A record whose first character matches neither type is rejected; where its message goes
		// depends on what is pending in recordLetti.
		if(!(isRecordTesta(recordGiuseppe)) && !(isRecordCoda(recordGiuseppe)))
		{
			lunghezzaPrimaErrore=diagnosticaSB.length() ;
			if(!(recordLetti.isEmpty())){
			  // A header still waiting with no other record is discarded together with this
			  // record, and both are reported.
			  if(isRecordTesta((String) recordLetti.elementAt(recordLetti.size()-1)))
			  {
				recordLetti.removeElementAt(recordLetti.size()-1);
				diagnosticaSB.append(LINE_SEPARATOR+LINE_SEPARATOR);
				diagnosticaSB.append("Record "+(posizioneRecord-1)).append(LINE_SEPARATOR).append("(*)Record non valido").append(LINE_SEPARATOR+LINE_SEPARATOR);
				diagnosticaSB.append("Record "+posizioneRecord).append(LINE_SEPARATOR).append("(*)Record non conforme alle specifiche: non e\' ne\' di " +
					"tipo " + 'R' + " ne\' "  + 'Q');
				} 
			 else{
						// When the open block already holds more than a header, the message is
						// held back in appoDiagnosticaSB. The early return leaves the block open
						// and the run counter untouched.
						appoDiagnosticaSB.append(LINE_SEPARATOR+LINE_SEPARATOR);
						appoDiagnosticaSB.append("Record " + posizioneRecord + LINE_SEPARATOR).append("(*)Record non conforme alle specifiche: non e\' ne\' di " +
					"tipo " + 'R' + " ne\' "  + 'Q');
						return;
				}
			  }else{
				
				diagnosticaSB.append(LINE_SEPARATOR+LINE_SEPARATOR);
				diagnosticaSB.append("Record "+posizioneRecord).append(LINE_SEPARATOR).append("(*)Record non conforme alle specifiche: non e\' ne\' di " +
					"tipo " + 'R' + " ne\' "  + 'Q');
				}
			// With records of neither type at positions 3 and 4: at 3 the index isn't 2, so the
			// counter resets to 0 and the index becomes 3. At 4 the index equals 3, so the counter
			// becomes 1.
			if (indiciDaIncrementare == (posizioneRecord-1) )
					{ indiciDaIncrementare = posizioneRecord;
						incrementaRecordErrati++;
					} 
				else{ incrementaRecordErrati = 0;
					indiciDaIncrementare = posizioneRecord;
					 }
			datiFormaliOK = false ;
			lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
			// Writes whatever remains in recordLetti; if it is empty, scriviDocumento returns at
			// once.
			scriviDocumento(true);
			return ;
		}


		// Only header records get field checks; the other type goes straight to recordLetti.
		if ((recordST.toString().charAt(0) == charRecordTesta))
		{
			String codiceAttivita="";
			try{
				// Each check throws ControlloFormaleException, whose message is logged, and the
				// header is then dropped without entering recordLetti.
				CodAttModel codAttModelTesta = new CodAttModel("CodiceAttivita","Codice attivita");
				codiceAttivita=(getCodAtt(recordGiuseppe)) ;
				codAttModelTesta.setValue(codiceAttivita);
			}catch(ControlloFormaleException cfex){
				lunghezzaPrimaErrore=diagnosticaSB.length() ;
				diagnosticaSB.append(LINE_SEPARATOR+LINE_SEPARATOR);
				diagnosticaSB.append("Record " + posizioneRecord).append(LINE_SEPARATOR);
				diagnosticaSB.append("(*)").append(cfex.getMessage());
				lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
				scriviDocumento(true);
				return ; 
			}
			ProgressivoStudioModel progressivoStudioModel;
			try{
				// Six characters at offsets 99 to 105, with the value allowed from 1 to 999999.
				progressivoStudioModel=new ProgressivoStudioModel("Progressivo", "Progressivo questionario", 6 , 1 , 999999) ;
				progressivoStudioModel.setValue(getProg(recordGiuseppe));
			}catch(ControlloFormaleException cfex){
				lunghezzaPrimaErrore=diagnosticaSB.length() ;
				diagnosticaSB.append(LINE_SEPARATOR+LINE_SEPARATOR);
				diagnosticaSB.append("Record " + posizioneRecord).append(LINE_SEPARATOR);
				diagnosticaSB.append("(*)").append(cfex.getMessage());
				lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
				scriviDocumento(true);
				return ; 
			}
			// Both bounds are 2008, so the check accepts that year alone.
			long limiteInfAnno=2008;
			long limiteSupAnno=2008;
			try{
			RangeNumericModel range= new RangeNumericModel("Anno", "Anno modello", 4 , limiteInfAnno , limiteSupAnno);
			range.setValue(getAnno(recordGiuseppe));
           }catch(ControlloFormaleException cfex){
           	
				lunghezzaPrimaErrore=diagnosticaSB.length() ;
				diagnosticaSB.append(LINE_SEPARATOR+LINE_SEPARATOR);
				diagnosticaSB.append("Record " + posizioneRecord).append(LINE_SEPARATOR);
				diagnosticaSB.append("(*)").append(cfex.getMessage());
				lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
				scriviDocumento(true);
				return ; 
			}
				String euro =getEuro(recordGiuseppe) ;
				if(euro.equals("0"))
				{
					lunghezzaPrimaErrore=diagnosticaSB.length() ;
				diagnosticaSB.append(LINE_SEPARATOR+LINE_SEPARATOR);
				diagnosticaSB.append("Record " + posizioneRecord).append(LINE_SEPARATOR);
				diagnosticaSB.append("(*)").append("Il campo Euro e' errato");
				lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
				scriviDocumento(true);
				return ; 
				}
		}
		
		if (datiFormaliOK)
		{
			// processa decides whether this record closes, extends or breaks the pending block.
			recordLetti.addElement(recordGiuseppe);
			processa();
		}
}

	/**
	 * These fixed offsets need records long enough, or substring throws
	 * StringIndexOutOfBoundsException.
	 */
	private String getAnno(String record){
		return record.substring(95,99);
	}
	

public Vector getCalcolaLunghezzaPosizione() {
		return calcolaLunghezzaPosizione;
	}

	/**
	 * The key is built from tax code, year and activity code. The method returns null when the
	 * activity code fails validation, and a non-numeric year throws an uncaught
	 * NumberFormatException.
	 */
	private ChiaveStudio getChiaveDoc(String record){
	ChiaveStudio chiaveStudio=null;
	try{
		String tmpCodAtt=getCodAtt(record);
		String tmpCodFisc=getCodFisc(record);
		codAttModel.setValue(tmpCodAtt);
		chiaveStudio=new ChiaveStudio(tmpCodFisc,Integer.parseInt(getAnno(record)),tmpCodAtt);
	}catch(ControlloFormaleException cfEx){}
	return chiaveStudio;
	}

	private String getCodAtt(String record){
		return record.substring(105,110);
	}

	private String getCodFisc(String record){
		// Takes characters 1 to 16, trimmed and upper-cased, so tax codes compare regardless of
		// case.
		return record.substring(1,17).trim().toUpperCase();
	}

	
	public Vector getConsuntivoStudi(){
		return consuntivoStudi;
	}

	public StringBuffer getDiagnosticaSB(){
		return diagnosticaSB;
	}
private String getEuro(String record){
	return "1";
	}
private boolean getOmocodice(String record){
		return record.substring(127,128).equals(("1"));
	}
	public StringBuffer getOutputSB() {
		return outputSB;
	}

	private String getProg(String record){
		return record.substring(99,105);
	}

	private String getRecCorr(){
		return (String)recordLetti.elementAt(recordLetti.size()-1);
	}

	/**
	 * Needs at least two pending records.
	 */
	private String getRecPrec(){
		return (String)recordLetti.elementAt(recordLetti.size()-2);
	}

	private String getTipoReddito() {
		return tipoReddito;
	}

	private String getTipoRedditoSK30(String record){
		return record.substring(360,361);
	}

	private String getTipoRedditoSG99(String record){
		return record.substring(360,361);
	}

	private String getTipoRedditoESG73(String record){
		return record.substring(379,380);
	}

	private String getTipoRedditoESG87(String record){
		return record.substring(386,387);
	}

	private boolean isRecordCoda(String record)
	{
		return record.charAt(0)==charRecordCoda;
	}
	private boolean isRecordTesta(String record)
	{
		return record.charAt(0)==charRecordTesta;
	}

	 
	 /* Verifica se si puo' procedere alla persistenza del modello dichiarativo considerando
	 se il modello corrente e quello precedente sono compatibili. Produce in diagnostica
	 i messaggi di errore. */
	 private void processa(){

			// A lone record is kept only if it is a header, since a block must start with one.
			if ( recordLetti.size() == 1){
				if (!(isRecordTesta(getRecCorr()))){
						lunghezzaPrimaErrore=diagnosticaSB.length() ;
					diagnosticaSB.append(LINE_SEPARATOR + LINE_SEPARATOR);
					diagnosticaSB.append("Record " + posizioneRecord).append(LINE_SEPARATOR).append("(*)Record non  valido");
					lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
					recordLetti.removeAllElements();
				}	
					
				return;
			}
			boolean recordPrecedenteTesta=isRecordTesta(getRecPrec());
			boolean recordCorrenteTesta=isRecordTesta(getRecCorr());
			ChiaveStudio chiavePrec=getChiaveDoc(getRecPrec());
			
			ChiaveStudio chiaveCorr=getChiaveDoc(getRecCorr());
			// Two headers in a row leave the first with no records, so only it is dropped. A
			// header followed by a record with a different key drops and reports both.
			if (recordPrecedenteTesta){
			if(recordCorrenteTesta){
				rimuoviRecPrec();
				lunghezzaPrimaErrore=diagnosticaSB.length() ;
				diagnosticaSB.append(LINE_SEPARATOR + LINE_SEPARATOR);
				diagnosticaSB.append("Record "+(posizioneRecord-1)).append(LINE_SEPARATOR).append("(*)Record non  valido");
				lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
			}
			else	if(!(chiavePrec.equals(chiaveCorr))){
				 
				rimuoviRecPrec();
				rimuoviRecCorr();
				lunghezzaPrimaErrore=diagnosticaSB.length() ;
				diagnosticaSB.append(LINE_SEPARATOR + LINE_SEPARATOR);
				diagnosticaSB.append("Record "+(posizioneRecord-1)).append(LINE_SEPARATOR).append("(*)Record non  valido").append(LINE_SEPARATOR).append(LINE_SEPARATOR);
				diagnosticaSB.append("Record "+posizioneRecord).append(LINE_SEPARATOR).append("(*)Record non  valido");
				lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
				return;
			}}
			else { if(recordCorrenteTesta){
				
				scriviDocumento(false);
				if (appoDiagnosticaSB.length() > 0){
						diagnosticaSB.append(appoDiagnosticaSB.toString());
						lunghezzaDiagnosticaErrore +=  appoDiagnosticaSB.length() ;
						appoDiagnosticaSB.setLength(0);
					}
			} else{
					// Keys are compared record to record, so equal keys extend the block. With
					// different keys, scriviDocumento(false) writes the block without the current
					// record and re-adds it, and rimuoviRecCorr then removes it, leaving
					// recordLetti empty.
					if(!(chiavePrec.equals(chiaveCorr))){	
					lunghezzaPrimaErrore=diagnosticaSB.length() ;
					diagnosticaSB.append(LINE_SEPARATOR + LINE_SEPARATOR);
				    diagnosticaSB.append("Record " + posizioneRecord).append(LINE_SEPARATOR).append("(*)Record non  valido");
					diagnosticaSB.append(appoDiagnosticaSB.toString());
					lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
					scriviDocumento(false) ;
					rimuoviRecCorr() ;
					appoDiagnosticaSB.setLength(0) ;
				
			}}
			
	 }}

	/**
	 * Handles end of input: a lone header is reported as invalid, and any other pending block is
	 * written with its last record included.
	 */
	public void processaRecordResidui()
	{
		if (recordLetti.isEmpty() == false)
		{
			if (isRecordTesta((String) recordLetti.firstElement()))
			{
				if(recordLetti.size()==1){
							diagnosticaSB.append(LINE_SEPARATOR + LINE_SEPARATOR);
							diagnosticaSB.append("Record " + posizioneRecord).append(LINE_SEPARATOR).append("(*)Record non valido");
				}else{
					scriviDocumento(true);
					if (appoDiagnosticaSB.length() > 0){
						diagnosticaSB.append(appoDiagnosticaSB.toString());
						appoDiagnosticaSB.setLength(0);
					}
				}
			}
			else
			{				
				scriviDocumento(true);
				if (appoDiagnosticaSB.length() > 0){
					diagnosticaSB.append(appoDiagnosticaSB.toString());
					appoDiagnosticaSB.setLength(0);
				}
			}
		}
	}
	
	private void rimuoviRecCorr() {
		recordLetti.removeElementAt(recordLetti.size()-1);
	}

	private void rimuoviRecPrec() {
		recordLetti.removeElementAt(recordLetti.size()-2);
	}
	
	/**
	 * residuo true writes every pending record. residuo false holds back the last one, which
	 * starts the next block. A single pending record is reported as invalid instead of being
	 * written.
	 */
	private void scriviDocumento(boolean residuo){
			String appoRecCorr=null;
			if(recordLetti.isEmpty()){ 
				return;
			}
			if( recordLetti.size() == 1 ){

				lunghezzaPrimaErrore=diagnosticaSB.length() ;
				diagnosticaSB.append(LINE_SEPARATOR + LINE_SEPARATOR);
				diagnosticaSB.append("Record "+(posizioneRecord-1)).append(LINE_SEPARATOR).append("(*)Record non  valido");
				lunghezzaDiagnosticaErrore +=  diagnosticaSB.length() -lunghezzaPrimaErrore ;
				rimuoviRecCorr();
				return;
			}
			Vector riga = new Vector();
			PosizioneSet dsDocumento = new PosizioneSet();
			String prec=(String) recordLetti.elementAt(0) ;
			Posizione documento = new Posizione(getChiaveDoc(prec) ,true );
			// Elements must be inserted in ascending index order, because insertElementAt needs
			// the index not to exceed the size. Fields are read from the second-to-last pending
			// record before any removal.
			riga.insertElementAt(getProg(getRecPrec()), INDICE_PROGRESSIVO); 
			riga.insertElementAt(getCodAtt(getRecPrec()), INDICE_CODICE_ATTIVITA);
			riga.insertElementAt(codiceStudio, INDICE_CODICE_STUDIO);
			riga.insertElementAt(getAnno(getRecPrec()), INDICE_ANNO);
			riga.insertElementAt(VALORE_NESSUNA_INFORMAZIONE,INDICE_FLAG_MEMORIZZAZIONE); 
			riga.insertElementAt(VALORE_NESSUNA_INFORMAZIONE,INDICE_FLAG_ELABORAZIONE); 

			// Se la scrittura e' in chiusura del flusso, considero anche l'ultimo record altrimenti non lo considero
			if (!residuo){
				appoRecCorr = (String) recordLetti.elementAt(recordLetti.size()-1);
				// After this removal, getRecPrec below reads the element second from the end of
				// the shortened vector.
				recordLetti.removeElementAt(recordLetti.size()-1);
			}
	contaStudi++ ;
	// The elaboration column holds the block's sequence number.
	riga.setElementAt(Integer.toString(contaStudi),INDICE_FLAG_ELABORAZIONE);

			long lunghezza=0 ;
	// Posizione checks the records itself and supplies the error text when they don't conform.
	if(!documento.leggiRecords(recordLetti)){

				lunghezza=diagnosticaSB.length();
				diagnosticaSB.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
				riga.setElementAt(VALORE_STUDIO_NON_CONFORME, INDICE_FLAG_MEMORIZZAZIONE);
				diagnosticaSB.append("Posizione "+contaStudi+", Cod. att : "+getCodAtt(getRecPrec())).append(LINE_SEPARATOR);
				diagnosticaSB.append("(*) Posizione non conforme alle specifiche").append(LINE_SEPARATOR);


				diagnosticaSB.append(documento.getMessaggioErrore());



			}else{
				lunghezza=diagnosticaSB.length();
				diagnosticaSB.append(LINE_SEPARATOR).append(LINE_SEPARATOR);
	 // The block is saved only when its key is absent or the stored entry's eliminated flag equals
	 // "1".
	 if( dsDocumento.posizioneInArchivio( getChiaveDoc(getRecPrec()) )
  &&!( (dsDocumento.getDocumento(getChiaveDoc(getRecPrec())) ).getFlagEliminato().equals("1") )){
					riga.setElementAt(VALORE_STUDIO_NON_CONFORME, INDICE_FLAG_MEMORIZZAZIONE);
					diagnosticaSB.append("Posizione "+contaStudi+", Cod. att : "+getCodAtt(getRecPrec())).append(LINE_SEPARATOR);
					diagnosticaSB.append(MSG_CHIAVE_STUDIO_ESISTENTE);
				}else{
					documento.salva();
					contaStudiMemorizzati++;
					riga.setElementAt(VALORE_MEMORIZZAZIONE_RIUSCITA, INDICE_FLAG_MEMORIZZAZIONE);
					diagnosticaSB.append("Posizione "+contaStudi+", Cod. att : "+getCodAtt(getRecPrec())).append(LINE_SEPARATOR);
					diagnosticaSB.append(MSG_STUDIO_MEMORIZZATO);
				}
			}

			// Only the held-back record, if any, survives to start the next block.
			if (residuo){
				recordLetti.removeAllElements();
			}else{
				recordLetti.removeAllElements();
				recordLetti.addElement(appoRecCorr);
			}
			long lunghezzaBloccoDocumento=diagnosticaSB.length()-lunghezza  ;
			long lunghezzaIndice=0  ;
			// Example: if 30 error characters precede the first block, its entry is 30 + 70 = 100.
			// If that block's report takes 200 characters and 10 more error characters follow, the
			// next entry is 100 + 210 = 310.
			if(contaStudi==1){
			lunghezzaIndice=lunghezzaDiagnosticaErrore+70;
			calcolaLunghezzaPosizione.addElement(Integer.valueOf((int) lunghezzaIndice)) ;
			}else{
			lunghezzaIndice=(lunghezzaDiagnosticaErrore+(((Integer)calcolaLunghezzaPosizione.lastElement()).longValue()));
			calcolaLunghezzaPosizione.addElement(Integer.valueOf((int) lunghezzaIndice)) ;
			}

			// The next block's offset starts counting from this block's own report length.
			lunghezzaDiagnosticaErrore=lunghezzaBloccoDocumento;
				consuntivoStudi.addElement(riga);
    
  }
      public void setDaScartare(boolean daScartare)
	{
		this.daScartare = daScartare;
	 }
	private void setTipoReddito(String tipoReddito) {
		this.tipoReddito = tipoReddito;
	 }

}
