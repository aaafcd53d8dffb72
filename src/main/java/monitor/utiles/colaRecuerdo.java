/*
 * Keeps messages in a synchronized list that encola re-sorts by tiket after each add, and offers
 * index access, removal of the first message for a mesa, and purging of messages older than five
 * minutes.
 */
package monitor.utiles;

import java.util.Collections;

/**
 * colaRecuerdo
 *
 */
public class colaRecuerdo extends colaBase {

	public datosMensaje get(int i) {
		if (i < 0 || i >= lista.size())
			return null;
        return lista.get(i);
	}

	/**
	 * encola un mensaje manteniendo la lista ordenada por tiket
	 * @param m datosMensaje
	 */
	@Override
	public void encola(datosMensaje m) {
		lista.add(m);
        Collections.sort(lista);
	}

	public void encolaSinOrden(datosMensaje m) {
		lista.add(m);
	}

	public void eliminaMesa(String m) {
		if (lista.isEmpty())
			return;
		for (int i = 0; i < lista.size(); i++) {
			if (lista.get(i).mesa.equals(m)) {
				lista.remove(i);
				return;
			}
		}
	}

	public void borrarMensajesCaducados() {
		long ahora = new java.util.Date().getTime();
		// Walks backwards so removals do not shift the indices still to visit.
		for (int i = size() - 1; i >= 0; i--) {
			datosMensaje dm = get(i);
			if (ahora - dm.fecha.getTime() > 5 * 60 * 1000) // 5 min.
				elimina(dm);
		}
	}
}
