package beansModel;

/**
 * Raised by a bean when a code or a value fails its formal check. The message names the bean's
 * description, for example "Anno modello non valido".
 */
public class ControlloFormaleException extends Exception {

	public ControlloFormaleException(String messaggio) {
		super(messaggio);
	}
}
