package beansModel;

/**
 * A field of a Posizione: code, description and value, the value always kept as a String. Each
 * subclass says which values pass its formal check and which value is its default.
 */
public abstract class GericoModel {

	private String code;
	private String description;
	private String value;

	protected GericoModel(String code, String description) {
		this.code = code;
		this.description = description;
	}

	/** The formal check of the bean. */
	protected abstract boolean valoreValido(String value);

	protected abstract String getDefaultValue();

	public void setCode(String code) throws ControlloFormaleException {
		if (code == null || code.trim().length() == 0)
			throw new ControlloFormaleException("Codice " + description + " non valido");
		this.code = code;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) throws ControlloFormaleException {
		if (value == null || !valoreValido(value))
			throw new ControlloFormaleException(description + " non valido");
		this.value = value;
	}

	public void setDefaultValue() {
		value = getDefaultValue();
	}
}
