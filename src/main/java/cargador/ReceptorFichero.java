package cargador;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.Adler32;

public class ReceptorFichero {
    private long numBytes, crc;       // Tam y crc. Deben ser Long porque Adler32 es ulong
    private Adler32 adler32;          // Calculador crc (adler 32)
    private FileOutputStream fp;      // Fichero para guardar el archivo recibido
    private long escritos;            // Cuantos bytes fueron escritos
    public File fichero;              // Para devolver despues en fichero y saber nombre, fecha mod, etc

    /* Para recibir un fichero desde un stream. Los datos son
     * el tam y el crc esperado
     */
    public ReceptorFichero(String numBytes, String crcEsperado) {
        this.numBytes = Long.parseLong(numBytes);
        this.crc = Long.parseLong(crcEsperado);
    }

    /** Crea el FileOutputStream para guardar lo recibido. Devuelve False si error */
    public boolean abrir(File fichero) {
        this.fichero= fichero;
        return abrir(fichero, false);
    }

    /** Crea el FileOutputStream para guardar lo recibido. Devuelve False si error */
    public boolean abrir(File fichero, boolean añadir)
    {
        adler32=new Adler32();
        try {
            fp = new FileOutputStream(fichero,añadir);
            escritos=0;
        } catch(FileNotFoundException exc) {
            return false;
        }
        return true;
    }

    /** Este método se invoca cuando se recibe un nuevo bufer del socket.
     * Devuelve False si fue recibido todo
     */
    public boolean masBytes(byte[] bufer, int cuantos) throws IOException   // Devuelve False si fue recibido todo
    {
        fp.write(bufer, 0, cuantos);
        escritos+=cuantos;
        adler32.update(bufer, 0, cuantos);
        if (escritos>=numBytes)
        {   fp.close(); // se supone que se guardo todo => Conseguir final con CRC
            return false;
        }
        return true; // devuelve True para indicar que todavia faltan bytes
    }

    public void dispose() {
        try {
            fp.close();
        } catch (Exception e) {
        }
    }

    public long getEscritos()       { return escritos;}
    public long getCrc()            { return adler32.getValue();}
    public long getCrcEsperado()    { return crc; }
    public boolean isCrcOK()        {return (adler32.getValue() == crc);}
};
