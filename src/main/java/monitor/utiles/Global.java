package monitor.utiles;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.logging.Level;

import monitor.Ventana;

public class Global {
    /**
     * Buscar un fichero en un directorio está sensible a mayúsculas/minúsculas
     * Si el fichero no se encuentra se intenta buscar sin mayúsculas, y, si se encuentra,
     * se devuelve el nombre correcto
     * @param carpeta
     * @param nombre
     * @return 
     */
    public static String buscarFichero(String carpeta, String nombre) {
        File fil = new File(carpeta,nombre);
        if (!fil.exists()) {
            //Sensible a mayúsculas
            File dir = new File(carpeta);
            String mNombre = nombre.toLowerCase();
            String[] ficheros = dir.list();
            if (ficheros != null)
                for (String s : ficheros)
                    if (s.toLowerCase().equals(mNombre)) return s;
        }
        return nombre;
    }

    /**
     * Path.Combine de .Net :)
     * @param vars
     * @return 
     */
    public static String PathCombine(Object... vars) {
        // Each part gets a trailing separator unless it already has one, and the last character is
        // then cut. On Linux ("a","b\\c","d/") gives "a/b/c/d".
        StringBuilder sb = new StringBuilder();
        for (Object var : vars) {
            String comp = var.toString();
            //Reemplazo las \ por el separador del sistema
            comp = comp.replace("\\", File.separator);
            sb.append(comp);
            if (!comp.endsWith(File.separator)) sb.append(File.separator);
        }
        //Quitamos el último
        sb.setLength(sb.length() - 1);
        return sb.toString();
    }

    /**
     * Sleep
     * Una versión de Sleep que, en caso de error, no detiene el programa
     * @param milisecs 
     */
    public static void sleep(long milisecs) {
        try {
            // Clears a pending interrupt so it does not end the sleep at once. An interrupt during
            // the sleep is only logged.
            java.lang.Thread.interrupted();
            java.lang.Thread.sleep(milisecs);
        } catch (Exception exc) {
            Ventana.log.log(Level.WARNING, "Error en sleep({0})",milisecs);
        }
    }
    

    /**
     * Split
     * Separa s en partes, cortando por el carácter sep
     * @param s
     * @param sep
     * @return 
     */
    public static String[] split(String s, char sep) {
        // Cuts on a literal char, not a regex. Empty fields between separators are kept, but a
        // trailing one is dropped: "a||b" gives [a,,b], "a|b|" gives [a,b], and "" gives an empty
        // array.
        ArrayList<String> array = new ArrayList();
        int comi=0;
        for (int i=0;i<s.length();i++) {
            if (s.charAt(i) == sep) {
                array.add(s.substring(comi, i));
                comi=i+1;
            }
        }
        if (comi < s.length()) {
            array.add(s.substring(comi));
        }
        
        String[] res = new String[array.size()];
        return array.toArray(res);
    } 
    
    public static String sistemaOperativo() {
        return System.getProperty("os.name").toLowerCase();
    }
    public static boolean esLinux() {
        return sistemaOperativo().contains("linux");
    }
    
    /**
     * Imita el funcionamiento de la función
     * File.ReadAllLines de .Net
     * @param f
     * @return
     * @throws IOException 
     */
    public static String[] FileReadAllLines(File f) throws IOException {
         BufferedReader bf = new BufferedReader(new FileReader(f));
         String linea;
         ArrayList<String> lineas = new ArrayList(100);
         while ((linea=bf.readLine())!=null) {
             lineas.add(linea);
         }
         bf.close();
        return lineas.toArray(new String[] {});
    }
    
    
    /**
     * Igual que FileReadAllLines pero eliminando líneas vacías
     * @param f
     * @return
     * @throws IOException 
     */
    public static String[] FileReadAllLineNotEmpty(File f) throws IOException {
         BufferedReader bf = new BufferedReader(new FileReader(f));
         String linea;
         ArrayList<String> lineas = new ArrayList(100);
         while ((linea=bf.readLine())!=null) {
             // Whitespace-only lines are dropped too. Kept lines are not trimmed.
             if (!linea.trim().isEmpty())
                lineas.add(linea);
         }
         bf.close();
        return lineas.toArray(new String[] {});
    }    

    public static String FileReadAllText(File f) throws IOException {
        char[] bufer = new char[(int)f.length()];
        FileReader rdr = new FileReader(f);
        int leidos = 0, n;
        while (leidos < bufer.length && (n = rdr.read(bufer, leidos, bufer.length - leidos)) > 0)
            leidos += n;
        rdr.close();
        return String.valueOf(bufer, 0, leidos);
    } 

     /**
     * extraerRecursoDelJar
     * De nuestro fichero JAR, extrae el recurso indicado y lo guarda con el nombre
     * indicado o, si no se indica, con el del propio recurso
     * @param nombre
     * @param nuevoNombre
     */
    public static void extraerRecursoDelJar(String nombre,String nuevoNombre) {
        // Monitor.jar is resolved against the working directory. A missing entry extracts nothing.
        try {
            JarFile jar = new JarFile("Monitor.jar");
            JarEntry entrada = jar.getJarEntry(nombre);
            if (entrada == null) {
                jar.close();
                return;
            }
            
            //Fichero destino
            File salida;

            if (nuevoNombre==null) {
                // Without a new name the entry path is reused relative to the working directory,
                // so its folders must already exist.
                salida = new File(nombre);                
            } else
                 salida = new File(nuevoNombre);
            
            //La fecha del fichero interno, para compararla con la del externo
            long fechaInterna = entrada.getTime();
            if (salida.exists()) {
                //Si las fechas coinciden ya lo tenemos
                long fechaExterna = salida.lastModified();
                // The modification time acts as a version stamp. Any difference, older or newer,
                // re-extracts and overwrites the file.
                if (fechaInterna == fechaExterna) {
                    jar.close();
                    return;
                }
            }
            
            //Hay que extraerlo, el fichero externo no existe o tiene otra fecha
            InputStream is = new BufferedInputStream(jar.getInputStream(entrada));
            OutputStream os = 
            new BufferedOutputStream(new FileOutputStream(salida));
            
            byte[] bufer = new byte[2048];
            int nBytes;
            while ((nBytes= is.read(bufer)) > 0) {
                os.write(bufer, 0, nBytes);
            }
            os.flush();
            os.close();
            //Ponerle la fecha de entry
            salida.setLastModified(fechaInterna);
            jar.close();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
    
}
