package beansModel;

/** An amount in euro: digits only, at most length of them. */
public class ValutaNumericModel extends DefaultNumericModel {

	public ValutaNumericModel(String code, String description, int length) {
		super(code, description, length);
	}
}
