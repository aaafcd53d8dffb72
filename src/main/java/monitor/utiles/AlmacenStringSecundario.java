package monitor.utiles;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/**
 * Igual que AlmacenStrings, pero lee el fichero de datos desde la carpeta Recursos de Monitor.jar
 */
public class AlmacenStringSecundario extends AlmacenStrings {
    public AlmacenStringSecundario() {
        super();
    }

    /**
     * cargar
     * Carga un fichero de datos en formato clave = "valor"
     * @param fichero
     * @return 
     */
    @Override
    public boolean cargar(String fichero) {
        // miFichero keeps the bare name, so an inherited guardar() writes a plain file of that
        // name in the working directory, not into the jar.
        miFichero = fichero;
        try {
            BufferedReader bf = null;
            // Monitor.jar is resolved against the working directory. A missing entry returns false
            // with nothing loaded.
            JarFile jar = new JarFile("Monitor.jar");
            JarEntry entrada = jar.getJarEntry("Recursos/"+fichero);
            if (entrada == null) {
                jar.close();
                return false;
            }
            bf = new BufferedReader(new InputStreamReader(jar.getInputStream(entrada)));
            String linea;
            while ((linea=bf.readLine())!=null) {
                add(linea);
            }
            bf.close();        
            jar.close();
            return true;
        } catch (Exception exc) {
            System.out.println(exc.getMessage());            
            return false;
        }    
    }
    
    
}
