/*
 * Narrows the numeric bean's formal check so an activity code is accepted only when it is exactly
 * five digits.
 */
package beansModel;

/** An activity code: exactly 5 digits. */
public class CodAttModel extends DefaultNumericModel {

	public CodAttModel(String code, String description) {
		super(code, description, 5);
	}

	protected boolean valoreValido(String value) {
		return value.matches("\\d{5}");
	}
}
