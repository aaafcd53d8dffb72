/*
 * Holds one message's fields, stamps its creation time for expiry checks and derives a short
 * location label; instances are ordered by tiket.
 */
package monitor.utiles;

/**
 * datosMensaje
 *
 */
public final class datosMensaje implements Comparable<datosMensaje> {

	public String mesa, nombre, tiket;
	public String salaEspera, hora, localizacion;
	public String localizacionCorta = " ";
	public java.util.Date fecha;

	public datosMensaje(String mesa, String nombre, String tiket,
			String salaEspera, String hora, String localizacion) {
		this.mesa = mesa;
		this.nombre = nombre;
		this.tiket = tiket;
		this.salaEspera = salaEspera;
		this.hora = hora;
		fecha = new java.util.Date();

		this.localizacion = localizacion.trim();
		// Example: "Sala Norte" gives "Sa.Nor", a single word is cut to six characters, and a
		// location of length 0 or 1 becomes a single space.
		if (this.localizacion.length() > 1) {
			String[] partes = this.localizacion.split(" ");
			if (partes.length == 1) {
				localizacionCorta = izquierda(partes[0], 6);
			} else {
				localizacionCorta = izquierda(partes[0], 2) + "."
						+ izquierda(partes[1], 3);
				if (localizacionCorta.trim().equals("."))
					localizacionCorta = "";
			}
		} else {
			this.localizacion = " ";
		}
	}

	public void resetFecha() {
		fecha = new java.util.Date();
	}

	String izquierda(String s, int n) {
		if (s.length() > n)
			return s.substring(0, n);
		return s;
	}

	/**
	 * String comparison, so "10" sorts before "9".
	 */
	@Override
	public int compareTo(datosMensaje o) {
		// ordenamos por tiket
		return tiket.compareTo(o.tiket);
	}

}
