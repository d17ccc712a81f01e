package common;

import java.awt.Component;
import java.awt.Cursor;

public class MetodiUtili {

	/** Sets the predefined cursor of the given type (for example Cursor.WAIT_CURSOR) on the component. */
	public static void cambiaCursore(int tipoCursore, Component componente) {
		componente.setCursor(Cursor.getPredefinedCursor(tipoCursore));
	}
}
