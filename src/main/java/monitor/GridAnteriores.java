/*
 * A grid of earlier announcements whose three columns each take 33% of the width, with every cell
 * centred.
 */
package monitor;

import java.awt.Rectangle;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/** Anuncios anteriores por pantalla */
class GridAnteriores extends GridRecuerdo {

	public GridAnteriores(Ventana v) {
		super(v);
	}

    @Override
	public void ajustarAnchoColumnas(boolean tresColumnas, Rectangle rec) {
		// E.g. a width of 1000 gives 330 per column; tresColumnas is ignored.
		ancho1 = rec.width * 33 / 100;
		ancho2 = ancho1;
		ancho3 = ancho1;
	}
	
	@Override
	public void ajustarAlineacionCelda(int column, DefaultTableCellRenderer celda) {
		celda.setHorizontalAlignment(SwingConstants.CENTER);
	}
}
