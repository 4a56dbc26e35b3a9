/*
 * Pairs an integer value with its display label, as public mutable fields. The constructor takes
 * the value first.
 */
package drink.water.intake;

public class Choice {
	
	public String label;
	public int value;
	
	public Choice(final int value, final String label) {
		this.label = label;
		this.value = value;
	}

}
