/*
 * Holds one shared, lazily created list of queue records and a single cursor, posActual, that the
 * navigation methods move and the per-field getters read. Records arrive as '|'-separated text
 * parsed by RegistroCola.leerRegistroCompleto. nuevoRegistro inserts or replaces by queue name and
 * modificaRegistro replaces by id. buscar and nuevoRegistro also move the cursor, so a caller
 * reading through the getters must reposition it afterwards. The completa flag is set by
 * estaCompleta and is not reset by vaciar.
 */
package monitor.datos;

import java.util.ArrayList;

import monitor.utiles.Global;

public class TablaColas {
    protected ArrayList<RegistroCola> datos;
    /**
     * Starts at 0 and is left unchanged by vaciar, so after clearing or after beforeFirst every
     * getter throws IndexOutOfBoundsException until the cursor points at an existing row.
     */
    protected int posActual;
    
    /**
     * Created on the first call to getTablaColas and returned by every later call.
     */
    private static TablaColas yo=null;
    
    protected TablaColas() {
        datos = new ArrayList();        
    }
    
    private boolean _completa=false;
    public boolean completa() { return _completa;}
    
    public static TablaColas getTablaColas() {
        if (yo == null) yo = new TablaColas();
        return yo;
    }
    
    public void vaciar() {
        datos.clear();
    }
    
    /**
     * Only preallocates storage and does not change recordsCount.
     */
    public void setNumElementos(int numero) {
        datos.ensureCapacity(numero);
    }
    
    
    public int recordsCount() { return datos.size(); }

    /**
     * At -1, a loop of while(next()) visits row 0 first and then every row in order.
     */
    public void beforeFirst() {
        posActual = -1;
    }

    public void first() {
        posActual = 0;
    }

    /**
     * On an empty list this sets the cursor to -1.
     */
    public void last() {
        posActual = datos.size() - 1;
    }

    /**
     * Refuses to step past the last row, e.g. with 3 rows and the cursor at 2, 2 >= 2 returns
     * false and the cursor stays put; on an empty list -1 >= -1 also returns false.
     */
    public boolean next() {
        if (posActual >= datos.size() - 1) return false;
        posActual++;
        return true;
    }

    public boolean previous() {
        // From 0 or from -1 (after beforeFirst) this returns false without moving.
        if (posActual <= 0) return false;
        posActual--;
        return true;
    }

    public void move(int pos) {
        // An out-of-range position is ignored and the cursor keeps its old value.
        if (pos < 0 || pos >= datos.size()) return;
        posActual = pos;
    }
    
    public RegistroCola actual() {
        return datos.get(posActual);
    }

    
    public int getId()     { return datos.get(posActual).id; }
    public String getCola() { return datos.get(posActual).cola; }
    public String getDescripcion() { return datos.get(posActual).descripcion; }
    public int getBonificacion() { return datos.get(posActual).bonificacion; }
    public int getNumero()  { return datos.get(posActual).numero; }    
    public boolean isActiva()  { return datos.get(posActual).activa; }
    public boolean isCerrada() { return datos.get(posActual).cerrada; }
    /**
     * Changes the stored record in place, so later reads of this row see the new value.
     */
    public void setCerrada(boolean v) { datos.get(posActual).cerrada = v; }
    public String getSalaEspera()  { return datos.get(posActual).salaEspera; }    
    
        
    /**
     * Matches the queue name case-insensitively; a match replaces the row at the same index and
     * leaves the cursor on it, while a new record is appended without moving the cursor. On a
     * parse error it returns null and the list is unchanged.
     */
    public RegistroCola nuevoRegistro(String reg) {
        try {
            RegistroCola r = new RegistroCola();
            r.leerRegistroCompleto(reg);
            if (buscar(r.cola)) {
                datos.set(posActual, r);
            }  else {
                datos.add(r);
            }
            return r;
        } catch (Exception e) {
            return null;
        }    
    }
    
    
    /**
     * Indica que ya están los datos completos
     */
    public void estaCompleta() {
        _completa=true;
    }
    
    /**
     * Matches on id; unlike nuevoRegistro it never appends, so an unknown id or a parse error
     * leaves the list as it was. The cursor is not touched.
     */
    public void modificaRegistro(String reg) {
        try {
            RegistroCola r = new RegistroCola();
            r.leerRegistroCompleto(reg);
            for (int i=0,n = datos.size(); i<n; i++) {
                RegistroCola rb = datos.get(i);
                if (rb.id == r.id) {
                    datos.set(i,r);
                    return;
                }
            }
                    
        } catch (Exception e) {
        }    
    }
    
    /**
     * Busca una cola por su nombre
     * @param cola
     * @return 
     */
    public boolean buscar(String cola) {
        // The first case-insensitive match wins; the cursor moves only when a match is found.
        for (int i=0,n = datos.size(); i<n; i++) {
            RegistroCola rb = datos.get(i);
            if (rb.cola.equalsIgnoreCase(cola)) {
                posActual=i;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Devuelve true si la cola está funcionando con cita previa
     * @param cola
     * @return 
     */
    public boolean esCitaPrevia(String cola) {
        // Same lookup as buscar but leaves the cursor where it is; an unknown queue counts as not
        // using appointments.
        for (int i=0,n = datos.size(); i<n; i++) {
            RegistroCola rb = datos.get(i);
            if (rb.cola.equalsIgnoreCase(cola)) {
                return rb.citaPrevia;                
            }
        }
        return false;
    }
    
    /**
     * Non-static inner class whose public fields are read and written directly by the outer table.
     */
    public class RegistroCola {
        public int id;
        public String cola;
        public String descripcion;
        public int bonificacion;
        public int numero;
        public boolean activa;
        public boolean citaPrevia;
        public boolean cerrada;
        public String salaEspera;
        public boolean nifObligatorio;
        
        public void leerRegistroCompleto(String s) throws Exception {
            // Global.split keeps empty middle fields but drops a trailing one, so "1|A|" yields
            // only two fields. Fields 6, 9, 10, 11 and 12 are not read.
            String[] cs = Global.split(s,'|');
            try {
                id = Integer.parseInt(cs[0]);
                cola = cs[1];
                descripcion = cs[2];
                // If a field is missing, the error is passed on, so nuevoRegistro and
                // modificaRegistro store nothing.
                bonificacion = nz(cs[3]);
                numero = nz(cs[4]);
                activa = (cs[5].equals("1"));
                citaPrevia = (cs[7].equals("1"));
                cerrada = (cs[8].equals("1"));
                // The literal text "null" in field 13 is stored as a single space, not as a Java
                // null.
                if (cs[13].equals("null"))
                    salaEspera=" ";
                else
                    salaEspera = cs[13];  //Sala de espera asignada
                nifObligatorio = cs[14].equals("1");  //Si el documento identificativo es obligatorio
                // A queue with appointments always requires the identity document, whatever field
                // 14 says.
                if (citaPrevia) nifObligatorio= true;
            } catch (Exception e) {
                //No es un registro completo
                throw e;
            }            
        }
    }
    /**
     * Returns 0 for null or any text that is not an integer, e.g. "abc" or "" give 0 and "12"
     * gives 12.
     */
    public static int nz(String s) {
        if (s == null) return 0;
        try {
            return Integer.parseInt(s); 
        } catch (Exception exc) {
            return 0;
        }
    }

}
