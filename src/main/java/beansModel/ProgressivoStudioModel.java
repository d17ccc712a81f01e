package beansModel;

/** The progressive number of a position in the import file. */
public class ProgressivoStudioModel extends RangeNumericModel {

	public ProgressivoStudioModel(String code, String description, int length, long min, long max) {
		super(code, description, length, min, max);
	}
}
