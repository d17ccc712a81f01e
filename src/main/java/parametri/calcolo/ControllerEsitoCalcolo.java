package parametri.calcolo;

import beansModel.GericoModel;

import common.Messaggio;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Shows the results of a calculation, unless silent. The vector holds the tipo reddito, the fields
 * table, the euro flag, the PosizioneCtrl and the high VAT rate flag.
 */
public class ControllerEsitoCalcolo {

	public ControllerEsitoCalcolo(Vector param, boolean silenzioso) {
		if (silenzioso)
			return;
		Hashtable campi = (Hashtable) param.elementAt(1);
		boolean imprese = param.elementAt(0).equals("2");
		StringBuffer testo = new StringBuffer();
		testo.append(valore(campi, "Congruita").equals("1") ? "Posizione congrua" : "Posizione non congrua");
		if (imprese)
			testo.append("\nMaggior ricavo: ").append(valore(campi, "MaggiorRicavo"));
		else
			testo.append("\nMaggiori compensi: ").append(valore(campi, "MaggioriCompensi"));
		testo.append("\nAliquota IVA media: ").append(Double.parseDouble(valore(campi, "AliquotaIvaMedia")) / 100).append("%");
		testo.append("\nIVA dovuta: ").append(valore(campi, "IvaDovuta"));
		if (((Boolean) param.elementAt(4)).booleanValue())
			testo.append("\nAliquota IVA media superiore al 20%");
		new Messaggio().lanciaMessaggio(null, testo.toString(), "I");
	}

	private String valore(Hashtable campi, String codice) {
		return ((GericoModel) campi.get(codice)).getValue();
	}
}
