package modelEntity;

/** Builds records of the import file (see DESIGN.md) for the tests. */
public class Tracciato {

	/** campi: code and value pairs, written from character 128 on. */
	public static String record(char tipo, String codFisc, String anno, String progressivo, String codAtt, String... campi) {
		StringBuffer record = new StringBuffer(tipo + String.format("%-16s%78s", codFisc, ""));
		record.append(anno).append(progressivo).append(codAtt).append("PA").append(String.format("%16s", "0"));
		for (int i = 0; i < campi.length; i += 2)
			record.append(String.format("%-6s%16s", campi[i], campi[i + 1]));
		return record.toString();
	}
}
