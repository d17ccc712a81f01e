package beansModel;

/** A number of at most length digits between min and max, both included. */
public class RangeNumericModel extends DefaultNumericModel {

	private long min;
	private long max;

	public RangeNumericModel(String code, String description, int length, long min, long max) {
		super(code, description, length);
		this.min = min;
		this.max = max;
	}

	protected boolean valoreValido(String value) {
		return super.valoreValido(value) && Long.parseLong(value) >= min && Long.parseLong(value) <= max;
	}
}
