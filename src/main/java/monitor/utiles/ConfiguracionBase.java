/*
 * Stores key=value settings and keeps every line of the source file in order. Blank and # lines
 * are kept under the marker key "##", so guardar writes the file back with the same layout and any
 * changed values. Lookups scan the list and ignore case. The typed valor overloads return the
 * caller's default when a key is missing or its text does not parse. cargar records the file name
 * that guardar later overwrites.
 */
package monitor.utiles;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.ArrayList;

public class ConfiguracionBase {
    /**
     * Una línea de configuración
     */
    protected class Dato {
        public String clave;
        public String valor;
        public Dato(String p1,String p2) {
            clave = p1;
            valor = p2;
        }
    }
    
    /**
     * Ordered list of settings and preserved lines; its order is the order guardar writes.
     */
    protected ArrayList<Dato> data;
    /**
     * Null until cargar is called; guardar then fails inside its catch and returns false.
     */
    String nombreFichero;
    /**
     * Constructor
     */
    public ConfiguracionBase() {
        data = new ArrayList();
    }
    
    /**
     * cargar
     * Carga un fichero de datos en formato clave = valor
     * @param fichero
     * @return 
     */
    public boolean cargar(String fichero) {
        // The name is kept even if reading fails, so a later guardar creates or overwrites that
        // path.
        nombreFichero = fichero;
        try {
            BufferedReader bf = new BufferedReader(new FileReader(fichero));
            String linea;
            while ((linea=bf.readLine())!=null) {
                // data is not cleared first, so loading a second file merges into the same list:
                // keys already present get the new value, and comment lines are appended again.
                add(linea);
            }
            bf.close();        
            return true;
        } catch (Exception exc) {
            System.out.println(exc.getMessage());
            return false;
        }    
    }
	
    void add(String linea) {
        // Se espera una línea con clave = valor
        linea=linea.trim();
        if (linea.length()!=0 && !linea.startsWith("#")) {
            //Buscamos el primer "="
            String[] pp = linea.split("=", 2);
            String clave = pp[0].trim();
            String valor="";
            if (pp.length >1) {
                valor = pp[1].trim();
            }
            ponValor(clave,valor);
            return;
        }
        //Las líneas vacías y los comentarios se conservan tal cual
        Dato dato = new Dato("##", linea);
        data.add(dato);
    }
    
    protected void ponValor(String clave,String valor) {
        // When a key repeats in the file, the later value wins and the entry keeps its first
        // position.
        Dato dato = buscar(clave);
        if (dato == null) {
            dato = new Dato(clave,valor);
            data.add(dato);
        } else
            dato.valor = valor;
        
    }
    
    public Dato buscar(String clave) {
        for (int i=0;i<data.size();i++) {
            Dato d = data.get(i);
            if (d.clave.equalsIgnoreCase(clave)) return d;
        }
        return null;
    }
    
    
    /**
     * Guarda la configuración en el mismo fichero origen
     * @return 
     */
    public boolean guardar() {
        try {
            PrintWriter pw = new PrintWriter(new FileOutputStream(nombreFichero,false));
            Dato d;
            for (int i=0;i<data.size();i++) {                
               d = data.get(i);
               if (d.clave.equals("##")) {
                   pw.println(d.valor);
               } else {
                   // Written without spaces, so a line read as "clave = valor" is saved back as
                   // "clave=valor".
                   pw.println(d.clave+"="+d.valor);
               }
            }
            pw.close();
            return true;
        } catch (Exception exc) {
            System.out.println(exc.getMessage());
            return false;
        }
    }
    
    protected String valor(String clave,String porDefecto) {
        Dato dato = buscar(clave);
        if (dato==null) {
            return porDefecto;
        } else {
            return dato.valor;
        }        
    }

    protected int valor(String clave,int porDefecto) {
        Dato dato = buscar(clave);
        if (dato==null) {
            return porDefecto;
        } else {
            try {
                // Text that is not an integer, e.g. "abc" or "1.5", yields the default.
                return Integer.parseInt(dato.valor);
            } catch (NumberFormatException exc) {
                return porDefecto;
            }
        }
    }    
    
    protected long valor(String clave,long porDefecto) {
        Dato dato = buscar(clave);
        if (dato==null) {
            return porDefecto;
        } else {
            try {
                return Long.parseLong(dato.valor);
            } catch (NumberFormatException exc) {
                return porDefecto;
            }
        }
    }
    
    protected float valor(String clave,float porDefecto) {
        Dato dato = buscar(clave);
        if (dato==null) {
            return porDefecto;
        } else {
            try {
                return Float.parseFloat(dato.valor);
            } catch (NumberFormatException exc) {
                return porDefecto;
            }
        }
    }    
    
    protected double valor(String clave,double porDefecto) {
        Dato dato = buscar(clave);
        if (dato==null) {
            return porDefecto;
        } else {
            try {
                return Double.parseDouble(dato.valor);
            } catch (NumberFormatException exc) {
                return porDefecto;
            }
        }
    }    
    protected boolean valor(String clave,boolean porDefecto) {
        Dato dato = buscar(clave);
        if (dato==null) {
            return porDefecto;
        } else {
            // Only "si", in any letter case, counts as true; any other stored text, including
            // "true" or "1", returns false rather than the default.
            if (dato.valor.equalsIgnoreCase("si"))
                return true;
            return false;
        }        
    }
    
    protected Color valorColor(String clave, Color porDefecto) {
        Dato dato = buscar(clave);
        if (dato != null) {
            try {
                // Expects "r,g,b", e.g. "255, 0, 0" gives red. Fewer than three parts, non-numbers
                // or components outside 0–255 throw inside the try, and the default is returned.
                // Extra parts are ignored.
                String[] rgb = dato.valor.split(",");
                return new Color(Integer.parseInt(rgb[0].trim()),
                   Integer.parseInt(rgb[1].trim()),
                  Integer.parseInt(rgb[2].trim()));
            } catch (Exception e) {
                return porDefecto;
            }
        } else
            return porDefecto;
        
        
    }


}
