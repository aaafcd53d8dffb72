package monitor.utiles;

import java.util.ArrayList;
import java.util.Collections;
import java.util.SortedMap;
import java.util.TreeMap;

import monitor.Ventana;

/**
 * Información sobre los tickets que están pendientes
 */
public class ListaTickets {
    /**
     * Sorted by plain string order, so "A10" comes before "A9". Iteration must hold the lock on
     * lista.
     */
    SortedMap<String,String> lista = 
            Collections.synchronizedSortedMap(new TreeMap<String, String>());

    
    public void clear() { lista.clear(); }

    public void put(String ticket) {
        // Expects "code-value". Only the first two parts are used, and a repeated code keeps the
        // last value.
        String[] p = Global.split(ticket,'-');
        lista.put(p[0],p[1]);
    }

    /**
     * Genera una tabla de datos para que el Form pueda mostrar la lista de
     * tickets
     */    
    public String[] generarDatosParaMostrar(ArrayList<String> validos) {
        // Iterating a synchronized map needs its lock held for the whole loop.
        synchronized(lista) {
            ArrayList<String> ll = new ArrayList();
            for (String k : lista.keySet()) {
                // Only codes listed in validos are shown, in key order.
                if (validos.contains(k))
                    ll.add(k+"-"+lista.get(k));
            }
            //Y ahora pasamos ll a un array de strings
            String r[] = new String[ll.size()];
            return ll.toArray(r);
        }        
    }

    /**
     * Procesa el mensaje con la lista de tickets pendientes
     * @param msg
     */
    public void actualizarListaPendientes(String msg) {
        try {
            synchronized(lista) {
                // Clearing and refilling under one lock means readers never see a half-built list.
                // An error partway leaves the entries read so far and is logged.
                clear();
                String[] partes = Global.split(msg, '=');
                for (int i = 0; i < partes.length; i++) {
                    put(partes[i]);
                }
            }
        } catch (Exception exc) {
            Ventana.logException("Error en 'actualizarListaPendientes'. Mensaje:\n"+msg, exc);
        }
        
    }
    
}
