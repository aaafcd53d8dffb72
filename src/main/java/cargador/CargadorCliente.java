package cargador;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import sockets.BuferRecibidoEvent;
import sockets.MensajeRecibidoEvent;
import sockets.MessageSocket;
import sockets.MessageSocketListener;
import sockets.SocketUDP;

public class CargadorCliente extends JFrame
{
    private static final int MENSAJE_ENVIAR_ARCHIVO  		= 880;
    private static final int MENSAJE_LISTO_PARA_RECIBIR  	= 881;
    private static final int MENSAJE_COMENZAR_ENVIO  		= 882;
    private static final int MENSAJE_ENVIAR_ZIP     		= 883;
    private static final int MENSAJE_LISTO_PARA_RECIBIR_ZIP = 884;
    private static final int MENSAJE_COMENZAR_ENVIO_ZIP  	= 885;
    private static final int MENSAJE_PEDIR_LISTA_ARCHIVOS 	= 889;

    private static final int COD_ENVIO_VERSION    = 880;
    private static final int COD_ENVIO_JAR        = 881;
    private static final int COD_ENVIO_ZIP        = 882;
    private static final int COD_ENVIO_LISTA      = 883;
    private static final int COD_ERROR_TRANSFERENCIA = 889;

    MessageSocket sock;             // Para conectar con el servidor y pedir el archivo
    String ficheroFTP;              // Fichero para enviar a o recibir desde el servidor
    ReceptorFichero receptor = null;
    Configuracion conf;             // Referencia a la configuracion para este cargador
    long versionEnviada;            // Para volcar en el fichero. Para ver si ha cambiado
    ILanzable cliente;              // Para llamar al cliente que se va a lanzar
    public boolean autoUpdate=true;
    boolean necesarioApagar=false;  // Para que el usuario cierre la ventana
    String param;                   // Parametros para pasar al cliente que se lanza

    // El JAR se guarda con el nombre FicheroTemporal.jar y se tiene un
    // archivo InstalaJAR.vbs que reemplaza el viejo por el nuevo
    
    
    
    // ================================================================
    
    String[] listaZips=null;    // Archivos ZIP pendientes
    int siguienteZip=0;         // Indica el ZIP que se esta recibiendo
    boolean recibiendoZips=false;   // True si se estan manejando ZIPs (en oposicion a JARs)
    
    // Para la extraccion de los ZIPs
    String raizZip="c:\\";     // Defecto: el root del disco C
    String autoRun = null;      // Comando para hacer autoejecucion
    // ----------------------------------------------------------------
    
    
    // Para poder dar el nombre de archivo en los errores
    String sTipoCliente="";

    // ================================================================


    public CargadorCliente(Configuracion conf, ILanzable cliente)
    {
        this.conf=conf;
        this.cliente=cliente;
        String[] ps=conf.fichero.split("\\.");
        sTipoCliente=ps[0].toLowerCase();
        
        initComponents();
    }

    /** Llamamos con un String para pasar parametros al nuevo cliente */
    public void lanzar(String param)
    {
        this.param=param;
        
        setSize(380,300);
        setLocationRelativeTo(null);
        setVisible(true);
        conectar();
    }

    /** Simplemente muestra un rotulo */
    void MsgBox(String txt) {
        JOptionPane.showMessageDialog(this, txt);
    }

    /** Conecta con el servidor y envia el tipo de cliente.
     *  El proceso de seleccion del proceso por enviar se hace en el servidor.
     */
    void conectar()
    {
        // Conecta con el servidor y envia un mensaje con el nombre del cliente
        sock = new MessageSocket();
        sock.setProcesaMensajes(true);
        if (conf.usandoUDP) {
            // Se trata de una conexion UDP
            SocketUDP udp = new SocketUDP(conf.nombreServidor, conf.ipPort);
            String ip = udp.buscarServidorEnLaRed(2000);
            if (!ip.equals("")) {
                sock.setHost(ip);
                sock.setPuerto(conf.ipPort);
            }
            if (ip.equals("") || !sock.open()) {
                mm("No se puede localizar el servidor " + conf.nombreServidor);
                mm("Se cancela la ejecuci\u00f3n");
                mm("Puede cerrar esta ventana");
                necesarioApagar = true;
                return;
            }
            udp.close();
        }
        else {
            // Se trata de la conexion TCP normal
            sock.setHost(conf.ipServidor);
            sock.setPuerto(conf.ipPort);
            if (!sock.open())
            {
                // Intentamos con el servidor secundario
                if (!conectarSecundario())
                {
                    mm("El servidor ATENEO en " + conf.ipServidor + " no contesta");
                    mm("Se cancela la ejecuci\u00f3n");
                    mm("Puede cerrar esta ventana");
                    necesarioApagar=true;
                }
                return;
            }
        }
        mm("Conectado al servidor " + conf.ipServidor);
        sock.addMessageSocketListener(new MessageSocketListener()
        {
            public void mensajeRecibido(final MensajeRecibidoEvent ev)
            {
                final int codigo=ev.getCodigo();
                final String msj=ev.getMensaje();
                Runnable runnable = new Runnable() {
                    public void run() {
                        mensajeServidor(codigo, msj);
                    }  };
                if (SwingUtilities.isEventDispatchThread())
                    SwingUtilities.invokeLater(runnable);
                else
                    mensajeServidor(ev.getCodigo(), ev.getMensaje());
            }
            public void   buferRecibido(final BuferRecibidoEvent ev) {
                final byte[]datos=ev.getBufer();
                final int largo=ev.getLargo();
                Runnable runnable = new Runnable() {
                    public void run() {
                        bytesRecibidos(datos,largo);
                    }  };
                if (SwingUtilities.isEventDispatchThread()) 
                    SwingUtilities.invokeLater(runnable);
                else
                    bytesRecibidos(ev.getBufer(), ev.getLargo());
            }
            public void errorSocket(MensajeRecibidoEvent evt) {}
        });
        enviar(MENSAJE_PEDIR_LISTA_ARCHIVOS,sTipoCliente);
    }

    boolean conectarSecundario()
    {
        sock = new MessageSocket();
        sock.setHost(conf.ipServidorSec);
        sock.setPuerto(conf.ipPortSec);
        sock.setProcesaMensajes(true);

        if (!sock.open()) return false;

        mm("Conectado al servidor " + conf.ipServidorSec);
        lanzaCliente(false);

        return true;
    }

    /** Compara la version actual que se envia con la del JAR */
    boolean compruebaVersion(String sVersionEnviada) {
        return compruebaVersion(sVersionEnviada,conf.fichero);
    }

    boolean compruebaVersion(String sVersionEnviada, String archivo)
    {
        try{versionEnviada=Long.parseLong(sVersionEnviada);}catch(Exception exc){versionEnviada=0;}
        long versionActual;
        try {
            File file = new File(archivo);
            versionActual = file.lastModified();
        } catch (Exception exc) {versionActual = 1;} // Con 1 es suficiente para que lo baje
        return (versionEnviada != versionActual);
    }

    void enviar(int codigo) {
        sock.enviar(conf.tipoCliente, codigo);
    }

    void enviar(int codigo, String param)
    {
        sock.enviar(param, codigo);
    }

    void mensajeServidor(int codigo, String mensaje)
    {
        switch(codigo) {
            case COD_ENVIO_VERSION:     // Recepcion version del archivo
                if (!recibiendoZips) {  // Por ahora los de JAR
                    if (compruebaVersion(mensaje)) {
                        enviar(COD_ENVIO_JAR);
                    } else lanzaCliente(false);
                }
                else {  // Recibiendo ZIPs
                    if (compruebaVersion(mensaje,listaZips[siguienteZip]))
                    {   // Comenzar recepcion del actual
                        enviar(MENSAJE_LISTO_PARA_RECIBIR_ZIP, listaZips[siguienteZip]);
                    }
                    else pedirSiguienteZip();
                }
                break;
            case COD_ENVIO_JAR:     // Indicacion de que va a comenzar el envio de datos
                preparaRecepcionFichero(mensaje, true);
                enviar(COD_ENVIO_ZIP);
                break;
            case COD_ENVIO_ZIP:     // Inicio de recepcion de archivo ZIP
                preparaRecepcionFichero(mensaje,false);
                enviar(MENSAJE_COMENZAR_ENVIO_ZIP,listaZips[siguienteZip]);
                break;
            case COD_ENVIO_LISTA:   // Recepcion de lista de archivos pendientes
                if (mensaje.isEmpty()) enviar(COD_ENVIO_VERSION);   // No hay mas pendientes ZIPs
                else {
                    preparaRecepcionZips(mensaje);
                    if (listaZips!=null && listaZips.length>0)
                        pedirSiguienteZip();
                }
                break;
            case COD_ERROR_TRANSFERENCIA:
                mm("Transferencia abortada por el servidor");
                break;
        }
    }
    
    
    // ===========================================================
    
    void mm(String str){ memo.append(str + "\n"); }

    void preparaRecepcionZips(String msg)
    {
        listaZips = msg.split("\\|");
        siguienteZip = -1;
        recibiendoZips=true;
    }

    void pedirSiguienteZip()
    {
        siguienteZip++;
        if (siguienteZip < listaZips.length) {
            enviar(MENSAJE_ENVIAR_ZIP, listaZips[siguienteZip]);
        }
        else {
            // Terminados los ZIPs, pedir la version del JAR
            recibiendoZips=false;
            enviar(COD_ENVIO_VERSION);
        }
    }

    void zipRecibido()  // Recibido un Zip exitosamente. Extraer y pedir el siguiente
    {   // El nombre de archivo queda en listaZips[siguienteZip]
        procesarZip();          // Extraer contenidos y ejecutar comando si existe
        pedirSiguienteZip();    // Pedir el archivo siguiente
    }

    void procesarZip()
    {
        raizZip="";     // Directorio local actual
        autoRun = "";
        try {
            
            // Leer el Manifiesto primero, para tener raizZip correcto
            ZipFile zip = new ZipFile(listaZips[siguienteZip]);
            ZipEntry manifiestoZip = zip.getEntry("Manifiesto");
            if (manifiestoZip != null)
                extraerManifiesto(zip.getInputStream(manifiestoZip));
            
            mm("Extrayendo contenido de " + listaZips[siguienteZip]);
            mm("    en " + (raizZip.equals("")?System.getProperty("user.dir"):raizZip));
            
            File base = new File(raizZip.equals("") ? "." : raizZip).getCanonicalFile();
            Enumeration entradas = zip.entries();
            ZipEntry entrada;
            while(entradas.hasMoreElements())
            {
                entrada = (ZipEntry) entradas.nextElement();
                File destino = new File(raizZip+entrada.getName()).getCanonicalFile();
                if (!dentroDe(base, destino)) {
                    mm("Se omite " + entrada.getName() + " (fuera del directorio de destino)");
                    continue;
                }
                if (entrada.isDirectory())
                    destino.mkdirs();
                else {
                    if (!entrada.getName().equalsIgnoreCase("manifiesto"))
                        extraerArchivo(zip.getInputStream(entrada), destino.getPath());
                }
            }
            zip.close();
            
            if (!autoRun.equals(""))
                ejecutarAutoRun();
            
        } catch(Exception exc){ exc.printStackTrace(); }
    }


    private static boolean dentroDe(File base, File destino)
    {
        return destino.toPath().startsWith(base.toPath());
    }

    void extraerArchivo(InputStream in, String destino) throws IOException 
    {
        FileOutputStream out = new FileOutputStream(destino);
        byte[] bufer = new byte[1024];
        int len;
        while ((len = in.read(bufer)) >= 0)
                out.write(bufer, 0, len);
        in.close();
        out.close();
    }

    /** Lee el archivo Manifiesto y extrae sus propiedades */
    void extraerManifiesto(InputStream in) throws IOException
    {
        // Dado que se espera un archivo muy pequeño, vamos a buscar algo de 2Kb
        byte[]bufer=new byte[2048];
        int len=in.read(bufer);
        // Lo convertimos a String, para poder trabajar con él más facilmente
        String contenido=new String(bufer,0,len);
        // Extraer las dos propiedades posibles RAIZ y AUTORUN
        String[] p1 = contenido.split("\\n"); // Cada propiedad en una linea
        String[] p2;
        for(String s:p1) {
            p2 = s.trim().toLowerCase().split("=");
            if (p2[0].equals("raiz")) {
                if (p2.length==1 || p2[1].equals(".\\")) raizZip = "";
                else {
                    raizZip = p2[1];
                    if (!raizZip.endsWith("\\")) raizZip = raizZip + "\\";
                }
            }
            else if (p2[0].equals("autorun")) {
                if (p2.length>1) autoRun = p2[1];
            }
        }
        in.close();
    }

    void ejecutarAutoRun()
    {
        try
        {
            mm("Ejecuto " + autoRun);
            Process proceso = Runtime.getRuntime().exec(autoRun);
            proceso.waitFor();
        }
        catch (InterruptedException interruptedExc)
        {
            System.err.println(interruptedExc.getMessage());
        }
        catch (Exception e){}
    }

    // =====================================================================
    
    void preparaRecepcionFichero(String msg, boolean esJar)
    {
        try
        {
            String[] partes = msg.split("\\|");
            receptor = new ReceptorFichero(partes[0], partes[1]);  // nTam + crc

            if (esJar) {
                if (autoUpdate) ficheroFTP = "FicheroTemporal.jar";
                else ficheroFTP=conf.fichero;  // Indicar se guarde con el mismo nombre de siempre
            } else {    // Es Zip
                ficheroFTP = listaZips[siguienteZip];
            }


            mm("Preparo recepci\u00f3n de " + ficheroFTP);
            receptor.abrir(new File(ficheroFTP));

            sock.setModoBin(true);
        }
        catch(Exception exc){ MsgBox(exc.getClass().getName() + " = " + exc.getMessage()); }
    }


    // Se recibio un buffer de bytes con los datos del fichero
    void bytesRecibidos(byte[] bufer, int largo)
    {
        try {
            if (!receptor.masBytes(bufer, largo))
            {
                // Se termino de recibir. Detener modo binario y cerrar fichero
                sock.setModoBin(false);
                mm("Recibido " + ficheroFTP);

                mm("Bytes: " + receptor.getEscritos());

                // Revisar CRC
                if (receptor.isCrcOK())
                {
                    receptor.fichero.setLastModified(versionEnviada);     // Para llevar control
                    mm("CRC OK");
                    if (!recibiendoZips) {
                        lanzaCliente(autoUpdate);
                    }
                    else {  // Manejo de los ZIPs
                        zipRecibido();
                    }
                }
                else
                {
                    mm("CRC  MAL !!");
                    mm("CRC Esperado: " + receptor.getCrcEsperado() + "  CRC Recibido: " + receptor.getCrc() + "\n");
                    if (!recibiendoZips) {
                        mm("IMPOSIBLE CONTINUAR");
                        mm("Cierre esta ventana");
                        volcarLogConsola();

                        // Borrar el fichero para que en un siguiente intento se resuelva el problema
                        File file = new File(ficheroFTP);
                        file.delete();

                        necesarioApagar = true;
                    }
                }
            }
        } catch (IOException exc) {
            MsgBox("Error en la grabacion de los bytes recibidos");
            receptor.dispose();
            sock.setModoBin(false);
        }
    }

    void lanzaCliente(boolean externo)
    {
        mm("Lanzando aplicaci\u00f3n");
        volcarLogConsola();
        sock.close();           // Cerrar la conexion al servidor
        
        if (externo) {
            try {
                // Preparar el fichero para eliminar el viejo e instalar el nuevo
                File file = new File("InstalaJAR.vbs");
                PrintStream salida = new PrintStream(new FileOutputStream(file, false));

                salida.println("WScript.sleep 1500");
                salida.println("Set fso = CreateObject(\"Scripting.FileSystemObject\")");
                salida.println("if fso.FileExists(\"FicheroTemporal.jar\") then");
                salida.println("    if fso.FileExists(\"" + conf.fichero + "\") then");
                salida.println("        fso.DeleteFile \"" + conf.fichero + "\"");
                salida.println("    end if");
                salida.println("    fso.MoveFile \"FicheroTemporal.jar\", \"" + conf.fichero + "\"");
                salida.println("end if");
                salida.println("set shell = wscript.CreateObject(\"wscript.Shell\")");
                salida.println("shell.Exec \"javaw -jar " + conf.fichero + " " + "ejecutarSinDescargar" + " " + param + "\"");
                salida.println("fso.DeleteFile \"InstalaJAR.vbs\""); // Eliminar este mismo archivo al terminar
                salida.close();
                Runtime.getRuntime().exec("CSCRIPT InstalaJAR.vbs");
                System.exit(0);

            } catch (Exception exc) {
                exc.printStackTrace();
            }
        }
        else {
            // En vez de lanzar un proceso aparte, ejecutar directamente el cliente
            setVisible(false);
            cliente.lanzaCliente();     // Ejecuta directamente, sin crear proceso aparte
        }
    }

    void volcarLogConsola()     // Vuelca el memo[] a un archivo de Log
    {
        try {
            PrintStream log = new PrintStream("logConsola.txt");
            log.print(memo.getText());
        } catch (Exception e) {
        }
    }


    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {
        jScrollPane1 = new JScrollPane();
        memo = new JTextArea();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("Cargador Cliente ATENEO");
        addWindowListener(new WindowAdapter()
        {
            public void windowClosed(WindowEvent evt)
            {
                formWindowClosed(evt);
            }
        });

        jScrollPane1.setViewportView(memo);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.CENTER);

        pack();
    }

    private void formWindowClosed(WindowEvent evt)
    {
        if (necesarioApagar) System.exit(-1);
    }

    
    private JScrollPane jScrollPane1;
    private JTextArea memo;

}
