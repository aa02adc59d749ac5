package galrefen;

/**
 * Eine Aenderung eines Parameters: wer sie macht, welcher Parameter, welcher Wert.
 */
public class CAdjustment {
	private int source;
	private int parameter;
	private double value;

	public CAdjustment(int source, int parameter, double value) {
		this.source = source;
		this.parameter = parameter;
		this.value = value;
	}

	/**
	 * @return die Id des Absenders (CUiObjectParameter.id_count)
	 */
	public int getSourceID() {
		return source;
	}

	public int getParameter() {
		return parameter;
	}

	/**
	 * Parameter are whole numbers: the value is rounded.
	 */
	public int getValue() {
		return (int) Math.round(value);
	}
}
