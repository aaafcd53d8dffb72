package monitor.utiles;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * colaBase
 *
 */
public class colaBase {

	/**
	 * FIFO queue: encola appends at the tail and desencola takes from the head.
	 */
	List<datosMensaje> lista = Collections
			.synchronizedList(new LinkedList<datosMensaje>());

	public int size() {
		return lista.size();
	}

	public void encola(datosMensaje o) {
		lista.add(o);
	}

	/**
	 * desencola
	 * 
	 * @return Object
	 */
	public Object desencola() {
		// Returns null on an empty queue instead of throwing.
		if (lista.isEmpty())
			return null;
		return lista.remove(0);
	}

	/**
	 * siguiente
	 * 
	 * @return Object
	 */
	public Object siguiente() {
		if (lista.isEmpty())
			return null;
		return lista.get(0);
	}

	/**
	 * vacia la lista
	 */
	public void vacia() {
		lista.clear();
	}

	public void clear() {
		vacia();
	}

	/**
	 * Elimina el objeto de la lista
	 * 
	 * @param o
	 *            datosMensaje
	 */
	public void elimina(datosMensaje o) {
		// Removes the first element equal to o. datosMensaje does not override equals, so this
		// matches the same instance.
		lista.remove(o);
	}
}
