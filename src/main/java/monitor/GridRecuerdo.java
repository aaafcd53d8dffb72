/*
 * A JTable base class showing tickets in alternating colour bands. prepararGrid sets up the shared
 * model, row height, cell font and coloured renderers, then asks the subclass hook
 * ajustarAnchoColumnas for the three widths. The renderer swaps the two band colours by row parity
 * and calls ajustarAlineacionCelda for each cell. Key presses are routed to the Ventana to close
 * it or resize the font.
 */
package monitor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

/**
 * Tabla de tickets en bandas de colores.
 * Cada clase hija ajusta el ancho de las columnas y la alineacion de las celdas
 * 
 */
@SuppressWarnings("serial")
public class GridRecuerdo extends JTable {
	
	Configuracion conf;
	public Font fuenteCelda;
	Ventana ventana;
	Color colorBanda1;
	Color colorBanda2;
	/**
	 * Filled by the subclass's ajustarAnchoColumnas; they stay 0 in the base class.
	 */
	int ancho1, ancho2, ancho3;		// anchos de las tres columnas
	boolean tresColumnas = true;
	DefaultTableModel moddat = null;
	
	protected GridRecuerdo(Ventana v) { 
		conf = Configuracion.instanciaUnica();
		ventana = v;
	}

	public void ajustaGrid(Rectangle rec) {
        // Integer division, e.g. 600 px with 6 rows gives 100 px per row.
        int altoFila = rec.height/conf.numFilas;
        setRowHeight(altoFila);
	}
    
    public void ajustarAnchoColumnas(boolean tresColumnas, Rectangle rec) {}
	
	public void ajustarAlineacionCelda(int column, DefaultTableCellRenderer celda) {}

	public void prepararGrid(Rectangle rec, boolean tresColumnas, boolean ant, Color color1, Color color2) {
        // The model is built once and then reused, so repeated calls keep the current content.
        if (moddat == null)
           moddat = modeloDatos();
        setModel(moddat);
        // Stored before the renderers are installed, because they read it to blank column 2.
        this.tresColumnas = tresColumnas;
        setDoubleBuffered(true);
        setIntercellSpacing(new Dimension(0, 0));
        setShowVerticalLines(true);
        ajustaGrid(rec);
        // Fuente
        fuenteCelda = this.getFont().deriveFont(conf.altoTipo);
        TableColumnModel modelo = getColumnModel();
        // Colores
        colorBanda1 = color1;
        colorBanda2 = color2;
        modelo.getColumn(0).setCellRenderer(new renderCeldaColoreada());
        modelo.getColumn(1).setCellRenderer(new renderCeldaColoreada());
        modelo.getColumn(2).setCellRenderer(new renderCeldaColoreada());
        // Ancho de las columnas
        ajustarAnchoColumnas(tresColumnas, rec);
        modelo.getColumn(0).setPreferredWidth(ancho1);
        modelo.getColumn(1).setPreferredWidth(ancho2);
        modelo.getColumn(2).setPreferredWidth(ancho3);
    }
	
	/** Aplica el tamaño de fuente configurado y lo guarda */
	public void cambiaFont() {
		fuenteCelda = this.getFont().deriveFont(conf.altoTipo);
		// Shows the new size in row 3, column 1, which needs at least four rows (numFilas of 3 or
		// more).
		setValueAt(""+conf.altoTipo, 3, 1);
		repaint();
		conf.guardar();
	}
	
    DefaultTableModel modeloDatos() {
    	DefaultTableModel modeloTabla = new DefaultTableModel();
        modeloTabla.addColumn("");
        modeloTabla.addColumn("");
        modeloTabla.addColumn("");
        // The <= creates numFilas + 1 rows, e.g. 7 rows for numFilas 6.
        for (int i = 0; i <= conf.numFilas; i++) {
            String dd[] = { "", "", "" };
            modeloTabla.addRow(dd);
        }
        return modeloTabla;
    }

    /**
     * super is not called, so JTable's own key handling (navigation, editing) never runs; only
     * these keys act.
     */
    @Override
	protected void processKeyEvent(KeyEvent evt) {
        // Cerrar con la tecla Q
        if (evt.getKeyChar() == 'q')
            ventana.cerrar();
        // Cambio del tipo en tiempo de ejecucion
        if (evt.getKeyCode() == KeyEvent.VK_ADD)
        	ventana.cambiaFuenteGrid(1);
        if (evt.getKeyCode() == KeyEvent.VK_SUBTRACT)
        	ventana.cambiaFuenteGrid(-1);
    }

    @Override
	public void paint(Graphics g) {
        // Suavizado de texto
        Graphics2D g2 = (Graphics2D) g;
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_RENDERING,
                RenderingHints.VALUE_RENDER_QUALITY);
        super.paint(g2);
    }

    class renderCeldaColoreada extends DefaultTableCellRenderer {
    	
        public renderCeldaColoreada() { }

        @Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
                boolean hasFocus, int row, int column) {
            try {
                // Even rows use band 1 as background and band 2 as text; odd rows swap them.
                if (row % 2 == 0) {
                    setBackground(colorBanda1);
                    setForeground(colorBanda2);
                }
                else {
                    setBackground(colorBanda2);
                    setForeground(colorBanda1);
                }
                // Evitar las mesas en jGridRecuerdo (tresColumnas = false)
                if(!tresColumnas && column == 2) setText("");
                else setText((String) value);
                setFont(fuenteCelda);
                ajustarAlineacionCelda(column, this);
                return this;
            }
            catch (Exception exc) {
            	exc.printStackTrace();
            }
            // Reached only after an exception, in which case no component is returned.
            return null;
        }
    }
}
