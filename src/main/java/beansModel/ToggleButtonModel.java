package beansModel;

/** A flag: "1" when set, "0" (the default) when not. */
public class ToggleButtonModel extends GericoModel {

	public ToggleButtonModel(String code, String description) {
		super(code, description);
		setDefaultValue();
	}

	protected boolean valoreValido(String value) {
		return value.equals("0") || value.equals("1");
	}

	protected String getDefaultValue() {
		return "0";
	}
}
