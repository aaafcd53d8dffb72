package monitor.utiles;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintWriter;
import java.util.LinkedHashMap;

/**
 * Contiene una lista con clave=valor.
 * Permite almacenar las cadenas para internacionalización
 */
public class AlmacenStrings {
    /**
     * Insertion order is kept, so guardar() writes keys in the order they were first loaded.
     */
    LinkedHashMap<String,String> hash;
    String miFichero;
    public AlmacenStrings() {
        hash = new LinkedHashMap<String, String>();
    }

    /**
     * cargar
     * Carga un fichero de datos en formato clave = "valor"
     * @param fichero
     * @return 
     */
    public boolean cargar(String fichero) {
        // The name is stored even when loading fails, so a later guardar() can still create the
        // file.
        miFichero = fichero;
        try {
            BufferedReader bf = null;
            File origen = new File(fichero);
            if (!origen.exists()) return false;
            bf = new BufferedReader(new FileReader(fichero));
            String linea;
            while ((linea=bf.readLine())!=null) {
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
        // Se espera una línea con clave = "valor"
        linea=linea.trim();
        if (linea.length()==0) return;
        // Comment lines are dropped, so guardar() does not write them back.
        if (linea.startsWith("#")) return;
        
        //Separamos clave y valor por "="
        String[] pp = linea.split("=", 2);
        String clave = pp[0].trim();
        String valor="";
        
        // A line without '=' stores its key with an empty value.
        if (pp.length >1) {
            valor = pp[1].trim();
            //Buscamos comillas al principio y final
            if (valor.startsWith("\"")) 
                valor = valor.replaceFirst("^\"", "");
            if (valor.endsWith("\"")) 
                valor = valor.replaceFirst("\"$","");
            // The two characters backslash and n become a real newline, undoing what guardar()
            // writes.
            if (valor.indexOf("\\n")>=0)
                valor = valor.replaceAll("\\\\n", "\n");
        }

        hash.put(clave,valor);        
    }
    
    /**
     * A missing key gives "" rather than null.
     */
    public String valor(String clave) {
        String s = hash.get(clave);
        return s==null ? "" : s;
    }

    /**
     * consolidar
     * Añade claves de otro almacén sin tocar los existentes
     * @param jar
     * @return Si se añadió algo
     */
    public boolean consolidar(AlmacenStrings jar) {
        // Existing values win. Only keys absent here are copied from the other store.
        boolean cambios=false;
        for (String key : jar.hash.keySet()) {
            if (!hash.containsKey(key)) {
                hash.put(key,jar.valor(key));        
                cambios=true;
            }
        }
        return cambios;
    }

    
    public boolean guardar() {
        // Only works after cargar() has set the file name.
        if (miFichero==null) return false;
        try {
            PrintWriter pw = new PrintWriter(new FileOutputStream(miFichero,false));
            for (String s : hash.keySet()) {
                String v = hash.get(s);
                // Newlines are written as backslash-n so each entry stays on one line for add() to
                // read back.
                v = v.replaceAll("\n","\\\\n");
                pw.println(s+" = \"" + v + "\"");
            }
            pw.close();
            return true;
        } catch (Exception exc) {
            System.out.println(exc.getMessage());
            return false;
        }
    }    

	

}
