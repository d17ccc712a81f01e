package beansModel;

/** An amount in euro that may be negative: a leading '-' is allowed before the digits. */
public class ValutaNumericModelConSegno extends ValutaNumericModel {

	public ValutaNumericModelConSegno(String code, String description, int length) {
		super(code, description, length);
	}

	protected boolean valoreValido(String value) {
		return super.valoreValido(value.startsWith("-") ? value.substring(1) : value);
	}

	public double getNumericValue() {
		return doubleValue();
	}
}
