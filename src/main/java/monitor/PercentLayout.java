package monitor;

/**
 * Reparte el alto (1) o el ancho (0) del contenedor entre sus componentes, en su orden, segun el
 * porcentaje que se da a cada uno con addLayoutComponent(componente, "34%"). El reparto lo hace
 * el PercentLayout de l2fprod-common.
 */
public class PercentLayout extends com.l2fprod.common.swing.PercentLayout {

	public PercentLayout(int orientacion, int separacion) {
		super(orientacion, separacion);
	}
}
