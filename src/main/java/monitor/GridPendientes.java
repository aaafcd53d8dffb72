/*
 * A grid of pending tickets: widths 30/40/30% with three columns or half and half with two, and
 * the last column aligned right.
 */
package monitor;

import java.awt.Rectangle;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

class GridPendientes extends GridRecuerdo {

	public GridPendientes(Ventana v) {
		super(v);
	}
	
    @Override
    public void ajustarAnchoColumnas(boolean tresColumnas, Rectangle rec) {
    	// E.g. a width of 1000 gives 300, 400, 300; with two columns it gives 500, 500 and a
    	// hidden third column of 0.
    	if(tresColumnas) {
    		ancho1 = rec.width * 30 / 100;
    		ancho2 = rec.width * 40 / 100;
    		ancho3 = rec.width * 30 / 100;
    	}
    	else {
    		ancho1 = rec.width / 2;
    		ancho2 = rec.width / 2;
    		ancho3 = 0;
    	}
	}
	
	@Override
	public void ajustarAlineacionCelda(int column, DefaultTableCellRenderer celda) {
		// Column 2 is aligned right and all other columns left.
		if(column == 2)
			celda.setHorizontalAlignment(SwingConstants.RIGHT);
		else celda.setHorizontalAlignment(SwingConstants.LEFT);
	}
}
