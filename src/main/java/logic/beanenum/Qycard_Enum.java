package logic.beanenum;

/**
 * Operations on an enterprise reading card (ActivateEcardAction "type").
 */
public enum Qycard_Enum {
	/** 激活 */
	ACTIVATE("1");

	private final String value;

	Qycard_Enum(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
