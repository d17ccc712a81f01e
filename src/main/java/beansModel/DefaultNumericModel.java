package beansModel;

/** A number of digits only, at most length of them; "0" by default. */
public class DefaultNumericModel extends GericoModel {

	private int length;

	public DefaultNumericModel(String code, String description, int length) {
		super(code, description);
		this.length = length;
		setDefaultValue();
	}

	protected boolean valoreValido(String value) {
		return value.matches("\\d{1," + length + "}");
	}

	protected String getDefaultValue() {
		return "0";
	}

	public double doubleValue() {
		return Double.parseDouble(getValue());
	}
}
