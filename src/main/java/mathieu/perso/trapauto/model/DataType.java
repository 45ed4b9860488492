package mathieu.perso.trapauto.model;

/**
 * Kind of a row of the team list, each shown with its own layout.
 */
public enum DataType {
	/**
	 * ME is my own row; ADD is the row that opens the invitation dialog.
	 */
	ME, TEAMMEMBER, ADD, MARK
}
