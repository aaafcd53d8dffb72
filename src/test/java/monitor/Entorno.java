package monitor;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.swing.JLabel;
import javax.swing.JTable;

/**
 * Ayudas de las pruebas. Cada clase de prueba corre en su propia JVM con la carpeta de trabajo
 * target/prueba, preparada como la de un usuario: Monitor.jar, ConfiguracionMonitor.ini y
 * Recursos/.
 */
final class Entorno {

    static final String JAVA = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
    static final File STUBS = new File("../../stubs").getAbsoluteFile();

    private Entorno() { }

    /** Copia Monitor.jar y escribe ConfiguracionMonitor.ini con las lineas base y las dadas */
    static void preparar(String... lineas) throws IOException {
        Files.copy(Paths.get("..", "Monitor.jar"), Paths.get("Monitor.jar"),
                StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        new File("Recursos").mkdirs();
        List<String> ini = new ArrayList<>(Arrays.asList(
                "IpServidor=127.0.0.1", "nombre=Pantalla1", "RutaRecursos=Recursos"));
        ini.addAll(Arrays.asList(lineas));
        Files.write(Paths.get("ConfiguracionMonitor.ini"), ini);
    }

    /** Arranca la pantalla en esta JVM, como lo hace java -jar Monitor.jar ejecutarSinDescargar */
    static Ventana arrancar() {
        Main.main(new String[] {"ejecutarSinDescargar", "desarrollo"});
        esperar(() -> Ventana.main != null && Ventana.main.bucleIniciado);
        return Ventana.main;
    }

    /**
     * Arranca java -jar Monitor.jar con los argumentos dados en otro proceso, con stubs/ (CSCRIPT)
     * al principio del PATH
     */
    static Process lanzar(String... argumentos) throws IOException {
        List<String> orden = new ArrayList<>(Arrays.asList(JAVA, "-jar", "Monitor.jar"));
        orden.addAll(Arrays.asList(argumentos));
        ProcessBuilder proceso = new ProcessBuilder(orden).inheritIO();
        proceso.environment().put("PATH", STUBS.getPath() + File.pathSeparator + System.getenv("PATH"));
        return proceso.start();
    }

    /** Un puerto en el que no escucha nadie */
    static int puertoLibre() throws IOException {
        try (ServerSocket libre = new ServerSocket(0)) {
            return libre.getLocalPort();
        }
    }

    /** Estado que el programa pidio con System.exit despues de atraparSalida */
    static volatile Integer estadoSalida;

    /** Desde aqui System.exit no termina la JVM de la prueba: guarda el estado y lanza una excepcion */
    @SuppressWarnings("removal")
    static void atraparSalida() {
        estadoSalida = null;
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permiso) {
            }

            @Override
            public void checkExit(int estado) {
                if (estadoSalida == null)
                    estadoSalida = estado;
                throw new SecurityException("System.exit(" + estado + ")");
            }
        });
    }

    @SuppressWarnings("removal")
    static void soltarSalida() {
        System.setSecurityManager(null);
    }

    /** La primera ventana visible de la clase dada */
    static <T extends Window> T ventana(Class<T> clase) {
        esperar(() -> Arrays.stream(Window.getWindows()).anyMatch(v -> clase.isInstance(v) && v.isShowing()));
        return clase.cast(Arrays.stream(Window.getWindows())
                .filter(v -> clase.isInstance(v) && v.isShowing()).findFirst().get());
    }

    /** El primer componente de la clase dada dentro de c */
    static <T extends Component> T componente(Container c, Class<T> clase) {
        for (Component hijo : c.getComponents()) {
            if (clase.isInstance(hijo))
                return clase.cast(hijo);
            if (hijo instanceof Container) {
                T dentro = componente((Container) hijo, clase);
                if (dentro != null)
                    return dentro;
            }
        }
        return null;
    }

    static void esperar(BooleanSupplier condicion) {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicion.getAsBoolean()) {
            if (System.currentTimeMillis() > limite)
                fail("No se cumplio la condicion a tiempo");
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                fail(e);
            }
        }
    }

    /** Textos de las etiquetas y celdas que se ven en la ventana */
    static List<String> textos() {
        List<String> textos = new ArrayList<>();
        recoger(Ventana.main.getContentPane(), textos);
        return textos;
    }

    private static void recoger(Component c, List<String> textos) {
        if (!c.isShowing())
            return;
        if (c instanceof JLabel)
            textos.add(((JLabel) c).getText());
        if (c instanceof JTable) {
            JTable tabla = (JTable) c;
            for (int f = 0; f < tabla.getRowCount(); f++)
                for (int col = 0; col < tabla.getColumnCount(); col++)
                    textos.add(String.valueOf(tabla.getValueAt(f, col)));
        }
        if (c instanceof Container)
            for (Component hijo : ((Container) c).getComponents())
                recoger(hijo, textos);
    }

    /** El servidor de colas de stubs/, en otro proceso, sirviendo los ficheros de una carpeta */
    static final class ServidorColas implements Closeable {
        final int puerto;
        final Process proceso;
        final BlockingQueue<String> lineas = new LinkedBlockingQueue<>();

        ServidorColas(File carpeta) throws Exception {
            puerto = puertoLibre();
            proceso = new ProcessBuilder(JAVA, "-cp", "Monitor.jar",
                    new File(STUBS, "ServidorColas.java").getPath(), String.valueOf(puerto),
                    carpeta.getPath()).redirectErrorStream(true).start();
            Thread lector = new Thread(() -> {
                try (BufferedReader salida = new BufferedReader(
                        new InputStreamReader(proceso.getInputStream()))) {
                    String linea;
                    while ((linea = salida.readLine()) != null)
                        lineas.add(linea);
                } catch (IOException fin) {
                }
            });
            lector.setDaemon(true);
            lector.start();
            esperar("Escuchando");
        }

        /** Espera a que el servidor muestre una linea que empiece por el texto dado */
        String esperar(String inicio) throws InterruptedException {
            long limite = System.currentTimeMillis() + 30000;
            String linea;
            while ((linea = lineas.poll(limite - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null)
                if (linea.startsWith(inicio))
                    return linea;
            return fail("El servidor no mostro " + inicio);
        }

        @Override
        public void close() {
            proceso.destroyForcibly();
        }
    }

    /** Hace de servidor de colas: un ServerSocket en 127.0.0.1 con un solo cliente */
    static final class Servidor implements Closeable {
        final ServerSocket escucha;
        Socket cliente;
        BufferedReader entrada;
        PrintWriter salida;

        Servidor() throws IOException {
            this(0);
        }

        Servidor(int puerto) throws IOException {
            escucha = new ServerSocket(puerto, 5, InetAddress.getLoopbackAddress());
            escucha.setSoTimeout(20000);
        }

        int puerto() {
            return escucha.getLocalPort();
        }

        void aceptar() throws IOException {
            cliente = escucha.accept();
            cliente.setSoTimeout(20000);
            entrada = new BufferedReader(new InputStreamReader(cliente.getInputStream()));
            salida = new PrintWriter(cliente.getOutputStream(), true);
        }

        String leer() throws IOException {
            return entrada.readLine();
        }

        /** Salta las lineas que no empiezan por el codigo dado, como los 299 de cada ciclo */
        String esperar(String codigo) throws IOException {
            String linea;
            while ((linea = leer()) != null)
                if (linea.startsWith(codigo))
                    return linea;
            throw new IOException("Conexion cerrada esperando " + codigo);
        }

        void enviar(String linea) {
            salida.print(linea + "\n");
            salida.flush();
        }

        @Override
        public void close() throws IOException {
            if (cliente != null)
                cliente.close();
            escucha.close();
        }
    }
}
